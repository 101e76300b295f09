package ice.net;

/**
 * Implemented by classes that parse header lines.
 */
interface RequestHeaders {
    public boolean parseHeaderLine(String header);

    public String getRequestProperty(String name);
}
