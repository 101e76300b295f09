package com.borland.primetime.help.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.ErrorListener;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
	Utility methods for HTML encodings, DOM nodes and XML transformations.
	Includes defined booleans for the platform
	(MAC, LINUX, WIN32) and locale (JAPANESE, etc.).
 **/

public class Util {


  private static final String CHARSET_TOKEN = "CHARSET";
  private static final String CONTENT_TOKEN = "CONTENT";
  private static final String CONTENT_TYPE_TOKEN = "CONTENT-TYPE";
  private static final String HTTP_EQUIV_TOKEN = "HTTP-EQUIV";
  private static final String META_TAG_START = "<META";
  private static final String TEXT_HTML_TYPE = "text/html";


  /**
   * Given text/html; charset=Shift_JIS, the charset value is trimmed and returned as Shift_JIS.
   * Null means no charset with an '=' was found.
   */
  private static String extractCharset(String contentValue) {
    int pos = contentValue.toUpperCase().indexOf (CHARSET_TOKEN);

    if (pos > 0) {
      pos = contentValue.indexOf ('=', pos + CHARSET_TOKEN.length());

      if (pos > 0)
        return contentValue.substring (pos + 1).trim();
    }

    return null;
  }


  /**
   * Returns the raw value of the first CONTENT-TYPE meta tag, or null. For <meta
   * http-equiv="Content-Type" content="text/html; charset=sjis"> the result is text/html;
   * charset=sjis.
   */
  private static String findMetaCharset(String text) {
    String uppercaseText = text.toUpperCase();
    int tagStart = uppercaseText.indexOf (META_TAG_START);

    while (tagStart >= 0) {
      int tagEnd = uppercaseText.indexOf ('>', tagStart);
      int attrStart = tagStart + META_TAG_START.length();

      if (tagEnd > tagStart) {
        String tagText = text.substring (attrStart, tagEnd + 1);
        String uppercaseTag = tagText.toUpperCase();
        int typeFlagPos = uppercaseTag.indexOf (HTTP_EQUIV_TOKEN);
        int typePos = uppercaseTag.indexOf (CONTENT_TYPE_TOKEN);

        // This also passes when HTTP-EQUIV is absent (-1). Otherwise CONTENT-TYPE must appear
        // after it.
        if (typePos > typeFlagPos) {
          int contentPos = uppercaseTag.indexOf (CONTENT_TOKEN);

          if (contentPos > 0) {
            int equalPos = uppercaseTag.indexOf ('=', contentPos);

            if (equalPos > 0) {
              // The value is the first double-quoted text after the first '=' that follows the
              // first CONTENT in the tag. Single-quoted or unquoted values are not returned.
              int valueStart = tagText.indexOf ('\"', equalPos + 1);
              int valueEnd = tagText.indexOf ('\"', valueStart + 1);

              if (valueEnd > valueStart)
                return tagText.substring (valueStart + 1, valueEnd);
            }
          }
        }
      }

      // Searching again from attrStart means the same tag is never found twice, so the loop always
      // advances. A tag with no closing '>' is skipped.
      tagStart = uppercaseText.indexOf (META_TAG_START, attrStart);
    }

    return null;
  }

	/**
		Map a charset name to its Java encoding name.
	 **/

  public static String getEncodingName(String encodingName) {
    // A null name maps to Cp1252.
    if(encodingName == null)
      return "Cp1252";

    // Keys in the alias table are lowercase, so the lookup lowercases the name. Names that are not
    // in the table are returned as given.
    String alias = (String)encodingAliases.get(encodingName.toLowerCase());

    return (alias == null) ? encodingName : alias;
  }

	/**
		Return the html string.
	 **/

  public static String getHtmlString(byte[] text) {
    // The bytes are decoded once with the platform encoding only to read the meta tag. They are
    // decoded again if a different encoding is declared.
    String fileEncoding = System.getProperty("file.encoding");
    String htmlEncoding;
    String result = null;

    try {
      result = new String(text, fileEncoding);
    } catch(UnsupportedEncodingException exception) {
      result = new String(text);
    }

    htmlEncoding = getHtmlEncoding(result);

    if(fileEncoding.equals(htmlEncoding))
      return result;

    // If the declared encoding is not supported, the platform-encoded text from above is returned
    // unchanged.
    try {
      result = new String(text, htmlEncoding);
    } catch(UnsupportedEncodingException exception) {}

    return result;
  }

	/**
		Return the encoding declared by the HTML meta content type.
	 **/

  public static String getHtmlEncoding(String text) {
    String contentValue = findMetaCharset (text);
    String charset = null;

    if (contentValue != null)
      charset = extractCharset (contentValue);

    // With no declared charset, the platform encoding is used. The result always passes through
    // the alias table.
    if (charset == null)
      charset = System.getProperty ("file.encoding");

    return getEncodingName (charset);
  }

	/**
		Return the encoding declared by the HTML meta content type.
	 **/

  public static String getHtmlEncoding(byte[] text) {
    return getHtmlEncoding (new String (text));
  }

	/**
		Return the node value.
	 **/

