package ice.storm;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
Handling of URLs' 'about:' protocol - private API.

*/
public class AboutHandler extends URLStreamHandler {
    /**
     * Everything after the scheme becomes the path, with an empty host, port 0 and no reference,
     * so a '#' stays in the path.
     */
    public void parseURL(URL u, String spec, int start, int limit) {
		String path = "";
		String protocol = u.getProtocol();
		if (start < limit)
			path = spec.substring( start, limit );
		setURL(u, protocol, "", 0, path, null);
    }

    /**
    * Opens a connection for an about: URL.
    */
    public synchronized URLConnection openConnection(URL u) throws IOException {
		return new AboutUrlConnection(u);
    }
}
