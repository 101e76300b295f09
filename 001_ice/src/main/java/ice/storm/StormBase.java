/*
 * Runs the non-graphical side of a browser: a list of top-level viewport trees, each viewport
 * holding a pilot that parses its content, and a per-instance cache of scripters. A load request
 * finds or creates a viewport, tries a same-document fragment jump, stops current loading and then
 * loads. loadContentIntoViewport connects the loader, prepares a pilot, records history and
 * parses, reporting each stage as a viewport message. Messages go to the viewport callback, then
 * to listeners on the viewport and each parent, then to global listeners. The viewport list,
 * scripter cache and active viewport are guarded by lock; dispose tears all of this down.
 */
package ice.storm;

import ice.debug.Debug;
import ice.net.HttpsRedirectException;
import ice.scripters.WindowObj;
import ice.util.Defs;
import ice.util.alg.HashArray;
import ice.util.alg.IThread;
import ice.util.alg.Listeners;
import ice.util.awt.TimedAWTExecutor;
import ice.util.memory.MemoryManager;
import ice.util.security.SecurityKit;

import java.awt.Container;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * StormBase does the background work of a web browser, such as downloading, parsing and
 * displaying documents in viewports. The graphical parts are left to the user of this API.
 */

public class StormBase {
    // Prints the version banner and sets the HTTP "user-agent" unless one is configured.
    static {
        // The verbose property defaults to true, so the banner is printed unless it is explicitly
        // set to false.
        if (Defs.booleanProperty("ice.browser.verbose", true)) {
            System.out.println("ICEbrowser " + StormBase.VERSION);
            System.out.println("(c) Example Corp.");
        }

        // A configured agent is used as is; otherwise one is assembled from the Java version and
        // the operating system name, version and architecture.
        String agent = Defs.property("ice.browser.http.agent");
        if (agent == null) {
            agent = "ICE Browser/" + StormBase.VERSION + " (Java " + Defs.property("java.version") + "; "
                    + Defs.property("os.name") + " " + Defs.property("os.version") + " "
                    + Defs.property("os.arch") + ")";
        }
        // Runs once per class load, so every instance in the JVM shares the same HTTP agent.
        Defs.setSystemProperty("http.agent", agent);
    }

    /**
     * Non-null only when startMemoryCheck found a positive period; dispose uses it to ask the
     * thread to stop.
     */
    private MemoryCheck memoryCheck;
    /**
     * A single slot holding the time of the last rapid-reload detection, with 0 meaning none yet;
     * the array also serves as the lock for that slot.
     */
    private final long[] lastRequestTimes;
    private final UrlMaster urlMaster;
    /**
     * Fixed at construction, so changing the trace property later has no effect on this instance.
     */
    private final boolean traceViewportMessages;

    /**
     * Created on first use by getAwtExecutor and shut down by dispose.
     */
    private TimedAWTExecutor awtExecutor;

    /**
     * Each disabled MIME type is stored as both key and value; only the presence of the key
     * matters.
     */
    private Hashtable disabledMimeTypes;
    /**
     * Global property change listeners, notified after every viewport-level listener; each add or
     * remove replaces the field with the holder that Listeners returns.
     */
    private Object propertyListeners;

    /**
     * When set, getCurrentViewport returns it directly; closeViewport, configureViewport and
     * dispose clear it.
     */
    private Viewport activeViewport;

    // The scripter and viewport lists are guarded by lock.
    private Hashtable scripters;
    /**
     * Set by getOrCreateViewport when the first viewport is requested by name, and cleared by
     * dispose.
     */
    String defaultViewportName;
    /**
     * Holds only top-level viewports; frames and other children are reached through each
     * viewport's own tree.
     */
    private Vector viewports;
    private final Object lock = new Object();
    /**
     * Per-instance store whose first non-null value for a key wins; on dispose, values that are
     * ResourceOwners have their resources released.
     */
    private final HashArray dataStore;
    /**
     * Counts instances in the JVM: incremented by the constructor and decremented by dispose, both
     * under instanceCountLock.
     */
    private static int instanceCount = 0;

    private static final Object instanceCountLock = new Object();
    /**
     * Static method found by reflection in the constructor; stopViewportLoading calls it only when
     * it is non-null.
     */
    private Method clearAllConnectionsMethod;

    private ScripterCallback scripterCallback;
    private ViewportCallback viewportCallback;

    private Container container;
    /**
     * Passed to every new pilot's init; the value "none" lets configureViewport accept a viewport
     * without an AWT container.
     */
    private String componentToolkitName = "awt";

    private URLClassLoaderFactory urlClassLoaderFactory;
    private ScripterFactory scripterFactory;
    private PilotFactory pilotFactory;

    private HistoryManager historyManager;

    public void setProjectURL(URL url) {
    }

    /**
     * Returns the same 12-point plain Dialog font whatever name is asked for.
     */
    public Font getUserDefaultFont(String name) {
        return new Font("Dialog", Font.PLAIN, 12);
    }

    public String[] getSearchWords() {
        return null;
    }

    /**
     * Without an active viewport, descends from the first top-level viewport along first children
     * down to a leaf; for a frameset whose first frame has no children, that first frame is
     * returned. At least one top-level viewport must exist in that case, or elementAt(0) throws.
     */
    public Viewport getCurrentViewport() {
        if (activeViewport != null) {
            return activeViewport;
        }
        Viewport viewport = (Viewport) viewports.elementAt(0);
        while (viewport.getChildrenCount() != 0) {
            viewport = viewport.getFirstChild();
        }
        return viewport;
    }

