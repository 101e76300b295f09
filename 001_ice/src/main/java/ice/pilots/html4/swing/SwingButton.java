/*
 * Renders an HTML input button as a JButton on the document pane. setBox registers it with the
 * pane's container, and syncDom positions and shows it after layout. Every AWT event is first
 * offered to the pane, which decides whether Swing handles it too. The label starts as the given
 * default, is replaced by the element's value, and follows later value changes.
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

import javax.swing.JButton;

/**
 *  JButton component for <INPUT type="button"> class elements.
 */

class SwingButton extends JButton implements DomSyncable, ObjectPainter {
    private ObjectBox box;
    private DInputElement input;
    private SwingDocPane pane;

    protected void processEvent(AWTEvent evt) {
        // The pane sees the event first; a false return keeps Swing's own handling from running.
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
     * Tab and Shift-Tab then arrive as ordinary key events, so they reach the pane's key dispatch
     * instead of moving focus.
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
        // addBoxComponent places the button either in the view panel or in the enclosing scroll
        // box's view.
        pane.addBoxComponent(box, this);
    }

    public void dispose() {
        Container parent = getParent();
        if (null != parent ) {
            parent.remove(this);
        }
    }

    public void onElementAttrChange(DElement element, DAttr attr) {
        String value = input.getValue();
        // A new label changes the preferred size, so the box is invalidated and reflowed;
        // otherwise only the disabled attribute is re-read.
        if (null != value && !value.equals(this.getText()))
        {
            setText(value);
            box.invalidate();
            box.reqReflow();
        } else {
            updateEnabled();
        }
    }

    private void updateEnabled() {
        setEnabled(!input.getDisabled());
    }

    SwingButton(SwingDocPane docPanel, DElement element, String default_String) {
        super(default_String);
        this.pane = docPanel;
        this.input = (DInputElement) element;
        String value = input.getValue();
        if (null != value) {
            setText(value);
        }
        updateEnabled();
    }
}
