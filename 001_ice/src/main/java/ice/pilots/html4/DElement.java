/*
 * Lets scripts and the DOM reach an HTML element, and edits the document tree by serializing and
 * parsing HTML. Script names are first mapped to small integer ids by a length-and-character
 * switch. Positive ids are properties, read through getById and written through setById, and
 * negative ids are methods run through invokeById. An id of 0 passes the name to the superclass.
 * Geometry values come from the document's default view and its doc pane. Viewports embedded in
 * the page are tied to their holder element through a shared private property key.
 */
package ice.pilots.html4;

import ice.debug.Debug;
import ice.storm.DynEnv;
import ice.storm.DynamicObject;
import ice.storm.Viewport;
import ice.util.Defs;
import ice.util.alg.CharKit;

import java.awt.Rectangle;
import java.util.Hashtable;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.ElementCSSInlineStyle;
import org.w3c.dom.html.HTMLElement;
import ice.dombase.HTML;

/**
 * An HTML element.
 */
public class DElement extends DNode implements ElementCSSInlineStyle, HTMLElement, Element
{
    Box box;
    /**
     * Explicit tag name; when non-null it takes precedence over the name table lookup in
     * getTagName, and getPrefix reads the text before its first colon.
     */
    String tagName = null;
    /**
     * Inline style declaration, created lazily by getStyle and cleared by resetForClone so a clone
     * never shares it with the original.
     */
    DStyleDeclaration style;
    /**
     * Value reported to scripts as sourceIndex; it is zeroed in the constructor and on clone.
     */
    int index;
    /**
     * Exposed to scripts as the read/write property "synthetic"; it is reset to false on clone.
     */
    private boolean synthetic = false;
	/**
	 * When true, script_toString returns the detailed toString text instead of "[object]"; it
	 * needs both the extra-debug switch and the system property.
	 */
	private static final boolean verboseToString = Debug.extra && Defs.booleanProperty("ice.debug.verbose_DElement_toString");


	private static final int NAME_ID = 14;

