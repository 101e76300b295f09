package ice.net;

import ice.util.ParseDate;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** Manages a set of prioritized caches.
 */
public class CacheManager {

  // a set of the caches keyed by name
  Hashtable cachesByName;

  // An ordered set of caches.
  // The first one has highest priority.
  // Caches that are too small are skipped.
  Vector caches;

  /**
   * Caching starts off; until useCache(true) is called, submit() stores nothing.
   */
  boolean cacheEnabled = false;

  /**
   * Local clock minus the server's Date header, in ms, measured once from the first response; -1
   * means not yet measured.
   */
  long clockOffset = -1;

  HttpSession session = null;

  /**
   * Approximate footprint: body bytes plus two bytes per header-value character. For example, a
   * 1000-byte body with header values totalling 50 characters gives 1100.
   */
  private static int computeSize(CachedObject obj) {
    int size=0;
    size = obj.data.length;
    for(int i=0; i<obj.headerValues.length;i++)
      size+= obj.headerValues[i].length()*2;

    return size;
  }

  /* return a cache key for the URL.
  *  A cache key looks like a URL with the query
  *  and ref parts stripped out
   */
  private static String toCacheKey(URL u) {
    String external = u.toExternalForm();
    int qPos = external.indexOf('?');
    if(qPos > 0)
      external = external.substring(0,qPos);
    int refPos = external.indexOf('#');
    if(refPos > 0)
      external = external.substring(0, refPos);
    return external;
  }



  /** This is an evict() callback. An object has been evicted and offered to
  *  us, the manager. We can choose to resubmit it to the next lower cache, if
  *  any.
  */
  public void wasDeleted(CachedObject o, Cache c) {

    // An evicted object moves down exactly one priority level; evicted from the lowest cache, it
    // is dropped.
    int priority = getPriority(c);
    // we have a next lower priority, if the priority of the given
    // cache isn't the lowest
    if(priority + 1 < caches.size()) {
      // the next lower cache
      Cache nextCache = (Cache) caches.elementAt(priority + 1);

      // get the priority of the given cache again
      priority = getPriority(c);

      if(priority < caches.size() - 1)
        ((Cache) caches.elementAt(priority + 1)).submit(o);

    }
    return;
  }

  private final CachedObject createCachedObject(byte[] b,
          java.net.HttpURLConnection http) {

    // count the headers, including the return code,
    // which has a null field name. It is skipped below.
    int nHeaders;
    for(nHeaders = 0; http.getHeaderField(nHeaders) != null; nHeaders++)
      continue;

    // we will skip the return code header
    String[] h = new String[nHeaders - 1];
    String[] k = new String[nHeaders - 1];
    for(int i = 0; i < nHeaders - 1; i++) {
      // skip field 0, which is the return code
      h[i] = http.getHeaderFieldKey(i + 1);
      k[i] = http.getHeaderField(i + 1);
    }
    //
    // now lets get the relevant info
    //

    // create and initialize the cached object
    CachedObject obj = new CachedObject(session);
    // The fragment is stripped so the stored url matches the key lookup() builds, which also drops
    // the fragment.
    obj.url = http.getURL().toString();

    // we must strip out # part at the end
    if(obj.url.indexOf('#') != -1) {
      int pos = obj.url.indexOf('#');
      obj.url = obj.url.substring(0, pos);
    }

    obj.data = b;
    obj.headerKeys = h;
    obj.headerValues = k;
    obj.age = 0;

    // compute the clock offset
    if(this.clockOffset == -1) {
      // find the date field
      Date date = ParseDate.parseDate(obj.getHeader("Date"));
      // Only the first response sets the offset; later responses reuse it. Example: a server Date
      // of 10:00:00 read at local 10:00:05 gives 5000.
      if(date != null)
        clockOffset = System.currentTimeMillis() - date.getTime();
      // -1 means "not computed", so never leave it at that value
      if(clockOffset == -1)
        clockOffset = clockOffset + 1;
    }
    // Every object gets the same offset; CachedObject adds it to each date it parses.
    obj.dateOffset = clockOffset;

    // received at
    obj.receivedAt = System.currentTimeMillis();

    // last modified
    String lmDateStr = obj.getHeader("last-modified");
    // Without Last-Modified, the object counts as modified 86,000,000 ms (about 23.9 hours) before
    // receipt, so the guess in checkExpired expires it about 23.9 hours after receipt.
    if(lmDateStr == null) {
      obj.lastModified = obj.receivedAt - 86000000;
    }else{
      // -1 stands for a Last-Modified value that did not parse.
      obj.lastModified = -1;
      Date lastModified = ParseDate.parseDate(lmDateStr);
      if(lastModified != null)
        obj.lastModified = lastModified.getTime();
    }

    // expires
    String expires = obj.getHeader("Expires");
    // -1 means no usable Expires date, whether missing or unparseable.
    if(expires == null) {
      obj.expires = -1;
    }else{
      obj.expires = -1;
      Date exDate = ParseDate.parseDate(expires);
      if(exDate != null)
        obj.expires = exDate.getTime();
    }

    // max age
    String maxAge = obj.getHeader("max-age");
    // max-age is read from a header of that name and parsed as a date; -1 when missing or
    // unparseable.
    if(maxAge == null)
      obj.maxAge = -1;
    else{
      obj.maxAge = -1;
      Date date = ParseDate.parseDate(maxAge);
      if(date != null)
        obj.maxAge = date.getTime();
    }
    return obj;
  }

