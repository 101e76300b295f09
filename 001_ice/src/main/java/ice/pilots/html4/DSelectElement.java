/*
 * Implements a form select element whose options are the option children, including those inside
 * optgroup children. Options are found by walking siblings on every call rather than being kept in
 * a list. The element is its own options collection, so indexing, length and named lookup all go
 * through firstDOption and nextDOption. Script access maps names to ids: negative ids are methods,
 * positive ids are properties read by getById and written by setById, and 0 falls through to the
 * superclass.
 */
package ice.pilots.html4;

import ice.storm.DynEnv;
import ice.storm.DynamicObject;

import org.w3c.dom.Node;
import org.w3c.dom.html.HTMLCollection;
import org.w3c.dom.html.HTMLElement;
import org.w3c.dom.html.HTMLSelectElement;
import ice.dombase.HTML;

public class DSelectElement extends FormControlElement implements HTMLCollection, HTMLSelectElement {

  /**
   * Callbacks the painter receives when options change; of these, this class calls only
   * onOptionSelectionChange.
   */
  public interface SelectPainter extends ObjectPainter {
    public void onOptionStructChange();

    public void onOptionAttrChange(DOptionElement o, DAttr attr);

    public void onOptionSelectionChange();
  }

  /**
   * The sign of an id decides which handler the dynamic hooks use: negative for methods, positive
   * for properties.
   */
  private static final int REMOVE_ID = -6;
  private static final int NAMED_ITEM_ID = -5;
  private static final int ITEM_ID = -4;
  private static final int FOCUS_ID = -3;
  private static final int BLUR_ID = -2;
  private static final int ADD_ID = -1;
  private static final int VALUE_ID = 10;
  private static final int TYPE_ID = 9;
  private static final int TAB_INDEX_ID = 8;
  private static final int SIZE_ID = 7;
  private static final int SELECTED_INDEX_ID = 6;
  private static final int OPTIONS_ID = 5;
  private static final int MULTIPLE_ID = 4;
  private static final int LENGTH_ID = 3;
  private static final int FORM_ID = 2;
  private static final int DISABLED_ID = 1;

  /**
   * Narrows by length and first character, then confirms with a full comparison. Any other name,
   * including a different name with the same length and first letter, gives 0.
   */
  private static int nameToId(String name) {
    int id = 0;
    String templ = null;

    switch (name.length()) {

      case 3: // add

        switch (name.charAt(0)) {
          case 'a':
            templ = "add";
            id = ADD_ID;
            break;

        }

        break;

      case 4: // form, size, type, item, blur

        switch (name.charAt(0)) {
          case 'f':
            templ = "form";
            id = FORM_ID;
            break;
          case 's':
            templ = "size";
            id = SIZE_ID;
            break;
          case 't':
            templ = "type";
            id = TYPE_ID;
            break;
          case 'i':
            templ = "item";
            id = ITEM_ID;
            break;
          case 'b':
            templ = "blur";
            id = BLUR_ID;
            break;

        }

        break;

      case 5: // focus, value

        switch (name.charAt(0)) {
          case 'f':
            templ = "focus";
            id = FOCUS_ID;
            break;
          case 'v':
            templ = "value";
            id = VALUE_ID;
            break;

        }

        break;

      case 6: // length, remove

        switch (name.charAt(0)) {
          case 'l':
            templ = "length";
            id = LENGTH_ID;
            break;
          case 'r':
            templ = "remove";
            id = REMOVE_ID;
            break;

        }

        break;

      case 7: // options

        switch (name.charAt(0)) {
          case 'o':
            templ = "options";
            id = OPTIONS_ID;
            break;

        }

        break;

      case 8: // disabled, multiple, tabIndex

        switch (name.charAt(0)) {
          case 'd':
            templ = "disabled";
            id = DISABLED_ID;
            break;
          case 'm':
            templ = "multiple";
            id = MULTIPLE_ID;
            break;
          case 't':
            templ = "tabIndex";
            id = TAB_INDEX_ID;
            break;

        }

        break;

      case 9: // namedItem

        switch (name.charAt(0)) {
          case 'n':
            templ = "namedItem";
            id = NAMED_ITEM_ID;
            break;

        }

        break;

      case 13: // selectedIndex

        switch (name.charAt(0)) {
          case 's':
            templ = "selectedIndex";
            id = SELECTED_INDEX_ID;
            break;

        }

        break;
    }

    if (templ != null && (templ == name || templ.equals(name)))
      return id;
    return 0;
  }

