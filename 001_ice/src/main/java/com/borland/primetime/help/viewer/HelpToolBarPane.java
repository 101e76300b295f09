/*
 * Lays out the help viewer's navigation toolbar and its bookset bar in a BorderLayout, and lets
 * either be shown or hidden through flags that rebuild the layout. The pane registers with the
 * shared BookSetManager, and on each bookset change it refills the bookset combo. Choosing an
 * entry in the combo makes it the current bookset on a later event-dispatch turn. The
 * suppressSelection flag stops the combo's own refill from being treated as a user choice. The
 * constructor creates the combos and takes the manager before buildUi runs, because buildUi uses
 * all of them.
 */
package com.borland.primetime.help.viewer;

import com.brabetix.runtimehelp.ClassLookupFallback;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * Title:        Primetime
 * <p>
 * This is the tool bar component
 */

public class HelpToolBarPane extends JPanel implements BooksetListener {
    private JLabel booksetLabel;
    private JComboBox booksetCombo;
    private JComboBox subsetCombo;
    private JToolBar booksetBar;
    private JToolBar subsetBar;
    private BookSetManager bookSetManager;
    /**
     * True while booksetChanged refills the combo, so the combo listener ignores the selection
     * events that the refill fires.
     */
    private boolean suppressSelection;
    private ToolBarButton defineBooksetButton;

    private ToolBarButton nextButton;
    private ToolBarButton previousButton;
    private ToolBarButton synctocButton;
    private ToolBarButton searchButton;
    private ToolBarButton printButton;
    private ToolBarButton forwardButton;
    private ToolBarButton backButton;
    private ToolBarButton homeButton;

    private JToolBar navToolBar;
    private JLabel subsetLabel = new JLabel(Res.booksetLabelText);

    private boolean showAddressBar;
    private boolean showToolbar;
    private boolean showSubsetBar;

    public void booksetChanged(BooksetEvent booksetEvent) {
        String[] names;
        int xx;

        // removeAllItems, addItem and setSelectedItem all fire combo events. Without the flag,
        // each of them would schedule a setCurrentBookset call.
        suppressSelection = true;
        try {
            booksetCombo.removeAllItems();

            names = bookSetManager.getBooksetNames();
            for (xx = 0; xx < names.length; xx++)
                booksetCombo.addItem(names[xx]);

            booksetCombo.setSelectedItem(bookSetManager.getCurrentBookset().getName());
        } catch (Exception ex) {
        } // Not much we can do
        suppressSelection = false;
    }

    /**********************************************************************/

    public boolean isShowToolbar() {
        return showToolbar;
    }

    /**********************************************************************/

    public boolean isShowSubsetBar() {
        return showSubsetBar;
    }

    /**********************************************************************/

    public boolean isShowAddressBar() {
        return showAddressBar;
    }

    /**********************************************************************/

    public void setShowToolbar(boolean s) {
        showToolbar = s;
        updateToolBars();
    }

    /**********************************************************************/

    public void setShowSubsetBar(boolean s) {
        showSubsetBar = s;
        updateToolBars();
    }

    /**********************************************************************/

    public void setShowAddressBar(boolean s) {
        showAddressBar = s;
        updateToolBars();
    }

    /**********************************************************************/

    private void updateToolBars() {
        // Both bars are removed first and then re-added according to the flags, so calling this
        // repeatedly never adds a bar twice; removing a bar that is not present has no effect.
        remove(navToolBar);
        remove(booksetBar);

        int cnt = 0;
        if (showToolbar)
            add(navToolBar, BorderLayout.NORTH);

        // The bookset bar appears only when the help viewer has books loaded, even if its flag is
        // set.
        if (showSubsetBar && HelpViewer.getHelpViewer().getBooks() != null)
            add(booksetBar, BorderLayout.SOUTH);
    }

    /**********************************************************************/

    void setNavigationEnabled(boolean back, boolean forward) {
        // Back and forward are enabled independently, for example back on and forward off after
        // the user follows a new link.
        backButton.setEnabled(back);
        forwardButton.setEnabled(forward);
    }

    /**********************************************************************/

    private void setCurrentBookset(String boksetName) {
        // The name is resolved to a bookset object through the manager before it is made current.
        bookSetManager.setCurrentBookset(bookSetManager.getBookset(boksetName));
    }

    /**********************************************************************/

