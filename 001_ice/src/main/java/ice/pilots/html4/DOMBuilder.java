/*
 * Turns the lexer's callbacks into a DOM tree under a chosen parent node, using a TreeFixer to
 * decide where each new node goes and which node becomes current. Attributes are collected in
 * parallel arrays by elementAttribute and used up by the next startElement. Text is gathered in a
 * growing char buffer and flushed as one text node before the next start or end tag, or at
 * endDocument. Namespace declarations live on two stacks whose entries are tied to the element
 * that declared them and are popped when it closes. startDocument must run first, since it creates
 * the TreeFixer; a charset declaration may reset the document and run it again part way through.
 * Script, style and embedded XML content is acted on when flushed or closed, and some values are
 * queued until endDocument.
 */
package ice.pilots.html4;

import ice.debug.Debug;
import ice.dombase.LexBase;
import ice.storm.StormBase;
import ice.util.alg.CharKit;

import java.io.CharArrayReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Stack;
import java.util.Vector;
import ice.dombase.HTML;

/**
 * Builds the DOM tree of a document from the events of the lexer.
 */
final public class DOMBuilder implements ProgressListener {

  /**
   * Insertion point for the next node; it is always replaced by what parseState.insert or a close
   * returns, not by the node just created.
   */
  private DNode currentNode = null;
  /**
   * Parent of the top-level nodes; progress events are reported only when it is the document
   * itself.
   */
  private DNode documentNode;
  private ThePilot pilot;
  private DDocument document;
  /**
   * Created by startDocument and set to null by endDocument, so no tag or text event may arrive
   * outside that span.
   */
  private TreeFixer parseState;
  /**
   * Once true, later meta charset or xml encoding declarations are ignored, so the document is
   * restarted at most once through them.
   */
  private boolean charsetResolved = false;
  /**
   * Keeps the "title" property change to one firing per startDocument, even if several title
   * elements close.
   */
  private boolean titleFired;

  public void setEncodingChanged(boolean encodingChanged) {
    // The flag is shared with the charset checks in startElement; setting it to true makes them
    // skip any in-document charset.
    charsetResolved = encodingChanged;
  }

  public boolean isEncodingChanged() {
    return charsetResolved;
  }

  /**
   * The document itself is the parent of top-level nodes.
   */
  public DOMBuilder(DDocument doc, ThePilot pilot) {
    this(doc, doc, pilot);
  }

  /**
   * The documentNode becomes the parent of all top-level nodes.
   */
  public DOMBuilder(DDocument doc, DNode documentNode, ThePilot pilot) {
    this.document = doc;
    this.documentNode = documentNode;
    this.pilot = pilot;
    // The flag is copied once here; without a pilot it stays false.
    if (pilot != null) {
      loadSingleOnly = PageData.instanceFor(pilot.getStorm()).getLoadSingleOnly();
    }
  }

  /**
   * Only builders constructed after this call pick up the flag, since the constructor copies it.
   */
  public static void setLoadSingleOnly(StormBase storm) {
    PageData.instanceFor(storm).setLoadSingleOnly(true);
  }

  /////////////////////////////////////////////////////////////////////////////
  //////////
  //////////   scripting information for script tags
  //////////

  // when set, external scripts and XML are not loaded
  boolean loadSingleOnly;
  /**
   * Lexer line at which the open script tag's body starts; passed to evalScript for inline
   * scripts.
   */
  private int scriptLine;

  boolean rawTextMode = false;

  /**
   * Count of open iframe-tag elements taken as raw-text containers by startElement; while it is
   * nonzero, isInRawText is true and script handling is skipped.
   */
  private int commentDepth = 0;

  // Triples of element id, attribute name and value, applied in endDocument()
  private Vector deferredSets = new Vector();

  /**
   * The form that input, button, select and textarea controls register with; while set, further
   * form start tags are dropped.
   */
  private DFormElement currentForm = null;
  /**
   * Namespace id for unprefixed names; falls back to document.parseMode whenever the scope stack
   * is empty.
   */
  private int defaultNamespace;

  // namespace and attribute processing
  private Stack nsScopeStack = new Stack();
  /**
   * Entries for prefixed xmlns:p declarations; nsScopeStack holds the unprefixed xmlns ones. Both
   * are kept in nesting order so popScopes can pop from the top.
   */
  private Stack nsPrefixStack = new Stack();

  /**
   * Set by elementAttribute when any attribute may carry namespace meaning, so startElement only
   * scans for declarations when needed.
   */
  private boolean hasNamespaceDecl = false;
  /**
   * attrIds, attrNames and attrValues are parallel; attrCount entries are valid and startElement
   * resets the count after use.
   */
  private int[] attrIds = new int[50];
  private String[] attrNames = new String[50];
  private String[] attrValues = new String[50];
  private int attrCount = 0;

  private String scriptLanguage = null;
  /**
   * Text of the open script, captured in flushText and consumed and cleared at the script end tag.
   */
  private String pendingScriptText = null;
  /**
   * Inline XML text captured in flushText, parsed at the xml end tag when no external source is
   * given.
   */
  private String pendingXmlText = null;

