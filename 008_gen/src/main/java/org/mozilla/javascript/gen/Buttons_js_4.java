package org.mozilla.javascript.gen;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeFunction;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.optimizer.OptRuntime;

/**
 * Each instance stands for one function of the script, chosen by functionId: id 0 is the top-level
 * body and ids 1 to 30 are the constructors and prototype methods. The same object serves as a
 * Script through exec and as a callable function through call.
 */
public class Buttons_js_4 extends NativeFunction implements Script {
  /**
   * Selects which body call() runs and which metadata the getters report; it is set once, in a
   * constructor, and is not changed afterwards.
   */
  private int functionId;
  /**
   * Top-level script instance that created this function; runScript sets it right after
   * constructing each nested function.
   */
  private Buttons_js_4 declaringScript;
  private Object[] re;

  private static Integer INT_37 = new Integer(37);
  private static Integer INT_39 = new Integer(39);
  private static Integer INT_32 = new Integer(32);
  private static Integer INT_33 = new Integer(33);
  private static Integer INT_34 = new Integer(34);
  private static Integer INT_36 = new Integer(36);
  private static Integer INT_35 = new Integer(35);
  private static Integer INT_107 = new Integer(107);
  private static Integer INT_61 = new Integer(61);
  private static Integer INT_521 = new Integer(521);
  private static Integer INT_109 = new Integer(109);
  private static Integer INT_45 = new Integer(45);
  /**
   * Opacity applied to everything a disabled button draws.
   */
  private static Double DOUBLE_0_5 = OptRuntime.wrapDouble(0.5);
  private static Integer INT_2 = new Integer(2);
  private static Integer INT_3 = new Integer(3);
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
  private static Integer INT_242 = new Integer(242);
  private static Integer INT_147 = new Integer(147);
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
  private static Integer INT_30 = new Integer(30);
  private static Integer INT_85 = new Integer(85);
  private static Integer INT_213 = new Integer(213);
  private static Integer INT_145 = new Integer(145);
  private static Integer INT_179 = new Integer(179);
  private static Integer INT_156 = new Integer(156);
  private static Integer INT_115 = new Integer(115);
  private static Integer INT_83 = new Integer(83);
  private static Integer INT_56 = new Integer(56);
  private static Integer INT_151 = new Integer(151);
  private static Integer INT_110 = new Integer(110);
  private static Integer INT_124 = new Integer(124);
  private static Integer INT_65 = new Integer(65);
  private static Integer INT_208 = new Integer(208);
  private static Integer INT_130 = new Integer(130);
  private static Integer INT_49 = new Integer(49);
  private static Integer INT_160 = new Integer(160);
  private static Integer INT_46 = new Integer(46);
  private static Integer INT_133 = new Integer(133);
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
  private static Integer INT_26 = new Integer(26);
  private static Integer INT_66 = new Integer(66);
  private static Integer INT_94 = new Integer(94);
  private static Integer INT_76 = new Integer(76);
  private static Integer INT_169 = new Integer(169);
  private static Integer INT_20 = new Integer(20);
  private static Integer INT_256 = new Integer(256);
  private static Integer INT_16 = new Integer(16);
  /**
   * Factor for the corner radius of the hover fill, applied to the shorter side of the button.
   */
  private static Double DOUBLE_0_2 = OptRuntime.wrapDouble(0.2);
  private static Integer INT_4 = new Integer(4);
  /**
   * How much the shadow blur shrinks for each step of down.
   */
  private static Double DOUBLE_1_5 = OptRuntime.wrapDouble(1.5);
  /**
   * Fixed height of every text button.
   */
  private static Integer INT_28 = new Integer(28);
  /**
   * Baseline y of a text button's label in button-local coordinates.
   */
  private static Integer INT_25 = new Integer(25);
  /**
   * Horizontal padding added to the measured text width of a text button.
   */
  private static Integer INT_8 = new Integer(8);
  /**
   * Builds the function object for an id. Ids 2 to 30 each have a case, and any other id, 1
   * included, takes the default branch. Every initFunctionN makes the same single
   * initScriptFunction call, so the branch taken does not change the result.
   */
  public Buttons_js_4(Scriptable scope, Context cx, int id) {
    this.functionId = id;
    switch(id) {
      default: {
        initFunction1(cx, scope);
        break;
      }
      case 2: {
        initFunction2(cx, scope);
        break;
      }
      case 3: {
        initFunction3(cx, scope);
        break;
      }
      case 4: {
        initFunction4(cx, scope);
        break;
      }
      case 5: {
        initFunction5(cx, scope);
        break;
      }
      case 6: {
        initFunction6(cx, scope);
        break;
      }
      case 7: {
        initFunction7(cx, scope);
        break;
      }
      case 8: {
        initFunction8(cx, scope);
        break;
      }
      case 9: {
        initFunction9(cx, scope);
        break;
      }
      case 10: {
        initFunction10(cx, scope);
        break;
      }
      case 11: {
        initFunction11(cx, scope);
        break;
      }
      case 12: {
        initFunction12(cx, scope);
        break;
      }
      case 13: {
        initFunction13(cx, scope);
        break;
      }
      case 14: {
        initFunction14(cx, scope);
        break;
      }
      case 15: {
        initFunction15(cx, scope);
        break;
      }
      case 16: {
        initFunction16(cx, scope);
        break;
      }
      case 17: {
        initFunction17(cx, scope);
        break;
      }
      case 18: {
        initFunction18(cx, scope);
        break;
      }
      case 19: {
        initFunction19(cx, scope);
        break;
      }
      case 20: {
        initFunction20(cx, scope);
        break;
      }
      case 21: {
        initFunction21(cx, scope);
        break;
      }
      case 22: {
        initFunction22(cx, scope);
        break;
      }
      case 23: {
        initFunction23(cx, scope);
        break;
      }
      case 24: {
        initFunction24(cx, scope);
        break;
      }
      case 25: {
        initFunction25(cx, scope);
        break;
      }
      case 26: {
        initFunction26(cx, scope);
        break;
      }
      case 27: {
        initFunction27(cx, scope);
        break;
      }
      case 28: {
        initFunction28(cx, scope);
        break;
      }
      case 29: {
        initFunction29(cx, scope);
        break;
      }
      case 30: {
        initFunction30(cx, scope);
        break;
      }
    }
  }

  /**
   * Form used for the top-level script: id 0 sends call() to runScript through its default branch.
   */
  public Buttons_js_4() {
    this.functionId = 0;
  }

  /**
   * Runs the whole script as a program, handing the command-line arguments to OptRuntime.main.
   */
  public static void main(String[] args) {
    OptRuntime.main(new Buttons_js_4(), args);
  }

  /**
   * Runs the top-level body with scope serving as both scope and this, and with null args;
   * runScript reads no arguments.
   */
  public final Object exec(Context cx, Scriptable scope) {
    return this.call(cx, scope, scope, null);
  }

