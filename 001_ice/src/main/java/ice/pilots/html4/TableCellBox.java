/*
 * Lays out, sizes and paints one table cell. The cell's height comes from the row boxes it spans,
 * starting at parentBox and following next links. Content shorter than that height is pushed down
 * by verticalOffset, which paint, mapPoint, fillLineRect, findAbsolutePosition and computeBounds
 * all add to y. Floats found in layoutContent go into a separate BoxPainter, which is hit-tested
 * first and painted after the in-flow lines.
 */
package ice.pilots.html4;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import ice.dombase.HTML;

class TableCellBox extends BlockBox {

	TableRowBox column;

	int extraSpace;
	int colSpan;
	int rowSpan;

	private BoxPainter content = new BoxPainter();

	int verticalOffset;
	int explicitHeight;


	public String toString() {
		return "tablecell " + super.toString();
	}


	public void paint(Graphics ig) {

		Rectangle bounds = ig.getClipBounds();

		if (isVisible()) {

			paintBackground(ig, bounds, 0, 0, width, height, verticalOffset);
			// A border side is drawn only when its width is positive and its style is not 8.
			paintBorders(ig, bounds, 0, 0, width, height, style.borderTopWidth > 0 && style.borderTopStyle != 8,
					style.borderBottomWidth > 0 && style.borderBottomStyle != 8,
					style.borderLeftWidth > 0 && style.borderLeftStyle != 8,
					style.borderRightWidth > 0 && style.borderRightStyle != 8);
		}

		OutlineLayer outlineLayer = cssLayout.layers;

		// Content is drawn moved down by verticalOffset, and moving the clip up by the same amount
		// keeps the visibility tests below in content coordinates.
		if (verticalOffset > 0) {
			outlineLayer.shift(ig, 0, verticalOffset);
			bounds.y -= verticalOffset;
		}

		if (isPureBlock) {

			Box b = first;

			while (b != null) {

				// Children at position 125 are skipped, boxes that end above the clip are passed
				// over, and the walk stops at the first box that starts below it.
				if (b.style.position != 125 && b.y + b.height >= bounds.y) {

					if (b.y > bounds.y + bounds.height)
						break;

					outlineLayer.paintBox(ig, b, b.x, b.y);
				}

				b = b.next;
			}

		} else {

			int extraOffsetX = style.borderLeftWidth + style.paddingLeft;
			int extraOffsetY = style.borderTopWidth + style.paddingTop;

			// lines holds three ints per line: a value passed to paintChildren as the start, an
			// extra horizontal shift, and a packed value whose high and low 16 bits together give
			// the line's vertical advance. The next triple's first int ends the range.
			for (int i = 0; i < sizeLines; i += 3) {

				int x = lines[i];
				int y = extraOffsetY;

				int value = lines[i + 2];
				int width = value >> 16;
				int height = value & 65535;

				if (y + height + width < bounds.y) {

					extraOffsetY += width + height;

				} else if (y > bounds.y + bounds.height) {

					break;

				} else {

					// When the next entry starts at the same value, the range is empty and only
					// the vertical position advances.
					if (lines[i + 3] == x) {

						extraOffsetY += width + height;

					} else {

						// The translation before paintChildren and the one after it must stay
						// paired.
						outlineLayer.shift(ig, extraOffsetX - x + lines[i + 1], y);

						paintChildren(ig, x, lines[i + 3] - x, width, height);

						outlineLayer.shift(ig, -extraOffsetX + x - lines[i + 1], -y);

						extraOffsetY += width + height;
					}
				}
			}
		}

		content.paintNegative(ig);
		content.paintInFlow(ig);

		if (verticalOffset > 0) {
			outlineLayer.shift(ig, 0, -verticalOffset);
		}
	}


	Box mapPoint(int x, int y, Point p) {

		Box hit = content.hitTest(x, y - verticalOffset, p);

		if (hit == null) hit = super.mapPoint(x, y - verticalOffset, p);

		return hit;
	}


