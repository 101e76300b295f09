/*
 * Delays opening an image URL until the first stream operation and stops reading once the owning
 * connection is cancelled. Every public method first calls openConnection2, which creates the real
 * connection and its input stream at most once, and does not open at all after a cancel. Read,
 * skip and available then check the cancel flag. A cancelled stream closes the underlying stream
 * and reports end of data (-1) or zero bytes. close releases the stream and tells the owning
 * ImageURLConnection that it is closed.
 */
package ice.storm;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

class LazyUrlInputStream extends InputStream {
  private URLConnection urlConnection;
  private InputStream stream;
  private String url;
  private ImageURLConnection imageConnection;

  LazyUrlInputStream(ImageURLConnection conn, String url) {
    imageConnection = conn;
    this.url = url;
  }

  public void reset() throws IOException {
    openConnection2();
    if (stream == null)
      return;
    stream.reset();
  }

  /**
   * mark and markSupported cannot throw IOException, so an open failure is ignored here;
   * markSupported reports false in that case.
   */
  public void mark(int readlimit) {
    try {
      openConnection2();
      if (stream == null)
        return;
      stream.mark(readlimit);
    } catch (IOException e) {
    }
  }

  public boolean markSupported() {
    try {
      openConnection2();
      if (stream == null)
        return false;
      return stream.markSupported();
    } catch (IOException e) {
      return false;
    }
  }

  public int available() throws IOException {
    openConnection2();
    if (imageConnection.isCancelled()) {
      // A cancelled read closes the stream and reports no bytes available.
      closeStream();
      return 0;
    } else if (stream != null)
      return stream.available();
    else
      return 0;
  }

  public long skip(long amount) throws IOException {
    openConnection2();
    if (imageConnection.isCancelled()) {
      closeStream();
      return 0;
    } else if (stream != null)
      return stream.skip(amount);
    else
      return 0;
  }

  /**
   * Once the connection is cancelled, the first read closes the real stream and returns -1, so the
   * image decoder sees end of data instead of an error.
   */
  public int read(byte[] b, int off, int len) throws IOException {
    openConnection2();
    if (imageConnection.isCancelled()) {
      closeStream();
      return -1;
    } else if (stream != null)
      return stream.read(b, off, len);
    else
      return -1;
  }

  public int read() throws IOException {
    openConnection2();
    if (imageConnection.isCancelled()) {
      closeStream();
      return -1;
    } else if (stream != null)
      return stream.read();
    else
      return -1;
  }

  public void close() throws IOException {
    closeStream();
    imageConnection.markClosed();
  }

  /**
   * Opens the connection if needed to learn the type; it returns null when opening fails or the
   * connection is cancelled before opening.
   */
  String getContentType() {
    try {
      openConnection2();
      if (urlConnection != null)
        return urlConnection.getContentType();
    } catch (IOException e) {
    }
    return null;
  }

  /**
   * Clears both references so that nothing keeps the closed connection alive.
   */
  private void closeStream() throws IOException {
    if (stream != null) {
      stream.close();
      stream = null;
    }
    urlConnection = null;
  }

  // opens the connection on first use unless cancelled
  private void openConnection2() throws IOException {
    // The stream is opened only when it is missing and a URL is known; for example, a cancel
    // before the first read means no connection is ever made.
    if (stream == null && url != null) {
      if (imageConnection.isCancelled())
        return;
      URL u = new URL(url);
      urlConnection = u.openConnection();
      stream = urlConnection.getInputStream();
    }
  }
}
