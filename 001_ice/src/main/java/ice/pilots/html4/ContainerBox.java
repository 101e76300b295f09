/*
 * Keeps a tree of layers: each ContainerBox holds child layers sorted by ascending z-index and
 * either stands for itself or wraps one other box. refresh walks the tree from a root box and
 * places each layer by offsets (applyOffsets) or by solving its position against a parent
 * (positionBox). positionBox also lays the box out and widens the ContentSize object that addBox
 * and replaceBox share across the tree. paintLayers draws negative-z children, then the layer's
 * own box, then the rest, and hitTestLayers tests in the reverse order so the topmost layer wins.
 */
package ice.pilots.html4;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Vector;

class ContainerBox extends BlockBox {

    /**
     * The block is painted first, then the painter's negative boxes, then its in-flow boxes, so
     * each later step draws over the earlier ones.
     */
    public void paint(Graphics g) {
	super.paint(g);

	painter.paintNegative(g);

	painter.paintInFlow(g);
    }

    /**
     * addBox keeps this ascending by zIndex; paintLayers and hitTestLayers rely on that order.
     */
    Vector children = new Vector();	    // of ContainerBox
    /**
     * positionBox measures from this box (or its next box) to offset this layer after it.
     */
    Box owner;
    /**
     * When set, this layer acts for that box: most methods use it instead of this and skip the
     * children.
     */
    private Box wrappedBox;
    /**
     * When true, paintLayers and hitTestLayers skip this layer's own content, and refresh
     * positions it only if it wraps a box.
     */
    boolean selfPaints = false;
    /**
     * positionBox raises tempWidth and tempHeight to the far edge of each box it lays out; it
     * never lowers them.
     */
    ContentSize extent;
    private BoxPainter painter = new BoxPainter();

    /**
     * Clearing the painter first stops boxes from an earlier layout being painted again.
     */
    void layoutContent(int availwidth, int availheight) {
	painter.clearBoxes();

	FlowContext fc = new FlowContext(0, availwidth);
	super.layout(availwidth, availheight, fc);
	// advanceTo's result is added so the height covers content after the last line.
	height += fc.advanceTo(availwidth);

	// A box still pending in the flow context after layout is handed to the painter so it gets
	// painted too.
	Box b = fc.takePendingBox();
	if (b != null) {
	    painter.appendBox(b);
	}
    }

    Box mapPoint(int x, int y, Point pagep) {
	Box b;

	// The painter's boxes are tested first; the block's own mapping is used only on a miss.
	b = painter.hitTest(x, y, pagep);
	if (b == null) {
	    b = super.mapPoint(x, y, pagep);
	}
	return b;
    }

    void clearFloat() {
	super.clearFloat();
    }

    /**
     * Sentinel meaning a style value was not given; positionBox fills each one it finds.
     */
    private static final int UNSET = -123456;

