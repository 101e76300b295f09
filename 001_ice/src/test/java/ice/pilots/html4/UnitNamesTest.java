/*
 * Tests parseRule, which turns one CSS declaration into a chain of LengthValue linked by next, one
 * value for each longhand when the property is a shorthand. It also tests toPixels, nameOf,
 * applyRule and resolveFontSize. The numeric kind and type codes are checked as the parser returns
 * them. applyRule is fed each value of a chain in turn; it writes BoxStyle2 fields, resolving
 * values against the parent style at a scale of 256.
 */
package ice.pilots.html4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.util.Vector;

import org.junit.Test;

/**
 * CSS value parsing and the writing of values into BoxStyle2.
 */
public class UnitNamesTest {

    /**
     * Puts the name and then the value in one array; for width and auto it is widthauto, with the
     * name in chars 0 to 4 and the value starting at 5, 4 chars long. Tests expect null for an
     * unknown property or a bad value.
     */
    private static LengthValue parse(String name, String value) {
        char[] c = (name + value).toCharArray();
        return UnitNames.parseRule(null, c, 0, name.length(), name.length(), value.length());
    }

    /**
     * Length of a chain; 0 for null.
     */
    private static int count(LengthValue v) {
        int n = 0;
        for (; v != null; v = v.next) {
            n++;
        }
        return n;
    }

    @Test
    public void lengthsAndUnits() {
        LengthValue v = parse("margin-left", "12px");
        assertEquals(61, v.kind);
        assertEquals(-7, v.type);
        assertEquals("12px", v.toString());
        assertEquals(-5, parse("width", "1.5em").type);
        assertEquals("1.5em", parse("width", "1.5em").toString());
        assertEquals("50%", parse("width", "50%").toString());
        assertEquals(-12, parse("width", "2pc").type);
        assertEquals("auto", parse("width", "auto").toString());
        assertNull(parse("width", "12qq"));
        assertNull(parse("no-such", "1px"));
        // px scale by scale/256, em by the font size, in = 96px
        assertEquals(24, UnitNames.toPixels(parse("width", "12px"), 10, 512));
        assertEquals(15, UnitNames.toPixels(parse("width", "1.5em"), 10, 256));
        assertEquals(96, UnitNames.toPixels(parse("width", "1in"), 10, 256));
        assertEquals(16, UnitNames.toPixels(parse("width", "12pt"), 10, 256));
    }

    @Test
    public void colours() {
        // Hex, integer rgb() and percentage rgb() all parse, with 100% giving 255; short #f00 gets
        // its own type, while rgb() with two arguments and an unknown name give null.
        assertEquals(new Color(255, 0, 0), parse("color", "#ff0000").value);
        assertEquals(new Color(0, 0, 255), parse("color", "rgb(0, 0, 255)").value);
        assertEquals(new Color(255, 0, 0), parse("color", "rgb(100%,0%,0%)").value);
        assertEquals(-2, parse("color", "#f00").type);
        assertEquals(7, parse("background-color", "transparent").type);
        assertNull(parse("color", "rgb(1,2)"));
        assertNull(parse("color", "notacolour"));
    }

    @Test
    public void shorthandsExpandIntoLonghands() {
        // two values: top/bottom then right/left
        LengthValue m = parse("margin", "1px 2px");
        assertEquals(4, count(m));
        assertEquals("margin-top", UnitNames.nameOf(m.kind));
        assertEquals("1px", m.toString());
        assertEquals("margin-right", UnitNames.nameOf(m.next.kind));
        assertEquals("2px", m.next.toString());
        assertEquals("2px", m.next.next.next.toString());
        assertNull(parse("padding", "1px 2px 3px 4px 5px"));

        LengthValue b = parse("border", "1px solid red");
        assertEquals(12, count(b));
        // A side shorthand given only a style first fills in the width with medium; two widths for
        // one side are rejected.
        LengthValue bl = parse("border-left", "dashed");
        assertEquals("border-left-width", UnitNames.nameOf(bl.kind));
        assertEquals("medium", bl.toString());
        assertEquals("dashed", bl.next.toString());
        assertNull(parse("border-left", "1px 2px"));

        // Six values, with font-family last keeping the whole list text, quotes included; bold
        // alone, with no size or family, is rejected.
        LengthValue f = parse("font", "italic bold 12px/14px \"Times New Roman\", serif");
        assertEquals(6, count(f));
        LengthValue fam = f;
        while (fam.next != null) {
            fam = fam.next;
        }
        assertEquals("font-family", UnitNames.nameOf(fam.kind));
        assertEquals("\"Times New Roman\", serif", fam.value);
        assertNull(parse("font", "bold"));

        LengthValue ls = parse("list-style", "square inside");
        assertEquals(99, ls.type);
        assertEquals(117, ls.next.type);

        // The background parts come out in order: color, then the image with its quotes stripped,
        // then the repeat.
        LengthValue bg = parse("background", "#fff url('a b.png') no-repeat");
        assertEquals(Color.white, bg.value);
        assertEquals("a b.png", bg.next.value);
        assertEquals(12, bg.next.next.type);
    }

