/*
 * Creates and caches the ObjectPainter used to draw each replaced element of an HTML page (form
 * controls, img, marquee, iframe, applet, object and scroll boxes) and tracks the images those
 * painters load. Painters live in two tables: advancePainters turns the current table into
 * previousPainters, getPainter moves any painter reused in the next pass back into
 * currentPainters, and disposePainters disposes whatever was left behind. advancePainters has to
 * run before the first getPainter, because the constructor leaves previousPainters null. Images
 * come from the shared ImageCache and are remembered both by URL and by image. The factory is
 * their ImageObserver and counts those still loading, reporting each change as an
 * outstandingImages property change on the pilot.
 */
package ice.pilots.html4;

import ice.debug.Debug;
import ice.storm.ContentLoader;
import ice.storm.ImageCache;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import ice.dombase.HTML;

class ElementPainterFactory implements ImageObserver {

    /**
     * Painters from the previous pass that have not been reused yet; whatever is still here when
     * disposePainters runs gets disposed.
     */
    private Hashtable previousPainters;
    /**
     * Painters handed out in the current pass, keyed by element; findPainter and releaseAll look
     * only here.
     */
    private Hashtable currentPainters;
    /**
     * Images requested through loadImage, keyed by resolved URL, so repeat requests share one
     * Image and stopImages and releaseAll can reach every one.
     */
    private Hashtable imagesByUrl = new Hashtable();
    /**
     * Reverse of imagesByUrl, used by imageUpdate to report which URL has finished.
     */
    private Hashtable urlsByImage;
    private ThePilot pilot;
    /**
     * Images handed to prepareImage that are not yet reported done; changed only inside
     * synchronized(this) and published as a string by fireOutstandingImages.
     */
    private int outstandingCount = 0;

    /** Add additional parameters needed to create and initialize a weblet */
    private void addElementParams(DElement elem, Hashtable params) {

        // Only the weblet branch of getPainter calls this, after getElementParams, so these fixed
        // keys sit beside the attribute and param entries.
        params.put("ownerDocument", elem.getOwnerDocument());
        params.put("objectElement", elem);
        params.put("creatorViewportId", pilot.getViewportId());

        // Copy all the inner param elements.
        Hashtable propertyTable = new Properties();
        // Unlike getElementParams, names keep their original case and go into a separate
        // Properties table stored under elementProperties; a param lacking either name or value is
        // skipped.
        DNode node = elem.getFirst();
        while (node != null) {
            if (node.getNameId() == HTML.TAG_PARAM) {
                DElement param_element = (DElement) node;
                String name = param_element.getAttribute(HTML.ATTR_NAME);
                String value = param_element.getAttribute(HTML.ATTR_VALUE);
                if (name != null && value != null) {
                    propertyTable.put(name, value);
                }
            }
            node = node.next;
        }
        params.put("elementProperties", propertyTable);
    }

    /**
     * Return the completed parameter table for a given element.
     */
    private Hashtable getElementParams(DElement elem) {

        // Get all of the attribute parameters.
        Hashtable params = elem.toHashtable();
        // With no attribute table, an empty table is returned at once, so neither inner params nor
        // docbase are added in that case.
        if (params == null) {
            return new Hashtable();
        }

        // Copy all the inner param elements.
        DNode node = elem.getFirst();
        // Only direct children, reached through next links, are visited. Names are lower-cased, so
        // a param named Code lands under code, the key getPainter reads, and replaces any entry
        // already there; a later duplicate replaces an earlier one.
        while (node != null) {
            if (node.getNameId() == HTML.TAG_PARAM) {
                ice.pilots.html4.DElement param_element = (ice.pilots.html4.DElement) node;
                String name = param_element.getAttribute(HTML.ATTR_NAME);
                String value = param_element.getAttribute(HTML.ATTR_VALUE);

                if (name != null && value != null) {
                    params.put(name.toLowerCase(), value);
                }
            }
            node = node.next;
        }

        // And make the document location available.
        String location = elem.doc.getURL();
        // docbase is the weblet code location used by getPainter when no weblet_codebase is given.
        if (location != null) {
            params.put("docbase", location);
        }

        return params;
    }

