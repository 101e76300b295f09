/*
 * Keeps event listeners in a flat Object array of three-slot entries and dispatches events to
 * them. Add and remove never change an array in place: they return a new array, or null once the
 * last entry is gone, and callers must store the result. A dispatch that is already looping over
 * an old array is therefore not affected by listeners added or removed during it.
 */
package ice.pilots.html4;

import org.w3c.dom.events.EventListener;

class ListenerList {
  
  // each entry takes three slots: listener, event type, capture marker
  private static final int LISTENER_STRIDE = 3;

  /**
   * A stored type matches when it is null, which matches any event, or when it is the same String
   * object that getType returns. The phase matches when the capture marker is set for a capture
   * dispatch, or unset for any other dispatch.
   */
  static void dispatchEvent(Object[] listeners, DOMEvent event, boolean isCapture) {
    if (listeners != null) {
      String eventType = event.getType();
      int len = listeners.length;
      for (int i = 0; i != len; i += LISTENER_STRIDE) {
        Object te = listeners[i + 1];
        if ((te == null || te == eventType)
            && isCapture ^ (listeners[i + 2] == null)) {
          EventListener l = (EventListener)listeners[i + 0];
          l.handleEvent(event);
        }
      }
    }
  }

  /**
   * An unknown type, for which normalizeType gives null, or an entry that is not found leaves the
   * array unchanged. Example: with 9 slots and a match at 3, the result has 6 slots.
   */
  static Object[] removeListener(Object[] listeners, String type,
                                 boolean useCapture, EventListener listener) {
    int idx;
    if (type != null) {
      type = DOMEvent.normalizeType(type);
      if (type == null) {
        return listeners;
      }
    }

    idx = indexOfListener(listeners, type, useCapture, listener);
    if (idx >= 0) {
      int oldLen = listeners.length;
      if (oldLen == LISTENER_STRIDE) {
        listeners = null;
      } else {
        int newLen = oldLen - LISTENER_STRIDE;
        Object[] t = new Object[newLen];
        System.arraycopy(listeners, 0, t, 0, idx);
        System.arraycopy(listeners, idx + LISTENER_STRIDE, t, idx,
                         (newLen - idx));
        listeners = t;
      }
    }
    return listeners;
  }

  static Object[] addListener(Object[] listeners, String type,
                              boolean useCapture, EventListener listener) {
    if (type != null) {
      type = DOMEvent.normalizeType(type);
      if (type == null) {
        return listeners;
      }
    }

    // An entry with the same type, the same phase and an identical or equal listener is not added
    // a second time.
    int id = indexOfListener(listeners, type, useCapture, listener);
    if (id < 0) {
      Object[] newL, oldL = listeners;
      int oldIndex;
      if (oldL == null) {
        oldIndex = 0;
        newL = new Object[LISTENER_STRIDE];
      } else {
        oldIndex = oldL.length;
        newL = new Object[oldIndex + LISTENER_STRIDE];
        System.arraycopy(oldL, 0, newL, 0, oldIndex);
      }
      newL[oldIndex] = listener;
      newL[oldIndex + 1] = type;
      if (useCapture) {
        newL[oldIndex + 2] = Boolean.TRUE;
      }
      listeners = newL;
    }
    return listeners;
  }

  private static int indexOfListener(Object[] listeners, String type,
                                     boolean useCapture,
                                     EventListener listener) {
    if (listeners != null) {
      int i = listeners.length;
      // The do-while needs a non-empty array; this holds because removal returns null instead of
      // an empty array.
      do {
        i -= LISTENER_STRIDE;
        if (listeners[i + 1] == type
            && (useCapture ^ (listeners[i + 2] == null))) {
          Object l = listeners[i];
          if (listener == l || listener.equals(l)) {
            return i;
          }
        }
      } while (i != 0);
    }
    return -1;
  }
}
