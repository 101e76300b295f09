/*
 * Holds an AWT Color for an RGB value, but its red, green and blue getters return null.
 * toComponentFloat turns an int into a float by parsing its decimal text.
 */
package ice.dom.css;

import java.awt.Color;

import org.w3c.dom.css.CSSPrimitiveValue;
import org.w3c.dom.css.RGBColor;

public class RGBColorImpl implements RGBColor {
  
  public RGBColorImpl(Color color) {
    this.color = color;
  }
  
  public CSSPrimitiveValue getBlue(){
    return null;
  }
  
  public CSSPrimitiveValue getGreen(){
    return null;
  }
  
  public CSSPrimitiveValue getRed(){
    return null;
  }

  private float toComponentFloat(int value) {
    float result = Float.valueOf(Integer.toString(value)).floatValue();
    return result;
  }
  
  private Color color;
  
}
