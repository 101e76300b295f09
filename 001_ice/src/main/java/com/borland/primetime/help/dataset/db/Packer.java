/*
 * Encodes integers into byte arrays: fixed big-endian shorts and ints for block headers, plus a
 * variable-length signed form. In that form the first byte holds NEG_BIT and, in its low 5 bits,
 * the number of magnitude bytes that follow. The magnitude is big-endian with leading zero bytes
 * dropped. The read methods leave the value in intVal or longVal and return the offset of the last
 * byte read.
 */
package com.borland.primetime.help.dataset.db;

public class Packer {
  static byte LEN_MASK = 0x1f;
  static byte NEG_BIT = 0x40;
  int intVal;
  long longVal;

  static int readShort(byte[] bytes, int offset) {
    return (((int) bytes[offset++] & 0xff) << 8) | ((int) bytes[offset] & 0xff);
  }

  static void writeShort(byte[] bytes, int offset, int n) {
    bytes[offset++] = (byte) (n >> 8);
    bytes[offset] = (byte) n;
  }

  /**
   * Total encoded size: the first byte plus the magnitude byte count.
   */
  static int lengthOf(byte first) {
    return (first & LEN_MASK) + 1;
  }

  int readLong(byte[] bytes, int offset) {
    byte first = bytes[offset];
    longVal = 0;

    for (int shift = first & LEN_MASK; shift > 0; shift--) {
      longVal <<= 8;
      longVal |= ((int) bytes[++offset] & 0xff);
    }

    if ((first & NEG_BIT) == NEG_BIT) {
      longVal = -longVal;
    }

    return offset;
  }

  static int writeLong(byte[] bytes, int offset, long n) {
    int i = offset;
    int h;

    if (n < 0) {
      bytes[offset] = NEG_BIT;
      n = -n;
    } else {
      bytes[offset] = 0;
    }

    // A high word above 0 is written first, and once any byte is out, later zero bytes are kept.
    // Example: 2^32 gives 0x01 followed by four zero bytes, a first byte of 0x05, and six bytes in
    // all.
    if ((h = (int) (n >> 32)) > 0) {
      byte high = (byte) (h >> 24);

      if (high != 0) {
        bytes[++offset] = high;
      }

      high = (byte) (h >> 16);

      if ((high != 0) || (offset > i)) {
        bytes[++offset] = high;
      }

      high = (byte) (h >> 8);

      if ((high != 0) || (offset > i)) {
        bytes[++offset] = high;
      }

      bytes[++offset] = (byte) h;
    }

    h = (int) (n & 0x0FFFFFFFF);

    byte high = (byte) (h >> 24);

    if ((high != 0) || (offset > i)) {
      bytes[++offset] = high;
    }

    high = (byte) (h >> 16);

    if ((high != 0) || (offset > i)) {
      bytes[++offset] = high;
    }

    high = (byte) (h >> 8);

    if ((high != 0) || (offset > i)) {
      bytes[++offset] = high;
    }

    bytes[++offset] = (byte) h;
    high = (byte) (offset - i);
    bytes[i] |= high;

    return offset - i + 1;
  }

  int readInt(byte[] bytes, int offset) {
    byte first = bytes[offset];
    intVal = 0;

    for (int shift = first & LEN_MASK; shift > 0; shift--) {
      intVal <<= 8;
      intVal |= ((int) bytes[++offset] & 0xff);
    }

    if ((first & NEG_BIT) == NEG_BIT) {
      intVal = -intVal;
    }

    return offset;
  }

  /**
   * Example: 300 (0x012C) drops its two zero high bytes and writes 0x01 and 0x2C; the first byte
   * becomes 0x02 and 3 is returned. -300 gives a first byte of 0x42 with the same magnitude.
   */
  static int writeInt(byte[] bytes, int offset, int n) {
    int i = offset;

    if (n < 0) {
      bytes[offset] = NEG_BIT;
      n = -n;
    } else {
      bytes[offset] = 0;
    }

    byte high = (byte) (n >> 24);

    if (high != 0) {
      bytes[++offset] = high;
    }

    high = (byte) (n >> 16);

    if ((high != 0) || (offset > i)) {
      bytes[++offset] = high;
    }

    high = (byte) (n >> 8);

    if ((high != 0) || (offset > i)) {
      bytes[++offset] = high;
    }

    bytes[++offset] = (byte) n;
    high = (byte) (offset - i);
    bytes[i] |= high;

    return offset - i + 1;
  }

  static void writeIntBigEndian(byte[] bytes, int offset, int data) {
    bytes[offset++] = (byte) (data >> 24);
    bytes[offset++] = (byte) (data >> 16);
    bytes[offset++] = (byte) (data >> 8);
    bytes[offset] = (byte) data;
  }

  static int readIntBigEndian(byte[] bytes, int offset) {
    return (((int) bytes[offset++] & 0xff) << 24) |
    (((int) bytes[offset++] & 0xff) << 16) |
    (((int) bytes[offset++] & 0xff) << 8) |
    ((int) bytes[offset] & 0xff);
  }
}
