/*
 * Supplies the default behaviour for DOM events in an HTML view. handleEvent lets the event's own
 * listener run first, records the Ctrl state, then routes each event by typeId to link and
 * image-map activation, focus placement, access keys or key-down handling. Key-down handling moves
 * focus on Tab through the FocusManager, turns Space and Enter into synthetic click events, passes
 * arrow keys to handleGlobalKey, and otherwise scrolls, changes the base font size or copies the
 * selection to the system clipboard. The constructor chooses the focus manager and scroll handler
 * from system properties and registers the focus manager with the renderer. An optional
 * FocusExitHandler can claim focus when Tab runs past either end.
 */
package ice.pilots.html4;

import ice.storm.DocPane;
import ice.util.Defs;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;

import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import ice.dombase.HTML;

/**
 * Special KeyNavigationHandler that implements default navigation behaviour.
 */
class KeyNavigationHandler implements DefaultEventHandler {

  /**
   * Holds the last Tab key code plus 1 when Shift was held, so Tab (9) is stored as 9 and
   * Shift+Tab as 10; -1 means nothing is remembered.
   */
  private long lastKeyCode = -1;
  /**
   * Read through isPaused; while true, handleGlobalKey skips scrolling.
   */
  private boolean paused;
  /**
   * Refreshed from every UI event in handleEvent before dispatch, so isCtrlDown reflects the event
   * being handled.
   */
  private boolean ctrlDown = false;
  ScrollHandler scrollHandler;
  /**
   * When null, a Tab that finds nothing focusable passes -1 straight to setFocusedIndex.
   */
  FocusExitHandler focusExitHandler = null;
  FocusManager focusManager;
  ThePilot pilot;

  public void setFocusExitHandler(FocusExitHandler exitHandler) {
    focusExitHandler = exitHandler;
  }

  public FocusExitHandler getFocusExitHandler() {
    return focusExitHandler;
  }

  /**
   * Acts only on elements with an href, resolving the link against the document and then acting by
   * event type: type 1 opens it, type 5 shows it on the status line, type 6 shows it only for
   * image maps, and type 7 clears the status line.
   */
  private void activateElement(DOMUIEvent evt, DElement el) {
    String link = el.getAttribute(HTML.ATTR_HREF);
    if (link != null) {
      // A bare "#" link gets no image-map suffix and opens nothing on type 1, but its resolved
      // form still reaches the status line on type 5.
      boolean fake = link.equals("#");
      boolean isMap = false;

      // For an ismap image inside a link, the click position is appended as a query, so posX 10
      // and posY 20 turn "map" into "map?10,20".
      if (((DNode)el).nameId == HTML.TAG_A &&
          ((DOMEvent)evt).target instanceof DImageElement && !fake &&
          ((DImageElement) ((DOMEvent)evt).target).getIsMap()) {
        link += "?" + ((DOMEvent)evt).posX + "," + ((DOMEvent)evt).posY;
        isMap = true;
      }

      DDocument doc = pilot.getDDocument();
      // Resolution runs after the map suffix is added, so the coordinates stay part of the
      // resolved URL.
      link = doc.resolveUrl(link);

      switch (((DOMEvent)evt).typeId) {
        case 1: {
          if (fake) {}
          else {
            short btn = evt.getButton();
            // Only buttons 0 and 1 open the link. Button 1 always targets "_blank", while button 0
            // uses the element's target attribute, falling back to doc.getTarget() when it is missing or
            // empty.
            if (btn == 0 || btn == 1) {
              String target = "_blank";
              if (btn == 0) {
                target = el.getAttribute(HTML.ATTR_TARGET);
                if (target == null || target.length() == 0) {
                  target = doc.getTarget();
                }
              }
              pilot.renderContent(link, null, target);
            }
          }
          break;
        }
        case 5: {
          pilot.firePropertyChange("statusLine", null, link);
          break;
        }
        case 6: {
          if (isMap) {
            pilot.firePropertyChange("statusLine", null, link);
          }
          break;
        }
        case 7: {
          pilot.firePropertyChange("statusLine", null, "");
          break;
        }
        default: {
          break;
        }
      }
    }
  }

