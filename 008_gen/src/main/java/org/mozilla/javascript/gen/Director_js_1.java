/*
 * Implements, as one Rhino NativeFunction class, a JavaScript Director object that advances an
 * animation time from wall-clock readings, redraws a visualisation object and reschedules itself
 * through window.setTimeout. Each instance carries an id that selects which static body call runs:
 * id 0 is the top-level script, which defines Director (id 1) and attaches play, stop, loop and
 * the other methods to Director.prototype, while ids 9 to 11 are closures created while scheduling
 * the next frame. State is shared through properties of the Director object, such as speed, time,
 * duration, stopAt, lastTime and timeout, and through vis.state, whose time and fade are written
 * and whose options are read. play and slowmoTo start a chain with loop(0); each frame schedules
 * the next only while speed is nonzero and stopAt has not been reached, and stop ends the chain by
 * setting speed to 0.
 */
package org.mozilla.javascript.gen;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeFunction;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.optimizer.OptRuntime;

/**
 * One Java class stands for every JavaScript function of the script; an instance's id decides
 * which static body call runs and which metadata the getters report, while the static number
 * constants are shared by all ids.
 */
public class Director_js_1 extends NativeFunction implements Script
{

    /**
     * Chooses the function body: 0 is the top-level script, 1 the Director constructor, 2 to 8 and
     * 12 to 15 prototype methods, and 9 to 11 the closures made while scheduling frames. It is set
     * only in the constructors.
     */
    private int id;
    /**
     * The top-level script instance that created this function; runScript sets it on each function
     * it makes, and the closures made in loop and scheduleLoop copy it from the function that
     * creates them.
     */
    private Director_js_1 enclosing;
    private Object[] regexps;
    /**
     * Turns elapsed milliseconds into seconds of animation time in loop: 30 ms at speed 1 give
     * 0.03.
     */
    private static Double MS_TO_SECONDS = OptRuntime.wrapDouble(0.001);
    /**
     * Used as the length in seconds of the zone past duration that looping playback runs through,
     * and as the factor by which speedUp and slowDown change both speeds.
     */
    private static Double STEP = OptRuntime.wrapDouble(1.5);
    /**
     * Bottom of the lead-in zone before 0: a looping forward run wraps to this time, and a looping
     * backward run wraps when it would pass it.
     */
    private static Double NEG_STEP = OptRuntime.wrapDouble(-1.5);
    /**
     * Full colour channel value, scaled by the fade position in loop to give grey levels from 0 to
     * 255.
     */
    private static Integer MAX_COLOR = new Integer(255);
    /**
     * Offset that maps times from -1.5 to -1 onto 0.5 to 1 before they are scaled to a colour
     * value.
     */
    private static Integer TWO = new Integer(2);
    /**
     * Milliseconds per second, used both as the length of the debug statistics window and to turn
     * frames per millisecond into frames per second.
     */
    private static Integer MS_PER_SECOND = new Integer(1000);
    /**
     * Turns the cpu time per window into a percentage for the page title.
     */
    private static Integer PERCENT = new Integer(100);

    /**
     * Builds one function object of the given id; every init method only runs initScriptFunction,
     * which makes scope its parent scope. Ids outside 2 to 15 fall to init1, so id 1 and any
     * unknown id get the same setup.
     */
    public Director_js_1(Scriptable scope, Context cx, int id)
    {
        this.id = id;
        switch (id) {
          case 2:
            init2(cx, scope);
            break;
          case 3:
            init3(cx, scope);
            break;
          case 4:
            init4(cx, scope);
            break;
          case 5:
            init5(cx, scope);
            break;
          case 6:
            init6(cx, scope);
            break;
          case 7:
            init7(cx, scope);
            break;
          case 8:
            init8(cx, scope);
            break;
          case 9:
            init9(cx, scope);
            break;
          case 10:
            init10(cx, scope);
            break;
          case 11:
            init11(cx, scope);
            break;
          case 12:
            init12(cx, scope);
            break;
          case 13:
            init13(cx, scope);
            break;
          case 14:
            init14(cx, scope);
            break;
          case 15:
            init15(cx, scope);
            break;
          default:
            init1(cx, scope);
            break;  
        }
    }  

    /**
     * Creates the top-level script object with id 0 and no parent scope; its body is runScript.
     */
    public Director_js_1() 
    {
        super();
        this.id = 0;
    } 

    /**
     * Runs the script from the command line by handing a new id 0 instance and the arguments to
     * OptRuntime.main.
     */
    public static void main(String[] args) {
        OptRuntime.main(new Director_js_1(),args);
    } 

    /**
     * Runs the top-level script with scope serving as both scope and this and with no arguments;
     * runScript never reads args, so the null array is not touched.
     */
    public final Object exec(Context cx, Scriptable scope) {
        return call(cx, scope, scope, null);
    }

    /**
     * Every JavaScript invocation of these functions, whether a plain call, a method call or the
     * body of new Director(vis), arrives here with thisObj set to the receiver.
     */
    public final Object call(Context cx, Scriptable scope,
                             Scriptable thisObj, Object[] args)
    {
        // When no top-level call is active on cx, doTopCall sets one up and calls back into this
        // method, so the switch below runs inside a top call.
        if (!ScriptRuntime.hasTopCall(cx)) {
            return ScriptRuntime.doTopCall(this, cx, scope, thisObj, args);
        }
        // Each id maps to one static body; the function object itself is passed in so the body can
        // reach its parent scope and its enclosing script.
        switch (id) {
          case 1:
            return initDirector(this, cx, scope, thisObj, args);
          case 2:
            return isMoving(this, cx, scope, thisObj, args);
          case 3:
            return togglePlay(this, cx, scope, thisObj, args);
          case 4:
            return play(this, cx, scope, thisObj, args);
          case 5:
            return stop(this, cx, scope, thisObj, args);
          case 6:
            return gotoTick(this, cx, scope, thisObj, args);
          case 7:
            return slowmoTo(this, cx, scope, thisObj, args);
          case 8:
            return loop(this, cx, scope, thisObj, args);
          case 9:
            return loopLater(this, cx, scope, thisObj, args);
          case 10:
            return scheduleLoop(this, cx, scope, thisObj, args);
          case 11:
            return loopAfterDelay(this, cx, scope, thisObj, args);
          case 12:
            return cleanUp(this, cx, scope, thisObj, args);
          case 13:
            return draw(this, cx, scope, thisObj, args);
          case 14:
            return speedUp(this, cx, scope, thisObj, args);
          case 15:
            return slowDown(this, cx, scope, thisObj, args);
          default:
            return runScript(this, cx, scope, thisObj, args);
        }
    }

    /**
     * 150 is Rhino's code for JavaScript 1.5; the runtime uses it as the language version of every
     * id.
     */
    public int getLanguageVersion()
    {
        return 150;
    }

    /**
     * Only id 1 is named; the script, the methods and the closures report an empty name.
     */
    public String getFunctionName()
    {
        switch (id) {
          case 1:
            return "Director";
          case 2:
            return "";
          case 3:
            return "";
          case 4:
            return "";
          case 5:
            return "";
          case 6:
            return "";
          case 7:
            return "";
          case 8:
            return "";
          case 9:
            return "";
          case 10:
            return "";
          case 11:
            return "";
          case 12:
            return "";
          case 13:
            return "";
          case 14:
            return "";
          case 15:
            return "";
          default:
            return "";
        }
    }

    /**
     * Declared parameter counts: one each for Director(vis), gotoTick(time), slowmoTo(time),
     * loop(delay) and draw(urgent), and zero for the rest.
     */
    public int getParamCount()
    {
        switch (id) {
          case 1:
            return 1;
          case 2:
            return 0;
          case 3:
            return 0;
          case 4:
            return 0;
          case 5:
            return 0;
          case 6:
            return 1;
          case 7:
            return 1;
          case 8:
            return 1;
          case 9:
            return 0;
          case 10:
            return 0;
          case 11:
            return 0;
          case 12:
            return 0;
          case 13:
            return 1;
          case 14:
            return 0;
          case 15:
            return 0;
          default:
            return 0;
        }
    }

