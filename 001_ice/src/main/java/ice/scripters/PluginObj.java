package ice.scripters;

import ice.storm.DynEnv;
import ice.storm.DynamicList;
import ice.storm.PilotInfo;

/**
 * A navigator.plugins entry: one pilot of the engine. It is the list of the MIME types the pilot
 * shows, and has the pilot's name, description and class as filename.
 */
final class PluginObj extends DynamicList
{
  final PilotInfo info;
  final MimeTypeObj[] types;


  PluginObj(PilotInfo info)
  {
    this.info = info;
    String[] names = info.getSupportedContentTypes();
    types = new MimeTypeObj[names == null ? 0 : names.length];
    for (int i = 0; i < types.length; i++)
      types[i] = new MimeTypeObj(this, names[i]);
  }


  public Object getDynamicValue(String name, DynEnv env)
  {
    if ("name".equals(name))
      return info.getName();
    if ("description".equals(name))
      return info.getDescription();
    if ("filename".equals(name))
      return info.getClassName();
    return super.getDynamicValue(name, env);
  }


  protected Object getByName(String name, DynEnv env)
  {
    for (int i = 0; i < types.length; i++)
      if (types[i].type.equals(name))
        return types[i];
    return null;
  }


  protected Object getItem(int index, DynEnv env)
  {
    return (index >= 0 && index < types.length) ? types[index] : null;
  }


  protected int getLength()
  {
    return types.length;
  }


  public String toString()
  {
    return "[object Plugin]";
  }
}
