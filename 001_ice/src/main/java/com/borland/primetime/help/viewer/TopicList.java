/*
 * Lists SearchTopic entries by title and opens the selected one in the viewer's browser on a
 * single click or Enter. When fromSearch is set, searchWords are passed along with the topic id
 * and summary.
 */
package com.borland.primetime.help.viewer;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JList;

public class TopicList extends JList implements MouseListener, KeyListener
{
  private String [] searchWords;
  private boolean fromSearch;
  private SearchTopic [] topics;
  private ViewerFrame viewer;

  public void setSearchWords(String [] searchWords)
  {
    this.searchWords = searchWords;
  }

  public String [] getSearchWords()
  {
    return searchWords;
  }

  public void setFromSearch(boolean fromsearch)
  {
    fromSearch = fromsearch;
  }

  public boolean isFromSearch()
  {
    return fromSearch;
  }

  public void mouseExited(MouseEvent mouseEvent)
  {
    // do nothing here
  }

  public void mouseEntered(MouseEvent mouseEvent)
  {
// do nothing here
  }

  public void mouseReleased(MouseEvent mouseEvent)
  {
// do nothing here
  }

  public void mousePressed(MouseEvent mouseEvent)
  {
// do nothing here
  }

  public void mouseClicked(MouseEvent mouseEvent)
  {
    // Any click count other than 1, including double clicks, is ignored here.
    if (mouseEvent.getClickCount() != 1)
      return;

    displayTopic();
  }

  public void keyReleased(KeyEvent keyEvent)
  {
// do nothing here
  }

  public void keyTyped(KeyEvent keyEvent)
  {
// do nothing here
  }

  public void keyPressed(KeyEvent keyEvent)
  {
    // Enter opens the selected topic, and Alt+F6 is consumed so later handlers of the key event
    // skip it.
    if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER)
    {
      displayTopic();
    }
    else
      if (keyEvent.getKeyCode() == KeyEvent.VK_F6 && keyEvent.isAltDown())
    keyEvent.consume();
  }
  
  public void displayTopic()
  {
    int index = getSelectedIndex();
    if (index < 0)
      return;
    // topics must be the same array shown in the list, which setData ensures by setting both
    // together.
    SearchTopic topic = topics[index];
    if (fromSearch)
      viewer.getBrowser().gotoLocation(topic.topicId, topic.summary, searchWords);
    else
      viewer.getBrowser().gotoLocation(topic.topicId, topic.summary);
  }

  public void setData(SearchTopic[] topics)
  {
    this.topics = topics;
    setListData(this.topics);
    // Selects the first entry so Enter works at once; an empty array leaves nothing selected.
    setSelectedIndex(0);
  }

  public TopicList(ViewerFrame viewer)
  {
    super();
    this.viewer = viewer;
    addKeyListener(this);
    addMouseListener(this);

  }
}
