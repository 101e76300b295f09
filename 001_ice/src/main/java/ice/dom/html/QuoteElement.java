/*
 * Binds HTMLQuoteElement to DefaultHTMLElement, passing doc and taid straight to its constructor.
 */
package ice.dom.html;

import ice.pilots.html4.DDocument;

import org.w3c.dom.html.HTMLQuoteElement;

public class QuoteElement extends DefaultHTMLElement implements HTMLQuoteElement {

    public QuoteElement(DDocument doc, int taid) {
	super(doc, taid);
    }

}
