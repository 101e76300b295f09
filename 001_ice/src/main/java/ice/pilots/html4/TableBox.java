/*
 * Represents a table row whose cells are linked through next. appendCell places each cell on the
 * group's column grid with placeCell and stores the chosen start column in the cell's extraSpace;
 * later steps use that value as an index into the table's column arrays. Widths are gathered
 * against the InlineBox two levels up: collectWidths handles single-column cells and
 * distributeExtraWidth handles spanning ones. positionCells then sets each cell's x and width from
 * columnOffsets and columnWidths.
 */
package ice.pilots.html4;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

class TableBox extends Box {

    public String toString() {
        return "tablerow " + super.toString();
    }

    void computeBounds(Rectangle r) {
        // The absolute top-left comes from the ancestor chain; the size is the row's own.
        Point p = new Point();
        p.y = 0;
        p.x = 0;
        findAbsolutePosition(p);
        r.x = p.x;
        r.y = p.y;
        r.width = width;
        r.height = height;
    }

    private int placeCell(TableCellBox cell, int start) {
        // Returns the start column and may change cell.colSpan. It updates the group's
        // columnOccupancy and columnCount so that later cells and rows skip the columns taken.
        ListItemBox tableBody = (ListItemBox) parentBox;
        if (tableBody.columnOccupancy == null) {
            return start;
        }

        int firstFit = -1;
        int firstFitWidth = -1;
        // Each round skips occupied columns, then measures a run of free columns up to colSpan,
        // unbounded when colSpan is 0. Under STRICT, with columnCount 4, occupancy [0,2,0,0] and
        // colSpan 2 searched from 0: the run at 0 has length 1 and is kept as firstFit, then the
        // search resumes at 2, where a run of 2 fits.
        while (start < tableBody.columnCount) {
            while (start < tableBody.columnCount && tableBody.columnOccupancy[start] != 0) {
                start++;
            }
            int l = 0;
            while (start + l < tableBody.columnCount && (cell.colSpan == 0 || l < cell.colSpan) && tableBody.columnOccupancy[start + l] <= 0) {
                l++;
            }
            if (l > 0 && l == cell.colSpan) {
                break;
            } else if (l > 0) {
                firstFit = start;
                firstFitWidth = l;
                if (cell.colSpan == 0 || DDocument.STRICT == false) {
                    break;
                }
            }
            if (start + l == tableBody.columnCount) {
                break;
            }
            start += l;
        }
        // A start inside the grid keeps colSpan, and a span of 0 takes the remaining columns. If
        // the search ran off the grid, the remembered partial run is used and colSpan shrinks to
        // its width. With neither, a span of 0 becomes 1.
        if (start < tableBody.columnCount) {
            if (cell.colSpan == 0) {
                cell.colSpan = tableBody.columnCount - start;
            }
        } else if (firstFit >= 0) {
            start = firstFit;
            cell.colSpan = firstFitWidth;
        } else {
            if (cell.colSpan == 0) {
                cell.colSpan = 1;
            }
        }

        // The array doubles until start + colSpan fits: a length of 4 and a cell ending at column
        // 9 give 16.
        if (start + cell.colSpan > tableBody.columnOccupancy.length) {
            int newWidth = tableBody.columnOccupancy.length << 1;
            while (start + cell.colSpan > newWidth) {
                newWidth = newWidth << 1;
            }
            int[] resize = new int[newWidth];
            System.arraycopy(tableBody.columnOccupancy, 0, resize, 0,
                    tableBody.columnOccupancy.length);
            tableBody.columnOccupancy = resize;
        }

        if (start + cell.colSpan > tableBody.columnCount) {
            tableBody.columnCount = start + cell.colSpan;
        }
        // Each spanned column records the cell's rowSpan unless a longer span already holds it.
        for (int i = 0; i < cell.colSpan; i++) {

            if (cell.rowSpan > tableBody.columnOccupancy[start + i]) {
                tableBody.columnOccupancy[start + i] = cell.rowSpan;
            }
        }
        return start;
    }

