/*
 * Builds the help viewer's menu bar and keeps its bookmark and encoding items in step with the
 * viewer frame. Most items are made from actions held by the shared ActionManager. Bookmarks live
 * in the frame's bookmark table, keyed by title with the location as value; putBookmark adds
 * entries, and the bookmarks menu shows up to the configured maximum of them and is rebuilt after
 * edits. Encoding items are radio buttons whose labels map to charset names through encodingTable,
 * with encodingAliases folding other spellings onto those names. setViewerFrame must come before
 * init, because init reads the frame's bookmarks, and init must come before selectEncodingMenu.
 */
package com.borland.primetime.help.viewer;

import com.brabetix.runtimehelp.ClassLookupFallback;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;

/**
 * Title:        Primetime
 * Description:  The Help Viewer.
 * <P>
 * This is the menu bar for the help viewer.
 */

public class HelpMenu extends JMenuBar {
    ActionManager actionManager;
    JCheckBoxMenuItem showNavPanelItem;
    JCheckBoxMenuItem showSubsetBarItem;
    JCheckBoxMenuItem showToolbarItem;
    JCheckBoxMenuItem showAddressBarItem;
    JCheckBoxMenuItem statusItem;

    private ActionListener menuListener;
    private ActionListener bookmarkListener;
    private ActionListener encodingListener;
    private JMenu helpMenu;
    private JMenu viewMenu;
    private JMenu navigationMenu;
    private JMenu editMenu;
    private JMenu fileMenu;
    private JMenu encodingMenu;
    private JMenu bookmarksMenu;

    /**
     * Supplies the browser, the bookmark table and the help viewer to every menu operation; it
     * must be set before init.
     */
    private ViewerFrame viewerFrame = null;

    /**
     * Lets the bookmark-limit message be shown. It is cleared once the message has appeared, and
     * refreshBookmarks sets it again while the bookmark count is within the limit.
     */
    private boolean canAddBookmarks = true;
    /**
     * Bookmark labels longer than this are shortened to their first and last 30 characters.
     */
    private static final int MAX_LABEL_LENGTH = 60;
    private static final String HELP_ON_HELP_FILE = "howtousehelp.html";
    /**
     * Number of bookmark items now in bookmarksMenu after its three fixed entries (add, edit and
     * separator); refreshBookmarks uses it to remove them from the end.
     */
    private int bookmarkMenuCount;
    private static Hashtable encodingAliases;
    /**
     * Each row pairs a menu label (column 0) with a charset name (column 1). Row order is the menu
     * order, and addEncodingItems puts separators after rows 2, 5, 7 and 9.
     */
    private static String[][] encodingTable =
            {{Res.latin1Encoding, "ISO-8859-1"}, // western
                    {Res.centralEuropeanIsoEncoding, "ISO-8859-2"}, // eastern european (latin-2 = iso-8859-2)
                    {Res.centralEuropeanWindowsEncoding, "windows-1250"}, // eastern european
                    {Res.japaneseAutoDetectEncoding, "JISAutoDetect"}, // japanese (autodetect)
                    {Res.japaneseShiftJisEncoding, "Shift_JIS"}, // japanese - sjis
                    {Res.japaneseEucEncoding, "EUC_JP"}, // japanese - euc
                    {Res.traditionalChineseBig5Encoding, "Big5"}, // traditional chinese
                    {Res.simplifiedChineseGbEncoding, "GB2312"}, // simplified chinese
                    {Res.koreanKscEncoding, "KSC_5601"}, // korean
                    {Res.koreanEucEncoding, "EUC-KR"}, // korean - euc
                    {Res.unicodeUtf8Encoding, "UTF-8"} // unicode (8 bit)
            };

