/*
 * Implements a small JavaScript utility library as one Rhino function class, in which the integer
 * functionId picks the body an instance runs: id 0 is the top-level script and ids 1 to 20 are the
 * functions it defines. Running the script creates one instance per function, attaches them to
 * Math, Function.prototype and two constructors' prototypes, and builds the Quirks, Key, Html and
 * Shape objects in the scope. Calls enter through call, which makes sure a top-level call is
 * active and then switches on functionId. The metadata getters switch on the same id, so an id
 * must mean the same function in the constructor, in call and in every getter. Script-level names
 * such as Math, Html and INT_TO_HEX are looked up in the parent scope on each call rather than
 * captured once.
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
 * Extends NativeFunction so each instance can be called from scripts, and implements Script so the
 * id 0 instance can be executed directly.
 */
public class Util_js_1 extends NativeFunction implements Script
{
	/**
	 * Selects the body this instance runs and the metadata it reports: 0 for the script, 1 to 20
	 * for the functions it defines. It is fixed at construction.
	 */
	private int functionId;
	/**
	 * Script instance that created this function, set by the creator right after construction.
	 * upper instances made inside extend take the value from their extend instance.
	 */
	private Util_js_1 enclosingFunction;
	private Object[] regExps;
	
	/**
	 * Shared by all instances: the user-agent pattern is compiled at most once per loaded class,
	 * guarded by regExpsInitialized under the class lock in initRegExps.
	 */
	static private boolean regExpsInitialized;
	static private Object quirksRegExp;
	
	// Constants
	private static Integer KEY_LEFT = new Integer(37);
	private static Integer KEY_RIGHT = new Integer(39);
	private static Integer KEY_SPACE = new Integer(32);
	private static Integer KEY_PAGE_UP = new Integer(33);
	private static Integer KEY_PAGE_DOWN = new Integer(34);
	private static Integer KEY_HOME = new Integer(36);
	private static Integer KEY_END = new Integer(35);
	private static Integer KEY_PLUS = new Integer(107);
	private static Integer KEY_PLUS_OPERA = new Integer(61);
	private static Integer KEY_PLUS_JAVA = new Integer(521);
	private static Integer KEY_MINUS = new Integer(109);
	private static Integer KEY_MINUS_JAVA = new Integer(45);
	/**
	 * Sector numbers 2 to 5 that hslToRgb compares against floor(h / 60). Sectors 0 and 1 use the
	 * runtime's shared zero and one objects instead.
	 */
	private static Integer HUE_SECTOR_2 = new Integer(2);
	private static Integer HUE_SECTOR_3 = new Integer(3);
	private static Integer HUE_SECTOR_4 = new Integer(4);
	private static Integer HUE_SECTOR_5 = new Integer(5);

	/**
	 * Builds one function of the script. The caller must then set enclosingFunction and, for
	 * declared functions, register it with the runtime. Every init method here makes the same
	 * initScriptFunction call with this scope, so the switch only keeps a per-id hook, and ids
	 * outside 2 to 20 take the id 1 branch.
	 */
	public Util_js_1(Scriptable scope, Context cx, int functionId)
	{
		this.functionId = functionId;
		
		switch (functionId) {
		case 1 :
		default :
			initWrapAround(cx, scope);
			break;
		case 2 :
			initClamp(cx, scope);
			break;
		case 3 :
			initDist2(cx, scope);
			break;
		case 4 :
			initTableElement(cx, scope);
			break;
		case 5 :
			initRowElement(cx, scope);
			break;
		case 6 :
			initCellElement(cx, scope);
			break;
		case 7 :
			initUnderlineElement(cx, scope);
			break;
		case 8 :
			initBoldElement(cx, scope);
			break;
		case 9 :
			initItalicElement(cx, scope);
			break;
		case 10 :
			initElement(cx, scope);
			break;
		case 11 :
			initRoundedRect(cx, scope);
			break;
		case 12 :
			initExtend(cx, scope);
			break;
		case 13 :
			initUpper(cx, scope);
			break;
		case 14 :
			initSize(cx, scope);
			break;
		case 15 :
			initLocation(cx, scope);
			break;
		case 16 :
			initContains(cx, scope);
			break;
		case 17 :
			initDelegate(cx, scope);
			break;
		case 18 :
			initInvoke(cx, scope);
			break;
		case 19 :
			initHslToRgb(cx, scope);
			break;
		case 20 :
			initRgbToHex(cx, scope);
			break;
		}
	}
	
	/**
	 * Command-line entry: hands a fresh script instance (id 0) and the arguments to the runtime's
	 * main routine.
	 */
	public static void main(String[] args)
	{
		OptRuntime.main(new Util_js_1(), args);
	}
	
	/**
	 * Script instance (id 0). Unlike the function constructor it runs no init step; exec or call
	 * later drive runScript.
	 */
	public Util_js_1()
	{
		functionId = 0;
	}

	/**
	 * Runs the script with scope serving as both scope and this, and with no arguments. runScript
	 * never reads args, so null is acceptable there.
	 */
	public final Object exec(Context cx, Scriptable scope)
	{ 
		return call(cx, scope, scope, null);
	}
	
	public final Object call(Context cx, Scriptable scope, 
	                     Scriptable thisObj, Object[] args)
	{
		// Without an active top-level call, doTopCall sets one up and calls back into this method,
		// which then reaches the dispatch below.
		if (!ScriptRuntime.hasTopCall(cx)) { 
			return ScriptRuntime.doTopCall(this, cx, scope, thisObj, args);
		 }

		// Dispatch on functionId. Each target receives this instance so it can reach its parent
		// scope and enclosing function. Ids outside 1 to 20 run the script body.
		switch (functionId) {
		case 0 :
		default :
			return runScript(this, cx, scope, thisObj, args);
		case 1 :
			return wrapAround(this, cx, scope, thisObj, args);
		case 2 :
			return clamp(this, cx, scope, thisObj, args);
		case 3 :
			return dist2(this, cx, scope, thisObj, args);
		case 4 :
			return tableElement(this, cx, scope, thisObj, args);
		case 5 :
			return rowElement(this, cx, scope, thisObj, args);
		case 6 :
			return cellElement(this, cx, scope, thisObj, args);
		case 7 :
			return underlineElement(this, cx, scope, thisObj, args);
		case 8 :
			return boldElement(this, cx, scope, thisObj, args);
		case 9 :
			return italicElement(this, cx, scope, thisObj, args);
		case 10 :
			return element(this, cx, scope, thisObj, args);
		case 11 :
			return roundedRect(this, cx, scope, thisObj, args);
		case 12 :
			return extend(this, cx, scope, thisObj, args);
		case 13 :
			return upper(this, cx, scope, thisObj, args);
		case 14 :
			return size(this, cx, scope, thisObj, args);
		case 15 :
			return location(this, cx, scope, thisObj, args);
		case 16 :
			return contains(this, cx, scope, thisObj, args);
		case 17 :
			return delegate(this, cx, scope, thisObj, args);
		case 18 :
			return invoke(this, cx, scope, thisObj, args);
		case 19 :
			return hslToRgb(this, cx, scope, thisObj, args);
		case 20 :
			return rgbToHex(this, cx, scope, thisObj, args);
		}
	}
	
