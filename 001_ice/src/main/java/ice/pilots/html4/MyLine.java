/*
 * Holds the two endpoints of a segment, set by a constructor and read through getters; the Point
 * constructor stores the caller's objects, so later changes to them show here.
 */
package ice.pilots.html4;

import java.awt.Point;

class MyLine {
    private Point p1;
    private Point p2;

    public Point getP2() {
        return p2;
    }

    public Point getP1() {
        return p1;
    }

    public MyLine(OutlineLayer cssLayout, int x1, int y1, int x2, int y2) {
        p1 = new Point(x1, y1);
        p2 = new Point(x2, y2);
    }

    public MyLine(OutlineLayer cssLayout, Point p1, Point p2) {
        super();
        this.p1 = p1;
        this.p2 = p2;
    }

    public MyLine(OutlineLayer cssLayout) {
        super();
        p1 = null;
        p2 = null;
    }
}
