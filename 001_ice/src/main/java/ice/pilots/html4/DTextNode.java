/*
 * Implements a DOM text node for the html4 document model, keeping the text in a char array. Every
 * text change goes through setData, which recomputes the break offsets and fires a mutation event
 * on the owning document. Normal text breaks at words; preformatted text breaks only at newlines.
 * Both kinds of offsets are kept in package-visible fields. Scripts reach the node through the
 * dynamic get, set and exec methods, which map a member name to a small integer id and pass any
 * name not handled here to the superclass.
 */
package ice.pilots.html4;

import ice.storm.DynEnv;

import java.text.BreakIterator;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import ice.dombase.HTML;

public class DTextNode extends DNode
  implements CharacterData,
	     Text {

  /**
   * Negative ids name callable methods and positive ids name properties; the dynamic accessors
   * branch on the sign, and 0 means the name is not handled here.
   */
  private static final int substringDataId = -6;
  private static final int splitTextId = -5;
  private static final int replaceDataId = -4;  
  private static final int insertDataId = -3;  
  private static final int deleteDataId = -2;  
  private static final int appendDataId = -1;
  private static final int lengthId = 2;
  private static final int dataId = 1;

  /**
   * Picks the one candidate name with the same length, and for length 10 also the same first
   * letter, then confirms a full match. For example, "data" gives 1, while "date" picks "data",
   * fails the comparison and gives 0.
   */
  private static int nameToId(String s) {
    int id = 0;
    String name = null;
    switch(s.length()) {
    case 6: name = "length"; id = lengthId; break;
    case 4: name = "data"; id = dataId; break;
    case 9:
      name = "splitText"; id = splitTextId; break;
    case 11:
      name = "replaceData"; id = replaceDataId; break;
    case 10:
      switch(s.charAt(0)) {
      case 'a': name = "appendData"; id = appendDataId; break;       
      case 'i': name = "insertData"; id = insertDataId; break;       
      case 'd': name = "deleteData"; id = deleteDataId; break;
      }                                                         
      break;
    case 13:
      name = "substringData"; id = substringDataId; break;
    default: break;
    }                    
    if (name!=null && (name==s || name.equals(s))) return id;
    return 0;
  }

  private Object invokeById(int id, Object[] args, DynEnv env) {
    switch(id) { 
    case splitTextId: return splitText(env.toInt(args, 0));
    case replaceDataId: 
      replaceData(env.toInt(args, 0), env.toInt(args, 1), env.toStr(args, 2));
      break;
    case insertDataId: 
      insertData(env.toInt(args, 0), env.toStr(args, 1));
      break;
    case deleteDataId: 
      deleteData(env.toInt(args, 0), env.toInt(args, 1));
      break;
    case appendDataId: 
      appendData(env.toStr(args, 0));
      break;

    case substringDataId: 
      return substringData(env.toInt(args, 0), env.toInt(args, 1));

    }
    return env.wrapVoid();
  }

  /**
   * Returns 1 once the name is handled; writing length is accepted but changes nothing, and any
   * other id gives 2.
   */
  private int setById(int id, Object v, DynEnv env) {
    if (id==dataId) { setData(env.toStr(v)); return 1; }
    if (id==lengthId) { return 1; }
    return 2;
  }

  private Object getById(int id, DynEnv env) {
    switch(id) {
    case dataId: return getData();
    case lengthId: return env.wrapInt(getLength());
    }
    return null;
  }

  public Object execDynamicMethod(String name, Object[] args, DynEnv env) {
    int id = nameToId(name);
    if (id<0) return invokeById(id, args, env);
    return super.execDynamicMethod(name, args, env);
  } 

  public int setDynamicValue(String name, Object v, DynEnv env) {
    int id = nameToId(name);
    if (id<0) return 2;
    if (id>0) return setById(id, v, env);
    return super.setDynamicValue(name, v, env);
  }

  public Object getDynamicValue(String name, DynEnv env) {
    int id = nameToId(name);
    // Reading a method name yields a callable wrapper, which is later run through
    // execDynamicMethod.
    if (id<0) return env.wrapMethod(this, name);
    if (id>0) return getById(id, env);
    return super.getDynamicValue(name, env);
  }

  public String toString() {
    return getData();
  }

  /**
   * Text nodes have no children, so deep is ignored; the constructor copies the array, so the
   * clone never shares chars with this node.
   */
  public Node cloneNode(boolean deep) {
    return new DTextNode(doc, chars, 0, chars.length, preformatted);
  }

  public String getData() {
    return new String(chars);
  }

  protected DNode getLast() {
    return null;
  }
  
  protected DNode getFirst() {
    return null;
  }

  protected DNode unlinkChild(DNode newChild) {
    return null;
  }

  protected DNode addChild(DNode append) {
    return null;
  }
  
  public void setNodeValue(String value) {
    setData(value);
  }
  
  public String getNodeValue() {
    return getData();
  }

  public String getNodeName() {
    return "#text";
  }
  


  public short getNodeType() {
    return DDocument.TEXT_NODE;
  }

  /**
   * Merges each directly following text sibling with the same preformatted flag into this node,
   * stopping at the first non-text sibling or flag change. Siblings are unlinked one by one and
   * setData runs once at the end, so breaks are rebuilt and one mutation event fires.
   */
  public void normalize() {
    if (next==null) return;
    if( next.nameId != HTML.TEXT_NODE) return;
    DTextNode nextDtn = (DTextNode)next;
    if (preformatted != nextDtn.preformatted) return;
    StringBuffer buf = new StringBuffer();
    synchronized(buf) {
      buf.append(chars);
      do {
	buf.append(nextDtn.chars);
	parent.unlinkChild(nextDtn);
	if(next==null) break;
	if( next.nameId != HTML.TEXT_NODE) break;
	nextDtn = (DTextNode)next;
      } while (preformatted == nextDtn.preformatted);
      setData(buf.toString());
    }
  }

  boolean isSingleSpace() {
    return chars.length==1 && chars[0]==' ';
  }

  /**
   * Counts the breaks first so breakOffsets can be sized, then fills them. With the document's
   * break iterator, the boundary at the end of the text is not counted; without one, each newline
   * and each space that starts a run of spaces counts once. Without an iterator, "ab  c\nd" gives
   * [4, -6]: the space run after "ab" ends at 4, and the newline at index 5 gives -(5+1).
   */
  private void computeWordBreaks() {
    breakCount = 0;
    BreakIterator iter = doc.getBreakIterator();
    if (iter!=null) {
      iter.setText(new String(chars));
      iter.first();
      int next;
      while ((next=iter.next()) != BreakIterator.DONE) breakCount++;
      if (breakCount>0) breakCount--;
    } else {
      for (int i=0; i<chars.length; i++) if (chars[i]=='\n' || (chars[i]==' ' && (i==0 || chars[i-1]!=' '))) breakCount++;
    }
    breakOffsets = new int[breakCount];
    int count = 0;
    int end = 0;

    if (iter!=null) iter.setText(new String(chars));
    while(end<chars.length) {
      if (iter!=null) {
	end = iter.next();
	if (end==BreakIterator.DONE) return;
      } else {
	while (end<chars.length && chars[end]!=' ' && chars[end]!='\n') end++;
      }
      if (end>= chars.length) break;
      if (chars[end]=='\n') {
	// Line ends are stored negated and one past the newline, in the layout described at
	// breakCount.
	end++;
	breakOffsets[count++] = -end;
	continue;
      }
      while (end<chars.length && chars[end]==' ') end++;
      breakOffsets[count++] = end;
    }
  }

  /**
   * Preformatted text breaks only at newlines; "a\nbc\n" gives [-2, -5].
   */
  private void computeLineBreaks() {
    breakCount = 0;
    for (int i=0; i<chars.length; i++) if (chars[i] == '\n') breakCount++;
    breakOffsets = new int[breakCount];
    int count = 0;
    for (int i=0; i<chars.length; i++) if (chars[i] == '\n') breakOffsets[count++] = -i-1;
  }

  private void updateBreaks() {
    if (preformatted) computeLineBreaks();	
    else computeWordBreaks();
  }

  public void replaceData(int arg0,int arg1, String arg2) {
  }

  public void deleteData(int arg0, int arg1) {
  }

  /**
   * Rebuilds the string around the offset and goes through setData, so the breaks and the mutation
   * event follow. For example, "abc" with offset 1 and "X" gives "aXbc". An offset outside 0 to
   * the length makes substring throw StringIndexOutOfBoundsException.
   */
  public void insertData(int arg0, String arg1) {
    String arg = getData();
    String pre = arg.substring(0, arg0);
    String post = arg.substring(arg0);
    setData(pre + arg1 + post);
  }

  public void appendData(String arg) {
    String arg_ = getData();
    setData(arg_ + arg);
  }
  
  public String substringData(int offset, int count) {
    return new String(chars, offset, count); 
  }
  
  public int getLength() {
    return chars.length;
  }
  
  /**
   * All text changes end here. Breaks are recomputed before the document is marked mutated and the
   * event is dispatched with this node as target, so listeners see current break data.
   */
  public void setData(String arg) {
    chars = arg.toCharArray();
    updateBreaks();
    doc.mutate();
    DMutationEvent dmod = (DMutationEvent) doc.createDOMEvent(28);
    dmod.target = this;
    doc.fireEvent(dmod);
  }
  
  public Text splitText(int offset) {
    return null;
  }

  public String getTextContent() {
    return getData();
  }

  public void setTextContent(String text) {
    setData(text == null ? "" : text);
  }

  /** The text of this node and of the text nodes right next to it. */
  public String getWholeText() {
    DNode n = this;
    while (n.getPrevious() instanceof DTextNode) {
      n = n.getPrevious();
    }
    StringBuffer buf = new StringBuffer();
    for (; n instanceof DTextNode; n = n.getNext()) {
      buf.append(((DTextNode) n).getData());
    }
    return buf.toString();
  }

  public boolean isElementContentWhitespace() {
    return false;
  }

  /** Sets this node to the text and removes the text nodes next to it. */
  public Text replaceWholeText(String content) {
    DNode p = getParentDNode();
    if (p != null) {
      // Each pass reads the neighbour again, so the loops remove text siblings until a non-text
      // one or none remains.
      while (getPrevious() instanceof DTextNode) {
        p.unlinkChild(getPrevious());
      }
      while (getNext() instanceof DTextNode) {
        p.unlinkChild(getNext());
      }
    }
    // Null or empty content also unlinks this node when it has a parent, and returns null.
    if (content == null || content.length() == 0) {
      if (p != null) {
        p.unlinkChild(this);
      }
      return null;
    }
    setData(content);
    return this;
  }


  char[] chars;  
  int[] breakOffsets;
  private boolean preformatted = false;

  /*
   * breakCount is the number of entries in breakOffsets, which hold offsets
   * into chars. A positive offset follows a word and its collapsible spaces.
   * A negative offset is minus the number of chars up to and including
   * a line end ('\n').
   */
  int breakCount = 0;

  DTextNode(DDocument doc, String arg, boolean preformatted) {
    super(doc, 92);
    this.preformatted = preformatted;
    chars = arg.toCharArray();
    updateBreaks();
  }


  /**
   * Copies len chars from offs, so later changes to the source array do not reach this node.
   */
  DTextNode(DDocument doc, char[] chars, int offs, int len, boolean preformatted) {
    super(doc, 92);
    this.preformatted = preformatted;
    this.chars = new char[len];
    System.arraycopy(chars, offs, this.chars, 0, len);
    updateBreaks();
  }
  
}
