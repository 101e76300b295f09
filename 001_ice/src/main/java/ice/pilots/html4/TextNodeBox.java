/*
 * Measures one text node's characters into per-break x positions and paints slices of them, with
 * selection fill, search-word highlighting, bdo reversal, bidi reordering and decoration lines.
 * measure runs lazily from getContentHeight while spaceWidth is zero. It fills segmentX, ascent,
 * descent and inlineWidth, which paintContent, offsetAtX, getSpanHeight and computeWidth then
 * read. The sign of breakOffsets and segmentX entries carries a flag, so position reads take the
 * absolute value first. Search matches become inclusive offset pairs in highlightRanges, which
 * drawText paints as filled runs.
 */
package ice.pilots.html4;

import ice.debug.Debug;
import ice.util.alg.Bidi;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Hashtable;
import ice.dombase.HTML;

/**
 * Lays out and paints the text of one DTextNode inside its parent's style. breakCount is used as
 * the number of line-break segments, and inlineWidth as the total text width in pixels.
 */
class TextNodeBox extends Box {
    /**
     * Line metrics from measure: the font's ascent and descent, widened or scaled by the style's
     * line height.
     */
    private int descent = 0;
    private int ascent = 0;
    /**
     * Set by measure when the text sits in a bdo element under the direction conditions checked
     * there.
     */
    private boolean reversed = false;
    private DTextNode textNode;
    /**
     * Per line break, the cumulative x in pixels where the text before that break ends; the sign
     * copies that of the matching breakOffsets entry.
     */
    private int[] segmentX;
    /**
     * Width of a space from the font; zero means measure has not run yet.
     */
    private int spaceWidth = 0;
    private int highlightedPosition = -1;
    /**
     * Offset of the first accepted search match in this node's text, or -1 when none was found.
     */
    public int getHighLightedPosition() {
        return highlightedPosition;
    }

    //position pairs...
    private int highlightRanges[];
    static Hashtable cache = new Hashtable();


    /**
     * Draws one run and returns its pixel width, summed from the style's width table, with
     * FontMetrics used for characters beyond the table. A filled run gets a blue rectangle from y
     * 0, ascent + h tall, and white text. An unfilled run is white only when the node lies inside
     * a changed selection without being either endpoint; otherwise it takes the style colour.
     */
    private int drawSegment(Graphics g, char[] characters, int segstart, int numchars, int x, int y, int h, int ascent, boolean fill) {
        int[] widths = style.charWidths();
        FontMetrics fm = style.metrics();
		int newwidth = 0;
		for (int i = segstart; i < segstart + numchars; i++) {
			if (characters[i] >= widths.length) {
				newwidth += fm.charWidth(characters[i]);
			} else {
				newwidth += widths[characters[i]];
			}
		}
		if (fill) {
			g.setColor(Color.blue);
			g.fillRect(x,0,newwidth,ascent+h);
			g.setColor(Color.white);
		} else {
			LayoutContext lc = cssLayout;
			if (lc.selectionChanged && lc.selection.isSelected(textNode) &&
					lc.selection.startNode != textNode && lc.selection.endNode != textNode) {
				g.setColor(Color.white);
			} else {
				g.setColor(style.color);
			}
		}
		g.drawChars(characters, segstart, numchars, x, y);
		return newwidth;
	}

