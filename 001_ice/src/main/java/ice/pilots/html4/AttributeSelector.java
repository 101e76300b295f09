/*
 * Tests a DOM element's attribute against one selector condition and can render that condition
 * back as selector text. A null value means the attribute only has to be present; otherwise the
 * value must match exactly, match one whitespace-separated word, or match a dash-separated prefix.
 * The constructor decides once whether matching ignores case, lowering the stored value so that
 * matches only has to lower the element's value.
 */
package ice.pilots.html4;

import ice.util.alg.CharKit;

class AttributeSelector {
	private boolean caseInsensitive;
	private int matchType;

	private String matchValue;
	private int attrId;
	Names names;
	/**
	 * These are the codes accepted as matchType; any other code makes matches return false and
	 * toString return an empty string.
	 */
	static final int DASH_MATCH = 2;
	static final int INCLUDES_MATCH = 1;
	static final int EXACT_MATCH = 0;

	public String toString() {
		String name = names.getAttrName(attrId);
		if (matchValue == null)
			return "[" + name + "]";
		// Attribute id 21 with an exact match prints in the dot form, and the same id is the only
		// one getClassValue reports a value for.
		if (matchType == EXACT_MATCH)
			if (attrId == 21)
				return "." + matchValue;
			else
				return "[" + name + "=" + matchValue + "]";
		else if (matchType == INCLUDES_MATCH) {
			return "[" + name + "~=" + matchValue + "]";
		} else if (matchType == DASH_MATCH)
			return "[" + name + "|=" + matchValue + "]";
		else
			return "";
	}

	boolean matches(DElement element) {
		String vl = element.getAttribute(attrId);
		if (vl != null) {
			if (matchValue == null)
				return true;
			if(caseInsensitive)
				vl = CharKit.toLowerCase(vl);
			if (matchType == EXACT_MATCH) {
				if (vl.equals(matchValue))
					return true;
			} else if (matchType == INCLUDES_MATCH) {
				// Each occurrence of matchValue is tried, and it counts only when the characters
				// on both sides are string edges or space, tab, newline or carriage return; for
				// example, "b" matches "a b" but not "ab".
				int pos = vl.indexOf(matchValue);
				while (pos >= 0) {
				boolean leq = true;
				boolean req = true;
				if (pos > 0) {
					char lc = vl.charAt(pos - 1);
					leq = (lc == 32 || lc == 9 || lc == '\n' || lc == 13);
				}
				if(pos>=0&&pos+matchValue.length()<vl.length()){
					char rc = vl.charAt(pos + matchValue.length());
					req = (rc == 32 || rc == 9 || rc == '\n' || rc == 13);
				}
				if (pos >= 0 && leq && req)
					return true;
				// The search advances by one character, so overlapping occurrences are also tried.
				pos = pos < vl.length() ? vl.indexOf(matchValue, pos + 1) : -1;
				}
			} else if (matchType == DASH_MATCH) {
				// The value must be equal or followed by '-'. For example, "en" matches "en" and
				// "en-US" but not "english".
				if (vl.startsWith(matchValue) && (matchValue.length() == vl.length() || vl.charAt(matchValue.length()) == 45)) {
					return true;	    
				}
			}
		}
		return false;
	}

	String getClassValue() {
		return attrId == 21 ? matchValue : null;
	}

	AttributeSelector(
		Names names,
		int id,
		String value,
		int matchType) {
		caseInsensitive=false;
		this.names = names;
		this.attrId = id;
		this.matchValue = value;
		this.matchType = matchType;
		// Case folding applies only outside strict mode, and only for attributes whose namespace
		// id is 3; a null value stays a plain presence test.
		if (!DDocument.STRICT
			&& matchValue != null
			&& names.getAttrNamespaceId(id) == 3) {
			caseInsensitive=true;
			matchValue = CharKit.toLowerCase(matchValue);
		}
	}

}
