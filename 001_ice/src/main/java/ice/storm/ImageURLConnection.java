/*
 * Loads an image URL through a lazily opened stream that can be cancelled from another thread. The
 * constructor registers the connection with the ImageCache instance, which returns the URL string
 * that the stream will later open. The first call to getInputStream or getContentType records the
 * calling thread as the reader. cancel sets a flag that the stream checks on each call, interrupts
 * the recorded reader, and reports whether the stream was still open. The stream's close calls
 * markClosed, which clears the reader and sets the closed flag.
 */
package ice.storm;

import ice.util.security.BoxedCode;
import ice.util.security.SecurityKit;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

class ImageURLConnection extends URLConnection {
  private LazyUrlInputStream stream;
  private boolean closed;

  /**
   * These fields are volatile because cancel runs on a different thread from the reader.
   */
  private volatile boolean cancelled = false;
  private volatile Thread readerThread = null;

  ImageURLConnection(URL url) {
    super(url);
    readerThread = null;
    closed = false;
    String u = ImageCache.getInstance().bindLoader(this.url, this);

    stream = new LazyUrlInputStream(this, u);
  }

  public void connect() {
    // nothing to do; the stream opens lazily
  }

  public InputStream getInputStream() throws IOException {
    if (readerThread == null)
      readerThread = Thread.currentThread();
    return stream;
  }

  public String getContentType() {
    if (readerThread == null)
      readerThread = Thread.currentThread();
    return stream.getContentType();
  }

  void markClosed() {
    readerThread = null;
    closed = true;
  }

  boolean isCancelled() {
    return cancelled;
  }

  private static void interruptThread(final Thread t) {

    // The interrupt runs inside a privileged block so that interrupting the reader thread is not
    // refused by the caller's access rights.
    SecurityKit.doPrivileged(new BoxedCode() {
      public Object run() {
        t.interrupt();
        return null;
      }
    });
  }

  boolean cancel() {
    cancelled = true;

    Thread t = readerThread;
    if (t != null && t.isAlive()) {
      interruptThread(t);
    }
    // Returns true if the stream had not yet been closed when the cancel was requested.
    return !closed;
  }
}
