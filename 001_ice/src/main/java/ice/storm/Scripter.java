package ice.storm;

import ice.util.alg.ThreadVar;

/**
 * Base for script engines. Execution frames are kept per thread in one static stack shared by
 * every engine, so nesting is counted across engines on the same thread.
 */
public abstract class Scripter {

    public abstract boolean  evalEventHandler(Viewport viewport, DynamicObject obj, Object handlerCode, DynamicObject event);
    public abstract void     init(StormBase storm);
    public abstract void     dispose();
    public abstract void     clearViewport(Viewport viewport);
    public abstract Object   eval(Viewport viewport, String code, String path, int line);
    public abstract boolean  evalTimerCode(Viewport viewport, Object code, Object args[]);
    public abstract String   scripterName();
    // Resume and suspend all threads started from the current viewport that belong to it. 
    public abstract void     resume();
    public abstract void     suspend();
    // Removes wrapping (if any) over red DOM objects.
    public abstract Object   _unwrap(Object redObject);
    
    ///////////////////////////////////////////////////////////////////
    //
    // Standard implementation
    //
    ///////////////////////////////////////////////////////////////////

    /**
     * Entering nested script.
     *
     * @return an opaque object to represent the frame to restore the current
     *         execution context in this engine.
     *
     * @see #exitExecutionFrame
     */
    public final Object enterExecutionFrame(Viewport viewport) {
        // The outermost frame gets level 1, and each frame pushed on top of another gets that
        // frame's level plus one.
        FrameData current = new FrameData();
        current.nestingLevel = 1;
        current.viewport = viewport;
        Object saved = executionFrames.push(current);
        if (saved != null) {
            current.nestingLevel = ((FrameData)saved).nestingLevel + 1;
        }
        // The enclosing frame, which may be null, is handed back so exitExecutionFrame can
        // reinstate it. Enter and exit calls must pair in strict LIFO order.
        return saved;
    }

    /**
     * Exit current code back to the <code>savedFrame</code>. Method must be
     * always called once for each preceeding call to {@link
     * #enterExecutionFrame}.
     *
     * @see #enterExecutionFrame
     */
    public final void exitExecutionFrame(Object savedFrame) {
        executionFrames.restore(savedFrame);
    }

    /**
     * Returns the size of the execution stack, i.e., number of nested scripts
     * run at the moment.
     */
    public static int executionNestingLevel() {
        FrameData data = (FrameData)executionFrames.get();
        return (data == null) ? 0 : data.nestingLevel;
    }

    ///////////////////////////////////////////////////////////////////
    //
    // Internals
    //
    ///////////////////////////////////////////////////////////////////

    protected Viewport getViewport() { return currentViewport();  }

    /**
     * Everything up to and including the first ':' is dropped, so "javascript:f()" evaluates
     * "f()". Without a ':', indexOf gives -1 and the whole string runs.
     */
    public Object evalCodeLocation(Viewport viewport, String codeLocation) {
        return eval(viewport, codeLocation.substring(codeLocation.indexOf(':') + 1), "script-as-url", 0);
    }

    /**
     * Null when the current thread is not inside any execution frame.
     */
    static Viewport currentViewport() {
        FrameData data = (FrameData)executionFrames.get();
        return (data == null) ? null : data.viewport;
    }

    private static class FrameData {
        int      nestingLevel;
        Viewport viewport;
    }

    private static final ThreadVar executionFrames = ThreadVar.create();    
    
}