	/**
	 * Fixed language version reported to the runtime for every id.
	 */
	public int getLanguageVersion()
	{
		return 150;
	}
	
	/**
	 * Only the five declared functions (ids 14, 15, 17, 19 and 20) report a name. The function
	 * expressions stored on objects, and the script itself, report an empty string. These names
	 * match the script-level variables that getParamOrVarName lists for id 0.
	 */
	public String getFunctionName()
	{
		switch (functionId) {
		case 0 :
		default :
			return "";
		case 1 :
			return "";
		case 2 :
			return "";
		case 3 :
			return "";
		case 4 :
			return "";
		case 5 :
			return "";
		case 6 :
			return "";
		case 7 :
			return "";
		case 8 :
			return "";
		case 9 :
			return "";
		case 10 :
			return "";
		case 11 :
			return "";
		case 12 :
			return "";
		case 13 :
			return "";
		case 14 :
			return "Size";
		case 15 :
			return "Location";
		case 16 :
			return "";
		case 17 :
			return "Delegate";
		case 18 :
			return "";
		case 19 :
			return "hsl_to_rgb";
		case 20 :
			return "rgb_to_hex";
		}
	}
	
	/**
	 * Declared parameter count per id. getParamAndVarCount exceeds this by the number of locals:
	 * id 3 takes 6 parameters and adds dx and dy, for 8.
	 */
	public int getParamCount()
	{
		switch (functionId) {
		case 0 :
		default :
			return 0;
		case 1 :
			return 2;
		case 2 :
			return 3;
		case 3 :
			return 6;
		case 4 :
			return 1;
		case 5 :
			return 1;
		case 6 :
			return 1;
		case 7 :
			return 1;
		case 8 :
			return 1;
		case 9 :
			return 1;
		case 10 :
			return 3;
		case 11 :
			return 7;
		case 12 :
			return 1;
		case 13 :
			return 0;
		case 14 :
			return 2;
		case 15 :
			return 4;
		case 16 :
			return 2;
		case 17 :
			return 3;
		case 18 :
			return 1;
		case 19 :
			return 1;
		case 20 :
			return 1;
		}
	}
	
	/**
	 * Parameters plus locals per id. Example: id 19 has 1 parameter C and 10 locals, h through m,
	 * for 11. Id 12 counts clazz plus property and upper, for 3. The script counts its five
	 * declared function names.
	 */
	public int getParamAndVarCount()
	{
		switch (functionId) {
		case 0 :
		default :
			return 5;
		case 1 :
			return 2;
		case 2 :
			return 3;
		case 3 :
			return 8;
		case 4 :
			return 1;
		case 5 :
			return 1;
		case 6 :
			return 1;
		case 7 :
			return 1;
		case 8 :
			return 1;
		case 9 :
			return 1;
		case 10 :
			return 3;
		case 11 :
			return 8;
		case 12 :
			return 3;
		case 13 :
			return 0;
		case 14 :
			return 2;
		case 15 :
			return 4;
		case 16 :
			return 2;
		case 17 :
			return 3;
		case 18 :
			return 1;
		case 19 :
			return 11;
		case 20 :
			return 1;
		}
	}
	
	/**
	 * Names in slot order, parameters first and then locals, matching getParamAndVarCount. An
	 * index past the end falls to each inner default and returns the first name.
	 */
	public String getParamOrVarName(int index)
	{
		switch (functionId) {
		case 1 :
			switch (index) {
			case 0 :
			default :
				return "x";
			case 1 :
				return "range";
			}
		case 2 :
			switch (index) {
			case 0 :
			default :
				return "x";
			case 1 :
				return "min";
			case 2 :
				return "max";
			}
		case 3 :
			switch (index) {
			case 0 :
			default :
				return "x1";
			case 1 :
				return "y1";
			case 2 :
				return "x2";
			case 3 :
				return "y2";
			case 4 :
				return "w";
			case 5 :
				return "h";
			case 6 :
				return "dx";
			case 7 :
				return "dy";
			}
		// Single-slot ids return their one name whatever the index.
		case 4 :
			return "content";
		case 5 :
			return "content";
		case 6 :
			return "content";
		case 7 :
			return "content";
		case 8 :
			return "content";
		case 9 :
			return "content";
		case 10 :
			switch (index) {
			case 0 :
			default :
				return "element";
			case 1 :
				return "style";
			case 2 :
				return "content";
			}
		case 11 :
			switch (index) {
			case 0 :
			default :
				return "ctx";
			case 1 :
				return "x";
			case 2 :
				return "y";
			case 3 :
				return "w";
			case 4 :
				return "h";
			case 5 :
				return "margin";
			case 6 :
				return "r";
			case 7 :
				return "d";
			}
		case 12 :
			switch (index) {
			case 0 :
			default :
				return "clazz";
			case 1 :
				return "property";
			case 2 :
				return "upper";
			}
		// Id 13 has no parameters or locals, so it reports no name.
		case 13 :
			return null;
		case 14 :
			switch (index) {
			case 0 :
			default :
				return "w";
			case 1 :
				return "h";
			}
		case 15 :
			switch (index) {
			case 0 :
			default :
				return "x";
			case 1 :
				return "y";
			case 2 :
				return "w";
			case 3 :
				return "h";
			}
		case 16 :
			switch (index) {
			case 0 :
			default :
				return "x";
			case 1 :
				return "y";
			}
		case 17 :
			switch (index) {
			case 0 :
			default :
				return "obj";
			case 1 :
				return "func";
			case 2 :
				return "args";
			}
		case 18 :
			return "args";
		case 19 :
			switch (index) {
			case 0 :
			default :
				return "C";
			case 1 :
				return "h";
			case 2 :
				return "s";
			case 3 :
				return "l";
			case 4 :
				return "c";
			case 5 :
				return "h2";
			case 6 :
				return "x";
			case 7 :
				return "r";
			case 8 :
				return "g";
			case 9 :
				return "b";
			case 10 :
				return "m";
			}
		case 20 :
			return "C";
		// Script-level variables: the five declared functions created in runScript.
		case 0 :
		default :
			switch (index) {
			case 0 :
			default :
				return "Size";
			case 1 :
				return "Location";
			case 2 :
				return "Delegate";
			case 3 :
				return "hsl_to_rgb";
			case 4 :
				return "rgb_to_hex";
			}
		}
	}
	
