/*
 * Serves a URL's bytes from the shared JarCache, looked up by the URL's full string in the
 * "jar:<jarurl>!/entry" form that loadJar stores; connect does nothing because no network access
 * happens.
 */
package ice.util.security.pjava12;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
* This is a URLConnection that looks in the static cache for the URL.
*/

class JarURLConnection extends URLConnection {

    public synchronized InputStream getInputStream() throws IOException {
        JarCache jarCache = JarCache.getInstance();
	byte[] bytes = jarCache.getUrlBytes(url);
	if (bytes != null) {
	    return new ByteArrayInputStream(bytes);
	}
	// An entry missing from the cache yields null rather than an exception.
	return null;
    }

    public String getContentType() {
        return "text/html";
    }

    public void connect() throws IOException {
    }

    protected JarURLConnection(URL url) {
	super(url);
    }
    
}
