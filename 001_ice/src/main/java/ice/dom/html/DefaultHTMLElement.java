/*
 * Maps script property names on an HTML element to its HTML attributes, as an abstract base that
 * concrete element classes extend. A property read or write enters through getDynamicValue or
 * setDynamicValue. nameToId turns the name into a small integer id. getById or setById then
 * converts the script value through the DynEnv and calls a typed accessor, which reads or writes
 * the attribute through getAttribute or setAttributeById. Names that match no id fall through to
 * DElement. The rows, form and contentDocument properties go straight back to DElement under their
 * fixed names. Integer attributes are read back through the shared clamping helper
 * getBoundedIntAttribute, and getForm lets the hackForm field override the search for an enclosing
 * form.
 */
package ice.dom.html;

import ice.debug.Debug;
import ice.pilots.html4.DDocument;
import ice.pilots.html4.DElement;
import ice.pilots.html4.DFormElement;
import ice.pilots.html4.DNode;
import ice.storm.DynEnv;
import ice.util.alg.CharKit;

import org.w3c.dom.html.HTMLFormElement;
import ice.dombase.HTML;

/**
 * This class defines a default implementation of  dynamic
 * HTML elements.  The main focus of this class is to define default
 * implementations for the  dynamic members of concrete elements.
 */
public abstract class DefaultHTMLElement extends DElement {

    /*
     * Ids of the dynamic properties handled by this class.
     */
    private static final int ALIGN = 1;
    /**
     * Ids run from 1 to 77 with no gaps, one per property name handled here. The value 0 is never
     * used as an id, because nameToId returns 0 for a name this class does not handle, and
     * setDynamicValue and getDynamicValue read 0 as "pass the name to the superclass".
     */
    private static final int A_LINK = 2;
    private static final int ALT = 3;
    private static final int ACCESS_KEY = 4;
    private static final int ARCHIVE = 5;
    private static final int BACKGROUND = 6;
    private static final int BG_COLOR = 7;
    private static final int BORDER = 8;
    private static final int CELL_PADDING = 9;
    private static final int CELL_SPACING = 10;
    private static final int CH = 11;
    private static final int CHARSET = 12;
    private static final int CH_OFF = 13;
    private static final int CITE = 14;
    private static final int CLEAR = 15;
    private static final int CODE = 16;
    private static final int CODEBASE = 17;
    private static final int CODE_TYPE = 18;
    private static final int COLOR = 19;
    private static final int COMPACT = 20;
    private static final int CONTENT = 21;
    private static final int CONTENT_DOCUMENT = 22;
    private static final int COORDS = 23;
    private static final int DATE_TIME = 24;
    private static final int DATA = 25;
    private static final int DECLARE = 26;
    private static final int DEFER = 27;
    private static final int DISABLED = 28;
    private static final int EVENT = 29;
    private static final int FACE = 30;
    private static final int FORM = 31;
    private static final int FRAME = 32;
    private static final int FRAME_BORDER = 33;
    private static final int HEIGHT = 34;
    private static final int HREF = 35;
    private static final int HREF_LANG = 36;
    private static final int HSPACE = 37;
    private static final int HTML_FOR = 38;
    private static final int HTTP_EQUIV = 39;
    private static final int LABEL = 40;
    private static final int LINK = 41;
    private static final int LONG_DESC = 42;
    private static final int MARGIN_HEIGHT = 43;
    private static final int MARGIN_WIDTH = 44;
    private static final int MEDIA = 45;
    private static final int NAME = 46;
    private static final int NO_RESIZE = 47;
    private static final int NO_SHADE = 48;
    private static final int OBJECT = 49;
    private static final int PROFILE = 50;
    private static final int PROMPT = 51;
    private static final int READ_ONLY = 52;
    private static final int REL = 53;
    private static final int REV = 54;
    private static final int ROWS = 55;
    private static final int RULES = 56;
    private static final int SCHEME = 57;
    private static final int SCROLLING = 58;
    private static final int SHAPE = 59;
    private static final int SIZE = 60;
    private static final int SPAN = 61;
    private static final int SRC = 62;
    private static final int STANDBY = 63;
    private static final int START = 64;
    private static final int SUMMARY = 65;
    private static final int TAB_INDEX = 66;
    private static final int TARGET = 67;
    private static final int TEXT = 68;
    private static final int TYPE = 69;
    private static final int USE_MAP = 70;
    private static final int V_ALIGN = 71;
    private static final int VALUE = 72;
    private static final int VALUE_TYPE = 73;
    private static final int VERSION = 74;
    private static final int V_LINK = 75;
    private static final int VSPACE = 76;
    private static final int WIDTH = 77;

    /**
     * When set, returned by getForm() instead of the enclosing form.
     */
    protected DFormElement hackForm = null;

