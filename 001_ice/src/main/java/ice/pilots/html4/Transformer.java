package ice.pilots.html4;

import java.io.IOException;
import java.io.Writer;

import org.w3c.dom.Node;

/**
 * Declare a common interface for xslt transformers.
 */
public interface Transformer 
{
   /**
    * The two overloads differ only in the output target: a character stream or a DOM node.
    */
   boolean transform(Node doc, Node style, Writer out) throws IOException;
   boolean transform(Node doc, Node style, Node out) throws IOException;
}
