/*
 * Exposes a fixed array of plugin objects to scripts by index, by name, and through a refresh
 * method that does nothing. The navigator argument is not kept, and the no-argument constructor
 * gives an empty list.
 */
package ice.scripters;

import ice.storm.DynEnv;
import ice.storm.DynamicList;

/**
 * navigator.plugins: the plugins the navigator hands in, by index and by name; empty when made
 * without them.
 */
final class PluginList extends DynamicList
{
  private final PluginObj[] plugins;


  PluginList()
  {
    this(null, new PluginObj[0]);
  }


  PluginList(NavigatorObj navigator, PluginObj[] plugins)
  {
    this.plugins = plugins;
  }


  public void refresh(boolean reloadDocuments)
  {
  }
  
  
  public Object execDynamicMethod(String name, Object[] args, DynEnv env)
  {
    if ("refresh".equals(name))
    {
      // The first argument is read as a boolean by env, then passed to the empty refresh.
      boolean b = env.toBoolean(args, 0);
      refresh(b);
      return env.wrapVoid();
    }
    
    return super.execDynamicMethod(name, args, env);
  }


  public Object getDynamicValue(String name, DynEnv env)
  {
    if ("refresh".equals(name))
    {
      return env.wrapMethod(this, name);
    }
    
    return super.getDynamicValue(name, env);
  }
  

  protected Object getByName(String name, DynEnv env)
  {
    // Linear scan returning the first plugin whose info name matches exactly, or null.
    for (int i = 0; i < plugins.length; i++)
      if (name.equals(plugins[i].info.getName()))
        return plugins[i];
    return null;
  }
  
  
  protected Object getItem(int index, DynEnv env)
  {
    // Out-of-range indexes, negative ones included, give null.
    return (index >= 0 && index < plugins.length) ? plugins[index] : null;
  }
  
  
  protected int getLength()
  {
    return plugins.length;
  }
  
  
  public String toString()
  {
    return ("[Plugin list: " + getLength() + ']');
  }
}
