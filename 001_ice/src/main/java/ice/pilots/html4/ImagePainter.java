/*
 * Paints an image for an ObjectBox and follows its AWT loading through imageUpdate. When size bits
 * arrive while the preferred size is unknown, the box is invalidated and reflowed unless a
 * property turns that off. A full load or a new frame becomes displayedImage and asks for a
 * repaint. An error or abort marks the image broken, and draw then paints a placeholder cross.
 */
package ice.pilots.html4;

import ice.util.Defs;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;
import ice.dombase.HTML;

class ImagePainter implements ImageObserver, ObjectPainter {

    private static boolean reflowOnImages
	= !Defs.sysPropertyBoolean("ice.pilots.html4.doNotReflowOnImages", false);

    static final int DEFAULT_WIDTH = 10;
    static final int DEFAULT_HEIGHT = 10;

    private ObjectBox box;
    /**
     * -1 means no painter size, so drawScaled draws at the image's own size.
     */
    private int painterWidth = -1;
    private int painterHeight = -1;
    private boolean loaded;
    private boolean broken;
    private int prefHeight = -1;
    private int prefWidth = -1;
    private Image image;
    /**
     * Last image that fully loaded or showed a frame; while a new image loads, draw paints it
     * underneath so the old picture stays visible.
     */
    private Image displayedImage;

    void setImage(Image image) {
	this.image = image;
        broken = false;
        loaded = false;
        prefWidth = -1;
        prefHeight = -1;
        // show the new image at once when it is already prepared
        if (ThePilot.prepareImage(image, this))
            displayedImage = image;
        if (box != null)
            box.reqRepaint();
    }

    public boolean imageUpdate(Image image, int infoflag,
                               int x, int y,
                               int width, int height) {
        try {
            Box box = this.box;
            // For a stale image or a painter with no box, updates continue only until the load
            // finishes, fails or yields a frame.
            if (image != this.image || box == null)
                return (infoflag & (ALLBITS | FRAMEBITS | ERROR | ABORT)) == 0;
	    if ((infoflag & (ERROR | ABORT)) != 0) {
		broken = true;
		return false;
	    }
            // A reflow is requested only while either preferred size is still unknown and the
            // image has not fully loaded.
            if ((infoflag & (WIDTH | HEIGHT)) != 0
                && (prefWidth < 0 || prefHeight < 0)
                && !loaded) {
                // actual size of the image available, start a reflow
                box.invalidate();
                if (reflowOnImages)
                    box.reqReflow();
            }
            if ((infoflag & ALLBITS) != 0) {
                DNode node = box.getNode();
                if (node != null)
	    		node.doc.processEvent(13, node);
                loaded = true;
                box.reqRepaint();
                displayedImage = this.image;
                return false;
            }
	    if ((infoflag & FRAMEBITS) != 0) {
		try {
		    // Holds the notifying thread 50 ms per frame; afterwards a repaint happens only with
		    // autoRepaint on, and true keeps frames coming.
		    Thread.sleep(50L);
		} catch (Exception e) { }
                loaded = true;
		displayedImage = this.image;
		if (box == null)
		    return false;
                if (box.cssLayout == null)
		    return false;
                if (box.cssLayout.autoRepaint)
                    box.reqRepaint();
	    } 
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // Draws the image scaled to the painter size when that differs
    // from the image's own size.
    private static void drawScaled(Graphics pane, Image image, ImageObserver observer,
                                   int prefWidth, int prefHeight,
                                   int painterWidth, int painterHeight) {
        // Scales only when a painter size is set and differs from the preferred size: pref 20x10
        // with painter 40x20 draws at 40x20.
        if (painterWidth >= 0 && painterHeight >= 0
            && (painterWidth != prefWidth || painterHeight != prefHeight)) {
            try {
                pane.drawImage(image, 0, 0,
                               painterWidth, painterHeight,
                               observer);
            } catch (Exception ex) { }
        } else {
            try {
                pane.drawImage(image, 0, 0, observer);
            } catch (Exception ex) { }
        }
    }

    public void draw(Graphics pane) {
        if (image == null || broken) {
            pane.setColor(Color.white);
            // Placeholder: a white 9x9 square with a red cross from (2,2) to (7,7) and (2,7) to
            // (7,2), framed when a painter size is known.
            pane.fillRect(0, 0, DEFAULT_WIDTH - 1, DEFAULT_HEIGHT - 1);
	    if (painterWidth > 0 && painterHeight > 0) {
        	pane.setColor(Color.gray);
        	pane.draw3DRect(0, 0, painterWidth - 1, painterHeight - 1, false);
	    }
            pane.setColor(Color.red);
            pane.drawLine(2, 2, DEFAULT_WIDTH - 3, DEFAULT_HEIGHT - 3);
            pane.drawLine(2, DEFAULT_WIDTH - 3, DEFAULT_WIDTH - 3, 2);
        } else {
            // Drawn with a null observer, so updates for the old image do not reach imageUpdate.
            if (displayedImage != null && displayedImage != image)
                drawScaled(pane, displayedImage, null, prefWidth, prefHeight, painterWidth, painterHeight);

            drawScaled(pane, image, this, prefWidth, prefHeight, painterWidth, painterHeight);
        }
    }

    public void setBackground(Color background) { }

    public void setForeground(Color foreground) { }

    public int getPrefHeight() {
        // Image.getHeight gives -1 until known, so the query repeats on each call and 10 is
        // returned meanwhile.
        if (image != null && prefHeight < 0)
            prefHeight = image.getHeight(this);
        return prefHeight < 0 ? DEFAULT_HEIGHT : prefHeight;
    }

    public int getPrefWidth() {

        if (image != null && prefWidth < 0)
            prefWidth = image.getWidth(this);
        return prefWidth < 0 ? DEFAULT_WIDTH : prefWidth;
    }

    public void setPainterSize(int w, int h) {
	this.painterWidth = w;
	this.painterHeight = h;
    }

    public ObjectBox getBox() {
        return box;
    }

    public void setBox(ObjectBox box) {
        this.box = box;
    }

    public void dispose() { }

    public void onElementAttrChange(DElement objectElement, DAttr attrElement) {
        final int tag = attrElement.nameId;
        if (tag == 102 || tag == 119
            || tag == HTML.TAG_IFRAME) {
            final ElementPainterFactory layoutState =
                objectElement.getPilot().layoutState;
            String value = attrElement.getValue();
            if (value != null) {
                Image newImage = layoutState.loadImage(objectElement.doc.resolveUrl(value));
                if (null != newImage)
		    setImage(newImage);
            }
        }
    }

    /**
     * Until setBox attaches a box, updates cannot trigger repaints or reflows.
     */
    ImagePainter(Image image) {
        this.image = image;
    }

}
