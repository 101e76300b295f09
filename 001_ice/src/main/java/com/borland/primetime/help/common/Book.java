/*
 * Groups BookEntry objects that share this book's id, keeping them sorted by starting URL id, and
 * answers range, membership and count questions by asking each entry. A book can be built directly
 * or from an XML node, whose sku, GroupTitle, loglevel, dirname and bookentry children are read in
 * parseBookSetting. Until the first entry is added the entries array is null, so calls that loop
 * over entries or read entries[0] need at least one entry first.
 */
package com.borland.primetime.help.common;

import com.borland.primetime.help.util.Util;

import org.w3c.dom.Node;

public class Book {

  private int bookId;
  private String title;
  /**
   * SKU bit flags merged by addSku; -1 is treated as unset and replaced rather than OR-ed.
   */
  private int sku = 0;
  private BookEntry[] entries;
  private String dirName;
  private String indexFile;
  private String contentsFile;

  /**
   * Stays -1 unless a numeric loglevel is parsed or set.
   */
  private int logLevel = -1;
  private BookConfig config = BookConfig.getConfig();

  /**
   * True as soon as any entry wants to be added to the table of contents.
   */
  public boolean isAddToToc() {
    for (int i=0; i<entries.length; i++) {
      if (entries[i].isAddToToc())
        return true;
    }
    return false;
  }

  public void setLogLevel(int level) { this.logLevel = level; }
  public int getLogLevel() { return logLevel; }

  public void setSku(int sku) { this.sku = sku; }
  public int getSku() { return sku; }

  public void setBookId(int bookId) { this.bookId = bookId; }
  public int getBookId() { return bookId; }

  /**
   * Books are equal when their titles, as resolved by getTitle, match.
   */
  public boolean equals(Object o) {
    if (o == null)
      return false;
    Book another = (Book)o;
    return this.getTitle().equals(another.getTitle());
  }

  /**
   * Exchange sort ascending by start URL id; for example [30,10,20] becomes [10,30,20] after i=0,
   * then [10,20,30]. Start-id getters read the first entry and end-id getters the last, so they
   * rely on this order.
   */
  private void sortEntries() {
    for (int i=0; i<entries.length; i++) {
      for (int j=i+1; j<entries.length; j++) {
        if (entries[i].getStartUrlid() > entries[j].getStartUrlid()) {
          BookEntry tmp = entries[j];
          entries[j] = entries[i];
          entries[i] = tmp;
        }
      }
    }
  }

  public void resort() { sortEntries(); }

  public void setDirName(String dirName) { this.dirName = dirName; }
  /**
   * Without an explicit dirname the first entry's book path is used.
   */
  public String getDirName() {
    if (dirName == null)
      return entries[0].getBookPath();
    else
      return dirName;
  }

  public void setIndexFile(String indexFile) {
    this.indexFile = indexFile;
  }
  public String getIndexFile() {
    // The config default is stored into the field on first read, so later calls return that same
    // value.
    if (indexFile == null)
      indexFile = config.getDefaultIndexFile();
    return indexFile;
  }

  public void setContentsFile(String contentsFile) {
    this.contentsFile = contentsFile;
  }
  public String getContentsFile() {
    if (contentsFile == null)
      contentsFile = config.getDefaultContentsFile();
    return contentsFile;
  }

  public boolean isIndexIn(int indexid) {
    for (int i=0; i<entries.length; i++) {
      if (entries[i].isIndexIn(indexid))
        return true;
    }
    return false;
  }

  public boolean isUrlIn(int urlid) {
    for (int i=0; i<entries.length; i++) {
      if (entries[i].isUrlIn(urlid))
        return true;
    }
    return false;
  }
  public boolean isTokenIn(int tokenid) {
    for (int i=0; i<entries.length; i++) {
      if (entries[i].isTokenIn(tokenid))
        return true;
    }
    return false;
  }
  /**
   * Totals are the sum over all entries; an empty array gives 0.
   */
  public int getIndexCount() {
    int n = 0;
    for (int i=0; i<entries.length; i++)
      n += entries[i].getIndexCount();
    return n;
  }

  public int getTokenCount() {
    int n = 0;
    for (int i=0; i<entries.length; i++)
      n += entries[i].getTokenCount();
    return n;
  }

