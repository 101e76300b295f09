package ice.pilots.image;

import com.brabetix.runtimehelp.ClassLookupFallback;
import ice.debug.Debug;
import ice.storm.ContentLoader;
import ice.storm.LPilot;
import ice.storm.StormPrinter;
import ice.util.ICEException;
import ice.util.memory.MemoryManager;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.io.IOException;
import java.io.InputStream;

/**
 * Image pilot which supports both image/* and image/png mime type. It creates
 * correct components depending on current container type (AWT,SWING).
 * Supports images by using Toolkit image implementation.
 */
public class ThePilot extends LPilot implements ImageObserver {
	/** JDK compatibility */
    static Class inputStreamClass;

    /**
     * Wraps the checked lookup failure in an unchecked error so it can be called inside an
     * expression.
     */
    static Class loadClass (String className) {
        try {
            return Class.forName (className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError (e.getMessage ());
        }
    }

	/** Parsed image */
	private Image image = null;
	/** Reference to memory manager */
	private MemoryManager memory;
	private ImageComponent component;
	private String containerKind;
	/** Actual image width */
	private int imageWidth = 20;
	/** Actual image height */
	private int imageHeight = 20;

	/** If size is specified, these are size ( setSize(width,height) ) */
	private int sizeWidth = -1;
	private int sizeHeight = -1;

	/**
	 * Buffer size for reading the input stream
	 */
	static private final int BUFFER_SIZE = 2048 * 4;

    /**
     * Looks up the PNG decoder by reflection, using its InputStream constructor. Any failure,
     * including a missing class, returns null so that parse falls back to the Toolkit decoder.
     */
    ImageProducer createProducer (ContentLoader loader) {
        ImageProducer producer = null;

        try {
            producer = (ImageProducer)Class.forName("com.sixlegs.image.png.PngImage")
                                           .getConstructor(inputStreamClass == null ?
                                           (inputStreamClass = loadClass("java.io.InputStream")) : inputStreamClass)
                                           .newInstance(loader.getInputStream());
        }
        catch (Exception exc) {
            // Class not found
        }

        return producer;
    }

	/**
	 * Override imageUpdate to get image ready
	 */
	public boolean imageUpdate(Image img, int infoflags, int x, int y,
			int width, int height) {

		// Sizes reported by the image loader replace the 20x20 default as soon as they arrive.
		if ((infoflags & ImageObserver.WIDTH) != 0)
			imageWidth = width;

		if ((infoflags & ImageObserver.HEIGHT) != 0)
			imageHeight = height;

		// Refresh when the size is known or a frame / the full image is ready
		if ((infoflags &(ImageObserver.ALLBITS |ImageObserver.FRAMEBITS| ImageObserver.WIDTH|ImageObserver.HEIGHT)) != 0) {

			refreshViewport();
			if (component != null)
				component.updateYourself();
		}

		// Returning false stops further callbacks once loading has aborted, failed or completed.
		return (infoflags & (ImageObserver.ABORT | ImageObserver.ERROR | ImageObserver.ALLBITS)) == 0;
	}

	/**
	 * Paint the image, if it is set
	 *
	 * @param g The draw context
	 */
	public void paint(Graphics g) {
		if (image == null)
			return;

		// Maybe we should change the size
		int zoom = this.getPilotViewport().getZoom();

		// An explicit size from setSize takes precedence over zoom. Both values must be
		// non-negative, since -1 means unset.
		if (sizeWidth >= 0 && sizeHeight >= 0) {
			g.drawImage(image, 0, 0, sizeWidth, sizeHeight, 0, 0, imageWidth,
					imageHeight, this);
		} else if (zoom != 256) {
			// Zoom is fixed point with 256 meaning 100%. For example, a 200 px width at zoom 512
			// gives (200*512)>>8 = 400.
			int w = (imageWidth * zoom) >> 8;
			int h = (imageHeight * zoom) >> 8;
			
			g.drawImage(image, 0, 0, w, h, 0, 0, imageWidth, imageHeight, this);
		} else {
			g.drawImage(image, 0, 0, imageWidth, imageHeight, this);
		}
	}

	/**
	 * Called from pilot viewport..
	 *
	 * @param zoom
	 */
	public void setZoom(int zoom) {
		// Sizes are always read from the viewport zoom, so this only refreshes the viewport and
		// resyncs the component.
		refreshViewport();
		if (component != null)
			component.updateYourself();
	}

	/**
	 * Set image size.
	 */
	public void setSize(int width, int height) {
		sizeWidth = width;
		sizeHeight = height;
	}

	/**
	 * Return image height
	 */
	public int getHeight() {
		// Same fixed-point scale as paint. For example, the default height 20 at zoom 128 gives
		// 10.
		int zoom = getPilotViewport().getZoom();
		return (imageHeight * zoom) >> 8;
	}

	/**
	 * Return image width
	 */
	public int getWidth() {
		int zoom = getPilotViewport().getZoom();
		return (imageWidth * zoom) >> 8;
	}

	/**
	 * Dispose image
	 */
	public void dispose() {
		releaseImage();
	}

	/**
	 * @return The parsed image or null if not parsed
	 */
	public Image getImage() {
		return image;
	}

	/**
	 * Parse the image using supplied content loader.
	 *
	 * @param loader
	 * @throws IOException
	 */
	public void parse(ContentLoader loader) throws IOException {
		// Both the location and title properties are set to the loader location.
		firePropertyChange("location", null, loader.getLocation());
		firePropertyChange("title", null, loader.getLocation());

        // First try -- look for PngImage at runtime.
		if ("image/png".equalsIgnoreCase(loader.getContentType())) {
            ImageProducer producer = createProducer(loader);
            if (producer != null)
			    image = Toolkit.getDefaultToolkit().createImage(producer);
		}

        // Second try -- other image formats.
		if (image == null) {
			InputStream is = loader.getInputStream();
			try {
				// Buffers for reading, current buffer, and current buffer write pos
				if (!memory.canAllocate(BUFFER_SIZE * 2))
					throw new ICEException(1, 3, 2);
				// The buffer grows when the remaining room is not strictly greater than the chunk.
				// For example, with length 8192, writepos 8000 and count 192, it grows to
				// max(16384, 8384) = 16384.
				byte[] readbuf = new byte[BUFFER_SIZE];
				byte[] imagebuf = new byte[BUFFER_SIZE];
				boolean ready = false;
				int writepos = 0;
				while (!ready) {
					int count = is.read(readbuf);
					// A return of -1 marks end of stream. A zero-length stream leaves writepos at
					// 0.
					if (count == -1) {
						ready = true;
						break;
					}
					// Is there enough room ?
					if (imagebuf.length - writepos > count) {
						// Sure... standard case
						System.arraycopy(readbuf, 0, imagebuf, writepos, count);
						writepos += count;
					} else {
						// Nope. Must copy current buffer to a bigger one...
						int newsize = Math.max(imagebuf.length * 2, imagebuf.length
										+ count);
						// Do we still have room?
						if (!memory.canAllocate(newsize)) {
							imagebuf = null;
							throw new ICEException(1, 3, 2);
						}
						byte[] biggerbuf = new byte[newsize];
						System.arraycopy(imagebuf, 0, biggerbuf, 0, writepos);
						// init next copy
						imagebuf = biggerbuf;
						System.arraycopy(readbuf, 0, imagebuf, writepos, count);
						writepos += count;
					}
				}
				// We have the complete image as bytearray
				if (!memory.canAllocate(writepos))
					throw new ICEException(1, 3, 2);
				// Have that many bytes
				byte[] streambuf = new byte[writepos];
				// Trims the buffer to exactly the bytes read, so the toolkit never sees the unused
				// tail.
				System.arraycopy(imagebuf, 0, streambuf, 0, writepos);
				// Give to toolkit
				image = Toolkit.getDefaultToolkit().createImage(streambuf);
			} finally {
				// Runs even when an allocation check throws, so the stream is always closed.
				is.close();
			}
		}

		// Did we parse the image ?
		if (image == null)
			return;

		// Start to prepare the image
		Toolkit.getDefaultToolkit().prepareImage(image, -1, -1, this);
		// Get the preliminary sizes, change later
		int width = image.getWidth(this);
		// These may return -1 while the image is still loading. Only positive values replace the
		// current size, and imageUpdate fills in the rest later.
		int height = image.getHeight(this);
		if (width > 0)
			imageWidth = width;
		if (height > 0)
			imageHeight = height;
	}

	/**
	 * Clear image
	 *
	 * @param message
	 */
	public void clear(String message) {
		// Free the image
		releaseImage();
	}

	void releaseImage() {
		if (image != null) {
			// Once the image is nulled, paint becomes a no-op and getImage returns null.
			image.flush();
			image = null;
		}
	}

	public StormPrinter createPrinter() {
		return new ImagePrinter(this);
	}

	/**
	 * Create the content component.
	 */
	public Component createComponent() {
		// The container kind from init selects the package. For example, "swing" gives
		// ice.pilots.image.swing.TheContainer.
		String containerClass = "ice.pilots.image." + containerKind
				+ ".TheContainer";
		try {
			component = (ImageComponent) ClassLookupFallback.loadClass(containerClass).newInstance();
			component.init(this);
		} catch (Exception e) {
			if (Debug.ex)
				Debug.ex(e);
			if (Debug.trace)
				Debug.trace("Failed to create component: " + e);
			// Try with AWT
			if (!containerKind.equals("awt")) {
				containerKind = "awt";
				createComponent();
			}
		}
		return (Component) component;
	}

	public void init(String parameter) {
		super.init(parameter);
		// Must run before parse, which checks allocations through memory.
		memory = MemoryManager.getInstance();
		// This is the container kind: SWING, AWT...
		this.containerKind = parameter;
	}
}
