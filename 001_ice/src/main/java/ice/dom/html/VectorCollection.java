/*
 * Provides a fixed-content HTMLCollection backed by its own Vector, built once in the constructor.
 * Script access arrives through the DynamicList hooks getByName and getItem, which forward to
 * namedItem and item.
 */
package ice.dom.html;

import ice.storm.DynEnv;
import ice.storm.DynamicList;

import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.html.HTMLCollection;
import org.w3c.dom.html.HTMLElement;

public class VectorCollection extends DynamicList implements HTMLCollection {

    ////////////////////////////////////////////////////////////
    // internal variables
    //

    private Vector  elements = new Vector();

    ////////////////////////////////////////////////////////////
    // DynamicList implementations
    //
    protected Object getByName(String name, DynEnv env) {
        return namedItem(name);
    }
    protected Object getItem(int i, DynEnv env) {
        return item(i);
    }

    ////////////////////////////////////////////////////////////
    // HTMLCollection implementation
    //

    public Node item(int index) {
	// A negative or too-large index makes elementAt throw, and the method returns null instead.
	// insertCell relies on this when index equals the length.
	try {
	    return (Node)elements.elementAt(index);
	}
	catch(ArrayIndexOutOfBoundsException ee) {
	    return null;
	}
    }

    public Node namedItem(String name) {
	for(Enumeration e=elements.elements(); e.hasMoreElements(); ) {
	    Node n = (Node)e.nextElement();
	    // Matches on the node name, case-insensitively, and returns the first element that
	    // matches.
	    if (n.getNodeName().equalsIgnoreCase(name))
		return n;
	}
	return null;
    }

    public int getLength() {
	return elements.size();
    }

    Vector getElements() {
	// Hands out the internal Vector itself, so changes made through it change this collection.
	return elements;
    }

    VectorCollection(Vector v) {
	if (v != null) {
	    Enumeration e = v.elements();
	    while(e.hasMoreElements()) {
		Object obj = e.nextElement();
		// Nested collections are flattened: each of their items is added in order rather than the
		// collection object itself. A null vector gives an empty collection.
		if (obj instanceof HTMLCollection) {
		    HTMLCollection c = (HTMLCollection)obj;
		    for(int i=0; i<c.getLength(); i++) {
			elements.addElement((HTMLElement)c.item(i));
		    }
		}
		else {
		    elements.addElement(obj);
		}
	    }
	}
    }

}
