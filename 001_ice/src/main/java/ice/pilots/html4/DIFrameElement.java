/*
 * Backs an inline frame element for both the W3C HTML DOM interface and scripts. Each string
 * property reads and writes one HTML attribute through getAttribute and setAttributeById. The
 * script path maps a name to an id in nameToId, dispatches to getById or setById, and hands other
 * names to DElement. contentDocument and document are read-only and come from the child document
 * object. document falls back to a dochack object whose location.href reads and writes src.
 */
package ice.pilots.html4;

import ice.storm.DynEnv;

import org.w3c.dom.Document;
import org.w3c.dom.html.HTMLIFrameElement;
import ice.dombase.HTML;

public class DIFrameElement extends DElement implements HTMLIFrameElement {

    /**
     * Script property ids are all positive, because nameToId returns 0 for names left to DElement.
     */
    private final static int widthId = 12;
    private final static int srcId = 11;
    private final static int scrollingId = 10;
    private final static int marginWidthId = 9;
    private final static int marginHeightId = 8;
    private final static int longDescId = 7;
    private final static int heightId = 6;
    private final static int frameBorderId = 5;
    private final static int documentId = 4;
    private final static int contentDocumentId = 3;
    private final static int borderId = 2;
    private final static int alignId = 1;

    /**
     * Branches on length, then on the first letter where two names share a length, and finally
     * confirms the full name. "marginWidth" (length 11, 'm') gives marginWidthId, while
     * "marginHeight" is found by length 12 alone. "wider" reaches the "width" candidate by length
     * 5 and 'w' but fails equals and gives 0.
     */
    private static int nameToId(String n) {
	int id = 0;
	String match = null;
	switch (n.length()) {
	case 3:
	    match = "src"; id = srcId;
	    break;
	case 5:
	    char ch = n.charAt(0);
	    switch (ch) {
	    case 'a':
		match = "align"; id = alignId;
		break;
	    case 'w':
		match = "width"; id = widthId;
		break;
	    }
	    break;
	case 6:
	    ch = n.charAt(0);
	    switch (ch) {
	    case 'b':
		match = "border"; id = borderId;
		break;
	    case 'h':
		match = "height"; id = heightId;
		break;
	    }
	    break;
	case 8:
	    ch = n.charAt(0);
	    switch (ch) {
	    case 'd':
		match = "document"; id = documentId;
		break;
	    case 'l':
		match = "longDesc"; id = longDescId;
		break;
	    }
	    break;
	case 9:
	    match = "scrolling"; id = scrollingId;
	    break;
	case 11:
	    ch = n.charAt(0);
	    switch (ch) {
	    case 'f':
		match = "frameBorder"; id = frameBorderId;
		break;
	    case 'm':
		match = "marginWidth"; id = marginWidthId;
		break;
	    }
	    break;
	case 12:
	    match = "marginHeight"; id = marginHeightId;
	    break;
	case 15:
	    match = "contentDocument"; id = contentDocumentId;
	    break;
	}
	if (match != null && (match == n || match.equals(n)))
	    return id;
	return 0;
    }

    /**
     * Every string property is converted with env.toStr, stored, and returns 1. document and
     * contentDocument have no case here, so writes to them return 2 and change nothing.
     */
    private int setById(int id, Object v, DynEnv env) {
	switch (id) {
	case alignId:
	    setAlign(env.toStr(v)); 
	    return 1;
	case borderId:
	    setBorder(env.toStr(v)); 
	    return 1;
	case frameBorderId:
	    setFrameBorder(env.toStr(v)); 
	    return 1;
	case heightId:
	    setHeight(env.toStr(v)); 
	    return 1;
	case longDescId:
	    setLongDesc(env.toStr(v)); 
	    return 1;
	case marginHeightId:
	    setMarginHeight(env.toStr(v)); 
	    return 1;
	case marginWidthId:
	    setMarginWidth(env.toStr(v)); 
	    return 1;
	case scrollingId:
	    setScrolling(env.toStr(v)); 
	    return 1;
	case srcId:
	    setSrc(env.toStr(v)); 
	    return 1;
	case widthId:
	    setWidth(env.toStr(v)); 
	    return 1;
	}
	return 2;
    }

