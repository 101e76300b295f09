package ice.net;

/**
 * Base64 encoding of the "user:password" text of Basic authentication.
 */
public class Base64Encoder {

    public static String encode(String text) {
        return java.util.Base64.getEncoder().encodeToString(text.getBytes());
    }
}
