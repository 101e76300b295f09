/*
 * Places a list of boxes against a containing box. For each box it resolves left, right, width and
 * margins, then top, height, bottom and margins, from the box's style, then lays the box out and
 * grows width and height to cover it. The painting hooks clip each box to the clipRect of every
 * ancestor whose position is not 124, and decide whether to paint it from style flags along its
 * parent chain.
 */
package ice.pilots.html4;

import java.awt.Graphics;
import java.awt.Rectangle;

class TableLayout extends BoxPainter {

	private Rectangle cellRect = new Rectangle();

	// marks a style value that was not specified
	private static final int UNSET = -123456;

	int height;
	int width;


	/**
	 * Returns true when the point lies outside the clip rectangle of any ancestor whose position
	 * is not 124. Clip edges are offset by that ancestor's x and y. Returns false
	 * when no ancestor excludes it.
	 */
	protected boolean isPaintable(Box b, int x, int y) {

		for (Box box = b.getParent(); box != null; box = box.getParent()) {

			if (box.style.position != 124) {
				if (box.style.clipRect != null) {
					if ((x < box.x + box.style.clipRect.leftPx || y < box.y + box.style.clipRect.topPx ||
							x >= box.x + box.style.clipRect.rightPx || y >= box.y + box.style.clipRect.bottomPx)) {
						return true;
					}
				}
			}
		}

		return false;
	}


	protected void beforePaintBox(Graphics g, Box b) {

		// Each such ancestor's clip, moved by that ancestor's x and y, is intersected into the
		// graphics clip, so the painted area can only shrink.
		for (Box box = b.getParent(); box != null; box = box.getParent()) {

			if (box.style.position != 124) {
				if (box.style.clipRect != null) {
					g.clipRect(box.x + box.style.clipRect.leftPx, box.y + box.style.clipRect.topPx,
							box.style.clipRect.rightPx - box.style.clipRect.leftPx, box.style.clipRect.bottomPx - box.style.clipRect.topPx);
				}
			}
		}
	}


	protected boolean shouldPaint(Box b) {

		// The box itself is checked as well: it is painted only when every box in the chain either
		// has position 124 or has flag 0x0001 or 0x0020 set.
		for (; b != null; b = b.getParent()) {
			if (b.style.position != 124 && (b.style.flags & 0x0001) == 0 && (b.style.flags & 0x0020) == 0)
				return false;
		}

		return true;
	}


	boolean isEmpty() {
		return first == null;
	}


