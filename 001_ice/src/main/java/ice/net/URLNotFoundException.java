package ice.net;

import java.io.FileNotFoundException;

/**
 * The server has no document at the URL (HTTP 404 and 410).
 */
public class URLNotFoundException extends FileNotFoundException {

    public URLNotFoundException(String message) {
        super(message);
    }
}
