package ice.net;

import ice.debug.Debug;
import ice.util.ICEException;
import ice.util.memory.MemoryManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.Socket;
import java.util.Vector;

/**
 * Holds one socket to an HTTP server. It parses the response status and headers in its own buffer,
 * serves the body through a cached stream, and decides whether the socket may serve another
 * request (closeAfter, keepAliveTimeout).
 */
class CachingConnection implements Connection {

    /**
     * Seconds from the server's Keep-Alive header; -1 means none was given, and isExpired then
     * falls back to config.retryLimit.
     */
    private int keepAliveTimeout = -1;


    /**
     * Close the socket once this transaction ends.
     */
    private boolean closeAfter = false;

    long lastAccessTime;

    private byte[] buffer = null;

    private CacheManager cacheManager;

    private int crlfMark = -1;

    /**
     * Current position in the buffer.
     */
    private int readPos = 0;

    /**
     * Last valid position in the buffer, i.e. the bounds to which the
     * buffer is filled.
     */
    private int bufferEnd = 0;

    /**
     * The position in the incoming data stream to which the relevant header
     * parsing has advanced.
     */
    private int lineStart = 0;
    /**
     * Index just past the blank line that ends the headers, so bufferEnd - headerEnd is the count
     * of body bytes that arrived with them.
     */
    int headerEnd;

    /**
     * Tells which state the parsing is now in:
     * 0 : Status line not yet parsed.
     * 1 : Status line has been parsed. Headers remaining.
     * 2 : Headers complete.
     */
    private int parseState = 0;

    /**
     * True if readPos has now advanced past the last line that was processed, 
     * but not into the next line.  One of \r or \n must be read before
     * processing the next line.
     */
    private boolean lineEnded = false;

    private boolean hasBody;

    private boolean streamed = true;

    private byte[] pendingData;

    private int pendingOffset;

    private int pendingCount = 0;

    private int pendingBytes = 0;

    private boolean pendingHead = false;

    private boolean primed = false;

    /**
     * This variable indicates whether this request has counted towards 
     * the active connections. 
     */
    private boolean registeredWithManager = false;

    /**
     * Guards releasing this connection and its connection slot.
     */
    private Object lock = null;

    private Object headerLock = null;

    /**
     * Bytes up to the end of a status line that could not be parsed.
     */
    private byte[] failedStatusBytes = null;

    /**
     * Bytes of a header line that could not be parsed.
     */
    private byte[] failedHeaderBytes = null;

    /**
     * Set after a status 100 line; the headers that follow it are skipped.
     */
    private boolean expectContinue = false;

    /**
     * Whether reading from the socket is allowed.
     */
    private boolean reading = false;
    private HttpURLConnection connection;

    /**
     * Content-Length specified by server.
     */
    int contentLength = -1;

    /**
     * How many bytes have been read.
     */
    int bytesRead;

    /**
     * Is this connection in use or available?
     */
    boolean inUse;

    byte[] markBuffer;
    int markOffset;

    byte[] smallBuffer = new byte[10];

    private boolean chunked;

    private ChunkedInputStream chunkedStream;
    private Vector chunks;

    private int chunkStart, chunkEnd;

    private int spareCounter = 0;

    /**
     * Result of the first chunked read made with the headers. Nonzero means body data was seen, so
     * disconnect drains the rest and releaseConnection closes the socket.
     */
    private int chunkBytesRead = 0;

    private CachedInputStream cachedStream;