	void layoutCells(int availWidth, int availHeight) {

		height = 0;
		width = 0;

		for (Box cell = first; cell != null; cell = cell.next) {

			int cellWidth = availWidth;
			int cellHeight = availHeight;
			int horOffset = 0;
			int vertOffset = 0;

			int marginTop;
			int marginBottom;
			int cellAvailWidth;
			int cellAvailHeight;

			cellRect.x = 0;
			cellRect.y = 0;
			cellRect.width = 0;
			cellRect.height = 0;

			// cellRect receives the bounds of the box's parent, which serve as its static
			// position.
			Box cellBox = cell.parentBox;

			if (cellBox != null) {
				cellBox.computeBounds(cellRect);
			}

			// Parents at position 124 are skipped. The first other parent is the container whose
			// offset the box is placed against, and whose size it uses when that parent is a
			// BlockBox.
			while (cellBox != null) {

				if (cellBox.style.position == 124) {
					cellBox = cellBox.parentBox;
				} else {

					// For position 125 the offset is the absolute cellRect, and cellRect is then
					// made relative to the container.
					if (cellBox.style.position == 125) {

						horOffset = cellRect.x;
						vertOffset = cellRect.y;

						cellRect.x -= cellBox.x;
						cellRect.y -= cellBox.y;
					} else {
						horOffset = cellBox.x;
						vertOffset = cellBox.y;
					}

					if (cellBox instanceof BlockBox) {
						cellWidth = cellBox.width;
						cellHeight = cellBox.height;
					}
					break;
				}
			}

			cell.onReset();

			int left = cell.style.left;
			int right = cell.style.right;
			int marginLeft = cell.style.marginLeft;
			int marginRight = cell.style.marginRight;
			int width = cell.style.width;


			// Bit 0x100000 makes the width a percentage of the container width, so 50 of 400 gives
			// 200.
			if ((cell.style.dirtyFlags & 0x100000) != 0) {
				width = width * cellWidth / 100;
			}

			// This is the width shared by left, right, width and margins once the box's own
			// borders and padding are taken off.
			cellAvailWidth = cellWidth - (cell.style.borderLeftWidth + cell.style.borderRightWidth + cell.style.paddingLeft + cell.style.paddingRight);

			// With neither side set, the box stays at its static x.
			if (left == UNSET && right == UNSET) {
				left = cellRect.x;
			}

			if (width == UNSET) {

				if (left == UNSET) {
					left = 0;
				}

				if (right == UNSET) {
					right = 0;
				}
			}

			// If anything horizontal is still unset, unset margins become 0 and the remaining
			// unknown is solved below.
			if (left == UNSET || right == UNSET || width == UNSET) {

				if (marginLeft == UNSET) {
					marginLeft = 0;
				}

				if (marginRight == UNSET) {
					marginRight = 0;
				}
			}

			// Both margins can still be unset only when left, right and width are all set; they
			// then share the rest equally, so 300 minus 10, 20 and 200 gives 35 each.
			if (marginLeft == UNSET && marginRight == UNSET) {
				marginLeft = marginRight = (cellAvailWidth - left - right - width) / 2;
			}

			if (marginLeft == UNSET) {
				marginLeft = cellAvailWidth - left - right - width - marginRight;
			} else if (marginRight == UNSET) {
				marginRight = cellAvailWidth - left - right - width - marginLeft;
			} else if (width == UNSET) {

				// With 300 available, left 10, and right and margins 0, width is 290; a maxWidth
				// of 200 then moves the extra 90 into right.
				width = cellAvailWidth - left - right - marginLeft - marginRight;

				// The resolved size is kept between cell.maxWidth and cell.minWidth. Any excess
				// above the upper bound moves into whichever position value the style left unset.
				if (width > cell.maxWidth) {

					if (cell.style.right == UNSET) {

						right += width - cell.maxWidth;
						width = cell.maxWidth;

					} else if (cell.style.left == UNSET) {

						left += width - cell.maxWidth;
						width = cell.maxWidth;
					}

				} else if (width < cell.minWidth) {
					width = cell.minWidth;
				}

			} else if (left == UNSET) {
				// Left or right, whichever is unset, takes what the other values leave.
				left = cellAvailWidth - width - right - marginLeft - marginRight;
			} else if (right == UNSET) {
				right = cellAvailWidth - left - width - marginLeft - marginRight;
			} else {
				int diff = cellAvailWidth - left - width - marginLeft - marginRight;
			}

			int vertFlex = cell.style.top;
			int bottom = cell.style.bottom;
			marginTop = cell.style.marginTop;
			marginBottom = cell.style.marginBottom;
			int boxHeight = cell.style.height;

			// Bit 8 makes the height a percentage of the container height.
			if ((cell.style.dirtyFlags & 8) != 0) {
				boxHeight = boxHeight * cellHeight / 100;
			}

			cellAvailHeight = cellHeight - (cell.style.borderTopWidth + cell.style.borderBottomWidth + cell.style.paddingTop + cell.style.paddingBottom);

			// When nothing vertical is set, the box starts at its static y, and boxHeight -1
			// marks the height as unconstrained.
			if (vertFlex == UNSET && boxHeight == UNSET && bottom == UNSET) {

				vertFlex = cellRect.y;

				if (marginTop == UNSET) {
					marginTop = 0;
				}

				if (marginBottom == UNSET) {
					marginBottom = 0;
				}

				boxHeight = -1;

			} else if (vertFlex == UNSET || boxHeight == UNSET || bottom == UNSET) {

				// Unset margins become 0. A missing top is solved when height and bottom are both
				// set, and is otherwise the static y; a missing height is solved when bottom is
				// set, and is otherwise -1.
				if (vertFlex == UNSET && boxHeight == UNSET && bottom != UNSET) {

					if (marginTop == UNSET) {
						marginTop = 0;
					}
					if (marginBottom == UNSET) {
						marginBottom = 0;
					}
					vertFlex = cellRect.y;
					boxHeight = cellAvailHeight - bottom - vertFlex - marginBottom - marginTop;

				} else if (vertFlex == UNSET && boxHeight != UNSET && bottom == UNSET) {

					if (marginTop == UNSET) {
						marginTop = 0;
					}
					if (marginBottom == UNSET) {
						marginBottom = 0;
					}
					vertFlex = cellRect.y;

				} else if (vertFlex != UNSET && boxHeight == UNSET && bottom == UNSET) {

					if (marginTop == UNSET) {
						marginTop = 0;
					}

					if (marginBottom == UNSET) {
						marginBottom = 0;
					}

					boxHeight = -1;

				} else if (vertFlex == UNSET && boxHeight != UNSET && bottom != UNSET) {

					if (marginTop == UNSET) {
						marginTop = 0;
					}
					if (marginBottom == UNSET) {
						marginBottom = 0;
					}

					vertFlex = cellAvailHeight - bottom - boxHeight - marginTop - marginBottom;

				} else if (vertFlex != UNSET && boxHeight == UNSET && bottom != UNSET) {

					if (marginTop == UNSET) {
						marginTop = 0;
					}

					if (marginBottom == UNSET) {
						marginBottom = 0;
					}

					boxHeight = cellAvailHeight - bottom - vertFlex - marginBottom - marginTop;

				} else if (vertFlex != UNSET && boxHeight != UNSET && bottom == UNSET) {

					if (marginTop == UNSET) {
						marginTop = 0;
					}

					if (marginBottom == UNSET) {
						marginBottom = 0;
					}
				}

			} else if (marginTop == UNSET && marginBottom == UNSET) {
				marginTop = marginBottom = (cellAvailHeight - vertFlex - boxHeight - bottom) / 2;
			} else if (marginTop == UNSET) {
				marginTop = cellAvailHeight - vertFlex - boxHeight - bottom - marginBottom;
			} else {
				marginBottom = cellAvailHeight - vertFlex - boxHeight - bottom - marginTop;
			}

			cell.x = left + marginLeft + horOffset;
			cell.y = vertFlex + marginTop + vertOffset;

			// Container boxes are laid out through layoutContent; other boxes get a fresh
			// FlowContext of the resolved width.
			if (cell instanceof ContainerBox) {
				((ContainerBox) cell).layoutContent(width, boxHeight);
			} else {

				FlowContext flow = new FlowContext(0, width);

				cell.layout(width, boxHeight, flow);

				cell.height += flow.advanceTo(width);
			}

			// A non-negative boxHeight is a fixed height. Taller content is shifted up when the
			// top was not set, and shorter content is stretched to that height.
			if (boxHeight >= 0) {

				if (cell.height > boxHeight) {

					if (cell.style.top == UNSET)
						cell.y -= cell.height - boxHeight;

				} else {
					cell.height = boxHeight;
				}
			}

			// The layout's extent grows to the far edge of each box.
			if (cell.x + cell.width > this.width) {
				this.width = cell.x + cell.width;
			}

			if (cell.y + cell.height > height) {
				height = cell.y + cell.height;
			}
		}
	}
}
