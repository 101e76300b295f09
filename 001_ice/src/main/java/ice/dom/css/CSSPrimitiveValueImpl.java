/*
 * Primitive CSS value holding a raw value object and a W3C primitive type, built by the static
 * factories from a style declaration's internal type code. The setters replace both fields and
 * write the value back into the owning declaration, translating the primitive type to an internal
 * code through getTypeCode. For scripts, nameToId maps the seven W3C accessor names to negative
 * ids. execDynamicMethod runs them through callById, getDynamicValue returns them as method
 * wrappers, and any other name goes to CSSValueImpl.
 */
package ice.dom.css;

import ice.storm.DynEnv;

import java.awt.Color;

import org.w3c.dom.css.CSSPrimitiveValue;
import org.w3c.dom.css.CSSValue;
import org.w3c.dom.css.Counter;
import org.w3c.dom.css.RGBColor;
import org.w3c.dom.css.Rect;

public class CSSPrimitiveValueImpl extends CSSValueImpl implements CSSPrimitiveValue  {
  
  Object value;
  short primitiveType;

  public RGBColor getRGBColorValue() {
    // Only a value created from COLOR_TYPE holds an RGBColor; any other value gives null.
    return value instanceof RGBColor ? (RGBColor) value : null;
  }

  public Rect getRectValue() {
    return null;
  }

  public Counter getCounterValue() {
    return null;
  }

  public String getStringValue() {
    return value instanceof String ? (String) value : null;
  }

  /**
   * The new type is translated by getTypeCode before storing, so CSS_STRING is stored with
   * STRING_TYPE and any type above CSS_RGBCOLOR with 0.
   */
  public void setStringValue(short stringType, String stringValue) {
    primitiveType = stringType;
    value = stringValue;
    styleDecl.setStyleValue(property, value, getTypeCode(primitiveType));
  }

  /**
   * A different unit goes through convertUnit. With the same unit, the stored Float is returned,
   * or 0 when the value is not a Float.
   */
  public float getFloatValue(short unitType) {
    if (unitType != primitiveType) {
      return convertUnit(primitiveType, unitType);
    }
    return value instanceof Float ? ((Float) value).floatValue() :  0;
  }

  /**
   * With CSS_PX the declaration receives this boxed Float tagged PX_TYPE.
   */
  public void setFloatValue(short unitType, float floatValue) {
    primitiveType = unitType;
    value = new Float(floatValue);
    styleDecl.setStyleValue(property, value, getTypeCode(primitiveType));
  }

  public short getPrimitiveType() {
    return primitiveType;
  }
  
  /* static */
  
  static CSSValueImpl createValue(CSSStyleDeclarationImpl styleDecl, String property, int valueType, Object value) {
    // A null value yields no CSSValue at all, so callers must handle null.
    if (value == null) {
      return null;
    }
    CSSPrimitiveValueImpl result = new CSSPrimitiveValueImpl(styleDecl, property);
    result.valueType = CSSValue.CSS_PRIMITIVE_VALUE;
    if (valueType == CSSValueImpl.COLOR_TYPE) {
      // The value must be a java.awt.Color here; otherwise the cast throws.
      result.value = new RGBColorImpl((Color) value);
      result.primitiveType = CSSPrimitiveValue.CSS_RGBCOLOR;
    }
    else {
      result.value = value;
      switch (valueType) {
        case CSSValueImpl.NUMBER_TYPE:
          result.primitiveType = CSSPrimitiveValue.CSS_NUMBER;
          break;
        case CSSValueImpl.PC_TYPE:
          result.primitiveType = CSSPrimitiveValue.CSS_PC;
          break;
        case CSSValueImpl.PT_TYPE:
          result.primitiveType = CSSPrimitiveValue.CSS_PT;
          break;
        case CSSValueImpl.MM_TYPE:
          result.primitiveType = CSSPrimitiveValue.CSS_MM;
          break;
        case CSSValueImpl.CM_TYPE:
          result.primitiveType = CSSPrimitiveValue.CSS_CM;
          break;
        case CSSValueImpl.IN_TYPE:
          result.primitiveType = CSSPrimitiveValue.CSS_IN;
          break;
        case CSSValueImpl.PX_TYPE:
          result.primitiveType = CSSPrimitiveValue.CSS_PX;
          break;
        case CSSValueImpl.EX_TYPE:
          result.primitiveType = CSSPrimitiveValue.CSS_EXS;
          break;
        case CSSValueImpl.EM_TYPE:
          result.primitiveType = CSSPrimitiveValue.CSS_EMS;
          break;
        case CSSValueImpl.PERCENTAGE_TYPE:
          result.primitiveType = CSSPrimitiveValue.CSS_PERCENTAGE;
          break;
        case CSSValueImpl.URI_TYPE:
          result.primitiveType = CSSPrimitiveValue.CSS_URI;
          break;
        case CSSValueImpl.STRING_TYPE:
          result.primitiveType = CSSPrimitiveValue.CSS_STRING;
          break;
        // Codes without a case, such as UNKNOWN_TYPE or NULL_VALUE_TYPE, get a type inferred from
        // the value. A String becomes CSS_STRING, a Float CSS_DIMENSION, and anything else
        // CSS_UNKNOWN.
        default:
          if (value instanceof String) {
            result.primitiveType = CSSPrimitiveValue.CSS_STRING;
          }
          else if (value instanceof Float) {
            result.primitiveType = CSSPrimitiveValue.CSS_DIMENSION;
          }
          else {
            result.primitiveType = CSSPrimitiveValue.CSS_UNKNOWN;
          }
      }
    }
    return result;
  }