  public final Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
    // Outside an active top-level call, doTopCall sets one up and calls back in, so a body always
    // runs inside a top call.
    if (!ScriptRuntime.hasTopCall(cx)) {
      return ScriptRuntime.doTopCall(this, cx, scope, thisObj, args);
    }
    // Id 0 and any unlisted id run the script body; every other id runs the body of its
    // constructor or method.
    switch(functionId) {
      default: {
        return runScript(this, cx, scope, thisObj, args);
      }
      case 1: {
        return buttonCtor(this, cx, scope, thisObj, args);
      }
      case 2: {
        return anonymous2(this, cx, scope, thisObj, args);
      }
      case 3: {
        return anonymous3(this, cx, scope, thisObj, args);
      }
      case 4: {
        return anonymous4(this, cx, scope, thisObj, args);
      }
      case 5: {
        return buttonGroupCtor(this, cx, scope, thisObj, args);
      }
      case 6: {
        return anonymous6(this, cx, scope, thisObj, args);
      }
      case 7: {
        return anonymous7(this, cx, scope, thisObj, args);
      }
      case 8: {
        return imageButtonCtor(this, cx, scope, thisObj, args);
      }
      case 9: {
        return anonymous9(this, cx, scope, thisObj, args);
      }
      case 10: {
        return anonymous10(this, cx, scope, thisObj, args);
      }
      case 11: {
        return imageButtonGroupCtor(this, cx, scope, thisObj, args);
      }
      case 12: {
        return anonymous12(this, cx, scope, thisObj, args);
      }
      case 13: {
        return anonymous13(this, cx, scope, thisObj, args);
      }
      case 14: {
        return anonymous14(this, cx, scope, thisObj, args);
      }
      case 15: {
        return anonymous15(this, cx, scope, thisObj, args);
      }
      case 16: {
        return textButtonCtor(this, cx, scope, thisObj, args);
      }
      case 17: {
        return anonymous17(this, cx, scope, thisObj, args);
      }
      case 18: {
        return anonymous18(this, cx, scope, thisObj, args);
      }
      case 19: {
        return anonymous19(this, cx, scope, thisObj, args);
      }
      case 20: {
        return textButtonGroupCtor(this, cx, scope, thisObj, args);
      }
      case 21: {
        return anonymous21(this, cx, scope, thisObj, args);
      }
      case 22: {
        return anonymous22(this, cx, scope, thisObj, args);
      }
      case 23: {
        return buttonManagerCtor(this, cx, scope, thisObj, args);
      }
      case 24: {
        return anonymous24(this, cx, scope, thisObj, args);
      }
      case 25: {
        return anonymous25(this, cx, scope, thisObj, args);
      }
      case 26: {
        return anonymous26(this, cx, scope, thisObj, args);
      }
      case 27: {
        return anonymous27(this, cx, scope, thisObj, args);
      }
      case 28: {
        return anonymous28(this, cx, scope, thisObj, args);
      }
      case 29: {
        return anonymous29(this, cx, scope, thisObj, args);
      }
      case 30: {
        return anonymous30(this, cx, scope, thisObj, args);
      }
    }
  }

  public int getLanguageVersion() {
    return 150;
  }

  /**
   * Constructors report their declared names. Methods are assigned to prototype properties as
   * anonymous functions, so they report an empty string, as does the script body.
   */
  public String getFunctionName() {
    switch(functionId) {
      default: {
        return "";
      }
      case 1: {
        return "Button";
      }
      case 2: {
        return "";
      }
      case 3: {
        return "";
      }
      case 4: {
        return "";
      }
      case 5: {
        return "ButtonGroup";
      }
      case 6: {
        return "";
      }
      case 7: {
        return "";
      }
      case 8: {
        return "ImageButton";
      }
      case 9: {
        return "";
      }
      case 10: {
        return "";
      }
      case 11: {
        return "ImageButtonGroup";
      }
      case 12: {
        return "";
      }
      case 13: {
        return "";
      }
      case 14: {
        return "";
      }
      case 15: {
        return "";
      }
      case 16: {
        return "TextButton";
      }
      case 17: {
        return "";
      }
      case 18: {
        return "";
      }
      case 19: {
        return "";
      }
      case 20: {
        return "TextButtonGroup";
      }
      case 21: {
        return "";
      }
      case 22: {
        return "";
      }
      case 23: {
        return "ButtonManager";
      }
      case 24: {
        return "";
      }
      case 25: {
        return "";
      }
      case 26: {
        return "";
      }
      case 27: {
        return "";
      }
      case 28: {
        return "";
      }
      case 29: {
        return "";
      }
      case 30: {
        return "";
      }
    }
  }

  /**
   * Declared parameter counts; each body pads its args to the same length. For example, id 8
   * (ImageButton) takes group, idx, delta, onclick and hint, so it reports 5.
   */
  public int getParamCount() {
    switch(functionId) {
      default: {
        return 0;
      }
      case 1: {
        return 2;
      }
      case 2: {
        return 0;
      }
      case 3: {
        return 0;
      }
      case 4: {
        return 0;
      }
      case 5: {
        return 2;
      }
      case 6: {
        return 0;
      }
      case 7: {
        return 2;
      }
      case 8: {
        return 5;
      }
      case 9: {
        return 1;
      }
      case 10: {
        return 0;
      }
      case 11: {
        return 6;
      }
      case 12: {
        return 0;
      }
      case 13: {
        return 3;
      }
      case 14: {
        return 1;
      }
      case 15: {
        return 1;
      }
      case 16: {
        return 4;
      }
      case 17: {
        return 1;
      }
      case 18: {
        return 0;
      }
      case 19: {
        return 1;
      }
      case 20: {
        return 3;
      }
      case 21: {
        return 3;
      }
      case 22: {
        return 1;
      }
      case 23: {
        return 1;
      }
      case 24: {
        return 6;
      }
      case 25: {
        return 3;
      }
      case 26: {
        return 0;
      }
      case 27: {
        return 1;
      }
      case 28: {
        return 2;
      }
      case 29: {
        return 0;
      }
      case 30: {
        return 0;
      }
    }
  }

  /**
   * Parameters plus locals. The script body counts its seven top-level constructor names, and id
   * 28 has two parameters and three locals, so it reports 5.
   */
  public int getParamAndVarCount() {
    switch(functionId) {
      default: {
        return 7;
      }
      case 1: {
        return 2;
      }
      case 2: {
        return 6;
      }
      case 3: {
        return 2;
      }
      case 4: {
        return 0;
      }
      case 5: {
        return 2;
      }
      case 6: {
        return 1;
      }
      case 7: {
        return 3;
      }
      case 8: {
        return 5;
      }
      case 9: {
        return 3;
      }
      case 10: {
        return 0;
      }
      case 11: {
        return 6;
      }
      case 12: {
        return 1;
      }
      case 13: {
        return 5;
      }
      case 14: {
        return 2;
      }
      case 15: {
        return 2;
      }
      case 16: {
        return 4;
      }
      case 17: {
        return 1;
      }
      case 18: {
        return 0;
      }
      case 19: {
        return 1;
      }
      case 20: {
        return 3;
      }
      case 21: {
        return 4;
      }
      case 22: {
        return 5;
      }
      case 23: {
        return 1;
      }
      case 24: {
        return 6;
      }
      case 25: {
        return 3;
      }
      case 26: {
        return 1;
      }
      case 27: {
        return 1;
      }
      case 28: {
        return 5;
      }
      case 29: {
        return 0;
      }
      case 30: {
        return 0;
      }
    }
  }

  /**
   * Returns the name at a slot, parameters first and then locals. An index past the end falls back
   * to the first name, and ids with no slots return null.
   */
  public String getParamOrVarName(int index) {
    switch(functionId) {
      default: {
        switch(index) {
          case 0: {
            return "Button";
          }
          case 1: {
            return "ButtonGroup";
          }
          case 2: {
            return "ImageButton";
          }
          case 3: {
            return "ImageButtonGroup";
          }
          case 4: {
            return "TextButton";
          }
          case 5: {
            return "TextButtonGroup";
          }
          case 6: {
            return "ButtonManager";
          }
          default: {
            return "Button";
          }
        }
      }
      case 1: {
        switch(index) {
          case 0: {
            return "group";
          }
          case 1: {
            return "onclick";
          }
          default: {
            return "group";
          }
        }
      }
      case 2: {
        switch(index) {
          case 0: {
            return "g";
          }
          case 1: {
            return "ctx";
          }
          case 2: {
            return "loc";
          }
          case 3: {
            return "cw";
          }
          case 4: {
            return "ch";
          }
          case 5: {
            return "r";
          }
          default: {
            return "g";
          }
        }
      }
      case 3: {
        switch(index) {
          case 0: {
            return "i";
          }
          case 1: {
            return "btns";
          }
          default: {
            return "i";
          }
        }
      }
      case 4: {
        return null;
      }
      case 5: {
        switch(index) {
          case 0: {
            return "manager";
          }
          case 1: {
            return "border";
          }
          default: {
            return "manager";
          }
        }
      }
      case 6: {
        return "i";
      }
      case 7: {
        switch(index) {
          case 0: {
            return "mx";
          }
          case 1: {
            return "my";
          }
          case 2: {
            return "i";
          }
          default: {
            return "mx";
          }
        }
      }
      case 8: {
        switch(index) {
          case 0: {
            return "group";
          }
          case 1: {
            return "idx";
          }
          case 2: {
            return "delta";
          }
          case 3: {
            return "onclick";
          }
          case 4: {
            return "hint";
          }
          default: {
            return "group";
          }
        }
      }
      case 9: {
        switch(index) {
          case 0: {
            return "ctx";
          }
          case 1: {
            return "b";
          }
          case 2: {
            return "bs";
          }
          default: {
            return "ctx";
          }
        }
      }
      case 10: {
        return null;
      }
      case 11: {
        switch(index) {
          case 0: {
            return "manager";
          }
          case 1: {
            return "img";
          }
          case 2: {
            return "layout";
          }
          case 3: {
            return "mode";
          }
          case 4: {
            return "border";
          }
          case 5: {
            return "extent";
          }
          default: {
            return "manager";
          }
        }
      }
      case 12: {
        return "lastBtn";
      }
      case 13: {
        switch(index) {
          case 0: {
            return "idx";
          }
          case 1: {
            return "onclick";
          }
          case 2: {
            return "hint";
          }
          case 3: {
            return "delta";
          }
          case 4: {
            return "btn";
          }
          default: {
            return "idx";
          }
        }
      }
      case 14: {
        switch(index) {
          case 0: {
            return "size";
          }
          case 1: {
            return "delta";
          }
          default: {
            return "size";
          }
        }
      }
      case 15: {
        switch(index) {
          case 0: {
            return "idx";
          }
          case 1: {
            return "i";
          }
          default: {
            return "idx";
          }
        }
      }
      case 16: {
        switch(index) {
          case 0: {
            return "group";
          }
          case 1: {
            return "text";
          }
          case 2: {
            return "color";
          }
          case 3: {
            return "onclick";
          }
          default: {
            return "group";
          }
        }
      }
      case 17: {
        return "ctx";
      }
      case 18: {
        return null;
      }
      case 19: {
        return "text";
      }
      case 20: {
        switch(index) {
          case 0: {
            return "manager";
          }
          case 1: {
            return "mode";
          }
          case 2: {
            return "border";
          }
          default: {
            return "manager";
          }
        }
      }
      case 21: {
        switch(index) {
          case 0: {
            return "text";
          }
          case 1: {
            return "color";
          }
          case 2: {
            return "onclick";
          }
          case 3: {
            return "btn";
          }
          default: {
            return "text";
          }
        }
      }
      case 22: {
        switch(index) {
          case 0: {
            return "width";
          }
          case 1: {
            return "i";
          }
          case 2: {
            return "btn";
          }
          case 3: {
            return "addX";
          }
          case 4: {
            return "addY";
          }
          default: {
            return "width";
          }
        }
      }
      case 23: {
        return "ctx";
      }
      case 24: {
        switch(index) {
          case 0: {
            return "name";
          }
          case 1: {
            return "img";
          }
          case 2: {
            return "layout";
          }
          case 3: {
            return "mode";
          }
          case 4: {
            return "border";
          }
          case 5: {
            return "extent";
          }
          default: {
            return "name";
          }
        }
      }
      case 25: {
        switch(index) {
          case 0: {
            return "name";
          }
          case 1: {
            return "mode";
          }
          case 2: {
            return "border";
          }
          default: {
            return "name";
          }
        }
      }
      case 26: {
        return "groupName";
      }
      case 27: {
        return "name";
      }
      case 28: {
        switch(index) {
          case 0: {
            return "mx";
          }
          case 1: {
            return "my";
          }
          case 2: {
            return "result";
          }
          case 3: {
            return "groupName";
          }
          case 4: {
            return "bg";
          }
          default: {
            return "mx";
          }
        }
      }
      case 29: {
        return null;
      }
      case 30: {
        return null;
      }
    }
  }

  public boolean getParamOrVarConst(int index) {
    // no parameter or variable of this script is declared const
    return false;
  }

  /**
   * Creates the seven constructors first and then wires methods onto their prototypes. This order
   * matters because each prototype assignment looks its constructor up by name in scope.
   */
  static private Object runScript(Buttons_js_4 script, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
    // Binds the script's top-level names into scope before any function object is made.
    ScriptRuntime.initScript(script, thisObj, cx, scope, false);
    // Each constructor is built, linked to the top script and registered with initFunction before
    // any of the name lookups below.
    final Buttons_js_4 t1 = new Buttons_js_4(scope, cx, 1);
    t1.declaringScript = script;
    OptRuntime.initFunction(t1, 1, scope, cx);
    final Buttons_js_4 t5 = new Buttons_js_4(scope, cx, 5);
    t5.declaringScript = script;
    OptRuntime.initFunction(t5, 1, scope, cx);
    final Buttons_js_4 t8 = new Buttons_js_4(scope, cx, 8);
    t8.declaringScript = script;
    OptRuntime.initFunction(t8, 1, scope, cx);
    final Buttons_js_4 t11 = new Buttons_js_4(scope, cx, 11);
    t11.declaringScript = script;
    OptRuntime.initFunction(t11, 1, scope, cx);
    final Buttons_js_4 t16 = new Buttons_js_4(scope, cx, 16);
    t16.declaringScript = script;
    OptRuntime.initFunction(t16, 1, scope, cx);
    final Buttons_js_4 t20 = new Buttons_js_4(scope, cx, 20);
    t20.declaringScript = script;
    OptRuntime.initFunction(t20, 1, scope, cx);
    final Buttons_js_4 t23 = new Buttons_js_4(scope, cx, 23);
    t23.declaringScript = script;
    OptRuntime.initFunction(t23, 1, scope, cx);
    // Method objects get declaringScript but no initFunction call; they are reachable only through
    // the prototype property assigned here.
    final Object t2 = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "Button"), "prototype", cx, scope);
    final Buttons_js_4 t3 = new Buttons_js_4(scope, cx, 2);
    t3.declaringScript = script;
    ScriptRuntime.setObjectProp(t2, "draw", t3, cx);
    final Object t4 = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "Button"), "prototype", cx, scope);
    final Buttons_js_4 t7 = new Buttons_js_4(scope, cx, 3);
    t7.declaringScript = script;
    ScriptRuntime.setObjectProp(t4, "mouseDown", t7, cx);
    final Object t9 = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "Button"), "prototype", cx, scope);
    final Buttons_js_4 t12 = new Buttons_js_4(scope, cx, 4);
    t12.declaringScript = script;
    ScriptRuntime.setObjectProp(t9, "mouseUp", t12, cx);
    // Group mode constants are hidden 0, normal 1 and radio 2. The buttons' mouseDown and mouseUp
    // and the manager's draw and mouseMove compare group.mode against these.
    ScriptRuntime.setObjectProp(ScriptRuntime.name(cx, scope, "ButtonGroup"), "MODE_HIDDEN", OptRuntime.zeroObj, cx);
    ScriptRuntime.setObjectProp(ScriptRuntime.name(cx, scope, "ButtonGroup"), "MODE_NORMAL", OptRuntime.oneObj, cx);
    ScriptRuntime.setObjectProp(ScriptRuntime.name(cx, scope, "ButtonGroup"), "MODE_RADIO", INT_2, cx);
    final Object t14 = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "ButtonGroup"), "prototype", cx, scope);
    final Buttons_js_4 t15 = new Buttons_js_4(scope, cx, 6);
    t15.declaringScript = script;
    ScriptRuntime.setObjectProp(t14, "draw", t15, cx);
    final Object t17 = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "ButtonGroup"), "prototype", cx, scope);
    final Buttons_js_4 t18 = new Buttons_js_4(scope, cx, 7);
    t18.declaringScript = script;
    ScriptRuntime.setObjectProp(t17, "mouseMove", t18, cx);
    // extend is called with Button before any ImageButton.prototype method is set, and the
    // prototype is read again afterwards, so the methods land on whatever prototype object extend
    // leaves in place.
    OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, scope, "ImageButton"), "extend", cx, scope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.name(cx, scope, "Button"), cx, scope);
    final Object t19 = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "ImageButton"), "prototype", cx, scope);
    final Buttons_js_4 t21 = new Buttons_js_4(scope, cx, 9);
    t21.declaringScript = script;
    ScriptRuntime.setObjectProp(t19, "drawInternal", t21, cx);
    final Object t22 = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "ImageButton"), "prototype", cx, scope);
    final Buttons_js_4 t24 = new Buttons_js_4(scope, cx, 10);
    t24.declaringScript = script;
    ScriptRuntime.setObjectProp(t22, "getLocation", t24, cx);
    OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, scope, "ImageButtonGroup"), "extend", cx, scope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.name(cx, scope, "ButtonGroup"), cx, scope);
    // The layout constants are booleans because the ImageButtonGroup constructor stores its layout
    // argument directly as the vertical flag.
    ScriptRuntime.setObjectProp(ScriptRuntime.name(cx, scope, "ImageButtonGroup"), "HORIZONTAL", Boolean.FALSE, cx);
    ScriptRuntime.setObjectProp(ScriptRuntime.name(cx, scope, "ImageButtonGroup"), "VERTICAL", Boolean.TRUE, cx);
    final Object t25 = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "ImageButtonGroup"), "prototype", cx, scope);
    final Buttons_js_4 t26 = new Buttons_js_4(scope, cx, 12);
    t26.declaringScript = script;
    ScriptRuntime.setObjectProp(t25, "nextDelta", t26, cx);
    final Object t27 = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "ImageButtonGroup"), "prototype", cx, scope);
    final Buttons_js_4 t28 = new Buttons_js_4(scope, cx, 13);
    t28.declaringScript = script;
    ScriptRuntime.setObjectProp(t27, "addButton", t28, cx);
    final Object t29 = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "ImageButtonGroup"), "prototype", cx, scope);
    final Buttons_js_4 t30 = new Buttons_js_4(scope, cx, 14);
    t30.declaringScript = script;
    ScriptRuntime.setObjectProp(t29, "addSpace", t30, cx);
    final Object t31 = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "ImageButtonGroup"), "prototype", cx, scope);
    final Buttons_js_4 t32 = new Buttons_js_4(scope, cx, 15);
    t32.declaringScript = script;
    ScriptRuntime.setObjectProp(t31, "getButton", t32, cx);
    // TextButton gets drawInternal and getLocation, the two hooks Button's draw calls on this,
    // plus setText, which its constructor calls.
    OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, scope, "TextButton"), "extend", cx, scope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.name(cx, scope, "Button"), cx, scope);
    final Object t33 = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "TextButton"), "prototype", cx, scope);
    final Buttons_js_4 t34 = new Buttons_js_4(scope, cx, 17);
    t34.declaringScript = script;
    ScriptRuntime.setObjectProp(t33, "drawInternal", t34, cx);
    final Object t35 = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "TextButton"), "prototype", cx, scope);
    final Buttons_js_4 t36 = new Buttons_js_4(scope, cx, 18);
    t36.declaringScript = script;
    ScriptRuntime.setObjectProp(t35, "getLocation", t36, cx);
    final Object t37 = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "TextButton"), "prototype", cx, scope);
    final Buttons_js_4 t38 = new Buttons_js_4(scope, cx, 19);
    t38.declaringScript = script;
    ScriptRuntime.setObjectProp(t37, "setText", t38, cx);
    // TextButtonGroup gets addButton and cascade. Only cascade sets the group's w and h, so it
    // must run before the group can be hit.
    OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, scope, "TextButtonGroup"), "extend", cx, scope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.name(cx, scope, "ButtonGroup"), cx, scope);
    final Object t39 = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "TextButtonGroup"), "prototype", cx, scope);
    final Buttons_js_4 t40 = new Buttons_js_4(scope, cx, 21);
    t40.declaringScript = script;
    ScriptRuntime.setObjectProp(t39, "addButton", t40, cx);
    final Object t41 = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "TextButtonGroup"), "prototype", cx, scope);
    final Buttons_js_4 t42 = new Buttons_js_4(scope, cx, 22);
    t42.declaringScript = script;
    ScriptRuntime.setObjectProp(t41, "cascade", t42, cx);
    // Groups are created through addImageGroup or addTextGroup and fetched through getGroup; the
    // three mouse methods keep hover and pinned in step.
    final Object t43 = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "ButtonManager"), "prototype", cx, scope);
    final Buttons_js_4 t44 = new Buttons_js_4(scope, cx, 24);
    t44.declaringScript = script;
    ScriptRuntime.setObjectProp(t43, "addImageGroup", t44, cx);
    final Object t45 = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "ButtonManager"), "prototype", cx, scope);
    final Buttons_js_4 t46 = new Buttons_js_4(scope, cx, 25);
    t46.declaringScript = script;
    ScriptRuntime.setObjectProp(t45, "addTextGroup", t46, cx);
    final Object t47 = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "ButtonManager"), "prototype", cx, scope);
    final Buttons_js_4 t48 = new Buttons_js_4(scope, cx, 26);
    t48.declaringScript = script;
    ScriptRuntime.setObjectProp(t47, "draw", t48, cx);
    final Object t49 = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "ButtonManager"), "prototype", cx, scope);
    final Buttons_js_4 t50 = new Buttons_js_4(scope, cx, 27);
    t50.declaringScript = script;
    ScriptRuntime.setObjectProp(t49, "getGroup", t50, cx);
    final Object t51 = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "ButtonManager"), "prototype", cx, scope);
    final Buttons_js_4 t52 = new Buttons_js_4(scope, cx, 28);
    t52.declaringScript = script;
    ScriptRuntime.setObjectProp(t51, "mouseMove", t52, cx);
    final Object t53 = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "ButtonManager"), "prototype", cx, scope);
    final Buttons_js_4 t54 = new Buttons_js_4(scope, cx, 29);
    t54.declaringScript = script;
    ScriptRuntime.setObjectProp(t53, "mouseUp", t54, cx);
    final Object t55 = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "ButtonManager"), "prototype", cx, scope);
    final Buttons_js_4 t56 = new Buttons_js_4(scope, cx, 30);
    t56.declaringScript = script;
    // The script's completion value is whatever this last assignment returns.
    return ScriptRuntime.setObjectProp(t55, "mouseDown", t56, cx);
  }

  /**
   * Sets the state shared by every button: group and onclick as given, not hovered, not pressed
   * (down 0) and not locked. A button is enabled exactly when onclick is truthy, so one built
   * without a handler draws at half opacity and, unless enabled is changed later, is not returned
   * by its group's mouseMove.
   */
  static private Object buttonCtor(Buttons_js_4 script, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
    script.getParentScope();
    // Missing arguments are padded with undefined, so args[0] and args[1] can always be read.
    if (args.length < 2) {
      args = ScriptRuntime.padArguments(args, 2);
    }
    Object group = args[0];
    Object onclick = args[1];
    ScriptRuntime.setObjectProp((Object) thisObj, "group", group, cx);
    ScriptRuntime.setObjectProp((Object) thisObj, "onclick", onclick, cx);
    ScriptRuntime.setObjectProp((Object) thisObj, "hover", Boolean.FALSE, cx);
    ScriptRuntime.setObjectProp((Object) thisObj, "down", OptRuntime.zeroObj, cx);
    ScriptRuntime.setObjectProp((Object) thisObj, "locked", Boolean.FALSE, cx);
    ScriptRuntime.setObjectProp((Object) thisObj, "enabled", (ScriptRuntime.toBoolean(onclick)? Boolean.TRUE: Boolean.FALSE), cx);
    return Undefined.instance;
  }

  /**
   * Sets this object up as a script function in scope; every initFunctionN body consists of this
   * one call.
   */
  private final void initFunction1(Context cx, Scriptable scope) {
    initScriptFunction(cx, scope);

  }

  /**
   * Draws one button on the manager's context. It erases the button's cell, clips to the part
   * inside the group, adds the hover fill and press shadow, lets drawInternal paint the content in
   * local coordinates, and outlines the button when it is active. It needs getLocation and
   * drawInternal on this, which ImageButton and TextButton both supply.
   */
  static private Object anonymous2(Buttons_js_4 script, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
    Scriptable parentScope = script.getParentScope();
    Object g = Undefined.instance;
    Object ctx = g;
    Object loc = g;
    Object cw = g;
    Object ch = g;
    Object r = g;
    // The context comes from group.manager.ctx, so the button must belong to a group whose manager
    // is set.
    g = ScriptRuntime.getObjectProp(thisObj, "group", cx);
    ctx = ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(g, "manager", cx, parentScope), "ctx", cx, parentScope);
    loc = OptRuntime.callProp0(thisObj, "getLocation", cx, parentScope);
    // clip the button's width and height to the extent of its group
    Object locW = ScriptRuntime.getObjectProp(loc, "w", cx, parentScope);
    // cw is loc.w, or the room left before the group's right edge when that is smaller. For
    // example, with a group at x 0 and w 100 and a button at x 80 with w 40, the room is 100 - 80
    // = 20, which is less than 40, so cw is 20.
    cw = (ScriptRuntime.cmp_LT(OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.add(ScriptRuntime.getObjectProp(g, "x", cx, parentScope), ScriptRuntime.getObjectProp(g, "w", cx, parentScope), cx)) - ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(loc, "x", cx, parentScope))), locW)
        ? OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.add(ScriptRuntime.getObjectProp(g, "x", cx, parentScope), ScriptRuntime.getObjectProp(g, "w", cx, parentScope), cx)) - ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(loc, "x", cx, parentScope)))
        : ScriptRuntime.getObjectProp(loc, "w", cx, parentScope));
    Object locH = ScriptRuntime.getObjectProp(loc, "h", cx, parentScope);
    // ch is worked out the same way, against group.y + group.h.
    ch = (ScriptRuntime.cmp_LT(OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.add(ScriptRuntime.getObjectProp(g, "y", cx, parentScope), ScriptRuntime.getObjectProp(g, "h", cx, parentScope), cx)) - ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(loc, "y", cx, parentScope))), locH)
        ? OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.add(ScriptRuntime.getObjectProp(g, "y", cx, parentScope), ScriptRuntime.getObjectProp(g, "h", cx, parentScope), cx)) - ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(loc, "y", cx, parentScope)))
        : ScriptRuntime.getObjectProp(loc, "h", cx, parentScope));
    // A button lying entirely past the group's right or bottom edge returns before save, so no
    // save is left without its restore.
    if (ScriptRuntime.cmp_LE(cw, OptRuntime.zeroObj) || ScriptRuntime.cmp_LE(ch, OptRuntime.zeroObj)) {
      return Undefined.instance;
    }
    // This outer save pairs with the final restore and scopes the clip, alpha and shadow settings
    // made below.
    OptRuntime.callProp0(ctx, "save", cx, parentScope);
    // Paints the visible cell white first, so a redraw replaces the previous look instead of
    // drawing over it.
    ScriptRuntime.setObjectProp(ctx, "fillStyle", "#fff", cx);
    OptRuntime.callN(ScriptRuntime.getPropFunctionAndThis(ctx, "fillRect", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), new Object[] {ScriptRuntime.getObjectProp(loc, "x", cx, parentScope), ScriptRuntime.getObjectProp(loc, "y", cx, parentScope), cw, ch}, cx, parentScope);
    // For a disabled button, everything drawn after this point uses half opacity.
    if (!ScriptRuntime.toBoolean(ScriptRuntime.getObjectPropNoWarn(thisObj, "enabled", cx))) {
      ScriptRuntime.setObjectProp(ctx, "globalAlpha", DOUBLE_0_5, cx);
    }
    // Builds a cw by ch rectangle at the button's corner, which then becomes the clip region for
    // everything drawn later.
    OptRuntime.callProp0(ctx, "beginPath", cx, parentScope);
    OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ctx, "moveTo", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.getObjectProp(loc, "x", cx, parentScope), ScriptRuntime.getObjectProp(loc, "y", cx, parentScope), cx, parentScope);
    OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ctx, "lineTo", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.add(ScriptRuntime.getObjectProp(loc, "x", cx, parentScope), cw, cx), ScriptRuntime.getObjectProp(loc, "y", cx, parentScope), cx, parentScope);
    OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ctx, "lineTo", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.add(ScriptRuntime.getObjectProp(loc, "x", cx, parentScope), cw, cx), ScriptRuntime.add(ScriptRuntime.getObjectProp(loc, "y", cx, parentScope), ch, cx), cx, parentScope);
    OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ctx, "lineTo", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.getObjectProp(loc, "x", cx, parentScope), ScriptRuntime.add(ScriptRuntime.getObjectProp(loc, "y", cx, parentScope), ch, cx), cx, parentScope);
    OptRuntime.callProp0(ctx, "closePath", cx, parentScope);
    OptRuntime.callProp0(ctx, "clip", cx, parentScope);
    // The corner radius is a fifth of the shorter side of the full button; a 40 by 28 button gets
    // 0.2 * 28 = 5.6.
    r = OptRuntime.wrapDouble(ScriptRuntime.toNumber(DOUBLE_0_2) * ScriptRuntime.toNumber(OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, parentScope, "Math"), "min", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.getObjectProp(loc, "w", cx, parentScope), ScriptRuntime.getObjectProp(loc, "h", cx, parentScope), cx, parentScope)));
    // The hover fill and the press shadow apply only to buttons that have a handler and are
    // enabled.
    if (ScriptRuntime.toBoolean(ScriptRuntime.getObjectProp(thisObj, "onclick", cx)) && ScriptRuntime.toBoolean(ScriptRuntime.getObjectProp(thisObj, "enabled", cx))) {
      // down != 0 covers both pressed (2) and held (1), so a locked radio button at down 1 keeps
      // its fill without hover.
      if (ScriptRuntime.toBoolean(ScriptRuntime.getObjectProp(thisObj, "hover", cx)) || !ScriptRuntime.shallowEq(ScriptRuntime.getObjectProp(thisObj, "down", cx), OptRuntime.zeroObj)) {
        OptRuntime.callN(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, parentScope, "Shape"), "roundedRect", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), new Object[] {ctx, ScriptRuntime.getObjectProp(loc, "x", cx, parentScope), ScriptRuntime.getObjectProp(loc, "y", cx, parentScope), ScriptRuntime.getObjectProp(loc, "w", cx, parentScope), ScriptRuntime.getObjectProp(loc, "h", cx, parentScope), OptRuntime.oneObj, r}, cx, parentScope);
        ScriptRuntime.setObjectProp(ctx, "fillStyle", "rgb(255, 230, 200)", cx);
        OptRuntime.callProp0(ctx, "fill", cx, parentScope);
      }
      // The shadow tightens as the button sinks: blur is 4 - 1.5 * down, giving 4, 2.5 and 1 for
      // down 0, 1 and 2, while the offsets are -down horizontally and +down vertically.
      ScriptRuntime.setObjectProp(ctx, "shadowBlur", OptRuntime.wrapDouble(ScriptRuntime.toNumber(INT_4) - ScriptRuntime.toNumber(DOUBLE_1_5) * ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(thisObj, "down", cx))), cx);
      ScriptRuntime.setObjectProp(ctx, "shadowOffsetX", OptRuntime.wrapDouble(-ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(thisObj, "down", cx))), cx);
      ScriptRuntime.setObjectProp(ctx, "shadowOffsetY", OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(thisObj, "down", cx))), cx);
      // Without Quirks.fullImageShadowSupport, the shadow colour is fully transparent, so the
      // offsets are set but no shadow shows.
      if (!ScriptRuntime.toBoolean(ScriptRuntime.getObjectPropNoWarn(ScriptRuntime.name(cx, parentScope, "Quirks"), "fullImageShadowSupport", cx))) {
        ScriptRuntime.setObjectProp(ctx, "shadowColor", "rgba(0, 0, 0, 0)", cx);
      } else {
        ScriptRuntime.setObjectProp(ctx, "shadowColor", "rgba(0, 0, 0, 0.7)", cx);
      }
    }
    // The inner save keeps the translate local to drawInternal.
    OptRuntime.callProp0(ctx, "save", cx, parentScope);
    // Moves the origin to the button's corner, shifted vertically by down - 1: up 1 pixel at rest,
    // level when held, down 1 pixel when pressed. For example, loc.y 50 with down 2 translates to
    // y 51.
    OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ctx, "translate", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.getObjectProp(loc, "x", cx, parentScope), ScriptRuntime.add(OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(loc, "y", cx, parentScope)) - ScriptRuntime.toNumber(OptRuntime.oneObj)), ScriptRuntime.getObjectProp(thisObj, "down", cx), cx), cx, parentScope);
    // drawInternal paints relative to the button's top left, with the shadow settings chosen
    // above.
    OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(thisObj, "drawInternal", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), ctx, cx, parentScope);
    OptRuntime.callProp0(ctx, "restore", cx, parentScope);
    // The outline is drawn only while the button is hovered or down. The shadow is cleared first
    // so the 2-pixel stroke casts none, and the stroke uses the path that is current at this
    // point.
    if (ScriptRuntime.toBoolean(ScriptRuntime.getObjectProp(thisObj, "onclick", cx))
        && ScriptRuntime.toBoolean(ScriptRuntime.getObjectProp(thisObj, "enabled", cx))
        && (ScriptRuntime.toBoolean(ScriptRuntime.getObjectProp(thisObj, "hover", cx))
        || ScriptRuntime.toBoolean(ScriptRuntime.getObjectProp(thisObj, "down", cx)))) {
      ScriptRuntime.setObjectProp(ctx, "shadowColor", "rgba(0, 0, 0, 0)", cx);
      ScriptRuntime.setObjectProp(ctx, "lineWidth", INT_2, cx);
      ScriptRuntime.setObjectProp(ctx, "strokeStyle", "#444", cx);
      OptRuntime.callProp0(ctx, "stroke", cx, parentScope);
    }
    // Undoes the clip, alpha and shadow settings, leaving the context as it was before the call.
    OptRuntime.callProp0(ctx, "restore", cx, parentScope);
    return Undefined.instance;
  }

  private final void initFunction2(Context cx, Scriptable scope) {
    this.initScriptFunction(cx, scope);

  }

  /**
   * Handles a press according to the group's mode. In normal mode the button shows as pressed
   * (down 2). In radio mode locked is toggled; on locking, onclick.invoke is called and the
   * group's pressed buttons are released, and in both radio cases the button then shows as
   * pressed. Any other mode, hidden included, only redraws.
   */
  static private Object anonymous3(Buttons_js_4 script, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
    Scriptable parentScope = script.getParentScope();
    Object i = Undefined.instance;
    Object btns = i;
    // The mode is read from the group on every press, so a change to group.mode takes effect on
    // the next press.
    Object mode = ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj, "group", cx), "mode", cx, parentScope);
    if (!ScriptRuntime.shallowEq(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, parentScope, "ButtonGroup"), "MODE_RADIO", cx, parentScope), mode)) {
      if (ScriptRuntime.shallowEq(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, parentScope, "ButtonGroup"), "MODE_NORMAL", cx, parentScope), mode)) {
        ScriptRuntime.setObjectProp((Object) thisObj, "down", INT_2, cx);
      }
    } else {
      // A press on an unlocked radio button locks it and a press on a locked one unlocks it;
      // mouseUp then acts on the new state.
      ScriptRuntime.setObjectProp((Object) thisObj, "locked", (!ScriptRuntime.toBoolean(ScriptRuntime.getObjectProp(thisObj, "locked", cx))? Boolean.TRUE: Boolean.FALSE), cx);
      if (ScriptRuntime.toBoolean(ScriptRuntime.getObjectPropNoWarn(thisObj, "locked", cx))) {
        if (ScriptRuntime.toBoolean(ScriptRuntime.getObjectPropNoWarn(thisObj, "onclick", cx))) {
          // The handler receives a one-element array holding idx. Of the constructors here, only
          // ImageButton's sets idx, so for other buttons the element is undefined.
          OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(thisObj, "onclick", cx), "invoke", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), OptRuntime.newArrayLiteral(new Object[] {ScriptRuntime.getObjectProp(thisObj, "idx", cx)}, null, 0, cx, parentScope), cx, parentScope);
        }
        // release every other pressed button of the radio group
        btns = ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj, "group", cx), "buttons", cx, parentScope);
        // The loop resets every entry whose down is truthy, this button included if its own down
        // was set, and redraws each one. This button's down is set to 2 after the loop. Spaces
        // from addSpace have no down, so they are skipped.
        for (i = OptRuntime.zeroObj; ScriptRuntime.cmp_LT(i, ScriptRuntime.getObjectProp(btns, "length", cx, parentScope)); i = OptRuntime.wrapDouble(ScriptRuntime.toNumber(i) + 1.0)) {
          if (ScriptRuntime.toBoolean(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectElem(btns, i, cx, parentScope), "down", cx, parentScope))) {
            ScriptRuntime.setObjectProp(ScriptRuntime.getObjectElem(btns, i, cx, parentScope), "down", OptRuntime.zeroObj, cx);
            ScriptRuntime.setObjectProp(ScriptRuntime.getObjectElem(btns, i, cx, parentScope), "locked", Boolean.FALSE, cx);
            OptRuntime.callProp0(ScriptRuntime.getObjectElem(btns, i, cx, parentScope), "draw", cx, parentScope);
          }
        }
      }
      ScriptRuntime.setObjectProp((Object) thisObj, "down", INT_2, cx);
    }
    OptRuntime.callProp0(thisObj, "draw", cx, parentScope);
    return Undefined.instance;
  }

  private final void initFunction3(Context cx, Scriptable scope) {
    this.initScriptFunction(cx, scope);

  }

  /**
   * Finishes a press. In normal mode, onclick.invoke() fires only if hover is still true, so
   * releasing outside the button cancels the click, and down then returns to 0. In radio mode, a
   * button the press just unlocked fires onclick.invoke with an empty array and goes to down 0.
   * Other modes only redraw.
   */
  static private Object anonymous4(Buttons_js_4 script, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
    Scriptable parentScope = script.getParentScope();
    Object mode = ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj, "group", cx), "mode", cx, parentScope);
    if (!ScriptRuntime.shallowEq(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, parentScope, "ButtonGroup"), "MODE_RADIO", cx, parentScope), mode)) {
      if (ScriptRuntime.shallowEq(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, parentScope, "ButtonGroup"), "MODE_NORMAL", cx, parentScope), mode)) {
        if (ScriptRuntime.toBoolean(ScriptRuntime.getObjectProp(thisObj, "hover", cx)) && ScriptRuntime.toBoolean(ScriptRuntime.getObjectProp(thisObj, "onclick", cx))) {
          OptRuntime.callProp0(ScriptRuntime.getObjectProp(thisObj, "onclick", cx), "invoke", cx, parentScope);
        }
        ScriptRuntime.setObjectProp((Object) thisObj, "down", OptRuntime.zeroObj, cx);
      }
    } else if (!ScriptRuntime.toBoolean(ScriptRuntime.getObjectPropNoWarn(thisObj, "locked", cx))) {
      // This branch runs after mouseDown unlocked the button; the handler is told with an empty
      // array rather than an idx.
      if (ScriptRuntime.toBoolean(ScriptRuntime.getObjectPropNoWarn(thisObj, "onclick", cx))) {
        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(thisObj, "onclick", cx), "invoke", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), OptRuntime.newArrayLiteral(ScriptRuntime.emptyArgs, null, 0, cx, parentScope), cx, parentScope);
      }
      ScriptRuntime.setObjectProp((Object) thisObj, "down", OptRuntime.zeroObj, cx);
    } else {
      // A locked radio button settles at down 1: level with the surface, but still filled and
      // outlined by draw.
      ScriptRuntime.setObjectProp((Object) thisObj, "down", OptRuntime.oneObj, cx);
    }
    OptRuntime.callProp0(thisObj, "draw", cx, parentScope);
    return Undefined.instance;
  }

  private final void initFunction4(Context cx, Scriptable scope) {
    this.initScriptFunction(cx, scope);

  }

  /**
   * Sets the base group state: an empty buttons array, the owning manager, and border, which
   * becomes 0 when the argument is falsy (for example undefined or null). The group constructors
   * below pass the same manager and border pair to upper.
   */
  static private Object buttonGroupCtor(Buttons_js_4 script, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
    Scriptable parentScope = script.getParentScope();
    if (args.length < 2) {
      args = ScriptRuntime.padArguments(args, 2);
    }
    Object manager = args[0];
    Object border = args[1];
    // Each group gets its own array; addButton and addSpace append to it, and the other methods
    // read it by index.
    ScriptRuntime.setObjectProp((Object) thisObj, "buttons", OptRuntime.newArrayLiteral(ScriptRuntime.emptyArgs, null, 0, cx, parentScope), cx);
    ScriptRuntime.setObjectProp((Object) thisObj, "manager", manager, cx);
    ScriptRuntime.setObjectProp((Object) thisObj, "border", (ScriptRuntime.toBoolean(border)? border: OptRuntime.zeroObj), cx);
    return Undefined.instance;
  }

  private final void initFunction5(Context cx, Scriptable scope) {
    this.initScriptFunction(cx, scope);

  }

  /**
   * Draws the group's entries in array order, skipping any without a draw property, such as the
   * plain spacing objects that addSpace pushes. The length is read again on each pass.
   */
  static private Object anonymous6(Buttons_js_4 script, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
    Scriptable parentScope = script.getParentScope();
    Object i = Undefined.instance;
    for (i = OptRuntime.zeroObj; ScriptRuntime.cmp_LT(i, ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj, "buttons", cx), "length", cx, parentScope)); i = OptRuntime.wrapDouble(ScriptRuntime.toNumber(i) + 1.0)) {
      if (ScriptRuntime.toBoolean(ScriptRuntime.getObjectPropNoWarn(ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(thisObj, "buttons", cx), i, cx, parentScope), "draw", cx))) {
        OptRuntime.callProp0(ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(thisObj, "buttons", cx), i, cx, parentScope), "draw", cx, parentScope);
      }
    }
    return Undefined.instance;
  }

  private final void initFunction6(Context cx, Scriptable scope) {
    this.initScriptFunction(cx, scope);

  }

  /**
   * Returns the button under (mx, my), or null. It scans in array order and stops at the first
   * entry that has getLocation and whose location contains the point. If that entry is not enabled
   * it returns null rather than searching further, so a disabled button masks any overlapping
   * button after it. Spaces have no getLocation and are passed over.
   */
  static private Object anonymous7(Buttons_js_4 script, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
    Scriptable parentScope = script.getParentScope();
    if (args.length < 2) {
      args = ScriptRuntime.padArguments(args, 2);
    }
    Object mx = args[0];
    Object my = args[1];
    Object i = Undefined.instance;
    i = OptRuntime.zeroObj;
    while (true) {
      if (!ScriptRuntime.cmp_LT(i, ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj, "buttons", cx), "length", cx, parentScope))) {
        // Returns Java null when no entry contains the point; the manager's mouseMove tests for
        // exactly this value.
        return null;
      }
      if (ScriptRuntime.toBoolean(ScriptRuntime.getObjectPropNoWarn(ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(thisObj, "buttons", cx), i, cx, parentScope), "getLocation", cx))
          && ScriptRuntime.toBoolean(OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(OptRuntime.callProp0(ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(thisObj, "buttons", cx), i, cx, parentScope), "getLocation", cx, parentScope), "contains", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), mx, my, cx, parentScope))) {
        break;
      }
      i = OptRuntime.wrapDouble(ScriptRuntime.toNumber(i) + 1.0);
    }
    // the button under the cursor only counts when it is enabled
    return ScriptRuntime.toBoolean(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(thisObj, "buttons", cx), i, cx, parentScope), "enabled", cx, parentScope))
        ? ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(thisObj, "buttons", cx), i, cx, parentScope) : null;
  }

  private final void initFunction7(Context cx, Scriptable scope) {
    this.initScriptFunction(cx, scope);

  }

  /**
   * Builds one sprite button. upper receives group and onclick, the same two parameters Button
   * takes, before the image-specific fields are set.
   */
  static private Object imageButtonCtor(Buttons_js_4 script, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
    Scriptable parentScope = script.getParentScope();
    if (args.length < 5) {
      args = ScriptRuntime.padArguments(args, 5);
    }
    Object group = args[0];
    Object idx = args[1];
    Object delta = args[2];
    Object onclick = args[3];
    Object hint = args[4];
    OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(thisObj, "upper", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), group, onclick, cx, parentScope);
    ScriptRuntime.setObjectProp((Object) thisObj, "idx", idx, cx);
    // offset is the x position of this button's cell in the group image: each cell is size - 2 *
    // border wide, and idx selects the cell. With size 40, border 4 and idx 3, that is 32 * 3 =
    // 96. group.size and group.border must already be set, which the ImageButtonGroup constructor
    // does.
    ScriptRuntime.setObjectProp((Object) thisObj, "offset", OptRuntime.wrapDouble((ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(group, "size", cx, parentScope)) - ScriptRuntime.toNumber(INT_2) * ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(group, "border", cx, parentScope))) * ScriptRuntime.toNumber(idx)), cx);
    // delta is the position along the group's axis; addButton takes it from nextDelta.
    ScriptRuntime.setObjectProp((Object) thisObj, "delta", delta, cx);
    ScriptRuntime.setObjectProp((Object) thisObj, "hint", hint, cx);
    return Undefined.instance;
  }

  private final void initFunction8(Context cx, Scriptable scope) {
    this.initScriptFunction(cx, scope);

  }

  /**
   * Copies this button's cell out of the group image into the button's local area, inset by the
   * border on every side.
   */
  static private Object anonymous9(Buttons_js_4 script, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
    Scriptable parentScope = script.getParentScope();
    if (args.length < 1) {
      args = ScriptRuntime.padArguments(args, 1);
    }
    Object ctx = args[0];
    Object b = Undefined.instance;
    Object bs = b;
    b = ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj, "group", cx), "border", cx, parentScope);
    // bs is the side of one cell. With size 40 and border 4, bs is 32, so the 32 by 32 cell at
    // (offset, 0) is drawn at (4, 4) at the same size, leaving a 4-pixel margin inside the 40 by
    // 40 button.
    bs = OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj, "group", cx), "size", cx, parentScope)) - ScriptRuntime.toNumber(INT_2) * ScriptRuntime.toNumber(b));
    OptRuntime.callN(ScriptRuntime.getPropFunctionAndThis(ctx, "drawImage", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), new Object[] {ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj, "group", cx), "img", cx, parentScope), ScriptRuntime.getObjectProp(thisObj, "offset", cx), OptRuntime.zeroObj, bs, bs, b, b, bs, bs}, cx, parentScope);
    return Undefined.instance;
  }

  private final void initFunction9(Context cx, Scriptable scope) {
    this.initScriptFunction(cx, scope);

  }

  /**
   * Places the button along x for a horizontal group and along y for a vertical one, offset from
   * the group origin by delta, with both sides equal to group.size. For a horizontal group at (10,
   * 0) with delta 80 and size 40, the arguments are 90, 0, 40 and 40.
   */
  static private Object anonymous10(Buttons_js_4 script, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
    Scriptable parentScope = script.getParentScope();
    return ScriptRuntime.newObject(ScriptRuntime.name(cx, parentScope, "Location"), cx, parentScope, new Object[] {
        ScriptRuntime.add(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj, "group", cx), "x", cx, parentScope), (ScriptRuntime.toBoolean(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj, "group", cx), "vertical", cx, parentScope))? OptRuntime.zeroObj: ScriptRuntime.getObjectProp(thisObj, "delta", cx)), cx),
        ScriptRuntime.add(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj, "group", cx), "y", cx, parentScope), (ScriptRuntime.toBoolean(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj, "group", cx), "vertical", cx, parentScope))? ScriptRuntime.getObjectProp(thisObj, "delta", cx): OptRuntime.zeroObj), cx),
        ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj, "group", cx), "size", cx, parentScope),
        ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj, "group", cx), "size", cx, parentScope)});
  }

  private final void initFunction10(Context cx, Scriptable scope) {
    this.initScriptFunction(cx, scope);

  }

  /**
   * Builds a strip of same-sized sprite buttons laid along one axis, starting at (0, 0).
   */
  static private Object imageButtonGroupCtor(Buttons_js_4 script, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
    Scriptable parentScope = script.getParentScope();
    if (args.length < 6) {
      args = ScriptRuntime.padArguments(args, 6);
    }
    Object manager = args[0];
    Object img = args[1];
    Object layout = args[2];
    Object mode = args[3];
    Object border = args[4];
    Object extent = args[5];
    OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(thisObj, "upper", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), manager, border, cx, parentScope);
    ScriptRuntime.setObjectProp((Object) thisObj, "img", img, cx);
    // layout is stored as the vertical flag, so ImageButtonGroup.VERTICAL (true) and HORIZONTAL
    // (false) select the axis.
    ScriptRuntime.setObjectProp((Object) thisObj, "vertical", layout, cx);
    ScriptRuntime.setObjectProp((Object) thisObj, "mode", mode, cx);
    // The button size is the image height plus one border on each side, so an image 32 high with
    // border 4 gives 40. This reads this.border rather than the argument, so it relies on the
    // upper call before it having stored that property.
    ScriptRuntime.setObjectProp((Object) thisObj, "size", ScriptRuntime.add(ScriptRuntime.getObjectProp(img, "height", cx, parentScope), OptRuntime.wrapDouble(ScriptRuntime.toNumber(INT_2) * ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(thisObj, "border", cx))), cx), cx);
    ScriptRuntime.setObjectProp((Object) thisObj, "x", OptRuntime.zeroObj, cx);
    ScriptRuntime.setObjectProp((Object) thisObj, "y", OptRuntime.zeroObj, cx);
    // The strip is size thick across its axis and extent long along it. A horizontal strip with
    // extent 300 and size 40 gets w 300 and h 40; a vertical one swaps them.
    ScriptRuntime.setObjectProp((Object) thisObj, "w", (ScriptRuntime.toBoolean(ScriptRuntime.getObjectProp(thisObj, "vertical", cx))? ScriptRuntime.getObjectProp(thisObj, "size", cx): extent), cx);
    ScriptRuntime.setObjectProp((Object) thisObj, "h", (ScriptRuntime.toBoolean(ScriptRuntime.getObjectProp(thisObj, "vertical", cx))? extent: ScriptRuntime.getObjectProp(thisObj, "size", cx)), cx);
    return Undefined.instance;
  }

  private final void initFunction11(Context cx, Scriptable scope) {
    this.initScriptFunction(cx, scope);

  }

  /**
   * Returns where the next entry starts along the strip: 0 for an empty group, otherwise the last
   * entry's delta plus its extent.
   */
  static private Object anonymous12(Buttons_js_4 script, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
    Scriptable parentScope = script.getParentScope();
    Object lastBtn = Undefined.instance;
    if (ScriptRuntime.shallowEq(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj, "buttons", cx), "length", cx, parentScope), OptRuntime.zeroObj)) {
      return OptRuntime.zeroObj;
    }
    lastBtn = ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(thisObj, "buttons", cx), OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj, "buttons", cx), "length", cx, parentScope)) - ScriptRuntime.toNumber(OptRuntime.oneObj)), cx, parentScope);
    Object delta = ScriptRuntime.getObjectProp(lastBtn, "delta", cx, parentScope);
    // spaces carry their own size, buttons use the group's size
    Object size = ScriptRuntime.getObjectProp(lastBtn, "size", cx, parentScope);
    if (!ScriptRuntime.toBoolean(size)) {
      size = ScriptRuntime.getObjectProp(thisObj, "size", cx);
    }
    // With group size 40 and the last button at delta 80, the result is 120; if the last entry is
    // a space of size 10 at 120, it is 130. A space of size 0 is falsy, so it takes the group size
    // instead.
    return ScriptRuntime.add(delta, size, cx);
  }

  private final void initFunction12(Context cx, Scriptable scope) {
    this.initScriptFunction(cx, scope);

  }

  /**
   * Appends an image button at the next free delta and returns it, so callers can keep a
   * reference. idx picks the sprite cell and is also the key getButton searches by; when two
   * buttons share an idx, getButton returns the first.
   */
  static private Object anonymous13(Buttons_js_4 script, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
    Scriptable parentScope = script.getParentScope();
    if (args.length < 3) {
      args = ScriptRuntime.padArguments(args, 3);
    }
    Object idx = args[0];
    Object onclick = args[1];
    Object hint = args[2];
    Object delta = Undefined.instance;
    Object btn = delta;
    // delta must be computed before the push, or nextDelta would measure from the new button
    // itself.
    delta = OptRuntime.callProp0(thisObj, "nextDelta", cx, parentScope);
    btn = ScriptRuntime.newObject(ScriptRuntime.name(cx, parentScope, "ImageButton"), cx, parentScope, new Object[] {thisObj, idx, delta, onclick, hint});
    OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(thisObj, "buttons", cx), "push", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), btn, cx, parentScope);
    return btn;
  }

  private final void initFunction13(Context cx, Scriptable scope) {
    this.initScriptFunction(cx, scope);

  }

  /**
   * Reserves a gap of the given size along the strip by pushing a plain {delta, size} object into
   * buttons. The gap has no draw, getLocation or idx, so drawing and hit tests skip it, while
   * nextDelta uses its size.
   */
  static private Object anonymous14(Buttons_js_4 script, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
    Scriptable parentScope = script.getParentScope();
    if (args.length < 1) {
      args = ScriptRuntime.padArguments(args, 1);
    }
    Object size = args[0];
    Object delta = Undefined.instance;
    delta = OptRuntime.callProp0(thisObj, "nextDelta", cx, parentScope);
    OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(thisObj, "buttons", cx), "push", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.newObjectLiteral(new Object[] {"delta", "size"}, new Object[] {delta, size}, new int[] {0, 0}, cx, parentScope), cx, parentScope);
    return Undefined.instance;
  }

  private final void initFunction14(Context cx, Scriptable scope) {
    this.initScriptFunction(cx, scope);

  }

  /**
   * Linear search for the first entry whose idx equals the argument; returns null when none
   * matches.
   */
  static private Object anonymous15(Buttons_js_4 script, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
    Scriptable parentScope = script.getParentScope();
    if (args.length < 1) {
      args = ScriptRuntime.padArguments(args, 1);
    }
    Object idx = args[0];
    Object i = Undefined.instance;
    i = OptRuntime.zeroObj;
    while (true) {
      if (!ScriptRuntime.cmp_LT(i, ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj, "buttons", cx), "length", cx, parentScope))) {
        return null;
      }
      // Uses loose equality, so an idx of '3' finds a button with idx 3. With no argument, idx is
      // undefined and the first space, which lacks idx, matches.
      if (ScriptRuntime.eq(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(thisObj, "buttons", cx), i, cx, parentScope), "idx", cx, parentScope), idx)) {
        break;
      }
      i = OptRuntime.wrapDouble(ScriptRuntime.toNumber(i) + 1.0);
    }
    return ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(thisObj, "buttons", cx), i, cx, parentScope);
  }

  private final void initFunction15(Context cx, Scriptable scope) {
    this.initScriptFunction(cx, scope);

  }

  /**
   * Sets up a text button. upper receives group and onclick, and x and y start at 0 until the
   * group's cascade places the button.
   */
  static private Object textButtonCtor(Buttons_js_4 script, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
    Scriptable parentScope = script.getParentScope();
    if (args.length < 4) {
      args = ScriptRuntime.padArguments(args, 4);
    }
    Object group = args[0];
    Object text = args[1];
    Object color = args[2];
    Object onclick = args[3];
    OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(thisObj, "upper", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), group, onclick, cx, parentScope);
    ScriptRuntime.setObjectProp((Object) thisObj, "text", text, cx);
    ScriptRuntime.setObjectProp((Object) thisObj, "color", color, cx);
    ScriptRuntime.setObjectProp((Object) thisObj, "x", OptRuntime.zeroObj, cx);
    ScriptRuntime.setObjectProp((Object) thisObj, "y", OptRuntime.zeroObj, cx);
    // setText stores the text again and sets w from the measured width, so the group's manager and
    // its ctx must already be set when the button is built.
    OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(thisObj, "setText", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), text, cx, parentScope);
    // The height is a fixed 28, whatever the font.
    ScriptRuntime.setObjectProp((Object) thisObj, "h", INT_28, cx);
    return Undefined.instance;
  }

  private final void initFunction16(Context cx, Scriptable scope) {
    this.initScriptFunction(cx, scope);

  }

  /**
   * Paints the label at (4, 25) in button-local coordinates with a bottom baseline, so the text
   * sits above y 25 inside the 28-high button. These shadow settings replace the press shadow from
   * draw, and draw's inner restore undoes them.
   */
  static private Object anonymous17(Buttons_js_4 script, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
    Scriptable parentScope = script.getParentScope();
    if (args.length < 1) {
      args = ScriptRuntime.padArguments(args, 1);
    }
    Object ctx = args[0];
    ScriptRuntime.setObjectProp(ctx, "shadowColor", ScriptRuntime.name(cx, parentScope, "SAND_COLOR"), cx);
    ScriptRuntime.setObjectProp(ctx, "shadowOffsetX", OptRuntime.zeroObj, cx);
    ScriptRuntime.setObjectProp(ctx, "shadowOffsetY", OptRuntime.zeroObj, cx);
    ScriptRuntime.setObjectProp(ctx, "shadowBlur", INT_2, cx);
    ScriptRuntime.setObjectProp(ctx, "textAlign", "left", cx);
    ScriptRuntime.setObjectProp(ctx, "textBaseline", "bottom", cx);
    ScriptRuntime.setObjectProp(ctx, "font", ScriptRuntime.name(cx, parentScope, "FONT"), cx);
    ScriptRuntime.setObjectProp(ctx, "fillStyle", ScriptRuntime.getObjectProp(thisObj, "color", cx), cx);
    OptRuntime.callN(ScriptRuntime.getPropFunctionAndThis(ctx, "fillText", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), new Object[] {ScriptRuntime.getObjectProp(thisObj, "text", cx), INT_4, INT_25}, cx, parentScope);
    return Undefined.instance;
  }

  private final void initFunction17(Context cx, Scriptable scope) {
    this.initScriptFunction(cx, scope);

  }

  /**
   * Computes the location as the group origin plus the offsets cascade assigned, with the button's
   * own w and h.
   */
  static private Object anonymous18(Buttons_js_4 script, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
    Scriptable parentScope = script.getParentScope();
    return ScriptRuntime.newObject(ScriptRuntime.name(cx, parentScope, "Location"), cx, parentScope, new Object[] {
        ScriptRuntime.add(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj, "group", cx), "x", cx, parentScope), ScriptRuntime.getObjectProp(thisObj, "x", cx), cx),
        ScriptRuntime.add(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj, "group", cx), "y", cx, parentScope), ScriptRuntime.getObjectProp(thisObj, "y", cx), cx),
        ScriptRuntime.getObjectProp(thisObj, "w", cx),
        ScriptRuntime.getObjectProp(thisObj, "h", cx)});
  }

  private final void initFunction18(Context cx, Scriptable scope) {
    this.initScriptFunction(cx, scope);

  }

  static private Object anonymous19(Buttons_js_4 script, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
    Scriptable parentScope = script.getParentScope();
    if (args.length < 1) {
      args = ScriptRuntime.padArguments(args, 1);
    }
    Object text = args[0];
    ScriptRuntime.setObjectProp((Object) thisObj, "text", text, cx);
    // The font is set before measuring so the width matches what drawInternal draws with FONT; a
    // measured width of 50 gives w 58.
    ScriptRuntime.setObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj, "group", cx), "manager", cx, parentScope), "ctx", cx, parentScope), "font", ScriptRuntime.name(cx, parentScope, "FONT"), cx);
    // the width is the measured text plus a fixed padding
    ScriptRuntime.setObjectProp((Object) thisObj, "w", ScriptRuntime.add(ScriptRuntime.getObjectProp(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj, "group", cx), "manager", cx, parentScope), "ctx", cx, parentScope), "measureText", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), text, cx, parentScope), "width", cx, parentScope), INT_8, cx), cx);
    return Undefined.instance;
  }

  private final void initFunction19(Context cx, Scriptable scope) {
    this.initScriptFunction(cx, scope);

  }

  /**
   * Builds a flowing group of text buttons. x and y start at 0, and w and h stay undefined until
   * cascade sets them, so until then the manager's bounds test fails (x + undefined is NaN) and no
   * button of the group is hovered.
   */
  static private Object textButtonGroupCtor(Buttons_js_4 script, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
    Scriptable parentScope = script.getParentScope();
    if (args.length < 3) {
      args = ScriptRuntime.padArguments(args, 3);
    }
    Object manager = args[0];
    Object mode = args[1];
    Object border = args[2];
    OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(thisObj, "upper", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), manager, border, cx, parentScope);
    ScriptRuntime.setObjectProp((Object) thisObj, "mode", mode, cx);
    ScriptRuntime.setObjectProp((Object) thisObj, "x", OptRuntime.zeroObj, cx);
    ScriptRuntime.setObjectProp((Object) thisObj, "y", OptRuntime.zeroObj, cx);
    ScriptRuntime.setObjectProp((Object) thisObj, "h", ScriptRuntime.name(cx, parentScope, "undefined"), cx);
    ScriptRuntime.setObjectProp((Object) thisObj, "w", ScriptRuntime.name(cx, parentScope, "undefined"), cx);
    return Undefined.instance;
  }

  private final void initFunction20(Context cx, Scriptable scope) {
    this.initScriptFunction(cx, scope);

  }

  /**
   * Creates a TextButton owned by this group and appends it. The button is not placed until
   * cascade runs again, so its x and y stay 0 until then.
   */
  static private Object anonymous21(Buttons_js_4 script, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
    Scriptable parentScope = script.getParentScope();
    if (args.length < 3) {
      args = ScriptRuntime.padArguments(args, 3);
    }
    Object text = args[0];
    Object color = args[1];
    Object onclick = args[2];
    Object btn = Undefined.instance;
    btn = ScriptRuntime.newObject(ScriptRuntime.name(cx, parentScope, "TextButton"), cx, parentScope, new Object[] {thisObj, text, color, onclick});
    OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(thisObj, "buttons", cx), "push", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), btn, cx, parentScope);
    return btn;
  }

  private final void initFunction21(Context cx, Scriptable scope) {
    this.initScriptFunction(cx, scope);

  }

  /**
   * Flows the buttons left to right into rows no wider than width, leaving 2 pixels between
   * buttons and between rows, then sets the group's h to the bottom of the last row. It has to be
   * called again after buttons are added or their text changes.
   */
  static private Object anonymous22(Buttons_js_4 script, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
    Scriptable parentScope = script.getParentScope();
    if (args.length < 1) {
      args = ScriptRuntime.padArguments(args, 1);
    }
    Object width = args[0];
    Object i = Undefined.instance;
    Object btn = i;
    Object addX = i;
    Object addY = i;
    btn = null;
    addX = OptRuntime.zeroObj;
    addY = OptRuntime.zeroObj;
    // The group's w becomes the requested width, which the wrap test below reads back.
    ScriptRuntime.setObjectProp((Object) thisObj, "w", width, cx);
    // lay the buttons out in rows, wrapping when a row would exceed the width
    for (i = OptRuntime.zeroObj; ScriptRuntime.cmp_LT(i, ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj, "buttons", cx), "length", cx, parentScope)); i = OptRuntime.wrapDouble(ScriptRuntime.toNumber(i) + 1.0)) {
      btn = ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(thisObj, "buttons", cx), i, cx, parentScope);
      // The wrap test is skipped while addX is 0, so the first button of a row is always placed
      // there, even when it is wider than width.
      if (ScriptRuntime.toBoolean(addX)) {
        Object rowEnd = ScriptRuntime.add(addX, ScriptRuntime.getObjectProp(btn, "w", cx, parentScope), cx);
        // Example with width 100 and three buttons 40 wide and 28 high. The first goes to (0, 0)
        // and the second to (42, 0). For the third, 84 + 40 = 124 exceeds 100, so it wraps to (0,
        // 30).
        if (ScriptRuntime.cmp_LT(ScriptRuntime.getObjectProp(thisObj, "w", cx), rowEnd)) {
          addX = OptRuntime.zeroObj;
          addY = ScriptRuntime.add(addY, ScriptRuntime.add(ScriptRuntime.getObjectProp(btn, "h", cx, parentScope), INT_2, cx), cx);
        }
      }
      ScriptRuntime.setObjectProp(btn, "x", addX, cx);
      ScriptRuntime.setObjectProp(btn, "y", addY, cx);
      addX = ScriptRuntime.add(addX, ScriptRuntime.add(ScriptRuntime.getObjectProp(btn, "w", cx, parentScope), INT_2, cx), cx);
    }
    // h is the last row's y plus the last button's height, so the example gives 30 + 28 = 58. With
    // no buttons, btn stays null and h becomes 0.
    return ScriptRuntime.setObjectProp((Object) thisObj, "h", (ScriptRuntime.toBoolean(btn)? ScriptRuntime.add(addY, ScriptRuntime.getObjectProp(btn, "h", cx, parentScope), cx): OptRuntime.zeroObj), cx);
  }

  private final void initFunction22(Context cx, Scriptable scope) {
    this.initScriptFunction(cx, scope);

  }

  /**
   * Sets up the root of the toolkit: the canvas context every button draws on, a plain object of
   * groups keyed by name, the button under the pointer (hover) and the button held since mouseDown
   * (pinned).
   */
  static private Object buttonManagerCtor(Buttons_js_4 script, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
    Scriptable parentScope = script.getParentScope();
    if (args.length < 1) {
      args = ScriptRuntime.padArguments(args, 1);
    }
    Object ctx = args[0];
    ScriptRuntime.setObjectProp((Object) thisObj, "ctx", ctx, cx);
    // groups is a new Object, so the for-in loops in draw and mouseMove see only the names added
    // through addImageGroup and addTextGroup, plus anything inherited, which draw filters out.
    ScriptRuntime.setObjectProp((Object) thisObj, "groups", ScriptRuntime.newObject(ScriptRuntime.name(cx, parentScope, "Object"), cx, parentScope, ScriptRuntime.emptyArgs), cx);
    ScriptRuntime.setObjectProp((Object) thisObj, "hover", (Object) null, cx);
    ScriptRuntime.setObjectProp((Object) thisObj, "pinned", (Object) null, cx);
    return Undefined.instance;
  }

  private final void initFunction23(Context cx, Scriptable scope) {
    this.initScriptFunction(cx, scope);

  }

  static private Object anonymous24(Buttons_js_4 script, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
    Scriptable parentScope = script.getParentScope();
    if (args.length < 6) {
      args = ScriptRuntime.padArguments(args, 6);
    }
    Object name = args[0];
    Object img = args[1];
    Object layout = args[2];
    Object mode = args[3];
    Object border = args[4];
    Object extent = args[5];
    // Creates an ImageButtonGroup owned by this manager and stores it under name, replacing any
    // group already stored there; returns the assigned group.
    return ScriptRuntime.setObjectElem(ScriptRuntime.getObjectProp(thisObj, "groups", cx), name, ScriptRuntime.newObject(ScriptRuntime.name(cx, parentScope, "ImageButtonGroup"), cx, parentScope, new Object[] {thisObj, img, layout, mode, border, extent}), cx);
  }

  private final void initFunction24(Context cx, Scriptable scope) {
    this.initScriptFunction(cx, scope);

  }

  static private Object anonymous25(Buttons_js_4 script, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
    Scriptable parentScope = script.getParentScope();
    if (args.length < 3) {
      args = ScriptRuntime.padArguments(args, 3);
    }
    Object name = args[0];
    Object mode = args[1];
    Object border = args[2];
    // Same as addImageGroup but for a TextButtonGroup, which still needs cascade before its
    // buttons are placed and can be hit.
    return ScriptRuntime.setObjectElem(ScriptRuntime.getObjectProp(thisObj, "groups", cx), name, ScriptRuntime.newObject(ScriptRuntime.name(cx, parentScope, "TextButtonGroup"), cx, parentScope, new Object[] {thisObj, mode, border}), cx);
  }

  private final void initFunction25(Context cx, Scriptable scope) {
    this.initScriptFunction(cx, scope);

  }

  /**
   * Draws every group stored directly on groups, in for-in order; the hasOwnProperty test skips
   * inherited keys.
   */
  static private Object anonymous26(Buttons_js_4 script, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
    Scriptable parentScope = script.getParentScope();
    Object groupName = Undefined.instance;
    groupName = ScriptRuntime.name(cx, parentScope, "undefined");
    Object iterator = ScriptRuntime.enumInit(ScriptRuntime.getObjectProp(thisObj, "groups", cx), cx, 0);
    while (ScriptRuntime.toBoolean(ScriptRuntime.enumNext(iterator))) {
      groupName = ScriptRuntime.enumId(iterator, cx);
      // Groups whose mode is strictly equal to ButtonGroup.MODE_HIDDEN are skipped.
      if (!ScriptRuntime.toBoolean(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(thisObj, "groups", cx), "hasOwnProperty", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), groupName, cx, parentScope))
          || ScriptRuntime.shallowEq(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(thisObj, "groups", cx), groupName, cx, parentScope), "mode", cx, parentScope), ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, parentScope, "ButtonGroup"), "MODE_HIDDEN", cx, parentScope))) {
        continue;
      }
      OptRuntime.callProp0(ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(thisObj, "groups", cx), groupName, cx, parentScope), "draw", cx, parentScope);
    }
    return Undefined.instance;
  }

  private final void initFunction26(Context cx, Scriptable scope) {
    this.initScriptFunction(cx, scope);

  }

  static private Object anonymous27(Buttons_js_4 script, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
    Scriptable parentScope = script.getParentScope();
    if (args.length < 1) {
      args = ScriptRuntime.padArguments(args, 1);
    }
    Object name = args[0];
    // Returns groups[name], which is undefined for a name that was never added.
    return ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(thisObj, "groups", cx), name, cx, parentScope);
  }

  private final void initFunction27(Context cx, Scriptable scope) {
    this.initScriptFunction(cx, scope);

  }

  /**
   * Updates hover from the pointer position and returns the hovered button or null. It finds the
   * first group containing the point that also reports a button, then moves the hover flag from
   * the old button to the new one, pressing or releasing the pinned button as the pointer leaves
   * or re-enters it.
   */
  static private Object anonymous28(Buttons_js_4 script, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
    Scriptable parentScope = script.getParentScope();
    if (args.length < 2) {
      args = ScriptRuntime.padArguments(args, 2);
    }
    Object mx = args[0];
    Object my = args[1];
    Object result = Undefined.instance;
    Object groupName = result;
    Object bg = result;
    // result stays null when no group has an enabled button under the pointer.
    result = null;
    groupName = ScriptRuntime.name(cx, parentScope, "undefined");
    Object iterator = ScriptRuntime.enumInit(ScriptRuntime.getObjectProp(thisObj, "groups", cx), cx, 0);
    while (ScriptRuntime.toBoolean(ScriptRuntime.enumNext(iterator))) {
      groupName = ScriptRuntime.enumId(iterator, cx);
      bg = OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(thisObj, "getGroup", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), groupName, cx, parentScope);
      // skip hidden groups and groups not under the cursor
      if (ScriptRuntime.eq(ScriptRuntime.getObjectProp(bg, "mode", cx, parentScope), ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, parentScope, "ButtonGroup"), "MODE_HIDDEN", cx, parentScope))
          || !ScriptRuntime.cmp_LE(ScriptRuntime.getObjectProp(bg, "y", cx, parentScope), my)
          || !ScriptRuntime.cmp_LT(my, ScriptRuntime.add(ScriptRuntime.getObjectProp(bg, "y", cx, parentScope), ScriptRuntime.getObjectProp(bg, "h", cx, parentScope), cx))
          || !ScriptRuntime.cmp_LE(ScriptRuntime.getObjectProp(bg, "x", cx, parentScope), mx)
          || !ScriptRuntime.cmp_LT(mx, ScriptRuntime.add(ScriptRuntime.getObjectProp(bg, "x", cx, parentScope), ScriptRuntime.getObjectProp(bg, "w", cx, parentScope), cx))) {
        continue;
      }
      // This is reached only when (mx, my) is inside the group's half-open bounds: a group at x 0
      // with w 100 covers mx from 0 up to but not including 100. The first non-null answer from a
      // group ends the scan, so groups earlier in for-in order win where groups overlap.
      result = OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(bg, "mouseMove", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), mx, my, cx, parentScope);
      if (result != null) {
        break;
      }
    }
    // Redraws happen only when the hovered button changes, including changes to or from null;
    // moving within one button does nothing.
    if (!ScriptRuntime.shallowEq(ScriptRuntime.getObjectProp(thisObj, "hover", cx), result)) {
      // The old hovered button loses its flag. If it is the pinned button, its mouseUp runs
      // instead of draw; since hover is already false, in normal mode that resets down without
      // firing onclick. pinned itself is kept.
      if (ScriptRuntime.toBoolean(ScriptRuntime.getObjectPropNoWarn(thisObj, "hover", cx))) {
        ScriptRuntime.setObjectProp(ScriptRuntime.getObjectProp(thisObj, "hover", cx), "hover", Boolean.FALSE, cx);
        if (!ScriptRuntime.shallowEq(ScriptRuntime.getObjectProp(thisObj, "hover", cx), ScriptRuntime.getObjectProp(thisObj, "pinned", cx))) {
          OptRuntime.callProp0(ScriptRuntime.getObjectProp(thisObj, "hover", cx), "draw", cx, parentScope);
        } else {
          OptRuntime.callProp0(ScriptRuntime.getObjectProp(thisObj, "hover", cx), "mouseUp", cx, parentScope);
        }
      }
      ScriptRuntime.setObjectProp((Object) thisObj, "hover", result, cx);
      // The new button gets the flag and is redrawn, or, when it is the pinned button being
      // re-entered, its mouseDown runs and presses it again.
      if (ScriptRuntime.toBoolean(result)) {
        ScriptRuntime.setObjectProp(ScriptRuntime.getObjectProp(thisObj, "hover", cx), "hover", Boolean.TRUE, cx);
        if (!ScriptRuntime.shallowEq(ScriptRuntime.getObjectProp(thisObj, "hover", cx), ScriptRuntime.getObjectProp(thisObj, "pinned", cx))) {
          OptRuntime.callProp0(ScriptRuntime.getObjectProp(thisObj, "hover", cx), "draw", cx, parentScope);
        } else {
          OptRuntime.callProp0(ScriptRuntime.getObjectProp(thisObj, "hover", cx), "mouseDown", cx, parentScope);
        }
      }
    }
    // Returns the hovered button, or null when nothing is under the pointer.
    return result;
  }

  private final void initFunction28(Context cx, Scriptable scope) {
    this.initScriptFunction(cx, scope);

  }

  /**
   * Releases the pinned button, if any, wherever the pointer is now, then clears pinned. Whether
   * onclick fires is decided by the button's own mouseUp, which in normal mode needs hover still
   * true.
   */
  static private Object anonymous29(Buttons_js_4 script, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
    Scriptable parentScope = script.getParentScope();
    if (ScriptRuntime.toBoolean(ScriptRuntime.getObjectPropNoWarn(thisObj, "pinned", cx))) {
      OptRuntime.callProp0(ScriptRuntime.getObjectProp(thisObj, "pinned", cx), "mouseUp", cx, parentScope);
      ScriptRuntime.setObjectProp((Object) thisObj, "pinned", (Object) null, cx);
    }
    return Undefined.instance;
  }

  private final void initFunction29(Context cx, Scriptable scope) {
    this.initScriptFunction(cx, scope);

  }

  /**
   * Pins the hovered button and presses it; a press with nothing hovered does nothing. pinned
   * stays set until this manager's mouseUp clears it.
   */
  static private Object anonymous30(Buttons_js_4 script, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
    Scriptable parentScope = script.getParentScope();
    if (ScriptRuntime.toBoolean(ScriptRuntime.getObjectPropNoWarn(thisObj, "hover", cx))) {
      ScriptRuntime.setObjectProp((Object) thisObj, "pinned", ScriptRuntime.getObjectProp(thisObj, "hover", cx), cx);
      OptRuntime.callProp0(ScriptRuntime.getObjectProp(thisObj, "pinned", cx), "mouseDown", cx, parentScope);
    }
    return Undefined.instance;
  }

  private final void initFunction30(Context cx, Scriptable scope) {
    this.initScriptFunction(cx, scope);

  }


}
