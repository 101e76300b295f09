/*
 * Declares operations that match attribute or child nodes of an AxiomNode by any name, local name,
 * namespace and local name, or exact QName, each returning an XMLList.
 */
package org.mozilla.javascript.xmlimpl;

import javax.xml.namespace.QName;

public interface AxiomNodeMatcher 
{
    /**
     * The two axis constants hold distinct values, 0 and 1.
     */
    public final static int ATTRIBUTES = 0;
    public final static int CHILDREN = 1;
	XMLList matchAnyQName(AxiomNode node, XMLList list, int axisType);
	XMLList matchAnyLocalName(AxiomNode node, XMLList list, int axisType, String localname);
	XMLList matchAnyNamespace(AxiomNode node, XMLList list, int axisType, String namespaceURI,
			String localName);
	XMLList matchQName(AxiomNode node, XMLList list, int axisType, QName name);

}