    /**
     * Works as put-if-absent: a caller that loses the race gets the value already stored, so all
     * callers share one object per key. Null is rejected because a null entry value means the slot
     * is still empty.
     */
    public Object initData(Object key, Object value) {
        if (value == null) throw new IllegalArgumentException();
        synchronized (dataStore) {
            // ensureEntry both finds and creates, so the check and the store happen in one step
            // under the dataStore monitor.
            HashArray.Entry e = dataStore.ensureEntry(key);
            if (e.value == null) {
                e.value = value;
            }
            return e.value;
        }
    }

    public Object getData(Object key) {
        return dataStore.get(key);
    }

    public boolean isEventThread() {
        return getAwtExecutor().isEventThread();
    }

    /**
     * The runnable runs on the event thread after the given delay in milliseconds, through the
     * shared executor.
     */
    public void runOnEventThreadLater(Runnable runable, long millis) {
        getAwtExecutor().invokeLater(runable, millis);
    }

    /**
     * Double-checked creation: the field is read into a local once, and re-checked under this
     * object's monitor, so two racing threads cannot each create an executor.
     */
    private TimedAWTExecutor getAwtExecutor() {
        TimedAWTExecutor executor = awtExecutor;
        if (executor == null) {
            synchronized (this) {
                executor = awtExecutor;
                if (executor == null) {
                    executor = new TimedAWTExecutor();
                    awtExecutor = executor;
                }
            }
        }
        return executor;
    }

    // ------------------------------------------------------------------------------------------

    // Caller of this function MUST be synchronized on this.lock.


    private void clearScripterViewports(Viewport view) {
        // Makes every cached scripter forget its state for the viewport; preparePilot calls this
        // before new content replaces a pilot.
        for (Enumeration e = scripters.elements(); e.hasMoreElements();) {
            Scripter s = (Scripter) e.nextElement();
            s.clearViewport(view);
        }
    }

    // Caller of this function MUST be synchronized on this.lock.


    private void attachViewportTree(Viewport view) {
        // Binds this instance to the viewport and every descendant; getChildren can return null,
        // which ends the recursion at a leaf.
        view.setStormBase(this);
        for (Enumeration e = view.getChildren(); e != null && e.hasMoreElements();) {
            attachViewportTree((Viewport) e.nextElement());
        }
    }

    // Clears the reference to the window object in the whole tree.

    private void clearWindowObjTree(Viewport view) {
        // Walks children through first-child and next-sibling links, so each descendant is visited
        // once, depth first.
        view.clearWindowObj();
        for (Viewport child = view.getFirstChild(); child != null; child = child.getNextSibling()) {
            clearWindowObjTree(child);
        }
    }

    // ------------------------------------------------------------------------------------------

    public static void unload() {
    }

    // ------------------------------------------------------------------------------------------


    public void unloadAllScripters() {
        // Disables every scripter type the factory knows, disposes and drops all cached scripters,
        // then clears the window objects in every top-level tree, all while holding lock.
        synchronized (lock) {
            for (Enumeration e = getScripterFactory().getAllScripterInfos(); e.hasMoreElements();) {
                ScripterInfo info = (ScripterInfo) e.nextElement();
                info.setEnabled(false);
            }

            for (Enumeration e = scripters.elements(); e.hasMoreElements();) {
                Scripter s = (Scripter) e.nextElement();
                s.dispose();
            }

            scripters.clear();

            Vector bucket = viewports;

            // Counts down from size-1 to 0; the decrement inside the test makes an empty list end
            // the loop at once.
            for (int i = bucket.size(); i-- != 0;) {
                clearWindowObjTree((Viewport) bucket.elementAt(i));
            }
        }
    }

    /**
     * The cache is keyed by ScripterInfo rather than by the type string, so two type strings that
     * resolve to the same info share one scripter. Returns null when the type is unknown or the
     * factory cannot create it.
     */
    public Scripter getScripter(String type) {
        synchronized (lock) {
            ScripterInfo info = getScripterFactory().getScripterInfo(type);
            if (info == null) {
                return null;
            }
            Scripter s = (Scripter) scripters.get(info);
            if (s != null) {
                return s;
            }
            s = getScripterFactory().createScripter(type);
            if (s == null) {
                return null;
            }
            // The scripter is cached before init runs, so if init asks for the same type again
            // through the reentrant lock, it gets this instance instead of a second one.
            scripters.put(info, s);
            s.init(this);
            return s;
        }

    }

    public Scripter getScripterForCodeLocation(String code) {
        // The prefix before the first colon selects the scripter: "javascript:go()" asks for
        // "javascript". A string with no colon, or one that starts with a colon, gives null.
        int i = code.indexOf(':');
        if (i > 0) {
            return getScripter(code.substring(0, i));
        }
        return null;
    }

    // ------------------------------------------------------------------------------------------


    public void resume() {
        // Only pilots of top-level viewports are resumed here; pilots in child viewports are not
        // reached by this loop.
        for (Enumeration e = scripters.elements(); e.hasMoreElements();) {
            ((Scripter) e.nextElement()).resume();
        }
        for (Enumeration e = viewports.elements(); e.hasMoreElements();) {
            Pilot p = ((Viewport) e.nextElement()).getPilot();
            if (p != null) {
                p.resume();
            }
        }
    }

    // ------------------------------------------------------------------------------------------


    public void suspend() {
        // Mirrors resume: every cached scripter, then only the pilots of top-level viewports.
        for (Enumeration e = scripters.elements(); e.hasMoreElements();) {
            ((Scripter) e.nextElement()).suspend();
        }
        for (Enumeration e = viewports.elements(); e.hasMoreElements();) {
            Pilot p = ((Viewport) e.nextElement()).getPilot();
            if (p != null) {
                p.suspend();
            }
        }
    }

