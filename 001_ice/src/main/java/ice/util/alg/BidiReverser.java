/*
 * Reverses a character range of buf for display while keeping some runs in their original order.
 * getBuffer first drops trailing spaces by moving endPos. It then calls classifyChars, which uses
 * TYPE_TABLE and a small state machine to set marks to 1 for each character in a kept run, with
 * clearRange and findBoundary trimming a run back when it closes. Finally getBuffer walks the
 * range from its end, emitting unmarked characters one by one and each marked run forward, passing
 * every character through mirrorChar.
 */
package ice.util.alg;

import ice.debug.Debug;

class BidiReverser extends Bidi {
    private int pos;
    private int[] marks; // 1 - char belongs to a run kept in original order
    /**
     * Characters above this one are treated as non-ASCII.
     */
    private static final char ASCII_LIMIT = '~';

    /**
     * Classification map of ASCII characters.
     */
    private static final byte[] TYPE_TABLE = {
        5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, // 0x00-0x0f
        5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, // 0x10-0x1f
        6, 3, 5, 7, 7, 7, 5, 5, 4, 4, 5, 5, 3, 5, 3, 5, //  !"#$%&'()*+,-./
        1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 3, 3, 4, 5, 4, 3, // 0123456789:;<=>?
        5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, // @A-O
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 5, 4, 5, 5, // P-Z[\]^_
        5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, // `a-o
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 5, 4, 5, 5, // p-z{|}~DEL
    };

    private static final int TYPE_MARK = 1;
    private static final int TYPE_LETTER = 0;
    private static final int TYPE_SIGN = 1;
    private static final int TYPE_DIGIT = 0;
    private static final int TYPE_SPECIAL = 8;
    private static final int TYPE_DELIM = 7;
    private static final int TYPE_SPACE = 6;
    private static final int TYPE_PUNCT = 5;
    private static final int TYPE_OPERATOR = 4;
    private static final int TYPE_SEPARATOR = 3;
    private static final int TYPE_NEUTRAL = 2;
    private static final int TYPE_ACCENT = 1;
    private static final int TYPE_CONTROL = 0;

    protected StringBuffer getBuffer() {
        StringBuffer res = new StringBuffer();
        if (endPos == startPos)
            return res;
        // Skips trailing spaces, and a range of only spaces yields an empty buffer. endPos then
        // stays moved after the call, so classification and output both exclude those spaces.
        for (pos = endPos - 1; buf[pos] == ' ';) {
            if (pos == startPos)
                return res;
            --pos;
        }
        endPos = pos + 1;
        classifyChars();
        // Example: marks 0,1,1,0 over w,x,y,z emit z, then the run x y in its own order, then w,
        // giving the mirrored form of zxyw.
        for (; pos >= startPos;) {
            char ch = buf[pos];
            int mark = marks[pos - startPos];
            if (mark != 1) {
                res.append(mirrorChar(ch));
                --pos;
                continue;
            }
            // end and start are offsets into marks, not buf indexes. The inner loop scans back to
            // the first offset of the run of 1s that ends here.
            int end = pos - startPos;
            int start;
            for (start = end; --start >= 0;) {
                if (marks[start] != 1)
                    break;
            }
            start++;
            for (int i = start; i <= end; i++)
                res.append(mirrorChar(buf[i + startPos]));
            // A run that reaches offset 0 finishes the range; otherwise scanning resumes just
            // before the run.
            if (start == 0)
                break;
            pos = start + startPos - 1;
        }

        return res;
    }

