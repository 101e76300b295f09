/*
 * Models an HTML input element for scripts and for form submission. Scripts read, write and call
 * members by name through getDynamicValue, setDynamicValue and execDynamicMethod. In each of
 * these, nameToId turns the name into a positive property id, a negative method id or 0, and 0 is
 * passed to the superclass. The input's kind is held as typeIndex, an index into inputTypes.
 * initType sets it from the type attribute after parsing and again whenever that attribute
 * changes, and the checked, value, click, reset and submission code all branch on it.
 * recordClickPoint turns a click into a checked-state change or a submit or reset of the owning
 * form, and applyValue writes this input's name/value pairs into PostData.
 */
package ice.pilots.html4;

import ice.debug.Debug;
import ice.storm.DynEnv;

import org.w3c.dom.Node;
import org.w3c.dom.html.HTMLCollection;
import org.w3c.dom.html.HTMLInputElement;
import ice.dombase.HTML;

public class DInputElement extends FormControlElement implements HTMLInputElement
{
	/**
	 * Property ids run from 1 to 17. nameToId returns these same numbers, and setById and getById
	 * switch on them, so the three must change together.
	 */
	private final static int ACCEPT_PROPERTY_ID   = 1;
	private final static int ACCESS_KEY_PROPERTY_ID   = 2;
	private final static int ALIGN_PROPERTY_ID   = 3;
	private final static int ALT_PROPERTY_ID   = 4;
	private final static int CHECKED_PROPERTY_ID   = 5;
	private final static int DEFAULT_VALUE_PROPERTY_ID   = 6;
	private final static int DEFAULT_CHECKED_PROPERTY_ID   = 7;
	private final static int DISABLED_PROPERTY_ID   = 8;
	private final static int FORM_PROPERTY_ID   = 9;
	private final static int MAX_LENGTH_PROPERTY_ID   = 10;
	private final static int READ_ONLY_PROPERTY_ID   = 11;
	private final static int SIZE_PROPERTY_ID   = 12;
	private final static int SRC_PROPERTY_ID   = 13;
	private final static int TAB_INDEX_PROPERTY_ID   = 14;
	private final static int TYPE_PROPERTY_ID   = 15;
	private final static int USE_MAP_PROPERTY_ID   = 16;
	private final static int VALUE_PROPERTY_ID   = 17;
	
	/**
	 * Method ids are negative, so the dynamic dispatchers can tell a method name from a property
	 * name by its sign alone.
	 */
	private final static int FOCUS_ACTION_ID = -2;
	private final static int BLUR_ACTION_ID = -1;
	private final static int SELECT_ACTION_ID = -3;
	private final static int CLICK_ACTION_ID = -4;
	private final static int SUBMIT_ACTION_ID = -5;
	
