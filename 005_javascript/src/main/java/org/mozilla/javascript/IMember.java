/*
 * Common member contract: modifiers, name, declaring class and the inherited accessible flag, and
 * it is Serializable.
 */
package org.mozilla.javascript;

import java.io.Serializable;

public interface IMember extends IAccessibleObject, Serializable {

  public abstract int getModifiers();

  public abstract String getName();

  public abstract IClass getDeclaringClass();

}
