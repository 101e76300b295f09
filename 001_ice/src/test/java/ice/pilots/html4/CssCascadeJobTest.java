/*
 * Loads one page into a window and checks that its computed styles come from every sheet source:
 * the user-agent defaults, a STYLE element, a LINKed sheet that pulls in an @import, and style
 * attributes. The test waits for layout, then reads each element's style from its box through the
 * helper that tolerates a missing box. It then changes styles through the CSS object model. Those
 * changes must be made after the first layout, because the test polls until the new values show up
 * in the laid-out boxes.
 */
package ice.pilots.html4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import ice.storm.StormBase;
import ice.storm.Viewport;

import java.awt.Color;
import java.awt.Frame;
import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

/**
 * A page shown by the engine in a window (run under Xvfb) gets its styles from the
 * user-agent sheet, a STYLE element, a LINKed sheet and style attributes.
 */
public class CssCascadeJobTest {

    /**
     * Writes the whole text to the file and closes it, so the engine can read the file at once
     * when it loads.
     */
    private static void write(File f, String text) throws Exception {
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
    }

    /**
     * Returns null when the element has no box, which is how a display:none element shows up here.
     */
    private static BoxStyle2 style(LayoutContext view, DDocument doc, String id) {
        Box b = view.getBoxFor((DNode) doc.getElementById(id));
        return b == null ? null : b.style;
    }

