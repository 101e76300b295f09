/*
 * Holds CSS rules in a growable array and exposes them both through the CSSRuleList interface and
 * to the script engine. nameToId maps script names to negative ids. The dynamic get, set and call
 * hooks handle those ids here, returning a method wrapper, refusing assignment or dispatching the
 * call, and pass every other name to DynamicList.
 */
package ice.pilots.html4;

import ice.storm.DynEnv;
import ice.storm.DynamicList;

import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSRuleList;

public class DRuleList extends DynamicList implements CSSRuleList {

  private static final int DELETE_RULE_ID = -2;
  private static final int INSERT_RULE_ID = -1;

  /**
   * Switches on length and first character before the full comparison, so most names are rejected
   * without a string compare. Returns 0 for any name not handled here; the identity test is a
   * shortcut for identical string objects.
   */
  private static int nameToId(String name) {
    int id = 0;
    String templ = null;

    switch (name.length()) {

      case 10: // deleteRule, insertRule

        switch (name.charAt(0)) {
          case 'i':
            templ = "insertRule";
            id = INSERT_RULE_ID;
            break;
          case 'd':
            templ = "deleteRule";
            id = DELETE_RULE_ID;
            break;

        }

        break;
    }

    if (templ != null && (templ == name || templ.equals(name)))
      return id;
    return 0;
  }

  private Object callById(int id, Object[] args, DynEnv env) {

    switch (id) {
      case INSERT_RULE_ID:
        // The environment converts the script arguments, and the int result is wrapped for the
        // script.
        return env.wrapInt(insertRule(env.toStr(args, 0), env.toInt(args, 1)));

      case DELETE_RULE_ID:
        this.deleteRule(env.toInt(args, 0));
        break;

    }
    return env.wrapVoid();
  }

  public Object execDynamicMethod(String name, Object[] args, DynEnv env) {

    int id = nameToId(name);
    if (id < 0) {
      return callById(id, args, env);
    } else {
      return super.execDynamicMethod(name, args, env);
    }
  }

  public int setDynamicValue(String name, Object value, DynEnv env) {

    int id = nameToId(name);
    if (id < 0) {
      // Assignments to the method names are refused with status 2 instead of reaching the
      // superclass.
      return 2;
    } else {
      return super.setDynamicValue(name, value, env);
    }
  }

  public Object getDynamicValue(String name, DynEnv e) {

    int id = nameToId(name);
    if (id < 0)
      return e.wrapMethod(this, name);

    else
      return super.getDynamicValue(name, e);
  }

  /**
   * Concatenates each rule's CSS text in order, with no separator between rules.
   */
  String getCssText2() {
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < count; i++)
      buf.append(rules[i].getCssText());
    return buf.toString();
  }

  private DCSSRule[] rules;

  private int count;

  /**
   * Starts at 16 and doubles whenever count reaches it; rules.length and capacity must stay equal.
   */
  private int capacity = 16;

  /**
   * Growth copies only the first count entries; for example, adding a 17th rule grows the array
   * from 16 to 32.
   */
  void addRule(DCSSRule rule) {
    if (count == capacity) {
      capacity *= 2;
      DCSSRule[] tmp = new DCSSRule[capacity];
      System.arraycopy(rules, 0, tmp, 0, count);

      rules = tmp;
    }
    rules[count++] = rule;
  }

  /**
   * Out-of-range indexes are ignored. Later rules shift down one place, and the freed last slot is
   * cleared so the array holds no reference past count.
   */
  public void deleteRule(int index) {
    if (index < 0 || index >= count)
      return;
    for (int i = index; i < count - 1; i++) {
      rules[i] = rules[i + 1];
    }
    rules[count - 1] = null;
    count--;
  }

  public int insertRule(String rule, int index) {
    return 0; // not implemented
  }

  protected Object getByName(String name, DynEnv e) {
    return null; // rules are not looked up by name
  }

  protected Object getItem(int index, DynEnv e) {
    return item(index);
  }

  /**
   * Returns null for an index outside 0..count-1 instead of throwing.
   */
  public CSSRule item(int index) {
    if (index < 0 || index >= count)
      return null;
    return rules[index];
  }

  public int getLength() {
    return count;
  }

  DRuleList() {
    count = 0;
    rules = new DCSSRule[capacity];
  }

}
