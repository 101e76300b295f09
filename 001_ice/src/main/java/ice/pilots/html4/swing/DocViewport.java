/*
 * Paints the document through its owning SwingDocPane and turns mouse input into scrolling,
 * zooming, history navigation and text selection. Every event first passes the owner's handleEvent
 * filter, then processEvent sends mouse events to a handler for each type. A select-button drag
 * first records a selection anchor and then extends the selection. Dragging past the top or bottom
 * edge scrolls by edgeScrollStep, at most once per scrollTimeout, and keeps going through
 * DelayedScroll tasks queued on the event thread. The scrollX/scrollY fields hold the scroll
 * offset that painting, layout, scrollTo and syncChildBoxes all read. doLayout stores the width in
 * owner.paneMode and calls updateScrollBars, which lays out the document, sizes and shows or hides
 * both scroll bars, and repositions embedded components.
 */
package ice.pilots.html4.swing;

import ice.pilots.html4.ComponentFactory;
import ice.pilots.html4.ObjectBox;
import ice.pilots.html4.ThePilot;
import ice.util.Defs;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;

/**
 * Panel that paints the document and handles scrolling and selection with the mouse.
 */
class DocViewport extends JPanel {

    /**
     * Deferred repeat of an edge scroll that carries the pointer position and scroll step of the
     * drag that queued it. run hands the task back to its viewport, which decides whether it is
     * still wanted.
     */
    private static class DelayedScroll implements Runnable {
        private final int delta;
        private final int x;
        private final int y;
        private final DocViewport owner;

        static int getX(DelayedScroll ds) {
            return ds.x;
        }
        
        static int getDelta(DelayedScroll ds) {
            return ds.delta;
        }
        
        static int getY(DelayedScroll ds) {
            return ds.y;
        }

        public void run()
        {
            DocViewport.onDelayedScroll(owner, this);
        }

        DelayedScroll(DocViewport owner, int x, int y, int delta) {
            this.owner = owner;
            this.y = y;
            this.delta = delta;
            this.x = x;
        }
    }
    
    /**
     * Runs from DelayedScroll.run on the event thread and forwards to the instance method that
     * checks whether the queued scroll still applies.
     */
    static void onDelayedScroll(DocViewport viewport, DelayedScroll ds) {
        viewport.applyDelayedScroll(ds);
    }
    
    /**
     * Wheel step multipliers indexed by the absolute wheel rotation and capped at the last entry.
     * A rotation of 3 gives 14 unit increments, and a rotation of 9 is clamped to index 4, which
     * gives 20.
     */
    private static int[] wheelSteps = new int[] { 2, 4, 8, 14, 20 };
    
    /**
     * Pointer Y from the latest drag, compared with a queued DelayedScroll's Y to tell whether the
     * pointer has moved since the task was queued.
     */
    private int lastMouseY;
    /**
     * The DelayedScroll queued last. Older tasks that run later no longer match it and do nothing.
     */
    private DelayedScroll pendingScroll;
    /**
     * Time of the last real edge scroll in milliseconds; it limits edge scrolling to at most one
     * step per scrollTimeout.
     */
    private long lastScrollTime;
    private int scrollTimeout;
    private int edgeScrollStep;
    /**
     * Selection anchor in viewport coordinates; a selStartX of -1 means no selection drag is in
     * progress. Each edge scroll subtracts its step from selStartY so the anchor stays on the same
     * document point.
     */
    private int selStartY = -1;
    private int selStartX = -1;
    /**
     * Previous pointer position during a scroll-button drag. A dragLastX of -1 means the next drag
     * only records a starting point and does not scroll.
     */
    private int dragLastY = -1;
    private int dragLastX = -1;
    /**
     * Button indices as understood by matchesButton: 0 or 1, and a negative value never matches.
     */
    private int scrollButton;
    private int selectButton;

