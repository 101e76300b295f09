package ice.pilots.html4;

/**
 * Asked when keyboard focus is about to leave the document, so that an
 * embedding application can take it over.
 */
public interface FocusExitHandler {

    /**
     * key is the key code, or KeyNavigationHandler.KEY_FOCUS_EXIT when Tab
     * ran off either end. Returns true if the handler took the focus.
     */
    boolean focusExit(int key);
}
