/*
 * Defines a JavaScript playback controller named Director as a Rhino function class, in which each
 * instance is one function body selected by an integer id. Running the script body creates the
 * Director constructor and attaches its methods to Director.prototype. A Director instance keeps a
 * playhead in this.time, with speed, defaultSpeed, duration and stopAt alongside it, and drives a
 * visualization object vis by copying the time into vis.state.time and calling vis.draw. The loop
 * body advances the time from the wall clock or from a frame counter, wraps it in looping mode,
 * computes a fade colour, and then reschedules itself through window.setTimeout for as long as
 * speed is nonzero. The remaining methods only change the speed, time and stopAt fields that loop
 * reads on its next frame.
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
 * Each object of this class is one callable JavaScript function, and call dispatches on id to a
 * static body. Id 0 is the whole script, id 1 is the Director constructor, ids 2 to 8 and 12 to 15
 * are prototype methods, and ids 9 to 11 are timer callbacks that loop and scheduleLoop create on
 * every frame.
 */
public class Director_js_6 extends NativeFunction implements Script
{ 
 
    /**
     * Chooses both the body that call runs and the answers that the metadata getters give; it is
     * fixed when the object is constructed.
     */
    private int id; 
    /**
     * Links each function object to the script object that defined it; runScript sets it on the
     * constructor and on every method, and loop and scheduleLoop copy their own value onto the
     * callbacks they create.
     */
    private Director_js_6 scriptInstance = null; 
 
    private Object[] regexps = null; 
 
    private static Integer INT_37   = new Integer(37); 
    private static Integer INT_39   = new Integer(39); 
    private static Integer INT_32   = new Integer(32); 
    private static Integer INT_33   = new Integer(33); 
    private static Integer INT_34   = new Integer(34); 
    private static Integer INT_36   = new Integer(36); 
    private static Integer INT_35   = new Integer(35); 
    private static Integer INT_107  = new Integer(107); 
    private static Integer INT_61   = new Integer(61); 
    private static Integer INT_521  = new Integer(521); 
    private static Integer INT_109  = new Integer(109); 
    private static Integer INT_45   = new Integer(45); 
    private static Integer INT_40   = new Integer(40); 
    private static Integer INT_48   = new Integer(48); 
    private static Integer INT_64   = new Integer(64); 
    private static Integer INT_200  = new Integer(200); 
    private static Integer INT_150  = new Integer(150); 
    /**
     * Scale factor that turns the frameCpu-to-elapsed ratio into the whole-number percentage shown
     * in the title.
     */
    private static Integer INT_100  = new Integer(100); 
    private static Integer INT_220  = new Integer(220); 
    /**
     * Upper bound of each colour channel in the rgba fade string; the fade code multiplies
     * fractions of a time unit by it to get a gray level.
     */
    private static Integer INT_255  = new Integer(255); 
    private static Integer INT_210  = new Integer(210); 
    private static Integer INT_240  = new Integer(240); 
    private static Integer INT_62   = new Integer(62); 
    private static Integer INT_174  = new Integer(174); 
    private static Integer INT_165  = new Integer(165); 
    private static Integer INT_71   = new Integer(71); 
    private static Integer INT_117  = new Integer(117); 
    private static Integer INT_137  = new Integer(137); 
    private static Integer INT_121  = new Integer(121); 
    private static Integer INT_175  = new Integer(175); 
    private static Integer INT_139  = new Integer(139); 
    private static Integer INT_226  = new Integer(226); 
    private static Integer INT_242  = new Integer(242); 
    private static Integer INT_147  = new Integer(147); 
    private static Integer INT_30   = new Integer(30); 
    private static Integer INT_85   = new Integer(85); 
    private static Integer INT_213  = new Integer(213); 
    private static Integer INT_145  = new Integer(145); 
    private static Integer INT_179  = new Integer(179); 
    private static Integer INT_156  = new Integer(156); 
    private static Integer INT_115  = new Integer(115); 
    private static Integer INT_83   = new Integer(83); 
    private static Integer INT_56   = new Integer(56); 
    private static Integer INT_151  = new Integer(151); 
    private static Integer INT_110  = new Integer(110); 
    private static Integer INT_124  = new Integer(124); 
    private static Integer INT_65   = new Integer(65); 
    private static Integer INT_208  = new Integer(208); 
    private static Integer INT_130  = new Integer(130); 
    private static Integer INT_49   = new Integer(49); 
    private static Integer INT_160  = new Integer(160); 
    private static Integer INT_46   = new Integer(46); 
    private static Integer INT_133  = new Integer(133); 
    private static Integer INT_131  = new Integer(131); 
    private static Integer INT_182  = new Integer(182); 
    private static Integer INT_211  = new Integer(211); 
    private static Integer INT_103  = new Integer(103); 
    private static Integer INT_18   = new Integer(18); 
    private static Integer INT_118  = new Integer(118); 
    private static Integer INT_116  = new Integer(116); 
    private static Integer INT_53   = new Integer(53); 
    private static Integer INT_126  = new Integer(126); 
    private static Integer INT_144  = new Integer(144); 
    private static Integer INT_51   = new Integer(51); 
    private static Integer INT_26   = new Integer(26); 
    private static Integer INT_66   = new Integer(66); 
    private static Integer INT_94   = new Integer(94); 
    private static Integer INT_76   = new Integer(76); 
    private static Integer INT_169  = new Integer(169); 
    private static Integer INT_20   = new Integer(20); 
    private static Integer INT_256  = new Integer(256); 
    private static Integer INT_16   = new Integer(16); 
    /**
     * Added to a time below -1 so that the lead-in range -1.5 to -1 maps to 0.5 to 1 before it is
     * scaled by 255.
     */
    private static Integer INT_2    = new Integer(2); 
    private static Double DOUBLE_0_5 = OptRuntime.wrapDouble(0.5); 
    private static Integer INT_28   = new Integer(28); 
    private static Integer INT_4    = new Integer(4); 
    private static Integer INT_25   = new Integer(25); 
    private static Integer INT_75   = new Integer(75); 
    private static Integer INT_8    = new Integer(8); 
    /**
     * Turns the milliseconds returned by Date.getTime into playhead units; for example, 500 ms at
     * speed 2 gives an advance of 1.0.
     */
    private static Double DOUBLE_0_001 = OptRuntime.wrapDouble(0.001); 
    /**
     * Length of the tail region after duration; in looping mode forward playback wraps once time
     * reaches duration plus this value.
     */
    private static Double DOUBLE_1_5 = OptRuntime.wrapDouble(1.5); 
    /**
     * Start of the lead-in region before 0; forward wrapping moves time here, and reverse playback
     * wraps once it reaches this point.
     */
    private static Double DOUBLE_MINUS_1_5 = OptRuntime.wrapDouble(-1.5); 
    /**
     * Milliseconds in one second; it sets the length of the statistics window and scales frame
     * counts into frames per second.
     */
    private static Integer INT_1000 = new Integer(1000); 
 
 
 
    /**
     * Builds the function object for one id, and the initFunctionN call gives it its prototype and
     * parent scope from the scope argument. The bodies later read that scope through
     * getParentScope, so for timer callbacks it must be the activation of the frame that created
     * them.
     */
    public Director_js_6(Scriptable scope, Context cx, int id) 
    { 
        this.id = id; 
        switch (id) { 
 
            case 2:  { 
                initFunction2(cx, scope); 
                return;  
            } 
            case 3:  { 
                initFunction3(cx, scope); 
                return;  
            } 
            case 4:  { 
                initFunction4(cx, scope); 
                return;  
            } 
            case 5:  { 
                initFunction5(cx, scope); 
                return;  
            } 
            case 6:  { 
                initFunction6(cx, scope); 
                return;  
            } 
            case 7:  { 
                initFunction7(cx, scope); 
                return;  
            } 
            case 8:  { 
                initFunction8(cx, scope); 
                return;  
            } 
            case 9:  { 
                initFunction9(cx, scope); 
                return;  
            } 
            case 10:  { 
                initFunction10(cx, scope); 
                return;  
            } 
            case 11:  { 
                initFunction11(cx, scope); 
                return;  
            } 
            case 12:  { 
                initFunction12(cx, scope); 
                return;  
            } 
            case 13:  { 
                initFunction13(cx, scope); 
                return;  
            } 
            case 14:  { 
                initFunction14(cx, scope); 
                return;  
            } 
            case 15:  { 
                initFunction15(cx, scope); 
                return;  
            } 
 
        } 
        // Ids outside 2 to 15, which includes 1 for the constructor, end up here; initFunction1
        // does the same setup as every other initFunctionN.
        initFunction1(cx, scope); 
        return;  
    } 
 
    /**
     * Creates the script object itself with id 0 and no scope; runScript sets up the scope when
     * the script is executed.
     */
    public Director_js_6() 
    { 
        id = 0; 
    } 
 
    public static void main(String[] args) 
    { 
        // Hands a new script object and the command-line arguments to OptRuntime.main, which runs
        // it as a top-level script.
        OptRuntime.main(new Director_js_6(), args); 
    } 
 
    public final Object exec(Context cx, Scriptable scope) 
    { 
        // Runs the script body with scope serving as both the scope and the this object and with
        // no arguments; since a script object has id 0, call sends this to runScript.
        return call(cx, scope, scope, null); 
    } 
 
