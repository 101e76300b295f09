package ice.pilots.html4.awt;

import ice.debug.Debug;
import ice.pilots.html4.ComponentFactory;
import ice.pilots.html4.ObjectBox;
import ice.pilots.html4.ThePilot;
import ice.util.Defs;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

/**
 * Panel that paints the document through a back buffer at the current scroll offset and handles
 * drag scrolling, drag selection and the mouse wheel. Its child components are hidden while
 * scrolling and placed again once scrolling settles.
 */
class AutoScrollPanel extends Panel 
{  
    AutoScrollPanel(AwtDocPane docView)
    {
        this.docView = docView;

        // focus, key, mouse, mouse motion and mouse wheel events
        enableEvents(60L | AWTEvent.MOUSE_WHEEL_EVENT_MASK);
        setLayout(null);

        // Defaults: 14-pixel auto-scroll step and 100 ms between steps.
        scrollStep = Defs.sysPropertyInt("ice.pilots.html4.scrollHeight", 14);
        scrollTimeout = Defs.sysPropertyInt("ice.pilots.html4.scrollTimeout", 100);
        reclaimFocus = Defs.sysPropertyBoolean("ice.pilots.html4.awt.reclaimFocus");
        selectButton = ComponentFactory.parseButton(Defs.sysProperty("ice.pilots.html4.selectButton"), selectButton);
        scrollButton = ComponentFactory.parseButton(Defs.sysProperty("ice.pilots.html4.scrollButton"), scrollButton);
    }

    /**
     * Tab and Shift+Tab reach the document's keyboard navigation.
     */
    public boolean getFocusTraversalKeysEnabled() {
        return false;
    }

    /**
     * Handle mouse events.  This is the "raw" AWT version -- 
     * keyboard scrolling is not supported.
     */

    protected void processEvent(AWTEvent evt) 
    {
        if (!docView.handleAwtEvent(this, evt)) {
            return;
        }

        // Listeners get the event first. When the document view refuses the event, nothing runs at
        // all.
        super.processEvent(evt);

        switch (evt.getID()) 
        {
        case MouseEvent.MOUSE_PRESSED:
            onMousePressed((MouseEvent) evt);
            break;

        case MouseEvent.MOUSE_RELEASED:
            onMouseReleased((MouseEvent) evt);
            break;

        case MouseEvent.MOUSE_EXITED:
            onMouseExited((MouseEvent) evt);
            break;

        case MouseEvent.MOUSE_DRAGGED:
            onMouseDragged((MouseEvent) evt);
            break;

        case MouseEvent.MOUSE_WHEEL:
            onMouseWheel((MouseWheelEvent) evt);
            break;
        }
    }


    /**
     * Cancel any drag activity.
     */

    private void onMouseExited(MouseEvent evt) 
    {
        // The selection anchor is kept, so a selection drag that leaves the panel keeps
        // auto-scrolling.
        widthFixed = false;
        dragLastX = -1;
    }

    /**
     * Cancel any selection activity.
     */

    private void onMouseReleased(MouseEvent evt) 
    {
       widthFixed = false;
       dragLastX = -1;
       selectStartX = -1;
    }

    

    /**
     * If a mouse button is pressed, make sure we reclaim focus for keyboard
     * events.  Also clear the active text selection.
     */

    private void onMousePressed(MouseEvent evt) 
    {
        requestFocus();

        if (matchesButton(selectButton, evt)) 
        {
            docView.docClearSelection();
        }    
    }

    /**
     * Called by the ScrollTimer to handle text selection scrolling.
     */

    void onScrollTick(ScrollTimer st) 
    {
        // Ends the timer chain once the button is released or the pointer has moved since the
        // timer was queued. A newer drag event has then already started its own chain.
        if ((selectStartX != -1) && (st.posY == lastMouseY))
        {
            autoScroll(st.delta, st.posX, st.posY);
        }
    }




    /**
     * Perform page scroll.
     * 
     * @param dy the number of pixels to scroll.
     */

