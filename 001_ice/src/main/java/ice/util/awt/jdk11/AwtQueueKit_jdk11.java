/*
 * Posts tasks to the AWT event thread through a hidden Component. Each task is wrapped in a
 * ProxyEvent_2 whose id is above RESERVED_ID_MAX. If the system EventQueue was obtained, the event
 * is posted there and processEvent runs its task. Otherwise tasks collect in a linked list, the
 * component's visibility is toggled, and processEvent drains the whole list on any event. The
 * constructor posts the component itself, so its run records the thread that isDispatchThread
 * compares against.
 */
package ice.util.awt.jdk11;

import ice.debug.Debug;
import ice.util.awt.AwtQueueKit;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Toolkit;

public final class AwtQueueKit_jdk11 extends AwtQueueKit {
    private ProxyComponent proxy = new ProxyComponent();

    public boolean isDispatchThread(){
        Thread t = Thread.currentThread();
        // Also true for the recorded dispatch thread, which stays null until the component's own
        // task has run.
        if (t.getClass().getName().equals("java.awt.EventDispatchThread")) return true;
        return t == proxy.dispatchThread;
    }
    public void invokeLater(Runnable task){
        proxy.postRunnable(task);
    }

    private static final class ProxyEvent_2 extends AWTEvent {
        ProxyEvent_2 next;
        Runnable task;

        ProxyEvent_2(ProxyComponent comp, Runnable task) {
            super(comp, AWTEvent.RESERVED_ID_MAX + 1);
            this.task = task;
        }
    }

    private static final class ProxyComponent extends Component implements Runnable {
        private ProxyEvent_2 firstEvent;
        private ProxyEvent_2 lastEvent;
        private EventQueue eventQueue;
        Thread dispatchThread;

        void postRunnable(Runnable task) {
            ProxyEvent_2 event = new ProxyEvent_2(this, task);

            if(eventQueue != null) {
                eventQueue.postEvent(event);
            } else {
                synchronized (this) {
                    // firstEvent is the newest entry and lastEvent the oldest; each new event is
                    // linked after firstEvent, so a drain starting at lastEvent runs tasks in
                    // posting order.
                    if (firstEvent == null) {
                        firstEvent = event;
                        lastEvent = event;
                    } else {
                        firstEvent.next = event;
                        firstEvent = event;
                    }
                }
                // activate proxy component
                setVisible(true);
                setVisible(false);
            }
        }

        protected void processEvent(AWTEvent event){
            // In queue mode, only ProxyEvent_2 events run anything, and other events are ignored.
            // A RuntimeException from a task is logged rather than thrown.
            if(eventQueue != null){
                if(event instanceof ProxyEvent_2){
                    try {
                        ((ProxyEvent_2)event).task.run();
                    } catch(RuntimeException ex){
                        if (Debug.ex) Debug.ex(ex);
                    }
                }
                return;
            }
            ProxyEvent_2 event2;
            // Detaches the whole list under the lock, so tasks posted while it runs start a new
            // list.
            synchronized (this) {
                event2 = lastEvent;
                firstEvent = lastEvent = null;
            }
            while (event2 != null) {
                try {
                    event2.task.run();
                } catch(RuntimeException ex){
                    if (Debug.ex) Debug.ex(ex);
                }
                event2 = event2.next;
            }
            return;
        }

        public void run() {
            dispatchThread = Thread.currentThread();
        }

        ProxyComponent(){
            // Enables every event mask bit, so processEvent receives every event type.
            enableEvents(-1);
            try {
                eventQueue = Toolkit.getDefaultToolkit().getSystemEventQueue();
            } catch(RuntimeException ex){
	            if (Debug.ex) Debug.ex(ex);
            }
            // Records the thread that dispatches events for this component
            postRunnable(this);
        }
    }
}
