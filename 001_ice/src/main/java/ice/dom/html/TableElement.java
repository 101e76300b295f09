/*
 * Implements the table DOM: finding caption, head, foot and body sections among the direct
 * children, creating, replacing and deleting them, and inserting and deleting rows by a table-wide
 * index. getRows concatenates each section's rows in child order, and insertRow and deleteRow both
 * index into that list. nameToId maps method names to negative ids and property names to positive
 * ones, which lets execDynamicMethod, getDynamicValue and setDynamicValue tell calls from
 * properties. New sections are placed so a head precedes a foot, which precedes the first body.
 */
package ice.dom.html;

import ice.pilots.html4.DDocument;
import ice.pilots.html4.DNode;
import ice.storm.DynEnv;

import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.html.HTMLCollection;
import org.w3c.dom.html.HTMLElement;
import org.w3c.dom.html.HTMLTableCaptionElement;
import org.w3c.dom.html.HTMLTableElement;
import org.w3c.dom.html.HTMLTableSectionElement;
import ice.dombase.HTML;

public class TableElement extends DefaultHTMLElement implements HTMLTableElement {

    /**
     * Negative ids name script-callable methods; each dynamic entry point treats any id below zero
     * as a method.
     */
    private static final int INSERT_ROW_ID = -8;
    private static final int DELETE_THEAD_ID = -7;
    private static final int DELETE_TFOOT_ID = -6;
    private static final int DELETE_ROW_ID = -5;
    private static final int DELETE_CAPTION_ID = -4;
    private static final int CREATE_THEAD_ID = -3;
    private static final int CREATE_TFOOT_ID = -2;
    private static final int CREATE_CAPTION_ID = -1;

    /**
     * Positive ids name properties; only CAPTION_ID, TFOOT_ID and THEAD_ID are assignable in
     * setById.
     */
    private static final int THEAD_ID = 5;
    private static final int TFOOT_ID = 4;
    private static final int TBODIES_ID = 3;
    private static final int ROWS_ID = 2;
    private static final int CAPTION_ID = 1;

    private static int nameToId(String name) {
	int caid = 0;
	String aname = null;
	// Dispatches on length, then on one or two characters; at length 11 the last character
	// separates names ending in 'd' (THead) from those ending in 't' (TFoot), e.g. "deleteTFoot"
	// gives DELETE_TFOOT_ID.
	switch (name.length()) {
	case 4:
	    aname = "rows";
	    caid = ROWS_ID;
	    break;
	case 5:
	    switch (name.charAt(1)) {
	    case 'F':
		aname = "tFoot";
		caid = TFOOT_ID;
		break;
	    case 'H':
		aname = "tHead";
		caid = THEAD_ID;
		break;
	    }
	    break;
	case 7:
	    switch (name.charAt(0)) {
	    case 'c':
		aname = "caption";
		caid = CAPTION_ID;
		break;
	    case 't':
		aname = "tBodies"; 
		caid = TBODIES_ID;
		break;
	    }
	    break;
	case 9:
	    switch (name.charAt(0)) {
	    case 'd':
		aname = "deleteRow";
		caid = DELETE_ROW_ID;
		break;
	    case 'i':
		aname = "insertRow";
		caid = INSERT_ROW_ID;
		break;
	    }
	    break;
	case 11:
	    switch (name.charAt(0)) {
	    case 'c':
		switch (name.charAt(10)) {
		case 'd':
		    aname = "createTHead";
		    caid = CREATE_THEAD_ID;
		    break;
		case 't':
		    aname = "createTFoot";
		    caid = CREATE_TFOOT_ID;
		    break;
		}
		break;
	    case 'd':
		switch (name.charAt(10)) {
		case 'd':
		    aname = "deleteTHead";
		    caid = DELETE_THEAD_ID;
		    break;
		case 't':
		    aname = "deleteTFoot";
		    caid = DELETE_TFOOT_ID;
		    break;
		}
	    }
	    break;
	case 13:
	    switch (name.charAt(0)) {
	    case 'c':
		aname = "createCaption";
		caid = CREATE_CAPTION_ID;
		break;
	    case 'd':
		aname = "deleteCaption";
		caid = DELETE_CAPTION_ID;
	    }
	    break;
	}
	// A name whose tested characters differ yields 0, e.g. "tfoot" has a lowercase f at index 1
	// and matches no case.
	if (aname != null && (aname == name || aname.equals(name))) return caid;
	return 0;
    }

