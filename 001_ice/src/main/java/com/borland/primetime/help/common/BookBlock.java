/*
 * Describes a block of a book entry through inclusive token, index and URL id ranges, a SKU
 * bitmask, an ordered list of BookFile objects and the positions of included lists. The XML
 * constructor first merges the Sku children into the bitmask. It then walks the child nodes in
 * document order, counting File entries, so that AppendixStart and Include record how many files
 * precede them.
 */
package com.borland.primetime.help.common;

import com.borland.primetime.help.util.Util;

import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Node;

public class BookBlock {

  private int blockId;
  private int startTokenid;
  private int endTokenid;
  private int startIndexid;
  private int endIndexid;
  private int startUrlid;
  private int endUrlid;
  private int bookEntryId;
  /**
   * -1 means no SKU yet; the first known SKU replaces it and later ones are OR-ed in.
   */
  private int sku = -1;
  private BookFile[] bookFiles;
  /**
   * MAX_VALUE means no AppendixStart was seen.
   */
  private int appendixPosition = Integer.MAX_VALUE;
  /**
   * Maps an include name to the number of File entries before it.
   */
  private Hashtable includeBfls = new Hashtable();

  public Hashtable getIncludeBfls() { return includeBfls; }

  public void setAppendixPosition(int position) {
    appendixPosition = position;
  }
  public int getAppendixPosition() {
    return appendixPosition;
  }

  public boolean isIndexIn(int indexid) {
    // Bounds are inclusive: start 5 and end 8 accept 5 through 8.
    if (startIndexid<=indexid && indexid<=endIndexid)
      return true;
    else
      return false;
  }

  public boolean isTokenIn(int tokenid) {
    if (startTokenid<=tokenid && tokenid<=endTokenid)
      return true;
    else
      return false;
  }

  public boolean isUrlIn(int urlid) {
    if (startUrlid<=urlid && endUrlid>=urlid)
      return true;
    else
      return false;
  }

  /**
   * Inclusive counts: ids 5..8 give 4, and two unset zero bounds give 1.
   */
  public int getIndexCount() { return endIndexid-startIndexid+1; }
  public int getTokenCount() { return endTokenid-startTokenid+1; }

  public void setStartTokenid(int startTokenid) { this.startTokenid = startTokenid; }
  public int getStartTokenid() { return startTokenid; }

  public void setStartIndexid(int startIndexid) { this.startIndexid = startIndexid; }
  public int getStartIndexid() { return startIndexid; }

  public void setEndUrlid(int endUrlid) { this.endUrlid = endUrlid; }

  public void setStartUrlid(int startUrlid) { this.startUrlid = startUrlid; }

  public int getEndUrlid() { return endUrlid; }
  public int getStartUrlid() { return startUrlid; }

  public void setSku(int sku) { this.sku = sku; }
  public int getSku() { return sku; }

  public void setEndTokenid(int endTokenid) { this.endTokenid = endTokenid; }
  public int getEndTokenid() { return endTokenid; }

  public void setEndIndexid(int endIndexid) { this.endIndexid = endIndexid; }
  public int getEndIndexid() { return endIndexid; }

  public void setBookFiles(BookFile[] bookFiles) { this.bookFiles = bookFiles; }

  public void setBookEntry(int bookEntryId) { this.bookEntryId = bookEntryId; }

  public BookFile[] getBookFiles() { return bookFiles; }

  public int getBookEntryId() { return bookEntryId; }

  public void setBlockId(int blockId) { this.blockId = blockId; }
  public int getBlockId() { return blockId; }

  public void addSetting(String file, String str1, String value) {
    // Applies to every file whose name matches case-insensitively; bookFiles must already hold at
    // least one file.
    for (int i=0; i<bookFiles.length; i++) {
      if (bookFiles[i].getFileName().equalsIgnoreCase(file)) {
        bookFiles[i].addSetting(str1, value);
      }
    }
  }

