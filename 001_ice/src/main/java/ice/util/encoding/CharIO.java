/*
 * Converts between Java strings and byte encodings, and builds character readers for named
 * charsets. toJavaEncodingName normalizes charset names that come from callers or from a URL
 * connection's content type. It folds common spellings of UTF-8 and Latin-1 onto the ENC_
 * constants, then matches the platform default, then looks in an alias table.
 * createInputStreamReader uses the result to pick ReaderUTF8, ReaderLatin1 in windows-1252 mode,
 * or a standard InputStreamReader. The alias and language tables are built lazily on first use
 * under one shared lock, and the default encoding is detected once during class initialization.
 */
package ice.util.encoding;

import ice.debug.Debug;
import ice.storm.ContentLoader;
import ice.util.Defs;
import ice.util.alg.HashArray;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.text.BreakIterator;
import java.util.Locale;

/**
Helper class to encode and decode characters and strings.
*/
public class CharIO {

    /**
     * Ids returned by getCharsetId; every name it does not recognize maps to CHARSET_DEFAULT.
     */
    public static final int CHARSET_ISO8859_8 = 3;
    public static final int CHARSET_VISUAL = 2;
    public static final int CHARSET_WINDOWS_1255 = 1;
    public static final int CHARSET_DEFAULT = 0;



    /**
     * Both tables stay null until first requested and are then filled exactly once under lock by
     * the double-checked getters below.
     */
    private static HashArray encodingLanguages;
    private static HashArray encodingAliases;
    private static final Object lock = new Object();


    /**
     * Map win1252 characters 128-159 that differ from iso8859-1 to unicode.
     * @param chr char in range 0x80-0x9f
     * @return unicode code point for char
     */
    public static int mapWin1252_128_159_toUnicode(int chr) {
        // The table holds 32 characters, and the character for byte 0x80 plus i is at index i.
        // Callers must pass 0x80 to 0x9F, because any other value makes charAt throw
        // StringIndexOutOfBoundsException.
        return "\u20ac\u0081\u201a\u0192\u201e\u2026\u2020\u2021\u02c6\u2030\u0160\u2039\u0152\u008d\u017d\u008f\u0090\u2018\u2019\u201c\u201d\u2022\u2013\u2014\u02dc\u2122\u0161\u203a\u0153\u009d\u017e\u0178".charAt(chr - 0x80);
    }

    /**
     * Perform UTF-8 conversion.
     * Special handling for UTF-16 surrogates is not performed.
     * @param str - text to convert
     * @return byte array with converted text
     */
    public static byte[] strToUTF8(String str) {
        // Two passes: the first counts the exact output size so the byte array is allocated once,
        // and the second fills it.
        int len = str.length();
        char[] array = new char[len];
        str.getChars(0, len, array, 0);
        int size = len;
        for (int i = 0; i != len; i++) {
            char ch = array[i];
            // Any char of 0x80 or more needs a second byte, and any char of 0x800 or more a third.
            // For example, 'A' takes 1 byte, 0xE9 takes 2 and 0x20AC takes 3.
            if ((ch & ~0x7F) != 0) {
                size++;
                if ((ch & ~0x7FF) != 0) {
                    size++;
                }
            }
        }
        byte[] bytes = new byte[size];
        int offs = 0;
        for (int i = 0; i != len; i++) {
            int ch = array[i];
            if ((ch & ~0x7F) == 0) {
                bytes[offs++] = (byte)ch;
            }
            else if ((ch & ~0x7FF) == 0) {
                // For 0xE9 the two bytes are 0xC0|(0xE9>>>6) = 0xC3 and 0x80|(0xE9&0x3F) = 0xA9.
                bytes[offs++] = (byte)(0xC0 | (ch >>> 6));
                bytes[offs++] = (byte)(0x80 | (ch & 0x3F));
            }
            else {
                bytes[offs++] = (byte)(0xE0 | (ch >>> 12));
                bytes[offs++] = (byte)(0x80 | ((ch >>> 6) & 0x3F));
                bytes[offs++] = (byte)(0x80 | (ch & 0x3F));
            }

        }

        // Consistency check: the fill pass must write exactly as many bytes as the counting pass
        // predicted.
        if (offs != size) Debug.bug();
        return bytes;
    }



