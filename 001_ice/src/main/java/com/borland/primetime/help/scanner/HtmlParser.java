/*
 * Scans the HTML pages of a help book and fills four databases: a URL list, a table of contents, a
 * keyword index and a full-text search token store. parse walks a Book's entries, each entry's
 * blocks and each block's files. For each file, parseHtmlFile reads the bytes from a jar or from
 * docRoot, decodes them and runs a character scanner: parseJapaneseFile for Japanese, parseFile
 * otherwise. All scanning state lives in shared instance fields: the content/position/currentChar
 * cursor and several fixed 1024-char buffers. Helper methods therefore advance one cursor and
 * depend on each other's side effects. Headings and IMG ALT text become TOC topics; headings, CODE
 * text and BNDX comments become index entries; words become search tokens. The constructor opens
 * or creates the databases, and saveData must run after parsing to write them.
 */
package com.borland.primetime.help.scanner;

import com.borland.primetime.help.common.Book;
import com.borland.primetime.help.common.BookBlock;
import com.borland.primetime.help.common.BookConfig;
import com.borland.primetime.help.common.BookEntry;
import com.borland.primetime.help.common.BookFile;
import com.borland.primetime.help.common.BrowseBook;
import com.borland.primetime.help.common.JarCache;
import com.borland.primetime.help.common.JarFileCache;
import com.borland.primetime.help.common.MessageStream;
import com.borland.primetime.help.common.Messenger;
import com.borland.primetime.help.helpdb.DbIndex;
import com.borland.primetime.help.helpdb.DbSearch;
import com.borland.primetime.help.helpdb.DbToc;
import com.borland.primetime.help.helpdb.DbUrlList;
import com.borland.primetime.help.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Locale;

/**
 * One instance keeps a single cursor and single set of buffers, so parse calls on it must run one
 * after another. Every database write is mirrored into browseBook when one is configured for the
 * current entry.
 */
public class HtmlParser
{
    /**
     * Keyed by language code and filled in the static block; localizedTitle looks both tables up
     * with the JVM's user.language property, not the configured locale.
     */
    private static Hashtable interfaceNames;
    private static Hashtable classNames;
    private Messenger messenger;
    /**
     * Supplies file bytes when the current book entry comes from a zip, that is, when jarPath is
     * non-null.
     */
    JarCache jarCache;
    /**
     * Read from the config once; when false, readImgAltText returns at once and IMG tags are only
     * skipped.
     */
    private boolean useImgHeading;
    /**
     * Set once a file's position in its block reaches the appendix position. It is cleared only in
     * parseBookEntry, so it stays set for the rest of that entry's blocks. It is passed to
     * browseBook.addTopic.
     */
    boolean inAppendix;
    /**
     * Per-file heading settings, set in parseBlock before each file is parsed and consumed by
     * parseHeading.
     */
    private boolean h1Only;
    private int adjustHeadingLevel;
    private int startHeadingLevel;
    /**
     * True until the first heading of the current file has been processed; parseHeading uses it to
     * compute adjustHeadingLevel only once per file.
     */
    private boolean headingSet;
    private Hashtable nameTable;
    /**
     * Last class or interface title turned into an index entry. It prefixes later heading entries
     * in the same file and is reset to null per file.
     */
    private String pendingText;
    private static final int LEVEL_FULL = 4;
    private static final int LEVEL_THREE = 3;
    private static final int LEVEL_TWO = 2;
    private static final int LEVEL_ONE = 1;
    private static final int LEVEL_NONE = 0;
    /**
     * Indexed in parallel with readEntity's result: name i decodes to character 192 + i.
     */
    public static String[] ISOLatin1Sequences;
    static int isoEntityCount;
    /**
     * specialEntityCodes[i] is the value returned for entityNames[i].
     */
    static int[] specialEntityCodes;
    static String[] entityNames;
    private String datFilePrefix;
    /**
     * Output directory for the database files; initFields creates it when absent.
     */
    private File datDir;
    /**
     * Base directory against which file names and jar names are resolved when books are read from
     * disk.
     */
    private File docRoot;
    /**
     * Id of the file being parsed. It is incremented before each file is scanned, so it starts at
     * -1 for a new database and at the existing count in append mode.
     */
    private int urlId;
    private String timestamp;
    private String language;
    /**
     * Null for English. Otherwise it is a primary-strength collator shared by the index and search
     * databases.
     */
    private RuleBasedCollator collator;
    private Locale locale;
    /**
     * Count of '\n' characters seen so far in the current file, starting at 0. Used only in log
     * messages and anchor-distance checks.
     */
    private int lineNumber;
    /**
     * True only when both the book entry and the current file ask for TOC topics; recomputed per
     * file in parseBlock.
     */
    private boolean addTopicsToToc;
    private boolean addToSearch;
    /**
     * Bit mask from the book entry. 0 disables BNDX entries; 0 and 1 both disable heading entries.
     * Bits 0x2, 0x4 and 0x8 select heading entry forms, and bit 0x10 enables CODE entries.
     */
    private int addToIndex;
    /**
     * Entry-level TOC flag; addBookTitle is called only when set, and it gates addTopicsToToc for
     * every file.
     */
    private boolean bookAddToToc;
    /**
     * readEntity collects the name between '&' and its terminator in tokenBuf, then keeps it here
     * as a string for table lookups.
     */
    private String tokenText;
    private int tokenLength;
    private char[] tokenBuf;
    /**
     * Latest A NAME value and the line it was found on. Every later topic and index entry in the
     * file is tied to it until the next anchor; parseHtmlFile resets it per file.
     */
    private int anchorLength;
    private int anchorLine;
    private char[] anchorBuf;
    private int bufferLength;
    /**
     * Shared by readCodeIndex and readBndxEntries; each call starts it again at length 0.
     */
    private int codeLength;
    private char[] codeBuf;
    /**
     * Text of the last TITLE element. It is stored with the file in urlDb after the file is
     * scanned.
     */
    private String titleText;
    private int titleLength;
    private char[] titleBuf;
    /**
     * Level of the last topic added, used to clamp the next heading so that levels rise by at most
     * one step.
     */
    private int lastHeadingLevel;
    /**
     * Raw digit of the heading being read; parseHeading turns it into the final TOC level.
     */
    private int currentHeadingLevel;
    private int skipCount;
    /**
     * Current topic text. A TITLE, heading or IMG ALT text replaces it, and CODE and BNDX index
     * entries are filed under it.
     */
    private int topicLength;
    private char[] topicBuf;
    /**
     * Letters of the word being collected for full-text search; flushed to searchDb whenever the
     * word ends.
     */
    private int textLength;
    private char[] textBuf;
    /**
     * All working buffers are allocated with this same size in initFields, and readAnchor checks
     * the anchor against it as a literal.
     */
    static final int BUFFER_SIZE = 1024;
    private int entityCode;
    /**
     * Cursor invariant: position is the index of the next unread char and currentChar usually
     * holds content[position - 1]. Every scanner method reads and moves both.
     */
    private int position;
    private char currentChar;
    private char[] content;
    /**
     * The four output databases, each opened or created in initDatabases and written out by
     * saveData.
     */
    private DbSearch searchDb;
    private DbIndex indexDb;
    private DbToc tocDb;
    private DbUrlList urlDb;
    /**
     * Canonical path of the book's jar, or null when files are read from docRoot; set per book
     * entry.
     */
    private String jarPath;
    /**
     * Optional second index target for the current entry, or null; looked up from the config in
     * parseBookEntry.
     */
    private BrowseBook browseBook;
    private BookEntry bookEntry;
    private Book book;
    private String fileName;
    /**
     * Built over urlDb in the constructor and handed to browseBook.tryClose after each entry.
     */
    private IndexAndContents contents;
    private BookConfig config;
    
