/*
 * Keeps the document's focusable elements in tab order, tracks which one has focus, and maps
 * access keys to elements. addFocusable fills two parallel vectors, DOM nodes and layout boxes, at
 * the same indices, so one index names both; traversal methods return such indices and
 * setFocusedIndex moves the focus and posts focus-out and focus-in events to the document.
 * Visibility checks read the view size stored by updateViewDimension and the doc pane's current
 * scroll position. reset empties everything so the lists can be rebuilt.
 */
package ice.pilots.html4;

import ice.debug.Debug;
import ice.storm.DocPane;
import ice.util.Defs;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import ice.dombase.HTML;

/**
 * Manages both focus and the tabbing order.
 *
 * It also manages accessKeys
 */
public class FocusManager {

    private Rectangle scratchRect;

    protected Dimension viewDimension;

    protected Point documentScrollPosition;

    private boolean frameFocused;

    protected DocPane docPane;

    protected ThePilot pilot;

    protected LayoutContext layout;

    protected DDocument doc;

    /**
     * Elements with tabindex 0 occupy [0, tabOrderStart), elements with other numeric tabindex
     * values occupy [tabOrderStart, tabOrderEnd) in ascending order, and elements without a
     * readable tabindex follow after tabOrderEnd.
     */
    private int tabOrderEnd;

    private int tabOrderStart;

    protected Hashtable accesskeys;

    protected Vector cssboxes;

    protected Vector domnodes;

    /**
     * Index into both domnodes and cssboxes, or -1 when no element has focus.
     */
    protected int theFocusedElement = -1;

    public static final int PREVIOUS = 411;

    public static final int NEXT = 9;

    public static final int RIGHT = 39;

    public static final int LEFT = 37;

    public static final int DOWN = 40;

    public static final int UP = 38;

    /**
     * Requests keyboard focus for the focused element, but only if it
     * has a corresponding Awt Component.
     * 
     * @return <code>true</code> if the request was successful
     */
    public boolean requestFocus() {

        // Succeeds only when the focused node's painter is itself an AWT Component.
        if (theFocusedElement == -1) {
            return false;
        }

        DNode node = (DNode) domnodes.elementAt(theFocusedElement);

        ObjectPainter op = pilot.getView().getNodePainter(node);
        if ((op instanceof Component)) {
            ((Component) op).requestFocus();
            return true;
        }

        return false;
    }

    public DNode getFocusedElement() {
        if (theFocusedElement == -1) {
            return null;
        }

        return (DNode) domnodes.elementAt(theFocusedElement);
    }

    /**
     * With nothing focused, starts from the last element; otherwise walks backward over disabled
     * entries and returns -1 once it would pass below tabOrderStart.
     */
    protected int previousFocusable() {

        if (domnodes.size() == 0) {
            return -1;
        }

        if (theFocusedElement == -1) {

            return domnodes.indexOf(domnodes.lastElement());

        } else {

            int index = theFocusedElement - 1;

            boolean looking = true;

            while (looking) {

                if (index < tabOrderStart) {
                    return -1;
                }

                if (isDisabledAt(index)) {
                    index -= 1;
                } else {
                    looking = false;
                }

            }

            return index;
        }
    }

    /**
     * When nothing is focused or focus is in the leading tabindex-0 block, jumps to tabOrderStart;
     * for example with tabOrderStart 2 and five entries it returns 2, and with tabOrderStart equal
     * to the size it returns -1. Otherwise it steps forward past disabled entries and returns -1
     * at the end.
     */
    protected int nextFocusable() {

        if (domnodes.size() == 0) {
            return -1;
        }

        if (theFocusedElement < tabOrderStart) {
            return (tabOrderStart < domnodes.size()) ? tabOrderStart : -1;
        }

        if ((domnodes.elementAt(theFocusedElement)) == domnodes.lastElement()) {
            return -1;
        }

        int index = theFocusedElement + 1;

        boolean looking = true;

        while (looking) {

            if (index == domnodes.size()) {
                return -1;
            }

            if (isDisabledAt(index)) {
                index += 1;
            } else {
                looking = false;
            }
        }

        return index;
    }

    /**
     * Out-of-range indices count as disabled, which stops both traversal loops; any value of the
     * disabled attribute counts.
     */
    protected boolean isDisabledAt(int index) {
        if ((index < 0) || (index >= domnodes.size())) {
            return true;
        }

        DNode node = (DNode) domnodes.elementAt(index);

        if (node instanceof DElement) {
            if (((DElement) node).getAttribute("disabled") != null) {
                return true;
            }
        }

        return false;
    }

    /**
     * Looks up by Long so the key matches what registerAccessKey stores.
     */
    boolean focusByAccessKey(long c) {

        DNode n = (DNode) getAccessKeyTarget (new Long(c));

        if (n == null) {
            return false;
        }

        setFocusedNode(n);

        return true;
    }

