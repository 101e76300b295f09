/*
 * Binds HTMLSelectElement to DSelectElement, which supplies all behaviour; the constructor only
 * forwards doc and taid.
 */
package ice.dom.html;

import ice.pilots.html4.DDocument;
import ice.pilots.html4.DSelectElement;

import org.w3c.dom.html.HTMLSelectElement;

public class SelectElement extends DSelectElement implements HTMLSelectElement 
{

    public SelectElement(DDocument doc, int taid) {
	super(doc, taid);
    }

}
