package ice.storm;

import java.awt.Graphics;

/**
 * Pages are laid out one at a time with layoutNextPage and drawn with printPage.
 */
public interface StormPrinter {
    // prints current page. Clipping is applied by Storm
    void    printPage(Graphics g);

    // initializes layout if called first time. 
    // Returns true if previous page was the last one.
    boolean layoutNextPage();

    void    setPageSize(int pixelsWidth, int pixelsHeight);
    int     getZoom();
    void    setZoom(int newZoom);
    void    dispose();
}