    /**
     * A tabindex value that is missing or not an integer makes getTabIndex throw, which routes the
     * element to the end of the list.
     */
    void addFocusable(Box box, DElement aElement) {
        int tabIndex;
        try {
            tabIndex = getTabIndex(aElement);
            if (tabIndex != 0) {
                int insertAt;
                // Finds the first entry with a larger tabindex, so equal values keep insertion
                // order; for example values 1 and 3 with a new 2 put it between them.
                for (insertAt = tabOrderStart; insertAt < tabOrderEnd; insertAt++) {
                    DElement e = (DElement) domnodes.elementAt(insertAt);
                    try {
                        int aTabIndex = getTabIndex(e);
                        if (aTabIndex > tabIndex) {
                            break;
                        }
                    } catch (NumberFormatException ex) {
                    	if (Debug.trace) Debug.trace("tabIndex problem");
                    }
                } // of for
                domnodes.insertElementAt(aElement, insertAt);
                cssboxes.insertElementAt(box, insertAt);
                tabOrderEnd++;
            } else {
                // Goes at the end of the current zero index block.
                domnodes.insertElementAt(aElement, tabOrderStart);
                cssboxes.insertElementAt(box, tabOrderStart);
                tabOrderStart++;
                tabOrderEnd++;
            }
        } catch (NumberFormatException ex) {
            // There is no index. Goes at the end of the current list.
            domnodes.addElement(aElement);
            cssboxes.addElement(box);
        }

        String ak = aElement.getAttribute(HTML.ATTR_ACCESSKEY);

        if (ak != null) {
            registerAccessKey (ak, aElement);
        }
    }

    /**
     * Surrounding whitespace is trimmed before parsing.
     */
    private int getTabIndex(DElement aElement) throws NumberFormatException {
        String at = aElement.getAttribute("tabindex");
        if (at != null) {
            return Integer.valueOf(at.trim()).intValue();
        } else {
            throw new NumberFormatException("Not specified");
        }
    }

    /**
     * The listener runs when the posted event is processed, sending the type created for focus-in
     * (21) through fireUIEvent and the focus-out type (22) through dispatchUIEvent.
     */
    private void dispatchFocusEvent(final DOMUIEvent aEvent) {
        aEvent.setListener(new EventListener() {
            private final DOMUIEvent evt;

            {
                this.evt = aEvent;
            }

            public void handleEvent(Event event) {
                DNode dNode = ((DOMEvent) evt).target;
                if (((DOMEvent) evt).typeId == 21) {
                    layout.pane.fireUIEvent(evt, dNode);
                } else if (((DOMEvent) evt).typeId == 22) {
                    layout.pane.dispatchUIEvent(evt, dNode);
                }

            }
        });
        doc.postEvent(aEvent, 0L);
    }

    /**
     * Does nothing when the index is unchanged; otherwise builds both events first and posts
     * focus-out before focus-in.
     */
    protected void setFocusedIndex(int index) {

        if (theFocusedElement == index) {
            return;
        }

        DOMUIEvent focusOutEvent = null;

        DOMUIEvent focusInEvent = null;

        if (theFocusedElement != -1) {

            DNode prevFocusedDomNode = (DNode) domnodes
                    .elementAt(theFocusedElement);

            Box prevFocusedCssBox = (Box) cssboxes.elementAt(theFocusedElement);

            focusOutEvent = (DOMUIEvent) doc
                    .createDOMEvent(22);

            focusOutEvent.target = prevFocusedDomNode;

            Point p = new Point();

            // Event coordinates come from the absolute position of the element's layout box.
            prevFocusedCssBox.findAbsolutePosition(p);

            focusOutEvent.setPosX(p.x);
            focusOutEvent.setPosY(p.y);

        } else {
            // Leaving the no-focus state still marks the frame focused, although isFrameFocused
            // then reports false because an element is focused.
            setFrameFocused(true);
        }

        theFocusedElement = index;

        if (theFocusedElement == -1) {
            setFrameFocused(true);
        } else {

            DNode focusedDomNode = (DNode) domnodes.elementAt(theFocusedElement);

            Box focusedCssBox = (Box) cssboxes.elementAt(index);

            focusInEvent = (DOMUIEvent) doc
                    .createDOMEvent(21);

            focusInEvent.target = focusedDomNode;

            Point p = new Point();

            focusedCssBox.findAbsolutePosition(p);

            focusInEvent.setPosX(p.x);
            focusInEvent.setPosY(p.y);

            // Each event names the other element as related only when both exist.
            if (focusOutEvent != null) {
                focusInEvent.relatedNode = focusOutEvent.target;
                focusOutEvent.relatedNode = focusInEvent.target;
            }

        }

        if (focusOutEvent != null) {

            dispatchFocusEvent(focusOutEvent);
        }

        if (focusInEvent != null) {
            dispatchFocusEvent(focusInEvent);
        }

    }

