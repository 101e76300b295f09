/*
 * Pairs a label with a two-slot point array whose slots start null.
 */
package ice.pilots.html4;

import java.awt.Point;

class PointNode {
	String label;
	Point[] points;
    public PointNode(Polygons polygon, String value) {
		super();
		this.label = value;
		points = new Point[2];
    }

}
