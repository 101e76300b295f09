/*
 * Checks cookie and cache rules directly, with no server. Cookies are fed through a stub
 * URLConnection whose only headers are Set-Cookie lines, and cache entries are built by hand as
 * CachedObject instances with chosen times. Each test makes its own managers.
 */
package ice.net;

import static org.junit.Assert.*;

import java.net.URL;
import java.net.URLConnection;

import org.junit.Test;

/**
 * Cookie domain, path and expiry rules and cache expiry rules.
 */
public class NetRulesTest {

    /** Stores the Set-Cookie values as a response of the given URL would. */
    static void setCookies(CookieManager cm, String url, final String... setCookie) throws Exception {
        // The stub exposes each value as header n for n from 1 to the count, under the key
        // set-cookie; header 0 and any index past the end return null, which ends a header scan.
        URLConnection response = new URLConnection(new URL(url)) {
            public void connect() {
            }
            public String getHeaderFieldKey(int n) {
                return n >= 1 && n <= setCookie.length ? "set-cookie" : null;
            }
            public String getHeaderField(int n) {
                return n >= 1 && n <= setCookie.length ? setCookie[n - 1] : null;
            }
        };
        // Domain and path defaults come from the connection's URL, as for a real response.
        cm.storeCookies(response.getURL(), response);
    }

    @Test
    public void cookieDomainRules() throws Exception {
        CookieManager cm = new CookieManager();
        setCookies(cm, "http://www.example.test/a/page.html",
                "host=1", "wide=2; domain=.example.test", "foreign=3; domain=.other.test");
        // foreign names a domain the page's host is not in, so only 2 of the 3 cookies are kept.
        assertEquals(2, cm.getAllCookies().length);
        assertEquals("host=1; wide=2", cm.getCookieHeader(new URL("http://www.example.test/a/")));
        // The host cookie stays with www, while the .example.test cookie reaches any host under
        // that domain.
        assertEquals("wide=2", cm.getCookieHeader(new URL("http://img.example.test/a/x.gif")));
        assertEquals("", cm.getCookieHeader(new URL("http://www.other.test/")));
        // wwwexample.test ends in the same text but not at a dot, so no cookie matches.
        assertEquals("", cm.getCookieHeader(new URL("http://wwwexample.test/")));
        // A non-http scheme yields null, not an empty header.
        assertNull(cm.getCookieHeader(new URL("ftp://www.example.test/")));
    }

    @Test
    public void cookiePathDefaultsAndReplacement() throws Exception {
        CookieManager cm = new CookieManager();
        setCookies(cm, "http://www.example.test/dir/page.html", "id=old");
        // With no path attribute the path defaults to the page's directory: /dir/ for
        // /dir/page.html.
        assertEquals("/dir/", cm.getAllCookies()[0].getPath());
        setCookies(cm, "http://www.example.test/dir/other.html", "id=new");
        setCookies(cm, "http://www.example.test/", "root=1; path=/");
        // Same name and path from another page in /dir/ replaced id=old, so two cookies remain and
        // both go to /dir/.
        assertEquals(2, cm.getAllCookies().length);
        assertEquals("id=new; root=1", cm.getCookieHeader(new URL("http://www.example.test/dir/")));
    }

    @Test
    public void expiredAndSecureCookiesAreNotSent() throws Exception {
        CookieManager cm = new CookieManager();
        setCookies(cm, "http://www.example.test/",
                "gone=1; expires=Thu, 01-Jan-1970 00:00:00 GMT",
                "later=2; expires=Fri, 01-Jan-2100 00:00:00 GMT",
                "safe=4; secure");
        assertEquals("later=2", cm.getCookieHeader(new URL("http://www.example.test/")));
        // The secure cookie goes out only over https, and the 1970 one never goes out.
        assertEquals("later=2; safe=4", cm.getCookieHeader(new URL("https://www.example.test/")));
        // The expired cookie stays stored and listed first until removeAllExpiredCookies drops it,
        // leaving 2.
        assertTrue(cm.getAllCookies()[0].isExpired());
        cm.removeAllExpiredCookies();
        assertEquals(2, cm.getAllCookies().length);
    }

