/*
 * Builds a small dialog, owned by another dialog, that shows one centered label whose text and
 * title come from Res. The constructor runs buildUi, which creates the label, two BorderLayouts
 * and a panel by class name and nests them. It then runs setupContent, which fills in the strings
 * and needs the label that buildUi made. show centers the packed dialog on the screen, and
 * clearFrame hides it, empties it and disposes it.
 */
package com.borland.primetime.help.viewer;

import com.brabetix.runtimehelp.ClassLookupFallback;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

class MessageDialog extends JDialog {
    /**
     * Each Class object is looked up on first use in buildUi and then cached for every instance;
     * both layouts share borderLayoutClass.
     */
    static Class jLabelClass;

    static Class borderLayoutClass;

    static Class jPanelClass;

    BorderLayout panelLayout;

    BorderLayout frameLayout;

    JLabel messageLabel;

    JPanel messagePanel;

    /**
     * Turns the checked ClassNotFoundException into the unchecked NoClassDefFoundError, so the
     * lookup can sit inside the inline conditional expressions in buildUi.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * The size is clamped to the screen first, so the origin never goes negative; a 300x60 dialog
     * on a 1920x1080 screen gets (810, 510). The Dimension passed in is changed in place.
     */
    private Point computeLocation(Dimension size) {
        Point location = new Point();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        if (size.height > screenSize.height) {
            size.height = screenSize.height;
        }

        if (size.width > screenSize.width) {
            size.width = screenSize.width;
        }

        location.x = (screenSize.width - size.width) / 2;
        location.y = (screenSize.height - size.height) / 2;
        return location;
    }

    private void setupContent() {
        // 0 is SwingConstants.CENTER.
        this.messageLabel.setHorizontalAlignment(0);
        this.messageLabel.setText(Res.messageText);
        this.setTitle(Res.messageTitle);
    }

    private void buildUi() throws Exception {
        // Each component is created by class name through this class's loader, and the result is
        // cast to the class that was looked up.
        this.messageLabel = (JLabel)ClassLookupFallback.instantiateBean(this.getClass().getClassLoader(), (jLabelClass == null ? (jLabelClass = classForName("javax.swing.JLabel")) : jLabelClass).getName());
        this.frameLayout = (BorderLayout)ClassLookupFallback.instantiateBean(this.getClass().getClassLoader(), (borderLayoutClass == null ? (borderLayoutClass = classForName("java.awt.BorderLayout")) : borderLayoutClass).getName());
        this.panelLayout = (BorderLayout)ClassLookupFallback.instantiateBean(this.getClass().getClassLoader(), (borderLayoutClass == null ? (borderLayoutClass = classForName("java.awt.BorderLayout")) : borderLayoutClass).getName());
        this.messagePanel = (JPanel)ClassLookupFallback.instantiateBean(this.getClass().getClassLoader(), (jPanelClass == null ? (jPanelClass = classForName("javax.swing.JPanel")) : jPanelClass).getName());
        this.messagePanel.setLayout(this.panelLayout);
        this.messagePanel.add(this.messageLabel, "Center");
        this.messagePanel.setMaximumSize(new Dimension(1000, 100));
        // The preferred 300x60 is what pack in the constructor sizes the dialog from.
        this.messagePanel.setPreferredSize(new Dimension(300, 60));
        this.messagePanel.setMinimumSize(new Dimension(200, 50));
        this.getContentPane().setLayout(this.frameLayout);
        this.getContentPane().add(this.messagePanel, "Center");
    }

    /**
     * Hides the dialog, removes every component and nulls the label, panel and panel layout before
     * disposing; after this, any call that touches those fields meets null.
     */
    protected void clearFrame() {
        this.setVisible(false);
        this.setTitle((String) null);
        this.removeAll();
        this.getContentPane().removeAll();
        this.panelLayout.removeLayoutComponent(this.messageLabel);
        this.messageLabel.removeAll();
        this.messagePanel.removeAll();
        this.messageLabel = null;
        this.panelLayout = null;
        this.messagePanel = null;
        this.dispose();
    }

    public void show() {
        // Uses the preferred size rather than the current size, so the dialog opens centered even
        // before it has been laid out.
        this.setLocation(this.computeLocation(this.getPreferredSize()));
        super.show();
    }

    public MessageDialog(Dialog owner) {
        super(owner);

        // A failure in either step is only printed, and pack still runs, so the dialog is built
        // but may lack its label or text.
        try {
            this.buildUi();
            this.setupContent();
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.pack();
    }
}
