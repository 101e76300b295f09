/*
 * Serves as the root of an HTML or XML node tree and exposes it both through the W3C document
 * interfaces and to scripts as dynamic properties and methods. Script access goes through
 * nameToId, where a negative id is a method run by invokeById, a positive id is a property handled
 * by getProperty or setProperty, and zero falls back to DNode. Parsing, loading and XSL transforms
 * all pass text through Lex2 and a DOMBuilder. The builder fills the single root held in
 * documentElement, and processTree then runs the scripts and style sheets of the new tree. Events
 * go out through fireEvent: a capture pass from the pilot's persistent listeners down the
 * ancestors, a bubbling pass from the target up with inline handler attributes, then the default
 * handler. State changes bump a mutation counter, and reset() drops the lazily built collections
 * so the document can be reused.
 */
package ice.pilots.html4;

import com.borland.primetime.help.viewer.DefaultTransform;

import ice.debug.Debug;
import ice.dombase.LexBase;
import ice.storm.ContentLoader;
import ice.storm.DynEnv;
import ice.storm.DynamicObject;
import ice.storm.Pilot;
import ice.storm.Viewport;
import ice.util.Defs;
import ice.util.alg.HashArray;
import ice.util.encoding.CharIO;
import ice.util.net.CookieSet;
import ice.util.security.BoxedCode;
import ice.util.security.ProxyException;
import ice.util.security.SecurityKit;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.BreakIterator;
import java.util.Locale;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;
import org.w3c.dom.events.DocumentEvent;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.html.HTMLCollection;
import org.w3c.dom.html.HTMLDocument;
import org.w3c.dom.html.HTMLElement;
import org.w3c.dom.stylesheets.DocumentStyle;
import org.w3c.dom.stylesheets.StyleSheetList;
import org.w3c.dom.views.AbstractView;
import org.w3c.dom.views.DocumentView;
import ice.dombase.HTML;

public class DDocument extends DNode implements DocumentView, DocumentEvent, DocumentStyle, HTMLDocument, Document {

    /**
     * Delegates to the pilot, so it needs a document built with a pilot.
     */
    public String[] getSearchWords(){ return pilot.getSearchWords(); }

  public static boolean STRICT = false;

  /**
   * The sign of each id selects the dispatch path: positive ids are readable or writable
   * properties, negative ids are callable methods, and nameToId returns zero for names not listed
   * here.
   */
  private static final int
    ID_WIDTH = 38,
    ID_VLINK_COLOR = 37,
    ID_URL = 36,
    ID_TITLE = 35,
    ID_SRC = 33,
    ID_STYLE_SHEETS = 34,
    ID_SELECTION = 32,
    ID_REFERRER = 31,
    ID_REASON = 30,
    ID_PARSE_ERROR = 29,
    ID_NODE_TYPE = 28,
    ID_NODE_NAME = 27,
    ID_MAPS = 26,
    ID_LOCATION = 25,
    ID_LINKS = 24,
    ID_LINK_COLOR = 23,
    ID_LAST_MODIFIED = 22,
    ID_IMPLEMENTATION = 21,
    ID_IMAGES = 20,
    ID_HEIGHT = 19,
    ID_HEAD = 18,
    ID_FRAMES = 17,
    ID_FORMS = 16,
    ID_FG_COLOR = 15,
    ID_ERROR_CODE = 14,
    ID_DOMAIN = 13,
    ID_DOCUMENT_ELEMENT = 12,
    ID_DOCTYPE = 11,
    ID_DEFAULT_VIEW = 10,
    ID_DEFAULT_CHARSET = 9,
    ID_COOKIE = 8,
    ID_BODY = 7,
    ID_BG_COLOR = 6,
    ID_APPLETS = 5,
    ID_ANCHORS = 4,
    ID_ALL = 3,
    ID_ALINK_COLOR = 2,
    ID_ASYNC = 1,

    ID_ADD_STYLE_SHEET = -1,
    ID_CLEAR = -2,
    ID_CLOSE = -3,
    ID_CREATE_ATTRIBUTE = -4,
    ID_CREATE_ATTRIBUTE_NS = -5,
    ID_CREATE_CDATA_SECTION = -6,
    ID_CREATE_COMMENT = -7,
    ID_CREATE_DOCUMENT_FRAGMENT = -8,
    ID_CREATE_ELEMENT = -9,
    ID_CREATE_ELEMENT_NS = -10,
    ID_CREATE_ELEMENT_WITH_NAMESPACE = -11,
    ID_CREATE_ENTITY_REFERENCE = -12,
    ID_CREATE_EVENT = -13,
    ID_CREATE_PROCESSING_INSTRUCTION = -14,
    ID_CREATE_TEXT_NODE = -15,
    ID_GET_ELEMENT_BY_ID = -16,
    ID_GET_ELEMENTS_BY_NAME = -17,
    ID_GET_ELEMENTS_BY_TAG_NAME = -18,
    ID_GET_ELEMENTS_BY_TAG_NAME_NS = -19,
    ID_IMPORT_NODE = -20,
    ID_LOAD = -21,
    ID_LOAD_XML = -22,
    ID_OPEN = -23,
    ID_REMOVE_STYLE_SHEET = -24,
    ID_RESOLVE_URL = -25,
    ID_TRANSFORM_NODE = -26,
    ID_TRANSFORM_NODE_TO_OBJECT = -27,
    ID_WRITE = -28,
    ID_WRITELN = -29,
    ID_GET_BG_COLOR = -30,
    ID_SET_BG_COLOR = -31;

  /**
   * Updated only by setCharsetId, which leaves it unchanged when given a null charset name.
   */
  int charsetId;
  /**
   * One shared instance, returned and retyped by createDOMEvent for the HTML.TAG_DIR type, so a
   * caller that keeps it across a later request of that type sees its fields overwritten.
   */
  private final DMutationEvent mutationEvent = new DMutationEvent(this, 25);

  /**
   * While set, transformIfNeeded returns at once; applyDefaultTransform and transformIfNeeded
   * clear it in finally blocks so a failed transform does not leave it on.
   */
  boolean transforming;

  // set once an XML document has gone through a transform
  boolean needsRender;

