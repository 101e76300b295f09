/*
 * Keeps a stack of named integer counters in two parallel arrays and renders their values as text.
 * pushCounters adds entries on top and popCounters removes as many again. setCounters and
 * incrementCounters change the topmost entry of a name, or insert a new one at the bottom when the
 * name is absent. counterText reads those entries and formats each value by a numeric style code.
 */
package ice.pilots.html4;

import java.util.Vector;

class CounterStore {
    private String[] names;
    private int[] values;
    private int capacity;
    private int size = 0;

    private final void grow() {
	int newsize = capacity * 2;
	String[] n1 = new String[newsize];
	int[] n2 = new int[newsize];
	System.arraycopy(names, 0, n1, 0, size);
	System.arraycopy(values, 0, n2, 0, size);
	names = n1;
	values = n2;
	capacity = newsize;
    }

    /**
     * Builds one Roman digit from the symbols for one, five and ten of its place, so 4 gives
     * s_1+s_5 and 9 gives s_1+s_10. Any index outside 1..9 gives an empty string.
     */
    private String pickDigitSymbol(int idx, String s_1, String s_5, String s_10) {
	switch (idx) {
	case 0:
	default:
	    return "";
	case 1:
	    return s_1;
	case 2:
	    return s_1 + s_1;
	case 3:
	    return s_1 + s_1 + s_1;
	case 4:
	    return s_1 + s_5;
	case 5:
	    return s_5;
	case 6:
	    return s_5 + s_1;
	case 7:
	    return s_5 + s_1 + s_1;
	case 8:
	    return s_5 + s_1 + s_1 + s_1;
	case 9:
	    return s_1 + s_10;
	}
    }

    /**
     * Works one decimal place at a time from the units up, prefixing each higher place. 1994 gives
     * IV, then XC, then CM, then M, for MCMXCIV. Places above thousands are dropped.
     */
    private String toRomanUpper(int i) {
	String one = pickDigitSymbol(i % 10, "I", "V", "X");
	i /= 10;
	String ten = pickDigitSymbol(i % 10, "X", "L", "C");
	ten += one;
	i /= 10;
	String hundred = pickDigitSymbol(i % 10, "C", "D", "M");
	hundred += ten;
	i /= 10;
	String thousand = pickDigitSymbol(i % 10, "M", "H", " ");
	String result = thousand + hundred;
	i /= 10;
	return result;
    }

    private String toRomanLower(int i) {
	String one = pickDigitSymbol(i % 10, "i", "v", "x");
	i /= 10;
	String ten = pickDigitSymbol(i % 10, "x", "l", "c");
	ten += one;
	i /= 10;
	String hundred = pickDigitSymbol(i % 10, "c", "d", "m");
	hundred += ten;
	i /= 10;
	String thousand = pickDigitSymbol(i % 10, "m", "h", " ");
	String result = thousand + hundred;
	i /= 10;
	return result;
    }

    /**
     * Bijective numbering in base radix over the characters lower..upper, which has no zero digit.
     * For 65..90, 28 becomes 27, giving digit 1 'B' and leaving 1. That 1 becomes 0, giving digit
     * 0 'A', so the result is AB. Zero yields @, and a negative value gets a leading minus.
     */
    private String toAlphabetic(int value, int lower, int upper) {
	String result = "";
	if (value == 0)
	    return "@";
	int val = value;
	if (val < 0)
	    val = -val;
	int radix = upper - lower + 1;
	while (val > 0) {
	    val--;
	    int digit_nr = val % radix;
	    val /= radix;
	    char digit = (char) (lower + digit_nr);
	    result = digit + result;
	}
	if (value < 0)
	    result = "-" + result;
	return result;
    }

    private String toUpperAlpha(int n) {
	return toAlphabetic(n, 65, 90);
    }

    private String toLowerAlpha(int n) {
	return toAlphabetic(n, 97, 122);
    }