	/**
	 * No parameter or local of any id is constant: every branch, including the fallthrough after
	 * each inner switch, returns false.
	 */
	public boolean getParamOrVarConst(int index)
	{
		switch (functionId) {
		case 1 :
			switch (index) {
			case 0 :
				return false;
			case 1 :
				return false;
			}
			break;
		case 2 :
			switch (index) {
			case 0 :
				return false;
			case 1 :
				return false;
			case 2 :
				return false;
			}
			break;
		case 3 :
			switch (index) {
			case 0 :
				return false;
			case 1 :
				return false;
			case 2 :
				return false;
			case 3 :
				return false;
			case 4 :
				return false;
			case 5 :
				return false;
			case 6 :
				return false;
			case 7 :
				return false;
			}
			break;
		case 4 :
			return false;
		case 5 :
			return false;
		case 6 :
			return false;
		case 7 :
			return false;
		case 8 :
			return false;
		case 9 :
			return false;
		case 10 :
			switch (index) {
			case 0 :
				return false;
			case 1 :
				return false;
			case 2 :
				return false;
			}
			break;
		case 11 :
			switch (index) {
			case 0 :
				return false;
			case 1 :
				return false;
			case 2 :
				return false;
			case 3 :
				return false;
			case 4 :
				return false;
			case 5 :
				return false;
			case 6 :
				return false;
			case 7 :
				return false;
			}
			break;
		case 12 :
			switch (index) {
			case 0 :
				return false;
			case 1 :
				return false;
			case 2 :
				return false;
			}
			break;
		case 14 :
			switch (index) {
			case 0 :
				return false;
			case 1 :
				return false;
			}
			break;
		case 15 :
			switch (index) {
			case 0 :
				return false;
			case 1 :
				return false;
			case 2 :
				return false;
			case 3 :
				return false;
			}
			break;
		case 16 :
			switch (index) {
			case 0 :
				return false;
			case 1 :
				return false;
			}
			break;
		case 17 :
			switch (index) {
			case 0 :
				return false;
			case 1 :
				return false;
			case 2 :
				return false;
			}
			break;
		case 18 :
			return false;
		case 19 :
			switch (index) {
			case 0 :
				return false;
			case 1 :
				return false;
			case 2 :
				return false;
			case 3 :
				return false;
			case 4 :
				return false;
			case 5 :
				return false;
			case 6 :
				return false;
			case 7 :
				return false;
			case 8 :
				return false;
			case 9 :
				return false;
			case 10 :
				return false;
			}
			break;
		case 20 :
			return false;
		case 0 :
		default :
			switch (index) {
			case 0 :
				return false;
			case 1 :
				return false;
			case 2 :
				return false;
			case 3 :
				return false;
			case 4 :
				return false;
			}
			break;
		}
		return false;
	}
	