    /**
     * Marks are rebuilt on every call and sized to the current range. s is 1 while a kept run is
     * open, and only a TYPE_CONTROL character opens one. A TYPE_ACCENT character is marked by
     * itself without opening a run.
     */
    private void classifyChars() {
        // mark initialization
        int len = endPos - startPos;
        marks = new int[len];
        for (int i = 0; i < len; i++)
            marks[i] = 0;

        // classification
        int s = 0; // 1 while inside a run kept in original order
        byte prevType = TYPE_NEUTRAL;

        // type is this character's table class and type2 the next one's; both are TYPE_NEUTRAL for
        // a non-ASCII character or past the end. prevType carries type into the next step.
        for (int pos = startPos; pos < endPos; pos++) {
            char c = buf[pos];
            int mark = pos - startPos;
            byte type = TYPE_NEUTRAL;
            byte type2;
            if (pos + 1 < endPos) {
                char c1 = buf[pos + 1];
                if (isNonAscii(c1))
                    type2 = TYPE_NEUTRAL;
                else {
                    type2 = TYPE_TABLE[c1];
                }
            } else {
                type2 = TYPE_NEUTRAL;
            }
            // A non-ASCII character closes an open run, and clearRange trims that run's tail.
            if (isNonAscii(c)) {
                if (s == 1) {
                    clearRange(pos, mark);
                    s = 0;
                }
            } else {
                type = TYPE_TABLE[c];
                switch (type) {
                case TYPE_ACCENT:{
                    marks[mark] = 1;
                    break;
                }
                case TYPE_CONTROL:{
                    if (s == 0)
                        s = 1;
                    marks[mark] = 1;
                    break;
                }                    
                case TYPE_SPACE:{
                    if (s == 1)
                        marks[mark] = 1;
                    if (s == 0)
                        marks[mark] = 0;
                    break;
                }
                // Inside a run, a delimiter keeps the run going only if its previous or next
                // character is TYPE_CONTROL or TYPE_ACCENT; otherwise the run closes here. Outside
                // a run, a delimiter is kept only right after a TYPE_ACCENT character.
                case TYPE_DELIM: {
                    if (s == 1) {
                        if (prevType != TYPE_CONTROL && prevType != TYPE_ACCENT
                            && type2 != TYPE_CONTROL && type2 != TYPE_ACCENT) {
                            clearRange(pos, mark);
                            s = 0;
                        } else {
                            marks[mark] = 1;
                        }
                    } else {
                        if (prevType == TYPE_ACCENT)
                            marks[mark] = 1;
                        else
                            marks[mark] = 0;
                    }
                    break;
                }
                default: {
                    // Other classes stay marked inside an open run, or are marked alone when both
                    // neighbours are TYPE_ACCENT.
                    if (s == 1 || (prevType == TYPE_ACCENT
                                   && type2 == TYPE_ACCENT)) {
                        marks[mark] = 1;
                        break;
                    }
                    if (s == 0)
                        marks[mark] = 0;

                }
                } // switch
            }
            prevType = type;
        } // for
    }

    /**
     * Unmarks everything from just after the nearest earlier boundary character through offset
     * mark. Whatever followed the run's last boundary character therefore goes back to being
     * reversed. pos is a buf index and mark is its offset into marks.
     */
    private void clearRange(int pos, int mark) {
        int start = findBoundary(pos, false);
        if (Debug.trace)
            if (start < 0)
                Debug.trace("!!!! ERROR");
        start++;

        for (int idx = start - startPos; idx <= mark; idx++)
            marks[idx] = 0;
    }

    /**
     * Returns the nearest index of table type 0, 1 or 7 in the given direction, or -1. Only
     * indexes inside the range are examined.
     */
    private int findBoundary(int pos, boolean forward) {
        if (pos < startPos || pos >= endPos)
            return -1;
        int dir = forward ? 1 : -1;

        // Starts one step past pos, so pos itself is never returned.
        for (int i = pos + dir; i >= startPos && i < endPos; i += dir) {
            char c1 = buf[i];
            byte t1 = TYPE_TABLE[c1];
            switch(t1) {
            case TYPE_CONTROL:{
                return i;
            }
            case TYPE_DELIM: {
                return i;
            }
            case TYPE_ACCENT: {
                return i;
            }
            default:;
            }
        }
        return -1;
    }

    private static boolean isNonAscii(char c) {
        return (c > ASCII_LIMIT);
    }

    /**
     * Drops the marks array and resets the cursor; getBuffer rebuilds both on its next call.
     */
    protected void onCharsChanging(){
        marks = null;
        pos = 0;
    }

    protected BidiReverser(int flags, char[] buf, int start, int end){
        super(flags, buf, start, end);
    }
}
