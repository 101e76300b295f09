/*
 * Keeps its own copy of the first length bytes of a key together with an index and an id; a zero
 * length leaves bytes null.
 */
package com.borland.primetime.help.dataset.db;

class KeyRecord {

  int index;
  int length;
  byte [] bytes;
  int id;

  public KeyRecord(int id, int index, byte [] toCopy, int length){
    if (length != 0){
      bytes = new byte [length];
      this.length = length;
      System.arraycopy(toCopy, 0, bytes, 0, length);
    }
    else{
      this.length = 0;
    }
    this.index = index;
    this.id = id;
  }

}