    /**
     * Maps a property name to its id, or 0 if the name is not handled here.
     */
    private static int nameToId(final String name) {
        // Each branch below can only propose one candidate name and its id. The final check at the
        // end decides whether the proposal is accepted, so any path that leaves tableEntry null
        // ends in a return of 0.
        int id = 0;
        String tableEntry = null;
        // The name's length is tested first, then one or two characters that differ among the
        // names of that length, so at most one string comparison is made. For example, "hspace"
        // has length 6 and starts with 'h', and its last character 'e' selects HSPACE. "height"
        // follows the same path, but its last character 't' selects HEIGHT.
        switch (name.length()) {
        // "ch" is the only two-letter name, so every two-letter input is proposed as "ch". An
        // input such as "id" then fails the final equality check and yields 0.
        case 2:
            tableEntry = "ch";
            id = CH;
            break;
        case 3:
            // Among the three-letter names, the third character is enough: 'c' gives src, 'l'
            // gives rel, 't' gives alt and 'v' gives rev. Any other third character leaves no
            // candidate.
            switch (name.charAt(2)) {
            case 'c':
                tableEntry = "src";
                id = SRC;
                break;
            case 'l':
                tableEntry = "rel";
                id = REL;
                break;
            case 't':
                tableEntry = "alt";
                id = ALT;
                break;
            case 'v':
                tableEntry = "rev";
                id = REV;
                break;
            default:
                break;
            }
            break;
        case 4:
            // For four letters the third character separates the names, except that cite and data
            // both have 't' there. Those two are split by their first letter in the block below.
            switch (name.charAt(2)) {
            case 'a':
                tableEntry = "span";
                id = SPAN;
                break;
            case 'c':
                tableEntry = "face";
                id = FACE;
                break;
            case 'd':
                tableEntry = "code";
                id = CODE;
                break;
            case 'e':
                tableEntry = "href";
                id = HREF;
                break;
            case 'm':
                tableEntry = "name";
                id = NAME;
                break;
            case 'n':
                tableEntry = "link";
                id = LINK;
                break;
            case 'p':
                tableEntry = "type";
                id = TYPE;
                break;
            case 'r':
                tableEntry = "form";
                id = FORM;
                break;
            case 't':
                {
                    // Only 'c' or 'd' as the first letter proposes a candidate. A word like "bits"
                    // reaches this point but leaves tableEntry null, and so yields 0.
                    char first = name.charAt(0);
                    if (first == 'c') {
                        tableEntry = "cite";
                        id = CITE;
                    } else if (first == 'd') {
                        tableEntry = "data";
                        id = DATA;
                    }
                }
                break;
            case 'w':
                tableEntry = "rows";
                id = ROWS;
                break;
            case 'x':
                tableEntry = "text";
                id = TEXT;
                break;
            case 'z':
                tableEntry = "size";
                id = SIZE;
                break;
            default:
                break;
            }
            break;
        case 5:
            // For five letters the fourth character is used. It is shared by defer, label and
            // rules ('e') and by aLink, event and vLink ('n'), so those cases also look at the
            // first letter.
            switch (name.charAt(3)) {
            case 'a':
                tableEntry = "clear";
                id = CLEAR;
                break;
            case 'e':
                {
                    // The first letter splits defer, label and rules. Any other first letter
                    // proposes nothing.
                    char first = name.charAt(0);
                    if (first == 'd') {
                        tableEntry = "defer";
                        id = DEFER;
                    } else if (first == 'l') {
                        tableEntry = "label";
                        id = LABEL;
                    } else if (first == 'r') {
                        tableEntry = "rules";
                        id = RULES;
                    }
                }
                break;
            case 'f':
                tableEntry = "chOff";
                id = CH_OFF;
                break;
            case 'g':
                tableEntry = "align";
                id = ALIGN;
                break;
            case 'i':
                tableEntry = "media";
                id = MEDIA;
                break;
            case 'm':
                tableEntry = "frame";
                id = FRAME;
                break;
            case 'n':
                {
                    // The first letter splits aLink, event and vLink. The match stays
                    // case-sensitive, so "alink" fails the final check even though it passes this
                    // step.
                    char first = name.charAt(0);
                    if (first == 'a') {
                        tableEntry = "aLink";
                        id = A_LINK;
                    } else if (first == 'e') {
                        tableEntry = "event";
                        id = EVENT;
                    } else if (first == 'v') {
                        tableEntry = "vLink";
                        id = V_LINK;
                    }
                }
                break;
            case 'o':
                tableEntry = "color";
                id = COLOR;
                break;
            case 'p':
                tableEntry = "shape";
                id = SHAPE;
                break;
            case 'r':
                tableEntry = "start";
                id = START;
                break;
            case 't':
                tableEntry = "width";
                id = WIDTH;
                break;
            case 'u':
                tableEntry = "value";
                id = VALUE;
                break;
            default:
                break;
            }
            break;
        case 6:
            // Six-letter names are told apart by their first letter. Only the 'h' pair (hspace,
            // height) and the 'v' pair (vspace, vAlign) also need the last character.
            switch (name.charAt(0)) {
            case 'b':
                tableEntry = "border";
                id = BORDER;
                break;
            case 'c':
                tableEntry = "coords";
                id = COORDS;
                break;
            case 'h':
                {
                    // hspace ends in 'e' and height ends in 't'. Any other ending proposes
                    // nothing.
                    char last = name.charAt(5);
                    if (last == 'e') {
                        tableEntry = "hspace";
                        id = HSPACE;
                    } else if (last == 't') {
                        tableEntry = "height";
                        id = HEIGHT;
                    }
                }
                break;
            case 'o':
                tableEntry = "object";
                id = OBJECT;
                break;
            case 'p':
                tableEntry = "prompt";
                id = PROMPT;
                break;
            case 's':
                tableEntry = "scheme";
                id = SCHEME;
                break;
            case 't':
                tableEntry = "target";
                id = TARGET;
                break;
            case 'u':
                tableEntry = "useMap";
                id = USE_MAP;
                break;
            case 'v':
                {
                    // vspace ends in 'e' and vAlign ends in 'n'.
                    char last = name.charAt(5);
                    if (last == 'e') {
                        tableEntry = "vspace";
                        id = VSPACE;
                    } else if (last == 'n') {
                        tableEntry = "vAlign";
                        id = V_ALIGN;
                    }
                }
                break;
            default:
                break;
            }
            break;
        case 7:
            // Seven-letter names switch on the fourth character. archive and noShade share 'h',
            // and declare and htmlFor share 'l', so those two cases also look at the first letter.
            switch (name.charAt(3)) {
            case 'f':
                tableEntry = "profile";
                id = PROFILE;
                break;
            case 'h':
                {
                    // archive starts with 'a' and noShade starts with 'n'.
                    char first = name.charAt(0);
                    if (first == 'a') {
                        tableEntry = "archive";
                        id = ARCHIVE;
                    } else if (first == 'n') {
                        tableEntry = "noShade";
                        id = NO_SHADE;
                    }
                }
                break;
            case 'l':
                {
                    // declare starts with 'd' and htmlFor starts with 'h'.
                    char first = name.charAt(0);
                    if (first == 'd') {
                        tableEntry = "declare";
                        id = DECLARE;
                    } else if (first == 'h') {
                        tableEntry = "htmlFor";
                        id = HTML_FOR;
                    }
                }
                break;
            case 'm':
                tableEntry = "summary";
                id = SUMMARY;
                break;
            case 'n':
                tableEntry = "standby";
                id = STANDBY;
                break;
            case 'o':
                tableEntry = "bgColor";
                id = BG_COLOR;
                break;
            case 'p':
                tableEntry = "compact";
                id = COMPACT;
                break;
            case 'r':
                tableEntry = "charset";
                id = CHARSET;
                break;
            case 's':
                tableEntry = "version";
                id = VERSION;
                break;
            case 't':
                tableEntry = "content";
                id = CONTENT;
                break;
            default:
                break;
            }
            break;
        case 8:
            // Eight-letter names switch on the third character, which is case-sensitive. The
            // capital 'R' of noResize is what selects it, so "noresize" proposes nothing.
            switch (name.charAt(2)) {
            case 'R':
                tableEntry = "noResize";
                id = NO_RESIZE;
                break;
            case 'a':
                tableEntry = "readOnly";
                id = READ_ONLY;
                break;
            case 'b':
                tableEntry = "tabIndex";
                id = TAB_INDEX;
                break;
            case 'd':
                {
                    // codeBase and codeType share the letters "code", so the capital at index 4,
                    // 'B' or 'T', decides between them.
                    char ch = name.charAt(4);
                    if (ch == 'B') {
                        tableEntry = "codeBase";
                        id = CODEBASE;
                    } else if (ch == 'T') {
                        tableEntry = "codeType";
                        id = CODE_TYPE;
                    }
                }
                break;
            case 'e':
                tableEntry = "hreflang";
                id = HREF_LANG;
                break;
            case 'n':
                tableEntry = "longDesc";
                id = LONG_DESC;
                break;
            case 's':
                tableEntry = "disabled";
                id = DISABLED;
                break;
            case 't':
                tableEntry = "dateTime";
                id = DATE_TIME;
                break;
            default:
                break;
            }
            break;
        case 9:
            // Nine-letter names differ in their first letter: accessKey, httpEquiv, scrolling and
            // valueType.
            switch (name.charAt(0)) {
            case 'a':
                tableEntry = "accessKey";
                id = ACCESS_KEY;
                break;
            case 'h':
                tableEntry = "httpEquiv";
                id = HTTP_EQUIV;
                break;
            case 's':
                tableEntry = "scrolling";
                id = SCROLLING;
                break;
            case 'v':
                tableEntry = "valueType";
                id = VALUE_TYPE;
                break;
            default:
                break;
            }
            break;
        // background is the only ten-letter name, so every ten-letter input is proposed as
        // background and then checked.
        case 10:
            tableEntry = "background";
            id = BACKGROUND;
            break;
        case 11:
            // Eleven-letter names switch on the fifth character. The capitals 'P' and 'S' separate
            // cellPadding from cellSpacing, and lowercase 'e' and 'i' select frameBorder and
            // marginWidth.
            switch (name.charAt(4)) {
            case 'P':
                tableEntry = "cellPadding";
                id = CELL_PADDING;
                break;
            case 'S':
                tableEntry = "cellSpacing";
                id = CELL_SPACING;
                break;
            case 'e':
                tableEntry = "frameBorder";
                id = FRAME_BORDER;
                break;
            case 'i':
                tableEntry = "marginWidth";
                id = MARGIN_WIDTH;
                break;
            default:
                break;
            }
            break;
        // marginHeight is the only twelve-letter name.
        case 12:
            tableEntry = "marginHeight";
            id = MARGIN_HEIGHT;
            break;
        // contentDocument is the only fifteen-letter name.
        case 15:
            tableEntry = "contentDocument";
            id = CONTENT_DOCUMENT;
            break;
        // Lengths with no name here, including 0, 1, 13, 14 and anything over 15, propose nothing
        // and end in 0. A null name throws a NullPointerException at the length call above, before
        // any switch is reached.
        default:
            break;
        }
        // The reference test is a quick match when the caller passes the same String instance as
        // the literal; otherwise equals makes the exact, case-sensitive comparison. For example,
        // "hrefLang" has length 8 and 'e' at index 2, so it is proposed as "hreflang", fails
        // equals and returns 0.
        if (tableEntry != null && (tableEntry == name || tableEntry.equals(name))) {
            return id;
        }
        // A zero result tells the public entry points to hand the name to the superclass.
        return 0;
    }

