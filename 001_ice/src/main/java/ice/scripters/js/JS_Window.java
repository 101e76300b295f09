/*
 * Adapts a WindowObj to Rhino's Scriptable and Wrapper interfaces. Named reads go through the
 * window's own slots, the global script scope, the window's dynamic values, the frames list and
 * finally the document's properties, stopping at the first hit. Writes go to the window's dynamic
 * values and fall back to plain slots. The prototype is the wrapped parent window, computed on
 * first request, so Rhino's prototype lookup can reach enclosing windows.
 */
package ice.scripters.js;

import ice.scripters.FramesList;
import ice.scripters.WindowObj;
import ice.storm.DynamicObject;
import ice.util.Defs;

import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

public class JS_Window implements Wrapper, Scriptable {
    private Scriptable prototype = Undefined.instance;
    
    private TheScripter scripter;
    
    private WindowObj window;
    
    public String toString() {
        return window.toString();
    }
    
    public Object unwrap() {
        return window;
    }
    
    public String getClassName() {
        return "Window";
    }
    
    /**
     * A null or String hint gives the window's text, a Boolean hint gives true, and any other
     * hint, such as Number, gives an empty string.
     */
    public Object getDefaultValue(Class typeHint) {
        if (typeHint == null ||
        typeHint == ScriptRuntime.StringClass) {
            return window.toString();
        } else if (typeHint == ScriptRuntime.BooleanClass){
            return Boolean.TRUE;
        }
        return "";
    }
    
    public Object[] getIds() {
        // An empty id list means for-in enumeration over a window yields nothing.
        return Defs.EMPTY_OBJECT_ARRAY;
    }
    
    public void setParentScope(Scriptable scope) {
    }
    
    public Scriptable getParentScope() {
        return null;
    }
    
    public void setPrototype(Scriptable prototype) {
    }
    
    public Scriptable getPrototype() {
        // Undefined.instance marks "not yet computed", because null is a real answer meaning no
        // parent window. The result is cached, so the parent chain is looked up only once.
        if (this.prototype == Undefined.instance) {
            WindowObj window = this.window.getParent();
            if (window == null) {
                this.prototype = null;
            } else {
                this.prototype = scripter.wrapWindow(window);
            }
        }
        return this.prototype;
    }
    
    public void delete(int index) {
        window.deleteSlot(index);
    }
    
    public void delete(String name) {
        // Clears the dynamic value by setting it to null, then removes any plain slot of the same
        // name.
        window.setDynamicValue(name, null, scripter.converter);
        window.deleteSlot(name);
    }
    
    public boolean hasInstance(Scriptable value) {
        return false;
    }
    
    public void put(int index, Scriptable start, Object value) {
        // When this window is reached from a different start, the write goes to start if start is
        // itself a window or this window has no such slot. An assignment through a child window
        // therefore lands on the child rather than on this parent.
        if (this != start && (start instanceof JS_Window ||
        !window.hasSlot(index, scripter.converter))) {
            start.put(index, start, value);
            return;
        }
        window.setSlot(index, value, scripter.converter);
    }
    
    public void put(String name, Scriptable start, Object value) {
        if (this != start && (start instanceof JS_Window ||
        !hasNamedMember(name))) {
            start.put(name, start, value);
            return;
        }
        // Any result other than 1 from setDynamicValue stores the value as a plain slot instead.
        if (window.setDynamicValue(name, value, scripter.converter) != 1) {
            window.setSlot(name, value, scripter.converter);
        }
    }
    
    public Object get(int index, Scriptable start) {
        Object value = scripter.getSlotValue(this, window, index);
        if (value == Scriptable.NOT_FOUND) {
            // Indexes this window lacks fall back to the frames list, so window[0] can yield the
            // first frame.
            value = scripter.getSlotValue(this, window.getFrames(), index);
        }
        return value;
    }

    public Object get(String name, Scriptable start) {
        Object value;
        // Names accepted by isFunctionName skip the window's named slots and go straight to the
        // script scope lookup.
        if (DynamicObjectScriptable.isFunctionName(name)) {
            value = Scriptable.NOT_FOUND;
        } else {
            value = scripter.getNamedSlotValue(this, window, name);
        }
        if (value == Scriptable.NOT_FOUND) {
            Scriptable scriptScope = scripter.getScope();
            value = scriptScope.get(name, scriptScope);
            if (value == Scriptable.NOT_FOUND) {
                // If script variable isn't found, check ourselves,
                // then the frames names, then, as a last resort,
                // document properties.
                value = scripter.getDynamicValue(this, window, name);
                if (value == Scriptable.NOT_FOUND) {
                    // check frames
                    value = getFrameProperty(name);
                    if (value == Scriptable.NOT_FOUND) {
                        value = getDocumentProperty(name);
                    }
                }
            }
        }
        return value;
    }
    
    public boolean has(int index, Scriptable start) {
        return window.hasSlot(index, scripter.converter);
    }
    
    public boolean has(String name, Scriptable start) {
        return hasNamedMember(name);
    }
    
    private boolean hasNamedMember(String name) {
        if (window.hasSlot(name, scripter.converter) ||
        Defs.NOT_FOUND != window.getDynamicValue(name, scripter.converter)) {
            return true;
        }
        Scriptable scriptScope = scripter.getScope();
        // Names defined in the global script scope also count as members of the window.
        return scriptScope.has(name, scriptScope);
    }
    
    private Object getDocumentProperty(String name) {
        Object value = Scriptable.NOT_FOUND;
        Scriptable scope = getDocumentScope();
        if (scope != null) {
            value = scope.get(name, scope);
        }
        return value;
    }
    
    private Object getFrameProperty(String name) {
        FramesList frames = window.getFrames();
        Object value;
        // Dynamic values of the frames list come before a lookup of a frame by its name.
        value = scripter.getDynamicValue(this, frames, name);
        if (value == Scriptable.NOT_FOUND) {
            DynamicObject domObject;
            domObject = frames.getFrameByName(name);
            if (domObject == null) {
                value = Scriptable.NOT_FOUND;
            } else {
                // A frame found by name is converted into a script value in this window's context.
                value = scripter.toJsValue(this, domObject);
            }
        }
        return value;
    }
    
    private Scriptable getDocumentScope() {
        Scriptable scope = null;
        DynamicObject document = getDocument();
        if (document != null) {
            // Document properties are read through a script wrapper of the document, so they
            // resolve the same way as on a document object.
            scope = scripter.wrapObject(document);
        }
        return scope;
    }
    
    private DynamicObject getDocument() {
        DynamicObject document = null;
        Object object = window.getDynamicValue("document", scripter.converter);
        // A missing document, or one that is not a DynamicObject, gives null, and
        // getDocumentProperty then reports NOT_FOUND.
        if (object instanceof DynamicObject) {
            document = (DynamicObject) object;
        }
        return document;
    }
    
    public JS_Window(WindowObj window, TheScripter scripter) {
        this.window = window;
        this.scripter = scripter;
    }
}
