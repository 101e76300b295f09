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

class BasicConnection implements Connection {
  private HttpSession session = null;    
    private boolean open;
    private OutputStream outputStream;
    private InputStream inputStream;
    private byte buffer[] = null;
    private int position = 0,
            bufferEnd = 0,
            lineStart = 0,
            parseState = 0;
    private boolean skipNewline = false;
    private Socket socket;
    private CacheManager cacheManager;
    private ChunkedInputStream chunkedStream = null;
    private Vector chunks = null;
    private int receivedCount = 0,
            sentCount = 0;
    private boolean initialized = true;
    private boolean registered = false;
    private Object connLock = new Object(),
            streamLock = new Object(),
            cacheLock = new Object();

    /**
	 * keep a reference to contents of a previous (bad) status line so that the
	 * cache manager can use it later to store as data in a faked response
	 */
    private byte badStatusBytes[] = null;

    /**
	 * keep a reference to contents of a previous (bad) header line
	 */
    private byte badHeaderBytes[] = null;

    /**
	 * keep track of whether or not a 100 status line has been seen (need it to
	 * determine whether or not an empty header line signals the end of headers
	 */
    private boolean expectContinue = false;

    private boolean reusable = false;
    private int contentLength = 0,
            bytesRead = 0,
            markIndex = -1;
    private CachedInputStream cachedStream;

    private HttpURLConnection urlConnection;
    private boolean chunked;

    private int savedOffset;

    private int bodyStart;
    private int bodyEnd;

    public void setSocket(final Socket socket) throws IOException {
    }

    /**
	 * Is this connection waiting for its socket/streams to be created?
	 * 
	 * @return boolean always false
	 */
    public boolean awaitingSocketCreation() {
        return false;
    }

    private void dumpStream(final InputStream is, final byte[] buf,
            final int len) {
        int length = 0;
        byte b[] = null;
        final Vector v = new Vector();
        while (length != -1) {
            try {
                b = new byte[1000000];
                length = is.read(b, 0, 1000000);
                if (length != -1) {
                    v.addElement(new String(b).trim());
                }
            } catch (IOException e) {
            }
        }

        final String s = new String(b).trim();
        final String t = new String(buf, 0, len);
        System.out.println("String dump starts");
        for (int i = 0; i < v.size(); i++) {
            System.out.print((String) v.elementAt(i));
        }
        System.out.println("String dump ends");
    }

    private void readHeaderLine() throws ProtocolException {
        boolean inLine = false;
        if (expectContinue) {
            markIndex = position; // mark beginning of line to read 100-response
        }

        while (position < bufferEnd) {
            byte ch = buffer[position];
            if (inLine) {
                if (ch == ' ' || ch == '\t') // continuation, continue loop
                {
                    inLine = false;
                } else {
                    if (ch == '\r') { // got end-of-line (cr or cr/lf end -line)
                        position = position + 2; // skip past end-of-line
                                                 // (could check for /n)

                        if (expectContinue) // make sure we don't have a
                            // continue header
                        {
                            parseState = 0;
                            expectContinue = false;
                        } else {
                            parseState = 2;
                        }// we should have a full header line; break out

                        break;
                    }

                    if (ch == '\n') { // end-of-line (just a linefeed)
                        position++; // skip past eol

                        if (expectContinue) // make sure we don't have a
                            // continue header
                        {
                            parseState = 0;
                            expectContinue = false;
                        } else {
                            parseState = 2;
                        }
                        // we should have a full header line; break out

                        break;
                    } else {
                        position--; // backtrack to last character of previous
                                    // token (what about eol chars?)
                        // we should now have a full header; break out

                        break;
                    }
                }
            }
            if (ch == '\n') {
                inLine = true; // mark newlines

            }
            position++;
            if (position == bufferEnd - 1) {
                int len = -1;
                try {
                    len = inputStream.read(buffer, bufferEnd, buffer.length
                            - bufferEnd);
                } catch (IOException e) {
                }
                if (len > 0) {
                    bufferEnd += len;
                }
            }
        }

        // see if we are at a 100-response continuation header
        if (expectContinue && (position == (markIndex + 1))) {
            position++;
            parseState = 0; // reset so we can read following response
            expectContinue = false; // reset so we can read follow response
        }

        // if we're at a reasonable point in our stream, get the header
        if (position <= bufferEnd) { // create a header line from bytes
                                     // starting at lineStart
            if (urlConnection.parseHeaderLine(new String(buffer, lineStart,
                    (position - lineStart)))) { // parse success
                lineStart = position; // adjust position for the next line

                // if we end with cr or cr/lf, give response parsing
                // the true end-of-line; otherwise (single linefeed,
                // lf/cr, something else) give response parsing the correct
                // start-of-line (parseHeaderLine() does not expect newline
                // at beginning)

                if (parseState == 2) {
                    skipNewline = false;
                } else {
                    skipNewline = true;
                }
            } else { // parse fail; pass this junk back up for debugging

                // get a copy of buffered junk
                badHeaderBytes = new byte[position - lineStart];
                System.arraycopy(buffer, lineStart, badHeaderBytes, 0,
                        (position - lineStart));

                // adjust position for the next line, in case somebody wants
                // to reuse this stream
                lineStart = position;

                // check end-of-line
                if (parseState == 2) {
                    skipNewline = false;
                } else {
                    skipNewline = true;
                }

                throw new ProtocolException("Header line parse failed.");
            }
        }

    }

