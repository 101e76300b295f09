/*
 * Adapts a DynamicObject to Rhino's Scriptable, Function and Wrapper interfaces, so scripts can
 * read, write, enumerate and delete its properties. Named reads try the object's dynamic value
 * first and fall back to its named slot. Named writes go through setDynamicValue first and only
 * fall back to slot logic when that returns 0. Values pass through the scripter's converter on the
 * way in, and TheScripter wraps them on the way out. Calling the object with one argument reads a
 * property; constructing it throws.
 */
package ice.scripters.js;

import ice.storm.DynamicObject;
import ice.util.Defs;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Wrapper;

class DynamicObjectScriptable implements Function, Wrapper, Scriptable
{
   private Scriptable parentScope;
   private Scriptable prototype;
   private TheScripter scripter;
      
   private DynamicObject target;

   
   public String toString()
   {
      return target.script_toString(scripter.converter);
   }
   
   
   
    /**
     * A null or String hint gives the target's script text. A Boolean hint gives true when a
     * target exists. Any other hint, including Number, gives an empty string.
     */
    public Object getDefaultValue(Class hint)
   {
      if (hint == null || hint == ScriptRuntime.StringClass)
         return toString();
      else if (hint == ScriptRuntime.BooleanClass && target != null)
         return Boolean.TRUE;
      else
         return "";      
   }
   
    public String getClassName()
    {
       return "JavaObject";
    }
    
    
    public Object unwrap()
    {
      return target;
    }
    
    public Scriptable construct(Context cx, Scriptable scope, Object[] args)
      throws JavaScriptException
    {
        throw TheScripter.notAFunction(this);
    }
    
    /**
     * A one-argument call acts as indexing, so obj("x") reads the same value as obj["x"]. Any
     * other argument count reports that the object is not a function.
     */
    public Object call(Context ctx, Scriptable scope,
      Scriptable thisObj, Object[] args) throws JavaScriptException
    {
      if (args.length == 1)
         return ScriptRuntime.getElem(this, args[0], scope);
      else
         throw TheScripter.notAFunction(this);
    }
   
   
    public Object[] getIds()
    {
       DynamicObject t = target;
       if (t == null)
          return Defs.EMPTY_OBJECT_ARRAY;
         
       return t.getEnumeratableIds(scripter.converter, 0);
    }
   
    public void setParentScope(Scriptable m)
    {
       this.parentScope = m;
    }
    
    /**
     * The parent scope is fetched from the scripter on first request and cached. setParentScope
     * replaces the cached value.
     */
    public Scriptable getParentScope()
    {
       if (this.parentScope == null)
       {
          this.parentScope = scripter.getScopeParent(target);
       }
       return parentScope;
    }
    
    public void setPrototype(Scriptable p)
    {
       this.prototype = p;
    }
    
    public Scriptable getPrototype()
    {
       return this.prototype;
    }
   
    public void delete(int index)
    {
       DynamicObject o = target;
       if (o != null)
       {
          o.deleteSlot(index);
       }
    }

    /**
     * The dynamic value is cleared by setting it to null before the slot is removed, so neither
     * lookup path still finds the name.
     */
    public void delete(String name)
    {
       DynamicObject o = target;
       if (o != null)
       {
          o.setDynamicValue(name, null, scripter.converter);
          o.deleteSlot(name);
       }
    }
   
    public boolean hasInstance(Scriptable value)
    {
       return false;
    }
   
    /**
     * When the write started on another object in the prototype chain and this target lacks the
     * index, the value is put on that start object instead. Otherwise it is set as the target's
     * slot.
     */
    public void put(int index, Scriptable start, Object value)
    {
       boolean set = false;
       if (this != start && !has(index, this))
       {
          start.put(index, start, value);
          set = true;
       }
       if (!set)
          target.setSlot(index, value, scripter.converter);
    }

    /**
     * A nonzero result from setDynamicValue means the write was taken as a dynamic value and
     * nothing more happens. On 0, the same start-object rule as the indexed put applies, using
     * hasSlot by name.
     */
    public void put(String name, Scriptable start, Object value)
    {
       if (target.setDynamicValue(name, value, scripter.converter) == 0)
       {
          boolean set = false;
          if (this != start && !target.hasSlot(name, scripter.converter))
          {
             start.put(name, start, value);
             set = true;
          }
          if (!set)
             target.setSlot(name, value, scripter.converter);
       }
    }
   
    public Object get(int index, Scriptable start)
    {
       return scripter.getSlotValue(this, target, index);
    }

    /**
     * The name "Function" is always reported missing here and in has. Otherwise a NOT_FOUND
     * dynamic value falls back to the named slot, both converted through toJsValue.
     */
    public Object get(String name, Scriptable start)
    {
       if (isFunctionName(name))
          return Scriptable.NOT_FOUND;
 
       Object dyn = scripter.getDynamicValue(this, target, name);
       if (dyn == Scriptable.NOT_FOUND)
          dyn = scripter.getNamedSlotValue(this, target, name);
       
       return dyn;       
    }

    public boolean has(int index, Scriptable start)
    {
       return target.hasSlot(index, scripter.converter);
    }

    public boolean has(String name, Scriptable start)
    {
       if (isFunctionName(name))
          return false;

       return hasDynamicOrSlot(target, name, scripter);
    }
           
    private static boolean hasDynamicOrSlot(DynamicObject target, String name, TheScripter scripter)
    {
       if (Defs.NOT_FOUND != target.getDynamicValue(name,scripter.converter))
          return true;        
       else
          return target.hasSlot(name, scripter.converter);
    }

    /**
     * The cheap length test runs before the string comparison; only the exact name "Function"
     * matches.
     */
    static boolean isFunctionName(String name)
    {
       if (name.length() == 8)
       {
          return "Function".equals(name);
       } else {   
          return false;          
       }
       
       
    }

   DynamicObjectScriptable(DynamicObject target, TheScripter scripter)
   {
      this.target = target;
      this.scripter = scripter;
   }

}
