/*
 * Keeps one shared list of named book sets plus a current set, and answers whether a book, book
 * entry or URL falls inside that current set. getBookSetManager creates the single instance on
 * first call. The first getCurrentBookset call adds an "All books" set from the viewer and then
 * rebuilds saved sets from numbered "BookSet.N" properties, looking each title up in "All books";
 * toProperties writes the same "name::title;title;" form back. The is* checks read currentBookset
 * directly, so getCurrentBookset or setCurrentBookset must have run first. setCurrentBookset and
 * setBooksets notify listeners, which are held in a vector that is replaced on every change, never
 * edited in place.
 */
package com.borland.primetime.help.viewer;

import com.borland.primetime.help.common.Book;
import com.borland.primetime.help.common.BookEntry;
import com.borland.primetime.help.common.Bookset;

import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class BookSetManager implements Cloneable {
  /**
   * Key prefix for saved sets; the numbers after it start at 1 and run without gaps.
   */
  public static String BOOKSET = "BookSet.";

  /**
   * Name of the set built from the viewer's books; toProperties skips it, and parsed titles are
   * resolved against it.
   */
  public static String ALL_BOOKS = "All books";

  /**
   * Null until the first listener is added; add and remove swap in a new vector, so a vector once
   * published is not changed afterwards.
   */
  private transient Vector listeners;

  /**
   * Created on the first getBookSetManager call.
   */
  private static BookSetManager instance;

  /**
   * Set names act as keys: addBookset replaces a set of the same name and getBookset returns the
   * first match.
   */
  private Vector booksets = new Vector();

  private Bookset currentBookset;

  private BookSetManager() {
  }

  /**
   * A current set with a null or empty book array counts as holding everything, so every URL
   * passes; otherwise the result is true as soon as one book's isUrlIn accepts it.
   */
  public boolean isUrlInCurrentBookset(int url) {
    Book[] books = currentBookset.getBooks();
    if (books == null || books.length == 0 ) return true;
    for (int i = 0; i < books.length; i++) {
      if (books[i].isUrlIn(url)) return true;
    }
    return false;
  }

  /**
   * Matches the exact title of any entry in any book of the current set, with the same empty-set
   * rule as above.
   */
  public boolean isBookEntryInCurrentBookset(String name) {
    Book[] books = currentBookset.getBooks();
    if (books == null || books.length == 0 ) return true;
    for (int i = 0; i < books.length; i++) {
      BookEntry[] bes = books[i].getBookEntries();
      for (int j = 0; j < bes.length; j++) {
        if (bes[j].getTitle().equals(name)){
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Exact title match against the books of the current set; an empty set accepts every name.
   */
  public boolean isBookInCurrentBookset(String name) {
    Book[] books = currentBookset.getBooks();
    if (books == null || books.length == 0 ) return true;
    for (int i = 0; i < books.length; i++) {
      if (books[i].getTitle().equals(name))
        return true;
    }
    return false;
  }

  public void setCurrentBookset(Bookset bookset) {
    // contains uses equals; a set that is not found is added, replacing any same-named set, so the
    // current set is always in the list before listeners hear of it.
    if (!booksets.contains(bookset)) {
      addBookset(bookset);
    }
    this.currentBookset = bookset;
    fireBooksetChanged(new BooksetEvent(this));
  }

  /**
   * On first use, builds the "All books" set from the viewer's books, then the sets saved in the
   * settings. An existing set of that name is replaced.
   */
  public Bookset getCurrentBookset() {
    // The order matters: "All books" must exist before loadBooksetsFromProperties runs, because
    // each saved title is looked up in it.
    if (currentBookset == null) {
      HelpViewer hv = HelpViewer.getHelpViewer();
      Book[] books= hv.getBooks();
      addBookset(new Bookset(ALL_BOOKS, books));
      currentBookset = getBookset(ALL_BOOKS);
      loadBooksetsFromProperties();
    }
    return currentBookset;
  }

  /**
   * Loops over the vector captured here; a listener added or removed during the loop goes into a
   * new vector and does not disturb this one.
   */
  protected void fireBooksetChanged(BooksetEvent e) {
    if (listeners != null) {
      Vector targets = listeners;
      int count = targets.size();
      for (int i = 0; i < count; i++)
        ((BooksetListener) targets.elementAt(i)).booksetChanged(e);
    }
  }

  public synchronized void addBooksetListener(BooksetListener l) {
    // The copy leaves any vector now being iterated by fireBooksetChanged untouched; a listener
    // that is already registered is not added twice.
    Vector v = (listeners == null) ? new Vector(2) : (Vector) listeners
        .clone();
    if (!v.contains(l)) {
      v.addElement(l);
      listeners = v;
    }
  }

  public synchronized void removeBooksetListener(BooksetListener l) {
    // Removing a listener that is not registered does nothing.
    if ((listeners == null) || !listeners.contains(l)) {
      return;
    }
    Vector v = (Vector) listeners.clone();
    v.removeElement(l);
    listeners = v;
  }

  /**
   * The clone shares its listeners with this manager and holds copies of the Bookset objects, the
   * current one among them, so edits to the copy leave this manager as it is.
   */
  public BookSetManager getCopy() {
    try {
      // clone is shallow, so the listener vector is shared; only the set list is rebuilt below.
      BookSetManager b = (BookSetManager) this.clone();
      b.booksets = new Vector();
      for (int i = 0; i < booksets.size(); i++) {
        Bookset s = (Bookset) booksets.get(i);
        b.booksets.add(new Bookset(s.getName(), s.getBooks()));
        // Compares by identity, so the copy's current set is the copy made from the manager's
        // current set.
        if (s == currentBookset) b.currentBookset = (Bookset) b.booksets.lastElement();
      }
      return b;
    }
    catch (CloneNotSupportedException ex) {
    }
    // Reached only if clone throws, which Object.clone does not do here because the class
    // implements Cloneable.
    return null;
  }

  public void addBooksetFromPropertyValue(String property) {
    // Expects the toProperties form: "Java::Guide;Ref;" gives a set "Java" holding the "All books"
    // entries titled "Guide" and "Ref". Without "::", p is -1 and substring throws
    // StringIndexOutOfBoundsException.
    int p = property.indexOf("::");
    String booksetName = property.substring(0, p);
    String booksStringVector = property.substring(p + 2);
    Bookset bookset = new Bookset(booksetName);
    Bookset alls = getBookset(ALL_BOOKS);
    // StringTokenizer skips empty tokens, so the trailing ';' adds no book.
    StringTokenizer st = new StringTokenizer(booksStringVector, ";");
    while (st.hasMoreTokens()) {
      bookset.addBook(alls.getBookByName(st.nextToken()));
    }
    addBookset(bookset);
  }

  /**
   * "All books" is rebuilt from the viewer, so it is not saved. Keys are numbered from 1 without
   * gaps over the sets actually saved.
   */
  public Properties toProperties() {
    Properties objProp = new Properties();
    StringBuffer buff = new StringBuffer();
    int idx = 1;
    for (int i = 0; i < booksets.size(); i++) {
      Bookset bookset = (Bookset) booksets.get(i);
      if (ALL_BOOKS.equals(bookset.getName())) {
        continue;
      }
      Book[] booksA = bookset.getBooks();
      // A set with a null book array is skipped and uses up no number.
      if (booksA == null) continue;
      buff.append(bookset.getName());
      buff.append("::");
      for (int j = 0; j < booksA.length; j++) {
        buff.append(booksA[j].getTitle());
        buff.append(';');
      }
      // For example, a set "Java" holding "Guide" and "Ref", saved second, is saved as BookSet.2 =
      // "Java::Guide;Ref;".
      objProp.setProperty(BOOKSET + idx++, buff.toString());
      // Empties the buffer so it can hold the next set's value.
      buff.setLength(0);
    }
    return objProp;
  }

  /**
   * Replaces the whole list; currentBookset is left as it is, even if the new list does not hold
   * it.
   */
  public void setBooksets(Vector v) {
    this.booksets = v;
    fireBooksetChanged(new BooksetEvent(this));
  }

  /**
   * Returns the live vector; changes made through it fire no event.
   */
  public Vector getBooksets() {
    return booksets;
  }

  public String[] getBooksetNames() {
    String[] s = new String[booksets.size()];
    for (int i = 0; i < booksets.size(); i++) {
      s[i] = ((Bookset) booksets.get(i)).getName();
    }
    return s;
  }

  public Bookset[] getBooksetsList() {
    return (Bookset[])booksets.toArray(new Bookset[booksets.size()]);
  }

  public Bookset getBookset(String name) {
    for (int i = 0; i < booksets.size(); i++) {
      Bookset b = (Bookset) booksets.get(i);
      if (b.getName().equals(name)) {
        return b;
      }
    }
    return null;
  }

  /**
   * A set name that is not found is ignored.
   */
  public void removeBookForSet(String setName, Book book) {
    Bookset bookset = getBookset(setName);
    if (bookset == null) return;
    bookset.removeBook(book);
  }

  /**
   * Creates and registers an empty set of that name when none exists.
   */
  public void addBookForSet(String setName, Book book) {
    Bookset bookset = getBookset(setName);
    if (bookset == null) {
     bookset = new Bookset(setName, new Vector());
     addBookset(bookset);
    }
    bookset.addBook(book);
  }

  /**
   * Fires no event and leaves currentBookset as it is, even if that set was the one removed.
   */
  public void removeBookset(String name) {
    Bookset b = getBookset(name);
    if (b != null) {
      booksets.remove(b);
    }
  }

  /**
   * A same-named set is replaced at its old position, so list order stays the same; otherwise the
   * set is appended. No event is fired.
   */
  public void addBookset(Bookset bookset) {
    for (int i = 0; i < booksets.size(); i++) {
      Bookset b = (Bookset) booksets.get(i);
      if (b.getName().equals(bookset.getName()) ) {
        booksets.setElementAt(bookset, i);
        return;
      }
    }
    booksets.add(bookset);
  }

  public static BookSetManager getBookSetManager() {
    if (instance == null) {
      instance = new BookSetManager();
    }
    return instance;
  }

  private void loadBooksetsFromProperties() {
    ViewerProperties vp = ViewerProperties.getProperties();
    int idx = 1;
    // Reads BookSet.1, BookSet.2 and so on, stopping at the first number that is missing, so any
    // key after a gap is never read; vp.size() also caps the number of keys read.
    for (int i = 0; i < vp.size(); i++) {
      String boksetDescription = vp.getProperty(BOOKSET + idx++);
      if (boksetDescription == null) break;
      addBooksetFromPropertyValue(boksetDescription);
    }
  }
}
