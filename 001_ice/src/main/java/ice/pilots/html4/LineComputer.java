/*
 * Turns a set of rectangles into border lines and merges them into an outline. Each rectangle
 * yields four edge lines. mergeLines then pairs each line with the first merged line it overlaps,
 * as judged by isHorizontalOverlap or isVerticalOverlap, and replaces the pair with the pieces
 * splitX or splitY return, repeating until a pass changes nothing. Stretches that two collinear
 * edges share are dropped, and edges offset by a few pixels are joined by short step segments. The
 * tolerances, the layer and the lines and merged vectors are instance state that these steps
 * share.
 */
package ice.pilots.html4;

import ice.debug.Debug;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Vector;

/** build and maintain a vector of lines */
class LineComputer {

  /**
   * Horizontal tolerance, 5 from either constructor. It is the largest y gap at which two
   * horizontal lines still count as overlapping, and the length at or below which a line is
   * ignored. When it is above zero, splitX joins lines at offset y values with steps instead of
   * only cutting them.
   */
  int xTolerance;
  /**
   * Vertical counterpart of xTolerance, read by isVerticalOverlap and splitY for x gaps and line
   * heights.
   */
  int yTolerance;
  /**
   * Raw edge lines built by rectsToLines; stays null when no rectangles were given.
   */
  Vector lines;
  /**
   * Outline lines left by mergeLines; also reused as its working list between passes.
   */
  Vector merged;
  private final OutlineLayer layer;

