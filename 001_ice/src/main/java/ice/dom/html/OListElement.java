/*
 * Binds HTMLOListElement to DefaultHTMLElement, passing doc and taid straight to its constructor.
 */
package ice.dom.html;

import ice.pilots.html4.DDocument;

import org.w3c.dom.html.HTMLOListElement;

public class OListElement extends DefaultHTMLElement implements HTMLOListElement {

    public OListElement(DDocument doc, int taid) {
	super(doc, taid);
    }

}
