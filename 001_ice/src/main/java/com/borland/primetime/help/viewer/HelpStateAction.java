/*
 * Abstract base for Swing actions that carry an on/off state, which subclasses expose through
 * setState and getState. Its constructors chain, each storing one more standard Action value
 * (name, mnemonic, accelerator, small icon, short description) on top of the simpler form.
 */
package com.borland.primetime.help.viewer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;

public abstract class HelpStateAction extends AbstractAction {
    public HelpStateAction(String name) {
        putValue(Action.NAME, name);
    }

    public HelpStateAction(String name, char mnemonic) {
        this(name);
        // The mnemonic is stored as the character's code, so 'B' becomes 66.
        putValue(Action.MNEMONIC_KEY, new Integer(mnemonic));
    }

    public HelpStateAction(String name, char mnemonic, KeyStroke accelerator) {
        this(name, mnemonic);
        putValue(Action.ACCELERATOR_KEY, accelerator);
    }

    public HelpStateAction(String name, char mnemonic, KeyStroke accelerator, Icon smallIcon) {
        this(name, mnemonic, accelerator);
        putValue(Action.SMALL_ICON, smallIcon);
    }

    public HelpStateAction(String name, char mnemonic, KeyStroke accelerator, Icon smallIcon, String desc) {
        this(name, mnemonic, accelerator, smallIcon);
        putValue(Action.SHORT_DESCRIPTION, desc);
    }

    /**
     * These two forms add an icon or a description without an accelerator.
     */
    public HelpStateAction(String name, char mnemonic, Icon smallIcon) {
        this(name, mnemonic);
        putValue(Action.SMALL_ICON, smallIcon);
    }

    public HelpStateAction(String name, char mnemonic, String desc) {
        this(name, mnemonic);
        putValue(Action.SHORT_DESCRIPTION, desc);
    }

    public abstract void setState(boolean s);

    public abstract boolean getState();
}
