/*
 * Walks the prefix-compressed entries of one index block in order and rebuilds each full key in a
 * scratch buffer. Node binds it to the loaded block and then calls advance repeatedly. After each
 * advance the fields describe the current entry, and prevPos holds the entry before it. Other
 * methods read or patch the block number and count that non-leaf entries carry, or copy the
 * current key into a Key.
 */
package com.borland.primetime.help.dataset.db;

public class KeyReader implements IKeyReader {
  int prefixLen;
  int keyLen;
  int headerPos;
  /**
   * Header offset of the previous entry; 0 means there is none, because entries start after the
   * block header.
   */
  int prevPos;
  Node node;

  /**
   * Holds the rebuilt current key, so capacity must be at least the longest key length.
   */
  private byte[] scratch;
  /**
   * Count of shared prefix bytes already valid in scratch; advance leaves it equal to prefixLen.
   */
  private int outPos;
  int dataStart;
  byte[] data;
  private int end;
  private int capacity;
  private int headerByte;
  private boolean leaf;
  int pos;
  private int prevPrefixLen;
  private int prevDataStart;
  private int spare;

  /**
   * After advance, pos is the header offset of the following entry. If pos has run past end, the
   * first 64 bytes are dumped and pos is still returned.
   */
  int nextHeaderOffset() {
    if (pos > end) {
      HexDump.dump("nextHeaderOff ", data, 0, 64);
    }

    return pos;
  }

  void loadFirstKey(Key key) {
    key.setBlock(0);
    key.loadBytes(assembleKey(), 0, keyLength());
  }

  void loadKeyAtHeader(Key key) {
    key.setBlock(readHeaderBlock());
    key.countDelta = readHeaderCount();
    key.loadBytes(assembleKey(), 0, keyLength());
  }

  void loadHeaderKey(Key key) {
    loadKeyData(key, readHeaderBlock(), readHeaderCount());
  }

  /**
   * Copies only the bytes stored in the entry, not the shared prefix held in scratch.
   */
  void loadKeyData(Key key, int block, int count) {
    key.setBlock(block);
    key.countDelta = count;
    key.loadBytes(data, dataStart, keyLen);
  }

  int keyLength() {
    return outPos + keyLen;
  }

  // appends the current entry's suffix to the shared prefix in the scratch buffer
  byte[] assembleKey() {
    int ot = outPos + keyLen;
    int it = dataStart;

    for (int i = outPos; i < ot; i++) {
      scratch[i] = data[it++];
    }

    return scratch;
  }

  int readPrevBlock() {
    return (prevPos > 0) ? readBlockAt(prevPos) : 0;
  }

  int readHeaderBlock() {
    return readBlockAt(headerPos);
  }

  int readPrevCount() {
    return (prevPos > 0) ? readCountAt(prevPos) : 0;
  }

  int readHeaderCount() {
    return readCountAt(headerPos);
  }

  /**
   * Adds amount to a big-endian 4-byte count. FOUND_LESS_THAN_FIRST selects the block header count
   * at COUNT_OFF, FOUND_LESS_THAN selects the previous entry, and any other mode selects the
   * current entry.
   */
  void adjustCount(int mode, int amount) {
    int pos;

    if (mode == Key.FOUND_LESS_THAN_FIRST) {
      pos = Node.COUNT_OFF;
    } else {
      if (mode == Key.FOUND_LESS_THAN) {
        pos = prevPos;
      } else {
        pos = headerPos;
      }

      // Skip the flag byte, the optional second length byte, the optional prefix byte and the 3
      // block bytes to reach the count.
      byte flags = data[pos++];

      if ((flags & 0x80) != 0) {
        pos++;
      }

      if ((flags & 0x40) != 0) {
        pos++;
      }

      pos += 3;
    }

    int val = (((int) data[pos] & 0xff) << 24 | ((int) data[pos + 1] & 0xff) << 16 | ((int) data[pos + 2] & 0xff) << 8 |
        (int) data[pos + 3] & 0xff) + amount;
    data[pos] = (byte) (val >> 24);
    data[pos + 1] = (byte) (val >> 16);
    data[pos + 2] = (byte) (val >> 8);
    data[pos + 3] = (byte) val;
  }

