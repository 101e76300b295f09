/*
 * Holds a character array together with an integer id and a start and end position, and hands the
 * array's contents out as a String or as a fresh char array, both built by getBuffer. The static
 * createBidi picks the class from the id: 1 and 2–3 select two subclasses, and any other id gets a
 * plain Bidi. setChars runs the onCharsChanging hook before it replaces the array and bounds, so
 * an override still sees the old state.
 */
package ice.util.alg;

/**
 * 一个关于字符存取的算法类。
 */

public class Bidi {

/**
 * Returns the mirrored counterpart of a bracket character, or the character itself.
 */

    protected char mirrorChar(char c) {

        switch (c) {
        case '(':
             return ')';
        case ')':
             return '(';
        case '[':
             return ']';
        case ']':
             return '[';
        case '{':
             return '}';
        case '}':
             return '{';
        case '<':
             return '>';
        case '>':
             return '<';
        default:
             return c;
         }
    }

/**
 * Returns the characters of buf in a new StringBuffer.
 */

    protected StringBuffer getBuffer() {
        StringBuffer buffer = new StringBuffer();
        // Appends the whole array, so startPos and endPos play no part in the text that getString
        // and getChars return.
        buffer.append(buf);
        return buffer;
    }

/**
 * invoked by setChars before the field buf is changed.
 */

    protected void onCharsChanging() {
    }

    protected int id;

    protected int endPos;

    protected int startPos;

    protected char[] buf;

    protected Bidi(int id, char[] buf, int startPos, int endPos) {
        this.id = id;
        this.buf = buf;
        this.startPos = startPos;
        this.endPos = endPos;
    }

    public String getString() {
        return getBuffer().toString();
    }

    public char[] getChars() {
        StringBuffer sb = getBuffer();
        char[] ma = null;
        int     n = sb.length();
        // An empty buffer gives null, not a zero-length array.
        if (n > 0) {
            ma = new char[n];
            sb.getChars(0, n, ma, 0);
        }
        return ma;
    }

    public void setChars(char[] buf, int startPos, int endPos) {
        onCharsChanging();
        this.buf = buf;
        this.startPos = startPos;
        this.endPos = endPos;
    }

    public static Bidi createBidi(int id, char[] buf, int startPos, int endPos) {
        // Ids 2 and 3 share one class, and the id is passed on so the instance keeps it.
        switch (id) {
            case 1 :
                return new BidiReverser(id, buf, startPos, endPos);
            case 2 :
            case 3 :
                return new BidiView(id, buf, startPos, endPos);
            default :
                return new Bidi(id, buf, startPos, endPos);
        }
    }
}
