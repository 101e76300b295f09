/*
 * Static helpers for strings and for char-array slices given as a begin index and an exclusive
 * end: comparing, searching, trimming, case folding, splitting and parsing. Most case folding
 * touches only ASCII 'A'-'Z' and 'a'-'z', while toLowerCase hands off to String.toLowerCase once
 * it sees a non-ASCII character. Both parseInt overloads share one algorithm; they signal failure
 * with -1 and return a successful result as an unsigned 32-bit long. The class holds no state.
 */
package ice.util.alg;

import ice.util.Defs;

/**
 * 一个字符串处理工具。
 */

public class CharKit {

    /**
     * Finds the token that starts at j and counts it into i, unless it is empty and dresp is set,
     * then recurses past the delimiter. The last frame allocates an array of the final count, and
     * each frame stores its token at i-1 as the calls unwind, using one frame per delimiter. With
     * ',' as c, "a,,b" gives {"a","","b"}, or {"a","b"} when dresp is set; "" gives {""}, or
     * Defs.EMPTY_STRING_ARRAY when dresp is set.
     */
    private static String[] splitRecursive(int c, String s, boolean dresp, int i, int j) {
        boolean eof = false;
        int k = s.indexOf(c, j);
        if (k < 0) {
            eof   = true;
            k     = s.length();
        }
        if (k != j || !dresp) {
            ++i;
        }
        String[] ma;
        if (eof) {
            ma = ( i == 0 ? Defs.EMPTY_STRING_ARRAY : new String[i]);
        } else {
            ma = splitRecursive(c, s, dresp, i, k+1);
        }
        if (j != k) {
            ma[i-1]     = s.substring(j, k);
        } else if (!dresp) {
            ma[i-1]     = "";
        }
        return ma;
    }

    /**
     * Splits s at each occurrence of c; empty tokens are dropped when dresp is true.
     */

    public static String[] split(int c, String s, boolean dresp) {
        return splitRecursive(c, s, dresp, 0, 0);
    }

    public static String[] split(int c, String s) {
        return split(c, s, false);
    }

    /**
     * Builds the value as a negative number so that -2147483648 fits, then negates it for positive
     * input. An empty range, a lone sign or any non-digit gives -1. On success the int's 32 bits
     * come back as an unsigned long: "123" gives 123 and "-1" gives 4294967295, so -1 never stands
     * for a parsed value.
     */
    public static long parseInt(String s, int startIndex, int E) {
        if (startIndex == E) {
            return -1;
        }
        boolean negative = false;
        int minvalue  = -2147483647;
        // qsv is the lowest running value that can still be multiplied by ten without overflowing
        // an int.
        int qsv  = -214748364;
        char ch = s.charAt(startIndex);
        if (ch == '-' || ch == '+') {
            if (++startIndex == E) {
                return -1;
            }
            if (ch == '-') {
                negative  = true;
                minvalue  = 0x80000000;//-2147483648
                qsv  = -214748364;
            }
            ch          = s.charAt(startIndex);
        }
        // char is unsigned, so a character below '0' wraps to a large value and fails the ch > 9
        // test, just as those above '9' do.
        ch              -= '0';
        if (ch < 0 || ch > 9) {
            return -1;
        }
        int v           = -ch;
        while (++startIndex != E) {
            ch          = (char)(s.charAt(startIndex)-'0');
            if (ch < 0 || ch > 9) {
                return -1;
            }
            int nv      = v * 10;
            // Catches overflow before it happens, since nv < minvalue + ch means nv - ch would
            // pass the limit. For "2147483648" the last step compares nv = -2147483640 against
            // -2147483639 and fails, while "-2147483648" meets -2147483640 exactly and passes.
            if (v < qsv || nv < minvalue + ch) {
                return -1;
            }
            v           = nv - ch;
        }
        if (!negative) {
            v           = -v;
        }
        return 0xffffffffL&v;
    }

    public static long parseInt(String s) {
        return parseInt(s, 0, s.length());
    }

