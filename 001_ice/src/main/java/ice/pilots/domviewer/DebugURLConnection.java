/*
 * A URL connection that never opens a stream: the input stream is null, the content is a fixed
 * string, and the content type is fixed. connect() only sets the connected flag.
 */
package ice.pilots.domviewer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

class DebugURLConnection extends URLConnection {

    public InputStream getInputStream() throws IOException { return null; }

    /**
     * Returns the same literal text whether or not connect() has run.
     */
    public Object   getContent() throws IOException {
	if (!connected);
	   return new String("Content-type: application/debug\n\n"+"hi..");
    }

    public String getContentType() {
         return new String("application/domviewer");
    }

    public void  	connect()            throws IOException  {
        if (!connected) 
	     connected=true;
    }
    public DebugURLConnection(URL url) {
        super(url);
	 this.url  = url;
	 
    } 
}
