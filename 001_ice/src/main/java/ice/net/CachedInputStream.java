package ice.net;

import ice.util.ICEException;
import ice.util.memory.MemoryManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * Passes bytes from a Connection to the caller and, while caching is on, copies every byte handed
 * out into cache; at end of stream or close, the copy is submitted to the CacheManager at most
 * once.
 */
public class CachedInputStream extends InputStream {
  private boolean eof = false;

  // while caching, any reads that
  // come from buffer are cached until
  // buffer is exhausted, then new data
  // lines are cached as they are read in.
  // min cache size is in bytes
  private boolean caching = false;
  /**
   * With 0, the first attempt to cache turns caching off.
   */
  private int maxCacheSize = 0;
  private int initialCacheSize = 4096;
  protected byte[] cache;
  private int cachePos; // the next free position in cache
  private int cachedLength; // how much has been stored

  private java.net.HttpURLConnection connection;
  private CacheManager manager;
  private Connection source;

  /**
   * readPos is the next unread index in readBuffer; buffered counts the unread bytes from there.
   */
  private int readPos; // returns pos



  private int buffered; // available
  private byte[] readBuffer; // data

  // locks for if access by multiple threads is desired.
  private Object readLock = null;
  private Object submitLock = null;
  private Object closeLock = null;

  private int bufferSize = 4 * 1024;
  private int availableCalls = 0;

  private boolean submitted = false;

  /**  Reads up to len bytes of data from this input stream into an array
   *   of bytes. This method first tries to read enough data from the
   *   current buffer. If it fails to fill the content of len bytes
   *   it does ONE call to the input stream read() to fill the array
   */
  public int read(byte[] b,
                  int offset,
                  int length) throws IOException {

    // if there is nothing to do, return EOF
    if(eof && readBuffer == null)
      return -1;

    // Three cases: enough is buffered to fill the request; part is buffered, and only that part is
    // returned without touching the source; nothing is buffered, so exactly one source read is
    // made.
    synchronized(readLock) {
      // how much you think
      int readBytes = 0;

      // if no need to get more data
      if(buffered >= length) {
        int available = length;

        // special case, with this read, it is exactly all gone
        boolean exhausted = false;
        // When the request drains the buffer exactly, the buffer is dropped so the next call
        // allocates a fresh one.
        if(buffered == length)
          exhausted = true;

        // write it to the target
        System.arraycopy(readBuffer, readPos, b, offset, length);

        // cache what we we have written out.
        cacheBytes(readBuffer, readPos, length);

        // update our buffer pos counter
        readPos += length;

        // update the amount in the buffer
        buffered -= length;

        // update how much was read this call
        readBytes += length;

        // update this additional need
        length -= length;

        // if all exhausted, reset pos and null buffer
        if(exhausted) {
          readPos = 0;
          buffered = 0;
          readBuffer = null;
        }

        return available;
      }

      // were we called while something is buffered?
      if(readBuffer != null) {
        // is there something buffered?
        if(buffered > 0) {
          // Returns fewer bytes than asked rather than waiting on the source while data is
          // buffered.
          int available = buffered;
          // copy all the buffer info
          System.arraycopy(readBuffer, readPos, b, offset, buffered);
          // cache what we we have written out. That is
          // from specified length, which is the most
          // we can do, and the cache will ignore appropriately
          cacheBytes(readBuffer, readPos, buffered);
          offset += buffered;
          readBytes += buffered;
          length -= buffered;
          readPos = 0;
          buffered = 0;
          readBuffer = null;
          return available;
        }
      }
      if(readBuffer == null)
        readBuffer = new byte[bufferSize];
      if(readBuffer.length == 0)
        readBuffer = new byte[bufferSize];

      // read more from the server
      int n = source.read(readBuffer, 0, readBuffer.length);
      readPos = 0;
      // A count of zero or less ends the stream and submits the cached copy.
      if(n <= 0) {
        submitCache();
        return -1;
      }else{
        // update total read amount
        buffered += n;

        // if more read then requested, target must be full
        if(buffered > length) {
          // The rest of this source read stays buffered for later calls.
          System.arraycopy(readBuffer, readPos, b, offset, length);
          // cache what we we have written out.
          cacheBytes(readBuffer, readPos, length);
          // increment the readPos
          readPos += length;
          // remove the requested amount
          buffered -= length;
          // update total returned amount
          readBytes += length;
          // we filled it
          return length;
        }else{
          int available = buffered;
          System.arraycopy(readBuffer, readPos, b, offset, buffered);
          // cache what we we have written out.
          cacheBytes(readBuffer, readPos, buffered);
          offset += buffered;
          readBytes += buffered;
          length -= buffered;
          readPos = 0;
          buffered = 0;
          readBuffer = null;
          return available;
        }
      }
    } // end synchronized
  }