	/**
	 * The name's length picks a candidate, a character narrows it further, and a full compare
	 * confirms it. For example, "value" has length 5 and starts with 'v', so it gives 17, while
	 * "valve" picks the same candidate, fails the compare and gives 0.
	 */
	private static int nameToId(String name){
		int rv = 0;
		int len = name.length();
		String cmp = null;
		switch (len) {
		case 12:
			cmp = "defaultValue";
			rv = 6;
			break;
		case 14:
			cmp = "defaultChecked";
			rv = 7;
			break;
		case 9:
			switch (name.charAt(0)) {
			case 'm':
				cmp = "maxLength";
				rv = 10;
				break;
			case 'a':
				cmp = "accessKey";
				rv = 2;
				break;
			}
			break;
		case 3:
			switch (name.charAt(0)) {
			case 'a':
				cmp = "alt";
				rv = 4;
				break;
			case 's':
				cmp = "src";
				rv = 13;
				break;
			}
			break;
		case 5:
			switch (name.charAt(0)) {
			case 'a':
				cmp = "align";
				rv = 3;
				break;
			case 'v':
				cmp = "value";
				rv = 17;
				break;
			case 'c':
				cmp = "click";
				rv = -4;
				break;
			case 'f':
				cmp = "focus";
				rv = -2;
				break;
			}
			break;
		case 8:
			switch (name.charAt(0)) {
			case 'r':
				cmp = "readOnly";
				rv = 11;
				break;
			case 'd':
				cmp = "disabled";
				rv = 8;
				break;
			case 't':
				cmp = "tabIndex";
				rv = 14;
				break;
			}
			break;
		case 7:
			cmp = "checked";
			rv = 5;
			break;
		case 4:
			switch (name.charAt(0)) {
			case 's':
				cmp = "size";
				rv = 12;
				break;
			case 't':
				cmp = "type";
				rv = 15;
				break;
			case 'f':
				cmp = "form";
				rv = 9;
				break;
			case 'b':
				cmp = "blur";
				rv = -1;
				break;
			}
			break;
		case 6:
			// At length 6, "select" and "submit" share their first letter, so the second character
			// is used to separate all four names.
			switch (name.charAt(1)) {
			case 'c':
				cmp = "accept";
				rv = 1;
				break;
			case 'e':
				cmp = "select";
				rv = -3;
				break;
			case 's':
				cmp = "useMap";
				rv = 16;
				break;
			case 'u':
				cmp = "submit";
				rv = -5;
				break;
			}
			break;
		default:
			break;
		}
		// The identity test is only a quick path for interned literals. Any name that is not
		// exactly the candidate, case included, yields 0.
		if (cmp == null || (cmp != name && !cmp.equals(name)))
			rv = 0;
		return rv;
	}
	
	/**
	 * None of the five actions reads parameters, and every path returns env.wrapVoid().
	 */
	private Object invokeById(int fieldId, Object[] parameters, DynEnv env){
		switch (fieldId) {
			//Methods:
			case BLUR_ACTION_ID:
				blur();
				break;
			case FOCUS_ACTION_ID:
				focus();
				break;
			case SELECT_ACTION_ID:
				select();
				break;
			case CLICK_ACTION_ID:
				click();
				break;
			case SUBMIT_ACTION_ID:
				// With no owning form, a scripted submit does nothing.
				DFormElement f = getDForm();
				if (f != null)
					f.submit();
				break;
		}
		return env.wrapVoid();
	}
	
	/**
	 * Returns 1 when the property was stored. FORM_PROPERTY_ID has no case here, so assigning form
	 * returns 2, the same as an id that is not handled.
	 */
	private int setById(int fieldId, Object value, DynEnv env){
		switch (fieldId) {
			//Fields:
			case ACCEPT_PROPERTY_ID:
				setAccept(env.toStr(value));
				return 1;
			case ACCESS_KEY_PROPERTY_ID:
				setAccessKey(env.toStr(value));
				return 1;
			case ALIGN_PROPERTY_ID:
				setAlign(env.toStr(value));
				return 1;
			case ALT_PROPERTY_ID:
				setAlt(env.toStr(value));
				return 1;
			case CHECKED_PROPERTY_ID:
				setChecked(env.toBoolean(value));
				return 1;
			case DEFAULT_VALUE_PROPERTY_ID:
				setDefaultValue(env.toStr(value));
				return 1;
			case DEFAULT_CHECKED_PROPERTY_ID:
				setDefaultChecked(env.toBoolean(value));
				return 1;
			case DISABLED_PROPERTY_ID:
				setDisabled(env.toBoolean(value));
				return 1;
			case MAX_LENGTH_PROPERTY_ID:
				// maxLength and tabIndex are converted with env.toInt and the flags with
				// env.toBoolean. Every other property, size included, is passed on as a string.
				setMaxLength(env.toInt(value));
				return 1;
			case READ_ONLY_PROPERTY_ID:
				setReadOnly(env.toBoolean(value));
				return 1;
			case SIZE_PROPERTY_ID:
				setSize(env.toStr(value));
				return 1;
			case SRC_PROPERTY_ID:
				setSrc(env.toStr(value));
				return 1;
			case TAB_INDEX_PROPERTY_ID:
				setTabIndex(env.toInt(value));
				return 1;
			case TYPE_PROPERTY_ID:
				setType(env.toStr(value));
				return 1;
			case USE_MAP_PROPERTY_ID:
				setUseMap(env.toStr(value));
				return 1;
			case VALUE_PROPERTY_ID:
				setValue(env.toStr(value));
				return 1;
		}
		return 2;
	}
	