    /**
     * Returns an ID constant from a name, or 0.
     */
	private static int nameToId(String name)
    {
		// Picks one candidate name from the length and at most two characters, then confirms it
		// with a full comparison, so each lookup does one string compare. Example: "offsetParent"
		// has length 12, charAt(0) 'o' and charAt(6) 'P', so s is "offsetParent" and the result is
		// OFFSET_PARENT (16). "getAttributX" also selects "getAttribute" but fails the compare and
		// yields 0. A null name throws at length().
		int len = name.length();
		String s = null;
		int modelId = 0;
		switch (len){
		case 2:{			
			s= "id";			
			modelId =ID ;			
			break;
		}
		case 3:{			
			s= "dir";			
			modelId =DIR ;			
			break;
		}
		case 4:{			
			switch (name.charAt(2)){
			case 'a':{
				s= "load";
				modelId =LOAD ;			
				break;
				}							
			case 'M':{
				s= "NAME";
				modelId =NAME ;							
				break;								}									
			case 'm':{
				s= "name";
				modelId =NAME ;							
				break;								}										
			case 'w':{
				s= "rows";
				modelId =ROWS ;							
				break;								}										
			case 'l':{
				s= "cols";
				modelId =COLS ;							
				break;	}										
			case 'n':{
				s= "lang";
				modelId =LANG ;							
				break;	}										
			
			}			
			break;	
		}		
		case 5:{			
			switch (name.charAt(0)){
			case 't':{
				s= "title";
				modelId =TITLE ;							
				break;								}										
			case 'c':{
				s= "color";
				modelId =COLOR ;							
				break;								}										
			case 's':{
				s= "style";
				modelId =STYLE ;							
				break;								}										
			}			
			break;	
		}		
		case 7:{			
			switch (name.charAt(0)){
			case 't':{
				s= "tagName";
				modelId =TAG_NAME ;							
				break;								}										
			case 'f':{
				s= "filters";
				modelId =FILTERS ;							
				break;								}										
			case 'b':{
				s= "bgColor";
				modelId =BG_COLOR ;							
				break;		}										
			}			
			break;	
		}		
		case 8:{			
			s= "swapNode";
			modelId =SWAP_NODE ;							
			break;	
		}		
		case 9:{			
			switch (name.charAt(1)){
			case 'y':{
				s= "synthetic";
				modelId =SYNTHETIC ;							
				break;								}										
			case 'c':{
				s= "scrollTop";
				modelId =SCROLL_TOP ;							
				break;								}										
			case 'f':{
				s= "offsetTop";
				modelId =OFFSET_TOP ;							
				break;								}										
			case 'u':{
				s= "outerHTML";
				modelId =OUTER_HTML ;							
				break;								}										
			case 'n':{
				s= "innerHTML";
				modelId =INNER_HTML ;							
				break;								}										
			case 'l':{
				switch (name.charAt(8)){
				case 'e':{
					s= "className";
					modelId =CLASS_NAME ;							
					break;		}										
				case 'p':{
					s= "clientTop";
					modelId =CLIENT_TOP ;							
					break;		}										
				}									
				break;		}										
			}			
			break;	
		}		
		case 10:{			
			switch (name.charAt(0)){
			case 's':{
				s= "scrollLeft";
				modelId =SCROLL_LEFT ;							
				break;								}										
			case 'r':{
				s= "removeNode";
				modelId =REMOVE_NODE ;							
				break;								}										
			case 'o':{
				s= "offsetLeft";
				modelId =OFFSET_LEFT ;							
				break;								}										
			case 'i':{
				s= "isHomePage";
				modelId =IS_HOME_PAGE ;							
				break;								}										
			case 'c':{
				s= "clientLeft";
				modelId =CLIENT_LEFT ;							
				break;								}										
			case 'a':{
				s= "attributes";
				modelId =ATTRIBUTES2 ;							
				break;								}										
			}			
			break;	
		}		
		case 11:{			
			switch (name.charAt(1)){
			case 'l':{
				s= "clientWidth";
				modelId =CLIENT_WIDTH ;							
				break;								}										
			case 'f':{
				s= "offsetWidth";
				modelId =OFFSET_WIDTH ;							
				break;								}										
			case 'c':{
				s= "scrollWidth";
				modelId =SCROLL_WIDTH ;							
				break;								}										
			case 'o':{
				s= "sourceIndex";
				modelId =SOURCE_INDEX ;							
				break;								}
			case 'd':{																	
				s= "addBehavior";
				modelId =ADD_BEHAVIOR ;							
				break;								}																											
			}			
			break;	
		}		
		case 12:{			
			switch (name.charAt(0)){
			case 's':{
				switch (name.charAt(11)){
				case 't':{
					s= "scrollHeight";
					modelId =SCROLL_HEIGHT ;							
					break;		}										
				case 'e':{
					s= "setAttribute";
					modelId =SET_ATTRIBUTE ;							
					break;		}										
				}
				break;	
			}
			case 'h':{
				s= "hasAttribute";
				modelId =HAS_ATTRIBUTE ;							
				break;								}										
			case 'g':{
				s= "getAttribute";
				modelId =GET_ATTRIBUTE ;							
				break;								}										
			case 'o':{
				switch (name.charAt(6)){
				case 'H':{
					s= "offsetHeight";
					modelId =OFFSET_HEIGHT ;							
					break;		}										
				case 'P':{
					s= "offsetParent";
					modelId =OFFSET_PARENT ;							
					break;		}										
				}
				break;	
			}
			case 'c':{
				s= "clientHeight";
				modelId =CLIENT_HEIGHT ;							
				break;								}										
																	
			}			
			break;	
		}		
		case 14:{			
			switch (name.charAt(0)){
			case 's':{
				s= "setAttributeNS";
				modelId =SET_ATTRIBUTE_NS ;							
				break;								}										
			case 'h':{
				s= "hasAttributeNS";
				modelId =HAS_ATTRIBUTE_NS ;							
				break;								}										
			case 'g':{
				s= "getAttributeNS";
				modelId =GET_ATTRIBUTE_NS ;							
				break;								}										
																	
			}			
			break;	
		}		
		case 15:{			
			s= "removeAttribute";
			modelId =REMOVE_ATTRIBUTE ;							
			break;	
		}		
		case 16:{			
			switch (name.charAt(0)){
			case 's':{
				s= "setAttributeNode";
				modelId =SET_ATTRIBUTE_NODE ;							
				break;								}										
			case 'g':{
				s= "getAttributeNode";
				modelId =GET_ATTRIBUTE_NODE ;							
				break;								}										
			}			
			break;	
		}		
		case 17:{			
			switch (name.charAt(0)){
			case 'r':{
				s= "removeAttributeNS";
				modelId =REMOVE_ATTRIBUTE_NS ;							
				break;								}										
			case 'g':{
				s= "getAttributeAsInt";
				modelId =GET_ATTRIBUTE_AS_INT ;							
				break;								}
			case '_':{
				s= "__ice_childWindow";
				modelId =CHILD_WINDOW ;						
				break;	}											
																		
			}			
			break;	
		}		
		case 18:{			
			switch (name.charAt(0)){
			case 's':{
				s= "setAttributeNodeNS";
				modelId =SET_ATTRIBUTE_NODE_NS ;							
				break;								}										
			case 'g':{
				s= "getAttributeNodeNS";
				modelId =GET_ATTRIBUTE_NODE_NS ;							
				break;								}										
			case 'i':{
				s= "insertAdjacentHTML";
				modelId =INSERT_ADJACENT_HTML ;							
				break;								}										
			}			
			break;	
		}		
		case 19:{			
			s= "removeAttributeNode";
			modelId =REMOVE_ATTRIBUTE_NODE ;							
			break;	
		}		
		case 20:{			
			s= "getElementsByTagName";
			modelId =GET_ELEMENTS_BY_TAG_NAME ;							
			break;	
		}		
		case 22:{			
			s= "getElementsByTagNameNS";
			modelId =GET_ELEMENTS_BY_TAG_NAME_NS ;							
			break;	
		}
		}       // end switch	
		// Unmatched characters leave s null, so the result is 0. The identity test is a shortcut
		// for literals; equals keeps the match case-sensitive, apart from the separate "NAME"
		// entry.
		if (s != null ){
			if ( s == name ||  s.equals( name)){
		 return modelId;}}
		return 0;
	}


