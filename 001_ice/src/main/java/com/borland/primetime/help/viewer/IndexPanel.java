/*
 * Holds the help index tab as a vertical split pane. The top half has a search field above a list
 * of index entries read straight from dbIndex.indexTree. The bottom half lists topics and appears
 * only when an entry maps to more than one topic in the current bookset. Typing selects the
 * nearest entry by prefix, and clicking or pressing Enter runs showTopic, which sends the browser
 * to the first matching topic. A bookset change swaps the list model for one filtered by that
 * bookset. initialize builds the components and must run first; release detaches listeners and
 * drops references.
 */
package com.borland.primetime.help.viewer;

import com.borland.primetime.help.common.Bookset;
import com.borland.primetime.help.dataset.db.Key;
import com.borland.primetime.help.helpdb.DbIndex;
import com.borland.primetime.help.helpdb.DbUrlList;
import com.borland.primetime.help.util.Util;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.MessageFormat;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataListener;

public class IndexPanel extends JSplitPane implements BooksetListener, MouseListener,
    KeyListener {
  /**
   * Guards initialize so the components are built only once.
   */
  boolean initialized;
  private LocalListModel listModel;
  private TopicList topicList;
  private JLabel topicCountLabel;
  private JPanel topicPanel;

  /**
   * Filled by showTopic and handed to the topic list by setTopicList.
   */
  private SearchTopic[] matchingTopics;
  private int currentIndex;

  private String searchText;
  private JTextField searchField;

  private JList entryList;

  private DbUrlList urlList;

  private DbIndex dbIndex;

  private ViewerFrame viewerFrame;
  private BookSetManager bookSetManager;

  /**
   * Set while copySelectionToSearchField writes the field, so the document listener does not start
   * a new prefix search.
   */
  private boolean updatingSearchText = false;

  private String pendingTitle;

  private String currentBooksetName;

  /**
   * The event is never read, and resetList passes null. The model is replaced on every call, so an
   * edited set is shown with its new books.
   */
  public void booksetChanged(BooksetEvent e) {
    Bookset currentSet = bookSetManager.getCurrentBookset();
    currentBooksetName = currentSet.getName();
    // The all-books set uses the unfiltered model, where a list row is the same as a tree
    // position.
    if (currentBooksetName.equals(BookSetManager.ALL_BOOKS)) {
      listModel = new LocalListModel();
    }
    else {
      listModel = new BooksetListModel(currentBooksetName);
    }
    entryList.setModel(listModel);
  }

  /**
   * Maps between list rows and index tree positions through the bookset: getFilteredIndex turns a
   * tree position into a row, getRealIndex turns a row back into a tree position.
   */
  class BooksetListModel
      extends LocalListModel {
    Bookset bookset;

    public int getFilteredIndex(int index) {
      return bookset.getRelativeIndexId(index);
    }

    public int getRealIndex(int index) {
      return bookset.getRealIndexId(index);
    }

    /**
     * The count is fetched once and kept for this model's lifetime; booksetChanged builds a fresh
     * model instead of resetting it.
     */
    public synchronized int getSize() {
      if (cachedSize == -1) {
        cachedSize = bookset.getIndexCount();
      }
      return cachedSize;
    }

    /**
     * Entries starting with five spaces are sub-entries of the main entry above them; in a
     * filtered list that main entry may be hidden, so the code walks back to name it.
     */
    public Object getElementAt(int index) {
      String value = null;
      try {
        int realIndex = bookset.getRealIndexId(index);
        dbIndex.indexTree.findPosition(realIndex);
        Key key = dbIndex.indexTree.getKey();
        value = key.getStringElement(1);
        //"     " -> continuation
        if (value.startsWith("     ")&&realIndex>0) { //special sub-index
          // The same key object is read after each findPosition.
          for (int i = realIndex - 1; i >= 0; i--) {
            dbIndex.indexTree.findPosition(i);
            // The walk stops at the first earlier position that is in the bookset, and the
            // sub-entry is then shown unchanged.
            if (bookset.isIndexPosInSet(i)) {
              return value;
            }
            String subValue = key.getStringElement(1);
            //!"     " -> main entry
            if (!subValue.startsWith("     ")) {
              // Example: main "printing, options" with sub-entry "     margins" gives left
              // "printing," and substring(4) " margins", so the row reads "printing, margins". A
              // main entry "printing" with no comma gives the same result.
              int k = subValue.indexOf(',');
              String left = "";
              if (k > 0) {
                left = subValue.substring(0, k + 1);
              }
              else {
                left = subValue + ',';
              }
              value = left + value.substring(4);
              break;
            }
          }
        }

      }
      catch (Exception ex) {
        // Any lookup failure shows the row as null.
        value = null;
      }

      return value;
    }

    public BooksetListModel(String booksetName) {
      super();
      bookset = BookSetManager.getBookSetManager().getBookset(booksetName);
    }
  }

  /**
   * Unfiltered model: a list row is the tree position. The listener methods do nothing because the
   * model never fires changes; booksetChanged sets a new model instead.
   */
  class LocalListModel
      implements ListModel {
    int cachedSize;

    public int getFilteredIndex(int index) {
      return index;
    }

    public int getRealIndex(int index) {
      return index;
    }

    public void removeListDataListener(ListDataListener l) {
    }

    public void addListDataListener(ListDataListener l) {
    }

    public Object getElementAt(int index) {
      String value = null;
      try {
        dbIndex.indexTree.findPosition(getRealIndex(index));
        Key key = dbIndex.indexTree.getKey();
        value = key.getStringElement(1);
      }
      catch (Exception ex) {
      }
      return value;
    }

    /**
     * Counted on first call; a failure caches 0, so the list stays empty for this model.
     */
    public int getSize() {
      if (cachedSize == -1) {
        try {
          cachedSize = dbIndex.indexTree.getCount();
        }
        catch (Exception ex) {
          cachedSize = 0;
        }
      }
      return cachedSize;
    }

    LocalListModel() {
      // -1 marks the size as not yet counted.
      cachedSize = -1;
    }
  }

  public void mouseExited(MouseEvent e) {
  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseReleased(MouseEvent e) {
  }

  public void mousePressed(MouseEvent e) {
  }

  public void mouseClicked(MouseEvent e) {
    // The source check means clicks on the topic list, which also reports to this listener, are
    // ignored here.
    if (e.getSource() == entryList
        && e.getClickCount() == 1) {
      copySelectionToSearchField();
      showTopic();
    }
  }

  public void keyTyped(KeyEvent e) {
  }

  /**
   * dbIndex.getPosition gives a tree position for the prefix, which is turned into a list row. The
   * code steps back over rows with four leading spaces to reach their main entry. If that main
   * entry does not start with the prefix, ignoring case, it moves to the next row unless the row
   * is already the last. Exceptions are printed and leave the selection unchanged.
   */
  private void selectMatchingEntry(String prefix) {
    try {
      int index = dbIndex.getPosition(prefix);
      index = listModel.getFilteredIndex(index);
      String match = (String) listModel.getElementAt(index);
      String realMatch = match;
      int j = index;
      while (realMatch.startsWith("    ")) {
        realMatch = (String) listModel.getElementAt(--j);
      }
      if (!realMatch.toLowerCase().startsWith(prefix.toLowerCase())
          && index < listModel.getSize() - 1) {
        index++;
      }
      entryList.setSelectedIndex(index);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }

    // Passing the row above the selection keeps one row of context above the match.
    ensureEntryVisible(entryList.getSelectedIndex() - 1);
  }

  private void onSearchTextChanged(DocumentEvent e) {
    // Skips text changes made by copySelectionToSearchField.
    if (updatingSearchText) {
      return;
    }

    String prefix = searchField.getText();
    selectMatchingEntry(prefix);
  }

  public void keyReleased(KeyEvent e) {
  }

  public void keyPressed(KeyEvent e) {

    if (e.getSource() == searchField) {
      // The arrow keys in the search field move the list selection one row and keep one further
      // row in view. The topic list is hidden because it belonged to the previous entry.
      if (e.getKeyCode() == KeyEvent.VK_DOWN) {
        entryList.setSelectedIndex(entryList.getSelectedIndex() + 1);
        entryList.ensureIndexIsVisible(entryList.getSelectedIndex() + 1);
        removeTopicList();
      }
      else if (e.getKeyCode() == KeyEvent.VK_UP) {
        entryList.setSelectedIndex(entryList.getSelectedIndex() - 1);
        entryList.ensureIndexIsVisible(entryList.getSelectedIndex() - 1);
        removeTopicList();
      }
    }

    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
      if (e.getSource() == entryList
          || e.getSource() == searchField) {
        // When Util.JAPANESE is true, the field text is left as typed and only showTopic runs.
        if (!Util.JAPANESE) {
          copySelectionToSearchField();
        }
        showTopic();
      }
    }
  }

  private void copySelectionToSearchField() {
    String selection = (String) entryList.getModel().getElementAt(
        entryList.getSelectedIndex());
    updatingSearchText = true;
    // Trimming removes the leading spaces of sub-entries. The surrounding flag keeps this write
    // from re-running the prefix search.
    searchField.setText(selection.trim());
    updatingSearchText = false;
  }

  public void setSearchFocus() {
    searchField.requestFocus();
  }

  /**
   * When the target is below the visible rows and more than two rows show, it first scrolls about
   * a page further down, so the target ends near the top. Example: rows 10..20 visible and index
   * 30 scroll to 39 first, then 30 is already in view.
   */
  private void ensureEntryVisible(int index) {
    int first = entryList.getFirstVisibleIndex();
    int last = entryList.getLastVisibleIndex();
    if ( (last - first) > 1
        && index > last) {
      entryList.ensureIndexIsVisible(index + (last - first - 1));
    }
    entryList.ensureIndexIsVisible(index);
  }

  public void removeTopicList() {
    remove(topicPanel);
    validate();
  }

  /**
   * The count is formatted into Res.topicsFoundText, and the divider is put at 70% of the height.
   */
  public void setTopicList(int cnt) {
    topicCountLabel.setText(MessageFormat.format(Res.topicsFoundText,
                                                 new String[] {
                                                 Integer.toString(cnt)}));
    topicList.setData(matchingTopics);
    this.setBottomComponent(topicPanel);
    this.setDividerLocation(.7);

    validate();
  }

  /**
   * The keys are fetched before positioning: they are the trees' own key objects, filled by
   * findPosition and findKey. Element 2 of the index key is the topic id. The topic tree is
   * scanned from that id with nextKey while element 0 still equals it, keeping only URLs in the
   * current bookset. More than one match shows the topic list, and the browser goes to the first
   * match. A negative id does nothing, and every exception is ignored.
   */
  public void showTopic() {
    try {
      currentIndex = entryList.getSelectedIndex();
      Key topicKey = dbIndex.indexTree.getKey();
      Key articleKey = dbIndex.topicTree.getKey();
      dbIndex.indexTree.findPosition(listModel.getRealIndex(currentIndex));
      String item = "";
      if (dbIndex.collator == null) {
        item = topicKey.getStringElement(0);
      }
      item = topicKey.getStringElement(1);
      int topicId = topicKey.getIntElement(2);

      Vector v = new Vector();

      if (topicId >= 0) {
        // Setting element 0 before findKey positions the topic tree at the first key for this
        // topic id.
        articleKey.setElement(0, topicId);
        dbIndex.topicTree.findKey();
        while (articleKey.getIntElement(0) == topicId) {
          String topicName = articleKey.getStringElement(1);
          int id = articleKey.getIntElement(2);
          Bookset set = bookSetManager.getCurrentBookset();
          if (set.isUrlInSet(id)) {
            v.addElement(
                new SearchTopic(topicName, id, articleKey.getStringElement(3)));
          }
          if (dbIndex.topicTree.nextKey() == Key.FOUND_NOTHING) {
            break;
          }
        }
        matchingTopics = (SearchTopic[]) v.toArray(new SearchTopic[v.size()]);
        int cnt = matchingTopics.length;
        if (cnt > 1) {
          setTopicList(cnt);
          ensureEntryVisible(entryList.getSelectedIndex());
        }
        else {
          removeTopicList();
        }
        viewerFrame.getBrowser().gotoLocation(matchingTopics[0].topicId,
                                              matchingTopics[0].summary);
      }

    }
    catch (Exception ex) {
    }
  }

  /**
   * Builds the model for the current bookset and selects the first row; failures are ignored.
   */
  private void resetList() {
    try {
      booksetChanged(null); //reset index
      entryList.setSelectedIndex(0);

    }
    catch (Exception ex) {
    }
  }

  private JPanel createTopicPanel() {
    JPanel panel = new JPanel();
    topicCountLabel = new JLabel();
    // This panel is registered as key and mouse listener on the topic list; release removes those
    // registrations.
    topicList = new TopicList(viewerFrame);
    JScrollPane scrollPane = new JScrollPane();
    scrollPane.getViewport().setView(topicList);

    panel.setLayout(new BorderLayout());
    panel.add(topicCountLabel, BorderLayout.NORTH);
    panel.add(scrollPane, BorderLayout.CENTER);
    topicList.addKeyListener(this);
    topicList.addMouseListener(this);
    return panel;
  }

  private JPanel createEntryPanel() {
    JPanel panel = new JPanel();
    JLabel la = new JLabel(Res.selectIndexEntryLabel);
    entryList = new JList();
    JScrollPane scrollPane = new JScrollPane();
    scrollPane.getViewport().setView(entryList);
    panel.setLayout(new BorderLayout());
    panel.add(la, BorderLayout.NORTH);
    panel.add(scrollPane, BorderLayout.CENTER);
    entryList.addKeyListener(this);
    entryList.addMouseListener(this);
    return panel;
  }

  private JPanel createSearchPanel() {
    JPanel panel = new JPanel();
    JLabel labelSearch = new JLabel(Res.typeIndexEntryLabel);
    searchField = new JTextField();
    searchField.addKeyListener(this);
    searchField.getCaret().setBlinkRate(0);
    searchField.getDocument().addDocumentListener(new DocumentListener() {
      public void changedUpdate(DocumentEvent e) {
        onSearchTextChanged(e);
      }

      public void removeUpdate(DocumentEvent e) {
        onSearchTextChanged(e);
      }

      public void insertUpdate(DocumentEvent e) {
        onSearchTextChanged(e);
      }
    });
    JPanel np = new JPanel(new BorderLayout());
    np.add(labelSearch, BorderLayout.WEST);

    panel.setLayout(new GridLayout(2, 1));
    panel.add(np);
    panel.add(searchField);
    return panel;
  }

  /**
   * Removes the bookset listener first, then detaches component listeners and nulls the fields.
   * Later calls that reach those fields meet null.
   */
  void release() {
    bookSetManager.removeBooksetListener(this);
    try {
      if (topicPanel != null) {
        topicPanel.removeAll();
      }
      if (searchField != null) {
        searchField.removeKeyListener(this);
      }
      if (entryList != null) {
        entryList.removeKeyListener(this);
        entryList.removeMouseListener(this);
      }
      if (topicList != null) {
        topicList.removeKeyListener(this);
        topicList.removeMouseListener(this);
      }
      if (topicCountLabel != null) {
        topicCountLabel.removeAll();
      }
    }
    catch (Exception ex) {
    }

    topicPanel = null;
    dbIndex = null;
    entryList = null;
    viewerFrame = null;
    searchField = null;
    searchText = null;
    topicCountLabel = null;
    topicList = null;
    matchingTopics = null;

  }

  protected void focusEntry() {
    searchField.requestFocus();
  }

  /**
   * Component order matters: resetList needs entryList from createEntryPanel. The bookset listener
   * is added last, so no bookset event arrives before the list exists. The font falls back to
   * plain Dialog 12 if parsing fails.
   */
  void initialize() {
    if (initialized) {
      return;
    }

    enableEvents(AWTEvent.INPUT_METHOD_EVENT_MASK);
    initialized = true;
    Font font = null;
    try {
      font = com.borland.primetime.help.viewer.FontDescriptor.parse("Dialog-PLAIN-12",
          new Font("Dialog", Font.PLAIN, 12));
    }
    catch (Exception ex) {
      font = new Font("Dialog", Font.PLAIN, 12);
    }
    this.setFont(font);
    JPanel topPanel = new JPanel(new BorderLayout(0, 4));
    topicPanel = createTopicPanel();
    JPanel searchPanel = createSearchPanel();
    JPanel entryPanel = createEntryPanel();
    topPanel.add(searchPanel, // Component
                 BorderLayout.NORTH); // Object constraints
    topPanel.add(entryPanel, // Component
                 BorderLayout.CENTER); // Object constraints

    this.setTopComponent(topPanel);
    this.setDividerSize(3);

    this.setBorder(BorderFactory.createEmptyBorder(4, 4, 4,
        4));

    entryList.setFont(font);
    searchText = "";
    resetList();
    bookSetManager.addBooksetListener(this);
  }

  /**
   * Only fetches the shared bookset manager, index and URL list; no components exist until
   * initialize runs.
   */
  public IndexPanel(ViewerFrame viewerFrame) {
    super(JSplitPane.VERTICAL_SPLIT);

    bookSetManager = BookSetManager.getBookSetManager();
    this.viewerFrame = viewerFrame;
    dbIndex = HelpViewer.getHelpViewer().getDbIndex();
    urlList = HelpViewer.getHelpViewer().getDbUrlList();

  }

}
