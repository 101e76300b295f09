/*
 * Keeps back and forward navigation history for viewports, grouped under each top-level viewport.
 * registerLoad records each load reported to goingSomewhere in a tree of PseudoViewport nodes for
 * that top-level viewport, with nested viewports as child nodes. The tree that was showing before
 * the load is pushed onto the top-level viewport's back stack. Going back or forward moves nodes
 * between the two stacks in moveHistory and re-renders only the part of the tree that differs from
 * what is shown; child viewports are restored after their parent reports a change. lastRequests,
 * filled in goingSomewhere, is what every current-location check reads. propertyChange uses
 * contentLoading events to hold post data and to capture and reapply pilot snapshots.
 */
package ice.storm;

import java.beans.PropertyChangeEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

public class PseudoHistoryManager implements HistoryManager
{
    /**
     * Viewport id to the URL that this manager itself asked to render or restore. goingSomewhere
     * treats a load matching it as history navigation and pushes no back entry.
     */
    private Hashtable locationById;
    /**
     * Post data seen on a contentLoading request, keyed by viewport path name, held until
     * registerLoad attaches it to the new node.
     */
    private Hashtable postDataByName;
    /**
     * Nodes whose snapshot should be reapplied when their viewport's contentLoading end event
     * arrives; each is applied once and then removed.
     */
    private Hashtable snapshotsByName;
    /**
     * Nodes with children whose own URL is being reloaded; their children are restored only after
     * the viewport reports the change handled in propertyChange.
     */
    private Hashtable pendingRestores;
    /**
     * Last requested location and post data per key passed to goingSomewhere. Other methods look
     * it up with viewport ids, and nothing in this class ever removes entries.
     */
    private Hashtable lastRequests;
    /**
     * Entry trees keyed by top-level viewport path name.
     */
    private Hashtable rootEntries;
    private Hashtable forwardStacks;
    private Hashtable backStacks;
    protected StormBase base;
    private int forwardHistorySize;
    private int backHistorySize;
    private final int defaultHistoryLimit = 50;
    private HistoryEntry lastEntry;

    /**
     * With deep true this is a depth-first search of the whole subtree; with deep false only root
     * and its direct children are compared. A matching root is returned in both modes, and a null
     * root gives null.
     */
    private PseudoViewport findInTree(PseudoViewport root,
                                      String id,
                                      boolean deep)
    {
        PseudoViewport result = null;

        if (root == null)
            return null;

        if (id.equals(root.viewportName))
        {
            result = root;
        }
        else
        {
            PseudoViewport child = root.firstChild;

            while (child != null)
            {
                if (deep)
                {
                    result = findInTree(child, id, true);

                    if (result != null)
                        break;
                }
                else
                {
                    if (id.equals(child.viewportName))
                    {
                        result = child;
                        break;
                    }
                }

                child = child.next;
            }
        }

        return result;
    }

    /**
     * After unlinking, the old node's whole subtree is released, so it must not still be held on a
     * history stack or anywhere else.
     */
    private void replaceChild(PseudoViewport parent,
                              PseudoViewport oldChild,
                              PseudoViewport newChild)
    {
        parent.replaceChild(oldChild, newChild);

        if (oldChild != null)
            oldChild.release();
    }

    /**
     * A direct child with the same viewport name is replaced in its position; otherwise the node
     * is appended. Null arguments are ignored.
     */
    private void addOrReplaceChild(PseudoViewport parent,
                                   PseudoViewport newChild)
    {
        if ((parent != null) && (newChild != null))
        {
            PseudoViewport oldChild = findInTree(parent,
                                                 newChild.viewportName,
                                                 false);

            if (oldChild != null)
                replaceChild(parent, oldChild, newChild);
            else parent.appendChild(newChild);
        }
    }