    private void autoScroll(int dy, int posX, int posY)
    {
        if (dy != 0)
        {
            long tick = System.currentTimeMillis();

            // Rate limit: at most one step per scrollTimeout ms. The selection below is still
            // updated on every call.
            if ((tick - lastScrollTime) > scrollTimeout) 
            {
                docView.setScrollPosition(viewX, viewY + dy);

                lastScrollTime = tick;
                // The content moved up by dy, so the anchor moves with it in panel coordinates and
                // stays on the same document point. Example: anchor 50 with dy 14 becomes 36.
                selectStartY -= dy;
            }

            // keep scrolling while the mouse stays outside the panel
            ScrollTimer timer = new ScrollTimer(this, posX, posY, dy);
            docView.getPilot().getStorm().runOnEventThreadLater(timer, 2 + scrollTimeout + 8);
        }
        docView.docSetSelection(selectStartX, selectStartY, posX, posY + dy);
    }
    
     /**
     * Dragging activity is used either for text selection or page scrolling,
     * depending on which mouse button is being dragged.
     */

    private void onMouseDragged(MouseEvent evt) 
    {
        // Compared by onScrollTick to tell whether the pointer moved.
        lastMouseY = evt.getY();

        if (matchesButton(scrollButton, evt)) 
         {
             // dragLastX -1 means the first drag event only records the position.
             if (dragLastX >= 0) 
             {
                 int dx = dragLastX - evt.getX();
                 int dy = dragLastY - evt.getY();

                 // Lock to the dominant axis. Example: dx 5, dy -2 scrolls only horizontally. The
                 // sign is last minus current, so content follows the pointer.
                 if (Math.abs(dx) > Math.abs(dy)) 
                 {
                     dy = 0;
                 }
                 else 
                 {
                     dx = 0;
                 }

                 docView.setScrollPosition(viewX + dx, viewY + dy);
             }
             dragLastX = evt.getX();  // set up the NEXT dragging event
             dragLastY = evt.getY();
         }
         else if (matchesButton(selectButton, evt)) 
         {
             // The first selection drag event only sets the anchor.
             if (selectStartX >= 0) 
             {
                 int dy = 0;

                 // Outside the panel, scroll by scrollStep pixels toward the pointer.
                 if (evt.getY() > getSize().height) 
                 {
                     dy = scrollStep;
                 }
                 else if (evt.getY() < 0) 
                 {
                     dy = -scrollStep;
                 }

                 autoScroll(dy, evt.getX(), evt.getY());
             }
             else 
             {
                 selectStartX = evt.getX();
                 selectStartY = evt.getY();
             }
         } 
    }

    /**
     * Mouse wheel rotated: zoom with Ctrl, navigate history with Shift,
     * scroll otherwise.
     */

    private void onMouseWheel(MouseWheelEvent evt)
    {
        boolean positive = (evt.getUnitsToScroll() > 0);
        int mods = evt.getModifiers();

        ThePilot pilot = docView.getPilot();
        if ((mods & InputEvent.CTRL_MASK) != 0)
        {
            if (positive) 
            {
                // Zoom changes in steps of 16.
                pilot.setZoom(pilot.getZoom() + 16);
            }
            else
            {
                pilot.setZoom(pilot.getZoom() - 16);
            }
            return;
        }

        if ((mods & InputEvent.SHIFT_MASK) != 0)
        {
            if (positive) 
            {
                pilot.firePropertyChange("history", null, "goforward");
            }
            else
            {
                pilot.firePropertyChange("history", null, "goback");
            }
            return;
        }

        Scrollbar s;

        // Vertical scrolling wins when both bars are visible.
        if (docView.verticalScrollbar.isVisible()) 
        {
            s = docView.verticalScrollbar;
        } 
        else if (docView.horizontalScrollbar.isVisible()) 
        {
            s = docView.horizontalScrollbar;
        }
        else 
        {
            return;
        }

        int increment = s.getBlockIncrement();
        int clicks;

        // Acceleration: the rotation indexes wheelSteps, clamped to the last entry. Example: 3
        // clicks with unit increment 20 scroll 14 × 20 = 280 pixels. Rotation 0 still moves 2
        // units.
        clicks = Math.abs(evt.getWheelRotation());
        if (clicks >= wheelSteps.length)
        {
            clicks = wheelSteps.length - 1;
        }
        clicks  = s.getUnitIncrement() * wheelSteps[clicks];

        // Alt scrolls one block, which layoutContent sets to the visible size.
        if ((evt.getModifiers() & InputEvent.ALT_MASK) != 0) 
        {
            if (positive) 
            {
                s.setValue(s.getValue() + increment);
            }
            else 
            {
                s.setValue(s.getValue() - increment);
            }
        }
        else
        {
            if ( positive )
            {                                              
                s.setValue( s.getValue() + clicks ); 
            } 
            else                                                         
            {
                s.setValue( s.getValue() - clicks );
            }
        }

    }