    // Reorders a "... class Name" title to "Name class"; returns the text unchanged for unknown
    // languages and null when no class or interface keyword is found.
    private String localizedTitle(final char[] array, final int n) {
        final String s = new String(array, 0, n);
        final String property = System.getProperty("user.language");
        final String lowerCase = s.toLowerCase();
        // Unknown languages return the text unchanged here, which lets addIndexEntries still use
        // it as a title.
        String s2 = (String)HtmlParser.classNames.get(property);
        final String s3 = (String)HtmlParser.interfaceNames.get(property);
        if (s2 == null) {
            return s;
        }
        // The keyword must have a space on both sides and must not be at index 0. For "public
        // class Foo" the match is at 6, the remainder starts at 6 + 5 + 2 = 13 and the result is
        // "Foo class". The search runs on lowercase text, but the remainder keeps its original
        // case.
        final int index = lowerCase.indexOf(new StringBuffer(" ").append(s2).append(" ").toString());
        String substring = null;
        if (index > 0) {
            substring = s.substring(index + s2.length() + 2).trim();
        }
        else {
            // The interface keyword is tried only when no class keyword matched. s2 then takes the
            // interface word, so it is appended after the name.
            final int index2 = lowerCase.indexOf(new StringBuffer(" ").append(s3).append(" ").toString());
            if (index2 > 0) {
                substring = s.substring(index2 + s3.length() + 2).trim();
                s2 = s3;
            }
        }
        // A keyword with nothing after it, as in "A class ", gives an empty remainder and
        // therefore null.
        if (substring != null && !substring.equals("")) {
            return new StringBuffer(substring).append(" ").append(s2).toString();
        }
        return null;
    }
    
    /**
     * Turns one topic into index entries, filed with the given anchor and file id. Several bits
     * may be set at once, so one heading can produce several entries. The third argument to set is
     * a split position inside the entry text: -1 for none, or the length of the pendingText
     * prefix.
     */
    private void addIndexEntries(final char[] chars, final int n, final char[] array, final int n2, final int n3, final int instId) {
        if (this.addToIndex == 0) {
            return;
        }
        if (this.addToIndex == 1) {
            return;
        }
        // Bit 0x8 treats the file's first topic as its title. With first heading "public class
        // Foo" the entry is "Foo class", which becomes pendingText. A later heading "Methods" then
        // gives "Foo class Methods" with split 9.
        if ((this.addToIndex & 0x8) != 0x0) {
            if (this.pendingText == null) {
                String localizedTitle = this.localizedTitle(chars, n);
                if (localizedTitle == null) {
                    localizedTitle = new String(chars, 0, n);
                }
                final char[] chars2 = localizedTitle.toCharArray();
                this.indexDb.set(chars2, chars2.length, -1, chars, n, array, n2, instId);
                if (this.browseBook != null) {
                    this.browseBook.dbIndex.set(chars2, chars2.length, -1, chars, n, array, n2, instId);
                }
                this.pendingText = new String(chars2, 0, chars2.length);
            }
            else {
                final String string = new StringBuffer().append(this.pendingText).append(" ").append(new String(chars, 0, n)).toString();
                this.indexDb.set(string.toCharArray(), string.length(), this.pendingText.length(), chars, n, array, n2, instId);
                if (this.browseBook != null) {
                    this.browseBook.dbIndex.set(string.toCharArray(), string.length(), this.pendingText.length(), chars, n, array, n2, instId);
                }
            }
        }
        // Bit 0x4 adds the topic text as it stands, with no split.
        if ((this.addToIndex & 0x4) != 0x0) {
            this.indexDb.set(chars, n, -1, chars, n, array, n2, instId);
            if (this.browseBook != null) {
                this.browseBook.dbIndex.set(chars, n, -1, chars, n, array, n2, instId);
            }
        }
        // Bit 0x2 treats every class or interface heading as a new prefix. Other headings are
        // entered as "prefix topic" when a prefix exists, or alone when none does.
        if ((this.addToIndex & 0x2) != 0x0) {
            final String localizedTitle2 = this.localizedTitle(chars, n);
            if (localizedTitle2 != null) {
                final char[] chars3 = localizedTitle2.toCharArray();
                this.indexDb.set(chars3, chars3.length, -1, chars, n, array, n2, instId);
                if (this.browseBook != null) {
                    this.browseBook.dbIndex.set(chars3, chars3.length, -1, chars, n, array, n2, instId);
                }
                this.pendingText = new String(chars3, 0, chars3.length);
            }
            else {
                String string2;
                if (this.pendingText != null) {
                    string2 = new StringBuffer().append(this.pendingText).append(" ").append(new String(chars, 0, n)).toString();
                }
                else {
                    string2 = new String(chars, 0, n);
                }
                this.indexDb.set(string2.toCharArray(), string2.length(), (this.pendingText != null) ? this.pendingText.length() : -1, chars, n, array, n2, instId);
                if (this.browseBook != null) {
                    this.browseBook.dbIndex.set(string2.toCharArray(), string2.length(), (this.pendingText != null) ? this.pendingText.length() : -1, chars, n, array, n2, instId);
                }
            }
        }
    }
    
    /**
     * Advances until currentChar equals c, leaving position just past it, and does not move when
     * currentChar already equals c. Returns true once content is exhausted.
     */
    private boolean skipUntilChar(final char c) {
        while (this.currentChar != c && this.position < this.content.length) {
            this.currentChar = this.content[this.position++];
        }
        return this.position >= this.content.length;
    }
    
    /**
     * Stops on '>' or '<' and leaves that char in currentChar, so the calling loop resumes at the
     * char after it. Returns true at the end of content.
     */
    private boolean skipToTagEnd() {
        while (this.currentChar != '>' && this.currentChar != '<' && this.position < this.content.length) {
            this.currentChar = this.content[this.position++];
        }
        return this.position >= this.content.length;
    }
    
    private void copyToken(final char[] array, final int n) {
        for (int i = 0; i < this.tokenLength; ++i) {
            array[n + i] = this.tokenBuf[i];
        }
    }
    
    // Decodes an HTML character reference after '&'; returns 0 and restores the position if unknown.
    private int readEntity() {
        // Expects currentChar to be '&'. On success currentChar is left on the terminator, usually
        // ';', and the caller's next read moves past it.
        final int position = this.position;
        boolean b = false;
        this.tokenLength = 0;
        this.currentChar = this.content[this.position++];
        if (this.currentChar == '#') {
            b = true;
            this.currentChar = this.content[this.position++];
        }
        // The token stops at the end of tokenBuf or of the content; such a token is not an entity.
        while (this.currentChar != ';' && this.currentChar != '&' && !Character.isSpaceChar(this.currentChar) && this.tokenLength < this.tokenBuf.length && this.position < this.content.length) {
            this.tokenBuf[this.tokenLength++] = this.currentChar;
            this.currentChar = this.content[this.position++];
        }
        this.tokenText = new String(this.tokenBuf, 0, this.tokenLength);
        if (b) {
            try {
                final int int1 = Integer.parseInt(this.tokenText);
                // A numeric reference such as "&#233;" is accepted only if Character.isDefined
                // holds; "&#abc;" fails parsing and returns 0.
                if (Character.isDefined((char)int1)) {
                    return int1;
                }
                this.position = position;
                return 0;
            }
            catch (NumberFormatException ex) {
                this.position = position;
                return 0;
            }
        }
        // The short named list is checked first and compared case-insensitively.
        for (int i = 0; i < HtmlParser.entityNames.length; ++i) {
            if (this.tokenText.toLowerCase().equals(HtmlParser.entityNames[i])) {
                return HtmlParser.specialEntityCodes[i];
            }
        }
        // Latin-1 names must match exactly in case; "Eacute" is at index 9 and returns 192 + 9 =
        // 201, while "EACUTE" matches nothing.
        for (int j = 0; j < HtmlParser.isoEntityCount; ++j) {
            if (this.tokenText.equals(HtmlParser.ISOLatin1Sequences[j])) {
                return 192 + j;
            }
        }
        // One-letter unknown names, such as "&x ", fail without a warning.
        if (this.tokenLength > 1) {
            System.out.println(new StringBuffer().append("Warning:  Not a special character: ").append(this.tokenText).append(" (line:").append(this.lineNumber).append(") in ").append(this.fileName).toString());
        }
        this.position = position;
        return 0;
    }
    
