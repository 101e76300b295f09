package ice.pilots.html4;

import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.w3c.dom.html.HTMLTextAreaElement;
import ice.dombase.HTML;

/**
 * Script-visible textarea. The value lives in an attribute, and the default text is read lazily
 * from the first child.
 */
public class DTextAreaElement extends FormControlElement implements HTMLTextAreaElement
{
    /**
     * Negative ids are methods and positive ids are fields. 0 means the name is not handled here.
     */
    private static final int SELECT_ID = -3;
    private static final int FOCUS_ID = -2;
    private static final int BLUR_ID = -1;
    private static final int VALUE_ID = 11;
    private static final int TYPE_ID = 10;
    private static final int TABINDEX_ID = 9;
    private static final int ROWS_ID = 8;
    private static final int READONLY_ID = 7;
    private static final int FORM_ID = 5;
    private static final int DISABLED_ID = 4;
    private static final int DEFAULTVALUE_ID = 3;
    private static final int COLS_ID = 2;
    private static final int ACCESSKEY_ID = 1;

    /** Method or field id mapper */
    static private int nameToId(String name) {
        int id = 0;
        String s = null;
        switch (name.length()) {
        case 4:
            // All five 4-character names differ in their first letter: blur, cols, form, rows,
            // type.
            switch (name.charAt(0)) {
            case 'b':
                s = "blur";
                id = BLUR_ID;
                break;
            case 'c':
                s = "cols";
                id = COLS_ID;
                break;
            case 'f':
                s = "form";
                id = FORM_ID;
                break;
            case 'r':
                s = "rows";
                id = ROWS_ID;
                break;
            case 't':
                s = "type";
                id = TYPE_ID;
                break;
            }
            break;
        case 5:
            {
                char c = name.charAt(0);
                if (c == 'f') {
                    s = "focus";
                    id = FOCUS_ID;
                } else if (c == 'v') {
                    s = "value";
                    id = VALUE_ID;
                }
            }
            break;
        case 6:
            s = "select";
            id = SELECT_ID;
            break;
        case 8:
            {
                char c = name.charAt(0);
                if (c == 'd') {
                    s = "disabled";
                    id = DISABLED_ID;
                } else if (c == 'r') {
                    s = "readOnly";
                    id = READONLY_ID;
                } else if (c == 't') {
                    s = "tabIndex";
                    id = TABINDEX_ID;
                }
            }
            break;
        case 9:
            s = "accessKey";
            id = ACCESSKEY_ID;
            break;
        case 12:
            s = "defaultValue";
            id = DEFAULTVALUE_ID;
            break;
        }
        if (s != null && (s == name || s.equals(name))) {
            return id;
        }
        return 0;
    }

    /** Call method by id. */
    private Object callById(int id, Object [] args, ice.storm.DynEnv environ)
    {
        switch (id) {
        case SELECT_ID:
            select();
            break;
        case FOCUS_ID:
            focus();
            break;
        case BLUR_ID:
            blur();
            break;
        }
        return environ.wrapVoid();
    }

    /** set value by id. */
    private int setById(int id, Object value, ice.storm.DynEnv environ)
    {
        switch (id) {
        case VALUE_ID:
            setValue(environ.toStr(value));
            return 1;
        case TABINDEX_ID:
            setTabIndex(environ.toInt(value));
            return 1;
        case READONLY_ID:
            setReadOnly(environ.toBoolean(value));
            return 1;
        case DISABLED_ID:
            setDisabled(environ.toBoolean(value));
            return 1;
        case DEFAULTVALUE_ID:
            setDefaultValue(environ.toStr(value));
            return 1;
        case COLS_ID:
            setCols(environ.toInt(value));
            return 1;
        case ROWS_ID:
            setRows(environ.toInt(value));
            return 1;
        case ACCESSKEY_ID:
            setAccessKey(environ.toStr(value));
            return 1;
        // form and type are read-only and report 2 (not assignable), as does any unknown id.
        case FORM_ID: /// readonly
            return 2;
        case TYPE_ID: /// readonly
            return 2;
        }
        return 2;
    }

    /** get value by id. */
    private Object getById(int id, ice.storm.DynEnv environ)
    {
        switch (id) {
        case VALUE_ID:
            // Scripts never see null for value; it becomes "".
            return valueOrEmpty();
        case ROWS_ID:
            return environ.wrapInt(getRows());
        case TABINDEX_ID:
            return environ.wrapInt(getTabIndex());
        case ACCESSKEY_ID:
            return getAccessKey();
        case FORM_ID:
            return getDForm();
        case DISABLED_ID:
            return environ.wrapBoolean(getDisabled());
        case DEFAULTVALUE_ID:
            return getDefaultValue();
        case COLS_ID:
            return environ.wrapInt(getCols());
        case TYPE_ID:
            return getType();
        case READONLY_ID:
            return environ.wrapBoolean(getReadOnly());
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
            return environ.wrapMethod(this, name);
        } else if (id > 0) {
            return getById(id, environ);
        }
        return super.getDynamicValue(name, environ);
    }

/**
 * Used when the rows or cols attribute is absent, and passed as the fallback when parsing it.
 */
public final static int DEFAULT_COLS_COUNT = 20;
public final static int DEFAULT_ROWS_COUNT = 3;


