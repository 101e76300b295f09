/*
 * Runs an XSLT stylesheet through the Transformer made by XalanTransformerFactory: the source and
 * stylesheet are parsed DOM documents, and the result is written into an empty target document.
 * parse builds namespace-aware documents, which the XSL namespace on the stylesheet elements
 * needs, or an empty document when given null.
 */
package ice.xslt;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;

import ice.pilots.html4.Transformer;

/**
 * XSLT through the transformer that XalanTransformerFactory hands to the HTML pilot.
 */
public class XalanTransformerTest {

    private static Document parse(String xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        DocumentBuilder b = f.newDocumentBuilder();
        return xml == null ? b.newDocument() : b.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
    }

    /**
     * The test hands the stylesheet document to transform itself, so the href in this instruction
     * names no file the test creates.
     */
    private static final String XML = "<?xml-stylesheet type='text/xsl' href='b.xsl'?>"
            + "<books><book>Storm</book><book>Pilots</book></books>";

    @Test
    public void aStylesheetTurnsXmlIntoHtml() throws Exception {
        Document xsl = parse("<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
                + "<xsl:template match='/'><html><body><ul><xsl:for-each select='books/book'>"
                + "<li><xsl:value-of select='.'/></li></xsl:for-each></ul></body></html>"
                + "</xsl:template></xsl:stylesheet>");
        Document out = parse(null);
        Transformer t = new XalanTransformerFactory().createTransformer();
        // transform fills out and returns true on success; the for-each yields one li per book in
        // document order, so item 1 is the second book.
        assertTrue(t.transform(parse(XML), xsl, out));
        assertEquals("html", out.getDocumentElement().getTagName());
        assertEquals(2, out.getElementsByTagName("li").getLength());
        assertEquals("Pilots", out.getElementsByTagName("li").item(1).getTextContent());
    }
}
