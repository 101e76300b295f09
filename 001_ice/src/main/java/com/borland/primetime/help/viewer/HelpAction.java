/*
 * Base for the viewer's command actions. Each constructor chains to a shorter one and adds one
 * value, so the name-only constructor always sets NAME, and the others add the mnemonic,
 * accelerator, icon or description on top. Subclasses supply actionPerformed.
 */
package com.borland.primetime.help.viewer;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 * <b>Purpose</b>: AbstractAction subclass for command UI objects in HelpViewer.<br>
 */
public abstract class HelpAction extends AbstractAction {

   public HelpAction(String name, char key, String desc) {
        this (name, key);
        putValue (SHORT_DESCRIPTION, desc);
   }

   public HelpAction(String name, char key, Icon icon) {
        this (name, key);
        putValue (SMALL_ICON, icon);
   }

   public HelpAction(String name, char key, KeyStroke accel, Icon icon, String desc) {
        this (name, key, accel, icon);
        putValue (SHORT_DESCRIPTION, desc);
   }

   public HelpAction(String name, char key, KeyStroke accel, Icon icon) {
        this (name, key, accel);
        putValue (SMALL_ICON, icon);
   }

   public HelpAction(String name, char key, KeyStroke accel) {
        this (name, key);
        putValue (ACCELERATOR_KEY, accel);
   }

   public HelpAction(String name, char key) {
        this (name);
        // The mnemonic is stored as the char's integer code, so 'F' gives 70, the value of
        // KeyEvent.VK_F.
        putValue (MNEMONIC_KEY, new Integer (key));
  }

   public HelpAction(String name) {
        putValue (NAME, name);
   }
}
