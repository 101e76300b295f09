/*
 * A title element whose behaviour comes entirely from DefaultHTMLElement, passing doc and type
 * straight through.
 */
package ice.dom.html;

import ice.pilots.html4.DDocument;

import org.w3c.dom.html.HTMLTitleElement;

public class TitleElement extends DefaultHTMLElement implements HTMLTitleElement  {

    public TitleElement(DDocument doc, int type) {
        super(doc, type);
    }
}