    /**
     * Copies only names and URLs; post data and snapshots are not carried over. A root with two
     * child nodes yields three new nodes linked the same way.
     */
    private PseudoViewport copyTree(PseudoViewport item)
    {
        PseudoViewport result = new PseudoViewport(item.viewportName, 
                                                   item.url);

        PseudoViewport child = item.firstChild;

        while (child != null)
        {
            addOrReplaceChild(result, copyTree(child));
            child = child.next;
        }

        return result;
    }

    /**
     * Records the URL as one requested by history and renders it by viewport name with no content
     * type; child nodes are not rendered.
     */
    private void renderEntry(PseudoViewport entry)
    {
        Viewport vp = base.findViewport(entry.viewportName);

        if (vp != null)
        {
            locationById.put(vp.getId(), entry.url);
            base.renderContent(entry.url, null, vp.getName());
        }
    }

    /**
     * Restores each child node, which may in turn park grandchildren in pendingRestores, then
     * drops this node from the map.
     */
    private void discardPending(PseudoViewport pending)
    {
        PseudoViewport item = pending.firstChild;

        while (item != null)
        {
            restoreEntry(item);
            item = item.next;
        }

        pendingRestores.remove(pending.viewportName);
    }

    /**
     * A node counts as already loaded when the viewport's last request has the same URL and the
     * very same post-data array, compared by reference. A loaded node with children gets its
     * children restored at once. An unloaded node with children is parked in pendingRestores and
     * reloaded, and its children follow when propertyChange sees the viewport change. Nothing
     * happens if the viewport cannot be found.
     */
    private void restoreEntry(PseudoViewport entry)
    {
        Viewport vp = base.findViewport(entry.viewportName);

        if (vp != null)
        {
            // The snapshot is kept so that the contentLoading end event for this viewport can
            // reapply it.
            if (entry.snapshot != null)
                snapshotsByName.put(entry.viewportName, entry);
             
            locationById.put(vp.getId(), entry.url);

            String current = getCurrentLocation(vp.getId());

            boolean loaded = ((current != null) && 
                              current.equals(entry.url) && 
                              (getPostData(vp.getId()) == entry.postData));

            if (entry.firstChild != null)
            {
                if (loaded)
                {
                    discardPending(entry);
                    return;
                }
                else pendingRestores.put(entry.viewportName, entry);
            }

            if (!loaded)
            {
                ContentLoader loader = new ContentLoader(entry.url, 
                                                         entry.firstChild != 
                                                         null);

                if (entry.postData != null)
                    loader.setPostData(null, entry.postData);

                base.renderContent(loader, vp.getId());
            }
        }
    }

    /**
     * Returns the first node, in pre-order, whose viewport currently shows a different URL or
     * different post data. Null means the whole tree already matches or the root's viewport cannot
     * be found; child nodes whose viewport cannot be found are skipped. For a frameset where only
     * the second frame differs, that frame's node is returned, so only that frame is reloaded.
     */
    private PseudoViewport findStaleEntry(PseudoViewport entry)
    {
        if (entry == null)
            return null;

        PseudoViewport result = null;
        Viewport vp = base.findViewport(entry.viewportName);

        if (vp != null)
        {
            String current = getCurrentLocation(vp.getId());

            if ((current != null) && current.equals(entry.url))
            {
                if (getPostData(vp.getId()) != entry.postData)
                    return entry;

                PseudoViewport child = entry.firstChild;

                while (child != null)
                {
                    result = findStaleEntry(child);

                    if (result != null)
                        break;

                    child = child.next;
                }
            }
            else result = entry;
        }

        return result;
    }

    /**
     * Stores each pilot's current snapshot in the matching node, recursively. A null snapshot
     * keeps the older one, and a node whose viewport or pilot is missing stops the descent into
     * its children.
     */
    private void captureSnapshots(PseudoViewport entry)
    {
        Viewport vp = base.findViewport(entry.viewportName);

        if (vp == null)
            return;

        Pilot pilot = vp.getPilot();

        if (pilot == null)
            return;

        Object snapshot = pilot.getSnapshot();

        if (snapshot != null)
            entry.snapshot = snapshot;

        PseudoViewport item = entry.firstChild;

        while (item != null)
        {
            captureSnapshots(item);
            item = item.next;
        }
    }

