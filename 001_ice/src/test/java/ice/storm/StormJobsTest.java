/*
 * Drives StormBase the way an embedding program does, with the swing toolkit, a viewport callback
 * that makes one JFrame per top-level viewport, and a property listener that records each event as
 * "name value" and sets loadResult on "end" or "error". load(Runnable) clears that state, runs a
 * load or history step, waits up to 10 seconds on the events monitor, checks for "end" and returns
 * the pilot of "main". The tests cover the text, image, unsupported and script pilots, zoom, image
 * observers, back, forward and reload, named viewports, and how the old callback is wrapped.
 */
package ice.storm;

import static org.junit.Assert.*;

import ice.util.image.IceImageObserver;
import ice.util.image.ImageFactory;
import ice.util.image.ImageProxy;

import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The engine as an embedding program drives it: content is loaded into a named top-level
 * viewport whose frame the viewport callback creates, and the program follows the viewport
 * messages. Needs a display (Xvfb).
 */
public class StormJobsTest {

    private StormBase storm;
    /**
     * The first frame the callback creates, which in these tests belongs to "main".
     */
    private JFrame frame;
    /**
     * Every frame created, so stop() can dispose of them all.
     */
    private final Vector frames = new Vector();
    /**
     * Maps each viewport to its frame so disposeTopLevelContainer can find it.
     */
    private final Hashtable byViewport = new Hashtable();
    /**
     * Event strings, guarded by the vector's own monitor, which load() also waits on.
     */
    private final Vector events = new Vector();
    /**
     * Null until the current load ends; then "end" or "error".
     */
    private String loadResult;
    private File dir;

    @BeforeClass
    public static void quiet() {
        // Set before any StormBase is built in this class.
        System.setProperty("ice.browser.verbose", "false");
    }

