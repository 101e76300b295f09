/*
 * Sorts children into a chain of blocks, a chain of row entries and a single caption, then sizes
 * and stacks them as a grid. resolveBox routes each child and wraps any loose content in one
 * reused anonymous block. onReset gathers per-column minimum, maximum and percentage widths from
 * every row and folds in a fixed style width. layout then picks column widths for the chosen box
 * width and stacks the caption and the blocks downward. The per-column arrays are state shared by
 * these two methods and are replaced when the column count changes, so onReset must run before
 * layout.
 */
package ice.pilots.html4;

import ice.debug.Debug;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import ice.dombase.HTML;

/**
 * Lays out its children as a grid of columnCount columns. The children are kept in three groups: a
 * chain of ListItemBox blocks stacked vertically, a chain of TableRowBox entries searched by
 * findFloatAt, and at most one caption above the blocks. In this class the inherited height field
 * holds the laid-out height, minWidth holds the minimum width and maxWidth holds the maximum width.
 */
class InlineBox extends Box {

    /**
     * The largest columnCount among the blocks. updateColumnCount sets it and sizes every
     * per-column array to it.
     */
    int columnCount;
    /**
     * The largest rowCount among the blocks. When it is 1, layout gives a percentage column the
     * whole content width.
     */
    int maxSpan;
    /**
     * Set by the constructor when the element's parent is a body element. layout then turns a 100
     * percent height into a minimum height.
     */
    boolean isTableRoot;

    /**
     * Only the latest caption child is kept. It is laid out above the blocks and painted through
     * the layers.
     */
    private BlockBox caption;
    private Box firstBlock;
    private Box lastBlock;
    private Box firstFloat;
    private Box lastFloat;

    /**
     * The sum of the percentage widths after onReset caps and rescales them. Zero means no column
     * has a percentage.
     */
    int percentTotal = 0;
    /**
     * Per-column arrays of length columnCount. updateColumnCount replaces them with zeroed arrays
     * when the count changes, onReset refills them, and layout reads them.
     */
    int[] percentWidths;
    boolean[] columnFixed;
    int[] columnOffsets;
    int[] columnWidths;
    int[] maxWidths;
    int[] minWidths;

    /**
     * An anonymous block that collects loose children. It is cleared whenever a real ListItemBox
     * arrives, so loose content after that starts a fresh anonymous block.
     */
    private ListItemBox anonRow;

    /**
     * The position comes from findAbsolutePosition, starting at (0, 0). The size comes from this
     * box's width and height.
     */
    void computeBounds(Rectangle output) {
        Point outputObject = new Point();
        outputObject.y = 0;
        outputObject.x = 0;
        findAbsolutePosition(outputObject);
        output.x = outputObject.x;
        output.y = outputObject.y;
        output.width = super.width;
        output.height = super.height;
    }

    public String toString() {
        return "table" + super.toString();
    }

    /**
     * Subtracts each entry's span from mapY until a span exceeds what remains, then moves into
     * that entry's firstCell chain, and an entry with no firstCell is returned. With spans 3 and 5
     * and mapY 4, the first entry leaves 1, and the second, having no firstCell, is returned. The
     * result is null when the spans add up to no more than mapY.
     */
    TableRowBox findFloatAt(int mapY) {
        Box box = firstFloat;
        while (box != null) {
            TableRowBox float0 = (TableRowBox)box;
            if (float0.span > mapY) {
                box = float0.firstCell;
                if (box == null) {
                    return (float0);
                }
            } else {
                mapY -= float0.span;
                box = box.next;
            }
        }
        return null;
    }

