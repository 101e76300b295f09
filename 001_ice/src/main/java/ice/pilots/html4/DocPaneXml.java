/*
 * Ties a storm document pane to the html4 layout context and pilot. Painting, layout, sizing and
 * selection are passed to the view, and AWT input is turned into DOM UI events dispatched through
 * the view. initialize must run before the other methods, because it sets the pilot and view and
 * records the viewport's document id. resetDocument records a new id later, and checkDocumentId
 * compares against it to refuse work for a replaced document. Subclasses supply the components,
 * painters and event delivery.
 */
package ice.pilots.html4;

import ice.debug.Debug;
import ice.storm.DocPane;
import ice.storm.Viewport;
import ice.util.Defs;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import org.w3c.dom.events.EventListener;

public abstract class DocPaneXml extends DocPane {

  private boolean msieEmulation;
  private int documentId;  
  private ThePilot pilot;
  private LayoutContext view;

  protected final void unfocusFrame() {
    view.getFocusManager().setFrameFocused(false);
  }

  protected final void focusFrame() {
    pilot.viewportBecameActive();
    view.getFocusManager().setFrameFocused(true);
  }
 
  public final ObjectPainter getNodePainter(DNode n) {
    return pilot.getView().getNodePainter(n);
  }

  public final DOMUIEvent createDomUIEvent(int type) {
    DOMUIEvent event = (DOMUIEvent) pilot.getDDocument().createDOMEvent(type);
    return event;
  }
  
  public final void docPaintFixed(Graphics g) {
    view.paintFloats(g);
  }
  
  public final void docPaint(Graphics g) {
    view.paintContent(g);
  }
  
  public final boolean docContainsFixedBoxes() {
    return view.hasPendingFloats();
  }
  
  public final void docSetSelection(int father, int sonIndex, int end, int offset) {
    // The current scroll offsets are passed along with the selection points.
    int deltaX = getScrollX(); int deltaY = getScrollY();
    view.updateSelection(father, sonIndex, end, offset, deltaX, deltaY);
  }

  public final void docClearSelection() {
    view.clearSelectionState(); 
  }

  public final void docPostLayout() {
    view.restoreScroll();
  }

  public final void docLayout(int width, int height) {
    view.relayout(width, height);
  }

  public final int getDocHeight() {
    return view.getContentHeight();
  }

  public final int getDocWidth() {
    return view.getContentWidth();
  }

  public final ThePilot getPilot() {
    return pilot;
  }

  public boolean is_msie_event_emulation() {
    return msieEmulation;
  }
  
  public final boolean checkDocumentId() {
    Viewport vport = pilot.getPilotViewport();
    // False when the pilot has no document or no viewport, or when the viewport has moved to
    // another document since the id was recorded.
    if (pilot.getDocument() == null) return false;
    if (vport!=null && documentId==vport.getDocumentId()) return true;
    if (Debug.trace) Debug.trace("Old id");
    return false;
  }

  /** Repaints the area of the node. */
  final void invalidateNode(DNode node) {
    Rectangle r = new Rectangle();
    pilot.getView().findBoundingBox(node, r);
    // Empty boxes cause no repaint.
    if (r.width > 0 && r.height > 0) reqRepaint(r.x, r.y, r.width, r.height);
  }

  protected abstract void fireUIEvent(DOMUIEvent uiEvent, DNode node);
  protected abstract void dispatchUIEvent(DOMUIEvent uiEvent, DNode node);
  protected abstract void clickNode(DNode node);
  
  /**
   * Copies the modifiers onto the DOM event and dispatches it through the view. Returns false when
   * the default was cancelled (also consuming the AWT event) or already done, and true otherwise.
   */
  public final boolean uiEvent(DOMUIEvent uiEvent, InputEvent sysEvent, EventListener listener) {
    if (listener != null) uiEvent.setListener(listener);
    uiEvent.setSystemEvent(sysEvent);
    uiEvent.setAltKey(sysEvent.isAltDown());
    uiEvent.setCtrlKey(sysEvent.isControlDown());
    uiEvent.setShiftKey(sysEvent.isShiftDown());
    int button = 0;
    int modifiers = sysEvent.getModifiers();
    // Buttons are encoded from the modifier masks: button 1 alone gives 1, with meta 3, with alt
    // 5, with both 7; alt alone gives 4, alt with meta 6, and meta alone 2.
    if((modifiers & InputEvent.BUTTON1_MASK) != 0) {
      if ((modifiers & InputEvent.ALT_MASK)!=0) {
        button = (modifiers & InputEvent.META_MASK)!=0? 7:5;
      } else button = (modifiers & InputEvent.META_MASK)!=0? 3:1; 
    } else if((modifiers & InputEvent.ALT_MASK) != 0) {
      button = (modifiers & InputEvent.META_MASK)!=0? 6:4;      
    } else if ((modifiers & InputEvent.META_MASK) != 0) {
      button = 2; 
      // Under IE emulation a meta-only event is retyped before dispatch.
      if (is_msie_event_emulation()) {
        DOMEvent domEvent = (DOMEvent) uiEvent;	
        domEvent.typeId = 24;
      }
    } 
    uiEvent.setButton((short) button);
    Component comp = sysEvent.getComponent();
    if (comp instanceof ObjectPainter) {
      ObjectPainter painter = (ObjectPainter) comp;
      uiEvent.setObjectPainter(painter);
    }
    view.dispatchUiEvent(uiEvent);  
    switch( ((DOMEvent)uiEvent).typeId ) {
    case 8:
      // key press: hand a possibly changed char code back to the system event
      ((KeyEvent)sysEvent).setKeyChar((char)uiEvent.getCharCode());                              
      break;
    }
    
    if(uiEvent.isDefaultCancelled()) {
      sysEvent.consume();
      return false;
    } else if(uiEvent.isDefaultDone()) {
      return false;
    } else
      return true;
  }
  