  /**
   * Picks one candidate by key length and then a single distinguishing character, then confirms
   * with a full comparison. For "title" (length 5, third char 't') it gives 35; for "cloze" the
   * third char 'o' proposes "close", the full compare fails, and it returns 0. An empty key or any
   * length with no case also gives 0; a null key throws.
   */
  private static int nameToId(String key) {
    int f = 0;
    String match = null;

    switch (key.length()) {
    case 3:
      switch (key.charAt(0)) {
      case 'a':
        f = ID_ALL;
        match = "all";
        break;
      case 'S':
        f = ID_SRC;
        match = "SRC";
        break;
      case 'U':
        f = ID_URL;
        match = "URL";
        break;
      }
      break;

    case 4:
      switch (key.charAt(0)) {
      case 'b':
        f = ID_BODY;
        match = "body";
        break;
      case 'h':
        f = ID_HEAD;
        match = "head";
        break;
      case 'l':
        f = ID_LOAD;
        match = "load";
        break;
      case 'm':
        f = ID_MAPS;
        match = "maps";
        break;
      case 'o':
        f = ID_OPEN;
        match = "open";
        break;
      }
      break;

    case 5:
      // Within length 5 the third character is the one that differs across all eight names, so the
      // switch uses index 2 rather than the first letter.
      switch (key.charAt(2)) {
      case 'e':
        f = ID_CLEAR;
        match = "clear";
        break;
      case 'o':
        f = ID_CLOSE;
        match = "close";
        break;
      case 'y':
        f = ID_ASYNC;
        match = "async";
        break;
      case 'r':
        f = ID_FORMS;
        match = "forms";
        break;
      case 't':
        f = ID_TITLE;
        match = "title";
        break;
      case 'i':
        f = ID_WRITE;
        match = "write";
        break;
      case 'n':
        f = ID_LINKS;
        match = "links";
        break;
      case 'd':
        f = ID_WIDTH;
        match = "width";
        break;
      }
      break;

    case 6:
      switch (key.charAt(0)) {
      case 'c':
        f = ID_COOKIE;
        match = "cookie";
        break;
      case 'r':
        f = ID_REASON;
        match = "reason";
        break;
      case 'd':
        f = ID_DOMAIN;
        match = "domain";
        break;
      case 'f':
        f = ID_FRAMES;
        match = "frames";
        break;
      case 'h':
        f = ID_HEIGHT;
        match = "height";
        break;
      case 'i':
        f = ID_IMAGES;
        match = "images";
        break;
      }
      break;

    case 7:
      switch (key.charAt(0)) {
      case 'b':
        f = ID_BG_COLOR;
        match = "bgColor";
        break;
      case 'a':
        switch (key.charAt(1)) {
        case 'n':
          f = ID_ANCHORS;
          match = "anchors";
          break;
        case 'p':
          f = ID_APPLETS;
          match = "applets";
          break;
        }
        break;
      case 'w':
        f = ID_WRITELN;
        match = "writeln";
        break;
      case 'f':
        f = ID_FG_COLOR;
        match = "fgColor";
        break;
      case 'd':
        f = ID_DOCTYPE;
        match = "doctype";
        break;
      case 'l':
        f = ID_LOAD_XML;
        match = "loadXML";
        break;
      }
      break;

    case 8:
      // The eight-letter names share prefixes such as "node", so the fifth character is the one
      // that tells them apart.
      switch (key.charAt(4)) {
      case 't':
        f = ID_LOCATION;
        match = "location";
        break;
      case 'N':
        f = ID_NODE_NAME;
        match = "nodeName";
        break;
      case 'T':
        f = ID_NODE_TYPE;
        match = "nodeType";
        break;
      case 'r':
        f = ID_REFERRER;
        match = "referrer";
        break;
      }
      break;

    case 9:
      switch (key.charAt(0)) {
      case 'e':
        f = ID_ERROR_CODE;
        match = "errorCode";
        break;
      case 'l':
        f = ID_LINK_COLOR;
        match = "linkColor";
        break;
      case 's':
        f = ID_SELECTION;
        match = "selection";
        break;
      }
      break;

    case 10:
      switch (key.charAt(0)) {
      case 'a':
        f = ID_ALINK_COLOR;
        match = "alinkColor";
        break;
      case 's':
        f = ID_SET_BG_COLOR;
        match = "setBGColor";
        break;
      case 'v':
        f = ID_VLINK_COLOR;
        match = "vlinkColor";
        break;
      case 'g':
        f = ID_GET_BG_COLOR;
        match = "getBGColor";
        break;
      case 'i':
        f = ID_IMPORT_NODE;
        match = "importNode";
        break;
      case 'r':
        f = ID_RESOLVE_URL;
        match = "resolveURL";
        break;
      case 'p':
        f = ID_PARSE_ERROR;
        match = "parseError";
        break;
      }
      break;

    case 11:
      switch (key.charAt(0)) {
      case 's':
        f = ID_STYLE_SHEETS;
        match = "styleSheets";
        break;
      case 'c':
        f = ID_CREATE_EVENT;
        match = "createEvent";
        break;
      case 'd':
        f = ID_DEFAULT_VIEW;
        match = "defaultView";
        break;
      }
      break;

    case 12:
      f = ID_LAST_MODIFIED;
      match = "lastModified";
      break;

    case 13:
      // The thirteen-letter names mostly start with "create" or "transform", so index 6 is where
      // they first differ.
      switch (key.charAt(6)) {
      case 'o':
        f = ID_TRANSFORM_NODE;
        match = "transformNode";
        break;
      case 'C':
        f = ID_CREATE_COMMENT;
        match = "createComment";
        break;
      case 'E':
        f = ID_CREATE_ELEMENT;
        match = "createElement";
        break;
      case 'l':
        f = ID_ADD_STYLE_SHEET;
        match = "addStyleSheet";
        break;
      }
      break;

    case 14:
      switch (key.charAt(0)) {
      case 'i':
        f = ID_IMPLEMENTATION;
        match = "implementation";
        break;
      case 'c':
        f = ID_CREATE_TEXT_NODE;
        match = "createTextNode";
        break;
      case 'd':
        f = ID_DEFAULT_CHARSET;
        match = "defaultCharset";
        break;
      case 'g':
        f = ID_GET_ELEMENT_BY_ID;
        match = "getElementById";
        break;
      }
      break;

    case 15:
      switch (key.charAt(6)) {
      case 'n':
        f = ID_DOCUMENT_ELEMENT;
        match = "documentElement";
        break;
      case 'A':
        f = ID_CREATE_ATTRIBUTE;
        match = "createAttribute";
        break;
      case 'E':
        f = ID_CREATE_ELEMENT_NS;
        match = "createElementNS";
        break;
      }
      break;

    case 16:
      f = ID_REMOVE_STYLE_SHEET;
      match = "removeStyleSheet";
      break;

    case 17:
      switch (key.charAt(0)) {
      case 'c':
        f = ID_CREATE_ATTRIBUTE_NS;
        match = "createAttributeNS";
        break;
      case 'g':
        f = ID_GET_ELEMENTS_BY_NAME;
        match = "getElementsByName";
        break;
      }
      break;

    case 18:
      f = ID_CREATE_CDATA_SECTION;
      match = "createCDATASection";
      break;

    case 20:
      f = ID_GET_ELEMENTS_BY_TAG_NAME;
      match = "getElementsByTagName";
      break;

    case 21:
      switch (key.charAt(0)) {
      case 't':
        f = ID_TRANSFORM_NODE_TO_OBJECT;
        match = "transformNodeToObject";
        break;
      case 'c':
        f = ID_CREATE_ENTITY_REFERENCE;
        match = "createEntityReference";
        break;
      }
      break;

    case 22:
      switch (key.charAt(0)) {
      case 'g':
        f = ID_GET_ELEMENTS_BY_TAG_NAME_NS;
        match = "getElementsByTagNameNS";
        break;
      case 'c':
        f = ID_CREATE_DOCUMENT_FRAGMENT;
        match = "createDocumentFragment";
        break;
      }
      break;

    case 26:
      f = ID_CREATE_ELEMENT_WITH_NAMESPACE;
      match = "createElementWithNameSpace";
      break;

    case 27:
      f = ID_CREATE_PROCESSING_INSTRUCTION;
      match = "createProcessingInstruction";
      break;
    }

    // A candidate chosen by length and one character can still be wrong, so without this check any
    // same-length key with that character would reach a member it does not name.
    if (match != null) {
      // The identity test is a fast path for keys that are the same interned literal; otherwise
      // equals decides.
      if (match != key && !match.equals(key)) {
        return 0;
      }
    }

    return f;
  }


  /**
   * Converts script arguments by position with the env helpers, runs the member for a method id
   * and returns its result. Methods with no result, and unknown ids, return env.wrapVoid().
   * IOException from the loaders propagates to execDynamicMethod, which converts it into a script
   * exception.
   */
  private Object invokeById(int id, Object[] args, DynEnv env)
      throws IOException {
    switch (id) {
      case ID_LOAD:
        loadUrl(env, env.toStr(args, 0));
        break;
      case ID_GET_ELEMENT_BY_ID:
        return getElementById(env.toStr(args, 0));
      case ID_GET_ELEMENTS_BY_NAME:
        return getElementsByName(env.toStr(args, 0));
      case ID_OPEN:
        return openWindow(args, env);
      case ID_CREATE_ATTRIBUTE:
        return createAttribute(env.toStr(args, 0));
      case ID_REMOVE_STYLE_SHEET:
        // The argument must be a native DStyleSheet; any other object fails the cast.
        DStyleSheet dss = (DStyleSheet) env.toNative(args, 0);
        removeStyleSheet(dss);
        break;
      case ID_WRITE:
        write(env.fuseArgsToString(args));
        break;
      case ID_WRITELN:
        writeln(env.fuseArgsToString(args));
        break;
      case ID_GET_BG_COLOR:
        return getBgColor();

      case ID_SET_BG_COLOR:
        setBgColor(env.toStr(args, 0));
        break;

      case ID_ADD_STYLE_SHEET:
        DStyleSheet dss2 = (DStyleSheet) env.toNative(args, 0);
        addStyleSheet(dss2);
        break;
      case ID_CLOSE:
        close();
        break;
      case ID_CLEAR:
        // The script method "clear" is routed to open(), not to a separate clearing routine.
        open();
        break;

      case ID_CREATE_ELEMENT:
        return createElement(env.toStr(args, 0));
      case ID_CREATE_ELEMENT_NS:
        return createElementNS(env.toStr(args, 0), env.toStr(args, 1));

      case ID_CREATE_ELEMENT_WITH_NAMESPACE:
        return createElementWithNameSpace(env.toStr(args, 0), env.toStr(args, 1));

      case ID_CREATE_ATTRIBUTE_NS:
        return createAttributeNS(env.toStr(args, 0), env.toStr(args, 1));

      case ID_CREATE_CDATA_SECTION:
        return createCDATASection(env.toStr(args, 0));


      case ID_CREATE_COMMENT:
        return createComment(env.toStr(args, 0));
      case ID_CREATE_DOCUMENT_FRAGMENT:
        return createDocumentFragment();
      case ID_CREATE_ENTITY_REFERENCE:
        return createEntityReference(env.toStr(args, 0));
      case ID_CREATE_EVENT:
        return createEvent(env.toStr(args, 0));
      case ID_CREATE_PROCESSING_INSTRUCTION:
        return createProcessingInstruction(env.toStr(args, 0), env.toStr(args, 1));
      case ID_CREATE_TEXT_NODE:
        return createTextNode(env.toStr(args, 0));

      case ID_RESOLVE_URL:
        return resolveUrl(env.toStr(args, 0));
      case ID_TRANSFORM_NODE:
        // transformNode takes the stylesheet document and returns the transformed text of this
        // document, or null when no transformer factory exists.
        return serializeDocument((Document) env.toNative(args, 0));
      case ID_GET_ELEMENTS_BY_TAG_NAME:
        return getElementsByTagName(env.toStr(args, 0));
      case ID_GET_ELEMENTS_BY_TAG_NAME_NS:
        return getElementsByTagNameNS(env.toStr(args, 0), env.toStr(args, 1));
      case ID_IMPORT_NODE: {
        // The second script argument is read as the deep flag before the node is converted.
        boolean deep = env.toBoolean(args, 1);
        return importNode((Node) env.toNative(args, 0), deep);
      }
      case ID_LOAD_XML:
        loadFromString(env.toStr(args, 0));
        break;
      case ID_TRANSFORM_NODE_TO_OBJECT:
        transformDocument((Document) env.toNative(args, 0), (Document) env.toNative(args, 1));
        break;

      default:
        break;
    }

    return env.wrapVoid();
  }