    public final Object call(Context cx, Scriptable scope,  
                             Scriptable thisObj, Object[] args) 
    { 
        // On the first entry, when no top-level call is active, doTopCall sets one up and calls
        // back into call with the same arguments; that second pass skips this branch and
        // dispatches normally.
        if (!ScriptRuntime.hasTopCall(cx)) 
            return ScriptRuntime.doTopCall(this, cx, scope, thisObj, args); 
        // Ids map one to one onto the static bodies below, and id 0 or any unlisted id falls
        // through to the script body.
        switch (id) { 
            case 1:  
                return directorConstructor(this, cx, scope, thisObj, args); 
            case 2:  
                return isPlaying(this, cx, scope, thisObj, args); 
            case 3:  
                return playToggle(this, cx, scope, thisObj, args); 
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
                return loopAfterDelay(this, cx, scope, thisObj, args); 
            case 10:  
                return scheduleLoop(this, cx, scope, thisObj, args); 
            case 11:  
                return loopAfterNewDelay(this, cx, scope, thisObj, args); 
            case 12:  
                return cleanUp(this, cx, scope, thisObj, args); 
            case 13:  
                return draw(this, cx, scope, thisObj, args); 
            case 14:  
                return speedUp(this, cx, scope, thisObj, args); 
            case 15:  
                return slowDown(this, cx, scope, thisObj, args); 
 
        } 
        return runScript(this, cx, scope, thisObj, args); 
    } 
 
    /**
     * 150 is Rhino's numeric code for JavaScript 1.5, the language level the bodies are run under.
     */
    public int getLanguageVersion() { 
        return 150; 
    } 
 
    /**
     * Only the constructor carries a name; every other id, including the script, reports the empty
     * string, as an anonymous function would.
     */
    public String getFunctionName() { 
        switch (id) { 
 
            case 1: return "Director"; 
            case 2: return ""; 
            case 3: return ""; 
            case 4: return ""; 
            case 5: return ""; 
            case 6: return ""; 
            case 7: return ""; 
            case 8: return ""; 
            case 9: return ""; 
            case 10: return ""; 
            case 11: return ""; 
            case 12: return ""; 
            case 13: return ""; 
            case 14: return ""; 
            case 15: return ""; 
 
        } 
        return ""; 
    } 
 
    /**
     * Counts declared formal parameters only: vis for the constructor, time for gotoTick and
     * slowmoTo, delay for loop and urgent for draw; every other id takes none.
     */
    public int getParamCount() { 
        switch (id) { 
 
            case 1: return 1; 
            case 2: return 0; 
            case 3: return 0; 
            case 4: return 0; 
            case 5: return 0; 
            case 6: return 1; 
            case 7: return 1; 
            case 8: return 1; 
            case 9: return 0; 
            case 10: return 0; 
            case 11: return 0; 
            case 12: return 0; 
            case 13: return 1; 
            case 14: return 0; 
            case 15: return 0; 
 
        } 
        return 0; 
    } 
 
    /**
     * Counts parameters plus local variables, which sets how many names the activation holds. For
     * example, loop has 1 parameter and 12 locals, giving 13, and slowmoTo has time, wasPlaying
     * and effectiveTime, giving 3. The default of 1 is the script's single top-level name.
     */
    public int getParamAndVarCount() { 
        switch (id) { 
 
            case 1: return 1; 
            case 2: return 0; 
            case 3: return 0; 
            case 4: return 0; 
            case 5: return 0; 
            case 6: return 2; 
            case 7: return 3; 
            case 8: return 13; 
            case 9: return 0; 
            case 10: return 0; 
            case 11: return 0; 
            case 12: return 0; 
            case 13: return 1; 
            case 14: return 0; 
            case 15: return 0; 
 
        } 
        return 1; 
    } 
 
