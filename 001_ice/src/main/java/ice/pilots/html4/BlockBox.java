/*
 * Lays out, paints and hit-tests a block box whose children are either stacked block boxes
 * (isPureBlock) or one unbroken row of inline content that layout slices into lines. Offsets along
 * that inline row are pixel positions; layout walks the break positions and addLine records each
 * line as a triple in lines: start offset, left edge, and ascent and descent packed in one int. A
 * final entry holding inlineWidth follows the last triple, so lines[i+3] is always the end of line
 * i. paint, mapPoint, fillLineRect and findAbsolutePosition walk these triples top to bottom,
 * summing ascent plus descent to get each line's y. onReset computes minWidth and maxWidth before
 * layout, resolveBox builds the child tree, and placeFloat acts only while layout has set flow.
 */
package ice.pilots.html4;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import ice.dombase.HTML;

class BlockBox extends AbsoluteBox
{
    /*-------------------------------------------------------------------------
     * Data members
     *-----------------------------------------------------------------------*/ 

    	// Separate block box holding a float placed beside this one
    BlockBox floatBox;

    protected int lines [];             // Elements of a line: start offset, left edge, packed ascent/descent
    protected int sizeLines;            //  used entries in lines
	/**
	 * Set to true by resolveBox once a display-type-1 child is added; it selects between the
	 * stacked-children path and the line path in every method below.
	 */
	protected boolean isPureBlock = false;

    /**
     * Anonymous block that collects consecutive non-block children after this box became pure; set
     * back to null when a block child arrives, so the next inline run gets a new one.
     */
    private BlockBox anonBlock = null;
    /**
     * Flow of the layout in progress; set at the start of layout and cleared at its end, so
     * placeFloat does nothing outside layout.
     */
    private FlowContext flow;

    /*----------------------------------------------------------------------------------------
     * Constructor
     *--------------------------------------------------------------------------------------*/
	BlockBox (DElement n, BoxStyle2 p, LayoutContext c, byte tag)   {
   	    super (n, p, c, tag);
		// Room for eight triples; addLine and layout grow it by doubling, and layout halves it
		// again when less than half is used.
		lines = new int [24];
	    sizeLines = 0;
   	}
    /*----------------------------------------------------------------------------------------
     * Visual routines
     *--------------------------------------------------------------------------------------*/
     
    public void  paint (Graphics g) {
		Graphics gg = g;

    	try {
			if (style.clipRect != null) {
				// A child Graphics is created when a clip rectangle is set, so the clip does not
				// leak to the caller; the finally block disposes it only when it differs from g.
				gg = g.create (0,0,width,height);
				gg.clipRect (style.clipRect.leftPx, style.clipRect.topPx, style.clipRect.rightPx-style.clipRect.leftPx, style.clipRect.bottomPx-style.clipRect.topPx);
			}
			else if ((style.flags & 0x80) != 0) {
				gg = g.create (0,0,width,height);
			}

	    	Rectangle clip = gg.getClipBounds();

			if (isVisible()) {
				// The layout's top box does not paint its own background here.
				if (cssLayout.topBox != this)
		            paintBackground (gg, clip, 0, 0, width, height, 0);

				paintBorders (gg, clip, 0, 0, width, height, style.borderTopWidth>0 && style.borderTopStyle != 8, style.borderBottomWidth>0 && style.borderBottomStyle != 8, style.borderLeftWidth>0 && style.borderLeftStyle != 8, style.borderRightWidth>0 && style.borderRightStyle != 8);
			}

			int textLineX, textLineY;
			Box child;

			OutlineLayer ol = cssLayout.layers;

			if (isPureBlock) {
				 for (child = first; child != null;  child = child.next) {
	                // Children with position 125 are skipped, and painting stops at the first
	                // child that starts below the clip, which relies on children being in y order.
	                if (child.style.position != 125 && child.y + child.height >= clip.y) {
	                    if (child.y > (clip.y+clip.height)) break;
	                    ol.paintBox (gg, child, child.x, child.y);
					}
	            }
            }
            else {
		        textLineX = style.borderLeftWidth + style.paddingLeft;
		        textLineY = style.borderTopWidth + style.paddingTop;

		        for (int i = 0; i < sizeLines; i += 3) {
                    int currentStart = lines [i + 0];
                    int currentAsc = lines [i + 2] >> 16;
                    int currentDesc = lines [i + 2] & 0xffff;

                    // Lines wholly above the clip only advance y.
                    if (textLineY + currentDesc + currentAsc < clip.y) {
                    	textLineY += currentAsc + currentDesc;
			            continue;
			        }

			        if (textLineY > clip.y + clip.height)
			             break;

                     // A line whose end equals its start has no content, as with the entries
                     // layout writes when clearing floats, so only its height is consumed.
                     if (lines [i + 0 + 3] == currentStart) {
                         textLineY += currentAsc + currentDesc;
                         continue;
                     }

                    // Shifts so that offset currentStart of the inline row lands at the line's
                    // left edge; e.g. textLineX 5, left edge 20 and start 300 shift x by -275. The
                    // opposite shift after painting restores the origin for the next line.
                    ol.shift (gg, textLineX - currentStart + lines [i + 1], textLineY);
			        paintChildren (gg, currentStart,
					lines [i + 0 + 3] - currentStart,  //length of line
			        	currentAsc, currentDesc);

			        ol.shift (gg, -textLineX + currentStart - lines [i + 1], -textLineY);

	                textLineY += currentAsc + currentDesc; // line spacing
			    }
			}

			// The float is painted after the lines, on top of them.
			if (floatBox != null)
				ol.paintBox (gg, floatBox, floatBox.x, floatBox.y);
		}
		finally {
			if (gg != g)
				gg.dispose();
		}
    }

