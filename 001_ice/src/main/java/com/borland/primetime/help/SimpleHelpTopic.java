/*
 * A fixed help topic that returns the URL string it was built with.
 */
package com.borland.primetime.help;

public class SimpleHelpTopic implements HelpTopic {

  private String urlString;

  public String getUrlString() {
    return urlString;
  }

  public SimpleHelpTopic(String urlString) {
    this.urlString = urlString;
  }
}