    Box resolveBox(Box child) {
        if (child instanceof ListItemBox) {
            if (firstBlock == null) {
                lastBlock = child;
                firstBlock = child;
                child.next = null;
            } else if (lastBlock.style.display == 50 && child.style.display != 50) {
                // With a single block in the chain, the child simply becomes the new head.
                if (firstBlock == lastBlock) {
                    firstBlock = child;
                    child.next = lastBlock;
                } else {
                    Box lastBody;
                    // Stops at the last block before the first later display 50 block (or at the
                    // end), and the child is linked in right after it.
                    for (lastBody = firstBlock; lastBody.next != null && lastBody.next.style.display != 50; lastBody = lastBody.next) {
                    }
                    child.next = lastBody.next;
                    lastBody.next = child;
                }
            } else {
                lastBlock.next = child;
                child.next = null;
                lastBlock = child;
            }
            child.setParentBox(this);
            // Clearing anonRow means loose content after this block goes into a new anonymous
            // block, not the earlier one.
            anonRow = null;
        } else if (child instanceof TableRowBox) {
            // Row entries are only chained, with no setParentBox. They are reached by findFloatAt
            // and detach.
            if (firstFloat == null) {
                lastFloat = child;
                firstFloat = child;
                child.next = null;
            } else {
                lastFloat.next = child;
                child.next = null;
                lastFloat = child;
            }
        } else if (child instanceof BlockBox && child.style.display == 55) {
            // A later caption child replaces the earlier one.
            caption = (BlockBox)child;
            child.setParentBox(this);
        } else {
            // Blank text is dropped and never creates an anonymous block.
            if (child instanceof TextNodeBox && ((TextNodeBox)child).isBlank()) {
                return this;
            }
            // Any other content goes into an anonymous ListItemBox with display 48, styled from
            // this box. It is reused for every following loose child.
            ListItemBox body = anonRow;
            if (body == null) {
                BoxStyle2 bodyStyle = new BoxStyle2(cssLayout.styleContext, super.style);
                bodyStyle.display = 48;
                body = new ListItemBox(null, bodyStyle, cssLayout);
                // Registering through resolveBox appends the anonymous block to the block chain,
                // and that call clears anonRow, so anonRow must be set after it returns.
                resolveBox(body);
                anonRow = body;
            }
            body.resolveBox(child);
        }
        return this;
    }

    void paint(Graphics output) {
        if (isVisible()) {
            Rectangle clip = output.getClipBounds();
            int topOffset = 0;
            // The background and borders start below the caption and cover the height that remains
            // after it.
            if (caption != null) {
                topOffset = caption.height;
            }
            // With no clip, the background is skipped but the borders are still drawn.
            if (clip != null) {
                paintBackground(output, clip, 0, topOffset, super.width, super.height - topOffset, 0);
            }
            // A side is drawn only when its width is positive and its style is not 8.
            boolean topEdge = (super.style.borderTopWidth > 0 && super.style.borderTopStyle != 8);
            boolean bottomEdge = (super.style.borderBottomWidth > 0 && super.style.borderBottomStyle != 8);
            boolean leftEdge = (super.style.borderLeftWidth > 0 && super.style.borderLeftStyle != 8);
            boolean rightEdge = (super.style.borderRightWidth > 0 && super.style.borderRightStyle != 8);
            paintBorders(output, clip, 0, topOffset, super.width, super.height - topOffset, topEdge, bottomEdge, leftEdge, rightEdge);
        }
        // The blocks are painted whether or not this box itself is visible.
        ListItemBox bodyBox = (ListItemBox)firstBlock;
        while (bodyBox != null) {
            bodyBox.paint(output);
            bodyBox = (ListItemBox)bodyBox.next;
        }
        if (caption != null) {
            cssLayout.layers.paintBox(output, caption, caption.x, caption.y);
        }
    }

    /**
     * Only a lone block is stretched to the current height and asked to redistribute. With several
     * blocks, the extra height stays below them.
     */
    private void updateSingleRow() {
        ListItemBox bodyBox = (ListItemBox)firstBlock;
        if (bodyBox != null && bodyBox.next == null) {
            bodyBox.height = super.height;
            bodyBox.distributeHeights();
        }
    }

