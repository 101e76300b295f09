package ice.pilots.html4;

import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.CSSValue;

/**
 * Script-visible CSS declaration block. Properties are kept in a singly linked list of LengthValue
 * entries headed by propertyList, and length caches its size. The block belongs either to an
 * element (ownerElement) or to a rule (parentRule); mutations are routed to whichever is set.
 */
public class DStyleDeclaration extends ice.storm.DynamicList implements CSSStyleDeclaration
{
    /**
     * Negative ids are methods and positive ids are fields. 0 means the name is not handled here,
     * and the dynamic accessors branch on that sign.
     */
    private static final int SET_PROPERTY_ID = -5;
    private static final int GET_PRIORITY_ID = -4;
    private static final int REMOVE_PROPERTY_ID = -3;
    private static final int GET_CSS_VALUE_ID = -2;
    private static final int GET_PROPERTY_VALUE_ID = -1;
    private static final int PARENT_RULE_ID = 2;
    private static final int CSS_TEXT_ID = 1;

    /** Method or field id mapper */
    static private int nameToId(String name) {
        int id = 0;
        String s = null;
        switch (name.length()) {
        case 7:
            s = "cssText";
            id = CSS_TEXT_ID;
            break;
        case 10:
            s = "parentRule";
            id = PARENT_RULE_ID;
            break;
        case 11:
            s = "setProperty";
            id = SET_PROPERTY_ID;
            break;
        case 14:
            s = "removeProperty";
            id = REMOVE_PROPERTY_ID;
            break;
        case 16:
            s = "getPropertyValue";
            id = GET_PROPERTY_VALUE_ID;
            break;
        // Both 19-character names start with "getProperty", so index 11 decides: 'C' in
        // getPropertyCSSValue, 'P' in getPropertyPriority.
        case 19:
            {
                char c = name.charAt(11);
                if (c == 'C') {
                    s = "getPropertyCSSValue";
                    id = GET_CSS_VALUE_ID;
                } else if (c == 'P') {
                    s = "getPropertyPriority";
                    id = GET_PRIORITY_ID;
                }
            }
            break;
        }
        // The identity test is a shortcut for a literal passed in. equals still rejects other
        // names of the same length, such as "cssTexx".
        if (s != null && (s == name || s.equals(name))) {
            return id;
        }
        return 0;
    }

    /** Call method by id. */
    private Object callById(int id, Object [] args, ice.storm.DynEnv environ)
    {
        switch (id) {
        // setProperty returns nothing, so this breaks to the shared void result.
        case SET_PROPERTY_ID:
            setProperty(environ.toStr(args,0), environ.toStr(args,1), environ.toStr(args,2));
            break;
        case GET_PRIORITY_ID:
            return getPropertyPriority(environ.toStr(args,0));
        case REMOVE_PROPERTY_ID:
            return removeProperty(environ.toStr(args,0));
        case GET_CSS_VALUE_ID:
            return getPropertyCSSValue(environ.toStr(args,0));
        case GET_PROPERTY_VALUE_ID:
            return getPropertyValue(environ.toStr(args,0));
        }
        return environ.wrapVoid();
    }

    /** set value by id. No field can be assigned. */
    private int setById(int id, Object value, ice.storm.DynEnv environ)
    {
        // Both fields, cssText and parentRule, are read-only, so every assignment reports 2 (not
        // assignable).
        return 2;
    }

    /** get value by id. */
    private Object getById(int id, ice.storm.DynEnv environ)
    {
        if (id == CSS_TEXT_ID) {
            return getCssText();
        } else if (id == PARENT_RULE_ID) {
            return getParentRule();
        }
        return null;
    }

    /**
     * Attempts to call the method specified by name with the given
     * arguments.
     * <p>
     * Overload this method to pass through to the inherited class if
     * named method is not found.
     * <p>
     * Add wrapper method calls here to define methods in scripting
     * language.
     */
    public Object execDynamicMethod(String name, Object [] args,
                                     ice.storm.DynEnv environ)
    {
        int id = nameToId(name);
        // Only negative ids are methods. A positive id is a field name, so calling it as a method
        // goes to the superclass.
        if (id < 0) {
            return callById(id, args, environ);
        }
        return super.execDynamicMethod(name, args, environ);
    }

