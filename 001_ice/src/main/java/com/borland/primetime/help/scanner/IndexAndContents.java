/*
 * Turns one book's index database into an XML index document and renders it with an XSLT
 * stylesheet. generateIndex walks the index tree in order and groups rows into main entries and
 * sub-entries. For each row's topic it scans the topic tree for every reference and resolves each
 * URL id into a file name through the DbUrlList's id tree. A navigation bar, marking which
 * characters had entries, is inserted after the book name before output. Tree operations update
 * their key objects, and the code then reads results from those keys.
 */
package com.borland.primetime.help.scanner;

import com.borland.primetime.help.common.BookConfig;
import com.borland.primetime.help.common.BrowseBook;
import com.borland.primetime.help.dataset.db.Key;
import com.borland.primetime.help.helpdb.DbUrlList;
import com.borland.primetime.help.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.xml.transform.dom.DOMSource;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class IndexAndContents
{
  private BookConfig config = BookConfig.getConfig();

  Key indexKey;
  private Key topicKey;
  private Key idKey, spareKey;

  private DbUrlList urlList;
  /**
   * Holds the most recently built document after generateIndex returns; each call replaces it.
   */
  Document document;

  /**
   * Uppercases c first, so lower-case input matches upper-case letters on the bar. With nav
   * "0?AB", 'b' gives 3, '7' gives 0 and '!' gives 1. The fallback slots need nav to have at least
   * two characters.
   */
  private int findNavigationIndex(char[] nav, char c)
  {
    c = Character.toUpperCase(c);
    int pos = -1;
    for (int i = 0; i < nav.length; i++)
    {
      if (nav[i] == c)
      {
        pos = i;
        break;
      }
    }

    // not on the bar: digits go to slot 0, everything else to slot 1
    if (pos == -1)
    {
      if (Character.isDigit(c))
        pos = 0;
      else
        pos = 1;
    };

    return pos;
  }

  public void generateIndex(BrowseBook book) throws Exception
  {
    File outDir = new File(config.getDocRoot(), config.
                             getBrowseOutputDir());
    outDir = new File(outDir, book.getBookDir());

    // create a new xml document
    document = Util.createNewDocument();
    Node root = document.createElement("Index");
    document.appendChild(root);
    // write book name
    Node bookName = document.createElement("BookName");
    bookName.appendChild(document.createTextNode(book.getTitle()));
    root.appendChild(bookName);

    indexKey = book.dbIndex.indexTree.getKey();
    topicKey = book.dbIndex.topicTree.getKey();

    char[] nav = config.getNavigationBar().toCharArray();
    // Per navigation slot, -1 means no entry mapped there; such slots get an Empty marker later.
    int[] found = new int[nav.length];
    for (int i = 0; i < found.length; i++)
      found[i] = -1;

    // iterate through the tree
    String name, subName = null;
    int topic, navIndex;
    String lastMainEntry = null, lastSubEntry = null;
    int lastItemChar = -1;
    Node entryNode = null, subEntryNode = null;
    // Clearing the key and positioning at 0 starts at the first index row, and the do-while reads
    // that row before the first nextKey.
    indexKey.clearKey();
    book.dbIndex.indexTree.findPosition(0);
    do
    {
      // read in name, topic id and navigation char
      name = indexKey.getStringElement(1);

      // Index row element 1 is the entry text, element 2 the topic id and element 3 the character
      // code for the navigation slot.
      topic = indexKey.getIntElement(2);
      navIndex = findNavigationIndex(nav,
                                     (char) indexKey.getIntElement(3));
      found[navIndex] = 1;

      // A comma splits "sort,by key" into main "sort" and sub "by key". Text starting with two
      // spaces, once a main entry exists, becomes a sub-entry of that entry, with name set to
      // null.
      int x = name.indexOf(',');
      if (x != -1)
      {
        subName = name.substring(x + 1);
        name = name.substring(0, x);
      }
      else if (name.startsWith("  ") && (entryNode != null))
      {
        subName = name;
        name = null;
      }
      else
        subName = null;

      boolean hasSubEntry = false;
      // A sub text equal to the previous one reuses subEntryNode, so references from both rows
      // collect under one SubIndex. A repeat of the main entry with no sub text skips both
      // branches, and its references go to the existing IndexEntry.
      if (name == null || (name.equals(lastMainEntry) && subName != null))
      {
        if (!subName.equals(lastSubEntry))
        {
          // write sub entry
          subEntryNode = document.createElement("SubIndex");
          Node subEntryName = document.createElement("Name");
          subEntryName.appendChild(document.createTextNode(subName));
          subEntryNode.appendChild(subEntryName);
          entryNode.appendChild(subEntryNode);
        }
        lastSubEntry = subName;
        hasSubEntry = true;
      }
      else if (!name.equals(lastMainEntry))
      {
        // this is a new main entry
        entryNode = document.createElement("IndexEntry");
        root.appendChild(entryNode);
        // ItemChar is written only on the first entry of each run of the same navigation slot.
        if (navIndex != lastItemChar)
        {
          lastItemChar = navIndex;
          Node itemChar = document.createElement("ItemChar");
          itemChar.appendChild(document.createTextNode("" + nav[navIndex]));
          entryNode.appendChild(itemChar);
        }
        Node entryName = document.createElement("Name");
        entryName.appendChild(document.createTextNode(name));
        entryNode.appendChild(entryName);

        // save current entry for checking before
        lastMainEntry = name;
        lastSubEntry = null;

        if (subName != null)
        {
          // write sub entry
          subEntryNode = document.createElement("SubIndex");
          Node subEntryName = document.createElement("Name");
          subEntryName.appendChild(document.createTextNode(subName));
          subEntryNode.appendChild(subEntryName);
          entryNode.appendChild(subEntryNode);
          hasSubEntry = true;
          lastSubEntry = subName;
        }
      };

      // find out entry's ref locations
      topicKey.setElement(0, topic);

      // Finds the first topic row for this id. The loop then reads rows while element 0 still
      // matches, stopping early when the tree has no next key.
      book.dbIndex.topicTree.findKey();
      while (topicKey.getIntElement(0) == topic)
      {
        // In a topic row, element 2 is the URL id and element 3 the anchor. After the id-tree
        // lookup, element 1 of idKey carries the file name.
        int urlID = topicKey.getIntElement(2);
        String anchor = topicKey.getStringElement(3);

        idKey.setElement(0, urlID);
        urlList.idTree.findKey();
        String fileName = idKey.getStringElement(1);

        // strip out the first directory to keep the path short and relative
        int n = fileName.indexOf('/');
        // Only a slash after the first character counts, so "book/dir/a.html" becomes "dir/a.html"
        // while a leading slash leaves the name unchanged.
        if (n > 0)
          fileName = fileName.substring(n + 1);

        idKey.getStringElement(2);
        idKey.getStringElement(3);

        Node refLocationNode = document.createElement("RefLocation");
        if (hasSubEntry)
          subEntryNode.appendChild(refLocationNode);
        else
          entryNode.appendChild(refLocationNode);

        Node refFileName = document.createElement("FileName");
        refFileName.appendChild(document.createTextNode(fileName));
        refLocationNode.appendChild(refFileName);

        //add the anchor
        Node anchorNode = document.createElement("Anchor");
        anchorNode.appendChild(document.createTextNode(anchor));
        refLocationNode.appendChild(anchorNode);

        if (book.dbIndex.topicTree.nextKey() == Key.FOUND_NOTHING)
          break;
      };
    }
    while (book.dbIndex.indexTree.nextKey() != Key.FOUND_NOTHING);

    // write out navigation bar
    Node navList = document.createElement("NavigationBar");
    for (int i = 0; i < nav.length; i++)
    {
      Node oneChar = document.createElement("NavigationChar");
      navList.appendChild(oneChar);
      Node ch = document.createElement("Symbol");
      ch.appendChild(document.createTextNode("" + nav[i]));
      oneChar.appendChild(ch);
      if (found[i] == -1)
      {
        Node none = document.createElement("Empty");
        oneChar.appendChild(none);
      };
    };
    // The bar is built last because found is complete only after the walk, but it is placed right
    // after BookName.
    root.insertBefore(navList, bookName.getNextSibling());

    // The stylesheet is looked up as given, then beside the books file, then under the doc root;
    // if none exists the run exits with status 1.
    File xsltFile = new File(config.getIndexStyle());
    if (!xsltFile.exists())
      xsltFile = new File(
          new File(config.getBooksFile()).getParentFile(),
          config.getIndexStyle());
    if (!xsltFile.exists())
      xsltFile = new File(config.getDocRoot(), config.getIndexStyle());

    if (!xsltFile.exists())
    {
      System.out.println("Fatal error: Can not find index stylesheet");
      System.exit(1);
    }
    System.out.println("Info: Using index stylesheet: "+xsltFile.getAbsolutePath());

    // The raw document goes to index.xml only when XML output is enabled; the transformed result
    // is always written to the default index file.
    if (config.isXmlOutput())
       Util.serializeDocument(document, new FileOutputStream(new File(outDir,
        "index.xml")));

    Util.transformSource(new DOMSource(document),
                         new FileOutputStream(new File(outDir,
        config.getDefaultIndexFile())),
                         new FileInputStream(xsltFile));
  }

  /**
   * idKey is bound once to the URL list's id tree, so every generateIndex call resolves file names
   * through the same key.
   */
  public IndexAndContents(DbUrlList db)
  {
    urlList = db;
    idKey = urlList.idTree.getKey();
  }
}
