package org.mozilla.javascript.xmlimpl;

/**
 * A node of an XML tree as AxiomNodeMatcher receives it. The matcher that is handed the node
 * knows its concrete type, so the contract itself asks nothing of it.
 */
public interface AxiomNode
{
}
