/*
 * Builds the viewer's navigation side: a toolbar pane above a tabbed pane with contents, index and
 * find tabs. Most public methods pass straight through to the toolbar pane or the contents tree.
 * Selecting a tab sets it up lazily: the contents tree at once, and the index and search panels
 * later on the event thread, followed by focus. The constructor builds the layout, installs the
 * tab listener, builds the tree for the contents tab shown first, and adds itself as key listener
 * on every component to swallow Alt+F6.
 */
package com.borland.primetime.help.viewer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class NavPanel extends JPanel implements KeyListener {
  ViewerFrame viewerFrame;

  HelpToolBarPane toolBarPane;
  LocalChangeListener changeListener;
  private TocPanel tocPanel;
  private IndexPanel indexPanel;
  private JTabbedPane tabbedPane;
  private JPanel contentPanel;

  private Font font;
  private SearchPanel searchPanel;

  public boolean isShowToolbar() {
    return toolBarPane.isShowToolbar();
  }

  public boolean isShowSubsetBar() {
    return toolBarPane.isShowSubsetBar();
  }

  public boolean isShowAddressBar() {
    return toolBarPane.isShowAddressBar();
  }

  /**
   * validate re-lays out the panel after a bar is shown or hidden.
   */
  public void setShowToolbar(boolean show) {
    toolBarPane.setShowToolbar(show);
    validate();
  }

  public void setShowSubsetBar(boolean show) {
    toolBarPane.setShowSubsetBar(show);
    validate();
  }

  public void setShowAddressBar(boolean show) {
    toolBarPane.setShowAddressBar(show);
    validate();
  }

  public void gotoTopic(int topicId) {
    // Shows the topic and also selects its node in the contents tree.
    tocPanel.showTopic(topicId);
    tocPanel.tree.selectTopicById(topicId);
  }

  public int getMaxTopicId() {
    return tocPanel.tree.getMaxTopicId();
  }

  public void setCurrentTopicId(int id) {
    tocPanel.tree.setCurrentTopicId(id);
  }

  public int getCurrentTopicId() {
    return tocPanel.tree.getCurrentTopicId();
  }

  public int getTopicId(String bookRootUrl, String topicUrl) {
    return tocPanel.tree.findTopicId(bookRootUrl, topicUrl);
  }

  public int syncToc(String bookRootUrl, String topicUrl) {
    // -1 means no tree node matched; only a match switches to the contents tab, which fires the
    // change listener and runs initTree.
    int topicId = tocPanel.tree.selectTopicByName(bookRootUrl, topicUrl);
    if (topicId != -1) {
      tabbedPane.setSelectedIndex(0);
    }
    return topicId;
  }

  void applyFocusFlags(boolean on, boolean off) {
  }

  public void keyReleased(KeyEvent e) {
  }

  public void keyTyped(KeyEvent e) {
  }

  public void keyPressed(KeyEvent e) {
    // Alt+F6 is consumed; any other key passes through untouched.
    if (e.getKeyCode() == KeyEvent.VK_F6 && e.isAltDown()) {
      e.consume();
    }  
  }

  /**
   * Walks the component tree recursively and registers on each component that exists at call time;
   * components added later are not covered.
   */
  protected void listenForKeys(Component component) {
    component.addKeyListener(this);
    if (component instanceof Container) {
      Container container = (Container) component;
      for (int i = 0, n = container.getComponentCount();
          i < n; i++) {
        listenForKeys(container.getComponent(i));
      }
    }
  }

  protected void clearTocSelection() {
    tocPanel.clearTocSelection();
  }

  private void installChangeListener() {
    changeListener = new LocalChangeListener();
    tabbedPane.addChangeListener(changeListener);
  }

  class LocalChangeListener
      implements ChangeListener {
    /**
     * The case numbers follow the tab order in buildLayout: 0 contents, 1 index, 2 find. The index
     * and find setups run later through invokeLater, after the change event has been handled.
     * IndexPanel.initialize returns at once after its first run.
     */
    public void stateChanged(ChangeEvent e) {
      switch (tabbedPane.getSelectedIndex()) {
        case 0: {
          tocPanel.initTree();
          break;
        }
        case 1: {
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              indexPanel.initialize();
              indexPanel.focusEntry();
            }
          });
          break;
        }
        case 2: {
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              searchPanel.initialize();
              viewerFrame.adjustDivider();
              searchPanel.focusEntry();
            }
          });
          break;
        }
      }
    }
  }

  private void buildLayout() {
    this.setLayout(new BorderLayout());
    // Falls back to plain Dialog 12 if the descriptor cannot be parsed.
    try {
      font = com.borland.primetime.help.viewer.FontDescriptor.parse("Dialog-PLAIN-12",
          new Font("Dialog", Font.PLAIN, 12));
    }
    catch (Exception ex) {
      font = new Font("Dialog", Font.PLAIN, 12);
    }
    this.setFont(font);
    toolBarPane = new HelpToolBarPane();
    tocPanel = new TocPanel(viewerFrame);
    indexPanel = new IndexPanel(viewerFrame);
    searchPanel = new SearchPanel(viewerFrame);
    tabbedPane = new JTabbedPane();
    tabbedPane.setTabPlacement(JTabbedPane.TOP);
    tabbedPane.add(tocPanel, Res.contentsTabText);
    tabbedPane.add(indexPanel, Res.indexTabText);
    tabbedPane.add(searchPanel, Res.findTabText);
    // Selecting tab 0 here fires no listener, because installChangeListener runs after
    // buildLayout.
    tabbedPane.setSelectedIndex(0);
    tabbedPane.setFont(font);

    this.add(toolBarPane, BorderLayout.NORTH);
    this.add(tabbedPane, BorderLayout.CENTER);
  }

  public NavPanel(ViewerFrame viewerFrame) {
    this.viewerFrame = viewerFrame;
    try {
      buildLayout();
      installChangeListener();
      // The contents tab is the one shown first, and no tab change builds it.
      tocPanel.initTree();
      // Runs after buildLayout so the walk reaches the toolbar, the tabs and their contents.
      listenForKeys(this); //Alt+F6 blocking
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
