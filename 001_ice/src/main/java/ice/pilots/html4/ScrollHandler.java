/*
 * Moves the document pane's scroll position, either to exact coordinates or by a numeric command
 * mapped to a pane-sized jump, an edge or a 20-pixel step.
 */
package ice.pilots.html4;

import ice.storm.DocPane;

public class ScrollHandler {

    ThePilot pilot = null;

    boolean scrollRequest(int x, int y)
    {
        DocPane docPane = pilot.getRenderer().pane;
        if (docPane == null)
            return false;
        docPane.setScrollPosition(x, y);
        return true;
    }

    /**
     * Codes 33 and 34 move by one pane height, 35 goes to the last full pane of the view, 36 to
     * the origin, and 37 to 40 step 20 pixels; any other code targets 0,0. For example, scrollY
     * 300 with paneHeight 400 and code 33 targets y -100. The move happens only if canScroll
     * accepts the target.
     */
    public boolean scrollRequest(int i)
    {
        DocPane docPane = pilot.getDocPane();
        if (docPane == null)
            return false;
        int scrollX = docPane.getScrollX();
        int scrollY = docPane.getScrollY();
        int paneHeight = docPane.getPaneHeight();
        int viewHeight = pilot.getView().getHeight();
        int x = 0;
        int y = 0;
        switch (i)
        {
        case 33:
            x = scrollX;
            y = scrollY - paneHeight;
            break;

        case 34:
            x = scrollX;
            y = scrollY + paneHeight;
            break;

        case 35:
            x = scrollX;
            y = viewHeight - paneHeight;
            break;

        case 36:
            x = 0;
            y = 0;
            break;

        case 37:
            x = scrollX - 20;
            y = scrollY;
            break;

        case 38:
            x = scrollX;
            y = scrollY - 20;
            break;

        case 39:
            x = scrollX + 20;
            y = scrollY;
            break;

        case 40:
            x = scrollX;
            y = scrollY + 20;
            break;
        }

        if (docPane.canScroll(x, y))
        {
            docPane.setScrollPosition(x, y);
            return true;
        } else
        {
            return false;
        }
    }

    ScrollHandler(ThePilot pilot) {
        super();
        this.pilot = pilot;
    }
}
