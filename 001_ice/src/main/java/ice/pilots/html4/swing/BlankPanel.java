/*
 * A JPanel that refuses focus through both focus queries and keeps the SwingDocPane passed in.
 */
package ice.pilots.html4.swing;

import javax.swing.JPanel;

// panel that never takes focus
class BlankPanel extends JPanel {
	public boolean isFocusTraversable() { return false; }
	public boolean isFocusable() { return false; }
	BlankPanel(SwingDocPane docPane) {
		this.docPane = docPane;
	}
	private SwingDocPane docPane;
}
