package com.borland.primetime.help.viewer;

import static org.junit.Assert.*;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.xml.sax.InputSource;

/**
 * An XML topic without a stylesheet is shown through the default transform as an HTML tree
 * of its elements, attributes and text; a document that is already HTML passes unchanged.
 */
public class DefaultTransformTest {
  @Test
  public void xmlTopicBecomesHtmlTree() throws Exception {
    String html = DefaultTransform.getDefaultTransform().getTransformedString(
        "<topic id=\"t1\"><title>Setup</title><!--note--><step/></topic>", "file:/h/t.xml", null);
    assertTrue(html, html.startsWith("<html>"));
    assertTrue(html, html.contains("&lt;<b>topic</b> id=\"<i>t1</i>\"&gt;"));
    assertTrue(html, html.contains(">Setup</div>"));
    assertTrue(html, html.contains("&lt;!--note--&gt;"));
    assertTrue(html, html.contains("&lt;<b>step</b>/&gt;"));
  }

  @Test
  public void documentFragmentAndHtmlRoot() throws Exception {
    // DDocument hands over a fragment holding its document element
    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(new InputSource(new StringReader("<HTML><body><p>Plain page</p></body></HTML>")));
    DocumentFragment frag = doc.createDocumentFragment();
    frag.appendChild(doc.removeChild(doc.getDocumentElement()));
    String html = DefaultTransform.getDefaultTransform().getTransformedString(frag, "file:/h/p.xml", null);
    assertTrue(html, html.contains("<p>Plain page</p>"));
    assertFalse(html, html.contains("&lt;"));
  }

  @Test
  public void disabledTransformLeavesTheDocument() throws Exception {
    DefaultTransform.enabled = false;
    try {
      DefaultTransform.getDefaultTransform().getTransformedString("<a/>", "file:/h/a.xml", null);
      fail();
    } catch (IllegalStateException e) {
    } finally {
      DefaultTransform.enabled = true;
    }
  }
}