  /**
   * Returns 1 when the property was handled here and 2 when it was not, letting the caller tell
   * whether the assignment took effect. errorCode is accepted with no effect and still reports 1.
   */
  private int setProperty(String key, int id, Object value, DynEnv env) {
    switch (id) {
    case ID_ALINK_COLOR:
      setAlinkColor(env.toStr(value));
      break;
    case ID_VLINK_COLOR:
      setVlinkColor(env.toStr(value));
      break;
    case ID_BG_COLOR:
      setBgColor(env.toStr(value));
      break;
    case ID_ERROR_CODE:
      break;
    case ID_FG_COLOR:
      setFgColor(env.toStr(value));
      break;
    case ID_LINK_COLOR:
      setLinkColor(env.toStr(value));
      break;

    case ID_ASYNC:
      setAsync(env.toBoolean(value));
      break;
    case ID_FRAMES:
    // frames and location belong to the window, so the assignment is forwarded and the window's
    // own result code is returned; without a window it reports 2.
    case ID_LOCATION: {
      DynamicObject wo = getWindowObject();
      if (wo != null) {
        return wo.setDynamicValue(key, value, env);
      }
      return 2;
    }

    case ID_COOKIE:
      setCookie(env.toStr(value));
      break;

    case ID_BODY:
      setBody((HTMLElement) env.toNative(value));
      break;

    case ID_TITLE:
      setTitle(env.toStr(value));
      break;
    default:
      return 2;
    }

    return 1;
  }

  /**
   * Returns the value of a property id, or null when the id has no case here or the window needed
   * for frames and location is missing. Numbers and booleans are wrapped through env; parseError
   * returns this document and errorCode is always 0.
   */
  private Object getProperty(String key, int id, DynEnv env) {
    switch (id) {
    case ID_BG_COLOR:
      return getBgColor();
    case ID_ALINK_COLOR:
      return getAlinkColor();
    case ID_LINK_COLOR:
      return getLinkColor();
    case ID_VLINK_COLOR:
      return getVlinkColor();
    case ID_FG_COLOR:
      return getFgColor();

    case ID_ASYNC:
      return env.wrapBoolean(getAsync());

    case ID_ALL:
      return getAll();
    case ID_STYLE_SHEETS:
      return getStyleSheets();

    case ID_ANCHORS:
      return getAnchors();
    case ID_APPLETS:
      return getApplets();
    case ID_COOKIE:
      return getCookie();
    case ID_DEFAULT_CHARSET:
      return getDefaultCharset();
    case ID_DEFAULT_VIEW:
      return getDefaultView();
    case ID_DOCTYPE:
      return getDoctype();
    case ID_DOCUMENT_ELEMENT:
      return getDocumentElement();
    case ID_DOMAIN:
      return getDomain();
    case ID_ERROR_CODE:
      return env.wrapInt(0);
    case ID_FORMS:
      return getForms();
    case ID_HEAD:
      return getHead();
    case ID_HEIGHT:
      return env.wrapInt(getHeight());
    case ID_IMAGES:
      return getImages();
    case ID_IMPLEMENTATION:
      return getImplementation();
    case ID_LAST_MODIFIED:
      return getLastModified();
    case ID_LINKS:
      return getLinks();
    case ID_MAPS:
      return getMaps();
    case ID_NODE_NAME:
      return getNodeName();
    case ID_NODE_TYPE:
      return env.wrapInt(getNodeType());
    case ID_PARSE_ERROR:
      return this;
    case ID_REFERRER:
      return getReferrer();
    case ID_SELECTION:
      return getSelection();
    case ID_SRC:
      return "Document src listing not implemented";
    case ID_URL:
      return getURL();
    case ID_WIDTH:
      return env.wrapInt(getWidth());

    case ID_REASON:
      return "Parseerror reason not supported";

    case ID_BODY:
      return getBody();

    case ID_FRAMES:
    case ID_LOCATION: {
      DynamicObject wo = getWindowObject();
      if (wo != null) {
        return wo.getDynamicValue(key, env);
      }
      break;
    }
    case ID_TITLE:
      return getTitle();
    }

    return null;
  }


  /**
   * Only method ids run here; a ProxyException is unwrapped to its target so the script sees the
   * IOException thrown inside a privileged block instead of the wrapper. Property names and
   * unknown names fall through to DNode.
   */
  public Object execDynamicMethod(String key, Object[] args, DynEnv env) {
    int id = nameToId(key);
    if (id < 0) {
      try {
        return invokeById(id, args, env);
      } catch (ProxyException e) {
        throw env.wrapException(e.getTarget());
      } catch (IOException e) {
        throw env.wrapException(e);
      }
    }
    return super.execDynamicMethod(key, args, env);
  }

  /**
   * Assigning to a method name reports 2 and does not reach DNode, so scripts cannot overwrite
   * these methods with values.
   */
  public int setDynamicValue(String key, Object value, DynEnv env) {
    int id = nameToId(key);

    if (id < 0) {
      return 2;
    }
    if (id > 0) {
      return setProperty(key, id, value, env);
    }

    return super.setDynamicValue(key, value, env);
  }

  /**
   * Method names return a wrapper bound to this object and the name; properties are read now;
   * unknown names go to DNode.
   */
  public Object getDynamicValue(String key, DynEnv env) {
    int id = nameToId(key);
    if (id < 0) {
      return env.wrapMethod(this, key);
    }
    if (id > 0) {
      return getProperty(key, id, env);
    }
    return super.getDynamicValue(key, env);
  }

  /**
   * The viewport is the scope parent, or null when the document has no pilot.
   */
  public Object getDynamicScopeParent() {
    return getDocumentVieport();
  }

  /**
   * With no arguments this is the document-level open(); with arguments it is handed to the window
   * object's openDocument, and returns void when there is no window.
   */
  private Object openWindow(Object[] args, DynEnv env) {
    if (args.length == 0) {
      open();
    } else {
      DynamicObject wo = getWindowObject();
      if (wo != null) {
        return wo.execDynamicMethod("openDocument", args, env);
      }
    }
    return env.wrapVoid();
  }

  /**
   * Requires a pilot; returns null when the pilot has no viewport.
   */
  private DynamicObject getWindowObject() {
    Viewport vp = pilot.getPilotViewport();
    if( vp != null )
      return vp.getWindowObj();
    return null;
  }

  public NodeList getElementsByTagNameNS(String namespaceURI, String localName) {
    return null;
  }

  public Attr createAttributeNS(String namespaceURI, String qualifiedName) {
    return null;
  }

  /**
   * A null namespace uses the HTML tag table under the current parseMode; otherwise the namespace
   * lookup is used, with the arguments passed in reversed order.
   */
  public Element createElementNS(String namespaceURI, String qualifiedName) {
    if (namespaceURI == null) {
      return createElement(qualifiedName);
    }
    return createElementWithNameSpace(qualifiedName, namespaceURI);
  }

  public Node importNode(Node importedNode, boolean deep) {
    return null;
  }


  /**
   * The three link colors live in these fields, while bgColor and fgColor are stored as attributes
   * on the body element.
   */
  private String alinkColor;
  private String vlinkColor;
  private String linkColor;


  /**
   * A non-null color is normalized by LineDrawer.normalizeColor before storing; null is stored as
   * is. Each call bumps the mutation count.
   */
  public void setVlinkColor(String colorSpec) {
    if (colorSpec != null) {
      colorSpec = LineDrawer.normalizeColor(colorSpec);
    }

    vlinkColor = colorSpec;
    mutate();
  }


  public String getVlinkColor() {
    return vlinkColor;
  }


  public void setAlinkColor(String colorSpec) {
    if (colorSpec != null) {
      colorSpec = LineDrawer.normalizeColor(colorSpec);
    }

    alinkColor = colorSpec;
    mutate();
  }


  public String getAlinkColor() {
    return alinkColor;
  }