    public static long parseInt(char[] chars, int startIndex, int E) {
        if (startIndex == E) {
            return -1;
        }
        boolean negative = false;
        int minvalue  = -2147483647;
        int qsv  = -214748364;
        char ch = chars[startIndex];
        if (ch == '-' || ch == '+') {
            if (++startIndex == E) {
                return -1;
            }
            if (ch == '-') {
                negative  = true;
                minvalue  = 0x80000000;//-2147483648
                qsv  = -214748364;
            }
            ch          = chars[startIndex];
        }
        ch              -= '0';
        if (ch < 0 || ch > 9) {
            return -1;
        }
        int v           = -ch;
        while (++startIndex != E) {
            ch          = (char)(chars[startIndex]-'0');
            if (ch < 0 || ch > 9) {
                return -1;
            }
            int nv      = v * 10;
            if (v < qsv || nv < minvalue + ch) {
                return -1;
            }
            v           = nv - ch;
        }
        if (!negative) {
            v           = -v;
        }
        return 0xffffffffL & v;
    }
    
    /**
     * 返回小写的字符串。
     */

    public static String toLowerCase(String s) {
        // Scans to the first ASCII capital and leaves i on it; a string with no capitals comes
        // back as the same instance, not a copy.
        int i           = 0, z = s.length();
        while (i != z) {
            int d       = (int)(s.charAt(i));
            // Any non-ASCII character, before or after the first ASCII capital, hands the whole
            // string to String.toLowerCase.
            if (d > 127) {
                return s.toLowerCase();
            }
            d           = d - 65;
            if (d >= 0 && d <= 25) {
                break;
            }
            ++i;
        }
        if (i == z) {
            return s;
        } else {
            char[] buf  = new char[z];
            s.getChars(0, z, buf, 0);
            // Only characters from i onward still need the non-ASCII check, because the first loop
            // has covered those before it.
            for (int k = i; k != z; ++k) {
                if (buf[k] > 127) {
                    return s.toLowerCase();
                }
            }
            // Characters before i hold no capitals, so folding starts there; for "abC" only index
            // 2 changes.
            asciiToLowerCase(buf, i, z);
            return new String(buf, 0, z);
        }
    }

    public static String toString(char[] chars, int begin, int end) {
        int len         = end - begin;
        // A zero-length slice returns the literal "" instead of a new String.
        return len != 0 ? new String(chars, begin, len) : "";
    }