    /**
     * Decodes a sequence of UTF-8 bytes into a String.
     * <code><pre>
     * 0xxxxxxx                    - 7 bit ASCII character (0x00 - 0x7F)
     * 110xxxxx 10xxxxxx           - two-byte character (0x80 - 0x7FF)
     * 1110xxxx 10xxxxxx 10xxxxxx  - three-byte character (0x800 - 0xFFFF)
     * </pre></code>
     * Four, five and six byte sequences are parsed, but since they encode
     * values above 0xFFFF they are rejected, as are overlong, truncated
     * and otherwise malformed sequences.
     *<br>
     * @param bytes bytes to decode
     * @param offs offset to start with
     * @param len length to decode
     * @return decoded string
     * @throws IOException - if there is malformed UTF-8 bytes
     */
    public static String utf8ToStr(byte[] bytes, int offs, int len)
    throws IOException {

        // Every input byte yields at most one char, so len chars always suffice, and dst ends up
        // as the real length.
        char[] result = new char[len]; // maximum needed size
        int pos = offs;
        int end = offs + len;
        int dst = 0;
        boolean bad = false;
        decode:
        while (pos != end) {
            // The byte is sign-extended, so a negative value means the high bit is set. The masks
            // below only look at the low bits, and b &= 0x1F and the later masks clear the sign
            // again.
            int b = bytes[pos++];
            if (b < 0) {
                if ((b & 0xC0) != 0xC0) {
                    // continuation byte without a lead byte
                    bad = true;
                    // A plain break leaves the decode loop here because no inner loop encloses it,
                    // whereas inside the do loop below the label is required.
                    break;
                }
                int n0;
                int min;
                // The first zero bit after the leading ones gives n0, the number of continuation
                // bytes to follow. min is the smallest value that really needs this length, and a
                // decoded value below it is an overlong form.
                if ((b & 0x20) == 0) {
                    n0 = 1;
                    b &= 0x1F;
                    min = 0x80;
                }
                else if ((b & 0x10) == 0) {
                    n0 = 2;
                    b &= 0xF;
                    min = 0x800;
                }
                else if ((b & 0x8) == 0) {
                    n0 = 3;
                    b &= 0x7;
                    min = 0x10000;
                }
                else if ((b & 0x4) == 0) {
                    n0 = 4;
                    b &= 0x3;
                    min = 0x200000;
                }
                else {
                    // Lead bytes 0xFE and 0xFF start no valid sequence.
                    if ((b & 0x2) != 0) {
                        bad = true;
                        break;
                    }
                    n0 = 5;
                    b &= 0x1;
                    min = 0x4000000;
                }
                // The check is done before reading the continuation bytes so that a sequence cut
                // off by the end of the range never reads past offs + len.
                if (pos + n0 > end) {
                    // truncated sequence
                    bad = true;
                    break;
                }
                do {
                    int b1 = bytes[pos++];
                    if ((b1 & 0xC0) != 0x80) {
                        // illegal following byte for the UTF-8 encoding
                        bad = true;
                        break decode;
                    }
                    // Worked example for E2 82 AC: the lead byte gives n0 = 2 and b = 0x2, then b
                    // becomes (0x2<<6)|0x02 = 0x82, then (0x82<<6)|0x2C = 0x20AC. That is at least
                    // 0x800, so it is stored.
                    b = (b << 6) | (b1 & 0x3F);
                } while (--n0 != 0);
                // For example, C0 80 decodes to 0, which is below 0x80 and so is rejected.
                if (b < min) {
                    // overlong encoding
                    bad = true;
                    break;
                }
                if (b > 0xFFFF) {
                    bad = true;
                    break;
                }
            }
            result[dst++] = (char)b;
        }

        // Any error discards everything decoded so far, and no partial string is returned. An
        // empty range returns an empty string.
        if (bad) {
            throw new IOException("Bad UTF-8 bytes");
        }

        return new String(result, 0, dst);
    }



    /**
     * Get canonical charset id usable for identification of
     * encoding for display (converting).
     */
    public static int getCharsetId(String charsetName) {
        // Matching ignores case. A null name throws NullPointerException, and for example
        // "ISO8859_8" gives CHARSET_ISO8859_8.
        int res = CHARSET_DEFAULT;
        if (charsetName.equalsIgnoreCase("windows-1255")) {
            res = CHARSET_WINDOWS_1255;
        }
        else if (charsetName.equalsIgnoreCase("visual")) {
            res = CHARSET_VISUAL;
        }
        else if (charsetName.equalsIgnoreCase("iso-8859-8")
                 || charsetName.equalsIgnoreCase("ISO8859_8")) {
            res = CHARSET_ISO8859_8;
        }
        return res;
    }



