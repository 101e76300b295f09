package ice.pilots.html4;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Node;

/**
 * Document fragment dynamic node implementation
 */
public class DFragment extends DNode implements DocumentFragment
{
    /**
     * Name and type are fixed DOM values for every fragment.
     */
    public String getNodeName()
    {
        return "#document-fragment";
    }

    /**
     * The type of this node, as defined by the DOM.
     */
    public short getNodeType()
    {
        return Node.DOCUMENT_FRAGMENT_NODE;
    }

    protected DFragment(DDocument doc)
    {
        super(doc, 0);
    }
}
