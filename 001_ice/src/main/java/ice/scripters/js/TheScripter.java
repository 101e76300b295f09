/*
 * Runs page scripts with Rhino on behalf of a StormBase owner. init builds a global scope holding
 * the standard objects, a read-only navigator and a small Image constructor. The eval, timer,
 * event-handler and function-call entry points enter the viewport's execution frame, then a Rhino
 * context, and run the script through runUntrusted. They exit the context and then the frame in
 * finally blocks. Host objects are wrapped by wrapObject and values converted by toJsValue and
 * wrapValue. Errors go to the owner's ScripterCallback through the ErrorReporter methods and
 * runUntrusted, and the suspended flag makes the entry points return early.
 */
package ice.scripters.js;

import ice.debug.Debug;
import ice.scripters.WindowObj;
import ice.storm.DynamicObject;
import ice.storm.Scripter;
import ice.storm.ScripterCallback;
import ice.storm.StormBase;
import ice.storm.Viewport;
import ice.util.Defs;
import ice.util.security.BoxedCode;
import ice.util.security.SecurityKit;

import java.net.URL;
import java.util.Vector;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EcmaError;
import org.mozilla.javascript.ErrorReporter;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.WrapFactory;
import org.mozilla.javascript.WrapHandler;

public class TheScripter extends Scripter implements ErrorReporter, WrapHandler
{  
	/**
	 * replaceEvalTarget overwrites the first occurrence of evalTarget with this string character
	 * by character. It is the same length as evalTarget, so the loop stays within both strings.
	 */
	private static String 		evalReplacement = "/*FCK*/eval";
	private static String 		evalTarget = "window.eval";
   
	final ScriptValueBridge converter;

	Scriptable 			functionPrototype;

	/**
	 * Set by init; the ErrorReporter methods and runUntrusted dereference it, so init must run
	 * before any script error can be reported.
	 */
	StormBase 			owner;

	/**
	 * The WrapFactory of the contexts this scripter enters: wrap() first, Rhino's own wrapping
	 * when it gives null.
	 */
	final WrapFactory wrapFactory = new WrapFactory() {
		// TheScripter.wrap returns null for types it does not handle, and null objects skip it
		// entirely. In both cases Rhino's default wrapping is used.
		public Object wrap(Context cx, Scriptable scope, Object obj, Class staticType) {
			Object result = obj == null ? null : TheScripter.this.wrap(scope, obj, staticType);
			return result != null ? result : super.wrap(cx, scope, obj, staticType);
		}

		// Only a Scriptable result from TheScripter.wrap is used; strings, numbers and null fall
		// through to Rhino's default wrapping.
		public Scriptable wrapNewObject(Context cx, Scriptable scope, Object obj) {
			Object result = TheScripter.this.wrap(scope, obj, obj.getClass());
			return result instanceof Scriptable ? (Scriptable) result : super.wrapNewObject(cx, scope, obj);
		}
	};
   
   /**
    * Extends Error, not RuntimeException, so it passes the RuntimeException handlers in
    * runUntrusted. runUntrusted catches it separately and turns it into a null result.
    */
   static class Interruptor extends Error
   {
   }
   
   /**
    * Forwards to the callback with the warning flag set to true; with no callback the warning is
    * dropped.
    */
   public void warning(String message, String sourceName, int line, String lineSource, int lineOffset)
   {
   	final ScripterCallback scripterCallback = owner.getScripterCallback();
   	if (scripterCallback != null)
   	{
            final Viewport viewport = getViewport();
            final String msg = message;
            final String src = sourceName;
            final String ln = lineSource;
            final int ln_offs = lineOffset;
            final int ln_num = line;
                {
		   	scripterCallback.reportScriptError(viewport, true, msg, src, ln_num, ln, ln_offs);
                }
         }
   }