    void positionBox(int containerwidth, int containerheight) {
	// A wrapping layer positions the wrapped box, not itself.
	Box box = wrappedBox != null ? wrappedBox : this;

	Rectangle r = new Rectangle();
	// r keeps the parent's bounds and stays all zero when there is no parent.
	r.x = r.y = r.width = r.height = 0;

	int pwidth = containerwidth;
	int pheight = containerheight;
	int parentx = 0;
	int parenty = 0;
	Box p = box.parentBox;
	if (p != null) {
	    p.computeBounds(r);
	}
	// The first ancestor not at position 124 supplies the origin; width and height stay at the
	// container's unless it is a BlockBox.
	for (; p != null; p = p.parentBox) {
	    // Parents with display 124 are skipped; the next one up is used.
	    if (p.style.position == 124) {
		continue;
	    }

	    // Use the Box's {x,y}
	    parentx = p.x;
	    parenty = p.y;

	    // Only block boxes supply their own width and height.
	    if (p instanceof BlockBox) {
		pwidth = p.width;
		pheight = p.height;
	    }

	    break;
	}

	// Offset from the owner box this box follows.
	int sx = 0;
	int sy = 0;

	// sx and sy place this layer relative to its owner, measured from the parent's bounds r.
	if (box instanceof ContainerBox) {
	    Box prev = ((ContainerBox)(box)).owner;
	    if (prev != null) {
		Rectangle brs = new Rectangle();
		boolean stillPending = false;
		// If the owner has a next box, that box is measured instead and its size is not added.
		if (prev.next != null) {
		    prev = prev.next;
		    stillPending = true;
		}
		// Display type 2 is a BoxWrapper, so its content is measured.
		if (prev.getDisplayType() == 2) {
		    prev = ((BoxWrapper)(prev)).getContent();
		}
		prev.computeBounds(brs);
		sx = brs.x - r.x;
		sy = brs.y - r.y;

		// Display type 1 stacks below the owner, other types to its right; e.g. owner at (10,20)
		// size 50x15, r at (0,0), type 1 gives sx 10, sy 35.
		if (!stillPending) {
		    if (prev.getDisplayType() == 1) {
			sy += brs.height;
		    } else {
			sx += brs.width;
		    }
		}
	    }
	}

	box.onReset();


	int left0 = box.style.left;
	int right0 = box.style.right;
	int momleft0 = box.style.marginLeft;
	int momright0 = box.style.marginRight;
	int width0 = box.style.width;
	// With this flag the width is scaled from pwidth, e.g. 50 of 400 gives 200; display type 1
	// takes the whole container width instead.
	if ((box.style.dirtyFlags & 0x100000) != 0) {
	    if (box.getDisplayType() == 1) {
		width0 = containerwidth;
	    } else {
		width0 = pwidth * width0 / 100;
	    }
	}
	// Left, right, both margins and width must add up to this.
	int nominalwidth = pwidth

	    - (box.style.paddingLeft
		+ box.style.paddingRight
		+ box.style.borderLeftWidth
		+ box.style.borderRightWidth);

	// Without left or right, left is the parent's x relative to the origin; otherwise the owner
	// offset is dropped and, with flag 0x10, left is scaled by containerwidth/100.
	if (left0 == UNSET && right0 == UNSET) {
	    left0 = r.x - parentx;
	} else {
	    if ((box.style.dirtyFlags & 0x10) != 0) {
		sx = 0;
		left0 = left0 * containerwidth / 100;
	    } else {
		sx = 0;
	    }
	}


	if (width0 == UNSET) {	    // With an auto width, auto left and right become 0.
	    if (left0 == UNSET) {
		left0 = 0;
	    }
    
	    if (right0 == UNSET) {
		right0 = 0;
	    }
	}

	// While any of left, right or width is still unset, unset margins count as 0.
	if (left0 == UNSET || right0 == UNSET || width0 == UNSET) {
	    if (momleft0 == UNSET) {
		momleft0 = 0;
	    }
	    if (momright0 == UNSET) {
		momright0 = 0;
	    }
	}

	if (momleft0 == UNSET && momright0 == UNSET) {
	    // Left, right and width are all given here, so the margins split what is left; e.g. 500 -
	    // 0 - 0 - 300 gives 100 each, truncated by integer division.
	    momleft0 = momright0 = (nominalwidth - left0 - right0 - width0) / 2;
	}


	// Runs once: the first unset value in the order left margin, right margin, width, left, right
	// is solved from the sum rule.
	while (true) {

	    if (momleft0 == UNSET) {
		momleft0 = nominalwidth - left0 - right0 - width0 - momright0;
		break;
	    }

	    if (momright0 == UNSET) {
		momright0 = nominalwidth - left0 - right0 - width0 - momleft0;
		break;
	    }

	    if (width0 == UNSET) {
		// Determine the used value of width.
		width0 = nominalwidth - left0 - right0 - momleft0 - momright0;

		// Surplus beyond maxWidth goes to left when right was given, else to right; e.g. 600
		// against maxWidth 400 adds 200. Below minWidth the width is raised.
		if (width0 > box.maxWidth) {
		    if (box.style.right != UNSET) {
			left0 += width0 - box.maxWidth;
		    } else {
			right0 += width0 - box.maxWidth;
		    }

		    width0 = box.maxWidth;
		} else if (width0 < box.minWidth) {
		    width0 = box.minWidth;
		}

		break;
	    }

	    if (left0 == UNSET) {
		left0 = nominalwidth - right0 - width0 - momleft0 - momright0;
		break;
	    }

	    if (right0 == UNSET) {
		right0 = nominalwidth - left0 - width0 - momleft0 - momright0;
	    }

	    break;
	}



	// Vertical values mirror the horizontal ones, but an unset top always comes from the parent
	// bounds and an unset height is left to the content.
	int top0 = box.style.top;
	int bottom0 = box.style.bottom;
	int momtop0 = box.style.marginTop;
	int mombottom0 = box.style.marginBottom;

	int height0 = box.style.height;
	// With flag 8 the height is scaled from pheight; display type 1 takes the container height.
	if ((box.style.dirtyFlags & 8) != 0) {
	    if (box.getDisplayType() == 1) {
		height0 = containerheight;
	    } else {
		height0 = pheight * height0 / 100;
	    }
	}
	int nominalheight = pheight

	    - (box.style.paddingTop
		+ box.style.paddingBottom
		+ box.style.borderTopWidth
		+ box.style.borderBottomWidth);

	if (top0 == UNSET) {
	    top0 = r.y - parenty;
	} else {
	    if ((box.style.dirtyFlags & 0x80000) != 0) {
		sy = 0;
		top0 = top0 * containerheight / 100;
	    } else {
		sy = 0;
	    }
	}

	// With neither height nor bottom given, bottom becomes 0.
	if (height0 == UNSET && bottom0 == UNSET) {
	    bottom0 = 0;
	}

	if (height0 == UNSET || bottom0 == UNSET) {
	    if (momtop0 == UNSET) {
		momtop0 = 0;
	    }
	    if (mombottom0 == UNSET) {
		mombottom0 = 0;
	    }

	}

	if (momtop0 == UNSET && mombottom0 == UNSET) {
	    momtop0 = mombottom0 = (nominalheight - top0 - bottom0 - height0) / 2;
	}




	while (true) {

	    if (momtop0 == UNSET) {
		momtop0 = nominalheight - top0 - bottom0 - height0 - mombottom0;
		break;
	    }

	    if (mombottom0 == UNSET) {
		mombottom0 = nominalheight - top0 - bottom0 - height0 - momtop0;
		break;
	    }

	    if (height0 == UNSET) {
		// Determined by content normally.
		height0 = -1;
		break;
	    }

	    if (top0 == UNSET) {
		top0 = nominalheight - height0 - bottom0 - momtop0 - mombottom0;
		break;
	    }

	    if (bottom0 == UNSET) {
		bottom0 = nominalheight - top0 - height0 - momtop0 - mombottom0;
		break;
	    }

	    // With every value given, bottom is recomputed to keep the sum, overriding the style
	    // value.
	    bottom0 = nominalheight - top0 - height0 - momtop0 - mombottom0;
	    break;
	}


	// Final position: owner offset, then offset, margin and the parent origin.
	box.x = sx + left0 + momleft0 + parentx;
	box.y = sy + top0 + momtop0 + parenty;



	// height0 may be -1 here, leaving the height to the content.
	if (box instanceof ContainerBox) {
	    ((ContainerBox) box).layoutContent(width0, height0);
	} else {
	    FlowContext fc = new FlowContext(0, width0);
	    box.layout(width0, height0, fc);
	    box.height += fc.advanceTo(width0);
	}

	// Content taller than a fixed height moves the box up when top was not given, e.g. 130 against
	// 100 moves it 30 up; shorter content is stretched to height0.
	if (height0 >= 0) {
	    if (box.height > height0) {
		if (box.style.top == UNSET) {
		    box.y -= box.height - height0;
		}
	    } else {
		box.height = height0;
	    }
	}



	if (box.x + box.width > extent.tempWidth) {
	    extent.tempWidth = box.x + box.width;
	}
	if (box.y + box.height > extent.tempHeight) {
	    extent.tempHeight = box.y + box.height;
	}
    }


