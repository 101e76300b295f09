/*
 * Fans one AWT image observer out to several IceImageObserver listeners. ImageFactory creates one
 * per ImageProxy and adds listeners to it. The toolkit calls imageUpdate, which forwards each
 * update with the proxy in place of the raw image. cancel, reached through ImageProxy.flush,
 * empties the list and removes the factory's map entry, so that later updates return false and AWT
 * stops delivering them.
 */
package ice.util.image;

import java.awt.Image;
import java.awt.image.ImageObserver;
import java.util.Vector;

class ImageProxyObserver implements ImageObserver
{
    ImageProxy proxy = null;
    Vector observers = new Vector(2);

    boolean cancelled = false;

    void cancel() {
        cancelled = true;
        observers.removeAllElements();
        ImageFactory.removeProxyEntry(proxy);
    }

    void addObserver(IceImageObserver obs) {
        if ((! observers.contains(obs)) && (obs != null))
            observers.addElement(obs);
    }

    public ImageProxyObserver(IceImageObserver firstObs, ImageProxy iproxy) {
        if (! observers.contains(firstObs))
            observers.addElement(firstObs);
        this.proxy = iproxy;
    }

    public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height)  {
        if (cancelled)
            return false;

        if ((observers.size() > 0) && (proxy != null)) {
            for (int i = 0; i < observers.size(); i++) {
                if (! ((IceImageObserver)(observers.elementAt(i))).imageUpdate(proxy, infoflags, x, y, width, height)) {
                    // Observer no longer interested; revisit the shifted index
                    observers.removeElementAt(i);
                    i--;
                }
            }
        }
        // Returns true even after every listener has dropped out, so AWT keeps sending updates
        // until cancel is called.
        return true;
    }
}
