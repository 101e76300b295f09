/*
 * Declares a URL-keyed store of CachedObject entries with expiry dates, a size limit, clearing and
 * deletion, linked to a CacheManager.
 */
package ice.net;

import java.util.Date;

public interface Cache {
    public void setExpires(String url, Date exp);
    public String getName();
    public void clearExpired();
    public void clear();
    public long getCurrentSize();
    public long getMaxSize();
    public void setMaxSize(long maxSize);

    public void delete(String url, boolean wholeTree);

    public CachedObject get(String url);
    public boolean has(String url);

    public void submit(CachedObject obj);

    public void setManager(CacheManager cm);
}
