/*
 * Gives table cell elements their DOM properties and routes script access to them. nameToId turns
 * a property name into a positive id, setById and getById dispatch on it and convert through
 * DynEnv, and names that map to 0 go to DefaultHTMLElement's handling. String properties read and
 * write attributes directly, spans are kept as decimal text, and cellIndex is computed from the
 * parent row.
 */
package ice.dom.html;

import ice.pilots.html4.DDocument;
import ice.storm.DynEnv;

import org.w3c.dom.Node;
import org.w3c.dom.html.HTMLCollection;
import org.w3c.dom.html.HTMLTableCellElement;
import org.w3c.dom.html.HTMLTableRowElement;
import ice.dombase.HTML;

public class TableCellElement extends DefaultHTMLElement implements HTMLTableCellElement {

    private static final int SCOPE_ID = 8;
    private static final int ROW_SPAN_ID = 7;
    private static final int NO_WRAP_ID = 6;
    private static final int HEADERS_ID = 5;
    private static final int COL_SPAN_ID = 4;
    private static final int CELL_INDEX_ID = 3;
    private static final int AXIS_ID = 2;
    private static final int ABBR_ID = 1;

    private static int nameToId(String name) {
	int caid = 0;
	String aname = null;
	// Switches on length and then on one distinguishing character, so at most one candidate is
	// compared; e.g. "colSpan" has length 7 and starts with 'c', giving COL_SPAN_ID.
	switch (name.length()) {
	case 4:
	    switch (name.charAt(1)) {
	    case 'b':
		aname = "abbr";
		caid = ABBR_ID;
		break;
	    case 'x':
		aname = "axis";
		caid = AXIS_ID;
		break;
	    }
	    break;
	case 5:
	    aname = "scope";
	    caid = SCOPE_ID;
	    break;
	case 6:
	    aname = "noWrap";
	    caid = NO_WRAP_ID;
	    break;
	case 7:
	    switch (name.charAt(0)) {
	    case 'c':
		aname = "colSpan";
		caid = COL_SPAN_ID;
		break;
	    case 'h':
		aname = "headers";
		caid = HEADERS_ID;
		break;
	    case 'r':
		aname = "rowSpan";
		caid = ROW_SPAN_ID;
		break;
	    }
	    break;
	case 9:
	    aname = "cellIndex";
	    caid = CELL_INDEX_ID;
	    break;
	}
	// The full comparison rejects names of the same shape: "rowspan" passes the length and
	// first-letter tests but fails equals, so it yields 0 and goes to the superclass.
	if (aname != null && (aname == name || aname.equals(name))) return caid;
	return 0;
    }

    // returns 1 when the value was set, 2 when it is read-only or unknown
    private int setById(int caid, Object value, DynEnv env) {
	switch (caid) {
	case ABBR_ID:
	    setAbbr(env.toStr(value));
	    return 1;
	case AXIS_ID:
	    setAxis(env.toStr(value));
	    return 1;
	// cellIndex is derived from the tree, so assignment falls through to the read-only result 2.
	case CELL_INDEX_ID:
	    break;
	case COL_SPAN_ID:
	    setColSpan(env.toInt(value));
	    return 1;
	case HEADERS_ID:
	    setHeaders(env.toStr(value));
	    return 1;
	case NO_WRAP_ID:
	    setNoWrap(env.toBoolean(value));
	    return 1;
	case ROW_SPAN_ID:
	    setRowSpan(env.toInt(value));
	    return 1;
	case SCOPE_ID:
	    setScope(env.toStr(value));
	    return 1;
	}
	return 2;
    }

    private Object getById(int caid, DynEnv env) {
	// Strings are returned as they are; ints and booleans are wrapped by env for the script side.
	switch (caid) {
	case ABBR_ID:
	    return getAbbr();
	case AXIS_ID:
	    return getAxis();
	case CELL_INDEX_ID:
	    return env.wrapInt(getCellIndex());
	case COL_SPAN_ID:
	    return env.wrapInt(getColSpan());
	case HEADERS_ID:
	    return getHeaders();
	case NO_WRAP_ID:
	    return env.wrapBoolean(getNoWrap());
	case ROW_SPAN_ID:
	    return env.wrapInt(getRowSpan());
	case SCOPE_ID:
	    return getScope();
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

    public int getCellIndex() {
	// Finds this cell among the parent row's cells by identity, giving -1 when the parent is not a
	// row or the cell is not listed; e.g. the third cell of a row gives 2.
	Node tr = getParentNode();
	if (tr instanceof HTMLTableRowElement) {
	    HTMLCollection cells = ((HTMLTableRowElement)tr).getCells();
	    for (int i=0; i<cells.getLength(); i++)
		if (cells.item(i)==this) return i;
	}
	return -1;
    }

    public void setScope(String content) {
	setAttributeById(HTML.ATTR_SCOPE, content);
    }

    public String getScope() {
	return getAttribute(HTML.ATTR_SCOPE);
    }

    public void setNoWrap(boolean content) {
	// True stores the text "noWrap" and false passes null; getNoWrap only tests for a non-null
	// value, so any text reads as true.
	setAttributeById(HTML.ATTR_NOWRAP, content ? "noWrap" : null);
    }

    public boolean getNoWrap() {
	return getAttribute(HTML.ATTR_NOWRAP) != null;
    }

    public void setHeaders(String content) {
	setAttributeById(HTML.ATTR_HEADERS, content);
    }

    public String getHeaders() {
	return getAttribute(HTML.ATTR_HEADERS);
    }

    public void setRowSpan(int content) {
        // Spans are stored as decimal text, e.g. 3 becomes "3".
        setAttributeById(HTML.ATTR_ROWSPAN, Integer.toString(content));
    }

    public int getRowSpan() {
	return getBoundedIntAttribute(this, 93, 1, 1, Integer.MAX_VALUE);
    }

    public void setColSpan(int value) {
        setAttributeById(HTML.ATTR_COLSPAN, Integer.toString(value));
    }

    public int getColSpan() {
	return getBoundedIntAttribute(this, 29, 1, 1, Integer.MAX_VALUE);
    }

    public void setAxis(String content) {
	setAttributeById(HTML.ATTR_AXIS, content);
    }

    public String getAxis() {
	return getAttribute(HTML.ATTR_AXIS);
    }

    public void setAbbr(String content) {
	setAttributeById(HTML.ATTR_ABBR, content);
    }

    public String getAbbr() {
	return getAttribute(HTML.ATTR_ABBR);
    }

    public TableCellElement(DDocument doc, int taid) {
	super(doc, taid);
    }

}
