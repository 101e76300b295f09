/*
 * Implements the AWT side of a document pane. A root panel holds an auto-scrolling panel and, when
 * enabled, a pair of scrollbars. AWT widgets are created for form elements and embedded objects
 * and placed in that panel or in an enclosing scroll panel's view. AWT mouse, key and focus events
 * are turned into DOM UI events with document coordinates, and repaint requests are clipped to the
 * visible area. Scroll state is shared through pane's viewX and viewY. Within this class, pane and
 * rootPanel are only assigned in onCursorChanged, so most methods depend on it having run first.
 */
package ice.pilots.html4.awt;

import ice.pilots.html4.DElement;
import ice.pilots.html4.DNode;
import ice.pilots.html4.DOMUIEvent;
import ice.pilots.html4.DocPaneXml;
import ice.pilots.html4.EmbeddedObject;
import ice.pilots.html4.ObjectBox;
import ice.pilots.html4.ObjectPainter;
import ice.pilots.html4.ScrollBox;
import ice.pilots.html4.ScrollHandler;
import ice.storm.ViewportLayoutManager;
import ice.util.Defs;
import ice.util.alg.HashArray;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Scrollbar;
import java.awt.TextComponent;
import java.awt.TextField;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import org.w3c.dom.events.EventListener;

final class AwtDocPane extends DocPaneXml implements AdjustmentListener {

    TheFactory factory;
    AutoScrollPanel pane;
    NonFocusPanel rootPanel;
    /**
     * Delay that layoutLater passes to runOnEventThreadLater. It is read from a system property in
     * onCursorChanged and defaults to 200.
     */
    long repaintTimeout;
    private ScrollHandler scrollHandler;
    private boolean autoRepaint = true;

    /**
     * For each radio-button name, the CheckboxGroup shared by every radio input with that name;
     * filled by createElementPainter under the same key as checkboxes.
     */
    private final HashArray checkboxGroups = new HashArray();
    /**
     * For each radio-button name, a Checkbox created together with its group and handed to each
     * CheckboxBox of that name as its radioGroup argument.
     */
    private final HashArray checkboxes = new HashArray();

    // Optional scrollbars
    Scrollbar verticalScrollbar;
    /**
     * In this class both scrollbars are created, attached and cleared together in onCursorChanged,
     * so checking verticalScrollbar alone guards both.
     */
    Scrollbar horizontalScrollbar;
    /**
     * Records which side holds the vertical scrollbar, so updateScrollbars moves it only when the
     * side actually changes.
     */
    private boolean scrollbarsEast = true;
    private boolean cursorEnabled = true; // Whether we allow CSS changes

    /**
     * The event itself is ignored; when the node's painter is an AWT component, that component is
     * given keyboard focus.
     */
    protected void fireUIEvent(DOMUIEvent evt, DNode node) {
        ObjectPainter painter = getNodePainter(node);
        if (painter instanceof Component) {
            ((Component)painter).requestFocus();
        }
    }

    /**
     * Unlike fireUIEvent, focus goes to the painter component's parent rather than to the
     * component itself.
     */
    protected void dispatchUIEvent(DOMUIEvent evt, DNode node) {
        ObjectPainter painter = getNodePainter(node);
        if (painter instanceof Component) {
            ((Component)painter).getParent().requestFocus();
        }
    }

    /**
     * Only text widgets react, by selecting their whole text; other painters are left as they are.
     */
    protected void clickNode(DNode node) {
        ObjectPainter painter = getNodePainter(node);
        if (painter instanceof Component) {
            Component component = (Component)painter;
            if (component instanceof TextComponent) {
                ((TextComponent)component).selectAll();
            }
        }
    }

    /**
     * Create a Sync children Task
     */
    void layoutLater(AutoScrollPanel scrollPanel) {
        // Runs syncChildren on the event thread after the repaintTimeout delay, rather than in the
        // caller.
        SyncChildrenTask scTask = new SyncChildrenTask(scrollPanel);
        getPilot().getStorm().runOnEventThreadLater(scTask ,
                                                    repaintTimeout);
    }

    void validateLater(Component component) {
        // Validation is deferred by a fixed 100 passed to runOnEventThreadLater, independent of
        // repaintTimeout.
        ValidateTask validateTask = new ValidateTask(component);
        getPilot().getStorm().runOnEventThreadLater(validateTask ,
                                                    100);
    }

