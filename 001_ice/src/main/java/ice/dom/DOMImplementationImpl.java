package ice.dom;

import ice.dom.css.CSSStyleDeclarationImpl;
import ice.pilots.html4.DCSSRule;
import ice.pilots.html4.DDocument;
import ice.pilots.html4.DElement;
import ice.pilots.html4.DOM;
import ice.pilots.html4.DStyleDeclaration;
import ice.pilots.html4.ThePilot;

import org.w3c.dom.DOMImplementation;

/**
 * DOM implementation that creates the documents and style
 * declarations used by the HTML pilot.
 */
public class DOMImplementationImpl extends DOM implements DOMImplementation {
  
  /* html4.DOM methods */
  public DStyleDeclaration createDStyleDeclaration(DCSSRule rule, DElement element) {
    // Style declarations are CSSStyleDeclarationImpl, so they can hand out W3C CSSValue views.
    return new CSSStyleDeclarationImpl(this, rule, element);
  }
  
  /**
   * Always builds a DocumentImpl. HTML mode is applied after construction.
   */
  public DDocument createDDocument(ThePilot pilot, boolean htmlMode) {

    DDocument doc = new DocumentImpl(pilot, this);
    doc.setHtmlMode(htmlMode);
    return doc;
    
  }
 
 
}
