/*
 * Declares the server byte source that CachedInputStream reads through read and shuts down through
 * close.
 */
package ice.net;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

public interface Connection {

  void setSocket(Socket socket) throws IOException;

  boolean awaitingSocketCreation();

  InputStream getInputStream(HttpURLConnection c) throws IOException;

  void disconnect() throws IOException;

  void close() throws IOException;

  /**
   * CachedInputStream treats a result of zero or less as end of data and submits its cache.
   */
  int read(byte b[], int off, int len) throws IOException;
}
