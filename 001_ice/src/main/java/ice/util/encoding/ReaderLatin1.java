package ice.util.encoding;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
Reads bytes from stream assuming they are single-byte characters and
converts them to unicode characters.
In win1252 mode the bytes 0x80-0x9F are mapped as in windows-1252
instead of to the unicode chars 0x80-0x9F.
*/
public class ReaderLatin1 extends Reader {
    private boolean win1252Mode;

    private boolean feedBuffer() throws IOException {
        int k = source.read(buf, 0, buf.length);
        if (k >= 0) {
            pos = 0;
            limit = k;
        }
        else {
            return false;
        }
        return true;
    }

    public void close() throws IOException {
        source.close();
    }

    public long skip(long n) throws IOException {
        if (n > 0) {
            if (pos == limit) {
                if (!feedBuffer()) {
                    return 0;
                }
            }
            int m = limit - pos;
            if (n > m) {
                n = m;
                pos = limit;
            }
            else {
                pos += (int)n;
            }
        }
        else {
            return 0;
        }
        return n;
    }

    public int read(char[] dst, int dstOffs, int chrUnits) throws IOException {
        if (chrUnits <= 0) {
            return 0;
        }

        if (pos == limit) {
            if (!feedBuffer()) {
                return -1;
            }
        }
        byte[] src = buf;
        int m = limit - pos;
        if (chrUnits > m) {
            chrUnits = m;
        }
        int k = chrUnits;
        int srcOffs = pos;
        do {
            {
                int c1;
                if ((c1 = (0xFF & src[srcOffs++])) < 0x80) {
                    // that's the most frequent case
                }
                else if (win1252Mode
                         && 0x80 <= c1
                         && c1 <= 0x9f) {
                    c1 = CharIO.mapWin1252_128_159_toUnicode(c1);
                }
                dst[dstOffs++] = (char)c1;
            }
        }while (--k != 0);

        //since no error was occured, we may commit positions
        {
            pos = srcOffs;
        }
        return chrUnits;
    }




    public int read() throws IOException {
        int c1;
        if (pos == limit) {
            if (!feedBuffer()) {
                return -1;
            }
        }
        if ((c1 = (0xFF & buf[pos++])) < 0x80) {
            // already done
        }
        else if (win1252Mode
                 && 0x80 <= c1
                 && c1 <= 0x9f) {
            c1 = CharIO.mapWin1252_128_159_toUnicode(c1);
        }
        return c1;
    }






    public boolean ready() throws IOException {
        return (pos != limit)
               || (source.available() > 0);
    }


    /**
     * Makes the bytes 0x80-0x9f be read as windows-1252 characters
     * instead of the unicode chars 0x80-0x9f.
     */
    public final void setWin1252Mode() {
        win1252Mode = true;
    }

    private byte[] buf;

    private InputStream source;

    public ReaderLatin1(InputStream source, int bufSize) {
        this.source = source;
        this.buf = new byte[bufSize];
    }

    public ReaderLatin1(InputStream source) {
        this(source, 4096);
    }

    private int limit;

    private int pos;
}