    private String getTitle() {
        return this.titleText;
    }
    
    /**
     * True when the previous char n is hiragana and the current char is of another class, for
     * example hiragana followed by a class-4 char; scanText ends the word there.
     */
    private boolean isScriptBoundary(final int n) {
        return this.charClass(n) == 1 && this.charClass(this.currentChar) != this.charClass(n);
    }
    
    // 0: ASCII, 1: hiragana, 2: katakana, 3: half-width katakana, 4: other
    private int charClass(final int n) {
        if (n < 128) {
            return 0;
        }
        if (n > 12352 && n < 12436) {
            return 1;
        }
        if (n > 12448 && n < 12535) {
            return 2;
        }
        if (n > 65380 && n < 65440) {
            return 3;
        }
        return 4;
    }
    
    /**
     * Hiragana always counts. The first listed code point also always counts, while the other four
     * count only after a hiragana char n. scanText skips these chars without storing them.
     */
    private boolean isKanaMark(final int n) {
        if (this.charClass(this.currentChar) == 1) {
            return true;
        }
        switch (this.currentChar) {
            case 12445: {
                return true;
            }
            case 12446:
            case 12540:
            case 12443:
            case 12444: {
                return this.charClass(n) == 1;
            }
            default: {
                return false;
            }
        }
    }
    
    /**
     * Japanese word scanner. Hiragana runs and the listed marks are skipped, so search tokens hold
     * the other letters. A token ends at '<', '"', a newline, a non-letter or a hiragana-to-other
     * change, and each ending flushes textBuf to searchDb under urlId. Returns true at the end of
     * content.
     */
    private boolean scanText() {
        int n2;
        final int n = n2 = 0;
        this.textLength = n;
        while (this.position < this.content.length) {
            while (this.isKanaMark(n2)) {
                n2 = this.currentChar;
                this.currentChar = this.content[this.position++];
            }
            // The rest of the text up to the next '>' or '<' is skipped. A tag that starts right
            // after a word is skipped here rather than handed to parseMarkup.
            if (this.currentChar == '<' || this.currentChar == '\"' || this.currentChar == '\n') {
                this.searchDb.set(this.textBuf, this.textLength, this.urlId);
                if (this.currentChar == '\n') {
                    ++this.lineNumber;
                }
                return this.skipToTagEnd();
            }
            // A non-letter ends the word and is itself consumed; the main loop continues with the
            // char after it.
            if (this.currentChar != '&') {
                if (!Character.isLetter(this.currentChar)) {
                    final char currentChar = this.currentChar;
                    this.searchDb.set(this.textBuf, this.textLength, this.urlId);
                    return false;
                }
                if (!this.isScriptBoundary(n2)) {
                    this.textBuf[this.textLength++] = this.currentChar;
                    n2 = this.currentChar;
                    this.currentChar = this.content[this.position++];
                }
                else {
                    int n3 = 0;
                    this.searchDb.set(this.textBuf, this.textLength, this.urlId);
                    // Stepping back makes the main loop read the boundary char again, so it starts
                    // the next word.
                    --this.position;
                    return false;
                }
            }
            else {
                this.entityCode = this.readEntity();
                switch (this.entityCode) {
                    case 0: {
                        this.textBuf[this.textLength++] = (char)this.entityCode;
                        n2 = this.currentChar;
                        this.currentChar = this.content[this.position++];
                        continue;
                    }
                    // Each of the seven named entities ends the current word.
                    case 38:
                    case 60:
                    case 62:
                    case 148:
                    case 160:
                    case 169:
                    case 174: {
                        this.searchDb.set(this.textBuf, this.textLength, this.urlId);
                        return false;
                    }
                    // An entity that decodes to a letter joins the word. Any other value replaces
                    // currentChar and is examined again on the next pass, where a non-letter then
                    // ends the word.
                    default: {
                        if (Character.isLetter((char)this.entityCode)) {
                            this.textBuf[this.textLength++] = (char)this.entityCode;
                            n2 = this.currentChar;
                            this.currentChar = this.content[this.position++];
                            continue;
                        }
                        this.currentChar = (char)this.entityCode;
                        continue;
                    }
                }
            }
        }
        return this.position >= this.content.length;
    }
    
    /**
     * Word scanner for every language but Japanese: a word is a run of letters, including entities
     * that decode to letters. For "caf&eacute; bar" the entity gives a letter, "café" is stored,
     * and the space after ';' flushes it to searchDb.
     */
    private boolean scanWord() {
        this.textLength = 0;
        while (this.position < this.content.length) {
            // As in scanText, a tag right after a word is skipped to its end, not parsed.
            if (this.currentChar == '<') {
                this.searchDb.set(this.textBuf, this.textLength, this.urlId);
                this.currentChar = this.content[this.position++];
                return this.skipToTagEnd();
            }
            // When readEntity returns 0, the letter test runs on whatever char it left in
            // currentChar.
            if (this.currentChar != '&' || (this.entityCode = this.readEntity()) == 0) {
                if (Character.isLetter(this.currentChar)) {
                    this.textBuf[this.textLength++] = this.currentChar;
                    this.currentChar = this.content[this.position++];
                    continue;
                }
                this.searchDb.set(this.textBuf, this.textLength, this.urlId);
                return false;
            }
            else {
                if (Character.isLetter((char)this.entityCode)) {
                    this.textBuf[this.textLength++] = (char)this.entityCode;
                    this.currentChar = this.content[this.position++];
                    continue;
                }
                this.searchDb.set(this.textBuf, this.textLength, this.urlId);
                return false;
            }
        }
        return this.position >= this.content.length;
    }
    
    /**
     * The bound keeps the two-char lookahead inside content. On a match currentChar is the first
     * '-' of "-->", and parseMarkup's skipToTagEnd then moves on to '>'.
     */
    private void skipComment() {
        while (this.position < this.content.length - 3) {
            this.currentChar = this.content[this.position++];
            if (this.currentChar == '-' && this.content[this.position] == '-' && this.content[this.position + 1] == '>') {
                break;
            }
        }
    }
    
    /**
     * Indexes CODE text under the current topic and anchor, then restores the position so the text
     * is still scanned normally; a "&lt;" inside stops without adding an entry.
     */
    private void readCodeIndex() {
        // Only bit 0x10 of addToIndex enables CODE entries.
        if ((this.addToIndex & 0x10) == 0x0) {
            return;
        }
        this.codeLength = 0;
        final int position = this.position;
        this.currentChar = this.content[this.position++];
        // Reading stops at '<' or '/', so "a/b" yields only "a". "<CODE>getName</CODE>" yields
        // "getName", filed under the current topic and anchor.
        while (this.currentChar != '<' && this.currentChar != '/' && this.position < this.content.length) {
            switch (this.currentChar) {
                case '\n': {
                    ++this.lineNumber;
                    break;
                }
                case '\t': {
                    break;
                }
                case '\r': {
                    break;
                }
                case '&': {
                    this.entityCode = this.readEntity();
                    if (this.entityCode == 0) {
                        break;
                    }
                    if (this.entityCode != 60) {
                        this.codeBuf[this.codeLength++] = (char)this.entityCode;
                        break;
                    }
                    this.position = position;
                    return;
                }
                default: {
                    this.codeBuf[this.codeLength++] = this.currentChar;
                    break;
                }
            }
            this.currentChar = this.content[this.position++];
        }
        this.indexDb.set(this.codeBuf, this.codeLength, -1, this.topicBuf, this.topicLength, this.anchorBuf, this.anchorLength, this.urlId);
        if (this.browseBook != null) {
            this.browseBook.dbIndex.set(this.codeBuf, this.codeLength, -1, this.topicBuf, this.topicLength, this.anchorBuf, this.anchorLength, this.urlId);
        }
        System.out.println(new StringBuffer().append("Info: Found Code index: ").append(new String(this.codeBuf, 0, this.codeLength)).append(" at line ").append(this.lineNumber).toString());
        this.position = position;
    }
    
