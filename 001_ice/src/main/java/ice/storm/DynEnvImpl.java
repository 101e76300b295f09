/*
 * Gives the dynamic-environment operations a plain Java form in which values stay as ordinary
 * boxed objects. Wrapping returns its argument or boxes a primitive, and unwrapping casts the
 * value back, with no conversion between types.
 */
package ice.storm;

import ice.util.security.ProxyException;

class DynEnvImpl extends DynEnv {

  /**
   * Accepts only a non-negative Integer as an index. For example, Integer 4 gives 4, while Integer
   * -3, Long 4 or null each give -1.
   */
  public int nativeIndexTest(Object obj) {
    if (obj instanceof Integer) {
      int i = ((Integer) obj).intValue();
      if (i >= 0)
        return i;
    }
    return -1;
  }

  /** returns the object in the given array 
   */

  public Object getRawObject(Object[] arr, int idx) {
    return arr[idx];
  }

  /** No conversion, return self
   */
  public Object toNative(Object obj) {
    return obj;
  }

  public String toStr(Object obj) {
    return (obj != null) ? obj.toString() : null;
  }

  public long toLong(Object obj) {
    return ((Long) obj).longValue();
  }

  /**
   * Both bounds are inclusive, so (5, 0, 5) returns 5 and (6, 0, 5) throws.
   */
  public int checkBound(int val, int start, int limit) {
    if (start <= val && val <= limit)
      return val;
    else
      throw new RuntimeException();
  }

  /** converts the object into primitive value 
   * -1 on unsuccessful conversions
   */
  public long toPossibleInt(Object obj) {
    if (obj instanceof Integer)
      return ((Integer) obj).intValue();
    else
      return -1;
  }

  public int toInt(Object obj) {
    return ((Integer) obj).intValue();
  }

  public double toDouble(Object obj) {
    return ((Double) obj).doubleValue();
  }

  public boolean toBoolean(Object o) {
    // Any non-null object counts as true, including Boolean.FALSE and Integer 0.
    return (o != null);
  }

  public Object wrapEventHandler(DynamicObject context, Object currCtx)
  {
    return currCtx;
  }

  public Object wrapVoid() {
    return null;
  }

  public Object wrapGeneralObject(Object obj) {
    return obj;
  }

  public Object wrapDynamic(DynamicObject dobj) {
    return dobj;
  }

  public Object wrapMethod(DynamicObject obj, String pname)
  {
     // notImplemented always throws, so the return below is never reached.
     notImplemented();
     return null;
  }

  public Object wrapDouble(double val)
  {
    return new Double(val);
  }

  public Object wrapLong(long val)
  {
    return new Long(val);
  }

  public Integer wrapInt(int val) {
    return new Integer(val);
  }

  public RuntimeException wrapException(Exception e) {
    // Wraps the checked exception in a ProxyException so it can be thrown unchecked.
    return new ProxyException(e);
  }

  public Scripter getScripter() {
    notImplemented();
    return null;
  }

  private void notImplemented() {
    throw new RuntimeException("NOT IMPLEMENTED");
  }

}