	void computeHeight(int spacing) {

		int i = 0;
		int height = 0;
		int spanCount = rowSpan;

		// Sums the spanned rows plus the spacing between them, so rows of 20 and 30 with spacing 4
		// give 54. The sum stops early if the chain of rows ends.
		Box b = parentBox;

		while (i++ < spanCount && b != null) {
			height += b.height + spacing;
			b = b.next;
		}

		if (height > 0) height -= spacing;

		verticalOffset = 0;

		// The zero left by layoutContent is replaced by the content height.
		if (explicitHeight == 0) {
			explicitHeight = this.height;
		}

		// Spare height sets the offset: content of 40 in 54 gives 7 when verticalAlign is 144 and
		// 14 when it is 17; any other value keeps the offset at 0.
		if (explicitHeight > 0 && explicitHeight < height) {

			if (style.verticalAlign == 144) {
				verticalOffset = (height - explicitHeight) / 2;

			} else if (style.verticalAlign == 17) {
				verticalOffset = height - explicitHeight;
			}
		}

		this.height = height;
	}


	/**
	 * Moves the content by the same share of added height that computeHeight uses: half for 144
	 * and all of it for 17.
	 */
	void addHeight(int value) {

		height += value;

		if (style.verticalAlign == 144) {
			verticalOffset += value / 2;

		} else if (style.verticalAlign == 17) {
			verticalOffset += value;
		}
	}


	void distributeExtraHeight(int spacing) {

		// A single-row cell without bit 8 (the bit TableLayout reads as a percentage height) only
		// raises its row to its own height.
		if (rowSpan == 1 && (style.dirtyFlags & 8) == 0) {

			if (height > parentBox.height)
				parentBox.height = height;

		} else {

			int totalHeight = 0;
			int i = 0;
			int n;
			Box b = parentBox;

			for (; i < rowSpan && b != null; i++, b = b.next) {
				totalHeight += b.height;
			}

			n = i;

			// Spacing between the n spanned rows is not row height, so it is taken off first.
			int heightLeft = height - spacing * (n - 1);

			if (totalHeight < heightLeft) {

				if (totalHeight > 0) {

					i = 0;
					b = parentBox;

					// Rows grow in proportion to their heights, and subtracting each share lets
					// the last row absorb rounding. With height 100, no spacing and rows of 20 and
					// 30, the rows become 40 and 60.
					while (i++ < n && b != null && totalHeight > 0) {

						int oldHeight = b.height;

						//adjusted height
						b.height += (heightLeft - totalHeight) * b.height / totalHeight;

						heightLeft -= b.height;
						totalHeight -= oldHeight;

						b = b.next;
					}

				} else if (n > 0) {

					// When every spanned row has zero height, the space is split by integer
					// division, so 100 over 3 rows adds 33 to each.
					int extraHeight = heightLeft / n;

					i = 0;
					b = parentBox;

					while (i++ < n && b != null) {
						b.height += extraHeight;
						b = b.next;
					}
				}
			}
		}
	}


	/**
	 * Lays out content at width hAvail and keeps the cell at least that wide. An empty cell takes
	 * its height from the style's height, or 1 if unset.
	 */
	void layoutContent(int hAvail, int vAvail) {

		explicitHeight = 0;
		content.clearBoxes();

		FlowContext flow = new FlowContext(0, hAvail);

		super.layout(hAvail, vAvail, flow);

		height += flow.advanceTo(hAvail);

		Box floatBox = flow.getFloatHead();

		// Floats are kept in the content painter so that paint and mapPoint can reach them.
		if (floatBox != null) {
			content.appendBox(floatBox);
		}

		if (hAvail > width) {
			width = hAvail;
		}

		if (first == null) {

			int value = style.height;

			if (value == -123456) value = 1;

			height = value;
		}
	}


	void fillLineRect(Rectangle r, int x, int y) {

		super.fillLineRect(r, x, y);

		if (r.width > 0) {
			r.y += verticalOffset;
		}
	}


	void findAbsolutePosition(Point p) {
		p.y += verticalOffset;
		super.findAbsolutePosition(p);
	}


