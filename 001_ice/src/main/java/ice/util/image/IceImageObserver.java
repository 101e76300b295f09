package ice.util.image;

/**
 * Custom observation interface for an image.
 * Used by the ImageProxyObserver and allows for:
 *
 * <LI>
 * <UL>multiple observers per image
 * </LI>
 *
 * @see ImageProxyObserver
 * @see java.awt.image.ImageObserver
 */
public interface IceImageObserver 
{
        // Inform observers that all requests have been aborted
        int ABORT = 0x80;
        // Inform observers that an error has occurred
        int ERROR = 0x40;
        // State for a completed image
        int ALLBITS = 0x20;
        /**
         * All bits for a single frame in a multi-frame image have been
         * completed.
         */
        int FRAMEBITS = 0x10;
        /**
         * Enough bits for part or all of the image have been collected to draw
         * something meaningful.
         */
        int SOMEBITS = 0x08;
        int PROPERTIES = 0x04;
        int HEIGHT = 0x02;
        int WIDTH = 0x01;
        
        boolean imageUpdate(ImageProxy img, int infoflags, int x, int y, int w, int h);
} // end of interface IceImageObserver