    // maps lower-case encoding aliases to the charset names used in the encoding table
    static {
        encodingAliases = new Hashtable();
        encodingAliases.put("euc-jp", "EUC_JP");
        encodingAliases.put("euc-jp-linux", "EUC_JP");
        encodingAliases.put("euc_jp_linux", "EUC_JP");
        encodingAliases.put("eucjp", "EUC_JP");
        encodingAliases.put("x-euc-jp", "EUC_JP");
        encodingAliases.put("x_euc_jp", "EUC_JP");
        encodingAliases.put("sjis", "Shift_JIS");
        encodingAliases.put("ms932", "Shift_JIS");
        encodingAliases.put("cp932", "Shift_JIS");
        encodingAliases.put("shift-jis", "Shift_JIS");
        encodingAliases.put("shift jis", "Shift_JIS");
        encodingAliases.put("shiftjis", "Shift_JIS");
        encodingAliases.put("x-shift-jis", "Shift_JIS");
        // The table has no windows-1252 row, so these spellings select the Latin-1 item; the
        // cp1250 spellings below select the windows-1250 row.
        encodingAliases.put("windows-1252", "ISO-8859-1");
        encodingAliases.put("windows1252", "ISO-8859-1");
        encodingAliases.put("cp1252", "ISO-8859-1");
        encodingAliases.put("ms1252", "ISO-8859-1");
        encodingAliases.put("cp1250", "windows-1250");
        encodingAliases.put("ms1250", "windows-1250");
        encodingAliases.put("windows1250", "windows-1250");
        encodingAliases.put("ms950", "Big5");
        encodingAliases.put("cp950", "Big5");
        encodingAliases.put("ms936", "GB2312");
        encodingAliases.put("cp936", "GB2312");
        encodingAliases.put("ms949", "KSC_5601");
        encodingAliases.put("cp949", "KSC_5601");
        encodingAliases.put("utf8", "UTF-8");
    }


    public HelpMenu() {
        // Only the shared action manager is fetched here; the menus are not built until init.
        actionManager = ActionManager.getActionManager();
    }

    /**********************************************************************/

    /**
     * Edit the bookmarks
     */

    void editBookmarks() {
        int oldsize = getViewerFrame().getBookmarks().size();

        BookmarkEditor editor = new BookmarkEditor(getViewerFrame());

        // The menu is rebuilt from the bookmark table once the editor has been created, which also
        // recomputes the limit flag.
        refreshBookmarks();
    }

    /**********************************************************************/

    private String putBookmark(String key, String location) {
        // Stores location under key and returns the key used, or an empty string when that
        // location is already stored under key or under one of its numbered variants. A blank key
        // falls back to the location's fragment from '#' onward, or to the whole location if it
        // has none. A key held by another location gets a suffix: when "Intro" and "Intro (2)"
        // both hold other pages, the bookmark is stored as "Intro (3)".
        int ix = location.indexOf("#");

        if (key.trim().equals("")) {
            key = ix == -1 ? location : location.substring(ix);
        }

        String baseKey = key;
        for (int n = 2; getViewerFrame().getBookmarks().containsKey(key); n++) {
            if (((String) getViewerFrame().getBookmarks().get(key)).equals(location))
                return "";
            key = baseKey + " (" + n + ")";
        }

        getViewerFrame().getBookmarks().put(key, location);

        return key;
    }

    /**********************************************************************/

    /**
     * Add the current bookmark
     */

    void addCurrentBookmark() {
        String title, loc;

        // Nothing is bookmarked unless the browser reports both a title and a location.
        title = getViewerFrame().getBrowser().getDocumentTitle();
        loc = getViewerFrame().getBrowser().getCurrentLocation();

        if (title != null && loc != null) {
            // An empty result means the page was already bookmarked, so no new menu item is added.
            if (!(title = putBookmark(title, loc)).equals("")) {
                // The bookmark stays in the table even when the menu is full; it just gets no menu
                // item. The limit message appears only once until refreshBookmarks resets
                // canAddBookmarks.
                if (bookmarkMenuCount < ViewerProperties.getProperties().getMaxMenuBookmarks()) {
                    addBookmarkMenuItem(title);
                    actionManager.getAction(HelpActions.BOOKMARKADD).setEnabled(true);
                } else if (canAddBookmarks == true) {
                    JOptionPane.showMessageDialog(getViewerFrame(),
                            MessageFormat.format(Res.bookmarkLimitMessage,
                                    new String[]{Integer.toString(ViewerProperties.getProperties().getMaxMenuBookmarks())}),
                            Res.addBookmarkTitle,
                            JOptionPane.INFORMATION_MESSAGE);
                    canAddBookmarks = false;
                }
            }

            // Edit is enabled in every case that reaches here, because the table now holds at
            // least one bookmark.
            actionManager.getAction(HelpActions.BOOKMARKEDIT).setEnabled(true);
        }
    }

    /**********************************************************************/

    /**
     * The View menu's dialogs. Confirmed fonts are applied by reloading the page.
     */

