/*
 * Wraps an EventTextArea in a scroll pane and binds it to a textarea element. Every document edit
 * copies the whole text to the element, and attribute changes copy the value and read-only state
 * back. A non-empty caret selection is reported to the element. Key and focus handling live in the
 * EventTextArea.
 */
package ice.pilots.html4.swing;

import ice.pilots.html4.DAttr;
import ice.pilots.html4.DElement;
import ice.pilots.html4.DTextAreaElement;
import ice.pilots.html4.ObjectBox;
import ice.pilots.html4.ObjectPainter;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class TextAreaScrollPane extends JScrollPane 
implements DomSyncable, CaretListener, DocumentListener, ObjectPainter {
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
	/**
	 * JScrollPane's constructor can call these setters before textArea is assigned, hence the null
	 * checks.
	 */
	public void setForeground(Color fg) {
		super.setForeground(fg);
		if( textArea != null ) textArea.setForeground(fg);
	}
	public void setBackground(Color bg) {
		super.setBackground(bg);
		if( textArea != null ) textArea.setBackground(bg);
	}
	public void setFont(Font f) {
		super.setFont(f);
		if( textArea != null ) textArea.setFont(f);
	}
	public void caretUpdate(CaretEvent e) {
		int dot = e.getDot();
		int mark = e.getMark();
		// Empty selections are ignored, and start and end are put in order. Dragging back from 8
		// to 3 gives dot 3 and mark 8, which is reported as 3 to 8.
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
	public void onElementAttrChange(DElement elem, DAttr attr) {
		syncFromElement();
	}
	public void changedUpdate(DocumentEvent e) {
		element.setValue(textArea.getText());
	}
	public void removeUpdate(DocumentEvent e) {
		element.setValue(textArea.getText());
	}
	public void insertUpdate(DocumentEvent e) {
		element.setValue(textArea.getText());
	}
	private void syncFromElement() {
		textArea.setEditable( ! element.getReadOnly() );
		// An equal value is skipped, so it does not fire the document listener and write the same
		// text back.
		String val = element.getValue();
		if( val != null && ! val.equals(textArea.getText()) ) {
			textArea.setText(val);
		}
	}
	TextAreaScrollPane(SwingDocPane docPane, DElement elem) {
		this.docPane = docPane;
		this.element = (DTextAreaElement)elem;
		int rowCount = elem.getAttributeAsInt("rows");
		int columnCount = elem.getAttributeAsInt("cols");
		// A negative attribute falls back to 3 rows or 20 columns; zero is passed through
		// unchanged.
		if (rowCount < 0)
			rowCount = 3;
		if (columnCount < 0)
			columnCount = 20;
		this.textArea = new EventTextArea(rowCount, columnCount, docPane, this.element);
		setViewportView(textArea);
		syncFromElement();
		// set caret position to top
		textArea.setCaretPosition(0);
		// Listeners are added after the initial text and caret are set, so neither setup step
		// writes to the element or reports a selection.
		textArea.getDocument().addDocumentListener(this);
		textArea.addCaretListener(this);
		setOpaque(true);
	}
	private ObjectBox box;
	private SwingDocPane docPane;
	private DTextAreaElement element;
	private JTextArea textArea;
}
