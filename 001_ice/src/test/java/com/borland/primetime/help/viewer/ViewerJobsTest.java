/*
 * Builds one help database in a temporary folder before any test, points the HelpSystem statics at
 * it, and keeps the viewer and help base in static fields that every test reads. Most tests query
 * that shared viewer, HelpViewerErrors, OrderedMap or FontManager in this JVM and open the
 * resolved URLs through read to show they load. One test writes a file into the shared docs folder
 * and deletes it in finally, because the other tests see the same folder. The last test runs the
 * nested ShowUrl program in a separate JVM through HelpJobs and checks the one line it prints.
 */
package com.borland.primetime.help.viewer;

import static org.junit.Assert.*;

import com.borland.primetime.help.HelpListener;
import com.borland.primetime.help.HelpManager;
import com.borland.primetime.help.ZipHelpBook;
import com.borland.primetime.help.ZipHelpTopic;
import com.borland.primetime.help.scanner.HelpJobs;
import com.brabetix.runtimehelp.ClassLookupFallback;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.TreeModel;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The viewer's data side on databases HelpScanner built from two books, "User Guide" as loose
 * pages and "Reference" in ref.jar: topic ids and names resolve to file and jar URLs that open,
 * the default topic is the first one, and the error pages are filled from the viewer's texts.
 * ViewerProperties reads the screen size, so this runs under Xvfb. Last, a program shows a topic
 * through HelpManager: the viewer window opens with its contents and reports the navigation.
 */
public class ViewerJobsTest {
  /**
   * As a class rule the folder is created once before buildBooks and removed after the last test,
   * so docs lasts across all tests.
   */
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();
  /**
   * Sample books from HelpJobs.makeDocs, indexed by the scanner run; the error-page test also
   * writes into it.
   */
  static File docs;
  /**
   * Obtained once, after the help base and book list are set, and shared by the tests.
   */
  static HelpViewer viewer;
  /**
   * The help base as the system reports it: the docs path with forward slashes and a trailing
   * slash.
   */
  static String base;

  @BeforeClass
  public static void buildBooks() throws Exception {
    File props = tmp.newFolder("props");
    // Set before HelpSystem is first used, so the help properties home points inside the temporary
    // folder.
    System.setProperty("help.properties.home", props.getPath());
    docs = HelpJobs.makeDocs(tmp.newFolder("docs"));
    // The scanner runs as a separate process; exit code 0 means books.xml was scanned and the
    // database rebuilt under docs.
    assertEquals(0, HelpJobs.run(docs, "com.borland.primetime.help.scanner.HelpScanner", "books.xml",
        "-docroot", docs.getPath(), "-scanmode", "rebuild").exit);
    // Base and book list are set before the viewer and help base are fetched below.
    HelpSystem.setDefaultHelpBase(docs.getPath());
    HelpSystem.setBookList("mybooks");
    viewer = HelpSystem.getHelpSystem().getHelpViewer();
    base = HelpSystem.getHelpSystem().getHelpBase();
  }

  static String read(String url) throws Exception {
    InputStream in = new URL(url).openStream();
    String s = new String(in.readAllBytes(), "UTF-8");
    in.close();
    return s;
  }

  @Test
  public void topicsResolveToFileAndJarUrls() throws Exception {
    // Backslashes become slashes so the base fits inside file: and jar:file: URLs on any platform.
    assertEquals(docs.getPath().replace('\\', '/') + "/", base);
    // Topic id 0 with an empty anchor gives the bare path relative to the help base.
    assertEquals("guide/intro.html", viewer.getLocationForId(0, ""));
    // Id 2 lies in the jar book, so the location is a full jar URL: the entry after '!/', the
    // anchor after '#'.
    assertEquals("jar:file:" + base + "ref.jar!/ref/api.html#calls", viewer.getLocationForId(2, "calls"));
    String file = viewer.getNormalizedUrl("guide/intro.html#config");
    assertEquals("file:" + base + "guide/intro.html#config", file);
    // The fragment is cut off before the URL is opened.
    assertTrue(read(file.substring(0, file.indexOf('#'))).contains("<title>Guide Intro</title>"));
    String jar = viewer.getNormalizedUrl("ref/api.html");
    assertEquals("jar:file:" + base + "ref.jar!/ref/api.html", jar);
    assertTrue(read(jar).contains("<title>API Reference</title>"));
    // A path that no book holds resolves to null.
    assertNull(viewer.getNormalizedUrl("nothere/x.html"));
    // An absolute http URL is returned unchanged.
    assertEquals("http://example.com/a.html", viewer.getNormalizedUrl("http://example.com/a.html"));
  }

