/*
 * Runs HTML strings through Lex2, which feeds a DOMBuilder that builds a fresh DDocument, then
 * prints the tree in a compact form to compare with expected strings. write is shared:
 * PageJobsTest uses it on the document of a page shown in a window. A single DOM, taken from a
 * StormBase, is created once for the class and reused for each document.
 */
package ice.pilots.html4;

import static org.junit.Assert.assertEquals;

import ice.storm.StormBase;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Malformed HTML through Lex2, DOMBuilder and TreeFixer, as a page is read.
 * Trees are written as tag(children); a '*' marks an implied element.
 */
public class TreeFixerTest {

    private static DOM dom;

    @BeforeClass
    public static void setUp() {
        dom = DOM.getInstance(new StormBase());
    }

    /**
     * A text node prints as its quoted data and stops there. An element prints its lowercased tag,
     * plus * when it is synthetic. Any node with children prints them in parentheses, separated by
     * commas. The document node has no tag, so every tree string starts with "(".
     */
    static void write(DNode n, StringBuffer sb) {
        if (n instanceof DTextNode) {
            sb.append('"').append(((DTextNode) n).getData()).append('"');
            return;
        }
        if (n instanceof DElement) {
            sb.append(((DElement) n).getTagName().toLowerCase());
            sb.append(((DElement) n).getSynthetic() ? "*" : "");
        }
        if (n.getFirst() != null) {
            sb.append('(');
            // Walks the siblings through next, starting from getFirst.
            for (DNode c = n.getFirst(); c != null; c = c.next) {
                write(c, sb);
                sb.append(c.next != null ? "," : "");
            }
            sb.append(')');
        }
    }

    private static String tree(DDocument doc) {
        StringBuffer sb = new StringBuffer();
        write(doc, sb);
        return sb.toString();
    }

    private static String parse(String html) throws IOException {
        // A new document per call keeps each parse apart from earlier ones.
        DDocument doc = dom.createDDocument(null, true);
        Lex2 lex = new Lex2(new DOMBuilder(doc, null));
        lex.setReader(new StringReader(html));
        lex.parse();
        return tree(doc);
    }

    @Test
    public void malformedPageGetsItsImpliedElements() throws IOException {
        assertEquals("(html*(head*(title(\"T\")),body*(p(\"one\"),p(\"two & <x> \u00a0\"),"
            + "ul(li(\"a\"),li(\"b\")),table(tbody*(tr(td(\"c\"),td(\"d\")))))))",
            parse("<title>T</title><p>one<p>two &amp; &lt;x&gt; &nbsp;<ul><li>a<li>b</ul>"
                + "<table><tr><td>c<td>d</table>"));
    }

    @Test
    public void tablesImplyTheirParts() throws IOException {
        // text in a table goes before it; rows and cells close each other
        assertEquals("(html*(body*(\"junk\",table(tbody*(tr(td(\"1\")),tr(td(\"2\",p(\"p\"))))),\"after\")))",
            parse("<table>junk<tr><td>1</td><tr><td>2<p>p</table>after"));
        // a cell right in a table gets a row in the second pass
        assertEquals("(html*(body*(table(tbody*(tr*(td(\"x\")))))))", parse("<table><td>x</table>"));
        // an end tag does not close an element outside the table
        assertEquals("(html*(body*(b,table(tbody*(tr(td(\"x\")))),\"y\")))",
            parse("<b><table><tr><td></b>x</table>y"));
    }

    @Test
    public void listsAndBlocks() throws IOException {
        assertEquals("(html*(body*(ul(li*(\"text\"),li(\"x\",p(\"para\")),li(\"y\")))))",
            parse("<ul>text<li>x<p>para<li>y</ul>"));
        assertEquals("(html*(body*(ol(li(\"a\",ol(li(\"b\"))),li(\"c\")))))",
            parse("<ol><li>a<ol><li>b</ol><li>c</ol>"));
        assertEquals("(html*(body*(dl(dt(\"t\"),dd(\"d\"),dt(\"t2\")))))", parse("<dl><dt>t<dd>d<dt>t2</dl>"));
        // a block ends a paragraph; a link may hold one
        assertEquals("(html*(body*(p(\"a\"),div(\"b\"),\"c\",a(\"l\",p(\"in\")))))",
            parse("<p>a<div>b</div>c<a href=x>l<p>in</a>"));
    }

    @Test
    public void secondBodyIsMerged() throws IOException {
        // The second body tag's bgcolor red lands on the single body as #ff0000, and its text y
        // joins the open p.
        DDocument doc = dom.createDDocument(null, true);
        Lex2 lex = new Lex2(new DOMBuilder(doc, null));
        lex.setReader(new StringReader("<p>x<body bgcolor=red>y"));
        lex.parse();
        assertEquals("(html*(body*(p(\"x\",\"y\"))))", tree(doc));
        assertEquals("#ff0000", doc.getDBody().getAttribute(12));
    }

    @Test
    public void charsetFromMetaRereadsThePage() throws IOException {
        DDocument doc = dom.createDDocument(null, true);
        Lex2 lex = new Lex2(new DOMBuilder(doc, null));
        byte[] page = ("<html><head><meta http-equiv=Content-Type content=\"text/html; charset=utf-8\">"
            + "</head><body>caf\u00e9</body></html>").getBytes("UTF-8");
        // The stream is first read as ISO8859_1. The meta's utf-8 charset makes the page read
        // again, so the two UTF-8 bytes of é decode as one char.
        lex.initFromStream(new ByteArrayInputStream(page), "ISO8859_1");
        lex.parse();
        // html and head carry no * here because the page writes them itself.
        assertEquals("(html(head(meta),body(\"caf\u00e9\")))", tree(doc));
        // The replace accepts both the utf8 and the utf-8 spelling of the encoding name.
        assertEquals("utf-8", lex.getEncoding2().toLowerCase().replace("utf8", "utf-8"));
    }
}
