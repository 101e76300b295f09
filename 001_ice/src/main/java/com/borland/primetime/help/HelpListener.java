/*
 * Callbacks for help navigation to a URL and for start and finish.
 */
package com.borland.primetime.help;

public interface HelpListener {

  void helpNavigate(String url);
  void helpFinish();
  void helpStart();

}