    /**
     * Teardown runs in order: scripters, then the viewports under lock, the instance count, the
     * memory thread's stop flag, the executor, and last the data store.
     */
    public void dispose() {
        // scripters
        for (Enumeration e = scripters.elements(); e.hasMoreElements();) {
            Scripter s = (Scripter) e.nextElement();
            s.dispose();
        }
        scripters.clear();

        synchronized (lock) {
            // Clear active view
            activeViewport = null;

            // views
            for (Enumeration e = viewports.elements(); e.hasMoreElements();) {
                Viewport viewport = (Viewport) e.nextElement();
                viewport.dispose();
            }
            viewports.removeAllElements();
            defaultViewportName = null;
        }
        synchronized (instanceCountLock) {
            instanceCount--;
        }
        if (memoryCheck != null) {
            memoryCheck.stopRequested = true;
        }
        if (awtExecutor != null) {
            awtExecutor.shutdown();
        }
        // The values are copied and the store cleared under its monitor, and disposeResources is
        // then called outside it, so no resource callback runs while dataStore is locked.
        Object[] a;
        synchronized (dataStore) {
            a = dataStore.getValues();
            dataStore.clear();
        }
        int size = a.length;
        for (int i = 0; i != size; ++i) {
            Object o = a[i];
            if (o instanceof ResourceOwner) {
                ((ResourceOwner) o).disposeResources();
            }
        }
    }

    /**
     * Stops the given viewport before its children, visiting the tree depth first.
     */
    void stopViewportTree(Viewport viewport) {
        viewport.stopLoading();
        // stop the children
        for (Viewport child = viewport.getFirstChild(); child != null; child = child.getNextSibling()) {
            stopViewportTree(child);
        }
    }

    /**
     * Listeners hear "stop" before any loading in the tree actually stops.
     */
    public void stopViewportLoading(Viewport viewport) {
        // Listeners are told that loading stops.
        this.dispatchViewportMessage(viewport, "contentLoading", null, "stop");
        synchronized (lock) {
            stopViewportTree(viewport);
        }
        if (clearAllConnectionsMethod != null) {
            try {
                // Invoked with no receiver and no arguments, as a static method; any failure is
                // logged and ignored, so stopping always completes.
                clearAllConnectionsMethod.invoke(null, null);
            } catch (Throwable e) {
                if (Debug.ex) Debug.ex(e);
            }
        }
    }

    /**
     * The id is looked up across all top-level trees; an unknown id does nothing.
     */
    public void stopLoading(String viewportId) {
        Viewport viewport = findViewportByName(viewportId);

        if (viewport != null) {
            stopViewportLoading(viewport);
        }
    }

    /**
     * Returns null for an unknown viewport, and otherwise the viewport's state field as it is.
     */
    public String getViewportState(String viewportId) {
        Viewport viewport = findViewportByName(viewportId);

        if (viewport == null) {
            return null;
        }
        return viewport.state;
    }

    /**
     * Only top-level viewports are matched, by id or by name, and the first match wins. It leaves
     * the list under lock, while dispose and the callback's container disposal run after the lock
     * is released.
     */
    public void closeViewport(String viewportId) {
        Viewport found = null;
        synchronized (lock) {
            activeViewport = null;
            // Find the top-level viewport by id or name
            int idx = 0;
            for (; idx < viewports.size(); idx++) {
                Viewport v = (Viewport) viewports.elementAt(idx);
                String name = v.getId();
                if (name.equals(viewportId) || v.getName().equals(viewportId)) {
                    found = v;
                    break;
                }
            }

            if (found == null) {
                if (Debug.trace) {
                    Debug.trace("No top view: " + viewportId);
                }
                return;
            }

            viewports.removeElementAt(idx);
        }
        if (Debug.trace) {
            Debug.trace("view=" + found);
        }
        found.dispose();
        if (viewportCallback != null) {
            viewportCallback.disposeTopLevelContainer(found);
        }
    }

    /**
     * Adds each top-level viewport with all its descendants to the collector, in list order.
     */
    public void getAllViewports(Vector collector) {
        synchronized (lock) {
            for (int i = 0, len = viewports.size(); i != len; ++i) {
                Viewport viewport = (Viewport) viewports.elementAt(i);
                viewport.getViewAndAllChildren(collector);
            }
        }
    }

    /**
     * Searches each top-level tree by path in list order and stops at the first tree that yields a
     * match.
     */
    Viewport findViewport(String name) {
        synchronized (lock) {
            Viewport found = null;
            for (int i = 0; i < viewports.size() && found == null; i++) {
                Viewport v = (Viewport) viewports.elementAt(i);
                found = v.findViewportByPath(name);
            }
            return found;
        }
    }

    /**
     * A viewport counts as open while its top parent is still in the list; closeViewport removes
     * it from there.
     */
    boolean isOpenTopLevel(Viewport viewport) {
        return containsTopLevelViewport(viewport.getTopParent());
    }