    /**
     * Scans one header line from readPos, joining continuation lines (a newline followed by a
     * space or tab). A blank line sets parseState to 2 and records headerEnd, unless it ends the
     * headers of a 100 response; then parsing restarts at a status line. On a rejected line,
     * lineStart still advances before the ProtocolException, so the next call starts on the
     * following line.
     */
    private void parseHeaderLine() throws ProtocolException {
        boolean foundNewline = false;
        if (expectContinue) {
            crlfMark = readPos;
        }

        while (true) {
            if (readPos >= bufferEnd) {
                break;
            }
            byte thisChar = buffer[readPos];
            // A newline followed by white space indicates line continuation
            // Skip any leading white space.
            if (foundNewline) {
                if ((thisChar == ' ') || (thisChar == '\t')) {
                    foundNewline = false;
                } else if (thisChar == '\r') {
                    // Steps over the CR and the LF taken to follow it; readPos may then sit one
                    // past bufferEnd if the LF has not arrived yet.
                    readPos += 2; // advance to the first char of
                    // the body.
                    parseState = 2;
                    if (expectContinue) {
                        // false alarm.
                        expectContinue = false;
                        parseState = 0;
                    }
                    headerEnd = readPos;
                    break;
                } else if (thisChar == '\n') {
                    readPos += 1;
                    parseState = 2;
                    if (expectContinue) {
                        // false alarm.
                        expectContinue = false;
                        parseState = 0;
                    }
                    headerEnd = readPos;
                    break;
                } else {
                    // readPos already moved past the newline; stepping back leaves it on the
                    // newline, so the line handed on excludes it and lineEnded makes the caller
                    // skip it.
                    readPos--;
                    break;
                }
            }
            if (thisChar == '\n') {
                foundNewline = true;
            }

            readPos++;
            // If there is only one byte left, try to read some
            if (readPos == (bufferEnd - 1)) {
                int length = -1;
                try {
                    length = input.read
                              (buffer, bufferEnd, buffer.length - bufferEnd);
                } catch (IOException e) {
                }

                if (length > 0) {
                    bufferEnd += length;
                }
            }
        }

        if (expectContinue) {
            // skip the previous CRLF

            if (readPos == (crlfMark + 1)) {
                readPos += 1;
                parseState = 0;
                expectContinue = false;
            }
        }

        // Excludes the case where the CR step overshot bufferEnd, so no line is built past the
        // filled part of the buffer.
        if (readPos <= bufferEnd) {
            if (!connection.parseHeaderLine(new String
                    (buffer, lineStart, readPos - lineStart))) {
                failedHeaderBytes = new byte[readPos - lineStart];
                System.arraycopy(buffer, lineStart, failedHeaderBytes, 0,
                        readPos - lineStart);
                lineStart = readPos;

                // After the blank line readPos already sits on the first body byte, so there is no
                // line break left to skip.
                if (parseState == 2) {
                    lineEnded = false;
                } else {
                    lineEnded = true;
                }

                throw new ProtocolException("Header line parse failed.");
            }

            lineStart = readPos;

            if (parseState == 2) {
                lineEnded = false;
            } else {
                lineEnded = true;
            }
        }
    }

    /**
     * Check whether this is a status 100 response
     */
    private boolean hasStatus100(String line) {
        if (line.length() < 10) {
            return false;
        }
        int length = line.length();
        for (int index = 0; index < length - 2; index++) {
            if (line.charAt(index) == '1') {
                if ((line.charAt(index + 1) == '0') &&
                        (line.charAt(index + 2) == '0')) {
                    return true;
                }
                index += 2;
            }
        }
        return false;
    }

    /**
     * Parses only once a CR or LF is in the buffer; otherwise it returns and waits for more data.
     * On failure the bytes from buffer start to the break are kept in failedStatusBytes, and the
     * state still moves to 1 before rethrowing.
     */
    private void parseStatusLine() throws ProtocolException {
        while (readPos < bufferEnd) {
            if ((buffer[readPos] == '\n') || (buffer[readPos] == '\r')) {
                break;
            }
            readPos++;
        }

        if (readPos < bufferEnd) {
            try {
                String statusLine = new String
                        (buffer, lineStart, readPos - lineStart);
                connection.parseStatusLine(statusLine);
                if (hasStatus100(statusLine)) {
                    expectContinue = true;
                }
            } catch (ProtocolException e) {
                failedStatusBytes = new byte[readPos];
                System.arraycopy(buffer, 0, failedStatusBytes, 0, readPos);
                lineStart = readPos;
                lineEnded = true;
                parseState = 1;
                throw new ProtocolException("Status line parse failed.");
            }
            lineStart = readPos;
            lineEnded = true;
            parseState = 1;
        }
    }

