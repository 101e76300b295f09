/*
 * Wraps a constructor: newInstance builds an object from an argument array, and toConstructor
 * returns a java.lang.reflect.Constructor.
 */
package org.mozilla.javascript;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public interface IConstructor extends IMemberFunction {

  public abstract Object newInstance(Object args[])
      throws InstantiationException, 
             IllegalAccessException, 
             IllegalArgumentException, 
             InvocationTargetException;
  
  public abstract Constructor toConstructor();

  /**
   * This overload is selected only for a static argument type of Constructor.
   */
  public abstract boolean equals(Constructor constructor);

}
