/*
 * Shows the scrollable region of a layout box as a panel with its own horizontal and vertical bars
 * around an inner View that paints the region. Moving either bar passes both bar values to the
 * ScrollBox's setScrollPosition, repositions the View's embedded children and repaints it.
 * doLayout lays the scrollable out at the View's size and resets both bars to start at zero with
 * the scrollable's width and height as maximums. The View paints by translating by the bar values,
 * so the bars alone hold the scroll position. Events on the View are filtered through the owning
 * SwingDocPane.
 */
package ice.pilots.html4.swing;

import ice.pilots.html4.DAttr;
import ice.pilots.html4.DElement;
import ice.pilots.html4.ObjectBox;
import ice.pilots.html4.ObjectPainter;
import ice.pilots.html4.ScrollBox;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JPanel;
import javax.swing.JScrollBar;

/**
 * An embedded scrollbox in the Swing docpane
 *
 */
class ScrollBoxPanel extends JPanel implements DomSyncable, ObjectPainter, AdjustmentListener {


  /**
   * Inner view that paints the scrollable content.
   */
  private static class View extends JPanel {
    protected void processEvent( AWTEvent e )  {
      // Swing handling runs only when the pane's handleEvent accepts the event.
      if(owner.handleEvent(this,e))
        super.processEvent(e);
    }
    public void paintComponent(Graphics g) {
      ScrollBox targ = panel.getScrollBox();
      // Nothing is painted until a box with a scroll box is set.
      if (targ != null) {
        int iX = panel.getHorizontalValue();
        int iY = panel.getVerticalValue();
        // Shifting by the bar values lets the ScrollBox paint in its own coordinates; a vertical
        // value of 50 puts content row 50 at the top. The shift is undone afterwards.
        g.translate( -iX, -iY);
        targ.paintScrollable(g);
        g.translate(iX, iY);
      }
    }
    void syncChildBoxes() {
      // Holds the tree lock so the child list cannot change during the loop.
      synchronized (getTreeLock()) {
          int childCount = getComponentCount();
          Component comp = null;

          for (int i = 0; i < childCount; ++i) {
            comp = getComponent(i);
            if(comp instanceof DomSyncable)  {
              DomSyncable domSync = (DomSyncable)comp;
              ObjectBox obox = domSync.getBox();
              if (obox != null) {
                Point p = new Point(0,0);
                obox.findAbsolutePosition(p);
                // Each child goes to its box's absolute position minus the bar values, the same
                // rule DocViewport applies with its scroll offset.
                domSync.syncDom(p.x - panel.getHorizontalValue(),
                    p.y - panel.getVerticalValue(),
                    obox.checkIfVisible());
              }
            }
          }
      }
    }

    public void doLayout() {
      // Children are repositioned after every layout of the View.
      super.doLayout();
      syncChildBoxes();
    }
    View(ScrollBoxPanel panel,SwingDocPane pane) {
      this.panel= panel;
      this.owner= pane;
      setLayout(null);
      enableEvents(AWTEvent.FOCUS_EVENT_MASK | AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
      // Not opaque, so whatever lies behind shows where the scroll box paints nothing.
      setOpaque(false);
    }
    private SwingDocPane owner;
    private ScrollBoxPanel panel;
  }

  /**
   * Does nothing.
   * 
   * @param element the element whose attribute changed
   * @param attr the changed attribute
   */
  public void onElementAttrChange(DElement element, DAttr attr) {
  }

  public void syncDom(int offX, int offY, boolean visible) {
    setLocation(offX, offY);
    setVisible(visible);
  }
  /**
   * Does nothing.
   *
   */
  public void draw( Graphics g) {
    //Scrollbars do their own painting
  }
  public void setPainterSize(int w , int h) {
    setSize(w,h);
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
  private ObjectBox box;
  public void setBox(ObjectBox box) {
    this.box = box;
    // Also registers this panel with the owning pane under the box.
    owner.addBoxComponent(box, this);
  }

  int getVerticalValue(){
    return this.verticalBar.getValue();
  }

  int getHorizontalValue(){
    return this.horizontalBar.getValue();
  }

  /*
   * Provide a handle to the inner scrollable object.
   * 
   */
   ScrollBox getScrollBox(){
     // Returns null until setBox has set a box, or when the box has no scroll box.
     ObjectBox subbox = getBox();
     if (subbox != null) {
       return subbox.getScrollBox();
     }
     return null;
   }
  
  /*
   * Sync to adjustment
   */
  public void adjustmentValueChanged(AdjustmentEvent e) {
    // Inform scrollable of change.
    ScrollBox targ = getScrollBox();
    if ( targ != null) {
      // Both values are passed, even when only one bar moved.
      targ.setScrollPosition(getHorizontalValue(), getVerticalValue());
    }
    //Sync inside
    view.syncChildBoxes();
    view.repaint();
  }

  /*Resize and calculate scrollbar limits */
  public void doLayout() {
    super.doLayout();
    ScrollBox targ = getScrollBox();
    if ( targ != null) {
      // Lay out the scrollable for the view size
      Dimension dim = this.view.getSize();
      targ.layoutScrollable(dim.width,dim.height);

      //Inform scrollbar of its maximums.
      int iWidth=targ.getScrollableWidth();
      int iHeight=targ.getScrollableHeight();
      // Every layout resets both bars to zero, which returns the view to the top-left. The extent
      // equals the view size, so a 300-wide view of a 900-wide scrollable lets the bar move from 0
      // to 600.
      horizontalBar.setValues(0, dim.width, 0, iWidth);
      verticalBar.setValues(0, dim.height, 0, iHeight);
    }

  }
  public boolean isFocusTraversable()  { return false;}
  public boolean isFocusable()  { return true;}
  public boolean getFocusTraversalKeysEnabled()  { return false; }
  private SwingDocPane owner;
  private JScrollBar horizontalBar;
  private JScrollBar verticalBar;
  private View view;
  public void dispose() {
    Container parent = getParent();
    if(parent != null)
      parent.remove(this);
  }

  Container getView() {
    return view;
  }

  ScrollBoxPanel(
      SwingDocPane owner) {
    this.owner = owner;

    // Bars sit south and east with the view in the centre, and the panel listens to both bars for
    // adjustments.
    setLayout(new BorderLayout());
    horizontalBar = new JScrollBar(JScrollBar.HORIZONTAL);
    verticalBar = new JScrollBar(JScrollBar.VERTICAL);

    view = new View(this,owner);
    add(horizontalBar, BorderLayout.SOUTH);
    add(verticalBar, BorderLayout.EAST);
    add(view, BorderLayout.CENTER);
    horizontalBar.addAdjustmentListener(this);
    verticalBar.addAdjustmentListener(this);
    // Not opaque, like the view inside it.
    setOpaque(false);
  }


}