    private void drainStream(InputStream in, byte[] buf, int len) {
        int bytesRead = 0;
        byte[] bb = null;
        Vector v = new Vector();

        while (bytesRead != -1) {
            try {
                bb = new byte[1000000];
                bytesRead = in.read(bb, 0, 1000000);
                if (bytesRead != -1) {
                    v.addElement(new String(bb).trim());
                }
            } catch (IOException exp) {
            }
        }
        String S1 = new String(bb).trim();
        String S2 = new String(buf, 0, len);
    }

    /**
     * Returns -1 when the header is missing or not a decimal integer; parseInt rejects a null
     * argument too.
     */
    private int readContentLength() {
        String clength = connection.getHeaderField("Content-Length");
        int contentL = -1;
        try {
            contentL = Integer.parseInt(clength);
        } catch (Exception exp) {
        }
        return contentL;
    }

    /**
     * Read the full header, and return an InputStream to read the body.
     */
    public InputStream getInputStream(HttpURLConnection connection)
            throws IOException {

        lastAccessTime = System.currentTimeMillis();
        this.connection = connection;

        // Later calls for the same transaction get the same stream; reset clears it for the next
        // one.
        if (cachedStream != null) {
            return cachedStream;
        }

        int retry = 0;

        // The request head goes out before any response is read; a reconnect below sends it again
        // on the new socket.
        connection.writeRequestHead(out);

        while (parseState != 2) {
            // Only reached when readPos hit the end. Example: length 8192, lineStart 8000 moves
            // 192 bytes to the front and sets readPos to 192. With lineStart 0 nothing is freed,
            // the read asks for 0 bytes, and null is returned.
            if (readPos == buffer.length) {
                /**
                 * The buffer is full.  Discard what has been parsed, and
                 * copy what has not.
                 */
                System.arraycopy(buffer, lineStart, buffer, 0,
                        readPos - lineStart);
                readPos = buffer.length - lineStart;
                lineStart = 0;
                bufferEnd = readPos;
            }

            int count = 0;
            try {
                // After disconnect, reading is false, count stays 0, and this returns null.
                if (reading) {
                    count = input.read(buffer, bufferEnd,
                            buffer.length - bufferEnd);

                    // End of stream, as when the server dropped a kept-alive socket. If the
                    // connection allows a retry, a new socket is opened to the same address and
                    // port and the head is resent.
                    if (count == -1) {
                        if (connection.getRetry()) {
                            retry++;
                            try {
                                socket.close();
                            } catch (IOException ioe) {
                            }
                            socket = connection.newSocket(socket.getInetAddress(), socket.getPort()); // newSocket returns socket
                            input = socket.getInputStream();
                            out = socket.getOutputStream();
                            connection.writeRequestHead(out);

                            count = input.read(buffer, bufferEnd,
                                    buffer.length - bufferEnd);
                        }
                    }
                }
            } catch (IOException IO) {
                System.out.println(IO);
                count = -1;
            }

            // No bytes before the headers completed means no usable response.
            if (count <= 0) {
                return null;
            }
            bufferEnd += count;

            while ((readPos < bufferEnd) && (parseState != 2)) {
                // Skips the CR and/or LF of the previous line. If the buffer runs out first,
                // lineEnded stays true and skipping resumes after the next read.
                if (lineEnded) {
                    // line control chars weren't read yet.
                    if (buffer[readPos] == '\r') {
                        readPos += 1;
                    }
                    if ((readPos < bufferEnd) && buffer[readPos] == '\n') {
                        readPos += 1;
                    }
                    if (readPos < bufferEnd) {
                        lineEnded = false;
                    }
                    continue;
                }

                // A failed status line is not fatal here; parseStatusLine has already moved to
                // state 1 and kept failedStatusBytes, which the header branch checks.
                if (parseState == 0) {
                    try {
                        parseStatusLine();
                        continue;
                    } catch (ProtocolException exp) {
                        continue;
                    }
                }

                if (parseState == 1) {
                    try {
                        parseHeaderLine();
                    } catch (ProtocolException pe) {
                        // When the status line parsed, a rejected header line is dropped and
                        // parsing goes on with the next line.
                        if (failedStatusBytes == null) {
                            // Do nothing
                        } else {
                            // The status line was not understood; hand the raw
                            // bytes on as an uncached HTML page.
                            connection.parseHeaderLine("Cache-Control:no-cache");
                            connection.parseHeaderLine("Content-Type:text/html");
                            // The stream starts at offset 0, so the unparsed status and header
                            // bytes are delivered as the body.
                            cachedStream =
                                    HttpURLConnection.getConnectionManager().
                                    createInputStream(connection, cacheManager, this, buffer, 0, bufferEnd);

                            return cachedStream;
                        }
                    }
                }
            }
            // After more than three reconnects, whatever has arrived is served from offset 0 as an
            // uncached HTML page.
            if (retry > 3) {
                connection.parseHeaderLine("Cache-Control:no-cache");
                connection.parseHeaderLine("Content-Type:text/html");
                cachedStream =
                        HttpURLConnection.getConnectionManager().
                        createInputStream(connection, cacheManager, this, buffer, 0, bufferEnd);

                return cachedStream;
            }
        }

        contentLength = readContentLength();
        // Example: bufferEnd 1500 and headerEnd 300 mean 1200 body bytes were already read.
        bytesRead = bufferEnd - headerEnd;

        if ((config.debugReceiveHeaders) || (config.debugAll)) {
            Debug.trace(
                "\n Headers for url " + connection.getURL());
            for (int i = 0; i < connection.getHeaderCount(); i++) {
                System.out.println("" + connection.getHeaderFieldKey(i) +
                        "  " + connection.getHeaderField(i));
            }

        }

        String connectName = "";
        int h = 0;
        byte[] bb = null;

        // Stops at the first missing key index or once chunked encoding is found.
        while ((connectName != null) && (!chunked)) {
            connectName = connection.getHeaderFieldKey(h);
            if (connectName != null) {
                if (connectName.equalsIgnoreCase("Transfer-Encoding")) {
                    String value = connection.getHeaderField(h);
                    if (value != null) {
                        if (value.equalsIgnoreCase("chunked")) {
                            chunked = true;
                            // readPos equals headerEnd here, so the chunked stream gets the
                            // buffered body bytes first and then reads the socket.
                            chunkStart = readPos;
                            chunkEnd = bufferEnd;
                            if (chunks == null) {
                                chunks = new Vector(1);
                            } else {
                                chunks.removeAllElements();
                            }
                            chunks.addElement(buffer);

                            // Without the length but with the chunks
                            chunkedStream = new ChunkedInputStream
                                    (chunks, chunkStart, chunkEnd - chunkStart, input);

                            // Up to 1000 decoded bytes are read now and become the start of the
                            // stream returned below; chunkBytesRead is -1 at end of body.
                            bb = new byte[1000];
                            chunkBytesRead = chunkedStream.read(bb, 0, bb.length);
                        }
                    }
                }
            }
            h++;
        }

        // Decide if we need to close the connection after this transaction ends.
        // If no Content-length was sent and we are not using chunked encoding,
        // we need to close the connection after this transaction is finished.
        // Or: If connection is specified to close after this transaction,
        // we need to close.
        if ("close".equalsIgnoreCase(connection.getHeaderField("connection"))) {
            closeAfter = true;
        } else if ("close".equalsIgnoreCase(connection.getHeaderField("proxy-connection"))) {
            closeAfter = true;
        }

        // Without Content-Length or chunking, the body can only end when the server closes, so the
        // socket cannot be reused.
        if (closeAfter == false) {
            if (contentLength == -1) {
                if (!chunked) {
                    closeAfter = true;
                }
            }
        }

        // Unless the response says "Connection: keep-alive", the socket is closed after this
        // transaction.
        if (closeAfter == false) {
            if (!"keep-alive".equalsIgnoreCase(connection.getHeaderField("connection"))) {
                closeAfter = true;
            }
        }

        // Check for the timeout time provided by the server.
        String timeoutString = connection.getHeaderField("keep-alive");
        if (timeoutString != null) {
            // lastIndexOf makes the last "timeout=" in the header win.
            int timeoutValueIndex = timeoutString.lastIndexOf("timeout=");
            if (timeoutValueIndex != -1) {
                timeoutValueIndex += "timeout=".length();
                // timeout may be the end of the line, but might also be
                // a comma.
                int endIndex = timeoutString.indexOf(",", timeoutValueIndex);
                boolean done = false;
                // Digits are taken up to the first non-digit. Example: "timeout=5, max=100" yields
                // substring "5" and a timeout of 5. A non-numeric value leaves the timeout at -1.
                char c = timeoutString.charAt(timeoutValueIndex);
                int i = timeoutValueIndex;
                while (Character.isDigit(c) && !done) {
                    endIndex = i;
                    i++;
                    if (i >= timeoutString.length()) {
                        done = true;
                    } else {
                        c = timeoutString.charAt(i);
                    }
                }
                try {
                    keepAliveTimeout = Integer.parseInt(timeoutString.substring(timeoutValueIndex, endIndex + 1));
                } catch (Exception exp) {
                    System.out.println(exp);
                }
            }
        }
        if (!chunked) {
            cachedStream = HttpURLConnection.getConnectionManager().
                    createInputStream(connection, cacheManager, this, buffer, readPos, bufferEnd - readPos);
            // The whole body came with the headers, so the socket is released and the stream ends
            // at once.
            if (contentLength > 0 && bytesRead == contentLength) {
                releaseConnection();
                cachedStream.markEndOfStream();
            }
        } else {
            int bytesLeft = 0;
            // A first chunked read of -1 leaves bytesLeft at 0, giving an empty initial segment.
            if ((bb != null) && (chunkBytesRead > -1)) {
                bytesLeft = chunkBytesRead;
            }
            cachedStream = HttpURLConnection.getConnectionManager().createInputStream(connection, cacheManager, this, bb, 0, bytesLeft);
        }

        return cachedStream;
    }

