package com.borland.primetime.help.scanner;

import static org.junit.Assert.*;

import com.borland.primetime.help.dataset.db.Key;
import com.borland.primetime.help.helpdb.DbIndex;
import com.borland.primetime.help.helpdb.DbSearch;
import com.borland.primetime.help.helpdb.DbToc;
import com.borland.primetime.help.helpdb.DbUrlList;
import com.borland.primetime.help.viewer.HelpViewer;

import java.io.File;
import java.util.Iterator;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * DataRemover, run from its main with a books file, takes that book's urls, index entries and
 * search tokens out of the .dat files and keeps the rest.
 */
public class DataRemoverTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void removesTheBooksNamedInTheBooksFile() throws Exception {
    File dir = HelpJobs.makeDocs(tmp.getRoot());
    String scanner = "com.borland.primetime.help.scanner.HelpScanner";
    assertEquals(0, HelpJobs.run(dir, scanner, "books.xml", "-docroot", ".").exit);
    assertEquals(0, HelpJobs.run(dir, scanner, "tut.xml", "-docroot", ".", "-scanmode", "append").exit);

    HelpJobs.Run r = HelpJobs.run(dir, "com.borland.primetime.help.scanner.DataRemover", ".", "mybooks", "tut.xml");
    assertEquals(r.out, 0, r.exit);

    DbUrlList urls = new DbUrlList(Locale.ENGLISH);
    urls.open(dir.getPath(), "mybooks");
    assertEquals("[guide/intro.html:*, guide/usage.html:*, ref/api.html:ref.jar]",
        HelpJobs.keys(urls.urlTree).toString());
    urls.close();

    DbIndex index = new DbIndex(null);
    index.open(dir.getPath(), "mybooks");
    int kept = 0;
    for (Iterator it = index.indexTree.keys(); it.hasNext(); kept++) {
      Key k = (Key) it.next();
      String term = k.getStringElement(1);
      assertFalse(term, term.startsWith("lesson"));
      // The sort letter goes with each entry that is kept.
      assertEquals(term, Character.toUpperCase(term.charAt(0)), k.getIntElement(3));
    }
    assertEquals(6, kept);
    index.close();

    DbSearch search = new DbSearch(null, Locale.ENGLISH);
    search.open(dir.getPath(), "mybooks");
    String tokens = HelpJobs.keys(search.tokenTree).toString();
    search.close();
    assertFalse(tokens, tokens.contains("quasar"));
    assertTrue(tokens, tokens.contains("zebulon"));
  }

  /**
   * Removing the first book keeps the TOC's root, points the kept topics at their pages' new url
   * ids, keeps each kept page's topics of a shared index term, and moves the kept books' blocks
   * onto their new url, index and token ids.
   */
  @Test
  public void removingTheFirstBookKeepsTheOthersOnTheirNewIds() throws Exception {
    File dir = HelpJobs.makeDocs(tmp.getRoot());
    HelpJobs.write(new File(dir, "tut/lesson.html"), HelpJobs.page("Lesson One",
        "<!--BNDX=\"setup\"-->\n<h1>First lesson</h1>\n<!--BNDX=\"lesson:first\"-->\n<p>Practice the quasar drill.</p>"));
    HelpJobs.write(new File(dir, "guide.xml"), HelpJobs.books("mybooks",
        HelpJobs.book("User Guide", "guide", "*", "<AddToIndex>Manual</AddToIndex>")));
    String scanner = "com.borland.primetime.help.scanner.HelpScanner";
    assertEquals(0, HelpJobs.run(dir, scanner, "books.xml", "-docroot", ".").exit);
    assertEquals(0, HelpJobs.run(dir, scanner, "tut.xml", "-docroot", ".", "-scanmode", "append").exit);
    assertEquals(0, HelpJobs.run(dir, "com.borland.primetime.help.scanner.DataRemover", ".", "mybooks", "guide.xml").exit);

    DbToc toc = HelpScannerTest.toc(dir);
    assertEquals("[Reference, Tutorial]", HelpScannerTest.children(toc).get(HelpViewer.ROOT).toString());
    // ref/api.html is now url 0 and tut/lesson.html url 1; the root keeps its url.
    assertEquals("[0:1:, 7:0:, 8:0:, 9:0:, 10:1:, 11:1:]", HelpJobs.keys(toc.urlTree).toString());
    // block:entry:sku:urls:index ids:token ids
    assertEquals("[0:0:-1:0:0:1:1:1:2, 1:1:-1:1:1:2:2:3:5]", HelpJobs.keys(toc.bookBlockTree).toString());
    toc.close();
    DbIndex index = new DbIndex(null);
    index.open(dir.getPath(), "mybooks");
    // "setup" (id 0) was first indexed in the guide; the lesson's topic of it stays.
    assertEquals("[0:Lesson One:1:, 1:Reference overview:0:, 2:First lesson:1:]", HelpJobs.keys(index.topicTree).toString());
    index.close();
  }
}
