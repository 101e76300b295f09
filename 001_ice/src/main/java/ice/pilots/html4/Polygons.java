package ice.pilots.html4;

import java.awt.Point;
import java.awt.Polygon;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class Polygons {
  
  private final OutlineLayer layer;
  private Vector polygons;
  private Hashtable pointNodes;

  /**
   * Returns one line per edge including the closing edge, so n points give n lines and a triangle
   * yields three. Fewer than two points give no lines, and two points give a line there and back.
   */
  Vector toLines(Polygon polygon) {
    Vector vector = new Vector();
	if (polygon.npoints < 2) {
      return vector;
	}
	
	for(int i = 1; i < polygon.npoints; i++)
	{
	  MyLine line = new MyLine(layer, polygon.xpoints[i - 1], polygon.ypoints[i - 1], polygon.xpoints[i], polygon.ypoints[i]);
	  vector.addElement(line);
	}
	// closing edge from the last point back to the first
	MyLine line = new MyLine(layer, polygon.xpoints[polygon.npoints - 1], polygon.ypoints[polygon.npoints - 1], polygon.xpoints[0], polygon.ypoints[0]);
	vector.addElement(line);

    return vector;
  }

  /**
   * Maps each point, keyed by its x and y digits joined by a comma, to two neighbors. The first line
   * touching a point fills neighbors[0], and each later one overwrites neighbors[1]. A point
   * touched by more than two lines keeps only the first and the last.
   */
  private void buildPointMap(Vector vector) {
	pointNodes = new Hashtable();
    Enumeration enumeration = vector.elements();

	while(enumeration.hasMoreElements())
	{
	  MyLine line = (MyLine)enumeration.nextElement();

	  Point p1 = line.getP1();
	  Point p2 = line.getP2();

	  // check if the point is already in the map
	  String key = new String().concat(String.valueOf(p1.x));
	  key = key.concat(",").concat(String.valueOf(p1.y));
	  if(pointNodes.containsKey(key))
	  {
		// add this point
		PointNode pn = (PointNode)pointNodes.get(key);
		pn.points[1] = p2;
	  }
	  else
	  {
		// add this point;
		PointNode pn = new PointNode(this, key);
		pn.points[0] = p2;

		pointNodes.put(key, pn);
	  }

	  // repeat for b point
	  key = new String().concat(String.valueOf(p2.x));
	  key = key.concat(",").concat(String.valueOf(p2.y));
	  PointNode bpn = null;
	  if(pointNodes.containsKey(key))
	  {
		// add this point
		PointNode pn = (PointNode)pointNodes.get(key);
		pn.points[1] = p1;
	  }
	  else
	  {
		// add this point;
		PointNode pn = new PointNode(this, key);
		pn.points[0] = p1;

		pointNodes.put(key, pn);
	  }
	}
  }

  /**
   * Chains lines into closed polygons by walking the point map. Visited nodes are removed, so each
   * point lands in at most one polygon.
   */
  private void buildPolygons(Vector vector)
  {
    polygons = new Vector();
    Enumeration enumeration = vector.elements();
    if(!enumeration.hasMoreElements()) 
	{
      return;
	}
    MyLine line = (MyLine)enumeration.nextElement();
	 
	while(enumeration.hasMoreElements() && !pointNodes.isEmpty())
	{
	  // advance to a line whose start node still leads to its end point
	  boolean duplicated = true;
	  while(duplicated && enumeration.hasMoreElements())
	  {
		String key = new String().concat(String.valueOf(line.getP1().x));
		key = key.concat(",").concat(String.valueOf(line.getP1().y));
		// Skips lines whose start was already consumed or whose start node leads elsewhere.
		if(pointNodes.containsKey(key) && ((PointNode)pointNodes.get(key)).points[0].equals(line.getP2()))
		{
		  duplicated = false;
		}
		else
		{
		  line = (MyLine)enumeration.nextElement();
		}
	  }
		
	  Point start_pt = line.getP1();
	  Point b = line.getP2();
	  String start_key = new String().concat(String.valueOf(start_pt.x));
	  start_key = start_key.concat(",").concat(String.valueOf(start_pt.y));
	  String key = new String().concat(String.valueOf(b.x));
	  key = key.concat(",").concat(String.valueOf(b.y));
	  PointNode pn = (PointNode)pointNodes.get(key);
	  Polygon polygon = new Polygon();
	  polygon.addPoint(start_pt.x, start_pt.y);
	  pointNodes.remove(start_key);

	  while(pn != null)
	  {
		polygon.addPoint(b.x, b.y);
		pointNodes.remove(key);

		Point t = b;

		// Steps to whichever neighbor is not the point just left. The walk ends on reaching a
		// removed node, such as the polygon's start.
		b = (!pn.points[0].equals(start_pt) ? pn.points[0] : pn.points[1]);

		start_pt = t;
		key = new String().concat(String.valueOf(b.x));
		key = key.concat(",").concat(String.valueOf(b.y));
		pn = (PointNode)pointNodes.get(key);
	  }

	  polygons.addElement(polygon);
	}
  }

  /**
   * Null when no map was built, that is, with the one-argument constructor or a null vector.
   */
  public Vector getPolygons() {
    return polygons;
  }

  public Polygons(OutlineLayer outline) {
    layer = outline;
  }

  public Polygons(OutlineLayer outline, Vector vector) {
    layer = outline;

    // Vector of MyLine
    if(vector == null)
	{
      return;
	}

    // The point map must be built first, because buildPolygons reads and empties it.
    buildPointMap(vector);
    buildPolygons(vector);
  }
}