	/**
	 * Runs the script method for a negative id, converting arguments with env. Cases that return a
	 * DOM object or string hand it back directly, while void cases break out to env.wrapVoid().
	 * Any id without a case here also ends at wrapVoid.
	 */
	private Object invokeById ( int modelId, Object[] parms, DynEnv env){		
		switch (modelId){
		case SWAP_NODE:{

			return swapNode((Node)env.toNative(parms, 0));}
		case  SET_ATTRIBUTE_NS:{

			setAttributeNS( env.toStr(parms, 0), env.toStr(parms, 1), env.toStr(parms, 2));
			break;	}
		case  SET_ATTRIBUTE_NODE_NS:{

			return setAttributeNodeNS((Attr)env.toNative(parms,  0));}
		case  SET_ATTRIBUTE_NODE:{

			return setAttributeNode((Attr)env.toNative(parms, 0));}
		case  SET_ATTRIBUTE:{
			//ToDo...name ignore case...should lowercase? !!!!
			String nm = env.toStr(parms, 0);
			String val = env.toStr(parms, 1);
			// Two arguments use the plain DOM setter. A third argument goes to
			// setAttributeWithCase, which lowercases the name only when that flag is false.
			if (parms.length == 2)
				setAttribute( nm, val);
			else
				setAttributeWithCase( nm, val, env.toBoolean(parms,2));
			break;	}
		case  REMOVE_NODE:{

			return removeNode(env.toBoolean( parms, 0));}
		case  REMOVE_ATTRIBUTE_NS:{

			removeAttributeNS( env.toStr(parms, 0), env.toStr(parms, 1));
			break;	}
		case  REMOVE_ATTRIBUTE_NODE:{

			return removeAttributeNode((Attr)env.toNative(parms,  0));}
		case  REMOVE_ATTRIBUTE:{

			removeAttribute( env.toStr(parms, 0));
			break;	}

		case  IS_HOME_PAGE:{
				return env.wrapBoolean( checkHtml(env.toStr(parms,0)));}
		case  INSERT_ADJACENT_HTML:{

			insertAdjacentHTML( env.toStr(parms, 0), env.toStr(parms,1));
			break;	}
		case  HAS_ATTRIBUTE_NS:{

			return env.wrapBoolean( hasAttributeNS( env.toStr(parms, 0), env.toStr(parms, 1)));}
		case  HAS_ATTRIBUTE:{

			return env.wrapBoolean( hasAttribute( env.toStr( parms, 0)));}
		case  GET_ELEMENTS_BY_TAG_NAME_NS:{

			return getElementsByTagNameNS( env.toStr(parms, 0), env.toStr(parms, 1));}
		case  GET_ELEMENTS_BY_TAG_NAME:{

			return getElementsByTagName( env.toStr( parms, 0));}
		case  GET_ATTRIBUTE_NS:{

			return getAttributeNS( env.toStr(parms,0), env.toStr(parms,1)  );}
		case  GET_ATTRIBUTE_NODE_NS:{

			return getAttributeNodeNS( env.toStr(parms,0), env.toStr(parms,1));}
		case  GET_ATTRIBUTE_NODE:{

			return getAttributeNode(env.toStr(parms,0));}
		case  GET_ATTRIBUTE_AS_INT:{

			return env.wrapInt(getAttributeAsInt(env.toStr(parms,0)));}
		case  GET_ATTRIBUTE:{
			//ToDo...name ignore case...should lowercase? !!!!
			String nm = env.toStr(parms, 0);
			String result;
			// Same arity rule as setAttribute: with a second argument, the name is lowercased only
			// when that flag is false.
			if (parms.length == 1)
				result= getAttribute( nm );
			else
				result = getAttributeWithCase( nm, env.toBoolean(parms,1));
			return result;}
		case  ADD_BEHAVIOR:{
				return callUnsupported( parms,  env);}

		}	// end switch		
		return env.wrapVoid();
	}
	
	/**
	 * Writes a script property for a positive id. It returns 1 when one of the listed setters
	 * handled the value, and 2 for any other id, including read-only properties such as tagName or
	 * offsetTop.
	 */
	private int setById ( int modelId, Object val, DynEnv env){
		switch (modelId){
		case        BG_COLOR:{
			setBgColor( env.toStr(val) );
			return 1;
			}
		case        CLASS_NAME:{
			setClassName( env.toStr(val) );
			return 1;
			}
		
		case        COLOR:{
			setColor( env.toStr(val) );
			return 1;
			}
		case        DIR:{
			setDir( env.toStr(val) );
			return 1;
			}
		
		case        ID:{
			setId( env.toStr(val) );
			return 1;
			}
		
		case        INNER_HTML:{
			setInnerHTML( env.toStr(val) );
			return 1;
			}
		
		case        LANG:{
			setLang( env.toStr(val) );
			return 1;
			}
		
		case        NAME:{
			setName( env.toStr(val) );
			return 1;
			}
		
		case        OUTER_HTML:{
			setOuterHTML( env.toStr(val) );
			return 1;
			}
		
		case        SYNTHETIC:{
			setSynthetic( env.toBoolean( val) );
			return 1;
			}
		case        TITLE:{
			setTitle( env.toStr(val) );
			return 1;
			}
		case        ROWS:{
			setRows( env.toStr(val) );
			return 1;
			}
		case        COLS:{
			setCols( env.toStr(val) );
			return 1;
			}
		}//end switch
		return 2;
	}
	
    /**
     * Reads a script property for a positive id. Numeric results are wrapped with env, while
     * strings and DOM objects are returned as they are. Ids with no case here return null.
     */
    private Object getById(int modelId, DynEnv env) {
		switch (modelId){
		case  ATTRIBUTES2:{

			return getAttributes();}

		case  BG_COLOR:{

			return getBgColor();}
		case  CLASS_NAME:{

			// Returns an empty string rather than null when the class attribute is missing.
			return getClassNameOrEmpty();}
		case  CLIENT_HEIGHT:{

			return env.wrapInt(getClientHeight());}
		case  CLIENT_LEFT:{

			return env.wrapInt(getClientLeft());}
		case  CLIENT_TOP:{

			return env.wrapInt(getClientTop());}
		case  CLIENT_WIDTH:{

			return env.wrapInt(getClientWidth());}
		case  COLOR:{

			return getColor();}
		case  DIR:{

			return getDir();}
		case  FILTERS:{

			return getChildList(env);}
		case  ID:{

			return getIdOrEmpty();}
		case  INNER_HTML:{

			return getInnerHTML();}
		case  LANG:{

			return getLang();}
		case  NAME:{

			// A missing name attribute yields DynamicObject.NOT_FOUND instead of null, unlike id
			// and className, which yield "".
			return getNameOrNotFound();}
		case  OUTER_HTML:{

			return getOuterHTML();}
		case  OFFSET_PARENT:{

			return getOffsetParent();}
		case  OFFSET_LEFT:{

			return env.wrapInt(getOffsetLeft());}
		case  OFFSET_TOP:{

			return env.wrapInt(getOffsetTop());}
		case  OFFSET_WIDTH:{

			return env.wrapInt(getOffsetWidth());}
		case  OFFSET_HEIGHT:{

			return env.wrapInt(getOffsetHeight());}
		case  SCROLL_WIDTH:{

			return env.wrapInt(computeScrollWidth());}
		case  SCROLL_HEIGHT:{

			return env.wrapInt(computeScrollHeight());}
		case  SCROLL_LEFT:{

			return env.wrapInt(getScrollLeft());}
		case  SCROLL_TOP:{

			return env.wrapInt(getScrollTop());}
		case  SOURCE_INDEX:{

			return env.wrapInt(getSourceIndex());}
		case  STYLE:{

			return getStyle();}
		case  SYNTHETIC:{

			return env.wrapBoolean(getSynthetic());}
		case  TAG_NAME:{

			return getTagName();}
		case  TITLE:{

			return getTitle();}
		// Returns the window object of the viewport this element holds, or null when it holds
		// none.
		case  CHILD_WINDOW:{
				Viewport vp = getChildViewport();
				return (vp == null ? null : vp.getWindowObj());		}			
		}	// end switch		
		return null;
	}


