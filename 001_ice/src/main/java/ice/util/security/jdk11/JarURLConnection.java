/*
 * Serves "jar:<jar url>!/<entry>" URLs from the in-memory JarCache rather than opening a real
 * connection. getInputStream splits at the last "!/" and drops the "jar:" prefix. It returns null
 * when the form does not match or the entry is absent.
 */
package ice.util.security.jdk11;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

class JarURLConnection extends URLConnection {
  public InputStream getInputStream() throws IOException {
    String urlString = url.toString();
    int delim = urlString.lastIndexOf("!/");
    if (delim >= 0 && urlString.startsWith("jar:")) {
      String jarUrl = urlString.substring(4, delim);
      String entryName = urlString.substring(delim + 2);
      byte[] entryContent = JarCache.instance.getEntry(jarUrl, entryName);
      if (entryContent != null) {
        return new ByteArrayInputStream(entryContent);
      }
    }
    return null;
  }

  public String getContentType() {
    return "text/html";
  }

  public void connect() throws IOException {
    // nothing to connect; content comes from the jar cache
  }

  protected JarURLConnection(URL url) {
    super(url);
  }

}
