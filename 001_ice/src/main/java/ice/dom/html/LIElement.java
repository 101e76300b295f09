/*
 * List-item element that exposes its type and value attributes to the script environment. nameToId
 * turns a property name into an id, and setById and getById convert the value through DynEnv.
 * Value is handled as an int while type stays a string. Id 0 defers to DElement.
 */
package ice.dom.html;

import ice.pilots.html4.DDocument;
import ice.pilots.html4.DElement;
import ice.storm.DynEnv;

import org.w3c.dom.html.HTMLLIElement;
import ice.dombase.HTML;

public class LIElement extends DElement
  implements HTMLLIElement
{
  private static final int VALUE_ID = 2;
  private static final int TYPE_ID = 1;

  // Maps a property name to its id, or 0 when this element has no such property
  private static int nameToId(String name)
  {
    int id = 0;
    String id_name = null;

    // Length alone picks the candidate: 4 means "type" and 5 means "value". The equals check then
    // filters, so "name" (length 4) fails against "type" and returns 0.
    switch(name.length())
    {
      case 4:
      {
        id_name = "type";
        id = TYPE_ID;

        break;
      }
      case 5:
      {
        id_name = "value";
        id = VALUE_ID;

        break;
      }
    }


    if(id_name != null)
    {
      if(id_name == name || id_name.equals(name))
        return id;
      else
        return 0;
    }

    return 0;
  }

  /**
   * Type is converted with env.toStr. Value goes through env.toInt, so script text such as "3"
   * becomes the int 3 before it is stored. Returns 2 for any other id.
   */
  private int setById(int id, Object value, DynEnv env)
  {
    if(id == TYPE_ID)
    {
      setType(env.toStr(value));

      return 1;
    }
    else if(id == VALUE_ID)
    {
      setValue(env.toInt(value));

      return 1;
    }
    else
    {
      return 2;
    }
  }

  /**
   * The int from getValue is boxed for script with env.wrapInt.
   */
  private Object getById(int id, DynEnv env)
  {
    if(id == TYPE_ID)
      return getType();
    else if(id == VALUE_ID)
      return env.wrapInt(getValue());

    return null;
  }

  public int setDynamicValue(String name, Object value, DynEnv env)
  {
    int id = nameToId(name);

    if(id < 0)
      return 2;
    else if(id > 0)
      return setById(id, value, env);
    else
      return super.setDynamicValue(name, value, env);
  }

  public Object getDynamicValue(String name, DynEnv env)
  {
    int id = nameToId(name);

    if(id < 0)
      return env.wrapMethod(this, name);
    else if(id > 0)
      return getById(id, env);
    else
      return super.getDynamicValue(name, env);
  }

  /**
   * The int is stored as its decimal text, so 7 becomes "7".
   */
  public void setValue(int value)
  {
    setAttributeById(HTML.ATTR_VALUE, Integer.toString(value));
  }

  public int getValue()
  {
    return DefaultHTMLElement.getBoundedIntAttribute(this, 114, 1, 1, Integer.MAX_VALUE);
  }

  public void setType(String type)
  {
    setAttributeById(HTML.ATTR_TYPE, type);
  }

  public String getType()
  {
    return getAttribute(HTML.ATTR_TYPE);
  }

  public LIElement(DDocument el, int el_index)
  {
    super(el, el_index);
  }
}
