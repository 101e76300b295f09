/*
 * A block box whose real content lives in a separate inner BlockBox, laid out through
 * layoutScrollable and painted through paintScrollable, while paint itself draws nothing. The
 * constructor builds that inner box from a copy of the parent style. resolveBox routes ObjectBox
 * children to this box and everything else into the content, and mapPoint shifts hit tests by the
 * offsets from setScrollPosition. Absolute positions stop here because findAbsolutePosition adds
 * nothing.
 */
package ice.pilots.html4;

import java.awt.Graphics;
import java.awt.Point;

public class ScrollBox extends BlockBox
{
    private int scrollX;
    private int scrollY;
    private BlockBox content;
    private BoxPainter boxes;
    
    public ObjectBox getObjectBox() {
        Box box = first;
        return (box != null && box instanceof ObjectBox)
            ? (ObjectBox)box : null;
    }

    public ScrollBox getAncestorScrollBox()
    {
        for (Box box = parentBox; box != null; box = box.parentBox)
            if (box instanceof ScrollBox)
                return (ScrollBox)box;

        return null;
    }

    public void paintScrollable(Graphics g)
    {
        content.paint(g);
    }

    public void layoutScrollable(int w, int h)
    {
        // Floats kept from the previous layout are dropped before the new pass.
        boxes.clearBoxes();

        int width = w;

        // content.minWidth serves as the minimum layout width.
        if (width < content.minWidth)
            width = content.minWidth;

        FlowContext flowContext = new FlowContext(0, width);
        content.layout(width, h, flowContext);
        // Float clearance is added to content.height, the value getScrollableHeight reports.
        content.height += flowContext.advanceTo(width);

        // Floats collected during this layout are kept in boxes.
        Box box = flowContext.getFloatHead();
        if (box != null)
            boxes.appendBox(box);
    }

    public int getScrollableHeight()
    {
        return content.height;
    }

    public int getScrollableWidth()
    {
        return content.width;
    }

    public void paint(Graphics g)
    {
    }

    void onReset()
    {
        content.onReset();
    }

    void findAbsolutePosition(Point point)
    {
    }

    /**
     * The first argument is the vertical offset and the second the horizontal one, matching how
     * mapPoint adds them.
     */
    public void setScrollPosition(int i, int j)
    {
        scrollY = i;
        scrollX = j;
    }

    Box mapPoint(int i, int j, Point point)
    {
        // A hit on the content itself, or no hit, reports this box instead.
        Box box = content.mapPoint(i + scrollY, j + scrollX, point);
        if (box == null || box == content)
            box = this;
        return box;
    }

    Box resolveBox(Box box)
    {
        // ObjectBox children attach to this box, where getObjectBox looks for one as the first
        // child.
        if (box instanceof ObjectBox) {
            super.resolveBox(box);
        } else {
            content = (BlockBox)content.resolveBox(box);
        }
        return this;
    }

    void detach()
    {
        // The content is detached and dropped before this box's own detach.
        content.detach();
        content = null;

        super.detach();
    }

    ScrollBox(DElement element, BoxStyle2 parentStyle, LayoutContext layout, byte kind)
    {
        super(element, parentStyle, layout, kind);
        boxes = new BoxPainter();
        BoxStyle2 contentStyle = new BoxStyle2(layout.styleContext, parentStyle);

        contentStyle.display = 41;
        contentStyle.copyFrom(parentStyle);

        // The content shares this box's element and kind but has its own style, and is parented
        // here so position walks end at this box.
        content = new BlockBox(element, contentStyle, layout, kind);
        content.setParentBox(this);

        if (contentStyle.image != null)
            content.loadImage(layout.document);
    }
}
