package ice.pilots.html4;

import ice.storm.DynEnv;

import java.awt.Rectangle;
import java.util.StringTokenizer;

import org.w3c.dom.html.HTMLAreaElement;
import ice.dombase.HTML;

/**
 * Area of an image map: exposes the HTMLAreaElement properties to scripts and hit-tests points
 * against the coords/shape attributes.
 */
public class DAreaElement extends DHrefElement implements HTMLAreaElement {

	protected DAreaElement(DDocument doc, int nameId) {
		super(doc, nameId);
	}
  
  private final static int accessKeyId = 1;
  private final static int altId = 2;
  private final static int coordsId = 3;
  private final static int noHrefId = 4;
  private final static int shapeId = 5;
  private final static int tabIndexId = 6;
  private final static int targetId = 7;

  /**
   * Picks a candidate by length, then by first letter, then confirms with a full comparison.
   * Returns 0 for any name that is not an area property, so callers fall back to the superclass.
   */
  private static int nameToId(String name) {
    int rv = 0;
    String probe = null;
    switch(name.length()) {
    case 3:
      probe = "alt";
      rv = altId;
      break;
    case 5:
      probe = "shape";
      rv = shapeId;
      break;
    case 6:
      switch(name.charAt(0)) {
      case 'c':
        probe = "coords";
        rv = coordsId;
        break;
      case 'n':
        probe = "noHref";
        rv = noHrefId;
        break;
      case 't':
        probe = "target";
        rv = targetId;
        break;
      }
      break;
    case 8:
      probe = "tabIndex";
      rv = tabIndexId;
      break;
    case 9:
      probe = "accessKey";
      rv = accessKeyId;
      break;
    }
    // The identity test only short-cuts interned literals; equals covers every other string.
    return (probe == name || (probe != null && probe.equals(name))) ? rv : 0;
  }

  /**
   * Returns 1 when the id was handled here and 2 for an id this class does not know.
   */
  private int setById(int id, Object value, DynEnv env) {
    switch(id) {
    case accessKeyId:
      this.setAccessKey(env.toStr(value));
      return 1;

    case altId:
      this.setAlt(env.toStr(value));
      return 1;

    case coordsId:
      this.setCoords(env.toStr(value));
      return 1;

    case noHrefId:
      this.setNoHref(env.toBoolean(value));
      return 1;

    case shapeId:
      this.setShape(env.toStr(value));
      return 1;

    case tabIndexId:
      this.setTabIndex(env.toInt(value));
      return 1;

    case targetId:
      this.setTarget(env.toStr(value));
      return 1;

    }
    return 2;
  }

  private Object getById(int id, DynEnv env) {
    switch(id) {
    case accessKeyId:
      return this.getAccessKey();

    case altId:
      return this.getAlt();

    case coordsId:
      return this.getCoords();

    case noHrefId:
      return env.wrapBoolean(this.getNoHref());

    case shapeId:
      return this.getShape();

    case tabIndexId:
      return env.wrapInt(this.getTabIndex());

    case targetId:
      return this.getTarget();

    }
    return null;
  }
  
  
  
  
  /**
   * Sets a scriptable property by name.
   */

  public int setDynamicValue(String name, Object value, DynEnv env) {
    // Only positive ids come back from nameToId here; 0 sends the name to DHrefElement.
    int id = nameToId(name);
    if (id < 0)
      return 2;
    if (id > 0)
      return setById(id, value, env);
    return super.setDynamicValue(name, value, env);
  }

  /**
   * Gets a scriptable property by name.
   */