    void showFontDialog() {
        FontDialog dialog = new FontDialog(getViewerFrame());
        dialog.show();
        if (dialog.isConfirmed())
            getViewerFrame().getBrowser().reload();
    }

    void showOptionsDialog() {
        new OptionsDialog(getViewerFrame(), Res.resString99, true).show();
    }

    void showBookSetDialog() {
        new BookSetDialog(getViewerFrame(), Res.resString13, true).show();
    }

    /**
     * Shows howtousehelp.html from the help base, else the copy beside this class, as SearchPanel
     * shows its search tips.
     */
    void showHelpOnHelp() {
        if (new File(getViewerFrame().getHelpViewer().getHelpBase(), HELP_ON_HELP_FILE).exists())
            getViewerFrame().getBrowser().gotoLocation(HELP_ON_HELP_FILE);
        else
            getViewerFrame().getBrowser().htmlAppend(
                    ClassLookupFallback.getResourceStream(getClass(), HELP_ON_HELP_FILE), "text/html");
    }

    /**********************************************************************/

    /**
     * Create a menu item with the properties of the help action.
     */

    private JMenuItem createMenuItem(javax.swing.Action helpAction) {
        // create the item (with name and icon)...
        JMenuItem item = new JMenuItem(helpAction);

        // add the keyboard accelerator...
        KeyStroke keys = (KeyStroke) helpAction.getValue(javax.swing.Action.ACCELERATOR_KEY);
        if (keys != null)
            item.setAccelerator(keys);

        return item;
    }

    /**********************************************************************/

    /**
     * Build the menus
     */

    private void buildMenus() {
        // A menu's text may mark its mnemonic with '&', which createMenu removes from the shown
        // label.
        fileMenu = createMenu(fileMenu, Res.fileMenuText);
        editMenu = createMenu(editMenu, Res.editMenuText);
        navigationMenu = createMenu(navigationMenu, Res.goMenuText);
        bookmarksMenu = createMenu(bookmarksMenu, Res.bookmarksMenuText);
        viewMenu = createMenu(viewMenu, Res.optionsMenuText);
        encodingMenu = createMenu(encodingMenu, Res.encodingMenuText);
        helpMenu = createMenu(helpMenu, Res.helpMenuText);

        // fill up fileMenu...
        fileMenu.add(createMenuItem(actionManager.getAction(HelpActions.FILEOPEN)));
        fileMenu.add(createMenuItem(actionManager.getAction(HelpActions.RELOAD)));
        fileMenu.add(createMenuItem(actionManager.getAction(HelpActions.PRINT)));

        fileMenu.addSeparator();
        fileMenu.add(createMenuItem(actionManager.getAction(HelpActions.EXIT)));

        // fill up editMenu...
        editMenu.add(createMenuItem(actionManager.getAction(HelpActions.COPY)));
        // copy starts out disabled
        actionManager.getAction(HelpActions.COPY).setEnabled(false);
        editMenu.add(createMenuItem(actionManager.getAction(HelpActions.SELECTALL)));
        editMenu.add(createMenuItem(actionManager.getAction(HelpActions.SEARCH)));

        // fill up navigationMenu...
        navigationMenu.add(createMenuItem(actionManager.getAction(HelpActions.HOME)));
        navigationMenu.add(createMenuItem(actionManager.getAction(HelpActions.BACK)));
        navigationMenu.add(createMenuItem(actionManager.getAction(HelpActions.FORWARD)));
        navigationMenu.addSeparator();
        navigationMenu.add(createMenuItem(actionManager.getAction(HelpActions.SYNCTOC)));
        navigationMenu.add(createMenuItem(actionManager.getAction(HelpActions.NEXTTOPIC)));
        navigationMenu.add(createMenuItem(actionManager.getAction(HelpActions.PREVIOUSTOPIC)));

        // fill up bookmarksMenu
        bookmarksMenu.add(createMenuItem(actionManager.getAction(HelpActions.BOOKMARKADD)));
        bookmarksMenu.add(createMenuItem(actionManager.getAction(HelpActions.BOOKMARKEDIT)));
        // This separator closes the fixed part of the menu at index 2. Bookmark items follow from
        // index 3, and refreshBookmarks relies on that position when it removes them.
        bookmarksMenu.addSeparator();

        // fill up viewMenu
        viewMenu.add(createMenuItem(actionManager.getAction(HelpActions.ZOOMIN)));
        viewMenu.add(createMenuItem(actionManager.getAction(HelpActions.ZOOMOUT)));
        viewMenu.add(createMenuItem(actionManager.getAction(HelpActions.ZOOMNORMAL)));

        viewMenu.addSeparator();

        // The status item always starts checked, while the toolbar and navigation panel items take
        // their starting state from the saved viewer properties.
        statusItem = new JCheckBoxMenuItem(actionManager.getAction(HelpActions.STATUS));
        statusItem.setSelected(true);
        viewMenu.add(statusItem);
        showToolbarItem = new JCheckBoxMenuItem(actionManager.getAction(HelpActions.SHOWTOOLBAR));
        showToolbarItem.setSelected(ViewerProperties.getProperties().isShowToolbar());
        viewMenu.add(showToolbarItem);
        showSubsetBarItem = new JCheckBoxMenuItem(actionManager.getAction(HelpActions.SHOWSUBSETBAR));
        // The subset bar starts hidden, whatever the saved properties say.
        showSubsetBarItem.setSelected(false);
        viewMenu.add(showSubsetBarItem);
        showNavPanelItem = new JCheckBoxMenuItem(actionManager.getAction(HelpActions.SHOWNAVPANEL));
        // This item is built directly from the action rather than through createMenuItem, so its
        // accelerator is copied here in the same way.
        KeyStroke accel =
                (KeyStroke) actionManager.getAction(HelpActions.SHOWNAVPANEL).getValue(Action.ACCELERATOR_KEY);
        if (accel != null) {
            showNavPanelItem.setAccelerator(accel);
        }
        showNavPanelItem.setSelected(ViewerProperties.getProperties().isShowNavPanel());
        viewMenu.add(showNavPanelItem);

        viewMenu.addSeparator();
        viewMenu.add(createMenuItem(actionManager.getAction(HelpActions.FONTDIALOG)));
        viewMenu.add(createMenuItem(actionManager.getAction(HelpActions.OPTIONS)));

        // The encoding submenu is still empty at this point; addEncodingItems fills it after
        // buildMenus returns.
        viewMenu.add(encodingMenu);

        // fill up helpMenu
        helpMenu.add(createMenuItem(actionManager.getAction(HelpActions.HELPHELP)));

        // Bookmark items are appended after the fixed entries before the menus go on the bar;
        // encodingMenu reaches the bar only as a submenu of viewMenu.
        initBookmarkMenu();
        add(fileMenu);
        add(editMenu);
        add(navigationMenu);
        add(bookmarksMenu);
        add(viewMenu);
        add(helpMenu);
    }