  /**
   * Set at a textarea start so the first newline right after the tag is dropped.
   */
  private boolean skipNextNewline = false;
  private boolean inTextarea = false;

  /**
   * Same as skipNextNewline but for pre content.
   */
  private boolean skipLeadingNewline = false;
  private boolean preformatted = false;
  /**
   * True when whitespace has just been written or implied, so the next whitespace run adds no
   * further space; kept across textCharacters calls.
   */
  private boolean pendingSpace = false;

  /**
   * Cached content-length header text, or "-1" when the page gives none.
   */
  private String contentLength = null;

  public boolean isStopRequested() {
    if (pilot == null) {
      return false;
    } else {
      return pilot.isStopRequested();
    }
  }

  /**
   * Reports loading progress as "location read length"; for example, 1024 chars read with no
   * content-length header gives the location followed by " 1024 -1".
   */
  public void progress(int read, ProgressDetail element) {
    if (documentNode != document) {
      return;
    }
    if (pilot == null) {
      return;
    }
    String location = pilot.getPilotViewport().getLocation();
    if (location == null) {
      return;
    }

    if (contentLength == null) {
      contentLength = pilot.getPageInfo("content-length");
      if (contentLength == null) {
        contentLength = "-1";
      }
    }

    pilot.firePropertyChange("contentLoadingProgress",
        element, location + " " + read + " " + contentLength);
  }

  /**
   * Called once at the start and again by applyCharset after a document reset; it does not clear
   * the namespace stacks, text buffer or queued deferred sets.
   */
  public void startDocument() {
    parseState = new TreeFixer(document);
    attrCount = 0;
    titleFired = false;
    currentNode = documentNode;
    defaultNamespace = document.parseMode;
  }

  /**
   * One namespace binding; owner stays null from when the declaration is seen until startElement
   * has created the declaring element.
   */
  static class NSEntry {
    String prefix;
    int namespaceId;
    DNode owner;

    NSEntry(DNode owner, int namespaceId, String prefix) {
      this.owner = owner;
      this.namespaceId = namespaceId;
      this.prefix = prefix;
    }
  }

  /**
   * Searches from the top so the innermost declaration of a prefix wins; "xmlns" is fixed to 2,
   * and -1 tells callers to drop the tag.
   */
  private final int lookupNamespace(String prefix) {
    if ("xmlns".equals(prefix)) return 2;
    for (int i = nsPrefixStack.size() - 1; i >= 0; --i) {
      NSEntry e = (NSEntry) nsPrefixStack.elementAt(i);
      if (e.prefix.equals(prefix)) return e.namespaceId;
    }
    return -1;
  }

  /**
   * When an element dies, all its namespace mappings die with it.
   */
  private final void popScopes(DNode from, DNode to) {
    // Walks from the closed node up to, but not including, the new current node, popping only the
    // top entries owned by each node; this relies on entries being pushed in nesting order.
    DNode n = from;
    while (n != null && n != to) {

      while (!nsPrefixStack.empty()) {
        if (((NSEntry) nsPrefixStack.peek()).owner == n) {
          nsPrefixStack.pop();
        } else {
          break;
        }
      }

      while (!nsScopeStack.empty()) {
        if (((NSEntry) nsScopeStack.peek()).owner == n) {
          nsScopeStack.pop();
        } else {
          break;
        }
      }

      n = n.getParentDNode();
    }
    // Recomputes the default namespace from whatever scope is left on top.
    if (nsScopeStack.empty()) {
      defaultNamespace = document.parseMode;
    } else {
      NSEntry e = (NSEntry) nsScopeStack.peek();
      defaultNamespace = e.namespaceId;
    }
  }

  /**
   * Reads the whole resource into a buffer that doubles when full; for 5000 chars it fills 2048,
   * grows to 4096, fills it, grows to 8192 and returns on end of input. Returns null when opening
   * or reading throws IOException.
   */
  private String readResourceText(String resourceLocator) {
    try {
      Reader reader = document.openSource(resourceLocator);
      try {
        int count = 0;
        char[] buffer = new char[2048];
        while (true) {
          int read = reader.read(buffer, count, buffer.length - count);
          if (read < 0) {
            return new String(buffer, 0, count);
          }
          count += read;
          if (count == buffer.length) {
            char[] expanded = new char[count * 2];
            System.arraycopy(buffer, 0, expanded, 0, count);
            buffer = expanded;
          }
        }
      } finally {
        reader.close();
      }
    } catch (IOException exception) {
      if (Debug.ex) {
        Debug.ex(exception);
      }
    }
    return null;
  }

  /**
   * Whether text is currently being read inside an element whose
   * content is not parsed as markup.
   */
  boolean isInRawText() {
    if (rawTextMode) {
      return true;
    }
    boolean rv = false;
    if (currentNode != null) {
      int id = currentNode.nameId;
      // Raw text applies only with a current node: inside noframes or noscript, or while
      // commentDepth is nonzero.
      rv = (id == HTML.TAG_NOFRAMES || id == HTML.TAG_NOSCRIPT) || commentDepth != 0;
    }
    return rv;
  }

