/*
 * Runs the help scanner through HelpJobs.run, which reports an exit code and printed output, over
 * a generated docs tree. It then opens the url, toc, index and search databases with the helpdb
 * readers and checks their keys. build() scans the shared docs folder once in rebuild mode. Tests
 * that change the input copy the tree into a fresh temporary folder and scan again there with
 * "-docroot .". The helpers children and indexTerms turn the TOC's Id and ChildList trees and the
 * index tree into maps and lists. Assertions then compare their toString forms, so expected orders
 * follow the key order of those trees.
 */
package com.borland.primetime.help.scanner;

import static org.junit.Assert.*;

import com.borland.primetime.help.dataset.db.Key;
import com.borland.primetime.help.helpdb.DbIndex;
import com.borland.primetime.help.helpdb.DbSearch;
import com.borland.primetime.help.helpdb.DbToc;
import com.borland.primetime.help.helpdb.DbUrlList;
import com.borland.primetime.help.viewer.HelpViewer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * HelpScanner builds the four .dat files from a books file, and they read back through the
 * helpdb classes; then the TOC levels and the BNDX and CODE index entries it takes from the pages.
 */
public class HelpScannerTest {
  /**
   * As a ClassRule the folder lives for the whole class, so the tree built once in build() is
   * still there for every test and is deleted after the last one.
   */
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();
  /**
   * Shared tree scanned by build(). Tests that only read the databases use it; tests that edit
   * pages or books files make their own copy instead of changing this one.
   */
  static File docs;

  /**
   * Fully qualified class name handed to HelpJobs.run, which starts the scanner by that name.
   */
  static final String SCANNER = "com.borland.primetime.help.scanner.HelpScanner";

  @BeforeClass
  public static void build() throws Exception {
    docs = HelpJobs.makeDocs(tmp.newFolder("docs"));
    // The working directory is the temporary root, so the docroot is passed as a full path here,
    // while the other tests run inside their copy and pass ".".
    HelpJobs.Run r = HelpJobs.run(tmp.getRoot(), SCANNER, "books.xml", "-docroot", docs.getPath(),
        "-scanmode", "rebuild");
    // The job's output is the assertion message, so a failed scan shows what the scanner printed.
    assertEquals(r.out, 0, r.exit);
  }

  /**
   * Opens the "mybooks" TOC database in dir. Each caller closes it once it has read the trees.
   */
  static DbToc toc(File dir) {
    DbToc toc = new DbToc();
    toc.open(dir.getPath(), "mybooks");
    return toc;
  }

  /** Topic name to the names of its children, from the Id and ChildList trees. */
  static Map children(DbToc toc) throws Exception {
    // First pass maps each topic id (Id key element 0) to its name (element 1), because ChildList
    // keys hold only ids.
    Map names = new HashMap();
    for (Iterator it = toc.idTree.keys(); it.hasNext(); ) {
      Key k = (Key) it.next();
      names.put(new Integer(k.getIntElement(0)), k.getStringElement(1));
    }
    Map children = new HashMap();
    // Each ChildList key is (parent id, child id). A parent gets a list even when it has no child,
    // so a leaf shows as "[]", as Getting started does in the raised-heading test.
    for (Iterator it = toc.childTree.keys(); it.hasNext(); ) {
      Key k = (Key) it.next();
      int child = k.getIntElement(1);
      String parent = (String) names.get(new Integer(k.getIntElement(0)));
      if (!children.containsKey(parent))
        children.put(parent, new ArrayList());
      // A child id of -1 adds nothing, which leaves that parent's list empty.
      if (child != -1)
        ((List) children.get(parent)).add(names.get(new Integer(child)));
    }
    return children;
  }

  /**
   * Element 1 of each index key is the term text. Leading spaces are kept, which is why expected
   * lists hold terms such as " overview" after the ", " separator.
   */
  static List indexTerms(DbIndex index) throws Exception {
    List terms = new ArrayList();
    for (Iterator it = index.indexTree.keys(); it.hasNext(); )
      terms.add(((Key) it.next()).getStringElement(1));
    return terms;
  }

