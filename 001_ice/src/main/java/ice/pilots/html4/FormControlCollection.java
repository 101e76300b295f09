/*
 * Keeps a live list of a form's controls, indexed both by position and by name or id. Each public
 * accessor compares the document's mutation counter with the one saved at the last rebuild, and
 * rescans the form's subtree when they differ. Results therefore reflect the tree as it stands at
 * the latest access. A name shared by several controls maps to a DFlatList instead of a single
 * element.
 */
package ice.pilots.html4;

import ice.storm.DynEnv;
import ice.storm.DynamicList;
import ice.util.Defs;
import ice.util.alg.HashArray;

import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.html.HTMLCollection;
import ice.dombase.HTML;

final class FormControlCollection extends DynamicList implements
		HTMLCollection, NodeList {
	private int cachedMutation = 0;
	private HashArray namedIndex;
	private Vector items;
	private DFormElement form;

	protected Object getByName(String name, DynEnv env) {
		if (form.doc.getMutation() != cachedMutation)
			rebuild();
		return namedIndex.get(name);
	}

	public Node namedItem(String name) {
		if (form.doc.getMutation() != cachedMutation)
			rebuild();
		Object value = namedIndex.get(name);
		// When several controls share the name, only the first one added to the list is returned.
		if (value instanceof DFlatList)
			value = ((DFlatList) value).item(0);
		return (Node) value;
	}

	public int getLength() {
		if (form.doc.getMutation() != cachedMutation)
			rebuild();
		return items.size();
	}

	protected Object getItem(int index, DynEnv env) {
		return item(index);
	}

	public Node item(int index) {
		if (form.doc.getMutation() != cachedMutation)
			rebuild();
		// Out-of-range indexes, including negative ones, give null instead of throwing.
		return (index < 0 || items.size() <= index) ? null : (Node) items.elementAt(index);
	}

	private void addByName(FormControlElement control, HashArray table) {
		// A control with a null or empty name and id is still counted by position but is never
		// found by name.
		String name = control.getNameOrId();
		if (name == null || name.length() <= 0)
			return;
		HashArray.Entry entry = table.ensureEntry(name);
		Object value = entry.value;
		// The first control under a name is stored directly; a second one turns the entry into a
		// DFlatList holding both, and later ones are appended to it.
		if (value == null)
			entry.value = control;
		else {
			DFlatList list;
			if (value instanceof DElement) {
				list = new DFlatList();
				list.addNode((DElement) value);
				entry.value = list;
			} else
				list = (DFlatList) value;
			list.addNode(control);
		}
	}

	void collect(DNode node, HashArray table, Vector list) {
		if (node instanceof FormControlElement) {
			FormControlElement control = (FormControlElement) node;
			// Only controls belonging to this form that are block-like or buttons are taken; the
			// contains check keeps a control that is already in the list, for example one added by
			// removeStaleControls, from being listed twice.
			if ((control.isBlockLike() || node.nameId == HTML.TAG_BUTTON)
					&& control.getDForm() == form && !list.contains(control)) {
				list.addElement(control);
				addByName(control, table);
			}
		}
	}

	private void collectTree(DNode node, HashArray table, Vector list) {
		// The walk is depth-first with the parent before its children, so the positional order
		// follows document order.
		collect(node, table, list);
		for (DNode n = node.first; n != null; n = n.next)
			collectTree(n, table, list);
	}

	// the cached lists are rebuilt whenever the document's mutation count changes
	void rebuild() {
		// New structures are filled completely before they replace the old ones, and the counter
		// is recorded last, so the cache is marked current only after both are in place.
		Vector newItems = new Vector(10);
		HashArray newTable = new HashArray(Defs.NO_SYNCHRONIZATION);
		form.removeStaleControls(newTable, newItems);
		collectTree(form, newTable, newItems);
		newTable.sealObject();
		namedIndex = newTable;
		items = newItems;
		cachedMutation = form.doc.getMutation();
	}

	protected FormControlCollection(DFormElement form) {
		this.form = form;
	}
}
