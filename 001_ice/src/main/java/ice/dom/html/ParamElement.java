/*
 * Binds HTMLParamElement to DefaultHTMLElement, passing doc and taid straight to its constructor.
 */
package ice.dom.html;

import ice.pilots.html4.DDocument;

import org.w3c.dom.html.HTMLParamElement;

public class ParamElement extends DefaultHTMLElement implements HTMLParamElement {

    public ParamElement(DDocument doc, int taid) {
	super(doc, taid);
    }

}
