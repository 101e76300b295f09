/*
 * A help topic whose URL is resolved against an optional ZipHelpBook and then shown through
 * HelpSystem. Each show variant uses getUrlString, so they all display the resolved URL.
 */
package com.borland.primetime.help;

import com.borland.primetime.help.viewer.HelpSystem;

import java.awt.Component;
import java.awt.Window;

import javax.swing.SwingUtilities;

public class ZipHelpTopic implements HelpTopic {

  private String urlString;
  private ZipHelpBook book;

  public String toString() {
    // Prefixes Object's identity string to the raw, unresolved URL.
    return super.toString() + ", " + urlString;
  }

  public void show(Component comp) {
    HelpSystem.showHelp(getUrlString(),SwingUtilities.getWindowAncestor(comp));
  }

  public void show(Window owner, String name) {
    // The owner-taking variants do nothing when the owner is null.
    if (owner != null) {
      HelpSystem.showHelp(getUrlString(),owner, name);
    }
  }

  public void show(Window owner) {
    if (owner != null) {
      HelpSystem.showHelp(getUrlString(),owner);
    }
  }

  public void show() {
    HelpSystem.showHelp(getUrlString());
  }

  public void setUrlString(String urlString) {
    this.urlString = urlString;
  }

  public String getUrlString() {
    // A URL containing "://" is used as is; otherwise the book prefix is joined on, e.g.
    // "jar:file:/h/b.jar!/" plus "a.html".
    if(urlString.indexOf("://") != -1)
      return urlString;
    else
      return ((book == null) ? urlString : book.toString() + urlString);
  }

  public ZipHelpTopic(ZipHelpBook book, String topicUrl) {
    this.book = book;
    this.urlString = topicUrl;
  }

}