    /**
     * Extension elements get no painter.
     */
    private ObjectPainter createExtensionPainter(DElement elem, Hashtable params) {
        // Because null is never cached, each getPainter call for such an element runs this lookup
        // again.
        return null;
    }

    /**
     * Create an embedded applet/object painter.
     */
    private ObjectPainter createEmbeddedPainter(DElement elem, String mime_type, String location, Hashtable params) {
        // Callers in getPainter return early when both are null, so this branch is not reached
        // from there.
        if (location == null && mime_type == null) {
            Debug.bug();
        }

        EmbeddedObject embed = new EmbeddedObject(elem);

        // Set the scrolling parameter if present.
        String scroll = (String) params.get("scrolling");
        if (scroll != null) {
            embed.setProperty("scrolling", scroll);
        }
        
        // Set the marginwidth parameter if present.
        String margin = (String) params.get("marginwidth");
        if (margin != null) {
            embed.setProperty("marginwidth", margin);
        }
        
        // Set the marginheight parameter if present.
        String marginheight = (String) params.get("marginheight");
        if (marginheight != null) {
            embed.setProperty("marginheight", marginheight);
        }
        
        // Set the encoding.
        String encoding = pilot.getEncoding();
        if (encoding != null) {
            embed.setProperty("encoding", encoding);
        }
        
        // Set the attributes in the object.
        String name = (String) params.get("name");
        if (name != null) {
            embed.setProperty("name", name);
        }
        String height = (String) params.get("height");
        if (height != null) {
            embed.setProperty("height", height);
        }
        
        String width = (String) params.get("width");
        if (width != null) {
            embed.setProperty("width", width);
        }
        // Set the size in the object.
        if (params.get("height") != null && params.get("width") != null) {
            // The preferred size is set only when both values parse as plain integers. A value
            // such as "50%" throws NumberFormatException, which is ignored, leaving the size unset
            // while the raw strings were still stored as properties above.
            try {
                int h = Integer.parseInt((String) params.get("height"));
                int w = Integer.parseInt((String) params.get("width"));
                embed.setPrefSize(w, h);
            } catch (NumberFormatException ex) {
            }
        }
        elem.setViewportHolder(embed);

        String doc_url;
        // Without a location the request targets the page's own URL and relies on mime_type alone.
        // Otherwise the location is resolved against the document; for applets it is the dotted
        // class name built in getPainter.
        if (location == null) {
            doc_url = elem.doc.getURL();
        } else {
            doc_url = elem.doc.resolveUrl(location);
        }

        // Render the plugin in the embedded viewport
        ContentLoader request = new ContentLoader(doc_url, mime_type);
        // Make sure we have the referer set on the request.
        request.setReferer(elem.doc.getURL());
        // The whole parameter table travels with the request, including the weblet entries added
        // by addElementParams when present.
        request.setParams(params);
        pilot.getStorm().renderViewportContent(request, embed);

        return embed;
    }

    /**
     * Update anything needed on image load.
     */
    public boolean imageUpdate(Image img, int info, int x, int y, int w, int h) {
        // Loading counts as finished once a full frame, the whole image, an error or an abort is
        // reported.
        boolean done = (info & (FRAMEBITS | ALLBITS | ERROR | ABORT)) != 0;
        // Only update the page if it still exists.
        if (!done) {
            // Loading is also treated as finished when the pilot is gone or no longer active, so
            // the observer is dropped and the count still goes down.
            ThePilot page = pilot;
            if (page != null) {
                done = !page.isActive();
            } else {
                done = true;
            }
        }
        if (done) {
            // FRAMEBITS reports one completed frame of a multi-frame image, so the shared cache is
            // asked to check its animated images.
            if ((info & FRAMEBITS) != 0) {
                ImageCache.getInstance().checkForAnimatedImagesBug();
            }
            // Maintain count of outstanding images and notify.
            synchronized (this) { --outstandingCount; }
            String url = (String) urlsByImage.get(img);
            fireOutstandingImages(url);
            // Returning false asks AWT to send this observer no more updates for the image; true
            // keeps them coming while loading continues.
            return false;
        }
        return true;
    }

