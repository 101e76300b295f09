/*
 * Implements a compiled JavaScript image loader on Rhino's NativeFunction: one Java class stands
 * for the root script and for each of its functions, and the functionId field picks which body
 * call runs. Running the root script defines ImageInfo and ImageManager in the scope and installs
 * add, cleanUp, startRequests, imgHandler, pattern and colorize on ImageManager.prototype. A
 * manager keeps info, images and patterns index-aligned, plus a pending counter. startRequests
 * creates Image objects whose onload and onerror closures report back through imgHandler, which
 * records success and calls callback.invoke once pending drops to zero. pattern and colorize then
 * turn loaded images into canvas fill styles.
 */
package org.mozilla.javascript.gen;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EcmaError;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.NativeFunction;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.optimizer.OptRuntime;

/**
 * This class implements the root or initialization script for the imagemanager.js file.
 */
public class ImageManager_js_7 extends NativeFunction
    implements Script
{
    /**
     * Builds one of the nested function objects; functionId chooses both the body that call later
     * runs and, through the switch below, the init method. Every init method here does the same
     * thing, calling initScriptFunction to attach the parent scope and prototype, so id 1 and any
     * id outside 2 to 10 reach initImageInfo through the default branch. The caller sets the
     * script field afterwards, as runScript and startRequests do.
     */
    public ImageManager_js_7(Scriptable scope, Context cx,
                             int functionId)
    {
        this.functionId = functionId;
        switch (functionId) {
          case 2:
            this.initImageManager(cx, scope);
            break;

          case 3:
            this.initAddImage(cx, scope);
            break;

          case 4:
            this.initCleanUp(cx, scope);
            break;

          case 5:
            this.initStartRequests(cx, scope);
            break;

          case 6:
            this.initOnload(cx, scope);
            break;

          case 7:
            this.initOnerror(cx, scope);
            break;

          case 8:
            this.initImgHandler(cx, scope);
            break;

          case 9:
            this.initPattern(cx, scope);
            break;

          case 10:
            this.initColorize(cx, scope);
            break;

          default:
            this.initImageInfo(cx, scope);
            break;
        }
    }

    /**
     * Creates the root script object with id 0, which call routes to runScript through its default
     * branch; this is the form that main and exec run.
     */
    public ImageManager_js_7()
    {
        this.functionId = 0;
    }

    /**
     * Command-line entry point that hands a fresh root script and the arguments to OptRuntime.main
     * to run as a standalone script.
     */
    public static void main(String[] args)
    {
        OptRuntime.main(new ImageManager_js_7(), args);
    }

    /**
     * Runs the root script with the scope doubling as this and no arguments; runScript never reads
     * args, so the null array is not touched on that path.
     */
    public final Object exec(Context cx, Scriptable scope)
    {
        return call(cx, scope, scope, null);
    }

    /**
     * Single entry point for every id: each body is a static method taking this object as fn, so
     * per-function state such as the parent scope and the script field comes from fn.
     */
    public final Object call(Context cx, Scriptable scope,
                             Scriptable thisObj, Object[] args)
    {
        // When no top-level call is active on this context, doTopCall sets one up and calls back
        // into this method, so the switch below runs with the top-call scope in place.
        if (!ScriptRuntime.hasTopCall(cx))
            return ScriptRuntime.doTopCall(this, cx, scope, thisObj, args);

        // Ids 6 and 7 are the per-image onload and onerror closures, created only inside
        // startRequests; 0 or any id outside 1 to 10 runs the root script.
        switch (functionId)
        {
          case 1:
            return imageInfo(this, cx, scope, thisObj, args);

          case 2:
            return imageManager(this, cx, scope, thisObj, args);

          case 3:
            return addImage(this, cx, scope, thisObj, args);

          case 4:
            return cleanUp(this, cx, scope, thisObj, args);

          case 5:
            return startRequests(this, cx, scope, thisObj, args);

          case 6:
            return onload(this, cx, scope, thisObj, args);

          case 7:
            return onerror(this, cx, scope, thisObj, args);

          case 8:
            return imgHandler(this, cx, scope, thisObj, args);

          case 9:
            return pattern(this, cx, scope, thisObj, args);

          case 10:
            return colorize(this, cx, scope, thisObj, args);

          default:
            return runScript(this, cx, scope, thisObj, args);
        }
    }

    /**
     * 150 is Rhino's JavaScript 1.5 language version, reported the same for every id.
     */
    public int getLanguageVersion()
    {
        return 150;
    }

    /**
     * Names only the two constructors; ids 3 to 10 are anonymous function expressions stored on
     * the prototype or on images, and the root script has no name, so they report the empty
     * string. runScript relies on these names, since initFunction binds ids 1 and 2 in the scope
     * under ImageInfo and ImageManager.
     */
    public String getFunctionName()
    {
        switch (functionId)
        {
          case 1:
            return "ImageInfo";

          case 2:
            return "ImageManager";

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

          default:
            return "";
        }
    }

    /**
     * Declared parameter counts per id, which give each function its arity; the bodies of ids 1,
     * 2, 3, 8 and 9 pad missing arguments up to exactly this number. Example: pattern (id 9) takes
     * idx, ctx and repeat, so 3.
     */
    public int getParamCount()
    {
        switch (functionId)
        {
          case 1:
            return 1;

          case 2:
            return 2;

          case 3:
            return 1;

          case 4:
            return 0;

          case 5:
            return 0;

          case 6:
            return 0;

          case 7:
            return 0;

          case 8:
            return 2;

          case 9:
            return 3;

          case 10:
            return 2;

          default:
            return 0;
        }
    }

    /**
     * Parameters plus declared variables per id; this is the length of the name table read through
     * getParamOrVarName, and the activations built for ids 5 and 10 are sized from it. For
     * colorize the parameters idx and colors are followed by twelve variables, 14 in all; for the
     * root script the two entries are the names ImageInfo and ImageManager.
     */
    public int getParamAndVarCount()
    {
        switch (functionId)
        {
          case 1:
            return 1;

          case 2:
            return 2;

          case 3:
            return 1;

          case 4:
            return 1;

          case 5:
            return 3;

          case 6:
            return 0;

          case 7:
            return 0;

          case 8:
            return 3;

          case 9:
            return 3;

          case 10:
            return 14;

          default:
            return 2;
        }
    }

    /**
     * Maps a slot index to its name, parameters first: index 0 falls to each inner default branch,
     * so for imageManager slot 0 is dataDir and slot 1 is callback. Single-slot ids ignore the
     * index, and indices past a multi-slot table also fall back to the default name.
     */
    public String getParamOrVarName(int index)
    {
        switch (functionId)
        {
          case 1:
            return "src";

          case 2:
            switch (index)
            {
              case 1:
                return "callback";

              default:
                return "dataDir";
            }

          case 3:
            return "source";

          case 4:
            return "i";

          case 5:
            switch (index)
            {
              case 1:
                return "i";

              case 2:
                return "that";

              default:
                return "img";
            }

          // The onload and onerror closures report a count of zero, so they have no slot to name.
          case 6:
            return null;

          case 7:
            return null;

          case 8:
            switch (index)
            {
              case 1:
                return "success";

              case 2:
                return "i";

              default:
                return "img";
            }

          case 9:
            switch (index)
            {
              case 1:
                return "ctx";

              case 2:
                return "repeat";

              default:
                return "idx";
            }

          case 10:
            switch (index)
            {
              case 1:
                return "colors";

              case 2:
                return "d";

              case 3:
                return "ox";

              case 4:
                return "dx";

              case 5:
                return "c";

              case 6:
                return "i";

              case 7:
                return "y";

              case 8:
                return "p";

              case 9:
                return "data";

              case 10:
                return "g";

              case 11:
                return "canvas";

              case 12:
                return "ctx";

              case 13:
                return "privilegeManager";

              default:
                return "idx";
            }

          default:
            switch (index)
            {
              case 1:
                return "ImageManager";

              default:
                return "ImageInfo";
            }
        }
    }

    /**
     * Every branch returns false, so each parameter and variable is a plain mutable binding.
     */
    public boolean getParamOrVarConst(int index)
    {
        switch (functionId)
        {
          case 1:
            return false;

          case 2:
            switch (index)
            {
              case 1:
                return false;

              default:
                return false;
            }

          case 3:
            return false;

          case 4:
            return false;

          case 5:
            switch (index)
            {
              case 1:
                return false;

              case 2:
                return false;

              default:
                return false;
            }

          case 6:
            return false;

          case 7:
            return false;

          case 8:
            switch (index)
            {
              case 1:
                return false;

              case 2:
                return false;

              default:
                return false;
            }

          case 9:
            switch (index)
            {
              case 1:
                return false;

              case 2:
                return false;

              default:
                return false;
            }

          case 10:
            switch (index)
            {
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
                return false;

              case 7:
                return false;

              case 8:
                return false;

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

              default:
                return false;
            }

          default:
            switch (index)
            {
              case 1:
                return false;

              default:
                return false;
            }
        }
    }

    /**
     * Body of the root script: declares its variables, defines the two constructors as named
     * functions in the scope, then attaches add (id 3), cleanUp (4), startRequests (5), imgHandler
     * (8), pattern (9) and colorize (10) to ImageManager.prototype. The prototype assignments must
     * follow the ImageManager definition because each finds the constructor by name in the scope.
     * The value returned, the script's completion value, is the colorize function stored by the
     * last assignment.
     */
    private static Object runScript(ImageManager_js_7 fnOrScript, Context cx,
                                    Scriptable scope, Scriptable thisObj, Object[] args)
    {
        // Declares the root script's variable slots in scope before any function is bound to them;
        // false marks a normal script rather than eval code.
        ScriptRuntime.initScript(fnOrScript, thisObj, cx, scope, false);

        // ImageInfo constructor
        ImageManager_js_7 fun1 = new ImageManager_js_7(scope, cx, 1);
        // Each nested function keeps a reference to the root script object; startRequests copies
        // it onto the closures it makes.
        fun1.script = fnOrScript;
        // Function type 1 is a function statement, so initFunction defines fun1 in the scope under
        // the name getFunctionName gives for id 1; fun2 is bound the same way below.
        OptRuntime.initFunction(fun1, 1, scope, cx);

        // ImageManager constructor
        ImageManager_js_7 fun2 = new ImageManager_js_7(scope, cx, 2);
        fun2.script = fnOrScript;
        OptRuntime.initFunction(fun2, 1, scope, cx);

        // ImageManager.prototype methods
        Object funproto = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "ImageManager"),
                "prototype", cx, scope);
        ImageManager_js_7 fun3 = new ImageManager_js_7(scope, cx, 3);
        fun3.script = fnOrScript;
        ScriptRuntime.setObjectProp(funproto, "add", fun3, cx);
        // The prototype is fetched again before each assignment, resolving ImageManager by name
        // each time, so every method lands on whatever prototype that name reaches at that moment.
        funproto = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "ImageManager"),
                "prototype", cx, scope);
        ImageManager_js_7 fun4 = new ImageManager_js_7(scope, cx, 4);
        fun4.script = fnOrScript;
        ScriptRuntime.setObjectProp(funproto, "cleanUp", fun4, cx);
        funproto = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "ImageManager"),
                "prototype", cx, scope);
        ImageManager_js_7 fun5 = new ImageManager_js_7(scope, cx, 5);
        fun5.script = fnOrScript;
        ScriptRuntime.setObjectProp(funproto, "startRequests", fun5, cx);
        funproto = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "ImageManager"),
                "prototype", cx, scope);
        // The local names count functions created here, not ids: fun3 to fun5 carry ids 3 to 5,
        // but fun6 to fun8 carry ids 8 to 10, because ids 6 and 7 belong to the closures
        // startRequests builds per image.
        ImageManager_js_7 fun6 = new ImageManager_js_7(scope, cx, 8);
        fun6.script = fnOrScript;
        ScriptRuntime.setObjectProp(funproto, "imgHandler", fun6, cx);
        funproto = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "ImageManager"),
                "prototype", cx, scope);
        ImageManager_js_7 fun7 = new ImageManager_js_7(scope, cx, 9);
        fun7.script = fnOrScript;
        ScriptRuntime.setObjectProp(funproto, "pattern", fun7, cx);
        funproto = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "ImageManager"),
                "prototype", cx, scope);
        ImageManager_js_7 fun8 = new ImageManager_js_7(scope, cx, 10);
        fun8.script = fnOrScript;
        return ScriptRuntime.setObjectProp(funproto, "colorize", fun8, cx);
    }

    private final void initImageInfo(Context cx, Scriptable scope)
    {
        this.initScriptFunction(cx, scope);
    }

    /**
     * Constructor body for one image record, with thisObj the fresh object from new. src holds the
     * full path built by add, and success is tri-state across the manager: undefined while not yet
     * requested or still loading, then true or false as imgHandler sets it, and undefined again
     * after cleanUp resets a failure.
     */
    private static Object imageInfo(ImageManager_js_7 fn, Context cx,
                                    Scriptable scope, Scriptable thisObj, Object[] args)
    {
        // Global names such as undefined and ImageInfo are looked up in the function's own parent
        // scope, the scope it was created in, not in the scope argument.
        Scriptable parent = fn.getParentScope();
        // padArguments fills missing slots with undefined, so new ImageInfo() gives src ===
        // undefined instead of an index error.
        if (args.length < 1) {
            args = ScriptRuntime.padArguments(args, 1);
        }
        Object src = args[0];
        // this.src = src;
        ScriptRuntime.setObjectProp((Object) thisObj, "src", src, cx);
        // this.success = undefined;
        ScriptRuntime.setObjectProp((Object) thisObj, "success", ScriptRuntime.name(cx, parent, "undefined"), cx);
        // A non-object return value is ignored by new, so the caller receives thisObj.
        return Undefined.instance;
    }

    private final void initImageManager(Context cx, Scriptable scope)
    {
        this.initScriptFunction(cx, scope);
    }

    /**
     * Constructor body for the manager. dataDir is a prefix joined to each source name by add, and
     * callback must be an object with an invoke method, since imgHandler calls callback.invoke
     * with a one-element array. info, images and patterns start empty and grow together; pending
     * counts requests started but not yet answered; error collects failure messages; askSecurity
     * and restrictSecurity are flags colorize reads.
     */
    private static Object imageManager(ImageManager_js_7 fn, Context cx,
                                       Scriptable scope, Scriptable thisObj, Object[] args)
    {
        Scriptable parent = fn.getParentScope();
        // Padding keeps both reads below valid when fewer than two arguments are passed; the
        // missing values become undefined.
        if (args.length < 2) {
            args = ScriptRuntime.padArguments(args, 2);
        }
        Object dataDir = args[0];
        Object callback = args[1];
        // this.dataDir = dataDir;
        ScriptRuntime.setObjectProp((Object) thisObj, "dataDir", dataDir, cx);
        // this.callback = callback;
        ScriptRuntime.setObjectProp((Object) thisObj, "callback", callback, cx);
        // this.info = [];
        ScriptRuntime.setObjectProp((Object) thisObj, "info", OptRuntime.newArrayLiteral(ScriptRuntime.emptyArgs, null, 0, cx, parent), cx);
        // this.images = [];
        ScriptRuntime.setObjectProp((Object) thisObj, "images", OptRuntime.newArrayLiteral(ScriptRuntime.emptyArgs, null, 0, cx, parent), cx);
        // this.patterns = [];
        ScriptRuntime.setObjectProp((Object) thisObj, "patterns", OptRuntime.newArrayLiteral(ScriptRuntime.emptyArgs, null, 0, cx, parent), cx);
        // this.error = "";
        ScriptRuntime.setObjectProp((Object) thisObj, "error", "", cx);
        // this.pending = 0;
        ScriptRuntime.setObjectProp((Object) thisObj, "pending", OptRuntime.zeroObj, cx);
        // this.askSecurity = true;
        ScriptRuntime.setObjectProp((Object) thisObj, "askSecurity", Boolean.TRUE, cx);
        // this.restrictSecurity = false;
        ScriptRuntime.setObjectProp((Object) thisObj, "restrictSecurity", Boolean.FALSE, cx);
        return Undefined.instance;
    }

    private final void initAddImage(Context cx, Scriptable scope)
    {
        this.initScriptFunction(cx, scope);
    }

    /**
     * Registers one image by source name without loading it. One entry goes onto each of info,
     * images and patterns, so after n calls all three have length n and index i means the same
     * image everywhere; imgHandler, pattern and colorize depend on that alignment. Example:
     * dataDir "img/" and source "a.png" give an ImageInfo with src "img/a.png". ScriptRuntime.add
     * follows JavaScript +, so an undefined dataDir gives "undefineda.png".
     */
    private static Object addImage(ImageManager_js_7 fn, Context cx,
                                   Scriptable scope, Scriptable thisObj, Object[] args)
    {
        Scriptable parent = fn.getParentScope();
        if (args.length < 1) {
            args = ScriptRuntime.padArguments(args, 1);
        }
        // Each push below reads lastStoredScriptable straight after getPropFunctionAndThis,
        // because Java evaluates arguments left to right; that pairs push with its array as this
        // before the argument expression runs lookups of its own.
        Object source = args[0];
        // this.info.push(new ImageInfo(this.dataDir + source));
        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(thisObj, "info", cx),
                "push", cx, parent), ScriptRuntime.lastStoredScriptable(cx),
                ScriptRuntime.newObject(ScriptRuntime.name(cx, parent, "ImageInfo"), cx, parent,
                new Object[]{ScriptRuntime.add(ScriptRuntime.getObjectProp(thisObj, "dataDir", cx), source, cx)}),
                cx, parent);
        // this.images.push(null);
        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(thisObj, "images", cx),
                "push", cx, parent), ScriptRuntime.lastStoredScriptable(cx), null, cx, parent);
        // this.patterns.push(null);
        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(thisObj, "patterns", cx),
                "push", cx, parent), ScriptRuntime.lastStoredScriptable(cx), null, cx, parent);
        return Undefined.instance;
    }

    private final void initCleanUp(Context cx, Scriptable scope)
    {
        this.initScriptFunction(cx, scope);
    }

    /**
     * cleanUp resets every failed slot (success === false) to undefined with no image; pending stays,
     * since imgHandler already counted the failure down. It then calls startRequests so that exactly
     * those slots are requested again. Slots that loaded, or are still pending, are left alone.
     */
    private static Object cleanUp(ImageManager_js_7 fn, Context cx,
                                  Scriptable scope, Scriptable thisObj, Object[] args)
    {
        Scriptable parent = fn.getParentScope();
        // for (var i = 0; i < this.images.length; ++i) {
        Object i;
        // The counter is a boxed JavaScript number, advanced by unboxing, adding 1.0 and
        // rewrapping, and images.length is re-read on every test. shallowEq below is strict
        // equality, so only a success of exactly false matches; undefined and true are skipped.
        for (i = OptRuntime.zeroObj; ScriptRuntime.cmp_LT(i,
                ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj, "images", cx), "length", cx, parent));
                i = OptRuntime.wrapDouble(ScriptRuntime.toNumber(i) + 1.0)) {
            // if (this.info[i].success === false) {
            if (ScriptRuntime.shallowEq(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectElem(
                    ScriptRuntime.getObjectProp(thisObj, "info", cx), i, cx, parent), "success", cx, parent),
                    Boolean.FALSE)) {
                // this.info[i].success = undefined;
                ScriptRuntime.setObjectProp(ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(thisObj, "info", cx),
                        i, cx, parent), "success", ScriptRuntime.name(cx, parent, "undefined"), cx);
                // this.images[i] = null;
                ScriptRuntime.setObjectElem(ScriptRuntime.getObjectProp(thisObj, "images", cx), i, null, cx);
            }
        }
        // this.startRequests();
        OptRuntime.callProp0(thisObj, "startRequests", cx, parent);
        return Undefined.instance;
    }

    private final void initStartRequests(Context cx, Scriptable scope)
    {
        this.initScriptFunction(cx, scope);
    }

    /**
     * Starts a load for every slot whose success is undefined and whose images entry is falsy,
     * which covers slots fresh from add and slots cleared by cleanUp, and skips slots already
     * loading (image set, success undefined) and slots already answered. error is cleared first so
     * a new round reports only its own failures. Each started image raises pending by one and
     * imgHandler lowers it again; if no slot qualifies, pending is unchanged and no callback comes
     * from this call.
     */
    private static Object startRequests(ImageManager_js_7 fn, Context cx,
                                        Scriptable scope, Scriptable thisObj, Object[] args)
    {
        // i, img and that live in an activation instead of Java locals because the onload and
        // onerror closures take it as their parent scope and resolve that through it when an image
        // event fires, after this method has returned.
        Scriptable activation = ScriptRuntime.createFunctionActivation(fn, fn.getParentScope(), args);
        ScriptRuntime.enterActivationFunction(cx, activation);

        try {
            // Empty argument array for new Image(), reused for every image.
            Object[] arrayLocal = ScriptRuntime.emptyArgs;
            // this.error = "";
            ScriptRuntime.setObjectProp((Object) thisObj, "error", "", cx);
            // for (var i = 0; i < this.images.length; ++i) {
            ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "i"), OptRuntime.zeroObj, cx, activation, "i");
            // The bound is images.length, re-read each pass; i is stored in the activation and
            // advanced by nameIncrDecr at the end of the pass.
            while (ScriptRuntime.cmp_LT(ScriptRuntime.name(cx, activation, "i"),
                    ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj, "images", cx), "length",
                    cx, activation))) {
                // if (this.info[i].success === undefined && !this.images[i]) {
                if (ScriptRuntime.shallowEq(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectElem(
                        ScriptRuntime.getObjectProp(thisObj, "info", cx), ScriptRuntime.name(cx, activation, "i"),
                        cx, activation), "success", cx, activation), ScriptRuntime.name(cx, activation, "undefined"))
                        && !ScriptRuntime.toBoolean(ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(thisObj,
                        "images", cx), ScriptRuntime.name(cx, activation, "i"), cx, activation))) {
                    // img = new Image();
                    ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "img"),
                            ScriptRuntime.newObject(ScriptRuntime.name(cx, activation, "Image"), cx, activation,
                            arrayLocal), cx, activation, "img");
                    // this.images[i] = img;
                    ScriptRuntime.setObjectElem(ScriptRuntime.getObjectProp(thisObj, "images", cx),
                            ScriptRuntime.name(cx, activation, "i"), ScriptRuntime.name(cx, activation, "img"), cx);
                    // that = this;
                    ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "that"), thisObj, cx, activation, "that");
                    // img.onload = function() { that.imgHandler(this, true); };
                    Object img = ScriptRuntime.name(cx, activation, "img");
                    // One closure pair is made per started image, all sharing this call's
                    // activation, so every closure sees the same that, which is thisObj. The
                    // handlers pass the image through their own this rather than img, because img
                    // in the shared activation is overwritten by later passes.
                    ImageManager_js_7 onloadFun = new ImageManager_js_7(activation, cx, 6);
                    onloadFun.script = fn.script;
                    ScriptRuntime.setObjectProp(img, "onload", onloadFun, cx);
                    // img.onerror = function() { that.imgHandler(this, false); };
                    img = ScriptRuntime.name(cx, activation, "img");
                    // onerror is also copied to onabort below, so an aborted load is reported as a
                    // failure through the same function object. All handlers are installed before
                    // src is set, so a load started by that assignment already finds them.
                    ImageManager_js_7 onerrorFun = new ImageManager_js_7(activation, cx, 7);
                    onerrorFun.script = fn.script;
                    ScriptRuntime.setObjectProp(img, "onerror", onerrorFun, cx);
                    // img.onabort = img.onerror;
                    ScriptRuntime.setObjectProp(ScriptRuntime.name(cx, activation, "img"), "onabort",
                            ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, activation, "img"), "onerror",
                            cx, activation), cx);
                    // img.src = this.info[i].src;
                    ScriptRuntime.setObjectProp(ScriptRuntime.name(cx, activation, "img"), "src",
                            ScriptRuntime.getObjectProp(ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(thisObj,
                            "info", cx), ScriptRuntime.name(cx, activation, "i"), cx, activation), "src",
                            cx, activation), cx);
                    // this.pending++;
                    ScriptRuntime.propIncrDecr(thisObj, "pending", cx, 2);
                }
                // Post-increment of i, using the same flag as the pending++ above; the returned
                // value is not used.
                ScriptRuntime.nameIncrDecr(activation, "i", cx, 2);
            }
            return Undefined.instance;
        } finally {
            // Leaves the activation on every exit path, including an error thrown by new Image()
            // or an assignment, keeping it paired with the enter call at the top.
            ScriptRuntime.exitActivationFunction(cx);
        }
    }

    private final void initOnload(Context cx, Scriptable scope)
    {
        this.initScriptFunction(cx, scope);
    }

    /**
     * Handler for a successful load (id 6). Its parent scope is the startRequests activation, so
     * that resolves to the manager, and thisObj is the image that fired, passed on with true.
     */
    private static Object onload(ImageManager_js_7 fn, Context cx,
                                 Scriptable scope, Scriptable thisObj, Object[] args)
    {
        Scriptable parent = fn.getParentScope();
        // that.imgHandler(this, true);
        OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, parent, "that"),
                "imgHandler", cx, parent), ScriptRuntime.lastStoredScriptable(cx), thisObj,
                Boolean.TRUE, cx, parent);
        return Undefined.instance;
    }

    private final void initOnerror(Context cx, Scriptable scope)
    {
        this.initScriptFunction(cx, scope);
    }

    /**
     * Same as onload for id 7, but the failing or aborted image goes to imgHandler with false.
     */
    private static Object onerror(ImageManager_js_7 fn, Context cx,
                                  Scriptable scope, Scriptable thisObj, Object[] args)
    {
        Scriptable parent = fn.getParentScope();
        // that.imgHandler(this, false);
        OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, parent, "that"),
                "imgHandler", cx, parent), ScriptRuntime.lastStoredScriptable(cx), thisObj,
                Boolean.FALSE, cx, parent);
        return Undefined.instance;
    }

    private final void initImgHandler(Context cx, Scriptable scope)
    {
        this.initScriptFunction(cx, scope);
    }

    /**
     * Records the outcome for one image and notifies the callback when it is the last outstanding
     * one. The slot is found by comparing src strings, not object identity: the scan reads
     * images[i].src slot by slot until the first one strictly equal to img.src, so with duplicate
     * sources the first matching slot receives the result, and each slot before the match must
     * hold an image object. pending is lowered on every call, success or failure.
     */
    private static Object imgHandler(ImageManager_js_7 fn, Context cx,
                                     Scriptable scope, Scriptable thisObj, Object[] args)
    {
        Scriptable parent = fn.getParentScope();
        // Padding lets a call with fewer arguments run; a missing success becomes undefined, which
        // is falsy and handled as a failure.
        if (args.length < 2) {
            args = ScriptRuntime.padArguments(args, 2);
        }
        Object img = args[0];
        Object success = args[1];
        // for (i = 0; i < this.images.length && this.images[i].src !== img.src; ++i);
        Object i;
        // Empty-bodied search loop: afterwards i holds the matched index, or images.length when
        // nothing matched.
        for (i = OptRuntime.zeroObj; ScriptRuntime.cmp_LT(i,
                ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj, "images", cx), "length", cx, parent))
                && !ScriptRuntime.shallowEq(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectElem(
                ScriptRuntime.getObjectProp(thisObj, "images", cx), i, cx, parent), "src", cx, parent),
                ScriptRuntime.getObjectProp(img, "src", cx, parent));
                i = OptRuntime.wrapDouble(ScriptRuntime.toNumber(i) + 1.0)) {
        }
        // if (!success) {
        if (!ScriptRuntime.toBoolean(success)) {
            // if (this.error) this.error += "\n";
            if (ScriptRuntime.toBoolean(ScriptRuntime.getObjectPropNoWarn(thisObj, "error", cx))) {
                // A newline is added only when error already holds text. Example: with dataDir
                // "img/", failures of a.png then b.png leave "img/a.png did not load." and
                // "img/b.png did not load." separated by one newline.
                ScriptRuntime.setObjectProp((Object) thisObj, "error",
                        ScriptRuntime.add(ScriptRuntime.getObjectProp(thisObj, "error", cx), "\n"), cx);
            }
            // this.error += this.info[i].src + " did not load.";
            ScriptRuntime.setObjectProp((Object) thisObj, "error",
                    ScriptRuntime.add(ScriptRuntime.getObjectProp(thisObj, "error", cx),
                    ScriptRuntime.add(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectElem(
                    ScriptRuntime.getObjectProp(thisObj, "info", cx), i, cx, parent), "src", cx, parent),
                    " did not load."), cx), cx);
        }
        // this.info[i].success = success;
        ScriptRuntime.setObjectProp(ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(thisObj, "info", cx),
                i, cx, parent), "success", success, cx);
        // if (--this.pending == 0) this.callback.invoke([this.error]);
        if (ScriptRuntime.eq(ScriptRuntime.propIncrDecr(thisObj, "pending", cx, 1), OptRuntime.zeroObj)) {
            // Pre-decrement (flag 1) returns the new pending value, compared with loose equality
            // to 0, so the callback fires on the call that takes pending from 1 to 0. Its one
            // argument is an array holding error, the empty string when every image of the round
            // loaded.
            OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(thisObj, "callback", cx),
                    "invoke", cx, parent), ScriptRuntime.lastStoredScriptable(cx),
                    OptRuntime.newArrayLiteral(new Object[]{ScriptRuntime.getObjectProp(thisObj, "error", cx)},
                    null, 0, cx, parent), cx, parent);
        }
        return Undefined.instance;
    }

    private final void initPattern(Context cx, Scriptable scope)
    {
        this.initScriptFunction(cx, scope);
    }

    /**
     * Sets ctx.fillStyle for image idx, calling ctx.createPattern(images[idx], repeat) only when
     * patterns[idx] is falsy and caching the result in that slot. Any truthy value already there
     * is reused as is, including the canvas colorize stores, so later calls with another ctx or
     * repeat get the cached value.
     */
    private static Object pattern(ImageManager_js_7 fn, Context cx,
                                  Scriptable scope, Scriptable thisObj, Object[] args)
    {
        Scriptable parent = fn.getParentScope();
        // Padding to three arguments; a missing repeat reaches createPattern as undefined.
        if (args.length < 3) {
            args = ScriptRuntime.padArguments(args, 3);
        }
        Object idx = args[0];
        Object ctx = args[1];
        Object repeat = args[2];
        // if (!this.patterns[idx]) {
        if (!ScriptRuntime.toBoolean(ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(thisObj, "patterns", cx),
                idx, cx, parent))) {
            // this.patterns[idx] = ctx.createPattern(this.images[idx], repeat);
            ScriptRuntime.setObjectElem(ScriptRuntime.getObjectProp(thisObj, "patterns", cx), idx,
                    OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ctx, "createPattern", cx, parent),
                    ScriptRuntime.lastStoredScriptable(cx),
                    ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(thisObj, "images", cx), idx, cx, parent),
                    repeat, cx, parent), cx);
        }
        // ctx.fillStyle = this.patterns[idx];
        ScriptRuntime.setObjectProp(ctx, "fillStyle",
                ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(thisObj, "patterns", cx), idx, cx, parent), cx);
        return Undefined.instance;
    }

    private final void initColorize(Context cx, Scriptable scope)
    {
        this.initScriptFunction(cx, scope);
    }

    /**
     * Builds a recolored strip for image idx: a canvas as tall as the image and colors.length
     * tiles wide, each tile a copy of the image whose gray pixels take one color. The canvas goes
     * into patterns[idx] before drawing, so the slot holds it even when pixel access fails and the
     * method returns early. Entries of colors may be "#rgb" strings or three-number arrays.
     * Example: a 32 by 20 image with three colors gives a 96 by 20 canvas.
     */
    private static Object colorize(ImageManager_js_7 fn, Context cx,
                                   Scriptable scope, Scriptable thisObj, Object[] args)
    {
        // Locals sit in an activation so the catch scopes entered below, which stack on it in the
        // scope chain, can still read ctx and canvas and assign data by name.
        Scriptable activation = ScriptRuntime.createFunctionActivation(fn, fn.getParentScope(), args);
        ScriptRuntime.enterActivationFunction(cx, activation);

        try {
            // var canvas = document.createElement("canvas");
            ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "canvas"),
                    OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, activation,
                    "document"), "createElement", cx, activation), ScriptRuntime.lastStoredScriptable(cx),
                    "canvas", cx, activation), cx, activation, "canvas");
            // var ctx = canvas.getContext("2d");
            ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "ctx"),
                    OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, activation,
                    "canvas"), "getContext", cx, activation), ScriptRuntime.lastStoredScriptable(cx), "2d",
                    cx, activation), cx, activation, "ctx");
            // this.patterns[idx] = canvas;
            ScriptRuntime.setObjectElem(ScriptRuntime.getObjectProp(thisObj, "patterns", cx),
                    ScriptRuntime.name(cx, activation, "idx"), ScriptRuntime.name(cx, activation, "canvas"), cx);
            // canvas.width = this.images[idx].width * colors.length;
            ScriptRuntime.setObjectProp(ScriptRuntime.name(cx, activation, "canvas"), "width",
                    OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectElem(
                    ScriptRuntime.getObjectProp(thisObj, "images", cx), ScriptRuntime.name(cx, activation, "idx"),
                    cx, activation), "width", cx, activation))
                    * ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, activation,
                    "colors"), "length", cx, activation))), cx);
            // canvas.height = this.images[idx].height;
            ScriptRuntime.setObjectProp(ScriptRuntime.name(cx, activation, "canvas"), "height",
                    ScriptRuntime.getObjectProp(ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(thisObj,
                    "images", cx), ScriptRuntime.name(cx, activation, "idx"), cx, activation), "height",
                    cx, activation), cx);
            // ctx.fillStyle = ctx.createPattern(this.images[idx], "repeat");
            ScriptRuntime.setObjectProp(ScriptRuntime.name(cx, activation, "ctx"), "fillStyle",
                    OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, activation, "ctx"),
                    "createPattern", cx, activation), ScriptRuntime.lastStoredScriptable(cx),
                    ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(thisObj, "images", cx),
                    ScriptRuntime.name(cx, activation, "idx"), cx, activation), "repeat", cx, activation), cx);
            // ctx.fillRect(0, 0, canvas.width, canvas.height);
            OptRuntime.callN(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, activation, "ctx"),
                    "fillRect", cx, activation), ScriptRuntime.lastStoredScriptable(cx),
                    new Object[]{OptRuntime.zeroObj, OptRuntime.zeroObj,
                    ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, activation, "canvas"), "width", cx, activation),
                    ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, activation, "canvas"), "height", cx, activation)},
                    cx, activation);
            // if (!this.restrictSecurity) {
            if (!ScriptRuntime.toBoolean(ScriptRuntime.getObjectPropNoWarn(thisObj, "restrictSecurity", cx))) {
                // fillRect with the repeating pattern has already tiled the image across the whole
                // canvas, so the data read here holds colors.length copies side by side. When
                // getImageData throws, any of the three Rhino error types is caught, so a
                // JavaScript throw, an evaluator error and an ECMA error such as a TypeError are
                // handled alike.
                try {
                    // data = ctx.getImageData(0, 0, canvas.width, canvas.height);
                    ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "data"),
                            OptRuntime.callN(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, activation,
                            "ctx"), "getImageData", cx, activation), ScriptRuntime.lastStoredScriptable(cx),
                            new Object[]{OptRuntime.zeroObj, OptRuntime.zeroObj,
                            ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, activation, "canvas"), "width",
                            cx, activation),
                            ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, activation, "canvas"), "height",
                            cx, activation)}, cx, activation), cx, activation, "data");
                } catch (JavaScriptException | EvaluatorException | EcmaError err0) {
                    // catch (error1)
                    Scriptable catchScope = ScriptRuntime.enterWith(ScriptRuntime.newCatchScope(err0, null, "error1",
                            cx, activation), cx, activation);
                    // Second attempt inside the catch scope bound to error1: look up
                    // netscape.security.PrivilegeManager, request UniversalBrowserRead, read the
                    // pixels again. Failure at any step, including a missing netscape object,
                    // lands in the inner catch. The assignment to data resolves through catchScope
                    // to the activation's data slot, so the value outlives the catch scope.
                    try {
                        // var privilegeManager = netscape.security.PrivilegeManager;
                        ScriptRuntime.setName(ScriptRuntime.bind(cx, catchScope, "privilegeManager"),
                                ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,
                                catchScope, "netscape"), "security", cx, catchScope), "PrivilegeManager",
                                cx, catchScope), cx, catchScope, "privilegeManager");
                        // if (this.askSecurity) this.askSecurity = false;
                        if (ScriptRuntime.toBoolean(ScriptRuntime.getObjectPropNoWarn(thisObj, "askSecurity", cx))) {
                            // Cleared before enablePrivilege is called, so it is already false
                            // even when the privilege request then fails.
                            ScriptRuntime.setObjectProp((Object) thisObj, "askSecurity", Boolean.FALSE, cx);
                        }
                        // privilegeManager.enablePrivilege("UniversalBrowserRead");
                        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, catchScope,
                                "privilegeManager"), "enablePrivilege", cx, catchScope),
                                ScriptRuntime.lastStoredScriptable(cx), "UniversalBrowserRead", cx, catchScope);
                        // data = ctx.getImageData(0, 0, canvas.width, canvas.height);
                        ScriptRuntime.setName(ScriptRuntime.bind(cx, catchScope, "data"),
                                OptRuntime.callN(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx,
                                catchScope, "ctx"), "getImageData", cx, catchScope),
                                ScriptRuntime.lastStoredScriptable(cx),
                                new Object[]{OptRuntime.zeroObj, OptRuntime.zeroObj,
                                ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, catchScope, "canvas"), "width",
                                cx, catchScope),
                                ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, catchScope, "canvas"), "height",
                                cx, catchScope)}, cx, catchScope), cx, catchScope, "data");
                    } catch (JavaScriptException | EvaluatorException | EcmaError err1) {
                        // catch (error2)
                        ScriptRuntime.enterWith(ScriptRuntime.newCatchScope(err1, null, "error2", cx, catchScope),
                                cx, catchScope);
                        // this.restrictSecurity = true; return;
                        ScriptRuntime.setObjectProp((Object) thisObj, "restrictSecurity", Boolean.TRUE, cx);
                        // Both reads failed: restrictSecurity makes later colorize calls skip
                        // pixel work, and this call returns with the canvas holding only uncolored
                        // tiles; the finally block still leaves the activation.
                        return Undefined.instance;
                    }
                    // Reached only when the second read succeeded; leaveWith returns the scope
                    // under the catch scope, the activation, so later lookups and bindings use it
                    // again.
                    activation = ScriptRuntime.leaveWith(catchScope);
                }
                // var d = data.data;
                ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "d"),
                        ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, activation, "data"), "data", cx, activation),
                        cx, activation, "d");
                // var ox = 0;
                ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "ox"), OptRuntime.zeroObj, cx, activation, "ox");
                // var dx = 4 * this.images[idx].width;
                ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "dx"),
                        OptRuntime.wrapDouble(ScriptRuntime.toNumber(rgbaStride)
                        * ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectElem(
                        ScriptRuntime.getObjectProp(thisObj, "images", cx), ScriptRuntime.name(cx, activation, "idx"),
                        cx, activation), "width", cx, activation))), cx, activation, "dx");
                // for (i = 0; i < colors.length; ++i) {
                ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "i"), OptRuntime.zeroObj, cx, activation, "i");
                // One pass per color: ox is the byte offset of the current tile within a row and
                // dx the byte width of one tile, 4 bytes per RGBA pixel times the image width.
                // Example: a 32-pixel-wide image gives dx = 128, so tile 0 covers bytes 0 to 127
                // of each row and tile 2 starts at byte 256.
                while (ScriptRuntime.cmp_LT(ScriptRuntime.name(cx, activation, "i"),
                        ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, activation, "colors"), "length",
                        cx, activation))) {
                    // var c = colors[i];
                    ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "c"),
                            ScriptRuntime.getObjectElem(ScriptRuntime.name(cx, activation, "colors"),
                            ScriptRuntime.name(cx, activation, "i"), cx, activation), cx, activation, "c");
                    // A falsy entry such as null or an empty string skips recoloring, but ox still
                    // advances below, so that tile keeps the plain image and later colors stay on
                    // their own tiles.
                    if (ScriptRuntime.toBoolean(ScriptRuntime.name(cx, activation, "c"))) {
                        // a "#rgb" string becomes [15 * r, 15 * g, 15 * b]
                        if (ScriptRuntime.eq(ScriptRuntime.typeofName(activation, "c"), "string")) {
                            // Each hex digit is parsed with radix 16 and scaled by 15. Example:
                            // "#f80" gives digits 15, 8 and 0, so c becomes [225, 120, 0]. Only
                            // characters 1 to 3 are read, so a longer string is cut to its first
                            // three digits, and a non-hex character parses to NaN.
                            ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "c"),
                                    OptRuntime.newArrayLiteral(new Object[]{
                                    OptRuntime.wrapDouble(ScriptRuntime.toNumber(hexScale)
                                    * ScriptRuntime.toNumber(OptRuntime.callName(new Object[]{OptRuntime.call1(
                                    ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, activation, "c"),
                                    "charAt", cx, activation), ScriptRuntime.lastStoredScriptable(cx),
                                    OptRuntime.oneObj, cx, activation), hexRadix}, "parseInt", cx, activation))),
                                    OptRuntime.wrapDouble(ScriptRuntime.toNumber(hexScale)
                                    * ScriptRuntime.toNumber(OptRuntime.callName(new Object[]{OptRuntime.call1(
                                    ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, activation, "c"),
                                    "charAt", cx, activation), ScriptRuntime.lastStoredScriptable(cx),
                                    two, cx, activation), hexRadix}, "parseInt", cx, activation))),
                                    OptRuntime.wrapDouble(ScriptRuntime.toNumber(hexScale)
                                    * ScriptRuntime.toNumber(OptRuntime.callName(new Object[]{OptRuntime.call1(
                                    ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, activation, "c"),
                                    "charAt", cx, activation), ScriptRuntime.lastStoredScriptable(cx),
                                    three, cx, activation), hexRadix}, "parseInt", cx, activation)))},
                                    null, 0, cx, activation), cx, activation, "c");
                        }
                        // for (y = 0; y < 4 * data.width * data.height; y += 4 * data.width) {
                        ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "y"), OptRuntime.zeroObj, cx,
                                activation, "y");
                        // y is the byte index of each row start, stepping by 4 * data.width up to
                        // 4 * data.width * data.height. Example: a 96 by 20 canvas gives a
                        // 384-byte stride and 7680 bytes in all.
                        while (ScriptRuntime.cmp_LT(ScriptRuntime.name(cx, activation, "y"),
                                OptRuntime.wrapDouble(ScriptRuntime.toNumber(rgbaStride)
                                * ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,
                                activation, "data"), "width", cx, activation))
                                * ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,
                                activation, "data"), "height", cx, activation))))) {
                            // for (p = y + ox; p < y + ox + dx; p += 4) {
                            ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "p"),
                                    ScriptRuntime.add(ScriptRuntime.name(cx, activation, "y"),
                                    ScriptRuntime.name(cx, activation, "ox"), cx), cx, activation, "p");
                            // p covers the current tile's pixels in row y, from y + ox to just
                            // below y + ox + dx in 4-byte steps; d[p], d[p+1] and d[p+2] are red,
                            // green and blue, and alpha at d[p+3] is never written.
                            while (ScriptRuntime.cmp_LT(ScriptRuntime.name(cx, activation, "p"),
                                    ScriptRuntime.add(ScriptRuntime.add(ScriptRuntime.name(cx, activation, "y"),
                                    ScriptRuntime.name(cx, activation, "ox"), cx),
                                    ScriptRuntime.name(cx, activation, "dx"), cx))) {
                                // var g = d[p];
                                ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "g"),
                                        ScriptRuntime.getObjectElem(ScriptRuntime.name(cx, activation, "d"),
                                        ScriptRuntime.name(cx, activation, "p"), cx, activation), cx,
                                        activation, "g");
                                // only gray pixels are recolored
                                if (ScriptRuntime.shallowEq(ScriptRuntime.name(cx, activation, "g"),
                                        ScriptRuntime.getObjectElem(ScriptRuntime.name(cx, activation, "d"),
                                        ScriptRuntime.add(ScriptRuntime.name(cx, activation, "p"),
                                        OptRuntime.oneObj, cx), cx, activation))
                                        && ScriptRuntime.shallowEq(ScriptRuntime.name(cx, activation, "g"),
                                        ScriptRuntime.getObjectElem(ScriptRuntime.name(cx, activation, "d"),
                                        ScriptRuntime.add(ScriptRuntime.name(cx, activation, "p"), two, cx),
                                        cx, activation))) {
                                    // Gray pixels split at 128. From 128 up, g becomes g / 127.5 -
                                    // 1, a fraction from about 0.004 to 1, and each channel
                                    // becomes (1 - g) * color + g * 255, so 255 stays white and
                                    // 128 gives nearly the pure color. Below 128 each channel
                                    // becomes (gray * color) >> 7, the integer part of gray *
                                    // color / 128, so 0 stays black.
                                    if (!ScriptRuntime.cmp_LT(ScriptRuntime.name(cx, activation, "g"), midLevel)) {
                                        // bright gray: blend the color towards white
                                        ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "g"),
                                                OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.name(cx,
                                                activation, "g")) / ScriptRuntime.toNumber(halfLevel)
                                                - ScriptRuntime.toNumber(OptRuntime.oneObj)), cx, activation, "g");
                                        // Worked red channel: gray 204 gives g = 204 / 127.5 - 1 =
                                        // 0.6, and a color value of 200 gives 0.4 * 200 + 0.6 *
                                        // 255 = 80 + 153 = 233. After the reassignment g holds the
                                        // fraction, reused for all three channels.
                                        ScriptRuntime.setObjectElem(ScriptRuntime.name(cx, activation, "d"),
                                                ScriptRuntime.add(ScriptRuntime.name(cx, activation, "p"),
                                                OptRuntime.zeroObj, cx),
                                                ScriptRuntime.add(OptRuntime.wrapDouble((ScriptRuntime.toNumber(OptRuntime.oneObj)
                                                - ScriptRuntime.toNumber(ScriptRuntime.name(cx, activation, "g")))
                                                * ScriptRuntime.toNumber(ScriptRuntime.getObjectElem(ScriptRuntime.name(cx,
                                                activation, "c"), OptRuntime.zeroObj, cx, activation))),
                                                OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.name(cx,
                                                activation, "g")) * ScriptRuntime.toNumber(maxChannel)), cx), cx);
                                        // Same blend for green with c[1]; blue follows with c[2].
                                        ScriptRuntime.setObjectElem(ScriptRuntime.name(cx, activation, "d"),
                                                ScriptRuntime.add(ScriptRuntime.name(cx, activation, "p"),
                                                OptRuntime.oneObj, cx),
                                                ScriptRuntime.add(OptRuntime.wrapDouble((ScriptRuntime.toNumber(OptRuntime.oneObj)
                                                - ScriptRuntime.toNumber(ScriptRuntime.name(cx, activation, "g")))
                                                * ScriptRuntime.toNumber(ScriptRuntime.getObjectElem(ScriptRuntime.name(cx,
                                                activation, "c"), OptRuntime.oneObj, cx, activation))),
                                                OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.name(cx,
                                                activation, "g")) * ScriptRuntime.toNumber(maxChannel)), cx), cx);
                                        ScriptRuntime.setObjectElem(ScriptRuntime.name(cx, activation, "d"),
                                                ScriptRuntime.add(ScriptRuntime.name(cx, activation, "p"), two, cx),
                                                ScriptRuntime.add(OptRuntime.wrapDouble((ScriptRuntime.toNumber(OptRuntime.oneObj)
                                                - ScriptRuntime.toNumber(ScriptRuntime.name(cx, activation, "g")))
                                                * ScriptRuntime.toNumber(ScriptRuntime.getObjectElem(ScriptRuntime.name(cx,
                                                activation, "c"), two, cx, activation))),
                                                OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.name(cx,
                                                activation, "g")) * ScriptRuntime.toNumber(maxChannel)), cx), cx);
                                    } else {
                                        // dark gray: scale the color by the gray level
                                        ScriptRuntime.setObjectElem(ScriptRuntime.name(cx, activation, "d"),
                                                ScriptRuntime.add(ScriptRuntime.name(cx, activation, "p"),
                                                OptRuntime.zeroObj, cx),
                                                OptRuntime.wrapDouble(ScriptRuntime.toInt32(OptRuntime.wrapDouble(
                                                ScriptRuntime.toNumber(ScriptRuntime.getObjectElem(ScriptRuntime.name(cx,
                                                activation, "d"), ScriptRuntime.add(ScriptRuntime.name(cx, activation,
                                                "p"), OptRuntime.zeroObj, cx), cx, activation))
                                                * ScriptRuntime.toNumber(ScriptRuntime.getObjectElem(ScriptRuntime.name(cx,
                                                activation, "c"), OptRuntime.zeroObj, cx, activation))))
                                                >> ScriptRuntime.toInt32(shiftBits)), cx);
                                        // Worked dark case: gray 64 with a color value of 200
                                        // gives 64 * 200 = 12800, and 12800 >> 7 = 100. Each
                                        // channel reads its own byte, equal to the gray level
                                        // because the pixel passed the gray test; red was written
                                        // first, but green and blue are read from other indices.
                                        ScriptRuntime.setObjectElem(ScriptRuntime.name(cx, activation, "d"),
                                                ScriptRuntime.add(ScriptRuntime.name(cx, activation, "p"),
                                                OptRuntime.oneObj, cx),
                                                OptRuntime.wrapDouble(ScriptRuntime.toInt32(OptRuntime.wrapDouble(
                                                ScriptRuntime.toNumber(ScriptRuntime.getObjectElem(ScriptRuntime.name(cx,
                                                activation, "d"), ScriptRuntime.add(ScriptRuntime.name(cx, activation,
                                                "p"), OptRuntime.oneObj, cx), cx, activation))
                                                * ScriptRuntime.toNumber(ScriptRuntime.getObjectElem(ScriptRuntime.name(cx,
                                                activation, "c"), OptRuntime.oneObj, cx, activation))))
                                                >> ScriptRuntime.toInt32(shiftBits)), cx);
                                        ScriptRuntime.setObjectElem(ScriptRuntime.name(cx, activation, "d"),
                                                ScriptRuntime.add(ScriptRuntime.name(cx, activation, "p"), two, cx),
                                                OptRuntime.wrapDouble(ScriptRuntime.toInt32(OptRuntime.wrapDouble(
                                                ScriptRuntime.toNumber(ScriptRuntime.getObjectElem(ScriptRuntime.name(cx,
                                                activation, "d"), ScriptRuntime.add(ScriptRuntime.name(cx, activation,
                                                "p"), two, cx), cx, activation))
                                                * ScriptRuntime.toNumber(ScriptRuntime.getObjectElem(ScriptRuntime.name(cx,
                                                activation, "c"), two, cx, activation))))
                                                >> ScriptRuntime.toInt32(shiftBits)), cx);
                                    }
                                }
                                // p += 4;
                                ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "p"),
                                        ScriptRuntime.add(ScriptRuntime.name(cx, activation, "p"), rgbaStride, cx),
                                        cx, activation, "p");
                            }
                            // y += 4 * data.width;
                            ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "y"),
                                    ScriptRuntime.add(ScriptRuntime.name(cx, activation, "y"),
                                    OptRuntime.wrapDouble(ScriptRuntime.toNumber(rgbaStride)
                                    * ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,
                                    activation, "data"), "width", cx, activation))), cx), cx, activation, "y");
                        }
                    }
                    // ox += dx;
                    ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "ox"),
                            ScriptRuntime.add(ScriptRuntime.name(cx, activation, "ox"),
                            ScriptRuntime.name(cx, activation, "dx"), cx), cx, activation, "ox");
                    // i advances only after ox has moved to the next tile, so tile index and color
                    // index stay equal.
                    ScriptRuntime.nameIncrDecr(activation, "i", cx, 2);
                }
                // ctx.putImageData(data, 0, 0);
                OptRuntime.callN(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, activation, "ctx"),
                        "putImageData", cx, activation), ScriptRuntime.lastStoredScriptable(cx),
                        new Object[]{ScriptRuntime.name(cx, activation, "data"), OptRuntime.zeroObj,
                        OptRuntime.zeroObj}, cx, activation);
            }
            // Reached after putImageData, or directly when restrictSecurity was already true, in
            // which case the canvas keeps only the tiled, uncolored image.
            return Undefined.instance;
        } finally {
            // Paired with the enterActivationFunction at the top, including the early return from
            // the inner catch.
            ScriptRuntime.exitActivationFunction(cx);
        }
    }

    /**
     * Selects which body call runs and which name, arity and variable table the getters report: 0
     * for the root script, 1 to 10 for the nested functions.
     */
    private int functionId;
    /**
     * The root script object, copied onto every function and closure created from it.
     */
    private ImageManager_js_7 script;
    private Object[] regExps;
    private static Integer constant0 = new Integer(37);
    private static Integer constant1 = new Integer(39);
    private static Integer constant2 = new Integer(32);
    private static Integer constant3 = new Integer(33);
    private static Integer constant4 = new Integer(34);
    private static Integer constant5 = new Integer(36);
    private static Integer constant6 = new Integer(35);
    private static Integer constant7 = new Integer(107);
    private static Integer constant8 = new Integer(61);
    private static Integer constant9 = new Integer(521);
    private static Integer constant10 = new Integer(109);
    private static Integer constant11 = new Integer(45);
    private static Double constant12 = OptRuntime.wrapDouble(0.5);
    /**
     * Index of the blue byte and of c[2], and the charAt position of the green digit in a "#rgb"
     * string.
     */
    private static Integer two = new Integer(2);
    /**
     * charAt position of the blue digit in a "#rgb" string.
     */
    private static Integer three = new Integer(3);
    private static Integer constant15 = new Integer(40);
    private static Integer constant16 = new Integer(48);
    private static Integer constant17 = new Integer(64);
    private static Integer constant18 = new Integer(200);
    private static Integer constant19 = new Integer(150);
    private static Integer constant20 = new Integer(100);
    private static Integer constant21 = new Integer(220);
    /**
     * White level that bright grays blend towards.
     */
    private static Integer maxChannel = new Integer(255);
    private static Integer constant23 = new Integer(210);
    private static Integer constant24 = new Integer(240);
    private static Integer constant25 = new Integer(242);
    private static Integer constant26 = new Integer(147);
    private static Integer constant27 = new Integer(62);
    private static Integer constant28 = new Integer(174);
    private static Integer constant29 = new Integer(165);
    private static Integer constant30 = new Integer(71);
    private static Integer constant31 = new Integer(117);
    private static Integer constant32 = new Integer(137);
    private static Integer constant33 = new Integer(121);
    private static Integer constant34 = new Integer(175);
    private static Integer constant35 = new Integer(139);
    private static Integer constant36 = new Integer(226);
    private static Integer constant37 = new Integer(30);
    private static Integer constant38 = new Integer(85);
    private static Integer constant39 = new Integer(213);
    private static Integer constant40 = new Integer(145);
    private static Integer constant41 = new Integer(179);
    private static Integer constant42 = new Integer(156);
    private static Integer constant43 = new Integer(115);
    private static Integer constant44 = new Integer(83);
    private static Integer constant45 = new Integer(56);
    private static Integer constant46 = new Integer(151);
    private static Integer constant47 = new Integer(110);
    private static Integer constant48 = new Integer(124);
    private static Integer constant49 = new Integer(65);
    private static Integer constant50 = new Integer(208);
    private static Integer constant51 = new Integer(130);
    private static Integer constant52 = new Integer(49);
    private static Integer constant53 = new Integer(160);
    private static Integer constant54 = new Integer(46);
    private static Integer constant55 = new Integer(133);
    private static Integer constant56 = new Integer(131);
    private static Integer constant57 = new Integer(182);
    private static Integer constant58 = new Integer(211);
    private static Integer constant59 = new Integer(103);
    private static Integer constant60 = new Integer(18);
    private static Integer constant61 = new Integer(118);
    private static Integer constant62 = new Integer(116);
    private static Integer constant63 = new Integer(53);
    private static Integer constant64 = new Integer(126);
    private static Integer constant65 = new Integer(144);
    private static Integer constant66 = new Integer(51);
    private static Integer constant67 = new Integer(26);
    private static Integer constant68 = new Integer(66);
    private static Integer constant69 = new Integer(94);
    private static Integer constant70 = new Integer(76);
    private static Integer constant71 = new Integer(169);
    private static Integer constant72 = new Integer(20);
    private static Integer constant73 = new Integer(256);
    /**
     * Radix for parsing one hex digit of a "#rgb" color.
     */
    private static Integer hexRadix = new Integer(16);
    private static Double constant75 = OptRuntime.wrapDouble(0.2);
    /**
     * Bytes per RGBA pixel: step of the pixel loop and factor in the tile width and the row
     * stride.
     */
    private static Integer rgbaStride = new Integer(4);
    private static Double constant77 = OptRuntime.wrapDouble(1.5);
    private static Integer constant78 = new Integer(28);
    private static Integer constant79 = new Integer(25);
    private static Integer constant80 = new Integer(8);
    private static Integer constant81 = new Integer(5);
    private static Double constant82 = OptRuntime.wrapDouble(0.001);
    private static Integer constant83 = new Integer(1000);
    /**
     * Scales one hex digit, 0 to 15, to a channel value, 0 to 225.
     */
    private static Integer hexScale = new Integer(15);
    /**
     * Threshold between the dark, scaled case and the bright, blended case.
     */
    private static Integer midLevel = new Integer(128);
    /**
     * Shift that divides by 128 in the dark case.
     */
    private static Integer shiftBits = new Integer(7);
    /**
     * Divisor that maps gray 128 to 255 onto a blend fraction from just above 0 up to 1.
     */
    private static Double halfLevel = OptRuntime.wrapDouble(127.5);
}
