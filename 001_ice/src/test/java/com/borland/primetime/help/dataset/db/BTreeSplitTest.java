/*
 * Each index i becomes a three-column key of a string, an int and a long. Four hundred keys go
 * into a fresh tree in shuffled order. Every key is then looked up, ranked and iterated, and the
 * even ones are deleted. The tree is saved, closed, reopened from the same file and checked again,
 * so the state after deletion is read back from disk.
 */
package com.borland.primetime.help.dataset.db;

import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The B-tree on 1 KB blocks: keys added in random order split leaves and inner nodes, and are
 * then found, ranked, iterated in order, deleted (merging nodes) and read back after a reopen.
 */
public class BTreeSplitTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  static final int N = 400;

  /**
   * The 1000 offset keeps every prefix at four digits for i below 400, so string order matches i.
   * For example, name(5) starts "1005" and name(12) starts "1012"; without the offset "12" would
   * sort before "5". The long tail fills blocks after a few keys.
   */
  static String name(int i) {
    return (1000 + i) + " a fairly long key that fills the small blocks quickly";
  }

  static void fill(Key key, int i) throws Exception {
    key.setElement(0, name(i));
    // This runs from -900 at i = 0 to 1893 at i = 399. The shift puts the long above 32 bits; i =
    // 1 gives 8589934592.
    key.setElement(1, i * 7 - 900);
    key.setElement(2, (long) i << 33);
  }

  /**
   * The same column list must be given when the file is reopened, since the tree reads each column
   * through these elements.
   */
  static BTree open(String file, boolean create) throws Exception {
    KeyElement[] elements = {new StringKeyElement(), new IntKeyElement(), new LongKeyElement()};
    return new BTree(new Storage(file, 1, create, true), "tree", elements, create);
  }

  /**
   * The tree's own key buffer is filled, so on an exact hit findKey leaves the stored columns in
   * it, and the int and long checks below read them.
   */
  static int find(BTree tree, int i) throws Exception {
    fill(tree.getKey(), i);
    return tree.findKey();
  }

  static List names(BTree tree) throws Exception {
    List names = new ArrayList();
    for (Iterator it = tree.keys(); it.hasNext(); )
      names.add(((Key) it.next()).getStringElement(0));
    return names;
  }

  @Test
  public void insertFindDeleteAcrossSplits() throws Exception {
    String file = new File(tmp.getRoot(), "tree.dat").getPath();
    BTree tree = open(file, true);
    List order = new ArrayList();
    for (int i = 0; i < N; i++)
      order.add(new Integer(i));
    // The fixed seed makes the insertion order the same on every run, so a failure repeats.
    Collections.shuffle(order, new Random(7));
    for (int i = 0; i < N; i++) {
      fill(tree.getKey(), ((Integer) order.get(i)).intValue());
      tree.addKey();
    }
    // The same key again changes nothing.
    fill(tree.getKey(), 5);
    // The key for 5 is already present, so the count must still be N.
    tree.addKey();
    assertEquals(N, tree.getCount());
    // The root block is loaded into tree.node only to read its leaf flag.
    tree.node.loadBlock(tree.rootBlock);
    assertFalse("root split into an inner node", tree.node.leaf);

    for (int i = 0; i < N; i++) {
      assertEquals(name(i), Key.FOUND_EXACT, find(tree, i));
      assertEquals(i * 7 - 900, tree.getKey().getIntElement(1));
      assertEquals((long) i << 33, tree.getKey().getLongElement(2));
      fill(tree.getKey(), i);
      // Names sort by i, so the rank of key i must be i.
      tree.findKeyPosition();
      assertEquals(i, tree.getKey().getPosition());
    }
    List names = names(tree);
    assertEquals(N, names.size());
    for (int i = 0; i < N; i++)
      assertEquals(name(i), names.get(i));

    // Deleting every second key removes 200 keys spread across all leaves, which makes nodes
    // merge.
    for (int i = 0; i < N; i += 2) {
      fill(tree.getKey(), i);
      tree.deleteKey();
    }
    assertEquals(N / 2, tree.getCount());
    tree.save();
    tree.store.close();

    tree = open(file, false);
    assertEquals(N / 2, tree.getCount());
    for (int i = 0; i < N; i++)
      assertEquals(name(i), i % 2 == 0 ? false : true, find(tree, i) == Key.FOUND_EXACT);
    names = names(tree);
    assertEquals(N / 2, names.size());
    // The smallest survivor is key 1 and the largest is key 399, the last of the 200.
    assertEquals(name(1), names.get(0));
    assertEquals(name(N - 1), names.get(N / 2 - 1));
    tree.store.close();
  }
}
