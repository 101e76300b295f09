/*
 * Loads small pages into a real window and checks the laid-out boxes and the painted pixels. It
 * covers wrapping, floats, clearing, list numbering, tables, positioning, borders, scrolling,
 * zoom, search and printing. Each test calls load, which writes the body to a temp file, renders
 * it and polls until the pilot has a document, a renderer with a top box and no parse still
 * running. Geometry is read from element boxes, and pixels come from paint, which paints the
 * content on the event thread. Expected values assume the 440-pixel-wide window set up in start
 * and the body's 8-pixel margin.
 */
package ice.pilots.html4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ice.storm.StormBase;
import ice.storm.StormPrinter;
import ice.storm.Viewport;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Pages laid out and painted by the engine in a window (run under Xvfb); the box geometry is read
 * back from the laid-out tree. The body has the user-agent margin of 8 pixels.
 */
public class LayoutJobsTest {

    /**
     * The text is long enough to wrap several times at 440 pixels, so line counts can be compared
     * after resizing.
     */
    private static final String WORDS = "Some words that make a paragraph long enough to wrap more "
        + "than once at the width of the window, so that the lines can be counted and compared. ";

    private StormBase storm;
    private Frame frame;

    @Before
    public void start() {
        storm = new StormBase();
        frame = new Frame();
        frame.setSize(440, 400);
        frame.setVisible(true);
        // The viewport is named "main" because load and findViewportByName look it up by that
        // name.
        storm.setContainer(frame, "main");
    }

    @After
    public void stop() {
        frame.dispose();
    }

