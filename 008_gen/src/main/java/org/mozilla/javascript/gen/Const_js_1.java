/*
 * Runs a script that binds layout numbers, nested integer arrays, two strings and a 256-slot
 * INT_TO_HEX table as names in the given scope, then fills that table by calling an inner
 * anonymous function. One class plays both roles: an instance with id 0 is the top-level script,
 * and an instance built with id 1 is the inner function. call and the metadata getters switch on
 * id to pick the body or answer that applies. Entry is through exec or call, which first make sure
 * a Rhino top-level call is active and then dispatch to runScript or runAnonymousFunction.
 */
package org.mozilla.javascript.gen;

/**
 * Extends NativeFunction so the inner body can be invoked as a JavaScript function, and implements
 * Script so exec can run the whole program.
 */
public class Const_js_1 extends org.mozilla.javascript.NativeFunction
    implements org.mozilla.javascript.Script
{

    /**
     * Builds a callable function object for the body chosen by id. initFunction ties it to scope,
     * and that scope is what getParentScope later returns inside runAnonymousFunction.
     */
    public Const_js_1(org.mozilla.javascript.Scriptable scope,
                      org.mozilla.javascript.Context cx,
                      int id)
    {
        this.id = id;
        initFunction(cx, scope);
    }

    /**
     * Top-level script instance with id 0, as used by main. It gets no scope here; exec or call
     * supplies one on each run.
     */
    public Const_js_1()
    {
        id = 0;
    }

    public static void main(String[] args)
    {
        // Hands a fresh script instance and the command-line args to Rhino's optimizer runtime
        // entry point, which supplies the context and scope and executes it.
        org.mozilla.javascript.optimizer.OptRuntime.main(new Const_js_1(), args);
    }

    public final Object exec(org.mozilla.javascript.Context cx, org.mozilla.javascript.Scriptable scope)
    {

        // The scope is passed as both scope and thisObj, so the script's this is its own scope,
        // and args is null because a script takes no arguments.
        return call(cx, scope, scope, null);
    }

    public final Object call(org.mozilla.javascript.Context cx, org.mozilla.javascript.Scriptable scope,
                             org.mozilla.javascript.Scriptable thisObj, Object[] args)
    {

        // When no top call is active, doTopCall sets up that state and calls back into this
        // method, so the switch below only runs inside a top-level call.
        if(!org.mozilla.javascript.ScriptRuntime.hasTopCall(cx))
            return org.mozilla.javascript.ScriptRuntime.doTopCall(this, cx, scope, thisObj, args);
        // id 1 selects the inner function; every other id, including the 0 of the script instance,
        // falls through to runScript.
        switch(id) {
        case 1:
            return runAnonymousFunction(this, cx, scope, thisObj, args);
        }
        return runScript(this, cx, scope, thisObj, args);
    }

    public int getLanguageVersion()
    {
        // 150 matches Rhino's Context.VERSION_1_5 value.
        return 150;
    }

    public String getFunctionName()
    {
        // Both bodies report an empty name, so neither is exposed as a named function.
        switch(id) {
        case 1:
            return "";
        }
        return "";
    }

    public int getParamCount()
    {
        // Neither body declares parameters, so calls to the inner function pass no arguments.
        switch(id) {
        case 1:
            return 0;
        }
        return 0;
    }

    public int getParamAndVarCount()
    {
        // Each body has exactly one slot: i for the inner function and LEFT_PANEL_W for the
        // script.
        switch(id) {
        case 1:
            return 1;
        }
        return 1;
    }

    public String getParamOrVarName(int index)
    {
        // index is ignored; since each body has one slot, any index returns that slot's name.
        switch(id) {
        case 1:
            return "i";
        }
        return "LEFT_PANEL_W";
    }

    public boolean getParamOrVarConst(int index)
    {
        // No slot in either body is declared const, so every name may be reassigned.
        switch(id) {
        case 1:
            return false;
        }
        return false;
    }

    private static Object runScript(Const_js_1 _fnothis, org.mozilla.javascript.Context cx, org.mozilla.javascript.Scriptable
escope, org.mozilla.javascript.Scriptable thisObj, Object[] args)
    {
{
		    // Declares the script's variable, the one getParamOrVarName reports, on the scope
		    // before any assignment below. The false argument marks this as an ordinary script
		    // rather than an eval.
		    org.mozilla.javascript.ScriptRuntime.initScript(_fnothis, thisObj, cx, escope,
false);
	}
{
		    Object _retval = org.mozilla.javascript.Undefined.instance;
	}
{
		    // Each assignment follows this pattern: bind finds the object in the scope chain that
		    // already holds the name, and setName writes the value there, or to the top-level
		    // scope when none holds it.
		    org.mozilla.javascript.ScriptRuntime.setName(org.mozilla.javascript.ScriptRuntime.bind(cx, escope, "LEFT_PANEL_W"), INT_40, cx, escope,
"LEFT_PANEL_W");
	}
{
		    org.mozilla.javascript.ScriptRuntime.setName(org.mozilla.javascript.ScriptRuntime.bind(cx, escope, "RIGHT_PANEL_W"), INT_48, cx, escope,
"RIGHT_PANEL_W");
	}
{
		    org.mozilla.javascript.ScriptRuntime.setName(org.mozilla.javascript.ScriptRuntime.bind(cx, escope, "BOTTOM_PANEL_H"), INT_64, cx, escope,
"BOTTOM_PANEL_H");
	}
{
		    // newArrayLiteral with no skip-index array builds a dense three-element JavaScript
		    // array with no holes.
		    org.mozilla.javascript.ScriptRuntime.setName(org.mozilla.javascript.ScriptRuntime.bind(cx, escope, "FOOD_COLOR"), org.mozilla.javascript.optimizer.OptRuntime.newArrayLiteral(new Object[] {
                INT_200, INT_150, INT_100
            }, null, 0, cx, escope), cx, escope, "FOOD_COLOR");
	}
{
		    // PLAYER_COLORS is an array of 26 separate three-element arrays, each with values from
		    // 0 to 255. zeroObj and oneObj are the runtime's shared boxed 0 and 1. Each inner
		    // array is its own object, so changing one leaves the others as they are.
		    org.mozilla.javascript.ScriptRuntime.setName(org.mozilla.javascript.ScriptRuntime.bind(cx, escope, "PLAYER_COLORS"), org.mozilla.javascript.optimizer.OptRuntime.newArrayLiteral(new Object[] {
                org.mozilla.javascript.optimizer.OptRuntime.newArrayLiteral(new Object[] {
                    INT_100, INT_220, org.mozilla.javascript.optimizer.OptRuntime.zeroObj
                }, null, 0, cx, escope), org.mozilla.javascript.optimizer.OptRuntime.newArrayLiteral(new Object[] {
                    INT_255, org.mozilla.javascript.optimizer.OptRuntime.zeroObj, INT_255
                }, null, 0, cx, escope), org.mozilla.javascript.optimizer.OptRuntime.newArrayLiteral(new Object[] {
                    org.mozilla.javascript.optimizer.OptRuntime.zeroObj, INT_210, INT_210
                }, null, 0, cx, escope), org.mozilla.javascript.optimizer.OptRuntime.newArrayLiteral(new Object[] {
                    INT_240, org.mozilla.javascript.optimizer.OptRuntime.zeroObj, org.mozilla.javascript.optimizer.OptRuntime.zeroObj
                }, null, 0, cx, escope), org.mozilla.javascript.optimizer.OptRuntime.newArrayLiteral(new Object[] {
                    INT_100, INT_62, INT_255
                }, null, 0, cx, escope), org.mozilla.javascript.optimizer.OptRuntime.newArrayLiteral(new Object[] {
                    INT_200, INT_200, INT_200
                }, null, 0, cx, escope), org.mozilla.javascript.optimizer.OptRuntime.newArrayLiteral(new Object[] {
                    INT_174, INT_165, INT_71
                }, null, 0, cx, escope), org.mozilla.javascript.optimizer.OptRuntime.newArrayLiteral(new Object[] {
                    INT_117, INT_137, INT_121
                }, null, 0, cx, escope), org.mozilla.javascript.optimizer.OptRuntime.newArrayLiteral(new Object[] {
                    INT_175, INT_139, INT_226
                }, null, 0, cx, escope), org.mozilla.javascript.optimizer.OptRuntime.newArrayLiteral(new Object[] {
                    INT_242, INT_147, org.mozilla.javascript.optimizer.OptRuntime.oneObj
                }, null, 0, cx, escope), org.mozilla.javascript.optimizer.OptRuntime.newArrayLiteral(new Object[] {
                    INT_30, INT_85, INT_213
                }, null, 0, cx, escope), org.mozilla.javascript.optimizer.OptRuntime.newArrayLiteral(new Object[] {
                    INT_145, INT_179, INT_156
                }, null, 0, cx, escope), org.mozilla.javascript.optimizer.OptRuntime.newArrayLiteral(new Object[] {
                    INT_115, INT_83, INT_56
                }, null, 0, cx, escope), org.mozilla.javascript.optimizer.OptRuntime.newArrayLiteral(new Object[] {
                    INT_165, INT_45, INT_151
                }, null, 0, cx, escope), org.mozilla.javascript.optimizer.OptRuntime.newArrayLiteral(new Object[] {
                    INT_110, INT_124, INT_65
                }, null, 0, cx, escope), org.mozilla.javascript.optimizer.OptRuntime.newArrayLiteral(new Object[] {
                    INT_208, INT_130, INT_107
                }, null, 0, cx, escope), org.mozilla.javascript.optimizer.OptRuntime.newArrayLiteral(new Object[] {
                    INT_49, INT_160, INT_115
                }, null, 0, cx, escope), org.mozilla.javascript.optimizer.OptRuntime.newArrayLiteral(new Object[] {
                    INT_46, INT_133, INT_36
                }, null, 0, cx, escope), org.mozilla.javascript.optimizer.OptRuntime.newArrayLiteral(new Object[] {
                    INT_49, INT_110, INT_130
                }, null, 0, cx, escope), org.mozilla.javascript.optimizer.OptRuntime.newArrayLiteral(new Object[] {
                    INT_131, INT_145, INT_182
                }, null, 0, cx, escope), org.mozilla.javascript.optimizer.OptRuntime.newArrayLiteral(new Object[] {
                    INT_211, INT_103, INT_18
                }, null, 0, cx, escope), org.mozilla.javascript.optimizer.OptRuntime.newArrayLiteral(new Object[] {
                    INT_118, INT_116, INT_53
                }, null, 0, cx, escope), org.mozilla.javascript.optimizer.OptRuntime.newArrayLiteral(new Object[] {
                    INT_156, INT_126, INT_144
                }, null, 0, cx, escope), org.mozilla.javascript.optimizer.OptRuntime.newArrayLiteral(new Object[] {
                    INT_51, INT_83, INT_33
                }, null, 0, cx, escope), org.mozilla.javascript.optimizer.OptRuntime.newArrayLiteral(new Object[] {
                    INT_118, INT_26, INT_66
                }, null, 0, cx, escope), org.mozilla.javascript.optimizer.OptRuntime.newArrayLiteral(new Object[] {
                    INT_94, INT_76, INT_169
                }, null, 0, cx, escope)
            }, null, 0, cx, escope), cx, escope, "PLAYER_COLORS");
	}
{
		    // Unlike FOOD_COLOR and PLAYER_COLORS, this value is a string, so code reading it must
		    // expect a different type.
		    org.mozilla.javascript.ScriptRuntime.setName(org.mozilla.javascript.ScriptRuntime.bind(cx, escope, "SAND_COLOR"), "#532", cx, escope,
"SAND_COLOR");
	}
{
		    org.mozilla.javascript.ScriptRuntime.setName(org.mozilla.javascript.ScriptRuntime.bind(cx, escope, "ZOOM_SCALE"), INT_20, cx, escope,
"ZOOM_SCALE");
	}
{
		    // Looks up Array by name at run time and constructs it with the single argument 256,
		    // which gives length 256 with no elements set. The inner function then fills indices 0
		    // to 255.
		    org.mozilla.javascript.ScriptRuntime.setName(org.mozilla.javascript.ScriptRuntime.bind(cx, escope, "INT_TO_HEX"), org.mozilla.javascript.ScriptRuntime.newObject(org.mozilla.javascript.ScriptRuntime.name(cx, escope, "Array"), cx, escope, new Object[] {
                INT_256
            }), cx, escope, "INT_TO_HEX");
	}
{
		    // The inner function is a new instance of this same class with id 1, and escope
		    // becomes its parent scope. It must be created after INT_TO_HEX is bound, because its
		    // body resolves that name through escope.
		    Const_js_1 _closure = new Const_js_1(escope, cx, 1);
		    _closure.enclosing = _fnothis;
		// Calls the inner function with no arguments, using the this value that
		// getValueFunctionAndThis left for lastStoredScriptable. Its return value is discarded.
		org.mozilla.javascript.optimizer.OptRuntime.call0(org.mozilla.javascript.ScriptRuntime.getValueFunctionAndThis(_closure, cx), org.mozilla.javascript.ScriptRuntime.lastStoredScriptable(cx), cx, escope);
	}
{
		    // The value of this last assignment, the FONT string, is returned as the script's
		    // completion value from exec and call.
		    return org.mozilla.javascript.ScriptRuntime.setName(org.mozilla.javascript.ScriptRuntime.bind(cx, escope, "FONT"), "bold 19px Arial,Sans", cx, escope,
"FONT");
	}
    }

    // Fills INT_TO_HEX with two-digit lowercase hex strings for 0..255
    private static Object runAnonymousFunction(Const_js_1 _fnothis, org.mozilla.javascript.Context cx, org.mozilla.javascript.Scriptable
escope, org.mozilla.javascript.Scriptable thisObj, Object[] args)
    {
        // The scope given at construction, which is runScript's escope, so INT_TO_HEX resolves to
        // the array built there.
        org.mozilla.javascript.Scriptable parent = _fnothis.getParentScope();
        // i is declared outside both loops so the second loop resumes at 16, where the first one
        // stops.
        Object i;
        // i is a boxed value and each step converts it to a number and adds 1.0, so after the
        // first pass it is a Double. For indices 0 to 15 a "0" is put in front of the single hex
        // digit; for example, i = 10 gives toString(16) = "a", which is stored as "0a".
        for(i = org.mozilla.javascript.optimizer.OptRuntime.zeroObj; org.mozilla.javascript.ScriptRuntime.cmp_LT(i, INT_16); i = org.mozilla.javascript.optimizer.OptRuntime.wrapDouble(org.mozilla.javascript.ScriptRuntime.toNumber(i) + 1.0D))
        {
		    org.mozilla.javascript.ScriptRuntime.setObjectElem(org.mozilla.javascript.ScriptRuntime.name(cx, parent, "INT_TO_HEX"), i, org.mozilla.javascript.ScriptRuntime.add("0", org.mozilla.javascript.optimizer.OptRuntime.call1(org.mozilla.javascript.ScriptRuntime.getPropFunctionAndThis(i, "toString", cx, parent), org.mozilla.javascript.ScriptRuntime.lastStoredScriptable(cx), INT_16, cx, parent)), cx);
        }


        // Indices 16 to 255 already have two hex digits, so no prefix is added: 16 is stored as
        // "10" and 255 as "ff".
        for(; org.mozilla.javascript.ScriptRuntime.cmp_LT(i, INT_256); i = org.mozilla.javascript.optimizer.OptRuntime.wrapDouble(org.mozilla.javascript.ScriptRuntime.toNumber(i) + 1.0D))
        {
		    org.mozilla.javascript.ScriptRuntime.setObjectElem(org.mozilla.javascript.ScriptRuntime.name(cx, parent, "INT_TO_HEX"), i, org.mozilla.javascript.optimizer.OptRuntime.call1(org.mozilla.javascript.ScriptRuntime.getPropFunctionAndThis(i, "toString", cx, parent), org.mozilla.javascript.ScriptRuntime.lastStoredScriptable(cx), INT_16, cx, parent), cx);
        }


	// The inner function yields undefined, and its caller ignores it.
	return org.mozilla.javascript.Undefined.instance;
    }

    /**
     * Called only from the three-argument constructor, to give the function object its parent
     * scope and prototype.
     */
    private final void initFunction(org.mozilla.javascript.Context cx, org.mozilla.javascript.Scriptable scope)
    {
        initScriptFunction(cx, scope);
    }

    /**
     * Selects the body and the metadata answers: 1 means the inner function, anything else the
     * top-level script.
     */
    private int id;
    private Const_js_1 enclosing;
    private Object _re[];
    /**
     * Boxed integer constants are created once and shared by every run, then passed as JavaScript
     * number values. Each name matches the value it holds.
     */
    private static Integer INT_40 = new Integer(40);
    private static Integer INT_48 = new Integer(48);
    private static Integer INT_64 = new Integer(64);
    private static Integer INT_200 = new Integer(200);
    private static Integer INT_150 = new Integer(150);
    private static Integer INT_100 = new Integer(100);
    private static Integer INT_220 = new Integer(220);
    private static Integer INT_255 = new Integer(255);
    private static Integer INT_210 = new Integer(210);
    private static Integer INT_240 = new Integer(240);
    private static Integer INT_62 = new Integer(62);
    private static Integer INT_174 = new Integer(174);
    private static Integer INT_165 = new Integer(165);
    private static Integer INT_71 = new Integer(71);
    private static Integer INT_117 = new Integer(117);
    private static Integer INT_137 = new Integer(137);
    private static Integer INT_121 = new Integer(121);
    private static Integer INT_175 = new Integer(175);
    private static Integer INT_139 = new Integer(139);
    private static Integer INT_226 = new Integer(226);
    private static Integer INT_242 = new Integer(242);
    private static Integer INT_147 = new Integer(147);
    private static Integer INT_30 = new Integer(30);
    private static Integer INT_85 = new Integer(85);
    private static Integer INT_213 = new Integer(213);
    private static Integer INT_145 = new Integer(145);
    private static Integer INT_179 = new Integer(179);
    private static Integer INT_156 = new Integer(156);
    private static Integer INT_115 = new Integer(115);
    private static Integer INT_83 = new Integer(83);
    private static Integer INT_56 = new Integer(56);
    private static Integer INT_45 = new Integer(45);
    private static Integer INT_151 = new Integer(151);
    private static Integer INT_110 = new Integer(110);
    private static Integer INT_124 = new Integer(124);
    private static Integer INT_65 = new Integer(65);
    private static Integer INT_208 = new Integer(208);
    private static Integer INT_130 = new Integer(130);
    private static Integer INT_107 = new Integer(107);
    private static Integer INT_49 = new Integer(49);
    private static Integer INT_160 = new Integer(160);
    private static Integer INT_46 = new Integer(46);
    private static Integer INT_133 = new Integer(133);
    private static Integer INT_36 = new Integer(36);
    private static Integer INT_131 = new Integer(131);
    private static Integer INT_182 = new Integer(182);
    private static Integer INT_211 = new Integer(211);
    private static Integer INT_103 = new Integer(103);
    private static Integer INT_18 = new Integer(18);
    private static Integer INT_118 = new Integer(118);
    private static Integer INT_116 = new Integer(116);
    private static Integer INT_53 = new Integer(53);
    private static Integer INT_126 = new Integer(126);
    private static Integer INT_144 = new Integer(144);
    private static Integer INT_51 = new Integer(51);
    private static Integer INT_33 = new Integer(33);
    private static Integer INT_26 = new Integer(26);
    private static Integer INT_66 = new Integer(66);
    private static Integer INT_94 = new Integer(94);
    private static Integer INT_76 = new Integer(76);
    private static Integer INT_169 = new Integer(169);
    private static Integer INT_20 = new Integer(20);
    /**
     * Used both as the Array constructor's length and as the upper bound of the second fill loop.
     */
    private static Integer INT_256 = new Integer(256);
    /**
     * Serves as the first loop's upper bound and as the radix argument to toString.
     */
    private static Integer INT_16 = new Integer(16);
}