	/**
	 * Body of the top-level script. It first binds the declared functions, then sets up the Math
	 * helpers and the Quirks, Key, Html and Shape objects, and finally adds the prototype methods.
	 * The order matters: the lookups at the end read Location and Delegate by name, and those
	 * names exist only because their functions were bound at the start.
	 */
	private static Object runScript(Util_js_1 function, Context cx, Scriptable scope, Scriptable thisObj, Object[] args)
	{
		// Per-run table of wrapped regular expressions. Slot 0 feeds the Quirks user-agent test.
		Object[] regExps = new Object[1];
		RegExpProxy regExpProxy = ScriptRuntime.checkRegExpProxy(cx);
		// The compiled pattern is shared across runs. Each run wraps it into a RegExp object for
		// the current scope.
		initRegExps(regExpProxy, cx);
		regExps[0] = regExpProxy.wrapRegExp(cx, scope, quirksRegExp);
		// Declares the script's variables in scope before any statement runs.
		ScriptRuntime.initScript(function, thisObj, cx, scope, false);
		// Each declared function is built with its id, linked to this script instance and
		// registered in scope by initFunction, so its name resolves before the statements that
		// follow.
		Util_js_1 sizeFunction = new Util_js_1(scope, cx, 14);
		sizeFunction.enclosingFunction = function;
		OptRuntime.initFunction(sizeFunction, 1, scope, cx);
		Util_js_1 locationFunction = new Util_js_1(scope, cx, 15);
		locationFunction.enclosingFunction = function;
		OptRuntime.initFunction(locationFunction, 1, scope, cx);
		Util_js_1 delegateFunction = new Util_js_1(scope, cx, 17);
		delegateFunction.enclosingFunction = function;
		OptRuntime.initFunction(delegateFunction, 1, scope, cx);
		Util_js_1 hslToRgbFunction = new Util_js_1(scope, cx, 19);
		hslToRgbFunction.enclosingFunction = function;
		OptRuntime.initFunction(hslToRgbFunction, 1, scope, cx);
		Util_js_1 rgbToHexFunction = new Util_js_1(scope, cx, 20);
		rgbToHexFunction.enclosingFunction = function;
		OptRuntime.initFunction(rgbToHexFunction, 1, scope, cx);
		// Holds the value of the latest assignment, which becomes the script's return value.
		Object result = Undefined.instance;
		// Math is read from the scope again for each assignment, so the helpers land on whatever
		// Math the scope holds at that moment.
		Object mathForWrapAround = ScriptRuntime.name(cx, scope, "Math");
		Util_js_1 wrapAroundFunction = new Util_js_1(scope, cx, 1);
		wrapAroundFunction.enclosingFunction = function;
		result = ScriptRuntime.setObjectProp(mathForWrapAround, "wrapAround", wrapAroundFunction, cx);
		Object mathForClamp = ScriptRuntime.name(cx, scope, "Math");
		Util_js_1 clampFunction = new Util_js_1(scope, cx, 2);
		clampFunction.enclosingFunction = function;
		result = ScriptRuntime.setObjectProp(mathForClamp, "clamp", clampFunction, cx);
		Object mathForDist2 = ScriptRuntime.name(cx, scope, "Math");
		Util_js_1 dist2Function = new Util_js_1(scope, cx, 3);
		dist2Function.enclosingFunction = function;
		result = ScriptRuntime.setObjectProp(mathForDist2, "dist_2", dist2Function, cx);
		// Quirks is bound first and then assigned the object literal, matching a plain assignment
		// to a scope name.
		Scriptable quirksBinding = ScriptRuntime.bind(cx, scope, "Quirks");
		// fullImageShadowSupport is true when window is undefined, when window.navigator is falsy,
		// or when navigator.userAgent.match with the shared pattern finds nothing. It is false
		// only when the user agent matches. The Java || short-circuits in the same order, so
		// navigator is never read when window is undefined.
		Object quirks = ScriptRuntime.newObjectLiteral(new Object[] {"fullImageShadowSupport",}, new Object[] {(ScriptRuntime.shallowEq(ScriptRuntime.typeofName(scope, "window"), "undefined") || !ScriptRuntime.toBoolean(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "window"), "navigator", cx, scope)) || !ScriptRuntime.toBoolean(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "window"), "navigator", cx, scope), "userAgent", cx, scope), "match", cx, scope), ScriptRuntime.lastStoredScriptable(cx), regExps[0], cx, scope))) ? Boolean.TRUE : Boolean.FALSE,}, new int[] {0,}, cx, scope);
		ScriptRuntime.setName(quirksBinding, quirks, cx, scope, "Quirks");
		Scriptable keyBinding = ScriptRuntime.bind(cx, scope, "Key");
		// Key maps each key name to the numeric code in the static constant at the same position
		// in the value array.
		Object keys = ScriptRuntime.newObjectLiteral(new Object[] {"LEFT", "RIGHT", "SPACE", "PGUP", "PGDOWN", "HOME", "END", "PLUS", "PLUS_OPERA", "PLUS_JAVA", "MINUS", "MINUS_JAVA",}, new Object[] {KEY_LEFT, KEY_RIGHT, KEY_SPACE, KEY_PAGE_UP, KEY_PAGE_DOWN, KEY_HOME, KEY_END, KEY_PLUS, KEY_PLUS_OPERA, KEY_PLUS_JAVA, KEY_MINUS, KEY_MINUS_JAVA,}, new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,}, cx, scope);
		ScriptRuntime.setName(keyBinding, keys, cx, scope, "Key");
		Scriptable htmlBinding = ScriptRuntime.bind(cx, scope, "Html");
		// Seven Html helpers. Positions in this array must line up with the property names in the
		// literal below.
		Object[] htmlFunctions = new Object[7];
		Util_js_1 tableFunction = new Util_js_1(scope, cx, 4);
		tableFunction.enclosingFunction = function;
		htmlFunctions[0] = tableFunction;
		Util_js_1 rowFunction = new Util_js_1(scope, cx, 5);
		rowFunction.enclosingFunction = function;
		htmlFunctions[1] = rowFunction;
		Util_js_1 cellFunction = new Util_js_1(scope, cx, 6);
		cellFunction.enclosingFunction = function;
		htmlFunctions[2] = cellFunction;
		Util_js_1 underlineFunction = new Util_js_1(scope, cx, 7);
		underlineFunction.enclosingFunction = function;
		htmlFunctions[3] = underlineFunction;
		Util_js_1 boldFunction = new Util_js_1(scope, cx, 8);
		boldFunction.enclosingFunction = function;
		htmlFunctions[4] = boldFunction;
		Util_js_1 italicFunction = new Util_js_1(scope, cx, 9);
		italicFunction.enclosingFunction = function;
		htmlFunctions[5] = italicFunction;
		Util_js_1 elementFunction = new Util_js_1(scope, cx, 10);
		elementFunction.enclosingFunction = function;
		htmlFunctions[6] = elementFunction;
		// The zeros in the last array mark every property as a plain value.
		Object html = ScriptRuntime.newObjectLiteral(new Object[] {"table", "tr", "td", "underline", "bold", "italic", "element",}, htmlFunctions, new int[] {0, 0, 0, 0, 0, 0, 0,}, cx, scope);
		ScriptRuntime.setName(htmlBinding, html, cx, scope, "Html");
		// Shape holds the single roundedRect helper.
		Scriptable shapeBinding = ScriptRuntime.bind(cx, scope, "Shape");
		Object[] shapeFunctions = new Object[1];
		Util_js_1 roundedRectFunction = new Util_js_1(scope, cx, 11);
		roundedRectFunction.enclosingFunction = function;
		shapeFunctions[0] = roundedRectFunction;
		Object shape = ScriptRuntime.newObjectLiteral(new Object[] {"roundedRect",}, shapeFunctions, new int[] {0,}, cx, scope);
		ScriptRuntime.setName(shapeBinding, shape, cx, scope, "Shape");
		// extend goes on Function.prototype, so any constructor can call Sub.extend(Base).
		Object functionPrototype = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "Function"), "prototype", cx, scope);
		Util_js_1 extendFunction = new Util_js_1(scope, cx, 12);
		extendFunction.enclosingFunction = function;
		result = ScriptRuntime.setObjectProp(functionPrototype, "extend", extendFunction, cx);
		// Location and Delegate resolve to the declared functions bound at the start of this
		// method. Their prototypes receive contains and invoke.
		Object locationPrototype = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "Location"), "prototype", cx, scope);
		Util_js_1 containsFunction = new Util_js_1(scope, cx, 16);
		containsFunction.enclosingFunction = function;
		result = ScriptRuntime.setObjectProp(locationPrototype, "contains", containsFunction, cx);
		Object delegatePrototype = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "Delegate"), "prototype", cx, scope);
		Util_js_1 invokeFunction = new Util_js_1(scope, cx, 18);
		invokeFunction.enclosingFunction = function;
		result = ScriptRuntime.setObjectProp(delegatePrototype, "invoke", invokeFunction, cx);
		// Returns the value of the last assignment, the invoke function.
		return result;
	}

	/**
	 * Every init method delegates to initScriptFunction with the construction scope, which becomes
	 * the parent scope the bodies read names from.
	 */
	private final void initWrapAround(Context cx, Scriptable scope) { initScriptFunction(cx, scope); }

	/**
	 * Wraps x into [0, range) for a positive range by computing x minus range times floor(x /
	 * range). For a negative range the result falls in (range, 0] instead: x = 7, range = -5 gives
	 * floor(-1.4) = -2 and 7 - 10 = -3.
	 */
	private static Object wrapAround(Util_js_1 function, Context cx, Scriptable scope, Scriptable thisObj, Object[] args)
	{
		Scriptable parentScope = function.getParentScope();
		// Missing arguments are padded with undefined, which converts to NaN in the arithmetic.
		if (args.length < 2) { args = ScriptRuntime.padArguments(args, 2); }
		Object x = args[0];
		Object range = args[1];
		// Example: x = -1, range = 5 gives floor(-0.2) = -1 and -1 - (-5) = 4. x = 7 gives 7 - 5 =
		// 2. With range 0 the quotient is infinite or NaN, its product with 0 is NaN, and so the
		// result is NaN.
		return OptRuntime.wrapDouble(ScriptRuntime.toNumber(x) - ScriptRuntime.toNumber(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, parentScope, "Math"), "floor", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), OptRuntime.wrapDouble(ScriptRuntime.toNumber(x) / ScriptRuntime.toNumber(range)), cx, parentScope)) * ScriptRuntime.toNumber(range));
	}

	private final void initClamp(Context cx, Scriptable scope) { initScriptFunction(cx, scope); }

	/**
	 * Returns min when x < min, else max when max < x, else x, using JavaScript comparison.
	 * Example: clamp(12, 0, 10) gives 10 and clamp(-3, 0, 10) gives 0. A NaN x fails both tests
	 * and comes back unchanged. If min > max, the min test wins first.
	 */
	private static Object clamp(Util_js_1 function, Context cx, Scriptable scope, Scriptable thisObj, Object[] args)
	{
		function.getParentScope();
		if (args.length < 3) { args = ScriptRuntime.padArguments(args, 3); }
		Object x = args[0];
		Object min = args[1];
		Object max = args[2];
		return (ScriptRuntime.toBoolean(!ScriptRuntime.cmp_LT(x, min) ? Boolean.FALSE : Boolean.TRUE)) ? min : (ScriptRuntime.toBoolean(!ScriptRuntime.cmp_LT(max, x) ? Boolean.FALSE : Boolean.TRUE)) ? max : x;
	}

	private final void initDist2(Context cx, Scriptable scope) { initScriptFunction(cx, scope); }

	// squared distance, wrapping around at w and h
	private static Object dist2(Util_js_1 function, Context cx, Scriptable scope, Scriptable thisObj, Object[] args)
	{
		Scriptable parentScope = function.getParentScope();
		if (args.length < 6) { args = ScriptRuntime.padArguments(args, 6); }
		Object x1 = args[0];
		Object y1 = args[1];
		Object x2 = args[2];
		Object y2 = args[3];
		Object w = args[4];
		Object h = args[5];
		Object dx = Undefined.instance;
		Object dy = Undefined.instance;
		// dx and dy start as plain absolute differences.
		dx = OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, parentScope, "Math"), "abs", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), OptRuntime.wrapDouble(ScriptRuntime.toNumber(x1) - ScriptRuntime.toNumber(x2)), cx, parentScope);
		dy = OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, parentScope, "Math"), "abs", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), OptRuntime.wrapDouble(ScriptRuntime.toNumber(y1) - ScriptRuntime.toNumber(y2)), cx, parentScope);
		// Takes the shorter way around the wrap, so dx becomes min(dx, w - dx). Example: x1 = 1,
		// x2 = 9, w = 10 gives |1 - 9| = 8, then min(8, 2) = 2. A missing w or h makes the
		// subtraction NaN, and Math.min then returns NaN.
		dx = OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, parentScope, "Math"), "min", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), dx, OptRuntime.wrapDouble(ScriptRuntime.toNumber(w) - ScriptRuntime.toNumber(dx)), cx, parentScope);
		dy = OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, parentScope, "Math"), "min", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), dy, OptRuntime.wrapDouble(ScriptRuntime.toNumber(h) - ScriptRuntime.toNumber(dy)), cx, parentScope);
		// Returns dx squared plus dy squared, not the distance itself. With dx = 2 and dy = 3 that
		// is 13.
		return OptRuntime.wrapDouble(ScriptRuntime.toNumber(dx) * ScriptRuntime.toNumber(dx) + ScriptRuntime.toNumber(dy) * ScriptRuntime.toNumber(dy));
	}

	private final void initTableElement(Context cx, Scriptable scope) { initScriptFunction(cx, scope); }

	/**
	 * Each of the six wrappers looks up Html.element by name at call time and passes a fixed tag
	 * and style. Replacing Html.element therefore changes all of them.
	 */
	private static Object tableElement(Util_js_1 function, Context cx, Scriptable scope, Scriptable thisObj, Object[] args)
	{
		Scriptable parentScope = function.getParentScope();
		if (args.length < 1) { args = ScriptRuntime.padArguments(args, 1); }
		Object content = args[0];
		// Wraps content in a table tag styled as a full-width table.
		return OptRuntime.callN(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, parentScope, "Html"), "element", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), new Object[] {"table", "display:table;width:100%", content,}, cx, parentScope);
	}

	private final void initRowElement(Context cx, Scriptable scope) { initScriptFunction(cx, scope); }

	private static Object rowElement(Util_js_1 function, Context cx, Scriptable scope, Scriptable thisObj, Object[] args)
	{
		Scriptable parentScope = function.getParentScope();
		if (args.length < 1) { args = ScriptRuntime.padArguments(args, 1); }
		Object content = args[0];
		return OptRuntime.callN(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, parentScope, "Html"), "element", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), new Object[] {"tr", "display:table-row", content,}, cx, parentScope);
	}

	private final void initCellElement(Context cx, Scriptable scope) { initScriptFunction(cx, scope); }

	private static Object cellElement(Util_js_1 function, Context cx, Scriptable scope, Scriptable thisObj, Object[] args)
	{
		Scriptable parentScope = function.getParentScope();
		if (args.length < 1) { args = ScriptRuntime.padArguments(args, 1); }
		Object content = args[0];
		// Cells carry a dotted border and small horizontal padding.
		return OptRuntime.callN(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, parentScope, "Html"), "element", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), new Object[] {"td", "display:table-cell;border:dotted 1px;padding:0px 2px", content,}, cx, parentScope);
	}

	private final void initUnderlineElement(Context cx, Scriptable scope) { initScriptFunction(cx, scope); }

	private static Object underlineElement(Util_js_1 function, Context cx, Scriptable scope, Scriptable thisObj, Object[] args)
	{
		Scriptable parentScope = function.getParentScope();
		if (args.length < 1) { args = ScriptRuntime.padArguments(args, 1); }
		Object content = args[0];
		// underline and bold both use a p tag; italic below also uses p, but adds display:inline.
		return OptRuntime.callN(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, parentScope, "Html"), "element", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), new Object[] {"p", "text-decoration:underline", content,}, cx, parentScope);
	}

	private final void initBoldElement(Context cx, Scriptable scope) { initScriptFunction(cx, scope); }

	private static Object boldElement(Util_js_1 function, Context cx, Scriptable scope, Scriptable thisObj, Object[] args)
	{
		Scriptable parentScope = function.getParentScope();
		if (args.length < 1) { args = ScriptRuntime.padArguments(args, 1); }
		Object content = args[0];
		return OptRuntime.callN(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, parentScope, "Html"), "element", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), new Object[] {"p", "font-weight:bold", content,}, cx, parentScope);
	}

	private final void initItalicElement(Context cx, Scriptable scope) { initScriptFunction(cx, scope); }

	private static Object italicElement(Util_js_1 function, Context cx, Scriptable scope, Scriptable thisObj, Object[] args)
	{
		Scriptable parentScope = function.getParentScope();
		if (args.length < 1) { args = ScriptRuntime.padArguments(args, 1); }
		Object content = args[0];
		return OptRuntime.callN(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, parentScope, "Html"), "element", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), new Object[] {"p", "display:inline;font-style:italic", content,}, cx, parentScope);
	}

	private final void initElement(Context cx, Scriptable scope) { initScriptFunction(cx, scope); }

	// content may be a function, in which case its result is used
	private static Object element(Util_js_1 function, Context cx, Scriptable scope, Scriptable thisObj, Object[] args)
	{
		Scriptable parentScope = function.getParentScope();
		if (args.length < 3) { args = ScriptRuntime.padArguments(args, 3); }
		Object element = args[0];
		Object style = args[1];
		Object content = args[2];
		// Concatenates with JavaScript +: the tag, a style attribute holding style, the body, and
		// the closing tag. The body is content() when typeof content is function, and content
		// itself otherwise. Example: element("p", "font-weight:bold", "hi") gives <p
		// style="font-weight:bold">hi</p>. A missing content appears as the text undefined.
		return ScriptRuntime.add(ScriptRuntime.add(ScriptRuntime.add(ScriptRuntime.add(ScriptRuntime.add(ScriptRuntime.add(ScriptRuntime.add((Object) ScriptRuntime.add("<", element), " style=\""), style, cx), "\">"), ScriptRuntime.toBoolean(!ScriptRuntime.eq(ScriptRuntime.typeof(content), "function") ? Boolean.FALSE : Boolean.TRUE) ? OptRuntime.call0(ScriptRuntime.getValueFunctionAndThis(content, cx), ScriptRuntime.lastStoredScriptable(cx), cx, parentScope) : content, cx), "</"), element, cx), ">");
	}

	private final void initRoundedRect(Context cx, Scriptable scope) { initScriptFunction(cx, scope); }

	/**
	 * Traces a rounded rectangle onto a canvas-like ctx through beginPath, moveTo, lineTo and arc.
	 * The rectangle is inset by margin on all sides and has corner radius r. It never strokes,
	 * fills or closes the path, so the caller does that. x, y, r and margin are combined with
	 * JavaScript +, so they must be numbers rather than strings.
	 */
	private static Object roundedRect(Util_js_1 function, Context cx, Scriptable scope, Scriptable thisObj, Object[] args)
	{
		Scriptable parentScope = function.getParentScope();
		if (args.length < 7) { args = ScriptRuntime.padArguments(args, 7); }
		Object ctx = args[0];
		Object x = args[1];
		Object y = args[2];
		Object w = args[3];
		Object h = args[4];
		Object margin = args[5];
		Object r = args[6];
		double d = 0.0;
		// d is a quarter turn, pi / 2, so the four arcs cover the angles -d to 0, 0 to d, d to 2d
		// and 2d to 3d.
		d = 0.5 * ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, parentScope, "Math"), "PI", cx, parentScope));
		OptRuntime.callProp0(ctx, "beginPath", cx, parentScope);
		// Starts on the top edge, just right of the top-left corner. Example: x = 0, y = 0, w =
		// 100, h = 50, margin = 2 and r = 5 start at (7, 2) and draw to (93, 2).
		OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ctx, "moveTo", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.add(ScriptRuntime.add(x, r, cx), margin, cx), ScriptRuntime.add(y, margin, cx), cx, parentScope);
		OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ctx, "lineTo", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.add(x, w, cx)) - ScriptRuntime.toNumber(r) - ScriptRuntime.toNumber(margin)), ScriptRuntime.add(y, margin, cx), cx, parentScope);
		// Top-right corner: centre (x + w - r - margin, y + r + margin), from -d to 0. The false
		// argument draws clockwise. In the example the centre is (93, 7).
		OptRuntime.callN(ScriptRuntime.getPropFunctionAndThis(ctx, "arc", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), new Object[] {OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.add(x, w, cx)) - ScriptRuntime.toNumber(r) - ScriptRuntime.toNumber(margin)), ScriptRuntime.add(ScriptRuntime.add(y, r, cx), margin, cx), r, OptRuntime.wrapDouble(-d), OptRuntime.zeroObj, Boolean.FALSE,}, cx, parentScope);
		// Right edge down to (x + w - margin, y + h - r - margin), which is (98, 43) in the
		// example.
		OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ctx, "lineTo", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.add(x, w, cx)) - ScriptRuntime.toNumber(margin)), OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.add(y, h, cx)) - ScriptRuntime.toNumber(r) - ScriptRuntime.toNumber(margin)), cx, parentScope);
		// Bottom-right corner, centre (93, 43) in the example, from 0 to d.
		OptRuntime.callN(ScriptRuntime.getPropFunctionAndThis(ctx, "arc", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), new Object[] {OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.add(x, w, cx)) - ScriptRuntime.toNumber(r) - ScriptRuntime.toNumber(margin)), OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.add(y, h, cx)) - ScriptRuntime.toNumber(r) - ScriptRuntime.toNumber(margin)), r, OptRuntime.zeroObj, OptRuntime.wrapDouble(d), Boolean.FALSE,}, cx, parentScope);
		// Bottom edge back to (x + r + margin, y + h - margin), which is (7, 48) in the example.
		OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ctx, "lineTo", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.add(ScriptRuntime.add(x, r, cx), margin, cx), OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.add(y, h, cx)) - ScriptRuntime.toNumber(margin)), cx, parentScope);
		// Bottom-left corner, centre (7, 43) in the example, from d to 2d.
		OptRuntime.callN(ScriptRuntime.getPropFunctionAndThis(ctx, "arc", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), new Object[] {ScriptRuntime.add(ScriptRuntime.add(x, r, cx), margin, cx), OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.add(y, h, cx)) - ScriptRuntime.toNumber(r) - ScriptRuntime.toNumber(margin)), r, OptRuntime.wrapDouble(d), OptRuntime.wrapDouble(2.0 * d), Boolean.FALSE,}, cx, parentScope);
		// Left edge up to (x + margin, y + r + margin), which is (2, 7) in the example.
		OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ctx, "lineTo", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.add(x, margin, cx), ScriptRuntime.add(ScriptRuntime.add(y, r, cx), margin, cx), cx, parentScope);
		// Top-left corner, centre (7, 7), from 2d to 3d. It ends at the starting point (7, 2).
		OptRuntime.callN(ScriptRuntime.getPropFunctionAndThis(ctx, "arc", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), new Object[] {ScriptRuntime.add(ScriptRuntime.add(x, r, cx), margin, cx), ScriptRuntime.add(ScriptRuntime.add(y, r, cx), margin, cx), r, OptRuntime.wrapDouble(2.0 * d), OptRuntime.wrapDouble(3.0 * d), Boolean.FALSE,}, cx, parentScope);
		return Undefined.instance;
	}

	private final void initExtend(Context cx, Scriptable scope) { initScriptFunction(cx, scope); }

	// copies the prototype of clazz and installs an "upper" super-constructor call
	private static Object extend(Util_js_1 function, Context cx, Scriptable scope, Scriptable thisObj, Object[] args)
	{
		// extend needs a real activation object, because the upper closure created below reads
		// clazz from it after extend returns. Names are therefore resolved through the activation
		// rather than Java locals. The finally block pairs exitActivationFunction with this enter,
		// so the context is restored even when a property copy throws.
		Scriptable activation = ScriptRuntime.createFunctionActivation(function, function.getParentScope(), args);
		ScriptRuntime.enterActivationFunction(cx, activation);
		try
		{
			// property is the for-in variable, declared and reset to undefined before the loop.
			ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "property"), ScriptRuntime.name(cx, activation, "undefined"), cx, activation, "property");
			// Enumerates the property names of clazz.prototype the way a for-in loop does.
			Object propertyEnum = ScriptRuntime.enumInit(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, activation, "clazz"), "prototype", cx, activation), cx, 0);
			while (ScriptRuntime.toBoolean(ScriptRuntime.enumNext(propertyEnum)))
			{
				ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "property"), ScriptRuntime.enumId(propertyEnum, cx), cx, activation, "property");
				// this is the constructor extend was called on. Each name is copied with its
				// current value onto this.prototype, so names added to clazz.prototype later are
				// not seen. Example: Sub.extend(Base) gives Sub.prototype every name
				// Base.prototype enumerates.
				ScriptRuntime.setObjectElem(ScriptRuntime.getObjectProp(thisObj, "prototype", cx), ScriptRuntime.name(cx, activation, "property"), ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, activation, "clazz"), "prototype", cx, activation), ScriptRuntime.name(cx, activation, "property"), cx, activation), cx);
			}
			Scriptable upperBinding = ScriptRuntime.bind(cx, activation, "upper");
			// A new upper function is created for each extend call, with the activation as its
			// parent scope, so it keeps the clazz passed to this call.
			Util_js_1 upperFunction = new Util_js_1(activation, cx, 13);
			upperFunction.enclosingFunction = function.enclosingFunction;
			ScriptRuntime.setName(upperBinding, upperFunction, cx, activation, "upper");
			// Stored as this.prototype.upper, so an instance of the subclass calls this.upper(...)
			// to run the base constructor on itself. This runs after the copy loop, so it replaces
			// any upper copied from clazz.prototype.
			ScriptRuntime.setObjectProp(ScriptRuntime.getObjectProp(thisObj, "prototype", cx), "upper", ScriptRuntime.name(cx, activation, "upper"), cx);
			return Undefined.instance;
		}
		finally
		{
			ScriptRuntime.exitActivationFunction(cx);
		}
	}

	private final void initUpper(Context cx, Scriptable scope) { initScriptFunction(cx, scope); }

	/**
	 * Runs the base constructor clazz on the current instance with the same arguments.
	 */
	private static Object upper(Util_js_1 function, Context cx, Scriptable scope, Scriptable thisObj, Object[] args)
	{
		// Its own activation provides arguments. clazz resolves from there up to the activation of
		// the extend call that created this function.
		Scriptable activation = ScriptRuntime.createFunctionActivation(function, function.getParentScope(), args);
		ScriptRuntime.enterActivationFunction(cx, activation);
		try
		{
			// When clazz itself extended another constructor, its prototype has an upper. Copying
			// that onto the instance as an own property makes the this.upper(...) call inside
			// clazz reach the grandparent instead of re-entering this function.
			// getObjectPropNoWarn keeps the probe for a missing upper quiet.
			if (ScriptRuntime.toBoolean(ScriptRuntime.getObjectPropNoWarn(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, activation, "clazz"), "prototype", cx, activation), "upper", cx))) { ScriptRuntime.setObjectProp((Object) thisObj, "upper", ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, activation, "clazz"), "prototype", cx, activation), "upper", cx, activation), cx); }
			// clazz.apply(this, arguments) forwards every argument unchanged.
			OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, activation, "clazz"), "apply", cx, activation), ScriptRuntime.lastStoredScriptable(cx), thisObj, ScriptRuntime.name(cx, activation, "arguments"), cx, activation);
			// Removing the own upper lets later lookups fall back to the prototype's upper again.
			ScriptRuntime.delete(thisObj, "upper", cx);
			return Undefined.instance;
		}
		finally
		{
			ScriptRuntime.exitActivationFunction(cx);
		}
	}

	private final void initSize(Context cx, Scriptable scope) { initScriptFunction(cx, scope); }

	/**
	 * Constructor body for Size: stores w and h on the new object. Missing arguments become
	 * undefined properties.
	 */
	private static Object size(Util_js_1 function, Context cx, Scriptable scope, Scriptable thisObj, Object[] args)
	{
		function.getParentScope();
		if (args.length < 2) { args = ScriptRuntime.padArguments(args, 2); }
		Object w = args[0];
		Object h = args[1];
		ScriptRuntime.setObjectProp((Object) thisObj, "w", w, cx);
		ScriptRuntime.setObjectProp((Object) thisObj, "h", h, cx);
		return Undefined.instance;
	}

	private final void initLocation(Context cx, Scriptable scope) { initScriptFunction(cx, scope); }

	/**
	 * Constructor body for Location: stores x, y, w and h, which contains reads back.
	 */
	private static Object location(Util_js_1 function, Context cx, Scriptable scope, Scriptable thisObj, Object[] args)
	{
		function.getParentScope();
		if (args.length < 4) { args = ScriptRuntime.padArguments(args, 4); }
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

	private final void initContains(Context cx, Scriptable scope) { initScriptFunction(cx, scope); }

	/**
	 * Tests a point against the half-open box x <= px < x + w and y <= py < y + h, stopping at the
	 * first failing test. Example: for Location(0, 0, 10, 10), contains(0, 9) is true, and
	 * contains(10, 5) is false because 10 < 10 fails. The bounds use JavaScript +, so the stored
	 * values must be numbers.
	 */
	private static Object contains(Util_js_1 function, Context cx, Scriptable scope, Scriptable thisObj, Object[] args)
	{
		function.getParentScope();
		if (args.length < 2) { args = ScriptRuntime.padArguments(args, 2); }
		Object x = args[0];
		Object y = args[1];
		Object inside = !ScriptRuntime.cmp_LE(ScriptRuntime.getObjectProp(thisObj, "x", cx), x) ? Boolean.FALSE : Boolean.TRUE;
		if (ScriptRuntime.toBoolean(inside))
		{
			inside = !ScriptRuntime.cmp_LT(x, ScriptRuntime.add(ScriptRuntime.getObjectProp(thisObj, "x", cx), ScriptRuntime.getObjectProp(thisObj, "w", cx), cx)) ? Boolean.FALSE : Boolean.TRUE;
			if (ScriptRuntime.toBoolean(inside))
			{
				inside = !ScriptRuntime.cmp_LE(ScriptRuntime.getObjectProp(thisObj, "y", cx), y) ? Boolean.FALSE : Boolean.TRUE;
				if (ScriptRuntime.toBoolean(inside))
				{
					inside = !ScriptRuntime.cmp_LT(y, ScriptRuntime.add(ScriptRuntime.getObjectProp(thisObj, "y", cx), ScriptRuntime.getObjectProp(thisObj, "h", cx), cx)) ? Boolean.FALSE : Boolean.TRUE;
				}
			}
		}
		// Returns a Boolean object. A NaN coordinate fails its comparison, giving false.
		return inside;
	}

	private final void initDelegate(Context cx, Scriptable scope) { initScriptFunction(cx, scope); }

	/**
	 * Constructor body for Delegate: stores the target object, the function and the default
	 * argument array for invoke.
	 */
	private static Object delegate(Util_js_1 function, Context cx, Scriptable scope, Scriptable thisObj, Object[] args)
	{
		function.getParentScope();
		if (args.length < 3) { args = ScriptRuntime.padArguments(args, 3); }
		Object obj = args[0];
		Object func = args[1];
		Object delegateArgs = args[2];
		ScriptRuntime.setObjectProp((Object) thisObj, "obj", obj, cx);
		ScriptRuntime.setObjectProp((Object) thisObj, "func", func, cx);
		ScriptRuntime.setObjectProp((Object) thisObj, "args", delegateArgs, cx);
		return Undefined.instance;
	}

	private final void initInvoke(Context cx, Scriptable scope) { initScriptFunction(cx, scope); }

	// falls back to the arguments stored in the delegate when none are given
	private static Object invoke(Util_js_1 function, Context cx, Scriptable scope, Scriptable thisObj, Object[] args)
	{
		Scriptable parentScope = function.getParentScope();
		if (args.length < 1) { args = ScriptRuntime.padArguments(args, 1); }
		Object callArgs = args[0];
		// A falsy argument (undefined, null, 0, false or an empty string) falls back to the stored
		// args. An empty array is truthy, so invoke([]) calls func with no arguments rather than
		// the stored ones. Either way func runs through apply with obj as this, and its return
		// value is dropped.
		if (!ScriptRuntime.toBoolean(callArgs)) { OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(thisObj, "func", cx), "apply", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.getObjectProp(thisObj, "obj", cx), ScriptRuntime.getObjectProp(thisObj, "args", cx), cx, parentScope); }
					else { OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(thisObj, "func", cx), "apply", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.getObjectProp(thisObj, "obj", cx), callArgs, cx, parentScope); }
		return Undefined.instance;
	}

	private final void initHslToRgb(Context cx, Scriptable scope) { initScriptFunction(cx, scope); }

	/**
	 * Converts an [h, s, l] array to [r, g, b] integers by the chroma and hue-sector method. h is
	 * in degrees, while s and l are divided by 100.
	 */
	private static Object hslToRgb(Util_js_1 function, Context cx, Scriptable scope, Scriptable thisObj, Object[] args)
	{
		Scriptable parentScope = function.getParentScope();
		if (args.length < 1) { args = ScriptRuntime.padArguments(args, 1); }
		Object C = args[0];
		Object h = Undefined.instance;
		double s = 0.0;
		double l = 0.0;
		double c = 0.0;
		double h2 = 0.0;
		double x = 0.0;
		double r = 0.0;
		double g = 0.0;
		double b = 0.0;
		double m = 0.0;
		// h stays a script value until the division below. s and l are scaled from 0..100 down to
		// 0..1.
		h = ScriptRuntime.getObjectIndex(C, 0.0, cx);
		s = ScriptRuntime.toNumber(ScriptRuntime.getObjectIndex(C, 1.0, cx)) / 100.0;
		l = ScriptRuntime.toNumber(ScriptRuntime.getObjectIndex(C, 2.0, cx)) / 100.0;
		// c is the chroma, (1 - |2l - 1|) * s, which is largest at l = 0.5.
		c = (1.0 - ScriptRuntime.toNumber(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, parentScope, "Math"), "abs", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), OptRuntime.wrapDouble(2.0 * l - 1.0), cx, parentScope))) * s;
		h2 = ScriptRuntime.toNumber(h) / 60.0;
		// x is the middle component, c * (1 - |h2 mod 2 - 1|). Java % on doubles keeps the
		// dividend's sign, as JavaScript % does.
		x = c * (1.0 - ScriptRuntime.toNumber(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, parentScope, "Math"), "abs", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), OptRuntime.wrapDouble(h2 % 2.0 - 1.0), cx, parentScope)));
		// The hue sector floor(h / 60) picks which of r, g and b get c, x and 0. shallowEq
		// compares numbers by value, so the Integer constants match the Double sector.
		Object sector = OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, parentScope, "Math"), "floor", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), OptRuntime.wrapDouble(h2), cx, parentScope);
		if (ScriptRuntime.shallowEq(OptRuntime.zeroObj, sector))
		{
			r = c;
			g = x;
			b = 0.0;
		}
		else if (ScriptRuntime.shallowEq(OptRuntime.oneObj, sector))
		{
			r = x;
			g = c;
			b = 0.0;
		}
		else if (ScriptRuntime.shallowEq(HUE_SECTOR_2, sector))
		{
			r = 0.0;
			g = c;
			b = x;
		}
		else if (ScriptRuntime.shallowEq(HUE_SECTOR_3, sector))
		{
			r = 0.0;
			g = x;
			b = c;
		}
		else if (ScriptRuntime.shallowEq(HUE_SECTOR_4, sector))
		{
			r = x;
			g = 0.0;
			b = c;
		}
		else if (ScriptRuntime.shallowEq(HUE_SECTOR_5, sector))
		{
			r = c;
			g = 0.0;
			b = x;
		}
		else
		{
			// Any sector outside 0 to 5, such as 6 for h = 360, a negative hue or NaN, leaves r, g
			// and b at 0. The result is then the grey given by m alone.
			r = 0.0;
			g = 0.0;
			b = 0.0;
		}
		// m shifts all three components equally so the result has the requested lightness.
		m = l - 0.5 * c;
		// Each channel is floor(0.999 + 255 * (v + m)), which rounds up any fractional part of at
		// least 0.001. Example: [120, 100, 50] gives c = 1, h2 = 2, x = 0, sector 2, m = 0 and [0,
		// 255, 0]. [0, 0, 50] gives c = 0, m = 0.5 and 128 per channel, since 127.5 + 0.999 floors
		// to 128.
		return OptRuntime.newArrayLiteral(new Object[] {OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, parentScope, "Math"), "floor", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), OptRuntime.wrapDouble(0.999 + 255.0 * (r + m)), cx, parentScope), OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, parentScope, "Math"), "floor", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), OptRuntime.wrapDouble(0.999 + 255.0 * (g + m)), cx, parentScope), OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, parentScope, "Math"), "floor", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), OptRuntime.wrapDouble(0.999 + 255.0 * (b + m)), cx, parentScope),}, null, 0, cx, parentScope);
	}

	private final void initRgbToHex(Context cx, Scriptable scope) { initScriptFunction(cx, scope); }

	/**
	 * Formats an [r, g, b] array as # followed by INT_TO_HEX[r], INT_TO_HEX[g] and INT_TO_HEX[b].
	 * INT_TO_HEX is looked up in the parent scope on every call, so it must exist there before the
	 * first call, or the lookup throws a ReferenceError.
	 */
	private static Object rgbToHex(Util_js_1 function, Context cx, Scriptable scope, Scriptable thisObj, Object[] args)
	{
		Scriptable parentScope = function.getParentScope();
		if (args.length < 1) { args = ScriptRuntime.padArguments(args, 1); }
		Object C = args[0];
		// The parts are joined with JavaScript +, so a component that INT_TO_HEX has no entry for
		// reads as undefined and shows up as that text.
		return ScriptRuntime.add(ScriptRuntime.add(ScriptRuntime.add("#", ScriptRuntime.getObjectElem(ScriptRuntime.name(cx, parentScope, "INT_TO_HEX"), ScriptRuntime.getObjectIndex(C, 0.0, cx), cx, parentScope)), ScriptRuntime.getObjectElem(ScriptRuntime.name(cx, parentScope, "INT_TO_HEX"), ScriptRuntime.getObjectIndex(C, 1.0, cx), cx, parentScope), cx), ScriptRuntime.getObjectElem(ScriptRuntime.name(cx, parentScope, "INT_TO_HEX"), ScriptRuntime.getObjectIndex(C, 2.0, cx), cx, parentScope), cx);
	}



	/**
	 * Compiles the shared user-agent pattern the first time any run asks for it. It is
	 * synchronized on the class, so concurrent first runs compile the pattern only once, using the
	 * first caller's proxy and context.
	 */
	private static synchronized void initRegExps(RegExpProxy regExpProxy, Context cx)
	{
		if (regExpsInitialized) { return; }
		
		// Compiled with no flags. runScript wraps this pattern for Quirks, where a match in the
		// user-agent string turns fullImageShadowSupport off.
		quirksRegExp = regExpProxy.compileRegExp(cx, "\\b(Firefox\\/5\\.|Chrome\\/1[23]\\.).*", "");
		regExpsInitialized = true;
	}
}
