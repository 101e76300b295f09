/*
 * Holds window feature settings given as name/value strings, starting from the constructor's
 * defaults. setValue turns a feature name into a key number through keyFor, parses the value as a
 * yes/no flag, a plain integer or a length, and stores it in the matching public field. Names that
 * keyFor does not recognise are ignored.
 */
package ice.storm;

import ice.util.alg.CharKit;

public class ViewportGuiParams {
    /**
     * setValue uses these numbers as literal case labels, so a constant and its case must change
     * together.
     */
    private final static int KEY_WIDTH = 22;
    private final static int KEY_UNADORNED = 21;
    private final static int KEY_TOOLBAR = 20;
    private final static int KEY_TOP = 19;
    private final static int KEY_STATUS = 18;
    private final static int KEY_SCROLLBARS = 17;
    private final static int KEY_SCROLL = 16;
    private final static int KEY_RESIZABLE = 15;
    private final static int KEY_MODAL = 14;
    private final static int KEY_MENUBAR = 13;
    private final static int KEY_LOCATION = 12;
    private final static int KEY_LEFT = 11;
    private final static int KEY_HELP = 10;
    private final static int KEY_HEIGHT = 9;
    private final static int KEY_EDGE = 8;
    private final static int KEY_DIALOG_WIDTH = 7;
    private final static int KEY_DIALOG_TOP = 6;
    private final static int KEY_DIALOG_LEFT = 5;
    private final static int KEY_DIALOG_HIDE = 4;
    private final static int KEY_DIALOG_HEIGHT = 3;
    private final static int KEY_DIALOG = 2;
    private final static int KEY_CENTER = 1;

    /**
     * Picks a candidate by name length and one telling character, then keeps it only on an exact,
     * case-sensitive match, else 0: "scroll" has length 6 and 'l' at index 4, giving KEY_SCROLL,
     * while "Scroll" gives 0.
     */
    private static int keyFor(String name) {
	int key = 0;
	String keyString = null;
	switch (name.length()) {
	case 3:
	    key = KEY_TOP;
	    keyString = "top";
	    break;
	case 4:
	    char ch1 = name.charAt(0);
	    if (ch1 == 'h') {
		key = KEY_HELP;
		keyString = "help";
	    } else if (ch1 == 'e') {
		key = KEY_EDGE;
		keyString = "edge";
	    } else if (ch1 == 'l') {
		key = KEY_LEFT;
		keyString = "left";
	    }
	    break;
	case 5:
	    char ch5 = name.charAt(0);
	    if (ch5 == 'm') {
		key = KEY_MODAL;
		keyString = "modal";
	    } else if (ch5 == 'w') {
		key = KEY_WIDTH;
		keyString = "width";
	    }
	    break;
	case 6:
	    switch (name.charAt(4)) {
	    case 'e':
		key = KEY_CENTER;
		keyString = "center";
		break;
	    case 'o':
		key = KEY_DIALOG;
		keyString = "dialog";
		break;
	    case 'h':
		key = KEY_HEIGHT;
		keyString = "height";
		break;
	    case 'u':
		key = KEY_STATUS;
		keyString = "status";
		break;
	    case 'l':
		key = KEY_SCROLL;
		keyString = "scroll";
		break;
	    }
	    break;
	case 7:
	    char ch7 = name.charAt(0);
	    if (ch7 == 'm') {
		key = KEY_MENUBAR;
		keyString = "menubar";
	    } else if (ch7 == 't') {
		key = KEY_TOOLBAR;
		keyString = "toolbar";
	    }
	    break;
	case 8:
	    key = KEY_LOCATION;
	    keyString = "location";
	    break;
	case 9:
	    char ch9 = name.charAt(0);
	    if (ch9 == 'd') {
		key = KEY_DIALOG_TOP;
		keyString = "dialogTop";
	    } else if (ch9 == 'u') {
		key = KEY_UNADORNED;
		keyString = "unadorned";
	    } else if (ch9 == 'r') {
		key = KEY_RESIZABLE;
		keyString = "resizable";
	    }
	    break;
	case 10:
	    char ch10 = name.charAt(6);
	    if (ch10 == 'L') {
		key = KEY_DIALOG_LEFT;
		keyString = "dialogLeft";
	    } else if (ch10 == 'H') {
		key = KEY_DIALOG_HIDE;
		keyString = "dialogHide";
	    } else if (ch10 == 'b') {
		key = KEY_SCROLLBARS;
		keyString = "scrollbars";
	    }
	    break;
	case 11:
	    key = KEY_DIALOG_WIDTH;
	    keyString = "dialogWidth";
	    break;
	case 12:
	    key = KEY_DIALOG_HEIGHT;
	    keyString = "dialogHeight";
	    break;
	}
	// The reference test is a shortcut; equals decides.
	if (keyString != null && keyString != name && !keyString.equals(name))
	    key = 0;
	return key;
    }