  private static boolean isWhitespaceChar(int ch) {
    // NUL is treated as whitespace along with the usual ASCII blanks.
    return ch == ' ' || ch == '\t' || ch == '\n' || ch == '\r' || ch == '\f' || ch == 0;
  }

  private void appendCollapsedText(char[] buf, int offset, int length) {
    // Output never exceeds the input length, because a space is only ever written in place of at
    // least one whitespace char.
    ensureCapacity(length);
    char[] out = textBuffer;
    int outLength = textLength;
    char ch = 0;
    int end = offset + length;
    int index = offset;
    while (index != end && isWhitespaceChar(ch = buf[index])) ++index;
    // A leading run yields at most one space, and only when none is already pending and the tree
    // fixer reports a leading position.
    if (index != offset && !pendingSpace) {
      if (parseState.isAtLeadingPosition(currentNode)) {
        out[outLength++] = ' ';
      }
      pendingSpace = true;
    }
    if (index != end) {
      out[outLength++] = ch;
      ++index;
      // hasSpace true means the last char written was not a space, so the next whitespace may be
      // written once as ' '; for "a  b " the output is "a b " and pendingSpace ends true.
      boolean hasSpace = true;
      for (; index != end; ++index) {
        char val = buf[index];
        if (hasSpace) {
          if (isWhitespaceChar(val)) {
            hasSpace = false;
            val = ' ';
          }
          out[outLength++] = val;
        } else {
          if (!isWhitespaceChar(val)) {
            out[outLength++] = val;
            hasSpace = true;
          }
        }
      }
      // A trailing space carries over, so the next call's leading whitespace adds nothing.
      pendingSpace = !hasSpace;
    }
    textLength = outLength;
  }

  private void appendPreservedText(char[] buf, int offset, int length) {
    // Normalizes line ends for textarea content: "\r\n" and "\n\r" become one '\n', '\f' becomes
    // '\n', and tab becomes a space.
    ensureCapacity(length);
    int index = offset;
    int outLength = textLength;
    while (index < offset + length) {
      char c = buf[index];
      if (c == '\f') {
        c = '\n';
      } else if (c == '\n') {
        if (index < offset + length - 1 && buf[index + 1] == '\r') {
          ++index;
        }
      } else if (c == '\r') {
        if (index < offset + length - 1 && buf[index + 1] == '\n') {
          ++index;
        }
        c = '\n';
      } else if (c == '\t') {
        c = ' ';
      }
      ++index;
      // The first newline after the textarea tag is dropped only when it is the first char of this
      // call; for "\r\nabc" the buffer gets "abc". The flag clears after the first char either
      // way.
      if (!skipNextNewline || outLength != textLength || c != '\n') {
        textBuffer[outLength++] = c;
      }
      skipNextNewline = false;
    }
    textLength = outLength;
  }

  /**
   * Same normalization as appendPreservedText, driven by the pre element's skipLeadingNewline
   * flag.
   */
  private void appendPreformattedText(char[] buf, int offset, int length) {
    ensureCapacity(length);
    int index = offset;
    int outLength = textLength;
    while (index < offset + length) {
      char c = buf[index];
      if (c == '\f') {
        c = '\n';
      } else if (c == '\n') {
        if (index < offset + length - 1 && buf[index + 1] == '\r') {
          ++index;
        }
      } else if (c == '\r') {
        if (index < offset + length - 1 && buf[index + 1] == '\n') {
          ++index;
        }
        c = '\n';
      } else if (c == '\t') {
        c = ' ';
      }
      ++index;
      if (!skipLeadingNewline || outLength != textLength || c != '\n') {
        textBuffer[outLength++] = c;
      }
      skipLeadingNewline = false;
    }
    textLength = outLength;
  }

  /**
   * Style and script bodies are copied verbatim with no whitespace handling.
   */
  private void appendCdata(char[] buf, int offset, int length) {
    ensureCapacity(length);
    System.arraycopy(buf, offset, textBuffer, textLength, length);
    textLength += length;
  }

  /**
   * Grows to the larger of double the capacity or the exact need; with 2000 chars held in 2048 and
   * 5000 more, the new buffer holds 7000.
   */
  private void ensureCapacity(int extra) {
    int required = textLength + extra;
    int capacity = textBuffer.length;
    if (required > capacity) {
      int doubled = capacity * 2;
      if (required > doubled) doubled = required;
      char[] grown = new char[doubled];
      if (textLength != 0) {
        System.arraycopy(textBuffer, 0, grown, 0, textLength);
      }
      textBuffer = grown;
    }
  }

  private char[] textBuffer = new char[2048];
  private int textLength = 0;

