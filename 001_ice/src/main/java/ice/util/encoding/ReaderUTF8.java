/*
 * Decodes a byte stream as UTF-8 into 16-bit chars through a private buffer. The buffer is
 * refilled by feedBuffer whenever the pos/limit window is empty. Each read or skip takes one lead
 * byte and hands non-ASCII lead bytes to decodeMultiByte, which consumes continuation bytes and
 * may itself refill the buffer when a character spans a refill. Malformed input either throws or
 * becomes '?' depending on throwOnBadUTF8, which the constructor turns on and CharIO turns off.
 * Values above 0xFFFF become NONJAVA_CHAR_MARK.
 */
package ice.util.encoding;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * Reads UTF-8 encoded text.
 * This class can handle the situations when
 * there are some illegal UTF-8 bytes in the stream, by
 * replacing them with question marks, if throwing on bad
 * UTF-8 is switched off. Characters above 0xFFFF are
 * replaced with inverted question marks.
 */
public class ReaderUTF8 extends Reader {
    public static final int NONJAVA_CHAR_MARK = 0xbf;
    public static final int BROKEN_UTF8_CHAR_MARK = '?';


    private int nonJavaChar(int x) throws IOException {
        return NONJAVA_CHAR_MARK;
    }
    /**
     * The longest sequence the decoder accepts is a lead byte plus five continuation bytes, and
     * ready() relies on this length.
     */
    public static final int LONGEST_UTF8_CHAR_BYTES_LENGTH = 6;

    /**
     * Reached when the stream ends in the middle of a character, which is handled like any other
     * malformed sequence.
     */
    private int truncatedChar(int x, int x0, int min) throws IOException {
        return badUtf8();
    }

    private int badUtf8() throws IOException {
        if (this.throwOnBadUTF8) {
            throw new IOException("Bad UTF-8 bytes");
        }
        else {
            return BROKEN_UTF8_CHAR_MARK;
        }
    }


    /**
     * Read multibyte character. When the method is invoked,
     * the lead byte has been already consumed.
     */
    private final int decodeMultiByte(int b0) throws IOException {
        int b1;
        if ((b0 & 0xC0) != 0xC0) {
            // continuation byte without a lead byte
            return badUtf8();
        }
        int result;
        int n0;
        int min;
        if ((b0 & 0x20) == 0) {
            b0 &= 0x1F;
            n0 = 1;
            min = 0x80;
        }
        else if ((b0 & 0x10) == 0) {
            b0 &= 0xF;
            n0 = 2;
            min = 0x800;
        }
        else if ((b0 & 0x8) == 0) {
            b0 &= 0x7;
            n0 = 3;
            min = 0x10000;
        }
        else if ((b0 & 0x4) == 0) {
            b0 &= 0x3;
            n0 = 4;
            min = 0x200000;
        }
        else if ((b0 & 0x2) == 0) {
            b0 &= 0x1;
            n0 = 5;
            min = 0x4000000;
        }
        else {
            return badUtf8();
        }
        result = b0;

        utf8_bytes:
        do {
            // The next byte is only peeked, and pos advances after validation. When the buffer is
            // empty it is refilled here, so a character split across two stream reads is still
            // decoded whole.
            if (this.pos != this.limit) {
                b1 = buf[this.pos];
            }
            else if (!feedBuffer()) {
                return truncatedChar(result, n0, min);
            }
            else {
                b1 = buf[this.pos];
            }
            if ((b1 & 0xC0) == 0x80) {
                // OK, it's the same character
            }
            else {
                // illegal following byte for the UTF-8 encoding; left unread
                return badUtf8();
            }
            result = (result << 6) | (b1 & 0x3F);
            ++this.pos;
            if (--n0 == 0) {
                // An overlong or too-large value replaces the result with the error or mark value,
                // and the bytes stay consumed.
                if (result < min) {
                    result = badUtf8();
                }
                else if (result > 0xFFFF) {
                    result = nonJavaChar(result);
                }
                break utf8_bytes;
            }
        }while (true); //utf8_bytes
        return result;
    }

