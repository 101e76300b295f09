package ice.pilots.html4;

public class DIsIndexElement extends DElement
{
	protected DElement promptElement;
	protected DInputElement input;
	protected DFormElement form;

	/**
	 * Replaces any children with a generated form holding a text input. With a prompt attribute
	 * the input sits beside the prompt text, and an action attribute is copied to the form.
	 */
	void setAttributesFrom(int[] ids, String[] vals, int howMany) {
		super.setAttributesFrom(ids, vals, howMany);
		form = (DFormElement)doc.newElement(32);
		input = (DInputElement)doc.newElement(47);
		promptElement = null;
		String p = getAttribute(88);
		if (p != null) {
			promptElement = doc.newElement(64);
			promptElement.appendChild(doc.createText(p));
			promptElement.appendChild(input);
		}
		String actionFromProgram = getAttribute(5);
		if (actionFromProgram != null)
			form.setAttributeById(5, actionFromProgram);
		input.setAttributeById(111, "text");
		form.setAttributeById(61, "post");
		if (promptElement != null)
			form.appendChild(promptElement);
		else
			form.appendChild(input);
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
			DNode next = kid.getNext();
			unlinkChild(kid);
			kid = next;
		}
	}

	public void setPrompt(String p) {}
	public String getPrompt() { return getAttribute(88); }

	public DIsIndexElement(DDocument doc, int nId) {
		super(doc,nId);
	}
}
