package ice.scripters;

import static org.junit.Assert.*;

import ice.storm.CallbackAdapter;
import ice.storm.StormBase;
import ice.storm.Viewport;

import java.awt.Frame;
import java.io.File;
import java.io.FileWriter;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * Pages in a StormBase window (run under Xvfb): a frameset's frames listed by window.frames, and
 * a script running past the engine's time limit stopped by the scripter's context.
 */
public class FramesAndTimeLimitJobsTest {

    @Rule
    public Timeout timeout = Timeout.seconds(30);

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private final Vector alerts = new Vector();
    private long maxTime;
    private long interruptedAfter = -1;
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

            public long getMaxScriptRunningTime() {
                return maxTime;
            }

            public boolean interruptLongRunningScript(Viewport view, long time) {
                interruptedAfter = time;
                return true;
            }
        });
    }

    @After
    public void stop() {
        storm.dispose();
        frame.dispose();
    }

    private String page(String name, String html) throws Exception {
        File f = new File(dir.getRoot(), name);
        FileWriter w = new FileWriter(f);
        w.write(html);
        w.close();
        return f.toURI().toString();
    }

    private String awaitAlert(int index) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        synchronized (alerts) {
            while (alerts.size() <= index && System.currentTimeMillis() < end) alerts.wait(500);
            return alerts.size() > index ? (String) alerts.elementAt(index) : null;
        }
    }

    @Test
    public void framesListsAFramesetsFramesByIndexAndName() throws Exception {
        page("left.html", "<html><body>left</body></html>");
        page("right.html", "<html><body><script>var f = parent.frames;"
                + "alert(f.length + ' ' + f[0].name + ' ' + f[1].name + ' ' + f.left.name + ' '"
                + " + (f['right'] == self) + ' ' + (f.item(0) == f[0]) + ' ' + (f.namedItem('none') == null));"
                + "</script></body></html>");
        storm.renderContent(page("top.html", "<html><frameset cols=\"50%,50%\">"
                + "<frame name=left src=\"left.html\"><frame name=right src=\"right.html\"></frameset></html>"),
                null, "main");
        assertEquals("2 left right left true true true", awaitAlert(0));
    }

    @Test
    public void scriptPastTheTimeLimitIsInterrupted() throws Exception {
        maxTime = 200;
        storm.renderContent(page("loop.html", "<html><body onload=\"alert('loaded'); while (true) {}\">"
                + "<script>setTimeout(function() { alert('after ' + n); }, 1500); var n = 1;</script>"
                + "</body></html>"), null, "main");
        assertEquals("loaded", awaitAlert(0));
        assertEquals("after 1", awaitAlert(1));
        assertTrue(String.valueOf(interruptedAfter), interruptedAfter >= 200);
    }
}