  /**
   * Methods without a result return the environment's void value.
   */
  private Object invokeById(int id, Object[] args, DynEnv env) {

    switch (id) {
      case REMOVE_ID:
        this.remove(env.toInt(args, 0));
        break;

      case NAMED_ITEM_ID:
        return namedItem(env.toStr(args, 0));

      case ITEM_ID: {
        // A numeric argument selects by position; anything else is treated as a name, so item("x")
        // acts like namedItem("x").
        Object value = args[0];
        int index = env.nativeIndexTest(value);
        if (index >= 0)
          return item(index);

        return namedItem(env.toStr(value));
      }

      case ADD_ID: {
        Object o = env.toNative(args, 0);
        DOptionElement opt = (DOptionElement) o;

        // With one argument the option is appended. A non-negative second argument is an index,
        // and the option is appended when that index is past the end; otherwise the second
        // argument is taken as the option to insert before.
        if (args.length <= 1) {
          addOptionAt(opt, -1);
        } else {
          long index = env.toPossibleInt(args[1]);
          if (index >= 0) {
            addOptionAt(opt, (int) index);
          } else {
            add(opt, (DOptionElement) env.toNative(args, 1));
          }
        }
      }
        break;

      case BLUR_ID:
        this.blur();
        break;

      case FOCUS_ID:
        this.focus();
        break;

    }
    return env.wrapVoid();
  }

  /**
   * Returns 1 when the property was set, and 2 for ids that have no setter here, such as options,
   * type and form.
   */
  private int setById(int id, Object val, DynEnv env) {

    switch (id) {
      case VALUE_ID:
        this.setValue(env.toStr(val));
        return 1;

      case TAB_INDEX_ID:
        this.setTabIndex(env.toInt(val));
        return 1;

      case SIZE_ID:
        this.setSize(env.toInt(val));
        return 1;

      case SELECTED_INDEX_ID:
        this.setSelectedIndex(env.toInt(val));
        return 1;

      case MULTIPLE_ID:
        this.setMultiple(env.toBoolean(val));
        return 1;

      case LENGTH_ID:
        this.setLength(env.toInt(val));
        return 1;

      case DISABLED_ID:
        this.setDisabled(env.toBoolean(val));
        return 1;

    }
    return 2;
  }

  private Object getById(int id, DynEnv env) {

    switch (id) {
      case VALUE_ID:
        return getValue();

      case TYPE_ID:
        return getType();

      case TAB_INDEX_ID:
        return env.wrapInt(getTabIndex());

      case SIZE_ID:
        return env.wrapInt(getSize());

      case SELECTED_INDEX_ID:
        return env.wrapInt(getSelectedIndex());

      case OPTIONS_ID:
        return getOptions();

      case MULTIPLE_ID:
        return env.wrapBoolean(getMultiple());

      case LENGTH_ID:
        return env.wrapInt(getLength());

      case FORM_ID:
        return getDForm();

      case DISABLED_ID:
        return env.wrapBoolean(getDisabled());
    }
    return null;
  }

  public Object execDynamicMethod(String name, Object[] args, DynEnv env) {

    int id = nameToId(name);
    if (id < 0) {
      return invokeById(id, args, env);
    } else {
      return super.execDynamicMethod(name, args, env);
    }
  }

  public int setDynamicValue(String name, Object value, DynEnv env) {

    int id = nameToId(name);
    if (id < 0) {
      // Method names are refused with 2 rather than being overwritten.
      return 2;
    } else if (id > 0) {
      return setById(id, value, env);
    } else {
      return super.setDynamicValue(name, value, env);
    }
  }

  public Object getDynamicValue(String name, DynEnv e) {

    int id = nameToId(name);
    if (id < 0)
      return e.wrapMethod(this, name);

    else if (id > 0)
      return getById(id, e);

    else
      return super.getDynamicValue(name, e);
  }

  /**
   * Resets each option's selection state, then repaints once rather than once per option.
   */
  void refreshOptions() {
    DOptionElement o = firstDOption();
    while (o != null) {
      o.resetSelectedState();
      o = nextDOption(o);
    }

    notifySelectionChanged();
  }