  public static String getValueFor(Node node) {
    // Only TEXT_NODE values are gathered, in document order, through all descendants. CDATA
    // sections and comments contribute nothing, because their child list is empty.
    if (node.getNodeType() == Node.TEXT_NODE)
      return node.getNodeValue();

    NodeList list = node.getChildNodes();
    StringBuffer result = new StringBuffer();

    for (int i = 0; i < list.getLength(); i++)
      result.append (getValueFor (list.item (i)));

    return result.toString();
  }

	/**
		Return the values of the named child nodes.
	 **/

  public static String[] getValuesFor(Node parentNode, String ChildNodeName) {
    Node[] nodes = getNodesFor (parentNode, ChildNodeName);
    String[] result = new String[nodes.length];

    for (int i = 0; i < result.length; i++)
      result[i] = getValueFor (nodes[i]);

    return result;
  }

	/**
		Return the node value for the attribute.
	 **/

  public static String getAttrValueFor(Node node, String LocalName) {
    NamedNodeMap attributeMap = node.getAttributes();

    for (int i = 0; i < attributeMap.getLength(); i++) {
      Attr attr = (Attr) attributeMap.item (i);

      // Attribute names are matched ignoring case. The result is null when none matches.
      if (LocalName.equalsIgnoreCase (attr.getName()))
        return attr.getValue();
    }

    return null;
  }

	/**
		Return the value of the first named child node.
	 **/

  public static String getFirstValueFor(Node node, String LocalName) 	{
    NodeList children = node.getChildNodes();
    Node result = null;

    for (int i = 0; i < children.getLength(); i++) {
      // Only direct children are searched. The result is null when none has the name.
      if (children.item (i).getNodeName().equalsIgnoreCase(LocalName)) {
        result = children.item (i);

        break;
      }
    }

    if (result == null)
      return null;

    return getValueFor (result);
  }

	/**
		Return the first named child node.
	 **/

  public static Node getNodeFor(Node parentNode, String ChildNodeName) {
    NodeList children = parentNode.getChildNodes();
    Vector nodes = new Vector();

    for (int i = 0; i < children.getLength(); i++) {
      if (children.item (i).getNodeName().equalsIgnoreCase (ChildNodeName)) {
        return children.item (i);
      }
    }

    return null;
  }

	/**
		Collect nodes by name.
	 **/

  private static void collectNodesByName(Vector nodes, Node node, String nodeName) {
    // A matching node is collected without descending into it. Same-named nodes nested inside a
    // match are therefore not returned. The starting node itself is returned if it matches.
    if (node.getNodeName().equalsIgnoreCase (nodeName)) {
      nodes.add (node);
    } else {
      NodeList children = node.getChildNodes();

      for (int i = 0; i < children.getLength(); i++)
        collectNodesByName (nodes, children.item (i), nodeName);
    }
  }

	/**
		Return the array of nodes.
	 **/

  public static Node[] getAllNodesFor(Node parentNode, String ChildNodeName) {
    Vector result = new Vector();

    collectNodesByName (result, parentNode, ChildNodeName);

    Node[] nodes = (Node[]) result.toArray (new Node[result.size()]);

    return nodes;
  }

	/**
		Return the named child nodes.
	 **/

  public static Node[] getNodesFor(Node parentNode, String ChildNodeName) 	{
    Vector nodes = new Vector();

    // Only direct children are examined. Names are compared ignoring case, and the result keeps
    // document order. An empty array means no match.
    for (Node child = parentNode.getFirstChild();
	child != null;
	child = child.getNextSibling()) {
      if (child.getNodeName().equalsIgnoreCase (ChildNodeName))
        nodes.add (child);
    }

    Node[] result = (Node[]) nodes.toArray (new Node[nodes.size()]);

    return result;
  }


  static Hashtable encodingAliases = new Hashtable();

  static {
    encodingAliases.put ("windows-1252", "Cp1252");
    encodingAliases.put ("shift-jis", "Shift_JIS");
    encodingAliases.put ("sjis", "Shift_JIS");
    encodingAliases.put ("iso8859_1", "Cp1252");
    encodingAliases.put ("iso-8859-1", "Cp1252");
  }

	/**
		Serialize a node into an indented XML string.
	 **/

  public static String toString(Node node) {
    try {
      Transformer trans = getTransformer();
      // Indentation is set on a new transformer for each call, so no setting carries over between
      // calls.
      trans.setOutputProperty (OutputKeys.INDENT, "yes");

      StringWriter out = new StringWriter();
      StreamResult res = new StreamResult (out);

      trans.transform (new DOMSource (node), res);

      return out.toString();
    } catch(TransformerException e) { 
    } catch(TransformerFactoryConfigurationError e) {
    }

    // Null means the transformer could not be created or the node could not be serialized.
    return null;
  }

	/**
		Serialize the document.
	 **/

  public static void serializeDocument(Node node, OutputStream out) throws IOException {
    try {
      Transformer trans = getTransformer();
      trans.setOutputProperty (OutputKeys.INDENT, "yes");
      trans.transform (new DOMSource (node), new StreamResult (out));
    } catch(Exception ex) {
      throw new IOException(ex.getMessage(), ex);
    }
  }

