/*
 * A non-modal Swing dialog that hosts an HTML help browser with a back/forward toolbar, a
 * read-only status field, a popup context menu and keyboard shortcuts. A constructor sets the
 * title, builds the components through initComponents and packs the dialog. show(url) then
 * restores the saved bounds, font and print setting, queues navigation on the event thread and
 * displays the dialog. The browser is given this dialog when it is created, and the
 * BrowserController methods such as updateStatus and updateControlStates let it push status text
 * and navigation state back. Closing the window saves its bounds, closes the browser, clears the
 * help system's reference and disposes the dialog.
 */
package com.borland.primetime.help.viewer;

import com.brabetix.runtimehelp.ClassLookupFallback;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class ViewerDialog extends JDialog implements BrowserController{

  private String fontName = new String();

  private JPanel browserPanel;
  private JPanel mainPanel;
  private JTextField statusLabel;
  private BorderLayout layout;
  private HtmlBrowser browser;
  private Dimension size;
  private Point location;
  private ImageIcon helpIcon;
  private JToolBar toolBar;
  private ToolBarButton backButton;
  private ToolBarButton forwardButton;
  private JPopupMenu contextMenu;
  /**
   * Static, so it is shared by every dialog; once getHelpViewer has filled it, initWindow no
   * longer restores saved bounds or fonts for any instance.
   */
  private static HelpViewer helpViewer;
  private HelpSystem helpSystem;

  private Action backAction;
  private Action forwardAction;
  private Action copyAction;
  private Action zoomInAction;
  private Action zoomOutAction;
  private Action selectAllAction;

  /**
   * Turns the checked ClassNotFoundException into an unchecked error, so that it can be called
   * inside the conditional expressions in initComponents.
   */
  static Class classForName(String name) {
    try {
      return Class.forName(name);
    }
    catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

  /**
   * Filled lazily on the first initComponents call and then reused by all instances; panelClass
   * serves both panels.
   */
  private static Class textFieldClass;
  private static Class panelClass;
  private static Class borderLayoutClass;
  public HtmlBrowser getHtmlBrowser() {
    return this.browser;
  }

  /**
   * The menu is built once, on the first call, from the shared actions, so initComponents must
   * have run first; the enabled states below are refreshed on every call because history and
   * selection change between popups.
   */
  public JPopupMenu getContextMenu() {
    ActionManager.getActionManager();
    if (contextMenu == null) {
      contextMenu = new JPopupMenu();
      contextMenu.add(backAction);
      contextMenu.add(forwardAction);
      contextMenu.addSeparator();
      contextMenu.add(copyAction);
      contextMenu.add(new HelpDelegateAction(browser,HtmlBrowser.SELECTALL_ACTION));
      contextMenu.addSeparator();
      contextMenu.add(new HelpDelegateAction(browser,
                                                    HtmlBrowser.REFRESH_ACTION));

      contextMenu.add(new HelpDelegateAction(browser,
                                                    HtmlBrowser.PRINT_ACTION));

      contextMenu.addSeparator();
      contextMenu.add(zoomInAction);
      contextMenu.add(zoomOutAction);
    }

    backAction.setEnabled(browser.canGoBack());
    forwardAction.setEnabled(browser.canGoForward());
    copyAction.setEnabled(browser.isSelected());
    return contextMenu;
  }

  private void setFontName(String s) {
    fontName = s;
  }

//================  WINDOW SIZE/POSITION PROPERTIES =======================

  private void saveProperties() {
    // Reads the live size and position before persisting them, so close calls this before dispose.
    ViewerProperties vp = ViewerProperties.getProperties();

    // Save the size and position of the dialog first.
    size = this.getSize();
    location = this.getLocation();
    vp.setDialogWidth(size.width);
    vp.setDialogHeight(size.height);
    vp.setDialogX(location.x);
    vp.setDialogY(location.y);

    ViewerProperties.save();
  }

  private void applyProperties() {
    ViewerProperties vp = ViewerProperties.getProperties();
    String fontName = vp.getFontName();
    int fontStyle = vp.getFontStyle();
    int fontSize = vp.getFontSize();
    Font f = new Font(fontName, fontStyle, fontSize);
    browser.setBrowserFont(f);
    setFontName(fontName);
    // Tolerates a browser that lacks setPrintImage at run time: the error is logged and the font
    // set above stays applied.
    try {
      browser.setPrintImage(vp.isPrintImage());
    }
    catch (NoSuchMethodError e) {
      System.out.println("ViewerDialog.init() " + e);
    }
  }

  /**
   * The buttons wrap backAction and forwardAction, so those must already exist; both start
   * disabled until updateControlStates reports history.
   */
  private void createToolBar() {
    toolBar = new JToolBar();
    toolBar.setFloatable(false);
    toolBar.setBorder(BorderFactory.createTitledBorder(""));
    toolBar.setMargin(new Insets(0, 0, 0, 0));
    FlowLayout flowLayout = new FlowLayout();
    flowLayout.setAlignment(FlowLayout.LEFT);
    toolBar.setLayout(flowLayout);
    ToolBarButton tmpButton;

    // Icons are resolved relative to this class's location.
    ImageIcon icon = new ImageIcon(ClassLookupFallback.getResourceUrl(getClass(), "image/back.gif"));
    tmpButton = backButton = new ToolBarButton(this, backAction);
    tmpButton.setIcon(icon);
    tmpButton.setToolTipText(Res.backToolTip);
    toolBar.add(tmpButton);

    icon = new ImageIcon(ClassLookupFallback.getResourceUrl(getClass(), "image/forward.gif"));
    tmpButton = forwardButton = new ToolBarButton(this, forwardAction);
    tmpButton.setIcon(icon);
    tmpButton.setToolTipText(Res.forwardToolTip);
    toolBar.add(tmpButton);

    backButton.setEnabled(false);
    forwardButton.setEnabled(false);
  }

  /**
   * The status bar is shown by default; a failure propagates to initWindow, which prints it and
   * skips the rest of the restore.
   */
  private void showStatusBarDefault() throws Exception {
    try {
      showStatusBar(true);
    }
    catch (Exception ex) {
      throw ex;
    }
  }

  /**
   * Caches into the static field, so later dialogs reuse the first viewer; helpSystem must be
   * non-null here.
   */
  private HelpViewer getHelpViewer() {
    if (helpViewer == null) {
      helpViewer = helpSystem.getHelpViewer();
    }
    return helpViewer;
  }

  private void openFindDialog() {
      new FindDialog(this, browser);
  }

  /**
   * Order matters: the panels must exist before the browser is attached to browserPanel, the
   * browser before the delegate actions that wrap it, and the actions before createToolBar and the
   * key bindings that use them.
   */
  void initComponents() throws Exception {
    //---------Declare components------------------------------------------
    statusLabel = (javax.swing.JTextField) ClassLookupFallback.instantiateBean(
        getClass().
        getClassLoader(),
        (textFieldClass == null ?
         textFieldClass = classForName(
       "javax.swing.JTextField") :
         textFieldClass).getName());
    // The conditional creates the Class object only while the cache is empty, so the second panel
    // reuses the one cached for the first.
    browserPanel = (javax.swing.JPanel) ClassLookupFallback.instantiateBean(getClass().
         getClassLoader(),
         (panelClass == null ?
          panelClass = classForName(
         "javax.swing.JPanel") :
          panelClass).getName());
    mainPanel = (javax.swing.JPanel) ClassLookupFallback.instantiateBean(getClass().
         getClassLoader(),
         (panelClass == null ?
          panelClass = classForName(
         "javax.swing.JPanel") :
          panelClass).getName());
    layout = (java.awt.BorderLayout) ClassLookupFallback.instantiateBean(getClass().
        getClassLoader(),
        (borderLayoutClass == null ?
         borderLayoutClass = classForName(
       "java.awt.BorderLayout") :
         borderLayoutClass).getName());
    //---------Set component properties-----------------------------------------------------------
    statusLabel.setEditable(false);
    statusLabel.setBorder(BorderFactory.createLoweredBevelBorder());
    statusLabel.setText(" ");

    // No vertical gap, so the status field sits directly under the browser when
    // showStatusBar(true) adds it to SOUTH.
    layout.setVgap(0);
    mainPanel.setLayout(layout);
    mainPanel.add(browserPanel, java.awt.BorderLayout.CENTER);
    browserPanel.setLayout(new BorderLayout());


    //---------Add components to highest level-------------------
    BrowserConfig.setBrowserProperties();
    // The browser renders into browserPanel and gets this dialog as its controller for status and
    // navigation callbacks.
    browser = new HtmlBrowser(browserPanel, this);
    backAction = new HelpDelegateAction(browser, HtmlBrowser.BACK_ACTION);
    forwardAction = new HelpDelegateAction(browser, HtmlBrowser.FORWARD_ACTION);
    copyAction = new HelpDelegateAction(browser, HtmlBrowser.COPY_ACTION);
    zoomInAction = new HelpDelegateAction(browser, HtmlBrowser.ZOOMIN_ACTION);
    zoomOutAction = new HelpDelegateAction(browser, HtmlBrowser.ZOOMOUT_ACTION);

    // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes each shortcut fire wherever focus is inside the
    // dialog, not only on the root pane.
    getRootPane().registerKeyboardAction(zoomInAction,
                        KeyStroke.getKeyStroke(KeyEvent.VK_U, HelpActions.MODIFIER),
                        JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    getRootPane().registerKeyboardAction(zoomOutAction,
                       KeyStroke.getKeyStroke(KeyEvent.VK_D, HelpActions.MODIFIER),
                       JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

    getRootPane().registerKeyboardAction(backAction,
                       KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, HelpActions.MODIFIER),
                       JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

    getRootPane().registerKeyboardAction(forwardAction,
                       KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, HelpActions.MODIFIER),
                      JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);


    getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);
    createToolBar();
    // The anonymous actions go through the static helpers openFind and browserOf to reach private
    // members of the enclosing dialog.
    Action findAction = new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        ViewerDialog.openFind(ViewerDialog.this);
      }
    };

    Action searchAction = new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        ViewerDialog.browserOf(ViewerDialog.this).
            searchFor(null);
      }
    };
    getRootPane().registerKeyboardAction(findAction,
                                         KeyStroke.getKeyStroke(KeyEvent.VK_F, HelpActions.MODIFIER),
                                         JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    // F3 is bound with no modifier, unlike the other shortcuts, which use HelpActions.MODIFIER.
    getRootPane().registerKeyboardAction(searchAction, KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0),
                                         JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

    getContentPane().add(toolBar, java.awt.BorderLayout.NORTH);
  }

  /**
   * Each call builds a new FindDialog bound to the current browser.
   */
  static void openFind(ViewerDialog viewerDialog) {
    viewerDialog.openFindDialog();
  }

  static HtmlBrowser browserOf(ViewerDialog viewerDialog) {
    return viewerDialog.browser;
  }



