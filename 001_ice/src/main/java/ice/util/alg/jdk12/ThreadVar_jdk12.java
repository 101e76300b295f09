/*
 * Per-thread variable backed by java.lang.ThreadLocal. push stores a new value and returns the
 * previous one, which the caller later passes to restore.
 */
package ice.util.alg.jdk12;

import ice.util.Defs;
import ice.util.alg.ThreadVar;

public final class ThreadVar_jdk12 extends ThreadVar {
    ThreadLocal local;

    public void restore(Object oldValue) {
        local.set(oldValue);
    }

    public Object push(Object newValue) {
        Object oldValue = local.get();
        local.set(newValue);
        return oldValue;
    }

    public Object get(){
        return local.get();
    }

    public ThreadVar_jdk12() {
        this(true);
    }

    /**
     * With the check, the constructor only confirms ThreadLocal can be loaded, throwing
     * LinkageError if not, and leaves local null. Working instances come from newThreadVar, which
     * skips the check.
     */
    public ThreadVar_jdk12(boolean checkAvailability) {
        if (checkAvailability) {
            Class clz = Defs
                .getClass("java.lang.ThreadLocal");
            if (clz == null)
                throw new LinkageError();
        } else {
            local= new ThreadLocal();
        }
    }

    protected ThreadVar newThreadVar() {
        return new ThreadVar_jdk12(false);
    }
}
