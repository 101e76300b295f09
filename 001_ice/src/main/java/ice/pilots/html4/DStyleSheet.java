package ice.pilots.html4;

import org.w3c.dom.Node;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSRuleList;
import org.w3c.dom.css.CSSStyleSheet;
import org.w3c.dom.stylesheets.MediaList;
import org.w3c.dom.stylesheets.StyleSheet;

/**
 * The owner is tried in a fixed order: ownerNode, then parentSheet (an imported sheet), then
 * ownerRule. With none of them set, mutation notices are dropped.
 */
public class DStyleSheet implements CSSStyleSheet, StyleSheet {

    private DRuleList ruleList;
    DMediaList mediaList;
    private String title;
    private String href;

    /** owning rule, or null if none */
    private DCSSRule ownerRule;

    /** owning parent or null if none */
    private DStyleSheet parentSheet;

    /** The |Node| at which this style sheet is being used, or |null|. */
    private DNode ownerNode;

    private boolean disabled = false;

    int index;


    /**
     * Dispatches a mutation event into the implementation's event model.
     *
     * @param mutationType - kind of change (modification, addition or removal)
     * @param tagName -  indicates the tag name of the changed StyleSheet
     * @param newValue -  New value of the node or attribute
     */
    protected final void dispatchMutation(short mutationType,
                                          String tagName,
					  String newValue)
    {
        // Only a node-owned sheet fires a DOM event itself. Imported sheets forward up the chain
        // until a node or rule is reached.
        if (ownerNode != null) {
            DMutationEvent ev =
                (DMutationEvent) ownerNode.doc.createDOMEvent(29, ownerNode);
            ev.initFields(null, null, newValue, tagName, mutationType);
            ownerNode.dispatchEvent(ev);
        } else if (parentSheet != null) {
	    parentSheet.dispatchMutation(mutationType, tagName, newValue);
        } else if (ownerRule != null) {
            ownerRule.propagateChange(mutationType, tagName, newValue);
        }
    }

    /**
     * Follows the same precedence as dispatchMutation so that both reach the same owner.
     */
    final void notifyMutation() {
	if (ownerNode != null) {
	    ownerNode.getOwnerDDocument().mutate();
	} else if (parentSheet != null) {
	    parentSheet.notifyMutation();
	} else if (ownerRule != null) {
	    ownerRule.propagateUpdate();
	}
    }

    /**
     * Accesses all the CSS rules defined in this stylesheet.
     */
    public CSSRuleList getRules() {
	// getRules and getCssRules return the same list object, so changes through one show in the
	// other.
	return ruleList;
    }

    /**
     * Used to delete a rule from the style sheet.
     * @param index  The index within the style sheet's rule collection of
     *   the rule to remove.
     * @exception DOMException
     *   INDEX_SIZE_ERR: Raised if the specified index does not correspond to a
     *   rule in the style sheet's rule collection.
     *   <br>NO_MODIFICATION_ALLOWED_ERR: Raised if this style sheet is readonly.
     */
    public void deleteRule(int index) {
	// Delegates to the rule list and does not call notifyMutation here.
	ruleList.deleteRule(index);
    }
    /**
     * Used to insert a new rule into the style sheet. The new rule now
     * becomes part of the cascade.
     * @param rule  The parsable text representing the rule. For rule sets
     *   this contains both the selector and the style declaration. For
     *   at-rules, this specifies both the at-identifier and the rule
     *   content.
     * @param index  The index within the style sheet's rule collection of
     *   where the rule is to be inserted.
     * @return  The index within the style sheet's rule collection of the
     *   newly inserted rule.
     * @exception DOMException
     *   HIERARCHY_REQUEST_ERR: Raised if the rule cannot be inserted at the
     *   specified index e.g. if an @import rule is inserted after a
     *   standard rule set or other at-rule.
     *   <br>INDEX_SIZE_ERR: Raised if the specified index is not a valid
     *   insertion point.
     *   <br>NO_MODIFICATION_ALLOWED_ERR: Raised if this style sheet is readonly.
     */
    public int insertRule(String rule, int index) {
	return ruleList.insertRule(rule, index);
    }
    /**
     * Returns the rule list.
     */
    protected DRuleList getRuleList() {
	return ruleList;
    }

    /** Same as getRules() */
    public final CSSRuleList getCssRules() {
	return ruleList;
    }

    /**
     * The rule within another style sheet that this sheet is associated
     * with. If there is no rule associated with this style sheet, the
     * value of this node is <code>null</code>.
     */
    public CSSRule getOwnerRule() {
	return ownerRule;
    }

    public MediaList getMedia() {
	return mediaList;
    }

    void setTitle(String title) {
	this.title = title;
    }
    public String getTitle() {
	return title;
    }

    void setHref(String href) {
	this.href = href;
    }
    public String getHref() {
	return href;
    }

    /**
     * The |Style Sheet| in use, if it is a |Style Sheet| that is imported
     * into the current one. If the current style sheet has no parent or if
     * it is not an imported sheet, the |parentStyleSheet| value is
     * <code>null</code>.
     */
    public StyleSheet getParentStyleSheet() {
	return parentSheet;
    }

    /**
     * The |Node| at which this document style is currently being used. If
     * the current style sheet is attached to an |Element| in the document
     * hierarchy that is not an imported sheet or if it is applied to the
     * whole document, the ownerNode value is this |Element|. If the style
     * sheet is the sheet currently being imported by another sheet, the
     * owner node is the |Element| in the document hierarchy of the owner
     * of that containing sheet unless the owner is itself an imported
     * style sheet. In that case, the same rule is applied up to finding
     * an |Element| or some other node that has no parent.
     * <p>If there is no |Element| or other node that has no parent in
     *  the import hierarchy, then the ownerNode value is |null|.
     */
    public Node getOwnerNode() {
	return ownerNode;
    }

    public void setDisabled(boolean disabled) {
	// The flag is stored before notifying, so the document update sees the new state. The extra
	// event fires only for a node-owned sheet.
	this.disabled = disabled;
        notifyMutation();
        if (ownerNode != null) {
            DMutationEvent ev =
                (DMutationEvent) ownerNode.doc.createDOMEvent(25);
            ownerNode.dispatchEvent(ev);
        }
    }
    public boolean getDisabled() {
	return disabled;
    }

    /**
     * Applies to linked style sheets and the currently active style
     * sheet.
     */
    public String getType() {
	return "text/css";
    }


    protected DStyleSheet(int index, DNode node, DStyleSheet sheet, DCSSRule rule) {
        this.index = index;
	ownerNode = node;
        parentSheet = sheet;
        ownerRule = rule;
	// Media and rule lists are always created, so their getters never return null.
	mediaList = new DMediaList();
	ruleList = new DRuleList();
    }

    public DStyleSheet(String title, int index, DNode node, DStyleSheet sheet, DCSSRule rule){
        this(index,node,sheet,rule);
	this.title = title;
    }

}