  public void setLinkColor(String colorSpec) {
    if (colorSpec != null) {
      colorSpec = LineDrawer.normalizeColor(colorSpec);
    }

    linkColor = colorSpec;
    mutate();
  }


  public String getLinkColor() {
    return linkColor;
  }


  /**
   * The normalized value is written to the body's bgcolor attribute, so getBgColor returns the
   * normalized form. Without a body the value is dropped but the mutation count still rises.
   */
  public void setBgColor(String colorSpec) {
    if (colorSpec != null) {
      colorSpec = LineDrawer.normalizeColor(colorSpec);
    }

    DElement doc = (DElement) getBody();
    if (doc != null) {
      doc.setAttributeById(HTML.ATTR_BGCOLOR, colorSpec);
    }

    mutate();
  }


  /**
   * Reads back the body's bgcolor attribute, or null when there is no body.
   */
  public String getBgColor() {
    DElement docElement = (DElement) getBody();
    if (docElement != null) {
      return docElement.getAttribute(HTML.ATTR_BGCOLOR);
    }

    return null;
  }


  /**
   * Stores the normalized color as the body's text attribute; like setBgColor it is lost when
   * there is no body yet.
   */
  public void setFgColor(String colorSpec) {
    if (colorSpec != null) {
      colorSpec = LineDrawer.normalizeColor(colorSpec);
    }

    DElement doc = (DElement) getBody();
    if (doc != null) {
      doc.setAttributeById(HTML.ATTR_TEXT, colorSpec);
    }

    mutate();
  }


  public String getFgColor() {
    DElement docElement = (DElement) getBody();
    if (docElement != null) {
      return docElement.getAttribute(HTML.ATTR_TEXT);
    }

    return null;
  }


  /**
   * Parses the string in raw text mode with owner as the builder's owner node. Any exception ends
   * the parse silently, apart from a debug log, so content built before the failure stays in
   * place.
   */
  void parseHtml(DNode owner, String html) {
    try {
      DOMBuilder builder = new DOMBuilder(this, owner, pilot);
      builder.rawTextMode = true;
      LexBase lex = new Lex2(builder);
      lex.setReader(new StringReader(html));
      lex.parse();
    } catch (Exception e) {
      if (Debug.ex) {
        Debug.ex(e);
      }
    }
  }


  /**
   * Restored to "_self" by reset.
   */
  private String target = "_self";


  void refresh() {
    pilot.finishContentRender();
  }


  void finishLoad() {
  }

  /**
   * Tells pilot listeners through the "contentRendering" property that rendering has begun.
   */
  void beginRendering() {
    pilot.firePropertyChange("contentRendering", null, "begin");
  }



  /**
   * Copies the body's color attributes into the document through the setters. The link colors end
   * up in the fields, while bg and fg go back onto the body in normalized form. Each of the five
   * setters bumps the mutation count, and an absent attribute is passed on as whatever
   * getAttribute returns for it.
   */
  void syncBodyColors() {
    DElement doc = getDBody();
    if (doc == null) {
      return;
    }

    setLinkColor(doc.getAttribute(HTML.ATTR_LINK));
    setVlinkColor(doc.getAttribute(HTML.ATTR_VLINK));
    setAlinkColor(doc.getAttribute(HTML.ATTR_ALINK));
    setBgColor(doc.getAttribute(HTML.ATTR_BGCOLOR));
    setFgColor(doc.getAttribute(HTML.ATTR_TEXT));


  }


  String getTarget() {
    return target;
  }


  void setTarget(String s) {
    target = s;
  }


  private String baseUrl;


  /**
   * Looks only at the direct children of the root for a head element, so a head nested deeper is
   * not found; null without a root or head.
   */
  public DElement getHead() {
    if (documentElement == null) {
      return null;
    }

    DNode node = documentElement.getFirst();

    while (node != null) {
      if (node.getNameId() == HTML.TAG_HEAD) {
        break;
      }
      node = node.next;
    }

    return (DElement) node;
  }


  /**
   * A null URL is reported through Debug.bug but is still stored, and then handed to the pilot's
   * runCode.
   */
  void setBaseUrl(String url) {
    if (url == null) {
      Debug.bug();
    }

    baseUrl = url;
    if (pilot != null) {
      pilot.runCode(baseUrl);
    }
  }


  /**
   * Walks up the chain of parent documents to the nearest explicit base URL; if none has one, the
   * pilot viewport's base URL is used, which requires a pilot with a viewport.
   */
  String getDocumentBaseUrl() {
    DDocument doc = this;

    do {
      if (doc.baseUrl != null) {
        return doc.baseUrl;
      }
      doc = doc.parentDocument;
    } while (doc != null);

    return getPilot().getPilotViewport().getBaseUrl();
  }


  String resolveRelative(String baseUrl, String relative) {
    return pilot.getUrlMaster().resolve(baseUrl, relative);
  }


  /**
   * Resolves against getDocumentBaseUrl, so a base set on a parent document also applies to this
   * one.
   */
  public String resolveUrl(String relative) {
    String baseUrl = getDocumentBaseUrl();

    return pilot.getUrlMaster().resolve(baseUrl, relative);
  }


  /**
   * When the loader has no stream, the loader's own exception is thrown, or a plain IOException if
   * it has none. The reader decodes with the content's charset, falling back to the document's
   * default charset.
   */
  Reader openSource(String url) throws IOException {
    ContentLoader loader =
        pilot.getUrlMaster().createLoader(url);

    InputStream in = loader.getInputStream();
    if (in == null) {
      IOException x = loader.getException();
      if (x == null) {
        x = new IOException();
      }
      throw x;
    }

    String enc = loader.getContentCharset();
    if (enc == null) {
      enc = getDefaultCharset();
    }

    return CharIO.createInputStreamReader(in, enc, true);
  }


  /**
   * Returns null instead of throwing when the resolved string is not a valid URL.
   */
  public URL resolveURL(String relative) {
    String t = resolveUrl(relative);
    try {
      return new URL(t);
    } catch (MalformedURLException x) {
      return null;
    }
  }


  /**
   * Removing a style sheet bumps the mutation count and fires event type 25 at the document so
   * listeners can restyle.
   */
  public void removeStyleSheet(DStyleSheet sheet) {
    styleSheets.remove(sheet);
    mutate();
    processEvent(25, this);
  }


  /**
   * Same bookkeeping as removal: mutation count plus an event of type 25 targeted at the document.
   */
  public void addStyleSheet(DStyleSheet sheet) {
    styleSheets.add(sheet);
    mutate();
    processEvent(25, this);
  }


  /**
   * A key the node itself does not know is looked up in the all collection, but only once a root
   * element exists.
   */
  public Object getSlot(String key, DynEnv env) {
    Object v = super.getSlot(key, env);
    if (v == DynamicObject.NOT_FOUND) {
      if (documentElement != null) {
        v = getAll().getSlot(key, env);
      }
    }

    return v;
  }


  /**
   * Created on the first put; holds per-document string data such as the "_http_last-modified" and
   * "_http_referer" entries read by getLastModified and getReferrer, and is dropped by reset.
   */
  private HashArray docData;


  String getDocData(String key) {
    return docData != null ? (String) docData.get(key) : null;
  }


  void putDocData(String key, String value) {
    if (docData == null) {
      docData = new HashArray();
    }

    docData.put(key, value);
  }


  String getLocation2() {
    if (pilot != null) {
      return pilot.getPilotViewport().getLocation();
    }
    return null;
  }


  /**
   * Moves this document's root into a fragment, clears the target's root, and transforms the
   * fragment with xsl into xml in HTML parse mode. The target's children are then processed so its
   * scripts and style sheets run, and its pilot is refreshed. xml must be a DDocument, and nothing
   * happens when there is no transformer factory.
   */
  protected void transformDocument(Document xsl, Document xml) throws IOException {
    TransformerFactory curFac = getDom().transformFactory();
    if (curFac != null) {
      Transformer t = curFac.createTransformer();
      xml.removeChild(xml.getDocumentElement());
      DElement docel = (DElement) doc.getDocumentElement();
      DNode frag = (DNode) doc.createDocumentFragment();
      frag.appendChild(docel);
      DDocument doc2 = (DDocument) xml;
      doc2.parseMode = 3;
      t.transform(frag, xsl, xml);
      doc2.processChildren();
      if (doc2.pilot != null) {
        doc2.pilot.refresh();
      }
    }
  }

  /**
   * Detaches the root into a fragment for the transform and puts it back in the finally block, so
   * the tree is restored even if the transform throws. Returns null when no transformer factory
   * exists.
   */
  protected String serializeDocument(Document xsl) throws IOException {
    TransformerFactory curFac = getDom().transformFactory();
    Object tobj = null;
    String serialized = null;
    if (curFac != null) {
      Transformer t = curFac.createTransformer();
      DElement docel = (DElement) doc.getDocumentElement();
      removeChild(docel);
      DNode frag = (DNode) doc.createDocumentFragment();
      frag.appendChild(docel);
      StringWriter out = new StringWriter();
      try {
        t.transform(frag, xsl, out);
      } finally {
        addChild(docel);
      }
      serialized = out.getBuffer().toString();
    }
    return serialized;
  }