    /**
     * Called with the cursor just past "TITLE>". The title ends at the first '<' or '/'; tabs and
     * CRs are dropped, and entities are decoded.
     */
    private void readTitle() {
        this.titleLength = 0;
        this.currentChar = this.content[this.position++];
        while (this.currentChar != '<' && this.currentChar != '/' && this.position < this.content.length) {
            switch (this.currentChar) {
                case '\n': {
                    ++this.lineNumber;
                    break;
                }
                case '\t': {
                    break;
                }
                case '\r': {
                    break;
                }
                case '&': {
                    this.entityCode = this.readEntity();
                    if (this.entityCode == 0) {
                        break;
                    }
                    this.titleBuf[this.titleLength++] = (char)this.entityCode;
                    break;
                }
                default: {
                    this.titleBuf[this.titleLength++] = this.currentChar;
                    break;
                }
            }
            this.currentChar = this.content[this.position++];
        }
        this.titleText = new String(this.titleBuf, 0, this.titleLength);
        // Index entries before the page's first heading are labelled with its title.
        System.arraycopy(this.titleBuf, 0, this.topicBuf, 0, this.titleLength);
        this.topicLength = this.titleLength;
        System.out.println(new StringBuffer().append("Info: Found title: ").append(this.titleText).append(" at line ").append(this.lineNumber).toString());
        // Moves past the '<' of the closing tag; otherwise parseMarkup's skipToTagEnd would stop
        // on that '<' at once instead of reaching the closing '>'.
        this.currentChar = this.content[this.position++];
    }
    
    /**
     * Reads index entries from a comment such as <!--BNDX="Foo:bar;Baz"-->. Entries are separated
     * by ';', and each one recurses for the next. The first colon's offset is passed as the split
     * position, so this example gives "Foo:bar" split at 3, then "Baz" with -1. Only addToIndex 0
     * turns this off.
     */
    private void readBndxEntries() {
        if (this.addToIndex == 0) {
            return;
        }
        int n = -1;
        this.codeLength = 0;
        // matchTag leaves currentChar on the pattern's closing quote; this skips it so the quote
        // does not end the entry at once.
        if (this.currentChar == '\"') {
            this.currentChar = this.content[this.position++];
        }
        // An entry also ends at a closing quote or '>', which ends the whole list.
        while (this.currentChar != ';' && this.currentChar != '\"' && this.currentChar != '>' && this.position < this.content.length) {
            switch (this.currentChar) {
                case '\n': {
                    ++this.lineNumber;
                    break;
                }
                case '\t': {
                    break;
                }
                case '\r': {
                    break;
                }
                case '&': {
                    this.entityCode = this.readEntity();
                    if (this.entityCode == 0) {
                        break;
                    }
                    this.codeBuf[this.codeLength++] = (char)this.entityCode;
                    break;
                }
                case ':': {
                    // a second colon ends the entry like ';'
                    if (n != -1) {
                        this.currentChar = ';';
                        continue;
                    }
                    // Falls through on purpose so the first colon is stored in the entry text.
                    n = this.codeLength;
                }
                default: {
                    this.codeBuf[this.codeLength++] = this.currentChar;
                    break;
                }
            }
            this.currentChar = this.content[this.position++];
        }
        System.out.println(new StringBuffer().append("Info: Adding BNDX index entry: ").append(new String(this.codeBuf, 0, this.codeLength)).append(" at line ").append(this.lineNumber).append(" with anchor: ").append(new String(this.anchorBuf, 0, this.anchorLength)).append(" at line ").append(this.anchorLine).toString());
        this.indexDb.set(this.codeBuf, this.codeLength, n, this.topicBuf, this.topicLength, this.anchorBuf, this.anchorLength, this.urlId);
        if (this.browseBook != null) {
            this.browseBook.dbIndex.set(this.codeBuf, this.codeLength, n, this.topicBuf, this.topicLength, this.anchorBuf, this.anchorLength, this.urlId);
        }
        // The ';' is consumed before recursing, so the next entry starts on its first char.
        if (this.currentChar == ';') {
            this.currentChar = this.content[this.position++];
            this.readBndxEntries();
        }
    }
    
    /**
     * Handles a '<' met inside a heading and returns true when the heading is over. Any "</H1" to
     * "</H6" ends it, whatever level opened it, and so does the end of content. An "A NAME" tag
     * records a new anchor. A "sup" tag is dropped together with its text up to the next '>'. Any
     * other tag is skipped.
     */
    private boolean handleTagClose() {
        this.currentChar = this.content[this.position++];
        if (this.currentChar == '/') {
            this.currentChar = this.content[this.position++];
            // The assignment inside the condition reads the digit only after an 'H' or 'h' has
            // matched.
            if ((this.currentChar == 'H' || this.currentChar == 'h') && (this.currentChar = this.content[this.position++]) > '0' && this.currentChar < '7') {
                this.skipToTagEnd();
                return true;
            }
        }
        else if (this.matchTagAtCurrent("A NAME=\"")) {
            this.readAnchor();
        }
        else if ((this.currentChar == 's' || this.currentChar == 'S') && this.matchTag("up>")) {
            this.currentChar = this.content[this.position++];
            return this.skipUntilChar('>');
        }
        this.skipToTagEnd();
        return this.position >= this.content.length;
    }
    
    /**
     * Called after "IMG" matched. The rest of the tag up to '>' is collected in topicBuf, and its
     * ALT value in double quotes becomes a topic. For ALT="Setup" the topic is "Setup". A tag
     * without ALT, or with unbalanced quotes, adds nothing.
     */
    private void readImgAltText() {
        if (!this.useImgHeading) {
            return;
        }
        int n = 0;
        boolean b = true;
        final int n2 = this.topicBuf.length - 2;
        this.topicLength = 0;
        while (n == 0) {
            // On overflow the text gathered so far is dropped and reading goes on to '>', but b
            // stays false, so no TOC or index entry is added.
            if (this.topicLength > n2) {
                b = false;
                this.topicLength = 0;
                System.out.println(new StringBuffer().append("Error: Skipping topic in: ").append(this.fileName).append(" (>").append(n2).append(")").toString());
            }
            else {
                switch (this.currentChar) {
                    case '\n': {
                        ++this.lineNumber;
                        break;
                    }
                    case '\t': {
                        break;
                    }
                    case '\r': {
                        break;
                    }
                    case '&': {
                        this.entityCode = this.readEntity();
                        if (this.entityCode == 0) {
                            break;
                        }
                        this.topicBuf[this.topicLength++] = (char)this.entityCode;
                        break;
                    }
                    case '>': {
                        n = 1;
                        break;
                    }
                    default: {
                        this.topicBuf[this.topicLength++] = this.currentChar;
                        break;
                    }
                }
                if (n == 0) {
                    this.currentChar = this.content[this.position++];
                }
            }
        }
        final String s = new String(this.topicBuf, 0, this.topicLength);
        final int index = s.toUpperCase().indexOf("ALT=");
        if (index < 0) {
            return;
        }
        final String substring = s.substring(index);
        final int index2 = substring.indexOf(34);
        if (index2 < 0) {
            return;
        }
        final String substring2 = substring.substring(index2 + 1);
        final int index3 = substring2.indexOf(34);
        if (index3 < 0) {
            return;
        }
        final String substring3 = substring2.substring(0, index3);
        // Only the ALT value is copied to the front of topicBuf and topicLength keeps the full tag
        // length, so the calls below pass substring3.length() instead.
        System.arraycopy(substring3.toCharArray(), 0, this.topicBuf, 0, substring3.length());
        if (b && this.addTopicsToToc) {
            if (this.lineNumber - this.anchorLine > 5 && this.anchorLine != 0) {
                System.out.println(new StringBuffer().append("Error: The anchor is more than 5 lines away from img topic \"").append(new String(this.topicBuf, 0, this.topicLength)).append("\"at line ").append(this.lineNumber).append(" Anchor: \"").append(new String(this.anchorBuf, 0, this.anchorLength)).append("\" at line ").append(this.anchorLine).toString());
            }
            System.out.println(new StringBuffer().append("Info: Adding img ALT text as topic ").append(new String(this.topicBuf, 0, this.topicLength)).append("at line ").append(this.lineNumber).append(" Anchor: ").append(new String(this.anchorBuf, 0, this.anchorLength)).append(" at line ").append(this.anchorLine).toString());
            // Image topics take the level of the last heading in tocDb. In browseBook they take
            // the current heading level less 2 for grouped books or less 1 otherwise.
            this.tocDb.set(this.topicBuf, substring3.length(), this.anchorBuf, this.anchorLength, this.lastHeadingLevel, this.urlId);
            if (this.browseBook != null) {
                this.browseBook.addTopic(this.topicBuf, substring3.length(), this.anchorBuf, this.anchorLength, this.book.isGrouped() ? (this.currentHeadingLevel - 2) : (this.currentHeadingLevel - 1), this.fileName, this.inAppendix);
            }
            this.addIndexEntries(this.topicBuf, substring3.length(), this.anchorBuf, this.anchorLength, this.lastHeadingLevel, this.urlId);
        }
    }
    
