package org.mozilla.javascript.gen;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeFunction;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.optimizer.OptRuntime;

/**
 * An instance's behaviour is fixed by its id, and the static body methods take that instance as
 * savedThis so they can reach its parent scope and its parentScript link.
 */
public class Util_js_1 extends NativeFunction implements Script
{

    /**
     * Boxed version numbers placed into the Quirks match lists in runScript; firefox5 is also
     * reused by hslToRgb as the hue-sector value 5, so changing it alters both.
     */
    private static Integer firefox5 = 5;
    private static Integer firefox7 = 7;
    private static Integer firefox8 = 8;
    private static Integer chrome12 = 12;
    private static Integer chrome13 = 13;

    /**
     * Key codes stored, under upper-case names, as the properties of the global Key object that
     * runScript builds; nothing else in this class reads them.
     */
    private static Integer keyLeft = 37;
    private static Integer keyRight = 39;
    private static Integer keySpace = 32;
    private static Integer keyPgUp = 33;
    private static Integer keyPgDown = 34;
    private static Integer keyHome = 36;
    private static Integer keyEnd = 35;
    private static Integer keyPlus = 107;
    private static Integer keyPlusOpera = 61;
    private static Integer keyPlusJava = 521;
    private static Integer keyMinus = 109;
    private static Integer keyMinusJava = 45;

    /**
     * Hue-sector numbers compared against Math.floor(h / 60) in hslToRgb; sectors 0 and 1 use the
     * runtime's shared zero and one objects instead.
     */
    private static Integer sector2 = 2;
    private static Integer sector3 = 3;
    private static Integer sector4 = 4;

    /**
     * Selects which JavaScript function this instance is: 0 means the top-level script, 1 to 25
     * pick one body method in call and the matching answers in the metadata getters. It is set at
     * construction and not changed afterwards.
     */
    private int id;
    /**
     * Top-level script instance that created this function object; set right after construction by
     * runScript or, for upper, copied from the extend instance.
     */
    private Util_js_1 parentScript;
    private Object[] regexps;

    /**
     * Creates one function object for the given id and attaches it to scope through the per-id
     * init method. Ids 2 to 25 have their own init method; any other id, including 1, goes through
     * initWrapAround, and every init method makes the same single call, so the switch only routes.
     */
    public Util_js_1(Scriptable scope, Context cx, int id) {
        this.id = id;
        switch(id) { 
          case 2: initClamp(cx, scope); break;
          case 3: initDist2(cx, scope); break;
          case 4: initSearchString(cx, scope); break;
          case 5: initSearchVersion(cx, scope); break;
          case 6: initFilterNotAny(cx, scope); break;
          case 7: initFilter(cx, scope); break;
          case 8: initInit(cx, scope); break;
          case 9: initTable(cx, scope); break;
          case 10: initTr(cx, scope); break;
          case 11: initTd(cx, scope); break;
          case 12: initUnderline(cx, scope); break;
          case 13: initBold(cx, scope); break;
          case 14: initItalic(cx, scope); break;
          case 15: initElement(cx, scope); break;
          case 16: initRoundedRect(cx, scope); break;
          case 17: initExtend(cx, scope); break;
          case 18: initUpper(cx, scope); break;
          case 19: initSize(cx, scope); break;
          case 20: initLocation(cx, scope); break;
          case 21: initContains(cx, scope); break;
          case 22: initDelegate(cx, scope); break;
          case 23: initInvoke(cx, scope); break;
          case 24: initHslToRgb(cx, scope); break;
          case 25: initRgbToHex(cx, scope); break;
          default: initWrapAround(cx, scope); break;
        }
    }

    /**
     * Creates the top-level script itself (id 0); no scope is attached here, since exec or call
     * supplies one when the script runs.
     */
    public Util_js_1() {
        this.id = 0;
    }
 
    public static void main(String[] args) {
        // Runs the top-level script from the command line through Rhino's optimizer runtime,
        // passing the program arguments on.
        OptRuntime.main(new Util_js_1(), args);
    }

    @Override
    public final Object exec(Context cx, Scriptable scope) {
        // Executing the script is a call with scope as both scope and this and no arguments, which
        // lands in runScript because id is 0.
        return call(cx, scope, scope, null);
    }