    protected void setFocusedNode (DNode aNode) {

        if (aNode == null) {

            setFocusedIndex (-1);

        } else {
        	// A node not in the list gives -1, which clears the focus.
        	setFocusedIndex (domnodes.indexOf(aNode));
        }
    }

    // /////////////////////////////////////////////////////////////
    // Access keys
    //

    /**
     * Get the object associated with the key.
     * 
     * @param key
     *          the character code of the key as a Long
     */
    protected Object getAccessKeyTarget (Object key) {
        return accesskeys.get (key);
    }

    /**
     * Register an object as the handler for the access key given by the
     * first character of the string. Empty strings are ignored.
     * 
     * @param s
     *          the key as literal string (e.g. "A"); that is, not as an escape
     *          sequence.
     * 
     */
    protected void registerAccessKey(String s, Object o) {

        // Only the first character is used, and a later registration of the same character
        // replaces the earlier target.
        if (s.length() == 0) {
            return;
        }

        char ch = s.charAt(0);

        Long l = new Long(ch);

        accesskeys.put (l, o);
    }

    // /////////////////////////////////////////////////////////////
    // FOCUS TRAVERSAL
    //

    protected boolean isSkippedAt(int index) {
        return false;
    }

    protected boolean isBlockedAt(int index) {
        return false;
    }

    /**
     * Returns the first entry in tab order whose box bounds overlap the view, reusing scratchRect
     * after zeroing it for each box.
     */
    protected int findVisibleIndex() {
        for (int i = 0; i < cssboxes.size(); i++) {
            Box cssbox = (Box) cssboxes.elementAt(i);
            scratchRect.y = scratchRect.x = scratchRect.height = scratchRect.width = 0;
            cssbox.computeBounds(scratchRect);
            // Check whether the box is visible on the screen.
            if (isInView(scratchRect)) {
                return i;
            }
        }
        return -1;
    }

    protected boolean isInView(Rectangle area) {
        // No bounds means not visible.
        if (area == null) {
            return false;
        }
        // Check for any overlap with the visible area.
        documentScrollPosition.x = docPane.getScrollX();
        documentScrollPosition.y = docPane.getScrollY();

        // With a view height of 400 and a scroll Y of 100, an area starting at y 550 lies below
        // 500 and is rejected; areas touching an edge still count as visible.
        if (area.y > viewDimension.height + documentScrollPosition.y) {
            return false;
        }

        if (area.x > viewDimension.width + documentScrollPosition.x) {
            return false;
        }

        if (area.y + area.height < documentScrollPosition.y) {
            return false;
        }

        if (area.x + area.width < documentScrollPosition.x) {
            return false;
        }
        return true;
    }

    /**
     * viewDimension starts as 0 by 0, so this must run before visibility checks give useful
     * results.
     */
    void updateViewDimension() {
        viewDimension.width = pilot.getView().getDocPane().getPaneWidth();
        viewDimension.height = pilot.getView().getDocPane().getPaneHeight();
        docPane = layout.pane;
    }

    public final boolean isFrameFocused() {
        // True only when the frame flag is set and no element has focus.
        return frameFocused && theFocusedElement == -1;
    }

    public final void setFrameFocused(boolean value) {
        frameFocused = value;

        // check if we shall draw the focus rectangle on the doc pane:
        boolean documentFocusOutline = Defs
                .sysPropertyBoolean("ice.pilots.html4.documentFocusOutline");

        // if yes
        if (documentFocusOutline) {
            // update the pane:
            layout.repaintOrRelayout();
        }
    }

    /**
     * The vectors and hashtable start empty with both tab order bounds at 0; docPane is taken from
     * the layout's pane until updateViewDimension refreshes it.
     */
    public FocusManager (DDocument doc, LayoutContext layout, ThePilot pilot) {

        domnodes = new Vector();

        cssboxes = new Vector();

        accesskeys = new Hashtable();

        tabOrderStart = 0;

        tabOrderEnd = 0;

        frameFocused = false;

        documentScrollPosition = new Point();

        viewDimension = new Dimension();

        scratchRect = new Rectangle();

        this.doc = doc;

        this.layout = layout;

        this.pilot = pilot;

        docPane = layout.pane;
    }

    /**
     * Clear the focusable domnodes, cssboxes and tab order and set the
     * focused element to unfocused (index = -1).
     */
    void reset() {
        // clear domnodes, cssboxes & tabOrder
        domnodes.removeAllElements();
        // Access keys are cleared as well.
        accesskeys.clear();
        cssboxes.removeAllElements();
        // No focus events are sent and frameFocused keeps its value.
        theFocusedElement = -1;
        tabOrderStart = 0;
        tabOrderEnd = 0;
    }

}