  @Test
  public void zipHelpTopicsOpenInTheirBook() throws Exception {
    // The book is named by the jar's file name only, yet the topic's URL opens, so it is resolved
    // against the help base set in buildBooks.
    ZipHelpTopic topic = new ZipHelpTopic(new ZipHelpBook("ref.jar"), "ref/api.html");
    assertTrue(read(topic.getUrlString()).contains("The zebulon interface."));
    assertEquals("http://example.com/a.html",
        new ZipHelpTopic(new ZipHelpBook("ref.jar"), "http://example.com/a.html").getUrlString());
  }

  @Test
  public void defaultTopicIsTheFirstTopic() {
    assertEquals("guide/intro.html", HelpSystem.getDefaultTopic());
  }

  @Test
  public void errorPagesAreFilledInOrder() throws Exception {
    // Arguments fill the page's placeholders in array order, as the next assertion checks by
    // position.
    String page = HelpViewerErrors.getErrorMessage(HelpViewerErrors.HELP_DAT_NOT_FOUND, new String[] {"mybooks", "/no/dir/"});
    assertTrue(page, page.contains("Help database not found"));
    assertTrue(page, page.indexOf("<b>mybooks</b>") < page.indexOf("<b>/no/dir/</b>"));
    // No placeholder element is left in the filled page.
    assertFalse(page, page.contains("MessageHolder"));
    // a holder without a text is dropped
    page = HelpViewerErrors.getErrorMessage(HelpViewerErrors.HELP_HTML_PARSING_ERROR, new String[] {"file:/h/x.html"});
    assertTrue(page, page.contains("<b>file:/h/x.html</b>") && page.contains("<p></p>"));
    // Code 7 has no error file, so the result is a plain message naming the code, not a page.
    assertEquals("Error file not defined for: 7", HelpViewerErrors.getErrorMessage(7, null));
  }

  @Test
  public void errorPageInTheHelpBaseWins() throws Exception {
    // An error file of this name in the help base replaces the page used for
    // HELP_HTML_FILE_NOT_FOUND.
    FileOutputStream out = new FileOutputStream(new File(docs, "NoHtmlFile.xml"));
    out.write("<e><html><body>Missing: <MessageHolder/></body></html></e>".getBytes("UTF-8"));
    out.close();
    try {
      String page = HelpViewerErrors.getErrorMessage(HelpViewerErrors.HELP_HTML_FILE_NOT_FOUND, new String[] {"a.html"});
      assertTrue(page, page.contains("Missing: a.html"));
    } finally {
      // Removed in finally because docs is shared with every other test in the class.
      new File(docs, "NoHtmlFile.xml").delete();
    }
  }

  @Test
  public void bookmarkKeepsItsPageWhenRenamedToItsOwnTitle() {
    OrderedMap bookmarks = new OrderedMap();
    bookmarks.put("Guide Usage", "guide/usage.html");
    // Renaming entry 0 to the key it already has must keep its value.
    bookmarks.rename(0, "Guide Usage");
    assertEquals("guide/usage.html", bookmarks.get("Guide Usage"));
  }

  @Test
  public void fontChangesOnTheDialogsCopyLeaveTheFontsAsTheyWere() {
    FontManager fonts = FontManager.getFontManager();
    String western = fonts.getLanguages()[0];
    int size = fonts.getFontSizeFor(western);
    // The change goes to the copy only; the manager keeps the old size.
    fonts.getCopy().setFontSizeFor(western, size + 2);
    assertEquals(size, fonts.getFontSizeFor(western));
  }

