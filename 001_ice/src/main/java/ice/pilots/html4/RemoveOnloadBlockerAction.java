package ice.pilots.html4;

/**
 * Action used to delay the onload event until a blocking style has been
 * processed. The blocker is removed on a second pass through the event thread.
 */
final class RemoveOnloadBlockerAction extends DocAction {
    private LayoutContext owner;
    private boolean finished;
    private boolean blocking;

    /**
     * The re-post is in finally, so a parse that throws still removes the onload blocker on the
     * next run.
     */
    protected void execute(DDocument document) {
	if (!finished) {
	    try {
		owner.revalidatePane();
	    } finally {
		if (blocking) {
		    finished = true;
		    postToEventThread(0L);
		}
	    }
	} else if (blocking)
	    document.pilot.getPilotViewport().removeOnloadBlocker(owner);
    }

    RemoveOnloadBlockerAction(LayoutContext node, boolean block_onload) {
	super(node.document);
	owner = node;
	blocking = block_onload;
    }
}
