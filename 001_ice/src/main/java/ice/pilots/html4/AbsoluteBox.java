package ice.pilots.html4;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * Holds its children as a singly linked list from first to last. Children sit one after another
 * along the box, each taking its inlineWidth, between a leading and a trailing edge.
 */
class AbsoluteBox extends Box {

    protected Box /*NULL_WHEN_EMPTY*/ last;
    protected Box /*NULL_WHEN_EMPTY*/ first;

    int offsetY2;
    int offsetX2;

    /**
     * Paints only the children that overlap the span from offset to offset+length. The leading and
     * trailing edges are left out, and nothing is painted when the span ends inside the leading
     * edge.
     */
    protected void paintChildren(Graphics g,
                                 int offset, int length,
                                 int x, int y) {
	Box child;

	int contentsOriginX = 0;
	int contentsEndX = 0;

	// Make sure we don't paint the padding and the borders
	if (getDisplayType() == 0) {
	    // With display type 0 the edge is margin, border and padding; other types use blockIndent
	    // only. For example, leftMargin 2, border 1 and padding 3 give an origin of 6, so a span
	    // from 0 to 4 paints nothing.
	    contentsOriginX += style.marginLeft + style.borderLeftWidth + style.paddingLeft;
	    contentsEndX += style.marginRight + style.borderRightWidth + style.paddingRight;
	    if (offset + length <= contentsOriginX)
		return;
	} else {
	    contentsOriginX += style.textIndent;
	    if (offset + length <= contentsOriginX)
		return;
	}

	// The trailing edge is trimmed only when the span reaches the box end, and the leading edge
	// only when the span starts at 0.
	if (offset + length == inlineWidth)
	    length -= contentsEndX;
	if (offset == 0)
	    length -= contentsOriginX;

	int childOffset = contentsOriginX;
	// Finds the first child that extends past offset; childOffset is then that child's start. With
	// origin 6, widths 10 and 5, and offset 12, the first child is hit at contentOffset 6.
	for (child = first; child != null; child = child.next) {
	    if (childOffset + child.inlineWidth > offset)
		break;
	    childOffset += child.inlineWidth;
	}
	if (child == null)
	    return;
	
	int contentOffset = offset - childOffset;
	// A span that starts inside the leading edge starts the child at 0.
	if (contentOffset < 0)
	    contentOffset = 0;
	int contentExtent = child.inlineWidth - contentOffset;
	if (contentExtent > length)
	    contentExtent = length;
	// Translate the origin(for the clipping rectangle and
	// the impact area) and then paint the box.
	OutlineLayer layers = cssLayout.layers;
	// Each shift is undone right after painting, so every child is shifted from the same origin.
	layers.shift(g, childOffset, 0);
	child.paintContent(g, contentOffset, contentExtent, x, y);
	layers.shift(g, -childOffset, 0);

	childOffset += child.inlineWidth;

	// contentOffset is reused here as the length still left to paint.
	for (child = child.next, contentOffset = length - contentExtent; contentOffset > 0 && child != null; child = child.next) {
	    int toPaint = child.inlineWidth;
	    if (toPaint > contentOffset)
		toPaint = contentOffset;
	    // Same as before
	    layers.shift(g, childOffset, 0);
	    child.paintContent(g, 0, toPaint, x, y);
	    layers.shift(g, -childOffset, 0);
	    contentOffset -= toPaint;
	    childOffset += toPaint;
	}
    }

    void paintContent(Graphics g,
                      int offset, int length,
                      int x, int y) {

        Graphics callerGraphics = g;
        if (!isVisible())
	    ;
	else {
	    if (offsetX2 != 0 || offsetY2 != 0) {
		// Translates a copy, so these offsets reach only this box and its children, not the
		// caller's Graphics.
		g = g.create();
		g.translate(offsetX2, offsetY2);
	    }

	    Rectangle clip = g.getClipBounds();

	    // Leave out the left margin if we're starting the box
	    // and the right margin if we're ending it.
	    int x0 = offset, x1 = length;
	    if (offset == 0) {
		x0 = style.marginLeft;
		x1 -= style.marginLeft;
	    }
	    if (offset + length == inlineWidth)
		x1 -= style.marginRight;

	    int y0 = -style.paddingTop - style.borderTopWidth;
	    int y1 = -y0 + y + x + style.paddingBottom + style.borderBottomWidth;

	    paintBackground(g, clip,
			    x0,
			    0, x1, y + x, 0);

	    // The left side is drawn only on the piece starting at 0, and the right only on the piece
	    // ending the box. Any side with width 0 or style 8 is skipped.
	    paintBorders(g, clip,
	    		 x0, y0, x1, y1,
	    		 style.borderTopWidth > 0 && style.borderTopStyle != 8, style.borderBottomWidth > 0 && style.borderBottomStyle != 8, style.borderLeftWidth > 0 && style.borderLeftStyle != 8 && offset == 0, style.borderRightWidth > 0 && style.borderRightStyle != 8 && offset + length == inlineWidth);
	}

        paintChildren(g, offset, length, x, y);
        if (g != callerGraphics)
            g.dispose();
    }

