package com.borland.primetime.help.dataset.db;

/**
 * A collation key column as Key.setElement(int, byte[], int, boolean) writes it: the two-byte
 * units of CollationKey.toByteArray, then 5 zero bytes. The key itself ends in zero units (the
 * level separators), so the element ends where the first run of at least 5 zero bytes that starts
 * on a unit boundary ends. The stored length is always odd; when the run is one byte longer, that
 * byte is an empty string in the next column.
 */
public class CollationKeyElement extends KeyElement {
  public int skip(byte[] data, int offset) {
    int start = offset;

    while (true) {
      int run = 0;

      while (run < 5 && data[offset + run] == 0)
        run++;
      if (run == 5)
        break;
      offset += 2;
    }
    while (offset < data.length && data[offset] == 0)
      offset++;
    if (((offset - start) & 1) == 0)
      offset--;
    return offset;
  }
}