  /**
   * Adds one field per selected option under the select's name or id, so a multiple select can
   * send several values under the same name. A null value is sent as an empty string.
   */
  void applyValue(PostData pd, Object form) {
    DOptionElement o = firstDOption();
    while (o != null) {
      if (o.getSelected()) {
        String val = o.getValueOrText();
        if (val == null || val.length() == 0)
          val = "";
        pd.addField(getNameOrId(), val);
      }

      o = nextDOption(o);
    }
  }

  public void focus() {
    this.doc.getDomView().focusElementIfFocusable(this);
  }

  public void blur() {
    this.doc.getDomView().clearFocus(this);
  }

  /**
   * An index with no option is ignored.
   */
  public void remove(int index) {
    DOptionElement o = getDOption(index);
    if (o != null) {
      removeDNode(o);
    }
  }

  /**
   * A negative index, or one at or past the end, appends. Otherwise the option goes before the
   * option now at that index, inside that option's group if it has one.
   */
  private void addOptionAt(DOptionElement opt, int index) {

    if (index >= 0) {
      DOptionElement o = getDOption(index);
      if (o != null) {
        insertOption(opt, o);
        return;
      }
    }

    appendOption(opt);
  }

  public void add(HTMLElement element, HTMLElement any) {
    insertOption((DOptionElement) element, (DOptionElement) any);
  }

  public void setTabIndex(int tabIndex) {
  }

  public int getTabIndex() {
    return -1;
  }

  public void setSize(int size) {
  }

  public int getSize() {
    return 0;
  }

  public void setMultiple(boolean multiple) {
    setAttributeById(HTML.ATTR_MULTIPLE, multiple ? "multiple" : null);
  }

  public boolean getMultiple() {
    // Any non-null attribute value counts as true, which is why setMultiple stores a value only
    // for true.
    return getAttribute(HTML.ATTR_MULTIPLE) != null;
  }

  public void setDisabled(boolean disabled) {
    setAttributeById(HTML.ATTR_DISABLED, disabled ? "disabled" : null);
  }

  public boolean getDisabled() {
    return getAttribute(HTML.ATTR_DISABLED) != null;
  }

  /**
   * The element itself is the options collection, so the returned object reflects later changes.
   */
  public HTMLCollection getOptions() {
    return this;
  }

  /**
   * Assigning an option, or null, to a numeric slot places it at that index; other values are
   * stored by the superclass as ordinary slots.
   */
  public void setSlot(int index, Object value, DynEnv e) {
    Object nativeValue = e.toNative(value);
    if (nativeValue instanceof DOptionElement || nativeValue == null) {
      setOptionAt(index, (DOptionElement) nativeValue);
    } else {
      super.setSlot(index, nativeValue, e);
    }

  }

  public Object getSlot(int index, DynEnv e) {
    // Slots stored by the superclass take precedence over an option at the same index.
    Object o = super.getSlot(index, e);
    if (o == DynamicObject.NOT_FOUND) {
      o = getDOption(index);
      if (o == null)
        o = DynamicObject.NOT_FOUND;
    }
    return o;
  }

  public Object getSlot(String name, DynEnv e) {
    // Likewise, a stored named slot hides an option with that id or name.
    Object o = super.getSlot(name, e);
    if (o == DynamicObject.NOT_FOUND) {
      o = namedItem(name);
      if (o == null)
        o = DynamicObject.NOT_FOUND;
    }
    return o;
  }

  /**
   * Null removes the option at index, and an existing option is replaced in place. With 2 options
   * and index 5, three empty options are appended and then opt, so opt lands at index 5.
   */
  protected void setOptionAt(int index, DOptionElement opt) {
    if (opt == null) {
      remove(index);
      return;
    }

    DOptionElement old = getDOption(index);
    if (old != null) {
      replaceOption(opt, old);
      return;
    }

    // index past the end: pad with empty options
    int nullcount = (index - getLength());
    addEmptyOptions(nullcount);
    appendOption(opt);
  }

  /**
   * Matches the option's id or name exactly. When nothing matches, the loop ends with o null, so
   * null is returned.
   */
  public Node namedItem(String name) {
    DOptionElement o = firstDOption();
    while (o != null) {

      String itemName = o.getIdOrName();

      if (itemName != null && itemName.equals(name)) {
        return o;
      }

      o = nextDOption(o);

    }
    return o;
  }