  /**
   * The current root is removed first because addChild rejects a second root; the parse then
   * builds the replacement.
   */
  protected void loadFromString(String value) throws IOException {
    StringReader input = new StringReader(value);
    DElement docelement = (DElement) doc.getDocumentElement();
    removeChild(docelement);
    DOMBuilder builder = new DOMBuilder(this, null);
    LexBase lex = new Lex2(builder);
    lex.setReader(input);
    lex.parse();
  }

  /**
   * The source is opened in a privileged block, where an IOException is carried out in a
   * ProxyException for execDynamicMethod to unwrap. The old root is removed before parsing so the
   * builder can add a new one, and the reader is closed even if parsing fails. A null URL does
   * nothing.
   */
  protected void loadUrl(DynEnv env, String url) throws IOException {
    if (url != null) {
      final String absoluteUrl = resolveUrl(url);
      Reader source = (Reader) SecurityKit.doPrivileged(new BoxedCode() {
        private final String url = absoluteUrl;

        public Object run() {
          try {
            Reader x = openSource(url);
            return x;
          } catch (IOException e) {
            throw new ProxyException(e);
          }
        }
      });

      try {
        DElement docelement = (DElement) doc.getDocumentElement();
        removeChild(docelement);
        DOMBuilder builder = new DOMBuilder(this, null);
        LexBase lex = new Lex2(builder);
        lex.setReader(source);
        lex.parse();

      } finally {
        source.close();
      }
    }
  }

   /**
    * Only stored and returned; nothing in this class reads it otherwise.
    */
   private boolean async;
  
  public void setAsync(boolean b){ async = b;}
  public boolean getAsync(){ return async; }


  private DRange selection;
 
  /**
   * Created on first use; reset empties the existing range instead of replacing it.
   */
  public DRange getSelection() {
    if (selection == null) {
      selection = createSelection();
    }
    return selection;
  }

  private DAllList  allList;

  /**
   * Built on first use and dropped by reset so it is rebuilt against the new tree.
   */
  public DAllList getAll() {
    if (allList == null) {
      allList = new DAllList(this, true);
    }

    return allList;
  }


  /**
   * Reports the larger of the view height and the pane height, so a short page still reports the
   * full pane. With a view of 400 and a pane of 650 it returns 650; it returns 0 when there is no
   * view.
   */
  public int getHeight() {
    TheView p = getDomView();
    if (p == null) {
      return 0;
    }

    int n = p.getHeight();
    int m = p.getDocPane().getPaneHeight();

    if (n < m) {
      return m;
    }

    return n;
  }


  /**
   * Same rule as getHeight, applied to widths.
   */
  public int getWidth() {
    TheView p = getDomView();
    if (p == null) {
      return 0;
    }

    int n = p.getWidth();
    int m = p.getDocPane().getPaneWidth();
    if (n < m) {
      return m;
    }

    return n;
  }

  /**
   * Looks up the namespace id and then the tag id within it; a negative tag id, meaning the name
   * is unknown there, yields null.
   */
  public Element createElementWithNameSpace(String qName, String uri) {

    int uriId = names.getNamespace(uri);
    int tagId = names.getTagId(uriId, qName);

    if (tagId < 0) {
      return null;
    }

    return newElement(tagId);
  }


  /**
   * Requires a pilot.
   */
  public TheView getDomView() {
    return pilot.getView();
  }


  public final AbstractView getDefaultView() {
     return getDomView();
  }


  public StyleSheetList getStyleSheets() {
    return styleSheets;
  }


  public NodeList getElementsByName(String name) {
    return getAll().getByName(name);
  }


  /**
   * Returns null before any root exists; otherwise the all collection answers by id.
   */
  public Element getElementById(String id) {
    if (documentElement == null) {
      return null;
    }

    return getAll().getById(id);
  }


  /**
   * String.valueOf turns a null argument into the text "null" followed by a newline.
   */
  public void writeln(String s) {
    write(String.valueOf(s) + '\n');
  }


  /**
   * Appends the text to the pilot's content inside a privileged block, so the call runs with the
   * kit's privileges rather than the calling script's.
   */
  public void write(final String s) {
    SecurityKit.doPrivileged(new BoxedCode() {
      private final String text = s;

      public Object run() {
        pilot.appendContent(text);
        return null;
      }
    });
  }



  /**
   * Lets the pilot continue parsing after content written with write.
   */
  public void close() {
    pilot.resumeParsing();
  }


  public void open() {

  }



  BreakIterator getBreakIterator() {
    return breakIterator;
  }


  /**
   * Chooses the locale for word breaking. It comes from the charset's locale if CharIO knows one,
   * else from the language with the same code as country, so "de" becomes de_DE, else the JVM
   * default. The break iterator is rebuilt every time.
   */
  void setCharsetLocale(String cs) {
    charset = cs;
    Locale ll = null;

    if (charset != null) {
      ll = CharIO.getEncodingLocale(charset);
    }

    if (ll == null && language != null) {
      ll = new Locale(language.toLowerCase(), language.toUpperCase());
    }

    if (ll == null) {
      ll = Locale.getDefault();
    }

    breakIterator = CharIO.getBreakIterator(ll);

  }


  /**
   * A null name leaves the previous charset id in place.
   */
  void setCharsetId(String cs) {
    if (cs != null) {
      charsetId = CharIO.getCharsetId(cs);
    }
  }


  private BreakIterator breakIterator;
  private String charset;


  /**
   * The charset last given to setCharsetLocale; openSource also uses it when a loader reports no
   * charset.
   */
  public String getDefaultCharset() {
    return charset;
  }


  /**
   * Reports "0" when no last-modified value was recorded.
   */
  public String getLastModified() {
    String lm = getDocData("_http_last-modified");
    if (lm == null) {
      return "0";
    }
    return lm;
  }

  /**
   * May be null, in which case writes are ignored and reads give an empty string.
   */
  CookieSet cookies;

  public void setCookie(String value) {
    if(cookies != null)
      cookies.addCookie(getDocumentBaseUrl(), value);
  }

  /**
   * Cookies are looked up for the document base URL; a null result from the cookie set is turned
   * into an empty string.
   */
  public String getCookie() {
    String cookie = "";
    if(cookies != null) {
      cookie = cookies.getCookieStr(getDocumentBaseUrl());
      if (cookie == null) {
        cookie = "";
      }
    }
    return cookie;
  }

  /**
   * The map, iframe, form, link and image collections are cached after the first call and dropped
   * by reset; anchors and applets build a new list on every call.
   */
  private DNodeList maps;

  public HTMLCollection getMaps() {
    if (maps == null) {
      maps = new DNodeList(this, "map");
    }
    return maps;
  }

  public HTMLCollection getAnchors() {
    return new DNodeList(this, "a", "name");
  }

  private DNodeList iframes;

  HTMLCollection getIframes() {
    if (iframes == null) {
      iframes = new DNodeList(this, "iframe");
    }
    return iframes;
  }

  private DNodeList forms;

  public HTMLCollection getForms() {
    if (forms == null) {
      forms = new DNodeList(this, "form");
    }
    return forms;
  }

  private DNodeList links;

  public HTMLCollection getLinks() {
    if (links == null) {
      links = new DNodeList(this, "_links_", "href");
    }
    return links;
  }

  public HTMLCollection getApplets() {
    return new DNodeList(this, "applet");
  }

  private DNodeList images;


  public HTMLCollection getImages() {
    if (images == null) {
      images = new DNodeList(this, "img");
    }
    return images;
  }


  public void setBody(HTMLElement body) {

  }


  /**
   * Like getHead, scans only the root's direct children, here for a body element; null without a
   * root or body.
   */
  public DElement getDBody() {
    DNode doc = documentElement;

    if (doc != null) {
      doc = doc.getFirst();
      while (doc != null) {
        if (doc.getNameId() == HTML.TAG_BODY) {
          break;
        }
        doc = doc.next;
      }
    }

    return (DElement) doc;
  }


  public final HTMLElement getBody() {
    return getDBody();
  }


  /**
   * Requires the pilot to have a viewport; returns null without a pilot.
   */
  public final String getURL() {
    Pilot pilot = getPilot();
    if (pilot != null) {
      return pilot.getPilotViewport().getLocation();
    }
    return null;
  }

  /**
   * Takes the host from the effective base URL, so a base set in the page changes the reported
   * domain.
   */
  public String getDomain() {
    String url = getDocumentBaseUrl();
    if (url != null) {
      return getPilot().getUrlMaster().getHost(url);
    }
    return null;
  }

  /**
   * Uses the viewport's base URL, not one set in the document, and returns null when it is missing
   * or malformed.
   */
  public URL getBaseURL() {
    String location = pilot.getPilotViewport().getBaseUrl();
    if (location != null) {
      try {
        return new URL(location);
      } catch (MalformedURLException x) {
      }
    }
    return null;
  }