    /**
     * Counts body bytes toward contentLength, and releases the socket as soon as the count is
     * reached or the chunked stream ends.
     */
    public int read(byte[] buf, int off, int len) throws IOException {
        lastAccessTime = System.currentTimeMillis();

        // Stops at the declared length without touching the socket, so a kept-alive socket is not
        // read past this body.
        if ((contentLength != -1) && (bytesRead == contentLength)) {
            return -1;
        }

        if (!chunked) {
            int bytesRead2 = input.read(buf, off, len);
            if (bytesRead2 == -1) {
                return -1;
            } else {
                bytesRead += bytesRead2;
                if (contentLength > 0 && bytesRead == contentLength) {
                    releaseConnection();
                    cachedStream.markEndOfStream();
                }
                return bytesRead2;
            }
        } else {
            // Without length, but with chunks
            int n = chunkedStream.read(buf, off, len);
            if (n > 0) {
                return n;
            } else {
                // Reset these for the next HTTP transaction
                chunkBytesRead = 0;
                cachedStream.markEndOfStream();
                releaseConnection();
                return -1;
            }
        }
    }

    // read in all of the chunks.
    private void drainChunks() throws ICEException {
        int n = -1;

        if (chunked && (chunkBytesRead != 0)) {
            byte[] b = new byte[2048];
            try {
                n = chunkedStream.read(b, 0, b.length);
                while (n > 0) {
                    n = chunkedStream.read(b, 0, b.length);
                }
            } catch (ICEException e) {
                // a failed connection has nothing left to drain, and disconnect must still release it
            }
        }
    }

