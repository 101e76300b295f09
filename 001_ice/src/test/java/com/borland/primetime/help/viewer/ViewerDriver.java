/*
 * Starts the help viewer in this JVM and runs each step name given after the options as a
 * no-argument static method of this class, found by reflection. A step that throws is reported as
 * "JOB <step> failed" and the remaining steps still run. Steps share the static frame and robot,
 * so main finds the visible ViewerFrame first. Swing changes go through edt, which waits for the
 * event thread and then sleeps. url() sleeps again before reading the address, giving page loads
 * time to finish. Actions that open dialogs go through later, so the driver thread stays free to
 * find and drive the dialog.
 */
package com.borland.primetime.help.viewer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Runs ViewerFrame.main in this JVM (the browser sets the JVM's one URL handler factory) and drives
 * the viewer through its registered actions, its components and java.awt.Robot keys; the jobs'
 * tests read what it prints. Args: helpBase props-dir [-sku NAME] [-print FILE] step...; a step's
 * lines start with "JOB". Under -Dviewer.shots=DIR each step ends with a screenshot.
 */
public class ViewerDriver {
  /**
   * Set by main once a visible ViewerFrame appears. Every step reads its components through it.
   */
  static ViewerFrame frame;
  /**
   * Created after the viewer starts; used by every key and mouse step.
   */
  static Robot robot;

  static void out(String s) {
    // The "JOB " prefix lets the tests pick the driver's lines out of everything else the viewer
    // prints.
    System.out.println("JOB " + s);
  }

  /**
   * Returns the match at index skip in depth-first order, or null when there are fewer matches.
   * For example find(dialog, JList.class, 1) is the dialog's second list.
   */
  static Component find(Container c, Class type, int skip) {
    java.util.List found = new java.util.ArrayList();
    collect(c, type, found);
    return skip < found.size() ? (Component) found.get(skip) : null;
  }

  /**
   * A child is added before its own descendants, which fixes the order that find's skip counts
   * through. The container c itself is never tested.
   */
  static void collect(Container c, Class type, java.util.List found) {
    Component[] children = c.getComponents();
    for (int i = 0; i < children.length; i++) {
      if (type.isInstance(children[i]))
        found.add(children[i]);
      if (children[i] instanceof Container)
        collect((Container) children[i], type, found);
    }
  }

  static void edt(Runnable r) throws Exception {
    // invokeAndWait blocks until r has run on the event thread. The following sleep gives the work
    // r started, such as selection listeners or page loads, time to go on.
    SwingUtilities.invokeAndWait(r);
    Thread.sleep(300);
  }

  static void act(final String name) throws Exception {
    edt(new Runnable() {
      public void run() {
        // Runs the registered action with the frame as event source and the action name as
        // command, as a menu item would.
        ActionManager.getActionManager().getAction(name).actionPerformed(new ActionEvent(frame, 0, name));
      }
    });
  }

  static String url() throws Exception {
    // A navigation started just before may still be loading, so the browser's address is read only
    // after the pause.
    Thread.sleep(700);
    return frame.getHtmlBrowser().getUrlString();
  }

  static void type(String s) {
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      int code = KeyEvent.getExtendedKeyCodeForChar(c);
      // Upper case letters, '"' and '+' need Shift. '"' is then sent as Shift+quote and '+' as
      // Shift+equals, so "Daily" presses Shift only around the D.
      boolean shift = Character.isUpperCase(c) || c == '"' || c == '+';
      if (c == '"') code = KeyEvent.VK_QUOTE;
      if (c == '+') code = KeyEvent.VK_EQUALS;
      if (shift) robot.keyPress(KeyEvent.VK_SHIFT);
      robot.keyPress(code);
      robot.keyRelease(code);
      if (shift) robot.keyRelease(KeyEvent.VK_SHIFT);
    }
    // waitForIdle after the last key lets all queued key events be dispatched before the caller
    // goes on.
    robot.waitForIdle();
  }

  static void key(int code) {
    robot.keyPress(code);
    robot.keyRelease(code);
    robot.waitForIdle();
  }

  static void shot(String name) throws Exception {
    String dir = System.getProperty("viewer.shots");
    // With -Dviewer.shots=DIR set, an external "import" command saves the whole root window as
    // DIR/name.png. The driver waits for it to finish, so the picture shows the state right after
    // the step.
    if (dir != null)
      Runtime.getRuntime().exec(new String[] {"import", "-window", "root", dir + "/" + name + ".png"}).waitFor();
  }

  static void tab(final int i) throws Exception {
    edt(new Runnable() {
      public void run() {
        ((JTabbedPane) find(frame, JTabbedPane.class, 0)).setSelectedIndex(i);
      }
    });
  }

  static void focusType(final JTextField field, String text) throws Exception {
    edt(new Runnable() {
      public void run() {
        // The field is cleared and focused on the event thread before typing starts, so the
        // robot's key events land in the field and replace its old text.
        field.setText("");
        field.requestFocus();
      }
    });
    type(text);
    Thread.sleep(300);
  }

  public static void main(String[] args) throws Exception {
    // Set before ViewerFrame.main, so the viewer reads its settings from the given directory.
    System.setProperty("help.properties.home", args[1]);
    int first = 2;
    // options first: -sku NAME, -print FILE
    for (; first < args.length && args[first].startsWith("-"); first += 2)
      System.setProperty("viewer." + args[first].substring(1), args[first + 1]);
    String sku = System.getProperty("viewer.sku");
    // With -sku two more viewer arguments are passed: the start page guide/intro.html and the sku
    // name.
    String[] viewerArgs = sku == null ? new String[] {"metal", args[0], "mybooks"}
        : new String[] {"metal", args[0], "mybooks", "guide/intro.html", sku};
    ViewerFrame.main(viewerArgs);
    robot = new Robot();
    // Polls up to 100 times at 100 ms, about ten seconds, for a visible ViewerFrame. If none
    // appears, frame stays null and the first step using it fails.
    for (int i = 0; i < 100 && frame == null; i++) {
      Thread.sleep(100);
      Frame[] frames = Frame.getFrames();
      for (int j = 0; j < frames.length; j++)
        if (frames[j] instanceof ViewerFrame && frames[j].isVisible())
          frame = (ViewerFrame) frames[j];
    }
    out("start " + url());
    for (int i = first; i < args.length; i++) {
      try {
        // getDeclaredMethod also finds these package-private methods. invoke gets null because
        // every step is static.
        ViewerDriver.class.getDeclaredMethod(args[i]).invoke(null);
      } catch (Throwable t) {
        t.printStackTrace();
        out(args[i] + " failed " + t);
      }
      // The screenshot is taken even when the step failed, so it shows where it stopped.
      shot(args[i]);
    }
    // Exits explicitly, because the viewer's windows would otherwise keep the JVM running.
    System.exit(0);
  }

  static void contents() throws Exception {
    final TocTree tree = (TocTree) find(frame, TocTree.class, 0);
    edt(new Runnable() {
      public void run() {
        // Expands the root and selects row 3 to open a topic. The later lines print the address
        // and the tree selection after home, sync, two next-topic steps and one previous.
        tree.expandRow(0);
        tree.setSelectionRow(3);
      }
    });
    out("opened " + url() + " " + tree.getSelectionPath());
    act(HelpActions.HOME);
    out("home " + url());
    act(HelpActions.SYNCTOC);
    out("sync " + tree.getSelectionPath());
    act(HelpActions.NEXTTOPIC);
    out("next " + url() + " " + tree.getSelectionPath());
    act(HelpActions.NEXTTOPIC);
    out("next " + url() + " " + tree.getSelectionPath());
    act(HelpActions.PREVIOUSTOPIC);
    out("previous " + url() + " " + tree.getSelectionPath());
  }

  static String list(JList l) {
    // Formats a list's model as "[a][b]...", read straight from the model without the event
    // thread.
    String s = "";
    for (int i = 0; i < l.getModel().getSize(); i++)
      s += "[" + l.getModel().getElementAt(i) + "]";
    return s;
  }

  static void index() throws Exception {
    tab(1);
    IndexPanel panel = (IndexPanel) find(frame, IndexPanel.class, 0);
    JList entries = (JList) find(panel, JList.class, 0);
    // Typing "wid" into the index field should move the list selection. Enter then opens the
    // entry, and the line reports whether a topic list is showing.
    focusType((JTextField) find(panel, JTextField.class, 0), "wid");
    out("typed " + entries.getSelectedValue());
    key(KeyEvent.VK_ENTER);
    out("entered " + url() + " " + (find(panel, TopicList.class, 0) != null && find(panel, TopicList.class, 0).isShowing()));
    // Enter on "setup" prints the address together with the topic list, showing its entries when
    // the term leads to more than one topic.
    focusType((JTextField) find(panel, JTextField.class, 0), "setup");
    key(KeyEvent.VK_ENTER);
    TopicList topics = (TopicList) find(panel, TopicList.class, 0);
    out("several " + url() + " " + topics.isShowing() + " " + list(topics));
  }

  static void query(SearchPanel panel, String q) throws Exception {
    focusType((JTextField) find(panel, JTextField.class, 0), q);
    key(KeyEvent.VK_ENTER);
    TopicList topics = (TopicList) find(panel, TopicList.class, 0);
    // Only the file part of the address after the last '/' is printed, plus the topic list when
    // one is showing.
    out("find " + q + " -> " + url().replaceAll(".*/", "") + " " + (topics != null && topics.isShowing() ? list(topics) : ""));
  }

  static void search() throws Exception {
    tab(2);
    SearchPanel panel = (SearchPanel) find(frame, SearchPanel.class, 0);
    // Queries built from plain words, commas, quoted phrases and a leading minus. After going home
    // an empty query and a word with no hits follow, so their lines show what the address stays
    // at.
    query(panel, "widget zebulon");
    query(panel, "frobnicator,zebulon");
    query(panel, "\"install the\",open");
    query(panel, "widget -install");
    query(panel, "\"zebulon widget\"");
    act(HelpActions.HOME);
    query(panel, "");
    query(panel, "quasar");
    // The first button in the search panel is clicked. The line prints its label and the headings
    // then visible in the browser.
    final AbstractButton tips = (AbstractButton) find(panel, AbstractButton.class, 0);
    edt(new Runnable() {
      public void run() {
        tips.doClick();
      }
    });
    Thread.sleep(700);
    out("tips " + tips.getText() + " " + java.util.Arrays.toString(frame.getHtmlBrowser().getVisibleHeadings()));
  }

  /** Texts of the showing dialog's labels and option panes; the dialog is then closed. */
  static String dialog() throws Exception {
    // The pause lets a dialog opened by the previous action appear.
    Thread.sleep(700);
    Window[] windows = Window.getWindows();
    for (int i = 0; i < windows.length; i++)
      if (windows[i] instanceof java.awt.Dialog && windows[i].isShowing()) {
        final Window w = windows[i];
        String s = ((java.awt.Dialog) w).getTitle();
        javax.swing.JOptionPane pane = (javax.swing.JOptionPane) find(w, javax.swing.JOptionPane.class, 0);
        if (pane != null)
          s += ": " + pane.getMessage();
        // Disposal is queued without waiting, so this works even while a modal dialog blocks the
        // event thread. The short sleep lets it close.
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            w.dispose();
          }
        });
        Thread.sleep(300);
        return s;
      }
    // null, printed as "null", means no dialog was showing.
    return null;
  }

  /**
   * invokeLater returns at once, so an action that opens a modal dialog does not hold up the
   * driver. The pause gives the dialog time to show.
   */
  static void later(final String name) throws Exception {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        ActionManager.getActionManager().getAction(name).actionPerformed(new ActionEvent(frame, 0, name));
      }
    });
    Thread.sleep(700);
  }

  static void findInPage() throws Exception {
    later(HelpActions.SEARCH);
    Window[] windows = Window.getWindows();
    JTextField field = null;
    // The loop keeps the text field of the last showing dialog, the find dialog the SEARCH action
    // opened.
    for (int i = 0; i < windows.length; i++)
      if (windows[i] instanceof java.awt.Dialog && windows[i].isShowing())
        field = (JTextField) find((Container) windows[i], JTextField.class, 0);
    focusType(field, "frob");
    key(KeyEvent.VK_ENTER);
    Thread.sleep(500);
    out("found " + frame.getHtmlBrowser().getSelectedText() + " " + dialog());
    edt(new Runnable() {
      public void run() {
        // Focus moves to the contents tree before F3, so the repeat search must come from the
        // frame's key binding rather than the dialog. The second F3 prints only whatever dialog
        // follows.
        find(frame, TocTree.class, 0).requestFocus();
      }
    });
    key(KeyEvent.VK_F3);
    out("f3 " + frame.getHtmlBrowser().getSelectedText() + " " + dialog());
    key(KeyEvent.VK_F3);
    out("f3 " + dialog());
  }

  static java.awt.Point page(int x, int y) {
    // Turns a point relative to the right side of the first split pane, where the page is shown,
    // into screen coordinates for the robot.
    Component main = ((javax.swing.JSplitPane) find(frame, javax.swing.JSplitPane.class, 0)).getRightComponent();
    java.awt.Point p = main.getLocationOnScreen();
    return new java.awt.Point(p.x + x, p.y + y);
  }

  static void click(java.awt.Point p, int button) throws Exception {
    robot.mouseMove(p.x, p.y);
    // The pointer rests before the press, so mouse-over handling runs first.
    Thread.sleep(300);
    robot.mousePress(button);
    robot.mouseRelease(button);
    robot.waitForIdle();
  }

  static String status() {
    Component main = ((javax.swing.JSplitPane) find(frame, javax.swing.JSplitPane.class, 0)).getRightComponent();
    // The status text is the first text field inside that right-hand component.
    return ((JTextField) find((Container) main, JTextField.class, 0)).getText();
  }

  static void browse() throws Exception {
    openRow(4);
    out("opened " + url());
    // Hovering over the link at (20, 20) without clicking should put its target into the status
    // field.
    robot.mouseMove(page(20, 20).x, page(20, 20).y);
    Thread.sleep(500);
    out("status " + status());
    click(page(20, 20), java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
    out("link " + url());
    act(HelpActions.BACK);
    out("back " + url());
    act(HelpActions.FORWARD);
    out("forward " + url());
    act(HelpActions.BACK);
    act(HelpActions.RELOAD);
    out("reload " + url());
    // The click at (60, 20) is expected to open a popup window. Its status is printed and the
    // window is disposed so later clicks reach the main page.
    click(page(60, 20), java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
    Thread.sleep(1000);
    shot("popup");
    Window[] all = Window.getWindows();
    for (int i = 0; i < all.length; i++)
      if (all[i] instanceof PopupFrame && all[i].isShowing()) {
        out("popup " + status());
        all[i].dispose();
      }
    act(HelpActions.HOME);
    out("home " + url());
    // The zoom is read before zooming in. Two zoom-outs after one zoom-in should end one step
    // below the start; ZOOMNORMAL then resets it.
    int zoom = frame.getHtmlBrowser().getViewport().getZoom();
    act(HelpActions.ZOOMIN);
    out("zoom " + zoom + " in " + frame.getHtmlBrowser().getViewport().getZoom());
    act(HelpActions.ZOOMOUT);
    act(HelpActions.ZOOMOUT);
    out("zoom out " + frame.getHtmlBrowser().getViewport().getZoom());
    act(HelpActions.ZOOMNORMAL);
    act(HelpActions.SELECTALL);
    out("selectall " + frame.getHtmlBrowser().getSelectedText());
    act(HelpActions.COPY);
    // Reads the system clipboard after COPY to show the selected page text got there.
    out("copied " + java.awt.Toolkit.getDefaultToolkit().getSystemClipboard().getData(java.awt.datatransfer.DataFlavor.stringFlavor));
    // A right click at (300, 300) opens the frame's context menu. Its item count is printed and
    // Escape closes it.
    click(page(300, 300), java.awt.event.InputEvent.BUTTON3_DOWN_MASK);
    javax.swing.JPopupMenu menu = frame.getContextMenu();
    out("context " + menu.isShowing() + " " + menu.getComponentCount());
    shot("context");
    key(KeyEvent.VK_ESCAPE);
  }

  static String pageText() throws Exception {
    // Leaves the whole page selected as a side effect.
    act(HelpActions.SELECTALL);
    return frame.getHtmlBrowser().getSelectedText();
  }

  static void encoding() throws Exception {
    openRow(4);
    out("page " + url().replaceAll(".*/", "") + " " + frame.getHtmlBrowser().getEncoding() + " " + pageText());
    final javax.swing.JMenuBar bar = frame.getJMenuBar();
    edt(new Runnable() {
      public void run() {
        // Searches each submenu of every menu for an item labelled Res.latin1Encoding and clicks
        // it. The page is then printed again with its new encoding and text.
        for (int m = 0; m < bar.getMenuCount(); m++)
          for (int i = 0; i < bar.getMenu(m).getItemCount(); i++)
            if (bar.getMenu(m).getItem(i) instanceof javax.swing.JMenu) {
              javax.swing.JMenu enc = (javax.swing.JMenu) bar.getMenu(m).getItem(i);
              for (int j = 0; j < enc.getItemCount(); j++)
                if (enc.getItem(j) != null && enc.getItem(j).getText().equals(Res.latin1Encoding))
                  enc.getItem(j).doClick();
            }
      }
    });
    Thread.sleep(1000);
    out("western " + url().replaceAll(".*/", "") + " " + frame.getHtmlBrowser().getEncoding() + " " + pageText());
  }

  static void openRow(final int row) throws Exception {
    final TocTree tree = (TocTree) find(frame, TocTree.class, 0);
    edt(new Runnable() {
      public void run() {
        tree.expandRow(0);
        // Clearing first makes selecting the row a real change even when it is already selected,
        // so the contents tree still opens its page.
        tree.clearSelection();
        tree.setSelectionRow(row);
      }
    });
    // Waits for the selected page to start loading before the caller reads the browser.
    Thread.sleep(500);
  }

  /**
   * Returns the menu bar menu with exactly this title, or null.
   */
  static javax.swing.JMenu menu(String text) {
    javax.swing.JMenuBar bar = frame.getJMenuBar();
    for (int m = 0; m < bar.getMenuCount(); m++)
      if (bar.getMenu(m).getText().equals(text))
        return bar.getMenu(m);
    return null;
  }

  static String items(javax.swing.JMenu menu) {
    String s = "";
    for (int i = 0; i < menu.getItemCount(); i++)
      if (menu.getItem(i) != null)
        s += "[" + menu.getItem(i).getText() + "]";
    return s;
  }

  static void press(Container c, final String text) throws Exception {
    // Walks the buttons in find order until one has the given label and clicks it on the event
    // thread. IllegalArgumentException carrying the label means no such button exists.
    for (int i = 0; ; i++) {
      final AbstractButton b = (AbstractButton) find(c, AbstractButton.class, i);
      if (b == null)
        throw new IllegalArgumentException(text);
      if (b.getText().equals(text)) {
        edt(new Runnable() {
          public void run() {
            b.doClick();
          }
        });
        return;
      }
    }
  }

  /**
   * Returns the first showing window of the given type, or null.
   */
  static Window showing(Class type) {
    Window[] all = Window.getWindows();
    for (int i = 0; i < all.length; i++)
      if (type.isInstance(all[i]) && all[i].isShowing())
        return all[i];
    return null;
  }

  static void bookmarks() throws Exception {
    // Bookmarks rows 3 and 4 and picks "0 Guide Usage" from the Bookmarks menu. The editor, opened
    // through later, then moves row 1 to the top and renames row 1 to "Daily".
    openRow(3);
    act(HelpActions.BOOKMARKADD);
    openRow(4);
    act(HelpActions.BOOKMARKADD);
    final javax.swing.JMenu menu = menu("Bookmarks");
    out("menu " + items(menu));
    press(menu.getPopupMenu(), "0 Guide Usage");
    out("picked " + url());
    later(HelpActions.BOOKMARKEDIT);
    BookmarkEditor editor = (BookmarkEditor) showing(BookmarkEditor.class);
    final javax.swing.JTable table = (javax.swing.JTable) find(editor, javax.swing.JTable.class, 0);
    edt(new Runnable() {
      public void run() {
        table.setRowSelectionInterval(1, 1);
      }
    });
    press(editor, Res.moveToTopLabel);
    edt(new Runnable() {
      public void run() {
        table.editCellAt(1, 0);
        ((JTextField) table.getEditorComponent()).selectAll();
        table.getEditorComponent().requestFocus();
      }
    });
    type("Daily");
    key(KeyEvent.VK_ENTER);
    edt(new Runnable() {
      public void run() {
        table.setRowSelectionInterval(0, 0);
      }
    });
    // Removes row 0 and opens the row that takes its place. The printed menu shows the edits.
    press(editor, Res.removeLabel);
    edt(new Runnable() {
      public void run() {
        table.setRowSelectionInterval(0, 0);
      }
    });
    shot("editor");
    press(editor, Res.openLabel);
    out("edited " + url() + " " + items(menu));
  }

  static void bookmarksKept() throws Exception {
    // Only reads the Bookmarks menu, so the line shows the items the viewer has when this step
    // runs.
    out("kept " + items(menu("Bookmarks")));
  }

  static String books() {
    javax.swing.tree.TreeModel m = ((TocTree) find(frame, TocTree.class, 0)).getModel();
    String books = "";
    // Lists the children of the contents tree's root, the books that remain after a bookset
    // filter.
    for (int j = 0; j < m.getChildCount(m.getRoot()); j++)
      books += "[" + m.getChild(m.getRoot(), j) + "]";
    return books;
  }

  static void filtered() throws Exception {
    tab(0);
    // Prints the books in the contents tab, the entries of the index list, and the result of one
    // search, so a bookset filter can be seen in all three panels.
    out("contents " + books());
    tab(1);
    out("index " + list((JList) find((IndexPanel) find(frame, IndexPanel.class, 0), JList.class, 0)));
    tab(2);
    query((SearchPanel) find(frame, SearchPanel.class, 0), "frobnicator,zebulon");
  }

  /** Shows the bookset bar from the Options menu; its item's check state and accelerator. */
  static javax.swing.JComboBox booksetBar() throws Exception {
    javax.swing.JMenu options = menu("Options");
    javax.swing.JMenuItem item = null;
    for (int i = 0; i < options.getItemCount(); i++)
      if (options.getItem(i) != null && Res.showBooksetBarText.equals(options.getItem(i).getText()))
        item = options.getItem(i);
    // The item is printed before and after pressing it, giving its check state, accelerator and
    // whether the combo box then shows.
    out("bar " + item.isSelected() + " " + item.getAccelerator());
    press(options.getPopupMenu(), Res.showBooksetBarText);
    javax.swing.JComboBox combo = (javax.swing.JComboBox) find(frame, javax.swing.JComboBox.class, 0);
    out("bar " + item.isSelected() + " " + combo.isShowing());
    return combo;
  }

  static String choose(final javax.swing.JComboBox combo) throws Exception {
    String items = "";
    // The items are collected before selecting Res.newBooksetName, so the returned text is the
    // combo's full list of sets.
    for (int i = 0; i < combo.getItemCount(); i++)
      items += "[" + combo.getItemAt(i) + "]";
    edt(new Runnable() {
      public void run() {
        combo.setSelectedItem(Res.newBooksetName);
      }
    });
    return items;
  }

  /** Opens the dialog on the new set, swaps Reference for User Guide and presses button. */
  static void editBookset(String button) throws Exception {
    later(HelpActions.DEFINEBOOKSET);
    BookSetDialog dialog = (BookSetDialog) showing(BookSetDialog.class);
    final javax.swing.JTable table = (javax.swing.JTable) find(dialog, javax.swing.JTable.class, 0);
    final JList available = (JList) find(dialog, JList.class, 0);
    final JList inSet = (JList) find(dialog, JList.class, 1);
    edt(new Runnable() {
      public void run() {
        // Row 1 of the set table is selected. The first available book is moved in with ">", and
        // the second book in the set is taken out with "<".
        table.setRowSelectionInterval(1, 1);
        available.setSelectedIndex(0);
      }
    });
    press(dialog, ">");
    edt(new Runnable() {
      public void run() {
        inSet.setSelectedIndex(1);
      }
    });
    press(dialog, "<");
    // The set's books are printed before the given button is pressed. filtered then shows whether
    // the change took effect.
    out(button + " " + list(inSet));
    press(dialog, button);
    filtered();
  }

  static void bookset() throws Exception {
    javax.swing.JComboBox combo = booksetBar();
    later(HelpActions.DEFINEBOOKSET);
    BookSetDialog dialog = (BookSetDialog) showing(BookSetDialog.class);
    // Creates a new set and moves the second available book into it. After OK the set is chosen in
    // the bookset bar and the panels are printed.
    press(dialog, Res.newText);
    final JList available = (JList) find(dialog, JList.class, 0);
    out("available " + list(available));
    edt(new Runnable() {
      public void run() {
        available.setSelectedIndex(1);
      }
    });
    press(dialog, ">");
    out("in set " + list((JList) find(dialog, JList.class, 1)));
    shot("booksetDialog");
    press(dialog, Res.okText);
    out("booksets " + choose(combo));
    filtered();
    // Cancel runs first and OK second with the same edit, so the two filtered outputs can be
    // compared.
    editBookset(Res.cancelText);
    editBookset(Res.okText);
    // Exit saves the sets to the settings
    act(HelpActions.EXIT);
  }

  static void booksetKept() throws Exception {
    // Reopens the bookset bar and selects the new set again, then prints the panels.
    out("kept " + choose(booksetBar()));
    filtered();
  }

  static void settings() throws Exception {
    later(HelpActions.FONTDIALOG);
    final FontDialog fonts = (FontDialog) showing(FontDialog.class);
    // Prints the dialog's current font name and size next to the browser's default font for its
    // encoding. The font is then set to Monospaced 20 and applied with OK.
    out("font " + FontDialog.getFontNameCombo(fonts).getSelectedItem() + " " + FontDialog.getSizeCombo(fonts).getSelectedItem()
        + " " + frame.getHtmlBrowser().getUserDefaultFont(frame.getHtmlBrowser().getEncoding()));
    edt(new Runnable() {
      public void run() {
        FontDialog.getFontNameCombo(fonts).setSelectedItem("Monospaced");
        FontDialog.getSizeCombo(fonts).setSelectedItem("20");
      }
    });
    shot("fonts");
    press(fonts, Res.okButtonText);
    Thread.sleep(500);
    out("font set " + frame.getHtmlBrowser().getUserDefaultFont(frame.getHtmlBrowser().getEncoding()));
    later(HelpActions.OPTIONS);
    OptionsDialog options = (OptionsDialog) showing(OptionsDialog.class);
    // These OptionsDialog fields are read directly. The use-proxy box is toggled and the host and
    // port typed before pressing the button labelled Res.resString55.
    out("proxy " + options.useProxyBox.isSelected() + " " + options.proxyHostField.getText() + " " + options.proxyPortField.getText());
    press(options, options.useProxyBox.getText());
    focusType(options.proxyHostField, "localhost");
    focusType(options.proxyPortField, "3128");
    shot("options");
    press(options, Res.resString55);
  }

  static void settingsKept() throws Exception {
    // Prints the http.proxyHost and http.proxyPort system properties with the saved font, then
    // shows the proxy fields from the options dialog again.
    out("kept " + frame.getHtmlBrowser().getUserDefaultFont(frame.getHtmlBrowser().getEncoding()) + " "
        + System.getProperty("http.proxyHost") + ":" + System.getProperty("http.proxyPort"));
    later(HelpActions.OPTIONS);
    OptionsDialog options = (OptionsDialog) showing(OptionsDialog.class);
    out("proxy " + options.useProxyBox.isSelected() + " " + options.proxyHostField.getText() + " " + options.proxyPortField.getText());
    press(options, Res.resString55);
  }

  /** A print-service stand-in: the default printer writes PostScript into viewer.print.ps. */
  public static class FilePrinters extends javax.print.PrintServiceLookup {
    /**
     * Created on the first call and reused afterwards, so every lookup returns the same service
     * and output file.
     */
    javax.print.PrintService service;

    public javax.print.PrintService getDefaultPrintService() {
      try {
        if (service == null)
          service = javax.print.StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
              javax.print.DocFlavor.SERVICE_FORMATTED.PRINTABLE, "application/postscript")[0].getPrintService(
              new java.io.FileOutputStream(System.getProperty("viewer.print")));
        return service;
      } catch (java.io.IOException e) {
        throw new RuntimeException(e);
      }
    }

    public javax.print.PrintService[] getPrintServices() {
      // The single default service is returned whatever flavor or attributes are asked for.
      return new javax.print.PrintService[] {getDefaultPrintService()};
    }

    public javax.print.PrintService[] getPrintServices(javax.print.DocFlavor flavor,
        javax.print.attribute.AttributeSet attributes) {
      return getPrintServices();
    }

    public javax.print.MultiDocPrintService[] getMultiDocPrintServices(javax.print.DocFlavor[] flavors,
        javax.print.attribute.AttributeSet attributes) {
      // No multi-document services are offered.
      return new javax.print.MultiDocPrintService[0];
    }
  }

  static void print() throws Exception {
    // The provider is registered before PRINT runs, so the print job can find the file-writing
    // default service.
    javax.print.PrintServiceLookup.registerServiceProvider(new FilePrinters());
    java.io.File ps = new java.io.File(System.getProperty("viewer.print"));
    act(HelpActions.PRINT);
    // Polls up to about ten seconds for the file to receive data, then waits one more second so
    // the printed size is final.
    for (int i = 0; i < 100 && ps.length() == 0; i++)
      Thread.sleep(100);
    Thread.sleep(1000);
    out("printed " + ps.length());
    later(HelpActions.VIEWSOURCE);
    Window[] all = Window.getWindows();
    // The source dialog's text is printed on one line, with newlines turned into spaces.
    for (int i = 0; i < all.length; i++)
      if (all[i] instanceof SourceViewDialog && all[i].isShowing())
        out("source " + ((SourceViewDialog) all[i]).getTitle() + " "
            + ((javax.swing.JTextArea) find((Container) all[i], javax.swing.JTextArea.class, 0)).getText().replace('\n', ' '));
  }
}
