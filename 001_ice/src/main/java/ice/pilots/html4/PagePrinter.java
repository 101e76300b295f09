/*
 * Lays out a document for printing at a chosen page size and hands it out one page slice at a
 * time. setPageSize relays the content, then walks the box tree to gather forced break offsets and
 * the top and bottom edges of boxes, sorting the edges. Each layoutNextPage call moves the
 * pageStart/pageEnd window forward using findNextBreak, and printPage paints only that window.
 * Callers must call setPageSize first, then call layoutNextPage and printPage in turn until
 * layoutNextPage returns false.
 */
package ice.pilots.html4;

import ice.storm.StormPrinter;
import ice.util.Defs;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.util.Vector;

/**
 * Layout a document for a given content area, and provide
 * access to the sequence of page breaks.
 */
class PagePrinter extends LayoutContext implements StormPrinter
{
    /**
     * Absolute y offsets where a block asks for a break. They are kept in collection order, so
     * findNextBreak takes the first entry that falls inside the page.
     */
    private Vector forcedBreaks;
    /**
     * Top and bottom edges of the collected boxes, sorted ascending by setPageSize and used as
     * candidate break points when there are no forced breaks.
     */
    private Vector pageBreaks;
    private int marginTop;
    private int marginLeft;
    
    /* Cache the position of the next breaks */
    private boolean reachedEnd; 
    /**
     * pageEnd starts at 0, so the first layoutNextPage begins the first page at offset 0;
     * pageStart stays -1 until that first call.
     */
    private int pageEnd; 
    private int pageStart = -1;

    /**
     * Usable page size: each is the size passed to setPageSize minus 20.
     */
    private int contentHeight;
    private int contentWidth;

    /**
     * Returns the offset at which the box can be split before
     * offset + split without cutting through a line.
     */
    int findSplitOffset(Box box, int offset, int split)
    {
      // y only moves down past whole lines or whole children that fit before offset+split. If
      // nothing fits, the result equals offset, and callers treat that as "no split point".
      int y = offset;

      if( box instanceof BlockBox ) {
           BlockBox bl = (BlockBox)box;
           if( bl.isPureBlock == false ) {
             int lines[] = bl.lines;
             for (int i = 0; i < bl.sizeLines; i += 3) {
               // A line's height is the low 16 bits plus the high part of its third int. Example
               // with offset 0, split 100 and lines of 40: y goes 0, 40, 80, then 80+40 reaches
               // 100, so the loop breaks and 80 is returned.
               int lineHeight = (lines[i+2] & 0xFFFF) + (lines[i+2] >> 16);
               if( (y+lineHeight) >= offset+split )
                    break;
               y += lineHeight;
             }
           } else {
             Box b = bl.first;
             while( b != null ) {
               // Children ending at or above y are skipped. A child that ends before the limit
               // moves y to its bottom and uses up that much of split.
               if( (b.y+b.height) > y ) {
                 if( (b.y+b.height) >= y+split ) {
                    int newOff = y - b.y;
                    int newSplit = split;
                    // When the child starts below y, the gap is taken from the split and the
                    // search starts at the child's top. Example: y 50, b.y 70, split 100 gives
                    // newOff -20, so newSplit becomes 80 and newOff 0.
                    if( newOff < 0 ) {
                        newSplit += newOff;
                        newOff = 0;
                    }
                    int childOff = findSplitOffset(b, newOff, newSplit);
                    // Only a split point found inside the child moves y; otherwise the break falls
                    // where the child starts.
                    if( childOff > newOff )
                        y += childOff - newOff;
                    break;
                 } else {
                    int ny = b.y+b.height;
                    split -= ny - y;
                    y = ny;
                 }
               }
               b = b.next;
             }
           }
      }
      return y;
    }

