package ice.util.net;

import java.util.Vector;

/**
 * HTTP header fields in the order they were put. A name may stand more than once; names compare
 * without regard to case.
 */
public class HeaderMap {

    /** One header field: name and value. */
    public static class Header {
        private final String fieldName;
        private final String fieldValue;

        Header(String fieldName, String fieldValue) {
            this.fieldName = fieldName;
            this.fieldValue = fieldValue;
        }

        public String getFieldName() {
            return fieldName;
        }

        public String getFieldValue() {
            return fieldValue;
        }

        /** The header line, e.g. "Content-Type: text/plain". */
        public String toString() {
            return fieldName + ": " + fieldValue;
        }
    }

    private final Vector headers = new Vector();

    public int getSize() {
        return headers.size();
    }

    public Header get(int index) {
        return (Header) headers.elementAt(index);
    }

    /** All values of the name, in order; an empty array when it is absent. */
    public String[] getFieldValues(String fieldName) {
        Vector values = new Vector();
        for (int i = 0; i < headers.size(); i++) {
            Header header = get(i);
            if (header.fieldName.equalsIgnoreCase(fieldName)) values.addElement(header.fieldValue);
        }
        String[] result = new String[values.size()];
        values.copyInto(result);
        return result;
    }

    public boolean containsFieldName(String fieldName) {
        return getFieldValues(fieldName).length != 0;
    }

    /** Adds the field after those already there. */
    public void putHeader(String fieldName, String fieldValue) {
        headers.addElement(new Header(fieldName, fieldValue));
    }

    public void clear() {
        headers.removeAllElements();
    }
}
