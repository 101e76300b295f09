/*
 * Decodes an HTTP chunked transfer-coded body into plain data bytes. Starting from bytes already
 * buffered after the response headers, readChunk calls parseChunkSize to locate each size line and
 * its data. When a chunk is incomplete it pulls more bytes from the source stream through
 * fillBuffer, and it hands back each chunk as a fresh array. The three-argument read copies that
 * chunk to the caller and parks any surplus in pendingData, so later reads drain it before another
 * chunk is parsed. Unread bytes lie between start and limit in buffer; compact grows the buffer
 * and moves them to the front.
 */
package ice.net;

import ice.debug.Debug;
import ice.util.ICEException;
import ice.util.memory.MemoryManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

class ChunkedInputStream {

    /**
     * Leftover of the last chunk that did not fit the caller's array; pendingData is null when
     * nothing is left, and the offset and length are then -1.
     */
    private int pendingOffset;
    private int pendingLength;
    private byte[] pendingData;
    /**
     * Index of the first unparsed byte in buffer, with limit one past the last valid byte.
     */
    private int start;
    private int limit;
    private InputStream source;
    private Object bufferLock;

    private byte[] buffer;
    /**
     * Set by parseChunkSize on a zero or unusable chunk size; once true, readChunk returns null
     * and read reports -1.
     */
    private boolean finished = false;
    /**
     * Flags set by parseChunkSize that end readChunk's loop: chunkComplete when the bytes after
     * the size line exactly match the chunk size, needMoreData when the size line cannot be found
     * in the data held.
     */
    private boolean chunkComplete = false;
    private boolean needMoreData;

    /**
     * Length of the chunk most recently handed out by read, printed in chunk-error traces.
     */
    int lastChunkSize;

    /**
     * Reads up to byteCount more bytes into buffer at limit and returns the count. It returns -1
     * at end of stream or after the thread was interrupted, keeping bytes already read, and -2 in
     * non-blocking mode when nothing is available yet.
     */
    private int fillBuffer(int byteCount, boolean blocking) throws ICEException {
        int numberRead = -1;
        synchronized (bufferLock) {
            // Doubles the buffer until byteCount bytes fit after limit; e.g. length 8192 with
            // start 0, limit 8000 and byteCount 500 needs one compact.
            while (byteCount > buffer.length - limit) {
                compact();
            }
            try {
                if (!blocking) {
                    if (source.available() != 0) {
                        // Non-blocking mode asks for no more than available() reports, so the read
                        // should not wait.
                        if (byteCount > source.available()) {
                            byteCount = source.available();
                        }
                        numberRead = source.read(buffer, limit, byteCount);
                        if (numberRead != -1) {
                            limit += numberRead;
                        }
                    } else {
                        return -2; // We could still be waiting for data, so we
                        // dont return -1, we return -2.
                    }
                } else {
                    numberRead = source.read(buffer, limit, byteCount);
                    if (numberRead != -1) {
                        limit += numberRead;
                    }
                }
            } catch (IOException ioe) {
                // a failed connection is an error, not the end of the body
                throw (ICEException) new ICEException(2, 1, 1).initCause(ioe);
            }
            if (Thread.currentThread().isInterrupted()) {
                return -1;
            }
        }
        return numberRead;
    }

    /**
     * Single-byte reads are not served; bytes come only through the three-argument read.
     */
    public int read() {
        System.out.println("CDIP: AIEE!");
        return -1;
    }

    private int fillBlocking(int byteCount) throws ICEException {
        return fillBuffer(byteCount, true);
    }

    /**
     * Example: length 4096, start 3000 and limit 4000 give an 8192-byte buffer with the 1000 live
     * bytes at 0..999, start 0 and limit 1000.
     */
    private void compact() {

        byte newBuff[] = new byte[buffer.length * 2];
        System.arraycopy(buffer, start, newBuff, 0, limit - start);
        buffer = newBuff;
        limit -= start;
        start = 0;
    }