    /**
     * Returns the deepest box under the point and stores the point, relative to that box, in
     * inside; when no child or line claims the point, this box itself is returned with the point
     * unchanged.
     */
    Box mapPoint (int canvasX, int canvasY, Point inside) {
		int aly, alx;
		Box child;

		if (isPureBlock) {
			 for (child = first; child != null;  child = child.next) {
                // Children are probed in order until one begins below the point; a child whose own
                // mapPoint misses, but whose clip or bounds contain the point, ends the search so
                // boxes behind it are not tried.
                if (child.style.position != 125 && child.y + child.height >= canvasY) {
					if (child.y > canvasY)
						break;

					Box res = child.mapPoint (canvasX - child.x, canvasY - child.y, inside);

					if (res != null)
						return res;

					if (child.style.clipRect != null) {
						if (canvasX >= child.x + child.style.clipRect.leftPx &&
							canvasX < child.x + child.style.clipRect.rightPx
		                && canvasY >= child.y + child.style.clipRect.topPx
						&& canvasY < child.y + child.style.clipRect.bottomPx)
							break;
					}
					else if (canvasX >= child.x && canvasX < child.x + child.width
	                    && canvasY >= child.y && canvasY < child.y + child.height)
						break;
				}
			}
        }
        else {
	        alx = style.borderLeftWidth + style.paddingLeft;
	        aly = style.borderTopWidth + style.paddingTop;

		    for (int i = 0; i < sizeLines; i += 3) {
				int llx = style.borderLeftWidth + style.paddingLeft + lines [i + 1];		// left edge
				int lstrt = lines [i + 0];
				int llen = lines [i+0 + 3] - lstrt;

				int ltop = lines [i + 2];
				int lasc = ltop >> 16;
				int ldesc = ltop & 0xffff;

		        // On a hit the point is converted to inline-row coordinates (x minus left edge
		        // plus line start), and the inherited mapping finds the inline child.
		        if (canvasX >= llx && canvasX < llx + llen
		          && canvasY >= aly && canvasY < aly + ldesc + lasc)
		            return super.mapPoint (canvasX - llx + lstrt, canvasY - aly, inside);

		        aly += lasc + ldesc;
			}
		}

   		inside.x = canvasX;
        inside.y = canvasY;

        return this;
    }

    /*----------------------------------------------------------------------------------------
     * Cursor-oriented methods
     *--------------------------------------------------------------------------------------*/
	void fillLineRect (Rectangle r, int offs, int len) {
        int aly = 0;
		int lly = -1;
		int lstrt, lend;

	    for (int i = 0; i < sizeLines; i+=3) {
			lstrt = lines [i + 0];
			lend = lines [i + 0 + 3];

			if (lly >= 0)
			{
				if (lend+1 >= offs + len) {
					r.x = 0;
					r.width = width;
					r.y = lly;
					r.height = aly + (lines [i + 2] >> 16) + (lines [i + 2] & 0xffff) - lly;
				       break;
				}
			}
			else if (offs >= lstrt && offs < lend) {
				if (offs + len <= lend+1) {
					r.x = lines [i + 1] + offs - lstrt;
					r.width = len;
					r.y = aly;
					r.height = (lines [i + 2] >> 16) + (lines [i + 2] & 0xffff);
				        break;
				    }
				else
					lly = aly;
			}

			aly += (lines [i + 2] >> 16) + (lines [i + 2] & 0xffff);
		}

		// r is translated to the parent's coordinates only when a segment was found; the +1
		// tolerances above let a range end one past a line's end.
		if (r.width > 0) {
			r.x += x + style.borderLeftWidth + style.paddingLeft;
			r.y += y + style.borderTopWidth + style.paddingTop;
		}
	}


