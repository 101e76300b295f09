/*
 * Shows a progress bar, a caption label and a read-only message field with a Cancel button, in a
 * dialog that the caller updates through setters. Pressing Cancel sets the canceled flag and
 * disposes the dialog. No listener is notified, so the caller learns of it by polling isCanceled.
 */
package com.borland.primetime.help.viewer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

public class ProgressDialog extends JDialog {
    private boolean canceled;
    private GridBagLayout contentLayout;
    private JTextField progressMessageField;
    private JLabel messageLabel;
    private JProgressBar progressBar;
    private JButton cancelButton;
    private JPanel buttonPanel;
    private JPanel centerPanel;
    private BorderLayout borderLayout;

    private JPanel contentPanel = new JPanel();

    public ProgressDialog() {
        this(null, "", false);
    }
    public ProgressDialog(Frame frame, String s, boolean flag) {
        super(frame, s, flag);
        this.borderLayout = new BorderLayout();
        this.centerPanel = new JPanel();
        this.buttonPanel = new JPanel();
        this.cancelButton = new JButton();
        this.progressBar = new JProgressBar();
        this.messageLabel = new JLabel();
        this.progressMessageField = new JTextField();
        this.contentLayout = new GridBagLayout();
        try {
            initComponents();
            pack();
        } catch(Exception exception) {
            exception.printStackTrace();
        }
    }

    public void setMessageLabel(String s) {
        messageLabel.setText(s);
    }

    public void setProgress(int i) {
        progressBar.setValue(i);
    }

    /**
     * Sets the maximum before the value because the progress bar clamps its value into the current
     * range. With maximum 100, setProgress(200, 150) ends at 150, whereas setting the value first
     * would clamp it to 100.
     */
    public void setProgress(int i, int j) {
        progressBar.setMaximum(i);
        progressBar.setValue(j);
    }

    public void setProgressMessage(String s) {
        progressMessageField.setText(s);
    }

    /**
     * Lets a caller clear the flag before reusing the dialog, since onCancel only ever sets it to
     * true.
     */
    public void setCanceled(boolean flag) {
        canceled = flag;
    }

    public boolean isCanceled() {
        return canceled;
    }

    void onCancel(ActionEvent actionevent) {
        canceled = true;
        dispose();
    }

    void initComponents() throws Exception {
        contentPanel.setLayout(borderLayout);
        cancelButton.setText(Res.resString94);
        cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent actionevent) {
                onCancel(actionevent);
            }
        });
        centerPanel.setLayout(contentLayout);
        // A fixed preferred size of 300 by 21 keeps the field's width independent of the message
        // length; the field is read-only, so the user cannot edit the status text.
        progressMessageField.setPreferredSize(new Dimension(300, 21));
        progressMessageField.setEditable(false);
        getContentPane().add(contentPanel);
        contentPanel.add(centerPanel, "Center");
        // Row 1 pairs the label in column 0, anchored SOUTHWEST (16), with the field in column 1,
        // which stretches horizontally; the progress bar spans both columns in row 0.
        centerPanel.add(progressMessageField, new GridBagConstraints(1, 1, 1, 1, 1.0D, 0.0D, 17, 2, new Insets(4, 4, 4, 4), 0, 0));
        centerPanel.add(messageLabel, new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, 16, 0, new Insets(4, 4, 4, 4), 0, 0));
        centerPanel.add(progressBar, new GridBagConstraints(0, 0, 2, 1, 0.0D, 0.0D, 10, 2, new Insets(4, 4, 4, 4), 0, 0));
        contentPanel.add(buttonPanel, "South");
        buttonPanel.add(cancelButton, null);
    }
}
