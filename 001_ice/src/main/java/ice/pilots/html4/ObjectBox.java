/*
 * Lays out and paints an embedded object drawn by an ObjectPainter as an inline box, and maps
 * client-side image-map areas onto it. getContentHeight resolves width2 and height2 from the
 * style, the painter's preferred size or defaults, and hands them to the painter. paintContent,
 * fillAreaBounds, findAreaAt and reqRepaint all read those two fields, so they only hold useful
 * values after getContentHeight has run. paintContent also records the vertical offset top, which
 * findAbsolutePosition adds while walking up the parent chain. After setParentBox the box shares
 * its parent's style object, and onAreaChanged picks which area outline is drawn over the object.
 */
package ice.pilots.html4;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import ice.dombase.HTML;

public class ObjectBox extends Box
{
    /**
     * Supplies the preferred size and draws the object; setParentBox calls it without a null
     * check, so it must be set before then.
     */
    private ObjectPainter painter = null;
    private boolean hasFixedSize = false;
    /**
     * Starts true and the constructor leaves it so; only style flag 4 in getContentHeight clears
     * it.
     */
    private boolean hasSpacing = true;
    private int width2 = 0;
    private int height2 = 0;

    /**
     * Vertical offset of the object inside its line, set on each paint and added by
     * findAbsolutePosition.
     */
    private int top = 0;
    /**
     * Area whose outline paintContent draws over the object; onAreaChanged sets and clears it, and
     * detach clears it.
     */
    private DAreaElement area = null;

    /**
     * Fills rectangle with the absolute bounds of an image-map area: it starts from this box's
     * absolute rectangle from computeBounds, then offsets and resizes it by the area's
     * coordinates. If parseCoords fails the rectangle is left unchanged, a null shape counts as
     * rect, and an unrecognized shape also leaves it unchanged.
     */
    void fillAreaBounds(Rectangle rectangle, DAreaElement areaelement)
    {
        if (!areaelement.parseCoords())
            return;
        String s = areaelement.getShape();
        if (s == null || s.equalsIgnoreCase("rect"))
        {
            // A negative coordinate is a percentage of the object's size: with width2 200, -25
            // becomes 50.
            int x1 = areaelement.coordValues[0];
            if (x1 < 0)
                x1 = (-x1 * width2) / 100;
            int y1 = areaelement.coordValues[1];
            if (y1 < 0)
                y1 = (-y1 * height2) / 100;
            int x2 = areaelement.coordValues[2];
            if (x2 < 0)
                x2 = (-x2 * width2) / 100;
            int y2 = areaelement.coordValues[3];
            if (y2 < 0)
                y2 = (-y2 * height2) / 100;
            computeBounds(rectangle);
            rectangle.x += x1;
            rectangle.y += y1;
            rectangle.width = x2 - x1;
            rectangle.height = y2 - y1;
        } else
        if (s.equalsIgnoreCase("circle"))
        {
            int cx = areaelement.coordValues[0];
            if (cx < 0)
                cx = (-cx * width2) / 100;
            int cy = areaelement.coordValues[1];
            if (cy < 0)
                cy = (-cy * height2) / 100;
            int radius = areaelement.coordValues[2];
            // A negative radius is a percentage of the smaller side: with width2 200 and height2
            // 100, -10 becomes 10.
            if (radius < 0) {
                if (width2 < height2)
                    radius = (-radius * width2) / 100;
                else
                    radius = (-radius * height2) / 100;
            }
            computeBounds(rectangle);
            rectangle.x += cx - radius;
            rectangle.y += cy - radius;
            rectangle.width = 2 * radius;
            rectangle.height = 2 * radius;
        } else
        if (s.equalsIgnoreCase("poly") || s.equalsIgnoreCase("polygon"))
        {
            // Polygon coordinates come as x,y pairs and the bounds are the min and max over all
            // vertices, so 10,10 40,5 20,30 gives x 10, y 5, width 30 and height 25.
            int idx = 0;
            int startX = areaelement.coordValues[idx++];
            if (startX < 0)
                startX = (-startX * width2) / 100;
            int startY = areaelement.coordValues[idx++];
            if (startY < 0)
                startY = (-startY * height2) / 100;
            int maxX = startX;
            int minX = startX;
            int maxY = startY;
            int minY = startY;
            while (idx < areaelement.coordValues.length)
            {
                int px = areaelement.coordValues[idx++];
                if (px < 0)
                    px = (-px * width2) / 100;
                int py = areaelement.coordValues[idx++];
                if (py < 0)
                    py = (-py * height2) / 100;
                if (px < minX)
                    minX = px;
                else
                if (px > maxX)
                    maxX = px;
                if (py < minY)
                    minY = py;
                else
                if (py > maxY)
                    maxY = py;
            }
            computeBounds(rectangle);
            rectangle.x += minX;
            rectangle.y += minY;
            rectangle.width = maxX - minX;
            rectangle.height = maxY - minY;
        }
    }