    /**
     * Left and top give the offsets; a right or bottom of larger magnitude replaces them negated,
     * e.g. left 5 and right -20 give xoffset 20.
     */
    private void applyOffsets() {
	Box box = wrappedBox != null ? wrappedBox : this;

	int xoffset = 0;
	int yoffset = 0;
	if (box.style.left != UNSET) {
	    xoffset = box.style.left;
	}
	if (box.style.right != UNSET) {
	    if (Math.abs(box.style.right) > Math.abs(xoffset)) {
		xoffset = -box.style.right;
	    }
	}
	if (box.style.top != UNSET) {
	    yoffset = box.style.top;
	}
	if (box.style.bottom != UNSET) {
	    if (Math.abs(box.style.bottom) > Math.abs(yoffset)) {
		yoffset = -box.style.bottom;
	    }
	}

	// An AbsoluteBox (display type 0) takes the offsets alone as x and y; other boxes get them
	// added to their page position.
	if (box.getDisplayType() == 0) {
	    AbsoluteBox abox = (AbsoluteBox)(box);
	    abox.x = xoffset;
	    abox.y = yoffset;
	} else {
	    Point a = new Point();
	    a.x = box.x;
	    a.y = box.y;
	    if (box.parentBox != null) {
		box.parentBox.findAbsolutePosition(a);
	    }

	    box.x = a.x + xoffset;
	    box.y = a.y + yoffset;

	    if (box.parentBox != null) {
		// A parent whose minWidth equals maxWidth makes this box take its own maxWidth.
		if (box.parentBox.minWidth == box.parentBox.maxWidth) {
		    box.width = box.maxWidth;	    // expand to target width
		}
	    }
	}
    }


