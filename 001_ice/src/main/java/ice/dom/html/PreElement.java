/*
 * Adds the width property of a pre element to the scripting bridge. nameToId recognises the name,
 * setById and getById convert between script values and the int accessors, and every other name
 * falls through to DElement's dynamic handling. Width is written as a decimal string attribute.
 */
package ice.dom.html;

import ice.pilots.html4.DDocument;
import ice.pilots.html4.DElement;
import ice.storm.DynEnv;

import org.w3c.dom.html.HTMLPreElement;
import ice.dombase.HTML;

public class PreElement extends DElement implements HTMLPreElement {

    private static final int WIDTH_ID = 1;

    private static int nameToId(String name) {
	int caid = 0;
	String aname = null;
	switch (name.length()) {
	case 5:
	    aname = "width";
	    caid = WIDTH_ID;
	    break;
	}
	// Length picks the only candidate; the identity test is a fast path, and equals rejects other
	// five-letter names, e.g. "wider" yields 0.
	if (aname != null && (aname == name || aname.equals(name))) return caid;
	return 0;
    }

    // returns 1 when the value was set, 2 when it is read-only or unknown
    private int setById(int caid, Object value, DynEnv env) {
	switch (caid) {
	case WIDTH_ID:
	    setWidth(env.toInt(value));
	    return 1;
	}
	return 2;
    }

    private Object getById(int caid, DynEnv env) {
	switch (caid) {
	case WIDTH_ID:
	    return env.wrapInt(getWidth());
	}
	return null;
    }

    public int setDynamicValue(String name, Object value, DynEnv env) {
	int caid = nameToId(name);
	if (caid < 0) return 2;
	if (caid > 0) return setById(caid, value, env);
	return super.setDynamicValue(name, value, env);
    }

    public Object getDynamicValue(String name, DynEnv env) {
	int caid = nameToId(name);
	if (caid < 0) return env.wrapMethod(this, name);
	if (caid > 0) return getById(caid, env);
	return super.getDynamicValue(name, env);
    }

    public void setWidth(int width) {
        // Stores the decimal text, e.g. 80 becomes "80".
        setAttributeById(HTML.ATTR_WIDTH, Integer.toString(width));
    }

    public int getWidth() {
	return DefaultHTMLElement.getBoundedIntAttribute(this, 119, -1, 0, Integer.MAX_VALUE);
    }

    public PreElement(DDocument doc, int taid) {
	super(doc, taid);
    }

}
