package ice.storm;

import java.beans.PropertyChangeListener;

/**
 * Extending PropertyChangeListener lets the manager be registered for property change events.
 * Histories are kept per viewport or target name.
 */
public interface HistoryManager extends PropertyChangeListener {
    /**
     * Clear history per viewport.
     *
     * @param viewp viewport to clear history for
     */
    void clearHistoryForViewport(Viewport viewp);

    void clearAllHistories();

    /**
     * name is the viewport or target name, as in canGoBack.
     */
    boolean canGoForward(String name);

    /**
     * @param name viewport name
     * @return true if has stuff to go back
     */
    boolean canGoBack(String name);

    /**
     * Called when new stuff is going to be loaded.
     *
     * @param newLoader new loader or null
     * @param target target name
     */
    void goingSomewhere(ContentLoader newLoader, String target);

    /**
     * Navigates forward the given number of steps in history.
     */
    void goForward(String name, int steps);

    void goForward(String name);

    /**
     * Navigates back the given number of steps in history (for specific subframe).
     *
     * @param name subtree target name for current entry
     */
    void goBack(String name, int goBacks);

    void goBack(String name);

    /**
     * Reloads the document.
     */
    void reload(String name);

    /**
     * Get url without scroll location
     *
     * @return the current location without the anchor (#) part
     */
    String getCurrentLocation(String name);

    /**
     * Add entry to back history.
     *
     * @param target target name of the frame
     * @param loc    url with anchor (location)
     * @param scroll scroll position
     * @return entry that could be filled with names and values.
     */
    HistoryEntry addToBackHistory(String target, String loc, int scroll);

    /**
     * Add entry to forward history.
     *
     * @param target target name of the frame
     * @param loc    url with anchor (location)
     * @param scroll scroll position
     * @return entry that could be filled with names and values.
     */
    HistoryEntry addToForwardHistory(String target, String loc, int scroll);

    /**
     * The entries of the named target's forward history; getBackEntries is the same for back
     * history.
     */
    HistoryEntry[] getForwardEntries(String targetName);

    HistoryEntry[] getBackEntries(String targetName);

    /**
     * URL strings of the named target's forward history; getBackHistory is the same for back
     * history.
     */
    String[] getForwardHistory(String targetName);

    String[] getBackHistory(String targetName);

    int getForwardHistorySize();

    int getBackHistorySize();

    void setForwardHistorySize(int value);

    void setBackHistorySize(int value);
}
