package ice.pilots.html4;

import ice.dombase.LexBase;
import ice.util.ICEException;
import ice.util.encoding.CharIO;
import ice.util.memory.MemoryManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * A lexer that keeps the first bytes of its input stream so that
 * reading can start over with another charset when the document
 * declares one.
 */
public final class Lex2 extends LexBase {

    private final ProgressDetail progress = new ProgressDetail();

    String encoding;

    private static final int CHAR_BUF_SIZE = 4096;

    private static final int BYTE_BUF_SIZE = 512;

    private String pendingCharset;

    private int byteCount, byteReadPos;

    private byte[] byteBuf;

    /**
     * Make sure we haven't used up the memory budget.
     */
    protected void beforeStep() throws IOException {
        // Memory is checked once every 201 steps. resetForSource zeroes the counter, so the first
        // step after a restart checks.
        if (memoryCheckCounter > 0) {
            memoryCheckCounter--;
        } else {
            MemoryManager memoryManager = MemoryManager.getInstance();
            if (memoryManager.isLowMemory()) {
                throw new ICEException(1, 3, 2);
            }
            memoryCheckCounter = 200;
        }
    }

    protected void swapBuffer(char[] buf, int mark, int bufEnd) {
        super.swapBuffer(buf, mark, bufEnd);
        // Apply a queued charset change once back at the top nesting level.
        if (lexerNestingLevel == 1 && pendingCharset != null) {
            resetForSource(pendingCharset);
            pendingCharset = null;
        }
    }

    private static String stripQuotes(String quoted) {
        if (quoted != null) {
            int len = quoted.length();
            if (len == 0) {
                quoted = null;
            } else {
                char qch0 = quoted.charAt(0);
                char qchN = quoted.charAt(len - 1);
                // Each end loses one quote character on its own: "utf-8" and 'utf-8 both give
                // utf-8, while a lone quote or an empty string gives null.
                if (qch0 == '"' || qch0 == '\'' || qchN == '"'
                        || qchN == '\'') {
                    int pos0 = (qch0 == '"' || qch0 == '\'') ? 1 : 0;
                    int posN = (qchN == '"' || qchN == '\'') ? len - 1
                            : len;
                    quoted = (pos0 >= posN) ? null : quoted.substring(
                            pos0, posN);
                }
            }
        }
        return quoted;
    }

    private void applyEncoding(String charset) {
        String s = stripQuotes(charset);
        // The lexer itself is the byte source, so the reader gets the buffered bytes before the
        // stream.
        Reader r = CharIO.createInputStreamReader(this, s);
        if (r == null) {
            // A charset that yields no reader falls back to ISO8859_1.
            s = "ISO8859_1";
            r = CharIO.createInputStreamReader(this, s);
        }
        if (r instanceof InputStreamReader) {
            InputStreamReader isr = (InputStreamReader) r;
            // The stored name is the reader's own, which can differ from the spelling that was
            // requested.
            s = isr.getEncoding();
        }
        encoding = s;
        setReader(r);
    }

    private void setByteSource(byte[] buf, int nBytes,
            InputStream istream) {
        byteBuf = buf;
        byteCount = nBytes;
        sourceInputStream = istream;
    }

    void resetForSource(String charset) {
        // We have to set up the lexer to read from scratch
        // with new encoding. Lots of details get reset.
        if (sourceInputStream != null && hasByteSource()) {
            // The byte position is rewound before the new reader is created, so that reader starts
            // at byte 0.
            resetByteRead();
            applyEncoding(charset);
            mark = 0;
            bufEnd = 0;
            lexerState = 0;
            done = false;
            inputReadProgress = 0;
            memoryCheckCounter = 0;
            lineNumber = 0;
            parsedBuffer.setLength(0);
        }
    }

    boolean queueEncoding(String charset) {
        boolean accepted = false;
        /*
         * Ignore the request if the charsets agree or we don't have
         * a stream to re-read from.
         */
        if (!charset.equals(encoding) && sourceInputStream != null
                && hasByteSource()) {
            pendingCharset = charset;
            accepted = true;
        }
        return accepted;
    }

    String getEncoding2() {
        return encoding;
    }

    protected void readInput(int want) throws IOException {
        final int oldReadProgress = inputReadProgress;
        super.readInput(want);
        // The same ProgressDetail is reused for every report, so a listener must copy what it
        // keeps. The offset points at the new characters: 100 read ending at bufEnd 300 start at
        // 200.
        progress.numCharacters = (inputReadProgress - oldReadProgress);
        progress.offset = bufEnd - progress.numCharacters;
        progress.characters = char_buf;
        progress.encoding = encoding;
        ProgressListener cb = (ProgressListener) callback;
        cb.progress(inputReadProgress, progress);
    }

