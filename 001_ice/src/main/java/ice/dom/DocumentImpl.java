/*
 * Document that builds dedicated element classes for buttons, captions, columns, headings,
 * objects, scripts and table parts, and hands every other tag type to the superclass. Attribute
 * event handlers run through theExecutioner once one is assigned. While it is null, the superclass
 * dispatch handles them.
 */
package ice.dom;

import ice.dom.html.ButtonElement;
import ice.dom.html.HeadingElement;
import ice.dom.html.ObjectElement;
import ice.dom.html.ScriptElement;
import ice.dom.html.TableCaptionElement;
import ice.dom.html.TableCellElement;
import ice.dom.html.TableColElement;
import ice.dom.html.TableElement;
import ice.dom.html.TableRowElement;
import ice.dom.html.TableSectionElement;
import ice.pilots.html4.DDocument;
import ice.pilots.html4.DElement;
import ice.pilots.html4.DNode;
import ice.pilots.html4.DOM;
import ice.pilots.html4.DOMEvent;
import ice.pilots.html4.Names;
import ice.pilots.html4.ThePilot;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import ice.dombase.HTML;

public class DocumentImpl extends DDocument implements Document {
  
  public ScriptExecutioner theExecutioner = null;
  public int defaultNamespace;

  private DOMImplementation implementation; 

  protected void dispatchAttrHandler(DNode node, DOMEvent ev, Object eventHandler) {
  
    if (this.theExecutioner != null) {
      this.theExecutioner.evalScriptHandlerListeners(node, ev, eventHandler);
    }
    else {
      super.dispatchAttrHandler(node, ev, eventHandler);
    }
  }
  
  /**
   * Package-private constructor, called by DOMImplementationImpl.createDDocument; defaultNamespace
   * starts at 3 here.
   */
  DocumentImpl(ThePilot pilot, DOM domTreeManager) {
    super(pilot, domTreeManager);
    this.defaultNamespace = 3;
  }

  /**
   * The initial 3 is always replaced: by the namespace names reports for htmlVersion, or by 0 when
   * no version is given.
   */
  public DocumentImpl(Names names, String htmlVersion, DOMImplementation implimentation) {
    super(implimentation);
    this.defaultNamespace = 3;
    this.names = names;
    if (htmlVersion != null) {
      this.defaultNamespace = names.getNamespace(htmlVersion);
    }
    else {
      this.defaultNamespace = 0;
    }
  }
  
  /* html4.DDocument methods */
  
  protected DElement newElement(int type) {
    // Each case sets en and breaks. Tag types without a case leave en null and go to
    // super.newElement, so TAG_H3 yields a HeadingElement while an unlisted tag gets the
    // superclass element.
    DElement en = null;
    switch (type) {
      
      case HTML.TAG_BUTTON:
        en = new ButtonElement(this, type);
        break;
        
      case HTML.TAG_CAPTION:
        en = new TableCaptionElement(this, type);
        break;
            
      case HTML.TAG_COL: 
      case HTML.TAG_COLGROUP:
        en = new TableColElement(this, type);
        break;
          
      case HTML.TAG_H1: 
      case HTML.TAG_H2: 
      case HTML.TAG_H3: 
      case HTML.TAG_H4:
      case HTML.TAG_H5:
      case HTML.TAG_H6:
        en = new HeadingElement(this, type);
        break;
          
      case HTML.TAG_OBJECT:
        en = new ObjectElement(this, type);
        break;

      case HTML.TAG_SCRIPT:
        en = new ScriptElement(this, type);
        break;
            
      case HTML.TAG_TABLE:
        en = new TableElement(this, type);
        break;
            
      case HTML.TAG_TBODY:
      case HTML.TAG_TFOOT:
      case HTML.TAG_THEAD:
        en = new TableSectionElement(this, type);
        break;
            
      case HTML.TAG_TD:
      case HTML.TAG_TH:
        en = new TableCellElement(this, type);
        break;
          
      case HTML.TAG_TR:
        en = new TableRowElement(this, type);
        break;          
          
      default:
        break;
    
    }
    if (en == null) {
      en = super.newElement(type);
    }
    return en;
  }
  
}