	/**
	 * Only negative (method) ids are run here. Both property ids and unknown names go to the
	 * superclass.
	 */
	public Object execDynamicMethod(String name, Object[] parms, DynEnv env)
    {
		int modelId = nameToId(name);
		if (modelId < 0)
			return invokeById(modelId, parms, env);
		else
			return super.execDynamicMethod(name, parms, env);		
    }

	/**
	 * Writes a script property. Method names return 2, the same value setById gives for an
	 * unhandled id, so assigning to a method name changes nothing here.
	 */
	public int setDynamicValue(String name, Object v, DynEnv env)
    {
		int modelId = nameToId(name);
		if (modelId < 0)
			return 2;
		else if (modelId > 0)
			return setById(modelId, v, env);
		else
			return super.setDynamicValue(name, v, env);		
    }
    /**
      * Override to provide fields and methods whose names are JavaScript identifiers
      */
    public Object getDynamicValue(String name, DynEnv env)
    {
		// A method name returns a method wrapper bound to this element and the name. Calling it
		// from script reaches execDynamicMethod with the same name.
		int modelId = nameToId( name);
		if (modelId < 0)
			return env.wrapMethod(this, name);
		else if (modelId > 0)
			return getById(modelId, env);
		else
			return super.getDynamicValue(name, env);		
    }

    // 
    // scr stuff
    // 

    protected DynamicObject getChildDocumentObject()
    {
		// Returns null unless this element holds a child viewport.
		DynamicObject result = null;
		Viewport vp = getChildViewport();
		if (vp != null) {
			result = vp.getDocumentObject();
		}
		return result;
    }

    /**
     * Private key under which an embedded viewport stores its holder element. Only the three
     * methods below read or write it.
     */
    private final static Object viewportKey = new Object();
    
    /**
     * Searches the immediate children of this document's pilot viewport for the one whose
     * viewportKey property is this element. It returns null when the pilot has no viewport or no
     * child matches.
     */
    public Viewport getChildViewport()
    {
		Viewport result = null;
		Viewport parentVp = doc.pilot.getPilotViewport();
		if (parentVp != null) {
			result = parentVp.getImmediateChildWithProperty(viewportKey, this);
		}
		return result;
    }

    /**
     * Marks vp as embedded in this element, so that getChildViewport and getEmbeddedViewHolder can
     * find the pair later.
     */
    void setViewportHolder(Viewport vp)
    {
		vp.setProperty(viewportKey, this);
    }

    /**
     * Reverse of setViewportHolder. It returns null when vp was never tagged, and a value of
     * another type under the key would fail the cast.
     */
    public static DElement getEmbeddedViewHolder(Viewport vp)
    {
		return (DElement) vp.getProperty(viewportKey); 
    }

    //
    // end scr stuff
    //
    
    /**
     Clone myself, put the clone where that was and put that where I was
     */

    protected DNode swapWith(DNode that)
    {
		// Swapping with itself does nothing and returns null.
		if (that == this)
			return null;
		
		DElement clone;
	
		// Only siblings can be swapped; otherwise the tree is left unchanged and null is returned.
		if (that.getParentDNode() != parent)
			return null;

		// The deep clone takes this element's place in the result. The element itself ends up
		// detached, so callers must continue with the returned clone.
		clone = (DElement)this.cloneNode(true);
		parent.insertChildBefore(clone, that);            // that clone

		parent.insertChildBefore(that, this);              // this   that   clone
		parent.unlinkChild(this);             // that   clone
	
		return clone;
    }

    /**
     Swap places with that, if it is a sibling
     */

    public final Node swapNode(Node that)
    {
		if (that instanceof DNode)
			return swapWith((DNode) that);
		else
			return null;
    }

    /**
     Remove myself from my parent and return myself.
     */

    public Node removeNode(boolean descendants)
    {
		// With descendants set, element children are removed recursively and other nodes are
		// unlinked directly, so the whole subtree is taken apart before this element leaves its
		// parent.
		if (descendants) {
			DNode child, next;
			for (child = getFirst(); child != null; child = next) {
				// The next sibling is read before the child is unlinked, because unlinking changes
				// the child's links.
				next = child.getNext();
				if (child instanceof DElement)
					((DElement)child).removeNode(descendants);
				else
					unlinkChild(child);
			}
		}
		// Returns this, now detached, so a script can still hold it and reinsert it.
		parent.unlinkChild(this);
		return this;
    }

    /**
     * Serializes n recursively. Each element becomes an open tag, its attributes, its children and
     * an explicit closing tag; other nodes go through DNode.appendText. For example, an empty
     * element with tag name "p" and class "x" becomes <p class="x"></p>.
     */
    private static void appendOuterHtml(DNode n, StringBuffer sb)
    {
		if (n instanceof DElement) {
			DElement dl = (DElement)n;
			sb.append("<"); sb.append(dl.getTagName());
			DAttr da;
			for (da= dl.getFirstAttribute(); da != null; da = da.nextAttr) {
				String givenValue= da.getValue();
				// Attributes whose value is null are left out, so an attribute without a value
				// disappears from the output.
				if (givenValue != null){
					sb.append(" ");
		    		sb.append(da.getName()); sb.append("=\""); sb.append(givenValue); sb.append("\"");}
			}
			sb.append(">");
			for (n = dl.first; n != null; n = n.next)
				appendOuterHtml(n, sb);
			sb.append("</"); sb.append(dl.getTagName()); sb.append(">");
		} else
			DNode.appendText(n, sb);
    }

    /**
     * Serializes this element together with its own tags, for example <b>hi</b>.
     */
    public String getOuterHTML()
    {
		StringBuffer sb = new StringBuffer();
		appendOuterHtml(this, sb);
		return sb.toString();
    }