    /**
     * Set a dynamic property
     */
    private int setById(int id, final Object arg, final DynEnv dy) {
        // Each case converts the script value with the DynEnv conversion that matches the
        // accessor's parameter type: toStr for string attributes, toBoolean for flag attributes
        // and toInt for span, start and tabIndex. It then stores the value through the typed
        // setter, so a subclass that overrides a setter also changes script writes.
        switch (id) {
        case ALIGN:
            setAlign(dy.toStr(arg));
            break;
        case A_LINK:
            setALink(dy.toStr(arg));
            break;
        case ALT:
            setAlt(dy.toStr(arg));
            break;
        case ACCESS_KEY:
            setAccessKey(dy.toStr(arg));
            break;
        case ARCHIVE:
            setArchive(dy.toStr(arg));
            break;
        case BACKGROUND:
            setBackground(dy.toStr(arg));
            break;
        case BG_COLOR:
            setBgColor(dy.toStr(arg));
            break;
        case BORDER:
            setBorder(dy.toStr(arg));
            break;
        case CELL_PADDING:
            setCellPadding(dy.toStr(arg));
            break;
        case CELL_SPACING:
            setCellSpacing(dy.toStr(arg));
            break;
        case CH:
            setCh(dy.toStr(arg));
            break;
        case CHARSET:
            setCharset(dy.toStr(arg));
            break;
        case CH_OFF:
            setChOff(dy.toStr(arg));
            break;
        case CITE:
            setCite(dy.toStr(arg));
            break;
        case CLEAR:
            setClear(dy.toStr(arg));
            break;
        case CODE:
            setCode(dy.toStr(arg));
            break;
        case CODEBASE:
            setCodeBase(dy.toStr(arg));
            break;
        case CODE_TYPE:
            setCodeType(dy.toStr(arg));
            break;
        case COLOR:
            setColor(dy.toStr(arg));
            break;
        case COMPACT:
            // Flag properties go through toBoolean, and the setter then adds or clears the
            // attribute instead of storing the script's own text.
            setCompact(dy.toBoolean(arg));
            break;
        case CONTENT:
            setContent(dy.toStr(arg));
            break;
        case CONTENT_DOCUMENT:
            // Only this case passes the superclass's result code back unchanged. Every other
            // handled case ends with the fixed return of 1 below.
            return setContentDocumentValue(arg, dy);
        case COORDS:
            setCoords(dy.toStr(arg));
            break;
        case DATE_TIME:
            setDateTime(dy.toStr(arg));
            break;
        case DATA:
            setData(dy.toStr(arg));
            break;
        case DECLARE:
            setDeclare(dy.toBoolean(arg));
            break;
        case DEFER:
            setDefer(dy.toBoolean(arg));
            break;
        case DISABLED:
            setDisabled(dy.toBoolean(arg));
            break;
        case EVENT:
            setEvent(dy.toStr(arg));
            break;
        case FACE:
            setFace(dy.toStr(arg));
            break;
        case FORM:
            // The superclass result for form is not used here, so this case returns 1 whatever
            // setFormValue reports.
            setFormValue(arg, dy);
            break;
        case FRAME:
            setFrame(dy.toStr(arg));
            break;
        case FRAME_BORDER:
            setFrameBorder(dy.toStr(arg));
            break;
        case HEIGHT:
            setHeight(dy.toStr(arg));
            break;
        case HREF:
            setHref(dy.toStr(arg));
            break;
        case HREF_LANG:
            setHreflang(dy.toStr(arg));
            break;
        case HSPACE:
            setHspace(dy.toStr(arg));
            break;
        case HTML_FOR:
            setHtmlFor(dy.toStr(arg));
            break;
        case HTTP_EQUIV:
            setHttpEquiv(dy.toStr(arg));
            break;
        case LABEL:
            setLabel(dy.toStr(arg));
            break;
        case LINK:
            setLink(dy.toStr(arg));
            break;
        case LONG_DESC:
            setLongDesc(dy.toStr(arg));
            break;
        case MARGIN_HEIGHT:
            setMarginHeight(dy.toStr(arg));
            break;
        case MARGIN_WIDTH:
            setMarginWidth(dy.toStr(arg));
            break;
        case MEDIA:
            setMedia(dy.toStr(arg));
            break;
        case NAME:
            setName(dy.toStr(arg));
            break;
        case NO_RESIZE:
            setNoResize(dy.toBoolean(arg));
            break;
        case NO_SHADE:
            setNoShade(dy.toBoolean(arg));
            break;
        case OBJECT:
            setObject(dy.toStr(arg));
            break;
        case PROFILE:
            setProfile(dy.toStr(arg));
            break;
        case PROMPT:
            setPrompt(dy.toStr(arg));
            break;
        case READ_ONLY:
            setReadOnly(dy.toBoolean(arg));
            break;
        case REL:
            setRel(dy.toStr(arg));
            break;
        case REV:
            setRev(dy.toStr(arg));
            break;
        case ROWS:
            // As with form, the rows case returns 1 regardless of what setRowsValue reports.
            setRowsValue(arg, dy);
            break;
        case RULES:
            setRules(dy.toStr(arg));
            break;
        case SCHEME:
            setScheme(dy.toStr(arg));
            break;
        case SCROLLING:
            setScrolling(dy.toStr(arg));
            break;
        case SHAPE:
            setShape(dy.toStr(arg));
            break;
        case SIZE:
            setSize(dy.toStr(arg));
            break;
        case SPAN:
            // span, start and tabIndex go through toInt because their setters take an int and
            // write it back as decimal text.
            setSpan(dy.toInt(arg));
            break;
        case SRC:
            setSrc(dy.toStr(arg));
            break;
        case STANDBY:
            setStandby(dy.toStr(arg));
            break;
        case START:
            setStart(dy.toInt(arg));
            break;
        case SUMMARY:
            setSummary(dy.toStr(arg));
            break;
        case TAB_INDEX:
            setTabIndex(dy.toInt(arg));
            break;
        case TARGET:
            setTarget(dy.toStr(arg));
            break;
        case TEXT:
            setText(dy.toStr(arg));
            break;
        case TYPE:
            setType(dy.toStr(arg));
            break;
        case USE_MAP:
            setUseMap(dy.toStr(arg));
            break;
        case V_ALIGN:
            setVAlign(dy.toStr(arg));
            break;
        case VALUE:
            setValue(dy.toStr(arg));
            break;
        case VALUE_TYPE:
            setValueType(dy.toStr(arg));
            break;
        case VERSION:
            setVersion(dy.toStr(arg));
            break;
        case V_LINK:
            setVLink(dy.toStr(arg));
            break;
        case VSPACE:
            setVspace(dy.toStr(arg));
            break;
        case WIDTH:
            setWidth(dy.toStr(arg));
            break;
        default:
            // An id with no case here returns 2, the same code setDynamicValue returns for a
            // negative id.
            return 2;
        }
        // Every handled case except contentDocument reaches this line, so a write that maps to an
        // id reports 1.
        return 1;
    }

