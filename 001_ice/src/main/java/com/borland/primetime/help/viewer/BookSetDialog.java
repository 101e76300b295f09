/*
 * Dialog that lets the user create, rename, delete and fill booksets, working on a private copy of
 * the shared BookSetManager so that nothing changes until OK is pressed. The table lists the
 * bookset names, and selecting a row calls showBookset. That method records the name in
 * bookSetName, enables or disables the editing buttons, and splits the viewer's books between the
 * available list (left) and the in-set list (right). The arrow buttons move the selected book
 * between the two lists through the copy, then redraw both lists. Editing a table cell renames the
 * bookset under its old name. OK installs the copy's booksets into the shared manager, while
 * Cancel or Escape discards them. The first table row cannot be edited or deleted.
 */
package com.borland.primetime.help.viewer;

import com.borland.primetime.help.common.Book;
import com.borland.primetime.help.common.Bookset;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/*
* Dialog used to create and edit booksets:
*/

public class BookSetDialog extends JDialog {

    /**
     * Name of the bookset shown in the two lists. It is the key that every add, remove and rename
     * uses on the copy, and it is set by showBookset and by a finished cell edit.
     */
    private String bookSetName;
    /**
     * Private copy taken with getCopy(), so edits stay local until save hands them back.
     */
    private BookSetManager bookSetManager;
    private JTable booksetTable;
    private GridBagLayout tableButtonsLayout;
    private GridBagLayout tableLabelLayout;
    private GridBagLayout tablePanelLayout;
    private GridBagLayout leftPanelLayout;
    private GridBagLayout rightPanelLayout;
    private GridBagLayout arrowPanelLayout;
    private GridBagLayout middlePanelLayout;
    private GridBagLayout contentLayout;
    private JList availableList;
    private JList booksInSetList;
    private JScrollPane booksInSetScroll;
    private JLabel booksInSetLabel;
    private JButton addButton;
    private JButton removeButton;
    private JScrollPane availableScroll;
    private JLabel availableLabel;
    private JPanel leftPanel;
    private JPanel arrowPanel;
    private JPanel rightPanel;
    private JButton newButton;
    private JButton deleteButton;
    private DefaultTableModel tableModel;
    private JScrollPane tableScroll;
    private JLabel tableLabel;
    private JPanel tableLabelPanel;
    private JPanel tableButtonsPanel;
    private JButton okButton;
    private JButton cancelButton;
    private JPanel tablePanel;
    private JPanel middlePanel;
    private JPanel buttonPanel;
    private JPanel contentPanel = new JPanel();

    public BookSetDialog() {
        this(null, "", false);
    }

