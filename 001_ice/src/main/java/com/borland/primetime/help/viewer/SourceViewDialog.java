/*
 * Shows a read-only, line-wrapping text area in its own frame with the help icon; closing the
 * window disposes it.
 */
package com.borland.primetime.help.viewer;

import com.brabetix.runtimehelp.ClassLookupFallback;

import java.awt.BorderLayout;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class SourceViewDialog extends JFrame
{
  JPanel contentPanel = new JPanel();

  protected void processWindowEvent(WindowEvent e)
  {
    super.processWindowEvent(e);
    switch (e.getID()) {
    case WindowEvent.WINDOW_CLOSING:
      dispose();
      break;
    default:
      // ignore
    }
  }

  JTextArea textArea;
  JScrollPane scrollPane;

  BorderLayout layout = new BorderLayout();

  /**
   * Needs textArea and scrollPane already created, which the constructor does before calling it.
   */
  void initComponents() throws Exception
  {
    ImageIcon icon = new ImageIcon(ClassLookupFallback.getResourceUrl(this.getClass(), "image/help.gif"));
    setIconImage(icon.getImage());
    textArea.setEditable(false);
    textArea.setLineWrap(true);
    // Word-boundary wrapping is turned off when the user language is Japanese, so lines break at
    // any character.
    textArea.setWrapStyleWord(!"ja".equals(System.getProperty("user.language")));

    contentPanel.setLayout(layout);
    getContentPane().add(contentPanel);
    contentPanel.add(scrollPane, BorderLayout.CENTER);
    scrollPane.getViewport().add(textArea, null);
  }

  public SourceViewDialog(String title, String fileName)
  {
    super(title);

    scrollPane = new JScrollPane();
    textArea = new JTextArea();

    // If initComponents throws, the text is not set and the frame is not packed. The error is
    // printed.
    try
    {

      initComponents();

      // The text shown is the second constructor argument itself, and the caret is moved to the
      // start so the view opens at the top.
      textArea.setText(fileName);
      textArea.setCaretPosition(0);

      pack();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

}
