package ice.pilots.html4;

import java.awt.Graphics;
import java.awt.Point;

/**
 * Keeps a list of child boxes ordered by z-index and
 * paints and hit-tests them.
 */
class BoxPainter
{

    /// Overridable test that excludes a box; returning true skips it.
    protected boolean isPaintable( Box b, int incX, int incY )
    {
        // Inverted: true means skip the box, so by default every box is hit-tested.
        return false; // warning this is all inverted cause false means paint
    }

    /// Called on a copy of the graphics before a box is painted.
    protected void beforePaintBox( Graphics g, Box b )
    {
    }

    /// Tells whether the box is painted and hit-tested.
    protected boolean shouldPaint( Box b )
    {
        return true;
    }

    private final Box hitTestBox( Box b, int incX, int incY, Point point ) {
      if( b == null )
        return null;
      // The recursion reaches the end of the list first, so later (higher z-index) boxes are
      // tested before earlier ones and the topmost hit wins. Stack depth grows with list length.
      Box box = hitTestBox(b.next,incX,incY,point);
      if( box == null ) {
        if( shouldPaint(b) == false )
          return null;
        if( isPaintable(b,incX,incY) )
            return null;
        box = hitTestChild(incX,incY,point,b);
      }
      return box;
    }
  
    Box hitTest( int incX, int incY, Point point )
    {
        return hitTestBox( first, incX, incY, point );
    }

    protected Box hitTestChild( int incX, int incY, Point point, Box b )
    {
        Box hit = null;

        // With a clip rect, only the clipped area hits. Otherwise the area is width by left. The
        // child gets coordinates relative to its own offset.
        if( b.style.clipRect != null ) {
             CSSRect clip = b.style.clipRect;
             if( incX >= b.x+clip.leftPx &&
                 incY >= b.y+clip.topPx &&
                 incX < b.x+clip.rightPx &&
                 incY < b.y+clip.bottomPx )
                 hit = b.mapPoint( incX - b.x, incY - b.y, point );
        } else {
             if( incX >= b.x &&
                 incY >= b.y &&
                 incX < b.x+b.width &&
                 incY < b.y+b.height )
                 hit = b.mapPoint( incX - b.x, incY - b.y, point );
        }

        return hit;
    }

    void paintInFlow(Graphics g) {
      Box b = first;

      // Negative z-index boxes are skipped here because paintNegative draws them. Ascending order
      // makes them a single prefix.
      while( b != null ) {
        if( b.style.zIndex >= 0 )
            break;
        b = b.next;
      }
        
      while (b != null) {
        paintBox(g, b, false );
        b = b.next;
       }
    }

    void paintNegative(Graphics g) {
        Box b = first;

        while( b != null ) {
            if( b.style.zIndex >= 0 )
                break;
            paintBox(g, b, false );
            b = b.next;
        }
    }
    
    /**
    * Paints one child box.
    */
    protected void paintBox( Graphics g, Box b, boolean evenHidden )
    {
        
        if( (b.style.position == 125) && (evenHidden==false) )
          return;
          
        if(! shouldPaint(b) )
          return;
        
        // Drawing goes on a copy so that beforePaintBox changes and the clip do not reach sibling
        // boxes.
        Graphics g2 = g.create();
        beforePaintBox( g2, b );
        g2.clipRect(b.x,b.y,b.width,b.height);

        b.cssLayout.layers.paintBox( g2, b, b.x, b.y );

        g2.dispose();
     }
    
    /**
     * Inserts the box into the list, keeping it ordered by z-index.
     */    
    void appendBox(Box b)
    {
        // b may bring a chain of boxes; last is set to the chain's end.
        if( first == null) {
            first = b;
            while( b.next != null )
                b = b.next;
            last = b;
        } else {
            // A box with a z-index equal to existing ones goes after them, so equal values keep
            // insertion order.
            if( b.style.zIndex >= first.style.zIndex ) {
              Box pb1 = first;
              Box pb2 = first.next;
              while( pb2 != null ) {
                if( b.style.zIndex < pb2.style.zIndex ) {
                  pb1.next = b; b.next = pb2;
                  break;
                } else {
                  pb1 = pb2;
                  pb2 = pb2.next;
                }
              }
              if( pb2 == null ) {
                last.next = b;
                while( b.next != null )
                  b = b.next;
                last = b;
              }
            } else {
              // lower z-index than the head: becomes the new head
              Box pb = first;
              first  = b;
              first.next = pb;
            }
        }
    }

    Box getFirst() {
        return first;
    }
    
    /**
     * Unlinks b from the list; a box that is not listed leaves it unchanged.
     */
    void removeBox(Box b) {
        Box prev = null;
        for (Box p = first; p != null; prev = p, p = p.next) {
            if (p == b) {
                if (prev == null) first = p.next; else prev.next = p.next;
                if (last == p) last = prev;
                p.next = null;
                return;
            }
        }
    }

    void clearBoxes() {
        last = first = null;
    }

    protected Box last,first;
}
