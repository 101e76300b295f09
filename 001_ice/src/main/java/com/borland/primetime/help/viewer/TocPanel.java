/*
 * Hosts the table-of-contents tree and turns its selections into browser navigation. The
 * constructor shows an empty text pane until initTree builds the TocTree once. A selection in the
 * tree is mapped from topic name to topic id, then to a url id and book id, which are passed to
 * the viewer's browser. reset detaches and clears the tree.
 */
package com.borland.primetime.help.viewer;

import com.borland.primetime.help.dataset.db.Key;
import com.borland.primetime.help.helpdb.DbToc;
import com.borland.primetime.help.helpdb.DbUrlList;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

public class TocPanel extends JPanel
{
  JScrollPane scrollPane = new JScrollPane();
  TocTree tree;
  LocalTreeSelectionListener selectionListener;
  DbUrlList urlList;

  DbToc toc;
  boolean built;

  ViewerFrame viewer;

  protected void clearTocSelection()
  {
    tree.clearSelection();
  }

  /**
   * Looks up the url record for topicId: element 1 is the url id and element 2 the book id. Any
   * failed lookup or exception is dropped, leaving the browser where it was.
   */
  public void showTopic(int topicId)
  {
    try
    {
      tree.setCurrentTopicId(topicId);
      Key key = toc.urlTree.getKey();
      key.setElement(0, topicId);
      toc.urlTree.findKey();
      int urlId = key.getIntElement(1);
      String bookId = key.getStringElement(2);
      viewer.getBrowser().gotoLocation(urlId, bookId);
    }
    catch (Exception e)
    {
    }
  }

  public void showTopic(String text)
  {
    try
    {
      // Resolves the name to a topic id through topicTree first, then continues as showTopic(int)
      // does.
      Key idKey = toc.topicTree.getKey();
      Key urlKey = toc.urlTree.getKey();

      idKey.setElement(0, text);
      toc.topicTree.findKey();
      int topicId = idKey.getIntElement(1);
      tree.setCurrentTopicId(topicId);

      urlKey.setElement(0, topicId);
      toc.urlTree.findKey();
      int urlId = urlKey.getIntElement(1);
      String bookId = urlKey.getStringElement(2);

      viewer.getBrowser().gotoLocation(urlId, bookId);
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Does not clear built, so a later initTree call returns without rebuilding.
   */
  void reset()
  {
    if (tree != null)
    {
      tree.removeTreeSelectionListener(selectionListener);
      tree.clearAll();
    }
    toc = null;
    urlList = null;
    selectionListener = null;
    tree = null;
    setBorder(null);
  }



  void initTree()
  {
    if (built)
      return;

    built = true;
    // Falls back to plain Dialog 12 if parsing throws.
    Font font = null;
    try
    {
      font = FontDescriptor.parse("Dialog-PLAIN-12", new Font("Dialog", 0, 12));
    }
    catch (Exception fdoe)
    {
      font = new Font("Dialog", 0, 12);
    }
    tree = new TocTree(toc);
    tree.setFont(font);
    selectionListener = new LocalTreeSelectionListener();
    tree.addTreeSelectionListener(selectionListener);
    // Replaces the placeholder text pane in the viewport.
    scrollPane.getViewport().add(tree);
    validate();
  }

  public TocPanel(ViewerFrame viewer)
  {
    this.viewer = viewer;
    toc = HelpSystem.getHelpSystem().getHelpViewer().getDbToc();
    urlList = HelpSystem.getHelpSystem().getHelpViewer().getDbUrlList();
    
    setLayout(new BorderLayout());
    add(scrollPane, BorderLayout.CENTER);
    setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
    scrollPane.getViewport().add(new JTextPane());
  }


  class LocalTreeSelectionListener implements TreeSelectionListener
  {
    private final TocPanel tocPanel;
    LocalTreeSelectionListener()
    {
      tocPanel = TocPanel.this;
    }

    public void valueChanged(TreeSelectionEvent tse)
    {
      // adjusting is set while TocTree selects rows itself, so those changes do not navigate
      // again; only a single selected row triggers showTopic.
      if (tocPanel.tree.adjusting)
        return;
      int[] selections = tocPanel.tree.getSelectionRows();
      if (selections != null && selections.length == 1)
      {
        TreePath path = tse.getPath();
        String text = tocPanel.tree.getTopicName(path);
        tocPanel.showTopic(text);
      }

    }
  }
}
