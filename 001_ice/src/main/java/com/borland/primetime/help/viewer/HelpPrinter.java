/*
 * Prints the browser's current page as a Printable that has the browser's renderer lay out one
 * page at a time. printDoc gets a printer from the current viewport, shows dialogs on Windows and
 * Mac OS, sizes the layout page and starts the job; the print job then calls print for each page
 * index until no further page can be laid out.
 */
package com.borland.primetime.help.viewer;

import ice.storm.StormPrinter;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/*
 * Used to print the current HTML page
 */

public class HelpPrinter implements Printable {
    private HtmlBrowser browser;
    private StormPrinter printer;
    /**
     * printDoc divides the paper's printable area by this factor, so the layout page is larger
     * than the paper; 0.5 doubles each side.
     */
    private float scale = 0.5f;
    private int currentPage = -1;

    public int print(Graphics g, PageFormat pf, int page) {
        if (page < 0) {
            return NO_SUCH_PAGE;
        }

        Graphics2D graphics = (Graphics2D) g;

        //Shift Origin to imageable size's upper corner
        graphics.translate(pf.getImageableX(), pf.getImageableY());
        graphics.scale(0.5, 0.5);

        // The print system may ask for the same index more than once, so a new page is laid out
        // only when the index changes. Once layoutNextPage returns false, the job ends and the
        // index is reset.
        if (currentPage != page) {
            if (!printer.layoutNextPage()) {
                currentPage = -1;
                return NO_SUCH_PAGE;
            } else {
                currentPage = page;
            }
        }

        printer.printPage(g);
        return PAGE_EXISTS;
    }


    public void printDoc() {
        try {
            printer = browser.getCurrentViewport().getPilot().createPrinter();
            // A null printer means the current view cannot print, so a message is shown and no job
            // is started.
            if (printer == null) {
                JOptionPane.showMessageDialog((JFrame) browser.getBrowserController(), Res.printNotSupportedMessage);
                return;
            }
            PrinterJob pj = PrinterJob.getPrinterJob();
            String osName = System.getProperty("os.name");
            boolean isWindowsOs = (osName.indexOf("Windows") != -1);
            boolean isMacOs = (osName.toLowerCase().indexOf("mac os") != -1);


            // the print dialog is only shown on Windows and Mac OS
            if (isWindowsOs || isMacOs) {
                // Cancelling the print dialog ends printing without starting a job.
                if (!pj.printDialog()) {
                    return;
                }
            }
            pj.setPrintable(this);
            PageFormat pf = new PageFormat();
            if (isWindowsOs) {
                browser.iceBrowserContainer.requestFocus();
                pf = pj.pageDialog(pf);
            }
            // For example, a printable area of 468 by 648 points at scale 0.5 gives a 936 by 1296
            // layout page.
            printer.setPageSize((int) (pf.getImageableWidth() / scale), (int) (pf.getImageableHeight() / scale));
            pj.setPrintable(this, pf);

            // Resets LayoutPages
            currentPage = -1;

            pj.print();
        } catch (Exception E) {
            System.out.println(Res.printErrorMessage + E);
            JOptionPane.showMessageDialog((JFrame) browser.getBrowserController(), Res.printErrorMessage + E);
        }
    }

    public HelpPrinter(HtmlBrowser browser) {
        this.browser = browser;
    }
}
