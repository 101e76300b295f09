package ice.net;

/**
 * A message digest as used by Digest authentication. toString() gives the
 * last computed digest as lower-case hex between angle brackets.
 */
interface MyDigest {
    MyDigest getInstance(String type) throws Throwable;

    void update(byte[] data);

    byte[] digest();
}
