/*
 * Loads a whole stylesheet into a char array, then scans it once, reporting what it finds to a
 * CssCallback. It reports stylesheet start and end, at-rules and their blocks, and selector groups
 * split into type, class, id, pseudo and attribute parts with combinators. Declarations are
 * reported as offsets into the array. The scanning methods share pos, end and current, and most
 * store the character they stopped on in current, which callers then branch on. The callback must
 * be set before parse or parseInlineDeclaration runs.
 */
package ice.pilots.html4;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

class CssParser {
    private InputStream stream;
    private Reader reader;
    private char[] input;
    private int pos;
    private int end;
    private char current;
    /**
     * Count of open at-rule blocks; a '}' reports endBlock only while this is above zero.
     */
    private int blockDepth;
    private CssCallback callback;
    private boolean[] quoteStack;

    /**
     * Reads the source until read returns nothing more, doubling the buffer when it fills. It then
     * copies exactly the characters read and closes the source. Stream bytes are cast to char one
     * by one with no charset decoding.
     */
    private final void loadInput() throws IOException {
	pos = 0;
	if (reader != null) {
	    char[] buf = new char[2048];
	    int read = reader.read(buf, pos, buf.length - pos);
	    while (read > 0) {
		pos += read;
		if (pos == buf.length) {
		    char[] nbuf = new char[buf.length * 2];
		    System.arraycopy(buf, 0, nbuf, 0, buf.length);
		    buf = nbuf;
		}
		read = reader.read(buf, pos, buf.length - pos);
	    }
	    input = new char[pos];
	    System.arraycopy(buf, 0, input, 0, pos);
	    reader.close();
	    reader = null;
	} else {
	    byte[] buf = new byte[2048];
	    int read = stream.read(buf, pos, buf.length - pos);
	    while (read > 0) {
		pos += read;
		if (pos == buf.length) {
		    byte[] nbuf = new byte[buf.length * 2];
		    System.arraycopy(buf, 0, nbuf, 0, buf.length);
		    buf = nbuf;
		}
		read = stream.read(buf, pos, buf.length - pos);
	    }
	    stream.close();
	    input = new char[pos];
	    for (int i = 0; i < pos; i++)
		input[i] = (char) buf[i];
	    stream = null;
	}
    }

    /**
     * pos must be on the opening quote. A quote of the other kind is part of the string and only a
     * quote matching the opening one closes it. For 'a"b"c', pos stops just past the final '. An
     * unterminated string runs to end.
     */
    private final void skipQuoted() {
	// quoteStack holds the open quotes; true marks a double quote
	int idx = 1;
	char c = input[pos];
	if (c == '\'')
	    quoteStack[0] = false;
	else if (c == '"')
	    quoteStack[0] = true;
	else
	    return;
	for (pos++; idx > 0 && pos < end;) {
	    c = input[pos++];
	    if (c == '\'') {
		if (!quoteStack[idx - 1])
		    idx--;
	    } else if (c == '"') {
		if (quoteStack[idx - 1])
		    idx--;
	    }
	}
    }

    /**
     * Returns true only after consuming a closing ';', so callers loop until false. A '}', end of
     * input, a missing ':' or '=', or an empty value each stop the loop with pos where parsing
     * stopped.
     */
    private final boolean parseDeclaration() {
	skipWhitespace();
	while (current == '/' && pos + 1 < end && input[pos + 1] == '*') {
	    skipComment();
	    skipWhitespace();
	}
	if (pos >= end)
	    return false;
	if (current == '}')
	    return false;
	if (current == ';') {
	    pos++;
	    return true;
	}
	int start = pos;
	for (/**/; pos < end; pos++) {
	    current = input[pos];
	    if (current == ' ' || current == '\t' || current == '\r'
		|| current == '\n' || current == '\r' || current == '\f'
		|| current == '/' || current == ':' || current == '=')
		break;
	}
	if (pos >= end)
	    return false;
	int nlen = pos - start;
	boolean prop_ok = false;
	// Every ':' or '=' and any whitespace or comment between name and value are skipped, so 'a : =
	// b' is accepted, but at least one separator is required.
	while (pos < end) {
	    current = input[pos];
	    if (current == ':' || current == '=') {
		prop_ok = true;
		pos++;
	    } else if (current == '/' && pos + 1 < end && input[pos + 1] == '*')
		skipComment();
	    else if (current != ' ' && current != '\t' && current != '\n'
		     && current != '\r' && current != '\f')
		break;
	    else
		pos++;
	}
	if (pos >= end || !prop_ok)
	    return false;
	int vstart = pos;
	// The value stops at the first ';' or '}' outside quotes, so content: "a;b" keeps a;b inside
	// the value.
	while (pos < end) {
	    current = input[pos];
	    if (current == '}' || current == ';')
		break;
	    if (current == '\'' || current == '"')
		skipQuoted();
	    else
		pos++;
	}
	if (pos > end)
	    return false;
	int vend = pos;
	for (/**/; vend > vstart; vend--) {
	    char c = input[vend - 1];
	    if (c != ' ' && c != '\t' && c != '\r' && c != '\n' && c != '\f')
		break;
	}
	if (vend == vstart)
	    return false;
	int vlen = vend - vstart;
	char firstc = input[vstart];
	char lastc = input[vstart + vlen - 1];
	// Re-scans from vstart to test whether one quoted string spans the whole value. For "Arial"
	// the scan ends at vend, so the callback gets Arial at vstart+1 with length 7-2=5. For "a" "b"
	// the scan stops after the first string, and the quotes are kept.
	int save = pos;
	pos = vstart;
	skipQuoted();
	boolean whole = pos == vend;
	pos = save;
	if (vlen >= 2 && whole && ((firstc == '\'' && lastc == '\'')
			  || (firstc == '"' && lastc == '"')))
	    callback.declaration(input, start, nlen, vstart + 1, vlen - 2);
	else
	    callback.declaration(input, start, nlen, vstart, vlen);
	// current still holds the ';' or '}' that ended the value; on '}' pos stays on it for the
	// caller to consume.
	if (current == ';') {
	    pos++;
	    return true;
	}
	return false;
    }