 private void handleInputClick(DOMUIEvent evt, DInputElement input) {
   // Only type-1 events record the click point on the input or button.
   if (((DOMEvent)evt).typeId==1)
     input.recordClickPoint(((DOMEvent)evt).posX, ((DOMEvent)evt).posY);
 }

  /**
   * Walks up from the event target and notifies the first node that
   * handles activation.
   */
  private void dispatchActivation(DOMUIEvent event) {
    // Walks up through event parents; the first A, AREA, BUTTON or INPUT handles the event and
    // ends the walk, so a span inside a link activates that link.
    DNode target = ((DOMEvent)event).target;
    while (target != null) {
      switch (target.nameId) {
        case HTML.TAG_A: {
          activateElement(event, (DElement)target);
          return;
        }
        case HTML.TAG_AREA: {
          activateElement(event, (DElement)target);
          return;
        }
        case HTML.TAG_BUTTON:
        case HTML.TAG_INPUT: {
          handleInputClick(event, (DInputElement)target);
          return; // Don't continue
        }
      }
      // For other node types, need to check ancestors
      target = DDocument.getEventParent(target, event);
    }
  }

  /**
   * Only the four page and end keys reach the scroll handler; every other key returns false
   * without scrolling.
   */
  private boolean handleScrollKey(int keyCode) {
    switch (keyCode) {
      case KEY_PAGE_DOWN: case KEY_PAGE_UP:
      case KEY_END: case KEY_HOME: {
        return scrollHandler.scrollRequest(keyCode);
      }
      default: {
        return false;
      }
    }
  }

  protected void dispatchClick(DNode target) {
    // Without a document there is nothing to fire into, so the click is dropped.
    DDocument doc = (DDocument)pilot.getDocument();
    if (doc == null) {
      return;
    }
    // The synthetic type-1 event goes back through the document, so it returns to handleEvent and
    // onClick and can activate a link or record an input click.
    DOMEvent evt = doc.createDOMEvent(1);
    // Just fill in what we need
    evt.target = target;
    (doc).fireEvent(evt);
  }

  private void onFocusChanged(DOMUIEvent evt) {
  }

  /**
   * Scrolls just enough to bring the focused node's position into the pane. Horizontally it aligns
   * the left edge or leaves a 5-pixel margin on the right; vertically it aligns the top or the
   * bottom of the box. With py 0, ph 400, q.y 500 and height 20, scrolledY becomes 120.
   */
  private void keepFocusVisible(DOMUIEvent evt) {
    DocPane docPane = pilot.getDocPane();

    Rectangle l = new Rectangle();
    pilot.getView().findBoundingBox((DNode)evt.getTarget(), l);
    Point q = new Point();
    pilot.getView().findPosition ((DNode)evt.getTarget(), q);

    int px = docPane.getScrollX();
    int py = docPane.getScrollY();
    int pw = docPane.getPaneWidth();
    int ph = docPane.getPaneHeight();

    int scrolledX = px;
    int scrolledY = py;
    if (q.x < px || q.x > (px + pw)) {
      if (q.x < px) {
        scrolledX = q.x;
      } else {
        scrolledX = q.x + 5 - pw; // Slight margin
      }
    }
    // Only the node's top point is tested, so a node whose top is inside the pane is left alone
    // even when its box runs past the bottom.
    if (q.y < py || q.y > (py + ph)) {
       if (q.y < py) {
        scrolledY = q.y;
      } else {
         scrolledY = q.y + l.height - ph;
      }
    }
    // A scroll is requested only when either offset changed.
    if (scrolledX != px || scrolledY != py) {
      scrollHandler.scrollRequest(scrolledX, scrolledY);
    }
  }

  /**
   * Handle access key
   */
  private void handleAccessKey (DOMUIEvent evt) {
    // A cancelled event or one without Alt does nothing; the default is prevented only when the
    // focus manager matched the key.
    if (evt.isDefaultCancelled()) {
      return;
    }
    if (evt.getAltKey()) {
      long key = evt.getCharCode();
      // Alt+letter access keys: with Shift up, a char code from 'A' to ']' is raised by 32 before
      // the lookup, so 'B' (66) becomes 98.
      if (!evt.getShiftKey() && key >= 'A' && key <= ']') {
        key += 32;
      }
      if (focusManager.focusByAccessKey(key)) {
        evt.preventDefault();
      }
    }
  }

