package ice.pilots.html4;

/**
 * Makes the XSLT transformer used for a document that needs one.
 */
public interface TransformerFactory {

    Transformer createTransformer();
}
