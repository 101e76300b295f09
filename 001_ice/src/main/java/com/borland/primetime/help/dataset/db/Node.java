/*
 * Reads and rewrites the blocks of a paged, prefix-compressed B-tree one block at a time.
 * loadBlock fetches a block from the cache and rebinds the shared KeyReader. Search, insert,
 * split, merge and redistribution all then work on the data, usedBytes and leaf of that loaded
 * block, so any call that loads another block changes them under the caller. Each block starts
 * with a 20-byte header holding flags, used size, left child, previous and next sibling, and key
 * count, followed by entries. Non-leaf entries also hold a child block and that child's key count.
 * Several methods rely on the reader position that searchKey leaves behind.
 */
package com.borland.primetime.help.dataset.db;

import java.util.Vector;

public class Node {
  // block header layout and flags
  static int LEAF_BIT = 1;
  static int MODE_RIGHT = 3;
  static int MODE_CENTER = 2;
  static int MODE_LEFT = 1;
  static int COUNT_OFF = 16;
  static int NEXT_OFF = 12;
  static int PREV_OFF = 8;
  static int LEFT_OFF = 4;
  static int SIZE_OFF = 2;
  static int FLAGS_OFF = 0;

  /**
   * Remaining rank that probeSize uses up while locating a position.
   */
  int bytesLeft;

  int blockSize;

  boolean dirty;

  private int rootBlock;

  /**
   * Block currently loaded; the constructor sets -1 so that the first loadBlock always fetches.
   */
  int blockNo;

  int usedBytes;

  int headerSize;

  /**
   * Fill threshold in bytes: splitBlock keeps the entries below it, and removeKey tries merging
   * when usage drops under it.
   */
  int splitSize;

  boolean leaf;

  CacheEntry page;

  Storage storage;

  byte[] data;

  Cache cache;

  int minFill;


  KeyReader reader;

  KeyPacker packer;

  /**
   * Last key appended by insertEntry, used as the reference for its prefix compression.
   */
  Key curKey;
  void dumpBlock(int block) {

    try {
      loadBlock(block);

      System.out.println("Block No=" + block);

      System.out.println("Entry Count=" + countEntries());

      if (!leaf) {
        System.out.println("\tLeft block=" + getLeftBlock());

        System.out.println("\tLeft count=" + getCount());

        reader.reset(headerSize, usedBytes);

        while (reader.advance()) {
          System.out.println("\tRight block=" + reader.readHeaderBlock());

          System.out.println("\tRight count=" + reader.readHeaderCount());

        }
      }
    } catch (Exception e) {
    }
  }

  /**
   * Counts the keys under the loaded block: the number of entries in a leaf, or in a non-leaf the
   * header count plus every entry's count. Leaves the reader at the end.
   */
  private int countEntries() {
    reader.reset(headerSize, usedBytes);

    int keyCnt = 0;

    if (!leaf) {
      keyCnt = getCount();

      while (reader.advance()) {
        keyCnt += reader.readHeaderCount();
      }
    } else {
      while (reader.advance()) {
        keyCnt++;
      }
    }

    return keyCnt;
  }

  /**
   * Builds upper levels from the first block of a level. For each later sibling it records the
   * block number, key count and first key, then appends them as entries to new non-leaf blocks
   * whose left child is the first block. It recurses on the new level until a block has no next
   * sibling, and returns that block as the root.
   */
  private int rebalanceFrom(int block) throws Exception {
    loadBlock(block);

    curKey.clearKey();

    int keyCnt = 0;

    int ot = getNextBlock();

    if (ot == 0) {
      return block;
    }

    Vector keyRecs = new Vector();

    keyCnt = countEntries();

    while (ot != 0) {
      loadBlock(ot);

      int count = countEntries();
      reader.reset(headerSize, usedBytes);
      reader.advance();

      KeyRecord rec = new KeyRecord(ot, count, reader.assembleKey(),
          reader.keyLength());

      keyRecs.add(rec);

      ot = getNextBlock();
    }

    ot = storage.allocateBlock();

    initBlock(ot, false);

    page.markDirty();

    setLeftBlock(block);
    setCount(keyCnt);

    for (int i = 0; i < keyRecs.size(); i++) {
      KeyRecord rec = (KeyRecord) keyRecs.get(i);
      insertEntry(rec.bytes, rec.length, rec.id, rec.index);
    }

    return rebalanceFrom(ot);
  }

