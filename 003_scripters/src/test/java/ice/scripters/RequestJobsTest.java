/*
 * Runs page scripts in a StormBase window and reads their results through alert calls, which the
 * scripter callback collects in order. Each test starts a loopback Server that serves the page at
 * / and echoes other requests, so scripts can check navigator, location and XMLHttpRequest against
 * known requests. start builds the server, viewer and frame before any page is shown; stop
 * disposes them and closes the server socket, which ends the server's accept loop. awaitAlert
 * waits up to ten seconds for an alert at a given position, since scripts run apart from the test
 * thread.
 */
package ice.scripters;

import static org.junit.Assert.*;

import ice.storm.CallbackAdapter;
import ice.storm.StormBase;
import ice.storm.Viewport;

import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * Page scripts in a StormBase window (run under Xvfb), with 003's navigator, now built in
 * 001_ice: navigator's properties and lists, the host of the location and of a link, and
 * XMLHttpRequest against a loopback server that also serves the page.
 */
public class RequestJobsTest {

    @Rule
    public Timeout timeout = Timeout.seconds(30);

    /**
     * A loopback HTTP server: "/" is the page, "/away" redirects to the location set, "/missing" is
     * a 404 with a body, and any other path answers with the request line and two of the
     * request's headers.
     */
    static class Server extends Thread {
        final ServerSocket socket;
        /**
         * Every request, head and body, is kept in arrival order so tests can count what reached
         * each server; a Vector is synchronized, as the server thread adds while the test thread
         * reads.
         */
        final Vector requests = new Vector();
        /**
         * Read each time a request arrives, so a test can set them before the page asks.
         */
        String page = "";
        String away;

        Server() throws Exception {
            socket = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
            // A daemon thread does not keep the JVM alive if a server is left running.
            setDaemon(true);
            start();
        }

        String base() {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }

        /**
         * Connections are served one at a time and each socket is closed after its single answer;
         * any exception, including the one accept throws once socket is closed, ends the loop.
         */
        public void run() {
            try {
                while (true) {
                    Socket s = socket.accept();
                    try {
                        answer(s);
                    } finally {
                        s.close();
                    }
                }
            } catch (Exception e) {
            }
        }

