/*
 * Holds the command names used by the viewer's actions and the shortcut modifier mask for the
 * running platform.
 */
package com.borland.primetime.help.viewer;

import java.awt.event.InputEvent;

import com.borland.primetime.help.util.Util;

public class HelpActions {
    /**
     * META_MASK (the Command key) when Util.MAC is true, otherwise CTRL_MASK; set once in the
     * static block when the class loads.
     */
    public static final int MODIFIER;
    // Command name constants
    public static String FILEOPEN = "fileopen";
    public static String BUILD = "build";
    public static String RELOAD = "reload";
    public static String PRINT = "print";
    public static String EXIT = "exit";

    public static String HOME = "home";
    public static String BACK = "back";
    public static String FORWARD = "forward";
    public static String SEARCH = "search";
    public static String SYNCTOC = "synctoc";

    public static String NEXTTOPIC = "nexttopic";
    public static String PREVIOUSTOPIC = "previoustopic";
    public static String BOOKMARKADD = "bookmarkadd";
    public static String BOOKMARKEDIT = "bookmarkedit";
    public static String COPY = "copy";
    public static String SELECTALL = "selectall";
    public static String VIEWSOURCE = "viewsource";
    /**
     * Not every value is lowercase ("fontDialog", "showNavPanel"), so anything matching these
     * command strings must use them exactly as written.
     */
    public static String FONTDIALOG = "fontDialog";
    public static String STATUS = "status";
    public static String SHOWTOOLBAR = "showtoolbar";
    public static String SHOWADDRESSBAR = "showAdressBar";
    public static String SHOWSUBSETBAR = "showSubsetBar";
    public static String SHOWNAVPANEL = "showNavPanel";
    public static String OPTIONS = "options";
    public static String ZOOMIN = "zoomin";
    public static String ZOOMOUT = "zoomout";
    public static String ZOOMNORMAL = "zoomnormal";
    public static String HELPHELP = "help";
    public static String DEFINEBOOKSET = "defineBookset";

    static {
      // Util.MAC picks the platform's usual shortcut key.
      MODIFIER = (Util.MAC) ? InputEvent.META_MASK : InputEvent.CTRL_MASK;
    }
}
