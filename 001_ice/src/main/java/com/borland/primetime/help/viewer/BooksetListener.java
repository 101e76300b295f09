/*
 * Called by BookSetManager after setCurrentBookset or setBooksets.
 */
package com.borland.primetime.help.viewer;

import java.util.EventListener;

public interface BooksetListener extends EventListener {
  public void booksetChanged(BooksetEvent e);
}