    /**
     * Get a dynamic value
     */
    private Object getById(int id, DynEnv dy) {
        // Returns the script-visible value for an id. String properties come back as the attribute
        // text, and a null from an absent attribute passes through unchanged, except that href is
        // first resolved by getHref.
        switch (id) {
        case ALIGN:
            return getAlign();
        case A_LINK:
            return getALink();
        case ALT:
            return getAlt();
        case ACCESS_KEY:
            return getAccessKey();
        case ARCHIVE:
            return getArchive();
        case BACKGROUND:
            return getBackground();
        case BG_COLOR:
            return getBgColor();
        case BORDER:
            return getBorder();
        case CELL_PADDING:
            return getCellPadding();
        case CELL_SPACING:
            return getCellSpacing();
        case CH:
            return getCh();
        case CHARSET:
            return getCharset();
        case CH_OFF:
            return getChOff();
        case CITE:
            return getCite();
        case CLEAR:
            return getClear();
        case CODE:
            return getCode();
        case CODEBASE:
            return getCodeBase();
        case CODE_TYPE:
            return getCodeType();
        case COLOR:
            return getColor();
        case COMPACT:
            // Flag properties are returned as the shared Boolean.TRUE or Boolean.FALSE instances,
            // based only on whether the attribute is present.
            return getCompact() ? Boolean.TRUE : Boolean.FALSE;
        case CONTENT:
            return getContent();
        case CONTENT_DOCUMENT:
            // contentDocument, rows and form do not use attribute accessors. Their reads go
            // through methods that ask the superclass under the fixed property name.
            return getContentDocumentValue(dy);
        case COORDS:
            return getCoords();
        case DATE_TIME:
            return getDateTime();
        case DATA:
            return getData();
        case DECLARE:
            return getDeclare() ? Boolean.TRUE : Boolean.FALSE;
        case DEFER:
            return getDefer() ? Boolean.TRUE : Boolean.FALSE;
        case DISABLED:
            return getDisabled() ? Boolean.TRUE : Boolean.FALSE;
        case EVENT:
            return getEvent();
        case FACE:
            return getFace();
        case FORM:
            // The form read uses getForm, which prefers hackForm and otherwise searches the
            // ancestors. The result can be null when no form is found.
            return getForm();
        case FRAME:
            return getFrame();
        case FRAME_BORDER:
            return getFrameBorder();
        case HEIGHT:
            return getHeight();
        case HREF:
            return getHref();
        case HREF_LANG:
            return getHreflang();
        case HSPACE:
            return getHspace();
        case HTML_FOR:
            return getHtmlFor();
        case HTTP_EQUIV:
            return getHttpEquiv();
        case LABEL:
            return getLabel();
        case LINK:
            return getLink();
        case LONG_DESC:
            return getLongDesc();
        case MARGIN_HEIGHT:
            return getMarginHeight();
        case MARGIN_WIDTH:
            return getMarginWidth();
        case MEDIA:
            return getMedia();
        case NAME:
            return getName();
        case NO_RESIZE:
            return getNoResize() ? Boolean.TRUE : Boolean.FALSE;
        case NO_SHADE:
            return getNoShade() ? Boolean.TRUE : Boolean.FALSE;
        case OBJECT:
            return getObject();
        case PROFILE:
            return getProfile();
        case PROMPT:
            return getPrompt();
        case READ_ONLY:
            return getReadOnly() ? Boolean.TRUE : Boolean.FALSE;
        case REL:
            return getRel();
        case REV:
            return getRev();
        case ROWS:
            // rows is read from the superclass, so its value and type depend on DElement, not on
            // any attribute accessor here.
            return getRowsValue(dy);
        case RULES:
            return getRules();
        case SCHEME:
            return getScheme();
        case SCROLLING:
            return getScrolling();
        case SHAPE:
            return getShape();
        case SIZE:
            return getSize();
        case SPAN:
            // The int properties are clamped by getBoundedIntAttribute and then wrapped by the
            // DynEnv into its own number representation.
            return dy.wrapInt(getSpan());
        case SRC:
            return getSrc();
        case STANDBY:
            return getStandby();
        case START:
            return dy.wrapInt(getStart());
        case SUMMARY:
            return getSummary();
        case TAB_INDEX:
            return dy.wrapInt(getTabIndex());
        case TARGET:
            return getTarget();
        case TEXT:
            return getText();
        case TYPE:
            return getType();
        case USE_MAP:
            return getUseMap();
        case V_ALIGN:
            return getVAlign();
        case VALUE:
            return getValue();
        case VALUE_TYPE:
            return getValueType();
        case VERSION:
            return getVersion();
        case V_LINK:
            return getVLink();
        case VSPACE:
            return getVspace();
        case WIDTH:
            return getWidth();
        default:
            // An id with no case gives null.
            return null;
        }
    }

