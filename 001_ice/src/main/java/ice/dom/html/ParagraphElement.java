/*
 * Binds HTMLParagraphElement to DefaultHTMLElement, passing doc and taid straight to its
 * constructor.
 */
package ice.dom.html;

import ice.pilots.html4.DDocument;

import org.w3c.dom.html.HTMLParagraphElement;

public class ParagraphElement extends DefaultHTMLElement implements HTMLParagraphElement {

    public ParagraphElement(DDocument doc, int taid) {
	super(doc, taid);
    }

}
