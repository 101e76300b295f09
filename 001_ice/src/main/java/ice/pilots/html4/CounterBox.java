/*
 * Draws a list marker sized from the style's font. getContentHeight must run first: it sets ascent
 * and descent, makes the mark a third of their sum and the width twice the mark. computeWidth
 * packs descent high and ascent low.
 */
package ice.pilots.html4;

import java.awt.FontMetrics;
import java.awt.Graphics;

class CounterBox extends Box {

    private int size;
    private int descent;
    private int ascent;
    private int markerType;

    void paintContent (Graphics g,
                       int offset, int length,
		       int x, int y) {

        if (!isVisible())
	    return;
        g.setColor(style.color);

	// Types 98, 99 and 97 draw an open circle, a filled square and a filled circle, and other
	// types draw nothing. The top sits 1.5 sizes above y; size 4 at y 20 gives top 14.
	if (markerType == 98)
	    g.drawOval(offset, y - (size * 3 >> 1), size, size);
	else if (markerType == 99)
	    g.fillRect(offset, y - (size * 3 >> 1), size, size);
	else if (markerType == 97)
	    g.fillOval(offset, y - (size * 3 >> 1), size, size);
    }

    int computeWidth (int offset, int length) {
	return (descent << 16) + ascent;
    }

    int getSpanHeight(int[] temp, int height) {
	return 0;
    }

    int getContentHeight() {
	FontMetrics metrics = style.metrics();
	ascent = metrics.getAscent();
	descent = metrics.getDescent();
	size = (ascent + descent) / 3;
	inlineWidth = size * 2;
	return 0;
    }

    DNode getNode() {
        return element;
    }

    void detach() {
	super.detach();
        this.element = null;
    }

    CounterBox(DElement element,
	       BoxStyle2 style,
	       int markerType,
	       LayoutContext cssLayout) {
	super(element, style, cssLayout);
	this.markerType = markerType;
    }

}