    /**
     * Set a dynamic property
     */
    public int setDynamicValue(final String name, final Object arg, final DynEnv dy) {
        // nameToId is run first so that names this class handles are served here, ahead of
        // anything DElement does with the same name.
        int id;
        id = nameToId(name);
        // A negative id is reported as 2 without calling any setter.
        if (id < 0) {
            return 2;
        }
        // A positive id is handled entirely by setById, and the superclass never sees this name.
        if (id > 0) {
            return setById(id, arg, dy);
        }
        // An id of 0, meaning a name not in the table (for example "id", or a mis-cased name), is
        // passed on to DElement's own handling.
        return super.setDynamicValue(name, arg, dy);
    }

    /**
     * Get a dynamic value
     */
    public Object getDynamicValue(final String name, final DynEnv dy) {
        // Reads use the same name lookup as setDynamicValue, so a name is handled on the same
        // level for both reads and writes.
        int id;
        id = nameToId(name);
        // For a negative id the DynEnv wraps a callable for this element and name instead of
        // returning a property value.
        if (id < 0) {
            return dy.wrapMethod(this, name);
        }
        // A positive id is read through getById. Unknown ids there yield null.
        if (id > 0) {
            return getById(id, dy);
        }
        // Names not in the table are read through DElement.
        return super.getDynamicValue(name, dy);
    }

    /**
     * CONSTRUCTOR: Create a new HTML Element
     */
    DefaultHTMLElement(final DDocument document, final int id) {
        // The constructor is package-private, so only classes in this package can extend this
        // class directly. The document and id go straight to DElement.
        super(document, id);
    }

    /**
     * GETTER/SETTER: Value of width
     */
    public void setWidth(final String value) {
        // String setters store the given text as it is, with no parsing or range checks. Whatever
        // getAttribute returns for that attribute is what the matching getter reports.
        setAttributeById(HTML.ATTR_WIDTH, value);
    }

    public String getWidth() {
        return getAttribute(HTML.ATTR_WIDTH);
    }

    /**
     * GETTER/SETTER: Value of v space
     */
    public void setVspace(final String value) {
        setAttributeById(HTML.ATTR_VSPACE, value);
    }

    public String getVspace() {
        return getAttribute(HTML.ATTR_VSPACE);
    }

    /**
     * GETTER/SETTER: Value of v link
     */
    public void setVLink(final String value) {
        setAttributeById(HTML.ATTR_VLINK, value);
    }

    public String getVLink() {
        return getAttribute(HTML.ATTR_VLINK);
    }

    /**
     * GETTER/SETTER: Value of version
     */
    public void setVersion(final String value) {
        setAttributeById(HTML.ATTR_VERSION, value);
    }

    public String getVersion() {
        return getAttribute(HTML.ATTR_VERSION);
    }

    /**
     * GETTER/SETTER: Get value type
     */
    public void setValueType(final String value) {
        setAttributeById(HTML.ATTR_VALUETYPE, value);
    }

    public String getValueType() {
        return getAttribute(HTML.ATTR_VALUETYPE);
    }

    /**
     * GETTER/SETTER: Get value
     */
    public void setValue(final String value) {
        setAttributeById(HTML.ATTR_VALUE, value);
    }

    public String getValue() {
        return getAttribute(HTML.ATTR_VALUE);
    }

    /**
     * GETTER/SETTER: Value of v align
     */
    public void setVAlign(final String value) {
        setAttributeById(HTML.ATTR_VALIGN, value);
    }

    public String getVAlign() {
        return getAttribute(HTML.ATTR_VALIGN);
    }

    /**
     * GETTER/SETTER: Value of use map
     */
    public void setUseMap(final String value) {
        setAttributeById(HTML.ATTR_USEMAP, value);
    }

    public String getUseMap() {
        return getAttribute(HTML.ATTR_USEMAP);
    }

    /**
     * GETTER/SETTER: Value of type
     */
    public void setType(final String value) {
        setAttributeById(HTML.ATTR_TYPE, value);
    }

    public String getType() {
        return getAttribute(HTML.ATTR_TYPE);
    }

    /**
     * GETTER/SETTER: Value of text
     */
    public void setText(final String value) {
        setAttributeById(HTML.ATTR_TEXT, value);
    }

    public String getText() {
        return getAttribute(HTML.ATTR_TEXT);
    }

    /**
     * GETTER/SETTER: Value of target
     */
    public void setTarget(final String value) {
        setAttributeById(HTML.ATTR_TARGET, value);
    }

    public String getTarget() {
        return getAttribute(HTML.ATTR_TARGET);
    }

    /**
     * GETTER/SETTER: Value of tab index
     */
    public void setTabIndex(int value) {
        // The int is written as its decimal text, so -5 is stored as "-5". The read side then
        // decides what that text becomes.
        setAttributeById(HTML.ATTR_TABINDEX, Integer.toString(value));
    }

    public int getTabIndex() {
        // Reads attribute id 107 with default 1, limited to the range 0 to Integer.MAX_VALUE. An
        // absent attribute gives 1. Text that parses to 0 or more is used, clamped to that range.
        // Any negative parse result leaves the default of 1.
        return getBoundedIntAttribute(this, 107, 1, 0, Integer.MAX_VALUE);
    }

    /**
     * GETTER/SETTER: Value of summary
     */
    public void setSummary(final String value) {
        setAttributeById(HTML.ATTR_SUMMARY, value);
    }

    public String getSummary() {
        return getAttribute(HTML.ATTR_SUMMARY);
    }

    /**
     * GETTER/SETTER: Value of start
     */
    public void setStart(int value) {
        // Like tabIndex, start is stored as decimal text and read back through the bounded reader.
        setAttributeById(HTML.ATTR_START, Integer.toString(value));
    }

    public int getStart() {
        // Reads attribute id 104 with default 1, limited to 0 and above. For example, "7" reads
        // back as 7, and an absent attribute reads as 1.
        return getBoundedIntAttribute(this, 104, 1, 0, Integer.MAX_VALUE);
    }

    /**
     * GETTER/SETTER: Value of standby
     */
    public void setStandby(final String value) {
        setAttributeById(HTML.ATTR_STANDBY, value);
    }

