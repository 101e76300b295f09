/*
 * Base class for layout boxes that form a tree, linked upward by parentBox and to the next sibling
 * by next, with x and y kept relative to the parent. It paints a box's background color,
 * background image and four borders from its BoxStyle2, and writes results back into that style:
 * resolved border colors, loaded or pre-tiled images, and visibility bits. Background images start
 * in loadImage, and as the AWT toolkit reports progress, imageUpdate swaps small images for tiled
 * copies and asks the LayoutContext pane to repaint the box's bounds. Most layout and tree methods
 * here are empty or pass-through defaults that subclasses can override.
 */
package ice.pilots.html4;

import ice.debug.Debug;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;

/**
 * Box is the base class of the layout boxes.
 */

abstract class Box implements ImageObserver {
    protected Box parentBox;
    protected LayoutContext cssLayout;
    /**
     * Offsets are relative to the parent box; findAbsolutePosition adds each ancestor's x and y to
     * reach page coordinates.
     */
    int height;
    int width;
    int y;
    int x;
    int maxWidth;
    public boolean isVisible() {
	// A flags value of exactly 32 (only the 0x20 bit) defers to the parent, and a box with no
	// parent counts as visible; any other value is decided by bit 1.
	if (style.flags == 32) {
	  return (parentBox == null) ? true : parentBox.isVisible();
	}
	return ( (style.flags & 1) != 0);
    }
    /**
     * Depth-first search in child order for the first text box whose highlighted position is not
     * -1. A text box never searches below itself, so one without a highlight yields null.
     */
    public Box getFirstHighlighedBox() {
	if (this instanceof TextNodeBox) {
	    int pos = ((TextNodeBox)this).getHighLightedPosition();
	    if (pos != -1) {
		return this;
	    }
	} else {
	    Box child = getFirstChild();
	    while (child != null) {
		Box childMatch = child.getFirstHighlighedBox();
		if (childMatch != null) {
		    return childMatch;
		}
		child = child.next;
	    }
	}
	return null;
    }
    /**
     * Scales each channel by 3/2, capped at 255: 100 becomes 150 and 200 becomes 255. Pure black
     * and pure white map to light gray. When no channel changes, zero channels are raised to 128,
     * so (255,0,0) gives (255,128,128), and blue goes to 255 when red and green are already 255.
     */
    private final Color brighten(Color col) {
	int r = col.getRed();
	int g = col.getGreen();
	int b = col.getBlue();
	if (r == 0 && g == 0 && b == 0) {
	    return Color.lightGray;
	}
	if (r == 255 && g == 255 && b == 255) {
	    return Color.lightGray;
	}
	int r1 = ((r << 1) + r) >> 1; 
	int g1 = ((g << 1) + g) >> 1;
	int b1 = ((b << 1) + b) >> 1;
	if (r1 > 255) {
	    r1 = 255;
	}
	if (g1 > 255) {
	    g1 = 255;
	}
	if (b1 > 255) {
	    b1 = 255;
	}
	if (r1 == r && g1 == g && b1 == b) {
	    if (b1 == 0) {
		b1 = b1 + 128;
		if (r1 == 255 && g1 == 255) {
		    b1 += 127;
		}
	    }
	    if (r1 == 0) {
		r1 = r1 + 128;
	    }
	    if (g1 == 0) {
		g1 = g1 + 128;
	    }
	}
	return new Color(r1, g1, b1);
    }
    /**
     * Black and white map to gray as in brighten, since black has no darker shade.
     */
    private final Color darkenColor(Color c) {
	if (c.equals(Color.black)) {
	    return Color.gray;
	}
	if (c.equals(Color.white)) {
	    return Color.gray;
	}
	return c.darker();
    }
    /**
     * Each side resolves its color once and caches it back into the style. With style codes 154 or
     * 155 and no color set, the first backgroundColor up the ancestor chain is used, then style.color.
     * Codes 148 and 149 are drawn by LineDrawer; other codes draw solid rows or columns. Opposite
     * sides shade 154 and 155 in opposite directions.
     */
    protected void paintBorders(Graphics g,
				Rectangle clip,
				int x, int y,
				int width,
				int height,
				boolean top,
				boolean bottom,
				boolean left,
				boolean right) {

	// Horizontal rows from y, borderTopWidth pixels thick, drawn only where they meet the clip
	// vertically.
	if (top) {
	    if (y+style.borderTopWidth > clip.y && y < clip.y+clip.height) {
		Color c  = style.borderTopColor;
		if (c == null) {
		    if (style.borderTopStyle == 154 ||
			style.borderTopStyle == 155) {
			Box b = this;
			while (b != null && c == null) {
			    c = b.style.backgroundColor;
			    b = b.parentBox;
			}
		    }
		}
		if (c == null) {
		    c = style.color;
		}
		style.borderTopColor = c;
		
		// Nothing is drawn when the resolved color is the BoxStyle2.BLACK instance itself; the
		// test is by reference, so an equal but distinct Color still draws.
		if (c != BoxStyle2.BLACK) {
		    if (style.borderTopStyle == 148 ||
			style.borderTopStyle == 149) {
			g.setColor(c);
			LineDrawer.drawStyledLine(g, x, y, x+width-1, y, 
				     style.borderTopStyle, style.borderTopWidth);
		    } else {
			// Top and left take the darker shade under 154 and the lighter under 155; bottom and
			// right do the reverse.
			if (style.borderTopStyle == 154) {
			    c = darkenColor(c);
			} else if (style.borderTopStyle == 155) {
			    c = brighten(c);
			}
			g.setColor(c);
			for (int i = 0; i < style.borderTopWidth; i++) {
			    g.drawLine(x, y+i, x+width-1, y+i);
			}
		    }
		}
	    }
	}
	
	if (bottom) {
	    // Horizontal rows ending at y+height, borderBottomWidth pixels thick.
	    if (y+height > clip.y && y+height - style.borderBottomWidth < clip.y+clip.height) {
		Color c  = style.borderBottomColor;
		if (c == null) {
		    if (style.borderBottomStyle == 154 ||
			style.borderBottomStyle == 155) {
			Box b = this;
			while (b != null && c == null) {
			    c = b.style.backgroundColor;
			    b = b.parentBox;
			}
		    }
		}
		if (c == null) {
		    c = style.color;
		}
		style.borderBottomColor = c;
		
		if (c != BoxStyle2.BLACK) {
		    if (style.borderBottomStyle == 148 ||
			style.borderBottomStyle == 149) {
			
			g.setColor(c);
			
			LineDrawer.drawStyledLine(g, 
				     x,
				     y+height-style.borderBottomWidth,
				     x+width-1,
				     y+height-style.borderBottomWidth, style.borderBottomStyle, style.borderBottomWidth);
		    } else {
			if (style.borderBottomStyle == 154) {
			    c = brighten(c);
			} else if (style.borderBottomStyle == 155) {
			    c = darkenColor(c);
			}
			g.setColor(c);
			// Counts down so the last row drawn is y+height-1; a width of 3 covers rows y+height-3
			// to y+height-1.
			for (int i = style.borderBottomWidth; i > 0; i--) {
			    g.drawLine(x, y+height-i, x+width-1, y+ height-i);
			}
		    }
		}
	    }
	}
	
	if (left) {
	    Color c = style.borderLeftColor;
	    if (c == null) {
		if (style.borderLeftStyle == 154 ||
		    style.borderLeftStyle == 155) {
		    Box b = this;
		    while (b != null && c == null) {
			c = b.style.backgroundColor;
			b = b.parentBox;
		    }
		}
	    }
	    if (c == null) {
		c = style.color;
	    }
	    style.borderLeftColor = c;
		    
	    if (c != BoxStyle2.BLACK) {
		if (style.borderLeftStyle == 148 ||
		    style.borderLeftStyle == 149) {
		    
		    g.setColor(c);
		    LineDrawer.drawStyledLine(g,
				 x,
				 y,
				 x,
				 y+height-1, style.borderLeftStyle, style.borderLeftWidth);
		} else {
		    if (style.borderLeftStyle == 154) {
			c = darkenColor(c);
		    } else if (style.borderLeftStyle == 155) {
			c = brighten(c);
		    }
		    g.setColor(c);
		    int length = style.borderLeftWidth;
		    int minY = y;
		    int maxY = y+height;
		    // Trims the column to the clip grown by the border width above and below, skipping
		    // rows far outside it.
		    if (minY < clip.y - length) {
			minY = clip.y - length;
		    }
		    if (maxY > clip.y + clip.height + length) {
			maxY = clip.y + clip.height + length;
		    }
		    // 16.16 fixed-point steps for the slanted corners
		    int offtop = 0;
		    int offbot = 0;
		    int oft = 0;
		    int ofb = 0;
		    // Per-column start and end shifts form a slanted corner. For example, borderTopWidth 3
		    // and length 6 give a step of 32768, so columns start 0,0,1,1,2,2 pixels lower.
		    if (top){
			oft = ((style.borderTopWidth << 16) / length);
		    }
		    if (bottom) {
			ofb = ((style.borderBottomWidth << 16) / length);
		    }
		    for (int i = 0; i < length; i++) {
			// Column i starts offtop>>16 pixels lower and ends offbot>>16 pixels higher, leaving a
			// diagonal where the top and bottom borders meet it.
			g.drawLine(x+i, minY+(offtop>>16), x+i,
				   maxY-(offbot>>16)-1);
			offtop += oft;
			offbot += ofb;
		    }
		}
	    }
	}

	if (right) {
	    Color c = style.borderRightColor;
	    if (c == null) {
		if (style.borderRightStyle == 154 ||
		    style.borderRightStyle == 155) {
		    Box b = this;
		    while (b != null && c == null) {
			c = b.style.backgroundColor;
			b = b.parentBox;
		    }
		}
	    }
	    if (c == null) {
		c = style.color;
	    }
	    style.borderRightColor = c;
		    
	    if (c != BoxStyle2.BLACK) {
		if (style.borderRightStyle == 148 ||
		    style.borderRightStyle == 149) {
		    
		    g.setColor(c);
		    // The styled line is placed borderRightWidth pixels in from the right edge.
		    LineDrawer.drawStyledLine(g,
				 x+width-1-style.borderRightWidth,
				 y,
				 x+width-1-style.borderRightWidth,
				 y+height-1,
				 style.borderRightStyle, style.borderRightWidth);
		} else {
		    if (style.borderRightStyle == 154) {
			c = brighten(c);
		    } else if (style.borderRightStyle == 155) {
			c = darkenColor(c);
		    }
		    g.setColor(c);
		    int length = style.borderRightWidth;
		    int minY = y;
		    int maxY = y+height;
		    if (minY < clip.y - length) {
			minY = clip.y - length;
		    }
		    if (maxY > clip.y + clip.height + length) {
			maxY = clip.y + clip.height + length;
		    }
		    int offtop = 0;
		    int offbot = 0;
		    int oft = 0;
		    int ofb = 0;
		    if (top){
			oft = ((style.borderTopWidth << 16) / length);
		    }
		    if (bottom) {
			ofb = ((style.borderBottomWidth << 16) / length);
		    }
		    for (int i = 0; i < length; i++) {
			// Columns go from the right edge inward, so the corner slant grows toward the interior
			// just as on the left side.
			g.drawLine(x+width-i-1, minY+(offtop>>16), x+width-i-1,
				   maxY-(offbot>>16)-1);
			offtop += oft;
			offbot += ofb;
		    }
		}		
	    }
	}

    }
    
