/*
 * One class acts as both the top-level script and every function that script defines, and the id
 * field picks which body call runs and which metadata the getters report. The id-0 instance,
 * reached through exec or main, runs runScript. runScript compiles the user-agent pattern once,
 * then creates instances with ids 1 to 18 and installs them on Math, Quirks, Key, Html, Shape,
 * Function.prototype and the Size, Location and Delegate prototypes. The function bodies look up
 * globals such as Math and Html by name in their parent scope on each call, so Html.table and its
 * siblings use whatever Html.element holds at call time.
 */
package org.mozilla.javascript.gen;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeFunction;
import org.mozilla.javascript.RegExpProxy;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.optimizer.OptRuntime;

/**
 * Compiled script that installs helpers: Math extensions, Quirks, Key codes, Html, Shape,
 * Function.prototype.extend and the Size, Location and Delegate constructors.
 */
public class Util_js_1 extends NativeFunction implements Script
{
	/**
	 * Selects the body and metadata for this instance; 0 is the top-level script, and every switch
	 * sends it to its default branch.
	 */
	private int id;
	/**
	 * runScript sets this to the script instance that created the function, and extend passes its
	 * own value on to the function it makes for upper.
	 */
	private Util_js_1 scriptInstance;
	private Object regexps[];

    /**
     * Builds the function object for ids 2 to 18 through a matching init method, and any other id
     * goes to initWrapAround; each of these init methods makes the same single initScriptFunction
     * call with the given scope, which becomes the parent scope the bodies later search by name.
     */
    public Util_js_1(Scriptable scope, Context cx, int id)
    {
		this.id = id;
		switch(id)
		{
		case 2:
			initClamp(cx, scope);
			return;
		case 3:
			initDist2(cx, scope);
			return;
		case 4:
			initHtmlTable(cx, scope);
			return;
		case 5:
			initHtmlRow(cx, scope);
			return;
		case 6:
			initHtmlCell(cx, scope);
			return;
		case 7:
			initHtmlUnderline(cx, scope);
			return;
		case 8:
			initHtmlBold(cx, scope);
			return;
		case 9:
			initHtmlItalic(cx, scope);
			return;
		case 10:
			initHtmlElement(cx, scope);
			return;
		case 11:
			initRoundedRect(cx, scope);
			return;
		case 12:
			initExtend(cx, scope);
			return;
		case 13:
			initCallUpper(cx, scope);
			return;
		case 14:
			initSize(cx, scope);
			return;
		case 15:
			initLocation(cx, scope);
			return;
		case 16:
			initContains(cx, scope);
			return;
		case 17:
			initDelegate(cx, scope);
			return;
		case 18:
			initInvoke(cx, scope);
			return;
		default:
			initWrapAround(cx, scope);
			return;
		}
    }

	/**
	 * The top-level script instance: with id 0, call falls to its default branch and runs
	 * runScript.
	 */
	public Util_js_1()
	{
		this.id = 0;
	}
	
	/**
	 * Hands a fresh top-level instance and the command-line arguments to OptRuntime.main.
	 */
	public static void main(String args[]){org.mozilla.javascript.optimizer.OptRuntime.main(new Util_js_1(), args);}
	/**
	 * Uses scope as both the scope and this, with null arguments; for the id-0 instance this
	 * reaches runScript.
	 */
	public final Object exec(Context cx, Scriptable scope){return call(cx, scope, scope, null);}

