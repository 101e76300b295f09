/*
 * Presents the attributes of one element as a DOM NamedNodeMap and as a list that scripts can
 * index, look up by name and call methods on. The map stores nothing of its own: length, indexing,
 * lookup, setting and removal are all answered by the element it wraps. Script calls go through
 * nameToId. A negative id selects one of this map's six methods. Zero hands the request to
 * DynamicList.
 */
package ice.pilots.html4;

import ice.storm.DynEnv;
import ice.storm.DynamicList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class DAttrMap extends DynamicList implements NamedNodeMap
{
    /**
     * The attribute source for every read and write. It is set once by the constructor, so the map
     * always reflects the element's current attributes.
     */
    protected DElement element;

    /**
     * The three namespace-aware methods return null and change nothing.
     */
    public Node removeNamedItemNS(String namespaceURI, String localName)
    {
        // not supported
        return null;
    }

    public Node setNamedItemNS(Node arg)
    {
        // not supported
        return null;
    }

    public Node getNamedItemNS(String namespaceURI, String localName)
    {
        // not supported
        return null;
    }

    public int getLength()
    {
        return element.getAttributeCount();
    }

    public Node item(int index)
    {
        return element.getAttributeAt(index);
    }

    public Node removeNamedItem(String name)
    {
        // Converts the name to the element's attribute id before removing, so removal by name and
        // by id share one path.
        return element.removeAttributeById(element.getAttributeId(name), true);
    }
    
    public Node setNamedItem(Node arg)
    {
        // Only DAttr nodes are accepted. Any other Node returns null and leaves the element
        // unchanged.
        if (arg instanceof DAttr)
        {
            return element.setAttributeNode2((DAttr) arg, true);
        }
        else
        {
            return null;
        }
    }
    
    public Node getNamedItem(String name)
    {
        return element.getAttributeNode(name);
    }
    
    /**
     * DynamicList hook for name lookups such as map.foo. It resolves the name as an attribute
     * name.
     */
    protected Object getByName(String name, DynEnv env)
    {
        return getNamedItem(name);
    }

    /**
     * DynamicList hook for numeric indexing. It uses the same index order as item.
     */
    protected Object getItem(int index, DynEnv env)
    {
        return item(index);
    }

    protected DAttrMap(DElement p_element)
    {
        element = p_element;
    }
    
    /**
     * Every id is negative, so a negative result from nameToId means a method name and 0 means no
     * match.
     */
    private static final int ID_REMOVE_NAMED_ITEM_NS = -6;
    private static final int ID_REMOVE_NAMED_ITEM = -5;
    private static final int ID_SET_NAMED_ITEM_NS = -4;
    private static final int ID_SET_NAMED_ITEM = -3;
    private static final int ID_GET_NAMED_ITEM_NS = -2;
    private static final int ID_GET_NAMED_ITEM = -1;
    /**
     * Narrows the match by length and then by first character, then confirms the full name. For
     * example, "getNamedItem" has length 12 and starts with 'g', so it gives -1. "getNamedItex"
     * reaches the same candidate but fails equals and gives 0.
     */
    private static int nameToId(String hotCopy)
    {
        int result = 0;
        String i = null;
        switch (hotCopy.length())
        {
            case 12:
            {   
                switch (hotCopy.charAt(0))
                {
                    case 'g':
                        i = "getNamedItem";
                        result = ID_GET_NAMED_ITEM;
                        break;
                    case 's':
                        i = "setNamedItem";
                        result = ID_SET_NAMED_ITEM;
                        break;
                }
                break;
            }
            case 14:
            {   
                switch (hotCopy.charAt(0))
                {
                    case 'g':
                        i = "getNamedItemNS";
                        result = ID_GET_NAMED_ITEM_NS;
                        break;
                    case 's':
                        i = "setNamedItemNS";
                        result = ID_SET_NAMED_ITEM_NS;
                        break;
                }
                break;
            }
            case 15:
                i = "removeNamedItem";
                result = ID_REMOVE_NAMED_ITEM;
                break;
            case 17:
                i = "removeNamedItemNS";
                result = ID_REMOVE_NAMED_ITEM_NS;
                break;
        }
        // The identity test is a shortcut when the same string object is passed. The equals test
        // covers every other string.
        if (i != null && (i == hotCopy || i.equals(hotCopy)))
        {
            return result;
        }
        return 0;
    }

    /**
     * Converts script arguments through env before each DOM call. An id with no case returns env's
     * wrapped void.
     */
    private Object callById(int id, Object[] args, DynEnv env)
    {
        switch (id)
        {
            case ID_REMOVE_NAMED_ITEM_NS:
            {
                return removeNamedItemNS(env.toStr(args, 0), env.toStr(args, 1));
            }
            case ID_REMOVE_NAMED_ITEM:
            {
                return removeNamedItem(env.toStr(args, 0));
            }
            case ID_SET_NAMED_ITEM_NS:
            {
                return setNamedItemNS((Node)env.toNative(args, 0));
            }
            case ID_SET_NAMED_ITEM:
            {
                return setNamedItem((Node)env.toNative(args, 0));
            }
            case ID_GET_NAMED_ITEM_NS:
            {
                return getNamedItemNS(env.toStr(args, 0), env.toStr(args, 1));
            }
            case ID_GET_NAMED_ITEM:
            {
                return getNamedItem(env.toStr(args, 0));
            }
        }
        return env.wrapVoid();
    }
    
    public Object execDynamicMethod(String name, Object[] args, DynEnv env)
    {
        int id = nameToId(name);
        if (id < 0)
        {
            return callById(id, args, env);
        }
        else
        {
            return super.execDynamicMethod(name, args, env);
        }
    }

    public int setDynamicValue(String name, Object value, DynEnv env)
    {
        int id = nameToId(name);
        if (id < 0)
        {
            // Assigning to one of the method names returns 2 and stores nothing. Any other name is
            // passed to the superclass.
            return 2;
        }
        return super.setDynamicValue(name, value, env);
    }
    
    public Object getDynamicValue(String name, DynEnv env)
    {
        int id = nameToId(name);
        if (id < 0)
        {
            // Reading a method name yields a method wrapped by env for this map and that name, not
            // the result of calling it.
            return env.wrapMethod(this, name);
        }
        else
        {
            return super.getDynamicValue(name, env);
        }
    }
}