    /**
     * awtId is not consulted; the KeyEvent and listener go straight to dispatchKeyEvent.
     */
    private boolean handleKeyEvent(Component component, int awtId, KeyEvent evt, EventListener listener) {
        return dispatchKeyEvent(component, evt, listener);
    }

    /**
     * Adds the y offset of the event's component and of each ancestor up to, but not including,
     * pane, then the event y. For example, a field at y 20 inside a panel at y 5, with event y 3,
     * gives 28.
     */
    private int toDocumentY(java.awt.event.MouseEvent evt) {
        int y = 0;
        Component ancestor = evt.getComponent();
        while (ancestor != null && ancestor != pane) {
            y += ancestor.getLocation().y;
            ancestor = ancestor.getParent();
        }
        y += evt.getY();
        return y;
    }

    private int toDocumentX(java.awt.event.MouseEvent evt) {
        int x = 0;
        Component ancestor = evt.getComponent();
        while (ancestor != null && ancestor != pane) {
            x += ancestor.getLocation().x;
            ancestor = ancestor.getParent();
        }
        x += evt.getX();
        return x;
    }

    /**
     * Returns null for clicks and for any id not mapped below, so only press, release, move, drag,
     * enter and exit become DOM events.
     */
    private DOMUIEvent createMouseEvent(int awtId, java.awt.event.MouseEvent evt) {

        DOMUIEvent domEvt = null;
        int docX = toDocumentX(evt);
        int docY = toDocumentY(evt);

        int eventType = -1;
        switch (awtId) {
            case java.awt.event.MouseEvent.MOUSE_CLICKED :
                // Clicks produce no DOM event; when the click lands on pane itself, focus moves to
                // the pane.
                if (evt.getSource() == pane) {
                    pane.requestFocus(); // no ele for empty space
                }
                break;
            case java.awt.event.MouseEvent.MOUSE_PRESSED :
                eventType = 3;
                break;
            case java.awt.event.MouseEvent.MOUSE_RELEASED :
                eventType = 4;
                break;
            case java.awt.event.MouseEvent.MOUSE_MOVED :
            case java.awt.event.MouseEvent.MOUSE_DRAGGED :
                eventType = 6;
                break;
            case java.awt.event.MouseEvent.MOUSE_ENTERED :
                eventType = 5;
                break;
            case java.awt.event.MouseEvent.MOUSE_EXITED :
                eventType = 7;
                break;
            default :
                break;
        }
        if (eventType >= 0) {
            domEvt = createDomUIEvent(eventType);
            // Client coordinates carry the document position together with pane's current scroll
            // offset.
            domEvt.setClientCoords(docX, docY, pane.viewX, pane.viewY);
            try {
                Component component = evt.getComponent();
                // getLocationOnScreen needs a showing component, so screen coordinates stay unset
                // otherwise. Any failure while reading them is swallowed, and the event is still
                // returned.
                if (component.isShowing()) {
                    Point screenPt = component.getLocationOnScreen();
                    domEvt.setScreenCoords(screenPt.x + evt.getX(), screenPt.y + evt.getY());
                }
            } catch (Exception e) {
            }
        }
        return domEvt;
    }

    private boolean handleMouseEvent(Component component, int awtId, java.awt.event.MouseEvent evt, EventListener listener) {
        DOMUIEvent domEvt = createMouseEvent(awtId, evt);
        // A null DOM event counts as handled: true is returned without calling uiEvent.
        return (domEvt == null) ? true : uiEvent(domEvt, evt, listener);
    }

    boolean handleAwtEvent(Component component, AWTEvent awtEvt, EventListener listener) {

        // When checkDocumentId() fails, the event is rejected with false before any dispatch.
        if (!checkDocumentId()) {
            return false;
        }

        int awtId = awtEvt.getID();
        // 500 to 507 is the AWT mouse event id range and 400 to 402 the key event range, so the
        // casts below match the event class.
        if (500 <= awtId && awtId <= 507) {
            return handleMouseEvent(component, awtId, (java.awt.event.MouseEvent)awtEvt, listener);
        } else if (400 <= awtId && awtId <= 402) {
            return handleKeyEvent(component, awtId, (KeyEvent)awtEvt, listener);
        } else if (FocusEvent.FOCUS_GAINED == awtId) {
            focusFrame();
        } else if (FocusEvent.FOCUS_LOST == awtId) {
            unfocusFrame();
        }
        // Focus events and any other id are reported as handled.
        return true;
    }

