package com.borland.primetime.help.dataset.db;

/**
 * One column of a key. Key stores the columns one after another, so each column knows only how to
 * step over its own stored bytes.
 */
public abstract class KeyElement {
  /**
   * Returns the offset just past the element that starts at offset.
   */
  public abstract int skip(byte[] data, int offset);
}