    /**
     * Called with currentHeadingLevel holding the digit from "<Hn" and currentChar on the char
     * after it. Attributes are skipped, then the text is read until handleTagClose reports the
     * closing tag. The final level is computed afterwards, and the topic is written to the TOC,
     * browseBook and index.
     */
    private void parseHeading() {
        boolean b = false;
        boolean b2 = true;
        final int n = this.topicBuf.length - 2;
        this.topicLength = 0;
        // A space after the digit means attributes follow; they are skipped up to '>' or a
        // newline.
        if (Character.isSpaceChar(this.currentChar)) {
            while (this.position < this.content.length && (this.currentChar != '>' && this.currentChar != '\n')) {
                this.currentChar = this.content[this.position++];
                if (this.currentChar == '\n') {
                    ++this.lineNumber;
                }
            }
        }
        if (this.currentChar == '>') {
            this.currentChar = this.content[this.position++];
        }
        char c = this.currentChar;
        while (!b && this.position < this.content.length) {
            if (this.topicLength > n) {
                b2 = false;
                this.topicLength = 0;
                System.out.println(new StringBuffer().append("Error: Skipping topic in: ").append(this.fileName).append(" (>").append(n).append(")").toString());
            }
            else {
                switch (this.currentChar) {
                    case '\n': {
                        ++this.lineNumber;
                        break;
                    }
                    case '\t': {
                        break;
                    }
                    case '\r': {
                        break;
                    }
                    case '&': {
                        this.entityCode = this.readEntity();
                        if (this.entityCode == 0) {
                            break;
                        }
                        this.topicBuf[this.topicLength++] = (char)this.entityCode;
                        break;
                    }
                    case '<': {
                        // Each inner tag adds one space unless the last stored char was a space.
                        // "Foo<B>Bar</B></H2>" becomes "Foo Bar ".
                        if (!Character.isSpaceChar(c)) {
                            c = (this.topicBuf[this.topicLength++] = ' ');
                        }
                        b = this.handleTagClose();
                        break;
                    }
                    default: {
                        // Runs of spaces collapse to one, since a space is stored only after a
                        // non-space: "Foo   Bar" becomes "Foo Bar". Tabs, CRs and newlines are
                        // never stored.
                        if (!Character.isSpaceChar(c) || !Character.isSpaceChar(this.currentChar)) {
                            c = (this.topicBuf[this.topicLength++] = this.currentChar);
                            break;
                        }
                        break;
                    }
                }
                if (!b) {
                    this.currentChar = this.content[this.position++];
                }
            }
        }
        // A heading that overflowed topicBuf adds nothing and leaves lastHeadingLevel unchanged.
        if (b2) {
            // In h1Only mode the first heading gets level 1 and later headings level 2, before the
            // increments below.
            if (this.h1Only) {
                if (this.headingSet) {
                    this.currentHeadingLevel = 1;
                }
                else {
                    this.currentHeadingLevel = 2;
                }
            }
            else if (this.headingSet && this.startHeadingLevel != 0) {
                this.adjustHeadingLevel = this.startHeadingLevel - this.currentHeadingLevel;
            }
            this.headingSet = false;
            ++this.currentHeadingLevel;
            if (this.book.isGrouped()) {
                ++this.currentHeadingLevel;
            }
            if (!this.h1Only) {
                this.currentHeadingLevel += this.adjustHeadingLevel;
            }
            // Levels may rise by only one step. In an ungrouped book with lastHeadingLevel 1, <H1>
            // becomes 2, and a following <H3> would be 4 but is clamped to 3 with a warning.
            if (this.currentHeadingLevel > this.lastHeadingLevel + 1) {
                System.out.println(new StringBuffer().append("Warning: Header tag H").append(this.currentHeadingLevel).append(" in file: ").append(this.fileName).append(" at line: ").append(this.lineNumber).append(" is out of sequence.").toString());
                System.out.println(new StringBuffer().append("Error: H").append(this.currentHeadingLevel).append(" is adjusted to H").append(this.lastHeadingLevel + 1).toString());
                this.currentHeadingLevel = this.lastHeadingLevel + 1;
            }
            if (this.addTopicsToToc) {
                if (this.lineNumber - this.anchorLine > 5 && this.anchorLine != 0) {
                    System.out.println(new StringBuffer().append("Warning: The anchor is more than 5 lines away from topic \"").append(new String(this.topicBuf, 0, this.topicLength)).append("\" at line ").append(this.lineNumber).append(" Anchor: \"").append(new String(this.anchorBuf, 0, this.anchorLength)).append("\" at line ").append(this.anchorLine).toString());
                }
                System.out.println(new StringBuffer().append("Info: Adding topic ").append(new String(this.topicBuf, 0, this.topicLength)).append("at line ").append(this.lineNumber).append(" Anchor: ").append(new String(this.anchorBuf, 0, this.anchorLength)).append(" at line ").append(this.anchorLine).toString());
                this.tocDb.set(this.topicBuf, this.topicLength, this.anchorBuf, this.anchorLength, this.currentHeadingLevel, this.urlId);
                if (this.browseBook != null) {
                    this.browseBook.addTopic(this.topicBuf, this.topicLength, this.anchorBuf, this.anchorLength, this.book.isGrouped() ? (this.currentHeadingLevel - 2) : (this.currentHeadingLevel - 1), this.fileName, this.inAppendix);
                }
            }
            // Index entries are added even when the file keeps its topics out of the TOC.
            this.addIndexEntries(this.topicBuf, this.topicLength, this.anchorBuf, this.anchorLength, this.currentHeadingLevel, this.urlId);
            this.lastHeadingLevel = this.currentHeadingLevel;
        }
    }
    
