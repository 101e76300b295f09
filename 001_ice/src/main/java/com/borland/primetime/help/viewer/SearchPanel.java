package com.borland.primetime.help.viewer;

import com.borland.primetime.help.common.Bookset;
import com.borland.primetime.help.dataset.db.Key;
import com.borland.primetime.help.helpdb.DbSearch;
import com.borland.primetime.help.helpdb.DbUrlList;
import com.brabetix.runtimehelp.ClassLookupFallback;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataListener;

/**
 * Help viewer search panel
 */
public class SearchPanel extends JSplitPane implements BooksetListener, MouseListener, KeyListener {

// Global Constants ------------------------------------------------------ //

  static private String SEARCH_HELP_FILE = "booleansearch.html";

// Members --------------------------------------------------------------- //

  private HelpViewer helpViewer;
  private BookSetManager bookSetManager;
  private LocalListModel listModel;
  private JList                wordList;
  private DbSearch dbSearch;


  private boolean initialized; // have panes been created?

  private DbUrlList dbUrlList;


  private JTextField           searchField;
  private JLabel topicCountLabel;
  private JPanel topicListPanel;

  /**
   * Live topic list component.
   */
  private TopicList topicList;

  private String           searchText;

  private boolean settingSearchText = false;

  private ViewerFrame viewerFrame;

  /**
   * Search token matching live search text.
   * This is maintained as the user searches.
   */
  private SearchToken searchToken;
  private String currentBooksetName;

  /**
   * Set while a phrase search on the progress thread is about to start.
   */
  private boolean pendingTopicSearch;


  public void booksetChanged(BooksetEvent e) {
    Bookset currentBookset = bookSetManager.getCurrentBookset();
    if (currentBookset.equals(currentBooksetName))
      return;
    currentBooksetName = currentBookset.getName();
    if (currentBooksetName.equals(BookSetManager.ALL_BOOKS))
      listModel = new LocalListModel();
    else
      listModel = new BooksetListModel(currentBooksetName);
    wordList.setModel(listModel);
  }



  public void mouseExited(MouseEvent ev) {
  }

  public void mouseEntered(MouseEvent ev) {
  }

  public void mouseReleased(MouseEvent ev) {
  }

  public void mousePressed(MouseEvent ev) {
  }

  /**
   * Handle mouse selection of a word within the word list.
   * @param ev MouseEvent
   */
  public void mouseClicked(MouseEvent ev) {
    if (ev.getSource() == wordList && ev.getClickCount() == 1) {
      // A single click on a word puts it in the search field and runs the search at once.
      searchText = (String)wordList.getModel().getElementAt(wordList.getSelectedIndex());
      setSearchFieldText(searchText);
      runSearch();
    }
  }

  public void keyTyped(KeyEvent ke) {

  }

