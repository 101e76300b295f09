/*
 * A modal dialog for editing the viewer frame's bookmarks, shown as a one-column table of titles.
 * A local title vector copies the bookmark map's keys, and every move, remove or rename applies
 * the same index operation to both, so table row i stays matched to map entry i. All buttons share
 * one action listener that dispatches by source, and each change of selection recomputes which
 * buttons are enabled. Close, Escape and window closing dispose the dialog and null out its
 * fields, so an instance cannot be used again afterwards.
 */
package com.borland.primetime.help.viewer;

import com.brabetix.runtimehelp.ClassLookupFallback;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class BookmarkEditor extends JDialog {
  /**
   * Kept in fields so clearResources can detach them again.
   */
  private LocalListModel listModel;
  private LocalKeyListener keyListener;
  private LocalActionListener actionListener;

  //Variables
  Vector         bookmarkTitles;
  JPanel         contentPane;
  JTable         bookmarkTable;
  JLabel         statusLabel;
  JButton removeButton;
  JButton clearButton;
  JButton closeButton;
  JButton moveToTopButton ;
  JButton moveUpButton;
  JButton moveDownButton;
  JButton moveToBottomButton;
  JButton openButton;
  /**
   * Null when the no-argument constructor is used; hasBookmarks is then false and the table has no
   * rows.
   */
  ViewerFrame viewerFrame;

  private void createButtons(){
    removeButton = new JButton(Res.removeLabel);
    removeButton.setMnemonic(Res.removeMnemonic.charAt(0));
    clearButton = new JButton(Res.clearLabel);
    clearButton.setMnemonic(Res.clearMnemonic.charAt(0));
    closeButton = new JButton(Res.closeLabel);
    closeButton.setMnemonic(Res.closeMnemonic.charAt(0));
    moveToTopButton = new JButton(Res.moveToTopLabel);
    moveToTopButton.setMnemonic(Res.moveToTopMnemonic.charAt(0));
    moveUpButton = new JButton(Res.moveUpLabel);
    moveUpButton.setMnemonic(Res.moveUpMnemonic.charAt(0));
    moveDownButton = new JButton(Res.moveDownLabel);
    moveDownButton.setMnemonic(Res.moveDownMnemonic.charAt(0));
    moveToBottomButton = new JButton(Res.moveToBottomLabel);
    moveToBottomButton.setMnemonic(Res.moveToBottomMnemonic.charAt(0));
    openButton = new JButton(Res.openLabel);
    openButton.setMnemonic(Res.openMnemonic.charAt(0));
    bookmarkTable = new JTable();
    JScrollPane scroll = new JScrollPane();
    scroll.getViewport().setView(bookmarkTable);
    scroll.setBorder(BorderFactory.createLoweredBevelBorder());
    bookmarkTable.setDefaultRenderer(
      String.class,
      new DefaultTableCellRenderer() {
        public Component getTableCellRendererComponent(
          JTable table,
          Object value,
          boolean isSelected,
          boolean hasFocus,
          int row,
          int column) {
          // Uses the cell text as its tooltip, so a title cut off by the column width can still be
          // read in full.
          super.setToolTipText((String)value);
          return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
      });
    contentPane = (JPanel)getContentPane();
    contentPane.setLayout(new GridBagLayout());
    // The table fills column 0 across all eight rows and takes all spare space; buttons stack in
    // column 1, where the 0.5 weights on "to bottom" and "clear" leave gaps under them that split
    // the buttons into groups.
    contentPane.add(scroll, new GridBagConstraints(0, 0, 1, 8, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(8, 8, 8, 0),
        0, 0));
    contentPane.add(moveToTopButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(8, 8, 0, 8),
        0, 0));
    contentPane.add(moveUpButton, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(8, 8, 0, 8),
        0, 0));
    contentPane.add(moveDownButton, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(8, 8, 0, 8),
        0, 0));
    contentPane.add(moveToBottomButton, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.5, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(8, 8, 0, 8),
        0, 0));
    contentPane.add(removeButton, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(8, 8, 0, 8),
        0, 0));
    contentPane.add(clearButton, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.5, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(8, 8, 0, 8),
        0, 0));
    contentPane.add(openButton, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(8, 8, 0, 8),
        0, 0));
    contentPane.add(closeButton, new GridBagConstraints(1, 7, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(8, 8, 8, 8),
        0, 0));
  }

  private void addListeners(){
    actionListener = new LocalActionListener();
    removeButton.addActionListener(actionListener);
    clearButton.addActionListener(actionListener);
    closeButton.addActionListener(actionListener);
    moveToTopButton.addActionListener(actionListener);
    moveUpButton.addActionListener(actionListener);
    moveDownButton.addActionListener(actionListener);
    moveToBottomButton.addActionListener(actionListener);
    openButton.addActionListener(actionListener);

    // Several separate rows can be selected, which is why the move methods work on arrays of row
    // indices.
    bookmarkTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    listModel = new LocalListModel();
    bookmarkTable.setModel(listModel);
    // Selects the first row whenever a bookmark map exists; hasBookmarks does not check whether
    // the map has any entries.
    if(hasBookmarks())
      bookmarkTable.setRowSelectionInterval(0,0);

    keyListener = new LocalKeyListener();
    bookmarkTable.addKeyListener(keyListener);
    bookmarkTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        updateButtonStates();
      }
    });
    // Added to the dialog as well as the table, so Escape closes the dialog wherever the focus is.
    addKeyListener(keyListener);
  }

  /**
   * Must run last: afterwards every field is null, so any handler or model call that follows would
   * throw NullPointerException.
   */
  private void clearResources() {
    clearButton.removeActionListener(actionListener);
    closeButton.removeActionListener(actionListener);
    removeButton.removeActionListener(actionListener);
    moveToTopButton.removeActionListener(actionListener);
    moveUpButton.removeActionListener(actionListener);
    moveDownButton.removeActionListener(actionListener);
    moveToBottomButton.removeActionListener(actionListener);
    openButton.removeActionListener(actionListener);
    bookmarkTitles.clear();
    // Swapping in an empty model detaches LocalListModel before its backing vector is set to null.
    bookmarkTable.setModel(new DefaultTableModel());
    bookmarkTable.removeKeyListener(keyListener);
    removeKeyListener(keyListener);
    removeAll();
    getContentPane().removeAll();
    actionListener = null;
    keyListener = null;
    statusLabel = null;
    bookmarkTable = null;
    contentPane = null;
    bookmarkTitles = null;
    listModel = null;
    moveToTopButton = null;
    moveUpButton = null;
    moveDownButton = null;
    moveToBottomButton = null;
    openButton = null;
    clearButton = null;
    closeButton = null;
    removeButton = null;
  }

  private void openSelected(){
    int index = bookmarkTable.getSelectedRow();
    if(index != -1 && viewerFrame != null){
      // The selected row is used directly as the map index, which holds only while titles and map
      // share one order; the dialog closes after navigating.
      String URL = (String)viewerFrame.getBookmarks().get(index);
      viewerFrame.getBrowser().gotoLocation(URL);
      close();
    }
  }

  private void moveToBottom(){
    // stopCellEditing commits a pending edit through setValueAt; if the editor refuses, the edit
    // is cancelled so it cannot land on a row that has moved.
    if(bookmarkTable.isEditing() && !bookmarkTable.getCellEditor().stopCellEditing())
      bookmarkTable.editingCanceled(null);
    int[] selected = bookmarkTable.getSelectedRows();
    for(int i = 0;i < selected.length;i++){
      // Rows arrive in ascending order, and each row already sent to the end shifts the later ones
      // up by one, hence minus i: with rows {1,3} out of 5, row 1 moves first and old row 3 is
      // then at 2.
      int pos = selected[i] - i;
      viewerFrame.getBookmarks().moveLast(pos);
      bookmarkTitles.add(bookmarkTitles.remove(pos));
    }

    // The moved rows now fill the last positions: with 5 rows and two selected, the selection
    // becomes rows 4 and 3.
    int offset = bookmarkTitles.size() - 1;
    for(int i = 0;i < selected.length;i++)
      selected[i] = offset - i;

    bookmarkTable.clearSelection();
    for(int i = 0;i < selected.length; i++)
      bookmarkTable.addRowSelectionInterval(selected[i],selected[i]);

    bookmarkTable.updateUI();
    updateButtonStates();
  }

  private void moveDown(){
    if(bookmarkTable.isEditing() && !bookmarkTable.getCellEditor().stopCellEditing())
      bookmarkTable.editingCanceled(null);
    int[] selected = bookmarkTable.getSelectedRows();
    // Works from the lowest selected row upward, and a row moves only if it is not part of a block
    // already packed at the bottom: with 5 rows and {2,4}, row 4 fails 4 < 4 and stays, while row
    // 2 passes 2 < 3 and becomes 3.
    for(int i = selected.length - 1;i >= 0;i--){
      //make sure that index doesn't go out of bounds
      if(selected[i] < bookmarkTitles.size() - (selected.length - i)){
        viewerFrame.getBookmarks().moveBackward(selected[i]);
        bookmarkTitles.add(selected[i] + 1, bookmarkTitles.remove(selected[i]));
        selected[i] = selected[i] + 1;
      }
    }

    bookmarkTable.clearSelection();
    for(int i = 0;i < selected.length;i++)
      bookmarkTable.addRowSelectionInterval(selected[i],selected[i]);

    bookmarkTable.updateUI();
    updateButtonStates();
  }

  private void moveUp(){
    if(bookmarkTable.isEditing() && !bookmarkTable.getCellEditor().stopCellEditing())
      bookmarkTable.editingCanceled(null);
    int[] selected = bookmarkTable.getSelectedRows();
    for(int i = 0;i < selected.length;i++){
      // A row moves only if it is not part of a block already packed at the top: with {0,2}, row 0
      // fails 0 > 0 and stays, while row 2 passes 2 > 1 and becomes 1. The ascending order means
      // the row above has already been handled.
      if(selected[i] > i){
        viewerFrame.getBookmarks().moveForward(selected[i]);
        bookmarkTitles.add(selected[i] - 1, bookmarkTitles.remove(selected[i]));
        selected[i] = selected[i] - 1;
      }
    }

    bookmarkTable.clearSelection();
    for(int i = 0;i < selected.length;i++)
      bookmarkTable.addRowSelectionInterval(selected[i],selected[i]);

    bookmarkTable.updateUI();
    updateButtonStates();
  }

  private void moveToTop(){
    if(bookmarkTable.isEditing() && !bookmarkTable.getCellEditor().stopCellEditing())
      bookmarkTable.editingCanceled(null);
    int[] selected = bookmarkTable.getSelectedRows();
    for(int i = 0;i < selected.length;i++){
      // Takes the selected rows from last to first; each row moved to index 0 pushes the rows
      // still waiting down by i. With {1,3}, old row 3 goes first, then old row 1, now at 2, so
      // the two end up at the top in their old order.
      int pos = selected[selected.length - 1 - i] + i;
      viewerFrame.getBookmarks().moveFirst(pos);
      bookmarkTitles.insertElementAt(bookmarkTitles.remove(pos), 0);
    }

    // The moved rows now fill positions 0 to length-1.
    for(int i = 0;i < selected.length;i++)
      selected[i] = i;

    bookmarkTable.clearSelection();
    for(int i = 0;i < selected.length;i++)
      bookmarkTable.addRowSelectionInterval(selected[i],selected[i]);

    bookmarkTable.updateUI();
    updateButtonStates();
  }

  private void clearAll(){
    // Clears the map only when one exists, then empties the titles and closes the dialog.
    if(hasBookmarks())
      getBookmarks().clear();

    bookmarkTitles.clear();
    close();
  }

  private void removeSelected(){
    if(bookmarkTable.isEditing())
      bookmarkTable.editingCanceled(null);
    int[] selected = bookmarkTable.getSelectedRows();
    if (selected == null || selected.length == 0) return;
    bookmarkTable.clearSelection();

    // Removing from the highest index down keeps the lower indices still to be removed valid.
    for(int i = selected.length - 1;i >= 0;i--){
      viewerFrame.getBookmarks().remove(selected[i]);
      bookmarkTitles.remove(selected[i]);
    }

    // Selects the row now at the first removed index, or the last row if that index is past the
    // end: with 5 rows, removing {3,4} leaves 3 and selects row 2. When no rows are left, next is
    // -1 and nothing is selected.
    int next = selected[0] > bookmarkTitles.size() - 1 ? bookmarkTitles.size() - 1 : selected[0];
    if(next >= 0)
      bookmarkTable.setRowSelectionInterval(next, next);
    bookmarkTable.updateUI();
    updateButtonStates();
  }

  private void loadBookmarkTitles(){
    bookmarkTitles = new Vector();
    if(hasBookmarks()){
      // The table order comes from the order of keys(), which must match the indices used by
      // moveFirst, moveLast, rename and the other map calls.
      Enumeration e = getBookmarks().keys();
      while(e.hasMoreElements())
        bookmarkTitles.add(e.nextElement());
    }
  }

  /**
   * Returns null when there is no frame or the frame has no OrderedMap.
   */
  private OrderedMap getBookmarks(){
    OrderedMap map = null;
    if(hasBookmarks())
      map = viewerFrame.getBookmarks();
    return map;
  }

  private void updateButtonStates(){
    boolean hasBookmarks = hasBookmarks();
    // getSelectedRow gives the lowest selected row, so with several rows selected the move buttons
    // are enabled or disabled by that row alone.
    int selection = bookmarkTable.getSelectedRow();
    boolean hasSelection = selection >= 0;

    removeButton.setEnabled(hasSelection);
    clearButton.setEnabled(hasBookmarks);
    moveToTopButton.setEnabled(hasSelection && selection != 0);
    moveUpButton.setEnabled(hasSelection && selection != 0);
    moveDownButton.setEnabled(hasSelection && selection != bookmarkTitles.size() - 1);
    moveToBottomButton.setEnabled(hasSelection && selection != bookmarkTitles.size() - 1);
    openButton.setEnabled(hasSelection);
  }

  private boolean hasBookmarks(){
    boolean result = false;
    // instanceof is false for null, so this is true exactly when the frame exists and its
    // bookmarks are an OrderedMap, even an empty one.
    if(viewerFrame != null && viewerFrame.getBookmarks() != null && viewerFrame.getBookmarks() instanceof OrderedMap)
      result = true;
    return result;
  }
  /**Component initialization*/
  private void initialize()
  {
    // Order matters: createButtons creates the table, and the titles must be loaded before
    // addListeners installs the model that reads them.
    createButtons();
    loadBookmarkTitles();
    addListeners();
    this.setSize(500, 450);
  }

  protected void processWindowEvent(WindowEvent e) {
    super.processWindowEvent(e);
    // Resources are released after the event has been passed on to super, then the dialog is
    // disposed.
    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
      releaseResources();
      this.dispose();
    }
  }

  void close() {
    // Disposed first so the window is gone before its components are emptied and nulled.
    this.dispose();
    clearResources();
  }

  void releaseResources() {
    clearResources();
  }

  /**
   * Turns the checked ClassNotFoundException into an error so the call can be used inline in
   * getColumnClass.
   */
  static Class classForName(String clname) {
    try {
      return Class.forName(clname);
    }
    catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

  /**
   * Filled on the first getColumnClass call and reused after that.
   */
  static Class stringClass;

  /**
   * Runs the dialog with no frame, so the table is empty; look-and-feel failures are ignored.
   * Because the dialog is modal, show blocks until it closes, and then the JVM exits.
   */
  public static void main(String[] args){

    try {
      //Set Look and Feel
        ClassLookupFallback.installLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    }
    catch(UnsupportedLookAndFeelException e){}
    catch(IllegalAccessException e){}
    catch(InstantiationException e){}
    catch(ClassNotFoundException e){}

    BookmarkEditor be = new BookmarkEditor();
    be.show();
    System.exit(0);

  }

  public BookmarkEditor(ViewerFrame viewerFrame){
    // Modal, so the show() call at the end blocks until the dialog is closed, and by then
    // clearResources has run; the dialog opens 50 pixels to the right of the frame.
    super(viewerFrame, Res.bookmarkEditorTitle, true);
    this.viewerFrame = viewerFrame;
    initialize();
    this.setLocation(this.viewerFrame.getLocation().x + 50, this.viewerFrame.getLocation().y);
    updateButtonStates();
    show();
  }

  /**Construct the dialog*/
  public BookmarkEditor(){
    // A new frame serves as owner, and the title is null.
    super(new Frame(), null, true);
    //Component initialization
    initialize();
    updateButtonStates();
  }


  //Begin Listener classes
  class LocalListModel implements TableModel{

    /**
     * The count comes from the map's size, which equals the title vector's size only while the two
     * are kept in step.
     */
    public int getRowCount() {
      int count = 0;
      if(hasBookmarks())
        count =  getBookmarks().size();
      return count;
    }

    public int getColumnCount() {
      return 1;
    }

    public String getColumnName(int columnIndex) {
      return Res.bookmarkColumnName;
    }

    public Class getColumnClass(int columnIndex) {
      return stringClass == null?
        (stringClass = BookmarkEditor.classForName("java.lang.String")) :
        stringClass;
    }

    /**
     * Every cell can be edited; a finished edit arrives in setValueAt.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
      return true;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
      return bookmarkTitles.get(rowIndex);
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
      // Renames by index in both the title vector and the map, keeping them matched.
      bookmarkTitles.set(rowIndex, aValue);
      getBookmarks().rename(rowIndex, aValue);
    }

    /**
     * Listeners are ignored; the move and remove methods repaint the table with updateUI instead.
     */
    public void addTableModelListener(TableModelListener l) {}

    public void removeTableModelListener(TableModelListener l) {}
  }

  class LocalKeyListener implements KeyListener{

    public void keyTyped(KeyEvent e) {}

    public void keyPressed(KeyEvent e) {
      if(e.getKeyCode() == KeyEvent.VK_ESCAPE)
        close();
    }

    public void keyReleased(KeyEvent e) {}
  }

  class LocalActionListener implements ActionListener{
    /**
     * Dispatches by comparing the event source with each button field by identity.
     */
    public void actionPerformed(ActionEvent e) {

      Object sourceObject = e.getSource();
      if(sourceObject == removeButton)
        removeSelected();
      else if (sourceObject == clearButton)
        clearAll();
      else if(sourceObject == moveToTopButton)
        moveToTop();
      else if(sourceObject == moveUpButton)
        moveUp();
      else if(sourceObject == moveDownButton)
        moveDown();
      else if(sourceObject == moveToBottomButton)
        moveToBottom();
      else if(sourceObject == openButton)
        openSelected();
      else if (sourceObject == closeButton)
        close();
    }
  }

}