    /**
     * Parameters plus local variables: loop has 13 slots, its parameter delay and twelve locals;
     * slowmoTo has time plus two locals, gotoTick time plus one, and the script one slot for the
     * name Director.
     */
    public int getParamAndVarCount()
    {
        switch (id) {
          case 1:
            return 1;
          case 2:
            return 0;
          case 3:
            return 0;
          case 4:
            return 0;
          case 5:
            return 0;
          case 6:
            return 2;
          case 7:
            return 3;
          case 8:
            return 13;
          case 9:
            return 0;
          case 10:
            return 0;
          case 11:
            return 0;
          case 12:
            return 0;
          case 13:
            return 1;
          case 14:
            return 0;
          case 15:
            return 0;
          default:
            return 1;
        }
    }

    /**
     * Index 0 is the parameter, or the only variable, and falls to each inner default case; for id
     * 8, indexes 1 to 12 name loop's locals in slot order. Ids without slots return null.
     */
    public String getParamOrVarName(int index)
    {
        switch (id) {
          case 1:
            return "vis";
          case 2:
            return null;
          case 3:
            return null;
          case 4:
            return null;
          case 5:
            return null;
          case 6:
            switch (index) {
            case 1: return "effectiveTime";
            default: return "time";
            }
          case 7:
            switch (index) {
            case 1: return "wasPlaying";
            case 2: return "effectiveTime";
            default: return "time";
            }
          case 8:
            switch (index) {
            case 1: return "newDelay";
            case 2: return "i";
            case 3: return "a";
            case 4: return "repeat";
            case 5: return "lastTime";
            case 6: return "cpuTime";
            case 7: return "goOn";
            case 8: return "delta";
            case 9: return "fps";
            case 10: return "cpu";
            case 11: return "that";
            case 12: return "useMax";
            default: return "delay";
            }
          case 9:
            return null;
          case 10:
            return null;
          case 11:
            return null;
          case 12:
            return null;
          case 13:
            return "urgent";
          case 14:
            return null;
          case 15:
            return null;
          default:
            return "Director";
        }
    }

    /**
     * No slot of any id is a constant, so every index reports false.
     */
    public boolean getParamOrVarConst(int index)
    {
        switch (id) {
          case 1:
            return false;
          case 2:
            return false;
          case 3:
            return false;
          case 4:
            return false;
          case 5:
            return false;
          case 6:
            switch (index) {
            case 1: return false;
            default: return false;
            }
          case 7:
            switch (index) {
            case 1: return false;
            case 2: return false;
            default: return false;
            }
          case 8:
            switch (index) {
            case 1: return false;
            case 2: return false;
            case 3: return false;
            case 4: return false;
            case 5: return false;
            case 6: return false;
            case 7: return false;
            case 8: return false;
            case 9: return false;
            case 10: return false;
            case 11: return false;
            case 12: return false;
            default: return false;
            }
          case 9:
            return false;
          case 10:
            return false;
          case 11:
            return false;
          case 12:
            return false;
          case 13:
            return false;
          case 14:
            return false;
          case 15:
            return false;
          default:
            return false;
        }
    }

/**
 * Top-level body: defines Director in scope, then stores eleven methods on Director.prototype,
 * each a new function object whose enclosing is this script.
 */
private static Object runScript(Director_js_1 function,
                                   Context cx, Scriptable scope, 
                                   Scriptable thisObj, Object[] args)
{
    // Prepares the script for running in scope before any function is defined.
    ScriptRuntime.initScript(function, thisObj, cx, scope, false);
    // initFunction binds id 1 in scope under its function name, Director, which every name lookup
    // of Director below relies on.
    Director_js_1 theDirector = new Director_js_1(scope, cx, 1);
    theDirector.enclosing = function;
    OptRuntime.initFunction(theDirector, 1, scope, cx);
    Object initialResult = Undefined.instance;
    // Director.prototype is looked up again before every assignment, so each method goes onto
    // whatever object Director.prototype is at that moment.
    Object proto = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "Director"), "prototype", cx, scope);
    Director_js_1 isMovingFunc = new Director_js_1(scope, cx, 2);
    isMovingFunc.enclosing = function;
    ScriptRuntime.setObjectProp(proto, "playing", isMovingFunc, cx);
    proto = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "Director"), "prototype", cx, scope);
    Director_js_1 togglePlayFunc = new Director_js_1(scope, cx, 3);
    togglePlayFunc.enclosing = function;
    ScriptRuntime.setObjectProp(proto, "playStop", togglePlayFunc, cx);
    proto = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "Director"), "prototype", cx, scope);
    Director_js_1 playFunc = new Director_js_1(scope, cx, 4);
    playFunc.enclosing = function;
    ScriptRuntime.setObjectProp(proto, "play", playFunc, cx);
    proto = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "Director"), "prototype", cx, scope);
    Director_js_1 stopFunc = new Director_js_1(scope, cx, 5);
    stopFunc.enclosing = function;
    ScriptRuntime.setObjectProp(proto, "stop", stopFunc, cx);
    proto = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "Director"), "prototype", cx, scope);
    Director_js_1 gotoTickFunc = new Director_js_1(scope, cx, 6);
    gotoTickFunc.enclosing = function;
    ScriptRuntime.setObjectProp(proto, "gotoTick", gotoTickFunc, cx);
    proto = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "Director"), "prototype", cx, scope);
    Director_js_1 slowmoToFunc = new Director_js_1(scope, cx, 7);
    slowmoToFunc.enclosing = function;
    ScriptRuntime.setObjectProp(proto, "slowmoTo", slowmoToFunc, cx);
    proto = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "Director"), "prototype", cx, scope);
    Director_js_1 loopFunc = new Director_js_1(scope, cx, 8);
    loopFunc.enclosing = function;
    ScriptRuntime.setObjectProp(proto, "loop", loopFunc, cx);
    proto = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "Director"), "prototype", cx, scope);
    // Ids 9, 10 and 11 are not put on the prototype; loop and scheduleLoop create them per frame.
    Director_js_1 cleanUpFunc = new Director_js_1(scope, cx, 12);
    cleanUpFunc.enclosing = function;
    ScriptRuntime.setObjectProp(proto, "cleanUp", cleanUpFunc, cx);
    proto = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "Director"), "prototype", cx, scope);
    Director_js_1 drawFunc = new Director_js_1(scope, cx, 13);
    drawFunc.enclosing = function;
    ScriptRuntime.setObjectProp(proto, "draw", drawFunc, cx);
    proto = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "Director"), "prototype", cx, scope);
    Director_js_1 speedUpFunc = new Director_js_1(scope, cx, 14);
    speedUpFunc.enclosing = function;
    ScriptRuntime.setObjectProp(proto, "speedUp", speedUpFunc, cx);
    proto = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "Director"), "prototype", cx, scope);
    Director_js_1 slowDownFunc = new Director_js_1(scope, cx, 15);
    slowDownFunc.enclosing = function;
    // The value that setObjectProp returns for the slowDown store becomes the script's result.
    return ScriptRuntime.setObjectProp(proto, "slowDown", slowDownFunc, cx);
}

/**
 * Constructor body for new Director(vis): gives every state property its starting value on the new
 * object, with speed 0 meaning stopped.
 */
private static Object initDirector(Director_js_1 reactiveFunc,
                                 Context cx, Scriptable scope, 
                                 Scriptable thisObj, Object[] args)
{
    Scriptable pscope = reactiveFunc.getParentScope();
    // Pads a missing argument with undefined so args[0] can be read without a bounds check.
    if (args.length < 1) args = ScriptRuntime.padArguments(args, 1);
    Object vis = args[0];
    ScriptRuntime.setObjectProp((Object) thisObj, "speed", OptRuntime.zeroObj, cx);
    // undefined is resolved by name from the parent scope, as in every method here; an undefined
    // lastTime tells loop that no clock reading exists yet, so its first frame advances nothing.
    ScriptRuntime.setObjectProp((Object) thisObj, "lastTime", ScriptRuntime.name(cx, pscope, "undefined"), cx);
    ScriptRuntime.setObjectProp((Object) thisObj, "time", OptRuntime.zeroObj, cx);
    ScriptRuntime.setObjectProp((Object) thisObj, "vis", vis, cx);
    // No method here changes duration; it is the end point used by play and loop and the upper
    // bound passed to Math.clamp.
    ScriptRuntime.setObjectProp((Object) thisObj, "duration", OptRuntime.zeroObj, cx);
    // defaultSpeed is the speed play starts with and the speed loop restores when looping forward
    // out of the lead-in zone; speedUp and slowDown scale it.
    ScriptRuntime.setObjectProp((Object) thisObj, "defaultSpeed", OptRuntime.oneObj, cx);
    ScriptRuntime.setObjectProp((Object) thisObj, "stopAt", ScriptRuntime.name(cx, pscope, "undefined"), cx);
    // cpu is read once from vis.state.config.cpu and used by loop on every frame to choose between
    // a zero-delay timeout and a computed pause, so vis and its state.config must already exist
    // here.
    ScriptRuntime.setObjectProp((Object) thisObj, "cpu",
            ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(vis, "state",
            cx, pscope), "config", cx, pscope), "cpu", cx, pscope), cx);
    ScriptRuntime.setObjectProp((Object) thisObj, "onstate", ScriptRuntime.name(cx, pscope, "undefined"), cx);
    ScriptRuntime.setObjectProp((Object) thisObj, "timeout", ScriptRuntime.name(cx, pscope, "undefined"), cx);
    ScriptRuntime.setObjectProp((Object) thisObj, "frameCounter", ScriptRuntime.name(cx, pscope, "undefined"), cx);
    ScriptRuntime.setObjectProp((Object) thisObj, "frameStart", ScriptRuntime.name(cx, pscope, "undefined"), cx);
    ScriptRuntime.setObjectProp((Object) thisObj, "frameCpu", ScriptRuntime.name(cx, pscope, "undefined"), cx);
    // Returning undefined lets new Director(vis) yield the object just filled in.
    return Undefined.instance;
}

