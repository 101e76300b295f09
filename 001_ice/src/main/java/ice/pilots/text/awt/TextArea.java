/*
 * Read-only AWT text area of the text pilot, mapping the interface calls to inherited methods.
 */
package ice.pilots.text.awt;

import ice.pilots.text.VisualComponent;

import java.awt.Font;

/**
 * Read-only AWT text area of the text pilot.
 */
public class TextArea extends java.awt.TextArea implements VisualComponent
{
  public Font getTheFont()
  {
    return getFont();
  }

  public void setTheFont(Font font)
  {
    setFont(font);
  }

  public void setTheText(String text)
  {
    setText(text);
    // Shows the new text from its start.
    setCaretPosition(0);
  }

  public TextArea()
  {
    setEditable(false);
  }
}
