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
import java.util.Vector;

/**
 * DbIndex class. Builds and populates the index db.
 *
 */
public class DbIndex implements Db  {

  private Storage storage;
  private String filePath;
  public RuleBasedCollator collator = null;
  private BookConfig config = BookConfig.getConfig();

  public BTree indexTree;
  private Key indexKey;
  private KeyElement[] indexElements;

  public BTree topicTree;
  private Key topicKey;
  private KeyElement[] topicElements;
  private Vector seenTopics;

  private String term, subKey, topicPath, topicLabel;

  public int counter;
  private int currentId;



  public DbIndex(RuleBasedCollator collator) {
    this.collator = collator;
  }

  public int getPosition(String value) throws Exception {
    if (collator == null)
      indexKey.setElement(0, value.toLowerCase());
    else {
      byte[] ba = collator.getCollationKey(value).toByteArray();
      indexKey.setElement(0, ba, ba.length, true);
    }
    int ret = indexTree.findKeyPosition();
    int pos = indexKey.getPosition();
    return (ret == Key.FOUND_LESS_THAN ? pos+1 : pos);
  }


  public void set(char[] text, int l_text, int subKeyCut,
                  char[] pageLabel, int l_pageLabel,
                  char[] pageName,  int l_pageName, int page_id) {

    try {

      if (l_text <= 0 || l_pageLabel <= 0)
        return;

      term = new String(text, 0, l_text);

      // text after the cut position is the subkey
      if (subKeyCut != -1) {
        subKey = term.substring(subKeyCut+1).trim();
        if (subKey.length() == 0)
          subKey = null;
        term = term.substring(0, subKeyCut);
        if (term.length() == 0) {
          term = "index_error";             // bad key
        }
      } else
        subKey = null;

      term = term.trim();

      if (term.length() == 0)             // only spaces
        return;

      if ("--".equals(term))
        return;

      if (term.length() > 200)
        return;

      topicPath = new String(pageLabel, 0, l_pageLabel).trim();
      topicLabel = new String(pageName, 0, l_pageName).trim();


      boolean isNewTerm;

      isNewTerm = !seenTopics.contains(term);

      if (isNewTerm)
        seenTopics.addElement(term);

      byte[] bkey = null;
      String str_key = null;
      char initialChar;
      if (collator == null) {
        if (subKey == null)
          str_key = term;
        else
          str_key = term + '\b' + subKey;
        initialChar = str_key.toUpperCase().charAt(0);
        if (Character.isDigit(initialChar))
         str_key = '\u0001' + str_key;
         indexKey.setElement(0, str_key.toLowerCase());
       } else {
        int cut = term.indexOf('`');

        if (cut == -1)
          str_key = term;
        else {
          str_key = term.substring(cut+1);            // new sort order here.
          term = term.substring(0, cut);

          if (str_key == null || str_key.length() == 0)
            str_key = term;
        }

        if (subKey != null) {
          cut = subKey.indexOf('`');

          if (cut == -1)
            str_key += '\b' + subKey;
          else {
            str_key += '\b' + subKey.substring(cut+1);    // sort order here
            subKey = subKey.substring(0, cut);            // real subkey
          }
        }

        initialChar = str_key.toUpperCase().charAt(0);

        bkey = collator.getCollationKey(str_key).toByteArray();
        indexKey.setElement(0, bkey, bkey.length, true);
      }
      char alpha = config.getSortCharFor(initialChar);
      int key_status = indexTree.findKey();
      //---
      String replacementTerm = null;

      if (!isNewTerm && (key_status == Key.FOUND_LESS_THAN ||
                         key_status == Key.FOUND_LESS_THAN_FIRST)) {

        String st = null;       byte[] tbkey = null;
        if (collator == null)
          st = indexKey.getStringElement(0);
        else
          tbkey = indexKey.getCollatorElement(0);

        String topic = indexKey.getStringElement(1);
        int id = indexKey.getIntElement(2);
        int ord = indexKey.getIntElement(3);
        // if topic name matches the term, then inject seperator

        int cut = topic.indexOf(',');
        if (cut > 0) {
          String label = topic.substring(cut+1);
          String theTerm = topic.substring(0, cut);
          if (term.equals(theTerm)) {
            if (collator == null)
              indexKey.setElement(0, st);
            else
              indexKey.setElement(0, tbkey, tbkey.length, true);
            indexKey.setElement(1, topic);
            indexKey.setElement(2, id);
            indexKey.setElement(3, ord);

            indexTree.deleteKey();

            if (collator == null)
              indexKey.setElement(0, st);
            else
              indexKey.setElement(0, tbkey, tbkey.length, true);

            indexKey.setElement(1, "   "+label);
            indexKey.setElement(2, id);
            indexKey.setElement(3, ord);

            indexTree.addKey();

            replacementTerm = subKey == null ? term : term + ",  " + subKey;

            if (collator == null)
              indexKey.setElement(0, str_key.toLowerCase());
            else
              indexKey.setElement(0, bkey, bkey.length, true);
          }
        }
      }
      //---
      if (key_status != Key.FOUND_EXACT) {
        currentId = ++counter;

        if (replacementTerm != null)
          indexKey.setElement(1, replacementTerm);
        else
          indexKey.setElement(1, subKey == null ? term : isNewTerm ? term + ",  " + subKey : "     "+subKey);

        indexKey.setElement(2, currentId);
        indexKey.setElement(3, alpha);
        indexTree.addKey();
      } else {
        currentId = indexKey.getIntElement(2);
      }


      topicKey.setElement(0, currentId);
      topicKey.setElement(1, topicPath);
      topicKey.setElement(2, page_id);
      topicKey.setElement(3, topicLabel);

      topicTree.addKey();

    } catch (Exception e) {
      e.printStackTrace();
    }
  }