  /**
   * Splits two horizontal lines whose x ranges meet into up to four replacement lines; unused
   * slots stay null, and ranges that do not meet give all nulls. At equal y (or zero tolerance) it
   * keeps only the parts not covered by both lines, or joins lines that touch end to start.
   * Example at y 10: A 0..30 and B 10..20 give (0,10)-(10,10) and (30,10)-(20,10), so the shared
   * 10..20 stretch is dropped.
   */
  MyLine[] splitX(MyLine r1, MyLine r2) {
    MyLine result[] = new MyLine[4];
    // Makes r1 the line with the wider x extent, so below A (p1,p2) is never shorter than B
    // (p3,p4).
    if (Math.abs(r1.getP2().x - r1.getP1().x) < Math.abs(r2.getP2().x - r2.getP1().x)) {
      MyLine temp = r1;
      r1 = r2;
      r2 = temp;
    }
    Point p1 = r1.getP1();
    Point p2 = r1.getP2();
    Point p3 = r2.getP1();
    Point p4 = r2.getP2();
    // Orders each line's end points left to right, so x1 <= x2 and x3 <= x4 hold in every case
    // below.
    if (p1.x > p2.x) {
      Point swap = p1;
      p1 = p2;
      p2 = swap;
    }
    if (p3.x > p4.x) {
      Point swap = p3;
      p3 = p4;
      p4 = swap;
    }
    int x1 = p1.x;
    int x2 = p2.x;
    int x3 = p3.x;
    int x4 = p4.x;

    result[3] = null;
    result[2] = null;
    result[1] = null;
    result[0] = null;
    // B's start lies within A's x range, ends included.
    if (x1 <= x3 && x3 <= x2) {
      if (x3 == x1) { // collapse 1 or two lines.
        if (x4 == x2) {
          //Line A overlaps Line B exactly
          if (xTolerance > 0) {
            // With equal y, both lines are dropped; with offset y, only the two short connectors
            // between their ends remain.
            if (p1.y != p3.y) { //don't create lines for seamless outer borders
              //make 1-3
              result[0] = new MyLine(layer, p1.x, p1.y, p3.x, p3.y);
              //    make 2-4
              result[1] = new MyLine(layer, p2.x, p2.y, p4.x, p4.y);
            }
          } else {
            // Identical ranges with zero tolerance cancel out: no replacement, so both lines leave
            // the outline.
            result[0] = null;
          }
        } else {
          //A overlaps B, same start points, different end points
          if (xTolerance > 0 && p1.y != p3.y) { //don't create lines for seamless outer borders
            //  make 1-3
            result[1] = new MyLine(layer, p1.x, p1.y, p3.x, p3.y);
            // A is the longer line, so x4 < x2 here: a step at x4 from B's y to A's y, then A's
            // tail out to x2.
            result[2] = new MyLine(layer, p4.x, p4.y, p4.x, p2.y);
            result[3] = new MyLine(layer, p4.x, p2.y, p2.x, p2.y);
          } else {
            //      make 4-2
            result[0] = new MyLine(layer, p4, p2);
          }
        }
      } else {
        //x1 < x3 -- A starts before B
        if (x3 == x2) {
          //A ends at start of B
          if (xTolerance > 0) {
            // With tolerance on, touching lines are joined only at the same y; isHorizontalOverlap
            // already rejects this touch when the y values differ.
            if (p1.y == p3.y) {
              result[0] = new MyLine(layer, p1, p4);
            }
          } else {
            result[0] = new MyLine(layer, p1, p4);
          }
        } else {
          //Line A starts before B and overlaps B
          if (xTolerance > 0 && p1.y != p3.y) { //don't create lines for seamless outer borders
            // Offset overlap: A's part before B at A's y, then a step at x3 over to B's y.
            result[0] = new MyLine(layer, p1.x, p1.y, p3.x, p1.y);
            result[1] = new MyLine(layer, p3.x, p1.y, p3.x, p3.y);
            // Whichever line reaches further right supplies the tail after a step at the other
            // line's end; when both end at the same x, no tail is added.
            if (x2 > x4) {
              result[2] = new MyLine(layer, p4.x, p4.y, p4.x, p2.y);
              result[3] = new MyLine(layer, p4.x, p2.y, p2.x, p2.y);
            } else {
              result[2] = new MyLine(layer, p2.x, p2.y, p2.x, p4.y);
              if (x2 != x4) {
                result[3] = new MyLine(layer, p2.x, p4.y, p4.x, p4.y);
              }
            }
          } else {
            // Keeps the two uncovered ends; equal right ends leave only the left piece.
            result[0] = new MyLine(layer, p1, p3);
            if (x2 == x4) {
              result[1] = null;
            } else {
              result[1] = new MyLine(layer, p2, p4);
            }
          }
        }

      }
    } else {
      // B starts strictly left of A and reaches at least A's start.
      if (x3 < x1 && x1 <= x4) {
        //line B starts before line A
        if (x1 == x4) {
          //  B ends at start of A
          if (xTolerance > 0 && p1.y != p3.y) {
            // Offset lines that merely touch are handed back unchanged, as the original objects.
            result[0] = r1; // initial line a
            result[1] = r2;
          } else {
            // Touching at the same y (or zero tolerance): one line from B's start to A's end.
            result[0] = new MyLine(layer, p3, p2);
          }
        } else {
          if (xTolerance > 0 && p1.y != p3.y) { //don't create lines for seamless outer borders
            result[0] = new MyLine(layer, p3.x, p3.y, p1.x, p3.y);
            result[1] = new MyLine(layer, p1.x, p3.y, p1.x, p1.y);
            result[2] = new MyLine(layer, p4.x, p4.y, p4.x, p2.y);
            result[3] = new MyLine(layer, p4.x, p2.y, p2.x, p2.y);
          } else {
            // Uncovered ends: B's part before A, and A's part past B's end (x4 < x2, since A is
            // the longer line).
            result[0] = new MyLine(layer, p3, p1);
            result[1] = new MyLine(layer, p4, p2);
          }
        }
      }
    }
    return result;
  }

