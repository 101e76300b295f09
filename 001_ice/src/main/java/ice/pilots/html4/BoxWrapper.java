/*
 * Makes a box float. The constructor keeps the content as given if it has display type 1, and
 * otherwise wraps it in a new BlockBox. Either way it parents the content to this wrapper, which
 * reports display type 2 and zero size. During width computation the wrapper takes no width and
 * hands its content to the nearest block ancestor's placeFloat. Position, visibility and detach
 * requests are forwarded to ancestors or to the content.
 */
package ice.pilots.html4;

import java.awt.Point;

class BoxWrapper extends Box {

    public String toString() {
        DNode dn = getNode();
        String de = "NoNode";
        if (dn != null) de = dn.toString();
        return "floatbox[" + de + "]";
    }

    int computeWidth(int contentWidth, int elementWidth) {

        Box b = this.parentBox;
        // Walks up to the nearest ancestor with display type 1 and casts it to BlockBox. If there
        // is no such ancestor, the content is not placed, but the wrapper still returns width 0.
        while (b != null && b.getDisplayType() != 1) {
            b = b.parentBox;
        }

        if (b != null) {
            ((BlockBox) b).placeFloat(content);
        }
        return 0;
    }

    int getDisplayType() {
        return 2;
    }

    DNode getNode() {
        return element;
    }

    Box getContent() {
        return content;
    }

    void detach() {
        super.detach();
        element = null;
        if (content != null) {
            content.detach();
            content = null;
        }
    }

    void findAbsolutePosition(Point p) {
        // The wrapper's own x and y are not added. The offset comes from whichever is found first
        // going up: a TableCellBox ancestor (its x, its y plus verticalOffset, then its parent's
        // chain) or a ContainerBox ancestor.
        Box b = parentBox;
        while (b != null) {
            if (b instanceof TableCellBox) {
                p.x += b.x;
                p.y += b.y + ((TableCellBox) b).verticalOffset;
                if (b.parentBox != null) {
                    b.parentBox.findAbsolutePosition(p);
                }
                return;
            }
            if (b instanceof ContainerBox) {
                b.findAbsolutePosition(p);
                return;
            }
            b = b.parentBox;
        }
    }

    void updateVisibility(short mode, boolean recursive) {
        content.updateVisibility(mode, recursive);
    }

    BoxWrapper(DElement element, Box box) {
        super(element,
                new BoxStyle2(box.cssLayout.styleContext, box.style),
                box.cssLayout);

        if (box.getDisplayType() == 1) {
            content = box;
        } else {
            content = new BlockBox(element, box.style, box.cssLayout, (byte) 0);

            content = content.resolveBox(box);
        }

        content.setParentBox(this);

        height = 0;
        width = 0;
        maxWidth = 0;
        minWidth = 0;

        breakCount = 0;
        inlineWidth = 0;
        inlineWidth = 1;
    }

    private Box content;
}