    private boolean isContinueStatus(final String statusLine) {
        int length;
        if (statusLine.length() < 10) {
            return false;
        }

        length = statusLine.length();

        for (int i = 0; i < length - 2; i++) {
            if (statusLine.charAt(i) == '1') {
                if ((statusLine.charAt(i + 1) == '0')
                        && (statusLine.charAt(i + 2) == '0')) {
                    return true;
                }
                i += 2;
            }
        }

        return false;
    }

    private void readStatusLine() throws ProtocolException {
        // loop until we reach a \r or \n or reach end of buffer
        while ((position < bufferEnd) && (buffer[position] != '\n')
                && (buffer[position] != '\r')) {
            position++;
        }

        if (position < bufferEnd) { // good parse, lineStart is beginning of
                                    // line and position is at \r or \n
            try {
                final String statusLine = new String(buffer, lineStart, position
                        - lineStart);
                urlConnection.parseStatusLine(statusLine);

                  if (isContinueStatus(statusLine)) { expectContinue = true; }
                } catch (final ProtocolException pe) { // error
                    badStatusBytes = new byte[position];
                System.arraycopy(buffer, 0, badStatusBytes, 0, position);

               // adjust to next line and throw the relevant exception
                lineStart = position;
                skipNewline = true;
                parseState = 1;

                throw new ProtocolException("Status line parse failed.");
            }

            // adjust to next line and reset parserstate
            lineStart = position;
            skipNewline = true;
            parseState = 1;
        }
    }

    public InputStream getInputStream(final HttpURLConnection c)
            throws IOException {
        urlConnection = c;
        // already reading cached stream

        if (cachedStream != null)
            return cachedStream;

        c.writeRequestHead(outputStream);

        // read until we reach the body
        while (parseState != 2) {

            // buffer full, move the unparsed bytes to the front

            if (position == buffer.length) {
                System.arraycopy(buffer, lineStart, buffer, 0, position
                        - lineStart);
                position = buffer.length - lineStart;
                lineStart = 0;
                bufferEnd = position;
            }

            // read more bytes into buff
            int len = 0;

                try {
                    if (open)

                        len = inputStream.read(buffer, bufferEnd, buffer.length
                            - bufferEnd);
                    
                } catch (final IOException e) {
                    throw e;
                }

            // eof

            if (len <= 0) {
                return null;
            }

            bufferEnd += len;

            // parse received bytes
            while ((position < bufferEnd) && (parseState != 2)) {

                // eat \r's and \n's until start-of-line

                if (skipNewline) {
                    if (buffer[position] == '\r') {
                        position++;
                    }

                    if ((position < bufferEnd) && (buffer[position] == '\n')) {
                        position++;
                    }

                    if (position < bufferEnd) {
                        skipNewline = false;
                    }

                    continue;
                }

                // read a status line

                if (parseState == 0) {

                    try {
                        readStatusLine();
                    } catch (final ProtocolException e) {
                        // badStatusBytes is checked once a header line fails
                    }
                }

                // read a header line

                else if (parseState == 1) {
                    try {
                        readHeaderLine();
                    } catch (final ProtocolException e) {
                        // attempt to continue when status was garbled
                        if (badStatusBytes != null) {
                            urlConnection.parseHeaderLine("Cache-Control:no-cache");
                            urlConnection.parseHeaderLine("Content-Type:text/html");
                            cachedStream = HttpURLConnection
                                    .getConnectionManager().createInputStream(
                                            c, cacheManager, this, buffer, 0,
                                            bufferEnd);
                            return cachedStream;
                        }
                    }
                }
            }

        }

        // received complete set of headers
        final String contentLengthStr = c.getHeaderField("Content-length");

        if (contentLengthStr != null) {
            try {
                contentLength = Integer.parseInt(contentLengthStr);
            } catch (final Exception e) {
                System.out.println("Debug : basicconnection " + e);
            }

        }

        if (session.debugReceiveHeaders || session.debugAll) {

            Debug.trace("\n Headers for url " + c.getURL());

            for (int i = 0; i < c.getHeaderCount(); i++) {
                Debug
                        .trace(c.getHeaderFieldKey(i) + "  "
                                + c.getHeaderField(i));
            }
        }

        // check for chunked encoding.
        String key = "";
        int idx = 0;
        byte[] initialData = null;
        while (key != null) {
            if (chunked)
                break;
            key = c.getHeaderFieldKey(idx);
            if (key != null)
                if (key.equalsIgnoreCase("Transfer-Encoding")) {
                    String headerVal = c.getHeaderField(idx);
                    if (headerVal != null)
                        if (headerVal.equalsIgnoreCase("chunked")) {
                            chunked = true;
                            bodyStart = position;
                            bodyEnd = bufferEnd;
                            if (chunks == null)
                                chunks = new Vector(1);
                            else
                                chunks.removeAllElements();
                            chunks.addElement(buffer);
                            chunkedStream = new ChunkedInputStream(chunks,
                                    bodyStart, bodyEnd - bodyStart, inputStream);
                        }
                }
            idx++;
        }
        // construct the correct input stream from within
        // HttpURLConnection
        if (!chunked) {
            bytesRead = bufferEnd - position;
            cachedStream = HttpURLConnection
                    .getConnectionManager().createInputStream(c, cacheManager,
                            this, buffer, position, bufferEnd - position);
        } else {
            // chunked body data is delivered through read()
            int len = 0;
            if (initialData != null)
                len = initialData.length;
            cachedStream = HttpURLConnection
                    .getConnectionManager().createInputStream(c, cacheManager,
                            this, initialData, 0, len);
        }

        return cachedStream;
    }

