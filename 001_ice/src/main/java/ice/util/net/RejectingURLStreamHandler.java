package ice.util.net;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Handler for vetoed protocols: every connection attempt fails.
 */
class RejectingURLStreamHandler extends URLStreamHandler {
	public URLConnection openConnection(URL u) throws IOException {
		throw new MalformedURLException();
	}

}
