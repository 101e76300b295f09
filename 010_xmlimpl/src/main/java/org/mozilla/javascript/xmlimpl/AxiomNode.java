package org.mozilla.javascript.xmlimpl;

/**
 * A node of an XML tree as AxiomNodeMatcher matches it: an element or attribute name and,
 * for elements, the attributes and children on the two axes.
 */
public interface AxiomNode
{
    javax.xml.namespace.QName getQName();

    AxiomNode[] getAxis(int axisType);
}