    private JCheckBoxMenuItem createCheckBoxMenuItem(String text, boolean selected) {
        // The character after the first '&' becomes the mnemonic. For example, "Show &Toolbar"
        // gives the label "Show Toolbar" with mnemonic 'T', because once the '&' is stripped that
        // character sits at the '&' index.
        int mnemonicIndex = text.indexOf('&');
        JCheckBoxMenuItem mi;
        if (mnemonicIndex != -1) {
            String label = stripMnemonic(text, mnemonicIndex);
            mi = new JCheckBoxMenuItem(label, selected);
            mi.setMnemonic(label.charAt(mnemonicIndex));
        } else {
            mi = new JCheckBoxMenuItem(text, selected);
        }
        return mi;
    }

    private JMenu createMenu(JMenu menu, String text) {
        // Uses the same '&' rule as createCheckBoxMenuItem: "&File" becomes "File" with mnemonic
        // 'F'.
        int mnemonicIndex = text.indexOf('&');
        JMenu result;
        if (mnemonicIndex != -1) {
            String label = stripMnemonic(text, mnemonicIndex);

            result = new JMenu(label);
            result.setMnemonic(label.charAt(mnemonicIndex));
        } else {
            result = new JMenu(text);
        }
        return result;
    }

    private String stripMnemonic(String label, int index) {
        // An index outside the label returns the label unchanged; otherwise only the character at
        // index is removed.
        if (index < 0 || index >= label.length()) {
            return label;
        }
        return label.substring(0, index) + label.substring(index + 1);
    }

    /**********************************************************************/

    /**
     * Add a bookmark menu item.
     */

