/*
 * Checks how the ECMAScript scripter runs scripts against a page loaded into the viewport named
 * "main": console evaluation, the location, navigator, screen and history objects, timers,
 * navigation, opening and closing windows, error reports, interruption and frames. Before each
 * test, start() registers one Callback both as the script callback and as a property listener,
 * then loads a.js and waits for that load to end. The Callback gathers dialog texts in said and
 * load outcomes in loads, both under its own monitor, so await can block until either vector
 * reaches a given size. The eval and find helpers work on that "main" viewport and on its AWT
 * component tree.
 */
package ice.scripters.js;

import static org.junit.Assert.*;

import ice.storm.CallbackAdapter;
import ice.storm.Scripter;
import ice.storm.StormBase;
import ice.storm.Viewport;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Panel;
import java.awt.TextArea;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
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
 * Page scripts run by the engine: a script file shown by the ECMAScript console pilot in a
 * viewport, evaluated by TheScripter against the viewport's window object. Needs a display
 * (Xvfb), as the pilot builds AWT components.
 */
public class ScriptJobsTest {

    /**
     * Caps each test at 30 seconds, because Callback.await waits with no time limit of its own.
     */
    @Rule
    public Timeout timeout = Timeout.seconds(30);

    /**
     * Holds the script pages the tests write; relative URLs such as 'b.js' resolve inside this
     * folder.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** Answers the script dialogs and records what the engine reports. */
    static class Callback extends CallbackAdapter implements PropertyChangeListener {
        /**
         * Alert, confirm, prompt and error texts in the order they arrive; tests compare its
         * toString with an expected list, and changes go through said(String) under the monitor.
         */
        final Vector said = new Vector();
        /**
         * One "end" or "error" per finished content load, so the count grows by one with each
         * navigation: 1 after start, 2 after the next page, and so on.
         */
        final Vector loads = new Vector();
        /**
         * Returned as the maximum script running time; only the interruption test changes it, to
         * 200.
         */
        long maxTime = 0;
        /**
         * Stays -1 until the engine calls interruptLongRunningScript, then holds the time it
         * passed.
         */
        long interruptedAfter = -1;

        public Container createTopLevelContainer(Viewport view) {
            // A plain Panel gives each viewport an AWT container that is not a window.
            return new Panel();
        }

        public void disposeTopLevelContainer(Viewport view) {
        }

        public void scriptAlert(Viewport view, String message) {
            said("alert " + message);
        }

        public boolean scriptConfirm(Viewport view, String message) {
            said("confirm " + message);
            // Always answering yes makes the a.js ternary go on to the prompt.
            return true;
        }

        public String scriptPrompt(Viewport view, String message, String defaultValue) {
            said("prompt " + message);
            // The prefix shows that the prompt's return value reached the script: the default
            // "anon" comes back as "typed:anon".
            return "typed:" + defaultValue;
        }

        public void reportScriptError(Viewport view, boolean warning, String message,
                String fileName, int line, String source, int column) {
            said("error " + fileName + " " + message);
        }

        public long getMaxScriptRunningTime() {
            return maxTime;
        }

        public boolean interruptLongRunningScript(Viewport view, long time) {
            interruptedAfter = time;
            // Returning true lets the engine stop the script, so the interrupted eval yields null.
            return true;
        }

        public synchronized void propertyChange(PropertyChangeEvent e) {
            // Only the final loading states count, so loads holds finished loads and no other
            // property events.
            if ("contentLoading".equals(e.getPropertyName())
                    && ("end".equals(e.getNewValue()) || "error".equals(e.getNewValue()))) {
                loads.addElement(e.getNewValue());
                // Wakes any await, whichever vector it watches, because both share this monitor.
                notifyAll();
            }
        }

        synchronized void said(String s) {
            said.addElement(s);
            notifyAll();
        }

        synchronized void await(Vector v, int size) throws InterruptedException {
            while (v.size() < size) wait();
        }
    }

    private StormBase storm;
    private Callback callback;
    private Scripter scripter;
    private Viewport view;

