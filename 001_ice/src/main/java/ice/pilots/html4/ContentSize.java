/*
 * Sends box placement, hit testing, measuring, painting, relayout and box lookups to one
 * ContainerBox root, which it creates at construction and passes itself to. placeBox picks the
 * layer of the nearest positioned ancestor. measureBox lets refresh fill two scratch fields and
 * keeps only the growth.
 */
package ice.pilots.html4;

import java.awt.Graphics;
import java.awt.Point;

class ContentSize {

    ContainerBox layoutRoot;

    int tempHeight = 0;
    int tempWidth = 0;

    void placeBox(Box newBox, Box parentBox) {
        ContainerBox layoutRoot = this.layoutRoot;
        // Walks up from parentBox. The first ancestor with position 125 or 126 that has a layer
        // wins; an ancestor with no layer resets to the root and the walk goes on.
        for (Box parentBox2 = parentBox;
	     parentBox2 != null; parentBox2 = parentBox2.parentBox)
            if (parentBox2.style.position == 125
                || parentBox2.style.position == 126) {
                layoutRoot = this.layoutRoot.findLayer(parentBox2);
                if (layoutRoot != null)
                    break;
                layoutRoot = this.layoutRoot;
            }
        layoutRoot.addBox(newBox, parentBox);
    }

    Box findBoxAt(int mouseX, int mouseY, Point boxRegion) {
        return layoutRoot.hitTestLayers(mouseX, mouseY, boxRegion);
    }

    void measureBox(Box src) {
        // Both are reset before refresh. Afterwards src.width and src.height can only grow, never
        // shrink.
        tempHeight = 0;
        tempWidth = 0;
        layoutRoot.refresh(src);
        if (tempWidth > src.width)
            src.width = tempWidth;
        if (tempHeight > src.height)
            src.height = tempHeight;
    }

    void paint(Graphics pane) {
        layoutRoot.paintLayers(pane);
    }

    void relayout() {
        layoutRoot.clearLayers();
    }

    Box getBoxFor(DNode domBox) {
        return layoutRoot.findBoxByNode(domBox);
    }

    void replaceBox(Box box, Box conflict) {
        layoutRoot.replaceBox(box, conflict);
    }

    ContentSize() {
        tempHeight = 0;
        layoutRoot = new ContainerBox(true, null, this);
    }

}
