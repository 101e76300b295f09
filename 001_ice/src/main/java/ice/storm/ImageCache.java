/*
 * Shares AWT images among callers by the address string they ask for, keeping one
 * reference-counted entry per address. getImage creates an entry on the first request and maps the
 * address to a generated "image:" URL. It loads that URL through the default Toolkit outside the
 * cache lock, while other requesters of the same address wait on the entry until the load ends.
 * bindLoader lets a connection for a generated URL get back the original address, and stopLoading
 * can cancel that load or pre-empt it. Entries at zero references expire timeout seconds after
 * release and are removed by flushImages.
 */
package ice.storm;

import com.brabetix.runtimehelp.ClassLookupFallback;

import ice.debug.Debug;
import ice.util.Defs;
import ice.util.alg.HashArray;
import ice.util.net.URLStreamHandlerFactory;
import ice.util.security.BoxedCode;
import ice.util.security.SecurityKit;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

/**
 * ImageCache used to fetch and store/keep images
 */

public class ImageCache {
    /**
     * Static accessor that the privileged block in fetchImage uses to reach the toolkit.
     */
    static Toolkit toolkitOf(ImageCache self) {
        return self.toolkit;
    }

    /**
     * Each new entry gets a fresh URL, so the first call yields "image:1" and the next "image:2";
     * the counter advances even when creation fails. Once an image: URL cannot be built, for
     * example because the constructor could not register its handler, imageUrlFailed stays set and
     * every later call uses the address itself.
     */
    private URL resolveUrl(String str) {
        if (!imageUrlFailed) {
            urlCounter++;
            try {
                return new URL(("image:" + urlCounter));
            } catch (MalformedURLException e) {
                imageUrlFailed = true;
            }

        }
        // fall back to the original address when "image:" urls cannot be created
        try {
            return new URL(str);
        } catch (MalformedURLException e) {
        }
        // When both forms are malformed, getImage returns null without creating an entry.
        return null;
    }

    /**
     * Each fetch lowers the counter that checkForAnimatedImagesBug raises, never below zero, then
     * asks the toolkit for the image inside SecurityKit.doPrivileged.
     */
    private Image fetchImage(URL url) {
        synchronized (this) {
            --animatedImageCount;
            if (animatedImageCount < 0) {
                animatedImageCount = 0;
            }
        }
        return ((Image)
                SecurityKit.doPrivileged(new BoxedCode() {
                    public Object run() {
                        return toolkitOf(owner).getImage(imageUrl);
                    }

                    final ImageCache owner;
                    final URL imageUrl;

                    {
                        owner = ImageCache.this;
                        imageUrl = url;
                    }
                }));
    }

    /**
     * Counts calls under the cache lock; from the fourth on, a bundled dummy image is fetched,
     * prepared and flushed, and a failure there is only logged. Because fetchImage itself
     * subtracts one, the counter drops from 4 to 3 during recovery, so each further call reaches
     * the limit again and repeats the recovery.
     */
    public void checkForAnimatedImagesBug() {
        synchronized (this) {
            ++animatedImageCount;
            if (Debug.trace)
                Debug.trace("animImageCounter==" + animatedImageCount);
            if (animatedImageCount >= ANIMATED_IMAGE_LIMIT) {
                try {
                    if (Debug.trace)
                        Debug.trace("--> Initiating recovery");
                    Image img = fetchImage(ClassLookupFallback.getResourceUrl(getClass(), "resources/dummyimage.gif"));
                    toolkit.prepareImage(img, -1, -1, null);
                    img.flush();
                } catch (Exception ex) {
                    if (Debug.ex)
                        Debug.ex(ex);
                }
                if (Debug.trace)
                    Debug.trace("--> --> Recovery done");
            }
        }
    }

