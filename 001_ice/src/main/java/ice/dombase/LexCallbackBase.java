/*
 * Declares the callbacks a lexer calls while scanning markup: document start and end, start and
 * end tags, attributes, text, CDATA, the detected charset and a stop query. Content is passed as a
 * character buffer with index positions rather than as strings, so a receiver reads each range
 * from the buffer it is given.
 */
package ice.dombase;

public interface LexCallbackBase {

    void startDocument();

    void startElement(LexBase l,
                      char[] withDataBuffer,
                      int tagNameStart,
                      int tagNameEnd,
                      int tagID, boolean closing);

    /**
     * Only the value has an end index; the attribute name and its type are each given as a single
     * index into the buffer.
     */
    void elementAttribute(char[] withDataBuffer,
                          int attrIndex,
                          int attrTypeIndex,
                          int valueIndex,
                          int valueEnd,
                          int valueType);

    void endElement(LexBase l,
                    char[] withDataBuffer,
                    int tagNameStart,
                    int tagNameEnd,
                    int tagID);
    void textCharacters(char[] withDataBuffer,
                        int textStartIndex,
                        int textEndIndex);

    void cdataBody(char[] withDataBuffer,
                  int cdataStartIndex,
                  int cdataEndIndex);

    void endDocument();

    /**
     * Called whenever the downloaded document's source character encoding
     * is found.
     */
    public void documentCharset(String charSet);
    public boolean isStopRequested();

}
