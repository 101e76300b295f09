/*
 * Frameset element that exposes its rows and cols attributes to the script environment.
 * setDynamicValue and getDynamicValue map a name to an id with nameToId, then read or write the
 * attribute through setById or getById and the typed accessors. Id 0 falls through to DElement, so
 * every other property keeps the inherited handling.
 */
package ice.dom.html;

import ice.pilots.html4.DDocument;
import ice.pilots.html4.DElement;
import ice.storm.DynEnv;

import org.w3c.dom.html.HTMLFrameSetElement;
import ice.dombase.HTML;

public class FrameSetElement extends DElement
  implements HTMLFrameSetElement
{
  private static final int ROWS_ID = 2;
  private static final int COLS_ID = 1;

  // Maps a property name to its id, or 0 when this element has no such property
  private static int nameToId(String name)
  {
    int id = 0;
    String id_name = null;

    // Only four-letter names can match. The first character picks "cols" or "rows", and the equals
    // check below rejects look-alikes. For example, "cats" gets the candidate "cols", fails and
    // yields 0.
    switch(name.length())
    {
      case 4:
      {
        switch(name.charAt(0))
        {
          case 'c':
            id = COLS_ID;
            id_name = "cols";

            break;
          case 'r':
            id = ROWS_ID;
            id_name = "rows";

            break;
        }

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
   * Values are converted with env.toStr before being stored. Returns 1 when an attribute was set
   * and 2 for any other id.
   */
  private int setById(int id, Object value, DynEnv env)
  {
    if(id == COLS_ID)
    {
      setCols(env.toStr(value));

      return 1;
    }
    else if(id == ROWS_ID)
    {
      setRows(env.toStr(value));

      return 1;
    }
    else
    {
      return 2;
    }
  }

  private Object getById(int id, DynEnv env)
  {
    if(id == COLS_ID)
      return getCols();
    else if(id == ROWS_ID)
      return getRows();

    return null;
  }

  /**
   * A positive id is handled here, and 0 passes everything unchanged to DElement.
   */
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

  public void setRows(String rows)
  {
    setAttributeById(HTML.ATTR_ROWS, rows);
  }

  public String getRows()
  {
    return getAttribute(HTML.ATTR_ROWS);
  }

  public void setCols(String cols)
  {
    setAttributeById(HTML.ATTR_COLS, cols);
  }

  public String getCols()
  {
    return getAttribute(HTML.ATTR_COLS);
  }

  public FrameSetElement(DDocument el, int el_index)
  {
    super(el, el_index);
  }
}