   public void error(String message, String sourceName, int line, String lineSource, int lineOffset)
   {       
   	final ScripterCallback scripterCallback = owner.getScripterCallback();
   	if (scripterCallback != null)
   	{
            final Viewport viewport = getViewport();
            final String msg = message;
            final String src = sourceName;
            final String ln = lineSource;
            final int ln_offs = lineOffset;
            final int ln_num = line;
		   	scripterCallback.reportScriptError(viewport, false, msg, src, ln_num, ln, ln_offs);
                
           
         }
   }

   /**
    * Reports the error and returns the exception for Rhino to throw, even when there is no
    * callback.
    */
   public EvaluatorException runtimeError(String message, String sourceName, int line, String lineSource, int lineOffset)
   {       
   	final ScripterCallback scripterCallback = owner.getScripterCallback();
   	if (scripterCallback != null)
   	{
            final Viewport viewport = getViewport();
            final String msg = message;
            final String src = sourceName;
            final String ln = lineSource;
            final int ln_offs = lineOffset;
            final int ln_num = line;
                {
		   	scripterCallback.reportScriptError(viewport, false, msg, src, ln_num, ln, ln_offs);
                }
   	}
   	return new EvaluatorException(message);
   }

   /**
    * Returns rather than throws, so callers write "throw notAFunction(x)" and the compiler sees
    * the method end.
    */
   static RuntimeException notAFunction(Object v)
   {       
   return reportRuntimeError("msg.isnt.function", v);
   }

   static RuntimeException reportRuntimeErrorWithArgs(String s1, Object a1, Object a2)
   {
   String str1 = ScriptRuntime.getMessage(s1, new Object[] {a1,a2});
   return Context.reportRuntimeError(str1);           
  
   }   
     
   static RuntimeException reportRuntimeError(String s1, Object a1)
   {
   String str1 = ScriptRuntime.getMessage(s1, new Object[] {a1});
   return Context.reportRuntimeError(str1);           

   }   
   
   /**
    * Every caller pairs this with Context.exit in a finally block.
    */
   private CustomContext enterContext()
   {
   	// Context.enter may hand back the context already active on this thread
   	CustomContext context = (CustomContext) Context.enter(new CustomContext(this));
   	// Runs on every entry, including when Context.enter handed back a context already active on
   	// this thread. The cast assumes any such context is a CustomContext.
   	context.prepareForExec();
   	return context;
   }
    
   /**
    * A null window gives a null viewport to enterExecutionFrame.
    */
   private Object enterWindowFrame(WindowObj window)
   {
	   Viewport viewport = null;

	   if (window != null)
	   {
	      viewport = window.getViewport();
	   }
    return enterExecutionFrame(viewport);
   }

 
    Scriptable getScope()
   {
   	return globalScope;
   }

    public void resume()
   {
      suspended = false;
   }
   
    public void suspend()
   {
      suspended = true;
   }
   
   /**
    * The Java object is wrapped with the given static type and defined on the global scope with
    * the given attribute flags, so init must have created globalScope first.
    */
   public void addPersistentJavaObject(Object target, Class type, String name, int flags)
   {
      NativeJavaObject t = new NativeJavaObject(globalScope, target, type);
      globalScope.defineProperty(name, t, flags);
   }
   
    public Object _unwrap(Object arg)
   {
      return converter.toNative(arg);
   }
      
    /**
     * Returns false only when suspended. String code with handler arguments is cut at its first
     * '(' and rebuilt with those arguments rendered by converter.toStr. For example "tick()" or
     * "tick", with one argument rendering as "5", becomes "tick(5)".
     */
    public boolean evalTimerCode(Viewport viewport, Object code, Object[] handlerArgs)
   {
   	if (suspended) {
   		return false;
   	}
   	if (code instanceof Function)
   	{
   		callFunction(viewport, (Function)code, handlerArgs);
   		
   	} else {
	   	String scriptText = ScriptRuntime.toString(code);
	   	if (handlerArgs.length > 0)
	   	{
	   		int offset = scriptText.indexOf('(');
	   		if (offset < 0)
	   		{
	   			offset = scriptText.length();
	   		}
	   		StringBuffer buffer = new StringBuffer();
	   		buffer.append(scriptText);
	   		buffer.setLength(offset);
	   		buffer.append('(');
	   		for (int i = 0; i != handlerArgs.length; ++i)
	   		{
	   			if (i != 0)
	   				buffer.append(',');
	   			buffer.append(converter.toStr(handlerArgs[i]));
	   		}
	   		buffer.append(')');
	   		scriptText = buffer.toString();
	   	}
	   	eval(viewport, scriptText, "<timer>", 0);
   	}
   	return true;
   }

