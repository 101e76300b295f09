/*
 * Prints the pilot's current image as a single page: layoutNextPage grants one page, then
 * printPage draws the image from ThePilot.getImage at a fixed 10,10 offset.
 */
package ice.pilots.image;

import ice.storm.StormPrinter;

import java.awt.Graphics;

class ImagePrinter implements StormPrinter {
	private ThePilot pilot = null;

	// Output on one page at time
	private boolean pageReady = true;

	private int zoom = 256;

	private int pageWidth;
	private int pageHeight;

	/**
	 * Returns true on the first call only, since nothing sets pageReady back to true.
	 */
	public boolean layoutNextPage() {
		if (pageReady) {
			pageReady = false;
			return true;
		}
		return false;
	}

	public void printPage(Graphics pg) {
		pg.drawImage(pilot.getImage(), 10, 10, null, null);
	}

	public int getZoom() {
		return zoom;
	}

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    public void setPageSize(int width, int height) {
		pageWidth = width - 10 * 2;
		pageHeight = height - 5 * 2;
	}

    public void dispose() {
    }

	ImagePrinter(ThePilot pilot) {
		this.pilot = pilot;
	}
}
