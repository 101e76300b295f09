/*
 * Runnable that calls printDoc on the given browser when run.
 */
package com.borland.primetime.help.viewer;

class PrintTask implements Runnable {
    private final HtmlBrowser browser;

    public void run() {
        this.browser.printDoc();
    }

    PrintTask(HtmlBrowser browser) {
        this.browser = browser;
    }
}