    boolean handleAwtEvent(Component component, AWTEvent awtEvt) {
        return handleAwtEvent(component, awtEvt, null);
    }

    protected void addBoxComponent(ObjectBox box, Component comp) {
        if (box == null) {
            return;
        }
        ScrollBox scrollBox = box.getAncestorScrollBox();
        if (scrollBox == null) {
            // Boxes outside any scroll box go straight into pane. The parent check skips a re-add,
            // which in AWT would move comp to the end of the child order.
            if (pane != comp.getParent()) {
                pane.add(comp);
            }
        } else {
            ObjectPainter scrollPainter =
                scrollBox.getObjectBox().getObjectPainter();
            // Inside a scroll box, the component joins the scroll panel's view; if that box's
            // painter is not a ScrollPanel, comp is not added anywhere.
            if (scrollPainter instanceof ScrollPanel) {
                ((ScrollPanel)scrollPainter).getView().add(comp);
            }
        }
    }

    protected Component getViewComponent() {
        // Placeholder view: a plain grey panel.
        Component view = new Panel();
        view.setBackground(new Color(200, 200, 200));
        return view;
    }

    /**
     * Wraps the view in a panel sized to the object's preferred size and laid out by a
     * ViewportLayoutManager, adds it to pane, then queues a deferred validation of pane.
     */
    protected Container createEmbeddedContainer(EmbeddedObject embeddedObject, Component viewComponent) {
        EmbeddedPanel ePanel = new EmbeddedPanel(embeddedObject);
        ePanel.setLayout(new ViewportLayoutManager(embeddedObject));
        ePanel.setSize(embeddedObject.getPrefWidth(), embeddedObject.getPrefHeight());
        ePanel.add(viewComponent);
        pane.add(ePanel);
        validateLater(ePanel.getParent());
        return ePanel;
    }

    protected ObjectPainter createPainter() {
        ScrollPanel scrollPanel = new ScrollPanel(this);
        pane.add(scrollPanel);
        return scrollPanel;
    }

    /**
     * Returns null, adding nothing, for elements other than input, textarea and select, and for
     * input types not listed below.
     */
    protected ObjectPainter createElementPainter(DElement element) {

        Component comp = null;
        String type, id;
        String name = element.getLocalName();
        String tag = "";

        if (name.equalsIgnoreCase("input")) {
            tag = "type";
            type = element.getAttribute(tag);
            // A missing type attribute is treated as text.
            if (type == null || type.equalsIgnoreCase("text")) {
                comp = new TextFieldBox(this, element);
            } else if (type.equalsIgnoreCase("password")) {
                comp = new TextFieldBox(this, element);
                ((TextField)comp).setEchoChar('*');
            } else if (type.equalsIgnoreCase("button")) {
                comp = new ButtonBox(this, element, "button");
            } else if (type.equalsIgnoreCase("submit")) {
                comp = new ButtonBox(this, element, "submit");
            } else if (type.equalsIgnoreCase("reset")) {
                comp = new ButtonBox(this, element, "reset");
            } else if (type.equalsIgnoreCase("file")) {
                comp = new FileInputBox(this, element);
            } else if (type.equalsIgnoreCase("checkbox")) {
                comp = new CheckboxBox(this, element, null);
            } else if (type.equalsIgnoreCase("radio")) {

                // Maintain a group of checkboxes for each name
                Checkbox radioGroup = null;
                CheckboxGroup checkboxGroup = null;
                // Radio inputs that share a name share one CheckboxGroup and the one extra
                // Checkbox made with it. A radio without a name gets neither and stands alone.
                if ((id = element.getAttribute("name")) != null) {
                    radioGroup = (Checkbox)checkboxes.get(id);
                    checkboxGroup = (CheckboxGroup)checkboxGroups.get(id);
                    if (checkboxGroup == null) {
                        checkboxGroup = new CheckboxGroup();
                        radioGroup = new Checkbox();
                        radioGroup.setCheckboxGroup(checkboxGroup);
                        checkboxGroups.put(id, checkboxGroup);
                        checkboxes.put(id, radioGroup);
                    }
                }
                comp = new CheckboxBox(this, element, radioGroup);
                if (checkboxGroup != null) {
                    ((Checkbox)comp).setCheckboxGroup(checkboxGroup);
                }

            }
        } else if (name.equalsIgnoreCase("textarea")) {
            comp = new TextAreaPainter(this, element);
        } else if (name.equalsIgnoreCase("select")) {
            tag = "size";
            int count = element.getAttributeAsInt(tag);
            // A size of 1 or less gives a drop-down choice; for example, size 4 gives a list built
            // with count 4.
            if (count <= 1) {
                comp = new ChoicePainter(this, element);
            } else {
                comp = new ListPainter(this, element, count);
            }
        }

        if (comp != null) {
            // Each created widget is added directly to pane, whichever scroll box holds the
            // element.
            pane.add(comp);
        }

        return (ObjectPainter)comp;
    }