    /**
     * Normal Swing processing and the mouse handlers below run only when the owner's handleEvent
     * returns true.
     */
    protected void processEvent(AWTEvent e) {
        if (owner.handleEvent(this, e)) {
            super.processEvent(e);
            switch (e.getID()) {
                case MouseEvent.MOUSE_PRESSED:
                    onMousePressed((MouseEvent) e);
                    break;
               case MouseEvent.MOUSE_RELEASED:
                   onMouseReleased((MouseEvent) e);
                   break;
               case MouseEvent.MOUSE_EXITED:
                   onMouseExited((MouseEvent) e);
                   break;
              case MouseEvent.MOUSE_DRAGGED:
                  onMouseDragged((MouseEvent) e);
                  break;
               case MouseEvent.MOUSE_WHEEL:
                   onMouseWheel((MouseWheelEvent) e);
                   break;
            }
        }
    }

    /**
     * A negative button never matches. An event with no modifiers at all also counts as button 0.
     */
    private boolean matchesButton(int button, InputEvent ev) {
        if (button < 0) {
            return false;
        }
        
        // Button 0 matches no modifiers or the first mouse button,
        // button 1 matches the third mouse button
        int modifiers = ev.getModifiers();
        if (button == 0 && (modifiers == 0 || (modifiers & InputEvent.BUTTON1_MASK) != 0)) {
            return true;
        }
        if (button == 1 && (modifiers & InputEvent.BUTTON3_MASK) != 0) {
            return true;
        }
        return false;
    }
    
    private void onMouseExited(MouseEvent ev) {
        // Leaving the panel resets the drag origin, so dragging back in does not jump by the
        // distance moved outside.
        dragLastX = -1;
    }

    private void onMouseReleased(MouseEvent ev) {
        // Release ends both a scroll drag and a selection drag, so the next select-button drag
        // sets a new anchor.
        dragLastX = -1;
        selStartX = -1;
   }

    private void onMousePressed(MouseEvent ev) {
        // Every press takes keyboard focus. A select-button press also clears the old selection
        // before the next drag sets a new anchor.
        requestFocus();
        if (matchesButton(selectButton, ev)) {
            owner.docClearSelection();
        }
    }

    private void applyDelayedScroll(DelayedScroll ds) {
        // Runs a queued edge scroll only while a selection drag is active, only if the task is the
        // latest one queued, and only if the pointer has not moved vertically since.
        // scrollSelection then queues the next task, so a pointer held still beyond the edge keeps
        // scrolling.
        if (selStartX != -1) {
            if (ds == pendingScroll && DelayedScroll.getY(ds) == lastMouseY) {
                scrollSelection(DelayedScroll.getDelta(ds), DelayedScroll.getX(ds), DelayedScroll.getY(ds));
            }
        }
    }

    /**
     * Scrolls by delta when scrollTimeout has passed since the last scroll, then extends the
     * selection from the anchor to the pointer shifted by delta. Example: with a step of 14 and
     * the pointer at y 520 on a 500-high panel, the view moves 14 down, the anchor moves 14 up and
     * the selection ends at y 534.
     */
    private void scrollSelection(int delta, int pickX, int pickY) {
        // Scroll at most once per timeout
        if (delta != 0) {
            long now = System.currentTimeMillis();
            DelayedScroll ds = null;
            // If the timeout has not passed, nothing scrolls now, but a DelayedScroll is still
            // queued so the step is tried again later.
            if (now - lastScrollTime > scrollTimeout) {
                owner.setScrollPosition(scrollX, scrollY + delta);
                lastScrollTime = now;
                selStartY -= delta;
            }
            // Scroll later
            ds = new DelayedScroll(this, pickX, pickY, delta);
            pendingScroll = ds;
            // Queued 10 ms after the timeout so the retry lands outside the throttle window.
            owner.getPilot().getStorm().runOnEventThreadLater(ds, scrollTimeout + 10);
        }
        
        // Extend selection
        owner.docSetSelection(selStartX, selStartY, pickX, pickY + delta);
    }

