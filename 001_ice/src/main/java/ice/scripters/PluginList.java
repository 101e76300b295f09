package ice.scripters;

import ice.storm.DynEnv;
import ice.storm.DynamicList;

/**
 * Always empty: length is 0 and lookups by name or index return null.
 */
final class PluginList extends DynamicList
{
  public void refresh(boolean reloadDocuments)
  {
  }
  
  
  public Object execDynamicMethod(String name, Object[] args, DynEnv env)
  {
    if ("refresh".equals(name))
    {
      // The first argument is read as a boolean. refresh itself has no effect.
      boolean b = env.toBoolean(args, 0);
      refresh(b);
      return env.wrapVoid();
    }
    
    return super.execDynamicMethod(name, args, env);
  }


  public Object getDynamicValue(String name, DynEnv env)
  {
    // Reading refresh yields a callable wrapper, so scripts can call it as a method.
    if ("refresh".equals(name))
    {
      return env.wrapMethod(this, name);
    }
    
    return super.getDynamicValue(name, env);
  }
  

  protected Object getByName(String name, DynEnv env)
  {
    return null;
  }
  
  
  protected Object getItem(int index, DynEnv env)
  {
    return null;
  }
  
  
  protected int getLength()
  {
    return 0;
  }
  
  
  public String toString()
  {
    return ("[Plugin list: " + getLength() + ']');
  }
}