    /**
     * Parses the chunk-size line beginning at start and stores the bounds of
     * the chunk data in offset.
     *
     * @param start int start of the chunk-size line
     * @param limit int end index of the buffered data
     * @param offset int[] receives the start and end index of the chunk data
     * @return int 0 if the size line is not complete yet; otherwise usually
     *        the number of buffered bytes beyond the chunk data (negative if
     *        the chunk data is not fully buffered)
     */
    private synchronized int parseChunkSize(int start, int limit, int offset[]) {
        String prefix;
        int chunkSize = 0;
        int bytesParsedInThisHeader = 0;
        int index = start;
        boolean crlflf = false;
        // A single buffered byte cannot hold the CRLF that ends the size line.
        if (start == limit - 1) {
            return 0;
        }
        if (limit > buffer.length) {
            needMoreData = true;
            return 0;
        }

        // Scans for the CRLF ending the size line, never reading past limit or the buffer end.
        while (!crlflf && (index < (buffer.length - 1)) &&
                (index < (limit - 1))) {
            if ((buffer[index] == '\r') && (buffer[index + 1] == '\n')) {
                crlflf = true;
                break;
            }
            index++;
        }
        if (!crlflf) {
            // Eight or more bytes without a CRLF raise needMoreData; fewer just report an
            // incomplete line.
            if ((limit - start) >= 8) {
                needMoreData = true;
            }
            return 0;
        }
        // if we get here - we have a chunk size line
        chunkSize = (index + 2) - start; // bytesParsedInThisHeader is length of
        // this line
        bytesParsedInThisHeader = chunkSize;
        offset[0] = index + 2;
        chunkSize = 0;
        // Chunk extensions after ';' are dropped before the hex size is parsed, e.g. "1a;name=x"
        // gives 26.
        prefix = new String(buffer, start, index - start).trim();
        int extensionStart = prefix.indexOf(';');
        if (extensionStart >= 0) {
            prefix = prefix.substring(0, extensionStart).trim();
        }

        try {
            chunkSize = Integer.valueOf(prefix, 16).intValue();
        } catch (NumberFormatException nfe) {
            // When the size is not plain hex, every hex digit in the line is collected and
            // re-parsed after each character, so the last successful parse wins.
            char[] numbers = prefix.toLowerCase().toCharArray();
            // fishing for a hex number in the trash
            StringBuffer workingHex = new StringBuffer();
            for (int i = 0; i < numbers.length; i++) {
                if ((numbers[i] >= '0' && numbers[i] <= '9') ||
                        (numbers[i] >= 'a' && numbers[i] <= 'f')) {
                    workingHex.append(numbers[i]);
                }
                try {
                    chunkSize = Integer.valueOf(workingHex.toString(), 16).
                            intValue();
                } catch (Exception ex1) {
                    Debug.trace(nfe.toString());
                }
            }
        }

        // Negative sizes, sizes whose data end would overflow an int, and sizes the memory manager
        // cannot allocate all end the body.
        if (chunkSize < 0 || chunkSize > Integer.MAX_VALUE - (index + 2)
                || !MemoryManager.getInstance().canAllocate(chunkSize)) {
            // a chunk size that cannot be buffered ends the body
            Debug.trace("Invalid chunk size: " + prefix);
            finished = true;
            return 0;
        }

        if (chunkSize == 0) {
            // a zero chunk size marks the end of the body
            finished = true;
        }
        // Data end index; with the size line "a\r\n" at index 0, offset[0] is 3 and offset[1] is
        // 13.
        offset[1] = (index + 2) + chunkSize;
        // Buffered bytes past the size line minus the chunk size: with limit 20 this is 17 - 10 =
        // 7 spare bytes, with limit 8 it is 5 - 10 = -5, telling readChunk five more bytes are
        // needed.
        int reportedDifference = (chunkSize - (limit - (start + bytesParsedInThisHeader)))*
                -1;
        if (reportedDifference == 0) {
            chunkComplete = true;
        }
        if (chunkSize + index > this.start - limit) {
            return reportedDifference;
        }
        return start + chunkSize + bytesParsedInThisHeader;
    }