  int rebalanceRoot() throws Exception {
    return rebalanceFrom(rootBlock);
  }

  /**
   * Appends an entry at the end of the loaded block, compressed against curKey, so calls must come
   * in key order. Example: curKey is "help" and the new key is "hello"; they differ at index 3, so
   * prefixLen is 3. If one key is a prefix of the other, prefixLen is the shorter length.
   */
  int insertEntry(byte[] data, int keyLen, int block, int count)
      throws Exception {
    int prefixLen = 0;
    byte[] oldData = curKey.getKeyBytes();
    int oldKeyLen = curKey.getLength();

    int maxPrefixLen = oldKeyLen > keyLen ? keyLen : oldKeyLen;

    for (int i = 0; i < maxPrefixLen; i++) {
      if (data[i] != oldData[i]) {
        prefixLen = i;

        break;
      }

      if (i == maxPrefixLen - 1) {
        prefixLen = maxPrefixLen;
      }
    }

    curKey.loadBytes(data, 0, keyLen);

    packer.setPosition(0);

    int entrySize = packer.packEntry(data, keyLen, prefixLen, block, count);

    // When the entry does not fit, a new sibling is chained after this block and loaded. The entry
    // is then packed again with prefix 0, since it starts that block.
    if (blockSize - this.usedBytes < entrySize) {
      int oldBlock = blockNo;

      countEntries();

      int dupBlock = storage.allocateBlock();

      setNextBlock(dupBlock);

      initBlock(dupBlock, this.leaf);

      page.markDirty();

      resetPrevLink(oldBlock);

      packer.setPosition(0);

      entrySize = packer.packEntry(data, keyLen, 0, block, count);
    }

    byte[] returnData = packer.getBuffer();

    System.arraycopy(returnData, 0, this.data, usedBytes, entrySize);

    setUsedBytes(usedBytes + entrySize);

    return blockNo;
  }

  int insertKey(Key key) throws Exception {

    return insertEntry(key.getKeyBytes(), key.getLength(), key.getBlock(), key.countDelta);

  }

  void initRoot(Key key) throws Exception {
    curKey = key;
    curKey.clearKey();

    rootBlock = storage.allocateBlock();
    initBlock(rootBlock, true);

    page.markDirty();
  }

  boolean nextLeafKey(Key key) {
    if (leaf && reader.advance()) {
      reader.loadKeyAtHeader(key);

      return true;
    }

    return false;
  }

  int getBlockNo() {
    return blockNo;
  }

  int getUsedBytes() {
    return Packer.readShort(data, Node.SIZE_OFF);
  }

  int getNextBlock() {
    return Packer.readIntBigEndian(data, Node.NEXT_OFF);
  }

  int getCount() {
    return Packer.readIntBigEndian(data, Node.COUNT_OFF);
  }

  void setCount(int count) {
    Packer.writeIntBigEndian(data, Node.COUNT_OFF, count);
  }

  int getPrevBlock() {
    return Packer.readIntBigEndian(data, Node.PREV_OFF);
  }

  int getLeftBlock() {
    return Packer.readIntBigEndian(data, Node.LEFT_OFF);
  }

  int getPrevLink() {
    return Packer.readIntBigEndian(data, Node.PREV_OFF);
  }

  /**
   * Returns the child to descend into after searchKey: the block of the entry before the reader's
   * current one, or the left child when there is no such entry or its block is 0.
   */
  int getChildBlock() {
    int block = reader.readPrevBlock();

    if (block == 0) {
      return getLeftBlock();
    }

    return block;
  }

  int getReaderBlock() {
    return reader.readHeaderBlock();
  }

  int getBlockSize() {
    return blockSize;
  }

  private void setUsedBytes(int size) {
    usedBytes = size;
    Packer.writeShort(data, Node.SIZE_OFF, size);
  }

  void setNextBlock(int block) {
    Packer.writeIntBigEndian(data, Node.NEXT_OFF, block);
  }

  void setPrevLink(int block) {
    Packer.writeIntBigEndian(data, Node.PREV_OFF, block);
  }

