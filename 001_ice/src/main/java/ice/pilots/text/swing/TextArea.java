package ice.pilots.text.swing;

import ice.pilots.text.VisualComponent;

import java.awt.Font;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Read-only Swing text area of the text pilot, in its own scroll pane.
 */
public class TextArea extends JScrollPane implements VisualComponent
{
  private JTextArea text;

  public Font getTheFont()
  {
    return text.getFont();
  }

  public void setTheFont(Font font)
  {
    text.setFont(font);
  }

  public void setTheText(String s)
  {
    text.setText(s);
    text.setCaretPosition(0);
  }

  public TextArea()
  {
    text = new JTextArea();
    text.setEditable(false);
    setViewportView(text);
  }
}
