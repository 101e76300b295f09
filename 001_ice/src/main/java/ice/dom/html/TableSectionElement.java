/*
 * Represents a table section and collects its direct row children, in child order, into a new
 * collection. Rows nested deeper are not included. Row elements use this collection to find their
 * section row index.
 */
package ice.dom.html;

import ice.pilots.html4.DDocument;
import ice.pilots.html4.DNode;

import java.util.Vector;

import org.w3c.dom.NodeList;
import org.w3c.dom.html.HTMLCollection;
import org.w3c.dom.html.HTMLTableRowElement;
import org.w3c.dom.html.HTMLTableSectionElement;

public class TableSectionElement extends TableElement implements HTMLTableSectionElement {

    public HTMLCollection getRows() {
	Vector vect = new Vector();
	NodeList nl = getChildNodes();
	for (int i = 0; i < nl.getLength(); i++) {
	    DNode nd = (DNode)nl.item(i);
	    if (nd instanceof HTMLTableRowElement) {
		vect.addElement(nd);
	    }
	}
	
	return new VectorCollection(vect);
    }

    public TableSectionElement(DDocument doc, int type) {
        super(doc, type);
    }
}