    private void buildUi() throws java.lang.Exception {
        showAddressBar = ViewerProperties.getProperties().isShowAddressbar();
        showToolbar = ViewerProperties.getProperties().isShowToolbar();
        // The subset bar always starts hidden, whatever the saved properties say, just as
        // HelpMenu's check box starts unchecked.
        showSubsetBar = false;

        // Binding each label to its combo lets the label's mnemonic move focus to that combo.
        booksetLabel.setLabelFor(booksetCombo);
        subsetLabel.setLabelFor(subsetCombo);

        ActionManager actionManager = ActionManager.getActionManager();

        ImageIcon icon = new ImageIcon(ClassLookupFallback.getResourceUrl(getClass(), "image/dotdotdot.gif"));


        defineBooksetButton = new ToolBarButton(this, actionManager.getAction(HelpActions.DEFINEBOOKSET));
        defineBooksetButton.setIcon(icon);
        defineBooksetButton.setToolTipText(Res.defineBooksetsToolTip);

        FlowLayout fl = new FlowLayout();
        fl.setAlignment(FlowLayout.LEFT);

        subsetBar = new JToolBar();
        subsetBar.setBorderPainted(false);
        subsetBar.setFloatable(false);
        subsetBar.setLayout(fl);

        booksetBar = new JToolBar();
        booksetBar.setBorderPainted(false);
        booksetBar.setFloatable(false);
        booksetBar.setLayout(new BorderLayout());

        subsetBar.add(subsetLabel);
        subsetBar.add(subsetCombo);

        booksetBar.add(booksetLabel, BorderLayout.WEST);
        booksetBar.add(booksetCombo, BorderLayout.CENTER);
        booksetBar.add(defineBooksetButton, BorderLayout.EAST);

        navToolBar = new JToolBar();
        navToolBar.setBorderPainted(false);
        navToolBar.setFloatable(false);

        ImageIcon img = new ImageIcon(ClassLookupFallback.getResourceUrl(getClass(), "image/home.gif"));
        // Home, back, forward and print use delegate actions built on HtmlBrowser action names,
        // while search, sync, previous and next share the ActionManager's actions with the menus.
        homeButton = new ToolBarButton(this, new HelpDelegateAction(this, HtmlBrowser.HOME_ACTION));
        homeButton.setIcon(img);
        homeButton.setToolTipText(Res.homeToolTip);
        navToolBar.add(homeButton);

        img = new ImageIcon(ClassLookupFallback.getResourceUrl(getClass(), "image/back.gif"));
        backButton = new ToolBarButton(this, new HelpDelegateAction(this, HtmlBrowser.BACK_ACTION));
        backButton.setIcon(img);
        backButton.setToolTipText(Res.backToolTip);
        navToolBar.add(backButton);

        img = new ImageIcon(ClassLookupFallback.getResourceUrl(getClass(), "image/forward.gif"));
        forwardButton = new ToolBarButton(this, new HelpDelegateAction(this, HtmlBrowser.FORWARD_ACTION));
        forwardButton.setIcon(img);
        forwardButton.setToolTipText(Res.forwardToolTip);
        navToolBar.add(forwardButton);

        img = new ImageIcon(ClassLookupFallback.getResourceUrl(getClass(), "image/print.gif"));
        printButton = new ToolBarButton(this, new HelpDelegateAction(this, HtmlBrowser.PRINT_ACTION));
        printButton.setIcon(img);
        printButton.setToolTipText(Res.printToolTip);
        navToolBar.add(printButton);

        img = new ImageIcon(ClassLookupFallback.getResourceUrl(getClass(), "image/find.gif"));
        searchButton = new ToolBarButton(this, actionManager.getAction(HelpActions.SEARCH));
        searchButton.setIcon(img);
        searchButton.setToolTipText(Res.findInPageToolTip);
        navToolBar.add(searchButton);

        img = new ImageIcon(ClassLookupFallback.getResourceUrl(getClass(), "image/synctoc.gif"));
        synctocButton = new ToolBarButton(this, actionManager.getAction(HelpActions.SYNCTOC));
        synctocButton.setIcon(img);
        synctocButton.setToolTipText(Res.syncTocToolTip);
        navToolBar.add(synctocButton);

        img = new ImageIcon(ClassLookupFallback.getResourceUrl(getClass(), "image/previous.gif"));
        previousButton = new ToolBarButton(this, actionManager.getAction(HelpActions.PREVIOUSTOPIC));
        previousButton.setIcon(img);
        previousButton.setToolTipText(Res.previousTopicToolTip);
        navToolBar.add(previousButton);

        img = new ImageIcon(ClassLookupFallback.getResourceUrl(getClass(), "image/next.gif"));
        nextButton = new ToolBarButton(this, actionManager.getAction(HelpActions.NEXTTOPIC));
        nextButton.setIcon(img);
        nextButton.setToolTipText(Res.nextTopicToolTip);
        navToolBar.add(nextButton);


        // The buttons flow left-aligned, using the same FlowLayout object that was built for
        // subsetBar.
        navToolBar.setLayout(fl);

        setLayout(new BorderLayout());

        String[] names;
        int xx;

        // The combo is filled before any listener is attached. The first addItem selects an item
        // and fires an event, and that event must not change the current bookset.
        names = bookSetManager.getBooksetNames();
        for (xx = 0; xx < names.length; xx++)
            booksetCombo.addItem(names[xx]);

        // From here on, bookset changes reach booksetChanged, which keeps the combo in step with
        // the manager.
        bookSetManager.addBooksetListener(this);

        updateToolBars();
        // The listener is added only after the initial fill, so only later selections can switch
        // the bookset.
        booksetCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Call this using invokeLater so the selection is handled later
                // on the event dispatch thread.
                if (!isSuppressSelection(HelpToolBarPane.this))
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            selectBookset(HelpToolBarPane.this,
                                    (String) getBooksetCombo(HelpToolBarPane.this).getSelectedItem());
                        }
                    });
            }
        });
    }

    /**********************************************************************/

    static JComboBox getBooksetCombo(HelpToolBarPane tp) {
        // These static helpers give the anonymous listener access to the pane's private state
        // through an explicit pane argument.
        return tp.booksetCombo;
    }

    /**********************************************************************/

    static void selectBookset(HelpToolBarPane hp, String name) {
        hp.setCurrentBookset(name);
    }

    /**********************************************************************/

    static boolean isSuppressSelection(HelpToolBarPane hp) {
        return hp.suppressSelection;
    }

    /**********************************************************************/

    public HelpToolBarPane() {
        booksetLabel = new JLabel(Res.booksetLabelText);
        booksetCombo = new JComboBox();
        subsetCombo = new JComboBox();
        bookSetManager = BookSetManager.getBookSetManager();

        // Any exception from buildUi is dropped; the pane keeps whatever components were added
        // before the failure.
        try {
            buildUi();
        } catch (Exception exc) {
        }
    }
}
