/*
 * Models every kind of CSS rule with one class. The type passed to the constructor decides which
 * fields reset creates and which branch getCssText uses. Style rules carry a selector and a
 * declaration. Import rules carry an href and a media list. Media rules carry a media list and a
 * nested rule list. Change notices climb through parent rules until they reach a rule that has an
 * owning sheet.
 */
package ice.pilots.html4;

import org.w3c.dom.css.CSSCharsetRule;
import org.w3c.dom.css.CSSFontFaceRule;
import org.w3c.dom.css.CSSImportRule;
import org.w3c.dom.css.CSSMediaRule;
import org.w3c.dom.css.CSSPageRule;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSRuleList;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.CSSStyleRule;
import org.w3c.dom.css.CSSStyleSheet;
import org.w3c.dom.stylesheets.MediaList;

public class DCSSRule implements CSSPageRule, CSSFontFaceRule, CSSMediaRule, CSSImportRule,
    CSSCharsetRule, CSSStyleRule, CSSRule
{
    DStyleSheet styleSheet;
    String encoding;
    String href;
    DMediaList media;
    DRuleList cssRules;

    Selector selector;                        // for CSSStyleRule
    DStyleDeclaration style;

    /**
     * The propagation methods use this only when ownerSheet is null.
     */
    DCSSRule parentRule;                        // non-null for nested rules
    DStyleSheet ownerSheet;
    DCSSRule relatedRule = null;

    /**
     * Walks up the parent chain to the first rule with an owning sheet and dispatches the change
     * there. If the top rule has neither a sheet nor a parent, the change is dropped.
     */
    protected final void propagateChange(short type, String oldText, String newText)
    {
        if (ownerSheet != null)
        {
            ownerSheet.dispatchMutation(type, oldText, newText);
        }
        else if (parentRule != null)
        {
            parentRule.propagateChange(type, oldText, newText);
        }
    }

    /**
     * Follows the same upward walk as propagateChange but sends a plain notification with no
     * change details.
     */
    final void propagateUpdate()
    {
        if (ownerSheet != null)
        {
            ownerSheet.notifyMutation();
        }
        else if (parentRule != null)
        {
            parentRule.propagateUpdate();
        }
    }

    public String toString()
    {
        // Returns the same text for every rule type.
        return "CssStyleRule";
    }
    
    public void setEncoding(String encoding)
    {
        this.encoding = encoding;
    }
    
    public String getEncoding()
    {
        return encoding;
    }
    
    /**
     * Reset clears these two fields, so init must run after construction for them to hold values.
     */
    void init(DStyleSheet p_styleSheet, String p_href)
    {
        styleSheet = p_styleSheet;
        href = p_href;
    }
    
    public CSSStyleSheet getStyleSheet()
    {
        return styleSheet;
    }

    public String getHref()
    {
        return href;
    }
    
    public void deleteRule(int index)
    {
        cssRules.deleteRule(index);
    }
    
    public int insertRule(String rule, int index)
    {
        return cssRules.insertRule(rule, index);
    }
    
    public CSSRuleList getCssRules()
    {
        return cssRules;
    }
    
    public MediaList getMedia()
    {
        return media;
    }

    void setSelectorAndStyle(Selector sel, DStyleDeclaration style)
    {
        this.selector = sel;
        this.style = style;
    }
    
    public CSSStyleDeclaration getStyle()
    {
        return style;
    }
    
    public void setSelectorText(String selectorText)
    {
    }
    
    public String getSelectorText()
    {
        // Needs a selector, which only a style rule that has had setSelectorAndStyle called holds.
        // For other types reset leaves it null.
        return selector.toString();
    }
    
    public CSSRule getParentRule()
    {
        return parentRule;
    }
    
    public CSSStyleSheet getParentStyleSheet()
    {
        return ownerSheet;
    }
    
    public void setCssText(String cssText)
    {
    }
    
    public String getCssText()
    {
        switch (ruleType)
        {
            case STYLE_RULE:
                return selector.toString() + " {" + style.getCssText() + "} ";
            case IMPORT_RULE:
                return "@import \"" + href + "\" " + media.getCssText() + ";";
            case MEDIA_RULE:
                return "@media " + media.getCssText() + " {" + cssRules.getCssText2() + "} ";
        }
        return null;
    }
    
    /**
     * Stays UNKNOWN_RULE until the constructor's call to reset stores the real type.
     */
    private short ruleType = UNKNOWN_RULE;
    public short getType()
    {
        return ruleType;
    }

    /**
     * Clears every type-specific field and then rebuilds only what the type needs. MEDIA_RULE
     * falls through, so it gets both a rule list and a media list. IMPORT_RULE gets only a media
     * list.
     */
    private void reset(short type)
    {
        media = null;
        cssRules = null;
        selector = null;
        style = null;
        encoding = null;
        href = null;
        styleSheet = null;
        ruleType = type;
        switch (ruleType)
        {
            case MEDIA_RULE:
                cssRules = new DRuleList();
                // fall thru
            case IMPORT_RULE:
                media = new DMediaList();
                break;
        }
    }

    /**
     * Owner and parent are set before reset, which leaves them alone. They survive the clearing.
     */
    DCSSRule(short type, DStyleSheet p_ownerSheet, DCSSRule p_parentRule)
    {
        ownerSheet = p_ownerSheet;
        parentRule = p_parentRule;
        reset(type);
    }
}
