/*
 * Answers script reads of one MIME type entry, drawing the description and enabledPlugin from the
 * owning plugin.
 */
package ice.scripters;

import ice.storm.DynEnv;
import ice.storm.DynamicObject;

/**
 * A navigator.mimeTypes entry: a MIME type and the plugin (pilot) that shows it.
 */
final class MimeTypeObj extends DynamicObject
{
  final PluginObj plugin;
  final String type;


  MimeTypeObj(PluginObj plugin, String type)
  {
    this.plugin = plugin;
    this.type = type;
  }


  public Object getDynamicValue(String name, DynEnv env)
  {
    if ("type".equals(name))
      return type;
    if ("description".equals(name))
      return plugin.info.getDescription();
    if ("suffixes".equals(name))
      return "";
    if ("enabledPlugin".equals(name))
      return plugin;
    // Other names fall back to the inherited DynamicObject lookup.
    return super.getDynamicValue(name, env);
  }


  public String toString()
  {
    return "[object MimeType]";
  }
}
