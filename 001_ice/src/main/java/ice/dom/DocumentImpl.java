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

/**
 * Document that builds dedicated element classes for some type codes. Attribute event handlers go
 * to theExecutioner when one is set.
 */
public class DocumentImpl extends DDocument implements Document {
  
  public ScriptExecutioner theExecutioner = null;
  public int defaultNamespace;

  private DOMImplementation implementation; 

  protected void dispatchAttrHandler(DNode node, DOMEvent ev, Object eventHandler) {
  
    // With no executioner, handlers fall back to the superclass dispatch.
    if (this.theExecutioner != null) {
      this.theExecutioner.evalScriptHandlerListeners(node, ev, eventHandler);
    }
    else {
      super.dispatchAttrHandler(node, ev, eventHandler);
    }
  }
  
  DocumentImpl(ThePilot pilot, DOM domTreeManager) {
    super(pilot, domTreeManager);
    // Pilot-created documents keep namespace 3.
    this.defaultNamespace = 3;
  }

  public DocumentImpl(Names names, String htmlVersion, DOMImplementation implimentation) {
    super(implimentation);
    this.defaultNamespace = 3;
    this.names = names;
    // A null htmlVersion gives namespace 0, not the 3 used by the other constructor.
    if (htmlVersion != null) {
      this.defaultNamespace = names.getNamespace(htmlVersion);
    }
    else {
      this.defaultNamespace = 0;
    }
  }
  
  /* html4.DDocument methods */
  
  protected DElement newElement(int type) {
    // Several codes share one class; the code is passed on so each element keeps its exact type.
    // Codes not listed fall through to super.newElement.
    DElement en = null;
    switch (type) {
      
      case 15:
        en = new ButtonElement(this, type);
        break;
        
      case 16:
        en = new TableCaptionElement(this, type);
        break;
            
      case 20: 
      case 21:
        en = new TableColElement(this, type);
        break;
          
      case 35: 
      case 36: 
      case 37: 
      case 38:
      case 39:
      case 40:
        en = new HeadingElement(this, type);
        break;
          
      case 60:
        en = new ObjectElement(this, type);
        break;

      case 70:
        en = new ScriptElement(this, type);
        break;
            
      case 79:
        en = new TableElement(this, type);
        break;
            
      case 80:
      case 83:
      case 85:
        en = new TableSectionElement(this, type);
        break;
            
      case 81:
      case 84:
        en = new TableCellElement(this, type);
        break;
          
      case 87:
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
