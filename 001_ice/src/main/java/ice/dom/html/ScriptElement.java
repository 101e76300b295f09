/*
 * Binds HTMLScriptElement to DefaultHTMLElement, passing doc and taid straight to its constructor.
 */
package ice.dom.html;

import ice.pilots.html4.DDocument;

import org.w3c.dom.html.HTMLScriptElement;

public class ScriptElement extends DefaultHTMLElement implements HTMLScriptElement {

    public ScriptElement(DDocument doc, int taid) {
	super(doc, taid);
    }

}
