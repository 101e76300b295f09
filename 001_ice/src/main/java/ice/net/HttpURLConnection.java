/*
 * Implements an HTTP client connection behind the standard HttpURLConnection API, adding cookies,
 * a response cache, proxies, authentication and fallback URL chains, all supplied by pluggable
 * managers. Construction copies the managers from an HttpSession, normalizes the URL and picks the
 * socket target, either the proxy or the origin. getInputStream drives the work: each pass of its
 * loop attaches cookies and credentials, tries the cache, calls connect() to get a Connection from
 * the connection manager, reads the response through it, and then handles redirects, retries and
 * authentication challenges. writeRequestHead turns the request into bytes, and the two parse
 * methods turn response lines into header state. Request headers must be set before connecting.
 * Response headers live in two parallel vectors that are emptied whenever a new attempt starts.
 */
package ice.net;

import ice.debug.Debug;
import ice.util.Defs;
import ice.util.ParseDate;
import ice.util.alg.HashArray;
import ice.util.net.CookieSet;
import ice.util.security.BoxedCode;
import ice.util.security.ProxyException;
import ice.util.security.SecurityKit;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * HTTP connection with cookie, cache, proxy and authentication support.
 */
public class HttpURLConnection extends java.net.HttpURLConnection implements CookieSet, RequestHeaders {

    // 0 = use the session setting, 1 = retry, 2 = do not retry
    private int retryMode;
    /**
     * Position of the synthetic "statusline" entry in headerNames/headerValues, so that a later
     * status line overwrites it instead of adding a second entry.
     */
    int statusLineIndex;
    /**
     * True once a "statusline" entry exists in the header vectors; it is reset before an
     * authentication retry so the next response adds a fresh entry.
     */
    boolean hasStatusLine;

    /**
     * Failure saved by getContentType, which cannot throw, so that the next getInputStream call
     * rethrows it instead of trying again.
     */
    private IOException pendingException;

    /**
     * Cache entry found by tryCachedResponse; it stays set so that a 304 answer can be turned into
     * the stored body by replayCachedResponse.
     */
    CachedObject cachedObject;
    /**
     * Set when a Proxy-Authorization header went out on this attempt, so that a following 200 can
     * mark those proxy credentials as confirmed.
     */
    private boolean proxyAuthSent;
    /**
     * Set by resolveUrl when the URL was split into a chain; connect and getInputStream then fall
     * back to the next chain entry on unknown hosts or failed responses.
     */
    private boolean urlChainPending;
    /**
     * Remaining fallback URLs in the order they are tried; entries are removed from the front as
     * they are used.
     */
    private Vector urlChain;
    private boolean retryAfterBadRequest;
    private boolean retried;
    /**
     * Body stream of the current response, or a stream over cached data; while it is non-null,
     * getInputStream returns it without a new request.
     */
    private InputStream responseStream;
    private Connection connection;
    private int minorVersion;
    private int majorVersion;
    /**
     * Set for any 4xx or 5xx status by parseStatusLine; getErrorStream only hands out the response
     * stream when it is true.
     */
    private boolean errorStatus;
    protected ConnectionManager instanceConnectionManager;
    protected ProxyManager instanceProxyManager;
    protected CookieManager instanceCookieManager;
    protected CacheManager instanceCacheManager;
    protected AuthenticationManager instanceAuthenticationManager;
    protected Proxy currentProxy;
    /**
     * Outgoing headers, keyed mostly by lower-cased names; writeRequestHead writes every entry in
     * the order the HashArray returns them.
     */
    private HashArray requestHeaders;
    /**
     * Response header names, stored lower-cased; each index matches the same index in
     * headerValues, and lookups by name find the first match.
     */
    private Vector headerNames;
    private Vector headerValues;
    /**
     * In-memory POST body handed out by getOutputStream; it is sent only when writeRequestHead
     * appends it after the headers.
     */
    private ByteArrayOutputStream requestBody;
    protected boolean wasPosted = false;
    /**
     * Port of the socket target, which is the proxy port when a proxy is in use and otherwise the
     * URL port or the protocol default.
     */
    protected int port;
    /**
     * Host name of the socket target, which is the proxy host when a proxy is in use; connect
     * resolves this name, not the URL host.
     */
    protected String host;
    /**
     * Shared session that all the static global getters and setters read and write; connections
     * built with their own session are not affected by those setters.
     */
    private static HttpSession defaultSession = HttpSession.getDefaultSession();
    private HttpSession session;




    /**
     * Collapses ".." segments by treating each "/"-separated token as a stack entry. For example,
     * "/a/b/../c" gives tokens a, b, .., c, then the stack [a, c], then "/a/c". Empty segments and
     * a trailing slash disappear, so "/a//b/" becomes "/a/b". A query stays attached to the last
     * segment. A ".." with nothing left to pop throws an IOException, which the caller catches to
     * keep the URL unchanged.
     */
    private static String normalizePath(String input) throws IOException {

        StringTokenizer st = new StringTokenizer(input, "/");
        Vector v = new Vector();
        while (st.hasMoreElements()) {
            String element = st.nextToken();
            if ("..".equals(element)) {
                if (v.size() < 1) {
		    throw new IOException("Dummy!");
                }

                v.removeElementAt(v.size() - 1);
            } else {
                v.addElement(element);
            }
        }

        StringBuffer sb = new StringBuffer("/");
        for (int i = 0; i < v.size(); i++) {
            if (i == v.size() - 1) {
                sb.append((String) v.elementAt(i));
            } else {
                sb.append((String) v.elementAt(i) + "/");
            }
        }
        String output = sb.toString();

        return output;
    }

    private static boolean sameOrigin(URL a, URL b) {
        int pa = a.getPort() < 0 ? a.getDefaultPort() : a.getPort();
        int pb = b.getPort() < 0 ? b.getDefaultPort() : b.getPort();
        return a.getProtocol().equalsIgnoreCase(b.getProtocol())
                && a.getHost().equalsIgnoreCase(b.getHost())
                && pa == pb;
    }

    /**
     * Replaces only spaces with %20 and copies every other character unchanged, so "a b c" becomes
     * "a%20b%20c".
     */
    private static String encodeSpaces(String input) {
      int length = input.length();
      StringBuffer encodedInput = new StringBuffer();
      for (int i = 0; i < length; i++) {
        char cc = input.charAt(i);
        if (cc == ' ') {
          encodedInput.append("%20");
        } else {
          encodedInput.append(cc);
        }
      }
      return encodedInput.toString();
    }



