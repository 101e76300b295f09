/*
 * An array-backed NodeList that holds exactly the nodes appended through addNode, in the order
 * they were appended. It has no name lookup. Indexing outside 0..size-1 returns null.
 */
package ice.pilots.html4;

import ice.storm.DynEnv;
import ice.storm.DynamicList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DFlatList extends DynamicList implements NodeList
{
    /**
     * Starts with room for four nodes and doubles when full.
     */
    private DNode[] nodes = new DNode[4];
    private int size;


    public int getLength()
    {
        return size;
    }

    protected Object getByName(String name, DynEnv env)
    {
        return null;
    }

    protected Object getItem(int index, DynEnv env)
    {
        return item(index);
    }

    public Node item(int index)
    {
        if (index >= 0 && index < size)
        {
            return nodes[index];
        }
        else
        {
            return null;
        }
    }

    // non interface method
    int indexOfNode(DNode node)
    {
        // Compares by identity, not equals. It returns -1 when the node is absent.
        for (int i = 0; i != size; i++)
        {
            if (nodes[i] == node)
            {
                return i;
            }
        }
        return -1;
    }

    void addNode(DNode node)
    {
        int sz = size;
        // Grows only when every slot is used, for example from 4 to 8 to 16.
        if (sz == nodes.length)
        {
            DNode[] temp = new DNode[sz * 2];
            System.arraycopy(nodes, 0, temp, 0, sz);
            nodes = temp;
        }
        nodes[sz] = node;
        ++ size;
    }

    DFlatList()
    {
        size = 0;
    }
}