    public void flushImages(boolean doAll) {
        // Without doAll, returns at once when no entry has dropped to zero references.
        if (!doAll && unusedEntryCount == 0) {
            return;
        }
        Vector unused = null;
        synchronized (this) {

            // Selects every entry when doAll is set, otherwise only entries with no references
            // whose expiry time has passed; with the default 30-second timeout, an image released
            // at time t is eligible from t + 30000 ms.
            long cutOff = System.currentTimeMillis();
            HashArray.Iterator it = uriToEntry.newIterator();
            for (it.start(); !it.done(); it.next()) {
                Entry entry = (Entry) it.value();
                if (doAll || (entry.refCount == 0 && entry.expiryTime <= cutOff)) {
                    if (unused == null) unused = new Vector();
                    unused.addElement(entry);
                }
            }

            if (unused != null) {
                int count = unused.size();
                for (int i = 0; i != count; ++i) {
                    Entry entry = (Entry) unused.elementAt(i);
                    uriToEntry.remove(entry.uri);
                    mappedUrlToEntry.remove(entry.mappedUrl);
                    // Entries that are still referenced are removed only under doAll and were
                    // never counted as unused, so the counter is lowered only for zero-reference
                    // ones.
                    if (entry.refCount == 0) --unusedEntryCount;
                    Image im = entry.image;
                    if (im != null) {
                        imageToEntry.remove(im);
                        entry.image = null;
                    }
                    // The vector is reused to carry the images, some possibly null, out of the
                    // lock, so flush runs without holding the cache monitor.
                    unused.setElementAt(im, i);
                }
            }
        }

        if (unused != null) {
            int count = unused.size();
            for (int i = 0; i != count; ++i) {
                Image im = (Image) unused.elementAt(i);
                if (im != null) {
                    im.flush();
                }
            }
        }
    }

    /**
     * Images this cache did not produce are ignored. When the last reference goes, the entry is
     * counted as unused and stamped to expire timeout seconds later, which is 30 × 1000 ms with
     * the default.
     */
    public void release(Image img) {
        synchronized (this) {
            Entry entry = (Entry) imageToEntry.get(img);
            if (entry != null) {
                if (entry.refCount == 0) Debug.bug();
                if (--entry.refCount == 0) {
                    ++unusedEntryCount;
                    entry.expiryTime = (System.currentTimeMillis() +
                            timeout * 1000);
                }
            }
        }
    }

    /**
     * If a connection is bound, it is cancelled and its result marks the image stale for the next
     * retain; otherwise loadStopped makes a later bindLoader refuse the load.
     */
    public void stopLoading(Image img) {
        synchronized (this) {
            Entry entry = (Entry) imageToEntry.get(img);
            if (entry != null) {
                ImageURLConnection c = entry.loader;
                entry.loader = null;
                if (c != null) {
                    entry.imageStale = c.cancel();
                } else {
                    entry.loadStopped = true;
                }
            }
        }
    }

    /**
     * Callers hold the cache lock. A stale image is flushed so its data reloads, and a first
     * reference takes the entry out of the unused count.
     */
    private void retain(Entry entry) {
        entry.loadStopped = false;
        if (entry.imageStale) {
            entry.imageStale = false;
            entry.image.flush();
        }
        if (entry.refCount == 0) --unusedEntryCount;
        ++entry.refCount;
    }