    private static Rectangle scratchRect = new Rectangle();

    /**
     * Returns null when the size is not yet known or the image is at least 32 pixels in both
     * dimensions. Otherwise it repeats the image along each axis whose imageFlags bit allows
     * tiling until the copy reaches at least 64 pixels: width 10 gives 1 + 63/10 = 7 copies, 70
     * pixels wide. Needs cssLayout.pane to create the image.
     */
    private final Image tileImage(Image image) {
	int w = image.getWidth(null);
	int h = image.getHeight(null);
	if (w <= 0 || h <= 0) {
	    return null;
	}
	if (w >= 32 && h>=32) {
	    return null;
	}
	int wtimes = 1;
	int htimes = 1;
	// repeat small images into a larger tile
	if (w < 64 && (style.imageFlags & 1) == 0) {
	    wtimes += (63) / w;
	}
	if (h < 64 && (style.imageFlags & 2) == 0) {
	    htimes += (63) / h;
	}

	Image result = cssLayout.pane.createImage((w * wtimes), (h * htimes));
	Graphics g = result.getGraphics();
	
	for (int y = 0; y < htimes; y++) {
	    for (int x = 0; x < wtimes; x++) {
		g.drawImage(image, x * w, y*h, null);
	    }
	}
	g.dispose();
	return result; 
    }
    