    /**
     * Sizes the box, assigns columnWidths and columnOffsets, stacks caption and blocks, then
     * advances flow by the height. Relies on onReset having sized the arrays and set minWidth and
     * maxWidth.
     */
    void layout(int maxWidth, int maxHeight, FlowContext flow) {
        // The box is never narrower than its minimum width.
        if (maxWidth < super.minWidth) {
            maxWidth = super.minWidth;
        }
        int newHeight = maxHeight;
        int minHeight = -1;
        // indentLine is the left border plus padding, and indentBlock is the right border plus
        // padding. Both count inside width.
        int indentLine = super.style.borderLeftWidth + super.style.paddingLeft;
        int indentBlock = super.style.borderRightWidth + super.style.paddingRight;
        // Percentage height: maxHeight 400 with height 50 gives 200. A 100 percent height
        // becomes a minimum only when isTableRoot is set.
        if ((super.style.dirtyFlags & 8) != 0) {
            newHeight = maxHeight * super.style.height / 100;
            if (super.style.height == 100 && isTableRoot) {
                minHeight = maxHeight;
            }
        } else if (super.style.height > 0) {
            newHeight = super.style.height;
            minHeight = super.style.height;
        }
        int indentLeft = 0;
        int indentRight = 0;
        // Fields equal to -123456 are skipped. With no width given, the box fills maxWidth less
        // the side indents, kept between minWidth and maxWidth.
        if (super.style.width == -123456) {
            if (super.style.marginLeft != -123456) {
                indentLeft = super.style.marginLeft;
            }
            if (super.style.marginRight != -123456) {
                indentRight = super.style.marginRight;
            }
            // Margins 20 and 30 in a maxWidth of 600 leave 550, which is then clamped.
            super.width = maxWidth - indentLeft - indentRight;
            if (super.width < super.minWidth) {
                super.width = super.minWidth;
            }
            if (super.width > super.maxWidth) {
                super.width = super.maxWidth;
            }
        } else {
            if ((super.style.dirtyFlags & 1048576) != 0) {
                // Percentage of the space inside the indents. maxWidth 500, indents 10 and 10 and
                // width 50 give 20 + 50 * 480 / 100 = 260. Without explicit indents the
                // box is then centred with 120 on each side.
                super.width = indentLine + indentBlock + super.style.width * (maxWidth - indentLine - indentBlock) / 100;
                if (super.width < super.minWidth) {
                    super.width = super.minWidth;
                }
                if (super.style.marginLeft != -123456 && super.style.marginRight != -123456) {
                    indentLeft = super.style.marginLeft;
                    indentRight = super.style.marginRight;
                } else {
                    indentLeft = indentRight = (maxWidth - super.width) / 2;
                }
            } else {
                // A fixed width of 300 with indents of 10 and 10 gives 320. In a maxWidth of 500,
                // without both margins set, the box is centred with 90 on each side.
                super.width = super.style.width + indentLine + indentBlock;
                if (super.width < super.minWidth) {
                    super.width = super.minWidth;
                }
                if (super.style.marginLeft != -123456 && super.style.marginRight != -123456) {
                    indentLeft = super.style.marginLeft;
                    indentRight = super.style.marginRight;
                } else if (super.width < maxWidth) {
                    indentLeft = indentRight = (maxWidth - super.width) / 2;
                }
            }
        }
        // Only the left margin moves the box.
        super.x += indentLeft;
        // bottomSpace holds the top border and padding, and topSpace holds the bottom ones.
        // contentHeight is what remains of newHeight, and it is handed to each block.
        int bottomSpace = super.style.borderTopWidth + super.style.paddingTop;
        int topSpace = super.style.borderBottomWidth + super.style.paddingBottom;
        int contentHeight = newHeight - (bottomSpace + topSpace);
        int activeLeft = flow.getLeftUsed();
        int activeWidth = flow.getAvailableWidth();
        // Left floats push the box right. When floats leave less room than its width, the box
        // shrinks to that room, but never below minWidth.
        if (activeLeft > 0) {
            super.x += activeLeft;
        }
        if (flow.hasFloats() && activeWidth > 0 && activeWidth < super.width) {
            super.width = activeWidth;
            if (super.width < super.minWidth) {
                super.width = super.minWidth;
            }
        }
        // From here on, minWidth is the chosen box width, not the inherited minimum. Comparing it
        // with the inherited minWidth and maxWidth picks one of four ways to fill columnWidths.
        int minWidth = super.width;
        int columnSpacing = super.style.borderSpacingH;
        // One borderSpacingH gap comes before each column and one after the last. usableWidth is all
        // the width no column receives.
        int columnGaps = (columnCount + 1) * columnSpacing;
        int usableWidth = indentLine + indentBlock + columnGaps;
        // Width at least the maximum, with no percentages: fixed columns take their maximum, as
        // does every later column once maxWidth2 runs out. The other columns share what is left in
        // proportion to their maxima. With 400 to share, maxima 100 and 200, and maxWidth2 300,
        // the first gets 100 * 400 / 300 = 133 and the second 200 * 267 / 200 = 267, for a total
        // of 400.
        if (minWidth >= super.maxWidth && percentTotal == 0) {
            if (super.style.width != 0 && minWidth != super.maxWidth) {
                int width = minWidth - usableWidth;
                int maxWidth2 = super.maxWidth - usableWidth;
                for (int i = 0; i < columnCount; i++) {
                    if (maxWidth2 <= 0 || columnFixed[i]) {
                        columnWidths[i] = maxWidths[i];
                        width -= columnWidths[i];
                        maxWidth2 -= columnWidths[i];
                    }
                }
                for (int i = 0; i < columnCount; i++) {
                    if (maxWidth2 > 0 && !columnFixed[i]) {
                        columnWidths[i] = (maxWidths[i] * width) / maxWidth2;
                        width -= columnWidths[i];
                        maxWidth2 -= maxWidths[i];
                    }
                }
            } else {
                // When style.width is 0, or the width equals the maximum exactly, each column gets
                // its maximum.
                for (int i = 0; i < columnCount; i++) {
                    columnWidths[i] = maxWidths[i];
                }
            }
        } else if (minWidth <= super.minWidth) {
            // At or below the minimum, every column gets its minimum.
            for (int i = 0; i < columnCount; i++) {
                columnWidths[i] = minWidths[i];
            }
        } else if (percentTotal != 0) {
            // minWidth2 is the width needed with each percentage column at its share of the
            // content width (never below its minimum) and every other column at its maximum.
            int minWidth2 = usableWidth;
            for (int i = 0; i < columnCount; i++) {
                if (percentWidths[i] > 0) {
                    int x = percentWidths[i] * (minWidth - usableWidth) / 100;
                    if (x < minWidths[i]) {
                        x = minWidths[i];
                    }
                    minWidth2 += x;
                } else {
                    minWidth2 += maxWidths[i];
                }
            }
            // With enough room, percentage columns take their share, and the rest is split among
            // the other columns in proportion to their minimum widths. A content width of 500
            // gives a 30 percent column 150, and a single other column then gets 350.
            if (minWidth >= minWidth2) {
                int width = minWidth - usableWidth;
                for (int i = 0; i < columnCount; i++) {
                    if (percentWidths[i] > 0) {
                        int x;
                        // With maxSpan 1, a percentage column takes the whole content width
                        // instead of its share.
                        if (maxSpan == 1) {
                            x = minWidth - usableWidth;
                        } else {
                            x = percentWidths[i] * (minWidth - usableWidth) / 100;
                        }
                        if (x < minWidths[i]) {
                            x = minWidths[i];
                        }
                        columnWidths[i] = x;
                        width -= x;
                    }
                }
                int maxWidth3 = 0;
                for (int i = 0; i < columnCount; i++) {
                    if (percentWidths[i] == 0) {
                        maxWidth3 += minWidths[i];
                    }
                }
                if (maxWidth3 > 0) {
                    for (int i = 0; i < columnCount; i++) {
                        if (percentWidths[i] == 0) {
                            columnWidths[i] = (minWidths[i] * width) / maxWidth3;
                        }
                    }
                }
            } else {
                // Without enough room, each column moves from its minimum toward a target by the
                // same fraction. The target is the percentage share, or the maximum for other
                // columns, and the running subtractions keep the total exact.
                int spreadX = minWidth - super.minWidth;
                int spreadY = minWidth2 - super.minWidth;
                for (int i = 0; i < columnCount; i++) {
                    int x = minWidths[i];
                    int r = maxWidths[i];
                    if (percentWidths[i] > 0) {
                        r = percentWidths[i] * (minWidth - usableWidth) / 100;
                        if (r < x) {
                            r = x;
                        }
                    }
                    if (spreadY > 0) {
                        columnWidths[i] = x + ((r - x) * spreadX) / spreadY;
                    } else {
                        columnWidths[i] = minWidths[i];
                    }
                    spreadY -= r - x;
                    spreadX -= columnWidths[i] - x;
                }
            }
        } else {
            // Each column gets its minimum plus the same fraction of its range. minWidth 100,
            // maxWidth 300 and width 200 give one half, so a column of 40 to 140 gets 90.
            // Subtracting each range and extra as it goes keeps the total exact.
            int spreadX = minWidth - super.minWidth;
            int spreadY = super.maxWidth - super.minWidth;
            for (int i = 0; i < columnCount; i++) {
                int x = minWidths[i];
                int r = maxWidths[i];
                if (spreadY > 0) {
                    columnWidths[i] = x + ((r - x) * spreadX) / spreadY;
                } else {
                    columnWidths[i] = minWidths[i];
                }
                spreadY -= r - x;
                spreadX -= columnWidths[i] - x;
            }
        }
        // Each column starts one spacing after the end of the previous one. indentLine 5, spacing
        // 2 and widths 50 and 60 give offsets 7 and 59, and pos reaches 121 before indentBlock is
        // added.
        int pos = indentLine + super.style.borderSpacingH;
        for (int i = 0; i < columnCount; i++) {
            columnOffsets[i] = pos;
            pos += columnWidths[i] + super.style.borderSpacingH;
        }
        pos += indentBlock;
        // The height starts with the top border, the top padding and one vertical spacing.
        super.height = bottomSpace + super.style.borderSpacingV;
        if (caption != null) {
            caption.y = 0;
            caption.x = indentLine;
            // The caption spans the columns and their gaps between the two indents, and it is laid
            // out with -1 as its second argument.
            caption.layoutContent(pos - indentLine - indentBlock, -1);
            super.height += caption.height;
        }
        ListItemBox bodyBox = (ListItemBox)firstBlock;
        while (bodyBox != null) {
            bodyBox.x = indentLine + super.style.borderSpacingH;
            // Each block is as wide as the box less both indents and one horizontal spacing on
            // each side. It sits just below whatever is already stacked.
            bodyBox.width = super.width - indentLine - indentBlock - 2 * super.style.borderSpacingH;
            bodyBox.y = super.height;
            bodyBox.layoutColumns(contentHeight);
            super.height += bodyBox.height;
            bodyBox = (ListItemBox)bodyBox.next;
        }
        // minHeight is applied only after stacking, and only a single block is stretched to fill
        // it.
        if (minHeight > super.height) {
            super.height = minHeight;
            updateSingleRow();
        }
        // The bottom border, padding and one vertical spacing complete the height, and flow
        // advances by that full height.
        super.height += topSpace + super.style.borderSpacingV;
        flow.advanceBy(super.height);
    }

