/*
 * Holds a style value with a kind and a type code. toString shows a non-negative type as a
 * keyword, a listed negative code as the value plus a unit, and code -2 through LineDrawer. update
 * takes an edited value of the same kind and reports whether anything changed.
 */
package ice.pilots.html4;

import ice.debug.Debug;

/**
* A property value together with its unit type.
*/

class LengthValue {

    public String toString() {
	String unit;
	if (type >= 0) {
	    return UnitNames.keywordOf(type);
	} else {
	    unit = null;

	    switch (type) {
		case -5:
		unit = "em";
		break;
		case -6:
		unit = "ex";
		break;
		case -7:
		unit = "px";
		break;
		case -8:
		unit = "in";
		break;
		case -9:
		unit = "cm";
		break;
		case -10:
		unit = "mm";
		break;
		case -11:
		unit = "pt";
		break;
		case -12:
		unit = "pc";
		break;
		case -4:
		unit = "%";
		break;

		case -2:
		return LineDrawer.describe(value);
	    }
	}

	// Codes not listed keep unit null and print the value alone.
	String r = value.toString();
	if (unit != null) {
	    r = r + unit;
	}
	return r;
    }

    Object value;

    int type;
    int kind;
    /**
     * Links values into a chain.
     */
    LengthValue next;


    boolean update(LengthValue edited) {
	// A kind mismatch is reported through Debug.bug, but the copy still goes ahead.
	if (!sameKind(edited)) {
	    Debug.bug();
	}

	// A new type always counts as a change; with the same type, only a value different by both
	// reference and equals does, so two equal Integers give false.
	boolean changed = true;
	if (type != edited.type) {
	    type = edited.type;
	    value = edited.value;
	} else {
	    if (value != edited.value) {
		if (value == null || !value.equals(edited.value)) {
		    value = edited.value;
		} else {
		    changed = false;
		}
	    } else {
		changed = false;
	    }
	}

	return changed;
    }




    boolean sameKind(LengthValue other) {

	return (kind == other.kind);
    }



    LengthValue(int xkind, int xtype, Object xvalue) {
	kind = xkind;
	type = xtype;
	value = xvalue;
    }

}