	// Fills in the absolute bounds of this box.
	void computeBounds (Rectangle into)  {
		Point p = new Point();
		findAbsolutePosition (p);
        into.x = p.x;
        into.y = p.y;
        into.width = width;
        into.height = height;

		// For position 126 the reported width is maxWidth instead of the laid-out width.
		if (style.position == 126)
			into.width = maxWidth;
	}

    /**
     * pos comes in relative to this box; for line content its x is an inline-row offset, which is
     * mapped to the matching line's left edge plus the remainder and given that line's y. Each
     * ancestor then adds its own x and y, but the climb stops at a box with position 125, 126 or
     * 6.
     */
    void findAbsolutePosition (Point pos) {
		if (!isPureBlock) {
			int lly = 0;
            int lstrt, lend;

            for (int i = 0; i < sizeLines; i+=3) {
                lstrt = lines [i + 0];
                lend = lines [i + 0+3];

                if (pos.x >= lstrt && pos.x < lend) {
                    pos.x -= lstrt;
                    pos.x += lines[i + 1];
                    pos.y += lly;
					break;
                }
                lly += (lines [i + 2] >> 16) + (lines [i + 2] & 0xffff);
            }

        	pos.x += style.paddingLeft + style.borderLeftWidth;
        	pos.y += style.paddingTop + style.borderTopWidth;
		}

		pos.x += x;
        pos.y += y;

        if (style.position != 125 && style.position != 126 && style.position != 6 && parentBox != null)
        	parentBox.findAbsolutePosition (pos);
    }

    /*-----------------------------------------------------------------------------------------------------------------
     * Layout Methods.
     *---------------------------------------------------------------------------------------------------------------*/
    final void placeFloat (Box c) {
        // Lays out float c at the content width on a fresh flow and registers it with the current
        // flow, which then narrows later lines; nothing happens outside layout or when the flow
        // already holds c, so repeated passes don't add it twice.
        FlowContext fc;
        if ((fc = flow) == null)
            return;

        if (fc.containsBox (c))
            return;

        int lx = style.borderLeftWidth + style.paddingLeft;
        int rx = style.borderRightWidth + style.paddingRight;
        int w = width - lx - rx;

        c.x = 0;
        c.y = 0;

		if (c.style.marginTop > 0)
        	c.y += c.style.marginTop;

        // onReset comes first so that c has its min and max widths before layout.
        c.onReset();
        c.layout (w, -1, new FlowContext (0, w));
        fc.addFloat (c);
    }

    // Returns true when the flow asks for the line to be laid out again
    private final boolean addLine (int strt, int lend) {
        int asc,desc;
        int w = lend - strt;
        int packed = computeWidth (strt, w);
        asc = packed >> 16;
        desc = packed & 0xffff;

    	// If measuring left work pending on the flow, nothing is recorded; advanceBy(0) lets the
    	// flow settle, and true makes layout redo the line from levelOut.
    	if (flow.hasPending()) {
    		flow.advanceBy (0);
    		return true;
        }
        else {
	        // Four free slots are needed: three for the triple and one for the inlineWidth entry
	        // that layout writes after the last line.
	        if (sizeLines + 4 > lines.length) {
	            int namen[] = new int[lines.length * 2];
	            System.arraycopy (lines, 0, namen, 0, lines.length);
	            lines = namen;
	        }

	    	int curX = flow.getLeftUsed();
	    	int effWidth = flow.getAvailableWidth();
	    	int l = sizeLines;

	    	lines [l + 0] = strt;   // Start offset

	    	if (style.textAlign == 3 && w < effWidth)
	        	lines [l + 1] = curX + effWidth - w;      // AdjustRight
	    	else if (style.textAlign == 2 && w < effWidth)
	        	lines [l + 1] = curX + (effWidth - w)/2;  // AdjustCenter
	    	else
	        	lines [l + 1] = curX;                       // Pixel Start X

	        lines [l + 2] = packed;

	        // The flow and this box both grow by the line height.
	        flow.advanceBy (asc + desc);
	        height += asc + desc;
	        sizeLines += 3;
		}

        return false;
    }

