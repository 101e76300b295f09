/*
 * Groups table rows. resolveBox collects TableBox children into a list linked through next and
 * wraps stray non-blank content in an anonymous row. It also keeps per-column row-span occupancy,
 * which TableBox.placeCell reads and updates while placing cells. layoutColumns has each row
 * position its cells, resolves cell heights in a set order and stacks the rows with vertical
 * border spacing; distributeHeights can later scale the rows to the group's height. paint and
 * mapPoint also look at rows whose cells span later rows, so spanning cells are drawn and hit
 * beyond their own row.
 */
package ice.pilots.html4;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

class ListItemBox extends Box {

    public String toString() {
        return "tablerowgroup " + super.toString();
    }

    Box resolveBox(Box box) {
        if (box instanceof TableBox) {
            TableBox r = (TableBox) box;

            for (int i = 0; i < columnCount; i++) {
                if (columnOccupancy[i] > 0) {
                    columnOccupancy[i]--;
                }
            }

            if (firstRow == null) {
                lastRow = r;
                firstRow = r;
                r.next = null;
            } else {
                lastRow.next = r;
                r.next = null;
                lastRow = r;
            }

            r.setParentBox(this);
            pendingRow = null;
        } else if (!(box instanceof TextNodeBox && ((TextNodeBox) box).isBlank())) {
            TableBox r = pendingRow;
            // Consecutive stray items share one anonymous row with display 51. resolveBox(r)
            // appends that row and clears pendingRow, so pendingRow is set only afterwards.
            if (r == null) {
                BoxStyle2 newStyle = new BoxStyle2(
                        cssLayout.styleContext, style);
                newStyle.display = 51;

                r = new TableBox(null, newStyle, cssLayout);
                resolveBox(r);
                pendingRow = r;
            }

            r.resolveBox(box);
        }
        return this;
    }

    void setParentBox(Box parentBox) {
        super.setParentBox(parentBox);

        Box b = parentBox;
        // onDetach pads rows only when the nearest InlineBox ancestor has direction 1.
        while (b != null && !(b instanceof InlineBox)) {
            b = b.parentBox;
        }
        if (b != null && b.style.direction == 1) {
            inFloatingContext = true;
        }
    }

    void paint(Graphics g) {
        Rectangle clip = g.getClipBounds();
        InlineBox inlineBox = (InlineBox) parentBox;

        TableBox b;
        OutlineLayer layer = cssLayout.layers;
        // Rows are walked until one starts below the clip bottom, relying on the top-down order in
        // which layoutColumns stacks them.
        for (b = (TableBox) firstRow; b != null && clip.y + clip.height >= super.y + b.y; b = (TableBox) b.next) {
            if (clip.y < super.y + b.y + b.height) {
                layer.paintBox(g, b, 0, super.y + b.y);
            } else if ((b.maxRowSpan > 1) && (b.next != null)) {
                Box bi = b.next;
                for (int j = b.maxRowSpan - 1; bi.next != null && j > 1; j--) {
                    bi = bi.next;
                }
                if (clip.y < super.y + bi.y + bi.height) {
                    layer.shift(g, 0, super.y + b.y);
                    b.paint(g);
                    layer.shift(g, 0, -super.y - b.y);
                }
            }
        }
    }

    void layoutColumns(int maxWidth) {
        Box b = firstRow;
        int spacing = parentBox.style.borderSpacingV;

        while (b != null) {
            b.height = 0;
            b.y = 0;
            b = b.next;
        }

        // Each row sets its cells' x and width and lays out their content before any height is
        // distributed.
        for (b = firstRow; b != null; b = b.next) {
            ((TableBox) b).positionCells(maxWidth);
        }

        // This pass handles single-row cells and every cell of the last row; cells spanning
        // further rows are left for the next pass.
        for (b = firstRow; b != null; b = b.next) {
            TableCellBox cell = (TableCellBox) ((TableBox) b).firstCell;
            while (cell != null) {
                if (cell.rowSpan == 1 || b.next == null) {
                    cell.distributeExtraHeight(spacing);
                }
                cell = (TableCellBox) cell.next;
            }
        }

        for (b = firstRow; b != null; b = b.next) {
            TableCellBox cell = (TableCellBox) ((TableBox) b).firstCell;
            while (cell != null) {
                if (cell.rowSpan > 1 && b.next != null) {
                    cell.distributeExtraHeight(spacing);
                }
                cell = (TableCellBox) cell.next;
            }
        }

        for (b = firstRow; b != null; b = b.next) {
            TableCellBox cell = (TableCellBox) ((TableBox) b).firstCell;
            while (cell != null) {
                cell.computeHeight(spacing);
                cell = (TableCellBox) cell.next;
            }
        }

        // Rows are stacked with borderSpacingV between them and the trailing spacing is removed.
        // Rows of height 20 and 30 with spacing 2 get y 0 and 22, and the group gets height 52.
        height = 0;
        for (b = firstRow; b != null; b = b.next) {
            b.y = height;
            height += b.height + spacing;
        }
        if (height > 0) {
            height -= spacing;
        }
    }

