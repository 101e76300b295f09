package ice.net.doc;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Handler of doc: URLs, loaded by name by ice.util.net.URLStreamHandlerFactory.
 * "doc:/x/logo.gif" serves the resource images/logo.gif of this package.
 */
public class Handler extends URLStreamHandler {

    protected URLConnection openConnection(URL u) throws IOException {
        return new ImageURLConnection(u);
    }
}