    private void onMouseWheel(MouseWheelEvent ev) {
        // up is true for a positive unit count. Here that raises the zoom, goes forward in
        // history, or increases the scroll bar value.
        boolean up = ev.getUnitsToScroll() > 0;
        ThePilot p = owner.getPilot();
        int modifiers = ev.getModifiers();
        // Ctrl wins over Shift, and Shift wins over plain scrolling. Zoom changes by 16 per wheel
        // event, whatever the rotation.
        if ((modifiers & InputEvent.CTRL_MASK) != 0) {
            // Zoom in and out
            if (up) {
                p.setZoom(p.getZoom() + 16);
            } else {
                p.setZoom(p.getZoom() - 16);
            }
        } else if ((modifiers & InputEvent.SHIFT_MASK) != 0) {
            if (up) {
                // The history move is requested as a property change on the pilot, not carried out
                // here.
                p.firePropertyChange("history", null, "goforward");
            } else {
                p.firePropertyChange("history", null, "goback");
            }
        } else {
            JScrollBar sb;
            // The vertical bar is used first; the horizontal bar scrolls only when the vertical
            // one is hidden.
            if (owner.verticalScroller.isVisible()) {
                sb = owner.verticalScroller;
            } else if (owner.horizontalScroller.isVisible()) {
                sb = owner.horizontalScroller;
            } else {
                // No visible scroll bar
                return;
            }
            int bi = sb.getBlockIncrement();
            int ui = sb.getUnitIncrement();
            // A rotation of 0 uses index 0, so even the smallest event moves 2 unit increments,
            // which is 40 pixels with the increment of 20 set by updateScrollBars.
            int s = Math.abs(ev.getWheelRotation());
            if (s >= wheelSteps.length) {
                s = wheelSteps.length - 1;
            }
            int inc = ui * wheelSteps[s];
            // Alt scrolls a whole block, which updateScrollBars sets to the visible extent.
            if ((ev.getModifiers() & InputEvent.ALT_MASK) != 0) {
                if (up) {
                    sb.setValue(sb.getValue() + bi);
                } else {
                    sb.setValue(sb.getValue() - bi);
                }
            } else {
                if (up) {
                    sb.setValue(sb.getValue() + inc);
                } else {
                    sb.setValue(sb.getValue() - inc);
                }
            }
        }
    }
    
    private void onMouseDragged(MouseEvent ev) {
        // Recorded on every drag so that a pending DelayedScroll can tell whether the pointer
        // moved.
        lastMouseY = ev.getY();
        // The scroll button is checked first, so if both settings match the same button, only
        // scroll-dragging happens.
        if (matchesButton(scrollButton, ev)) {
            if (dragLastX >= 0) {
                int dx = dragLastX - ev.getX();
                int dy = dragLastY - ev.getY();
                // Only the larger axis is applied, so panning is never diagonal, and a tie goes
                // vertical. Moving the pointer 5 left and 2 down gives dx 5, so the view scrolls 5
                // pixels right.
                if (Math.abs(dx) > Math.abs(dy)) {
                    dy = 0;
                } else {
                    dx = 0;
                }
                owner.setScrollPosition(scrollX + dx, scrollY + dy);
            }
            dragLastX = ev.getX();
            dragLastY = ev.getY();
        } else 
        if (matchesButton(selectButton, ev)) {
            // The first select-button drag only records the anchor. Later drags extend the
            // selection, with a non-zero delta only when the pointer is below or above the panel.
            if (selStartX >= 0) {
                int delta = 0;
                if (ev.getY() > getSize().height) {
                    delta = edgeScrollStep;
                } else if (ev.getY() < 0) {
                    delta = -edgeScrollStep;
                }
                scrollSelection(delta, ev.getX(), ev.getY());
            } else {
                selStartX = ev.getX();  // start of the selection
                selStartY = ev.getY();
            }
        }
    }
    
