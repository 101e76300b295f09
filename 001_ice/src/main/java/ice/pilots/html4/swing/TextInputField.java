/*
 * A JTextField bound to an input element. Document edits copy the text to the element, attribute
 * changes copy state back, and non-empty caret selections are reported. A permanent focus loss
 * with altered text fires the element's change event. AWT events go to the doc pane first, while
 * DOM listeners enter through handleEvent. Text over maxLength is cut by a task queued on the
 * event thread.
 */
package ice.pilots.html4.swing;

import ice.pilots.html4.DAttr;
import ice.pilots.html4.DElement;
import ice.pilots.html4.DInputElement;
import ice.pilots.html4.DOMEvent;
import ice.pilots.html4.ObjectBox;
import ice.pilots.html4.ObjectPainter;

import java.awt.AWTEvent;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;

class TextInputField extends JTextField 
implements DomSyncable, CaretListener, DocumentListener, ObjectPainter, EventListener {
	public void handleEvent(Event e) {
		DOMEvent ode = (DOMEvent)e;
		// Going to super skips this class's processEvent, so the event is not handed to the doc
		// pane again.
		super.processEvent((AWTEvent)ode.getSystemEvent());
		ode.setDefaultDone();
	}
	/**
	 * A permanent loss fires change only if the text differs from the text saved at the first
	 * focus gain, then clears the saved text. Temporary losses keep it.
	 */
	private void fireChangeOnFocusLost(FocusEvent fe) {
		if( ! fe.isTemporary() ) {
			if( ! getText().equals(lastText) ) 
				element.dispatchChange();
			lastText = null;
		}
	}
	private void rememberTextOnFocus(FocusEvent fe) {
		if( lastText == null )
			lastText = getText();
	}
	protected void processFocusEvent(FocusEvent e) {
		int eventID = e.getID();
		if( eventID == FocusEvent.FOCUS_GAINED ) {
			rememberTextOnFocus(e);
		}
		else if( eventID == FocusEvent.FOCUS_LOST ) {
			fireChangeOnFocusLost(e);
		}
		super.processFocusEvent(e);
	}
	protected void processEvent(AWTEvent e) {
		TextInputField delTarget= null;
		int eventID = e.getID();
		// Arrow key presses and releases name this field as the delegate target; other events pass
		// null.
		if ((eventID == KeyEvent.KEY_PRESSED) || (eventID == KeyEvent.KEY_RELEASED)) {
			KeyEvent ke = (KeyEvent)e;
			int code = ke.getKeyCode();
			switch (code) {
			case KeyEvent.VK_LEFT:
			case KeyEvent.VK_RIGHT:
			case KeyEvent.VK_UP:
			case KeyEvent.VK_DOWN:
				delTarget = this;
				break;
			}
		}
		if( docPane.dispatchEvent(this,e,delTarget) ) {
			super.processEvent(e);
		}
	}
	public void syncDom(int x, int y, boolean visible) {
		setLocation(x,y);
		setVisible(visible);
	}
	public void draw(Graphics g) { }  
	public boolean isManagingFocus() { return true; }
	public boolean isFocusTraversable() { return false; }
	public boolean isFocusable() { return true; }
	public boolean getFocusTraversalKeysEnabled() { return false; }
	public void setPainterSize(int width, int height) { setSize(width,height); }
	public int getPrefHeight() { return getPreferredSize().height; }
	public int getPrefWidth() { return getPreferredSize().width; }
	public ObjectBox getBox() { return box; }
	public void setBox(ObjectBox box) {
		this.box = box;
		docPane.addBoxComponent(box, this);
	}
	public void dispose() {
		Container parent = getParent();
		if( parent != null )
			parent.remove(this);
	}
	public void onElementAttrChange(DElement elem, DAttr attr) {
		syncFromElement();
	}
	/**
	 * A Swing document cannot be changed from inside its own listener, so the cut is queued. For
	 * example, maxLength 5, text abcdefg and caret 7 end as abcde with caret 5.
	 */
	private void onTextChanged() {
		// truncate to maxLength later on the event thread
		docPane.getPilot().getStorm().runOnEventThreadLater( new Runnable() {
			public void run() {
				String text = getText();
				int max = maxLength;
				if( text.length() > max ) {
					int dot = getCaretPosition();
					if( dot > max ) dot = max;
					String trunc = text.substring(0,max);
					setText(trunc); 
					setCaretPosition(dot);
				}
			}
		}, 0L);
		// The element gets the current text at once, which may be over the limit. The queued
		// setText fires this listener again with the cut text.
		element.setValue(getText());
	}
	public void caretUpdate(CaretEvent e) {
		int dot = e.getDot();
		int mark = e.getMark();
		// A selection from 2 to 6 is reported as 2, 6 whichever end the caret is at. A bare caret,
		// with dot equal to mark, reports nothing.
		if( dot != mark ) {
			int start, end;
			if( dot < mark ) {
				start = dot;
				end = mark;
			}
			else {
				start = mark;
				end = dot;
			}
			element.dispatchSelection(start,end);
		}
	}
	public void changedUpdate(DocumentEvent e) {
		onTextChanged();
	}
	public void removeUpdate(DocumentEvent e) {
		onTextChanged();
	}
	public void insertUpdate(DocumentEvent e) {
		onTextChanged();
	}
	private void syncFromElement() {
		setEditable( ! element.getReadOnly() );
		setEnabled( ! element.getDisabled());
		int maxlen = element.getMaxLength();
		// Only a positive maxlength replaces the limit. Zero or less keeps the previous one, which
		// starts at 10000.
		if( maxlen > 0 ) maxLength = maxlen;
		String val = element.getValue();
		if( val != null && ! val.equals(getText()) ) {
			setText(val);
		}
	}
	TextInputField(SwingDocPane docPane, DElement elem) {
		this.docPane = docPane;
		this.element = (DInputElement)elem;
		// syncFromElement runs before the document listener is added, so its setText is not copied
		// back to the element.
		syncFromElement();
		int size = elem.getAttributeAsInt("size");
		// A size of zero or less falls back to 20, and one column is added, giving 21 for the
		// default.
		if (size <= 0)
			size = 20;
		setColumns(size+1);
		setFont(new Font("Monospaced", Font.PLAIN, 12));
		setOpaque(true);
		getDocument().addDocumentListener(this);
		addCaretListener(this);
	}
	private String lastText;
	int maxLength = 10000;
	private ObjectBox box;
	private SwingDocPane docPane;
	private DInputElement element;
}
