/*
 * Turns an isindex element into a real form once its attributes are set. It builds a post form
 * holding a text input, puts the prompt text in a paragraph before the input when a prompt
 * attribute exists, copies any action attribute to the form, and makes that form this element's
 * only child.
 */
package ice.pilots.html4;

import ice.dombase.HTML;

public class DIsIndexElement extends DElement
{
	protected DElement promptElement;
	protected DInputElement input;
	protected DFormElement form;

	void setAttributesFrom(int[] ids, String[] vals, int howMany) {
		super.setAttributesFrom(ids, vals, howMany);
		form = (DFormElement)doc.newElement(HTML.TAG_FORM);
		input = (DInputElement)doc.newElement(HTML.TAG_INPUT);
		promptElement = null;
		String p = getAttribute(HTML.ATTR_PROMPT);
		if (p != null) {
			promptElement = doc.newElement(HTML.TAG_P);
			promptElement.appendChild(doc.createText(p));
			promptElement.appendChild(input);
		}
		String actionFromProgram = getAttribute(HTML.ATTR_ACTION);
		if (actionFromProgram != null)
			form.setAttributeById(HTML.ATTR_ACTION, actionFromProgram);
		input.setAttributeById(HTML.ATTR_TYPE, "text");
		// The method is always post, whatever the element's own attributes say.
		form.setAttributeById(HTML.ATTR_METHOD, "post");
		if (promptElement != null)
			form.appendChild(promptElement);
		else
			form.appendChild(input);
		// Existing children are removed before the form is appended, so the form becomes the only
		// child.
		if (getKids() != null)
			removeKids(getKids());
		appendChild(form);
	}

	/** The first child, if any; the children run on through getNext. */
	private DNode getKids() {
		return getFirst();
	}

	/** Unlinks the child and the children after it. */
	private void removeKids(DNode kid) {
		while (kid != null) {
			// The next sibling is saved before unlinkChild, so the walk goes on from the saved
			// node rather than from kid.
			DNode next = kid.getNext();
			unlinkChild(kid);
			kid = next;
		}
	}

	/**
	 * Ignores its argument, so the prompt comes only from the attribute read in setAttributesFrom.
	 */
	public void setPrompt(String p) {}
	public String getPrompt() { return getAttribute(HTML.ATTR_PROMPT); }

	public DIsIndexElement(DDocument doc, int nId) {
		super(doc,nId);
	}
}
