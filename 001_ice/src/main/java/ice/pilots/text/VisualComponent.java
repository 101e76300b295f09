package ice.pilots.text;

import java.awt.Font;

/**
 * The component that shows the text of the text pilot. ThePilot loads the implementation for its
 * component kit by name: ice.pilots.text.awt.TextArea or ice.pilots.text.swing.TextArea.
 */
public interface VisualComponent
{
  Font getTheFont();

  void setTheFont(Font font);

  void setTheText(String text);
}