	void computeBounds(Rectangle r) {

		Point p = new Point();

		p.y += verticalOffset;

		p.x += x;
		p.y += y;

		// Positions 125, 126 and 6 keep the cell's own coordinates; at any other position the
		// ancestors' position is added.
		if (style.position != 125 &&
				style.position != 126 && style.position != 6 && parentBox != null) {
			parentBox.getAbsolutePosition(p);
		}

		r.x = p.x;
		r.y = p.y;

		r.width = width;
		r.height = height;
	}


	void inheritCellStyle(TableRowBox row) {

		// Each property falls back in turn to the row, the row group, the column box and the
		// column's parent, and stops at the first that has a value. parentBox and its parent must
		// not be null.
		column = row;

		Box tableRow = parentBox;
		Box tableRowGroup = tableRow.parentBox;

		if (style.backgroundColor == null) {

			if (tableRow.style.backgroundColor != null)

				style.backgroundColor = tableRow.style.backgroundColor;

			else if (tableRowGroup.style.backgroundColor != null)

				style.backgroundColor = tableRowGroup.style.backgroundColor;

			else if (column != null) {

				if (column.style.backgroundColor != null)

					style.backgroundColor = column.style.backgroundColor;

				else if (column.parentBox != null && column.parentBox.style.backgroundColor != null)

					style.backgroundColor = column.parentBox.style.backgroundColor;
			}
		}

		// A vertical alignment of 140 counts as unset, and 144 is used when no source supplies a
		// value.
		if (style.verticalAlign == 140) {

			if (tableRow.style.verticalAlign != 140)

				style.verticalAlign = tableRow.style.verticalAlign;

			else if (tableRowGroup.style.verticalAlign != 140)

				style.verticalAlign = tableRowGroup.style.verticalAlign;

			else if (column != null) {

				if (column.style.verticalAlign != 140)

					style.verticalAlign = column.style.verticalAlign;

				else if (column.parentBox != null && column.parentBox.style.verticalAlign != 140)

					style.verticalAlign = column.parentBox.style.verticalAlign;
			}

			if (style.verticalAlign == 140)
				style.verticalAlign = 144;
		}

		if (style.textAlign == 15) {

			if (tableRow.style.textAlign != 15)

				style.textAlign = tableRow.style.textAlign;

			else if (tableRowGroup.style.textAlign != 15)

				style.textAlign = tableRowGroup.style.textAlign;

			else if (column != null) {

				if (column.style.textAlign != 15)

					style.textAlign = column.style.textAlign;

				else if (column.parentBox != null && column.parentBox.style.textAlign != 15)

					style.textAlign = column.parentBox.style.textAlign;
			}
		}

		// An inherited width also copies bit 0x100000, so a percentage width from the column is
		// still read as a percentage by TableLayout.
		if (style.width == -123456 && column != null) {

			if (column.style.width != -123456) {

				style.width = column.style.width;
				style.dirtyFlags |= column.style.dirtyFlags & 0x100000;

			} else if (column.parentBox != null && column.parentBox.style.width != -123456) {

				style.width = column.parentBox.style.width;
				style.dirtyFlags |= column.parentBox.style.dirtyFlags & 0x100000;
			}
		}
	}


	void detach() {

		column = null;

		super.detach();

		if (content != null) {
			content.clearBoxes();
			content = null;
		}
	}


	TableCellBox(DElement node, BoxStyle2 style, LayoutContext context) {

		super(node, style, context, (byte) 0);

		extraSpace = 0;

		colSpan = 1;
		rowSpan = 1;

		verticalOffset = 0;

		// Unparseable or non-positive colspan and rowspan values fall back to 1.
		if (node != null) {

			String value = node.getAttribute(HTML.ATTR_COLSPAN);

			if (value != null) {

				try {
					colSpan = LineDrawer.parseInt(value);
				} catch (Exception ex) {
					colSpan = 1;
				}

				if (colSpan <= 0) colSpan = 1;
			}

			value = node.getAttribute(HTML.ATTR_ROWSPAN);

			if (value != null) {

				try {
					rowSpan = LineDrawer.parseInt(value);
				} catch (Exception ex) {
					rowSpan = 1;
				}

				if (rowSpan <= 0) rowSpan = 1;
			}
		}
	}
}