    /**
     * Returns a language-only Locale for the encoding's language, or null when the language table
     * has no entry for it.
     */
    public static Locale getEncodingLocale(String encodingName) {
        Locale locale = null;
        String lang = getEncodingLanguage(encodingName);
        if (lang != null) {
            locale = new Locale(lang, "", "");
        }
        return locale;
    }

    /**
     * Get language name for the specified encoding
     */
    public static String getEncodingLanguage(String encName) {
        String lang = null;
        // The shortcut compares by identity, which works because toJavaEncodingName returns the
        // ENC_ constants themselves for the UTF-8 and Latin-1 spellings it knows. Those two names
        // skip building the language table and yield null.
        String jname = toJavaEncodingName(encName, false);
        // optimization (shortcut)
        if (jname != ENC_ISO8859_1 && jname != ENC_UTF8) {
            lang = (String)getEncodingLanguages().get(jname);
        }
        return lang;
    }

    private static HashArray getEncodingLanguages() {
        // Double-checked lazy build: the field is read once without locking, then read again under
        // lock so that only one thread fills the table. The field is assigned only after the table
        // is filled.
        HashArray res = encodingLanguages;
        if (res == null) {
            synchronized (lock) {
                res = encodingLanguages;
                if (res == null) {
                    res = new HashArray(CharIO.lock);
                    fillEncodingLanguages(res);
                    encodingLanguages = res;
                }
            }
        }
        return res;
    }

    private static void fillEncodingLanguages(HashArray res) {
        res.put("", "");
        res.put("", "");
        res.put("", "");
        res.put("", "");
        res.put("", "");
        res.put("", "");
        res.put("", "");
        res.put("", "");
        res.put("ISO8859_8", "");
        res.put("", "");
        res.put("", "");
        res.put("Johab", "");
        res.put("", "");
        res.put("", "");
        res.put("", "");
        res.put("JISAutoDetect", "");
        res.put("SJIS", "");
        res.put("", "");
        res.put("", "");
        res.put("", "");
        res.put("ISO8859_9", "");
        res.put("MacTurkish", "");
    }


    /**
     * Returns a line-break iterator for the languages listed below, and null for every other
     * language so that the caller uses its default line breaking.
     */
    public static BreakIterator getBreakIterator(Locale loc) {
   /* null is returned as marker for the default
    * break handling to be used
    */
        BreakIterator res = null;
        String lang = loc.getLanguage();

        if (lang.equals("")
                || lang.equals("")
                || lang.equals("")
                || lang.equals("")
                || lang.equals("")
                || lang.equals("")) {

            res = BreakIterator.getLineInstance(loc);
        }
        return res;
    }

    public static Reader createURLReader(URLConnection conn) throws IOException {
        // The charset comes from the Content-Type header, and a null charset means the platform
        // default in createInputStreamReader.
        String encoding = ContentLoader.charsetOf(conn.getContentType());
        InputStream ins = conn.getInputStream();
        Reader in = null;
        // isDefault is true, so an unsupported charset falls back to the default encoding instead
        // of giving no reader.
        if (ins != null) {
            in = createInputStreamReader(ins, encoding, true);
        }
        else {
            if (Debug.trace) {
                Debug.trace("ALERT: " + conn.getClass().getName()
                            + ".getInputStream() returns null for "
                            + conn.getURL() + ". Check it is OK."
                           );
            }
            // A null stream from the connection is reported as end of file, so the method never
            // returns null.
            throw new EOFException();
        }
        return in;
    }

    public static final int DEFAULT_DECODING_BUFFER_SIZE = 4096;

    /**
     * Identity comparisons: the name must be the exact string returned by toJavaEncodingName or
     * defaultEncoding. Any other name returns null, which tells the caller to build a standard
     * reader.
     */
    private static Reader createEncodingReader(InputStream ins, String name) {
        Reader reader;
        if (name == ENC_UTF8) {
            ReaderUTF8 utf8ReadBuffer = new ReaderUTF8(ins, DEFAULT_DECODING_BUFFER_SIZE);
            // Malformed UTF-8 in loaded content is replaced with '?' instead of failing the whole
            // read.
            utf8ReadBuffer.setThrowOnBadUTF8(false);
            reader = utf8ReadBuffer;
        }
        else if (name == ENC_ISO8859_1) {
            ReaderLatin1 latin1ReadBuffer = new ReaderLatin1(ins, DEFAULT_DECODING_BUFFER_SIZE);
            // Bytes 0x80 to 0x9F are then mapped as windows-1252, so Latin-1 content also shows
            // the windows-1252 characters in that range.
            latin1ReadBuffer.setWin1252Mode();
            reader = latin1ReadBuffer;
        }
        else if (name == defaultEncoding) {
            reader = new InputStreamReader(ins);
        }
        else {
            reader = null;
        }
        return reader;
    }