    public String getStandby() {
        return getAttribute(HTML.ATTR_STANDBY);
    }

    /**
     * GETTER/SETTER: Value of src
     */
    public void setSrc(final String value) {
        setAttributeById(HTML.ATTR_SRC, value);
    }

    public String getSrc() {
        return getAttribute(HTML.ATTR_SRC);
    }

    /**
     * GETTER/SETTER: Value of span
     */
    public void setSpan(int value) {
        // Writing 0 stores "0", but the getter's minimum of 1 makes it read back as 1.
        setAttributeById(HTML.ATTR_SPAN, Integer.toString(value));
    }

    public int getSpan() {
        // Reads attribute id 101 with default 1 and minimum 1. A parsed "0" is raised to 1, and
        // "12" stays 12.
        return getBoundedIntAttribute(this, 101, 1, 1, Integer.MAX_VALUE);
    }

    /**
     * GETTER/SETTER: Value of size
     */
    public void setSize(final String value) {
        setAttributeById(HTML.ATTR_SIZE, value);
    }

    public String getSize() {
        return getAttribute(HTML.ATTR_SIZE);
    }

    /**
     * GETTER/SETTER: Value of shape
     */
    public void setShape(final String value) {
        setAttributeById(HTML.ATTR_SHAPE, value);
    }

    public String getShape() {
        return getAttribute(HTML.ATTR_SHAPE);
    }
    /**
     * GETTER/SETTER: Value of scrolling
     */
    public void setScrolling(final String value) {
        setAttributeById(HTML.ATTR_SCROLLING, value);
    }

    public String getScrolling() {
        return getAttribute(HTML.ATTR_SCROLLING);
    }

    /**
     * GETTER/SETTER: Value of scheme
     */
    public void setScheme(final String value) {
        setAttributeById(HTML.ATTR_SCHEME, value);
    }

    public String getScheme() {
        return getAttribute(HTML.ATTR_SCHEME);
    }

    /**
     * GETTER/SETTER: Value of rules
     */
    public void setRules(final String value) {
        setAttributeById(HTML.ATTR_RULES, value);
    }

    public String getRules() {
        return getAttribute(HTML.ATTR_RULES);
    }

    /**
     * GETTER/SETTER: Value of rows
     */
    int setRowsValue(final Object arg, final DynEnv dy) {
        // Calls DElement under the literal name "rows", bypassing this class's own
        // setDynamicValue. Calling this.setDynamicValue would map "rows" back to ROWS and reach
        // this method again without end. Subclasses in this package can override the method to
        // give rows its own meaning.
        return super.setDynamicValue("rows", arg, dy);
    }

    Object getRowsValue(final DynEnv dy) {
        // Same delegation for reads: super.getDynamicValue avoids the lookup that would lead
        // straight back here through getById.
        return super.getDynamicValue("rows", dy);
    }

    /**
     * GETTER/SETTER: Value of rev
     */
    public void setRev(final String value) {
        setAttributeById(HTML.ATTR_REV, value);
    }

    public String getRev() {
        return getAttribute(HTML.ATTR_REV);
    }

    /**
     * GETTER/SETTER: Value of REL
     */
    public void setRel(final String value) {
        setAttributeById(HTML.ATTR_REL, value);
    }

    public String getRel() {
        return getAttribute(HTML.ATTR_REL);
    }

    /**
     * GETTER/SETTER: Value of read only
     */
    public void setReadOnly(boolean value) {
        // true writes the attribute with the text "readonly". false passes null to
        // setAttributeById, and what that does with null is up to DElement.
        setAttributeById(HTML.ATTR_READONLY, value ? "readonly" : null);
    }

    public boolean getReadOnly() {
        // Only presence is tested, so an attribute whose text is "false" or empty still reads as
        // true.
        return getAttribute(HTML.ATTR_READONLY) != null;
    }

    /**
     * GETTER/SETTER: Value of prompt
     */
    public void setPrompt(final String value) {
        setAttributeById(HTML.ATTR_PROMPT, value);
    }

    public String getPrompt() {
        return getAttribute(HTML.ATTR_PROMPT);
    }

    /**
     * GETTER/SETTER: Value of profile
     */
    public void setProfile(final String value) {
        setAttributeById(HTML.ATTR_PROFILE, value);
    }

    public String getProfile() {
        return getAttribute(HTML.ATTR_PROFILE);
    }

    /**
     * GETTER/SETTER: Value of object
     */
    public void setObject(final String value) {
        setAttributeById(HTML.ATTR_OBJECT, value);
    }

    public String getObject() {
        return getAttribute(HTML.ATTR_OBJECT);
    }

    /**
     * GETTER/SETTER: Value of no shade
     */
    public void setNoShade(boolean value) {
        // The stored text is "noShade", but getNoShade tests only presence, so the text itself
        // never affects the result.
        setAttributeById(HTML.ATTR_NOSHADE, value ? "noShade" : null);
    }

    public boolean getNoShade() {
        return getAttribute(HTML.ATTR_NOSHADE) != null;
    }

    /**
     * GETTER/SETTER: Value of no resize
     */
    public void setNoResize(boolean value) {
        // noResize follows the same rule: true stores "noResize", false passes null, and the
        // getter checks only whether the attribute exists.
        setAttributeById(HTML.ATTR_NORESIZE, value ? "noResize" : null);
    }

    public boolean getNoResize() {
        return getAttribute(HTML.ATTR_NORESIZE) != null;
    }

    /**
     * GETTER/SETTER: Value of name
     */
    public void setName(final String value) {
        setAttributeById(HTML.ATTR_NAME, value);
    }

    public String getName() {
        return getAttribute(HTML.ATTR_NAME);
    }

    /**
     * GETTER/SETTER: Value of media
     */
    public void setMedia(final String value) {
        setAttributeById(HTML.ATTR_MEDIA, value);
    }

    public String getMedia() {
        return getAttribute(HTML.ATTR_MEDIA);
    }

    /**
     * GETTER/SETTER: Value of margin width
     */
    public void setMarginWidth(final String value) {
        setAttributeById(HTML.ATTR_MARGINWIDTH, value);
    }

    public String getMarginWidth() {
        return getAttribute(HTML.ATTR_MARGINWIDTH);
    }

    /**
     * GETTER/SETTER: Value of margin height
     */
    public void setMarginHeight(final String value) {
        setAttributeById(HTML.ATTR_MARGINHEIGHT, value);
    }

    public String getMarginHeight() {
        return getAttribute(HTML.ATTR_MARGINHEIGHT);
    }

    /**
     * GETTER/SETTER: Value of long desc
     */
    public void setLongDesc(final String value) {
        setAttributeById(HTML.ATTR_LONGDESC, value);
    }

    public String getLongDesc() {
        return getAttribute(HTML.ATTR_LONGDESC);
    }