    /**
     * Outlines an area in coordinates local to g, which paintContent has already translated to the
     * object's corner; percentages resolve as in fillAreaBounds.
     */
    private void drawArea(Graphics g, DAreaElement areaelement)
    {
        if (!areaelement.parseCoords())
            return;
        int coords[] = areaelement.coordValues;
        String s = areaelement.getShape();
        // XOR mode swaps light gray and black and changes other pixels reversibly, so drawing the
        // same outline twice restores what was underneath.
        g.setColor(Color.lightGray);
        g.setXORMode(Color.black);
        if (s == null || s.equalsIgnoreCase("rect"))
        {
            int x1 = coords[0];
            if (x1 < 0)
                x1 = (-x1 * width2) / 100;
            int y1 = coords[1];
            if (y1 < 0)
                y1 = (-y1 * height2) / 100;
            int x2 = coords[2];
            if (x2 < 0)
                x2 = (-x2 * width2) / 100;
            int y2 = coords[3];
            if (y2 < 0)
                y2 = (-y2 * height2) / 100;
            g.drawRect(x1, y1, x2 - x1, y2 - y1);
        } else
        if (s.equalsIgnoreCase("circle"))
        {
            int cx = coords[0];
            if (cx < 0)
                cx = (-cx * width2) / 100;
            int cy = coords[1];
            if (cy < 0)
                cy = (-cy * height2) / 100;
            int radius = coords[2];
            if (radius < 0) {
                if (width2 < height2)
                    radius = (-radius * width2) / 100;
                else
                    radius = (-radius * height2) / 100;
            }
            g.drawOval(cx - radius, cy - radius, 2 * radius, 2 * radius);
        } else
        if (s.equalsIgnoreCase("poly") || s.equalsIgnoreCase("polygon"))
        {
            int idx = 0;
            int startX = coords[idx++];
            if (startX < 0)
                startX = (-startX * width2) / 100;
            int startY = coords[idx++];
            if (startY < 0)
                startY = (-startY * height2) / 100;
            int lastX = startX;
            int lastY = startY;
            while (idx < coords.length)
            {
                int px = coords[idx++];
                if (px < 0)
                    px = (-px * width2) / 100;
                int py = coords[idx++];
                if (py < 0)
                    py = (-py * height2) / 100;
                g.drawLine(lastX, lastY, px, py);
                lastX = px;
                lastY = py;
            }
            // Closes the polygon by joining the last vertex back to the first.
            g.drawLine(lastX, lastY, startX, startY);
        }
    }

    public ObjectPainter getObjectPainter()
    {
        return painter;
    }

    /**
     * Only the immediate parent counts; a ScrollBox further up is found by getAncestorScrollBox.
     */
    public ScrollBox getScrollBox()
    {
        Box box;
        if ((box = parentBox) != null && (box instanceof ScrollBox))
            return (ScrollBox)box;
        return null;
    }

