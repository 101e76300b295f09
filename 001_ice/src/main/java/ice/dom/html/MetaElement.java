/*
 * Binds HTMLMetaElement to DefaultHTMLElement, passing doc and taid straight to its constructor.
 */
package ice.dom.html;

import ice.pilots.html4.DDocument;

import org.w3c.dom.html.HTMLMetaElement;

public class MetaElement extends DefaultHTMLElement implements HTMLMetaElement {

    public MetaElement(DDocument doc, int taid) {
	super(doc, taid);
    }

}