    protected Component createFrameComponent() {
        return rootPanel;
    }

    public Image createImage(int width, int height) {
        return rootPanel.createImage(width, height);
    }

    /**
     * The cursor changes only when cursorEnabled is set, and the call is skipped when pane already
     * shows the same cursor.
     */
    public void setCursor(int cursorType) {
        if (cursorEnabled) {
            Cursor c = Cursor.getPredefinedCursor(cursorType);
            if (c != null && c != pane.getCursor()) {
                pane.setCursor(c);
            }
        }
    }

    public boolean doesAutoRepaint() {
        return autoRepaint;
    }

    public void setAutoRepaint(boolean auto) {
        autoRepaint = auto;
    }

    /**
     * Empties pane and resets both the requested and the current scroll offsets to the origin,
     * along with the scrollbars when present.
     */
    public void reqClear() {
        pane.removeAll();
        pane.requestedY = pane.viewY = pane.requestedX = pane.viewX = 0;
        if (verticalScrollbar != null) {
            verticalScrollbar.setValue(0);
            horizontalScrollbar.setValue(0);
        }
    }

    /**
     * Converts the document rectangle to pane coordinates and clips it to the pane. For example,
     * with scroll (100,50), a 400x300 pane and request (80,40,50,30), it shifts to (-20,-10,50,30)
     * and is clipped to (0,0,30,20).
     */
    public void reqRepaint(int x, int y, int width, int height) {
        int scrollX = getScrollX();
        int scrollY = getScrollY();
        int frameW = getPaneWidth();
        int frameH = getPaneHeight();

        x -= scrollX;
        y -= scrollY;
        if (x < 0) {
            // Rectangles lying fully left of or above the visible area are dropped.
            if (x+width <= 0) {
                return; /* We don't cross panels, so we're done */
            }
            width = width + x;
            x = 0;
        }
        if (y < 0) {
            if (y+height <= 0) {
                return; /* We don't cross panels, so we're done */
            }
            height = height + y;
            y = 0;
        }

        // Rectangles starting past the right or bottom edge are dropped; the rest are trimmed to
        // the pane size.
        if (x >= frameW || y >= frameH) {
            return;  /* We don't cross panels, so we're done */
        }
        if (x+width > frameW) {
            width = frameW - x;
        }
        if (y+height > frameH) {
            height = frameH - y;
        }
        if (width > 0 && height > 0) {
            pane.forceFullPaint = true;
            pane.repaint(x, y, width, height);
        }
    }

    public void reqRepaint() {
        pane.repaint();
    }

    /**
     * Validates and repaints only once rootPanel is attached to a parent; otherwise pane is just
     * marked invalid.
     */
    void revalidatePane() {
        pane.invalidate();
        if (rootPanel.getParent() != null) {
            rootPanel.validate();
            pane.repaint();
        }
    }

    public void revalidate() {
        // Defers revalidatePane to the event thread with zero delay, so the layout work never runs
        // in the caller.
        getPilot().getStorm().runOnEventThreadLater(new Runnable() {
            public void run() {
                revalidatePane();
            };
        }, 0);
    }

    public void setPaneBounds(int x, int y, int width, int height) {
        rootPanel.setBounds(x, y, width, height);
    }

