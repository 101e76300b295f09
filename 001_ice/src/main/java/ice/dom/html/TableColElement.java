/*
 * Binds HTMLTableColElement to DefaultHTMLElement, passing doc and taid straight to its
 * constructor.
 */
package ice.dom.html;

import ice.pilots.html4.DDocument;

import org.w3c.dom.html.HTMLTableColElement;

public class TableColElement extends DefaultHTMLElement implements HTMLTableColElement {

    public TableColElement(DDocument doc, int taid) {
	super(doc, taid);
    }

}