//----------------------------------------------------

  public void updateStatus(String newStatus) {
    statusLabel.setText(newStatus);
  }

  public void updateCopyMenuState(boolean isSelected) {
  }

  /**
   * Keeps two sets of controls in step: the actions used by the menu and shortcuts, and the
   * toolbar buttons.
   */
  public void updateControlStates(boolean backButtonState,
                                  boolean forwardButtonState) {
    backAction.setEnabled(backButtonState);
    forwardAction.setEnabled(forwardButtonState);
    backButton.setEnabled(backButtonState);
    forwardButton.setEnabled(forwardButtonState);
  }

  /**
   * Adding to SOUTH again moves the same component rather than duplicating it, because
   * Container.add first removes a child from its current parent; updateUI refreshes the panel
   * after the change.
   */
  protected void showStatusBar(boolean show) {
    if (show) {
      mainPanel.add(statusLabel, java.awt.BorderLayout.SOUTH);
    } else {
      mainPanel.remove(statusLabel);
    }
    mainPanel.updateUI();
  }

  public HtmlBrowser getBrowser() {
    return browser;
  }

  /**
   * Navigation is queued on the event thread so that it runs after the current event, for example
   * after show has displayed the dialog; init copies the parameter into the Runnable's field.
   */
  protected void gotoUrl(final String Url) {
    SwingUtilities.invokeLater(
        new Runnable() {
          String url;
          public void run() {
            browser.gotoLocation(url);
          }

          private Runnable init(String url) {
            this.url = url;
            return this;
          }
        }.init(Url));
  }

  /**
   * The null check on browser means a second close skips teardown and the help-system
   * notification, but still saves bounds and disposes.
   */
  protected void close() {
    saveProperties();
    if (browser != null) {
      browser.close();
      browser = null;
      mainPanel = null;
      helpSystem.clearViewerD();
    }
    this.dispose();
  }

  /**
   * The superclass handles the event first, then WINDOW_CLOSING also runs close, so closing from
   * the title bar saves bounds and disposes.
   */
  protected void processWindowEvent(WindowEvent e) {
    super.processWindowEvent(e);
    switch (e.getID()) {
      case WindowEvent.WINDOW_CLOSING:
        close();
        break;
      default:
    }
  }

  /**
   * Runs only while the static helpViewer is unset. Any exception is printed, and the dialog still
   * shows with its packed size.
   */
  private void initWindow() {
    if (helpViewer == null) {
      try {
        loadWindowBounds();
        showStatusBarDefault();
        applyProperties();
        this.setSize(size);
        this.setLocation(location);
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

//---------Window size/position properties----------------------------

  private void loadWindowBounds() {
    // Builds fresh objects rather than reusing the fields, so the values saved earlier by
    // saveProperties are replaced, not mutated.
    ViewerProperties vp = ViewerProperties.getProperties();

    size = new Dimension();
    location = new Point();

    size.width = vp.getDialogWidth();
    size.height = vp.getDialogHeight();
    location.x = vp.getDialogX();
    location.y = vp.getDialogY();
  }

  /**
   * initWindow must run before super.show so the bounds are applied before the window appears; the
   * navigation queued by gotoUrl runs later on the event thread.
   */
  public void show(String url) {
    initWindow();
    gotoUrl(url);
    super.show();
  }

  /**
   * A null owner is replaced by a new frame; any owner that is not a JFrame is cast to JDialog, so
   * another Window type throws ClassCastException. A title such as "API" becomes the help title
   * followed by " - API".
   */
  public static ViewerDialog createViewerDialog(Window owner, String title) {
    if (owner == null)
      owner = new JFrame();
    if (title == null) {
      if (owner instanceof JFrame)
        return new ViewerDialog((JFrame) owner);
      else
        return new ViewerDialog((JDialog) owner);
    }
    else {
      if (owner instanceof JFrame)
        return new ViewerDialog((JFrame) owner, title);
      else
        return new ViewerDialog((JDialog) owner, title);
    }
  }

  public static ViewerDialog createViewerDialog(Window owner) {
    return createViewerDialog(owner, null);
  }

  /**
   * Appends the caller's title after the help title that initDialog set through the one-argument
   * constructor.
   */
  public ViewerDialog(JDialog parent, String title) {
    this(parent);
    setTitle(getTitle() + " - "+title);
  }

  public ViewerDialog(JFrame owner, String title) {
    this(owner);
    setTitle(getTitle() + " - "+title);
  }

  /**
   * Exceptions are only printed, so construction finishes even if the components are partly built;
   * pack sizes the dialog before any saved bounds are applied.
   */
  private void initDialog(){
    this.setTitle(HelpSystem.getHelpTitle());
    try {
        initComponents();
        pack();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  /**
   * Unlike the JFrame constructor, this one loads the help icon but leaves the owner's icon
   * unchanged.
   */
  public ViewerDialog(JDialog owner) {
    super(owner, false);
    helpSystem = HelpSystem.getHelpSystem();
    helpIcon = new ImageIcon(ClassLookupFallback.getResourceUrl(getClass(), "image/help.gif"));
    initDialog();
  }

  public ViewerDialog(JFrame owner) {
    super(owner, false);
    helpSystem = HelpSystem.getHelpSystem();
    helpIcon = new ImageIcon(ClassLookupFallback.getResourceUrl(getClass(), "image/help.gif"));
    // When createViewerDialog received no owner, this frame is the new one it created, so the icon
    // goes to that frame.
    owner.setIconImage(helpIcon.getImage());
    initDialog();
  }
}
