/*
 * Abstract base for a content handler attached to one viewport and one StormBase. The final
 * methods forward to the storm and viewport fields. The overridable hooks for parsing, snapshots,
 * scrolling, zoom, lifecycle and scripted window access do nothing here or return null, false, 0
 * or DynamicObject.NOT_FOUND. The package-private viewport and storm fields are read without null
 * checks, so both must be set before any forwarding method runs. Scrolling goes through
 * getDocPane, which returns null here, so scroll calls have no effect unless a subclass supplies a
 * pane.
 */
package ice.storm;

import ice.debug.Debug;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.io.IOException;
import java.net.URL;
import java.util.Vector;

public abstract class Pilot
{
    /**
     * Reported by getZoom. setZoom here ignores its argument, so the value changes only in a
     * subclass that overrides setZoom and writes this field.
     */
    protected int zoom = 256;
    Viewport viewport;
    StormBase storm;

    public void setPreScrollPosition(int x, int y)
    {}

    /**
     * This lookup and the next several go through getStorm() rather than the field, so a subclass
     * that overrides getStorm changes where data, scripter and class loader requests go.
     */
    public final Object initStormData(Object key, Object data)
    {
        return getStorm().initData(key, data);
    }

    public final Object getStormData(Object key)
    {
        return getStorm().getData(key);
    }

    public final Scripter getScripterForCodeLocation(String location)
    {
        return getStorm().getScripterForCodeLocation(location);
    }

    public final Scripter getScripter(String type)
    {
        return getStorm().getScripter(type);
    }

    public final boolean isMimeTypeEnabled(String mimeType)
    {
        return getStorm().isMimeTypeEnabled(mimeType);
    }

    public boolean isEventThread()
    {
        return getStorm().isEventThread();
    }

    /**
     * Unlike the getStorm()-based lookups above, this method and several below read the storm
     * field directly, so an override of getStorm does not reach them.
     */
    public final void runOnEventThreadLater(Runnable proc, long delay)
    {
        storm.runOnEventThreadLater(proc, delay);
    }

    public final ClassLoader createURLClassLoader(URL[] urls)
    {
        return getStorm().getURLClassLoaderFactory().createURLClassLoader(urls);
    }

    protected final void sendToViewport(String command)
    {
        viewport.handleCommand(command);
    }

    public final UrlMaster getUrlMaster()
    {
        return storm.getUrlMaster();
    }

    public final Container getViewportContainer()
    {
        return viewport.getContainer();
    }

    public final void viewportBecameActive()
    {
        storm.setActiveViewport(viewport);
    }

    /**
     * Repaints the viewport's container only when it exists; a viewport without one is skipped
     * silently.
     */
    public final void refreshViewport()
    {
        Component comp = viewport.getContainer();

        if (comp != null)
            comp.repaint();
    }

    public final boolean isStopRequested()
    {
        return viewport.isStopRequested();
    }

    public final void clearContent(String location, String mimeType)
    {
        storm.clearContent(location, mimeType);
    }

    /**
     * Looks the string up as a name in this pilot's viewport tree and substitutes that viewport's
     * id when found. Otherwise the string is returned unchanged, so callers may pass either a name
     * or an id. For example, a matching frame name yields that frame's id, while an unmatched
     * string reaches the storm as given.
     */
    private String resolveViewportId(String id)
    {
        Viewport vp = viewport.findViewportInTreeByName(id);

        if (vp != null)
            id = vp.getId();

        return id;
    }

    public final void renderContentFully(ContentLoader loader,
                                         String viewportID)
    {
        viewportID = resolveViewportId(viewportID);
        storm.renderContentFully(loader, viewportID);
    }

    public final void renderContent(ContentLoader loader, String viewportID)
    {
        viewportID = resolveViewportId(viewportID);
        storm.renderContent(loader, viewportID);
    }

    /**
     * A location that some scripter claims as code is evaluated directly instead of being loaded;
     * everything else is rendered by the storm.
     */
    public final void renderContent(String location, 
                                    String contentType, 
                                    String viewportID)
    {
        viewportID = resolveViewportId(viewportID);

        Scripter scripter = storm.getScripterForCodeLocation(location);

        if (scripter != null)
        {
            Viewport vp = storm.findViewportByName(viewportID);

            // If the resolved target is not found, the code runs in this pilot's own viewport.
            if (vp == null)
                vp = viewport;

            scripter.evalCodeLocation(vp, location);
        }
        else storm.renderContent(location, contentType, viewportID);
    }