    public static boolean startsWithIgnoreAsciiCase(String str, String prefix) {
        int     prefixLen  = prefix.length();
        if (prefixLen <= str.length()) {
            for (int i=0; i!=prefixLen; ++i) {
                int d   = str.charAt(i);
                int p   = prefix.charAt(i);
                // Only 'A'-'Z' (65 to 90) are folded, by adding 32 on both sides; every other
                // character, non-ASCII letters included, must match exactly.
                if (65 <= d && d <= 90) {
                    d   = d + 32;
                }
                if (65 <= p && p <= 90) {
                    p   = p + 32;
                }
                if (d != p) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public static boolean startsWithIgnoreAsciiCase(char[] chars, int begin, int end, String prefix) {
        int designatedLen   = prefix.length();
        if (designatedLen <= (end - begin)) {
            for (int i=0; i!=designatedLen; ++i) {
                int d   = chars[begin];
                int p   = prefix.charAt(i);
                if (65 <= d && d <= 90) {
                    d   += 32;
                }
                if (65 <= p && p <= 90) {
                    p   += 32;
                }
                if (d != p) {
                    return false;
                }
                ++begin;
            }
            return true;
        }
        return false;
    }

    public static boolean startsWith(char[] chars, int begin, int end, String prefix) {
        int designatedLen   = prefix.length();
        if (designatedLen <= (end - begin)) {
            for (int i=0; i!=designatedLen; ++i) {
                int h = chars[begin++];
                if (prefix.charAt(i) != h) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public static boolean equalsIgnoreAsciiCase(String str, String designated) {
        int len     = str.length();
        if (len == designated.length()) {
           // Compares from the last character back; the lengths already match, so one index serves
           // both strings.
           while (len != 0) {
                --len;
                int h = str.charAt(len), t = designated.charAt(len);
                if (65 <= h && h <= 90) {
                    h += 32;
                }
                if (65 <= t && t <= 90) {
                    t += 32;
                }
                if (h != t) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public static boolean equalsIgnoreAsciiCase(String str, char[] chars, int begin, int end) {
        int len     = str.length();
        if (len == end - begin) {
           while (len != 0) {
                --len;
                int h = str.charAt(len);
                int t = chars[--end];
                if (65 <= h && h <= 90) {
                    h += 32;
                }
                if (65 <= t && t <= 90) {
                    t += 32;
                }
                if (h != t) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public static boolean equals(String str, char[] chars, int begin, int end) {
        int len     = str.length();
        if (len == end - begin) {
            for (int i = 0; i != len; ++i) {
                if (str.charAt(i) != chars[begin]) {
                    return false;
                }
                ++begin;
            }
            return true;
        }
        return false;
    }
    
    /**
     * thread safe.
     */

    public static char[] replace(char from, char[] to, char[] chars, int begin, int end) {
        // A first pass counts the matches in [begin, end); with none, the caller's own array comes
        // back rather than a copy.
        int cc      = 0;
        for (int i=begin; i != end; ++i) {
            if (chars[i] == from) {
                ++cc;
            }
        }
        if (cc == 0) {
            return chars;
        }
        // Each match grows the result by to.length - 1, so a 5-char array with two matches and a
        // 3-char replacement needs 9 slots, and an empty replacement shrinks it.
        char[] ma   = new char[chars.length + cc * (to.length - 1)];
        System.arraycopy(chars, 0, ma, 0, begin);
        // The tail after end goes to the very end of the new array, which leaves the middle for
        // the rewritten range.
        System.arraycopy(chars, end, ma, ma.length - (chars.length - end), chars.length - end);
        for (int p = begin; begin != end; ++begin, ++p) {
            if (chars[begin] == from) {
                for (int i = 0; i != to.length; ++i, ++p) {
                    ma[p] = to[i];
                }
                // The inner loop leaves p one past the last slot it wrote, and the outer loop
                // steps it again, so this undoes one step.
                --p;
            } else {
                ma[p] = chars[begin];
            }
        }
        return ma;
    }
    
    /**
     * 本方法为线程不安全，可以通过复制的策略变成线程安全。
     */
    
    public static void replace(char from, char to, char[] chars, int begin, int end) {
        for (; begin != end; ++begin) {
            if (chars[begin] == from) {
                chars[begin] = to;
            }
        }
    }

    public static void asciiToUpperCase(char[] chars, int begin, int end) {
        for (; begin != end; ++begin) {
            // Subtracting 97 maps 'a'-'z' to 0-25; any other character, including those below 'a',
            // falls outside that range and is left alone.
            int d       = chars[begin] - 97;
            if (d >= 0 && d <= 25) {
                chars[begin]    = (char)(65 + d);
            }
        }
    }
    
    public static void asciiToLowerCase(char[] chars, int begin, int end) {
        for (; begin != end; ++begin) {
            int d       = chars[begin] - 65;
            if (d >= 0 && d <= 25) {
                chars[begin]    = (char)(97 + d);
            }
        }
    }

    /**
     * Returns the index of the last character above ' ', an inclusive position rather than an
     * exclusive end, or startIndex when no such character exists; "ab  " over [0,4) gives 1.
     */
    public static int trimEnd(char[] chars, int startIndex, int endIndex) {
        while (startIndex != endIndex) {
            --endIndex;
            if (chars[endIndex] > ' ') {
                break;
            }
        }
        return endIndex;
    }

    /**
     * Returns the first index whose char is above ' ', or endIndex if there is none.
     */
    public static int trimStart(char[] chars, int startIndex, int endIndex) {
        while (startIndex != endIndex) {
            if (chars[startIndex] > ' ') {
                break;
            }
            ++startIndex;
        }
        return startIndex;
    }

    /**
     * Advances while the current char appears in the set chars and returns the first position
     * outside that set.
     */
    public static int skipAny(String chars, char[] str, int startIndex, int endIndex) {
        while (startIndex != endIndex) {
            if (chars.indexOf(str[startIndex]) < 0) {
                break;
            }
            ++startIndex;
        }
        return startIndex;
    }

    /**
     * Stops at the first char that is in the set, or at endIndex.
     */
    public static int skipWhileNot(String chars, char[] str, int startIndex, int endIndex) {
        while (startIndex != endIndex) {
            if (chars.indexOf(str[startIndex]) >= 0) {
                break;
            }
            ++startIndex;
        }
        return startIndex;
    }

    /**
     * c is compared as an int with each char, so a value above 65535 never matches; -1 means not
     * found.
     */
    public static int indexOf(int c, char[] chars, int startIndex, int endIndex) {
        for (int i = startIndex; i != endIndex; ++i ) {
            if (chars[i] == c) {
                return i;
            }
        }
        return -1;
    }
}