  protected final boolean dispatchKeyEvent(Component sysEventSource, KeyEvent sysEvent, EventListener listener) {
    int kIdentifier; 
    int kid = sysEvent.getID();
    // Pressed, released and typed keys map to DOM event types 9, 10 and 8.
    if(kid == KeyEvent.KEY_PRESSED)
      kIdentifier = 9;
    else if(kid == KeyEvent.KEY_RELEASED)
      kIdentifier = 10;
    else 
      kIdentifier = 8;

    DOMUIEvent helpEvent = null;
    int keyCode;
    char charCode;

    if(is_msie_event_emulation()) {
      // IE emulation reports the typed char as the key code and rewrites Delete, Insert and Enter
      // to fixed codes; F1 also prepares a help event.
      if(kid == KeyEvent.KEY_TYPED) {
	charCode = sysEvent.getKeyChar();
	keyCode = (int) charCode;
      } else {
	keyCode = sysEvent.getKeyCode();
	charCode = sysEvent.getKeyChar();
	switch(keyCode) {
	case KeyEvent.VK_F1: 
	  if(keyCode == KeyEvent.VK_F1) 
	    helpEvent = createDomUIEvent(23);
	  break; 
	case KeyEvent.VK_DELETE: keyCode = 0x2E; break;
	case KeyEvent.VK_INSERT: keyCode = 0x2D; break;
	case KeyEvent.VK_ENTER: keyCode = 0xD; break;
	} 
      }
    } else {
      // Otherwise typed keys carry only the char, and pressed or released keys carry only the key
      // code.
      if(kid == KeyEvent.KEY_TYPED) {
	keyCode = 0;
	charCode = sysEvent.getKeyChar();
      } else {
	keyCode = sysEvent.getKeyCode();
	charCode = 0;
      }
    }
    DOMUIEvent uiEvent = createDomUIEvent(kIdentifier);	
    uiEvent.setKeyCode(keyCode); 
    uiEvent.setCharCode(charCode);  

    boolean result = uiEvent( uiEvent, (InputEvent) sysEvent, listener);
    
    // The help event goes out only when the key event's default was not cancelled.
    if(!uiEvent.isDefaultCancelled()) {
      if(helpEvent != null) view.dispatchUiEvent(helpEvent);
    }
    return result;
  }

  protected abstract void addBoxComponent(ObjectBox box, Component comp);
  protected abstract Component getViewComponent();
  protected abstract Container createEmbeddedContainer(EmbeddedObject box, Component comp);

  protected abstract ObjectPainter createPainter();
  protected abstract ObjectPainter createElementPainter(DElement elem);
  protected abstract Component createFrameComponent();
  protected abstract void onCursorChanged(int cursorType);

  /**
   * Records the new document id and resets the cursor, then queues the clear on the AWT event
   * thread; without a viewport nothing changes.
   */
  final void resetDocument() {
    Viewport vport = pilot.getPilotViewport();
    if (vport!=null) {
      documentId = vport.getDocumentId();
      setCursor(Cursor.DEFAULT_CURSOR);
      EventQueue.invokeLater(new Runnable() {
	private final DocPaneXml pane = DocPaneXml.this;
	public void run() {
	  pane.reqClear();
	}
      });
    }
  }

  final void initialize(ThePilot pilot_, LayoutContext view_) {
    pilot = pilot_;
    view = view_;
    // IE emulation is on only when the ice.browser.emulation system property is exactly "ie".
    msieEmulation = "ie".equals(Defs.sysProperty("ice.browser.emulation"));
    Viewport vport = pilot.getPilotViewport();
    documentId = vport.getDocumentId();
    // The view keeps a link back to this pane.
    view.pane = this;
  }
  
}