  private final void flushText() {
    // Whitespace is kept as written inside pre and textarea; the node's insertion may move the
    // current node.
    DTextNode textNode = document.newTextNodeFromChars(textBuffer, 0, textLength, preformatted || inTextarea);
    currentNode = parseState.insert(currentNode, textNode);
    if (inTextarea && currentNode instanceof DTextAreaElement) {
      ((DTextAreaElement) currentNode).getValue();
    }
    // The buffer is cleared before the style and script handling, which reads from the text node
    // instead.
    textLength = 0;
    if (currentNode instanceof DElement) {
      DElement e = (DElement) currentNode;
      // A style element's text is parsed as CSS right away against the document base URL and added
      // to the document.
      if (e.nameId == HTML.TAG_STYLE) {
        try {
          DStyleSheet styleSheet = document.getDom().createDStyleSheet(document.parseMode, e, null, null);
          CSSBuilder builder = new CSSBuilder(document);
          builder.build(styleSheet, new CharArrayReader(textNode.chars), document.getDocumentBaseUrl());
          document.addStyleSheet(styleSheet);
        } catch (IOException exception) {
          if (Debug.ex) Debug.ex(exception);
        }
      } else if (e.nameId == HTML.TAG_SCRIPT) {
        // script section text; remember it so scripting info
        // can be evaluated after the full element is read
        if (!isInRawText()) {
          // Each flush overwrites this, so the text captured is that of the latest flush inside
          // the script.
          pendingScriptText = textNode.getNodeValue();
        }
      } else if (e.nameId == HTML.TAG_XML) {
        // xml element text
        pendingXmlText = textNode.getNodeValue();
      }
    }
  }

  /**
   * Returns and clears the buffered text without creating a node.
   */
  String takeBufferedText() {
    String result = new String(textBuffer, 0, textLength);
    textLength = 0;
    return result;
  }

  /**
   * Closes the innermost open element matching nameId and returns it,
   * or returns null if no such element can be closed.
   */
  DNode closeElement(boolean requireMatch, int nameId) {
    DNode result = null;
    DNode n = currentNode;
    while (n != null) {
      if (n instanceof DElement) {
        DElement e = (DElement) n;
        if (!requireMatch || !e.getSynthetic()) {
          if (((DNode) e).nameId == nameId || parseState.isImpliedPair(e, nameId)) {
            DNode was = currentNode;
            currentNode = e.getParentDNode();  // it gets popped here
            popScopes(was, currentNode);
            // Closing an iframe-tag element undoes one commentDepth increment, never going below
            // zero.
            if (nameId == HTML.TAG_IFRAME) {
              if (commentDepth != 0) --commentDepth;
            }
            result = n;
            break;
          } else if (!parseState.canNest(n, nameId)) {
            break;
          }
        }
      }
      n = n.getParentDNode();
    }
    return result;
  }

  // Queues the value for the element named by the element's attributes;
  // it is applied once the whole tree is built.
  private boolean queueDeferredSet(DElement e, String value) {
    String prop = e.getAttribute(HTML.ATTR_EVENT);
    String id = e.getAttribute(HTML.ATTR_FOR);
    if (id != null && prop != null) {
      deferredSets.addElement(id);
      deferredSets.addElement(prop);
      deferredSets.addElement(value);
      return true;
    }
    return false;
  }

  /**
   * Uses the language attribute, else the part of type after its last slash, so "text/vbscript"
   * gives "vbscript"; a slash at index 0 keeps the whole value. Missing, empty, "language" or
   * "liveScript" give "ECMAScript".
   */
  static String getScriptLanguage(DElement element) {
    String language = element.getAttribute(HTML.ATTR_LANGUAGE);
    if (language == null) {
      language = element.getAttribute(HTML.ATTR_TYPE);
      if (language != null) {
        int slash = language.lastIndexOf('/');
        if (slash > 0) {
          language = language.substring(slash + 1);
        }
      }
    }
    if (language == null || language.length() == 0 ||
        language.equals("language") || language.equals("liveScript")) {
      language = "ECMAScript";
    }
    return language;
  }

  private boolean loadExternalScript(DElement element) {
    String resourceName = element.getAttribute(HTML.ATTR_SRC);
    if (resourceName != null) {
      if (loadSingleOnly) {
        return true;
      }
      String resolvedLocator = document.resolveUrl(resourceName);
      if (resolvedLocator != null) {
        if (Debug.trace) {
          Debug.trace("External script: url=" + resolvedLocator);
        }
        String source = readResourceText(resolvedLocator);
        if (source != null) {
          if (pilot != null) {
            if (!queueDeferredSet(element, source)) {
              pilot.evalScript(scriptLanguage, source, resolvedLocator, 0);
            }
          }
        }
      }
      return true;
    }
    return false;
  }

  /**
   * Looks at src, then rel; returns true whenever either exists, whether or not a document was
   * parsed and attached.
   */
  private boolean loadExternalXml(DXmlElement element) {
    String resourceName = element.getAttribute(HTML.ATTR_SRC);
    if (resourceName == null) {
      resourceName = element.getAttribute(HTML.ATTR_REL);
    }
    if (resourceName != null) {
      String resolvedLocator = document.resolveUrl(resourceName);
      if (resolvedLocator != null) {
        DDocument parsed = null;
        if (loadSingleOnly) {
          return true;
        }
        if (Debug.trace) {
          Debug.trace("External XML: url=" + resolvedLocator);
        }
        try {
          Reader reader = document.openSource(resolvedLocator);
          try {
            parsed = document.getDom().parseEmbeddedDocumentFromReader(reader);
          } finally {
            reader.close();
          }
        } catch (IOException exception) {
          if (Debug.ex) Debug.ex(exception);
        }
        if (parsed != null) {
          element.setGeneratedDocument(parsed);
        }
      }
      return true;
    }
    return false;
  }