  void resetPrevLink(int block) {
    Packer.writeIntBigEndian(data, Node.PREV_OFF, block);
  }

  void setLeftBlock(int block) {
    Packer.writeIntBigEndian(data, Node.LEFT_OFF, block);
  }

  void touchBlock(int block) throws Exception {
    loadBlock(block);
    page.markDirty();
  }

  /**
   * Skips the fetch when the block is already loaded, but still rereads the leaf flag and rebinds
   * the reader to the first entry.
   */
  void loadBlock(int block) throws Exception {

    if (blockNo != block) {
      blockNo = block;

      page = cache.get(block, storage);
      data = page.data;

      usedBytes = getUsedBytes();
    }

    leaf = (((int) data[Node.FLAGS_OFF] & 0xff) & Node.LEAF_BIT) != 0;
    reader.bind(this, headerSize );
  }

  void initBlock(int block, boolean leaf) throws Exception {
    loadBlock(block);

    if (leaf) {
      data[Node.FLAGS_OFF] |= Node.LEAF_BIT;
    } else {
      data[Node.FLAGS_OFF] &= ~Node.LEAF_BIT;
    }

    setUsedBytes(headerSize );
    resetPrevLink(0);
    setNextBlock(0);

    setLeftBlock(0);

    // The reader was bound before the leaf flag and used size changed, so it is bound again.
    loadBlock(block);
  }

  /**
   * Copies the loaded block into block's dirty buffer and points both neighbours' sibling links at
   * block.
   */
  void relinkBlock(int block) throws Exception {
    byte[] copy = storage.getDirtyData(block);

    System.arraycopy(data, 0, copy, 0, blockSize);

    int block1 = getPrevBlock();

    if (block1 != 0) {
      byte[] data1 = storage.getDirtyData(block1);

      Packer.writeIntBigEndian(data1, Node.NEXT_OFF, block);
    }

    int block2 = getNextBlock();

    if (block2 != 0) {
      byte[] data2 = storage.getDirtyData(block2);
      Packer.writeIntBigEndian(data2, Node.PREV_OFF, block);
    }
  }

  /**
   * Moves the upper part of the loaded block into a new block chained after it, and returns the
   * new block's number. The entry whose end first reaches splitSize, and every entry after it,
   * leave the block.
   */
  int splitBlock(Key nextKey, Key midKey) throws Exception {
    int newBlock = storage.allocateBlock();
    int nextBlock = getNextBlock();

    if (nextBlock != 0) {
      byte[] nextData = storage.getDirtyData(nextBlock);
      Packer.writeIntBigEndian(nextData, Node.PREV_OFF, newBlock);
    }
    {
      byte[] newData = storage.getDirtyData(newBlock);
      int oldBlock = blockNo;
      int oldNext = getNextBlock();
      Packer.writeIntBigEndian(newData, Node.PREV_OFF, oldBlock);
      Packer.writeIntBigEndian(newData, Node.NEXT_OFF, oldNext);

      Packer.writeIntBigEndian(data, Node.NEXT_OFF, newBlock);
      newData[Node.FLAGS_OFF] = data[Node.FLAGS_OFF];
      reader.reset(headerSize , usedBytes);

      while ((reader.pos < splitSize) && reader.advance()) {
        ;
      }

      int splitEnd = reader.headerPos;
      int newKeyPos = 0;

      if (usedBytes > headerSize) {
        // In a non-leaf block, the split entry's child and count become the new block's left child
        // and header count, and the entry after it becomes the first key.
        if (!leaf) {
          Packer.writeIntBigEndian(newData, Node.LEFT_OFF, reader.readHeaderBlock());
          Packer.writeIntBigEndian(newData, Node.COUNT_OFF, reader.readHeaderCount());

          if (!reader.advance()) {
            ;
          }
        }

        // The first moved key is packed with prefix 0 so the new block can be read from its start.
        // The entries after it keep prefixes that refer to this key, so they are copied unchanged.
        packer.setPosition(0);
        newKeyPos = packer.packEntry(reader.assembleKey(), reader.keyLength(), 0,
            reader.readHeaderBlock(), leaf ? 0 : reader.readHeaderCount());

        System.arraycopy(packer.getBuffer(), 0, newData, headerSize, packer.getPosition());

        if (!reader.advance()) {
          ;
        }
      }

      int hpos = reader.headerPos;
      int fromEnd = usedBytes - hpos;

      System.arraycopy(data, hpos, newData, headerSize
      + newKeyPos, fromEnd);

      setUsedBytes(splitEnd);

      Packer.writeShort(newData, Node.SIZE_OFF,
          (headerSize + fromEnd + newKeyPos));
    }

    return newBlock;
  }