   /** Calls a script function, such as an XMLHttpRequest's onreadystatechange, in the viewport's window. */
   public Object evalFunction(Viewport viewport, Function function, Object[] args)
   {
   	return callFunction(viewport, function, args);
   }

   /**
    * The window wrapper becomes this, while the function runs in its own parent scope. The frame
    * is entered before the context and left after it.
    */
   private Object callFunction(final Viewport viewport, final Function function, Object[] args)
   {
   	final WindowObj window = WindowObj.getWindow(viewport);
   	Object c = enterWindowFrame(window);
   	try {
	   	final CustomContext ctx = enterContext();
	   	try {
	   		final Scriptable scope = wrapWindow(window);
	   		final Object[] args1 = args;
	   		return invokeFunction(viewport, function, ctx, function.getParentScope(), scope, args1);
	   		
	   	} finally {
	   		Context.exit();
	   	}
   	} finally {
   		exitExecutionFrame(c);
   	}
   }

   /**
    * A JavaScriptException thrown by the script is returned as the result rather than thrown;
    * runUntrusted handles the remaining failures.
    */
   private Object invokeFunction(final Viewport viewport, final Function function, final Context ctx, final Scriptable scope, final Scriptable thisObj, final Object[] args1)
   
   {
   	return runUntrusted(viewport, new BoxedCode() {
   		public Object run()
   		{
   			try {
   				return function.call(ctx, scope, thisObj, args1);
   			} catch (JavaScriptException e) {
   				if (Debug.ex)
   					Debug.ex(e);
   				return e;
   			}
   		}
   	});
   }

   private Object compileFunction(final Viewport viewport, final Context ctx, final Scriptable scope, final String text, final String sourceName, final int baseLine)
   {   
      return runUntrusted(viewport, new BoxedCode() { 
   		public Object run()
   		{         
               return ctx.compileFunction(scope, text, sourceName, baseLine, TheScripter.this.sourceName);
   		}
   	});
   }

   /**
    * Wraps the attribute text so the handler sees an event parameter. For example "go()" becomes
    * "function(event) {\ngo();\n}". Gives null when compilation fails, because runUntrusted then
    * returns the exception object.
    */
   private Function compileEventFunction(Viewport viewport, Context context, Scriptable scope, Object attributeValue)
   {
   	String text = "function(event) {\n" + ScriptRuntime.toString(attributeValue) + ";\n}";
   	Object result = compileFunction(viewport, context, scope, text, "inline function", 0);
   	return result instanceof Function ? (Function) result : null;
   }

   /**
    * Returns true when suspended. Otherwise it returns the handler's Boolean result, or true when
    * nothing was run or the result is not a Boolean. The listener's wrapper, or the window when
    * there is no listener, is this; compiled text uses it as scope, while a Function keeps its own
    * parent scope.
    */
   public boolean evalEventHandler(Viewport viewport, DynamicObject listener, Object body, DynamicObject eventObject)
   {
   	if (suspended) {
   		return true;
   	}
   	
   	Object result = null;
   	WindowObj window = WindowObj.getWindow(viewport);
   	Object c = enterWindowFrame(window);
   	try {
   		CustomContext ctx = enterContext();			
   		try {
   			Function fun = null;
   			Scriptable windowScope = wrapWindow(window);
   			Scriptable target = listener == null ? windowScope : wrapObject(listener);
   			Scriptable event = wrapObject(eventObject);
   			Scriptable scope = target;
   			Object[] args = new Object[] { event };
   			if (body instanceof Function)
   			{
   				fun = (Function) body;
   				scope = fun.getParentScope();
   			} else {
   				fun = compileEventFunction(viewport, ctx, target, body);
   			}
   			if (fun != null)
   			{
   				result = invokeFunction(viewport, fun, ctx, scope, target, args);
   			}
   			
   			
   		} finally {
   			Context.exit();
   		}
   	} finally
   	{
   		exitExecutionFrame(c);
   	}
   	
   	boolean preventDefault = true;
   	if (result instanceof Boolean)
   	{
   		preventDefault = ((Boolean) result).booleanValue();
   	}
   	return preventDefault;
   }