    /**
     * Dispatches an event into the implementation's event model.
     */
    public void dispatchChange()
    {
        DOMEvent ev = doc.createDOMEvent(18);
        ev.target = this;
        doc.fireEvent(ev);
    }

    protected DTextAreaElement(DDocument doc, int type) {
	super(doc, type);
    }




    /**
     * null means the default text has not been loaded from the children yet.
     */
    private String defaultText;

    /**
     * Only a Text first child counts, and its data is trimmed. This also sets the value attribute,
     * so the first read of value or defaultValue, or the first write of value, resets the value
     * to that text.
     */
    private void loadDefaultFromChildren() {
	Node child = getFirstChild();
	if (child != null && child instanceof Text) {
	    Text childText = (Text) child;
	    // This local shadows the field; the field is set through setDefaultValue.
	    String defaultText = childText.getData().trim();
	    setDefaultValue(defaultText);
	    setValue(defaultText);
	} else {
	    setDefaultValue("");
	    setValue("");
	}
    }
    
    void resetToDefault() {
	setValue(getDefaultValue());
    }

    void applyValue(PostData sub, Object control) {
	String v = getValue();
	// An empty field is still submitted, under the name or id.
	if (v == null || v.length() == 0) v = "";
	sub.addField(getNameOrId(), v);
    }


    public void select() {
	doc.getDomView().selectElement(this);
    }

    public void focus() {
	doc.getDomView().focusElementIfFocusable(this);
    }

    public void blur() {
	doc.getDomView().clearFocus(this);
    }


    /**
     * Sets the number of rows.
     */
    public void setRows(int rows) {
	setAttributeById(HTML.ATTR_ROWS, Integer.toString(rows));
    }

    /**
     * Returns the number of rows.
     */
    public int getRows() {
	int ret = DEFAULT_ROWS_COUNT;
	String svalue = getAttribute(HTML.ATTR_ROWS);
	if (svalue != null) {
	    ret = LineDrawer.parseIntOrDefault(svalue, ret);
	}
	return ret;
    }

    /** 
     * Sets the number of columns.
     */
    public void setCols(int cols) {
	setAttributeById(HTML.ATTR_COLS, Integer.toString(cols));
    }

    /** 
     * Returns the number of columns.
     */
    public int getCols() {
	int ret = DEFAULT_COLS_COUNT;
	String svalue = getAttribute(HTML.ATTR_COLS);
	if (svalue != null) {
	    ret = LineDrawer.parseIntOrDefault(svalue, ret);
	}
	return ret;
    }

    /**
     * Notifies a selection range.
     */
    public void dispatchSelection(int offset, int length)
    {
        DOMEvent ev = doc.createDOMEvent(17);
        ev.target = this;
        doc.fireEvent(ev);
    }


    /**
     * Sets the value of a text field.
     */
    public void setValue(String value) {
	if (defaultText == null) {
	    loadDefaultFromChildren();
	}
	setAttributeById(HTML.ATTR_VALUE, value);
    }


    private String valueOrEmpty() {
	String value = getValue();
	if (value == null) value = "";
	return value;
    }
    /**
     * Retrieves the value of a text field.
     */
    public String getValue() {
	if (defaultText == null) {
	    loadDefaultFromChildren();
	}
	return getAttribute(HTML.ATTR_VALUE);
    }



    /**
     * The type of this form control. This is the string "textarea".
     */
    public String getType() {
	return "textarea";
    }

    /**
     * Sets the tab order of an object within the form.
     * <p>
     * No representation in document model
     */
    public void setTabIndex(int tabIndex) {

    }

    /**
     * Retrieves the tab order of an object within the form.
     * <p>
     * No representation in document model
     */
    public int getTabIndex() {
	// Tab order is not stored, so this always returns -1 and setTabIndex has no effect.
	return -1;
    }

    public void setReadOnly(boolean readOnly) {
	// Presence of the attribute is the flag. false passes null rather than "false".
	setAttributeById(HTML.ATTR_READONLY, readOnly ? "readonly" : null);
    }

    public boolean getReadOnly() {
	return getAttribute(HTML.ATTR_READONLY) != null;
    }

    /**
     * Sets the disabled state of the element.
     */
    public void setDisabled(boolean disabled) {
	setAttributeById(HTML.ATTR_DISABLED, disabled ? "disabled" : null);
    }

    /**
     * Retrieves disabled state of the element.
     */
    public boolean getDisabled() {
	return getAttribute(HTML.ATTR_DISABLED) != null;
    }

    /**
     * Sets the keyboard accelerator used to access the element (a
     * single character).
     */
    public void setAccessKey(String accessKey) {
	setAttributeById(HTML.ATTR_ACCESSKEY, accessKey);
    }

    /**
     * Retrieves the keyboard accelerator used to access the element.
     */
    public String getAccessKey() {
	return getAttribute(HTML.ATTR_ACCESSKEY);
    }

    /**
     * Sets the default value associated with the element.
     */
    public void setDefaultValue(String defaultValue) {
	// Changes only the stored default, not the children or the current value.
	defaultText = defaultValue;
    }
    /**
     * Represents the default value associated with the element and is
     * equivalent to the text contained in the element.
     */
    public String getDefaultValue() {
	if (defaultText == null) {
	    loadDefaultFromChildren();
	}
	return defaultText;
    }
}
