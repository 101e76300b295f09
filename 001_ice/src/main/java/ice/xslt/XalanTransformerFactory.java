package ice.xslt;

import ice.pilots.html4.Transformer;
import ice.pilots.html4.TransformerFactory;

/**
 * Hands each document that needs XSLT a new XalanTransformer. An application installs it with
 * DOM.setTransformFactory(StormBase, factory).
 */
public class XalanTransformerFactory implements TransformerFactory {
    public Transformer createTransformer() {
        return new XalanTransformer();
    }
}