   private Object evaluateScript(final Viewport viewport, final Context ctx, final Scriptable scope, final String text,
   		final String sourceName, final int baseLine)
   {
   	return runUntrusted(viewport, new BoxedCode() {
   		public Object run()
   		{
   			try {
   	         return ctx.evaluateString(scope, text, sourceName, baseLine, TheScripter.this.sourceName);
   			} catch (JavaScriptException e) {
   				if (Debug.ex)
   					Debug.ex(e);
   				return e;
   			}
   		}
   	});
   }
   
    /**
     * Returns null when suspended. The first "window.eval" in the text is rewritten before
     * evaluation, and the result may be an exception object rather than a value.
     */
    public Object eval(Viewport viewport, String text, String sourceName, int baseLine)
   {
      if (suspended) {
            return null;
      }
   	Object c = enterExecutionFrame(viewport);
   	try {
   		Object result = null;
   		WindowObj window = WindowObj.getWindow(viewport);
   		
   		
   		CustomContext ctx = enterContext();
   		try {
   			text = replaceEvalTarget(text);
   			Scriptable scope = wrapWindow(window);            
   			result = evaluateScript(viewport, ctx, scope, text, sourceName, baseLine);
   			
   			
   		} finally {
   			Context.exit();
   		}         
   		return result;
   	} finally {
   		exitExecutionFrame(c);
   	}
   }

   /**
    * EcmaError is caught before RuntimeException, which Java requires of a subclass handler. It is
    * reported to the callback inside doPrivileged and returned as the result. Other runtime
    * exceptions are also returned, and an Interruptor gives null.
    */
   private Object runUntrusted(final Viewport viewport, BoxedCode code)
   {
   	Object result = null;
   	try
   	{
   		result = SecurityKit.doUntrusted(code);
   	} catch (final EcmaError e) {		
   		result = e;
   		final ScripterCallback scripterCallback = owner.getScripterCallback();
   		if (scripterCallback != null)
   		{
               SecurityKit.doPrivileged(new BoxedCode() {
       			public Object run()
       			{
       				scripterCallback.reportScriptError(viewport, false, e.getMessage(), e.getSourceName(), e.getLineNumber(), e.getLineSource(), e.getColumnNumber());
       				return null;
       			}});
           }
   	} catch (RuntimeException e) {
   		if (Debug.ex)
   			Debug.ex(e);
   		result = e;
   	} catch (Interruptor e) {
   		if (Debug.trace)
   		{
   			Debug.trace("Interrupted");
   		}
   		result = null;
   	}   		
   	return result;   	
   }
   
   /**
    * Only the first occurrence is replaced. For "x=window.eval(s)" the match is at 2, and
    * characters 2 to 12 take the replacement's characters.
    */
   private final String replaceEvalTarget(String toEval)
   {
   	int o = toEval.indexOf(evalTarget);
   	if (o == -1)
   		return toEval;
   	
   	String replacement = "";
   	StringBuffer buffy = new StringBuffer(toEval);
   
   	for (int i = 0; i < evalTarget.length(); i++)
   	{       
   		buffy.setCharAt(i + o, evalReplacement.charAt(i));
   	}
   	return new String(buffy);
   }