    // draws the characters, filling the parts that lie in a highlighted range
    private void drawText(Graphics g, char[] chars, int start, int len, int x, int y, int h, int ascent) {
        // Fast path: no ranges, or the lowest stored start lies after the slice, or the highest
        // stored end lies before it.
        int lowest = Integer.MAX_VALUE;
        int highest = Integer.MIN_VALUE;
        for (int k = 0; (highlightRanges != null) && (k < highlightRanges.length); k += 2) {
            lowest = Math.min(lowest, highlightRanges[k]);
            highest = Math.max(highest, highlightRanges[k + 1]);
        }
        if ((highlightRanges == null) ||
            (lowest > start + len) ||
            (highest < start)) {

            g.drawChars(chars, start, len, x, y);
            return;
        }
        // One flag per character of the slice, index 0 being chars[start].
        boolean fillSelect[] = new boolean[len];
        for (int p = start; p < start + len; p++) {
            fillSelect[p - start] = isHighlighted(p);
        }
        // Draws maximal runs with equal highlight state, advancing x by each run's measured width.
        // With len 6 and chars 2 and 3 highlighted, it draws [0,2), then [2,4) filled, then [4,6)
        // after the loop.
        boolean current_fill = fillSelect[0];  //compute initial highlight value
        int segstart = 0;
        for (int p = 1; p < len; p++) {
            if (fillSelect[p] != current_fill) {
                x += drawSegment(g,chars,start+segstart,p-segstart,x,y,h,ascent,current_fill);
                segstart = p;
                current_fill = fillSelect[p];
            }
        }
        drawSegment(g,chars,start+segstart,len-segstart,x,y,h,ascent,current_fill);
    }

