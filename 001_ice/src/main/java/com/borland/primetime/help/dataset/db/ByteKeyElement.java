package com.borland.primetime.help.dataset.db;

/**
 * A raw byte column as Key.setElement(int, byte[], int) writes it: the bytes, then a 0 byte.
 */
public class ByteKeyElement extends KeyElement {
  public int skip(byte[] data, int offset) {
    while (data[offset++] != 0)
      ;
    return offset;
  }
}
