/*
 * Shows a select element as a scrolling JList and keeps the two in step in both directions.
 * Element changes arrive through the SelectPainter callbacks, which rebuild the model or redraw
 * the selection. User picks in the list reach the element through valueChanged. The updating flag
 * marks changes made by code so they are not fed back to the element as user choices.
 */
package ice.pilots.html4.swing;

import ice.pilots.html4.DAttr;
import ice.pilots.html4.DElement;
import ice.pilots.html4.DOptionElement;
import ice.pilots.html4.DSelectElement;
import ice.pilots.html4.ObjectBox;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ListScrollPane extends JScrollPane
implements DomSyncable, ListSelectionListener, DSelectElement.SelectPainter {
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
		if( box != null ) {
			rebuildModel();
		}
	}
	public void dispose() {
		Container parent = getParent();
		if( parent != null )
			parent.remove(this);
	}
	/**
	 * JScrollPane's constructor can set colours and font before list is assigned, so each of these
	 * setters checks for null.
	 */
	public void setForeground(Color fg) {
		super.setForeground(fg);
		if( list != null ) list.setForeground(fg);
	}
	public void setBackground(Color bg) {
		super.setBackground(bg);
		if( list != null ) list.setBackground(bg);
	}
	public void setFont(Font f) {
		super.setFont(f);
		if( list != null ) list.setFont(f);
	}
	public void onOptionAttrChange(DOptionElement elem, DAttr attr) {
	}
	public void onOptionSelectionChange() {
		syncSelection();
	}
	public void onOptionStructChange() {
		rebuildModel();
	}
	public void onElementAttrChange(DElement elem, DAttr attr) {
		syncEnabled();
	}
	/**
	 * Walks the options and list rows together by index and reports each row whose state differs.
	 * For example, with options A, B, C, B selected and C now picked, index 1 is reported, and
	 * index 2 too if C still differs at that point.
	 */
	public void valueChanged(ListSelectionEvent e) {
		if( ! updating ) {
			int index = 0;
			DOptionElement child = element.firstDOption();
			while( child != null ) {
				if( child.getSelected() != list.isSelectedIndex(index) )
					element.setSelectedIndexByUser(index);
				child = element.nextDOption(child);
				index++;
			}
		}
	}
	private void syncEnabled() {
		list.setEnabled(! element.getDisabled());
	}
	/**
	 * Rebuilds the list selection from scratch. Single mode uses only getSelectedIndex, and a
	 * negative index leaves nothing selected. Multiple mode adds every selected option by its
	 * position.
	 */
	private void syncSelection() {
		updating = true;
		list.clearSelection();
		if( list.getSelectionMode() == ListSelectionModel.SINGLE_SELECTION ) {
			int index = element.getSelectedIndex();
			if( index >= 0 )
				list.addSelectionInterval(index,index);
		}
		else {
			int index = 0;
			DOptionElement child = element.firstDOption();
			while( child != null ) {
				if( child.getSelected() ) {
					list.addSelectionInterval(index,index);
				}
				child = element.nextDOption(child);
				index++;
			}
		}
		updating = false;
	}
	/**
	 * setModel clears the list selection, so updating is held to keep that change from reaching
	 * valueChanged. syncSelection then sets and clears the flag itself.
	 */
	private void rebuildModel() {
		updating = true;
		list.setModel( new SelectComboModel(element) );
		syncEnabled();
		updating = false;
		syncSelection();
	}
	ListScrollPane(SwingDocPane docPane, DElement elem, int rows) {
		this.docPane = docPane;
		this.element = (DSelectElement)elem;
		list = new KeyNavList(docPane);
		list.setVisibleRowCount(rows);
		int selectionMode = ListSelectionModel.SINGLE_SELECTION;
		// A multiple select allows any set of rows; otherwise only one row can be chosen at a
		// time.
		if( this.element.getMultiple() ) selectionMode = ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;
		list.setSelectionMode(selectionMode);
		// The listener is added last, so selections made while building never reach valueChanged.
		rebuildModel();
		setViewportView(list);
		list.addListSelectionListener(this);
	}
	private JList list;
	private boolean updating;
	private ObjectBox box;
	private SwingDocPane docPane;
	private DSelectElement element;
}
