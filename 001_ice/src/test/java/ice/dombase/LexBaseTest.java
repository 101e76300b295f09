/*
 * Recorder implements the callback and writes each lexer event as a marker: brackets for the
 * document, the tag name with the colon position and a slash for an empty element, @name=value for
 * attributes, T() for text and C() for raw script bodies. Lexer subclasses LexBase to grow its
 * character buffer, so a test can feed input in pieces instead of through a reader. Attributes are
 * reported before their element's start tag, so expected strings list them first. The script test
 * has Recorder append text and resume parsing from inside endElement.
 */
package ice.dombase;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.io.StringReader;

import org.junit.Test;

/**
 * The tokenizer's events and entity decoding, through a callback that
 * writes each event as a short token.
 */
public class LexBaseTest {

    static class Recorder implements LexCallbackBase {
        final StringBuffer out = new StringBuffer();
        Lexer lexer;
        /**
         * Text to insert after the closing script tag; cleared once used so it goes in only once.
         */
        String written;

        public void startDocument() { out.append("["); }
        public void startElement(LexBase l, char[] b, int p, int len, int colon, boolean empty) {
            String name = new String(b, p, len);
            // colon is shown only when positive; for 'a:b' the lexer reports 2.
            out.append("<" + name + (colon > 0 ? "#" + colon : "") + (empty ? "/" : "") + ">");
            if (name.equalsIgnoreCase("script")) {
                // Asks the lexer to take the script body as raw text up to its end tag, so '<b'
                // and '</p>' inside it are not tags.
                l.reqScriptCdata();
            }
        }
        public void elementAttribute(char[] b, int p, int len, int colon, int vp, int vlen) {
            // A value position equal to the name position marks an attribute with no value, such
            // as checked.
            out.append("@" + new String(b, p, len) + (p == vp ? "" : "=" + new String(b, vp, vlen)) + " ");
        }
        public void endElement(LexBase l, char[] b, int p, int len, int pfx) {
            out.append("</" + new String(b, p, len) + ">");
            if (written != null && new String(b, p, len).equals("script")) {
                // what document.write does from a script: append, then parse on
                lexer.append(written);
                written = null;
                try {
                    // Neither flag is set, so no extra document start or end is reported; the
                    // first flag starts the document and the second ends it.
                    lexer.parse(false, false);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        public void textCharacters(char[] b, int p, int len) { out.append("T(" + new String(b, p, len) + ")"); }
        public void cdataBody(char[] b, int p, int len) { out.append("C(" + new String(b, p, len) + ")"); }
        public void endDocument() { out.append("]"); }
        public void documentCharset(String c) {}
        public boolean isStopRequested() { return false; }
    }

    /** Lets text be appended to the scan buffer, as Lex2 does. */
    static class Lexer extends LexBase {
        Lexer(LexCallbackBase cb) { super(cb); }
        /**
         * Copies everything up to bufEnd into a larger array, appends s, and moves bufEnd to the
         * new end; char_buf and bufEnd are LexBase's fields.
         */
        void append(String s) {
            char[] b = new char[bufEnd + s.length()];
            System.arraycopy(char_buf, 0, b, 0, bufEnd);
            s.getChars(0, s.length(), b, bufEnd);
            char_buf = b;
            bufEnd = b.length;
        }
    }

    /**
     * parse() with no arguments reads the whole string and reports both the start and the end of
     * the document.
     */
    private static String lex(String html) throws IOException {
        Recorder r = new Recorder();
        Lexer l = new Lexer(r);
        l.setReader(new StringReader(html));
        l.parse();
        return r.out.toString();
    }

    @Test
    public void tagsAttributesAndRawBodies() throws IOException {
        // The comment gives no event, and the DOCTYPE is reported as an empty element named
        // !DOCTYPE.
        assertEquals("[<!DOCTYPE/>@class=x @id=a\"b @checked <p>T(Hi)<br/></p>"
            + "<script>C(if (a<b) x=\"</p>\";)</script>T(.)@xmlns:a=u <a:b#2></a:b>]",
            lex("<!DOCTYPE html><p class=x id='a\"b' checked>Hi<br/></p><!-- <b>gone</b> -->"
                + "<script>if (a<b) x=\"</p>\";</script>.<a:b xmlns:a=\"u\"></a:b>"));
        // a '<' that starts no tag is text; a declaration is a start tag named with '?'
        assertEquals("[T(a )T(< b)@version=1.0 <?xml/>]", lex("a < b<?xml version=\"1.0\"?>"));
        // "/>" makes an empty element, but a slash that ends an unquoted value is the value's
        assertEquals("[@a=1 <x/>@href=/u/ <a>T(l)</a>]", lex("<x a=\"1\"/><a href=/u/>l</a>"));
    }

    @Test
    public void entitiesAreDecoded() throws IOException {
        // Known entities decode with or without a semicolon; an unknown name and a bare '&' stay
        // as text, and '&amp;amp' decodes once; in the quoted href '&para' stays as written.
        assertEquals("[T(<&> © AB é &foo; & x &amp)@title=\"1\" @href=?a=1&para=2 <a>]",
            lex("&lt;&amp;&gt; &copy; &#65;&#x42; &eacute &foo; & x &amp;amp"
                + "<a title=&quot;1&quot; href=\"?a=1&para=2\">"));
        char[] name = "nbsp".toCharArray();
        // The name lies between the offset and the length; nbsp gives 160.
        assertEquals(160, LexBase.entityToChar(name, 0, 4));
        // An unknown name gives -1.
        assertEquals(-1, LexBase.entityToChar("nbs".toCharArray(), 0, 3));
        // A hex reference above the BMP gives its full code point, not a surrogate.
        assertEquals(0x1F600, LexBase.entityToChar("#x1F600".toCharArray(), 0, 7));
    }

    @Test
    public void appendedTextIsParsedInPieces() throws IOException {
        Recorder r = new Recorder();
        Lexer l = new Lexer(r);
        l.append("<b>x &am");
        // The input ends inside an entity and inside a tag, so nothing after 'x ' is reported yet.
        l.parse(true, false);
        // the cut entity and tag wait for the rest
        assertEquals("[<b>T(x )", r.out.toString());
        l.append("p; y</b");
        l.parse(false, false);
        l.append(">");
        // The second flag ends the document, reporting the end tag and the closing bracket.
        l.parse(false, true);
        assertEquals("[<b>T(x )T(& y)</b>]", r.out.toString());
    }

    @Test
    public void textWrittenByAScriptComesBeforeTheRest() throws IOException {
        Recorder r = new Recorder();
        Lexer l = new Lexer(r);
        r.lexer = l;
        r.written = "<i>w</i>";
        l.setReader(new StringReader("<script>s</script>after\nline"));
        l.parse();
        assertEquals("[<script>C(s)</script><i>T(w)</i>T(after\nline)]", r.out.toString());
        // lineNumber counts the one newline in 'after\nline'; the written text has none.
        assertEquals(1, l.lineNumber);
    }
}