    /**
     * Attempts to assign the given value to the variable designated
     * by name.
     * <p>
     * Overload this method to pass through to the inherited class if
     * named variable can't be identified locally.
     * <p>
     * Use switch() when possible to identify assignable Java variables.
     * For example, <pre>
     * switch (name) {
     * case "myVariable":
     *      myVariable = environ.<i>toXxx</i>(val);
     *      return 1;
     * case ...
     * }</pre>
     *
     * @return an integer specifying one of:<br>
     * <br>&nbsp;1 - indicating success
     * <br>2 - indicating that named variable has no corresponding type and value
     * can't be assigned
     */
    public int setDynamicValue(String name, Object val,
                                ice.storm.DynEnv environ)
    {
        int id = nameToId(name);
        if (id < 0) {
            // A method name cannot be assigned to.
            return 2;
        } else if (id > 0) {
            return setById(id, val, environ);
        }
        return super.setDynamicValue(name, val, environ);
    }

    /**
     * Recovers a Java mapped value.
     * <p>
     * Overload this method to pass through to the inherited class if
     * named variable can't be identified locally.
     *
     * @return the caller is responsible for wrapping
     *		the return value prior to returning to <code>ViewScript</code>
     */
    public Object getDynamicValue(String name, ice.storm.DynEnv environ)
    {
        int id = nameToId(name);
        if (id < 0) {
            // A method name read as a value yields a callable bound to this declaration.
            return environ.wrapMethod(this, name);
        } else if (id > 0) {
            return getById(id, environ);
        }
        return super.getDynamicValue(name, environ);
    }


    /**
     * Requires ownerElement or parentRule to be non-null. The constructor does not enforce this.
     */
    final void notifyMutation() {
	if (ownerElement != null) {
	    ownerElement.doc.mutate();
	} else {
	    parentRule.propagateUpdate();
	}
    }

    /**
     * Dispatches an event into the implementation's event model.
     *
     * @param mutationType - kind of change (modification, addition or removal)
     * @param attrName -  indicates the name of the changed Attr node
     * @param newValue -  New value of the node
     */
    protected final void dispatchMutation(short mutationType,
                                          String attrName,
                                          String newValue)
    {
        // mutationType follows the DOM MutationEvent attrChange codes used in this class: 1
        // modification, 2 addition, 3 removal.
        if (ownerElement != null) {
            DMutationEvent ev =
                (DMutationEvent) ownerElement.doc.createDOMEvent(29, ownerElement);
            ev.initFields(null, null,
                          newValue, attrName, mutationType);
            ownerElement.dispatchEvent(ev);
        } else {
            parentRule.propagateChange(mutationType, attrName, newValue);
        }
    }

    public String toString() {
        return "CssStyleDeclaration";
    }

    /**
     * A script assignment such as style.marginTop = "4px" is tried as CSS property "margin-top".
     * An empty value removes the property and is treated as handled, so it never reaches the
     * superclass.
     */
    public void setSlot(String name, Object value, ice.storm.DynEnv environ)
    {
	String s = hyphenate(name);
	String v = environ.toStr(value);
	if (applyProperty(s, v, "")) return;
	super.setSlot(name, value, environ);
    }

