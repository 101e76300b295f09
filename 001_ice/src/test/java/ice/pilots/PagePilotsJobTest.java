/*
 * Runs the engine's StormBase against local files in a per-test temporary directory and watches
 * its viewports through property change events. Each test renders content into a named viewport,
 * waits on the shared events list until that viewport reports contentLoading end, and only then
 * inspects its pilot, component sizes or document. The viewport callback makes a Swing frame for
 * each top-level viewport, and teardown disposes the engine and then those frames.
 */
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
 * Pilots that work inside or beside an HTML page: the frames of a frameset, an XML page through
 * its stylesheet, and the DOM viewer of a viewport. Needs a display (Xvfb).
 */
public class PagePilotsJobTest {

    private StormBase storm;
    /**
     * Every frame the callback made, kept so teardown can dispose them.
     */
    private final Vector frames = new Vector();
    /**
     * Messages of the form "viewport property value", appended from engine threads; its own
     * monitor guards it for the waits.
     */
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
        // createTempFile yields a unique name; deleting that file and making a directory there
        // gives each test a fresh directory.
        dir = File.createTempFile("pilots", "");
        dir.delete();
        dir.mkdir();
        storm = new StormBase();
        storm.setComponentToolkitName("swing");
        storm.setViewportCallback(new CallbackAdapter() {
            // Each top-level viewport gets a visible 400 by 300 frame whose content pane becomes
            // its container.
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
                    // Wakes await, which waits on this same monitor.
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
        // Each call overwrites page.html in the test directory, so relative frame and image links
        // resolve there.
        File f = new File(dir, "page.html");
        FileOutputStream out = new FileOutputStream(f);
        out.write(html.getBytes("UTF-8"));
        out.close();
        return f.toURI().toString();
    }

    /**
     * Matches on the end of a message, so "right contentLoading end" fits the message of the
     * viewport named right.
     */
    private boolean seen(String event) {
        for (int i = 0; i < events.size(); i++)
            if (((String) events.elementAt(i)).endsWith(event)) return true;
        return false;
    }

    /** Waits for a viewport message that ends with the given text. */
    private void await(String event) throws Exception {
        synchronized (events) {
            // Waits up to 15 s in 200 ms steps, so the condition is re-checked even without a
            // notify; on failure the assert message lists every event.
            long until = System.currentTimeMillis() + 15000;
            while (!seen(event) && System.currentTimeMillis() < until) events.wait(200);
            assertTrue(events.toString(), seen(event));
        }
    }

    @Test
    public void aFramesetLoadsEachFrameIntoItsOwnViewport() throws Exception {
        File text = new File(dir, "right.txt");
        FileOutputStream out = new FileOutputStream(text);
        out.write("right frame".getBytes());
        out.close();
        // Both frames load the same text file; the one named right is the second column.
        storm.renderContent(page("<html><frameset cols='50%,50%'><frame src='right.txt' name='left'>"
                + "<frame src='right.txt' name='right'></frameset></html>"), null, "main");
        await("right contentLoading end");
        Viewport right = storm.findViewportByName("right");
        // The frames become child viewports of the viewport named main.
        assertSame(storm.findViewportByName("main"), right.getParent());
        // A .txt frame is shown by the text pilot.
        assertTrue(right.getPilot() instanceof ice.pilots.text.ThePilot);
        // The frameset lays the frames out side by side, with a divider between them.
        long until = System.currentTimeMillis() + 5000;
        // Layout comes after loading ends, so the width is polled for up to 5 s.
        while (right.getPilotComponent().getWidth() == 0 && System.currentTimeMillis() < until)
            Thread.sleep(100);
        Component c = right.getPilotComponent();
        // In a 400-pixel frame split 50%/50%, the right frame starts past x 100 and is wider than
        // 100.
        assertTrue(c.getWidth() > 100 && c.getX() > 100);
    }

    /** Loads a frameset of two text frames, one and two, and waits until both are laid out. */
    private Component[] twoFrames(String frameset) throws Exception {
        FileOutputStream out = new FileOutputStream(new File(dir, "a.txt"));
        out.write("a".getBytes());
        out.close();
        storm.renderContent(page("<html>" + frameset + "<frame src='a.txt' name='one'>"
                + "<frame src='a.txt' name='two'></frameset></html>"), null, "main");
        await("one contentLoading end");
        await("two contentLoading end");
        Component one = storm.findViewportByName("one").getPilotComponent();
        Component two = storm.findViewportByName("two").getPilotComponent();
        long until = System.currentTimeMillis() + 5000;
        // Polls until both frames have a width, for up to 5 s.
        while ((one.getWidth() == 0 || two.getWidth() == 0) && System.currentTimeMillis() < until)
            Thread.sleep(100);
        return new Component[] {one, two};
    }

    @Test
    public void starColumnsShareTheFramesetByTheirNumbers() throws Exception {
        Component[] c = twoFrames("<frameset cols='*,2*'>");
        // 1 and 2 shares: the second frame is twice as wide as the first, not three times
        assertTrue(c[0].getWidth() + " " + c[1].getWidth(), Math.abs(c[1].getWidth() - 2 * c[0].getWidth()) < 20);
    }

    @Test
    public void theFramesetBorderIsTheGapBetweenTheFrames() throws Exception {
        Component[] c = twoFrames("<frameset cols='50%,50%' border='10'>");
        // convertPoint gives the second frame's origin in the first frame's coordinates; less the
        // first frame's width, that leaves the gap, which must equal border 10.
        assertEquals(10, javax.swing.SwingUtilities.convertPoint(c[1], 0, 0, c[0]).x - c[0].getWidth());
    }

    @Test
    public void anXmlPageIsShownThroughItsStylesheet() throws Exception {
        // Gives this engine the XSLT transformer factory that turns topic.xml into HTML.
        ice.pilots.html4.DOM.setTransformFactory(storm, new ice.xslt.XalanTransformerFactory());
        FileOutputStream out = new FileOutputStream(new File(dir, "topic.xsl"));
        out.write(("<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
                + "<xsl:template match='/topic'><html><body><h1><xsl:value-of select='title'/></h1>"
                + "<xsl:for-each select='para'><p><xsl:value-of select='.'/></p></xsl:for-each></body></html>"
                + "</xsl:template></xsl:stylesheet>").getBytes("UTF-8"));
        out.close();
        File xml = new File(dir, "topic.xml");
        out = new FileOutputStream(xml);
        out.write(("<?xml version='1.0'?><?xml-stylesheet type='text/xsl' href='topic.xsl'?>"
                + "<topic><title>Rivers</title><para>Nile</para><para>Amazon</para></topic>").getBytes("UTF-8"));
        out.close();
        // The XML links topic.xsl by a relative href, resolved in the test directory.
        storm.renderContent(xml.toURI().toString(), null, "main");
        await("main contentLoading end");
        ice.pilots.html4.DDocument doc = ((ice.pilots.html4.ThePilot) storm.findViewportByName("main").getPilot()).getDDocument();
        long until = System.currentTimeMillis() + 5000;
        // The transformed document may still be filling after loading ends, so it is polled until
        // both p elements exist.
        while (doc.getElementsByTagName("p").getLength() < 2 && System.currentTimeMillis() < until)
            Thread.sleep(100);
        assertEquals("Rivers", doc.getElementsByTagName("h1").item(0).getTextContent());
        // The h1 holds the title and the p elements hold the para texts in order, so the second
        // one is Amazon.
        assertEquals("Amazon", doc.getElementsByTagName("p").item(1).getTextContent());
    }

    /**
     * Depth-first search that returns the first JTree in the component tree, or null.
     */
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
    public void theDomViewerShowsTheCurrentTreeOnTheNextLoad() throws Exception {
        storm.renderContent(page("<html><head><title>A</title></head><body><img src='a.gif'></body></html>"),
                            null, "main");
        await("main contentLoading end");
        // dom:main shows the DOM of the viewport named main in the viewport domview.
        storm.renderContent("dom:main", null, "domview");
        await("domview contentLoading end");
        // Cleared so the next awaits match only the new loads, not the end messages of the first
        // ones.
        events.clear();
        storm.renderContent(page("<html><head><title>B</title></head><body><p>text</p></body></html>"),
                            null, "main");
        await("main contentLoading end");
        storm.renderContent("dom:main", null, "domview");
        await("domview contentLoading end");
        JTree tree = findTree(storm.findViewportByName("domview").getPilotComponent());
        TreeNode root = (TreeNode) tree.getModel().getRoot();
        assertEquals(1, root.getChildCount());
        // Following child 0 and then child 1 of the root's only child leads to P from page B, not
        // the img of page A, so the viewer rebuilt its tree.
        assertEquals("P", root.getChildAt(0).getChildAt(1).getChildAt(0).toString());
        assertEquals(2, tree.getRowCount());
    }

    @Test
    public void theEsConsoleStartsEachScriptFileCleared() throws Exception {
        for (String name : new String[] {"one", "two"}) {
            File js = new File(dir, name + ".js");
            FileOutputStream out = new FileOutputStream(js);
            out.write(("var " + name + " = 1;\n").getBytes());
            out.close();
            // Cleared before each load so await waits for that file's end message.
            events.clear();
            storm.renderContent(js.toURI().toString(), null, "es");
            await("es contentLoading end");
        }
        Container console = (Container) storm.findViewportByName("es").getPilotComponent();
        // Only the second script's text is in the console's first TextArea, so loading the second
        // file cleared the first.
        assertEquals("var two = 1;\n", ((java.awt.TextArea) console.getComponent(0)).getText());
    }

    @Test
    public void theDomViewerShowsTheTreeOfAViewport() throws Exception {
        storm.renderContent(page("<html><head><title>T</title></head><body><p>text</p></body></html>"),
                            null, "main");
        await("main contentLoading end");
        storm.renderContent("dom:main", null, "domview");
        await("domview contentLoading end");
        Viewport v = storm.findViewportByName("domview");
        // dom: content is shown by the DOM viewer pilot.
        assertTrue(v.getPilot() instanceof ice.pilots.domviewer.JavaPilot);
        TreeNode root = (TreeNode) findTree(v.getPilotComponent()).getModel().getRoot();
        TreeNode html = root.getChildAt(0);
        // The root's first child is the HTML element, with HEAD and BODY in document order.
        assertEquals("HTML", html.toString());
        assertEquals("HEAD", html.getChildAt(0).toString());
        assertEquals("BODY", html.getChildAt(1).toString());
    }
}