	/**
	 * Booleans and ints are wrapped through env, while strings are returned as they are and may be
	 * null. accept, align and useMap are always null.
	 */
	private Object getById(int fieldId, DynEnv env){
		switch (fieldId) {
			//Fields:
			case ACCEPT_PROPERTY_ID:
				return getAccept();
			case ACCESS_KEY_PROPERTY_ID:
				return getAccessKey();
			case ALIGN_PROPERTY_ID:
				return getAlign();
			case ALT_PROPERTY_ID:
				return getAlt();
			case CHECKED_PROPERTY_ID:
				return env.wrapBoolean(getChecked());
			case DEFAULT_VALUE_PROPERTY_ID:
				return getDefaultValue();
			case DEFAULT_CHECKED_PROPERTY_ID:
				return env.wrapBoolean(getDefaultChecked());
			case DISABLED_PROPERTY_ID:
				return env.wrapBoolean(getDisabled());
			case FORM_PROPERTY_ID:
				return getDForm();
			case MAX_LENGTH_PROPERTY_ID:
				return env.wrapInt(getMaxLength());
			case READ_ONLY_PROPERTY_ID:
				return env.wrapBoolean(getReadOnly());
			case SIZE_PROPERTY_ID:
				return getSize();
			case SRC_PROPERTY_ID:
				return getSrc();
			case TAB_INDEX_PROPERTY_ID:
				return env.wrapInt(getTabIndex());
			case TYPE_PROPERTY_ID:
				return getType();
			case USE_MAP_PROPERTY_ID:
				return getUseMap();
			case VALUE_PROPERTY_ID:
				return getValue();
		}
		return null;
	}
	
	/**
	 * Only negative ids are run here. Property names and unknown names go to the superclass.
	 */
	public Object execDynamicMethod(String name, Object[] parameters, DynEnv env){
		int fieldId = nameToId(name);
		if (fieldId < 0)
			return invokeById(fieldId,parameters,env);
		else
			return super.execDynamicMethod(name, parameters, env);
	}
	
	public int setDynamicValue(String name, Object value, DynEnv env){
		int fieldId = nameToId(name);
		// Method names cannot be assigned, so they return 2 without reaching the superclass.
		if (fieldId < 0)
			return 2;
		else if (fieldId > 0)
			return setById(fieldId, value, env);
		else
			return super.setDynamicValue(name,value,env);
	}
	
	public Object getDynamicValue(String name, DynEnv env){
		int fieldId = nameToId(name);
		// A method name read as a property gives a wrapped method bound to this element, which the
		// script can call later through execDynamicMethod.
		if (fieldId < 0)
			return env.wrapMethod(this, name);
		else if (fieldId > 0)
			return getById(fieldId,env);
		else
			return super.getDynamicValue(name,env);
	}
	
    /**
     * align is not stored: the setter discards the value and the getter returns null.
     */
    public void setAlign(String align) { /* ignore for the moment */ }
    public String getAlign() { return null; }

	// HTMLInputElement:
	public static final int DEFAULT_SIZE = 20;
	public static final int DEFAULT_MAX_LENGTH = 10000;

	/**
	 * Captured from the parsed value in setAttributesFrom and restored by resetValue.
	 */
	private String defaultValueText;
	/**
	 * checkedFlag is the live state and setChecked mirrors it into the checked attribute.
	 * defaultCheckedFlag is what resetValue restores.
	 */
	private boolean checkedFlag, defaultCheckedFlag;

	// Click position:
	private int clickX, clickY;