  /**
   * Merges rightChild into leftChild. Right's first key is inserted into left through
   * insertBetween, its remaining entries are appended unchanged, the sibling chain skips
   * rightChild, and rightChild is freed. If the payloads do not fit together, it restores left's
   * used size and returns false.
   */
  boolean insertWithin(Key key, int leftChild, int rightChild, int left,
      int right) throws Exception {
    if (!leaf && !tryInsert(key, leftChild, rightChild)) {
      return false;
    }

    loadBlock(leftChild);

    if (((usedBytes + right) - headerSize ) > blockSize) {
      setUsedBytes(left);

      return false;
    }

    page.markDirty();

    loadBlock(rightChild);

    int nextBlock = getNextBlock();

    reader.reset(headerSize , usedBytes);
    reader.advance();
    reader.loadHeaderKey(key);

    int header = reader.nextHeaderOffset();
    // Keeps the right block's bytes, because loadBlock switches data to the left block.
    byte[] rightData = data;
    loadBlock(leftChild);

    insertBetween(key, null);

    int end = right - header;

    System.arraycopy(rightData, header, data, usedBytes, end);
    setUsedBytes(usedBytes + end);

    if (nextBlock != 0) {
      byte[] data2 = storage.getDirtyData(nextBlock);
      Packer.writeIntBigEndian(data2, Node.PREV_OFF, leftChild);
    }

    setNextBlock(nextBlock);

    storage.freeBlock(rightChild);

    return true;
  }

  /**
   * Sets key to the first key of the leftmost leaf under right, with right's left child as its
   * block. It then inserts key into mid if the padded key fits in mid's free space.
   */
  boolean tryInsert(Key key, int mid, int right) throws Exception {
    loadBlock(right);

    int left = getLeftBlock();

    seekTo(key, left);

    loadBlock(mid);

    if (key.getPaddedLength() > (blockSize - usedBytes)) {
      return false;
    }

    insertBetween(key, null);

    return true;
  }

  /**
   * Used when right holds more than left. Right's first key moves into left, and further entries
   * follow until about half the difference has moved. Right is then rebuilt starting with key2,
   * and key2 finally becomes the first key under rightChild.
   */
  boolean redistribute(Key key1, Key key2, int leftChild, int rightChild,
      int left, int right) throws Exception {
    if (!leaf) {
      if (!tryInsert(key1, leftChild, rightChild)) {
        return false;
      }

      loadBlock(rightChild);
    }

    page.markDirty();
    reader.reset(headerSize , usedBytes);
    reader.advance();
    reader.loadHeaderKey(key1);

    int header = reader.nextHeaderOffset();

    touchBlock(leftChild);

    insertBetween(key1, null);

    // extra is right's payload after its first entry minus left's payload; half of it past header
    // marks how far entries leave right. Example: right uses 400, header is 60, left's payload is
    // 100; extra is 240 and steal is 60 + 120 = 180. A negative extra makes steal header + 1.
    int extra = (right - header)
        - ((usedBytes - (headerSize )));
    int steal = extra / 2;

    if (steal < 0) {
      steal = header + 1;
    } else {
      steal += header;
    }

    loadBlock(rightChild);
    reader.reset(headerSize , usedBytes);

    while (reader.advance() && (reader.nextHeaderOffset() <= steal)) {
      ;
    }

    int splitPos = reader.headerPos;

    if (!leaf) {
      setLeftBlock(reader.readHeaderBlock());
      reader.advance();
    }

    reader.loadKeyAtHeader(key2);

    int newPos = reader.nextHeaderOffset();
    byte[] rightData = data;
    loadBlock(leftChild);

    if ((splitPos - header) > 0) {
      System.arraycopy(rightData, header, data, usedBytes, splitPos - header);
      setUsedBytes(usedBytes + (splitPos - header));
    }

    loadBlock(rightChild);

    int end = usedBytes;

    setUsedBytes(headerSize );

    insertBetween(key2, null);

    System.arraycopy(data, newPos, data, usedBytes, end - newPos);
    setUsedBytes(usedBytes + (end - newPos));

    seekTo(key2, rightChild);
    return true;
  }