  /**
   * Vertical counterpart of splitX, with y ranges and x offsets: r1 is made the taller line and
   * end points are ordered top to bottom.
   */
  MyLine[] splitY(MyLine r1, MyLine r2) {
    MyLine result[] = new MyLine[4];
    if (Math.abs(r1.getP2().y - r1.getP1().y) < Math.abs(r2.getP2().y - r2.getP1().y)) {
      MyLine temp = r1;
      r1 = r2;
      r2 = temp;
    }
    Point p1 = r1.getP1();
    Point p2 = r1.getP2();
    Point p3 = r2.getP1();
    Point p4 = r2.getP2();
    if (p1.y > p2.y) {
      Point swap = p1;
      p1 = p2;
      p2 = swap;
    }
    if (p3.y > p4.y) {
      Point swap = p3;
      p3 = p4;
      p4 = swap;
    }
    int y1 = p1.y;
    int y2 = p2.y;
    int y3 = p3.y;
    int y4 = p4.y;

    result[0] = null;
    result[1] = null;
    result[2] = null;
    result[3] = null;
    if (y1 <= y3 && y3 <= y2) {
      if (y3 == y1) { // collapse 1 or two lines.
        if (y4 == y2) {
          //Line A overlaps Line B exactly
          if (yTolerance > 0) {
            if (p1.x != p3.x) { //don't create lines for seamless outer borders
              //  make 1-3
              result[0] = new MyLine(layer, p1.x, p1.y, p3.x, p3.y);
              //    make 2-4
              result[1] = new MyLine(layer, p2.x, p2.y, p4.x, p4.y);
            }
          } else {
            result[0] = null;
          }
        } else {
          //A overlaps B, same start points, different end points
          if (yTolerance > 0 && p1.x != p3.x) { //don't create lines for seamless outer borders
            //  make 1-3
            result[1] = new MyLine(layer, p1.x, p1.y, p3.x, p3.y);
            result[2] = new MyLine(layer, p4.x, p4.y, p2.x, p4.y);
            result[3] = new MyLine(layer, p1.x, p4.y, p2.x, p2.y);
          } else {
            //      make 4-2
            result[0] = new MyLine(layer, p4, p2);
          }
        }
      } else {
        //y1 < y3 -- A starts before B
        if (y3 == y2) {
          //A ends at start of B
          if (yTolerance > 0) {
            // Lines touching end to start are joined only at the same x when tolerance is on.
            if (p1.x == p3.x) {
              result[0] = new MyLine(layer, p1, p4);
            }
          } else {
            result[0] = new MyLine(layer, p1, p4);
          }
        } else {
          //Line A starts before B and overlaps B
          if (yTolerance > 0 && p1.x != p3.x) { //don't create lines for seamless outer borders
            result[0] = new MyLine(layer, p1.x, p1.y, p1.x, p3.y);
            result[1] = new MyLine(layer, p3.x, p3.y, p1.x, p3.y);
            if (y2 > y4) {
              result[2] = new MyLine(layer, p4.x, p4.y, p1.x, p4.y);
              result[3] = new MyLine(layer, p1.x, p4.y, p2.x, p2.y);
            } else {
              result[2] = new MyLine(layer, p2.x, p2.y, p4.x, p2.y);
              if (y2 != y4) {
                result[3] = new MyLine(layer, p4.x, p2.y, p4.x, p4.y);
              }
            }
          } else {
            result[0] = new MyLine(layer, p1, p3);
            if (y2 == y4) {
              result[1] = null;
            } else {
              result[1] = new MyLine(layer, p2, p4);
            }
          }
        }

      }
    } else {
      if (y3 < y1 && y1 <= y4) {
        //line B starts before line A
        if (y1 == y4) {
          //  B ends at start of A
          if (yTolerance > 0) {
            if (p1.x == p3.x) {
              result[0] = new MyLine(layer, p3, p2);
            }
          } else {
            result[0] = new MyLine(layer, p3, p2);
          }
        } else {
          if (xTolerance > 0 && p1.x != p3.x) { //don't create lines for seamless outer borders
            result[0] = new MyLine(layer, p3.x, p3.y, p3.x, p1.y);
            result[1] = new MyLine(layer, p3.x, p1.y, p1.x, p1.y);
            result[2] = new MyLine(layer, p4.x, p4.y, p2.x, p4.y);
            result[3] = new MyLine(layer, p2.x, p4.y, p2.x, p2.y);
          } else {
            result[0] = new MyLine(layer, p3, p1);
            result[1] = new MyLine(layer, p4, p2);
          }
        }
      }
    }
    return result;
  }

