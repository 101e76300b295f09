/*
 * Binds HTMLModElement to DefaultHTMLElement, passing doc and taid straight to its constructor.
 */
package ice.dom.html;

import ice.pilots.html4.DDocument;

import org.w3c.dom.html.HTMLModElement;

public class ModElement extends DefaultHTMLElement implements HTMLModElement {

    public ModElement(DDocument doc, int taid) {
	super(doc, taid);
    }

}
