/*
 * Thread that calls printDoc on the browser and prints the stack trace of any Exception instead of
 * propagating it.
 */
package com.borland.primetime.help.viewer;

class PrintThread extends Thread {
    HtmlBrowser browser;

    public void run() {
        try {
            this.browser.printDoc();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public PrintThread(HtmlBrowser browser) {
        this.browser = browser;
    }
}