  /**
   * True when both lines are horizontal, lie within xTolerance of each other in y, are both longer
   * than xTolerance, and have x ranges that meet (touching ends count). Example with tolerance 5:
   * (0,10)-(20,10) and (15,12)-(40,12) have a gap of 2, lengths 20 and 25, and 15 lies in 0..20,
   * so the result is true.
   */
  boolean isHorizontalOverlap(MyLine r1, MyLine r2) {
    boolean result = false;

    if (r1.getP1().y != r1.getP2().y || r2.getP1().y != r2.getP2().y) {
      return false;
    }

    // The y gap is compared with xTolerance, the same value used for the lengths below.
    if (Math.abs(r1.getP1().y - r2.getP1().y) > xTolerance) {
      return false;
    }


    int x1 = r1.getP1().x;
    int x2 = r1.getP2().x;
    if (x2 < x1) {
      int swap = x2;
      x2 = x1;
      x1 = swap;
    }
    int x3 = r2.getP1().x;
    int x4 = r2.getP2().x;
    if (x4 < x3) {
      int swap = x4;
      x4 = x3;
      x3 = swap;
    }

    // Lines no longer than the tolerance never merge; with 5, a line of length 5 is skipped.
    boolean smallLine = false;
    smallLine |= (x2-x1 <= xTolerance);
    smallLine |= (x4-x3 <= xTolerance);
    if (smallLine) {
      return false;
    }

    boolean overlap = false;
    overlap |= (x1 <= x3 && x3 <= x2);
    overlap |= (x3 < x1 && x1 <= x4);
    if (overlap) {

      // Lines at different y that only touch end to start are not treated as overlapping.
      if (xTolerance > 0 && r1.getP1().y != r2.getP1().y) {
        //don't throw out zero width lines;
        boolean discardZeroWidth = false;
        discardZeroWidth |= x3 == x2; // a end adjacent to b start
        discardZeroWidth |= x1 == x4; //a start adjacent to b end
        if (discardZeroWidth) {
          return false;
        }

      }
      return true;
    }
    return result;
  }

  /**
   * Vertical counterpart of isHorizontalOverlap: both lines must be vertical, and the x gap and
   * both heights are checked against yTolerance before the y ranges are tested.
   */
  boolean isVerticalOverlap(MyLine r1, MyLine r2) {
    boolean result = false;

    if (r1.getP1().x != r1.getP2().x || r2.getP1().x != r2.getP2().x) {
      return false;
    }

    if (Math.abs(r1.getP1().x - r2.getP1().x) > yTolerance) {
      return false;
    }

    int y1 = r1.getP1().y;
    int y2 = r1.getP2().y;
    if (y2 < y1) {
      int swap = y2;
      y2 = y1;
      y1 = swap;
    }
    int y3 = r2.getP1().y;
    int y4 = r2.getP2().y;
    if (y4 < y3) {
      int swap = y4;
      y4 = y3;
      y3 = swap;
    }

    boolean smallLine = false;
    smallLine |= (y2-y1 <= yTolerance);
    smallLine |= (y4-y3 <= yTolerance);
    if (smallLine) {
      return false;
    }

    boolean overlap = false;
    overlap |= (y1 <= y3 && y3 <= y2);
    overlap |= (y3 < y1 && y1 <= y4);
    if (overlap) {

      if (yTolerance > 0 && r1.getP1().x != r2.getP1().x) {
        //don't throw out zero width lines;
        boolean discardZeroWidth = false;
        discardZeroWidth |= y3 == y2; // a end adjacent to b start
        discardZeroWidth |= y1 == y4; //a start adjacent to b end
        if (discardZeroWidth) {
          return false;
        }

      }
      return true;
    }
    return result;
  }