/**
 * Sets up the function with scope as its parent scope; every other initN below has the same body.
 */
private final void init1(Context cx, Scriptable scope)
{
    initScriptFunction(cx, scope);
}

/**
 * Backs Director.prototype.playing: speed strictly equal to 0 means stopped, and any other value,
 * including a negative speed, means playing.
 */
private static Object isMoving(Director_js_1 reactiveFunc,
                                 Context cx, Scriptable scope, 
                                 Scriptable thisObj, Object[] args)
{
    // The scope is fetched but not used; the body needs none.
    reactiveFunc.getParentScope();
    return ScriptRuntime.shallowEq(ScriptRuntime.getObjectProp(thisObj, "speed", cx), OptRuntime.zeroObj)
            ? Boolean.FALSE : Boolean.TRUE;
}

private final void init2(Context cx, Scriptable scope)
{
    initScriptFunction(cx, scope);
}

/**
 * Backs playStop: it asks the object's own playing, stop and play properties, so replacing any of
 * them on the object changes what runs.
 */
private static Object togglePlay(Director_js_1 reactiveFunc,
                                 Context cx, Scriptable scope, 
                                 Scriptable thisObj, Object[] args)
{
    Scriptable pscope = reactiveFunc.getParentScope();
    if (ScriptRuntime.toBoolean(OptRuntime.callProp0(thisObj, "playing", cx, pscope))) {
        OptRuntime.callProp0(thisObj, "stop", cx, pscope);
    } else {
        OptRuntime.callProp0(thisObj, "play", cx, pscope);
    }
    return Undefined.instance;
}

private final void init3(Context cx, Scriptable scope)
{
    initScriptFunction(cx, scope);
}

/**
 * Starts playback unless playing() already reports true, in which case nothing changes.
 */
private static Object play(Director_js_1 reactiveFunc,
                                 Context cx, Scriptable scope, 
                                 Scriptable thisObj, Object[] args)
{
    Scriptable pscope = reactiveFunc.getParentScope();
    if (!ScriptRuntime.toBoolean(OptRuntime.callProp0(thisObj, "playing", cx, pscope))) {
        // Copying defaultSpeed into speed is what makes playing() true for the calls below; a
        // defaultSpeed of 0 leaves the director stopped, and loop then returns at once.
        ScriptRuntime.setObjectProp((Object) thisObj, "speed",
                ScriptRuntime.getObjectProp(thisObj, "defaultSpeed", cx), cx);
        // Without the loop option, play runs forward until time reaches duration; with it, stopAt
        // is cleared so loop does not stop on its own.
        if (!ScriptRuntime.toBoolean(ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(
                ScriptRuntime.getObjectProp(thisObj, "vis", cx), "state", cx, pscope), "options", cx, pscope),
                "loop", cx, pscope))) {
            // restart from the beginning when playing again after the end
            if (ScriptRuntime.shallowEq(ScriptRuntime.getObjectProp(thisObj, "time", cx),
                    ScriptRuntime.getObjectProp(thisObj, "duration", cx))) {
                // The inner setObjectProp returns the value it stored, so this one statement
                // resets both this.time and vis.state.time to 0; the test above is a strict
                // equality with duration.
                ScriptRuntime.setObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj,
                        "vis", cx), "state", cx, pscope), "time",
                        ScriptRuntime.setObjectProp((Object) thisObj, "time", OptRuntime.zeroObj, cx), cx);
            }
            ScriptRuntime.setObjectProp((Object) thisObj, "stopAt",
                    ScriptRuntime.getObjectProp(thisObj, "duration", cx), cx);
        } else {
            // Comparisons with an undefined stopAt are false in loop, so looping playback runs
            // until stop is called.
            ScriptRuntime.setObjectProp((Object) thisObj, "stopAt",
                    ScriptRuntime.name(cx, pscope, "undefined"), cx);
        }
        // onstate is read without a missing-property warning and called only when truthy, after
        // speed is set, so the handler sees the new state.
        if (ScriptRuntime.toBoolean(ScriptRuntime.getObjectPropNoWarn(thisObj, "onstate", cx))) {
            OptRuntime.callProp0(thisObj, "onstate", cx, pscope);
        }
        // Starts the frame chain with loop(0); after construction or stop, lastTime is undefined,
        // so this frame only takes a clock reading, draws and schedules the next frame.
        // lastStoredScriptable must follow getPropFunctionAndThis directly, since it returns the
        // this object that call stored.
        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(thisObj, "loop", cx, pscope),
                ScriptRuntime.lastStoredScriptable(cx), OptRuntime.zeroObj, cx, pscope);
        // Profiling starts after the first frame has been drawn and is ended by stop.
        if (ScriptRuntime.toBoolean(ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(
                ScriptRuntime.getObjectProp(thisObj, "vis", cx), "state", cx, pscope), "options", cx, pscope),
                "profile", cx, pscope))) {
            OptRuntime.callProp0(ScriptRuntime.name(cx, pscope, "console"), "profile", cx, pscope);
        }
    }
    return Undefined.instance;
}

private final void init4(Context cx, Scriptable scope)
{
    initScriptFunction(cx, scope);
}

/**
 * Backs stop, which does nothing when already stopped. The pending timeout is left in place; the
 * next loop call sees speed 0 and returns without scheduling another.
 */
private static Object stop(Director_js_1 reactiveFunc,
                                 Context cx, Scriptable scope, 
                                 Scriptable thisObj, Object[] args)
{
    Scriptable pscope = reactiveFunc.getParentScope();
    if (ScriptRuntime.toBoolean(OptRuntime.callProp0(thisObj, "playing", cx, pscope))) {
        if (ScriptRuntime.toBoolean(ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(
                ScriptRuntime.getObjectProp(thisObj, "vis", cx), "state", cx, pscope), "options", cx, pscope),
                "profile", cx, pscope))) {
            OptRuntime.callProp0(ScriptRuntime.name(cx, pscope, "console"), "profileEnd", cx, pscope);
        }
        // Writing 0 is what makes playing() false and what makes later loop calls skip their
        // frame.
        ScriptRuntime.setObjectProp((Object) thisObj, "speed", OptRuntime.zeroObj, cx);
        // Clearing lastTime makes the next start begin with a frame that measures no elapsed time,
        // so the pause is not counted as playback.
        ScriptRuntime.setObjectProp((Object) thisObj, "lastTime", ScriptRuntime.name(cx, pscope, "undefined"), cx);
        // onstate fires after speed and lastTime have changed, matching the order in play.
        if (ScriptRuntime.toBoolean(ScriptRuntime.getObjectPropNoWarn(thisObj, "onstate", cx))) {
            OptRuntime.callProp0(thisObj, "onstate", cx, pscope);
        }
    }
    return Undefined.instance;
}

private final void init5(Context cx, Scriptable scope)
{
    initScriptFunction(cx, scope);
}

/**
 * Backs gotoTick(time): stops playback and jumps to the target, redrawing only when vis.state.time
 * actually changes.
 */
