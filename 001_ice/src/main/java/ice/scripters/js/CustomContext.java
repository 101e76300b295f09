/*
 * Rhino context for one scripter: it runs scripts in interpreted mode, reports three extra
 * features under IE emulation, and aborts scripts through a periodic instruction callback. The
 * script is aborted by throwing TheScripter.Interruptor when the thread is interrupted or the
 * scripter is suspended. On the event thread it is also aborted when the callback's running-time
 * limit is exceeded and the callback agrees. startTime is shared between the constructor,
 * observeInstructionCount and a task queued on the event thread that sets it to -1 so that
 * measurement restarts.
 */
package ice.scripters.js;

import ice.storm.CallbackAdapter;
import ice.storm.ScripterCallback;
import ice.util.Defs;
import ice.util.security.SecurityKit;

import org.mozilla.javascript.Context;

final
class CustomContext extends Context {

        private
    TheScripter		scripter;

        private
    boolean             ieEmulation;        // is it MS ?

        /**
         * Captured once at construction; the running-time limit is enforced only for contexts
         * created on the event thread.
         */
        private
    boolean             eventThread;

        private
    long                maxRunningTime;

        long            startTime;          // start of the current running-time measurement, -1 to restart

    CustomContext( TheScripter scripter ) {
        this.scripter = scripter;
        ieEmulation = "ie".equals( Defs.sysProperty("ice.browser.emulation") );
        // Rhino delivers instruction-count callbacks only to interpreted code, so the threshold
        // below depends on this level.
        setOptimizationLevel(-1);
        setWrapFactory( scripter.wrapFactory );
        setErrorReporter( scripter );
        // Makes Rhino call observeInstructionCount roughly every 10000 interpreted instructions.
        setInstructionObserverThreshold( 10000 );
        eventThread       = scripter.owner.isEventThread();
        if ( eventThread ) {
            ScripterCallback callback = scripter.owner.getScripterCallback();
            if ( callback != null ) {
                maxRunningTime = callback.getMaxScriptRunningTime();
                // Zero means no limit, so neither the clock nor the reset task is started.
                if ( maxRunningTime != 0L ) {
                    startTime = System.currentTimeMillis();
                    resetStartTime();
                }
            }
        }
    }

    /**
     * The queued task sets startTime to -1, and the next observeInstructionCount then restarts the
     * clock instead of measuring across it.
     */
    private void resetStartTime() {
        scripter.owner.runOnEventThreadLater(
            new Runnable() { public void run() { startTime = -1L; } }, 0L
        );
    }

    void prepareForExec() { }

    public
    boolean hasFeature(int featureIndex) {
        // Feature indexes 1, 2 and 3 report true only under IE emulation; otherwise they, like
        // every other index, fall through to Rhino's default.
        switch(featureIndex) {
          case 1: {
              if ( ieEmulation ) {
                  return true;
              }
          } break;
          case 2: {
              if ( ieEmulation ) {
                  return true;
              }
          } break;
          case 3: {
              if ( ieEmulation ) {
                  return true;
              }
          } break;
        }
        return super.hasFeature(featureIndex);
    }


    protected
    void observeInstructionCount( int instructionCount ) {
        // Thread.interrupted also clears the flag, so one interrupt aborts one script.
        if ( Thread.interrupted()
             || scripter.suspended
        ) throw new TheScripter.Interruptor();
        if ( eventThread 
             && maxRunningTime != 0L
        ){
            long now = System.currentTimeMillis();
            // -1 means the queued reset has run, so the clock starts now and another reset is
            // queued.
            if ( startTime == -1L ) {
                startTime = now;
                resetStartTime();
            } else if ( now - startTime > maxRunningTime ) {
                if ( SecurityKit.doPrivileged(
                                    CallbackAdapter.box_interruptLongRunningScript(
                                            scripter.owner.getScripterCallback(),
                                            scripter.getViewport(),
                                            now - startTime
                                    )
                     ) == Boolean.TRUE
                ) {
                    throw new TheScripter.Interruptor();
                }
                // If the callback declines, the clock restarts, so it is asked again only after
                // another full period.
                startTime = System.currentTimeMillis();
            }
        }
    }

}
