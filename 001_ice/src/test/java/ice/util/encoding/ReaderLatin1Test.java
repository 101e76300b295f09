/*
 * Checks the Latin-1 reader's 1252 mode against the JDK charset, and checks that skip on
 * ReaderLatin1 and ReaderUTF8 returns the count really skipped, then 0 once the stream is used up.
 */
package ice.util.encoding;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class ReaderLatin1Test {

    @Test
    public void win1252ModeMapsTheBytes80To9F() throws Exception {
        byte[] bytes = new byte[] {(byte) 0x80, (byte) 0x93, 'a', (byte) 0x94, (byte) 0x81, (byte) 0xe9};
        ReaderLatin1 r = new ReaderLatin1(new ByteArrayInputStream(bytes));
        r.setWin1252Mode();
        char[] out = new char[8];
        int n = r.read(out, 0, out.length);
        // The JDK decodes the unassigned byte 0x81 to U+FFFD, while the expected text keeps
        // U+0081, so the reader must pass that byte through as plain Latin-1.
        assertEquals(new String(bytes, "windows-1252").replace('\ufffd', '\u0081'), new String(out, 0, n));
    }

    @Test
    public void skipAtTheEndSkipsNothing() throws Exception {
        ReaderLatin1 r = new ReaderLatin1(new ByteArrayInputStream(new byte[] {'a', 'b'}));
        assertEquals(2, r.skip(5));
        assertEquals(0, r.skip(5));
        ReaderUTF8 u = new ReaderUTF8(new ByteArrayInputStream(new byte[] {'a', 'b'}));
        assertEquals(2, u.skip(5));
        assertEquals(0, u.skip(5));
    }
}