    /**
     * Returns the next chunk's data as a new array, or null once the body is finished, the source
     * is exhausted, or the size line search sets needMoreData.
     */
    private byte[] readChunk() throws ICEException {
        int[] offset = new int[2];
        if (finished == true) {
            return null;
        }
        needMoreData = false;
        chunkComplete = false;

        while (!chunkComplete && !needMoreData) {

            int val = parseChunkSize(start, limit, offset);

            if (finished == true) {
                return null;
            }

            // A positive result, or zero with chunkComplete set, means the whole chunk data is in
            // buffer.
            if (val > 0 || val == 0 && chunkComplete) {
                // the whole chunk is buffered; copy it out
                byte[] chunk = new byte[offset[1] - offset[0]];
                System.arraycopy(buffer, offset[0], chunk, 0,
                        offset[1] - offset[0]);

                int inbetween = 0;
                // Moves start to the data end; when fewer than 100 bytes then remain, a
                // non-blocking fill tries to pull in more, ignoring its result, and start then
                // steps over the CRLF that ends the data.
                start = offset[1];

                // top up the buffer without blocking when little data remains
                if (((limit - start) < 100)
                    &&
                        (fillBuffer(16000, false) <= 0)) {
                }

                // skip the \r\n that ends the chunk data
                start += 2;
                return chunk;
            } else if (val == 0 && !chunkComplete
                    && (!needMoreData || limit <= buffer.length)) {
                // get new data and compact
                needMoreData = false;
                // If start has already stepped two past limit over a CRLF not yet received, fresh
                // bytes are read to index 0 and start is set to 2, treating their first two bytes
                // as that CRLF.
                if (start != limit) {
                    if(start-2==limit)  {
                        int lhsIndex=0;
                        int readCount = 0;
                        try {
                            readCount = source.read(buffer, 0, buffer.length);
                        } catch (IOException exx) {
                            throw (ICEException) new ICEException(2, 1, 1).initCause(exx);
                        }
                        if (readCount != -1) {
                            limit = readCount;
                            start = 2;
                        } else {
                            return null;
                        }
                    } else {
                        // Otherwise the live bytes move to the front of a doubled buffer and a
                        // blocking read of up to 500 bytes follows before the size line is parsed
                        // again.
                        try {
                            compact();
                        } catch (ArrayIndexOutOfBoundsException ee) {
                            Debug.trace("Warning! Chunk error found!(A)");
                            Debug.trace("\tCE: startindex is "+start+" lastreadindex is "+limit);
                            Debug.trace("\tCE: val is "+val+" last parsed chunksize is "+lastChunkSize);
                        }
                        if (fillBlocking(500) == -1) {
                            return null;
                        }
                    }
                } else {
                    // All buffered bytes are used up, so a new 4096-byte array replaces buffer and
                    // is filled from the source starting at index 0.
                    buffer = new byte[4096];
                    int readCount = -1;
                    try {
                        readCount = source.read(buffer, 0, 4096);
                        limit = readCount;
                        start = 0;
                    } catch (IOException exx) {
                        throw (ICEException) new ICEException(2, 1, 1).initCause(exx);
                    }
                    if (readCount == -1) {
                        return null;
                    }
                }
            }
            // A negative result is the count of data bytes still missing; the buffer grows if
            // limit plus that count exceeds its length, and a blocking read asks for that many,
            // though it may return fewer and the loop parses again.
            if (val < 0) {
                if (((limit - val)) > buffer.length) {
                    try {
                            compact();
                    } catch (ArrayIndexOutOfBoundsException ee) {
                            Debug.trace("Warning! Chunk error found!(A)");
                            Debug.trace("\tCE: startindex is "+start+" lastreadindex is "+limit);
                            Debug.trace("\tCE: val is "+val+" last parsed chunksize is "+lastChunkSize);
                    }
                }
                if (fillBlocking(-val) == -1) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Drains pendingData first and returns only what it holds, even when the caller has room for
     * more, so a remainder and a new chunk are never mixed in one call. Example: a 5000-byte chunk
     * read with bufferLength 2048 returns 2048, then 2048, then the last 904.
     */
    public int read(byte[] buffer, int bufferOffset, int bufferLength) throws
            ICEException {
        if (pendingData != null) {
            if (pendingLength <= bufferLength) {
                System.arraycopy(pendingData, pendingOffset, buffer,
                                 bufferOffset, pendingLength);
                int length = pendingLength;
                pendingData = null;
                pendingOffset = -1;
                pendingLength = -1;
                return length;
            } else {
                System.arraycopy(pendingData, pendingOffset, buffer,
                                 bufferOffset, bufferLength);
                pendingOffset = pendingOffset + bufferLength;
                pendingLength = pendingLength - bufferLength;
                return bufferLength;
            }
        } else {
            byte[] chunk = readChunk(); // try to get more data from source

            if (chunk == null) {
                return -1;
            }
            lastChunkSize = chunk.length;
            if (chunk.length <= bufferLength) {
                System.arraycopy(chunk, 0, buffer, bufferOffset, chunk.length);
                return chunk.length;
            } else { // too much data; we can use subset now and save rest
                // for later

                System.arraycopy(chunk, 0, buffer, bufferOffset, bufferLength);
                pendingData = chunk;
                pendingOffset = bufferLength;
                pendingLength = chunk.length - bufferLength;
                return bufferLength;
            }
        }
    }

    

    /**
     * The first vector element becomes the working buffer without copying, so body bytes read
     * along with the headers are parsed in place; limitIndex is a byte count added to startIndex,
     * not an index.
     */
    public ChunkedInputStream(Vector vBuff, int startIndex, int limitIndex,
                              InputStream streamSource) {
        finished = false;
        buffer = null;
        bufferLock = new Object();
        pendingData = null;
        pendingLength = -1;
        pendingOffset = -1;
        lastChunkSize = -1;
        buffer = (byte[]) vBuff.elementAt(0);
        start = startIndex;
        limit = start + limitIndex;
        source = streamSource;
    }
}