  /**
   * Repeats passes until one pass makes no replacement, then returns that pass's list, which is
   * also left in the merged field. Each line is tested against the merged lines in order. The
   * first overlapping one is removed and the split pieces go to the front; with no match, the line
   * itself goes to the front. An empty input leaves merged null.
   */
  Vector mergeLines(Vector lines) {
    boolean changed = true;
    merged = null;

    while (changed) { //stop when nothing changes
      changed = false;

      Enumeration l = lines.elements();
      while (l.hasMoreElements()) { //iterate over original line segment list
        // First pass only: the first four lines (one rectangle's edges from rectsToLines) are
        // taken as merged without testing; nextElement throws if fewer than four lines exist.
        if (merged == null) {
          merged = new Vector();
          for (int c = 0; c < 4; c++) {
            MyLine copy = (MyLine) l.nextElement();
            merged.addElement(copy);
          }
        }

        // Ends the pass when the seed used up every line.
        if (!l.hasMoreElements()) {
          break;
        }
        MyLine lineA = (MyLine) l.nextElement();
        MyLine result[] = new MyLine[4];
        boolean foundm = false;
        Enumeration lm = merged.elements(); //deal with interactions from merged list
        while (lm.hasMoreElements() && !foundm) {
          MyLine lineB = (MyLine) lm.nextElement();
          if (isVerticalOverlap(lineA, lineB)) {
            foundm = true;
            // The matched line is removed before splitting, so the pieces replace it; foundm ends
            // the scan at once, so lm is not advanced after the removal.
            merged.removeElement(lineB);
            result = splitY(lineA, lineB);
          } else if (isHorizontalOverlap(lineA, lineB)) {
            foundm = true;
            merged.removeElement(lineB);
            result = splitX(lineA, lineB);
          }
        }
        if (!foundm) {
          merged.insertElementAt(lineA, 0);
        } else {
          changed = true;
          for (int c = 0; c < result.length; c++) {
            if (result[c] != null) {
              merged.insertElementAt(result[c], 0);

            }
          }
        }
      }
      // A changed pass becomes the input of the next one; the new empty merged is not null, so
      // later passes skip the four-line seed.
      if (changed) {
        lines = merged;
        merged = new Vector(); //clear, we iterate
      }
    }
    return merged;
  }

  /**
   * Expands each Rectangle into its top, bottom, left and right edges. Example: (10,20,30,40)
   * gives (10,20)-(40,20), (10,60)-(40,60), (10,20)-(10,60) and (40,20)-(40,60).
   */
  Vector rectsToLines(Vector rects) {
    Rectangle rect = null;
    Vector lines = new Vector();
    Enumeration rs = rects.elements();
    while (rs.hasMoreElements()) {
      rect = (Rectangle) rs.nextElement();
      lines.addElement(new MyLine(layer, rect.x, rect.y, rect.x + rect.width, rect.y));
      lines.addElement(new MyLine(layer, rect.x, rect.y + rect.height, rect.x + rect.width, rect.y + rect.height));
      lines.addElement(new MyLine(layer, rect.x, rect.y, rect.x, rect.y + rect.height));
      lines.addElement(new MyLine(layer, rect.x + rect.width, rect.y, rect.x + rect.width, rect.y + rect.height));
    }

    Enumeration e = lines.elements();
    while (e.hasMoreElements()) {
      MyLine l = (MyLine) e.nextElement();
    }
    return lines;
  }

  /**
   * Builds and merges the lines at once; a null vector leaves lines and merged null and only logs
   * a warning when tracing is on.
   */
  public LineComputer(OutlineLayer layer, Vector rects) {
    this.layer = layer;
    lines = null;
    // Both tolerances are set before merging, which reads them.
    yTolerance = 5;
    xTolerance = 5;
    if (rects != null) {
      lines = rectsToLines(rects);
      merged = mergeLines(lines);
    } else {
      if (Debug.trace) {
        Debug.trace("WARNING: rectangle vector is null");
      }
    }
  }

  /**
   * Sets only the layer and the tolerances; lines stays null, and merged stays null until
   * mergeLines runs.
   */
  public LineComputer(OutlineLayer layer) {
    this.layer = layer;
    lines = null;
    yTolerance = 5;
    xTolerance = 5;
  }
}