    @Before
    public void start() throws Exception {
        storm = new StormBase();
        callback = new Callback();
        callback.registerWith(storm);
        storm.addPropertyChangeListener(callback, null);
        scripter = storm.getScripter("ECMAScript");
        // Loading only shows a.js in the console and does not run it, so its three dialogs appear
        // only once the evaluate button runs it.
        view = load(page("a.js", "alert('hello ' + navigator.appCodeName);\n"
                + "confirm('sure?') ? prompt('name?', 'anon') : 'no'\n"), 1);
    }

    @After
    public void stop() {
        storm.dispose();
    }

    private File page(String name, String text) throws Exception {
        File f = new File(dir.getRoot(), name);
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f;
    }

    private Viewport load(File f, int loads) throws Exception {
        // The viewport named "main" is created on first use and reused afterwards; the caller
        // passes the load count to wait for.
        storm.renderContent(f.toURI().toString(), null, "main");
        callback.await(callback.loads, loads);
        // Fails the setup if the load ended in "error".
        assertEquals("end", callback.loads.lastElement());
        return storm.findViewportByName("main");
    }

    private String eval(String code) {
        Object result = scripter.eval(view, code, "test", 0);
        // A null result stays null so the interruption test can assert on it.
        return result == null ? null : result.toString();
    }