    /**
     * A box that is not a ContainerBox is wrapped in a new self-painting layer; either way the
     * layer shares this extent and is attached to the root.
     */
    void addBox(Box b, Box laidoutaspositionroot) {
	ContainerBox cbox = null;
	if (!(b instanceof ContainerBox)) {
	    cbox = new ContainerBox(true, b, extent);
	} else {
	    cbox = (ContainerBox) b;
	    cbox.extent = extent;
	}
	cbox.attachTo(laidoutaspositionroot);

	// Keep the layers sorted by z-index.
	for (int i = 0; i < children.size(); i++) {
	    Box ch = (ContainerBox) children.elementAt(i);
	    // Inserting before the first larger z-index keeps equal z-indexes in arrival order; e.g.
	    // into 0,2,2 a 1 goes to index 1, a 2 goes last.
	    if (b.style.zIndex < ch.style.zIndex) {
		children.insertElementAt(cbox, i);
		return;
	    }
	}
	children.addElement(cbox);
    }


    /**
     * Depth-first search for the layer that is b; wrapping layers never match, not even for their
     * wrapped box.
     */
    ContainerBox findLayer(Box b) {
	if (wrappedBox != null) {
	    return null;
	}

	if (b == this) {
	    return this;
	} else {
	    for (int i = 0; i < children.size(); i++) {
		ContainerBox cbox = (ContainerBox) children.elementAt(i);
		ContainerBox mybox = cbox.findLayer(b);
		if (mybox != null) {
		    return mybox;
		}
	    }
	    return null;
	}
    }


    /**
     * A wrapping layer answers only for its wrapped box; otherwise its own node is checked, then
     * the children depth-first.
     */
    Box findBoxByNode(DNode node) {
	if (wrappedBox != null) {
	    if (wrappedBox.getNode() == node) {
		return wrappedBox;
	    } else {
		return null;
	    }
	}

	if (getNode() == node) {
	    return this;
	} else {
	    for (int i = 0; i < children.size(); i++) {
		ContainerBox cbox = (ContainerBox) children.elementAt(i);
		Box b = cbox.findBoxByNode(node);
		if (b != null) {
		    return b;
		}
	    }
	    return null;
	}
    }




    /**
     * A null root leaves the whole tree as it is.
     */
    void refresh(Box laidoutaspositionroot) {
	if (laidoutaspositionroot == null) {
	    return;
	}

	if (!(selfPaints) || wrappedBox != null) {
	    // Position 125 uses offsets; position 126 solves against the root's width and maxWidth.
	    if (style.position == 125) {
		applyOffsets();
	    } else if (style.position == 126) {
		positionBox(laidoutaspositionroot.width, laidoutaspositionroot.maxWidth);
	    }
	}


	if (wrappedBox == null) {
	    for (int i = 0; i < children.size(); i++) {
		ContainerBox cbox = (ContainerBox) children.elementAt(i);
		cbox.refresh(laidoutaspositionroot);
	    }
	}
    }


    private boolean isClipped(int x, int y, Box b) {
	// Starts at b.next, so b's own clip is not tested; each clip is relative to its box's x and y.
	for (b = b.next; b != null; b = b.next) {
	    if (b.style.position == 124) {
		continue;
	    }

	    if (b.style.clipRect != null) {
		CSSRect r = b.style.clipRect;
		if (x < b.x + r.leftPx || y < b.y + r.topPx
		    || x >= b.x + r.rightPx || y >= b.y + r.bottomPx) {
		    return true;
		}
	    }
	}
	return false;
    }