    Box resolveBox(Box box) {
        if (box instanceof TableCellBox) {

            TableCellBox td = (TableCellBox) box;
            appendCell(td);
            usedColumns += td.colSpan;
            cellCount++;
            ListItemBox tableBody = (ListItemBox) parentBox;
            if (cellCount > tableBody.rowCount) {
                tableBody.rowCount = cellCount;
            }
        } else if (!(box instanceof TextNodeBox && ((TextNodeBox) box).isBlank())) {
            // Stray non-blank content goes into one anonymous cell with display 54, reused for
            // consecutive items. resolveBox(td) appends the cell, which clears pendingCell before
            // it is set again.
            TableCellBox td = pendingCell;
            if (td == null) {
                BoxStyle2 newStyle = new BoxStyle2(cssLayout.styleContext,
                        style);
                newStyle.display = 54;
                td = new TableCellBox(null, newStyle, cssLayout);
                resolveBox(td);

                // Store the pending cell in case more
                // content must be added to the cell later.
                pendingCell = td;
            }

            td.resolveBox(box);
        }

        return this;
    }

    void layoutCells(int rowWidth) {
        // Adds rowWidth - usedColumns anonymous cells (none if that is not positive). It then
        // empties the row, resets the group's column state and re-appends every cell, so placement
        // is redone from column 0.
        int colsNeeded = rowWidth - usedColumns;
        Box b = firstCell;
        Vector td = new Vector();

        while (b != null) {
            td.addElement(b);
            b = b.next;
        }
        for (int i = 0; i < colsNeeded; i++) {
            BoxStyle2 newStyle = new BoxStyle2(cssLayout.styleContext, style);
            newStyle.display = 54;
            TableCellBox tableCell = new TableCellBox(null, newStyle, cssLayout);

            td.addElement(tableCell);
        }

        maxRowSpan = 0;
        lastCell = null;
        firstCell = null;

        ((ListItemBox) parentBox).reset();
        int n = 0;
        while (n < td.size()) {
            appendCell((TableCellBox) td.elementAt(n));
            n++;
        }
    }

    private void appendCell(TableCellBox td) {
        // maxRowSpan is only raised here; layoutCells sets it back to 0 before re-appending.
        if (td.rowSpan > maxRowSpan) {
            maxRowSpan = td.rowSpan;
        }
        if (firstCell == null) {
            lastCell = td;
            firstCell = td;
            td.next = null;
            // The first cell searches from column 0, and each later cell from the column just
            // after the previous cell's span.
            td.extraSpace = placeCell(td, 0);
        } else {
            TableCellBox lb = (TableCellBox) lastCell;
            td.extraSpace = placeCell(td, lb.extraSpace + lb.colSpan);
            lastCell.next = td;
            td.next = null;
            lastCell = td;
        }

        // The cell is parented first, then inherits whatever the table's findFloatAt returns for
        // its start column.
        td.setParentBox(this);

        InlineBox inlineBox = (InlineBox) parentBox.parentBox;
        td.inheritCellStyle(inlineBox.findFloatAt(td.extraSpace));

        pendingCell = null;
    }

    void paint(Graphics g) {
        // The row takes the group's x and width at paint time. Cells with position 125 are
        // skipped, and the rest are painted only when they overlap the clip horizontally.
        super.x = parentBox.x;
        super.width = parentBox.width;
        TableCellBox cell = (TableCellBox) firstCell;
        Rectangle clip = g.getClipBounds();
        while (cell != null) {
            if (cell.style.position != 125) {
                if ((cell.x + cell.width > clip.x) && (cell.x < clip.x + clip.width)) {
                    cssLayout.layers.paintBox(g, cell, cell.x, 0);
                }
            }
            cell = (TableCellBox) cell.next;
        }
    }

