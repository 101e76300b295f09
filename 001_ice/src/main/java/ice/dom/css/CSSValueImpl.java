/*
 * Base CSS value that is also a DynamicList, so scripts can index it and read cssText and
 * cssValueType by name. The negative constants are the internal type codes stored with style
 * entries, shared with CSSPrimitiveValueImpl. createValue turns an entry's type code, value and
 * text into a primitive, inherit, custom or identifier value.
 */
package ice.dom.css;

import ice.storm.DynEnv;
import ice.storm.DynamicList;

import java.util.Vector;

import org.w3c.dom.css.CSSValue;
import org.w3c.dom.css.CSSValueList;

public class CSSValueImpl extends DynamicList implements CSSValueList, CSSValue {

  static final int UNKNOWN_TYPE = -15;
  static final int NUMBER_TYPE = -14;
  static final int NULL_VALUE_TYPE = -13;
  static final int PC_TYPE = -12;
  static final int PT_TYPE = -11;
  static final int MM_TYPE = -10;
  static final int CM_TYPE = -9;
  static final int IN_TYPE = -8;
  static final int PX_TYPE = -7;
  static final int EX_TYPE = -6;
  static final int EM_TYPE = -5;
  static final int PERCENTAGE_TYPE = -4;
  static final int URI_TYPE = -3;
  static final int COLOR_TYPE = -2;
  static final int STRING_TYPE = -1;
  
  
/* DynamicList support */
  
  private static final int
          CSS_VALUE_TYPE_ID = 2,
          CSS_TEXT_ID = 1;
  
  /**
   * Returns CSS_TEXT_ID for exactly "cssText", CSS_VALUE_TYPE_ID for exactly "cssValueType", and 0
   * for every other name, including other names of length 7 or 12.
   */
  private static int nameToId(String methodName) {
    int id = 0;
    String name = null;
    String s = methodName;
    int L = s.length();

    if (L == 7) {
      name = "cssText";
      id = CSS_TEXT_ID;
    }
    else if (L == 12) {
      name = "cssValueType";
      id = CSS_VALUE_TYPE_ID;
    }

    if (name != null && name != s && !name.equals(s)) {
      id = 0;
    }

    return id;

  }
  
  /**
   * Only cssText is writable; it returns 1 after storing the converted string. cssValueType and
   * any other id return 2.
   */
  private int setById(int id, Object value, DynEnv env) {

    int result = 1;

    String sValue;
      
    switch (id) {

      case CSS_TEXT_ID:
        sValue = env.toStr(value);
        setCssText(sValue);
        break;
        
      default:
        result = 2;
        break;
   }

   return result;
}

  /**
   * An id without a case returns null; the value type is wrapped as an int for the script.
   */
  private Object getById(int id, DynEnv env) {

    Object result = null;

    switch (id) {

      case CSS_TEXT_ID:
        result = getCssText();
        break;
      case CSS_VALUE_TYPE_ID:
        result = env.wrapInt(getCssValueType());
        break;
    }

    return result;
  }

  /**
   * Positive ids are handled here and 0 goes to the superclass; a negative id is answered with 2,
   * as in CSSPrimitiveValueImpl.
   */
  public int setDynamicValue(String name, Object value, DynEnv env) {
    int result;
    int id = nameToId(name);
    if (id < 0) {
      result = 2;
    }
    else if (id > 0) {
      result = setById(id, value, env);
    }
    else {
      result = super.setDynamicValue(name, value, env);
    }
    return result;
  }
  
  public Object getDynamicValue(String name, DynEnv env) {
    Object result = null;
    int id = nameToId(name);
    if (id < 0) {
      result = env.wrapMethod(this, name);
    }
    else if (id > 0) {
      result = getById(id, env);
    }
    else {
      result = super.getDynamicValue(name, env);
    }
    return result;
  }

  public CSSValueImpl(CSSStyleDeclarationImpl styleDecl, String property) {
    this.styleDecl = styleDecl;
    this.property = property;
  }
  
  protected Object getByName(String name, DynEnv env) {
    return null;
  }
  
  protected Object getItem(int index, DynEnv env) {
    return item(index);
  }
  
  
  /* CSSValue methods */
  
  public CSSValue item(int index) {
    // With no values vector the list is empty: item gives null and getLength gives 0. Otherwise,
    // an index outside the vector throws from elementAt.
    CSSValue result = (values == null) ? null : (CSSValue) values.elementAt(index);
    return result;
  }

  public int getLength() {
    int result = (values == null) ? 0 : values.size();
    return result;
  }
  
  public short getCssValueType() {
    return valueType;
  }
  
  /**
   * Besides updating the local text, the new value is written through to the owning declaration
   * under this value's property.
   */
  public void setCssText(String value) {
    cssText = value;
    styleDecl.setProperty(property, value, "");
  }
  
  public String getCssText() {
    return cssText;
  }

  /* static */

  static CSSValue createValue(CSSStyleDeclarationImpl styleDecl, String property, int valueType, Object value, String cssText) {
    // Routing examples: PX_TYPE (-7) with a Float gives a CSS_PX primitive, 4 gives a CSS_INHERIT
    // value, 0 gives CSS_CUSTOM, and 3 gives an identifier built from cssText. NULL_VALUE_TYPE
    // always ends in null: with a non-null value the outer test fails, and with a null value the
    // primitive factory returns null.
    CSSValueImpl result = null;
    if (valueType != NULL_VALUE_TYPE || value == null) {
      if (valueType < 0) {
        result = CSSPrimitiveValueImpl.createValue(styleDecl, property, valueType, value);
      }
      else if (valueType == 4 || valueType <= 0) {
        result = new CSSValueImpl(styleDecl, property);
        if (valueType == 4) {
          result.valueType = CSSValue.CSS_INHERIT;
        }
        else {
          result.valueType = CSSValue.CSS_CUSTOM;
        }
      }
      else {
        result = CSSPrimitiveValueImpl.createStringValue(styleDecl, property, cssText);
      }
    }
    // The text is set last so that it covers every kind built above.
    if (result != null) {
      result.cssText = cssText;
    }
    return result;
  }


// private

  private void resetValues(Vector newValues) {
  }

  private Vector values;
  protected String property;
  protected CSSStyleDeclarationImpl styleDecl;
  String cssText;
  /**
   * Holds a W3C CSSValue kind such as CSS_PRIMITIVE_VALUE, CSS_INHERIT or CSS_CUSTOM, set by the
   * factories after construction.
   */
  protected short valueType;

}