    /**
     * Recomputes per-column minimum, maximum and percentage widths from every row, then minWidth
     * and maxWidth. Must run before layout.
     */
    void onReset() {
        // updateColumnCount may replace the arrays, so it runs before they are zeroed.
        updateColumnCount();
        super.maxWidth = 0;
        super.minWidth = 0;
        if (caption != null) {
            caption.onReset();
        }
        int i = 0;
        while (i < columnCount) {
            percentWidths[i] = 0;
            minWidths[i] = 0;
            maxWidths[i] = 0;
            i++;
        }
        // Every row contributes through collectWidths before any row's distributeExtraWidth runs
        // in the second pass.
        Box rowGroup = firstBlock;
        while (rowGroup != null) {
            Box row = ((ListItemBox)rowGroup).firstRow;
            while (row != null) {
                ((TableBox)row).collectWidths();
                row = row.next;
            }
            rowGroup = rowGroup.next;
        }
        rowGroup = firstBlock;
        while (rowGroup != null) {
            Box row = ((ListItemBox)rowGroup).firstRow;
            while (row != null) {
                ((TableBox)row).distributeExtraWidth();
                row = row.next;
            }
            rowGroup = rowGroup.next;
        }
        // allPercent stays true only if every column ends with a percentage. hasUnitWidth marks a
        // column whose maximum is 1.
        boolean allPercent = true;
        boolean hasUnitWidth = false;
        percentTotal = 0;
        i = 0;
        while (i < columnCount) {
            super.minWidth += minWidths[i];
            super.maxWidth += maxWidths[i];
            if (maxWidths[i] == 1) {
                hasUnitWidth = true;
            }
            if (percentWidths[i] > 0) {
                // A column that would push the total past 100 gets 100 if no earlier column had a
                // percentage, and 0 otherwise. Percentages 60 then 50 keep 60 and zero the second.
                if (percentWidths[i] + percentTotal > 100) {
                    percentWidths[i] = percentTotal == 0 ? 100 : 0;
                }
                percentTotal += percentWidths[i];
            }
            if (percentWidths[i] == 0) {
                allPercent = false;
            }
            i++;
        }
        if (allPercent && percentTotal < 100 && columnCount > 0) {
            // scale the percentages up so that they add up to 100
            int percentRunningTotal = 0;
            i = 0;
            while (i < columnCount) {
                if (percentWidths[i] > 0) {
                    // Percentages 20 and 30 become 40 and 60. Three columns of 30 become 33 each,
                    // and the first then takes the missing 1 to reach 34.
                    int percentAdjusted = (percentWidths[i] * 100) / percentTotal;
                    percentWidths[i] = percentAdjusted;
                    percentRunningTotal += percentWidths[i];
                }
                i++;
            }
            if (percentRunningTotal != 100) {
                i = 0;
                while (i < columnCount) {
                    if (percentWidths[i] > 0) {
                        percentWidths[i] += 100 - percentRunningTotal;
                        percentRunningTotal += 100 - percentRunningTotal;
                        break;
                    }
                    i++;
                }
            }
            percentTotal = percentRunningTotal;
        }
        if (allPercent && hasUnitWidth) {
            // Columns with maximum 1 are skipped. maxWidth becomes the largest width at which some
            // column's share equals its maximum: a maximum of 150 at 30 percent gives 500.
            int oldHeight = super.maxWidth;
            super.maxWidth = 0;
            i = 0;
            while (i < columnCount) {
                if (maxWidths[i] > 1) {
                    super.maxWidth = Math.max(100 * maxWidths[i] / percentWidths[i], super.maxWidth);
                }
                i++;
            }
        }
        // One horizontal spacing before each column and one after the last.
        int borderWidths = (columnCount + 1) * super.style.borderSpacingH;
        super.maxWidth += borderWidths;
        super.minWidth += borderWidths;
        // preset is set only for a fixed width that is not a percentage. It is compared with
        // minimums that include the gaps but not border or padding.
        int preset = 0;
        if (super.style.width != -123456 && (super.style.dirtyFlags & 1048576) == 0) {
            preset = super.style.width;
        }
        // Above the minimum, each column's minimum and maximum are set to one size, and the box's
        // minimum and maximum both become preset.
        if (preset > super.minWidth) {
            int currentTotal;
            int maxPercent;
            if (percentTotal > 0) {
                // maxLimit is preset less the gaps. Percentage columns whose share covers their
                // minimum take the share. The minima of percentage columns that can't are summed
                // in fullTotal2, and the minima of other columns in maxPercent. pressure is how
                // far that plan overshoots maxLimit.
                int maxLimit = preset - borderWidths;
                int[] sizes = new int[columnCount];
                maxPercent = 0;
                int percentWidth = 0;
                int hardTotal = 0;
                int fullTotal2 = 0;
                i = 0;
                while (i < columnCount) {
                    sizes[i] = 0;
                    if (percentWidths[i] > 0) {
                        int share = (maxLimit * percentWidths[i]) / 100;
                        if (share >= minWidths[i]) {
                            hardTotal += minWidths[i];
                            percentWidth += share;
                            sizes[i] = share;
                        } else {
                            fullTotal2 += minWidths[i];
                        }
                    } else {
                        maxPercent += minWidths[i];
                    }
                    i++;
                }
                int pressure = (fullTotal2 + percentWidth) + maxPercent - maxLimit;
                if (pressure > 0) {
                    // delta is the room left with every column at its minimum. Shares are trimmed
                    // only when that room covers the overshoot.
                    int delta = maxLimit - (hardTotal + maxPercent + fullTotal2);
                    if (delta >= pressure) {
                        // take the excess away from the percentage columns one pixel at a time
                        i = 0;
                        while (pressure > 0) {
                            if (percentWidths[i] > 0 && sizes[i] > 0) {
                                sizes[i]--;
                                percentWidth--;
                                pressure--;
                            }
                            if (++i >= columnCount) {
                                i = 0;
                            }
                        }
                    }
                }
                if (pressure <= 0) {
                    // What remains after the shares and fullTotal2 goes to the non-percentage
                    // columns by minimum width. maxLimit 600, a 50 percent column with minimum 100
                    // sharing 300, and one other column with minimum 100 give that column 300 *
                    // 100 / 100 = 300.
                    percentWidth = maxLimit - percentWidth - fullTotal2;
                    i = 0;
                    while (i < columnCount) {
                        if (percentWidths[i] > 0) {
                            if (sizes[i] == 0) {
                                sizes[i] = minWidths[i];
                            }
                        } else if (maxPercent == 0) {
                            sizes[i] = minWidths[i];
                        } else {
                            sizes[i] = (percentWidth * minWidths[i]) / maxPercent;
                        }
                        maxWidths[i] = sizes[i];
                        minWidths[i] = sizes[i];
                        i++;
                    }
                } else {
                    // When the overshoot can't be absorbed, the minima are scaled up to fill
                    // maxLimit in proportion, provided they fit.
                    int balance = 0;
                    i = 0;
                    while (i < columnCount) {
                        balance += minWidths[i];
                        i++;
                    }
                    if (balance > maxLimit) {
                        if (Debug.trace) {
                            Debug.trace("WARNING: potential bug, please report this");
                        }
                    } else {
                        i = 0;
                        while (i < columnCount) {
                            sizes[i] = (minWidths[i] * maxLimit) / balance;
                            maxWidths[i] = sizes[i];
                            minWidths[i] = sizes[i];
                            i++;
                        }
                    }
                }
            } else if (preset >= super.maxWidth) {
                // At or above the maximum, maxLimit is spread in proportion to the maxima. With
                // maxLimit 400 and maxima 100 and 100, the first gets 400 * 100 / 200 = 200 and
                // the second 200 * 100 / 100 = 200.
                int maxLimit = preset - borderWidths;
                int maxPercent2 = 0;
                int hardTotal2 = super.maxWidth - borderWidths;
                int availableWidth = 0;
                i = 0;
                while (i < columnCount) {
                    maxPercent2 = maxWidths[i];
                    if (hardTotal2 > 0) {
                        availableWidth = (maxLimit * maxPercent2) / hardTotal2;
                        maxWidths[i] = availableWidth;
                        minWidths[i] = availableWidth;
                    }
                    maxLimit -= maxWidths[i];
                    hardTotal2 -= maxPercent2;
                    i++;
                }
            } else {
                // Between minimum and maximum, each column gains the same fraction of its range,
                // as in layout's last case.
                currentTotal = preset - super.minWidth;
                maxPercent = super.maxWidth - super.minWidth;
                i = 0;
                while (i < columnCount) {
                    int preLimit = minWidths[i];
                    int postLimit = maxWidths[i];
                    if (maxPercent > 0) {
                        int positionInRange = (currentTotal * (postLimit - preLimit)) / maxPercent;
                        minWidths[i] += positionInRange;
                        maxWidths[i] = minWidths[i];
                    }
                    maxPercent += preLimit - postLimit;
                    currentTotal += preLimit - maxWidths[i];
                    i++;
                }
            }
            super.maxWidth = preset;
            int currentTotal2 = preset;
            super.minWidth = currentTotal2;
        } else if (preset != 0) {
            // A nonzero preset that is not above the minimum pins the maximum, and each column's
            // maximum, to the minimum.
            super.maxWidth = super.minWidth;
            i = 0;
            while (i < columnCount) {
                maxWidths[i] = minWidths[i];
                i++;
            }
        }
        // Border and padding are added last, so both bounds match the box width that layout
        // compares them with.
        int styleWidth = super.style.borderLeftWidth + super.style.paddingLeft;
        int styleKey = super.style.borderRightWidth + super.style.paddingRight;
        int styleColorBorder = styleWidth + styleKey;
        super.maxWidth += styleColorBorder;
        super.minWidth += styleColorBorder;
    }

