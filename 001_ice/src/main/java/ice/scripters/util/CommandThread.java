package ice.scripters.util;

/**
 *  Delivers commands to CommandTarget objects on a dedicated daemon thread.
 *  Scheduled commands are queued by due time, earliest first.
 */
public class CommandThread {
	/**
	 * Read without a lock by the commandDelay family, so it is volatile; it is null while the
	 * thread is idle between commands.
	 */
	protected volatile CommandElem executionElem;
	protected volatile ThreadImpl thread;
	protected final Object queueMonitor = new Object();

	/**
	 * Guarded by queueMonitor. The list is kept sorted by ascending due time, and commands with
	 * equal due times stay in posting order.
	 */
	private CommandElem head;
	private CommandElem tail;
	protected volatile boolean shouldFinish;
	private static boolean enabled = true;
	//.
	public CommandThread() {
		// The thread is created but not started; nothing is delivered until start() is called.
		thread = new ThreadImpl(this);
	}

	static final class CommandElem {
		Object result;
		Object argument;
	    RuntimeException failure;
		CommandTarget command_target;
		boolean waiting;
		long dueTime;
		long postTime;
		long startTime;
		CommandElem next;
		CommandElem prev;

		long getDelay() { return startTime - postTime; }
		long getDeliveryTime() { return startTime; }
		long getPostTime() { return postTime; }
		long getDueTime() { return dueTime; }
	}
	
	static class ThreadImpl extends Thread {
		final CommandThread thread;

		ThreadImpl( CommandThread thread ) { 
			this.thread = thread;
			setDaemon(true);
		}

		public void run() {
			thread.runLoop();
		}
	}

	protected void runLoop() {
		while (true) {
			// Cleared before waiting so that the command timing getters answer zero while no
			// command runs.
			executionElem = null;
			awaitNextCommand();
			
            CommandElem ce = executionElem;
            // A null element means the thread was terminated or was told to finish and its queue
            // drained. Clearing thread makes isTerminated true in both cases.
            if (ce == null) {
		        thread = null;
				return;
            }
			try {
				// A RuntimeException is kept so that invokeAndWait can rethrow it in the caller's
				// thread.
				ce.result = ce.command_target.executeCommand( ce.argument );
			} catch (RuntimeException e) {
				ce.failure = e;
			} finally {
			    // waiting is cleared under the element's lock, which lets the caller's wait loop
			    // exit.
			    if (ce.waiting) { //. wake up the caller waiting in invokeAndWait
				    synchronized(ce) {
				        ce.waiting = false; ce.notify();
                    }
                }
			}
        }
	}
	
	/**
	 * Answers true if this command thread is already terminated.
	 */
	public boolean isTerminated() {
		return thread == null;
	}
	/**
	 * Answers true if the command thread of the current thread is terminated or if there is none.
	 */
	public static boolean currentTerminated() {
		CommandThread ct = current();
		return ct != null ? ct.isTerminated() : true;
	}
	/**
	 * Assuming that current thread may be a CommandThread's running thread, this method answers the corresponding CommandThread object or null if there are no such correspondence.
	 */
	public static CommandThread current() {
		Thread t = Thread.currentThread();
		return t instanceof ThreadImpl ? ((ThreadImpl)t).thread : null;
	}

