/*
 * Describes a field and reads or writes its value on a target object, mirroring
 * java.lang.reflect.Field. Values pass either boxed through get and set or through one typed
 * getter and setter per primitive type. getType reports the field's type as an IClass, and toField
 * returns the raw Field.
 */
package org.mozilla.javascript;

import java.lang.reflect.Field;

public interface IField extends IMember {

  /**
   * Returns the value as an Object, so primitive field values arrive boxed.
   */
  public abstract Object get(Object target) 
    throws IllegalArgumentException, IllegalAccessException;

  /**
   * The typed getters return a primitive directly and declare the same two exceptions as get.
   */
  public abstract boolean getBoolean(Object target) 
    throws IllegalArgumentException, IllegalAccessException;

  public abstract byte getByte(Object target) 
    throws IllegalArgumentException, IllegalAccessException;

  public abstract char getChar(Object target) 
    throws IllegalArgumentException, IllegalAccessException;

  public abstract double getDouble(Object target)
    throws IllegalArgumentException, IllegalAccessException;

  public abstract float getFloat(Object target) 
    throws IllegalArgumentException, IllegalAccessException;

  public abstract int getInt(Object target) 
    throws IllegalArgumentException, IllegalAccessException;

  public abstract long getLong(Object target) 
    throws IllegalArgumentException, IllegalAccessException;

  public abstract short getShort(Object target) 
    throws IllegalArgumentException, IllegalAccessException;

  /**
   * The type comes back wrapped as an IClass rather than a Class, so it can feed the IClass
   * lookups.
   */
  public abstract IClass getType();

  /**
   * Takes a boxed value; the typed setters that follow each accept one primitive and declare the
   * same exceptions.
   */
  public abstract void set(Object target, Object value)
      throws IllegalArgumentException, IllegalAccessException;

  public abstract void setBoolean(Object target, boolean value)
      throws IllegalArgumentException, IllegalAccessException;

  public abstract void setByte(Object target, byte value)
      throws IllegalArgumentException, IllegalAccessException;

  public abstract void setChar(Object target, char value)
      throws IllegalArgumentException, IllegalAccessException;

  public abstract void setDouble(Object target, double value)
      throws IllegalArgumentException, IllegalAccessException;

  public abstract void setFloat(Object target, float value)
      throws IllegalArgumentException, IllegalAccessException;

  public abstract void setInt(Object target, int value)
      throws IllegalArgumentException, IllegalAccessException;

  public abstract void setLong(Object target, long value)
      throws IllegalArgumentException, IllegalAccessException;

  public abstract void setShort(Object target, short value)
      throws IllegalArgumentException, IllegalAccessException;

  /**
   * This is an overload chosen only when the argument's static type is Field; it leaves
   * Object.equals unchanged.
   */
  public abstract boolean equals(Field field);

  public abstract Field toField();

}