    /**
     * Handles two kinds of change. A property starting with "vi" whose new value starts with "ch"
     * flushes the pending restore for that path name. contentLoading events with "request" or
     * "end" as the new value handle post data and snapshots. A new value that is not a String is
     * treated as an empty string.
     */
    public void propertyChange(PropertyChangeEvent e)
    {
        Viewport vp = (Viewport) e.getSource();
        Pilot pilot = vp.getPilot();

        if (pilot == null)
            return;

        String viewportId = vp.getId();
        String name = vp.getPathName();
        String propName = e.getPropertyName();

        String current = getCurrentLocation(viewportId);

        String history = "";
                                    
        if (e.getNewValue() instanceof String)
            history = (String) e.getNewValue();

        if (propName.startsWith("vi") && history.startsWith("ch"))
        {
            PseudoViewport pending = (PseudoViewport) 
                                     pendingRestores.get(name);

            if (pending != null)
            {
                discardPending(pending);
                pendingRestores.remove(name);
            }
        }
        else if (propName.equals("contentLoading"))
        {
            PseudoViewport entry;
            ContentLoader loader;

            if (history.equals("request"))
            {
                // Nothing is recorded until this viewport has made a request through
                // goingSomewhere.
                if (current == null)
                    return;

                entry = findEntryByName(name);
                loader = (ContentLoader) e.getOldValue();

                if (loader == null)
                    return;

                // Post data is stashed before the same-location check, so it reaches registerLoad
                // even when the URL repeats.
                if (loader.getPostData() != null)
                    postDataByName.put(name, loader.getPostData());

                if (current.equals(loader.getLocation()))
                    return;

                // Only a top-level load to a new location captures snapshots, so the tree about to
                // be pushed as back history keeps each page's state.
                if (vp.getParent() == null)
                {
                    if (entry != null)
                        captureSnapshots(entry);
                }
            }
            else if (history.equals("end"))
            {
                PseudoViewport snapshotHolder = (PseudoViewport) 
                                                snapshotsByName.get(name);

                if (snapshotHolder != null)
                {
                    pilot.applySnapshot(snapshotHolder.snapshot);
                    snapshotsByName.remove(name);
                }
            }
        }
    }

    public boolean canGoForward(String viewport)
    {
        Vector forward = getHistoryStack(base.findViewportByName(viewport),
                                         forwardStacks);

        return (forward != null) && !forward.isEmpty();
    }

    public boolean canGoBack(String viewport)
    {
        Vector back = getHistoryStack(base.findViewportByName(viewport),
                                      backStacks);

        return (back != null) && !back.isEmpty();
    }

    /**
     * Called for each new load, and redirected loads are ignored. The root tree is looked up
     * before registerLoad changes it, so entry is the tree that was showing, and that tree is what
     * gets pushed onto the back stack. If registerLoad reports a repeat, nothing else happens and
     * no history message is sent.
     */
    public void goingSomewhere(ContentLoader loader, String viewportName)
    {
        if (loader.getRedirected())
            return;

        String location = loader.getLocation();

        if (location == null)
            location = "$$UnknownLocation$$";

        // Read before lastRequests is updated, so this is the previous location.
        String current = getCurrentLocation(viewportName);

        lastRequests.put(viewportName, 
                         new CacheEntry(location, loader.getPostData()));

        Viewport vp = base.findViewportByName(viewportName);
        String name = vp.getPathName();
        PseudoViewport entry = findEntryByName(name);

        if (!registerLoad(name, location))
            return;

        // A location equal to the one this manager requested for the key counts as history
        // navigation: there is no push, the forward stacks are not cleared and locationById is
        // kept.
        String sameLocation = (String) locationById.get(viewportName);

        if ((sameLocation == null) || !sameLocation.equals(location))
        {
            if (current != null)
            {
                boolean visited = false;

                // Reloading the same URL with the same post-data array is not a new visit.
                if (current.equals(location) &&
                    (loader.getPostData() == entry.postData))
                {
                    visited = true;
                }

                if (!visited)
                {
                    Stack backStack = getHistoryStack(vp, backStacks);
                    backStack.push(entry);

                    // A new page invalidates every forward history
                    Enumeration enumeration = forwardStacks.elements();

                    while (enumeration.hasMoreElements())
                    {
                        Stack stack = (Stack) enumeration.nextElement();

                        while (!stack.isEmpty())
                        {
                            entry = (PseudoViewport) stack.pop();
                            entry.release();
                        }
                    }

                    forwardStacks.clear();
                }
            }

            // Once a real navigation is seen, the URLs that history asked for are forgotten for
            // all viewports.
            locationById.clear();
        }

        // Listeners are told the history changed for each accepted load, whether or not anything
        // was pushed.
        base.dispatchViewportMessage(vp, "history", null, "modified");
    }