  ////////////////////////////////////////////////////
  //  ENDELEMENT
  ///////////////////////////////////////////////////

  public void endElement(LexBase s, char[] buf, int pos, int len, int pfxLen) {
    if (textLength > 0) {
      flushText();
    }

    // If the element is namespaced, the namespace must be found.

    int ns = defaultNamespace;
    // pfxLen counts the colon, so the prefix is pfxLen - 1 chars; an unknown prefix makes the
    // whole end tag ignored.
    if (pfxLen > 0) {
      String t = new String(buf, pos, pfxLen - 1);
      ns = lookupNamespace(t);
      if (ns < 0) {
        return;
      }
    }

    int nameId = document.names.getTagId(ns, buf, pos + pfxLen, len - pfxLen);
    // A title end tag is swallowed once while the tree fixer holds a pending title end.
    if (nameId == HTML.TAG_TITLE && parseState.pendingTitleEnd != null) {
      parseState.pendingTitleEnd = null;
      return;
    }
    if (nameId < 0) {
      return;
    }

    DElement element = null;  // the element used for deferred scripting

    String scriptText = null;

    // Per-tag bookkeeping runs before the element is closed.
    switch (nameId) {
      case HTML.TAG_APPLET:
        if (currentNode != null && currentNode instanceof DAppletElement) {
          ((DAppletElement) currentNode).markInitialized();
          document.mutate();
        }
        break;
      case HTML.TAG_FORM:
        currentForm = null;
        break;
      case HTML.TAG_HTML:
        // In parse mode 3 the html end tag is ignored and nothing is closed.
        if (document.parseMode == 3) {
          return;
        }
        break;
      case HTML.TAG_IFRAME: {
        DElement e = (DElement) currentNode;
        break;
      }
      case HTML.TAG_PRE:
        preformatted = false;
        break;
      case HTML.TAG_SCRIPT:
        // Script text is taken only when the current node is the script itself and not in raw
        // text; the pending text is cleared in every case.
        if (!isInRawText() && currentNode != null &&
            currentNode.nameId == HTML.TAG_SCRIPT) {
          element = (DElement) currentNode;
          scriptText = pendingScriptText;
        }
        pendingScriptText = null;
        break;
      case HTML.TAG_TABLE:
        // Closing a table makes current whatever node the tree fixer had pending.
        if (parseState.hasPending()) {
          currentNode = parseState.takePending(false);
        }
        break;
      case HTML.TAG_TD:
        parseState.clearMarker();
        break;
      case HTML.TAG_TEXTAREA:
        inTextarea = false;
        break;
      case HTML.TAG_TITLE:
        if (pilot != null && !titleFired) {
          pilot.firePropertyChange("title", null, document.getTitle());
          titleFired = true;
        }
        break;
      case HTML.TAG_TR:
        if (currentNode.getNameId() == HTML.TAG_TR) {
          parseState.removeTrailingSpace(currentNode);
        }
        break;
      case HTML.TAG_XML: {
        if (currentNode != null && currentNode.nameId == HTML.TAG_XML) {
          DXmlElement xml = (DXmlElement) currentNode;
          boolean established = loadExternalXml(xml);
          if (!established && pendingXmlText != null) {
            // inline xml within the element
            DDocument doc = document.getDom().parseEmbeddedDocumentFromString(pendingXmlText);
            if (doc != null) {
              xml.setGeneratedDocument(doc);
            }
          }
        }
        pendingXmlText = null;
        break;
      }
      default:
        break;
    }

    // A strict pass that respects synthetic elements runs first; only if it closes nothing does a
    // lenient pass try again.
    boolean strict = true;
    DNode closed = closeElement(strict, nameId);
    if (closed == null) {
      closeElement(!strict, nameId);
    }

    // Scripts run after their element is closed; an external src takes precedence, and inline text
    // has a trailing "-->" removed before evaluation or queueing.
    if ((element != null) && (pilot != null)) {
      if (!loadExternalScript(element)) {
        if (scriptText != null) {
          scriptText = stripCommentEnd(scriptText);
          if (!queueDeferredSet(element, scriptText)) {
            String baseUrl = document.getDocumentBaseUrl();
            pilot.evalScript(scriptLanguage, scriptText, baseUrl, scriptLine);
          }
        }
      }
    }
  }

  /**
   * For "  x=1; -->" the trimmed text ends in "-->", so "x=1; " is returned; without that ending
   * the original untrimmed string is returned.
   */
  static String stripCommentEnd(String s) {
    String r = s.trim();
    int pos = r.endsWith("-->") ? r.length() - 3 : -1;
    return (pos < 0) ? s : r.substring(0, pos);
  }

  ////////////////////////////////////////////////////
  //  ELEMENTATTRIBUTE
  ///////////////////////////////////////////////////

