/*
 * Binds HTMLOptGroupElement to DefaultHTMLElement, passing doc and taid straight to its
 * constructor.
 */
package ice.dom.html;

import ice.pilots.html4.DDocument;

import org.w3c.dom.html.HTMLOptGroupElement;

public class OptGroupElement extends DefaultHTMLElement implements HTMLOptGroupElement {

    public OptGroupElement(DDocument doc, int taid) {
	super(doc, taid);
    }

}
