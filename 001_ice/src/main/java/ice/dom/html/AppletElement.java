/*
 * Applet element that exposes its eleven HTML attributes to the script environment as named
 * properties. setDynamicValue and getDynamicValue first turn a property name into a small integer
 * id with nameToId, then switch on that id in setById or getById. Those methods call the typed
 * accessors, and each accessor reads or writes one attribute by its HTML.ATTR_ constant. A name
 * that maps to id 0 goes to the DAppletElement superclass, so any property not listed here keeps
 * the inherited handling.
 */
package ice.dom.html;

import ice.pilots.html4.DAppletElement;
import ice.pilots.html4.DDocument;
import ice.storm.DynEnv;

import org.w3c.dom.html.HTMLAppletElement;
import ice.dombase.HTML;

public class AppletElement extends DAppletElement implements HTMLAppletElement
{
  /**
   * Property ids used only inside this class. No constant is 0, because nameToId uses 0 to mean
   * the name is not handled here.
   */
  private static final int WIDTH_ID = 11;
  private static final int VSPACE_ID = 10;
  private static final int OBJECT_ID = 9;
  private static final int NAME_ID2 = 8;
  private static final int HSPACE_ID = 7;
  private static final int HEIGHT_ID = 6;
  private static final int CODE_BASE_ID = 5;
  private static final int CODE_ID = 4;
  private static final int ARCHIVE_ID = 3;
  private static final int ALT_ID = 2;
  private static final int ALIGN_ID = 1;