	private int typeIndex;
	/**
	 * The order must match TEXT_TYPE through BUTTON_TYPE, because getType and initType index this
	 * array by those values.
	 */
	private final String[] inputTypes = {
		"text", "password", "checkbox", "radio", "submit", 
		"reset", "file", "hidden", "image", "button"
	};

	// Possible values for typeIndex:
	private static final int TEXT_TYPE = 0, PASSWORD_TYPE = 1, CHECKBOX_TYPE = 2,
		                                    RADIO_TYPE = 3, SUBMIT_TYPE = 4, RESET_TYPE = 5,
		                                    FILE_TYPE = 6, HIDDEN_TYPE = 7, IMAGE_TYPE = 8,
		                                    BUTTON_TYPE = 9;

	// Submit and image inputs only post their values when they
	// are the element that produced the event:
	void applyValue(PostData pd, Object source) {
		// A file input always posts, through addFileField, whether or not it was the source.
		if (typeIndex == FILE_TYPE) {
			pd.addFileField(getNameOrId(), getValue());
		} else if (typeIndex == SUBMIT_TYPE) {
			if (source == this)
				pd.addField(getNameOrId(), getValue());
		} else if (typeIndex == IMAGE_TYPE) {
			if (source == this) {
				// The image coordinates are posted with the name as a prefix. A click at (5, 7) on
				// an image named "go" posts go.x=5 and go.y=7, and with no name it posts x=5 and
				// y=7.
				String image = getNameOrId();
				if (image == null || image.length() == 0)
					image = "";
				else
					image = image + ".";
				pd.addField(image + "x", "" + clickX);
				pd.addField(image + "y", "" + clickY);
			}
		} else if (typeIndex == CHECKBOX_TYPE || typeIndex == RADIO_TYPE) {
			// A checked box or radio with no value attribute posts "on", since getValue returns
			// null for these types.
			if (checkedFlag)
				pd.addField(getNameOrId(), getValue() != null ? getValue() : "on");
		} else if (typeIndex != RESET_TYPE && typeIndex != BUTTON_TYPE) {
			// This branch covers text, password and hidden inputs, which always post, with "" when
			// no value is set.
			pd.addField(getNameOrId(), getValue());
		}
	}

	/**
	 * Checkboxes and radios restore only the checked state, and every other type restores only the
	 * value.
	 */
	void resetValue() {
		if (typeIndex == CHECKBOX_TYPE || typeIndex == RADIO_TYPE)
			setChecked(getDefaultChecked());
		else
			setValue(getDefaultValue());
	}

	/**
	 * focus, blur and select all forward to the document's view with this element.
	 */
	public void focus() {
		doc.getDomView().focusElementIfFocusable(this);
	}
	public void blur() {
		doc.getDomView().clearFocus(this);
	}
	public void select() {
		doc.getDomView().selectElement(this);
	}
	public void click() {
		// A disabled input ignores scripted clicks.
		if (getDisabled())
			return;
		doc.getDomView().dispatchEventSafely(this);
	}
	
	public void setChecked(boolean checked) {
		// Returning when nothing changes keeps the attribute write and change event from
		// repeating. It also ends the recursion when the radio group unchecks its other members.
		if (checked == checkedFlag)
			return;
		// The flag changes only for checkboxes and radios. Other types still have the checked
		// attribute written below.
		if (typeIndex == CHECKBOX_TYPE)
			checkedFlag = checked;
		else if (typeIndex == RADIO_TYPE) {
			if (checked) {
				// Unset the others in the current group:
				final String groupName = getNameOrId();
				final DFormElement form = getDForm();
				if (form != null && groupName != null) {
					final HTMLCollection elements = form.getElements();
					int ix = 0;
					// Walks the form's elements by index until item returns null, and ix is
					// post-incremented on each fetch.
					for (Node n = elements.item(ix++); n != null; n = elements.item(ix++)) {
						if (n instanceof DInputElement && n != this) {
							final DInputElement e = (DInputElement)n;
							// Only other radios whose name-or-id equals this one's are unchecked.
							// Their own setChecked(false) sends no change event.
							if (e.getType().equalsIgnoreCase("radio")) {
								final String nn = e.getNameOrId();
								if (nn != null && nn.equals(groupName))
									e.setChecked(false);
							}
						}
					}
				}
			}
			checkedFlag = checked;
		}
		// The attribute is removed when unchecked, so its presence matches checkedFlag for
		// checkboxes and radios.
		setAttributeById(HTML.ATTR_CHECKED, checked ? "checked" : null);
		// A checkbox signals every toggle, but a radio signals only when it becomes checked, not
		// when the group clears it.
		if (typeIndex == CHECKBOX_TYPE || (typeIndex == RADIO_TYPE && checked))
			dispatchChange();
	}