    public void setScrollPosition(int x, int y) {
        // Requests rejected by canScroll leave the position unchanged.
        if (!canScroll(x, y)) {
            return;
        }
        if (verticalScrollbar != null) {
            // With scrollbars, the AWT Scrollbar clamps each value to its range, and pane scrolls
            // to the values read back.
            horizontalScrollbar.setValue(x);
            verticalScrollbar.setValue(y);
            pane.scrollTo(horizontalScrollbar.getValue(), verticalScrollbar.getValue());
        } else {
            // Without scrollbars, the position is clamped to the range 0 to max by hand. For
            // example, with maxX 500, x -5 becomes 0 and x 700 becomes 500.
            int maxX = getScrollMaxX();
            int maxY = getScrollMaxY();
            if (x < 0) {
                x = 0;
            } else if (x >= maxX) {
                x = maxX;
            }
            if (y < 0) {
                y = 0;
            } else if (y >= maxY) {
                y = maxY;
            }
            pane.scrollTo(x, y);
        }
    }

    public int getPaneHeight() {
        return pane.getSize().height;
    }


    public int getPaneWidth() {
        return pane.getSize().width;
    }


    public int getScrollY() {
        return pane.viewY;
    }


    public int getScrollX() {
        return pane.viewX;
    }

    /**
     * Does nothing without scrollbars. When scrolling is shown, the vertical bar moves to the west
     * edge, otherwise back east; changing side takes a remove followed by an add.
     */
    public void updateScrollbars(boolean showScrolling) {
        if (verticalScrollbar == null) {
            return;
        }

        if (showScrolling) {
            if (scrollbarsEast) {
                rootPanel.remove(verticalScrollbar);
                rootPanel.add(verticalScrollbar, "West");
                scrollbarsEast = false;
            }
        } else {
            if (!scrollbarsEast) {
                rootPanel.remove(verticalScrollbar);
                rootPanel.add(verticalScrollbar, "East");
                scrollbarsEast = true;
            }
        }
    }

    /**
     * Moving either scrollbar scrolls pane to both current values, keeping the two axes in step.
     */
    public void adjustmentValueChanged(AdjustmentEvent event) {
        pane.scrollTo(horizontalScrollbar.getValue(),
                      verticalScrollbar.getValue());
    }

    /**
     * Builds the pane tree anew: a BorderLayout root with a fresh AutoScrollPanel in the centre
     * and, when enabled, scrollbars on the east and south. pane and rootPanel are replaced, so
     * earlier children stay on the old pane.
     */
    protected void onCursorChanged(int value) {

        rootPanel = new NonFocusPanel(this);
        rootPanel.setLayout(new BorderLayout());

        pane = new AutoScrollPanel(this);
        repaintTimeout = Defs.sysPropertyInt("ice.pilots.html4.awt.repaintTimeout", 200);

        // No scrollbars on PersonalJava
        boolean scrollbarsEnabled = true;
        // Scrollbars are off when ice.browser.pjava is set; otherwise ice.pilots.html4.scrollbars
        // decides, defaulting to on.
        if (Defs.sysPropertyBoolean("ice.browser.pjava")) {
            scrollbarsEnabled = false;
        }
        // User can setup to not use scrollbars
        if (scrollbarsEnabled) {
            scrollbarsEnabled = Defs.sysPropertyBoolean("ice.pilots.html4.scrollbars", true);
        }

        // Users can setup to disable cssCursor programmatically
        if (Defs.sysPropertyBoolean("ice.pilots.html4.cssCursor")) {
            cursorEnabled = false;
        }

        // Detaches this listener from the old scrollbars and resets the side flag before new ones
        // may be made.
        if (verticalScrollbar != null) {
            verticalScrollbar.removeAdjustmentListener(this);
            horizontalScrollbar.removeAdjustmentListener(this);
            verticalScrollbar = null;
            horizontalScrollbar = null;
            scrollbarsEast = true;
        }
        // A value of 2 suppresses scrollbars even when they are enabled.
        if (scrollbarsEnabled && value != 2) {
            verticalScrollbar = new Scrollbar(Scrollbar.VERTICAL);
            horizontalScrollbar = new Scrollbar(Scrollbar.HORIZONTAL);
        }

        rootPanel.add(pane, BorderLayout.CENTER);
        if (verticalScrollbar != null) {
            rootPanel.add(verticalScrollbar, BorderLayout.EAST);
            rootPanel.add(horizontalScrollbar, BorderLayout.SOUTH);
            verticalScrollbar.addAdjustmentListener(this);
            horizontalScrollbar.addAdjustmentListener(this);
        }
    }

    /**
     * Stores only the factory; onCursorChanged must run before the methods that use pane or
     * rootPanel.
     */
    AwtDocPane(TheFactory factory) {
        this.factory = factory;
    }

}
