/*
 * Shows a select element as an AWT list box, in multiple-selection mode when the element allows
 * it, and keeps list and element in step. Document changes come in through the SelectPainter
 * callbacks; user selections go out through itemStateChanged as the row index the event carries.
 * Each programmatic change runs with updating set so the item events it fires are ignored.
 * Structural changes are coalesced into one delayed run on the event thread, which rebuilds the
 * rows only when their texts no longer match the options.
 */
package ice.pilots.html4.awt;

import ice.pilots.html4.DAttr;
import ice.pilots.html4.DElement;
import ice.pilots.html4.DOptionElement;
import ice.pilots.html4.DSelectElement;
import ice.pilots.html4.ObjectBox;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.List;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ListPainter extends List implements ItemListener, PainterHost, DSelectElement.SelectPainter, Runnable {
    
    protected void processEvent(AWTEvent e) {
        // The owner decides per event whether native List handling runs.
        if (owner.handleAwtEvent(this, e)) {
            super.processEvent(e);
        }
    }
    
    public void syncDom(int dLeft, int dTop, boolean vis) {
        super.doLayout();
        setLocation(dLeft, dTop);
        setVisible(vis);
    }
    
    /**
     * When hidden, a light gray outline of the component's bounds stands in for it.
     */
    public void draw(Graphics g) {
        if (isVisible()) {
            return;
        }
        g.setColor(Color.lightGray);
        g.drawRect(0, 0, getSize().width - 1, getSize().height - 1);
    }
    
    /**
     * Focusable but skipped by AWT traversal; disabled traversal keys let Tab arrive as a plain
     * key event.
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
     * Registers with the owner even for a null box; a non-null box triggers a resync.
     */
    public void setBox(ObjectBox box) {
        this.box = box;
        owner.addBoxComponent(box, this);
        if (box != null) {
            syncItems();
        }
    }
    
    public void dispose() {
        Container parent = getParent();
        if (parent != null) {
            parent.remove(this);
        }
    }

    //
    // Callbacks for changes made to the select element in the document.
    //

    public void onOptionAttrChange(DOptionElement option, DAttr attr) {
        int offset = element.getOptionIndex(option);
        // Options beyond the current rows are ignored here.
        if (offset < 0 || offset >= getItemCount()) {
            return;
        }
        updating = true;
        String label = option.getLabel();
        if (label != null && !getItem(offset).equals(label)) {
            // replaceItem keeps the row's position. The box is invalidated and reflowed because a
            // longer label can change the preferred width.
            replaceItem(label, offset);
            box.invalidate();
            box.reqReflow();
        }
        updating = false;
    }
    
    public void onOptionSelectionChange() {
        syncSelection();
    }

    public void onOptionStructChange() {
        // Only the first structural change in a burst schedules a resync.
        if (reflowPending == false) {
            reflowPending = true;
            owner.getPilot().getStorm().runOnEventThreadLater(this, 100);
        }
    }
    
    boolean reflowPending = false;
    
    public void run() {
        // Cleared first so a change arriving during the resync schedules another pass.
        reflowPending = false;
        syncItems();
    }
    
    public void onElementAttrChange(DElement element, DAttr attr) {
        syncEnabled();
    }
    
    public void itemStateChanged(ItemEvent e) {
        if (updating) {
            return; // not user interaction
        }
        // AWT List reports the affected row index as an Integer; other item types are ignored.
        Object obj = e.getItem();
        if (obj instanceof Integer) {
            int offset = ((Integer) obj).intValue();
            // The index is passed for both selection and deselection events.
            element.setSelectedIndexByUser(offset);
        }
    }

    private void syncEnabled() {
        setEnabled(!element.getDisabled());
    }
    
    /**
     * Walks the options in order and sets each row's selected state, so rows no longer selected in
     * the document are cleared too.
     */
    private void syncSelection() {
        updating = true;
        DOptionElement option = element.firstDOption();
        int offset = 0;
        while (option != null) {
            if (option.getSelected()) {
                select(offset);
            } else {
                deselect(offset);
            }
            option = element.nextDOption(option);
            offset++;
        }
        updating = false;
    }

    /**
     * Returns early when rows already equal the option texts one for one, leaving selection as it
     * is. Otherwise it clears and re-adds every option, selecting those marked selected.
     */
    private void syncItems() {
        int itemCount = getItemCount();
        int offset = 0;
        DOptionElement option = element.firstDOption();
        while (offset < itemCount && option != null) {
            String s1 = getItem(offset);
            String s2 = option.getTextOrEmptyString();
            if (s1.length() != s2.length() || !s1.equals(s2)) {
                break;
            }
            option = element.nextDOption(option);
            offset++;
        }
        if (offset == itemCount && option == null) {
            return; // same
        }
        updating = true;
        removeAll();
        option = element.firstDOption();
        offset = 0;
        while (option != null) {
            add(option.getTextOrEmptyString());
            if (option.getSelected()) {
                select(offset);
            }
            option = element.nextDOption(option);
            offset++;
        }
        updating = false;
    }
    
    /**
     * size is the number of visible rows. Multiple mode is set before the items load so that
     * several selected options can all stay selected.
     */
    ListPainter(AwtDocPane owner, DElement elem, int size) {
        super(size);
        this.owner = owner;
        this.element = (DSelectElement) elem;
        if (this.element.getMultiple()) {
            setMultipleMode(true);
        }
        syncItems();
        syncEnabled();
        
        // Watch out: interactive select sync'ing is also done in syncItems()
        
        addItemListener(this);
        enableEvents(AWTEvent.KEY_EVENT_MASK | AWTEvent.FOCUS_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK);
    }
    
    private ObjectBox box;
    private DSelectElement element;
    private AwtDocPane owner;
    private boolean updating;
}
