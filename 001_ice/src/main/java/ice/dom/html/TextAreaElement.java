/*
 * Binds the text area element type to DTextAreaElement, which supplies all of its behaviour.
 */
package ice.dom.html;

import ice.pilots.html4.DDocument;
import ice.pilots.html4.DTextAreaElement;

public class TextAreaElement extends DTextAreaElement {
    public TextAreaElement(DDocument doc, int type) {
        super(doc, type);
    }
}
