/*
 * Records a box with an outline width, color and drawing order, plus a growing list of rectangles;
 * two nodes compare equal when their boxes are equal.
 */
package ice.pilots.html4;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.Vector;

class StyleNode {
	Box box;
	int width;
	int order;
	Color color;
	Vector pointers;
	
	public boolean equals(StyleNode style) {
		if (box.equals(style.box)) {
			return true;
		}
		return false;
	}
	
	public void addPointer(Rectangle r) {
		pointers.addElement(r);
	}
	
	public StyleNode(OutlineLayer layer, Box box, int width, Color color, int order) {
		super();
		this.box = box;
		this.width = width;
		this.color = color;
		this.order = order;
		pointers = new Vector(); 
	}

}
