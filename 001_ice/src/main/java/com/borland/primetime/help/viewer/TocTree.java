/*
 * Shows the help table of contents as a lazily built tree read from DbToc indexes. topicTree maps
 * a topic name to its id, idTree maps an id to its name, and childTree lists parent and child id
 * pairs. urlTree gives a topic's url id, which urlList.idTree turns into a book name. Each
 * TocTreeNode queries its children on first use and keeps only those in the current bookset.
 * Selecting a topic programmatically rebuilds its ancestor chain from the child records and walks
 * down by name, with adjusting set so TocPanel does not navigate again.
 */
package com.borland.primetime.help.viewer;

import com.borland.primetime.help.dataset.db.Key;
import com.borland.primetime.help.helpdb.DbToc;
import com.borland.primetime.help.helpdb.DbUrlList;
import com.brabetix.runtimehelp.ClassLookupFallback;

import java.awt.Component;
import java.util.EmptyStackException;
import java.util.Stack;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class TocTree extends JTree implements BooksetListener
{
  DbUrlList urlList;
  DbToc toc;

  private BookSetManager bookSetManager = BookSetManager.getBookSetManager();

  static BookSetManager bookSetOf(TocTree toctree)
  {
    return toctree.bookSetManager;
  }

  /**
   * Rebuilds the tree when the current bookset changes.
   *
   * @param ev BooksetEvent
   */
  public void booksetChanged(BooksetEvent ev)
  {
    // Rebuilds from a new root, because each node caches its child list after the first load.
    TocTreeNode rootNode = new TocTreeNode(HelpViewer.ROOT, false);
    rootNode.loadChildren(true);
    setModel(new DefaultTreeModel(rootNode));
  }

  public int getMaxTopicId()
  {
    return maxTopicId;
  }

  public int getCurrentTopicId()
  {
    return currentTopicId;
  }

  public void setCurrentTopicId(int currentTopicId)
  {
    this.currentTopicId = currentTopicId;
  }

  private int maxTopicId;
  private int currentTopicId;
  /**
   * Set around the selection and collapse calls made here; TocPanel's listener ignores events
   * while it is true.
   */
  boolean adjusting;

  /**
   * Positions childTree at parentId and steps through the following records while element 0 still
   * equals parentId, returning true when one lists childId. Leaving that run of records or
   * reaching the end returns false.
   */
  private boolean isChildOf(int parentId, int childId) throws Exception
  {
    Key childKey = toc.childTree.getKey();
    childKey.setElement(0, parentId);
    toc.childTree.findKey();
    do
    {
      if (childKey.getIntElement(0) == parentId)
      {
        if (childKey.getIntElement(1) == childId)
          return true; //found the parent
        else
          if (toc.childTree.nextKey() == Key.FOUND_NOTHING)//go to the next record
            return false;//failed
      }
      else
        return false;//failed
    }while(true);
  }

  /**
   * Tries every lower id from id - 1 down to 1 and returns the first that lists id as a child,
   * else -1. For example, for id 7 with parent 4 it tests 6, 5 and 4.
   */
  private int findParentId(int id) throws Exception
  {
    int theId = id - 1;
    while (theId > 0)
    {
      if (isChildOf(theId, id))
        break;
      theId--;
    }
    return theId <= 0 ? -1 : theId;//return parent id
  }

  /**
   * Loads parent's children if not done yet, then returns the first child with an equal name, or
   * null.
   */
  private TocTreeNode findChildNode(TocTreeNode parent, String name)
  {
    parent.loadChildren(false);
    //the parent node must be non-leaf node
    for (int i = 0; i < parent.getChildCount(); i++)
    {
      TocTreeNode child = (TocTreeNode)parent.getChildAt(i);
      if (child.name.equals(name))
        return child;//found it
    }
    return null;//can't find
  }

  void selectTopicById(int topicId)
  {
    try
    {
      currentTopicId = topicId;
      //stack the topicId and its parents
      Stack parents = new Stack();
      int id = topicId;
      while (id != -1)
      {
        parents.push(new Integer(id));
        id = findParentId(id);
      }
      //find the path
      Key idKey = toc.idTree.getKey();
      TocTreeNode root = (TocTreeNode)getModel().getRoot();
      TocTreeNode parent = root;
      TreePath path = new TreePath(root);
      while (true)
      {
        try
        {
          // Each id is turned into its name through idTree and matched among the current node's
          // children. An unmatched name ends the walk with the path found so far, and an empty
          // stack ends it normally.
          int pid = ( (Integer)parents.pop()).intValue();
          idKey.setElement(0, pid);
          toc.idTree.findKey();
          String pname = idKey.getStringElement(1);
          parent = findChildNode(parent, pname);
          if (parent != null)
            path = path.pathByAddingChild(parent);
          else
            break;
        }
        catch (EmptyStackException ese)
        {
          break;
        }
      }

      //collapse all
      for (int i = 0; i < root.getChildCount(); i++)
      {
        // Collapses by row index with adjusting set so the listener ignores it.
        adjusting = true;
        collapseRow(i);
        adjusting = false;
      }

      //expand the path
      expandPath(path);
      scrollPathToVisible(path);
      // Setting adjusting keeps TocPanel's listener from loading the topic a second time.
      adjusting = true;
      setSelectionPath(path);
      adjusting = false;
    }
    catch (Exception exc)
    {
      //do nothing;
    }
  }
  
  /**
   * Returns the topic id found, or -1, in which case nothing is selected.
   */
  int selectTopicByName(String name, String url)
  {
    //find the topic id according to topic name
    int topicId = findTopicId(name, url);
    if (topicId != -1)
      selectTopicById(topicId);//found
    return topicId;
  }

  /**
   * Finds the id of a topic whose name matches and whose book name equals url; of several
   * consecutive ids with that name and book, it returns the last. Any failure or exception gives
   * -1.
   */
  int findTopicId(String name, String url)
  {
    try
    {
      //trim the name first
      String _name = name.trim();
      
      Key topicKey = toc.topicTree.getKey();
      Key urlKey = toc.urlTree.getKey();

      int topicId = lookupTopic(topicKey, _name);
      if (topicId == -1)//failed find
      {
        //try lookup topic again using Key with space 
        _name = _name + " "; 
        // A failed lookup is retried with trailing spaces added: for Foo, the keys tried are Foo,
        // Foo with one space, then Foo with four spaces.
        topicId = lookupTopic(topicKey, _name);
        
        if (topicId == -1)//try more spaces
        {
          _name = _name + " ";
          topicId = lookupTopic(topicKey, _name + "  ");
        }
      }

      if (topicId == -1)
        return topicId;//failed

      int urlId;
      // Takes the url id of the topic found and reads that url's book name.
      urlKey.setElement(0, topicId);
      toc.urlTree.findKey();
      urlId = urlKey.getIntElement(1);
      
      Key idKey = urlList.idTree.getKey();
      idKey.setElement(0, urlId);
      urlList.idTree.findKey();
      String bookName = idKey.getStringElement(1);
      if (!bookName.equals(url))
      {
        // Steps through later topicTree records: a different name ends the search with -1, an
        // equal name whose book matches url is taken, and running out of records gives -1.
        do
        {
          if (toc.topicTree.nextKey() == Key.FOUND_NOTHING)
          {
            topicId = -1;
            break;
          }
          else
          {
            String text = topicKey.getStringElement(0).trim();
            if (_name.trim().equals(text)) //if found the topic
            {
              topicId = topicKey.getIntElement(1);
              urlKey.setElement(0, topicId);
              toc.urlTree.findKey();
              //find the book name
              urlId = urlKey.getIntElement(1);
              idKey.setElement(0, urlId);
              urlList.idTree.findKey();
              bookName = idKey.getStringElement(1);      

              if (bookName.equals(url))
                break;//found topic
            }
            else
            {
              return -1;              
            }
          }
        }
        while (true);
      }

      //now to find the exact topicId
      if (topicId != -1)
      {
        // Starting from the next id, keeps moving topicId forward while idTree has a record with
        // that id, the same trimmed name and the same book. For example, ids 12 and 13 both named
        // Intro in book url give 13.
        Key key = toc.idTree.getKey();
        String goodName = _name.trim();
        for (int i = topicId+1; ; i++)
        {
          key.setElement(0, i);
          toc.idTree.findKey();
          String iname = key.getStringElement(1).trim();
          if (key.getIntElement(0) != i || !goodName.equals(iname))
          {
            break;
          }
          else
          {
            urlKey.setElement(0, i);
            toc.urlTree.findKey();
            idKey.setElement(0, urlKey.getIntElement(1));
            urlList.idTree.findKey();
  
            if (!idKey.getStringElement(1).equals(url))
            {
              break;
            }
            else
              topicId = i;
          }
        }
      }
      return topicId;
    }
    catch (Exception exc1)
    {
    }
    return -1;
  }
  
  /**
   * Looks up name in topicTree; a FOUND_LESS_THAN result still counts when the record's trimmed
   * key equals name. Returns element 1, the topic id, on a match, else -1.
   */
  int lookupTopic(Key topicKey, String name) throws Exception
  {
    topicKey.setElement(0, name);
    int findRes = toc.topicTree.findKey();
    
    //check the result
    if (findRes == Key.FOUND_LESS_THAN)
    {
      //test if the name equals to the one in the file
      String text = topicKey.getStringElement(0).trim();
      if (name.equals(text)) //if found the topic
      {
        findRes = Key.FOUND_EXACT;
      }
    }

    return findRes == Key.FOUND_EXACT? topicKey.getIntElement(1) : -1;    
  }

  /**
   * Drops the renderer and the DbToc reference; nodes read toc through owner and load nothing once
   * it is null.
   */
  protected void clearAll()
  {
    setCellRenderer(null);
    cellRenderer = null;
    toc = null;
  }

  /**
   * Creates a new renderer after the look and feel changes so it picks up the new defaults.
   */
  public void updateUI()
  {
    super.updateUI();
    cellRenderer = new LocalCellRenderer();
    setCellRenderer(cellRenderer);
  }

  public String getTopicName(TreePath path)
  {
    Object obj = path.getLastPathComponent();
    if (obj instanceof TocTreeNode)
    {
      TocTreeNode node = (TocTreeNode)obj;
      return node.name;
    }
    return null;
  }

  private LocalCellRenderer cellRenderer;
  public TocTree(DbToc toc) throws SecurityException
  {
    super((TreeModel)null);
    this.toc = toc;
    if (toc.topicTree != null)
      maxTopicId = toc.topicTree.getCount() - 1;
    this.urlList = HelpSystem.getHelpSystem().getHelpViewer().getDbUrlList();
    
    this.putClientProperty("JTree.lineStyle", "Angled");
    // The hidden root loads with checkBook true, so only its direct children can become book nodes
    // with book icons.
    TocTreeNode topTocNode = new TocTreeNode(HelpViewer.ROOT, false);
    topTocNode.loadChildren(true);
    TreeModel tm = new DefaultTreeModel(topTocNode);
    setModel(tm);
    getSelectionModel().setSelectionMode(javax.swing.tree.TreeSelectionModel.
                                         SINGLE_TREE_SELECTION);
    setRootVisible(false);
    setLargeModel(true);
    setShowsRootHandles(false);
    cellRenderer = new LocalCellRenderer();
    setCellRenderer(cellRenderer);

    // Binds the accelerators of six help actions to this tree while it has focus; actions without
    // an accelerator are skipped.
    ActionManager actionManager = ActionManager.getActionManager();
    Action action = actionManager.getAction( HelpActions.NEXTTOPIC );
    KeyStroke accelerator = (KeyStroke)action.getValue( Action.ACCELERATOR_KEY );
    if( accelerator != null ) {
      registerKeyboardAction( action, accelerator, WHEN_FOCUSED );
    }
    action = actionManager.getAction( HelpActions.PREVIOUSTOPIC );
    accelerator = (KeyStroke)action.getValue( Action.ACCELERATOR_KEY );
    if( accelerator != null ) {
      registerKeyboardAction( action, accelerator, WHEN_FOCUSED );
    }

    action = actionManager.getAction( HelpActions.BACK );
    accelerator = (KeyStroke)action.getValue( Action.ACCELERATOR_KEY );
    if( accelerator != null ) {
      registerKeyboardAction( action, accelerator, WHEN_FOCUSED );
    }
    action = actionManager.getAction( HelpActions.FORWARD );
    accelerator = (KeyStroke)action.getValue( Action.ACCELERATOR_KEY );
    if( accelerator != null ) {
      registerKeyboardAction( action, accelerator, WHEN_FOCUSED );
    }
    
    action = actionManager.getAction( HelpActions.SYNCTOC );
    accelerator = (KeyStroke)action.getValue( Action.ACCELERATOR_KEY );
    if( accelerator != null ) {
      registerKeyboardAction( action, accelerator, WHEN_FOCUSED );
    }
    action = actionManager.getAction( HelpActions.HOME );
    accelerator = (KeyStroke)action.getValue( Action.ACCELERATOR_KEY );
    if( accelerator != null ) {
      registerKeyboardAction( action, accelerator, WHEN_FOCUSED );
    }
    bookSetManager.addBooksetListener(this);
  }

  protected class LocalCellRenderer extends DefaultTreeCellRenderer
  {
    private ImageIcon openIcon;
    private ImageIcon closedIcon = new ImageIcon(
        ClassLookupFallback.getResourceUrl(this.getClass(), "image/closedbook.gif"));

    public Component getTreeCellRendererComponent(JTree tree,
                                                  Object value,
                                                  boolean sel,
                                                  boolean expanded,
                                                  boolean leaf,
                                                  int row,
                                                  boolean hasFocus)
    {

      super.getTreeCellRendererComponent(
          tree, value, sel, expanded, leaf, row, hasFocus);
      if (value instanceof TocTreeNode)
      {
        TocTreeNode node = (TocTreeNode) value;
        // Book nodes show an open or closed book icon depending on whether they are expanded;
        // other nodes show no icon.
        setIcon(node.isBook ? (expanded ? openIcon : closedIcon) : null);
      }
      return this;
    }

    protected LocalCellRenderer()
    {
      super();
      openIcon = new ImageIcon(
          ClassLookupFallback.getResourceUrl(this.getClass(), "image/openbook.gif"));
    }
  }

  protected class TocTreeNode extends DefaultMutableTreeNode
  {
    private final TocTree owner;
    protected boolean isBook;
    protected boolean checkForChildren;
    protected boolean hasChildren;
    protected String name;

    /**
     * Runs its query once, guarded by checkForChildren, and later calls return the stored
     * hasChildren whatever checkBook is. It finds this node's id by name in topicTree, then walks
     * the childTree records for that id, looking up each child's name and url record.
     */
    boolean loadChildren(boolean checkBook)
    {
      if (checkForChildren)
      {
        return hasChildren;
      }
      checkForChildren = true;
      try
      {
        int topicId;
        Key topicKey = null;
        if (owner.toc == null) {
          hasChildren = false;
        }
        else if (owner.toc.topicTree == null) {
          hasChildren = false;
        }
        else {
          topicKey = owner.toc.topicTree.getKey();
        }
        if (topicKey != null)
        {
          topicKey.setElement(0, name);
          owner.toc.topicTree.findKey();
          topicKey.getStringElement(0);
          topicId = topicKey.getIntElement(1);
          Key childKey = owner.toc.childTree.getKey();
          childKey.setElement(0, topicId);
          owner.toc.childTree.findKey();
          Key idKey = owner.toc.idTree.getKey();
          while (childKey.getIntElement(0) == topicId)
          {
            int childId = childKey.getIntElement(1);
            if (childId != -1)
            {
              idKey.setElement(0, childId);
              owner.toc.idTree.findKey();
              int id2 = idKey.getIntElement(0);
              String key = idKey.getStringElement(1);
              owner.toc.urlKey.setElement(0, childId);
              owner.toc.urlTree.findKey();
              // A child is kept if checkBook is set and its name is a book in the current bookset,
              // or its name is a book entry there, or its url id is in it.
              if ((checkBook && bookSetOf(owner).isBookInCurrentBookset(key)) ||
                  bookSetOf(owner).isBookEntryInCurrentBookset(key) ||
                  bookSetOf(owner).isUrlInCurrentBookset(owner.toc.urlKey.getIntElement(1)))
              {
                // The child's isBook copies checkBook, so children loaded by isLeaf or
                // findChildNode, which pass false, are never books.
                TocTreeNode toAdd = owner.new TocTreeNode(key, checkBook);
                add(toAdd);
                hasChildren = true;
              }
            }
            if (owner.toc.childTree.nextKey() == Key.FOUND_NOTHING)
              break;
          }
        }
      }
      catch (Exception exc)
      {
        return false;
      }
      return hasChildren;
    }

    public String toString()
    {
      return name;
    }

    public boolean getAllowsChildren()
    {
      return true;
    }

    /**
     * Asking whether a node is a leaf triggers its child load, which is how the tree expands
     * lazily.
     */
    public boolean isLeaf()
    {
      if (checkForChildren)
      {
        return !hasChildren;
      }
      else
      {
        boolean load = loadChildren(false);
        boolean xx = !load;
        return xx;
      }
    }

    public TocTreeNode(String name, boolean isBook)
    {
      super();
      this.owner = TocTree.this;
      this.name = name;
      hasChildren = false;
      checkForChildren = false;
      this.isBook = isBook;
    }
  }





}