    @Before
    public void start() throws Exception {
        // A unique temporary file name is deleted and reused as a directory.
        dir = File.createTempFile("storm", "");
        dir.delete();
        dir.mkdir();
        storm = new StormBase();
        // With the swing toolkit, the text pilot shows a JScrollPane holding a JTextArea.
        storm.setComponentToolkitName("swing");
        storm.setViewportCallback(new CallbackAdapter() {
            public Container createTopLevelContainer(Viewport vp) {
                JFrame f = new JFrame(vp.getName());
                f.setSize(400, 300);
                f.setVisible(true);
                frames.addElement(f);
                byViewport.put(vp, f);
                if (frame == null) frame = f;
                // The content pane becomes the viewport's container, so pilot components sit
                // directly in it.
                return f.getContentPane();
            }
            // Closing a viewport disposes of its frame, which the named-viewport test sees as
            // isDisplayable being false.
            public void disposeTopLevelContainer(Viewport vp) {
                ((JFrame) byViewport.get(vp)).dispose();
            }
        });
        storm.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                synchronized (events) {
                    events.addElement(e.getPropertyName() + " " + e.getNewValue());
                    // Only the final loading states end a wait; all events are still recorded.
                    if ("contentLoading".equals(e.getPropertyName())
                            && ("end".equals(e.getNewValue()) || "error".equals(e.getNewValue()))) {
                        loadResult = (String) e.getNewValue();
                        events.notifyAll();
                    }
                }
            }
        }, null);
    }

    @After
    public void stop() {
        storm.dispose();
        // Every frame the callback made is disposed, whether or not the engine closed its viewport
        // first.
        for (int i = 0; i < frames.size(); i++) ((JFrame) frames.elementAt(i)).dispose();
    }

    private File file(String name, byte[] data) throws Exception {
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
        return f;
    }

    /** Runs one load (or history move) and waits for its end. */
    private Pilot load(Runnable r) throws Exception {
        synchronized (events) {
            // Cleared before the action so that events and loadResult describe only this load.
            loadResult = null;
            events.removeAllElements();
        }
        r.run();
        synchronized (events) {
            long until = System.currentTimeMillis() + 10000;
            while (loadResult == null && System.currentTimeMillis() < until) events.wait(200);
            assertEquals("end", loadResult);
        }
        return storm.findViewportByName("main").getPilot();
    }

    private Pilot load(final File f) throws Exception {
        return load(new Runnable() {
            public void run() {
                storm.renderContent(f.toURI().toString(), null, "main");
            }
        });
    }

    @Test
    public void textFileShowsInTheTextPilotWithTitleAndLocation() throws Exception {
        File f = file("notes.txt", "first line\nsecond line\n".getBytes("UTF-8"));
        Pilot p = load(f);
        assertTrue(p instanceof ice.pilots.text.ThePilot);
        // Both the location and the title events carry the file's URI.
        assertTrue(events.toString(), events.contains("location " + f.toURI()));
        assertTrue(events.contains("title " + f.toURI()));
        Component c = storm.findViewportByName("main").getPilotComponent();
        JTextArea area = (JTextArea) ((JScrollPane) c).getViewport().getView();
        assertEquals("first line\nsecond line\n", area.getText());
        // Zooming in and back to 100% restores the default 12-point size.
        storm.findViewportByName("main").setZoom(512);
        // 512 is twice the 256 default, so the 12-point font becomes 24.
        assertEquals(24, area.getFont().getSize());
        storm.findViewportByName("main").setZoom(256);
        assertEquals(12, area.getFont().getSize());
        assertSame(frame.getContentPane(), c.getParent());
        // The viewport's layout manager makes the pilot's component fill the frame.
        SwingUtilities.invokeAndWait(new Runnable() { public void run() { frame.validate(); } });
        // After validation the pilot component has the same size as the content pane.
        assertEquals(frame.getContentPane().getSize(), c.getSize());
    }

    @Test
    public void imageShowsInTheImagePilotAndZooms() throws Exception {
        File f = new File(dir, "picture.png");
        ImageIO.write(new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB), "png", f);
        // LPilot is needed for getWidth and getHeight.
        final LPilot p = (LPilot) load(f);
        assertTrue(p instanceof ice.pilots.image.ThePilot);
        long until = System.currentTimeMillis() + 5000;
        while (p.getWidth() != 120 && System.currentTimeMillis() < until) Thread.sleep(50);
        assertEquals(120, p.getWidth());
        storm.findViewportByName("main").setZoom(512);
        // Zoom 512 doubles the 120 by 80 image to 240 by 160.
        assertEquals(240, p.getWidth());
        assertEquals(160, p.getHeight());
    }

    @Test
    public void everyObserverOfAnImageHearsItLoad() throws Exception {
        File f = new File(dir, "picture.png");
        ImageIO.write(new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB), "png", f);
        final java.awt.Toolkit tk = java.awt.Toolkit.getDefaultToolkit();
        final ImageProxy proxy = ImageFactory.getImage(tk, f.toURI().toURL());
        final Vector loaded = new Vector();
        final IceImageObserver[] obs = new IceImageObserver[3];
        for (int i = 0; i < 3; i++) {
            final int n = i;
            obs[i] = new IceImageObserver() {
                public boolean imageUpdate(ImageProxy img, int flags, int x, int y, int w, int h) {
                    // The other two ask for the image while the first one's load is under way.
                    if (n == 0 && loaded.isEmpty()) {
                        // The marker is added first, so this block runs only once, during the
                        // first update.
                        loaded.addElement("asked");
                        ImageFactory.prepareImage(tk, proxy, -1, -1, obs[1]);
                        ImageFactory.checkImage(tk, proxy, -1, -1, obs[2]);
                    }
                    // Each observer records its number once ALLBITS arrives; returning false then
                    // ends its updates.
                    if ((flags & ALLBITS) != 0) loaded.addElement(Integer.valueOf(n));
                    return (flags & ALLBITS) == 0;
                }
            };
        }
        // Only observer 0 starts the load; the others join from inside its first update.
        ImageFactory.prepareImage(tk, proxy, -1, -1, obs[0]);
        long until = System.currentTimeMillis() + 5000;
        while (loaded.size() < 4 && System.currentTimeMillis() < until) Thread.sleep(50);
        // Observers 1 and 2 joined while the load was under way and must still hear it finish,
        // after observer 0.
        assertEquals("[asked, 0, 1, 2]", loaded.toString());
    }

    @Test
    public void unsupportedContentGetsTheSavePage() throws Exception {
        // Four raw bytes with a .bin name match no specific pilot.
        Pilot p = load(file("data.bin", new byte[] {0, 1, 2, 3}));
        assertTrue(p instanceof ice.pilots.notsupported.ThePilot);
        // The save page sends a "hint" property event.
        assertTrue(events.toString().contains("hint "));
        assertNotNull(storm.findViewportByName("main").getPilotComponent());
    }

    @Test
    public void aScriptOpensAndRunsInTheEcmaScriptConsole() throws Exception {
        File f = file("calc.js", "var a = 6 * 7;\na;\n".getBytes());
        assertTrue(load(f) instanceof ice.pilots.es.ThePilot);
        assertTrue(events.contains("contentLoadingProgress " + f.toURI() + " 16 16"));
        Viewport vp = storm.findViewportByName("main");
        Container panel = (Container) vp.getPilotComponent();
        // The console shows the file's text in its first child.
        assertEquals("var a = 6 * 7;\na;\n", ((java.awt.TextArea) panel.getComponent(0)).getText());
        // Evaluate runs the text through the ECMAScript scripter in the viewport's window.
        ((java.awt.event.ActionListener) vp.getPilot()).actionPerformed(null);
        // Evaluation gives the viewport its window object.
        assertTrue(vp.hasWindowObj());
        // The result 42 is printed as the double 42.0.
        assertEquals("Output\n42.0\n", ((java.awt.TextArea) panel.getComponent(1)).getText());
    }

    @Test
    public void backForwardAndReloadReturnToTheVisitedPages() throws Exception {
        final File a = file("a.txt", "A".getBytes());
        File b = file("b.bin", "B".getBytes());
        load(a);
        // b.bin goes to the catch-all pilot, leaving a.txt behind it in history.
        assertTrue(load(b) instanceof ice.pilots.notsupported.ThePilot);
        assertTrue(storm.canGoBack("main"));
        // History steps go through load() as well, so each one waits until the page has loaded
        // again.
        Pilot p = load(new Runnable() { public void run() { storm.goBack("main"); } });
        assertTrue(p instanceof ice.pilots.text.ThePilot);
        assertTrue(storm.findViewportByName("main").getLocation().endsWith("/a.txt"));
        assertTrue(storm.canGoForward("main"));
        p = load(new Runnable() { public void run() { storm.goForward("main"); } });
        assertTrue(storm.findViewportByName("main").getLocation().endsWith("/b.bin"));
        // Reload stays on the current page, b.bin.
        load(new Runnable() { public void run() { storm.reload("main"); } });
        assertTrue(storm.findViewportByName("main").getLocation().endsWith("/b.bin"));
    }

    @Test
    public void namedViewportsGetTheirOwnFrameAndPilot() throws Exception {
        load(file("a.txt", "A".getBytes()));
        final File b = file("b.bin", "B".getBytes());
        // Only loadResult is reset here; the wait below does not assert the outcome.
        synchronized (events) { loadResult = null; }
        storm.renderContent(b.toURI().toString(), null, "side");
        synchronized (events) {
            long until = System.currentTimeMillis() + 10000;
            while (loadResult == null && System.currentTimeMillis() < until) events.wait(200);
        }
        Viewport side = storm.findViewportByName("side");
        assertTrue(side.getPilot() instanceof ice.pilots.notsupported.ThePilot);
        assertTrue(storm.findViewportByName("main").getPilot() instanceof ice.pilots.text.ThePilot);
        // The "side" viewport got a second frame from the callback.
        assertEquals(2, frames.size());
        assertNotSame(frame.getContentPane(), side.getContainer());
        storm.closeViewport("side");
        assertNull(storm.findViewportByName("side"));
        // Closing "side" went through disposeTopLevelContainer, so its frame is no longer
        // displayable.
        assertFalse(((JFrame) frames.elementAt(1)).isDisplayable());
    }

    @Test
    public void theOldCallbackIsWrappedAndHandedBack() {
        StormBase other = new StormBase();
        final StormBase[] inited = new StormBase[1];
        StormCallback old = new StormCallback() {
            public void init(StormBase s) { inited[0] = s; }
            public void message(Viewport v, String m) {}
            public boolean confirm(Viewport v, String m) { return true; }
            public String prompt(Viewport v, String m, String d) { return d; }
            public Container createTopLevelContainer(Viewport v) { return null; }
            public void disposeTopLevelContainer(Viewport v) {}
        };
        // setCallback calls the old callback's init with this StormBase.
        other.setCallback(old);
        assertSame(old, other.getCallback());
        assertSame(other, inited[0]);
        // The scripter callback passes confirm on to the old callback, which answers true.
        assertTrue(other.getScripterCallback().scriptConfirm(null, "?"));
        // A plain CallbackAdapter wraps no old callback.
        other.setViewportCallback(new CallbackAdapter());
        assertNull(other.getCallback());
        other.dispose();
    }
}