    private void addBookmarkMenuItem(String key) {
        JMenuItem tmp;
        String bookmarkName;

        // The full key becomes the action command, so BookmarkMenuListener can find the bookmark
        // even when the shown label has been shortened.
        bookmarkName = key;
        // For example, a 75-character key is shown as its first 30 characters, then "...", then
        // its last 30, which is 63 characters in all.
        if (key.length() > MAX_LABEL_LENGTH)
            key = key.substring(0, 30) + "..." + key.substring(key.length() - 30);

        // The first ten items (counts 0 to 9) take their digit as both prefix and mnemonic, as in
        // "3 Intro" with mnemonic '3'; later items are indented by three spaces instead.
        if (bookmarkMenuCount < 10)
            tmp = new JMenuItem(bookmarkMenuCount + " " + key,
                    Character.forDigit(bookmarkMenuCount, 10));
        else
            tmp = new JMenuItem("   " + key);

        tmp.setActionCommand(bookmarkName);
        bookmarksMenu.add(tmp);
        tmp.addActionListener(bookmarkListener);

        bookmarkMenuCount++;
    }

    /**********************************************************************/

    /**
     * Add the bookmark menu items, up to the configured maximum.
     */

    private void rebuildBookmarkMenu() {
        Enumeration e;

        // The count restarts at zero because addBookmarkMenuItem increments it for each item it
        // adds.
        bookmarkMenuCount = 0;
        e = getViewerFrame().getBookmarks().keys();

        while (e.hasMoreElements()) {
            addBookmarkMenuItem((String) e.nextElement());

            // Stops once the menu holds the configured maximum; any remaining bookmarks stay in
            // the table without menu items.
            if (bookmarkMenuCount >= ViewerProperties.getProperties().getMaxMenuBookmarks())
                break;
        }

        // Edit is enabled only when at least one bookmark item is shown.
        actionManager.getAction(HelpActions.BOOKMARKEDIT).setEnabled(bookmarkMenuCount > 0);
    }

    /**********************************************************************/

    /**
     * Called after the bookmarks have changed.
     * Removes all the menu items for the bookmarks and adds them back in.
     */

    private void refreshBookmarks() {
        // Removes items from the end. With 3 items at indexes 3 to 5, it removes index 5, then 4,
        // then 3, as the count falls to 0.
        while (bookmarkMenuCount > 0)
            bookmarksMenu.remove(2 + bookmarkMenuCount--);

        rebuildBookmarkMenu();
        // The limit message can be shown again only while the whole table fits within the menu
        // maximum.
        canAddBookmarks =
                getViewerFrame().getBookmarks().size() <= ViewerProperties.getProperties().getMaxMenuBookmarks();
    }

    /**********************************************************************/

    /**
     * Create the bookmark menu.
     */

    private void initBookmarkMenu() {
        // The listener must exist before rebuildBookmarkMenu runs, because every new bookmark item
        // registers it.
        bookmarkListener = new BookmarkMenuListener();

        rebuildBookmarkMenu();
    }

    /**********************************************************************/

    /**
     * Create the encoding menu.
     */

    private void addEncodingItems() {
        encodingListener = new EncodingMenuListener();

        // The group keeps at most one encoding item selected at a time.
        ButtonGroup group = new ButtonGroup();

        for (int f = 0; f < encodingTable.length; f++) {
            boolean useLabel = false;
            // The item whose charset matches the canonical default encoding, ignoring case, starts
            // selected; a default of "cp932", for instance, selects the Shift_JIS row.
            if (encodingTable[f][1].toLowerCase().equals(canonicalEncoding(HelpSystem.getHelpSystem().getDefaultEncoding()).toLowerCase())) {
                useLabel = true;
            }

            // No explicit action command is set, so Swing reports the label text as the command.
            // EncodingMenuListener and selectEncodingMenu both rely on that label.
            JRadioButtonMenuItem mi = new JRadioButtonMenuItem(encodingTable[f][0], useLabel);
            mi.addActionListener(encodingListener);
            group.add(mi);
            encodingMenu.add(mi);

            // hard-code break positions for menu...
            if (f == 2 || f == 5 || f == 7 || f == 9)
                encodingMenu.addSeparator();
        }
    }

    /**********************************************************************/

    /**
     * Get the viewerFrame.
     *
     * @return viewerFrame
     */
    protected ViewerFrame getViewerFrame() {
        return viewerFrame;
    }


    /**********************************************************************/