    Box getFirstBlock() {
        return firstBlock;
    }

    private boolean updateColumnCount() {
        // The column count is the largest block columnCount, and maxSpan is the largest block
        // rowCount. The arrays are replaced only when the count changes, and the result reports
        // whether that happened.
        int bodyColumnCount = 0;
        int bodyColumnSpan = 0;
        ListItemBox currentBody = (ListItemBox)firstBlock;
        while (currentBody != null) {
            if (currentBody.columnCount > bodyColumnCount) {
                bodyColumnCount = currentBody.columnCount;
            }
            if (currentBody.rowCount > bodyColumnSpan) {
                bodyColumnSpan = currentBody.rowCount;
            }
            currentBody = (ListItemBox)currentBody.next;
        }
        if (bodyColumnSpan != maxSpan) {
            maxSpan = bodyColumnSpan;
        }
        if (bodyColumnCount != columnCount) {
            columnCount = bodyColumnCount;
            minWidths = new int[bodyColumnCount];
            maxWidths = new int[bodyColumnCount];
            columnWidths = new int[bodyColumnCount];
            columnOffsets = new int[bodyColumnCount];
            columnFixed = new boolean[bodyColumnCount];
            percentWidths = new int[bodyColumnCount];
            return (true);
        }
        return false;
    }

