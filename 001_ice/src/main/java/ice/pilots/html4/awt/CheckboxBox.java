/*
 * Wraps an AWT Checkbox as a checkbox or radio input placed inside the document layout, mirroring
 * the input element's checked and disabled state onto the component. The document pane places it
 * through syncDom and gets first say over every AWT event. For radio buttons an optional sibling
 * checkbox is used to clear this one. setBox must run before draw is called while visible, because
 * that path reads the box's background.
 */
package ice.pilots.html4.awt;

import ice.pilots.html4.DAttr;
import ice.pilots.html4.DElement;
import ice.pilots.html4.DInputElement;
import ice.pilots.html4.ObjectBox;
import ice.pilots.html4.ObjectPainter;

import java.awt.AWTEvent;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

class CheckboxBox extends Checkbox implements PainterHost, ObjectPainter {
    private ObjectBox m_box;
    private DInputElement m_elem;
    /**
     * Checkbox selected in place of this one when the element becomes unchecked; when null, the
     * state is set directly.
     */
    private Checkbox m_radioSib;
    private AwtDocPane m_doc;


    // Hook to let Focus listener lister to key/mouse events.
    protected void processEvent(AWTEvent e) {
        if (m_doc.handleAwtEvent(this, e)) {
            super.processEvent(e);
        }
    }

    public void syncDom(int x, int y, boolean isVis) {
        setLocation(x, y);
        setVisible(isVis);
    }

    public void draw(Graphics g) {
        // While visible, the box's background color, if any, is copied onto the native checkbox.
        // While hidden, a light gray outline marks its area.
        if (isVisible()) {
            Color c = m_box.getBackgroundColor();
            if (c != null) {
                setBackground(c);
            }
        } else {
            g.setColor(Color.lightGray);
            g.drawRect(0, 0, getSize().width - 1, getSize().height - 1);
        }
    }

    public boolean isFocusTraversable() {
        return false;
    }

    public boolean isFocusable() {
        return true;
    }

    public int getPrefHeight() {
        return getPreferredSize().height;
    }

    public int getPrefWidth() {
        return getPreferredSize().width;
    }

    public void dispose() {
        Container c = getParent();
        if (c != null) {
            c.remove(this);
        }
    }
    

    /**
     * @return Returns the box.
     */
    public ObjectBox getBox() {
        return m_box;
    }
    /**
     * @param box The box to set.
     */
    public void setBox(ObjectBox box) {
        m_box = box;
        m_doc.addBoxComponent(m_box, this);
    }
    
    public void onElementAttrChange(DElement elem, DAttr attr) {
        boolean curState = getState();
        if (curState != m_elem.getChecked()) {
            // Inside a CheckboxGroup, AWT's setState(false) on the selected box leaves it checked,
            // so unchecking goes through the sibling instead. When both share a group, selecting
            // the sibling clears this box.
            if (m_elem.getChecked() || m_radioSib == null) {
                setState(m_elem.getChecked());
            }
            else {
                m_radioSib.setState(true);
            }
        }
        syncFromElement();
    }

    protected void processKeyEvent(KeyEvent e) {
        // The event is marked consumed before the normal handling, so listeners reached through
        // super see it as consumed.
        e.consume();
        super.processKeyEvent(e);
    }

    protected void processMouseEvent(MouseEvent e) {
        e.consume();
        // Mouse events are consumed the same way as key events.
        super.processMouseEvent(e);
    }

    /**
     * @see ice.pilots.html4.ObjectPainter#setPainterSize(int, int)
     */
    public void setPainterSize(int width, int height) {
        setSize(width, height);
    }

    private void syncFromElement() {
        setEnabled(!m_elem.getDisabled());
    }
    
    CheckboxBox(AwtDocPane doc, DElement elem, Checkbox radioSib) {
        m_doc = doc;
        m_elem = (DInputElement)elem;
        m_radioSib = radioSib;
        // The checked state is not copied here; only setCheckboxGroup and onElementAttrChange set
        // it.
        syncFromElement();
        enableEvents(AWTEvent.FOCUS_EVENT_MASK | AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK);
    }

    /**
     * Ignores font changes.
     * @see java.awt.Component#setFont(java.awt.Font)
     */
    public void setFont(Font font) {
    }

    /**
     * Restores the element's checked state after the group changes.
     * @see java.awt.Checkbox#setCheckboxGroup(java.awt.CheckboxGroup)
     */
    public void setCheckboxGroup(CheckboxGroup g) {
        // AWT unchecks a checked box that joins a group which already has a selection. Re-applying
        // the element's checked state afterwards keeps the component matching the element.
        super.setCheckboxGroup(g);
        setState(m_elem.getChecked());
    }

    /**
     * With traversal keys disabled, Tab and similar keys arrive here as key events instead of
     * moving focus.
     */
    public boolean getFocusTraversalKeysEnabled() {
        return false;
    }
}