    private static void applyClip(Graphics g, Box b) {
	for (Box b1 = b.next; b1 != null; b1 = b1.next) {
	    if (b1.style.position == 124) {
		continue;
	    }

	    if (b1.style.clipRect != null) {
		CSSRect r = b1.style.clipRect;
		// Graphics.clipRect intersects, so each clip along the chain narrows the area further.
		g.clipRect(b1.x + r.leftPx, b1.y + r.topPx,
		    r.rightPx - r.leftPx, r.bottomPx - r.topPx);
	    }
	}
    }

    /**
     * True only when every box from b along the next chain is at position 124 or has flag bit 1 or
     * 0x20 set.
     */
    private boolean isVisibleChain(Box b) {
	for (; b != null; b = b.next) {
	    if (b.style.position == 124) {
		continue;
	    }

	    if ((b.style.flags & 1) != 0) {
		continue;
	    }

	    if ((b.style.flags & 0x20) != 0) {
		continue;
	    }

	    break;
	}

	return (b == null);
    }



    void paintLayers(Graphics g) {
	if (wrappedBox != null) {
	    paintBox(g, wrappedBox);
	    return;
	}

	// Layers with a negative z-index are painted below this one.
	int i = 0;
	int childcount = children.size();
	for (; i < childcount; i++) {
	    ContainerBox cbox = (ContainerBox) children.elementAt(i);
	    if (cbox.style.zIndex >= 0) {
		break;
	    }
	    cbox.paintLayers(g);
	}

	if (!selfPaints) {
	    paintBox(g, this);
	}

	for (; i < childcount; i++) {
	    ContainerBox cbox = (ContainerBox) children.elementAt(i);
	    cbox.paintLayers(g);
	}
    }



    private void paintBox(Graphics g, Box box) {
	if (box == null) {
	    return;
	}

	if (!isVisibleChain(box)) {
	    return;
	}

	if (box.getDisplayType() == 0) {
	    return;
	}

	// Clipping works on a copy, so the caller's clip is unchanged; the copy is disposed after
	// painting.
	Graphics g2 = g.create();
	applyClip(g2, box);
	g2.clipRect(box.x, box.y, box.width, box.height);
	box.cssLayout.layers.paintBox(g2, box, box.x, box.y);

	g2.dispose();
    }



    /**
     * Children go from highest z-index down, then the layer's own or wrapped box; a self-painting
     * layer without a wrapped box tests nothing of its own.
     */
    Box hitTestLayers(int x, int y, Point pagep) {
	Box found = null;

	Box b;
	b = wrappedBox;

	// Topmost layers are tested first.
	if (b == null) {
	for (int i = children.size() - 1; i >= 0; i--) {
	    ContainerBox cbox = (ContainerBox) children.elementAt(i);
	    found = cbox.hitTestLayers(x, y, pagep);
	    if (found != null) {
		return found;
	    }
	}
	}

	if (!selfPaints) {
	    b = this;
	}

	if (!(found != null)) {
	if (b != null) {
	    if (!isVisibleChain(b)) {
		return null;
	    }

	    if (!isClipped(x, y, b)) {
		found = hitTestBox(x, y, pagep, b);
		if (found != null) {
		    return found;
		}
	    }
	}
	}

	return found;
    }


    private Box hitTestBox(int x, int y, Point pagep, Box b) {
	int bx = b.x;
	int by = b.y;
	int bwidth = b.width;
	int bheight = b.height;
	// An AbsoluteBox takes its bounds from computeBounds rather than its fields.
	if (b.getDisplayType() == 0) {
	    AbsoluteBox abox = (AbsoluteBox)(b);
	    Rectangle r = new Rectangle();

	    abox.computeBounds(r);
	    bx = r.x;
	    by = r.y;
	    bwidth = r.width;
	    bheight = r.height;
	}

	// A clip rectangle replaces the bounds for hit testing.
	Box found = null;
	CSSRect r = b.style.clipRect;
	if (r != null) {
	    if (x >= bx + r.leftPx
		&& y >= by + r.topPx
		&& x < bx + r.rightPx
		&& y < by + r.bottomPx)
	    {
		// mapPoint gets coordinates local to the box, e.g. box at (100,50) and point (130,70) give
		// (30,20).
		found = b.mapPoint(x - bx, y - by, pagep);
	    }
	} else {
	    if (x >= bx
		&& y >= by
		&& x < bx + bwidth
		&& y < by + bheight)
	    {
		found = b.mapPoint(x - bx, y - by, pagep);
	    }
	}
	return found;
    }


