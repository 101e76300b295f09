/*
 * Builds a file-upload input as a panel holding a text field and a Browse button that opens a
 * modal AWT FileDialog. Typed or chosen text flows through textValueChanged into the input
 * element's value, capped at a character limit, and attribute changes flow back through
 * syncFromElement. Panel focus events bracket an edit: the text at the first focus gain is
 * remembered, and a permanent focus loss dispatches a change event when the text differs. The
 * document pane gets first say over every event on the panel.
 */
package ice.pilots.html4.awt;

import ice.pilots.html4.DAttr;
import ice.pilots.html4.DElement;
import ice.pilots.html4.DInputElement;
import ice.pilots.html4.ObjectBox;
import ice.pilots.html4.ObjectPainter;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

class FileInputBox extends Panel implements ActionListener, PainterHost, TextListener, ObjectPainter {
    private ObjectBox m_box;
    private DInputElement m_elem;
    private AwtDocPane m_doc;
    private TextField textField = null;
    /**
     * Text captured when focus was gained. It is null outside an edit, so a repeated gain keeps
     * the earliest snapshot.
     */
    private String  m_lastVal;
    /**
     * Character cap applied in textValueChanged; a non-zero maxlength on the element replaces this
     * default.
     */
    private int     m_maxChars = 100;
    private Button browseButton = null;
    private Frame frame = null;
    private FileDialog fd = null;
    
    private void commitChange(FocusEvent e) {
        // Temporary losses, such as switching windows, neither fire a change nor end the edit, so
        // the snapshot survives until focus is lost for good.
        if (e.isTemporary())
            return;
        String text = textField.getText();
        // Focus gained with "a.txt" and lost with "b.txt" dispatches one change; lost with "a.txt"
        // dispatches none. With no snapshot, any text counts as changed. The snapshot is cleared
        // either way.
        if (!text.equals(m_lastVal)) {
            m_elem.dispatchChange();
        }
        m_lastVal = null;
    }

    private void rememberText(FocusEvent e) {
        if (m_lastVal == null) {
            m_lastVal = textField.getText();
        }
    }
    
    // Hook to let Focus listener lister to key events.
    protected void processFocusEvent(FocusEvent e) {
        switch (e.getID()) {
        case FocusEvent.FOCUS_GAINED:
            rememberText(e);
            break;
            
        case FocusEvent.FOCUS_LOST:
            commitChange(e);
            break;
        }
        super.processFocusEvent(e);
    }

    // Hook to let Focus listener lister to key/mouse events.
    protected void processEvent(AWTEvent e) {
        // Focus events reach processFocusEvent only when the document pane lets this event
        // through.
        if (m_doc.handleAwtEvent(this, e)) {
            super.processEvent(e);
        }
    }
    
    public void actionPerformed(ActionEvent ae) {
        // show blocks until the modal dialog closes.
        fd.show();
        // Dialog was cancelled.
        if (fd.getFile() == null)
            return;
        // Directory and file name are joined with no separator added, so "/tmp/" and "a.txt" give
        // "/tmp/a.txt".
        String fName = fd.getDirectory()+fd.getFile();
        textField.setText(fName);
    }
    

    public void syncDom(int x, int y, boolean isVis) {
        setLocation(x, y);
        // Lays out the text field and button before showing, so an invalidated panel does not
        // appear with stale child bounds.
        if (!isValid())
            validate();
        setVisible(isVis);
    }

    public void draw(Graphics g) {
        // When hidden, a light gray outline the size of the panel marks its area; when visible,
        // nothing extra is drawn.
        if (isVisible())
            return;
        g.setColor(Color.lightGray);
        g.drawRect(0, 0, getSize().width - 1, getSize().height - 1);
    }

    public boolean isFocusTraversable() {
        return false;
    }

    public boolean isFocusable() {
        return true;
    }

    public boolean getFocusTraversalKeysEnabled() {
        return false;
    }

    /* (non-Javadoc)
     * @see ice.pilots.html4.ObjectPainter#setPainterSize(int, int)
     */
    public void setPainterSize(int width, int height) {
        setSize(width, height);
    }

    public int getPrefHeight() {
        return getPreferredSize().height;
    }

    public int getPrefWidth() {
        return getPreferredSize().width;
    }

    public void dispose() {
        Container c = getParent();
        if (c != null) {
            c.remove(this);
        }
        // Disposing the hidden owner frame also disposes the file dialog it owns.
        frame.dispose();
    }
    

    /**
     * @return Returns the box.
     */
    public ObjectBox getBox() {
        return m_box;
    }
    /**
     * @param box The box to set.
     */
    public void setBox(ObjectBox box) {
        m_box = box;
        m_doc.addBoxComponent(m_box, this);
    }
    
    public void onElementAttrChange(DElement elem, DAttr attr) {
        syncFromElement();
    }
    
    /* (non-Javadoc)
     * @see java.awt.event.TextListener#textValueChanged(java.awt.event.TextEvent)
     */
    public void textValueChanged(TextEvent e) {
        String text = textField.getText();
        // Overlong text is cut to the cap and the caret moves to its end. With a cap of 5,
        // "abcdefg" becomes "abcde" with the caret at 5. The result is then stored as the
        // element's value.
        if (text.length() > m_maxChars) {
            text = text.substring(0, m_maxChars);
            textField.setText(text);
            textField.setCaretPosition(m_maxChars);
        }
        m_elem.setValue(text);
    }
    
    private void syncFromElement() {
        textField.setEditable(!m_elem.getReadOnly());
        textField.setEnabled(!m_elem.getDisabled());
        int maxLen = m_elem.getMaxLength();
        // A maxlength of 0 leaves the current cap; any other value replaces it.
        if (maxLen != 0) {
            m_maxChars = maxLen;
        }
        String v = m_elem.getValue();
        // A null element value leaves the field's text alone, and equal text skips setText.
        if (v != null && !v.equals(textField.getText())) {
            textField.setText(v);
        }
    }
    
    FileInputBox(AwtDocPane doc, DElement elem) {
        m_doc = doc;
        m_elem = (DInputElement)elem;
        /*
         * TextField
         */
        textField = new TextField();
        
        /*
         * Browse Button
         */
        browseButton = new Button("Browse");
        
        /*
         * Frame for FileDialog
         */
        frame = new Frame();
        // The FileDialog needs a Frame owner, so an invisible one is created here and disposed in
        // dispose.
        fd = new FileDialog(frame);        

        browseButton.setBackground(Color.lightGray);
        // This must run after textField exists, because syncFromElement writes to it.
        syncFromElement();
        // A missing or non-positive size attribute falls back to 20 columns.
        int len = m_elem.getAttributeAsInt("size");
        if (len <= 0) {
            len = 20;
        }
        
        textField.setColumns(len);

        /*
         * layout
         */   
        setLayout(new BorderLayout());
        add(textField, BorderLayout.CENTER);
        add(browseButton, BorderLayout.EAST);
        
        textField.setBackground(Color.white);
        textField.setFont(new Font("Monospaced", Font.PLAIN, 12));
        enableEvents(AWTEvent.FOCUS_EVENT_MASK | AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK);
        // The listeners are added after syncFromElement, so the initial setText does not feed back
        // into the element.
        textField.addTextListener(this);
        browseButton.addActionListener(this);
    }
}
