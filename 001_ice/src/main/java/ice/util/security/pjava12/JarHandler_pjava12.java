package ice.util.security.pjava12;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/***
 * Stream handler for "jar" URLs whose contents are served from the jar cache.
 */
public class JarHandler_pjava12 extends URLStreamHandler {

    public void parseURL(URL u, String spec, int start, int limit) {
	String protocol = u.getProtocol();
	// Host is always empty.
	String host = "";
	// Port is kept from the URL.
	int port = u.getPort();
	String path    = "";
	String ref     = null;
	
	if (start < limit) {
	    // Only a spec that begins with "//" is trimmed, from start+2 to limit; any other spec
	    // becomes the path whole, ignoring start and limit.
	    if (spec.startsWith("//")) {
		// skip two slashes.
		path = spec.substring(start + 2, limit);
	    } else {
		path = spec;
	    }
	}
	setURL(u, protocol, host, port, path, ref);
    }

    public synchronized URLConnection openConnection(URL u) throws IOException {
        return new JarURLConnection(u);
    }
}