    DNode getNode() {
        return element;
    }

    Box mapPoint(int x, int y, Point pos) {
        Box boxIn = null;
        int xi = 0, yi = 0;

        // First pass: only rows without spanning cells, or the last row, are tested against their
        // own band. A deeper hit is returned at once; otherwise the row and its local point are
        // kept as a fallback.
        Box b = firstRow;
        while (b != null && y >= b.y) {
            TableBox t = (TableBox) b;
            if ((t.maxRowSpan <= 1) || (t.next == null)) {
                if (y < b.y + b.height) {
                    boxIn = b.mapPoint(x, y - b.y, pos);
                    if (boxIn != b) {
                        return boxIn;
                    }
                    xi = pos.x;
                    yi = pos.y;
                }
            }
            b = b.next;
        }

        // Second pass: for a row with spanning cells, bi skips spanned rows lying above y. If y is
        // above bi's bottom, the row's cells are tested with y relative to the row, so a tall cell
        // can be hit below its own row.
        b = firstRow;
        while (b != null && y >= b.y) {
            TableBox t = (TableBox) b;
            if ((t.maxRowSpan > 1) && (t.next != null)) {
                Box bi = t.next;
                for (int j = t.maxRowSpan - 1;
                     bi.next != null && j > 1 && y >= bi.y + bi.height;
                     bi = bi.next, j--);

                if (y < bi.y + bi.height) {
                    Box hit = b.mapPoint(x, y - b.y, pos);
                    if (hit != b) {
                        return hit;
                    }
                    if (boxIn == null) {
                        boxIn = b;
                        xi = pos.x;
                        yi = pos.y;
                    }
                }
            }
            b = b.next;
        }

        // A row found in the first pass takes precedence, because the second pass fills boxIn only
        // while it is still null.
        if (boxIn != null) {
            pos.x = xi;
            pos.y = yi;
            return boxIn;
        }

        pos.x = x;
        pos.y = y;
        return this;
    }

    /**
     * Adds the group's y only and lets the parent chain add the rest.
     */
    void findAbsolutePosition(Point boxPos) {
        boxPos.y += super.y;
        parentBox.findAbsolutePosition(boxPos);
    }

    Box getFirstChild() {
        return firstRow;
    }

    void detach() {
        Box b = firstRow;
        while (b != null) {
            Box next = b.next;
            b.detach();
            b = next;
        }
        lastRow = null;
        firstRow = null;
        pendingRow = null;
        super.detach();
        element = null;
    }

    void updateVisibility(short mode, boolean recursive) {
        // When recursive, a false result from setVisibilityFlag stops the descent. Rows are always
        // updated recursively.
        if (recursive) {
            if (!setVisibilityFlag(mode)) {
                return;
            }
        }
        Box b = firstRow;
        while (b != null) {
            b.updateVisibility(mode, true);
            b = b.next;
        }
    }

    ListItemBox(DElement element, BoxStyle2 style, LayoutContext cssLayout) {
        super(element, style, cssLayout);
        reset();
    }

    Box firstRow, lastRow;
    int columnCount;
    /**
     * Per column, the number of rows, including the current one, still covered by a row span; 0
     * means free. It is grown by doubling in TableBox.placeCell.
     */
    int[] columnOccupancy;
    /**
     * Set by TableBox.resolveBox to the largest cellCount any row has reached.
     */
    int rowCount;
    boolean inFloatingContext = false;

    private TableBox pendingRow;

    /**
     * Scales each row to its share of this.height, proportional to its current height, and shifts
     * it down by the growth of the rows before it. Rows of 20 and 30 in a group of height 100
     * become 40 and 60, and the second moves down by 20. The cells get the same delta through
     * setRowHeight.
     */
    void distributeHeights() {
        int rowStart = 0;
        int totalGroupHeight = 0;
        Box row = firstRow;

        while (row != null) {
            totalGroupHeight += row.height;
            row = row.next;
        }
        row = firstRow;
        while (row != null && totalGroupHeight > 0) {
            int factor = row.height;
            int height = ((factor * this.height) / totalGroupHeight);
            row.y += rowStart;
            height = height - row.height;
            rowStart += height;
            ((TableBox) row).setRowHeight(height);
            row.height = row.height + height;
            row = row.next;
        }
    }

    void onDetach() {
        /* Only when the enclosing table's style flag is set: pad every
           row to the column count of the widest row. */
        if (!inFloatingContext) {
            return;
        }
        // Every row is re-laid out to the largest usedColumns, so shorter rows are padded with
        // anonymous cells.
        int maxCellCount = 0;
        Box b = firstRow;
        TableBox x;
        while (b != null) {
            x = (TableBox) b;
            if (x.usedColumns > maxCellCount) {
                maxCellCount = x.usedColumns;
            }
            b = b.next;
        }
        b = firstRow;
        while (b != null) {
            ((TableBox) b).layoutCells(maxCellCount);
            b = b.next;
        }
    }

    void reset() {
        // Clears only the column placement state; the rows and rowCount are kept.
        columnOccupancy = new int[4];
        columnCount = 0;
    }
}
