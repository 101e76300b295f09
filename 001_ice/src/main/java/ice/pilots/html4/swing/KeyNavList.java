package ice.pilots.html4.swing;

import java.awt.AWTEvent;
import java.awt.event.KeyEvent;

import javax.swing.JList;
import javax.swing.ListModel;

/**
 * A variant of the JList of the Swing library, that selects items
 * based on a keyboard key.
 *
 */
class KeyNavList extends JList {

  /**
   * Select an option based on the character entered from the keyboard,
   * if the list model is an instance of SelectComboModel
   */
  private void selectByKey(KeyEvent ev) {
    // A null character is ignored, and only a SelectComboModel is searched.
    char ch = ev.getKeyChar();
    ListModel model = getModel();
    if (ch != '\0' && model instanceof SelectComboModel) {
      // Find the matching option
      int curIndex = ((SelectComboModel) model).findOptionIndex(ch);
      // With no matching option, the current selection stays.
      if (curIndex >= 0) {
        setSelectedIndex(curIndex);
      }
    }
  }

  /*
   * Let the owner filter the event first
   */
  protected void processEvent( AWTEvent e ){
    // When the owner refuses the event, default JList handling is skipped as well.
    if(owner.handleEvent(this,e)) {
      super.processEvent(e);
    }
  }

  /**
   * Handle the traditional java.awt key event processing.
   * Override to map key events to navigation with selected item.
   *
   * @param e KeyEvent that occurred.
   */
  protected void processKeyEvent(KeyEvent e) {
    // Selection by key runs on key press, before the default JList key handling.
    if (e.getID() == KeyEvent.KEY_PRESSED) {
      selectByKey(e);
    }
    super.processKeyEvent(e);
  }

  public boolean isManagingFocus()  {return true;}
  public boolean isFocusTraversable()  { return false;}
  public boolean isFocusable()  { return true;}
  public boolean getFocusTraversalKeysEnabled()  { return false; }



  private SwingDocPane owner;

  KeyNavList(SwingDocPane pane) {
    this.owner = pane;
  }

}