    void positionCells(int maxWidth) {
        InlineBox inlineBox = (InlineBox) parentBox.parentBox;
        TableCellBox cell = (TableCellBox) firstCell;
        while (cell != null) {
            // x is the start column's offset. The width sums the spanned column widths plus the
            // spacing between them: colSpan 2 over widths 50 and 70 with spacing 4 gives 124.
            cell.x = inlineBox.columnOffsets[cell.extraSpace];
            int width = (cell.colSpan - 1) * inlineBox.style.borderSpacingH;
            for (int i = 0; i < cell.colSpan; i++) {
                width += inlineBox.columnWidths[cell.extraSpace + i];
            }
            cell.width = width;
            cell.layoutContent(width, maxWidth);
            cell = (TableCellBox) cell.next;
        }
    }

    void distributeExtraWidth() {
        InlineBox inlineBox = (InlineBox) parentBox.parentBox;
        int horizSpacing = 0;
        int[] colMinWidth = inlineBox.minWidths;
        int[] colMaxWidth = inlineBox.maxWidths;
        TableCellBox cell = (TableCellBox) firstCell;
        // Only spanning cells change the shared per-column minimums and maximums here;
        // collectWidths raises them for single-column cells.
        while (cell != null) {
            if (cell.colSpan != 1) {
                cell.onReset();
                int extra = inlineBox.style.borderSpacingH * (cell.colSpan - 1);
                // minWidth and maxWidth are read as the cell's minimum and maximum width, less the
                // spacing between spanned columns.
                int remMin = cell.minWidth - extra;
                int remMax = cell.maxWidth - extra;
                int mins = 0, maxs = 0;
                for (int i = 0; i < cell.colSpan; i++) {
                    mins += colMinWidth[cell.extraSpace + i];
                    maxs += colMaxWidth[cell.extraSpace + i];
                }
                if (mins < remMin) {
                    // The missing minimum is split by each column's slack (max - min), with needed
                    // and available recomputed after each column. For remMin 100, mins 30 and 40,
                    // and maxs 50 and 80: needed is 30 and available 60, the first column gains 10
                    // and the second gains 40*20/40 = 20, ending at 40 and 60.
                    if (mins > 0) {
                        if (maxs >= remMin) {
                            int needed = remMin - mins;
                            int available = maxs - mins;
                            for (int i = 0; i < cell.colSpan; i++) {
                                int pmin = colMinWidth[cell.extraSpace + i];
                                int pmax = colMaxWidth[cell.extraSpace + i];

                                if (available > 0) {
                                    colMinWidth[cell.extraSpace + i] += (pmax - pmin) * needed / available;
                                }
                                available -= pmax - pmin;
                                needed -= colMinWidth[cell.extraSpace + i] - pmin;
                            }
                        } else {
                            // When even the maximums fall short of remMin, each minimum becomes
                            // remMin shared in proportion to its column's maximum.
                            for (int i = 0; i < cell.colSpan; i++) {
                                int pmax = colMaxWidth[cell.extraSpace + i];
                                colMinWidth[cell.extraSpace + i] = pmax * remMin / maxs;
                            }
                        }
                    } else {
                        // With all minimums at 0, remMin is split evenly, and integer division
                        // drops the remainder.
                        int avg = remMin / cell.colSpan;
                        for (int i = 0; i < cell.colSpan; i++) {
                            colMinWidth[cell.extraSpace + i] = avg;
                        }
                    }
                }
                // Maximums below the cell's are raised in proportion to each column's maximum, or
                // split evenly when they are all 0.
                if ((maxs < remMax)) {
                    if (maxs > 0) {
                        for (int i = 0; i < cell.colSpan; i++) {
                            int pmax = colMaxWidth[cell.extraSpace + i];
                            colMaxWidth[cell.extraSpace + i] += (remMax - maxs) * pmax / maxs;
                        }
                    } else {
                        int avg = remMax / cell.colSpan;
                        for (int i = 0; i < cell.colSpan; i++) {
                            colMaxWidth[cell.extraSpace + i] = avg;
                        }
                    }
                }
            }
            cell = (TableCellBox) cell.next;
        }
    }