    @Test
    public void importantInheritCountersAndContent() {
        // a trailing !important is cut off: the declaration applies as an ordinary one
        assertEquals(4, count(parse("margin", "1px !important")));
        assertEquals(0, parse("color", "inherit").type);
        // The counter Vector alternates names and numbers: an explicit 2 is kept, a name with no
        // number gets 1 for counter-increment and 0 for counter-reset.
        LengthValue c = parse("counter-increment", "item 2 other");
        assertEquals(-13, c.type);
        Vector pairs = (Vector) c.value;
        assertEquals("item", pairs.elementAt(0));
        assertEquals(new Integer(2), pairs.elementAt(1));
        assertEquals("other", pairs.elementAt(2));
        assertEquals(new Integer(1), pairs.elementAt(3));
        assertEquals(new Integer(0), ((Vector) parse("counter-reset", "item").value).elementAt(1));
        assertEquals(8, parse("counter-reset", "none").type);
        assertEquals("counter(item)", parse("content", "counter(item)").value);
        assertEquals(-1, parse("content", "'x'").type);
    }

    @Test
    public void applyWritesTheLayoutFields() {
        PageData pd = null;
        BoxStyle2 parent = new BoxStyle2(pd, null);
        // 10 is the size that em and percentage font sizes resolve against.
        parent.fontSize = 10;
        BoxStyle2 s = new BoxStyle2(pd, parent);
        String[][] decls = {{"display", "none"}, {"position", "absolute"}, {"margin-left", "5px"},
                            {"padding-top", "3px"}, {"border-top-style", "dotted"},
                            {"border-bottom-width", "thick"}, {"width", "50%"},
                            {"visibility", "hidden"}, {"float", "right"}, {"text-align", "center"},
                            {"vertical-align", "middle"}, {"list-style-type", "upper-roman"},
                            {"font-weight", "bold"}, {"background-color", "#00ff00"}};
        for (int i = 0; i < decls.length; i++) {
            // Each value of a shorthand chain is applied in order, the way a style sheet applies
            // them.
            for (LengthValue v = parse(decls[i][0], decls[i][1]); v != null; v = v.next) {
                UnitNames.applyRule(s, v, 256, parent);
            }
        }
        assertEquals(8, s.display);
        assertEquals(126, s.position);
        assertEquals(5, s.marginLeft);
        assertEquals(3, s.paddingTop);
        assertEquals(148, s.borderTopStyle);
        assertEquals(5, s.borderBottomWidth);
        // The percentage width is kept as the number 50, not converted to pixels.
        assertEquals(50, s.width);
        assertTrue((s.dirtyFlags & 0x100000) != 0);
        assertEquals(0, s.flags & 0x21);
        assertEquals(2, s.floatMode);
        assertEquals(2, s.textAlign);
        assertEquals(144, s.verticalAlign);
        assertEquals(103, s.listStyleType);
        assertTrue((s.fontStyle & Font.BOLD) != 0);
        assertEquals(new Color(0, 255, 0), s.backgroundColor);
        // a rect() that the style sheet leaves unclosed runs to the end of the value
        UnitNames.applyRule(s, parse("clip", "rect(1px 2px 3px 4px"), 256, parent);
        assertEquals("rect(1px, 2px, 3px, 4px)", s.clipRect.toString());

        // em font sizes are taken from the parent, so applying twice does not compound
        LengthValue em = parse("font-size", "2em");
        UnitNames.applyRule(s, em, 256, parent);
        UnitNames.applyRule(s, em, 256, parent);
        // 2em of the parent's 10 gives 20 each time; resolving against s itself would give 40 on
        // the second call.
        assertEquals(20, s.fontSize);
        // 150% of the parent's 10 is 15.
        assertEquals(15, UnitNames.resolveFontSize(pd, parse("font-size", "150%"), parent, 256));
    }
}
