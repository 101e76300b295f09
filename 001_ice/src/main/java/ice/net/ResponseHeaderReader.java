package ice.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Reads and parses an HTTP response header without caching, and returns
 * a stream for the body that follows it.
 */
class ResponseHeaderReader {
    private HttpURLConnection firstConnection;
    private HttpURLConnection secondConnection;
    private HttpURLConnection thirdConnection;
    private HttpURLConnection fourthConnection;
    private HttpURLConnection fifthConnection;
    private HttpURLConnection sixthConnection;
    private HttpURLConnection seventhConnection;
    private HttpURLConnection eighthConnection;
    private int spareLength;
    private boolean spareFlag;
    private byte[] spareBuffer;

    /**
     * Fixed 64 KiB. A single unparsed line filling it leaves no room to read, and getInputStream
     * then returns null.
     */
    private byte[] buffer = new byte[65536];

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

    private int chunkEnd = 0;

    private boolean connected;
    private OutputStream out;

    private InputStream input;

    private Socket socket;

    private int attemptCount = 0;

    private HttpURLConnection activeConnection;

    private PrefetchedInputStream bodyStream;

    /**
     * Same line scan as in CachingConnection, but with no extra read during the scan. The result
     * of parseHeaderLine is ignored, so a rejected line never stops parsing.
     */
    private void parseHeaderLine() {

        boolean foundNewline = false;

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
                    // Steps over the CR and the LF taken to follow it, landing on the first body
                    // byte.
                    readPos += 2; // advance to the first char of
                    // the body.
                    parseState = 2;
                    break;
                } else if (thisChar == '\n') {
                    readPos += 1;
                    parseState = 2;
                    break;
                } else {
                    // Steps back onto the newline so it is left out of the line and skipped as a
                    // line break.
                    readPos--;
                    break;
                }
            }

            if (thisChar == '\n') {
                foundNewline = true;
            }

            readPos++;
        }

        if ((readPos < bufferEnd) || (parseState == 2)) {
            String headerLine = new String
                    (buffer, lineStart, readPos - lineStart);
            activeConnection.parseHeaderLine(headerLine);
            lineStart = readPos;

            if (parseState == 2) {
                lineEnded = false;
            } else {
                lineEnded = true;
            }
        }
    }

    /**
     * Parse errors are printed and ignored; once a line break is seen, the state always moves to
     * 1.
     */
    private void parseStatusLine() {
        while (readPos < bufferEnd) {
            if ((buffer[readPos] == '\n') ||
                    (buffer[readPos] == '\r')) {
                break;
            }
            readPos++;
        }

        if (readPos < bufferEnd) {
            try {
                String statusLine = new String
                        (buffer, lineStart, readPos - lineStart);
                activeConnection.parseStatusLine(statusLine);
            } catch (Exception exp) {
                exp.printStackTrace();
            }

            lineStart = readPos;
            lineEnded = true;
            parseState = 1;
        }
    }

    /**
     * Closes the socket whatever connection is passed. connected goes false, so a later
     * getInputStream reads nothing and returns null.
     */
    synchronized void close(HttpURLConnection connection) throws IOException {
        socket.close();
        connected = false;
    }

    /**
     * Returns the cached body stream on repeat calls. Returns null if the socket is closed, a read
     * fails, or the stream ends before the headers are complete.
     */
    synchronized InputStream getInputStream(HttpURLConnection connection)
            throws IOException {
        activeConnection = connection;

        if (bodyStream != null) {
            return bodyStream;
        }


        connection.writeRequestHead(out);

        while (parseState != 2) {
            // Buffer full: keeps the unparsed tail from lineStart and moves it to the front.
            if (readPos == buffer.length) {
                System.arraycopy(buffer, lineStart, buffer, 0,
                        readPos - lineStart);
                readPos = buffer.length - lineStart;
                lineStart = 0;
                bufferEnd = readPos;
            }

            int count = 0;
            try {
                if (connected) {
                    count = input.read(buffer, bufferEnd,
                            buffer.length - bufferEnd);
                }
            } catch (IOException IO) {
                count = -1;
            }

            if (count <= 0) {
                return null;
            }
            bufferEnd += count;

            while ((readPos < bufferEnd) && (parseState != 2)) {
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

                if (parseState == 0) {
                    parseStatusLine();
                    continue;
                }

                if (parseState == 1) {
                    parseHeaderLine();
                }
            }

        }

        // The body stream first yields the bytes after the headers already in the buffer, then
        // reads the socket.
        bodyStream = new PrefetchedInputStream
                (input, buffer, readPos, bufferEnd - readPos);
        return bodyStream;
    }


    /**
     * Takes the streams of the given socket and marks the reader connected.
     */
    ResponseHeaderReader(Socket sock) throws IOException {
        socket = sock;
        input = sock.getInputStream();
        out = sock.getOutputStream();
        connected = true;
    }

}
