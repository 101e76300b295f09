/*
 * Answers HTTP requests on a loopback port with scripted responses. One accept thread hands each
 * socket to its own daemon thread, which loops: read a request head, skip any body, record the
 * head in the shared requests list, then write whatever string the Handler returns. Tests read
 * requests and connections from their own thread, hence the synchronized list and the volatile
 * fields.
 */
package ice.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Test helper: an HTTP/1.1 server on 127.0.0.1 that keeps connections open
 * unless the response says "Connection: close". Each request head is recorded
 * and answered by the handler with raw response bytes.
 */
class LoopbackServer implements Runnable {

    /**
     * Gets the raw head and its zero-based index counted over all connections, and returns the
     * whole raw response: status line, headers and body.
     */
    interface Handler {
        String respond(String requestHead, int index) throws Exception;
    }

    final ServerSocket socket;
    final Handler handler;
    final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Counts accepted sockets; only the accept thread writes it.
     */
    volatile int connections;
    /** Set: a moment after each response the connection is reset, as a failing network does. */
    volatile boolean reset;

    LoopbackServer(Handler handler) throws IOException {
        this.handler = handler;
        // Port 0 lets the system pick a free port, which url reads back through getLocalPort.
        socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this, "loopback-http");
        // A daemon thread, so a server left open does not keep the JVM alive.
        t.setDaemon(true);
        t.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + socket.getLocalPort() + path;
    }

    void close() throws IOException {
        socket.close();
    }

    public void run() {
        while (!socket.isClosed()) {
            try {
                final Socket s = socket.accept();
                connections++;
                Thread t = new Thread(() -> serve(s));
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // accept throws once close shuts the socket, which ends the loop.
                return;
            }
        }
    }

    private void serve(Socket s) {
        try (Socket sock = s) {
            InputStream in = sock.getInputStream();
            OutputStream out = sock.getOutputStream();
            while (true) {
                String head = readHead(in);
                if (head == null) return;
                String lower = head.toLowerCase(Locale.ROOT);
                int cl = lower.indexOf("\r\ncontent-length:");
                if (cl >= 0) {
                    // Skips a request body by its Content-Length so the next head starts at a
                    // clean boundary; 17 is the length of CRLF plus "content-length:".
                    int n = Integer.parseInt(lower.substring(cl + 17, lower.indexOf('\r', cl + 2)).trim());
                    for (int i = 0; i < n; i++) in.read();
                }
                int index;
                // Adding and indexing under one lock keeps two connections from getting the same
                // index.
                synchronized (requests) {
                    requests.add(head);
                    index = requests.size() - 1;
                }
                String response = handler.respond(head, index);
                out.write(response.getBytes("ISO-8859-1"));
                out.flush();
                if (reset) {
                    Thread.sleep(300);
                    // A zero linger time makes the close send a reset instead of a normal close;
                    // the 300 ms pause first gives the client time to read what was sent.
                    sock.setSoLinger(true, 0);
                    return;
                }
                // Otherwise the same socket waits for the next request.
                if (response.toLowerCase(Locale.ROOT).contains("\r\nconnection: close")) return;
            }
        } catch (Exception e) {
        }
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int c, state = 0;
        while (state < 4 && (c = in.read()) >= 0) {
            buf.write(c);
            // state counts the run of CR LF CR LF: a CR advances from an even state, an LF from an
            // odd one, and any other char starts over at 0, so 4 marks the blank line that ends
            // the head.
            state = (c == '\r' && state % 2 == 0) || (c == '\n' && state % 2 == 1) ? state + 1 : 0;
        }
        // End of stream before a full head yields null, which ends serve.
        return state == 4 ? buf.toString("ISO-8859-1") : null;
    }

    /** A complete response with a Content-Length body. */
    static String response(String status, String headers, String body) {
        // Content-Length is the char count, which matches the byte count because bodies are
        // written as ISO-8859-1.
        return "HTTP/1.1 " + status + "\r\n" + headers + "Content-Length: " + body.length() + "\r\n\r\n" + body;
    }
}
