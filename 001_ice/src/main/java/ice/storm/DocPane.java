package ice.storm;

import java.awt.Component;
import java.awt.Container;
import java.awt.Image;

public abstract class DocPane {


public abstract Image createImage(int width, int height);
public abstract void setCursor(int crsType);
public abstract void reqRepaint(int x, int y, int width, int height);
public abstract void reqRepaint();
public abstract void reqClear();
public abstract void revalidate();
public abstract void setPaneBounds(int x, int y, int width, int height);
public abstract boolean doesAutoRepaint();
public abstract void setAutoRepaint(boolean repaintWhenInvalid);

/**
 * True only if both coordinates lie in 0 to the scroll maximum, inclusive.
 */
public final boolean canScroll(int x, int y) {
    int maxX = getScrollMaxX();
    if (x >= 0 && x <= maxX) {
        int maxY = getScrollMaxY();
        if (y >= 0 && y <= maxY) {
            return true;
        }
    }
    return false;
}

/**
 * The visible range is half-open. With scrollX 100 and width 50, x from 100 to 149 is visible.
 */
public final boolean isVisibleOnScreen(int x, int y) {
    int sx = getScrollX();
    if (sx > x || x >= sx + getPaneWidth()) {
        return false;
    }
    int sy = getScrollY();
    if (sy > y || y >= sy + getPaneHeight()) {
        return false;
    }
    return true;
}

public abstract int getDocHeight();

public abstract int getDocWidth();


/**
 * Clamped at 0 when the document is shorter than the pane. For example, doc 300 and pane 400 gives
 * 0, not -100.
 */
public final int getScrollMaxY() {
    int i = getDocHeight() - getPaneHeight();
    if (i < 0) {
        i = 0;
    }
    return i;
}

public final int getScrollMaxX() {
    int i = getDocWidth() - getPaneWidth();
    if (i < 0) {
        i = 0;
    }
    return i;
}

public abstract int getScrollX();

public abstract int getScrollY();

public abstract int getPaneWidth();

public abstract int getPaneHeight();

public abstract void setScrollPosition(int x, int y);
/**
 * The default does nothing; subclasses with scrollbars override it.
 */
public void updateScrollbars(boolean vanishIfEmpty) {
}

/**
 * A new component for each frameset divider in this pane: FrameSet places it between the frames
 * and the divider listens on it for dragging. The default is a plain lightweight component, which
 * fits AWT and Swing containers alike.
 */
public Component getDividerComponent() {
    return new Container();
}

}
