/*
 * When executed, fires the stored DOM event on the document handed to execute.
 */
package ice.pilots.html4;

final class DOMEventAction extends DocAction{
	private DOMEvent domEvent;
	protected void execute(DDocument document) {
		document.fireEvent(domEvent);
	}
	DOMEventAction(DDocument document, DOMEvent event){
		super(document);
        domEvent=event;
	}
}
