package ice.storm;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 *  Stream handler for "image:" urls used to load images.
 */

public class ImageHandler extends URLStreamHandler {
    /**
     * Every "image:" URL, as minted by ImageCache.resolveUrl, is served by an ImageURLConnection.
     */
    protected URLConnection openConnection(URL u) {
        return new ImageURLConnection(u);
    }
}