    /**
     * Returning false ends further notifications for this image; true asks for more. An abort or
     * error, or an image the style no longer holds, clears style.image and repaints. A complete
     * image or a finished frame is replaced by its tiled copy, marked with imageFlags bit 8.
     */
    public boolean imageUpdate(Image img, int infoflags,
			       int x, int y, int width, int height) {
	if (cssLayout == null || cssLayout.pane == null) {
	    return false;
	}
	if ((infoflags & (ImageObserver.ABORT|ImageObserver.ERROR)) != 0 ||
	    style.image != img) {
	    if (style != null) {
		style.image = null;
		reqRepaint();
	    }
	    return false;
	}
	if ((infoflags & ImageObserver.ALLBITS) != 0) {
	    if (cssLayout != null && cssLayout.pane != null) {
		if (style != null) {
		    Image newImg = tileImage(img);
		    if (newImg != null) {
			style.imageFlags |= 8;
			style.image = newImg;
		    }
		}
		reqRepaint();
	    }
	    return false;
	}

	if ((infoflags & ImageObserver.FRAMEBITS) != 0) {
	    Image newImg = null;
	    if (cssLayout != null && cssLayout.pane != null) {
		if (style != null) {
		    newImg = tileImage(img);
		    if (newImg != null) {
			style.imageFlags |= 8;
			style.image = newImg;
		    }
		}
		reqRepaint();
	    }
	    // Animated frames keep notifying only while no tiled copy was made and the layout repaints
	    // automatically.
	    if (newImg != null || cssLayout.autoRepaint == false) {
		return false;
	    }
	}
	return true;
	
    }
    
