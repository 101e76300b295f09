/*
 * Builds and runs the main window of a help viewer: a split pane with a navigation panel on the
 * left, and an HTML browser over a status field on the right. The constructor builds the UI and
 * registers every menu and keyboard action with the shared ActionManager. The first call to
 * show(topic) then loads saved settings and creates the navigation panel before it navigates to
 * the topic, or shows an error page when no table of contents is loaded. TOC syncing reduces the
 * browser's URL to a help-relative path and matches a page heading against the navigation panel.
 * Closing either hides the frame or saves settings through ViewerProperties, disposes the frame
 * and, in a standalone process, exits the VM.
 */
package com.borland.primetime.help.viewer;

import com.borland.primetime.help.common.SkuData;
import com.borland.primetime.help.scanner.HelpScanner;
import com.borland.primetime.help.util.Util;
import com.brabetix.runtimehelp.ClassLookupFallback;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileDescriptor;
import java.net.InetAddress;
import java.security.Permission;
import java.text.MessageFormat;
import java.util.Enumeration;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Implements BrowserController so that the browser-action wrappers built in registerActions can be
 * bound to this frame.
 */
public class ViewerFrame extends JFrame implements BrowserController {
    /**
     * Created in initPanels, so it is null until the first show(); setShowNavPanel attaches it to
     * the split pane or detaches it.
     */
    private NavPanel navPanel;
    private JPanel mainPanel;
    private SearchAction searchAction;
    /**
     * location, size and splitOffset are filled from properties by loadFrameProperties, applied in
     * initializeFrame, and refreshed from the live window by storeProperties before they are
     * written back.
     */
    private Point location;
    private Dimension size;
    private int splitOffset;
    /**
     * Read from properties in loadFrameProperties and written back unchanged by storeProperties;
     * other code reaches it through getBookmarks.
     */
    private OrderedMap bookmarks;
    /**
     * The default of 25 is overwritten by loadFrameProperties before storeProperties ever writes
     * it out.
     */
    private int maxMenuBookmarks = 25;
    /**
     * Set from the saved font name in loadProperties; storeProperties writes a font name only when
     * this is non-null.
     */
    private String proportionalFontName;
    /**
     * Whether this field currently has a parent is how the STATUS action tells if the status bar
     * is showing.
     */
    private JTextField statusField;
    private HtmlBrowser htmlBrowser;
    /**
     * Static, so the last find-in-page text is shared by every frame and prefills each new search
     * dialog until the clearing button sets it to null.
     */
    private static String searchText;
    /**
     * Mirrors whether navPanel is the split pane's left component; the toggle action and
     * storeProperties read this flag, not the pane.
     */
    private boolean navPanelVisible;
    /**
     * Static start folder for the file chooser, shared across frames; it stays null until the
     * first file is chosen.
     */
    private static String lastDirectory;
    private JSplitPane splitPane;
    private JPanel browserPanel;
    private HelpSystem helpSystem = HelpSystem.getHelpSystem();
    private HelpViewer helpViewer;
    private HelpMenu helpMenu;
    private JPopupMenu contextMenu;
    /**
     * The order sets priority in syncToc's fallback: every h1 is tried before any h2, and so on
     * down to h6.
     */
    private static final String[] headingTags = {
        "h1", "h2", "h3", "h4", "h5", "h6"};
    private String pendingUrl;
    /**
     * Static and package-visible; main clears it so a standalone viewer closes instead of hiding
     * when its window is closed.
     */
    static boolean hideOnClose = true;
    /**
     * Taken from the help system in the constructor and forced to true by main; when set, close()
     * ends the VM with System.exit(0).
     */
    boolean separateProcess;

    /**
     * Bound to F3 in initPanels; unlike the dialog's find button, it calls searchFor with null
     * rather than with typed text.
     */
    public class SearchAction extends AbstractAction {
        SearchAction() {
            super("Search");
        }

        public void actionPerformed(ActionEvent event) {
            htmlBrowser.searchFor(null);
        }
    }

    /**
     * Prompts the user to choose a help file.
     *
     * @return the absolute path of the chosen file, or null if cancelled
     */
    private String chooseFile() {
        // A null lastDirectory on the first call leaves JFileChooser at its default directory.
        JFileChooser fc = new JFileChooser(lastDirectory);
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // Directories must pass the filter, or the chooser could not show folders to navigate
        // into.
        FileFilter hufFilter = new FileFilter() {
            public boolean accept(File file) {
                return file.isDirectory()
                        || file.getName().toLowerCase().endsWith(".huf");
            }

            public String getDescription() {
                return "Help files (*.huf)";
            }
        };
        fc.addChoosableFileFilter(new FileFilter() {
            public boolean accept(File file) {
                String name = file.getName().toLowerCase();
                return file.isDirectory() || name.endsWith(".html")
                        || name.endsWith(".htm");
            }

            public String getDescription() {
                return "HTML files (*.html, *.htm)";
            }
        });
        // The .huf filter starts selected; the HTML filter is only offered as an alternative.
        fc.setFileFilter(hufFilter);
        int ret = fc.showOpenDialog(this);
        if (ret == JFileChooser.APPROVE_OPTION) {
            // Remembers the parent folder so the next chooser, in any frame, opens in the same
            // place.
            lastDirectory = fc.getSelectedFile().getParent();
            return fc.getSelectedFile().getAbsolutePath();
        }
        else {
            return (null);
        }
    }

