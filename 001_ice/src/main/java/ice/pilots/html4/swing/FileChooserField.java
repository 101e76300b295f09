/*
 * Form control for a file input: a text field plus a Browse button that opens a file chooser, kept
 * in step with a DInputElement. Each edit to the text field's document is copied at once into the
 * element's value. A change event is sent only when focus is lost for good with text that differs
 * from the text held when focus arrived. refreshFromElement copies the read-only, disabled and
 * value state from the element at construction and on attribute changes. The owning SwingDocPane
 * filters events and registers the component once a layout box is set; syncDom then places it.
 */
package ice.pilots.html4.swing;

import ice.pilots.html4.DAttr;
import ice.pilots.html4.DElement;
import ice.pilots.html4.DInputElement;
import ice.pilots.html4.ObjectBox;
import ice.pilots.html4.ObjectPainter;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * A HTML FileChooser input element in the Swing document display mode.
 */
class FileChooserField extends JPanel implements ActionListener, DomSyncable, DocumentListener, ObjectPainter {

    /**
     * Value at time of focus gained, used to detect changes.
     */
    private String focusText;

    private JTextField textField = null;
    private JButton browseButton = null;
    private JInternalFrame dialogFrame = null;
    private JFileChooser fileChooser = null;
    private int maxLength = 100;


    // -- Event handling --

    private void onFocusLost(FocusEvent e) {
        // A temporary loss, such as to a popup or another window, keeps focusText, so the
        // comparison waits for the permanent loss.
        if (e.isTemporary()) {
            return;
        }

        String newValue = textField.getText();
        // If no gain was recorded, focusText is null and any text counts as a change.
        if (!newValue.equals(focusText)) {
            inputElement.dispatchChange();
        }

        // Cleared so the next focus gain records a fresh baseline.
        focusText = null;
    }

    private void onFocusGained(FocusEvent e) {
        // Set only when empty, so a gain after a temporary loss keeps the original baseline.
        if (focusText == null) {
            focusText = textField.getText();
        }
    }

    protected void processFocusEvent(FocusEvent e) {
        switch(e.getID()) {
            case FocusEvent.FOCUS_GAINED:
                onFocusGained(e);
                break;
            case FocusEvent.FOCUS_LOST:
                onFocusLost(e);
                break;
        }
        super.processFocusEvent(e);
    }

    protected void processEvent(AWTEvent e) {
        // Swing handling runs only when the owner's handleEvent accepts the event.
        if (owner.handleEvent(this, e)) {
            super.processEvent(e);
        }
    }

    public void actionPerformed( ActionEvent e) {
        // Blocks until the dialog closes. A cancelled dialog, or one without a selected file,
        // leaves the text unchanged.
        if (this.fileChooser.showDialog(dialogFrame, "Choose") != JFileChooser.APPROVE_OPTION
                || this.fileChooser.getSelectedFile() == null) {
            return;
        }
        // Setting the text fires the document listener, which copies the chosen path into the
        // element's value.
        String text = this.fileChooser.getSelectedFile().toString();
        this.textField.setText(text);
    }

    // -- DomSyncable and ObjectPainter implementation --

    private ObjectBox box;
    public void syncDom(int xOffs, int yOffs, boolean visible) {
        setLocation(xOffs, yOffs);
        // Validates before showing so the text field and button are laid out at the size given
        // through setPainterSize.
        if (!isValid()) {
            validate();
        }
        setVisible(visible);
    }

    public void draw(Graphics g) {
        if (isVisible()) { return; }
        g.setColor(Color.lightGray);
        g.drawRect(0, 0, getSize().width - 1, getSize().height - 1);
    }

    public boolean isFocusTraversable() { return false; }

    public boolean isFocusable() { return true; }

    public boolean getFocusTraversalKeysEnabled() { return false; }

    public void setPainterSize(int w, int h) {
        setSize(w, h);
    }

    public int getPrefHeight() {
        return getPreferredSize().height;
    }

    public int getPrefWidth() {
        return getPreferredSize().width;
    }

    public ObjectBox getBox() {
        return box;
    }
    public void setBox(ObjectBox box) {
        this.box = box;
        // Also registers this component with the owning pane under the box.
        owner.addBoxComponent(box, this);
    }

    public void dispose() {
        // Detaches from whatever container holds it; does nothing if it has no parent.
        Container parent = getParent();
        if (parent != null) {
            parent.remove(this);
        }
    }

    // -- End DomSyncable and ObjectPainter implementation --

    public void onElementAttrChange(DElement elem, DAttr attr) {
        this.refreshFromElement();
    }


    private SwingDocPane owner;
    private DInputElement inputElement;

    /**
     * All three document notifications copy the whole text into the element, so the element's
     * value follows every keystroke.
     */
    public void changedUpdate(DocumentEvent e) {
        inputElement.setValue(textField.getText());
    }
    public void removeUpdate(DocumentEvent e) {
        inputElement.setValue(textField.getText());
    }
    public void insertUpdate(DocumentEvent e) {
        inputElement.setValue(textField.getText());
    }

    private void refreshFromElement()
    {
        // Read-only leaves the field enabled but not editable, while disabled turns the field off.
        textField.setEditable(!inputElement.getReadOnly());
        textField.setEnabled(!inputElement.getDisabled());
        int maxLength = inputElement.getMaxLength();
        if (maxLength != 0) {
            this.maxLength = maxLength;
        }
        String val = inputElement.getValue();
        // The text is replaced only when it differs, which avoids a document event writing the
        // same value back to the element. A null value leaves the text alone.
        if (val != null && !val.equals(textField.getText())) {
            textField.setText(val);
        }
    }

    FileChooserField(SwingDocPane pane, DElement el) {
        owner = pane;
        inputElement = (DInputElement) el;
        this.textField = new JTextField();
        this.browseButton = new JButton("Browse");
        this.fileChooser = new JFileChooser(".");
        // The chooser dialog's parent is a new internal frame that is never added to any container
        // here.
        this.dialogFrame = new JInternalFrame();

        // Load values from the element
        this.refreshFromElement();

        // Use attributes size to size textfield if present, else use 20 columns
        int columns = inputElement.getAttributeAsInt("size");
        // A size of zero or less falls back to 20 columns.
        if (columns <= 0) {
            columns = 20;
        }
        textField.setColumns(columns);


        setLayout(new BorderLayout());
        add(this.textField, BorderLayout.CENTER);
        add(this.browseButton, BorderLayout.EAST);
        textField.setBackground(Color.white);
        textField.setFont(new Font("Monospaced", Font.PLAIN, 12));
        // Enabling focus events makes processFocusEvent run even without focus listeners.
        enableEvents(AWTEvent.FOCUS_EVENT_MASK | AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK);
        browseButton.addActionListener( this );
        Document doc = this.textField.getDocument();
        // Listeners are added last, so the text set by refreshFromElement above does not write
        // back to the element.
        doc.addDocumentListener( this );
    }

}
