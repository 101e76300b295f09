/*
 * Abstract access to the AWT event queue, plus a factory that picks the implementation.
 * newInstance tries, in order, the class named by the system property ice.util.awt.AwtQueueKit,
 * then the jdk12 kit, then the jdk11 kit. It keeps the first non-null result of
 * Defs.newClassInstance and returns null if all three fail.
 */
package ice.util.awt;

import ice.debug.Debug;
import ice.util.Defs;

/**
 * AwtQueueKit provides access to AWT event queue.
 *
 */
public abstract class AwtQueueKit {

    abstract public boolean isDispatchThread();
    abstract public void invokeLater(Runnable task);

    public static AwtQueueKit newInstance(){
        AwtQueueKit kit = null;
        String className = Defs.sysProperty("ice.util.awt.AwtQueueKit");
        if(className != null)
            kit = (AwtQueueKit)Defs.newClassInstance(className);
        if(kit == null){
            className = "ice.util.awt.jdk12.AwtQueueKit_jdk12";
            kit = (AwtQueueKit)Defs.newClassInstance(className);
            if(kit == null){
                className = "ice.util.awt.jdk11.AwtQueueKit_jdk11";
                kit = (AwtQueueKit)Defs.newClassInstance(className);
            }
        }
        // Traces the chosen class name, or FAILED! when no kit could be made.
        if(Debug.trace)
            Debug.trace(kit != null ? className : "FAILED!");
        return kit;
    }
}
