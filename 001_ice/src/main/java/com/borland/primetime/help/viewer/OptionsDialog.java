/*
 * Edits the help viewer's proxy and behavior settings in a dialog backed by the shared
 * ViewerProperties object. The constructor creates every component, then initComponents labels
 * them from Res, lays them out, copies the current property values into the controls and wires
 * listeners, and pack sizes the window afterwards. While the dialog is open, change listeners
 * enable or disable dependent controls. onOk writes the control states back to the properties,
 * saves them and disposes, while cancelAction disposes without writing anything.
 */
package com.borland.primetime.help.viewer;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class OptionsDialog extends JDialog {

    /**
     * Shared by the second button and the Escape binding, so both close the dialog without
     * touching the properties; it is created in initComponents before either of them is wired to
     * it.
     */
    Action cancelAction;
    JLabel noteLabel;
    /**
     * Fetched once in the constructor, before initComponents reads from it; onOk writes back into
     * this same object before calling ViewerProperties.save.
     */
    ViewerProperties properties;
    JCheckBox useProxyBox;
    GridBagLayout behaviorLayout;
    GridBagLayout proxyLayout;
    GridBagLayout centerLayout;
    JCheckBox dialogOnF1Box;
    JCheckBox separateVmBox;
    JPanel behaviorPanel;
    JTextField proxyPortField;
    JLabel proxyPortLabel;
    JTextField proxyHostField;
    JLabel proxyHostLabel;
    JPanel proxyPanel;
    JButton helpButton;
    JButton okButton;
    JPanel buttonPanel;
    JPanel centerPanel;
    BorderLayout borderLayout;
    /**
     * Set by its field initializer, which runs before the constructor body, so it exists when
     * initComponents sets its layout; every other component is created in the constructor.
     */
    JPanel contentPanel = new JPanel();


    /**
     * Builds an ownerless, non-modal dialog with an empty title.
     */
    public OptionsDialog() {
        this(null, "", false);
    }

    /**
     * Every component and the properties must exist before initComponents runs, because it
     * dereferences each of them. If initComponents throws, the stack trace is printed, pack is
     * skipped and the dialog is left partly built rather than construction failing.
     */
    public OptionsDialog(Frame frame, String s, boolean flag) {
        super(frame, s, flag);
        borderLayout = new BorderLayout();
        centerPanel = new JPanel();
        buttonPanel = new JPanel();
        okButton = new JButton();
        helpButton = new JButton();
        proxyPanel = new JPanel();
        proxyHostLabel = new JLabel();
        proxyHostField = new JTextField();
        proxyPortLabel = new JLabel();
        proxyPortField = new JTextField();
        behaviorPanel = new JPanel();
        separateVmBox = new JCheckBox();
        dialogOnF1Box = new JCheckBox();
        centerLayout = new GridBagLayout();
        proxyLayout = new GridBagLayout();
        behaviorLayout = new GridBagLayout();
        useProxyBox = new JCheckBox();
        properties = ViewerProperties.getProperties();
        noteLabel = new JLabel();
        try {
            initComponents();
            pack();
        } catch(Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Keeps dialogOnF1Box usable only while separateVmBox is clear; ticking the separate-VM box
     * greys the other box out but keeps its checked state, which onOk still saves.
     */
    void onSeparateVmChanged(ChangeEvent changeevent) {
        if(separateVmBox.isSelected())
            dialogOnF1Box.setEnabled(false);
        else
            dialogOnF1Box.setEnabled(true);
    }

    /**
     * Enables or disables the host and port fields together with their labels, so the labels grey
     * out in step with the fields they name.
     */
    void setProxyFieldsEnabled(boolean flag) {
        proxyHostField.setEnabled(flag);
        proxyPortField.setEnabled(flag);
        proxyHostLabel.setEnabled(flag);
        proxyPortLabel.setEnabled(flag);
    }

    void onUseProxyChanged(ChangeEvent changeevent) {
        boolean flag = useProxyBox.isSelected();
        setProxyFieldsEnabled(flag);
    }

    void onCancel(ActionEvent actionevent) {
        dispose();
    }

    /**
     * Host and port are written only while the proxy box is ticked. With it clear, the values
     * already in properties stay as they were, and because initComponents fills the fields
     * regardless of the flag, re-ticking later shows the old host and port again. The port is
     * stored as the raw field text, unparsed.
     */
    void onOk(ActionEvent actionevent) {
        boolean flag = useProxyBox.isSelected();
        properties.setUseProxy(flag);
        if(flag) {
            properties.setProxyHost(proxyHostField.getText());
            properties.setProxyPort(proxyPortField.getText());
        }
        properties.setSeparateVM(separateVmBox.isSelected());
        properties.setDialogOnF1(dialogOnF1Box.isSelected());
        ViewerProperties.save();
        dispose();
    }

    void initComponents() throws Exception {
        contentPanel.setLayout(borderLayout);
        // The OK button is also the root pane's default button, so pressing Enter in a field runs
        // onOk.
        okButton.setText(Res.resString55);
        getRootPane().setDefaultButton(okButton);
        okButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent actionevent) {
                onOk(actionevent);
            }
        });
        helpButton.setText(Res.resString31);
        cancelAction = new AbstractAction() {

            public void actionPerformed(ActionEvent actionevent) {
                onCancel(actionevent);
            }
        };
        helpButton.addActionListener(cancelAction);
        centerPanel.setLayout(centerLayout);
        proxyPanel.setLayout(proxyLayout);
        // Each mnemonic is the first character of its resource string; setLabelFor makes the
        // label's mnemonic move focus to the field it names.
        proxyHostLabel.setDisplayedMnemonic(Res.resString185.charAt(0));
        proxyHostLabel.setLabelFor(proxyHostField);
        proxyHostLabel.setText(Res.resString61);
        proxyPortLabel.setDisplayedMnemonic(Res.resString187.charAt(0));
        proxyPortLabel.setLabelFor(proxyPortField);
        proxyPortLabel.setText(Res.resString60);
        behaviorPanel.setLayout(behaviorLayout);
        separateVmBox.setMnemonic(Res.resString188.charAt(0));
        separateVmBox.setText(Res.resString162);
        separateVmBox.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent changeevent) {
                onSeparateVmChanged(changeevent);
            }
        });
        dialogOnF1Box.setMnemonic(Res.resString189.charAt(0));
        dialogOnF1Box.setText(Res.resString71);
        useProxyBox.setMnemonic(Res.resString186.charAt(0));
        useProxyBox.setText(Res.resString88);
        useProxyBox.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent changeevent) {
                onUseProxyChanged(changeevent);
            }
        });
        noteLabel.setText(Res.resString153);
        getContentPane().add(contentPanel);
        contentPanel.add(centerPanel, "Center");
        // GridBagConstraints arguments are gridx, gridy, gridwidth, gridheight, weightx, weighty,
        // anchor, fill, insets, ipadx and ipady. Here 10 is CENTER and fill 1 is BOTH, so the
        // proxy panel in row 0 and the behavior panel in row 1 share the extra space equally.
        centerPanel.add(proxyPanel, new GridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D, 10, 1, new Insets(4, 4, 4, 4), 0, 0));
        contentPanel.add(buttonPanel, "South");
        buttonPanel.add(okButton, null);
        buttonPanel.add(helpButton, null);
        // Labels sit in column 0, anchored EAST (13) with no fill. Fields sit in column 1,
        // anchored WEST (17) with HORIZONTAL fill (2) and weightx 1.0, so they take up any extra
        // width.
        proxyPanel.add(proxyHostLabel, new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, 13, 0, new Insets(4, 4, 4, 4), 0, 0));
        proxyPanel.add(proxyHostField, new GridBagConstraints(1, 1, 1, 1, 1.0D, 0.0D, 17, 2, new Insets(4, 4, 4, 4), 0, 0));
        proxyPanel.add(proxyPortLabel, new GridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, 13, 0, new Insets(4, 4, 4, 4), 0, 0));
        proxyPanel.add(proxyPortField, new GridBagConstraints(1, 2, 1, 1, 1.0D, 0.0D, 17, 2, new Insets(4, 4, 4, 4), 0, 0));
        // Added last but placed at row 0 across both columns, so the checkbox shows above the host
        // and port rows; in a GridBagLayout the grid position, not the add order, decides
        // placement.
        proxyPanel.add(useProxyBox, new GridBagConstraints(0, 0, 2, 1, 0.0D, 0.0D, 17, 0, new Insets(4, 4, 4, 4), 0, 0));
        centerPanel.add(behaviorPanel, new GridBagConstraints(0, 1, 1, 1, 1.0D, 1.0D, 10, 1, new Insets(4, 4, 4, 4), 0, 0));
        behaviorPanel.add(dialogOnF1Box, new GridBagConstraints(0, 1, 1, 1, 1.0D, 0.0D, 17, 2, new Insets(4, 4, 4, 4), 0, 0));
        // separateVmBox goes in row 0, above dialogOnF1Box in row 1, although it is added second;
        // the note label in row 2 has zero insets.
        behaviorPanel.add(separateVmBox, new GridBagConstraints(0, 0, 1, 1, 1.0D, 0.0D, 17, 2, new Insets(4, 4, 4, 4), 0, 0));
        behaviorPanel.add(noteLabel, new GridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(0, 0, 0, 0), 0, 0));
        // setSelected fires no change event when the box already holds that value, so
        // setProxyFieldsEnabled is called directly; without this call an unticked box would leave
        // the fields enabled.
        boolean flag = properties.isUseProxy();
        useProxyBox.setSelected(flag);
        setProxyFieldsEnabled(flag);
        // A null host or port leaves the field empty instead of setting null text.
        if(properties.getProxyHost() != null)
            proxyHostField.setText(properties.getProxyHost());
        if(properties.getProxyPort() != null)
            proxyPortField.setText(properties.getProxyPort());
        // The change listener is already attached, so selecting separateVmBox here runs
        // onSeparateVmChanged and disables dialogOnF1Box from the start; a box that stays clear
        // fires nothing and leaves it enabled.
        separateVmBox.setSelected(properties.isSeparateVM());
        dialogOnF1Box.setSelected(properties.isDialogOnF1());
        // Escape key triggers the cancel action
        getRootPane().registerKeyboardAction(cancelAction, KeyStroke.getKeyStroke(27, 0), 1);
    }
}
