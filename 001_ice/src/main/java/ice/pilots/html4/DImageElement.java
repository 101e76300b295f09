/*
 * Backs an image element for both the W3C HTML DOM interface and scripts, with most properties
 * mapped to one HTML attribute each. Script access goes through nameToId, then getById or setById,
 * and falls back to DElement for unknown names. isMap is stored as the presence of an attribute.
 * Width and height reach scripts as numbers where env.wrapDoubleOrString allows. lowSrc keeps no
 * value.
 */
package ice.pilots.html4;

import ice.storm.DynEnv;

import org.w3c.dom.html.HTMLImageElement;
import ice.dombase.HTML;

public class DImageElement extends DElement implements HTMLImageElement {

    /**
     * Script property ids are all positive, because nameToId returns 0 for names left to DElement.
     */
    private final static int widthId = 12;
    private final static int vspaceId = 11;
    private final static int useMapId = 10;
    private final static int srcId = 9;
    private final static int lowSrcId = 8;
    private final static int longDescId = 7;
    private final static int isMapId = 6;
    private final static int hspaceId = 5;
    private final static int heightId = 4;
    private final static int borderId = 3;
    private final static int altId = 2;
    private final static int alignId = 1;

    /**
     * Length selects a group and the first letter a name within it. For "hspace" and "height",
     * which share length 6 and the letter 'h', the last letter decides: 'e' or 't'. The candidate
     * must then equal the whole name, so "heists" ends in 's', gets no candidate and yields 0.
     */
    private static int nameToId(String n) {
	int id = 0;
	String match = null;
	switch (n.length()) {
	case 3:
	    switch (n.charAt(0)) {
	    case 'a':
		match = "alt";
		id = altId;
		break;
	    case 's':
		match = "src";
		id = srcId;
		break;
	    }
	    break;
	case 5:
	    switch (n.charAt(0)) {
	    case 'a':
		match = "align";
		id = alignId;
		break;
	    case 'i':
		match = "isMap";
		id = isMapId;
		break;
	    case 'w':
		match = "width";
		id = widthId;
		break;
	    }
	    break;
	case 6:
	    switch (n.charAt(0)) {
	    case 'b':
		match = "border";
		id = borderId;
		break;
	    case 'h':
		char ch = n.charAt(5);
		if (ch == 'e')
		    { match = "hspace"; id = hspaceId; }
		else if (ch == 't')
		    { match = "height"; id = heightId; }
		break;
	    case 'l':
		match = "lowSrc";
		id = lowSrcId;
		break;
	    case 'u':
		match = "useMap";
		id = useMapId;
		break;
	    case 'v':
		match = "vspace";
		id = vspaceId;
		break;
	    }
	    break;
	case 8:
	    switch (n.charAt(0)) {
	    case 'l':
		match = "longDesc";
		id = longDescId;
		break;
	    }
	    break;
	}
	if (match != null && (match == n || match.equals(n)))
	    return id;
	return 0;
    }

    private int setById(int id, Object v, DynEnv env) {
	switch (id) {
	case alignId:
	    setAlign(env.toStr(v));
	    return 1;
	case altId:
	    setAlt(env.toStr(v));
	    return 1;
	case borderId:
	    setBorder(env.toStr(v));
	    return 1;
	case heightId:
	    setHeight(env.toStr(v));
	    return 1;
	case hspaceId:
	    setHspace(env.toStr(v));
	    return 1;
	// isMap goes through env.toBoolean rather than toStr, because it is stored as the presence of
	// an attribute.
	case isMapId:
	    setIsMap(env.toBoolean(v));
	    return 1;
	case longDescId:
	    setLongDesc(env.toStr(v));
	    return 1;
	case lowSrcId:
	    setLowSrc(env.toStr(v));
	    return 1;
	case srcId:
	    setSrc(env.toStr(v));
	    return 1;
	case useMapId:
	    setUseMap(env.toStr(v));
	    return 1;
	case vspaceId:
	    setVspace(env.toStr(v));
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
	case altId:
	    return getAlt();
	case borderId:
	    return getBorder();
	case heightId:
	    // Width and height use helpers that can give scripts a number instead of the raw attribute
	    // text.
	    return getHeightValue(env);
	case hspaceId:
	    return getHspace();
	case isMapId:
	    // Wrapped so that scripts receive a boolean.
	    return env.wrapBoolean(getIsMap());
	case longDescId:
	    return getLongDesc();
	case lowSrcId:
	    return getLowSrc();
	case srcId:
	    return getSrc();
	case useMapId:
	    return getUseMap();
	case vspaceId:
	    return getVspace();
	case widthId:
	    return getWidthValue(env);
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

    /**
     * A missing attribute gives an empty string; otherwise env.wrapDoubleOrString chooses between
     * a number and the original string.
     */
    private Object getWidthValue(DynEnv env) {
	String w = getWidth();
	return (w == null) ? "" : env.wrapDoubleOrString(w);
    }

    /**
     * Same rule as getWidthValue, applied to the height attribute.
     */
    private Object getHeightValue(DynEnv env) {
	String w = getHeight();
	return (w == null) ? "" : env.wrapDoubleOrString(w);
    }
    public void setVspace(String v) {
	setAttributeById(HTML.ATTR_VSPACE, v);
    }
    public String getVspace() {
	return getAttribute(HTML.ATTR_VSPACE);
    }
    public void setHspace(String v) {
	setAttributeById(HTML.ATTR_HSPACE, v);
    }
    public String getHspace() {
	return getAttribute(HTML.ATTR_HSPACE);
    }
    public void setBorder(String v) {
	setAttributeById(HTML.ATTR_BORDER, v);
    }
    public String getBorder() {
	return getAttribute(HTML.ATTR_BORDER);
    }
    public void setAlign(String v) {
	setAttributeById(HTML.ATTR_ALIGN, v);
    }
    public String getAlign() {
	return getAttribute(HTML.ATTR_ALIGN);
    }
    public void setWidth(String v) {
	setAttributeById(HTML.ATTR_WIDTH, v);
    }
    public String getWidth() {
	return getAttribute(HTML.ATTR_WIDTH);
    }
    public void setUseMap(String v) {
	setAttributeById(HTML.ATTR_USEMAP, v);
    }
    public String getUseMap() {
	return getAttribute(HTML.ATTR_USEMAP);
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
    /**
     * True stores the fixed value "ismap"; false passes null to setAttributeById.
     */
    public void setIsMap(boolean v) {
	setAttributeById(HTML.ATTR_ISMAP, v ? "ismap" : null);
    }
    /**
     * Any present value, even an empty one, counts as true.
     */
    public boolean getIsMap() {
	return getAttribute(HTML.ATTR_ISMAP) != null;
    }
    public void setHeight(String v) {
	setAttributeById(HTML.ATTR_HEIGHT, v);
    }
    public String getHeight() {
	return getAttribute(HTML.ATTR_HEIGHT);
    }
    public void setAlt(String v) {
	setAttributeById(HTML.ATTR_ALT, v);
    }
    public String getAlt() {
	return getAttribute(HTML.ATTR_ALT);
    }
    public void setLowSrc(String v) {
	// lowSrc is not supported; the value is ignored
    }
    /**
     * Script reads of lowSrc reach this through getById and so return null, not the empty string
     * that width and height give when absent.
     */
    public String getLowSrc() {
	return null;
    }

    protected DImageElement(DDocument doc, int type) {
	super(doc, type);
    }
}