    /**
     * @return true if the event matches the given button (either
     *      scrolling or selection).
     */

    private boolean matchesButton(int buttonId, InputEvent evt) 
    {
        // A negative id disables the action.
        if (buttonId < 0) 
        {
            return false;
        }
	
	int modifiers = evt.getModifiers();
	
        // Button 0 means the primary button, or no modifiers at all.
        if ((buttonId == 0) &&
	    ((modifiers == 0) || ((modifiers & InputEvent.BUTTON1_MASK) != 0)))
        {
            return true;
        }
    
        // Button 1 means the BUTTON3 mask.
        if ((buttonId == 1) && 
	    ((modifiers & InputEvent.BUTTON3_MASK) != 0))
        {
            return true;
        }
    
        return false;
    }

    /**
     * Paint the display area.
     */

    private void paintContent(Graphics g, Rectangle r) 
    {    
        // Paint in document coordinates. The clip is shifted by the same offset so it still covers
        // r on the panel. Example: viewY 200, r.y 0 gives clip y 200.
        g.translate(-viewX, -viewY);
        g.setClip(r.x + viewX, r.y + viewY, r.width, r.height);

        docView.docPaint(g);

        // Back to panel coordinates for content that does not scroll.
        g.translate(viewX, viewY);
        docView.docPaintFixed(g);

        g.setColor(Color.blue);
        g.drawLine(layoutWidth, 0, layoutWidth, getSize().height);
    }

      /**
     * Repaint the panel through the backbuffer.  When the view has only
     * scrolled along one axis and the whole panel is to be painted, the
     * still visible part is copied and only the uncovered strip is repainted.
     */

