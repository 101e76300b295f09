/*
 * Runs a canvas button toolkit written as script functions: Button and ButtonGroup bases, image
 * and text variants of each, and a ButtonManager that owns named groups. Every function is an
 * instance of this class, picked by functionId. Executing the top-level instance declares the
 * constructors, attaches the prototype methods, calls each subclass's extend with its base and
 * sets mode and layout constants. Each function object links back through definingScript to that
 * instance, whose constructor fields let the add methods build objects directly. At run time
 * ButtonManager routes pointer moves to the group under the pointer, moves hover between buttons
 * and pins the pressed one until release.
 */
package org.mozilla.javascript.gen;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeFunction;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.optimizer.OptRuntime;

/**
 * Every instance runs one function chosen by functionId, which is assigned only in the
 * constructors. The constructor's init switch, call and the name and parameter getters all branch
 * on that same number.
 */
public class Buttons_js_4 extends NativeFunction implements Script
{
   /**
    * 0 is the top-level script, made by the no-argument constructor; 1 to 30 are the functions
    * listed in call. Any other value also reaches runScript in call, because no case matches it.
    */
   private int functionId;

   /**
    * Set right after creation in runScript to the script instance that ran it. It must be set
    * before any add method runs, since those methods dereference it to reach the constructor
    * fields.
    */
   private Buttons_js_4 definingScript;

   private Object[] regexpData;

   /**
    * Filled only on the script instance (functionId 0) by runScript. ImageButtonGroup.addButton
    * compares it by identity with the scope's current ImageButton binding.
    */
   private Buttons_js_4 imageButtonCtor;

   /**
    * Filled only on the script instance by runScript. TextButtonGroup.addButton compares it by
    * identity with the scope's current TextButton binding.
    */
   private Buttons_js_4 textButtonCtor;

   /**
    * Filled only on the script instance by runScript. ButtonManager.addImageGroup compares it by
    * identity with the scope's current ImageButtonGroup binding.
    */
   private Buttons_js_4 imageButtonGroupCtor;

   /**
    * Filled only on the script instance by runScript. ButtonManager.addTextGroup compares it by
    * identity with the scope's current TextButtonGroup binding.
    */
   private Buttons_js_4 textButtonGroupCtor;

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

   private static Integer constant12 = new Integer(40);

   private static Integer constant13 = new Integer(48);

   private static Integer constant14 = new Integer(64);

   private static Integer constant15 = new Integer(200);

   private static Integer constant16 = new Integer(150);

   private static Integer constant17 = new Integer(100);

   private static Integer constant18 = new Integer(220);

   private static Integer constant19 = new Integer(255);

   private static Integer constant20 = new Integer(210);

   private static Integer constant21 = new Integer(240);

   private static Integer constant22 = new Integer(62);

   private static Integer constant23 = new Integer(174);

   private static Integer constant24 = new Integer(165);

   private static Integer constant25 = new Integer(71);

   private static Integer constant26 = new Integer(117);

   private static Integer constant27 = new Integer(137);

   private static Integer constant28 = new Integer(121);

   private static Integer constant29 = new Integer(175);

   private static Integer constant30 = new Integer(139);

   private static Integer constant31 = new Integer(226);

   private static Integer constant32 = new Integer(242);

   private static Integer constant33 = new Integer(147);

   private static Integer constant34 = new Integer(30);

   private static Integer constant35 = new Integer(85);

   private static Integer constant36 = new Integer(213);

   private static Integer constant37 = new Integer(145);

   private static Integer constant38 = new Integer(179);

   private static Integer constant39 = new Integer(156);

   private static Integer constant40 = new Integer(115);

   private static Integer constant41 = new Integer(83);

   private static Integer constant42 = new Integer(56);

   private static Integer constant43 = new Integer(151);

   private static Integer constant44 = new Integer(110);

   private static Integer constant45 = new Integer(124);

   private static Integer constant46 = new Integer(65);

   private static Integer constant47 = new Integer(208);

   private static Integer constant48 = new Integer(130);

   private static Integer constant49 = new Integer(49);

   private static Integer constant50 = new Integer(160);

   private static Integer constant51 = new Integer(46);

   private static Integer constant52 = new Integer(133);

   private static Integer constant53 = new Integer(131);

   private static Integer constant54 = new Integer(182);

   private static Integer constant55 = new Integer(211);

   private static Integer constant56 = new Integer(103);

   private static Integer constant57 = new Integer(18);

   private static Integer constant58 = new Integer(118);

   private static Integer constant59 = new Integer(116);

   private static Integer constant60 = new Integer(53);

   private static Integer constant61 = new Integer(126);

   private static Integer constant62 = new Integer(144);

   private static Integer constant63 = new Integer(51);

   private static Integer constant64 = new Integer(26);

   private static Integer constant65 = new Integer(66);

   private static Integer constant66 = new Integer(94);

   private static Integer constant67 = new Integer(76);

   private static Integer constant68 = new Integer(169);

   private static Integer constant69 = new Integer(20);

   private static Integer constant70 = new Integer(256);

   private static Integer constant71 = new Integer(16);

   /**
    * The value 2 serves as ButtonGroup.MODE_RADIO, as the pressed value of a button's down, as the
    * outline lineWidth and as the text shadowBlur.
    */
   private static Integer constant72 = new Integer(2);

   /**
    * Global alpha used while drawing a disabled button, so its whole face, highlight and label are
    * painted at half opacity.
    */
   private static Double constant73 = OptRuntime.wrapDouble(0.5);

   /**
    * Fixed height of every text button. cascade adds 2 to it as the row pitch, so rows of these
    * buttons sit 28 + 2 = 30 apart.
    */
   private static Integer constant74 = new Integer(28);

   /**
    * Left inset of a text button's label. setText adds 8 to the measured text width, which leaves
    * 4 on each side of the label.
    */
   private static Integer constant75 = new Integer(4);

   /**
    * Baseline y of a text button's label, which is drawn with textBaseline bottom. Inside the
    * 28-high box this puts the text bottom 3 above the lower edge, before draw adds the press
    * offset.
    */
   private static Integer constant76 = new Integer(25);

