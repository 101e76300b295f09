/*
 * Wraps a method: invoke calls it on a target with an argument array, getReturnType gives its
 * result type, and toMethod returns the raw Method.
 */
package org.mozilla.javascript;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public interface IMethod extends IMemberFunction {

  public abstract IClass getReturnType();

  public abstract Object invoke(Object target, Object args[])
      throws IllegalAccessException, 
             IllegalArgumentException, 
             InvocationTargetException;

  /**
   * This overload is selected only for a static argument type of Method.
   */
  public abstract boolean equals(Method method);

  public abstract Method toMethod();

}