  /**
   * Reports an empty string when no referrer was recorded.
   */
  public String getReferrer() {
    String ref = getDocData("_http_referer");
    if (ref == null) {
      return "";
    }
    return ref;
  }


  /**
   * The title is assigned as inner HTML, so markup in it is parsed. With no title element nothing
   * changes, yet listeners still get a "title" change carrying the current title.
   */
  public void setTitle(String title) {
    DNode n = findTitleElement();
    if (n != null) {
      ((DElement) n).setInnerHTML(title);
    }
    if (pilot != null) {
      pilot.firePropertyChange("title", null, getTitle());
    }
  }


  /**
   * Joins the values of the title element's direct children in order, so children "A" and "B" give
   * "AB"; with no title element it returns an empty string.
   */
  public String getTitle() {
    DNode n = findTitleElement();
    String title = "";
    if (n == null) {
      return title;
    }
    n = n.getFirst();

    while (n != null) {
      if (title.length() == 0) {
        title = n.getNodeValue();
      } else {
        title = String.valueOf(title) + String.valueOf(n.getNodeValue());
      }

      n = n.next;
    }

    return title;
  }


  /**
   * Searches only the direct children of head for the title element.
   */
  private DNode findTitleElement() {
    DNode head = getHead();
    if (head == null) {
      return null;
    }

    head = head.getFirst();

    while (head != null) {
      if (head.getNameId() == HTML.TAG_TITLE) {
        return head;
      }
      head = head.next;
    }


    return null;
  }


  public NodeList getElementsByTagName(String tagName) {
    return new DNodeList(this, tagName);
  }


  public EntityReference createEntityReference(String name) {
    return null;
  }


  /**
   * The attribute name is looked up under the current parseMode; a negative id, meaning the name
   * is unknown, yields null.
   */
  public Attr createAttribute(String name) {
    int nameid = names.getAttrId(parseMode, name);

    if (nameid < 0) {
      return null;
    }

    return createAttr(nameid);
  }


  public ProcessingInstruction createProcessingInstruction(String target, String data) {
    return null;
  }


  public CDATASection createCDATASection(String data) {
    return null;
  }


  public Comment createComment(String data) {
    return null;
  }


  public final Text createTextNode(String data) {
    return createText(data);
  }


  public DocumentFragment createDocumentFragment() {
    return new DFragment(this);
  }


  /**
   * The tag is looked up under the current parseMode, which is 3 in HTML mode and 0 otherwise; an
   * unknown tag gives null.
   */
  public Element createElement(String tagName) {
    int nameId = names.getTagId(parseMode, tagName);

    if (nameId < 0) {
      return null;
    }

    return newElement(nameId);
  }


  /**
   * The only child of the document; addChild and unlinkChild keep first and last equal to it or to
   * null.
   */
  private DElement documentElement;


  public DElement getDocumentDElement() {
    return documentElement;
  }


  public final Element getDocumentElement() {
    return getDocumentDElement();
  }


  private DOM dom;


  public DOM getDom() {
    return dom;
  }


  private DOMImplementation domImplementation;


  public final DOMImplementation getImplementation() {
    return domImplementation;
  }


  public DocumentType getDoctype() {
    return null;
  }


  public short getNodeType() {
    return Node.DOCUMENT_NODE;
  }


  public String getNodeName() {
    return "#document";
  }

  // --- manipulation ----------------------------------------------


  protected DNode unlinkChild(DNode n) {
    // Only the current root can be removed. Event 27 fires before the links are cleared, so its
    // listeners still see the node attached; the count then rises.
    if (n == null || documentElement != n) {
      return null;
    }

    DMutationEvent ev = (DMutationEvent) createDOMEvent(27);
    ((DOMEvent) ev).target = n;
    ev.relatedNode2 = this;
    fireEvent(ev);

    documentElement.setParent(null);
    documentElement = null;
    last = null;
    first = null;

    mutate();


    return n;
  }


  /**
   * Refuses a second root and any non-element, returning null with a trace message. The node is
   * linked and counted before event 26 fires, so listeners see it in place. serializeDocument
   * relies on the root being null after removal to put it back.
   */
  protected DNode addChild(DNode n) {
    if (documentElement != null) {
      if (Debug.trace) {
        Debug.trace("WARNING: Document already has root element " + String.valueOf(documentElement));
      }

      return null;
    }

    if (!(n instanceof DElement)) {
      if (Debug.trace) {
        Debug.trace("WARNING: Document cannot have root that is not an Element");
      }

      return null;
    }

    documentElement = (DElement) n;
    last = n;
    first = n;
    n.setParent(this);
    mutate();

    DMutationEvent ev = (DMutationEvent) createDOMEvent(26);
    ((DOMEvent) ev).target = n;
    ev.relatedNode2 = this;
    fireEvent(ev);

    return n;
  }


  protected DAttr createAttr(int nameId) {
    return new DAttr(nameId);
  }


  protected final DTextNode createText(String text) {
    return newTextNode(text, false);
  }


  protected DTextNode newTextNode(String data, boolean blank) {
    return new DTextNode(this, data, blank);
  }


  protected DTextNode newTextNodeFromChars(char[] data, int start, int len, boolean blank) {
    return new DTextNode(this, data, start, len, blank);
  }


  /**
   * Picks the element subclass by tag id; button and input share DInputElement, and any other tag
   * gets a plain DElement.
   */
  protected DElement newElement(int nameId) {
    switch (nameId) {
    default:
      return new DElement(this, nameId);

    case HTML.TAG_AREA:
      return new DAreaElement(this, nameId);

    case HTML.TAG_A:
      return new DAnchorElement(this, nameId);

    case HTML.TAG_SELECT:
      return new DSelectElement(this, nameId);

    case HTML.TAG_OPTION:
      return new DOptionElement(this, nameId);

    case HTML.TAG_ISINDEX:
      return new DIsIndexElement(this, nameId);

    case HTML.TAG_BUTTON:
    case HTML.TAG_INPUT:
      return new DInputElement(this, nameId);

    case HTML.TAG_FORM:
      return new DFormElement(this, nameId);

    case HTML.TAG_IMG:
      return new DImageElement(this, nameId);

    case HTML.TAG_TEXTAREA:
      return new DTextAreaElement(this, nameId);

    case HTML.TAG_MAP:
      return new DMapElement(this, nameId);

    case HTML.TAG_IFRAME:
      return new DIFrameElement(this, nameId);

    case HTML.TAG_XML:
      return new DXmlElement(this, nameId);

    case HTML.TAG_APPLET:
      return new DAppletElement(this, nameId);
    }
  }

  // ---- events ------------------------------------------------------------------


  // true for the handler attribute ids that mapEventType can return
  static boolean isDomEventType(int typeId) {
    // mapEventType calls this as a check on its own table.
    switch (typeId) {
    case 69:
    case 70:
    case 71:
    case 72:
    case 73:
    case 74:
    case 75:
    case 76:
    case 77:
    case 78:
    case 79:
    case 80:
    case 81:
    case 82:
    case 83:
    case 84:
    case 85:
    case 86:
    case 121:
    case 122:
    case 123:
      return true;

    default:
      return false;
    }
  }

  /**
   * Maps an event type id to the id of the inline handler attribute for it; type 1, for example,
   * looks for attribute 71. Types with no entry give -1, which makes fireEvent skip the handler
   * lookup. A result outside isDomEventType is reported through Debug.bug but still returned.
   */
  private static int mapEventType(DOMEvent ev) {
    int attrId;
    switch (ev.getTypeId()) {
    case 1:
      attrId = 71;
      break;
    case 2:
      attrId = 72;
      break;
    case 3:
      attrId = 78;
      break;
    case 4:
      attrId = 82;
      break;
    case 5:
      attrId = 81;
      break;
    case 6:
      attrId = 79;
      break;
    case 7:
      attrId = 80;
      break;
    case 8:
      attrId = 75;
      break;
    case 9:
      attrId = 74;
      break;
    case 10:
      attrId = 76;
      break;
    case 11:
      attrId = 123;
      break;
    case 13:
      attrId = 77;
      break;
    case 14:
      attrId = 86;
      break;
    case 17:
      attrId = 84;
      break;
    case 18:
      attrId = 70;
      break;
    case 19:
      attrId = 85;
      break;
    case 20:
      attrId = 83;
      break;
    case 21:
      attrId = 73;
      break;
    case 22:
      attrId = 69;
      break;
    case 23:
      attrId = 121;
      break;
    case 24:
      attrId = 122;
      break;
    default:
      return -1;
    }

    if (!isDomEventType(attrId)) {
      Debug.bug();
    }
    return attrId;
  }


  /**
   * An event on a map element continues from the event's origin node when one is set, instead of
   * from the map's own parent.
   */
  static DNode getEventParent(DNode node , DOMEvent ev) {
    if (node.nameId == HTML.TAG_MAP && ev.originNode != null) {
      return ev.originNode;
    }
    return node.parent;
  }