    public void goForward(String viewport, int step)
    {
        moveHistory(viewport, forwardStacks, backStacks, step);
    }

    public void goForward(String viewport)
    {
        goForward(viewport, 1);
    }

    /**
     * Shared by goBack and goForward: forwardHistory is the table popped from and backHistory the
     * one pushed onto, so goBack passes backStacks first. Each step pops a node, narrows it to its
     * stale part and pushes the previous current node onto the other stack; after the last pop
     * that node is restored. If a popped node already matches what is shown, the method returns
     * without restoring anything. Example: back stack [A, B, C] with step 2 pops C and pushes the
     * current tree, then pops B and pushes C's stale part, then restores B's stale part.
     */
    private void moveHistory(String viewportName,
                             Hashtable forwardHistory,
                             Hashtable backHistory,
                             int step)
    {
        Viewport vp = base.findViewportByName(viewportName);
        Stack forwardStack = getHistoryStack(vp, forwardHistory);

        if (forwardStack == null)
            return;

        PseudoViewport entry = findEntryByName(vp.getPathName());

        int i = 0;

        do
        {
            if ((i >= step) || forwardStack.isEmpty())
                break;

            PseudoViewport backEntry = entry;
            entry = (PseudoViewport) forwardStack.pop();
            entry = findStaleEntry(entry);

            if (entry == null)
                return;

            if (backEntry != null)
                getHistoryStack(vp, backHistory).push(backEntry);

            i++;
        }
        while (true);

        if (i > 0)
            restoreEntry(entry);
    }

    public void goBack(String viewport)
    {
        goBack(viewport, 1);
    }

    public void goBack(String viewport, int step)
    {
        moveHistory(viewport, backStacks, forwardStacks, step);
    }

    // Stacks are kept per top-level viewport; the oldest entry is dropped
    // once the stack is larger than the configured size.
    private Stack getHistoryStack(Viewport vp, Hashtable histories)
    {
        if (vp == null)
            return null;

        String name;
        Stack stack;

        // Stacks are created empty on first lookup, even by read-only callers such as canGoBack.
        for (; vp.getParent() != null; vp = vp.getParent());

        name = vp.getPathName();
        stack = (Stack) histories.get(name);

        if (stack == null)
        {
            stack = new Stack();
            histories.put(name, stack);
        }
        else
        {
            // The back-stack limit applies only when the table is backStacks itself. Trimming
            // removes at most one oldest entry per lookup and only above the limit. With the
            // default 50, a stack of 51 is cut to 50 on the next lookup, and a push brings it back
            // to 51.
            int limit = (histories == backStacks) ? backHistorySize : 
                                                    forwardHistorySize;

            if (stack.size() > limit)
            {
                PseudoViewport oldest = (PseudoViewport) stack.elementAt(0);

                if (oldest != null)
                    oldest.release();

                stack.removeElementAt(0);
            }
        }

        return stack;
    }