    @Override
    public final Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
        // When no top-level call is active on the context, doTopCall sets one up and calls back
        // into this method, so the body methods below always run inside a top call.
        if (!ScriptRuntime.hasTopCall(cx)) { 
            return ScriptRuntime.doTopCall(this, cx, scope, thisObj, args);
        }
        // Routes to the static body for this id; the default branch covers id 0, the top-level
        // script, and any id not listed.
        switch (id) {
          default: return runScript(this, cx, scope, thisObj, args);
          case   1: return wrapAround(this, cx, scope, thisObj, args);
          case   2: return clamp(this, cx, scope, thisObj, args);
          case   3: return dist2(this, cx, scope, thisObj, args);
          case   4: return searchString(this, cx, scope, thisObj, args);
          case   5: return searchVersion(this, cx, scope, thisObj, args);
          case   6: return filterNotAny(this, cx, scope, thisObj, args);
          case   7: return filter(this, cx, scope, thisObj, args);
          case   8: return init(this, cx, scope, thisObj, args);
          case   9: return table(this, cx, scope, thisObj, args);
          case  10: return tr(this, cx, scope, thisObj, args);
          case  11: return td(this, cx, scope, thisObj, args);
          case  12: return underline(this, cx, scope, thisObj, args);
          case  13: return bold(this, cx, scope, thisObj, args);
          case  14: return italic(this, cx, scope, thisObj, args);
          case  15: return element(this, cx, scope, thisObj, args);
          case  16: return roundedRect(this, cx, scope, thisObj, args);
          case  17: return extend(this, cx, scope, thisObj, args);
          case  18: return upper(this, cx, scope, thisObj, args);
          case  19: return size(this, cx, scope, thisObj, args);
          case  20: return location(this, cx, scope, thisObj, args);
          case  21: return contains(this, cx, scope, thisObj, args);
          case  22: return delegate(this, cx, scope, thisObj, args);
          case  23: return invoke(this, cx, scope, thisObj, args);
          case  24: return hslToRgb(this, cx, scope, thisObj, args);
          case  25: return rgbToHex(this, cx, scope, thisObj, args);
        }
    }

    /**
     * 150 is Rhino's value for JavaScript language version 1.5, the constant Context.VERSION_1_5.
     */
    @Override
    public int getLanguageVersion() { return 150; }


    @Override
    public String getFunctionName() {
        // Only the five functions declared by name at top level report a name; the others are
        // function expressions assigned to properties and report the empty string, as does the
        // script itself.
        switch (id) {
          default: return "";
          case   1: return "";
          case   2: return "";
          case   3: return "";
          case   4: return "";
          case   5: return "";
          case   6: return "";
          case   7: return "";
          case   8: return "";
          case   9: return "";
          case  10: return "";
          case  11: return "";
          case  12: return "";
          case  13: return "";
          case  14: return "";
          case  15: return "";
          case  16: return "";
          case  17: return "";
          case  18: return "";
          case  19: return "Size";
          case  20: return "Location";
          case  21: return "";
          case  22: return "Delegate";
          case  23: return "";
          case  24: return "hsl_to_rgb";
          case  25: return "rgb_to_hex";
        }
    }

    @Override
    public int getParamCount() {
        // Declared parameter counts, which become each function's length; init (8) and upper (18)
        // declare none, and the script's default of 0 applies to id 0.
        switch (id) {
          default: return 0;
          case   1: return 2;
          case   2: return 3;
          case   3: return 6;
          case   4: return 1;
          case   5: return 1;
          case   6: return 1;
          case   7: return 3;
          case   8: return 0;
          case   9: return 1;
          case  10: return 1;
          case  11: return 1;
          case  12: return 1;
          case  13: return 1;
          case  14: return 1;
          case  15: return 3;
          case  16: return 7;
          case  17: return 1;
          case  18: return 0;
          case  19: return 2;
          case  20: return 4;
          case  21: return 2;
          case  22: return 3;
          case  23: return 1;
          case  24: return 1;
          case  25: return 1;
        }
    }

    @Override
    public int getParamAndVarCount() {
        // Parameters plus local variables for each id, the index range getParamOrVarName answers
        // for. For example dist2 (3) has 6 parameters plus the two locals named dx and dy, giving
        // 8; extend (17) adds property and upper to its single parameter, giving 3; the script's
        // 10 are its top-level names.
        switch (id) {
          default: return 10;
          case   1: return 2;
          case   2: return 3;
          case   3: return 8;
          case   4: return 4;
          case   5: return 2;
          case   6: return 3;
          case   7: return 3;
          case   8: return 0;
          case   9: return 1;
          case  10: return 1;
          case  11: return 1;
          case  12: return 1;
          case  13: return 1;
          case  14: return 1;
          case  15: return 3;
          case  16: return 8;
          case  17: return 3;
          case  18: return 0;
          case  19: return 2;
          case  20: return 4;
          case  21: return 2;
          case  22: return 3;
          case  23: return 1;
          case  24: return 11;
          case  25: return 1;
        }
    }

    @Override
    public String getParamOrVarName(int index) {
        switch (id) {
          // Top-level names of the script: index 0 (the default branch) is BrowserDetect, and the
          // declared functions and global objects follow.
          default: switch (index) {
                     default: return "BrowserDetect";
                     case  1: return "Quirks";
                     case  2: return "Key";
                     case  3: return "Html";
                     case  4: return "Shape";
                     case  5: return "Size";
                     case  6: return "Location";
                     case  7: return "Delegate";
                     case  8: return "hsl_to_rgb";
                     case  9: return "rgb_to_hex";
                   }
          case   1: switch (index) {
                     default: return "x";
                     case  1: return "range";
                   }
          case   2: switch (index) {
                     default: return "x";
                     case  1: return "min";
                     case  2: return "max";
                   }
          case   3: switch (index) {
                     default: return "x1";
                     case  1: return "y1";
                     case  2: return "x2";
                     case  3: return "y2";
                     case  4: return "w";
                     case  5: return "h";
                     case  6: return "dx";
                     case  7: return "dy";
                   }
          case   4: switch (index) {
                     default: return "data";
                     case  1: return "i";
                     case  2: return "dataString";
                     case  3: return "dataProp";
                   }
          case   5: switch (index) {
                     default: return "dataString";
                     case  1: return "index";
                   }
          case   6: switch (index) {
                     default: return "list";
                     case  1: return "i";
                     case  2: return "result";
                   }
          case   7: switch (index) {
                     default: return "browser";
                     case  1: return "version";
                     case  2: return "system";
                   }
          // init and upper have no parameters or locals, so no index is valid and null is
          // returned.
          case   8: return null;
          case   9: return "content";
          case  10: return "content";
          case  11: return "content";
          case  12: return "content";
          case  13: return "content";
          case  14: return "content";
          case  15: switch (index) {
                     default: return "element";
                     case  1: return "style";
                     case  2: return "content";
                   }
          case  16: switch (index) {
                     default: return "ctx";
                     case  1: return "x";
                     case  2: return "y";
                     case  3: return "w";
                     case  4: return "h";
                     case  5: return "margin";
                     case  6: return "r";
                     case  7: return "d";
                   }
          case  17: switch (index) {
                     default: return "clazz";
                     case  1: return "property";
                     case  2: return "upper";
                   }
          case  18: return null;
          case  19: switch (index) {
                     default: return "w";
                     case  1: return "h";
                   }
          case  20: switch (index) {
                     default: return "x";
                     case  1: return "y";
                     case  2: return "w";
                     case  3: return "h";
                   }
          case  21: switch (index) {
                     default: return "x";
                     case  1: return "y";
                   }
          case  22: switch (index) {
                     default: return "obj";
                     case  1: return "func";
                     case  2: return "args";
                   }
          case  23: return "args";
          // hslToRgb's single parameter C is followed by its ten numeric locals.
          case  24: switch (index) {
                     default: return "C";
                     case  1: return "h";
                     case  2: return "s";
                     case  3: return "l";
                     case  4: return "c";
                     case  5: return "h2";
                     case  6: return "x";
                     case  7: return "r";
                     case  8: return "g";
                     case  9: return "b";
                     case 10: return "m";
                   }
          case  25: return "C";
        }
    }

    @Override
    public boolean getParamOrVarConst(int index) {
        // No parameter or variable of any function here is declared const.
        switch (id) {
          default: switch (index) {
                     default: return false;
                     case  1: return false;
                     case  2: return false;
                     case  3: return false;
                     case  4: return false;
                     case  5: return false;
                     case  6: return false;
                     case  7: return false;
                     case  8: return false;
                     case  9: return false;
                   }
          case   1: switch (index) {
                     default: return false;
                     case  1: return false;
                   }
          case   2: switch (index) {
                     default: return false;
                     case  1: return false;
                     case  2: return false;
                   }
          case   3: switch (index) {
                     default: return false;
                     case  1: return false;
                     case  2: return false;
                     case  3: return false;
                     case  4: return false;
                     case  5: return false;
                     case  6: return false;
                     case  7: return false;
                   }
          case   4: switch (index) {
                     default: return false;
                     case  1: return false;
                     case  2: return false;
                     case  3: return false;
                   }
          case   5: switch (index) {
                     default: return false;
                     case  1: return false;
                   }
          case   6: switch (index) {
                     default: return false;
                     case  1: return false;
                     case  2: return false;
                   }
          case   7: switch (index) {
                     default: return false;
                     case  1: return false;
                     case  2: return false;
                   }
          case   8: return false;
          case   9: return false;
          case  10: return false;
          case  11: return false;
          case  12: return false;
          case  13: return false;
          case  14: return false;
          case  15: switch (index) {
                     default: return false;
                     case  1: return false;
                     case  2: return false;
                   }
          case  16: switch (index) {
                     default: return false;
                     case  1: return false;
                     case  2: return false;
                     case  3: return false;
                     case  4: return false;
                     case  5: return false;
                     case  6: return false;
                     case  7: return false;
                   }
          case  17: switch (index) {
                     default: return false;
                     case  1: return false;
                     case  2: return false;
                   }
          case  18: return false;
          case  19: switch (index) {
                     default: return false;
                     case  1: return false;
                   }
          case  20: switch (index) {
                     default: return false;
                     case  1: return false;
                     case  2: return false;
                     case  3: return false;
                   }
          case  21: switch (index) {
                     default: return false;
                     case  1: return false;
                   }
          case  22: switch (index) {
                     default: return false;
                     case  1: return false;
                     case  2: return false;
                   }
          case  23: return false;
          case  24: switch (index) {
                     default: return false;
                     case  1: return false;
                     case  2: return false;
                     case  3: return false;
                     case  4: return false;
                     case  5: return false;
                     case  6: return false;
                     case  7: return false;
                     case  8: return false;
                     case  9: return false;
                     case 10: return false;
                   }
          case  25: return false;
        }
    }

    private static Object runScript(Util_js_1 savedThis, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
        // Registers the script's top-level declarations in scope before any statement runs.
        ScriptRuntime.initScript(savedThis, thisObj, cx, scope, false);
        Scriptable branch2 = scope;

        // top-level function declarations: Size, Location, Delegate, hsl_to_rgb, rgb_to_hex
         {
            // The named function declarations are created first, before any statement, so Location
            // and Delegate already exist when their prototypes are extended near the end. Each of
            // these five gets parentScript pointing back to this script.
            Util_js_1 tmp = new Util_js_1(branch2, cx, 19);
            tmp.parentScript = savedThis;
            OptRuntime.initFunction(tmp, 1, branch2, cx);
        }

         {
            Util_js_1 tmp = new Util_js_1(branch2, cx, 20);
            tmp.parentScript = savedThis;
            OptRuntime.initFunction(tmp, 1, branch2, cx);
        }

         {
            Util_js_1 tmp = new Util_js_1(branch2, cx, 22);
            tmp.parentScript = savedThis;
            OptRuntime.initFunction(tmp, 1, branch2, cx);
        }

         {
            Util_js_1 tmp = new Util_js_1(branch2, cx, 24);
            tmp.parentScript = savedThis;
            OptRuntime.initFunction(tmp, 1, branch2, cx);
        }

         {
            Util_js_1 tmp = new Util_js_1(branch2, cx, 25);
            tmp.parentScript = savedThis;
            OptRuntime.initFunction(tmp, 1, branch2, cx);
        }

 {
 // Math is looked up in scope for each assignment and the new functions become its properties,
 // reachable as Math.wrapAround, Math.clamp and Math.dist_2 wherever that Math object is visible.
 Object branch1 = ScriptRuntime.name(cx, branch2, "Math");
                 {
                    // Each Math member is a new function object of this class whose parentScript
                    // is this script.
                    Util_js_1 tmp0 = new Util_js_1(branch2, cx, 1);
                    tmp0.parentScript = savedThis;
                    ScriptRuntime.setObjectProp(branch1, "wrapAround", tmp0, cx);
                }

 branch1 = ScriptRuntime.name(cx, branch2, "Math");
                 {
                    Util_js_1 tmp1 = new Util_js_1(branch2, cx, 2);
                    tmp1.parentScript = savedThis;
                    ScriptRuntime.setObjectProp(branch1, "clamp", tmp1, cx);
                }

 branch1 = ScriptRuntime.name(cx, branch2, "Math");
                 {
                    Util_js_1 tmp2 = new Util_js_1(branch2, cx, 3);
                    tmp2.parentScript = savedThis;
                    ScriptRuntime.setObjectProp(branch1, "dist_2", tmp2, cx);
                }

        }

 {
// bind finds the scope that holds BrowserDetect, and setName below stores the finished object
// there.
Scriptable t0 = ScriptRuntime.bind(cx, branch2, "BrowserDetect");
            // Property names, matched by position with the values gathered in t2; the two arrays
            // must keep the same length and order, as must the flags array passed with them.
            Object[] t1 = { "searchString", "searchVersion", "dataBrowser", "dataOS", "filterNotAny", "filter", "init", };
            Object[] t2 = new Object[7];
                 {
                    Util_js_1 tmp3 = new Util_js_1(branch2, cx, 4);
                    tmp3.parentScript = savedThis;
                    t2[0] = tmp3;
                }

         {
            Util_js_1 tmp4 = new Util_js_1(branch2, cx, 5);
            tmp4.parentScript = savedThis;
            t2[1] = tmp4;
        }

 // Browser table read by searchString: each entry tests either a navigator string for a subString
 // or a truthy prop, names the result in identity, and may carry versionSearch as the marker
 // searchVersion looks for. The navigator and window values are read once, when the script runs.
 // Order matters because searchString returns the first match, so the last entry is reached only
 // when no earlier one matched.
 t2[2] = OptRuntime.newArrayLiteral(new Object[]
                {ScriptRuntime.newObjectLiteral(new Object[]{"string","subString","identity",},new Object[]{ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, branch2, "navigator"), "userAgent", cx, branch2),"Chrome","Chrome",}, new int[]{0,0,0,}, cx, branch2),
ScriptRuntime.newObjectLiteral(new Object[]{"string","subString","versionSearch","identity",},new Object[]{ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, branch2, "navigator"), "userAgent", cx, branch2),"OmniWeb","OmniWeb/","OmniWeb",}, new int[]{0,0,0,0,}, cx, branch2),
ScriptRuntime.newObjectLiteral(new Object[]{"string","subString","identity","versionSearch",},new Object[]{ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, branch2, "navigator"), "vendor", cx, branch2),"Apple","Safari","Version",}, new int[]{0,0,0,0,}, cx, branch2),
ScriptRuntime.newObjectLiteral(new Object[]{"prop","identity","versionSearch",},new Object[]{ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, branch2, "window"), "opera", cx, branch2),"Opera","Version",}, new int[]{0,0,0,}, cx, branch2),
ScriptRuntime.newObjectLiteral(new Object[]{"string","subString","identity",},new Object[]{ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, branch2, "navigator"), "vendor", cx, branch2),"iCab","iCab",}, new int[]{0,0,0,}, cx, branch2),
ScriptRuntime.newObjectLiteral(new Object[]{"string","subString","identity",},new Object[]{ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, branch2, "navigator"), "vendor", cx, branch2),"KDE","Konqueror",}, new int[]{0,0,0,}, cx, branch2),
ScriptRuntime.newObjectLiteral(new Object[]{"string","subString","identity",},new Object[]{ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, branch2, "navigator"), "userAgent", cx, branch2),"Firefox","Firefox",}, new int[]{0,0,0,}, cx, branch2),
ScriptRuntime.newObjectLiteral(new Object[]{"string","subString","identity",},new Object[]{ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, branch2, "navigator"), "vendor", cx, branch2),"Camino","Camino",}, new int[]{0,0,0,}, cx, branch2),
ScriptRuntime.newObjectLiteral(new Object[]{"string","subString","identity",},new Object[]{ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, branch2, "navigator"), "userAgent", cx, branch2),"Netscape","Netscape",}, new int[]{0,0,0,}, cx, branch2),
ScriptRuntime.newObjectLiteral(new Object[]{"string","subString","identity","versionSearch",},new Object[]{ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, branch2, "navigator"), "userAgent", cx, branch2),"MSIE","Explorer","MSIE",}, new int[]{0,0,0,0,}, cx, branch2),
ScriptRuntime.newObjectLiteral(new Object[]{"string","subString","identity","versionSearch",},new Object[]{ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, branch2, "navigator"), "userAgent", cx, branch2),"Gecko","Mozilla","rv",}, new int[]{0,0,0,0,}, cx, branch2),
}, null, 0, cx, branch2);
 // System table in the same format, read by the second searchString call in init to set system.
 t2[3] = OptRuntime.newArrayLiteral(new Object[]
                {ScriptRuntime.newObjectLiteral(new Object[]{"string","subString","identity",},new Object[]{ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, branch2, "navigator"), "platform", cx, branch2),"Win","Windows",}, new int[]{0,0,0,}, cx, branch2),
