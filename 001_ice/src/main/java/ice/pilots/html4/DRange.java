/*
 * Tracks a selection between a start node and offset and an end node and offset in the DNode tree,
 * and extracts its text or headings. Each setter stores the endpoints and calls updateBoundaries.
 * That method finds the nearest common ancestor and has markBoundaries record the nodes on each
 * endpoint's path up to it, swapping the endpoints when the start follows the end. toString and
 * getHeadings then walk the common ancestor's children, using those marks to tell where the range
 * begins and ends. Both return null until a common ancestor has been found.
 */
package ice.pilots.html4;

import ice.util.alg.HashArray;

import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DRange {
  /**
   * The end node plus its ancestors below the common ancestor, used as a set by testing get for
   * non-null. Created in the constructor rather than here.
   */
  private HashArray endMarks;

  /**
   * The same for the start node's path. The two sets are swapped along with the endpoints when the
   * range is reversed.
   */
  private HashArray startMarks = new HashArray();

  int endOffset;

  int startOffset;

  DNode endNode;

  DNode startNode;

  DNode commonAncestor;

  DDocument document;

  /**
   * Finds the common ancestor's child on the start path, then collects headings from it and from
   * each following sibling, up to and including the child on the end path. When start and end are
   * one node, only that node's subtree is searched.
   */
  public String[] getHeadings() {
    if (startNode == null || endNode == null || commonAncestor == null)
      return null;
    
    Vector headings = new Vector();
    if (startNode == endNode) {
      collectTextNodes(headings, startNode);
    } else {
      DNode n = commonAncestor.first;

      while (n != null && startMarks.get(n) == null) {
        n = n.next;
      }

      if (n != null) {
        while (n != null) {
          collectTextNodes(headings, n);
          
          if (endMarks.get(n) != null)
            break;

          n = n.next;
        }
      }
    }
    return (String[]) headings.toArray(new String[headings.size()]);
  }
  
  /**
   * Depth-first search that stops at the first matching element on each branch, so that element's
   * descendants are not searched again and its full text goes in as one entry.
   */
  private void collectTextNodes(Vector headings, DNode n){
    // name ids 35..40 are the heading elements
    if(n.nameId >= 35 && n.nameId <= 40) {
      headings.add(getNodeText((Node)n));
      return;
    }

    DNode child = n.first;
    while(child!=null){
      collectTextNodes(headings, child);
      child = child.next;
    }
  }
  
  /**
   * Concatenates the node's own value with the text of all descendants in document order. Element
   * nodes contribute an empty value, so for an element this gives its text content.
   */
  private String getNodeText(Node n){
    String text = n.getNodeValue();
    if(text == null){
      text="";
    }

    if(n.hasChildNodes()){
      NodeList nl = n.getChildNodes();
      for(int i=0; i<nl.getLength(); i++){
        text += getNodeText(nl.item(i));
      }
    }
    
    return text;
  }

  /**
   * Climbs from n towards the common ancestor and scans the siblings at each level; the first mark
   * met decides. A start mark before n or an end mark after n puts n inside the range, while an
   * end mark before or a start mark after puts it outside. Returns false when no level decides, or
   * when n is the common ancestor itself.
   */
  boolean isSelected(DNode n) {
    if (n == startNode || n == endNode)
      return true;

    while (n != null && n != commonAncestor) {
      DNode s = n.prev;
      while (s != null) {
        if (endMarks.get(s) != null)
          return false;
        if (startMarks.get(s) != null)
          return true;
        s = s.prev;
      }
      s = n.next;
      while (s != null) {
        if (startMarks.get(s) != null)
          return false;
        if (endMarks.get(s) != null)
          return true;
        s = s.next;
      }
      n = n.parent;
    }
    return false;
  }

  private final void markBoundaries() {
    if (startNode == null || endNode == null || commonAncestor == null)
      return;

    DNode n = startNode;
    // p and q end up as the common ancestor's children on the start and end paths, or null when
    // that endpoint is the ancestor.
    DNode p = null, q = null;
    // Marking here covers a start node that is itself the common ancestor, where the loop below
    // does not run.
    startMarks.put(n, n);

    while (n != commonAncestor) {
      startMarks.put(n, n);
      p = n;
      n = n.parent;
    }

    n = endNode;
    endMarks.put(n, n);
    while (n != commonAncestor) {
      endMarks.put(n, n);
      q = n;
      n = n.parent;
    }

    // If p turns up among q's following siblings, the start lies after the end in document order,
    // so both endpoints, offsets and mark sets are swapped. When start and end are one node, p and
    // q are both null and the check matches at once, so the swap happens only if startOffset
    // exceeds endOffset; for example, 7 and 3 become 3 and 7.
    if (p != q || startNode == endNode) {
      n = q;
      while (n != null) {
        if (n == p)
          break;
        n = n.next;
      }

      if (startNode != endNode || startOffset > endOffset) {
        if (n == p) {
          // swap:
          n = startNode;
          startNode = endNode;
          endNode = n;
          int i = startOffset;
          startOffset = endOffset;
          endOffset = i;
          HashArray marks = startMarks;
          startMarks = endMarks;
          endMarks = marks;
        }
      }

    }
  }

  /**
   * Clears the old marks first so stale paths cannot leak in. For each ancestor of the start node,
   * itself first, it walks the end node's ancestor chain, and the first match is the nearest
   * common ancestor. If the nodes share none, commonAncestor stays null and no marks are set.
   */
  private final void updateBoundaries() {
    startMarks.clear();
    endMarks.clear();
    commonAncestor = null;
    DNode s = startNode;
    while (s != null) {
      DNode e = endNode;
      while (e != null) {
        if (e == s) {
          commonAncestor = e;
          markBoundaries();
          return;
        }
        e = e.parent;
      }
      s = s.parent;
    }
  }

  /**
   * Text nodes give their characters, clipped from startOffset on the start node and to endOffset
   * on the end node. An element on the start path skips the children before its marked child, and
   * one on the end path stops after its marked child. Any other element is wholly inside and
   * contributes all its children.
   */
  private final void appendText(DNode n, StringBuffer buf) {
    if (n == null)
      return;

    if (n instanceof DTextNode) {
      DTextNode txt = (DTextNode) n;

      if (n == startNode) {
        buf.append(txt.chars, startOffset, txt.getLength() - startOffset);
      } else if (n == endNode) {
        buf.append(txt.chars, 0, endOffset);
      } else {
        buf.append(txt.chars);
      }
      return;
    }

    DNode child = n.first;
    if (startMarks.get(n) != null) {
      while (child != null && startMarks.get(child) == null) {
        child = child.next;
      }

      while (child != null) {
        appendText(child, buf);
        child = child.next;
      }
    } else if (endMarks.get(n) != null) {
      while (child != null) {
        appendText(child, buf);
        if (endMarks.get(child) != null)
          break;
        child = child.next;
      }

    } else {
      while (child != null) {
        appendText(child, buf);
        child = child.next;
      }
    }
  }

  public String toString() {
    if (startNode == null || endNode == null || commonAncestor == null)
      return null;

    // A single text node yields the chars from startOffset to endOffset; for example, "hello
    // world" with 6 and 11 gives "world". Any other single node yields null.
    if (startNode == endNode) {
      if (startNode instanceof DTextNode) {
        DTextNode txt = (DTextNode) startNode;
        return new String(txt.chars, startOffset, endOffset - startOffset);
      }
      return null;
    }

    StringBuffer buf = new StringBuffer();
    DNode n = commonAncestor.first;

    while (n != null && startMarks.get(n) == null) {
      n = n.next;
    }

    if (n != null) {
      while (n != null) {
        appendText(n, buf);
        if (endMarks.get(n) != null)
          break;
        n = n.next;
      }
    }

    // An empty selection is reported as null rather than an empty string.
    if (buf.length() == 0)
      return null;

    return buf.toString();
  }

  DNode getCommonAncestor() {
    return commonAncestor;
  }

  void setRange(DNode startNode, int startOffset, DNode endNode, int endOffset) {
    this.startNode = startNode;
    this.startOffset = startOffset;
    this.endNode = endNode;
    this.endOffset = endOffset;
    updateBoundaries();
  }

  void setEnd(DNode endNode, int endOffset) {
    this.endNode = endNode;
    this.endOffset = endOffset;
    updateBoundaries();
  }

  void setStart(DNode startNode, int startOffset) {
    this.startNode = startNode;
    this.startOffset = startOffset;
    updateBoundaries();
  }

  public void empty() {
    commonAncestor = null;
    endNode = null;
    startNode = null;
    startMarks.clear();
    endMarks.clear();
  }

  protected DRange(DDocument owner) {
    endMarks = new HashArray();
    this.document = owner;
  }
}