    private int findNextBreak(int loc, int y)
    {
        if (forcedBreaks.size() > 0) {
            for (int i=0;i<forcedBreaks.size();i++) {
                int next = ((Integer)forcedBreaks.elementAt(i)).intValue();
                // Returns the first forced break that lies after loc and no further than one page
                // below it.
                if (next > loc && next <= loc+y) {
                    return next;
                }
            }
            // No forced break in range, so cut at a line or child boundary, or at a full page if
            // none is found.
            int off = findSplitOffset(topBox, loc, y);
            if( off > loc )
                return off;
            else
                return loc+y;
        }
        else {
            int last = ((Integer)pageBreaks.elementAt(pageBreaks.size()-1)).intValue();
            
            for (int i = 0; i < pageBreaks.size()-1; i++) {
                Integer b1 = (Integer)pageBreaks.elementAt(i);
                Integer b2 = (Integer)pageBreaks.elementAt(i+1);
    
                int value = b1.intValue();
                int value2 = b2.intValue();
    
                // Takes a box edge on this page whose next edge lies past this page but within the
                // next one. Example: loc 0, y 500 and edges 480 and 620 give 480.
                if (value >= loc && value < loc+y && value2 > loc+y && value2 < loc+y+y) {
                    // found a hole worth at least one page
                    return value;
                }
            }
            // no holes? Then use fixed page size
            return loc+y;
        }
    }    

    protected void setBoxPainter( ObjectBox box, ObjectPainter painter )
    {
    }

    /**
     * Embedded components are drawn with printAll; everything else uses the inherited painting.
     */
    public void paintCallback(Graphics g, ObjectPainter painter) {
      // Print with embedded components...
      if (painter instanceof Component) {
          ((Component)painter).printAll( g );
      } else if( painter instanceof EmbeddedObject ) {
          Component c = ((EmbeddedObject)painter).getPilotComponent();
          if(c != null) {
            c.printAll( g );
          } else
            super.paintCallback(g, painter);
      } else {
        super.paintCallback(g, painter);
      }
    }
        
    public void dispose() {
        reset();
    }
    
    public void printPage(Graphics g) {
        // Moves the origin to the margins, clips to this page's height, and shifts up so that
        // pageStart lands at the top.
        Graphics cg = g.create(marginLeft,marginTop,contentWidth,contentHeight);
        cg.setClip(0,0,contentWidth,pageEnd-pageStart);
        cg.translate(0,-pageStart);
        paintContent( cg );
        cg.dispose();
    }
    
    public boolean layoutNextPage() {
        if( reachedEnd )
            return false;

        pageStart = pageEnd;

        pageEnd = findNextBreak(pageStart, contentHeight);
        
        // Looks two breaks ahead. If both fall back onto pageEnd, the breaks are making no
        // progress, so a fixed page height is used.
        int nextNextMax = findNextBreak(pageEnd, contentHeight);
        int nextPageStartAversion = findNextBreak(nextNextMax, contentHeight);

        if (nextNextMax == pageEnd && nextPageStartAversion == pageEnd) {
            pageEnd = pageStart+contentHeight;
        }
        
        // Clamps the last page to the content height and sets reachedEnd, so the next call returns
        // false.
        if( pageEnd >= getContentHeight()) {
            pageEnd = getContentHeight();
            reachedEnd = true;
        }
        return true;
    }
    
    private void collectBreaksIn(BlockBox b) {
        Box b2 = b.first;
        while (b2 != null) {
            collectBoxBreaks(b2);
            if (b2 instanceof BlockBox) {
                Box child = ((BlockBox)b2).first;
                if( child instanceof BlockBox )
                    collectBreaksIn( (BlockBox)child );
            }
            b2 = b2.next;
        }
    }
    