    // Packed ascent/descent of the first line
    private final int getBaseline() {
    	if (isPureBlock) {
    		// A pure block takes the first line of its first child when that child is a BlockBox,
    		// and otherwise returns 0.
    		Box c = first;
    		if (c != null && c instanceof BlockBox)
    			return ((BlockBox)c).getBaseline();
    	}
    	else if (sizeLines == 0)
    		return 0;
    	else
        	return lines[2];

    	return 0;
    }

    /**
     * Sizes the box horizontally from the given width, stacks children or breaks inline content
     * into lines while advancing flow, then applies the requested height and places floatBox. The
     * flow is offset inward by margins, border and padding at the start and back by the same
     * amounts at the end, so the two calls must stay balanced.
     */
    public void layout (int width, int height, FlowContext flow)
	{
		this.flow = flow;

		int lx = style.borderLeftWidth + style.paddingLeft;
		int rx = style.borderRightWidth + style.paddingRight;

		int lm = 0, rm = 0;

		if (style.position == 6)
			this.width = width;
		else if (style.width != -123456 && style.display != 54) {
			// Percentage width: e.g. 50% of 400 plus 20 of border and padding gives 220, and when
			// both margins are -123456 the box is centered with 90 on each side.
			if ((style.dirtyFlags & 0x100000) != 0) {
			    this.width = lx + rx + style.width  * width / 100;

		        // Margin computation...
		        if (style.marginLeft == -123456 && style.marginRight == -123456)
			        lm = rm = (width - this.width)/2;
		        else {
			        if (style.marginLeft != -123456) lm = style.marginLeft;
			        if (style.marginRight != -123456) rm = style.marginRight;

			        // Margins are made to fill the width: a shortfall goes to the right margin, an
			        // excess is taken from the right margin first and then the left, and a box as
			        // wide as the space gets no margins.
			        if (this.width + lm + rm < width)
		    	        rm = width - this.width - lm;
					else if (this.width + lm + rm > width) {
						if (this.width >= width)
							lm = rm = 0;
						else if (this.width + lm >= width) {
							lm = width - this.width;
							rm = 0;
						}
						else
							rm = width - this.width - lm;
					}
				}

				// A width below minWidth is raised, and the difference is taken from the right
				// margin.
				if (this.width < minWidth) {
					rm -= minWidth - this.width;
					this.width = minWidth;
				}
			}
			else {
		        this.width = style.width + lx + rx;

				if (this.width < minWidth)
					this.width = minWidth;

				if (style.marginLeft == -123456 && style.marginRight == -123456)
			        lm = rm = (width - this.width)/2;
		        else {
			        if (style.marginLeft != -123456) lm = style.marginLeft;
			        if (style.marginRight != -123456) rm = style.marginRight;

					if (this.width + lm + rm < width)
		    	        rm = width - this.width - lm;
					else if (this.width + lm + rm > width) {
						if (this.width >= width) {
							if (minWidth == height)
								rm = width - this.width - (lm = 0);
							else
								lm = rm = 0;
							}
						else if (this.width + lm >= width) {
							lm = width - this.width;
							rm = 0;
						}
						else
							rm = width - this.width - lm;
					}
				}
			}
		}
    	else {
	    	// Without an explicit width the box fills the space left by its margins; percentage
	    	// margins are scaled to the given width.
	    	if (style.marginLeft == -123456 && style.marginRight == -123456)
    			this.width = width;
	    	else {
		    	if (style.marginLeft != -123456) {
					lm = style.marginLeft;
					if ((style.dirtyFlags & 0x80) != 0)
				    	lm = lm * width / 100;
			   	}

			   	if (style.marginRight != -123456) {
					rm = style.marginRight;
					if ((style.dirtyFlags & 0x100) != 0)
				    	rm = rm * width / 100;
		    	}

		    	this.width = width - lm - rm;
			}

			// Floated boxes never exceed maxWidth; the excess goes to the right margin.
			if ((style.floatMode & 3) != 0 && this.width > this.maxWidth) {
				rm += this.width - this.maxWidth;
				this.width = this.maxWidth;
			}
		}

		x += lm;

    	flow.offset (lm + lx, -rm -rx);

		int ty = style.borderTopWidth + style.paddingTop;
		int by = style.borderBottomWidth + style.paddingBottom;

		int effHeight = -1;

		// A percentage height needs a non-negative given height and is ignored for table cells;
		// effHeight -1 means no height is imposed.
		if (style.height != -123456) {
			if ((style.dirtyFlags & 8) != 0) {
				if (height >= 0 && !(this instanceof TableCellBox))
			    	effHeight = style.height * height / 100;
			}
			else
			    effHeight = style.height;
		}

		// Line data is rebuilt from scratch on each layout.
		sizeLines = 0;

		if (isPureBlock) {
	        Box c;
	        int clearWidth = effHeight;

			// A Block level box will get lined up vertically
	       	int heightA;
			int lastPadding = 0;
			int effWidth = 0, adjWidth;


	        this.height = ty;

            effWidth = this.width - lx - rx;
			flow.advanceBy (ty);

	        // Each child is placed at the current height; wrapped children of display type 2 are
	        // floats, placed on the flow instead of stacked.
	        for (c = first; c != null;  c = c.next) {
				if (c.getDisplayType() == 2) {
					placeFloat (((BoxWrapper)c).getContent());
					flow.advanceBy (0);
				}
				else {
		            if ((c.style.floatMode & 4) != 0) this.height += flow.clearLeft();
		            if ((c.style.floatMode & 8) != 0)  this.height += flow.clearRight();

		            adjWidth = effWidth;

    	            if (flow.hasFloats())		// There is a float...
	    	            adjWidth = flow.getAvailableWidth();

		            if (adjWidth > effWidth)
    		            adjWidth = effWidth;

		            // Vertical margins collapse: only the larger of the previous bottom margin and
		            // this top margin is added, e.g. 20 and 10 give 20.
		            if (lastPadding < c.style.marginTop)
		        		lastPadding = c.style.marginTop;

		        	this.height += lastPadding;
			        flow.advanceBy (lastPadding);

		            c.y = this.height;
		            c.x = lx;

					// Children get the height left inside border and padding, taken from effHeight
					// when it is set.
					heightA = (clearWidth < 0 ? height : clearWidth) - ty - by;
		            c.layout (effWidth, heightA, flow);

		            // Inline children narrower than the space beside floats are right-aligned or
		            // centered according to textAlign or their own flag 0x40.
		            if (c instanceof InlineBox && c.width < adjWidth) {
		            	if (style.textAlign != 2 && (c.style.flags & 0x40) == 0) {
				            // Not centered, so right justify if asked
				            if (style.textAlign == 3)
			    	            c.x += adjWidth - c.width;
			            }
		    	        else
				            c.x += (adjWidth - c.width)/2;	// Center
			        }

		            // A negative top margin pulls the child up and reduces the height it adds.
		            if (c.style.marginTop < 0 && c.style.marginTop != -123456) {
		                c.y += c.style.marginTop;
				        this.height += c.height + c.style.marginTop;
					    flow.advanceBy (c.style.marginTop);
		            }
		            else
				        this.height += c.height;

					lastPadding = (c.style.marginBottom >= 0) ? c.style.marginBottom : 0;
				}
	        }

	        this.height += lastPadding;
			flow.advanceBy (lastPadding);
            
        }
        else {
            // Available height for the inline layout
            this.height = effHeight < 0 ? height : effHeight;
            // getContentHeight runs with the content width and height; afterwards the width is
            // restored and the height restarts at the top border and padding.
            this.height -= ty + by;
            this.width -= lx + rx;
            getContentHeight();

            this.width += lx + rx;

            this.height = ty;
			flow.advanceBy (ty);

			int i, mark = breakCount, m2;
			int curP = 0, tmp;
			int levelOut =0;
			// breaks holds breakCount positions along the inline row, read after getSpanHeight
			// fills them, plus inlineWidth as the final entry; a negative entry is a break that
			// always ends a line.
			int breaks[] = new int [mark + 1];
			getSpanHeight (breaks, 0);

			breaks [mark] = this.inlineWidth;
			i = 0;

			// curP is the start of the current line, and levelOut is the index to restart from
			// when addLine asks for a retry.
			while (i <= mark) {
				int o = breaks [i];

				if (o < 0) {
			    	o = -o;

					tmp = (o - curP);

					// If the text up to a forced break does not fit, the line ends at the previous
					// break instead, and i steps back so the forced break is handled again.
					if (tmp > flow.getAvailableWidth()+1 && i > 0) {
				   		m2 = breaks [i - 1];

						if (m2 < 0)
					   		m2 = -m2;

						if (curP != m2) {
				   			// Rewind to previous word
					   		i--;
				   			o = m2;
					   	}
			    	}

					if (addLine (curP, o))
				   		i = levelOut;
			    	else {
				   		curP = o;
				   		i++;
				   		levelOut = i;
			    	}

			    	continue;
			    }

		   		tmp = o-curP;

				// When the span from curP to this break exceeds the available width, the line ends
				// at the previous break if one lies after curP; otherwise the overlong span
				// becomes a line by itself.
				if (tmp > flow.getAvailableWidth ()) {
					int next = i;

					if (next > 0) {
			    		m2 = breaks [next - 1];

						if (m2 < 0)
				    		m2 = -m2;

						if (curP != m2) {
							// Rewind to previous word
							next--;
							o = m2;
						}
					}

			    	// With floats present and no earlier break to fall back on, the flow advances
			    	// past the floats. The recorded entry has no content, since the next line
			    	// starts at the same curP, and its height tmp is stored as the packed value,
			    	// so a height below 65536 counts as descent.
			    	if (next == i && flow.hasFloats()) {
						tmp = flow.advanceTo (o - curP);

						if (sizeLines + 4 > lines.length) {
							int namen[] = new int[lines.length * 2];
							System.arraycopy (lines, 0, namen, 0, lines.length);
							lines = namen;
						}

						lines [sizeLines + 0] = curP;   // Start offset
						lines [sizeLines + 1] = 0;      // Pixel Start X
						lines [sizeLines + 2] = tmp;
						this.height += tmp;
						sizeLines += 3;
			       	}
			    	else if (addLine (curP, o))
			    		i = levelOut;
			    	else {
			    		curP = o;
			    		i = next + 1;
			    		levelOut = i;
            		}
			    }
			    else if (i == mark) {
					if (addLine (curP, o))
						i = levelOut;
					else
						i++;
			    }
			    else
					i++;
			}

			// This end offset lets the last line read its end as lines[i+3].
			lines [sizeLines] = inlineWidth;

			// The array is halved when less than half is used, keeping at least 24 slots.
			if (sizeLines + 4 < lines.length / 2 && lines.length > 24) {
				int re[] = new int[lines.length / 2];
				System.arraycopy (lines, 0, re, 0, sizeLines + 1);
				lines = re;
			}
		}

	    this.height += by;
		flow.advanceBy (by);

		// check for width and overall content size
		if ((style.flags & 0x80) != 0) {
			if (style.width != -123456 && style.width < this.width)
		       	this.width = style.width;
			if (style.height != -123456 && style.height < this.height)
				this.height = style.height;
		}
		else if (effHeight >= 0 && effHeight > this.height) {
			// Stretch to the specified height
			if (parentBox == null || !(parentBox instanceof TableCellBox) || (style.dirtyFlags & 8) == 0) {
			    flow.advanceBy (effHeight - this.height);
			    if (this instanceof TableCellBox) 
			    	((TableCellBox)this).explicitHeight = this.height;
			    this.height = effHeight;
			}
		}

		flow.offset (-lx -lm, rm + rx);
		
		this.flow = null;

		// floatBox is laid out at its maxWidth beside this box, to the right when floatMode is 1
		// and to the left otherwise, then moved vertically using the first-line ascents of both
		// boxes.
		if (floatBox != null) {
			FlowContext fc = new FlowContext (0, floatBox.maxWidth);

			floatBox.layout (floatBox.maxWidth, -1, fc);

			if (style.floatMode == 1)
				floatBox.x = x + this.width + 5;
			else
				floatBox.x = -floatBox.width;

			floatBox.y = 0;

			int o = getBaseline();

			int b = o >> 16;
			o &= 0xffff;

			int o1 = floatBox.getBaseline();

			int b1 = o1 >> 16;

			floatBox.y = o + b -floatBox.height - b + b1;
		}

		// A horizontal rule is shifted right or centered within the given width according to
		// textAlign.
		if (element != null && ((DNode) element).nameId == HTML.TAG_HR) {
		    int lost = this.width - lx - rx;

		    if (style.textAlign == 3 && this.width < width)
				x += width - this.width;
			else if (style.textAlign == 2 && this.width < width)
				x += (width - this.width)/2;
		}
    }