    public void setOuterHTML(String htmlParam) 
    {
		// The new HTML is parsed and placed before this element first, then this element is
		// unlinked. The replacement therefore takes exactly its old position.
		insertHtmlBefore(htmlParam);
		parent.unlinkChild(this);
    }

    public String getInnerHTML()
    {
		// A childless element returns an empty string directly, without allocating a buffer.
		if (first == null)
			return "";
		DNode child;
		 StringBuffer sb = new StringBuffer();
		 for (child = first; child != null; child = child.next)
			appendOuterHtml(child, sb);
		return sb.toString();
    }

    public void setInnerHTML(String txt) 
    {
		// Children are cleared first because parseHtml adds to whatever children remain.
		while (first != null)
			unlinkChild(first);
		doc.parseHtml(this, txt);
    }

/*
 The behavior argument of insertAdjacentHTML can have any of the following values:

 beforeBegin:   Insert before the object
 afterBegin:    Insert after the start of the object
 beforeEnd:     Insert before the end of the object
 afterEnd:      Insert after the end of the object
 */

    public void insertAdjacentHTML(String where, String htmlParam)
	{
		where = where.toLowerCase();
		// The position keyword is matched without regard to case; any other keyword leaves the
		// tree unchanged.
		DNode child, next;
		if (where.equals("beforebegin")) {
			insertHtmlBefore(htmlParam);
		} else if (where.equals("afterbegin")) {
			// Parses into a shallow clone of this element, so the fragment gets the same parsing
			// context as content placed inside this tag.
			DNode holder = (DNode)this.cloneNode(false);
			doc.parseHtml(holder, htmlParam);
			// The original first child is captured before any insertion. Each parsed node is
			// inserted before it, so the fragment keeps its order and comes ahead of the existing
			// content.
			DNode afterBegin = getFirst();
			for (child = holder.getFirst(); child != null; child = next){
		    	next = child.getNext();
		    	insertChildBefore(child, afterBegin);}
		} else if (where.equals("beforeend")) {
	    	// Parsing straight into this element adds the new nodes after its existing children.
	    	doc.parseHtml(this, htmlParam);
		} else if (where.equals("afterend")) {
			// Parses in the parent's context, because the nodes become siblings of this element.
			DNode holder = (DNode)parent.cloneNode(false);
			doc.parseHtml(holder, htmlParam);
			// The following sibling is captured first, so every parsed node lands between this
			// element and it, in order.
			DNode afterEnd = getNext();
			for (child = holder.getFirst(); child != null; child = next){
		    	next = child.getNext();
		    	parent.insertChildBefore(child, afterEnd);}
		}
    }
	
    /**
     * Parses the fragment in the parent's context and moves each resulting node in front of this
     * element, keeping the fragment's order.
     */
    private void insertHtmlBefore(String htmlParam){
		DNode holder = (DNode)parent.cloneNode(false);
		doc.parseHtml(holder, htmlParam);
		DNode child, next;
		for (child = holder.getFirst(); child != null; child = next) {
			// The next node is read before the move, because insertChildBefore takes the child out
			// of the holder.
			next = child.getNext();
			parent.insertChildBefore(child, this);
		}	
    }
	
    private boolean checkHtml(String url)
    {
		return false;
    }

    private Object callUnsupported(Object[] parms, DynEnv env)
	{
		return null;
	}

    /**
     * For body this is the larger of the view's height and the pane's height; for example, a view
     * of 300 inside a pane of 500 gives 500. Other elements use the height of their layout bounds.
     * Without a default view the result is 0.
     */
    private int computeScrollHeight()
    {
		TheView dv = (TheView)(doc.getDefaultView());
		if (dv != null) {
			if (super.nameId == HTML.TAG_BODY) {
		    	int n = dv.getHeight();
		    	int paneHeight = dv.getDocPane().getPaneHeight();
		    	if (n < paneHeight)
					n = paneHeight;
		    	return n;
			} else {
		    	Rectangle r = new Rectangle();
		    	dv.getNodeBounds(this, r);
		    	return r.height;
			}
		}
		return 0;
    }

    /**
     * For body this is the view's width, falling back to the pane's width when the view reports 0.
     * Other elements use their layout bounds width, and the result is 0 without a view.
     */
    private int computeScrollWidth()
    {
		TheView dv = (TheView)(doc.getDefaultView());
		if (dv != null) {
			Rectangle r = new Rectangle();
			if (super.nameId == HTML.TAG_BODY) {
		    	r.width = dv.getWidth();
		    	if (r.width == 0) {
		    		r.width = dv.getDocPane().getPaneWidth();
		    	}
			} else
		    	dv.getNodeBounds(this, r);
			return r.width;
		}
		return 0;
    }
 

    /**
     * Reports the doc pane's vertical scroll position whatever the element, because it delegates
     * to getClientTop.
     */
    private int getScrollTop()
    {
		return getClientTop();
    }

    private int getScrollLeft()
    {
		return getClientLeft();
    }

    /**
     * Equal to clientHeight, which for elements other than body is the height of their layout
     * bounds.
     */
    private int getOffsetHeight()
	{
		return getClientHeight();
    }

    private int getOffsetWidth()
    {
		return getClientWidth();
    }

    /**
     * Top of this element as measured by the default view; it is 0 when there is no view.
     */
    int getOffsetTop()
    {
		TheView dv = (TheView)(doc.getDefaultView());
		if (dv != null)
			return dv.getNodeTop(this);
		return 0;
    }

    /**
     * Left of this element as measured by the default view; it is 0 when there is no view.
     */
    int getOffsetLeft()
    {
		TheView dv = (TheView)(doc.getDefaultView());
		if (dv != null)
			return dv.getNodeLeft(this);
		return 0;
    }

    /**
     * The containing element as chosen by the default view, or null when there is no view.
     */
    private DElement getOffsetParent()
    {
		TheView dv = (TheView)(doc.getDefaultView());
		if (dv != null)
			return dv.getContainerElement(this);
		return null;
    }

