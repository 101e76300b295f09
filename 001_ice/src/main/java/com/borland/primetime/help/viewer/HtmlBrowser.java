/*
 * Embeds the HTML rendering engine as the help viewer's browser. A static initializer sets global
 * engine properties, installs the URL stream handler, cookie manager and proxy manager, and builds
 * shared actions that cast the event source to an HtmlBrowser and call one of its methods. An
 * instance is usable only after initBrowser has bound a host container, registered itself as
 * script and viewport callback and created the main named viewport; initBrowserController then
 * subscribes it to that viewport's property changes. Navigation flows through gotoLocation into
 * the overridden renderContent, while generated HTML and error pages flow through htmlAppend as
 * ContentLoader objects. The engine reports back through propertyChange, which keeps currentUrl,
 * the status line, the loading flags and the back/forward controls in step.
 */
package com.borland.primetime.help.viewer;

import com.borland.primetime.help.util.Util;

import ice.net.CookieManager;
import ice.net.HttpURLConnection;
import ice.net.ProxyManager;
import ice.pilots.html4.DOM;
import ice.pilots.html4.DOMUIEvent;
import ice.pilots.html4.Search;
import ice.pilots.html4.ThePilot;
import ice.storm.ContentLoader;
import ice.storm.Pilot;
import ice.storm.ScripterCallback;
import ice.storm.StormBase;
import ice.storm.Viewport;
import ice.storm.ViewportCallback;
import ice.util.Defs;
import ice.util.net.URLStreamHandlerFactory;
import ice.xslt.XalanTransformerFactory;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;

/**
 * This class forms the internal representation of a HTML viewer. It integrates
 * the HTML4 engine and the HTML4 DOM API to provide the HTML engine used
 * inside of the PrimeTime help system.
 */