    /**
     * Create stream reader using optimized readers for UTF-8,
     * Latin-1 and the default encoding.
     * Otherwise create standard reader. If the encoding is not
     * supported, the default encoding is used when isDefault is set,
     * else null is returned.
     */
    public static Reader createInputStreamReader(InputStream ins,
            String encoding, boolean isDefault) {
        String jenc;
        if (encoding == null) {
            // null means the default encoding
            jenc = defaultEncoding;
        }
        else {
            // The name is normalized with the alias lookup enabled, so for example "utf-8" becomes
            // ENC_UTF8 and "Shift_JIS" becomes "SJIS".
            jenc = toJavaEncodingName(encoding, false);
        }
        // determine common readers before allocations
        Reader reader = createEncodingReader(ins, jenc);
        if (reader == null) {
            try {
                InputStreamReader isr = new InputStreamReader(ins, jenc);
                // jenc is replaced by the reader's own name for the charset, which is used only in
                // the trace message below.
                jenc = isr.getEncoding();
                reader = isr;
            }
            catch (UnsupportedEncodingException ex) {
                if (Debug.ex) {
                    Debug.ex(ex);
                }
            }
            catch (RuntimeException ex) {
                if (Debug.ex) {
                    Debug.ex(ex);
                }
            }
            if (reader == null) {
                if (isDefault == false) {
                    reader = null;
                }
                else {
                    // fall back to the default encoding
                    jenc = defaultEncoding;
                    // The fallback reader is chosen by defaultEncoding, and it is always a reader
                    // because createEncodingReader recognizes that name.
                    reader = createEncodingReader(ins, defaultEncoding);
                }
            }
        }

        if (Debug.trace && reader != null) {
            Debug.trace("Given encoding=(" + encoding + ") Java name=(" + jenc + ")");
        }

        return reader;
    }

    public static Reader createInputStreamReader(InputStream ins,
            String encoding) {
        // Without fallback, an unsupported encoding yields null.
        return createInputStreamReader(ins, encoding, false);
    }




    public static final String ENC_ISO8859_1 = "ISO8859_1";
    public static final String ENC_UTF8 = "UTF8";


    /**
     * Alias keys are stored and looked up in this uppercase form, so alias matching ignores case.
     */
    private static String upperCaseKey(String key) {
        return key.toUpperCase();
    }


    /**
     * Compares the first len chars of both names ignoring ASCII case
     * and treating '-' as '_'.
     */
    private static boolean sameEncodingName(
        String arg1, String arg2, int len) {
        // The comparison runs from the last char backwards. Both strings must have at least len
        // chars, since callers check the lengths first. Only ASCII letters are case-folded, so for
        // example "iso-8859-1" equals "ISO_8859_1".
        if (arg1 == arg2) {
            return true;
        }
        while (len != 0) {
            int ch1 = arg1.charAt(--len);
            if (ch1 == '-') {
                ch1 = '_';
            }
            else if ('a' <= ch1 && ch1 <= 'z') {
                ch1 -= ('a' - 'A');
            }
            int ch2 = arg2.charAt(len);
            if (ch2 == '-') {
                ch2 = '_';
            }
            else if ('a' <= ch2 && ch2 <= 'z') {
                ch2 -= ('a' - 'A');
            }
            if (ch1 != ch2) {
                return false;
            }
        }
        return true;
    }

    public static void addEncodingAlias(String alias, String encodingName) {
        // The alias is uppercased so that toJavaEncodingName finds it whatever the case of the
        // queried name.
        getEncodingAliases().put(upperCaseKey(alias), encodingName);
    }

    private static HashArray getEncodingAliases() {
        HashArray res = encodingAliases;
        if (res == null) {
            synchronized (lock) {
                res = encodingAliases;
                if (res == null) {
                    res = new HashArray(CharIO.lock);
                    fillEncodingAliases(res);
                    encodingAliases = res;
                }
            }
        }
        return res;
    }

