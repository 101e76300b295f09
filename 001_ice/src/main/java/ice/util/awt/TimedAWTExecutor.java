/*
 * Runs tasks on the AWT event thread, optionally after a delay. With a delay of 0, invokeLater
 * hands the task straight to the AwtQueueKit. Otherwise it inserts the task, under lock, into a
 * doubly linked list ordered by due time and notifies. A daemon thread started by the constructor
 * loops in runQueue: takeNext waits on lock until the earliest entry is due, and that entry's task
 * is then passed to the kit. shutdown clears thread, empties the list and interrupts the thread,
 * after which invokeLater drops tasks.
 */
package ice.util.awt;

import ice.debug.Debug;

/**
 * TimedAWTExecutor can be used to execute Runnables  in time order in AWT thread.
 * <P>
 */
public class TimedAWTExecutor {
    private final AwtQueueKit kit = AwtQueueKit.newInstance();

    // Sorted lists
    private QueueElem head;
    /**
     * tail holds the earliest due time and head the latest; next links toward later entries and
     * prev toward earlier ones.
     */
    private QueueElem tail;

    /**
     * Serves as the running flag; it is read outside the lock by invokeLater and runQueue, and
     * null means shut down.
     */
    private volatile Thread thread;
    private final Object lock = new Object();

    private long lastTime = 0;
    private long offset = 0;

    private static final class QueueElem {
        Runnable task;
        long time;
        QueueElem next;
        QueueElem prev;
    }

    private QueueElem removeTail(){
        QueueElem el = tail;
        if(el != null){
            tail = el.next;
            if(tail == null){
                head = null;
            } else {
                tail.prev = null;
            }
            el.next = el.prev = null;
        }
        return el;
    }

    private QueueElem peekTail(){
        return tail;
    }

    private void insertSorted(QueueElem el){
        QueueElem h = head;
        if(h == null){
            head = el;
            tail = el;
        } else {
            long t = el.time;
            // Equal times go after existing entries, so tasks due at the same moment run in
            // insertion order. Example: with times 10, 20, 30, inserting 25 walks back from 30 to
            // 20 and links the new entry between them.
            if(h.time <= t){
                el.prev = h;
                h.next = el;
                head = el;
            } else {
                QueueElem e = h.prev;
                while(e != null){
                    if(e.time > t){
                        e = e.prev;
                    } else {
                        break;
                    }
                }
                if(e != null){
                    el.next = e.next;
                    el.prev = e;
                    e.next.prev = el;
                    e.next = el;
                } else { // e == null
                    el.next = tail;
                    tail.prev = el;
                    tail = el;
                }
            }
        }
    }

    void runQueue(){
        while(thread != null){
            QueueElem el = takeNext();
            if(el == null)
                break;
            // The task is posted outside the lock, so a slow post never blocks invokeLater or
            // clearQueue.
            kit.invokeLater(el.task);
        }
    }

    private QueueElem takeNext(){
        synchronized(lock){
            QueueElem el = null;
            while(thread != null){
                el = peekTail();
                if(el != null){
                    long t = currentTime();
                    long diff = el.time - t;
                    if(diff > 0){
                        try {
                            // A notify from an insert or clear ends the wait early, and the loop
                            // re-reads the tail because an earlier entry may now be first.
                            lock.wait(diff);
                        } catch(InterruptedException ex){}
                        // go to the next iteration
                    } else { // time to go
                        el = removeTail();
                        return el;
                    }
                } else { // el == null
                    // Once shutdown clears thread, its interrupt ends the wait and the loop
                    // returns null.
                    if(thread == null)
                        return null;
                    try {
                        lock.wait();
                    } catch(InterruptedException ex){}
                } // el != null
            } // while
        } // synchronized
        return null;
    }

    public void clearQueue(){
        synchronized(lock){
            QueueElem tmp = tail;
            tail = head = null;
            while(tmp != null){
                QueueElem n = tmp.next;
                tmp.next = tmp.prev = null;
                tmp = n;
            }
            // Wakes a waiting takeNext so it re-reads the now empty list.
            lock.notify();
        }
    }

    public void invokeLater(Runnable task, long delay){
        if(thread == null)
            return;
        if(delay == 0){
            kit.invokeLater(task);
        } else {
            QueueElem el = new QueueElem();
            el.task = task;
            synchronized(lock){
                // currentTime is only called under lock, so lastTime and offset need no other
                // guard.
                el.time = currentTime() + delay;
                insertSorted(el);
                lock.notify();
            }
        }
    }

    public void shutdown(){
        Thread thr = thread;
        if(thr != null){
            thread = null;
            clearQueue();
            thr.interrupt();
        }
    }

    // Keeps the returned time from going backwards when the system clock does
    private long currentTime(){
        long t = System.currentTimeMillis();
        if(t < lastTime){
            if(Debug.trace)
                Debug.trace("TIME BUG, diff="+(t - lastTime));
            // Example: if lastTime is 1000 and the clock reads 900, offset grows by 100 and 1000
            // is returned instead of 900.
            long diff = lastTime - t;
            offset += diff;
        }
        lastTime = t;
        return offset + t;
    }

    public boolean isEventThread(){
        return kit.isDispatchThread();
    }

    public TimedAWTExecutor(){
        thread = new Thread("Timer queue for AWT thread"){
            public void run(){
                runQueue();
            }
        };
        thread.setDaemon(true);
        thread.start();
    }
}
