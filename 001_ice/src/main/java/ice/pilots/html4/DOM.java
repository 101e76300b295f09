/*
 * Implements DOMImplementation, creating documents, HTML skeleton documents, style sheets and
 * embedded parsed documents. It also exposes five of these methods to scripts: nameToId maps a
 * property name to a negative builtin id, and the DynamicObject overrides dispatch those ids to
 * invokeBuiltin. There is at most one DOM per PageData, created lazily or installed once through
 * the StormBase-based static methods. withDocument hands out shallow clones bound to a specific
 * document. The older static accessors that take no StormBase always throw.
 */
package ice.pilots.html4;

import ice.debug.Debug;
import ice.dombase.LexBase;
import ice.storm.DynEnv;
import ice.storm.DynamicObject;
import ice.storm.StormBase;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.css.CSSStyleSheet;
import org.w3c.dom.html.HTMLDocument;
import ice.dombase.HTML;

/**
 * DOM implementation + factories.
 **/

public class DOM extends DynamicObject 
                 implements Cloneable, DOMImplementation {

   /**
    * Builtin ids are negative because nameToId returns 0 for names it does not know, and callers
    * test for a result below zero.
    */
   private static final int ID_CREATE_CSS_STYLESHEET  = -1;
   
   private static final int ID_CREATE_DOCUMENT         = -2;
   
   private static final int ID_CREATE_DOCUMENT_TYPE    = -3;
   
   private static final int ID_CREATE_HTML_DOCUMENT    = -4;
   
   private static final int ID_HAS_FEATURE             = -5;

   /**
    * Document this instance is bound to; methods that read document.pilot need it non-null.
    */
   DDocument document;
   PageData stormState;

   //
   // Dynamic methods
   //

   private static int nameToId(String stormName) {
      String javaName = null;
      int id = 0;
      switch (stormName.length()) {
      case 10:
         javaName = "hasFeature";
         id = ID_HAS_FEATURE;
         break;
      case 14:
         id = ID_CREATE_DOCUMENT;
         javaName = "createDocument";
         break;
      case 18:
         char ch = stormName.charAt(6);
         if (ch == 'D') {
            javaName = "createDocumentType";
            id = ID_CREATE_DOCUMENT_TYPE;
         }
         else if (ch == 'H') {
            javaName = "createHTMLDocument";
            id = ID_CREATE_HTML_DOCUMENT;
         }
         break;
      case 19:
         javaName = "createCSSStyleSheet";
         id = ID_CREATE_CSS_STYLESHEET;
         break;
      }
      return (javaName != null && (javaName == stormName || javaName.equals(stormName)))?
         id : 0;
   }

   /**
    * Converts the script arguments by position into Java types and wraps boolean results for the
    * script environment; an unknown id yields the environment's void value.
    */
   private Object invokeBuiltin(int id, Object[] args, DynEnv eEnv) {
      switch (id) {
         case ID_CREATE_CSS_STYLESHEET:
            return createCSSStyleSheet(
               eEnv.toStr(args, 0),
               eEnv.toStr(args, 1));
         case ID_CREATE_DOCUMENT:
            return createDocument(
               eEnv.toStr(args, 0),
               eEnv.toStr(args, 1),
               (DocumentType) eEnv.toNative(args, 2));
         case ID_CREATE_DOCUMENT_TYPE:
            return createDocumentType(
               eEnv.toStr(args, 0),
               eEnv.toStr(args, 1),
               eEnv.toStr(args, 2),
               eEnv.toStr(args, 3));
         case ID_CREATE_HTML_DOCUMENT:
            return createHTMLDocument(
               eEnv.toStr(args, 0));
         case ID_HAS_FEATURE:
            return eEnv.wrapBoolean(hasFeature(
               eEnv.toStr(args, 0),
               eEnv.toStr(args, 1)));
         default:
            return eEnv.wrapVoid();
      }
   }

   public Object execDynamicMethod(String stormName, Object[] args, DynEnv eEnv) {
      int id = nameToId(stormName);
      if (id < 0) {
	 return invokeBuiltin(id, args, eEnv);
      } 
      return super.execDynamicMethod(stormName, args, eEnv);
   }

   public int setDynamicValue(String stormName, Object value, DynEnv eEnv) {
      // Assignments to builtin method names go no further and return 2; all other names go to the
      // superclass.
      return (nameToId(stormName) < 0)?
         2 : super.setDynamicValue(stormName, value, eEnv);
   }

   public Object getDynamicValue(String stormName, DynEnv eEnv) {
      // Reading a builtin name returns a callable wrapper, so scripts can invoke these methods as
      // properties.
      return (nameToId(stormName)<0)?
         eEnv.wrapMethod(this, stormName)
            : super.getDynamicValue(stormName, eEnv);
   }

   public DocumentType createDocumentType(String qualifiedName,
                                          String publicId,
                                          String systemId) {
      return null;
   }

   public boolean hasFeature(String feature, String version) {
      // A null or unrecognised version counts as the highest depth. For example, ("Core", "1.0")
      // has depth 1 and returns false, but ("HTML", "1.0") fails the level-2 test and then matches
      // the case-insensitive "html" test, returning true.
      int depth = version == null? Integer.MAX_VALUE:
                  version.equals("1.0")? 1:
                  version.equals("2.0")? 2:
                  Integer.MAX_VALUE;

      if (feature.equals("Core")) {
         if (depth >= 2) {
            return true;
         }
      } else if (feature.equals("Views")) {
         if (depth >= 2) {
            return true;
         }
      } else if (feature.equals("Events")) {
         if (depth >= 2) {
            return true;
         }
      } else if (feature.equals("StyleSheets")) {
         if (depth >= 2) {
            return true;
         }
      } else if (feature.equals("CSS")) {
         if (depth >= 2) {
            return true;
         }
      } else if (feature.equals("HTML")) {
         if (depth >= 2) {
            return true;
         }
      }

      if (feature.equalsIgnoreCase("xml")) {
         if (depth >= 1) {
            return true;
         }
      } else if (feature.equalsIgnoreCase("html")) {
         if (depth >= 1) {
            return true;
         }
      }

      return false;
   }

   public DDocument createDDocument(
      ThePilot pilot, boolean htmlMode) {
      DDocument doc = new DDocument(pilot, this);
      doc.setHtmlMode(htmlMode);
      return doc;
   }

   public Document createDocument(String namespaceURI,
                                            String qualifiedName,
                                            DocumentType doctype) {
      // Always builds a non-HTML-mode document. A namespace URI is turned into a parse mode
      // through the page's name table, and a null URI gives parse mode 0.
      DDocument ddoc = createDDocument(document.pilot, false);
      if (namespaceURI != null) {
         ddoc.parseMode = stormState.names.getNamespace(namespaceURI);
      }
      else {
          ddoc.parseMode = 0;
      }
      return ddoc;
   }

   public DocumentType createDocumentType(String qualifiedName, 
                                          String publicId, 
                                          String systemId, 
                                          String internalSubset) {
      return null;
   }

   public DStyleDeclaration createDStyleDeclaration(DCSSRule rule, DElement elem) {
      return new DStyleDeclaration(this, rule, elem);
   }

   public DStyleSheet createDStyleSheet(int type, 
                                        DNode owner, 
                                        DStyleSheet parent, 
                                        DCSSRule rule) {
      return new DStyleSheet(type, owner, parent, rule);
   }

   public CSSStyleSheet createCSSStyleSheet(
      String title, String media) {
      // Builds a standalone sheet; the title is only set when one is given.
      DStyleSheet ss = createDStyleSheet(3,
                                         null, // Standalone sheet
                                         null, // No parent sheet either
                                         null); // And no rule
      if (title != null) ss.setTitle(title);
      return ss;
   }

   public HTMLDocument createHTMLDocument(String title) {
      // The pilot comes from the bound document when there is one, so this also works on an
      // unbound DOM.
      DDocument ddoc = createDDocument(
	 (document != null) ? document.pilot : null, true);
      // tag ids: 43 html, 86 title, 41 head, 13 body
      DNode html = ddoc.newElement(HTML.TAG_HTML);
      DNode t = ddoc.newElement(HTML.TAG_TITLE);
      DNode head = ddoc.newElement(HTML.TAG_HEAD);
      DNode body = ddoc.newElement(HTML.TAG_BODY);
      // A null title still produces a title element, holding an empty text node.
      if (title == null) title = "";
      t.addChild(ddoc.createText(title));
      head.addChild(t);
      html.addChild(head);
      html.addChild(body);
      ddoc.addChild(html);
      return ddoc;
   }

   public DDocument parseEmbeddedDocumentFromReader(Reader r)
     throws IOException 
   {
      // The lexer feeds tokens to a DOMBuilder that fills the new non-HTML-mode document; parse
      // blocks until the reader is consumed.
      DDocument doc = createDDocument(document.pilot, false);
      LexBase lexer = new Lex2(new DOMBuilder(doc, null));
      lexer.setReader(r);
      lexer.parse();
      return doc;
   }

   public DDocument parseEmbeddedDocumentFromString(String s) {
      Reader r = new StringReader(s);
      try {
         return parseEmbeddedDocumentFromReader(r);
      } catch (IOException ex) {
         Debug.bug();
         return null;
      }
   }
   
   protected DDocument getDocument() {
      return this.document;
   }
   
   protected void clearDocument() {
      this.document = null;
   }
   
   /**
    * Shallow clone through Object.clone, so the copy shares stormState; its document is cleared so
    * that it is never bound to the original's document.
    */
   protected final DOM copy() {
       DOM copy;
       try {
           copy = (DOM)super.clone();
       }
       catch (CloneNotSupportedException e) {
           copy = null;
       }
       copy.clearDocument();
       return copy;
   }
   
   DOM withDocument(DDocument doc) {
       DOM cop = this.copy();
       cop.document = doc;
       return cop;
   }

   final PageData getState() {
      return stormState;
   }

   protected DOM() {
   }

   public static void setTransformerFactory(TransformerFactory tf) {
      throw new
	 RuntimeException("Upgrade your code to use DOM.setTransformerFactory(StormBase, factory)");
   }

   public static TransformerFactory getTransformerFactory() {
      throw new
	 RuntimeException("Upgrade your code to use DOM.getTransformerFactory(StormBase)");
   }

   public static void setTransformFactory(StormBase base,
					  TransformerFactory factory) {
      PageData pd = PageData.instanceFor(base);
      // The factory can be set only once per page: a null factory or a second call throws
      // IllegalArgumentException.
      if (factory != null && pd.transformerFactory == null) {
	 pd.transformerFactory = factory;
      } else {
	 throw new IllegalArgumentException();
      }
   }

   TransformerFactory transformFactory() {
      return this.stormState.transformerFactory;
   }

   public static TransformerFactory getTransformFactory(StormBase base) {
      // Creates the page's DOM if it does not exist yet; the factory it returns is null until
      // setTransformFactory has been called.
      DOM dom = DOM.getInstance(base);
      return dom.transformFactory();
   }

   public static DOM getInstance() {
      throw new 
        RuntimeException("Upgrade your code to use DOM.getInstance(StormBase)");
   }

   public static void setInstance(DOM dom) {
      throw new
	 RuntimeException("Upgrade your code to use DOM.setInstance(StormBase, DOM)");
   }

   /**
    * Lazily creates the page's DOM and links it both ways, so the DOM's stormState and the page's
    * dom field always point to each other.
    */
   static DOM getOrCreateInstance(PageData pd) {
      DOM dom = pd.dom;
      if (dom == null) {
	 dom = new DOM();
	 dom.stormState = pd;
	 pd.dom = dom;
      }
      return dom;
   }

   public static DOM getInstance(StormBase base) {
      PageData pd = PageData.instanceFor(base);
      return getOrCreateInstance(pd);
   }

   public static void setInstance(StormBase base, DOM dom) {
      PageData pd = PageData.instanceFor(base);
      // Installing succeeds only for a non-null DOM on a page that has none yet; otherwise it
      // throws IllegalArgumentException.
      if (dom != null && pd.dom == null) {
	 dom.stormState = pd;
	 pd.dom = dom;
      } else {
	 throw new IllegalArgumentException();
      }
   }

   public Object getFeature(String feature, String version) {
      // Returns this DOM itself as the feature object whenever hasFeature accepts the pair.
      return hasFeature(feature, version) ? this : null;
   }
}
