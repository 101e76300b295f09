/*
 * Exposes an object element's content document to scripting. setContentDocumentValue converts the
 * script value through DynEnv.toNative, casts it to Document, hands it to setContentDocument and
 * reports 1, while getDynamicContentDocument returns whatever getContentDocument gives.
 */
package ice.dom.html;

import ice.pilots.html4.DDocument;
import ice.storm.DynEnv;

import org.w3c.dom.Document;
import org.w3c.dom.html.HTMLObjectElement;

public class ObjectElement extends DefaultHTMLElement implements HTMLObjectElement {

    int setContentDocumentValue(Object value, DynEnv env) {
	setContentDocument((Document)env.toNative(value));
	return 1;
    }

    Object getDynamicContentDocument() {
	return getContentDocument();
    }

    public void setContentDocument(Document document) {
    }

    public Document getContentDocument() {
	return null;
    }

    public ObjectElement(DDocument doc, int taid) {
	super(doc, taid);
    }

}
