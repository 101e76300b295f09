/*
 * Hosts a scrollable region of the document as a panel with horizontal and vertical scroll bars
 * around an inner view. Layout asks the ScrollBox to lay out its content for the view's size, then
 * sizes the bars to that content. Moving a bar pushes the offsets into the ScrollBox, repositions
 * embedded components and repaints. The view paints the ScrollBox's content shifted by the bar
 * values and places child components at their absolute box positions minus the same offsets.
 * Without a box, layout and painting skip the scroll content.
 */
package ice.pilots.html4.awt;

import ice.pilots.html4.DAttr;
import ice.pilots.html4.DElement;
import ice.pilots.html4.ObjectBox;
import ice.pilots.html4.ObjectPainter;
import ice.pilots.html4.ScrollBox;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

class ScrollPanel extends Panel implements PainterHost, ObjectPainter, AdjustmentListener {
    /**
     * Null-layout panel that draws the scrolled content and holds embedded form components, whose
     * positions it sets itself.
     */
    private static class View extends Panel {
        private AwtDocPane host;
        private ScrollPanel owner;
        
        View(ScrollPanel owner, AwtDocPane host) {
            this.owner = owner;
            this.host = host;
            setLayout(null);
            enableEvents(AWTEvent.FOCUS_EVENT_MASK | AWTEvent.KEY_EVENT_MASK
                         | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
        }

        
        // Hook to let the document pane see the view's events.
        protected void processEvent(AWTEvent e) {
            if (host.handleAwtEvent(this, e)) {
                super.processEvent(e);
            }
        }
        
        public void paint(Graphics g) {
            ScrollBox sbox = owner.getScrollBox();
            if (sbox != null) {
                int h = owner.horizontalOffset();
                int v = owner.verticalOffset();
                // Shifting the origin by the negated offsets draws content point (h, v) at the
                // view's top-left, so offsets (30, 100) show content starting at (30, 100). The
                // translation is undone afterwards, so later drawing uses the normal origin.
                g.translate(-h, -v);
                sbox.paintScrollable(g);
                g.translate(h, v);
            }
        }

        void syncChildren() {
            // The tree lock keeps the child list stable while it is walked.
            synchronized (getTreeLock()) {
                // Sync floaters
                int cnt = getComponentCount();
                for (int i = 0; i < cnt; i++) {
                    Component childComp = getComponent(i);
                    if (childComp instanceof PainterHost) {
                        PainterHost painter = (PainterHost)childComp;
                        ObjectBox childBox = painter.getBox();
                        if (childBox != null) {
                            // A child at absolute position (50, 400) with the vertical bar at 300
                            // is placed at (50, 100) in the view. Children that are not
                            // PainterHosts, or that have no box, are left where they are.
                            Point contOrigin = new Point(0, 0);
                            childBox.findAbsolutePosition(contOrigin);
                            painter.syncDom(contOrigin.x - owner.horizontalOffset(), 
                                            contOrigin.y - owner.verticalOffset(),
                                            childBox.checkIfVisible());
                        }
                    }

                }
            }
        }

        public void doLayout() {
            // Children are synced after the normal layout, so their positions follow every view
            // resize.
            super.doLayout();
            syncChildren();
        }
    }

    public void onElementAttrChange(DElement elem, DAttr attr) {
    }
    
    private Scrollbar verticalBar, horizontalBar;
    private View view;
    private ObjectBox m_box;
    private AwtDocPane m_doc;
    
    public void syncDom(int x, int y, boolean isVis) {
        setLocation(x, y);
        // Validating first gives the bars and the view their bounds before the panel is shown.
        if (!isValid())
            validate();
        setVisible(isVis);
    }

    public void draw(Graphics g) {
        // When hidden, a light gray outline marks the panel's area; when visible, nothing extra is
        // drawn.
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
        m_doc.addBoxComponent(m_box, this);
    }

    public boolean isFocusTraversable() {
        return false;
    }

    /**
     * The panel can take focus but is left out of traversal; with traversal keys disabled, Tab and
     * similar keys arrive as key events.
     */
    public boolean isFocusable() {
        return true;
    }

    public boolean getFocusTraversalKeysEnabled() {
        return false;
    }

    public void dispose() {
        Container c = getParent();
        if (c != null) {
            c.remove(this);
        }
    }

    int horizontalOffset() {
        return horizontalBar.getValue();
    }

    int verticalOffset() {
        return verticalBar.getValue();
    }

    ScrollBox getScrollBox() {
        ObjectBox box = getBox();
        // Returns null until a box is set, or when the box has no ScrollBox; callers skip the
        // scroll work in that case.
        return (box != null) ? box.getScrollBox() : null;
    }

    // Moves the scrollable content to the scroll bars' positions.
    public void adjustmentValueChanged(AdjustmentEvent e) {
        ScrollBox sbox = getScrollBox();
        if (sbox != null) {
            // The ScrollBox gets the new offsets before the children are repositioned and the view
            // repainted, so both read the same position.
            sbox.setScrollPosition(horizontalOffset(), verticalOffset());
        }
        view.syncChildren();
        view.repaint();
    }

    public void doLayout() {
        // The superclass layout runs first, so the view already has its BorderLayout size when the
        // content is laid out for it.
        super.doLayout();
        ScrollBox sbox = getScrollBox();
        if (sbox != null) {
            Dimension dim = view.getSize();
            sbox.layoutScrollable(dim.width, dim.height);
            int minWidth = sbox.getScrollableWidth();
            int minHeight = sbox.getScrollableHeight();
            // setValues puts each bar back at 0, with the view size as the visible amount over a
            // range from 0 to the content size. A 200-pixel view on 500-pixel content allows
            // values 0 to 300.
            horizontalBar.setValues(0, dim.width, 0, minWidth);
            verticalBar.setValues(0, dim.height, 0, minHeight);
        }
    }

    Container getView() {
        return view;
    }

    ScrollPanel(AwtDocPane doc)  {
        m_doc = doc;
        
        setLayout(new BorderLayout());
        horizontalBar = new Scrollbar(Scrollbar.HORIZONTAL);
        verticalBar = new Scrollbar(Scrollbar.VERTICAL);
        // The view gets this panel to read the bar offsets, and the document pane to route its
        // events.
        view = new View(this, doc);
        add(horizontalBar, BorderLayout.SOUTH);
        add(verticalBar, BorderLayout.EAST);
        add(view, BorderLayout.CENTER);
        
        // Both bars report to adjustmentValueChanged.
        horizontalBar.addAdjustmentListener(this);
        verticalBar.addAdjustmentListener(this);
    }
}