    private void collectBoxBreaks(Box box) {
        if (box instanceof InlineBox) {
            // For an inline box, records the edges of each row in the list-item chain starting at
            // its first block, then recurses into the inline children of the blocks in each row.
            Box b2 = ((InlineBox)box).getFirstBlock();
            while( b2 != null && b2 instanceof ListItemBox ) {
                Box b3 = ((ListItemBox)b2).firstRow;
                while (b3 != null) {
                      Point pt = new Point();
                      b3.findAbsolutePosition(pt);
                      pageBreaks.addElement(new Integer(pt.y));
                      pageBreaks.addElement(new Integer(pt.y+b3.height));

                      BlockBox b = (BlockBox)b3.getFirstChild();
                      while (b != null) {
                         Box b4 = b.first;
                         while (b4 != null) {
                             if (b4 != null && b4 instanceof InlineBox) {
                                      collectBoxBreaks(b4);
                             }
                             b4 = b4.next;
                         }
                         b = (BlockBox)b.next;
                      }

                      b3 = b3.next;
                }
                b2 = b2.next;
            } 
        } else if (box instanceof BlockBox) {
            BlockBox block = (BlockBox)box;
            
            // check for forced page breaks
            int pbf = block.style.getSideStyle(0);
            // Only the value 1 adds a forced break: side 0 puts it at the box top and side 1 at
            // the box bottom.
            int pbf2 = block.style.getSideStyle(1);
            if (pbf != 0 || pbf2 != 0) {
               Point pt = new Point();
               block.findAbsolutePosition(pt);
               // Measures from above the top margin, so a break never cuts between the margin and
               // the box.
               pt.y -= block.style.marginTop;
               if (pbf == 1) {
                   forcedBreaks.addElement(new Integer(pt.y));
               }
               if (pbf2 == 1) {
                   forcedBreaks.addElement(new Integer(pt.y+block.height));
               }
            }

            // find absolute position of outer box

            Point pt = new Point();
            block.findAbsolutePosition(pt);
            pt.y -= block.style.marginTop;

            pageBreaks.addElement(new Integer(pt.y));
            pageBreaks.addElement(new Integer(pt.y+block.height));
            
            // check to see if I need to recurse
            if( block.isPureBlock ) {
                Box b = block.first;
                while (b != null) {
                    collectBoxBreaks(b);
                    b = b.next;
                }
            }
        }
     }
    
    /**
     * Sets the size (in "points") of the base font used in this rendering
     * of the page.
     */
    public void setZoom(int val)
    {
        if (val != getZoom()) {
            setBaseFontSize(val);
            // Relayout happens only once a page size is known. 20 is added back because
            // setPageSize subtracts it.
            if (contentWidth > 0) {
                setPageSize(contentWidth+20,contentHeight+20);
            }
        }
    }
    
    public int getZoom() {
        return getBaseFontSize();
    }
    
    public void setPageSize(int width, int height) {
        pageStart = -1;
        pageEnd = 0;
        reachedEnd = false;
        contentWidth = width-20;
        contentHeight = height-20;
        // Layout has to run before collection, because the breaks are read from the new box
        // positions.
        relayout(contentWidth, contentHeight);
        pageBreaks.removeAllElements();
        forcedBreaks.removeAllElements();
        collectBoxBreaks(topBox);
        // bubble sort the collected breaks
        for( int i = pageBreaks.size()-1; i >= 0; i-- ) {
            boolean swapped = false;
            for( int j = 0; j < i; j++) {
                Integer b1 = (Integer)pageBreaks.elementAt(j);
                Integer b2 = (Integer)pageBreaks.elementAt(j+1);
                if( b1.intValue() > b2.intValue() ) {
                    pageBreaks.removeElementAt(j);
                    pageBreaks.insertElementAt(b2,j);
                    pageBreaks.removeElementAt(j+1);
                    pageBreaks.insertElementAt(b1,j+1);
                    swapped = true;
                }
            }
            if( ! swapped )
                break;
        }
    }

    /** Constructor **/
    PagePrinter(PageData pageData, DDocument doc, CssCascade cascade)
    {
        super(pageData, doc, cascade);
        pageEnd = 0;
        reachedEnd = false;
        marginLeft = 12;
        marginTop = 12;
        pageBreaks = new Vector();
        forcedBreaks = new Vector();
        inPrintMode = true;
        this.document = doc;
        // Printing of backgrounds depends on a system property.
        setLayoutEnabled(Defs.sysPropertyBoolean("ice.pilots.html4.printBackgrounds"));
    }
}