    public Image getImage(String str) {
        Entry entry;
        boolean loadNeeded;

        // There are three cases under the lock. An unknown address creates an entry that holds the
        // caller's reference and makes this thread the loader. An entry with an image is retained
        // and returned. An entry still loading makes this thread wait below.
        synchronized (this) {
            entry = (Entry) uriToEntry.get(str);
            if (entry == null) {
                URL url = resolveUrl(str);
                if (url == null) {
                    return null;
                }
                entry = new Entry(str, url);
                uriToEntry.put(str, entry);
                mappedUrlToEntry.put(url, entry);
                ++entry.refCount;
                loadNeeded = true;
            } else if (entry.image != null) {
                retain(entry);
                return entry.image;
            } else {
                loadNeeded = false;
            }
        }

        // The fetch runs outside the cache lock. If the toolkit returns no image, the entry is
        // unmapped so the next request starts afresh, while waiters are still woken and then see a
        // null image.
        if (loadNeeded) {
            Image img = null;
            if (entry.loaded) {
                Debug.bug();
            }
            if (entry.mappedUrl == null) {
                Debug.bug();
            }
            img = fetchImage(entry.mappedUrl);
            synchronized (this) {
                if (img != null) {
                    entry.image = img;
                    imageToEntry.put(entry.image, entry);
                } else {
                    --entry.refCount;
                    uriToEntry.remove(entry.uri);
                    mappedUrlToEntry.remove(entry.mappedUrl);
                }
            }
            // loaded is set and waiters are notified after both outcomes, so no waiter stays
            // blocked.
            synchronized (entry) {
                entry.loaded = true;
                entry.notifyAll();
            }
        } else {
            // The loaded check and the wait share the entry's monitor with the notifyAll above, so
            // a notification cannot slip in between. An interrupt ends the wait early and restores
            // the interrupt flag, and the caller may then receive a null image.
            synchronized (entry) {
                if (!entry.loaded) {
                    try {
                        entry.wait();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
            // A waiter takes its own reference only when the load produced an image.
            synchronized (this) {
                if (entry.image != null) {
                    retain(entry);
                }
            }
        }

        return entry.image;
    }

    /**
     * Keyed by the external form, so a URL and its string share one entry.
     */
    public Image getImage(URL url) {
        return getImage(url.toExternalForm());
    }

    /**
     * Looks up an entry by its generated URL and records the connection for stopLoading. It
     * returns the original address unless loading was stopped, in which case it marks the image
     * stale and returns null; an unknown URL also yields null.
     */
    String bindLoader(URL url, ImageURLConnection connection) {
        synchronized (this) {
            Entry entry = (Entry) mappedUrlToEntry.get(url);
            if (entry != null) {
                entry.loader = connection;
                if (!entry.loadStopped) {
                    return entry.uri;
                }
                entry.imageStale = true;
            }
            return null;
        }
    }

    /**
     * After disposal, getInstance builds a new cache on its next call.
     */
    public void dispose() {
        flushImages(true);
        instance = null;
    }


    public int getExpire() {
        return timeout;
    }

    public void setExpire(int expire) {
        timeout = expire;
    }

    private Toolkit toolkit;
    private boolean imageUrlFailed;
    private int animatedImageCount;
    /**
     * Counter value at which checkForAnimatedImagesBug starts its recovery.
     */
    static final int ANIMATED_IMAGE_LIMIT = 4;
    private long urlCounter;
    /**
     * Expiry delay, in seconds, for entries with no references.
     */
    protected int timeout = 30;
    /**
     * Number of entries whose reference count is zero; lets flushImages skip its scan when there
     * are none.
     */
    private int unusedEntryCount = 0;

    /**
     * State of one requested address. loaded guards the wait on this object, while loader,
     * loadStopped and imageStale coordinate cancellation among stopLoading, bindLoader and retain.
     */
    private class Entry {
        boolean loadStopped = false;
        boolean imageStale = false;
        ImageURLConnection loader;
        URL mappedUrl;
        long expiryTime;
        int refCount;
        String uri;
        Image image;
        boolean loaded;

        Entry(String _uri, URL _mappedUrl) {
            uri = _uri;
            mappedUrl = _mappedUrl;
        }
    }

    /**
     * These three maps index the same entries by image, by generated URL and by requested address.
     * They are built without internal synchronization because each method here uses them only
     * while holding the cache monitor.
     */
    protected HashArray imageToEntry;
    protected HashArray mappedUrlToEntry;
    protected HashArray uriToEntry;

    protected ImageCache() {
        uriToEntry = new HashArray(Defs.NO_SYNCHRONIZATION);
        mappedUrlToEntry = new HashArray(Defs.NO_SYNCHRONIZATION);
        imageToEntry = new HashArray(Defs.NO_SYNCHRONIZATION);

        try {
            // Registers the handler for the image: protocol; if that fails, the error is only
            // logged and resolveUrl falls back to plain addresses.
            URLStreamHandlerFactory.addStreamHandler("image", "ice.storm.ImageHandler");
        } catch (Throwable ex) {
            if (Debug.ex) {
                Debug.ex(ex);
            }
            if (Debug.trace) {
                Debug.trace("URLStreamHandlerFactory not set. Cannot install " +
                        "ImageConnection: " + ex);
            }
        }

        toolkit = Toolkit.getDefaultToolkit();
    }

    public static ImageCache getInstance() {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    /**
     * Installs the given cache only when none exists yet; otherwise the call has no effect.
     */
    public static void setInstance(ImageCache ic) {
        if (instance == null) {
            instance = ic;
        }
    }

    private static ImageCache instance;
}
