/*
 * Shows plain text. init loads a text-area class by name, parse reads the document into both a
 * vector of lines and one newline-joined string for that area, and ThePrinter pages through the
 * same lines. Font size follows zoom as a fixed-point scale where 256 means unchanged, so size *
 * zoom >> 8 keeps the size. init must run before setFont, setZoom, parse or clear, since they all
 * use textArea.
 */
package ice.pilots.text;

import com.brabetix.runtimehelp.ClassLookupFallback;

import ice.storm.ContentLoader;
import ice.storm.Pilot;
import ice.storm.StormPrinter;

import java.awt.Component;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

public class ThePilot extends Pilot
{
  /**
   * Shared by every instance and by ThePrinter; filled lazily by getDefaultFont.
   */
  private static Font defaultFont;
  private VisualComponent textArea;
  private int zoom;
  private Vector lines;
  
  
  public StormPrinter createPrinter()
  {
    return new ThePrinter(this);
  }


  /**
   * Scales the given font's size by zoom with a floor of 4: size 12 at zoom 512 gives 24, and at
   * zoom 64 gives 3, raised to 4. The area is updated only when the result differs from its
   * current font.
   */
  public void setFont(Font font)
  {
    int fontSize = (font.getSize() * zoom) >> 8;
    
    if (fontSize < 4)
      fontSize = 4;
      
    font = new Font(font.getName(), font.getStyle(), fontSize);
    
    if (!font.equals(textArea.getTheFont()))
	  textArea.setTheFont(font);
  }
  
  
  public void setZoom(int newZoom)
  {
    if (newZoom != zoom)
    {
      zoom = newZoom;
      
      Font font = textArea.getTheFont();
  
      if (font != null)
      {
        // Starts from the default font's size, not the current one, so repeated zoom changes do
        // not compound.
        int fontSize = getDefaultFont().getSize();

        // Scales the size of the default font, keeping the family and style the text area holds.
        fontSize = (fontSize * zoom) >> 8;

        if (fontSize < 4)
          fontSize = 4;
          
        if (fontSize != font.getSize())
          textArea.setTheFont(new Font(font.getName(), font.getStyle(), fontSize));
      }    
    }
  }
  
  
  public void parse(ContentLoader contentLoader) throws IOException
  {
    lines = new Vector();
    firePropertyChange("location", null, contentLoader.getLocation());
    firePropertyChange("title", null, contentLoader.getLocation());

    StringBuffer sb = new StringBuffer();
    BufferedReader reader = new BufferedReader(new InputStreamReader(contentLoader.getInputStream()));
    
    String line;
    // In the text handed to textArea every line is followed by a newline, the last one included,
    // while the vector keeps the lines without terminators.
    char ch = '\n';
    
    try
    {
      line = reader.readLine();
      while (line != null)
      {
        lines.addElement(line);
        sb.append(line);
        sb.append(ch);
        
        line = reader.readLine();
      }
    }
    catch (OutOfMemoryError e)
    {
      // Do NOT assume that the Reader or the
      // StringBuffer will be consumed up to this
      // point. An OutOfMemoryError was thrown, so
      // nothing is sure.
      
      reader = null;
      sb = null;
      
      throw new OutOfMemoryError();
    }
    finally
    {
      reader.close();
    }

    textArea.setTheText(sb.toString());
  }
  
  
  public void clear(String location)
  {
    textArea.setTheText("");
  }
  
  
  public Vector getLines()
  {
    return lines;
  }
  
  
  public Component createComponent()
  {
    return (Component)textArea;
  }
  
  
  public void init(String s)
  {
    super.init(s);

    // The class name is built from the init argument, so "x" gives ice.pilots.text.x.TextArea. Any
    // failure to load or instantiate it is ignored and leaves textArea null.
    String s1 = "ice.pilots.text." + s + ".TextArea";

    try
    {
      Class c = ClassLookupFallback.loadClass(s1);
      textArea = (VisualComponent)c.newInstance();
      textArea.setTheFont(getDefaultFont());
    }
    catch (Exception ex)
    {
    }
  }
  

  public static void setDefaultFont(Font font)
  {
    defaultFont = font;
  }
  
  
  public static Font getDefaultFont()
  {
    Font font = defaultFont;
    
    // The fallback is a plain 12-point Monospaced font, stored so later calls return the same
    // instance.
    if (font == null)
    {
      defaultFont = font = new Font("Monospaced", 0, 12);
    }
    
    return font;
  }
  
  
  public ThePilot()
  {
    lines = null;
    zoom = 256;
    textArea = null;
  }
}