    DNode getNode() {
        return element;
    }

    /**
     * Points outside the horizontal range, or over no child, map to this box with coordinates
     * unchanged. A child receives y relative to its own y, with x unchanged.
     */
    Box mapPoint(int mapX, int mapY, Point mappedPoint) {
        int activeIndent = super.style.borderLeftWidth + super.style.paddingLeft;
        int activeInset = super.style.borderRightWidth + super.style.paddingRight;
        int activeRight = super.width - activeInset;
        if (mapX >= activeIndent && mapX < activeRight) {
            // If the caption maps the point to nothing, the search goes on through the blocks.
            if (caption != null && mapY >= caption.y && mapY < caption.y + caption.height) {
                Box target = caption.mapPoint(mapX, mapY - caption.y, mappedPoint);
                if (target != null) {
                    return target;
                }
            }
            Box child = firstBlock;
            while (child != null) {
                if (mapY >= child.y && mapY < child.y + child.height) {
                    return child.mapPoint(mapX, mapY - child.y, mappedPoint);
                }
                child = child.next;
            }
        }
        // The coordinates stay relative to this box.
        mappedPoint.x = mapX;
        mappedPoint.y = mapY;
        return this;
    }

    Box getFirstChild() {
        return firstBlock;
    }

    int getDisplayType() {
        return 1;
    }