    /**
     * Lays the box out on its own flow at the given width, adding the height needed to clear the
     * floats that it holds (InlineBox uses it for a table caption).
     */
    void layoutContent (int width, int height) {
		FlowContext fc = new FlowContext (0, width);
		layout (width, height, fc);
		// advanceTo returns the extra height needed to get past the floats, and that height is
		// added to this box.
		this.height += fc.advanceTo (width);
    }

    /**
     * Computes minWidth and maxWidth including border and padding; a positive minWidth means they
     * are already computed, so the call returns at once. Pure blocks take the widest child plus
     * its fixed margins, and inline content is measured from its break positions.
     */
    void onReset() {
    	int iER, i;

    	if (minWidth > 0) return;

		if (floatBox != null)
			floatBox.onReset();


    	// Both start at 1, so even a box with no content measures positive and is not computed
    	// again.
    	minWidth = maxWidth = 1;

    	int lx = style.borderLeftWidth + style.paddingLeft;
		int rx = style.borderRightWidth + style.paddingRight;

		int fW = 0;

		// Only a fixed width counts here; a percentage width waits for layout.
		if (style.width != -123456 && (style.dirtyFlags & 0x100000) == 0)
			fW = style.width;

		if (isPureBlock) {
			Box child, rChild;
			int delta;

			for (child = first; child != null; child = child.next) {
	            if ((rChild = child).getDisplayType() == 2)
	            	rChild = ((BoxWrapper)child).getContent();

	            rChild.onReset();

				delta = 0;

				if (rChild.style.marginLeft != -123456 && (rChild.style.dirtyFlags & 0x80) == 0)
					delta += rChild.style.marginLeft;

				if (rChild.style.marginRight != -123456 && (rChild.style.dirtyFlags & 0x100) == 0)
					delta += rChild.style.marginRight;

	            if ((i = rChild.minWidth + delta) > minWidth)
	                minWidth = i;

	            if ((i = rChild.maxWidth + delta) > maxWidth)
	                maxWidth = i;
			}

			// A fixed width of at least minWidth becomes both bounds; table cells use it only as
			// maxWidth; a fixed width that is too small is replaced by minWidth in the style.
			if (fW > 0) {
				// Table cells use their specified width only as the maximum width.
				if (this instanceof TableCellBox) {
					if (fW >= minWidth)
						maxWidth = fW;
					else
						maxWidth = minWidth;
					}
				else if (fW >= minWidth) {
					minWidth = fW;
					if (fW > maxWidth)
						maxWidth = fW;
					}
				else
					style.width = minWidth;
			}

			if (minWidth > maxWidth)
				maxWidth = minWidth;

			minWidth += lx + rx;
			maxWidth += lx + rx;

			if ((style.flags & 8) != 0)
				minWidth = maxWidth;

			return;
		}

		getContentHeight ();

		// The layout's shared scratch array is grown to at least breakCount+1 and 10 entries; it
		// is reused between boxes, so its contents hold only during this call.
		if (breakCount >= cssLayout.scratchInts.length) {
			int re = cssLayout.scratchInts.length * 2;
			if (breakCount >= re)
				re = breakCount + 1;
			if (re < 10)
				re = 10;
		    cssLayout.scratchInts = new int[re];
		}

		int myILines [] = cssLayout.scratchInts;

		getSpanHeight (myILines, 0);

		if (breakCount > 0) {
			int prev = 0;

	    	// maxWidth is the longest span between forced breaks, the residual included. E.g.
	    	// breaks 30, -50, 80 with inlineWidth 100 give spans 50 and 50, so maxWidth is 50;
	    	// minWidth is the largest gap between any two breaks, 30, reduced by one to 29 because
	    	// maxWidth differs from inlineWidth.
	    	for (iER = 0; iER < breakCount; iER++) {
				if (myILines [iER] < 0) {
		    		i = (-myILines [iER]) - prev;

					if (i > maxWidth)
			    		maxWidth = i;

					prev = -myILines[iER];
				}
            }

			if ((i = inlineWidth - prev) > maxWidth) // Residual distance
	    		maxWidth = i;

			// The minimum width is the widest distance between consecutive breaks
			i=0;
			int pwx = 0,cwx;

			if (myILines [i] < 0)
				pwx = -myILines [i];
			else
				pwx = myILines [i];

			minWidth = pwx;

			for (int b = 1; b < breakCount; ) {
				if (myILines [b] < 0)
				    cwx = -myILines [b];
				else
				 	cwx = myILines [b];

		    	if ((cwx - pwx) > minWidth)
	    			minWidth = cwx - pwx;

				pwx = cwx;
				b++;
            }

			if ((inlineWidth - pwx) > minWidth) // Residual distance
			   	minWidth = inlineWidth - pwx;

			if (maxWidth != inlineWidth)
			   minWidth--;

	    }
		else if (inlineWidth > minWidth)
			minWidth = maxWidth = inlineWidth;

		// Depth-first walk over all descendants, so a wrapped float anywhere inside raises
		// minWidth to at least its own minWidth.
		Box rChild = first, leaf = first;

		while (rChild != null) {
			if (rChild.getDisplayType() == 2) {
				leaf = ((BoxWrapper)rChild).getContent();
				leaf.onReset();

				if (leaf.minWidth > minWidth)
					minWidth = leaf.minWidth;
			}

			if (rChild instanceof AbsoluteBox && ((AbsoluteBox)rChild).first != null) {
				rChild = ((AbsoluteBox)rChild).first;
			}
			else if (rChild.next != null)
				rChild = rChild.next;
			else {
				// After the last sibling, the walk climbs through parents until one has a next
				// sibling, and ends when it climbs back to this box.
				rChild = rChild.parentBox;
				while (rChild != this && rChild.next == null)
					rChild = rChild.parentBox;
				if (rChild == this)  // Done
					break;
				rChild = rChild.next;
			}
    	}

		// Same rules as for pure blocks, except that a too-small fixed width is dropped by setting
		// it to -123456 unless flag 0x80 is set.
		if (fW > 0) {
			if (this instanceof TableCellBox) { // Specified width is only the maximum
				if (fW >= minWidth)
					maxWidth = fW;
				else
					maxWidth = minWidth;
			}
			else if (fW >= minWidth) {
				minWidth = fW;
				if (fW > maxWidth)
					maxWidth = fW;
				}
			else if ((style.flags & 0x80) == 0)
				style.width = -123456;
		}

		if (minWidth > maxWidth)	// Clean up required min
			maxWidth = minWidth;

		minWidth += lx + rx;
		maxWidth += lx + rx;

		if ((style.flags & 8) != 0)
			minWidth = maxWidth;

    }