    /**
     * Load the specified image.
     */
    Image loadImage(String url) {

        // The type is guessed from the extension alone: a URL ending ".gif" in any case, such as
        // "a.GIF", is image/gif, and every other URL is checked as image/jpeg.
        String mime_type = "image/jpeg";
        String url_lcase = url.toLowerCase();
        if (url_lcase.endsWith(".gif")) {
            mime_type = "image/gif";
        }
        // Returns null without loading when the guessed type is disabled or the page is inactive;
        // getPainter then creates no ImagePainter for it.
        if (!pilot.getStorm().isMimeTypeEnabled(mime_type) || !pilot.isActive()) {
            return null;
        }
        // A URL seen before reuses its stored Image and is not counted again.
        Image img = (Image) imagesByUrl.get(url);
        if (img == null) {
            img = ImageCache.getInstance().getImage(url);
            if (img != null) {
       
                imagesByUrl.put(url, img);
                urlsByImage.put(img, url);

                // checkImage with -1 sizes asks for the unscaled image's status, with this factory
                // passed as the observer.
                int flags = Toolkit.getDefaultToolkit().checkImage(img, -1, -1, this);
                // An image that is already complete, failed or aborted is returned without being
                // counted as outstanding.
                if ((flags & (FRAMEBITS | ALLBITS | ERROR | ABORT)) != 0) {
                    // Image is already ready.
                    return img;
                }

                // The count goes up before prepareImage starts the load, so a completion reported
                // through imageUpdate cannot decrement ahead of the increment; updateOutstanding
                // then publishes it with a null URL.
                synchronized (this) { ++outstandingCount; }
                updateOutstanding();

                // Load the image with this factory as its observer.
                ThePilot.prepareImage(img, this);
            }
        } else { // Just force it to start loading.
            // Passing no observer means this reuse adds no callbacks and leaves the outstanding
            // count alone.
            ThePilot.prepareImage(img, null);
        }

        return img;
    }

    /**
     * Configures the iframe's embedded viewport and then either loads its src into it or clears
     * it. Unlike createEmbeddedPainter, margins default to "0" when absent, and an empty src
     * counts as no src.
     */
    void loadIframe(DIFrameElement elem, EmbeddedObject embed) {

        // Start loading the content.
        String doc_url = null;
        String src = elem.getAttribute(HTML.ATTR_SRC);
        if (src != null && src.length() > 0) {
            doc_url = elem.doc.resolveUrl(src);
        }

        // Set the scrolling parameter if present.
        String scroll = elem.getAttribute(HTML.ATTR_SCROLLING);
        if (scroll != null) {
            embed.setProperty("scrolling", scroll);
        }
        // Set the marginwidth parameter, 0 by default.
        String margin = elem.getAttribute(HTML.ATTR_MARGINWIDTH);
        if (margin == null) {
            margin = "0";
        }
        embed.setProperty("marginwidth", margin);
        // Set the marginheight parameter, 0 by default.
        String marginheight = elem.getAttribute(HTML.ATTR_MARGINHEIGHT);
        if (marginheight == null) {
            marginheight = "0";
        }
        embed.setProperty("marginheight", marginheight);

        // Set the encoding.
        String encoding = pilot.getEncoding();

        if (encoding != null) {
            embed.setProperty("encoding", encoding);
        }

        // Set the new child page for rendering into.
        elem.setViewportHolder(embed);
        String new_id = embed.getId();

        // Render the new location.
        
        String mime_type = elem.getAttribute(HTML.ATTR_TYPE);
        
        // The parameter table is built like getElementParams, from attributes plus lower-cased
        // direct param children, but docbase is not added.
        if (doc_url != null) {
            
            // Build the content request.
            Hashtable params = elem.toHashtable();
            DNode node = elem.getFirst();
            while (node != null) {
                if (node.getNameId() == HTML.TAG_PARAM) {
                    DElement param_element = (DElement) node;
                    String name = param_element.getAttribute(HTML.ATTR_NAME);
                    String value = param_element.getAttribute(HTML.ATTR_VALUE);
                    if (name != null && value != null) {
                        params.put(name.toLowerCase(), value);
                    }
                }
                node = node.next;
            }
            ContentLoader request = new ContentLoader(doc_url, mime_type);
            request.setParams(params);
            // Tell the world this is an iframe (sub-frame).
            request.setIframe(true);
            // Rendering goes through the pilot into the viewport named by embed's id, not through
            // storm as in createEmbeddedPainter.
            pilot.renderContent(request, new_id);
            
        } else { // Clear the page.
            // Without a src the viewport is cleared, and the type defaults to text/html when the
            // element gives none.
            if (mime_type == null) {
                mime_type = "text/html";
            }
            pilot.clearContent(mime_type, new_id);
        }
    }