  // Maps a property name to its id, or 0 when this element has no such property
  private static int nameToId(String name)
  {
    int id = 0;
    String id_name = null;

    // The name must be non-null, since its length is read first. Candidates are narrowed by
    // length, and then by the first character where lengths collide. The exact check below rejects
    // names that only share those traits. For example, "abc" has length 3, gets the candidate
    // "alt", fails equals and yields 0. Likewise "codebase" has length 8, gets the candidate
    // "codeBase" and fails, because matching is case-sensitive.
    switch(name.length())
    {
      case 3:
      {
        id = ALT_ID;
        id_name = "alt";
	break;
      }
      case 4:
      {
        switch(name.charAt(0))
        {
          case 'c':
          {
            id = CODE_ID;
            id_name = "code";
            break;
          }
          case 'n':
          {
            id = NAME_ID2;
            id_name = "name";
            break;
          }
        }

        break;
      }
      case 5:
      {
        switch(name.charAt(0))
        {
          case 'a':
          {
            id = ALIGN_ID;
            id_name = "align";
            break;
          }
          case 'w':
          {
            id = WIDTH_ID;
            id_name = "width";
            break;
          }
        }

        break;
      }
      case 6:
      {
        switch(name.charAt(0))
        {
          case 'h':
          {
            // Both six-letter 'h' names start alike, so the last character decides: "hspace" ends
            // in 'e' and "height" ends in 't'. charAt(5) is in range because this branch only runs
            // for length 6.
            switch(name.charAt(5))
            {
              case 'e':
              {
                id = HSPACE_ID;
                id_name = "hspace";
                break;
              }
              case 't':
              {
                id = HEIGHT_ID;
                id_name = "height";
                break;
              }
            }

            break;
          }
          case 'o':
          {
            id = OBJECT_ID;
            id_name = "object";
            break;
          }
          case 'v':
          {
            id = VSPACE_ID;
            id_name = "vspace";
            break;
          }
        }

        break;
      }
      case 7:
      {
        id = ARCHIVE_ID;
        id_name = "archive";

        break;
      }
      case 8:
      {
        id = CODE_BASE_ID;
        id_name = "codeBase";

        break;
      }
    }


    // id_name stays null when no branch matched, for example a four-letter name starting with 'x'.
    // The == test is a shortcut for the same String instance, and equals does the real comparison.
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
   * Converts the script value with env.toStr and stores it through the matching setter, then
   * returns 1. Width and height are stored as text too, with no numeric parsing here. Any other id
   * returns 2 and leaves the element unchanged.
   */
  private int setById(int id, Object value, DynEnv env)
  {
    switch(id)
    {
      case ALIGN_ID:
      {
        setAlign(env.toStr(value));

        return 1;
      }
      case ALT_ID:
      {
        setAlt(env.toStr(value));

        return 1;
      }
      case ARCHIVE_ID:
      {
        setArchive(env.toStr(value));

        return 1;
      }
      case CODE_ID:
      {
        setCode(env.toStr(value));

        return 1;
      }
      case CODE_BASE_ID:
      {
        setCodeBase(env.toStr(value));

        return 1;
      }
      case HEIGHT_ID:
      {
        setHeight(env.toStr(value));

        return 1;
      }
      case HSPACE_ID:
      {
        setHspace(env.toStr(value));

        return 1;
      }
      case NAME_ID2:
      {
        setName(env.toStr(value));

        return 1;
      }
      case OBJECT_ID:
      {
        setObject(env.toStr(value));

        return 1;
      }
      case VSPACE_ID:
      {
        setVspace(env.toStr(value));

        return 1;
      }
      case WIDTH_ID:
      {
        setWidth(env.toStr(value));

        return 1;
      }
      default:
      {
        return 2;
      }
    }
  }

  /**
   * Returns the matching getter's attribute string, or null for an id outside the table.
   */
  private Object getById(int id, DynEnv env)
  {
    switch(id)
    {
      case ALIGN_ID:
        return getAlign();
      case ALT_ID:
        return getAlt();
      case ARCHIVE_ID:
        return getArchive();
      case CODE_ID:
        return getCode();
      case CODE_BASE_ID:
        return getCodeBase();
      case HEIGHT_ID:
        return getHeight();
      case HSPACE_ID:
        return getHspace();
      case NAME_ID2:
        return getName();
      case OBJECT_ID:
        return getObject();
      case VSPACE_ID:
        return getVspace();
      case WIDTH_ID:
        return getWidth();
      default:
        return null;
    }
  }

  /**
   * Ids above 0 are written here. Id 0 passes the name, value and env unchanged to the superclass.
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

  /**
   * Mirrors setDynamicValue: a known id is read through getById, and id 0 defers to the superclass
   * lookup.
   */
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
   * Each accessor pair below maps one property to one attribute id. The string goes to
   * setAttributeById or comes from getAttribute, with no conversion in this class.
   */
  public void setWidth(String width)
  {
    setAttributeById(HTML.ATTR_WIDTH, width);
  }

  public String getWidth()
  {
    return getAttribute(HTML.ATTR_WIDTH);
  }

  public void setVspace(String vspace)
  {
    setAttributeById(HTML.ATTR_VSPACE, vspace);
  }

  public String getVspace()
  {
    return getAttribute(HTML.ATTR_VSPACE);
  }

  public void setObject(String object)
  {
    setAttributeById(HTML.ATTR_OBJECT, object);
  }

  public String getObject()
  {
    return getAttribute(HTML.ATTR_OBJECT);
  }

  public void setName(String name)
  {
    setAttributeById(HTML.ATTR_NAME, name);
  }

  public String getName()
  {
    return getAttribute(HTML.ATTR_NAME);
  }

  public void setHspace(String hspace)
  {
    setAttributeById(HTML.ATTR_HSPACE, hspace);
  }

  public String getHspace()
  {
    return getAttribute(HTML.ATTR_HSPACE);
  }

  public void setHeight(String height)
  {
    setAttributeById(HTML.ATTR_HEIGHT, height);
  }

  public String getHeight()
  {
    return getAttribute(HTML.ATTR_HEIGHT);
  }

  public void setCodeBase(String codeBase)
  {
    setAttributeById(HTML.ATTR_CODEBASE, codeBase);
  }

  public String getCodeBase()
  {
    return getAttribute(HTML.ATTR_CODEBASE);
  }

  public void setCode(String code)
  {
    setAttributeById(HTML.ATTR_CODE, code);
  }

  public String getCode()
  {
    return getAttribute(HTML.ATTR_CODE);
  }

  public void setArchive(String archive)
  {
    setAttributeById(HTML.ATTR_ARCHIVE, archive);
  }

  public String getArchive()
  {
    return getAttribute(HTML.ATTR_ARCHIVE);
  }

  public void setAlt(String alt)
  {
    setAttributeById(HTML.ATTR_ALT, alt);
  }

  public String getAlt()
  {
    return getAttribute(HTML.ATTR_ALT);
  }

  public void setAlign(String align)
  {
    setAttributeById(HTML.ATTR_ALIGN, align);
  }

  public String getAlign()
  {
    return getAttribute(HTML.ATTR_ALIGN);
  }

  public AppletElement(DDocument el, int el_index)
  {
    super(el, el_index);
  }
}
