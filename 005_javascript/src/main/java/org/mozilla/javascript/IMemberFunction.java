/*
 * Adds parameter and declared exception types, both as IClass arrays, for constructors and
 * methods.
 */
package org.mozilla.javascript;

public interface IMemberFunction extends IMember {

  public abstract IClass[] getParameterTypes();

  public abstract IClass[] getExceptionTypes();

}