    private boolean feedBuffer() throws IOException {
        // Callers refill only when pos == limit, because the read overwrites buf from index 0.
        // This returns false only at end of stream.
        int k = source.read(buf, 0, buf.length);
        if (k >= 0) {
            this.pos = 0;
            this.limit = k;
        }
        else {
            return false;
        }
        return true;
    }

    public void close() throws IOException {
        this.source.close();
    }

    /**
     * Skips whole characters, decoding multi-byte ones to consume the right number of bytes. It
     * stops at the end of the buffered bytes, so it may skip fewer than requested and returns the
     * count actually skipped, 0 at end of stream.
     */
    public long skip(long chars) throws IOException {
        if (chars == 0) {
            return 0L;
        }

        int b0, b1;
        if (this.pos != this.limit) {
            b1 = buf[this.pos];
        }
        else if (!feedBuffer()) {
            return 0L;
        }
        else {
            b1 = buf[this.pos];
        }
        long k = chars;
        do {
            b0 = (b1 & 0xFF);
            ++this.pos;
            if ((b0 & 0x80) != 0) {
                decodeMultiByte(b0);
            }
            --chars;
            if (chars == 0
                    || this.pos == this.limit) {
                break;
            } // if
            b1 = buf[this.pos];
        }while (true);
        return k - chars;
    }


    /**
     * Fills dst until chrUnits chars are written or the buffered bytes run out, so a call refills
     * at most at its start or inside a split multi-byte character. It returns -1 only when the
     * stream is already at its end.
     */
    public int read(char[] dst, int dstOffs, int chrUnits) throws IOException {
        if (chrUnits == 0) {
            return 0;
        }

        if (this.pos == this.limit && !feedBuffer()) {
            return -1;
        }
        int dstStart = dstOffs;
        int dstUnTill = dstOffs + chrUnits;
        do {
            int b0 = buf[this.pos++];
            // negative byte: a multibyte char or broken UTF-8 byte
            int ch = b0 >= 0 ? b0 : decodeMultiByte(b0);
            dst[dstOffs++] = (char)ch;
        }while (dstOffs != dstUnTill && this.pos != this.limit);
        return dstOffs - dstStart;
    }




    public int read() throws IOException {
        int b1;
        if (this.pos != this.limit) {
            b1 = buf[this.pos];
        }
        else if (!feedBuffer()) {
            return -1;
        }
        else {
            b1 = buf[this.pos];
        }
        ++this.pos;
        int x;
        // Masking to 0..255 makes the ASCII test a simple comparison, and decodeMultiByte sees the
        // same low bits either way.
        if ((x = (b1 & 0xFF)) < 0x80) {
            // ASCII
        }
        else {
            x = decodeMultiByte(x);
        }
        return x;
    }


    public boolean ready() {
        int len = this.limit - this.pos;
        // With at least six bytes buffered, any sequence can be decoded without touching the
        // stream.
        if (6 <= len)            // maximum bytes per UTF-8 char
        {
            return true;
        }
        else {
            try {
                // Otherwise the reader is ready only if the stream reports enough bytes to
                // complete a longest sequence. A failing available() counts as not ready.
                int dif = LONGEST_UTF8_CHAR_BYTES_LENGTH - len;
                if (this.source.available() >= dif) {
                    return true;
                }
            }catch (IOException ignored) {
            }
            return false;
        }
    }

    private boolean throwOnBadUTF8;

    public void setThrowOnBadUTF8(boolean throwon) {
        this.throwOnBadUTF8 = throwon;
    }

    public boolean isThrowOnBadUTF8() {
        return this.throwOnBadUTF8;
    }

    private byte[] buf;

    private InputStream source;

    /**
     * Constructs a buffered reader.
     */
    public ReaderUTF8(InputStream source, int bufSize) {
        this.source = source;
        this.buf = new byte[bufSize];

        // The reader throws on bad UTF-8 by default, and setThrowOnBadUTF8(false) switches to '?'
        // replacement.
        setThrowOnBadUTF8(true);

    }

    /**
     * Constructs a buffered reader.
     */
    public ReaderUTF8(InputStream source) {
        this(source, CharIO.DEFAULT_DECODING_BUFFER_SIZE);

    }


    /**
     * Current read position and end of the valid data in buf.
     */
    private int pos, limit;

}
