/*
 * Provides a live list of every element under a root node in document order, with lookups by id,
 * by name attribute, or by either. Each accessor compares the document's mutation counter with the
 * stamp from the last rebuild and rescans the subtree when they differ, so results follow DOM
 * changes without listeners. rebuild fills fresh maps and a vector in a depth-first walk, seals
 * them, then swaps them in. A map value is either a single element or a DFlatList when several
 * elements share a key.
 */
package ice.pilots.html4;

import ice.storm.DynEnv;
import ice.storm.DynamicList;
import ice.util.Defs;
import ice.util.alg.CharKit;
import ice.util.alg.HashArray;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import ice.dombase.HTML;

public class DAllList extends DynamicList {

	private int mutationStamp = 0;
	private Vector items;
	/**
	 * byIdMap keeps only the first element for each id, while byNameMap and namedMap may hold
	 * lists.
	 */
	private HashArray namedMap;	// contains named nodes and ids
	private HashArray byIdMap;
	private HashArray byNameMap;
	private boolean recordIndex = false;
	private DNode root;

	Element getById(String id) {
		if (root.doc.getMutation() != mutationStamp) {
			rebuild();
		}
		return (Element) byIdMap.get(id);
	}

	NodeList getByName(String name) {
		if (root.doc.getMutation() != mutationStamp) {
			rebuild();
		}
		Object result = byNameMap.get(name);
		if (result == null) {
			return null;
		} else if (result instanceof DFlatList) {
			return (NodeList) result;
		}
		// A single element is wrapped in a new list on each call, so callers always get a
		// NodeList.
		NodeList list = new DFlatList();
		((DFlatList) list).addNode((DNode) result);
		return list;
	}

	protected Object getNamedItem2(String name, DynEnv env) {
		// A new DNodeList is returned without consulting the cached maps.
		return new DNodeList(root, name);
	}

	protected Object getByName(String name, DynEnv env) {
		return getNamedValue(name, env);
	}

	protected Object getNamedValue(String name, DynEnv env) {
		if (root.doc.getMutation() != mutationStamp) {
			rebuild();
		}
		return namedMap.get(name);
	}

	public Node namedItem(java.lang.String name) {
		if (root.doc.getMutation() != mutationStamp) {
			rebuild();
		}

		Object obj = namedMap.get(name);
		// When several elements share the key, the first in document order is returned.
		if (obj instanceof DFlatList) {
			obj = ((DFlatList) obj).item(0);
		}
		return (Node) obj;
	}

	public int getLength() {
		if (root.doc.getMutation() != mutationStamp) {
			rebuild();
		}
		return items.size();
	}

	protected Object getItem(int index, DynEnv env) {
		return item(index);
	}

	public Node item(int index) {
		if (root.doc.getMutation() != mutationStamp) {
			rebuild();
		}

		if (index >= 0 && index < items.size()) {
			return (Node) items.elementAt(index);
		}

		return null;
	}

	static void addEntry(HashArray map, String key, DElement obj) {
		// Example for key "a": the first element is stored directly, a second element wraps both
		// into a DFlatList, and a third is appended; adding an element already present changes
		// nothing.
		HashArray.Entry entry = map.ensureEntry(key);
		Object value = entry.value;
		if (value == null) {
			entry.value = obj;
		} else if (value instanceof DNode) {
			if (value != obj) { // ensure unique
				DFlatList nodes = new DFlatList();
				nodes.addNode((DNode) value);
				nodes.addNode(obj);
				entry.value = nodes;
			}
		} else {
			DFlatList nodes = (DFlatList) value;
			if (nodes.indexOfNode(obj) < 0) { // ensure unique
				nodes.addNode(obj);
			}
		}
	}

	private static boolean isIdAttribute(DAttr attr, Names names) {
		boolean result = false;
		int nameId = attr.nameId;
		// Matches the HTML id attribute, or, for attribute ids of 124 and up, the local name id,
		// compared ignoring ASCII case in namespace 5 and exactly otherwise.
		if (nameId == HTML.ATTR_ID) {
			result = true;
		} else if (nameId >= 124) {
			String localName = attr.getLocalName();
			if (names.getAttrNamespaceId(nameId) == 5) {
				if (CharKit.equalsIgnoreAsciiCase(localName, "id")) {
					result = true;
				}
			} else {
				if (localName.equals("id")) {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Retrieve the DOM ID attribute value.
	 */
	static String getIdValue(DNode nn) {
		Names names = nn.doc.names;
		DAttr attr = nn.getFirstAttribute();
		while (attr != null) {
			if (isIdAttribute(attr, names)) {
				return attr.getValue();
			}
			attr = attr.nextAttr;
		}
		return null;
	}

	private void collect(DNode nn, HashArray byNameMap, HashArray byIdMap, HashArray namedMap, Vector items) {

		if (nn instanceof DElement) {
			DElement ne = (DElement) nn;

			items.addElement(ne);
			// With recordIndex set, each element stores its position in document order.
			if (recordIndex) {
				ne.index = items.size() - 1;
			}
			String idValue = getIdValue(ne);
			String nameValue = ne.getAttribute(HTML.ATTR_NAME);

			// The first element carrying a given id wins.
			if (idValue != null && byIdMap.get(idValue) == null) {
				byIdMap.put(idValue, ne);
			}
			if (nameValue != null) {
				addEntry(byNameMap, nameValue, ne);
			}

			// cull redundant rules:
			if (idValue != null && nameValue != null && idValue.equals(nameValue)) {
				nameValue = null; // id = name is the same
			}

			if (idValue != null) {
				addEntry(namedMap, idValue, ne);
			}
			if (nameValue != null) {
				addEntry(namedMap, nameValue, ne);
			}
		}

		DNode child = nn.getFirst();
		while (child != null) {
			collect(child, byNameMap, byIdMap, namedMap, items);
			child = child.next;
		}
	}

	private void rebuild() {

		HashArray byName = new HashArray(Defs.NO_SYNCHRONIZATION);
		HashArray byId = new HashArray(Defs.NO_SYNCHRONIZATION);
		HashArray named = new HashArray(Defs.NO_SYNCHRONIZATION);
		Vector all = new Vector();

		// The walk includes the root itself when it is an element.
		collect(root, byName, byId, named, all);

		byName.sealObject();
		byId.sealObject();
		named.sealObject();

		byNameMap = byName;
		byIdMap = byId;
		namedMap = named;
		items = all;
		// The stamp is taken after the swap, so later calls skip the rescan until the document
		// mutates again.
		mutationStamp = root.doc.getMutation();
	}

	DAllList(DNode root, boolean recordIndex) {
		this.root = root;
		this.recordIndex = recordIndex;
		// The lists are built eagerly, so the fields are never null once the constructor returns.
		rebuild();
	}

	DAllList(DNode root) {
		this(root, false);
	}
}
