/*
 * When executed, loads the stored URL into the document's own frame ("_self"), and marks the load
 * as a redirect only when the delay is under 1000.
 */
package ice.pilots.html4;

import ice.storm.ContentLoader;

final class RedirectAction extends DocAction {

	private int delay;
	private String url;


	protected void execute(DDocument doc) {

		ContentLoader loader = new ContentLoader(null, url, null);

		if (delay < 1000) {
			loader.setRedirected(true);
		}

		doc.getPilot().renderContent(loader, "_self");
	}


	RedirectAction(DDocument doc, String url, int delay) {

		super(doc);

		this.url = url;
		this.delay = delay;
	}
}