  /**
   * Compares by identity and returns -1 when opt is not one of this select's options.
   */
  public int getOptionIndex(Object opt) {

    DOptionElement o = firstDOption();
    int i = 0;
    while (o != null) {

      if (o == opt)
        return i;

      o = nextDOption(o);
      i++;
    }

    return -1;
  }

  /**
   * Returns the first option at or after n in sibling order, looking inside any optgroup met on
   * the way, so an optgroup with no options is skipped.
   */
  private static DOptionElement findFirstOption(DNode n) {

    while (n != null) {
      if (n instanceof DOptionElement)
        return (DOptionElement) n;
      // descend into an optgroup
      if (n.getNameId() == HTML.TAG_OPTGROUP) {
        DOptionElement o = findFirstOption(n.first);
        if (o != null)
          return o;
      }

      n = n.next;
    }
    return null;
  }

  /**
   * From the last child of an optgroup it continues with the optgroup's following siblings, and
   * from the last direct child of the select it returns null. Otherwise it searches from the next
   * sibling on.
   */
  public DOptionElement nextDOption(DOptionElement dopt) {
    if (dopt.next == null) {
      DNode p = dopt.getParentDNode();
      if (p.getNameId() == HTML.TAG_OPTGROUP) {
        return findFirstOption(p.next);
      }
      return null;
    }

    return findFirstOption(dopt.next);
  }

  /** Adds the option after the last child. */
  void appendOption(DOptionElement opt) {
    addChild(opt);
  }

  /** Puts the option before another (in the other's group); a null other appends. */
  void insertOption(DOptionElement opt, DOptionElement before) {
    if (before == null || before.getParentDNode() == null) {
      appendOption(opt);
    } else {
      before.getParentDNode().insertChildBefore(opt, before);
    }
  }

  /**
   * Replaces old in whichever parent holds it, the select or an optgroup, so opt takes old's
   * position.
   */
  void replaceOption(DOptionElement opt, DOptionElement old) {
    old.getParentDNode().replaceNode(opt, old);
  }

  /** Takes the option out of this select or its group. */
  void removeDNode(DOptionElement opt) {
    if (opt.getParentDNode() != null) {
      opt.getParentDNode().unlinkChild(opt);
    }
  }

  public DOptionElement firstDOption() {
    return findFirstOption(this.getFirst());
  }

  private void addEmptyOptions(int count) {
    while (count-- > 0) {
      addEmptyOption();
    }
  }

  /**
   * Padding options go onto the select itself, after any optgroup.
   */
  private void addEmptyOption() {
    DOptionElement o = (DOptionElement) this.doc.newElement(HTML.TAG_OPTION);
    o.setText("");
    appendOption(o);
  }

  /**
   * Steps index options forward from the first. A negative index never reaches 0 and runs past the
   * end, so it returns null.
   */
  public DOptionElement getDOption(int index) {
    DOptionElement o = firstDOption();
    while (index != 0 && o != null) {
      index--;
      o = nextDOption(o);
    }
    return o;
  }

  public final Node item(int index) {
    return getDOption(index);
  }

  /**
   * Zero or less removes every option. Otherwise the loop stops on the len-th option and all later
   * options are removed. If the options run out first, len is left as the shortfall and that many
   * empty options are appended; for example, with 2 options setLength(5) stops with len 3 and
   * appends three.
   */
  public void setLength(int len) {
    if (len <= 0) {
      DOptionElement o;
      while ((o = firstDOption()) != null) {
        removeDNode(o);
      }
      return;
    }

    DOptionElement o = firstDOption();
    while (o != null && --len != 0) {
      o = nextDOption(o);
    }
    if (o != null) {
      DOptionElement next;
      while ((next = nextDOption(o)) != null) {
        removeDNode(next);
      }
      return;
    }

    if (len != 0) {
      addEmptyOptions(len);
    }
  }

  public int getLength() {
    int i = 0;
    DOptionElement o = firstDOption();
    while (o != null) {
      i++;
      o = nextDOption(o);
    }
    return i;
  }

  /**
   * Changes the value of the selected option, not which option is selected, and does nothing when
   * none is selected.
   */
  public void setValue(String value) {
    DOptionElement opt = getSelectedDOption();
    if (opt != null)
      opt.setValue(value);
  }