    private static void fillEncodingAliases(HashArray res) {
        res.put("X-SJIS", "SJIS");
        res.put("SHIFT-JIS", "SJIS");
        res.put("SHIFT_JIS", "SJIS");
        res.put("ISO-2022-JP", "");
        // bidi
        res.put("VISUAL", "ISO8859_8");

        res.put("ISO-8859-8 VISUAL", "ISO8859_8");
        res.put("MACINTOSH", "MacRoman");
    }

    private static String toJavaEncodingName(String encoding, boolean noAlias) {

        String result = null;
        // Holds the canonical name to return when the candidate in result matches, and the switch
        // picks the candidate by length and first char.
        String result1 = ENC_ISO8859_1;
        int len = encoding.length();
        switch (len) {
            case 4:
                // result is assigned even when the comparison fails, which is why the match is
                // checked again after the switch.
                if (sameEncodingName(encoding, result = "UTF8", len)) {
                    result1 = "UTF8";
                }
                break;
            case 5:
                switch (encoding.charAt(0)) {
                    case 'u':
                    case 'U':
                        if (sameEncodingName(encoding, result = "UTF_8", len)) {
                            result1 = "UTF8";
                        }
                        break;
                    case 'a':
                    case 'A':
                        // ASCII and US_ASCII are read with the Latin-1 reader, which is a superset
                        // for bytes below 0x80.
                        if (sameEncodingName(encoding, result = "ASCII", len)) {
                            result1 = ENC_ISO8859_1;
                        }
                        break;
                }
                break;
            case 6:
                switch (encoding.charAt(0)) {
                    case 'L':
                    case 'l':
                        if (sameEncodingName(encoding, result = "LATIN1", len)) {
                            result1 = ENC_ISO8859_1;
                        }
                        break;
                    case '8':
                        if (sameEncodingName(encoding, result = "8859_1", len)) {
                            result1 = ENC_ISO8859_1;
                        }
                        break;
                }
                break;
            case 7:
                switch (encoding.charAt(0)) {
                    case 'L':
                    case 'l':
                        if (sameEncodingName(encoding, result = "LATIN_1", len)) {
                            result1 = ENC_ISO8859_1;
                        }
                        break;
                    case 'U':
                    case 'u':
                        // UNICODE is treated as UTF-8 here.
                        if (sameEncodingName(encoding, result = "UNICODE", len)) {
                            result1 = "UTF8";
                        }
                        break;
                }
                break;
            case 8:
                if (sameEncodingName(encoding, result = "US_ASCII", len)) {
                    result1 = ENC_ISO8859_1;
                }
                break;
            case 9:
                if (sameEncodingName(encoding, result = "ISO8859_1", len)) {
                    result1 = ENC_ISO8859_1;
                }
                break;
            case 10:
                if (sameEncodingName(encoding, result = "ISO_8859_1", len)) {
                    result1 = ENC_ISO8859_1;
                }
                break;
            default:
                result = null;
                break;
        }
        // The second comparison keeps result1 from being returned when the candidate named in the
        // switch did not actually match the input. For example, "ABCDE" leaves result = "ASCII"
        // unmatched and falls through.
        if (result != null && sameEncodingName(encoding, result, len)) {
            return result1;
        }

        // detectDefaultEncoding passes noAlias = true because defaultEncoding is still null while
        // it runs, and this branch would dereference it.
        if (noAlias == false) {
            if (defaultEncoding.length() == len
                    && sameEncodingName(encoding, defaultEncoding, len)) {
                return defaultEncoding;
            }
            else {
                String name = upperCaseKey(encoding);
                result = (String)getEncodingAliases().get(name);
                if (result != null) {
                    return result;
                }
            }
        }
        // Unrecognized names are returned unchanged, so the caller tries them with a standard
        // reader.
        return encoding;
    }


    public static String getDefaultEncoding() {
        return defaultEncoding;
    }

    private static final String defaultEncoding = detectDefaultEncoding();

    private static String detectDefaultEncoding() {
        // An empty in-memory stream is enough to ask InputStreamReader which charset it uses by
        // default.
        InputStream dummy = new ByteArrayInputStream(Defs.EMPTY_BYTE_ARRAY);
        InputStreamReader is = new InputStreamReader(dummy);
        String enc = is.getEncoding();
        enc = toJavaEncodingName(enc, true);
        return enc;
    }
}
