/*
 * Writes bytes to files in two ways. An instance opens its file, truncating it, when constructed;
 * it passes write calls straight through and must be closed by the caller. The static dumpStream
 * methods write a whole file in one call and return any IOException instead of throwing it, or
 * null on success.
 */
package ice.debug;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileDump {

    private String path;
    private FileOutputStream stream;

    public void close() throws IOException {
        // The finally still closes the stream if the flush throws.
        try {
            stream.flush();
        }
        finally {
            stream.close();
        }
    }

    public void write(byte[] data, int off, int len) throws IOException {
        stream.write(data, off, len);
    }

    public FileDump(String path) throws IOException {
        this.path = null;
        stream = null;
        this.path = path;
        stream = new FileOutputStream(this.path);
    }

    /**
     * Copies in 4096-byte chunks until read returns a negative count; a zero-length read just
     * loops again.
     */
    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte buffer[] = new byte[4096];
        do {
            int len = in.read(buffer, 0, buffer.length);
            if (len < 0) {
                break;
            }
            out.write(buffer, 0, len);
        }
        while (true);
    }

    private static IOException writeFile(byte[] head, int headOff, int headLen, InputStream tail, String path) {
        try {
            FileOutputStream fo = new FileOutputStream(path);
            try {
                // The head slice, when given, is written before the tail stream is copied to its
                // end.
                if (head != null) {
                    fo.write(head, headOff, headLen);
                }
                if (tail != null) {
                    copyStream(tail, fo);
                }
                fo.flush();
            }
            finally {
                fo.close();
            }
            return null;
        }
        catch (IOException ioe) {
            return ioe;
        }
    }

    public static IOException dumpStream(byte[] head, int headOff, int headLen, InputStream tail, String path) {
        return writeFile(head, headOff, headLen, tail, path);
    }

    public static IOException dumpStream(InputStream tail, String path) {
        return writeFile(null, 0, 0, tail, path);
    }

    private static final int BUFFER_SIZE = 4096;

}
