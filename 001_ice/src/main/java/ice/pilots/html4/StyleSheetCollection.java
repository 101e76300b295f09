/*
 * Keeps a document's style sheets in insertion order in a growable array, and exposes them through
 * the DOM StyleSheetList calls and, via DynamicList, to lookups by index; lookups by name always
 * give null.
 */
package ice.pilots.html4;

import ice.storm.DynEnv;
import ice.storm.DynamicList;

import org.w3c.dom.stylesheets.StyleSheet;
import org.w3c.dom.stylesheets.StyleSheetList;

class StyleSheetCollection extends DynamicList implements StyleSheetList {

	private int size;
	private int capacity = 8;
	private DStyleSheet[] sheets;


	protected Object getByName(String s, DynEnv env) {
		return null;
	}


	protected Object getItem(int i, DynEnv env) {
		return item(i);
	}


	public StyleSheet item(int i) {

		if (i >= 0 && i < size) return sheets[i];
		else return null;
	}


	public int getLength() {
		return size;
	}


	void remove(DStyleSheet sheet) {

		int i;

		// Finds the first slot holding this exact reference; a sheet that is not present leaves
		// the list unchanged.
		for (i = 0; i < size && sheets[i] != sheet; i++);

		if (i < size) {

			// Later sheets move down one slot so that order is kept, and the freed last slot is
			// cleared.
			for (; i < size - 1; i++) {
				sheets[i] = sheets[i + 1];
			}

			sheets[i] = null;
			size--;
		}
	}


	void add(DStyleSheet sheet) {

		// Capacity doubles when the array is full, so adding a ninth sheet grows 8 slots to 16.
		if (size == capacity) {//expand

			capacity *= 2;

			DStyleSheet[] newSheets = new DStyleSheet[capacity];

			System.arraycopy(sheets, 0, newSheets, 0, size);

			sheets = newSheets;
		}

		sheets[size++] = sheet;
	}


	void clear() {

		for (int i = 0; i < size; i++)
			sheets[i] = null;

		size = 0;
	}


	StyleSheetCollection() {
		size = 0;
		sheets = new DStyleSheet[capacity];
	}
}
