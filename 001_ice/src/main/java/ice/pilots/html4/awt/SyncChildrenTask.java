package ice.pilots.html4.awt;

/**
 * A task that syncs children of a scrollpanel
 */
class SyncChildrenTask implements Runnable {

    private final AutoScrollPanel panel;

    /**
     * Runs on the event thread, queued by AwtDocPane.layoutLater.
     */
    public void run() {
        panel.syncChildren();
    }

    SyncChildrenTask(AutoScrollPanel panel ) {
        this.panel = panel;
    }

}