  /**
   * Skips ancestors without listeners, then recurses to the parent before dispatching. Outer
   * listeners therefore run before inner ones, which is the top-down capture order. Each level is
   * skipped only when the event is cancelable and propagation was stopped.
   */
  private void bubbleEvent(DNode n, DOMEvent ev) {
    Object[] list = null;


    if (n == null) {
      return;
    }

    while ((list = n.listeners) == null) {
      n = getEventParent(n, ev);
      if (n == null) {
        return;
      }
    }

    bubbleEvent(getEventParent(n, ev), ev);

    if ((!ev.getCancelable()) || (!ev.propagationStopped)) {
      ev.currentNode = n;
      ListenerList.dispatchEvent(list, ev, true);
    }
  }


  protected void dispatchAttrHandler(DNode n, DOMEvent ev, Object v) {
    pilot.dispatchScriptEvent(n, ev, v);
  }


    /**
     * Runs the capture pass: the pilot's persistent listeners first, then the target's ancestors
     * from the top down. Next it walks from the target upward, calling each node's listeners and
     * its inline handler attribute, and stops after the target when the event does not bubble. The
     * persistent listeners then get a bubbling call, and finally the pilot's default handler runs
     * unless the default was cancelled.
     */
    void fireEvent(DOMEvent ev){
        ThePilot pilot = getPilot();
        Object[] root = null;
        if(pilot != null)
            root = pilot.persistentListeners;

        ev.setEventPhase(Event.CAPTURING_PHASE);
        ListenerList.dispatchEvent( root, ev, true );


        DNode origin = ev.target;
        if(origin != null)
           bubbleEvent(origin.parent, ev);

        ev.setEventPhase(Event.BUBBLING_PHASE);
        boolean bubbles = ev.getBubbles();

        int attrId = mapEventType(ev);
        DNode n = origin;
        // Stopping propagation ends this walk at once regardless of cancelability, unlike the
        // capture and root passes.
        while(n != null && !ev.propagationStopped) {
            ev.currentNode = n;
            Object[] list = n.listeners;
            if(list != null)
                ListenerList.dispatchEvent(list, ev, false);
            // Inline handlers are dispatched only when the event maps to a handler attribute, the
            // node carries that attribute with a value, and there is a pilot to run the script.
            if(attrId > 0) {
                DAttr attr = n.findAttribute(attrId);
                if(attr != null && pilot != null) {
                    Object value = attr.getObjectValue();
                    if(value != null)
                        dispatchAttrHandler( n, ev, value );
                }
            }
            if(!bubbles)
                break;
            n = getEventParent(n, ev);
        }


        // The persistent listeners' bubbling call is skipped only when the event is cancelable and
        // propagation was stopped.
        if ((!ev.getCancelable()) || (!ev.propagationStopped)) {
          ListenerList.dispatchEvent(root, ev, false);
        }


        if(!ev.isDefaultCancelled() && pilot != null) {
            EventListener handler = pilot.getDefaultEventHandler();
            if(handler != null)
                handler.handleEvent(ev);
        }

    }


  /**
   * Queues the event for the event thread after the delay instead of firing it now.
   */
  void postEvent(DOMEvent ev, long delay) {
    new DOMEventAction(doc, ev).postToEventThread(delay);
  }


  public void processEvent(int type, DNode n) {
    fireEvent( createDOMEvent(type, n) );
  }


  public final DOMEvent createDOMEvent(int type, DNode target) {
    DOMEvent ev = createDOMEvent(type);
    ev.setTarget(target);
    return ev;
  }


  /**
   * The HTML.TAG_DIR type reuses the shared mutation event; the other listed mutation types get a
   * new DMutationEvent each time, and every other type becomes a DOMUIEvent.
   */
  public DOMEvent createDOMEvent(int type) {
    switch(type){
      case HTML.TAG_DIR:
        ((DOMEvent) mutationEvent).typeId = type;
        return mutationEvent;

      case HTML.TAG_DIV:
      case HTML.TAG_DL:
      case HTML.TAG_DT:
        return new DMutationEvent(this, type);
      case HTML.TAG_EM:
        return new DMutationEvent(this, type);
      default:
        return new DOMUIEvent(this, type);
    }
  }

  /**
   * Names with no positive type id are rejected with NOT_SUPPORTED_ERR instead of giving a generic
   * event.
   */
  public Event createEvent(String eventTypeName) {
    int typeId = DOMEvent.typeIdForName(eventTypeName);
    if (typeId <= 0) {
      throw new DOMException(DOMException.NOT_SUPPORTED_ERR, eventTypeName);
    }
    return  createDOMEvent(typeId);
  }


  /**
   * Created in the constructor and emptied, not replaced, by reset.
   */
  private StyleSheetCollection  styleSheets;


  DRange createSelection() {
    return new DRange(this);
  }


  public final Viewport getDocumentVieport() {
    Pilot pilot = getPilot();
    if (pilot != null) {
      return pilot.getPilotViewport();
    } else {
      return null;
    }
  }


  public final ThePilot getPilot() {
    return pilot;
  }


  /**
   * Returns the document to an empty state for reuse. The root is unlinked first, which fires the
   * removal event, and then detached. Cached collections are nulled so they are rebuilt against
   * the new tree, the selection is emptied in place, and the mutation count restarts at zero.
   */
  protected void reset() {
    unlinkAllSlots();
    clearAttributes();

    baseUrl = null;
    target = "_self";
    docData = null;

    DNode child = documentElement;

    if (child != null) {
      unlinkChild(child);
      child.detachTree();
    }

    loaded = false;

    styleSheets.clear();
    if (selection != null) {
      selection.empty();
    }

    linkColor = null;
    mutationCount = 0;
    allList = null;
    images = null;
    forms = null;
    iframes = null;
    links = null;
    maps = null;
    needsRender = false;
  }


  /**
   * parseMode 3 is HTML mode; it drives tag and attribute lookups and style sheet creation, and
   * makes transformIfNeeded do nothing.
   */
  public void setHtmlMode(boolean htmlMode) {
    if (htmlMode) {
      parseMode = 3;
    } else {
      parseMode = 0;
    }
  }


  boolean loaded;
  ThePilot pilot;
  int parseMode = 3;

  /**
   * True only when the body's layout box has direction 1; false without a body, a renderer or a
   * box for the body.
   */
  public boolean isRTL() {
    DElement body = getDBody();
    if(body == null)
      return false;
    LayoutContext lc = pilot.getRenderer();
    if(lc == null)
      return false;
    Box b = lc.getBoxFor(body);
    return b != null && b.style.direction == 1;
  }

  /**
   * Read once, when the class loads; it gives the starting language that setCharsetLocale falls
   * back on when the charset names no locale.
   */
  private static final String USER_LANGUAGE = Defs.sysProperty("user.language");

  /**
   * xslUrl is set by loadStyleSheet for a text/xsl link and cleared by transformIfNeeded when that
   * sheet is used.
   */
  private String xslUrl, language;


  Names getNames() {
    return names;
  }


  /**
   * Only a rel of "stylesheet", in any case, with an href present, starts a load; the link's media
   * and title go along.
   */
  void loadLinkedStyle(DElement p) {
    String rel = p.getAttribute(HTML.ATTR_REL);
    String href = p.getAttribute(HTML.ATTR_HREF);
    String type = p.getAttribute(HTML.ATTR_TYPE);
    if (rel != null && href!=null) {
      if (rel.equalsIgnoreCase("stylesheet")) {
        loadStyleSheet(href, type, p.getAttribute(HTML.ATTR_MEDIA),
                       p.getAttribute(HTML.ATTR_TITLE), p);
      }
    }
  }


  /**
   * A missing type counts as CSS, text/xsl only records the URL for a later transform, and any
   * other type is ignored. The sheet is added only if CSSBuilder finishes without an IOException,
   * and the reader is closed either way. Loading is skipped entirely when the page data asks to
   * load only a single resource.
   */
  void loadStyleSheet(String href, String type, String media, String title,
                      DNode node) {
    String url;

    if (type != null) {
      if (type.equalsIgnoreCase("text/xsl")) {
        xslUrl = href;
        return;

      } else if (!type.equalsIgnoreCase("text/css")) {
        return;
      }
    }

    if (pilot != null && PageData.instanceFor(pilot.getStorm()).getLoadSingleOnly()) {
      return;
    }

    url = resolveUrl(href);
    if (url != null) {
      boolean valid;
      DStyleSheet ss = getDom().createDStyleSheet(parseMode, node, null, null);
      ss.setHref(url);

      // The title is applied only when the sheet comes from a node.
      if (node != null) {
        ss.setTitle(title);
      }

      if (media != null) {
        ss.getMedia().setMediaText(media);
      }

      CSSBuilder cb;
      cb = new CSSBuilder(this);
      valid = false;

      if (Debug.trace) {
        Debug.trace("External style: url=" + String.valueOf(url) + " type=" + String.valueOf(type));
      }

      try {
        Reader rdr = openSource(url);
        try {
          cb.build(ss, rdr, url);
          valid = true;
        } finally {
          rdr.close();
        }
      } catch (IOException x) {
        if (Debug.ex) {
          Debug.ex(x);
        }
      }

      if (valid) {
        addStyleSheet(ss);
      }
    }
  }


