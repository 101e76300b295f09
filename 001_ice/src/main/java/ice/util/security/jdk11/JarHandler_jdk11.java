/*
 * Jar URL handler: parsing keeps an empty host, port -1 and no ref, and takes the file from the
 * spec between start and limit, skipping two characters when the spec starts with "//".
 * Connections are JarURLConnection objects.
 */
package ice.util.security.jdk11;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class 
JarHandler_jdk11 extends URLStreamHandler {
	
	public void
	parseURL(URL u, String spec, int start, int limit) {
		String protocol = u.getProtocol();
		String host = "";
		String file = "";
		if (start < limit) {
			if (spec.startsWith("//")) {
				start +=2;
			}
			file = spec.substring(start, limit);
		}
		setURL(u, protocol, host, -1, file, null);		
	}

	public synchronized URLConnection
	openConnection(URL url) throws IOException {
		return new JarURLConnection(url);
	}

}
