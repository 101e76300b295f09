/*
 * URL handler that keeps the URL's protocol and port, sets the authority to empty and the query to
 * null, treats the rest of the spec as the path, and opens a DebugURLConnection.
 */
package ice.pilots.domviewer;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class Handler extends URLStreamHandler {
	public Handler() {
		super();
	}
	
	@Override
	public void parseURL(URL url, String spec, int start, int limit) {
		String protocol = url.getProtocol();
		String authority = "";
		int port = url.getPort();
		String path = "";
		// With spec "abc:main", start 4 and limit 8, the path is "main"; when start is not below
		// limit, the path stays empty.
		if (start < limit){
			path =spec.substring(start, limit);
		}
		
		
		setURL(url, protocol, authority, port, path, null);
	}

	protected URLConnection openConnection(URL url) throws IOException {
		return new DebugURLConnection(url);
		
	}

}
