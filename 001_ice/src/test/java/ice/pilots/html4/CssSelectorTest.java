/*
 * Builds a small DOM by hand, parses a sheet with CSSBuilder and checks each resulting rule's
 * selector specificity and whether it matches three elements. A second test exercises the
 * declaration object behind element.style and a rule's style: setting text, reading values,
 * listing, removing and clearing. It also checks how a rule's text is written back. Nothing is
 * laid out, so no window is needed.
 */
package ice.pilots.html4;

import static org.junit.Assert.assertEquals;

import ice.storm.StormBase;

import java.io.StringReader;

import org.junit.Test;

/**
 * Style rules built by CSSBuilder from sheet text, matched against a small document.
 */
public class CssSelectorTest {

    /**
     * Creates the element and appends it at once, so every element used by the tests is inside the
     * document tree.
     */
    private static DElement add(DDocument doc, DElement parent, String tag) {
        DElement e = (DElement) doc.createElement(tag);
        parent.appendChild(e);
        return e;
    }

    @Test
    public void selectorsMatchAndRankBySpecificity() throws Exception {
        DOM dom = DOM.getInstance(new StormBase());
        DDocument doc = (DDocument) dom.createHTMLDocument("t");
        DElement div = add(doc, (DElement) doc.getBody(), "div");
        // Two classes on the div let ".a" and ".b li" match through it.
        div.setAttribute("class", "a b");
        DElement ul = add(doc, div, "ul");
        DElement li1 = add(doc, ul, "li");
        li1.setAttribute("id", "x");
        // lang "en-US" is what "li[lang|=en]" must match: the value is "en" or starts with "en-".
        li1.setAttribute("lang", "en-US");
        DElement li2 = add(doc, ul, "li");

        DStyleSheet sheet = dom.createDStyleSheet(3, null, null, null);
        // Each empty rule yields one selector to check; the @media block comes last and holds one
        // nested rule.
        new CSSBuilder(doc).build(sheet, new StringReader(
            "li {} ul > li {} div li {} .b li:first-child {} #x {} li[lang|=en] {} p li {}"
            + " li + li {} *.a {} li.a {} @media print { ul li {} }"), null);

        // selector text, specificity, matches li1, matches li2, matches div
        Object[][] expect = {
            {"li", 1, true, true, false},
            {"ul>li", 2, true, true, false},
            {"div li", 2, true, true, false},
            {".b li:first-child", 21, true, false, false},
            {"#x", 100, true, false, false},
            {"li[lang|=en]", 11, true, false, false},
            {"p li", 2, false, false, false},
            {"li+li", 2, false, true, false},
            {".a", 10, false, false, true},
            {"li.a", 11, false, false, false},
        };
        DRuleList rules = (DRuleList) sheet.getCssRules();
        // The extra rule counted here is the @media rule, which is checked after the loop.
        assertEquals(expect.length + 1, rules.getLength());
        for (int i = 0; i < expect.length; i++) {
            Selector s = ((DCSSRule) rules.item(i)).selector;
            // The selector text is used only as the assertion message, so a failure names its row.
            String text = (String) expect[i][0];
            assertEquals(text, expect[i][1], new Integer(s.specificity));
            assertEquals(text, expect[i][2], Boolean.valueOf(s.matches(li1)));
            assertEquals(text, expect[i][3], Boolean.valueOf(s.matches(li2)));
            assertEquals(text, expect[i][4], Boolean.valueOf(s.matches(div)));
        }
        DCSSRule media = (DCSSRule) rules.item(expect.length);
        assertEquals(4, media.getType());
        assertEquals(true, media.media.matchesMedium("print"));
        assertEquals(false, media.media.matchesMedium("screen"));
        assertEquals(1, media.cssRules.getLength());
    }

    /** element.style and a rule's style: set, read back, list, remove; the rule's text. */
    @Test
    public void styleDeclarationsReflectAndChange() throws Exception {
        DOM dom = DOM.getInstance(new StormBase());
        DDocument doc = (DDocument) dom.createHTMLDocument("t");
        DElement p = add(doc, (DElement) doc.getBody(), "p");
        DStyleDeclaration st = (DStyleDeclaration) p.getStyle();
        st.setCssText("color: #f00; margin: 1px 2px");
        // One color entry plus four margin longhands from the two-value shorthand makes 5;
        // margin-left takes the second value, 2px.
        assertEquals(5, st.getLength());
        assertEquals("#ff0000", st.getPropertyValue("color"));
        assertEquals("2px", st.getPropertyValue("margin-left"));
        st.setProperty("margin-left", "3em", "");
        assertEquals("3em", st.getPropertyValue("margin-left"));
        // Setting an existing longhand replaces it, so the count stays 5.
        assertEquals(5, st.getLength());
        assertEquals("color", st.removeProperty("color"));
        assertEquals(null, st.getPropertyValue("color"));
        // With color removed, the first remaining entry is margin-top, the first longhand from the
        // shorthand.
        assertEquals("margin-top", st.item(0));
        // Null text clears every declaration.
        st.setCssText(null);
        assertEquals(0, st.getLength());

        DStyleSheet sheet = dom.createDStyleSheet(3, null, null, null);
        new CSSBuilder(doc).build(sheet, new StringReader("p.x { color: red; width: 50% }"), null);
        DCSSRule rule = (DCSSRule) sheet.getCssRules().item(0);
        // The class part of the selector is written as an attribute test, and red is written as
        // hex; the first character of the text is skipped in the compare.
        assertEquals("[class~=x] {color: #ff0000; width: 50%; } ", rule.getCssText().substring(1));
        assertEquals("50%", rule.getStyle().getPropertyValue("width"));
    }
}
