package com.borland.primetime.help.dataset.db;

/**
 * An int column, stored by Packer.writeInt as a length byte and then the value bytes.
 */
public class IntKeyElement extends KeyElement {
  public int skip(byte[] data, int offset) {
    return offset + Packer.lengthOf(data[offset]);
  }
}