    /**
     * Returns the tree stored under the viewport's own path name if there is one, otherwise the
     * whole tree of its top-level viewport, not the nested node. Returns null when the viewport
     * cannot be found.
     */
    private PseudoViewport findEntryByName(String name)
    {
        Viewport vp = base.findViewport(name);

        if (vp == null)
            return null;

        PseudoViewport entry = (PseudoViewport) rootEntries.get(name);

        if (entry == null)
        {
            for (; vp.getParent() != null; vp = vp.getParent());

            entry = (PseudoViewport) rootEntries.get(vp.getPathName());
        }

        return entry;
    }

    // Records the location in the entry tree of the viewport's top-level
    // viewport; returns false if it repeats the current location.
    private boolean registerLoad(String name, String location)
    {
        Viewport parent = null;
        Viewport startVP = base.findViewport(name);
        boolean root = true;
        Viewport rootVP = startVP;

        // After the loop, parent is the immediate parent (set only on the first step) and rootVP
        // is the top-level viewport. root stays true only when the viewport has no parent.
        while (rootVP.getParent() != null)
        {
            rootVP = rootVP.getParent();

            if (root)
                parent = rootVP;

            root = false;
        }

        PseudoViewport entry = new PseudoViewport(name, location);
        byte[] postData = (byte[]) postDataByName.get(name);
        String current = getCurrentLocation(startVP.getId());

        // Precisely, a repeat is when the viewport's last recorded request has this URL and
        // carried post data, and no post data is waiting in postDataByName.
        if ((current != null) && current.equals(location) &&
            (getPostData(startVP.getId()) != null) && (postData == null))
        {
            return false;
        }

        if (postData != null)
        {
            entry.setPostData(postData);
            postDataByName.remove(name);
        }

        // A top-level load starts a new tree; the previous tree survives only if goingSomewhere
        // already pushed it.
        if (root)
        {
            rootEntries.put(name, entry);
        }
        else
        {
            PseudoViewport rootEntry = findEntryByName(rootVP.getPathName());

            // A missing root or parent node is first registered from its viewport's last requested
            // location, recursively up the chain.
            if (rootEntry == null)
            {
                registerLoad(rootVP.getPathName(), 
                             getCurrentLocation(rootVP.getId()));

                rootEntry = findEntryByName(rootVP.getPathName());
            }

            PseudoViewport parentEntry = 
                               findInTree(rootEntry, parent.getPathName(), true);

            if (parentEntry == null)
            {
                registerLoad(parent.getPathName(), 
                             getCurrentLocation(parent.getId()));

                parentEntry = findInTree(rootEntry, parent.getPathName(), true);
            }

            // When a node for this viewport already exists, the whole tree is copied and the copy
            // is edited, so a tree already pushed onto the back stack keeps the old node. The copy
            // drops the post data and snapshots of the other nodes.
            if (findInTree(parentEntry, name, true) != null)
            {
                rootEntry = copyTree(rootEntry);
                parentEntry = findInTree(rootEntry, parent.getPathName(), true);
                PseudoViewport oldEntry = findInTree(parentEntry, name, true);

                replaceChild(parentEntry, oldEntry, entry);
                rootEntries.put(rootVP.getPathName(), rootEntry);
            }
            else
            {
                // A first load of this viewport extends the current tree in place.
                addOrReplaceChild(parentEntry, entry);
            }
        }

        return true;
    }

    /**
     * Re-renders only the root node's URL stored under this viewport's own path name, so nested
     * viewports and viewports without their own tree are not reloaded. A lookup failure is printed
     * and then ignored.
     */
    public void reload(String viewportName)
    {
        Viewport vp = base.findViewportByName(viewportName);
        PseudoViewport entry = null;

        try
        {
            entry = (PseudoViewport) rootEntries.get(vp.getPathName());
        }
        catch (Exception e)
        {
            System.out.println("Somethinf wrong");
        }

        if (entry == null)
            return;

        renderEntry(entry);
    }

    private byte[] getPostData(String viewportId)
    {
        CacheEntry e = (CacheEntry) lastRequests.get(viewportId);

        if (e == null)
            return null;

        return e.bytes;
    }

