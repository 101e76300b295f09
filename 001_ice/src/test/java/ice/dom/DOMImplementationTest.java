/*
 * Each test calls DOM.setInstance with a fresh StormBase and an implementation before creating
 * documents. newDocument gives an HTML document with a head and body, and the tests work on it
 * through the W3C interfaces, checking the concrete type only once. The last test reaches an
 * implementation through a page's DDocument instead of creating one directly.
 */
package ice.dom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ice.pilots.html4.DDocument;
import ice.pilots.html4.DOM;
import ice.storm.StormBase;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.w3c.dom.html.HTMLDOMImplementation;
import org.w3c.dom.html.HTMLDocument;

/**
 * A standalone HTML document from the DOM implementation: walked and
 * changed through the W3C interfaces, DOM Level 3 included.
 */
public class DOMImplementationTest {

    private static HTMLDocument newDocument() {
        DOMImplementationImpl impl = new DOMImplementationImpl();
        DOM.setInstance(new StormBase(), impl);
        // The title passed here is what getTitle returns.
        return impl.createHTMLDocument("Title");
    }

    @Test
    public void createdDocumentCanBeWalkedAndChanged() {
        HTMLDocument doc = newDocument();
        assertTrue(doc instanceof DocumentImpl);
        assertEquals("Title", doc.getTitle());
        Element html = doc.getDocumentElement();
        assertEquals("HTML", html.getTagName());
        Node head = html.getFirstChild();
        assertEquals("HEAD", head.getNodeName());
        // The head is the first child and the body follows it directly.
        assertSame(doc.getBody(), head.getNextSibling());

        Element p = doc.createElement("p");
        p.setAttribute("id", "x");
        p.setTextContent("hello");
        doc.getBody().appendChild(p);
        assertSame(p, doc.getElementById("x"));
        // The element created as 'p' is found by the upper-case name 'P'.
        assertEquals(1, doc.getElementsByTagName("P").getLength());
        assertEquals("hello", doc.getBody().getTextContent());

        // setTextContent replaces the children; a text node sets its data
        p.appendChild(doc.createTextNode(" more"));
        p.setTextContent("bye");
        // setTextContent removed the appended ' more' node, leaving one text child.
        assertEquals(1, p.getChildNodes().getLength());
        ((Text) p.getFirstChild()).setTextContent("again");
        assertEquals("again", p.getTextContent());
        // A document node's text content is null, as DOM Level 3 defines.
        assertNull(doc.getTextContent());
    }

    @Test
    public void level3Comparisons() {
        HTMLDocument doc = newDocument();
        Node head = doc.getDocumentElement().getFirstChild();
        Element p = doc.createElement("p");
        doc.getBody().appendChild(p);
        // The head comes before the paragraph appended to the body, so from the head the paragraph
        // is FOLLOWING.
        assertEquals(Node.DOCUMENT_POSITION_FOLLOWING, head.compareDocumentPosition(p));
        assertEquals(Node.DOCUMENT_POSITION_PRECEDING, p.compareDocumentPosition(head));
        // Comparing an ancestor with its descendant sets both CONTAINED_BY and FOLLOWING.
        assertEquals(Node.DOCUMENT_POSITION_CONTAINED_BY | Node.DOCUMENT_POSITION_FOLLOWING,
            doc.getBody().compareDocumentPosition(p));
        p.setTextContent("t");
        // A deep clone copies the text child, so the copy is equal until its text changes.
        Node copy = p.cloneNode(true);
        assertTrue(p.isEqualNode(copy));
        copy.setTextContent("u");
        assertTrue(!p.isEqualNode(copy));
        // With a null handler no callback runs when the node is cloned or imported.
        p.setUserData("k", "v", null);
        assertEquals("v", p.getUserData("k"));
    }
    @Test
    public void htmlImplementationMakesDocumentsForAPage() {
        ice.dom.html.DOMImplementation impl = new ice.dom.html.DOMImplementation() {};
        DOM.setInstance(new StormBase(), impl);
        DDocument page = impl.createDDocument(null, true);
        // the page's own implementation is bound to it
        HTMLDocument doc = ((HTMLDOMImplementation) page.getDom()).createHTMLDocument("unused");
        // The html and body elements are built and appended by hand; getBody then finds the body
        // under html.
        Element html = doc.createElement("html");
        Element body = doc.createElement("body");
        doc.appendChild(html);
        html.appendChild(body);
        body.appendChild(doc.createTextNode("x"));
        assertSame(html, doc.getDocumentElement());
        assertSame(body, doc.getBody());
        assertEquals("x", html.getTextContent());
    }
}
