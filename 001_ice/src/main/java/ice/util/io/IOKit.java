package ice.util.io;

import ice.util.Defs;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * Little IO tool kit to help particular I/O operations such as reading
 * byte buffers from streams and filling them from them.
 * @see	DataStorage
 */
public class IOKit
{
    // Default size of a chunk, 1024 * 4
    private static final int DEFAULT_BUFFER_SIZE = 0x1000;
    
    /**
     * Reads the rest of the stream into a chunk of the given size, recursing
     * with a doubled chunk when it fills up.  The returned array holds all
     * chars read, this chunk's being copied in at offset total.
     */
    private static char[] readChars(Reader stream, int total, int nbytesToRead) 
        throws IOException {
        char[] trans = new char[nbytesToRead];
        // n chars filled in this chunk
        int filled = 0;
        char[] to;

        while (true) {
            int read = stream.read(trans, filled, nbytesToRead - filled);
            if (read < 0) {
                int size = total + filled;
                // Ops, nothing read
                to = size != 0 ? new char[size] : Defs.EMPTY_CHAR_ARRAY;
                break;
            }
            filled += read;
            if (filled == nbytesToRead) {
                to = readChars(stream, total + filled, nbytesToRead * 2);
                break;
            }
        }
        System.arraycopy(trans, 0, to, total, filled);
        return to;
    }

    /**
     * Read all input from the given stream and return the chars
     * in a string object.
     */
    public static String readAllStr(Reader stream, int nbytesToRead) 
        throws IOException {
        char[] res = readChars(stream, 0, nbytesToRead);
        if (res.length == 0) {
            return "";
        }
        else {
            return new String(res);
        }
    }

    /**
     * Read all input stream, reallocating a new buffer until the size
     * of the contents are known.
     */
    public static char[] readAll(Reader stream, int nbytesToRead)
        throws IOException {
        return readChars(stream, 0, nbytesToRead);
    }

    /**
     * Reads the rest of the stream into a chunk of the given size, recursing
     * with a doubled chunk when it fills up.  The returned array holds all
     * bytes read, this chunk's being copied in at offset total.
     */
    private static byte[] readBytes(InputStream stream, int total, 
                                        int nbytesToRead) 
        throws IOException {
        byte[] trans = new byte[nbytesToRead];
        // n bytes filled in this chunk
        int filled = 0;
        byte[] to;

        while (true) {
            int read = stream.read(trans, filled, nbytesToRead - filled);
            if (read < 0) {
                int size = total + filled;
                // Ops, nothing read
                to = size != 0 ? new byte[size] : Defs.EMPTY_BYTE_ARRAY;
                break;
            }
            filled += read;
            if (filled == nbytesToRead) {
                to = readBytes(stream, total + filled, nbytesToRead * 2);
                break;
            }
        }
        System.arraycopy(trans, 0, to, total, filled);
        return to;
    }

    /**
     * Read all input stream, reallocating a new buffer until the size
     * of the contents are known.
     */
    public static byte[] readAll(InputStream stream, int nbytesToRead)
        throws IOException {
        return readBytes(stream, 0, nbytesToRead);
    }

    /**
     * Read all input stream, reallocating a new buffer until the size
     * of the contents are known.
     */
    public static byte[] readAll(InputStream stream)
        throws IOException {
        return readBytes(stream, 0, DEFAULT_BUFFER_SIZE);
    }

}
