/*
 * Holds the help viewer's settings as one process-wide Properties singleton. Construction first
 * fills defaults derived from the screen size. It then picks a settings directory and, if no
 * help.properties exists there, seeds one from the first available source. Finally it loads that
 * file over the defaults. Typed getters parse the stored strings and clamp numeric values to
 * ranges, many tied to the current screen size; setters write strings back. save() writes every
 * entry back to help.properties in the settings directory.
 */
package com.borland.primetime.help.viewer;

import com.borland.primetime.help.common.SkuData;
import com.brabetix.runtimehelp.ClassLookupFallback;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Every value is held as text: flags as "true"/"false", numbers as decimal strings, and print
 * image as "1"/"0".
 */
public class ViewerProperties extends Properties {
  public static final String SHOWNAVPANEL = "showNavPanel";
  public static final String SHOWSUBSETBAR = "showSubsetBar";
  public static final String SHOWTOOLBAR = "showToolbar";
  public static final String SHOWADDRESSBAR = "showAddressBar";
  public static final String HELPDOCBASE = "helpDocLocation";
  public static final String BOOKLIST = "bookList";
  public static final String HELPTITLE = "helpTitle";
  public static final String DEFAULTTOPIC = "defaultTopic";
  public static final String HELPBASEDIR = "helpBaseDir";

  public static final String PROXYPORT = "http.proxyPort";
  public static final String PROXYHOST = "http.proxyHost";
  public static final String USEPROXY = "useProxy";

  public static final String DIALOGONF1 = "dialogOnF1";
  public static final String SEPARATEVM = "separateVM";

  public static final String PRINT_IMAGE = "printImage";

  public static final String ENCODING = "encoding";
  public static final String FONT_SIZE = "proportionalFontSize";
  public static final String FONT_STYLE = "proportionalFontStyle";
  public static final String FONT_NAME = "proportionalFontName";

  /**
   * Bookmarks are stored as keys bm0, bm1, … and each value is the bookmark key, then "$$", then
   * the bookmark value.
   */
  public static final String BM_SEPARATOR = "$$";
  public static final String BM_PREFIX = "bm";
  public static final String BM_MAX = "maxMenuBookmarks";

  public static final String DIALOG_Y = "dialog_y";
  public static final String DIALOG_X = "dialog_x";
  public static final String DIALOG_HEIGHT = "dialog_h";
  public static final String DIALOG_WIDTH = "dialog_w";

  public static final String FRAME_SPLIT = "splitter";
  public static final String FRAME_Y = "pos_y";
  public static final String FRAME_X = "pos_x";
  public static final String FRAME_HEIGHT = "size_h";
  public static final String FRAME_WIDTH = "size_w";

  /**
   * Number of bm entries last written or read, so setBookmarks knows which higher-numbered
   * leftovers to remove.
   */
  private int bookmarkCount;

  /**
   * Static and shared by all callers; once set through setSettingsDir it always ends with '/'.
   */
  private static String settingsDirectory;
  private static final String SETTINGS_FILE_NAME = "help.properties";

  private void setIntProperty(String key, int value) {
    setProperty(key, String.valueOf(value));
  }

  /**
   * A missing key makes Integer.parseInt(null) throw NumberFormatException, so missing and
   * unparsable values both fall back to the midpoint before clamping. Example: font size "abc"
   * gives (36+4)/2 = 20, and "50" is clamped to 36.
   */
  private int getBoundedIntProperty(String key, int lowerBound, int upperBound) {
    int value;
    try {
      value = Integer.parseInt(getProperty(key));
    }
    catch (NumberFormatException e) {
      value = (upperBound + lowerBound) / 2;
    }
    if (value < lowerBound) value = lowerBound;
    if (value > upperBound) value = upperBound;
    return value;
  }

  public void setHelpDocBase(String val) {
    if (val == null) return;
    setProperty(HELPDOCBASE, val);
  }

  /**
   * Falls back to the help base directory when no doc location has been set.
   */
  public String getHelpDocBase() {
    String val = getProperty(HELPDOCBASE);
    return (val == null) ? getHelpBase() : val;
  }

