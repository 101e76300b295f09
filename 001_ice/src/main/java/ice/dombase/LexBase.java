package ice.dombase;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.HashMap;
import java.util.Locale;

/**
 * The HTML/XML tokenizer. It reads characters from a Reader, or from text
 * appended to char_buf, and reports declarations, tags with their
 * attributes, text and raw element bodies to a LexCallbackBase. Entities
 * are decoded in text and attribute values. Attributes are reported before
 * the startElement of their tag. It is also the InputStream through which
 * a charset reader gets the source bytes (sourceInputStream).
 */
public abstract class LexBase extends InputStream {

    /** Scan buffer: the unconsumed characters are char_buf[mark..bufEnd). */
    protected char[] char_buf;
    protected int mark;
    protected int bufEnd;
    /** 0 markup, 1 character data, 2 script data, 3 embedded xml. */
    protected int lexerState;
    protected int inputReadProgress;
    protected int memoryCheckCounter;
    /** Number of line ends consumed so far. */
    public int lineNumber;
    /** 1 inside the outermost parse call, more inside a parse from a callback. */
    protected int lexerNestingLevel;
    /** Set once the reader is exhausted. */
    protected boolean done;
    /** All the characters read from the reader. */
    protected StringBuffer parsedBuffer = new StringBuffer();
    protected LexCallbackBase callback;
    protected InputStream sourceInputStream;

    private Reader reader;
    // name of the element whose raw body is being read
    private String rawTag;
    private String lastTag;
    // characters after mark when control was last handed to a callback
    private int knownCount;
    // unconsumed characters that were read before a callback's own writes
    private int tailCount;

    private static final int READ_CHUNK = 4096;

    public LexBase(LexCallbackBase callback) {
        this.callback = callback;
        char_buf = new char[READ_CHUNK];
    }

    public void setReader(Reader r) {
        reader = r;
        done = false;
    }

    public String getParsedString() {
        return parsedBuffer.toString();
    }

    /** The body of the element just started is character data. */
    public void reqCdata() {
        lexerState = 1;
        rawTag = lastTag;
    }

    /** The body of the element just started is script text. */
    public void reqScriptCdata() {
        lexerState = 2;
        rawTag = lastTag;
    }

    /** The body of the element just started is an XML document. */
    public void reqEmbeddedXml() {
        lexerState = 3;
        rawTag = lastTag;
    }

    /** Called before each token; may throw to abandon the parse. */
    protected void beforeStep() throws IOException {
    }

    /** Takes over the scan buffer and its unconsumed range. */
    protected void swapBuffer(char[] buf, int mark, int bufEnd) {
        char_buf = buf;
        this.mark = mark;
        this.bufEnd = bufEnd;
    }

    /** Reads up to want characters after bufEnd; sets done at the end of input. */
    protected void readInput(int want) throws IOException {
        if (reader == null) {
            done = true;
            return;
        }
        if (bufEnd + want > char_buf.length) {
            int used = bufEnd - mark;
            char[] b = char_buf;
            if (used + want > char_buf.length) {
                b = new char[Math.max(2 * char_buf.length, used + want)];
            }
            System.arraycopy(char_buf, mark, b, 0, used);
            char_buf = b;
            mark = 0;
            bufEnd = used;
        }
        int n = reader.read(char_buf, bufEnd, want);
        if (n < 0) {
            done = true;
            return;
        }
        parsedBuffer.append(char_buf, bufEnd, n);
        bufEnd += n;
        inputReadProgress += n;
    }

    public void parse() throws IOException {
        parse(true, true);
    }

    /**
     * Scans what the buffer holds, reading more from the reader at the
     * outer level. start reports startDocument first; finish parses to the
     * end of the input and reports endDocument, otherwise an incomplete
     * token stays in the buffer for text appended later. A parse started
     * from a callback (document.write) scans only the text appended since,
     * ahead of the input not yet consumed.
     */
    public void parse(boolean start, boolean finish) throws IOException {
        int tail = 0;
        if (++lexerNestingLevel > 1) {
            tail = tailCount;
            int written = bufEnd - mark - knownCount;
            if (written > 0 && tail > 0) {
                int from = bufEnd - written - tail;
                char[] t = new char[tail];
                System.arraycopy(char_buf, from, t, 0, tail);
                System.arraycopy(char_buf, from + tail, char_buf, from, written);
                System.arraycopy(t, 0, char_buf, from + written, tail);
            }
        }
        try {
            if (start) {
                callback.startDocument();
            }
            while (!callback.isStopRequested()) {
                beforeStep();
                boolean more = reader != null && !done && lexerNestingLevel == 1;
                if (step(bufEnd - tail, finish && !more)) {
                    continue;
                }
                if (more) {
                    readInput(READ_CHUNK);
                } else {
                    if (finish) {
                        callback.endDocument();
                    }
                    break;
                }
            }
        } finally {
            knownCount = bufEnd - mark;
            lexerNestingLevel--;
        }
    }

