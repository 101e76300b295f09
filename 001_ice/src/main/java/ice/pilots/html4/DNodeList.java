/*
 * Keeps a cached, filtered list of the elements in a DOM subtree, for use from Java as an
 * HTMLCollection and NodeList and from scripts through DynamicList. Every public read compares the
 * document's mutation counter with the stamp saved at the last rebuild; on a mismatch, rebuild
 * walks the tree again and replaces both the ordered item vector and the name/id lookup table. The
 * filter keeps all elements, link elements, or one tag id, optionally only those carrying a given
 * attribute.
 */
package ice.pilots.html4;

import ice.storm.DynEnv;
import ice.storm.DynamicList;
import ice.util.Defs;
import ice.util.alg.HashArray;

import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.html.HTMLCollection;
import ice.dombase.HTML;

public class DNodeList
       extends DynamicList
       implements HTMLCollection, NodeList {

   /**
    * Document mutation count at the last rebuild; any difference makes every accessor rebuild
    * first.
    */
   private int mutationStamp;
   /**
    * Maps each name or id value to its element, or to a DFlatList when several elements share the
    * key.
    */
   private HashArray namedItems;
   private Vector items;
   private String nameAttribute = null;
   /**
    * ALL_TYPE, LINK_TYPE or a tag id resolved from the tag name in the constructor.
    */
   private int typeFilter;
   private DNode cursor;

   private DNode root;

   private static final int LINK_TYPE = -100;
   private static final int ALL_TYPE = 0;

   public static final String LINKS = "_links_";
   public static final String ALL = "*";


   /**
    * Builds a fresh list over the same root, filtered by tag name instead of this list's filter.
    */
   protected Object getSubList(String name, DynEnv env) {
      return new DNodeList(root, name);
   }

   protected Object getByName(String name, DynEnv env) {
      if (root.doc.getMutation() != mutationStamp) rebuild();
      return namedItems.get(name);
   }

   public Node namedItem(String name) {
      if (root.doc.getMutation() != mutationStamp) rebuild();
      Object o = namedItems.get(name);
      // A shared key yields a DFlatList, so only its first element is returned here.
      if (o instanceof DFlatList) {
         o = ((DFlatList) o).item(0);
      }
      return (Node) o;
   }

   public int getLength() {
      if (root.doc.getMutation() != mutationStamp) rebuild();
      return items.size();
   }

   protected Object getItem(int i, DynEnv env) {
      return item(i);
   }

   public Node item(int i) {
      if (root.doc.getMutation() != mutationStamp) rebuild();
      if (0 <= i && i < items.size()) return (Node) items.elementAt(i);
      else return null;
   }

   /**
    * Depth-first, document-order walk that also tests the root itself. Because && binds tighter
    * than ||, LINK_TYPE only admits the two link tags.
    */
   private void collectMatches(
      DNode node, Vector list, HashArray namedList) {
      if (node instanceof DElement) {
         DElement e = (DElement) node;
         // link lists accept only the tag ids 1 and 6
         boolean typeOk = (typeFilter == ALL_TYPE
                           || typeFilter == e.nameId
                           || typeFilter == LINK_TYPE
                           && (e.nameId == HTML.TAG_A ||
                              e.nameId == HTML.TAG_AREA));
         if (typeOk
             && (nameAttribute == null
                 || e.getAttribute(nameAttribute) != null)) {
            list.addElement(e);
            // An element with both a name and an id is entered under both keys.
            String id = DAllList.getIdValue(e);
            String name = e.getAttribute(HTML.ATTR_NAME);
            if (name != null) {
               DAllList.addEntry(namedList, name, e);
            }
            if (id != null) {
               DAllList.addEntry(namedList, id, e);
            }
         }
      }
      DNode child = node.getFirst();
      while (child != null) {
         collectMatches(child, list, namedList);
         child = child.next;
      }
   }

   /**
    * Fills new containers and assigns them only after the walk, then records the stamp so later
    * reads skip rebuilding until the document changes.
    */
   private void rebuild() {
      HashArray namedList = new HashArray(Defs.NO_SYNCHRONIZATION);
      Vector list = new Vector();
      collectMatches(root, list, namedList);
      namedList.sealObject();
      items = list;
      namedItems = namedList;
      mutationStamp = root.doc.getMutation();
   }

   /* package */ DNodeList(DNode root, String name, String nameAttr) {
      items = new Vector();
      namedItems = new HashArray();
      mutationStamp = 0;
      this.root = root;
      this.nameAttribute = nameAttr;
      // Compared by reference, so only the ALL and LINKS constants themselves select those modes;
      // any other string is looked up as a tag name.
      if (name == ALL) {
         typeFilter = ALL_TYPE;
      }
      else if (name == LINKS) {
         typeFilter = LINK_TYPE;
      }
      else {
         typeFilter = root.doc.names.getTagId(root.doc.parseMode, name);
      }
      rebuild();
   }
   
   /* package */ DNodeList(DNode root, String name) {
      this(root, name, null);
   }
}