    /**
     * Create methods and insertRow return the element; delete methods return env.wrapVoid. The
     * index argument is read from position 0 of args through env.toInt.
     */
    private Object invokeById(int caid, Object[] args, DynEnv env) {
	switch (caid) {
	case CREATE_CAPTION_ID:
	    return createCaption();
	case CREATE_TFOOT_ID:
	    return createTFoot();
	case CREATE_THEAD_ID:
	    return createTHead();
	case DELETE_CAPTION_ID:
	    deleteCaption();
	    break;
	case DELETE_ROW_ID:
	    deleteRow(env.toInt(args, 0));
	    break;
	case DELETE_TFOOT_ID:
	    deleteTFoot();
	    break;
	case DELETE_THEAD_ID:
	    deleteTHead();
	    break;
	case INSERT_ROW_ID:
	    return insertRow(env.toInt(args, 0));
	}
	return env.wrapVoid();
    }

    // returns 1 when the value was set, 2 when it is read-only or unknown
    private int setById(int caid, Object value, DynEnv env) {
	switch (caid) {
	case CAPTION_ID:
	    setCaption((HTMLTableCaptionElement)env.toNative(value));
	    return 1;
	case TFOOT_ID:
	    setTFoot((HTMLTableSectionElement)env.toNative(value));
	    return 1;
	case THEAD_ID:
	    setTHead((HTMLTableSectionElement)env.toNative(value));
	    return 1;
	}
	// rows and tBodies are computed collections, so assigning them falls through to 2.
	return 2;
    }

    private Object getById(int caid, DynEnv env) {
	switch (caid) {
	case TBODIES_ID:
	    return getTBodies();
	case CAPTION_ID:
	    return getCaption();
	case ROWS_ID:
	    return getRows();
	case TFOOT_ID:
	    return getTFoot();
	case THEAD_ID:
	    return getTHead();
	}
	return null;
    }

    public Object execDynamicMethod(String name, Object[] args, DynEnv env) {
	int caid = nameToId(name);
	// Only negative ids are invoked here; property names and unknown names go to the superclass.
	if (caid < 0) return invokeById(caid, args, env);
	return super.execDynamicMethod(name, args, env);
    }

    public int setDynamicValue(String name, Object value, DynEnv env) {
	int caid = nameToId(name);
	// Method names cannot be assigned, so they report 2 without reaching the superclass.
	if (caid < 0) return 2;
	if (caid > 0) return setById(caid, value, env);
	return super.setDynamicValue(name, value, env);
    }

    public Object getDynamicValue(String name, DynEnv env) {
	int caid = nameToId(name);
	// Reading a method name gives the script env.wrapMethod's result for this element and name.
	if (caid < 0) return env.wrapMethod(this, name);
	if (caid > 0) return getById(caid, env);
	return super.getDynamicValue(name, env);
    }

    public void deleteRow(int index) {
	HTMLCollection rows = getRows();
	// Out-of-range indexes, e.g. 3 on a table of three rows, are ignored; the row is removed from
	// its own section, not from the table.
	if (index<rows.getLength() && index>=0) {
	    Node row = rows.item(index);
	    row.getParentNode().removeChild(row);
	}
    }

    public HTMLElement insertRow(int index) {
	HTMLCollection rows = getRows();
	int size = rows.getLength();
	// Valid indexes run from 0 through size inclusive; anything else returns null and leaves the
	// tree unchanged.
	if (index>size || index<0) return null;
	TableRowElement tr = new TableRowElement(doc, 87);
	// With no rows, a table-tagged element wraps the new row in a fresh section before appending
	// it; any other element gets the row directly, and index equal to size appends to the last
	// row's section.
	if (size==0) {
	    if (getNameId()==HTML.TAG_TABLE) {
		Node tBody = new TableSectionElement(doc, 80);
		tBody.appendChild(tr);
		appendChild(tBody);
	    }
	    else appendChild(tr);
	}
	else if (size==index) rows.item(size-1).getParentNode().appendChild(tr);
	else {
	    // Inserting before the row now at index gives the new row that index, e.g. insertRow(1) on
	    // rows r0, r1, r2 lands in r1's section ahead of r1.
	    Node row = rows.item(index);
	    row.getParentNode().insertBefore(tr, row);
	}
	return (HTMLElement)tr;
    }

    public void deleteCaption() {
	HTMLTableCaptionElement caption = getCaption();
	if (caption != null) removeChild(caption);
    }

    public HTMLElement createCaption() {
	HTMLTableCaptionElement caption = getCaption();
	if (caption == null) {
	    caption = new TableCaptionElement(doc, 16);
	    // Only when no caption exists is a new one made and inserted before first; otherwise the
	    // existing one is returned unchanged.
	    insertBefore(caption, first);
	}
	return caption;
    }