    /**
     * Returns the last requested location for the key, which may not have finished loading.
     */
    public String getCurrentLocation(String id)
    {
        CacheEntry e = (CacheEntry) lastRequests.get(id);

        if (e == null)
            return null;

        return e.key;
    }

    private void clearStack(Stack stack)
    {
        if (stack == null)
            return;

        while (!stack.isEmpty())
        {
            PseudoViewport entry = (PseudoViewport) stack.pop();

            if (entry != null)
                entry.release();
        }
    }

    /**
     * Stacks are keyed by top-level path name, so this clears history only when given a top-level
     * viewport. rootEntries and lastRequests are left as they are.
     */
    public void clearHistoryForViewport(Viewport vp)
    {
        String id = vp.getId();
        String name = vp.getPathName();
        Stack backStack = (Stack) backStacks.get(name);
        Stack forwardStack = (Stack) forwardStacks.get(name);

        clearStack(backStack);
        clearStack(forwardStack);
        backStacks.remove(name);
        forwardStacks.remove(name);
        locationById.remove(id);
        pendingRestores.remove(name);
        snapshotsByName.remove(name);
        postDataByName.remove(name);
    }

    /**
     * Releases every stacked node and empties the per-viewport maps, but leaves rootEntries and
     * lastRequests, so current-location checks still work afterwards.
     */
    public void clearAllHistories()
    {
        Enumeration enumeration;

        for (enumeration = backStacks.elements(); enumeration.hasMoreElements();)
        {
            Stack stack = (Stack) enumeration.nextElement();
            clearStack(stack);
        }

        for (enumeration = forwardStacks.elements(); enumeration.hasMoreElements();)
        {
            Stack stack = (Stack) enumeration.nextElement();
            clearStack(stack);
        }

        backStacks.clear();
        forwardStacks.clear();
        locationById.clear();
        pendingRestores.clear();
        snapshotsByName.clear();
        postDataByName.clear();
    }

    public HistoryEntry addToForwardHistory(String viewport, String url, int i)
    {
        return addEntry(viewport, url, i, forwardStacks);
    }

    public HistoryEntry addToBackHistory(String viewport, String url, int i)
    {
        return addEntry(viewport, url, i, backStacks);
    }

    /**
     * Position 0 is the bottom of the stack: the oldest entry and the first one trimmed. The top
     * is the entry popped next. i is clamped to the size, so i = 10 on a stack of 3 puts the node
     * on top, while a negative i makes insertElementAt throw. The node holds only the path name
     * and URL.
     */
    private HistoryEntry addEntry(String viewportName, 
                                  String url, 
                                  int i,
                                  Hashtable table)
    {
        PseudoViewport s = null;
        Viewport vp = base.findViewportByName(viewportName);
        String name = vp.getPathName();
        Vector stack = getHistoryStack(vp, table);

        if (stack != null)
        {
            int position = Math.min(i, stack.size());

            s = new PseudoViewport(name, url);
            stack.insertElementAt(s, position);
        }

        return s;
    }

    public String[] getBackHistory(String viewport)
    {
        return getEntryUrls(viewport, backStacks);   
    }

    public String[] getForwardHistory(String viewport)
    {
        return getEntryUrls(viewport, forwardStacks);   
    }

    /**
     * URLs come bottom to top, so the last one is popped next. The lookup may trim the stack or
     * create an empty one, and the result is null when no viewport is found.
     */
    private String[] getEntryUrls(String viewport, Hashtable table)
    {
        String[] urls = null;
        Vector v = getHistoryStack(base.findViewportByName(viewport), table);

        if (v != null)
        {
            int count = v.size();
            urls = new String[count];

            for (int i=0; i < count; i++)
                urls[i] = ((PseudoViewport) v.elementAt(i)).url;
        }

        return urls;
    }

    public HistoryEntry[] getForwardEntries(String viewport)
    {
        return do_getEntries(viewport, forwardStacks);
    }

    public HistoryEntry[] getBackEntries(String viewport)
    {
        return do_getEntries(viewport, backStacks);
    }

