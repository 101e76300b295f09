/*
 * Shows pages from a temporary file in a visible Frame's "main" viewport and checks what their
 * scripts pass to alert. The scripter callback set in start appends each alert message to alerts
 * and wakes any waiting thread; awaitAlerts blocks until enough messages have arrived. The
 * 30-second Timeout rule ends a test whose alerts never come. One test clicks on the page's div
 * with a Robot, then evaluates script in the viewport to read the changed text and style.
 */
package ice.scripters.js;

import static org.junit.Assert.*;

import ice.storm.CallbackAdapter;
import ice.storm.StormBase;
import ice.storm.Viewport;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.io.File;
import java.io.FileWriter;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

import netscape.javascript.JSObject;

/**
 * An HTML page in a window (run under Xvfb) whose scripts write into the document, run a timer,
 * answer onload, and change an element's text and style when it is clicked; an applet in a page
 * reaches the page's window through LiveConnect.
 */
public class PageScriptJobsTest {

    /**
     * awaitAlerts has no limit of its own; this rule bounds it.
     */
    @Rule
    public Timeout timeout = Timeout.seconds(30);

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Guarded by its own monitor: the callback adds and notifies under it, and awaitAlerts waits
     * under it.
     */
    private final Vector alerts = new Vector();
    private StormBase storm;
    private Frame frame;

    @Before
    public void start() {
        storm = new StormBase();
        frame = new Frame();
        frame.setBounds(0, 0, 400, 300);
        frame.setVisible(true);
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
    public void stop() {
        storm.dispose();
        frame.dispose();
    }

    /**
     * Rechecks the size after each wake-up, since a wake-up can bring fewer messages than count;
     * count is the total received since start.
     */
    private void awaitAlerts(int count) throws InterruptedException {
        synchronized (alerts) {
            while (alerts.size() < count) alerts.wait();
        }
    }

    private void show(String html) throws Exception {
        // A fresh TemporaryFolder per test means the fixed file name never meets an older page;
        // the page is loaded through its file: URI.
        File page = new File(dir.getRoot(), "page.html");
        FileWriter w = new FileWriter(page);
        w.write(html);
        w.close();
        storm.renderContent(page.toURI().toString(), null, "main");
    }

    /** Shown by the page of the LiveConnect test: it talks to the window of its page. */
    public static class PageApplet extends java.applet.Applet {
        public void start() {
            // eval runs in the page's global scope, so fromPage is readable afterwards through
            // getMember. The expected alert shows the numeric sum as 42.0, then the title, then
            // 40.
            JSObject window = JSObject.getWindow(this);
            Object sum = window.eval("var fromPage = 40; fromPage + 2");
            JSObject document = (JSObject) window.getMember("document");
            window.call("alert", new Object[] { sum + " " + document.getMember("title") + " "
                    + window.getMember("fromPage") });
        }
    }

    @Test
    public void appletCallsTheWindowThroughLiveConnect() throws Exception {
        show("<html><head><title>LC</title></head><body><applet code=\""
                + PageApplet.class.getName() + "\" width=100 height=50></applet></body></html>");
        awaitAlerts(1);
        assertEquals("42.0 LC 40", alerts.elementAt(0));
    }

    @Test
    public void aPageWithoutTitleHasTheEmptyTitle() throws Exception {
        show("<html><body><script>alert('[' + document.title + ']');</script>"
                + "<script>alert('next');</script></body></html>");
        // Only the first alert is awaited and checked; with no title element, document.title reads
        // as empty.
        awaitAlerts(1);
        assertEquals("[]", alerts.elementAt(0));
    }

    @Test
    public void pageScriptUsesFreeAttributesEventsAndInsertBefore() throws Exception {
        show("<html><body><div id=d title=t><p id=a>a</p></div><script>"
                + "var d = document.getElementById('d'), n = 0, p = document.createElement('p');"
                + "var free = document.createAttribute('title'); free.value = 'x';"
                + "var copy = d.getAttributeNode('title').cloneNode(false); copy.nodeValue = 'y';"
                + "d.addEventListener('DOMNodeInserted', function() { n++; }, true);"
                + "d.insertBefore(p, document.getElementById('a'));"
                + "var kept = d.dispatchEvent(document.createEvent('click'));"
                + "d.addEventListener('click', function(e) { e.preventDefault(); }, false);"
                + "alert(free.value + ' ' + copy + ' ' + n + ' ' + (d.firstChild == p) + ' ' + kept + ' '"
                + " + d.dispatchEvent(document.createEvent('click')));</script></body></html>");
        awaitAlerts(1);
        // n is 1 from the single DOMNodeInserted that insertBefore fires, p becomes the first
        // child, and the first dispatch returns true because nothing cancels it. After the click
        // listener calls preventDefault, the second dispatch returns false.
        assertEquals("x [free attribute] null=y 1 true true false", alerts.elementAt(0));
    }

    @Test
    public void pageScriptsWriteTimeAndAnswerAClick() throws Exception {
        show("<html><head><title>T</title><script>\n"
                + "function clicked() { var e = document.getElementById('t');"
                + " e.innerHTML = 'clicked'; e.style.color = 'red'; alert('clicked'); }\n"
                + "</script></head><body onload=\"alert('loaded ' + location.protocol)\">"
                + "<div id=t style=\"height:400px\" onclick=\"clicked()\">text</div>\n"
                + "<script>document.write('<p id=w>written ' + navigator.appCodeName + '</p>');"
                + "var id = setInterval(function() { clearInterval(id);"
                + " alert(document.getElementById('w').innerHTML); }, 20);</script></body></html>");
        awaitAlerts(2);
        // The onload and timer alerts may arrive in either order, so only their presence is
        // checked.
        assertTrue(alerts.toString(), alerts.contains("loaded file:") && alerts.contains("written Mozilla"));

        Robot robot = new Robot();
        // The empty invokeAndWait returns only after the events already queued on the event thread
        // have run, before the frame's screen position is read.
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
        Point p = frame.getLocationOnScreen();
        // (200, 150) is the centre of the 400x300 frame. The div is the body's first child and 400
        // px tall, so the point lands on it.
        robot.mouseMove(p.x + 200, p.y + 150);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        awaitAlerts(3);
        assertEquals("clicked", alerts.elementAt(2));
        Viewport view = storm.findViewportByName("main");
        // The red set by the click handler reads back as #ff0000.
        assertEquals("clicked #ff0000", storm.getScripter("ECMAScript").eval(view,
                "var e = document.getElementById('t'); e.innerHTML + ' ' + e.style.color", "test", 0));
    }
}