    public void paint(Graphics graphics) 
    { 
        if ( ! docView.doesAutoRepaint()) return;

        if (graphics == null) return;

        Rectangle clip = graphics.getClipBounds();  // offscreen graphics may return null...

        Dimension size = getSize();

        // Nothing to do if the clip lies outside the panel

        if (clip != null) 
        {
            if (clip.x >= size.width) return;
            if (clip.y >= size.height) return;
            if ((clip.x + clip.width) < 0) return;
            if ((clip.y + clip.height) < 0) return;
        }

        // Create back buffer

        if ( backBuffer == null )
        {
            try
            {
                backBuffer = createImage(size.width, size.height);
            }
            catch (Exception e)
            {
                return;
            }
        }
        Graphics gb = backBuffer.getGraphics();

        // Without graphics the buffer is dropped so the next paint recreates it.
        if ( gb == null )
        {
            if ( backBuffer != null )
            {
                backBuffer.flush();
            }
            backBuffer = null;
            return;
        }

        // Figure out region to repaint - special case for simple scrolling

        if (forceFullPaint   
            || docView.docContainsFixedBoxes()
            || ! ((requestedX == viewX) || (requestedY == viewY)))
        {
            viewX = requestedX;
            viewY = requestedY;
        }
        else 
        {
            if ((clip == null) || (clip.width == size.width && clip.height == size.height))
            {
                if (requestedY < viewY) 
                {
                    if (viewY - requestedY >= size.height) 
                    {
                        // Big scroll up
                    } 
                    else 
                    {
                        graphics.copyArea(0, 0, size.width, size.height - (viewY - requestedY), 0, viewY - requestedY);
                        graphics.setClip(0, 0, size.width, viewY - requestedY);
                    }
                } 
                else if (requestedY > viewY) 
                {
                    if (((requestedY - viewY) < size.height)) 
                    {
                        graphics.copyArea(0, requestedY - viewY, size.width, size.height - (requestedY - viewY), 0, viewY - requestedY);
                        graphics.setClip(0, size.height - (requestedY - viewY), size.width, requestedY - viewY);
                    }
                } 
                else if (requestedX < viewX) 
                {
                    if ((viewX - requestedX) < size.width) 
                    {
                        graphics.copyArea(0, 0, size.width - (viewX - requestedX), size.height, viewX - requestedX, 0);
                        graphics.setClip(0, 0, viewX - requestedX, size.height);
                    }
                } 
                else if (requestedX > viewX) 
                {
                    if ((requestedX - viewX) < size.width) 
                    {
                        graphics.copyArea(requestedX - viewX, 0, size.width - (requestedX - viewX), size.height, viewX - requestedX, 0);
                        graphics.setClip(size.width - (requestedX - viewX), 0, requestedX - viewX, size.height);
                    }
                }
                viewX = requestedX;
                viewY = requestedY;
                // Re-read the clip so the back buffer and the final drawImage cover only the
                // uncovered strip. After a scroll of a full panel or more, nothing is copied and
                // the clip stays whole.
                clip = graphics.getClipBounds();
            }
        }

        // Without a clip, repaint the whole panel

        if (clip == null)
        {                                         
            graphics.setClip(0, 0, size.width, size.height);
            clip = graphics.getClipBounds();
        }
        gb.setClip(clip);

        // Now let the display list paint its stuff on the backbuffer

        painted = false;
        paintContent(gb, clip);

        // syncChildren returns early within repaintTimeout of a scroll and then leaves painted
        // false. Re-arming needsSync keeps the children waiting until a later paint gets through.
        if ( ! painted )
        {
            needsSync = true;
            syncChildren();
        }
        gb.dispose();

        // Finally, send the whole backbuffer to the canvas

        if (backBuffer != null)
        {
            graphics.drawImage(backBuffer, clip.x, clip.y,
                               clip.x + clip.width, clip.y + clip.height, 
                               clip.x, clip.y,
                               clip.x + clip.width, clip.y + clip.height, null);
        }                                

        // forceFullPaint applies to one paint only.
        forceFullPaint = false;
    }        
      
    /**
     * Handle update request.
     */

    public void update(Graphics g) 
    {
        paint(g);         
    }

    /**
     * Lay out the document at the given width and update the external
     * scrollbars.
     */