    /**
     * Under lock so the connection slot is given back at most once across disconnect and
     * releaseConnection. reading is cleared, so a later getInputStream returns null.
     */
    public void disconnect() throws IOException {
        synchronized (lock) {
            if (inUse) {
                drainChunks();
            }
            inUse = false;
            if (registeredWithManager) {
                registeredWithManager = false;
                ConnectionManager.releaseConnectionSlot();
            }
        }
        reading = false;
    }

    /**
     * Returns the slot if this object is collected without having released it.
     */
    public void finalize() {
        if (registeredWithManager) {
            registeredWithManager = false;
            ConnectionManager.releaseConnectionSlot();
        }
    }

    /**
     * A body not fully read leaves bytes ahead of any next response, so the socket is closed then.
     * The slot is released at most once; registeredWithManager is cleared in the same lock.
     */
    private void releaseConnection() {
        synchronized (lock) {
            if ((bytesRead < contentLength) && (contentLength > 0)) {
                closeAfter = true;
            } else if (chunked && chunkBytesRead != 0) {
                closeAfter = true;
            }
            inUse = false;
            if (registeredWithManager) {
                ConnectionManager.releaseConnectionSlot();
            }
            registeredWithManager = false;
        }

        if (closeAfter) {
            try {
                socket.close();
            } catch (IOException ioe) {
            }
        }
    }