    /**
     * Before loading, style.image holds the unresolved URL string; it is resolved against the
     * document and replaced by the loaded image or null. When prepareImage reports the image
     * already fully available, imageUpdate is called directly with ALLBITS to tile and repaint at
     * once.
     */
    void loadImage(DDocument doc) {
	String realName = doc.resolveUrl((String) style.image);
	
	Image img = doc.getPilot().layoutState.loadImage(realName);
	style.image= img;
	if (img != null && 
	    Toolkit.getDefaultToolkit().prepareImage(img, -1, -1,
						     this)) {
	    imageUpdate(img,
			ImageObserver.ALLBITS, 0,0,
			-1,-1);
	    			
	}
    }
    private void tileBackgroundImage(Graphics g,
				     final Image image,
				     int width,
				     int x,
				     int y,
				     int clipWidth,
				     int clipHeight,
				     int yOffset
				     ) {
	int w = image.getWidth(this);
	int h = image.getHeight(this);
	if (w < 1 || h < 1) {
	    return;
	}
	boolean tile_x = (style.imageFlags & 1) == 0;
	boolean tile_y = (style.imageFlags & 2) == 0;

	// Images under 32 pixels in a dimension are drawn only when some imageFlags bit is set, such
	// as bit 8 on a copy made by tileImage.
	if (!((w >= 32 && h >= 32) || style.imageFlags != 0)) {
	    return;
	}

	// A 1x1 image tiled both ways is stretched over the whole area in one call.
	if (w == 1 && h == 1 && tile_x  && tile_y) {
	    g.drawImage(image, x, y, x+clipWidth, y+clipHeight, 0, 0, 1, 1, this);
            return;
	} 
	int w1 = w;
	int h1 = h;
	// A base font size of 256 means unscaled; other sizes scale by fontSize/256, but when that
	// would make the shorter side under 64 pixels it is raised to about 64 instead. For example,
	// 64x64 at 512 becomes 128x128.
	int fontSize = cssLayout.getBaseFontSize();
	boolean scale = false;
	if (fontSize != 256) {
	    scale = true;
	    int sz = fontSize;
	    if (h1 > w1) {
		if ((w1 * sz) >> 8 < 64) {
		    sz = 16384 / w1;
		}
	    } else {
		if ((h1 * sz) >> 8 < 64) {
		    sz = 16384 / h1;
		}
	    }
	    w1 = (w1 * sz) >> 8;
	    h1 = (h1 * sz) >> 8;
	}
	// Start of the first tile at or before x, aligned to multiples of the tile size: x 100 with w1
	// 64 gives (-100 % 64) + 100 = 64.
	int x_off = (-x) % w1 + x;
	int y_off = (-y) % h1 + y;
	
	// With bit 4, tiles align to the viewport: p starts at minus the scroll offset and yOffset,
	// and findAbsolutePosition adds the box and its ancestors, giving the box's position on
	// screen.
	if ((style.imageFlags & 4) != 0) {
	    int scrollX = 0;
	    int scrollY = 0;
	    if (cssLayout != null && cssLayout.pane != null) {
		scrollX = cssLayout.pane.getScrollX();
		scrollY = cssLayout.pane.getScrollY();
	    }
	    
	    Point p = new Point();
	    findAbsolutePosition(p);

	    // A non-repeating image is skipped once the painted area starts past its single copy.
	    if (!tile_x && p.x + x - scrollX >= w1) {
		return;
	    }
	    if (!tile_y && p.y + y - scrollY >= h1) {
		return;
	    }
	    
	    p.x = - scrollX;
	    p.y = - scrollY - yOffset;
	    findAbsolutePosition(p);
	    x_off = (-p.x - x) % w1  + x;
	    y_off = (-p.y - y) % h1  + y;
	} else {
	    if (!tile_x && x >= w1)  {
		return;
	    }
	    if (!tile_y && y >= h1) {
		return;
	    }
	    
	}
	// From here coordinates are relative to (x, y) and clipped to the painted area; this copy of
	// the Graphics is disposed at the end.
	g = g.create(x, y, clipWidth, clipHeight);
	int x1,y1;
	if (h == 1 && w == 1) {
	    y1 = y_off - y;
	    
	    x1 = x_off - x;
	    
	}
		
	y1 = y_off - y;
	while (y1 < clipHeight) {
	    x1 = x_off - x;
	    while (x1 < clipWidth) {
		int At_x = x1;
		// Bit 0x10 on a non-repeating horizontal axis places the image against the right end of
		// the full, unclipped width.
		if (!tile_x && (style.imageFlags & 0x10) != 0) {
		    At_x = width - w1;
		}
		if (scale) {
		    g.drawImage(image, At_x, 
				y1, w1, h1, this);
		} else {
		    g.drawImage(image, At_x, y1, this);
		}
		x1 += w1;
		// Without tiling on an axis, only the first tile along that axis is drawn.
		if(!tile_x) {
		    break;
		}
	    }
	    y1 += h1;
	    if (!tile_y) {
		break;
	    }
	}
	g.dispose();	
    }
    
