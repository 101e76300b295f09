/*
 * Anything that can supply the URL string of a help page.
 */
package com.borland.primetime.help;

public interface HelpTopic {
  String getUrlString();
}
