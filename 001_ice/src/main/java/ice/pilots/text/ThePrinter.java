/*
 * Prints the lines held by a ThePilot as pages of plain text in the unzoomed default font.
 * setPageSize must come first: it measures the font, works out lines per page and resets paging.
 * After that, each true result of layoutNextPage selects one page for printPage to draw.
 */
package ice.pilots.text;

import ice.storm.StormPrinter;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.util.Vector;

public class ThePrinter implements StormPrinter
{
  private int linesPerPage;
  private int lineCount;
  private int firstLine;
  /**
   * -1 marks that no page has been laid out since the last setPageSize.
   */
  private int nextPageStart = -1;
  private int baseline;
  private int lineHeight;
  private ThePilot pilot = null;
  private int zoom = 256;
  private int textWidth;
  private int textHeight;
  
  
  public void dispose()
  {
  }
  
  
  public void printPage(Graphics g)
  {
    g.setColor(Color.black);
    g.setFont(ThePilot.getDefaultFont());
    Vector lines = pilot.getLines();
    int count = linesPerPage;
    
    if (firstLine + count > lineCount)
      count = lineCount - firstLine;
    
    int y = baseline;
    
    for (int i=0; i<count; i++)
    {
      g.drawString((String)lines.elementAt(firstLine + i), 10, y);
      y += lineHeight;
    }    
  }
  
  
  public boolean layoutNextPage()
  {
    if (nextPageStart == -1)
    {
      firstLine = 0;
      nextPageStart = linesPerPage;
    }
    else if (nextPageStart < lineCount)    
    {
      firstLine = nextPageStart;
      nextPageStart += linesPerPage;
    }
    else
    {
      return false;
    }
    
    return true;
  }
  
  
  public int getZoom()
  {
    return zoom;
  }
  
  
  public void setZoom(int zoom)
  {
    this.zoom =zoom;
  }
  
  
  public void setPageSize(int width, int height)
  {
    // Takes 20 pixels off the width, matching the x of 10 in printPage, and 10 off the height. For
    // example, height 610 with a line height of 15 gives 40 lines per page.
    textWidth = width - 20;
    textHeight = height - 10;
    
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    Font font = ThePilot.getDefaultFont();
    FontMetrics fm = toolkit.getFontMetrics(font);
    lineHeight = fm.getHeight();
    baseline = fm.getAscent();
    linesPerPage = textHeight / lineHeight;

    nextPageStart = -1;
    firstLine = 0;
    lineCount = pilot.getLines().size();
  }
  
  
  ThePrinter(ThePilot pilot)
  {
    this.pilot = pilot;
  }
}