ScriptRuntime.newObjectLiteral(new Object[]{"string","subString","identity",},new Object[]{ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, branch2, "navigator"), "platform", cx, branch2),"Mac","Mac",}, new int[]{0,0,0,}, cx, branch2),
ScriptRuntime.newObjectLiteral(new Object[]{"string","subString","identity",},new Object[]{ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, branch2, "navigator"), "userAgent", cx, branch2),"iPhone","iPhone/iPod",}, new int[]{0,0,0,}, cx, branch2),
ScriptRuntime.newObjectLiteral(new Object[]{"string","subString","identity",},new Object[]{ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, branch2, "navigator"), "platform", cx, branch2),"Linux","Linux",}, new int[]{0,0,0,}, cx, branch2),
}, null, 0, cx, branch2);
         {
            Util_js_1 tmp5 = new Util_js_1(branch2, cx, 6);
            tmp5.parentScript = savedThis;
            t2[4] = tmp5;
        }

         {
            Util_js_1 tmp6 = new Util_js_1(branch2, cx, 7);
            tmp6.parentScript = savedThis;
            t2[5] = tmp6;
        }

         {
            Util_js_1 tmp7 = new Util_js_1(branch2, cx, 8);
            tmp7.parentScript = savedThis;
            t2[6] = tmp7;
        }

            // All seven values are in place by now: two search methods, the two tables and three
            // further methods; the literal is built only after every one is ready.
            ScriptRuntime.setName(t0, ScriptRuntime.newObjectLiteral(t1, t2, new int[]{0,0,0,0,0,0,0,}, cx, branch2), cx, branch2, "BrowserDetect");
         }

 // init must run before the Quirks line below, because filter compares against the browser,
 // version and system properties that init stores on BrowserDetect.
 OptRuntime.callProp0(ScriptRuntime.name(cx, branch2, "BrowserDetect"), "init", cx, branch2);
 // Quirks.fullImageShadowSupport is computed once here: filterNotAny gets a list of [browser,
 // version] or [browser, version, system] entries and yields true only if none matches what init
 // detected. The result is a stored boolean, not a function, so it does not follow later changes
 // to BrowserDetect.
 ScriptRuntime.setName(ScriptRuntime.bind(cx, branch2, "Quirks"), ScriptRuntime.newObjectLiteral(new Object[]{"fullImageShadowSupport",}, new Object[]{OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, branch2, "BrowserDetect"), "filterNotAny", cx, branch2), ScriptRuntime.lastStoredScriptable(cx),OptRuntime.newArrayLiteral(new Object[]{OptRuntime.newArrayLiteral(new Object[]{"Firefox",firefox5,}, null, 0, cx, branch2),OptRuntime.newArrayLiteral(new Object[]{"Firefox",firefox7,"Windows",}, null, 0, cx, branch2),OptRuntime.newArrayLiteral(new Object[]{"Firefox",firefox8,"Windows",}, null, 0, cx, branch2),OptRuntime.newArrayLiteral(new Object[]{"Chrome",chrome12,}, null, 0, cx, branch2),OptRuntime.newArrayLiteral(new Object[]{"Chrome",chrome13,}, null, 0, cx, branch2),}, null, 0, cx, branch2), cx, branch2),}, new int[]{0,}, cx, branch2), cx, branch2, "Quirks");
 // Key maps twelve upper-case names to the key-code constants declared at the top of the class, in
 // the same order as the names.
 ScriptRuntime.setName(ScriptRuntime.bind(cx, branch2, "Key"), ScriptRuntime.newObjectLiteral(new Object[]{"LEFT","RIGHT","SPACE","PGUP","PGDOWN","HOME","END","PLUS","PLUS_OPERA","PLUS_JAVA","MINUS","MINUS_JAVA",}, new Object[]{keyLeft,keyRight,keySpace,keyPgUp,keyPgDown,keyHome,keyEnd,keyPlus,keyPlusOpera,keyPlusJava,keyMinus,keyMinusJava,}, new int[]{0,0,0,0,0,0,0,0,0,0,0,0,}, cx, branch2), cx, branch2, "Key");
 {
// Html groups the markup helpers; table, tr, td, underline, bold and italic each call element
// through the global Html name.
Scriptable t9 = ScriptRuntime.bind(cx, branch2, "Html");
            Object[] t10 = { "table", "tr", "td", "underline", "bold", "italic", "element", };
            Object[] t11 = new Object[7];
                 {
                    Util_js_1 tmp9 = new Util_js_1(branch2, cx, 9);
                    tmp9.parentScript = savedThis;
                    t11[0] = tmp9;
                }

         {
            Util_js_1 tmp10 = new Util_js_1(branch2, cx, 10);
            tmp10.parentScript = savedThis;
            t11[1] = tmp10;
        }

         {
            Util_js_1 tmp11 = new Util_js_1(branch2, cx, 11);
            tmp11.parentScript = savedThis;
            t11[2] = tmp11;
        }

         {
            Util_js_1 tmp12 = new Util_js_1(branch2, cx, 12);
            tmp12.parentScript = savedThis;
            t11[3] = tmp12;
        }

         {
            Util_js_1 tmp13 = new Util_js_1(branch2, cx, 13);
            tmp13.parentScript = savedThis;
            t11[4] = tmp13;
        }

         {
            Util_js_1 tmp14 = new Util_js_1(branch2, cx, 14);
            tmp14.parentScript = savedThis;
            t11[5] = tmp14;
        }

         {
            Util_js_1 tmp15 = new Util_js_1(branch2, cx, 15);
            tmp15.parentScript = savedThis;
            t11[6] = tmp15;
        }

            ScriptRuntime.setName(t9, ScriptRuntime.newObjectLiteral(t10, t11, new int[]{0,0,0,0,0,0,0,}, cx, branch2), cx, branch2, "Html");
         }

 {
// Shape has one member, roundedRect, which draws onto a canvas-style context passed in by the
// caller.
Scriptable t16 = ScriptRuntime.bind(cx, branch2, "Shape");
            Object[] t17 = { "roundedRect", };
            Object[] t18 = new Object[1];
                 {
                    Util_js_1 tmp16 = new Util_js_1(branch2, cx, 16);
                    tmp16.parentScript = savedThis;
                    t18[0] = tmp16;
                }

            ScriptRuntime.setName(t16, ScriptRuntime.newObjectLiteral(t17, t18, new int[]{0,}, cx, branch2), cx, branch2, "Shape");
         }

 {
            // extend goes onto Function.prototype, so every function in this scope can call it to
            // inherit from another constructor.
            Object tmp17 = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, branch2, "Function"), "prototype", cx, branch2);
 {
                Util_js_1 tmp18 = new Util_js_1(branch2, cx, 17);
                tmp18.parentScript = savedThis;
                ScriptRuntime.setObjectProp(tmp17, "extend", tmp18, cx);
            }

        }

        {
            // Reads Location.prototype; this works only because the Location declaration was
            // created at the start of runScript.
            Object tmp19 = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, branch2, "Location"), "prototype", cx, branch2);
 {
                Util_js_1 tmp20 = new Util_js_1(branch2, cx, 21);
                tmp20.parentScript = savedThis;
                ScriptRuntime.setObjectProp(tmp19, "contains", tmp20, cx);
            }

        }

        {
            // Same pattern for Delegate. The value of this last assignment is what running the
            // script returns.
            Object tmp21 = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, branch2, "Delegate"), "prototype", cx, branch2);
 {
                Util_js_1 tmp22 = new Util_js_1(branch2, cx, 23);
                tmp22.parentScript = savedThis;
                return ScriptRuntime.setObjectProp(tmp21, "invoke", tmp22, cx);
            }
        }
    }

    // x wrapped into the range [0, range)
    private static Object wrapAround(Util_js_1 savedThis, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
            // Globals such as Math are resolved from the scope the function was created in, at
            // call time, so a replaced Math.floor changes the result.
            Scriptable branch0 = savedThis.getParentScope();
// Missing arguments are padded with undefined, which toNumber turns into NaN, so wrapAround(x)
// alone returns NaN.
if(args.length<2){
         {
            args = ScriptRuntime.padArguments(args, 2);
        }
}

             {
                Object tmp0 = args[0];
                Object tmp1 = args[1];
                // Computes x - floor(x / range) * range. Example: x = -1, range = 5 gives -1 -
                // floor(-0.2) * 5 = -1 + 5 = 4, while x = 7 gives 7 - 1 * 5 = 2. A range of 0
                // makes x / range infinite or NaN, and the result NaN.
                return OptRuntime.wrapDouble(ScriptRuntime.toNumber(tmp0) - ScriptRuntime.toNumber(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, branch0, "Math"), "floor", cx, branch0), ScriptRuntime.lastStoredScriptable(cx),OptRuntime.wrapDouble(ScriptRuntime.toNumber(tmp0) / ScriptRuntime.toNumber(tmp1)), cx, branch0)) * ScriptRuntime.toNumber(tmp1));
            }

    }

    /**
     * Every init method in this class makes this same single call, which sets the function object
     * up in the given scope.
     */
    private final void initWrapAround(Context cx, Scriptable scope) {
        initScriptFunction(cx, scope);
    }

    // x limited to [min, max]
    private static Object clamp(Util_js_1 savedThis, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
            Scriptable branch0 = savedThis.getParentScope();
if(args.length<3){
         {
            args = ScriptRuntime.padArguments(args, 3);
        }
}

             {
                Object tmp0 = args[0];
                Object tmp1 = args[1];
                Object tmp2 = args[2];
                // Compares with JavaScript < semantics: x below min returns min; otherwise max
                // below x returns max, else x. Example: clamp(12, 0, 10) finds 12 < 0 false, then
                // 10 < 12 true, and returns 10. Comparisons with NaN or undefined are false, so x
                // comes back unchanged, and the original objects are returned, so clamp('5', 0,
                // 10) returns the string '5'.
                if(!(ScriptRuntime.cmp_LT(tmp0, tmp1)?Boolean.TRUE:Boolean.FALSE).equals(Boolean.TRUE)) {
                    return (ScriptRuntime.cmp_LT(tmp2, tmp0)?Boolean.TRUE:Boolean.FALSE).equals(Boolean.TRUE)?tmp2:tmp0;
                } else {
                    return tmp1;
                }
            }

    }

    private final void initClamp(Context cx, Scriptable scope) {
        initScriptFunction(cx, scope);
    }

    // squared distance between two points on a w x h area that wraps around at its edges
    private static Object dist2(Util_js_1 savedThis, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
            Scriptable branch0 = savedThis.getParentScope();
if(args.length<6){
         {
            args = ScriptRuntime.padArguments(args, 6);
        }
}

             {
                Object tmp0 = args[0];
                Object tmp1 = args[1];
                Object tmp2 = args[2];
                Object tmp3 = args[3];
                Object tmp4 = args[4];
                Object tmp5 = args[5];
                Object tmp6 = Undefined.instance;
                Object tmp7 = Undefined.instance;
                // dx and dy start as the plain absolute differences of the coordinates.
                tmp6 = OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, branch0, "Math"), "abs", cx, branch0), ScriptRuntime.lastStoredScriptable(cx),OptRuntime.wrapDouble(ScriptRuntime.toNumber(tmp0) - ScriptRuntime.toNumber(tmp2)), cx, branch0);
                tmp7 = OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, branch0, "Math"), "abs", cx, branch0), ScriptRuntime.lastStoredScriptable(cx),OptRuntime.wrapDouble(ScriptRuntime.toNumber(tmp1) - ScriptRuntime.toNumber(tmp3)), cx, branch0);
                // Each difference is replaced by the shorter way round, min(d, size - d). Example:
                // x1 = 1, x2 = 9, w = 10 gives |1 - 9| = 8, then min(8, 10 - 8) = 2.
                tmp6 = OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, branch0, "Math"), "min", cx, branch0), ScriptRuntime.lastStoredScriptable(cx),tmp6,OptRuntime.wrapDouble(ScriptRuntime.toNumber(tmp4) - ScriptRuntime.toNumber(tmp6)), cx, branch0);
                tmp7 = OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, branch0, "Math"), "min", cx, branch0), ScriptRuntime.lastStoredScriptable(cx),tmp7,OptRuntime.wrapDouble(ScriptRuntime.toNumber(tmp5) - ScriptRuntime.toNumber(tmp7)), cx, branch0);
                // Returns dx² + dy² without a square root; with the example above and equal y
                // values the result is 4.
                return OptRuntime.wrapDouble(ScriptRuntime.toNumber(tmp6) * ScriptRuntime.toNumber(tmp6) + ScriptRuntime.toNumber(tmp7) * ScriptRuntime.toNumber(tmp7));
            }

    }

    private final void initDist2(Context cx, Scriptable scope) {
        initScriptFunction(cx, scope);
    }

    // identity of the first entry whose string contains its subString, or whose prop is set
    private static Object searchString(Util_js_1 savedThis, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
            Scriptable branch0 = savedThis.getParentScope();
if(args.length<1){
         {
            args = ScriptRuntime.padArguments(args, 1);
        }
}

             {
                Object tmp0 = args[0];
                double tmp1 = 0.0;
                Object tmp2 = Undefined.instance;
                Object tmp3 = Undefined.instance;
                // Walks data by index, re-reading data.length on each pass; an empty array returns
                // undefined without touching versionSearchString. For example, if the first
                // entry's string lacks its subString and the second's contains it,
                // versionSearchString is set twice and the second identity is returned.
                for(tmp1 = 0.0;tmp1<ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(tmp0, "length", cx, branch0));tmp1++) {
                    tmp2 = ScriptRuntime.getObjectProp(ScriptRuntime.getObjectIndex(tmp0, tmp1, cx), "string", cx, branch0);
                    tmp3 = ScriptRuntime.getObjectProp(ScriptRuntime.getObjectIndex(tmp0, tmp1, cx), "prop", cx, branch0);
                    Object tmp4 = ScriptRuntime.getObjectProp(ScriptRuntime.getObjectIndex(tmp0, tmp1, cx), "versionSearch", cx, branch0);
                    // versionSearch falls back to identity when it is absent or otherwise falsy.
                    if(!ScriptRuntime.toBoolean(tmp4)) {
                        tmp4 = ScriptRuntime.getObjectProp(ScriptRuntime.getObjectIndex(tmp0, tmp1, cx), "identity", cx, branch0);
                    }
                    // Stored on the object searchString was called on, before the match test, so
                    // after the call versionSearchString belongs to the matching entry, or to the
                    // last entry when none matched. searchVersion reads it from there.
                    ScriptRuntime.setObjectProp((Object) thisObj, "versionSearchString", tmp4, cx);
                    // An entry with a truthy string matches when indexOf(subString) is not -1; if
                    // it has a string that does not contain subString, its prop is not consulted
                    // and the loop moves on.
                    if(ScriptRuntime.toBoolean(tmp2)) {
                        if(!ScriptRuntime.eq(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(tmp2, "indexOf", cx, branch0), ScriptRuntime.lastStoredScriptable(cx),ScriptRuntime.getObjectProp(ScriptRuntime.getObjectIndex(tmp0, tmp1, cx), "subString", cx, branch0), cx, branch0), OptRuntime.minusOneObj)) {
                            return ScriptRuntime.getObjectProp(ScriptRuntime.getObjectIndex(tmp0, tmp1, cx), "identity", cx, branch0);
                        }
                    } else if(ScriptRuntime.toBoolean(tmp3)) {
                        return ScriptRuntime.getObjectProp(ScriptRuntime.getObjectIndex(tmp0, tmp1, cx), "identity", cx, branch0);
                    }
                }
                return Undefined.instance;
            }

    }

    private final void initSearchString(Context cx, Scriptable scope) {
        initScriptFunction(cx, scope);
    }

    // version number that follows versionSearchString in dataString
    private static Object searchVersion(Util_js_1 savedThis, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
            Scriptable branch0 = savedThis.getParentScope();
if(args.length<1){
         {
            args = ScriptRuntime.padArguments(args, 1);
        }
}

             {
                Object tmp0 = args[0];
                Object tmp1 = Undefined.instance;
                // Relies on versionSearchString having been set by an earlier searchString call on
                // the same object; dataString must have an indexOf method.
                tmp1 = OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(tmp0, "indexOf", cx, branch0), ScriptRuntime.lastStoredScriptable(cx),ScriptRuntime.getObjectProp(thisObj, "versionSearchString", cx), cx, branch0);
                if(!ScriptRuntime.eq(tmp1, OptRuntime.minusOneObj)) {
                    // Parses from one character past the end of the marker, skipping a single
                    // separator. Example: dataString 'Foo/5.1 x' with marker 'Foo' gives index 0,
                    // start 0 + 3 + 1 = 4, substring '5.1 x', and parseFloat yields 5.1.
                    return OptRuntime.callName(new Object[]{OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(tmp0, "substring", cx, branch0), ScriptRuntime.lastStoredScriptable(cx),OptRuntime.add(ScriptRuntime.add(tmp1, ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj, "versionSearchString", cx), "length", cx, branch0), cx), 1.0), cx, branch0),}, "parseFloat", cx, branch0);
                }
                // A marker that is not present gives undefined, which init treats as no version.
                return Undefined.instance;
            }

    }

    private final void initSearchVersion(Context cx, Scriptable scope) {
        initScriptFunction(cx, scope);
    }

    // true when none of the [browser, version, system] entries matches the detected environment
    private static Object filterNotAny(Util_js_1 savedThis, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
            Scriptable branch0 = savedThis.getParentScope();
if(args.length<1){
         {
            args = ScriptRuntime.padArguments(args, 1);
        }
}

             {
                Object tmp0 = args[0];
                double tmp1 = 0.0;
                Object tmp2 = Undefined.instance;
                tmp2 = Boolean.FALSE;
                loop:
                for(tmp1 = 0.0;tmp1<ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(tmp0, "length", cx, branch0));tmp1++) {
                    Object tmp3 = tmp2;
                    // filter is called only while no earlier entry has matched; it is looked up on
                    // the object filterNotAny was called on, with elements 0, 1 and 2 of the entry
                    // as browser, version and system.
                    if(!ScriptRuntime.toBoolean(tmp3)) {
                        tmp3 = OptRuntime.callN(ScriptRuntime.getPropFunctionAndThis(thisObj, "filter", cx, branch0), ScriptRuntime.lastStoredScriptable(cx),new Object[]{ScriptRuntime.getObjectIndex(ScriptRuntime.getObjectIndex(tmp0, tmp1, cx), 0.0, cx),ScriptRuntime.getObjectIndex(ScriptRuntime.getObjectIndex(tmp0, tmp1, cx), 1.0, cx),ScriptRuntime.getObjectIndex(ScriptRuntime.getObjectIndex(tmp0, tmp1, cx), 2.0, cx),}, cx, branch0);
                    }
                    tmp2 = tmp3;
                    if(ScriptRuntime.toBoolean(tmp2)) {
                        // Stops at the first match; later entries are never evaluated.
                        break loop;
                    }
                }
                // Negates the truthiness of the last result into a Boolean: any match gives false,
                // no match gives true.
                return (ScriptRuntime.toBoolean(tmp2)?Boolean.TRUE:Boolean.FALSE).equals(Boolean.TRUE)?Boolean.FALSE:Boolean.TRUE;
            }

    }

    private final void initFilterNotAny(Context cx, Scriptable scope) {
        initScriptFunction(cx, scope);
    }

    // whether the detected browser, version and system all equal the given ones
    private static Object filter(Util_js_1 savedThis, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
            Scriptable branch0 = savedThis.getParentScope();
if(args.length<3){
         {
            args = ScriptRuntime.padArguments(args, 3);
        }
}

             {
                Object tmp0 = args[0];
                Object tmp1 = args[1];
                Object tmp2 = args[2];
                // Uses loose equality (==), so a version stored as the number 5 equals both 5 and
                // '5'. The three tests short-circuit left to right and the result is always a
                // Boolean.
                return (ScriptRuntime.eq(ScriptRuntime.getObjectProp(thisObj, "browser", cx), tmp0)?Boolean.TRUE:Boolean.FALSE).equals(Boolean.TRUE) && (ScriptRuntime.eq(ScriptRuntime.getObjectProp(thisObj, "version", cx), tmp1)?Boolean.TRUE:Boolean.FALSE).equals(Boolean.TRUE) && (ScriptRuntime.eq(ScriptRuntime.getObjectProp(thisObj, "system", cx), tmp2)?Boolean.TRUE:Boolean.FALSE).equals(Boolean.TRUE)?Boolean.TRUE:Boolean.FALSE;
            }

    }

    private final void initFilter(Context cx, Scriptable scope) {
        initScriptFunction(cx, scope);
    }

    // detects browser, version and system, falling back to "unknown"
    private static Object init(Util_js_1 savedThis, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
            Scriptable branch0 = savedThis.getParentScope();
             {
                // Browser first: searchString over dataBrowser returns an identity and, as a side
                // effect, sets versionSearchString for the version step below. A falsy result
                // becomes 'unknown'.
                Object tmp0 = OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(thisObj, "searchString", cx, branch0), ScriptRuntime.lastStoredScriptable(cx),ScriptRuntime.getObjectProp(thisObj, "dataBrowser", cx), cx, branch0);
                if(!ScriptRuntime.toBoolean(tmp0)) {
                    tmp0 = "unknown";
                }
                ScriptRuntime.setObjectProp((Object) thisObj, "browser", tmp0, cx);
            }

             {
                // Version is searched in navigator.userAgent, then in navigator.appVersion. Any
                // falsy outcome, including undefined and a parsed 0 or NaN, ends as 'unknown'.
                Object tmp1 = OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(thisObj, "searchVersion", cx, branch0), ScriptRuntime.lastStoredScriptable(cx),ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, branch0, "navigator"), "userAgent", cx, branch0), cx, branch0);
                if(!ScriptRuntime.toBoolean(tmp1)) {
                    tmp1 = OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(thisObj, "searchVersion", cx, branch0), ScriptRuntime.lastStoredScriptable(cx),ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, branch0, "navigator"), "appVersion", cx, branch0), cx, branch0);
                    if(!ScriptRuntime.toBoolean(tmp1)) {
                        tmp1 = "unknown";
                    }
                }
                ScriptRuntime.setObjectProp((Object) thisObj, "version", tmp1, cx);
            }

             {
                // System last: this second searchString call overwrites versionSearchString, which
                // is why the version step has to come before it.
                Object tmp2 = OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(thisObj, "searchString", cx, branch0), ScriptRuntime.lastStoredScriptable(cx),ScriptRuntime.getObjectProp(thisObj, "dataOS", cx), cx, branch0);
                if(!ScriptRuntime.toBoolean(tmp2)) {
                    tmp2 = "unknown";
                }
                ScriptRuntime.setObjectProp((Object) thisObj, "system", tmp2, cx);
            }

            return Undefined.instance;
    }

    private final void initInit(Context cx, Scriptable scope) {
        initScriptFunction(cx, scope);
    }

    private static Object table(Util_js_1 savedThis, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
            Scriptable branch0 = savedThis.getParentScope();
if(args.length<1){
         {
            args = ScriptRuntime.padArguments(args, 1);
        }
}

             {
                Object tmp0 = args[0];
                // Calls element through the global Html object rather than this, so it works even
                // when table is taken off Html; a function passed as content is evaluated inside
                // element.
                return OptRuntime.callN(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, branch0, "Html"), "element", cx, branch0), ScriptRuntime.lastStoredScriptable(cx),new Object[]{"table","display:table;width:100%",tmp0,}, cx, branch0);
            }

    }

    private final void initTable(Context cx, Scriptable scope) {
        initScriptFunction(cx, scope);
    }

    private static Object tr(Util_js_1 savedThis, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
            Scriptable branch0 = savedThis.getParentScope();
if(args.length<1){
         {
            args = ScriptRuntime.padArguments(args, 1);
        }
}

             {
                Object tmp0 = args[0];
                // Row wrapper built the same way as table, with a table-row display style.
                return OptRuntime.callN(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, branch0, "Html"), "element", cx, branch0), ScriptRuntime.lastStoredScriptable(cx),new Object[]{"tr","display:table-row",tmp0,}, cx, branch0);
            }

    }

    private final void initTr(Context cx, Scriptable scope) {
        initScriptFunction(cx, scope);
    }

    private static Object td(Util_js_1 savedThis, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
            Scriptable branch0 = savedThis.getParentScope();
if(args.length<1){
         {
            args = ScriptRuntime.padArguments(args, 1);
        }
}

             {
                Object tmp0 = args[0];
                // Cell wrapper; each cell gets a dotted border and small horizontal padding in its
                // inline style.
                return OptRuntime.callN(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, branch0, "Html"), "element", cx, branch0), ScriptRuntime.lastStoredScriptable(cx),new Object[]{"td","display:table-cell;border:dotted 1px;padding:0px 2px",tmp0,}, cx, branch0);
            }

    }

    private final void initTd(Context cx, Scriptable scope) {
        initScriptFunction(cx, scope);
    }

    private static Object underline(Util_js_1 savedThis, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
            Scriptable branch0 = savedThis.getParentScope();
if(args.length<1){
         {
            args = ScriptRuntime.padArguments(args, 1);
        }
}

             {
                Object tmp0 = args[0];
                // Underlined block: a p element with a text-decoration style.
                return OptRuntime.callN(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, branch0, "Html"), "element", cx, branch0), ScriptRuntime.lastStoredScriptable(cx),new Object[]{"p","text-decoration:underline",tmp0,}, cx, branch0);
            }

    }

    private final void initUnderline(Context cx, Scriptable scope) {
        initScriptFunction(cx, scope);
    }

    private static Object bold(Util_js_1 savedThis, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
            Scriptable branch0 = savedThis.getParentScope();
if(args.length<1){
         {
            args = ScriptRuntime.padArguments(args, 1);
        }
}

             {
                Object tmp0 = args[0];
                // Bold block: a p element with a font-weight style.
                return OptRuntime.callN(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, branch0, "Html"), "element", cx, branch0), ScriptRuntime.lastStoredScriptable(cx),new Object[]{"p","font-weight:bold",tmp0,}, cx, branch0);
            }

    }

    private final void initBold(Context cx, Scriptable scope) {
        initScriptFunction(cx, scope);
    }

    private static Object italic(Util_js_1 savedThis, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
            Scriptable branch0 = savedThis.getParentScope();
if(args.length<1){
         {
            args = ScriptRuntime.padArguments(args, 1);
        }
}

             {
                Object tmp0 = args[0];
                // Italic text still uses a p element but with display:inline, so it can sit within
                // a line.
                return OptRuntime.callN(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, branch0, "Html"), "element", cx, branch0), ScriptRuntime.lastStoredScriptable(cx),new Object[]{"p","display:inline;font-style:italic",tmp0,}, cx, branch0);
            }

    }

    private final void initItalic(Context cx, Scriptable scope) {
        initScriptFunction(cx, scope);
    }

    // wraps content, or the result of calling it when it is a function, in a styled tag
    private static Object element(Util_js_1 savedThis, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
            Scriptable branch0 = savedThis.getParentScope();
if(args.length<3){
         {
            args = ScriptRuntime.padArguments(args, 3);
        }
}

             {
                Object tmp0 = args[0];
                Object tmp1 = args[1];
                Object tmp2 = args[2];
                // Concatenates with JavaScript +, so every part is turned into a string. Example:
                // element('p', 'font-weight:bold', 'hi') yields <p
                // style="font-weight:bold">hi</p>. When typeof content is 'function' it is called
                // with no arguments and its return value is inserted; any other value, including
                // undefined, is inserted as it converts to a string.
                return ScriptRuntime.add(ScriptRuntime.add(ScriptRuntime.add(ScriptRuntime.add(ScriptRuntime.add(ScriptRuntime.add(ScriptRuntime.add((Object) ScriptRuntime.add("<", tmp0), " style=\""), tmp1, cx), "\">"), (ScriptRuntime.eq(ScriptRuntime.typeof(tmp2), "function")?Boolean.TRUE:Boolean.FALSE).equals(Boolean.TRUE) ? OptRuntime.call0(ScriptRuntime.getValueFunctionAndThis(tmp2, cx), ScriptRuntime.lastStoredScriptable(cx), cx, branch0) : tmp2, cx), "</"), tmp0, cx), ">");
            }

    }

    private final void initElement(Context cx, Scriptable scope) {
        initScriptFunction(cx, scope);
    }

    // adds a rounded rectangle path with corner radius r, inset by margin
    private static Object roundedRect(Util_js_1 savedThis, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
            Scriptable branch0 = savedThis.getParentScope();
// Padding to seven means a call without margin or r passes undefined, and the coordinates computed
// from it become NaN.
if(args.length<7){
         {
            args = ScriptRuntime.padArguments(args, 7);
        }
}

             {
                Object tmp0 = args[0];
                Object tmp1 = args[1];
                Object tmp2 = args[2];
                Object tmp3 = args[3];
                Object tmp4 = args[4];
                Object tmp5 = args[5];
                Object tmp6 = args[6];
                double tmp7 = 0.0;
                // Quarter turn, π/2, the angle unit for the four corner arcs.
                tmp7 = 0.5 * ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, branch0, "Math"), "PI", cx, branch0));
                // Starts a new path on ctx; the method neither closes, fills nor strokes it, which
                // is left to the caller.
                OptRuntime.callProp0(tmp0, "beginPath", cx, branch0);
                // Begins on the top edge just right of the top-left corner, at (x + r + margin, y
                // + margin). Sums use JavaScript +, so numeric arguments are required; a string x
                // would be concatenated instead.
                OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(tmp0, "moveTo", cx, branch0), ScriptRuntime.lastStoredScriptable(cx),ScriptRuntime.add(ScriptRuntime.add(tmp1, tmp6, cx), tmp5, cx),ScriptRuntime.add(tmp2, tmp5, cx), cx, branch0);
                // Top edge, ending where the top-right corner begins.
                OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(tmp0, "lineTo", cx, branch0), ScriptRuntime.lastStoredScriptable(cx),OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.add(tmp1, tmp3, cx)) - ScriptRuntime.toNumber(tmp6) - ScriptRuntime.toNumber(tmp5)),ScriptRuntime.add(tmp2, tmp5, cx), cx, branch0);
                // Top-right corner: arc centred at (x + w - r - margin, y + r + margin) from -π/2
                // to 0, clockwise since the last argument is false.
                OptRuntime.callN(ScriptRuntime.getPropFunctionAndThis(tmp0, "arc", cx, branch0), ScriptRuntime.lastStoredScriptable(cx),new Object[]{OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.add(tmp1, tmp3, cx)) - ScriptRuntime.toNumber(tmp6) - ScriptRuntime.toNumber(tmp5)),ScriptRuntime.add(ScriptRuntime.add(tmp2, tmp6, cx), tmp5, cx),tmp6,OptRuntime.wrapDouble(-ScriptRuntime.toNumber(OptRuntime.wrapDouble(tmp7))),OptRuntime.zeroObj,Boolean.FALSE,}, cx, branch0);
                // Right edge down to the start of the bottom-right corner.
                OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(tmp0, "lineTo", cx, branch0), ScriptRuntime.lastStoredScriptable(cx),OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.add(tmp1, tmp3, cx)) - ScriptRuntime.toNumber(tmp5)),OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.add(tmp2, tmp4, cx)) - ScriptRuntime.toNumber(tmp6) - ScriptRuntime.toNumber(tmp5)), cx, branch0);
                // Bottom-right corner from 0 to π/2 around (x + w - r - margin, y + h - r -
                // margin).
                OptRuntime.callN(ScriptRuntime.getPropFunctionAndThis(tmp0, "arc", cx, branch0), ScriptRuntime.lastStoredScriptable(cx),new Object[]{OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.add(tmp1, tmp3, cx)) - ScriptRuntime.toNumber(tmp6) - ScriptRuntime.toNumber(tmp5)),OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.add(tmp2, tmp4, cx)) - ScriptRuntime.toNumber(tmp6) - ScriptRuntime.toNumber(tmp5)),tmp6,OptRuntime.zeroObj,OptRuntime.wrapDouble(tmp7),Boolean.FALSE,}, cx, branch0);
                // Bottom edge leftwards to the start of the bottom-left corner.
                OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(tmp0, "lineTo", cx, branch0), ScriptRuntime.lastStoredScriptable(cx),ScriptRuntime.add(ScriptRuntime.add(tmp1, tmp6, cx), tmp5, cx),OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.add(tmp2, tmp4, cx)) - ScriptRuntime.toNumber(tmp5)), cx, branch0);
                // Bottom-left corner from π/2 to π around (x + r + margin, y + h - r - margin).
                OptRuntime.callN(ScriptRuntime.getPropFunctionAndThis(tmp0, "arc", cx, branch0), ScriptRuntime.lastStoredScriptable(cx),new Object[]{ScriptRuntime.add(ScriptRuntime.add(tmp1, tmp6, cx), tmp5, cx),OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.add(tmp2, tmp4, cx)) - ScriptRuntime.toNumber(tmp6) - ScriptRuntime.toNumber(tmp5)),tmp6,OptRuntime.wrapDouble(tmp7),OptRuntime.wrapDouble(2.0 * tmp7),Boolean.FALSE,}, cx, branch0);
                // Left edge up to the start of the top-left corner.
                OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(tmp0, "lineTo", cx, branch0), ScriptRuntime.lastStoredScriptable(cx),ScriptRuntime.add(tmp1, tmp5, cx),ScriptRuntime.add(ScriptRuntime.add(tmp2, tmp6, cx), tmp5, cx), cx, branch0);
                // Top-left corner from π to 3π/2, ending where the path began. Example: x = y = 0,
                // w = 100, h = 50, margin = 5, r = 10 starts at (15, 5), runs to (85, 5), and puts
                // the corner centres at (85, 15), (85, 35), (15, 35) and (15, 15).
                OptRuntime.callN(ScriptRuntime.getPropFunctionAndThis(tmp0, "arc", cx, branch0), ScriptRuntime.lastStoredScriptable(cx),new Object[]{ScriptRuntime.add(ScriptRuntime.add(tmp1, tmp6, cx), tmp5, cx),ScriptRuntime.add(ScriptRuntime.add(tmp2, tmp6, cx), tmp5, cx),tmp6,OptRuntime.wrapDouble(2.0 * tmp7),OptRuntime.wrapDouble(3.0 * tmp7),Boolean.FALSE,}, cx, branch0);
            }

            // Returns undefined; all effects are on ctx.
            return Undefined.instance;
    }

    private final void initRoundedRect(Context cx, Scriptable scope) {
        initScriptFunction(cx, scope);
    }

    // copies clazz's prototype members into this prototype and adds upper() to run clazz's constructor
    private static Object extend(Util_js_1 savedThis, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
            // Runs with an activation object because the nested upper function created below must
            // still see clazz after extend returns. The activation is entered here and left in the
            // finally block, even if copying throws.
            Scriptable branch0 = ScriptRuntime.createFunctionActivation(savedThis, savedThis.getParentScope(), args);
            ScriptRuntime.enterActivationFunction(cx, branch0);
            try{
 // The var property starts as undefined before the loop assigns it.
 ScriptRuntime.setName(ScriptRuntime.bind(cx, branch0, "property"), ScriptRuntime.name(cx, branch0, "undefined"), cx, branch0, "property");
                 {
                    Object tmp1 = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, branch0, "clazz"), "prototype", cx, branch0);
 // for-in over clazz.prototype: each enumerated key is assigned to property, then that member is
 // copied onto this.prototype, where this is the function extend was called on. Same-named members
 // already there are overwritten.
 Object branch2 = ScriptRuntime.enumInit(tmp1, cx, 0);
                    while(ScriptRuntime.toBoolean(ScriptRuntime.enumNext(branch2))) {
                        ScriptRuntime.setName(ScriptRuntime.bind(cx, branch0, "property"), ScriptRuntime.enumId(branch2, cx), cx, branch0, "property");
                         {
                            // Reads clazz.prototype afresh and indexes with the current key;
                            // object values are assigned by reference, so they are shared between
                            // the two prototypes.
                            ScriptRuntime.setObjectElem(ScriptRuntime.getObjectProp(thisObj, "prototype", cx), ScriptRuntime.name(cx, branch0, "property"), ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, branch0, "clazz"), "prototype", cx, branch0), ScriptRuntime.name(cx, branch0, "property"), cx, branch0), cx);
                        }

                    }

                }

 {
                    // bind locates the activation holding the local upper, so setName writes the
                    // closure there and not into a global.
                    Scriptable tmp2 = ScriptRuntime.bind(cx, branch0, "upper");
                     {
                        // Creates upper as a closure over this activation, so each extend call
                        // gets its own upper bound to its own clazz.
                        Util_js_1 tmp3 = new Util_js_1(branch0, cx, 18);
                        // upper shares the top-level script link of the extend instance, not the
                        // extend instance itself.
                        tmp3.parentScript = savedThis.parentScript;
                        ScriptRuntime.setName(tmp2, tmp3, cx, branch0, "upper");
                    }

                }

 // Installed after the copy loop, so an upper copied from clazz.prototype is replaced by the one
 // bound to clazz. Example: after B.extend(A), a B constructor calling this.upper(1) runs A on the
 // same object with the argument 1.
 ScriptRuntime.setObjectProp(ScriptRuntime.getObjectProp(thisObj, "prototype", cx), "upper", ScriptRuntime.name(cx, branch0, "upper"), cx);
                return Undefined.instance;
            }
            finally {
                ScriptRuntime.exitActivationFunction(cx);
            }
    }

    private final void initExtend(Context cx, Scriptable scope) {
        initScriptFunction(cx, scope);
    }

    // runs clazz's constructor on this object, exposing clazz's own upper() meanwhile
    private static Object upper(Util_js_1 savedThis, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
            // Needs an activation object so that clazz and arguments resolve: clazz from the
            // enclosing extend activation, arguments from this call.
            Scriptable branch0 = ScriptRuntime.createFunctionActivation(savedThis, savedThis.getParentScope(), args);
            ScriptRuntime.enterActivationFunction(cx, branch0);
            try{
// If clazz's own prototype has an upper, because clazz itself extended something, that upper is
// set as an own property of this while clazz runs, so a this.upper call inside clazz reaches
// clazz's parent rather than this same function again. getObjectPropNoWarn reads it without a
// warning when it is absent.
if(ScriptRuntime.toBoolean(ScriptRuntime.getObjectPropNoWarn(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, branch0, "clazz"), "prototype", cx, branch0), "upper", cx))) {
                     {
                        ScriptRuntime.setObjectProp((Object) thisObj, "upper", ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, branch0, "clazz"), "prototype", cx, branch0), "upper", cx, branch0), cx);
                    }

                }

 // Runs clazz as a plain function on this with the arguments upper received, so clazz initialises
 // the object being constructed.
 OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, branch0, "clazz"), "apply", cx, branch0), ScriptRuntime.lastStoredScriptable(cx),thisObj,ScriptRuntime.name(cx, branch0, "arguments"), cx, branch0);
 // Removing the own upper makes this.upper resolve through the prototype chain again.
 ScriptRuntime.delete(thisObj, "upper", cx);
                return Undefined.instance;
            }
            finally {
                ScriptRuntime.exitActivationFunction(cx);
            }
    }

    private final void initUpper(Context cx, Scriptable scope) {
        initScriptFunction(cx, scope);
    }

    private static Object size(Util_js_1 savedThis, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
            Scriptable branch0 = savedThis.getParentScope();
if(args.length<2){
         {
            args = ScriptRuntime.padArguments(args, 2);
        }
}

             {
                Object tmp0 = args[0];
                Object tmp1 = args[1];
                // Constructor body: stores w and h on the new object.
                ScriptRuntime.setObjectProp((Object) thisObj, "w", tmp0, cx);
                ScriptRuntime.setObjectProp((Object) thisObj, "h", tmp1, cx);
                return Undefined.instance;
            }

    }

    private final void initSize(Context cx, Scriptable scope) {
        initScriptFunction(cx, scope);
    }

    private static Object location(Util_js_1 savedThis, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
            Scriptable branch0 = savedThis.getParentScope();
if(args.length<4){
         {
            args = ScriptRuntime.padArguments(args, 4);
        }
}

             {
                Object tmp0 = args[0];
                Object tmp1 = args[1];
                Object tmp2 = args[2];
                Object tmp3 = args[3];
                // Constructor body: stores the rectangle's origin x, y with its width w and height
                // h.
                ScriptRuntime.setObjectProp((Object) thisObj, "x", tmp0, cx);
                ScriptRuntime.setObjectProp((Object) thisObj, "y", tmp1, cx);
                ScriptRuntime.setObjectProp((Object) thisObj, "w", tmp2, cx);
                ScriptRuntime.setObjectProp((Object) thisObj, "h", tmp3, cx);
                return Undefined.instance;
            }

    }

    private final void initLocation(Context cx, Scriptable scope) {
        initScriptFunction(cx, scope);
    }

    // whether (x, y) lies inside this location's rectangle
    private static Object contains(Util_js_1 savedThis, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
            Scriptable branch0 = savedThis.getParentScope();
if(args.length<2){
         {
            args = ScriptRuntime.padArguments(args, 2);
        }
}

             {
                Object tmp0 = args[0];
                Object tmp1 = args[1];
 // Four tests chained like &&, each run only if the one before held: x <= px, px < x + w, y <= py,
 // py < y + h. The first false result is the one returned.
 Object branch1 = (ScriptRuntime.cmp_LE(ScriptRuntime.getObjectProp(thisObj, "x", cx), tmp0)?Boolean.TRUE:Boolean.FALSE);
                if(ScriptRuntime.toBoolean(branch1)) {
                     {
                        // Right and bottom edges are excluded. Example: for Location(0, 0, 10,
                        // 10), contains(9, 5) is true but contains(10, 5) is false because 10 < 0
                        // + 10 fails.
                        branch1 = (ScriptRuntime.cmp_LT(tmp0, ScriptRuntime.add(ScriptRuntime.getObjectProp(thisObj, "x", cx), ScriptRuntime.getObjectProp(thisObj, "w", cx), cx))?Boolean.TRUE:Boolean.FALSE);
                    }

                    if(ScriptRuntime.toBoolean(branch1)) {
                         {
                            branch1 = (ScriptRuntime.cmp_LE(ScriptRuntime.getObjectProp(thisObj, "y", cx), tmp1)?Boolean.TRUE:Boolean.FALSE);
                        }

                        if(ScriptRuntime.toBoolean(branch1)) {
                             {
                                branch1 = (ScriptRuntime.cmp_LT(tmp1, ScriptRuntime.add(ScriptRuntime.getObjectProp(thisObj, "y", cx), ScriptRuntime.getObjectProp(thisObj, "h", cx), cx))?Boolean.TRUE:Boolean.FALSE);
                            }

                        }

                    }

                }

                // A Boolean is returned on every path.
                return branch1;
            }

    }

    private final void initContains(Context cx, Scriptable scope) {
        initScriptFunction(cx, scope);
    }

    private static Object delegate(Util_js_1 savedThis, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
            Scriptable branch0 = savedThis.getParentScope();
if(args.length<3){
         {
            args = ScriptRuntime.padArguments(args, 3);
        }
}

             {
                Object tmp0 = args[0];
                Object tmp1 = args[1];
                Object tmp2 = args[2];
                // Constructor body: records the target object, the function and the default
                // argument array for invoke.
                ScriptRuntime.setObjectProp((Object) thisObj, "obj", tmp0, cx);
                ScriptRuntime.setObjectProp((Object) thisObj, "func", tmp1, cx);
                ScriptRuntime.setObjectProp((Object) thisObj, "args", tmp2, cx);
                return Undefined.instance;
            }

    }

    private final void initDelegate(Context cx, Scriptable scope) {
        initScriptFunction(cx, scope);
    }

    // calls func on obj with the given arguments, or with the stored ones when none are given
    private static Object invoke(Util_js_1 savedThis, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
            Scriptable branch0 = savedThis.getParentScope();
// Padding ensures args[0] exists; a call with no arguments behaves like passing undefined and uses
// the stored args.
if(args.length<1){
         {
            args = ScriptRuntime.padArguments(args, 1);
        }
}

             {
                Object tmp0 = args[0];
                // A falsy argument (undefined, null, 0, empty string) selects the stored args;
                // anything else is passed to apply as the argument list. Example: with new
                // Delegate(o, f, [1, 2]), invoke() calls f on o with 1, 2, and invoke([3]) calls
                // it with 3.
                if(!ScriptRuntime.toBoolean(tmp0)) {
                     {
                        OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(thisObj, "func", cx), "apply", cx, branch0), ScriptRuntime.lastStoredScriptable(cx),ScriptRuntime.getObjectProp(thisObj, "obj", cx),ScriptRuntime.getObjectProp(thisObj, "args", cx), cx, branch0);
                    }

                } else {
                     {
                        OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(thisObj, "func", cx), "apply", cx, branch0), ScriptRuntime.lastStoredScriptable(cx),ScriptRuntime.getObjectProp(thisObj, "obj", cx),tmp0, cx, branch0);
                    }

                }

                // The value returned by func is discarded; invoke returns undefined.
                return Undefined.instance;
            }

    }

    private final void initInvoke(Context cx, Scriptable scope) {
        initScriptFunction(cx, scope);
    }

    // converts [hue, saturation %, lightness %] into [r, g, b] in 0..255
    private static Object hslToRgb(Util_js_1 savedThis, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
            Scriptable branch0 = savedThis.getParentScope();
if(args.length<1){
         {
            args = ScriptRuntime.padArguments(args, 1);
        }
}

             {
                Object tmp0 = args[0];
                Object tmp1 = Undefined.instance;
                double tmp2 = 0.0;
                double tmp3 = 0.0;
                double tmp4 = 0.0;
                double tmp5 = 0.0;
                double tmp6 = 0.0;
                double tmp7 = 0.0;
                double tmp8 = 0.0;
                double tmp9 = 0.0;
                double tmp10 = 0.0;
                // The hue in degrees is taken as is; saturation and lightness are divided by 100,
                // turning percentages into fractions.
                tmp1 = ScriptRuntime.getObjectIndex(tmp0, 0.0, cx);
                tmp3 = ScriptRuntime.toNumber(ScriptRuntime.getObjectIndex(tmp0, 1.0, cx)) / 100.0;
                tmp4 = ScriptRuntime.toNumber(ScriptRuntime.getObjectIndex(tmp0, 2.0, cx)) / 100.0;
                // Chroma c = (1 - |2l - 1|) * s, largest at l = 0.5.
                tmp5 = ((1.0 - ScriptRuntime.toNumber(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, branch0, "Math"), "abs", cx, branch0), ScriptRuntime.lastStoredScriptable(cx),OptRuntime.wrapDouble(2.0 * tmp4 - 1.0), cx, branch0))) * tmp3);
                // h2 is the hue in 60-degree units.
                tmp8 = ScriptRuntime.toNumber(tmp1) / 60.0;
                // x = c * (1 - |h2 mod 2 - 1|), the second-largest component. Java's % on doubles
                // keeps the sign of h2, as JavaScript's does.
                tmp9 = tmp5 * (1.0 - ScriptRuntime.toNumber(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, branch0, "Math"), "abs", cx, branch0), ScriptRuntime.lastStoredScriptable(cx),OptRuntime.wrapDouble(tmp8 % 2.0 - 1.0), cx, branch0)));
 {
// shallowEq compares the Double from Math.floor with the Integer constants by numeric value.
Object t0 = OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, branch0, "Math"), "floor", cx, branch0), ScriptRuntime.lastStoredScriptable(cx),OptRuntime.wrapDouble(tmp8), cx, branch0);
                    // sector of the hue circle, 60 degrees each
                    if(!ScriptRuntime.shallowEq(OptRuntime.zeroObj, t0)) {
                        // Sectors 0 to 5 each place c, x and 0 on r, g, b in a different order,
                        // for example sector 0 gives (c, x, 0) and sector 2 gives (0, c, x).
                        if(!ScriptRuntime.shallowEq(OptRuntime.oneObj, t0)) {
                            if(!ScriptRuntime.shallowEq(sector2, t0)) {
                                if(!ScriptRuntime.shallowEq(sector3, t0)) {
                                    if(!ScriptRuntime.shallowEq(sector4, t0)) {
                                        // Sector 5 is matched through firefox5, whose value is 5.
                                        if(!ScriptRuntime.shallowEq(firefox5, t0)) {
                                             {
                                                // Any other sector, such as 6 for a hue of 360 or a
                                                // negative one for negative hues, leaves r, g and b
                                                // at 0, so only the lightness offset remains.
                                                tmp6 = 0.0;
                                                tmp7 = 0.0;
                                                tmp10 = 0.0;
                                            }

                                        } else {
                                             {
                                                tmp6 = tmp5;
                                                tmp7 = 0.0;
                                                tmp10 = tmp9;
                                            }

                                        }

                                    } else {
                                         {
                                            tmp6 = tmp9;
                                            tmp7 = 0.0;
                                            tmp10 = tmp5;
                                        }

                                    }

                                } else {
                                     {
                                        tmp6 = 0.0;
                                        tmp7 = tmp9;
                                        tmp10 = tmp5;
                                    }

                                }

                            } else {
                                 {
                                    tmp6 = 0.0;
                                    tmp7 = tmp5;
                                    tmp10 = tmp9;
                                }

                            }

                        } else {
                             {
                                tmp6 = tmp9;
                                tmp7 = tmp5;
                                tmp10 = 0.0;
                            }

                        }

                    } else {
                         {
                            tmp6 = tmp5;
                            tmp7 = tmp9;
                            tmp10 = 0.0;
                        }

                    }

                }

 // m = l - c / 2 lifts all three channels to the requested lightness.
 tmp2 = tmp4 - 0.5 * tmp5;
                // Each channel becomes floor(0.999 + 255 * (channel + m)), which rounds up any
                // fraction of at least 0.001. Example: [120, 100, 50] gives s = 1, l = 0.5, c = 1,
                // h2 = 2, x = 0, sector 2 so (0, 1, 0), m = 0, and the result [0, 255, 0].
                return OptRuntime.newArrayLiteral(new Object[]
                {OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, branch0, "Math"), "floor", cx, branch0), ScriptRuntime.lastStoredScriptable(cx),OptRuntime.wrapDouble(0.999 + 255.0 * (tmp6 + tmp2)), cx, branch0),
OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, branch0, "Math"), "floor", cx, branch0), ScriptRuntime.lastStoredScriptable(cx),OptRuntime.wrapDouble(0.999 + 255.0 * (tmp7 + tmp2)), cx, branch0),
OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, branch0, "Math"), "floor", cx, branch0), ScriptRuntime.lastStoredScriptable(cx),OptRuntime.wrapDouble(0.999 + 255.0 * (tmp10 + tmp2)), cx, branch0),
}, null, 0, cx, branch0);
            }

    }

    private final void initHslToRgb(Context cx, Scriptable scope) {
        initScriptFunction(cx, scope);
    }

    // formats [r, g, b] as "#rrggbb" through the INT_TO_HEX table
    private static Object rgbToHex(Util_js_1 savedThis, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
            Scriptable branch0 = savedThis.getParentScope();
if(args.length<1){
         {
            args = ScriptRuntime.padArguments(args, 1);
        }
}

             {
                Object tmp0 = args[0];
                // Builds '#' followed by the INT_TO_HEX entries for elements 0, 1 and 2, with each
                // channel value used as the key. INT_TO_HEX is found by name at call time, so it
                // must be defined in the scope when this runs or the lookup throws.
                return ScriptRuntime.add(ScriptRuntime.add(ScriptRuntime.add("#", ScriptRuntime.getObjectElem(ScriptRuntime.name(cx, branch0, "INT_TO_HEX"), ScriptRuntime.getObjectIndex(tmp0, 0.0, cx), cx, branch0)), ScriptRuntime.getObjectElem(ScriptRuntime.name(cx, branch0, "INT_TO_HEX"), ScriptRuntime.getObjectIndex(tmp0, 1.0, cx), cx, branch0), cx), ScriptRuntime.getObjectElem(ScriptRuntime.name(cx, branch0, "INT_TO_HEX"), ScriptRuntime.getObjectIndex(tmp0, 2.0, cx), cx, branch0), cx);
            }

    }

    private final void initRgbToHex(Context cx, Scriptable scope) {
        initScriptFunction(cx, scope);
    }

}