    /**
     * The leading type name ends at whitespace, '+', '>', ',' or '{', which finish the compound at
     * once. It also ends at '.', '#', '[' or ':', which start the simple selectors read by the
     * loop below. For svg|rect the namespace value is 4, the length of svg|, and 0 means no bar. A
     * '--' in the name returns without reporting anything.
     */
    private final void parseSelector() {
	int start = pos;
	int selector_type_ns_sep = 0;
	boolean done = false;
	for (/**/; pos < end; pos++) {
	    current = input[pos];
	    if ((current == ' ' || current == '\t' || current == '\r'
		 || current == '\n') || current == '\f'
		|| (current == '+' || current == '>') || current == ',') {
		done = true;
		break;
	    }
	    if (current == '{') {
		done = true;
		break;
	    }
	    if (current == '.' || current == '#' || current == '[')
		break;
	    if (current == ':')
		break;
	    if (current == '|')
		selector_type_ns_sep = pos - start + 1;
	    else if (current == '-' && pos + 1 < end && input[pos + 1] == '-')
		return;
	}
	if (start < pos)
	    callback.typeSelector(input, start, pos - start,
				  selector_type_ns_sep);
	if (done)
	    return;
	while (pos < end) {
	    if (current == '/' && pos + 1 < end && input[pos + 1] == '*')
		skipComment();
	    if (current == '{')
		break;
	    if (current == ',')
		break;
	    if (current == '.') {
		pos++;
		int sub_start = pos;
		for (/**/; pos < end; pos++) {
		    current = input[pos];
		    if ((current == ' ' || current == '\t' || current == '\r'
			 || current == '\n') || (current == '\f' || current == '+'
						 || current == '>')
			|| (current == '.' || current == '#' || current == '['
			    || current == '/' || current == '{'
			    || current == ',' || current == ':'))
			break;
		}
		if (pos > sub_start)
		    callback.classSelector(input, sub_start, pos - sub_start);
	    } else if (current == '#') {
		pos++;
		int sub_start = pos;
		for (/**/; pos < end; pos++) {
		    current = input[pos];
		    if ((current == ' ' || current == '\t' || current == '\r'
			 || current == '\n') || (current == '\f' || current == '+'
						 || current == '>')
			|| (current == '.' || current == '#' || current == '['
			    || current == '/' || current == '{'
			    || current == ',' || current == ':'))
			break;
		}
		if (pos > sub_start)
		    callback.idSelector(input, sub_start, pos - sub_start);
	    } else if (current == ':') {
		pos++;
		int sub_start = pos;
		for (/**/; pos < end; pos++) {
		    current = input[pos];
		    if ((current == ' ' || current == '\t' || current == '\r'
			 || current == '\n') || (current == '\f' || current == '+'
						 || current == '>')
			|| (current == '.' || current == '#' || current == '['
			    || current == '/' || current == '{'
			    || current == ',' || current == ':'))
			break;
		}
		if (pos > sub_start)
		    callback.pseudoSelector(input, sub_start, pos - sub_start);
	    } else if (current == '[') {
		pos++;
		int sub_start = pos;
		// Quoted text is skipped whole, so [title="a]b"] reports title="a]b".
		while (pos < end) {
		    current = input[pos];
		    if (current == ']')
			break;
		    if (current == '\'' || current == '"')
			skipQuoted();
		    else
			pos++;
		}
		if (pos > sub_start)
		    callback.attributeSelector(input, sub_start,
					       pos - sub_start);
		// current must show what follows the ']', as the other branches leave it
		if (++pos < end)
		    current = input[pos];
	    } else
		break;
	}
    }