  /**
   * Used when left holds more than right: left's last entry moves to the front of right. In a
   * leaf, that key is inserted into right and key2 gets rightChild as its block. In a non-leaf,
   * the entry's child becomes right's left child, and key2 is set from the leftmost leaf under
   * right.
   */
  boolean redistributeRight(Key key1, Key key2, int leftChild, int rightChild,
      int left, int right) throws Exception {
    if (leaf) {
      reader.reset(headerSize , usedBytes);
      reader.advance();
      reader.loadHeaderKey(key1);
    } else {
      if (!tryInsert(key1, rightChild, rightChild)) {
        return false;
      }
    }

    touchBlock(leftChild);
    reader.reset(headerSize , usedBytes);

    // Stops on the last entry, the one whose end equals usedBytes.
    while (reader.advance() && (reader.nextHeaderOffset() != usedBytes)) {
      ;
    }

    if (leaf) {
      reader.loadFirstKey(key2);
      setUsedBytes(reader.headerPos);

      touchBlock(rightChild);

      insertBetween(key2, null);
      key2.setBlock(rightChild);
    } else {
      int block = reader.readHeaderBlock();

      setUsedBytes(reader.headerPos);
      touchBlock(rightChild);

      setLeftBlock(block);

      seekTo(key2, rightChild);
    }

    return true;
  }

  /**
   * A block number of 0 means there is no sibling. A merge is attempted when the two used sizes
   * sum below blockSize. Otherwise entries move from the larger block toward the smaller one, and
   * equal sizes give false.
   */
  private boolean tryMerge(Key key1, Key key2, int leftChild, int rightChild)
      throws Exception {
    if ((leftChild == 0) || (rightChild == 0)) {
      return false;
    }

    loadBlock(leftChild);

    int left = usedBytes;

    loadBlock(rightChild);

    int right = usedBytes;

    if ((left + right < blockSize) &&
        insertWithin(key1, leftChild, rightChild, left, right)) {
      return true;
    }

    if (right > left) {
      return redistribute(key1, key2, leftChild, rightChild, left, right);
    }

    if (right < left) {
      return redistributeRight(key1, key2, leftChild, rightChild, left, right);
    }

    return false;
  }

  /**
   * For FOUND_LESS_THAN, the removed entry lies between prevPos and headerPos. Otherwise it is the
   * current entry, and the reader advances past it. A block left below splitSize tries the next
   * sibling and then the previous one, unless mode excludes that side.
   */
  void removeKey(Key key, Key nextKey, int mode) throws Exception {
    int keyLoc = searchKey(key);
    boolean merged = false;

    // A key missing from a leaf only triggers diagnostics; the cast requires this node to be a
    // NodeStats.
    if (keyLoc != Key.FOUND_EXACT && this.leaf) {
      // key is missing from this leaf: dump diagnostics
      key.dumpCompBuf();
      ((NodeStats) this).scanChildren(key);
    } else {
      dirty = true;
      page.markDirty();

      int keyEnd;
      int keyStart;

      if (keyLoc == Key.FOUND_LESS_THAN) {
        keyEnd = reader.headerPos;
        keyStart = reader.prevPos;
      } else {
        keyEnd = reader.nextHeaderOffset();
        keyStart = reader.headerPos;
        reader.advance();
      }

      // The following entry's prefix may depend on the removed key. It is therefore read into key
      // and inserted again at keyStart, and the entries after it are copied unchanged. key then
      // holds that following key.
      if (keyEnd < usedBytes) {
        // re-pack the following entry at the removed entry's position
        int end = usedBytes;

        reader.loadKeyAtHeader(key);

        int restPos = reader.nextHeaderOffset();

        setUsedBytes(keyStart);

        insertBetween(key, null);

        if (restPos < end) {
          System.arraycopy(data, restPos, data, usedBytes, end - restPos);
          setUsedBytes(usedBytes + (end - restPos));
        }
      } else {
        setUsedBytes(reader.headerPos);
      }

      if (usedBytes < splitSize && !nextKey.hasData()) {
        int block = blockNo;
        int prevBlock;

        if (mode == Node.MODE_LEFT) {
          prevBlock = 0;
        } else {
          prevBlock = getPrevBlock();
        }

        int nextBlock;

        if (mode == Node.MODE_RIGHT) {
          nextBlock = 0;
        } else {
          nextBlock = getNextBlock();
        }

        merged = tryMerge(key, nextKey, block, nextBlock);

        if (!merged) {
          merged = tryMerge(key, nextKey, prevBlock, block);
        }

        if (nextKey.hasData()) {
          ;
        }
      }
    }

    if (!merged) {
      key.clearKey();
    }
  }