	public void dispatchChange() {
		if (doc == null)
			return;
		// Posts an event of type 18 aimed at this element, passing 0L to postEvent. It does
		// nothing when there is no document.
		final DOMEvent ev = doc.createDOMEvent(18);
		ev.target = this;
		doc.postEvent(ev, 0L);
	}

	/**
	 * The tab index is not stored, and reads always return -1.
	 */
	public void setTabIndex(int ti) {}
	public int getTabIndex() { return -1; }

	/**
	 * Stores the point for applyValue's image fields, then acts on the type. A radio becomes
	 * checked, a checkbox toggles, and submit and image fire the form's submit event with this
	 * element as the source that applyValue compares against. Reset resets the form.
	 */
	void recordClickPoint(int x, int y) {
		if (getDisabled())
			return;
		this.clickX = x;
		this.clickY = y;
		if (typeIndex == RADIO_TYPE)
			setChecked(true);
		else if (typeIndex == CHECKBOX_TYPE)
			setChecked(!getChecked());
		else {
			final DFormElement f = getDForm();
			// Buttons and text-like inputs, and any input without a form, stop here after
			// recording the point.
			if (f == null)
				return;
			if (typeIndex == SUBMIT_TYPE
			    || typeIndex == IMAGE_TYPE)
				f.fireSubmitEvent((Object)this);

			else if (typeIndex == RESET_TYPE)
				f.reset();
		}
	}

	public String getAccept() {return null; }
	public void setAccept(String accept) { /* noop */ }

	public String getAccessKey() { return getAttribute(HTML.ATTR_ACCESSKEY); }
	public void setAccessKey(String ak) { setAttributeById(HTML.ATTR_ACCESSKEY, ak); }

	public String getAlt() { return getAttribute(HTML.ATTR_ALT); }
	public void setAlt(String alt) { setAttributeById(HTML.ATTR_ALT, alt); }

	public boolean getChecked() { return checkedFlag; }

	public boolean getDefaultChecked() { return defaultCheckedFlag; }
	public void setDefaultChecked(boolean checked) { defaultCheckedFlag = checked; }

	public String getDefaultValue() { return defaultValueText; }
	public void setDefaultValue(String value) { defaultValueText = value; }

	/**
	 * Disabled and read-only are true when the attribute is present at all, whatever its value.
	 */
	public boolean getDisabled() { return getAttribute(HTML.ATTR_DISABLED) != null; }
	public void setDisabled(boolean disabled) { setAttributeById(HTML.ATTR_DISABLED, disabled ? "disabled" : null); }

	/**
	 * With no maxlength attribute the limit is 10000, and the same default is passed to
	 * LineDrawer.parseInt as its fallback.
	 */
	public int getMaxLength() {
		final String ml = getAttribute(HTML.ATTR_MAXLENGTH);
		int max = DEFAULT_MAX_LENGTH;
		if (ml != null)
			max = LineDrawer.parseInt(ml, DEFAULT_MAX_LENGTH);
		return max;
	}
	public void setMaxLength(int mx) { setAttributeById(HTML.ATTR_MAXLENGTH, Integer.toString(mx)); }

	public boolean getReadOnly() { return getAttribute(HTML.ATTR_READONLY) != null; }
	public void setReadOnly(boolean ro) { setAttributeById(HTML.ATTR_READONLY, ro ? "readonly" : null); }