  /**
   * Wraps identifier text as CSS_IDENT. CSSValueImpl.createValue uses it for positive type codes
   * other than 4, passing the cssText.
   */
  static CSSValueImpl createStringValue(CSSStyleDeclarationImpl styleDecl, String property, String value) {
    CSSPrimitiveValueImpl result = new CSSPrimitiveValueImpl(styleDecl, property);
    result.value = value;
    result.primitiveType = CSSPrimitiveValue.CSS_IDENT;
    result.valueType = CSSValue.CSS_PRIMITIVE_VALUE;
    return result;
  }


/* private */
  private float convertUnit(short primitiveType, short unitType) {
    if (!(value instanceof Float)) return 0;
    final float PI = (float) Math.PI;
    float originalVal = ((Float) value).floatValue();
    float result = originalVal;
    switch (primitiveType) {
      case CSSPrimitiveValue.CSS_DEG:
        switch (unitType) {
          case CSSPrimitiveValue.CSS_RAD:
            result = originalVal * PI / 180;
            break;
          case CSSPrimitiveValue.CSS_GRAD:
            result = originalVal * 100 / 90;
            break;
          default:
        }
        break;
      case CSSPrimitiveValue.CSS_RAD:
        switch (unitType) {
          case CSSPrimitiveValue.CSS_DEG:
            result = originalVal * 180 / PI;
            break;
          case CSSPrimitiveValue.CSS_GRAD:
            result = originalVal * 200 / PI;
            break;
          default:
        }
        break;
      case CSSPrimitiveValue.CSS_GRAD:
        switch (unitType) {
          case CSSPrimitiveValue.CSS_DEG:
            result = originalVal * 90 / 100;
            break;
          case CSSPrimitiveValue.CSS_RAD:
            result = originalVal * PI / 200;
            break;
          default:
        }
        break;
      default:
    }
    return result;
  }

  /**
   * Types up to CSS_RGBCOLOR index TYPE_CODES directly, so CSS_PX (5) gives PX_TYPE and CSS_URI
   * (20) gives STRING_TYPE; larger types give 0.
   */
  private int getTypeCode(short primitiveType) {
    int _primitiveType = primitiveType;
    if (_primitiveType > CSSPrimitiveValue.CSS_RGBCOLOR) {
      return 0;
    }
    else {
      return TYPE_CODES[_primitiveType];
    }
  }
  
  /**
   * Negative ids let the dynamic methods tell these names apart from the 0 that nameToId returns
   * for an unknown name.
   */
  private static final int
          GET_COUNTER_VALUE = -1,
          GET_FLOAT_VALUE = -2,
          GET_RECT_VALUE = -3,
          GET_RGB_COLOR_VALUE = -4,
          GET_STRING_VALUE = -5,
          SET_FLOAT_VALUE = -6,
          SET_STRING_VALUE = -7;
          
