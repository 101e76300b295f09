/*
 * Builds and reads a full-text search file named base + "_search.dat" that holds three B-trees:
 * tokens mapped to numeric ids, token-id/page-id pairs, and a list of excluded words. One of
 * create, append or open must run first, because they make the storage, the key layouts and the
 * Key objects that getPosition and set fill in. Each set call turns one word into a token key,
 * reuses its id or issues the next one from counter, and then records the pair of that id and the
 * page. save writes all three trees and closes the storage.
 */
package com.borland.primetime.help.helpdb;

import com.borland.primetime.help.common.BookConfig;
import com.borland.primetime.help.dataset.db.BTree;
import com.borland.primetime.help.dataset.db.CollationKeyElement;
import com.borland.primetime.help.dataset.db.IntKeyElement;
import com.borland.primetime.help.dataset.db.Key;
import com.borland.primetime.help.dataset.db.KeyElement;
import com.borland.primetime.help.dataset.db.Storage;
import com.borland.primetime.help.dataset.db.StringKeyElement;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.RuleBasedCollator;
import java.util.Locale;
import java.util.Vector;

public class DbSearch implements Db  {

  private Storage storage;
  private String filePath;
  public RuleBasedCollator collator = null;
  private BookConfig config = BookConfig.getConfig();
  private Locale locale;

  public BTree tokenTree;
  private Key tokenKey;
  private KeyElement[] tokenElements;

  public BTree urlidTree;
  private Key urlidKey;
  private KeyElement[] urlidElements;

  public BTree exclusionTree;
  private Key exclusionKey;
  private KeyElement[] exclusionElements;

  private String token;

  /**
   * Last token id handed out; set pre-increments it, so after create (-1) the first token gets id
   * 0.
   */
  public int counter;
  private int tokenId;



  public DbSearch(RuleBasedCollator collator, Locale locale) {
    this.collator = collator;
    this.locale = locale;
  }

  /**
   * Builds the lookup key the same way set does, so both methods agree on order: lowercase text
   * without a collator, collation-key bytes of the unlowered value with one.
   */
  public int getPosition(String value) throws Exception {

    if (collator == null)
      tokenKey.setElement(0, value.toLowerCase());
    else {
      byte[] ba = collator.getCollationKey(value).toByteArray();
      tokenKey.setElement(0, ba, ba.length, true);
    }
    int ret = tokenTree.findKeyPosition();
    int pos = tokenKey.getPosition();
    // When the lookup reports FOUND_LESS_THAN, the reported position is advanced by one; any other
    // status returns it unchanged.
    return (ret == Key.FOUND_LESS_THAN ? pos+1 : pos);
  }

  /**
   * Copies each configured exclusion string into the exclusion tree; a null list leaves the tree
   * empty.
   */
  private void loadExclusions() {
    Vector exclusions = config.getExclusionList();
    if (exclusions == null)
      return;
    try {
      for (int i = 0; i < exclusions.size(); i++) {
        exclusionKey.setElement(0, (String)exclusions.get(i));
        exclusionTree.addKey();
      }
    } catch (Exception e) {
    }
  }