    /**
     * Both ends of a pair are inclusive, and overlapping pairs need no special handling.
     */
    private boolean isHighlighted(int pos) {
        for (int k = 0; k < highlightRanges.length; k += 2) {
            if ((highlightRanges[k] <= pos) && (highlightRanges[k + 1] >= pos)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finds each non-overlapping occurrence of substr by cutting s after every hit, with shift
     * keeping offsets relative to the original string. Unless the layout has a substring-match
     * setting, a hit counts only when it touches an end of the string or the characters just
     * before and after it are not letters or digits. Each accepted hit appends an inclusive pair,
     * so "cat" at 4 adds 4 and 6, growing the array by two.
     */
    private void markMatches(String s, String substr) {
        int shift = 0;
        int index;
        String original = s;
        while ((index = s.indexOf(substr)) != -1) {
            if ((cssLayout.getSubstringMatch() != null) ||
                    (((shift + index <= 0) ||
                            (!Character.isLetterOrDigit(original.charAt(shift + index - 1)))) &&
                            ((index >= s.length() - substr.length()) ||
                                    (!Character.isLetterOrDigit(s.charAt(index + substr.length())))))) {
                if (highlightedPosition == -1) {
                    highlightedPosition = shift + index;
                }
                if (highlightRanges == null) {
                    highlightRanges = new int[2];
                } else {
                    int tmp[] = new int[highlightRanges.length + 2];
                    System.arraycopy(highlightRanges, 0, tmp, 0, highlightRanges.length);
                    highlightRanges = tmp;
                }
                highlightRanges[highlightRanges.length - 2] = shift + index;
                highlightRanges[highlightRanges.length - 1] = shift + index + substr.length() - 1;
            }
            s = s.substring(index + substr.length());
            shift += (index + substr.length());
        }
    }

    /**
     * Lowercases the text and each search word, so matching ignores case; a word with the $CS$
     * prefix is matched without that prefix.
     */
    private void highlightSearchWords() {
        highlightedPosition = -1;
        String searchWords[] = cssLayout.document.getSearchWords();
        String test = new String(textNode.chars).toLowerCase();
        for (int i = 0; i < searchWords.length; i++) {
            String currentword = searchWords[i];
            int index;
            if (currentword.startsWith("$CS$")) {
                String substr = currentword.substring("$CS$".length()).toLowerCase();
                markMatches(test, substr);
            } else {
                markMatches(test, currentword.toLowerCase());
            }
        }
    }

    /**
     * Adds up this box's x offset through its ancestors: inline ancestors (display type 0) add
     * their left margin, border, padding and x, and others add their text indent. At the nearest
     * display-type-1 ancestor, the block fills bounds for the line holding this box from that
     * tally and inlineWidth. An empty result is replaced by the block's own bounds. Otherwise,
     * unless the block's position is 126 or 6, its parent's absolute position is added.
     */
    void computeBounds(Rectangle bounds) {
        Box p = null;
        int tally = 0;
        tally += x;
        // The loop stops below the root, so the root box itself never adds an offset or serves as
        // the block.
        for (Box b = parentBox; b.parentBox != null; p = b, b = b.parentBox) {
            if (b.getDisplayType() == 0) {
                // inline ancestor: add its left insets and its offset
                tally += b.style.marginLeft + b.style.borderLeftWidth + b.style.paddingLeft;
                tally += b.x;
            } else {
                // other ancestors: add the inset of their content area
                tally += b.style.textIndent;
            }
            //look for block level element.
            if (b.getDisplayType() == 1) {
                BlockBox bb = (BlockBox) b;
                bb.fillLineRect(bounds, tally, inlineWidth);
                if (bounds.width == 0) {
                    //block level element is empty
                    bounds.height = 0;
                    bounds.width = 0;
                    bounds.y = 0;
                    bounds.x = 0;
                    bb.computeBounds(bounds);
                } else {
                    if ((b.style.position != 126) &&
                            (b.style.position != 6)) {
                        //need absolutization
                        Point p2 = new Point();
                        Box parent = b.parentBox;
                        if (parent != null) {
                            parent.findAbsolutePosition(p2);
                        }
                        bounds.x += p2.x;
                        bounds.y += p2.y;
                    }
                }
                break;
            }
        }
    }




    /**
     * Maps an x relative to this box to a character offset. It picks the first segment whose end x
     * exceeds xrel, then walks FontMetrics widths within that line, and falls back to the text
     * after the last break.
     */
    int offsetAtX(int xrel, boolean reverseDirection) {
		FontMetrics fm = style.metrics();
		// Right-to-left mode: within the matching segment, character widths are subtracted from
		// the segment's end x, moving leftward until the running x drops below xrel, and that
		// character's offset is returned.
		if (reverseDirection) {
			for (int i = 0; i < breakCount; i++) {
				int testWidth;
				int drawWidth = segmentX[i];
				if (drawWidth < 0) {
					drawWidth = -drawWidth;
				}
				if (xrel < drawWidth) {
					int sublen = 0;
					int subpos = 0;
					int startpos;
					int endpos;
					if (i == 0) {
						startpos = 0;
						endpos = textNode.breakOffsets[i];
						subpos = endpos - 1;
						testWidth = segmentX[i];
						if (testWidth < 0) {
							testWidth = -testWidth;
						}
						sublen = 0;
					} else {
						startpos = textNode.breakOffsets[i - 1];
						endpos = textNode.breakOffsets[i];
						subpos = endpos - 1;
						testWidth = segmentX[i];
						if (testWidth < 0) {
							testWidth = -testWidth;
						}
						sublen = 0;
					}
					if (startpos < 0) {
						startpos = -startpos;
					}
					if (endpos < 0) {
						endpos = -endpos;
					}
					String s = (new String(textNode.chars)).substring(startpos, endpos);
					for (int j = s.length() - 1; j >= 0; j--) {
						testWidth -= fm.charWidth(s.charAt(j));
						sublen++;
						if (testWidth < xrel) {
							return startpos + j;
						}
					}
					return startpos;
				}
			}
			// Past every segment in this mode, the tail after the last break is scanned left to
			// right from the last break's x; if xrel lies beyond the whole text, 0 is returned.
			int testWidth = 0;
			String s = new String(textNode.chars);
			int start = 0;
			if (breakCount > 0) {
				testWidth = segmentX[segmentX.length - 1];
				if (testWidth < 0) {
					testWidth = -testWidth;
				}
				start = textNode.breakOffsets[textNode.breakOffsets.length - 1];
				if (start < 0) {
					start = -start;
				}
			}
			for (int j = start; j < s.length(); j++) {
				testWidth += fm.charWidth(s.charAt(j));
				if (testWidth > xrel) {
					return j;
				}
			}
			return 0;
		} else {
			// Left-to-right mode: the running x starts at the previous break's x and the segment's
			// last character is left out of the scan, so a hit past the others returns the break
			// offset itself.
			for (int i = 0; i < breakCount; i++) {
				int testWidth;
				int drawWidth = segmentX[i];
				if (drawWidth < 0) {
					drawWidth = -drawWidth;
				}
				if (xrel < drawWidth) {
					int sublen = 0;
					int subpos = 0;
					int startpos;
					int endpos;
					if (i == 0) {
						startpos = 0;
						endpos = textNode.breakOffsets[i];
						subpos = startpos;
						testWidth = 0;
					} else {
						startpos = textNode.breakOffsets[i - 1];
						endpos = textNode.breakOffsets[i];
						testWidth = segmentX[i - 1];
						if (testWidth < 0) {
							testWidth = -testWidth;
						}
						subpos = startpos;
					}
					if (endpos < 0) {
						endpos = -endpos;
					}
					if (startpos < 0) {
						startpos = -startpos;
					}
					String s = (new String(textNode.chars)).substring(startpos, endpos - 1);
					for (int j = 0; j < s.length(); j++) {
						testWidth += fm.charWidth(s.charAt(j));
						sublen++;
						if (xrel < testWidth) {
							//xrel lies within the character at startpos + j,
							//so the cursor goes right after it
							return startpos + j + 1;
						}
					}
					return endpos;
				}
			}
			// Past every segment the tail after the last break is scanned, again leaving out the
			// final character. For "ab cd" with 6-pixel characters and a break at 3, xrel 20
			// starts from x 18, reaches 24 on 'c' and returns 4; xrel 8 falls in the first segment
			// and returns 2.
			int startpos;
			int subpos = 0;
			int testWidth = 0;
			String s = "";
			if (segmentX.length > 0) {
				testWidth = segmentX[segmentX.length - 1];
				if (testWidth < 0) {
					testWidth = -testWidth;
				}
				startpos = textNode.breakOffsets[textNode.breakOffsets.length - 1];
				if (startpos < 0) {
					startpos = -startpos;
				}
				int fence = textNode.breakOffsets[textNode.breakOffsets.length - 1];
				if (fence < 0) {
					fence = -fence;
				}
				s = (new String(textNode.chars)).substring(fence, textNode.chars.length - 1);
				subpos = startpos;
			} else {
				s = new String(textNode.chars);
			}
			for (int j = 0; j < s.length(); j++) {
				testWidth += fm.charWidth(s.charAt(j));
				if (xrel < testWidth) {
					return subpos + j + 1;
				}
			}
			return textNode.getLength();
		}
	}

    /**
     * Treats position as a vertical pixel offset and returns the index of the line containing it,
     * each line being ascent plus descent tall; with ascent 12 and descent 4, position 20 gives 1.
     * Before measure has set the metrics it returns 0, and a position below the last line returns
     * the segment count.
     */
    public int getRenderedLineNumber(int position) {
        int counter = 0;
        if ((descent > 0) && (ascent > 0)) {
            int positionY = 0;
            for (int i = 0; i < segmentX.length; i++) {
                positionY += descent + ascent;
                if (position < positionY) {
                    return counter;
                }
                counter++;
            }
        }
        return counter;
    }

    // paints the part of the text that lies between x and x + width
    void paintContent(Graphics g, int x, int width, int height, int ascent) {
        style = parentBox.style;
        if (!isVisible()) {
            return;
        }
        // The slice is found by matching x against segment end positions for its start and x +
        // width for its end; an unmatched end stays at the text's start or end.
        int startByte = 0;
        int endByte = textNode.chars.length;
        int i;

        if (x != 0) {
            for (i = 0; i < breakCount; i++) {
                if ((segmentX[i] < 0 &&
                        segmentX[i] == -x)
                        || (segmentX[i] >= 0 &&
                        segmentX[i] == x)
                        ) {
                    startByte = textNode.breakOffsets[i];
                    if (startByte < 0) {
                        startByte = -startByte;
                    }
                    break;
                }
            }
        } else {
            i = 0;
        }

        // no segment starts at x: search the end from the first segment
        if (i == breakCount) {
            i = 0;
        }
        if (x + width != inlineWidth) {
            for (; i < breakCount; i++) {
                if ((segmentX[i] < 0 &&
                        segmentX[i] == -(x + width))
                        || (segmentX[i] >= 0 &&
                        segmentX[i] == (x + width))
                        ) {
                    endByte = textNode.breakOffsets[i];
                    if (endByte < 0) {
                        endByte = -endByte;
                    }
                    // For "ab cd" with 6-pixel characters and a break at 3, x 0 and width 18 match
                    // the break, and the trailing space is trimmed so only "ab" is drawn.
                    char c = textNode.chars[endByte - 1];
                    if (c == ' ' || c == '\n') {
                        endByte--;
                    }
                    break;
                }
            }
        } else if (breakCount > 0 &&
                segmentX[breakCount - 1] == -inlineWidth) {
            // At full width only a sign-flagged last break ending exactly at inlineWidth drops the
            // final character.
            endByte--;
        }

        if (startByte >= endByte) {
            return;
        }

        Font font = style.font();
        // Fonts are compared by reference, so setFont is skipped only for the same object.
        if (g.getFont() != font) {
            g.setFont(font);
        }

        // selected text is painted white on blue
        boolean fillArea = false;
        if (cssLayout.selectionChanged &&
                cssLayout.selection.isSelected(textNode)) {
            // An endpoint node is drawn in its normal colour now, and its selected part is
            // overpainted in the fillArea block below; a node wholly inside the selection gets a
            // blue background across the whole slice.
            if (cssLayout.selection.startNode == textNode ||
                    cssLayout.selection.endNode == textNode) {
                fillArea = true;
                g.setColor(style.color);
            } else {
                g.setColor(Color.blue);
                g.fillRect(x, 0, width, height + ascent);
                g.setColor(Color.white);
            }
        } else {
            g.setColor(style.color);
        }

        // Here ascent is the parameter, which shadows the field, while this.ascent is the measured
        // one. verticalAlign 16 puts the baseline at the measured ascent, 17 at ascent + height -
        // descent, and anything else at the passed ascent.
        int baseline = 0;
        if (style.verticalAlign == 16) {
            baseline = this.ascent;
        } else if (style.verticalAlign == 17) {
            baseline = ascent + height - descent;
        } else {
            baseline = ascent;
        }

        // The reversed copy is drawn as one run, so no highlight or bidi handling applies to it.
        if (reversed) {
            char c[] = new char[endByte - startByte];
            int q = 0;
            for (int k = endByte - 1; k >= startByte; k--) {
                c[q++] = textNode.chars[k];
            }
            g.drawChars(c, 0, c.length, x, baseline);
        } else if (textNode.doc.charsetId != 0) {
            //  reordering must take place
            Bidi bidi = Bidi.createBidi(textNode.doc.charsetId, textNode.chars, startByte, endByte);
            char chars[] = bidi.getChars();
            if (chars != null) {
                FontMetrics metrics = g.getFontMetrics();
                int currentX = x;
                // Characters are drawn one by one, advancing by the graphics font's width for
                // each.
                for (int j = 0; j < chars.length; j++) {
                    g.drawChars(chars, j, 1, currentX, baseline);
                    //move the x position.
                    currentX += metrics.charWidth(chars[j]);
                }
            }
        } else {
            if (highlightRanges != null) {
                drawText(g, textNode.chars, startByte, endByte - startByte, x, baseline, height, baseline);
            } else {
                g.drawChars(textNode.chars, startByte, endByte - startByte, x, baseline);
            }
        }

        // paint decorations

        if ((style.decoration & 1)
                != 0) {
            int bottomY = baseline + height - 2;
            g.drawLine(x, bottomY, x + width, bottomY);
        }

        if ((style.decoration & 4)
                != 0) {
            int topY = baseline + height - this.ascent - descent + 1;
            g.drawLine(x, topY, x + width, topY);
        }

        if ((style.decoration & 2)
                != 0) {
            int topY = baseline + height - 2;
            int bottomY = baseline + height - this.ascent - descent + 1;
            int middleY = topY + (bottomY - topY) / 2;
            g.drawLine(x, middleY, x + width, middleY);
        }

        if ((style.flags & 2) != 0) {
            // With style flag 2, the painted area is registered with the layers for this box.
            cssLayout.layers.addBoxRect(this,x,0,width,baseline+height);
        }

        if (fillArea) {

            // Narrows the fill to the selection offsets inside this node. startX comes from the
            // first break at or after the start offset, minus the widths of the characters in
            // between. With 6-pixel characters, a break at 3 with x 18 and start offset 1 gives 18
            // - 12 = 6. With no later break, it counts forward from the last break's x.
            int startX = 0;
            int endX = 0;
            int startSelect = startByte;
            int endSelect = endByte;
            int startPosition = x;
            int endPosition = x + width;
            startX = startPosition;
            endX = endPosition;
            i = 0;
            FontMetrics fm = style.metrics();
            if (cssLayout.selection.startNode == textNode) {
                startSelect = cssLayout.selection.startOffset;
                if (startSelect >= endByte) {
                    return;
                }
                if (startSelect > startByte) {
                    for (i = 0; i < breakCount; i++) {
                        int b = textNode.breakOffsets[i];
                        if (b < 0) {
                            b = -b;
                        }
                        if (b >= startSelect) {
                            startPosition = segmentX[i];
                            if (startPosition < 0) {
                                startPosition = -startPosition;
                            }
                            startX = startPosition;
                            for (int j = (b - startSelect); j > 0; j--) {
                                startX -= fm.charWidth(
                                        textNode.chars[b - j]);
                            }
                            break;
                        }
                    }
                    if (i == breakCount) {
                        startX = startPosition;
                        int breakStart = 0;
                        if (i > 0) {
                            breakStart = textNode.breakOffsets[i - 1];
                            if (breakStart < 0) {
                                breakStart = -breakStart;
                            }
                            startX = segmentX[i - 1];
                            if (startX < 0) {
                                startX = -startX;
                            }
                        }
                        for (int j = breakStart; j < startSelect; j++) {
                            startX += fm.charWidth(textNode.chars[j]);
                        }
                    }
                } else {
                    startSelect = startByte;
                }
            }
            if (cssLayout.selection.endNode == textNode) {
                endSelect = cssLayout.selection.endOffset;
                if (endSelect <= startByte) {
                    return;
                }
                if (endSelect < endByte) {
                    for (i = 0; i < breakCount; i++) {
                        int b = textNode.breakOffsets[i];
                        if (b < 0) {
                            b = -b;
                        }
                        if (b >= endSelect) {
                            endPosition = segmentX[i];
                            if (endPosition < 0) {
                                endPosition = -endPosition;
                            }
                            endX = endPosition;
                            for (int j = (b - endSelect); j > 0; j--) {
                                endX -= fm.charWidth(
                                        textNode.chars[b - j]);
                            }
                            break;
                        }
                    }
                    if (i == breakCount) {
                        // With no break at or after the end offset, endX steps back from x + width
                        // by the widths of every character from endSelect to the end of the text.
                        int endSelected = textNode.chars.length - endSelect;
                        endX = endPosition;
                        for (int j = 0; j < endSelected; j++) {
                            endX -= fm.charWidth(
                                    textNode.chars[textNode.chars.length - j - 1]);
                        }
                    }
                } else {
                    endSelect = endByte;
                }
            }

            // The selected characters are drawn again in white over the blue fill, covering the
            // normal-colour text painted earlier.
            if (startSelect < endSelect) {
                g.setColor(Color.blue);
                g.fillRect(startX, 0, endX - startX,
                        baseline + height);
                g.setColor(Color.white);
                g.drawChars(textNode.chars, startSelect,
                        endSelect - startSelect, startX, baseline);
            }
            i = startSelect - 15;
        }
    }

    private final void measure() {
        DNode element = parentBox.element;
        if (element != null) {
            if (element.nameId == HTML.TAG_BDO) {
                // Reversal applies when the bdo's direction is 1 and differs from its parent's, or
                // is 2 while the parent's is 1.
                byte direction = parentBox.style.direction;
                byte parentDirection =
                        parentBox.parentBox.style.direction;
                if (direction == 1
                        && direction != parentDirection) {
                    reversed = true;
                } else if (direction == 2
                        && parentDirection == 1) {
                    reversed = true;
                }

            }
        }

        style = parentBox.style;

        // one segment per line break, unless the flag suppresses them
        if ((style.flags & 4) != 0) {
            breakCount = 0;
        } else {
            breakCount = textNode.breakCount;
        }
        segmentX = new int[breakCount];

        // fetch bytes to be rendered
        char[] c = textNode.chars;
        int[] breakOffsets = textNode.breakOffsets;
        int x = 0;
        int end = 0;
        int pos = 0;
        FontMetrics fm = style.metrics();
        // FontMetrics height includes leading, so the ascent derived here includes it too.
        descent = fm.getDescent();
        ascent = fm.getHeight() - descent;

        int LHValue = style.lineHeight;
        if (LHValue != 0) {
            // With dirty flag 0x200000 clear, half the difference between lineHeight and font
            // height is added to each side: 20 against height 14 adds 3. Otherwise lineHeight acts
            // as a percentage, so 150 scales ascent 12 to 18.
            if ((style.dirtyFlags & 0x200000) == 0) {
                int extra = (LHValue - fm.getHeight()) >> 1;
                ascent += extra;
                descent += extra;
            } else {
                descent = descent * LHValue / 100;
                ascent = ascent * LHValue / 100;
            }
        }

        // width of a space; a non-zero value also marks the box as measured
        spaceWidth = fm.charWidth(' ');
        int segWidth = 0;
        int[] widths = style.charWidths();
        // each entry is the width in pixels of the text before its line break
        for (int i = 0; i < breakCount; i++) {
            end = breakOffsets[i];
            if (end < 0) {
                end = -end;
            }
            // x accumulates across segments, so each entry is the x at its break, not the
            // segment's own width. For "ab cd" with 6-pixel characters and a break at 3,
            // segmentX[0] is 18 and inlineWidth is 30.
            while (pos < end) {
                if (c[pos] >= widths.length) {
                    x += fm.charWidth(c[pos]);
                } else if (c[pos] == '\n') {
                    // A newline inside a segment counts as 1 pixel.
                    x++;
                } else {
                    x += widths[c[pos]];
                }
                pos++;
            }
            // The break's sign flag is carried onto its x entry for readers of segmentX.
            if (breakOffsets[i] < 0) {
                segmentX[i] = -x;
            } else {
                segmentX[i] = x;
            }
        }
        while (pos < c.length) {
            if (c[pos] >= widths.length) {
                x += fm.charWidth(c[pos]);
            } else {
                x += widths[c[pos]];
            }
            pos++;
        }

        inlineWidth = x;
        // Search highlighting is computed during measurement; an exception is logged through
        // Debug.ex and the measured values are kept.
        if (cssLayout.document.getSearchWords() != null) {
            try {
                highlightSearchWords();
            } catch (Exception e) {
                Debug.ex(e);
            }
        }
    }

    /**
     * Packs descent into the upper 16 bits and ascent into the lower, so ascent 12 and descent 4
     * give 262156.
     */
    int computeWidth(int available, int positionDependent) {
        return (descent << 16) + ascent;
    }

    int getSpanHeight(int[] out_segmentY, int start) {
        // The output array needs room for breakCount entries from start; the count copied is
        // returned.
        System.arraycopy(segmentX, 0, out_segmentY, start, breakCount);
        return breakCount;
    }

    /**
     * The first call runs measure, which the readers of segmentX and the metrics depend on; the
     * return value is the segment count.
     */
    int getContentHeight() {
        if (spaceWidth == 0) { // not measured yet
            measure();
        }
        return breakCount;
    }

    DNode getNode() {
        return textNode;
    }

    boolean isBlank() {
        return textNode.isSingleSpace();
    }

    /**
     * Afterwards segmentX and textNode are null, so measuring, painting or offset lookups throw
     * NullPointerException.
     */
    void detach() {
        super.detach();
        segmentX = null;
        textNode = null;
    }

    TextNodeBox(DTextNode textNode, LayoutContext doc) {
        super(doc);
        this.textNode = textNode;
    }
}