private static Object gotoTick(Director_js_1 reactiveFunc,
                                 Context cx, Scriptable scope, 
                                 Scriptable thisObj, Object[] args)
{
    Scriptable pscope = reactiveFunc.getParentScope();
    if (args.length < 1) args = ScriptRuntime.padArguments(args, 1);
    Object time = args[0];
    Object effectiveTime = Undefined.instance;
    // Stopping first sets speed to 0, so a pending frame does nothing and cannot move time away
    // from the new position.
    OptRuntime.callProp0(thisObj, "stop", cx, pscope);
    // The target, 0 and duration are passed to Math.clamp, resolved from the Math object in scope
    // at each call, and its result becomes effectiveTime.
    effectiveTime = OptRuntime.callN(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, pscope, "Math"),
            "clamp", cx, pscope), ScriptRuntime.lastStoredScriptable(cx),
            new Object[] { time, OptRuntime.zeroObj, ScriptRuntime.getObjectProp(thisObj, "duration", cx) },
            cx, pscope);
    // Any fade left from looping is removed even when the time does not change.
    ScriptRuntime.setObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj, "vis", cx),
            "state", cx, pscope), "fade", ScriptRuntime.name(cx, pscope, "undefined"), cx);
    // Strict comparison; when the target equals the drawn time, neither this.time nor
    // vis.state.time is written and vis.draw is not called.
    if (!ScriptRuntime.shallowEq(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(
            thisObj, "vis", cx), "state", cx, pscope), "time", cx, pscope), effectiveTime)) {
        // The inner store returns effectiveTime, so this.time and vis.state.time get the same
        // value.
        ScriptRuntime.setObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj, "vis", cx),
                "state", cx, pscope), "time",
                ScriptRuntime.setObjectProp((Object) thisObj, "time", effectiveTime, cx), cx);
        OptRuntime.callProp0(ScriptRuntime.getObjectProp(thisObj, "vis", cx), "draw", cx, pscope);
    }
    return Undefined.instance;
}

private final void init6(Context cx, Scriptable scope)
{
    initScriptFunction(cx, scope);
}

/**
 * Backs slowmoTo(time): plays at speed 1 or -1 toward the clamped target and lets loop stop there
 * through stopAt.
 */
private static Object slowmoTo(Director_js_1 reactiveFunc,
                                 Context cx, Scriptable scope, 
                                 Scriptable thisObj, Object[] args)
{
    Scriptable pscope = reactiveFunc.getParentScope();
    if (args.length < 1) args = ScriptRuntime.padArguments(args, 1);
    Object time = args[0];
    Object wasPlaying = Undefined.instance;
    Object effectiveTime = wasPlaying;
    effectiveTime = OptRuntime.callN(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, pscope, "Math"),
            "clamp", cx, pscope), ScriptRuntime.lastStoredScriptable(cx),
            new Object[] { time, OptRuntime.zeroObj, ScriptRuntime.getObjectProp(thisObj, "duration", cx) },
            cx, pscope);
    if (!ScriptRuntime.shallowEq(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(
            thisObj, "vis", cx), "state", cx, pscope), "time", cx, pscope), effectiveTime)) {
        // stopAt is set before speed, so a frame chain that is already running sees both on its
        // next frame and stops at the target.
        ScriptRuntime.setObjectProp((Object) thisObj, "stopAt", effectiveTime, cx);
        // playing() must be read before speed is written below, since it only looks at speed.
        wasPlaying = OptRuntime.callProp0(thisObj, "playing", cx, pscope);
        // play backwards when the target lies before the current time
        if (!ScriptRuntime.cmp_LT(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(
                thisObj, "vis", cx), "state", cx, pscope), "time", cx, pscope), effectiveTime)) {
            // Equality was excluded above, so the target is strictly before the drawn time here
            // and playback runs at -1 whatever defaultSpeed is.
            ScriptRuntime.setObjectProp((Object) thisObj, "speed", OptRuntime.minusOneObj, cx);
        } else {
            // Forward speed is exactly 1, wrapped as a double; neither branch uses defaultSpeed.
            ScriptRuntime.setObjectProp((Object) thisObj, "speed",
                    OptRuntime.wrapDouble(ScriptRuntime.toNumber(OptRuntime.oneObj)), cx);
        }
        // Only a director that was stopped needs onstate and a new loop(0); a running one picks up
        // the new speed and stopAt on its next frame.
        if (!ScriptRuntime.toBoolean(wasPlaying)) {
            if (ScriptRuntime.toBoolean(ScriptRuntime.getObjectPropNoWarn(thisObj, "onstate", cx))) {
                OptRuntime.callProp0(thisObj, "onstate", cx, pscope);
            }
            OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(thisObj, "loop", cx, pscope),
                    ScriptRuntime.lastStoredScriptable(cx), OptRuntime.zeroObj, cx, pscope);
        }
    }
    return Undefined.instance;
}

private final void init7(Context cx, Scriptable scope)
{
    initScriptFunction(cx, scope);
}

/**
 * One frame: advances time from the wall clock, applies the loop and stop rules, sets the fade,
 * draws vis and schedules the next frame. Its locals live in an activation object because the
 * closures it creates read that, delay and newDelay from it.
 */