    /**
     * Index 0, the default arm, is the parameter, and higher indices are locals in the order
     * listed. Ids with no parameters or locals return null, while the constructor answers vis for
     * every index.
     */
    public String getParamOrVarName(int index) { 
        switch (id) { 
 
            case 1: return "vis"; 
            case 2: return null; 
            case 3: return null; 
            case 4: return null; 
            case 5: return null; 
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
                    case 5: return "useMax";  
                    case 6: return "cpuTime";  
                    case 7: return "lastTime";  
                    case 8: return "goOn";  
                    case 9: return "delta";  
                    case 10: return "fps";  
                    case 11: return "cpu";  
                    case 12: return "that";  
                    default: return "delay";  
                } 
 
            case 9: return null; 
            case 10: return null; 
            case 11: return null; 
            case 12: return null; 
            case 13: return "urgent"; 
            case 14: return null; 
            case 15: return null; 
 
        } 
        // The script's only top-level name; initScript in runScript reads it through this getter
        // and declares Director in the scope.
        return "Director"; 
    } 
 
    /**
     * No parameter or local of any body is declared const, so every index answers false.
     */
    public boolean getParamOrVarConst(int index) { 
        return false; 
    } 
 
    /**
     * Runs the top-level script: it declares the script's names, builds the Director constructor,
     * and then attaches eleven methods to Director.prototype. Ids 9, 10 and 11 are not installed
     * here, because loop and scheduleLoop create them on every frame. The value returned is the
     * result of the last assignment, which is the slowDown function.
     */
    private static Object runScript(Director_js_6 script, 
                                    Context cx, Scriptable scope, 
                                    Scriptable thisObj, Object[] args) 
    { 
        // Declares the names reported by the getters, here Director, in scope before any function
        // is bound to them; false marks this as a script run rather than an eval.
        ScriptRuntime.initScript(script, thisObj, cx, scope, false); 
        Director_js_6 constructor = new Director_js_6(scope, cx, 1); 
        constructor.scriptInstance = script; 
        // Binds the constructor to the name Director in scope as a function declaration; the
        // prototype lookups below find it by that name, so this has to happen first.
        OptRuntime.initFunction(constructor, 1, scope, cx); 
 
        // The prototype is looked up again by name before each assignment, so each method goes
        // onto whatever Director names at that moment. The property name can differ from the body:
        // playing runs isPlaying.
        Object prototype = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "Director"), "prototype", 
                cx, scope); 
        // Each method object shares the script's scope as its parent, which is where the bodies
        // later resolve Math, window, console and undefined.
        Director_js_6 playing = new Director_js_6(scope, cx, 2); 
        playing.scriptInstance = script; 
        ScriptRuntime.setObjectProp(prototype, "playing", playing, cx); 
 
        prototype = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "Director"), "prototype", 
                cx, scope); 
        Director_js_6 playStop = new Director_js_6(scope, cx, 3); 
        playStop.scriptInstance = script; 
        ScriptRuntime.setObjectProp(prototype, "playStop", playStop, cx); 
 
        prototype = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "Director"), "prototype", 
                cx, scope); 
        Director_js_6 play = new Director_js_6(scope, cx, 4); 
        play.scriptInstance = script; 
        ScriptRuntime.setObjectProp(prototype, "play", play, cx); 
 
        prototype = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "Director"), "prototype", 
                cx, scope); 
        Director_js_6 stop = new Director_js_6(scope, cx, 5); 
        stop.scriptInstance = script; 
        ScriptRuntime.setObjectProp(prototype, "stop", stop, cx); 
 
        prototype = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "Director"), "prototype", 
                cx, scope); 
        Director_js_6 gotoTick = new Director_js_6(scope, cx, 6); 
        gotoTick.scriptInstance = script; 
        ScriptRuntime.setObjectProp(prototype, "gotoTick", gotoTick, cx); 
 
        prototype = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "Director"), "prototype", 
                cx, scope); 
        Director_js_6 slowmoTo = new Director_js_6(scope, cx, 7); 
        slowmoTo.scriptInstance = script; 
        ScriptRuntime.setObjectProp(prototype, "slowmoTo", slowmoTo, cx); 
 
        prototype = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "Director"), "prototype", 
                cx, scope); 
        Director_js_6 loop = new Director_js_6(scope, cx, 8); 
        loop.scriptInstance = script; 
        ScriptRuntime.setObjectProp(prototype, "loop", loop, cx); 
 
        prototype = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "Director"), "prototype", 
                cx, scope); 
        // The prototype name cleanUp runs the body with id 12; ids 9 to 11 are skipped because
        // they are only timer callbacks.
        Director_js_6 cleanUp = new Director_js_6(scope, cx, 12); 
        cleanUp.scriptInstance = script; 
        ScriptRuntime.setObjectProp(prototype, "cleanUp", cleanUp, cx); 
 
        prototype = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "Director"), "prototype", 
                cx, scope); 
        Director_js_6 draw = new Director_js_6(scope, cx, 13); 
        draw.scriptInstance = script; 
        ScriptRuntime.setObjectProp(prototype, "draw", draw, cx); 
 
        prototype = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "Director"), "prototype", 
                cx, scope); 
        Director_js_6 speedUp = new Director_js_6(scope, cx, 14); 
        speedUp.scriptInstance = script; 
        ScriptRuntime.setObjectProp(prototype, "speedUp", speedUp, cx); 
 
        prototype = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "Director"), "prototype", 
                cx, scope); 
        Director_js_6 slowDown = new Director_js_6(scope, cx, 15); 
        slowDown.scriptInstance = script; 
        // The property name playStop, set earlier, maps to playToggle, and the final one,
        // slowDown, maps to id 15.
        return ScriptRuntime.setObjectProp(prototype, "slowDown", slowDown, cx); 
    } 
 
    /**
     * Starts a new instance paused, with speed 0, time 0, duration 0 and defaultSpeed 1, and
     * stores vis. Its throttling share comes from vis.state.config, so vis must already carry
     * state.config when the constructor is called. The timing fields, stopAt and the callback
     * fields all start undefined, and loop treats undefined as "not set".
     */
    private static Object directorConstructor(Director_js_6 script, 
                                    Context cx, Scriptable scope, 
                                    Scriptable thisObj, Object[] args) 
    { 
        Scriptable parentScope = script.getParentScope(); 
        // Pads the argument array so that a call with no arguments reads vis as undefined instead
        // of indexing past the end of the array.
        if (args.length < 1) { 
            args = ScriptRuntime.padArguments(args, 1); 
        } 
        Object vis = args[0]; 
        ScriptRuntime.setObjectProp((Object) thisObj, "speed", (Object) OptRuntime.zeroObj, cx); 
        // An undefined lastTime marks that there was no previous frame, so the first loop after
        // construction only records a timestamp and does not advance time.
        ScriptRuntime.setObjectProp((Object) thisObj, "lastTime", 
                ScriptRuntime.name(cx, parentScope, "undefined"), cx); 
        ScriptRuntime.setObjectProp((Object) thisObj, "time", (Object) OptRuntime.zeroObj, cx); 
        ScriptRuntime.setObjectProp((Object) thisObj, "vis", vis, cx); 
        ScriptRuntime.setObjectProp((Object) thisObj, "duration", (Object) OptRuntime.zeroObj, cx); 
        ScriptRuntime.setObjectProp((Object) thisObj, "defaultSpeed", (Object) OptRuntime.oneObj, cx); 
        // An undefined stopAt means there is no stop point: comparing a number with undefined is
        // always false, so loop's stop checks never fire.
        ScriptRuntime.setObjectProp((Object) thisObj, "stopAt", 
                ScriptRuntime.name(cx, parentScope, "undefined"), cx); 
        // The cpu share is used by loop: only a value strictly between 0 and 1 throttles the frame
        // rate, and anything else runs frames back to back with a 0 ms timer.
        ScriptRuntime.setObjectProp((Object) thisObj, "cpu", 
                ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(vis, "state", 
                cx, parentScope), "config", cx, parentScope), "cpu", cx, parentScope), cx); 
        ScriptRuntime.setObjectProp((Object) thisObj, "onstate", 
                ScriptRuntime.name(cx, parentScope, "undefined"), cx); 
        ScriptRuntime.setObjectProp((Object) thisObj, "timeout", 
                ScriptRuntime.name(cx, parentScope, "undefined"), cx); 
        ScriptRuntime.setObjectProp((Object) thisObj, "frameCounter", (Object) OptRuntime.zeroObj, cx); 
        ScriptRuntime.setObjectProp((Object) thisObj, "frameStart", 
                ScriptRuntime.name(cx, parentScope, "undefined"), cx); 
        ScriptRuntime.setObjectProp((Object) thisObj, "frameCpu", 
                ScriptRuntime.name(cx, parentScope, "undefined"), cx); 
        // When fixedFpt is set, loop derives time from the frame count rather than the wall clock
        // and skips wrapping and cpu measurement.
        ScriptRuntime.setObjectProp((Object) thisObj, "fixedFpt", 
                ScriptRuntime.name(cx, parentScope, "undefined"), cx); 
        return Undefined.instance; 
    } 
 
    /**
     * Like every initFunctionN, this only calls initScriptFunction, which sets the function's
     * prototype and parent scope from the given scope.
     */
    private final void initFunction1(Context cx, Scriptable scope) 
    { 
        initScriptFunction(cx, scope); 
    } 
 
    /**
     * Reports playing as speed != 0 under loose equality, so forward and reverse speeds both
     * count. An undefined or NaN speed also counts as playing, because neither compares equal to
     * 0.
     */
    private static Object isPlaying(Director_js_6 script, 
                                    Context cx, Scriptable scope, 
                                    Scriptable thisObj, Object[] args) 
    { 
        script.getParentScope(); 
        // The comparison uses the shared constant zero object, so a speed of 0 stored as either an
        // integer or a double reads as paused.
        return ScriptRuntime.shallowEq(ScriptRuntime.getObjectProp(thisObj, "speed", cx), OptRuntime.zeroObj) 
                ? Boolean.FALSE : Boolean.TRUE; 
    } 
 
    private final void initFunction2(Context cx, Scriptable scope) 
    { 
        initScriptFunction(cx, scope); 
    } 
 
    /**
     * Goes through the instance's own playing, stop and play properties, so anything that replaces
     * those properties on the instance also changes what toggling does.
     */
    private static Object playToggle(Director_js_6 script, 
                                    Context cx, Scriptable scope, 
                                    Scriptable thisObj, Object[] args) 
    { 
        Scriptable parentScope = script.getParentScope(); 
        // Calling playing() here rather than reading speed directly keeps this toggle consistent
        // with whatever playing() reports.
        if (ScriptRuntime.toBoolean(OptRuntime.callProp0(thisObj, "playing", cx, parentScope))) { 
            OptRuntime.callProp0(thisObj, "stop", cx, parentScope); 
        } else { 
            OptRuntime.callProp0(thisObj, "play", cx, parentScope); 
        } 
        return Undefined.instance; 
    } 
 
    private final void initFunction3(Context cx, Scriptable scope) 
    { 
        initScriptFunction(cx, scope); 
    } 
 
    /**
     * Starts playback only when paused, and calling it while already playing does nothing. It sets
     * the speed, chooses a stop point, notifies onstate, and starts the frame chain with loop(0).
     */
    private static Object play(Director_js_6 script, 
                                    Context cx, Scriptable scope, 
                                    Scriptable thisObj, Object[] args) 
    { 
        Scriptable parentScope = script.getParentScope(); 
        // The whole body is guarded, so a second play cannot start a second timer chain alongside
        // the one already running.
        if (!ScriptRuntime.toBoolean(OptRuntime.callProp0(thisObj, "playing", cx, parentScope))) { 
            // Speed has to be set before onstate and loop run, because loop returns at once
            // without rescheduling while speed equals 0. If defaultSpeed is itself 0, play
            // therefore starts nothing.
            ScriptRuntime.setObjectProp((Object) thisObj, "speed", 
                    ScriptRuntime.getObjectProp(thisObj, "defaultSpeed", cx), cx); 
            // Without looping, playback ends at duration. If the playhead already sits exactly at
            // the end, it first rewinds to 0; for example, time 10 with duration 10 restarts from
            // 0 and stops again at 10.
            if (!ScriptRuntime.toBoolean(ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp( 
                    ScriptRuntime.getObjectProp(thisObj, "vis", cx), "state", cx, parentScope), "options", cx, 
                    parentScope), "loop", cx, parentScope))) { 
                if (ScriptRuntime.shallowEq(ScriptRuntime.getObjectProp(thisObj, "time", cx), 
                        ScriptRuntime.getObjectProp(thisObj, "duration", cx))) { 
                    // The inner assignment sets this.time to 0 and passes that same value on to
                    // vis.state.time, so both change together.
                    ScriptRuntime.setObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj, 
                            "vis", cx), "state", cx, parentScope), "time", 
                            ScriptRuntime.setObjectProp((Object) thisObj, "time", (Object) OptRuntime.zeroObj, cx), 
                            cx); 
                } 
                // From here loop stops playback once forward time reaches duration.
                ScriptRuntime.setObjectProp((Object) thisObj, "stopAt", 
                        ScriptRuntime.getObjectProp(thisObj, "duration", cx), cx); 
            } else { 
                // In looping mode stopAt is cleared, so loop never stops on its own and the time
                // wraps instead.
                ScriptRuntime.setObjectProp((Object) thisObj, "stopAt", 
                        ScriptRuntime.name(cx, parentScope, "undefined"), cx); 
            } 
            // onstate is optional: it is read without a missing-property warning and called only
            // when its value is truthy.
            if (ScriptRuntime.toBoolean(ScriptRuntime.getObjectPropNoWarn(thisObj, "onstate", cx))) { 
                OptRuntime.callProp0(thisObj, "onstate", cx, parentScope); 
            } 
            // getPropFunctionAndThis stores the target object in the context, and
            // lastStoredScriptable must read it straight away to supply this. Because lastTime is
            // undefined at this point, this first loop only takes a timestamp.
            OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(thisObj, "loop", cx, parentScope), 
                    ScriptRuntime.lastStoredScriptable(cx), OptRuntime.zeroObj, cx, parentScope); 
            // With the profile option set, play opens a console profile, which stop later closes
            // with profileEnd.
            if (ScriptRuntime.toBoolean(ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp( 
                    ScriptRuntime.getObjectProp(thisObj, "vis", cx), "state", cx, parentScope), "options", cx, 
                    parentScope), "profile", cx, parentScope))) { 
                OptRuntime.callProp0(ScriptRuntime.name(cx, parentScope, "console"), "profile", cx, parentScope); 
            } 
        } 
        return Undefined.instance; 
    } 
 
    private final void initFunction4(Context cx, Scriptable scope) 
    { 
        initScriptFunction(cx, scope); 
    } 
 
    /**
     * Pauses playback when it is running and does nothing when it is already paused. It does not
     * cancel the pending timer; that timer's loop runs once more, sees speed 0, and returns
     * without rescheduling, which ends the chain.
     */
    private static Object stop(Director_js_6 script, 
                                    Context cx, Scriptable scope, 
                                    Scriptable thisObj, Object[] args) 
    { 
        Scriptable parentScope = script.getParentScope(); 
        // The profileEnd call mirrors the console.profile call in play and is only reached while
        // playing, so the two calls stay paired.
        if (ScriptRuntime.toBoolean(OptRuntime.callProp0(thisObj, "playing", cx, parentScope))) { 
            if (ScriptRuntime.toBoolean(ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp( 
                    ScriptRuntime.getObjectProp(thisObj, "vis", cx), "state", cx, parentScope), "options", cx, 
                    parentScope), "profile", cx, parentScope))) { 
                OptRuntime.callProp0(ScriptRuntime.name(cx, parentScope, "console"), "profileEnd", cx, 
                        parentScope); 
            } 
            // Setting speed to 0 is what both playing() and loop read as stopped.
            ScriptRuntime.setObjectProp((Object) thisObj, "speed", (Object) OptRuntime.zeroObj, cx); 
            // Clearing lastTime makes the next play begin with a fresh timestamp, so time spent
            // paused is never counted as elapsed playback.
            ScriptRuntime.setObjectProp((Object) thisObj, "lastTime", 
                    ScriptRuntime.name(cx, parentScope, "undefined"), cx); 
            // onstate fires only on a real change from playing to paused, since the enclosing
            // check skips a call made while already paused.
            if (ScriptRuntime.toBoolean(ScriptRuntime.getObjectPropNoWarn(thisObj, "onstate", cx))) { 
                OptRuntime.callProp0(thisObj, "onstate", cx, parentScope); 
            } 
        } 
        return Undefined.instance; 
    } 
 
    private final void initFunction5(Context cx, Scriptable scope) 
    { 
        initScriptFunction(cx, scope); 
    } 
 
    /**
     * Jumps straight to a position: it stops playback, limits the target with Math.clamp using the
     * bounds 0 and duration, clears any fade, and redraws only if the visible time changes.
     */
    private static Object gotoTick(Director_js_6 script, 
                                    Context cx, Scriptable scope, 
                                    Scriptable thisObj, Object[] args) 
    { 
        Scriptable parentScope = script.getParentScope(); 
        if (args.length < 1) { 
            args = ScriptRuntime.padArguments(args, 1); 
        } 
        Object time = args[0]; 
        // Stopping first ends the frame chain, so no running loop overwrites the new position on
        // its next frame.
        OptRuntime.callProp0(thisObj, "stop", cx, parentScope); 
        // Math.clamp is looked up by name on the global Math object each time this runs, so it
        // must exist there when gotoTick is called.
        Object effectiveTime = OptRuntime.callN(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, 
                parentScope, "Math"), "clamp", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), 
                new Object[]{time, OptRuntime.zeroObj, ScriptRuntime.getObjectProp(thisObj, "duration", cx)}, 
                cx, parentScope); 
        // A jump always removes the looping fade overlay, even when the time itself does not
        // change.
        ScriptRuntime.setObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj, "vis", cx), 
                "state", cx, parentScope), "fade", ScriptRuntime.name(cx, parentScope, "undefined"), cx); 
        // When vis.state.time already equals the target, nothing is assigned and vis is not
        // redrawn.
        if (!ScriptRuntime.shallowEq(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp( 
                ScriptRuntime.getObjectProp(thisObj, "vis", cx), "state", cx, parentScope), "time", cx, 
                parentScope), effectiveTime)) { 
            // The inner assignment stores the target in this.time, and the same value is then
            // written to vis.state.time before the redraw.
            ScriptRuntime.setObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj, "vis", 
                    cx), "state", cx, parentScope), "time", 
                    ScriptRuntime.setObjectProp((Object) thisObj, "time", effectiveTime, cx), cx); 
            OptRuntime.callProp0(ScriptRuntime.getObjectProp(thisObj, "vis", cx), "draw", cx, parentScope); 
        } 
        return Undefined.instance; 
    } 
 
    private final void initFunction6(Context cx, Scriptable scope) 
    { 
        initScriptFunction(cx, scope); 
    } 
 
    /**
     * Animates toward a target time at unit speed and lets loop stop there through stopAt. If the
     * visible time already equals the target, nothing at all happens.
     */
    private static Object slowmoTo(Director_js_6 script, 
                                    Context cx, Scriptable scope, 
                                    Scriptable thisObj, Object[] args) 
    { 
        Scriptable parentScope = script.getParentScope(); 
        if (args.length < 1) { 
            args = ScriptRuntime.padArguments(args, 1); 
        } 
        Object time = args[0]; 
        Object wasPlaying = Undefined.instance; 
        // The target is limited with the same Math.clamp call and bounds, 0 to duration, that
        // gotoTick uses.
        Object effectiveTime = OptRuntime.callN(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, 
                parentScope, "Math"), "clamp", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), 
                new Object[]{time, OptRuntime.zeroObj, ScriptRuntime.getObjectProp(thisObj, "duration", cx)}, 
                cx, parentScope); 
        // Comparing against vis.state.time rather than this.time means a playhead sitting in a
        // wrap region counts as being at its clamped end point.
        if (!ScriptRuntime.shallowEq(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp( 
                ScriptRuntime.getObjectProp(thisObj, "vis", cx), "state", cx, parentScope), "time", cx, 
                parentScope), effectiveTime)) { 
            // loop's stopAt check snaps the playhead onto this target and calls stop once it is
            // reached or passed.
            ScriptRuntime.setObjectProp((Object) thisObj, "stopAt", effectiveTime, cx); 
            // Whether it was playing must be captured before speed changes, because afterwards
            // playing() would always report true.
            wasPlaying = OptRuntime.callProp0(thisObj, "playing", cx, parentScope); 
            // Direction follows the target: if the current time is at or past it, speed becomes
            // -1; otherwise it becomes +1. For example, from 4 toward 7 the speed is 1, and loop
            // stops once time is at least 7. The speed ignores defaultSpeed.
            if (!ScriptRuntime.cmp_LT(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp( 
                    ScriptRuntime.getObjectProp(thisObj, "vis", cx), "state", cx, parentScope), "time", cx, 
                    parentScope), effectiveTime)) { 
                // Reverse runs at exactly -1, and the equal case never gets here because the
                // enclosing check excludes it.
                ScriptRuntime.setObjectProp((Object) thisObj, "speed", (Object) OptRuntime.minusOneObj, cx); 
            } else { 
                ScriptRuntime.setObjectProp((Object) thisObj, "speed", 
                        (Object) OptRuntime.wrapDouble(ScriptRuntime.toNumber(OptRuntime.oneObj)), cx); 
            } 
            // Only a paused controller needs onstate and a fresh loop; if it was already playing,
            // the running chain picks up the new speed and stopAt on its next frame.
            if (!ScriptRuntime.toBoolean(wasPlaying)) { 
                if (ScriptRuntime.toBoolean(ScriptRuntime.getObjectPropNoWarn(thisObj, "onstate", cx))) { 
                    OptRuntime.callProp0(thisObj, "onstate", cx, parentScope); 
                } 
                // As in play, this loop(0) only records a timestamp if lastTime is undefined;
                // otherwise it advances from that timestamp at once.
                OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(thisObj, "loop", cx, parentScope), 
                        ScriptRuntime.lastStoredScriptable(cx), OptRuntime.zeroObj, cx, parentScope); 
            } 
        } 
        return Undefined.instance; 
    } 
 
    private final void initFunction7(Context cx, Scriptable scope) 
    { 
        initScriptFunction(cx, scope); 
    } 
 
    /**
     * Runs one frame. It advances this.time, wraps it in looping mode, stops at stopAt, computes
     * vis.state.fade, copies the clamped time into vis.state.time and draws, then schedules the
     * next frame. The parameter delay is the wait the caller asked for before this frame, and it
     * is subtracted when measuring cpu time. When speed is 0, the frame does nothing and schedules
     * nothing.
     */
    private static Object loop(Director_js_6 script, 
                                    Context cx, Scriptable scope, 
                                    Scriptable thisObj, Object[] args) 
    { 
        // locals live in an activation object because the timeout callbacks read them by name 
        Scriptable activation = ScriptRuntime.createFunctionActivation(script, script.getParentScope(), args); 
        // Every entry is matched by exitActivationFunction in the finally block, so the context's
        // activation stack stays balanced even when a body throws.
        ScriptRuntime.enterActivationFunction(cx, activation); 
        Object result; 
        try { 
            Object[] emptyArgs = ScriptRuntime.emptyArgs; 
            // cpuTime stays undefined on the first frame and in fixed-frame mode; later that
            // forces the unthrottled path and skips the debug statistics.
            ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "cpuTime"), 
                    ScriptRuntime.name(cx, activation, "undefined"), cx, activation, "cpuTime"); 
            // The local lastTime keeps the previous frame's timestamp, while this.lastTime is
            // overwritten with the current time below; their difference is the elapsed time in
            // milliseconds.
            ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "lastTime"), 
                    ScriptRuntime.getObjectProp(thisObj, "lastTime", cx), cx, activation, "lastTime"); 
            if (!ScriptRuntime.shallowEq(ScriptRuntime.getObjectProp(thisObj, "speed", cx), OptRuntime.zeroObj)) { 
                // Fixed-frame mode: each frame adds one to frameCounter, and time becomes
                // frameCounter / fixedFpt. For example, the 30th frame at a fixedFpt of 30 gives
                // time 1. No wrapping is done in this mode.
                if (!ScriptRuntime.shallowEq(ScriptRuntime.getObjectProp(thisObj, "fixedFpt", cx), 
                        ScriptRuntime.name(cx, activation, "undefined"))) { 
                    // The increment's return value is discarded; only the stored count matters.
                    ScriptRuntime.propIncrDecr(thisObj, "frameCounter", cx, 2); 
                    ScriptRuntime.setObjectProp((Object) thisObj, "time", 
                            (Object) OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(thisObj, 
                            "frameCounter", cx)) 
                            / ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(thisObj, "fixedFpt", cx))), 
                            cx); 
                } else { 
                    // The current wall-clock time in milliseconds becomes the reference point for
                    // the next frame.
                    ScriptRuntime.setObjectProp((Object) thisObj, "lastTime", 
                            OptRuntime.callProp0(ScriptRuntime.newObject(ScriptRuntime.name(cx, activation, "Date"), 
                            cx, activation, emptyArgs), "getTime", cx, activation), cx); 
                    // With no previous timestamp, as right after play or stop, time does not
                    // advance this frame.
                    if (!ScriptRuntime.shallowEq(ScriptRuntime.name(cx, activation, "lastTime"), 
                            ScriptRuntime.name(cx, activation, "undefined"))) { 
                        // cpuTime is the elapsed time beyond the requested delay; for example, 25
                        // ms elapsed with a delay of 10 gives 15 ms, which is counted as time
                        // spent working.
                        ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "cpuTime"), 
                                OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(thisObj, 
                                "lastTime", cx)) 
                                - ScriptRuntime.toNumber(ScriptRuntime.name(cx, activation, "lastTime")) 
                                - ScriptRuntime.toNumber(ScriptRuntime.name(cx, activation, "delay"))), cx, 
                                activation, "cpuTime"); 
                        // Each pass spends elapsed wall time up to at most one region boundary.
                        // When a boundary is crossed, repeat is set and the rest of the time is
                        // spent in another pass at the speed that boundary set.
                        do { 
                            // Signed advance for this pass: the remaining milliseconds times speed
                            // times 0.001. For example, 500 ms at speed 2 gives 1.0, and at speed
                            // -1 gives -0.5.
                            ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "a"), 
                                    OptRuntime.wrapDouble((ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(thisObj, 
                                    "lastTime", cx)) 
                                    - ScriptRuntime.toNumber(ScriptRuntime.name(cx, activation, "lastTime"))) 
                                    * ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(thisObj, "speed", cx)) 
                                    * ScriptRuntime.toNumber(DOUBLE_0_001)), cx, activation, "a"); 
                            // i and repeat are reset on every pass, so the lastTime adjustment
                            // below only ever uses a distance from the current pass.
                            ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "i"), 
                                    ScriptRuntime.name(cx, activation, "undefined"), cx, activation, "i"); 
                            ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "repeat"), Boolean.FALSE, 
                                    cx, activation, "repeat"); 
                            // Wrapping happens only in looping mode and when the step is nonzero,
                            // which also keeps the i / a division below safe. The timeline has a
                            // lead-in from -1.5 to 0, the content from 0 to duration, and a tail
                            // from duration to duration + 1.5; i is the signed distance to the
                            // next boundary.
                            if (ScriptRuntime.toBoolean(ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp( 
                                    ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj, "vis", cx), 
                                    "state", cx, activation), "options", cx, activation), "loop", cx, activation)) 
                                    && !ScriptRuntime.shallowEq(ScriptRuntime.name(cx, activation, "a"), 
                                    OptRuntime.zeroObj)) { 
                                Object speed = ScriptRuntime.getObjectProp(thisObj, "speed", cx); 
                                // This branch handles a non-positive speed, that is, playing
                                // backwards; here a and i are both negative, so reaching a
                                // boundary means a <= i.
                                if (!ScriptRuntime.cmp_LT(OptRuntime.zeroObj, speed)) { 
                                    Object time = ScriptRuntime.getObjectProp(thisObj, "time", cx); 
                                    if (!ScriptRuntime.cmp_LT(ScriptRuntime.getObjectProp(thisObj, "duration", 
                                            cx), time)) { 
                                        Object time2 = ScriptRuntime.getObjectProp(thisObj, "time", cx); 
                                        // At or before 0 the playhead is in the lead-in, and i is
                                        // the distance back to -1.5. Reaching that point jumps to
                                        // the far end of the tail; for example, time -1 gives i
                                        // -0.5, so a step of -0.8 wraps to duration + 1.5.
                                        if (!ScriptRuntime.cmp_LT(OptRuntime.zeroObj, time2)) { 
                                            ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "i"), 
                                                    OptRuntime.wrapDouble(ScriptRuntime.toNumber(DOUBLE_MINUS_1_5) 
                                                    - ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(thisObj, 
                                                    "time", cx))), cx, activation, "i"); 
                                            Object iValue = ScriptRuntime.name(cx, activation, "i"); 
                                            // The time used to reach the boundary is handed to the
                                            // next pass through the lastTime shift; the jump
                                            // itself adds nothing beyond the boundary.
                                            if (ScriptRuntime.cmp_LE(ScriptRuntime.name(cx, activation, "a"), iValue)) { 
                                                ScriptRuntime.setObjectProp((Object) thisObj, "time", 
                                                        ScriptRuntime.add(ScriptRuntime.getObjectProp(thisObj, 
                                                        "duration", cx), DOUBLE_1_5, cx), cx); 
                                                ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "repeat"), 
                                                        Boolean.TRUE, cx, activation, "repeat"); 
                                            } 
                                        } else { 
                                            // Inside the content, the boundary going backwards is
                                            // 0. Reaching it snaps time to 0 and sets speed to -1,
                                            // so the lead-in runs at unit speed.
                                            ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "i"), 
                                                    OptRuntime.wrapDouble(-ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(thisObj, 
                                                    "time", cx))), cx, activation, "i"); 
                                            Object iValue = ScriptRuntime.name(cx, activation, "i"); 
                                            if (ScriptRuntime.cmp_LE(ScriptRuntime.name(cx, activation, "a"), iValue)) { 
                                                ScriptRuntime.setObjectProp((Object) thisObj, "time", 
                                                        ScriptRuntime.add(ScriptRuntime.getObjectProp(thisObj, 
                                                        "time", cx), ScriptRuntime.name(cx, activation, "i"), 
                                                        cx), cx); 
                                                // Unit speed outside the content matches the forward
                                                // branches, where the tail and lead-in also run at
                                                // speed 1.
                                                ScriptRuntime.setObjectProp((Object) thisObj, "speed", 
                                                        (Object) OptRuntime.minusOneObj, cx); 
                                                ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "repeat"), 
                                                        Boolean.TRUE, cx, activation, "repeat"); 
                                            } 
                                        } 
                                    } else { 
                                        // Beyond duration in reverse, the playhead is in the tail.
                                        // Reaching duration restores the user's speed with its
                                        // sign negated, so the content plays backwards at
                                        // defaultSpeed.
                                        ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "i"), 
                                                OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(thisObj, 
                                                "duration", cx)) 
                                                - ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(thisObj, 
                                                "time", cx))), cx, activation, "i"); 
                                        Object iValue = ScriptRuntime.name(cx, activation, "i"); 
                                        if (ScriptRuntime.cmp_LE(ScriptRuntime.name(cx, activation, "a"), iValue)) { 
                                            ScriptRuntime.setObjectProp((Object) thisObj, "time", 
                                                    ScriptRuntime.add(ScriptRuntime.getObjectProp(thisObj, "time", 
                                                    cx), ScriptRuntime.name(cx, activation, "i"), cx), 
                                                    cx); 
                                            // The speed is taken from defaultSpeed rather than the
                                            // current speed, so changes that speedUp or slowDown
                                            // made during a wrap region do not carry over into the
                                            // content.
                                            ScriptRuntime.setObjectProp((Object) thisObj, "speed", 
                                                    (Object) OptRuntime.wrapDouble(-ScriptRuntime.toNumber( 
                                                    ScriptRuntime.getObjectProp(thisObj, "defaultSpeed", cx))), 
                                                    cx); 
                                            ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "repeat"), 
                                                    Boolean.TRUE, cx, activation, "repeat"); 
                                        } 
                                    } 
                                } else if (!ScriptRuntime.cmp_LT(ScriptRuntime.getObjectProp(thisObj, "time", 
                                        cx), OptRuntime.zeroObj)) { 
                                    // In the tail, reaching duration + 1.5 wraps to the start of
                                    // the lead-in at -1.5.
                                    if (!ScriptRuntime.cmp_LT(ScriptRuntime.getObjectProp(thisObj, "time", cx), 
                                            ScriptRuntime.getObjectProp(thisObj, "duration", cx))) { 
                                        ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "i"), 
                                                OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.add(ScriptRuntime.getObjectProp(thisObj, 
                                                "duration", cx), DOUBLE_1_5, cx)) 
                                                - ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(thisObj, 
                                                "time", cx))), cx, activation, "i"); 
                                        if (ScriptRuntime.cmp_LE(ScriptRuntime.name(cx, activation, "i"), 
                                                ScriptRuntime.name(cx, activation, "a"))) { 
                                            // As with the reverse jump, the boundary value is set
                                            // directly and the leftover time is spent on the next
                                            // pass.
                                            ScriptRuntime.setObjectProp((Object) thisObj, "time", 
                                                    (Object) DOUBLE_MINUS_1_5, cx); 
                                            ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "repeat"), 
                                                    Boolean.TRUE, cx, activation, "repeat"); 
                                        } 
                                    } else { 
                                        // Inside the content, reaching duration snaps time onto it
                                        // and sets speed to 1 for the tail. For example, with
                                        // duration 10, time 9.5 and speed 2, 500 ms gives a = 1.0
                                        // and i = 0.5, so the playhead stops exactly at 10.
                                        ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "i"), 
                                                OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(thisObj, 
                                                "duration", cx)) 
                                                - ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(thisObj, 
                                                "time", cx))), cx, activation, "i"); 
                                        if (ScriptRuntime.cmp_LE(ScriptRuntime.name(cx, activation, "i"), 
                                                ScriptRuntime.name(cx, activation, "a"))) { 
                                            ScriptRuntime.setObjectProp((Object) thisObj, "time", 
                                                    ScriptRuntime.add(ScriptRuntime.getObjectProp(thisObj, "time", 
                                                    cx), ScriptRuntime.name(cx, activation, "i"), cx), 
                                                    cx); 
                                            ScriptRuntime.setObjectProp((Object) thisObj, "speed", 
                                                    (Object) OptRuntime.oneObj, cx); 
                                            ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "repeat"), 
                                                    Boolean.TRUE, cx, activation, "repeat"); 
                                        } 
                                    } 
                                } else { 
                                    // Forward in the lead-in, reaching 0 snaps onto it and
                                    // restores defaultSpeed for the content.
                                    ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "i"), 
                                            OptRuntime.wrapDouble(-ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(thisObj, 
                                            "time", cx))), cx, activation, "i"); 
                                    if (ScriptRuntime.cmp_LE(ScriptRuntime.name(cx, activation, "i"), 
                                            ScriptRuntime.name(cx, activation, "a"))) { 
                                        ScriptRuntime.setObjectProp((Object) thisObj, "time", 
                                                ScriptRuntime.add(ScriptRuntime.getObjectProp(thisObj, "time", 
                                                cx), ScriptRuntime.name(cx, activation, "i"), cx), 
                                                cx); 
                                        ScriptRuntime.setObjectProp((Object) thisObj, "speed", 
                                                ScriptRuntime.getObjectProp(thisObj, "defaultSpeed", cx), 
                                                cx); 
                                        ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "repeat"), 
                                                Boolean.TRUE, cx, activation, "repeat"); 
                                    } 
                                } 
                            } 
                            // No boundary was reached, so the whole step is added.
                            if (!ScriptRuntime.toBoolean(ScriptRuntime.name(cx, activation, "repeat"))) { 
                                ScriptRuntime.setObjectProp((Object) thisObj, "time", 
                                        ScriptRuntime.add(ScriptRuntime.getObjectProp(thisObj, "time", cx), 
                                        ScriptRuntime.name(cx, activation, "a"), cx), cx); 
                            } else { 
                                // A boundary was crossed, so the local lastTime moves forward by
                                // the fraction i / a of the elapsed milliseconds. Continuing the
                                // earlier example, 500 × 0.5 / 1.0 = 250 ms are spent, and the
                                // next pass advances 250 ms at speed 1, to 10.25.
                                ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "lastTime"), 
                                        ScriptRuntime.add(ScriptRuntime.name(cx, activation, "lastTime"), 
                                        OptRuntime.wrapDouble((ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(thisObj, 
                                        "lastTime", cx)) 
                                        - ScriptRuntime.toNumber(ScriptRuntime.name(cx, activation, "lastTime"))) 
                                        * (ScriptRuntime.toNumber(ScriptRuntime.name(cx, activation, "i")) 
                                        / ScriptRuntime.toNumber(ScriptRuntime.name(cx, activation, "a")))), 
                                        cx), cx, activation, "lastTime"); 
                            } 
                        } while (ScriptRuntime.toBoolean(ScriptRuntime.name(cx, activation, "repeat"))); 
                    } 
                } 
                // goOn decides whether another frame gets scheduled; only reaching stopAt turns it
                // off.
                ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "goOn"), Boolean.TRUE, cx, 
                        activation, "goOn"); 
                // Moving forward, playback stops once time is at least stopAt; moving backward,
                // once it is at most stopAt. In both cases time snaps exactly onto stopAt and stop
                // sets speed to 0. With stopAt undefined, neither comparison is ever true.
                if (!ScriptRuntime.cmp_LT(ScriptRuntime.getObjectProp(thisObj, "speed", cx), 
                        OptRuntime.zeroObj)) { 
                    Object speed = ScriptRuntime.getObjectProp(thisObj, "speed", cx); 
                    if (ScriptRuntime.cmp_LT(OptRuntime.zeroObj, speed)) { 
                        Object time = ScriptRuntime.getObjectProp(thisObj, "time", cx); 
                        if (ScriptRuntime.cmp_LE(ScriptRuntime.getObjectProp(thisObj, "stopAt", cx), 
                                time)) { 
                            ScriptRuntime.setObjectProp((Object) thisObj, "time", 
                                    ScriptRuntime.getObjectProp(thisObj, "stopAt", cx), cx); 
                            ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "goOn"), Boolean.FALSE, 
                                    cx, activation, "goOn"); 
                            OptRuntime.callProp0(thisObj, "stop", cx, activation); 
                        } 
                    } 
                } else if (ScriptRuntime.cmp_LE(ScriptRuntime.getObjectProp(thisObj, "time", cx), 
                        ScriptRuntime.getObjectProp(thisObj, "stopAt", cx))) { 
                    // The reverse check uses the opposite comparison, so a slowmoTo target below
                    // the current time is met from above.
                    ScriptRuntime.setObjectProp((Object) thisObj, "time", 
                            ScriptRuntime.getObjectProp(thisObj, "stopAt", cx), cx); 
                    ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "goOn"), Boolean.FALSE, cx, 
                            activation, "goOn"); 
                    OptRuntime.callProp0(thisObj, "stop", cx, activation); 
                } 
                // Sets vis.state.fade to a CSS rgba string while the playhead is in a wrap region,
                // and to undefined inside the content or when not looping. Leaving the labelled
                // block early skips the shared string assembly below.
                fade: { 
                    if (ScriptRuntime.toBoolean(ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp( 
                            ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj, "vis", cx), "state", 
                            cx, activation), "options", cx, activation), "loop", cx, activation))) { 
                        // From 0 to duration inclusive there is no overlay; everything after this
                        // check is in the tail or the lead-in.
                        if (!ScriptRuntime.cmp_LT(ScriptRuntime.getObjectProp(thisObj, "time", cx), 
                                OptRuntime.zeroObj)) { 
                            Object time = ScriptRuntime.getObjectProp(thisObj, "time", cx); 
                            if (!ScriptRuntime.cmp_LT(ScriptRuntime.getObjectProp(thisObj, "duration", cx), 
                                    time)) { 
                                ScriptRuntime.setObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj, 
                                        "vis", cx), "state", cx, activation), "fade", 
                                        ScriptRuntime.name(cx, activation, "undefined"), cx); 
                                break fade; 
                            } 
                        } 
                        // Lead-in from -1 up to 0, or anywhere in the tail; times below -1 take
                        // the final else.
                        if (!ScriptRuntime.cmp_LT(ScriptRuntime.getObjectProp(thisObj, "time", cx), 
                                OptRuntime.minusOneObj)) { 
                            if (!ScriptRuntime.cmp_LT(ScriptRuntime.getObjectProp(thisObj, "time", cx), 
                                    OptRuntime.zeroObj)) { 
                                Object time = ScriptRuntime.getObjectProp(thisObj, "time", cx); 
                                // First unit of the tail: black whose alpha equals the distance
                                // past duration, so with duration 10 and time 10.4 the result is
                                // rgba(0,0,0,0.4).
                                if (!ScriptRuntime.cmp_LT(ScriptRuntime.add(ScriptRuntime.getObjectProp(thisObj, 
                                        "duration", cx), OptRuntime.oneObj, cx), time)) { 
                                    ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "i"), 
                                            OptRuntime.zeroObj, cx, activation, "i"); 
                                    ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "a"), 
                                            OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(thisObj, 
                                            "time", cx)) 
                                            - ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(thisObj, 
                                            "duration", cx))), cx, activation, "a"); 
                                } else { 
                                    // Last half unit of the tail: opaque gray at round(255 × (time
                                    // − duration − 1)), rising from 0 to 128 when time reaches
                                    // duration + 1.5.
                                    ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "i"), 
                                            OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, 
                                            activation, "Math"), "round", cx, activation), 
                                            ScriptRuntime.lastStoredScriptable(cx), 
                                            OptRuntime.wrapDouble(ScriptRuntime.toNumber(INT_255) 
                                            * (ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(thisObj, "time", 
                                            cx)) - ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(thisObj, 
                                            "duration", cx)) - ScriptRuntime.toNumber(OptRuntime.oneObj))), 
                                            cx, activation), cx, activation, "i"); 
                                    ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "a"), 
                                            OptRuntime.oneObj, cx, activation, "a"); 
                                } 
                            } else { 
                                // Last unit of the lead-in: white whose alpha falls from 1 at -1
                                // to 0 at time 0.
                                ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "i"), INT_255, cx, 
                                        activation, "i"); 
                                ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "a"), 
                                        OptRuntime.wrapDouble(-ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(thisObj, 
                                        "time", cx))), cx, activation, "a"); 
                            } 
                        } else { 
                            // First half unit of the lead-in: opaque gray at round(255 × (2 +
                            // time)), going from 128 at -1.5 to 255 at -1. This starts where the
                            // tail's gray left off after the wrap.
                            ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "i"), 
                                    OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, 
                                    activation, "Math"), "round", cx, activation), 
                                    ScriptRuntime.lastStoredScriptable(cx), 
                                    OptRuntime.wrapDouble(ScriptRuntime.toNumber(INT_255) 
                                    * ScriptRuntime.toNumber(ScriptRuntime.add(INT_2, 
                                    ScriptRuntime.getObjectProp(thisObj, "time", cx), cx))), cx, 
                                    activation), cx, activation, "i"); 
                            ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "a"), OptRuntime.oneObj, 
                                    cx, activation, "a"); 
                        } 
                        // Builds the colour by string concatenation, so the gray level and the
                        // alpha appear in JavaScript number format; for example, i = 128 and a = 1
                        // give rgba(128,128,128,1).
                        ScriptRuntime.setObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj, 
                                "vis", cx), "state", cx, activation), "fade", 
                                ScriptRuntime.add(ScriptRuntime.add(ScriptRuntime.add(ScriptRuntime.add(ScriptRuntime.add( 
                                ScriptRuntime.add(ScriptRuntime.add((Object) ScriptRuntime.add("rgba(", 
                                ScriptRuntime.name(cx, activation, "i")), ","), 
                                ScriptRuntime.name(cx, activation, "i"), cx), ","), 
                                ScriptRuntime.name(cx, activation, "i"), cx), ","), 
                                ScriptRuntime.name(cx, activation, "a"), cx), ")"), cx); 
                    } else { 
                        // Not looping: no overlay.
                        ScriptRuntime.setObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj, 
                                "vis", cx), "state", cx, activation), "fade", 
                                ScriptRuntime.name(cx, activation, "undefined"), cx); 
                    } 
                } 
                // vis only ever sees a time inside 0 to duration, while this.time may sit in a
                // wrap region; vis draws on every frame that runs, including the one that stopped
                // playback.
                ScriptRuntime.setObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj, "vis", 
                        cx), "state", cx, activation), "time", 
                        OptRuntime.callN(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, activation, 
                        "Math"), "clamp", cx, activation), ScriptRuntime.lastStoredScriptable(cx), 
                        new Object[]{ScriptRuntime.getObjectProp(thisObj, "time", cx), OptRuntime.zeroObj, 
                        ScriptRuntime.getObjectProp(thisObj, "duration", cx)}, cx, activation), cx); 
                // Drawing comes after both the time and the fade are written, so each frame
                // renders a consistent state.
                OptRuntime.callProp0(ScriptRuntime.getObjectProp(thisObj, "vis", cx), "draw", cx, 
                        activation); 
                // A frame that reached stopAt schedules nothing further, and the chain ends there.
                if (ScriptRuntime.toBoolean(ScriptRuntime.name(cx, activation, "goOn"))) { 
                    // Fixed-frame mode always takes the unthrottled 0 ms path.
                    if (!ScriptRuntime.shallowEq(ScriptRuntime.getObjectProp(thisObj, "fixedFpt", cx), 
                            ScriptRuntime.name(cx, activation, "undefined"))) { 
                        ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "useMax"), Boolean.TRUE, cx, 
                                activation, "useMax"); 
                    } else { 
                        // Frame statistics are gathered only with the debug option on and a
                        // measured cpuTime, so the first frame after play is never counted.
                        if (ScriptRuntime.toBoolean(ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp( 
                                ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj, "vis", cx), 
                                "state", cx, activation), "options", cx, activation), "debug", cx, activation)) 
                                && !ScriptRuntime.shallowEq(ScriptRuntime.name(cx, activation, "cpuTime"), 
                                ScriptRuntime.name(cx, activation, "undefined"))) { 
                            // A new statistics window starts from this frame's previous timestamp,
                            // which may already have been moved forward by the wrap loop.
                            if (ScriptRuntime.shallowEq(ScriptRuntime.getObjectProp(thisObj, "frameStart", cx), 
                                    ScriptRuntime.name(cx, activation, "undefined"))) { 
                                ScriptRuntime.setObjectProp((Object) thisObj, "frameStart", 
                                        ScriptRuntime.name(cx, activation, "lastTime"), cx); 
                                ScriptRuntime.setObjectProp((Object) thisObj, "frameCounter", 
                                        (Object) OptRuntime.zeroObj, cx); 
                                ScriptRuntime.setObjectProp((Object) thisObj, "frameCpu", 
                                        (Object) OptRuntime.zeroObj, cx); 
                            } 
                            // Both the count and the busy time accumulate until a full second has
                            // passed.
                            ScriptRuntime.propIncrDecr(thisObj, "frameCounter", cx, 2); 
                            ScriptRuntime.setObjectProp((Object) thisObj, "frameCpu", 
                                    ScriptRuntime.add(ScriptRuntime.getObjectProp(thisObj, "frameCpu", cx), 
                                    ScriptRuntime.name(cx, activation, "cpuTime"), cx), cx); 
                            Object lastTime = ScriptRuntime.getObjectProp(thisObj, "lastTime", cx); 
                            // once per second the frame rate and cpu load go to the document title 
                            if (ScriptRuntime.cmp_LE(ScriptRuntime.add(ScriptRuntime.getObjectProp(thisObj, 
                                    "frameStart", cx), INT_1000, cx), lastTime)) { 
                                // For example, 60 frames in a 1000 ms window with a frameCpu of
                                // 250 ms give 60 fps and 25 percent, written as "60 fps @ 25%
                                // cpu".
                                ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "delta"), 
                                        OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(thisObj, 
                                        "lastTime", cx)) 
                                        - ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(thisObj, "frameStart", 
                                        cx))), cx, activation, "delta"); 
                                // fps is frames per second over the window's actual length, which
                                // can be a little over 1000 ms.
                                ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "fps"), 
                                        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, 
                                        activation, "Math"), "round", cx, activation), 
                                        ScriptRuntime.lastStoredScriptable(cx), 
                                        OptRuntime.wrapDouble(ScriptRuntime.toNumber(INT_1000) 
                                        * ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(thisObj, 
                                        "frameCounter", cx)) 
                                        / ScriptRuntime.toNumber(ScriptRuntime.name(cx, activation, "delta"))), 
                                        cx, activation), cx, activation, "fps"); 
                                // cpu is the rounded percentage of the window spent beyond the
                                // requested delays.
                                ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "cpu"), 
                                        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, 
                                        activation, "Math"), "round", cx, activation), 
                                        ScriptRuntime.lastStoredScriptable(cx), 
                                        OptRuntime.wrapDouble(ScriptRuntime.toNumber(INT_100) 
                                        * ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(thisObj, "frameCpu", 
                                        cx)) 
                                        / ScriptRuntime.toNumber(ScriptRuntime.name(cx, activation, "delta"))), 
                                        cx, activation), cx, activation, "cpu"); 
                                // The statistics go to the global document's title, looked up by
                                // name through the activation.
                                ScriptRuntime.setObjectProp(ScriptRuntime.name(cx, activation, "document"), 
                                        "title", 
                                        ScriptRuntime.add(ScriptRuntime.add(ScriptRuntime.add(ScriptRuntime.name(cx, 
                                        activation, "fps"), " fps @ "), ScriptRuntime.name(cx, activation, "cpu"), 
                                        cx), "% cpu"), cx); 
                                // The next window starts at this frame's timestamp, with its
                                // counters set back to zero.
                                ScriptRuntime.setObjectProp((Object) thisObj, "frameStart", 
                                        ScriptRuntime.getObjectProp(thisObj, "lastTime", cx), cx); 
                                ScriptRuntime.setObjectProp((Object) thisObj, "frameCounter", 
                                        (Object) OptRuntime.zeroObj, cx); 
                                ScriptRuntime.setObjectProp((Object) thisObj, "frameCpu", 
                                        (Object) OptRuntime.zeroObj, cx); 
                            } 
                        } 
                        // The binding for useMax is looked up before the value is computed and
                        // written through that binding afterwards.
                        Scriptable useMaxScope = ScriptRuntime.bind(cx, activation, "useMax"); 
                        // The controller runs unthrottled when the cpu share is at most 0, at
                        // least 1, or when no cpuTime was measured; only a share strictly between
                        // 0 and 1 with a measurement throttles.
                        Boolean useMax = !ScriptRuntime.cmp_LE(ScriptRuntime.getObjectProp(thisObj, "cpu", cx), 
                                OptRuntime.zeroObj) ? Boolean.FALSE : Boolean.TRUE; 
                        if (!ScriptRuntime.toBoolean(useMax)) { 
                            Object cpu = ScriptRuntime.getObjectProp(thisObj, "cpu", cx); 
                            useMax = !ScriptRuntime.cmp_LE(OptRuntime.oneObj, cpu) ? Boolean.FALSE : Boolean.TRUE; 
                        } 
                        if (!ScriptRuntime.toBoolean(useMax)) { 
                            useMax = !ScriptRuntime.shallowEq(ScriptRuntime.name(cx, activation, "cpuTime"), 
                                    ScriptRuntime.name(cx, activation, "undefined")) ? Boolean.FALSE : Boolean.TRUE; 
                        } 
                        ScriptRuntime.setName(useMaxScope, useMax, cx, activation, "useMax"); 
                    } 
                    // that is stored in the activation so the timer callbacks, which run later
                    // with their own this, can reach this Director by name.
                    ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "that"), thisObj, cx, 
                            activation, "that"); 
                    // Throttled path: it waits long enough that the measured work makes up the cpu
                    // share of each cycle.
                    if (!ScriptRuntime.toBoolean(ScriptRuntime.name(cx, activation, "useMax"))) { 
                        // newDelay is ceil(cpuTime / cpu − cpuTime); for example, 15 ms of work
                        // with a cpu share of 0.25 gives 60 − 15 = 45 ms of idle time.
                        ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "newDelay"), 
                                ScriptRuntime.toBoolean(ScriptRuntime.name(cx, activation, "useMax")) 
                                ? OptRuntime.zeroObj 
                                : OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, 
                                activation, "Math"), "ceil", cx, activation), 
                                ScriptRuntime.lastStoredScriptable(cx), 
                                OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.name(cx, activation, 
                                "cpuTime")) 
                                / ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(thisObj, "cpu", cx)) 
                                - ScriptRuntime.toNumber(ScriptRuntime.name(cx, activation, "cpuTime"))), cx, 
                                activation), cx, activation, "newDelay"); 
                        // The lookup stores window as the this object, and the next line must read
                        // it before any other property call replaces it.
                        Callable setTimeout = ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, 
                                activation, "window"), "setTimeout", cx, activation); 
                        // window becomes the this object for setTimeout.
                        Scriptable window = ScriptRuntime.lastStoredScriptable(cx); 
                        // The callback with id 10 gets this activation as its scope and runs after
                        // 0 ms; it then sets a second timer for newDelay milliseconds.
                        Director_js_6 callback = new Director_js_6(activation, cx, 10); 
                        callback.scriptInstance = script.scriptInstance; 
                        // this.timeout holds the handle, so cleanUp and an urgent draw can cancel
                        // it; scheduleLoop later overwrites it with the second timer's handle.
                        ScriptRuntime.setObjectProp((Object) thisObj, "timeout", 
                                OptRuntime.call2(setTimeout, window, callback, OptRuntime.zeroObj, 
                                cx, activation), cx); 
                    } else { 
                        Object that = ScriptRuntime.name(cx, activation, "that"); 
                        Callable setTimeout = ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, 
                                activation, "window"), "setTimeout", cx, activation); 
                        Scriptable window = ScriptRuntime.lastStoredScriptable(cx); 
                        // Unthrottled path: the callback with id 9 runs after 0 ms and passes this
                        // frame's delay on to the next loop.
                        Director_js_6 callback = new Director_js_6(activation, cx, 9); 
                        callback.scriptInstance = script.scriptInstance; 
                        // that and thisObj are the same object here, so the handle lands on this
                        // Director either way.
                        ScriptRuntime.setObjectProp(that, "timeout", 
                                OptRuntime.call2(setTimeout, window, callback, OptRuntime.zeroObj, 
                                cx, activation), cx); 
                    } 
                } 
                result = Undefined.instance; 
            } else { 
                result = Undefined.instance; 
            } 
        } finally { 
            // Leaves the activation on every path, including when this body returns early or
            // throws.
            ScriptRuntime.exitActivationFunction(cx); 
        } 
        return result; 
    } 
 
    private final void initFunction8(Context cx, Scriptable scope) 
    { 
        initScriptFunction(cx, scope); 
    } 
 
    /**
     * Timer callback for the unthrottled path. Its parent scope is the activation of the loop
     * frame that created it, so that and delay name that frame's Director and delay argument.
     */
    private static Object loopAfterDelay(Director_js_6 script, 
                                    Context cx, Scriptable scope, 
                                    Scriptable thisObj, Object[] args) 
    { 
        Scriptable parentScope = script.getParentScope(); 
        // The next frame runs with the same delay value, which its cpuTime measurement subtracts.
        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, parentScope, "that"), "loop", 
                cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), 
                ScriptRuntime.name(cx, parentScope, "delay"), cx, parentScope); 
        return Undefined.instance; 
    } 
 
    private final void initFunction9(Context cx, Scriptable scope) 
    { 
        initScriptFunction(cx, scope); 
    } 
 
    /**
     * Timer callback for the throttled path, run after 0 ms. It sets a second timer for newDelay
     * milliseconds and stores that handle in that.timeout.
     */
    private static Object scheduleLoop(Director_js_6 script, 
                                    Context cx, Scriptable scope, 
                                    Scriptable thisObj, Object[] args) 
    { 
        // An activation is needed because the callback created below looks up that and newDelay by
        // name through this scope chain, whose parent is the creating loop's activation.
        Scriptable activation = ScriptRuntime.createFunctionActivation(script, script.getParentScope(), args); 
        ScriptRuntime.enterActivationFunction(cx, activation); 
        try { 
            Object that = ScriptRuntime.name(cx, activation, "that"); 
            Callable setTimeout = ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, activation, 
                    "window"), "setTimeout", cx, activation); 
            Scriptable window = ScriptRuntime.lastStoredScriptable(cx); 
            // The callback with id 11 gets this activation as its scope; its chain reaches the
            // loop frame that created this callback.
            Director_js_6 callback = new Director_js_6(activation, cx, 11); 
            callback.scriptInstance = script.scriptInstance; 
            // Replacing the timeout handle here keeps cleanUp and an urgent draw aimed at the
            // timer that is actually pending.
            ScriptRuntime.setObjectProp(that, "timeout", 
                    OptRuntime.call2(setTimeout, window, callback, 
                    ScriptRuntime.name(cx, activation, "newDelay"), cx, activation), cx); 
            return Undefined.instance; 
        } finally { 
            ScriptRuntime.exitActivationFunction(cx); 
        } 
    } 
 
    private final void initFunction10(Context cx, Scriptable scope) 
    { 
        initScriptFunction(cx, scope); 
    } 
 
    /**
     * Runs the next frame with newDelay as its delay, so that frame's cpuTime excludes the wait it
     * asked for.
     */
    private static Object loopAfterNewDelay(Director_js_6 script, 
                                    Context cx, Scriptable scope, 
                                    Scriptable thisObj, Object[] args) 
    { 
        Scriptable parentScope = script.getParentScope(); 
        // that and newDelay come from the loop activation at the start of the scope chain, two
        // levels up from this callback.
        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, parentScope, "that"), "loop", 
                cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), 
                ScriptRuntime.name(cx, parentScope, "newDelay"), cx, parentScope); 
        return Undefined.instance; 
    } 
 
    private final void initFunction11(Context cx, Scriptable scope) 
    { 
        initScriptFunction(cx, scope); 
    } 
 
    /**
     * Cancels the pending timer and then calls stop. Cancelling first means no further frame
     * fires, and stop only acts when the controller is playing.
     */
    private static Object cleanUp(Director_js_6 script, 
                                    Context cx, Scriptable scope, 
                                    Scriptable thisObj, Object[] args) 
    { 
        Scriptable parentScope = script.getParentScope(); 
        // The handle is whichever timer was stored last, either the 0 ms timer from loop or the
        // newDelay timer from scheduleLoop.
        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, parentScope, "window"), 
                "clearTimeout", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), 
                ScriptRuntime.getObjectProp(thisObj, "timeout", cx), cx, parentScope); 
        // stop also clears lastTime and notifies onstate when playback was running.
        OptRuntime.callProp0(thisObj, "stop", cx, parentScope); 
        return Undefined.instance; 
    } 
 
    private final void initFunction12(Context cx, Scriptable scope) 
    { 
        initScriptFunction(cx, scope); 
    } 
 
    /**
     * Requests a redraw. When paused, it draws vis at once. When playing and urgent is truthy, it
     * cancels the pending timer and runs a frame now. When playing and not urgent, it does
     * nothing, since the next scheduled frame will draw.
     */
    private static Object draw(Director_js_6 script, 
                                    Context cx, Scriptable scope, 
                                    Scriptable thisObj, Object[] args) 
    { 
        Scriptable parentScope = script.getParentScope(); 
        // A missing urgent argument is padded to undefined, which is falsy, so a plain call while
        // playing does nothing.
        if (args.length < 1) { 
            args = ScriptRuntime.padArguments(args, 1); 
        } 
        Object urgent = args[0]; 
        // When paused no frame is coming, so vis has to be drawn directly.
        if (!ScriptRuntime.toBoolean(OptRuntime.callProp0(thisObj, "playing", cx, parentScope))) { 
            OptRuntime.callProp0(ScriptRuntime.getObjectProp(thisObj, "vis", cx), "draw", cx, parentScope); 
        } else if (ScriptRuntime.toBoolean(urgent)) { 
            // Cancelling before calling loop(0) keeps a single timer chain; otherwise the old
            // timer and the new frame would each schedule successors.
            OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, parentScope, "window"), 
                    "clearTimeout", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), 
                    ScriptRuntime.getObjectProp(thisObj, "timeout", cx), cx, parentScope); 
            OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(thisObj, "loop", cx, parentScope), 
                    ScriptRuntime.lastStoredScriptable(cx), OptRuntime.zeroObj, cx, parentScope); 
        } 
        return Undefined.instance; 
    } 
 
    private final void initFunction13(Context cx, Scriptable scope) 
    { 
        initScriptFunction(cx, scope); 
    } 
 
    /**
     * Multiplies both the remembered speed and the current speed by 1.5; for example, 1 becomes
     * 1.5 and then 2.25. A paused controller stays at speed 0 while its defaultSpeed still grows,
     * so the next play uses the faster speed.
     */
    private static Object speedUp(Director_js_6 script, 
                                    Context cx, Scriptable scope, 
                                    Scriptable thisObj, Object[] args) 
    { 
        script.getParentScope(); 
        // defaultSpeed is what play and the wrap boundaries give back, so the change lasts beyond
        // the current frame.
        ScriptRuntime.setObjectProp((Object) thisObj, "defaultSpeed", 
                (Object) OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(thisObj, 
                "defaultSpeed", cx)) * 1.5), cx); 
        ScriptRuntime.setObjectProp((Object) thisObj, "speed", 
                (Object) OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(thisObj, "speed", 
                cx)) * 1.5), cx); 
        return Undefined.instance; 
    } 
 
    private final void initFunction14(Context cx, Scriptable scope) 
    { 
        initScriptFunction(cx, scope); 
    } 
 
    /**
     * Divides both speeds by 1.5, reversing one speedUp exactly: 1 × 1.5 = 1.5 and 1.5 / 1.5 = 1.
     * A paused speed of 0 stays 0.
     */
    private static Object slowDown(Director_js_6 script, 
                                    Context cx, Scriptable scope, 
                                    Scriptable thisObj, Object[] args) 
    { 
        script.getParentScope(); 
        // Within a wrap region the unit speed is scaled too, but only until the next boundary
        // resets it.
        ScriptRuntime.setObjectProp((Object) thisObj, "defaultSpeed", 
                (Object) OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(thisObj, 
                "defaultSpeed", cx)) / 1.5), cx); 
        ScriptRuntime.setObjectProp((Object) thisObj, "speed", 
                (Object) OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(thisObj, "speed", 
                cx)) / 1.5), cx); 
        return Undefined.instance; 
    } 
 
    private final void initFunction15(Context cx, Scriptable scope) 
    { 
        initScriptFunction(cx, scope); 
    } 
 
}