    /**
     * Returns two values packed as (high << 16) + low, each kept below 65536 so low cannot carry
     * into high. The first child is measured from contentOffset; later ones from 0 until length is
     * used up.
     */
    int computeWidth (int offset, int length) {
        Box child;
	boolean inlinebox = getDisplayType() == 0;

	int contentsOriginX = 0;

	// Make sure we don't measure the padding and the borders
	if (inlinebox) {
	    contentsOriginX += style.marginLeft + style.borderLeftWidth + style.paddingLeft;
	    if (offset + length <= contentsOriginX)
		return 0;
	} else {
	    contentsOriginX += style.textIndent;
	    if (offset + length <= contentsOriginX)
		return 0;
	}

	int high = 0;
	int low;

	int childOffset = contentsOriginX;
	for (child = first; child != null; child = child.next) {
	    if (childOffset + child.inlineWidth > offset)
		break;
	    // if an empty child lies exactly on the edge assume it starts
	    // the next box.
	    if (childOffset == offset && child.inlineWidth == 0)
		break;
	    childOffset += child.inlineWidth;
	}
	if (child == null)
	    return 0;

	int contentOffset = offset - childOffset;
	// A span that starts inside the leading edge starts the child at 0.
	if (contentOffset < 0)
	    contentOffset = 0;
	int contentExtent = child.inlineWidth - contentOffset;
	if (contentExtent > length)
	    contentExtent = length;
	// Children packing (3,9) and (5,4) give (0,12) here, high 3 with low 9 for 17, and (5,9)
	// otherwise.
	if (inlinebox && style.verticalAlign == 16) {
	    int value = child.computeWidth(contentOffset, contentExtent);
	    low = (value >> 16) + (value & 0xffff);
	    childOffset += child.inlineWidth;
	    // Looking for something to the right of our line
	    for (child = child.next, contentOffset = length - contentExtent; contentOffset > 0 && child != null; child = child.next) {
		contentExtent = child.inlineWidth;
		if (contentExtent > contentOffset)
		    contentExtent = contentOffset;
		value = child.computeWidth(0, contentExtent);
		int total = (value & 0xffff) + (value >> 16);
		if (total > low)
		    low = total;
		childOffset += contentExtent;
		contentOffset -= contentExtent;
	    }
	} else if (inlinebox && style.verticalAlign == 17) {
	    int value = child.computeWidth(contentOffset, contentExtent);
	    high = value >> 16;
	    int total = high + (value & 0xffff);
	    childOffset += child.inlineWidth;
	    // Looking for something to the right of our line
	    for (child = child.next, contentOffset = length - contentExtent; contentOffset > 0 && child != null; child = child.next) {
		contentExtent = child.inlineWidth;
		if (contentExtent > contentOffset)
		    contentExtent = contentOffset;
		value = child.computeWidth(0, contentExtent);
		int childTotal = (value & 0xffff) + (value >> 16);
		if (childTotal > total)
		    total = childTotal;
		childOffset += contentExtent;
		contentOffset -= contentExtent;
	    }
	    low = total - high;
	} else {
	    int value = child.computeWidth(contentOffset, contentExtent);
	    high = value >> 16;
	    low = value & 0xffff;
	    childOffset += child.inlineWidth;
	    for (child = child.next, contentOffset = length - contentExtent; contentOffset > 0 && child != null; child = child.next) {
		contentExtent = child.inlineWidth;
		if (contentExtent > contentOffset)
		    contentExtent = contentOffset;
		value = child.computeWidth(0, contentExtent);
		int childHigh = value >> 16;
		int childLow = value & 0xffff;
		if (childLow > low)
		    low = childLow;
		if (childHigh > high)
		    high = childHigh;
		childOffset += contentExtent;
		contentOffset -= contentExtent;
	    }
	}
	return (high << 16) + low;
    }

    /**
     * Children write entries into temp from index height and return their count. Each entry is
     * shifted by the child's start here: nonnegative entries go up, negative ones go down, so the
     * sign is kept. With offset 6, 3 becomes 9 and -2 becomes -8.
     */
    int getSpanHeight(int[] temp, int height) {
	Box child;
	int childHeight;
	int offset;
	int count;
	// Offset of the contents inside the box.
	int value = 0;
	if (getDisplayType() == 0)
	    value += style.marginLeft + style.borderLeftWidth + style.paddingLeft;
	else value += style.textIndent;

	offset = value;
	child = first;
	for (child = first; child != null; child = child.next) {
	    childHeight = child.getSpanHeight(temp, height);
	    count = 0;
	    // A leading zero entry of the first child is left as it is.
	    if (child == first && value > 0 && childHeight > 0
		&& temp[height + 0] == 0)
		count ++;
	    for (; count < childHeight; count++)
		if (temp[height + count] >= 0)
		    temp[height + count] += offset;
		else
		    temp[height + count] -= offset;
	    offset += child.inlineWidth;
	    height += childHeight;
	}

	// Returns the sum that getContentHeight stored in breakCount, so that must have run first.
	return breakCount;
    }