  public void addFile(BookFile bfl) {
    // Append order is kept, which the position counters in the XML constructor depend on.
    if (bookFiles ==null)
      bookFiles = new BookFile[1];
    else {
      BookFile[] tmp = new BookFile[bookFiles.length+1];
      System.arraycopy(bookFiles, 0, tmp, 0, bookFiles.length);
      bookFiles = tmp;
    }
    bookFiles[bookFiles.length-1] = bfl;
  }

  public void addFile(String file) {
    if (bookFiles ==null)
      bookFiles = new BookFile[1];
    else {
      BookFile[] tmp = new BookFile[bookFiles.length+1];
      System.arraycopy(bookFiles, 0, tmp, 0, bookFiles.length);
      bookFiles = tmp;
    }
    bookFiles[bookFiles.length-1] = new BookFile(file);
  }

  public String getIncludeBfl(int index) {
    // Reverse lookup by position; if several includes share a position, the name returned depends
    // on Hashtable enumeration order; null when none match.
    Enumeration names = includeBfls.keys();
    while (names.hasMoreElements()) {
      String name = (String)names.nextElement();
      Integer id = (Integer)includeBfls.get(name);
      if (id.intValue() == index)
        return name;
    }
    return null;
  }

  public BookBlock(Node node, int bookEntryId) {
    this.bookEntryId = bookEntryId;
    Node[] skuNodes = Util.getNodesFor(node, "Sku");
    for (int i=0; i<skuNodes.length; i++) {
      String skuName = Util.getValueFor(skuNodes[i]);
      int skuValue = SkuData.getSkuFromName(skuName);
      // An unknown SKU (value 0) ends the constructor at once, so no File, AppendixStart or
      // Include children are read and bookFiles stays null.
      if (skuValue == 0) {
        System.out.println("Warning: Skipped Unknown SKU: "+Util.getValueFor(skuNodes[i]));
        return;
      }
      else {
        if (sku == -1)
          sku = skuValue;
        else
          sku |= skuValue;
      }
    }

    Node child = node.getFirstChild();
    // position counts the File entries seen so far
    int position = 0;
    for (; child != null; child = child.getNextSibling()) {
      if (child.getNodeName().equalsIgnoreCase("File")) {
        BookFile bfl = new BookFile(Util.getValueFor(child));
        // Only "false" or "no" turns off the table-of-contents flag; a missing or other value
        // keeps the BookFile default.
        if ("false".equalsIgnoreCase(Util.getAttrValueFor(child, "AddToToc")) || "no".equalsIgnoreCase(Util.getAttrValueFor(child, "AddToToc")))
          bfl.setAddToToc(false);
        String startLevel = Util.getAttrValueFor(child, "StartLevel");
        if (startLevel !=null) {
          // StartLevel is stored as a setting with a null key.
          bfl.addSetting(null, startLevel);
        }
        addFile(bfl);
        position++;
      }
      else if (child.getNodeName().equalsIgnoreCase("AppendixStart")) {
        // Two File entries followed by AppendixStart give 2; a later AppendixStart overwrites an
        // earlier one.
        appendixPosition = position;
      }
      else if (child.getNodeName().equalsIgnoreCase("Include")) {
        String name = Util.getValueFor(child);
        // For example, "a.bfl" becomes "a.bfl.xml"; a repeated name keeps its last position.
        if (name.endsWith(".bfl"))
          name += ".xml";
        includeBfls.put(name, new Integer(position));
      }
    }
  }

  public BookBlock() {
  }

  public BookBlock(int blockId, int bookEntryId, int sku, int startUrlid, int endUrlid,
        int startIndexid, int endIndexid, int startTokenid, int endTokenid) {
    // The file list stays null until addFile is called.
    this.blockId = blockId;
    this.bookEntryId = bookEntryId;
    this.startUrlid = startUrlid;
    this.endUrlid = endUrlid;
    this.startIndexid = startIndexid;
    this.startTokenid = startTokenid;
    this.endIndexid = endIndexid;
    this.endTokenid = endTokenid;
    this.sku = sku;
  }
}
