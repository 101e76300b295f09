/*
 * Lets the user choose a font family and point size for each language the FontManager knows. All
 * edits go to workingManager, a copy of the shared FontManager. The language combo loads that
 * language's family and size into the other two combos, and the family and size combos write their
 * selection back into the copy for the selected language. OK copies the edited map into the shared
 * manager, saves it to properties and records the language for the next dialog; Cancel just
 * disposes, so the copy's changes are dropped.
 */
package com.borland.primetime.help.viewer;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;

public class FontDialog extends JDialog
{
  /**
   * Shared by all instances; set only by onOk, and used by buildUi to preselect the language
   * chosen the last time OK was pressed.
   */
  private static String lastLanguage=null;
  /**
   * True only after OK; after the modal dialog returns, callers can ask isConfirmed whether the
   * changes were applied.
   */
  private boolean confirmed;
  /**
   * fontManager is the shared instance and workingManager its copy, which takes all edits until
   * OK.
   */
  private FontManager workingManager, fontManager;
  private BorderLayout borderLayout;
  private JButton okButton;
  private JPanel buttonPanel;
  private JButton cancelButton;
  private ViewerProperties viewerProperties;
  private JTextArea previewArea;
  private JComboBox sizeCombo;
  private JPanel contentPanel;
  private JLabel sizeLabel;
  private JLabel languageLabel;
  private JComboBox languageCombo;
  private GridBagLayout gridLayout;
  private JComboBox fontNameCombo;
  private JLabel fontNameLabel;
  private JPanel northPanel = new JPanel();

  public boolean isConfirmed() {
    return confirmed;
  }

  /**
   * Process the user editing complete event, dismiss dialog.
   * @param e ActionEvent object describing the user action.
   */
  void onCancel(ActionEvent e) {
    dispose();
  }

  /**
   * Process the user editing complete event, dismiss dialog.
   * @param e ActionEvent object describing the user action.
   */
  void onOk(ActionEvent e) {
    confirmed = true;

    // The map is copied back before saving, so the saved properties hold the edited fonts.
    fontManager.setDataFrom(workingManager);
    fontManager.saveToProperties();

    FontDialog.lastLanguage = (String) languageCombo.getSelectedItem();
    dispose();
  }