    /**
     * Starts from the grandparent, so a directly enclosing ScrollBox is skipped and the next one
     * out is returned.
     */
    public ScrollBox getAncestorScrollBox()
    {
        Box box = parentBox;
        if (box != null)
            box = box.parentBox;
        for (; box != null; box = box.parentBox)
            if (box instanceof ScrollBox)
                return (ScrollBox)box;

        return null;
    }

    /**
     * Requests a repaint of the object's absolute rectangle grown by cssLayout.layoutPass on every
     * side: at (10,20), size 100x50 and layoutPass 2, the request is (8,18,104,54). Nothing
     * happens without a layout or pane.
     */
    public void reqRepaint()
    {
        Point point = new Point();

        findAbsolutePosition(point);

        if (cssLayout != null && cssLayout.pane != null) {
            int kludge = cssLayout.layoutPass;
            cssLayout.pane.reqRepaint(point.x-kludge, point.y-kludge, width2+2*kludge, height2+2*kludge);
        }
    }

    public void reqReflow() {
         super.reqReflow();
    }

    public void invalidate() {
         super.invalidate();
    }

    void paintContent(Graphics g, int x, int y, int w, int h)
    {
        // Visibility and alignment come from the parent's style, which is the same object as style
        // once setParentBox has run.
        BoxStyle2 styleInfo = parentBox.style;

        // not visible
        if ((styleInfo.flags & 1) == 0) {
            return;
        }

        // The object is bottom-aligned within h by default. verticalAlign 16 pins it to the top, and
        // 17 places it at h + w - height2.
        top = h - height2;

        if (styleInfo.verticalAlign == 16) {
            top = 0;
        } else if (styleInfo.verticalAlign == 17) {
            top = (h + w) - height2;
        }

        // The child graphics is translated to the object's corner and clipped to width2 by
        // height2, so the painter and drawArea can draw from 0,0.
        Graphics g2 = g.create(x, top, width2, height2);

        cssLayout.paintCallback(g2, painter);

        if (area != null) {
            drawArea(g2, area);
        }

        g2.dispose();

        // When style bit 2 is set, the painted rectangle is registered with the layout's layers.
        if ((styleInfo.flags & 2) != 0) {
            cssLayout.layers.addBoxRect(this, x, top, width2, height2);
        }
    }

    /**
     * Packs two values into one int, with paddingBottom in the upper 16 bits and paddingTop +
     * height2 in the lower bits, so 3 and 40 give 0x30028.
     */
    int computeWidth(int l, int t)
    {
        int size = style.paddingTop + height2;
        return (style.paddingBottom << 16) + size;
    }

    /**
     * Writes up to two span entries starting at index, 0 for spacing and then width2 for a fixed
     * size, and returns breakCount, which getContentHeight set to the number of enabled entries;
     * spans needs room for that many.
     */
    int getSpanHeight(int[] spans, int index)
    {
        if (hasSpacing)
            spans[index++] = 0;
        if (hasFixedSize)
            spans[index++] = width2;
        return super.breakCount;
    }