    public void deleteTFoot() {
	HTMLTableSectionElement foot = getTFoot();
	if (foot!=null) removeChild(foot);
    }

    public HTMLElement createTFoot() {
	HTMLTableSectionElement foot = getTFoot();
	if (foot==null) {
	    foot = new TableSectionElement(doc, 83);
	    // The new foot goes ahead of the first body, so foot rows come before body rows in
	    // getRows.
	    insertBefore(foot, getTBodies().item(0));
	}
	return foot;
    }

    public void deleteTHead() {
	HTMLTableSectionElement head = getTHead();
	if (head!=null) removeChild(head);
    }

    public HTMLElement createTHead() {
	HTMLTableSectionElement head = getTHead();
	if (head==null) {
	    head = new TableSectionElement(doc, 85);
	    // Placed through insertSectionBeforeFoot so the head stays ahead of any foot.
	    insertSectionBeforeFoot(head);
	}
	return head;
    }

    public HTMLCollection getTBodies() {
	// Built on every call from the direct children with tag id TAG_TBODY; each child is cast to
	// DNode, so a child of another class throws ClassCastException.
	Vector vector = new Vector();
	NodeList list = getChildNodes();
	for (int i=0; i<list.getLength(); i++) {
	    DNode kid = (DNode)list.item(i);
	    if (kid instanceof HTMLTableSectionElement && kid.getNameId()==HTML.TAG_TBODY)
		vector.addElement(kid);
	}
	return new VectorCollection(vector);
    }

    /**
     * Collects the rows of each section child, in child order.
     */
    public HTMLCollection getRows() {
	Vector vector = new Vector();
	NodeList list = getChildNodes();
	for (int i=0; i<list.getLength(); i++) {
	    Node kid = list.item(i);
	    // Only section children contribute, so counts add up: a head with one row and a body with
	    // two give indexes 0 to 2, the body's being 1 and 2.
	    if (kid instanceof HTMLTableSectionElement) {
		HTMLCollection rows = ((HTMLTableSectionElement)kid).getRows();
		for (int j=0; j<rows.getLength(); j++) vector.addElement(rows.item(j));
	    }
	}
	return new VectorCollection(vector);
    }

    public void setTFoot(HTMLTableSectionElement content) {
	HTMLTableSectionElement foot = getTFoot();
	// An existing foot is replaced in place; otherwise the new one goes before the first body, as
	// in createTFoot.
	if (foot != null) replaceChild(content, foot);
	else insertBefore(content, getTBodies().item(0));
    }

    public HTMLTableSectionElement getTFoot() {
	NodeList list = getChildNodes();
	// Returns the first foot-tagged section child, or null; any later ones are not considered.
	for (int i=0; i<list.getLength(); i++) {
	    DNode kid = (DNode)list.item(i);
	    if (kid instanceof HTMLTableSectionElement && kid.getNameId()==HTML.TAG_TFOOT)
		return (HTMLTableSectionElement)kid;
	}
	return null;
    }

    public void setTHead(HTMLTableSectionElement content) {
	HTMLTableSectionElement head = getTHead();
	// Replaces the current head in place, else positions the new one ahead of any foot.
	if (head != null) replaceChild(content, head);
	else insertSectionBeforeFoot(content);
    }

    private void insertSectionBeforeFoot(HTMLTableSectionElement section) {
	HTMLTableSectionElement foot = getTFoot();
	if (foot != null) insertBefore(section, foot);
	else insertBefore(section, getTBodies().item(0));
    }

    public HTMLTableSectionElement getTHead() {
	NodeList list = getChildNodes();
	for (int i=0; i<list.getLength(); i++) {
	    DNode kid = (DNode)list.item(i);
	    if (kid instanceof HTMLTableSectionElement && kid.getNameId()==HTML.TAG_THEAD)
		return (HTMLTableSectionElement)kid;
	}
	return null;
    }

    public void setCaption(HTMLTableCaptionElement content) {
	HTMLTableCaptionElement caption = getCaption();
	if (caption != null) replaceChild(content, caption);
	else insertBefore(content, first);
    }

    public HTMLTableCaptionElement getCaption() {
	NodeList list = getChildNodes();
	// Any caption child matches, with no tag check; the first one found wins.
	for (int i=0; i<list.getLength(); i++) {
	    DNode kid = (DNode)list.item(i);
	    if (kid instanceof HTMLTableCaptionElement)
		return (HTMLTableCaptionElement)kid;
	}
	return null;
    }

    public TableElement(DDocument doc, int taid) {
	super(doc, taid);
    }

}
