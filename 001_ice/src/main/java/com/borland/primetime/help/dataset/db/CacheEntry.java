/*
 * Holds one cached block's bytes with its block number and the store that reads and writes it,
 * plus flag bits marking it dirty or deleted.
 */
package com.borland.primetime.help.dataset.db;

class CacheEntry {

  byte [] data;
  byte state;
  byte refCount;
  byte flags;
  int blockNumber;
  EntryStore owner;
  CacheEntry next;

  // same bit as DIRTY
  public static int RESERVED = (1 << 7);
  /**
   * DIRTY is bit 7 and DELETED bit 0, so both can be set at once.
   */
  public static int DIRTY = (1 << 7);
  public static int DELETED = 1;

  void undelete(){
    flags &= ~DELETED;
  }

  void markDeleted() {
    flags |= DELETED;
  }

  void markDirty() {
    flags |= DIRTY;
  }

  CacheEntry(int number, EntryStore o, byte [] d){
    blockNumber = number;
    owner = o;
    data = d;
  }
}
