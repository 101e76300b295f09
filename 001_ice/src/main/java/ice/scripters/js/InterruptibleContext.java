/*
 * Provides the Rhino execution context for the scripter and lets it stop running scripts. Rhino
 * calls observeInstructionCount every 10000 instructions. It stops the script when the thread is
 * interrupted or the scripter is suspended. On the event thread, it also measures how long the
 * script has run and asks the callback whether to stop it once the limit is passed.
 */
package ice.scripters.js;

import ice.storm.CallbackAdapter;
import ice.storm.ScripterCallback;
import ice.util.Defs;
import ice.util.security.SecurityKit;

import org.mozilla.javascript.Context;

final
class InterruptibleContext
	extends Context
{
	/**
	 * Start of the current measurement. A value of -1 means the event thread has run since then,
	 * so timing must restart.
	 */
	long lastCheckTime;
	private long maxRunningTime;
	private boolean onEventThread;
	private boolean emulatingIe;
	
	private TheScripter scripter;
	
	protected void observeInstructionCount( int numSteps ) {
		if( Thread.interrupted() || scripter.suspended )
			throw new TheScripter.Interruptor();
		// When maxRunningTime is 0, there is no limit to check.
		if( !onEventThread || maxRunningTime == 0 )
			return;
		long now = System.currentTimeMillis();
		if( lastCheckTime == -1 ) {
			lastCheckTime = now;
			scheduleReset();
		} else {
			// With a limit of 5000 ms and lastCheckTime at 0, a check at 6000 passes 6000 to the
			// callback. A TRUE answer stops the script. Otherwise the clock restarts and the
			// script gets another full period.
			if( now - lastCheckTime > maxRunningTime ) {
				if( Boolean.TRUE == SecurityKit.doPrivileged( CallbackAdapter.box_interruptLongRunningScript( scripter.owner.getScripterCallback(), scripter.getViewport(), now - lastCheckTime ) ) )
					throw new TheScripter.Interruptor();
				lastCheckTime = System.currentTimeMillis();
			}
		}
	}

	public boolean hasFeature( int feature ) {
		// Features 1, 2 and 3 are forced on when ie emulation is set; all others use Rhino's
		// defaults.
		switch( feature ) {
			case 1 :
				if( emulatingIe )
					return true;
				break;
			case 2 :
				if( emulatingIe )
					return true;
				break;
			case 3 :
				if( emulatingIe )
					return true;
				break;
		}
		return super.hasFeature( feature );
	}
	
	void resetState() {
	}
	// once the event thread gets to run again, the running-time measurement restarts
	private void scheduleReset() {
		scripter.owner.runOnEventThreadLater( new Runnable() { public void run() { InterruptibleContext.this.lastCheckTime = -1; } }, 0 );
	}
	InterruptibleContext( TheScripter scripter ) {
		this.scripter = scripter;
		emulatingIe = "ie".equals( Defs.sysProperty( "ice.browser.emulation" ) );
		// -1 selects Rhino's interpreter rather than compiling to bytecode.
		setOptimizationLevel( -1 );
		setWrapHandler( scripter );
		setErrorReporter( scripter );
		setInstructionObserverThreshold( 10000 );
		onEventThread = scripter.owner.isEventThread();
		if( onEventThread ) {
			ScripterCallback callback = scripter.owner.getScripterCallback();
			if( callback != null ) {
				maxRunningTime = callback.getMaxScriptRunningTime();
				if( maxRunningTime != 0 ) {
					lastCheckTime = System.currentTimeMillis();
					scheduleReset();
				}
			}
		}
	}
}