    /**
     * Position and pixel fields yield the numeric value of the matching
     * property kind; other names yield the property's text.
     */
    protected Object getByName(String name, ice.storm.DynEnv environ)
    {
        // posX and pixelX map to the same property id. For example, posTop and pixelTop share one
        // entry.
        int id = -1;
        boolean isPixelField = false;
        String s = null;
        switch (name.length()) {
        case 6:
            s = "posTop";
            id = 94;
            break;
        case 7:
            s = "posLeft";
            id = 52;
            break;
        case 8:
            {
                // Index 5 tells apart the three 8-character names: posWi'd'th, posRi'g'ht and
                // pixel'T'op.
                char c = name.charAt(5);
                if (c == 'd') {
                    s = "posWidth";
                    id = 100;
                } else
                if (c == 'g') {
                    s = "posRight";
                    id = 86;
                } else
                if (c == 'T') {
                    s = "pixelTop";
                    id = 94;
                }
            }
            break;
        case 9:
            {
                // Index 7 separates posHeig'h't, pixelLe'f't and posBott'o'm.
                char c = name.charAt(7);
                if (c == 'h') {
                    s = "posHeight";
                    id = 51;
                } else
                if (c == 'f') {
                    s = "pixelLeft";
                    id = 52;
                } else
                if (c == 'o') {
                    s = "posBottom";
                    id = 29;
                }
            }
            break;
        case 10:
            {
                char c = name.charAt(5);
                if (c == 'R') {
                    s = "pixelRight";
                    id = 86;
                } else
                if (c == 'W') {
                    s = "pixelWidth";
                    id = 100;
                }
            }
            break;
        case 11:
            {
                char c = name.charAt(5);
                if (c == 'B') {
                    s = "pixelBottom";
                    id = 29;
                } else
                if (c == 'H') {
                    s = "pixelHeight";
                    id = 51;
                }
            }
            break;
        }
        if (s != null && s.equals(name)) {
            isPixelField = true;
        } else {
	    // Any other name is looked up as a hyphenated CSS property. An unknown name returns null,
	    // while a known but unset property returns "".
	    String properString = hyphenate(name);
            id = UnitNames.indexOf(properString);
            if (id < 0) {
                return null;
            }
        }
        LengthValue v = findEntryById(id);
        Object ret = null;
        if (isPixelField) {
            // Pixel fields yield a number or numeric string, and 0 when the property is unset.
            if (v != null && v.value != null) {
                ret = environ.wrapDoubleOrString(v.value.toString());
            } else {
                ret = environ.wrapInt(0);
            }
        } else {
            if (v == null) {
                ret = "";
            } else {
                ret = v.toString();
            }
        }
        return ret;
    }

    /**
     * Converts camel case fieldname into hyphenated form.
     *
     * back -> back
     * marginTop -> margin-top
     * posLeft -> pos-left
     */
    private String hyphenate(String name) {
        // Returns the name unchanged when it has no uppercase letter.
        int len = name.length();
        int i;
        for (i = 0; i != len; ++i) {
            char c = name.charAt(i);
            if ('A' <= c && c <= 'Z') {
                break;
            }
        }
        if (i != len) {
            // Each character adds at most one hyphen, so twice the length always fits.
            char [] chars = new char[len*2];
            int count = 0;
            // A "pixel" prefix directly followed by an uppercase letter is dropped. pixelLeft
            // becomes "left", while posLeft becomes "pos-left".
            if (i != 5 || !name.regionMatches(0, "pixel", 0, 5)) {
                name.getChars(0,i, chars,0);
                count += i;
            }
            while (i != len) {
                int c = name.charAt(i);
                if ('A' <= c && c <= 'Z') {
                    // No leading hyphen when nothing has been written yet, so pixelTop gives "top"
                    // and not "-top".
                    if (count != 0) chars[count++] = '-';
                    c += ('a' - 'A');
                }
                chars[count++] = (char)c;
                ++i;
            }
            name = new String(chars,0,count);
        }
        return name;
    }



    LengthValue propertyList;
    /**
     * Must match the number of entries reachable from propertyList.
     */
    private int length = 0;
    private DCSSRule parentRule;
    /** owning element or null if none */
    private DElement ownerElement;

    private PageData context;

    static int instanceCount = 0;


