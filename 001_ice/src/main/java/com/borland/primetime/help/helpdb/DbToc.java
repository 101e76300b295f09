/*
 * Builds and reads a help table of contents kept as seven B-trees in one storage file, named after
 * the application with a _toc.dat suffix. One of create, append or open must run first: it builds
 * the key element layouts, opens each tree and caches the key used for every read and write on
 * that tree. While building, set adds one topic to the topic, id, child and url trees and links it
 * under the parent recorded in levelTopicIds. setBook, setBookEntry and setBookBlock add book rows
 * that each point back at the row added last one level up. getBookData reads the three book trees
 * back into Book objects, and save writes every tree and closes the storage.
 */
package com.borland.primetime.help.helpdb;

import com.borland.primetime.help.common.Book;
import com.borland.primetime.help.common.BookBlock;
import com.borland.primetime.help.common.BookEntry;
import com.borland.primetime.help.dataset.db.BTree;
import com.borland.primetime.help.dataset.db.IntKeyElement;
import com.borland.primetime.help.dataset.db.Key;
import com.borland.primetime.help.dataset.db.KeyElement;
import com.borland.primetime.help.dataset.db.Storage;
import com.borland.primetime.help.dataset.db.StringKeyElement;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Vector;

public class DbToc implements Db {
  private String filePath;
  /**
   * Slot n holds the id of the latest topic added at outline level n, and slot 0 holds the root; a
   * new topic finds its parent in slot level-1. create and append size it to 18 slots, so levels
   * run from 0 to 17.
   */
  private int[] levelTopicIds;
  /**
   * These counters give the next id for each kind of row. create starts them at 0, and append
   * starts them at the row count of their tree, so appended rows continue the stored numbering.
   */
  public int bookBlockCounter;
  public int bookEntryCounter;
  public int bookCounter;
  public int counter;
  private String topicUrl;
  private String topicName;
  // book tree related variables
  public Key bookBlockKey;
  public BTree bookBlockTree;
  private KeyElement[] bookBlockElements;
  public Key bookEntryKey;
  public BTree bookEntryTree;
  private KeyElement[] bookEntryElements;
  public Key bookKey;
  public BTree bookTree;
  private KeyElement[] bookElements;
  // url tree related variables
  public Key urlKey;
  public BTree urlTree;
  private KeyElement[] urlElements;
  // nav tree related variables
  public Key childKey;
  public BTree childTree;
  private KeyElement[] childElements;

  public Key idKey;
  public BTree idTree;
  private KeyElement[] idElements;

  public Key topicKey;
  public BTree topicTree;
  private KeyElement[] topicElements;
  private Storage storage;

  public DbToc() {

  }

  /**
   * Reads each book tree with nextKey until FOUND_NOTHING. It first builds one Book per book row,
   * then passes each entry and each block to every Book in that array. Any exception yields null
   * rather than a partial array; this includes a null key when open could not open the book trees.
   */
  public Book[] getBookData() {
    try {
      bookKey.clearKey();
      Vector bookList = new Vector();
      while (true) {
        if (bookTree.nextKey() == Key.FOUND_NOTHING) break;
        bookList.add(new Book(
            bookKey.getIntElement(0), bookKey.getStringElement(1), bookKey.getIntElement(2)));
      }
      Book[] books = (Book[]) bookList.toArray(new Book[bookList.size()]);

      bookEntryKey.clearKey();
      while (true) {
        if (bookEntryTree.nextKey() == Key.FOUND_NOTHING) break;
        BookEntry bookEntry = new BookEntry(
            bookEntryKey.getIntElement(0), bookEntryKey.getIntElement(1),
            bookEntryKey.getStringElement(2), bookEntryKey.getIntElement(3),
            bookEntryKey.getStringElement(4));
        for (int i = 0; i < books.length; i++) {
          books[i].addBookEntry(bookEntry);
        }
      }

      bookBlockKey.clearKey();
      while (true) {
        if (bookBlockTree.nextKey() == Key.FOUND_NOTHING) break;
        BookBlock bookBlock = new BookBlock(
            bookBlockKey.getIntElement(0), bookBlockKey.getIntElement(1), bookBlockKey.getIntElement(2),
            bookBlockKey.getIntElement(3), bookBlockKey.getIntElement(4), bookBlockKey.getIntElement(5),
            bookBlockKey.getIntElement(6), bookBlockKey.getIntElement(7), bookBlockKey.getIntElement(8));
        for (int i = 0; i < books.length; i++) {
          books[i].addBookBlock(bookBlock);
        }
      }
      return books;
    }
    catch (Exception ex) {
      return null;
    }
  }

