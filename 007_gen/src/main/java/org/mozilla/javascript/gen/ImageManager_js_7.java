/*
 * Implements a small image loader and canvas helper as JavaScript functions for the JavaScript
 * runtime, all in one class whose functionId picks which function an instance is. Running the
 * top-level script (id 0) defines the ImageInfo and ImageManager constructors in the scope and
 * attaches add, cleanUp, startRequests, imgHandler, pattern and colorize to
 * ImageManager.prototype. A manager keeps three index-aligned arrays: info, images and patterns.
 * startRequests creates an Image for each entry whose success is undefined and counts it in
 * pending; each image's onload or onerror handler leads to imgHandler, which records the outcome,
 * collects error text and calls callback.invoke once pending reaches zero. pattern and colorize
 * turn loaded images into canvas fill styles, and colorize tints grey pixels per colour when it
 * may read pixel data.
 */
package org.mozilla.javascript.gen;

import org.mozilla.javascript.Callable;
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
 * Each instance is one JavaScript function, and functionId, fixed at construction, selects the
 * body that call runs. It also selects the name, parameter and variable metadata the runtime
 * reads, so the switches in call, getFunctionName, getParamCount, getParamAndVarCount and
 * getParamOrVarName must stay in step with one another.
 */
public class ImageManager_js_7 extends NativeFunction implements Script {

	/**
	 * 0 is the top-level script and 1 to 10 are the functions it and startRequests create. In
	 * call, ids outside 1 to 10 run the script body, while the constructor initialises them like
	 * id 1.
	 */
	private int functionId;
	private Object[] regExps;
	private static Integer int37 = new Integer(37);
	private static Integer int39 = new Integer(39);
	private static Integer int32 = new Integer(32);
	private static Integer int33 = new Integer(33);
	private static Integer int34 = new Integer(34);
	private static Integer int36 = new Integer(36);
	private static Integer int35 = new Integer(35);
	private static Integer int107 = new Integer(107);
	private static Integer int61 = new Integer(61);
	private static Integer int521 = new Integer(521);
	private static Integer int109 = new Integer(109);
	private static Integer int45 = new Integer(45);
	private static Integer int40 = new Integer(40);
	private static Integer int48 = new Integer(48);
	private static Integer int64 = new Integer(64);
	private static Integer int200 = new Integer(200);
	private static Integer int150 = new Integer(150);
	private static Integer int100 = new Integer(100);
	private static Integer int220 = new Integer(220);
	private static Integer int255 = new Integer(255);
	private static Integer int210 = new Integer(210);
	private static Integer int240 = new Integer(240);
	private static Integer int62 = new Integer(62);
	private static Integer int174 = new Integer(174);
	private static Integer int165 = new Integer(165);
	private static Integer int71 = new Integer(71);
	private static Integer int117 = new Integer(117);
	private static Integer int137 = new Integer(137);
	private static Integer int121 = new Integer(121);
	private static Integer int175 = new Integer(175);
	private static Integer int139 = new Integer(139);
	private static Integer int226 = new Integer(226);
	private static Integer int242 = new Integer(242);
	private static Integer int147 = new Integer(147);
	private static Integer int30 = new Integer(30);
	private static Integer int85 = new Integer(85);
	private static Integer int213 = new Integer(213);
	private static Integer int145 = new Integer(145);
	private static Integer int179 = new Integer(179);
	private static Integer int156 = new Integer(156);
	private static Integer int115 = new Integer(115);
	private static Integer int83 = new Integer(83);
	private static Integer int56 = new Integer(56);
	private static Integer int151 = new Integer(151);
	private static Integer int110 = new Integer(110);
	private static Integer int124 = new Integer(124);
	private static Integer int65 = new Integer(65);
	private static Integer int208 = new Integer(208);
	private static Integer int130 = new Integer(130);
	private static Integer int49 = new Integer(49);
	private static Integer int160 = new Integer(160);
	private static Integer int46 = new Integer(46);
	private static Integer int133 = new Integer(133);
	private static Integer int131 = new Integer(131);
	private static Integer int182 = new Integer(182);
	private static Integer int211 = new Integer(211);
	private static Integer int103 = new Integer(103);
	private static Integer int18 = new Integer(18);
	private static Integer int118 = new Integer(118);
	private static Integer int116 = new Integer(116);
	private static Integer int53 = new Integer(53);
	private static Integer int126 = new Integer(126);
	private static Integer int144 = new Integer(144);
	private static Integer int51 = new Integer(51);
	private static Integer int26 = new Integer(26);
	private static Integer int66 = new Integer(66);
	private static Integer int94 = new Integer(94);
	private static Integer int76 = new Integer(76);
	private static Integer int169 = new Integer(169);
	private static Integer int20 = new Integer(20);
	private static Integer int256 = new Integer(256);
	private static Integer int16 = new Integer(16);
	private static Integer int2 = new Integer(2);
	private static Double double0_5 = OptRuntime.wrapDouble(0.5);
	private static Integer int28 = new Integer(28);
	private static Integer int4 = new Integer(4);
	private static Integer int25 = new Integer(25);
	private static Integer int75 = new Integer(75);
	private static Integer int8 = new Integer(8);
	private static Double double0_001 = OptRuntime.wrapDouble(0.001);
	private static Double double1_5 = OptRuntime.wrapDouble(1.5);
	private static Double doubleMinus1_5 = OptRuntime.wrapDouble(-1.5);
	private static Integer int1000 = new Integer(1000);
	private static Integer int15 = new Integer(15);
	private static Integer int3 = new Integer(3);
	private static Integer int128 = new Integer(128);
	private static Integer int7 = new Integer(7);
	private static Double double127_5 = OptRuntime.wrapDouble(127.5);
	/**
	 * The script-level instance that created this function, set right after construction. addImage
	 * reaches the registered ImageInfo function through it, and startRequests hands its own parent
	 * to the handlers it creates, so the link always points at the script level.
	 */
	private ImageManager_js_7 parentFunction;
	/**
	 * Set only on the script-level instance, in runScript, to the ImageInfo function defined
	 * there; addImage compares the global name ImageInfo against it.
	 */
	private ImageManager_js_7 imageInfoFunction;
	
	/**
	 * Every initN method only calls initScriptFunction with the given context and scope, so the
	 * switch just ties the id to its init; ids other than 2 to 10 take init1. The scope passed
	 * here becomes the parent scope that the bodies later read back with getParentScope.
	 */
	public ImageManager_js_7(Scriptable scope, Context context, int functionId) {
        this.functionId = functionId;
        switch(functionId) {
		case 2:
			init2(context, scope);
			break;
		case 3:
			init3(context, scope);
			break;
		case 4:
			init4(context, scope);
			break;
		case 5:
			init5(context, scope);
			break;
		case 6:
			init6(context, scope);
			break;
		case 7:
			init7(context, scope);
			break;
		case 8:
			init8(context, scope);
			break;
		case 9:
			init9(context, scope);
			break;
		case 10:
			init10(context, scope);
			break;
		case 1:
		default:
			init1(context, scope);
			break;
        }
	}
	/**
	 * Builds the top-level script instance, id 0, which main and exec run.
	 */
	public ImageManager_js_7() {
		functionId = 0;
	}
	/**
	 * Runs the top-level script through OptRuntime.main with the command-line arguments.
	 */
	public static void main(String[] args) {
		OptRuntime.main(new ImageManager_js_7(),args);
	}

	/**
	 * Runs the body with the scope as both scope and this, and with no argument array; the script
	 * body never reads its arguments.
	 */
	public final Object exec(Context context, Scriptable scope) {
		return call(context, scope, scope, null);
	}