  // Value type codes indexed by CSSPrimitiveValue unit type
  private static final int[] TYPE_CODES = {
    0,
    NUMBER_TYPE,
    PERCENTAGE_TYPE,
    EM_TYPE,
    EX_TYPE,
    PX_TYPE,
    CM_TYPE,
    MM_TYPE,
    IN_TYPE,
    PT_TYPE,
    PC_TYPE,
    UNKNOWN_TYPE,
    UNKNOWN_TYPE,
    UNKNOWN_TYPE,
    UNKNOWN_TYPE,
    UNKNOWN_TYPE,
    UNKNOWN_TYPE,
    UNKNOWN_TYPE,
    UNKNOWN_TYPE,
    STRING_TYPE,
    STRING_TYPE,
    0,
    0,
    0,
    0,
    COLOR_TYPE
  };
  
  CSSPrimitiveValueImpl(CSSStyleDeclarationImpl styleDecl, String property) {
    super(styleDecl, property);
  }
  
  /**
   * Picks a candidate by length, and by the first char for lengths 13 and 14, then requires an
   * exact match. "getFloatValue" yields GET_FLOAT_VALUE. "getFloatValuX", also 13 chars starting
   * with 'g', fails the match and yields 0, as does any length without a case.
   */
  private static int nameToId(String methodName) {

    int id = 0;
    String name = null;
    String s = methodName;
  
    switch (s.length()) {
      case 12:
        name = "getRectValue";
        id = GET_RECT_VALUE;
        break;  
      case 13:
        char c = s.charAt(0);
        if (c == 'g') {
          name = "getFloatValue";
          id = GET_FLOAT_VALUE;
        }
        else if (c == 's') {
          name = "setFloatValue";
          id = SET_FLOAT_VALUE;
        }
        break;  
      case 14:
        c = s.charAt(0);
        if (c == 'g') {
          name = "getStringValue";
          id = GET_STRING_VALUE;
        }
        else if (c == 's') {
          name = "setStringValue";
          id = SET_STRING_VALUE;
        }
        break;
      case 15:
        name = "getCounterValue";
        id = GET_COUNTER_VALUE;
        break;  
      case 16:
        name = "getRGBColorValue";
        id = GET_RGB_COLOR_VALUE;
        break;  
    }
  
    if (name != null && name != s && !name.equals(s)) {
      id = 0;
    }
    
    return id;
    
  }  
  
  /**
   * Arguments come from env by position. The setters read the unit type at 0 and the value at 1
   * and return the wrapped void value. getFloatValue reads its unit as a short and wraps the float
   * result as a double.
   */
  private Object callById(int id, Object[] actualArgs, DynEnv env) {

    Object result;
    
    switch (id) {

      case SET_STRING_VALUE:
        setStringValue((short) env.toInt(actualArgs, 0), env.toStr(actualArgs, 1));
        result = env.wrapVoid();
        break;
      case SET_FLOAT_VALUE:
        setFloatValue((short) env.toInt(actualArgs, 0), (float) env.toDouble(actualArgs, 1));
        result = env.wrapVoid();
        break;
      case GET_STRING_VALUE:
        result = getStringValue();
        break;
      case GET_RGB_COLOR_VALUE:
        result = getRGBColorValue();
        break;
      case GET_RECT_VALUE:
        result = getRectValue();
        break;
      case GET_FLOAT_VALUE:
        result = env.wrapDouble(getFloatValue(env.toShort(actualArgs, 0)));
        break;
      case GET_COUNTER_VALUE:
        result = getCounterValue();
        break;
      default:
        result = env.wrapVoid();
        break;
    }
    return result;
  }
        
  public Object execDynamicMethod(String methodName, Object[] actualArgs, DynEnv env) {

    int id = 0;
    Object result = null;

    id = nameToId(methodName);
    if (id < 0) {
      result = callById(id, actualArgs, env);
    }
    else {
      result = super.execDynamicMethod(methodName, actualArgs, env);
    }
    return result;
  }
  
  /**
   * Method names cannot be assigned from script; they return 2, the same code CSSValueImpl.setById
   * gives for names it does not set.
   */
  public int setDynamicValue(String name, Object value, DynEnv env) {
    if (nameToId(name) < 0) {
      return 2;
    }
    else {
      return super.setDynamicValue(name, value, env);
    }
  }
  
  /**
   * A method name read as a property returns a callable wrapper bound to this value.
   */
  public Object getDynamicValue(String name, DynEnv env) {
    Object result = null;
    if (nameToId(name) < 0) {
      result = env.wrapMethod(this, name);
    }
    else {
      result = super.getDynamicValue(name, env);
    }
    return result;
  }
  
}