  public void elementAttribute(char[] buf, int pos, int len, int colonPos, int equalPos, int equalLen) {
    // A prefix or a name starting with "xml" in any case makes startElement scan for namespace
    // declarations.
    if (colonPos > 0) {
      hasNamespaceDecl = true;
    } else if (CharKit.startsWithIgnoreAsciiCase(buf, pos, pos + len, "xml")) {
      hasNamespaceDecl = true;  // it is xmlns:*, or xml:base, xml:lang, xml:space, etc
    }
    String name = new String(buf, pos, len);
    String value;
    // pos equal to equalPos means no value was written.
    if (pos != equalPos) {
      value = new String(buf, equalPos, equalLen);
    } else if (defaultNamespace == 3
        && colonPos == 0) {
      // In namespace 3, a bare unprefixed attribute gets its own name as value, except "value",
      // which is dropped entirely.
      if (name.equalsIgnoreCase("value")) return;
      value = name;
    } else {
      value = "";  // value must be non-null
    }
    // The name and value arrays double together when full; attrIds is grown later in startElement.
    int attrCapacity = attrNames.length;
    if (attrCount == attrCapacity) {
      String[] newNames = new String[attrCapacity * 2];
      System.arraycopy(attrNames, 0, newNames, 0, attrCapacity);
      attrNames = newNames;
      String[] newVals = new String[attrCapacity * 2];
      System.arraycopy(attrValues, 0, newVals, 0, attrCapacity);
      attrValues = newVals;
    }
    attrNames[attrCount] = name;
    attrValues[attrCount] = value;
    ++attrCount;
  }

  /**
   * When the lexer accepts the new encoding, the document is reset and the builder restarted, and
   * true tells the caller to abandon the current tag.
   */
  private boolean applyCharset(String charset, Lex2 sniffer) {
    if (sniffer.queueEncoding(charset)) {
      document.reset();
      document.setCharsetId(charset);
      document.setCharsetLocale(charset);
      startDocument();
      return true;
    }
    return false;
  }

  ////////////////////////////////////////////////////
  //  STARTELEMENT
  ///////////////////////////////////////////////////