    /*
     * Pack includes margins, border widths, padding values, and
     * children boxes.
     */
    int getContentHeight(){
	Box child;

	int value = 0;
	int contentsEndX = 0;

	if (getDisplayType() == 0) {
	    value += style.marginLeft + style.borderLeftWidth + style.paddingLeft;
	    contentsEndX += style.marginRight + style.borderRightWidth + style.paddingRight;
	} else {
	    value += style.textIndent;
	}

	// inlineWidth adds up the leading edge, the children and the trailing edge, and each child's
	// x is its start. Origin 6, children 10 and 5, and trailing 4 give offsets 6 and 16 and
	// a width of 25.
	super.inlineWidth = value;
	breakCount = 0;
	for (child = first; child != null; child = child.next) {
	    breakCount += child.getContentHeight();

	    child.x = super.inlineWidth;
	    super.inlineWidth += child.inlineWidth;
	}
	super.inlineWidth += contentsEndX;

	return breakCount;
    }

    /**
     * Only boxes created with a nonzero styleRefCount switch pseudo styles. Code 4 tries state 1
     * and then falls back to state 0.
     */
    void propagateChange(int change) {
	if (styleRefCount > 0) {
	    if (change == 5) {
		if (applyPseudoStyle(1))
		    reqRepaint();
	    } else if (change == 3) {
		if (applyPseudoStyle(2))
		    reqRepaint();
	    } else if (change == 4) {
		if (applyPseudoStyle(1))
		    reqRepaint();
		else if (applyPseudoStyle(0))
		    reqRepaint();
	    } else if (change == 21) {
		if (applyPseudoStyle(4))
		    reqRepaint();
	    } else if (change == 7 || change == 22) {
		// Check if the cursor is set
		if (style.cursor >= 0) {
		    cssLayout.pane.setCursor(0);
		}
		if (applyPseudoStyle(0)) {
		    reqRepaint();
		}
	    }
	} else
	    super.propagateChange(change);
    }

    /**
     * Takes the layout's style for the state and returns true so the caller repaints. States 0 and
     * 4 are passed down recursively to nested AbsoluteBox children.
     */
    protected final boolean applyPseudoStyle(int state) {
	BoxStyle2 pseudoStyle = cssLayout.getStyleFor(this, state);
	if (pseudoStyle != null) {
	    style = pseudoStyle;
	    // Pass these states on to nested boxes of this kind
	    if (state == 0
		|| state == 4) {
		Box child;
		for (child = first; child != null; child = child.next)
		    if (child instanceof AbsoluteBox) {
			((AbsoluteBox) child).applyPseudoStyle(state);
		    }
	    }
	    // This is request for repaint
	    return true;
	} else
	    // do not request for repaint
	    return false;
    }

    Box mapPoint(int x, int y, Point clickInfo) {
	Box child;

	int value = 0;

	if (getDisplayType() == 0)
	    value += style.marginLeft + style.borderLeftWidth + style.paddingLeft;
	else value += style.textIndent;

	// Children with position 125 are never hit here. If the child under x returns null, the search
	// stops and this box answers.
	for (child = first; child != null; child = child.next) {
	    if (child.style.position == 125) {
		continue;
	    }
	    if (x >= value && x < value + child.inlineWidth) {
		final Box top = child.mapPoint(x - value, y, clickInfo);
		if (top == null)
		    break;
		else
		    return top;
	    }
	    value += child.inlineWidth;
	}

	return super.mapPoint(x, y, clickInfo);
    }

    /**
     * Adds up x offsets going up the parents until the first box of display type 1. That box must
     * be a BlockBox, which fills the rectangle from this box's width. Without such an ancestor,
     * bounds are left unchanged.
     */
    void computeBounds(Rectangle bounds) {
        Box box = null, parent;

	int x = 0;
	box = this;
	while(box.parentBox != null) {
	    if (box.getDisplayType() == 0) {
		x += box.style.marginLeft + box.style.borderLeftWidth + box.style.paddingLeft + box.x;
	    } else {
		x += box.style.textIndent;
	    }
	    if (box.getDisplayType() != 1) {
		box = box.parentBox;
		continue;
	    } else {
		final BlockBox bb = (BlockBox) box;
		bb.fillLineRect(bounds, x, inlineWidth);
		// An empty line rectangle falls back to the block's own bounds.
		if (bounds.width == 0) {
		    bounds.width = bounds.height = bounds.x = bounds.y = 0;
		    bb.computeBounds(bounds);
		} else {
		    if (box.style.position != 126
			&& box.style.position != 6) {
			Point xy = new Point();
			if ((parent = box.parentBox) != null)
			    parent.findAbsolutePosition(xy);
			bounds.x += xy.x;
			bounds.y += xy.y;
			bounds.x += offsetX2;// our own offsets
			bounds.y += offsetY2;
		    }
		}
		break;
	    }
	}
    }

