/*
 * Hosts one viewport in a dialog owned by either a frame or a dialog, and tells the browser to
 * close that viewport when the user closes the window.
 */
package com.borland.primetime.help.viewer;

import ice.storm.Viewport;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JPanel;

public class PopupFrame extends JDialog {

  HtmlBrowser browser;
  Viewport viewport;
  JPanel contentPanel = new JPanel();

  public PopupFrame(Frame frame, HtmlBrowser htmlbrowser, Viewport viewport1) {
    super(frame);
    viewport = viewport1;
    browser = htmlbrowser;
    initComponents();
  }

  public PopupFrame(Dialog dialog, HtmlBrowser htmlbrowser, Viewport viewport1) {
    super(dialog);
    viewport = viewport1;
    browser = htmlbrowser;
    initComponents();
  }

  /**
   * The superclass runs first so registered window listeners see the event. On closing, the
   * viewport id goes to the browser before dispose, which needs both viewport and browser to be
   * non-null.
   */
  protected void processWindowEvent(WindowEvent windowevent) {
    super.processWindowEvent(windowevent);
    // 201 is WINDOW_CLOSING: release the viewport before disposing
    if(windowevent.getID() == 201) {
      browser.closeViewport(viewport.getId());
      dispose();
    }
  }

  private void addContentPanel() throws Exception {
    getContentPane().add(contentPanel, "Center");
  }

  private void initComponents() {
    try {
      addContentPanel();
    } catch(Exception e) {
      e.printStackTrace();
    }
  }
}