    /**
     * Returns the live stacked nodes rather than copies, in the same bottom-to-top order.
     */
    public HistoryEntry[] do_getEntries(String viewport, Hashtable table)
    {
        HistoryEntry[] entries = null;
        Viewport vp = base.findViewportByName(viewport);
        Vector v = getHistoryStack(vp, table);

        if (v != null)
        {
            int count = v.size();

            entries = new HistoryEntry[count];

            for (int i=0; i < count; i++)
            {
                entries[i] = (PseudoViewport) v.elementAt(i);
            }
        }

        return entries;
    }

    public int getForwardHistorySize()
    {
        return forwardHistorySize;
    }

    public int getBackHistorySize()
    {
        return backHistorySize;
    }

    /**
     * A smaller limit takes effect gradually, one entry trimmed per stack lookup.
     */
    public void setForwardHistorySize(int size)
    {
        forwardHistorySize = size;
    }

    public void setBackHistorySize(int size)
    {
        backHistorySize = size;
    }

    public PseudoHistoryManager(StormBase base)
    {
        backHistorySize = defaultHistoryLimit;
        forwardHistorySize = defaultHistoryLimit;
        backStacks = new Hashtable();
        forwardStacks = new Hashtable();
        rootEntries = new Hashtable();
        lastRequests = new Hashtable();
        pendingRestores = new Hashtable();
        snapshotsByName = new Hashtable();
        postDataByName = new Hashtable();
        locationById = new Hashtable();
        this.base = base;
    }

    /**
     * One node per viewport in a history tree. Children form a singly linked list from firstChild
     * through next, with last kept for appending and parent pointing back.
     */
    private static class PseudoViewport implements HistoryEntry
    {
        PseudoViewport next;
        PseudoViewport last;
        PseudoViewport parent;
        PseudoViewport firstChild;
        byte[] postData;
        Object snapshot;
        String url;
        String viewportName;

        public String toString()
        {
            return super.toString() + " " + viewportName + " " + url;
        }

        /**
         * Appends in constant time through last; the child is not unlinked from any earlier
         * parent.
         */
        void appendChild(PseudoViewport child)
        {
            child.parent = this;

            if (firstChild == null)
            {
                child.next = null;
                last = child;
                firstChild = child;
            }
            else
            {
                child.next = null;
                last.next = child;
                last = child;
            }
        }

        /**
         * Splices newChild into oldChild's position and updates last. If oldChild is not a child,
         * the list is unchanged apart from newChild's parent.
         */
        void replaceChild(PseudoViewport oldChild, PseudoViewport newChild)
        {
            if ((oldChild == null) || 
                (newChild == null) ||
                (firstChild == null))
            {
                return;
            }

            newChild.parent = this;

            if (firstChild == oldChild)
            {
                newChild.next = oldChild.next;
                firstChild = newChild;
            }
            else
            {
                PseudoViewport prev = firstChild;
                PseudoViewport child = prev.next;

                while (child != null)
                {
                    if (oldChild == child)
                    {
                        newChild.next = oldChild.next;
                        prev.next = newChild;
                        break;
                    }

                    prev = child;
                    child = prev.next;
                }
            }

            if (last == oldChild)
                last = newChild;
        }

        /**
         * Recursively clears the subtree's links, URLs, post data and snapshots. viewportName is
         * kept, and a released node reports a null URL.
         */
        void release()
        {
            PseudoViewport it = firstChild;

            while (it != null)
            {
                PseudoViewport nextChild = it.next;
                it.release();
                it = nextChild;
            }

            snapshot = null;
            postData = null;
            parent = null;
            next = null;
            firstChild = null;
            last = null;
            url = null;
        }

        public void setPostData(byte[] data)
        {
            postData = data;
        }

        public void setURL(String url)
        {
            this.url = url;
        }

        public String getURL()
        {
            return url;
        }

        PseudoViewport(String viewportName, String url)
        {
            this.url = url;
            this.viewportName = viewportName;
        }
    }
}