    public void close() throws IOException {
        // Only the thread set by the constructor or reset may release the connection; calls from
        // other threads are ignored.
        if (ownerThread != Thread.currentThread()) {
            return;
        }
        url = connection.getURL().toString();

        releaseConnection();
    }

    // Used by ConnectionManager.clearAll: the socket is closed and the connection not reused.
    void closeSocket() {
        closeAfter = true;
        try {
            if (socket != null) socket.close();
        } catch (IOException ioe) {
        }
    }

    boolean isInUse() {
        return inUse;
    }

    /**
     * The elapsed time is whole seconds, because long division happens before the float
     * conversion: 2999 ms gives 2.
     */
    boolean isExpired() {
        if (closeAfter) {
            return true;
        }
        float diff = (System.currentTimeMillis() - lastAccessTime) / 1000;
        if (keepAliveTimeout != -1) {
            if (diff > keepAliveTimeout) {
                return true;
            }
        } else {
            if (diff > config.retryLimit) {
                return true;
            }
        }
        return false;
    }

    void cleanup() {
    }

    /**
     * Prepares this connection for a new transaction on the same socket. The buffer restarts empty
     * and parsing starts again at the status line.
     */
    void reset() {
        ownerThread = Thread.currentThread();
        lastAccessTime = System.currentTimeMillis();
        readPos = 0;
        lineStart = 0;
        bufferEnd = 0;
        keepAliveTimeout = -1;
        primed = false;
        parseState = 0;
        failedStatusBytes = null;
        contentLength = -1;
        bytesRead = 0;

        cachedStream = null;

        inUse = true;
        reading = true;

        chunked = false;
    }

    HttpSession config = null;

    /**
     * Allocates the read buffer, takes a connection slot and attaches
     * the socket if there is one already.
     */
    CachingConnection(CacheManager manager, Socket socket, HttpSession config)
            throws IOException {
        this.config = config;

        // Checked before anything is acquired, so a refusal leaves no connection slot taken.
        if (MemoryManager.getInstance().canAllocate
                (this.config.bufferSize) == false) {
            throw new ICEException(2, 1, 2);
        }

        buffer = new byte[this.config.bufferSize];

        lock = new Object();
        headerLock = new Object();

        lastAccessTime = System.currentTimeMillis();
        // Taken here and given back by disconnect, releaseConnection or finalize;
        // registeredWithManager records that it is still held.
        ConnectionManager.acquireConnectionSlot();
        registeredWithManager = true;

        this.cacheManager = manager;
        this.socket = socket;
        reading = true;

        inUse = true;
        // The socket may come later through setSocket; awaitingSocketCreation reports whether it
        // is still null.
        if (socket != null) {
            input = socket.getInputStream();
            out = socket.getOutputStream();
        }
        ownerThread = Thread.currentThread();
    }

    // Attaches the socket once it has been created.
    public void setSocket(Socket s) throws IOException {
        this.socket = s;
        input = s.getInputStream();
        out = s.getOutputStream();
    }

    // Does this connection need to have the socket created yet?
    public boolean awaitingSocketCreation() {
        return (socket == null);
    }

    String url;
    Thread ownerThread;
    private OutputStream out;
    private InputStream input;

    private Socket socket;
}