  private void onMouseOut(DOMUIEvent evt) {}

  /**
   * Handle global navigation key. Return true if processed
   */
  protected boolean handleGlobalKey(int key) {
    // Order matters: focus movement comes first unless Ctrl is held, then scrolling unless paused,
    // then the exit handler. With an exit handler present, its answer is final and isSkippedAt(key) is never
    // tried.
    if (!isCtrlDown() && focusManager.isBlockedAt(key)) {
      return true;
    }

    if (!isPaused() && scrollHandler.scrollRequest(key)) {
      return true;
    }

    if (focusExitHandler != null) {
      boolean exitIntercepted = focusExitHandler.focusExit(key);
      if (exitIntercepted) {
        // Deferred to parent
        focusManager.setFocusedNode((DNode)null);
      }
      return exitIntercepted;
    } else {
      if (!isCtrlDown() && focusManager.isSkippedAt(key)) {
        return true;
      }
    }

    return false;
  }

  /**
   * This covers any keyboard navigation.
   */
  private void handleKeyDown(DOMUIEvent evt) {
    // Skips all built-in key handling once a listener has cancelled the default.
    if (evt.isDefaultCancelled()) {
      return;
    }

    long keyCode = evt.getKeyCode();

    // A Tab repeated with nothing focused is let through once and the memory is reset, so the
    // following Tab moves focus again. Other keys never touch lastKeyCode.
    if (isTabKey(keyCode)) {
      // If we get the same key down & unfocused item, we don't have to fire
      // again.  (This covers hitting shift tab at the top or
      // tab at the bottom
      if (lastKeyCode == (keyCode + (evt.getShiftKey() ? 1 : 0)) &&
          focusManager.getFocusedElement() == null) {
        lastKeyCode = -1;
        return;
      } else {
        // Remember the key together with the shift state
        lastKeyCode = keyCode + (evt.getShiftKey() ? 1 : 0);
      }

      int newFocus = 0;

      if (evt.getShiftKey()) {
        newFocus = focusManager.previousFocusable();
      } else {
        newFocus = focusManager.nextFocusable();
      }

      boolean focusExitIntercepted = false;

      // The exit handler is consulted only when the focus manager returned -1, and both directions
      // report KEY_FOCUS_EXIT.
      if (focusExitHandler != null && (newFocus == -1)) {
        if (evt.getShiftKey()) {
          focusExitIntercepted = focusExitHandler.focusExit(
            KEY_FOCUS_EXIT);
        } else {
          focusExitIntercepted = focusExitHandler.focusExit(
            KEY_FOCUS_EXIT);
        }
      }

      if (focusExitIntercepted) {
        // Deferred to parent
        focusManager.setFocusedNode((DNode)null);
        evt.preventDefault();
      } else {
        // Without interception the new index is applied even when it is -1.
        focusManager.setFocusedIndex(newFocus);
        evt.preventDefault();
      }
    } else if (isSpaceKey(keyCode)) {
      // Only if it's the focused object
      DNode target = focusManager.getFocusedElement();
      if (target == null) {
        return;
      }
      int targetType = target.getNameId();
      if (targetType == HTML.TAG_SELECT) {
        return;
      }
      if (targetType == HTML.TAG_TEXTAREA) {
        return;
      }
      // Text entry inputs keep the space key
      if (targetType == HTML.TAG_INPUT) {
        String type = ((DInputElement)target).getType();
        if ((type == null) || type.equalsIgnoreCase("text") ||
                               type.equalsIgnoreCase("password")) {
           return;
        }
      }
      dispatchClick(target);
      evt.preventDefault();
    } else if (isEnterKey(keyCode)) {
      // Need to verify if this is a button... just focused
      DNode target = focusManager.getFocusedElement();
      if (target == null) {
        return;
      }
      if (target instanceof DInputElement) {
        DInputElement inputTarget = (DInputElement)target;
        String type = inputTarget.getType();
        if (type.equalsIgnoreCase("text") || type.equalsIgnoreCase("password")) {
          DFormElement form = inputTarget.getDForm();
          // Enter in a text field cancels the default only when the form exists and submitImplicitly() returns
          // true.
          if (form != null && form.submitImplicitly()) {
            evt.preventDefault();
          }
        } else if (type.equalsIgnoreCase("button") ||
           type.equalsIgnoreCase("submit") || type.equalsIgnoreCase("image") ||
           type.equalsIgnoreCase("reset")) {
             dispatchClick(target);
            evt.preventDefault();
        }
      } else if (target instanceof DHrefElement) {
         dispatchClick(target);
         evt.preventDefault();
      }
    } else if (isArrowKey(keyCode) && !evt.altKey) {
        if (handleGlobalKey((int)keyCode)) {
          evt.preventDefault();
        }
    } else {
      if (evt.getObjectPainter() != null) {
        return; // Keyboard events handled by text entry area within
      }
      // Scroll keys take priority; only if none applies are codes 107 and 109 (font size ±16) and,
      // with Ctrl, 45, 67, 88 and 155 (copy) checked.
      if (!handleScrollKey((int)keyCode)) {
        switch ((int)keyCode) {
          case 107: {
            adjustFontSize(16);
            evt.preventDefault();
            break;
          }
          case 109: {
            adjustFontSize(-16);
            evt.preventDefault();
            break;
          }
          case 45:
          case 67:
          case 88:
          case 155: {
            if (evt.getCtrlKey()) {
              copySelection();
              evt.preventDefault();
            }
            break;
          }
        }
      } else {
        evt.preventDefault();
      }
    }
  }