    /**
     * Whitespace between compounds becomes a ' ' combinator unless '+' or '>' follows. For ul li,
     * a > b { the calls are start, ul, ' ', li, end, start, a, '>', b, end. The group stops on '{'
     * or '--' and leaves current there.
     */
    private final void parseSelectorGroup() {
	callback.startSelector();
	while (pos < input.length - 1) {
	    parseSelector();
	    skipWhitespace();
	    while (current == '/' && pos + 1 < end && input[pos + 1] == '*') {
		skipComment();
		skipWhitespace();
	    }
	    if ((current == '-' && pos + 1 < end && input[pos + 1] == '-')
		|| current == '{')
		break;
	    if (current == '+' || current == '>') {
		callback.selectorCombinator(current);
		pos++;
		skipWhitespace();
		if (current == '/' && pos + 1 < end && input[pos + 1] == '*')
		    skipComment();
	    } else if (current == ',') {
		callback.endSelector();
		pos++;
		callback.startSelector();
		skipWhitespace();
		if (current == '/' && pos + 1 < end && input[pos + 1] == '*')
		    skipComment();
	    } else
		callback.selectorCombinator(' ');
	}
	callback.endSelector();
    }

    private final void parseAtRule() {
	int start = pos;
	while (pos < end) {
	    current = input[pos];
	    if (current == ';' || current == '{')
		break;
	    if (current == '\'' || current == '"')
		skipQuoted();
	    else
		pos++;
	}
	callback.atRule(input, start + 1, pos - start - 1);
	if (current == '{') {
	    blockDepth++;
	    callback.startBlock();
	}
	pos++;
    }

    private final void skipWhitespace() {
	while (pos < end) {
	    current = input[pos];
	    if (current != ' ' && current != '\t' && current != '\n'
		&& current != '\r' && current != '\f')
		return;
	    pos++;
	}
    }

    private final void skipComment() {
	while (pos < end) {
	    current = input[pos];
	    if (current == '*' && pos + 1 < end && input[pos + 1] == '/') {
		pos += 2;
		if (pos < end)
		    current = input[pos];
		return;
	    }
	    pos++;
	}
    }

    public void parse() throws IOException {
	loadInput();
	if (input == null)
	    return;
	callback.startStylesheet();
	blockDepth = 0;
	pos = 0;
	end = input.length;
	int lastpos = 0;
	while (pos < end) {
	    // Dispatches on the first character of each item. '<!' skips four characters, the length
	    // of <!--, and '--' skips three, the length of -->.
	    current = input[pos];
	    if (current == ' ' || current == '\t' || current == '\r'
		|| current == '\n' || current == '\f')
		skipWhitespace();
	    else if (current == '/' && pos + 1 < end && input[pos + 1] == '*')
		skipComment();
	    else if (current == '@')
		parseAtRule();
	    else if (current == '}') {
		if (blockDepth > 0) {
		    blockDepth--;
		    callback.endBlock();
		}
		pos++;
	    } else if (current == '<' && pos + 1 < end && input[pos + 1] == '!')
		pos += 4;
	    else if (current == '-' && pos + 1 < end && input[pos + 1] == '-')
		pos += 3;
	    else {
		parseSelectorGroup();
		// After a group ending on '{', declarations are read until parseDeclaration returns false.
		// The pos++ after endDeclBlock steps over the closing '}', so a '}' reaching the main loop
		// closes an at-rule block or is skipped.
		if (current == '{') {
		    callback.startDeclBlock();
		    pos++;
		    for (/**/; parseDeclaration(); /**/)
			/**/;
		    callback.endDeclBlock();
		    pos++;
		}
	    }
	    // A pass that consumed nothing is pushed one character on, so the loop always ends.
	    if (lastpos == pos)
		pos++;
	    lastpos = pos;
	}
	callback.endStylesheet();
    }

    /**
     * Parses a brace-less declaration list; only declaration callbacks fire. color:red;margin:0
     * gives two declarations, the last ending at end without ';'.
     */
    public void parseInlineDeclaration(String decl) {
	input = decl.toCharArray();
	blockDepth = 0;
	pos = 0;
	end = input.length;
	while (parseDeclaration())
	    /**/;
	input = null;
    }

    void setReader(Reader in) {
	reader = in;
    }

    public void setLexCallback(CssCallback cb) {
	callback = cb;
    }

    public CssParser() {
	stream = null;
	reader = null;
	input = null;
	pos = 0;
	end = 0;
	current = '\0';
	blockDepth = 0;
	callback = null;
	quoteStack = new boolean[32];
    }
}