    /**
     * Given a url return the corresponding cookie string in url form.
     */

    public String getCookieStr(String url) {
        // Without a cookie manager, cookies are disabled for this connection and null is returned;
        // a malformed URL string also gives null.
        CookieManager cm = getInstanceCookieManager();
        if (cm == null) {
            return null;
        }

	URL u = null;
        try {
            u = new URL(url);
        } catch (MalformedURLException e) {
	    if (Debug.ex) {
		Debug.ex(e);
	    }
            return null;
        }

        return cm.getCookieHeader(u);
    }


    /**
     * Populate cookies from a Set-Cookie header string.
     */
    public void addCookie(String url, String str) {
        // Parses the Set-Cookie text against the given URL and stores it through the instance
        // cookie manager. The call does nothing when no manager is set, when the URL is malformed
        // or when the cookie text cannot be parsed.
        if (Debug.trace) {
            Debug.trace("url=" + url + " str=" + str);
        }

        CookieManager cm = getInstanceCookieManager();
        if (cm == null) {
            return;
        }

        URL u = null;
        try {
            u = new URL(url);
        } catch (MalformedURLException e) {
	    if (Debug.ex) {
		Debug.ex(e);
	    }
            return;
        }

        Cookie cookie = Cookie.parseFromString(u, str);
        if (cookie != null) {
            cm.addCookie(cookie);
        } else {
            if (Debug.trace) {
                Debug.trace("Error: bad cookie str=" + str);
            }
        }

    }


    /**
     * Decides whether parseHeaderLine should append the pair. If a content-type entry already
     * exists, the name and value are overwritten in place and false is returned, so the last
     * Content-Type line wins. An empty content-type value is stored as "unknown/unknown". Every
     * other header returns true and is appended, which allows duplicates such as several
     * Set-Cookie lines.
     */
    private boolean mergeHeader(String key, String val) {
        if ("content-type".equalsIgnoreCase(key)
                && headerNames.indexOf("content-type") != -1) {
            int insertAt = headerNames.indexOf("content-type");
            // The value index is found by searching for the current content-type value.
            // getHeaderField(String) connects first when the connection is not yet marked
            // connected.
            int x = headerValues.indexOf(getHeaderField("content-type"));

            headerNames.setElementAt(key, insertAt);
            headerValues.setElementAt(val, x);
            return false;
        } else if ("".equals(val) && "content-type".equalsIgnoreCase(key)) {
            headerNames.addElement("content-type");
            headerValues.addElement("unknown/unknown");
            return false;
        }
        return true;

    }


