/*
 * A JRadioButton that mirrors an input element's checked and disabled state and may belong to a
 * ButtonGroup. Events pass the doc pane's handleEvent before Swing sees them. Mouse events are
 * then consumed without Swing's own mouse handling, so a click does not toggle the button through
 * Swing.
 */
package ice.pilots.html4.swing;

import ice.pilots.html4.DAttr;
import ice.pilots.html4.DElement;
import ice.pilots.html4.DInputElement;
import ice.pilots.html4.ObjectBox;
import ice.pilots.html4.ObjectPainter;

import java.awt.AWTEvent;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

class RadioButtonInput extends JRadioButton
implements DomSyncable, ObjectPainter {
	protected void processEvent(AWTEvent e) {
		if( docPane.handleEvent(this,e) )
			super.processEvent(e);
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
		// Leaving the group as well means the group no longer tracks this button after disposal.
		if( group != null )
			group.remove(this);
	}
	protected void processMouseEvent(MouseEvent e) {
		e.consume();
	}
	public void onElementAttrChange(DElement elem, DAttr attr) {
		syncEnabled();
		// When the element is now unchecked but this button is on, the sibling is selected instead
		// of calling setSelected(false). Otherwise the button takes the element's checked state
		// directly.
		if( isSelected() != element.getChecked() ) {
			if( isSelected() && sibling != null )
				sibling.setSelected(true);
			else 
				setSelected( element.getChecked() );
		}
	}
	private void syncEnabled() {
		setEnabled( ! element.getDisabled());
	}
	RadioButtonInput(SwingDocPane docPane, DElement elem, JRadioButton sibling, ButtonGroup group) {
		this.docPane = docPane;
		this.element = (DInputElement)elem;
		this.sibling = sibling;
		this.group = group;
		setSelected( this.element.getChecked() );
		syncEnabled();
		// With no border and no opaque background, only the button graphic itself is painted.
		setBorder(null);
		setOpaque(false);
		if( group != null )
			group.add(this);
	}
	private ButtonGroup group;
	private JRadioButton sibling;
	private ObjectBox box;
	private SwingDocPane docPane;
	private DInputElement element;
}