    /**
     * Clears the damaged area, then paints the document in document coordinates by translating by
     * the scroll offset. It restores the translation so fixed content is painted in viewport
     * coordinates, and draws a blue line at owner.paneMode, which doLayout sets to the panel
     * width.
     */
    private void paintContent(Graphics g, Rectangle clip) {
        g.setColor(Color.white);
        g.fillRect(clip.x, clip.y, clip.width, clip.height); 
        g.translate(-scrollX, -scrollY);
        // After the translate, clip coordinates are in document space, so the viewport clip is
        // moved by the scroll position.
        g.setClip(clip.x + scrollX, clip.y + scrollY, clip.width, clip.height);
        
        owner.docPaint(g);
        
        g.translate(scrollX, scrollY);
        owner.docPaintFixed(g);

        g.setColor(Color.blue);
        g.drawLine(owner.paneMode, 0, owner.paneMode, getSize().height);
    }
    
    public void paintComponent(Graphics g) {
        long start = System.currentTimeMillis();
        Rectangle clip = g.getClipBounds();
        // Without a clip the whole panel is painted; embedded components are repositioned after
        // painting.
        if (clip == null) {
            g.setClip(0, 0, getSize().width, getSize().height);
            clip = g.getClipBounds();
        }

        paintContent(g, clip);

        syncChildBoxes();

        long millis = System.currentTimeMillis() - start;
    }

    /**
     * scrollTo and updateScrollBars set these pairs together; painting and child syncing read
     * scrollX and scrollY.
     */
    int lastScrollY;
    int lastScrollX;
    int scrollY;
    int scrollX = 0;
    SwingDocPane owner;

    /*
     * Lays out the document for the given width and updates the scroll bars.
     */
    void updateScrollBars(int newWidth) {
        long start = System.currentTimeMillis();
        // Layout has to run first because the document width and height read below come from it.
        owner.docLayout(newWidth, getSize().height);
        JScrollBar hScroll;
        JScrollBar vScroll;
        hScroll = owner.horizontalScroller;
        vScroll = owner.verticalScroller;
        if (vScroll != null && isVisible()) {
            boolean modified = false;

            // Update vertical scrollbar
            int top  = vScroll.getValue();
            int virtHeight = owner.getDocHeight();
            int virtAreaHeight = getSize().height;
            // When the document is shorter than the panel, the extent shrinks to the document
            // height, so the range is exactly full and the bar is hidden further down.
            if (virtAreaHeight >= virtHeight) {
                virtAreaHeight = virtHeight;
            }
            // Clamps the top so the view cannot run past the document end. Example: height 1000,
            // view 400 and value 700 give a top of 600, which is also written to scrollY so
            // painting matches the bar.
            if (top + virtAreaHeight >= virtHeight) {
                top = virtHeight - virtAreaHeight;
                lastScrollY = top;
                scrollY = lastScrollY;
            }
            vScroll.setValues(top,
                    virtAreaHeight, 
                    0, 
                    virtHeight);
            vScroll.setBlockIncrement(virtAreaHeight);
            // The unit increment of 20 is the base that onMouseWheel multiplies by wheelSteps.
            vScroll.setUnitIncrement(20);
            // Update horizontal scrollbar
            int left = hScroll.getValue();
            int virtWidth = owner.getDocWidth();
            int virtAreaWidth = getSize().width;
            if (virtAreaWidth >= virtWidth) {
                virtAreaWidth = virtWidth;
            }
            if (left + virtAreaWidth >= virtWidth) {
                left = virtWidth - virtAreaWidth;
                lastScrollX = left;
                scrollX = lastScrollX;
            }
            hScroll.setValues(left,
                    virtAreaWidth, 
                    0, 
                    virtWidth);
            hScroll.setBlockIncrement(virtAreaWidth);
            hScroll.setUnitIncrement(20);

            // Show/hide vertical scrollbar               
            if (virtHeight <= virtAreaHeight) {
                if (vScroll.isVisible()) {
                    vScroll.setVisible(false);
                    modified = true;
                }
            } else {
                if (!vScroll.isVisible()) {
                    vScroll.setVisible(true);
                    modified = true;
                }
            }
            // Show/hide horizontal scrollbar               
            if (virtWidth <= virtAreaWidth) {
                if (hScroll.isVisible()) {
                    hScroll.setVisible(false);
                    modified = true;
                }
            } else {
                if (!hScroll.isVisible()) {
                    hScroll.setVisible(true);
                    modified = true;
                }
            }
            if (modified) {
                // Scroll bar visibility changed: lay out again later
                revalidateLater();
            }
        }
        // The post-layout call and the child sync run even when the panel is hidden or has no
        // vertical scroller.
        owner.docPostLayout();
        long millis = System.currentTimeMillis() - start;
        syncChildBoxes();
    }
    