    @Test
    public void cacheManagerExpiryRules() {
        CacheManager cm = new CacheManager();
        long now = System.currentTimeMillis(), hour = 3600000;
        // an explicit Expires decides alone
        assertFalse(cm.isExpired(now + hour, now - 10 * hour, now - 100 * hour, -1));
        // Expires 1 ms in the past makes it expired even though it was just received.
        assertTrue(cm.isExpired(now - 1, now, now - 100 * hour, -1));
        // otherwise the time since last modification is taken as the lifetime
        assertFalse(cm.isExpired(-1, now - 4 * hour, now - 9 * hour, -1));
        // Worked numbers: received 4 h ago and modified 9 h ago gives a 5 h lifetime, still fresh
        // after 4 h; received 6 h ago and modified 11 h ago gives the same 5 h, passed after 6 h.
        assertTrue(cm.isExpired(-1, now - 6 * hour, now - 11 * hour, -1));
        // received before its last modification: never expired
        assertFalse(cm.isExpired(now - 1, now - 6 * hour, now - hour, -1));
    }

    /**
     * Builds an entry received now, with header arguments taken as key, value pairs; an odd last
     * argument is dropped by the halving.
     */
    static CachedObject cached(String url, long expires, String... headers) {
        CachedObject o = new CachedObject(HttpSession.getDefaultSession());
        o.url = url;
        o.data = "body".getBytes();
        o.headerKeys = new String[headers.length / 2];
        o.headerValues = new String[headers.length / 2];
        for (int i = 0; i < headers.length / 2; i++) {
            o.headerKeys[i] = headers[2 * i];
            o.headerValues[i] = headers[2 * i + 1];
        }
        o.receivedAt = System.currentTimeMillis();
        // Last modified 86 000 000 ms, about a day, before receipt.
        o.lastModified = o.receivedAt - 86000000;
        o.expires = expires;
        o.maxAge = -1;
        o.dateOffset = 0;
        return o;
    }

    @Test
    public void memoryCacheDropsExpiredEntries() {
        CacheManager cm = new CacheManager();
        MemoryCache cache = new MemoryCache();
        cm.addCache(cache);
        long now = System.currentTimeMillis();
        cache.submit(cached("http://h/fresh", now + 3600000));
        cache.submit(cached("http://h/old", now - 1000));
        assertNotNull(cache.get("http://h/fresh"));
        assertNull(cache.get("http://h/old"));
        // The entry that expired a second ago is dropped on lookup: get returns null and has no
        // longer lists it.
        assertFalse(cache.has("http://h/old"));
    }

    @Test
    public void fileCacheDictionaryKeepsEachEntrysFile() throws Exception {
        String dir = java.nio.file.Files.createTempDirectory("icedict").toString();
        FileCache first = new FileCache(dir);
        new CacheManager().addCache(first);
        first.submit(cached("http://h/a", System.currentTimeMillis() + 3600000));
        // The dictionary saved here is what a second FileCache on the same directory reads to find
        // each entry and its file.
        first.saveDictionary();
        FileCache again = new FileCache(dir);
        new CacheManager().addCache(again);
        assertTrue(again.has("http://h/a"));
        assertEquals("body", new String(again.get("http://h/a").data));
        java.lang.ref.Reference.reachabilityFence(first);
    }

    @Test
    public void cachedObjectFreshness() {
        HttpSession s = HttpSession.getDefaultSession();
        long now = System.currentTimeMillis();
        // One Date value for every case, so each lifetime is measured from the same instant.
        String date = s.dateFormat.format(new java.util.Date(now));
        // Expires minus Date gives the lifetime, less a fixed 4 s response allowance
        assertTrue(cached("u", -1, "Date", date, "Expires", s.dateFormat.format(new java.util.Date(now + 60000))).isExpired());
        assertFalse(cached("u", -1, "Date", date, "Expires", s.dateFormat.format(new java.util.Date(now + 3000))).isExpired());
        // without Expires, fresh for a tenth of the time since Last-Modified
        assertTrue(cached("u", -1, "Date", date, "Last-Modified", s.dateFormat.format(new java.util.Date(now - 3600000))).isExpired());
        assertFalse(cached("u", -1, "Date", date, "Last-Modified", s.dateFormat.format(new java.util.Date(now - 20000))).isExpired());
        assertFalse(cached("u", -1).isExpired());
    }
}