    /**
     * Returns the element's painter, reusing one from either pass before building a new one by
     * tag. Null means no painter (disabled type, missing data, uninitialized applet or no matching
     * case), and null is never cached, so the element is tried again on the next call.
     */
    ObjectPainter getPainter(DElement elem, Box box) {

        // Moving a reused painter into currentPainters keeps disposePainters from disposing it.
        ObjectPainter painter = (ObjectPainter) previousPainters.get(elem);
        if (painter != null) {
            previousPainters.remove(elem);
            currentPainters.put(elem, painter);
            return painter;
        }

        // Check if we've already created a painter for this element
        painter = (ObjectPainter) currentPainters.get(elem);
        if (painter != null) {
            return painter;
        }
        // Form controls are checked before the tag cases. An input of type image gets an
        // ImagePainter from its src, and one with no src or a blocked image gets none; other
        // controls get a painter from the renderer pane.
        if (elem.isFormControl()) {

            if (((DNode) elem).nameId == HTML.TAG_INPUT && "image".equalsIgnoreCase(elem.getAttribute("type"))) {
                String location = elem.getAttribute(HTML.ATTR_SRC);
                if (location != null) {
                    location = elem.doc.resolveUrl(location);
                    Image image = loadImage(location);
                    if (image != null) {
                        painter = new ImagePainter(image);
                    }
                }
            } else {
                painter = pilot.getRenderer().pane.createElementPainter(elem);
            }
        } else if (((DNode) elem).nameId == HTML.TAG_MARQUEE) {

            painter = new DocumentPainter(elem.doc);
        } else if (((DNode) elem).nameId == HTML.TAG_IMG) {

            String location = elem.getAttribute(HTML.ATTR_SRC);
            // An img without src still gets an ImagePainter with a null image, whereas one whose
            // image cannot be loaded gets no painter.
            if (location == null) {
                painter = new ImagePainter(null);
            } else {
                location = elem.doc.resolveUrl(location);
                Image image = loadImage(location);
                if (image != null) {
                    painter = new ImagePainter(image);
                }
            }
        } else if (((DNode) elem).nameId == HTML.TAG_IFRAME) {
            
            EmbeddedObject embed = new EmbeddedObject(elem);
            embed.setFrameArrayMember();
            String width = elem.getAttribute(HTML.ATTR_WIDTH);
            String height = elem.getAttribute(HTML.ATTR_HEIGHT);
            
            // The same integer-only sizing rule as in createEmbeddedPainter applies.
            if (width != null && height != null) {
                try {
                    int h = Integer.parseInt(height);
                    int w = Integer.parseInt(width);
                    embed.setPrefSize(w, h);
                } catch (NumberFormatException ex) {
                }
            }
            // With suppressIframes set, the viewport is still created and cached, but nothing is
            // loaded into it.
            if (pilot.suppressIframes == false) {
                loadIframe((DIFrameElement) elem, embed);
            }
            painter = embed;

        } else if (((DNode) elem).nameId == HTML.TAG_APPLET) {
           
            DAppletElement applet = (DAppletElement) elem;
            // An applet that is not yet initialized gets null, which is not cached, so a later
            // call can build its painter.
            if (!applet.isInitialized()) {
                return null;
            }

            Hashtable params = getElementParams(elem);
            String code = (String) params.get("code");
            if (code == null) {
                if (Debug.trace) {
                    Debug.trace("No applet code: elem="+elem);
                }
                return null;
            }
            // Turns the code value into a dotted class name and strips a trailing .class or .java
            // in any case, e.g. "pkg/Demo.class" becomes "pkg.Demo". A value shorter than the
            // suffix fails regionMatches instead of throwing.
            String doc_url = code.replace('/', '.');
            if (".class".regionMatches(true, 0, doc_url, doc_url.length() - 6, 6)) {
                doc_url = doc_url.substring(0, doc_url.length() - 6);
            } else if (".java".regionMatches(true, 0, doc_url, doc_url.length() - 5, 5)) {
                doc_url = doc_url.substring(0, doc_url.length() - 5);
            }

            String mime_type = "application/java";
            if (!pilot.getStorm().isMimeTypeEnabled(mime_type)) {
                return null;
            }
            painter = createEmbeddedPainter(elem, mime_type, doc_url, params);
        } else if (((DNode) elem).nameId == HTML.TAG_OBJECT) {

            Hashtable params = getElementParams(elem);
            // data and type give the location and type unless a classid replaces them below.
            String doc_url = (String) params.get("data");
            String mime_type = (String) params.get("type");
            String classid = (String) params.get("classid");

            if (classid != null) {
                // Try to determine the mime-type from the class id.
                if (classid.startsWith("clsid:")) {
                    // The clsid: prefix is dropped before comparing, and every comparison is
                    // case-sensitive.
                    classid = classid.substring(6);
                }
                if (classid.equals("D27CDB6E-AE6D-11cf-96B8-444553540000")) {
                    // Classid of the Shockwave Flash plugin.
                    mime_type = "application/x-shockwave-flash";
                    doc_url = (String) params.get("movie");
                } else if (classid.equals("8AD9C840-044E-11D1-B3E9-00805F499D93")) {
                    mime_type = "application/java";
                    doc_url = (String) params.get("code");
                } else if (classid.startsWith("CAFEEFAC") && classid.endsWith("ABCDEFFEDCBA")) {
                    mime_type = "application/java";
                    doc_url = (String) params.get("code");
                } else if (classid.startsWith("java:")) {
                    doc_url = classid.substring(5);
                    mime_type = "application/java";
                } else {
                    // Any other classid is used as the code location only when codetype is exactly
                    // application/java; otherwise the data and type values stay.
                    String codetype = (String) params.get("codetype");
                    if (codetype != null && codetype.equals("application/java")) {
                        doc_url = classid;
                        mime_type = "application/java";
                    }
                }
            } else if (mime_type != null && mime_type.equals("application/x-weblet")) {
                // Use codebase as the applet code location.
                doc_url = (String) params.get("weblet_codebase");
                // The weblet code location is weblet_codebase, then docbase; with neither, the
                // element gets no painter.
                if (doc_url == null) {
                    doc_url = (String) params.get("docbase");
                    if (doc_url == null) {
                        if (Debug.trace) {
                            Debug.trace("Bad weblet tag: elem="+elem);
                        }
                        return null;
                    }
                }
                addElementParams(elem, params);
            }
            // With neither a location nor a type there is nothing to load, so the element gets no
            // painter.
            if (doc_url == null && mime_type == null) {
                if (Debug.trace) {
                    Debug.trace("NO location and type: elem="+elem);
                }
                return null;
            }

            if (mime_type != null) {
                // A disabled type yields null, except the DOM extension type, which is accepted
                // even when not enabled.
                if (pilot.getStorm().isMimeTypeEnabled(mime_type)
                        || mime_type.equals("application/x-ice-dom-extension")) {
                    if (mime_type.startsWith("image/")) {
                        // Load the image.
                        if (doc_url == null) {
                            if (Debug.trace) {
                                Debug.trace("NO image location: elem="+elem);
                            }
                            return null;
                        }
                        // Image data is resolved against the document here, before loadImage,
                        // because loadImage uses the URL as given.
                        Image image = loadImage(elem.doc.resolveUrl(doc_url));
                        if (image != null) {
                            painter = new ImagePainter(image);
                        }
                    } else if (mime_type.equals("application/x-ice-dom-extension")) {
                        painter = createExtensionPainter(elem, params);
                    } else { // Embedded object/applet.
                        painter = createEmbeddedPainter(elem, mime_type, doc_url, params);
                    }
                } else { // What type is this?
                    return null;
                }
            } else { // Embedded object without a type.
                // With no type, the location alone drives the request that createEmbeddedPainter
                // builds.
                painter = createEmbeddedPainter(elem, mime_type, doc_url, params);
            }
        } else if (box != null && box instanceof ScrollBox) {
            // Other elements get a pane painter only when their box is a ScrollBox; instanceof
            // already rules out null.
            painter = pilot.getRenderer().pane.createPainter();
        }
        if (painter != null) {
            currentPainters.put(elem, painter);
        }
        return painter;
    }

