package com.borland.primetime.help.viewer;

import com.borland.primetime.help.HelpListener;
import com.borland.primetime.help.common.SkuData;
import com.brabetix.runtimehelp.ClassLookupFallback;

import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.net.URL;
import java.util.Vector;

import javax.swing.UIManager;

/**
 * The process-wide help controller. It holds the settings that HelpViewer and ViewerProperties
 * read: the help base directory with the .dat files, the book list (the .dat prefix), the title,
 * the default topic, the running SKU and whether help runs inside the IDE. A setting that was not
 * set here is read from ViewerProperties (help.properties).
 *
 * showHelp opens the topic in the help viewer: with the separateVM option on, a ViewerFrame in a
 * process of its own; else, when a parent window is given and the dialogOnF1 option is on, a
 * compact ViewerDialog; else the ViewerFrame. The windows are created and shown by class name
 * through ClassLookupFallback, so this class and the help-database tools that read its settings
 * load without the browser engine. HelpListeners hear start, navigation and finish.
 */
public class HelpSystem {
  private static HelpSystem helpSystem;
  private static String defaultHelpBase;
  private static String bookList;
  private static String helpTitle;
  private static String defaultTopic;
  private static boolean runningWithJBuilder;
  private static Vector listeners = new Vector();
  private SkuData skuData;
  private Window viewerF;
  private Window viewerD;
  private Process viewerProcess;

  public static HelpSystem getHelpSystem() {
    if (helpSystem == null)
      helpSystem = new HelpSystem();
    return helpSystem;
  }

  public static boolean isHelpSystemRunning() {
    return helpSystem != null;
  }

  public SkuData getSkuData() {
    return skuData;
  }

  public void setSkuData(SkuData skuData) {
    this.skuData = skuData;
  }

  public static String getDefaultHelpBase() {
    return defaultHelpBase != null ? defaultHelpBase : ViewerProperties.getProperties().getHelpBase();
  }

  public static void setDefaultHelpBase(String helpBase) {
    defaultHelpBase = helpBase;
  }

  public static String getBookList() {
    return bookList != null ? bookList : ViewerProperties.getProperties().getBookList();
  }

  public static void setBookList(String list) {
    bookList = list;
  }

  public static String getHelpTitle() {
    if (helpTitle != null)
      return helpTitle;
    String title = ViewerProperties.getProperties().getHelpTitle();
    return title != null ? title : Res.messageTitle;
  }

  public static void setHelpTitle(String title) {
    helpTitle = title;
  }

  /**
   * The topic shown when none is asked for; without a setting, the first topic of the books.
   */
  public static String getDefaultTopic() {
    if (defaultTopic != null)
      return defaultTopic;
    String topic = ViewerProperties.getProperties().getDefaultTopic();
    return topic != null ? topic : getHelpSystem().getHelpViewer().getLocationForId(0, "");
  }

  public static void setDefaultTopic(String topic) {
    defaultTopic = topic;
  }

  public static boolean isRunningWithJBuilder() {
    return runningWithJBuilder;
  }

  public static void setRunningWithJBuilder(boolean running) {
    runningWithJBuilder = running;
  }

  public HelpViewer getHelpViewer() {
    return HelpViewer.getHelpViewer();
  }

  /** The help base as HelpViewer uses it: '/' separators and a trailing '/'. */
  public String getHelpBase() {
    return getHelpViewer().getHelpBase();
  }

  /** The charset the browser decodes pages with when nothing else is chosen (see BrowserConfig). */
  public String getDefaultEncoding() {
    return System.getProperty("file.encoding");
  }

  /** True when the viewer frame runs in a process of its own (separateVM). */
  public boolean isSeparateProcess() {
    return viewerProcess != null;
  }

  public static void addHelpListener(HelpListener l) {
    listeners.add(l);
  }

  public static void removeHelpListener(HelpListener l) {
    listeners.remove(l);
  }

  public static void fireHelpStart() {
    Object[] l = listeners.toArray();
    for (int i = 0; i < l.length; i++)
      ((HelpListener) l[i]).helpStart();
  }