public class HtmlBrowser extends StormBase
        implements ScripterCallback, ViewportCallback, EventListener, PropertyChangeListener {
    /**
     * Set true by the no-arg constructor; the first createTopLevelContainer call clears it and
     * hands back iceBrowserContainer, and every later call opens a PopupFrame instead.
     */
    private boolean reuseContainer;
    private static final String lineSeparator = System.getProperty("line.separator");

    /**
     * These actions are static and shared by all browsers. Each finds its target by casting
     * ActionEvent.getSource(), so the event must carry the HtmlBrowser as its source; any other
     * source raises a ClassCastException that the action catches and ignores.
     */
    public static HelpAction VIEWSOURCE_ACTION;
    public static HelpAction ZOOMNORMAL_ACTION;
    public static HelpAction ZOOMOUT_ACTION;
    public static HelpAction ZOOMIN_ACTION;
    public static HelpAction FORWARD_ACTION;
    public static HelpAction BACK_ACTION;
    public static HelpAction HOME_ACTION;
    public static HelpAction SELECTALL_ACTION;
    public static HelpAction COPY_ACTION;
    public static HelpAction PRINT_ACTION;
    public static HelpAction REFRESH_ACTION;

    /**
     * Set once by the static initializer, according to whether the JAXP TransformerFactory class
     * can be loaded.
     */
    private static boolean xsltAvailable = false;
    /*-------------------- Member Data -----------------------------------*/
    private String lastStatus;
    /**
     * Cleared to null by plain navigation and by htmlAppend; only gotoLocation(int, String,
     * String[]) leaves a non-null array in place.
     */
    private String[] searchWords;
    /**
     * Reset to 0 whenever searchFor receives new search text.
     */
    private int searchPosition;
    /**
     * Singleton taken in the constructor; getUserDefaultFont delegates to it.
     */
    private FontManager fontManager;
    /**
     * Null until initBrowserController runs, so every method that reports to the controller checks
     * for null first.
     */
    private BrowserController browserController;

    /**
     * Base URL string for streams given to htmlAppend. If it is null or malformed, the URL
     * constructor there throws and the loader gets a null URL.
     */
    private String documentBase;

    /**
     * the current base URL string
     */
    private String currentUrl;

    /**
     * the current search text
     */
    private String searchText;

    /**
     * Browser font
     */
    private Font browserFont;

    /**
     * An list of search strings we have used
     */
    private Vector searchList;

    /**
     * Current search object
     */
    private Search searchEngine;

    /**
     * True if images are loading
     */
    private boolean imagesPending;

    /**
     * True if pilot has started to load content.
     */
    private boolean contentLoading = false;

    /**
     * Cached encoding; getEncoding refreshes it from the pilot and setEncoding overwrites it.
     */
    private String encoding;
    /**
     * Host Swing container: parent for every dialog, reference point for context menu placement,
     * and the container reused for the first top-level viewport.
     */
    public Container iceBrowserContainer;

    private String statusLine;
    private String documentTitle;
    private Font proportionalFont;

    /**
     * Cached selected text, cleared on each DOM event
     */
    private String selectedTextCache;

    /**
     * Id of the main viewport, captured in initBrowser. All history calls (back, forward, reload,
     * state queries) are keyed on it, so it stays null until initBrowser has run.
     */
    private String viewportId;
    /**
     * Name of the main viewport. initBrowser creates it through clearContent, and stopLoading, the
     * listener methods, isMyView and the error reporting in propertyChange all address it by this
     * name.
     */
    private static String defaultViewportName2 = "JBUILDER";

    static {
        // See if XSLT transformation support is available
        try {
            // Only the presence of the class matters; the loaded Class object is discarded.
            Class.forName("javax.xml.transform.TransformerFactory");
            xsltAvailable = true;
        } catch (ClassNotFoundException cnfe) {
            xsltAvailable = false;
        }

        // Engine-wide properties, set once when the class is loaded and therefore before any
        // browser exists.
        Defs.setProperty("ice.browser.verbose", "false");
        Defs.setProperty("ice.browser.http.agent", "ICEBrowser 5.31");
        Defs.setProperty("ice.net.limit", "30");

        // Set up the stream handler to load our HTTP protocol handler.
        URLStreamHandlerFactory streamFactory = new URLStreamHandlerFactory();
        // The http and https entries are removed before the factory is installed, and only http is
        // mapped back to the engine's handler. URL.setURLStreamHandlerFactory may be called only
        // once per JVM and throws an Error if a factory is already set, which would make this
        // class fail to initialize.
        URLStreamHandlerFactory.removeStreamHandler("http");
        URLStreamHandlerFactory.removeStreamHandler("https");
        URL.setURLStreamHandlerFactory(streamFactory);
        URLStreamHandlerFactory.addStreamHandler("http",
                "ice.net.HttpURLStreamHandler");

        // Let the HTTP agent maintain a list of cookies.
        CookieManager manager = new CookieManager();
        // The cookie manager is static on the connection class, so all browsers share one cookie
        // store.
        HttpURLConnection.setCookieManager(manager);

        // Make the help system pages appear to be displayed by IE
        Defs.setProperty("ice.browser.emulation", "ie");

        // Set our proxy manager
        ProxyManager pm = new ProxyManager();
        // Requests to localhost bypass the proxy.
        pm.setNoProxy("localhost");
        HttpURLConnection.setGlobalProxyManager(pm);

        // Refresh has no accelerator; it reloads the current history entry of the main viewport.
        REFRESH_ACTION = new HelpAction(Res.refreshText, Res.refreshMnemonic.charAt(0)) {
            public void actionPerformed(ActionEvent source) {
                try {
                    HtmlBrowser browser = (HtmlBrowser) source.getSource();
                    browser.reload();
                } catch (ClassCastException e) {
                }
            }
        };

        PRINT_ACTION = new HelpAction(Res.printText, Res.printMnemonic.charAt(0),
                KeyStroke.getKeyStroke(KeyEvent.VK_P, HelpActions.MODIFIER, false)) {
            public void actionPerformed(ActionEvent source) {
                try {
                    HtmlBrowser browser = (HtmlBrowser) source.getSource();
                    // The print task is queued on the event thread rather than run inside the
                    // action handler.
                    SwingUtilities.invokeLater(new PrintTask(browser));

                } catch (ClassCastException e) {
                }
            }
        };

        COPY_ACTION = new HelpAction(Res.copyText, Res.copyMnemonic.charAt(0),
                KeyStroke.getKeyStroke(KeyEvent.VK_C, HelpActions.MODIFIER, false)) {
            public void actionPerformed(ActionEvent source) {
                try {
                    HtmlBrowser browser = (HtmlBrowser) source.getSource();
                    browser.copy();
                } catch (ClassCastException e) {
                }
            }
        };

        SELECTALL_ACTION = new HelpAction(Res.selectAllText, Res.selectAllMnemonic.charAt(0),
                KeyStroke.getKeyStroke(KeyEvent.VK_A, HelpActions.MODIFIER, false)) {
            public void actionPerformed(ActionEvent source) {
                try {
                    HtmlBrowser browser = (HtmlBrowser) source.getSource();
                    browser.selectAll();
                } catch (ClassCastException e) {
                }
            }
        };

        HOME_ACTION = new HelpAction(Res.homeText, Res.homeMnemonic.charAt(0),
                KeyStroke.getKeyStroke(KeyEvent.VK_HOME, HelpActions.MODIFIER, false)) {
            public void actionPerformed(ActionEvent source) {
                try {
                    HtmlBrowser browser = (HtmlBrowser) source.getSource();
                    // Home resolves location id 0 through HelpViewer.getLocationForId, with an
                    // empty default.
                    browser.gotoLocation(0, "");
                } catch (ClassCastException e) {
                }
            }
        };

        BACK_ACTION = new HelpAction(Res.backText, Res.backMnemonic.charAt(0),
                KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, HelpActions.MODIFIER, false)) {
            public void actionPerformed(ActionEvent source) {
                try {
                    HtmlBrowser browser = (HtmlBrowser) source.getSource();
                    browser.goBack();
                } catch (ClassCastException e) {
                }
            }
        };

        FORWARD_ACTION = new HelpAction(Res.forwardText, Res.forwardMnemonic.charAt(0),
                KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, HelpActions.MODIFIER, false)) {
            public void actionPerformed(ActionEvent source) {
                try {
                    HtmlBrowser browser = (HtmlBrowser) source.getSource();
                    browser.goForward();
                } catch (ClassCastException e) {
                }
            }
        };

        ZOOMIN_ACTION = new HelpAction(Res.zoomInText, Res.zoomInMnemonic.charAt(0),
                KeyStroke.getKeyStroke(KeyEvent.VK_U, HelpActions.MODIFIER, false)) {
            public void actionPerformed(ActionEvent source) {
                try {
                    HtmlBrowser browser = (HtmlBrowser) source.getSource();
                    browser.zoomIn();
                } catch (ClassCastException e) {
                }
            }
        };

        ZOOMOUT_ACTION = new HelpAction(Res.zoomOutText, Res.zoomOutMnemonic.charAt(0),
                KeyStroke.getKeyStroke(KeyEvent.VK_D, HelpActions.MODIFIER, false)) {
            public void actionPerformed(ActionEvent source) {
                try {
                    HtmlBrowser browser = (HtmlBrowser) source.getSource();
                    browser.zoomOut();
                } catch (ClassCastException e) {
                }
            }
        };

        ZOOMNORMAL_ACTION = new HelpAction(Res.zoomNormalText, Res.zoomNormalMnemonic.charAt(0)) {
            public void actionPerformed(ActionEvent source) {
                try {
                    HtmlBrowser browser = (HtmlBrowser) source.getSource();
                    browser.zoomNormal();
                } catch (ClassCastException e) {
                }
            }
        };

        VIEWSOURCE_ACTION = new HelpAction(Res.viewSourceText, Res.viewSourceMnemonic.charAt(0)) {
            public void actionPerformed(ActionEvent source) {
                try {
                    HtmlBrowser browser = (HtmlBrowser) source.getSource();
                    browser.viewSource();
                } catch (ClassCastException e) {
                }
            }
        };
    }

    /**
     * Set the words which match the last search string.
     *
     * @param searchWords the list of words
     */
    public void setSearchWords(String[] searchWords) {
        // Stores the array reference as given.
        this.searchWords = searchWords;
    }

    public String[] getSearchWords() {
        return searchWords;
    }

    public Font getUserDefaultFont(String encoding) {
        return fontManager.getFontForEncoding(encoding);
    }

    // this will show the source for the page in a dialog

    public void viewSource() {
        // Does nothing unless the pilot is a ThePilot. The dialog is half the screen size and
        // centred; for example, on a 1920x1080 screen it is 960x540 at (480, 270).
        Pilot p = getPilot();
        if (p != null &&
                p instanceof ThePilot) {
            ThePilot pilot = (ThePilot) p;
            String lastParsedSource = pilot.getLastParsedSource();
            SourceViewDialog dlg = new SourceViewDialog(currentUrl, lastParsedSource);
            Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
            dlg.setSize(screen.width / 2, screen.height / 2);
            dlg.setLocation(screen.width / 4, screen.height / 4);
            dlg.show();
        }
    }

    /**
     * Returns null when there is no viewport or its pilot is not a ThePilot.
     */
    public Document getDocument() {
        Pilot p = getPilot();
        if (p != null &&
                p instanceof ThePilot) {
            ThePilot pilot = (ThePilot) p;

            return pilot.getDocument();
        }
        return null;
    }


    /**
     * Implementation of ScripterCallback
     */

    public void scriptPrint(Viewport viewport) {
        // Printing runs on a separate thread (see printDoc), so the script continues immediately.
        printDoc();
    }

    public void scriptAlert(Viewport viewport, String message) {
        // The script dialogs are modal and parented to the host container.
        JOptionPane.showMessageDialog(iceBrowserContainer, message);
    }

    public boolean scriptConfirm(Viewport viewport, String message) {
        // Only an explicit Yes returns true; No or closing the dialog returns false.
        return JOptionPane.showConfirmDialog(iceBrowserContainer, message, "",
                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }

    public String scriptPrompt(Viewport viewport, String message, String string) {
        // The dialog opens empty. The supplied string is returned only when the user cancels,
        // which makes showInputDialog return null.
        String retval = JOptionPane.showInputDialog(iceBrowserContainer, message);
        return (retval == null ? string : retval);
    }

    public void reportScriptError(Viewport viewport, boolean fatal, String
            context, String message, int line, String source, int offset) {
        // The body shows the context and line number, the message becomes the dialog title, and
        // fatal errors get a warning icon while the rest are plain.
        String content = context + " at " + line;
        JOptionPane.showMessageDialog(iceBrowserContainer, content, message,
                (fatal ? JOptionPane.WARNING_MESSAGE : JOptionPane.PLAIN_MESSAGE));
    }

    /**
     * Scripts are always allowed to close their windows.
     */
    public boolean allowScriptClose(Viewport viewport, boolean byScript) {
        return true;
    }

    /**
     * Long-running scripts are never interrupted by this callback.
     */
    public boolean interruptLongRunningScript(Viewport viewport, long runningTime) {
        return false;
    }

    public long getMaxScriptRunningTime() {
        return 0;
    }

    public void processViewportMessage(Viewport vp, String name, Object arg1, Object arg2) {
        // NYI
    }

    /**
     * Disposes the window that holds the viewport's container; a viewport with no container is
     * left alone.
     */
    public void disposeTopLevelContainer(Viewport vp) {
        Container c = vp.getContainer();
        if (c != null) {
            SwingUtilities.getWindowAncestor(c).dispose();
        }
    }

    /**
     * The engine asks for a container whenever it needs a new top-level viewport. The first
     * request reuses the host container after emptying it, and later ones open a 300x300
     * PopupFrame.
     */
    public Container createTopLevelContainer(Viewport viewport) {
        if (reuseContainer) {
            reuseContainer = false;
            iceBrowserContainer.removeAll();
            return iceBrowserContainer;
        } else {
            Window window = SwingUtilities.getWindowAncestor(iceBrowserContainer);
            PopupFrame f;
            Window owner = window.getOwner();
            // The popup shares the owner of the browser's window. The Frame constructor is chosen
            // when the owner is null or a Frame, and the Dialog constructor otherwise.
            if (owner == null || owner instanceof Frame) {
                f = new PopupFrame((Frame) owner, this, viewport);
            } else {
                f = new PopupFrame((Dialog) owner, this, viewport);
            }

            f.setSize(300, 300);
            f.show();
            // The engine renders into the popup's content panel, not into the frame itself.
            return f.contentPanel;
        }
    }

    public void init(StormBase sb) {
    }

    /**
     * Adds a search object to the front of the list of previous searches.
     *
     * @param    o    search text
     */
    private void addSearchHistory(Object o) {
        // Keeps the most recent search first without duplicates, compared by equals. For example,
        // adding "c" to [b, a, c] finds index 2, removes it and inserts it first, giving [c, b,
        // a]; adding the current head changes nothing, and adding a new "d" prepends it.
        int index = searchList.indexOf(o);
        switch (index) {
            case -1:
                searchList.insertElementAt(o, 0);
                break;
            case 0:
                break;
            default:
                searchList.removeElementAt(index);
                searchList.insertElementAt(o, 0);
                break;
        }
    }

    /**
     * Called from the constructor. Empty strings rather than nulls let searchFor call
     * searchText.equals and let propertyChange fall back to currentUrl safely.
     */
    private void initialize() {
        searchList = new Vector();
        searchText = "";
        currentUrl = "";
        try {
            // Uses the font spec from the resources, falling back to plain Dialog 12 when parsing
            // throws.
            browserFont = FontDescriptor.parse(Res.browserFontSpec,
                    new Font("Dialog", 0, 12));
        } catch (Exception ex) {
            browserFont = new Font("Dialog", 0, 12);
        }
        setBrowserFont(browserFont);
    }

    protected void close() {
        // dispose stops loading in the main viewport before the engine tears down.
        dispose();
    }

    protected Vector getSearchList() {
        return searchList;
    }

    public String getUrlString() {
        return currentUrl;
    }

    public BrowserController getBrowserController() {
        return browserController;
    }

    public boolean canGoForward() {
        // The history manager tracks each viewport separately, so these queries depend on
        // viewportId set in initBrowser.
        return getHistoryManager().canGoForward(viewportId);
    }

    public boolean canGoBack() {
        return getHistoryManager().canGoBack(viewportId);
    }

    public void goForward() {
        getHistoryManager().goForward(viewportId);
    }

    public void goBack() {
        getHistoryManager().goBack(viewportId);
    }

    public void zoomNormal() {
        // The zoom steps by 16 from a reset value of 256: one zoomIn from there gives 272 and one
        // zoomOut gives 240. No bounds are applied in these methods.
        getViewport().setZoom(256);
    }

    public void zoomOut() {
        Viewport vp = getViewport();
        vp.setZoom(vp.getZoom() - 16);
    }

    public void zoomIn() {
        Viewport vp = getViewport();
        vp.setZoom(vp.getZoom() + 16);
    }

    public void showNotFound(String noforwardshow, String title) {
        // The text is substituted into the first placeholder of the localized not-found message.
        JOptionPane.showMessageDialog(iceBrowserContainer,
                MessageFormat.format(Res.notFoundMessage,
                        new String[]{noforwardshow}),
                title, JOptionPane.PLAIN_MESSAGE);
    }

    /**
     * When the text changes, it is promoted in the history and the search restarts from the top.
     * When the same text or null is passed, the existing engine continues from its current
     * position, so repeated calls step to the next match. A failed findNext shows a not-found
     * dialog.
     */
    public void searchFor(Object o) {
        //1. check if it's in the list - if yes, move it to the top
        //2. search only if the search text is changed - this
        //prevents unneccasary searches on forward and back
        if (o != null && !searchText.equals((String) o)) {
            addSearchHistory(o);
            if (searchEngine != null) {
                // reset search engine
                searchEngine.setSearchPos(0);
            }
            searchText = (String) o;
            searchPosition = 0;
        }
        if (searchText.equals("")) {
            return;
        }


        // The search engine is created lazily from the pilot and set to ignore case. An engine
        // left by searchAgain keeps its own case setting, because only the text is refreshed in
        // the else branch.
        if (searchEngine == null) {
            Pilot pilot = getPilot();
            if (pilot == null ||
                    !(pilot instanceof ThePilot)) {
                return;
            }
            searchEngine = ((ThePilot) pilot).getSearch();
            searchEngine.setMatchCase(false);
            searchEngine.setSearchText(searchText);
        } else {
            searchEngine.setSearchText(searchText);
        }

        if (searchEngine == null) {
            return;
        }

        if (!searchEngine.findNext() &&
                searchText != null) {
            String shownText = searchText;
            // Long texts are cut for the dialog; for example, a 40-character query shows its first
            // 32 characters followed by "...".
            if (shownText.length() > 32) {
                shownText = shownText.substring(0, 32) + "...";
            }
            showNotFound(shownText, Res.notFoundTitle);
        }
    }

    /**
     * Always starts from position 0 by passing 0 to searchAgain.
     */
    public int search(int pos, String text, boolean matchCase) {
        return searchAgain(0, text, matchCase);
    }

    /**
     * Discards any current engine and configures a fresh one from the pilot with the given case
     * rule and start position. Returns the engine position after a match, -1 when nothing is found
     * or findNext throws, and 0 when the pilot is not a ThePilot.
     */
    public int searchAgain(int pos, String text, boolean matchCase) {
        searchCancel();

        Pilot pilot = getPilot();
        if (pilot != null &&
                pilot instanceof ThePilot) {
            searchEngine = ((ThePilot) pilot).getSearch();
            searchEngine.setMatchCase(matchCase);
            searchEngine.setSearchText(text);
            searchEngine.setSearchPos(pos);
        } else
            return 0;

        try {
            return searchEngine.findNext() ? searchEngine.getSearchPos() : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    public void searchCancel() {
        // Dropping the engine makes the next searchFor take a new, case-insensitive one from the
        // pilot.
        searchEngine = null;
    }

    public void updateStatus() {
        if (browserController != null) {
            // Reports the location of whichever viewport getViewport resolves.
            browserController.updateStatus(getCurrentLocation());
        }
    }

    public void updateStatus(String text) {
        if (browserController != null) {
            browserController.updateStatus(text);
        }
    }

    public boolean isSelected() {
        // Asks the pilot each time; it is true only while a ThePilot reports selected text.
        return (getSelectedText() != null);
    }

    public void updateCopyMenuState() {
        if (browserController != null) {
            browserController.updateCopyMenuState(getSelectedText() != null);
        }
    }

    public void updateControlStates() {
        if (browserController != null) {
            // Pushes the back/forward availability of the main viewport to the controller.
            browserController.updateControlStates(getHistoryManager().canGoBack(viewportId),
                    getHistoryManager().canGoForward(viewportId));
        }
    }

    public void setBrowserFont(Font font) {
        browserFont = font;
    }

    public Font getBrowserFont() {
        return browserFont;
    }

    public void gotoLocation(URL url) {
        gotoLocation(url.toString());
    }

    public void showErrorPage(String actualUrl, String origUrl) {
        // Renders error page 102, filled with the original URL, into the main viewport through
        // htmlAppend.
        htmlAppend(HelpViewerErrors.getErrorMessage(102,
                new String[]{origUrl}));
    }

    public void handleJarFile(String jarLocation,
                              String indexFileName,
                              String topic,
                              String actualUrl) {
        // The help viewer maps the jar location and topic to a URL that can be loaded. A null
        // result shows an error page; otherwise any load in progress is stopped before navigating,
        // and the controls and status are refreshed afterwards.
        currentUrl =
                HelpSystem.getHelpSystem().getHelpViewer().getRealJarFileUrl(jarLocation,
                        indexFileName,
                        topic,
                        actualUrl);
        if (currentUrl == null)
            showErrorPage(jarLocation, topic);
        else {
            htmlInterrupt();
            gotoLocation(currentUrl);
            updateControlStates();
            updateStatus();
        }
    }

    public void showDocument(URL url) {
        // Unlike the String overload, this leaves currentUrl unchanged; it is updated later by the
        // "location" property change.
        htmlInterrupt();
        gotoLocation(url);
        updateControlStates();
        updateStatus();
    }

    public void showDocument(String url) {
        currentUrl = url;
        htmlInterrupt();
        gotoLocation(url);
        updateControlStates();
        updateStatus();
    }

    public boolean getPrintImage() {
        return false;
    }

    public void setPrintImage(boolean b) {
    }

    /**
     * HelpPrinter runs on a new thread so the caller is not blocked while printing. Focus is
     * returned to the host container from that thread once printDoc returns.
     */
    public void printDoc() {
        (
                new Thread() {
                    final private HtmlBrowser browser;

                    {
                        // The outer instance is captured in a final field, which is used by run.
                        browser = HtmlBrowser.this;
                    }

                    public void run() {
                        HelpPrinter pt = new HelpPrinter(browser);
                        pt.printDoc();
                        // Give focus back to the browser after printing
                        browser.iceBrowserContainer.requestFocus();
                    }
                }
        ).start();
    }

    private void setStatusLine(String text) {
        statusLine = text;
    }

    public String getDocumentTitle() {
        return documentTitle;
    }

    /**
     * Returns null when no ThePilot is present, which the copy and selection methods treat as no
     * selection.
     */
    public String getSelectedText() {
        Pilot pilot = getPilot();
        if (pilot != null &&
                pilot instanceof ThePilot) {
            return ((ThePilot) pilot).getSelectedText();
        }
        return null;
    }

    public void setDocumentTitle(String title) {
        documentTitle = title;
    }

    public void setDocumentBaseString(String ds) {
        documentBase = ds;
    }

    /**
     * Converts the event's screen position into coordinates relative to the host container. It
     * then shifts the menu left or up when it would come within 50 pixels of the screen edge. For
     * example, on a 1280-wide screen, a click at screenX 1200 with a 150-wide menu gives maxx
     * 1350, which exceeds 1230, so x shrinks by (1350-1280)+50 = 120.
     */
    private void showContextMenu(JPopupMenu popup, DOMUIEvent event) {
        int x;
        int y;
        Pilot pilot = getPilot();
        if (pilot != null &&
                pilot instanceof ThePilot) {
            ThePilot p = (ThePilot) pilot;
            // A right-click inside the current selection keeps it, so Copy in the menu still has
            // text; a click elsewhere clears it.
            if (!p.isInSelection(event.getPosX(), event.getPosY(), event.getScrollX(), event.getScrollY())) {
                p.clearSelection();
            }
        }
        // The position of our component on the screen
        Point iceWindowStart = iceBrowserContainer.getLocationOnScreen();

        x = event.getScreenX() - iceWindowStart.x;
        y = event.getScreenY() - iceWindowStart.y;
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension menuSize = popup.getPreferredSize();
        int maxx = event.getScreenX() + menuSize.width;
        int maxy = event.getScreenY() + menuSize.height;
        int leeway = 50;
        if (maxx > screen.width - leeway) {
            x -= (maxx - screen.width) + leeway;
        }
        if (maxy > screen.height - leeway) {
            y -= (maxy - screen.height) + leeway;
        }
        popup.show(iceBrowserContainer, x, y);
    }

    public void selectAll() {
        Pilot pilot = getPilot();
        if (pilot != null &&
                pilot instanceof ThePilot) {
            ((ThePilot) pilot).setSelectAll();
            // The copy menu is refreshed because the selection has just changed.
            updateCopyMenuState();
        }

    }

    public void copy() {

        Pilot pilot = getPilot();
        if (pilot != null &&
                pilot instanceof ThePilot) {
            ThePilot p = (ThePilot) pilot;
            String text = getSelectedText();
            if (text == null)
                return;
            Toolkit kit = Toolkit.getDefaultToolkit();
            Clipboard cb = kit.getSystemClipboard();
            StringSelection ts = new StringSelection(text);
            // The StringSelection serves as both the clipboard contents and its owner.
            cb.setContents(ts, ts);

            // The selection is cleared after copying, so the copy menu turns off at the next UI
            // event.
            p.clearSelection();
        }
    }

    public void reload() {
        // Reloads the main viewport's current history entry rather than refetching a stored URL.
        getHistoryManager().reload(viewportId);
    }

    public void setCurrentLocation(String string) {
        gotoLocation(string);
    }

    public String getCurrentLocation() {
        return getViewport().getLocation();
    }

    /**
     * Refreshes the cache from the pilot when possible. Otherwise it returns the last cached
     * value, which may be null before initBrowser.
     */
    public String getEncoding() {
        Pilot pilot = getPilot();
        if (pilot != null &&
                pilot instanceof ThePilot) {
            encoding = ((ThePilot) pilot).getEncoding();
        }
        return encoding;
    }

    /**
     * Forces the pilot to decode with this encoding instead of the one the page declares, stops
     * any load, and reloads the current entry so it is decoded again. htmlAppend(String) switches
     * the forced flag off again.
     */
    public void setEncoding(String encoding) {
        Pilot p = getPilot();
        if (p != null &&
                p instanceof ThePilot) {
            ThePilot pilot = (ThePilot) p;
            pilot.setEncoding(encoding);
            pilot.setForcedEncoding(true);
            this.encoding = encoding;
            htmlWait();
            getHistoryManager().reload(viewportId);
        }
    }

    public Font getProportionalFont() {
        // Lazily defaults to plain SansSerif 12 until a font is set.
        if (proportionalFont == null) {
            proportionalFont = new Font("SansSerif", 0, 12);
        }
        return proportionalFont;
    }

    public void setProportionalFont(Font font) {
        proportionalFont = font;
    }

    /**
     * Plain navigation drops any search highlight words and renders into the main viewport through
     * the overridden renderContent.
     */
    public void gotoLocation(String location) {
        setSearchWords(null);
        renderContent(location, null, defaultViewportName2);
    }

    public void gotoLocation(int loid, String lodflt) {
        HelpViewer hv = HelpViewer.getHelpViewer();
        gotoLocation(hv.getLocationForId(loid, lodflt));
    }

    /**
     * The only navigation that keeps caller-supplied search words, rendering the location resolved
     * from the id.
     */
    public void gotoLocation(int loid, String lodflt, String[] searchWords) {
        setSearchWords(searchWords);
        HelpViewer hv = HelpViewer.getHelpViewer();
        renderContent(hv.getLocationForId(loid, lodflt), null, defaultViewportName2);
    }

    public void setClassLoader(ClassLoader cl) {
    }

    /**
     * Returns null when the pilot is not a ThePilot.
     */
    public String[] getVisibleHeadings() {
        Pilot p = getPilot();
        if (p == null ||
                !(p instanceof ThePilot)) {
            return null;
        }
        ThePilot pilot = (ThePilot) p;
        return pilot.getVisibleHeadings();
    }

    /**
     * Returns an empty string, not null, when the pilot is not a ThePilot.
     */
    public String getLastParsedSource() {
        Pilot p = getPilot();
        if (p == null ||
                !(p instanceof ThePilot)) {
            return "";
        }
        ThePilot pilot = (ThePilot) p;
        return pilot.getLastParsedSource();
    }

    public void saveLastParsedSource(boolean val) {
        Pilot p = getPilot();
        if (p == null ||
                !(p instanceof ThePilot)) {
            return;
        }
        ThePilot pilot = (ThePilot) p;
        pilot.saveLastParsedSource(val);
    }

    public void clearCache() {
    }

    public boolean isShowing() {
        return iceBrowserContainer.isShowing();
    }

    public void setNeedTransform(boolean val) {
    }

    /**
     * Any failure while building the URL or checking the pilot is swallowed, leaving url null. For
     * non-XML content whose base equals the viewport's current base URL, the scroll offset is
     * saved so the same page re-renders at the same spot. currentUrl always takes documentBase.
     */
    public void htmlAppend(InputStream iStream, String contentType, String urlString, boolean asXML) {
        URL url = null;
        try {
            url = new URL(documentBase);
            //Don't save if page loaded is dynamic
            Pilot pilot = getPilot();
            if (!asXML &&
                    documentBase.equals(pilot.getPilotViewport().getBaseUrl())) {
                pilot.setPreScrollPosition(pilot.getDocPane().getScrollX(), pilot.getDocPane().getScrollY());
                setSearchWords(null);
            }
        } catch (Exception e) {
        }
        currentUrl = documentBase;
        // XML content keeps the parameters of the given type under an XML type; for example,
        // "text/html; charset=UTF-8" becomes "text/xml; charset=UTF-8". A type with no ';', or one
        // starting with ';', yields plain "text/xml".
        if (asXML) {
            String params = "";
            if (contentType != null) {
                int idx = contentType.indexOf(';');
                if (idx > 0) {
                    params = contentType.substring(idx);
                }
            }
            contentType = "text/" + "xml" + params;
        }
        ContentLoader loader = new ContentLoader(url,
                iStream, contentType);
        // Stops the main viewport's current load before the new content is rendered into the
        // viewport with id viewportId.
        htmlWait();
        renderContent(loader, viewportId);
    }

    public void htmlAppend(InputStream iStream, String contentType) {
        htmlAppend(iStream, contentType, null, false);
    }

    /**
     * Picks the encoding declared in the markup and encodes the string with it, falling back to
     * the platform default if that charset is unsupported. The content type declares the same
     * charset, and forced encoding is switched off so the declaration applies rather than a value
     * left by setEncoding.
     */
    public void htmlAppend(String output) {
        String newEncoding = Util.getHtmlEncoding(output);
        InputStream stream;
        try {
            stream = new ByteArrayInputStream(output.getBytes(newEncoding));
        } catch (UnsupportedEncodingException e) {
            stream = new ByteArrayInputStream(output.getBytes());
        }
        Pilot pilot = null;

        ContentLoader loader = new ContentLoader(null,
                stream,
                "text/html; charset=" + newEncoding);
        htmlWait();
        pilot = getPilot();
        if (pilot != null &&
                pilot instanceof ThePilot) {
            ((ThePilot) pilot).setForcedEncoding(false);
        }
        setSearchWords(null);
        renderContent(loader, viewportId);
    }


    /**
     * Shows error page 1001, filled with the three arguments, in the main viewport.
     */
    public void reportProblem(String s, String s1, String s2) {
        htmlAppend(HelpViewerErrors.getErrorMessage(1001, new String[]{s, s1, s2}));
    }

    public void reportProblem(String s) {
        HelpViewerErrors.getErrorMessage(1001, new String[]{s});
    }

    /**
     * Both htmlWait and htmlInterrupt simply stop loading in the main viewport.
     */
    public void htmlWait() {
        stopLoading();
    }

    public void htmlInterrupt() {
        stopLoading();
    }

    /**
     * Looks the id up afresh by name; this returns an empty string when the viewport is missing,
     * whereas the viewportId field is fixed at initBrowser.
     */
    public String getViewportId() {
        Viewport viewport =
                findViewportByName(defaultViewportName2);
        if (viewport != null)
            return viewport.getId();
        else
            return "";
    }

    /**
     * Null when no viewport can be resolved.
     */
    public Pilot getPilot() {
        Viewport viewport = getViewport();
        return viewport == null ? null : viewport.getPilot();
    }

    /**
     * Resolution order: first the viewport the engine marks active (set from focus events in
     * propertyChange), then a lookup passing the stored viewportId to findViewportByName, then the
     * main viewport by name.
     */
    public Viewport getViewport() {
        Viewport viewport = getActiveViewport();
        if (viewport == null)
            viewport = findViewportByName(viewportId);
        if (viewport == null)
            viewport = findViewportByName(defaultViewportName2);
        return viewport;
    }

    /**
     * Only DOM UI events are handled; addPilotListeners subscribes to mouseup and contextmenu
     * only. A context menu opens only when a controller supplies a popup. Every other event
     * refreshes the copy menu state, because a mouse-up may have changed the selection.
     */
    public void handleEvent(Event e) {
        if (!(e instanceof DOMUIEvent))
            return;
        DOMUIEvent event = (DOMUIEvent) e;
        selectedTextCache = null;
        // 24 is the context menu event type
        if (event.getTypeId() == 24) {
            JPopupMenu popup = null;
            if (browserController != null &&
                    (popup = browserController.getContextMenu()) != null) {
                showContextMenu(popup, event);
            }
        } else {
            updateCopyMenuState();
        }
    }

    /**
     * Passes every URL through HelpViewer.getNormalizedUrl. When a normalized URL comes back, a
     * help navigate event fires before that URL is rendered; a null result renders the original
     * URL.
     */
    public void renderContent(String url, String b, String viewport) {
        HelpViewer hv = HelpViewer.getHelpViewer();
        String jarUrl = hv.getNormalizedUrl(url);
        if (jarUrl == null) {
            super.renderContent(url, b, viewport);
        } else {
            HelpSystem.fireHelpNavigate(jarUrl);
            super.renderContent(jarUrl, b, viewport);
        }
    }

    /**
     * Matching with indexOf also accepts types with parameters, such as "text/xml; charset=UTF-8".
     * The Xalan factory is installed once per browser, only when none is set, and before the base
     * class processes the content.
     */
    protected void loadContentIntoViewport(ContentLoader loader, Viewport viewport) {
        String contentType = loader.getContentType();
        // Is this an XML document?
        if (contentType != null &&
                (contentType.indexOf("text/xml") != -1 ||
                        contentType.indexOf("application/xml") != -1)
                ) {
            // See if the document needs a style sheet.
            if (DOM.getTransformFactory(this) == null) {
                // Add the Xalan transform factory into the browser
                DOM.setTransformFactory(this, new XalanTransformerFactory());
            }
        }
        // Proceed with base processing.
        super.loadContentIntoViewport(loader, viewport);
    }


    /**
     * Loading is stopped first so the engine is not still fetching into a viewport that is being
     * disposed.
     */
    public void dispose() {
        htmlWait();
        super.dispose();
    }

    /**
     * The event's old value is expected to be a ContentLoader; any other non-null type fails the
     * cast with a ClassCastException. Returns null when there is no loader or no stored exception.
     */
    public Exception getException(PropertyChangeEvent event) {
        ContentLoader loader = (ContentLoader) event.getOldValue();
        Exception theException = null;

        if (loader != null) {
            theException = loader.getException();
        }
        return theException;
    }

    /**
     * A missing loader yields the localized unknown-error text.
     */
    public String getExceptionMessage(PropertyChangeEvent event) {
        ContentLoader loader = (ContentLoader) event.getOldValue();
        Exception theException = null;

        if (loader != null) {
            theException = loader.getException();
        } else {
            return Res.unknownErrorMessage;
        }
        // An event with a loader but no stored exception gets the unknown error message.
        return theException == null ? Res.unknownErrorMessage : theException.toString();
    }

    /**
     * Dispatches on the property name. Focus events change the active viewport used by
     * getViewport, and history events either drive navigation or refresh the back/forward
     * controls.
     */
    public void propertyChange(PropertyChangeEvent e) {
        String name = e.getPropertyName();
        if ("focus".equals(name)) {
            if ("gained".equals(e.getNewValue())) {
                setActiveViewport((Viewport) e.getSource());
            }
        } else if ("history".equals(name)) {
            if ("goback".equals(e.getNewValue())) {
                goBack();
            } else if ("goforward".equals(e.getNewValue())) {
                goForward();
            } else if ("modified".equals(e.getNewValue())) {
                updateControlStates();
            }
        } else if (name.equals("title")) {
            // The engine supplies the title as the new value.
            setDocumentTitle(e.getNewValue().toString());
        } else if (name.equals("location")) {
            //When links are clicked, view port goes to "" and shouldn't
            //set current url to ""
            String locationString = e.getNewValue().toString();
            if (locationString.length() == 0) {
                locationString = currentUrl;
            }

            // The status and controls are updated before currentUrl takes the new location, and
            // the status line mirrors it.
            updateStatus(locationString);
            updateControlStates();
            currentUrl = locationString;
            statusLine = currentUrl;
        } else if (name.equals("statusLine")) {
            statusLine = e.getNewValue().toString();
            // An empty status line keeps the previous status
            if (!statusLine.equals("")) {
                updateStatus(statusLine);
            }
        } else if (name.equals("contentRendering")) {
            String value = e.getNewValue().toString();
            if (value.equals("begin")) {
                contentLoading = true;
                // Listeners are attached to the pilot that has just started rendering, so each
                // document's DOM reports mouse-up and context menu events back to handleEvent.
                Pilot pi = ((Viewport) e.getSource()).getPilot();
                addPilotListeners(pi);
            } else if (value.equals("end")) {
                contentLoading = false;
            }
        } else if (name.equals("outstandingImages")) {
            String value = e.getNewValue().toString();
            // Only the values "1" and "0" change the flag; any other count leaves it as it was.
            if (value.equals("1")) {
                imagesPending = true;
            } else if (value.equals("0")) {
                imagesPending = false;
            }
        } else if (name.equals("contentLoading")) {
            String value = e.getNewValue().toString();
            if (value.equals("begin")) {
                contentLoading = true;
                imagesPending = false;
            } else if (value.equals("stop")) {
                contentLoading = false;
                imagesPending = false;
            } else if (value.equals("error")) {
                contentLoading = false;
                imagesPending = false;
                statusLine = "";
                Viewport source = (Viewport) e.getSource();
                if (browserController != null &&
                        source == findViewportByName(defaultViewportName2)) {
                    Object obj = e.getOldValue();
                    // This fallback text is used when the old value is not a ContentLoader or
                    // reading its URL throws.
                    String location = "Unknown location";
                    try {
                        if (obj != null &&
                                obj instanceof ContentLoader) {
                            location = ((ContentLoader) obj).getURL().toString();
                        }
                    } catch (Exception ex) {
                    }
                    Exception ex = getException(e);
                    // I/O failures replace the page with an error page: code 104 when the message
                    // is exactly "proxy", code 105 with the localized message otherwise. Other
                    // failures go only to the status bar, after which statusLine is cleared.
                    if (ex instanceof IOException) {

                        if ("proxy".equals(ex.getMessage())) {
                            htmlAppend(HelpViewerErrors.getErrorMessage(104, new String[]{location, Res.proxyErrorMessage}));
                        } else {
                            htmlAppend(HelpViewerErrors.getErrorMessage(105, new String[]{location, ex.getLocalizedMessage()}));
                        }
                        updateControlStates();
                    } else {
                        statusLine = getExceptionMessage(e);
                        updateStatus(statusLine);
                        statusLine = "";
                    }
                }
            }
        }
    }

    public void stopLoading() {
        stopLoading(defaultViewportName2);
    }

    /**
     * Walks up the viewport parents, so events from frames nested inside the main viewport also
     * count as its own.
     */
    public static boolean isMyView(PropertyChangeEvent e) {
        Viewport viewport = (Viewport) e.getSource();
        while (viewport != null) {
            if (viewport.getName().equals(defaultViewportName2))
                return true;
            viewport = viewport.getParent();
        }
        return false;
    }

    /**
     * Both listener overloads are scoped to the main viewport by name.
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        removePropertyChangeListener(listener, defaultViewportName2);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        addPropertyChangeListener(listener, defaultViewportName2);
    }

    public void setDefaultStyleEnabled(boolean b) {
        // DefaultTransform.enabled is static, so this setting affects every browser instance.
        DefaultTransform.enabled = b;
    }


    /**
     * Persistent DOM listeners, added each time a pilot begins rendering; only a ThePilot pilot
     * gets them.
     */
    private void addPilotListeners(Pilot pilot) {
        if (pilot != null &&
                pilot instanceof ThePilot) {
            ThePilot p = (ThePilot) pilot;
            p.addPersistentDOMEventListener("mouseup", this, false);
            p.addPersistentDOMEventListener("contextmenu", this, false);
        }
    }

    /**
     * Sets the controller and registers this browser for property changes.
     */
    public void initBrowserController(BrowserController bc) {
        // Property events reach propertyChange only after this registration, so a browser built
        // without a controller does not track location, title or loading state.
        browserController = bc;
        addPropertyChangeListener(this, defaultViewportName2);
    }

    /**
     * The callbacks are registered before the engine creates content. clearContent must run before
     * the lookup on the next lines, because findViewportByName(...).getId() needs the main
     * viewport to exist; the encoding is read once its pilot is there.
     */
    public void initBrowser(Container container, boolean useHtmlDefaultStyle) {
        iceBrowserContainer = container;
        // Sets the same static flag as setDefaultStyleEnabled.
        DefaultTransform.enabled = useHtmlDefaultStyle;

        setViewportCallback(this);
        setScripterCallback(this);

        // Call Storms methods to get an instance of a Pilot...
        clearContent("text/html", defaultViewportName2);

        // Map the default view port name to its view port ID.
        viewportId = findViewportByName(defaultViewportName2).getId();
        encoding = getEncoding();
    }

    /**
     * Chains through the container constructor, so the browser is bound to its container before
     * the controller is registered.
     */
    public HtmlBrowser(Container container, BrowserController bc) {
        this(container);
        initBrowserController(bc);
    }

    public HtmlBrowser(Container container) {
        this();
        initBrowser(container, true);
    }


    /**
     * Sets up fonts and search state and selects the Swing component toolkit. This constructor
     * alone does not call initBrowser, which must run before navigation or history calls, since
     * they depend on viewportId and the host container.
     */
    public HtmlBrowser() {
        super();
        imagesPending = false;
        fontManager = FontManager.getFontManager();
        reuseContainer = true;
        initialize();
        setComponentToolkitName("swing");
    }
}