  public Object getDynamicValue(String name, DynEnv env) {
    int id = nameToId(name);
    if (id < 0)
      return env.wrapMethod(this, name);
    if (id > 0)
      return getById(id, env);
    return super.getDynamicValue(name, env);
  }
	
private String emptyString = "";
int[] coordValues;




/**
 * Parses coords into coordValues and returns false when the text is unusable for the shape. An
 * empty string counts as unusable and leaves coordValues as it was.
 */
boolean parseCoords() {
	String x = getCoords();
	if (x == null)
		return false;
	if (x.equals(emptyString)) {
		/* nothing to parse */
		return false;
	}
	else {
		String y = getShape();
		// Commas become spaces so "1,2,3" and "1 2 3" yield the same tokens.
		x = x.replace(',', ' ');
		StringTokenizer st = new StringTokenizer(x);
		int count = st.countTokens();
		// A missing shape is treated as rect. Extra values past the fourth are ignored.
		if (y == null || y.equalsIgnoreCase("rect")) {
			if (count < 4)
				return false;
			count = 4;
		}
		else if (y.equalsIgnoreCase("circle")) {
			if (count < 3)
				return false;
			count = 3;
		}
		else if (y.equalsIgnoreCase("poly") ||
				 y.equalsIgnoreCase("polygon")) {
			// An odd count drops its last lone value, e.g. 7 tokens become 6. A polygon needs at
			// least three points.
			if ((count & 1) > 0)
				count ^= 1;
			if (count < 6)
				return false;
		}
		// For an unrecognised shape, count is still the full token count.
		coordValues = new int[count];
		int i = 0;
		while (st.hasMoreTokens() && i < count) {
			try {
				y = st.nextToken();
				/* Percentages are stored as negative values */
				if (y.endsWith("%"))
					coordValues[i] = -LineDrawer.parseInt(y.substring(0, y.length() - 1));
				else {
					int a = LineDrawer.parseInt(y);
					// Plain numbers are clamped at 0, so a negative entry always means a
					// percentage.
					if (a < 0) a = 0;
					coordValues[i] = a;
				}
				++i;
			}
			catch (Exception e) {
				// Any unparsable token fails the whole parse. coordValues is then the new, partly
				// filled array.
				return false;
			}
		}
	}
	/* Success! */
	return true;
}

/**
 * The edge is given relative to the tested point. Returns true when it crosses the positive x
 * axis. The half-open y test counts a vertex lying on the axis once, not twice.
 */
private final boolean xRayCross(int x1,
								int y1,
								int x2,
								int y2) {
	/* Check whether the edge crosses the horizontal axis */
	if ((y1 <= 0 && y2 > 0) || (y1 > 0 && y2 <= 0)) {
		if (x1 < 0 || x2 < 0) {
			if (x1 > 0 || x2 > 0) {
				// Intersection with y = 0, using integer division. For example, (-2,-1) to (4,1)
				// gives -2 + 6*1/2 = 1, which counts as a crossing.
				int xi = x1 + (x2 - x1) * (0 - y1) / (y2 - y1);
				if (xi > 0)
					return true;
			}
		}
		else
			return true;
	}
	return false;
}

/**
 * Coords are re-parsed on every call. Percentages (stored negative) are resolved against
 * maxWidth/maxHeight, e.g. -25 with width 200 gives 50.
 */
boolean containsPoint(int x,
					  int y,
					  int maxWidth,
					  int maxHeight) {
	if (parseCoords()) {
		String sx = getShape();
		if (sx == null || sx.equalsIgnoreCase("rect")) {
			/* Check if inside the rectangle */
			int x1 = coordValues[0];
			if (x1 < 0)
				x1 = -x1 * maxWidth / 100;
			int y1 = coordValues[1];
			if (y1 < 0)
				y1 = -y1 * maxHeight / 100;
			int x2 = coordValues[2];
			if (x2 < 0)
				x2 = -x2 * maxWidth / 100;
			int y2 = coordValues[3];
			if (y2 < 0)
				y2 = -y2 * maxHeight / 100;
			// Left and top edges are inside, right and bottom edges are not. Corners are not
			// swapped here, so reversed corners never match.
			if (x >= x1 && x < x2 && y >= y1 && y < y2)
				return true;
		}
		else if (sx.equalsIgnoreCase("circle")) {
			/* determine whether inside the circle... */
			int x0 = coordValues[0];
			if (x0 < 0)
				x0 = -x0 * maxWidth / 100;
			int y0 = coordValues[1];
			if (y0 < 0)
				y0 = -y0 * maxHeight / 100;
			int r = coordValues[2];
			if (r < 0) {
				// A percentage radius uses the smaller of the two dimensions.
				if (maxWidth < maxHeight)
					r = -r * maxWidth / 100;
				else
					r = -r * maxHeight / 100;
			}
			/* We base our hit detection on the corrected coordinates */
			x -= x0;
			y -= y0;
			// Strict comparison: a point exactly on the circle is outside.
			if ((x * x + y * y) < (r * r))
				return true;
		}
		else if (sx.equalsIgnoreCase("poly") ||
				 sx.equalsIgnoreCase("polygon")) {
			// Even-odd ray test. Every vertex is shifted so the tested point is the origin.
			// parseCoords guarantees an even length of at least 6, so reading pairs stays in
			// bounds.
			int points = 0;
			int i = 0;
			int prevX;
			int prevY;
			int baseX = coordValues[i++];
			if (baseX < 0)
				baseX = -baseX * maxWidth / 100;
			int baseY = coordValues[i++];
			if (baseY < 0)
				baseY = -baseY * maxHeight / 100;
			prevX = baseX - x;
			prevY = baseY - y;
			baseX = prevX;
			baseY = prevY;
			while (i < coordValues.length) {
				/* Compute delta of new point */
				int thisX = coordValues[i++];
				if (thisX < 0)
					thisX = -thisX * maxWidth / 100;
				int thisY = coordValues[i++];
				if (thisY < 0)
					thisY = -thisY * maxHeight / 100;
				int currX = thisX - x;
				int currY = thisY - y;
				if (xRayCross(prevX,
							  prevY,
							  currX,
							  currY))
					++points;
				prevX = currX;
				prevY = currY;
			}
			// Closing edge from the last vertex back to the first.
			if (xRayCross(prevX,
						  prevY,
						  baseX,
						  baseY))
				++points;
			/* Odd nr = inside / even = outside */
			if ((points & 1) > 0)
				return true;
		}
		/* Otherwise, we are outside */
	}
	return false;
}

/* Compute the bounds of the region, if any */
void computeBounds(Rectangle r) {
	// Only rect shapes set r, using the values as stored. Other shapes and failed parses leave r
	// unchanged.
	if (parseCoords()) {
		String sx = getShape();
		if (sx == null || sx.equalsIgnoreCase("rect")) {
			int left = coordValues[0];
			int top = coordValues[1];
			int right = coordValues[2];
			int bottom = coordValues[3];
			// Swaps reversed corners so width and height are never negative.
			if (right < left) {
				int x = left;
				left = right;
				right = x;
			}
			if (bottom < top) {
				int x = top;
				top = bottom;
				bottom = x;
			}
			r.x = left;
			r.y = top;
			r.width = right - left;
			r.height = bottom - top;
		}
	}
}