  public void setHelpBase(String val) {
    if (val == null) return;
    setProperty(HELPBASEDIR, val);
  }

  public String getHelpBase() {
    return getProperty(HELPBASEDIR);
  }

  public void setBookList(String val) {
    if (val == null) return;
    setProperty(BOOKLIST, val);
  }

  public String getBookList() {
    return getProperty(BOOKLIST);
  }

  public void setHelpTitle(String val) {
    if (val == null) return;
    setProperty(HELPTITLE, val);
  }

  public String getHelpTitle() {
    return getProperty(HELPTITLE);
  }

  public void setDefaultTopic(String val) {
    if (val == null) return;
    setProperty(DEFAULTTOPIC, val);
  }

  public String getDefaultTopic() {
    return getProperty(DEFAULTTOPIC);
  }

  public void setShowNavPanel(boolean val) {
    setProperty(SHOWNAVPANEL, val ? "true" : "false");
  }

  /**
   * An absent key means the panel is shown; the subset bar and address bar instead default to
   * hidden.
   */
  public boolean isShowNavPanel() {
    if (getProperty(SHOWNAVPANEL) == null) return true;
    return "true".equals(getProperty(SHOWNAVPANEL));
  }

  public void setShowSubsetbar(boolean val) {
    setProperty(SHOWSUBSETBAR, val ? "true" : "false");
  }

  public boolean isShowSubsetbar() {
   return "true".equals(getProperty(SHOWSUBSETBAR));
  }

    public void setShowAddressbar(boolean val) {
    setProperty(SHOWADDRESSBAR, val ? "true" : "false");
  }

  public boolean isShowAddressbar() {
   return "true".equals(getProperty(SHOWADDRESSBAR));
  }

  public void setShowToolbar(boolean val) {
    setProperty(SHOWTOOLBAR, val ? "true" : "false");
  }

  public boolean isShowToolbar() {
    if (getProperty(SHOWTOOLBAR) == null) return true;
   return "true".equals(getProperty(SHOWTOOLBAR));
  }

  public void setProxyPort(String val) {
    if (val == null) return;
    setProperty(PROXYPORT, val);
  }

  public String getProxyPort() {
    return getProperty(PROXYPORT);
  }

  public void setProxyHost(String val) {
    if (val == null) return;
    setProperty(PROXYHOST, val);
  }

  public String getProxyHost() {
    return getProperty(PROXYHOST);
  }

  public void setUseProxy(boolean val) {
    setProperty(USEPROXY, val ? "true" : "false");
  }

  public boolean isUseProxy() {
    return "true".equals(getProperty(USEPROXY));
  }

  public void setDialogOnF1(boolean val) {
    setProperty(DIALOGONF1, val ? "true" : "false");
  }

  public boolean isDialogOnF1() {
    return "true".equals(getProperty(DIALOGONF1));
  }

  public void setSeparateVM(boolean val) {
      setProperty(SEPARATEVM, val ? "true" : "false");
  }

  public boolean isSeparateVM() {
      return "true".equals(getProperty(SEPARATEVM));
  }

  public void setPrintImage(boolean val) {
    setIntProperty(PRINT_IMAGE, val ? 1 : 0);
  }

  /**
   * A missing or bad value gives the midpoint (0+1)/2 = 0, so printing images defaults to off.
   */
  public boolean isPrintImage() {
    return getBoundedIntProperty(PRINT_IMAGE, 0, 1) == 1;
  }

  public void setEncoding(String val) {
    setProperty(ENCODING, val);
  }

  public String getEncoding() {
    return getProperty(ENCODING);
  }

  public void setFontSize(int val) {
    setIntProperty(FONT_SIZE, val);
  }

  public int getFontSize() {
    return getBoundedIntProperty(FONT_SIZE, 4, 36);
  }

  public void setFontStyle(int val) {
    setIntProperty(FONT_STYLE, val);
  }