	/**
	 * If no top-level call is active on the context, doTopCall sets one up and calls back in, so
	 * each body always runs inside one. The id then picks the body; only ImageInfo gets its first
	 * argument split out, and it gets Undefined when none is passed.
	 */
	public final Object call(Context context, Scriptable scope, Scriptable thisObj, Object[] args) {
		if (!ScriptRuntime.hasTopCall(context)) {
			return ScriptRuntime.doTopCall(this,context,scope,thisObj,args);
		}
		switch (functionId) {
			case 1:
				return imageInfo(this, context, scope, thisObj, args.length > 0 ? args[0] : Undefined.instance,0,args);
			case 2:
				return imageManager(this, context, scope, thisObj, args);
			case 3:
				return addImage(this, context, scope, thisObj, args);
			case 4:
				return cleanUp(this, context, scope, thisObj, args);
			case 5:
				return startRequests(this, context, scope, thisObj, args);
			case 6:
				return imageLoaded(this, context, scope, thisObj, args);
			case 7:
				return imageFailed(this, context, scope, thisObj, args);
			case 8:
				return imgHandler(this, context, scope, thisObj, args);
			case 9:
				return pattern(this, context, scope, thisObj, args);
			case 10:
				return colorize(this, context, scope, thisObj, args);
			default:
				return runScript(this, context, scope, thisObj, args);
		}
	}
	public int getLanguageVersion() {
		return 150;
	}
	/**
	 * Only the two constructors carry names; every other id, including the handlers and prototype
	 * methods, reports an empty name.
	 */
	public String getFunctionName() {
		switch(functionId) {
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
			case 0:
				return "";
			default:
				return "";
		}
	}
	/**
	 * Declared parameter counts: for example, colorize takes idx and colors, and pattern takes
	 * idx, ctx and repeat.
	 */
	public int getParamCount(){
		switch(functionId) {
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
			case 0:
				return 0;
			default:
				return 0;
		}
	}
	/**
	 * Parameters plus local variables, in the index order getParamOrVarName uses. colorize has 2
	 * parameters and 12 locals, for 14; cleanUp has no parameters and one local, i.
	 */
	public int getParamAndVarCount(){
		switch(functionId) {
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
			case 0:
				return 2;
			default:
				return 2;
		}
	}
	/**
	 * Index 0 is the first parameter and locals follow it. Ids 6 and 7, the image handlers, have
	 * neither, so they answer null. The script's two variables are the names of its two
	 * constructors.
	 */
	public String getParamOrVarName(int index) {
		switch(functionId) {
			case 1:
				return "src";
			case 2:
				switch(index) {
					case 1:
						return "callback";
					case 0:
					default:
						return "dataDir";
				}
			case 3:
				return "source";
			case 4:
				return "i";
			case 5:
				switch(index) {
					case 1:
						return "i";
					case 2:
						return "that";
					case 0:
					default:
						return "img";
				}
			case 6:
				return null;
			case 7:
				return null;
			case 8:
				switch(index) {
					case 1:
						return "success";
					case 2:
						return "i";
					case 0:
					default:
						return "img";
				}
			case 9:
				switch(index) {
					case 1:
						return "ctx";
					case 2:
						return "repeat";
					case 0:
					default:
						return "idx";
				}
			case 10:
				switch(index) {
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
					case 0:
					default:
						return "idx";
				}
			default:
				switch(index) {
					case 1:
						return "ImageManager";
					case 0:
					default:
						return "ImageInfo";
				}
		}
	}
	/**
	 * No parameter or variable of any function is declared constant, so every branch answers
	 * false.
	 */
	public boolean getParamOrVarConst(int index) {
		switch(functionId) {
			case 1:
				return false;
			case 2:
				switch(index) {
					case 1:
						return false;
					case 0:
					default:
						return false;
				}
			case 3:
				return false;
			case 4:
				return false;
			case 5:
				switch(index) {
					case 1:
						return false;
					case 2:
						return false;
					case 0:
					default:
						return false;
				}
			case 6:
				return false;
			case 7:
				return false;
			case 8:
				switch(index) {
					case 1:
						return false;
					case 2:
						return false;
					case 0:
					default:
						return false;
				}
			case 9:
				switch(index) {
					case 1:
						return false;
					case 2:
						return false;
					case 0:
					default:
						return false;
				}
			case 10:
				switch(index) {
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
					case 0:
					default:
						return false;
				}
			case 0:
				switch(index) {
					case 1:
						return false;
					case 0:
					default:
						return false;
				}
			default:
				return false;
		}
	}

	//----- run script
	private static Object runScript(ImageManager_js_7 function, Context context, Scriptable scope, Scriptable thisObj, Object[] args) {
		//initScript
		ScriptRuntime.initScript(function, thisObj, context, scope, false);
		//-- create Function objects --
		ImageManager_js_7 fnImageInfo = new ImageManager_js_7(scope, context, 1);
		// The script-level instance keeps the ImageInfo function so that addImage can tell later
		// whether the global ImageInfo still refers to it.
		fnImageInfo.parentFunction = function;
		function.imageInfoFunction = fnImageInfo;
		// Both constructors must be registered in the scope before the prototype lookups below,
		// which find ImageManager by name.
		OptRuntime.initFunction(fnImageInfo, 1, scope, context);
		ImageManager_js_7 fnImageManager = new ImageManager_js_7(scope, context, 2);
		fnImageManager.parentFunction = function;
		OptRuntime.initFunction(fnImageManager, 1, scope, context);
		// Ends up holding the value of the last assignment, the colorize function, which becomes
		// the script's result.
		Object temp0 = Undefined.instance;
		// Each method goes on ImageManager.prototype, so every object made with new ImageManager
		// shares it; the prototype is looked up afresh for each assignment.
		Object getprop0 = ScriptRuntime.getObjectProp(ScriptRuntime.name(context, scope, "ImageManager"), "prototype", context, scope);
		//-- create Function objects --
		ImageManager_js_7 fnadd = new ImageManager_js_7(scope, context, 3);
		fnadd.parentFunction = function;
		temp0 = ScriptRuntime.setObjectProp(getprop0, "add", fnadd, context);
		Object getprop1 = ScriptRuntime.getObjectProp(ScriptRuntime.name(context, scope, "ImageManager"), "prototype", context, scope);
		//-- create Function objects --
		ImageManager_js_7 fncleanUp = new ImageManager_js_7(scope, context, 4);
		fncleanUp.parentFunction = function;
		temp0 = ScriptRuntime.setObjectProp(getprop1, "cleanUp", fncleanUp, context);
		Object getprop2 = ScriptRuntime.getObjectProp(ScriptRuntime.name(context, scope, "ImageManager"), "prototype", context, scope);
		//-- create Function objects --
		ImageManager_js_7 fnstartRequests = new ImageManager_js_7(scope, context, 5);
		fnstartRequests.parentFunction = function;
		temp0 = ScriptRuntime.setObjectProp(getprop2, "startRequests", fnstartRequests, context);
		Object getprop3 = ScriptRuntime.getObjectProp(ScriptRuntime.name(context, scope, "ImageManager"), "prototype", context, scope);
		//-- create Function objects --
		ImageManager_js_7 fnimgHandler = new ImageManager_js_7(scope, context, 8);
		fnimgHandler.parentFunction = function;
		temp0 = ScriptRuntime.setObjectProp(getprop3, "imgHandler", fnimgHandler, context);
		Object getprop4 = ScriptRuntime.getObjectProp(ScriptRuntime.name(context, scope, "ImageManager"), "prototype", context, scope);
		//-- create Function objects --
		ImageManager_js_7 fnpattern = new ImageManager_js_7(scope, context, 9);
		fnpattern.parentFunction = function;
		temp0 = ScriptRuntime.setObjectProp(getprop4, "pattern", fnpattern, context);
		Object getprop5 = ScriptRuntime.getObjectProp(ScriptRuntime.name(context, scope, "ImageManager"), "prototype", context, scope);
		//-- create Function objects --
		ImageManager_js_7 fncolorize = new ImageManager_js_7(scope, context, 10);
		fncolorize.parentFunction = function;
		temp0 = ScriptRuntime.setObjectProp(getprop5, "colorize", fncolorize, context);
		return temp0; 
	} 
 
