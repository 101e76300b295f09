package ice.scripters.util;

/**
 * executeCommand runs on the command thread; cancelCommandRequest may come from other threads.
 */
public interface CommandTarget {
	//. Processes asynchronously delivered command object for this target.
	public abstract Object executeCommand( Object command );
	//. Cancels the given pending or running command request on this target.
	public abstract void cancelCommandRequest( Object command );
}
