/*
 * Shows a select element as an AWT drop-down and keeps both sides in step. Document changes arrive
 * through the SelectPainter callbacks and rewrite the items, labels, selection or enabled state;
 * user picks arrive through itemStateChanged and are pushed to the element. The updating flag is
 * raised around programmatic changes so the item events they cause are not taken as user input.
 * Structural changes are batched: the first schedules run on the event thread with a delay of 100,
 * and later ones are ignored until it runs.
 */
package ice.pilots.html4.awt;

import ice.pilots.html4.DAttr;
import ice.pilots.html4.DElement;
import ice.pilots.html4.DOptionElement;
import ice.pilots.html4.DSelectElement;
import ice.pilots.html4.ObjectBox;

import java.awt.AWTEvent;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ChoicePainter extends Choice implements PainterHost, ItemListener, DSelectElement.SelectPainter, Runnable {
    
    protected void processEvent(AWTEvent e) {
        // The owner sees each enabled event first and decides whether native Choice handling runs.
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
     * When the component is hidden, a light gray outline of its bounds is drawn in its place.
     */
    public void draw(Graphics g) {
        if (isVisible()) {
            return;
        }
        g.setColor(Color.lightGray);
        g.drawRect(0, 0, getSize().width - 1, getSize().height - 1);
    }
    
    /**
     * The component is focusable but skipped by AWT traversal. With traversal keys disabled, Tab
     * reaches it as an ordinary key event for the owner to handle.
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
     * Registers with the owner even for a null box; a non-null box triggers a resync of items and
     * selection.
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
        int i = element.getOptionIndex(option);
        if (i >= 0 && i < getItemCount()) {
            updating = true;
            String label = option.getLabel();
            if (label != null && !getItem(i).equals(label)) {
                // Choice has no replace operation, so the item is removed and reinserted, which
                // can move the selection. syncSelection restores it from the element, and the box
                // is invalidated because the new label can change the preferred width.
                remove(i);
                insert(label, i);
                syncSelection();
                box.invalidate();
                box.reqReflow();
            }
            updating = false;
        }
    }
    
    public void onOptionSelectionChange() {
        syncSelection();
    }

    public void onOptionStructChange() {
        if (reflowPending == false) {
            // Coalesces a burst of structural changes into one rebuild.
            reflowPending = true;
            owner.getPilot().getStorm().runOnEventThreadLater(this, 100);
        }
    }
    
    boolean reflowPending = false;
    
    public void run() {
        // Cleared first so a change arriving during the rebuild schedules another pass.
        reflowPending = false;
        syncItems();
    }
    
    public void onElementAttrChange(DElement element, DAttr attr) {
        syncEnabled();
    }
    
    public void itemStateChanged(ItemEvent e) {
        if (!updating) {
            // Choice is single-select, so its selected index becomes the element's selected index.
            element.setSelectedIndexByUser(getSelectedIndex());
        }
    }

    private void syncEnabled() {
        setEnabled(!element.getDisabled());
    }
    
    /**
     * Indexes outside the current items, such as -1, leave the Choice as it is.
     */
    private void syncSelection() {
        updating = true;
        int index = element.getSelectedIndex();    
        if (index >= 0 && index < getItemCount()) {
            select(index);
        }
        updating = false;
    }

    /**
     * Items are kept when they equal the option texts one for one. Items a,b against options a,b,c
     * stop with an option left over and force a full rebuild. Selection is resynced either way.
     */
    private void syncItems() {
        int itemCount = getItemCount();
        int i = 0;
        DOptionElement option = element.firstDOption();
        while (i < itemCount && option != null) {
            String s1 = getItem(i);
            String s2 = option.getTextOrEmptyString();
            if (s1.length() != s2.length() || !s1.equals(s2)) {
                break;
            }
            option = element.nextDOption(option);
            i++;
        }
        if (i != itemCount || option != null) {
            updating = true;
            removeAll();
            option = element.firstDOption();
            i = 0;
            while (option != null) {
                addItem(option.getTextOrEmptyString());
                option = element.nextDOption(option);
                i++;
            }
            syncEnabled();
            updating = false;
        }
        syncSelection();
    }
    
    ChoicePainter(AwtDocPane owner, DElement elem) {
        super();
        this.owner = owner;
        this.element = (DSelectElement) elem;
        syncItems();

        // Watch out: interactive select sync'ing is also done in syncItems()
        
        enableEvents(AWTEvent.KEY_EVENT_MASK | AWTEvent.FOCUS_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK);
        addItemListener(this);
    }
    
    private ObjectBox box;
    private DSelectElement element;
    private AwtDocPane owner;
    private boolean updating;
}