  /**
   * Rules, in order: received before last modification is never expired; an explicit Expires
   * decides alone; otherwise expired once the time since receipt exceeds the time from last
   * modification to receipt. Example: modified 5 hours before receipt means expired 5 hours after
   * receipt. -1 in expires or maxAge means unknown.
   */
  private boolean checkExpired(long expires,
                               long received,
                               long lastModified,
                               long maxAge) {

    // received BEFORE last modified is never expired
    if(received < lastModified)
      return false;

    if(expires != -1) {
      // if expires, and time now is
      // after expires we are expired
      if(expires > System.currentTimeMillis())
        return false;
      else
        return true;
    }

    if(maxAge != -1) {
      if((System.currentTimeMillis() - received) > maxAge)
        return true;
    }

    // no data on lifetime, so lets guess
    // since the last reload represents the median interval of changes
    // we might figure that the age of the document is the same as its lifetime.
    if((System.currentTimeMillis() - received) > (received - lastModified))
      return true;

    // not enough data. Don't want to make any false guesses
    return false;

  }

  public boolean isExpired(long expires,
                           long received,
                           long lastModified,
                           long maxAge) {
    return checkExpired(expires, received, lastModified, maxAge);
  }


  /**
   * null counts as expired. The max-age header is parsed here as a plain number, so a non-numeric
   * value throws NumberFormatException.
   */
  public boolean isExpired(CachedObject o) {
    if(o != null)
      return checkExpired(o.expires,
                          o.receivedAt,
                          o.lastModified,
                          (o.getHeader("max-age") == null) ? -1 : new Long(o.getHeader("max-age")).longValue());
    else
      return true;
  }

  public void status() {
    Enumeration e = cachesByName.elements();
    while(e.hasMoreElements()) {
      Cache c = (Cache) e.nextElement();
      System.out.println("Cache is " + c.getName() + " Max" + c.getMaxSize() + " Used " + c.getCurrentSize());
    }
  }

  /**
   * Matches only when the whole header value equals val, ignoring case in both name and value.
   */
  private boolean hasHeaderValue(CachedObject ch, String key, String val) {
    for(int i = 0; i < ch.headerKeys.length; i++)
      if(ch.headerKeys[i].equalsIgnoreCase(key)
         && ch.headerValues[i].equalsIgnoreCase(val))
        return true;
    return false;
  }