   /**
    * Builds a function object for id and runs the matching initN. Each of those only calls
    * initScriptFunction with the same context and scope, so the switch does not change behaviour
    * per id. Ids outside 2..30, 1 included, take the default branch.
    */
   public Buttons_js_4(Scriptable scope,
                         Context cx,
                         int id)
   {
       functionId = id;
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
       case 16:
          init16(cx, scope);
          break;
       case 17:
          init17(cx, scope);
          break;
       case 18:
          init18(cx, scope);
          break;
       case 19:
          init19(cx, scope);
          break;
       case 20:
          init20(cx, scope);
          break;
       case 21:
          init21(cx, scope);
          break;
       case 22:
          init22(cx, scope);
          break;
       case 23:
          init23(cx, scope);
          break;
       case 24:
          init24(cx, scope);
          break;
       case 25:
          init25(cx, scope);
          break;
       case 26:
          init26(cx, scope);
          break;
       case 27:
          init27(cx, scope);
          break;
       case 28:
          init28(cx, scope);
          break;
       case 29:
          init29(cx, scope);
          break;
       case 30:
          init30(cx, scope);
          break;
       default:
          init1(cx, scope);
       }
   }

   /**
    * Creates the top-level script itself. functionId 0 falls through every case in call to
    * runScript, and no initScriptFunction is run for this instance.
    */
   public Buttons_js_4()
   {
       functionId = 0;
   }

   /**
    * Lets the script be started as a Java program: it hands a fresh script instance and the
    * command-line arguments to OptRuntime.main, which runs it.
    */
   public static void main(String[] args)
   {
       Script script = new Buttons_js_4();
       org.mozilla.javascript.optimizer.OptRuntime.main(script, args);
   }

   /**
    * Script entry point: it runs call with the scope also used as this and a null argument array.
    * For the functionId 0 instance this reaches runScript, which never reads the arguments, so the
    * null array is not touched.
    */
   public final Object exec(Context cx, Scriptable scope)
   {
      return call(cx, scope, scope, null);
   }
   /**
    * Single entry point for every function in this class; the function object's functionId selects
    * the body.
    */
   public final Object call(Context cx, Scriptable scope, Scriptable thisObj,
                            Object[] args)
   {
      // Without an active top-level call, ScriptRuntime.doTopCall sets one up and calls back into
      // this method, so the switch below always runs inside a top call.
      if (!ScriptRuntime.hasTopCall(cx)) {
          return ScriptRuntime.doTopCall(this, cx, scope, thisObj, args);
      }
      // Routes to the body for functionId. The four constructors with named parameters
      // (ImageButton, ImageButtonGroup, TextButton, TextButtonGroup) get their arguments unpacked
      // here, with each missing one passed as Undefined.instance and 0 as the default beside it.
      // For example, ImageButton called with two arguments gets group and idx, while delta,
      // onclick and hint are Undefined.instance.
      switch (functionId) {
          case 1:
              return buttonCtor(this, cx, scope, thisObj, args);
          case 2:
              return buttonDraw(this, cx, scope, thisObj, args);
          case 3:
              return buttonMouseDown(this, cx, scope, thisObj, args);
          case 4:
              return buttonMouseUp(this, cx, scope, thisObj, args);
          case 5:
              return buttonGroupCtor(this, cx, scope, thisObj, args);
          case 6:
              return buttonGroupDraw(this, cx, scope, thisObj, args);
          case 7:
              return buttonGroupMouseMove(this, cx, scope, thisObj, args);
          case 8:
              return imageButtonCtor(this, cx, scope, thisObj, args.length > 0 ? args[0] : Undefined.instance, 0, args.length > 1 ? args[1] : Undefined.instance, 0, args.length > 2 ? args[2] : Undefined.instance, 0, args.length > 3 ? args[3] : Undefined.instance, 0, args.length > 4 ? args[4] : Undefined.instance, 0, args);
          case 9:
              return imageButtonDrawInternal(this, cx, scope, thisObj, args);
          case 10:
              return imageButtonGetLocation(this, cx, scope, thisObj, args);
          case 11:
              return imageButtonGroupCtor(this, cx, scope, thisObj, args.length > 0 ? args[0] : Undefined.instance, 0, args.length > 1 ? args[1] : Undefined.instance, 0, args.length > 2 ? args[2] : Undefined.instance, 0, args.length > 3 ? args[3] : Undefined.instance, 0, args.length > 4 ? args[4] : Undefined.instance, 0, args.length > 5 ? args[5] : Undefined.instance, 0, args);
          case 12:
              return imageButtonGroupNextDelta(this, cx, scope, thisObj, args);
          case 13:
              return imageButtonGroupAddButton(this, cx, scope, thisObj, args);
          case 14:
              return imageButtonGroupAddSpace(this, cx, scope, thisObj, args);
          case 15:
              return imageButtonGroupGetButton(this, cx, scope, thisObj, args);
          case 16:
              return textButtonCtor(this, cx, scope, thisObj, args.length > 0 ? args[0] : Undefined.instance, 0, args.length > 1 ? args[1] : Undefined.instance, 0, args.length > 2 ? args[2] : Undefined.instance, 0, args.length > 3 ? args[3] : Undefined.instance, 0, args);
          case 17:
              return textButtonDrawInternal(this, cx, scope, thisObj, args);
          case 18:
              return textButtonGetLocation(this, cx, scope, thisObj, args);
          case 19:
              return textButtonSetText(this, cx, scope, thisObj, args);
          case 20:
              return textButtonGroupCtor(this, cx, scope, thisObj, args.length > 0 ? args[0] : Undefined.instance, 0, args.length > 1 ? args[1] : Undefined.instance, 0, args.length > 2 ? args[2] : Undefined.instance, 0, args);
          case 21:
              return textButtonGroupAddButton(this, cx, scope, thisObj, args);
          case 22:
              return textButtonGroupCascade(this, cx, scope, thisObj, args);
          case 23:
              return buttonManagerCtor(this, cx, scope, thisObj, args);
          case 24:
              return buttonManagerAddImageGroup(this, cx, scope, thisObj, args);
          case 25:
              return buttonManagerAddTextGroup(this, cx, scope, thisObj, args);
          case 26:
              return buttonManagerDraw(this, cx, scope, thisObj, args);
          case 27:
              return buttonManagerGetGroup(this, cx, scope, thisObj, args);
          case 28:
              return buttonManagerMouseMove(this, cx, scope, thisObj, args);
          case 29:
              return buttonManagerMouseUp(this, cx, scope, thisObj, args);
          case 30:
              return buttonManagerMouseDown(this, cx, scope, thisObj, args);
          }
          // Reached for functionId 0, the script itself, and for any id above 30.
          return runScript(this, cx, scope, thisObj, args);
   }

   /**
    * 150 is the number Rhino uses for JavaScript 1.5, the value of Context.VERSION_1_5.
    */
   public int getLanguageVersion() {
       return 150;
   }

   /**
    * Only the seven constructor functions carry a name. Methods attached to prototypes, and the
    * script itself, report the empty string.
    */
   public String getFunctionName() {
       switch (functionId) {
          case 1:
             return "Button";
          case 5:
             return "ButtonGroup";
          case 8:
             return "ImageButton";
          case 11:
             return "ImageButtonGroup";
          case 16:
             return "TextButton";
          case 20:
             return "TextButtonGroup";
          case 23:
             return "ButtonManager";
       }
       return "";
   }

   /**
    * Declared parameter counts, which become each function's arity. Ids not listed, such as the
    * draw methods and the script, declare no parameters.
    */
   public int getParamCount() {
       switch (functionId) {
          case 1:
             return 2;
          case 5:
             return 2;
          case 7:
             return 2;
          case 8:
             return 5;
          case 9:
             return 1;
          case 11:
             return 6;
          case 13:
             return 3;
          case 14:
             return 1;
          case 15:
             return 1;
          case 16:
             return 4;
          case 17:
             return 1;
          case 19:
             return 1;
          case 20:
             return 3;
          case 21:
             return 3;
          case 22:
             return 1;
          case 23:
             return 1;
          case 24:
             return 6;
          case 25:
             return 3;
          case 27:
             return 1;
          case 28:
             return 2;
       }
       return 0;
   }

   /**
    * Parameters plus local variables for each function, in the order getParamOrVarName indexes
    * them. For example, Button.prototype.draw has no parameters and the six locals g, ctx, loc,
    * cw, ch and r. The default of 7 covers the script's seven top-level constructor names.
    */
   public int getParamAndVarCount() {
       switch (functionId) {
          case 1:
             return 2;
          case 2:
             return 6;
          case 3:
             return 2;
          case 4:
             return 0;
          case 5:
             return 2;
          case 6:
             return 1;
          case 7:
             return 3;
          case 8:
             return 5;
          case 9:
             return 3;
          case 10:
             return 0;
          case 11:
             return 6;
          case 12:
             return 1;
          case 13:
             return 5;
          case 14:
             return 2;
          case 15:
             return 2;
          case 16:
             return 4;
          case 17:
             return 1;
          case 18:
             return 0;
          case 19:
             return 1;
          case 20:
             return 3;
          case 21:
             return 4;
          case 22:
             return 5;
          case 23:
             return 1;
          case 24:
             return 6;
          case 25:
             return 3;
          case 26:
             return 1;
          case 27:
             return 1;
          case 28:
             return 5;
          case 29:
             return 0;
          case 30:
             return 0;
       }
       return 7;
   }

   /**
    * Where an inner switch exists, index 0 falls into its default branch. For ImageButton, index 0
    * is group and indexes 1 to 4 are idx, delta, onclick and hint. Functions with neither
    * parameters nor variables return null. For the script, index 0 maps to Button and indexes 1 to
    * 6 to the other constructors.
    */
   public String getParamOrVarName(int index) {
       switch (functionId) {
          case 1:
             switch (index) {
                case 1:
                   return "onclick";
                default:
                   return "group";
             }
          case 2:
             switch (index) {
                case 1:
                   return "ctx";
                case 2:
                   return "loc";
                case 3:
                   return "cw";
                case 4:
                   return "ch";
                case 5:
                   return "r";
                default:
                   return "g";
             }
          case 3:
             switch (index) {
                case 1:
                   return "btns";
                default:
                   return "i";
             }
          case 4:
             return null;
          case 5:
             switch (index) {
                case 1:
                   return "border";
                default:
                   return "manager";
             }
          case 6:
             return "i";
          case 7:
             switch (index) {
                case 1:
                   return "my";
                case 2:
                   return "i";
                default:
                   return "mx";
             }
          case 8:
             switch (index) {
                case 1:
                   return "idx";
                case 2:
                   return "delta";
                case 3:
                   return "onclick";
                case 4:
                   return "hint";
                default:
                   return "group";
             }
          case 9:
             switch (index) {
                case 1:
                   return "b";
                case 2:
                   return "bs";
                default:
                   return "ctx";
             }
          case 10:
             return null;
          case 11:
             switch (index) {
                case 1:
                   return "img";
                case 2:
                   return "layout";
                case 3:
                   return "mode";
                case 4:
                   return "border";
                case 5:
                   return "extent";
                default:
                   return "manager";
             }
          case 12:
             return "lastBtn";
          case 13:
             switch (index) {
                case 1:
                   return "onclick";
                case 2:
                   return "hint";
                case 3:
                   return "delta";
                case 4:
                   return "btn";
                default:
                   return "idx";
             }
          case 14:
             switch (index) {
                case 1:
                   return "delta";
                default:
                   return "size";
             }
          case 15:
             switch (index) {
                case 1:
                   return "i";
                default:
                   return "idx";
             }
          case 16:
             switch (index) {
                case 1:
                   return "text";
                case 2:
                   return "color";
                case 3:
                   return "onclick";
                default:
                   return "group";
             }
          case 17:
             return "ctx";
          case 18:
             return null;
          case 19:
             return "text";
          case 20:
             switch (index) {
                case 1:
                   return "mode";
                case 2:
                   return "border";
                default:
                   return "manager";
             }
          case 21:
             switch (index) {
                case 1:
                   return "color";
                case 2:
                   return "onclick";
                case 3:
                   return "btn";
                default:
                   return "text";
             }
          case 22:
             switch (index) {
                case 1:
                   return "i";
                case 2:
                   return "btn";
                case 3:
                   return "addX";
                case 4:
                   return "addY";
                default:
                   return "width";
             }
          case 23:
             return "ctx";
          case 24:
             switch (index) {
                case 1:
                   return "img";
                case 2:
                   return "layout";
                case 3:
                   return "mode";
                case 4:
                   return "border";
                case 5:
                   return "extent";
                default:
                   return "name";
             }
          case 25:
             switch (index) {
                case 1:
                   return "mode";
                case 2:
                   return "border";
                default:
                   return "name";
             }
          case 26:
             return "groupName";
          case 27:
             return "name";
          case 28:
             switch (index) {
                case 1:
                   return "my";
                case 2:
                   return "result";
                case 3:
                   return "groupName";
                case 4:
                   return "bg";
                default:
                   return "mx";
             }
          case 29:
             return null;
          case 30:
             return null;
       }
       switch (index) {
          case 1:
             return "ButtonGroup";
          case 2:
             return "ImageButton";
          case 3:
             return "ImageButtonGroup";
          case 4:
             return "TextButton";
          case 5:
             return "TextButtonGroup";
          case 6:
             return "ButtonManager";
       }
       return "Button";
   }

   /**
    * Every path returns false, so no parameter or variable of any function here is declared const.
    */
   public boolean getParamOrVarConst(int index) {
       switch (functionId) {
          case 1:
             switch (index) {
                case 1:
                   return false;
                case 2:
                   return false;
             }
             break;
          case 2:
             switch (index) {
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
             }
             break;
          case 3:
             switch (index) {
                case 1:
                   return false;
                case 2:
                   return false;
             }
             break;
          case 5:
             switch (index) {
                case 1:
                   return false;
                case 2:
                   return false;
             }
             break;
          case 6:
             return false;
          case 7:
             switch (index) {
                case 1:
                   return false;
                case 2:
                   return false;
                case 3:
                   return false;
             }
             break;
          case 8:
             switch (index) {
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
             }
             break;
          case 9:
             switch (index) {
                case 1:
                   return false;
                case 2:
                   return false;
                case 3:
                   return false;
             }
             break;
          case 11:
             switch (index) {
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
             }
             break;
          case 12:
             return false;
          case 13:
             switch (index) {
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
             }
             break;
          case 14:
             switch (index) {
                case 1:
                   return false;
                case 2:
                   return false;
             }
             break;
          case 15:
             switch (index) {
                case 1:
                   return false;
                case 2:
                   return false;
             }
             break;
          case 16:
             switch (index) {
                case 1:
                   return false;
                case 2:
                   return false;
                case 3:
                   return false;
                case 4:
                   return false;
             }
             break;
          case 17:
             switch (index) {
                case 1:
                   return false;
             }
             break;
          case 19:
             switch (index) {
                case 1:
                   return false;
             }
             break;
          case 20:
             switch (index) {
                case 1:
                   return false;
                case 2:
                   return false;
                case 3:
                   return false;
             }
             break;
          case 21:
             switch (index) {
                case 1:
                   return false;
                case 2:
                   return false;
                case 3:
                   return false;
                case 4:
                   return false;
             }
             break;
          case 22:
             switch (index) {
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
             }
             break;
          case 23:
             switch (index) {
                case 1:
                   return false;
             }
             break;
          case 24:
             switch (index) {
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
             }
             break;
          case 25:
             switch (index) {
                case 1:
                   return false;
                case 2:
                   return false;
                case 3:
                   return false;
             }
             break;
          case 26:
             return false;
          case 27:
             return false;
          case 28:
             switch (index) {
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
             }
             break;
       }
       return false;
   }

   /**
    * Body of the top-level script, and its order matters. The constructors are declared first,
    * because every later step looks them up by name in scope. extend runs on each subclass before
    * that subclass's own methods are attached, so those methods land on whatever prototype extend
    * leaves behind.
    */
   private static Object runScript(Buttons_js_4 fn,
                                          Context cx,
                                          Scriptable scope,
                                          Scriptable thisObj,
                                          Object[] args)
   {
       // Declares the script's top-level functions and variables in scope before the body runs;
       // false marks a normal script rather than eval code.
       ScriptRuntime.initScript(fn, thisObj, cx, scope, false);
       Buttons_js_4 localGeneratedScript;
       Object localPrototype;

       // Button
       localGeneratedScript = new Buttons_js_4(scope, cx, 1);
       // Links the new function back to this script. Every function object created below gets the
       // same link, which the add methods follow to the constructor fields.
       localGeneratedScript.definingScript = fn;
       // Type 1 defines the function as a function statement, binding it under its name in scope
       // so that later name lookups such as "Button" find it.
       OptRuntime.initFunction(localGeneratedScript, 1, scope, cx);
       // ButtonGroup
       localGeneratedScript = new Buttons_js_4(scope, cx, 5);
       localGeneratedScript.definingScript = fn;
       OptRuntime.initFunction(localGeneratedScript, 1, scope, cx);
       // ImageButton
       localGeneratedScript = new Buttons_js_4(scope, cx, 8);
       localGeneratedScript.definingScript = fn;
       // Only the four constructors that the add methods create are remembered on the script.
       // Button, ButtonGroup and ButtonManager are never constructed from Java here, so they get
       // no field.
       fn.imageButtonCtor = localGeneratedScript;
       OptRuntime.initFunction(localGeneratedScript, 1, scope, cx);
       // ImageButtonGroup
       localGeneratedScript = new Buttons_js_4(scope, cx, 11);
       localGeneratedScript.definingScript = fn;
       fn.imageButtonGroupCtor = localGeneratedScript;
       OptRuntime.initFunction(localGeneratedScript, 1, scope, cx);
       // TextButton
       localGeneratedScript = new Buttons_js_4(scope, cx, 16);
       localGeneratedScript.definingScript = fn;
       fn.textButtonCtor = localGeneratedScript;
       OptRuntime.initFunction(localGeneratedScript, 1, scope, cx);
       // TextButtonGroup
       localGeneratedScript = new Buttons_js_4(scope, cx, 20);
       localGeneratedScript.definingScript = fn;
       fn.textButtonGroupCtor = localGeneratedScript;
       OptRuntime.initFunction(localGeneratedScript, 1, scope, cx);
       // ButtonManager
       localGeneratedScript = new Buttons_js_4(scope, cx, 23);
       localGeneratedScript.definingScript = fn;
       OptRuntime.initFunction(localGeneratedScript, 1, scope, cx);

       // The three base button methods go on Button.prototype. draw calls getLocation and
       // drawInternal on its this, and only the image and text subclasses define those here.
       localPrototype = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "Button"), "prototype", cx, scope);
       localGeneratedScript = new Buttons_js_4(scope, cx, 2);
       localGeneratedScript.definingScript = fn;
       ScriptRuntime.setObjectProp(localPrototype, "draw", localGeneratedScript, cx);
       localPrototype = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "Button"), "prototype", cx, scope);
       localGeneratedScript = new Buttons_js_4(scope, cx, 3);
       localGeneratedScript.definingScript = fn;
       ScriptRuntime.setObjectProp(localPrototype, "mouseDown", localGeneratedScript, cx);
       localPrototype = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "Button"), "prototype", cx, scope);
       localGeneratedScript = new Buttons_js_4(scope, cx, 4);
       localGeneratedScript.definingScript = fn;
       ScriptRuntime.setObjectProp(localPrototype, "mouseUp", localGeneratedScript, cx);

       // Group modes. Hidden groups are neither drawn nor hit-tested by ButtonManager. Normal
       // buttons click on release, and radio buttons toggle a lock on press. Each group stores its
       // chosen value in mode, and the comparisons are strict.
       ScriptRuntime.setObjectProp(ScriptRuntime.name(cx, scope, "ButtonGroup"), "MODE_HIDDEN", OptRuntime.zeroObj, cx);
       ScriptRuntime.setObjectProp(ScriptRuntime.name(cx, scope, "ButtonGroup"), "MODE_NORMAL", OptRuntime.oneObj, cx);
       ScriptRuntime.setObjectProp(ScriptRuntime.name(cx, scope, "ButtonGroup"), "MODE_RADIO", constant72, cx);
       localPrototype = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "ButtonGroup"), "prototype", cx, scope);
       localGeneratedScript = new Buttons_js_4(scope, cx, 6);
       localGeneratedScript.definingScript = fn;
       ScriptRuntime.setObjectProp(localPrototype, "draw", localGeneratedScript, cx);
       localPrototype = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "ButtonGroup"), "prototype", cx, scope);
       localGeneratedScript = new Buttons_js_4(scope, cx, 7);
       localGeneratedScript.definingScript = fn;
       ScriptRuntime.setObjectProp(localPrototype, "mouseMove", localGeneratedScript, cx);

       // getPropFunctionAndThis returns ImageButton.extend and stores ImageButton as its this,
       // which lastStoredScriptable fetches back, so the call is ImageButton.extend(Button). Every
       // method call in this class uses the same pattern.
       OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, scope, "ImageButton"), "extend",
               cx, scope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.name(cx, scope, "Button"), cx, scope);
       // drawInternal and getLocation are the two hooks that Button.prototype.draw calls on the
       // button.
       localPrototype = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "ImageButton"), "prototype", cx, scope);
       localGeneratedScript = new Buttons_js_4(scope, cx, 9);
       localGeneratedScript.definingScript = fn;
       ScriptRuntime.setObjectProp(localPrototype, "drawInternal", localGeneratedScript, cx);
       localPrototype = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "ImageButton"), "prototype", cx, scope);
       localGeneratedScript = new Buttons_js_4(scope, cx, 10);
       localGeneratedScript.definingScript = fn;
       ScriptRuntime.setObjectProp(localPrototype, "getLocation", localGeneratedScript, cx);

       // ImageButtonGroup.extend(ButtonGroup), run before the group's own methods are attached.
       OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, scope, "ImageButtonGroup"),
               "extend", cx, scope), ScriptRuntime.lastStoredScriptable(cx),
               ScriptRuntime.name(cx, scope, "ButtonGroup"), cx, scope);
       // Layout flags, passed as the layout argument and stored as the group's vertical:
       // HORIZONTAL is false and VERTICAL is true.
       ScriptRuntime.setObjectProp(ScriptRuntime.name(cx, scope, "ImageButtonGroup"), "HORIZONTAL", Boolean.FALSE, cx);
       ScriptRuntime.setObjectProp(ScriptRuntime.name(cx, scope, "ImageButtonGroup"), "VERTICAL", Boolean.TRUE, cx);
       localPrototype = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "ImageButtonGroup"), "prototype",
               cx, scope);
       localGeneratedScript = new Buttons_js_4(scope, cx, 12);
       localGeneratedScript.definingScript = fn;
       ScriptRuntime.setObjectProp(localPrototype, "nextDelta", localGeneratedScript, cx);
       localPrototype = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "ImageButtonGroup"), "prototype",
               cx, scope);
       localGeneratedScript = new Buttons_js_4(scope, cx, 13);
       localGeneratedScript.definingScript = fn;
       ScriptRuntime.setObjectProp(localPrototype, "addButton", localGeneratedScript, cx);
       localPrototype = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "ImageButtonGroup"), "prototype",
               cx, scope);
       localGeneratedScript = new Buttons_js_4(scope, cx, 14);
       localGeneratedScript.definingScript = fn;
       ScriptRuntime.setObjectProp(localPrototype, "addSpace", localGeneratedScript, cx);
       localPrototype = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "ImageButtonGroup"), "prototype",
               cx, scope);
       localGeneratedScript = new Buttons_js_4(scope, cx, 15);
       localGeneratedScript.definingScript = fn;
       ScriptRuntime.setObjectProp(localPrototype, "getButton", localGeneratedScript, cx);

       // TextButton.extend(Button), run before drawInternal, getLocation and setText are attached.
       OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, scope, "TextButton"), "extend",
               cx, scope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.name(cx, scope, "Button"), cx, scope);
       localPrototype = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "TextButton"), "prototype", cx, scope);
       localGeneratedScript = new Buttons_js_4(scope, cx, 17);
       localGeneratedScript.definingScript = fn;
       ScriptRuntime.setObjectProp(localPrototype, "drawInternal", localGeneratedScript, cx);
       localPrototype = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "TextButton"), "prototype", cx, scope);
       localGeneratedScript = new Buttons_js_4(scope, cx, 18);
       localGeneratedScript.definingScript = fn;
       ScriptRuntime.setObjectProp(localPrototype, "getLocation", localGeneratedScript, cx);
       localPrototype = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "TextButton"), "prototype", cx, scope);
       localGeneratedScript = new Buttons_js_4(scope, cx, 19);
       localGeneratedScript.definingScript = fn;
       ScriptRuntime.setObjectProp(localPrototype, "setText", localGeneratedScript, cx);

       // TextButtonGroup.extend(ButtonGroup). Text groups get addButton and cascade but no
       // nextDelta, because cascade positions their buttons instead.
       OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, scope, "TextButtonGroup"),
               "extend", cx, scope), ScriptRuntime.lastStoredScriptable(cx),
               ScriptRuntime.name(cx, scope, "ButtonGroup"), cx, scope);
       localPrototype = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "TextButtonGroup"), "prototype",
               cx, scope);
       localGeneratedScript = new Buttons_js_4(scope, cx, 21);
       localGeneratedScript.definingScript = fn;
       ScriptRuntime.setObjectProp(localPrototype, "addButton", localGeneratedScript, cx);
       localPrototype = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "TextButtonGroup"), "prototype",
               cx, scope);
       localGeneratedScript = new Buttons_js_4(scope, cx, 22);
       localGeneratedScript.definingScript = fn;
       ScriptRuntime.setObjectProp(localPrototype, "cascade", localGeneratedScript, cx);

       // ButtonManager gets no extend call and stands on its own prototype.
       localPrototype = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "ButtonManager"), "prototype",
               cx, scope);
       localGeneratedScript = new Buttons_js_4(scope, cx, 24);
       localGeneratedScript.definingScript = fn;
       ScriptRuntime.setObjectProp(localPrototype, "addImageGroup", localGeneratedScript, cx);
       localPrototype = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "ButtonManager"), "prototype",
               cx, scope);
       localGeneratedScript = new Buttons_js_4(scope, cx, 25);
       localGeneratedScript.definingScript = fn;
       ScriptRuntime.setObjectProp(localPrototype, "addTextGroup", localGeneratedScript, cx);
       localPrototype = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "ButtonManager"), "prototype",
               cx, scope);
       localGeneratedScript = new Buttons_js_4(scope, cx, 26);
       localGeneratedScript.definingScript = fn;
       ScriptRuntime.setObjectProp(localPrototype, "draw", localGeneratedScript, cx);
       localPrototype = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "ButtonManager"), "prototype",
               cx, scope);
       localGeneratedScript = new Buttons_js_4(scope, cx, 27);
       localGeneratedScript.definingScript = fn;
       ScriptRuntime.setObjectProp(localPrototype, "getGroup", localGeneratedScript, cx);
       localPrototype = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "ButtonManager"), "prototype",
               cx, scope);
       localGeneratedScript = new Buttons_js_4(scope, cx, 28);
       localGeneratedScript.definingScript = fn;
       ScriptRuntime.setObjectProp(localPrototype, "mouseMove", localGeneratedScript, cx);
       localPrototype = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "ButtonManager"), "prototype",
               cx, scope);
       localGeneratedScript = new Buttons_js_4(scope, cx, 29);
       localGeneratedScript.definingScript = fn;
       ScriptRuntime.setObjectProp(localPrototype, "mouseUp", localGeneratedScript, cx);
       localPrototype = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "ButtonManager"), "prototype",
               cx, scope);
       localGeneratedScript = new Buttons_js_4(scope, cx, 30);
       localGeneratedScript.definingScript = fn;
       // The script's completion value is whatever setObjectProp returns for this last assignment.
       return ScriptRuntime.setObjectProp(localPrototype, "mouseDown", localGeneratedScript, cx);
   }

   /**
    * Sets the base button state. group and onclick are stored as given, hover starts false, down
    * starts at 0 (released), locked starts false, and enabled follows the truthiness of onclick. A
    * button built without a handler is therefore disabled: draw paints it at half opacity and
    * ButtonGroup.mouseMove never returns it.
    */
   private static Object buttonCtor(Buttons_js_4 fn,
                                          Context cx,
                                          Scriptable scope,
                                          Scriptable thisObj,
                                          Object[] args)
   {
       fn.getParentScope();
       if (args.length < 2) {
           // Missing arguments become undefined, so Button(g) leaves onclick undefined and the
           // button disabled.
           args = ScriptRuntime.padArguments(args, 2);
       }
       Object localGroup = args[0];
       Object localOnclick = args[1];
       ScriptRuntime.setObjectProp((Object) thisObj, "group", localGroup, cx);
       ScriptRuntime.setObjectProp((Object) thisObj, "onclick", localOnclick, cx);
       ScriptRuntime.setObjectProp((Object) thisObj, "hover", Boolean.FALSE, cx);
       // down takes the values 0 (released), 1 (a radio button left locked) or 2 (pressed). draw
       // shifts the face down by that many pixels and shrinks the shadow to match.
       ScriptRuntime.setObjectProp((Object) thisObj, "down", OptRuntime.zeroObj, cx);
       ScriptRuntime.setObjectProp((Object) thisObj, "locked", Boolean.FALSE, cx);
       ScriptRuntime.setObjectProp((Object) thisObj, "enabled",
               ScriptRuntime.toBoolean(localOnclick) ? Boolean.TRUE : Boolean.FALSE, cx);
       return Undefined.instance;
   }

   /**
    * Like every initN below, this only runs initScriptFunction with the given context and scope.
    */
   private final void init1(Context cx, Scriptable scope)
   {
       initScriptFunction(cx, scope);
   }

   /**
    * Repaints one button in place. It clips to the part that lies inside the group and clears it
    * to white. It then paints a hover or pressed highlight and a shadow that depends on down,
    * draws the subclass face through drawInternal at an offset set by down, and outlines the
    * button while it is hovered or pressed. Nested save and restore calls keep canvas state from
    * leaking out.
    */
   private static Object buttonDraw(Buttons_js_4 fn,
                                          Context cx,
                                          Scriptable scope,
                                          Scriptable thisObj,
                                          Object[] args)
   {
       Scriptable parentScope = fn.getParentScope();
       double localR = 0.0;
       Object localG = ScriptRuntime.getObjectProp(thisObj, "group", cx);
       // The canvas context comes from the group's manager, so the group must hold a manager with
       // a ctx before anything is drawn.
       Object localCtx = ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(localG, "manager", cx, parentScope),
               "ctx", cx, parentScope);
       // Location in canvas coordinates, supplied by the subclass; its x, y, w and h are read
       // below.
       Object localLoc = OptRuntime.callProp0(thisObj, "getLocation", cx, parentScope);
       // visible width and height, cut off at the right and bottom edges of the group
       Object localCw = ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(localLoc, "w", cx, parentScope))
               > ScriptRuntime.toNumber(ScriptRuntime.add(ScriptRuntime.getObjectProp(localG, "x", cx, parentScope),
                       ScriptRuntime.getObjectProp(localG, "w", cx, parentScope), cx))
                       - ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(localLoc, "x", cx, parentScope))
               ? OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.add(
                       ScriptRuntime.getObjectProp(localG, "x", cx, parentScope),
                       ScriptRuntime.getObjectProp(localG, "w", cx, parentScope), cx))
                       - ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(localLoc, "x", cx, parentScope)))
               : ScriptRuntime.getObjectProp(localLoc, "w", cx, parentScope);
       // Height is clipped the same way as the width above, to what remains before the group's
       // bottom edge. For example, with group y 0 and h 36, a button at y 20 with h 28 gets 36 -
       // 20 = 16 < 28, so ch is 16; a button at y 0 keeps its full 28.
       Object localCh = ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(localLoc, "h", cx, parentScope))
               > ScriptRuntime.toNumber(ScriptRuntime.add(ScriptRuntime.getObjectProp(localG, "y", cx, parentScope),
                       ScriptRuntime.getObjectProp(localG, "h", cx, parentScope), cx))
                       - ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(localLoc, "y", cx, parentScope))
               ? OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.add(
                       ScriptRuntime.getObjectProp(localG, "y", cx, parentScope),
                       ScriptRuntime.getObjectProp(localG, "h", cx, parentScope), cx))
                       - ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(localLoc, "y", cx, parentScope)))
               : ScriptRuntime.getObjectProp(localLoc, "h", cx, parentScope);
       // Nothing is drawn when the visible width or height is zero or negative, which happens when
       // the button starts at or past the group's right or bottom edge. A NaN extent passes this
       // test.
       if (!(ScriptRuntime.toNumber(localCw) <= 0.0) && !(ScriptRuntime.toNumber(localCh) <= 0.0)) {
          // Outer save, matched by the final restore. It scopes the fill style, alpha, clip and
          // shadow settings made below.
          OptRuntime.callProp0(localCtx, "save", cx, parentScope);
          // Clears the visible area to white first, so repeated redraws on hover and press changes
          // do not stack on top of the old face.
          ScriptRuntime.setObjectProp(localCtx, "fillStyle", "#fff", cx);
          OptRuntime.callN(ScriptRuntime.getPropFunctionAndThis(localCtx, "fillRect", cx, parentScope),
                  ScriptRuntime.lastStoredScriptable(cx),
                  new Object[]{ScriptRuntime.getObjectProp(localLoc, "x", cx, parentScope),
                  ScriptRuntime.getObjectProp(localLoc, "y", cx, parentScope), localCw, localCh}, cx, parentScope);
          // For a disabled button, everything drawn after this point, the face included, uses
          // alpha 0.5.
          if (!ScriptRuntime.toBoolean(ScriptRuntime.getObjectPropNoWarn(thisObj, "enabled", cx))) {
             ScriptRuntime.setObjectProp(localCtx, "globalAlpha", constant73, cx);
          }
          // Builds the visible rectangle as a path and clips to it, which keeps the highlight, the
          // shadow and the face inside the group.
          OptRuntime.callProp0(localCtx, "beginPath", cx, parentScope);
          OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(localCtx, "moveTo", cx, parentScope),
                  ScriptRuntime.lastStoredScriptable(cx),
                  ScriptRuntime.getObjectProp(localLoc, "x", cx, parentScope),
                  ScriptRuntime.getObjectProp(localLoc, "y", cx, parentScope), cx, parentScope);
          OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(localCtx, "lineTo", cx, parentScope),
                  ScriptRuntime.lastStoredScriptable(cx),
                  ScriptRuntime.add(ScriptRuntime.getObjectProp(localLoc, "x", cx, parentScope), localCw, cx),
                  ScriptRuntime.getObjectProp(localLoc, "y", cx, parentScope), cx, parentScope);
          OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(localCtx, "lineTo", cx, parentScope),
                  ScriptRuntime.lastStoredScriptable(cx),
                  ScriptRuntime.add(ScriptRuntime.getObjectProp(localLoc, "x", cx, parentScope), localCw, cx),
                  ScriptRuntime.add(ScriptRuntime.getObjectProp(localLoc, "y", cx, parentScope), localCh, cx),
                  cx, parentScope);
          OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(localCtx, "lineTo", cx, parentScope),
                  ScriptRuntime.lastStoredScriptable(cx),
                  ScriptRuntime.getObjectProp(localLoc, "x", cx, parentScope),
                  ScriptRuntime.add(ScriptRuntime.getObjectProp(localLoc, "y", cx, parentScope), localCh, cx),
                  cx, parentScope);
          OptRuntime.callProp0(localCtx, "closePath", cx, parentScope);
          OptRuntime.callProp0(localCtx, "clip", cx, parentScope);
          // Corner radius for the highlight: one fifth of the smaller side of the full, unclipped
          // button. A 40 by 30 button gets 0.2 * 30 = 6.
          localR = 0.2 * ScriptRuntime.toNumber(OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(
                  ScriptRuntime.name(cx, parentScope, "Math"), "min", cx, parentScope),
                  ScriptRuntime.lastStoredScriptable(cx),
                  ScriptRuntime.getObjectProp(localLoc, "w", cx, parentScope),
                  ScriptRuntime.getObjectProp(localLoc, "h", cx, parentScope), cx, parentScope));
          // Highlight and shadow are applied only to buttons that are both clickable and enabled.
          if (ScriptRuntime.toBoolean(ScriptRuntime.getObjectProp(thisObj, "onclick", cx))
                  && ScriptRuntime.toBoolean(ScriptRuntime.getObjectProp(thisObj, "enabled", cx))) {
             // A hovered or pressed button (down 1 or 2, compared strictly with 0) gets a light
             // orange rounded rectangle over its full bounds.
             if (ScriptRuntime.toBoolean(ScriptRuntime.getObjectProp(thisObj, "hover", cx))
                     || !ScriptRuntime.shallowEq(ScriptRuntime.getObjectProp(thisObj, "down", cx),
                     OptRuntime.zeroObj)) {
                OptRuntime.callN(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, parentScope, "Shape"),
                        "roundedRect", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx),
                        new Object[]{localCtx, ScriptRuntime.getObjectProp(localLoc, "x", cx, parentScope),
                        ScriptRuntime.getObjectProp(localLoc, "y", cx, parentScope),
                        ScriptRuntime.getObjectProp(localLoc, "w", cx, parentScope),
                        ScriptRuntime.getObjectProp(localLoc, "h", cx, parentScope), OptRuntime.oneObj,
                        OptRuntime.wrapDouble(localR)}, cx, parentScope);
                ScriptRuntime.setObjectProp(localCtx, "fillStyle", "rgb(255, 230, 200)", cx);
                OptRuntime.callProp0(localCtx, "fill", cx, parentScope);
             }
             // The shadow shrinks as the button goes down. Blur is 4 - 1.5 * down, giving 4, 2.5
             // and 1 for down 0, 1 and 2, and the offset is (-down, down).
             ScriptRuntime.setObjectProp(localCtx, "shadowBlur",
                     OptRuntime.wrapDouble(4.0
                     - 1.5 * ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(thisObj, "down", cx))), cx);
             ScriptRuntime.setObjectProp(localCtx, "shadowOffsetX",
                     OptRuntime.wrapDouble(-ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(thisObj, "down", cx))),
                     cx);
             ScriptRuntime.setObjectProp(localCtx, "shadowOffsetY",
                     OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(thisObj, "down", cx))),
                     cx);
             // When Quirks.fullImageShadowSupport is falsy, the shadow colour is fully
             // transparent. This switches the shadow off while the blur and offsets stay set.
             if (!ScriptRuntime.toBoolean(ScriptRuntime.getObjectPropNoWarn(ScriptRuntime.name(cx, parentScope,
                     "Quirks"), "fullImageShadowSupport", cx))) {
                ScriptRuntime.setObjectProp(localCtx, "shadowColor", "rgba(0, 0, 0, 0)", cx);
             } else {
                ScriptRuntime.setObjectProp(localCtx, "shadowColor", "rgba(0, 0, 0, 0.7)", cx);
             }
          }
          // Inner save, so the translation and any state that drawInternal changes are undone
          // before the outline is stroked.
          OptRuntime.callProp0(localCtx, "save", cx, parentScope);
          // Sets the origin for drawInternal to (loc.x, loc.y - 1 + down). A released face
          // therefore sits one pixel up and a pressed one one pixel down: with loc.y 10 the origin
          // y is 9, 10 and 11 for down 0, 1 and 2.
          OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(localCtx, "translate", cx, parentScope),
                  ScriptRuntime.lastStoredScriptable(cx),
                  ScriptRuntime.getObjectProp(localLoc, "x", cx, parentScope),
                  OptRuntime.add(ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(localLoc, "y", cx, parentScope))
                  - 1.0, ScriptRuntime.getObjectProp(thisObj, "down", cx)), cx, parentScope);
          OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(thisObj, "drawInternal", cx, parentScope),
                  ScriptRuntime.lastStoredScriptable(cx), localCtx, cx, parentScope);
          // Removes the translation; the clip, alpha and shadow from the outer save still apply to
          // the outline.
          OptRuntime.callProp0(localCtx, "restore", cx, parentScope);
          // Outline for a hovered button or any truthy down. The shadow is made transparent first
          // so the stroke casts none, and the current path is stroked with width 2 in dark grey.
          if (ScriptRuntime.toBoolean(ScriptRuntime.getObjectProp(thisObj, "onclick", cx))
                  && ScriptRuntime.toBoolean(ScriptRuntime.getObjectProp(thisObj, "enabled", cx))
                  && (ScriptRuntime.toBoolean(ScriptRuntime.getObjectProp(thisObj, "hover", cx))
                  || ScriptRuntime.toBoolean(ScriptRuntime.getObjectProp(thisObj, "down", cx)))) {
             ScriptRuntime.setObjectProp(localCtx, "shadowColor", "rgba(0, 0, 0, 0)", cx);
             ScriptRuntime.setObjectProp(localCtx, "lineWidth", constant72, cx);
             ScriptRuntime.setObjectProp(localCtx, "strokeStyle", "#444", cx);
             OptRuntime.callProp0(localCtx, "stroke", cx, parentScope);
          }
          // Drops the clip, alpha and shadow so that other drawing on the same context is not
          // affected.
          OptRuntime.callProp0(localCtx, "restore", cx, parentScope);
       }
       return Undefined.instance;
   }

   private final void init2(Context cx, Scriptable scope)
   {
       initScriptFunction(cx, scope);
   }

   /**
    * Handles a press according to the group's mode. In MODE_NORMAL the button goes to down 2. In
    * MODE_RADIO the press toggles locked; when it becomes locked, onclick.invoke gets a
    * one-element array holding idx, and every entry with a truthy down is released, unlocked and
    * redrawn, after which the button goes down. Any other mode only redraws.
    */
   private static Object buttonMouseDown(Buttons_js_4 fn,
                                          Context cx,
                                          Scriptable scope,
                                          Scriptable thisObj,
                                          Object[] args)
   {
       Scriptable parentScope = fn.getParentScope();
       double localI = 0.0;
       Object localBtns = Undefined.instance;
       // The mode comes from the group. ButtonGroup's own constructor never sets it, so the value
       // comes from the image or text group constructor.
       Object localMode = ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj, "group", cx), "mode",
               cx, parentScope);
       // shallowEq is strict equality, so a mode given as the string "2" matches neither constant.
       if (!ScriptRuntime.shallowEq(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, parentScope, "ButtonGroup"),
               "MODE_RADIO", cx, parentScope), localMode)) {
          if (ScriptRuntime.shallowEq(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, parentScope, "ButtonGroup"),
                  "MODE_NORMAL", cx, parentScope), localMode)) {
             ScriptRuntime.setObjectProp((Object) thisObj, "down", constant72, cx);
          }
       } else {
          // Toggle: a second press on a locked radio button unlocks it again.
          ScriptRuntime.setObjectProp((Object) thisObj, "locked",
                  !ScriptRuntime.toBoolean(ScriptRuntime.getObjectProp(thisObj, "locked", cx))
                  ? Boolean.TRUE : Boolean.FALSE, cx);
          if (ScriptRuntime.toBoolean(ScriptRuntime.getObjectPropNoWarn(thisObj, "locked", cx))) {
             // onclick is an object with an invoke method, not a plain function; here it receives
             // the button's index wrapped in an array.
             if (ScriptRuntime.toBoolean(ScriptRuntime.getObjectPropNoWarn(thisObj, "onclick", cx))) {
                OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(thisObj,
                        "onclick", cx), "invoke", cx, parentScope),
                        ScriptRuntime.lastStoredScriptable(cx),
                        OptRuntime.newArrayLiteral(new Object[]{ScriptRuntime.getObjectProp(thisObj, "idx", cx)},
                        null, 0, cx, parentScope), cx, parentScope);
             }
             // release every other pressed button of the group
             localBtns = ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj, "group", cx), "buttons",
                     cx, parentScope);
             // length is read again on every pass. The loop visits this button as well, before
             // this button's own down is set below.
             for (localI = 0.0; localI
                     < ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(localBtns, "length", cx, parentScope));
                     localI += 1.0) {
                // Entries without a truthy down, such as spaces added by addSpace, are left alone.
                if (ScriptRuntime.toBoolean(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectIndex(localBtns,
                        localI, cx), "down", cx, parentScope))) {
                   ScriptRuntime.setObjectProp(ScriptRuntime.getObjectIndex(localBtns, localI, cx), "down",
                           OptRuntime.zeroObj, cx);
                   ScriptRuntime.setObjectProp(ScriptRuntime.getObjectIndex(localBtns, localI, cx), "locked",
                           Boolean.FALSE, cx);
                   OptRuntime.callProp0(ScriptRuntime.getObjectIndex(localBtns, localI, cx), "draw", cx,
                           parentScope);
                }
             }
          }
          // Assigned after the loop, so the pressed button always ends with down 2, whatever the
          // loop did to its down.
          ScriptRuntime.setObjectProp((Object) thisObj, "down", constant72, cx);
       }
       OptRuntime.callProp0(thisObj, "draw", cx, parentScope);
       return Undefined.instance;
   }

   private final void init3(Context cx, Scriptable scope)
   {
       initScriptFunction(cx, scope);
   }

   /**
    * Handles a release according to the group's mode. MODE_NORMAL calls onclick.invoke with no
    * arguments only while hover is still set, so releasing elsewhere cancels the click, and down
    * returns to 0. In MODE_RADIO, a button that is not locked (its press just unlocked it) gets
    * invoke with an empty array and down 0. A locked one keeps down 1.
    */
   private static Object buttonMouseUp(Buttons_js_4 fn,
                                          Context cx,
                                          Scriptable scope,
                                          Scriptable thisObj,
                                          Object[] args)
   {
       Scriptable parentScope = fn.getParentScope();
       Object localMode = ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj, "group", cx), "mode",
               cx, parentScope);
       if (!ScriptRuntime.shallowEq(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, parentScope, "ButtonGroup"),
               "MODE_RADIO", cx, parentScope), localMode)) {
          if (ScriptRuntime.shallowEq(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, parentScope, "ButtonGroup"),
                  "MODE_NORMAL", cx, parentScope), localMode)) {
             // ButtonManager.mouseMove clears hover when the pointer leaves the button, and that
             // is what suppresses the click here.
             if (ScriptRuntime.toBoolean(ScriptRuntime.getObjectProp(thisObj, "hover", cx))
                     && ScriptRuntime.toBoolean(ScriptRuntime.getObjectProp(thisObj, "onclick", cx))) {
                OptRuntime.callProp0(ScriptRuntime.getObjectProp(thisObj, "onclick", cx), "invoke", cx,
                        parentScope);
             }
             ScriptRuntime.setObjectProp((Object) thisObj, "down", OptRuntime.zeroObj, cx);
          }
       } else if (!ScriptRuntime.toBoolean(ScriptRuntime.getObjectPropNoWarn(thisObj, "locked", cx))) {
          if (ScriptRuntime.toBoolean(ScriptRuntime.getObjectPropNoWarn(thisObj, "onclick", cx))) {
             OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(thisObj,
                     "onclick", cx), "invoke", cx, parentScope),
                     ScriptRuntime.lastStoredScriptable(cx),
                     OptRuntime.newArrayLiteral(ScriptRuntime.emptyArgs, null, 0, cx, parentScope), cx,
                     parentScope);
          }
          ScriptRuntime.setObjectProp((Object) thisObj, "down", OptRuntime.zeroObj, cx);
       } else {
          // Locked radio buttons rest at down 1. They are drawn one pixel lower than a released
          // face, with shadow blur 2.5.
          ScriptRuntime.setObjectProp((Object) thisObj, "down", OptRuntime.oneObj, cx);
       }
       OptRuntime.callProp0(thisObj, "draw", cx, parentScope);
       return Undefined.instance;
   }

   private final void init4(Context cx, Scriptable scope)
   {
       initScriptFunction(cx, scope);
   }

   /**
    * Sets the shared group state: an empty buttons array, the owning manager and border. A falsy
    * border (missing, null, 0 or NaN) becomes 0, which keeps later size arithmetic numeric. Mode,
    * position and size are left to the subclass constructors.
    */
   private static Object buttonGroupCtor(Buttons_js_4 fn,
                                          Context cx,
                                          Scriptable scope,
                                          Scriptable thisObj,
                                          Object[] args)
   {
       Scriptable parentScope = fn.getParentScope();
       if (args.length < 2) {
           args = ScriptRuntime.padArguments(args, 2);
       }
       Object localManager = args[0];
       Object localBorder = args[1];
       ScriptRuntime.setObjectProp((Object) thisObj, "buttons",
               OptRuntime.newArrayLiteral(ScriptRuntime.emptyArgs, null, 0, cx, parentScope), cx);
       ScriptRuntime.setObjectProp((Object) thisObj, "manager", localManager, cx);
       ScriptRuntime.setObjectProp((Object) thisObj, "border",
               ScriptRuntime.toBoolean(localBorder) ? localBorder : OptRuntime.zeroObj, cx);
       return Undefined.instance;
   }

   private final void init5(Context cx, Scriptable scope)
   {
       initScriptFunction(cx, scope);
   }

   /**
    * Redraws, in array order, every entry of buttons that has a draw property. Spaces from
    * addSpace have none and are skipped. The NoWarn lookup tests for the property without a
    * missing-property warning.
    */
   private static Object buttonGroupDraw(Buttons_js_4 fn,
                                          Context cx,
                                          Scriptable scope,
                                          Scriptable thisObj,
                                          Object[] args)
   {
       Scriptable parentScope = fn.getParentScope();
       double localI = 0.0;
       for (localI = 0.0; localI < ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(
               ScriptRuntime.getObjectProp(thisObj, "buttons", cx), "length", cx, parentScope)); localI += 1.0) {
          if (ScriptRuntime.toBoolean(ScriptRuntime.getObjectPropNoWarn(ScriptRuntime.getObjectIndex(
                  ScriptRuntime.getObjectProp(thisObj, "buttons", cx), localI, cx), "draw", cx))) {
             OptRuntime.callProp0(ScriptRuntime.getObjectIndex(ScriptRuntime.getObjectProp(thisObj, "buttons", cx),
                     localI, cx), "draw", cx, parentScope);
          }
       }
       return Undefined.instance;
   }

   private final void init6(Context cx, Scriptable scope)
   {
       initScriptFunction(cx, scope);
   }

   /**
    * Hit test: walks buttons in order and stops at the first entry that has getLocation and whose
    * location contains (mx, my). That entry is returned if it is enabled, otherwise null. null is
    * also returned when nothing contains the point, so a disabled button hides any later button
    * that overlaps it.
    */
   private static Object buttonGroupMouseMove(Buttons_js_4 fn,
                                          Context cx,
                                          Scriptable scope,
                                          Scriptable thisObj,
                                          Object[] args)
   {
       Scriptable parentScope = fn.getParentScope();
       if (args.length < 2) {
           args = ScriptRuntime.padArguments(args, 2);
       }
       Object localMx = args[0];
       Object localMy = args[1];
       double localI = 0.0;
       for (localI = 0.0; localI < ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(
               ScriptRuntime.getObjectProp(thisObj, "buttons", cx), "length", cx, parentScope)); localI += 1.0) {
          if (ScriptRuntime.toBoolean(ScriptRuntime.getObjectPropNoWarn(ScriptRuntime.getObjectIndex(
                  ScriptRuntime.getObjectProp(thisObj, "buttons", cx), localI, cx), "getLocation", cx))
                  && ScriptRuntime.toBoolean(OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(
                  OptRuntime.callProp0(ScriptRuntime.getObjectIndex(ScriptRuntime.getObjectProp(thisObj,
                  "buttons", cx), localI, cx), "getLocation", cx, parentScope), "contains", cx, parentScope),
                  ScriptRuntime.lastStoredScriptable(cx), localMx, localMy, cx, parentScope))) {
             // the button under the pointer only counts when it is enabled
             return ScriptRuntime.toBoolean(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectIndex(
                     ScriptRuntime.getObjectProp(thisObj, "buttons", cx), localI, cx), "enabled", cx, parentScope))
                     ? ScriptRuntime.getObjectIndex(ScriptRuntime.getObjectProp(thisObj, "buttons", cx), localI, cx)
                     : null;
          }
       }
       return null;
   }

   private final void init7(Context cx, Scriptable scope)
   {
       initScriptFunction(cx, scope);
   }

   /**
    * ImageButton constructor: runs the base constructor through upper, then stores idx, the strip
    * offset, delta along the group's axis and hint.
    */
   private static Object imageButtonCtor(Buttons_js_4 fn,
                                              Context cx,
                                              Scriptable scope,
                                              Scriptable thisObj,
                                              Object group,
                                              double groupDefault,
                                              Object idx,
                                              double idxDefault,
                                              Object delta,
                                              double deltaDefault,
                                              Object onclick,
                                              double onclickDefault,
                                              Object hint,
                                              double hintDefault,
                                              Object[] args)
   {

      // void.class marks an argument that was not passed, and each such argument takes its
      // default, which every caller here gives as 0. call and the add methods pass script values,
      // never void.class, so on those paths the arguments are used as given.
      if (group == void.class)
         group = OptRuntime.wrapDouble(groupDefault);
      if (idx == void.class)
         idx = OptRuntime.wrapDouble(idxDefault);
      if (delta == void.class)
         delta = OptRuntime.wrapDouble(deltaDefault);
      if (onclick == void.class)
         onclick = OptRuntime.wrapDouble(onclickDefault);
      if (hint == void.class)
         hint = OptRuntime.wrapDouble(hintDefault);
       // upper gets (group, onclick), the parameter order of Button.
       OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(thisObj, "upper", cx, scope),
               ScriptRuntime.lastStoredScriptable(cx), group, onclick, cx, scope);
       // idx is what getButton matches and what a radio press passes to onclick.invoke. The offset
       // below is (size - 2 * border) * idx. Because ImageButtonGroup sets size to img.height + 2
       // * border, this equals img.height * idx: height 32 with border 2 gives size 36, and idx 3
       // gives offset 96.
       ScriptRuntime.setObjectProp((Object) thisObj, "idx", idx, cx);
       // horizontal offset of this button's image inside the group's image strip
       ScriptRuntime.setObjectProp((Object) thisObj, "offset",
               OptRuntime.wrapDouble((ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(group, "size", cx, scope))
               - 2.0 * ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(group, "border", cx, scope)))
               * ScriptRuntime.toNumber(idx)), cx);
       // delta is the distance from the group's origin along its layout axis, as given by
       // nextDelta; getLocation adds it to x or y.
       ScriptRuntime.setObjectProp((Object) thisObj, "delta", delta, cx);
       ScriptRuntime.setObjectProp((Object) thisObj, "hint", hint, cx);
       return Undefined.instance;
   }

   private final void init8(Context cx, Scriptable scope)
   {
       initScriptFunction(cx, scope);
   }

   /**
    * Runs ImageButton the way new does. createObject makes the instance from the constructor's
    * prototype, then the constructor runs on it. A Scriptable returned by the constructor would
    * replace the instance; imageButtonCtor returns undefined, so the new object itself comes back.
    */
   private static Object newImageButton(Buttons_js_4 fn,
                                              Context cx,
                                              Scriptable scope,
                                              Scriptable thisObj,
                                              Object group,
                                              double groupDefault,
                                              Object idx,
                                              double idxDefault,
                                              Object delta,
                                              double deltaDefault,
                                              Object onclick,
                                              double onclickDefault,
                                              Object hint,
                                              double hintDefault,
                                              Object[] args)
   {
      Scriptable newInstance = fn.createObject(cx, scope);
      Object callResult = imageButtonCtor(fn, cx, scope, newInstance, group, groupDefault, idx, idxDefault, delta, deltaDefault, onclick, onclickDefault, hint, hintDefault, args);
      return callResult instanceof Scriptable ? (Scriptable)callResult : newInstance;
   }

   /**
    * Draws the face at the origin set by Button.prototype.draw: one square from the group's image
    * strip, with source (offset, 0, bs, bs) and destination (border, border, bs, bs). bs is size -
    * 2 * border, which is the image height, so size 36 and border 2 give a 32 by 32 copy inset by
    * 2.
    */
   private static Object imageButtonDrawInternal(Buttons_js_4 fn,
                                          Context cx,
                                          Scriptable scope,
                                          Scriptable thisObj,
                                          Object[] args)
   {
       Scriptable parentScope = fn.getParentScope();
       if (args.length < 1) {
           args = ScriptRuntime.padArguments(args, 1);
       }
       Object localCtx = args[0];
       Object localBorder = ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj, "group", cx), "border",
               cx, parentScope);
       double localBs = ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj,
               "group", cx), "size", cx, parentScope)) - 2.0 * ScriptRuntime.toNumber(localBorder);
       OptRuntime.callN(ScriptRuntime.getPropFunctionAndThis(localCtx, "drawImage", cx, parentScope),
               ScriptRuntime.lastStoredScriptable(cx),
               new Object[]{ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj, "group", cx), "img",
               cx, parentScope), ScriptRuntime.getObjectProp(thisObj, "offset", cx), OptRuntime.zeroObj,
               OptRuntime.wrapDouble(localBs), OptRuntime.wrapDouble(localBs), localBorder, localBorder,
               OptRuntime.wrapDouble(localBs), OptRuntime.wrapDouble(localBs)}, cx, parentScope);
       return Undefined.instance;
   }

   private final void init9(Context cx, Scriptable scope)
   {
       initScriptFunction(cx, scope);
   }

   /**
    * Returns a square box whose side is group.size. In a horizontal group delta is added to x, in
    * a vertical one to y. For example, a horizontal group at (10, 0) with size 36 and a delta of
    * 72 gives Location(82, 0, 36, 36). The sums use script +, so the coordinates must be numbers.
    */
   private static Object imageButtonGetLocation(Buttons_js_4 fn,
                                          Context cx,
                                          Scriptable scope,
                                          Scriptable thisObj,
                                          Object[] args)
   {
       Scriptable parentScope = fn.getParentScope();
       return ScriptRuntime.newObject(ScriptRuntime.name(cx, parentScope, "Location"), cx, parentScope,
               new Object[]{ScriptRuntime.add(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj,
               "group", cx), "x", cx, parentScope),
               ScriptRuntime.toBoolean(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj, "group",
               cx), "vertical", cx, parentScope)) ? OptRuntime.zeroObj
               : ScriptRuntime.getObjectProp(thisObj, "delta", cx), cx),
               ScriptRuntime.add(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj, "group", cx),
               "y", cx, parentScope),
               ScriptRuntime.toBoolean(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj, "group",
               cx), "vertical", cx, parentScope))
               ? ScriptRuntime.getObjectProp(thisObj, "delta", cx) : OptRuntime.zeroObj, cx),
               ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj, "group", cx), "size", cx,
               parentScope),
               ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj, "group", cx), "size", cx,
               parentScope)});
   }

   private final void init10(Context cx, Scriptable scope)
   {
       initScriptFunction(cx, scope);
   }

   /**
    * ImageButtonGroup constructor. It sets the base state, then the strip image, the vertical flag
    * and the mode. It then sets the square button size, the origin (0, 0), and a box that spans
    * extent along the layout axis and size across it.
    */
   private static Object imageButtonGroupCtor(Buttons_js_4 fn,
                                              Context cx,
                                              Scriptable scope,
                                              Scriptable thisObj,
                                              Object manager,
                                              double managerDefault,
                                              Object img,
                                              double imgDefault,
                                              Object layout,
                                              double layoutDefault,
                                              Object mode,
                                              double modeDefault,
                                              Object border,
                                              double borderDefault,
                                              Object extent,
                                              double extentDefault,
                                              Object[] args)
   {

      // Same void.class handling as in the ImageButton constructor, with 0 as every default.
      if (manager == void.class)
         manager = OptRuntime.wrapDouble(managerDefault);
      if (img == void.class)
         img = OptRuntime.wrapDouble(imgDefault);
      if (layout == void.class)
         layout = OptRuntime.wrapDouble(layoutDefault);
      if (mode == void.class)
         mode = OptRuntime.wrapDouble(modeDefault);
      if (border == void.class)
         border = OptRuntime.wrapDouble(borderDefault);
      if (extent == void.class)
         extent = OptRuntime.wrapDouble(extentDefault);
       // upper(manager, border) must run before size is computed, because size reads this.border,
       // which is already defaulted to 0, rather than the raw argument. With border undefined,
       // size becomes img.height instead of NaN.
       OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(thisObj, "upper", cx, scope),
               ScriptRuntime.lastStoredScriptable(cx), manager, border, cx, scope);
       ScriptRuntime.setObjectProp((Object) thisObj, "img", img, cx);
       ScriptRuntime.setObjectProp((Object) thisObj, "vertical", layout, cx);
       ScriptRuntime.setObjectProp((Object) thisObj, "mode", mode, cx);
       // size = img.height + 2 * border, for example 32 + 2 * 2 = 36. This is the side of every
       // button box in the group.
       ScriptRuntime.setObjectProp((Object) thisObj, "size",
               OptRuntime.add(ScriptRuntime.getObjectProp(img, "height", cx, scope),
               2.0 * ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(thisObj, "border", cx))), cx);
       ScriptRuntime.setObjectProp((Object) thisObj, "x", OptRuntime.zeroObj, cx);
       ScriptRuntime.setObjectProp((Object) thisObj, "y", OptRuntime.zeroObj, cx);
       // Horizontal: w = extent and h = size; vertical: w = size and h = extent. A horizontal
       // group with size 36 and extent 300 gets a 300 by 36 box, which ButtonManager.mouseMove
       // uses for hit testing and draw uses for clipping.
       ScriptRuntime.setObjectProp((Object) thisObj, "w",
               ScriptRuntime.toBoolean(ScriptRuntime.getObjectProp(thisObj, "vertical", cx))
               ? ScriptRuntime.getObjectProp(thisObj, "size", cx) : extent, cx);
       ScriptRuntime.setObjectProp((Object) thisObj, "h",
               ScriptRuntime.toBoolean(ScriptRuntime.getObjectProp(thisObj, "vertical", cx)) ? extent
               : ScriptRuntime.getObjectProp(thisObj, "size", cx), cx);
       return Undefined.instance;
   }

   private final void init11(Context cx, Scriptable scope)
   {
       initScriptFunction(cx, scope);
   }

   /**
    * Same new-style construction as newImageButton, for ImageButtonGroup.
    */
   private static Object newImageButtonGroup(Buttons_js_4 fn,
                                              Context cx,
                                              Scriptable scope,
                                              Scriptable thisObj,
                                              Object manager,
                                              double managerDefault,
                                              Object img,
                                              double imgDefault,
                                              Object layout,
                                              double layoutDefault,
                                              Object mode,
                                              double modeDefault,
                                              Object border,
                                              double borderDefault,
                                              Object extent,
                                              double extentDefault,
                                              Object[] args)
   {
      Scriptable newInstance = fn.createObject(cx, scope);
      Object callResult = imageButtonGroupCtor(fn, cx, scope, newInstance, manager, managerDefault, img, imgDefault, layout, layoutDefault, mode, modeDefault, border, borderDefault, extent, extentDefault, args);
      return callResult instanceof Scriptable ? (Scriptable)callResult : newInstance;
   }

   /**
    * Returns the offset for the next entry: 0 for an empty group, otherwise the last entry's delta
    * plus its own size. When the last entry has no truthy size, as with buttons or a space of size
    * 0, the group's size is used instead. Two buttons at 0 and 36 with size 36 give 72;
    * addSpace(10) there makes the next offset 82.
    */
   private static Object imageButtonGroupNextDelta(Buttons_js_4 fn,
                                          Context cx,
                                          Scriptable scope,
                                          Scriptable thisObj,
                                          Object[] args)
   {
       Scriptable parentScope = fn.getParentScope();
       Object localLastBtn = Undefined.instance;
       if (ScriptRuntime.shallowEq(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj, "buttons", cx),
               "length", cx, parentScope), OptRuntime.zeroObj)) {
          return OptRuntime.zeroObj;
       }
       localLastBtn = ScriptRuntime.getObjectIndex(ScriptRuntime.getObjectProp(thisObj, "buttons", cx),
               ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj, "buttons",
               cx), "length", cx, parentScope)) - 1.0, cx);
       Object localDelta = ScriptRuntime.getObjectProp(localLastBtn, "delta", cx, parentScope);
       // spaces carry their own size, buttons use the group's size
       Object localSize = ScriptRuntime.getObjectProp(localLastBtn, "size", cx, parentScope);
       if (!ScriptRuntime.toBoolean(localSize)) {
          localSize = ScriptRuntime.getObjectProp(thisObj, "size", cx);
       }
       return ScriptRuntime.add(localDelta, localSize, cx);
   }

   private final void init12(Context cx, Scriptable scope)
   {
       initScriptFunction(cx, scope);
   }

   /**
    * Adds an image button at the next delta and returns it. idx picks the image frame and
    * identifies the button; onclick and hint are stored on it.
    */
   private static Object imageButtonGroupAddButton(Buttons_js_4 fn,
                                          Context cx,
                                          Scriptable scope,
                                          Scriptable thisObj,
                                          Object[] args)
   {
       Scriptable parentScope = fn.getParentScope();
       if (args.length < 3) {
           args = ScriptRuntime.padArguments(args, 3);
       }
       Object localIdx = args[0];
       Object localOnclick = args[1];
       Object localHint = args[2];
       // Computed before the push, so the new button's own entry is not counted.
       Object localDelta = OptRuntime.callProp0(thisObj, "nextDelta", cx, parentScope);
       Object localCtor = ScriptRuntime.name(cx, parentScope, "ImageButton");
       // The add method's own function object leads back, through definingScript, to the script
       // that declared ImageButton.
       Buttons_js_4 localFn = fn.definingScript.imageButtonCtor;
       // construct directly while the global name still refers to this script's constructor
       Object localBtn = localCtor == localFn
               ? newImageButton(localFn, cx, localFn.getParentScope(), null, thisObj, 0.0, localIdx, 0.0,
               localDelta, 0.0, localOnclick, 0.0, localHint, 0.0, ScriptRuntime.emptyArgs)
               : ScriptRuntime.newObject(localCtor, cx, parentScope,
               new Object[]{thisObj, localIdx, localDelta, localOnclick, localHint});
       // The push happens after construction, so an exception thrown by the constructor leaves
       // buttons unchanged.
       OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(thisObj, "buttons", cx),
               "push", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), localBtn, cx, parentScope);
       return localBtn;
    }

   private final void init13(Context cx, Scriptable scope)
   {
       initScriptFunction(cx, scope);
   }

   /**
    * Reserves size units of empty space along the axis by pushing a plain {delta, size} object
    * into buttons. That object has no draw, getLocation, down or idx, so draw, mouseMove and the
    * radio release loop pass over it; only nextDelta reads its size.
    */
   private static Object imageButtonGroupAddSpace(Buttons_js_4 fn,
                                          Context cx,
                                          Scriptable scope,
                                          Scriptable thisObj,
                                          Object[] args)
   {
       Scriptable parentScope = fn.getParentScope();
       if (args.length < 1) {
           args = ScriptRuntime.padArguments(args, 1);
       }
       Object localSize = args[0];
       Object localDelta = OptRuntime.callProp0(thisObj, "nextDelta", cx, parentScope);
       OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(thisObj, "buttons", cx),
               "push", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx),
               ScriptRuntime.newObjectLiteral(new Object[]{"delta", "size"}, new Object[]{localDelta, localSize},
               new int[]{0, 0}, cx, parentScope), cx, parentScope);
       return Undefined.instance;
   }

   private final void init14(Context cx, Scriptable scope)
   {
       initScriptFunction(cx, scope);
   }

   /**
    * Linear search for the first entry whose idx equals the argument under script ==, so
    * getButton("3") finds idx 3. Returns null when nothing matches. Called without an argument, it
    * matches the first entry whose idx is undefined, such as a space.
    */
   private static Object imageButtonGroupGetButton(Buttons_js_4 fn,
                                          Context cx,
                                          Scriptable scope,
                                          Scriptable thisObj,
                                          Object[] args)
   {
       Scriptable parentScope = fn.getParentScope();
       if (args.length < 1) {
           args = ScriptRuntime.padArguments(args, 1);
       }
       Object localIdx = args[0];
       double localI = 0.0;
       for (localI = 0.0; localI < ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(
               ScriptRuntime.getObjectProp(thisObj, "buttons", cx), "length", cx, parentScope)); localI += 1.0) {
          if (ScriptRuntime.eq(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectIndex(
                  ScriptRuntime.getObjectProp(thisObj, "buttons", cx), localI, cx), "idx", cx, parentScope),
                  localIdx)) {
             return ScriptRuntime.getObjectIndex(ScriptRuntime.getObjectProp(thisObj, "buttons", cx), localI, cx);
          }
       }
       return null;
   }

   private final void init15(Context cx, Scriptable scope)
   {
       initScriptFunction(cx, scope);
   }

   /**
    * TextButton constructor: base state through upper(group, onclick), then the text and colour,
    * position (0, 0) inside the group, the width through setText and the fixed height 28.
    */
   private static Object textButtonCtor(Buttons_js_4 fn,
                                              Context cx,
                                              Scriptable scope,
                                              Scriptable thisObj,
                                              Object group,
                                              double groupDefault,
                                              Object text,
                                              double textDefault,
                                              Object color,
                                              double colorDefault,
                                              Object onclick,
                                              double onclickDefault,
                                              Object[] args)
   {

      if (group == void.class)
         group = OptRuntime.wrapDouble(groupDefault);
      if (text == void.class)
         text = OptRuntime.wrapDouble(textDefault);
      if (color == void.class)
         color = OptRuntime.wrapDouble(colorDefault);
      if (onclick == void.class)
         onclick = OptRuntime.wrapDouble(onclickDefault);
       // setText below reads this.group.manager.ctx, so group has to be on the object before
       // setText runs.
       OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(thisObj, "upper", cx, scope),
               ScriptRuntime.lastStoredScriptable(cx), group, onclick, cx, scope);
       ScriptRuntime.setObjectProp((Object) thisObj, "text", text, cx);
       ScriptRuntime.setObjectProp((Object) thisObj, "color", color, cx);
       // Position relative to the group; it stays at 0 until TextButtonGroup.cascade lays the
       // buttons out.
       ScriptRuntime.setObjectProp((Object) thisObj, "x", OptRuntime.zeroObj, cx);
       ScriptRuntime.setObjectProp((Object) thisObj, "y", OptRuntime.zeroObj, cx);
       OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(thisObj, "setText", cx, scope),
               ScriptRuntime.lastStoredScriptable(cx), text, cx, scope);
       ScriptRuntime.setObjectProp((Object) thisObj, "h", constant74, cx);
       return Undefined.instance;
   }

   private final void init16(Context cx, Scriptable scope)
   {
       initScriptFunction(cx, scope);
   }

   /**
    * Same new-style construction as newImageButton, for TextButton.
    */
   private static Object newTextButton(Buttons_js_4 fn,
                                              Context cx,
                                              Scriptable scope,
                                              Scriptable thisObj,
                                              Object group,
                                              double groupDefault,
                                              Object text,
                                              double textDefault,
                                              Object color,
                                              double colorDefault,
                                              Object onclick,
                                              double onclickDefault,
                                              Object[] args)
   {
      Scriptable newInstance = fn.createObject(cx, scope);
      Object callResult = textButtonCtor(fn, cx, scope, newInstance, group, groupDefault, text, textDefault, color, colorDefault, onclick, onclickDefault, args);
      return callResult instanceof Scriptable ? (Scriptable)callResult : newInstance;
   }

   /**
    * Draws the label at the origin set by Button.prototype.draw. It replaces the button shadow
    * with a SAND_COLOR glow of blur 2 and no offset. The text is drawn left-aligned with its
    * bottom at (4, 25), in this.color and the global FONT. The inner save in draw undoes these
    * settings afterwards.
    */
   private static Object textButtonDrawInternal(Buttons_js_4 fn,
                                          Context cx,
                                          Scriptable scope,
                                          Scriptable thisObj,
                                          Object[] args)
   {
       Scriptable parentScope = fn.getParentScope();
       if (args.length < 1) {
           args = ScriptRuntime.padArguments(args, 1);
       }
       Object localCtx = args[0];
       ScriptRuntime.setObjectProp(localCtx, "shadowColor", ScriptRuntime.name(cx, parentScope, "SAND_COLOR"), cx);
       ScriptRuntime.setObjectProp(localCtx, "shadowOffsetX", OptRuntime.zeroObj, cx);
       ScriptRuntime.setObjectProp(localCtx, "shadowOffsetY", OptRuntime.zeroObj, cx);
       ScriptRuntime.setObjectProp(localCtx, "shadowBlur", constant72, cx);
       ScriptRuntime.setObjectProp(localCtx, "textAlign", "left", cx);
       ScriptRuntime.setObjectProp(localCtx, "textBaseline", "bottom", cx);
       ScriptRuntime.setObjectProp(localCtx, "font", ScriptRuntime.name(cx, parentScope, "FONT"), cx);
       ScriptRuntime.setObjectProp(localCtx, "fillStyle", ScriptRuntime.getObjectProp(thisObj, "color", cx), cx);
       OptRuntime.callN(ScriptRuntime.getPropFunctionAndThis(localCtx, "fillText", cx, parentScope),
               ScriptRuntime.lastStoredScriptable(cx),
               new Object[]{ScriptRuntime.getObjectProp(thisObj, "text", cx), constant75, constant76}, cx,
               parentScope);
       return Undefined.instance;
   }

   private final void init17(Context cx, Scriptable scope)
   {
       initScriptFunction(cx, scope);
   }

   /**
    * Returns the box relative to the group origin: (group.x + x, group.y + y, w, h). w comes from
    * setText and h is 28.
    */
   private static Object textButtonGetLocation(Buttons_js_4 fn,
                                          Context cx,
                                          Scriptable scope,
                                          Scriptable thisObj,
                                          Object[] args)
   {
       Scriptable parentScope = fn.getParentScope();
       return ScriptRuntime.newObject(ScriptRuntime.name(cx, parentScope, "Location"), cx, parentScope,
               new Object[]{ScriptRuntime.add(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj,
               "group", cx), "x", cx, parentScope), ScriptRuntime.getObjectProp(thisObj, "x", cx), cx),
               ScriptRuntime.add(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj, "group", cx),
               "y", cx, parentScope), ScriptRuntime.getObjectProp(thisObj, "y", cx), cx),
               ScriptRuntime.getObjectProp(thisObj, "w", cx),
               ScriptRuntime.getObjectProp(thisObj, "h", cx)});
   }

   private final void init18(Context cx, Scriptable scope)
   {
       initScriptFunction(cx, scope);
   }

   /**
    * Sets the label and recomputes the width. The context font is set to FONT before measureText,
    * because measureText uses the current font and the label is drawn in FONT. w = measured width
    * + 8, so a width of 20 gives 28. The context is left with FONT; the button is not redrawn and
    * cascade is not rerun.
    */
   private static Object textButtonSetText(Buttons_js_4 fn,
                                          Context cx,
                                          Scriptable scope,
                                          Scriptable thisObj,
                                          Object[] args)
   {
       Scriptable parentScope = fn.getParentScope();
       if (args.length < 1) {
           args = ScriptRuntime.padArguments(args, 1);
       }
       Object localText = args[0];
       ScriptRuntime.setObjectProp((Object) thisObj, "text", localText, cx);
       // measure the text with the font it is drawn in
       ScriptRuntime.setObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(
               ScriptRuntime.getObjectProp(thisObj, "group", cx), "manager", cx, parentScope), "ctx", cx,
               parentScope), "font", ScriptRuntime.name(cx, parentScope, "FONT"), cx);
       ScriptRuntime.setObjectProp((Object) thisObj, "w",
               OptRuntime.add(ScriptRuntime.getObjectProp(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(
               ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj,
               "group", cx), "manager", cx, parentScope), "ctx", cx, parentScope), "measureText", cx,
               parentScope), ScriptRuntime.lastStoredScriptable(cx), localText, cx, parentScope), "width", cx,
               parentScope), 8.0), cx);
       return Undefined.instance;
   }

   private final void init19(Context cx, Scriptable scope)
   {
       initScriptFunction(cx, scope);
   }

   /**
    * TextButtonGroup constructor: base state through upper(manager, border), then the mode, the
    * origin (0, 0), and w and h set to undefined. Until cascade sets them,
    * ButtonManager.mouseMove's comparisons with undefined are false, so the group is not
    * hit-tested. Drawing still works, because draw's clip comparisons against NaN keep each
    * button's own size.
    */
   private static Object textButtonGroupCtor(Buttons_js_4 fn,
                                              Context cx,
                                              Scriptable scope,
                                              Scriptable thisObj,
                                              Object manager,
                                              double managerDefault,
                                              Object mode,
                                              double modeDefault,
                                              Object border,
                                              double borderDefault,
                                              Object[] args)
   {

      if (manager == void.class)
         manager = OptRuntime.wrapDouble(managerDefault);
      if (mode == void.class)
         mode = OptRuntime.wrapDouble(modeDefault);
      if (border == void.class)
         border = OptRuntime.wrapDouble(borderDefault);
       OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(thisObj, "upper", cx, scope),
               ScriptRuntime.lastStoredScriptable(cx), manager, border, cx, scope);
       ScriptRuntime.setObjectProp((Object) thisObj, "mode", mode, cx);
       ScriptRuntime.setObjectProp((Object) thisObj, "x", OptRuntime.zeroObj, cx);
       ScriptRuntime.setObjectProp((Object) thisObj, "y", OptRuntime.zeroObj, cx);
       // A name lookup of undefined in scope yields the global undefined value.
       ScriptRuntime.setObjectProp((Object) thisObj, "h", ScriptRuntime.name(cx, scope, "undefined"), cx);
       ScriptRuntime.setObjectProp((Object) thisObj, "w", ScriptRuntime.name(cx, scope, "undefined"), cx);
       return Undefined.instance;
   }

   private final void init20(Context cx, Scriptable scope)
   {
       initScriptFunction(cx, scope);
   }

   private static Object newTextButtonGroup(Buttons_js_4 fn,
                                              Context cx,
                                              Scriptable scope,
                                              Scriptable thisObj,
                                              Object manager,
                                              double managerDefault,
                                              Object mode,
                                              double modeDefault,
                                              Object border,
                                              double borderDefault,
                                              Object[] args)
   {
      Scriptable newInstance = fn.createObject(cx, scope);
      Object callResult = textButtonGroupCtor(fn, cx, scope, newInstance, manager, managerDefault, mode, modeDefault, border, borderDefault, args);
      return callResult instanceof Scriptable ? (Scriptable)callResult : newInstance;
   }

   /**
    * Adds a text button with the given label, colour and handler and returns it. The button sits
    * at (0, 0) until cascade runs.
    */
   private static Object textButtonGroupAddButton(Buttons_js_4 fn,
                                          Context cx,
                                          Scriptable scope,
                                          Scriptable thisObj,
                                          Object[] args)
   {
       Scriptable parentScope = fn.getParentScope();
       if (args.length < 3) {
           args = ScriptRuntime.padArguments(args, 3);
       }
       Object localText = args[0];
       Object localColor = args[1];
       Object localOnclick = args[2];
       Object localCtor = ScriptRuntime.name(cx, parentScope, "TextButton");
       // The add method's own function object leads back, through definingScript, to the script
       // that declared TextButton.
       Buttons_js_4 localFn = fn.definingScript.textButtonCtor;
       // construct directly while the global name still refers to this script's constructor
       Object localBtn = localCtor == localFn
               ? newTextButton(localFn, cx, localFn.getParentScope(), null, thisObj, 0.0, localText, 0.0,
               localColor, 0.0, localOnclick, 0.0, ScriptRuntime.emptyArgs)
               : ScriptRuntime.newObject(localCtor, cx, parentScope,
               new Object[]{thisObj, localText, localColor, localOnclick});
       // The push happens after construction, so an exception thrown by the constructor leaves
       // buttons unchanged.
       OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(thisObj, "buttons", cx),
               "push", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), localBtn, cx, parentScope);
       return localBtn;
    }

   private final void init21(Context cx, Scriptable scope)
   {
       initScriptFunction(cx, scope);
   }

   /**
    * Flows the buttons into rows of the given width, left to right, with 2 units between buttons
    * and between rows, then sets the group's w and h. With width 100 and three buttons 40 wide and
    * 28 high, they go to (0, 0) and (42, 0); then 84 + 40 = 124 > 100 wraps the third to (0, 30),
    * and h becomes 30 + 28 = 58.
    */
   private static Object textButtonGroupCascade(Buttons_js_4 fn,
                                          Context cx,
                                          Scriptable scope,
                                          Scriptable thisObj,
                                          Object[] args)
   {
       Scriptable parentScope = fn.getParentScope();
       if (args.length < 1) {
           args = ScriptRuntime.padArguments(args, 1);
       }
       Object localWidth = args[0];
       double localI = 0.0;
       Object localBtn = null;
       Object localAddX = OptRuntime.zeroObj;
       Object localAddY = OptRuntime.zeroObj;
       ScriptRuntime.setObjectProp((Object) thisObj, "w", localWidth, cx);
       // lay the buttons out in rows, wrapping when a row would exceed the width
       for (localI = 0.0; localI < ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(
               ScriptRuntime.getObjectProp(thisObj, "buttons", cx), "length", cx, parentScope)); localI += 1.0) {
          localBtn = ScriptRuntime.getObjectIndex(ScriptRuntime.getObjectProp(thisObj, "buttons", cx), localI, cx);
          // The first entry of a row is never wrapped, because addX is 0 there, so a button wider
          // than the row stays alone on it.
          if (ScriptRuntime.toBoolean(localAddX)) {
             Object localRight = ScriptRuntime.add(localAddX,
                     ScriptRuntime.getObjectProp(localBtn, "w", cx, parentScope), cx);
             // Wraps only when the row width is strictly less than the right edge; a right edge
             // exactly equal to w stays on the row.
             if (ScriptRuntime.cmp_LT(ScriptRuntime.getObjectProp(thisObj, "w", cx), localRight)) {
                localAddX = OptRuntime.zeroObj;
                localAddY = ScriptRuntime.add(localAddY,
                        OptRuntime.add(ScriptRuntime.getObjectProp(localBtn, "h", cx, parentScope), 2.0), cx);
             }
          }
          ScriptRuntime.setObjectProp(localBtn, "x", localAddX, cx);
          ScriptRuntime.setObjectProp(localBtn, "y", localAddY, cx);
          // The next x starts 2 past this button's right edge.
          localAddX = ScriptRuntime.add(localAddX,
                  OptRuntime.add(ScriptRuntime.getObjectProp(localBtn, "w", cx, parentScope), 2.0), cx);
       }
       // Height is the last row's y plus the last button's h, or 0 for an empty group; only the
       // last button's height is used. The returned value is the assigned height.
       return ScriptRuntime.setObjectProp((Object) thisObj, "h",
               ScriptRuntime.toBoolean(localBtn)
               ? ScriptRuntime.add(localAddY, ScriptRuntime.getObjectProp(localBtn, "h", cx, parentScope), cx)
               : OptRuntime.zeroObj, cx);
    }

   private final void init22(Context cx, Scriptable scope)
   {
       initScriptFunction(cx, scope);
   }

   /**
    * Manager state: the canvas context, an empty groups object keyed by name, and hover and pinned
    * set to null. hover holds the button under the pointer and pinned the one being pressed.
    */
   private static Object buttonManagerCtor(Buttons_js_4 fn,
                                          Context cx,
                                          Scriptable scope,
                                          Scriptable thisObj,
                                          Object[] args)
   {
       Scriptable parentScope = fn.getParentScope();
       if (args.length < 1) {
           args = ScriptRuntime.padArguments(args, 1);
       }
       Object localCtx = args[0];
       ScriptRuntime.setObjectProp((Object) thisObj, "ctx", localCtx, cx);
       ScriptRuntime.setObjectProp((Object) thisObj, "groups",
               ScriptRuntime.newObject(ScriptRuntime.name(cx, parentScope, "Object"), cx, parentScope,
               ScriptRuntime.emptyArgs), cx);
       ScriptRuntime.setObjectProp((Object) thisObj, "hover", null, cx);
       ScriptRuntime.setObjectProp((Object) thisObj, "pinned", null, cx);
       return Undefined.instance;
   }

   private final void init23(Context cx, Scriptable scope)
   {
       initScriptFunction(cx, scope);
   }

   /**
    * Creates an ImageButtonGroup owned by this manager, stores it under name in groups and returns
    * it; any existing group with that name is replaced. The manager goes first in the
    * constructor's arguments, followed by img, layout, mode, border and extent.
    */
   private static Object buttonManagerAddImageGroup(Buttons_js_4 fn,
                                          Context cx,
                                          Scriptable scope,
                                          Scriptable thisObj,
                                          Object[] args)
   {
       Scriptable parentScope = fn.getParentScope();
       if (args.length < 6) {
           args = ScriptRuntime.padArguments(args, 6);
       }
       Object localName = args[0];
       Object localImg = args[1];
       Object localLayout = args[2];
       Object localMode = args[3];
       Object localBorder = args[4];
       Object localExtent = args[5];
       Object localGroups = ScriptRuntime.getObjectProp(thisObj, "groups", cx);
       Object localCtor = ScriptRuntime.name(cx, parentScope, "ImageButtonGroup");
       Buttons_js_4 localFn = fn.definingScript.imageButtonGroupCtor;
       return ScriptRuntime.setObjectElem(localGroups, localName,
               localCtor == localFn
               ? newImageButtonGroup(localFn, cx, localFn.getParentScope(), null, thisObj, 0.0, localImg, 0.0,
               localLayout, 0.0, localMode, 0.0, localBorder, 0.0, localExtent, 0.0, ScriptRuntime.emptyArgs)
               : ScriptRuntime.newObject(localCtor, cx, parentScope,
               new Object[]{thisObj, localImg, localLayout, localMode, localBorder, localExtent}), cx);
    }

   private final void init24(Context cx, Scriptable scope)
   {
       initScriptFunction(cx, scope);
   }

   /**
    * Creates a TextButtonGroup from (this, mode, border), stores it under name in groups,
    * replacing any existing one, and returns it.
    */
   private static Object buttonManagerAddTextGroup(Buttons_js_4 fn,
                                          Context cx,
                                          Scriptable scope,
                                          Scriptable thisObj,
                                          Object[] args)
   {
       Scriptable parentScope = fn.getParentScope();
       if (args.length < 3) {
           args = ScriptRuntime.padArguments(args, 3);
       }
       Object localName = args[0];
       Object localMode = args[1];
       Object localBorder = args[2];
       Object localGroups = ScriptRuntime.getObjectProp(thisObj, "groups", cx);
       Object localCtor = ScriptRuntime.name(cx, parentScope, "TextButtonGroup");
       Buttons_js_4 localFn = fn.definingScript.textButtonGroupCtor;
       return ScriptRuntime.setObjectElem(localGroups, localName,
               localCtor == localFn
               ? newTextButtonGroup(localFn, cx, localFn.getParentScope(), null, thisObj, 0.0, localMode, 0.0,
               localBorder, 0.0, ScriptRuntime.emptyArgs)
               : ScriptRuntime.newObject(localCtor, cx, parentScope,
               new Object[]{thisObj, localMode, localBorder}), cx);
    }

   private final void init25(Context cx, Scriptable scope)
   {
       initScriptFunction(cx, scope);
   }

   /**
    * Draws each group in for-in order, skipping keys that are not own properties of groups and
    * groups whose mode is MODE_HIDDEN.
    */
   private static Object buttonManagerDraw(Buttons_js_4 fn,
                                          Context cx,
                                          Scriptable scope,
                                          Scriptable thisObj,
                                          Object[] args)
   {
       Scriptable parentScope = fn.getParentScope();
       Object localGroupName = ScriptRuntime.name(cx, parentScope, "undefined");
       Object localIds = ScriptRuntime.enumInit(ScriptRuntime.getObjectProp(thisObj, "groups", cx), cx, 0);
       while (ScriptRuntime.toBoolean(ScriptRuntime.enumNext(localIds))) {
          localGroupName = ScriptRuntime.enumId(localIds, cx);
          // skip inherited properties and hidden groups
          if (!ScriptRuntime.toBoolean(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(
                  ScriptRuntime.getObjectProp(thisObj, "groups", cx), "hasOwnProperty", cx, parentScope),
                  ScriptRuntime.lastStoredScriptable(cx), localGroupName, cx, parentScope))
                  || ScriptRuntime.shallowEq(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectElem(
                  ScriptRuntime.getObjectProp(thisObj, "groups", cx), localGroupName, cx, parentScope), "mode",
                  cx, parentScope),
                  ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, parentScope, "ButtonGroup"), "MODE_HIDDEN",
                  cx, parentScope))) {
             continue;
          }
          OptRuntime.callProp0(ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(thisObj, "groups", cx),
                  localGroupName, cx, parentScope), "draw", cx, parentScope);
       }
       return Undefined.instance;
   }

   private final void init26(Context cx, Scriptable scope)
   {
       initScriptFunction(cx, scope);
   }

   /**
    * Returns groups[name], which is undefined when no group has that name.
    */
   private static Object buttonManagerGetGroup(Buttons_js_4 fn,
                                          Context cx,
                                          Scriptable scope,
                                          Scriptable thisObj,
                                          Object[] args)
   {
       Scriptable parentScope = fn.getParentScope();
       if (args.length < 1) {
           args = ScriptRuntime.padArguments(args, 1);
       }
       Object localName = args[0];
       return ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(thisObj, "groups", cx), localName, cx,
               parentScope);
   }

   private final void init27(Context cx, Scriptable scope)
   {
       initScriptFunction(cx, scope);
   }

   /**
    * Tracks the pointer. Each visible group whose box holds (mx, my) is asked through its
    * mouseMove, in for-in order; left and top edges count as inside, right and bottom edges as
    * outside. The first non-null answer wins. When the hovered button changes, the old one loses
    * hover and the new one gains it, each redrawn, and the found button is returned.
    */
   private static Object buttonManagerMouseMove(Buttons_js_4 fn,
                                          Context cx,
                                          Scriptable scope,
                                          Scriptable thisObj,
                                          Object[] args)
   {
       Scriptable parentScope = fn.getParentScope();
       if (args.length < 2) {
           args = ScriptRuntime.padArguments(args, 2);
       }
       Object localMx = args[0];
       Object localMy = args[1];
       Object localResult = null;
       Object localGroupName = ScriptRuntime.name(cx, parentScope, "undefined");
       Object localBg = Undefined.instance;
       Object localIds = ScriptRuntime.enumInit(ScriptRuntime.getObjectProp(thisObj, "groups", cx), cx, 0);
       while (ScriptRuntime.toBoolean(ScriptRuntime.enumNext(localIds))) {
          localGroupName = ScriptRuntime.enumId(localIds, cx);
          // The group is fetched through getGroup, so a replaced getGroup changes which groups are
          // tested.
          localBg = OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(thisObj, "getGroup", cx, parentScope),
                  ScriptRuntime.lastStoredScriptable(cx), localGroupName, cx, parentScope);
          // only visible groups containing the pointer are asked
          if (ScriptRuntime.eq(ScriptRuntime.getObjectProp(localBg, "mode", cx, parentScope),
                  ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, parentScope, "ButtonGroup"), "MODE_HIDDEN",
                  cx, parentScope))
                  || !ScriptRuntime.cmp_LE(ScriptRuntime.getObjectProp(localBg, "y", cx, parentScope), localMy)
                  || !ScriptRuntime.cmp_LT(localMy,
                  ScriptRuntime.add(ScriptRuntime.getObjectProp(localBg, "y", cx, parentScope),
                  ScriptRuntime.getObjectProp(localBg, "h", cx, parentScope), cx))
                  || !ScriptRuntime.cmp_LE(ScriptRuntime.getObjectProp(localBg, "x", cx, parentScope), localMx)
                  || !ScriptRuntime.cmp_LT(localMx,
                  ScriptRuntime.add(ScriptRuntime.getObjectProp(localBg, "x", cx, parentScope),
                  ScriptRuntime.getObjectProp(localBg, "w", cx, parentScope), cx))) {
             continue;
          }
          localResult = OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(localBg, "mouseMove", cx,
                  parentScope), ScriptRuntime.lastStoredScriptable(cx), localMx, localMy, cx, parentScope);
          // A null answer from a group means it has no enabled button under the pointer, so the
          // search moves on to the next group.
          if (localResult != null) {
             break;
          }
       }
       // Strict comparison, so the updates below run only when the button under the pointer
       // actually changes.
       if (!ScriptRuntime.shallowEq(ScriptRuntime.getObjectProp(thisObj, "hover", cx), localResult)) {
          if (ScriptRuntime.toBoolean(ScriptRuntime.getObjectPropNoWarn(thisObj, "hover", cx))) {
             ScriptRuntime.setObjectProp(ScriptRuntime.getObjectProp(thisObj, "hover", cx), "hover",
                     Boolean.FALSE, cx);
             // Leaving the pinned button releases it through mouseUp instead of a plain redraw.
             // Its hover is already false by then, so a normal button fires no click.
             if (!ScriptRuntime.shallowEq(ScriptRuntime.getObjectProp(thisObj, "hover", cx),
                     ScriptRuntime.getObjectProp(thisObj, "pinned", cx))) {
                OptRuntime.callProp0(ScriptRuntime.getObjectProp(thisObj, "hover", cx), "draw", cx, parentScope);
             } else {
                OptRuntime.callProp0(ScriptRuntime.getObjectProp(thisObj, "hover", cx), "mouseUp", cx,
                        parentScope);
             }
          }
          ScriptRuntime.setObjectProp((Object) thisObj, "hover", localResult, cx);
          if (ScriptRuntime.toBoolean(localResult)) {
             ScriptRuntime.setObjectProp(ScriptRuntime.getObjectProp(thisObj, "hover", cx), "hover",
                     Boolean.TRUE, cx);
             // Moving back onto the pinned button presses it again through mouseDown rather than a
             // plain redraw.
             if (!ScriptRuntime.shallowEq(ScriptRuntime.getObjectProp(thisObj, "hover", cx),
                     ScriptRuntime.getObjectProp(thisObj, "pinned", cx))) {
                OptRuntime.callProp0(ScriptRuntime.getObjectProp(thisObj, "hover", cx), "draw", cx, parentScope);
             } else {
                OptRuntime.callProp0(ScriptRuntime.getObjectProp(thisObj, "hover", cx), "mouseDown", cx,
                        parentScope);
             }
          }
       }
       return localResult;
   }

   private final void init28(Context cx, Scriptable scope)
   {
       initScriptFunction(cx, scope);
   }

   /**
    * Releases the pinned button and clears the pin; the button's own mouseUp decides whether a
    * click fires. Nothing happens when no button is pinned.
    */
   private static Object buttonManagerMouseUp(Buttons_js_4 fn,
                                          Context cx,
                                          Scriptable scope,
                                          Scriptable thisObj,
                                          Object[] args)
   {
       Scriptable parentScope = fn.getParentScope();
       if (ScriptRuntime.toBoolean(ScriptRuntime.getObjectPropNoWarn(thisObj, "pinned", cx))) {
          OptRuntime.callProp0(ScriptRuntime.getObjectProp(thisObj, "pinned", cx), "mouseUp", cx, parentScope);
          ScriptRuntime.setObjectProp((Object) thisObj, "pinned", null, cx);
       }
       return Undefined.instance;
   }

   private final void init29(Context cx, Scriptable scope)
   {
       initScriptFunction(cx, scope);
   }

   /**
    * Pins the hovered button and presses it. A press away from every enabled button does nothing,
    * so the following mouseUp has nothing to release.
    */
   private static Object buttonManagerMouseDown(Buttons_js_4 fn,
                                          Context cx,
                                          Scriptable scope,
                                          Scriptable thisObj,
                                          Object[] args)
   {
       Scriptable parentScope = fn.getParentScope();
       if (ScriptRuntime.toBoolean(ScriptRuntime.getObjectPropNoWarn(thisObj, "hover", cx))) {
          ScriptRuntime.setObjectProp((Object) thisObj, "pinned", ScriptRuntime.getObjectProp(thisObj, "hover", cx),
                  cx);
          OptRuntime.callProp0(ScriptRuntime.getObjectProp(thisObj, "pinned", cx), "mouseDown", cx, parentScope);
       }
       return Undefined.instance;
   }

   private final void init30(Context cx, Scriptable scope)
   {
       initScriptFunction(cx, scope);
   }

}