    private ThePilot load(String body) throws Exception {
        File f = File.createTempFile("layout", ".html");
        f.deleteOnExit();
        FileOutputStream out = new FileOutputStream(f);
        out.write(("<html><body>" + body + "</body></html>").getBytes("UTF-8"));
        out.close();
        storm.renderContent(f.toURI().toString(), null, "main");
        // Waits at most ten seconds; after the page looks ready it sleeps 300 ms more to let
        // layout settle.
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

    private static Box box(ThePilot p, String id) {
        // Reads the box straight from the element and fails with the id as message if the element
        // was not laid out.
        Box b = ((DElement) p.getDDocument().getElementById(id)).box;
        assertNotNull(id, b);
        return b;
    }

    private static Point at(Box b) {
        Point pt = new Point();
        // findAbsolutePosition fills the point with the box's position in page coordinates, which
        // are the coordinates the painted image uses.
        b.findAbsolutePosition(pt);
        return pt;
    }

    private static int lineCount(BlockBox b) {
        // Each line takes three entries in the lines array, so a sizeLines of 12 is 4 lines.
        return b.sizeLines / 3;
    }

    private static BufferedImage paint(final ThePilot p) throws Exception {
        final LayoutContext l = p.getRenderer();
        // The image covers the whole content, not just the window, so pixels below the visible
        // area can be checked too.
        final BufferedImage img = new BufferedImage(l.getContentWidth(), l.getContentHeight(),
            BufferedImage.TYPE_INT_RGB);
        // Painting runs on the AWT event thread and the call waits, so the image is complete when
        // it is returned.
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                Graphics g = img.getGraphics();
                g.setClip(0, 0, img.getWidth(), img.getHeight());
                l.paintContent(g);
                g.dispose();
            }
        });
        return img;
    }

    private static int count(BufferedImage img, Color c, int x, int y, int w, int h) {
        int n = 0;
        // The region is clipped to the image, so callers may pass areas that reach past its edges.
        for (int i = Math.max(0, x); i < Math.min(img.getWidth(), x + w); i++) {
            for (int j = Math.max(0, y); j < Math.min(img.getHeight(), y + h); j++) {
                // Only the RGB bits are compared, so the alpha byte of getRGB does not matter.
                if ((img.getRGB(i, j) & 0xffffff) == (c.getRGB() & 0xffffff)) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    public void paragraphsAndHeadingsWrapAtTheWindowWidth() throws Exception {
        ThePilot p = load("<h1 id=h>Heading</h1><p id=p>" + WORDS + WORDS + "</p>");
        BlockBox para = (BlockBox) box(p, "p");
        int width = p.getRenderer().topBox.width;
        // The paragraph is as wide as the top box less the body's 8-pixel margin on each side.
        assertEquals(width - 16, para.width);
        int lines = lineCount(para);
        assertTrue("lines " + lines, lines > 2);
        // Each step moves one line (three entries); the difference between a line's first entry
        // and the next line's must not exceed the paragraph width.
        for (int i = 0; i < para.sizeLines; i += 3) {
            assertTrue(para.lines[i + 3] - para.lines[i] <= para.width);
        }
        // The heading is taller than an average paragraph line.
        assertTrue(box(p, "h").height > para.height / lines);

        // A wider window must re-wrap the paragraph into fewer lines; the one-second sleep gives
        // the relayout time.
        frame.setSize(840, 400);
        frame.validate();
        Thread.sleep(1000);
        para = (BlockBox) box(p, "p");
        assertTrue(lineCount(para) < lines);
    }

    @Test
    public void floatsSitLeftAndRightAndTextFlowsBetweenThem() throws Exception {
        ThePilot p = load("<div id=l style=\"float:left;width:80px;height:60px\">L</div>"
            + "<div id=r style=\"float:right;width:60px;height:30px\">R</div><p id=p>" + WORDS + WORDS
            + "</p><p id=c style=\"clear:both\">cleared</p>");
        int width = p.getRenderer().topBox.width;
        Box l = box(p, "l");
        Box r = box(p, "r");
        // The left float starts at the body margin, and the right float ends 8 pixels inside the
        // right edge.
        assertEquals(8, l.x);
        assertEquals(width - 8, r.x + r.width);
        BlockBox para = (BlockBox) box(p, "p");
        // the first line starts right of the left float and ends before the right one
        assertEquals(80, para.lines[1]);
        // The first line fits within the paragraph width less both floats, 80 + 60.
        assertTrue(para.lines[3] - para.lines[0] <= para.width - 80 - 60);
        // lines below the left float use the whole width
        assertEquals(0, para.lines[para.sizeLines - 2]);
    }

    @Test
    public void clearedBlockStartsBelowTheFloats() throws Exception {
        ThePilot p = load("<div id=l style=\"float:left;width:50px;height:120px\">L</div>"
            + "<p id=a>short</p><p id=c style=\"clear:left\">cleared</p><p id=d>next</p>");
        Box l = box(p, "l");
        // The short paragraph starts beside the 120-pixel float, but the cleared one starts at or
        // below its bottom.
        assertTrue(at(box(p, "a")).y < l.y + l.height);
        assertTrue(at(box(p, "c")).y >= l.y + l.height);
        assertTrue(at(box(p, "d")).y > at(box(p, "c")).y);
    }

    private static String marker(ThePilot p, String id) {
        // The marker lives in the list item's floatBox, and its first child's node holds the
        // marker text.
        BlockBox m = ((BlockBox) box(p, id)).floatBox;
        assertNotNull(id, m);
        return ((DTextNode) m.getFirstChild().getNode()).getData();
    }

    @Test
    public void nestedListsAreNumbered() throws Exception {
        ThePilot p = load("<ol><li id=a>one<ol><li id=b>x</li><li id=c>y</li></ol></li>"
            + "<li id=d>two</li></ol>");
        // The inner list restarts at 1, while the outer second item is 2, so the nested count does
        // not leak outward.
        assertEquals("1.", marker(p, "b").trim());
        assertEquals("2.", marker(p, "c").trim());
        assertEquals("2.", marker(p, "d").trim());
        // The nested item sits further right than the outer item.
        assertTrue(at(box(p, "b")).x > at(box(p, "d")).x);
    }

    @Test
    public void tableCellsSpanColumnsAndRows() throws Exception {
        ThePilot p = load("<table cellspacing=2 cellpadding=0 border=0><tr><td id=s colspan=2>two columns"
            + "</td><td id=r rowspan=2>rows</td></tr><tr><td id=a>a</td><td id=b>bbbbbbbb</td></tr></table>");
        Box s = box(p, "s"), r = box(p, "r"), a = box(p, "a"), b = box(p, "b");
        // With cellspacing 2, the spanning cell s covers cells a and b plus the 2-pixel gap
        // between them: s.width = a.width + 2 + b.width.
        assertEquals(a.x, s.x);
        assertEquals(a.x + a.width + 2, b.x);
        assertEquals(a.width + 2 + b.width, s.width);
        // The row-spanning cell r is as tall as both rows plus the gap between them.
        assertEquals(s.height + 2 + a.height, r.height);
        assertEquals(b.x + b.width + 2, r.x);
    }

    @Test
    public void tableColumnsTakeTheFixedOrTheWidestWidth() throws Exception {
        ThePilot p = load("<table cellspacing=0 cellpadding=0 border=0><tr><td id=a>x</td>"
            + "<td id=b>x</td></tr><tr><td id=c width=100>y</td><td id=d>a few more words</td></tr></table>");
        Box a = box(p, "a"), b = box(p, "b"), d = box(p, "d");
        // The width=100 on cell c fixes the first column, so cell a in the row above is 100 wide
        // as well.
        assertEquals(100, a.width);
        assertEquals(100, box(p, "c").width);
        assertEquals(d.width, b.width);
        // Cell d gets its widest (unwrapped) width, and b in the same column matches it.
        assertEquals(d.maxWidth, d.width);
    }

    @Test
    public void relativeAbsoluteAndFixedBoxesArePlaced() throws Exception {
        ThePilot p = load("<div id=s>static</div><div id=rel style=\"position:relative;left:20px;top:5px\">"
            + "relative</div><div id=abs style=\"position:absolute;left:200px;top:10px;width:100px\">"
            + "absolute</div><div id=fix style=\"position:fixed;left:30px;top:40px\">fixed</div>");
        Box s = box(p, "s");
        Box rel = box(p, "rel");
        // A relative box is shifted from its static place: x is 8 + 20 = 28, and y is the bottom
        // of the static div plus 5.
        assertEquals(8 + 20, rel.x);
        assertEquals(at(s).y + s.height + 5, rel.y);
        Box abs = box(p, "abs");
        // The absolute box takes its left, top and width as given, without the body margin.
        assertEquals(200, abs.x);
        assertEquals(10, abs.y);
        assertEquals(100, abs.width);
        Box fix = box(p, "fix");
        assertEquals(30, fix.x);
        assertEquals(40, fix.y);
    }

    @Test
    public void bordersAndOutlinesArePainted() throws Exception {
        ThePilot p = load("<div id=b style=\"border:4px solid #0000ff;width:50px;height:20px\"></div>"
            + "<p id=o style=\"outline:2px solid #ff0000;width:60px\">o</p>");
        BufferedImage img = paint(p);
        Box bb = box(p, "b");
        // 50 pixels of content plus 4 pixels of border on each side gives 58.
        assertEquals(58, bb.width);
        Point b = at(bb); // the content origin, inside the 4 pixel border
        assertEquals(Color.blue.getRGB(), img.getRGB(b.x - 4, b.y - 4));
        // The bottom-right corner pixel is at the border's outer edge, offset 57 across and height
        // - 1 down from the top-left corner.
        assertEquals(Color.blue.getRGB(), img.getRGB(b.x - 4 + 57, b.y - 4 + bb.height - 1));
        assertEquals(Color.white.getRGB(), img.getRGB(b.x + 20, b.y + 5));
        // The pixel one past the right border edge is white, so the border is no wider than
        // stated.
        assertEquals(Color.white.getRGB(), img.getRGB(b.x - 4 + 58, b.y + 5));
        Box o = box(p, "o");
        Point op = at(o);
        // the outline goes round the text of the block, drawn 2 pixels wide on every side
        int text = ((TextNodeBox) o.getFirstChild()).inlineWidth;
        // A 2-pixel line on all four sides gives at least 2*2*text + 2*2*height red pixels, which
        // is 4*(text + height).
        assertTrue(count(img, Color.red, op.x - 3, op.y - 3, text + 6, o.height + 6) >= 4 * (text + o.height));
        // No red lies right of the outline, so nothing is drawn out to the full block width.
        assertEquals(0, count(img, Color.red, op.x + text + 4, op.y - 3, o.width, o.height + 6));
    }

    @Test
    public void pageScrollsAndZooms() throws Exception {
        StringBuffer sb = new StringBuffer("<h1 id=h>Title</h1>");
        // Sixty paragraphs make the page taller than the 400-pixel window, so a scroll to 200 is
        // possible.
        for (int i = 0; i < 60; i++) {
            sb.append("<p>line ").append(i).append("</p>");
        }
        final ThePilot p = load(sb.toString());
        int h = box(p, "h").height;
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                p.getRenderer().pane.setScrollPosition(0, 200);
            }
        });
        Thread.sleep(300);
        assertEquals(200, p.getRenderer().pane.getScrollY());
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                // The test expects this zoom to at least double the heading height, with two
                // pixels of slack.
                p.setZoom(512);
            }
        });
        Thread.sleep(1000);
        assertTrue(box(p, "h").height >= 2 * h - 2);
    }

    @Test
    public void searchFindsAndHighlightsTheNextMatch() throws Exception {
        final ThePilot p = load("<p id=p>Alpha beta gamma. The word Beta appears, and beta once more.</p>");
        // Slot 0 counts the matches, and slots 1 to 3 hold each match's selection start offset.
        final int[] found = new int[4];
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                Search s = p.getSearch();
                s.setSearchText("beta");
                // findNext is called before the count is checked, and the count is capped at three
                // matches.
                while (s.findNext() && found[0] < 3) {
                    found[++found[0]] = p.getRenderer().selection.startOffset;
                }
            }
        });
        assertEquals(3, found[0]);
        assertEquals(6, found[1]);
        assertEquals(27, found[2]);
        // Without match case the three hits are at 6 ("beta"), 27 ("Beta") and 45 ("beta").
        assertEquals(45, found[3]);
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                Search s = p.getSearch();
                s.setSearchText("beta");
                s.setMatchCase(true);
                found[0] = 0;
                while (s.findNext() && found[0] < 3) {
                    found[++found[0]] = p.getRenderer().selection.startOffset;
                }
                // After the case-sensitive pass finds only 6 and 45, the search restarts so the
                // first "beta" is selected again for the checks below.
                s.setSearchPosToStart();
                s.findNext();
            }
        });
        assertEquals(2, found[0]);
        assertEquals(45, found[2]);
        assertEquals("beta", p.getSelectedText());
        Box para = box(p, "p");
        Point pt = at(para);
        // The selected match is painted with a blue highlight inside the paragraph box.
        assertTrue(count(paint(p), Color.blue, pt.x, pt.y, para.width, para.height) > 20);
    }

    private static int pages(StormPrinter pr) {
        // Lays out and prints pages of 300 by 200 until layoutNextPage reports no more, counting
        // them.
        pr.setPageSize(300, 200);
        int n = 0;
        BufferedImage img = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
        while (pr.layoutNextPage()) {
            pr.printPage(img.getGraphics());
            n++;
        }
        return n;
    }

    @Test
    public void pagePrintsOnPagesWithBreaks() throws Exception {
        String lines = "";
        for (int i = 0; i < 12; i++) {
            lines += "<p>Line " + i + "</p>";
        }
        ThePilot p = load("<h2>Print</h2><p>first</p>" + lines);
        StormPrinter pr = p.createPrinter();
        assertNotNull(pr);
        int plain = pages(pr);
        // The 400-pixel window's content does not fit one 200-pixel page, so there are several
        // pages.
        assertTrue(plain > 1);
        p = load("<h2>Print</h2><p>first</p><p style=\"page-break-before:always\">second</p>" + lines);
        // page-break-before:always on one paragraph adds exactly one page to the count for the
        // same content.
        assertEquals(plain + 1, pages(p.createPrinter()));
        assertFalse(p.createPrinter() == null);
    }
}