  public String getValue() {
    DOptionElement opt = getSelectedDOption();
    if (opt != null)
      return opt.getValueOrText();
    return null;
  }

  /**
   * In a multiple select the flag is applied as given. In a single select, selecting moves the
   * selection from the current option to dopt, and a request to deselect is ignored. Only the
   * painter is notified, never a change event.
   */
  void setOptionSelected(DOptionElement dopt, boolean selected) {
    boolean changed = false;

    if (getMultiple()) {
      dopt.setExplicitSelected(selected);
      changed = true;

    } else if (selected) {
      DOptionElement sel = getSelectedDOption();
      if (sel != dopt) {
        if (sel != null) {
          sel.setExplicitSelected(false);
        }

        dopt.setExplicitSelected(true);
        changed = true;
      }

    } // deselect not allowed

    if (changed) {
      notifyChanged(false);
    }

  }

  /**
   * An index with no option does nothing. In a multiple select the option is toggled rather than
   * set. In a single select every option is visited, selecting the target and deselecting the
   * rest, each write guarded by a selectState test so that changed is set only when something was
   * written.
   */
  void selectIndex(int index, boolean userMod) {
    DOptionElement opt = getDOption(index);
    boolean changed = false;
    if (opt != null) {
      if (getMultiple()) {
        opt.setExplicitSelected(!opt.getSelected());
        changed = true;

      } else { // single

        DOptionElement o = firstDOption();
        while (o != null) {

          if (o == opt) {
            if (o.selectState != 1) {
              o.setExplicitSelected(true);
              changed = true;
            }
          } else if (o.selectState != 2) {
            o.setExplicitSelected(false);
            changed = true;
          }

          o = nextDOption(o);
        }

      }
      if (changed) {
        notifyChanged(userMod);
      }
    }
  }

  public final void setSelectedIndexByUser(int index) {
    selectIndex(index, true);
  }

  public final void setSelectedIndex(int index) {
    selectIndex(index, false);
  }

  /**
   * Returns the position of the first selected option. A single select with none selected has its
   * first option selected as a side effect and reports 0; a multiple or empty select reports -1.
   */
  public int getSelectedIndex() {

    DOptionElement first = firstDOption();
    DOptionElement o = first;
    int i = 0;

    while (o != null) {
      if (o.getSelected())
        break;
      o = nextDOption(o);
      i++;
    }
    if (o == null) {
      i = -1;
      if (!getMultiple() && first != null) {
        first.setExplicitSelected(true);
        i = 0;
      }
    }
    return i;
  }

  /**
   * Uses the same fallback as getSelectedIndex, so this returns null only for an empty select or a
   * multiple select with nothing selected.
   */
  public DOptionElement getSelectedDOption() {
    DOptionElement first = firstDOption();
    DOptionElement o = first;

    while (o != null) {
      if (o.getSelected())
        break;
      o = nextDOption(o);
    }
    if (o == null && !getMultiple() && first != null) {
      first.setExplicitSelected(true);
      o = first;
    }
    return o;
  }

  public String getType() {
    return "select";
  }

  void setAttributesFrom(int[] ids, String[] vals, int count) {
    // Runs after the superclass has applied the parsed attributes, so getMultiple sees them.
    super.setAttributesFrom(ids, vals, count);

    // a multiple select without a size attribute gets a size of 3
    if (getMultiple()) {
      String sz = getAttribute(HTML.ATTR_SIZE);
      if(sz==null){
        setAttributeById(HTML.ATTR_SIZE, "3");
      }
    }
  }

  /**
   * A user change fires the change event; any other change only asks the painter to repaint.
   */
  void notifyChanged(boolean userModification) {
    if (userModification) {
      fireChangeEvent();
    } else {
      notifySelectionChanged();
    }
  }

  void notifySelectionChanged() {
    // Does nothing when no painter is found for this element.
    SelectPainter p = this.getPainter();
    if (p != null) {
      p.onOptionSelectionChange();
    }
  }

  void fireChangeEvent() {
    doc.processEvent(18, this);
  }

  SelectPainter getPainter() {
    return (SelectPainter) this.doc.pilot.layoutState.findPainter(this);
  }

  /*
   * Constructors
   */

  protected DSelectElement(DDocument doc, int name_id) {
    super(doc, name_id);
  }

}
