package com.borland.primetime.help.viewer;

import com.brabetix.runtimehelp.ClassLookupFallback;

import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;

import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Node;

/**
 * The view of an XML document that names no stylesheet of its own: the document is run through
 * default.xsl (beside this class), which shows its elements, attributes and text as an indented
 * HTML tree and passes a document whose root is html through unchanged. The browser's documents
 * call it when they parse XML; with enabled off it throws, and the document keeps its raw form.
 */
public class DefaultTransform {
  /** Set by HtmlBrowser from its "use HTML default style" setting. */
  public static boolean enabled = true;
  private static DefaultTransform defaultTransform;
  private TransformerFactory factory;
  private Templates templates;

  private DefaultTransform() throws Exception {
    factory = TransformerFactory.newInstance();
    InputStream in = ClassLookupFallback.getResourceStream(DefaultTransform.class, "default.xsl");
    try {
      templates = factory.newTemplates(new StreamSource(in));
    } finally {
      in.close();
    }
  }

  public static synchronized DefaultTransform getDefaultTransform() throws Exception {
    if (defaultTransform == null)
      defaultTransform = new DefaultTransform();
    return defaultTransform;
  }

  /**
   * Transforms a DOM node (a document, or a fragment holding the document element). A null
   * xslUrl uses the default view; otherwise xslUrl, resolved against baseUrl, is the stylesheet.
   */
  public String getTransformedString(Node node, String baseUrl, String xslUrl) throws Exception {
    return transform(new DOMSource(node, baseUrl), baseUrl, xslUrl);
  }

  /** Parses xml as a document and transforms it as above. */
  public String getTransformedString(String xml, String baseUrl, String xslUrl) throws Exception {
    StreamSource source = new StreamSource(new StringReader(xml));
    source.setSystemId(baseUrl);
    return transform(source, baseUrl, xslUrl);
  }

  private String transform(Source source, String baseUrl, String xslUrl) throws Exception {
    if (!enabled)
      throw new IllegalStateException("default transform disabled");
    Templates t = templates;
    if (xslUrl != null) {
      String url = baseUrl == null ? xslUrl : new URL(new URL(baseUrl), xslUrl).toExternalForm();
      t = factory.newTemplates(new StreamSource(url));
    }
    StringWriter out = new StringWriter();
    t.newTransformer().transform(source, new StreamResult(out));
    return out.toString();
  }
}
