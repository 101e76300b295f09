package ice.pilots.html4;

import ice.dombase.HTML;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Tag and attribute names and their ids, per namespace. In the HTML
 * namespace (3) the ids are those of ice.dombase.HTML and names are matched
 * without case; names of other namespaces get ids from NUM_TAGS and
 * NUM_ATTRS up as they are first seen. Namespaces: 0 none, 1 xml, 2 xmlns,
 * 3 XHTML, 4 XSLT, 5 generic XML; other URIs get ids from 6 up.
 */
public class Names {

    private static final String[] HTML_TAGS = new String[HTML.NUM_TAGS];
    private static final String[] HTML_ATTRS = new String[HTML.NUM_ATTRS];

    static {
        Field[] fields = HTML.class.getFields();
        for (int i = 0; i < fields.length; i++) {
            String n = fields[i].getName();
            try {
                if (n.startsWith("TAG_")) {
                    HTML_TAGS[fields[i].getInt(null)] = n.substring(4).toUpperCase();
                } else if (n.startsWith("ATTR_")) {
                    HTML_ATTRS[fields[i].getInt(null)] =
                        n.substring(5).toLowerCase().replace('_', '-');
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(n);
            }
        }
        HTML_TAGS[HTML.TEXT_NODE] = "#text";
    }

    private final Vector namespaces = new Vector();
    private final Hashtable tagIds = new Hashtable();
    private final Vector tagNames = new Vector();
    private final Vector tagSpaces = new Vector();
    private final Hashtable attrIds = new Hashtable();
    private final Vector attrNames = new Vector();
    private final Vector attrSpaces = new Vector();

    public Names() {
        namespaces.addElement("");
        namespaces.addElement("http://www.w3.org/XML/1998/namespace");
        namespaces.addElement("http://www.w3.org/2000/xmlns/");
        namespaces.addElement("http://www.w3.org/1999/xhtml");
        namespaces.addElement("http://www.w3.org/1999/XSL/Transform");
        namespaces.addElement("xml");
        for (int i = 0; i < HTML.NUM_TAGS; i++) {
            tagNames.addElement(HTML_TAGS[i]);
            tagSpaces.addElement(Integer.valueOf(i == 0 ? 0 : 3));
            if (HTML_TAGS[i] != null && i != HTML.TEXT_NODE) {
                tagIds.put("3:" + HTML_TAGS[i].toLowerCase(), Integer.valueOf(i));
            }
        }
        // embed shares the id of iframe; DOMBuilder tells them apart by the name
        tagIds.put("3:embed", Integer.valueOf(HTML.TAG_IFRAME));
        for (int i = 0; i < HTML.NUM_ATTRS; i++) {
            attrNames.addElement(HTML_ATTRS[i]);
            attrSpaces.addElement(Integer.valueOf(i == 0 ? 0 : 3));
            if (HTML_ATTRS[i] != null) {
                attrIds.put("3:" + HTML_ATTRS[i], Integer.valueOf(i));
            }
        }
    }

    /** The id of a namespace URI; an unknown one is added. */
    public synchronized int getNamespace(String uri) {
        if (uri == null) {
            return 0;
        }
        if (uri.equalsIgnoreCase("html") || uri.startsWith("-//W3C//DTD HTML")
            || uri.startsWith("-//W3C//DTD XHTML")) {
            return 3;
        }
        int i = namespaces.indexOf(uri);
        if (i < 0) {
            i = namespaces.size();
            namespaces.addElement(uri);
        }
        return i;
    }

    private static String key(int ns, String name) {
        return ns + ":" + (ns == 3 ? name.toLowerCase() : name);
    }

    /**
     * The id of a tag name in a namespace. An unknown name in the HTML
     * namespace gives -1; in others it is added.
     */
    public synchronized int getTagId(int ns, String name) {
        Integer id = (Integer) tagIds.get(key(ns, name));
        if (id != null) {
            return id.intValue();
        }
        if (ns == 3 || ns < 0 || name.length() == 0) {
            return -1;
        }
        int n = tagNames.size();
        tagNames.addElement(name);
        tagSpaces.addElement(Integer.valueOf(ns));
        tagIds.put(key(ns, name), Integer.valueOf(n));
        return n;
    }

    public int getTagId(int ns, char[] buf, int off, int len) {
        return getTagId(ns, new String(buf, off, len));
    }

    /** The id of an attribute name in a namespace; an unknown one is added. */
    public synchronized int getAttrId(int ns, String name) {
        Integer id = (Integer) attrIds.get(key(ns, name));
        if (id != null) {
            return id.intValue();
        }
        if (ns < 0 || name.length() == 0) {
            return -1;
        }
        int n = attrNames.size();
        attrNames.addElement(ns == 3 ? name.toLowerCase() : name);
        attrSpaces.addElement(Integer.valueOf(ns));
        attrIds.put(key(ns, name), Integer.valueOf(n));
        return n;
    }

    public synchronized String getTagName(int id) {
        return id >= 0 && id < tagNames.size() ? (String) tagNames.elementAt(id) : null;
    }

    public synchronized int getTagNamespaceId(int id) {
        return id >= 0 && id < tagSpaces.size() ? ((Integer) tagSpaces.elementAt(id)).intValue() : 0;
    }

    public synchronized String getTagNamespaceURI(int id) {
        return (String) namespaces.elementAt(getTagNamespaceId(id));
    }

    public synchronized String getAttrName(int id) {
        return id >= 0 && id < attrNames.size() ? (String) attrNames.elementAt(id) : null;
    }

    public synchronized int getAttrNamespaceId(int id) {
        return id >= 0 && id < attrSpaces.size() ? ((Integer) attrSpaces.elementAt(id)).intValue() : 0;
    }

    public synchronized String getAttrNamespaceURI(int id) {
        return (String) namespaces.elementAt(getAttrNamespaceId(id));
    }

    /** One more than the highest tag id given so far. */
    public synchronized int getNumTags() {
        return tagNames.size();
    }
}
