/*
 * Drives the html4 pilot end to end. Each test starts a loopback HTTP server on a free port and a
 * visible Frame that holds the "main" viewport, then loads a page from that server through
 * StormBase. The server thread answers each request: it returns the page set by load for GET /page
 * and records every other request in requests, with its content type and body. Tests then read the
 * built document, fill in or click controls, or send keys, and poll requests until the request
 * they caused arrives. start must run before any load, and stop closes the socket, which ends the
 * server loop.
 */
package ice.pilots.html4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ice.storm.StormBase;
import ice.storm.Viewport;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.html.HTMLFormElement;
import org.w3c.dom.html.HTMLInputElement;
import org.w3c.dom.html.HTMLSelectElement;
import org.w3c.dom.html.HTMLTextAreaElement;

/**
 * Pages shown by the engine in a window (run under Xvfb) and served from
 * 127.0.0.1: a malformed page is fixed, a form submits to the server, and the
 * keyboard moves the focus and follows a link.
 */
public class PageJobsTest {

    /**
     * %s receives the method and enctype attributes. Each control's starting state (checkbox
     * unchecked, radio 1 checked, first option selected, textarea x) is what submit then changes
     * or keeps.
     */
    private static final String FORM = "<form action=\"/submit\" %s><input id=t name=t value=a>"
        + "<input type=checkbox id=c name=c value=yes><input type=radio name=r value=1 checked>"
        + "<input type=radio name=r value=2><select id=s name=s><option>o1<option value=v2>o2"
        + "</select><textarea id=ta name=ta>x</textarea><input type=submit name=go value=Go></form>";

    private ServerSocket server;
    /**
     * Synchronized because the server thread adds to it while the test thread reads its size and
     * first element.
     */
    private final List requests = Collections.synchronizedList(new ArrayList());
    /**
     * Written by load before renderContent and read by serve to answer GET /page.
     */
    private String page;
    private StormBase storm;
    private Frame frame;

    @Before
    public void start() throws Exception {
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread() {
            public void run() {
                // Serves one connection at a time until stop closes the socket; accept then
                // throws, the catch swallows it and the loop condition ends the thread.
                while (!server.isClosed()) {
                    try {
                        Socket s = server.accept();
                        try {
                            serve(s);
                        } finally {
                            s.close();
                        }
                    } catch (Exception e) {
                        // closed
                    }
                }
            }
        };
        // Daemon, so a thread blocked in accept cannot keep the JVM alive after the tests.
        t.setDaemon(true);
        t.start();
        storm = new StormBase();
        frame = new Frame();
        frame.setSize(640, 480);
        frame.setVisible(true);
        // "main" is the viewport name that load renders into and looks up.
        storm.setContainer(frame, "main");
    }

    @After
    public void stop() throws Exception {
        server.close();
        frame.dispose();
    }