  public synchronized void submit(byte data[], java.net.HttpURLConnection http) {

    // if cache isn't on, just return
    if(!cacheEnabled)
      return;

    CachedObject obj = createCachedObject(data, http);

    /*
     * Some links should never be cached
     * like POSTs
     */

    // 401 unauthorized might not be cachable. NEVER cache this
    int responseCode = 0;
    // If the status cannot be read, the code stays 0 and only the other checks apply.
    try {
      responseCode = http.getResponseCode();
    }catch(Exception ignore) {}
    boolean cachable = true;
    if(http.getRequestMethod().equalsIgnoreCase("post"))
      cachable = false;

    if(responseCode == java.net.HttpURLConnection.HTTP_UNAUTHORIZED)
      cachable = false;

    /*
    *    URL with ? parameters should be given an expires header to be cached
     */
    if(http.getURL().getFile().indexOf('?') != -1) {
      // Either an Expires or a max-age header is enough to keep a query URL cachable.
      String expiresLine = http.getHeaderField("expires");
      String maxAgeLine = http.getHeaderField("max-age");
      if(expiresLine == null && maxAgeLine == null)
        cachable = false;
    }

    // check the headers for cachability
    if(cachable && (hasHeaderValue(obj, "Pragma", "no-cache")))
      cachable = false;

    // check the headers for cachability
    if(cachable && (hasHeaderValue(obj, "cache-control", "no-cache")))
      cachable = false;

    // no-store cannot be written to disk after it is used, meaning it cannot be cached
    if(cachable && (hasHeaderValue(obj, "cache-control", "no-store")))
      cachable = false;

    // can be used only by originial user
    if(cachable && (hasHeaderValue(obj, "cache-control", "private")))
      cachable = false;

    // must ask server to revalidate if stale
    if(cachable && (hasHeaderValue(obj, "cache-control", "must-revalidate")))
      cachable = false;

    if(cachable) {
      // look at the caches, and find the highest priority
      // one to which it will fit, and when it does fit, submit there
      int numCaches = caches.size();
      Cache lowest = null;
      int j = computeSize(obj);

      boolean submitted = false;
      // Caches are tried from priority 0 down; the first whose max size is strictly greater than
      // the object's size takes it. If none is large enough, the object is not cached.
      for(int i = 1; (i <= numCaches) && (submitted == false); i++) {

        // select the priority of the cache from the highest priority (i=1) to the lowest (i=numCaches)
        lowest = (Cache) caches.elementAt(i - 1);
        if(lowest.getMaxSize() > j) {
          submitted = true;
          lowest.submit(obj);
        }
      }
    }
    return;
  }

  /** answers the question: Give me the cached object if there is one for the URL
   *  originally passed as the url. httpHeaders are the headers that will be
   *  used in the GET of the url.
   */
  public InputStream getCachedContent(URL url, RequestHeaders httpHeaders) {
    CachedObject o = lookup(url, httpHeaders);
    // dropped it from caches
    if(o == null)
      return null;
    // return the input stream
    ByteArrayInputStream bis = new ByteArrayInputStream(o.data);
    // set the headers
    for(int i = 0; i < o.headerKeys.length; i++) {
      // The stored headers are replayed into httpHeaders as "key:value" lines, so the caller sees
      // the cached response headers.
      httpHeaders.parseHeaderLine(o.headerKeys[i] + ":" + o.headerValues[i]);
    }
    return bis;
  }

  /** checks to see if an object is in a cache. If it is in a cache,
  *  it is moved to the highest priority cache and returned.
  */
  CachedObject lookup(URL url, RequestHeaders httpHeaders) {
    String s = url.toString();
    CachedObject o = null;
    // check for a no-cache header
    String q = httpHeaders.getRequestProperty("Cache-Control".toLowerCase());
    if(q == null)
      q = httpHeaders.getRequestProperty("Pragma".toLowerCase());
    // if there is a "no-cache" directive, drop the URL from all caches.
    // Note this has paramount priority!
    if(q != null) {
      if("no-cache".equalsIgnoreCase(q)) {
        deleteFromCaches(url);
        return null;
      }
    }

    // The strategy is: if any of the caches contain the URL, choose the first one.

    // Assume we can find the object in a cache
    boolean haveIt = false;

    int which = -1;
    Cache owner = null;
    CachedObject co = null;

    // we must strip out # part at the end
    String cacheKey = s;
    // The key drops only the fragment; the query stays part of it.
    if(s.indexOf('#') != -1)
      cacheKey = s.substring(0, s.indexOf('#'));

    // look for it in the caches until found one
    int numCaches = caches.size();
    for(int i = 0; i < numCaches; i++) {
      owner = (Cache) caches.elementAt(i);
      // does it even have the URL key?
      if(!owner.has(cacheKey))
        continue;

      // get the entire cached object
      co = owner.get(cacheKey);
      if(co != null) {
        haveIt = true;
        o = co;
        which = i;
        break;
      }
    }

    // raise the object up to the highest priority cache
    if(which > 0) {
      // An object found below priority 0 is removed from its cache and resubmitted to cache 0; a
      // hit in cache 0 stays where it is.
      owner.delete(cacheKey, false);
      int promoteTo = getPriority(owner);
      // put in the highest priority cache for speed of access
      owner = (Cache) caches.elementAt(0);
      owner.submit(co);
    }

    if(!haveIt)
      return null;

    return o;
  }

