/*
 * A one-unit inline box that reports its font's descent and ascent only when it starts a line.
 * getSpanHeight decides that, so it must run before computeWidth.
 */
package ice.pilots.html4;

import java.awt.FontMetrics;
import ice.dombase.HTML;

class QuoteBox extends Box {

    private boolean startsLine;
    private int packedMetrics = 0;

    int computeWidth(int offset, int length) {
	return startsLine ? packedMetrics : 0;
    }

    int getSpanHeight(int[] temp, int height) {
	// At height 0 it starts a line unless its parent is a block for a br node or an inline box it
	// does not lead. Later it starts one when the previous entry is negative; either way it writes
	// -1 into one slot.
	startsLine = false;
	if (height == 0)
	    if (parentBox instanceof BlockBox) {
		final DNode node = parentBox.getNode();
		if (node == null ||
		    node.getNameId() != HTML.TAG_BR)
		    startsLine = true;
	    } else if (parentBox instanceof AbsoluteBox) {
		if (((AbsoluteBox) parentBox).first == this)
		    startsLine = true;
	    } else {
		startsLine = true;
	    }
	else if (temp[height - 1] < 0)
	    startsLine = true;

	temp[height] = -1;

	return 1;
    }

    int getContentHeight() {
	return 1;
    }

    DNode getNode() {
	return element;
    }

    void detach() {
	super.detach();
	element = null;
    }

    QuoteBox(DElement element,
	     BoxStyle2 style,
	     LayoutContext cssLayout) {
	super(element, style, cssLayout);
	startsLine = false;
	breakCount = 1;
	inlineWidth = 1;
	FontMetrics metrics = style.metrics();
	final int descent = metrics.getDescent();
	packedMetrics = (descent << 16) + (metrics.getHeight() - descent);
    }

}