    void detach() {
        Box child;
        Box nextChild;
        if (caption != null) {
            caption.detach();
        }
        caption = null;
        child = firstBlock;
        while (child != null) {
            // The next link is read before detaching, so the walk does not rely on the child after
            // detach.
            nextChild = child.next;
            child.detach();
            child = nextChild;
        }
        lastBlock = null;
        firstBlock = null;
        anonRow = null;
        child = firstFloat;
        while (child != null) {
            nextChild = child.next;
            child.detach();
            child = nextChild;
        }
        lastFloat = null;
        firstFloat = null;
        // Children are detached first, then this box, and the element reference is cleared last.
        super.detach();
        element = null;
    }

    void updateVisibility(short newFlags, boolean fromParent) {
        // A call that does not come from the parent always counts as visible. Only the block chain
        // is visited.
        boolean visible = fromParent ? setVisibilityFlag(newFlags) : true;
        if (visible) {
            for (Box body = firstBlock; body != null; body = body.next) {
                body.updateVisibility(newFlags, true);
            }
        }
    }

    InlineBox(DElement boxElement, BoxStyle2 boxStyle, LayoutContext layoutContext) {
        super(boxElement, boxStyle, layoutContext);
        columnCount = 0;
        maxSpan = 0;
        isTableRoot = false;
        // isTableRoot is set only for a non-null element whose parent is a body element.
        if (boxElement != null) {
            DNode parent = boxElement.getParentDNode();
            if (parent != null && parent.getNameId() == HTML.TAG_BODY) {
                isTableRoot = true;
            }
        }
    }
}
