/*
 * Serves bytes already held in an array, starting at position for remaining bytes, before reading
 * from the underlying stream, so data fetched ahead is not lost. Once the array is used up it is
 * dropped and every call goes straight to the source; all methods lock the instance.
 */
package ice.net;

import java.io.IOException;
import java.io.InputStream;

class PrefetchedInputStream extends InputStream {
  private InputStream source;
  private byte[] buffer;
  private int position;
  private int remaining;

 
  public synchronized int read(byte[] b, int off, int len) throws IOException {
        int prefix = 0;
        if (buffer!=null) {
            // The request fits inside the held bytes: with remaining 10 and len 4, four bytes are
            // copied, position advances by 4 and remaining becomes 6.
            if (len < remaining) {
                System.arraycopy( buffer, position, b, off, len );
                position += len;
                remaining -= len;
                return len;
            } else {
                // The request uses up the held bytes; they are copied first and the rest of len is
                // asked of the source.
                System.arraycopy( buffer, position, b, off, remaining );
                off += remaining;
                len -= remaining;
                buffer = null;
                prefix = remaining;
            }
        }
        int retval = source.read(b, off, len);
        // If the source is at end but held bytes were copied, their count is returned instead of
        // -1: prefix 3 with source -1 gives 3, prefix 3 with source 5 gives 8.
        if (retval < 0 && prefix > 0) retval = prefix; else retval += prefix;
        return retval;
    }

    public synchronized int read() throws IOException {
        if (buffer!=null) {
            byte b=buffer[position++];
            remaining--;
            // Dropping the drained array sends later reads to the source.
            if (remaining<=0) buffer = null;
            // return as unsigned so 0xFF is not mistaken for end of stream
            return b & 0xFF;
        } else return source.read();
    }

    public synchronized void close() throws IOException {
        buffer=null;
        source.close();
    }

    public synchronized int available() throws IOException {
        if (buffer!=null) return remaining;
        else return source.available();
    }

    PrefetchedInputStream(InputStream source, byte[] buffer, int position, int remaining) {
        this.source = source;
        this.buffer = buffer;
        this.position = position;
        this.remaining = remaining;
    }

  

    
}