  @Test
  public void buildsTheFourDatabasesFromBothBooks() throws Exception {
    // All four parts are written beside the books into docroot as mybooks_<part>.dat.
    for (String part : new String[] {"url", "toc", "index", "search"})
      assertTrue(part, new File(docs, "mybooks_" + part + ".dat").exists());
    DbUrlList urls = new DbUrlList(Locale.ENGLISH);
    urls.open(docs.getPath(), "mybooks");
    // Url keys read id:path:jar:title. The guide pages carry "*" as their jar and the reference
    // page carries ref.jar.
    assertEquals("[0:guide/intro.html:*:Guide Intro, 1:guide/usage.html:*:Guide Usage, "
        + "2:ref/api.html:ref.jar:API Reference]", HelpJobs.keys(urls.idTree).toString());
    urls.close();

    DbToc toc = toc(docs);
    List topics = HelpJobs.keys(toc.idTree);
    // Every topic in the topic tree has an Id key, so the two counts match.
    assertEquals(toc.topicTree.getCount(), topics.size());
    assertTrue(topics.toString(), topics.contains("1:User Guide"));
    assertTrue(topics.toString(), topics.contains("8:Reference overview"));
    // Looks up the url record of topic 4; element 2 of the found key is the anchor, here "config".
    toc.urlKey.setElement(0, 4);
    assertEquals(Key.FOUND_EXACT, toc.urlTree.findKey());
    assertEquals("config", toc.urlKey.getStringElement(2));
    toc.close();

    DbSearch search = new DbSearch(null, Locale.ENGLISH);
    search.open(docs.getPath(), "mybooks");
    List tokens = HelpJobs.keys(search.tokenTree);
    assertTrue(tokens.toString(), tokens.contains("frobnicator:frobnicator:2"));
    // Only the prefix is checked for zebulon, since its third field is not pinned down here.
    assertTrue(tokens.toString(), tokens.toString().contains("zebulon:zebulon:"));
    search.close();
  }

  @Test
  public void headingsNestByLevelUnderTheirBook() throws Exception {
    DbToc toc = toc(docs);
    Map children = children(toc);
    toc.close();
    // HelpViewer.ROOT names the top node, so the books themselves are its children.
    assertEquals("[User Guide, Reference]", children.get(HelpViewer.ROOT).toString());
    assertEquals("[Getting started, Troubleshooting, Daily usage]", children.get("User Guide").toString());
    assertEquals("[Configuration]", children.get("Getting started").toString());
    // H4 right after H2 is lowered to the next level down.
    assertEquals("[Advanced options]", children.get("Configuration").toString());
    assertEquals("[Calls]", children.get("Reference overview").toString());
  }

  @Test
  public void aHeadingRaisedToLevelZeroHangsUnderTheRoot() throws Exception {
    File dir = HelpJobs.makeDocs(tmp.newFolder("raised"));
    // The setting file shifts the heading levels of intro.html by -2. Getting started and
    // Configuration then reach level zero and hang directly under the root beside the books, and
    // Getting started is left with no children.
    HelpJobs.write(new File(dir, "guide/guide.bfl.setting"), "intro.html=-2\n");
    assertEquals(0, HelpJobs.run(dir, SCANNER, "books.xml", "-docroot", ".", "-scanmode", "rebuild").exit);
    DbToc toc = toc(dir);
    Map children = children(toc);
    toc.close();
    assertEquals("[User Guide, Getting started, Configuration, Troubleshooting, Daily usage, Reference]",
        children.get(HelpViewer.ROOT).toString());
    assertEquals("[]", children.get("Getting started").toString());
  }