    /*
	 * (non-Javadoc)
	 * 
	 * @see ice.net.Connection#read(byte[], int, int)
	 */
    public int read(final byte bytes[], final int offset, final int length)
            throws IOException {

        // if we're dealing with a chunked inputstream, get a chunk.

        if (!chunked) {
            try {
                if ((bytesRead > 0) && (bytesRead == contentLength)) {
                    // Release the Connection now that we have read the entire
                    // file
                    this.disconnect();

                    return -1;
                }

                int rc = inputStream.read(bytes, offset, length);

                bytesRead += rc;
                return rc;
            } catch (final Exception e) {
                this.disconnect();
                if (e instanceof IOException) {
                    throw (IOException) e;
                }
                return -1;
            }
        }
        final int chunkReadVal = chunkedStream.read(bytes, offset, length);

        return chunkReadVal;
    }


    /*
	 * (non-Javadoc)
	 * 
	 * @see ice.net.Connection#disconnect()
	 */
    public void disconnect() throws IOException {
        synchronized (connLock) {
            if (registered) {
                registered = false;
                ConnectionManager.releaseConnectionSlot();
            }
        }

        socket.close();

        open = false;
    }

    public void finalize() {
        synchronized (connLock) {
            if (registered) {
                registered = false;
                ConnectionManager.releaseConnectionSlot();
            }
        }
    }

    /*
	 * (non-Javadoc)
	 * 
	 * @see ice.net.Connection#close()
	 */
    public void close() throws IOException {
        open = false;
	synchronized (connLock) {
	    if (registered) {
		registered = false;
		ConnectionManager.releaseConnectionSlot();
	    }
	}
        socket.close();
    }

    /**
	 * Constructor
	 * 
	 * @param cacheManager
	 *            CacheManager a cache manager instance
	 * @param socket
	 *            Socket a connected socket
	 * @param session
	 *            HttpSession the session this connection belongs to
	 * @throws IOException
	 *             if socket retrieval fails
	 */
    BasicConnection(final CacheManager cacheManager, final Socket socket, final HttpSession session)
            throws IOException {

        this.session = session;
        if (this.session.memoryManager == null) {
            this.session.memoryManager = MemoryManager.getInstance();
        }
        if (!this.session.memoryManager.canAllocate(8 * 1024)) {
            throw new ICEException(2, 2, 2);

        }

        // create a buffer
        buffer = new byte[8 * 1024];

        // register with connection manager
        ConnectionManager.acquireConnectionSlot();

        registered = true;

        // read this connection's cache manager
        this.cacheManager = cacheManager;

        // read this connection's socket
        this.socket = socket;

        // set up any streams in this connection
        inputStream = this.socket.getInputStream();
        outputStream = this.socket.getOutputStream();
        open = true;
    }

}