    public BookSetDialog(Frame parent, String title, boolean modal) {
        super(parent, title, modal);
        buttonPanel = new JPanel();
        middlePanel = new JPanel();
        tablePanel = new JPanel();
        cancelButton = new JButton();
        okButton = new JButton();
        tableButtonsPanel = new JPanel();
        tableLabelPanel = new JPanel();
        tableLabel = new JLabel();
        tableScroll = new JScrollPane();
        // Rejects edits to row 0, so the first bookset name in the table can never be renamed.
        tableModel = new DefaultTableModel() {

            public boolean isCellEditable(int row, int col) {
                // Don't let the user change the default bookset name!
                if (row == 0)
                    return false;
                else
                    return true;
            }
        };
        deleteButton = new JButton();
        newButton = new JButton();
        rightPanel = new JPanel();
        arrowPanel = new JPanel();
        leftPanel = new JPanel();
        availableLabel = new JLabel();
        availableScroll = new JScrollPane();
        removeButton = new JButton();
        addButton = new JButton();
        booksInSetLabel = new JLabel();
        booksInSetScroll = new JScrollPane();
        booksInSetList = new JList();
        availableList = new JList();
        contentLayout = new GridBagLayout();
        middlePanelLayout = new GridBagLayout();
        arrowPanelLayout = new GridBagLayout();
        rightPanelLayout = new GridBagLayout();
        leftPanelLayout = new GridBagLayout();
        tablePanelLayout = new GridBagLayout();
        tableLabelLayout = new GridBagLayout();
        tableButtonsLayout = new GridBagLayout();
        // The order of steps in editingStopped matters. The bookset is looked up while bookSetName
        // still holds the old name, and only then is bookSetName switched to the selected row's
        // new text and the bookset renamed. Doing it the other way would find no bookset under the
        // new name. The overridden method is also reached from the cell editor's focusLost.
        booksetTable = new JTable() {

            public void editingStopped(ChangeEvent changeevent) {
                super.editingStopped(changeevent);
                Bookset bookset = getBookSetManager().getBookset(getBookSetName());
                if (bookset != null) {
                    setCurrentName((String) getTable().getValueAt(getTable().getSelectedRow(), 0));
                    bookset.setName(getBookSetName());
                }
            }
        };

        // Takes the copy before buildUI, which reads names from it to fill the table.
        bookSetManager = BookSetManager.getBookSetManager().getCopy();

        // Any failure while building the UI is only printed, so the dialog can still be shown
        // half-built.
        try {
            buildUI();
            pack();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private JTable getTable() {
        return booksetTable;
    }

    private String setCurrentName(String name) {
        bookSetName = name;
        return bookSetName;
    }

    private String getBookSetName() {
        return bookSetName;
    }

    private BookSetManager getBookSetManager() {
        return bookSetManager;
    }

    /**
     * Does nothing if no book is selected or the ALL_BOOKS set is shown. After removing the book
     * and redrawing, it keeps the same index, clamped to the new last entry. For example, removing
     * index 2 of 3 books leaves 2 books, and index 1 is selected.
     */
    void removeBookFromSet(ActionEvent event) {
        int row = booksInSetList.getSelectedIndex();
        if (row == -1)
            return;
        if (bookSetName.equals(BookSetManager.ALL_BOOKS))
            return; // can't remove from the all-books book set
        Book b = (Book) booksInSetList.getSelectedValue();
        bookSetManager.removeBookForSet(bookSetName, b);
        showBookset(bookSetName);
        // move the selection to the next logical item
        row = (row >= booksInSetList.getModel().getSize() - 1) ? booksInSetList.getModel().getSize() - 1 : row;
        booksInSetList.setSelectedIndex(row);
    }

    /**
     * Has no ALL_BOOKS check because showBookset disables the add button for that set. The
     * selection clamp runs only while the available list still has entries. For example, taking
     * the last of 4 books selects the new last one, index 2.
     */
    void addBookToSet(ActionEvent event) {
        int row = availableList.getSelectedIndex();
        if (row == -1)
            return;
        Book b = (Book) availableList.getSelectedValue();
        bookSetManager.addBookForSet(bookSetName, b);
        showBookset(bookSetName);
        // move the selection to the next logical item
        if (availableList.getModel().getSize() > 0) {
            row = (row >= availableList.getModel().getSize() - 1) ? availableList.getModel().getSize() - 1 : row;
            availableList.setSelectedIndex(row);
        }
    }

    /**
     * A row of 0 or less covers both "nothing selected" (-1) and the protected first row. The
     * bookset is removed from the copy before the table row, while its name can still be read from
     * the model. Because row 0 always survives, the clamped row is at least 0. For example,
     * deleting row 3 of 4 selects row 2.
     */
    void deleteBookset(ActionEvent event) {
        int row = booksetTable.getSelectedRow();
        if (row <= 0) // can't delete default book set
            return;
        bookSetManager.removeBookset((String) tableModel.getValueAt(row, 0));
        tableModel.removeRow(row);

        //If the last row was just deleted, set the selection to the last row left,
        //else, the selection remains the same.
        if (row >= tableModel.getRowCount())
            row = tableModel.getRowCount() - 1;
        booksetTable.setRowSelectionInterval(row, row);
    }

    /**
     * The new bookset starts with an empty Vector of books. Selecting its appended row triggers
     * the selection listener, which shows it through showBookset.
     */
    void addBookset(ActionEvent event) {
        String name = makeUniqueName(bookSetManager.getBooksetNames(), com.borland.primetime.help.viewer.Res.newBooksetName);
        bookSetManager.addBookset(new Bookset(name, new Vector()));
        tableModel.addRow(new Object[]{name});

        //Select the last bookset, which is the one just added.
        int row = tableModel.getRowCount() - 1;
        booksetTable.setRowSelectionInterval(row, row);
    }

    /**
     * Appends a number starting at 1, with no separator. For example, if baseName and baseName+"1"
     * are both taken, the result is baseName+"2".
     */
    private String makeUniqueName(Object namesarray[], String baseName) {
        if (!containsItem(namesarray, baseName))
            return baseName;
        else {
            int idx = 1;
            while (containsItem(namesarray, baseName + String.valueOf(idx)))
                idx++;
            return baseName + String.valueOf(idx);
        }
    }

    /**
     * Linear scan comparing with theItem.equals, so null entries in items are tolerated but
     * theItem must not be null.
     */
    private boolean containsItem(Object items[], String theItem) {
        for (int i = 0; i < items.length; i++) {
            if (theItem.equals(items[i]))
                return true;
        }
        return false;
    }

    /**
     * Discards the dialog, and with it the copy, so the shared manager is left as it was.
     */
    void cancel(ActionEvent event) {
        dispose();
    }

    /**
     * Replaces the shared manager's booksets with the copy's list before choosing the current set.
     */
    void save(ActionEvent event) {
        BookSetManager.getBookSetManager().setBooksets(bookSetManager.getBooksets());
        // The current set is now the edited copy of it, unless the dialog deleted it.
        if (bookSetManager.getBooksets().contains(bookSetManager.getCurrentBookset()))
            BookSetManager.getBookSetManager().setCurrentBookset(bookSetManager.getCurrentBookset());
        dispose();
    }

    /**
     * A null or empty name leaves the lists, the buttons and bookSetName unchanged.
     */
    void showBookset(String name) {
        if (name == null || name.length() == 0)
            return;
        bookSetName = name;
        // ALL_BOOKS cannot be edited, so all three editing buttons are disabled while it is shown.
        // They are re-enabled as soon as another set is shown.
        if (bookSetName.equals(BookSetManager.ALL_BOOKS)) {
            addButton.setEnabled(false);
            removeButton.setEnabled(false);
            deleteButton.setEnabled(false);
        } else {
            addButton.setEnabled(true);
            removeButton.setEnabled(true);
            deleteButton.setEnabled(true);
        }
        // A null book array is treated as an empty set: every book is available and the right list
        // is cleared.
        Book output[] = bookSetManager.getBookset(bookSetName).getBooks();
        Book all[] = HelpViewer.getHelpViewer().getBooks();
        if (output == null) {
            availableList.setListData(all);
            booksInSetList.setListData(new Vector());
        } else {
            booksInSetList.setListData(output);
            Vector notInSet = new Vector();
            // Each book of the whole collection is kept as available unless it equals some book
            // already in the set. For example, all = {A, B, C} with set = {B} gives available =
            // {A, C}.
            for (int i = 0; i < all.length; i++) {
                boolean ignore = false;
                for (int j = 0; j < output.length; j++) {
                    if (output[j].equals(all[i]))
                        ignore = true;
                }
                if (!ignore)
                    notInSet.add(all[i]);
            }
            availableList.setListData(notInSet);
        }
    }

    /**
     * A selected row of -1 (no selection) is ignored, so the lists keep showing the last bookset.
     */
    void onTableSelectionChanged() {
        int row = booksetTable.getSelectedRow();
        if (row < 0)
            return;
        showBookset((String) booksetTable.getValueAt(row, 0));
    }

    /**
     * Wires the buttons, lays out the panels and fills the table. It also installs the table's
     * editor, renderer and selection listener before making the initial selection.
     */
    void buildUI() throws Exception {

        contentPanel.setLayout(contentLayout);

        cancelButton.setText(com.borland.primetime.help.viewer.Res.cancelText);
        cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                cancel(event);
            }
        });