  @Test
  public void bndxCommentsAndCodeBecomeIndexEntries() throws Exception {
    DbIndex index = new DbIndex(null);
    index.open(docs.getPath(), "mybooks");
    List terms = indexTerms(index);
    index.close();
    // Entries come from BNDX comments and code elements in the pages. The list follows the index
    // tree's key order, not page order.
    assertEquals("[api,  overview, extra, frobnicate, install,  first steps, setup, widget,  daily use]",
        terms.toString());
  }

  @Test
  public void addToIndexNoKeepsTheBooksEntriesOut() throws Exception {
    File dir = HelpJobs.makeDocs(tmp.newFolder("noindex"));
    File books = new File(dir, "books.xml");
    HelpJobs.write(books, new String(Files.readAllBytes(books.toPath()), "UTF-8")
        .replace("<AddToIndex>Manual</AddToIndex><AddToIndex>CodeTag</AddToIndex>", "<AddToIndex>No</AddToIndex>"));
    assertEquals(0, HelpJobs.run(dir, SCANNER, "books.xml", "-docroot", ".", "-scanmode", "rebuild").exit);
    DbIndex index = new DbIndex(null);
    index.open(dir.getPath(), "mybooks");
    List terms = indexTerms(index);
    index.close();
    assertEquals("[api,  overview]", terms.toString());
  }

  @Test
  public void entriesBeforeThePagesFirstHeadingTakeItsTitle() throws Exception {
    File dir = HelpJobs.makeDocs(tmp.newFolder("top"));
    // The BNDX comment sits before the page's first h1, so the entry has no heading of its own to
    // take a title from.
    HelpJobs.write(new File(dir, "guide/intro.html"), HelpJobs.page("Guide Intro",
        "<!--BNDX=\"compost\"-->\n<h1>Getting started</h1>"));
    HelpJobs.write(new File(dir, "guide/usage.html"), HelpJobs.page("Guide Usage",
        "<!--BNDX=\"watering\"-->\n<p><code>rake</code></p>\n<h1>Daily usage</h1>"));
    assertEquals(0, HelpJobs.run(dir, SCANNER, "books.xml", "-docroot", ".", "-scanmode", "rebuild").exit);
    DbIndex index = new DbIndex(null);
    index.open(dir.getPath(), "mybooks");
    List topics = HelpJobs.keys(index.topicTree);
    index.close();
    // id:label:url:anchor; on the first page the label was empty, on a later page the last heading of
    // the page before.
    assertEquals("[0:Guide Intro:0:, 1:Guide Usage:1:, 2:Guide Usage:1:, 3:Reference overview:2:]", topics.toString());
  }

  @Test
  public void aBookWithoutAJarfileIsReadFromItsDirectory() throws Exception {
    File dir = HelpJobs.makeDocs(tmp.newFolder("nojar"));
    File books = new File(dir, "books.xml");
    // Dropping the jarfile element makes the scanner read the guide pages from their directory.
    // The url list still records "*" for them.
    HelpJobs.write(books, new String(Files.readAllBytes(books.toPath()), "UTF-8").replace("<jarfile>*</jarfile>", ""));
    assertEquals(0, HelpJobs.run(dir, SCANNER, "books.xml", "-docroot", ".", "-scanmode", "rebuild").exit);
    DbUrlList urls = new DbUrlList(Locale.ENGLISH);
    urls.open(dir.getPath(), "mybooks");
    assertEquals("[guide/intro.html:*, guide/usage.html:*, ref/api.html:ref.jar]", HelpJobs.keys(urls.urlTree).toString());
    urls.close();
  }