  public int getFontStyle() {
    // The range 0..3 covers the Font style bits: PLAIN 0, BOLD 1, ITALIC 2, and 3 for bold italic.
    return getBoundedIntProperty(FONT_STYLE, 0, 3);
  }

  public void setFontName(String val) {
    setProperty(FONT_NAME, val);
  }

  public String getFontName() {
    return getProperty(FONT_NAME);
  }

  /**
   * Writes entries as bm0, bm1, … in the map's key order, then removes indices left over from the
   * previous count. Example: 5 stored before and 3 now means bm3 and bm4 are removed.
   */
  public synchronized void setBookmarks(OrderedMap val) {
    int i = 0;
    for (Enumeration e = val.keys(); e.hasMoreElements(); ) {
      Object key = e.nextElement();
      setProperty(BM_PREFIX + i++, (String) key + BM_SEPARATOR + val.get(key));
    }
    while (i < bookmarkCount) {
      remove(BM_PREFIX + i++);
    }
    bookmarkCount = val.size();
  }

  /**
   * Scans bm0, bm1, … and stops at the first missing index. Empty values and values without "$$"
   * are skipped without ending the scan. Each value is split at the first "$$", so a key cannot
   * contain it but a value may.
   */
  public synchronized OrderedMap getBookmarks() {
    OrderedMap bookmarks = new OrderedMap();
    int i = 0;
    Object key = null;
    String val;
    while ((val = getProperty(BM_PREFIX + i++)) != null) {
      if (!val.equals("")) {
        int ind = val.indexOf(BM_SEPARATOR);
        if (ind != -1)
          bookmarks.put(val.substring(0, ind),
                        val.substring(ind + BM_SEPARATOR.length()));
      }
    }
    bookmarkCount = bookmarks.size();
    return bookmarks;
  }

  public void setMaxMenuBookmarks(int val) {
    setIntProperty(BM_MAX, val);
  }

  public int getMaxMenuBookmarks() {
    return getBoundedIntProperty(BM_MAX, 10, 50);
  }

  public void setDialogY(int val) {
    setIntProperty(DIALOG_Y, val);
  }

  public int getDialogY() {
    // The top edge is kept within the upper 80% of the screen. Example: a 1080-pixel-high screen
    // allows 0..864.
    return getBoundedIntProperty(DIALOG_Y, 0, (int) (getScreenHeight() * 0.8));
  }

  public void setDialogX(int val) {
    setIntProperty(DIALOG_X, val);
  }

  public int getDialogX() {
    return getBoundedIntProperty(DIALOG_X, 0, (int) (getScreenWidth() * 0.8));
  }

  public void setDialogHeight(int val) {
    setIntProperty(DIALOG_HEIGHT, val);
  }

  public int getDialogHeight() {
    // Height is kept between a quarter of 90% of the screen and 90% of it. Example: 1080 gives
    // hi=972, so the range is 243..972; a missing value gives (243+972)/2 = 607.
    int hi = (int) (getScreenHeight() * 0.9);
    return getBoundedIntProperty(DIALOG_HEIGHT, hi / 4, hi);
  }

  public void setDialogWidth(int val) {
    setIntProperty(DIALOG_WIDTH, val);
  }

  public int getDialogWidth() {
    int hi = (int) (getScreenWidth() * 0.9);
    return getBoundedIntProperty(DIALOG_WIDTH, hi / 4, hi);
  }

  public void setFrameSplitOffset(int val) {
    setIntProperty(FRAME_SPLIT, val);
  }

  public int getFrameSplitOffset() {
    // The splitter offset may span the full screen width; the default is 0.
    return getBoundedIntProperty(FRAME_SPLIT, 0, getScreenWidth());
  }

  public void setFrameY(int val) {
    setIntProperty(FRAME_Y, val);
  }

  public int getFrameY() {
    return getBoundedIntProperty(FRAME_Y, 0, (int) (getScreenHeight() * 0.8));
  }

  public void setFrameX(int val) {
    setIntProperty(FRAME_X, val);
  }