        okButton.setText(com.borland.primetime.help.viewer.Res.okText);
        okButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                save(event);
            }
        });

        // Each mnemonic resource string must be non-empty, or charAt(0) throws and the constructor
        // catches it.
        tableLabel.setDisplayedMnemonic(com.borland.primetime.help.viewer.Res.booksetsMnemonic.charAt(0));
        tableLabel.setLabelFor(booksetTable);
        tableLabel.setText(com.borland.primetime.help.viewer.Res.booksetsLabelText);
        deleteButton.setMnemonic(com.borland.primetime.help.viewer.Res.deleteMnemonic.charAt(0));
        deleteButton.setText(com.borland.primetime.help.viewer.Res.deleteText);
        deleteButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                deleteBookset(event);
            }
        });

        newButton.setMnemonic(com.borland.primetime.help.viewer.Res.newMnemonic.charAt(0));
        newButton.setText(com.borland.primetime.help.viewer.Res.newText);
        newButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                addBookset(event);
            }
        });

        availableLabel.setDisplayedMnemonic(com.borland.primetime.help.viewer.Res.availableMnemonic.charAt(0));
        availableLabel.setLabelFor(availableList);
        availableLabel.setText(com.borland.primetime.help.viewer.Res.availableLabelText);
        // "<" moves a book from the right (in-set) list to the left (available) list, and ">" does
        // the reverse.
        removeButton.setText("<");
        removeButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                removeBookFromSet(event);
            }
        });

        addButton.setText(">");
        addButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                addBookToSet(event);
            }
        });

        booksInSetLabel.setDisplayedMnemonic(com.borland.primetime.help.viewer.Res.booksInSetMnemonic.charAt(0));
        booksInSetLabel.setLabelFor(booksInSetList);
        booksInSetLabel.setText(com.borland.primetime.help.viewer.Res.booksInSetLabelText);
        middlePanel.setLayout(middlePanelLayout);
        leftPanel.setLayout(leftPanelLayout);
        arrowPanel.setLayout(arrowPanelLayout);
        rightPanel.setLayout(rightPanelLayout);
        tablePanel.setLayout(tablePanelLayout);
        tableLabelPanel.setLayout(tableLabelLayout);
        tableButtonsPanel.setLayout(tableButtonsLayout);
        tableScroll.setPreferredSize(new Dimension(454, 100));
        tablePanel.setPreferredSize(new Dimension(443, 138));
        getContentPane().add(contentPanel);
        // In the GridBagConstraints arguments, anchor 10/17/13 are CENTER/WEST/EAST and fill
        // 0/1/2/3 are NONE/BOTH/HORIZONTAL/VERTICAL. The table area sits in row 0, the two lists
        // in row 1 and OK/Cancel in row 2.
        contentPanel.add(buttonPanel, new GridBagConstraints(0, 2, 1, 1, 1.0D, 0.0D, 10, 2, new Insets(4, 4, 4, 4), 0, 0));
        buttonPanel.add(okButton, null);
        buttonPanel.add(cancelButton, null);
        contentPanel.add(middlePanel, new GridBagConstraints(0, 1, 1, 1, 1.0D, 1.0D, 10, 1, new Insets(0, 0, 0, 0), 0, 0));
        middlePanel.add(leftPanel, new GridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D, 10, 1, new Insets(4, 4, 4, 4), 0, 0));
        leftPanel.add(availableScroll, new GridBagConstraints(0, 1, 1, 1, 1.0D, 1.0D, 17, 1, new Insets(4, 4, 4, 4), 0, 0));
        availableScroll.getViewport().add(availableList, null);
        leftPanel.add(availableLabel, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(4, 4, 4, 4), 0, 0));
        middlePanel.add(arrowPanel, new GridBagConstraints(1, 0, 1, 1, 0.0D, 1.0D, 10, 3, new Insets(4, 4, 4, 4), 0, 0));
        arrowPanel.add(addButton, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 2, new Insets(4, 4, 4, 4), 0, 0));
        arrowPanel.add(removeButton, new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, 10, 2, new Insets(4, 4, 4, 4), 0, 0));
        middlePanel.add(rightPanel, new GridBagConstraints(2, 0, 1, 1, 1.0D, 1.0D, 13, 1, new Insets(4, 4, 4, 4), 0, 0));
        rightPanel.add(booksInSetScroll, new GridBagConstraints(0, 1, 1, 1, 1.0D, 1.0D, 10, 1, new Insets(4, 4, 4, 4), 0, 0));
        booksInSetScroll.getViewport().add(booksInSetList, null);
        rightPanel.add(booksInSetLabel, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(4, 4, 4, 4), 0, 0));
        contentPanel.add(tablePanel, new GridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D, 10, 1, new Insets(4, 4, 4, 4), 0, 0));
        tablePanel.add(tableLabelPanel, new GridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D, 10, 1, new Insets(5, 42, 0, 42), 0, 0));
        tableLabelPanel.add(tableScroll, new GridBagConstraints(0, 1, 1, 1, 1.0D, 1.0D, 10, 1, new Insets(4, 4, 4, 4), 0, 0));
        tableScroll.getViewport().add(booksetTable, null);
        tableLabelPanel.add(tableLabel, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(4, 4, 4, 4), 0, 0));
        tablePanel.add(tableButtonsPanel, new GridBagConstraints(1, 0, 1, 1, 0.0D, 1.0D, 10, 3, new Insets(4, 4, 4, 4), 0, 0));
        tableButtonsPanel.add(newButton, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 2, new Insets(4, 4, 4, 4), 0, 0));
        tableButtonsPanel.add(deleteButton, new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, 10, 2, new Insets(4, 4, 4, 4), 0, 0));
        // Rows follow the order of getBooksetNames. Whatever name comes first there becomes the
        // row protected from editing and deletion.
        String names[] = bookSetManager.getBooksetNames();
        tableModel.addColumn("Book set");
        for (int i = 0; i < names.length; i++)
            tableModel.addRow(new Object[]{names[i]});

        booksetTable.setModel(tableModel);
        // Removing the header hides the "Book set" column title, which only names the model
        // column.
        booksetTable.setTableHeader(null);
        booksetTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The same editor component is reused for every edit, so the focus listener is added only
        // once, guarded by focusListenerAdded. Losing focus calls the table's overridden
        // editingStopped, which commits the typed name and renames the bookset.
        booksetTable.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(new JTextField()) {

            private boolean focusListenerAdded;

            public Component getTableCellEditorComponent(JTable jtable, Object obj, boolean flag, int i, int j) {
                ((JComponent) getComponent()).setBorder(new LineBorder(Color.black));
                if (!focusListenerAdded) {
                    focusListenerAdded = true;
                    ((JComponent) getComponent()).addFocusListener(new FocusAdapter() {

                        public void focusLost(FocusEvent focusevent) {
                            getTable().editingStopped(null);
                        }

                        public void focusGained(FocusEvent focusevent) {
                        }
                    });
                }
                return super.getTableCellEditorComponent(jtable, obj, flag, i, j);
            }
        });
        booksetTable.getColumnModel().getColumn(0).setCellRenderer(new DefaultTableCellRenderer() {

            // Colours come from the table's own selection and normal colours, and a 2-pixel empty
            // border pads each name.
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                JLabel comp = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                // Set the selected colors if this is the currently selected row:
                if (isSelected) {
                    comp.setBackground(getTable().getSelectionBackground());
                    comp.setForeground(getTable().getSelectionForeground());
                } else {
                    comp.setBackground(getTable().getBackground());
                    comp.setForeground(getTable().getForeground());
                }
                comp.setBorder(new EmptyBorder(2, 2, 2, 2));
                return comp;
            }
        });

        // The listener is registered before row 0 is selected, so that first selection already
        // fills both lists through showBookset.
        booksetTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent event) {
                onTableSelectionChanged();
            }
        });
        booksetTable.setRowSelectionInterval(0, 0);
        // Several adjacent books can be selected, but addBookToSet and removeBookFromSet read only
        // getSelectedValue, so one book moves per click.
        availableList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        booksInSetList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        // Enter anywhere in the dialog triggers OK, and so save.
        getRootPane().setDefaultButton(okButton);
        // Key code 27 is VK_ESCAPE and condition 2 is WHEN_IN_FOCUSED_WINDOW, so Escape cancels
        // from any focused component.
        getRootPane().registerKeyboardAction(new AbstractAction() {

            public void actionPerformed(ActionEvent actionevent) {
                cancel(actionevent);
            }
        }, KeyStroke.getKeyStroke(27, 0), 2);
    }
}
