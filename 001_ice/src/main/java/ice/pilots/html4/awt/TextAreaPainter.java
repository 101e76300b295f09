/*
 * Shows a textarea element as an AWT TextArea with a vertical scrollbar and keeps text and state
 * in step with the element. Each text edit is pushed to the element as its value, while attribute
 * changes pull readonly, disabled and value back in. Key, focus and mouse events go to the owner
 * first. When the owner lets native handling run, focus events also fire the element's change
 * notification if the text differs from what it held when focus arrived.
 */
package ice.pilots.html4.awt;

import ice.pilots.html4.DAttr;
import ice.pilots.html4.DElement;
import ice.pilots.html4.DOMEvent;
import ice.pilots.html4.DTextAreaElement;
import ice.pilots.html4.ObjectBox;
import ice.pilots.html4.ObjectPainter;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.TextArea;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;

class TextAreaPainter extends TextArea implements PainterHost, TextListener, ObjectPainter, EventListener {
    
    public void handleEvent(Event e) {
        DOMEvent domEvent = (DOMEvent) e;
        // Events with type id 22 clear the selection; any other event has its underlying AWT event
        // handled natively and its default action marked done.
        if (domEvent.getTypeId() == 22) {
            select(0,0);
        } else {
            super.processEvent((AWTEvent)domEvent.getSystemEvent());
            domEvent.setDefaultDone();
        }
    }

    protected void processEvent(AWTEvent e) {
        int id = e.getID();
        
        //
        // Key pressed or released
        //
        TextAreaPainter target = null;
        // Arrow keys name this component as the target passed to the owner; Tab is consumed before
        // the owner sees the event.
        if (id == KeyEvent.KEY_PRESSED || id == KeyEvent.KEY_RELEASED) {
            KeyEvent ke = (KeyEvent) e;
            int keyCode = ke.getKeyCode();
            if (keyCode == KeyEvent.VK_UP || keyCode == KeyEvent.VK_DOWN
            || keyCode == KeyEvent.VK_LEFT || keyCode == KeyEvent.VK_RIGHT) {
                target = this;
            } else if (keyCode == KeyEvent.VK_TAB) {
                ke.consume();
            }
        }
        
        //
        // If event is handled by client, pass on to the native handler
        //
        if (owner.handleAwtEvent(this, e, target)) {
            super.processEvent(e);
            
            //
            // Focus gained: remember the text
            //
            if (id == FocusEvent.FOCUS_GAINED) {
                // Only the first gain is recorded, so focus returning after a temporary loss keeps
                // the text from the start of the edit.
                if (lastText == null) {
                    lastText = getText();
                }
                
            //
            // Focus lost
            //
            } else if (id == FocusEvent.FOCUS_LOST) {
                FocusEvent fe = (FocusEvent) e;
                // A temporary loss keeps lastText. A permanent loss compares the text, fires
                // change when needed and resets lastText for the next focus.
                if (!fe.isTemporary()) {
                    if (!getText().equals(lastText)) {
                        element.dispatchChange();
                    }
                    lastText = null;
                }
            }
        }
    }
    
    public void syncDom(int dLeft, int dTop, boolean vis) {
        setLocation(dLeft, dTop);
        setVisible(vis);
    }
    
    public void draw(Graphics g) {
        if (isVisible()) {
            return;
        }
        g.setColor(Color.lightGray);
        g.drawRect(0, 0, getSize().width - 1, getSize().height - 1);
    }
    
    public boolean isFocusTraversable() {
        return false;
    }
        
    public boolean isFocusable() {
        return true;
    }

    public boolean getFocusTraversalKeysEnabled() {
        return false;
    }
    
    public void setPainterSize(int w, int h) {
        setSize(w, h);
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
    
    /**
     * Registers the component with the owner for this box.
     */
    public void setBox(ObjectBox box) {
        this.box = box;
        owner.addBoxComponent(box, this);
    }
    
    public void dispose() {
        Container parent = getParent();
        if (parent != null) {
            parent.remove(this);
        }
    }
    
    public void onElementAttrChange(DElement element, DAttr attr) {
        syncFromElement();
    }
    
    /**
     * Fires on each edit and on setText, so the element's value tracks the field continuously.
     */
    public void textValueChanged(TextEvent e) {
        element.setValue(getText());
    }

    private void syncFromElement() {
        setEditable(!element.getReadOnly());
        setEnabled(!element.getDisabled());
        String value = element.getValue();
        // Skipping equal values avoids a setText, and the text event it would fire, when the field
        // already matches.
        if (value != null && !value.equals(getText())) {
            setText(value);
        }
    }

    TextAreaPainter(AwtDocPane owner, DElement elem) {
        super(null, 0, 0, TextArea.SCROLLBARS_VERTICAL_ONLY);
        this.owner = owner;
        // Registered for blur so handleEvent receives that DOM event.
        elem.addEventListener("blur", this, false);

        //
        // A text-area tag's height matters, so we just use the rows+1/cols+1 for height/width
        // That is, 'rows=3' gives four rows
        //
        element = (DTextAreaElement)elem;
        int rows = element.getAttributeAsInt("rows");
        int cols = element.getAttributeAsInt("cols");
        // Negative attribute values fall back to 3 rows and 20 columns.
        if (rows < 0) {
            rows = 3;
        }
        if (cols < 0) {
            cols = 20;
        }
        setRows(rows + 1);
        setColumns(cols + 1);
        // Text is set before the listener is added, so the initial value is not pushed back to the
        // element.
        String value = element.getValue();
        if (value != null) {
            setText(value);
        }
        syncFromElement();
        addTextListener(this);
        enableEvents(AWTEvent.KEY_EVENT_MASK | AWTEvent.FOCUS_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK);
    }
    
    private String lastText;
    private ObjectBox box;
    private DTextAreaElement element;
    private AwtDocPane owner;
}
