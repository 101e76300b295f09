package com.borland.primetime.help.dataset.db;

/**
 * A String column as Key.setElement(int, String) writes it: Latin-1 bytes ending in 0, or a
 * Latin-1 prefix, then 0xff, then two-byte chars ending in 0x0000.
 */
public class StringKeyElement extends KeyElement {
  public int skip(byte[] data, int offset) {
    while (true) {
      byte b = data[offset++];

      if (b == 0)
        return offset;
      if (b == (byte) 0xff)
        break;
    }
    // The two-byte part is read in pairs, since a single zero byte can be half of a char.
    while (data[offset] != 0 || data[offset + 1] != 0)
      offset += 2;
    return offset + 2;
  }
}