    @Test
    public void pageStylesComeFromAllSheets() throws Exception {
        // The linked and imported sheets live beside the page, because the page refers to them by
        // relative URL.
        File dir = new File(System.getProperty("java.io.tmpdir"), "csscascadejob");
        dir.mkdirs();
        write(new File(dir, "linked.css"), "@import url(imported.css);\n.linked { background-color: #336699 }\n");
        write(new File(dir, "imported.css"), ".imp { font-style: italic }\n");
        File page = new File(dir, "page.html");
        write(page, "<html><head><link rel=stylesheet type=text/css href=linked.css><style>\n"
              + "p { color: #000080 }\n"
              + "div p { color: #800080 }\n"
              + "div > p.c { border: 2px dashed #0000ff }\n"
              + "#imp { color: red ! important }\n"
              + ".note { margin-left: 40px }\n"
              + ".hide { display: none }\n"
              + "span[title] { background-color: yellow }\n"
              + "@media print { h1 { color: #00ff00 } }\n"
              + "@media screen { h1 { text-decoration: underline } }\n"
              + "body { counter-reset: chap } h2 { counter-increment: chap }\n"
              + "h2:before { content: counter(chap, upper-roman) }\n"
              + "</style></head><body>\n"
              + "<h1 id=h>Heading</h1>\n"
              + "<p id=note class=note>note</p><p id=m style='margin-left: 3px'>m</p>\n"
              + "<p id=imp>important</p>\n"
              + "<div id=d style='color: green'><p id=c class=c>boxed</p><span id=s title=t>inherits</span></div>\n"
              + "<p id=hide class=hide>hidden</p>\n"
              + "<p id=lk class=linked>linked</p><p id=im class=imp>imported</p>\n"
              + "<ul><li id=li>item</li></ul>\n"
              + "<h2 id=h2a>one</h2><h2 id=h2b>two</h2>\n"
              + "</body></html>\n");

        Frame f = new Frame("css");
        f.setSize(600, 600);
        f.setVisible(true);
        try {
            StormBase base = new StormBase();
            base.setContainer(f, "main");
            base.renderContent(page.toURI().toURL().toExternalForm(), null, "main");
            LayoutContext view = null;
            DDocument doc = null;
            // Polls for up to ten seconds (100 tries of 100 ms) until the document exists and the
            // list item, near the end of the body, has a box.
            for (int i = 0; i < 100 && (doc == null || style(view, doc, "li") == null); i++) {
                Thread.sleep(100);
                Viewport vp = base.findViewportByName("main");
                if (vp != null && vp.getPilot() instanceof ThePilot) {
                    doc = ((ThePilot) vp.getPilot()).getDDocument();
                    view = ((ThePilot) vp.getPilot()).getRenderer();
                }
            }
            assertNotNull(doc);

            // user-agent sheet: display, margins, lists
            assertEquals(41, style(view, doc, "h").display);
            assertEquals(41, style(view, doc, "li").display);
            assertEquals(97, style(view, doc, "li").listStyleType);
            // type, descendant and child selectors with specificity; class; !important; inheritance
            assertEquals(new Color(0x800080), style(view, doc, "c").color);
            assertEquals(149, style(view, doc, "c").borderLeftStyle);
            assertEquals(2, style(view, doc, "c").borderLeftWidth);
            assertEquals(40, style(view, doc, "note").marginLeft);
            assertEquals(Color.red, style(view, doc, "imp").color);
            // The span has no color rule of its own, so it inherits the div's inline green, which
            // is 0,128,0.
            assertEquals(new Color(0, 128, 0), style(view, doc, "s").color);
            assertEquals(LineDrawer.parseColor("yellow".toCharArray(), 0, 6), style(view, doc, "s").backgroundColor);
            assertNull(style(view, doc, "hide"));
            // LINKed sheet with its @import
            assertEquals(new Color(0x336699), style(view, doc, "lk").backgroundColor);
            // Only the italic bit of fontStyle is tested, so other style bits may also be set.
            assertEquals(2, style(view, doc, "im").fontStyle & 2);
            // @media: screen rules apply, print rules do not
            assertEquals(1, style(view, doc, "h").decoration);
            // The print-only green for h1 must not apply, so the heading keeps the default black.
            assertEquals(Color.black, style(view, doc, "h").color);
            // the list item's marker: a bullet beside the block
            BlockBox li = (BlockBox) view.getBoxFor((DNode) doc.getElementById("li"));
            // The list item's marker is kept in the block's floatBox, and its first child is the
            // counter box.
            assertEquals(CounterBox.class, li.floatBox.first.getClass());
            // ::before content with a counter
            Box b = view.getBoxFor((DNode) doc.getElementById("h2b"));
            while (b instanceof AbsoluteBox) {
                b = ((AbsoluteBox) b).first;
            }
            assertEquals("II.", ((DTextNode) b.getNode()).getData());
            // element.style changes the shown style
            ((DElement) doc.getElementById("note")).getStyle().setProperty("color", "#ff00ff", "");
            // Restyling is asynchronous, so the test polls for up to five seconds for the new
            // color.
            for (int i = 0; i < 50 && !new Color(0xff00ff).equals(style(view, doc, "note").color); i++) {
                Thread.sleep(100);
            }
            assertEquals(new Color(0xff00ff), style(view, doc, "note").color);
            // a shorthand over a longhand already set keeps one entry of each kind
            org.w3c.dom.css.CSSStyleDeclaration m = ((DElement) doc.getElementById("m")).getStyle();
            // The shorthand expands into four margins; margin-left was already set and is replaced
            // in place, so the count is 4, not 5, and margin-left stays first in the text.
            m.setProperty("margin", "5px", "");
            assertEquals(4, m.getLength());
            assertEquals("margin-left: 5px; margin-top: 5px; margin-right: 5px; margin-bottom: 5px; ", m.getCssText());
            // a new style attribute takes the place of the old declarations
            ((DElement) doc.getElementById("m")).setAttribute("style", "color: blue");
            // The same declaration object now reads only the new attribute's content, with the
            // named color written as hex.
            assertEquals("color: #0000ff; ", m.getCssText());
            // The old 3px margin-left is gone after the restyle, so the test polls until it reads
            // 0.
            for (int i = 0; i < 50 && style(view, doc, "m").marginLeft != 0; i++) {
                Thread.sleep(100);
            }
            assertEquals(0, style(view, doc, "m").marginLeft);
        } finally {
            // The window is disposed even when an assertion fails, so a failed run does not leave
            // a frame open.
            f.dispose();
        }
    }
}