private static Object loop(Director_js_1 reactiveFunc,
                                 Context cx, Scriptable scope, 
                                 Scriptable thisObj, Object[] args)
{
    // Entering the activation is paired with the exit in the finally block, so cx is restored even
    // when a call inside throws.
    Scriptable activation = ScriptRuntime.createFunctionActivation(reactiveFunc, reactiveFunc.getParentScope(), args);
    ScriptRuntime.enterActivationFunction(cx, activation);
    try {
        Object[] emptyArray = ScriptRuntime.emptyArgs;
        // A speed strictly equal to 0 skips the whole frame, including drawing and rescheduling;
        // this is how stop ends the chain of timeouts.
        if (!ScriptRuntime.shallowEq(ScriptRuntime.getObjectProp(thisObj, "speed", cx), OptRuntime.zeroObj)) {
            // The local lastTime keeps the previous frame's clock reading before this.lastTime is
            // overwritten with the current time in milliseconds.
            ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "lastTime"),
                    ScriptRuntime.getObjectProp(thisObj, "lastTime", cx), cx, activation, "lastTime");
            ScriptRuntime.setObjectProp((Object) thisObj, "lastTime",
                    OptRuntime.callProp0(ScriptRuntime.newObject(ScriptRuntime.name(cx, activation, "Date"),
                    cx, activation, emptyArray), "getTime", cx, activation), cx);
            // With no previous reading, as on the first frame after play or slowmoTo from a stop,
            // nothing is advanced this frame.
            if (!ScriptRuntime.shallowEq(ScriptRuntime.name(cx, activation, "lastTime"),
                    ScriptRuntime.name(cx, activation, "undefined"))) {
                // Wall time since the previous frame minus the delay that frame asked for:
                // readings 1000 and 1030 with delay 20 give a cpuTime of 10 ms.
                ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "cpuTime"),
                        OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(thisObj, "lastTime", cx))
                        - ScriptRuntime.toNumber(ScriptRuntime.name(cx, activation, "lastTime"))
                        - ScriptRuntime.toNumber(ScriptRuntime.name(cx, activation, "delay"))), cx, activation, "cpuTime");
                // advance the time; when looping, a step crossing an end is split and the rest repeated
                do {
                    // Seconds of animation time for the part of the frame not yet used: 30 ms at
                    // speed 1.5 give a = 0.045, and a negative speed gives a negative a.
                    ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "a"),
                            OptRuntime.wrapDouble((ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(thisObj, "lastTime", cx))
                            - ScriptRuntime.toNumber(ScriptRuntime.name(cx, activation, "lastTime")))
                            * ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(thisObj, "speed", cx))
                            * ScriptRuntime.toNumber(MS_TO_SECONDS)), cx, activation, "a");
                    // i and repeat are reset on every pass, since the branches below set them only
                    // when the step reaches a boundary.
                    ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "i"),
                            ScriptRuntime.name(cx, activation, "undefined"), cx, activation, "i");
                    ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "repeat"), Boolean.FALSE, cx,
                            activation, "repeat");
                    // Without the loop option, time simply grows by a. A zero step is also kept
                    // out of the wrap rules, where a zero i could match it and the lastTime shift
                    // below would then divide by it.
                    if (ScriptRuntime.toBoolean(ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(
                            ScriptRuntime.getObjectProp(thisObj, "vis", cx), "state", cx, activation), "options", cx,
                            activation), "loop", cx, activation))
                            && !ScriptRuntime.shallowEq(ScriptRuntime.name(cx, activation, "a"), OptRuntime.zeroObj)) {
                        Object speedValue = ScriptRuntime.getObjectProp(thisObj, "speed", cx);
                        // Backward branch, taken when speed is not above 0.
                        if (!ScriptRuntime.cmp_LT(OptRuntime.zeroObj, speedValue)) {
                            Object timeValue = ScriptRuntime.getObjectProp(thisObj, "time", cx);
                            if (!ScriptRuntime.cmp_LT(ScriptRuntime.getObjectProp(thisObj, "duration", cx), timeValue)) {
                                Object latestTime = ScriptRuntime.getObjectProp(thisObj, "time", cx);
                                // At or before 0 going backward: i is the distance down to -1.5,
                                // the bottom of the lead-in zone; at time -0.5, i is -1.0.
                                if (!ScriptRuntime.cmp_LT(OptRuntime.zeroObj, latestTime)) {
                                    ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "i"),
                                            OptRuntime.wrapDouble(ScriptRuntime.toNumber(NEG_STEP)
                                            - ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(thisObj, "time", cx))),
                                            cx, activation, "i");
                                    Object limit = ScriptRuntime.name(cx, activation, "i");
                                    // i and a are both negative, so a <= i means the step reaches
                                    // or passes -1.5; time then jumps to duration + 1.5, the top
                                    // of the zone past the end, and speed is left as it is.
                                    // Example: time -1.4 and a -0.2 give i -0.1 and a wrap.
                                    if (ScriptRuntime.cmp_LE(ScriptRuntime.name(cx, activation, "a"), limit)) {
                                        ScriptRuntime.setObjectProp((Object) thisObj, "time",
                                                ScriptRuntime.add(ScriptRuntime.getObjectProp(thisObj, "duration", cx),
                                                STEP, cx), cx);
                                        ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "repeat"),
                                                Boolean.TRUE, cx, activation, "repeat");
                                    }
                                } else {
                                    // Inside 0 to duration going backward: i is the distance down
                                    // to 0.
                                    ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "i"),
                                            OptRuntime.wrapDouble(-ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(thisObj,
                                            "time", cx))), cx, activation, "i");
                                    Object limit = ScriptRuntime.name(cx, activation, "i");
                                    // When the step reaches 0, time stops exactly at 0 and speed
                                    // becomes -1, so the lead-in zone is crossed at unit speed.
                                    // Example: time 0.02 and a -0.05 give i -0.02, time 0 and a
                                    // repeat for the remaining -0.03.
                                    if (ScriptRuntime.cmp_LE(ScriptRuntime.name(cx, activation, "a"), limit)) {
                                        ScriptRuntime.setObjectProp((Object) thisObj, "time",
                                                ScriptRuntime.add(ScriptRuntime.getObjectProp(thisObj, "time", cx),
                                                ScriptRuntime.name(cx, activation, "i"), cx), cx);
                                        ScriptRuntime.setObjectProp((Object) thisObj, "speed", OptRuntime.minusOneObj, cx);
                                        ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "repeat"),
                                                Boolean.TRUE, cx, activation, "repeat");
                                    }
                                }
                            } else {
                                // This handles a backward step starting past the end. Reaching
                                // duration switches to -defaultSpeed for the rest of the frame.
                                ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "i"),
                                        OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(thisObj,
                                        "duration", cx))
                                        - ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(thisObj, "time", cx))),
                                        cx, activation, "i");
                                Object limit = ScriptRuntime.name(cx, activation, "i");
                                if (ScriptRuntime.cmp_LE(ScriptRuntime.name(cx, activation, "a"), limit)) {
                                    ScriptRuntime.setObjectProp((Object) thisObj, "time",
                                            ScriptRuntime.add(ScriptRuntime.getObjectProp(thisObj, "time", cx),
                                            ScriptRuntime.name(cx, activation, "i"), cx), cx);
                                    ScriptRuntime.setObjectProp((Object) thisObj, "speed",
                                            OptRuntime.wrapDouble(-ScriptRuntime.toNumber(
                                            ScriptRuntime.getObjectProp(thisObj, "defaultSpeed", cx))), cx);
                                    ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "repeat"),
                                            Boolean.TRUE, cx, activation, "repeat");
                                }
                            }
                        } else if (!ScriptRuntime.cmp_LT(ScriptRuntime.getObjectProp(thisObj, "time", cx),
                                OptRuntime.zeroObj)) {
                            // Forward branch at or past 0. From duration on, i is the distance up
                            // to duration + 1.5, and a step that reaches it sends time to -1.5.
                            if (!ScriptRuntime.cmp_LT(ScriptRuntime.getObjectProp(thisObj, "time", cx),
                                    ScriptRuntime.getObjectProp(thisObj, "duration", cx))) {
                                ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "i"),
                                        OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.add(
                                        ScriptRuntime.getObjectProp(thisObj, "duration", cx), STEP, cx))
                                        - ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(thisObj, "time", cx))),
                                        cx, activation, "i");
                                if (ScriptRuntime.cmp_LE(ScriptRuntime.name(cx, activation, "i"),
                                        ScriptRuntime.name(cx, activation, "a"))) {
                                    // The jump sets -1.5 without adding i; the lastTime shift
                                    // below still charges the wall time that i used.
                                    ScriptRuntime.setObjectProp((Object) thisObj, "time", NEG_STEP, cx);
                                    ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "repeat"),
                                            Boolean.TRUE, cx, activation, "repeat");
                                }
                            } else {
                                // Inside 0 to duration going forward: i is the distance up to
                                // duration.
                                ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "i"),
                                        OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(thisObj,
                                        "duration", cx))
                                        - ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(thisObj, "time", cx))),
                                        cx, activation, "i");
                                if (ScriptRuntime.cmp_LE(ScriptRuntime.name(cx, activation, "i"),
                                        ScriptRuntime.name(cx, activation, "a"))) {
                                    ScriptRuntime.setObjectProp((Object) thisObj, "time",
                                            ScriptRuntime.add(ScriptRuntime.getObjectProp(thisObj, "time", cx),
                                            ScriptRuntime.name(cx, activation, "i"), cx), cx);
                                    // Crossing duration sets speed to exactly 1 for the zone past
                                    // the end. Example: duration 10, time 9.96 and a 0.1 give i
                                    // 0.04, time 10 and a repeat for the remaining 0.06.
                                    ScriptRuntime.setObjectProp((Object) thisObj, "speed", OptRuntime.oneObj, cx);
                                    ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "repeat"),
                                            Boolean.TRUE, cx, activation, "repeat");
                                }
                            }
                        } else {
                            // Forward in the lead-in zone below 0: i is the distance up to 0,
                            // where speed goes back to defaultSpeed. Example: time -0.3 and a 0.5
                            // give i 0.3, time 0 and a repeat.
                            ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "i"),
                                    OptRuntime.wrapDouble(-ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(thisObj,
                                    "time", cx))), cx, activation, "i");
                            if (ScriptRuntime.cmp_LE(ScriptRuntime.name(cx, activation, "i"),
                                    ScriptRuntime.name(cx, activation, "a"))) {
                                ScriptRuntime.setObjectProp((Object) thisObj, "time",
                                        ScriptRuntime.add(ScriptRuntime.getObjectProp(thisObj, "time", cx),
                                        ScriptRuntime.name(cx, activation, "i"), cx), cx);
                                ScriptRuntime.setObjectProp((Object) thisObj, "speed",
                                        ScriptRuntime.getObjectProp(thisObj, "defaultSpeed", cx), cx);
                                ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "repeat"),
                                        Boolean.TRUE, cx, activation, "repeat");
                            }
                        }
                    }
                    // Without a boundary the whole step is added to time and the do loop ends.
                    if (!ScriptRuntime.toBoolean(ScriptRuntime.name(cx, activation, "repeat"))) {
                        ScriptRuntime.setObjectProp((Object) thisObj, "time",
                                ScriptRuntime.add(ScriptRuntime.getObjectProp(thisObj, "time", cx),
                                ScriptRuntime.name(cx, activation, "a"), cx), cx);
                    } else {
                        // After a split, the local lastTime moves forward by the share i/a of the
                        // remaining wall time, so the next pass computes a only for the rest and
                        // with any new speed. Example: 100 ms left, i 0.04 and a 0.1 move lastTime
                        // by 40 ms, leaving 60 ms.
                        ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "lastTime"),
                                ScriptRuntime.add(ScriptRuntime.name(cx, activation, "lastTime"),
                                OptRuntime.wrapDouble((ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(thisObj,
                                "lastTime", cx))
                                - ScriptRuntime.toNumber(ScriptRuntime.name(cx, activation, "lastTime")))
                                * (ScriptRuntime.toNumber(ScriptRuntime.name(cx, activation, "i"))
                                / ScriptRuntime.toNumber(ScriptRuntime.name(cx, activation, "a")))), cx),
                                cx, activation, "lastTime");
                    }
                } while (ScriptRuntime.toBoolean(ScriptRuntime.name(cx, activation, "repeat")));
            } else {
                // An undefined cpuTime later forces the zero-delay reschedule and keeps this frame
                // out of the debug statistics.
                ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "cpuTime"),
                        ScriptRuntime.name(cx, activation, "undefined"), cx, activation, "cpuTime");
            }
            // goOn turns false only when this frame reaches stopAt; it decides whether statistics
            // and the next timeout follow.
            ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "goOn"), Boolean.TRUE, cx, activation, "goOn");
            // Playback at speed 0 or above is checked against stopAt only when speed is above 0;
            // in both directions time is set to stopAt exactly before stop is called.
            if (!ScriptRuntime.cmp_LT(ScriptRuntime.getObjectProp(thisObj, "speed", cx), OptRuntime.zeroObj)) {
                Object speedValue = ScriptRuntime.getObjectProp(thisObj, "speed", cx);
                if (ScriptRuntime.cmp_LT(OptRuntime.zeroObj, speedValue)) {
                    Object timeValue = ScriptRuntime.getObjectProp(thisObj, "time", cx);
                    // With stopAt undefined, as in looping play, this comparison is false and the
                    // frame goes on.
                    if (ScriptRuntime.cmp_LE(ScriptRuntime.getObjectProp(thisObj, "stopAt", cx), timeValue)) {
                        ScriptRuntime.setObjectProp((Object) thisObj, "time",
                                ScriptRuntime.getObjectProp(thisObj, "stopAt", cx), cx);
                        ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "goOn"), Boolean.FALSE, cx,
                                activation, "goOn");
                        // stop sets speed to 0 and clears lastTime; this frame still draws below
                        // but schedules nothing further.
                        OptRuntime.callProp0(thisObj, "stop", cx, activation);
                    }
                }
            } else if (ScriptRuntime.cmp_LE(ScriptRuntime.getObjectProp(thisObj, "time", cx),
                    ScriptRuntime.getObjectProp(thisObj, "stopAt", cx))) {
                // Backward playback, as from slowmoTo, stops once time falls to or below stopAt.
                ScriptRuntime.setObjectProp((Object) thisObj, "time",
                        ScriptRuntime.getObjectProp(thisObj, "stopAt", cx), cx);
                ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "goOn"), Boolean.FALSE, cx,
                        activation, "goOn");
                OptRuntime.callProp0(thisObj, "stop", cx, activation);
            }
            // while looping, fade through black and white around the wrap point
            setFade: {
                // Only the loop option produces a fade; without it vis.state.fade is cleared on
                // every frame.
                if (ScriptRuntime.toBoolean(ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(
                        ScriptRuntime.getObjectProp(thisObj, "vis", cx), "state", cx, activation), "options", cx,
                        activation), "loop", cx, activation))) {
                    // Times inside 0 to duration need no fade, and the labelled break skips the
                    // colour computation.
                    if (!ScriptRuntime.cmp_LT(ScriptRuntime.getObjectProp(thisObj, "time", cx), OptRuntime.zeroObj)) {
                        Object timeValue = ScriptRuntime.getObjectProp(thisObj, "time", cx);
                        if (!ScriptRuntime.cmp_LT(ScriptRuntime.getObjectProp(thisObj, "duration", cx), timeValue)) {
                            ScriptRuntime.setObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj,
                                    "vis", cx), "state", cx, activation), "fade",
                                    ScriptRuntime.name(cx, activation, "undefined"), cx);
                            break setFade;
                        }
                    }
                    // Times from -1 up, and everything past duration, fall in here; only times
                    // below -1 take the last branch.
                    if (!ScriptRuntime.cmp_LT(ScriptRuntime.getObjectProp(thisObj, "time", cx), OptRuntime.minusOneObj)) {
                        if (!ScriptRuntime.cmp_LT(ScriptRuntime.getObjectProp(thisObj, "time", cx), OptRuntime.zeroObj)) {
                            Object timeValue = ScriptRuntime.getObjectProp(thisObj, "time", cx);
                            // Up to 1 s past the end the overlay is black with alpha rising from 0
                            // to 1: 0.25 s past the end gives rgba(0,0,0,0.25).
                            if (!ScriptRuntime.cmp_LT(ScriptRuntime.add(ScriptRuntime.getObjectProp(thisObj,
                                    "duration", cx), OptRuntime.oneObj, cx), timeValue)) {
                                ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "i"), OptRuntime.zeroObj,
                                        cx, activation, "i");
                                ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "a"),
                                        OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(thisObj,
                                        "time", cx))
                                        - ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(thisObj, "duration", cx))),
                                        cx, activation, "a");
                            } else {
                                // From 1 to 1.5 s past the end the overlay is opaque and brightens
                                // from black: 1.5 s past gives Math.round(255 * 0.5) = 128.
                                ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "i"),
                                        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx,
                                        activation, "Math"), "round", cx, activation),
                                        ScriptRuntime.lastStoredScriptable(cx),
                                        OptRuntime.wrapDouble(ScriptRuntime.toNumber(MAX_COLOR)
                                        * (ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(thisObj, "time", cx))
                                        - ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(thisObj, "duration", cx))
                                        - ScriptRuntime.toNumber(OptRuntime.oneObj))), cx, activation),
                                        cx, activation, "i");
                                ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "a"), OptRuntime.oneObj,
                                        cx, activation, "a");
                            }
                        } else {
                            // From -1 to 0 the overlay is white with alpha falling from 1 to 0:
                            // time -0.4 gives rgba(255,255,255,0.4).
                            ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "i"), MAX_COLOR, cx,
                                    activation, "i");
                            ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "a"),
                                    OptRuntime.wrapDouble(-ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(thisObj,
                                    "time", cx))), cx, activation, "a");
                        }
                    } else {
                        // Below -1 the overlay is opaque grey rising from 128 at -1.5 to 255 at
                        // -1, so it starts at the grey reached just before the jump from duration
                        // + 1.5.
                        ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "i"),
                                OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx,
                                activation, "Math"), "round", cx, activation),
                                ScriptRuntime.lastStoredScriptable(cx),
                                OptRuntime.wrapDouble(ScriptRuntime.toNumber(MAX_COLOR)
                                * ScriptRuntime.toNumber(ScriptRuntime.add(TWO,
                                ScriptRuntime.getObjectProp(thisObj, "time", cx), cx))), cx, activation),
                                cx, activation, "i");
                        ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "a"), OptRuntime.oneObj,
                                cx, activation, "a");
                    }
                    // Builds an rgba(...) colour string from i and a by string concatenation; i
                    // and a reuse the stepping locals, whose earlier values are no longer needed
                    // here.
                    ScriptRuntime.setObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj,
                            "vis", cx), "state", cx, activation), "fade",
                            ScriptRuntime.add(ScriptRuntime.add(ScriptRuntime.add(ScriptRuntime.add(ScriptRuntime.add(
                            ScriptRuntime.add(ScriptRuntime.add((Object) ScriptRuntime.add("rgba(",
                            ScriptRuntime.name(cx, activation, "i")), ","),
                            ScriptRuntime.name(cx, activation, "i"), cx), ","),
                            ScriptRuntime.name(cx, activation, "i"), cx), ","),
                            ScriptRuntime.name(cx, activation, "a"), cx), ")"), cx);
                } else {
                    ScriptRuntime.setObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj,
                            "vis", cx), "state", cx, activation), "fade",
                            ScriptRuntime.name(cx, activation, "undefined"), cx);
                }
            }
            // vis.state.time gets the result of Math.clamp(time, 0, duration), while this.time
            // keeps its values in the zones around that range; the fade is what shows those zones.
            ScriptRuntime.setObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj, "vis", cx),
                    "state", cx, activation), "time",
                    OptRuntime.callN(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, activation, "Math"),
                    "clamp", cx, activation), ScriptRuntime.lastStoredScriptable(cx),
                    new Object[] { ScriptRuntime.getObjectProp(thisObj, "time", cx), OptRuntime.zeroObj,
                    ScriptRuntime.getObjectProp(thisObj, "duration", cx) }, cx, activation), cx);
            // vis.draw runs on every frame that passed the speed test, including the frame that
            // reached stopAt.
            OptRuntime.callProp0(ScriptRuntime.getObjectProp(thisObj, "vis", cx), "draw", cx, activation);
            // A frame that reached stopAt neither counts statistics nor schedules another frame.
            if (ScriptRuntime.toBoolean(ScriptRuntime.name(cx, activation, "goOn"))) {
                // Statistics count only frames with a measured cpuTime, and only with the debug
                // option.
                if (ScriptRuntime.toBoolean(ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(
                        ScriptRuntime.getObjectProp(thisObj, "vis", cx), "state", cx, activation), "options", cx,
                        activation), "debug", cx, activation))
                        && !ScriptRuntime.shallowEq(ScriptRuntime.name(cx, activation, "cpuTime"),
                        ScriptRuntime.name(cx, activation, "undefined"))) {
                    if (ScriptRuntime.shallowEq(ScriptRuntime.getObjectProp(thisObj, "frameStart", cx),
                            ScriptRuntime.name(cx, activation, "undefined"))) {
                        // The first counted frame starts the window at the previous clock reading,
                        // the local lastTime, so this frame's own interval lies inside it.
                        ScriptRuntime.setObjectProp((Object) thisObj, "frameStart",
                                ScriptRuntime.name(cx, activation, "lastTime"), cx);
                        ScriptRuntime.setObjectProp((Object) thisObj, "frameCounter", OptRuntime.zeroObj, cx);
                        ScriptRuntime.setObjectProp((Object) thisObj, "frameCpu", OptRuntime.zeroObj, cx);
                    }
                    // Adds one to frameCounter.
                    ScriptRuntime.propIncrDecr(thisObj, "frameCounter", cx, 2);
                    ScriptRuntime.setObjectProp((Object) thisObj, "frameCpu",
                            ScriptRuntime.add(ScriptRuntime.getObjectProp(thisObj, "frameCpu", cx),
                            ScriptRuntime.name(cx, activation, "cpuTime"), cx), cx);
                    Object lastTimeValue = ScriptRuntime.getObjectProp(thisObj, "lastTime", cx);
                    // report frame rate and cpu load in the page title once per second
                    if (ScriptRuntime.cmp_LE(ScriptRuntime.add(ScriptRuntime.getObjectProp(thisObj, "frameStart", cx),
                            MS_PER_SECOND, cx), lastTimeValue)) {
                        // Length of the window in ms, at least 1000 once the test above has
                        // passed.
                        ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "delta"),
                                OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(thisObj,
                                "lastTime", cx))
                                - ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(thisObj, "frameStart", cx))),
                                cx, activation, "delta");
                        // Example: 60 frames in 1200 ms give Math.round(1000 * 60 / 1200) = 50
                        // fps.
                        ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "fps"),
                                OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx,
                                activation, "Math"), "round", cx, activation),
                                ScriptRuntime.lastStoredScriptable(cx),
                                OptRuntime.wrapDouble(ScriptRuntime.toNumber(MS_PER_SECOND)
                                * ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(thisObj, "frameCounter", cx))
                                / ScriptRuntime.toNumber(ScriptRuntime.name(cx, activation, "delta"))),
                                cx, activation), cx, activation, "fps");
                        // 300 ms of cpuTime in the same 1200 ms give Math.round(100 * 300 / 1200)
                        // = 25, so the title reads "50 fps @ 25% cpu".
                        ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "cpu"),
                                OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx,
                                activation, "Math"), "round", cx, activation),
                                ScriptRuntime.lastStoredScriptable(cx),
                                OptRuntime.wrapDouble(ScriptRuntime.toNumber(PERCENT)
                                * ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(thisObj, "frameCpu", cx))
                                / ScriptRuntime.toNumber(ScriptRuntime.name(cx, activation, "delta"))),
                                cx, activation), cx, activation, "cpu");
                        ScriptRuntime.setObjectProp(ScriptRuntime.name(cx, activation, "document"), "title",
                                ScriptRuntime.add(ScriptRuntime.add(ScriptRuntime.add(ScriptRuntime.name(cx,
                                activation, "fps"), " fps @ "), ScriptRuntime.name(cx, activation, "cpu"), cx),
                                "% cpu"), cx);
                        // The next window starts at this frame's clock reading, with both sums
                        // reset.
                        ScriptRuntime.setObjectProp((Object) thisObj, "frameStart",
                                ScriptRuntime.getObjectProp(thisObj, "lastTime", cx), cx);
                        ScriptRuntime.setObjectProp((Object) thisObj, "frameCounter", OptRuntime.zeroObj, cx);
                        ScriptRuntime.setObjectProp((Object) thisObj, "frameCpu", OptRuntime.zeroObj, cx);
                    }
                }
                // that holds the director so the closures scheduled below can call loop on it by
                // name.
                ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "that"), thisObj, cx, activation, "that");
                // go on at full speed unless a cpu share between 0 and 1 asks for a pause
                Scriptable useMaxRef = ScriptRuntime.bind(cx, activation, "useMax");
                // useMax is true when cpu is 0 or less, above 1, or when this frame has no
                // cpuTime; each later test runs only while the earlier ones are false.
                Boolean useMax = ScriptRuntime.cmp_LE(ScriptRuntime.getObjectProp(thisObj, "cpu", cx),
                        OptRuntime.zeroObj) ? Boolean.TRUE : Boolean.FALSE;
                if (!ScriptRuntime.toBoolean(useMax)) {
                    Object cpuValue = ScriptRuntime.getObjectProp(thisObj, "cpu", cx);
                    useMax = ScriptRuntime.cmp_LT(OptRuntime.oneObj, cpuValue) ? Boolean.TRUE : Boolean.FALSE;
                }
                if (!ScriptRuntime.toBoolean(useMax)) {
                    useMax = ScriptRuntime.shallowEq(ScriptRuntime.name(cx, activation, "cpuTime"),
                            ScriptRuntime.name(cx, activation, "undefined")) ? Boolean.TRUE : Boolean.FALSE;
                }
                ScriptRuntime.setName(useMaxRef, useMax, cx, activation, "useMax");
                // A pause is computed only when useMax is false, so the conditional below takes
                // its Math.ceil side.
                if (!ScriptRuntime.toBoolean(ScriptRuntime.name(cx, activation, "useMax"))) {
                    // The pause makes this frame's work the cpu share of the whole cycle: cpuTime
                    // 10 ms and cpu 0.25 give Math.ceil(10 / 0.25 - 10) = 30 ms.
                    ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "newDelay"),
                            ScriptRuntime.toBoolean(ScriptRuntime.name(cx, activation, "useMax"))
                            ? OptRuntime.zeroObj
                            : OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx,
                            activation, "Math"), "ceil", cx, activation), ScriptRuntime.lastStoredScriptable(cx),
                            OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.name(cx, activation, "cpuTime"))
                            / ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(thisObj, "cpu", cx))
                            - ScriptRuntime.toNumber(ScriptRuntime.name(cx, activation, "cpuTime"))),
                            cx, activation), cx, activation, "newDelay");
                    // setTimeout and its window object are fetched before the closure is built,
                    // since lastStoredScriptable returns the this of the latest
                    // getPropFunctionAndThis.
                    Callable setTimeout = ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, activation,
                            "window"), "setTimeout", cx, activation);
                    Scriptable windowObj = ScriptRuntime.lastStoredScriptable(cx);
                    // The id 10 closure gets this activation as its parent scope, so it sees this
                    // frame's that and newDelay; after a zero timeout it sets the timeout for
                    // newDelay.
                    Director_js_1 scheduleLoopFunc = new Director_js_1(activation, cx, 10);
                    scheduleLoopFunc.enclosing = reactiveFunc.enclosing;
                    // Storing the handle lets cleanUp and draw(urgent) cancel the pending frame;
                    // scheduleLoop later overwrites it with the handle of the delayed timeout.
                    ScriptRuntime.setObjectProp((Object) thisObj, "timeout",
                            OptRuntime.call2(setTimeout, windowObj, scheduleLoopFunc, OptRuntime.zeroObj, cx,
                            activation), cx);
                } else {
                    // Full-speed path: that is read from the activation, where it was set to
                    // thisObj above, and the handle is stored on it.
                    Object that = ScriptRuntime.name(cx, activation, "that");
                    Callable setTimeout = ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, activation,
                            "window"), "setTimeout", cx, activation);
                    Scriptable windowObj = ScriptRuntime.lastStoredScriptable(cx);
                    // The id 9 closure calls that.loop with this frame's delay after a zero
                    // timeout.
                    Director_js_1 loopLaterFunc = new Director_js_1(activation, cx, 9);
                    loopLaterFunc.enclosing = reactiveFunc.enclosing;
                    ScriptRuntime.setObjectProp(that, "timeout",
                            OptRuntime.call2(setTimeout, windowObj, loopLaterFunc, OptRuntime.zeroObj, cx,
                            activation), cx);
                }
            }
        }
    } finally { ScriptRuntime.exitActivationFunction(cx); }
    // Frames return undefined; their effects are on this object, vis.state and the stored timeout.
    return Undefined.instance;
}