  public void setTarget(String target) {
    setAttributeById(HTML.ATTR_TARGET, target);
  }

  public String getTarget() {
    return getAttribute(HTML.ATTR_TARGET);
  }

  public void setTabIndex(int tabIndex) {
    // Not supported.
  }

  /**
   * Always -1, and setTabIndex stores nothing.
   */
  public int getTabIndex() {
    // Not supported.
    return -1;
  }

  public void setShape(String shape) {
    setAttributeById(HTML.ATTR_SHAPE, shape);
  }

  public String getShape() {
    return getAttribute(HTML.ATTR_SHAPE);
  }

  public void setNoHref(boolean noHref) {
      // Not supported.
  }

  public boolean getNoHref() {
    return false; // Not supported.
  }

  public void setCoords(String coords) {
    setAttributeById(HTML.ATTR_COORDS, coords);
  }

  public String getCoords() {
    return getAttribute(HTML.ATTR_COORDS);
  }

  public void setAlt(String alt) {
    setAttributeById(HTML.ATTR_ALT, alt);
  }

  public String getAlt() {
    return getAttribute(HTML.ATTR_ALT);
  }

  public void setAccessKey(String accessKey) {
    setAttributeById(HTML.ATTR_ACCESSKEY, accessKey);
  }

  public String getAccessKey() {
    return getAttribute(HTML.ATTR_ACCESSKEY);
  }

}
