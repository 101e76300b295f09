/*
 * Serves navigator.mimeTypes to scripts: lookups by index read the types array, and lookups by
 * type name read the byType table.
 */
package ice.scripters;

import ice.storm.DynEnv;
import ice.storm.DynamicList;
import ice.util.alg.HashArray;

/**
 * navigator.mimeTypes: the MIME types of all plugins, by index and by type.
 */
final class MimeTypeList extends DynamicList
{
  private final MimeTypeObj[] types;
  private final HashArray byType;


  MimeTypeList(NavigatorObj navigator, MimeTypeObj[] types, HashArray byType)
  {
    this.types = types;
    this.byType = byType;
  }


  protected Object getByName(String name, DynEnv env)
  {
    // Returns whatever byType holds under the name, without searching the array.
    return byType.get(name);
  }


  protected Object getItem(int index, DynEnv env)
  {
    // An index out of range gives null rather than an exception: with 3 types, index 3 or -1 gives
    // null.
    return (index >= 0 && index < types.length) ? types[index] : null;
  }


  protected int getLength()
  {
    return types.length;
  }


  public String toString()
  {
    return "[MimeType list: " + getLength() + ']';
  }
}