private final void init8(Context cx, Scriptable scope)
{
    initScriptFunction(cx, scope);
}

/**
 * Body of the zero-delay closure: calls loop on the director saved as that and passes on the delay
 * the scheduling frame received, which the next frame subtracts when it measures cpuTime.
 */
private static Object loopLater(Director_js_1 reactiveFunc,
                                 Context cx, Scriptable scope, 
                                 Scriptable thisObj, Object[] args)
{
    Scriptable pscope = reactiveFunc.getParentScope();
    // that and delay resolve through the parent scope to the activation of the loop call that
    // created this closure.
    OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, pscope, "that"), "loop", cx,
            pscope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.name(cx, pscope, "delay"), cx, pscope);
    return Undefined.instance;
}

private final void init9(Context cx, Scriptable scope)
{
    initScriptFunction(cx, scope);
}

/**
 * First hop of the delayed path: runs after a zero timeout and schedules the id 11 closure after
 * newDelay milliseconds.
 */
private static Object scheduleLoop(Director_js_1 reactiveFunc,
                                 Context cx, Scriptable scope, 
                                 Scriptable thisObj, Object[] args)
{
    // With no parameters or locals, the activation only adds a scope level; that and newDelay
    // still resolve through it to the loop call's activation.
    Scriptable activation = ScriptRuntime.createFunctionActivation(reactiveFunc, reactiveFunc.getParentScope(), args);
    ScriptRuntime.enterActivationFunction(cx, activation);
    try {
        Object that = ScriptRuntime.name(cx, activation, "that");
        Callable setTimeout = ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, activation, "window"),
                "setTimeout", cx, activation);
        Scriptable windowObj = ScriptRuntime.lastStoredScriptable(cx);
        // The id 11 closure gets this activation as its parent scope, and keeps the same enclosing
        // script.
        Director_js_1 loopAfterDelayFunc = new Director_js_1(activation, cx, 11);
        loopAfterDelayFunc.enclosing = reactiveFunc.enclosing;
        // Replaces the handle stored by loop, so clearTimeout in cleanUp and draw acts on the
        // timeout that is now pending.
        ScriptRuntime.setObjectProp(that, "timeout",
                OptRuntime.call2(setTimeout, windowObj, loopAfterDelayFunc,
                ScriptRuntime.name(cx, activation, "newDelay"), cx, activation), cx);
        return Undefined.instance;
    } finally { ScriptRuntime.exitActivationFunction(cx); }
}