    /**
     * Splits at the first colon. The name is trimmed and lower-cased, and the value is trimmed.
     * For example, "Content-Length: 42" stores ("content-length", "42"). A line whose first colon
     * is at position 0, or that has no colon, is rejected with false and stores nothing.
     */
    public boolean parseHeaderLine(String str) {//handles all except the status line
        int idx = str.indexOf(":");
        if (idx > 0) {
            if (this.mergeHeader(str.substring(0, idx).trim().toLowerCase(), str.substring(idx + 1).trim())) {
                headerNames.addElement(str.substring(0, idx).trim().toLowerCase());
                headerValues.addElement(str.substring(idx + 1).trim());
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Parses the version digits one by one from index 5. For "HTTP/1.1 200 OK", the major version
     * stops at '.', the minor version stops at ' ', and the next three characters give 2*100 +
     * 0*10 + 0 = 200. After those digits there must be a space before the reason text. A line of
     * exactly "HTTP/1.1 200" leaves an empty message.
     */
    void parseStatusLine(String line) throws ProtocolException {//handles only the status line

        if (!line.startsWith("HTTP/")) {
            throw new ProtocolException("Wrong status line: http version missing");
        }

        char currentChar;
        int i = 0;
        int j = 5;
        // A status line that ends inside the version makes charAt throw
        // StringIndexOutOfBoundsException rather than ProtocolException.
        while (Character.isDigit(currentChar = line.charAt(j++))) {
            i = i * 10 + Integer.parseInt(new Character(currentChar).toString());
        }
        majorVersion = i;

        if (currentChar != '.') {
            throw new ProtocolException("Wrong status line: wrong http version");
        }

        i = 0;
        while (Character.isDigit(currentChar = line.charAt(j++))) {
            i = i * 10 + Integer.parseInt(new Character(currentChar).toString());
        }
        minorVersion = i;

        if (currentChar != ' ') {
            throw new ProtocolException("Wrong status line: wrong http version");
        }

        responseCode = 0;

        try {
            currentChar = line.charAt(j++);
            responseCode += Integer.parseInt(new Character(currentChar).toString()) * 100;
            // The check runs after only the hundreds digit has been added, so responseCode is a
            // multiple of 100 here. For example, 404 is still 400 at this point, so every 4xx and
            // 5xx code sets errorStatus.
            if (responseCode == HTTP_BAD_REQUEST || responseCode == HTTP_INTERNAL_ERROR) {
                errorStatus = true;
            }
            currentChar = line.charAt(j++);
            responseCode += Integer.parseInt(new Character(currentChar).toString()) * 10;
            currentChar = line.charAt(j++);
            responseCode += Integer.parseInt(new Character(currentChar).toString());
        } catch (NumberFormatException e) {
            throw new ProtocolException("Wrong status line: wrong status code");
        }

        // The space check applies only when at least two more characters follow the digits, so a
        // bare code with nothing after it is accepted.
        if (line.length() > j + 1) {
            currentChar = line.charAt(j++);

            if (currentChar != ' ') {
                throw new ProtocolException("Wrong status line: wrong status code");
            }
        }

        responseMessage = line.substring(j, line.length()).trim();

        // A repeated status line replaces the stored one at statusLineIndex. The first one is
        // appended under the synthetic name "statusline".
        if (hasStatusLine && headerNames.size() > 0) {
            headerValues.setElementAt(line, statusLineIndex);
        } else {
            String headerKey = "statusline";
            headerNames.addElement(headerKey);
            headerValues.addElement(line);
            hasStatusLine = true;
            statusLineIndex = headerNames.indexOf(headerKey);
        }
    }



    /**
     * Reports whether getOutputStream handed out a body; a 301, 302 or 303 redirect clears this
     * flag again.
     */
    public boolean wasPosted() {
        return wasPosted;
    }

    void writeRequestHead(OutputStream out) throws IOException {
        // Through a non-tunneling proxy, the request line carries the absolute URL. Through a
        // tunnel, or when connecting directly, it carries only the path. https through any proxy
        // is always treated as tunneled.
        boolean pipe = false;
        if (currentProxy != null) {
            pipe = currentProxy.isTunneling();

        	// https requests through a proxy are always tunneled
        	String prot = url.getProtocol();
        	if (prot.equals("https"))
        		pipe = true;
        }

        StringBuffer buf = new StringBuffer();
        byte[] outbafferB = null;
        if (currentProxy != null && !pipe) {

            String u;
            u = url.toExternalForm();
            int sch;
            if ((sch = u.indexOf("://")) > -1) {
                int i = u.indexOf("/", sch + 3);
                if (i == -1) {
                    u = new String(u + "/");
                }
            }
            if (u.indexOf(" ") != -1) {
              u = encodeSpaces(u);
            }

            if (session.requestHttpVersion == 10) {
              //Unlike a regular file name, the path portion of a proxy request must be the absolute URL.
              buf.append(method + " " + u + " HTTP/1.0\r\n");
            } else {
              buf.append(method + " " + u + " HTTP/1.1\r\n");
            }

        } else {

            // An empty path is sent as "/", and url itself is rebuilt with that path so that later
            // code sees the same URL as the one requested.
            String file = url.getFile();
            if ("".equals(file)) {
                file = "/";
                try {
                    url = new URL(url, file);
                } catch (MalformedURLException urle) {
            }
            } else {
              if (file.indexOf(" ") != -1) {
                file = encodeSpaces(file);
              }
            }
            // https requests are always sent as HTTP/1.0
            if (session.requestHttpVersion != 10 && !url.getProtocol().equals("https")) {
        	
            buf.append(method + " " + file + " HTTP/1.1\r\n");

            } else {
            buf.append(method + " " + file + " HTTP/1.0\r\n");

            }
        }
        if (url.getPort() != 80 && url.getPort() >= 0) {
                buf.append("Host: " + url.getHost() + ":" + (url.getPort() < 0 ? defaultPort() : url.getPort()) + "\r\n");
        } else {
            buf.append("Host: " + url.getHost() + "\r\n");
        }

        // Content-length is always recomputed from the buffered body. Content-type is guessed from
        // the body bytes only when neither spelling of the key is present.
        if (requestBody != null) {
            outbafferB = requestBody.toByteArray();
            requestHeaders.put("Content-length", "" + outbafferB.length);
            if (requestHeaders.get("content-type") == null && requestHeaders.get("Content-type") == null) {
                // need to guess content type

                String ret = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(outbafferB));
                if (ret != null) {
                    requestHeaders.put("Content-type", ret);
                }
            }
        }

        // Without persistent connections every connection is closed after the response.
        if (session.requestHttpVersion != 10 && !session.persistent) {
        requestHeaders.put("Connection", "Close");
        }
        // Keep-alive is never used for https connections.
        if (url.getProtocol().equals("https")) {
          requestHeaders.put("Connection", "Close");
        }
        if (session.persistent && !url.getProtocol().equals("https")) {
          if (currentProxy != null) {
            requestHeaders.put("Proxy-Connection", "Keep-Alive");
          } else {
            requestHeaders.put("Connection", "Keep-Alive");
          }
        }


        // Keys and values are read as two arrays and paired by index, which assumes that
        // getObjectKeys and getValues return the same order.
        Object[] keys = new Object[requestHeaders.size()];
        Object[] vals = null;
        requestHeaders.getObjectKeys(keys, 0);
        vals = requestHeaders.getValues();
        String k, v;
        for (int i = 0; i < keys.length; i++) {
            k = (String) keys[i];
            v = (String) vals[i];

            buf.append(k + ": " + v + "\r\n");
        }


        // The blank line ends the head; the body, if any, follows directly after it.
        buf.append("\r\n");


        if (session.debugRequestHeaders || session.debugAll) {
            Debug.trace("request is :\n" + new String(buf.toString().getBytes()));
        }

        // getBytes uses the platform default charset, so non-ASCII header text depends on the
        // runtime's encoding.
        byte[] b = buf.toString().getBytes();


        // append the request body after the head
        if (requestBody != null) {
            // Head and body are joined into one array so that the request goes out in a single
            // write call.
            byte[] btemp = b;
            b = new byte[btemp.length + outbafferB.length];


            System.arraycopy(btemp, 0, b, 0, btemp.length); // Copy the Array
            System.arraycopy(outbafferB, 0, b, btemp.length, outbafferB.length); // Copy the Array
        }
        out.write(b, 0, b.length);
    }


    /**
     * Follow the redirects.
     *
     */
    public static boolean getFollowRedirects() {
        // Reads the default session's useCache flag, which is the same flag getInputStream checks
        // before following a redirect.
        return defaultSession.useCache;
    }

    /**
     * Set if we follow the redirects.
     *
     */
    public static void setFollowRedirects(boolean b) {
        // Changing a process-wide default requires the setFactory permission when a
        // SecurityManager is installed.
        SecurityManager sm = System.getSecurityManager();
        if (sm != null) {
            sm.checkSetFactory();
        }
        defaultSession.useCache = b;
    }

    /**
     * Returns the key for the <code>n</code><sup>th</sup> header field.
     */
    public String getHeaderFieldKey(int n) {

        // Indexes into the parallel header vectors, including the synthetic "statusline" entry. A
        // negative n is not guarded.
        return (n >= headerNames.size()) ? null :
                (String) headerNames.elementAt(n);

    }

    /**
     * Returns the value for the <code>n</code><sup>th</sup> header field.
     *
     */
    public String getHeaderField(int n) {

        return (n >= headerValues.size()) ? null :
                (String) headerValues.elementAt(n);

    }

    /**
     * Returns the number of header fields.
     */
    public int getHeaderCount() {

        return headerNames.size();

    }

    /**
     * Returns the value of the named header field.
     */
    public String getHeaderField(String name) {

        // Asking for a named header first makes sure a connection exists; a connection failure is
        // swallowed and simply leads to a null result.
        if (!connected) {
            try {
                connect();
            } catch (IOException e) {
            }
        }

        // Names are stored lower-cased, so the lookup is case-insensitive; only the first entry
        // with that name is returned.
        int idx = headerNames.indexOf(name.toLowerCase());

        if (idx > -1) {
            return (String) headerValues.elementAt(idx);
        } else {
            return null;
        }

    }


    /**
     * Returns the response code returned by the HTTP server.
     *
     * @return the response code.
     */
    public int getResponseCode() throws IOException {

        // getInputStream is called so that redirects, retries and authentication rounds finish
        // first, and the returned code is the one from the final response.
        if (!connected) {
            connect();
        }
        if (responseStream == null) {
            getInputStream();
        }



        return responseCode;


    }


    /**
     * Set the <code>If-Modified-Since</code> header.
     *
     */
    public void setIfModifiedSince(long ims) {

        // Both the inherited field and an if-modified-since request header are set; the date is
        // formatted with the session's date format.
        if (connected) {
            throw new IllegalAccessError("Already connected");
        }

        ifModifiedSince = ims;
        setRequestProperty("if-modified-since",
                session.dateFormat.format(new Date(ifModifiedSince)));

    }


    /**
     * Returns a default request property.
     *
     */
    public static String getDefaultRequestProperty(String key) {
        // Default headers are keyed lower-cased in the default session and are copied into each
        // new connection's request headers during construction.
        return (String) defaultSession.defaultHeaders.get(key.toLowerCase());
    }

    public static void setDefaultRequestProperty(String k, String v) {
        defaultSession.defaultHeaders.put(k.toLowerCase(), v);
    }

    /**
     * Returns the value of a request property.
     */
    public String getRequestProperty(String key) {

        // Keys are lower-cased on lookup, so a header stored under a mixed-case key, such as the
        // "Content-type" written by writeRequestHead, is not found here.
        return (String) requestHeaders.get(key.toLowerCase());

    }

    /**
     * Set a request property.
     *
     */
    public void setRequestProperty(String k, Date d) {

        if (connected) {
            throw new IllegalAccessError("Already connected");
        }

        // The Date is formatted with the session's date format before it is stored.
        requestHeaders.put(k.toLowerCase(), session.dateFormat.format(d));

    }

    /**
     * Set a request property.
     *
     */
    public void setRequestProperty(String k, String v) {

        if (connected) {
            throw new IllegalAccessError("Already connected");
        }

        // Rejected once connected, because the request head may already have been written.
        requestHeaders.put(k.toLowerCase(), v);

    }

    /**
     * Get the error stream for 4xx and 5xx status codes. For now we do not buffer
     * this.
     *
     */
    public InputStream getErrorStream() {
        // The same unbuffered response stream is returned, and only for 4xx or 5xx statuses.
        if (connected && errorStatus) {
            return responseStream;
        }
        return null;
    }

    public OutputStream getOutputStream() throws IOException {
        // Asking for the output stream forces the method to POST. It fails if the response has
        // already been read, and it connects before handing out the buffer.
        if (!doOutput) {
            throw new ProtocolException("cannot write to a URLConnection" + " if doOutput=false - call setDoOutput(true)");
        }

        method = "POST";

        if (responseStream != null) {
            throw new ProtocolException("Cannot write output after reading input.");
        }

        connect();

        // Repeated calls return the same buffer, so writes from several callers add up into one
        // body.
        if (requestBody == null) {
            requestBody = new ByteArrayOutputStream();
        }

        wasPosted = true;
        return requestBody;

    }


    //cache method

    private InputStream replayCachedResponse() {
        // Turns a 304 answer into the stored entry. The received time is refreshed, Last-Modified
        // is updated only when the 304 carries a parseable one, the stored headers are added to
        // the response headers, and the status is reported as 200 OK.
        cachedObject.setReceivedAt(System.currentTimeMillis());
        // A 304 need not repeat Last-Modified; the stored value is kept then.
        Date lastModified = ParseDate.parseDate(getHeaderField("Last-Modified"));
        if (lastModified != null) cachedObject.setLastModified(lastModified.getTime());

        ByteArrayInputStream bais = new ByteArrayInputStream(cachedObject.data);

        for (int i = 0; i < cachedObject.headerKeys.length; i++) {
            parseHeaderLine(cachedObject.headerKeys[i] + ":" + cachedObject.headerValues[i]);
        }
        responseCode = HttpURLConnection.HTTP_OK;
        responseMessage = "OK";
        return bais;
    }


    /**
     * Returns a stream over the stored body when the cache entry's isExpired() reports true, and
     * null otherwise. When an entry exists but is not served, a validator is added to the request:
     * if-none-match from its ETag, or else if-modified-since from its Last-Modified, which is an
     * empty string when none was stored.
     */
    private InputStream tryCachedResponse() {
        CacheManager cm = getInstanceCacheManager();
        if (cm == null) {
            return null;
        }

        cachedObject = cm.lookup(url, this);
        if (cachedObject != null) {
            if (cachedObject.isExpired()) {
                ByteArrayInputStream bais = new ByteArrayInputStream(cachedObject.data);
                for (int i = 0; i < cachedObject.headerKeys.length; i++) {
                    parseHeaderLine(cachedObject.headerKeys[i] + ":" + cachedObject.headerValues[i]);
                }

                responseCode = HttpURLConnection.HTTP_OK;
                responseMessage = "OK";
                return bais;
            }

            // record the cache validator
            String etag = cachedObject.getHeader("etag");
            if (etag != null) {
                requestHeaders.put("if-none-match", etag);
            } else {
                String lastModified = cachedObject.getHeader("Last-modified");
                if (lastModified == null) {
                    lastModified = new String("");
                }
                requestHeaders.put("if-modified-since", lastModified);
            }
        }
        return null;
    }


    /**
     * Get an input stream for reading the body of the URL response.
     *
     * @throw IOException If there is an error connecting or no body was returned
     *        from the server.
     */
    public InputStream getInputStream() throws IOException {

        // A failure recorded by getContentType is rethrown here on every later call.
        if (pendingException != null) {
            throw pendingException;
        }

        Authentication auth = null;
        int count = 0;
        int authInfoTrys = 0;
        int badRequestTries = 0;
        boolean done = false;


        // After the first successful call, the same stream is returned without sending another
        // request.
        if (responseStream != null) {
            return responseStream;
        }

        if (!doInput) {
            throw new ProtocolException("Cannot read from URLConnection" + " if doInput=false (call setDoInput(true))");
        }

        // Each pass of this loop is one request attempt. A pass ends the loop when done is set,
        // returns directly for cache hits and 304 answers, or goes back to the top through
        // continue for chain fallback and bad-request retry.
        while (!done) {
            //cookies
            CookieManager cm = getInstanceCookieManager();
            if (cm != null) {
                try {
                    cm.addCookiesToRequest(url, this);
                } catch (Throwable t) {
                    // ignored
                }
            }

            //auth
            AuthenticationManager am = getInstanceAuthenticationManager();
            if (am != null) {
                // Credentials are asked for only once, until a redirect to another origin or a
                // 401/407 answer clears or replaces them.
                if (auth == null) {
                    auth = am.applyAuthentication(url, this);
                    if (auth != null && auth.giveUp()) {
                    }
                }

                if (auth != null) {
                    // Adding credentials invalidates an open connection, so it is dropped and the
                    // next connect() sends the request again.
                    if (connected) {
                        disconnect();
                    }
                    auth.setRequest(url, getRequestMethod());
                    setRequestProperty("Authorization", auth.getAuthString());
                }
            }

            //auth proxy
            Authentication proxy_auth2 = null;
            if (currentProxy != null) {
                proxy_auth2 = currentProxy.getProxyAuthentication();
                if (proxy_auth2 != null) {
                    if (connected) {
                        disconnect();
                    }
                    setRequestProperty("Proxy-Authorization", proxy_auth2.getAuthString());
                    proxyAuthSent = true;
                }
            }

            //cache
            responseStream = tryCachedResponse();
            // A cache hit marks the connection as connected without opening a socket, and returns
            // at once.
            if (responseStream != null) {
                connected = true;
                return responseStream;
            }

            // fresh response
            connect();

            if (this.connection != null) {
                responseStream = this.connection.getInputStream(this);
            }

            // not modified: serve the cached object
            if (this.responseCode == HTTP_NOT_MODIFIED && cachedObject != null) {
                return replayCachedResponse();
            }

            if (this.responseCode == HTTP_FORBIDDEN) {
                throw new ForbiddenException("Server refuses to serve document");
            } else if (this.responseCode == HTTP_NOT_FOUND) {
                // A 404 is still returned as a stream only when Content-Type is exactly
                // "text/html", so an error page can be shown. A value with parameters, such as
                // "text/html; charset=utf-8", still throws.
                int idx = headerNames.indexOf("content-type");
                if (idx == -1) {
                    throw new URLNotFoundException("Document not found on server");
                } else {
                    if (!"text/html".equalsIgnoreCase((String) headerValues.elementAt(idx))) {
                        throw new URLNotFoundException("Document not found on server");
                    }
                }
            }

            int type = this.responseCode / 100;

            // on failure move on to the next URL of the chain
            if (this.urlChainPending && this.responseCode != HTTP_OK
                    && type != 3 && this.responseCode != HTTP_BAD_REQUEST
                    && this.urlChain.size() > 0) {
                url = (URL) this.urlChain.elementAt(0);
                urlChain.removeElementAt(0);
                headerNames.removeAllElements();
                headerValues.removeAllElements();
                ProxyManager pm = getInstanceProxyManager();
                if (pm != null) {
                    currentProxy = pm.whatProxy(url.getHost());
                }
                if (currentProxy == null) {
                    host = url.getHost();
                    port = (url.getPort() < 0 ? defaultPort() : url.getPort());
                } else {
                    host = currentProxy.getHost();
                    port = currentProxy.getPort();
                }

                // A proxy or URL that reports port -1 falls back to 80.
                if (port == -1) {
                    port = 80;
                }

                disconnect();
                continue;
            }

            // handle any proxy authentication
            if (this.responseCode == HTTP_OK && proxyAuthSent) {
                proxyAuthSent = false;
                proxy_auth2.setConfirmed(true);
            }

            // cookie processing and store for future requests
            CookieManager cm2 = getInstanceCookieManager();
            if (cm2 != null) {
                cm2.storeCookies(url, this);
            }

            int localResponseCode = this.responseCode;

            // retryMode 0 defers to the session's retry setting, and 1 or 2 force retry on or off.
            boolean retry = retryMode == 0 ? session.retry : retryMode == 1;

            // A 400 is retried up to five times in a row, with the headers cleared and the
            // connection dropped, when retries are enabled.
            if (localResponseCode == 400 && badRequestTries < 5 && retry) { // bad request
                retryAfterBadRequest = true;
                badRequestTries++;
                headerNames.removeAllElements();
                headerValues.removeAllElements();

                disconnect();
                continue;

            }

            // a refresh header with a url is treated as a redirect
            String refresh = getHeaderField("refresh");
            if (refresh != null && (refresh.indexOf("url") != -1 || refresh.indexOf("URL") != -1)) {
                boolean change = true;

                try {
                    if (Integer.parseInt(refresh) > 0) {
                        change = false;
                    }
                } catch (NumberFormatException nfe) {
                }


                if (change) {
                    localResponseCode = 301;
                    parseHeaderLine("Location:" + refresh.substring(refresh.indexOf('=') + 1));
                }
            }



            // redirects
            if (localResponseCode >= 300 && localResponseCode <= 305 && localResponseCode != 304
                    && session.useCache) {

                String loc = getHeaderField("Location");

                if (loc != null && count < 10) {
                    try {

                        URL previousUrl = url;

                        try {

                            if (loc.indexOf(" ") != -1) {
                              loc = encodeSpaces(loc);
                            }

                            url = new URL(getURL(), loc);
                        } catch (MalformedURLException mue) {
                            boolean succ = false;
                            try {

                                String temp = url.toString();
                                // resolve the location against the current path
                                if (temp.indexOf("?") != -1) {
                                    temp = temp.substring(0, temp.indexOf("?"));
                                }
                                String file = temp.substring(0, temp.lastIndexOf("/") + 1);
                                temp = file + loc;
                                url = new URL(temp);
                                succ = true;
                            } catch (Exception e) {
                            }
                            if (!succ) {
                                throw mue;
                            }

                        }


                        // credentials only apply to the origin they were given for
                        if (!sameOrigin(previousUrl, url)) {
                            if (auth != null && am != null) {
                                am.acknowledgeAuthentication(auth);
                            }
                            auth = null;
                            requestHeaders.remove("authorization");
                            requestHeaders.remove("Authorization");
                        }

                        // reset connection if using proxy
                        ProxyManager pm = getInstanceProxyManager();
                        if (pm != null) {
                            currentProxy = pm.whatProxy(url.getHost(), url.getProtocol());
                        }
                        if (currentProxy == null) {
                            host = url.getHost();

                            port = (url.getPort() < 0 ? defaultPort() : url.getPort());

                            // A plain http target with no explicit port whose computed port is 443
                            // is forced to 80.
                            if (url.getPort() == -1 && "http".equals(url.getProtocol()) && port == 443) {
                                port = 80;
                            }

                        } else {
                            host = currentProxy.getHost();
                            port = currentProxy.getPort();
                        }
                        if (port == -1) {
                            port = 80;
                        }

                        headerNames.removeAllElements();
                        headerValues.removeAllElements();


                        disconnect();


                        // 301, 302 and 303 turn the request into a body-less GET. The body, the
                        // content headers and any explicit Cookie header are removed, and the
                        // cookie manager adds cookies again on the next pass.
                        if (localResponseCode == 301 | localResponseCode == 302 || localResponseCode == 303) {

                            requestBody = null;
                            wasPosted = false;
                            method = "GET";

                            requestHeaders.remove("content-length");
                            requestHeaders.remove("Content-Length");
                            requestHeaders.remove("Content-length");
                            requestHeaders.remove("content-type");
                            requestHeaders.remove("Content-Type");
                            requestHeaders.remove("Content-type");

                            requestHeaders.remove("Cookie");
                            requestHeaders.remove("cookie");

                        }
                        count++;
                    } catch (MalformedURLException mue) {
                        done = true;
                    }

                } else {
                    done = true;
                }
            } else {
                done = true;
            }

            // On 401 or 407 the rejected credentials are removed and new ones are extracted from
            // the challenge. New proxy credentials are installed on the current proxy as
            // unconfirmed. If nothing usable is found, the loop ends with this response; otherwise
            // the response state is cleared and the request is sent again.
            if (localResponseCode == 401
                    | localResponseCode == 407) {


                AuthenticationManager am2 = getInstanceAuthenticationManager();
                if (am2 != null) {
                    am2.removeBadAuthentication(auth);

                    auth = am2.extractAuthentication(url, this);
                    if (localResponseCode == 407 && currentProxy != null && auth != null) {
                        currentProxy.setProxyAuthentication(auth);
                        auth.setConfirmed(false);
                    }

                    if (auth == null || auth.giveUp()) {

                        done = true;
                        am2.removeAuthentication(auth);
                    } else {
                        headerNames.removeAllElements();
                        headerValues.removeAllElements();
                        hasStatusLine = false;
                        disconnect();
                        done = false;
                    }
                }

            } else {
                if (auth != null) {
                    // Any response other than a challenge counts as success for the current
                    // credentials.
                    am.acknowledgeAuthentication(auth);
                }
            }

        }
        return responseStream;

    }


    // you need to call getInputStream() before calling disconnect()

    public void disconnect() {
        // Closes both the manager's connection and the response stream, and clears connected so
        // that the next connect() opens a new connection. An IOException is only traced.
        try {
            if (this.connection != null) {
                this.connection.disconnect();
            }
            if (responseStream != null) {
                responseStream.close();
                responseStream = null;
            }
            connected = false;
        } catch (IOException e) {
            if (Debug.ex) {
                Debug.ex(e);
            }
        }
    }

    protected int defaultPort() {
        // The default port depends only on the current url's scheme: 443 for https and 80 for
        // everything else.
        if (url.getProtocol().equals("https")) {
            return 443;
        }
        return 80;
    }

    protected Socket openSocket(
            final InetAddress inetAddress, final int port)
            throws IOException {
        // Without a proxy, the socket comes straight from the connection manager as created; the
        // session timeout and Nagle settings below are applied only on the proxy path.
        if (!usingProxy()) {

        final ConnectionManager connectionManager = getInstanceConnectionManager();
        return connectionManager.createSocket(inetAddress, port);
        }

        // On the proxy path, the socket is created inside a privileged block, and an IOException
        // travels out of it wrapped as a ProxyException.
        final Socket socket =
                (Socket) runPrivileged(new BoxedCode() {

            public Object run() {
                try {
                    return getInstanceConnectionManager().createSocket(inetAddress, port);
                } catch (IOException e) {
                    throw new ice.util.security.ProxyException(e);
                }
            }
        });
        socket.setSoTimeout(session.soTimeout); // timeout
        socket.setTcpNoDelay(!session.enableNagle);

        return socket;
    }


    /**
     * Hook that delegates to openSocket, so a subclass can change how sockets are made.
     */
    protected Socket newSocket(InetAddress inetAddress, int port) throws IOException {
        return openSocket(inetAddress, port);
    }

    /**
     * Signal the connection is established.
     *
     */
    public void connect() throws IOException {
        // Calling connect() more than once does nothing until disconnect() clears the flag.
        if (connected) {
            return ;
        }

        SecurityManager sm = System.getSecurityManager();
        if (sm != null) {
            sm.checkConnect(url.getHost(), url.getPort());
        }
        // The flag is set before host resolution, so a failure below still leaves the connection
        // marked as connected.
        connected = true;
        InetAddress inetAddress = null;

        // With a URL chain, an unknown host moves on to the next chain entry. Only the host
        // changes and port keeps its earlier value. The UnknownHostException is rethrown once the
        // chain is empty.
        if (urlChainPending) {
            boolean good = false;


            // fall back to the next URL of the chain while the host is unknown
            while (!good) {
                try {
                    inetAddress = getInstanceConnectionManager().resolveHost(host);
                    good = true;
                } catch (UnknownHostException e) {
                    if (Debug.ex) {
                        Debug.ex(e);
                    }
                    if (urlChain != null && urlChain.size() > 0) {
                        url = (URL) urlChain.elementAt(0);
                        host = url.getHost();
                        urlChain.removeElementAt(0);
                    } else {
                        throw e;
                    }
                }
            }
            connection = getInstanceConnectionManager().getConnection(this, url, inetAddress, port);
        } else {

            final ConnectionManager instanceConnectionManager = getInstanceConnectionManager();
            // Through a proxy, name resolution runs inside a privileged block.
            if (!usingProxy()) {
                inetAddress = instanceConnectionManager.resolveHost(host);
            } else {
                inetAddress = (InetAddress) runPrivileged(new BoxedCode() {

                    public Object run() {
                        try {
                            return instanceConnectionManager.resolveHost(host);
                        } catch (IOException e) {
                            throw new ice.util.security.ProxyException(e);
                        }
                    }
                });
            }
            connection = instanceConnectionManager.getConnection(this, url, inetAddress, port);
        }
    }


    /**
     * Runs code with SecurityKit privileges. The ProxyException wrapper is turned into an
     * IOException with the message "proxy", and the original exception is not attached.
     */
    private static Object runPrivileged(BoxedCode code) throws IOException {
        try {
            return SecurityKit.doPrivileged(code);
        } catch (ice.util.security.ProxyException e) {
            throw new IOException("proxy");
        }
    }

    public String getContentType() {
        // Reading the content type runs the whole request. A failure is kept in pendingException
        // so that the next getInputStream call reports it, and null is returned here.
        try {
            if (!connected) {
                getInputStream();
            }
        } catch (IOException e) {
            pendingException = e;

            return null;
        }

        int idx = headerNames.indexOf("content-type");
        if (idx == -1) {
            return null;
        } else {

            return (String) headerValues.elementAt(idx);
        }
    }


    /**
     * Returns its argument unchanged; it is the single place where chain entries and plain URLs
     * pass through before use.
     */
    private URL canonicalUrl(URL u) {
        return u;
    }


    private void resolveUrl(URL u) {
        String su = u.toString();

        // resolve SLASH DOT SLASH which is the most common one
        if (su.indexOf("/./") != -1) {
            int i = su.indexOf("/./");
            String b = su.substring(0, i);
            String e = su.substring(i + 2);

            try {
                URL resolved = new URL(b + e);
                this.url = resolved;
                su = resolved.toString();
            } catch (Throwable t) {
            }
        }

        if (su.indexOf("..") != -1) {
            try {
                // The path comes from the argument u, not from the URL that may have been
                // rewritten just above.
                String old = u.getFile();
                String np = normalizePath(u.getFile());
                if (np != old) {
                    URL resolved = new URL(u.getProtocol(), u.getHost(), u.getPort(), np);
                    this.url = resolved;
                    su = resolved.toString();
                }
            } catch (Throwable t) {
            }
        }

        // a URL embedding further http:// URLs (and no query) is split into a chain

        int fidx = su.lastIndexOf("http://");
        int pidx = su.indexOf("?");

        if (fidx > 0 && pidx == -1) {
            urlChainPending = true;
            if (urlChain == null) {
                urlChain = new Vector();
            }

            urlChain.removeAllElements();

            int count = 0;
            int next = 0;
            int last = 0;

            while (next != -1) {
                next = su.indexOf("http://", last + 1);

                if (next != -1) {
                    try {
                        URL uu = null;
                        if (last != next) {
                            uu = canonicalUrl(new URL(su.substring(last, next)));
                            urlChain.addElement(uu);
                        }
                    } catch (Throwable ee) {
                    }

                    count++;
                    last = next;
                }
            }

            try {
                URL uu = null;

                uu = new URL(su.substring(last, su.length()));
                urlChain.addElement(uu);

                urlChain.addElement(new URL(su));
            } catch (Throwable ee) {
            }

            // set again to last connection
            this.url = (URL) urlChain.elementAt(urlChain.size() - 1);
            urlChain.removeElementAt(urlChain.size() - 1);
        } else {
            this.url = canonicalUrl(url);
        }
    }



    private void initFromUrl(URL url) {

        // Managers are copied from the session at construction, so a later change to the session's
        // managers does not reach this connection; the instance setters replace them for this
        // connection only.
        instanceAuthenticationManager = session.authManager;

        instanceCacheManager = session.cacheManager;

        instanceConnectionManager = session.connectionManager;

        instanceCookieManager = session.cookieManager;

        instanceProxyManager = session.proxyManager;

        // Replaces the -1 set by the constructors with 0, which means "use the session's retry
        // setting".
        retryMode = 0;

        // debug
        if (session.debugRequest || session.debugAll) {
            Debug.trace("Request for URL " + url);
        }

        // default headers
        String agent;

        // The ice.browser.http.agent property wins over http.agent, and the default "ICEhttp/5.31"
        // applies when neither is set. The value is written into the session's shared default
        // headers.
        if ((agent = Defs.sysProperty("ice.browser.http.agent")) == null) {
            agent = Defs.sysProperty("http.agent", "ICEhttp/5.31");
        }

        session.defaultHeaders.put("User-Agent", agent);


        // fix up url
        resolveUrl(url);

        // Request headers start as a clone of the session defaults, so setRequestProperty on this
        // connection writes into that clone and not into the session's map.
        requestHeaders = (HashArray) session.defaultHeaders.clone();


        // pick the proxy for this URL
        ProxyManager pm = getInstanceProxyManager();
        // The proxy manager chooses by host and scheme. Without a proxy, the socket target is the
        // URL's own host and port.
        if (pm != null) {
            currentProxy = pm.whatProxy(this.url.getHost(), this.url.getProtocol());
        }
        if (currentProxy == null) {
            host = this.url.getHost();
            port = (this.url.getPort() < 0 ? defaultPort() : this.url.getPort());
        } else {
            host = currentProxy.getHost();
            port = currentProxy.getPort();
        }
    }


    /**
     * HttpUrlConnection.
     *
     */
    public HttpURLConnection(URL url) {

        super(url);

        // Empty response-header vectors and request headers are created before initFromUrl
        // replaces requestHeaders with the session defaults.
        headerValues = new Vector();
        headerNames = new Vector();
        requestHeaders = new HashArray();
        instanceAuthenticationManager = null;
        instanceCacheManager = null;
        instanceCookieManager = null;
        instanceProxyManager = null;
        instanceConnectionManager = null;
        retried = false;
        retryAfterBadRequest = false;
        urlChain = null;
        urlChainPending = false;
        proxyAuthSent = false;
        cachedObject = null;
        pendingException = null;
        hasStatusLine = false;
        statusLineIndex = -1;
        retryMode = -1;
        // Uses the process-wide default session, so the static global setters affect connections
        // built with this constructor.
        session = HttpSession.getDefaultSession();

        initFromUrl(url);
    }


    /**
     * HttpUrlConnection to use HttpSession.
     *
     */
    public HttpURLConnection(URL url, HttpSession session) {
        super(url);
        headerValues = new Vector();
        headerNames = new Vector();
        requestHeaders = new HashArray();
        instanceAuthenticationManager = null;
        instanceCacheManager = null;
        instanceCookieManager = null;
        instanceProxyManager = null;
        instanceConnectionManager = null;
        retried = false;
        retryAfterBadRequest = false;
        urlChain = null;
        urlChainPending = false;
        proxyAuthSent = false;
        cachedObject = null;
        pendingException = null;
        hasStatusLine = false;
        statusLineIndex = -1;
        retryMode = -1;
        // Uses the caller's session for managers, default headers, HTTP version, persistence and
        // retry settings. The static global setters do not reach connections built this way unless
        // that session is the default one.
        this.session = session;

        initFromUrl(url);
    }

    public boolean isConnected() {
        return this.connected;
    }


    public Proxy getProxy() {
        return currentProxy;
    }

    /**
     * Set the proxy service to use for this connection.
     *
     */
    public void setProxy(Proxy proxy) {
        // Choosing a proxy also moves the socket target to the proxy's host and port; clearing it
        // moves the target back to the URL's host and port. Neither is allowed after connecting.
        if (connected) {
            throw new IllegalAccessError("Already connected");
        }

        currentProxy = proxy;
        if (currentProxy == null) {
            host = this.url.getHost();
            port = (this.url.getPort() < 0 ? defaultPort() : this.url.getPort());
        } else {
            host = currentProxy.getHost();
            port = currentProxy.getPort();
        }

    }

    public boolean usingProxy() {
        return currentProxy != null;
    }


    /** CONNECTION MANAGER **/

    /**
     * Each connection may have its own connection manager.
     *
     */
    public void setInstanceConnectionManager(ConnectionManager cm) {
        instanceConnectionManager = cm;
    }

    /**
     * Get the connection manager for this <code>HttpURLConnection</code> instance. A default one will be created if none has been set.
     *
     * @see HttpURLConnection#setInstanceConnectionManager
     */
    public ConnectionManager getInstanceConnectionManager() {
        // The connection manager is the only manager created lazily on first use; the cookie,
        // cache, proxy and authentication managers may stay null, which turns those features off.
        if (instanceConnectionManager == null) {
            instanceConnectionManager = new ConnectionManager(session);
        }
        return instanceConnectionManager;
    }

    /**
     * Set a global connection manager. This global connection manager will be used by any connection not having its own instance connection manager.
     *
     */
    public static void setGlobalConnectionManager(ConnectionManager cm) {
        // Changes the default session, which affects only default-session connections constructed
        // afterwards, because each instance copies its managers at construction.
        defaultSession.connectionManager = cm;
    }

    /**
     * Get the global connection manager. May return null.
     *
     */
    public static ConnectionManager getGlobalConnectionManager() {
        return defaultSession.connectionManager;
    }

    /**
     * Same as {@link #setGlobalConnectionManager}.
     */
    public static void setConnectionManager(ConnectionManager cm) {
        setGlobalConnectionManager(cm);
    }

    /**
     * Same as {@link #getGlobalConnectionManager}.
     */
    public static ConnectionManager getConnectionManager() {
        return getGlobalConnectionManager();
    }

    /**** PROXY MANAGER ****/


    /**
     * Each connection may have its own proxy manager.
     */
    public void setInstanceProxyManager(ProxyManager pm) {

        instanceProxyManager = pm;
    }


    public ProxyManager getInstanceProxyManager() {

        // May return null, in which case the proxy set at construction or through setProxy stays
        // in use when redirects happen.
        return instanceProxyManager;
    }

    public static void setGlobalProxyManager(ProxyManager pm) {
        defaultSession.proxyManager = pm;
    }

    public static ProxyManager getGlobalProxyManager() {
        return defaultSession.proxyManager;
    }

    //** compatibility
    public static void setProxyManager(ProxyManager pm) {
        setGlobalProxyManager(pm);
    }

    public static ProxyManager getProxyManager() {
        return getGlobalProxyManager();
    }

    /*** COOKIE MANAGER ***/


    public static void removeCookieManager() {
        // Clears the default session's cookie manager; already-built connections keep the manager
        // they copied.
        setCookieManager(null);
    }

    public void setInstanceCookieManager(CookieManager cm) {
        instanceCookieManager = cm;
    }

    public CookieManager getInstanceCookieManager() {
        // May return null, in which case cookie attachment and storage are skipped in
        // getInputStream.
        return instanceCookieManager;
    }

    public static void setGlobalCookieManager(CookieManager cm) {
        defaultSession.cookieManager = cm;
    }

    public static CookieManager getGlobalCookieManager() {
        return defaultSession.cookieManager;
    }

    //*** compatibility
    public static void setCookieManager(CookieManager cm) {
        setGlobalCookieManager(cm);
    }

    public static CookieManager getCookieManager() {
        return getGlobalCookieManager();
    }


    /*** CACHE MANAGER ***/

    public void setInstanceCacheManager(CacheManager cm) {
        instanceCacheManager = cm;
    }

    public CacheManager getInstanceCacheManager() {
        // May return null, in which case no cache lookup or validator headers are used.
        return instanceCacheManager;
    }

    public static void setGlobalCacheManager(CacheManager cm) {
        defaultSession.cacheManager = cm;
    }

    public static CacheManager getGlobalCacheManager() {
        return defaultSession.cacheManager;
    }


    //** compatibility
    public static void setCacheManager(CacheManager cm) {
        setGlobalCacheManager(cm);
    }

    public static CacheManager getCacheManager() {
        return getGlobalCacheManager();
    }


    /*** AUTH MANAGER ***/

    public void setInstanceAuthenticationManager(AuthenticationManager am) {
        instanceAuthenticationManager = am;
    }

    public AuthenticationManager getInstanceAuthenticationManager() {
        // May return null, in which case Authorization is never added and 401/407 answers are
        // returned as they are.
        return instanceAuthenticationManager;
    }


    public static void setGlobalAuthenticationManager(AuthenticationManager am) {
        defaultSession.authManager = am;
    }

    public static AuthenticationManager getGlobalAuthenticationManager() {
        return defaultSession.authManager;
    }


// compatibility

    public static void setAuthenticationManager(AuthenticationManager am) {
        setGlobalAuthenticationManager(am);
    }

    public static AuthenticationManager getAuthenticationManager() {
        return getGlobalAuthenticationManager();
    }



    public boolean getRetry() {
        // Mirrors the decision made in getInputStream: 0 means the session setting, 1 means true
        // and any other value means false.
        if (retryMode == 0) {
            return session.retry;
        } else if (retryMode == 1) {
            return true;
        } else {
            return false;
        }
    }

    public void setRetry(boolean v) {
        // After this call the session setting no longer applies to this connection; there is no
        // way to switch back to mode 0.
        if (v) {
            retryMode = 1;
        } else {
            retryMode = 2;
        }
    }

    public static void unload() {
        // Clears every manager in the default session; a default-session connection created
        // afterwards builds a new ConnectionManager and runs without cookies, cache, proxy or
        // authentication.
        defaultSession.cacheManager = null;
        defaultSession.proxyManager = null;
        defaultSession.cookieManager = null;
        defaultSession.authManager = null;
        defaultSession.connectionManager = null;
    }
}
