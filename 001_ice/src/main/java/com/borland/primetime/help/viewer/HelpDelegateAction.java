/*
 * Wraps another AbstractAction and forwards its events with the source replaced by an HtmlBrowser.
 * The browser is given directly, taken from a BrowserController, or found through the window that
 * contains a component. It is looked up on first use and then kept. getValue falls back to the
 * wrapped action, so its name, icon and other values show through unless this action sets its own.
 */
package com.borland.primetime.help.viewer;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

/**
 * <b>Purpose</b>: Delegation wrapper for AbstractAction objects that retargets
 * events to the HtmlBrowser.<br>
 */
public class HelpDelegateAction extends AbstractAction {
  AbstractAction delegateAction;
  Component component;
  BrowserController controller;
  HtmlBrowser browser;

  public Object getValue(String key) {
    Object o = super.getValue(key);
    // A value put on this action wins; only a null here falls through to the wrapped action.
    return (o==null) ? delegateAction.getValue(key) : o;
  }

  public void actionPerformed(ActionEvent e) {
    // The browser is found once and cached. If no browser can be found, the field stays null, the
    // lookup is tried again on the next event, and this event is forwarded with its original
    // source.
    if (browser==null) {
      if (controller!=null) {
        browser = controller.getHtmlBrowser();
      }
      else if (component!=null) {
        Window w = SwingUtilities.getWindowAncestor(component);
        // Only a window that is itself a BrowserController can supply the browser.
        if (w instanceof BrowserController) {
          controller = (BrowserController)w;
          browser = controller.getHtmlBrowser();
        }
      }
    }
    // The new event keeps the original ID, command string and modifiers, so the wrapped action
    // sees the same command with the browser as its source.
    if (browser!=null) e = new ActionEvent(browser,e.getID(),e.getActionCommand(),e.getModifiers());
    delegateAction.actionPerformed(e);
  }

  /**
   * Construct, bind to a container handler reference and the delegate.
   */
  public HelpDelegateAction(Component component, AbstractAction delegateAction) {
    this.component = component;
    this.delegateAction = delegateAction;
  }

  public HelpDelegateAction(BrowserController browserController, AbstractAction delegateAction) {
    this.controller = browserController;
    this.delegateAction = delegateAction;
  }

  public HelpDelegateAction(HtmlBrowser browser, AbstractAction delegateAction) {
    this.browser = browser;
    this.delegateAction = delegateAction;
  }

}
