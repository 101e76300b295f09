package ice.net.doc;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

// Connection that serves GIF images from the "images" resource folder
// next to this class, using the last path segment of the URL as file name.
//
class ImageURLConnection extends URLConnection {

  /**
   * Nothing to open here; the resource is looked up only when the stream is requested.
   */
  public void connect() throws IOException {
  }

  public synchronized InputStream getInputStream() throws IOException {
    String file = url.getFile().replace('\\', '/');
    int slashPos = file.lastIndexOf("/");
    // A path with no slash yields null rather than a stream.
    if (slashPos < 0) return null;
    // Example: "/x/logo.gif" reads resource "images/logo.gif".
    InputStream inStr =
        com.brabetix.runtimehelp.ClassLookupFallback.getResourceStream(getClass(),
          "images" + file.substring(slashPos));
    return inStr;
  }

  public String getContentType() {
    return "image/gif";
  }

  protected ImageURLConnection(URL url) {
    super(url);
    this.url = url;
  }
}