    /**
     * Set the viewerFrame.
     *
     * @param viewerFrame
     */
    protected void setViewerFrame(ViewerFrame viewerFrame) {
        this.viewerFrame = viewerFrame;
    }

    /**********************************************************************/

    /**
     * Called to select the new encoding menu item.
     *
     * @param enc - either an alias or cannonical name for the encoding charset.
     */
    protected void selectEncodingMenu(String enc) {
        String menuEnc = null; // the menu item that will be selected.
        if (enc != null) {
            // An alias is folded first: "MS932" is lowered to "ms932", mapped to "Shift_JIS", and
            // then to that row's label.
            enc = enc.toLowerCase();
            menuEnc = HelpMenu.labelForCharset(HelpMenu.canonicalEncoding(enc)); // in case we're passed an alias
        }
        // A null or unknown encoding falls back to the help system's default encoding.
        if (menuEnc == null) {
            enc = HelpSystem.getHelpSystem().getDefaultEncoding().toLowerCase();
            menuEnc = HelpMenu.labelForCharset(HelpMenu.canonicalEncoding(enc));   // need to canonicalize the default setting 
        }
        int items = encodingMenu.getItemCount();
        JMenuItem mi = null;
        if (menuEnc != null) {
            // only search if we have something to search for.
            for (int i = 0; i < items; i++) { // find the current encoding name
                // getItem returns null for separators, and the null check below skips them.
                mi = encodingMenu.getItem(i);
                if (mi != null && mi.getActionCommand().equals(menuEnc)) {
                    break;
                }
            }
        }
        if (mi != null) {
            mi.setSelected(true);
        }
    }

    /**********************************************************************/
    /**
     * Init the menu.
     **/
    public void init() {
        // buildMenus must run first, because it creates encodingMenu, which addEncodingItems then
        // fills.
        buildMenus();
        addEncodingItems();
    }
    /**********************************************************************/

    /**
     * Class BookmarkMenuListener.
     * This listens for clicks on the bookmarks.
     */

    class BookmarkMenuListener implements ActionListener {
        public void actionPerformed(ActionEvent ae) {
            String comm;
            JMenuItem mi;

            mi = (JMenuItem) ae.getSource();
            // The command is the full bookmark key set by addBookmarkMenuItem, not the label,
            // which may have been shortened.
            comm = mi.getActionCommand();

            getViewerFrame().getBrowser().gotoLocation((String) getViewerFrame().getBookmarks().get(comm));
        }
    }

    /**********************************************************************/

    /**
     * Class EncodingMenuListener.
     * This listens for clicks on the encoding menu's items.
     */

    class EncodingMenuListener implements ActionListener {
        public void actionPerformed(ActionEvent ae) {
            String comm;
            JRadioButtonMenuItem mi;

            mi = (JRadioButtonMenuItem) ae.getSource();
            // The command is the item's label; charsetForLabel turns it back into the charset name
            // passed to the browser.
            comm = mi.getActionCommand();

            getViewerFrame().getBrowser().setEncoding(charsetForLabel(comm));
        }

    }

    /**********************************************************************/
    /** Return the Charset for a given label **/
    /**********************************************************************/
    static String charsetForLabel(String str) {
        // Matches column 0 while ignoring case, and returns null for a label that is not in the
        // table.
        str = str.toLowerCase();
        for (int i = 0; i < encodingTable.length; i++) {
            if (str.equals(encodingTable[i][0].toLowerCase())) {
                return encodingTable[i][1];
            }
        }
        return null; // not found
    }
    /**********************************************************************/

    static String labelForCharset(String str) {
        // The reverse of charsetForLabel: it matches column 1 while ignoring case, so "utf-8"
        // finds the UTF-8 row, and it returns null for a charset that is not in the table.
        str = str.toLowerCase();
        for (int i = 0; i < encodingTable.length; i++) {
            if (str.equals(encodingTable[i][1].toLowerCase())) {
                return encodingTable[i][0];
            }
        }
        return null; // not found
    }

    static String canonicalEncoding(String en) {
        // Only the alias table is consulted. A name that is not an alias comes back unchanged,
        // with its original case: "UTF-8" stays "UTF-8", while "UTF8" becomes "UTF-8".
        String canonicalName = (String) encodingAliases.get(en.toLowerCase());
        if (canonicalName == null) {
            return en;
        } else {
            return canonicalName;
        }
    }

}
