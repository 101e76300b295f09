package com.borland.primetime.help.dataset.db;

/**
 * A long column, stored by Packer.writeLong as a length byte and then the value bytes.
 */
public class LongKeyElement extends KeyElement {
  public int skip(byte[] data, int offset) {
    return offset + Packer.lengthOf(data[offset]);
  }
}
