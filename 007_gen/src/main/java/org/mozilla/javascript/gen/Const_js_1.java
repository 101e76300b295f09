/*
 * Defines a set of global JavaScript variables when run as a script: a 256-entry table of
 * two-character hex strings, panel sizes, lists of color indices, player color triples, food and
 * sand colors, a zoom scale and a font string. One class serves as both the top-level script and
 * an inner function, and functionId picks which body `call` runs. scriptBody creates INT_TO_HEX as
 * an empty 256-slot Array first, then builds a second instance with id 1 whose body fills that
 * array by name lookup. The names hsl_to_rgb and rgb_to_hex are resolved in the scope at run time,
 * so they must already be defined there before exec.
 */
package org.mozilla.javascript.gen;

import org.mozilla.javascript.NativeFunction;

public class Const_js_1 extends NativeFunction implements
		org.mozilla.javascript.Script {

	/**
	 * Chooses the body `call` runs: 1 selects the table-filling function, and any other value,
	 * including the 0 set by the no-argument constructor, selects the script body.
	 */
	private int functionId;
	private Const_js_1 enclosingScript;
	private java.lang.Object[] regexps;
	/**
	 * Shared boxed Integers used as JavaScript number literals; one box can serve several places,
	 * e.g. NUM_20 is used by PLAYER_COLORS, FOOD_COLOR and ZOOM_SCALE.
	 */
	private static java.lang.Integer NUM_256 = new java.lang.Integer(
			256);
	private static java.lang.Integer NUM_40 = new java.lang.Integer(40);
	private static java.lang.Integer NUM_48 = new java.lang.Integer(48);
	private static java.lang.Integer NUM_64 = new java.lang.Integer(64);
	private static java.lang.Integer NUM_10 = new java.lang.Integer(10);
	private static java.lang.Integer NUM_6 = new java.lang.Integer(6);
	private static java.lang.Integer NUM_3 = new java.lang.Integer(3);
	private static java.lang.Integer NUM_8 = new java.lang.Integer(8);
	private static java.lang.Integer NUM_2 = new java.lang.Integer(2);
	private static java.lang.Integer NUM_4 = new java.lang.Integer(4);
	private static java.lang.Integer NUM_7 = new java.lang.Integer(7);
	private static java.lang.Integer NUM_5 = new java.lang.Integer(5);
	private static java.lang.Integer NUM_9 = new java.lang.Integer(9);
	private static java.lang.Integer NUM_350 = new java.lang.Integer(
			350);
	private static java.lang.Integer NUM_85 = new java.lang.Integer(
			85);
	private static java.lang.Integer NUM_45 = new java.lang.Integer(
			45);
	private static java.lang.Integer NUM_20 = new java.lang.Integer(
			20);
	private static java.lang.Integer NUM_80 = new java.lang.Integer(
			80);
	private static java.lang.Integer NUM_55 = new java.lang.Integer(
			55);
	private static java.lang.Integer NUM_50 = new java.lang.Integer(
			50);
	private static java.lang.Integer NUM_60 = new java.lang.Integer(
			60);
	private static java.lang.Integer NUM_90 = new java.lang.Integer(
			90);
	private static java.lang.Integer NUM_65 = new java.lang.Integer(
			65);
	private static java.lang.Integer NUM_110 = new java.lang.Integer(
			110);
	private static java.lang.Integer NUM_75 = new java.lang.Integer(
			75);
	private static java.lang.Integer NUM_155 = new java.lang.Integer(
			155);
	private static java.lang.Integer NUM_210 = new java.lang.Integer(
			210);
	private static java.lang.Integer NUM_265 = new java.lang.Integer(
			265);
	private static java.lang.Integer NUM_300 = new java.lang.Integer(
			300);
	private static java.lang.Integer NUM_345 = new java.lang.Integer(
			345);
	private static java.lang.Integer NUM_70 = new java.lang.Integer(
			70);
	private static java.lang.Integer NUM_120 = new java.lang.Integer(
			120);
	private static java.lang.Integer NUM_95 = new java.lang.Integer(
			95);
	private static java.lang.Integer NUM_99 = new java.lang.Integer(
			99);
	private static java.lang.Integer NUM_30 = new java.lang.Integer(
			30);
	private static java.lang.Integer NUM_18 = new java.lang.Integer(
			18);
	private static java.lang.Integer NUM_35 = new java.lang.Integer(
			35);
	private static java.lang.Integer NUM_16 = new java.lang.Integer(
			16);

	/**
	 * Builds the inner function instance; initFunctionState ties it to `scope`, which
	 * anonymousBody later reads back as its parent scope.
	 */
	public Const_js_1(org.mozilla.javascript.Scriptable scope,
			org.mozilla.javascript.Context cx, int id) {
		functionId = id;
		initFunctionState(cx, scope);
	}

	/**
	 * Builds the top-level script instance used by main and exec; no scope is bound here, the
	 * scope comes with each exec or call.
	 */
	public Const_js_1() {
		functionId = 0;
	}

	/**
	 * Hands a fresh script instance and the command-line arguments to the runtime's entry point,
	 * which runs the script.
	 */
	public static void main(java.lang.String[] args) {
		org.mozilla.javascript.optimizer.OptRuntime
				.main(new Const_js_1(), args);
	}

	/**
	 * Runs the script with `scope` as both the scope and `this`, and no arguments.
	 */
	public final java.lang.Object exec(
			org.mozilla.javascript.Context cx,
			org.mozilla.javascript.Scriptable scope) {
		return call(cx, scope, scope, null);
	}

	public final java.lang.Object call(
			org.mozilla.javascript.Context cx,
			org.mozilla.javascript.Scriptable scope,
			org.mozilla.javascript.Scriptable thisObj, java.lang.Object[] args) {
		// Outside an active top-level call, doTopCall sets one up and calls this function again,
		// so the switch below only runs inside a top call.
		if (!org.mozilla.javascript.ScriptRuntime.hasTopCall(cx)) {
			return org.mozilla.javascript.ScriptRuntime.doTopCall(this, cx,
					scope, thisObj, args);
		}
		switch (functionId) {
		case 1:
			return anonymousBody(this, cx, scope, thisObj, args);
		default:
			return scriptBody(this, cx, scope, thisObj, args);
		}
	}

	/**
	 * 150 is the runtime's code for JavaScript 1.5, the same value as Context.VERSION_1_5.
	 */
	public int getLanguageVersion() {
		return 150;
	}

	/**
	 * Neither body has a name: the script has none, and the inner function is anonymous.
	 */
	public java.lang.String getFunctionName() {
		switch (functionId) {
		case 1:
			return "";
		default:
			return "";
		}
	}

	public int getParamCount() {
		switch (functionId) {
		case 1:
			return 0;
		default:
			return 0;
		}
	}

	/**
	 * Each body declares exactly one variable: the loop counter `i` in the inner function and
	 * LEFT_PANEL_W in the script, so the index is never needed to pick the name.
	 */
	public int getParamAndVarCount() {
		switch (functionId) {
		case 1:
			return 1;
		default:
			return 1;
		}
	}

	/**
	 * Ignores `index`, which is valid because getParamAndVarCount reports a single slot for either
	 * body.
	 */
	public java.lang.String getParamOrVarName(int index) {
		switch (functionId) {
		case 1:
			return "i";
		default:
			return "LEFT_PANEL_W";
		}
	}

	/**
	 * No declared variable in either body is const.
	 */
	public boolean getParamOrVarConst(int index) {
		switch (functionId) {
		case 1:
			return false;
		default:
			return false;
		}
	}

	private static java.lang.Object scriptBody(Const_js_1 script,
			org.mozilla.javascript.Context cx,
			org.mozilla.javascript.Scriptable scope,
			org.mozilla.javascript.Scriptable thisObj, java.lang.Object[] args) {
		// Sets up the script's top-level declarations in `scope` before any assignment below runs.
		org.mozilla.javascript.ScriptRuntime.initScript(script, thisObj, cx,
				scope, false);
		java.lang.Object initialValue = org.mozilla.javascript.Undefined.instance;
		// INT_TO_HEX = new Array(256) must come before the call to hexTableInit, whose body looks
		// up INT_TO_HEX by name and writes into it.
		org.mozilla.javascript.ScriptRuntime.setName(org.mozilla.javascript.ScriptRuntime
				.bind(cx, scope, "INT_TO_HEX"),
				org.mozilla.javascript.ScriptRuntime.newObject(
						org.mozilla.javascript.ScriptRuntime.name(cx, scope,
								"Array"), cx, scope,
						new java.lang.Object[] { NUM_256 }), cx, scope,
				"INT_TO_HEX");
		// The id of 1 makes `call` route this instance to anonymousBody, and passing `scope` makes
		// the name lookups there find the INT_TO_HEX just created.
		Const_js_1 hexTableInit = new Const_js_1(scope, cx, 1);
		hexTableInit.enclosingScript = script;
		// Calls the table filler with no arguments, using the `this` value left by
		// getValueFunctionAndThis; its undefined result is discarded.
		org.mozilla.javascript.optimizer.OptRuntime.call0(
				org.mozilla.javascript.ScriptRuntime.getValueFunctionAndThis(
						hexTableInit, cx),
				org.mozilla.javascript.ScriptRuntime.lastStoredScriptable(cx),
				cx, scope);
		// Panel sizes: left 40, right 48, bottom 64.
		org.mozilla.javascript.ScriptRuntime.setName(org.mozilla.javascript.ScriptRuntime
				.bind(cx, scope, "LEFT_PANEL_W"), NUM_40, cx, scope,
				"LEFT_PANEL_W");
		org.mozilla.javascript.ScriptRuntime.setName(org.mozilla.javascript.ScriptRuntime
				.bind(cx, scope, "RIGHT_PANEL_W"), NUM_48, cx, scope,
				"RIGHT_PANEL_W");
		org.mozilla.javascript.ScriptRuntime.setName(org.mozilla.javascript.ScriptRuntime
				.bind(cx, scope, "BOTTOM_PANEL_H"), NUM_64, cx, scope,
				"BOTTOM_PANEL_H");
		// COLOR_MAPS has 11 lists, and list k holds exactly k ascending values from 0..10: list 0
		// is empty, list 1 is [10], list 2 is [1, 6], and list 10 is [0, 1, ..., 9].
		org.mozilla.javascript.ScriptRuntime.setName(org.mozilla.javascript.ScriptRuntime
				.bind(cx, scope, "COLOR_MAPS"),
				org.mozilla.javascript.optimizer.OptRuntime
						.newArrayLiteral(new java.lang.Object[] {
								org.mozilla.javascript.optimizer.OptRuntime.newArrayLiteral(
										org.mozilla.javascript.ScriptRuntime.emptyArgs,
										null, 0, cx, scope),
								org.mozilla.javascript.optimizer.OptRuntime.newArrayLiteral(
										new java.lang.Object[] { NUM_10 },
										null, 0, cx, scope),
								org.mozilla.javascript.optimizer.OptRuntime.newArrayLiteral(
										new java.lang.Object[] {
												org.mozilla.javascript.optimizer.OptRuntime.oneObj,
												NUM_6 }, null, 0, cx, scope),
								org.mozilla.javascript.optimizer.OptRuntime.newArrayLiteral(
										new java.lang.Object[] {
												org.mozilla.javascript.optimizer.OptRuntime.oneObj,
												NUM_3, NUM_6 }, null, 0, cx,
										scope),
								org.mozilla.javascript.optimizer.OptRuntime.newArrayLiteral(
										new java.lang.Object[] {
												org.mozilla.javascript.optimizer.OptRuntime.oneObj,
												NUM_3, NUM_6, NUM_8 }, null, 0,
										cx, scope),
								org.mozilla.javascript.optimizer.OptRuntime.newArrayLiteral(
										new java.lang.Object[] {
												org.mozilla.javascript.optimizer.OptRuntime.zeroObj,
												NUM_2, NUM_4, NUM_6, NUM_8 },
										null, 0, cx, scope),
								org.mozilla.javascript.optimizer.OptRuntime.newArrayLiteral(
										new java.lang.Object[] {
												org.mozilla.javascript.optimizer.OptRuntime.zeroObj,
												NUM_2, NUM_3, NUM_4, NUM_6,
												NUM_8 }, null, 0, cx, scope),
								org.mozilla.javascript.optimizer.OptRuntime.newArrayLiteral(
										new java.lang.Object[] {
												org.mozilla.javascript.optimizer.OptRuntime.zeroObj,
												NUM_2, NUM_3, NUM_4, NUM_6,
												NUM_7, NUM_8 }, null, 0, cx,
										scope),
								org.mozilla.javascript.optimizer.OptRuntime.newArrayLiteral(
										new java.lang.Object[] {
												org.mozilla.javascript.optimizer.OptRuntime.zeroObj,
												NUM_2, NUM_3, NUM_4, NUM_5,
												NUM_6, NUM_7, NUM_8 }, null, 0,
										cx, scope),
								org.mozilla.javascript.optimizer.OptRuntime.newArrayLiteral(
										new java.lang.Object[] {
												org.mozilla.javascript.optimizer.OptRuntime.zeroObj,
												NUM_2, NUM_3, NUM_4, NUM_5,
												NUM_6, NUM_7, NUM_8, NUM_9 },
										null, 0, cx, scope),
								org.mozilla.javascript.optimizer.OptRuntime.newArrayLiteral(
										new java.lang.Object[] {
												org.mozilla.javascript.optimizer.OptRuntime.zeroObj,
												org.mozilla.javascript.optimizer.OptRuntime.oneObj,
												NUM_2, NUM_3, NUM_4, NUM_5,
												NUM_6, NUM_7, NUM_8, NUM_9 },
										null, 0, cx, scope) }, null, 0, cx,
								scope), cx, scope, "COLOR_MAPS");
		// PLAYER_COLORS holds 11 three-number lists, e.g. the first is [350, 85, 45] and the last
		// is [120, 95, 99].
		org.mozilla.javascript.ScriptRuntime.setName(org.mozilla.javascript.ScriptRuntime
				.bind(cx, scope, "PLAYER_COLORS"),
				org.mozilla.javascript.optimizer.OptRuntime.newArrayLiteral(
						new java.lang.Object[] {
								org.mozilla.javascript.optimizer.OptRuntime
										.newArrayLiteral(
												new java.lang.Object[] {
														NUM_350, NUM_85,
														NUM_45 }, null, 0, cx,
												scope),
								org.mozilla.javascript.optimizer.OptRuntime
										.newArrayLiteral(
												new java.lang.Object[] {
														NUM_20, NUM_80,
														NUM_55 }, null, 0, cx,
												scope),
								org.mozilla.javascript.optimizer.OptRuntime
										.newArrayLiteral(
												new java.lang.Object[] {
														NUM_45, NUM_80,
														NUM_50 }, null, 0, cx,
												scope),
								org.mozilla.javascript.optimizer.OptRuntime
										.newArrayLiteral(
												new java.lang.Object[] {
														NUM_60, NUM_90,
														NUM_65 }, null, 0, cx,
												scope),
								org.mozilla.javascript.optimizer.OptRuntime
										.newArrayLiteral(
												new java.lang.Object[] {
														NUM_110, NUM_60,
														NUM_75 }, null, 0, cx,
												scope),
								org.mozilla.javascript.optimizer.OptRuntime
										.newArrayLiteral(
												new java.lang.Object[] {
														NUM_155, NUM_60,
														NUM_50 }, null, 0, cx,
												scope),
								org.mozilla.javascript.optimizer.OptRuntime
										.newArrayLiteral(
												new java.lang.Object[] {
														NUM_210, NUM_80,
														NUM_55 }, null, 0, cx,
												scope),
								org.mozilla.javascript.optimizer.OptRuntime
										.newArrayLiteral(
												new java.lang.Object[] {
														NUM_265, NUM_80,
														NUM_45 }, null, 0, cx,
												scope),
								org.mozilla.javascript.optimizer.OptRuntime
										.newArrayLiteral(
												new java.lang.Object[] {
														NUM_300, NUM_60,
														NUM_60 }, null, 0, cx,
												scope),
								org.mozilla.javascript.optimizer.OptRuntime
										.newArrayLiteral(
												new java.lang.Object[] {
														NUM_345, NUM_10,
														NUM_70 }, null, 0, cx,
												scope),
								org.mozilla.javascript.optimizer.OptRuntime
										.newArrayLiteral(
												new java.lang.Object[] {
														NUM_120, NUM_95,
														NUM_99 }, null, 0, cx,
												scope) }, null, 0, cx, scope),
				cx, scope, "PLAYER_COLORS");
		// FOOD_COLOR stores whatever hsl_to_rgb returns for [30, 20, 18] as is, with no rgb_to_hex
		// step.
		org.mozilla.javascript.ScriptRuntime.setName(
				org.mozilla.javascript.ScriptRuntime.bind(cx, scope,
						"FOOD_COLOR"), org.mozilla.javascript.optimizer.OptRuntime
						.callName(new java.lang.Object[] { org.mozilla.javascript.optimizer.OptRuntime
								.newArrayLiteral(new java.lang.Object[] {
										NUM_30, NUM_20, NUM_18 }, null, 0, cx,
										scope) }, "hsl_to_rgb", cx, scope), cx,
				scope, "FOOD_COLOR");
		// SAND_COLOR passes hsl_to_rgb's result for [30, 35, 35] through rgb_to_hex, so its form
		// follows rgb_to_hex's output and can differ from FOOD_COLOR's.
		org.mozilla.javascript.ScriptRuntime.setName(
				org.mozilla.javascript.ScriptRuntime.bind(cx, scope,
						"SAND_COLOR"), org.mozilla.javascript.optimizer.OptRuntime
						.callName(new java.lang.Object[] { org.mozilla.javascript.optimizer.OptRuntime
								.callName(
										new java.lang.Object[] { org.mozilla.javascript.optimizer.OptRuntime
												.newArrayLiteral(
														new java.lang.Object[] {
																NUM_30,
																NUM_35,
																NUM_35 },
														null, 0, cx, scope) },
										"hsl_to_rgb", cx, scope) },
								"rgb_to_hex", cx, scope), cx, scope,
				"SAND_COLOR");
		// ZOOM_SCALE reuses the same boxed 20 as the PLAYER_COLORS and FOOD_COLOR literals.
		org.mozilla.javascript.ScriptRuntime.setName(
				org.mozilla.javascript.ScriptRuntime.bind(cx, scope,
						"ZOOM_SCALE"), NUM_20, cx, scope, "ZOOM_SCALE");
		// The value returned by this last assignment, the font string, is what the script returns.
		return org.mozilla.javascript.ScriptRuntime
				.setName(
						org.mozilla.javascript.ScriptRuntime.bind(cx, scope,
								"FONT"), (java.lang.Object) "bold 19px Arial,Sans", cx,
						scope, "FONT");
	}

	// Fills INT_TO_HEX with two-digit hex strings for 0..255.
	private static java.lang.Object anonymousBody(Const_js_1 script,
			org.mozilla.javascript.Context cx,
			org.mozilla.javascript.Scriptable scope,
			org.mozilla.javascript.Scriptable thisObj, java.lang.Object[] args) {
		// Names are resolved in the scope given to the constructor, which is the script's scope,
		// so the writes reach the global INT_TO_HEX.
		org.mozilla.javascript.Scriptable parent = script.getParentScope();
		// Indices 0..15 give one hex digit from toString(16), so "0" is put in front: 10 becomes
		// "a", then "0a".
		for (double i_1 = 0.0D; i_1 < 16.0D; ++i_1) {
			org.mozilla.javascript.ScriptRuntime
					.setObjectIndex(
							org.mozilla.javascript.ScriptRuntime.name(cx,
									parent, "INT_TO_HEX"),
							i_1,
							(java.lang.Object) org.mozilla.javascript.ScriptRuntime.add("0",
									org.mozilla.javascript.optimizer.OptRuntime
											.call1(
													org.mozilla.javascript.ScriptRuntime
															.getPropFunctionAndThis(
																	org.mozilla.javascript.optimizer.OptRuntime
																			.wrapDouble(i_1),
																	"toString",
																	cx, parent),
													org.mozilla.javascript.ScriptRuntime
															.lastStoredScriptable(cx),
													NUM_16, cx, parent)), cx);
		}
		// From 16 on, toString(16) already gives two digits, e.g. 16 becomes "10" and 255 becomes
		// "ff", so no padding is added.
		for (double i_2 = 16.0D; i_2 < 256.0D; ++i_2) {
			org.mozilla.javascript.ScriptRuntime
					.setObjectIndex(
							org.mozilla.javascript.ScriptRuntime.name(cx,
									parent, "INT_TO_HEX"),
							i_2,
							org.mozilla.javascript.optimizer.OptRuntime
									.call1(
											org.mozilla.javascript.ScriptRuntime
													.getPropFunctionAndThis(
															org.mozilla.javascript.optimizer.OptRuntime
																	.wrapDouble(i_2),
															"toString", cx,
															parent),
											org.mozilla.javascript.ScriptRuntime
													.lastStoredScriptable(cx),
											NUM_16, cx, parent), cx);
		}
		// Always returns undefined; the caller in scriptBody ignores it.
		return org.mozilla.javascript.Undefined.instance;
	}

	/**
	 * Binds this function to `scope` as its parent, which anonymousBody reads back through
	 * getParentScope.
	 */
	private final void initFunctionState(org.mozilla.javascript.Context cx,
			org.mozilla.javascript.Scriptable scope) {
		initScriptFunction(cx, scope);
	}

}
