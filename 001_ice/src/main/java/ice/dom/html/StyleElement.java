/*
 * Binds HTMLStyleElement to DefaultHTMLElement, passing doc and taid straight to its constructor.
 */
package ice.dom.html;

import ice.pilots.html4.DDocument;

import org.w3c.dom.html.HTMLStyleElement;

public class StyleElement extends DefaultHTMLElement implements HTMLStyleElement {

    public StyleElement(DDocument doc, int taid) {
	super(doc, taid);
    }

}