    protected void paintBackground(Graphics g,
				   Rectangle clip,
				   int x, int y,
				   int width,
				   int height,
				   int yOffset) {
	Color c = style.backgroundColor;
	Image img = null;
	if (style.image instanceof Image) {
	    img = (Image)style.image;
	}
	// The top box with no color of its own takes over its first child's background image and color
	// and clears them on the child, so the child does not paint them again; white is the fallback.
	if (cssLayout.topBox == this && c == null) {
	    Box child = getFirstChild();
	    if (child != null) {
		if (img == null) {
		    Object childImage = child.style.image;
		    if (childImage instanceof Image) {
			img = (Image) childImage;
			ThePilot.prepareImage(img, this);
			child.style.image = null;
			style.imageFlags = child.style.imageFlags;
			child.style.imageFlags = 0;
			style.image = img;
		    }
		}
		c = child.style.backgroundColor;
		child.style.backgroundColor = null;
	    }
	    if (c == null) {
		c = Color.white;
	    }
	    style.backgroundColor = c;
	}

	// Narrows the rectangle to the clip while realWidth keeps the full width for image placement:
	// x 0 and width 500 with clip x 100 and width 200 become x 100 and width 200.
	int realWidth = width;
	int xadj = clip.x - x;
	if (xadj > 0) {
	    width -= xadj;
	    x = clip.x;
	    if (clip.width < width)  {
		width = clip.width;
	    }
	} else {
	    if (clip.width + xadj < width) {
		width = clip.width + xadj;
	    }
	}
	int yadj = clip.y - y;

	if (yadj > 0) {
	    height -= yadj;
	    y = clip.y;
	    if (clip.height < height)  {
		height = clip.height;
	    }
	} else {
	    if (clip.height + yadj < height) {
		height = clip.height + yadj;
	    }
	}


	if (width <= 0 || height <= 0) {
	    return;
	}
	
	
	if (c != null) {
	    g.setColor(c);
	    g.fillRect(x, y, width, height);
	}
	if (img != null) {
	    tileBackgroundImage(g, img, realWidth, x, y, width, height, yOffset);    
	}
    }
    