        private void answer(Socket s) throws Exception {
            InputStream in = s.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            // The head is read a byte at a time up to the blank line, so no body byte is taken
            // with it; a stream that ends first gets no answer.
            while (!head.toString("ISO-8859-1").endsWith("\r\n\r\n")) {
                int c = in.read();
                if (c < 0) return;
                head.write(c);
            }
            String request = head.toString("ISO-8859-1");
            int length = 0;
            String[] lines = request.split("\r\n");
            for (int i = 1; i < lines.length; i++)
                if (lines[i].toLowerCase().startsWith("content-length:"))
                    length = Integer.parseInt(lines[i].substring(15).trim());
            byte[] body = new byte[length];
            // read may return fewer bytes than asked, so the loop keeps going until length bytes
            // are in.
            for (int n = 0; n < length; n += in.read(body, n, length - n));
            request += new String(body, "ISO-8859-1");
            requests.addElement(request);

            // Only GET / gets the page; other requests echo the request line and the X-Mine and
            // Range values, an absent header printing as null, as in 'GET /data
            // HTTP/1.1|null|null'.
            String text = lines[0].startsWith("GET / ") ? page : lines[0] + "|" + header(lines, "X-Mine")
                    + "|" + header(lines, "Range");
            byte[] data = text.getBytes("ISO-8859-1");
            OutputStream out = s.getOutputStream();
            // The 404 and 302 answers are checked after text is built but send fixed responses of
            // their own instead of it.
            if (lines[0].startsWith("GET /missing ")) {
                out.write(("HTTP/1.0 404 Not Found\r\nContent-Type: text/plain\r\nContent-Length: 7\r\n\r\n"
                        + "no data").getBytes("ISO-8859-1"));
                return;
            }
            if (lines[0].startsWith("GET /away ")) {
                out.write(("HTTP/1.0 302 Found\r\nLocation: " + away + "\r\n\r\n").getBytes("ISO-8859-1"));
                return;
            }
            // X-Rep is sent twice so tests can see repeated response headers joined; Connection:
            // close and the closed socket mark the end of each exchange.
            out.write(("HTTP/1.0 200 Fine Here\r\nContent-Type: text/html\r\nContent-Length: " + data.length
                    + "\r\nX-Rep: a\r\nX-Rep: b\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
            out.write(data);
            out.flush();
        }

        private static String header(String[] lines, String name) {
            // Names match ignoring case, and the value is the trimmed text after the colon on the
            // first matching line only.
            for (int i = 1; i < lines.length; i++)
                if (lines[i].toLowerCase().startsWith(name.toLowerCase() + ":"))
                    return lines[i].substring(name.length() + 1).trim();
            return null;
        }
    }

    /**
     * Alerts in the order scripts raised them, guarded by the Vector's own monitor, which the
     * callback notifies to wake awaitAlert.
     */
    private final Vector alerts = new Vector();
    private Server server;
    private StormBase storm;
    private Frame frame;

    @Before
    public void start() throws Exception {
        server = new Server();
        storm = new StormBase();
        frame = new Frame();
        frame.setBounds(0, 0, 400, 300);
        frame.setVisible(true);
        // The frame is registered as main, the same target name renderContent uses to show pages.
        storm.setContainer(frame, "main");
        storm.setScripterCallback(new CallbackAdapter() {
            public void scriptAlert(Viewport view, String message) {
                synchronized (alerts) {
                    alerts.addElement(message);
                    alerts.notifyAll();
                }
            }
        });
    }

    @After
    public void stop() throws Exception {
        storm.dispose();
        frame.dispose();
        server.socket.close();
    }

    private void show(String script) throws Exception {
        // The script is wrapped in a minimal page served from the loopback server, so the page's
        // origin is that server and relative request URLs resolve against it.
        server.page = "<html><head><title>T</title></head><body><script>\n" + script + "\n</script></body></html>";
        storm.renderContent(server.base() + "/", null, "main");
    }

    private String awaitAlert(int index) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        synchronized (alerts) {
            while (alerts.size() <= index && System.currentTimeMillis() < end) alerts.wait(500);
            return alerts.size() > index ? (String) alerts.elementAt(index) : null;
        }
    }

    @Test
    public void scriptReadsNavigatorPluginsAndMimeTypes() throws Exception {
        show("var p = navigator.plugins, m = navigator.mimeTypes, t = m['text/html'];"
                + "alert(navigator.appName + '|' + navigator.userAgent + '|' + navigator.__ice_version + '|'"
                + " + (p.length > 0) + '|' + (m.length > 0) + '|' + t.type + '|'"
                + " + (t.enabledPlugin.namedItem('text/html').type) + '|' + navigator.javaEnabled());");
        // The expected text pins the identity strings navigator reports and that the text/html
        // entry's plugin lists the same MIME type.
        assertEquals("Microsoft Internet Explorer|Mozilla/5.0 (compatible; MSIE 4.0; MSIE 5.0; ICEBrowser;"
                + " compatible; Netscape; Win98; I)|v6_1_1|true|true|text/html|text/html|true", awaitAlert(0));
    }

    @Test
    public void locationAndLinkHostCarryThePort() throws Exception {
        server.page = "<html><body><a id=l href='http://example.org:8080/x'>x</a><script>"
                + "var l = document.getElementById('l');"
                + "alert(location.host + '|' + location.hostname + '|' + l.host + '|' + l.hostname);"
                + "</script></body></html>";
        storm.renderContent(server.base() + "/", null, "main");
        String host = server.base().substring(7);
        assertEquals(host + "|" + host.substring(0, host.indexOf(':')) + "|example.org:8080|example.org",
                awaitAlert(0));
    }

