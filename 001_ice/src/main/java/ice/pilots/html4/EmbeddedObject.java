/*
 * Wraps an element's embedded content as a viewport that works in one of two modes: an LPilot that
 * is sized and painted directly inside the layout, or another kind of pilot whose component sits
 * in an embedded container made by the renderer's pane. Sizing, painting and resizing all branch
 * on whether container is set, and fall back to the stored preferred size when neither source
 * answers. The constructor registers the object with the element's pilot; setBox adds the
 * container to the layout box, and dispose detaches the container and drops the element and box.
 */
package ice.pilots.html4;

import ice.storm.LPilot;
import ice.storm.Pilot;
import ice.storm.Viewport;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import ice.dombase.HTML;

public class EmbeddedObject extends Viewport implements ObjectPainter {

    /**
     * Starts at 0; the first draw of an LPilot with a positive preferred width sets it to 1, and
     * it is not cleared again here, so that reflow request happens once.
     */
    private int reflowPending;

    /**
     * Fallback size when neither a container preferred size nor an LPilot is available; prefWidth
     * gets the same default of 10 in the constructor.
     */
    private int prefWidth, prefHeight = 10;

    ObjectBox box;

    private DElement element;

    private static int embedCount = 0;

    /**
     * Attributes 119 and TAG_IFRAME only mark the document mutated and ask the renderer to repaint
     * or relayout; any other attribute reloads the iframe when the element passed in, not
     * this.element, is an iframe.
     */
    public void onElementAttrChange(DElement element, DAttr attr) {
        switch (attr.nameId) {

        case 119:
        case HTML.TAG_IFRAME:

            this.element.doc.mutate();
            this.element.doc.pilot.getRenderer().repaintOrRelayout();

            break;

        default:

            if (((DNode) element).nameId == HTML.TAG_IFRAME) {
                DIFrameElement frChild = (DIFrameElement) element;
                frChild.getPilot().layoutState.loadIframe(frChild, this);
            }
        }
    }

    public Container getContainer() {
        return element.getPilot().getViewportContainer();
    }

    /**
     * An LPilot replaces any previous pilot without going through super, so no container is
     * created for it; other pilots go through super, and a container is made only once, and only
     * if the pilot yields a component.
     */
    public void setPilot(Pilot pilot) {

        if (pilot instanceof LPilot) {

            if (this.pilot != null) {
                releasePilot();
            }
            this.pilot = pilot;

        } else {

            super.setPilot(pilot);

            Component pilotComponent = getPilotComponent();

            if (pilotComponent != null && container == null) {
                container = element.getPilot().getRenderer().pane.createEmbeddedContainer(this, pilotComponent);
            }
        }

    }

    /**
     * A visible container paints itself, so nothing is drawn; a hidden one gets a light gray
     * outline whose width and height are reduced by one so it stays inside the component's bounds.
     * For an LPilot the first draw only requests reflow and repaint, and later draws paint.
     */
    public void draw(Graphics graphics) {

        if (container != null) { // A Component.

            if (container.isVisible()) {
                return;
            }

            graphics.setColor(Color.lightGray);

            Dimension size = container.getSize();

            graphics.drawRect(0, 0, size.width - 1, size.height - 1);

        } else { // An LPilot.

            Pilot pilot = getPilot();

            if (pilot instanceof LPilot) {

                if ((reflowPending == 0) && getPrefWidth() > 0) {

                    box.reqReflow();
                    box.reqRepaint();

                    reflowPending = 1;

                } else {
                    ((LPilot) pilot).paint(graphics);
                }
            }
        }
    }

    /**
     * Prefers the container's preferred height, then the LPilot's height; a null preferred size
     * falls through to prefHeight.
     */
    public int getPrefHeight() {

        if (container != null) { // Is a Component.

            Dimension size = container.getPreferredSize();

            if (size != null) {
                return size.height;
            }

        } else { // Is an LPilot.

            Pilot pilot = getPilot();

            if (pilot instanceof LPilot) {
                return ((LPilot) pilot).getHeight();
            }
        }

        return prefHeight;
    }

    public int getPrefWidth() {

        if (container != null) {

            Dimension size = container.getPreferredSize();

            if (size != null) {
                return size.width;
            }

        } else {

            Pilot pilot = getPilot();

            if (pilot instanceof LPilot) {
                return ((LPilot) pilot).getWidth();
            }
        }

        return prefWidth;
    }

    /**
     * Does nothing when there is neither a container nor an LPilot.
     */
    public void setPainterSize(int width, int height) {

        if (container != null) {

            container.setSize(width, height);

        } else {

            Pilot pilot = getPilot();

            if (pilot instanceof LPilot) {
                ((LPilot) pilot).setSize(width, height);
            }
        }
    }

    public ObjectBox getBox() {
        return box;
    }

    /**
     * setPilot does not add the container to the pane itself, so the container only joins the
     * layout if it already exists when the box is set.
     */
    public void setBox(ObjectBox box) {
        this.box = box;

        if (container != null) {
            element.getPilot().getRenderer().pane.addBoxComponent(box, container);
        }
    }

    public void setBackground(Color color) {
    }

    public void setForeground(Color color) {
    }

    /**
     * Removes the container from its parent before the references are cleared, so the component
     * does not stay in the pane after disposal.
     */
    public void dispose() {

        if (container != null) {

            Container parent = container.getParent();

            if (parent != null) {
                parent.remove(container);
            }
        }

        element = null;
        box = null;

        super.dispose();
    }

    void setPrefSize(int width, int height) {
        this.prefWidth = width;
        this.prefHeight = height;
    }

    /**
     * The counter grows on every call, even for named elements, so an unnamed third element
     * becomes "embed3" even when the first two had names.
     */
    private static String getOrMakeName(DElement element) {
        embedCount++;
        String n = element.getName();
        if (n == null) {
            n = "embed" + String.valueOf(embedCount);
        }
        return n;
    }

    EmbeddedObject(DElement element) {

        // The name has to be computed in a static helper because super must run before any field
        // is assigned.
        super(getOrMakeName(element));

        // Default preferred width until the content reports its own.
        prefWidth = 10;
        reflowPending = 0;
        this.element = element;
        // The element is stored before registration, so the pilot sees a fully set up child.
        this.element.getPilot().addViewportChild(this);
    }

}
