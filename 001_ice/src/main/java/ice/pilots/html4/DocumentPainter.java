/*
 * Animates an element's inner text inside a fixed-size area: each timed step moves the text
 * sideways by speed pixels, and draw paints it at that offset. setBox reads the behavior, text,
 * font and color from the element. setPainterSize then sets the area and baseline and starts the
 * step loop, so it must come after setBox because it reads the font metrics. Scroll wraps the text
 * back to the right edge, alternate bounces it between the edges, and slide stops it once it is in
 * place.
 */
package ice.pilots.html4;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * Paints the moving text of a marquee-like element, which scrolls,
 * alternates or slides depending on its "behavior" attribute.
 */

class DocumentPainter extends DocAction implements ObjectPainter {
    
	/**
	 * Pixels added to offset on each step; a negative value moves the text left, and alternate
	 * flips its sign at each bounce.
	 */
	private int speed;
	private int baseline;
	private int offset;
	private int	textWidth;
	/**
	 * Set only by slide once the text has stopped; it ends the repaint loop and keeps
	 * setPainterSize from restarting or resetting it.
	 */
	private boolean done;
	private boolean animating;
	
	protected void execute(DDocument document) {
		offset = offset + speed;
		// With width 200, text 50 wide and speed -4, offset falls until it passes 0, say to -2;
		// speed then becomes 4 and offset returns to 2. Text wider than the area bounces instead
		// when its right end comes inside the area or its left end moves past 0.
		if (behavior == BEHAVIOR_ALTERNATE) {
			if (speed < 0) {
				if (textWidth < width) {
					if ( offset < 0) { // scrolled off on the left
						speed = -speed;
						offset += speed;						
					}
				} else if (offset + textWidth < width) {
					speed = -speed;
					offset += speed;
				}				
			} else {
				if (textWidth < width) {
					if (offset + textWidth > width) {
						speed = -speed;
						offset += speed;
					}							
				} else if (offset > 0) { // off on the right
					speed = -speed;
					offset += speed;
				}				
			}
			
		} else if (behavior == BEHAVIOR_SLIDE) {
			// stop once the text reaches the left edge or its right end is visible.
			if (textWidth < width) {
				// Narrow text stops flush left at 0; wider text stops with its right end on the
				// right edge, so width 200 and text 300 gives offset -100.
				if (offset <= 0) {
					offset = 0;
					done = true;
				}				
			} else if (offset + textWidth <= width) {
				offset = width - textWidth;
				done = true;
			}
			
		} else if (offset + textWidth < 0) {
			// begin on the right of the Text container, ie, cannot see text
			offset = width;
		}	
			
		// Each step schedules the next one, so the loop runs until slide finishes or setBox(null)
		// clears animating.
		if (animating && !done) {
			if (box != null)
				box.reqRepaint();
			
			// post defered repeat to event thread
			postToEventThread(STEP_DELAY);
		}
	}
	
	public void onElementAttrChange(ice.pilots.html4.DElement e, ice.pilots.html4.DAttr a) { }
	
    // text to display
    private String text;
	private ThePilot pilot;
	private ObjectBox box;

	private int width;
	private int height;
	private int prefHeight, prefWidth;
	private Font font;
	private Color color;
	private FontMetrics metrics;
    
    private int behavior = BEHAVIOR_SCROLL;
	private static final int BEHAVIOR_SLIDE = 2;
	private static final int BEHAVIOR_ALTERNATE = 1;
	private static final int BEHAVIOR_SCROLL = 0;
	
	public void draw(Graphics gac) {
		// The derived graphics is clipped to the painter's area, so text scrolled past either edge
		// is cut off; it is disposed in finally so it is released even if drawing throws.
		Graphics g = gac.create(0,0,width,height);
		try {
			if (g.getFont() != font)
				g.setFont(font);
				
			g.setColor(color);			
			g.drawString(text, offset, baseline);
			
		} finally { g.dispose(); }
	}
	
	public void setBackground(Color c) {
	}
	
	public void setForeground(Color c) {
	}
    
	public ObjectBox getBox() {
    	return box;
    }
    
    public void setBox(ObjectBox b) {
    	this.box = b;
    	// Detaching from the box stops the loop at its next step; attaching reloads every
    	// attribute from the element.
    	if (b == null) {
    		animating = false;
    	} else {
    		loadFromElement();
    	}
    }
    
    public void dispose() {
    		
    }
    
	private static final long STEP_DELAY = 100;

	
	public void setPainterSize(int width, int height) {
		this.width = width;
		this.height = height;
		// Places the text one pixel below the tallest ascent plus leading, measured from the top
		// of the area.
		baseline = metrics.getMaxAscent() + metrics.getLeading() + 1;
		
		if (behavior == BEHAVIOR_SLIDE) {
			// Slide starts the text just off the right edge, and only while the area has a width
			// and the slide has not yet finished.
			if (this.width != 0 && !done)
				offset = this.width;
		}

		if (!animating && !done) {
			animating = true;
			postToEventThread(STEP_DELAY);
		}
			
	}
	
	public int getPrefHeight() {
		return prefHeight;
	}
	
	public int getPrefWidth() {
		return prefWidth;
	}
	
    private void loadFromElement() {
    	DElement el = (DElement)box.parentBox.getNode();
    	pilot = el.getPilot();
    	
    	String value = el.getAttribute("behavior");
    	if (value == null) {
    		// The British spelling is accepted as a fallback, and unknown values keep the scroll
    		// default.
    		value = el.getAttribute("behaviour");
    	}
    		    	
    	if (value != null) {
    		if (value.equalsIgnoreCase("alternate")) {
    			behavior = BEHAVIOR_ALTERNATE;
    		} else if (value.equalsIgnoreCase("slide")) {
    			behavior = BEHAVIOR_SLIDE;
    		}
    	}
    	
    	text = el.getInnerText();
    	
    	BoxStyle2 style = ((Box)box).style;
    	this.font = style.font();
    	this.metrics = style.metrics();
    	this.prefHeight = style.height;
    	this.prefWidth = style.width;
    	this.color = style.color;
    	// The width is measured once, so later changes to the text or font do not affect where the
    	// text bounces or stops.
    	textWidth = metrics.stringWidth(text);
    	    	   
    }
    
    
	DocumentPainter(DDocument doc) {
		super(doc);
		this.animating = false;
		this.done = false;
		textWidth = -1;
		// The text starts moving left at four pixels per step.
		speed = -4;
	}  
}
