/*
 * Implements a table row for both the DOM and the script layer. Cell lookup, insertion and
 * deletion work on a snapshot of the row's direct cell children. Row positions are found by
 * scanning the enclosing section's or table's row collection. nameToId maps script names to ids,
 * negative for methods and positive for properties, and the three dynamic entry points dispatch on
 * that id, passing unrecognised names (id 0) to the superclass.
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
import org.w3c.dom.html.HTMLTableCellElement;
import org.w3c.dom.html.HTMLTableElement;
import org.w3c.dom.html.HTMLTableRowElement;
import org.w3c.dom.html.HTMLTableSectionElement;
import ice.dombase.HTML;

public class TableRowElement extends DefaultHTMLElement implements HTMLTableRowElement {
    
    /**
     * The sign of an id carries meaning: the two method ids are negative and the property ids are
     * positive, so the dynamic entry points can tell them apart with a sign test.
     */
    static private final int ID_INSERT_CELL = -2;
    static private final int ID_DELETE_CELL = -1;
    static private final int ID_SECTION_ROW_INDEX = 3;
    static private final int ID_ROW_INDEX = 2;
    static private final int ID_CELLS = 1;

    private static int nameToId(String name) {
        int id = 0;
        String s = null;
        
        // Picks one candidate name by length, and for length 10 also by first letter, then checks
        // for an exact match below. For example, "rowIndex" (length 8) returns 2, while "rowindex"
        // has the same length but fails the comparison and returns 0.
        switch(name.length()) {
            case 5:
                s = "cells"; id = ID_CELLS;
                break;
            case 8:
                s = "rowIndex"; id = ID_ROW_INDEX;
                break;
            case 10:
                switch(name.charAt(0)) {
                    case 'd': s = "deleteCell"; id = ID_DELETE_CELL; break;
                    case 'i': s = "insertCell"; id = ID_INSERT_CELL; break;
                }   
                break;
            case 15:
                s = "sectionRowIndex"; id = ID_SECTION_ROW_INDEX;
                break;
        }
        
        // The identity test lets an interned literal skip the character comparison. A length with
        // no candidate leaves s null and yields 0.
        if (s == null || (s != name && !s.equals(name))) {
            return 0;
        }
        return id;
    }

    private Object invokeById(int id, Object[] args, DynEnv env) {
        switch (id) {
            case ID_INSERT_CELL:
                // Only insertCell returns a value to the script. deleteCell falls through to the
                // wrapped void result.
                return insertCell(env.toInt(args, 0));            
            case ID_DELETE_CELL:
                deleteCell(env.toInt(args, 0));
                break;
        }
        return env.wrapVoid();
    }

    /**
     * Every property id, like any other id, returns the same code 2, so none of these properties
     * can be assigned from script.
     */
    private int setById(int id, Object value, DynEnv env) {
        if (id == ID_CELLS) {
            return 2;
        } else if (id == ID_ROW_INDEX) {
            return 2;
        } else if (id == ID_SECTION_ROW_INDEX) {
            return 2;
        }
        
        return 2;
    }
    
    private Object getById(int id, DynEnv env) {
        switch (id) {
            case ID_CELLS:
                return getCells();
            case ID_ROW_INDEX:
                return env.wrapInt(getRowIndex());
            case ID_SECTION_ROW_INDEX:
                return env.wrapInt(getSectionRowIndex());            
        }
        return null;
    }

    public Object execDynamicMethod(String name, Object[] args, DynEnv env) {
        int id = nameToId(name);
        // Only method ids are run here. Property names and unknown names take the inherited path.
        if (id < 0) {
            return invokeById(id, args, env);
        }
        return super.execDynamicMethod(name, args, env);
    }

    public int setDynamicValue(String name, Object val, DynEnv env) {
        int id = nameToId(name);
        // Assigning to a method name gets the same code 2 as a read-only property.
        if (id < 0) {
            return 2;
        } else if (id > 0) {
            return setById(id, val, env);
        }
        return super.setDynamicValue(name, val, env);
    }

    public Object getDynamicValue(String name, DynEnv env) {
        int id = nameToId(name);
        if (id < 0) {
            // Reading a method name returns a method wrapper bound to this row, which a script can
            // call later.
            return env.wrapMethod(this, name);
        } else if (id > 0) {
            return getById(id,  env);
        }
        return super.getDynamicValue(name, env);
    }

    public void deleteCell(int index) {
	// The index counts cells only, so text or other non-cell children do not shift it. An
	// out-of-range index is ignored silently.
	HTMLCollection coll = getCells();
	if (index < 0 || index >= coll.getLength()) {
	    return;
	}
	
	Node nd = coll.item(index);
	Node par = nd.getParentNode();
	// Removes the node from its actual parent.
	par.removeChild(nd);
    }

    public HTMLElement insertCell(int index) {
	HTMLCollection coll = getCells();	
	// An index equal to the cell count is allowed. With 3 cells, index 3 makes item(3) return
	// null, and insertBefore with a null reference appends the new cell at the end. Out-of-range
	// indexes return null and insert nothing.
	if (index < 0 || index > coll.getLength()) {
	    return null;
	}
	
	TableCellElement cell = new TableCellElement(doc, 81);
	insertBefore(cell, coll.item(index));
	return cell;
    }

    public HTMLCollection getCells() {
	// Builds a new collection on every call, so it does not follow later changes to the row.
	Vector vect = new Vector();
	NodeList nl = getChildNodes();
	for (int i = 0; i < nl.getLength(); i++) {
	    Node nd = nl.item(i);
	    if (nd instanceof HTMLTableCellElement) {
		vect.addElement(nd);
	    }
	}
	
	return new VectorCollection(vect);
    }
    
    
    public int getSectionRowIndex() {
	Node parent = getParentNode();

	// Returns -1 when the parent is not a table section or the section's rows do not include this
	// exact object.
	if (parent instanceof HTMLTableSectionElement) {
	    HTMLTableSectionElement sect =(HTMLTableSectionElement)parent;
	    HTMLCollection coll = sect.getRows();
	    
	    for (int i = 0; i < coll.getLength(); i++) {
		if (coll.item(i) == this) {
		    return i;
		}
	    }
	}
	return -1;
    }

    public int getRowIndex() {
	DNode ns;
	
	// walk up to the enclosing table element
	ns = this;
	// The search starts at this row itself and ends at the first ancestor whose name id is the
	// table tag. It ends with null if no such ancestor exists.
	do {
            if (ns.getNameId() == HTML.TAG_TABLE) {
		break;
	    }
	    ns = (DNode)ns.getParentNode();
	}
	while (ns != null);
	if (ns != null) {
	    HTMLTableElement table = (HTMLTableElement)ns;
	    
	    HTMLCollection coll = table.getRows();
	    
	    for (int i = 0; i < coll.getLength(); i++) {
		if (coll.item(i) == this) {
		    return i;
		}
	    }
	}
	// -1 means there is no enclosing table, or the table's row collection does not contain this
	// row.
	return -1;
    }
    

    public TableRowElement(DDocument doc, int type) {
        super(doc, type);
    }
}