  /**
   * Keep the word list selection in step with the text typed in the
   * search field.
   * @param insertChar boolean true if the change was an insertion
   */
  private void updateSearchFromField(boolean insertChar) {
    searchText = searchField.getText();
    if (searchText.length() == 0)
      return;
    // While a quote is still open, the text is a phrase in progress and is not matched against
    // single words.
    if (SearchText.isOpenQuoted(searchText))
      return;
    char lastChar = searchText.charAt(searchText.length() - 1);
    // Typing a separator after at least one other character completes the last word with the word
    // selected in the list. A lone separator is left as it is.
    if (insertChar && SearchText.isSeparator(lastChar) &&
        searchText.length() > 1) {
      searchText = SearchText.makeWholeSearchString(searchText,
                                        (String)wordList.getSelectedValue());
      // Swing does not allow a document to be changed from inside its own listener, so the
      // completed text is written after this notification has finished.
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          setSearchFieldText(searchText);
        }
      });
      return;
    }
    SearchToken token = SearchText.parseSearchText(searchText);
    // An exact (quoted) last term is not looked up in the word list.
    if (token.getLastChild().isExact())
      return;
    String lookupWord = SearchToken.getLastTokenText(token);
    if (lookupWord == null || lookupWord.length() == 0)
      return;
    try {
      int pos = dbSearch.getPosition(lookupWord);
      // The database position is a position in the full token list, so it is mapped into the index
      // of the current model. For the all-books model that index is the same number.
      wordList.setSelectedIndex(listModel.getFilteredIndex(pos));
      ensureWordVisible(wordList.getSelectedIndex());
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void handleDocumentChange(DocumentEvent e) {
    if (settingSearchText)
      return;
    updateSearchFromField(e.getType().equals(DocumentEvent.EventType.INSERT));
  }

  public void keyReleased(KeyEvent ke) {
  }

  public void keyPressed(KeyEvent e) {
    if (e.getSource() == searchField) {
      if (e.getKeyCode() == KeyEvent.VK_DOWN) {
        // The selection moves without a bounds check here. Moving the word changes the pending
        // search, so the old topic list is removed.
        wordList.setSelectedIndex(wordList.getSelectedIndex() + 1);
        removeTopicList();
        ensureWordVisible(wordList.getSelectedIndex());
      }
      else if (e.getKeyCode() == KeyEvent.VK_UP) {
        wordList.setSelectedIndex(wordList.getSelectedIndex() - 1);
        removeTopicList();
        ensureWordVisible(wordList.getSelectedIndex());
      }
    }
    // Enter from either the word list or the search field runs the search.
    if (e.getKeyCode() == KeyEvent.VK_ENTER &&
        (e.getSource() == wordList || e.getSource() == searchField))
      runSearch();
  }

  private void setSearchFieldText(String txt) {
    // While this flag is set, the document listener ignores the change, so text put into the field
    // by code does not start another word lookup or completion.
    settingSearchText = true;
    searchField.setText(txt);
    settingSearchText = false;
  }

  public void setSearchFocus() {
    searchField.requestFocus();
  }

  private void ensureWordVisible(int vis) {
    int first = wordList.getFirstVisibleIndex();
    int last = wordList.getLastVisibleIndex();
    // When the target is below the visible range, the list first scrolls about one page past it,
    // so the target ends up near the top. Example: with rows 10 to 19 visible and vis 20, row 28
    // is made visible first, then row 20.
    if ( (last - first) > 1 && vis > last)
      wordList.ensureIndexIsVisible(vis + (last - first - 1));
    wordList.ensureIndexIsVisible(vis);
  }

  public void removeTopicList() {
    remove(topicListPanel);
    validate();
  }

  public void setTopicList(int newCount, SearchTopic[] data) {
    topicCountLabel.setText(MessageFormat.format(Res.topicsFoundText,
        new String[] {Integer.toString(newCount)}));
    setBottomComponent(topicListPanel);
    topicList.setData(data);
    setDividerLocation(.5d);
    validate();
  }


  /**
   * Topics of the first array that are not in the second.
   */
  private SearchTopic[] subtractTopics(SearchTopic[] big, SearchTopic[] sub) {
    // Unlike intersect and union, this does not need sorted input. It keeps the order of big and
    // compares every pair, so the cost is big.length times sub.length.
    Vector items = new Vector();
    for (int i = 0; i < big.length; i++) {
      boolean found = true;
      for (int j = 0; j < sub.length; j++) {
        if (big[i].topicId == sub[j].topicId) {
          found = false;
          break;
        }
      }
      if (found)
        items.add(big[i]);
    }
    return (SearchTopic[])items.toArray(new SearchTopic[items.size()]);
  }

  /**
   * Topics found in both sorted arrays.
   */
  private SearchTopic[] intersectTopics(SearchTopic[] topicA,
                                        SearchTopic[] topicB) {
    Vector items = new Vector();
    // Both arrays must be sorted ascending by a. If they are not, matches are skipped without any
    // error. Example: [1,3,5] and [3,4,5] give [3,5].
    for (int ia = 0, ib = 0; ia < topicA.length && ib < topicB.length; ) {
      if (topicA[ia].topicId == topicB[ib].topicId) {
        items.add(topicA[ia]);
        ia++;
        ib++;
      }
      else if (topicA[ia].topicId > topicB[ib].topicId) {
        ib ++;
      }
      else if (topicA[ia].topicId < topicB[ib].topicId) {
        ia ++;
      }
    }
    return (SearchTopic[])items.toArray(new SearchTopic[items.size()]);
  }

  /**
   * Merge two sorted arrays of topics, dropping duplicates.
   */
  private SearchTopic[] unionTopics(SearchTopic[] topicA, SearchTopic[] topicB) {
    Vector items = new Vector();
    int ia = 0, ib = 0;
    // Both inputs must be sorted ascending by a. The result is then sorted too, and an id found in
    // both arrays appears once. Example: [1,3] and [2,3] give [1,2,3].
    for (; ia < topicA.length && ib < topicB.length; ) {
      if (topicA[ia].topicId == topicB[ib].topicId) {
        items.add(topicA[ia++]);
        ib++;
      }
      else if (topicA[ia].topicId > topicB[ib].topicId) {
        items.add(topicB[ib++]);
      }
      else {
        items.add(topicA[ia++]);
      }
    }
    // Only one of these two tail loops can still have elements left.
    for (; ia < topicA.length; ia++) {
      items.add(topicA[ia]);
    }
    for (; ib < topicB.length; ib++) {
      items.add(topicB[ib]);
    }
    return (SearchTopic[])items.toArray(new SearchTopic[items.size()]);
  }



  /**
   * Show the matching topics.
   * Process the SearchTopic array and show a reasonable UI.
   * @param topics SearchTopic[]
   */
  public void showTopic(SearchTopic[] topics) {
    try {
      // No hit shows a status message. One hit opens that topic directly. Several hits show the
      // topic list and also open the first topic.
      switch (topics.length) {
        case 0:
          // With no hits, the old topic list is removed, so previous results do not stay visible.
          removeTopicList();
          viewerFrame.updateStatus(
              MessageFormat.format(Res.noTopicMatchesMessage,
              new String[] {searchField.getText()}));
          break;
        case 1:
          removeTopicList();
          topicList.setSearchWords(null);
          viewerFrame.getBrowser().gotoLocation(topics[0].topicId, "",
                  searchToken.getSearchTextList());
          break;
        default:
          setTopicList(topics.length, topics);
          String[] words = searchToken.getSearchTextList();
          topicList.setSearchWords(words);
          ensureWordVisible(wordList.getSelectedIndex());

          viewerFrame.getBrowser().gotoLocation(topics[0].topicId, "", words);
          break;
      }
    }
    catch (Exception ex) {}
  }

  /**
   * Is a prefix string part of the full string, ignore case.
   * @param prefix String
   * @param fullString String
   * @return boolean
   */
  private boolean isPrefixIgnoreCase(String prefix, String fullString) {
    return fullString.toLowerCase().startsWith(prefix.toLowerCase());
  }

  /**
   * Insert into sorted vector.
   * @param v Vector
   * @param topic SearchTopic
   */
  private void insertSorted(Vector v, SearchTopic topic) {
    if (v.size() == 0) {
      v.add(topic);
      return;
    }
    // The vector is kept sorted by a with no repeated ids. A topic whose id is met at a probed
    // midpoint is dropped.
    int searchFor = topic.topicId;
    int min,max,mid;
    min = 0;
    max = v.size() - 1;
    mid = (max + min) / 2;
    int iterations = 0;
    while (min < max) {
      if (min == max)
        break;
      mid = (min + max) / 2;
      int midValue = ( (SearchTopic) v.get(mid)).topicId;
      if (searchFor == midValue)
        return;
      if (midValue > searchFor)
        max = mid;
      else
        min = mid;
      // The loop stops once min and max are next to each other. The three-way test below then
      // chooses the insertion slot among min, max and max + 1.
      if (min == max - 1)
        break;
    }
    if (searchFor < ((SearchTopic) v.get(min)).topicId)
      v.insertElementAt(topic, min);
    else if (searchFor > ((SearchTopic) v.get(max)).topicId)
      v.insertElementAt(topic, max + 1);
    else
      v.insertElementAt(topic, max);
  }

  /**
   * Display progress dialog and search a large number of topics.
   * @param topics SearchTopic[] an unresolved boolean search
   * @param searchText String the search text we're using for boolean
   */
  private void startSearchThread(SearchTopic[] topics, String searchText) {
    // The dialog is modal, so show() blocks until it is closed. Cancelling only sets a flag, which
    // the thread reads between topics.
    ProgressDialog pd = new ProgressDialog(viewerFrame, Res.searchProgressTitle, true);
    pd.setMessageLabel(Res.searchingInLabel);
    SearchThread thd = new SearchThread(pd, topics, searchText);
    thd.start();
    pd.setLocationRelativeTo(viewerFrame.getRootPane());
    pd.show();
    if (pd.isCanceled())
      thd.setStopped();
  }

  class SearchThread extends Thread {
    boolean stopped;
    ProgressDialog progressDialog;
    SearchTopic[] topics;
    String searchText;

    /**
     * Is the search stopped?
     * @return boolean
     */
    public synchronized boolean isStopped() {
      return stopped;
    }

    public synchronized void setStopped() {
      stopped = true;
    }

    /**
     * Set the progress message in the progress dialog, use invokeLater.
     * @param msg String
     */
    private void setProgressMessage(final String msg) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          progressDialog.setProgressMessage(msg);
        }
      });
    }

    private void setProgressValue(final int msg) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          progressDialog.setProgress(msg);
        }
      });
    }

    private void setProgressWithMax(final int val, final int max) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          progressDialog.setProgress(val, max);
        }
      });
    }

    /**
     * Return a filtered array of topics based on the search text and
     * the current bookset.
     * @param topics SearchTopic[]
     * @param searchText String the text we're looking for
     * @return SearchTopic[]
     */
    private SearchTopic[] filterTopics(SearchTopic[] topics, String searchText) {
      Vector filtered = new Vector();
      // The maximum is the topic count, and the progress value then goes up by one for each topic.
      setProgressWithMax(topics.length, 0);
      Bookset b = bookSetManager.getCurrentBookset();
      for (int i = 0; i < topics.length; i++) {
        setProgressValue(i);
        // Topics outside the current bookset are skipped before the stop flag is checked.
        if (!b.isUrlInSet(topics[i].topicId))
          continue;
        setProgressMessage(helpViewer.getFileName(topics[i].topicId));
        if (SearchParser.isTextIn(topics[i], searchText, false))
          filtered.add(topics[i]);
        if (isStopped())
          break;
      }
      return (SearchTopic[])filtered.toArray(new SearchTopic[filtered.size()]);
    }

    public void run() {
      // Filtering runs on this thread. The dialog and the result display are handed back to the
      // event thread.
      final SearchTopic[] filtered = filterTopics(topics, searchText);
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          if (progressDialog.isShowing())
            progressDialog.dispose();
          if (filtered.length == 0)
            viewerFrame.getBrowser().showNotFound(searchField.getText(),
                                                  Res.topicNotFoundText);
          SearchPanel.this.showTopic(filtered);
        }
      });
    }

    public SearchThread(ProgressDialog pd, SearchTopic[] topics, String searchText) {
      progressDialog = pd;
      this.topics = topics;
      this.searchText = searchText;
    }
  }

  /**
   * Print the file names of an array of topics.
   * @param topics SearchTopic[]
   */
  private void printFileNames(SearchTopic[] topics) {
    for (int i = 0; i < topics.length; i++)
      System.out.println(helpViewer.getFileName(topics[i].topicId));
  }

  /**
   * Is this word in the exclusion list?
   * @param singleWord String
   * @return boolean
   */
  private boolean isExcluded(String singleWord) {
    try {
      // The word counts as excluded only when the key found has exactly the same text as the word.
      Key key = dbSearch.exclusionTree.getKey();
      key.setElement(0, singleWord.toLowerCase());
      dbSearch.exclusionTree.findKey();
      if (!singleWord.equals(key.getStringElement(0)))
        return false;
      else
        return true;
    }
    catch (Exception ex) {}
    return false;
  }

  /**
   * Return a vector of topics found for the given phrase as one item.
   * @param phrase String text in quotes
   * @return SearchTopic[]
   */
  private SearchTopic[] findTopicsForPhrase(String phrase) {
    // The $CS$ marker is removed so it is not split into a search word.
    if (phrase.startsWith("$CS$"))
      phrase = phrase.substring("$CS$".length());

    // nab all words out of phrase
    SearchToken tokenTree = SearchText.parseSearchText(phrase);
    String[] splitTokens = tokenTree.getSearchTextList();
    SearchTopic[] bigFilter = null;
    for (int i = 0; i < splitTokens.length; i++) {
      String[] singles = splitWords(splitTokens[i]);
      for (int j = 0; j < singles.length; j++) {
        // Excluded words and one-character words are skipped, because a word with no topics would
        // otherwise empty the whole intersection. For the same reason, a word with no result
        // leaves the running set unchanged.
        if (isExcluded(singles[j]) || singles[j].length() <= 1)
          continue;
        SearchTopic[] result = findTopicsForWord(singles[j]);
        if (result.length != 0) {
          if (bigFilter == null)
            bigFilter = result;
          else
            bigFilter = intersectTopics(bigFilter, result);
        }
      }
    }
    if (bigFilter == null)
      return new SearchTopic[0];
    // Only a phrase that is the whole query is filtered on the progress thread, whose result is
    // shown as it is; inside AND, OR or NOT the filtered topics must be returned here.
    else if (bigFilter.length > 1 && searchToken.getFirstChild().isExact()
             && searchToken.getFirstChild().getNext() == null) {
      final SearchTopic[] topics = bigFilter;
      final String searchText = phrase;
      pendingTopicSearch = true;
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          startSearchThread(topics, searchText);
          // The flag is cleared only after the modal dialog returns, so it covers the whole time
          // the thread is running.
          pendingTopicSearch = false;
        }
      });
    }
    else {
      // check for the text in the topic & filter exclusions now
      Vector filtered = new Vector();
      // With one candidate, or inside a larger query, the full text is checked right here,
      // without a progress dialog.
      for (int i = 0; i < bigFilter.length; i++)
        if (SearchParser.isTextIn(bigFilter[i], phrase, false))
          filtered.add(bigFilter[i]);
      return (SearchTopic[])filtered.toArray(new SearchTopic[filtered.size()]);
    }
    return new SearchTopic[0];
  }

  /**
   * Split a string into an array of strings at whitespace & puncuation
   * breaks.
   * @param wholePhrase String
   * @return String[]
   */
  private String[] splitWords(String wholePhrase) {
    char[] chars = wholePhrase.toCharArray();
    Vector items = new Vector();
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < chars.length; i++) {
      // Every character that is not a letter or digit ends a word. Example: "don't-stop" gives
      // "don", "t" and "stop".
      if (Character.isLetterOrDigit(chars[i])) {
        buf.append(chars[i]);
      }
      else {
        if (buf.toString().trim().length() > 0)
          items.add(buf.toString());
        buf.setLength(0);
      }
    }
    if (buf.toString().trim().length() > 0)
      items.add(buf.toString());
    return (String[])items.toArray(new String[items.size()]);
  }

  /**
   * Sort the array numerically ascending order via exchange sort.
   * @param topics SearchTopic[]
   * @return SearchTopic[]
   */
  private SearchTopic[] sortTopics(SearchTopic[] topics) {
    // This sorts in place and returns the same array. A null array or one with fewer than two
    // elements is returned unchanged.
    if (topics == null || topics.length < 2)
      return topics;
    for (int i = 0; i < topics.length; i++) {
      for (int j = i + 1; j < topics.length; j++) {
        if (topics[i].topicId > topics[j].topicId) {
          SearchTopic save = topics[j];
          topics[j] = topics[i];
          topics[i] = save;
        }
      }
    }
    return topics;
  }


  /**
   * Find all topics under this word
   * @param singleWord String
   * @return SearchTopic[] of this word in the current bookset, sorted by URL ID
   */
  private SearchTopic[] findTopicsForWord(String singleWord) {
    Bookset currentBookset = BookSetManager.getBookSetManager().getCurrentBookset();
    Vector topics = new Vector();
    try {
      Key key = dbSearch.tokenTree.getKey();
      Key idKey = dbSearch.urlidTree.getKey();
      // Without a collator, the word is matched in lower case. With a collator, its collation key
      // bytes are used, matching how the token tree was built.
      if (dbSearch.collator == null) {
        singleWord = singleWord.toLowerCase();
        key.setElement(0, singleWord);
      }
      else {
        byte[] bkey = dbSearch.collator.getCollationKey(singleWord).toByteArray();
        key.setElement(0, bkey, bkey.length, true);
      }

      dbSearch.tokenTree.findKeyPosition();
      // findKeyPosition lands on the nearest token. A result that does not start with the word,
      // ignoring case, means the word has no entry.
      if (!isPrefixIgnoreCase(singleWord, key.getStringElement(1)))
        return new SearchTopic[0];
      int ofs = key.getIntElement(2);
      idKey.setElement(0, ofs);
      dbSearch.urlidTree.findKey(); // move pointer to first URL ID for word

      // walk db collecting the URLs of this word that are in the current bookset
      if (ofs >= 0) {
        Key urlIdKey = dbUrlList.idTree.getKey();
        do {
          int s = idKey.getIntElement(0);
          // Entries of the URL id tree are grouped by token offset. Reaching a different offset
          // ends this word's list.
          if (s != ofs)
            break;
          int it = idKey.getIntElement(1);
          urlIdKey.setElement(0, it);
          dbUrlList.idTree.findKey();
          if (currentBookset.isUrlInSet(it)) {
            String url = urlIdKey.getStringElement(3).trim();
            insertSorted(topics, new SearchTopic(url,it,null));
          }
        }
        while (dbSearch.urlidTree.nextKey() != Key.FOUND_NOTHING);
      }
    }
    catch (Exception ex) {}
    // insertSorted already keeps order. The final sort makes sure the ascending order that
    // intersect and union need is in place.
    return sortTopics(
        (SearchTopic[]) topics.toArray(new SearchTopic[topics.size()]));
  }

  /**
   * Resolve a search token to an array of matching topic elements.
   * Filters the results using inclusion/exclusion options based on
   * the embedded search tokens.
   * @param token SearchToken
   * @return SearchTopic[]
   */
  private SearchTopic[] resolveTopics(SearchToken token) {
    // A leaf token is a word, or a phrase when it is exact.
    if (token.getTokenText() != null) {
      if (token.isExact())
        return findTopicsForPhrase(token.getTokenText());
      else
        return findTopicsForWord(token.getTokenText());
    }
    SearchTopic[] runningResults = null;
    if (token.getFirstChild() == null)
      return new SearchTopic[0];
    SearchToken child = token.getFirstChild();

    // walk children from left to right, at each level process the operator
    while (child != null) {
      // recurse to resolve topics for the child, all grand-children first
      SearchTopic[] childResults = resolveTopics(child);
      // The first child only seeds the result, so its operator is ignored. Operators apply
      // strictly from left to right with no precedence. Example: a OR b NOT c gives (a OR b) minus
      // c.
      if (runningResults == null)
        runningResults = childResults;
      else if (child.isUnion())
        runningResults = unionTopics(runningResults, childResults);
      else if (child.isExcluding())
        runningResults = subtractTopics(runningResults, childResults);
      else // intersection if no other operator is specified.
        runningResults = intersectTopics(runningResults, childResults);
      // An operator child with no children gives an empty array, not null.
      child = child.getNext();
    }
    return runningResults;
  }


  /**
   * Run a search with the currently selected word.
   */
  private void runSearch() {
    try {
      if (searchText.length() == 0)
        return;
      // The partly typed last word is completed from the selected list word before parsing.
      searchText = SearchText.makeWholeSearchString(searchText,
                                        (String)wordList.getSelectedValue());
      setSearchFieldText(searchText);
      // Deferring the parse lets the field update above finish before the search reads the text.
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
        searchToken = SearchText.parseSearchText(searchText);
        SearchTopic[] topics = resolveTopics(searchToken);
        // An empty result while a phrase search is pending is not a real miss, so no "not found"
        // page is shown.
        if (topics.length == 0 && !pendingTopicSearch) {
          viewerFrame.getBrowser().
              showNotFound(searchField.getText(), Res.topicNotFoundText);
        }
        SearchPanel.this.showTopic(topics);
        }
      });
    }
    catch (Exception ex) {}
  }

  class BooksetListModel extends LocalListModel {
    Bookset bookset;
    public BooksetListModel(String booksetName) {
      super();
      bookset = BookSetManager.getBookSetManager().getBookset(booksetName);
    }

    public int getSize() {
      // -1 marks a size that has not yet been computed. The count is read once for each model, and
      // a new model is built when the bookset changes.
      if (cachedSize == -1)
        cachedSize = bookset.getTokenCount();
      return cachedSize;
    }

    public int getFilteredIndex(int realIndex) {
      // This maps a token id in the full list to its row in this bookset's list. getRealIndex does
      // the reverse mapping.
      return bookset.getRelativeTokenId(realIndex);
    }

    public int getRealIndex(int filteredIndex) {
      return bookset.getRealTokenId(filteredIndex);
    }
  }

  /**
   * JList model that browses the Btree of tokens, caches the token count.
   */
  class LocalListModel implements ListModel {

    int cachedSize = -1;

    public void removeListDataListener(ListDataListener l) {
    }

    public void addListDataListener(ListDataListener l) {
    }

    public int getFilteredIndex(int realIndex) {
      return realIndex;
    }

    public int getRealIndex(int filteredIndex) {
      return filteredIndex;
    }


    /**
     * Get the element at the given index.
     * @param index int
     * @return Object
     */
    public Object getElementAt(int index) {
      String word = null;
      try {
        int segment = getRealIndex(index);
        // The list index is mapped to a token position. A lookup failure gives a null element.
        dbSearch.tokenTree.findPosition(segment);
        word = dbSearch.tokenTree.getKey().getStringElement(1);
      }
      catch (Exception ex) {}
      return word;
    }

    /**
     * Returns the length of the list.
     * @return int
     */
    public int getSize() {
      if (cachedSize == -1) {
        try {
          cachedSize = dbSearch.tokenTree.getCount();
        }
        catch (Exception ex) {
          // When the count cannot be read, the list is shown as empty, and that result is cached.
          cachedSize = 0;
        }
      }
      return cachedSize;
    }
  }

  /**
   * Reset the word list to the beginning.
   */
  private void resetWordList() {
    try {
      wordList.setFixedCellWidth(200);
      wordList.setFixedCellHeight(16);
      // booksetChanged does not use its event argument, so null is passed here to install the
      // model for the current bookset.
      booksetChanged(null);
      wordList.setSelectedIndex(0);
    }
    catch (Exception ex) {
      // If the list cannot be set up, the field is cleared.
      searchField.setText("");
    }
  }


  /**
   * Create and initialize the topic pane.
   * @return JPanel
   */
  private JPanel createTopicPanel() {
    JPanel panel = new JPanel();
    topicCountLabel = new JLabel();
    topicList = new TopicList(viewerFrame);
    topicList.setFromSearch(true);
    JScrollPane sp = new JScrollPane();
    sp.getViewport().setView(topicList);
    panel.setLayout(new BorderLayout());
    panel.add(topicCountLabel, BorderLayout.NORTH);
    panel.add(sp, BorderLayout.CENTER);
    topicList.addKeyListener(this);
    topicList.addMouseListener(this);
    return panel;
  }


  /**
   * Create and initialize the word pane.
   * @return JPanel
   */
  private JPanel createWordPanel() {
    JPanel panel = new JPanel();
    JLabel labelwords = new JLabel(Res.chooseMatchLabel);
    wordList = new JList();
    JScrollPane sp = new JScrollPane();
    sp.getViewport().setView(wordList);
    panel.setLayout(new BorderLayout());
    panel.add(labelwords, BorderLayout.NORTH);
    panel.add(sp, BorderLayout.CENTER);
    wordList.addKeyListener(this);
    wordList.addMouseListener(this);
    return panel;
  }

  /**
   * Create the UI for the search entry component.
   * @return JPanel
   */
  private JPanel createSearchPanel() {
    JPanel ret = new JPanel();
    JPanel hack = new JPanel();
    JLabel label = new JLabel(Res.typeKeywordsLabel);

    JButton advancedButton = new JButton(Res.tipsText);
    // The mnemonic is the first character of Res.tipsMnemonic, so that string must not be empty.
    advancedButton.setMnemonic(Res.tipsMnemonic.charAt(0));
    advancedButton.setToolTipText(Res.searchTipsToolTip);
    advancedButton.setBorder(new EmptyBorder(1,1,1,1));
    advancedButton.setForeground(Color.blue);
    advancedButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The help page on disk is preferred. Otherwise the copy packaged with the classes is
        // shown.
        if (new File(helpViewer.getHelpBase(), SEARCH_HELP_FILE).exists())
          viewerFrame.getBrowser().gotoLocation(SEARCH_HELP_FILE);
        else
          viewerFrame.getBrowser().htmlAppend(ClassLookupFallback.getResourceStream(getClass(), SEARCH_HELP_FILE),
                                              "text/html");

      }
    });

    hack.setLayout(new FlowLayout(FlowLayout.LEFT));
    hack.add(label);
    hack.add(advancedButton);
    hack.setAlignmentX(2.0F);
    searchField = new JTextField();

    searchField.addKeyListener(this);
    searchField.getDocument().addDocumentListener(new DocumentListener() {
      public void changedUpdate(DocumentEvent e) {
        handleDocumentChange(e);
      }
      public void removeUpdate(DocumentEvent e) {
        handleDocumentChange(e);
      }
      public void insertUpdate(DocumentEvent e) {
        handleDocumentChange(e);
      }
    });
    ret.setLayout(new GridLayout(2,1));
    ret.add(hack);
    ret.add(searchField);
    return ret;
  }

  /**
   * Release search panel.
   */
  void release() {
    bookSetManager.removeBooksetListener(this);
    try {
      if (topicListPanel != null)
        topicListPanel.removeAll();
      if (searchField != null)
        searchField.removeKeyListener(this);
      if (wordList != null) {
        wordList.removeKeyListener(this);
        wordList.removeMouseListener(this);
        // An empty model drops the list's reference to the database-backed model before the fields
        // are cleared below.
        wordList.setModel(new DefaultListModel());
        topicList.removeKeyListener(this);
        topicList.removeMouseListener(this);
      }
      if (topicCountLabel != null)
        topicCountLabel.removeAll();
      removeAll();
      setBottomComponent(null);
      setTopComponent(null);
    }
    catch (Exception ex) {}

    topicListPanel = null;
    dbSearch = null;
    dbUrlList = null;
    viewerFrame = null;
    listModel = null;
    searchField = null;
    searchText = null;
    wordList = null;
    topicList = null;
    topicCountLabel = null;
    setBorder(null);
  }

  /**
   * Set the focus to the text entry field.
   */
  protected void focusEntry() {
    searchField.requestFocus();
  }

  /**
   * Create the panes.
   */
  void initialize() {
    if (initialized)
      return;
    initialized = true;
    Font f;
    try {
      // The guard makes repeated calls do nothing, so the panes and the bookset listener are
      // created only once per panel.
      f = FontDescriptor.parse("Dialog-PLAIN-12", new Font("Dialog", Font.PLAIN, 12));
    }
    catch (Exception ex) {
      f = new Font("Dialog", Font.PLAIN, 12);
    }
    setFont(f);
    setDividerSize(3);
    setBorder(BorderFactory.createEmptyBorder(4,4,4,4));

    JPanel top = new JPanel(new BorderLayout(0,4));
    topicListPanel = createTopicPanel();
    JPanel searchPanel = createSearchPanel();
    JPanel wordPanel = createWordPanel();

    top.add(searchPanel, BorderLayout.NORTH);
    top.add(wordPanel, BorderLayout.CENTER);
    setTopComponent(top);

    wordList.setFont(f);

    searchText = "";
    resetWordList();
    // The listener is registered last, after wordList exists, because booksetChanged uses it.
    bookSetManager.addBooksetListener(this);
  }

  /**
   * Create a Search User Panel.
   */
  public SearchPanel(ViewerFrame vf) {
    super(VERTICAL_SPLIT);
    helpViewer = HelpSystem.getHelpSystem().getHelpViewer();
    bookSetManager = BookSetManager.getBookSetManager();
    viewerFrame = vf;
    dbSearch = helpViewer.getDbSearch();
    dbUrlList = helpViewer.getDbUrlList();
  }
}