  /**  Read one byte of data from the Stream
   */
  public int read() throws IOException {
    // An end of stream flagged by markEndOfStream is honoured only after the buffer has drained.
    synchronized(readLock) {
      // if there is something buffered, return it
      if(buffered > 0) {
        int cachedPos = readPos;
        readPos++;
        buffered--;
        cacheByte(readBuffer[cachedPos]);
        return readBuffer[cachedPos] & 0xFF;
      }else{
        readPos = 0;
        buffered = 0;

        if(eof) {
          submitCache();
          return -1;
        }

        if(readBuffer == null)
          readBuffer = new byte[bufferSize];
        if(readBuffer.length == 0)
          readBuffer = new byte[bufferSize];

        int n = source.read(readBuffer, 0, readBuffer.length);
        if(n > 0) {
          buffered = n;
          readPos++;
          buffered--;
          cacheByte(readBuffer[readPos - 1]);
          return readBuffer[readPos - 1] & 0xFF;
        }else{
          submitCache();
          return -1;
        }
      }
    } // end synch
  }


  /**
   * Submits before releasing the manager, since submitCache does nothing once manager is null.
   */
  public void close() throws IOException {
    try {
      submitCache();
    } finally {
      synchronized(closeLock) {
        readBuffer = null;
        source.close();
        connection = null;
        manager = null;
      }
    }
  }

  public int available() throws IOException {
    if(readBuffer != null) {
      if(buffered > 0)
        return buffered;
    }
    // The first four calls with nothing buffered report 0; from the fifth on, available() reads
    // from the source itself, which may block, and buffers the result.
    if(availableCalls >= 4) {
      if(readBuffer == null)
        readBuffer = new byte[8 * 1024];
      int n = source.read(readBuffer, 0, readBuffer.length);
      if(n > 0) {
        readPos = 0;
        buffered = n;
        return n;
      }
    }else{
      availableCalls++;
    }
    return 0;
  }



  protected void cacheByte(byte v) throws ICEException {
    if(!caching)
      return; // nothing to do

    // check if we are past maximum cache size
    if(cachedLength >= maxCacheSize) {
      // Turning caching off here also makes submitCache skip the object, so a document over the
      // limit is never submitted truncated.
      caching = false;
      return;
    }

    try {
      // check if the cache has even been created
      if(cache == null) {
        // The first allocation is 4000 bytes; the buffer then doubles each time it fills.
        if(!MemoryManager.getInstance().canAllocate(4000))
          throw new ICEException(2, 3, 2);
        cache = new byte[4000];
        cachePos = 0;
        cachedLength = 0;
      }

      // is cache full?
      if((cache.length - cachePos) > 0) {
        cache[cachePos] = v;
        cachePos++;
        cachedLength++;
      }else{
        // need to double
        if(!MemoryManager.getInstance().canAllocate(cache.length * 2)) {
          caching = false;
          cache = null;
          throw new ICEException(2, 3, 2);
        }
        byte OldcachePos[] = new byte[cache.length * 2];
        System.arraycopy(cache, 0, OldcachePos, 0, cachePos);

        // delete old one
        cache = null;
        cache = OldcachePos;
        cache[cachePos] = v;
        cachePos++;
        cachedLength++;
      }

    }catch(OutOfMemoryError e) {
      caching = false;
      cache = null;
      throw new OutOfMemoryError();
    }
  }