  /**
   * Leaf entries carry no block or count bytes, so there is nothing to write.
   */
  void setCount(int count) {
    if (leaf) {
      return;
    }

    int pos = headerPos;
    byte flags = data[pos++];

    if ((flags & 0x80) != 0) {
      pos++;
    }

    if ((flags & 0x40) != 0) {
      pos++;
    }

    pos += 3;
    data[pos++] = (byte) (count >> 24);
    data[pos++] = (byte) (count >> 16);
    data[pos++] = (byte) (count >> 8);
    data[pos++] = (byte) count;
  }

  private int readCountAt(int pos) {
    if (leaf) {
      return 0;
    }

    byte flags = data[pos++];

    if ((flags & 0x80) != 0) {
      pos++;
    }

    if ((flags & 0x40) != 0) {
      pos++;
    }

    pos += 3;
    return ((int) data[pos] & 0xff) << 24 | ((int) data[pos + 1] & 0xff) << 16 | ((int) data[pos + 2] & 0xff) << 8 |
        (int) data[pos + 3] & 0xff;
  }

  private int readBlockAt(int pos) {
    if (leaf) {
      return 0;
    }

    byte flags = data[pos++];

    if ((flags & 0x80) != 0) {
      pos++;
    }

    if ((flags & 0x40) != 0) {
      pos++;
    }

    return ((int) data[pos] & 0xff) << 16 | ((int) data[pos + 1] & 0xff) << 8 | (int) data[pos + 2] & 0xff;
  }

  // entry header: length bits 0-5, 0x80 = extra length byte, 0x40 = prefix length byte;
  // non-leaf entries carry 7 more bytes (3 block, 4 count)
  boolean advance() {
    if (pos >= end) {
      return false;
    }

    prevPrefixLen = prefixLen;
    prevDataStart = dataStart;
    this.prevPos = headerPos;
    headerPos = pos;
    headerByte = data[pos++];
    keyLen = headerByte & 0x3f;

    // With 0x80 set, the low 6 header bits become the high byte of the length: header 0x81
    // followed by 0x02 gives (1 << 8) | 2 = 258.
    if ((headerByte & 0x80) != 0) {
      keyLen <<= 8;
      keyLen |= data[pos++] & 0xff;
    }

    if ((headerByte & 0x40) != 0) {
      prefixLen = (int) data[pos++] & 0xff;
    } else {
      prefixLen = 0;
    }

    if (!leaf) {
      pos += 7;
    }

    dataStart = pos;

    // Prefix bytes not yet in scratch are copied from the previous entry's stored bytes. Example:
    // the previous entry is "apple" with prefix 0, and the current one has prefix 4 and stores
    // "y". Then a,p,p,l are copied, outPos becomes 4, and assembleKey appends y. A shorter prefix
    // only truncates scratch.
    if (prevPrefixLen >= prefixLen) {
      outPos = prefixLen;
    } else {
      while (prevPrefixLen < prefixLen) {
        scratch[outPos++] = data[prevDataStart++];
        prevPrefixLen++;
      }
    }

    pos += keyLen;
    return true;
  }

  /**
   * Clears entry state so the first advance starts with an empty scratch and no previous entry.
   */
  void reset(int pos, int end) {
    this.end = end;
    this.pos = pos;
    headerPos = 0;

    dataStart =
        0;
    prevPos = 0;
    prefixLen = 0;
    keyLen = 0;

    outPos = 0;
  }

  void bind(Node node, int startPos) {
    this.data = node.data;
    this.leaf = node.leaf;
    this.node = node;
    reset(startPos, node.usedBytes);
  }

  public KeyReader(int capacity) {
    this.capacity = capacity;
    this.scratch = new byte[capacity];
  }
}