  public void startElement(LexBase s, char[] buf, int pos, int len, int colonPos, boolean hasRemainder) {
    int loc;
    String t;

    if (textLength > 0) {
      flushText();
    }

    // Declarations such as doctype create no node and discard their attributes.
    if (buf[pos] == '!') {
      attrCount = 0;
      return;   // no text to show
    }

    // Processing instructions create no node: xml-stylesheet loads the stylesheet named by href,
    // and the xml declaration's encoding may restart the parse.
    if (buf[pos] == '?') {
      t = new String(buf, pos + 1, len - 1);
      if (t.equalsIgnoreCase("xml-stylesheet")) {
        String href = null;
        String type = null;
        String media = null;
        for (loc = 0; loc < attrCount; ++loc) {
          if (attrNames[loc].equals("href")) {
            href = attrValues[loc];
          } else if (attrNames[loc].equals("type")) {
            type = attrValues[loc];
          } else if (attrNames[loc].equals("media")) {
            media = attrValues[loc];
          }
        }
        if (href != null) {
          document.loadStyleSheet(href, type, media, null, document);
        }
      } else if (t.equalsIgnoreCase("xml")) {
        for (loc = 0; loc < attrCount; ++loc) {
          if (attrNames[loc].equalsIgnoreCase("encoding")) {
            String charset = attrValues[loc];
            if (charset != null && !charsetResolved) {
              charsetResolved = true;
              // The lexer passed in must be a Lex2 here.
              if (applyCharset(charset, (Lex2) s)) {
                return;
              }
            }
          }
        }
      }
      attrCount = 0;
      return;
    }

    // Namespace declarations have to be processed before the element
    // (with a namespace-qualified name) gets created.

    if (hasNamespaceDecl) {
      for (loc = 0; loc < attrCount; ++loc) {
        t = attrNames[loc];
        if (!CharKit.startsWithIgnoreAsciiCase(t, "xmlns")) {
          continue;
        }
        String u = attrValues[loc];
        int ns;
        // An empty or "null" namespace URI maps to 3 in parse mode 3 and to 5 otherwise.
        if ("".equals(u) || "null".equals(u)) {
          ns = (document.parseMode == 3) ? 3 : 5;
        } else {
          ns = document.names.getNamespace(u);
        }
        int x = t.indexOf(':');
        if (x < 0) {
          defaultNamespace = ns;
          // Entries are pushed with no owner because the declaring element does not exist yet.
          nsScopeStack.push(new NSEntry(null, ns, null));
        } else {
          t = t.substring(x + 1);
          nsPrefixStack.push(new NSEntry(null, ns, t));
        }
      }
    }

    // Get the namespace from the name of the namespaced element
    int ns = defaultNamespace;
    if (colonPos > 0) {
      t = new String(buf, pos, colonPos - 1);
      ns = lookupNamespace(t);
      // An unknown prefix drops the element and its attributes.
      if (ns < 0) {
        hasNamespaceDecl = false;
        attrCount = 0;
        return;
      }
    }

    // names starting with "itemtb" are upper-cased and looked up in namespace 5
    if (len >= 8 && CharKit.startsWith(buf, pos, pos + len, "itemtb")) {
      // The buffer is upper-cased in place before the lookup.
      CharKit.asciiToUpperCase(buf, pos, pos + len);
      ns = 5;
    }

    int nameId = document.names.getTagId(ns, buf, pos + colonPos, len - colonPos);

    if (nameId < 0) {
      hasNamespaceDecl = false;
      attrCount = 0;
      return;
    }

    if (nameId == HTML.TAG_BR) {
      // After a br, following whitespace produces no leading space.
      pendingSpace = true;
    }

    // no nested forms
    if (nameId == HTML.TAG_FORM && currentForm != null) {
      // The nested form and its attributes are discarded; no element is created.
      hasNamespaceDecl = false;
      attrCount = 0;
      return;
    }

    DElement element = document.newElement(nameId);
    if (colonPos > 0) {
      // Prefixed elements keep their name as written, prefix included.
      element.tagName = new String(buf, pos, len);
    }

    if (attrCount > attrIds.length) {
      // Grows to the name array's size, which elementAttribute has already doubled as needed.
      attrIds = new int[attrNames.length];
    }

    if (hasNamespaceDecl) {
      hasNamespaceDecl = false;

      // nsScopeStack does not have elements for this element, so fix it.
      for (loc = nsScopeStack.size() - 1; loc >= 0; --loc) {
        NSEntry e = (NSEntry) nsScopeStack.elementAt(loc);
        if (e.owner != null) break;
        e.owner = element;
      }

      for (loc = nsPrefixStack.size() - 1; loc >= 0; --loc) {
        NSEntry e = (NSEntry) nsPrefixStack.elementAt(loc);
        if (e.owner != null) break;
        e.owner = element;
      }

      Names names = document.names;
      for (loc = 0; loc < attrCount; ++loc) {
        String an = attrNames[loc];
        int x = an.indexOf(':');
        // Unprefixed attributes take the element's namespace; prefixed ones take the prefix's
        // namespace, or 0 when it is unknown, and are looked up by their full name.
        if (x < 0) {
          attrIds[loc] = names.getAttrId(ns, an);
        } else {
          int namespaceId = 0;
          t = an.substring(0, x);
          int prefixNs = lookupNamespace(t);
          if (prefixNs >= 0) {
            namespaceId = prefixNs;
          }
          attrIds[loc] = names.getAttrId(namespaceId, an);
        }
      }
    } else {
      for (loc = 0; loc < attrCount; ++loc) {
        attrIds[loc] = document.names.getAttrId(ns, attrNames[loc]);
      }
    }
    element.setAttributesFrom(attrIds, attrValues, attrCount);
    attrCount = 0;

    // do the insertion
    currentNode = parseState.insert(currentNode, element);

    // an element without content is closed right away
    if (hasRemainder && currentNode != null && currentNode.getNameId() == nameId) {
      // Applies only when insertion left a node of this tag current.
      currentNode = currentNode.getParentDNode();
    }

    if (currentNode != element) {
      // If the element is no longer current, its namespace scopes are popped now, since no end tag
      // will do it.
      popScopes(element, currentNode);
    }

    // Handle the in-tag exceptions
    switch (nameId) {
      case HTML.TAG_BASE: {
        String href = element.getAttribute(HTML.ATTR_HREF);
        String target = element.getAttribute(HTML.ATTR_TARGET);
        if (href != null) {
          // The href is resolved against the current base before replacing it.
          document.setBaseUrl(document.resolveUrl(href));
        }
        if (target != null) {
          document.setTarget(target);
        }
        break;
      }
      case HTML.TAG_BODY:
        document.syncBodyColors();
        break;
      case HTML.TAG_BUTTON:
      case HTML.TAG_INPUT:
        if (currentForm != null) {
          currentForm.registerControl(element);
          // A form that is detached from the tree is inserted just before its first attached
          // control.
          if (currentForm.getParentNode() == null
              && element.getParentNode() != null) {
            element.getParentNode().insertBefore(currentForm, element);
          }
        }
        break;
      case HTML.TAG_FORM:
        currentForm = (DFormElement) element;
        break;
      case HTML.TAG_FRAMESET:
        // A frameset marks the document as loaded at once.
        document.loaded = true;
        break;
      case HTML.TAG_IFRAME:
        // An iframe-tag element whose written name does not start with 'e' or 'E' raises
        // commentDepth unless self-closed; otherwise it is closed at once when still current.
        if (buf[pos] != 'e' && buf[pos] != 'E') {
          if (!hasRemainder) {
            ++commentDepth;
          }
          break;
        }
        if (currentNode == element) {
          currentNode = element.getParentDNode();
        }
        break;
      case HTML.TAG_IMG:
        // After an image, following whitespace yields a space again.
        pendingSpace = false;
        break;
      case HTML.TAG_LINK:
        document.loadLinkedStyle(element);
        break;
      case HTML.TAG_META: {
        // A charset attribute is checked before http-equiv; a restart returns at once.
        String s2 = element.getAttribute("charset");
        if (s2 != null && !charsetResolved) {
          charsetResolved = true;
          if (applyCharset(s2, (Lex2) s)) {
            return;
          }
        }
        String httpEquiv = element.getAttribute(HTML.ATTR_HTTP_EQUIV);
        String content = element.getAttribute(HTML.ATTR_CONTENT);
        if (httpEquiv != null && content != null) {
          if (httpEquiv.equalsIgnoreCase("content-type")) {
            // For "text/html; charset=utf-8", "utf-8" is taken from after the '='; "charset" at
            // index 0 is not accepted.
            loc = content.toLowerCase().indexOf("charset");
            if (loc > 0 && !charsetResolved) {
              charsetResolved = true;
              int pos2 = content.indexOf('=', loc);
              if (pos2 > 0) {
                t = content.substring(pos2 + 1).trim();
                if (applyCharset(t, (Lex2) s)) {
                  return;
                }
              }
            }
          } else if (httpEquiv.equalsIgnoreCase("set-cookie")) {
            document.setCookie(content);
          }
        }
        break;
      }
      case HTML.TAG_PRE:
        preformatted = true;
        skipLeadingNewline = true;
        break;
      case HTML.TAG_SCRIPT:
        if (!isInRawText()) {
          // VBScript scripts make the tree fixer move nodes on insert.
          scriptLanguage = getScriptLanguage(element);
          boolean moveOnInsert = scriptLanguage != null &&
              scriptLanguage.equalsIgnoreCase("vbscript");
          parseState.setMoveOnInsert(moveOnInsert);
          if (hasRemainder) {
            loadExternalScript(element);
          }
        }
        // For a script with a body, the lexer is asked to deliver it as script cdata and its
        // starting line is noted.
        if (!hasRemainder) {
          scriptLine = s.lineNumber;
          s.reqScriptCdata();
        }
        break;
      case HTML.TAG_SELECT:
        if (currentForm != null) {
          currentForm.registerControl(element);
          if (currentForm.getParentNode() == null
              && element.getParentNode() != null) {
            element.getParentNode().insertBefore(currentForm, element);
          }
        }
        break;
      case HTML.TAG_STYLE:
        // The style body arrives through cdataBody and is parsed as CSS when flushed.
        s.reqCdata();
        break;
      case HTML.TAG_TEXTAREA:
        inTextarea = true;
        skipNextNewline = true;
        if (currentForm != null) {
          currentForm.registerControl(element);
          if (currentForm.getParentNode() == null
              && element.getParentNode() != null) {
            element.getParentNode().insertBefore(currentForm, element);
          }
        }
        break;
      case HTML.TAG_XML:
        if (hasRemainder) {
          loadExternalXml((DXmlElement) element);
          break;
        }
        // Without a self-close, the lexer reads the body as embedded XML, which is parsed at the
        // end tag.
        s.reqEmbeddedXml();
        break;
      default:
        break;
    }
  }