   public void addViewport(Viewport viewport)
   {
   }
   
   /**
    * Collects the viewport and all its children, then walks the list from last to first, detaching
    * each one's window object if it has one.
    */
   public void removeViewport(Viewport viewport)
   {
   	Vector stack = new Vector();
   	viewport.getViewAndAllChildren(stack);
   	for (int i = stack.size(); i-- != 0;)
   	{
   		Object o = stack.elementAt(i);
   		Viewport v = (Viewport) o;
   		if (v.hasWindowObj())
   		{
   			WindowObj obj = WindowObj.getWindow(v);
   			obj.detachFromStorm();
   		}
   	}
   }
   
   /**
    * Only this viewport's window slots are unlinked, not its children's.
    */
   public void clearViewport(Viewport viewport)
   {
   	if (viewport.hasWindowObj())
   	{
   		WindowObj obj = WindowObj.getWindow(viewport);
   		obj.unlinkAllSlots();
   	}
   }
   
    /**
     * Only sets suspended, so every later eval, timer and event entry point returns early.
     */
    public void dispose()
   {
   	suspended = true;
   }
   
   private NativeObject globalScope;
   boolean suspended;
   
   public TheScripter()
   {
      converter = new ScriptValueBridge(this);
   }
   
    /**
     * functionPrototype can only be read after initStandardObjects has filled the global scope. On
     * any exception the error is logged and the remaining steps are skipped, though the context is
     * still exited.
     */
    public void init(StormBase owner)
   {
   	this.owner = owner;
   	CustomContext ctx = enterContext();
   	try {
   		
   		globalScope = new NativeObject();
   		ctx.initStandardObjects(globalScope);
   		functionPrototype = ScriptableObject.getClassPrototype(globalScope, "Function");
   		
   		Scriptable navigator = wrapObject(WindowObj.createNavigator(owner));
   		globalScope.defineProperty("navigator", navigator, ScriptableObject.READONLY);
   		
   		// Minimal Image constructor for scripts that create images
   		ctx.evaluateString(globalScope, "function Image() {this.src=\"\"; this.width=0; this.height=0; this.complete=true;}", null, 0, sourceName);
    } catch (Exception r)
   	{
   		if (Debug.ex)
   			Debug.ex(r);
   		return;
   	} finally {
   		Context.exit();
   	}
   }

    /**
     * A value that is already a Function is returned as is. Otherwise the text is compiled with
     * the dynamic object's wrapper as scope, and if compilation fails the original value is
     * returned.
     */
    Object toFunction(DynamicObject dynamicObject, Object attributeValue)
   {
   	Object result = attributeValue;
   
   	if (!(attributeValue instanceof Function))
   	{
   		Viewport v = getViewport();
   		Scriptable scope = wrapObject(dynamicObject);
   		CustomContext context = enterContext();
   		Function fun = null;
   		try {
   			fun = compileEventFunction(v, context, scope, attributeValue);
   		} finally {
   			Context.exit();
   		}
   		if (fun != null)
   		{
   			result = fun;
   		}      
   	}
   	return result;
   }

    public Scriptable getViewportWrapper(Viewport viewport)
   {
      WindowObj window = WindowObj.getWindow(viewport);
      return wrapWindow(window);
   }
   
    /**
     * A new JS_Window is created on every call; wrappers are not cached.
     */
    JS_Window wrapWindow(WindowObj window)
   {
      return new JS_Window(window, this);
   }
   
   JavaScriptException wrapException(Scriptable scope, Throwable error)
   {
      Scriptable w = new NativeJavaObject(scope, error, (Class) null);
      return new JavaScriptException(w);
   }
   