    /**
     * Computes width2 and height2 and passes them to the painter. Width comes from
     * width, then from the scaled preferred width, else 50; height follows the same
     * order with height. Returns the span count later used by getSpanHeight.
     */
    int getContentHeight()
    {
        // Keeps the font of an AWT component painter in step with the style font before its
        // preferred size is read.
        if (painter instanceof Component && ((Component)painter).getFont() != style.font())
            ((Component)painter).setFont(style.font());
        Box box = parentBox;
        // Percentage sizes resolve against the nearest BlockBox ancestor; when there is none, box
        // stays null and style sizes are used as plain values.
        for (; box != null && !(box instanceof BlockBox); box = box.parentBox) ;
        int objwidth = painter.getPrefWidth();
        int objheight = painter.getPrefHeight();
        if (style.width >= 0) {
            // With dirty bit 0x100000 set, style.width is a percentage of the block's width: 50 in
            // a 600-wide block gives 300.
            if (box != null && (style.dirtyFlags & 0x100000) != 0) {
                super.inlineWidth = width2 = (style.width * box.width) / 100;
            } else {
                super.inlineWidth = width2 = style.width;
            }
        } else
        if (objwidth > 0) {
            // Preferred sizes are scaled by baseFontSize/256: a 100 pixel preference with
            // baseFontSize 512 becomes 200.
            super.inlineWidth = width2 = (objwidth * cssLayout.baseFontSize) >> 8;
        } else { // default
            super.inlineWidth = width2 = 50;
        }

        if (style.height >= 0) {
            // Dirty bit 8 treats style.height as a percentage of the block's height, in the same
            // way as the width.
            if (box != null && (style.dirtyFlags & 8) != 0) {
                // A percentage height is taken from box.height only when that value is not negative.
                if (box.height >= 0) {
                    height2 = (style.height * box.height) / 100;
                } else if (objheight > 0) {
                    // Otherwise the scaled preferred height is used, and 10 when there is none.
                    height2 = (objheight * cssLayout.baseFontSize) >> 8;
                } else {
                    height2 = 10;
                }
            } else {
                height2 = style.height;
            }
        } else
        if (objheight > 0) {
            height2 = (objheight * cssLayout.baseFontSize) >> 8;
        } else { // default
            height2 = 50;
        }

        // some images have no height or width attributes, so
        // we use other size value (if set using CSS attributes) to
        // compute the missing size value. This keeps the aspect
        // ratio for the image.

        if (painter instanceof ImagePainter) {
            // When style sets only one dimension, the other follows the painter's preferred ratio:
            // a styled height of 100 with a 200x50 preference gives width 400. The zero checks
            // avoid dividing by zero.
            if (style.height >= 0 && style.width < 0 && objheight != 0) {
                super.inlineWidth = width2 = (height2 * objwidth)/objheight;
            } else if (style.width >= 0 && style.height < 0 && objwidth != 0) {
                height2 = (width2 * objheight)/objwidth;
            }
        }

        // The painter learns its final size here, before breakCount is counted.
        painter.setPainterSize(width2, height2);

        super.breakCount = 0;
        // Style flag 4 turns off both span entries, so breakCount stays 0.
        if ((style.flags & 4) != 0)
        {
            hasFixedSize = false;
            hasSpacing = false;
        }
        if (hasSpacing)
            super.breakCount++;
        if (hasFixedSize)
            super.breakCount++;
        return super.breakCount;
    }

    /**
     * Drops the highlighted area and unlinks the painter only while it still points back to this
     * box, so a painter already given to another box keeps its link.
     */
    void detach()
    {
        super.detach();
        area = null;
        if (painter != null && painter.getBox() == this)
        {
            painter.setBox(null);
            painter = null;
        }
    }

    /**
     * Every point maps to this box, with y moved up by the top padding.
     */
    Box mapPoint(int l, int t, Point point)
    {
        point.x = l;
        point.y = t - style.paddingTop;
        return this;
    }

    void computeBounds(Rectangle rectangle)
    {
        Point point = new Point();

        findAbsolutePosition(point);

        rectangle.x = point.x;
        rectangle.y = point.y;
        rectangle.width = width2;
        rectangle.height = height2;
    }

    /**
     * Adds top here and lets each ancestor add its share; the walk ends at a ScrollBox, whose
     * version adds nothing, so positions inside one are relative to its content.
     */
    public void findAbsolutePosition(Point point)
    {
        point.y += top;
        if (parentBox != null)
            parentBox.findAbsolutePosition(point);
    }

