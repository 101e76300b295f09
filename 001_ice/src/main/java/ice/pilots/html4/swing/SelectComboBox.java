/*
 * A JComboBox showing a select element's options. It is rebuilt from the element when the options
 * change and reselected when the selection changes. AWT events go through the doc pane's
 * handleEvent before Swing's handling. The model's selectable flag is true only while
 * syncSelection sets the index, and false the rest of the time.
 */
package ice.pilots.html4.swing;

import ice.pilots.html4.DAttr;
import ice.pilots.html4.DElement;
import ice.pilots.html4.DOptionElement;
import ice.pilots.html4.DSelectElement;
import ice.pilots.html4.ObjectBox;

import java.awt.AWTEvent;
import java.awt.Container;
import java.awt.Graphics;

import javax.swing.JComboBox;

class SelectComboBox extends JComboBox 
implements DomSyncable, DSelectElement.SelectPainter {
	protected void processEvent(AWTEvent e) {
		if( docPane.handleEvent(this,e) ) 
			super.processEvent(e);
	}
	public void syncDom(int x, int y, boolean visible) {
		setLocation(x,y);
		setVisible(visible);
	}
	public void draw(Graphics g) { }  
	public void addNotify() {
		// A parent exists only once the box has been added, so the next focus target is set here
		// rather than in the constructor.
		super.addNotify();
		setNextFocusableComponent(getParent());
	}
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
		if( box != null ) {
			rebuildModel();
		}
	}
	public void dispose() {
		Container parent = getParent();
		if( parent != null )
			parent.remove(this);
	}
	public void onOptionStructChange() {
		rebuildModel();
	}
	public void onOptionAttrChange(DOptionElement elem, DAttr attr) {
	}
	public void onOptionSelectionChange() {
		syncSelection();
	}
	public void onElementAttrChange(DElement elem, DAttr attr) {
		syncEnabled();
	}
	private void syncEnabled() {
		setEnabled(! element.getDisabled());
	}
	private void syncSelection() {
		model.selectable = true;
		int index = element.getSelectedIndex();
		// An index of -1, or one at or past the item count, leaves the current choice as it is.
		if( index >= 0 && index < getItemCount() )
			setSelectedIndex(index);
		model.selectable = false;
	}
	private void rebuildModel() {
		// A fresh model is built from the element each time, so options added or removed appear
		// after onOptionStructChange.
		model = new SelectComboModel(element);
		setModel( model );
		syncEnabled();
		model.selectable = false;
		syncSelection();
	}
	SelectComboBox(SwingDocPane docPane, DElement elem) {
		this.docPane = docPane;
		this.element = (DSelectElement)elem;
		rebuildModel();
	}
	private SelectComboModel model;
	private ObjectBox box;
	private SwingDocPane docPane;
	private DSelectElement element;
}