  /**
   * Element 1 is bookEntryCounter - 1, so the block belongs to the entry added last, and
   * setBookEntry must be called first. For example, after entries 0 and 1 exist the counter is 2,
   * and the block links to entry 1. A parentTocId of 0 is stored as -1. If addKey fails, the block
   * id is already used up.
   */
  public void setBookBlock(int bookId, int page, int pageSection, int firstChild,
      int lastChild, int flags, int parentTocId) {

    try {
      bookBlockKey.setElement(0, bookBlockCounter++);      // block id
      bookBlockKey.setElement(1, bookEntryCounter - 1);    // book entry id
      bookBlockKey.setElement(2, parentTocId == 0 ? -1 : parentTocId);  // parent toc id
      bookBlockKey.setElement(3, bookId);      // book id
      bookBlockKey.setElement(4, page);        // page
      bookBlockKey.setElement(5, pageSection); // page section
      bookBlockKey.setElement(6, firstChild);  // first child id
      bookBlockKey.setElement(7, lastChild);   // last child id
      bookBlockKey.setElement(8, flags);       // flags
      bookBlockTree.addKey();
    }
    catch (Exception ex) {
      System.out.println("Error: Failed to add book entry to tree");
      ex.printStackTrace();
    }
  }

  /**
   * The entry belongs to the book added last (bookCounter - 1), so setBook must come first. A
   * bookId of 0 is stored as -1.
   */
  public void setBookEntry(String title, int bookId, String topic) {
    try {
      bookEntryKey.setElement(0, bookEntryCounter++);
      bookEntryKey.setElement(1, bookCounter - 1);
      bookEntryKey.setElement(2, title);
      bookEntryKey.setElement(3, bookId == 0 ? -1 : bookId);
      bookEntryKey.setElement(4, topic);
      bookEntryTree.addKey();
    }
    catch (Exception ex) {
      System.out.println("Error: Failed to add book entry to tree");
      ex.printStackTrace();
    }
  }

  /**
   * Gives the book the next id from bookCounter, and stores a rootEntryId of 0 as -1.
   */
  public void setBook(String title, int rootEntryId) {
    try {
      bookKey.setElement(0, bookCounter++);
      bookKey.setElement(1, title);
      bookKey.setElement(2, rootEntryId == 0 ? -1 : rootEntryId);
      bookTree.addKey();
    }
    catch (Exception ex) {
      System.out.println("Error: Failed to add book to tree");
      ex.printStackTrace();
    }
  }