	public final Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args)
	{
		// When no top-level call is active, doTopCall sets one up and comes back into call, so
		// every body below runs inside a top call.
		if(!ScriptRuntime.hasTopCall(cx))return ScriptRuntime.doTopCall(this, cx, scope, thisObj, args);
		switch(id)
		{
		case 1:
			return wrapAround(this, cx, scope, thisObj, args);
		case 2:
			return clamp(this, cx, scope, thisObj, args);
		case 3:
			return dist2(this, cx, scope, thisObj, args);
		case 4:
			return htmlTable(this, cx, scope, thisObj, args);
		case 5:
			return htmlRow(this, cx, scope, thisObj, args);
		case 6:
			return htmlCell(this, cx, scope, thisObj, args);
		case 7:
			return htmlUnderline(this, cx, scope, thisObj, args);
		case 8:
			return htmlBold(this, cx, scope, thisObj, args);
		case 9:
			return htmlItalic(this, cx, scope, thisObj, args);
		case 10:
			return htmlElement(this, cx, scope, thisObj, args);
		case 11:
			return roundedRect(this, cx, scope, thisObj, args);
		case 12:
			return extend(this, cx, scope, thisObj, args);
		case 13:
			return callUpper(this, cx, scope, thisObj, args);
		case 14:
			return size(this, cx, scope, thisObj, args);
		case 15:
			return location(this, cx, scope, thisObj, args);
		case 16:
			return contains(this, cx, scope, thisObj, args);
		case 17:
			return delegate(this, cx, scope, thisObj, args);
		case 18:
			return invoke(this, cx, scope, thisObj, args);
		default:
			return runScript(this, cx, scope, thisObj, args);
		}
	}

	public int getLanguageVersion(){return 150;}

	/**
	 * Only the three constructors (ids 14, 15 and 17) report a name; the other functions are
	 * anonymous values stored into properties, so they report an empty name.
	 */
	public String getFunctionName()
	{
		switch(id)
		{
		case 1:
			return "";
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
			return "Size";
		case 15:
			return "Location";
		case 16:
			return "";
		case 17:
			return "Delegate";
		case 18:
			return "";
		default:
			return "";
		}
	}
	
	/**
	 * Counts declared parameters only. Id 13 declares none because callUpper forwards its whole
	 * arguments object, and the script itself (default) takes none.
	 */
	public int getParamCount()
	{
		switch(id)
		{
		case 1:
			return 2;
		case 2:
			return 3;
		case 3:
			return 6;
		case 4:
			return 1;
		case 5:
			return 1;
		case 6:
			return 1;
		case 7:
			return 1;
		case 8:
			return 1;
		case 9:
			return 1;
		case 10:
			return 3;
		case 11:
			return 7;
		case 12:
			return 1;
		case 13:
			return 0;
		case 14:
			return 2;
		case 15:
			return 4;
		case 16:
			return 2;
		case 17:
			return 3;
		case 18:
			return 1;
		default:
			return 0;
		}
	}
	
	/**
	 * Exceeds getParamCount where a body has locals. dist2 has 6 parameters plus dx and dy, giving
	 * 8. roundedRect has 7 plus d, giving 8. extend has clazz plus property and upper, giving 3.
	 * The script's 3 are its top-level Size, Location and Delegate.
	 */
	public int getParamAndVarCount()
	{
		switch(id)
		{
		case 1:
			return 2;
		case 2:
			return 3;
		case 3:
			return 8;
		case 4:
			return 1;
		case 5:
			return 1;
		case 6:
			return 1;
		case 7:
			return 1;
		case 8:
			return 1;
		case 9:
			return 1;
		case 10:
			return 3;
		case 11:
			return 8;
		case 12:
			return 3;
		case 13:
			return 0;
		case 14:
			return 2;
		case 15:
			return 4;
		case 16:
			return 2;
		case 17:
			return 3;
		case 18:
			return 1;
		default:
			return 3;
		}
	}
	
	/**
	 * Index order matches getParamAndVarCount, and each inner default answers index 0. Id 13 has
	 * no parameters or variables and returns null. For extend these names are resolved from its
	 * activation object rather than from slots.
	 */
	public String getParamOrVarName(int index)
	{
		switch(id)
		{
		case 1:
			switch(index)
			{
			default:
				return "x";
			case 1:
				return "range";
			}
		case 2:
			switch(index)
			{
			default:
				return "x";
			case 1:
				return "min";
			case 2:
				return "max";
			}
		case 3:
			switch(index)
			{
			default:
				return "x1";
			case 1:
				return "y1";
			case 2:
				return "x2";
			case 3:
				return "y2";
			case 4:
				return "w";
			case 5:
				return "h";
			case 6:
				return "dx";
			case 7:
				return "dy";
			}
		case 4:
			return "content";
		case 5:
			return "content";
		case 6:
			return "content";
		case 7:
			return "content";
		case 8:
			return "content";
		case 9:
			return "content";
		case 10:
			switch(index)
			{
			default:
				return "element";
			case 1:
				return "style";
			case 2:
				return "content";
			}
		case 11:
			switch(index)
			{
			default:
				return "ctx";
			case 1:
				return "x";
			case 2:
				return "y";
			case 3:
				return "w";
			case 4:
				return "h";
			case 5:
				return "margin";
			case 6:
				return "r";
			case 7:
				return "d";
			}
		case 12:
			switch(index)
			{
			default:
				return "clazz";
			case 1:
				return "property";
			case 2:
				return "upper";
			}
		case 13:
			return null;
		case 14:
			switch(index)
			{
			default:
				return "w";
			case 1:
				return "h";
			}
		case 15:
			switch(index)
			{
			default:
				return "x";
			case 1:
				return "y";
			case 2:
				return "w";
			case 3:
				return "h";
			}
		case 16:
			switch(index)
			{
			default:
				return "x";
			case 1:
				return "y";
			}
		case 17:
			switch(index)
			{
			default:
				return "obj";
			case 1:
				return "func";
			case 2:
				return "args";
			}
		case 18:
			return "args";
		default:
			switch(index)
			{
			default:
				return "Size";
			case 1:
				return "Location";
			case 2:
				return "Delegate";
			}
		}
	}
	
	/**
	 * Every id and index answers false, so no parameter or variable is treated as const.
	 */
	public boolean getParamOrVarConst(int index)
	{
		switch(id)
		{
		case 1:
			switch(index)
			{
			default:
				return false;
			case 1:
				return false;
			}
		case 2:
			switch(index)
			{
			default:
				return false;
			case 1:
				return false;
			case 2:
				return false;
			}
		case 3:
			switch(index)
			{
			default:
				return false;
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
			}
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
			switch(index)
			{
			default:
				return false;
			case 1:
				return false;
			case 2:
				return false;
			}
		case 11:
			switch(index)
			{
			default:
				return false;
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
			}
		case 12:
			switch(index)
			{
			default:
				return false;
			case 1:
				return false;
			case 2:
				return false;
			}
		case 13:
			return false;
		case 14:
			switch(index)
			{
			default:
				return false;
			case 1:
				return false;
			}
		case 15:
			switch(index)
			{
			default:
				return false;
			case 1:
				return false;
			case 2:
				return false;
			case 3:
				return false;
			}
		case 16:
			switch(index)
			{
			default:
				return false;
			case 1:
				return false;
			}
		case 17:
			switch(index)
			{
			default:
				return false;
			case 1:
				return false;
			case 2:
				return false;
			}
		case 18:
			return false;
		default:
			switch(index)
			{
			default:
				return false;
			case 1:
				return false;
			case 2:
				return false;
			}
		}
	}
	
	/**
	 * Order matters here. The pattern is compiled and wrapped before it is tested, and initScript
	 * runs before any assignment. Size, Location and Delegate are created first, so the later
	 * reads of Location.prototype and Delegate.prototype find those constructors. The value
	 * returned is the result of the final property store.
	 */
	private static Object runScript(Util_js_1 script, Context cx, Scriptable global, Scriptable scope, Object args[])
	{
		// One slot for the single regular expression literal; it is wrapped anew on every run
		// against this run's global scope.
		Object regexps[] = new Object[1];
		RegExpProxy regExpProxy = ScriptRuntime.checkRegExpProxy(cx);
		// Compiles the shared pattern only on the first run in this class; later runs reuse it.
		_reInit(regExpProxy, cx);
		regexps[0] = regExpProxy.wrapRegExp(cx, global, firefoxChromeRegExp);
		// Declares the script's top-level names in scope before the body assigns anything.
		ScriptRuntime.initScript(script, scope, cx, global, false);
		Util_js_1 sizeCtor = new Util_js_1(global, cx, 14);
		sizeCtor.scriptInstance = script;
		OptRuntime.initFunction(sizeCtor, 1, global, cx);
		Util_js_1 locationCtor = new Util_js_1(global, cx, 15);
		locationCtor.scriptInstance = script;
		OptRuntime.initFunction(locationCtor, 1, global, cx);
		Util_js_1 delegateCtor = new Util_js_1(global, cx, 17);
		delegateCtor.scriptInstance = script;
		OptRuntime.initFunction(delegateCtor, 1, global, cx);
		Object unused = Undefined.instance;
		// Math is resolved by name each time, so wrapAround, clamp and dist_2 land on whatever
		// object Math names in this global scope.
		Object math1 = ScriptRuntime.name(cx, global, "Math");
		Util_js_1 wrapAroundFn = new Util_js_1(global, cx, 1);
		wrapAroundFn.scriptInstance = script;
		ScriptRuntime.setObjectProp(math1, "wrapAround", wrapAroundFn, cx);
		Object math2 = ScriptRuntime.name(cx, global, "Math");
		Util_js_1 clampFn = new Util_js_1(global, cx, 2);
		clampFn.scriptInstance = script;
		ScriptRuntime.setObjectProp(math2, "clamp", clampFn, cx);
		Object math3 = ScriptRuntime.name(cx, global, "Math");
		Util_js_1 dist2Fn = new Util_js_1(global, cx, 3);
		dist2Fn.scriptInstance = script;
		ScriptRuntime.setObjectProp(math3, "dist_2", dist2Fn, cx);
		// Binding the name before the literal is built mirrors a plain assignment: setName then
		// writes Quirks through the binding it found.
		Scriptable quirksRef = ScriptRuntime.bind(cx, global, "Quirks");
		// This value is used only in the truthiness test below.
		Object navigator = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, global, "window"), "navigator", cx, global);
		// Full image shadow support unless the user agent matches the regular expression
		boolean shadowSupport;
		// The flag is true when window.navigator is falsy, or when userAgent.match returns a falsy
		// result such as null. It is false only when the pattern matches and match returns a
		// truthy array. The || short-circuits, so userAgent is never read when navigator is
		// missing.
		if ((!ScriptRuntime.toBoolean(navigator)) || (!ScriptRuntime.toBoolean(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, global, "window"), "navigator", cx, global), "userAgent", cx, global), "match", cx, global), ScriptRuntime.lastStoredScriptable(cx), regexps[0], cx, global)))) shadowSupport = true;
		else shadowSupport = false;
		Boolean shadowSupportValue = shadowSupport ? Boolean.TRUE : Boolean.FALSE;
		// The parallel arrays pair each property name with the value at the same position.
		ScriptRuntime.setName(quirksRef, ScriptRuntime.newObjectLiteral(new Object[] { "fullImageShadowSupport" }, new Object[] { shadowSupportValue }, new int[] { 0 }, cx, global), cx, global, "Quirks");
		Scriptable keyRef = ScriptRuntime.bind(cx, global, "Key");
		// The twelve names are paired by position with the shared static key fields, so a new key
		// needs an entry in both arrays and a matching field.
		ScriptRuntime.setName(keyRef, ScriptRuntime.newObjectLiteral(new Object[] { "LEFT", "RIGHT", "SPACE", "PGUP", "PGDOWN", "HOME", "END", "PLUS", "PLUS_OPERA", "PLUS_JAVA", "MINUS", "MINUS_JAVA" }, new Object[] { keyLeft, keyRight, keySpace, keyPgUp, keyPgDown, keyHome, keyEnd, keyPlus, keyPlusOpera, keyPlusJava, keyMinus, keyMinusJava }, new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, cx, global), cx, global, "Key");
		Scriptable htmlRef = ScriptRuntime.bind(cx, global, "Html");
		// Slot order must match the name array passed to newObjectLiteral: table, tr, td,
		// underline, bold, italic, element.
		Object[] htmlFunctions = new Object[7];
		Util_js_1 tableFn = new Util_js_1(global, cx, 4);
		tableFn.scriptInstance = script;
		htmlFunctions[0] = tableFn;
		Util_js_1 rowFn = new Util_js_1(global, cx, 5);
		rowFn.scriptInstance = script;
		htmlFunctions[1] = rowFn;
		Util_js_1 cellFn = new Util_js_1(global, cx, 6);
		cellFn.scriptInstance = script;
		htmlFunctions[2] = cellFn;
		Util_js_1 underlineFn = new Util_js_1(global, cx, 7);
		underlineFn.scriptInstance = script;
		htmlFunctions[3] = underlineFn;
		Util_js_1 boldFn = new Util_js_1(global, cx, 8);
		boldFn.scriptInstance = script;
		htmlFunctions[4] = boldFn;
		Util_js_1 italicFn = new Util_js_1(global, cx, 9);
		italicFn.scriptInstance = script;
		htmlFunctions[5] = italicFn;
		Util_js_1 elementFn = new Util_js_1(global, cx, 10);
		elementFn.scriptInstance = script;
		htmlFunctions[6] = elementFn;
		// Six of these functions call Html.element by name when invoked, so replacing Html.element
		// later changes what all of them produce.
		ScriptRuntime.setName(htmlRef, ScriptRuntime.newObjectLiteral(new Object[] { "table", "tr", "td", "underline", "bold", "italic", "element" }, htmlFunctions, new int[] { 0, 0, 0, 0, 0, 0, 0 }, cx, global), cx, global, "Html");
		Scriptable shapeRef = ScriptRuntime.bind(cx, global, "Shape");
		Object[] shapeFunctions = new Object[1];
		Util_js_1 roundedRectFn = new Util_js_1(global, cx, 11);
		roundedRectFn.scriptInstance = script;
		shapeFunctions[0] = roundedRectFn;
		ScriptRuntime.setName(shapeRef, ScriptRuntime.newObjectLiteral(new Object[] { "roundedRect" }, shapeFunctions, new int[] { 0 }, cx, global), cx, global, "Shape");
		// Storing extend on Function.prototype makes it callable on every function, for example
		// Sub.extend(Base).
		Object functionPrototype = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, global, "Function"), "prototype", cx, global);
		Util_js_1 extendFn = new Util_js_1(global, cx, 12);
		extendFn.scriptInstance = script;
		ScriptRuntime.setObjectProp(functionPrototype, "extend", extendFn, cx);
		// Location resolves here only because its constructor was set up at the start of this
		// method.
		Object locationPrototype = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, global, "Location"), "prototype", cx, global);
		Util_js_1 containsFn = new Util_js_1(global, cx, 16);
		containsFn.scriptInstance = script;
		ScriptRuntime.setObjectProp(locationPrototype, "contains", containsFn, cx);
		Object delegatePrototype = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, global, "Delegate"), "prototype", cx, global);
		Util_js_1 invokeFn = new Util_js_1(global, cx, 18);
		invokeFn.scriptInstance = script;
		// The value of this last store becomes the script's result.
		return ScriptRuntime.setObjectProp(delegatePrototype, "invoke", invokeFn, cx);
	}

	/**
	 * Computes x - floor(x / range) * range, which lands in [0, range) for a positive range. For
	 * example, x = -1 and range = 360 gives floor(-0.0028) = -1, so -1 + 360 = 359. x = 370 gives
	 * floor(1.03) = 1, so the result is 10. A range of 0 gives NaN, since x / 0 is infinite or NaN
	 * and multiplying by 0 then yields NaN.
	 */
	private static Object wrapAround(Util_js_1 function, Context cx, Scriptable scope, Scriptable thisObj, Object args[])
	{
		Scriptable parentScope = function.getParentScope();

		// Missing arguments are padded with undefined, which converts to NaN below.
		if(args.length < 2) args = ScriptRuntime.padArguments(args, 2);
		Object x = args[0];
		Object range = args[1];

		return OptRuntime.wrapDouble(ScriptRuntime.toNumber(x) - ScriptRuntime.toNumber(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, parentScope, "Math"), "floor", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), OptRuntime.wrapDouble(ScriptRuntime.toNumber(x) / ScriptRuntime.toNumber(range)), cx, parentScope)) * ScriptRuntime.toNumber(range));
	}

	private final void initWrapAround(Context cx, Scriptable scope)
	{
		initScriptFunction(cx, scope);
	}

	/**
	 * Returns min when x < min, otherwise max when max < x, otherwise x. The original argument
	 * objects are returned unconverted, so a string x inside the range comes back as a string. A
	 * NaN comparison is false, so NaN x is returned unchanged. If min > max, a small x still
	 * yields min.
	 */
	private static Object clamp(Util_js_1 function, Context cx, Scriptable scope, Scriptable thisObj, Object args[])
	{
		function.getParentScope();

		if(args.length < 3) args = ScriptRuntime.padArguments(args, 3);
		Object x = args[0];
		Object min = args[1];
		Object max = args[2];

		return ScriptRuntime.toBoolean(!ScriptRuntime.cmp_LT(x, min) ? Boolean.FALSE : Boolean.TRUE) ? min : ScriptRuntime.toBoolean(!ScriptRuntime.cmp_LT(max, x) ? Boolean.FALSE : Boolean.TRUE) ? max : x;
	}

	private final void initClamp(Context cx, Scriptable scope)
	{
		initScriptFunction(cx, scope);
	}

	/**
	 * Squared distance on a field that wraps at width w and height h. On each axis it takes the
	 * smaller of the direct gap and the gap across the edge. For example, (1,0) and (9,0) with w =
	 * h = 10 give dx = min(8, 10 - 8) = 2 and dy = min(0, 10) = 0, so the result is 4.
	 */
	private static Object dist2(Util_js_1 function, Context cx, Scriptable scope, Scriptable thisObj, Object args[])
	{
		Scriptable parentScope = function.getParentScope();

		if(args.length < 6) args = ScriptRuntime.padArguments(args, 6);
		Object x1 = args[0];
		Object y1 = args[1];
		Object x2 = args[2];
		Object y2 = args[3];
		Object w = args[4];
		Object h = args[5];
		// dx and dy start as undefined, the same as unassigned var locals, before they are
		// computed.
		Object dx = Undefined.instance;
		Object dy = dx;
		dx = OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, parentScope, "Math"), "abs", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), OptRuntime.wrapDouble(ScriptRuntime.toNumber(x1) - ScriptRuntime.toNumber(x2)), cx, parentScope);
		dy = OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, parentScope, "Math"), "abs", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), OptRuntime.wrapDouble(ScriptRuntime.toNumber(y1) - ScriptRuntime.toNumber(y2)), cx, parentScope);
		// This min uses the absolute difference just stored, so w - dx is the gap going the other
		// way around.
		dx = OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, parentScope, "Math"), "min", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), dx, OptRuntime.wrapDouble(ScriptRuntime.toNumber(w) - ScriptRuntime.toNumber(dx)), cx, parentScope);
		dy = OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, parentScope, "Math"), "min", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), dy, OptRuntime.wrapDouble(ScriptRuntime.toNumber(h) - ScriptRuntime.toNumber(dy)), cx, parentScope);

		// Both operands are numbers, so add sums them instead of joining strings.
		return ScriptRuntime.add(OptRuntime.wrapDouble(ScriptRuntime.toNumber(dx) * ScriptRuntime.toNumber(dx)), OptRuntime.wrapDouble(ScriptRuntime.toNumber(dy) * ScriptRuntime.toNumber(dy)), cx);
	}

	private final void initDist2(Context cx, Scriptable scope)
	{
		initScriptFunction(cx, scope);
	}

	/**
	 * Wraps content in a table element with a full-width table display style by delegating to
	 * Html.element; content may be a function, as Html.element explains.
	 */
	private static Object htmlTable(Util_js_1 function, Context cx, Scriptable scope, Scriptable thisObj, Object args[])
	{
		Scriptable parentScope = function.getParentScope();

		if(args.length < 1) args = ScriptRuntime.padArguments(args, 1);
		Object content = args[0];

		return OptRuntime.callN(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, parentScope, "Html"), "element", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), new Object[] { "table", "display:table;width:100%", content }, cx, parentScope);
	}

	private final void initHtmlTable(Context cx, Scriptable scope)
	{
		initScriptFunction(cx, scope);
	}

	/**
	 * Same delegation as htmlTable, producing a tr element with table-row display.
	 */
	private static Object htmlRow(Util_js_1 function, Context cx, Scriptable scope, Scriptable thisObj, Object args[])
	{
		Scriptable parentScope = function.getParentScope();

		if(args.length < 1) args = ScriptRuntime.padArguments(args, 1);
		Object content = args[0];

		return OptRuntime.callN(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, parentScope, "Html"), "element", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), new Object[] { "tr", "display:table-row", content }, cx, parentScope);
	}

	private final void initHtmlRow(Context cx, Scriptable scope)
	{
		initScriptFunction(cx, scope);
	}

	/**
	 * Same delegation, producing a td element with table-cell display, a dotted 1px border and
	 * horizontal padding.
	 */
	private static Object htmlCell(Util_js_1 function, Context cx, Scriptable scope, Scriptable thisObj, Object args[])
	{
		Scriptable parentScope = function.getParentScope();

		if(args.length < 1) args = ScriptRuntime.padArguments(args, 1);
		Object content = args[0];

		return OptRuntime.callN(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, parentScope, "Html"), "element", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), new Object[] { "td", "display:table-cell;border:dotted 1px;padding:0px 2px", content }, cx, parentScope);
	}

	private final void initHtmlCell(Context cx, Scriptable scope)
	{
		initScriptFunction(cx, scope);
	}

	/**
	 * Same delegation, producing a p element with underlined text.
	 */
	private static Object htmlUnderline(Util_js_1 function, Context cx, Scriptable scope, Scriptable thisObj, Object args[])
	{
		Scriptable parentScope = function.getParentScope();

		if(args.length < 1) args = ScriptRuntime.padArguments(args, 1);
		Object content = args[0];

		return OptRuntime.callN(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, parentScope, "Html"), "element", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), new Object[] { "p", "text-decoration:underline", content }, cx, parentScope);
	}

	private final void initHtmlUnderline(Context cx, Scriptable scope)
	{
		initScriptFunction(cx, scope);
	}

	/**
	 * Same delegation, producing a p element with bold text.
	 */
	private static Object htmlBold(Util_js_1 function, Context cx, Scriptable scope, Scriptable thisObj, Object args[])
	{
		Scriptable parentScope = function.getParentScope();

		if(args.length < 1) args = ScriptRuntime.padArguments(args, 1);
		Object content = args[0];

		return OptRuntime.callN(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, parentScope, "Html"), "element", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), new Object[] { "p", "font-weight:bold", content }, cx, parentScope);
	}

	private final void initHtmlBold(Context cx, Scriptable scope)
	{
		initScriptFunction(cx, scope);
	}

	/**
	 * Unlike the underline and bold helpers, this p element is styled inline so the italic text
	 * stays in the surrounding line.
	 */
	private static Object htmlItalic(Util_js_1 function, Context cx, Scriptable scope, Scriptable thisObj, Object args[])
	{
		Scriptable parentScope = function.getParentScope();

		if(args.length < 1) args = ScriptRuntime.padArguments(args, 1);
		Object content = args[0];

		return OptRuntime.callN(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, parentScope, "Html"), "element", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), new Object[] { "p", "display:inline;font-style:italic", content }, cx, parentScope);
	}

	private final void initHtmlItalic(Context cx, Scriptable scope)
	{
		initScriptFunction(cx, scope);
	}

	/**
	 * Builds '<' + element + ' style="' + style + '">' + inner + '</' + element + '>' by joining
	 * strings. For example, ('td', 'padding:0', 'x') gives '<td style="padding:0">x</td>'. With no
	 * arguments, each part becomes the text "undefined".
	 */
	private static Object htmlElement(Util_js_1 function, Context cx, Scriptable scope, Scriptable thisObj, Object args[])
	{
		Scriptable parentScope = function.getParentScope();

		if(args.length < 3) args = ScriptRuntime.padArguments(args, 3);
		Object element = args[0];
		Object style = args[1];
		Object content = args[2];

		// Content that is a function is called to produce the inner markup
		Object html = ScriptRuntime.add(ScriptRuntime.add(ScriptRuntime.add(ScriptRuntime.add(ScriptRuntime.add(ScriptRuntime.add(ScriptRuntime.add((Object) ScriptRuntime.add("<", element), " style=\""), style, cx), "\">"), ScriptRuntime.toBoolean(ScriptRuntime.eq(ScriptRuntime.typeof(content), "function")) ? OptRuntime.call0(ScriptRuntime.getValueFunctionAndThis(content, cx), ScriptRuntime.lastStoredScriptable(cx), cx, parentScope) : content, cx), "</"), element, cx), ">");
		return html;
	}

	private final void initHtmlElement(Context cx, Scriptable scope)
	{
		initScriptFunction(cx, scope);
	}

	/**
	 * Traces a rounded rectangle inset by margin, with corner radius r, onto a canvas-style ctx.
	 * It begins a new path but never strokes or fills it, so the caller must do that. With x = 0,
	 * y = 0, w = 100, h = 50, margin = 5 and r = 10, the path starts at (15,5), runs to (85,5),
	 * arcs around (85,15), runs to (95,35), arcs around (85,35), runs to (15,45), arcs around
	 * (15,35), runs to (5,15), and arcs around (15,15) back to (15,5).
	 */
	private static Object roundedRect(Util_js_1 function, Context cx, Scriptable scope, Scriptable thisObj, Object args[])
	{
		Scriptable parentScope = function.getParentScope();

		if(args.length < 7) args = ScriptRuntime.padArguments(args, 7);
		Object ctx = args[0];
		Object x = args[1];
		Object y = args[2];
		Object w = args[3];
		Object h = args[4];
		Object margin = args[5];
		Object r = args[6];
		Object d = Undefined.instance;

		// d is a quarter turn (0.5 * PI). The four arcs sweep -d..0, 0..d, d..2d and 2d..3d
		// clockwise, covering the top-right, bottom-right, bottom-left and top-left corners.
		d = OptRuntime.wrapDouble(ScriptRuntime.toNumber(half) * ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, parentScope, "Math"), "PI", cx, parentScope)));
		OptRuntime.callProp0(ctx, "beginPath", cx, parentScope);
		// x, y, r and margin must be numbers, because add joins them as strings if any of them is
		// a string.
		OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ctx, "moveTo", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.add(ScriptRuntime.add(x, r, cx), margin, cx), ScriptRuntime.add(y, margin, cx), cx, parentScope);
		OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ctx, "lineTo", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.add(x, w, cx)) - ScriptRuntime.toNumber(r) - ScriptRuntime.toNumber(margin)), ScriptRuntime.add(y, margin, cx), cx, parentScope);
		OptRuntime.callN(ScriptRuntime.getPropFunctionAndThis(ctx, "arc", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), new Object[] { OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.add(x, w, cx)) - ScriptRuntime.toNumber(r) - ScriptRuntime.toNumber(margin)), ScriptRuntime.add(ScriptRuntime.add(y, r, cx), margin, cx), r, OptRuntime.wrapDouble(-ScriptRuntime.toNumber(d)), OptRuntime.zeroObj, Boolean.FALSE }, cx, parentScope);
		OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ctx, "lineTo", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.add(x, w, cx)) - ScriptRuntime.toNumber(margin)), OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.add(y, h, cx)) - ScriptRuntime.toNumber(r) - ScriptRuntime.toNumber(margin)), cx, parentScope);
		OptRuntime.callN(ScriptRuntime.getPropFunctionAndThis(ctx, "arc", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), new Object[] { OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.add(x, w, cx)) - ScriptRuntime.toNumber(r) - ScriptRuntime.toNumber(margin)), OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.add(y, h, cx)) - ScriptRuntime.toNumber(r) - ScriptRuntime.toNumber(margin)), r, OptRuntime.zeroObj, d, Boolean.FALSE }, cx, parentScope);
		OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ctx, "lineTo", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.add(ScriptRuntime.add(x, r, cx), margin, cx), OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.add(y, h, cx)) - ScriptRuntime.toNumber(margin)), cx, parentScope);
		OptRuntime.callN(ScriptRuntime.getPropFunctionAndThis(ctx, "arc", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), new Object[] { ScriptRuntime.add(ScriptRuntime.add(x, r, cx), margin, cx), OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.add(y, h, cx)) - ScriptRuntime.toNumber(r) - ScriptRuntime.toNumber(margin)), r, d, OptRuntime.wrapDouble(ScriptRuntime.toNumber(two) * ScriptRuntime.toNumber(d)), Boolean.FALSE }, cx, parentScope);
		OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ctx, "lineTo", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.add(x, margin, cx), ScriptRuntime.add(ScriptRuntime.add(y, r, cx), margin, cx), cx, parentScope);
		OptRuntime.callN(ScriptRuntime.getPropFunctionAndThis(ctx, "arc", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), new Object[] { ScriptRuntime.add(ScriptRuntime.add(x, r, cx), margin, cx), ScriptRuntime.add(ScriptRuntime.add(y, r, cx), margin, cx), r, OptRuntime.wrapDouble(ScriptRuntime.toNumber(two) * ScriptRuntime.toNumber(d)), OptRuntime.wrapDouble(ScriptRuntime.toNumber(three) * ScriptRuntime.toNumber(d)), Boolean.FALSE }, cx, parentScope);

		return Undefined.instance;
	}

	private final void initRoundedRect(Context cx, Scriptable scope)
	{
		initScriptFunction(cx, scope);
	}

	/**
	 * Used as Sub.extend(Base). It copies every property a for-in over Base.prototype yields onto
	 * Sub.prototype, then sets Sub.prototype.upper to a new function that calls Base. Copied
	 * properties overwrite same-named ones already on Sub.prototype, so Sub's own methods must be
	 * added after extend runs. An activation object holds clazz so the upper function can still
	 * reach it after extend returns.
	 */
	private static Object extend(Util_js_1 function, Context cx, Scriptable scope, Scriptable thisObj, Object args[])
	{
		Scriptable activation = ScriptRuntime.createFunctionActivation(function, function.getParentScope(), args);
		ScriptRuntime.enterActivationFunction(cx, activation);
		try
		{
			// property is bound to the value of the name undefined before the loop, as a declared
			// var would be.
			ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "property"), ScriptRuntime.name(cx, activation, "undefined"), cx, activation, "property");
			Object enumeration = ScriptRuntime.enumInit(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, activation, "clazz"), "prototype", cx, activation), cx, 0);
			while(ScriptRuntime.toBoolean(ScriptRuntime.enumNext(enumeration)))
			{
				ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "property"), ScriptRuntime.enumId(enumeration, cx), cx, activation, "property");
				// Each property is looked up on clazz.prototype again by the name currently held
				// in the activation, then stored on this.prototype.
				ScriptRuntime.setObjectElem(ScriptRuntime.getObjectProp(thisObj, "prototype", cx), ScriptRuntime.name(cx, activation, "property"), ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, activation, "clazz"), "prototype", cx, activation), ScriptRuntime.name(cx, activation, "property"), cx, activation), cx);
			}
			Scriptable upperRef = ScriptRuntime.bind(cx, activation, "upper");
			// The activation is the parent scope, so the new function resolves clazz to this
			// call's argument.
			Util_js_1 upperFn = new Util_js_1(activation, cx, 13);
			upperFn.scriptInstance = function.scriptInstance;
			ScriptRuntime.setName(upperRef, upperFn, cx, activation, "upper");
			// Placed on the prototype, so every instance's this.upper(...) reaches this function
			// unless the instance has its own upper property.
			ScriptRuntime.setObjectProp(ScriptRuntime.getObjectProp(thisObj, "prototype", cx), "upper", ScriptRuntime.name(cx, activation, "upper"), cx);

			return Undefined.instance;
		}
		finally
		{
			ScriptRuntime.exitActivationFunction(cx);
		}
	}

	private final void initExtend(Context cx, Scriptable scope)
	{
		initScriptFunction(cx, scope);
	}

	/**
	 * Runs clazz as a base constructor on this, forwarding every argument. When clazz itself was
	 * extended, this.upper is first set as an own property to clazz.prototype.upper, so the base
	 * constructor's own this.upper call reaches the next ancestor. The delete afterwards removes
	 * that own property, letting the instance fall back to the prototype's upper.
	 */
	private static Object callUpper(Util_js_1 function, Context cx, Scriptable scope, Scriptable thisObj, Object args[])
	{
		Scriptable activation = ScriptRuntime.createFunctionActivation(function, function.getParentScope(), args);
		ScriptRuntime.enterActivationFunction(cx, activation);
		try
		{
			// The NoWarn lookup lets a missing upper quietly read as undefined, meaning clazz has
			// no further ancestor.
			if(ScriptRuntime.toBoolean(ScriptRuntime.getObjectPropNoWarn(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, activation, "clazz"), "prototype", cx, activation), "upper", cx)))
				ScriptRuntime.setObjectProp((Object) thisObj, "upper", ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, activation, "clazz"), "prototype", cx, activation), "upper", cx, activation), cx);
			// The arguments object is passed to apply, so any number of arguments reaches the base
			// constructor even though no parameters are declared.
			OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, activation, "clazz"), "apply", cx, activation), ScriptRuntime.lastStoredScriptable(cx), thisObj, ScriptRuntime.name(cx, activation, "arguments"), cx, activation);
			ScriptRuntime.delete(thisObj, "upper", cx);

			return Undefined.instance;
		}
		finally
		{
			ScriptRuntime.exitActivationFunction(cx);
		}
	}

	private final void initCallUpper(Context cx, Scriptable scope)
	{
		initScriptFunction(cx, scope);
	}

	/**
	 * Constructor body: stores w and h on the new object, and missing arguments are stored as
	 * undefined.
	 */
	private static Object size(Util_js_1 function, Context cx, Scriptable scope, Scriptable thisObj, Object args[])
	{
		function.getParentScope();

		if(args.length < 2) args = ScriptRuntime.padArguments(args, 2);
		Object w = args[0];
		Object h = args[1];

		ScriptRuntime.setObjectProp((Object) thisObj, "w", w, cx);
		ScriptRuntime.setObjectProp((Object) thisObj, "h", h, cx);

		return Undefined.instance;
	}

	private final void initSize(Context cx, Scriptable scope)
	{
		initScriptFunction(cx, scope);
	}

	/**
	 * Constructor body: stores x, y, w and h on the new object; contains relies on these four
	 * properties.
	 */
	private static Object location(Util_js_1 function, Context cx, Scriptable scope, Scriptable thisObj, Object args[])
	{
		function.getParentScope();

		if(args.length < 4) args = ScriptRuntime.padArguments(args, 4);
		Object x = args[0];
		Object y = args[1];
		Object w = args[2];
		Object h = args[3];

		ScriptRuntime.setObjectProp((Object) thisObj, "x", x, cx);
		ScriptRuntime.setObjectProp((Object) thisObj, "y", y, cx);
		ScriptRuntime.setObjectProp((Object) thisObj, "w", w, cx);
		ScriptRuntime.setObjectProp((Object) thisObj, "h", h, cx);

		return Undefined.instance;
	}

	private final void initLocation(Context cx, Scriptable scope)
	{
		initScriptFunction(cx, scope);
	}

	/**
	 * Tests this.x <= x < this.x + this.w and this.y <= y < this.y + this.h, so right and bottom
	 * edges are excluded. For Location(0,0,10,10), contains(0,0) is true and contains(10,5) is
	 * false. Each later test runs only while result is still true.
	 */
	private static Object contains(Util_js_1 function, Context cx, Scriptable scope, Scriptable thisObj, Object args[])
	{
		function.getParentScope();

		if(args.length < 2) args = ScriptRuntime.padArguments(args, 2);
		Object x = args[0];
		Object y = args[1];
		Boolean result = !ScriptRuntime.cmp_LE(ScriptRuntime.getObjectProp(thisObj, "x", cx), x) ? Boolean.FALSE : Boolean.TRUE;

		// this.x and this.w must be numbers; string values would be joined by add rather than
		// summed.
		if(ScriptRuntime.toBoolean(result)) result = !ScriptRuntime.cmp_LT(x, ScriptRuntime.add(ScriptRuntime.getObjectProp(thisObj, "x", cx), ScriptRuntime.getObjectProp(thisObj, "w", cx), cx)) ? Boolean.FALSE : Boolean.TRUE;

		if(ScriptRuntime.toBoolean(result)) result = !ScriptRuntime.cmp_LE(ScriptRuntime.getObjectProp(thisObj, "y", cx), y) ? Boolean.FALSE : Boolean.TRUE;

		if(ScriptRuntime.toBoolean(result)) result = !ScriptRuntime.cmp_LT(y, ScriptRuntime.add(ScriptRuntime.getObjectProp(thisObj, "y", cx), ScriptRuntime.getObjectProp(thisObj, "h", cx), cx)) ? Boolean.FALSE : Boolean.TRUE;

		return result;
	}

	private final void initContains(Context cx, Scriptable scope)
	{
		initScriptFunction(cx, scope);
	}

	/**
	 * Constructor body: stores the target object, the function and the default argument list for
	 * invoke to use later.
	 */
	private static Object delegate(Util_js_1 function, Context cx, Scriptable scope, Scriptable thisObj, Object args[])
	{
		function.getParentScope();

		if(args.length < 3) args = ScriptRuntime.padArguments(args, 3);
		Object obj = args[0];
		Object func = args[1];
		Object args2 = args[2];

		ScriptRuntime.setObjectProp((Object) thisObj, "obj", obj, cx);
		ScriptRuntime.setObjectProp((Object) thisObj, "func", func, cx);
		ScriptRuntime.setObjectProp((Object) thisObj, "args", args2, cx);

		return Undefined.instance;
	}

	private final void initDelegate(Context cx, Scriptable scope)
	{
		initScriptFunction(cx, scope);
	}

	/**
	 * Calls this.func.apply(this.obj, list), using the argument when it is truthy and the stored
	 * args otherwise. An empty array is truthy and is used as given, while a missing, null or 0
	 * argument falls back to the stored list. The function's return value is discarded and
	 * undefined is returned.
	 */
	private static Object invoke(Util_js_1 function, Context cx, Scriptable scope, Scriptable thisObj, Object args[])
	{
		Scriptable parentScope = function.getParentScope();

		if(args.length < 1) args = ScriptRuntime.padArguments(args, 1);
		Object args2 = args[0];

		// Falls back to the arguments stored at construction when none are given
		if(!ScriptRuntime.toBoolean(args2)) OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(thisObj, "func", cx), "apply", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.getObjectProp(thisObj, "obj", cx), ScriptRuntime.getObjectProp(thisObj, "args", cx), cx, parentScope);
		else
			OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(thisObj, "func", cx), "apply", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.getObjectProp(thisObj, "obj", cx), args2, cx, parentScope);

		return Undefined.instance;
	}

	private final void initInvoke(Context cx, Scriptable scope)
	{
		initScriptFunction(cx, scope);
	}
	
	/**
	 * The class lock keeps concurrent first runs from compiling twice. The done flag is set only
	 * after compileRegExp returns, so a compile that throws leaves it unset and a later run tries
	 * again.
	 */
	private static synchronized void _reInit(RegExpProxy regExpProxy, Context cx)
    {
        if(regexpInitDone)
            return;
        // Compiled with an empty flag string and stored in a static field, so it is shared by
        // every run and every global scope.
        firefoxChromeRegExp = regExpProxy.compileRegExp(cx, "\\b(Firefox\\/5\\.|Chrome\\/1[23]\\.).*", "");
        regexpInitDone = true;
    }
	
	/**
	 * The key values are boxed once and shared by every run, in the same order as the names in the
	 * Key literal.
	 */
	private static Integer keyLeft = new Integer(37);
	private static Integer keyRight = new Integer(39);
	private static Integer keySpace = new Integer(32);
	private static Integer keyPgUp = new Integer(33);
	private static Integer keyPgDown = new Integer(34);
	private static Integer keyHome = new Integer(36);
	private static Integer keyEnd = new Integer(35);
	private static Integer keyPlus = new Integer(107);
	private static Integer keyPlusOpera = new Integer(61);
	private static Integer keyPlusJava = new Integer(521);
	private static Integer keyMinus = new Integer(109);
	private static Integer keyMinusJava = new Integer(45);
	/**
	 * roundedRect multiplies half by Math.PI to get its quarter-turn angle d, and uses two and
	 * three as multiples of d for the last two corners.
	 */
	private static Double half = OptRuntime.wrapDouble(0.5);
	private static Integer two = new Integer(2);
	private static Integer three = new Integer(3);
	/**
	 * Null until _reInit first succeeds; runScript wraps it for each run's global scope.
	 */
	private static Object firefoxChromeRegExp;
	/**
	 * Read and written only inside the synchronized _reInit.
	 */
	private static boolean regexpInitDone;
}