    private Object getById(int id, DynEnv env) {
	switch (id) {
	case alignId:
	    return getAlign();
	case borderId:
	    return getBorder();
	// Both document properties come from the child document object; only document substitutes a
	// dochack when that object is null.
	case contentDocumentId:
	    return getFrameContent();
	case documentId:
	    return getDocumentProxy();
	case frameBorderId:
	    return getFrameBorder();
	case heightId:
	    return getHeight();
	case longDescId:
	    return getLongDesc();
	case marginHeightId:
	    return getMarginHeight();
	case marginWidthId:
	    return getMarginWidth();
	case scrollingId:
	    return getScrolling();
	case srcId:
	    return getSrc();
	case widthId:
	    return getWidth();
	}
	return null;
    }

    public int setDynamicValue(String name, Object value, DynEnv env) {
	int id = nameToId(name);
	if (id < 0) 
	    return 2;
	if (id > 0)
	    return setById(id, value, env);
	return super.setDynamicValue(name, value, env);
    }

    public Object getDynamicValue(String name, DynEnv env) {
	int id = nameToId(name);
	if (id < 0)
	    return env.wrapMethod(this, name);
	if (id > 0)
	    return getById(id, env);
	return super.getDynamicValue(name, env);
    }

    public void setAlign(String v) {
	setAttributeById(HTML.ATTR_ALIGN, v);
    }
    public String getAlign() {
	return getAttribute(HTML.ATTR_ALIGN);
    }
    /**
     * While no child document exists, each call creates a new dochack, so two reads give distinct
     * objects that point at the same frame.
     */
    private Object getDocumentProxy() {
	Object res = getFrameContent();
	if (res == null) {
	    res = new dochack(this);
	}
	return res;
    }
    private Object getFrameContent() {
	return getChildDocumentObject();
    }
    /**
     * Casts the child document object to Document, so a null result stays null and an object of
     * another type throws ClassCastException.
     */
    public Document getContentDocument() {
	return (Document) getChildDocumentObject();
    }
    public void setMarginWidth(String v) {
	setAttributeById(HTML.ATTR_MARGINWIDTH, v);
    }
    public String getMarginWidth() {
	return getAttribute(HTML.ATTR_MARGINWIDTH);
    }
    public void setMarginHeight(String v) {
	setAttributeById(HTML.ATTR_MARGINHEIGHT, v);
    }
    public String getMarginHeight() {
	return getAttribute(HTML.ATTR_MARGINHEIGHT);
    }
    public void setBorder(String v) {
	setAttributeById(HTML.ATTR_BORDER, v);
    }
    public String getBorder() {
	return getAttribute(HTML.ATTR_BORDER);
    }
    public void setWidth(String v) {
	setAttributeById(HTML.ATTR_WIDTH, v);
    }
    public String getWidth() {
	return getAttribute(HTML.ATTR_WIDTH);
    }
    public void setScrolling(String v) {
	setAttributeById(HTML.ATTR_SCROLLING, v);
    }
    public String getScrolling() {
	return getAttribute(HTML.ATTR_SCROLLING);
    }
    public void setSrc(String v) {
	setAttributeById(HTML.ATTR_SRC, v);
    }
    public String getSrc() {
	return getAttribute(HTML.ATTR_SRC);
    }
    public void setLongDesc(String v) {
	setAttributeById(HTML.ATTR_LONGDESC, v);
    }
    public String getLongDesc() {
	return getAttribute(HTML.ATTR_LONGDESC);
    }
    public void setHeight(String v) {
	setAttributeById(HTML.ATTR_HEIGHT, v);
    }
    public String getHeight() {
	return getAttribute(HTML.ATTR_HEIGHT);
    }
    public void setFrameBorder(String v) {
	setAttributeById(HTML.ATTR_FRAMEBORDER, v);
    }
    public String getFrameBorder() {
	return getAttribute(HTML.ATTR_FRAMEBORDER);
    }

    /**
     * Lets scripts treat a frame without a document as if it had a location. getLocation returns
     * this same object, so document.location.href reads and writes the frame's src attribute.
     */
    public static class dochack {
	private DIFrameElement frame;
	public dochack(DIFrameElement frame) {
	    this.frame = frame;
	}
	/**
	 * Reads src as stored, without resolving it against the document.
	 */
	public String getHref() {
	    return frame.getSrc();
	}
	public void setHref(String v) {
	    frame.setSrc(v);
	}
	public Object getLocation() {
	    return this;
	}
    }

    protected DIFrameElement(DDocument doc, int type) {
	super(doc, type);
    }
}