    public final void addViewportChild(Viewport child)
    {
        viewport.addChild(child);
        // The child is linked into the tree first and then given the same storm as this pilot.
        child.setStormBase(storm);
    }

    public final boolean configureViewport(Viewport vp)
    {
        return storm.configureViewport(vp, viewport.getId());
    }

    public final void firePropertyChange(String propName, 
                                         Object oldValue, 
                                         Object newValue)
    {
        storm.dispatchViewportMessage(viewport, propName, oldValue, newValue);
    }

    public final Object getViewportProperty(String name)
    {
        return viewport.getProperty(name);
    }

    /**
     * Passes this object's runtime class so the storm collects pilots matching it into the
     * caller's list.
     */
    public final void getAllPilotInstances(Vector list)
    {
        Class klass = getClass();
        storm.collectAllPilots(klass, list);
    }

    public final Viewport findViewportByName(String name)
    {
        return storm.findViewportByName(name);
    }

    public DocPane getDocPane()
    {
        return null;
    }

    public final Viewport getPilotViewport()
    {
        return viewport;
    }

    public final String getViewportId()
    {
        return viewport.getId();
    }

    public void onLoadingDone()
    {}

    public void parsingDone()
    {}

    public void setScrollPosition(int x, int y)
    {
        DocPane docPane = getDocPane();
        
        if (docPane != null)
            docPane.setScrollPosition(x, y);
    }

    /**
     * Fills and returns the caller's Point when a DocPane exists. Otherwise it returns null and
     * leaves pos untouched, so callers must check the result rather than read pos.
     */
    public Point getScrollPosition(Point pos)
    {
        DocPane docPane = getDocPane();
        Point result;

        if (docPane != null)
        {
            pos.x = docPane.getScrollX();
            pos.y = docPane.getScrollY();
            result = pos;
        }
        else result = null;

        return result;
    }

    public void applySnapshot(Object snapshot)
    {}

    public Object getSnapshot()
    {
        return null;
    }

    public DynamicObject getDocumentObject()
    {
        return null;
    }

    public Object execDynamicMethodOnWindow(DynamicObject wnd,
                                            String       name, 
                                            Object[]     args, 
                                            DynEnv       env)
    {
        return DynamicObject.NOT_FOUND;
    }

    public int setDynamicValueOnWindow(DynamicObject wnd,
                                       String       name, 
                                       Object       value, 
                                       DynEnv       env)
    {
        return 0;
    }

    public Object getDynamicValueOnWindow(DynamicObject wnd,
                                          String       name, 
                                          DynEnv       env)
    {
        return DynamicObject.NOT_FOUND;
    }

    public StormPrinter createPrinter()
    {
        return null;
    }

    public Component createComponent()
    {
        return null;
    }

    public void onLowMemory()
    {}

    public void resume()
    {}

    public void suspend()
    {}

    public void modifiedByScript()
    {}

    public void stopLoading()
    {}

    public boolean refExists(String anchor)
    {
        return false;
    }

    public void gotoRef(String anchor)
    {}

    public void parse(ContentLoader loader)
        throws IOException
    {}

    public void clear(String url)
    {}

    public boolean isDetached()
    {
        return false;
    }

    public final int getZoom()
    {
        return zoom;
    }

    public void setZoom(int zoom)
    {}

    /**
     * Returns null when no viewport is attached, instead of failing like the other viewport
     * accessors.
     */
    public final String getCurrentLocation()
    {
        Viewport vp = getPilotViewport();
        String result = null;

        if (vp != null)
            result = vp.getLocation();

        return result;
    }

    public void dispose()
    {}

    /**
     * Traces only when debug tracing is on; the message calls getViewportId, which needs the
     * viewport to be set already.
     */
    public void init(String type)
    {
        if (Debug.trace)
            Debug.trace(getClass().getName() + " (" + type + ") in " +
                        getViewportId());
    }

    public StormBase getStorm()
    {
        return storm;
    }
}