    /** Answers /page with the page, anything else with a short page; records the rest. */
    private void serve(Socket s) throws Exception {
        InputStream in = s.getInputStream();
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int c;
        // Reads one byte at a time so nothing past the blank line that ends the header is
        // consumed; the body is read separately, by its length.
        while ((c = in.read()) >= 0) {
            head.write(c);
            String h = head.toString("ISO-8859-1");
            if (h.endsWith("\r\n\r\n")) {
                break;
            }
        }
        String h = head.toString("ISO-8859-1");
        int len = 0;
        String type = "";
        String[] lines = h.split("\r\n");
        // Starts at 1 to skip the request line. Header names are matched in lowercase;
        // "content-length:" is 15 chars and "content-type:" is 13, so the substrings are the
        // values, and the type is cut from the original line to keep its case.
        for (int i = 1; i < lines.length; i++) {
            String l = lines[i].toLowerCase();
            if (l.startsWith("content-length:")) {
                len = Integer.parseInt(l.substring(15).trim());
            } else if (l.startsWith("content-type:")) {
                type = lines[i].substring(13).trim();
            }
        }
        byte[] body = new byte[len];
        // read may return fewer bytes than asked for, so it loops until len bytes are in.
        for (int r = 0; r < len; ) {
            r += in.read(body, r, len - r);
        }
        String reply = "<html><body>next</body></html>";
        // The trailing space makes the match exact for the path /page. These fetches are never
        // recorded, so requests holds only what the page itself sends.
        if (lines[0].startsWith("GET /page ")) {
            reply = page;
        } else {
            // Stored as the request line, then, when a body exists, a newline, the content type, a
            // newline and the body: the shape of the expected strings in the tests. A urlencoded
            // POST gives three lines.
            requests.add(lines[0] + (len > 0 ? "\n" + type + "\n" + new String(body, "ISO-8859-1") : ""));
        }
        byte[] rb = reply.getBytes("UTF-8");
        OutputStream o = s.getOutputStream();
        // Content-Length is the UTF-8 byte count, not the char count, so a page holding é is sent
        // in full.
        o.write(("HTTP/1.0 200 OK\r\nContent-Type: text/html\r\nContent-Length: " + rb.length
            + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
        o.write(rb);
        o.flush();
    }

    /**
     * Polls up to 100 times at 100 ms, about ten seconds, until the viewport has a ThePilot whose
     * document, renderer and top box exist and no parse is active. The extra 300 ms lets work
     * queued after that settle. Fails with AssertionError if the page never appears.
     */
    private ThePilot load(String html) throws Exception {
        page = html;
        storm.renderContent("http://127.0.0.1:" + server.getLocalPort() + "/page", null, "main");
        for (int i = 0; i < 100; i++) {
            Thread.sleep(100);
            Viewport v = storm.findViewportByName("main");
            if (v != null && v.getPilot() instanceof ThePilot) {
                ThePilot p = (ThePilot) v.getPilot();
                if (p.getDDocument() != null && p.getRenderer() != null
                    && p.getRenderer().topBox != null && p.activeParseCount == 0) {
                    Thread.sleep(300);
                    return p;
                }
            }
        }
        throw new AssertionError("page not shown");
    }

    @Test
    public void malformedPageIsFixedWhenShown() throws Exception {
        // The meta's utf-8 charset matches the UTF-8 bytes serve sends, so é arrives intact, and
        // &lt; and &gt; decode to < and >.
        ThePilot p = load("<title>T</title><meta http-equiv=Content-Type content=\"text/html; charset=utf-8\">"
            + "<p>caf\u00e9 &lt;1&gt;<p>two<table><tr><td>a<td>b</table>");
        StringBuffer sb = new StringBuffer();
        TreeFixerTest.write(p.getDDocument(), sb);
        assertEquals("(html*(head*(title(\"T\"),meta),body*(p(\"caf\u00e9 <1>\"),p(\"two\"),"
            + "table(tbody*(tr(td(\"a\"),td(\"b\")))))))", sb.toString());
    }

    private String submit(String formAttributes) throws Exception {
        // Every field is changed from its default so the encoding is visible: a space becomes +, &
        // becomes %26, a newline becomes %0A, the checked box adds c=yes, and the select's second
        // option sends its value v2, not its text.
        ThePilot p = load("<html><body>" + String.format(FORM, formAttributes) + "</body></html>");
        DDocument doc = p.getDDocument();
        ((HTMLInputElement) doc.getElementById("t")).setValue("hello world&x");
        ((HTMLInputElement) doc.getElementById("c")).setChecked(true);
        ((HTMLSelectElement) doc.getElementById("s")).setSelectedIndex(1);
        ((HTMLTextAreaElement) doc.getElementById("ta")).setValue("l1\nl2");
        ((HTMLFormElement) doc.getForms().item(0)).submit();
        // Waits up to about five seconds for the first recorded request; exactly one is expected.
        for (int i = 0; i < 50 && requests.isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(1, requests.size());
        return (String) requests.get(0);
    }

    @Test
    public void formSubmitsGet() throws Exception {
        // The expected query has no pair for the go submit button.
        assertEquals("GET /submit?t=hello+world%26x&c=yes&r=1&s=v2&ta=l1%0Al2 HTTP/1.1", submit("method=get"));
    }

    @Test
    public void formSubmitsUrlEncodedPost() throws Exception {
        assertEquals("POST /submit HTTP/1.1\napplication/x-www-form-urlencoded\n"
            + "t=hello+world%26x&c=yes&r=1&s=v2&ta=l1%0Al2", submit("method=post"));
    }

    @Test
    public void formSubmitsMultipartPost() throws Exception {
        String r = submit("method=post enctype=\"multipart/form-data\"");
        assertTrue(r, r.startsWith("POST /submit HTTP/1.1\nmultipart/form-data; boundary="));
        // The boundary starts 9 chars after "boundary=" and runs to the newline that ends the
        // content-type line. Searching from 30 skips the newline at index 21 that ends "POST
        // /submit HTTP/1.1".
        String boundary = r.substring(r.indexOf("boundary=") + 9, r.indexOf('\n', 30));
        String part = "content-disposition: form-data; name=";
        // Multipart values are sent raw, so the & and the newline in l1\nl2 stay as they are,
        // unlike in the urlencoded tests.
        assertTrue(r, r.endsWith("--" + boundary + "\r\n" + part + "\"t\"\r\n\r\nhello world&x\r\n"
            + "--" + boundary + "\r\n" + part + "\"c\"\r\n\r\nyes\r\n"
            + "--" + boundary + "\r\n" + part + "\"r\"\r\n\r\n1\r\n"
            + "--" + boundary + "\r\n" + part + "\"s\"\r\n\r\nv2\r\n"
            + "--" + boundary + "\r\n" + part + "\"ta\"\r\n\r\nl1\nl2\r\n--" + boundary + "--\r\n"));
    }

    @Test
    public void formSubmitsAFieldLongerThanTheMultipartBuffer() throws Exception {
        // 9000 copies of x, made by replacing the zero chars of a fresh array.
        String v = new String(new char[9000]).replace('\0', 'x');
        ThePilot p = load("<html><body><form action=\"/submit\" method=post enctype=\"multipart/form-data\">"
            + "<textarea id=ta name=ta></textarea></form></body></html>");
        ((HTMLTextAreaElement) p.getDDocument().getElementById("ta")).setValue(v);
        ((HTMLFormElement) p.getDDocument().getForms().item(0)).submit();
        for (int i = 0; i < 50 && requests.isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(1, requests.size());
        // The whole value must arrive in one part, followed by the closing boundary AaB03x.
        assertTrue(((String) requests.get(0)).endsWith("\"ta\"\r\n\r\n" + v + "\r\n--AaB03x--\r\n"));
    }

    @Test
    public void cancellingTheFileChooserLeavesTheFileFieldAsItWas() throws Exception {
        // Set before load so the page's controls are built from Swing components, which the
        // JButton and JFileChooser casts depend on.
        storm.setComponentToolkitName("swing");
        ThePilot p = load("<html><body><form><input type=file id=f name=f></form></body></html>");
        // The second child of the FileChooserField is taken as the browse button.
        final javax.swing.JButton browse =
            (javax.swing.JButton) ((Container) docPanel(frame, "FileChooserField")).getComponent(1);
        // invokeLater returns at once, so the test thread is free to search for the chooser while
        // the click's handler runs on the event thread.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                browse.doClick();
            }
        });
        javax.swing.JFileChooser chooser = null;
        // Polls for up to about five seconds over all showing windows for one that contains a
        // JFileChooser.
        for (int i = 0; i < 50 && chooser == null; i++) {
            Thread.sleep(100);
            java.awt.Window[] w = java.awt.Window.getWindows();
            for (int j = 0; j < w.length; j++) {
                if (w[j].isShowing() && docPanel(w[j], "JFileChooser") != null) {
                    chooser = (javax.swing.JFileChooser) docPanel(w[j], "JFileChooser");
                }
            }
        }
        final javax.swing.JFileChooser shown = chooser;
        // The user highlights a file, then thinks better of it.
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                // Both steps run on the event thread inside one invokeAndWait, so the cancel
                // follows the selection before the test goes on.
                shown.setSelectedFile(new java.io.File("chosen.txt").getAbsoluteFile());
                shown.cancelSelection();
            }
        });
        Thread.sleep(300);
        // The field's value must still be null: a file that was selected and then cancelled is not
        // written into the field.
        assertNull(((HTMLInputElement) p.getDDocument().getElementById("f")).getValue());
    }

    /**
     * Depth-first search that returns the first component whose class name ends with kind, or null
     * if none does. Matching the suffix finds a class by its simple name, whatever its package.
     */
    private static Component docPanel(Container c, String kind) {
        Component[] kids = c.getComponents();
        for (int i = 0; i < kids.length; i++) {
            if (kids[i].getClass().getName().endsWith(kind)) {
                return kids[i];
            }
            if (kids[i] instanceof Container) {
                Component r = docPanel((Container) kids[i], kind);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    private static void press(final Component c, final int key) throws Exception {
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                // The key char is a tab for VK_TAB and a newline for any other key, which covers
                // the two keys the tests send. The event goes straight to the component, not
                // through the focus system.
                c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, key,
                    key == KeyEvent.VK_TAB ? '\t' : '\n'));
            }
        });
        // Gives the pilot time to act on the key before the caller checks the focus or the
        // requests.
        Thread.sleep(300);
    }

    @Test
    public void tabMovesFocusAndEnterFollowsTheLink() throws Exception {
        ThePilot p = load("<html><body><a id=one href=\"/one\">one</a> <a id=two href=\"/two\">two</a>"
            + "</body></html>");
        // The document's AutoScrollPanel is the component that receives the key events.
        Component panel = docPanel(frame, "AutoScrollPanel");
        assertNotNull(panel);
        panel.requestFocus();
        Thread.sleep(300);
        FocusManager fm = p.getView().getFocusManager();
        // Tab moves the focus through the links in document order; Enter on the focused link
        // requests its href.
        press(panel, KeyEvent.VK_TAB);
        assertSame(p.getDDocument().getElementById("one"), fm.getFocusedElement());
        press(panel, KeyEvent.VK_TAB);
        assertSame(p.getDDocument().getElementById("two"), fm.getFocusedElement());
        press(panel, KeyEvent.VK_ENTER);
        for (int i = 0; i < 50 && requests.isEmpty(); i++) {
            Thread.sleep(100);
        }
        // Index 0 is the link's request, because the page's own GET is never recorded.
        assertEquals("GET /two HTTP/1.1", requests.get(0));
    }
}