    void layoutContent(int layoutWidth) 
    {              
        try 
        {
            docView.docLayout(layoutWidth, getSize().height);
        }
        catch (Exception e) 
        {
            if (Debug.ex) 
            {
                Debug.ex(e);
            }

            if (Debug.trace) 
            {
                Debug.trace("Layout exception: " + e);
            }
        }

        // All scrolling is handled via the external widgets

        Scrollbar vertical = docView.verticalScrollbar;
        Scrollbar horizontal = docView.horizontalScrollbar;

        if ((vertical != null) && isVisible()) 
        {
            int ovalue = vertical.getValue();
            int dheight = docView.getDocHeight();
            int dsize = getSize().height;

            // The visible amount may not exceed the scrollbar maximum.
            if (dsize >= dheight)
            {
                dsize = dheight;
            }

            int value = ovalue;

            // Keep the view from running past the document end. Example: height 1000, visible 400,
            // value 700 becomes 600. When the document is shorter than the panel, value becomes 0.
            // The view is set directly so the next paint does no copy-scroll.
            if  (value + dsize >= dheight)
            {
                value = dheight - dsize;
                viewY = value;
                requestedY = value;
            }
            vertical.setValues(value, dsize, 0, dheight);
            vertical.setBlockIncrement(dsize);
            vertical.setUnitIncrement(20);

            // Horizontal Scrolling

            int hvalue = horizontal.getValue();
            int dwidth = docView.getDocWidth();
            int hsize = getSize().width;

            if (hsize >= dwidth)
            {
                hsize = dwidth;
            }

            if  (hvalue + hsize >= dwidth)
            {
                hvalue = dwidth - hsize;
                viewX = hvalue;
                requestedX = hvalue;
            }
            horizontal.setValues(hvalue, hsize, 0, dwidth);
            horizontal.setBlockIncrement(hsize);
            horizontal.setUnitIncrement(20);

            boolean layout = false;

            if (dheight <= dsize) 
            {
                if (vertical.isVisible()) 
                {
                    vertical.setVisible(false);
                    layout = true; 
                }
            }
            else if ( ! vertical.isVisible()) 
            {
                vertical.setVisible(true);
                layout = true; 
            }

            // Horizontal

            if (dwidth <= hsize) 
            {
                if (horizontal.isVisible()) 
                {
                    horizontal.setVisible(false);
                    layout = true; 
                }
            }
            else if ( ! horizontal.isVisible()) 
            {
                horizontal.setVisible(true);
                layout = true; 
            }

            if (layout) 
            {
                // We modified the visibility of our external scrollbars -- we need to validate
                getParent().validate();
            }
        }

        docView.docPostLayout();

        // After layout the view jumps straight to the requested position.
        viewX = requestedX;
        viewY = requestedY;
        needsSync = true;
        // Zero lets the syncChildren throttle pass at once after a layout.
        lastScrollTime = 0;
        syncChildren(); 
    }

    /**
     * Java layout doesn't like negative bounds, so they are clamped to zero.
     */
    
    public void setBounds(int x, int y, int width, int height) 
    {
        if ((width < 0) || (height < 0)) 
        {
            if (Debug.trace) 
            {
                Debug.trace("Error: negative dimension: w=" + width + " h=" + height);
            }

            if (width < 0) 
            {
                width = 0;
            }

            if (height < 0) 
            {
                height = 0;
            }
        }

        super.setBounds(x, y, width, height);
    }

   
    /**
     * Scroll absolute to x, y in document, if the document view allows the
     * move.
     */
    
    void scrollTo(int x, int y)
    {
        if (docView.canScroll(x, y))
        {
            requestedX = x;
            requestedY = y;

            // Heavyweights are not moved by copyArea, so they are hidden until syncChildren places
            // them again.
            hideChildren();
            repaint(); 
            // Starts the repaintTimeout window that syncChildren waits out.
            lastScrollTime = System.currentTimeMillis();
            docView.validateLater(this);
       }
    }
    
    /**
     * Layout any canvases into the required space.
     */

    public void doLayout() 
    {
        Dimension size = getSize();
        int width = size.width;
        int height = size.height;

        // Check for changes to backbuffer size

        if (backBuffer != null) 
        {
            // The buffer must match the panel size exactly, otherwise it is rebuilt on the next
            // paint.
            if (backBuffer.getWidth(null) != width || backBuffer.getHeight(null) != height) 
            {
                backBuffer.flush();
                backBuffer = null;
            }
        }

        // Now layout the content (put the various canvases to their right places.)

        if ( ! widthFixed )
        {
           layoutWidth = width;
        }

        layoutContent(layoutWidth); 
    }