    /**
     * Called with currentChar on the opening quote. The value is read up to the closing quote, and
     * reading stops early at '<', a newline or 1024 chars. The new anchor replaces the old one for
     * all following topics.
     */
    private void readAnchor() {
        this.anchorLength = 0;
        this.anchorLine = this.lineNumber;
        while (this.position < this.content.length && (this.currentChar = this.content[this.position++]) != '\"') {
            if (this.currentChar == '<' || this.currentChar == '\n') {
                System.out.println(new StringBuffer().append("Error: Missing closing quotation at line ").append(this.lineNumber).toString());
                if (this.currentChar == '\n') {
                    ++this.lineNumber;
                }
                break;
            }
            if (this.anchorLength >= 1024) {
                System.out.println("Error: anchor buffer overflow");
                break;
            }
            this.anchorBuf[this.anchorLength++] = this.currentChar;
        }
        System.out.println(new StringBuffer().append("Info: Found anchor at line ").append(this.lineNumber).append(": ").append(new String(this.anchorBuf, 0, this.anchorLength)).toString());
    }
    
    /**
     * Dispatches on the tag after '<'. Each failed matchTag restores the cursor, so the tests can
     * be chained. Their order matters: "!--BNDX=\"" has to be tried before the plain comment
     * pattern "!--".
     */
    private void parseMarkup() {
        if (this.matchTag("A NAME=\"")) {
            this.readAnchor();
        }
        else if (this.matchTag("H")) {
            this.currentChar = this.content[this.position++];
            if (this.currentChar > '0' && this.currentChar < '7') {
                this.currentHeadingLevel = this.currentChar - '0';
                this.currentChar = this.content[this.position++];
                if (this.currentChar == '>' || Character.isSpaceChar(this.currentChar)) {
                    this.parseHeading();
                }
            }
        }
        else if (this.matchTag("IMG")) {
            this.readImgAltText();
        }
        else if (this.matchTag("!--BNDX=\"")) {
            this.readBndxEntries();
        }
        else if (this.matchTag("TITLE>")) {
            this.readTitle();
        }
        else if (this.matchTag("!--")) {
            this.skipComment();
        }
        else {
            // Returning here leaves the cursor at the start of the CODE text, which readCodeIndex
            // restored, so that text is also scanned for search words.
            if (this.matchTag("CODE>")) {
                this.readCodeIndex();
                return;
            }
            // currentChar is still '<' here; moving one char stops skipToTagEnd from halting on it
            // at once.
            this.currentChar = this.content[this.position++];
        }
        this.skipToTagEnd();
    }
    
    /**
     * Compares the chars after currentChar with the trimmed pattern, ignoring case. A space char
     * in content is accepted in place of any pattern char. On success currentChar is the last
     * matched char; on failure position and currentChar are restored. A match that ends exactly at
     * the end of content counts as a failure.
     */
    private boolean matchTag(final String s) {
        final int length = s.trim().length();
        int n = 0;
        boolean b = false;
        final String upperCase = s.trim().toUpperCase();
        final int position = this.position;
        final char currentChar = this.currentChar;
        while (n < length && this.position < this.content.length) {
            this.currentChar = this.content[this.position++];
            if (Character.toUpperCase(this.currentChar) != upperCase.charAt(n) && !Character.isSpaceChar(this.currentChar)) {
                break;
            }
            ++n;
        }
        if (n == length && this.position < this.content.length) {
            b = true;
        }
        else {
            this.position = position;
            this.currentChar = currentChar;
        }
        return b;
    }
    
    // Like matchTag, but the first pattern char is compared with the char already in currentChar.
    private boolean matchTagAtCurrent(final String s) {
        // Stepping back one place makes matchTag's first read return the char already in
        // currentChar.
        --this.position;
        if (this.matchTag(s)) {
            return true;
        }
        ++this.position;
        return false;
    }
    
    /**
     * Main loop for Japanese pages: counts newlines, hands each '<' to parseMarkup and starts a
     * word scan on any other char when search is enabled. It differs from parseFile only in using
     * scanText.
     */
    private void parseJapaneseFile() {
        boolean b = false;
        this.lineNumber = 0;
        this.position = 0;
        while (this.position < this.content.length) {
            this.currentChar = this.content[this.position++];
            switch (this.currentChar) {
                case '\n': {
                    ++this.lineNumber;
                    break;
                }
                case '\t': {
                    break;
                }
                case '\r': {
                    break;
                }
                case '<': {
                    this.parseMarkup();
                    break;
                }
                default: {
                    if (this.addToSearch) {
                        b = this.scanText();
                        break;
                    }
                    break;
                }
            }
        }
    }
    
    /**
     * Main loop for all other languages. It restarts the cursor and line count for the new
     * content, and each char decides whether markup is parsed or a word is scanned.
     */
    private void parseFile() {
        boolean b = false;
        this.lineNumber = 0;
        this.position = 0;
        while (this.position < this.content.length) {
            this.currentChar = this.content[this.position++];
            switch (this.currentChar) {
                case '\n': {
                    ++this.lineNumber;
                    break;
                }
                case '\t': {
                    break;
                }
                case '\r': {
                    break;
                }
                case '<': {
                    this.parseMarkup();
                    break;
                }
                default: {
                    if (this.addToSearch) {
                        b = this.scanWord();
                        break;
                    }
                    break;
                }
            }
        }
    }
    
    /**
     * Adds a TOC entry with no anchor, tied to urlId + 1, the id the next parsed file will get.
     * For a new database urlId is -1 at this point, so the title points to file 0.
     */
    private void addBookTitle(final String s, final int level) {
        System.out.println(new StringBuffer().append("Info: Adding book title: ").append(s).append(" to level ").append(level).toString());
        final int length = s.length();
        final char[] array = new char[length];
        this.tocDb.set(s.toCharArray(), length, null, 0, level, this.urlId + 1);
    }
    
    /**
     * Returns the raw file bytes or null. Any exception while reading from the jar is swallowed
     * and leaves null. A disk file is read into an array of its reported length.
     */
    private byte[] readFileBytes() {
        byte[] bytes = null;
        try {
            if (this.jarPath != null) {
                try {
                    bytes = this.jarCache.getBytes(this.jarPath, this.fileName);
                }
                catch (Exception ex) {}
            }
            else {
                final InputStream inputStream = null;
                final File file = new File(this.docRoot, this.fileName);
                final int n = (int)file.length();
                final InputStream inputStream2 = new FileInputStream(file);
                bytes = new byte[n];
                inputStream2.read(bytes);
                inputStream2.close();
            }
        }
        catch (IOException ex2) {
            System.out.println(new StringBuffer().append("Error: Can not read file: ").append(this.fileName).toString());
        }
        return bytes;
    }
    
    private void parseHtmlFile() {
        try {
            System.out.println(new StringBuffer().append("Progress: Parsing file: ").append(this.fileName).toString());
            // Anchor, topic and pendingText are per-file; clearing them keeps one file's anchor
            // off the next file's entries.
            this.anchorLine = 0;
            this.anchorLength = 0;
            this.topicLength = 0;
            this.pendingText = null;
            try {
                final byte[] bytes = this.readFileBytes();
                if (bytes == null) {
                    System.out.println(new StringBuffer().append("Error: Can not read ").append(this.fileName).toString());
                    return;
                }
                // Encoding order: the one detected in the bytes by Util.getHtmlEncoding, then the
                // book entry's, then the config default. An unsupported name falls back to the
                // platform default.
                String str = Util.getHtmlEncoding(bytes);
                if (str == null) {
                    str = this.bookEntry.getEncoding();
                }
                if (str == null) {
                    str = this.config.getDefaultEncoding();
                }
                try {
                    final String s = new String(bytes, str);
                    this.content = s.toCharArray();
                }
                catch (UnsupportedEncodingException ex) {
                    System.out.println(new StringBuffer().append("Error: Unsupported encoding ").append(str).append(" in ").append(this.fileName).toString());
                    final String s2 = new String(bytes);
                    this.content = s2.toCharArray();
                }
                // The id is taken only after the bytes were read, so a file that cannot be read
                // uses none. Every entry made while scanning carries the new id.
                this.urlId = this.urlId + 1;
                if (this.language.equals("ja")) {
                    this.parseJapaneseFile();
                }
                else {
                    this.parseFile();
                }
                System.out.println(new StringBuffer().append("Info: Add url list: id=").append(this.urlId).append(" File name=").append(this.fileName).append(" title=").append(this.getTitle()).toString());
                // Written after scanning so the file is stored with the title found in it.
                this.urlDb.set(this.urlId, this.fileName, this.bookEntry.getJarFileName(), this.getTitle());
            }
            catch (Exception ex2) {
                System.out.println(new StringBuffer().append("Error: IO Exception in reading file: ").append(this.fileName).toString());
                ex2.printStackTrace();
            }
        }
        catch (Exception ex3) {
            System.out.println(new StringBuffer().append("Error: Exception while parsing book entry: ").append(this.bookEntry.getBookTitle()).toString());
            ex3.printStackTrace();
        }
    }
    