  private void onClick(DOMUIEvent evt) {
    dispatchActivation(evt);
  }

  private void onLoad(DOMUIEvent evt) {}

  /**
   * Finds the nearest node with name id 15, searching upward and stopping
   * at a node with name id 13.
   */
  private DNode findEnclosingBlock(DNode n) {
    // Returns the nearest BUTTON at or above n, stopping at BODY or the root, or null when neither
    // search finds one.
    DNode lastOne = null;
    while (n != null && n.getNameId() != HTML.TAG_BODY) {
      if (n.getNameId() == HTML.TAG_BUTTON) {
        lastOne = n;
        break;
      }
      n = (DNode)n.getParentNode();
    }
    return lastOne;
  }

  private void focusNearestElement(DOMUIEvent evt) {
    // Prefers an enclosing button so a press on its inner text focuses the button, then climbs to
    // the first displayed DElement; null is passed on when none exists.
    DNode n = (DNode)evt.getTarget();
    DNode enclosing = findEnclosingBlock(n);
    if (enclosing == null) {
      enclosing = n;
    }

    while (enclosing != null && (!(enclosing instanceof DElement) ||
           !((DElement)enclosing).isDisplayed())) {
      enclosing = DDocument.getEventParent(enclosing, evt);
    }
    focusManager.setFocusedNode(enclosing);
  }

   private void onMouseDown(DOMUIEvent evt) {
    dispatchActivation(evt);
   }

   private void onMouseUp(DOMUIEvent evt) {
    dispatchActivation(evt);
  }

   private void onMouseOver(DOMUIEvent evt) {
      dispatchActivation(evt);
   }

  /**
   * This is the main handleEvent, triggered via bubbling from the event node,
   * which could in theory be quite far down the tree.
   */
  public void handleEvent(Event e) {
    // An event already marked default-done is left alone, and the event's own listener can stop
    // default handling by marking it done.
    DOMEvent evt = (DOMEvent)e;

    if (evt.isDefaultDone()) {
      return;
    }

    EventListener l = evt.getListener();
    if (l != null) {
      l.handleEvent(evt);
      if (evt.isDefaultDone()) {
        return; // Stop default handling
      }
    }

    if (evt instanceof DOMUIEvent) {
      // Just grab it from every uievent
      ctrlDown = ((DOMUIEvent)evt).getCtrlKey();
    }

    switch (evt.typeId) {
      case 1: {
        onClick((DOMUIEvent)evt);
        break;
      }

      case 3: {
        focusNearestElement((DOMUIEvent)evt);
        break;
      }

      case 4: {
        onLoad((DOMUIEvent)evt);
        break;
      }

      case 5: {
        onMouseUp((DOMUIEvent)evt);
        break;
      }

      case 6: {
        onMouseOver((DOMUIEvent)evt);
        break;
      }

      case 7: {
        onMouseDown((DOMUIEvent)evt);
        break;
      }

      case 8: {
        handleAccessKey((DOMUIEvent)evt);
        break;
      }

      case 9: {
        handleKeyDown((DOMUIEvent)evt);
        break;
      }

      case 10: {
        onMouseOut((DOMUIEvent)evt);
        break;
      }

      case 21: {
        this.keepFocusVisible((DOMUIEvent)evt);
        break;
      }

      case 22: {
        this.onFocusChanged((DOMUIEvent)evt);
        break;
      }

      default: {
        break;
      }
    }
  }