  /**
   * Writes the root under id counter, which create has just set to 0, into all four topic trees.
   * It then puts that id in slot 0, so topics at level 1 or below attach to it. Like every topic,
   * the root gets a (id, -1) child row, which addToParent needs to find before it links a child.
   */
  public void setRootNode() {

    try {

      String rootName = "JBuilder Help";

      topicKey.setElement(0, rootName);
      topicKey.setElement(1, counter);
      topicTree.addKey();
      idKey.setElement(0, counter);
      idKey.setElement(1, rootName);
      idTree.addKey();
      childKey.setElement(0, counter);
      childKey.setElement(1, -1);
      childTree.addKey();
      urlKey.setElement(0, counter);
      urlKey.setElement(1, 1);
      urlKey.setElement(2, "");
      urlTree.addKey();

      levelTopicIds[0] = counter;
      counter++;
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Clamps the level to at least 1, so a topic at level 0 or below goes under the root in slot 0;
   * a topic at level 3 goes under levelTopicIds[2]. A (parent, child) row is added only when
   * findKey reports FOUND_EXACT for the parent id. Any exception ends the process with status 1.
   */
  private void addToParent(int thisLevel, int thisTopicId) {

    try {

      if (thisLevel < 1) {
        thisLevel = 1;
      }

      int parentLevel = thisLevel-1;
      int parentTopicId = levelTopicIds[parentLevel];
      childKey.setElement(0, parentTopicId);
      if (childTree.findKey() == Key.FOUND_EXACT) {
        childKey.setElement(1, thisTopicId);
        childTree.addKey();
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
      System.exit(1);
    }
  }

  //
  // Adds nodes to the toc tree. these are done at an abstract level like parent-child
  // without using filenames
  // non-leaf nodes contain only topic ids.
  // leaf nodes contain file names and toc ids.

  public void set(char[] topic, int topicLen, char[] url, int urlLen, int level, int filesize) {

    try {

      if (topicLen > 0) {
        topicName = new String(topic, 0, topicLen);
        topicName = topicName.trim();
        if (urlLen > 0) {
          topicUrl = new String(url, 0, urlLen);
        } else {
          topicUrl = "";
        }

        // The topic tree is keyed by name, so a duplicate name gets spaces appended until it is
        // unique. If "Intro" and "Intro " already exist, the new topic becomes "Intro  ", and the
        // id tree stores that padded name.
        topicKey.setElement(0, topicName);
        while (topicTree.findKey() == Key.FOUND_EXACT) {
          topicName = topicName + " ";
          topicKey.setElement(0, topicName);
        }
        topicKey.setElement(1, counter);
        topicTree.addKey();

        idKey.setElement(0, counter);
        idKey.setElement(1, topicName);
        idTree.addKey();
        childKey.setElement(0, counter);
        childKey.setElement(1, -1);
        childTree.addKey();
        urlKey.setElement(0, counter);
        urlKey.setElement(1, filesize);
        urlKey.setElement(2, topicUrl);
        urlTree.addKey();

        // This must run before later, deeper topics are added, since they find their parent
        // through this slot. Deeper slots are not cleared, so a stale deeper id can remain. A
        // level below 1 takes slot 1, as addToParent treats it, so slot 0 keeps the root.
        levelTopicIds[level < 1 ? 1 : level] = counter;
        addToParent(level, counter);
        counter++;
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public void set() {
  }

  /**
   * Element types must match, in order, the setElement and get calls made on each key. The topic
   * key is (name, id) and the id key is (id, name), so a topic can be looked up either way.
   */
  public void initKeyElements() {

    topicElements = new KeyElement[2];
    topicElements[0] = new StringKeyElement();
    topicElements[1] = new IntKeyElement();

    idElements = new KeyElement[2];
    idElements[0] = new IntKeyElement();
    idElements[1] = new StringKeyElement();

    childElements = new KeyElement[2];
    childElements[0] = new IntKeyElement();
    childElements[1] = new IntKeyElement();

    urlElements = new KeyElement[3];
    urlElements[0] = new IntKeyElement();
    urlElements[1] = new IntKeyElement();
    urlElements[2] = new StringKeyElement();

    bookElements = new KeyElement[3];
    bookElements[0] = new IntKeyElement();
    bookElements[1] = new StringKeyElement();
    bookElements[2] = new IntKeyElement();

    bookBlockElements = new KeyElement[9];
    bookBlockElements[0] = new IntKeyElement();
    bookBlockElements[1] = new IntKeyElement();
    bookBlockElements[2] = new IntKeyElement();
    bookBlockElements[3] = new IntKeyElement();
    bookBlockElements[4] = new IntKeyElement();
    bookBlockElements[5] = new IntKeyElement();
    bookBlockElements[6] = new IntKeyElement();
    bookBlockElements[7] = new IntKeyElement();
    bookBlockElements[8] = new IntKeyElement();

    bookEntryElements = new KeyElement[5];
    bookEntryElements[0] = new IntKeyElement();
    bookEntryElements[1] = new IntKeyElement();
    bookEntryElements[2] = new StringKeyElement();
    bookEntryElements[3] = new IntKeyElement();
    bookEntryElements[4] = new StringKeyElement();
  }

  /**
   * If any save throws, the remaining saves and the close are skipped, and the exception is only
   * printed.
   */
  public void save() {
    try {
      topicTree.save();
      idTree.save();
      childTree.save();
      urlTree.save();
      bookTree.save();
      bookEntryTree.save();
      bookBlockTree.save();
      close();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public void close() {
    try {
      if (storage != null) storage.close();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * A missing file is ignored silently and leaves every tree and key null. A failure to open the
   * book trees is swallowed, and their keys stay null, which getBookData turns into a null result.
   * This method sets neither levelTopicIds nor the counters.
   */
  public void open(String csName, String appName) {
    filePath = new File(csName, appName + "_toc.dat").getAbsolutePath();

    try {
      File file = new File(filePath);
      if (!file.exists()) {
        throw new FileNotFoundException(file.toString());
      }
      storage = new Storage(filePath, 4, false, false);
      initKeyElements();

      topicTree = new BTree(storage, "Topic", topicElements, false);
      idTree = new BTree(storage, "Id", idElements, false);
      childTree = new BTree(storage, "ChildList", childElements, false);
      urlTree = new BTree(storage, "Url", urlElements, false);
      try {
        bookTree = new BTree(storage, "Book", bookElements, false);
        bookEntryTree = new BTree(storage, "BookEntry", bookEntryElements, false);
      }
      catch (Exception ex) {};
      try {
        bookBlockTree = new BTree(storage, "BookBlock", bookBlockElements, false);
      }
      catch (Exception ex) {};
      topicKey = topicTree.getKey();
      idKey = idTree.getKey();
      childKey = childTree.getKey();
      urlKey = urlTree.getKey();

      if (bookTree != null) {
        bookKey = bookTree.getKey();
        bookEntryKey = bookEntryTree.getKey();
      }
      if (bookBlockTree != null) {
        bookBlockKey = bookBlockTree.getKey();
      }
    }
    catch (FileNotFoundException ex) {
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Falls back to create when the file is missing. Counters resume from tree row counts; for
   * example, a topic tree holding 40 rows makes the next topic id 40. Slot 0 is set to 0, the root
   * id that create writes first, so topics appended at level 1 attach under the root.
   */
  public void append(String csName, String appName) {
    filePath = new File(csName, appName + "_toc.dat").getAbsolutePath();

    try {
      File file = new File(filePath);
      if (!file.exists()) {
        create(csName, appName);
        return;
      } else {
        storage = new Storage(filePath, 4, false, true);
        initKeyElements();

        topicTree = new BTree(storage, "Topic", topicElements, false);
        idTree = new BTree(storage, "Id", idElements, false);
        childTree = new BTree(storage, "ChildList", childElements, false);
        urlTree = new BTree(storage, "Url", urlElements, false);
        bookTree = new BTree(storage, "Book", bookElements, false);
        bookBlockTree = new BTree(storage, "BookBlock", bookBlockElements, false);
        bookEntryTree = new BTree(storage, "BookEntry", bookEntryElements, false);
        topicKey = topicTree.getKey();
        idKey = idTree.getKey();
        childKey = childTree.getKey();
        urlKey = urlTree.getKey();
        bookKey = bookTree.getKey();
        bookBlockKey = bookBlockTree.getKey();
        bookEntryKey = bookEntryTree.getKey();

        counter = topicTree.getCount();
        bookBlockCounter = bookBlockTree.getCount();
        bookEntryCounter = bookEntryTree.getCount();
        bookCounter = bookTree.getCount();

        levelTopicIds = new int[18];
        for (int i = 1; i < 18; i++) {
          levelTopicIds[i] = -1;
        }
        levelTopicIds[0] = 0;
      }
    }
    catch (FileNotFoundException ex) {
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Passes true where open and append pass false, resets every counter and level slot to the
   * start, then writes the root, so the first topic added by set gets id 1.
   */
  public void create(String csName, String appName) {
    filePath = new File(csName, appName + "_toc.dat").getAbsolutePath();

    try {
      storage = new Storage(filePath, 4, true, true);
      initKeyElements();
      topicTree = new BTree(storage, "Topic", topicElements, true);
      idTree = new BTree(storage, "Id", idElements, true);
      childTree = new BTree(storage, "ChildList", childElements, true);
      urlTree = new BTree(storage, "Url", urlElements, true);
      bookTree = new BTree(storage, "Book", bookElements, true);
      bookBlockTree = new BTree(storage, "BookBlock", bookBlockElements, true);
      bookEntryTree = new BTree(storage, "BookEntry", bookEntryElements, true);
      topicKey = topicTree.getKey();
      idKey = idTree.getKey();
      childKey = childTree.getKey();
      urlKey = urlTree.getKey();
      bookKey = bookTree.getKey();
      bookBlockKey = bookBlockTree.getKey();
      bookEntryKey = bookEntryTree.getKey();

      levelTopicIds = new int[18];
      for (int i = 0; i < 18; i++) {
        levelTopicIds[i] = -1;
      }
      counter = 0;
      bookBlockCounter = 0;
      bookEntryCounter = 0;
      bookCounter = 0;
      setRootNode();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
