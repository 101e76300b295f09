package ice.net;

import ice.util.ICEException;
import ice.util.ParseDate;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Disk cache: each object is serialized to its own file in the directory. entries holds the index
 * saved in dictionary.ice, and fileNames maps each key to its file name. has() consults only
 * fileNames.
 */
public class FileCache
  implements Cache
{
  private String directory = "";
  private int fileCounter;
  private CacheManager manager;

/**
 * Index of cache entries.
 * Key is a URL (String), value is a
 * CacheEntry object. The index is saved to and
 * loaded from a dictionary file in the
 * cache directory.
 */  
  private Hashtable entries;
  
  // file names (String) objects of all of the
  // cached objects, keyed by their corresponding 
  // URL objects
  private Hashtable fileNames;
  
private long currentSize;
private long maxSize;
private String name;
private int opCount = 0;

private int flushThreshold = 20;
private HttpSession session = null;

/**
 * Compares each whole element of headerValues with header, ignoring case, and returns the matching
 * element itself. Returns null when none matches.
 */
String findHeader(CachedObject o, String header)
{
  int i = -1;
  for(int x=0; x<o.headerValues.length; x++)
  {
    if (o.headerValues[x].equalsIgnoreCase(header)) return (o.headerValues[x]);
  }
  return(null);
}

/**
 * Picks the entry with the smallest expiryTime; the first one seen wins a tie. Returns null when
 * entries is empty or every expiryTime is Long.MAX_VALUE.
 */
String findOldestKey()
{
  Enumeration e = entries.elements();
  long oldest = Long.MAX_VALUE;
  String k = null;
  while(e.hasMoreElements())
  {
    CacheEntry ce = (CacheEntry)e.nextElement();
    if (ce.expiryTime < oldest)
    {
      oldest = ce.expiryTime;
      k = ce.key;
    }
  }
  return(k);
}

/**
 * Rebuilds the index by deserializing every file in the directory. Any file that cannot be read
 * back as a CachedObject is skipped. entries is replaced only after the scan ends.
 */
void loadEntries()
{
  Hashtable t = new Hashtable();
  File d = new File(directory);
  if (!d.isDirectory()) return;
  String[] files = d.list();
  for(int x=0; x<files.length; x++)
  {
    FileInputStream fip = null;
    try
    {
      fip = new FileInputStream(directory + File.separatorChar + files[x]);
      ObjectInputStream oip = new ObjectInputStream(fip);
      CachedObject o = (CachedObject)oip.readObject();
      // Objects read here take the current session, which is still null while the constructor runs
      // initialize.
      if (o!=null) o.session = session;
      fip.close();
      CacheEntry ce = new CacheEntry();
      ce.key = o.url;
      ce.lastModified = o.lastModified;
      ce.expiryTime = o.age;
      ce.size = o.receivedAt;
      ce.fetchTime = o.expires;
      ce.creationTime = o.maxAge;
      t.put(ce.key, ce);
      useFileName(ce.key, files[x]);
    } catch(IOException e)
      {}
      catch(ClassNotFoundException e)
      {}
      finally
      {
        try { if (fip!=null) fip.close(); } catch(IOException e) {}
      }
   }
   entries = t;
}

/**
 * The layout must match saveDictionary: an int count, then for each entry an int key length, the
 * key as two-byte chars, five longs and the file name (writeUTF). A key "ab" in CacheFile0.ice
 * takes 4 + 4 + 40 + 16 = 64 bytes. entries changes only after the whole file has been read.
 */
boolean loadDictionary()
{
  Hashtable t = new Hashtable();
  FileInputStream fp = null;
  try
  {
    fp = new FileInputStream(directory + File.separatorChar + "dictionary.ice");
    DataInputStream dp = new DataInputStream(fp);
    int numElements = dp.readInt();
    for(int x=0; x<numElements; x++)
    {
      CacheEntry ce = new CacheEntry();
      StringBuffer s = new StringBuffer();
      int n = dp.readInt();
      for(int r=0; r<n; r++)
      {
        char c = dp.readChar();
        s.append(c);
      }
      ce.key = new String(s);
      ce.lastModified = dp.readLong();
      ce.expiryTime = dp.readLong();
      ce.size = dp.readLong();
      ce.fetchTime = dp.readLong();
      ce.creationTime = dp.readLong();
      t.put(ce.key, ce);
      useFileName(ce.key, dp.readUTF());
    }
    dp.close();
    if (entries!=null) entries.clear();
    entries = t;
    Enumeration e = fileNames.elements();
    while(e.hasMoreElements()) currentSize = currentSize + new File(directory + File.separatorChar + (String)e.nextElement()).length();
    return(true);  
  } catch(IOException e)
    {
      // drop a missing or unreadable dictionary; the caller
      // then rebuilds the entries from the cached files
      fileNames.clear();
      try { if (fp!=null) fp.close(); } catch(IOException x) {}
      File f = new File(directory + File.separatorChar + "dictionary.ice");
      if (f.exists() == true) f.delete();
      return(false);
    }
}

void saveDictionary()
{
  FileOutputStream fp = null;
  try
  {
    // The data goes to dictionary.tmp and is renamed over dictionary.ice only after closing. An
    // IOException while writing therefore leaves the previous dictionary in place.
    fp = new FileOutputStream(directory + File.separatorChar + "dictionary.tmp");
    DataOutputStream dp = new DataOutputStream(fp);
    Enumeration e = entries.elements();
    dp.writeInt(entries.size());
    while(e.hasMoreElements())
    {
      CacheEntry ce = (CacheEntry)e.nextElement();
      dp.writeInt(ce.key.length());
      dp.writeChars(ce.key);
      dp.writeLong(ce.lastModified);
      dp.writeLong(ce.expiryTime);
      dp.writeLong(ce.size);
      dp.writeLong(ce.fetchTime);
      dp.writeLong(ce.creationTime);
      dp.writeUTF((String)fileNames.get(ce.key));
    }
    dp.close();
    fp.close();
    File tmpfile = new File(directory + File.separatorChar + "dictionary.tmp");
    File dicfile = new File(directory + File.separatorChar + "dictionary.ice");
    if (dicfile.exists()) dicfile.delete();
    tmpfile.renameTo(dicfile);
  } catch(IOException e)
    {
      try { if (fp!=null) fp.close(); } catch(IOException x) {}
    }
}

/**
 * Requires a manager to be set.
 */
boolean isEntryExpired(CacheEntry ce)
{
  return(manager.isExpired(ce.fetchTime, ce.size, ce.lastModified, ce.creationTime));
}

  /**
   * Returns the human-readable name of this instance of Cache.
   */
  public String getName()
  {
    return(name);
  }
  
  public CachedObject get(String key)
  {
    if (has(key) == false) return(null);
    // The counter is shared with addObject. Every 21st counted operation flushes the dictionary.
    opCount++;
    if (opCount > flushThreshold)
    {
      saveDictionary();
      opCount = 0;
    }
    // An expired entry is deleted along with its file and reported as a miss.
    if (isEntryExpired(getEntry(key)))
    {
      removeEntry(key);
      return(null);
    }
    CachedObject o = null;
    // A read failure returns null but leaves the entry and its file in place.
    FileInputStream fp = null;
    try
    {
      String filename = (String)fileNames.get(key);
      fp = new FileInputStream(directory + File.separatorChar + filename);
      ObjectInputStream ip = new ObjectInputStream(fp);
      o = (CachedObject)ip.readObject();
      fp.close();
    } catch(IOException e)
      {
            }
      catch(ClassNotFoundException e)
      {
              }
      finally
      {
        try { if (fp!=null) fp.close(); } catch(IOException x) {}
      }
    return(o);
  }

  private CacheEntry getEntry(String key)
  {
    return((CacheEntry)entries.get(key));
  }

  /**
   * Clear from cache all objects that have
   * expired and should not be retrieved
   * from the cache. This method checks
   * every object in the cache against
   * expiration, so it should only be called
   * during cache maintenance or at cache
   * garbage-cleanup.
   */
  public void clearExpired()
  {
    Enumeration e = entries.elements();
    while(e.hasMoreElements())
    {
      CacheEntry ce = (CacheEntry)e.nextElement();
      if (isEntryExpired(ce)) removeEntry(ce.key);
    }
  }
  
  /**
   * Set the expiration Date for a cached object
   * previously submitted to the cache.
   */
  public void setExpires(String urlKey, Date expires)
  {
    CacheEntry ce = (CacheEntry)entries.get(urlKey);
    // Kept in fetchTime in memory only. It reaches disk with the next saveDictionary.
    if ((ce!=null) && (expires!=null)) ce.fetchTime = expires.getTime();
  }      

  /**
   * Returns the upper limit, in bytes, of objects
   * this instance of Cache can hold.
   */
  public long getMaxSize()
  {
    return(this.maxSize);
  }
  
  /**
   * Set the upper limit, in bytes, of objects
   * this instance of Cache can hold. If the cache
   * is already larger, objects are evicted until
   * it fits.
   */
  public void setMaxSize(long maxSize)
  {
    this.maxSize = maxSize;
    if (currentSize > this.maxSize) evict();
  }
  
  /**
   * Removes entries in expiryTime order until currentSize fits, then saves the dictionary once.
   */
  private void evict()
  {
    while(currentSize > maxSize)
    {
      String key = this.findOldestKey();
      if (manager!=null)
      {
        // get returns null for an expired or unreadable entry, and that null is what wasDeleted
        // receives.
        CachedObject o = get(key);
        manager.wasDeleted(o, this);
      }
      this.removeEntry(key);
    }
    saveDictionary();
  }

  /**
   * Empties the cache of all objects, without consulting the cache
   * manager (if one is specified).
   */
  public void clear()
  {
    // Deletes every file listed in fileNames and saves the emptied dictionary.
    entries.clear();
    Enumeration e = fileNames.elements();
    while(e.hasMoreElements())
    {
      String filename = (String)e.nextElement();
      File f = new File(directory + File.separatorChar + filename);
      f.delete();
    }
    fileNames.clear();
    currentSize = 0;
    saveDictionary();
  }

  /**
   * Collecting the cache deletes all its tracked files, so cached objects do not outlive the
   * instance.
   */
  protected void finalize()
  {
    clear();
    try
    {
      super.finalize();
    } catch(Throwable t)
      {}
  }

/**
 * Get size of cached objects, in bytes.
 * @return size of the cache, in bytes
 */
public long getCurrentSize()
{
  return(currentSize);
}

/**
 * No-op for a key without a file name. The length is read before deletion, so currentSize drops by
 * the same amount addObject added.
 */
private void removeEntry(String key)
{
  String fn = (String)fileNames.get(key);
  if (fn == null) return;
  fileNames.remove(key);
  entries.remove(key);
  File f = new File(directory + File.separatorChar + fn);
  currentSize = currentSize - f.length();
  f.delete();
  f = null;
}

public String getDirectory()
{
  return(this.directory);
}
  
/**
 * Specify the directory to be used to store objects on disk.
 * The directory should exist and be writable by the user
 * on behalf of which the program is run.
 */
public void setDirectory(String path) throws ICEException
{
  // Null, empty and unwritable paths all become the same ICEException. directory is assigned
  // before the check, so it stays set even when the check fails.
  try
  {
    if (path == null) throw(new IOException("dummy"));
    if (path.equals("")) throw(new IOException("dummy"));
    directory = path;
    this.checkWritable();
  } catch(IOException e)
    {
      throw(new ICEException(2, 1, 18));
    }
}

/**
 * The file is written before the maps and currentSize change, so an IOException leaves the index
 * untouched. Eviction runs after insertion, so the new entry can itself be evicted.
 */
private void addObject(CachedObject o)
{
  opCount++;
  if (opCount > flushThreshold)
  {
    saveDictionary();
    opCount = 0;  
  }
  CacheEntry ce = new CacheEntry();
  ce.key = new String(o.url);
  ce.lastModified = o.lastModified;
  ce.expiryTime = o.age;
  ce.size = o.receivedAt;
  ce.fetchTime = o.expires;
  ce.creationTime = o.maxAge;
  FileOutputStream fp = null;
  try
  {
    String filename = nextFileName();
    fp = new FileOutputStream(directory + File.separatorChar + filename);
    ObjectOutputStream op = new ObjectOutputStream(fp);
    op.writeObject(o);
    op.flush();
    op.close();
    fp.close();
    fileNames.put(o.url, filename);
    File f = new File(directory + File.separatorChar + filename);
    currentSize = currentSize + f.length();
    entries.put(o.url, ce);
    if (currentSize > maxSize) evict();
  } catch(IOException e)
    {
    }
    finally
    {
      try { if (fp!=null) fp.close(); } catch(IOException x) {}
    }
}

  /**
   * True only when the cached lastModified is strictly before the new Last-Modified header. A
   * missing or unparseable header counts as unmodified. Requires an entry for o.url.
   */
  private boolean isModified(CachedObject o)
  {
    CacheEntry ce = (CacheEntry)entries.get(o.url);
    Date t = new Date(ce.lastModified);
    Date d = ParseDate.parseDate(o.getHeader("Last-Modified"));
    if ((t==null) || (d==null)) return(false);
    if (t.before(d)) return(true); else return(false);
  }

/**
 * Names follow this instance's counter, starting past the files an earlier run left.
 */
private String nextFileName()
{
  String filename = new String("CacheFile" + fileCounter + ".ice");
  fileCounter++;
  return(filename);
}

/**
 * Notes the file of a loaded entry and moves the counter past its number.
 */
private void useFileName(String key, String filename)
{
  fileNames.put(key, filename);
  fileCounter = Math.max(fileCounter, Integer.parseInt(filename.substring(9, filename.length() - 4)) + 1);
}

public void delete(String url, boolean callManager)
{
  if (has(url) == false) return;
  CachedObject o = null;
  // The object is read before removal only when the manager is to be told.
  if (callManager == true) o = get(url);
  removeEntry(url);
  if ((manager!=null)&&(callManager==true)) manager.wasDeleted(o, this);
}

public boolean has(String url)
{
  if (fileNames.containsKey(url)) return(true);
  return(false);
}

  /**
   * When an entry is still fresh and unmodified, the stored copy is kept and obj is dropped.
   */
  public void submit(CachedObject obj)
  {
    if (has(obj.url) == true)
    {
      if (isEntryExpired(getEntry(obj.url)))
      {
        removeEntry(obj.url);
        addObject(obj);
        return;  
      }
      if (isModified(obj))
      {
        removeEntry(obj.url);
        addObject(obj);
      }
      return;
    }
    addObject(obj);
  }
  
  public void setManager(CacheManager manager)
  {
    this.manager = manager;
    // manager must not be null, because the session is taken from it.
    session = this.manager.getSession();
  }

private void checkWritable() throws IOException
{
  File f = new File(directory + File.separatorChar + "testfile");
  OutputStreamWriter fw = new FileWriter(f);
  String ts = "testtesttest";
  fw.write(ts, 0, ts.length());
  fw.close();
  f.delete();  
}

private void initialize()
{
  name = "default file cache";
  this.maxSize = 10000000; // 10 megs.
  fileNames = new Hashtable();
  entries = new Hashtable();
  // The dictionary is preferred. The directory scan runs only when it is missing or unreadable.
  if (loadDictionary() == false) loadEntries();
}

/**
 * Creates a FileCache instance.
 * @param directory a String, the directory in which cached objects should  be stored
 */
public FileCache(String directory)
  throws ICEException
{
  super();
  opCount = 0;
  flushThreshold = 20;
  session = null;
  // Must come before initialize, which reads from the directory.
  setDirectory(directory);
  initialize();
  session = HttpSession.getDefaultSession();
}

}