    /**
     * If an entry of the same kind exists, it is updated in place and its result is returned,
     * leaving length unchanged. Otherwise the entry is linked at the tail, and any entries chained
     * behind it are counted too.
     */
    private boolean addEntry(LengthValue entry) {
	if (propertyList != null) {
	    LengthValue pn = propertyList;
	    while (pn != null) {
		if (pn.sameKind(entry)) {
		    return pn.update(entry);
		}
		if (pn.next == null) break;
		pn = pn.next;
	    }
	    pn.next = entry;
	} else {
	    propertyList = entry;
	}
        while (entry != null) {
            ++length;
            entry = entry.next;
        }
	return true;
    }

    /**
     * Appends without merging same-kind entries and fires an addition event for each appended
     * entry.
     */
    private void appendEntries(LengthValue entry) {
	if (propertyList == null) {
	    propertyList = entry;
	} else {
	    LengthValue pn = propertyList;
	    while (pn.next != null) {
		pn = pn.next;
	    }
	    pn.next = entry;
	}
        while (entry != null) {
            ++length;
            String v = (entry.value != null
			? entry.value.toString()
			: null);
            dispatchMutation((short) 2,
                             entry.toString(),
                             v);
            entry = entry.next;
        }
    }

    /** Replace all entries */
    void replaceEntries(LengthValue entry) {
	// Fires no mutation events. length is recounted from the new chain.
	propertyList = entry;
	length = 0;
        while (entry != null) {
            ++length;
            entry = entry.next;
        }
    }

    /**
     * Used to retrieve the CSS rule corresponding to this declaration block
     * if any. This value is |null| if this style declaration is attached
     * to an Element directly.
     */
    public CSSRule getParentRule() {
        return parentRule;
    }

    protected Object getItem(int index, ice.storm.DynEnv environ)
    {
        return item(index);
    }

    /**
     * Used to retrieve the properties that have been explicitly set in this
     * declaration block. The order of the properties retrieved using this
     * method does not have to be the order in which they were set. This
     * method can be used to iterate over all properties in this declaration.
     * @param index  Index of the property name to retrieve.
     * @return  The name of the property at this ordinal position, or
     *   <code>null</code> if no property exists at this position.
     */
    public String item(int index) {
        // Linear walk. A negative or too-large index returns null.
        LengthValue entry = propertyList;
        while (entry != null) {
            if (index == 0) return UnitNames.nameOf(entry.kind);
            --index;
            entry = entry.next;
        }
        return null;
    }
    /**
     * The number of properties that have been explicitly set in this
     * declaration block. The range of valid indices is <code>0</code>
     * to <code>length-1</code> inclusive.
     */
    public int getLength() {
        return length;
    }

    boolean applyProperty(String properString, String propertyValue,
			  String priority)
    {
	// A null or empty value means removal, and still reports the property as handled.
	if (propertyValue == null || propertyValue.length() == 0) {
	    removeProperty(properString);
	    return true;
	}
        // Name and value are joined into one buffer for matchEntries. The name fills [0, between)
        // and the value the rest; for example, "color" + "red" gives 8 chars with between = 5.
        char [] chars = new char[properString.length() +
				 propertyValue.length()];
        int between = properString.length();
        properString.getChars(0, between, chars, 0);
        propertyValue.getChars(0, propertyValue.length(),
			       chars, between);
        LengthValue entry = UnitNames.parseRule(context, chars,
                                            0, between,
                                            between, chars.length-between);
	// false means the value did not parse for this property name. priority is never used.
	if (entry == null) {
	    return false;
	}
	boolean ret = false;
	while (entry != null) {
	    // Each entry is cut from the parsed chain, so addEntry links it alone.
	    LengthValue next = entry.next;
	    entry.next = null;
	    if (addEntry(entry)) {
		ret = true;
	    }
	    entry = next;
	}
	// A mutation event fires only if at least one entry was added or updated.
	if (ret == true) {
	    dispatchMutation((short) 1,
			     properString,
			     propertyValue);
	}
	return ret;
    }

    /**
     * Used to set a property value and priority within this declaration
     * block.
     * @param propertyName  The name of the property to be set. If the
     *   property name has a known short hand then a subsequent
     *   <code>getPropertyValue</code> is free to return either the
     *   shorthand property or the equivalent longhand property values.
     * @param value  The new value of the property.
     * @param priority  The new priority of the property (e.g.
     *   "important").
     */
    public void setProperty(String properString, String propertyValue,
			    String priority)
    {
	applyProperty(properString, propertyValue, priority);
    }

