package ice.util.alg;

import ice.debug.Debug;

/** 
 * Adds or removes given listeners from the given dynamic array
 * of listeners.
 * The listeners value is null when there are no listeners,
 * the listener itself when there is one, and an Object[]
 * when there are two or more.
 */
public class Listeners {
    /**
     * Searches from the end with equals; add never stores a null listener, so elements are
     * non-null.
     */
    private static int indexOf(Object[] array, Object listener) {
        int i = array.length;
        while (i != 0) {
            i--;
            if (array[i].equals(listener)) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * @return Object for given index i.
     */
    public static Object get(Object listeners, int i) {
        if (listeners == null) {
            Debug.bug();
        }

        if (i == 0) {
            if (!(listeners instanceof Object[])) {
                // A single listener is the first one.
                return listeners;
            }
        }
        else if (i == 1) {
            if (!(listeners instanceof Object[])) {
                // Second listener is not set.
                return null;
            }
        }
        Object[] array = (Object[]) listeners;
        int count = array.length;
        if (count < 2) {
            Debug.bug();
        }
        if (i > count) {
            Debug.bug();
        }
        // Index count yields null, so callers can loop until null; e.g. two listeners give null at
        // i = 2.
        return (i == count) ? null : array[i];
    }
    
    /**
     * Removes a listener
     */
    public static Object remove(Object listeners, Object listener) {
        if (listener == null) {
            Debug.bug();
        }
        // An Object[] listener could not be told apart from the two-or-more form of the listeners
        // value.
        if (listener instanceof Object[]) {
            Debug.bug();
        }

        if (listeners != null) {
            if (!(listeners instanceof Object[])) {
                // One listener is supported.
                if (listeners.equals(listener)) {
                    // Listener is found, so remove it by setting the listeners
                    // value to the null state.
                    listeners = null;
                }
            }
            else {
                // Two or more listeners.
                Object[] array = (Object[]) listeners;
                int n = array.length;
                if (n < 2) {
                    Debug.bug();
                }
                int i = indexOf(array, listener);
                if (i >= 0) {
                    if (n == 2) {
                        // With two left, the survivor is stored on its own: ~i & 1 maps 0 to 1 and
                        // 1 to 0.
                        listeners = array[~i & 1];
                    }
                    else {
                        // A new array is built rather than changing the old one, so the caller
                        // must store the returned value.
                        Object[] newArray = new Object[n - 1];
                        for (int i2 = 0; i2 != i; i2++) {
                            newArray[i2] = array[i2];
                        }
                        for (int i2 = i; i2 != n - 1; i2++) {
                            newArray[i2] = array[i2 + 1];
                        }
                        listeners = newArray;
                    }
                }
                // else listener was not in the array.
            }
        }
        return listeners;
    }

    /**
     * Adds the listener to the array.
     */
    public static Object add(Object listeners, Object listener) {
        if (listener == null) {
            Debug.bug();
        }
        if (listener instanceof Object[]) {
            Debug.bug();
        }
        
        // Determine if listener is already in the
        // array, if not add to the array
        if (listeners == null) {
            // No previous listeners exist.
            listeners = listener;
        }
        else {
            if (!(listeners instanceof Object[])) {
                // One previous listener
                if (listeners.equals(listener)) {
                    // Listener is already found
                }
                else {
                    // Listener not found so both listeners
                    // are stored in a two element array
                    listeners = 
                        new Object[] {
                            listeners, 
                            listener
                        };
                } 
            }
            else {
                // Two or more different listeners.
                Object[] array = (Object[]) listeners;
                int n = array.length;
                if (n < 2) {
                    Debug.bug();
                }
                // A listener already present is not added twice.
                if (indexOf(array, listener) < 0) {
                    // Init bigger array
                    Object[] newArray = new Object[n + 1];
                    // Move listeners to the new array
                    for (int i = 0; i != n; i++) {
                        newArray[i] = array[i];
                    }
                    // Add listener to the end of the array
                    newArray[n] = listener;
                    listeners = newArray;
                } 
            } 
        }
        return listeners;
    }
}
