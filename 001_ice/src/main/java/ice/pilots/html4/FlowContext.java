/*
 * Tracks the horizontal band left free for line content as layout moves down a block. It narrows
 * the band beside left and right floats and widens it again once the current y passes their
 * bottoms. Floats queued with addFloat are placed at the current y on the next advanceBy, which
 * pushes their rectangles onto per-side stacks. clearLeft, clearRight and advanceTo empty those
 * stacks and jump y below the lowest float. Recomputed edges start from baseLeft and baseRight, so
 * offset only shows up after the next advance or clear.
 */
package ice.pilots.html4;

import java.awt.Rectangle;

class FlowContext {
    private int leftEdge;
    private int rightEdge;
    private int currentY;
    /**
     * Stacks of placed float rectangles; only the first leftCount or rightCount entries are live,
     * and popped slots are set to null.
     */
    private Rectangle[] leftFloats;
    private Rectangle[] rightFloats;
    /**
     * pendingHead and floatHead point into one chain linked through Box.next, and pendingTail is
     * the last box of that chain.
     */
    private Box pendingHead;
    private Box pendingTail;
    private Box floatHead;
    private int baseLeft;
    private int baseRight;
    private int leftCount;
    private int rightCount;

    Box getFloatHead() {
        return floatHead;
    }

    boolean hasFloats() {
        return leftCount > 0 || rightCount > 0;
    }

    void offset(int x, int y) {
        baseLeft += x;
        baseRight += y;
    }

    void advanceBy(int amount) {
        currentY += amount;
        leftEdge = baseLeft;
        rightEdge = baseRight;
        // Pops floats from the top of the stack while their bottom is at or above the new y; the
        // first one still reaching below y stops the scan and sets the edge. For example, a left
        // float at x 0, width 100, y 0, height 50 keeps leftEdge at 100 while currentY is 40, and
        // is popped once currentY reaches 50.
        for (; leftCount > 0; leftCount--) {
            Rectangle r = leftFloats[leftCount - 1];
            if (r != null && r.y + r.height > currentY) {
                // found last float currently clearing
                leftEdge = r.x + r.width;
                break;
            }
            leftFloats[leftCount - 1] = null;
        }
        for (; rightCount > 0; rightCount--) {
            Rectangle r = rightFloats[rightCount - 1];
            if (r != null && r.y + r.height > currentY) {
                // found last float currently clearing
                rightEdge = r.x;
                break;
            }
            rightFloats[rightCount - 1] = null;
        }

        if (pendingHead != null) {
            for (Box b = pendingHead; b != null; b = b.next) {
                // The occupied rectangle counts the box's x and y offsets as space on both sides,
                // so width 80 with x 5 takes 90 pixels.
                Rectangle r = new Rectangle(0, 0, b.width + b.x * 2,
                        b.height + b.y * 2);
                if ((b.style.floatMode & 1) != 0) {
                    r.x = leftEdge;
                    b.x += r.x;
                    leftEdge = r.x + r.width;
                    r.y = currentY;
                    b.y += currentY;
                    addLeftFloat(r);
                } else if ((b.style.floatMode & 2) != 0) {
                    r.x = rightEdge - r.width;
                    // A right float wider than the remaining space is pinned to x 0 rather than
                    // placed at a negative x.
                    if (r.x < 0) {
                        r.x = 0;
                    }
                    b.x += r.x;
                    rightEdge = r.x;
                    r.y = currentY;
                    b.y += currentY;
                    addRightFloat(r);
                }
            }
            // Boxes with neither float bit set are dropped from the pending list without being
            // placed.
            pendingHead = null;
        }
    }

    /**
     * Scans every live float on both sides for the lowest bottom, empties both stacks, moves
     * currentY there and returns the distance moved. With floats ending at 60 and 90 and currentY
     * 40 it returns 50; with none below y it returns 0.
     */
    int advanceTo(int yVal) {
        int newY = currentY;
        for (; leftCount > 0; leftCount--) {
            Rectangle r = leftFloats[leftCount - 1];
            if (r != null && r.y + r.height > newY) {
                newY = r.y + r.height;
            }
            leftFloats[leftCount - 1] = null;
        }
        if (rightCount > 0) {
            for (; rightCount > 0; rightCount--) {
                Rectangle r = rightFloats[rightCount - 1];
                if (r != null && r.y + r.height > newY) {
                    newY = r.y + r.height;
                }
                rightFloats[rightCount - 1] = null;
            }
        }
        yVal = newY - currentY;
        currentY += yVal;
        leftEdge = baseLeft;
        rightEdge = baseRight;
        return yVal;
    }

    /**
     * Same as advanceTo for the right side only; the left stack and leftEdge are untouched.
     */
    int clearRight() {
        int newY = currentY;
        if (rightCount > 0) {
            for (; rightCount > 0; rightCount--) {
                Rectangle r = rightFloats[rightCount - 1];
                if (r != null && r.y + r.height > newY) {
                    newY = r.y + r.height;
                }
                rightFloats[rightCount - 1] = null;
            }
        }
        int amount = newY - currentY;
        currentY += amount;
        rightEdge = baseRight;
        return amount;
    }

    /**
     * Mirror of clearRight for the left stack and leftEdge.
     */
    int clearLeft() {
        int newY = currentY;
        for (; leftCount > 0; leftCount--) {
            Rectangle r = leftFloats[leftCount - 1];
            if (r != null && r.y + r.height > newY) {
                newY = r.y + r.height;
            }
            leftFloats[leftCount - 1] = null;
        }
        int amount = newY - currentY;
        currentY += amount;
        leftEdge = baseLeft;
        return amount;
    }

    boolean hasPending() {
        if (pendingHead != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Hands over the floats still waiting for placement and empties the pending list.
     */
    Box takePendingBox() {
        Box b = pendingHead;
        pendingHead = null;
        return b;
    }

    boolean containsBox(Box b) {
        for (Box mb = floatHead; mb != null; mb = mb.next) {
            if (mb == b) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appends the box to the end of the whole chain. pendingHead is only set while it is empty, so
     * after takePendingBox the next float starts a new pending run inside the same chain.
     */
    void addFloat(Box add) {
        if (pendingHead == null) {
            pendingHead = add;
        }
        if (floatHead != null) {
            pendingTail.next = add;
            pendingTail = add;
            pendingTail.next = null;
        } else {
            pendingTail = floatHead = add;
            floatHead.next = null;
        }
    }

    int getAvailableWidth() {
        return rightEdge - leftEdge;
    }

    int getLeftUsed() {
        return leftEdge - baseLeft;
    }

    void addRightFloat(Rectangle r) {
        if (rightFloats == null) {
            rightFloats = new Rectangle[10];
        } else if (rightFloats.length == rightCount) {
            // Capacity starts at 10 and doubles when full, copying the live prefix.
            Rectangle[] tmp = new Rectangle[rightFloats.length * 2];
            System.arraycopy(rightFloats, 0, tmp, 0, rightCount);
            rightFloats = tmp;
        }
        rightFloats[rightCount++] = r;
    }

    void addLeftFloat(Rectangle r) {
        if (leftFloats == null) {
            leftFloats = new Rectangle[10];
        } else if (leftFloats.length == leftCount) {
            Rectangle[] tmp = new Rectangle[leftFloats.length * 2];
            System.arraycopy(leftFloats, 0, tmp, 0, leftCount);
            leftFloats = tmp;
        }
        leftFloats[leftCount++] = r;
    }

    FlowContext(int left, int right) {
        baseLeft = leftEdge = left;
        baseRight = rightEdge = right;
    }
}
