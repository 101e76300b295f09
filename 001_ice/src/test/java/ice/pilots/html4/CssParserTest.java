/*
 * Drives CssParser through its callback interface on small sheets and flattens the events into a
 * string, so one string compare checks both the order and the content of the events. A recorder
 * turns each callback into a short token, and a helper parses a sheet and returns the joined
 * tokens. A third test feeds a style-attribute string to the parser with CssRuleCollector as the
 * callback, then walks the declaration list the collector builds.
 */
package ice.pilots.html4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.StringReader;

import org.junit.Test;

/**
 * CssParser's events, and the declaration list CssRuleCollector builds from a style attribute.
 */
public class CssParserTest {

    /** Writes each event as a short token, so the order can be compared as one string. */
    private static class Recorder implements CssCallback {
        StringBuffer out = new StringBuffer();
        public void startStylesheet() {}
        public void endStylesheet() { out.append("$"); }
        public void atRule(char[] c, int s, int l) { out.append("@" + new String(c, s, l).trim() + " "); }
        public void startBlock() { out.append("{{ "); }
        public void endBlock() { out.append("}} "); }
        public void startSelector() { out.append("<"); }
        public void endSelector() { out.append("> "); }
        public void selectorCombinator(char c) { out.append("'" + c + "'"); }
        /**
         * A type selector with a nonzero o gets "|o" appended; the test expects o to be 4 for
         * "svg|rect", which is the length of "svg|".
         */
        public void typeSelector(char[] c, int s, int l, int o) { out.append("T" + new String(c, s, l) + (o > 0 ? "|" + o : "")); }
        public void classSelector(char[] c, int s, int l) { out.append("." + new String(c, s, l)); }
        public void idSelector(char[] c, int s, int l) { out.append("#" + new String(c, s, l)); }
        public void pseudoSelector(char[] c, int s, int l) { out.append(":" + new String(c, s, l)); }
        public void attributeSelector(char[] c, int s, int l) { out.append("[" + new String(c, s, l) + "]"); }
        public void startDeclBlock() { out.append("{ "); }
        public void endDeclBlock() { out.append("} "); }
        public void declaration(char[] c, int s, int l, int vs, int vl) {
            out.append(new String(c, s, l) + "=" + new String(c, vs, vl) + "; ");
        }
    }

    /**
     * Each call uses a fresh parser and recorder, so no events carry over between sheets.
     */
    private static String events(String css) throws Exception {
        Recorder r = new Recorder();
        CssParser p = new CssParser();
        p.setLexCallback(r);
        p.setReader(new StringReader(css));
        p.parse();
        return r.out.toString();
    }

    @Test
    public void selectorsCombinatorsAndDeclarations() throws Exception {
        // The comma splits two selector groups, with a child combinator in the first and a
        // descendant (space) in the second; the blanks around the colon are dropped, and a
        // multi-word value stays whole.
        assertEquals("<Tul'>'Tli.a[lang|=\"en\"]:first-child> <#x' 'Tp> { color=red; margin=1px 2px; } $",
                     events("ul > li.a[lang|=\"en\"]:first-child, #x p { color: red; margin : 1px 2px }"));
        // A semicolon inside quotes does not end the declaration, and the value is reported
        // without its quotes.
        assertEquals("<Tsvg|rect|4> { content=a;b; } $", events("svg|rect { content: 'a;b' }"));
        // The apostrophe inside double quotes does not open a string, so the next rule still
        // parses.
        assertEquals("<Tp> { content=it's; } <Th1> { color=red; } $", events("p { content: \"it's\" } h1 { color: red }"));
    }

    @Test
    public void atRulesCommentsAndMediaBlocks() throws Exception {
        // The comment yields no event, the @import text runs up to its semicolon, an empty rule
        // still gives an empty declaration block, and @media content is wrapped in block events.
        assertEquals("@import url(a.css) print <Tp> { } @media print {{ <Tp> { margin=0; } }} $",
                     events("/* c */ @import url(a.css) print; p {} @media print { p { margin: 0 } }"));
    }

    /** A style attribute: unknown properties and bad values are dropped, later ones come first. */
    @Test
    public void inlineStyleDeclarations() {
        CssRuleCollector rc = new CssRuleCollector(null);
        CssParser p = new CssParser();
        p.setLexCallback(rc);
        // The padding shorthand expands into four entries; bogus and 12qq are dropped, so five
        // entries remain.
        p.parseInlineDeclaration("color: #00f; bogus: 1px; width: 12qq; padding: 1px 2px");
        LengthValue v = rc.takeDeclarations();
        assertEquals("padding-top", UnitNames.nameOf(v.kind));
        // Four steps on from padding-top reaches color, which was declared first and so sits last
        // in the list.
        v = v.next.next.next.next;
        assertEquals("color", UnitNames.nameOf(v.kind));
        assertEquals("#0000ff", v.toString());
        assertNull(v.next);
        // A second take returns null, so taking the list also empties the collector.
        assertNull(rc.takeDeclarations());
    }
}
