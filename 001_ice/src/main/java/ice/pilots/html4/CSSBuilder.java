/*
 * Receives CssParser callbacks and turns them into rule objects on a DStyleSheet. build registers
 * this builder as the parser's callback and parses. Selector callbacks assemble SelectorPart steps
 * into one Selector per path, declaration links the parsed LengthValue entries into one chain, and
 * endDeclBlock creates a style rule for each collected selector that shares that chain. At-rules
 * handle @import by building a child sheet with a new builder, @media by routing later rules into
 * a media rule until endBlock, and @namespace by recording prefix or default namespace ids.
 * Per-block state is cleared in endDeclBlock and endSelector; endStylesheet clears everything.
 */
package ice.pilots.html4;

import ice.debug.Debug;

import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;

import org.w3c.dom.css.CSSRule;

/**
 * Builds CSS style stylesheet objects.
 */
public class CSSBuilder implements CssCallback {

	private DDocument document;
	private Names names;
	/**
	 * Parser state taken from the DOM; it is used to parse declaration values and supplies the
	 * names table for selector parts.
	 */
	private PageData context;
	private Hashtable namespaces;
	private int defaultNamespace;
	private boolean importsAllowed;
	private DCSSRule currentMediaRule;
	/**
	 * Tail and head of the declaration chain for the current block, linked through
	 * LengthValue.next.
	 */
	private LengthValue lastDeclaration;
	private LengthValue firstDeclaration;
	private SelectorPart currentSelector;
	private Selector currentSelectorPath;
	private int selectorPathCount = 0;
	/**
	 * Selectors for the current block; selectorPathCount holds how many are in use, and
	 * endSelector doubles the array when it is full.
	 */
	private Selector[] selectorPaths = new Selector[32];
	private DStyleSheet styleSheet;
	private String baseUrl;

	public void declaration(char chars[], int start, int length, int paren1, int paren2) {
		// parseRule can return several linked values; walking to the tail of that chain lets the
		// next declaration append in one step, and a null result is dropped.
		LengthValue decl = UnitNames.parseRule(context, chars, start, length, paren1, paren2);
		if (decl == null)
			return;
		LengthValue last = decl;
		while (last.next != null) {
			last = last.next;
		}
		if (firstDeclaration == null) {
			firstDeclaration = decl;
			lastDeclaration = last;
		} else {
			lastDeclaration.next = decl;
			lastDeclaration = last;
		}
	}

	public void endDeclBlock() {
		Object ignored = null;
		DCSSRule cssRule = null;
		DRuleList rules;
		// Inside @media, new rules go into the media rule's list with the media rule as parent;
		// otherwise they go into the sheet's top-level list with no parent.
		if (currentMediaRule != null) {
			rules = currentMediaRule.cssRules;
			cssRule = currentMediaRule;
		} else {
			rules = (DRuleList) styleSheet.getCssRules();
		}
		// create and attach new CSS rules for all selectors
		for (int i = 0; i < selectorPathCount; i++) {
			DCSSRule styleRule = new DCSSRule(CSSRule.STYLE_RULE, styleSheet, cssRule);
			DStyleDeclaration style = document.getDom().createDStyleDeclaration(styleRule, null);
			// Each selector's rule receives the same declaration chain head.
			style.replaceEntries(firstDeclaration);
			styleRule.setSelectorAndStyle(selectorPaths[i], style);
			rules.addRule(styleRule);
			// Nulling each slot stops the array from holding selectors from earlier blocks.
			selectorPaths[i] = null;
		}
		selectorPathCount = 0;
		lastDeclaration = null;
		firstDeclaration = null;
	}

	public void startDeclBlock() {
	}

	public void idSelector(char chars[], int start, int length) {
		if (currentSelector == null) {
			currentSelector = new SelectorPart(context.names, 0);
		}
		String id = new String(chars, start, length);
		currentSelector.setId(id);
	}

	public void pseudoSelector(char chars[], int start, int length) {
		if (currentSelector == null) {
			currentSelector = new SelectorPart(context.names, 0);
		}
		String value = new String(chars, start, length);
		currentSelector.addPseudoClass(value);
	}