    /**
     * Codes 107 and 108 give uppercase letters, 105 and 106 lowercase letters, 103 uppercase Roman
     * and 102 lowercase Roman; any other code gives decimal.
     */
    private String formatCounter(int value, int type) {
	switch (type) {
	case 108:
	    return toUpperAlpha(value);
	case 107:
	    return toUpperAlpha(value);
	case 106:
	    return toLowerAlpha(value);
	case 105:
	    return toLowerAlpha(value);
	case 103:
	    // A value of zero or below falls through both Roman cases to decimal.
	    if (value > 0)
		return toRomanUpper(value);
	    // fall through
	case 102:
	    if (value > 0)
		return toRomanLower(value);
	    // fall through
	default:
	    return String.valueOf(value);
	}
    }

    /**
     * With all false, returns the topmost entry named cname, or an empty string if there is none.
     * With all true, joins every such entry from bottom to top, so values 1 and 3 with separator .
     * give 1.3.
     */
    String counterText(String cname, boolean all, String separator, int style) {
	String str = "";
	if (!all) {
	    for (int i = size - 1; i >= 0; i--) {
		String s = names[i];
		if (s.equals(cname))
		    return formatCounter(values[i], style);
	    }
	} else {
	    int cntr = 0;
	    for (int i = 0; i < size; i++) {
		String s = names[i];
		if (s.equals(cname)) {
		    if (cntr > 0)
			str += separator;
		    str += formatCounter(values[i], style);
		    cntr++;
		}
	    }
	}
	return str;
    }

    /**
     * changes alternates a String name and an Integer value. An existing name has its topmost
     * entry overwritten; a new name goes in at index 0, below everything, so popCounters never
     * removes it.
     */
    void setCounters(Vector changes) {
	for (int i = 0; i < changes.size(); i += 2) {
	    String cname = (String) changes.elementAt(i);
	    Integer nunber = (Integer) changes.elementAt(i + 1);
	    boolean found = false;
	    for (int j = size - 1; j >= 0; j--) {
		if (names[j].equals(cname)) {
		    values[j] = nunber;
		    found = true;
		    break;
		}
	    }
	    if (!found) {
		if (size == capacity)
		    grow();
		// Shifting the live entries up one place keeps entries added by pushCounters on top, where
		// popCounters expects them.
		System.arraycopy(names, 0, names, 1, size);
		System.arraycopy(values, 0, values, 1, size);
		size++;
		names[0] = cname;
		values[0] = nunber;
	    }
	}
    }

    /**
     * Same pair layout as setCounters; an absent name is inserted at the bottom with the increment
     * as its value.
     */
    void incrementCounters(Vector changes) {
	for (int i = 0; i < changes.size(); i += 2) {
	    String cname = (String) changes.elementAt(i);
	    Integer value = (Integer) changes.elementAt(i + 1);
	    boolean found = false;
	    for (int j = size - 1; j >= 0; j--) {
		if (names[j].equals(cname)) {
		    values[j] += value.intValue();
		    found = true;
		    break;
		}
	    }
	    if (!found) {
		if (size == capacity)
		    grow();
		System.arraycopy(names, 0, names, 1, size);
		System.arraycopy(values, 0, values, 1, size);
		size++;
		names[0] = cname;
		values[0] = value;
	    }
	}
    }

    void popCounters(Vector changes) {
	// Drops one top entry per name-value pair, so changes must hold as many pairs as the matching
	// pushCounters call did.
	size -= changes.size() >> 1;
    }

    /**
     * Appends every pair on top even when the name exists, hiding older entries from the single
     * lookup and adding one level to the joined text.
     */
    void pushCounters(Vector changes) {
	for (int i = 0; i < changes.size(); i += 2) {
	    String cname = (String) changes.elementAt(i);
	    Integer value = (Integer) changes.elementAt(i + 1);
	    if (size == capacity)
		grow();
	    names[size] = cname;
	    values[size] = value;
	    size++;
	}
    }

    void clear() {
	size = 0;
    }

    CounterStore() {
	capacity = 8;
	values = new int[capacity];
	names = new String[capacity];
    }
}
