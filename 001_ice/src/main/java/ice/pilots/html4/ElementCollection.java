/*
 * Serves an HTMLCollection of the area and a elements under a DMapElement owner, including the
 * owner itself, listed in document order and looked up by id or name. Each accessor compares the
 * document's mutation counter with the one saved at the last rebuild. When they differ it walks
 * the owner's subtree again to refill the list and the name table. Reads stay cached until the
 * document changes.
 */
package ice.pilots.html4;

import ice.storm.DynEnv;
import ice.storm.DynamicList;
import ice.util.Defs;
import ice.util.alg.HashArray;

import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.html.HTMLCollection;
import ice.dombase.HTML;

/*
 * A cached and complete implementation.
 */

class ElementCollection extends DynamicList implements HTMLCollection {

    /**
     * Document mutation count seen at the last rebuild; any difference makes the next access
     * rebuild.
     */
    private int mutationCount = 0;
    private HashArray namedItems;
    private final Vector itemList = new Vector();
    private final DMapElement owner;

    protected Object getItem(int idx, DynEnv env) {
	return item(idx);
    }

    protected Object getByName(String name, DynEnv env) {
        return namedItem(name);
    }

    // by order in the document.
    public Node item(int index) {
        if (owner.doc.getMutation() != mutationCount)
            rebuildCache();
        Object result = null;
        // An index that is negative or past the end gives null, not an exception.
        if (index >= 0 && index < itemList.size())
            result = itemList.elementAt(index);
        return (Node) result;
    }

    // retrieve a node by the value of the name or id attribute
    public Node namedItem(String name) {
        if (owner.doc.getMutation() != mutationCount)
            rebuildCache();
        return (Node) namedItems.get(name);
    }

    // returns the number of Nodes in the collection.
    public int getLength() {
        if (owner.doc.getMutation() != mutationCount)
            rebuildCache();
        return itemList.size();
    }

    private static void collectElements(Vector elements, HashArray indirection, DNode parent) {
	int nameId = parent.nameId;
	if (nameId == HTML.TAG_AREA || nameId == HTML.TAG_A) {
	    DElement el = (DElement) parent;
	    elements.addElement(el);
	    String nameValue;
	    if ((nameValue = el.getIdOrName()) != null)
		indirection.put(nameValue, el);
	}
	// The walk is depth-first with each node visited before its children, which keeps the list in
	// document order.
	DNode kid = parent.getFirst();
	for (; kid != null; kid = kid.next)
	    collectElements(elements, indirection, kid);
    }

    private void rebuildCache() {
        // The table is filled and sealed before it replaces namedItems.
        mutationCount = owner.doc.getMutation();
        itemList.removeAllElements();
        HashArray indirect = new HashArray(Defs.NO_SYNCHRONIZATION);
        collectElements(itemList, indirect, owner);
        indirect.sealObject();
        namedItems = indirect;
    }

    ElementCollection(DMapElement owner) {
        this.owner = owner;
    }

}