  private void adjustFontSize(int amount) {
    // Adds the amount to the current base font size with no bound here, so two calls with -16
    // lower it by 32.
    LayoutContext layoutContext = pilot.getRenderer();
    layoutContext.setBaseFontSize(layoutContext.getBaseFontSize() +  amount);
  }

  protected boolean isPaused() {
    return paused;
  }

  protected boolean isCtrlDown() {
    return ctrlDown;
  }

  protected boolean isArrowKey(long key) {
    return (key == KEY_UP || key == KEY_DOWN ||
            key == KEY_LEFT || key == KEY_RIGHT);
  }

  protected boolean isEnterKey(long key) {
    return (key == KEY_LINE_FEED || key == KEY_ENTER);
  }

  protected boolean isSpaceKey(long key) {
    return key == KEY_SPACE;
  }

  protected boolean isTabKey(long key) {
    return key == KEY_TAB;
  }

  private void copySelection() {
    // A null or empty selection leaves the clipboard unchanged; the StringSelection serves as both
    // contents and owner.
    String txt = pilot.getSelectedText();
    if (txt != null && txt.length() > 0) {
      Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
      StringSelection selection = new StringSelection(txt);
      clip.setContents(selection, selection);
    }
  }

  static final int KEY_HOME = 36;
  static final int KEY_END = 35;
  static final int KEY_PAGE_UP = 33;
  static final int KEY_PAGE_DOWN = 34;
  static final int KEY_RIGHT = 39;
  static final int KEY_LEFT = 37;
  static final int KEY_DOWN = 40;
  static final int KEY_UP = 38;
  /**
   * isEnterKey accepts both 13 and '\n' (10) as Enter.
   */
  static final int KEY_ENTER = 13;
  static final int KEY_LINE_FEED = '\n';
  static final int KEY_SPACE = java.awt.event.KeyEvent.VK_SPACE;
  static final int KEY_F1 = java.awt.event.KeyEvent.VK_F1;
  /**
   * Sent to the focus exit handler when Tab or Shift+Tab finds nothing left to focus.
   */
  static final int KEY_FOCUS_EXIT = 411;
  static final int KEY_TAB = java.awt.event.KeyEvent.VK_TAB;

  KeyNavigationHandler(ThePilot pilot) {
    this.pilot = pilot;

    // The renderer gets the same focus manager this handler uses, so both act on one focus state.
    LayoutContext layoutContext = pilot.getRenderer();

    // Enable new direction focus manager
    String defPropDF = Defs.sysProperty("ice.browser.directionFocus");
    if ( (defPropDF != null)  && (defPropDF.equalsIgnoreCase("true"))) {
    focusManager = new DirectionFocusManager(pilot.getDDocument(),layoutContext,pilot);
    }

    else{
    focusManager = new FocusManager(pilot.getDDocument(), layoutContext,pilot);
    }

    layoutContext.setFocusManager(focusManager);

    // Only "smooth", in any case, selects SmoothScrollHandler; any other value gives the plain
    // ScrollHandler.
    String defProp = Defs.sysProperty("ice.browser.scroll");
    if ( (defProp != null)  && (defProp.equalsIgnoreCase("smooth"))) {
      scrollHandler = new SmoothScrollHandler(pilot);
    }
    else {
      scrollHandler = new ScrollHandler(pilot);
    }
  }
}