    ObjectPainter findPainter(DNode elem) {
        // Looks only at the current pass, so a painter still waiting in previousPainters is not
        // found.
        return (ObjectPainter) currentPainters.get(elem);
    }

    /** Dispose of the painters for elements no longer used in the page */
    void disposePainters() {
        // Dispose of all the previous painters that are no longer used
        Enumeration enumeration = previousPainters.elements();
        // Every painter still here was not reused since the last advancePainters.
        while (enumeration.hasMoreElements()) {
            ObjectPainter painter = (ObjectPainter) enumeration.nextElement();
            painter.dispose();
        }
        previousPainters.clear();
    }

    /**
     * Painters not reused during the following pass stay in previousPainters until disposePainters
     * disposes them.
     */
    void advancePainters() {
        // Forget about the painters that have not been used yet.
        previousPainters = currentPainters;
        // Start a new set of painters for new elements
        currentPainters = new Hashtable();
    }

    void updateOutstanding() {
        fireOutstandingImages(null);
    }

    private void fireOutstandingImages(String url) {
        // The old value is the finished image's URL, or null, and the new value is the count as a
        // string, e.g. "3".
        pilot.firePropertyChange("outstandingImages", url,"" + outstandingCount);
    }

    void stopImages() {
        // Loading is stopped for every image this factory has requested, but the images stay in
        // its tables and outstandingCount is unchanged.
        Enumeration enumeration = imagesByUrl.elements();
        while (enumeration.hasMoreElements()) {
            Image img = (Image) enumeration.nextElement();
            ImageCache.getInstance().stopLoading(img);
        }
    }

    void releaseAll() {
        // Release all images known to us.
        Enumeration url_enumeration = imagesByUrl.elements();
        while (url_enumeration.hasMoreElements()) {
            Image img = (Image) url_enumeration.nextElement();
            ImageCache.getInstance().release(img);
        }
        imagesByUrl.clear();
        urlsByImage.clear();
        // Dispose all current painters before the image cache is flushed.
        Enumeration painter_enumeration = currentPainters.elements();
        while (painter_enumeration.hasMoreElements()) {
            ObjectPainter painter = (ObjectPainter) painter_enumeration.nextElement();
            painter.dispose();
        }
        currentPainters.clear();
        ImageCache.getInstance().flushImages(false);
    }

    ElementPainterFactory(ThePilot theLinkedPage) {
        pilot = theLinkedPage;
        urlsByImage = new Hashtable();
        currentPainters = new Hashtable();
        outstandingCount = 0;
        // Stays null until advancePainters runs.
        previousPainters = null;
    }
}