    /**
     * Scans one block's files and records in tocDb the ranges of url, index and search ids they
     * produced. Start ids are taken before the first file as the current counters plus 1, and end
     * ids after the last file. An include at position i is set before file i, and one at position
     * bookFiles.length after the last file.
     */
    private void parseBlock(final BookBlock bookBlock) {
        bookBlock.setBlockId(this.tocDb.bookBlockCounter);
        bookBlock.setStartUrlid(this.urlId + 1);
        bookBlock.setStartIndexid(this.indexDb.counter + 1);
        bookBlock.setStartTokenid(this.searchDb.counter + 1);
        try {
            final BookFile[] bookFiles = bookBlock.getBookFiles();
            // A block with no files only applies its first include and returns without end ids.
            if (bookFiles == null || bookFiles.length == 0) {
                final String includeBfl = bookBlock.getIncludeBfl(0);
                if (this.browseBook != null && includeBfl != null) {
                    this.browseBook.setIncludeBfl(includeBfl);
                }
                return;
            }
            for (int i = 0; i < bookFiles.length; ++i) {
                final String includeBfl2 = bookBlock.getIncludeBfl(i);
                if (this.browseBook != null && includeBfl2 != null) {
                    this.browseBook.setIncludeBfl(includeBfl2);
                }
                // Once a file index reaches the appendix position, every later file is marked as
                // appendix.
                if (i >= bookBlock.getAppendixPosition()) {
                    this.inAppendix = true;
                }
                final String fileName = bookFiles[i].getFileName();
                this.addTopicsToToc = (bookFiles[i].isAddToToc() & this.bookAddToToc);
                this.headingSet = true;
                this.startHeadingLevel = bookFiles[i].getStartHeadingLevel();
                this.adjustHeadingLevel = bookFiles[i].getAdjustHeadingLevel();
                this.h1Only = bookFiles[i].isH1Only();
                // A start level of 0 in the file falls back to the entry's default indent when
                // that is non-zero.
                if (this.startHeadingLevel == 0 && this.bookEntry.getDefaultStartIndent() != 0) {
                    this.startHeadingLevel = this.bookEntry.getDefaultStartIndent();
                }
                System.out.println(new StringBuffer().append("Info: File ").append(fileName).append("'s heading level setting: ").append(this.startHeadingLevel).toString());
                // File names are relative to the entry's book path and use '/' separators, both
                // for jar lookup and for the urlDb record.
                this.fileName = new StringBuffer().append(this.bookEntry.getBookPath()).append(fileName).toString().replace('\\', '/');
                this.parseHtmlFile();
            }
            final String includeBfl3 = bookBlock.getIncludeBfl(bookFiles.length);
            if (this.browseBook != null && includeBfl3 != null) {
                this.browseBook.setIncludeBfl(includeBfl3);
            }
            bookBlock.setEndUrlid(this.urlId);
            bookBlock.setEndIndexid(this.indexDb.counter);
            bookBlock.setEndTokenid(this.searchDb.counter);
            this.tocDb.setBookBlock(bookBlock.getStartUrlid(), this.urlId, bookBlock.getStartIndexid(), this.indexDb.counter, bookBlock.getStartTokenid(), this.searchDb.counter, bookBlock.getSku());
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    private void parseBookEntry(final BookEntry bookEntry) {
        this.inAppendix = false;
        // -1 means unset: the log level is taken from the entry, then the book, then the config.
        int logLevel = bookEntry.getLogLevel();
        if (logLevel == -1) {
            logLevel = this.book.getLogLevel();
        }
        if (logLevel == -1) {
            logLevel = this.config.getLogLevel();
        }
        MessageStream.setLogLevel(logLevel);
        System.out.println(new StringBuffer().append("Progress: scanning book \"").append(bookEntry.getTitle()).append("\"").toString());
        this.browseBook = this.config.getBrowseBookFor(bookEntry.getBookPath(), bookEntry.getXmlBflFileName());
        if (this.browseBook != null) {
            this.browseBook.startBfl(bookEntry.getXmlBflFileName());
        }
        bookEntry.setBookEntryId(this.tocDb.bookEntryCounter);
        this.bookEntry = bookEntry;
        this.bookAddToToc = bookEntry.isAddToToc();
        this.addToIndex = bookEntry.getAddToIndex();
        this.addToSearch = bookEntry.isAddToSearch();
        // An entry's first heading must fit below its title: an ungrouped entry title is at level
        // 1, and a grouped one at 2 under the book title at 1.
        this.lastHeadingLevel = 1;
        if (this.bookAddToToc) {
            if (this.book.isGrouped()) {
                this.addBookTitle(bookEntry.getBookTitle(), 2);
                this.lastHeadingLevel = 2;
            }
            else {
                this.addBookTitle(bookEntry.getBookTitle(), 1);
            }
        }
        if (!this.addToSearch) {
            System.out.println(new StringBuffer().append("Info: Book is not added to search: ").append(bookEntry.getTitle()).toString());
        }
        // Cleared per entry; if the canonical path cannot be found it stays null, and files are
        // then read from docRoot.
        this.jarPath = null;
        if (this.bookEntry.isFromZip()) {
            final File file = new File(this.docRoot, this.bookEntry.getJarFileName());
            try {
                this.jarPath = file.getCanonicalPath();
            }
            catch (IOException ex) {}
        }
        this.tocDb.setBookEntry(bookEntry.getTitle(), bookEntry.getSku(), bookEntry.getTagName());
        final BookBlock[] bookBlocks = bookEntry.getBookBlocks();
        for (int i = 0; bookBlocks != null && i < bookBlocks.length; ++i) {
            System.out.println(new StringBuffer().append("Progress: Scanning block ").append(i).toString());
            this.parseBlock(bookBlocks[i]);
        }
        if (this.browseBook != null) {
            this.browseBook.addScannedBfl(bookEntry.getXmlBflFileName());
            this.browseBook.tryClose(this.contents);
        }
    }
    
    /**
     * Public entry point for one book. A grouped book with TOC enabled first gets its own level-1
     * title, then every entry is scanned in order, and the book is re-sorted at the end. Call
     * saveData after the last book.
     */
    public void parse(final Book book) {
        if (book.isGrouped() && book.isAddToToc()) {
            this.addBookTitle(book.getTitle(), 1);
        }
        this.book = book;
        // The book takes the TOC's current counter as its id before setBook registers it.
        book.setBookId(this.tocDb.bookCounter);
        this.tocDb.setBook(book.getTitle(), book.getSku());
        final BookEntry[] bookEntries = book.getBookEntries();
        for (int i = 0; i < bookEntries.length; ++i) {
            this.parseBookEntry(bookEntries[i]);
        }
        book.resort();
    }
    
    /**
     * Prints running totals. Files parsed is urlId + 1, which for a new database equals the number
     * of files read and in append mode also counts the files already stored.
     */
    public void stats() {
        System.out.println("Info: -------------------------------------");
        System.out.println(new StringBuffer().append("Info: Files parsed: ").append(this.urlId + 1).toString());
        System.out.println(new StringBuffer().append("Info: TOC entries: ").append(this.tocDb.counter - 1).toString());
        System.out.println(new StringBuffer().append("Info: Index entries: ").append(this.indexDb.counter + 1).toString());
        System.out.println(new StringBuffer().append("Info: Tokens (full text search): ").append(this.searchDb.counter + 1).toString());
    }
    
    /**
     * Writes all four databases; call it once after every book has been parsed.
     */
    public void saveData() {
        this.urlDb.save();
        this.tocDb.save();
        this.indexDb.save();
        this.searchDb.save();
    }
    
    /**
     * Mode 1 appends to the existing files in datDir under the prefix and continues url ids from
     * the stored count. Mode 0 creates new files. Any other mode leaves the databases constructed
     * but neither created nor appended.
     */
    private void initDatabases() {
        this.urlDb = new DbUrlList(this.locale);
        this.tocDb = new DbToc();
        this.indexDb = new DbIndex(this.collator);
        this.searchDb = new DbSearch(this.collator, this.locale);
        if (this.config.getMode() == 1) {
            this.urlDb.append(this.datDir.getAbsolutePath(), this.datFilePrefix);
            this.tocDb.append(this.datDir.getAbsolutePath(), this.datFilePrefix);
            this.indexDb.append(this.datDir.getAbsolutePath(), this.datFilePrefix);
            this.searchDb.append(this.datDir.getAbsolutePath(), this.datFilePrefix);
            try {
                // If the count cannot be read, urlId keeps its initial -1 and ids start over at 0.
                this.urlId = this.urlDb.idTree.getCount();
                System.out.println(new StringBuffer().append("Info: original URL ID count =").append(this.urlId).toString());
            }
            catch (Exception ex) {}
        }
        else if (this.config.getMode() == 0) {
            this.urlDb.create(this.datDir.getAbsolutePath(), this.datFilePrefix);
            this.tocDb.create(this.datDir.getAbsolutePath(), this.datFilePrefix);
            this.indexDb.create(this.datDir.getAbsolutePath(), this.datFilePrefix);
            this.searchDb.create(this.datDir.getAbsolutePath(), this.datFilePrefix);
        }
    }
    
    private void initLanguage() {
        this.locale = this.config.getLocale();
        this.language = this.locale.getLanguage();
        System.out.println(new StringBuffer().append("Info: Scanning language is ").append(this.language).toString());
        // English uses no collator. Other languages get a locale collator, cast to
        // RuleBasedCollator, at strength 0 (Collator.PRIMARY) so accent and case differences are
        // ignored.
        this.collator = (this.language.equals("en") ? null : ((RuleBasedCollator)Collator.getInstance(this.locale)));
        if (this.collator != null) {
            this.collator.setStrength(0);
            // Japanese uses decomposition 2 (Collator.FULL_DECOMPOSITION); the others use 1
            // (Collator.CANONICAL_DECOMPOSITION).
            if (this.language.equals("ja")) {
                this.collator.setDecomposition(2);
            }
            else {
                this.collator.setDecomposition(1);
            }
        }
    }
    
    private String unescapeUnicode(final String s) {
        final char[] charArray = s.toCharArray();
        final StringBuffer sb = new StringBuffer();
        final char[] array = new char[4];
        for (int i = 0; i < charArray.length; ++i) {
            char c = charArray[i];
            if (c == '\\' && ((c = charArray[i + 1]) == 'u' || c == 'U') && i + 5 < charArray.length) {
                array[0] = charArray[i + 2];
                array[1] = charArray[i + 3];
                array[2] = charArray[i + 4];
                array[3] = charArray[i + 5];
                final int n = Integer.valueOf(new String(array), 16);
                sb.append((char)n);
                i += 5;
            }
            else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
    
    private void initFields() {
        this.docRoot = new File(this.config.getDocRoot());
        this.datDir = new File(this.config.getDatDir());
        if (!this.datDir.exists()) {
            this.datDir.mkdirs();
        }
        this.datFilePrefix = this.config.getDatFilePrefix();
        // All working buffers share one fixed size, BUFFER_SIZE, and text longer than that does
        // not fit.
        this.textBuf = new char[1024];
        this.titleBuf = new char[1024];
        this.anchorBuf = new char[1024];
        this.topicBuf = new char[1024];
        this.codeBuf = new char[1024];
        this.tokenBuf = new char[1024];
        // Starting at -1 makes the first parsed file id 0 once parseHtmlFile increments it.
        this.urlId = -1;
        this.titleText = "";
        this.lastHeadingLevel = 1;
        this.timestamp = Calendar.getInstance().getTime().toString();
    }
    
    /**
     * The init order matters: initFields sets datDir and the buffers, initLanguage sets locale and
     * collator, and initDatabases needs both. IndexAndContents needs urlDb, so it is built last.
     */
    public HtmlParser() {
        this.config = BookConfig.getConfig();
        this.jarCache = JarFileCache.getJarFileCache();
        this.messenger = Messenger.getMessenger();
        this.useImgHeading = this.config.isImgHeading();
        this.initFields();
        this.initLanguage();
        this.initDatabases();
        System.out.println("Progress: Doc database created/opened");
        this.contents = new IndexAndContents(this.urlDb);
    }
    
    static {
        // Entity names pair by position with specialEntityCodes; readEntity lowercases the token
        // before comparing, so "&AMP;" matches "amp".
        entityNames = new String[] { "amp", "lt", "gt", "quot", "nbsp", "copy", "reg" };
        // The seven named entities; scanText treats each of these values as a word end.
        HtmlParser.specialEntityCodes = new int[] { 38, 60, 62, 148, 160, 169, 174 };
        // The ISO table has 64 names and readEntity returns 192 + index, so their order must
        // follow the code points.
        HtmlParser.isoEntityCount = 64;
        HtmlParser.ISOLatin1Sequences = new String[] { "Agrave", "Aacute", "Acirc", "Atilde", "Auml", "Aring", "AElig", "Ccedil", "Egrave", "Eacute", "Ecirc", "Euml", "Igrave", "Iacute", "Icirc", "Iuml", "ETH", "Ntilde", "Ograve", "Oacute", "Ocirc", "Otilde", "Ouml", "MULTIPLY_SIGN", "Oslash", "Ugrave", "Uacute", "Ucirc", "Uuml", "Yacute", "THORN", "szlig", "agrave", "aacute", "acirc", "atilde", "auml", "aring", "aelig", "ccedil", "egrave", "eacute", "ecirc", "euml", "igrave", "iacute", "icirc", "iuml", "eth", "ntilde", "ograve", "oacute", "ocirc", "otilde", "ouml", "DIVISION_SIGN", "oslash", "ugrave", "uacute", "ucirc", "uuml", "yacute", "thorn", "yuml" };
        // Keys are language codes matched against user.language in localizedTitle; the Japanese
        // keywords are written as Unicode escapes.
        HtmlParser.classNames = new Hashtable();
        HtmlParser.interfaceNames = new Hashtable();
        HtmlParser.classNames.put("en", "class");
        HtmlParser.classNames.put("de", "klasse");
        HtmlParser.classNames.put("es", "clase");
        HtmlParser.classNames.put("fr", "classe");
        HtmlParser.classNames.put("ja", "\u30af\u30e9\u30b9");
        HtmlParser.interfaceNames.put("en", "interface");
        HtmlParser.interfaceNames.put("de", "schnittstelle");
        HtmlParser.interfaceNames.put("es", "interfaz");
        HtmlParser.interfaceNames.put("fr", "interface");
        HtmlParser.interfaceNames.put("ja", "\u30a4\u30f3\u30bf\u30d5\u30a7\u30b9");
    }
}
