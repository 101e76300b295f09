/*
 * Carries the manager as its source when the current set or the list of sets is changed.
 */
package com.borland.primetime.help.viewer;

import java.util.EventObject;

public class BooksetEvent extends EventObject {
  public BooksetEvent(Object source) {
    super(source);
  }
}