  public int getFrameX() {
    return getBoundedIntProperty(FRAME_X, 0, (int) (getScreenWidth() * 0.8));
  }

  public void setFrameHeight(int val) {
    setIntProperty(FRAME_HEIGHT, val);
  }

  public int getFrameHeight() {
    int hi = (int) (getScreenHeight() * 0.9);
    return getBoundedIntProperty(FRAME_HEIGHT, hi / 4, hi);
  }

  public void setFrameWidth(int val) {
    setIntProperty(FRAME_WIDTH, val);
  }

  public int getFrameWidth() {
    int hi = (int) (getScreenWidth() * 0.9);
    return getBoundedIntProperty(FRAME_WIDTH, hi / 4, hi);
  }

  /**
   * store writes every entry, including the defaults and sku.* keys loaded earlier. The stream is
   * closed in finally, and I/O errors are printed rather than thrown.
   */
  private synchronized void writeSettingsFile() {
    try {
      OutputStream out =
              new BufferedOutputStream(new FileOutputStream(new File(getSettingsDir(),
          SETTINGS_FILE_NAME)));
      try {
        store(out, "PrimeTime Help System");
      }
      finally {
        out.close();
      }
    }
    catch (IOException e) {
      e.printStackTrace();
    }
  }

  private static ViewerProperties instance = null;

  /**
   * Does nothing until getProperties has created the instance.
   */
  public static void save() {
    if (instance != null) instance.writeSettingsFile();
  }

  /**
   * Each ';'-separated name is registered against the same sku number.
   */
  private void applySkuNames(int sku, String names) {
    StringTokenizer st = new StringTokenizer(names, ";");
    while (st.hasMoreTokens()) {
      String name = st.nextToken();
      SkuData.setSkuName(sku, name);
    }
  }

  /**
   * A key such as "sku.3" yields sku 3. Keys whose suffix is not an integer are skipped.
   */
  private void applySkuProperties() {
    for (Enumeration e = keys(); e.hasMoreElements(); ) {
      String key = (String) e.nextElement();
      if (key.startsWith("sku.")) {
        try {
          int sku = new Integer(key.substring(4)).intValue();
          applySkuNames(sku, getProperty(key));
        }
        catch (NumberFormatException nfe) {
        }
      }
    }
  }

  /**
   * load overlays file entries on the defaults the constructor already put in. The file is
   * resolved against the settings directory, so locateSettingsDir must run first.
   */
  private void readSettingsFile() {
    try {
      InputStream in =
          new BufferedInputStream(new FileInputStream(new File(getSettingsDir(),
          SETTINGS_FILE_NAME)));
      try {
        load(in);
      }
      finally {
        in.close();
      }

      // Copies the proxy into JVM system properties only when none is already set, the flag is on,
      // and both host and port are present.
      if (System.getProperty(PROXYHOST) == null && isUseProxy()
          && getProxyHost() != null && getProxyPort() != null) {
        System.setProperty(PROXYHOST, getProxyHost());
        System.setProperty(PROXYPORT, getProxyPort());
      }

      applySkuProperties();
    }
    catch (FileNotFoundException e) {
      // no settings file; the defaults stay in effect
    }
    catch (IOException e) {
      e.printStackTrace();
    }

  }

