package ice.util.image;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;

/**
 * Acts as a proxy for both Image and the various image loading methods of
 * the various Image classes.
 *
 * In order to have a consistent image load technique, images are observed
 * through a custom image observer.
 *
 * @see ImageFactory
 * @see ImageProxyObserver
 * @see IceImageObserver
 **/
public class ImageProxy {

    /** Image that this proxy is wrapping **/
    private Image image = null;
    byte[] data = null;
    /**
     * Observer should remain privately held and will ultimately be the object
     * receiving all the image messages.
     *
     * A null observer is valid, this is the case until the ImageFactory
     *  sets one.
     */
    private ImageProxyObserver observer = null;

/*****************
  Constructors
*****************/

    /**
    * Constructs an ImageProxy for the Image
    **/
    ImageProxy(Image img) {
        image = img;
    }

/********************
  Stackable Methods
 ********************/

    public boolean compareImage(Image img) {
        if (image == img)
            return true;
        else
            return false;
    }
    
    public void flush() {
        if (image != null)
            image.flush();

        if (observer != null) {
            observer.cancel();
            observer = null;
        }
    }

    /**
     * Return a scaled instance of the given image.
     */
    public Image getScaledInstance(int width, int height, int hints) {
        if (image != null)
            return image.getScaledInstance(width, height, hints);
        else
            return null;
    }

    public Object getProperty(String name, ImageObserver observer) {
        if (image != null)
            return image.getProperty(name, observer);
        else
            return null;
    }

    public Graphics getGraphics() {
        if (image != null)
            return image.getGraphics();
        else
            return null;
    }

    public ImageProducer getSource() {
        return null;
    }

    public int getWidth(ImageObserver observer) {
        if (image != null)
            return image.getWidth(observer);
        else
            return -1;
    }

    public int getHeight(ImageObserver observer) {
        if (image != null)
            return image.getHeight(observer);
        else
            return -1;
    }


/***********
  Utilities
 ***********/

    void setObserver(ImageProxyObserver obs) {
        observer = obs;
    }

    /**
     * Register another listener for this loading picture
     */
    public ImageObserver registerListener(IceImageObserver obs) {
        if (observer != null && obs != null) {
            observer.addObserver(obs);
            return observer;
        }
        else {
            return null;
        }
    }

    /**
     * Return the inner image that this object proxies.
     */
    public Image getImage() {
        return image;
    }

} // End of class ImageProxy