  /**
   * Helper method to init the UI defaults and dynamic properties.
   * Create event handlers.
   */
  private void buildUi() throws Exception {
    // Note: Mnemonic for labels
    fontNameLabel.setDisplayedMnemonic(Res.fontNameMnemonic.charAt(0));
    // setLabelFor makes the label's mnemonic move focus to its combo.
    fontNameLabel.setLabelFor(fontNameCombo);
    fontNameLabel.setText(Res.fontNameLabelText);

    languageLabel.setDisplayedMnemonic(Res.languageMnemonic.charAt(0));
    languageLabel.setLabelFor(languageCombo);
    languageLabel.setText(Res.languageLabelText);

    sizeLabel.setDisplayedMnemonic(Res.sizeMnemonic.charAt(0));
    sizeLabel.setLabelFor(sizeCombo);
    sizeLabel.setText(Res.sizeLabelText);

    contentPanel.setLayout(gridLayout);
    northPanel.setLayout(borderLayout);

    previewArea.setEditable(false);
    // The text area is made to look like a label: read-only, with the label background and font
    // and wrapped lines. It holds a note, not a sample of the font.
    previewArea.setBackground(UIManager.getColor("Label.background"));
    previewArea.setFont(UIManager.getFont("Label.font"));
    previewArea.setText(Res.fontDialogNote + Res.fontDialogNoteContinued);
    previewArea.setLineWrap(true);

    cancelButton.setText(Res.cancelButtonText);
    cancelButton.addActionListener(new ActionListener() {
      private final FontDialog owner;

      public void actionPerformed(ActionEvent e) {
        owner.onCancel(e);
      }

      {
        owner = FontDialog.this;
      }
    });

    okButton.setText(Res.okButtonText);
    okButton.addActionListener(new ActionListener() {
      private final FontDialog owner;

      public void actionPerformed(ActionEvent e) {
        owner.onOk(e);
      }

      {
        owner = FontDialog.this;
      }
    });

    // *** HookUp UI object tree ***
    this.getContentPane().add(northPanel, BorderLayout.NORTH);

    northPanel.add(contentPanel, BorderLayout.CENTER);

    // Grid layout: the note spans all four columns of row 0; row 1 holds the language label and
    // combo; row 2 holds the family label and combo and then the size label and combo.
    contentPanel.add(previewArea, new GridBagConstraints(0,0,4,1,1.0,1.0,GridBagConstraints.NORTHWEST,
      GridBagConstraints.BOTH,new Insets(4,4,4,4),0,0));

    contentPanel.add(languageLabel, new GridBagConstraints(0,1,1,1,0.0,0.0,GridBagConstraints.WEST,
      GridBagConstraints.NONE,new Insets(4,4,4,4),0,0));

    contentPanel.add(languageCombo, new GridBagConstraints(1,1,1,1,0.0,0.0,GridBagConstraints.CENTER,
      GridBagConstraints.HORIZONTAL,new Insets(4,4,4,4),0,0));

    contentPanel.add(fontNameLabel,  new GridBagConstraints(0,2,1,1,0.0,0.0,GridBagConstraints.WEST,
      GridBagConstraints.NONE,new Insets(4,4,4,4),0,0));

    contentPanel.add(fontNameCombo, new GridBagConstraints(1,2,1,1,1.0,0.0,GridBagConstraints.CENTER,
      GridBagConstraints.HORIZONTAL,new Insets(4,4,4,4),0,0));

    contentPanel.add(sizeLabel, new GridBagConstraints(2,2,1,1,0.0,0.0,GridBagConstraints.CENTER,
      GridBagConstraints.NONE,new Insets(4,4,4,4),0,0));

    contentPanel.add(sizeCombo, new GridBagConstraints(3,2,1,1,0.3,0.0,GridBagConstraints.CENTER,
      GridBagConstraints.HORIZONTAL,new Insets(4,4,4,4),0,0));

    northPanel.add(buttonPanel, BorderLayout.SOUTH);

    // populate the string content using the fonts in the user's system
    String availableFonts[] = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
    // The family list comes from the font families installed on this system.
    for (int i=0;i<availableFonts.length;i++) fontNameCombo.addItem(availableFonts[i]);
    // Writes the chosen family into the working copy for the currently selected language.
    fontNameCombo.addActionListener(new ActionListener(){
      private final FontDialog owner;

      public void actionPerformed(ActionEvent e) {
        String selectedFont = (String)getFontNameCombo(owner).getSelectedItem();
        getWorkingManager(owner).setFontNameFor((String) getLanguageCombo(owner).getSelectedItem(), selectedFont);
      }

      {
        owner = FontDialog.this;
      }
    });

    // Items are added before the listener, so filling the list does not fire it.
    String[] languages = workingManager.getLanguages();
    for (int i=0;i<languages.length;i++) languageCombo.addItem(languages[i]);
    languageCombo.addActionListener(new ActionListener() {
      private final FontDialog owner;

      // Setting the other two combos fires their listeners, which write the same family and size
      // back into the working copy. A size text not in the size list, such as "13", leaves the
      // size combo's selection unchanged.
      public void actionPerformed(ActionEvent e) {
        String language = (String)getLanguageCombo(owner).getSelectedItem();
        getFontNameCombo(owner).setSelectedItem(getWorkingManager(owner).getFontNameFor(language));
        getSizeCombo(owner).setSelectedItem(""+getWorkingManager(owner).getFontSizeFor(language));
      }

      {
        owner = FontDialog.this;
      }
    });

    String[] sizeIntegers = fontManager.getSizes();
    for (int i=0;i<sizeIntegers.length;i++) sizeCombo.addItem(sizeIntegers[i]);
    sizeCombo.addActionListener(new ActionListener() {
      private final FontDialog owner;

      public void actionPerformed(ActionEvent e) {
        String sizeStr = (String)getSizeCombo(owner).getSelectedItem();
        // Every item comes from fontManager.getSizes, all digit strings, so the parse succeeds, as
        // in "14" giving 14.
        int size = new Integer(sizeStr).intValue();
        getWorkingManager(owner).setFontSizeFor((String)getLanguageCombo(owner).getSelectedItem(), size);
      }

      {
        owner = FontDialog.this;
      }
    });

    // This selection fires the language listener, which loads that language's family and size;
    // with no earlier OK, the first language is used, which needs at least one language in the
    // list.
    if (FontDialog.lastLanguage!=null) languageCombo.setSelectedItem(FontDialog.lastLanguage);
    else languageCombo.setSelectedIndex(0);

    buttonPanel.add(okButton, null);
    buttonPanel.add(cancelButton, null);

    languageCombo.requestFocus();

    pack();
  }

  public FontDialog(Frame aFrame) {
    // Every widget and both managers are created before buildUi runs, because buildUi uses them
    // all, workingManager included.
    super(aFrame, Res.fontDialogTitle, true);
    fontNameLabel = new JLabel();
    fontNameCombo= new JComboBox();
    gridLayout = new GridBagLayout();

    languageCombo = new JComboBox();
    languageLabel = new JLabel();
    sizeLabel = new JLabel();
    contentPanel = new JPanel();
    sizeCombo = new JComboBox();
    previewArea = new JTextArea();
    viewerProperties = ViewerProperties.getProperties();
    cancelButton = new JButton();
    buttonPanel = new JPanel();
    okButton = new JButton();
    borderLayout = new BorderLayout();
    fontManager = FontManager.getFontManager();
    // getCopy clones the font map, so the edits change the copy's map and not the shared manager's
    // until OK.
    workingManager = fontManager.getCopy();

    try {
      this.buildUi();
      this.pack();
    }
    catch (Exception e) {
      // A failure while building is only printed, and the dialog is left as far as it got.
      e.printStackTrace();
    }
  }

  /**
   * These static accessors let the anonymous listeners reach private fields through their owner
   * reference.
   */
  static JComboBox getSizeCombo(FontDialog x)
  {
    return x.sizeCombo;
  }

  static FontManager getFontManager(FontDialog x)
  {
    return x.fontManager;
  }

  static JComboBox getLanguageCombo(FontDialog x)
  {
    return x.languageCombo;
  }

  static FontManager getWorkingManager(FontDialog x)
  {
    return x.workingManager;
  }

  static JComboBox getFontNameCombo(FontDialog x)
  {
    return x.fontNameCombo;
  }
}