  public static void fireHelpFinish() {
    Object[] l = listeners.toArray();
    for (int i = 0; i < l.length; i++)
      ((HelpListener) l[i]).helpFinish();
  }

  public static void fireHelpNavigate(String url) {
    Object[] l = listeners.toArray();
    for (int i = 0; i < l.length; i++)
      ((HelpListener) l[i]).helpNavigate(url);
  }

  public static void showHelp(URL url) {
    showHelp(url.toString());
  }

  public static void showHelp(String url) {
    getHelpSystem().show(url, null, null);
  }

  public static void showHelp(String url, Window parent) {
    getHelpSystem().show(url, parent, null);
  }

  public static void showHelp(String url, Window parent, String name) {
    getHelpSystem().show(url, parent, name);
  }

  /**
   * A null url shows the default topic. The first window opened fires helpStart.
   */
  private synchronized void show(String url, Window parent, String name) {
    if (url == null)
      url = getDefaultTopic();
    ViewerProperties properties = ViewerProperties.getProperties();
    boolean starting = viewerF == null && viewerD == null && viewerProcess == null;
    try {
      if (properties.isSeparateVM() && viewerF == null) {
        startViewerProcess(url);
        if (starting)
          fireHelpStart();
      }
      else if (parent != null && properties.isDialogOnF1()) {
        if (viewerD == null)
          viewerD = (Window) invoke("ViewerDialog", null, "createViewerDialog",
              new Class[] {Window.class, String.class}, new Object[] {parent, name});
        if (starting)
          fireHelpStart();
        invoke("ViewerDialog", viewerD, "show", new Class[] {String.class}, new Object[] {url});
      }
      else {
        if (viewerF == null) {
          MessageDialog loading = new MessageDialog((java.awt.Dialog) null);
          loading.show();
          try {
            viewerF = (Window) invoke("ViewerFrame", null, "createViewerFrame",
                new Class[] {Frame.class}, new Object[] {null});
          } finally {
            loading.clearFrame();
          }
        }
        if (starting)
          fireHelpStart();
        invoke("ViewerFrame", viewerF, "show", new Class[] {String.class}, new Object[] {url});
        viewerF.toFront();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private static Object invoke(String className, Object target, String method, Class[] types, Object[] args)
      throws Exception {
    Class c = ClassLookupFallback.loadClass("com.borland.primetime.help.viewer." + className);
    return ClassLookupFallback.findMethod(c, method, types).invoke(target, args);
  }

  /**
   * Runs ViewerFrame's main in a new VM on this class path, with the current look and feel, help
   * base, book list and topic; a viewer process still running is replaced.
   */
  private void startViewerProcess(String url) {
    if (viewerProcess != null)
      viewerProcess.destroy();
    try {
      viewerProcess = new ProcessBuilder(new String[] {
          new File(System.getProperty("java.home"), "bin/java").getPath(),
          "-cp", System.getProperty("java.class.path"), "com.borland.primetime.help.viewer.ViewerFrame",
          UIManager.getLookAndFeel().getClass().getName(), getDefaultHelpBase(), getBookList(), url})
          .inheritIO().start();
    } catch (Exception ex) {
      viewerProcess = null;
      System.out.println(Res.resString166 + ex.getMessage());
    }
  }

  /** Called by ViewerDialog when it closes. */
  public void clearViewerD() {
    viewerD = null;
    if (viewerF == null)
      fireHelpFinish();
  }

  /** Called by ViewerFrame when it closes. */
  public void close() {
    viewerF = null;
    if (viewerD == null)
      fireHelpFinish();
  }

  /**
   * Closes every help window and the help databases; the next showHelp starts anew.
   */
  public synchronized void terminate() {
    boolean started = viewerF != null || viewerD != null || viewerProcess != null;
    if (viewerD != null)
      viewerD.dispose();
    if (viewerF != null)
      viewerF.dispose();
    if (viewerProcess != null)
      viewerProcess.destroy();
    viewerF = null;
    viewerD = null;
    viewerProcess = null;
    helpSystem = null;
    if (started) {
      getHelpViewer().closeAll();
      fireHelpFinish();
    }
  }
}
