package ice.util.alg;

import ice.util.Defs;

/**
 * Extended Java <code>Thread</code> class that keeps its own
 * table of thread local values.
 *
 * @see ThreadVar
 */
public class IThread extends Thread {
    /**
     * Values of the ThreadVar instances for this thread.
     */
    final HashArray localVars = 
        new HashArray(Defs.NO_SYNCHRONIZATION);
    
    /**
     * Keys of localVars are ThreadVar objects; ThreadVar touches it only from the owning thread,
     * hence no lock.
     */
    public IThread(Runnable target, String name) {
        super(target, name);
    }

    public IThread(String name) {
	super(name);
    }

    public IThread(Runnable target) {
	super(target);
    }

    public IThread() {
	super();
    }
}
