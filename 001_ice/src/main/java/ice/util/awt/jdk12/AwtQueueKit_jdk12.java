package ice.util.awt.jdk12;

import ice.util.awt.AwtQueueKit;

import java.awt.EventQueue;

/**
 * AwtQueueKit on the EventQueue methods of Java 2; AwtQueueKit.newInstance
 * loads it by name before the jdk11 kit.
 */
public final class AwtQueueKit_jdk12 extends AwtQueueKit {

    public boolean isDispatchThread() {
        return EventQueue.isDispatchThread();
    }

    public void invokeLater(Runnable task) {
        EventQueue.invokeLater(task);
    }
}