    void collectWidths() {
        InlineBox inlineBox = (InlineBox) parentBox.parentBox;
        int horizSpacing = 0;
        TableCellBox cell = (TableCellBox) firstCell;
        int[] colMinWidth = inlineBox.minWidths;
        int[] colMaxWidth = inlineBox.maxWidths;
        boolean[] colFixed = inlineBox.columnFixed;
        int[] colpWidth = inlineBox.percentWidths;
        while (cell != null) {
            Box g;
            // A single-column cell raises its column's min and max to its own. A width other than
            // -123456 marks the column fixed when bit 0x100000 is clear and the width is positive;
            // when the bit is set, the width goes to percentWidths if it is larger.
            if ((cell.colSpan <= 1)) {
                cell.onReset();

                int col = cell.extraSpace;

                if (cell.maxWidth > colMaxWidth[col]) {
                    colMaxWidth[col] = cell.maxWidth;
                }
                if (cell.minWidth > colMinWidth[col]) {
                    colMinWidth[col] = cell.minWidth;
                }
                if ((cell.style.width != -123456)) {
                    if ((cell.style.dirtyFlags & 0x100000) == 0) {
                        if (cell.style.width > 0) {
                            colFixed[col] = true;
                        }
                    } else {
                        if (cell.style.width > colpWidth[col]) {
                            colpWidth[col] = cell.style.width;
                        }
                    }
                } else {
                    // The column's value is read only when the cell's width is -123456,
                    // and it overwrites colpWidth rather than taking the larger.
                    g = cell.column;
                    if (g != null && g.style.width != -123456) {
                        if ((g.style.dirtyFlags & 0x100000) != 0) {
                            colpWidth[col] = g.style.width;
                        }
                    }
                }
            }

            cell = (TableCellBox) cell.next;
        }
    }

    DNode getNode() {
        return element;
    }

    /**
     * Cells are tested with y in row coordinates. The hit cell gets x relative to itself and y
     * unchanged; with no hit, the row returns itself and pos takes the point as given.
     */
    Box mapPoint(int x, int y, Point pos) {
        Box b;
        b = firstCell;
        while (b != null) {
            if (
                    (x >= b.x && x < b.x + b.width)
                            && (y >= b.y && y < b.y + b.height)) {
                return b.mapPoint(x - b.x, y, pos);
            }
            b = b.next;
        }
        pos.x = x;
        pos.y = y;
        return this;
    }

    void findAbsolutePosition(Point boxPos) {
        // Adds the row's y within the group; the group and its ancestors add the rest.
        boxPos.y += super.y;
        parentBox.findAbsolutePosition(boxPos);
    }

    Box getFirstChild() {
        return firstCell;
    }

    void detach() {
        Box b = firstCell;
        // next is saved before each detach, so the walk does not depend on the cell's link
        // afterwards.
        while (b != null) {
            Box next = b.next;
            b.detach();
            b = next;
        }
        lastCell = null;
        firstCell = null;
        pendingCell = null;
        super.detach();
        element = null;
    }

    /**
     * Adds delta to every cell; distributeHeights passes each row's growth.
     */
    void setRowHeight(int delta) {
        Box b = firstCell;
        while (b != null) {
            ((TableCellBox) b).addHeight(delta);
            b = b.next;
        }
    }

    void updateVisibility(short mode, boolean recursive) {
        if (recursive) {
            if (!setVisibilityFlag(mode)) {
                return;
            }
        }
        Box b = firstCell;
        while (b != null) {
            b.updateVisibility(mode, true);
            b = b.next;
        }
    }

    TableBox(DElement element, BoxStyle2 style, LayoutContext cssLayout) {
        super(element, style, cssLayout);
        // maxRowSpan starts at 1, so the group's paint and mapPoint treat a new row as having no
        // spanning cells.
        usedColumns = 0;
        maxRowSpan = 1;
    }

    Box firstCell, lastCell;
    /**
     * The sum of the placed colSpans; appendCell alone does not change it.
     */
    int usedColumns;
    int cellCount = 0;
    int maxRowSpan;

    private TableCellBox pendingCell;

}
