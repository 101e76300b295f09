/*
 * Drives the engine's HTTP stack end to end through java.net.URL. A one-time static step installs
 * the engine's stream handler factory, and each test starts a LoopbackServer whose handler scripts
 * the raw responses. Assertions check both what the client returns and what the server recorded,
 * such as request heads and the number of accepted sockets. The cache, cookie, proxy and
 * authentication managers are static on HttpURLConnection and shared across tests, so each test
 * installs only what it needs and teardown closes the server and resets all four to null.
 */
package ice.net;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * The network jobs through java.net.URL with the engine's stream handler
 * factory installed, against a loopback server started here.
 */
public class HttpJobsTest {

    /**
     * Every scripted response carries this header so the client may keep the socket for the next
     * request; the connection-count assertions depend on it.
     */
    static final String KEEP = "Connection: keep-alive\r\n";

    /**
     * Set by each test that starts a server and still null in tests that never do, which is why
     * teardown checks it.
     */
    private LoopbackServer server;

    /**
     * A test still blocked after 20 seconds, for example on a socket read that never ends, fails
     * instead of hanging the run.
     */
    @Rule
    public Timeout timeout = Timeout.seconds(20);

    @BeforeClass
    public static void installFactory() {
        System.setProperty("ice.browser.verbose", "false");
        // URL.setURLStreamHandlerFactory may be called only once per JVM and throws an Error on a
        // second call, for example when another test class in the same run already installed it;
        // the Error is swallowed so the first factory stays in place.
        try {
            URL.setURLStreamHandlerFactory(new ice.util.net.URLStreamHandlerFactory());
        } catch (Error alreadySet) {
        }
    }

    @After
    public void stop() throws Exception {
        // Closing the listening socket ends the accept loop; sockets already accepted keep being
        // served on their own daemon threads.
        if (server != null) server.close();
        // The managers are static, so a manager set by one test would otherwise carry into the
        // next test.
        HttpURLConnection.setCacheManager(null);
        HttpURLConnection.setCookieManager(null);
        HttpURLConnection.setProxyManager(null);
        HttpURLConnection.setAuthenticationManager(null);
    }