    /**
     * For body this is the visible pane height; any other element gets computeScrollHeight, that
     * is, its layout height.
     */
    private int getClientHeight()
	{
		if (super.nameId == HTML.TAG_BODY){
			TheView dv = (TheView)(doc.getDefaultView());
			if (dv != null)
				return dv.getDocPane().getPaneHeight();
			return 0;
		}
		else
			return computeScrollHeight();
    }

    /**
     * For body this is the visible pane width; any other element gets computeScrollWidth, that is,
     * its layout width.
     */
    public int getClientWidth()
    {
		if (super.nameId == HTML.TAG_BODY){
			TheView dv = (TheView)(doc.getDefaultView());
			if (dv != null)
				return dv.getDocPane().getPaneWidth();
			return 0;
		}
		else
			return computeScrollWidth();
    }

    /**
     * The doc pane's horizontal scroll offset. It is the same for every element, and 0 when there
     * is no view or pane.
     */
    public int getClientLeft()
    {
		TheView dv = (TheView)(doc.getDefaultView());
		if (dv != null  &&  dv.getDocPane() != null)
			return dv.getDocPane().getScrollX();
		return 0;
    }

    public int getClientTop()
    {
		TheView dv = (TheView)(doc.getDefaultView());
		if (dv != null &&  dv.getDocPane() != null)
			return dv.getDocPane().getScrollY();
		return 0;
    }

	public boolean hasAttributeNS(String namespace, String name){
		return true;
	}

	public boolean hasAttribute(String name){
		return true;
	}

	public NodeList getElementsByTagNameNS(String namespace, String name){
		return null;
	}

	public Attr setAttributeNodeNS(Attr a){
		return null;
	}
	
	public Attr getAttributeNodeNS(String namespace, String name){
		return null;
	}



	public void removeAttributeNS(String namespace, String name){
}

	public void setAttributeNS(String namespace, String qualifiedName, String val){
	}
	public String getAttributeNS(String namespace, String name){
			return null;
	}
	
	//makes a hash table of the attribute names and values, or null if there are none
	Hashtable toHashtable(){
		// Returns null only when there are no attributes at all. If every attribute has a null
		// value, the result is an empty table.
		DAttr head = getFirstAttribute();
		if (head==null)
			return null;
		Hashtable ht = new Hashtable();
		do{
			// Null values are skipped because Hashtable rejects null values.
			if (head.getValue() != null)
				ht.put(head.getName(), head.getValue());
			head = head.nextAttr;
		}while( head != null);
		return ht;
	}
	/**
	 * Returns -1 when the attribute is missing or when the parse over the whole value gives a
	 * negative result. For example, "12" gives 12.
	 */
	public int getAttributeAsInt(String name){
		String ah = getAttribute(  name);
		if (ah != null){
			long l = CharKit.parseInt( ah,0,  ah.length());
			if (l >= 0)
				return (int)l ;}
		return -1;
	}

	/** Whether the element is painted by a form widget. */
	boolean isFormControl(){
		return this instanceof FormControlElement;
	}

	/**
	 * An input element counts as displayed unless its type is "hidden", in any case. An anchor
	 * counts only when it has an href. Button, textarea and select always count, and every other
	 * tag counts as not displayed.
	 */
	boolean isDisplayed(){
		if (super.nameId == HTML.TAG_INPUT){
			String s = getAttribute( HTML.ATTR_TYPE);
			if (s != null  && s.equalsIgnoreCase( "hidden"))
				return false;
			return true;
		}
		if (super.nameId == HTML.TAG_A)
			if (getAttribute( HTML.ATTR_HREF) == null)
				return false;
			else
				return true;
		if (super.nameId == HTML.TAG_BUTTON   ||
			super.nameId == HTML.TAG_TEXTAREA   ||
			super.nameId == HTML.TAG_SELECT)
			return true;

		return false;
	}
	
	/**
	 * Image, applet, object, marquee and iframe are always treated as block level, and button
	 * never is. Any other tag is decided by isBlockLike, which returns false in this class.
	 */
	boolean isBlockLevel(){
		if (super.nameId == HTML.TAG_IMG   ||
			super.nameId ==  HTML.TAG_APPLET   ||
			super.nameId == HTML.TAG_OBJECT   ||
			super.nameId == HTML.TAG_MARQUEE   ||
			super.nameId == HTML.TAG_IFRAME		)
			return true;
		if (super.nameId ==HTML.TAG_BUTTON)
			return false;
		return isBlockLike();
	}

	boolean isBlockLike(){
		return false;
	}

	void setSynthetic(boolean flag){
		synthetic = flag;
	}
	public boolean getSynthetic(){
		return synthetic;
	}

	/**
	 * Debug text made of the superclass text followed by the tag id and tag name, plus class, id
	 * and name when present. An example is ...[12 div class=x id=y], with the number and names
	 * depending on the element.
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append( super.toString());
		sb.append( '[');
		sb.append(super.nameId);
		sb.append(' ');
		sb.append(getTagName());
		String cls = getClassName();
		if (cls != null){
			sb.append(" class=");
			sb.append(cls); }

		String id = getId();
		if (id != null){
			sb.append(" id=");
			sb.append(id);}

		String nm = getAttribute( HTML.ATTR_NAME);
		if (nm != null){
			sb.append(" name=");
			sb.append(nm);}
		sb.append(']');
		return sb.toString();
	}
	
    /**
     * Scripts see "[object]" unless the verbose debug flag was set when the class loaded.
     */
    public String script_toString(DynEnv env){
		String result = "[object]";
		if (verboseToString){
			result = toString();
		}
		return result;
	}

    private DynamicObject getChildList(DynEnv env){
		class HackList extends ice.storm.DynamicList {
		    protected int getLength(){
				return 0;}

		    protected Object getItem(int i, DynEnv env){
				return new DynamicObject();}

		    protected Object getByName(String s, DynEnv env){
				return new DynamicObject();}
		}
		return new HackList();
	}

	/**
	 * Created on first use through the DOM factory and then cached, so repeated reads return the
	 * same declaration.
	 */
	public CSSStyleDeclaration getStyle(){
		if (style == null)
			style = doc.getDom().createDStyleDeclaration(null, this);
		return style;
	}
	