	public void classSelector(char chars[], int start, int length) {
		if (currentSelector == null) {
			currentSelector = new SelectorPart(context.names, 0);
		}
		String name = new String(chars, start, length);
		AttributeSelector as = new AttributeSelector(context.names, 21, name, 1);
		currentSelector.addPart(as);
	}

	public void attributeSelector(char chars[], int start, int length) {
		String name = new String(chars, start, length);
		Object ignored = null;
		String value = null;
		int matchType = 0;
		int i = name.indexOf('=');
		// Example: lang|="en" gives value "en" after the quotes are stripped, '|' sets matchType
		// 2, and i is stepped back so name is lang; title~='x' gives matchType 1; a bare href
		// gives a null value and matchType 0. Stripping removes only the first and last
		// characters.
		if (i > 0) {
			value = name.substring(i + 1).trim();
			if (value.length() > 1) {
				char q = value.charAt(0);
				if (q == '\'' || q == '"') {
					value = value.substring(1, value.length() - 1);
				}
			}
			char c = name.charAt(i - 1);
			if (c == '~') {
				matchType = 1;
				--i;
			} else if (c == '|') {
				matchType = 2;
				--i;
			}
			name = name.substring(0, i).trim();
		} else {
			name = name.trim();
		}
		// An empty name adds no part.
		if (name != null && name.length() > 0) {
			if (currentSelector == null) {
				currentSelector = new SelectorPart(context.names, 0);
			}
			int nameId = names.getAttrId(3, name);
			AttributeSelector as = new AttributeSelector(context.names, nameId, value, matchType);
			currentSelector.addPart(as);
		}
	}

	public void typeSelector(char chars[], int start, int length, int offset) {
		int nameId = 0;
		// '*' leaves nameId 0. A positive offset means a prefix: the first offset-1 characters are
		// looked up, so for svg|rect the offset is 4 and the prefix is svg. An unknown prefix
		// falls back to defaultNamespace.
		if (chars[start] != '*') {
			int ns = defaultNamespace;
			if (offset > 0) {
				Integer ic = (Integer) namespaces.get(new String(chars, start, offset - 1));
				if (ic != null)
					ns = ic.intValue();
			}
			nameId = names.getTagId(ns, chars, start + offset, length - offset);
		}

		// end previous path's selector
		if (currentSelector != null) {
			currentSelectorPath.addStep(currentSelector);
		}
		currentSelector = new SelectorPart(context.names, nameId);
	}

	public void selectorCombinator(char c) {
		// The combinator is stored on the step to its left before that step is pushed; a
		// combinator with no pending part is ignored.
		if (currentSelector != null) {
			currentSelector.combinator = c;
			currentSelectorPath.addStep(currentSelector);
			currentSelector = null;
		}
	}

	public void endSelector() {
		if (currentSelector != null) {
			currentSelectorPath.addStep(currentSelector);
		}
		// Specificity is computed only after the last step is added, and empty paths are not kept.
		currentSelectorPath.computeSpecificity();
		if (!currentSelectorPath.isEmpty()) {
			if (selectorPathCount >= selectorPaths.length) {
				// Doubling, for example from 32 slots to 64, keeps every stored selector in place.
				Selector[] expanded = new Selector[selectorPaths.length * 2];
				System.arraycopy(selectorPaths, 0, expanded, 0, selectorPaths.length);
				selectorPaths = expanded;
			}
			selectorPaths[selectorPathCount++] = currentSelectorPath;
		}
		currentSelectorPath = null;
		currentSelector = null;
	}

	public void startSelector() {
		importsAllowed = false;
		currentSelectorPath = new Selector();
	}

	public void endBlock() {
		// The end of any block closes the current @media scope.
		if (currentMediaRule != null) {
			currentMediaRule = null;
		}
	}

	public void startBlock() {
		importsAllowed = false;
	}

