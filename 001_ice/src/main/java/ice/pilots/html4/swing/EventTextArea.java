/*
 * A JTextArea that passes its AWT events to the SwingDocPane before handling them itself. When
 * focus is lost for good and the text has changed, it fires the element's change event. DOM
 * listeners reach it through handleEvent, which runs the wrapped system event through the
 * JTextArea handling directly.
 */
package ice.pilots.html4.swing;

import ice.pilots.html4.DOMEvent;
import ice.pilots.html4.DTextAreaElement;

import java.awt.AWTEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

import javax.swing.JTextArea;

import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;

class EventTextArea extends JTextArea implements EventListener {
	public void handleEvent(Event e) {
		DOMEvent ode = (DOMEvent)e;
		// Calling super skips this class's processEvent, so the event is not handed to the doc
		// pane a second time.
		super.processEvent((AWTEvent)ode.getSystemEvent());
		ode.setDefaultDone();
	}
	protected void processEvent(AWTEvent e) {
		boolean calledSuper = true;
		EventTextArea delTarget= null;
		int eventID = e.getID();
		if ((eventID == KeyEvent.KEY_PRESSED) || (eventID == KeyEvent.KEY_RELEASED)) {
			KeyEvent ke = (KeyEvent)e;
			int code = ke.getKeyCode();
			// Tab presses and releases are consumed. Arrow keys name this area as the delegate
			// target, and every other event passes null.
			switch (code) {
			case KeyEvent.VK_TAB:
				ke.consume();
				break;
			case KeyEvent.VK_LEFT:
			case KeyEvent.VK_RIGHT:
			case KeyEvent.VK_UP:
			case KeyEvent.VK_DOWN:
				delTarget = this;
				break;
			}
		}
		if( docPane.dispatchEvent(this,e,delTarget) ) 
			super.processEvent(e);
		else 
			calledSuper = false;
		// Focus tracking runs only when the doc pane let the event through. lastText keeps the
		// text from the first focus gain across temporary losses, so a permanent loss compares
		// against that text.
		if( calledSuper ) {
			if( eventID == FocusEvent.FOCUS_GAINED ) {
				if( lastText == null )
					lastText = getText();
			}
			else if( eventID == FocusEvent.FOCUS_LOST ) {
				FocusEvent fe = (FocusEvent)e;
				if( ! fe.isTemporary() ) {
					if( ! getText().equals(lastText) ) 
						element.dispatchChange();
					lastText = null;
				}
			}
		}	
	}
	public boolean isFocusable() { return true; }
	public boolean getFocusTraversalKeysEnabled() { return false; }
	public boolean isManagingFocus() { return true; }
	public boolean isFocusTraversable() { return false; }
	EventTextArea(int rows, int columns, SwingDocPane docPane, DTextAreaElement element ) {
		super(rows,columns);
		this.docPane = docPane;
		this.element = element;
	}
	private String lastText;
	private DTextAreaElement element;
	private SwingDocPane docPane;	
}