    /**
     * Reads until end of stream and decodes as ISO-8859-1, which maps each byte 0 to 255 to the
     * char of the same value, so expected strings compare directly; getInputStream is where a 404
     * surfaces as URLNotFoundException.
     */
    static String read(URLConnection c) throws Exception {
        InputStream in = c.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0; ) out.write(b);
        in.close();
        return out.toString("ISO-8859-1");
    }

    /**
     * Opens a fresh connection, so whatever managers are installed at that moment take part in the
     * request.
     */
    static String get(String url) throws Exception {
        return read(new URL(url).openConnection());
    }

    @Test
    public void keepAliveReusesTheConnection() throws Exception {
        // The handler numbers each body by request index, so page0, page1 and page2 show which
        // request answered each read.
        server = new LoopbackServer((head, i) -> LoopbackServer.response("200 OK", KEEP, "page" + i));
        URLConnection c = new URL(server.url("/a")).openConnection();
        // Shows that the installed factory, not the JDK default handler, serves http URLs.
        assertTrue(c instanceof HttpURLConnection);
        assertEquals("page0", read(c));
        assertEquals("page1", get(server.url("/b")));
        // Two requests but one accepted socket: after the first body was read fully, the
        // connection was reused.
        assertEquals(1, server.connections);
        // Requests to a direct server carry the path alone in the request line.
        assertTrue(server.requests.get(0).startsWith("GET /a HTTP/1.1\r\n"));
        // stopping all loading (StormBase calls clearAll by name) drops the pooled socket
        ConnectionManager.clearAll();
        assertEquals("page2", get(server.url("/c")));
        // After clearAll the third request needs a new socket, raising the count to 2.
        assertEquals(2, server.connections);
    }

    @Test
    public void chunkedBodyIsJoined() throws Exception {
        // Chunk sizes are hex, here 5 and 7, giving "Hello" plus ", world" = 12 bytes, followed by
        // the 0-size last chunk and its closing CRLF.
        server = new LoopbackServer((head, i) -> "HTTP/1.1 200 OK\r\n" + KEEP + "Transfer-Encoding: chunked\r\n\r\n"
                + "5\r\nHello\r\n7\r\n, world\r\n0\r\n\r\n");
        assertEquals("Hello, world", get(server.url("/c")));
        assertEquals("Hello, world", get(server.url("/d")));
        // Both fetches share one socket, so the reader consumed the body exactly up to the last
        // chunk and left nothing to misread as the next response.
        assertEquals(1, server.connections);
    }

    @Test
    public void chunkedBodyCutByAResetIsAnError() throws Exception {
        // The body stops after 3 of the 7 bytes of the second chunk, and with reset set the server
        // aborts the socket 300 ms later, so the reader meets a reset rather than a clean end.
        server = new LoopbackServer((head, i) -> "HTTP/1.1 200 OK\r\n" + KEEP + "Transfer-Encoding: chunked\r\n\r\n"
                + "5\r\nHello\r\n7\r\n, w");
        server.reset = true;
        // Limits are turned on so activeCount tracks slots; the finally block turns them off again
        // so the setting does not carry into other tests.
        ConnectionManager.setLimits(true);
        // Count before the request, compared once disconnect has run.
        int active = ConnectionManager.defaultSession.activeCount;
        URLConnection c = new URL(server.url("/c")).openConnection();
        try {
            read(c);
            fail("a cut body must not read as whole");
        } catch (java.io.IOException expected) {
        } finally {
            ((HttpURLConnection) c).disconnect();
            ConnectionManager.setLimits(false);
        }
        // disconnect gives the slot back although nothing is left to drain
        assertEquals(active, ConnectionManager.defaultSession.activeCount);
    }

    @Test
    public void urlReaderDecodesWithTheDeclaredCharset() throws Exception {
        // The body é (0xE9) is written as one ISO-8859-1 byte, so Content-Length is 4 for "café".
        server = new LoopbackServer((head, i) -> LoopbackServer.response("200 OK",
                KEEP + "Content-Type: text/plain; charset=ISO-8859-1\r\n", "caf\u00e9"));
        // The test expects the reader to decode with the declared ISO-8859-1 charset; read as
        // UTF-8, the lone byte 0xE9 would not yield é.
        java.io.Reader r = ice.util.encoding.CharIO.createURLReader(new URL(server.url("/t")).openConnection());
        char[] text = new char[10];
        // One read into a 10-char buffer is expected to return all 4 chars, and its count bounds
        // the string.
        assertEquals("caf\u00e9", new String(text, 0, r.read(text)));
        r.close();
    }

    @Test
    public void redirectIsFollowed() throws Exception {
        // Only a request for /old gets the 302 with a relative Location; the follow-up for /new
        // gets the 200.
        server = new LoopbackServer((head, i) -> head.startsWith("GET /old ")
                ? LoopbackServer.response("302 Found", KEEP + "Location: /new\r\n", "")
                : LoopbackServer.response("200 OK", KEEP, "arrived"));
        URLConnection c = new URL(server.url("/old")).openConnection();
        assertEquals("arrived", read(c));
        // getURL reports the address after the redirect: /new resolved against the server's base.
        assertEquals(server.url("/new"), c.getURL().toString());
        // Exactly two requests: one for /old and one for /new.
        assertEquals(2, server.requests.size());
    }

    /**
     * Registers the cache in a new manager, enables it and installs it statically, so every later
     * connection in the test consults it until teardown removes it.
     */
    static CacheManager cacheManager(Cache cache) {
        CacheManager cm = new CacheManager();
        cm.addCache(cache);
        cm.useCache(true);
        HttpURLConnection.setCacheManager(cm);
        return cm;
    }

    /**
     * Uses the default session's own dateFormat, so the test's headers have the syntax the engine
     * parses.
     */
    static String httpDate(long ms) {
        return HttpSession.getDefaultSession().dateFormat.format(new java.util.Date(ms));
    }

    /**
     * Date now and Expires 3 600 000 ms (one hour) later keep each response fresh for the whole
     * test, so a second fetch may come from the cache.
     */
    static String freshHeaders() {
        long now = System.currentTimeMillis();
        return KEEP + "Date: " + httpDate(now) + "\r\nExpires: " + httpDate(now + 3600000) + "\r\n";
    }

    @Test
    public void memoryCacheServesSecondFetch() throws Exception {
        cacheManager(new MemoryCache());
        server = new LoopbackServer((head, i) -> LoopbackServer.response("200 OK", freshHeaders(), "cached" + i));
        assertEquals("cached0", get(server.url("/m")));
        // The second fetch still reads cached0 and the server saw one request, so it was served
        // from memory.
        assertEquals("cached0", get(server.url("/m")));
        assertEquals(1, server.requests.size());
    }

    @Test
    public void fileCacheServesSecondFetch() throws Exception {
        java.io.File dir = java.nio.file.Files.createTempDirectory("icecache").toFile();
        cacheManager(new FileCache(dir.getPath()));
        server = new LoopbackServer((head, i) -> LoopbackServer.response("200 OK", freshHeaders(), "ondisk" + i));
        assertEquals("ondisk0", get(server.url("/f")));
        // The first stored entry is written as CacheFile0.ice inside the cache directory.
        assertTrue(new java.io.File(dir, "CacheFile0.ice").exists());
        assertEquals("ondisk0", get(server.url("/f")));
        assertEquals(1, server.requests.size());
    }

    @Test
    public void fileCacheMadeAgainOnItsDirectoryServesWhatTheFirstStored() throws Exception {
        java.io.File dir = java.nio.file.Files.createTempDirectory("icecache").toFile();
        FileCache first = new FileCache(dir.getPath());
        cacheManager(first);
        server = new LoopbackServer((head, i) -> LoopbackServer.response("200 OK", freshHeaders(), "stored" + i));
        assertEquals("stored0", get(server.url("/f")));
        // A second FileCache on the same directory replaces the first in a new manager; /f must
        // come back from what the first one stored, with no new request.
        cacheManager(new FileCache(dir.getPath()));
        assertEquals("stored0", get(server.url("/f")));
        assertEquals("stored1", get(server.url("/g")));
        assertEquals(2, server.requests.size());
        // /g is the second server request (body stored1) and lands in CacheFile1, so the reopened
        // cache went on numbering after the entry it loaded.
        assertTrue(new java.io.File(dir, "CacheFile1.ice").exists());
        // a collected cache deletes its files
        java.lang.ref.Reference.reachabilityFence(first);
    }

    @Test
    public void staleEntryIsRevalidated() throws Exception {
        cacheManager(new MemoryCache());
        // modified a minute ago: kept by the cache, but too young to be served unchecked
        final String modified = "Last-Modified: " + httpDate(System.currentTimeMillis() - 60000) + "\r\n";
        // A 304 is sent only when the client revalidates with if-none-match carrying the stored
        // ETag; the match is on the lowercase name, so the client must send it that way.
        server = new LoopbackServer((head, i) -> head.contains("\r\nif-none-match: \"v1\"")
                ? "HTTP/1.1 304 Not Modified\r\n" + KEEP + "ETag: \"v1\"\r\n\r\n"
                : LoopbackServer.response("200 OK", KEEP + modified + "ETag: \"v1\"\r\n", "body" + i));
        assertEquals("body0", get(server.url("/r")));
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL(server.url("/r")).openConnection();
        assertEquals("body0", read(c));
        // The 304 stays hidden: the cached body0 is returned and the code reads 200, while the
        // server saw two requests.
        assertEquals(200, c.getResponseCode());
        assertEquals(2, server.requests.size());
    }

    @Test
    public void cookieIsStoredAndSentBack() throws Exception {
        CookieManager cm = new CookieManager();
        HttpURLConnection.setCookieManager(cm);
        // The cookie is set only on request 0, so any cookie on request 1 must come from the
        // store.
        server = new LoopbackServer((head, i) -> LoopbackServer.response("200 OK",
                KEEP + (i == 0 ? "Set-Cookie: sid=abc123; path=/\r\n" : ""), "ok"));
        get(server.url("/login"));
        assertEquals("sid", cm.getAllCookies()[0].getName());
        get(server.url("/next"));
        // The second request carries the stored cookie under a lowercase header name.
        assertTrue(server.requests.get(1).contains("\r\ncookie: sid=abc123\r\n"));
        // The first request went out before any cookie existed, so it had none.
        assertFalse(server.requests.get(0).contains("cookie:"));
    }

    @Test
    public void proxySettingIsUsed() throws Exception {
        server = new LoopbackServer((head, i) -> LoopbackServer.response("200 OK", KEEP, "via proxy"));
        // The loopback server doubles as the proxy, as the proxy properties point at its port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.socket.getLocalPort());
        try {
            // The properties are cleared right after the manager is built, so the test depends on
            // the manager taking them then; clearing keeps them from other tests.
            HttpURLConnection.setProxyManager(new ProxyManager());
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        // .test is a reserved top-level domain, so this fetch succeeds only because the request
        // goes to the proxy.
        assertEquals("via proxy", get("http://www.example.test/page.html"));
        // Through a proxy the request line holds the absolute URL, not just the path.
        assertTrue(server.requests.get(0).startsWith("GET http://www.example.test/page.html HTTP/1.1\r\n"));
        assertTrue(server.requests.get(0).contains("\r\nProxy-Connection: Keep-Alive\r\n"));
    }

    /**
     * The listener gives the same user and password for every challenge; the manager is returned
     * so a test can add more listeners.
     */
    static AuthenticationManager authManager(final String user, final String password) {
        AuthenticationManager am = new AuthenticationManager();
        am.addAuthenticationListener(e -> {
            e.getAuthentication().setUserName(user);
            e.getAuthentication().setPassword(password);
        });
        HttpURLConnection.setAuthenticationManager(am);
        return am;
    }

    @Test
    public void basicAuthentication() throws Exception {
        authManager("aladdin", "sesame");
        // Basic credentials are user:password in Base64.
        final String expected = "authorization: Basic "
                + java.util.Base64.getEncoder().encodeToString("aladdin:sesame".getBytes());
        // Any request without this exact header gets a 401 challenge for realm vault, so two
        // requests mean one challenge and one authorised retry.
        server = new LoopbackServer((head, i) -> head.contains(expected)
                ? LoopbackServer.response("200 OK", KEEP, "secret")
                : LoopbackServer.response("401 Unauthorized", KEEP + "WWW-Authenticate: Basic realm=\"vault\"\r\n", "no"));
        assertEquals("secret", get(server.url("/private/a.html")));
        assertEquals(2, server.requests.size());
    }

    @Test
    public void unauthorizedWithoutChallengeIsReported() throws Exception {
        authManager("aladdin", "sesame");
        server = new LoopbackServer((head, i) -> LoopbackServer.response("401 Unauthorized", KEEP, "no"));
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL(server.url("/private/b.html")).openConnection();
        // A 401 with no WWW-Authenticate leaves nothing to answer: the 401 body is read as is and
        // no retry is made.
        assertEquals("no", read(c));
        assertEquals(401, c.getResponseCode());
    }

    /**
     * Lowercase hex digest, two digits per byte, with b & 0xff so negative bytes format correctly.
     */
    static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(s.getBytes())) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    @Test
    public void digestAuthentication() throws Exception {
        authManager("mufasa", "circle");
        // Digest response without qop: MD5(HA1:nonce:HA2), where HA1 is MD5(user:realm:password)
        // and HA2 is MD5(method:uri).
        final String expected = "response=\"" + md5(md5("mufasa:zoo:circle") + ":n0nce:" + md5("GET:/dir/index.html")) + "\"";
        server = new LoopbackServer((head, i) -> head.contains("authorization: Digest") && head.contains(expected)
                ? LoopbackServer.response("200 OK", KEEP, "digested")
                : LoopbackServer.response("401 Unauthorized", KEEP + "WWW-Authenticate: Digest realm=\"zoo\", nonce=\"n0nce\"\r\n", "no"));
        assertEquals("digested", get(server.url("/dir/index.html")));
        assertEquals(2, server.requests.size());
    }

    @Test
    public void digestAnswersALaterPageOfTheRealmWithoutAsking() throws Exception {
        // A one-element array so the lambda can count how often the user is asked.
        final int[] asked = {0};
        authManager("mufasa", "circle").addAuthenticationListener(e -> asked[0]++);
        final String ha1 = md5("mufasa:zoo:circle");
        server = new LoopbackServer((head, i) -> {
            // Every head starts with "GET ", so the path runs from index 4 to the next space, e.g.
            // /dir/a.html.
            String path = head.substring(4, head.indexOf(' ', 4));
            // Only a digest whose uri and response both fit the requested path passes, so a
            // remembered nonce must still be recomputed per page.
            return head.contains("uri=\"" + path + "\"") && head.contains(md5(ha1 + ":n0nce:" + md5("GET:" + path)))
                ? LoopbackServer.response("200 OK", KEEP, "page " + path)
                : LoopbackServer.response("401 Unauthorized", KEEP + "WWW-Authenticate: Digest realm=\"zoo\", nonce=\"n0nce\"\r\n", "no");
        });
        assertEquals("page /dir/a.html", get(server.url("/dir/a.html")));
        assertEquals("page /other/b.html", get(server.url("/other/b.html")));
        assertEquals(3, server.requests.size());
        // Three requests: /dir/a.html takes a 401 and a retry, while /other/b.html is answered at
        // once with the realm's remembered nonce, so the user was asked only once.
        assertEquals(1, asked[0]);
    }

    @Test
    public void errorStatusIsReported() throws Exception {
        // A 404 for /missing and a 500 for any other path.
        server = new LoopbackServer((head, i) -> head.startsWith("GET /missing ")
                ? LoopbackServer.response("404 Not Found", KEEP + "Content-Type: text/plain\r\n", "gone")
                : LoopbackServer.response("500 Internal Server Error", KEEP, "broken"));
        // A 404 surfaces from getInputStream as URLNotFoundException.
        try {
            get(server.url("/missing"));
            fail("404 must throw");
        } catch (URLNotFoundException expected) {
        }
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL(server.url("/fail")).openConnection();
        // A 500 is checked without reading the stream: the code and the reason phrase are readable
        // directly.
        assertEquals(500, c.getResponseCode());
        assertEquals("Internal Server Error", c.getResponseMessage());
    }

    @Test
    public void errorBodyIsReadFromTheErrorStream() throws Exception {
        server = new LoopbackServer((head, i) -> LoopbackServer.response("404 Not Found",
                KEEP + "Content-Type: text/plain\r\n", "gone"));
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL(server.url("/missing")).openConnection();
        try {
            read(c);
            fail("404 must throw");
        } catch (URLNotFoundException expected) {
        }
        // After the thrown 404 the status stays readable and getErrorStream gives the body the
        // server sent.
        assertEquals(404, c.getResponseCode());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int b; (b = c.getErrorStream().read()) >= 0; ) body.write(b);
        assertEquals("gone", body.toString("ISO-8859-1"));
    }

    @Test
    public void jarUrlIsReadOverTheEngine() throws Exception {
        // Builds a one-entry jar in memory.
        ByteArrayOutputStream jar = new ByteArrayOutputStream();
        try (java.util.jar.JarOutputStream out = new java.util.jar.JarOutputStream(jar)) {
            out.putNextEntry(new java.util.jar.JarEntry("res/hello.txt"));
            out.write("hello from jar".getBytes());
        }
        // An ISO-8859-1 round trip carries every byte unchanged, so the server sends back the
        // exact jar bytes.
        final String body = jar.toString("ISO-8859-1");
        server = new LoopbackServer((head, i) -> LoopbackServer.response("200 OK",
                KEEP + "Content-Type: application/java-archive\r\n", body));
        URL lib = new URL(server.url("/lib.jar"));
        // A jar: URL wraps the archive's http URL, then "!/" and the entry path, so the archive is
        // fetched over the engine's HTTP.
        assertEquals("hello from jar", read(new URL("jar:" + lib + "!/res/hello.txt").openConnection()));
        // A class loader over the same archive URL must find the entry too.
        ClassLoader loader = ice.util.security.SecurityKit.newURLClassLoader(new URL[] {lib});
        assertEquals("hello from jar", read(loader.getResource("res/hello.txt").openConnection()));
        assertTrue(server.requests.get(0).startsWith("GET /lib.jar HTTP/1.1"));
    }

    @Test
    public void docUrlServesBundledImage() throws Exception {
        // A doc: URL needs no server.
        URLConnection c = new URL("doc:/help/dot.gif").openConnection();
        assertEquals("ice.net.doc.ImageURLConnection", c.getClass().getName());
        assertEquals("image/gif", c.getContentType());
        // GIF89a is the six-byte signature that opens a GIF file.
        assertTrue(read(c).startsWith("GIF89a"));
    }
}
