/*
 * Wraps an AWT TextField as a single-line text input placed inside the document layout. Typed text
 * flows through textValueChanged into the input element's value, capped at a character limit, and
 * attribute changes flow back through syncFromElement. Every AWT event first goes to the document
 * pane; arrow keys go with this field as an explicit target. handleEvent is registered as a DOM
 * blur listener on the element and feeds the AWT event carried by a DOM UI event into the field.
 * Focus events bracket an edit, and a change event is dispatched when the text differs.
 */
package ice.pilots.html4.awt;

import ice.pilots.html4.DAttr;
import ice.pilots.html4.DElement;
import ice.pilots.html4.DInputElement;
import ice.pilots.html4.DOMEvent;
import ice.pilots.html4.DOMUIEvent;
import ice.pilots.html4.ObjectBox;
import ice.pilots.html4.ObjectPainter;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.TextField;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;

class TextFieldBox extends TextField implements PainterHost, TextListener, ObjectPainter, EventListener {
    private ObjectBox m_box;
    private DInputElement m_elem;
    private AwtDocPane m_doc;
    /**
     * Text captured when focus was gained; null outside an edit, so a repeated gain keeps the
     * earliest snapshot.
     */
    private String  m_lastVal;
    private int     m_maxChars = 10000;     // an quite big enough value.
    
    /*
    ** DOM event handler: clears the selection on type 22, otherwise passes
    ** key events to the text field unless the caret is already at the edge.
    */
    public void handleEvent(Event event)
    {
        if (((DOMEvent)event).getTypeId() == 22) {
            select(0, 0);
            return;
        }
        // Any other event is cast to a UI event that carries its AWT event.
        DOMUIEvent uiEvent = (DOMUIEvent)event;
        int curPos = getCaretPosition();
        int maxPos = getText().length();
        // Left at the start or right at the end returns without running the field's handling or
        // marking the default done.
        if (curPos == 0 && uiEvent.getKeyCode() == KeyEvent.VK_LEFT)
            return;
        if (curPos == maxPos && uiEvent.getKeyCode() == KeyEvent.VK_RIGHT)
            return;
        // Calling super.processEvent skips this class's override, so the AWT event is not routed
        // to the document pane a second time. The default is then marked done.
        super.processEvent((AWTEvent)uiEvent.getSystemEvent()); 
        uiEvent.setDefaultDone();
    }

    // Hook to let Focus listener lister to key events.
    protected void processEvent(AWTEvent e) {
        // Only arrow key presses and releases get this field as the explicit target; every other
        // event passes null.
        TextFieldBox target = null;
        switch (e.getID()) {
        case KeyEvent.KEY_PRESSED:
        case KeyEvent.KEY_RELEASED:
            int key = ((KeyEvent)e).getKeyCode();
            if (key == KeyEvent.VK_RIGHT || key == KeyEvent.VK_LEFT)
                target = this;
            break;
        }
        if (m_doc.handleAwtEvent(this, e, target)) {
            super.processEvent(e);
            // Focus tracking runs only for events the document pane lets through.
            switch (e.getID()) {
            case FocusEvent.FOCUS_GAINED:
                if (m_lastVal == null) {
                    m_lastVal = getText();
                }
                break;
            
            case FocusEvent.FOCUS_LOST:
                // A temporary loss keeps the snapshot. A permanent loss dispatches a change when
                // the text differs, or when no snapshot exists, and then clears the snapshot.
                if (!((FocusEvent)e).isTemporary()) {
                    String text = getText();
                    if (!text.equals(m_lastVal)) {
                        m_elem.dispatchChange();
                    }
                    m_lastVal = null;
                }
                break;
            }
        }
    }

    public void syncDom(int x, int y, boolean isVis) {
        setLocation(x, y);
        setVisible(isVis);
    }

    public void draw(Graphics g) {
        // When hidden, a light gray outline marks the field's area; when visible, nothing extra is
        // drawn.
        if (isVisible())
            return;
        g.setColor(Color.lightGray);
        g.drawRect(0, 0, getSize().width - 1, getSize().height - 1);
    }

    /**
     * The field can take focus but is left out of traversal; with traversal keys disabled, Tab and
     * similar keys arrive as key events.
     */
    public boolean isFocusTraversable() {
        return false;
    }

    public boolean isFocusable() {
        return true;
    }

    /* (non-Javadoc)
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
        syncFromElement();
    }
    
    /* (non-Javadoc)
     * @see java.awt.event.TextListener#textValueChanged(java.awt.event.TextEvent)
     */
    public void textValueChanged(TextEvent e) {
        String text = getText();
        if (text.length() > m_maxChars) {
            // The caret is clamped to the cap. With a cap of 8 and 12 characters, a caret at 12
            // moves to 8 and a caret at 3 stays at 3. The truncated text is then stored as the
            // element's value.
            int pos = getCaretPosition();
            if (pos > m_maxChars)
                pos = m_maxChars;
            text = text.substring(0, m_maxChars);
            setText(text);
            setCaretPosition(pos);
        }
        m_elem.setValue(text);
    }
    
    private void syncFromElement() {
        setEditable(!m_elem.getReadOnly());
        setEnabled(!m_elem.getDisabled());
        int maxLen = m_elem.getMaxLength();
        // Only a positive maxlength replaces the 10000 default.
        if (maxLen > 0) {
            m_maxChars = maxLen;
        }
        String v = m_elem.getValue();
        // A null element value leaves the field's text alone, and equal text skips setText.
        if (v != null && !v.equals(getText())) {
            setText(v);
        }
    }
    
    TextFieldBox(AwtDocPane doc, DElement elem) {
        m_doc = doc;
        m_elem = (DInputElement)elem;
        // Registered on the element for blur events, without capture.
        m_elem.addEventListener("blur", this, false);
        syncFromElement();
        // A missing or non-positive size attribute falls back to 20 columns.
        int len = m_elem.getAttributeAsInt("size");
        if (len <= 0) {
            len = 20;
        }
        setColumns(len);
        setBackground(Color.white);
        setFont(new Font("Monospaced", Font.PLAIN, 12));
        enableEvents(AWTEvent.FOCUS_EVENT_MASK | AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK);
        // The listener is added after the initial sync, so the constructor's setText does not call
        // back into the element.
        addTextListener(this);
    }

    public boolean getFocusTraversalKeysEnabled() {
        return false;
    }
}