    public String toString() {
	DNode n = getNode();
	String name = "NoNode";
	if (n != null) {
	    name = n.toString();
	}
	return super.toString()+"["+name+"]";
    }
    int minWidth;
    int inlineWidth;
    int breakCount;
    /**
     * When above zero, setVisibilityFlag also updates this node's styles in cssLayout.styleTables.
     */
    byte styleRefCount = 0;
    BoxStyle2 style;
    protected DElement element;
    protected Box next;
    /**
     * Requests a repaint of the computeBounds rectangle grown by layoutPass pixels on every side
     * plus one pixel; a zero-width box requests nothing.
     */
    void reqRepaint() {
	if ( cssLayout != null && cssLayout.pane != null) {
	    int f = cssLayout.layoutPass; 
	    Rectangle r = new Rectangle();
	    computeBounds(r);
	    if (r.width == 0) {
		return;
	    }
	    cssLayout.pane.reqRepaint(r.x-f, r.y-f, r.width+1+2*f, r.height+1+2*f); 
	} else {
	    if (Debug.trace) {
		Debug.trace("Could not repaint " + this);
	    }
	}
    }
    void reqReflow() {
	cssLayout.requestRefresh();
    }
    Box resolveBox(Box b) {
	return this;
    }
    void paint(Graphics g) {}
    void layout(int pass, int top, FlowContext fctx) {}
    void onReset() {}
    void clearFloat() {}
    void paintContent(Graphics g, int currentPass, int clipY, int clipX, int clipWidth) {}
    int computeWidth(int minWidth, int maxWidth) { return 0; }
    int getSpanHeight(int offset[], int canvasWidth) { return 0; }
    int getContentHeight() { return 0; }
    DNode getNode() { return null; }
    void computeBounds(Rectangle clip) {}
    void getAbsolutePosition(Point p) {
	findAbsolutePosition(p);
    }
    /**
     * Adds this box's offset and every ancestor's to p, so p ends as its starting value plus the
     * box's absolute position.
     */
    void findAbsolutePosition(Point p) {
	p.x += x;
	p.y += y;
	if (parentBox != null)  {
	    parentBox.findAbsolutePosition(p);
	}
    }
    /**
     * The base class forwards the change to the parent, so it reaches the root unless an override
     * stops it.
     */
    void propagateChange(int navPass) {
	Box p = this.parentBox;
	if (p != null)  {
	    p.propagateChange(navPass);
	}
    }
    /**
     * The base box hits itself and passes the point through unchanged.
     */
    Box mapPoint(int x, int y, Point p2) {
        p2.x = x;
	p2.y = y;
	return this;
    }
    /**
     * Clears minWidth on this box and every ancestor.
     */
    void invalidate() {
	Box b = this;
	while (b != null) {
	    b.minWidth = 0;
	    b = b.parentBox;
	}
    }
    int getDisplayType() { return 3;}
    // Tree management
    Box getFirstChild() { return null; }
    final Box getParent() { return parentBox; }
    void setParentBox(Box parent) { this.parentBox = parent; }
    // A positioned layer is attached to the box it is laid out against (ContainerBox overrides).
    void attachTo(Box parent) { this.parentBox = parent; }
    Box getLastChild()     { return  null; }
    void onDetach() {}
    void updateVisibility(short flags, boolean fromIniline) {
	// The base class changes flags only for updates coming from inline content.
	if (fromIniline) {
	    setVisibilityFlag(flags);
	}
    }
    /**
     * Copies bit 1 of flags into every style with bit 0x20 set: the node's entries in the shared
     * style table and this box's own style. Returns false, leaving the own style as it was, when
     * that style lacks 0x20.
     */
    protected final boolean setVisibilityFlag(short flags) {
	if (styleRefCount > 0) {
	    BoxStyle2 [] tab = (BoxStyle2 [])cssLayout.styleTables.get(getNode());
	    if (tab != null)  {
		for (int i = 0; i < tab.length; i++) {
		    BoxStyle2 style2 = tab[i];
		    if (style2 != null && ((style2.flags & 0x20) != 0)) {
			style2.flags &= (~1);
			style2.flags |= (flags & 1);
		    }
		}
	    }
	}
	if ((style.flags & 0x20) == 0) {
	    return false;
	}
	style.flags &= (~1);
	style.flags |= (flags & 1);
	return true;
    }
    /**
     * Drops the parent, layout and sibling links; afterwards reqRepaint only traces instead of
     * repainting.
     */
    void detach() {
	parentBox = null;
	cssLayout = null;
	next = null;
    }
    // Object Management
    protected Box(LayoutContext cssLayout) {
	this.cssLayout = cssLayout;
    }
    protected Box(DElement originator, 	BoxStyle2 style, LayoutContext cssLayout) {
	element = originator;
	this.style = style;
	this.cssLayout = cssLayout;
    }
    // Constants
    static final int LAST_STATE   =   3 ;
    static final int SECOND_STATE =   2 ;
    static final int FIRST_STATE  =   1 ;
    static final int INITIAL_STATE =  0 ;
}