  /**
   * Like the other range getters, this returns 0 when there are no entries.
   */
  public int getEndTokenid() {
    if (entries ==null || entries.length ==0)
      return 0;
    else
      return entries[entries.length-1].getEndTokenid();
  }

  public int getStartTokenid() {
    if (entries ==null || entries.length ==0)
      return 0;
    else
      return entries[0].getStartTokenid();
  }

  public int getEndIndexid() {
    if (entries ==null || entries.length ==0)
      return 0;
    else
      return entries[entries.length-1].getEndIndexid();
  }

  public int getStartIndexid() {
    if (entries ==null || entries.length ==0)
      return 0;
    else
      return entries[0].getStartIndexid();
  }

  public int getEndUrlid() {
    if (entries ==null || entries.length ==0)
      return 0;
    else
      return entries[entries.length-1].getEndUrlid();
  }

  public int getStartUrlid() {
    if (entries ==null || entries.length ==0)
      return 0;
    else
      return entries[0].getStartUrlid();
  }

  public String toString() {
    return (title == null) ? entries[0].getTitle() : title;
  }

  /**
   * With two or more entries and no title, the first entry's title is adopted after the error
   * message, so the result is true; a single untitled entry gives false.
   */
  public boolean isGrouped() {
    if (title == null && entries.length > 1) {
      System.out.println("Fatal Error: missing group title for "+entries[0].getTitle());
      title = entries[0].getTitle();
    }
    return (title != null);
  }

  public BookEntry[] getBookEntries() { return entries; }

  /**
   * Hands the block to every entry; each entry decides what to do with it.
   */
  public void addBookBlock(BookBlock block) {
    for (int i=0; i<entries.length; i++) {
      entries[i].addBookBlock(block);
    }
  }
  public void addBookEntry(BookEntry entry) {
    // An entry whose bookId differs from this book's is silently dropped.
    if (bookId != entry.getBookId())
      return;
    if (entries == null)
      entries = new BookEntry[1];
    else {
      // The array grows by one slot per add, then the whole array is resorted.
      BookEntry[] tmp = new BookEntry[entries.length+1];
      System.arraycopy(entries, 0, tmp, 0, entries.length);
      entries = tmp;
    }
    entries[entries.length-1] = entry;
    sortEntries();
  }

  public void setTitle(String title) { this.title = title; }
  public String getTitle() {
    return (title == null) ? entries[0].getTitle() : title;
  }

  public void parseBookSetting(Node node) {
    // Each sku value is merged into the bitmask and logged.
    String skus[] = Util.getValuesFor(node, "sku");
    for (int i=0; i<skus.length; i++) {
      addSku(skus[i]);
      System.out.println("Info: SKU: "+skus[i]);
    }
    String title = Util.getFirstValueFor(node, "GroupTitle");
    if (title != null) {
      setTitle(title);
      System.out.println("Info: Group title: "+title);
    }
    String level = Util.getFirstValueFor(node, "loglevel");
    if (level != null) {
      try {
        // A non-numeric loglevel is ignored and the level stays unchanged.
        setLogLevel(new Integer(level).intValue());
      } catch (NumberFormatException e) { }
    }
    String dirName = Util.getFirstValueFor(node, "dirname");
    if (dirName != null) {
      setDirName(dirName);
      System.out.println("Info: Contents file name: "+dirName);
    }

    Node[] nodes = Util.getNodesFor(node, "bookentry");
    for (int i=0; i<nodes.length; i++) {
      // Entries go through addBookEntry, so each is kept only if its bookId matches this book's at
      // that moment.
      addBookEntry(new BookEntry(this, nodes[i]));
    }
  }

  public void addSku(String sku) {
    int i = SkuData.getSkuFromName(sku);
    // For example, flags 2 then 4 on a sku of -1 give 2, then 6.
    if (this.sku == -1)
      this.sku = i;
    else
      this.sku |= i;
  }

  public Book(Book book) {
    this.bookId = book.getBookId();
    // getTitle is used, so the source book needs a title or an entry; entries, dirName and file
    // names are not copied.
    this.title = book.getTitle();
    this.sku = book.getSku();
  }

  public Book(int bookId, String title, int sku) {
    this.bookId = bookId;
    this.title = title;
    this.sku = sku;
  }

  public Book(String title) {
    this.title = title;
  }

  public Book(Node node) {
    parseBookSetting(node);
  }
}