  protected void deleteFromCaches(URL url) {
    Enumeration e = cachesByName.elements();
    while(e.hasMoreElements()) {
      Cache c = (Cache) e.nextElement();
      String qS = url.toString();
      c.delete(qS, false);
    }
  }

  /** clears all expired entries from the caches */
  public void clearAllExpired() {
    Enumeration e = cachesByName.elements();
    while(e.hasMoreElements()) {
      Cache c = (Cache) e.nextElement();
      c.clearExpired();
    }

  }


  /** Clear the entries in the named cache which has expired */
  public boolean clearExpired(String cacheName) {
    if(!cachesByName.containsKey(cacheName))
      return false;
    Cache c = (Cache) cachesByName.get(cacheName);
    c.clearExpired();
    return true;
  }

  /** clear  all the caches, just erase each one
   */
  public void clearAllCaches() {
    Enumeration e = cachesByName.elements();
    while(e.hasMoreElements()) {
      Cache c = (Cache) e.nextElement();
      c.clear();
    }
  }

  public boolean clearCache(String cacheName) {
    if(!cachesByName.containsKey(cacheName))
      return false;
    // else clear it
    Cache c = (Cache) cachesByName.get(cacheName);
    c.clear();
    return true;
  }

  public boolean isCacheOn() {
    return cacheEnabled;
  }

  /** Turns caching on or off */
  public void useCache(boolean flag) {

    cacheEnabled = flag;
  }

  /** Return the named cache */
  public Cache getCache(String cacheName) {
    return (Cache) cachesByName.get(cacheName);
  }

  /**
   * Priority is the index in caches, with caches compared by name; -1 for null or absent.
   */
  public int getPriority(Cache c) {
    if(c == null)
      return -1;
    String cacheName = c.getName();
    int numCaches = caches.size();

    for(int i = 0; i < numCaches; i++) {
      if(cacheName.equals(((Cache) caches.elementAt(i)).getName()))
        return i;
    }
    // not found
    return -1;
  }

  public Cache removeCache(String cacheName) {
    Cache c = (Cache) cachesByName.get(cacheName);
    cachesByName.remove(cacheName);
    caches.removeElementAt(getPriority(c));
    return c;
  }

  /**
   * A new cache is appended, so it gets the lowest priority; the order of addCache calls sets
   * priority.
   */
  public void addCache(Cache c) {
    c.setManager(this);
    cachesByName.put(c.getName(), c);
    caches.addElement(c);
  }


  /** Return the cache at priority */
  public Cache getCache(int priority) {
    // Priorities outside 0 to size-1 give null.
    if(priority < 0)
      return null;
    int numCaches = caches.size();
    if(priority < numCaches)
      return (Cache) caches.elementAt(priority);
    else
      return null;
  }


  /** Answer the maximum bytes we can handle for a URL based on its mime type. Currently,
  only one max applies to all documents. */
  int getMaxSizeFor(URLConnection hu) {
    // if there are no caches then return 0 know a priori it cannot cache anything.
    int max = 0;
    // 0 means do not cache; it is returned for Flash content and when there are no caches.
    // Otherwise the top-priority cache's max size applies, narrowed to int.
    String mime = hu.getContentType();
    if(mime != null && mime.equalsIgnoreCase("application/x-shockwave-flash"))
      // never cache these
      return max;
    if(caches.size() > 0) {
      // use the size of the highest priority cache
      max = (int) ((Cache) caches.elementAt(0)).getMaxSize();
    }

    return max;

  }

  HttpSession getSession() {return session;}

  /**
   * Both constructors start with caching off and the clock offset unmeasured.
   */
  public CacheManager() {
    cachesByName = new Hashtable();
    caches = new Vector();
    cacheEnabled = false;
    clockOffset = -1;
    session = HttpSession.getDefaultSession();
  }

  public CacheManager(HttpSession session) {
    cachesByName = new Hashtable();
    caches = new Vector();
    cacheEnabled = false;
    clockOffset = -1;
    this.session = session;
  }

}
