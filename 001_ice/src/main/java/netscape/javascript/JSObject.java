/*
 * Wraps a Rhino Scriptable so Java and applet code can read, write, delete and call its properties
 * and evaluate script in its scope. Each operation enters a Rhino Context and exits it in a
 * finally block, so every enter is paired with an exit even when the script fails. Arguments going
 * in are unwrapped from their JSObject and Applet forms, and results coming back are rewrapped, so
 * callers get JSObject, Applet, null or plain values. getWindow is the entry point that finds the
 * window object for an applet.
 */
package netscape.javascript;

import ice.pilots.applet.ThePilot;
import ice.scripters.js.TheScripter;
import ice.storm.Viewport;

import java.applet.Applet;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

public class JSObject {
    /**
     * A null array becomes Rhino's shared empty argument array. The caller's array is copied on
     * the first element that changes, so it is never modified: for [jsObj, "x"] the loop runs from
     * the end, leaves "x" alone, clones at index 0 and stores jsObj's Scriptable in the copy.
     */
    private Object[] unwrapArgs(Object[] args){
        if(args == null)
            args = ScriptRuntime.emptyArgs;
        else{
            boolean cloned = false;

            for(int i = args.length; i-- != 0; ){
                Object arg = args[i];
                Object unwrapped = this.unwrapArg(arg);
                if(unwrapped != arg){
                    if(!cloned){
                        args = args.clone();
                        cloned = true;
                    }
                    args[i] = unwrapped;
                }
            }
        }

        return args;
    }

    /**
     * A JSObject yields its underlying Scriptable; an Applet is wrapped in a NativeJavaObject
     * scoped to this object's top-level scope so script can use it as a Java object; any other
     * value passes through unchanged.
     */
    private Object unwrapArg(Object arg){
        if(arg instanceof JSObject)
            arg = ((JSObject)arg)._object;
        else if(arg instanceof Applet){
            Scriptable top = ScriptableObject.getTopLevelScope(this._object);
            arg = new NativeJavaObject(top, arg, (Class) null);
        }

        return arg;
    }

    /**
     * Undefined becomes null; a Scriptable that wraps an Applet gives back the Applet itself; any
     * other Scriptable, including Java wrappers of non-applet objects, becomes a new JSObject
     * sharing this scripter; non-Scriptable values such as strings or numbers pass through.
     */
    private Object wrapResult(Object object){
        if(object == Undefined.instance)
            object = null;
        else if(object instanceof Scriptable){
            boolean applet = false;
            if(object instanceof Wrapper){
                Object jo = ((Wrapper)object).unwrap();
                if(jo instanceof Applet){
                    object = jo;
                    applet = true;
                }
            }

            if(!applet)
                object = new JSObject(this._scripter, (Scriptable)object);
        }

        return object;
    }

    public String toString(){
        return this._object.toString();
    }

    public Object eval(String source){
        Context cx = Context.enter();

        try{
            Object result = cx.evaluateString(this._object, source, "JSObject", 0, null);
            result = this.wrapResult(result);
            return result;
        }
        catch(JavaScriptException x){
            throw new JSException(x);
        }
        finally{
            Context.exit();
        }
    }

    public Object call(String methodName, Object[] args){
        Object s;

        Context.enter();

        try{
            args = this.unwrapArgs(args);
            // Arguments are unwrapped first, so callers may pass JSObject or Applet values
            // directly.
            Object result = ScriptableObject.callMethod(this._object, methodName, args);
            s = this.wrapResult(result);
        }
        catch(JavaScriptException x){
            throw new JSException(x);
        }
        finally{
            Context.exit();
        }

        return s;
    }

    public void removeMember(String name){
        Context.enter();

        try{
            ScriptableObject.deleteProperty(this._object, name);
        }
        finally{
            Context.exit();
        }
    }

    /**
     * Applies the same unwrapping as setMember, but stores into an indexed slot.
     */
    public void setSlot(int index, Object value){
        Context.enter();

        try{
            value = this.unwrapArg(value);
            ScriptableObject.putProperty(this._object, index, value);
        }
        finally{
            Context.exit();
        }
    }

    public void setMember(String name, Object value){
        Context.enter();

        try{
            value = this.unwrapArg(value);
            ScriptableObject.putProperty(this._object, name, value);
        }
        finally{
            Context.exit();
        }
    }

    public Object getSlot(int index){
        Object p;
        Object result;
        Context.enter();

        try{
            result = ScriptableObject.getProperty(this._object, index);
            p = this.wrapResult(result);
        }
        finally{
            Context.exit();
        }

        return p;
    }

    public Object getMember(String name){
        Object p;
        Object result;
        Context.enter();

        try{
            result = ScriptableObject.getProperty(this._object, name);
            p = this.wrapResult(result);
        }
        finally{
            Context.exit();
        }

        return p;
    }

    /**
     * The script object that every operation acts on; package-private, so other code in this
     * package can read it.
     */
    Scriptable _object;
    /**
     * Handed on to each JSObject that wrapResult creates, so nested results share this scripter.
     */
    TheScripter _scripter;

    public JSObject(TheScripter scripter, Scriptable object){
        this._scripter = scripter;
        this._object = object;
    }

    /**
     * Returns null when the applet has no pilot, the pilot has no ECMAScript scripter, or the
     * pilot has no viewport. The viewport is replaced by its parent when one exists, moving up one
     * level only, and the scripter's wrapper for that viewport becomes the window object.
     */
    public static JSObject getWindow(Applet applet){
        ThePilot pi = ThePilot.getAppletPilot(applet);
        if(pi != null){
            TheScripter s = (TheScripter)pi.getScripter("ECMAScript");
            if(s != null){
                Viewport vp = pi.getPilotViewport();
                if(vp != null){
                    Viewport top = vp.getParent();
                    if(top != null)
                        vp = top;

                    Scriptable wrapper = s.getViewportWrapper(vp);
                    return new JSObject(s, wrapper);
                }
            }
        }

        return null;
    }
}
