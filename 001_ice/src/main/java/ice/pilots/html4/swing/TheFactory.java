/*
 * Names its pane screen and creates a new SwingDocPane, given this factory, on each getDocPane
 * call.
 */
package ice.pilots.html4.swing;

import ice.pilots.html4.ComponentFactory;
import ice.pilots.html4.DocPaneXml;

public class TheFactory extends ComponentFactory {
	protected void initialize() {
	}

	protected String getPaneName() {
		return "screen";
	}

	protected DocPaneXml getDocPane() {
		return new SwingDocPane(this);
	}
	
}
