package com.borland.primetime.help.scanner;

import static org.junit.Assert.*;

import com.borland.primetime.help.dataset.db.Key;
import com.borland.primetime.help.helpdb.DbIndex;
import com.borland.primetime.help.helpdb.DbSearch;
import com.borland.primetime.help.helpdb.DbUrlList;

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
}