	//----- Function method
	private static Object imageInfo(ImageManager_js_7 function, Context context, Scriptable scope, Scriptable thisObj, Object arg0, double arg0Number, Object[] args) {
		// A void.class marker in arg0 means the argument was passed as the double arg0Number, so
		// it is boxed first; newImageInfo always passes a real object and a zero double.
		if (arg0 == void.class) arg0 = OptRuntime.wrapDouble(arg0Number);
		// Stores the path as given; addImage passes dataDir joined with the source name.
		ScriptRuntime.setObjectProp((Object) thisObj, "src", arg0, context);
		// success starts as the global undefined, the state startRequests treats as not yet
		// requested; imgHandler later stores true or false here.
		ScriptRuntime.setObjectProp((Object) thisObj, "success", ScriptRuntime.name(context, scope, "undefined"), context);
		return Undefined.instance;
	}


	private final void init1(Context context, Scriptable scope) {
		initScriptFunction(context, scope);
	}
	
	/**
	 * Does the work of new ImageInfo(src) for addImage. It makes a fresh object from the
	 * function's prototype, runs the body with that object as this, and returns the body's result
	 * only if that result is an object. ImageInfo returns Undefined, so the new instance is what
	 * comes back.
	 */
	private static Object newImageInfo(ImageManager_js_7 function, Context context, Scriptable scope, Scriptable thisObj,
				Object arg0, double arg0Number, Object[] args) {
		Scriptable newInstance = function.createObject(context, scope);
		Object result = imageInfo(function, context, scope, newInstance,
			arg0, arg0Number, args);
		if (result instanceof Scriptable) {
			return (Scriptable)result;
		}
		return newInstance;
	}
	
	//----- Function method
	private static Object imageManager(ImageManager_js_7 function, Context context, Scriptable scope, Scriptable thisObj, Object[] args) {
		Scriptable scope0 = function.getParentScope();
		// Missing arguments are padded with undefined, so new ImageManager() still sets dataDir
		// and callback, both undefined.
		if(args.length < 2) args = ScriptRuntime.padArguments(args, 2);
		Object dataDir = args[0];
		Object callback = args[1];
		ScriptRuntime.setObjectProp((Object) thisObj, "dataDir", dataDir, context);
		ScriptRuntime.setObjectProp((Object) thisObj, "callback", callback, context);
		// info, images and patterns start empty, and add grows them together, so one image has the
		// same index in all three.
		Object arrayLiteral0 = OptRuntime.newArrayLiteral(ScriptRuntime.emptyArgs, null, 0, context, scope0);
		ScriptRuntime.setObjectProp((Object) thisObj, "info", arrayLiteral0, context);
		Object arrayLiteral1 = OptRuntime.newArrayLiteral(ScriptRuntime.emptyArgs, null, 0, context, scope0);
		ScriptRuntime.setObjectProp((Object) thisObj, "images", arrayLiteral1, context);
		Object arrayLiteral2 = OptRuntime.newArrayLiteral(ScriptRuntime.emptyArgs, null, 0, context, scope0);
		ScriptRuntime.setObjectProp((Object) thisObj, "patterns", arrayLiteral2, context);
		// error collects failure text and starts empty; pending counts requests not yet answered;
		// askSecurity and restrictSecurity govern colorize's access to pixel data.
		ScriptRuntime.setObjectProp((Object) thisObj, "error", "", context);
		ScriptRuntime.setObjectProp((Object) thisObj, "pending", OptRuntime.zeroObj, context);
		ScriptRuntime.setObjectProp((Object) thisObj, "askSecurity", (Object) Boolean.TRUE, context);
		ScriptRuntime.setObjectProp((Object) thisObj, "restrictSecurity", (Object) Boolean.FALSE, context);
		return Undefined.instance;
	}


	private final void init2(Context context, Scriptable scope) {
		initScriptFunction(context, scope);
	}
	//----- Function method
	private static Object addImage(ImageManager_js_7 function, Context context, Scriptable scope, Scriptable thisObj, Object[] args) {
		Scriptable scope0 = function.getParentScope();
		if(args.length < 1) args = ScriptRuntime.padArguments(args, 1);
		Object source = args[0];
		// Example: with dataDir 'img/' and source 'a.png', this pushes an ImageInfo whose src is
		// 'img/a.png' and whose success is undefined. With no argument, source is undefined and
		// the path becomes 'img/undefined'.
		Object getprop0 = ScriptRuntime.getObjectProp((Object) thisObj, "info", context);
		Callable fobj = ScriptRuntime.getPropFunctionAndThis(getprop0, "push", context, scope0);
		Scriptable tobj = ScriptRuntime.lastStoredScriptable(context);
		Object name0 = ScriptRuntime.name(context, scope0, "ImageInfo");
		// The script-level instance reached through parentFunction holds the ImageInfo the script
		// defined. If the global name was replaced, the generic construction path runs the
		// replacement instead.
		ImageManager_js_7 cmp0 = function.parentFunction.imageInfoFunction;
		// construct ImageInfo directly when the global name still refers to this script's function
		Object tempVal0 = name0==cmp0?newImageInfo(cmp0, context, cmp0.getParentScope(), null, ScriptRuntime.add(ScriptRuntime.getObjectProp((Object) thisObj, "dataDir", context), source, context), 0.0, ScriptRuntime.emptyArgs):ScriptRuntime.newObject(name0, context, scope0, new Object[] {ScriptRuntime.add(ScriptRuntime.getObjectProp((Object) thisObj, "dataDir", context), source, context)});
		OptRuntime.call1(fobj, tobj, tempVal0, context, scope0);		
		// images and patterns get a null placeholder at the same index; startRequests fills the
		// images slot, and pattern or colorize fill the patterns slot.
		Object getprop1 = ScriptRuntime.getObjectProp((Object) thisObj, "images", context);
		Callable fobj0 = ScriptRuntime.getPropFunctionAndThis(getprop1, "push", context, scope0);
		Scriptable tobj0 = ScriptRuntime.lastStoredScriptable(context);
		OptRuntime.call1(fobj0, tobj0, null, context, scope0);		
		Object getprop2 = ScriptRuntime.getObjectProp((Object) thisObj, "patterns", context);
		Callable fobj1 = ScriptRuntime.getPropFunctionAndThis(getprop2, "push", context, scope0);
		Scriptable tobj1 = ScriptRuntime.lastStoredScriptable(context);
		OptRuntime.call1(fobj1, tobj1, null, context, scope0);		
		return Undefined.instance;
	}