  /**
   * Moves the root into a fragment, runs the built-in default transform over it, and parses the
   * resulting text as HTML into this document. Any exception, including a null base URL from
   * getBaseURL, puts the original root back. The transforming flag is cleared in the finally
   * block.
   */
  void applyDefaultTransform() {
    DElement docel = (DElement) getDocumentElement();
    this.removeChild(docel);
    DNode frag = (DNode) this.createDocumentFragment();
    frag.appendChild(docel);

    try {
      parseMode = 3;
      String s = DefaultTransform.getDefaultTransform().getTransformedString(frag, this.getBaseURL().toExternalForm(), null);
      this.transforming = true;
      DOMBuilder b = new DOMBuilder(this, pilot);
      LexBase lex = new Lex2(b);
      lex.setReader(new StringReader(s));
      lex.parse();
    } catch (Exception ioe) {
      this.addChild(docel);

    } finally {
      this.transforming = false;
    }
  }


  /**
   * Runs once per XML load: HTML mode or a transform already in progress returns at once.
   * needsRender is set before any other check, so it stays set even when no transformer factory
   * exists. Without an xsl link the default transform is used. Otherwise the stylesheet is parsed
   * into a separate document and the root is moved into a fragment. The fragment is transformed
   * straight into this document, and its scripts and style sheets are processed afterwards.
   */
  void transformIfNeeded() {
    if (parseMode == 3 || transforming) {
      return;
    }

    needsRender = true;

    if (xslUrl == null) {
      applyDefaultTransform();
      return;
    }

    TransformerFactory curFac = getDom().transformFactory();

    if (curFac == null) {
      return;
    }

    try {
      String url = resolveUrl(xslUrl);
      // The URL is cleared before loading so a failing stylesheet is not tried again on the next
      // call.
      xslUrl = null;
      if (Debug.trace) {
        Debug.trace("External XSL: url=" + String.valueOf(url));
      }
      Reader src = openSource(url);

      DDocument sdoc = this.getDom().createDDocument(pilot, false);
      sdoc.transforming = true;
      this.transforming = true;
      DOMBuilder b = new DOMBuilder(sdoc, null);
      LexBase lex = new Lex2(b);
      lex.setReader(src);
      try {
        lex.parse();
      } finally {
        src.close();
      }
      Transformer t = curFac.createTransformer();
      DElement docel = (DElement) getDocumentElement();
      removeChild(docel);
      DNode frag = (DNode) createDocumentFragment();
      frag.appendChild(docel);
      this.parseMode = 3;

      try {
        // A direct transform that throws IOException is retried as text; that text is passed
        // through the default transform if possible, or else parsed as it came out.
        t.transform(frag, sdoc, this);
      } catch (IOException ioe) {
        // retry through a string and parse the result as HTML
        try {
          StringWriter out = new StringWriter();
          t.transform(frag, sdoc, out);
          Object tobj = null;
          String s = null;
          try {
            s = DefaultTransform.getDefaultTransform().getTransformedString(out.toString(), this.getBaseURL().toExternalForm(), null);
          } catch (Exception e)
          {
            s = out.toString();
          }

          this.parseMode = 3;
          b = new DOMBuilder(this, pilot);
          lex = new Lex2(b);
          lex.setReader(new StringReader(s));
          lex.parse();

        } catch (Exception e) {
          if (Debug.ex) {
            Debug.ex(e);
          }
          // When the text route also fails, the original root is put back so the document is not
          // left empty.
          this.addChild(docel);
        }
      }

      processChildren();
      if (pilot != null) {
        pilot.refresh();
      }

    } catch (Exception e) {
      if (Debug.ex) {
        Debug.ex(e);
      }
    } finally {
      transforming = false;
    }
  }


  /**
   * Walks the tree depth first, handling a node before its children. A script runs the text of its
   * first child only, and a style builds a sheet from its first text child against the document
   * base URL. A link is passed to loadLinkedStyle. Children of script and style elements are still
   * visited.
   */
  private final void processTree(DNode n) {
    int type = n.getNameId();

    if (type == HTML.TAG_SCRIPT) {
      String code = null;
      if (n.first instanceof DTextNode) {
        code = ((DTextNode) n.first).getData();
      }

      if (code != null && pilot != null) {
        String scriptCode = DOMBuilder.stripCommentEnd(code);
        String lang = DOMBuilder.getScriptLanguage((DElement) n);
        pilot.evalScript(lang, scriptCode, getDocumentBaseUrl(), 0);
      }
    } else if (type == HTML.TAG_STYLE) {
      String styleCode = null;
      if (n.first instanceof DTextNode) {
        styleCode = ((DTextNode) n.first).getData();
      }

      DElement node = (DElement) n;

      if (styleCode != null) {
        try {
          DStyleSheet dss = getDom().createDStyleSheet(parseMode, node, null, null);
          CSSBuilder b = new CSSBuilder(this);
          b.build(dss, new StringReader(styleCode), getDocumentBaseUrl());
          addStyleSheet(dss);

        } catch (IOException ioe) {
          if (Debug.ex) {
            Debug.ex(ioe);
          }
        }
      }
    } else if (type == HTML.TAG_LINK) {
      loadLinkedStyle((DElement) n);
    }

    DNode m = n.first;

    while (m != null) {
      processTree(m);
      m = m.next;
    }
  }


  /**
   * Starts from the root, since the document has at most one child.
   */
  private final void processChildren() {
    if (first != null) {
      processTree(first);
    }
  }


  private DDocument parentDocument;
  protected Names names;


  /**
   * The document keeps the DOM returned by withDocument, while parentDocument comes from the DOM
   * it was given. That parent link forms the chain getDocumentBaseUrl walks, and the names table
   * is shared from that DOM's state.
   */
  protected DDocument(ThePilot pilot, DOM dom) {
    this(dom);
    this.pilot = pilot;
    this.dom = dom.withDocument(this);
    this.parentDocument = dom.getDocument();
    names = this.dom.stormState.names;
  }


  /**
   * Sets doc to this document itself, which transformDocument, serializeDocument and
   * loadFromString rely on when they read the root through doc.
   */
  protected DDocument(DOMImplementation implementation) {
    super(null, 0);
    domImplementation = implementation;
    doc = this;
    styleSheets = new StyleSheetCollection();
    language = USER_LANGUAGE;
  }


  /**
   * Callers can compare two readings of getMutation to tell whether anything changed in between.
   */
  public final void mutate() {
    mutationCount++;
  }


  public final int getMutation() {
    return mutationCount;
  }


  private int mutationCount;



  // ----- DOM Level 3 -----

  private String documentURI;
  private boolean strictErrorChecking = true;
  private boolean xmlStandalone;
  private String xmlVersion;

  /** Takes a node of this document out of its parent; nodes of others are not adopted. */
  public Node adoptNode(Node source) {
    // Unlinking through the parent means adopting the root goes through the document's unlinkChild
    // and fires its removal event.
    if (!(source instanceof DNode) || ((DNode) source).doc != this || source == this) {
      return null;
    }
    DNode n = (DNode) source;
    if (n.getParentDNode() != null) {
      n.getParentDNode().unlinkChild(n);
    }
    return n;
  }

  /**
   * Falls back to the viewport location when no URI was set explicitly.
   */
  public String getDocumentURI() {
    return documentURI != null ? documentURI : getURL();
  }

  public void setDocumentURI(String uri) {
    documentURI = uri;
  }

  public org.w3c.dom.DOMConfiguration getDomConfig() {
    return null;
  }

  /**
   * Reports the same charset as getDefaultCharset.
   */
  public String getInputEncoding() {
    return charset;
  }

  public boolean getStrictErrorChecking() {
    return strictErrorChecking;
  }

  public void setStrictErrorChecking(boolean strict) {
    strictErrorChecking = strict;
  }

  public String getXmlEncoding() {
    return null;
  }

  public boolean getXmlStandalone() {
    return xmlStandalone;
  }

  public void setXmlStandalone(boolean standalone) {
    xmlStandalone = standalone;
  }

  public String getXmlVersion() {
    return xmlVersion;
  }

  public void setXmlVersion(String version) {
    xmlVersion = version;
  }

  public void normalizeDocument() {
    normalize();
  }

  /**
   * Renaming is not supported: every call throws NOT_SUPPORTED_ERR with the requested name.
   */
  public Node renameNode(Node n, String namespaceURI, String qualifiedName) {
    throw new org.w3c.dom.DOMException(org.w3c.dom.DOMException.NOT_SUPPORTED_ERR, qualifiedName);
  }
}