  /**
   * Example on a 1920x1080 screen: the frame is 1536x864 at (192,108), centred by halving the
   * leftover space, and the dialog is 672x486 at (0,25).
   */
  private Properties createDefaultProperties() {
    Properties p = new Properties();
    Dimension d = new Dimension();
    Point pt = new Point();
    int i;

    // The product is cast to float so Math.round(float) returns an int.
    d.width = java.lang.Math.round((float)(getScreenWidth() * .8));
    d.height = java.lang.Math.round((float)(getScreenHeight() * .80));
    pt.x = (getScreenWidth() - d.width) / 2;
    pt.y = (getScreenHeight() - d.height) / 2;
    i = 0;

    p.setProperty(FRAME_WIDTH, String.valueOf(d.width));
    p.setProperty(FRAME_HEIGHT, String.valueOf(d.height));
    p.setProperty(FRAME_X, String.valueOf(pt.x));
    p.setProperty(FRAME_Y, String.valueOf(pt.y));
    p.setProperty(FRAME_SPLIT, String.valueOf(i));

    d.width = java.lang.Math.round((float)(getScreenWidth() * .35));
    d.height = java.lang.Math.round((float)(getScreenHeight() * .45));
    pt.x = 0;
    pt.y = 25;

    p.setProperty(DIALOG_WIDTH, String.valueOf(d.width));
    p.setProperty(DIALOG_HEIGHT, String.valueOf(d.height));
    p.setProperty(DIALOG_X, String.valueOf(pt.x));
    p.setProperty(DIALOG_Y, String.valueOf(pt.y));

    p.setProperty(BM_MAX, "25");

    p.setProperty(FONT_NAME, "dialog");
    p.setProperty(FONT_STYLE, String.valueOf(Font.PLAIN));
    p.setProperty(FONT_SIZE, "12");

    p.setProperty(SEPARATEVM, "false");
    p.setProperty(DIALOGONF1, "true");
    p.setProperty(USEPROXY, "false");

    return p;
  }

  /**
   * The toolkit is queried on every call, so bounds and defaults follow the current screen size.
   */
  private static int getScreenHeight() {
    return Toolkit.getDefaultToolkit().getScreenSize().height;
  }

  private static int getScreenWidth() {
    return Toolkit.getDefaultToolkit().getScreenSize().width;
  }

  public static String getSettingsDir() {
    return settingsDirectory;
  }

  /**
   * Normalises separators and adds a trailing '/'. Example: "C:\help" becomes "C:/help/".
   */
  public static void setSettingsDir(String settingsDir) {
    settingsDirectory = settingsDir.replace('\\', '/');
    if (!settingsDirectory.endsWith("/"))
      settingsDirectory += '/';
  }

  /**
   * Copies one byte at a time until read returns -1; neither stream is closed here.
   */
  private void copyStream(InputStream in, OutputStream out) throws Exception {
    int data;
    while ( (data = in.read()) != -1) {
      out.write(data);
    }
  }

  // Copies in to help.properties in the settings directory; both streams are closed.
  private void copyToSettings(InputStream in) throws Exception {
    try {
      OutputStream out =
          new FileOutputStream(new File(getSettingsDir(), SETTINGS_FILE_NAME));
      try {
        copyStream(in, out);
      }
      finally {
        out.close();
      }
    }
    finally {
      if (in != null) in.close();
    }
  }