  @Test
  public void anAnchorInsideAHeadingIsItsTopicsAnchor() throws Exception {
    File dir = HelpJobs.makeDocs(tmp.newFolder("inner"));
    HelpJobs.write(new File(dir, "guide/usage.html"), HelpJobs.page("Guide Usage",
        "<h1>Daily usage</h1>\n<h2><a name=\"weekly\">Weekly usage</a></h2>"));
    assertEquals(0, HelpJobs.run(dir, SCANNER, "books.xml", "-docroot", ".", "-scanmode", "rebuild").exit);
    DbToc toc = toc(dir);
    // Weekly usage becomes topic 7, and element 2 of its url record is the inner a name, "weekly".
    assertTrue(HelpJobs.keys(toc.idTree).contains("7:Weekly usage"));
    toc.urlKey.setElement(0, 7);
    assertEquals(Key.FOUND_EXACT, toc.urlTree.findKey());
    assertEquals("weekly", toc.urlKey.getStringElement(2));
    toc.close();
  }

  @Test
  public void appendAddsABookAndRemoveTakesItOut() throws Exception {
    File dir = HelpJobs.makeDocs(tmp.newFolder("append"));
    // The first scan has no -scanmode; appending tut.xml then adds its book after the existing
    // ones.
    assertEquals(0, HelpJobs.run(dir, SCANNER, "books.xml", "-docroot", ".").exit);
    assertEquals(0, HelpJobs.run(dir, SCANNER, "tut.xml", "-docroot", ".", "-scanmode", "append").exit);
    DbToc toc = toc(dir);
    assertEquals("[User Guide, Reference, Tutorial]", children(toc).get(HelpViewer.ROOT).toString());
    toc.close();

    // Remove takes the Tutorial book out of the TOC and also out of the index, where its "lesson"
    // term had been.
    assertEquals(0, HelpJobs.run(dir, SCANNER, "tut.xml", "-docroot", ".", "-scanmode", "remove").exit);
    toc = toc(dir);
    assertEquals("[User Guide, Reference]", children(toc).get(HelpViewer.ROOT).toString());
    toc.close();
    DbIndex index = new DbIndex(null);
    index.open(dir.getPath(), "mybooks");
    assertFalse(indexTerms(index).toString().contains("lesson"));
    index.close();
  }

  @Test
  public void bookJarHoldsTheBooksFileAndTheFileLists() throws Exception {
    File dir = HelpJobs.makeDocs(tmp.newFolder("bookjar"));
    // Deleting the guide's file list on disk makes the scanner read the list from the jar. That
    // list names only usage.html, so intro.html drops out of the url list.
    new File(dir, "guide/guide.bfl").delete();
    File books = new File(dir, "books.xml");
    JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(dir, "pack.jar")));
    jar.putNextEntry(new ZipEntry("books.xml"));
    jar.write(Files.readAllBytes(books.toPath()));
    jar.putNextEntry(new ZipEntry("guide/guide.bfl"));
    jar.write("usage.html\n".getBytes("UTF-8"));
    jar.close();
    // With books.xml gone from disk, the name on the command line can only be resolved inside
    // pack.jar given by -bookjar.
    books.delete();
    assertEquals(0, HelpJobs.run(dir, SCANNER, "books.xml", "-docroot", ".", "-bookjar", "pack.jar").exit);
    DbUrlList urls = new DbUrlList(Locale.ENGLISH);
    urls.open(dir.getPath(), "mybooks");
    assertEquals("[guide/usage.html:*, ref/api.html:ref.jar]", HelpJobs.keys(urls.urlTree).toString());
    urls.close();
  }

  @Test
  public void noArgumentsPrintsTheUsageAndExits1() throws Exception {
    // With no arguments the scanner prints a usage text naming booksFileName and exits with 1.
    HelpJobs.Run r = HelpJobs.run(tmp.getRoot(), SCANNER);
    assertEquals(1, r.exit);
    assertTrue(r.out, r.out.contains("booksFileName"));
  }

  @Test
  public void aMissingBooksFilePrintsItsError() throws Exception {
    HelpJobs.Run r = HelpJobs.run(tmp.getRoot(), SCANNER, "nosuch.xml");
    assertEquals(1, r.exit);
    assertTrue(r.out, r.out.contains("Fatal error: Book file does not exit: nosuch.xml"));
  }
}
