/*
 * Holds the settings shared by HTTP connections: protocol version, default request headers, cache,
 * cookie, proxy and connection managers, timeouts, retry and debug switches. The constructor sets
 * built-in defaults and then lets system properties read through Defs override them. Fields are
 * package-private and read directly by connection code, such as BasicConnection checking the debug
 * flags and filling memoryManager when it is still null. getDefaultSession supplies one shared
 * instance.
 */
package ice.net;

import ice.util.Defs;
import ice.util.alg.HashArray;
import ice.util.alg.IgnoreAsciiCaseComparator;
import ice.util.memory.MemoryManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;

class HttpSession {
    private static HttpSession defaultSession = null;

    final boolean keepAliveEnabled = true;

    HashArray defaultHeaders;

    boolean persistent;

    boolean useCache;

    boolean alwaysRevalidate;

    final int defaultFlags = 0;

    final int defaultPriority = 1;

    final int maxRedirects = 2;

    final int maxHttpVersion = 11;

    final int minHttpVersion = 10;

    int requestHttpVersion;

    AuthenticationManager authManager;

    CacheManager cacheManager;

    ConnectionManager connectionManager;

    CookieManager cookieManager;

    ProxyManager proxyManager;

    MemoryManager memoryManager;

    int activeCount;

    int connectionLimit;

    int connectTimeout;

    boolean limited;

    Object monitor;

    Object sessionLock;

    Hashtable sessionData;

    long lastAccess;

    boolean retry;

    int retryLimit;

    int bufferSize;

    final String userAgent;

    final String version;

    DateFormat dateFormat;

    boolean enableNagle;

    int soTimeout;

    boolean debugRequest;

    boolean debugRequestHeaders;

    boolean debugAll;

    boolean debugReceiveHeaders;

    boolean debugProxy;

    final static private String copyright = "(c) Example Systems Ltd.";

    /**
     * Constructor. Creates a new default session.
     */
    public HttpSession() {
        requestHttpVersion = 11;
        version = "5.31";
        userAgent = "ICEhttp/" + version;
        retry = true;
        enableNagle = true;
        defaultHeaders = new HashArray();
        useCache = true;
        connectionManager = new ConnectionManager(this);
        connectionLimit = 4;
        connectTimeout = 10000;
        sessionLock = new Object();
        monitor = new Object();
        sessionData = new Hashtable();
        lastAccess = 0L;
        retryLimit = 15;
        bufferSize = 4096;

        if (Defs.sysPropertyBoolean("ice.browser.verbose",true)) {
            System.out.println("ICEhttp " + version);
            System.out.println(copyright);
        }

        // Dates use the HTTP form in GMT with an English US locale, so day and month names stay
        // English whatever the default locale is.
        dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z",
                new Locale("en", "US"));
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));


        // Only the values "1.0" and "1.1" change the request version; anything else keeps 11.
        String httpVersion = Defs.sysProperty("ice.net.httpVersion");
        if (httpVersion != null) {
            if (httpVersion.equals("1.0")) {
                requestHttpVersion = 10;
            } else if (httpVersion.equals("1.1")) {
                requestHttpVersion = 11;
            }
        }

        // soTimeout has no earlier assignment, so it stays 0 when the property is absent.
        soTimeout = Defs.sysPropertyInt("ice.net.so_timeout", soTimeout);

        persistent = Defs.sysPropertyBoolean("ice.net.persistent", true);
        enableNagle = Defs.sysPropertyBoolean("ice.net.enablenagle", true);

        debugRequest = Defs.sysPropertyBoolean("ice.net.debug.request", false);
        debugRequestHeaders = Defs.sysPropertyBoolean("ice.net.debug.requestheaders",
                false);
        debugAll = Defs.sysPropertyBoolean("ice.net.debug.all", false);
        debugReceiveHeaders = Defs.sysPropertyBoolean("ice.net.debug.recieveheaders",
                false);
        // The OR makes debugAll switch on proxy debugging as well.
        debugProxy = Defs.sysPropertyBoolean("ice.net.debug.proxy") | debugAll;
        retry = Defs.sysPropertyBoolean("ice.net.retry", true);

        // The comparator is installed before the first header is put into the map.
        defaultHeaders.setComparator(IgnoreAsciiCaseComparator.instance);

        alwaysRevalidate = Defs.sysPropertyBoolean("ice.net.alwaysrevalidate");

        defaultHeaders.put("Accept", "*/*");

        persistent = Defs.sysPropertyBoolean("ice.net.persistent", true);
        // The default -1 leaves limited false and connectionLimit at 4; a value such as 2 sets
        // limited and a limit of 2, and 0 is accepted as well.
        int limit = Defs.sysPropertyInt("ice.net.limit", -1);
        if (limit >= 0) {
            limited = true;
            connectionLimit = limit;
        }
        retry = Defs.sysPropertyBoolean("ice.net.retry", true);
        retryLimit = Defs.sysPropertyInt("ice.net.retrylimit", 15);
    }
    
    
    /**
     * Returns the default session.
     * 
     * @return HttpSession the default session
     */
    public static HttpSession getDefaultSession() {
        // Created on the first call; later calls return the same instance.
        if (defaultSession == null) {
            defaultSession = new HttpSession();
        }
        return defaultSession;
    }
}