	private final void init3(Context context, Scriptable scope) {
		initScriptFunction(context, scope);
	}
	//----- Function method
	private static Object cleanUp(ImageManager_js_7 function, Context context, Scriptable scope, Scriptable thisObj, Object[] args) {
		Scriptable scope0 = function.getParentScope();
		double i = 0.0;
		// The bound is images.length, read again on each pass. info is indexed with the same i
		// because add keeps the arrays aligned.
		for(i = 0.0; true; i += 1.0) {
			if(!(i < ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp((Object) thisObj, "images", context), "length", context, scope0)))) break;
			Object getprop0 = ScriptRuntime.getObjectProp((Object) thisObj, "info", context);
			Object getindex0 = ScriptRuntime.getObjectIndex(getprop0, i, context);
			Object getprop1 = ScriptRuntime.getObjectProp(getindex0, "success", context, scope0);
			// failed images are reset so that they are requested again
			if(ScriptRuntime.shallowEq(getprop1, Boolean.FALSE)) {
				// Only a success strictly equal to false is reset. Loaded entries keep their
				// image, and entries still undefined are left to startRequests as they are.
				Object getprop2 = ScriptRuntime.getObjectProp((Object) thisObj, "info", context);
				Object getindex1 = ScriptRuntime.getObjectIndex(getprop2, i, context);
				ScriptRuntime.setObjectProp(getindex1, "success", ScriptRuntime.name(context, scope0, "undefined"), context);
				Object getprop3 = ScriptRuntime.getObjectProp((Object) thisObj, "images", context);
				// Clearing the slot matters because startRequests skips any index whose images
				// entry is still truthy.
				ScriptRuntime.setObjectIndex(getprop3, i, null, context);
			}
		}
		// Re-requests every entry whose success is undefined and whose image slot is empty, which
		// now includes each reset one.
		OptRuntime.callProp0((Object) thisObj, "startRequests", context, scope0);
		return Undefined.instance;
	}


	private final void init4(Context context, Scriptable scope) {
		initScriptFunction(context, scope);
	}
	//----- Function method
	private static Object startRequests(ImageManager_js_7 function, Context context, Scriptable scope, Scriptable thisObj, Object[] args) {
		// Locals live in an activation object rather than in Java variables, because the onload
		// and onerror functions created below take it as their parent scope and read that from it.
		// Enter and exit are paired through the finally block, which runs on return or on an
		// exception.
		Scriptable scope0 = ScriptRuntime.createFunctionActivation(function, function.getParentScope(), args);
		ScriptRuntime.enterActivationFunction(context, scope0);
		try {
			Object[] tempObjA = ScriptRuntime.emptyArgs;
			// error is cleared at the start of each round of requests, so the callback mostly
			// reports failures from this round.
			ScriptRuntime.setObjectProp((Object) thisObj, "error", "", context);
			// i lives in the activation and counts as a JavaScript number from 0 up to
			// images.length, which is read again on each pass.
			Scriptable bind0 = ScriptRuntime.bind(context, scope0, "i");
			ScriptRuntime.setName(bind0, OptRuntime.zeroObj, context, scope0, "i");
			while(true) {
				loopBody: 
				{
					{
						Object name1 = ScriptRuntime.name(context, scope0, "i");
						Object getprop1 = ScriptRuntime.getObjectProp((Object) thisObj, "images", context);
						Object getprop2 = ScriptRuntime.getObjectProp(getprop1, "length", context, scope0);
						// Leaving the labelled block falls through to the break after it, which
						// ends the loop; the continue at the end of the body starts the next pass.
						if (!ScriptRuntime.cmp_LT(name1, getprop2)) break loopBody;
						Object getprop3 = ScriptRuntime.getObjectProp((Object) thisObj, "info", context);
						Object name2 = ScriptRuntime.name(context, scope0, "i");
						Object element0 = ScriptRuntime.getObjectElem(getprop3, name2, context, scope0);
						Object getprop4 = ScriptRuntime.getObjectProp(element0, "success", context, scope0);
						Object name3 = ScriptRuntime.name(context, scope0, "undefined");
						// Strict equality with undefined, so only entries never answered, or reset
						// by cleanUp, qualify. The truthiness test on the images slot next then
						// excludes requests already made.
						Boolean shallow0 = ScriptRuntime.shallowEq(getprop4, name3);
						if(shallow0) {
							Object getprop5 = ScriptRuntime.getObjectProp((Object) thisObj, "images", context);
							Object name4 = ScriptRuntime.name(context, scope0, "i");
							Object element1 = ScriptRuntime.getObjectElem(getprop5, name4, context, scope0);
							boolean isTrue0 = ScriptRuntime.toBoolean(element1);
							if(!isTrue0) {
								// The Image constructor is looked up by name in the scope and
								// called with no arguments.
								Object name5 = ScriptRuntime.name(context, scope0, "Image");
								Object newImage = ScriptRuntime.newObject(name5, context, scope0, tempObjA);
								Scriptable bindImg = ScriptRuntime.bind(context, scope0, "img");
								ScriptRuntime.setName(bindImg, newImage, context, scope0, "img");
								Object getprop21 = ScriptRuntime.getObjectProp((Object) thisObj, "images", context);
								Object name7 = ScriptRuntime.name(context, scope0, "i");
								Object name6 = ScriptRuntime.name(context, scope0, "img");
								ScriptRuntime.setObjectElem(getprop21, name7, name6, context);
								// that holds the manager for the handlers, because inside them
								// this is the image they belong to.
								Scriptable bind1 = ScriptRuntime.bind(context, scope0, "that");
								ScriptRuntime.setName(bind1, (Object) thisObj, context, scope0, "that");
								Object name8 = ScriptRuntime.name(context, scope0, "img");
								//-- create Function objects --
								ImageManager_js_7 fnonload = new ImageManager_js_7(scope0, context, 6);
								fnonload.parentFunction = function.parentFunction;
								ScriptRuntime.setObjectProp(name8, "onload", fnonload, context);
								Object name9 = ScriptRuntime.name(context, scope0, "img");
								//-- create Function objects --
								ImageManager_js_7 fnonerror = new ImageManager_js_7(scope0, context, 7);
								fnonerror.parentFunction = function.parentFunction;
								ScriptRuntime.setObjectProp(name9, "onerror", fnonerror, context);
								// onabort shares the onerror function, so an aborted load is
								// reported as a failure.
								Object name10 = ScriptRuntime.name(context, scope0, "img");
								Object name11 = ScriptRuntime.name(context, scope0, "img");
								Object getprop10 = ScriptRuntime.getObjectProp(name11, "onerror", context, scope0);
								ScriptRuntime.setObjectProp(name10, "onabort", getprop10, context);
								// src is set only after the handlers are attached, since assigning
								// it starts the request.
								Object name12 = ScriptRuntime.name(context, scope0, "img");
								Object getprop12 = ScriptRuntime.getObjectProp((Object) thisObj, "info", context);
								Object name13 = ScriptRuntime.name(context, scope0, "i");
								Object element3 = ScriptRuntime.getObjectElem(getprop12, name13, context, scope0);
								Object srcValue = ScriptRuntime.getObjectProp(element3, "src", context, scope0);
								ScriptRuntime.setObjectProp(name12, "src", srcValue, context);
								// pending grows by one per request made here; imgHandler lowers it
								// once per answer and calls back when it returns to zero.
								ScriptRuntime.propIncrDecr(thisObj, "pending", context, 2);
							}
						}
						// i advances on every pass, whether or not a request was made.
						ScriptRuntime.nameIncrDecr(scope0, "i", context, 2);
						continue ;
					}
				}
				break ;
			}
			return Undefined.instance;
		}
		finally {
			ScriptRuntime.exitActivationFunction(context);
		}
	}
	private final void init5(Context context, Scriptable scope) {
		initScriptFunction(context, scope);
	}
	//----- Function method
	private static Object imageLoaded(ImageManager_js_7 function, Context context, Scriptable scope, Scriptable thisObj, Object[] args) {
		// Runs with the loaded image as this. It looks up that in its parent scope, the activation
		// of the startRequests call that made it, and reports success to that manager's
		// imgHandler.
		Scriptable scope0 = function.getParentScope();
		Object name0 = ScriptRuntime.name(context, scope0, "that");
		Callable fobj = ScriptRuntime.getPropFunctionAndThis(name0, "imgHandler", context, scope0);
		Scriptable tobj = ScriptRuntime.lastStoredScriptable(context);
		OptRuntime.call2(fobj, tobj, (Object) thisObj, (Object) Boolean.TRUE, context, scope0);		
		return Undefined.instance;
	}


	private final void init6(Context context, Scriptable scope) {
		initScriptFunction(context, scope);
	}
	//----- Function method
	private static Object imageFailed(ImageManager_js_7 function, Context context, Scriptable scope, Scriptable thisObj, Object[] args) {
		// Same as the load handler but reports false; the same function also serves as onabort.
		Scriptable scope0 = function.getParentScope();
		Object name0 = ScriptRuntime.name(context, scope0, "that");
		Callable fobj = ScriptRuntime.getPropFunctionAndThis(name0, "imgHandler", context, scope0);
		Scriptable tobj = ScriptRuntime.lastStoredScriptable(context);
		OptRuntime.call2(fobj, tobj, (Object) thisObj, (Object) Boolean.FALSE, context, scope0);		
		return Undefined.instance;
	}


	private final void init7(Context context, Scriptable scope) {
		initScriptFunction(context, scope);
	}
	//----- Function method
	private static Object imgHandler(ImageManager_js_7 function, Context context, Scriptable scope, Scriptable thisObj, Object[] args) {
		Scriptable scope0 = function.getParentScope();
		// Padding makes a missing success undefined, which the toBoolean test below treats as a
		// failure.
		if(args.length < 2) args = ScriptRuntime.padArguments(args, 2);
		Object img = args[0];
		Object success = args[1];
		// find the index of the image that finished loading
		double i = 0.0;
		// Matches on src, not on identity: each images entry's src is compared strictly with the
		// image's src and the first match wins, so two entries with the same path map to the lower
		// index.
		for(i = 0.0; true; i += 1.0) {
			if(!(i < ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp((Object) thisObj, "images", context), "length", context, scope0)))) break;
			Object getprop3 = ScriptRuntime.getObjectProp((Object) thisObj, "images", context);
			Object element0 = ScriptRuntime.getObjectIndex(getprop3, i, context);
			Object getprop4 = ScriptRuntime.getObjectProp(element0, "src", context, scope0);
			Object getprop5 = ScriptRuntime.getObjectProp(img, "src", context, scope0);
			Boolean shallow0 = ScriptRuntime.shallowEq(getprop4, getprop5);
			if(shallow0) {
				break;
			}
		}
		// Only a failure does anything here; a success falls straight through to the shared
		// bookkeeping below.
		if(ScriptRuntime.toBoolean(success)) {		
		}
		else {
			// A newline goes in only when error already holds text, so messages are separated
			// without a leading blank line; for example, 'img/a.png did not load.' followed on the
			// next line by 'img/b.png did not load.'.
			boolean isTrue0 = ScriptRuntime.toBoolean(ScriptRuntime.getObjectPropNoWarn((Object) thisObj, "error", context));
			if(isTrue0) {
				Object getprop6 = ScriptRuntime.getObjectProp((Object) thisObj, "error", context);
				Object add0 = ScriptRuntime.add(getprop6, "\n");
				ScriptRuntime.setObjectProp((Object) thisObj, "error", add0, context);
			}
			Object getprop7 = ScriptRuntime.getObjectProp((Object) thisObj, "error", context);
			Object getprop8 = ScriptRuntime.getObjectProp((Object) thisObj, "info", context);
			Object getindex0 = ScriptRuntime.getObjectIndex(getprop8, i, context);
			// The path comes from info, the dataDir-prefixed value set by add, rather than from
			// the image.
			Object getprop9 = ScriptRuntime.getObjectProp(getindex0, "src", context, scope0);
			Object add1 = ScriptRuntime.add(getprop9, " did not load.");
			Object add2 = ScriptRuntime.add(getprop7, add1, context);
			ScriptRuntime.setObjectProp((Object) thisObj, "error", add2, context);
		}
		Object getprop10 = ScriptRuntime.getObjectProp((Object) thisObj, "info", context);
		Object getindex1 = ScriptRuntime.getObjectIndex(getprop10, i, context);
		// The outcome is stored either way, so cleanUp can find entries marked false and
		// startRequests skips any entry marked true or false.
		ScriptRuntime.setObjectProp(getindex1, "success", success, context);
		// The decrement yields the new count, which is compared with zero. With two requests out,
		// the first answer leaves 1 and the second leaves 0, which fires the callback.
		Object incrDecr0 = ScriptRuntime.propIncrDecr(thisObj, "pending", context, 1);
		Boolean eq0 = ScriptRuntime.eq(incrDecr0, OptRuntime.zeroObj);
		// all requests finished: report the collected errors
		if(eq0) {
			// callback must expose an invoke method. It receives one array whose only element is
			// the error text, which is empty when every image of the round loaded.
			Object getprop11 = ScriptRuntime.getObjectProp((Object) thisObj, "callback", context);
			Callable fobj = ScriptRuntime.getPropFunctionAndThis(getprop11, "invoke", context, scope0);
			Scriptable tobj = ScriptRuntime.lastStoredScriptable(context);
			Object[] elems0 = new Object[1];
			Object getprop12 = ScriptRuntime.getObjectProp((Object) thisObj, "error", context);
			elems0[0] = getprop12;
			Object arrayLiteral0 = OptRuntime.newArrayLiteral(elems0, null, 0, context, scope0);
			OptRuntime.call1(fobj, tobj, arrayLiteral0, context, scope0);		
		}
		return Undefined.instance;
	}


	private final void init8(Context context, Scriptable scope) {
		initScriptFunction(context, scope);
	}
	//----- Function method
	private static Object pattern(ImageManager_js_7 function, Context context, Scriptable scope, Scriptable thisObj, Object[] args) {
		Scriptable scope0 = function.getParentScope();
		// Missing arguments become undefined.
		if(args.length < 3) args = ScriptRuntime.padArguments(args, 3);
		Object idx = args[0];
		Object ctx = args[1];
		Object repeat = args[2];
		// patterns[idx] acts as a cache. A falsy entry, such as the null that add stores, gets
		// ctx.createPattern(images[idx], repeat); later calls reuse the stored value whatever
		// repeat they pass.
		Object getprop0 = ScriptRuntime.getObjectProp((Object) thisObj, "patterns", context);
		Object getElemIn0 = ScriptRuntime.getObjectElem(getprop0, idx, context, scope0);
		boolean isTrue0 = ScriptRuntime.toBoolean(getElemIn0);
		if(isTrue0) {		
		}
		else {
			Object getprop2 = ScriptRuntime.getObjectProp((Object) thisObj, "patterns", context);
			Callable fobj = ScriptRuntime.getPropFunctionAndThis(ctx, "createPattern", context, scope0);
			Scriptable tobj = ScriptRuntime.lastStoredScriptable(context);
			Object getprop1 = ScriptRuntime.getObjectProp((Object) thisObj, "images", context);
			Object getElem0 = ScriptRuntime.getObjectElem(getprop1, idx, context, scope0);
			Object call0 = OptRuntime.call2(fobj, tobj, getElem0, repeat, context, scope0);
			ScriptRuntime.setObjectElem(getprop2, idx, call0, context);
		}
		Object getprop3 = ScriptRuntime.getObjectProp((Object) thisObj, "patterns", context);
		Object getElem2 = ScriptRuntime.getObjectElem(getprop3, idx, context, scope0);
		// The fill style is set on ctx whether the pattern was made now or taken from the cache.
		ScriptRuntime.setObjectProp(ctx, "fillStyle", getElem2, context);
		return Undefined.instance;
	}


	private final void init9(Context context, Scriptable scope) {
		initScriptFunction(context, scope);
	}
	//----- Function method
	private static Object colorize(ImageManager_js_7 function, Context context, Scriptable scope, Scriptable thisObj, Object[] args) {
		// Locals such as canvas, data and d live in the activation object, and every read goes by
		// name through the current scope. The finally block exits the activation on every return
		// or exception.
		Scriptable scope0 = ScriptRuntime.createFunctionActivation(function, function.getParentScope(), args);
		ScriptRuntime.enterActivationFunction(context, scope0);
		try {
			Object name0 = ScriptRuntime.name(context, scope0, "document");
			// A new canvas with a 2d context is created on every call.
			Object call0 = OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(name0, "createElement", context, scope0), ScriptRuntime.lastStoredScriptable(context), "canvas", context, scope0);
			Scriptable bind0 = ScriptRuntime.bind(context, scope0, "canvas");
			ScriptRuntime.setName(bind0, call0, context, scope0, "canvas");
			Object name1 = ScriptRuntime.name(context, scope0, "canvas");
			Object getProp1 = OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(name1, "getContext", context, scope0), ScriptRuntime.lastStoredScriptable(context), "2d", context, scope0);
			Scriptable bind1 = ScriptRuntime.bind(context, scope0, "ctx");
			ScriptRuntime.setName(bind1, getProp1, context, scope0, "ctx");
			// The canvas replaces patterns[idx] before any drawing, so that entry becomes the
			// canvas itself whether or not tinting succeeds.
			Object name2 = ScriptRuntime.name(context, scope0, "canvas");
			Object getprop10 = ScriptRuntime.getObjectProp((Object) thisObj, "patterns", context);
			Object name3 = ScriptRuntime.name(context, scope0, "idx");
			ScriptRuntime.setObjectElem(getprop10, name3, name2, context);
			// one copy of the image side by side for each colour
			Object getprop13 = ScriptRuntime.getObjectProp((Object) thisObj, "images", context);
			Object name6 = ScriptRuntime.name(context, scope0, "idx");
			Object getElem1 = ScriptRuntime.getObjectElem(getprop13, name6, context, scope0);
			Object getProp6 = ScriptRuntime.getObjectProp(getElem1, "width", context, scope0);
			Object name7 = ScriptRuntime.name(context, scope0, "colors");
			Object getProp7 = ScriptRuntime.getObjectProp(name7, "length", context, scope0);
			// Example: an image 16 pixels wide with 4 colours gives a canvas 64 pixels wide, as
			// tall as the image.
			Object wrap2 = OptRuntime.wrapDouble(ScriptRuntime.toNumber(getProp6) * ScriptRuntime.toNumber(getProp7));
			ScriptRuntime.setObjectProp(name2, "width", wrap2, context);
			Object name8 = ScriptRuntime.name(context, scope0, "canvas");
			Object getprop14 = ScriptRuntime.getObjectProp((Object) thisObj, "images", context);
			Object name11 = ScriptRuntime.name(context, scope0, "idx");
			Object getElem2 = ScriptRuntime.getObjectElem(getprop14, name11, context, scope0);
			Object getProp11 = ScriptRuntime.getObjectProp(getElem2, "height", context, scope0);
			ScriptRuntime.setObjectProp(name8, "height", getProp11, context);
			Object name12 = ScriptRuntime.name(context, scope0, "ctx");
			Callable fobj0 = ScriptRuntime.getPropFunctionAndThis(name12, "createPattern", context, scope0);
			Scriptable tobj0 = ScriptRuntime.lastStoredScriptable(context);
			Object getprop15 = ScriptRuntime.getObjectProp((Object) thisObj, "images", context);
			Object name16 = ScriptRuntime.name(context, scope0, "idx");
			Object getElem3 = ScriptRuntime.getObjectElem(getprop15, name16, context, scope0);
			// A repeating pattern of the image fills the whole canvas, leaving an untinted copy in
			// every colour slot; this is what patterns[idx] shows when pixel data cannot be read.
			Object call1 = OptRuntime.call2(fobj0, tobj0, getElem3, "repeat", context, scope0);
			ScriptRuntime.setObjectProp(name12, "fillStyle", call1, context);
			Object name17 = ScriptRuntime.name(context, scope0, "ctx");
			Object name18 = ScriptRuntime.name(context, scope0, "canvas");
			Object getProp13 = ScriptRuntime.getObjectProp(name18, "width", context, scope0);
			Object name19 = ScriptRuntime.name(context, scope0, "canvas");
			Object getProp14 = ScriptRuntime.getObjectProp(name19, "height", context, scope0);
			OptRuntime.callN(ScriptRuntime.getPropFunctionAndThis(name17, "fillRect", context, scope0), ScriptRuntime.lastStoredScriptable(context), new Object[] {OptRuntime.zeroObj, OptRuntime.zeroObj, getProp13, getProp14}, context, scope0);
			// Once an earlier call has set restrictSecurity, all pixel work is skipped and the
			// canvas keeps its untinted copies.
			Object getprop17 = ScriptRuntime.getObjectPropNoWarn((Object) thisObj, "restrictSecurity", context);
			boolean isTrue0 = ScriptRuntime.toBoolean(getprop17);
			if(!isTrue0) {
				// Keeps the scope as it was at the start of the try, so the catch scope is built
				// on it.
				Scriptable tryScope = scope0;
				try {
					Callable fobj1 = ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(context, scope0, "ctx"), "getImageData", context, scope0);
					Scriptable tobj1 = ScriptRuntime.lastStoredScriptable(context);
					Object getProp15 = ScriptRuntime.getObjectProp(ScriptRuntime.name(context, scope0, "canvas"), "width", context, scope0);
					Object getProp16 = ScriptRuntime.getObjectProp(ScriptRuntime.name(context, scope0, "canvas"), "height", context, scope0);
					Object call2 = OptRuntime.callN(fobj1, tobj1, new Object[] {OptRuntime.zeroObj, OptRuntime.zeroObj, getProp15, getProp16}, context, scope0);
					ScriptRuntime.setName(ScriptRuntime.bind(context, scope0, "data"), call2, context, scope0, "data");
				}
				catch (JavaScriptException | EvaluatorException | EcmaError e) {
					// reading the pixels was refused: ask the browser for the privilege and retry
					Scriptable withScope = ScriptRuntime.enterWith(ScriptRuntime.newCatchScope(e, null, "error1", context, tryScope), context, tryScope);
					Scriptable innerTryScope = withScope;
					try {
						Object name20 = ScriptRuntime.name(context, withScope, "netscape");
						Object getProp17 = ScriptRuntime.getObjectProp(name20, "security", context, withScope);
						Object getProp18 = ScriptRuntime.getObjectProp(getProp17, "PrivilegeManager", context, withScope);
						ScriptRuntime.setName(ScriptRuntime.bind(context, withScope, "privilegeManager"), getProp18, context, withScope, "privilegeManager");
						// askSecurity is cleared on the first fallback; this method does not read
						// it again.
						if(ScriptRuntime.toBoolean(ScriptRuntime.getObjectPropNoWarn((Object) thisObj, "askSecurity", context))) {
							ScriptRuntime.setObjectProp((Object) thisObj, "askSecurity", (Object) Boolean.FALSE, context);
						}
						// UniversalBrowserRead is requested before the second getImageData
						// attempt.
						OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(context, withScope, "privilegeManager"), "enablePrivilege", context, withScope), ScriptRuntime.lastStoredScriptable(context), "UniversalBrowserRead", context, withScope);
						Callable fobj2 = ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(context, withScope, "ctx"), "getImageData", context, withScope);
						Scriptable tobj2 = ScriptRuntime.lastStoredScriptable(context);
						Object getProp19 = ScriptRuntime.getObjectProp(ScriptRuntime.name(context, withScope, "canvas"), "width", context, withScope);
						Object getProp20 = ScriptRuntime.getObjectProp(ScriptRuntime.name(context, withScope, "canvas"), "height", context, withScope);
						Object call3 = OptRuntime.callN(fobj2, tobj2, new Object[] {OptRuntime.zeroObj, OptRuntime.zeroObj, getProp19, getProp20}, context, withScope);
						ScriptRuntime.setName(ScriptRuntime.bind(context, withScope, "data"), call3, context, withScope, "data");
					}
					catch (JavaScriptException | EvaluatorException | EcmaError e2) {
						// A second refusal sets restrictSecurity, so later calls skip pixel
						// access, and returns with the canvas still holding its untinted copies;
						// the finally block still exits the activation.
						withScope = ScriptRuntime.enterWith(ScriptRuntime.newCatchScope(e2, null, "error2", context, innerTryScope), context, innerTryScope);
						ScriptRuntime.setObjectProp((Object) thisObj, "restrictSecurity", (Object) Boolean.TRUE, context);
						return Undefined.instance;
					}
					// After a successful retry the catch scope is dropped. data was bound in the
					// activation, where the declared local lives, so it stays visible.
					scope0 = ScriptRuntime.leaveWith(withScope);
				}
				// data is the canvas ImageData, and its data property lists the bytes for every
				// pixel, row after row, across the whole canvas. Each colour slot is therefore a
				// horizontal strip dx bytes wide in every row.
				Object name21 = ScriptRuntime.name(context, scope0, "data");
				Object getProp21 = ScriptRuntime.getObjectProp(name21, "data", context, scope0);
				ScriptRuntime.setName(ScriptRuntime.bind(context, scope0, "d"), getProp21, context, scope0, "d");
				// ox is the byte offset of the current colour's strip within a row, starting at
				// the left edge.
				ScriptRuntime.setName(ScriptRuntime.bind(context, scope0, "ox"), OptRuntime.zeroObj, context, scope0, "ox");
				// bytes per image row: four channels per pixel
				Object getprop18 = ScriptRuntime.getObjectProp((Object) thisObj, "images", context);
				Object getElem4 = ScriptRuntime.getObjectElem(getprop18, ScriptRuntime.name(context, scope0, "idx"), context, scope0);
				Object getProp22 = ScriptRuntime.getObjectProp(getElem4, "width", context, scope0);
				// Example: an image 10 pixels wide gives a dx of 40. With 3 colours a canvas row
				// is 120 bytes, and colour 1 covers bytes 40 to 79 of each row.
				Object wrap3 = OptRuntime.wrapDouble(ScriptRuntime.toNumber(int4) * ScriptRuntime.toNumber(getProp22));
				ScriptRuntime.setName(ScriptRuntime.bind(context, scope0, "dx"), wrap3, context, scope0, "dx");
				ScriptRuntime.setName(ScriptRuntime.bind(context, scope0, "i"), OptRuntime.zeroObj, context, scope0, "i");
				// One pass per colour, with i as the slot index; colors.length is read again on
				// each pass.
				while(ScriptRuntime.cmp_LT(ScriptRuntime.name(context, scope0, "i"), ScriptRuntime.getObjectProp(ScriptRuntime.name(context, scope0, "colors"), "length", context, scope0))) {
					Object element6 = ScriptRuntime.getObjectElem(ScriptRuntime.name(context, scope0, "colors"), ScriptRuntime.name(context, scope0, "i"), context, scope0);
					ScriptRuntime.setName(ScriptRuntime.bind(context, scope0, "c"), element6, context, scope0, "c");
					// A falsy colour leaves its strip untinted, but ox still moves on below, so
					// the following colours keep their own strips.
					if(ScriptRuntime.toBoolean(ScriptRuntime.name(context, scope0, "c"))) {
						// a colour string is turned into an array of channel values
						if(ScriptRuntime.eq(ScriptRuntime.typeofName(scope0, "c"), "string")) {
							// Characters 1 to 3 are read as single hex digits and each is
							// multiplied by 15; for example, '#f80' gives [225, 120, 0]. An array
							// colour is used as it is, with its first three elements as red, green
							// and blue.
							Object[] elems1 = new Object[3];
							elems1[0] = OptRuntime.wrapDouble(ScriptRuntime.toNumber(int15) * ScriptRuntime.toNumber(OptRuntime.callName(new Object[] {OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(context, scope0, "c"), "charAt", context, scope0), ScriptRuntime.lastStoredScriptable(context), OptRuntime.oneObj, context, scope0), int16}, "parseInt", context, scope0)));
							elems1[1] = OptRuntime.wrapDouble(ScriptRuntime.toNumber(int15) * ScriptRuntime.toNumber(OptRuntime.callName(new Object[] {OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(context, scope0, "c"), "charAt", context, scope0), ScriptRuntime.lastStoredScriptable(context), int2, context, scope0), int16}, "parseInt", context, scope0)));
							elems1[2] = OptRuntime.wrapDouble(ScriptRuntime.toNumber(int15) * ScriptRuntime.toNumber(OptRuntime.callName(new Object[] {OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(context, scope0, "c"), "charAt", context, scope0), ScriptRuntime.lastStoredScriptable(context), int3, context, scope0), int16}, "parseInt", context, scope0)));
							Object arrayLiteral1 = OptRuntime.newArrayLiteral(elems1, null, 0, context, scope0);
							ScriptRuntime.setName(ScriptRuntime.bind(context, scope0, "c"), arrayLiteral1, context, scope0, "c");
						}
						// y is the byte offset of the current row start. It stops at 4 × width ×
						// height, the total byte count, and steps by one row of 4 × data.width
						// bytes; for example, a 30 × 2 canvas gives a bound of 240 and y values of
						// 0 and 120.
						ScriptRuntime.setName(ScriptRuntime.bind(context, scope0, "y"), OptRuntime.zeroObj, context, scope0, "y");
						while(ScriptRuntime.cmp_LT(ScriptRuntime.name(context, scope0, "y"), OptRuntime.wrapDouble(ScriptRuntime.toNumber(int4) * ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, scope0, "data"), "width", context, scope0)) * ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, scope0, "data"), "height", context, scope0))))) {
							Object add3 = ScriptRuntime.add(ScriptRuntime.name(context, scope0, "y"), ScriptRuntime.name(context, scope0, "ox"), context);
							// p runs across this colour's strip in the current row, from y + ox up
							// to but not including y + ox + dx, four bytes at a time.
							ScriptRuntime.setName(ScriptRuntime.bind(context, scope0, "p"), add3, context, scope0, "p");
							while(ScriptRuntime.cmp_LT(ScriptRuntime.name(context, scope0, "p"), ScriptRuntime.add(ScriptRuntime.add(ScriptRuntime.name(context, scope0, "y"), ScriptRuntime.name(context, scope0, "ox"), context), ScriptRuntime.name(context, scope0, "dx"), context))) {
								// g is the pixel's red byte; the alpha byte at p + 3 is never read
								// or written.
								Object element7 = ScriptRuntime.getObjectElem(ScriptRuntime.name(context, scope0, "d"), ScriptRuntime.name(context, scope0, "p"), context, scope0);
								ScriptRuntime.setName(ScriptRuntime.bind(context, scope0, "g"), element7, context, scope0, "g");
								// only grey pixels (equal red, green and blue) are tinted
								if(ScriptRuntime.shallowEq(ScriptRuntime.name(context, scope0, "g"), ScriptRuntime.getObjectElem(ScriptRuntime.name(context, scope0, "d"), ScriptRuntime.add(ScriptRuntime.name(context, scope0, "p"), OptRuntime.oneObj, context), context, scope0))
										&& ScriptRuntime.shallowEq(ScriptRuntime.name(context, scope0, "g"), ScriptRuntime.getObjectElem(ScriptRuntime.name(context, scope0, "d"), ScriptRuntime.add(ScriptRuntime.name(context, scope0, "p"), int2, context), context, scope0))) {
									// Pixels with g of 128 or more take the light branch; pixels
									// below 128 take the dark one.
									if(!ScriptRuntime.cmp_LT(ScriptRuntime.name(context, scope0, "g"), int128)) {
										// light pixels blend from the colour towards white
										Object wrap4 = OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.name(context, scope0, "g")) / ScriptRuntime.toNumber(double127_5) - ScriptRuntime.toNumber(OptRuntime.oneObj));
										ScriptRuntime.setName(ScriptRuntime.bind(context, scope0, "g"), wrap4, context, scope0, "g");
										// The three channel writes read the rescaled g, which is
										// why it is stored first.
										ScriptRuntime.setObjectElem(ScriptRuntime.name(context, scope0, "d"),
												ScriptRuntime.add(ScriptRuntime.name(context, scope0, "p"), OptRuntime.zeroObj, context),
												ScriptRuntime.add(OptRuntime.wrapDouble((ScriptRuntime.toNumber(OptRuntime.oneObj) - ScriptRuntime.toNumber(ScriptRuntime.name(context, scope0, "g"))) * ScriptRuntime.toNumber(ScriptRuntime.getObjectElem(ScriptRuntime.name(context, scope0, "c"), OptRuntime.zeroObj, context, scope0))),
												OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.name(context, scope0, "g")) * ScriptRuntime.toNumber(int255)), context), context);
										ScriptRuntime.setObjectElem(ScriptRuntime.name(context, scope0, "d"),
												ScriptRuntime.add(ScriptRuntime.name(context, scope0, "p"), OptRuntime.oneObj, context),
												ScriptRuntime.add(OptRuntime.wrapDouble((ScriptRuntime.toNumber(OptRuntime.oneObj) - ScriptRuntime.toNumber(ScriptRuntime.name(context, scope0, "g"))) * ScriptRuntime.toNumber(ScriptRuntime.getObjectElem(ScriptRuntime.name(context, scope0, "c"), OptRuntime.oneObj, context, scope0))),
												OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.name(context, scope0, "g")) * ScriptRuntime.toNumber(int255)), context), context);
										ScriptRuntime.setObjectElem(ScriptRuntime.name(context, scope0, "d"),
												ScriptRuntime.add(ScriptRuntime.name(context, scope0, "p"), int2, context),
												ScriptRuntime.add(OptRuntime.wrapDouble((ScriptRuntime.toNumber(OptRuntime.oneObj) - ScriptRuntime.toNumber(ScriptRuntime.name(context, scope0, "g"))) * ScriptRuntime.toNumber(ScriptRuntime.getObjectElem(ScriptRuntime.name(context, scope0, "c"), int2, context, scope0))),
												OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.name(context, scope0, "g")) * ScriptRuntime.toNumber(int255)), context), context);
									}
									else {
										// dark pixels are scaled by the colour
										ScriptRuntime.setObjectElem(ScriptRuntime.name(context, scope0, "d"),
												ScriptRuntime.add(ScriptRuntime.name(context, scope0, "p"), OptRuntime.zeroObj, context),
												OptRuntime.wrapDouble(ScriptRuntime.toInt32(OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.getObjectElem(ScriptRuntime.name(context, scope0, "d"), ScriptRuntime.add(ScriptRuntime.name(context, scope0, "p"), OptRuntime.zeroObj, context), context, scope0))
												* ScriptRuntime.toNumber(ScriptRuntime.getObjectElem(ScriptRuntime.name(context, scope0, "c"), OptRuntime.zeroObj, context, scope0)))) >> ScriptRuntime.toInt32(int7)), context);
										// Each channel becomes (channel × colour) >> 7, roughly
										// channel × colour / 128, truncated to an integer. A
										// channel of 100 with a colour value of 225 gives 22500 >>
										// 7 = 175; a colour value of 128 leaves the channel
										// unchanged, and 0 makes it black.
										ScriptRuntime.setObjectElem(ScriptRuntime.name(context, scope0, "d"),
												ScriptRuntime.add(ScriptRuntime.name(context, scope0, "p"), OptRuntime.oneObj, context),
												OptRuntime.wrapDouble(ScriptRuntime.toInt32(OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.getObjectElem(ScriptRuntime.name(context, scope0, "d"), ScriptRuntime.add(ScriptRuntime.name(context, scope0, "p"), OptRuntime.oneObj, context), context, scope0))
												* ScriptRuntime.toNumber(ScriptRuntime.getObjectElem(ScriptRuntime.name(context, scope0, "c"), OptRuntime.oneObj, context, scope0)))) >> ScriptRuntime.toInt32(int7)), context);
										ScriptRuntime.setObjectElem(ScriptRuntime.name(context, scope0, "d"),
												ScriptRuntime.add(ScriptRuntime.name(context, scope0, "p"), int2, context),
												OptRuntime.wrapDouble(ScriptRuntime.toInt32(OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.getObjectElem(ScriptRuntime.name(context, scope0, "d"), ScriptRuntime.add(ScriptRuntime.name(context, scope0, "p"), int2, context), context, scope0))
												* ScriptRuntime.toNumber(ScriptRuntime.getObjectElem(ScriptRuntime.name(context, scope0, "c"), int2, context, scope0)))) >> ScriptRuntime.toInt32(int7)), context);
									}
								}
								// Moves to the next pixel in the strip.
								Object add4 = ScriptRuntime.add(ScriptRuntime.name(context, scope0, "p"), int4, context);
								ScriptRuntime.setName(ScriptRuntime.bind(context, scope0, "p"), add4, context, scope0, "p");
							}
							// Moves down one canvas row.
							Object add5 = ScriptRuntime.add(ScriptRuntime.name(context, scope0, "y"), OptRuntime.wrapDouble(ScriptRuntime.toNumber(int4) * ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, scope0, "data"), "width", context, scope0))), context);
							ScriptRuntime.setName(ScriptRuntime.bind(context, scope0, "y"), add5, context, scope0, "y");
						}
					}
					// On every pass ox moves to the next strip and i to the next colour, whether
					// the strip was tinted or skipped.
					Object add6 = ScriptRuntime.add(ScriptRuntime.name(context, scope0, "ox"), ScriptRuntime.name(context, scope0, "dx"), context);
					ScriptRuntime.setName(ScriptRuntime.bind(context, scope0, "ox"), add6, context, scope0, "ox");
					ScriptRuntime.nameIncrDecr(scope0, "i", context, 2);
				}
				// The changed pixels are written back over the whole canvas from its top-left
				// corner.
				OptRuntime.callN(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(context, scope0, "ctx"), "putImageData", context, scope0), ScriptRuntime.lastStoredScriptable(context), new Object[] {ScriptRuntime.name(context, scope0, "data"), OptRuntime.zeroObj, OptRuntime.zeroObj}, context, scope0);
			}
			return Undefined.instance;
		}
		finally {
			ScriptRuntime.exitActivationFunction(context);
		}
	}
	private final void init10(Context context, Scriptable scope) {
		initScriptFunction(context, scope);
	}
}