	/**
	 * Waits until the next queued command is due and makes it the execution element.
	 * Leaves the execution element null if this thread is terminated or finished with an empty queue.
	 */
	protected void awaitNextCommand() {
		synchronized(queueMonitor) {
		    for(;;) {
		        // terminate clears thread and notifies queueMonitor, so this check ends any wait.
		        if (isTerminated()) break;
				
				CommandElem ce = peek();
				if (ce == null) {
					if (!shouldFinish)
						try { queueMonitor.wait(); } catch (InterruptedException ex) {}
					else
						break;
				} else {
					long now = System.currentTimeMillis();
					long dueDelay = ce.dueTime - now; 
					// A timed wait on the current head. A post of an earlier command notifies the
					// monitor, and the loop then peeks at the new head.
					if (dueDelay > 0)
						try { queueMonitor.wait(dueDelay); } catch (InterruptedException ex) {}
					else {
						ce = dequeue();
						// now was read before the wait ended, so this start time can be slightly
						// earlier than actual delivery.
						ce.startTime = now;
						executionElem = ce;
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Puts command into the working queue and returns it, or returns null if this thread is terminated or finishing.
	 */
	protected CommandElem post(CommandTarget command, Object argument, long postDelay, boolean waiting ) {
		if (isTerminated() || shouldFinish) {
			return null;
		}
        CommandElem ce = new CommandElem();

		ce.command_target = command;
		ce.argument = argument;
		ce.waiting = waiting;
		long now = System.currentTimeMillis();
		ce.postTime = now;
		// For example, a post at 1000 ms with a delay of 250 is due at 1250 ms.
		ce.dueTime = now + postDelay;
		synchronized(queueMonitor) {
			enqueue(ce);
			// Wakes the loop so that it re-peeks the head, which may now be due earlier than the
			// command it was waiting for.
			queueMonitor.notify();
		}
		return ce;
	}
	
	/**
	 * Answers delay time (in millisec) between posting of the command being executed and its deliveration to the command target. 
	 * Answers zero if no command is being executed.
	 * @see #commandPostTime()
	 * @see #commandDeliveryTime()
	 */
	public long commandDelay() {
		CommandElem ce = executionElem;
		return ce != null ? ce.getDelay() : 0;
	}
	
	/**
	 * Answers time of invocation deliveration for the command being executed by this CommandThread. 
	 * Answers zero if no command is being executed.
	 * @see #commandPostTime()
	 * @see #commandDelay()
	 */
	public long commandDeliveryTime() {
		CommandElem ce = executionElem;
		return ce != null ? ce.getDeliveryTime() : 0;
	}
	
	/**
	 * Answers time of invokeLater() or invokeAndWait() call of the command being executed. 
	 * Answers zero if no command is being executed.
	 * @see #commandDeliveryTime()
	 * @see #commandDelay()
	 */
	public long commandPostTime() {
		CommandElem ce = executionElem;
		return ce != null ? ce.getPostTime() : 0;
	}
	
	/**
	 * Allows iteration over this CommandThread's queue of commands.
	 * Callers of this method may select for themselves which particular command should be discarded.
	 * This method is useful for removing all commands of particular type and/or interest prior to CommandThread termination.
	 */
	public static interface Filter {
		/**
		 * Only KEEP_COMMAND (true) keeps a command; false removes it.
		 */
		public final static boolean REMOVE_COMMAND = false;
		public final static boolean KEEP_COMMAND = true;
	
	
		/**
		 * The third argument receives the command's due time.
		 */
		public abstract boolean filterCommand( Object option, CommandTarget command, long postTime );
	}
	/**
	 * Discards all queued commands for which the filter answers REMOVE_COMMAND.
	 * The filter receives the option, the command target and the due time of each command.
	 */
	public void filterCommands( Filter filter, Object option ) {
		synchronized(queueMonitor) {
			filterQueue(filter, option);
		}
	}
	/**
	 * Discards all queued commands rejected by the filter.
	 * @see #filterCommands(Filter, Object)
	 */
	private void filterQueue( Filter filter, Object option ) {
		CommandElem p;
		for (p=head; p!=null; p=p.next) {
			if (filter.filterCommand(option, p.command_target, p.dueTime) != Filter.KEEP_COMMAND) {
				// discard leaves p.next intact, so the loop can still continue from a removed
				// element.
				discard(p);
				if (p.waiting) synchronized(p) { p.waiting = false; p.notify(); }
			}
		}
	}
	/**
	 * Unlinks p from its neighbours but leaves p's own links in place. The caller must hold
	 * queueMonitor.
	 */
	private void discard(CommandElem p) {
		CommandElem next = p.next;
		CommandElem prev = p.prev;
		if (prev == null) head = next; else prev.next = next;
		if (next == null) tail = prev; else next.prev = prev;
	}
	private CommandElem peek() {
		return head;
	}
	/**
	 * The caller must hold queueMonitor. The removed element's links are cleared.
	 */
	private CommandElem dequeue() {
		CommandElem p = head;
		if (p != null) {
			head = p.next;
			if (head == null)
				tail = null;
			else
				head.prev = null;
			p.prev = null;
			p.next = null;
		}
		return p;
	}
	/**
	 * The caller must hold queueMonitor. The search walks back from the tail. An element goes
	 * after any elements with an equal due time. For example, with due times 100, 200 and 300,
	 * inserting 150 walks past 300 and 200 and links it after 100.
	 */
	private void enqueue(CommandElem p) {
		//. If queue is empty then this element will be head and tail.
		CommandElem t = tail;
		if (t == null) {
			head = p;
			tail = p;
			return;
		}
		//. Else queue will have at least 2 elements.
		//. Try simple check - if new element has later due time, just put it to the tail of queue,
		long due = p.getDueTime();
		if (t.getDueTime() <= due) { 
		    p.prev = t; t.next = p; tail = p;
		    return;
		}
		//. otherwise search for the closest neighbour that has not later due time.
		for (t = t.prev; t != null && t.getDueTime() > due; t = t.prev) {
		}
		if (t != null) { //. insert 'p' after 't'.
		    p.next = t.next;
		    p.prev = t;
		    // t is never the tail here, because the tail was already later than due, so t.next is
		    // non-null.
		    t.next.prev = p;
		    t.next = p;
		} else {         //. put to the head of queue
		    // head is non-null because the queue had at least one element.
		    p.next = head; head.prev = p; head = p;
		}
	}
	
	/**
	 * Posts given command for the target and, after its deliveration and execution by that target, waits for completion while that command gets processed from the queue.
	 * @see CommandTarget
	 */
	public Object invokeAndWait( CommandTarget command, Object argument, long postDelay ) {
		// On the command thread itself the command runs at once and postDelay is ignored. Queuing
		// it would make the thread wait for itself forever.
		if (Thread.currentThread() == thread) //. avoid dedlock situation
			return command.executeCommand( argument );

		// A null element means the thread is terminated or finishing, and the method then returns
		// null.
		CommandElem ce  = post( command, argument, postDelay, true );
        Object      ret = null;
		if (ce != null) {
		    boolean interrupted = false;
			//. If interrupted while waiting then cancel the posted command.
			synchronized (ce) { 
			    // The loop guards against spurious wakeups. It also ends on termination, because
			    // terminate notifies waiting elements.
			    while (ce.waiting && !isTerminated()) {
			        try {
			            ce.wait();
                    } catch (InterruptedException ex) {
				        // After asking the target to cancel, the caller keeps waiting until the
				        // command completes or the thread terminates.
				        ce.command_target.cancelCommandRequest( ce.argument );	
			            interrupted = true;
                    }
                }
            }
			if (interrupted)
		        Thread.currentThread().interrupt(); //. restore its state
			if (ce.failure != null)
				throw ce.failure;
			// This is null if the thread terminated before the command ran.
			ret = ce.result; 
		}
		return ret;
	}
	public Object invokeAndWait( CommandTarget command, Object argument ) {
		return invokeAndWait( command, argument, 0 );
	}

	/**
	 * Posts given command for the given target (with appropriate semantic) giving up immediately after that, without any synchronization and even without attempt to protect the command source or destination from termination.
	 * Caller is supposed to control the situation with termination of his/her source and destination objects.
	 * @see CommandTarget
	 */
	public void invokeLater( CommandTarget command, Object argument, long postDelay ) {
		// A command posted after terminate or finish is silently dropped.
		post( command, argument, postDelay, false );
	}
	public void invokeLater( CommandTarget command, Object argument ) {
		post( command, argument, 0, false );
	}
	
	/**
	 * Terminates command thread: discards queued commands, releases waiting callers,
	 * interrupts the thread and cancels the command being executed.
	 */
	public void terminate() {
		Thread t = thread;
		if (t != null) {
			// Cleared first so that post and awaitNextCommand see termination before the queue is
			// emptied.
			thread = null;
			//.
			synchronized(queueMonitor) {
				CommandElem p = head;
				while (p != null) {
					// Wakes the callers blocked in invokeAndWait. Their loop exits because
					// isTerminated is now true.
					if (p.waiting) synchronized(p) { p.notify(); }
					p.prev = null;
					CommandElem n = p.next; p.next = null; p = n;
				}
				head = null;
				tail = null;
				queueMonitor.notify();
			}
			// Also interrupts the command currently executing on that thread.
			t.interrupt();
		}
		// The command may still be running, so its target is asked to cancel and its waiting
		// caller is woken.
		CommandElem ce = executionElem;
		if (ce != null) {
			ce.command_target.cancelCommandRequest( ce.argument ); 
			synchronized(ce) { ce.notify(); }
		}
	}
	public void finish() {
		// New posts are refused, but commands already queued still run at their due times before
		// the loop ends.
		shouldFinish = true;
		synchronized(queueMonitor) { queueMonitor.notify(); }
	}

	public void start() {
		// This does nothing after terminate, because thread is then null.
		if (thread != null)
			thread.start();
	}
}