    void scrollTo(int x, int y) {
        // If the owner refuses, the offsets, children and painting are left unchanged.
        if (!owner.canScroll(x, y)) {
            return;
        }
        lastScrollX = x;
        lastScrollY = y;
        scrollX = lastScrollX;
        scrollY = lastScrollY;

        syncChildBoxes();
        repaint();
    }
    
    public void doLayout() {
        // The width is stored before layout so the document is laid out, and the blue line drawn,
        // at the panel width.
        owner.paneMode = getSize().width;
        updateScrollBars(owner.paneMode);
    }
    
    DocViewport(SwingDocPane owner) {
        this.owner = owner;
        // These masks make processEvent receive focus, key, mouse, motion and wheel events even
        // without registered listeners.
        enableEvents(AWTEvent.FOCUS_EVENT_MASK | AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.MOUSE_WHEEL_EVENT_MASK);
        // Null layout: only syncChildBoxes places the children.
        setLayout(null);
        // Load style defaults
        edgeScrollStep = Defs.sysPropertyInt("ice.pilots.html4.scrollHeight", 14);
        scrollTimeout = Defs.sysPropertyInt("ice.pilots.html4.scrollTimeout", 100);
        // parseButton gets 0 as the fallback for the select button and 1 for the scroll button.
        selectButton = ComponentFactory.parseButton(Defs.sysProperty("ice.pilots.html4.selectButton"), 0);
        scrollButton = ComponentFactory.parseButton(Defs.sysProperty("ice.pilots.html4.scrollButton"), 1);
    }

    /**
     * Places each DomSyncable child at its box's absolute document position minus the scroll
     * offset and shows or hides it by the box's visibility. Example: a box at (100, 800) with
     * scrollY 600 lands at (100, 200). Other Swing children are only made visible, and syncables
     * without a box are skipped.
     */
    void syncChildBoxes() {
        int childCount = getComponentCount();
        Component comp = null;
        
        for (int i = 0; i < childCount; ++i) {
            comp = getComponent(i);
            if (comp != null && comp instanceof JComponent) {
                if (comp instanceof DomSyncable) {
                    DomSyncable domSync = (DomSyncable) comp;
                    ObjectBox obox = domSync.getBox();
                    if (obox != null) {
                        Point p = new Point(0,0);
                        obox.findAbsolutePosition(p);
                        domSync.syncDom(p.x - scrollX, p.y - scrollY, obox.checkIfVisible());
                    }
                // Plain Java component
                } else {
                    if (!comp.isVisible()) {
                        comp.setVisible(true);
                    }
                }
            }
        }
    }


    /**
     * Revalidates and repaints this panel later on the event thread.
     */
    void revalidateLater() {
        // Queued with zero delay so the revalidate and repaint run in a later event-thread task,
        // not inside updateScrollBars.
        owner.getPilot().getStorm().runOnEventThreadLater(new Runnable() {
        private final DocViewport viewport = DocViewport.this;
            public void run() {
                viewport.revalidate();
                viewport.repaint();
            }
        }, 0L);
    }
    
    /**
     * The panel takes focus and turns off focus traversal keys, so Tab reaches processEvent
     * instead of moving focus.
     */
    public boolean isManagingFocus() { return true; }
    public boolean isFocusTraversable() { return true; }
    public boolean isFocusable() { return true; }
    public boolean getFocusTraversalKeysEnabled() { return false; }    

}