  @Test
  public void windowImagesLoad() {
    String[] names = {"help", "dotdotdot", "home", "back", "forward", "print", "find", "synctoc", "previous",
        "next", "closedbook", "openbook"};
    for (int i = 0; i < names.length; i++) {
      // Each window image is a GIF under image/ beside HelpSystem's class and must be 16 pixels
      // wide.
      URL url = ClassLookupFallback.getResourceUrl(HelpSystem.class, "image/" + names[i] + ".gif");
      assertNotNull(names[i], url);
      assertEquals(names[i], 16, new ImageIcon(url).getIconWidth());
    }
  }

  /**
   * Depth-first search: each child is tested, then searched into before the next sibling, so the
   * first match in that order is returned; null if none.
   */
  static Component find(Container c, Class type) {
    Component[] children = c.getComponents();
    for (int i = 0; i < children.length; i++) {
      if (type.isInstance(children[i]))
        return children[i];
      if (children[i] instanceof Container) {
        Component found = find((Container) children[i], type);
        if (found != null)
          return found;
      }
    }
    return null;
  }

  /**
   * A program showing help, run in a JVM of its own as HelpJobs runs the tools: the browser sets
   * the JVM's one URL handler factory. Prints the first event, whether the page's navigation was
   * reported, and the books of the viewer window's contents.
   */
  public static class ShowUrl {
    /**
     * args[0] is the docs folder and args[1] the properties folder, matching the order of the
     * HelpJobs.run call in the test.
     */
    public static void main(String[] args) throws Exception {
      System.setProperty("help.properties.home", args[1]);
      HelpSystem.setDefaultHelpBase(args[0]);
      HelpSystem.setBookList("mybooks");
      // Synchronized because listener calls may come from other threads while main polls the list.
      final List events = Collections.synchronizedList(new ArrayList());
      HelpManager.addHelpListener(new HelpListener() {
        public void helpNavigate(String url) { events.add("navigate " + url); }
        public void helpFinish() { events.add("finish"); }
        public void helpStart() { events.add("start"); }
      });
      // showURL may return before navigation is reported, so the loop below waits up to 300 times
      // 100 ms, about 30 seconds, for the navigate event.
      HelpManager.showURL("ref/api.html");
      String navigated = "navigate jar:file:" + HelpSystem.getHelpSystem().getHelpBase() + "ref.jar!/ref/api.html";
      for (int i = 0; i < 300 && !events.contains(navigated); i++)
        Thread.sleep(100);
      String books = "";
      Frame[] frames = Frame.getFrames();
      for (int i = 0; i < frames.length; i++)
        if (frames[i].isVisible() && HelpSystem.getHelpTitle().equals(frames[i].getTitle())) {
          TreeModel m = ((JTree) find(frames[i], JTree.class)).getModel();
          for (int j = 0; j < m.getChildCount(m.getRoot()); j++)
            books += "[" + m.getChild(m.getRoot(), j) + "]";
        }
      // events.get(0) is the first event the listener got; the test expects it to be start.
      System.out.println("JOB " + events.get(0) + " " + events.contains(navigated) + " " + books);
      // exit ends the JVM even though the open viewer window would keep the AWT event thread
      // running.
      System.exit(0);
    }
  }

  @Test
  public void showUrlOpensTheViewerAndReportsNavigation() throws Exception {
    // A fresh properties folder keeps this viewer's saved settings apart from the folder the
    // in-process tests use.
    HelpJobs.Run r = HelpJobs.run(docs, ShowUrl.class.getName(), docs.getPath(), tmp.newFolder("props2").getPath());
    // start came first, the jar URL was reported, and the contents tree lists both books in order.
    assertTrue(r.out, r.out.contains("JOB start true [User Guide][Reference]"));
  }
}