  ////////////////////////////////////////////////////
  //  TEXTCHARACTERS
  ///////////////////////////////////////////////////

  public void textCharacters(char[] buf, int start, int length) {
    // pre handling wins over textarea handling when both apply.
    if (preformatted) {
      appendPreformattedText(buf, start, length);
    } else if (inTextarea) {
      appendPreservedText(buf, start, length);
    } else {
      appendCollapsedText(buf, start, length);
    }
  }

  ////////////////////////////////////////////////////
  //  CDATABODY
  ///////////////////////////////////////////////////

  public void cdataBody(char[] buf, int start, int length) {
    appendCdata(buf, start, length);
  }

  ////////////////////////////////////////////////////
  //  DOCUMENTCHARSET
  ///////////////////////////////////////////////////

  public void documentCharset(String charset) {
    // A charset given by the lexer makes later in-document declarations ignored.
    document.setCharsetLocale(charset);
    charsetResolved = true;
  }

  ////////////////////////////////////////////////////
  //  ENDDOCUMENT
  ///////////////////////////////////////////////////

  /** Flushes pending text, applies the deferred attribute values and finishes the document. */
  public void endDocument() {

    // The remaining text is flushed while parseState still exists.
    if (textLength > 0) {
      flushText();
    }
    currentNode = null;

    currentForm = null;
    parseState.FlushQueue();
    parseState = null;
    nsPrefixStack.removeAllElements();
    nsScopeStack.removeAllElements();

    // Delay value settings until after the entire DOM tree is constructed.
    for (int i = 0; i < deferredSets.size(); i += 3) {
      String eid = (String) deferredSets.elementAt(i);
      String prop = (String) deferredSets.elementAt(i + 1);
      String val = (String) deferredSets.elementAt(i + 2);
      DNode n = null;
      if (eid.equals("document") || eid.equals("window")) {
        n = document.getDBody();
      } else {
        n = (DNode) document.getElementById(eid);
      }
      if (n != null) {
        n.setAttributeValue
            (document.names.getAttrId(3, prop), val, false);
      }
    }

    // The queue is emptied so a later parse starts with none.
    deferredSets.removeAllElements();
    if (pilot != null) {
      pilot.flushPendingValues();
    }
    document.transformIfNeeded();
  }
}