  public void set() {
  }


  public void initKeyElements() {
    indexElements = new KeyElement[4];
    if (collator == null)
      indexElements[0] = new StringKeyElement();
    else
      indexElements[0] = new CollationKeyElement();
    indexElements[1] = new StringKeyElement();
    indexElements[2] = new IntKeyElement();
    indexElements[3] = new IntKeyElement();

    topicElements = new KeyElement[4];
    topicElements[0] = new IntKeyElement();
    topicElements[1] = new StringKeyElement();
    topicElements[2] = new IntKeyElement();
    topicElements[3] = new StringKeyElement();
  }

  public void save() {
    try {
      indexTree.save();
      topicTree.save();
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
    File f = new File(path, base + "_index.dat");
    filePath = f.getAbsolutePath();
    try {
      if (!new File(filePath).exists()) {
        create(path, base);
        return;
      }
      storage = new Storage(filePath, 4, false, true);

      initKeyElements();

      indexTree = new BTree(storage, "Index", indexElements, false);
      topicTree = new BTree(storage, "Topic", topicElements, false);
      counter = indexTree.getCount();
System.out.println("Info: Original Index count = "+counter);

      indexKey = indexTree.getKey();
      topicKey = topicTree.getKey();

      seenTopics = new Vector();
    } catch (FileNotFoundException e) {
      System.exit(1);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void open(String path, String base) {
    File f = new File(path, base + "_index.dat");
    filePath = f.getAbsolutePath();
    try {
      f = new File(filePath);

      if (!f.exists())
         throw new FileNotFoundException(f.toString());

      storage = new Storage(filePath, 4, false, false);

      initKeyElements();

      indexTree = new BTree(storage, "Index", indexElements, false);
      topicTree = new BTree(storage, "Topic", topicElements, false);

      indexKey = indexTree.getKey();
      topicKey = topicTree.getKey();
    } catch (FileNotFoundException e) {
      // missing file is ignored
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void create(String path, String base) {
    try {
      File f = new File(path, base + "_index.dat");
      filePath = f.getAbsolutePath();
      storage = new Storage(filePath, 4, true, true);

      initKeyElements();

      indexTree = new BTree(storage, "Index", indexElements, true);
      topicTree = new BTree(storage, "Topic", topicElements, true);

      indexKey = indexTree.getKey();
      topicKey = topicTree.getKey();

      seenTopics = new Vector();
      counter = -1;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