    /**
     * Synchronize the state of the heavyweights to match the current scroll
     * position of the containing document.
     */
    void syncChildren()  
    { 
        // While scrolling, heavyweight children stay hidden until repaintTimeout ms have passed
        // since the last scroll.
        if ((System.currentTimeMillis() - lastScrollTime) < docView.repaintTimeout) 
        {
            return;
        }

        synchronized (getTreeLock()) 
        {
            if (! needsSync)
            {
                return;
            }

            // Cleared under the tree lock so hideChildren sees a consistent flag.
            needsSync = false;

            int nChildren = getComponentCount();

            for (int i = 0; i < nChildren; i++) 
            {
                Component child = getComponent(i);

                if (child instanceof PainterHost)
                {
                    PainterHost ph = (PainterHost) (child);

                    ObjectBox  b = ph.getBox();

                    if (b != null)
                    {
                        Point loc = new Point(0, 0);
                        b.findAbsolutePosition(loc);

                        // Children are placed at their document position minus the view offset.
                        ph.syncDom((loc.x - viewX), (loc.y - viewY), b.checkIfVisible());
                    }
                }
            }
        }

        if (reclaimFocus) 
        {
            // Hand focus back through the focus manager, or take it ourselves
            if (! docView.getPilot().getView().getFocusManager().requestFocus()) 
            {
                requestFocus();
            }
        }

        painted = true;               
    }

    /**
     * Make all the kids invisible until we have had a chance to paint.
     */

    private void hideChildren() 
    {
        synchronized (getTreeLock()) 
        {
            // A sync is already pending and will reposition every child, so hiding again is
            // pointless.
            if (needsSync) 
            {
                return;  // still hidden, don't bother
            }

            needsSync = true;

            int nChildren = getComponentCount();
    
            for (int i = 0; i < nChildren; i++) 
            {
                Component child = getComponent(i);
    
                if (child.isVisible()) 
                {
                    child.setVisible(false);
                }
            }
        }
    }

    /**
     * Flush the backbuffer on removal.
     */
             
    public void removeNotify() 
    {
        if ( backBuffer != null )
        {
            backBuffer.flush();
            backBuffer = null;
        }
        super.removeNotify(); 
    }                    

    /**
     * Make every added component non-visible by default.
     */

    public Component add(Component c)
    {
        c.setVisible(false);
        super.add(c);
      
        return c;
    }

    /**
     * Always allow us to get focus.
     */
    public boolean isFocusTraversable() 
    {
        return true;
    }

    //////////////////////////////////////////////////////////////////////
    // DATA
    //////////////////////////////////////////////////////////////////////


    /** Precomputed wheel acceleration rates. */
    private static int[] wheelSteps = { 2, 4, 8, 14, 20 };

    // the document view
    private AwtDocPane docView;

    // disables scroll copying on the next paint
    boolean forceFullPaint;

    // live position variables - scrollable
    int  requestedY;
    int  requestedX;
    int  viewY;
    int  viewX = 0;

    // flags
    private boolean needsSync;
    private boolean painted;

     // backbuffer
    private Image backBuffer;
    boolean dirtyFlag = false;

    // unused
    private boolean scrolling = false;

    private int layoutWidth = 1;

    private boolean widthFixed = false;

    private int dragLastX = -1;
    private int dragLastY = -1;

    private int lastMouseY;

    // Time of last scrolling event, in millis
    private long lastScrollTime;

    // Reclaim keyboard focus after the panel has been scrolled.
    private boolean reclaimFocus = false;
    

    /** Scrolling timeout, in millis. */
    private int scrollTimeout;

    /** Scroll region displayed between timeouts. */
    private int scrollStep;

    /** Starting X while selecting. */
    private int selectStartX = -1;

    /** Starting Y while selecting text. */
    private int selectStartY = -1;
   
    /** Button used to select text. */
    private int selectButton = 0;

    /** Button used to scroll. */
    private int scrollButton = 1;

    /**
     * Timer used to help with scrolling.
     */

    private static class ScrollTimer implements Runnable
    {
        /**
         * Captures the pointer position and step at the time it was queued.
         */
        ScrollTimer(AutoScrollPanel p, int x, int y, int dy)
        {
            owner = p;
            posY = y;
            delta = dy;
            posX = x;
        }

        public void run()
        {
            owner.onScrollTick(this);
        }

        final AutoScrollPanel owner;

        final int posX;
        final int posY;
        final int delta;
    }

}