    /**
     * A WindowObj gets a JS_Window. A null reflection target gives a DynamicObjectScriptable,
     * Defs.NOT_FOUND gives undefined, and any other target gives a DynamicJavaObject on the global
     * scope. Each call builds a new wrapper.
     */
    Scriptable wrapObject(DynamicObject target)
   {
      Scriptable result;
      if (target instanceof WindowObj)
      {
         result = wrapWindow((WindowObj)target);
      } else {
         Object javaTarget = target.javaReflectionTarget();
         if (javaTarget == null)
         {
            result = new DynamicObjectScriptable(target, this);
         } else if (javaTarget == Defs.NOT_FOUND) {
            result = Undefined.instance;
         } else {
            result = new DynamicJavaObject(globalScope, javaTarget, target, this);      
         }
      }
      return result;
   }

    /**
     * A window has no parent scope. Other objects use their dynamic scope parent, wrapped as an
     * object or viewport, and fall back to the global scope for anything else, including null.
     */
    Scriptable getScopeParent(DynamicObject object)
   {

      if (object instanceof WindowObj)
         return null;

      final Object scopeParent = object.getDynamicScopeParent();
      
      if (scopeParent instanceof DynamicObject)
      {
         return wrapObject((DynamicObject) scopeParent);
      } else if (scopeParent instanceof Viewport) {
         return getViewportWrapper((Viewport) scopeParent);
      } else {
         return globalScope;
      }
   }

   
   /**
    * Strings, numbers, booleans and Scriptables pass unchanged, and a URL becomes its text. A
    * Character becomes converter.wrapInt of its char code, so 'A' gives wrapInt(65). Null means
    * the caller must wrap the value itself.
    */
   private Object wrapValue(Object arg)
   {
   	if (arg instanceof String || 
   			arg instanceof Number ||
   			arg instanceof Boolean ||
   			arg instanceof Scriptable)
   	{
   		return arg;
   	} else if (arg instanceof DynamicObject) {
   		return wrapObject((DynamicObject) arg);
   	} else if (arg instanceof URL) {
   		return arg.toString();
   	} else if(arg instanceof Character) {
   		return converter.wrapInt(((Character)arg).charValue());
   	} else {
   		return null;
   	}
   }
   
    /**
     * Defs.NOT_FOUND becomes Scriptable.NOT_FOUND, which lets DynamicObjectScriptable.get fall
     * back from dynamic values to slots. Types wrapValue rejects become NativeJavaObject wrappers
     * in the given scope.
     */
    Object toJsValue(Scriptable scope, Object value)
   {
   	if (value == null)
   		return null;
   	if (value == Defs.NOT_FOUND)
   		return Scriptable.NOT_FOUND;
   
   	Object result = wrapValue(value);
   	if (result == null)
   	{
   		result = NativeJavaObject.wrap(scope, value, null);
   	}
   
   	return result;
   }

    /**
     * Ignores scope and desiredType; the null it gives for unhandled types sends wrapFactory to
     * Rhino's default wrapping.
     */
    public Object wrap(Scriptable scope, Object arg, Class desiredType)
   {
   	return wrapValue(arg);
   }

    DynamicFunction createPropertyReference(DynamicObject target, String slotName)
   {
   	return new DynamicFunction(target, slotName, this);
   }
   
    Object getSlotValue(Scriptable scope, DynamicObject object, int keyCode)
   {
      return toJsValue(scope, object.getSlot(keyCode, converter));
   }
   
    //used in DynamicObjectScriptable
    Object getNamedSlotValue(Scriptable scope, DynamicObject object, String keyCode)
    {
       return toJsValue(scope, object.getSlot(keyCode, converter));
    }
       
    Object getDynamicValue(Scriptable scope, DynamicObject object, String keyCode)
    {
       return toJsValue(scope, object.getDynamicValue(keyCode, converter));
    }      

   /**
    * Passed as the last argument of compileFunction and evaluateString, which Rhino takes as the
    * security domain. The script name is the separate sourceName parameter, reached through
    * TheScripter.this where the two names clash.
    */
   private final String sourceName = "SOMETHING";
    
    protected Viewport getViewport(){
        return super.getViewport();
    }
    
    public String scripterName(){
        return "ECMAScript";
    }

}