private final void init10(Context cx, Scriptable scope)
{
    initScriptFunction(cx, scope);
}

/**
 * Second hop: calls that.loop(newDelay), so the next frame subtracts the pause that was asked for
 * when it measures cpuTime.
 */
private static Object loopAfterDelay(Director_js_1 reactiveFunc,
                                 Context cx, Scriptable scope, 
                                 Scriptable thisObj, Object[] args)
{
    Scriptable pscope = reactiveFunc.getParentScope();
    OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, pscope, "that"), "loop", cx,
            pscope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.name(cx, pscope, "newDelay"), cx, pscope);
    return Undefined.instance;
}

private final void init11(Context cx, Scriptable scope)
{
    initScriptFunction(cx, scope);
}

/**
 * Backs cleanUp: cancels the pending frame and then stops.
 */
private static Object cleanUp(Director_js_1 reactiveFunc,
                                 Context cx, Scriptable scope, 
                                 Scriptable thisObj, Object[] args)
{
    Scriptable pscope = reactiveFunc.getParentScope();
    // Clearing first removes the scheduled frame; stop then sets speed to 0 for any frame already
    // started.
    OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, pscope, "window"),
            "clearTimeout", cx, pscope), ScriptRuntime.lastStoredScriptable(cx),
            ScriptRuntime.getObjectProp(thisObj, "timeout", cx), cx, pscope);
    OptRuntime.callProp0(thisObj, "stop", cx, pscope);
    return Undefined.instance;
}

