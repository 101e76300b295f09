package ice.util.alg;

import ice.debug.Debug;
import ice.util.Defs;

/**
 * Class for handling thread local variables.
 * 
 * ThreadVar may be used when popping back to previous value is needed.
 */
public class ThreadVar {
    /**
     * Per-thread values for threads that are not IThread, keyed by Thread and locked on the
     * HashArray itself.
     */
    private HashArray values;
    private static final ThreadVar factory = loadFactory();

    /**
     * Returns new thread variable. Overridden by the loaded
     * implementation; create() should be called instead.
     */
    protected ThreadVar newThreadVar() {
        return null;
    }

    public void restore(Object value) {
        push(value);
    }

    /**
     * Sets object to the current thread's local variable.
     *
     * @return Previous value.
     */
    public Object push(Object value) {
        Thread thread = Thread.currentThread();
        if (thread instanceof IThread) {
            return ((IThread) thread).localVars.put(this, value);
        }
        else {
            if (value == null) {
                // Null removes the thread's entry so the shared table stops holding the Thread;
                // IThread tables keep the entry with a null value.
                return values.remove(thread);
            }
            else {
                return values.put(thread, value);
            }
        }
    }

    /**
     * @return Object last set for current thread.
     */
    public Object get() {
        Thread thread = Thread.currentThread();
        if (thread instanceof IThread) {
            return ((IThread) thread).localVars.get(this);
        }
        else {
            // The HashArray lock is not taken for reads.
            return values.get(thread);
        }
    }

    /**
     * Creates new thread local variable, using the loaded
     * implementation if there is one.
     */
    public static ThreadVar create() {
        // A loaded implementation must override newThreadVar(), since the base version returns
        // null.
        if (factory != null) {
            return factory.newThreadVar();
        }
        else {
            ThreadVar var = new ThreadVar();
            var.values = new HashArray();
            return var;
        }
    }
    
    private static ThreadVar loadFactory() {
        ThreadVar factory = null;
        String className = 
            Defs.sysProperty("ice.util.alg.ThreadVar");
        if (className != null) {
            factory = (ThreadVar) Defs.newClassInstance(className);
        }
        // Falls back to the bundled implementation; if neither loads, factory stays null and
        // create() builds the HashArray-based ThreadVar.
        if (factory == null) {
            className = "ice.util.alg.jdk12.ThreadVar_jdk12";
            factory = (ThreadVar) Defs.newClassInstance(className);
        }
        if (Debug.trace) {
            Debug.trace(factory != null ? className : "JDK 1.1 compatible");
        }
        return factory;
    }
    
    protected ThreadVar() {
    }
}