    void findAbsolutePosition(Point here) {
        if (getDisplayType() == 0) {
	    here.x += style.marginLeft + style.borderLeftWidth + style.paddingLeft;
	    here.x += offsetX2;
	    here.y += offsetY2;
	} else {
	    here.x += style.textIndent;
	}
	super.findAbsolutePosition(here);
    }

    /**
     * Appends at the tail. A block child added to a non-BlockBox wraps this box and goes into the
     * wrapper, which is returned so callers go on adding to it.
     */
    Box resolveBox(Box box) {
        // A block box inside an inline box goes into
        // an anonymous block box that replaces this box.
	if (box.getDisplayType() == 1 &&
	    !(this instanceof BlockBox)) {
	    final BlockBox anonymousBox = wrapInAnonymousBox();
	    anonymousBox.resolveBox(box);
	    return anonymousBox;
	}
	if (first == null) {
	    box.next = last;
	    last = first = box;
	} else {
	    box.next = last.next;
	    last.next = box;
	    last = box;
	}
	box.setParentBox(this);
	return this;
    }

    /**
     * parentBox must not be null. The shared style is switched to display 41 for both boxes. The
     * parent's list is rebuilt through resolveBox with the wrapper in this box's place. position
     * is reassigned because resolveBox may itself return a wrapper.
     */
    BlockBox wrapInAnonymousBox() {
	// set the display type to block
	style.display = 41;
	final BlockBox anonymousBox =
        new BlockBox(element, style, cssLayout, styleRefCount);
	anonymousBox.element.box = anonymousBox;
	anonymousBox.parentBox = parentBox;
	anonymousBox.first = first;
	anonymousBox.last = last;
	anonymousBox.next = next;
	for (Box b = anonymousBox.first; b != null; b = b.next)
	    b.setParentBox(anonymousBox);
	Box position = parentBox;
	Box child = position.getFirstChild();
	Vector children = new Vector();
	Box nextChild;
	for (; child != null; child = nextChild) {
	    nextChild = child.next;
	    child.next = null;
	    if (child == this)
		child = anonymousBox;
	    children.addElement(child);
	}
	if (position instanceof AbsoluteBox) {
	    ((AbsoluteBox) position).last = null;
	    ((AbsoluteBox) position).first = null;
	}
	int index = 0;
	for (; index < children.size(); index ++)
	    position = position.resolveBox((Box) children.elementAt(index));

	// This box ends empty and parentless; the overlay and pending tables now map it to the
	// wrapper.
	first = last = null;
	parentBox = null;
        cssLayout.overlayBoxes.replaceBox(this, anonymousBox);
        cssLayout.pendingBoxes.put(this, anonymousBox);
	return anonymousBox;
    }

    /**
     * The nearest enclosing box that is not inline; positioned layers under an inline box are
     * laid out against it.
     */
    Box getAnchor() {
	Box b = this;
	while (b.parentBox != null && b.getDisplayType() == 0)
	    b = b.parentBox;
	return b;
    }

    Box getFirstChild() {
	return first;
    }

    /**
     * With state false the styles are not changed here, but children are always called with true.
     */
    void updateVisibility(short visibility, boolean state) {
	if (state ?
	    applyPseudoStyle(visibility) :
	    true) {
	    // Continue through the entire thing and check the styles
	    Box child;
	    for (child = first; child != null; child = child.next)
		child.updateVisibility(visibility, true);
	}
    }

    int getDisplayType() {
        return 0;
    }

    DNode getNode() {
        return element;
    }

    void detach() {
        // next is read before each detach so the walk survives the child being cleared.
        Box i = first, j;
        while (i != null) {
            j = i.next;
            i.detach();
            i = j;
        }
        last = null;
	first = null;
	super.detach();
        DElement element = this.element;
        if (element != null) {
            element.box = null;
            this.element = null;
        }
    }

    Box getLastChild() {
        return last;
    }

    AbsoluteBox(DElement element,
		BoxStyle2 style,
		LayoutContext cssLayout,
                byte styleClass) {
	super(element, style, cssLayout);
	// A nonzero styleClass enables pseudo-style handling in propagateChange.
	this.styleRefCount = styleClass;
	last = first = null;
    }

}
