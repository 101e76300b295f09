package ice.net;

import ice.util.ParseDate;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A simple in-memory (instance scope only)
 * cache for caching objects.
 * A MemoryCache neither knows nor cares about
 * the semantics of retrieved resources and/or their
 * storage format, nor does it attempt to persist
 * any of the cached objects into disk.
 * It does however, obey object's expiry dates
 * as defined by a CacheManager.
 */
public class MemoryCache
  implements Cache
{
private CacheManager manager;
private Hashtable objects;
private long currentSize;
private long maxSize = 1000000;
private String name;

/**
 * age holds the insertion time set in addObject, so the smallest age marks the earliest added
 * object. Returns null when empty.
 */
String findOldestKey()
{
  Enumeration e = objects.elements();
  long oldest = Long.MAX_VALUE;
  String k = null;
  while(e.hasMoreElements())
  {
    CachedObject co = (CachedObject)e.nextElement();
    if (co.age < oldest)
    {
      oldest = co.age;
      k = co.url;
    }
  }
  return(k);
}

boolean isExpired(CachedObject o)
{
  return((manager!=null) && manager.isExpired(o));
}

  /**
   * Returns the human-readable name of this instance of Cache.
   */
  public String getName()
  {
    return(name);
  }
  
  public CachedObject get(String url)
  {
    CachedObject o = (CachedObject)objects.get(url);
    if ((o!=null) && (isExpired(o))) 
    {
      removeEntry(url);
      o = null;
    }
    return(o);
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
    Enumeration e = objects.elements();
    while(e.hasMoreElements())
    {
      CachedObject co = (CachedObject)e.nextElement();
      if (isExpired(co)) removeEntry(co.url);
    }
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
   * is already larger, the oldest objects are
   * evicted until it fits.
   */
  public void setMaxSize(long maxSize)
  {
    this.maxSize = maxSize;
    if (currentSize > this.maxSize) evict();
  }
  
  private void evict()
  {
    while(currentSize > maxSize)
    {
      String key = this.findOldestKey();
      CachedObject o = (CachedObject)objects.get(key);
      removeEntry(key);
      if (manager!=null) manager.wasDeleted(o, this);
    }
  }

  /**
   * Empties the cache of all objects, without consulting the cache
   * manager (if one is specified).
   */
  public void clear()
  {
    objects.clear();
    currentSize = 0;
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
 * Counts data bytes plus two bytes per header character. For example, 100 data bytes with headers
 * of 4 and 7 chars give 100 + 22 = 122.
 */
int sizeOf(CachedObject o)
{
  int size = 0;
  int data = o.data.length;
  int header = 0;
  for(int x=0; x<o.headerValues.length; x++)
  {
    header = header + (o.headerValues[x].length() * 2);
  }
  return(data + header);
}

/**
 * Eviction runs before the put, so the new object is already counted in currentSize but cannot be
 * chosen for eviction.
 */
private void addObject(CachedObject co)
{
  co.age = System.currentTimeMillis();
  currentSize = currentSize + sizeOf(co);
  if (currentSize > maxSize) evict();
  objects.put(co.url, co);
}

/**
 * Subtracts sizeOf again. This matches the amount added only if data and headers have not changed
 * since.
 */
private void removeEntry(String url)
{
  CachedObject co = (CachedObject)objects.get(url);
  if (co!=null)
  {
    objects.remove(url);
    currentSize = currentSize - sizeOf(co);
    co = null;
  }
}

public boolean has(String url)
{
  if (objects.containsKey(url)) return(true);
  return(false);
}

private boolean isModified(CachedObject o)
{
  Date t = ParseDate.parseDate(((CachedObject)objects.get(o.url)).getHeader("Last-Modified"));
  Date d = ParseDate.parseDate(o.getHeader("Last-Modified"));
  if ((t==null) || (d==null)) return(false);
  if (t.before(d)) return(true); else return(false);
}

public void delete(String url, boolean callManager)
{
  if (has(url) == false) return;
  // get may remove an expired object and return null, in which case wasDeleted receives null.
  CachedObject o = get(url);
  removeEntry(url);
  if ((manager!=null)&&(callManager)) manager.wasDeleted(o, this);
}

  public void submit(CachedObject obj)
  {
    // Objects of maxSize bytes or more are never cached.
    if ((obj == null) || (sizeOf(obj) >= maxSize)) return;
    if (has(obj.url) == true)
    {
      // An existing fresh copy is kept unless the new Last-Modified header is later.
      if (isExpired((CachedObject)objects.get(obj.url)) == true)
      {
        removeEntry(obj.url);
        addObject(obj);
        return;  
      }
      if (isModified(obj) == true)
      {
        removeEntry(obj.url);
        addObject(obj);
      }
      return;
    }
    addObject(obj);
  }
  
  /**
   * Set the expiration Date for a cached object
   * previously submitted to the cache.
   */
  public void setExpires(String urlKey, Date expires)
  {
    CachedObject o = (CachedObject)objects.get(urlKey);
    if ((o!=null) && (expires!=null)) o.expires = expires.getTime();
  }      

  public void setManager(CacheManager manager)
  {
    this.manager = manager;
  }

/**
 * Creates a new instance of MemoryCache.
 */
public MemoryCache()
{
  super();
  objects = new Hashtable();
  name = "default memory cache";
}

}