    /**
     * Returns -1 when no number can be read; if the whole string does not parse, its first digit
     * run is used, so "400px" gives 400 and "12em" gives 120 either way.
     */
    private int parseLength(String valueString) {
	// values without a "px" unit are scaled by 10
	int multiplier = 1;
	int result = -1;
	if (valueString.indexOf("px") == -1)
	    multiplier = 10;
	int valueLength = valueString.length();
	long parsed = CharKit.parseInt(valueString, 0, valueLength);
	if (parsed < 0) {
	    int digitIdx = -1;
	    for (int c = 0; c != valueLength; c++) {
		char ch = valueString.charAt(c);
		if ('0' <= ch && ch <= '9') {
		    digitIdx = c;
		    break;
		}
	    }
	    if (digitIdx >= 0) {
		int end = valueLength;
		for (int c = digitIdx + 1; c != valueLength; c++) {
		    char ch = valueString.charAt(c);
		    if ('0' > ch || ch > '9') {
			end = c;
			break;
		    }
		}
		parsed = CharKit.parseInt(valueString, digitIdx, end);
		if (parsed >= 0)
		    result = (int) parsed;
		else
		    multiplier = 1;
	    }
	} else
	    result = (int) parsed;
	return result < 0 ? -1 : result * multiplier;
    }

    private int parseEdge(String valueString) {
	return 0;
    }

    /**
     * Any negative result from CharKit.parseInt is treated as failure and reported as -1.
     */
    private int parseInteger(String valueString) {
	long parsed = CharKit.parseInt(valueString, 0, valueString.length());
	if (parsed >= 0)
	    return (int) parsed;
	else
	    return -1;
    }

    /**
     * Only "no", in any letter case, turns a flag off; every other value, even empty or "0", turns
     * it on.
     */
    private boolean parseFlag(String valueString) {
	boolean value = true;
	char ch;
	if (valueString.length() == 2 && ((ch = valueString.charAt(0)) == 'n'
		|| ch == 'N') && ((ch = valueString.charAt(1)) == 'o'
			|| ch == 'O'))
	    value = false;
	return value;
    }

    /**
     * Dialog-prefixed sizes go through parseLength and accept units, while top, left, width and
     * height take bare integers; each pair writes the same field, so the later call wins.
     */
    public void setValue(String name, String value) {
	switch (keyFor(name)) {
	case 1:
	    center = parseFlag(value);
	    break;
	case 2:
	    dialog = parseFlag(value);
	    break;
	case 3:
	    height = parseLength(value);
	    break;
	case 4:
	    dialogHide = parseFlag(value);
	    break;
	case 5:
	    left = parseLength(value);
	    break;
	case 6:
	    top = parseLength(value);
	    break;
	case 7:
	    width = parseLength(value);
	    break;
	case 8:
	    edge = parseEdge(value);
	    break;
	case 9:
	    height = parseInteger(value);
	    break;
	case 10:
	    help = parseFlag(value);
	    break;
	case 11:
	    left = parseInteger(value);
	    break;
	case 12:
	    location = parseFlag(value);
	    break;
	case 13:
	    menubar = parseFlag(value);
	    break;
	case 14:
	    modal = parseFlag(value);
	    break;
	case 15:
	    resizable = parseFlag(value);
	    break;
	case 16:
	    scroll = parseFlag(value);
	    break;
	case 17:
	    scrollbars = parseFlag(value);
	    break;
	case 18:
	    status = parseFlag(value);
	    break;
	case 19:
	    top = parseInteger(value);
	    break;
	case 20:
	    toolbar = parseFlag(value);
	    break;
	case 21:
	    unadorned = parseFlag(value);
	    break;
	case 22:
	    width = parseInteger(value);
	    break;
	}
    }

    /**
     * -1 marks a size or position as unset; flags not set here start false.
     */
    public ViewportGuiParams() {
	height = -1;
	width = -1;
	top = -1;
	left = -1;
	location = true;
	menubar = true;
	modal = false;
	resizable = true;
	scrollbars = true;
	status = true;
	toolbar = true;
	edge = EDGE_RAISED;
    }

    public int edge;
    public static final int EDGE_RAISED = 0;
    public boolean unadorned;
    public boolean toolbar;
    public boolean status;
    public boolean scrollbars;
    public boolean scroll;
    public boolean resizable;
    public boolean modal;
    public boolean menubar;
    public boolean location;
    public boolean help;
    public boolean dialogHide;
    public boolean dialog;
    public boolean center;
    public int width;
    public int top;
    public int left;
    public int height;
}
