package com.borland.primetime.help.dataset.db;

import static org.junit.Assert.*;

import java.io.File;
import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each key column encoding written into a tree reads back the same, including the columns after
 * it, which are found through the earlier columns' skip.
 */
public class KeyElementTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  BTree tree(KeyElement[] elements) throws Exception {
    File file = tmp.newFile();
    return new BTree(new Storage(file.getPath(), 4, true, true), "t", elements, true);
  }

  @Test
  public void intLongStringAndByteColumns() throws Exception {
    KeyElement[] elements = {new IntKeyElement(), new LongKeyElement(), new StringKeyElement(),
        new ByteKeyElement(), new StringKeyElement(), new IntKeyElement()};
    BTree tree = tree(elements);
    Key key = tree.getKey();
    int[] ints = {0, -1, 127, 128, 65536, -300, Integer.MAX_VALUE};
    long[] longs = {0, -5, 255, 1L << 40, -(1L << 50), Long.MAX_VALUE, 77};
    // Latin-1, a 0xff char, and two-byte chars whose low or high byte is 0.
    String[] strings = {"", "plain", "caf\u00e9", "\u00ff", "x\u0100y\u4e2d", "\u0001\u0200", "z"};
    byte[] bytes = "href=\"a.html#b\"".getBytes("ISO-8859-1");
    for (int i = 0; i < ints.length; i++) {
      key.setElement(0, ints[i]);
      key.setElement(1, longs[i]);
      key.setElement(2, strings[i]);
      key.setElement(3, bytes, bytes.length - i);
      key.setElement(4, strings[strings.length - 1 - i]);
      key.setElement(5, i);
      tree.addKey();
    }
    assertEquals(ints.length, tree.getCount());
    for (int i = 0; i < ints.length; i++) {
      key.setElement(0, ints[i]);
      key.setElement(1, longs[i]);
      key.setElement(2, strings[i]);
      key.setElement(3, bytes, bytes.length - i);
      key.setElement(4, strings[strings.length - 1 - i]);
      key.setElement(5, i);
      assertEquals(Key.FOUND_EXACT, tree.findKey());
      assertEquals(ints[i], key.getIntElement(0));
      assertEquals(longs[i], key.getLongElement(1));
      assertEquals(strings[i], key.getStringElement(2));
      byte[] read = new byte[bytes.length];
      key.getByteElement(3, read, 0);
      assertEquals(new String(bytes, 0, bytes.length - i, "ISO-8859-1"),
          new String(read, 0, bytes.length - i, "ISO-8859-1"));
      assertEquals(strings[strings.length - 1 - i], key.getStringElement(4));
      assertEquals(i, key.getIntElement(5));
      // Out of order: the key is read again from its start.
      assertEquals(strings[i], key.getStringElement(2));
    }
  }

  @Test
  public void collationKeyColumn() throws Exception {
    RuleBasedCollator collator = (RuleBasedCollator) Collator.getInstance(Locale.GERMAN);
    collator.setStrength(Collator.PRIMARY);
    KeyElement[] elements = {new CollationKeyElement(), new StringKeyElement(), new IntKeyElement()};
    BTree tree = tree(elements);
    Key key = tree.getKey();
    String[] words = {"Zebra", "\u00c4pfel", "apfel", "Mu\u00df", ""};
    for (int i = 0; i < words.length; i++) {
      byte[] b = collator.getCollationKey(words[i]).toByteArray();
      key.setElement(0, b, b.length, true);
      key.setElement(1, words[i]);
      key.setElement(2, i + 1);
      tree.addKey();
    }
    for (int i = 0; i < words.length; i++) {
      byte[] b = collator.getCollationKey(words[i]).toByteArray();
      key.setElement(0, b, b.length, true);
      key.setElement(1, words[i]);
      key.setElement(2, i + 1);
      assertEquals(words[i], Key.FOUND_EXACT, tree.findKey());
      assertTrue(words[i], Arrays.equals(b, key.getCollatorElement(0)));
      assertEquals(words[i], key.getStringElement(1));
      assertEquals(i + 1, key.getIntElement(2));
    }
  }
}