  /**
   * Descends through left children to the leftmost leaf and copies its first stored key into key,
   * with block as its block number and key's own count.
   */
  private void seekTo(Key key, int block) throws Exception {
    while (!leaf) {
      loadBlock(getLeftBlock());
    }

    reader.reset(headerSize , usedBytes);
    reader.advance();
    reader.loadKeyData(key, block, key.countDelta);
  }

  /**
   * Inserts nextKey at its sorted place in the loaded block; an equal key is left alone. The new
   * entry shares previousOffset bytes with the key before it, or compareOffset bytes when
   * appended. The displaced following entry is packed again sharing compareOffset bytes with the
   * new key.
   */
  void insertBetween(Key nextKey, Key key) throws Exception {
    int keyLoc = searchKey(nextKey);
    boolean append = false;
    int prefixLen = 0;
    int keyPos;
    int oldKeyLen;
    page.markDirty();

    if (keyLoc == Key.FOUND_LESS_THAN_FIRST) {
      keyPos = headerSize ;
      prefixLen = 0;
      oldKeyLen = nextKey.compareOffset;
    } else if (keyLoc == Key.FOUND_EXACT) {
      return;
    } else if (keyLoc == Key.FOUND_LESS_THAN) {
      keyPos = reader.headerPos;
      prefixLen = nextKey.previousOffset;
      oldKeyLen = nextKey.compareOffset;
    } else {
      append = true;
      keyPos = reader.nextHeaderOffset();
      prefixLen = nextKey.compareOffset;
      oldKeyLen = 0;
    }

    dirty = true;
    packer.setPosition(0);
    int newSize = packer.packEntry(nextKey.getKeyBytes(), nextKey.getLength(), prefixLen, nextKey.getBlock(),
        nextKey.countDelta);

    // The second packEntry continues after the first, and its result is taken as the length of
    // both entries, so extraNeeded is the block's net growth.
    int keyLimit = reader.nextHeaderOffset();
    int extraNeeded;

    if (append) {
      extraNeeded = newSize;
    } else {
      // the following entry is packed again behind the new one
      int replLen = keyLimit - keyPos;

      newSize = packer.packEntry(reader.assembleKey(), reader.keyLength(), oldKeyLen,
          reader.readHeaderBlock(), leaf ? 0 : reader.readHeaderCount());
      extraNeeded = newSize - replLen;
    }

    // On overflow, the block is split and the insert is retried in whichever half now holds
    // keyPos. key must then be non-null, because it receives the new block's key count, first key
    // and block number.
    if (blockSize - usedBytes < extraNeeded) {
      int newBlock = splitBlock(nextKey, key);

      if (usedBytes < keyPos) {
        loadBlock(newBlock);
      }

      insertBetween(nextKey, null);

      loadBlock(newBlock);

      int keyCnt = 0;

      if (leaf) {
        while (reader.advance()) {
          keyCnt++;
        }
      } else {
        keyCnt = getCount();

        while (reader.advance()) {
          keyCnt += reader.readHeaderCount();
        }
      }

      key.countDelta = keyCnt;
      loadBlock(newBlock);
      seekTo(key, newBlock);
    }
    else {
      // Shifts the tail by extraNeeded, which is negative when the repacked entries are shorter
      // than the one they replace.
      if (!append) {
        System.arraycopy(data, keyPos, data, keyPos + extraNeeded,
            usedBytes - keyPos);
      }

      byte[] returnedBytes = packer.getBuffer();
      System.arraycopy(returnedBytes, 0, data, keyPos, newSize);

      setUsedBytes(usedBytes + extraNeeded);

      if (key != null) {
        key.clearKey();
      }
    }
  }

