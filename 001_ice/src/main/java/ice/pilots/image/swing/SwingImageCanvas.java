package ice.pilots.image.swing;

import ice.pilots.image.ThePilot;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.FocusListener;

import javax.swing.JPanel;

/**
 * Swing image canvas. It listens for focus and scroll location
 */
class SwingImageCanvas extends JPanel implements FocusListener {

	private ThePilot pilot;
	// Position offsets
	int offsetX = 0;
	int offsetY = 0;

	// Paint at offset
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		int x = 0;
		int y = 0;
		// Default: Upper left corner

		// Img and component sizes
		int width = pilot.getWidth();
		int height = pilot.getHeight();
		Dimension dim = getSize();

		// Image smaller than canvas component -> center
		if (width < dim.width)
			x = (dim.width - width) / 2;

		if (height < dim.height)
			y = (dim.height - height) / 2;

		g.translate(offsetX + x, offsetY + y);
		pilot.paint(g);
		// Undoes the translation so that later painting with the same Graphics is unaffected.
		g.translate(-offsetX - x, -offsetY - y);
	}

	// Focus is on when clicked
	public boolean isFocusTraversable() {
		return true;
	}

	/** FocusListener implementation */
	public void focusLost(java.awt.event.FocusEvent e) {
	}

	public void focusGained(java.awt.event.FocusEvent e) {
		// Tells the pilot its viewport is active when the canvas gains focus.
		pilot.viewportBecameActive();
	}

	SwingImageCanvas(ThePilot pilot) {
		this.pilot = pilot;
		this.addFocusListener(this);
	}

}