    /**
     * GETTER/SETTER: Value of link
     */
    public void setLink(final String value) {
        setAttributeById(HTML.ATTR_LINK, value);
    }

    public String getLink() {
        return getAttribute(HTML.ATTR_LINK);
    }

    /**
     * GETTER/SETTER: Value of label
     */
    public void setLabel(final String value) {
        setAttributeById(HTML.ATTR_LABEL, value);
    }

    public String getLabel() {
        return getAttribute(HTML.ATTR_LABEL);
    }

    /**
     * GETTER/SETTER: Value of http equiv
     */
    public void setHttpEquiv(final String value) {
        setAttributeById(HTML.ATTR_HTTP_EQUIV, value);
    }

    public String getHttpEquiv() {
        return getAttribute(HTML.ATTR_HTTP_EQUIV);
    }

    /**
     * GETTER/SETTER: Value of html for
     */
    public void setHtmlFor(final String value) {
        setAttributeById(HTML.ATTR_FOR, value);
    }

    public String getHtmlFor() {
        return getAttribute(HTML.ATTR_FOR);
    }

    /**
     * GETTER/SETTER: Value of h space
     */
    public void setHspace(final String value) {
        setAttributeById(HTML.ATTR_HSPACE, value);
    }

    public String getHspace() {
        return getAttribute(HTML.ATTR_HSPACE);
    }

    /**
     * GETTER/SETTER: Value of href lang
     */
    public void setHreflang(final String value) {
        setAttributeById(HTML.ATTR_HREFLANG, value);
    }

    public String getHreflang() {
        return getAttribute(HTML.ATTR_HREFLANG);
    }

    /**
     * GETTER/SETTER: Value of href
     */
    public void setHref(final String value) {
        setAttributeById(HTML.ATTR_HREF, value);
    }

    public String getHref() {
        // The raw attribute is read first. A missing href returns null without calling the
        // document.
        String str = getAttribute(HTML.ATTR_HREF);
        if (str != null) {
            // A present value is passed through the document's resolveUrl, so reading href can
            // return text that differs from what setHref stored.
            str = doc.resolveUrl(str);
        }
        return str;
    }

    /**
     * GETTER/SETTER: Value of height
     */
    public void setHeight(final String value) {
        setAttributeById(HTML.ATTR_HEIGHT, value);
    }

    public String getHeight() {
        return getAttribute(HTML.ATTR_HEIGHT);
    }

    /**
     * GETTER/SETTER: Value of frame border
     */
    public void setFrameBorder(final String value) {
        setAttributeById(HTML.ATTR_FRAMEBORDER, value);
    }

    public String getFrameBorder() {
        return getAttribute(HTML.ATTR_FRAMEBORDER);
    }

    /**
     * GETTER/SETTER: Value of frame
     */
    public void setFrame(final String value) {
        setAttributeById(HTML.ATTR_FRAME, value);
    }

    public String getFrame() {
        return getAttribute(HTML.ATTR_FRAME);
    }

    /**
     * GETTER/SETTER: Value of face
     */
    public void setFace(final String value) {
        setAttributeById(HTML.ATTR_FACE, value);
    }

    public String getFace() {
        return getAttribute(HTML.ATTR_FACE);
    }

    /**
     * GETTER/SETTER: Value of event
     */
    public void setEvent(final String value) {
        setAttributeById(HTML.ATTR_EVENT, value);
    }

    public String getEvent() {
        return getAttribute(HTML.ATTR_EVENT);
    }

    /**
     * GETTER/SETTER: Value of disabled
     */
    public void setDisabled(boolean value) {
        // disabled uses the same flag rule: true stores "disabled", and the read tests only
        // presence.
        setAttributeById(HTML.ATTR_DISABLED, value ? "disabled" : null);
    }

    public boolean getDisabled() {
        return getAttribute(HTML.ATTR_DISABLED) != null;
    }

    /**
     * GETTER/SETTER: Value of defer
     */
    public void setDefer(boolean value) {
        // defer stores "defer" on true and passes null on false. getDefer tests only presence.
        setAttributeById(HTML.ATTR_DEFER, value ? "defer" : null);
    }

    public boolean getDefer() {
        return getAttribute(HTML.ATTR_DEFER) != null;
    }

    /**
     * GETTER/SETTER: Value of declare
     */
    public void setDeclare(boolean value) {
        // declare follows the same presence-based rule, with the text "declare".
        setAttributeById(HTML.ATTR_DECLARE, value ? "declare" : null);
    }

    public boolean getDeclare() {
        return getAttribute(HTML.ATTR_DECLARE) != null;
    }

    /**
     * GETTER/SETTER: Value of data
     */
    public void setData(final String value) {
        setAttributeById(HTML.ATTR_DATA, value);
    }

    public String getData() {
        return getAttribute(HTML.ATTR_DATA);
    }

    /**
     * GETTER/SETTER: Value of date time
     */
    public void setDateTime(final String value) {
        setAttributeById(HTML.ATTR_DATETIME, value);
    }

    public String getDateTime() {
        return getAttribute(HTML.ATTR_DATETIME);
    }

    /**
     * GETTER/SETTER: Value of coords
     */
    public void setCoords(final String value) {
        setAttributeById(HTML.ATTR_COORDS, value);
    }

    public String getCoords() {
        return getAttribute(HTML.ATTR_COORDS);
    }

    /**
     * GETTER/SETTER: Value of content document
     */
    int setContentDocumentValue(final Object arg, final DynEnv dy) {
        // Delegates to DElement under the fixed name, so the call cannot come back through
        // nameToId to CONTENT_DOCUMENT. The superclass's result code is returned, and setById
        // passes it on to the caller.
        return super.setDynamicValue("contentDocument", arg, dy);
    }

    Object getContentDocumentValue(final DynEnv dy) {
        // Reads contentDocument from the superclass for the same reason as the setter.
        return super.getDynamicValue("contentDocument", dy);
    }

    /**
     * GETTER/SETTER: Value of content
     */
    public void setContent(final String value) {
        setAttributeById(HTML.ATTR_CONTENT, value);
    }

    public String getContent() {
        return getAttribute(HTML.ATTR_CONTENT);
    }

    /**
     * GETTER/SETTER: Value of compact
     */
    public void setCompact(boolean value) {
        // compact stores "compact" when true. Any value present makes getCompact return true.
        setAttributeById(HTML.ATTR_COMPACT, value ? "compact" : null);
    }

    public boolean getCompact() {
        return getAttribute(HTML.ATTR_COMPACT) != null;
    }

    /**
     * GETTER/SETTER: Value of color
     */
    public void setColor(final String value) {
        setAttributeById(HTML.ATTR_COLOR, value);
    }

    public String getColor() {
        return getAttribute(HTML.ATTR_COLOR);
    }

    /**
     * GETTER/SETTER: Value of code type
     */
    public void setCodeType(final String value) {
        setAttributeById(HTML.ATTR_CODETYPE, value);
    }