	public void setDir(String val){
		setAttributeById(HTML.ATTR_DIR, val);
	}
	public String getDir(){
		return getAttribute(  HTML.ATTR_DIR);
	}

    public void setLang(String val){
		setAttributeById(HTML.ATTR_LANG, val);
	}
	public String getLang(){
		return getAttribute(  HTML.ATTR_LANG);
	}

    public void setTitle(String val){
		setAttributeById(HTML.ATTR_TITLE, val);
	}

	public String getTitle(){
		return getAttribute(  HTML.ATTR_TITLE);
	}



	/**
	 * Besides setting the attribute, the document is told it changed, since class changes can
	 * affect styling.
	 */
	public void setClassName(String val){
		setAttributeById(  HTML.ATTR_CLASS, val);
		doc.mutate();
	}
    private String getClassNameOrEmpty(){
		String cn = getClassName();
		if (cn == null)
			 cn = "";
		return cn;
	}
	public String getClassName(){
		return getAttribute(HTML.ATTR_CLASS);
	}

	/**
	 * Prefers the id attribute and falls back to name; it returns null only when both are missing.
	 */
	String getIdOrName(){
		String nid = getId();
		if (nid == null)
			nid = getName();
		return nid;
	}
	
	/**
	 * Reverse priority of getIdOrName: name first, then id.
	 */
	String getNameOrId(){
		String nm = getName();
		if (nm == null)
			nm = getId();
		return nm;
	}

    public void setName(String val){
		setAttributeById(  HTML.ATTR_NAME, val);
	}

	protected Object getNameOrNotFound(){
	
		Object obj = getAttribute( HTML.ATTR_NAME);
		return obj == null ? DynamicObject.NOT_FOUND : obj;
	}

	public String getName(){
		return getAttribute(HTML.ATTR_NAME);
	}

    public void setCols(String val){
		setAttributeById(  HTML.ATTR_COLS, val); //ColsAttributeName
	}

	public void setRows(String val){
		setAttributeById(  HTML.ATTR_ROWS, val); //RowsAttributeName
	}
	
    public void setId(String val){
		setAttributeById( HTML.ATTR_ID, val);   //IdAttributeName
	}
	private Object getIdOrEmpty(){
		String id = getId();
		if (id == null)
			id = "";
		return id;
	}	
	public String getId(){
		return getAttribute( HTML.ATTR_ID);   //IdAttributeName
	}

    /**
     * Writes both the color attribute and the inline style's color property. getColor reads only
     * the attribute.
     */
    public void setColor(String val){
		setAttributeById(  HTML.ATTR_COLOR, val);
		getStyle().setProperty("color", val, "");
	}

	public String getColor(){
		return getAttribute(  HTML.ATTR_COLOR);
	}


    /**
     * Writes both the bgcolor attribute and the inline style's background-color property.
     */
    public void setBgColor(String val){
		setAttributeById(  HTML.ATTR_BGCOLOR, val);
		getStyle().setProperty("background-color", val, "");
	}

	public String getBgColor(){
		return getAttribute(  HTML.ATTR_BGCOLOR);
	}
	
    /**
     * An empty namespace string from the name table is reported as null, following the DOM rule
     * for elements without a namespace.
     */
    public String getNamespaceURI(){ 
		String result = doc.names.getTagNamespaceURI(super.nameId);
		return "".equals(result) ? null : result;
	}
    /**
     * Available only when an explicit tagName was set; in that case it returns the text before the
     * first colon, and otherwise null.
     */
    public String getPrefix(){
		return tagName != null ? tagName.substring(0, tagName.indexOf(':')) : null;
	}
    public String getLocalName(){
		return doc.names.getTagName(super.nameId);
	}

	/**
	 * get the attributes of the element
	 */
	public NamedNodeMap getAttributes() {
		// Each call builds a new map over this element.
		return new DAttrMap(this);  
	}

	/**
	 * get Nodes of a certain Tag Name
	 */
	public NodeList getElementsByTagName(String tagName) {
		// Each call builds a new DNodeList rooted at this element for the given tag name.
		return new DNodeList(this, tagName);   
	}

	/**
	 * remove the Attribute Node
	 */
	public Attr removeAttributeNode(Attr oldAttr) {
		// An Attr from another implementation is rejected with null, and nothing is removed.
		if (!(oldAttr instanceof DAttr))
			return null;
		return removeAttribute2((DAttr)oldAttr, true);
	}

	/**
	 * set an Attribute Node 
	 */
	public Attr setAttributeNode(Attr newAttr) {
		// Only this package's DAttr can be attached; any other Attr returns null and changes
		// nothing.
		if (!(newAttr instanceof DAttr))
			return null;
		return setAttributeNode2((DAttr)newAttr, true);
	}

	/**
	 * get an Attribute Node 
	 */
	public Attr getAttributeNode(String name) {
		return findAttribute(getAttributeId(name));
	}
	/**
	 * remove an Attribute 
	 */
	public void removeAttribute(String name) {
		removeAttributeById(getAttributeId(name), true);
	}

	/**
	 * set an Attribute 
	 */
	public void setAttribute(String name, String value) {
		setAttributeValue(getAttributeId(name), value, true);
	}
	/**
	 * get an Attribute 
	 */
	public String getAttribute(String name){
		return getAttribute(getAttributeId(name)); 
	}

	/**
	 * Get an Attribute Id
	 */
	protected int getAttributeId(String name) {
		// The attribute id is resolved within the namespace of this element's tag, so the same
		// name can map to different ids under different tag namespaces.
		Names names = doc.names;
		return names.getAttrId(names.getTagNamespaceId(super.nameId), name);
    }
	
	private int getSourceIndex(){
		return index;
	}

	/**
	 * Lowercases the name only when caseInsensitive is false, then uses the normal setter.
	 */
	private void setAttributeWithCase(String name, String value, boolean caseInsensitive){
		if ( !caseInsensitive )
			name = name.toLowerCase();
		setAttribute( name, value);
	}
	private String getAttributeWithCase( String name, boolean caseInsensitive){
		if (!caseInsensitive)
			name = name.toLowerCase();
		return getAttribute(name);
	}

