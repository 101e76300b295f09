/*
 * Wraps an AWT Button as a form button placed inside the document layout. The document pane
 * positions and shows it through syncDom, and it reports its preferred size back for layout.
 * Attribute changes on the input element update its label and enabled state. Every AWT event first
 * goes to the document pane, which decides whether normal button handling runs. setBox must be
 * called before an attribute change that alters the label, because that path reflows the stored
 * box.
 */
package ice.pilots.html4.awt;

import ice.pilots.html4.DAttr;
import ice.pilots.html4.DElement;
import ice.pilots.html4.DInputElement;
import ice.pilots.html4.ObjectBox;
import ice.pilots.html4.ObjectPainter;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;

class ButtonBox extends Button implements PainterHost, ObjectPainter {
    private ObjectBox m_box;
    private DInputElement m_elem;
    private AwtDocPane m_doc;
    
    // Hook to let Focus listener lister to key events.
    protected void processEvent(AWTEvent e) {
        // Ordinary button handling, including action events, runs only when the document pane
        // returns true, so the pane can swallow an event.
        if (m_doc.handleAwtEvent(this, e)) {
            super.processEvent(e);
        }
    }
    
    public void syncDom(int x, int y, boolean isVis) {
        setLocation(x, y);
        setVisible(isVis);
    }
    
    public void draw(Graphics g) {
        // Nothing is drawn while the native button is showing. When it is hidden, a light gray
        // outline marks its area: an 80x24 button gets a rectangle from (0,0) to (79,23), so the
        // right and bottom edges stay inside.
        if (isVisible())
            return;
        g.setColor(Color.lightGray);
        g.drawRect(0, 0, getSize().width - 1, getSize().height - 1);
    }

    /**
     * @see ice.pilots.html4.ObjectPainter#setPainterSize(int, int)
     */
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
        return m_box;
    }

    public void setBox(ObjectBox box) {
        m_box = box;
        // The box is stored before registering with the document pane, so later attribute changes
        // can reflow it.
        m_doc.addBoxComponent(m_box, this);
    }

    /**
     * The button is left out of AWT's focus traversal but can still take focus; with traversal
     * keys disabled below, Tab and similar keys reach it as key events.
     */
    public boolean isFocusTraversable() {
        return false;
    }

    public boolean isFocusable() {
        return true;
    }

    public boolean getFocusTraversalKeysEnabled() {
        return false;
    }

    public void dispose() {
        // Detaches from its container if it has one; an unattached button is left as is.
        Container c = getParent();
        if (c != null) {
            c.remove(this);
        }
    }
    
    public void onElementAttrChange(DElement elem, DAttr attr) {
        // A new label changes the size, so the box needs a reflow.
        String v = m_elem.getValue();
        // A null value keeps the current label, and equal text skips the reflow. Both branches
        // then re-apply the disabled flag, so a change to only that attribute still updates the
        // button.
        if (v != null && !v.equals(getLabel())) {
            setLabel(v);
            m_box.invalidate();
            m_box.reqReflow();
            syncFromElement();
        }
        else {
            syncFromElement();
        }
    }

    private void syncFromElement() {
        setEnabled(!m_elem.getDisabled());
    }
    
    ButtonBox(AwtDocPane doc, DElement elem, String label) {
        // The passed label is only a fallback: a non-null element value replaces it, so label
        // "Submit" with value "Go" shows "Go".
        super(label);
        m_doc = doc;
        m_elem = (DInputElement)elem;
        String v = m_elem.getValue();
        if (v != null) {
            setLabel(v);
        }
        syncFromElement();
        // Enabling these masks makes AWT deliver focus, key and mouse events through processEvent
        // even when no listener is registered, so the document pane sees them.
        enableEvents(AWTEvent.FOCUS_EVENT_MASK | AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK);
    }
}
