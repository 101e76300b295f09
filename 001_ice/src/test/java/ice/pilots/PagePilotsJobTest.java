package ice.pilots;

import static org.junit.Assert.*;

import ice.storm.CallbackAdapter;
import ice.storm.StormBase;
import ice.storm.Viewport;

import java.awt.Component;
import java.awt.Container;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JTree;
import javax.swing.tree.TreeNode;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Pilots that work inside or beside an HTML page: an applet that calls LiveConnect, and the DOM
 * viewer of a viewport. Needs a display (Xvfb).
 */
public class PagePilotsJobTest {

    private StormBase storm;
    private final Vector frames = new Vector();
    private final Vector events = new Vector();
    private File dir;

    @BeforeClass
    public static void setUp() {
        System.setProperty("ice.browser.verbose", "false");
        try {
            URL.setURLStreamHandlerFactory(new ice.util.net.URLStreamHandlerFactory());
        } catch (Error alreadySet) {
        }
    }

    @Before
    public void start() throws Exception {
        dir = File.createTempFile("pilots", "");
        dir.delete();
        dir.mkdir();
        storm = new StormBase();
        storm.setComponentToolkitName("swing");
        storm.setViewportCallback(new CallbackAdapter() {
            public Container createTopLevelContainer(Viewport vp) {
                JFrame f = new JFrame(vp.getName());
                f.setSize(400, 300);
                f.setVisible(true);
                frames.addElement(f);
                return f.getContentPane();
            }
        });
        storm.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                synchronized (events) {
                    events.addElement(((Viewport) e.getSource()).getName() + " " + e.getPropertyName()
                                      + " " + e.getNewValue());
                    events.notifyAll();
                }
            }
        }, null);
    }

    @After
    public void stop() {
        storm.dispose();
        for (int i = 0; i < frames.size(); i++) ((JFrame) frames.elementAt(i)).dispose();
    }

    private String page(String html) throws Exception {
        File f = new File(dir, "page.html");
        FileOutputStream out = new FileOutputStream(f);
        out.write(html.getBytes("UTF-8"));
        out.close();
        return f.toURI().toString();
    }

    private boolean seen(String event) {
        for (int i = 0; i < events.size(); i++)
            if (((String) events.elementAt(i)).endsWith(event)) return true;
        return false;
    }

    /** Waits for a viewport message that ends with the given text. */
    private void await(String event) throws Exception {
        synchronized (events) {
            long until = System.currentTimeMillis() + 15000;
            while (!seen(event) && System.currentTimeMillis() < until) events.wait(200);
            assertTrue(events.toString(), seen(event));
        }
    }

    @Test
    public void anAppletInAPageCallsLiveConnect() throws Exception {
        LiveConnectApplet.result = null;
        storm.renderContent(page("<html><body><applet code='ice/pilots/LiveConnectApplet.class'"
                + " width='200' height='40'></applet></body></html>"), null, "main");
        await("statusLine Applet <ice.pilots.LiveConnectApplet> started.");
        assertEquals(Double.valueOf(42), LiveConnectApplet.result);
    }

    private static JTree findTree(Component c) {
        if (c instanceof JTree) return (JTree) c;
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents()) {
                JTree t = findTree(child);
                if (t != null) return t;
            }
        return null;
    }

    @Test
    public void theDomViewerShowsTheTreeOfAViewport() throws Exception {
        storm.renderContent(page("<html><head><title>T</title></head><body><p>text</p></body></html>"),
                            null, "main");
        await("main contentLoading end");
        storm.renderContent("dom:main", null, "domview");
        await("domview contentLoading end");
        Viewport v = storm.findViewportByName("domview");
        assertTrue(v.getPilot() instanceof ice.pilots.domviewer.JavaPilot);
        TreeNode root = (TreeNode) findTree(v.getPilotComponent()).getModel().getRoot();
        TreeNode html = root.getChildAt(0);
        assertEquals("HTML", html.toString());
        assertEquals("HEAD", html.getChildAt(0).toString());
        assertEquals("BODY", html.getChildAt(1).toString());
    }
}
