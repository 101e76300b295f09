/*
 * Lets a browser view reach its host: the HtmlBrowser, the context menu, and the updates for copy,
 * back/forward and the status text.
 */
package com.borland.primetime.help.viewer;

import javax.swing.JPopupMenu;

public interface BrowserController {
  public HtmlBrowser getHtmlBrowser();
  public JPopupMenu getContextMenu();
  public void updateCopyMenuState(boolean isActive);
  public void updateControlStates(boolean canBack, boolean canForward);
  public void updateStatus(String status);
}
