package ice.util.image;

import java.awt.Component;
import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;
import java.util.Hashtable;

    /**
    * A central repository of ImageProxies.  Various methods in this class
    * correspond to Toolkit image retrieval and control methods.
    *
    * @see Toolkit
    * @see ImageProxy
    * @see ImageProxyObserver
    **/
public class ImageFactory {

    /**
     * Synch object for accessing of the proxyObservers Hashtable
     */
    static Object lock = new Object();
    /**
     * Map of all ImageProxies that map to their observers.  This is needed
     * to ensure the various multiple observer prxoy observer interactions.
     *
     */
    static Hashtable proxyObservers = new Hashtable();

    /**
     * Removes a proxy ==> observer entry from the database
     *
     * Called by the ImageProxyObserver when it is cancelled.  At
     * which time, the observer is no longer necessary.
     */
    static void removeProxyEntry(ImageProxy proxy) {
        synchronized(lock) {
            proxyObservers.remove(proxy);
        }
    }


    /**
     * Create a new ImageProxy that wraps the creation of a standard
     * component-based image.
     */
    public static ImageProxy createImage(int w, int h, Component comp) {
        Image img = comp.createImage(w, h);

        if(img == null)
            return null;

        return new ImageProxy(img);
    }


    /**
     * Returns an immediate check of the image, no loading involved
     */
    public static int checkImage(Toolkit toolkit, ImageProxy proxy,
                                    int w, int h, IceImageObserver obs) {
        ImageProxyObserver iceobs = null;
        if (obs != null) {
            synchronized(lock) {
                iceobs = (ImageProxyObserver)proxyObservers.get(proxy);
                if (iceobs == null) {
                    iceobs= new ImageProxyObserver(obs, proxy);
                    proxyObservers.put(proxy, iceobs);
                } else {
                    iceobs.addObserver(obs);
                }
                proxy.setObserver(iceobs);
            }
        }
        return toolkit.checkImage(proxy.getImage(), w, h, iceobs);
    }


    /**
    * Prepares an image for use in the AWT.
    **/
    public static boolean prepareImage(Toolkit toolkit, ImageProxy proxy,
                                    int w, int h, IceImageObserver obs) {
        ImageProxyObserver iceobs = null;
        if (obs != null) {
            synchronized(lock) {
                iceobs = (ImageProxyObserver)proxyObservers.get(proxy);
                if (iceobs == null) {
                    iceobs= new ImageProxyObserver(obs, proxy);
                    proxyObservers.put(proxy, iceobs);
                } else {
                    iceobs.addObserver(obs);
                }
                proxy.setObserver(iceobs);
            }
        }
        return toolkit.prepareImage(proxy.getImage(), w, h, iceobs);
    }

    
    public static ImageProxy getImage(Toolkit toolkit, URL url) {
        Image img = toolkit.getImage(url);

        if(img == null)
            return null;

        return new ImageProxy(img);
    }
}
