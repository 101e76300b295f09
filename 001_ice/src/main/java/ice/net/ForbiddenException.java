package ice.net;

import java.io.IOException;

/**
 * The server refused the request (HTTP 403).
 */
public class ForbiddenException extends IOException {

    public ForbiddenException(String message) {
        super(message);
    }
}