    public String getCodeType() {
        return getAttribute(HTML.ATTR_CODETYPE);
    }

    /**
     * GETTER/SETTER: Value of code base name
     */
    public void setCodeBase(final String value) {
        setAttributeById(HTML.ATTR_CODEBASE, value);
    }

    public String getCodeBase() {
        return getAttribute(HTML.ATTR_CODEBASE);
    }

    /**
     * GETTER/SETTER: Value of code class name
     */
    public void setCode(final String value) {
        setAttributeById(HTML.ATTR_CODE, value);
    }

    public String getCode() {
        return getAttribute(HTML.ATTR_CODE);
    }

    /**
     * GETTER/SETTER: Value of clear
     */
    public void setClear(final String value) {
        setAttributeById(HTML.ATTR_CLEAR, value);
    }

    public String getClear() {
        return getAttribute(HTML.ATTR_CLEAR);
    }

    /**
     * GETTER/SETTER: Value of cite
     */
    public void setCite(final String value) {
        setAttributeById(HTML.ATTR_CITE, value);
    }

    public String getCite() {
        return getAttribute(HTML.ATTR_CITE);
    }

    /**
     * GETTER/SETTER: Value of ch off
     */
    public void setChOff(final String value) {
        setAttributeById(HTML.ATTR_CHAROFF, value);
    }

    public String getChOff() {
        return getAttribute(HTML.ATTR_CHAROFF);
    }

    /**
     * GETTER/SETTER: Value of charset
     */
    public void setCharset(final String value) {
        setAttributeById(HTML.ATTR_CHARSET, value);
    }

    public String getCharset() {
        return getAttribute(HTML.ATTR_CHARSET);
    }

    /**
     * GETTER/SETTER: Value of ch
     */
    public void setCh(final String value) {
        setAttributeById(HTML.ATTR_CHAR, value);
    }

    public String getCh() {
        return getAttribute(HTML.ATTR_CHAR);
    }

    /**
     * GETTER/SETTER: Value of cell spacing
     */
    public void setCellSpacing(final String value) {
        setAttributeById(HTML.ATTR_CELLSPACING, value);
    }

    public String getCellSpacing() {
        return getAttribute(HTML.ATTR_CELLSPACING);
    }

    /**
     * GETTER/SETTER: Value of cell padding
     */
    public void setCellPadding(final String value) {
        setAttributeById(HTML.ATTR_CELLPADDING, value);
    }

    public String getCellPadding() {
        return getAttribute(HTML.ATTR_CELLPADDING);
    }

    /**
     * GETTER/SETTER: Value of border
     */
    public void setBorder(final String value) {
        setAttributeById(HTML.ATTR_BORDER, value);
    }

    public String getBorder() {
        return getAttribute(HTML.ATTR_BORDER);
    }

    /**
     * GETTER/SETTER: Value of bg color
     */
    public void setBgColor(final String value) {
        setAttributeById(HTML.ATTR_BGCOLOR, value);
    }

    public String getBgColor() {
        return getAttribute(HTML.ATTR_BGCOLOR);
    }

    /**
     * GETTER/SETTER: Value of background
     */
    public void setBackground(final String value) {
        setAttributeById(HTML.ATTR_BACKGROUND, value);
    }

    public String getBackground() {
        return getAttribute(HTML.ATTR_BACKGROUND);
    }

    /**
     * GETTER/SETTER: Value of archive
     */
    public void setArchive(final String value) {
        setAttributeById(HTML.ATTR_ARCHIVE, value);
    }

    public String getArchive() {
        return getAttribute(HTML.ATTR_ARCHIVE);
    }

    /**
     * GETTER/SETTER: Value of access key
     */
    public void setAccessKey(final String value) {
        setAttributeById(HTML.ATTR_ACCESSKEY, value);
    }

    public String getAccessKey() {
        return getAttribute(HTML.ATTR_ACCESSKEY);
    }

    /**
     * GETTER/SETTER: Value of alt
     */
    public void setAlt(final String value) {
        setAttributeById(HTML.ATTR_ALT, value);
    }

    public String getAlt() {
        return getAttribute(HTML.ATTR_ALT);
    }

    /**
     * GETTER/SETTER: Value of alink
     */
    public void setALink(final String value) {
        setAttributeById(HTML.ATTR_ALINK, value);
    }

    public String getALink() {
        return getAttribute(HTML.ATTR_ALINK);
    }

    /**
     * GETTER/SETTER: Value of align
     */
    public void setAlign(final String value) {
        setAttributeById(HTML.ATTR_ALIGN, value);
    }

    public String getAlign() {
        return getAttribute(HTML.ATTR_ALIGN);
    }

    /**
     * GETTER/SETTER: Value of form
     */
    int setFormValue(final Object arg, final DynEnv dy) {
        // Form writes are handed to DElement under "form". getForm below reads only hackForm and
        // the ancestor chain, so what this write does is decided entirely by the superclass.
        return super.setDynamicValue("form", arg, dy);
    }

    public HTMLFormElement getForm() {
        // A non-null hackForm takes priority over the document structure, and the ancestor walk is
        // skipped completely.
        if (hackForm != null) {
            return hackForm;
        }
        // The walk starts at the parent, so an element never counts as its own form, and it climbs
        // until a node whose name is "form" in any letter case, or until the root's parent, which
        // is null.
        DNode node = getParentDNode();
        while (node != null && !node.getNodeName().equalsIgnoreCase("form")) {
            node = node.getParentDNode();
        }
        // The nearest node named "form" is returned only if it is a DFormElement. If it is not,
        // the result is null, and forms further up are not examined.
        return ((node != null && (node instanceof DFormElement)) ? (DFormElement)node : null);
    }

    /**
     * Read an integer that is restricted to a specified range.
     */
    static int getBoundedIntAttribute(DElement element, int attrId, int defaultValue, int minimum, int maximum) {
        // A minimum above the maximum is reported through Debug.bug. The method then carries on,
        // and the clamp below first tests the minimum.
        if (minimum > maximum) {
            Debug.bug();
        }
        // The default is returned when the attribute is absent or when parsing gives a negative
        // result. The default itself is not clamped to the range.
        int v = defaultValue;
        String value = element.getAttribute(attrId);
        if (value != null) {
            // CharKit.parseInt returns a long, so its result is tested before the narrowing cast
            // to int.
            long parsedValue = CharKit.parseInt(value);
            // Only a result of zero or more is used. A negative result leaves v at the default.
            if (parsedValue >= 0) {
                v = (int)parsedValue;
                // Clamping example for span (minimum 1, maximum Integer.MAX_VALUE): "0" parses to
                // 0, which is below 1, so the result is 1. "40" gives 40 unchanged.
                if (v < minimum) {
                    v = minimum;
                } else if (v > maximum) {
                    v = maximum;
                }
            }
        }
        return v;
    }
}
