package ice.storm;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * The divider class that is used in framesets.
 */
public class FramesDivider implements MouseMotionListener, MouseListener {

    /**
     * The component that represents this divider.
     */
    protected Component component = null;

    public int moved_Y = 0;
    public int moved_X = 0;
    /**
     * Both widths default to 4; setProperty may change them.
     */
    public int y_width = 4;
    public int x_width = 4;

    private Point lastPressPoint;

    private boolean dragged = false;

    private FrameSet frameset;

    public void mouseExited(MouseEvent e) {

    }

    public void mouseClicked(MouseEvent e) {

    }

    public void mouseMoved(MouseEvent e) {

    }

    /**
     * Must be set before the mouse enters or is released, because those handlers dereference
     * frameset whenever component is non-null.
     */
    public void setFramesetInfo(FrameSet fs) {
        this.frameset = fs;
    }

    public void mouseDragged(MouseEvent e) {
        dragged = true;
    }


    /**
     * Set the properties of this divider
     *
     * @param name  - the name of this property
     * @param value - the value of this property
     */
    public void setProperty(String name, String value) {
        // "no" or "0" hides the divider by zeroing both widths. Other values leave them unchanged.
        if ((name.equalsIgnoreCase("frameborder"))) {
            if (value.equalsIgnoreCase("no") || value.equalsIgnoreCase("0")) {
                x_width = 0;
                y_width = 0;
            }
        }

        if ((name.equalsIgnoreCase("border"))) {
            // strip trailing characters until the rest parses as a number
            for (int i = 0; ; i++) {
                try {
                    x_width = Integer.parseInt(value.substring(0, value.length() - i));
                    y_width = Integer.parseInt(value.substring(0, value.length() - i));
                    break;
                } catch (Exception e) {
                    // Gives up once every character is stripped or after 30 attempts, leaving the
                    // widths unchanged.
                    if (value.length() == i) break;

                    else if (i > 30) break;
                }
            }
        }

    }

    /**
     * Return the component representing this divider.
     *
     * @return the component representing this divider.
     */
    public Component getComponent() {
        return component;
    }

    /**
     * Called when mouse has released.
     * If the divider was dragged, reports the move to the frameset.
     *
     * @param e mouse event data
     */
    public void mouseReleased(MouseEvent e) {
        // Uses the point saved by mousePressed. A release without a drag only restores the cursor.
        if (component != null) {
            if (dragged) {
                // Orientation 1 reports the vertical delta (matching the N_RESIZE cursor in
                // mouseEntered); any other value reports the horizontal one.
                if (frameset.getOrientation() == 1) {
                    frameset.dividerMoved((e.getPoint().y - lastPressPoint.y), this);
                } else {
                    frameset.dividerMoved((e.getPoint().x - lastPressPoint.x), this);
                }
            }

            Cursor cursor = new Cursor(Cursor.DEFAULT_CURSOR);
            component.setCursor(cursor);

            // Cleared so a later click without dragging reports no move.
            dragged = false;
        }
    }

    /**
     * Called when user clicked (pressed) somewhere in the divider.
     * Sets the move cursor and remembers the press point.
     *
     * @param e mouse event data
     */
    public void mousePressed(MouseEvent e) {
        if (component != null) {
            Cursor cursor = new Cursor(Cursor.MOVE_CURSOR);
            component.setCursor(cursor);

            // Origin for the delta computed in mouseReleased.
            lastPressPoint = e.getPoint();
        }
    }

    /**
     * Called when the mouse pointer enters the divider component.
     * Sets a resize cursor matching the frameset orientation.
     *
     * @param e mouse event data
     */
    public void mouseEntered(MouseEvent e) {

        if (component != null) {
            if (frameset.getOrientation() == 1) {
                Cursor cursor = new Cursor(Cursor.N_RESIZE_CURSOR);
                component.setCursor(cursor);

            } else {
                Cursor cursor = new Cursor(Cursor.W_RESIZE_CURSOR);
                component.setCursor(cursor);
            }
        }
    }

    /**
     * Removes the divider component from its parent and drops all references.
     */
    void detach() {
        if (component != null) {
            component.removeMouseListener(this);
            component.removeMouseListener(this);

            Container parent = component.getParent();
            if (parent != null) {
                parent.remove(component);
            }
        }
        // Once component is null, every mouse handler does nothing.
        frameset = null;
        lastPressPoint = null;
        component = null;
    }

    /**
     * Construct the divider with default properties.
     *
     * @param component a component that represents this divider.
     */
    public FramesDivider(Component component) {
        this.component = component;
    }
}
