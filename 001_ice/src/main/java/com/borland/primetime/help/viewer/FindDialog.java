/*
 * Shows a modal search box for an HtmlBrowser and drives the browser's search from it. Each
 * constructor creates the widgets and runs init, which calls buildLayout and then populate, and
 * then shows the dialog. The Find button, or an Enter press followed by its release in the combo's
 * editor, calls search. search hides the dialog, adds the typed text to the combo's list, cancels
 * the browser's previous search if the text changed, starts the new search and shows the dialog
 * again. The Close button, Escape and the window's close box all call close, which cancels the
 * browser search, detaches listeners, nulls the widget fields and disposes the dialog.
 */
package com.borland.primetime.help.viewer;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class FindDialog extends JDialog implements KeyListener
{
  /**
   * Set by keyPressed for an Enter that does not come from the dialog itself, and cleared by
   * keyReleased just before it searches, so an Enter release with no matching press here is
   * ignored.
   */
  private boolean enterPressed;

  private HtmlBrowser browser;
  private static String title = Res.findTitle;
  /**
   * Text of the previous search, null until the first one; search compares it with the new text to
   * decide whether the browser's current search must be cancelled first.
   */
  private String lastSearch;

  // Actions within this pane
  private LocalActionListener actionListener;

  GridBagLayout layout;

  JPanel panel;
  JComboBox searchCombo;
  JLabel label;
  JButton closeButton;
  JButton findButton = new JButton();

  private void buildLayout() throws Exception
  {
    findButton.setDefaultCapable(true);

    searchCombo.setEditable(true);
    // The editable combo's editor component, not the combo, receives the typed keys, so the
    // listener goes there; key events from it have a source other than this dialog, which is how
    // keyPressed and keyReleased tell Enter in the text field apart.
    searchCombo.getEditor().getEditorComponent().addKeyListener(this);

    panel.setLayout(layout);

    // public GridBagConstraints(int gridx, int gridy,
    //          int gridwidth, int gridheight,
    //          double weightx, double weighty,
    //          int anchor, int fill,
    //          Insets insets, int ipadx, int ipady)
    panel.add(label, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(8,8, 2, 0),
        0, 0));
    // The combo spans rows 1 and 2 and takes all extra width (weightx 1.0), and ipadx 200 widens
    // it beyond its preferred size.
    panel.add(searchCombo, new GridBagConstraints(0, 1, 1, 2, 1.0, 1.0,
        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
        new Insets(0, 8, 0, 0), 200, 0));
    // The Find button sits in column 1 across rows 0 and 1, beside the label and combo, and the
    // Close button goes under it in row 2.
    panel.add(findButton, new GridBagConstraints(1, 0, 1, 2, 0.0, 0.0,
        GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
        new Insets(8, 20, 0, 8), 0, 0));
    panel.add(closeButton, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
        GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
        new Insets(8, 20, 8, 8), 0, 0));
    getContentPane().add(panel);
  }

  private void populate()
  {
    findButton.setText(Res.findButtonText);
    closeButton.setText(Res.closeButtonText);
    label.setText(Res.findLabelText);

    // Seeds the combo with the browser's search history.
    for(int i=0; i<browser.getSearchList().size(); i++) {
        searchCombo.addItem(browser.getSearchList().elementAt(i));
    }

    // Places the dialog 50 pixels right of and 100 pixels below the owner's top-left corner.
    setLocation(getOwner().getLocation().x+50, getOwner().getLocation().y+100);
    actionListener = new LocalActionListener();
    findButton.addActionListener(actionListener);

    closeButton.addActionListener(actionListener);

    // The dialog itself also listens, so Escape closes it even when focus is not in the text
    // field.
    addKeyListener(this);

    pack();

    // Puts keyboard focus in the text field, so the user can type the search text at once.
    searchCombo.getEditor().getEditorComponent().requestFocus();

    return;
  }

  /**
   * After this runs, every widget field is null and any further use of them throws
   * NullPointerException, so it is called only from close, right before dispose.
   */
  private void release()
  {
    closeButton.removeActionListener(actionListener);
    findButton.removeActionListener(actionListener);
    panel.removeAll();

    if (searchCombo.getItemCount() > 0)
       searchCombo.removeAllItems();
    label.removeAll();
    removeAll();
    getContentPane().removeAll();
    removeKeyListener(this);

    // delete
    actionListener = null;
    closeButton = null;
    findButton = null;
    layout = null;
    panel = null;
    searchCombo = null;
    label = null;
  }

  /**
   * Adds the current text to the combo's list when it is not already an item. The comparison is
   * exact and case-sensitive: with items "foo" and "bar", typing "Foo" adds "Foo". Null or empty
   * text adds nothing.
   */
  private void rememberSearchText()
  {
    Object selObj = searchCombo.getSelectedItem();
    if (selObj == null) return;

    String selText = selObj.toString();
    if (selText.length()==0) return;
    boolean found = false;
    for (int i = 0, count = searchCombo.getItemCount(); i < count; i++)
    {
      String item = searchCombo.getItemAt(i).toString();
      if (item.equals(selText))
      {
        found = true;
        break;
      }
    }

    if (!found)
      searchCombo.addItem(selText);
  }

  private void init()
  {
    try {
        buildLayout();
        populate();
    }
    catch(Exception ex)
    {
        // A failure in buildLayout or populate is only printed; the constructor still shows the
        // dialog, which may then be only partly built.
        ex.printStackTrace();
    }
  }

  // Actions
  private void close()
  {
    // The browser search is cancelled before release runs, while the dialog is still intact.
    browser.searchCancel();
    release();
    this.dispose();
  }

  private void search()
  {
    hide();
    rememberSearchText();
    String newSearchText = (String) searchCombo.getSelectedItem();
    // Repeating the same text does not cancel, so the browser receives searchFor again with its
    // current search left in place; a different text cancels first.
    if (lastSearch != null && (!lastSearch.equals(newSearchText)))
        browser.searchCancel();
    lastSearch = newSearchText;
    browser.searchFor(searchCombo.getSelectedItem());
    show();
  }

  // From java.awt.Window, Container, Component
  protected void processWindowEvent(WindowEvent event)
  {
    // Normal window processing runs first; a WINDOW_CLOSING event then goes through the same close
    // path as the Close button.
    super.processWindowEvent(event);
    switch (event.getID()) {
      case WindowEvent.WINDOW_CLOSING :
        close();
        break;
    }
  }

  /**
   * Handles both buttons by comparing the event source with the owner's button fields.
   */
  class LocalActionListener implements ActionListener
  {
    private final FindDialog owner;

    public void actionPerformed(ActionEvent e)
    {
      Object source = e.getSource();
      if (source == owner.findButton)
        owner.search();
      if (source == owner.closeButton)
        owner.close();
    }

    LocalActionListener()
    {
      owner = FindDialog.this;
    }
  }

  public void keyReleased(KeyEvent e)
  {
    // Searches on Enter release only if this listener saw the press (see enterPressed); Alt+F6 is
    // consumed so it goes no further.
    if (e.getKeyCode() == KeyEvent.VK_ENTER && e.getSource() != this)
    {
      if (enterPressed)
      {
        enterPressed = false;
        search();
      }
    }
    else if (e.getKeyCode() == KeyEvent.VK_F6 && e.isAltDown())
    {
      e.consume();
    }
  }

  public void keyTyped(KeyEvent e)
  {
  }

  public void keyPressed(KeyEvent e)
  {
    // Escape closes the dialog from any source, the dialog or the text field.
    if (e.getKeyCode() == KeyEvent.VK_ENTER  && e.getSource() != this)
    {
      enterPressed = true;
    }
    else if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
    {
      close();
    }
  }

  public FindDialog(JDialog owner, HtmlBrowser browser)
  {
    // The dialog is modal, so the show call at the end keeps the constructor from returning until
    // the dialog is hidden or disposed.
    super(owner, title, true);
    closeButton = new JButton();
    label = new JLabel();
    searchCombo = new JComboBox();
    panel = new JPanel();
    layout = new GridBagLayout();
    enterPressed = false;

    this.browser = browser;
    init();
    show();
  }

  public FindDialog(JFrame owner, HtmlBrowser browser)
  {
    super(owner, title, true);
    closeButton = new JButton();
    label = new JLabel();
    searchCombo = new JComboBox();
    panel = new JPanel();
    layout = new GridBagLayout();
    enterPressed = false;

    this.browser = browser;
    init();
    show();
  }
}
