/*
 * Splits a RandomAccessFile into fixed-size blocks, read and written through the default cache,
 * and tracks which blocks are in use with bitmap blocks of bitsPerBlock bits each. Named blocks
 * are recorded in a NameDirectory B-tree. Creating a store lays out block 0 as the first bitmap
 * with bit 0 set, then places the directory in the first free block and records the bitmap's block
 * under "ALLOCATOR". Opening an existing store reads the directory from block 1.
 */
package com.borland.primetime.help.dataset.db;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class Storage
    implements EntryStore {

  private String name;
  private Cache cache;
  private RandomAccessFile file;
  protected int blockSize;

  private NameDirectory directory;
  private boolean readOnly = false;

  CacheEntry bitmapEntry;
  /**
   * Byte index in the current bitmap where findFreeBlock starts scanning; freeBlock can lower it.
   */
  private int firstFree;
  private int bitsPerBlock;
  private byte [] bitmap;

  Cache getCache() {
    return cache;
  }

  /**
   * The offset is computed in long so large block numbers do not overflow int. read may return
   * fewer bytes than blockSize, and the rest of the new array stays zero.
   */
  public CacheEntry fetchEntry(int number)
      throws Exception {
    CacheEntry entry = new CacheEntry(number, this, new byte [blockSize]);
    file.seek(number * (long)blockSize);
    file.read(entry.data, 0, blockSize);
    return entry;
  }

  public void saveEntry(CacheEntry entry)
      throws Exception {
    file.seek(entry.blockNumber * (long)blockSize);
    file.write(entry.data, 0, blockSize);
    entry.flags &= ~CacheEntry.DIRTY;
  }

  /**
   * The file is closed in the finally block even if save or flush throws.
   */
  public void close() throws Exception {
    try {
      if (!readOnly){
        this.save();
      }
      cache.flush(this);
    }
    finally {
      if (file != null){
        file.close();
      }
    }

  }

  public void save() throws Exception {
    cache.save(this);
  }

  int lookupName(String name)throws Exception {
    return directory.getId(name);
  }

  /**
   * A block still in the cache, for example one marked deleted by freeBlock, is undeleted rather
   * than added again; otherwise a zeroed entry is added.
   */
  int allocateBlock() throws Exception{
    int t = findFreeBlock();
    CacheEntry entry = cache.find(t, this);
    if (entry == null){
      cache.add(new CacheEntry(t, this, new byte [blockSize]));
    }
    else{
      entry.undelete();
    }
    return t;
  }

  /**
   * Example with 1024-byte blocks: bitsPerBlock is 8192, so n = 8200 gives base 8192, bitno 8 and
   * off 1, and bit 0 of byte 1 is cleared in the bitmap that loadBitmap finds for base 8192.
   */
  void freeBlock(int n) throws Exception{
    int base = (n / bitsPerBlock) * bitsPerBlock;
    int bitno = n - base;
    int off = bitno / 8;
    cache.get(n, this).markDeleted();
    loadBitmap(base);
    bitmap[off] = (byte) (bitmap[off] & ~ (1 << (bitno % 8)));
    bitmapEntry.markDirty();
    if (firstFree > off){
      firstFree = off;
    }
  }

  private boolean isAllocated(int n)throws Exception {
    int base = (n / bitsPerBlock) * bitsPerBlock;
    int bitNo = n - base;
    int off = bitNo / 8;
    if (bitNo == 0 || bitNo == bitsPerBlock -1){
      return true;
    }
    if (bitNo < bitsPerBlock && off >= blockSize){
    }
    base = (n / bitsPerBlock) * bitsPerBlock;
    loadBitmap(base);
    if ((bitmap[off] & (1 << (bitNo % 8))) == 0){
    }
    return true;
  }

  /**
   * Each call starts at base 0 and scans bytes from firstFree, wrapping to 0 at blockSize, taking
   * the lowest clear bit. Example: byte 0x07 has bits 1, 2 and 4 set, so the loop stops at bit 8
   * with i = 3 and returns base + firstFree * 8 + 3.
   */
  private int findFreeBlock()throws Exception {
    int base = 0;
    int r;
    loadBitmap(base);
    for (;;){
      if (bitmap[firstFree] != 255){
        r = bitmap[firstFree] & 0xff;
        int i = 0;
        int bit;
        for (bit = 1; (r & bit) != 0 && bit < 256; bit = bit << 1) {
          i++;
        }
        if (firstFree == blockSize - 1){
          // last byte of the bitmap block
          if (bit == 256){
            // the block is full: continue in the next bitmap block
            base += bitsPerBlock;
            loadBitmap(base);
          }
          else if (bit == 64 && (r & 0x80) == 0){
            // reserve the last bit and add the next bitmap block
            bitmap[firstFree] |= 0x80;
            addBlock(base + bitsPerBlock);
          }
        }
        if (bit != 256){
          bitmap[firstFree] = (byte)(bitmap[firstFree] | bit);
          bitmapEntry.markDirty();
          return base + firstFree * 8 + i;
        }
      }
      if (++firstFree == blockSize){
        firstFree = 0;
      }
    }
  }

  byte [] getDirtyData(int blockNumber)throws Exception {
    return cache.getAndDirty(blockNumber, this).data;
  }

  byte [] getData(int blockNumber)throws Exception {
    return  cache.get(blockNumber, this).data;
  }

  /**
   * Unlike allocateBlock, this only sets the bitmap bit and adds no cache entry; the name is
   * recorded only once a directory exists.
   */
  int allocateNamed(String name) throws Exception{
    int r = findFreeBlock();
    if (directory != null){
      directory.putName(name, r);
    }
    return r;
  }

  /**
   * Block 1 is where createDirectory's first findFreeBlock lands on a new file: bitmap byte 0 is
   * 1, so bit 1 is the lowest clear bit.
   */
  void openDirectory()throws Exception {
    if (directory == null){
      directory = NameDirectory.create(this, 1, false);
    }
  }

  private void createDirectory() throws Exception {
    int dir = findFreeBlock();
    directory = NameDirectory.create(this, dir, true);
    directory.putName("ALLOCATOR", bitmapEntry.blockNumber);
  }

  /**
   * A base is a multiple of bitsPerBlock, and for a base above 0 the bitmap is the block just
   * before it. Example: base 8192 uses block 8191, the last block covered by the previous bitmap,
   * which is why findFreeBlock reserves that last bit before adding the block.
   */
  private void loadBitmap(int baseBlock) throws Exception {
    if (baseBlock > 0){
      --baseBlock;
    }
    // base 0 and base 1 both map to block 0 as a result of the -1 above
    if (bitmapEntry == null || baseBlock != bitmapEntry.blockNumber){
      bitmapEntry = cache.get(baseBlock, this);
      bitmap = bitmapEntry.data;
    }
  }

  private void addBlock(int n) throws Exception{
    cache.add(new CacheEntry(n, this, new byte [blockSize]));
  }

  int getBlockSize(){
    return blockSize;
  }

  /**
   * inBlockSize is in kilobytes: 1 gives 1024-byte blocks and 8192 bits per bitmap block.
   */
  protected void init(int inBlockSize) {
    cache = Cache.getDefaultCache();
    blockSize = inBlockSize * 1024;
    bitsPerBlock = blockSize * 8;
  }

  /**
   * Leaves every field unset; UrlStorage calls init itself before reading any block.
   */
  public Storage(){
  }

  public Storage(String name, int inBlockSize, boolean create, boolean allowWrite)
      throws Exception {
    init(inBlockSize);
    this.name = name;
    String options = allowWrite ? "rw": "r";
    readOnly = !allowWrite;
    if (create) {
      try{
        // Opening a FileOutputStream on the name empties any existing file before it is opened for
        // block access.
        new FileOutputStream(name).close();
      }
      catch (IOException i){
        // failure to truncate the file is ignored
      }
      file = new RandomAccessFile(name, options);
      addBlock(0);
      loadBitmap(0);
      // Setting bit 0 keeps block 0, the bitmap itself, from being handed out.
      bitmap[0] = 1;
      createDirectory();
    }
    else {
      file = new RandomAccessFile(name, options);
      openDirectory();
    }
  }
}