    // Consumes the token [mark, end): counts its lines and moves mark.
    private void consume(int end) {
        for (int i = mark; i < end; i++) {
            if (char_buf[i] == '\n') {
                lineNumber++;
            }
        }
        mark = end;
    }

    // Marks the state a callback may append to or parse from.
    private int enter() {
        int t = tailCount;
        knownCount = bufEnd - mark;
        tailCount = knownCount;
        return t;
    }

    private void leave(int t) {
        tailCount = t;
        swapBuffer(char_buf, mark, bufEnd);
    }

    private static boolean isSpace(char c) {
        return c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\f';
    }

    private static boolean isNameChar(char c) {
        return Character.isLetterOrDigit(c) || c == ':' || c == '-' || c == '_' || c == '.';
    }

    private static int indexOf(char[] b, int from, int end, String s) {
        int n = s.length();
        outer:
        for (int i = from; i + n <= end; i++) {
            for (int j = 0; j < n; j++) {
                if (Character.toLowerCase(b[i + j]) != s.charAt(j)) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /**
     * Reports one token from [mark, end). Returns false when nothing could
     * be reported because the token is incomplete (or the range empty); with
     * eof set, an incomplete token is taken as it is.
     */
    private boolean step(int end, boolean eof) throws IOException {
        char[] b = char_buf;
        int p = mark;
        if (p >= end) {
            return false;
        }
        if (lexerState != 0) {
            return rawText(end, eof);
        }
        if (b[p] != '<') {
            int q = p;
            while (q < end && b[q] != '<') {
                q++;
            }
            if (q == end && !eof) {
                // keep an entity that may continue in the next input
                for (int i = q - 1; i >= p && i > q - 12; i--) {
                    if (b[i] == '&') {
                        q = i;
                        break;
                    }
                    if (b[i] == ';' || isSpace(b[i])) {
                        break;
                    }
                }
                if (q == p) {
                    return false;
                }
            }
            text(p, q);
            return true;
        }
        if (p + 1 >= end) {
            if (!eof) {
                return false;
            }
            text(p, end);
            return true;
        }
        char c = b[p + 1];
        if (c == '/') {
            return endTag(end, eof);
        }
        if (c == '!') {
            return declaration(end, eof);
        }
        if (c == '?' || Character.isLetter(c)) {
            return startTag(end, eof);
        }
        // a '<' that starts no markup is text
        int q = p + 1;
        while (q < end && b[q] != '<') {
            q++;
        }
        if (q == end && !eof) {
            return false;
        }
        text(p, q);
        return true;
    }

    private void text(int p, int q) {
        consume(q);
        int n = decode(char_buf, p, q) - p;
        int t = enter();
        callback.textCharacters(char_buf, p, n);
        leave(t);
    }

    private boolean rawText(int end, boolean eof) {
        char[] b = char_buf;
        int p = mark;
        int q = indexOf(b, p, end, "</" + rawTag);
        while (q >= 0 && q + 2 + rawTag.length() < end && isNameChar(b[q + 2 + rawTag.length()])) {
            q = indexOf(b, q + 1, end, "</" + rawTag);
        }
        if (q >= 0 && q + 2 + rawTag.length() >= end && !eof) {
            q = -1; // the name may go on
        }
        if (q < 0) {
            if (!eof) {
                // report what cannot be part of the end tag
                q = end;
                for (int i = Math.max(p, end - rawTag.length() - 2); i < end; i++) {
                    if (b[i] == '<') {
                        q = i;
                        break;
                    }
                }
                if (q == p) {
                    return false;
                }
            } else {
                q = end;
                lexerState = 0;
            }
        } else {
            lexerState = 0;
        }
        consume(q);
        if (q > p) {
            int t = enter();
            callback.cdataBody(b, p, q - p);
            leave(t);
        }
        return true;
    }

    private boolean endTag(int end, boolean eof) {
        char[] b = char_buf;
        int p = mark;
        int gt = p + 2;
        while (gt < end && b[gt] != '>') {
            gt++;
        }
        if (gt == end && !eof) {
            return false;
        }
        int s = p + 2;
        int e = s;
        int colon = 0;
        while (e < gt && isNameChar(b[e])) {
            if (b[e] == ':' && colon == 0) {
                colon = e - s + 1;
            }
            e++;
        }
        consume(gt < end ? gt + 1 : end);
        if (e > s && Character.isLetter(b[s])) {
            int t = enter();
            callback.endElement(this, b, s, e - s, colon);
            leave(t);
        }
        return true;
    }

    private boolean declaration(int end, boolean eof) {
        char[] b = char_buf;
        int p = mark;
        if (p + 4 > end && !eof) {
            return false;
        }
        if (p + 4 <= end && b[p + 2] == '-' && b[p + 3] == '-') {
            int q = indexOf(b, p + 4, end, "-->");
            if (q < 0) {
                if (!eof) {
                    return false;
                }
                consume(end);
            } else {
                consume(q + 3);
            }
            return true;
        }
        if (indexOf(b, p, Math.min(end, p + 9), "<![cdata[") == p) {
            int q = indexOf(b, p + 9, end, "]]>");
            if (q < 0 && !eof) {
                return false;
            }
            int e = q < 0 ? end : q;
            consume(q < 0 ? end : q + 3);
            int t = enter();
            callback.cdataBody(b, p + 9, e - p - 9);
            leave(t);
            return true;
        }
        int gt = p + 2;
        while (gt < end && b[gt] != '>') {
            gt++;
        }
        if (gt == end && !eof) {
            return false;
        }
        int e = p + 2;
        while (e < gt && isNameChar(b[e])) {
            e++;
        }
        consume(gt < end ? gt + 1 : end);
        int t = enter();
        callback.startElement(this, b, p + 1, e - p - 1, 0, true);
        leave(t);
        return true;
    }

    private boolean startTag(int end, boolean eof) throws IOException {
        char[] b = char_buf;
        int p = mark;
        // find the end of the tag outside quoted values
        int gt = p + 1;
        char quote = 0;
        for (; gt < end; gt++) {
            char c = b[gt];
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                }
            } else if (c == '>') {
                break;
            } else if ((c == '"' || c == '\'') && b[gt - 1] == '=' || (c == '"' || c == '\'')
                       && isSpace(b[gt - 1]) && lastNonSpace(b, p, gt) == '=') {
                quote = c;
            }
        }
        if (gt == end) {
            if (!eof) {
                return false;
            }
            // an unclosed quote ends at the next '>'
            gt = p + 1;
            while (gt < end && b[gt] != '>') {
                gt++;
            }
        }
        int s = p + 1;
        int e = s;
        if (b[e] == '?') {
            e++;
        }
        int colon = 0;
        while (e < gt && isNameChar(b[e])) {
            if (b[e] == ':' && colon == 0) {
                colon = e - s + 1;
            }
            e++;
        }
        int stop = gt;
        boolean empty = false;
        if (stop > e && b[s] == '?' && b[stop - 1] == '?') {
            stop--;
            empty = true;
        }
        lastTag = new String(b, b[s] == '?' ? s + 1 : s, e - s - (b[s] == '?' ? 1 : 0)).toLowerCase(Locale.ENGLISH);
        consume(gt < end ? gt + 1 : end);
        int t = enter();
        int i = e;
        while (i < stop) {
            while (i < stop && (isSpace(b[i]) || b[i] == '/')) {
                // "/>" closes an empty element; a '/' in an unquoted value does not
                empty |= b[i] == '/' && i == gt - 1;
                i++;
            }
            if (i >= stop) {
                break;
            }
            int ns = i;
            int ncolon = 0;
            while (i < stop && !isSpace(b[i]) && b[i] != '=' && !(b[i] == '/' && i > ns)) {
                if (b[i] == ':' && ncolon == 0) {
                    ncolon = i - ns + 1;
                }
                i++;
            }
            int nlen = i - ns;
            while (i < stop && isSpace(b[i])) {
                i++;
            }
            int vs = ns;
            int vlen = 0;
            if (i < stop && b[i] == '=') {
                i++;
                while (i < stop && isSpace(b[i])) {
                    i++;
                }
                if (i < stop && (b[i] == '"' || b[i] == '\'')) {
                    char q = b[i++];
                    vs = i;
                    while (i < stop && b[i] != q) {
                        i++;
                    }
                    vlen = decode(b, vs, i) - vs;
                    i++;
                } else {
                    vs = i;
                    while (i < stop && !isSpace(b[i])) {
                        i++;
                    }
                    vlen = decode(b, vs, i) - vs;
                }
            }
            if (nlen > 0) {
                callback.elementAttribute(b, ns, nlen, ncolon, vs, vlen);
            }
        }
        callback.startElement(this, b, s, e - s, colon, empty);
        leave(t);
        return true;
    }

    private static char lastNonSpace(char[] b, int from, int i) {
        while (--i > from && isSpace(b[i])) {
        }
        return b[i];
    }

    /** Decodes the entities of b[from..to) in place and returns the new end. */
    public static int decode(char[] b, int from, int to) {
        int w = from;
        int r = from;
        while (r < to) {
            char c = b[r];
            if (c == '&') {
                int n = r + 1;
                if (n < to && b[n] == '#') {
                    n++;
                }
                while (n < to && n - r < 12 && Character.isLetterOrDigit(b[n])) {
                    n++;
                }
                int code = n > r + 1 ? entityToChar(b, r + 1, n - r - 1) : -1;
                // "&para=2" in a URL is no entity: without ';' one must not precede '='
                if (code >= 0 && !(n < to && b[n] == '=' && b[r + 1] != '#')) {
                    if (n < to && b[n] == ';') {
                        n++;
                    }
                    if (code > 0xFFFF) {
                        b[w++] = Character.highSurrogate(code);
                        b[w++] = Character.lowSurrogate(code);
                    } else {
                        b[w++] = (char) code;
                    }
                    r = n;
                    continue;
                }
            }
            b[w++] = c;
            r++;
        }
        return w;
    }

    /**
     * The character of an entity: name is buf[off..off+len), without the
     * '&amp;' and ';', either a name such as "amp" or a number such as "#38"
     * or "#x26". Returns -1 for an unknown entity.
     */
    public static int entityToChar(char[] buf, int off, int len) {
        if (len > 1 && buf[off] == '#') {
            int radix = 10;
            int i = off + 1;
            if (buf[i] == 'x' || buf[i] == 'X') {
                radix = 16;
                i++;
            }
            if (i == off + len) {
                return -1;
            }
            int v = 0;
            for (; i < off + len; i++) {
                int d = Character.digit(buf[i], radix);
                if (d < 0) {
                    return -1;
                }
                v = v * radix + d;
                if (v > 0x10FFFF) {
                    return 0xFFFD;
                }
            }
            return v == 0 ? 0xFFFD : v;
        }
        Integer v = (Integer) ENTITIES.get(new String(buf, off, len));
        return v == null ? -1 : v.intValue();
    }

    private static final HashMap ENTITIES = new HashMap();

    static {
        String s = ""
        + "quot=34 amp=38 lt=60 gt=62 nbsp=160 iexcl=161 cent=162 pound=163 curren=164 yen=165 "
        + "brvbar=166 sect=167 uml=168 copy=169 ordf=170 laquo=171 not=172 shy=173 reg=174 "
        + "macr=175 deg=176 plusmn=177 sup2=178 sup3=179 acute=180 micro=181 para=182 middot=183 "
        + "cedil=184 sup1=185 ordm=186 raquo=187 frac14=188 frac12=189 frac34=190 iquest=191 "
        + "Agrave=192 Aacute=193 Acirc=194 Atilde=195 Auml=196 Aring=197 AElig=198 Ccedil=199 "
        + "Egrave=200 Eacute=201 Ecirc=202 Euml=203 Igrave=204 Iacute=205 Icirc=206 Iuml=207 "
        + "ETH=208 Ntilde=209 Ograve=210 Oacute=211 Ocirc=212 Otilde=213 Ouml=214 times=215 "
        + "Oslash=216 Ugrave=217 Uacute=218 Ucirc=219 Uuml=220 Yacute=221 THORN=222 szlig=223 "
        + "agrave=224 aacute=225 acirc=226 atilde=227 auml=228 aring=229 aelig=230 ccedil=231 "
        + "egrave=232 eacute=233 ecirc=234 euml=235 igrave=236 iacute=237 icirc=238 iuml=239 "
        + "eth=240 ntilde=241 ograve=242 oacute=243 ocirc=244 otilde=245 ouml=246 divide=247 "
        + "oslash=248 ugrave=249 uacute=250 ucirc=251 uuml=252 yacute=253 thorn=254 yuml=255 "
        + "OElig=338 oelig=339 Scaron=352 scaron=353 Yuml=376 fnof=402 circ=710 tilde=732 "
        + "Alpha=913 Beta=914 Gamma=915 Delta=916 Epsilon=917 Zeta=918 Eta=919 Theta=920 Iota=921 "
        + "Kappa=922 Lambda=923 Mu=924 Nu=925 Xi=926 Omicron=927 Pi=928 Rho=929 Sigma=931 Tau=932 "
        + "Upsilon=933 Phi=934 Chi=935 Psi=936 Omega=937 alpha=945 beta=946 gamma=947 delta=948 "
        + "epsilon=949 zeta=950 eta=951 theta=952 iota=953 kappa=954 lambda=955 mu=956 nu=957 "
        + "xi=958 omicron=959 pi=960 rho=961 sigmaf=962 sigma=963 tau=964 upsilon=965 phi=966 "
        + "chi=967 psi=968 omega=969 thetasym=977 upsih=978 piv=982 ensp=8194 emsp=8195 "
        + "thinsp=8201 zwnj=8204 zwj=8205 lrm=8206 rlm=8207 ndash=8211 mdash=8212 lsquo=8216 "
        + "rsquo=8217 sbquo=8218 ldquo=8220 rdquo=8221 bdquo=8222 dagger=8224 Dagger=8225 "
        + "bull=8226 hellip=8230 permil=8240 prime=8242 Prime=8243 lsaquo=8249 rsaquo=8250 "
        + "oline=8254 frasl=8260 euro=8364 image=8465 weierp=8472 real=8476 trade=8482 "
        + "alefsym=8501 larr=8592 uarr=8593 rarr=8594 darr=8595 harr=8596 crarr=8629 lArr=8656 "
        + "uArr=8657 rArr=8658 dArr=8659 hArr=8660 forall=8704 part=8706 exist=8707 empty=8709 "
        + "nabla=8711 isin=8712 notin=8713 ni=8715 prod=8719 sum=8721 minus=8722 lowast=8727 "
        + "radic=8730 prop=8733 infin=8734 ang=8736 and=8743 or=8744 cap=8745 cup=8746 int=8747 "
        + "there4=8756 sim=8764 cong=8773 asymp=8776 ne=8800 equiv=8801 le=8804 ge=8805 sub=8834 "
        + "sup=8835 nsub=8836 sube=8838 supe=8839 oplus=8853 otimes=8855 perp=8869 sdot=8901 "
        + "lceil=8968 rceil=8969 lfloor=8970 rfloor=8971 lang=9001 rang=9002 loz=9674 spades=9824 "
        + "clubs=9827 hearts=9829 diams=9830 apos=39 "
            ;
        int i = 0;
        while (i < s.length()) {
            int eq = s.indexOf('=', i);
            int sp = s.indexOf(' ', eq);
            ENTITIES.put(s.substring(i, eq), Integer.valueOf(s.substring(eq + 1, sp)));
            i = sp + 1;
        }
    }

    // The InputStream side: the source bytes for a charset reader.

    public int read() throws IOException {
        return sourceInputStream == null ? -1 : sourceInputStream.read();
    }

    public int read(byte[] buf, int off, int len) throws IOException {
        return sourceInputStream == null ? -1 : sourceInputStream.read(buf, off, len);
    }

    public long skip(long n) throws IOException {
        return sourceInputStream == null ? 0 : sourceInputStream.skip(n);
    }

    public int available() throws IOException {
        return sourceInputStream == null ? 0 : sourceInputStream.available();
    }

    public void close() throws IOException {
        if (sourceInputStream != null) {
            sourceInputStream.close();
        }
    }
}
