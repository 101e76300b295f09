/*
 * Declares a settable accessible flag, which all member interfaces inherit through IMember.
 */
package org.mozilla.javascript;

public interface IAccessibleObject {

  public abstract boolean isAccessible();

  public abstract void setAccessible(boolean accessible);

}