    public String getPropertyPriority(String property) {
        return "";
    }

    /**
     * Returns the property name when an entry was removed and "" otherwise. Only the first entry
     * of that kind is unlinked.
     */
    public String removeProperty(String property) {
        if (propertyList == null) {
            return "";
        }
        char [] chars = property.toCharArray();
        int kind = UnitNames.indexOfChars(chars, 0, chars.length);
        if (kind < 0) {
            return "";
        }
        LengthValue entry = propertyList;
        // The head has no predecessor, so it is unlinked by moving propertyList.
        if (entry.kind == kind) {
            propertyList = entry.next;
            // The removed entry is detached so it no longer leads into the list.
            entry.next = null;
            --length;
            dispatchMutation((short) 3, property, null);
            return property;
        }

	while (entry.next != null) {
	    if (entry.next.kind == kind) {
                LengthValue ret = entry.next;
		entry.next = ret.next;
                ret.next = null;
                --length;
                dispatchMutation((short) 3, property, null);
                return property;
            }
	    entry = entry.next;
	}
        return "";
    }

    
    /** Store just a value to the named LengthKind (for edit) */
    protected void storeEntry(String name, Object value, int type) {
	// Requires an existing entry for name, otherwise this throws NullPointerException. No mutation
	// is reported.
	LengthValue entry = findEntryByName(name);
	entry.value = value;
	entry.type = type;
    }
    
    /**
     * Get length value
     *
     * @return [0] the value as text
     *         [1] the value's type
     *         [2] the value object
     */
    protected Object [] describeEntry(String name) {
	// Returns null when the name is unknown or the property is unset.
	LengthValue entry = findEntryByName(name);
	if (entry != null) {
	    return new Object [] {
		entry.toString(),
		new Integer(entry.type),
		entry.value
	    };
	}
	return null;
    }

    private LengthValue findEntryById(int id) {
	LengthValue entry = propertyList;
	while (entry != null) {
	    if (entry.kind == id) {
		return entry;
	    }
	    entry = entry.next;
	}
	return null;
    }

    private LengthValue findEntryByName(String name) {
        int kind = UnitNames.indexOf(name);
        if (kind < 0) return null;
	return findEntryById(kind);
    }

    public CSSValue getPropertyCSSValue(String property) {
        return null;
    }

    public String getPropertyValue(String property) {
	LengthValue entry = findEntryByName(property);
	// Returns null for an unset property, unlike getByName, which returns "".
	return entry == null ? null : entry.toString();
    }

    /**
     * A parse-able string of the rules.
     */
    public void setCssText(String cssText) {
        // Parsed declarations take the place of the existing ones; same-kind entries among them
        // are not merged. null clears the block, as DAttr does when the attribute goes.
        replaceEntries(null);
        if (cssText == null) {
            return;
        }
        CssRuleCollector rs = new CssRuleCollector(context);
        CssParser cssParser = new CssParser();
        cssParser.setLexCallback(rs);
        cssParser.parseInlineDeclaration(cssText);
	LengthValue entryList = rs.takeDeclarations();
	if (entryList != null) {
	    appendEntries(entryList);
	}
    }

    public String getCssText() {
        // Output has the form "name: value; " per entry, trailing space included. An empty block
        // gives "".
        StringBuffer buf = new StringBuffer();
        LengthValue nn = propertyList;
        while (nn != null) {
            buf.append(UnitNames.nameOf(nn.kind));
            buf.append(": ");
            buf.append(nn.toString());
            buf.append("; ");
            nn = nn.next;
        }
        return buf.toString();
    }

    protected DStyleDeclaration(DOM context, DCSSRule parentRule,
	                        DElement forElement)
    {
        this.context = context.getState();
        this.parentRule = parentRule;
	this.ownerElement = forElement;
    }
}