    @Test
    public void requestGetsAndPostsSyncAndAsync() throws Exception {
        show("var r = new XMLHttpRequest(); r.open('GET', 'data', false); r.send(null);"
                + "alert(r.readyState + '|' + r.status + '|' + r.statusText + '|' + r.responseText);"
                + "var a = new XMLHttpRequest(); a.open('POST', 'data?x=1', true); var states = '';"
                + "a.onreadystatechange = function() { states += a.readyState;"
                + " if (a.readyState == 4) alert(states + '|' + a.status + '|' + a.responseText); };"
                + "a.send('');");
        // The synchronous request ends at readyState 4 with the server's reason phrase as
        // statusText, and the relative URL data arrives as /data.
        assertEquals("4|200|Fine Here|GET /data HTTP/1.1|null|null", awaitAlert(0));
        // The asynchronous POST reports states 2, 3 and 4 but not 1, since open ran before the
        // handler was set.
        assertEquals("234|200|POST /data?x=1 HTTP/1.1|null|null", awaitAlert(1));
    }

    @Test
    public void requestWithAnErrorStatusEndsLoaded() throws Exception {
        show("var a = new XMLHttpRequest(); a.open('GET', 'missing', true); var states = '';"
                + "a.onreadystatechange = function() { states += a.readyState;"
                + " if (a.readyState == 4) alert(states + '|' + a.status + '|' + a.statusText + '|' + a.responseText); };"
                + "a.send(null);");
        // A 404 still runs through states 2 to 4, and the error answer's status, reason phrase and
        // body are all readable.
        assertEquals("234|404|Not Found|no data", awaitAlert(0));
    }

    @Test
    public void requestHeadersAreMergedFilteredAndJoined() throws Exception {
        show("var r = new XMLHttpRequest(); r.open('GET', 'data', false);"
                + "r.setRequestHeader('X-Mine', 'x'); r.setRequestHeader('X-Mine', 'y');"
                + "r.setRequestHeader('Range', 'bytes=0-1'); alert(r.getAllResponseHeaders() + '');"
                + "r.send(null); var all = r.getAllResponseHeaders();"
                + "alert(r.responseText + '|' + r.getResponseHeader('x-rep') + '|' + r.getResponseHeader('none')"
                + " + '|' + (all.indexOf('Content-Type: text/html\\r\\n') >= 0) + '|' + all.split('\\r\\n').length);");
        // Before send, getAllResponseHeaders gives null, which the concatenation with an empty
        // string prints as null.
        assertEquals("null", awaitAlert(0));
        // The two X-Mine values reach the server joined as 'x, y' while Range does not arrive; the
        // response lookup ignores case, joins the repeated X-Rep as 'a, b' and gives an empty
        // string for an absent header.
        assertEquals("GET /data HTTP/1.1|x, y|null|a, b||true|5", awaitAlert(1));
    }

    @Test
    public void requestToAnotherOriginIsRefused() throws Exception {
        Server other = new Server();
        // /away redirects to the other server, so a second path to the other origin runs through a
        // redirect.
        server.away = other.base() + "/data";
        show("var r = new XMLHttpRequest(); r.open('GET', '" + other.base() + "/data', false); r.send(null);"
                + "alert(r.readyState + '|' + r.status + '|' + r.responseText);"
                + "r.open('GET', 'away', false); r.send(null); alert(r.readyState + '|' + r.responseText);");
        // The direct request to the other origin is refused: readyState stays 1, status is -1 and
        // there is no text.
        assertEquals("1|-1|", awaitAlert(0));
        assertEquals("2|", awaitAlert(1));
        assertEquals(1, other.requests.size());
        // The counts pin which requests went out: server saw the page and /away, and other exactly
        // one of the two requests aimed at it.
        assertEquals(2, server.requests.size());
        other.socket.close();
    }
}