  protected void cacheBytes(byte[] v,
                            int offset,
                            int len) throws ICEException {
    if(!caching)
      return; // nothing to do

    // check if we are past maximum cache size
    if(cachedLength >= maxCacheSize) {
      caching = false;
      return;
    }

    // before even looking at these checks, make sure the cache has actually been created
    if(cache == null) {
      if(!MemoryManager.getInstance().canAllocate(initialCacheSize))
        throw new ICEException(2, 3, 2);
      cache = new byte[initialCacheSize];
      cachePos = 0;
      cachedLength = 0;
    }

    // check if this could be too big
    if((cache.length - (cachePos + 1)) < len) {
      // it was too big
      byte[] Oldcache = null;
      // Growth keeps one spare byte, so a write that would exactly fill the buffer also grows it.
      // Example: with length 4096 and cachePos 4000, len 200 doubles it to 8192; len 10000 exceeds
      // 4096 + 96 free, so it becomes exactly 4096 + 10000 = 14096.
      int freeSpace = cache.length - cachePos;
      // if the data is bigger than the doubled cache could hold,
      // grow by exactly the needed amount, else double the cache
      MemoryManager memMgmt = MemoryManager.getInstance();
      if(len > (cache.length + freeSpace)) {
        if(!memMgmt.canAllocate(cache.length + len)) {
          caching = false;
          cache = null;
          throw new ICEException(2, 3, 2);
        }
        Oldcache = new byte[cache.length + len];
      }else{
        // just normal case of doubling
        if(!memMgmt.canAllocate(cache.length * 2)) {
          caching = false;
          cache = null;
          throw new ICEException(2, 3, 2);
        }
        try {
          Oldcache = new byte[cache.length * 2];
        }catch(OutOfMemoryError e) {
          caching = false;
          cache = null;
          throw new ICEException(2, 3, 2);
        }
      }
      // copy in the old cache
      System.arraycopy(cache, 0, Oldcache, 0, cachePos);

      // deref old cache
      cache = null;

      // point cache to new one
      cache = Oldcache;
    }

    // copy the data
    System.arraycopy(v, offset, cache, cachePos, len);

    // update counter to last empty position
    cachePos += len;

    cachedLength += len;

  }

  /**
   * At most one submission per stream; it needs caching still on and a manager, and hands over an
   * exact-length copy of the first cachedLength bytes.
   */
  protected void submitCache() throws ICEException {
    if(!caching)
      return; // nothing to do

    synchronized(submitLock) {
      if(submitted || manager == null)
        return;

      // When memory is refused, the cached copy is discarded and nothing is submitted.
      if(!MemoryManager.getInstance().canAllocate(cachedLength)) {
        cache = null;
        throw new ICEException(2, 3, 2);
      }

      // copy the cached bytes into an array of the exact length
      byte[] c = null;
      try {
        c = new byte[cachedLength];
      }catch(OutOfMemoryError e) {
        cache = null;
        throw new ICEException(2, 3, 2);
      }

      if(cache == null)
        return;
      System.arraycopy(cache, 0, c, 0, cachedLength);
      manager.submit(c, connection);
      submitted = true;
    }
  }




  void markEndOfStream() {
    eof = true;
  }

  public CachedInputStream(java.net.HttpURLConnection c,
                           CacheManager mn,
                           Connection s,
                           byte[] initialBuffer, // can be null
                           int offset,
                           int available) {

    MemoryManager.getInstance();
    readLock = new Object();
    submitLock = new Object();
    closeLock = new Object();

    // see who is asking
    manager = mn;

    // what is reading from the server
    source = s;

    // what connection are we caching
    connection = c;

    // initial set of bytes left unaccounted
    byte buffer[] = initialBuffer;
    if(buffer == null)
      buffer = new byte[available];

    // get an appropriate sized internal buffer
    if(available > 0)
      readBuffer = new byte[available];
    else
      readBuffer = new byte[bufferSize];

    // copy to the internal buffer
    System.arraycopy(buffer, offset, readBuffer, 0, available);

    readPos = 0;
    // The bytes copied from initialBuffer are served before any source read.
    buffered = available;

    // does the manager have any caches?
    if(manager != null) {
      // only documents up to this size are cached
      caching = manager.isCacheOn();
      // Caching is decided once here; later useCache calls do not affect an open stream.
      maxCacheSize = manager.getMaxSizeFor(connection);
    }else{
      caching = false;
      maxCacheSize = 0;
    }
  }

}
