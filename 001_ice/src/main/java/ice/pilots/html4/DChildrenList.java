/*
 * A live view of a node's direct children that is re-read on every call, so it reflects later
 * insertions and removals. An optional tag filter restricts which children count. It is stored as
 * a tag id, and 0 means no filter. Length, indexing and name lookup each walk the parent's sibling
 * chain from first through next.
 */
package ice.pilots.html4;

import ice.storm.DynEnv;
import ice.storm.DynamicList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Dynamic live node collection implementation for children elements
 */
public class DChildrenList extends DynamicList implements NodeList
{
    DNode parentNode;
    /**
     * Zero disables filtering. Any other value is a tag id compared with each child's nameId.
     */
    int filterType = 0;


    /**
     * Named access on this list returns a new list over the same parent, filtered by key as a tag
     * name.
     */
    protected Object getNamedItem2(String key, DynEnv env)
    {
        DChildrenList filtered = new DChildrenList(parentNode, key);
        return filtered;
    }

    /**
     * Returns the first element child that passes the filter and whose id-or-name equals name
     * exactly. Non-element children are skipped.
     */
    protected Object getByName(String name, DynEnv env)
    {
        for (DNode n = parentNode.first; n != null; n = n.next)
        {
            if (filterType != 0 && filterType != n.nameId)
            {
                continue;
            }
            if (n instanceof DElement)
            {
                String idOrName = ((DElement) n).getIdOrName();
                if (idOrName != null && idOrName.equals(name))
                {
                    return n;
                }
            }
        }
        return null;
    }

    protected Object getItem(int index, DynEnv env)
    {
        return item(index);
    }

    /**
     * The index counts only children that pass the filter. With a filter for one tag, index 1
     * returns the second child with that tag. A negative index never reaches 0, so it returns
     * null, as does an index past the end.
     */
    public Node item(int index)
    {
        for (DNode n = parentNode.first; n != null; n = n.next)
        {
            if (filterType == 0 || filterType == n.nameId)
            {
                if (index == 0)
                {
                    return n;
                }
                index --;
            }
        }
        return null;
    }

    public int getLength()
    {
        int length = 0;
        for (DNode n = parentNode.first; n != null; n = n.next)
        {
            if (filterType == 0 || filterType == n.nameId)
            {
                length ++;
            }
        }
        return length;
    }

    protected DChildrenList(DNode node, String name)
    {
        parentNode = node;
        if (name == null || "*".equals(name))
        {
            filterType = 0;
        }
        else
        {
            // The tag id is resolved once, using the document's parse mode, so the filter does not
            // follow later renames of that mode.
            filterType = parentNode.doc.names.getTagId(parentNode.doc.parseMode, name);
        }
    }

    protected DChildrenList(DNode node)
    {
        this(node, null);
    }
}
