/*
 * Collects the rectangles of boxes whose ancestors carry an outline style, grouping them by the
 * box that owns the outline, and later merges each group into polygons and strokes their edges.
 * Painting code calls shift or paintBox to move the Graphics origin, with offsetX and offsetY
 * tracking the total translation, and calls addBoxRect during the pass. paintOutlines comes last:
 * it consumes the collected groups and calls reset. Width, color and line style come from the
 * outline ancestor's style, and widths above one are drawn as repeated one-pixel lines stepped
 * away from the polygon's inside.
 */
package ice.pilots.html4;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class OutlineLayer {
    
    /**
     * Total translation applied through shift since the last reset, kept in step with the Graphics
     * translation.
     */
    private int offsetY;
    private int offsetX;
    /**
     * One StyleNode per box that owns an outline, keyed by that box.
     */
    private Hashtable styleNodes;
    /**
     * Turns rectangles into merged line sets; replaced on each reset.
     */
    private LineComputer lineComputer = new LineComputer(this);
        
    void shift(Graphics graphics, int dx, int dy) {
 
        // The Graphics and the offsets move together. paintBox undoes its own shift, so nested
        // calls cancel out.
        graphics.translate(dx, dy);
        offsetX += dx;
        offsetY += dy;
    }
 
    void paintBox(Graphics g, Box box, int x, int y) {
        shift(g, x, y);
        box.paint(g);
        shift(g, -x, -y);
    }
        
    Vector takePolygons(Vector vector) {
         
        // Returns null when no style nodes exist; otherwise the rectangles are merged and the
        // input vector is emptied so they are not used again.
        Vector polygons = null;
        if (hasStyles()) {
            polygons = lineComputer.mergeLines(lineComputer.rectsToLines(vector));
            vector.removeAllElements();
        }
        return polygons;
    }
 
    void addBoxRect(Box box, int x, int y, int w, int h) {
               
        if (box == null) {
            return;
        }
        
        // Walk up to the nearest ancestor that defines an outline.
        Box outlineBox = box.parentBox;
        // Climbs while the box has flag bit 2 set and no outline style, stopping at the first box
        // that has an outline style or lacks that flag; the box passed in is never chosen itself.
        while ((outlineBox.style.flags & 2) != 0 && outlineBox.style.outlineStyle == 0) {
            
            outlineBox = outlineBox.parentBox;
        }
        int style = outlineBox.style.outlineStyle;
        Color outlineColor = outlineBox.style.outlineColor;
        // A missing color falls back to black here and again at paint time.
        if (outlineColor == null) {
            outlineColor = Color.black;
        }
 
        int width = outlineBox.style.outlineWidth;
 
        Rectangle bounds = new Rectangle(x, y, w, h);
        StyleNode styleNode = null;
        if (styleNodes != null) {
        
            styleNode = (StyleNode) styleNodes.get(outlineBox);
        }
        if (styleNode == null) {
            
            if (styleNodes == null) {
                styleNodes = new Hashtable();
            }
 
            styleNode = new StyleNode(this, outlineBox, width, outlineColor, style);
            styleNodes.put(outlineBox, styleNode);
        }
 
        styleNode.addPointer(bounds);
        bounds.x += offsetX;
        bounds.y += offsetY;
    }
        
    void paintOutlines(Graphics graphics) {
               
        // With no style nodes collected, only the reset runs.
        if (hasStyles()) {
 
            Enumeration z = styleNodes.elements();
            while (z.hasMoreElements()) {
                 
                StyleNode styleNode = (StyleNode) z.nextElement();
                Vector vector = takePolygons(styleNode.pointers);
                Vector polygons = new Polygons(this, vector).getPolygons();
                if (polygons == null) {
                     
                    // A node with no polygons is skipped; the remaining nodes are still drawn,
                    // then the clear and reset run afterwards.
                    continue;
                }
                 
                Object obj = null;
                graphics.setColor(styleNode.color);
                if (styleNode.color == null) {
                    graphics.setColor(Color.black);
                }
                int width = styleNode.width;
                int style = styleNode.order;
 
                int x, y, x1, y1;
                int dx, dy;
                for (int count = 0; count < polygons.size(); count++) {
                    
                    Polygon polygon = (Polygon) polygons.elementAt(count);
                    Enumeration str = new Polygons(this).toLines(polygon).elements();
                    while (str.hasMoreElements()) {
                        MyLine line = (MyLine) str.nextElement();
                         
                        x = line.getP1().x;
                        x1 = line.getP2().x;
                        y = line.getP1().y;
                        y1 = line.getP2().y;
                        dx = 1;
                        dy = 1;
                        width = styleNode.width;
                        style = styleNode.order;
                        // Thick lines grow away from the inside of the polygon.
                        if (width > 1) {
                            
                            // For a vertical edge, the point one pixel to the right tells which
                            // side is inside; if it is inside, extra lines step left (dx -1).
                            // Horizontal edges test one pixel below and step up when it is inside.
                            if (x == x1) {
                                if (polygon.contains(x + 1, (y + y1) / 2)) {
                                    dx = -1;
                                }
                            } else {
                                if (polygon.contains((x + x1) / 2, y + 1)) {
                                    dy = -1;
                                }
                            }
                        }
                         
                        // Styles 148 and 149 go to drawBevelLine in one call with the full width,
                        // shifted by -width along any axis where the inside lies on the positive
                        // side.
                        if (style == 148 | style == 149) {
                             
                            int toShiftX = 0;
                            int toShiftY = 0;
                            if (dx == -1) {
                                toShiftX = -width;
                            }
                            if (dy == -1) {
                                toShiftY = -width;
                            }
                            LineDrawer.drawBevelLine(graphics, x + toShiftX, y + toShiftY, x1 + toShiftX, y1 + toShiftY, style, styleNode.width);
                         
                        } else {
                             
                            if (styleNode.color == null) {
                                graphics.setColor(Color.black);
                            } else {
                                graphics.setColor(styleNode.color);
                            }
 
                            width = styleNode.width;
                            LineDrawer.drawLine(graphics, x, y, x1, y1, styleNode.order);
                            // Each further pass steps the line one pixel outward and extends an
                            // end by one pixel when the point beyond it is outside the polygon, so
                            // thick edges meet at corners; width 3 draws the edge plus two shifted
                            // copies.
                            for (int h = 1; h < width; h++) {
                                 
                                if (x == x1) {
                                    
                                    x += dx;
                                    x1 += dx;
                                    if (y < y1) {
                                        
                                        if (!polygon.contains(x, y - 1)) {
                                            
                                            y--;
                                        }
                                        if (!polygon.contains(x1, y1 + 1)) {
                                            
                                            y1++;
                                        }
                                    } else {
                                        if (!polygon.contains(x, y + 1)) {
                                            
                                            y++;
                                        }
                                        if (!polygon.contains(x1, y1 - 1)) {
                                            
                                            y1--;
                                        }
                                    }
                                } else {
                                     
                                    y += dy;
                                    y1 += dy;
                                    if (x < x1) {
                                        if (!polygon.contains(x - 1, y)) {
                                            
                                            x--;
                                        }
                                        if (!polygon.contains(x1 + 1, y1)) {
                                            
                                            x1++;
                                        }
                                    } else {
                                        if (!polygon.contains(x + 1, y)) {
                                            
                                            x++;
                                        }
                                        if (!polygon.contains(x1 - 1, y1)) {
                                            
                                            x1--;
                                        }
                                    }
                                }
                                if (styleNode.color == null) {
                                    graphics.setColor(Color.black);
                                } else {
                                    graphics.setColor(styleNode.color);
                                }
                                 
                                LineDrawer.drawLine(graphics, x, y, x1, y1, styleNode.order);
                            }
                        }
                    }
 
                    Object ob0j = null;
                }
                Object obj1 = null;
            }
            // Clearing the nodes after painting means each collected rectangle is drawn once.
            styleNodes.clear();
        }
        reset();
        return;
    }
    
    boolean hasStyles() {
        
        return !styleNodes.isEmpty();
    }
    
    void reset() {
        // Drops all collected data and the offsets, so any translation still applied to the
        // Graphics is no longer tracked.
        lineComputer = new LineComputer(this);
        styleNodes = new Hashtable();
        offsetY = 0;
        offsetX = 0;
        
    }
    
    OutlineLayer() {
        
        styleNodes = new Hashtable();
        offsetX = 0;
        offsetY = 0;
    }
}
