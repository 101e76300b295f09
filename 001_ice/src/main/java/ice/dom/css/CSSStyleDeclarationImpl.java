/*
 * Adds W3C CSS access on top of DStyleDeclaration. getStyle returns the declaration itself, and
 * setStyleValue lets the CSSPrimitiveValueImpl setters store an entry. getPropertyCSSValue builds
 * a fresh CSSValue from an entry on each call.
 */
package ice.dom.css;

import ice.pilots.html4.DCSSRule;
import ice.pilots.html4.DElement;
import ice.pilots.html4.DOM;
import ice.pilots.html4.DStyleDeclaration;

import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.CSSValue;
import org.w3c.dom.css.ElementCSSInlineStyle;

/**
 *
 * W3C <code>CSSStyleDeclaration</code> view of a <code>DStyleDeclaration</code>.
 *
 */
public class CSSStyleDeclarationImpl extends DStyleDeclaration implements ElementCSSInlineStyle, CSSStyleDeclaration {
  
  public CSSStyleDeclarationImpl(DOM theDOM, DCSSRule rule, DElement element) {
    super(theDOM, rule, element);
  }
  
  void setStyleValue(String property, Object value, int principal) {
    storeEntry(property, value, principal);
  }
   
  public CSSStyleDeclaration getStyle() {
    return this;
  }
  
  public CSSValue getPropertyCSSValue(String name) {
    
    // The entry array is read as css text, an Integer type code, and the value, in that order;
    // null means the property has no entry.
    Object[] node = describeEntry(name);
    if (node == null) {
      return null;
    }
    
    String cssText = (String) node[0];
    CSSValue result = CSSValueImpl.createValue(this, name, ((Integer) node[1]).intValue(), node[2], cssText);
    return result;

  }
  
  public String toString() {
    return "ice.dom.css.CssStyleDeclarationImpl";
  }
  
}