    /**
     * Searches depth first in child order and returns the first component of the type, or null if
     * none matches.
     */
    private static Component find(Container c, Class type) {
        for (int i = 0; i < c.getComponentCount(); i++) {
            Component k = c.getComponent(i);
            if (type.isInstance(k)) return k;
            if (k instanceof Container) {
                Component found = find((Container) k, type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void consoleEvaluatesThePageWithDialogsAnsweredByTheCallbacks() throws Exception {
        // Takes the first Button in the console as its evaluate button.
        final Button evaluate = (Button) find(view.getContainer(), Button.class);
        // Calls the listener on the event thread with a null event; invokeAndWait makes every
        // dialog finish before the assertions run.
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                evaluate.getActionListeners()[0].actionPerformed(null);
            }
        });
        assertEquals("[alert hello Mozilla, confirm sure?, prompt name?]", callback.said.toString());
        TextArea input = (TextArea) find(view.getContainer(), TextArea.class);
        // Assumes the output area is the second child of the input area's parent.
        TextArea output = (TextArea) input.getParent().getComponent(1);
        // "typed:anon" is the value of the last expression: confirm returned true, so the ternary
        // gave the prompt's answer.
        assertEquals("Output\ntyped:anon\n", output.getText());
    }

    @Test
    public void readsLocationNavigatorScreenAndHistory() throws Exception {
        String url = view.getLocation();
        assertTrue(url.endsWith("/a.js"));
        // The expected pathname drops the first five characters ("file:") of the URL, and search
        // is empty.
        assertEquals(url + "|file:|" + url.substring(5) + "|",
                eval("location.href + '|' + location.protocol + '|' + location.pathname + '|' + location.search"));
        assertEquals("Mozilla true", eval("navigator.appCodeName + ' ' + navigator.javaEnabled()"));
        assertEquals("true", eval("screen.width > 0 && screen.height > 0"));
        // No earlier page has been visited yet, so history is empty.
        assertEquals("0", eval("history.length"));
        assertEquals("main", eval("window.name"));
    }

    @Test
    public void timeoutRunsAndClearedIntervalStops() throws Exception {
        // The interval raises n every 10 ms and clears itself at 3; both timeouts fire later, so
        // each sees n as 3; the extra 'timeout' argument is handed to the callback as what, and
        // the second timeout uses the string form.
        eval("var n = 0; var id = setInterval(function() { if (++n == 3) clearInterval(id); }, 10);"
                + "setTimeout(function(what) { alert(what + ' ' + n); }, 500, 'timeout');"
                + "setTimeout('alert(\"text \" + n)', 550);");
        callback.await(callback.said, 2);
        assertEquals("[alert timeout 3, alert text 3]", callback.said.toString());
        // After a further pause n is still 3, which shows the cleared interval stopped.
        Thread.sleep(100);
        assertEquals("3", eval("String(n)"));
        // A timeout cleared right away never fires, so said stays at two entries.
        eval("clearTimeout(setTimeout(function() { alert('cleared'); }, 10))");
        Thread.sleep(200);
        assertEquals(2, callback.said.size());
    }

    @Test
    public void locationHrefNavigatesAndHistoryGoesBack() throws Exception {
        page("b.js", "// second page\n");
        eval("location.href = 'b.js'");
        callback.await(callback.loads, 2);
        assertTrue(view.getLocation(), view.getLocation().endsWith("/b.js"));
        // One page (a.js) is now behind the current one.
        assertEquals("1", eval("history.length"));
        eval("history.back()");
        callback.await(callback.loads, 3);
        assertTrue(view.getLocation(), view.getLocation().endsWith("/a.js"));
    }

    @Test
    public void newDocumentStopsTheOldPagesTimers() throws Exception {
        page("b.js", "// second page\n");
        // Waits for the first tick so the interval is known to be running before navigating.
        eval("setInterval(function() { alert('tick'); }, 30)");
        callback.await(callback.said, 1);
        eval("location.href = 'b.js'");
        callback.await(callback.loads, 2);
        int ticks = callback.said.size();
        // At 30 ms per tick, 150 ms would add several alerts if the old page's interval still ran.
        Thread.sleep(150);
        assertEquals(ticks, callback.said.size());
    }

    @Test
    public void scriptMayCloseOnlyTheWindowsItOpened() throws Exception {
        page("b.js", "// popup\n");
        // open returns at once with the new window's name and closed false, before the popup's
        // load ends.
        assertEquals("popup false", eval("var w = open('b.js', 'popup'); w.name + ' ' + w.closed"));
        callback.await(callback.loads, 2);
        Viewport popup = storm.findViewportByName("popup");
        assertTrue(popup.getLocation().endsWith("/b.js"));
        assertEquals("true", eval("w.close(); String(w.closed)"));
        // The main window was not opened by a script, so close() leaves it open and closed stays
        // false.
        assertEquals("false", eval("close(); String(closed)"));
        // An empty task run through invokeAndWait lets the events already queued run first, so any
        // queued close has happened before the checks.
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
        assertNull(storm.findViewportByName("popup"));
        assertSame(view, storm.findViewportByName("main"));
    }

    @Test
    public void scriptErrorReachesTheCallback() throws Exception {
        // The error is on the second line; the report carries the file name "test" given by eval.
        eval("1;\nnoSuchFunction()");
        assertEquals(1, callback.said.size());
        String report = (String) callback.said.elementAt(0);
        assertTrue(report, report.startsWith("error test ") && report.contains("noSuchFunction"));
    }

    @Test
    public void longScriptOnTheEventThreadIsInterrupted() throws Exception {
        // With a 200 ms limit, the endless loop run on the event thread must be interrupted.
        callback.maxTime = 200;
        final Object[] result = { "not run" };
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                result[0] = scripter.eval(view, "while (true) {}", "loop", 0);
            }
        });
        assertNull(result[0]);
        assertTrue(callback.interruptedAfter >= 200);
        // The scripter still evaluates normally after an interrupted script.
        assertEquals("2", eval("String(1 + 1)"));
    }

    @Test
    public void framesParentAndTop() throws Exception {
        Viewport left = new Viewport("left");
        // Only a viewport marked as a frame array member shows in frames, so hidden is left out
        // and frames.length is 1.
        left.setFrameArrayMember();
        view.getPilot().addViewportChild(left);
        Viewport hidden = new Viewport("hidden");
        view.getPilot().addViewportChild(hidden);

        assertEquals("1 left left true true true",
                eval("frames.length + ' ' + frames[0].name + ' ' + frames.left.name + ' '"
                        + " + (frames[0].parent == window) + ' ' + (top == self) + ' ' + (parent == window)"));
        // Evaluated in the left frame's window, parent is main, and top is the same window as
        // parent.
        Object r = scripter.eval(left, "parent.name + ' ' + (top == parent) + ' ' + (self == window)", "frame", 0);
        assertEquals("main true true", r);
    }
}
