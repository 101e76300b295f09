/*
 * A 300-topic TOC is built through DbToc and saved. The file size and a dump of five trees are
 * recorded. DataShrinker then runs in a child process on the same directory and "big" prefix. The
 * file must shrink and the dump must be unchanged.
 */
package com.borland.primetime.help.scanner;

import static org.junit.Assert.*;

import com.borland.primetime.help.dataset.db.BTree;
import com.borland.primetime.help.helpdb.DbToc;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * DataShrinker, run from its main, copies every tree into fresh files that are smaller and
 * hold the same entries, with counts that match them.
 */
public class DataShrinkerTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Each tree gives one line in a fixed order, so equal dumps mean equal keys in the same trees.
   * Each tree's stored count must also equal the number of keys it iterates.
   */
  static String dump(DbToc toc) throws Exception {
    BTree[] trees = {toc.topicTree, toc.idTree, toc.childTree, toc.urlTree, toc.bookTree};
    StringBuffer all = new StringBuffer();
    for (int i = 0; i < trees.length; i++) {
      List keys = HelpJobs.keys(trees[i]);
      assertEquals(keys.size(), trees[i].getCount());
      all.append(keys).append('\n');
    }
    return all.toString();
  }

  @Test
  public void compactsAndKeepsEveryEntry() throws Exception {
    String dir = tmp.getRoot().getPath();
    DbToc toc = new DbToc();
    toc.create(dir, "big");
    toc.setBook("Book", 0);
    // Topics in descending order split the blocks as they fill.
    for (int i = 300; i > 0; i--) {
      // Long names make few topics fit a block, so 300 of them cause many splits.
      char[] name = ("Topic number " + i + " of the big book").toCharArray();
      char[] anchor = ("a" + i).toCharArray();
      // i % 3 cycles the fifth argument through 1, 2 and 3; i = 300 gives 1 and i = 299 gives 3.
      toc.set(name, name.length, anchor, anchor.length, 1 + i % 3, i);
    }
    toc.save();
    File file = new File(dir, "big_toc.dat");
    // The size is taken after save, so it measures the file as the normal write path leaves it.
    long before = file.length();
    // A fresh DbToc is opened so the dump reads what is on disk, not what stayed in memory.
    toc = new DbToc();
    toc.open(dir, "big");
    String keys = dump(toc);
    toc.close();

    HelpJobs.Run r = HelpJobs.run(tmp.getRoot(), "com.borland.primetime.help.scanner.DataShrinker", dir, "big");
    assertEquals(r.out, 0, r.exit);
    assertTrue(file.length() + " < " + before, file.length() < before);
    toc = new DbToc();
    toc.open(dir, "big");
    assertEquals(keys, dump(toc));
    toc.close();
  }
}
