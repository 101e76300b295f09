/*
 * Renders an HTML checkbox input as a JCheckBox whose checked and disabled states are copied from
 * the element at construction and on each attribute change. Events pass through the pane before
 * Swing sees them. Mouse events are consumed before Swing's handling, so the box never toggles
 * itself and its state follows the element only.
 */
package ice.pilots.html4.swing;

import ice.pilots.html4.DAttr;
import ice.pilots.html4.DElement;
import ice.pilots.html4.DInputElement;
import ice.pilots.html4.ObjectBox;
import ice.pilots.html4.ObjectPainter;

import java.awt.AWTEvent;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;

/**
 *  JCheckBox component for <INPUT type="checkbox"> elements.
 */

class SwingCheckBox extends JCheckBox implements DomSyncable, ObjectPainter {
    private ObjectBox box;
    private DInputElement input;
    private SwingDocPane pane;

    protected void processEvent(AWTEvent evt) {
        // When the pane returns true, processEvent still routes mouse events to processMouseEvent,
        // which drops them.
        if (pane.handleEvent(this, evt)) {
            super.processEvent(evt);
        }
    }

    public void syncDom(int x, int y, boolean bVisible) {
        setLocation(x, y);
        setVisible(bVisible);
    }

    /**
     * Do nothing.
     */
    public void draw(Graphics g) {        
    }

    public boolean isManagingFocus() {
        return true;
    }
    public boolean isFocusTraversable()
    {
    	return false;
    }
    public boolean isFocusable()
    {
    	return true;
    }

    /**
     * Disables Swing's focus traversal keys so Tab reaches the pane as a key event.
     */
    public boolean getFocusTraversalKeysEnabled() {
        return false;
    }

    public void setPainterSize(int width, int height) {
        setSize(width, height);
    }

    public int getPrefHeight() {
        return getPreferredSize().height;
    }

    public int getPrefWidth() {
        return getPreferredSize().width;
    }

    public ObjectBox getBox() {
        return box;
    }

    public void setBox(ObjectBox box) {
        this.box = box;
        pane.addBoxComponent(box, this);
    }

    public void dispose() {
        Container parent = getParent();
        if (parent != null) {
            parent.remove(this);
        }
    }

    // deactivates mouse events
    protected void processMouseEvent(MouseEvent e) {
        e.consume();
    }

    public void onElementAttrChange(DElement element, DAttr attr) {
        updateEnabled();
        // Only a differing checked state is copied to the box.
        if (input.getChecked() != isSelected()) {
            setSelected(input.getChecked());
        }
    }

    private void updateEnabled()  {
        setEnabled(!input.getDisabled());
    }

    SwingCheckBox(SwingDocPane docPanel, DElement element) {
        this.pane = docPanel;
        this.input = (DInputElement) element;
        setSelected(input.getChecked());
        updateEnabled();
        // Non-opaque, so the page behind shows around the check mark.
        setOpaque(false);
    }
}