  /**
   * Returns at once if the directory was already set, for example by setSettingsDir before the
   * first getProperties call.
   */
  private void locateSettingsDir() {
    if (getSettingsDir() != null)
      return;

    String baseurl = System.getProperty("user.home");

    // first, locate the settings directory

    String directory = System.getProperty("help.properties.home");
    // An existing directory is used directly. Otherwise the path is resolved under user.home,
    // created if needed, and its canonical path is used.
    if (directory != null) {
      try {
        File fHome = new File(directory);
        if (fHome.isDirectory()) {
          // from the command line: -Dhelp.properties.home=directory
          setSettingsDir(directory);
        }
        else {
          // otherwise treat it as relative to the user's home directory
          fHome = new File(baseurl, directory);
          if (!fHome.isDirectory())
            fHome.mkdirs();
          setSettingsDir(fHome.getCanonicalPath());
        }
      }
      catch (IOException ex) {}
    }
    else {

      // obtain the settings directory from JBuilder, if available:

      if (HelpSystem.isRunningWithJBuilder()) {
        try {
          Method getRootDir = ClassLookupFallback.findMethod(Class.forName("com.borland.jbuilder.JBuilder"), "getRootDir",
              null);
          // Any failure here, including a null result that makes setSettingsDir throw, leaves
          // directory null, so the home-directory search below runs.
          directory = (String) getRootDir.invoke(null, (Object[]) null);
          setSettingsDir(directory);
        }
        catch (Exception ex) {}
      }

      if (directory == null) {
        String paths[] = new String[] {
                                      ".fellini",
                                      ".jbuilder8",
                                      ".jdatastore5",
                                      ".jbuilder6",
                                      ".jbuilder5",
                                      ".jdatastore4",
                                      ".jbuilder",
                                      ".primetimehelp"};

        // not available: search the home directory for the folders above
        this.setSettingsDir(baseurl);
        // The first listed folder that exists under user.home wins; if none exists, user.home
        // itself remains the settings directory.
        for (int i = 0; i < paths.length; i++) {
          File f = new File(baseurl, paths[i]);
          if (f.exists()) {
            this.setSettingsDir(baseurl + File.separator + paths[i]);
            break; // found one!
          }
        }
      }
    }

    // if the settings directory has no properties file yet, copy one from the
    // directory given on the command line, else from JBuilder's defaults
    // folder, else from the bundled resource

    if (new File(getSettingsDir(), SETTINGS_FILE_NAME).exists()) {
      // settingsdir has properties
      return;
    }

    // The three seed sources are tried in order, and each later one only if no earlier copy
    // completed.
    boolean found = false;

    // if specified on command line:

    try {
      String filedata = System.getProperty("com.borland.primetime.help.settingDir");
      if (filedata != null) {
        if (new File(filedata, SETTINGS_FILE_NAME).exists()) {
          // found is set only after the copy completes, so a failed copy here falls through to the
          // later sources.
          copyToSettings(new FileInputStream(new File(filedata, SETTINGS_FILE_NAME)));
          found = true;
        }
        else {
          System.out.println(SETTINGS_FILE_NAME + " does not exist in " + filedata);
        }
      }
    }
    catch (Exception ex) {}

    if (!found && HelpSystem.isRunningWithJBuilder()) {
      // from jbuilder settings:

      try {
        Class propertyManager =
            Class.forName("com.borland.primetime.properties.PropertyManager");
        Method getInstallRootUrl =
            ClassLookupFallback.findMethod(propertyManager, "getInstallRootUrl", null);
        // Reflection chain: install root URL object, then its File, then defaults/help.properties
        // under that.
        Object install_urlobj = getInstallRootUrl.invoke(null, (Object[]) null);
        if (install_urlobj != null) {
          Method getFileObject =
              ClassLookupFallback.findMethod(install_urlobj.getClass(), "getFileObject", null);
          File install_dir = (File) getFileObject.invoke(install_urlobj, (Object[]) null);
          File props_dir = new File(install_dir, "defaults");
          File props_file = new File(props_dir, SETTINGS_FILE_NAME);
          if (props_file.exists()) {
            copyToSettings(new FileInputStream(props_file));
            found = true;
          }
        }
      }
      catch (Exception ex) {}
    }

    if (!found) {
      // fall back to the bundled resource:

      try {
        copyToSettings(ClassLookupFallback.getResourceStream(this.getClass(), SETTINGS_FILE_NAME));
        found = true;
      }
      catch (Exception ex) {
        // Removes any partial file, because the exists check above would otherwise skip seeding on
        // every later start.
        new File(getSettingsDir(), SETTINGS_FILE_NAME).delete();
      }
    }
  }

  /**
   * Each entry is put directly, replacing values under the same key.
   */
  public void addProperties(Properties props) {
    for (Enumeration e = props.keys(); e.hasMoreElements(); ) {
      Object key = e.nextElement();
      put(key, props.get(key));
    }
  }

  /**
   * Lazily creates the single instance; synchronized so that concurrent first calls share one
   * instance.
   */
  public static synchronized ViewerProperties getProperties() {
    if (instance == null) {
      instance = new ViewerProperties();
    }
    return instance;
  }

  /**
   * Order matters: defaults go in first so file values override them, and the directory is located
   * before the file is read.
   */
  private ViewerProperties() {
    addProperties(createDefaultProperties());
    locateSettingsDir();
    readSettingsFile();
  }

}
