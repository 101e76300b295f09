/*
 * Provides a read-only store fed from a URL: the constructor reads the stream in order, block by
 * block, until it ends, then opens the directory from the cached blocks. saveEntry does nothing,
 * so changes are never written back.
 */
package com.borland.primetime.help.dataset.db;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class UrlStorage extends Storage {

  InputStream stream;
  int lastBlock;

  public CacheEntry fetchEntry(int number)
      throws Exception {
    CacheEntry entry = new CacheEntry(number, this, new byte [blockSize]);
    if (lastBlock != number -1){
    }
    lastBlock = number;
    int offset = 0;
    int nread = 0;
    // Stream reads can return fewer bytes than asked, so reading repeats until the block is full.
    // A zero or negative count throws IOException, which the constructor takes as the end of data;
    // a trailing partial block is not returned.
    while (offset < blockSize){
      nread = stream.read(entry.data, offset, blockSize - offset);
      if (nread <= 0)
        throw new IOException();
      offset += nread;
    }
    return entry;
  }

  public void saveEntry(CacheEntry entry)
      throws Exception {
  }

  public UrlStorage(URL url, int inBlockSize)
      throws Exception {
    init(inBlockSize);
    stream = url.openStream();
    int i = 0;
    // read every block until the stream ends
    try{
      for (;;){
        getData(i++);
      }
    }
    catch (IOException e){
      ;
    }
    finally {
      stream.close();
    }
    openDirectory();
  }
}