  /**
   * Compares key with the next entry, moving to the next sibling leaf when this one is exhausted;
   * FOUND_NOTHING means the chain has ended.
   */
  int searchLeaf(Key key) throws Exception {
    if (reader.advance()) {
      return key.compare(reader.prefixLen, data, reader.dataStart, reader.keyLen);
    }

    int nextBlock = getNextBlock();

    if (nextBlock > 0) {
      loadBlock(nextBlock);

      return searchLeaf(key);
    }

    return Key.FOUND_NOTHING;
  }

  int searchKey(Key key) {
    key.resetCompare();
    reader.reset(headerSize , usedBytes);

    int comp = Key.FOUND_GREATER_THAN;

    while ((comp == Key.FOUND_GREATER_THAN) && reader.advance()) {
      // An entry sharing more bytes with its predecessor than key had matched agrees with that
      // predecessor where key was greater. It is therefore still below key and is skipped without
      // a comparison.
      if (key.compareOffset >= reader.prefixLen) {
        comp = key.compare(reader.prefixLen, data, reader.dataStart, reader.keyLen);

      } else {
        continue;
      }
    }

    // Running off the end leaves FOUND_GREATER_THAN, which the caller treats as an append
    // position.
    if ((reader.headerPos == headerSize ) &&
        (comp == Key.FOUND_LESS_THAN)) {
      comp = Key.FOUND_LESS_THAN_FIRST;
    }

    return comp;
  }

  /**
   * Counts the keys before the position searchKey found. Example: header count 5 and entries with
   * counts 3 and 4, stopped on the second entry, gives 5 + 3 = 8. For FOUND_LESS_THAN the limit is
   * prevPos, and one more advance returns the reader to the found entry.
   */
  int countBefore(int mode) {
    int count = 0;

    if (mode == Key.FOUND_LESS_THAN_FIRST) {
      return 0;
    }

    int offset = 0;

    if (mode == Key.FOUND_LESS_THAN) {
      offset = reader.prevPos;
    } else {
      offset = reader.headerPos;
    }

    reader.reset(headerSize , usedBytes);

    if (leaf) {
      count = 0;

      while (reader.advance() && (reader.headerPos < offset)) {
        count++;
      }
    } else {
      count = getCount();

      while (reader.advance() && (reader.headerPos < offset)) {
        count += reader.readHeaderCount();
      }
    }

    if (mode == Key.FOUND_LESS_THAN) {
      reader.advance();
    }

    return count;
  }

  /**
   * Subtracts the header count, then each entry's count, from bytesLeft until a count exceeds what
   * remains. FOUND_LESS_THAN_FIRST means the left child; otherwise the reader stands on the entry
   * to follow. Example: bytesLeft 7 and header count 5 leave 2; a first entry count of 3 exceeds
   * 2, so it stops there.
   */
  int probeSize(Key k) {
    k.resetCompare();
    reader.reset(headerSize , usedBytes);

    int prevCnt = Packer.readIntBigEndian(data, Node.COUNT_OFF);

    if (prevCnt > bytesLeft) {
      return Key.FOUND_LESS_THAN_FIRST;
    }

    bytesLeft -= prevCnt;

    while (reader.advance()) {
      int keyCnt = reader.readHeaderCount();

      if (keyCnt > bytesLeft) {
        return Key.FOUND_GREATER_THAN;
      }

      bytesLeft -= keyCnt;
    }

    return Key.FOUND_GREATER_THAN;
  }

  public Node(Storage s, KeyReader rdr, KeyPacker pckr, int bs) {
    storage = s;
    reader = rdr;
    packer = pckr;
    blockNo = -1;
    blockSize = bs;
    splitSize = bs / 2;
    minFill = bs / 4;
    // 20 is COUNT_OFF plus the 4-byte count, which is the end of the block header.
    headerSize = 20;
    cache = s.getCache();
  }
}
