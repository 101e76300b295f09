/*
 * Runs XSLT transformations of DOM nodes through the JAXP TransformerFactory, writing the output
 * either as characters to a Writer or into a result DOM node, and can also serialize a node as XML
 * through the Xalan serializer. Each privileged wrapper builds a BoxedCode, runs it through
 * SecurityKit.doPrivileged, and carries checked exceptions out of run() inside a ProxyException,
 * because run() declares none. A new factory with secure processing enabled is created for every
 * transformation, and nothing is shared between calls.
 */
package ice.xslt;

import ice.debug.Debug;
import ice.pilots.html4.DDocument;
import ice.pilots.html4.DNode;
import ice.pilots.html4.Transformer;
import ice.util.ICEException;
import ice.util.security.BoxedCode;
import ice.util.security.ProxyException;
import ice.util.security.SecurityKit;

import java.io.IOException;
import java.io.Writer;
import java.util.Properties;

import javax.xml.XMLConstants;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xalan.serialize.Serializer;
import org.apache.xalan.serialize.SerializerFactory;
import org.apache.xalan.templates.OutputProperties;
import org.w3c.dom.Node;

public class XalanTransformer implements Transformer {
    /**
     * Uses Xalan's default property set for the xml output method, so the node is written as XML
     * with those defaults; the Writer stays owned by the caller.
     */
    void serialize2(Node node, Writer writer)
            throws IOException {
        Properties properties = OutputProperties.getDefaultMethodProperties("xml");
        Serializer s = SerializerFactory.getSerializer(properties);
        s.setWriter(writer);
        s.asDOMSerializer().serialize(node);
    }

    // Runs the serialization inside a privileged block
    private void serializePrivileged(final Node node, final Writer writer) throws IOException{
        BoxedCode boxed = new BoxedCode(){
            public Object run() {
                try{
                    XalanTransformer.this.serialize2(node, writer);
                    return null;
                }
                catch(IOException x){
                    if(Debug.ex)
                        Debug.ex(x);
                    // run() cannot throw a checked exception, so the IOException travels out
                    // inside an unchecked ProxyException and is unwrapped below.
                    throw new ProxyException(x);
                }
            }
        };

        try{
            SecurityKit.doPrivileged(boxed);
        }
        catch(ProxyException x){
            // run() wraps only IOException, so casting the target gives the caller back the
            // original exception.
            throw (IOException)x.getTarget();
        }
    }

    private TransformerFactory newTransformerFactory() throws TransformerException {
        TransformerFactory f = TransformerFactory.newInstance();
        // Secure processing asks the factory to enforce processing limits and restrict extension
        // functions and external access; a factory that cannot support it throws
        // TransformerConfigurationException, a TransformerException, which the privileged wrappers
        // turn into an ICEException.
        f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        return f;
    }

    void transformToWriter(Node source, Node stylesheet, Writer writer) throws TransformerException {
        TransformerFactory f = this.newTransformerFactory();
        // The stylesheet node is compiled into a fresh Transformer on every call; nothing is
        // cached between transformations.
        javax.xml.transform.Transformer t = f.newTransformer(new DOMSource(stylesheet));
        t.transform(new DOMSource(source), new StreamResult(writer));
    }

    void transformToDom(Node source, Node stylesheet, Node result) throws TransformerException {
        TransformerFactory f = this.newTransformerFactory();
        javax.xml.transform.Transformer t = f.newTransformer(new DOMSource(stylesheet));
        // DOMResult appends the produced tree as children of the given result node, so that node
        // must be able to accept them.
        t.transform(new DOMSource(source), new DOMResult(result));
    }

    // Runs the transformation inside a privileged block
    private void transformToWriterPrivileged(final Node source, final Node stylesheet, final Writer writer) throws IOException {
        BoxedCode boxed = new BoxedCode(){
            public Object run() {
                try{
                    XalanTransformer.this.transformToWriter(source, stylesheet, writer);
                    return null;
                }
                catch(TransformerException x){
                    if(Debug.ex)
                        Debug.ex(x);
                    throw new ProxyException(x);
                }
            }
        };

        try{
            SecurityKit.doPrivileged(boxed);
        }
        catch(ProxyException x){
            // The TransformerException is logged inside run() only when Debug.ex is set; the
            // caller receives an ICEException built from fixed codes, without the cause.
            throw new ICEException(1, 4, 17);
        }
    }

    // Runs the transformation inside a privileged block
    private void transformToDomPrivileged(final Node source, final Node stylesheet, final Node result) throws IOException {
        BoxedCode boxed = new BoxedCode(){
            public Object run() {
                try{
                    XalanTransformer.this.transformToDom(source, stylesheet, result);
                    return null;
                }
                catch(TransformerException x){
                    if(Debug.ex)
                        Debug.ex(x);
                    throw new ProxyException(x);
                }
            }
        };

        try{
            SecurityKit.doPrivileged(boxed);
        }
        catch(ProxyException x){
            // As in the writer path, the original cause is reported only through Debug when it is
            // enabled.
            throw new ICEException(1, 4, 17);
        }
    }

    public boolean transform(Node source, Node stylesheet, Writer writer)
            throws IOException {
        // The cast requires source to be a DNode from this browser's HTML DOM; any other Node
        // implementation fails with ClassCastException before the transform starts.
        DDocument doc = ((DNode)source).getOwnerDDocument();
        doc.getDom().createDDocument(doc.getPilot(), false);
        this.transformToWriterPrivileged(source, stylesheet, writer);
        // Failures surface as exceptions, so a normal return always reports true.
        return true;
    }

    public boolean transform(Node source, Node stylesheet, Node result)
            throws IOException {
        this.transformToDomPrivileged(source, stylesheet, result);
        return true;
    }

    /**
     * Protected, so instances come only from subclasses or from code in the ice.xslt package.
     */
    protected XalanTransformer() {
    }
}