	public String getSize() { return getAttribute(HTML.ATTR_SIZE); }
	public void setSize(String size) { setAttributeById(HTML.ATTR_SIZE, size); }

	public String getSrc() { return getAttribute(HTML.ATTR_SRC); }
	public void setSrc(String src) { setAttributeById(HTML.ATTR_SRC, src); }

	/**
	 * Until initType runs, the constructor's BUTTON_TYPE makes this "button".
	 */
	public String getType() { return inputTypes[typeIndex]; }
	public void setType(String type) { /* ignore */ }

	public String getUseMap() { return null; }
	public void setUseMap(String um) {} //noop

	/**
	 * Only text, password and hidden turn a missing value into "". Other types return null, which
	 * applyValue handles for checkboxes and radios.
	 */
	public String getValue() {
		String rv = getAttribute(HTML.ATTR_VALUE);
		if (rv == null
		    && (typeIndex == TEXT_TYPE || typeIndex == PASSWORD_TYPE
		    || typeIndex == HIDDEN_TYPE))
			rv = "";
		return rv;
	}
	public void setValue(String value) { setAttributeById(HTML.ATTR_VALUE, value); }
	
	public void dispatchSelection(int start, int end) {
		// Calls Debug.bug for non-text inputs, then posts event type 17 aimed at this element.
		// start and end are not read.
		if (typeIndex != TEXT_TYPE)
			Debug.bug();
		final DOMEvent ev = doc.createDOMEvent(17);
		ev.target = this;
		doc.postEvent(ev, 0L);
	}

	/**
	 * The parsed attributes are applied first, then the checked and value defaults are captured
	 * from them, and only then is the type resolved.
	 */
	void setAttributesFrom(int[] ids, String[] vals, int howMany) {
		super.setAttributesFrom(ids, vals, howMany);
		String checked = getAttribute(HTML.ATTR_CHECKED);
		if (checked != null) {
			// The present checked attribute is rewritten in upper case and marks the input
			// checked, and defaultCheckedFlag copies the result.
			setAttributeById(HTML.ATTR_CHECKED, checked.toUpperCase());
			checkedFlag = true;
		}
		defaultCheckedFlag = checkedFlag;
		setDefaultValue(getValue());
		initType();
	}

	// Ids of the attributes marked by initType: width and height, which only an image input uses.
	private java.util.BitSet attributeFlags;

	/**
	 * The BitSet is created on first use, so elements that never set a flag carry none.
	 */
	void setAttributeFlag(int id, boolean on) {
		if (attributeFlags == null)
			attributeFlags = new java.util.BitSet();
		attributeFlags.set(id, on);
	}

	/**
	 * Matching ignores case, and a missing or unknown type falls back to index 0, text. "CheckBox"
	 * gives 2, and the canonical "checkbox" is then written back to the type attribute.
	 */
	void initType() {
		String t = getAttribute(HTML.ATTR_TYPE);
		int typeIx = 0; //default
		if (t != null) {
			for (int ix = 0;  ix != inputTypes.length; ++ix) {
				if (t.equalsIgnoreCase(inputTypes[ix])) {
					typeIx = ix;
					break;
				}
			}
		}
		typeIndex = typeIx;
		setAttributeValue(HTML.ATTR_TYPE, inputTypes[typeIndex], false);
		// Every type except image gets these two flags:
		if (typeIndex != IMAGE_TYPE) {
			setAttributeFlag(119, true);
			setAttributeFlag(45, true);
		}
	}

	protected void onAttributeChanged(DAttr attr) {
		// A script change to type re-runs initType before the superclass sees the change.
		if (attr.nameId == HTML.ATTR_TYPE)
			initType();
		super.onAttributeChanged(attr);
	}

	/**
	 * Starts as a button, unchecked, until setAttributesFrom calls initType.
	 */
	protected DInputElement(DDocument doc, int nId) {
		super(doc, nId);
		typeIndex = BUTTON_TYPE;
		checkedFlag = defaultCheckedFlag = false;
	}
}
