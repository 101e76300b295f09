/*
 * Binds HTMLOptionElement to DOptionElement, which supplies all behaviour; the constructor only
 * forwards doc and taid.
 */
package ice.dom.html;

import ice.pilots.html4.DDocument;
import ice.pilots.html4.DOptionElement;

import org.w3c.dom.html.HTMLOptionElement;

public class OptionElement extends DOptionElement implements HTMLOptionElement 
{
    public OptionElement(DDocument doc, int taid) {
	super(doc, taid);
    }

}
