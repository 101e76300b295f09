/*
 * An unordered list element whose behaviour comes entirely from DefaultHTMLElement, passing doc
 * and type straight through.
 */
package ice.dom.html;

import ice.pilots.html4.DDocument;

import org.w3c.dom.html.HTMLUListElement;

public class UListElement extends DefaultHTMLElement implements HTMLUListElement  {
    public UListElement(DDocument doc, int type) {
        super(doc, type);
    }
}
