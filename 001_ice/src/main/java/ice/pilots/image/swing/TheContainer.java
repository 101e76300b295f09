/*
 * Shows the image in Swing with scrolling. init places a SwingImageCanvas in the center with
 * JScrollBars south and east, and must be called before anything else since all fields start null.
 * The pilot calls updateYourself after the image size or zoom changes, and doLayout runs after
 * resizing; both resync the bars. Bar movement, from dragging or arrow keys, ends in
 * pushOffsetsToCanvas, which turns bar values into canvas offsets and repaints.
 */
package ice.pilots.image.swing;

import ice.pilots.image.ImageComponent;
import ice.pilots.image.ThePilot;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;

import javax.swing.JPanel;
import javax.swing.JScrollBar;

public class TheContainer extends JPanel implements KeyListener, MouseListener,
		AdjustmentListener, ImageComponent {

	private SwingImageCanvas canvas;
	private JScrollBar horizontalBar;
	private JScrollBar verticalBar;
	private ThePilot pilot;

	/**
	 * Called also from pilot
	 */
	public void updateYourself() {
		// Update scrollbars
		syncScrollbars();
	}

	/**
	 * An image scrolled 100 pixels down gets offsetY -100, which the canvas adds to its translate
	 * before painting.
	 */
	private void pushOffsetsToCanvas() {
		canvas.offsetX = -horizontalBar.getValue();
		canvas.offsetY = -verticalBar.getValue();
		canvas.repaint();
	}

	// This is when zoom changes, doLayout not called
	private void syncScrollbars() {
		Dimension size = canvas.getSize();
		// Extent is the visible canvas size and maximum the zoomed image size from the pilot, so a
		// 400-pixel canvas over an 800-pixel image gives a thumb half the track.
		horizontalBar.setValues(horizontalBar.getValue(), size.width, 0, pilot
				.getWidth());
		verticalBar.setValues(verticalBar.getValue(), size.height, 0, pilot
				.getHeight());
		// Steps
		horizontalBar.setUnitIncrement(20);
		verticalBar.setUnitIncrement(20);
		// Block = visible area, do not show unvisible default jdk parts
		horizontalBar.setBlockIncrement(size.width);
		// One block scroll moves by a whole visible page.
		verticalBar.setBlockIncrement(size.height);
		pushOffsetsToCanvas();
	}

	public void doLayout() {
		super.doLayout();
		syncScrollbars();
	}

	/** KeyListener implementation */
	public void keyTyped(java.awt.event.KeyEvent e) {
	}

	public void keyReleased(java.awt.event.KeyEvent e) {
	}

	/**
	 * Each arrow press moves by the unit increment, 20 pixels once syncScrollbars has run; the bar
	 * keeps the new value in range, and one push then applies both bars.
	 */
	public void keyPressed(java.awt.event.KeyEvent e) {
		// Just scroll stuff when arrow keys used
		int hvalue = 0;
		int vvalue = 0;
		switch (e.getKeyCode()) {
		case java.awt.event.KeyEvent.VK_LEFT:
			hvalue = -horizontalBar.getUnitIncrement();
			break;
		case java.awt.event.KeyEvent.VK_RIGHT:
			hvalue = horizontalBar.getUnitIncrement();
			break;
		case java.awt.event.KeyEvent.VK_UP:
			vvalue = -verticalBar.getUnitIncrement();
			break;
		case java.awt.event.KeyEvent.VK_DOWN:
			vvalue = verticalBar.getUnitIncrement();
			break;
		default:
			break;
		}
		// Change...
		if (hvalue != 0)
			horizontalBar.setValue(horizontalBar.getValue() + hvalue);

		if (vvalue != 0)
			verticalBar.setValue(verticalBar.getValue() + vvalue);

		if (hvalue != 0 || vvalue != 0)
			pushOffsetsToCanvas();
	}

	/** MouseListener implementation */
	public void mouseExited(java.awt.event.MouseEvent e) {
	}

	public void mouseEntered(java.awt.event.MouseEvent e) {
	}

	public void mouseReleased(java.awt.event.MouseEvent e) {
	}

	/**
	 * Giving the canvas focus lets its key listener, this object, receive arrow keys, and the
	 * canvas's focus handler tells the pilot its viewport is active.
	 */
	public void mousePressed(java.awt.event.MouseEvent e) {
		// Move focus to canvas when pressed
		canvas.requestFocus();
	}

	public void mouseClicked(java.awt.event.MouseEvent e) {
	}

	/** AdjustmentListener implementation */
	public void adjustmentValueChanged(java.awt.event.AdjustmentEvent e) {
		pushOffsetsToCanvas();
	}

	public void init(ThePilot pilot) {
		this.pilot = pilot;
		canvas = new SwingImageCanvas(pilot);
		canvas.addMouseListener(this);
		canvas.addKeyListener(this);

		setLayout(new BorderLayout());

		horizontalBar = new JScrollBar(JScrollBar.HORIZONTAL);
		verticalBar = new JScrollBar(JScrollBar.VERTICAL);
		// New listeners
		horizontalBar.addAdjustmentListener(this);
		verticalBar.addAdjustmentListener(this);

		add(canvas, BorderLayout.CENTER);
		add(horizontalBar, BorderLayout.SOUTH);
		add(verticalBar, BorderLayout.EAST);
	}

}
