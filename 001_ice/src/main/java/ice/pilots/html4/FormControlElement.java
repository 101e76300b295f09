package ice.pilots.html4;

import ice.storm.DynamicObject;

import org.w3c.dom.NodeList;
import org.w3c.dom.html.HTMLFormElement;

// Representative superclass for the various form controls in the DOM.
 
abstract class FormControlElement extends DElement
{
	protected  DFormElement	hackForm = null;
	
	abstract void applyValue(PostData data, Object value);

	/**
	 * Lookup order is the form set by setDForm, then the enclosing FORM, then the last form under
	 * the nearest ancestor that contains any. Only the last path registers this control with the
	 * form it finds.
	 */
	public DFormElement getDForm() {
		// An element may exist outside the form it belongs to,
		// so we iterate to see if any parents contain a form.
	
		DFormElement f = hackForm;

		if (f == null) {
		    // if this control is enclosed by a FORM, then use it.
		    f = DFormElement.findEnclosingForm(this);
		}
		if (f == null) {
		    // If there is no parent form, then use the last form in 
		    // the closest parent that has a form.
		    DNode p = parent;
		    while (p != null) {
			if (p instanceof DElement) {
			    DElement e = (DElement) p;
			    NodeList l = e.getElementsByTagName("form");
			    if (l.getLength() > 0) {
				// This cast assumes every element named "form" is a DFormElement.
				f = (DFormElement) l.item(l.getLength()-1);
				f.registerControl(this);
				break;
			    }					
			}
			p = p.parent;
		    }
		}

		return f;
	}
	
    public final HTMLFormElement getForm() {
    	return getDForm();
    }
    
    
    void setDForm(DFormElement f) {
    	hackForm = f;
    }
		
    boolean isBlockLike() { return true; } // Form elements are block-like.
    
    protected Object getNameOrNotFound() {
	// a missing name is treated as an empty string
	Object name = super.getNameOrNotFound();
	// Both null and the NOT_FOUND sentinel become "", so callers always get a string.
	if (name == null || name == DynamicObject.NOT_FOUND) {
	    name = ""; // have it return an empty string attribute
	}
	return name;
    }

    protected FormControlElement(DDocument doc, int name) {
	super(doc, name);
    }
    
}