    /**
     * The explicit tagName wins; otherwise the name is looked up from the tag id in the document's
     * name table.
     */
    public String getTagName()
    {
		if (tagName != null)
			return tagName;
		return doc.names.getTagName(super.nameId);
    }

    public String getNodeName() 
    {
		return getTagName();
    }
    
    public short getNodeType(){
		return Node.ELEMENT_NODE;
    }

    protected void setAttributeById(int attrId, String value)
    {
		setAttributeValue(attrId, value, true);
    }

    /**
     * Null both when the attribute is missing and when it exists with a null value.
     */
    public final String getAttribute(int id)
    {
		DAttr attr = findAttribute(id);
		return attr != null ? attr.getValue() : null;
    }

    /**
     * Applies the first len pairs, from the last index down to 0. It passes false to
     * setAttributeValue, whereas the public setters pass true.
     */
    void setAttributesFrom(int[] ids, String[] values, int len)
    {
		while (len-- != 0 )
			setAttributeValue( ids[len],  values[len], false);
    }

    /**
     Copy the attributes of that; unless nodeCloned, only those missing here.
     */

    void copyAttributes(DElement that, boolean nodeCloned)
    {
	for (DAttr atr = that.getFirstAttribute(); atr != null; atr = atr.nextAttr) {
	    // When nodeCloned is false, attributes this element already has are kept. Each copy is a
	    // clone, so the source element keeps its own attribute objects.
	    if (nodeCloned || findAttribute(atr.getNameId()) == null)
		setAttributeNode2((DAttr)atr.clone(true), false);
	}
    }

    /**
     Copy attributes, overwriting target attributes
     */

    void copyAllAttributes(DElement that)
    {
		copyAttributes(that, true);
    }

    /**
     * Forwards the change to the painter laid out for this element. Nothing happens when there is
     * no document, no pilot or no painter.
     */
    protected void onAttributeChanged(DAttr attr)
    {
		DDocument doc = this.doc;
		if (doc != null  &&  doc.pilot != null) {
	    	ObjectPainter op = doc.pilot.layoutState.findPainter(this);
	    	if (op != null)
				op.onElementAttrChange(this, attr);
		}
    }    

    /**
     This gets called when I'm cloned
     */

    protected void resetForClone(boolean deep)
    {
		// The superclass is reset first, then the fields of this class, so the clone starts with a
		// fresh style and index and is not synthetic.
		super.resetForClone(deep);
		
		synthetic = false;
		index = 0;
		style = null;
    }

    /**
     * Protected, so instances come from subclasses or from code in this package. The fields are
     * set to the same defaults that resetForClone restores.
     */
    protected DElement(DDocument doc, int nameId)
    {
		super(doc, nameId);
		synthetic = false;
		index = 0;
		style = null;
    }
    
    /**
     * Negative ids name script methods and positive ids name properties; 0 means the name is
     * unknown here, so nameToId returns 0 for any name not listed.
     */
    private static final int ADD_BEHAVIOR = -1;

    private static final int ATTRIBUTES2 = 1;
    private static final int BG_COLOR = 2;
    private static final int CLASS_NAME = 3;
    private static final int CLIENT_HEIGHT = 4;
    private static final int CLIENT_LEFT = 5;
    private static final int CLIENT_TOP = 6;
    private static final int CLIENT_WIDTH = 7;
    private static final int COLOR = 8;
    private static final int DIR = 9;
    private static final int FILTERS = 10;
    private static final int ID = 11;
    private static final int INNER_HTML = 12;
    private static final int LANG = 13;
    private static final int NAME = 14;
    private static final int OUTER_HTML = 15;
    private static final int OFFSET_PARENT = 16;
    private static final int OFFSET_LEFT = 17;
    private static final int OFFSET_TOP = 18;
    private static final int OFFSET_WIDTH = 19;
    private static final int OFFSET_HEIGHT = 20;
    private static final int SCROLL_WIDTH = 21;
    private static final int SCROLL_HEIGHT = 22;
    private static final int SCROLL_LEFT = 23;
    private static final int SCROLL_TOP = 24;
    private static final int SOURCE_INDEX = 25;
    private static final int STYLE = 26;
    private static final int SYNTHETIC = 27;
    private static final int TAG_NAME = 28;
    private static final int TITLE = 29;
    private static final int CHILD_WINDOW = 30;
    private static final int ROWS = 31; 
    private static final int COLS = 32; 
    private static final int GET_ATTRIBUTE = -2;
    private static final int GET_ATTRIBUTE_AS_INT = -3;
    private static final int GET_ATTRIBUTE_NODE = -4;
    private static final int GET_ATTRIBUTE_NODE_NS = -5;
    private static final int GET_ATTRIBUTE_NS = -6;
    private static final int GET_ELEMENTS_BY_TAG_NAME = -7;
    private static final int GET_ELEMENTS_BY_TAG_NAME_NS = -8;
    private static final int HAS_ATTRIBUTE = -9;
    private static final int HAS_ATTRIBUTE_NS = -10;
    private static final int INSERT_ADJACENT_HTML = -11;
    private static final int IS_HOME_PAGE = -12;
    private static final int LOAD = -13;
    private static final int REMOVE_ATTRIBUTE = -14;
    private static final int REMOVE_ATTRIBUTE_NODE = -15;
    private static final int REMOVE_ATTRIBUTE_NS = -16;
    private static final int REMOVE_NODE = -17;
    private static final int SET_ATTRIBUTE = -18;
    private static final int SET_ATTRIBUTE_NODE = -19;
    private static final int SET_ATTRIBUTE_NODE_NS = -20;
    private static final int SET_ATTRIBUTE_NS = -21;
    private static final int SWAP_NODE = -22;

    // ----- DOM Level 3: ids come from the attribute names (see DAllList) -----

    public org.w3c.dom.TypeInfo getSchemaTypeInfo() {
	return null;
    }

    public void setIdAttribute(String name, boolean isId) {
    }

    public void setIdAttributeNS(String namespaceURI, String localName, boolean isId) {
    }

    public void setIdAttributeNode(Attr idAttr, boolean isId) {
    }
}