	public void atRule(char chars[], int start, int length) {
		int stop = start + length;
		char what = chars[start];
		if ((what == 'i' || what == 'I') && importsAllowed) {

			// chars[start] is the keyword's first letter, so adding 6 skips the word import, and
			// adding 5 and 9 below skips media and namespace.
			start += 6;		// start after '@import' characters
			int pos = LineDrawer.skipSpaces(chars, start, stop);
			int end = LineDrawer.scanToken(chars, pos, stop);
			// If no token end is found, the URL runs to the end of the rule and the media text is
			// empty.
			if (end < 0)
				end = stop;
			String urlValue = LineDrawer.readToken(chars, pos, end);
			String finalUrl = document.resolveRelative(baseUrl, urlValue);

			DCSSRule importRule = new DCSSRule(CSSRule.IMPORT_RULE, styleSheet, null);
			// Whatever follows the URL token is the media list, applied to both the import rule
			// and the child sheet.
			String mediaText = new String(chars, end, stop - end);
			importRule.media.setCssText(mediaText);
			DStyleSheet styleSheet2 = document.getDom().createDStyleSheet(defaultNamespace, null, styleSheet, importRule);
			styleSheet2.getMedia().setMediaText(mediaText);
			importRule.styleSheet = styleSheet2;

			importRule.href = finalUrl;
			styleSheet2.setHref(importRule.href);
			((DRuleList) styleSheet.getCssRules()).addRule(importRule);

			// The imported sheet is parsed at once by a fresh builder for the same document; a
			// read failure is only logged, and the import rule stays attached.
			CSSBuilder builder = new CSSBuilder(document);
			try {
				builder.build(styleSheet2, finalUrl);
			} catch (IOException ex) {
				if (Debug.ex)
					Debug.ex(ex);
			}
		} else if (what == 'm' || what == 'M') {
			start += 5; // '@media'
			currentMediaRule = new DCSSRule(CSSRule.MEDIA_RULE, styleSheet, null);
			currentMediaRule.media.setCssText(new String(chars, start, stop - start));
			((DRuleList) styleSheet.getCssRules()).addRule(currentMediaRule);
		} else if (what == 'n' || what == 'N') { // '@namespace'
			start += 9;
			String nsUri = null;
			String nsAlias = null;
			Object ignored = null;
			int pos = LineDrawer.skipSpaces(chars, start, stop);
			int end = LineDrawer.scanToken(chars, pos, stop);
			// "@namespace svg uri" sets the alias svg with that URI; if a single token has nothing
			// after it, that token becomes the default namespace URI.
			if (end > pos) {
				int uriPos = LineDrawer.skipSpaces(chars, end, stop);
				if (uriPos < 0) { // no namespace uri supplied
					nsUri = LineDrawer.readToken(chars, pos, end);
				} else {
					int uriEnd = LineDrawer.scanToken(chars, uriPos, stop);
					if (uriEnd < 0)
						uriEnd = stop;
					nsAlias = new String(chars, pos, end - pos);
					nsUri = LineDrawer.readToken(chars, uriPos, uriEnd);
				}
			} else {
				nsUri = LineDrawer.readToken(chars, pos, stop);
			}
			if (nsUri != null) {
				int ns = names.getNamespace(nsUri);
				// A negative id from getNamespace leaves both the prefix map and the default
				// unchanged.
				if (ns >= 0) {
					if (nsAlias != null) {
						namespaces.put(nsAlias, new Integer(ns));
					} else {
						defaultNamespace = ns;
					}
				}
			}
		}
	}

	public void endStylesheet() {
		baseUrl = null;
		styleSheet = null;
		selectorPathCount = 0;
		currentSelectorPath = null;
		currentSelector = null;
		lastDeclaration = null;
		firstDeclaration = null;
		currentMediaRule = null;
		// Imports are allowed again, so the builder can start another sheet.
		importsAllowed = true;
	}

	public void startStylesheet() {
	}

	public void build(DStyleSheet cssSheet, Reader input, String baseUrl) throws IOException {
		this.baseUrl = baseUrl;
		this.styleSheet = cssSheet;
		defaultNamespace = cssSheet.index;
		CssParser parser = new CssParser();
		parser.setLexCallback(this);
		parser.setReader(input);
		parser.parse();
	}

	public void build(DStyleSheet cssSheet, String baseUrl) throws IOException {
		// The source is opened from the URL and is closed even when parsing throws.
		Reader r = document.openSource(baseUrl);
		try {
			build(cssSheet, r, baseUrl);
		} finally {
			r.close();
		}
	}

	public CSSBuilder(DDocument document) {
		importsAllowed = true;
		namespaces = new Hashtable();
		context = document.getDom().getState();
		this.document = document;
		names = document.getNames();
	}
}