    /**
     * Displays the search dialog box.
     */
    private void showSearchDialog() {
        // Modal, so show() at the end blocks until one of the buttons disposes the dialog.
        final JDialog d = new JDialog(this, true);
        d.setTitle(Res.findInPageTitle);

        JPanel panel1 = new JPanel();
        JPanel panel2 = new JPanel();
        JLabel label = new JLabel();
        final JTextField textField = new JTextField();
        JButton searchButton = new JButton();
        JButton resetButton = new JButton();
        JButton closeButton = new JButton();

        panel1.setLayout(new GridBagLayout());
        label.setText(Res.findInPageLabel);
        searchButton.setText(Res.findNextText);
        // The button held in resetButton carries the close label and only dismisses the dialog;
        // the one in closeButton carries the remove-all label and only clears the remembered text,
        // as their listeners show.
        resetButton.setText(Res.closeText);
        closeButton.setText(Res.removeAllText);
        closeButton.setMnemonic(Res.removeAllMnemonic.charAt(0));
        d.getContentPane().add(panel1);
        // Makes Enter in the text field act as the find-next button.
        d.getRootPane().setDefaultButton(searchButton);

        panel1.add(label, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0,
                                                 GridBagConstraints.WEST,
                                                 GridBagConstraints.NONE,
                                                 new Insets(4, 4, 2, 0), 2, 2));
        panel1.add(textField, new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0,
                                                     GridBagConstraints.WEST,
                                                     GridBagConstraints.HORIZONTAL,
                                                     new Insets(2, 2, 2, 4), 2,
                                                     2));
        // The button panel sits in grid column 1, row 3, below the label (row 0) and the text
        // field (row 1).
        panel1.add(panel2, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
                                                  GridBagConstraints.CENTER,
                                                  GridBagConstraints.NONE,
                                                  new Insets(0, 0, 0, 0), 0, 0));
        panel2.add(searchButton, null);
        panel2.add(resetButton, null);
        panel2.add(closeButton, null);
        searchButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The text is stored in the static field before the dialog closes, so a later
                // dialog reopens with this query.
                searchText = textField.getText();
                d.dispose();
                htmlBrowser.searchFor(searchText);
            }
        });
        resetButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                d.dispose();
            }
        });
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Clears both the shared memory and the visible field but leaves the dialog open.
                searchText = null;
                textField.setText("");
            }
        });
        // Prefills the last query, which may come from another frame because searchText is static.
        if (searchText != null) {
            textField.setText(searchText);
        }
        d.pack();
        // Center the dialog over the frame
        d.setLocationRelativeTo(this);
        d.show();
    }

    /**
     * Copies the browser's current selection; the COPY action itself is delegated separately in
     * registerActions.
     */
    private void copySelection() {
        htmlBrowser.copy();
    }

    /**
     * Registers every action under a HelpActions key in the shared ActionManager; the context menu
     * and the enable-state updates below fetch them back by the same keys. Mnemonics come from the
     * first character of each resource string, and accelerators combine HelpActions.MODIFIER with
     * a key.
     */
    private void registerActions() {
        ActionManager actionManager = ActionManager.getActionManager();

        actionManager.registerAction(HelpActions.FILEOPEN, new AbstractAction(Res.openFileText) {
            {
                putValue(MNEMONIC_KEY, new Integer(Res.openFileMnemonic.charAt(0)));
                putValue(ACCELERATOR_KEY,
                        KeyStroke.getKeyStroke(KeyEvent.VK_O, HelpActions.MODIFIER, false));
            }

            public void actionPerformed(ActionEvent e) {
                // A cancelled chooser returns null, in which case nothing is loaded.
                String file = chooseFile();
                if (file != null) {
                    gotoUrl(file);
                }
            }
        });

        // Only the label and mnemonic differ between the two exit actions; both end up in close().
        if (Util.MAC) {
            actionManager.registerAction(HelpActions.EXIT, new AbstractAction(Res.quitText) {
                {
                    putValue(MNEMONIC_KEY, new Integer(Res.quitMnemonic.charAt(0)));
                }

                public void actionPerformed(ActionEvent e) {
                    close();
                }
            });
        }
        else {
            actionManager.registerAction(HelpActions.EXIT, new AbstractAction(Res.exitText) {
                {
                    putValue(MNEMONIC_KEY, new Integer(Res.exitMnemonic.charAt(0)));
                }

                public void actionPerformed(ActionEvent e) {
                    close();
                }
            });
        }
        actionManager.registerAction(HelpActions.SEARCH, new AbstractAction(Res.findInPageText) {
            {
                putValue(MNEMONIC_KEY, new Integer(Res.findInPageMnemonic.charAt(0)));
                putValue(ACCELERATOR_KEY,
                        KeyStroke.getKeyStroke(KeyEvent.VK_F, HelpActions.MODIFIER, false));
            }

            public void actionPerformed(ActionEvent e) {
                showSearchDialog();
            }
        });

        actionManager.registerAction(HelpActions.SYNCTOC, new AbstractAction(Res.syncTocText) {
            {
                putValue(MNEMONIC_KEY, new Integer(Res.syncTocMnemonic.charAt(0)));
                putValue(ACCELERATOR_KEY,
                        KeyStroke.getKeyStroke(KeyEvent.VK_S, HelpActions.MODIFIER, false));
            }

            public void actionPerformed(ActionEvent e) {
                syncToc(true);
            }
        });

        actionManager.registerAction(HelpActions.NEXTTOPIC, new AbstractAction(Res.nextTopicText) {
            {
                putValue(MNEMONIC_KEY, new Integer(Res.nextTopicMnemonic.charAt(0)));
                putValue(ACCELERATOR_KEY,
                        KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, HelpActions.MODIFIER, false));
            }

            public void actionPerformed(ActionEvent e) {
                nextToc();
            }
        });

        actionManager.registerAction(HelpActions.PREVIOUSTOPIC, new AbstractAction(Res.previousTopicText) {
            {
                putValue(MNEMONIC_KEY, new Integer(Res.previousTopicMnemonic.charAt(0)));
                putValue(ACCELERATOR_KEY,
                        KeyStroke.getKeyStroke(KeyEvent.VK_UP, HelpActions.MODIFIER, false));
            }

            public void actionPerformed(ActionEvent e) {
                previousToc();
            }
        });

        actionManager.registerAction(HelpActions.BOOKMARKADD, new AbstractAction(Res.addBookmarkText) {
            {
                putValue(MNEMONIC_KEY, new Integer(Res.addBookmarkMnemonic.charAt(0)));
            }

            public void actionPerformed(ActionEvent e) {
                helpMenu.addCurrentBookmark();
            }
        });

        actionManager.registerAction(HelpActions.BOOKMARKEDIT, new AbstractAction(Res.editBookmarkText) {
            {
                putValue(MNEMONIC_KEY, new Integer(Res.editBookmarkMnemonic.charAt(0)));
            }

            public void actionPerformed(ActionEvent e) {
                helpMenu.editBookmarks();
            }
        });

        actionManager.registerAction(HelpActions.STATUS, new AbstractAction(Res.showUrlText) {
            {
                putValue(MNEMONIC_KEY, new Integer(Res.showUrlMnemonic.charAt(0)));
            }

            public void actionPerformed(ActionEvent e) {
                // Toggles by testing whether statusField is currently attached: a null parent
                // means hidden, so it gets shown.
                showStatusBar(statusField.getParent() == null);
            }
        });

        // Flips the address bar state held by NavPanel; the frame keeps no copy of that flag.
        actionManager.registerAction(HelpActions.SHOWADDRESSBAR, new AbstractAction("Show Adress Bar") {
            {
                putValue(MNEMONIC_KEY, new Integer('A'));
                putValue(ACCELERATOR_KEY,
                        KeyStroke.getKeyStroke(KeyEvent.VK_A, HelpActions.MODIFIER, false));
            }

            public void actionPerformed(ActionEvent e) {
                navPanel.setShowAddressBar(!navPanel.isShowAddressBar());
            }
        });

        actionManager.registerAction(HelpActions.SHOWTOOLBAR, new AbstractAction(Res.showToolBarText) {
            {
                putValue(MNEMONIC_KEY, new Integer(Res.showToolBarMnemonic.charAt(0)));
                putValue(ACCELERATOR_KEY,
                        KeyStroke.getKeyStroke(KeyEvent.VK_T, HelpActions.MODIFIER, false));
            }

            public void actionPerformed(ActionEvent e) {
                navPanel.setShowToolbar(!navPanel.isShowToolbar());
            }
        });

        actionManager.registerAction(HelpActions.SHOWSUBSETBAR, new AbstractAction(Res.showBooksetBarText) {
            {
                putValue(MNEMONIC_KEY, new Integer(Res.showBooksetBarMnemonic.charAt(0)));
                putValue(ACCELERATOR_KEY,
                        KeyStroke.getKeyStroke(KeyEvent.VK_E, HelpActions.MODIFIER, false));
            }

            public void actionPerformed(ActionEvent e) {
                navPanel.setShowSubsetBar(!navPanel.isShowSubsetBar());
            }
        });

        // The only toggle that adds Shift to the usual modifier, on Z.
        actionManager.registerAction(HelpActions.SHOWNAVPANEL, new AbstractAction(Res.showNavPanelText) {
            {
                putValue(MNEMONIC_KEY, new Integer(Res.showNavPanelMnemonic.charAt(0)));
                putValue(ACCELERATOR_KEY,
                        KeyStroke.getKeyStroke(KeyEvent.VK_Z,
                                               HelpActions.MODIFIER | InputEvent.SHIFT_MASK,
                                               false));
            }

            public void actionPerformed(ActionEvent e) {
                // Uses the frame's own navPanelVisible flag, because the panel is removed from the
                // split pane rather than hidden.
                setShowNavPanel(!navPanelVisible);
            }
        });

        actionManager.registerAction(HelpActions.FONTDIALOG, new AbstractAction(Res.fontsText) {
            {
                putValue(MNEMONIC_KEY, new Integer(Res.fontsMnemonic.charAt(0)));
            }

            public void actionPerformed(ActionEvent e) {
                helpMenu.showFontDialog();
            }
        });

        actionManager.registerAction(HelpActions.OPTIONS, new AbstractAction(Res.moreText) {
            {
                putValue(MNEMONIC_KEY, new Integer(Res.moreMnemonic.charAt(0)));
            }

            public void actionPerformed(ActionEvent e) {
                helpMenu.showOptionsDialog();
            }
        });

        actionManager.registerAction(HelpActions.DEFINEBOOKSET, new AbstractAction(Res.defineBooksetsText) {
            {
                putValue(MNEMONIC_KEY, new Integer(Res.defineBooksetsMnemonic.charAt(0)));
            }

            public void actionPerformed(ActionEvent e) {
                helpMenu.showBookSetDialog();
            }
        });
        actionManager.registerAction(HelpActions.HELPHELP, new AbstractAction(Res.howToUseHelpText) {
            {
                putValue(MNEMONIC_KEY, new Integer(Res.howToUseHelpMnemonic.charAt(0)));
            }

            public void actionPerformed(ActionEvent e) {
                helpMenu.showHelpOnHelp();
            }
        });

        // HTMLBROWSER ACTIONS
        actionManager.registerAction(HelpActions.BACK,
                new HelpDelegateAction((BrowserController) this, HtmlBrowser.BACK_ACTION));

        actionManager.registerAction(HelpActions.FORWARD,
                new HelpDelegateAction((BrowserController) this, HtmlBrowser.FORWARD_ACTION));

        actionManager.registerAction(HelpActions.HOME,
                                     new HelpDelegateAction((BrowserController) this, HtmlBrowser.HOME_ACTION));

        actionManager.registerAction(HelpActions.COPY,
                                     new HelpDelegateAction((BrowserController) this, HtmlBrowser.COPY_ACTION));

        actionManager.registerAction(HelpActions.SELECTALL,
                new HelpDelegateAction((BrowserController) this, HtmlBrowser.SELECTALL_ACTION));

        actionManager.registerAction(HelpActions.RELOAD,
                                     new HelpDelegateAction((BrowserController) this, HtmlBrowser.REFRESH_ACTION));

        actionManager.registerAction(HelpActions.PRINT,
                                     new HelpDelegateAction((BrowserController) this, HtmlBrowser.PRINT_ACTION));

        actionManager.registerAction(HelpActions.VIEWSOURCE,
                new HelpDelegateAction((BrowserController) this, HtmlBrowser.VIEWSOURCE_ACTION));
        actionManager.registerAction(HelpActions.ZOOMIN,
                                     new HelpDelegateAction((BrowserController) this, HtmlBrowser.ZOOMIN_ACTION));
        actionManager.registerAction(HelpActions.ZOOMNORMAL,
                                     new HelpDelegateAction((BrowserController) this, HtmlBrowser.ZOOMNORMAL_ACTION));
        actionManager.registerAction(HelpActions.ZOOMOUT,
                                     new HelpDelegateAction((BrowserController) this, HtmlBrowser.ZOOMOUT_ACTION));
    }

    public HtmlBrowser getHtmlBrowser() {
        return htmlBrowser;
    }

    /**
     * Returns the context (pop-up) menu that should show
     * when right-clicking over the browser component.
     */
    public JPopupMenu getContextMenu() {
        ActionManager actionManager = ActionManager.getActionManager();

        // The menu is built once and reused, so later calls only refresh the enabled state below.
        if (contextMenu == null) {
            contextMenu = new JPopupMenu();
            contextMenu.add(actionManager.getAction(HelpActions.BACK));
            contextMenu.add(actionManager.getAction(HelpActions.FORWARD));
            contextMenu.add(actionManager.getAction(HelpActions.HOME));
            contextMenu.addSeparator();
            contextMenu.add(actionManager.getAction(HelpActions.COPY));
            contextMenu.add(actionManager.getAction(HelpActions.SELECTALL));
            contextMenu.addSeparator();
            contextMenu.add(actionManager.getAction(HelpActions.PRINT));
            contextMenu.add(actionManager.getAction(HelpActions.VIEWSOURCE));
            contextMenu.add(actionManager.getAction(HelpActions.RELOAD));
            contextMenu.addSeparator();
            contextMenu.add(actionManager.getAction(HelpActions.SYNCTOC));
            contextMenu.add(actionManager.getAction(HelpActions.NEXTTOPIC));
            contextMenu.
                add(actionManager.getAction(HelpActions.PREVIOUSTOPIC));
        }

        // Back, forward and copy are re-enabled on every call from the browser's current history
        // and selection, since those change between right-clicks.
        actionManager.getAction(HelpActions.BACK)
            .setEnabled(htmlBrowser.canGoBack());
        actionManager.getAction(HelpActions.FORWARD)
            .setEnabled(htmlBrowser.canGoForward());
        actionManager.getAction(HelpActions.COPY)
            .setEnabled(htmlBrowser.isSelected());
        return contextMenu;
    }

    /**
     * Concatenates a node's own value with the text of all its descendants, depth-first in
     * document order. For an h2 holding "Intro ", a b element with "to", and " X", the element's
     * null value becomes "" and the result is "Intro to X".
     */
    private String collectText(Node node) {
        String cs = node.getNodeValue();
        if (cs == null) {
            cs = "";
        }

        if (node.hasChildNodes()) {
            NodeList nodeList = node.getChildNodes();
            for (int i = 0; i < nodeList.getLength(); i++) {
                cs = cs + collectText(nodeList.item(i));
            }
        }
        return cs;
    }

    private String normalizeUrl(String urlString) {
        String normalized = urlString;

        // Check to see if we have an explicit URL
        if (urlString.startsWith("http://")) {
            return null;
        }

        // Strip the anchor ("filename.html#anchorRef")
        int i = urlString.indexOf('#');
        if (i != -1) {
            normalized = urlString.substring(0, i);
        }

        // Strip out the jar prefix ("...!/"), else the protocol header
        i = normalized.indexOf('!');
        if (i != -1) {
            normalized = normalized.substring(i + 1, normalized.length());
            if (normalized.charAt(0) == '/') {
                normalized = normalized.substring(1);
            }
        }
        else {
            i = normalized.indexOf(':');
            if (i != -1) {
                normalized = normalized.substring(i + 1);
            }
        }

        // Strip out the help base.
        if (normalized.startsWith(helpSystem.getHelpBase())) {
            normalized = normalized.substring(helpSystem.getHelpBase().length());
        }

        return normalized;
    }

    /**
     * Selects the TOC entry for the page now shown and returns its topic id, or -1 when nothing
     * matched. A visible heading is tried first, chosen by startOfScreen; failing that, each
     * document heading from h1 down is tried until navPanel.syncToc accepts one. The outcome is
     * reported in the status field or made the current topic.
     */
    public int syncToc(boolean startOfScreen) {
        String urlString = null;
        int topicId = -1;
        try {
            urlString = htmlBrowser.getUrlString();
            urlString = normalizeUrl(urlString);
            // Page wasn't part of a help book.
            if (urlString == null) {
                statusField.setText(Res.notInTocStatus);
                return (-1);
            }

            // Try visible headings first.
            String topicTitle = startOfScreen ?
                    getFirstVisibleHeading() : getLastVisibleHeading();

            if (topicTitle == null) {
                // If we don't have visible headings, try the document headings.
                Node node = null;
                Document doc = htmlBrowser.getDocument();
                // The loop stops at the first heading, in tag priority then document order, that
                // navPanel.syncToc maps to a topic; a null document skips the loop entirely.
                for (int i = 0; doc != null && i < headingTags.length; i++) {
                    NodeList list = doc.getElementsByTagName(headingTags[i]);
                    if (list != null && list.getLength() > 0) {
                        for (int j = 0; j < list.getLength(); j++) {
                            node = list.item(j);
                            String t = collectText(node);
                            topicTitle = t;
                            topicId = navPanel.syncToc(topicTitle, urlString);
                            if (topicId != -1) {
                                break;
                            }
                        }
                    }
                    if (topicId != -1) {
                        break;
                    }
                }

            }
            else {
                topicId = navPanel.syncToc(topicTitle, urlString);
            }

            // topicTitle stays null only when no heading text was found at all; a title with id -1
            // means headings existed but none matched the TOC.
            if (topicTitle == null) {
                statusField.setText(Res.noTopicFoundStatus);
            }
            else if (topicId == -1) {
                statusField.setText(MessageFormat.format(Res.topicNotInTocStatus, new Object[] {topicTitle}));
            }
            else {
                navPanel.setCurrentTopicId(topicId);
            }
        }
        catch (Exception e) {
            // Sync failures are ignored.
        }
        return topicId;
    }

    /**
     * Moves only while the new id is below getMaxTopicId(); with the current id at 4 and a maximum
     * of 5, the candidate 5 is rejected and nothing changes.
     */
    public void nextToc() {
        int current = navPanel.getCurrentTopicId();
        current++;
        if (current < navPanel.getMaxTopicId()) {
            navPanel.gotoTopic(current);
            navPanel.setCurrentTopicId(current);
        }
    }

    /**
     * Stops at id 0; with the current id at 0 the candidate is -1 and nothing happens.
     */
    public void previousToc() {
        int current = navPanel.getCurrentTopicId();
        current--;
        if (current >= 0) {
            navPanel.gotoTopic(current);
            navPanel.setCurrentTopicId(current);
        }
    }

    private String getFirstVisibleHeading() {
        String[] headings = htmlBrowser.getVisibleHeadings();
        if (headings != null && headings.length > 0) {
            return headings[0];
        }
        else {
            return null;
        }
    }

    private String getLastVisibleHeading() {
        String[] headings = htmlBrowser.getVisibleHeadings();
        if (headings != null && headings.length > 0) {
            return headings[headings.length - 1];
        }
        else {
            return null;
        }
    }

    /**
     * Called from the browser's "encoding" property listener set up in loadProperties, so the menu
     * follows the encoding the page actually uses.
     */
    public void setRealEncoding(String name) {
        helpMenu.selectEncodingMenu(name);
    }

    private int getSplitOffset() {
        return splitPane.getDividerLocation();
    }

    /**
     * Keeps the divider from covering the navigation panel's
     * minimum width.
     */
    public void adjustDivider() {
        // Never moves the divider left of the navigation panel's minimum width: at 120 with a
        // minimum of 180 the divider is set to 180, while at 300 it stays at 300.
        int orig = splitPane.getDividerLocation();
        int navMinimum = navPanel.minimumSize().width;
        splitPane.setDividerLocation(Math.max(navMinimum, orig));
    }

    /**
     * A negative offset is clamped to 0, and 0 means no saved position, so both give the default
     * divider at 270 pixels.
     */
    private void setSplitOffset(int splitOffset) {
        if (splitOffset < 0) {
            splitOffset = 0;
        }
        if (splitOffset == 0) {
            // Use the default divider location.
            splitPane.setDividerLocation(270);
        }
        else {
            splitPane.setDividerLocation(splitOffset);
        }
    }

    private void setProportionalFont(Font font) {
        htmlBrowser.setProportionalFont(font);
    }

    /**
     * Writes properties to the properties file.
     */
    private void storeProperties() {
        // Called from close() and from the shutdown hook added in initializeFrame, so it can run
        // twice; each run rereads the live window and browser state.
        ViewerProperties properties = ViewerProperties.getProperties();

        size = getSize();
        location = getLocation();
        splitOffset = getSplitOffset();

        properties.setFrameWidth(size.width);
        properties.setFrameHeight(size.height);
        properties.setFrameX(location.x);
        properties.setFrameY(location.y);
        properties.setFrameSplitOffset(splitOffset);
        properties.setMaxMenuBookmarks(maxMenuBookmarks);
        properties.setBookmarks(bookmarks);

        Font font = htmlBrowser.getBrowserFont();
        // The font name is written only when known, but style and size always come from the
        // browser's current font.
        if (getProportionalFontName() != null) {
            properties.setFontName(getProportionalFontName());
        }
        properties.setFontStyle(font.getStyle());
        properties.setFontSize(font.getSize());

        // Write encoding name.
        String encoding = htmlBrowser.getEncoding();
        // A null or blank encoding leaves the stored value untouched.
        if (encoding != null && encoding.trim().length() > 0) {
            properties.setEncoding(encoding);
        }

        // If the runtime HtmlBrowser lacks getPrintImage, the NoSuchMethodError is logged and
        // false is saved.
        boolean printImages = false;
        try {
            printImages = htmlBrowser.getPrintImage();
        }
        catch (NoSuchMethodError err) {
            System.out.println("ViewerFrame.storeProperties() " + err);
        }
        properties.setPrintImage(printImages);

        // Write toolbar values.
        properties.setShowAddressbar(navPanel.isShowAddressBar());
        properties.setShowToolbar(navPanel.isShowToolbar());
        properties.setShowSubsetbar(navPanel.isShowSubsetBar());
        properties.setShowNavPanel(navPanelVisible);

        // Remove old BookSets from properties - new ones come from the BookSetManager.
        for (Enumeration e = properties.keys(); e.hasMoreElements(); ) {
            String key = (String)e.nextElement();
            if (key.startsWith(BookSetManager.BOOKSET)) {
                properties.remove(key);
            }
        }
        properties.addProperties(BookSetManager.getBookSetManager().
                                 toProperties());

        // Write out the properties file.
        ViewerProperties.save();
    }

    /**
     * Configures the browser based on values read
     * from the properties file.
     */
    private void loadProperties() {
        // Needs htmlBrowser and helpMenu to exist, so it runs after initUi and initPanels; it
        // applies the saved font and print setting and wires encoding changes to the menu.
        ViewerProperties properties = ViewerProperties.getProperties();

        String fontName = properties.getFontName();
        int fontStyle = properties.getFontStyle();
        int fontSize = properties.getFontSize();
        Font browserFont = new Font(fontName, fontStyle, fontSize);
        htmlBrowser.setBrowserFont(browserFont);
        setProportionalFontName(fontName);

        // Only the "encoding" property is handled; other property changes from the browser are
        // ignored.
        htmlBrowser.addPropertyChangeListener(
                new PropertyChangeListener() {
                    public void propertyChange(PropertyChangeEvent evt) {
                        if ("encoding".equals(evt.getPropertyName())) {
                            String encoding = (String) evt.getNewValue();
                            setRealEncoding(encoding);
                        }
                    }
                });
        try {
            // As in storeProperties, a browser without this method only logs the error and keeps
            // its own default.
            htmlBrowser.setPrintImage(properties.isPrintImage());
        }
        catch (NoSuchMethodError err) {
            System.out.println("ViewerFrame.init() " + err);
        }
    }

    /**
     * Passing null removes the panel from the split pane instead of hiding it, and the flag is
     * kept for the toggle action and for saving.
     */
    public void setShowNavPanel(boolean visible) {
        navPanelVisible = visible;
        splitPane.setLeftComponent(visible ? navPanel : null);
    }

    /**
     * Depends on initUi having created splitPane and mainPanel. It sets helpViewer, which
     * initializeFrame then uses as its has-run marker, and creates the navigation panel with this
     * frame as owner.
     */
    private void initPanels() throws Exception {
        helpViewer = helpSystem.getHelpViewer();
        searchAction = new SearchAction();

        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT lets F3 fire from any focused component inside the
        // split pane, on either side.
        splitPane.registerKeyboardAction(searchAction,
                KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0),
                JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        navPanel = new NavPanel(this);

        // Set the visibility of the navigation panel.
        ViewerProperties properties = ViewerProperties.getProperties();
        // The panel's saved visibility is applied here, before the browser side is added as the
        // right component.
        setShowNavPanel(properties.isShowNavPanel());
        splitPane.setRightComponent(mainPanel);

        // Turn on the status bar by default.
        showStatusBar(true);
    }

    /**
     * Called once by the constructor. Actions are registered before HelpMenu is constructed.
     * htmlBrowser is created here, before initPanels or loadProperties touch it.
     */
    private void initUi() throws Exception {
        registerActions();
        setTitle(HelpSystem.getHelpTitle());

        helpMenu = new HelpMenu();
        splitPane = new JSplitPane();
        statusField = new JTextField();
        mainPanel = new JPanel();
        browserPanel = new JPanel();
        BorderLayout borderLayout1 = new BorderLayout();

        statusField.setBorder(BorderFactory.createLoweredBevelBorder());
        statusField.setText(" ");
        statusField.setEditable(false);
        mainPanel.setLayout(borderLayout1);
        mainPanel.add(statusField, BorderLayout.SOUTH);
        mainPanel.add(browserPanel, BorderLayout.CENTER);
        browserPanel.setLayout(new BorderLayout());

        // Initialize the html help browser.
        BrowserConfig.setBrowserProperties();
        htmlBrowser = new HtmlBrowser(browserPanel, this);

        splitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
        getContentPane().add(splitPane, BorderLayout.CENTER);
        setJMenuBar(helpMenu);
    }

    /**
     * Reads the frame size, location, divider offset and bookmarks
     * from the properties file.
     */
    private void loadFrameProperties() {
        // Only copies values into fields; nothing is applied to the window until initializeFrame
        // calls setSize, setLocation and setSplitOffset.
        ViewerProperties properties = ViewerProperties.getProperties();

        size = new Dimension();
        location = new Point();

        size.width = properties.getFrameWidth();
        size.height = properties.getFrameHeight();
        location.x = properties.getFrameX();
        location.y = properties.getFrameY();
        splitOffset = properties.getFrameSplitOffset();
        maxMenuBookmarks = properties.getMaxMenuBookmarks();
        bookmarks = properties.getBookmarks();
    }

    /**
     * Writes out configuration info and quits the viewer.
     */
    protected void close() {

        ActionManager.getActionManager().unregisterAll();

        // This early return happens after the actions have already been unregistered.
        if (HelpScanner.getScanner() != null) {
            return;
        }

        // Save the viewer settings to the properties file.
        storeProperties();

        // Clean up
        dispose();
        htmlBrowser.close();
        helpSystem.close();

        if (separateProcess) {
            System.exit(0);
        }
    }

    /**
     * Navigation is queued with invokeLater, so it runs on the event thread after the current
     * event, and pendingUrl is set just before the load starts.
     */
    protected void gotoUrl(final String urlString) {
        Runnable o = new Runnable() {
            public void run() {
                pendingUrl = urlString;
                htmlBrowser.gotoLocation(urlString);
            }
        };
        SwingUtilities.invokeLater(o);
    }

    /**
     * Custom version of processWindowEvent that overrides the
     * default frame behavior for close-on-X.
     *
     * @param event The event object
     */
    protected void processWindowEvent(WindowEvent event) {
        // The default handling runs first; the closing case is then either turned into a hide or a
        // full close.
        super.processWindowEvent(event);
        if (event.getID() == WindowEvent.WINDOW_CLOSING) {
            // Remove any selected word strings from the display.
            htmlBrowser.setSearchWords(null);
            // Hiding keeps the frame and its state for the next show(); on Linux, or when main has
            // cleared hideOnClose, the viewer closes instead.
            if (hideOnClose == true && !Util.LINUX) {
                hide();
            }
            else {
                close();
            }
        }
    }

    protected String getProportionalFontName() {
        return proportionalFontName;
    }

    protected void setProportionalFontName(String name) {
        this.proportionalFontName = name;
    }

    /**
     * Resets the field's minimum width to 0 while keeping its current minimum height.
     */
    public void updateStatus(String status) {
        statusField.setText(status);
        statusField.setMinimumSize(new Dimension(0,
                                                 statusField.getMinimumSize().
                                                 height));
    }

    /**
     * Adding or removing the field from mainPanel is the visibility state itself; the STATUS
     * action tests its parent.
     */
    protected void showStatusBar(boolean visible) {
        if (visible) {
            mainPanel.add(statusField, BorderLayout.SOUTH);
        }
        else {
            mainPanel.remove(statusField);
        }
        mainPanel.updateUI();
    }

    public void updateCopyMenuState(boolean enabled) {
        ActionManager actionManager = ActionManager.getActionManager();
        Action copyAction = actionManager.getAction(HelpActions.COPY);
        copyAction.setEnabled(enabled);
    }

    /**
     * Updates the state of the forward and back nav buttons.
     *
     * @param backFlag True if we should enable the back button
     * @param forwardFlag True if we should enable the forward button.
     */
    public void updateControlStates(boolean backFlag, boolean forwardFlag) {
        ActionManager actionManager = ActionManager.getActionManager();
        Action backAction = actionManager.getAction(HelpActions.BACK);
        backAction.setEnabled(backFlag);
        Action forwardAction = actionManager.getAction(HelpActions.FORWARD);
        forwardAction.setEnabled(forwardFlag);
        navPanel.toolBarPane.setNavigationEnabled(backFlag, forwardFlag);
    }

    protected OrderedMap getBookmarks() {
        return bookmarks;
    }

    public HelpViewer getHelpViewer() {
        return helpViewer;
    }

    protected HtmlBrowser getBrowser() {
        return htmlBrowser;
    }

    protected void clearTocSelection() {
        navPanel.clearTocSelection();
    }
    /**
     * Matches the argument case-insensitively as a substring of installed look-and-feel names, so
     * "metal" returns the class for "Metal". With no match the argument itself is returned and
     * treated as a class name.
     */
    private static String findLookAndFeel(String laf) {
        UIManager.LookAndFeelInfo[] lnfs = UIManager.getInstalledLookAndFeels();
        for (int i = 0; i < lnfs.length; i++) {
            if (lnfs[i].getName().toLowerCase().indexOf(laf.toLowerCase()) > -1) {
                return lnfs[i].getClassName();
            }
        }
        return laf;
    }

    /**
     * Arguments by position: 0 look-and-feel name, 1 default help base, 2 book list, 3 start topic
     * (replacing the default topic), 4 SKU data. Each is optional, but a later one needs all
     * earlier ones.
     */
    public static void main(String[] args) {
        // Installs AvoidSecurity before anything else runs.
        System.setSecurityManager(new AvoidSecurity());
        Class lafClass = null;

        if (args.length > 0) {
            String laf = findLookAndFeel(args[0]);
            try {
                lafClass = ClassLookupFallback.loadClass(laf);
            }
            catch (ClassNotFoundException e) {
                // If the named class cannot be loaded, the system look and feel is installed
                // instead and lafClass stays null.
                try {
                    ClassLookupFallback.installLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        if (lafClass != null) {
            try {
                UIManager.setLookAndFeel( (LookAndFeel) lafClass.newInstance());
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        HelpSystem.setRunningWithJBuilder(false);
        HelpSystem helpSystem = HelpSystem.getHelpSystem();
        if (args.length > 1) {
            HelpSystem.setDefaultHelpBase(args[1]);
        }
        if (args.length > 2) {
            HelpSystem.setBookList(args[2]);
        }
        // The SKU is set before getDefaultTopic opens the databases, which picks the running SKU's bookset.
        if (args.length > 4) {
            helpSystem.setSkuData(new SkuData(args[4]));
        }
        String home = HelpSystem.getDefaultTopic();
        if (args.length > 3) {
            home = args[3];
        }

        // Marks this as a standalone process, so close() exits the VM, and clears hideOnClose so
        // closing the window leads to close().
        ViewerFrame vf = new ViewerFrame();
        vf.separateProcess = true;
        hideOnClose = false;
        vf.show(home);
    }

    public static ViewerFrame createViewerFrame(Frame owner) {
        return new ViewerFrame();
    }

    /**
     * Runs the one-time frame setup, then loads the topic or shows an error page. It then makes
     * the frame visible and restores it if minimized.
     */
    public void show(String topicUrl) {

        initializeFrame();

        // Without the book list's databases there is nothing to navigate: say so instead.
        if (helpViewer == null || helpViewer.getDbToc() == null || helpViewer.getDbToc().topicTree == null)
            htmlBrowser.htmlAppend(HelpViewerErrors.getErrorMessage(HelpViewerErrors.HELP_DAT_NOT_FOUND,
                    new String[] {HelpSystem.getBookList(), HelpSystem.getDefaultHelpBase()}));
        else
            gotoUrl(topicUrl);

        // Runs after navigation is queued; the load itself happens later on the event thread.
        super.show();
        if (this.getState() == Frame.ICONIFIED) {
            this.setState(Frame.NORMAL);
        }
    }

    private void showWindow() {
        super.show();
    }

    /**
     * Guarded by helpViewer, which initPanels sets, so the body runs once per frame. The order
     * matters: saved geometry is read first, panels are built, browser properties applied, then
     * size, position and divider are set. Any exception is printed and setup does not retry unless
     * helpViewer is still null.
     */
    private void initializeFrame() {
        if (helpViewer == null) {
            try {
                loadFrameProperties();
                initPanels();
                loadProperties();
                // Setup the frame
                setSize(size);
                setLocation(location);
                // The divider is set only after initPanels has filled both sides of the split
                // pane.
                setSplitOffset(splitOffset);
                setIconImage(new ImageIcon(ClassLookupFallback.getResourceUrl(getClass(),
                        "image/help.gif")).getImage());
                helpMenu.setViewerFrame(this);
                helpMenu.init();
                // Save the settings when the VM shuts down.
                Runtime.getRuntime().addShutdownHook(new Thread() {
                    public void run() {
                        storeProperties();
                    }
                });

            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Builds the UI through initUi; an exception there is swallowed, which leaves fields such as
     * htmlBrowser unset. Settings loading waits for show().
     */
    public ViewerFrame() {
        super();
        this.separateProcess = helpSystem.isSeparateProcess();
        navPanelVisible = true;
        pendingUrl = null;
        try {
            // Initialize the main UI components.
            initUi();
        }
        catch (Exception ex) {
        }
    }

    /**
     * Each override returns without throwing, and checkTopLevelWindow returns true; main installs
     * this manager with System.setSecurityManager.
     */
    private static class AvoidSecurity extends SecurityManager {
        public void checkSecurityAccess(String target) {
        }

        public void checkMemberAccess(Class clazz, int which) {
        }

        public void checkSetFactory() {
        }

        public void checkPackageDefinition(String pkg) {
        }

        public void checkPackageAccess(String pkg) {
        }

        public void checkPermission(Permission perm, Object context) {
        }

        public void checkPermission(Permission perm) {
        }

        public void checkAwtEventQueueAccess() {
        }

        public void checkSystemClipboardAccess() {
        }

        public void checkPrintJobAccess() {
        }

        public boolean checkTopLevelWindow(Object window) {
            return true;
        }

        public void checkPropertyAccess(String key, String def) {
        }

        public void checkPropertyAccess(String key) {
        }

        public void checkPropertiesAccess() {
        }

        public void checkMulticast(InetAddress maddr, byte ttl) {
        }

        public void checkMulticast(InetAddress maddr) {
        }

        public void checkAccept(String host, int port) {
        }

        public void checkListen(int port) {
        }

        public void checkConnect(String host, int port, Object context) {
        }

        public void checkConnect(String host, int port) {
        }

        public void checkDelete(String file) {
        }

        public void checkWrite(String file) {
        }

        public void checkWrite(FileDescriptor fd) {
        }

        public void checkRead(String file, Object context) {
        }

        public void checkRead(String file) {
        }

        public void checkRead(FileDescriptor fd) {
        }

        public void checkLink(String lib) {
        }

        public void checkExec(String cmd) {
        }

        public void checkExit(int status) {
        }

        public void checkAccess(ThreadGroup g) {
        }

        public void checkAccess(Thread t) {
        }

        public void checkCreateClassLoader() {
        }

        public AvoidSecurity() {
        }
    }
}
