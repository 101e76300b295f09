package ice.storm;

import ice.debug.Debug;
import ice.util.Defs;
import ice.util.alg.HashArray;
import ice.util.alg.Listeners;

import java.awt.Component;
import java.awt.Container;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

/**
* A node in the tree of viewports that show documents.
*/

public class Viewport
{
//-------------------------------------------
//-------------------------------------------
private final
Object listenerLock = new Object();
//-------------------------------------------
//-------------------------------------------
private boolean frameArrayMember;
/**
* Marks this viewport as a member of a frame array.
*/
public
void setFrameArrayMember() {frameArrayMember = true;}
/**
* Is this frame a member of an array?
*/
public
boolean isFrameArrayMember() {return frameArrayMember;}
/**
* This number is incremented every time the document inside this viewport changes.
*/
private volatile int documentId;
private String baseUrl;
/**
* The current location of this viewport.
*/
private String location;
/**
* This lazily computed string identifies the viewport by its
* position in the viewport tree and the location of its parent.
*/
private String pathName;
private DynamicObject windowObj;
private int zoom;
/**
* And array of "interested parties" that want to find
* out when properties on this viewport change.
*/
private Object listeners;
//-------------------------------------------
/**
* GUI related parameters that might be needed to create
* AWT and Swing GUI components.
*/
private ViewportGuiParams guiParams;
//-------------------------------------------
//-------------------------------------------
private final HashArray properties;
/**
* The top-level frameset of this viewport and the frameset
* that is currently being built below it.
*/
protected FrameSet curFrameset;
protected FrameSet frameset;
//-------------------------------------------
/**
* Used only when this viewport has NO children.
*/
private Component pilotComponent;
protected Pilot pilot;
protected Container container;
//-------------------------------------------
volatile String state;
/**
* The viewport registers itself as an onload blocker with its parent,
* using its own load lock as the blocker.
*/
private Viewport onloadParent;
private HashArray onloadBlockers;
private LoaderThread loadingThread;
private final Object loadLock = new Object();
//-------------------------------------------
/**
* Viewport tree
*/
private Viewport previousSibling;
private Viewport nextSibling;
private Viewport lastChild;
private Viewport firstChild;
protected Viewport parent;
//-------------------------------------------
/**
* The specified name of the viewport.
*/
private String name;
protected Vector allFramsetInfos = null;
/**
* The internal ID of this viewport
*/
private String id;
private StormBase stormBase;
//-------------------------------------------
private static final Method windowObjFactory = loadWindowObjFactory();
static Class viewportClass;
static Class stormBaseClass;
static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch(ClassNotFoundException ex) {
            // An absent core class is reported as a linkage error rather than a checked exception.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
//-------------------------------------------
//-------------------------------------------
private static final class ChildrenEnumerator
      implements Enumeration
{
//--------------------------------------
private Viewport nextChild;
//--------------------------------------
public Object nextElement()
{
	Viewport result;

	result = nextChild;
	nextChild = nextChild.getNextSibling();
	return(result);
}
//--------------------------------------
public boolean hasMoreElements() {return(nextChild != null);}
//--------------------------------------
ChildrenEnumerator(Viewport first) {nextChild = first;}
}
//-------------------------------------------
/**
* Remove an item from the list of onloadBlockers.
*/
public
final
void removeOnloadBlocker(Object loadBlocker)
{
// When the last blocker goes, the set is cleared and the parent is detached under loadLock. Pilot
// notification and the parent's release both happen after the lock is let go, so this lock is
// never held while the parent's is taken.
int onloadComplete = 0;
Viewport savedParent = null;
int docId;
Pilot p;

	synchronized(loadLock)
	{
	if(onloadBlockers != null)
	{
		onloadBlockers.remove(loadBlocker);
		if(onloadBlockers.size() == 0)
		{
			onloadBlockers = null;
			onloadComplete = 1;
			savedParent     = onloadParent;
			onloadParent   = null;
		}
	}
	}
	//------
	if(onloadComplete != 0)
	try
	{
		docId = getDocumentId();
		p     = pilot;
		StormBase sb = stormBase;
		if(p == null || sb == null) return;

		// Notify the pilot on the event thread, unless the
		// document has changed in the meantime.
		sb.runOnEventThreadLater(new Runnable()
		{
                        private final Pilot capturedPilot;
                        private final int   capturedDocumentId;
                        private final Viewport owner;

			{
                               owner  = Viewport.this;
                               capturedDocumentId = docId;
                               capturedPilot  = p;
			}

			public void run()
			{
              			// A document loaded after this task was queued has a higher id, so a stale
              			// load never reports done to the pilot.
              			if(capturedDocumentId == owner.getDocumentId())
			 		capturedPilot.onLoadingDone();
			}
		}, 0);
	}
	finally
	{
	    // This runs even when the early return above fires, so the parent's onload still completes
	    // when there is no pilot or StormBase.
	    if(savedParent != null)
		savedParent.removeOnloadBlocker(loadLock);
	}
}
//-------------------------------------------
public final
void addOnloadBlocker(Object loadBlocker)
{
	synchronized(loadLock)
	{
	// Blockers are ignored while no load is in progress, since the set only exists between
	// startLoading and completion or cancellation.
	if(onloadBlockers != null)
		onloadBlockers.put(loadBlocker, Boolean.TRUE);
	}
}
//-------------------------------------------
public
DynamicObject getDocumentObject()
{
DynamicObject result;
Pilot p;

	result = null;
	p = getPilot();
	if(p != null) result = p.getDocumentObject();
	// Never returns null: without a pilot document, a proxy for this viewport is returned.
	if(result == null) result = new DocumentProxy(this);

	return(result);
}
//-------------------------------------------
public
Viewport getContextViewport()
{
	return(Scripter.currentViewport());
}
//-------------------------------------------
/**
* Remove the window object.
*/
public final
void clearWindowObj()
{
	windowObj     = null;
}
//-------------------------------------------
public final
DynamicObject getWindowObj()
{
DynamicObject result;

	result = windowObj;
	// With no factory (no scripting support), this always returns null.
	if(result != null || windowObjFactory == null) return(result);
	//-------------
	{
	Object[] a = {stormBase, this};

	//-------------
	// synchronize to prevent multiple threads from creating
	// duplicates the windowObj
	synchronized(listenerLock)
	{
		// Checked again under the lock so that two threads cannot both create a window object. If
		// the factory fails, the field stays null and a later call tries again.
		result = windowObj;
		if(result == null)
		{
		try
		{
			result = windowObj =
				(DynamicObject)windowObjFactory.invoke(null, a);
		}
		catch(IllegalAccessException ex)
		{
                        if(Debug.ex) Debug.ex(ex);
		}
		catch(InvocationTargetException ex)
		{
                        if(Debug.ex)
                                Debug.ex(ex.getTargetException());
		}
		}
	}
	} //declaration block
	//-------------
	return(result);
}
//-------------------------------------------
public
DynamicObject getDynamicWrapper()
{
DynamicObject result;

    result = getWindowObj();
    return(result);
}
//-------------------------------------------
public final
boolean hasWindowObj() {return(windowObj != null);}
//-------------------------------------------
void setBaseUrl(String s)
{
        if(s == null) Debug.bug();
	baseUrl = s;
}
//-------------------------------------------
public
String getBaseUrl()
{
String result;

	result = baseUrl;
	// Fallback order: an explicit base, then this viewport's location, then the parent's base URL.
	if(result == null)
	{
		if(location != null)
		{
			result = location;
		}
		else if(parent != null)
			result = parent.getBaseUrl();
	}
	return(result);
}
//-------------------------------------------
public
URL getBaseURL()
{
URL result;
String s;

	result = null;
	s = getBaseUrl();
	if(s != null)
	try
	{
		result = new URL(s);
	}
	catch(MalformedURLException mue) {}

	return(result);
}
//-------------------------------------------
void setLocation(String s) {location = s; baseUrl = null;}
//-------------------------------------------
public
String getLocation() {return(location);}
//-------------------------------------------
public
void viewportLayout(int x, int y, int width, int height)
{
Component c;
DocPane pane;
Pilot p;

	// A frameset takes the whole area. Otherwise the pilot's doc pane is preferred over the bare
	// pilot component.
	if(frameset != null)
	{
		frameset.setBounds2(x, y, width, height);
	}
	else
	{
		p = pilot;
		if(p == null) return;
		pane = p.getDocPane();
		if(pane != null)
		{
			// The pilot has its own doc pane.
			pane.setPaneBounds(x, y, width, height);
			pane.revalidate();
			return;
		}
		//---
		c = pilotComponent;
		if(c != null)
		{
			c.setBounds(x, y, width, height);
			validateLater(c);
		}
	}
}
//-------------------------------------------
/**
* Move the frameset information and the children over
* from the donor viewport to this viewport.
*/
void adoptFramesetState(Viewport donor)
{
Viewport child;

	if(pilotComponent != null)
	{
		// A viewport with children shows no pilot component, so the leaf component is removed
		// before children are adopted.
		if(container != null) container.remove(pilotComponent);
		pilotComponent = null;
	}

	frameset           = donor.frameset;
	allFramsetInfos 	   = donor.allFramsetInfos;
	firstChild         = donor.firstChild;
	lastChild          = donor.lastChild;

	// The donor gives up the frameset and the children, so the tree never lists them twice.
	donor.frameset      = null;
	donor.lastChild     = null;
	donor.firstChild    = null;

	// Adjust ownership of children.
	for(child = firstChild; child != null;
	    child = child.getNextSibling())
	{
		// Adopted children take this viewport's parent, container and zoom.
		child.parent = this;
		child.setContainer(container);
		child.setZoom(zoom);
	}
}
//-------------------------------------------
protected
void reset()
{
Component c;
Viewport child, cn;

	// Bumping first makes any pending onload notification for the old document a no-op.
	bumpDocumentId();
	for(child = firstChild; child != null;)
	{
		cn = child.getNextSibling();
		child.dispose();
		child = cn;
	}
	lastChild  = null;
	firstChild = null;

	if(frameset != null) frameset.dispose();
	frameset   = null;
	curFrameset = null;
	//
	if(pilot != null && pilotComponent == null)
	{
		pilotComponent = pilot.createComponent();
		c = pilotComponent;
		if(c != null && container != null)
		{
			container.add(c);
			validateLater(container);
		}
	}
}
//-------------------------------------------
/**
* Release the pilot, the children and all references of this viewport.
*/
protected
void dispose()
{
Viewport child, cn;

	releasePilot();

	for(child = firstChild; child != null;)
	{
		cn = child.getNextSibling();
		child.dispose();
		child = cn;
	}
	lastChild  = null;
	firstChild = null;

	if(frameset != null) frameset.dispose();
	frameset   = null;
	curFrameset = null;
	//----
	StormBase s = stormBase;
	if(s != null)
	{
		// History is cleared while stormBase is still set. It is nulled just below.
		s.getHistoryManager().clearHistoryForViewport(this);
	}
	clearWindowObj();

	stormBase = null;
	container = null;
	parent    = null;
}
//-------------------------------------------
protected
void releasePilot()
{
	// The id moves even when there is no pilot, which invalidates queued callbacks.
	bumpDocumentId();
	if(pilot == null) return;
	//---
	pilot.dispose();
	allFramsetInfos    = null;
	if(pilotComponent != null)
	{
		if(container != null) container.remove(pilotComponent);
		pilotComponent = null;
	}
	pilot = null;
}
//-------------------------------------------
protected
void validateLater(final Component c)
{
	// Needs stormBase to be set. Validation is deferred to the event thread.
	stormBase.runOnEventThreadLater(new Runnable()
	{
		public void run()
		{
			c.validate();
		}
	}, 0);
}
//-------------------------------------------
protected
void setPilot(Pilot p)
{
	releasePilot();
	pilot = p;
	// The pilot must not be null. It is given the current zoom before its component is created.
	pilot.setZoom(zoom);
	if(firstChild == null) // Only a viewport without children shows the pilot component
	{
		pilotComponent = pilot.createComponent();
		Component c = pilotComponent;
		if(c != null && container != null)
		{
			container.add(c);
			validateLater(container);
		}

	}
}
//-------------------------------------------
public
Pilot getParentChainPilot()
{
Viewport t;
Pilot p;

	for(t = this; t != null; t = t.getParent())
	{
		p = t.getPilot();
		if(p != null) return(p);
	}
	return(null);
}
//-------------------------------------------
public
Pilot getPilot() {return(pilot);}
/**
* Only used for leaf nodes.
*/
public
Component getPilotComponent() {return(pilotComponent);}
//-------------------------------------------
/**
* Pay attention to the target properties "_top", "_parent", etc.
* Otherwise search from our level upwards.
*/
public
Viewport findViewportInTreeByName(String name)
{
Viewport result, v;

	// The cases fall through, so a four-letter name that is not "_top" is still tested against
	// "_parent" and "_self" and then reaches default. Any name that is not a target keyword is
	// searched for as a frame name.
	switch(name.length())
	{
	case 4:
            if("_top".equals(name))
	    {
		result = getTopParent();
		break;
	    }
	    // Not break - could still be looking for a named frame.
	case 7:
	    if("_parent".equals(name))
	    {
	    	result = getParent();
	    	// A top-level viewport is its own parent target.
	    	if(result == null) result = this;
	    	break;
	    }
            // Not break - could still be looking for a named frame.
	case 5:
            if("_self".equals(name))
	    {
	    	result = this;
	    	break;
	    }
	default:
		result = null;
		break;
	}
	if(result != null) return(result);

	// Each ancestor searches its whole subtree, so a match nearer to this viewport wins over one
	// found higher up.
	v = this;
	do
	{
		result = v.findViewportByName(name);
		if(result != null) break;
		v = v.getParent();
	}
	while(v != null);

	return(result);
}

//-------------------------------------------
/**
* Trivial - find a component and name in a top structure.
*/
public
Viewport getImmediateChildWithProperty(Object propertyId, Object propertyValue)
{
Viewport child;

	for(child = firstChild; child != null; child = child.getNextSibling())
	{
		// Values are compared by identity, not with equals.
		if(child.getProperty(propertyId) == propertyValue)
			return(child);
	}
	return(null);
}
//-------------------------------------------
/**
* Only immediate children a Viewport
*/
public
Viewport findImmediateChild(String name)
{
Viewport child;

	for(child = firstChild; child != null; child = child.getNextSibling())
	{
		if(name.equals(child.id) || name.equals(child.name))
			return(child);
	}
	return(null);
}
//-------------------------------------------
Viewport findViewportByPath(String path)
{
	if(path.equals(getPathName())) return(this);
	for(Viewport child = firstChild; child != null; child = child.getNextSibling())
	{
		Viewport result = child.findViewportByPath(path);
		if(result != null) return(result);
	}
	return(null);
}
// -------------------------------------------
/**
* Find a subframe by name/id.
*/
public
Viewport findViewportByName(String name)
{
Viewport child;

	if(name.equals(id) || name.equals(this.name)) return(this);
	for(child = firstChild; child != null; child = child.getNextSibling())
	{
		Viewport result = child.findViewportByName(name);
		if(result != null) return(result);
	}
	return(null);
}
//-------------------------------------------
public
void getViewAndAllChildren(Vector addTo)
{
Viewport child;

	addTo.addElement(this);
	for(child = firstChild; child != null; child = child.getNextSibling())
	{
		child.getViewAndAllChildren(addTo);
	}
}
//-------------------------------------------
public
void iterate(ViewportVisitor visitor)
{
Viewport child;
if(visitor == null) return;

        visitor.visit(this);
	for(child = firstChild; child != null; child = child.getNextSibling())
	{
		child.iterate(visitor);
	}
}
//-------------------------------------------
/**
* A command from this viewport's pilot goes to the listeners as a "command" message.
*/
void handleCommand(String command)
{
	if(stormBase != null) stormBase.dispatchViewportMessage(this, "command", null, command);
}
//-------------------------------------------
public
boolean isTopLevel() {return(parent == null);}
//-------------------------------------------
/**
* Sets the parent only if no parent has been set yet.
*/
void setParentIfUnset(Viewport parent)
{
	if(this.parent != null) return;
	this.parent = parent;
}
//-------------------------------------------
/**
* Find the frame-tree root ancestor of this viewport
*/
public
Viewport getTopParent()
{
Viewport result, parent;

	result = this;
	for(parent = this.getParent(); parent != null;
		result = parent, parent = result.getParent()) {}

	return(result);
}
//-------------------------------------------
public
Viewport getParent() {return(parent);}
//-------------------------------------------
/**
* As in Array.indexOf() - return the ZERO-BASED index of this
* children, or -1 if not found.
*/
private
int indexOfChild(Viewport which)
{
int i;
Viewport p;

	i = 0;
	for(p = firstChild; p != null; p = p.nextSibling)
	{
		if(p == which) return(i);
		i++;
	}
	return(-1);
}
//-------------------------------------------
String getPathName()
{
StringBuffer sb;
Viewport p;

	// Cached on the first call and never recomputed, even if the location changes later. A
	// top-level viewport returns its id, and that is not cached.
	if(pathName != null) return(pathName);

	p = getParent();
	if(p == null) return(id);

	sb = new StringBuffer();
	for(Viewport v = p, c = this; v != null; c = v, v = v.getParent())
	{
		sb.append('_').append(v.indexOfChild(c));
	}
	// Example: the child at index 1 of a parent located at "a.html" gets "_1_a.html".
	sb.append('_').append(p.getLocation());
	pathName = sb.toString();
	return(pathName);
}
//-------------------------------------------
/**
* This is the indexing scheme: 0,1,2,....
*/
public
Viewport getChildByIndex(int index)
{
Viewport result;

    result = firstChild;
    // A negative index yields the first child; an index past the end yields null.
    while(index > 0 && result != null)
    {
        index--;
        result = result.getNextSibling();
    }
    return(result);
}
//-------------------------------------------
public
int getChildrenCount()
{
int result;
Viewport temp;

	for(result = 0, temp = firstChild; temp != null; result++,
		temp = temp.getNextSibling());
    return(result);
}
//-------------------------------------------
public
Enumeration getChildren()
{
	// Returns null, not an empty enumeration, when there are no children.
	return(firstChild == null ? null :
			new ChildrenEnumerator(firstChild));
}
//-------------------------------------------
public
void addChild(Viewport v)
{
	// An existing parent is kept. The child is appended at the end of the list and inherits this
	// viewport's zoom.
	v.setParentIfUnset(this);
	v.previousSibling = lastChild;
	v.nextSibling     = null;
	if(lastChild != null)
	{
		lastChild.nextSibling = v;
	}
	else
	{
		firstChild  = v;
	}

	lastChild = v;
	v.setZoom(zoom);
}
//-------------------------------------------
public
Viewport getFirstChild() {return(firstChild);}
public
Viewport getNextSibling() {return(nextSibling);}
//-------------------------------------------
/**
* Add a child viewport to the current frameset, if it has room.
*/
public
boolean addFramesetChild(Viewport childViewport,
			 		     FramesDivider node)
{
	// False when no frameset is being built or the current one is full.
	if(curFrameset == null) return(false);
	if(curFrameset.hasRoom())
	{
		curFrameset.addViewport(childViewport, node);
		node.setFramesetInfo(curFrameset);
		addChild(childViewport);
	}
	else
		return(false);
	return(true);
}
//-------------------------------------------
/**
* This will move us back up the stack.
*/
public
void endFrameset()
{
    if(curFrameset != null)
	curFrameset = curFrameset.getParentFrameset();
}
//-------------------------------------------
public
void updateFramesetInfo(int id, int[] numRows, int [] numCols)
{

	if(allFramsetInfos != null)
	for(int i = 0; i < allFramsetInfos.size(); i++)
	{
		// Every recorded frameset that has this id is updated.
		if((((FrameSet)allFramsetInfos.elementAt(i))).getId() == id)
		{

			((FrameSet)allFramsetInfos.elementAt(i)).upDateSizes(numRows, numCols);
		}
	}
}

//-------------------------------------------
public
void beginFrameset(				 	int[] numRows,
				 	int [] rows_as_percent,
				 	int[] numCols,
				 	int [] cols_as_percent,
				 	int orientation,
			 		FramesDivider node, int id)
{
FrameSet temp;
	temp = new FrameSet(numRows, rows_as_percent, numCols,
			    		cols_as_percent, orientation, id);

	if (allFramsetInfos == null)
		allFramsetInfos = new Vector();

	allFramsetInfos.addElement(temp);

	// The first frameset becomes both the root and the current one. If the current frameset is
	// full, the new one is only recorded in allFramsetInfos and is not attached.
	if(frameset == null)
	{
		frameset = curFrameset = temp;
	}
	else
	{
		if(curFrameset.hasRoom())
		{
			node.setFramesetInfo(curFrameset);
			curFrameset.addFrameset(temp, node);
			curFrameset = temp;
		}
	}
}
//-------------------------------------------
/**
* The caller must be loadingThread !!!
*/
void runLoader(ContentLoader loader)
{
	try
	{
		// Load exceptions are swallowed, but the finally block still resets state and releases the
		// blocker.
		state = "busy";
		stormBase.loadContentIntoViewport(loader, this);
	}
	catch(Exception e)
	{
		// Loading failures are ignored here.
		return;
	}
	finally
	{
		state = "ready";

		// The cast fails unless runLoader is running on a LoaderThread.
		LoaderThread loader0 = (LoaderThread)Thread.currentThread();
		boolean current = false;
        synchronized(loadLock)
		{
		// A newer startLoading may already have installed another thread; only the thread that is
		// still current clears the field and releases its blocker.
		if(loadingThread == loader0) { loadingThread = null; current = true; }
		}
		if(current) removeOnloadBlocker(loadLock); // blocks on loadLock
	}
}
//-------------------------------------------
/**
* Start loading in a new thread.
*/
void startLoading(ContentLoader loader)
{
	synchronized(loadLock)
	{
	cancelLoading(); // Stop any loading that may already be happening.
	//---
	onloadBlockers = new HashArray(Defs.NO_SYNCHRONIZATION);
	// The viewport's own loadLock counts as a blocker, so onload cannot complete until runLoader
	// removes it, even if no other blockers are added.
	addOnloadBlocker(loadLock);

	//---
	onloadParent = this.parent;
	// The parent's onload waits for this child's load. The parent's loadLock is taken while this
	// one is held: child first, then parent.
	if(onloadParent != null) onloadParent.addOnloadBlocker(loadLock);
	//---

	loadingThread = LoaderThread.createLoader(this, loader);
	loadingThread.start();
	}
}
//-------------------------------------------
private
void cancelLoading()
{
	// The caller holds loadLock. Dropping the blocker set means no onLoadingDone is posted for the
	// cancelled load, but the parent is still released so its own onload is not held up.
	if(loadingThread != null)
	{
		loadingThread.cancel();
		loadingThread.interrupt();
		loadingThread = null;
		if(onloadBlockers != null)
		{
			onloadBlockers = null;
			if(onloadParent != null)
			{
				Viewport savedOnloadParent = onloadParent;
				onloadParent   = null;
				savedOnloadParent.removeOnloadBlocker(loadLock);
			}
		}
	}
}
//-------------------------------------------
/**
* Stop any loading that may already be happening.
*/
void stopLoading()
{
	synchronized(loadLock)
	{
		cancelLoading();
	}
	// The pilot is stopped outside loadLock.
	if(pilot != null) pilot.stopLoading();
}
//-------------------------------------------
public
boolean isStopRequested()
{
Thread cur;

	cur = Thread.currentThread();
	// Always false on threads that are not loader threads.
	return(cur instanceof LoaderThread && ((LoaderThread)cur).isCancelled());
}
//-------------------------------------------
public
void setGuiParams(ViewportGuiParams params) {guiParams = params;}
//-------------------------------------------
public
ViewportGuiParams getGuiParams() {return(guiParams);}
//-------------------------------------------
public
Object getProperty(Object propertyId) {return(properties.get(propertyId));}
//-------------------------------------------
public
void removeProperty(Object propertyId) {properties.remove(propertyId);}
//-------------------------------------------
public
void setProperty(Object propertyId, Object value)
{
	properties.put(propertyId, value);
}
//-------------------------------------------
/**
* Assign the AWT container for this viewport and propagate
* it down the tree.
*/
public
void setContainer(Container c)
{
	if(Debug.trace && container != null)
		Debug.trace("Replacing AWT container in " + this);

	container = c;

	// The container is applied to the whole subtree.
	for(Viewport child = firstChild; child != null;  child = child.getNextSibling())
		child.setContainer(c);
}
//-------------------------------------------
/**
* Find upwards the top-level component that hosts this viewport.
*/
public
Container getTopLevelContainer()
{
Container c, parent;

	c = container;
	if(c != null)
	{
		// Walks up to the root of the AWT hierarchy. The result is null when no container is set.
		for(; (parent = c.getParent()) != null; c = parent) {}
	}
	return(c);
}
//-------------------------------------------
public
Container getContainer() {return(container);}
//-------------------------------------------
final
Object getListeners() {return(listeners);}
//-------------------------------------------
/**
* Call this to find out when a property in this
* viewport changes.
*/
public
void removePropertyChangeListener(final PropertyChangeListener listener)
{
	synchronized(listenerLock)
	{
		listeners = Listeners.remove(listeners, listener);
	}
}
//-------------------------------------------
/**
* Call this to find out when a property in this
* viewport changes.
*/
public
void addPropertyChangeListener(final PropertyChangeListener listener)
{
	synchronized(listenerLock)
	{
		listeners = Listeners.add(listeners, listener);
	}
}
//-------------------------------------------
public
int getZoom() {return(zoom);}
//-------------------------------------------
public
void setZoom(int scale)
{
Pilot p;

	// Zoom must be positive. New viewports start at 256.
	if(scale <= 0)
		throw(new IllegalArgumentException("Zoom factor must be positive"));

	if(zoom != scale)
	{
		zoom = scale;
		p    = getPilot();
		if(p != null) p.setZoom(zoom);
	}
	// Children are visited even when the zoom is unchanged, which re-syncs any child that differs.
	for(Viewport child = firstChild; child != null; child = child.getNextSibling())
	{
		child.setZoom(zoom);
	}
}
//-------------------------------------------
/**
* Marks that the document in this viewport has changed.
*/
final
void bumpDocumentId()
{
	// The field is volatile for lock-free reads, but ++ is not atomic, so increments are
	// serialized.
	synchronized(listenerLock)
	{
		documentId++;
	}
}
/**
* Which document are we currently into ?
*/
public
int getDocumentId() {return(documentId);}
//-------------------------------------------
public
void setName(String name)
{
StormBase b;

	if(name == null || name.length() == 0) return;
	b = stormBase;
	// The message carries the old name and the new one, and it is sent before the field changes.
	// This needs stormBase to be set, and null or empty names are ignored before that.
	b.dispatchViewportMessage(this, "nameChange", this.name, name);
    	if(!"JBUILDER".equals(this.name)) this.name = name;
}
//-------------------------------------------
public final
boolean isSyntheticName()
{
	// Identity comparison on purpose: defaultName is a distinct String instance, so a name the
	// caller set to "view" is not treated as synthetic.
	if(name == defaultName) return(true);
	if(name ==  stormBase.defaultViewportName) return(true);

	return(false);
}
//-------------------------------------------
public final
String getName() {return(name);}
//-------------------------------------------
public final
String getId() {return(id);}
//-------------------------------------------
public
String toString()
{
    return(
	    new StringBuffer("{Viewport id=").append(id)
	    .append(" name=").append(name).append("}").toString());
}
//-------------------------------------------
//-------------------------------------------
final
void setStormBase(StormBase b)
{
	if(b == null) Debug.bug();
	stormBase = b;
}
//-------------------------------------------
final
StormBase getStormBase() {return(stormBase);}
//-------------------------------------------
/**
* This is the default name that all frames will have when
* it is not specified.
*/
private static final String defaultName = new String("view");
public Viewport(String name)
{
        state = "empty";
        properties = new HashArray();
        zoom = 256;
        documentId = 1;
        if(name != null) this.name = name;
        else this.name = defaultName;

        id = generateId(this.name);
}
//-------------------------------------------
public Viewport() {this(null);}
//-------------------------------------------
private static
Method loadWindowObjFactory()
{
Method result;

        // Runs during class initialization. A missing scripting class leaves the factory null
        // instead of failing.
        result = Defs.getMethod(
                "ice.scripters.WindowObj",
                "create", new Class[] {
                stormBaseClass != null ? stormBaseClass :
                        (stormBaseClass = loadClass("ice.storm.StormBase")),
                viewportClass != null ? viewportClass :
                        (viewportClass = loadClass("ice.storm.Viewport"))});
        if(result == null && Debug.trace) Debug.trace("No scripting support");

        return(result);
}

//--------------------------------------------------------------------------
private   static final Object idLock      = new Object();
private static long idCounter = 0;

private static
String generateId(String id)
{
        long value;

	synchronized(idLock)
        {
                value = idCounter;
                idCounter++;
        }

	// Example: the first viewport created with the default name gets "_view_0". The counter is
	// shared across all viewports, so ids never repeat within a run.
	return(new StringBuffer(String.valueOf('_'))
		.append(id)
		.append('_')
		.append(value).toString());
}
}
