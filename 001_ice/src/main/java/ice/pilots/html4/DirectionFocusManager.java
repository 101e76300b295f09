/*
 * Moves keyboard focus to the element lying in the arrow key's direction, judged by the on-screen
 * rectangles of the focusable elements. isBlockedAt picks the target and calls setFocusedIndex.
 * getElementBounds supplies each element's rectangle from the parallel box and node lists.
 */
package ice.pilots.html4;

import java.awt.Rectangle;
import java.awt.event.KeyEvent;

public class DirectionFocusManager extends FocusManager  {

  /**
   * Scratch rectangles reused for the focused element and for each candidate.
   */
  Rectangle focusBounds = new Rectangle();
  Rectangle candidateBounds;
 
  /**
   * With nothing focused, findVisibleIndex supplies the target. Otherwise the geometric searches
   * skip the focused, disabled and out-of-view elements. Returns true when a target was set.
   */
  protected boolean isBlockedAt(int keyCode) {
    int dist;
    int bestDist = 100000000;
    int candidate = -1;
    focusBounds.x = focusBounds.y = focusBounds.width = focusBounds.height = 0;
    if (theFocusedElement==-1) candidate = findVisibleIndex();
    else {
      getElementBounds(theFocusedElement, focusBounds);
      if (keyCode==KeyEvent.VK_RIGHT || keyCode==KeyEvent.VK_LEFT) { 
	// Left and right targets must lie within half the view width and overlap the focus vertically.
	// With the focus at x 100 and width 50, a candidate at x 170 scores 170 - 150 = 20.
	int heightFocus = viewDimension.width/2;
	boolean priorityLF = false;
	int bestLF = bestDist;
        for (int i=0; i<cssboxes.size(); i++) {
          if (i==theFocusedElement || isDisabledAt(i)) continue;
	  getElementBounds(i, candidateBounds); 
	  if (!isInView(candidateBounds)) continue;
	  if (keyCode==KeyEvent.VK_RIGHT) {
	    if (candidateBounds.x+candidateBounds.width<focusBounds.x+focusBounds.width)
	      continue;
	    dist = candidateBounds.x-(focusBounds.x+focusBounds.width);
	  } else {
	    if (candidateBounds.x> focusBounds.x+focusBounds.width) continue;
	    dist = focusBounds.x-(candidateBounds.x+candidateBounds.width);
	  }
	  if (dist>=0 && dist<=heightFocus) {
	    if (candidateBounds.y<focusBounds.y+focusBounds.height && 
		candidateBounds.y+candidateBounds.height>focusBounds.y) {
	      if (dist<bestLF) {
		bestLF = dist;
		priorityLF = true;
	        candidate = i;
	      }
	    }
          }
	}
	if (!priorityLF) {
	  // Fall back to the nearest usable element in document order
          int dir = keyCode==KeyEvent.VK_RIGHT? 1 : -1;
	  int k = theFocusedElement + dir;
	  boolean found = false;
	  while (found==false && (k>=0 && k<cssboxes.size())) {
	    getElementBounds(k, candidateBounds); 
	    // Moving right accepts the first enabled, in-view element whose right edge reaches the
	    // focus's left edge; moving left accepts one whose left edge is at or before the focus's
	    // right edge.
	    if (dir==1 && candidateBounds.x+candidateBounds.width>=focusBounds.x)
	      found = true;
	    else if (dir==-1 && candidateBounds.x<=focusBounds.x+focusBounds.width)
	      found = true;
	    if (isDisabledAt(k)) found = false;
	    else if (!isInView(candidateBounds)) found = false;
	    if (!found) k+= dir;
	  }
	  if (found) candidate = k;
        }
      } else for (int i=0; i<cssboxes.size(); i++) {
        if (i==theFocusedElement || isDisabledAt(i)) continue;
	getElementBounds(i, candidateBounds); 
	if (!isInView(candidateBounds)) continue;
	if (keyCode==KeyEvent.VK_UP) {
	  if (candidateBounds.y+candidateBounds.height>focusBounds.y) continue;

	  // Up and down score the vertical gap and need horizontal overlap; a focus at y 200 and a
	  // candidate at y 120 of height 40 give 200 - 120 - 40 = 40.
	  dist = (focusBounds.y-candidateBounds.y)-candidateBounds.height;
	} else {
	  if (candidateBounds.y<(focusBounds.y+focusBounds.height)) continue;
	  dist = (candidateBounds.y - focusBounds.y)-focusBounds.height;
	}
	if (dist<bestDist+100 && dist>=0) {
	  if (candidateBounds.x<(focusBounds.x+focusBounds.width) && 
	      (candidateBounds.x+candidateBounds.width)>focusBounds.x) {
	    if (dist<bestDist) {
	      bestDist = dist;
	      candidate = i;
	    }
	  }
	}
      }
    }
    if (candidate!=-1) {
      setFocusedIndex(candidate);
      return true;
    }
    return false;
  }
  
  protected void getElementBounds(int elementID, Rectangle bounds) {
    Box b = (Box) cssboxes.elementAt(elementID);
    DNode n = (DNode) domnodes.elementAt(elementID);
    // Zeroed first, so an area element whose box has no ObjectBox child yields an empty rectangle.
    bounds.x = bounds.y = bounds.width = bounds.height = 0;

    if (n instanceof DAreaElement) { 
      Box kid = b.getFirstChild();
      if(kid instanceof ObjectBox) 
	((ObjectBox) kid).fillAreaBounds(bounds, (DAreaElement) n);
    } else 
      b.computeBounds(bounds);
  }
  
  public DirectionFocusManager(DDocument doc, LayoutContext view, ThePilot pilot) {
    super(doc, view, pilot);
    candidateBounds = new Rectangle();
  }

}
