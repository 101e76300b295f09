/*
 * Mirrors the query surface of java.lang.Class, but each type or member in a result comes back
 * wrapped as IClass, IConstructor, IField or IMethod. Lookups by signature take parameter types as
 * IClass arrays. toClass returns a plain Class when raw reflection is needed.
 */
package org.mozilla.javascript;

public interface IClass extends IMember {

  public abstract Class toClass();

  public abstract IClass[] getClasses();

  public abstract IClass getComponentType();

  /**
   * Throws NoSuchMethodException when no constructor matches the given IClass parameter types; the
   * other lookups by name or signature follow the same pattern.
   */
  public abstract IConstructor getConstructor(IClass parameterTypes[])
      throws NoSuchMethodException;

  public abstract IConstructor[] getConstructors();

  public abstract IClass[] getDeclaredClasses();

  public abstract IClass getSuperclass();

  public abstract IConstructor getDeclaredConstructor(IClass parameterTypes[])
      throws NoSuchMethodException;

  public abstract IConstructor[] getDeclaredConstructors();

  public abstract IField getDeclaredField(String name) 
      throws NoSuchFieldException;

  public abstract IField[] getDeclaredFields();

  public abstract IMethod getDeclaredMethod(String name, IClass parameterTypes[])
      throws NoSuchMethodException;

  public abstract IMethod[] getDeclaredMethods();

  /**
   * Same signature as the IMember declaration, so one implementing method satisfies both.
   */
  public abstract IClass getDeclaringClass();

  public abstract IField getField(String name) throws NoSuchFieldException;

  public abstract IField[] getFields();

  public abstract IClass[] getInterfaces();

  public abstract IMethod[] getMethods();

  public abstract IMethod getMethod(String name, IClass parameterTypes[])
      throws NoSuchMethodException;

  public abstract boolean isArray();

  public abstract boolean isAssignableFrom(IClass cls);

  public abstract boolean isInstance(Object object);

  public abstract boolean isInterface();

  public abstract boolean isPrimitive();

  public abstract Object newInstance()
      throws InstantiationException, IllegalAccessException;

  /**
   * This is an overload, not an override of Object.equals, so it is chosen only when the
   * argument's static type is Class.
   */
  public abstract boolean equals(Class cls);

}
