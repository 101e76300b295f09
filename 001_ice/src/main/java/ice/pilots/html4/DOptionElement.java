/*
 * Models an option element of a select list and exposes its properties to scripts through the same
 * name-to-id dispatch used elsewhere in this package. Selection lives in selectState: 0 follows
 * the selected attribute, 1 and 2 are explicit selected and deselected states set by
 * setExplicitSelected and cleared by resetSelectedState or a bulk attribute load. setSelected does
 * not change that state itself but asks the parent select element to do so. The option's text is
 * read from and written to its first child when that is a text node.
 */
package ice.pilots.html4;

import ice.storm.DynEnv;
import ice.util.alg.Bidi;

import org.w3c.dom.Node;
import org.w3c.dom.html.HTMLFormElement;
import org.w3c.dom.html.HTMLOptionElement;
import ice.dombase.HTML;

public class DOptionElement extends DElement
    implements HTMLOptionElement
{

  // Maps a script property name to its id, 0 if unknown
  private static int nameToId(final String s)
  {
    int i;
    String s1;
    i = 0;
    s1 = null;
    switch (s.length())
    {
      case 4: // '\004'
        switch (s.charAt(0))
        {
          case 102: // 'f'
            i = 3;
            s1 = "form";
            break;

          case 116: // 't'
            i = 7;
            s1 = "text";
            break;
        }
        break;

      case 5: // '\005'
        switch (s.charAt(0))
        {
          case 108: // 'l'
            i = 5;
            s1 = "label";
            break;

          case 105: // 'i'
            i = 4;
            s1 = "index";
            break;

          case 118: // 'v'
            i = 8;
            s1 = "value";
            break;
        }
        break;

      case 6: // '\006'
      default:
        return 0;

      case 8: // '\b'
        switch (s.charAt(0))
        {
          case 100: // 'd'
            i = 2;
            s1 = "disabled";
            break;

          case 115: // 's'
            i = 6;
            s1 = "selected";
            break;
        }
        break;

      case 15: // '\017'
        i = 1;
        s1 = "defaultSelected";
        break;
    }
    if (s1 != null && (s1 == s || s1.equals(s)))
    {
      return i;
    }
    return 0;
  }

  private int setById(final int i, final Object value, final DynEnv env)
  {
    switch (i)
    {
      case 1: // '\001'
        setDefaultSelected(env.toBoolean(value));
        return 1;

      case 2: // '\002'
        setDisabled(env.toBoolean(value));
        return 1;

      // The form property is read-only, so assigning it returns 2, the same as an unknown id.
      case 3: // '\003'
      default:
        return 2;

      case 4: // '\004'
        setIndex(env.toInt(value));
        return 1;

      case 5: // '\005'
        setLabel(env.toStr(value));
        return 1;

      case 6: // '\006'
        setSelected(env.toBoolean(value));
        return 1;

      case 7: // '\007'
        setOptionText(env.toStr(value));
        return 1;

      case 8: // '\b'
        setValue(env.toStr(value));
        return 1;
    }
  }

  private Object getById(final int i, final DynEnv env)
  {
    switch (i)
    {
      case 1: // '\001'
        return env.wrapBoolean(getDefaultSelected());

      case 2: // '\002'
        return env.wrapBoolean(getDisabled());

      case 3: // '\003'
        return findForm();

      case 4: // '\004'
        return env.wrapInt(getIndex());

      case 5: // '\005'
        return getLabel();

      case 6: // '\006'
        return env.wrapBoolean(getSelected());

      case 7: // '\007'
        // Text is trimmed and never null for script: a missing text child reads as an empty
        // string.
        return getTrimmedText();

      case 8: // '\b'
        return getValueOrEmpty();
    }
    return null;
  }

  public int setDynamicValue(String s, Object value, DynEnv env)
  {
    int i;
    i = nameToId(s);
    // nameToId here never returns a negative id, so these method branches are not reached for this
    // class's own names.
    if (i < 0)
    {
      return 2;
    }
    if (i > 0)
    {
      return setById(i, value, env);
    } else
    {
      return super.setDynamicValue(s, value, env);
    }
  }

  public Object getDynamicValue(String s, DynEnv env)
  {
    int i;
    i = nameToId(s);
    if (i < 0)
    {
      return env.wrapMethod(this, s);
    }
    if (i > 0)
    {
      return getById(i, env);
    } else
    {
      return super.getDynamicValue(s, env);
    }
  }

  protected DOptionElement(DDocument document, int i)
  {
    super(document, i);
    selectState = 0;
  }

  final void resetSelectedState()
  {
    selectState = 0;
  }

  void setExplicitSelected(boolean selected)
  {
    selectState = selected ? 1 : 2;
  }

  /**
   * Only acts when the requested state differs from the current one, and only when the parent is a
   * select element, which decides how the change affects other options; an option outside a select
   * keeps its state.
   */
  public void setSelected(boolean selected)
  {
    if (getSelected() != selected)
    {
      DNode node = parent;
      if (node instanceof DSelectElement)
      {
        ((DSelectElement)node).setOptionSelected(this, selected);
      }
    }
  }

  public void setValue(String s)
  {
    setAttributeById(HTML.ATTR_VALUE, s);
  }

  private String getValueOrEmpty()
  {
    String s;
    s = getValue();
    if (s == null)
    {
      s = "";
    }
    return s;
  }

  public String getValue()
  {
    return getAttribute(HTML.ATTR_VALUE);
  }

  /**
   * An explicit state wins over the attribute: with selectState 0 and a selected attribute present
   * the option reads as selected, but after setExplicitSelected(false) it reads as deselected even
   * though the attribute stays.
   */
  public boolean getSelected()
  {
    boolean selected;
    if (selectState == 1)
    {
      selected = true;
    } else
    if (selectState == 2)
    {
      selected = false;
    } else
    {
      selected = getDefaultSelected();
    }
    return selected;
  }

  /**
   * Falls back to the text when there is no value attribute and trims either result, so text " Red
   * " with no value gives "Red"; returns null if neither exists.
   */
  String getValueOrText()
  {
    String s;
    s = getValue();
    if (s == null)
    {
      s = getText();
    }
    if (s != null)
    {
      s = s.trim();
    }
    return s;
  }

  public void setLabel(String s)
  {
    setAttributeById(HTML.ATTR_LABEL, s);
  }

  public String getLabel()
  {
    return getAttribute(HTML.ATTR_LABEL);
  }

  public void setDisabled(boolean disabled)
  {
  }

  public boolean getDisabled()
  {
    return false;
  }

  public void setIndex(int i)
  {
  }

  public int getIndex()
  {
    return -1;
  }

  /**
   * Reuses the first child when it is a text node; otherwise a new text node goes in front of
   * whatever the first child is, leaving other children in place.
   */
  void setOptionText(String s)
  {
    DNode node = getFirst();
    if (node instanceof DTextNode)
    {
      ((DTextNode)node).setData(s);
    } else
    {
      insertChildBefore(doc.createText(s), node);
    }
  }

  private String getTrimmedText()
  {
    String s;
    s = getText();
    if (s != null)
    {
      s = s.trim();
    } else
    {
      s = "";
    }
    return s;
  }

  public final String getTextOrEmptyString()
  {
    String s;
    s = getText();
    if (s == null)
    {
      s = "";
    }
    return s;
  }

  /** Replaces the children by the text. */
  public void setText(String text)
  {
    setTextContent(text);
  }

  /**
   * Only the first child is examined, so text after a leading element is ignored and null is
   * returned. When the document has a nonzero charset id, the string is rebuilt from the node's
   * raw characters through Bidi instead of taken from getData.
   */
  public String getText()
  {
    Node node = getFirstChild();
    if (node instanceof DTextNode)
    {
      DTextNode textNode = (DTextNode)node;
      if (textNode.doc.charsetId != 0)
      {
        return Bidi.createBidi(textNode.doc.charsetId, textNode.chars, 0, textNode.chars.length).getString();
      } else
      {
        return textNode.getData();
      }
    } else
    {
      return null;
    }
  }

  public void setDefaultSelected(boolean selected)
  {
    // Passes null when false; getDefaultSelected then tests only whether the selected attribute
    // exists.
    setAttributeById(HTML.ATTR_SELECTED, selected ? "selected" : null);
  }

  public boolean getDefaultSelected()
  {
    return getAttribute(HTML.ATTR_SELECTED) != null;
  }

  void setAttributesFrom(int attrIds[], String attrValues[], int i)
  {
    super.setAttributesFrom(attrIds, attrValues, i);
    // A bulk attribute load clears any explicit state so selection follows the newly loaded
    // selected attribute.
    selectState = 0;
  }

  protected DFormElement findForm()
  {
    return DFormElement.findEnclosingForm((DNode)this);
  }

  public final HTMLFormElement getForm()
  {
    return findForm();
  }

  /**
   * The select's painter is told before the superclass handles the change, and only when the
   * option sits directly in a select that has a painter.
   */
  protected void onAttributeChanged(DAttr attr)
  {
    if (parent instanceof DSelectElement)
    {
      DSelectElement.SelectPainter painter = ((DSelectElement)parent).getPainter();
      if (painter != null)
      {
        painter.onOptionAttrChange(this, attr);
      }
    }
    super.onAttributeChanged(attr);
  }

  private static final int ID_VALUE = 8;
  private static final int ID_TEXT = 7;
  private static final int ID_SELECTED = 6;
  private static final int ID_LABEL = 5;
  private static final int ID_INDEX = 4;
  private static final int ID_FORM = 3;
  private static final int ID_DISABLED = 2;
  private static final int ID_DEFAULT_SELECTED = 1;
  /**
   * One of STATE_DEFAULT, STATE_SELECTED or STATE_DESELECTED, read by getSelected.
   */
  int selectState;
  static final int STATE_DESELECTED = 2;
  static final int STATE_SELECTED = 1;
  static final int STATE_DEFAULT = 0;
}