    /**
     * Clears the grandchildren first, then drops this layer's children and wrapped box.
     */
    void clearLayers() {
	wrappedBox = null;

	for (int i = 0; i < children.size(); i++) {
	    ContainerBox cbox = (ContainerBox) children.elementAt(i);
	    cbox.clearLayers();
	}
	children.removeAllElements();
    }



    /**
     * Replaces the wrapped box or the first matching child at any depth; a new child takes this
     * layer's extent.
     */
    boolean replaceBox(Box oldbox, Box newbox) {

	if (wrappedBox == oldbox) {
	    wrappedBox = newbox;
	    return true;
	}

	for (int i = 0; i < children.size(); i++) {
	    ContainerBox cbox = (ContainerBox) children.elementAt(i);
	    if (cbox == oldbox) {
		((ContainerBox) newbox).extent = extent;
		children.setElementAt(newbox, i);
		return true;
	    }

	    if (cbox.replaceBox(oldbox, newbox)) {
		return true;
	    }
	}

	return false;
    }



    void attachTo(Box b) {
	super.attachTo(b);
	// A position-126 layer under an AbsoluteBox uses that box's anchor as parent, so positioning
	// measures from the anchor.
	if (parentBox.getDisplayType() == 0 && style.position == 126) {
	    parentBox = ((AbsoluteBox) parentBox).getAnchor();
	}
    }



    /**
     * Nested layers move with all their descendants; any other child moves only its own x and y.
     */
    void shiftBy(int xdiff, int ydiff) {
	y += ydiff;
	x += xdiff;

	for (Enumeration e = children.elements(); e.hasMoreElements();) {
	    Box b = (Box) e.nextElement();
	    if (b instanceof ContainerBox) {
		((ContainerBox) b).shiftBy(xdiff, ydiff);
	    } else {
		b.y += ydiff;
		b.x += xdiff;
	    }
	}
    }


    void updateVisibility(short flag, boolean flagvalue) {
	// A wrapping layer passes the update only to its wrapped box.
	if (wrappedBox != null) {
	    wrappedBox.updateVisibility(flag, flagvalue);
	    return;
	}

	    super.updateVisibility(flag, flagvalue);

	Enumeration e = children.elements();
	while (e.hasMoreElements()) {
	    Box cbox = (Box) e.nextElement();
	    cbox.updateVisibility(flag, true);
	}
    }



    /**
     * Builds a layer for filledbox, copying its position, offsets, flags, width and z-index into a
     * fresh style.
     */
    ContainerBox(boolean selfPaints, Box filledbox, ContentSize extent) {
	super(null, null, null, (byte) 0);

	this.selfPaints = selfPaints;

	if (filledbox != null)
	{
	    BoxStyle2 s2 = filledbox.style;
	    style = new BoxStyle2(filledbox.cssLayout.styleContext, null);

	    style.position = s2.position;
	    style.left = s2.left;
	    // Set horizontal margins are folded into the offsets, e.g. left 10 with margin 5 becomes
	    // 15.
	    if (s2.marginLeft != UNSET) {
		style.left += s2.marginLeft;
	    }
	    style.top = s2.top;
	    style.right = s2.right;
	    if (s2.marginRight != UNSET) {
		style.right += s2.marginRight;
	    }
	    style.bottom = s2.bottom;
	    style.dirtyFlags = s2.dirtyFlags;
	    style.width = s2.width;
	    style.flags = s2.flags;

	    style.zIndex = s2.zIndex;
	}

	wrappedBox = filledbox;
	this.extent = extent;
    }


    /**
     * Set, non-zero horizontal margins are moved into the offsets and cleared to UNSET in the
     * given style se itself.
     */
    ContainerBox(DElement ne, BoxStyle2 se, LayoutContext context, byte blox, Box boxowner) {
	super(ne, se, context, blox);

	    // Horizontal margins are folded into the offsets.
	    if (se.marginLeft != UNSET && se.marginLeft != 0) {
		se.left += se.marginLeft;
		se.marginLeft = UNSET;
	    }
	    if (se.marginRight != UNSET && se.marginRight != 0) {
		se.right += se.marginRight;
		se.marginRight = UNSET;
	    }

	painter = new BoxPainter();

	owner = boxowner;
    }


}