	/**
		Get the transformer for a source style sheet.
	 **/

  public static Transformer getTransformer(Source xslt) {
    try {
      TransformerFactory factory = TransformerFactory.newInstance();
      return factory.newTransformer (xslt);
    } catch(TransformerConfigurationException e) {
      e.printStackTrace();
    } catch(TransformerFactoryConfigurationError e) {
      e.printStackTrace();
    }

    return null;
  }

	/**
		Transform a source with a style sheet read from a stream.
	 **/

  public static void transformSource(Source source, OutputStream out, InputStream xsltResource) throws IOException {
    try {
      TransformerFactory factory = TransformerFactory.newInstance();
      Transformer t;

      // Report style sheet problems on standard output

      factory.setErrorListener(new ErrorListener()
      {
	private void reportError(TransformerException e) {
	  System.out.println ("Fatal Error: " + " at line" +
	    e.getLocator().getLineNumber() + e.getMessage());
	}

	public void fatalError(TransformerException e)
	  throws TransformerException {
	  reportError (e);
	}

	public void error(TransformerException e) throws TransformerException {
	  reportError (e);
	}

	public void warning(TransformerException e) throws TransformerException {
	  reportError (e);
	}
      }
      );

      t = factory.newTransformer (new StreamSource(xsltResource));

      t.transform (source, new StreamResult(out));
    } catch(Exception ex) {
      throw new IOException(ex.getMessage(), ex);
    }
  }

	/**
		Transform a stream with a style sheet read from a stream.
	 **/

  public static void transformStream(InputStream in, OutputStream out, InputStream xsltResource) throws IOException {
    try {
      // If the style sheet cannot be compiled, trans is null. The resulting NullPointerException
      // is caught below and surfaces as IOException.
      Transformer trans = getTransformer (new StreamSource(xsltResource));

      trans.transform (new StreamSource(in), new StreamResult(out));
    } catch(Exception ex) {
      throw new IOException(ex.getMessage(), ex);
    }
  }

	/**
		Create an identity transformer.
	 **/

  public static Transformer getTransformer() {
    try {
      TransformerFactory factory = TransformerFactory.newInstance();

      return factory.newTransformer();
    } catch(TransformerConfigurationException e) {
      e.printStackTrace();
    } catch(TransformerFactoryConfigurationError e) {
      e.printStackTrace();
    }

    return null;
  }

	/**
		Parse a document from a stream.
	 **/

  public static Document getDocument(InputStream input) throws IOException {
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // External general and parameter entities are switched off below. A parser that rejects
      // either feature fails here, and that failure is reported as the IOException.
      factory.setValidating (false);
      factory.setNamespaceAware (true);
      // Do not resolve external entities
      factory.setFeature ("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature ("http://xml.org/sax/features/external-parameter-entities", false);

      DocumentBuilder builder = factory.newDocumentBuilder();
      return builder.parse (input);
    } catch(Exception ex) {
      throw new IOException(ex.getMessage(), ex);
    }
  }

	/**
		Create a new document.
	 **/

  public static Document createNewDocument() {
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      DocumentBuilder builder = factory.newDocumentBuilder();

      return builder.newDocument();
    } catch(ParserConfigurationException e) {
      e.printStackTrace();
    }

    return null;
  }


	/** Set to true if the current locale is Japanese, otherwise false. **/
  public static final boolean JAPANESE;

	/** Set to true if the current locale is Spanish, otherwise false. **/
  public static final boolean SPANISH;

	/** Set to true if the current locale is German, otherwise false. **/
  public static final boolean GERMAN;

	/** Set to true if the current locale is French, otherwise false. **/
  public static final boolean FRENCH;

	/** Set to true if the current language is English, otherwise false. **/
  public static final boolean ENGLISH;

	/** The current region. **/

  public static final String REGION;

	/** The current language. **/

  public static final String LANGUAGE;

	/**
		Set to true if the operating system is Windows, otherwise false. This is
		determined from the platform's system properties.
	 **/
  public static final boolean WIN32;

	/**
		Set to true if the operating system is Mac, otherwise false.
		This is determined from the platform's system properties.
	 **/
  public static final boolean MAC = System.getProperty ("os.name").indexOf ("Mac") != -1;

	/**
		Set to true if the operating system is Linux, otherwise false.
		This is determined from the platform's system properties.
	 **/
  public static final boolean LINUX = System.getProperty ("os.name").indexOf ("Linux") != -1;


  static {
    // Only this test ignores case. The MAC and LINUX tests match the capitalized name exactly.
    WIN32 = System.getProperty ("os.name").toLowerCase().indexOf ("windows") != -1;
    LANGUAGE = System.getProperty ("user.language", "en");
    // These values fall back to "en" and "US" only when the properties are absent.
    REGION = System.getProperty ("user.region", System.getProperty ("user.country", "US"));
    ENGLISH = "en".equals (LANGUAGE);
    FRENCH = "fr".equals (LANGUAGE);
    GERMAN = "de".equals (LANGUAGE);
    SPANISH = "es".equals (LANGUAGE);
    JAPANESE = "ja".equals (LANGUAGE);
  }
}