	/**
	 * Adds child n while keeping the children all block or all non-block. The first display-type-1
	 * child moves the existing children into a new anonymous block and marks this box pure; later
	 * non-block children go into anonBlock, created on demand. A text node of a single space that
	 * would start a run is dropped.
	 */
	Box resolveBox (Box n) {
		BlockBox pbox;

		if (n.getDisplayType() == 1) {
			if (!isPureBlock) {
				if (first != null) {
					BoxStyle2 pk = new BoxStyle2 (cssLayout.styleContext, style);
					pk.display = 41;
					pbox = new BlockBox (element, pk, cssLayout, (byte) 0);
					pbox.first = first;
					pbox.last = last;
					for (Box c = first; c != null; c = c.next)
						c.setParentBox (pbox);

					last = null;
					first = null;
					super.resolveBox (pbox);
				}

				isPureBlock = true;
			}
		}
		else if (n.getDisplayType() != 2) {
			if ((isPureBlock && anonBlock == null) || first == null) {
				DNode node = n.getNode();

				if (node != null && node.nameId == HTML.TEXT_NODE) {
					DTextNode text = (DTextNode) node;
					if (text.chars.length == 1 && text.chars[0] == ' ')
						return this;
				}
			}

			if (isPureBlock) {
				if (anonBlock == null) {
					BoxStyle2 pk = new BoxStyle2 (cssLayout.styleContext, style);
					pk.display = 41;
					anonBlock = new BlockBox (element, pk, cssLayout, (byte) 0);
		    		super.resolveBox (anonBlock);
				}

				anonBlock.resolveBox (n);
				return this;
			}
		}

		// Any block child ends the current anonymous run, so later inline children get a new
		// block.
		anonBlock = null;
		super.resolveBox (n);
		return this;
	}

	/**
	 * Always reports display type 1, which resolveBox and onReset test for block children.
	 */
	int getDisplayType()	{	return 1;	}

	// Propagates style flags to this box and its float
	void updateVisibility (short flag, boolean includeKids) {
		super.updateVisibility (flag, includeKids);
		if (floatBox != null)
			floatBox.updateVisibility (flag, includeKids);
	}

	void clearFloat() {
		// Drops the float beside this box before the inherited clearing runs.
		floatBox = null;
		super.clearFloat();
	}

}  // End of BlockBox