  public void set(char[] text, int l_text, int page_id) {

    try {

      if (l_text <= 0)
        return;

      token = new String(text, 0, l_text).trim();

      if (token.length() == 0)
        return;

      // The exclusion test goes through the config with the lowercased token, not through the
      // exclusion tree.
      String lower = token.toLowerCase();
      //--- is token in exclusion list
      if (config.isExcluded(lower))
        return;
      //---

      if (collator == null)
        tokenKey.setElement(0, lower);
      else {
        // The collator gets the trimmed token with its case intact; only the no-collator path keys
        // on lowercase.
        byte[] ba = collator.getCollationKey(token).toByteArray();
        tokenKey.setElement(0, ba, ba.length, true);
      }

      // On FOUND_EXACT the key holds the matching entry, so element 2 is read back as its existing
      // id.
      int key_status = tokenTree.findKey();

      if (key_status != Key.FOUND_EXACT) {
        tokenId = ++counter;
        tokenKey.setElement(1, token);
        tokenKey.setElement(2, tokenId);
        tokenTree.addKey();

      } else {
        tokenId = tokenKey.getIntElement(2);
      }

      // Each call adds one token-id/page-id pair, even when the token was already known.
      urlidKey.setElement(0, tokenId);
      urlidKey.setElement(1, page_id);

      urlidTree.addKey();

    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  public void set() {
  }

  /**
   * Element 0 of the token key must match the collator choice, because set and getPosition write
   * either a string or collation bytes there.
   */
  public void initKeyElements() {
    tokenElements = new KeyElement[3];
    if (collator == null)
      tokenElements[0] = new StringKeyElement();
    else
      tokenElements[0] = new CollationKeyElement();
    tokenElements[1] = new StringKeyElement();
    tokenElements[2] = new IntKeyElement();

    urlidElements = new KeyElement[2];
    urlidElements[0] = new IntKeyElement();
    urlidElements[1] = new IntKeyElement();

    exclusionElements = new KeyElement[1];
    exclusionElements[0] = new StringKeyElement();
  }

  public void save() {
    try {
      tokenTree.save();
      urlidTree.save();
      exclusionTree.save();
      close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void close() {
    try {
      if (storage != null)
        storage.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void append(String path, String base) {
    File f = new File(path, base + "_search.dat");
    filePath = f.getAbsolutePath();
    try {
      // With no existing file, append falls back to create and starts numbering fresh.
      if (!new File(filePath).exists()) {
        create(path, base);
        return;
      }
      storage = new Storage(filePath, 4, false, true);

      initKeyElements();

      tokenTree = new BTree(storage, "Token", tokenElements, false);
      urlidTree = new BTree(storage, "UrlId", urlidElements, false);
      exclusionTree = new BTree(storage, "Exclusioin", exclusionElements, false);

      // Numbering continues from the stored count: with 10 tokens on file, the next new token gets
      // id 11.
      counter = tokenTree.getCount();

      System.out.println("Info: Original number of search entries="+counter);

      tokenKey = tokenTree.getKey();
      urlidKey = urlidTree.getKey();
      exclusionKey = exclusionTree.getKey();

      loadExclusions();
    } catch (Exception e) {
      e.printStackTrace();
      System.exit(1);
    }
  }

  public void open(String path, String base) {
    File f = new File(path, base + "_search.dat");
    filePath = f.getAbsolutePath();
    try {
      f = new File(filePath);

      if (!f.exists())
         throw new FileNotFoundException(f.toString());

      storage = new Storage(filePath, 4, false, false);

      initKeyElements();

      tokenTree = new BTree(storage, "Token", tokenElements, false);
      urlidTree = new BTree(storage, "UrlId", urlidElements, false);
      // Building the exclusion tree is guarded on its own, so a file whose exclusion tree cannot
      // be opened still gives access to tokens and page ids.
      try {
      exclusionTree = new BTree(storage, "Exclusioin", exclusionElements, false);
      exclusionKey = exclusionTree.getKey();
      } catch (Exception e) {}
      tokenKey = tokenTree.getKey();
      urlidKey = urlidTree.getKey();
    } catch (FileNotFoundException e) {
      // missing file is ignored
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void create(String path, String base) {
    try {
      File f = new File(path, base + "_search.dat");
      filePath = f.getAbsolutePath();
      storage = new Storage(filePath, 4, true, true);

      initKeyElements();

      tokenTree = new BTree(storage, "Token", tokenElements, true);
      urlidTree = new BTree(storage, "UrlId", urlidElements, true);
      exclusionTree = new BTree(storage, "Exclusioin", exclusionElements, true);

      tokenKey = tokenTree.getKey();
      urlidKey = urlidTree.getKey();
      exclusionKey = exclusionTree.getKey();

      // Exclusions are loaded before counter is reset, and both run only if every tree was built
      // without an exception.
      loadExclusions();
      counter = -1;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