    /**
     * Buffers up to BYTE_BUF_SIZE bytes from 'istream', which are
     * returned by read() calls before the rest of the stream, and sets
     * the given encoding, or the default one if it is null.
     */
    void initFromStream(InputStream istream, String charset) {
        byte[] buf = new byte[BYTE_BUF_SIZE];
        int amountRead = 0;
        try {
            // A read that returns 0 loops again. Reading stops at 512 bytes or at end of stream.
            while (true) {
                int n = istream.read(buf, amountRead, BYTE_BUF_SIZE
                        - amountRead);
                if (n < 0) {
                    break;
                }
                amountRead += n;
                if (amountRead == BYTE_BUF_SIZE) {
                    break;
                }
            }
        } catch (IOException ex) {
            // Keep whatever was read before the error.
        }
        setByteSource(buf, amountRead, istream);
        if (charset == null) {
            charset = CharIO.getDefaultEncoding();
        }
        applyEncoding(charset);
    }

    public long skip(long n) throws IOException {
        if (byteReadPos < 0) {
            // must already be streaming from charset source
            return super.skip(n);
        } else {
            // first stream all of the FAKE bytes from byteBuf
            int nFake = byteCount - byteReadPos;
            // The first call after the buffer is used up switches to the stream and drops the
            // buffer, so resetForSource can no longer rewind.
            if (nFake == 0) {
                byteReadPos = -1; // no longer in byte mode
                byteBuf = null;
                return super.skip(n);
            } else {
                int nOut = (nFake < n) ? nFake : (int) n;
                byteReadPos += nOut;
                return nOut;
            }
        }
    }

    public int read(byte[] buf, int off, int len) throws IOException {
        if (byteReadPos < 0) {
            // must already be streaming from charset source
            return super.read(buf, off, len);
        } else {
            // first stream all of the FAKE bytes from byteBuf
            int nFake = byteCount - byteReadPos;
            if (nFake == 0) {
                byteReadPos = -1; // no longer in byte mode
                byteBuf = null;
                return super.read(buf, off, len);
            } else {
                // One call never mixes buffered and stream bytes: with 12 buffered bytes left, a
                // request for 100 returns 12.
                int nOut = (len > nFake) ? nFake : len;
                System.arraycopy(byteBuf, byteReadPos, buf, off, nOut);
                byteReadPos += nOut;
                return nOut;
            }
        }
    }

    public int read() throws IOException {
        if (byteReadPos < 0) {
            // must already be streaming from charset source
            return super.read();
        } else {
            // first stream all of the FAKE bytes from byteBuf
            if (byteReadPos == byteCount) {
                byteReadPos = -1; // no longer in byte mode
                byteBuf = null;
                return super.read();
            }
            // Masking yields 0 to 255, so a buffered byte of -1 is not taken for end of stream.
            return 0xFF & (int) byteBuf[byteReadPos++];
        }
    }

    public int available() throws IOException {
        if (byteReadPos >= 0) {
            // In byte mode only the buffered bytes are counted.
            return byteCount - byteReadPos;
        }
        return super.available();
    }

    public void close() throws IOException {
        if (byteReadPos >= 0) {
            byteReadPos = -1;
            byteBuf = null;
        }
        super.close();
    }

    void resetByteRead() {
        byteReadPos = 0;
    }

    boolean hasByteSource() {
        // Return true only if we have to return bytes from the initial
        // sniff buffer before continuing to read from the actual
        // InputStream from the position at which reading should
        // resume.
        return (byteReadPos >= 0);
    }

    private void ensureCapacity(int n) {
        int buflen = char_buf.length;
        if (bufEnd + n > buflen) {
            // ensure there is enough room.
            int newUsed = bufEnd - mark;
            // Characters before mark are dropped and the rest move to index 0. With 4096 chars,
            // mark 1000, bufEnd 4000 and n 200, 3200 are needed and the data shifts in place.
            // Needing 5000 doubles the buffer to 8192, and needing 9000 allocates exactly 9000.
            int needed = newUsed + n;
            if (needed <= buflen) {
                // move everything down to the bottom without resizing
                System.arraycopy(char_buf, mark, char_buf, 0, newUsed); // shift
                // down
            } else {
                // must provide greater capacity
                int newCapacity = 2 * buflen;
                if (needed > newCapacity) {
                    newCapacity = needed;
                }
                char[] tmpbuf = new char[newCapacity];
                System.arraycopy(char_buf, mark, tmpbuf, 0, newUsed); // copy
                // in old
                char_buf = tmpbuf;
            }
            mark = 0;
            bufEnd = newUsed;
        }
    }

    public void appendGeneratedContent(String generatedContent) {
        int len = generatedContent.length();
        if (len != 0) {
            // ensureCapacity may move mark to 0, so positions in char_buf taken before this call
            // may no longer be valid.
            ensureCapacity(len);
            generatedContent.getChars(0, len, char_buf, bufEnd);
            bufEnd += len;
        }
    }

    /**
     * Appends the characters of the buffer to the scan buffer.
     */
    void appendBuffer(StringBuffer b) {
        int len = b.length();
        if (len != 0) {
            ensureCapacity(len);
            b.getChars(0, len, char_buf, bufEnd);
            bufEnd += len;
        }
    }

    Lex2(ProgressListener pl) {
        super(pl);
        char_buf = new char[CHAR_BUF_SIZE];
    }
}