private final void init12(Context cx, Scriptable scope)
{
    initScriptFunction(cx, scope);
}

/**
 * Backs draw(urgent): when stopped it redraws vis directly; when playing it does nothing unless
 * urgent is truthy, since the running frame chain draws on every frame.
 */
private static Object draw(Director_js_1 reactiveFunc,
                                 Context cx, Scriptable scope, 
                                 Scriptable thisObj, Object[] args)
{
    Scriptable pscope = reactiveFunc.getParentScope();
    if (args.length < 1) args = ScriptRuntime.padArguments(args, 1);
    Object urgent = args[0];
    // playing() looks only at speed, so a director halted by stop or by reaching stopAt takes the
    // direct redraw.
    if (!ScriptRuntime.toBoolean(OptRuntime.callProp0(thisObj, "playing", cx, pscope))) {
        OptRuntime.callProp0(ScriptRuntime.getObjectProp(thisObj, "vis", cx), "draw", cx, pscope);
    } else if (ScriptRuntime.toBoolean(urgent)) {
        // Cancelling the pending timeout before loop(0) keeps a single chain of frames, since
        // loop(0) schedules its own successor.
        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, pscope, "window"),
                "clearTimeout", cx, pscope), ScriptRuntime.lastStoredScriptable(cx),
                ScriptRuntime.getObjectProp(thisObj, "timeout", cx), cx, pscope);
        // loop(0) draws at once; no delay is subtracted, so its cpuTime counts the whole interval
        // since the previous frame.
        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(thisObj, "loop", cx, pscope),
                ScriptRuntime.lastStoredScriptable(cx), OptRuntime.zeroObj, cx, pscope);
    }
    return Undefined.instance;
}

private final void init13(Context cx, Scriptable scope)
{
    initScriptFunction(cx, scope);
}

/**
 * Backs speedUp: multiplies defaultSpeed and the current speed by 1.5, so 1 becomes 1.5 and then
 * 2.25; a stopped director keeps speed 0 and starts faster on the next play.
 */
private static Object speedUp(Director_js_1 reactiveFunc,
                                 Context cx, Scriptable scope, 
                                 Scriptable thisObj, Object[] args)
{
    reactiveFunc.getParentScope();
    ScriptRuntime.setObjectProp((Object) thisObj, "defaultSpeed",
            OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(thisObj, "defaultSpeed", cx))
            * ScriptRuntime.toNumber(STEP)), cx);
    ScriptRuntime.setObjectProp((Object) thisObj, "speed",
            OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(thisObj, "speed", cx))
            * ScriptRuntime.toNumber(STEP)), cx);
    return Undefined.instance;
}

private final void init14(Context cx, Scriptable scope)
{
    initScriptFunction(cx, scope);
}

/**
 * Backs slowDown: divides both speeds by 1.5, so 2.25 becomes 1.5 and then 1; in both methods a
 * negative speed keeps its sign.
 */
private static Object slowDown(Director_js_1 reactiveFunc,
                                 Context cx, Scriptable scope, 
                                 Scriptable thisObj, Object[] args)
{
    reactiveFunc.getParentScope();
    ScriptRuntime.setObjectProp((Object) thisObj, "defaultSpeed",
            OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(thisObj, "defaultSpeed", cx))
            / ScriptRuntime.toNumber(STEP)), cx);
    ScriptRuntime.setObjectProp((Object) thisObj, "speed",
            OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(thisObj, "speed", cx))
            / ScriptRuntime.toNumber(STEP)), cx);
    return Undefined.instance;
}

/**
 * Setup for slowDown, the last id handled by the constructor's switch.
 */
private final void init15(Context cx, Scriptable scope)
{
    initScriptFunction(cx, scope);
}
}