    /**
     * Matches by identity, not equals, so only the exact registered viewport object counts.
     */
    private boolean containsTopLevelViewport(Viewport viewport) {
        synchronized (lock) {
            for (int i = 0, len = viewports.size(); i != len; ++i) {
                if (viewport == viewports.elementAt(i)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Visits the viewport before its children. isInstance is false for a null pilot, so viewports
     * with no pilot add nothing.
     */
    private void collectPilots(Viewport viewport, Class clazz, Vector collector) {
        Pilot pilot = viewport.getPilot();
        if (clazz.isInstance(pilot)) {
            collector.addElement(pilot);
        }
        for (Viewport child = viewport.getFirstChild(); child != null; child = child.getNextSibling()) {
            collectPilots(child, clazz, collector);
        }
    }

    void collectAllPilots(Class clazz, Vector collector) {
        synchronized (lock) {
            for (int i = 0; i != viewports.size(); ++i) {
                Viewport topView = (Viewport) viewports.elementAt(i);
                collectPilots(topView, clazz, collector);
            }
        }
    }

    /**
     * Each tree is searched in list order, and the first viewport whose name matches is returned,
     * or null.
     */
    public Viewport findViewportByName(String id) {
        synchronized (lock) {
            Viewport found = null;
            for (int i = 0; i < viewports.size() && found == null; i++) {
                Viewport v = (Viewport) viewports.elementAt(i);
                found = v.findViewportByName(id);
            }
            return found;
        }
    }

    /**
     * Associates specified viewport with an existing viewport tree or with a top-level window
     * returned by the viewport callback if the name is null or not known.
     */

    public boolean configureViewport(Viewport viewport, String id) {
        // Three cases: a viewport already known by this name adopts the new viewport's children;
        // otherwise, with a callback, the viewport becomes a new top-level window; otherwise, with
        // an application container, it becomes the single top-level viewport. With neither a
        // callback nor a container, nothing is registered and true is still returned.
        Viewport found = null;
        synchronized (lock) {
            activeViewport = null;
            if (id != null) {
                // findViewportByName takes lock again, which is allowed because Java monitors are
                // reentrant.
                found = findViewportByName(id);
            }
        }

        if (found != null) {
            // The existing viewport is reset and keeps its place in the list; the passed viewport
            // itself is not added.
            found.reset();

            synchronized (lock) {
                Enumeration e = viewport.getChildren();
                if (e != null) {
                    // Frameset state is only adopted when the new viewport has children, which are
                    // then bound to this instance.
                    found.adoptFramesetState(viewport);

                    while (e.hasMoreElements()) {
                        Viewport v = (Viewport) e.nextElement();
                        attachViewportTree(v);
                    }
                }
            }
        } else if (viewportCallback != null) {
            synchronized (lock) {
                // The viewport is listed before its container is requested, so it already counts
                // as open while the callback builds the window.
                viewports.addElement(viewport);
            }
            // With the "none" toolkit no container is needed
            Container container = (Container) SecurityKit
                    .doPrivileged(CallbackAdapter.box_createTopLevelContainer(viewportCallback,
                            viewport));

            // A null container is only acceptable with the "none" toolkit; otherwise the viewport
            // is taken off the list again and false is returned.
            if (container == null && !"none".equalsIgnoreCase(componentToolkitName)) {
                if (Debug.trace) {
                    Debug.trace("Failed to create AWT container for " + viewport);
                }
                synchronized (lock) {
                    viewports.removeElement(viewport);
                }
                return false;
            }

            // This diagnostic runs only in trace mode and looks for another top-level viewport
            // already using the same container.
            if (Debug.trace) {
                Viewport sameContainerView = null;
                synchronized (lock) {
                    for (int i = viewports.size(); i-- != 0;) {
                        final Viewport v = (Viewport) viewports.elementAt(i);
                        if (viewport != v && v.getContainer() == container) {
                            sameContainerView = v;
                            break;
                        }
                    }
                }
                if (sameContainerView != null) {
                    Debug.trace("ERROR: got same AWT container for " + sameContainerView + " and "
                            + viewport);
                }
            }

            viewport.setContainer(container);
            if (container != null) {
                // The layout manager sizes the container's contents to this viewport.
                container.setLayout(new ViewportLayoutManager(viewport));
            }

            synchronized (lock) {
                attachViewportTree(viewport);
            }
        } else if (this.container != null) {
            // In container mode only one top-level viewport may exist, so any further one is
            // refused with false.
            if (viewports.size() > 0) {
                return false;
            }
            viewport.setContainer(container);
            if (container != null) {
                container.setLayout(new ViewportLayoutManager(viewport));
            }

            synchronized (lock) {
                viewports.addElement(viewport);
                attachViewportTree(viewport);
            }
        }
        return true;
    }

    // ------------------------------------------------------------------------------------------


    public boolean canGoForward(String pilotId) {
        // Each history method delegates to the current history manager, a PseudoHistoryManager
        // unless replaced through setHistoryManager.
        return getHistoryManager().canGoForward(pilotId);
    }

    public void goForward(String pilotId) {
        getHistoryManager().goForward(pilotId);
    }

    public boolean canGoBack(String pilotId) {
        return getHistoryManager().canGoBack(pilotId);
    }

    public void goBack(String pilotId) {
        getHistoryManager().goBack(pilotId);
    }

    public void reload(String viewportId) {
        getHistoryManager().reload(viewportId);
    }

    // ------------------------------------------------------------------------------------------


    /*
     * A load counts as a rapid reload loop when its location appears at least twice among the
     * viewport's parents and the previous such detection was within 2 seconds.
     */
    private final boolean isRapidReloadLoop(Viewport viewport, ContentLoader loader) {
        // Example: a nested viewport whose parent and grandparent both show X, loading X, reaches
        // a count of 2 at the grandparent. If the previous detection was 1500 ms earlier, this
        // returns true; after 2500 ms, or on the very first detection, it returns false.
        int reloadCount = 0;
        String url = loader.getLocation();
        if (url == null) {
            return false;
        }

        Viewport p = viewport.getParent();
        for (; p != null; p = p.getParent()) {
            String purl = p.getLocation();
            if (purl == null) {
                continue;
            }
            if (url.equals(purl)) {
                if (++reloadCount > 1) {
                    synchronized (lastRequestTimes) {
                        long now = System.currentTimeMillis();
                        boolean reload = lastRequestTimes[0] != 0
                                && (now - lastRequestTimes[0] <= 2000);
                        // The timestamp is updated on every detection, including ones that return
                        // false, and it is shared by all viewports of this instance.
                        lastRequestTimes[0] = now;
                        return reload;
                    }
                }
            }
        }
        return false;
    }

    protected void loadContentIntoViewport(final ContentLoader loader, final Viewport viewport) {
        // A false result from "request", meaning the callback or some listener threw, cancels the
        // load before connecting.
        if (!dispatchViewportMessage(viewport, "contentLoading", loader, "request")) {
            return;
        }

        dispatchViewportMessage(viewport, "contentLoading", loader, "connect");

        Pilot pilot;
        // Connect now unless the loader is already connected or knows its content type.
        if (!loader.isConnected() && loader.getContentType() == null) {
            loader.connect();
        }

        IOException exception = loader.getException();
        if (exception == null) {
            String contentType = loader.getContentType();
            // External content gets no pilot and no begin or end messages here.
            if (!contentType.equals("application/external")) {

                // A stop request is checked between each step, so a stop ends the load without
                // parsing and without an "end" message.
                Stop_0: { // left early when a stop is requested
                    if (viewport.isStopRequested()) {
                        break Stop_0;
                    }
                    preparePilot(loader, contentType, viewport);

                    viewport.setLocation(loader.getLocation());
                    if (viewport.isStopRequested()) {
                        break Stop_0;
                    }
                    pilot = viewport.getPilot();
                    if (pilot == null) {
                        break Stop_0;
                    }
                    // History is recorded only once a pilot exists and before parsing, so a failed
                    // parse still leaves the history entry.
                    getHistoryManager().goingSomewhere(loader, viewport.getId());

                    if (viewport.isStopRequested()) {
                        break Stop_0;
                    }

                    dispatchViewportMessage(viewport, "contentLoading", loader, "begin");

                    // When a rapid reload loop is detected, parsing is skipped, but "end" and
                    // parsingDone still follow because no exception was set.
                    if (!isRapidReloadLoop(viewport, loader)) {
                        try {
                            pilot.parse(loader);
                        } catch (IOException x) {
                            if (Debug.ex) Debug.ex(x);
                            exception = x;
                            loader.setException(x);
                        }
                    }

                    if (exception == null) {
                        // Tell the pilot that all content has been delivered.
                        dispatchViewportMessage(viewport, "contentLoading", loader, "end");
                        pilot.parsingDone();
                    }
                }
            }
        }

        // Loads the redirect target into the same viewport with a new loader that has no content
        // type. The original exception stays set, so "error" is still sent for the first loader
        // afterwards.
        if (exception instanceof HttpsRedirectException) {
            URL url = ((HttpsRedirectException) exception).getUrl();
            ContentLoader nloader = new ContentLoader(url, null);
            loadContentIntoViewport(nloader, viewport);
        }

        if (exception != null) {
            if (Debug.trace) {
                Debug.trace("Failed to load: " + loader);
            }
            dispatchViewportMessage(viewport, "contentLoading", loader, "error");
        }
    }

    void preparePilot(ContentLoader loader, String contentType, Viewport viewport) {
        // The viewport's window object slots are unlinked first, whatever happens to the pilot
        // afterwards.
        WindowObj.getWindow(viewport).unlinkAllSlots();
        // Checked before the viewport is reset, so a disabled type gets the "application/disabled"
        // pilot below.
        boolean unsupportedMime = disabledMimeTypes.containsKey(contentType);
        viewport.reset();
        Pilot p = viewport.getPilot();
        if (p != null) {
            if (!getPilotFactory().isContentTypeSupported(p, loader, contentType)) {
                // Returning here keeps the old pilot attached and skips clearing the scripters.
                if (viewport.isStopRequested()) return;
                viewport.releasePilot();
                p = null;
            } else {
                if (loader != null) {
                    // A reused pilot is cleared with the loader's own content type when there is a
                    // loader, not with the type that was passed in.
                    contentType = loader.getContentType();
                }
                viewport.setLocation(null);
                p.clear(contentType);
            }
        }
        synchronized (lock) {
            clearScripterViewports(viewport);
        }

        if (p == null) {
            dispatchViewportMessage(viewport, "pilotLoading", null, "begin");
            Pilot newPilot;
            // Choice of new pilot: a disabled type gets the disabled pilot; with a loader the
            // factory chooses from the loader; otherwise it chooses from the content type.
            if (unsupportedMime) {
                newPilot = getPilotFactory().createPilot("application/disabled");
            } else if (loader != null) {
                newPilot = getPilotFactory().createPilot(loader);
                contentType = loader.getContentType();
            } else {
                newPilot = getPilotFactory().createPilot(contentType);
            }
            // A factory that yields no pilot produces a "pilotLoading" error and leaves the
            // viewport without a pilot.
            if (newPilot == null) {
                dispatchViewportMessage(viewport, "pilotLoading", null, "error");
                return;
            }
            if (viewport.isStopRequested()) return;

            // storm and viewport are set before init, so the pilot can use both while it
            // initialises.
            newPilot.storm = this;
            newPilot.viewport = viewport;
            newPilot.init(componentToolkitName);
            viewport.setPilot(newPilot);
            viewport.setLocation(null);
            newPilot.clear(contentType);

            dispatchViewportMessage(viewport, "pilotLoading", null, "end");
        }
    }

    private Viewport getOrCreateViewport(String viewportId) {
        // "_blank" is treated as no name, so it gets a new viewport, unless container mode already
        // has its one viewport.
        if ("_blank".equals(viewportId)) {
            viewportId = null;
        }
        Viewport viewport = null;
        // With no viewports yet, the requested name becomes the default viewport name.
        // With an application container and a single viewport, that viewport serves
        // requests without a name.
        synchronized (lock) {
            if (viewportId != null) {
                // Example: asking for "main" before any viewport exists makes "main" the default
                // name and creates Viewport("main"); later requests for "main" find it by name.
                if (viewports.size() == 0) {
                    viewportId = new String(viewportId);
                    defaultViewportName = viewportId;
                } else {
                    viewport = findViewportByName(viewportId);
                }
            } else if (container != null && viewports.size() == 1) {
                viewport = (Viewport) viewports.elementAt(0);
            }
        }
        if (viewport == null) {
            viewport = new Viewport(viewportId);
            // A viewport that configureViewport refuses, such as a second one in container mode,
            // makes this return null.
            if (!configureViewport(viewport, viewport.getId())) {
                return null;
            }
        }

        return viewport;
    }

    public void clearContent(final String contentType, String viewportId) {
        if (Debug.trace) {
            Debug.trace("contentType=" + contentType + " viewport=" + viewportId);
        }
        stopLoading(viewportId);
        final Viewport viewport = getOrCreateViewport(viewportId);
        if (viewport == null) {
            return;
        }
        // preparePilot always runs on the event thread; from other threads the caller blocks until
        // it has finished.
        if (SwingUtilities.isEventDispatchThread()) {

            preparePilot(null, contentType, viewport);
        } else {
            try {

                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        preparePilot(null, contentType, viewport);
                    }
                });
            } catch (InvocationTargetException bug) {
                // A failure inside preparePilot is logged, and "ready" is then not sent.
                if (Debug.ex) Debug.ex(bug);
                return;
            } catch (InterruptedException irrelevant) {}
        }
        dispatchViewportMessage(viewport, "viewport", null, "ready");
    }

    /**
     * Unlike renderContent, the content is loaded and parsed here in the calling thread, with lock
     * held throughout.
     */
    public void renderContentFully(ContentLoader loader, String viewportId) {
        final Viewport view = getOrCreateViewport(viewportId);
        if (view == null) {
            if (Debug.trace) {
                Debug.trace("Failed: no view for " + viewportId + " to render " + loader);
            }
            return;
        }

        if (Debug.trace) {
            Debug.trace("loader=" + loader + " view=" + view);
        }

        synchronized (lock) {
            // When a fragment jump succeeds and nothing is posted, it replaces the load entirely
            // and no "ready" message follows. With POST data the jump has already happened and the
            // full load still follows.
            if (handleFragmentNavigation(loader, view) && loader.getPostData() == null) {
                return;
            }

            stopLoading(viewportId);

            loadContentIntoViewport(loader, view);
        }

        dispatchViewportMessage(view, "viewport", null, "ready");
    }

    // The viewport passed to this method must already be attached to this instance.
    public void renderViewportContent(ContentLoader loader, Viewport viewport) {

        // Refuses viewports that were never bound to a StormBase through attachViewportTree.
        if (viewport.getStormBase() == null) {
            // programming error anyway
            throw new IllegalArgumentException("Unitialized view");
        }
        if (Debug.trace) {
            Debug.trace("loader=" + loader + " view=" + viewport);
        }

        synchronized (lock) {
            if (handleFragmentNavigation(loader, viewport) && loader.getPostData() == null) {
                return;
            }

            // The previous load in this viewport's tree is stopped before the viewport starts its
            // new one.
            stopViewportLoading(viewport);
            viewport.startLoading(loader);
        }

        dispatchViewportMessage(viewport, "viewport", null, "ready");
    }

    public void renderContent(ContentLoader loader, String viewportId) {
        final Viewport viewport = getOrCreateViewport(viewportId);
        if (viewport == null) {
            if (Debug.trace) {
                Debug.trace("Failed: no view for " + viewportId);
            }
            return;
        }

        renderViewportContent(loader, viewport);
    }

    // Caller of this function MUST be synchronized on this.lock.


    private boolean handleFragmentNavigation(ContentLoader loader, Viewport view) {
        // Example: a viewport at "doc#a" asked for "doc#b" compares "doc" with "doc"; if the pilot
        // knows ref "b", the jump is recorded in history, the pilot scrolls there, and true is
        // returned. A different document, a missing ref or a URL without a ref gives false.
        boolean handled = false;
        URL url = loader.getURL();
        if (url == null) {
            return false;
        }
        String ref = url.getRef();
        if (ref != null) {
            String location = view.getLocation();
            if (location != null) {
                // Only the text after the last '#' is dropped, on both sides, before the two
                // locations are compared.
                int hash = location.lastIndexOf('#');
                if (hash >= 0) {
                    location = location.substring(0, hash);
                }
                String str = url.toExternalForm();
                hash = str.lastIndexOf('#');
                if (hash >= 0) {
                    str = str.substring(0, hash);
                }
                if (location.equals(str)) {
                    Pilot pilot = view.getPilot();
                    if (pilot != null && pilot.refExists(ref)) {
                        try {
                            getHistoryManager().goingSomewhere(loader, view.getId());
                            pilot.gotoRef(ref);
                            handled = true;
                        } catch (RuntimeException e) {
                            if (Debug.ex) Debug.ex(e);
                        }
                    }
                }
            }
        }
        return handled;
    }

    public void renderContent(String loc, String contentType, String viewportId) {
        final Viewport viewport = getOrCreateViewport(viewportId);
        if (viewport == null) {
            Debug.bug();
        }

        // The location is resolved against the viewport's base URL before anything else, so
        // relative locations work.
        loc = getUrlMaster().resolve(viewport.getBaseUrl(), loc);

        if (Debug.trace) {
            Debug.trace(loc + " in " + viewport);
        }

        // A location whose prefix names a scripter, such as "javascript:", is evaluated in the
        // viewport instead of loaded, and no "ready" message is sent.
        Scripter scripter = getScripterForCodeLocation(loc);
        if (scripter != null) {
            scripter.evalCodeLocation(viewport, loc);
            return;
        }

        synchronized (lock) {
            ContentLoader loader = null;

            loader = new ContentLoader(loc, contentType);
            // The viewport's base URL becomes the referer of the new request.
            loader.setReferer(viewport.getBaseUrl());

            if (handleFragmentNavigation(loader, viewport) && loader.getPostData() == null) {
                return;
            }
            stopLoading(viewportId);
            viewport.startLoading(loader);
        }

        dispatchViewportMessage(viewport, "viewport", null, "ready");
    }

    public UrlMaster getUrlMaster() {
        return urlMaster;
    }

    // ---------------------------------------------------------------------------------------------------------------------


    public void setMimeTypeEnabled(String mimeType, boolean on) {
        // Disabling an already disabled type, or enabling an enabled one, changes nothing.
        Object disabled = disabledMimeTypes.get(mimeType);
        if (disabled != null && on) {
            disabledMimeTypes.remove(mimeType);
        } else if (disabled == null && !on) {
            disabledMimeTypes.put(mimeType, mimeType);
        }
    }

    /**
     * A type is enabled only when it is not disabled and at least one pilot info supports it; a
     * missing factory or info list gives false.
     */
    public boolean isMimeTypeEnabled(String mimeType) {
        if (!disabledMimeTypes.containsKey(mimeType)) {
            PilotFactory pf = getPilotFactory();
            if (pf == null) return false;
            Enumeration i = pf.getAllPilotInfos();
            if (i == null) return false;
            for (; i.hasMoreElements();) {
                PilotInfo pi = (PilotInfo) i.nextElement();
                if (pi.isSupportedContentType(mimeType)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean firePropertyChangeListeners(Object listeners,
            PropertyChangeEvent event) {
        // Listeners are read by index until Listeners.get returns null. A listener that throws a
        // RuntimeException marks the result false, but the rest are still called; an
        // OutOfMemoryError stops at once.
        if (listeners == null) Defs.badArg();
        boolean allFired = true;
        for (int i = 0;; ++i) {
            PropertyChangeListener l = (PropertyChangeListener) Listeners.get(listeners, i);
            if (l == null) break;
            try {
                l.propertyChange(event);
            } catch (OutOfMemoryError x) {
                if (Debug.ex) Debug.ex(x);
                return false;
            } catch (RuntimeException x) {
                if (Debug.ex) Debug.ex(x);
                allFired = false;
            }
        }
        return allFired;
    }

    boolean dispatchViewportMessage(Viewport viewport, String type, Object old, Object val) {
        if (viewport == null) {
            Debug.bug();
        }

        if (traceViewportMessages && Debug.trace) {
            Debug.trace(viewport + ", " + type + ", " + old + ", " + val);
        }

        // A callback that throws makes the dispatch return false before any property listener is
        // called.
        if (viewportCallback != null) {
            try {
                viewportCallback.processViewportMessage(viewport, type, old, val);
            } catch (OutOfMemoryError x) {
                if (Debug.ex) Debug.ex(x);
                return false;
            } catch (RuntimeException x) {
                if (Debug.ex) Debug.ex(x);
                return false;
            }
        }
        boolean allFired = true;
        PropertyChangeEvent event = null;
        Viewport v = viewport;
        // Walk the viewport and its parents, then the global listeners.
        for (;;) {
            Object listeners = (v == null ? propertyListeners : v.getListeners());

            if (listeners != null) {
                if (event == null) {
                    // One event is created lazily and shared by every level, and its source is
                    // always the original viewport, not the parent being visited.
                    event = new PropertyChangeEvent(viewport, type, old, val);
                }
                allFired &= firePropertyChangeListeners(listeners, event);
            }
            if (v == null) {
                break;
            }
            v = v.getParent();
        }

        return allFired;
    }

    public void removePropertyChangeListener(PropertyChangeListener listener,
            String viewportId) {
        // A null id means the global listener list, changed under lock; an unknown viewport id is
        // silently ignored.
        if (viewportId == null) {
            synchronized (lock) {
                propertyListeners = Listeners.remove(propertyListeners, listener);
            }
        } else {
            Viewport v = findViewportByName(viewportId);
            if (v != null) {
                v.removePropertyChangeListener(listener);
            }
        }
    }

    public void addPropertyChangeListener(PropertyChangeListener listener, String viewportId) {
        // Global listeners receive the messages of every viewport; the constructor registers the
        // history manager this way.
        if (viewportId == null) {
            synchronized (lock) {
                propertyListeners = Listeners.add(propertyListeners, listener);
            }
        } else {
            Viewport v = findViewportByName(viewportId);
            if (v != null) {
                v.addPropertyChangeListener(listener);
            }
        }
    }

    public Viewport getActiveViewport() {
        return activeViewport;
    }

    public void setActiveViewport(Viewport viewport) {
        activeViewport = viewport;
    }

    public final void setScripterCallback(ScripterCallback scripterCallback) {
        this.scripterCallback = scripterCallback;
    }

    public final ScripterCallback getScripterCallback() {
        return scripterCallback;
    }

    public final void setViewportCallback(ViewportCallback viewportCallback) {
        // The viewport callback and the application container exclude each other, and the
        // container wins if it was set first.
        if (container != null) {
            // Not allowed once an application container has been set
            return;
        }
        this.viewportCallback = viewportCallback;
        // The callback is initialised as soon as it is installed, before any viewport uses it.
        this.viewportCallback.init(this);
    }

    public final ViewportCallback getViewportCallback() {
        return viewportCallback;
    }

    public final StormCallback getCallback() {
        // Only the OldCallbackWrapper class stores the old callback.
        if (viewportCallback instanceof CallbackAdapter.OldCallbackWrapper) {
            return ((CallbackAdapter.OldCallbackWrapper) viewportCallback).callback;
        }
        return null;
    }

    public final void setCallback(StormCallback callback) {
        CallbackAdapter.OldCallbackWrapper wrap = new CallbackAdapter.OldCallbackWrapper(callback);
        wrap.registerWith(this);
    }

    public final Container getContainer(Container container) {
        return this.container;
    }

    public final void setContainer(Container container, String defaultViewportId) {
        // Takes effect only once, and only without a viewport callback.
        if (viewportCallback != null || this.container != null) {
            return;
        }
        this.container = container;
        // Passing a null name makes configureViewport skip the name lookup and use the container
        // branch, creating the single top-level viewport at once.
        this.configureViewport(new Viewport(defaultViewportId), null);
    }

    public final String getComponentToolkitName() {
        return componentToolkitName;
    }

    public final void setComponentToolkitName(String toolkitName) {
        // Affects only pilots created afterwards and later container checks in configureViewport.
        this.componentToolkitName = toolkitName;
    }

    //
    // URL class loader factory
    //
    public final URLClassLoaderFactory getURLClassLoaderFactory() {
        return urlClassLoaderFactory;
    }

    public final void setURLClassLoaderFactory(URLClassLoaderFactory factory) {
        urlClassLoaderFactory = factory;
    }

    //
    // Scripter actions registry
    //
    public final ScripterFactory getScripterFactory() {
        return scripterFactory;
    }

    public final void setScripterFactory(ScripterFactory scripterFactory) {
        this.scripterFactory = scripterFactory;
    }

    //
    // Pilot actions registry
    //
    public final PilotFactory getPilotFactory() {
        return pilotFactory;
    }

    public final void setPilotFactory(PilotFactory pilotFactory) {
        this.pilotFactory = pilotFactory;
    }

    //
    // History manager management
    //
    public final HistoryManager getHistoryManager() {
        return historyManager;
    }

    public final void setHistoryManager(HistoryManager historyManager) {
        this.historyManager = historyManager;
    }

    // ----------------------------------------------------------------------------------------------------------

    private void releasePilotMemory(Viewport viewport) {
        // Children release memory before their parent, so the whole tree is visited bottom-up.
        for (Viewport child = viewport.getFirstChild(); child != null; child = child.getNextSibling()) {
            releasePilotMemory(child);
        }
        Pilot pilot = viewport.getPilot();
        if (pilot != null) {
            pilot.onLowMemory();
        }
    }

    /**
     * Called from the memory check thread, and holds lock while walking every top-level tree.
     */
    void handleLowMemory() {
        synchronized (lock) {
            for (int i = viewports.size(); i-- != 0;) {
                Viewport topView = (Viewport) viewports.elementAt(i);
                releasePilotMemory(topView);
            }
        }
    }

    private void startMemoryCheck() {
        // Only installed when a positive check period is configured.
        String s = Defs.sysProperty("ice.browser.memoryCheck.period");

        long t = 0;
        if (s != null) {
            try {
                t = Long.parseLong(s);
            } catch (RuntimeException x) {
                if (Debug.ex) Debug.ex(x);
            }
            if (t > 0) {
                memoryCheck = new MemoryCheck(t);
            }
        }
    }

    class MemoryCheck implements Runnable {
        MemoryManager memoryManager = MemoryManager.getInstance();
        long intervalMillis;
        /**
         * Volatile so the flag set by dispose on another thread is seen by the checking thread.
         */
        volatile boolean stopRequested;

        private void checkMemory() {
            if (memoryManager.isLowMemory()) {
                handleLowMemory();
            }
        }

        /**
         * The thread wakes every interval and checks memory. An interrupt only cuts the sleep
         * short. dispose sets stopRequested, and the daemon thread then ends after its current
         * sleep.
         */
        public void run() {
            for (;;) {
                if (stopRequested) {
                    break;
                }
                try {
                    Thread.sleep(intervalMillis);
                } catch (InterruptedException e) {
                    if (Debug.ex) Debug.ex(e);
                }
                // The flag is only read before each sleep, so one more memory check can still run
                // after the stop is requested.
                checkMemory();
            }
        }

        /**
         * Building the object starts the thread at once, as a daemon one priority step below the
         * creating thread, so it never keeps the JVM alive.
         */
        MemoryCheck(long intervalMillis) {
            this.intervalMillis = intervalMillis;

            Thread t = new IThread(this, "Memory Check");
            t.setDaemon(true);

            int priority = t.getPriority();
            if (priority > Thread.MIN_PRIORITY) {
                try {
                    t.setPriority(priority - 1);
                } catch (RuntimeException x) {
                    if (Debug.ex) Debug.ex(x);
                }
            }
            t.start();
        }
    }

    /**
     * The collections and data store exist before startMemoryCheck starts a thread that can call
     * handleLowMemory. One DefaultFactory then serves as pilot, scripter and class loader factory.
     */
    public StormBase() {
        scripters = new Hashtable();
        viewports = new Vector();
        disabledMimeTypes = new Hashtable();

        urlMaster = new UrlMaster();
        lastRequestTimes = new long[1];
        clearAllConnectionsMethod = null;

        // Viewport messages are traced only in debug trace mode with the
        // ice.storm.trace_viewport_messages property set.
        traceViewportMessages =
                Debug.trace && Defs.booleanProperty("ice.storm.trace_viewport_messages");

        this.dataStore = new HashArray();
        synchronized (instanceCountLock) {
            ++instanceCount;
        }
        startMemoryCheck();

        DefaultFactory factory = new DefaultFactory();
        factory.loadStormProperties();

        pilotFactory = factory;
        scripterFactory = factory;
        urlClassLoaderFactory = factory;

        setHistoryManager(new PseudoHistoryManager(this));
        // Registered as a global listener, the history manager sees the messages of every
        // viewport.
        addPropertyChangeListener(getHistoryManager(), null);

        // Looked up last; the load and stop paths check for null before calling it.
        clearAllConnectionsMethod = Defs.getMethod("ice.net.ConnectionManager", "clearAll", null);

    }

    public static final String EXPIRES_LONG = "988668001910" + "L";

    public static final String EXPIRES_STRING = "EXPIRY_DATE_TEXT";

    /* embedded version */
    public static final String VERSION = "v5_3_1";
}