    /**
     * Returns the first area of the linked map, in the order getAreas lists them, that contains
     * the point; width2 and height2 let percentages resolve. Without a map or a hit it falls back
     * to the element node.
     */
    DNode findAreaAt(int i, int j)
    {
        DMapElement dMapElement = findMap();
        if (dMapElement != null) {
			 for (int n = 0; n < dMapElement.getAreas().getLength(); n++) {
				 DAreaElement dareaelement = (DAreaElement)dMapElement.getAreas().item(n);
				 if (dareaelement.containsPoint(i, j, width2, height2))
				 {
					 return dareaelement;
				 }
			 }
		 }

        return getNode();
    }

    /**
     * Null once the box has no parent.
     */
    DNode getNode() {
        if (parentBox == null) {
            return null;
        }
        return parentBox.getNode();
    }

    private DMapElement findMap()
    {
        DNode dnode = getNode();

        if (dnode instanceof DElement)
        {
            DElement element = (DElement)dnode;
            // usemap attribute
            String s = element.getAttribute(HTML.ATTR_USEMAP);
            // Needs at least two characters. A '#' after the first character splits off the name
            // after it, so "page.html#nav" gives "nav"; otherwise the first character is dropped,
            // so "#nav" gives "nav".
            if (s != null && s.length() > 1)
            {
                int i = s.indexOf("#");
                if (i > 0)
                    s = s.substring(i + 1);
                else
                    s = s.substring(1);
                DMapElement map = null;

                // An item with that name that is not a map element yields null instead of an
                // exception.
                try {
                    map = (DMapElement) element.doc.getMaps().namedItem(s);
                } catch (ClassCastException cce) {
                }

                return map;
            }
        }
        return null;
    }

    /**
     * Code 21 on an area makes it the highlighted area and 22 clears it, and both repaint the
     * object; other codes and nodes are ignored.
     */
    void onAreaChanged(DNode dnode, int i)
    {
        if (dnode instanceof DAreaElement)
            if (i == 22)
            {
                area = null;
                reqRepaint();
            } else
            if (i == 21)
            {
                area = (DAreaElement)dnode;
                reqRepaint();
            }
    }

    /**
     * Walks up the ancestors while no color is found, but stops at an ancestor with a background
     * image without reading its color, so the result is then null.
     */
    public Color getBackgroundColor()
    {
        Color color = style.backgroundColor;
        for (Box box = parentBox; box != null && color == null && box.style.image == null; box = box.parentBox)
            color = box.style.backgroundColor;
        return color;
    }

    /**
     * Shares the parent's style object rather than copying it, and pushes its text and background
     * colors to the painter.
     */
    void setParentBox(Box box)
    {
        super.setParentBox(box);
        this.style = box.style;
        Color color;
        if ((color = box.style.color) != null)
            painter.setForeground(color);
        if ((color = box.style.backgroundColor) != null)
            painter.setBackground(color);
    }

    ObjectBox(ObjectPainter objectpainter, LayoutContext layout)
    {
        super(layout);
        // hasSpacing keeps its initial value true.
        hasFixedSize = false;
        width2 = 0;
        height2 = 0;
        top = 0;
        area = null;
        painter = objectpainter;
    }

    /**
     * Hidden when bit 1 of any style from this box up to the root is clear. Under an AbsoluteBox
     * it is also hidden when any child there has a higher zIndex; the maximum starts at 0, so a
     * negative zIndex there always hides the box.
     */
    public boolean checkIfVisible() {
        boolean visible = true;

        Box actor = this;

        while (actor != null) {
            if ((actor.style.flags & 1) == 0) {
                visible = false;
                break;
            }
            actor = actor.parentBox;
        }

        if (visible && parentBox instanceof AbsoluteBox) {
            int max_indent = 0;

            for (Box box = ((AbsoluteBox)parentBox).first; box != null; box = box.next) {
                max_indent = Math.max(max_indent, box.style.zIndex);
            }

            if (max_indent > style.zIndex) {
                visible = false;
            }
        }

        return visible;
    }
}
