/*
 * Collects declarations reported through CssCallback, converting each with UnitNames.parseRule,
 * and ignores every selector, block and at-rule callback. takeDeclarations hands over the
 * collected list and resets it, so each call returns only what arrived since the last one.
 */
package ice.pilots.html4;

class CssRuleCollector implements CssCallback {
    private PageData context;
    private LengthValue pendingDeclarations = null;

    /**
     * A parsed result may be a chain. Its tail is linked to the list gathered so far and the chain
     * goes in front, so declarations A then B come back as B, A. A null result adds nothing.
     */
    public void declaration(char[] buf, int nret, int nlen, int vret, int vlen) {
	LengthValue v = UnitNames.parseRule(context, buf, nret, nlen, vret, vlen);
	if (v != null) {
	    LengthValue lastv = v;
	    do {
		if (lastv.next == null)
		    break;
		lastv = lastv.next;
	    } while (true);
	    lastv.next = pendingDeclarations;
	    pendingDeclarations = v;
	}
    }

    public void endDeclBlock() {}

    public void startDeclBlock() {}

    public void idSelector(char[] name, int nret, int nlen) {}

    public void classSelector(char[] name, int nret, int nlen) {}

    public void attributeSelector(char[] name, int nret, int nlen) {}

    public void typeSelector(char[] name, int nret, int nlen, int type_ns_sep) {}

    public void selectorCombinator(char combinator) {}

    public void endSelector() {}

    public void startSelector() {}

    public void endBlock() {}

    public void startBlock() {}

    public void atRule(char[] data, int nret, int nlen) {}

    public void pseudoSelector(char[] name, int nret, int nlen) {}

    public void endStylesheet() {}

    public void startStylesheet() {}

    LengthValue takeDeclarations() {
	LengthValue v = pendingDeclarations;
	pendingDeclarations = null;
	return v;
    }

    CssRuleCollector(PageData pdata) {
	context = pdata;
    }
}
