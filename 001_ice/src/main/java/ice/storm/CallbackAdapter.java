/*
 * CallbackAdapter gives default answers for the scripter and viewport callbacks. Most of these
 * methods only trace and return a fixed result, while createTopLevelContainer throws, so a
 * subclass must supply containers. The static box_ factories pack one callback call and its
 * arguments into a BoxedCallback, and its run() later dispatches on kind to the matching method.
 * registerWith installs one adapter as both callbacks of a StormBase. OldCallbackWrapper forwards
 * alert, confirm, prompt, container and init calls to a StormCallback.
 */
package ice.storm;

import ice.debug.Debug;
import ice.util.security.BoxedCode;

import java.awt.Container;

/**
 Default callback implementation of ViewportCallback and ScripterCallback protocols.
 
 */
public class CallbackAdapter implements ScripterCallback, ViewportCallback {
    //. Boxed invocation of one callback method, selected by kind.
    private static final class BoxedCallback implements BoxedCode {
        /**
         * Argument slots shared by every kind. Each box_ factory fills only the slots its kind
         * reads, and the rest keep their defaults (null, 0 or false), which run() never reads for
         * that kind.
         */
        String               defaultValue;
        String               message;
        int                  column;
        String               sourceText;
        int                  line;
        String               fileName;
        String               errorMessage;
        boolean              warning;
        boolean              allowClose;
        long                 timeout;
        Viewport             viewport;
        ScripterCallback     scripterCallback;
        ViewportCallback     viewportCallback;
        /**
         * Chooses the branch in run(). The factories set it to one of the constants below.
         */
        int                  kind;
        /**
         * The constants run from 1 to 10 and are all distinct. They only need to match the case
         * labels in run().
         */
        private static final int PRINT             = 10;
        private static final int ALERT             = 9;
        private static final int CONFIRM           = 8;
        private static final int PROMPT            = 7;
        private static final int REPORT_ERROR      = 6;
        private static final int ALLOW_CLOSE       = 5;
        private static final int INTERRUPT         = 4;         
        private static final int MAX_RUNNING_TIME  = 3;
        private static final int DISPOSE_CONTAINER = 2;
        private static final int CREATE_CONTAINER  = 1;
        /**
         * Booleans come back as Boolean.TRUE or Boolean.FALSE and the long as a Long, so every
         * kind returns an Object. The void kinds return null. For example, box_scriptConfirm(cb,
         * v, "ok?").run() returns Boolean.TRUE when cb.scriptConfirm answers true.
         */
        public Object run() {
            switch(kind) {
            case CREATE_CONTAINER:
                return viewportCallback.createTopLevelContainer( viewport );
            case DISPOSE_CONTAINER:
                viewportCallback.disposeTopLevelContainer( viewport );
                return null;
            case MAX_RUNNING_TIME:
                return new Long( scripterCallback.getMaxScriptRunningTime() );
            case INTERRUPT:
                return scripterCallback.interruptLongRunningScript( viewport, timeout ) ? Boolean.TRUE : Boolean.FALSE;
            case ALLOW_CLOSE:
                return scripterCallback.allowScriptClose( viewport, allowClose ) ? Boolean.TRUE : Boolean.FALSE;
            case REPORT_ERROR:
                scripterCallback.reportScriptError( viewport, warning, errorMessage, fileName, line, sourceText, column );
                return null;
            case PROMPT:
                return scripterCallback.scriptPrompt( viewport, message, defaultValue );
            case CONFIRM:
                return scripterCallback.scriptConfirm( viewport, message ) ? Boolean.TRUE : Boolean.FALSE;
            case ALERT:
                scripterCallback.scriptAlert( viewport, message );
                return null;
            case PRINT:
                scripterCallback.scriptPrint( viewport );
                return null;
            // Reached only when kind is outside 1..10. A BoxedCallback created without a factory
            // keeps kind 0 and lands here, returning null after Debug.bug().
            default: Debug.bug();  return null;
            }
        }
    };
    /**
     * Every factory builds a new BoxedCallback, so calls can be boxed independently. Nothing is
     * invoked until run() is called.
     */
    public static BoxedCode box_scriptPrint( ScripterCallback scripterCallback, Viewport viewport ) {
        BoxedCallback bi = new BoxedCallback();
        bi.kind = BoxedCallback.PRINT;
        bi.scripterCallback = scripterCallback;
        bi.viewport = viewport;
        return bi;
    }
    public static BoxedCode box_scriptAlert( ScripterCallback scripterCallback, Viewport viewport, String message ) {
        BoxedCallback bi = new BoxedCallback();
        bi.kind = BoxedCallback.ALERT;
        bi.scripterCallback = scripterCallback;
        bi.viewport = viewport;
        bi.message = message;
        return bi;
    }
    public static BoxedCode box_scriptConfirm( ScripterCallback scripterCallback, Viewport viewport, String message ) {
        BoxedCallback bi = new BoxedCallback();
        bi.kind = BoxedCallback.CONFIRM;
        bi.scripterCallback = scripterCallback;
        bi.viewport = viewport;
        bi.message = message;
        return bi;
    }
    public static BoxedCode box_scriptPrompt( ScripterCallback scripterCallback, Viewport viewport, String message, String defaultValue ) {
        BoxedCallback bi = new BoxedCallback();
        bi.kind = BoxedCallback.PROMPT;
        bi.scripterCallback = scripterCallback;
        bi.viewport = viewport;
        bi.message = message;
        bi.defaultValue = defaultValue;
        return bi;
    }
    public static BoxedCode box_reportScriptError( ScripterCallback scripterCallback, Viewport viewport, boolean warning, String errorMessage, String fileName, int line, String sourceText, int column ) {
        BoxedCallback bi = new BoxedCallback();
        bi.kind = BoxedCallback.REPORT_ERROR;
        bi.scripterCallback = scripterCallback;
        bi.viewport = viewport;
        bi.warning = warning;
        bi.errorMessage = errorMessage;
        bi.fileName = fileName;
        bi.line = line;
        bi.sourceText = sourceText;
        bi.column = column;
        return bi;
    }
    public static BoxedCode box_allowScriptClose( ScripterCallback scripterCallback, Viewport viewport, boolean allowClose ) {
        BoxedCallback bi = new BoxedCallback();
        bi.kind = BoxedCallback.ALLOW_CLOSE;
        bi.scripterCallback = scripterCallback;
        bi.viewport = viewport;
        bi.allowClose = allowClose;
        return bi;
    }
    public static BoxedCode box_interruptLongRunningScript( ScripterCallback scripterCallback, Viewport viewport, long timeout ) {
        BoxedCallback bi = new BoxedCallback();
        bi.kind = BoxedCallback.INTERRUPT;
        bi.scripterCallback = scripterCallback;
        bi.viewport = viewport;
        bi.timeout = timeout;
        return bi;
    }
    /**
     * Only scripterCallback is set. The viewport stays null because the MAX_RUNNING_TIME branch
     * does not read it.
     */
    public static BoxedCode box_getMaxScriptRunningTime( ScripterCallback scripterCallback ) {
        BoxedCallback bi = new BoxedCallback();
        bi.kind = BoxedCallback.MAX_RUNNING_TIME;
        bi.scripterCallback = scripterCallback;
        return bi;
    }
    /**
     * Only viewportCallback is set here and in box_createTopLevelContainer, because both container
     * kinds call the viewport callback, not the scripter one.
     */
    public static BoxedCode box_disposeTopLevelContainer( ViewportCallback viewportCallback, Viewport viewport ) {
        BoxedCallback bi = new BoxedCallback();
        bi.kind = BoxedCallback.DISPOSE_CONTAINER;
        bi.viewportCallback = viewportCallback;
        bi.viewport = viewport;
        return bi;
    }
    public static BoxedCode box_createTopLevelContainer( ViewportCallback viewportCallback, Viewport viewport ) {
        BoxedCallback bi = new BoxedCallback();
        bi.kind = BoxedCallback.CREATE_CONTAINER;
        bi.viewportCallback = viewportCallback;
        bi.viewport = viewport;
        return bi;
    }
    /**
     * The same instance serves as both callbacks. The method is final, so subclasses cannot change
     * how they are installed.
     */
    public final void registerWith( StormBase storm ) {
        storm.setViewportCallback( this );
        storm.setScripterCallback( this );
    }
    public void scriptPrint( Viewport window ) {
        if (Debug.trace) Debug.trace( "Script print call, window=" + window );
    }
    public void scriptAlert( Viewport window, String message ) {
        if (Debug.trace) Debug.trace( new StringBuffer().append("Script alert call, window=").append(window).append(", message=").append( message ).toString() );
    }
    public boolean scriptConfirm( Viewport window, String message ) {
        if (Debug.trace) Debug.trace( new StringBuffer().append("Script confirm call, window=").append( window ).append( ", message=").append( message ).toString() );
        // Without an override every script confirmation is answered negatively, after an optional
        // trace.
        return false;
    }
    public String scriptPrompt( Viewport window, String message, String defaultValue ) {
        if (Debug.trace) Debug.trace( new StringBuffer().append("Script prompt call, window=").append(window).append(", message=").append(message).append(" default=").append( defaultValue ).toString());
        // The default value is returned unchanged, so a null default gives a null answer.
        return defaultValue;
    }
    public void reportScriptError( Viewport window, boolean warning, String errorMessage, String fileName, int line, String sourceText, int column ) {
        // The message is built only when tracing is on, so no StringBuffer work is done otherwise.
        if (Debug.trace) {
            StringBuffer error = new StringBuffer();
            error.append(warning ? "script warning: " : "SCRIPT ERROR: ");
            error.append(fileName).append(':').append(line + 1).append(':').append(column).append(": ").append(errorMessage);
            if (sourceText != null) {
                error.append('\n').append(sourceText);
                error.append('\n');
                // column-1 dots and a caret are placed under the source text. Column 3 gives
                // "..^", marking the third character. Column 0 or 1 gives a bare "^".
                for (int i = 0; i < column-1; ++i) error.append('.');
                error.append('^');
            }
            if (Debug.trace) Debug.trace( error.toString() );
        }
    } 
    public boolean allowScriptClose( Viewport window, boolean sharedWithScript ) {
        // A window shared with the script may be closed without a trace. Any other close request
        // is traced and refused.
        if (sharedWithScript) return true;
        if (Debug.trace) Debug.trace( new StringBuffer().append("Attempt to close top level window ").append(window).append(" by script").toString() );
        return false;
    }
    public boolean interruptLongRunningScript( Viewport window, long scriptTime ) {
        if (Debug.trace) Debug.trace( new StringBuffer().append("Interrupting too long (").append(scriptTime).append(" ms) running script").toString() );
        // Always agrees to interrupt, whatever scriptTime is.
        return true;
    }
    public long getMaxScriptRunningTime() {
        // Fixed value of 5000. Override this method to return a different limit.
        return 5000;
    }
    /**
     * Viewport messages are ignored by default.
     */
    public void processViewportMessage( Viewport window, String type, Object arg1, Object arg2 ) {}
    public void disposeTopLevelContainer( Viewport window ) {
        // Disposal is only traced. The container is left as it is.
        if (Debug.trace) Debug.trace( "WARNING: IGNORING FOR "+window );
    }
    public Container createTopLevelContainer( Viewport window ) {
        if (Debug.trace) Debug.trace( "ERROR: NO TOP LEVEL CONTAINER FOR "+window );
        // Throws so that a plain adapter cannot silently supply no container. Any CREATE_CONTAINER
        // boxed call on it fails with this RuntimeException.
        throw new RuntimeException( "ice.storm.CallbackAdapter.createTopLevelContainer"
            + " should be overwritten to return viewport container" );
    }
    /**
     * Does nothing by default. OldCallbackWrapper forwards it to its StormCallback.
     */
    public void init( StormBase storm ) {}
    /**
     * Adapts a StormCallback to this protocol. Print, error reporting, close, interrupt, maximum
     * running time and viewport messages are not overridden, so they keep the defaults above.
     */
    static class OldCallbackWrapper extends CallbackAdapter {
        StormCallback callback;
        public void scriptAlert( Viewport window, String message ) {
            // The alert is forwarded as StormCallback.message, so the trace in the base method is
            // skipped.
            callback.message( window, message );
        }
        public boolean scriptConfirm( Viewport window, String message ) {
            return callback.confirm( window, message );
        }
        public String scriptPrompt( Viewport window, String message, String defaultValue ) {
            return callback.prompt( window, message, defaultValue );
        }
        public void disposeTopLevelContainer( Viewport window ) {
            callback.disposeTopLevelContainer( window );
        }
        public Container createTopLevelContainer( Viewport window ) {
            return callback.createTopLevelContainer( window );
        }
        public void init( StormBase storm ) {
            callback.init( storm );
        }
        /**
         * Stores the given StormCallback, which every overridden method forwards to.
         */
        OldCallbackWrapper( StormCallback callback ) {
            this.callback = callback;
        }
    };
};
