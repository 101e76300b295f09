package ice.storm;

/**
 * <p>Defines the conversion and wrapping services by which Java objects and
 * values are exchanged with scripts.
 * </p>
 * @see DynamicObject
 */
public abstract class DynEnv {

  /**
   * No arguments give "". Arguments whose toStr is null are left out, so "a", null, "b" gives "ab"
   * when toStr(null) is null.
   */
  public String fuseArgsToString(Object[] args) {
      String value;
      int length = args.length;
      if (length == 0) {
          value = "";
      } else if (length == 1) {
          value = toStr(args[0]);
          if (value == null) {
              value = "";
          }
      } else {
          StringBuffer sbuf = new StringBuffer();
          for (int i=0; i!=length; ++i) {
              if (toStr(args[i]) != null) {
                  sbuf.append(toStr(args[i]));
              }
          }
          value = sbuf.toString();
      }
      return value;
  }

  public abstract int nativeIndexTest(Object index);

  public abstract Object getRawObject(Object[] args, int loc);

  /**
   * loc must be a valid index into args; this method does no bounds check.
   */
  public Object toNative(Object[] args, int loc) {
    return toNative(args[loc]);
  }
  public String toStr(Object[] args, int loc) {
    return toStr(args[loc]);
  }
  public long toLong(Object[] args, int loc) {
    return toLong(args[loc]);
  }
  public final short toShort(Object[] args, int loc) {
      // Range enforcement is left to checkBound. The cast to short is lossless only when
      // checkBound keeps the value within the short range.
      return (short) checkBound(toInt(args, loc), Short.MIN_VALUE, Short.MAX_VALUE);
  }
  public int toInt(Object[] args, int loc) {
    return toInt(args[loc]);
  }
  public double toDouble(Object[] args, int loc) {
    return toDouble(args[loc]);
  }
  public boolean toBoolean(Object[] args, int loc) {
    return toBoolean(args[loc]);
  }

  public abstract Object toNative(Object arg);
  public abstract String toStr(Object arg);
  public abstract long toLong(Object arg);

  public final short toShort(Object value) {
      return (short) checkBound(toInt(value), Short.MIN_VALUE, Short.MAX_VALUE);
  }

  /**
   * Only the lower bound constrains; the upper bound is Integer.MAX_VALUE.
   */
  public final int checkBound(int n0, int min) {
      return checkBound(n0, min, Integer.MAX_VALUE);
  }
  public abstract int checkBound(int n0, int min, int max);
  public abstract long toPossibleInt(Object arg);
  public abstract int toInt(Object arg);
  public abstract double toDouble(Object arg);
  public abstract boolean toBoolean(Object arg);



  public abstract Object wrapEventHandler(DynamicObject scripterObject, Object scripterHandler);


 /**
  * Wraps a void value for use by a <code>Scripter</code>.
  */
  public abstract Object wrapVoid();


    public abstract Object wrapGeneralObject(Object obj);

    /**
     * Wraps a <code>DynamicObject</code> for use by a <code>Scripter</code>.
     */
    public abstract Object wrapDynamic(DynamicObject argObj0);

    public Object wrapStr(String s_o) {
        return s_o;
    }


 /**
  * Wraps the named method of the given object for use by a <code>Scripter</code>.
  */
  public abstract Object wrapMethod(DynamicObject o, String m);

  public Object wrapBoolean(boolean argBoolean0) {
      // Returns the shared Boolean constants instead of new instances.
      return argBoolean0 ? Boolean.TRUE : Boolean.FALSE;
  }

    /**
     * Numeric text becomes a Double, so "3.5" gives 3.5. Any other text, such as "abc", is
     * returned unchanged as a String.
     */
    public Object wrapDoubleOrString(String argValueStr0) {
        try {
            return Double.valueOf(argValueStr0);
        } catch (NumberFormatException ignored) {
            return argValueStr0;
        }
    }

    public abstract Object wrapDouble(double argDouble0);

    public abstract Object wrapLong(long value);
    public abstract Integer wrapInt(int value);

    public abstract RuntimeException wrapException(Exception ex);

 /**
  * Default value returned when a method or property
  * has not been implemented.
  */
  public Object onNotImplemented() {
    // A visible marker string, so scripts show an unimplemented member rather than failing.
    return "[NOT_IMPLEMENTED]";
  }

  /**
   * @return The scripter associated with this environment.
   */
  public abstract Scripter getScripter();

  /**
   * Returns a new environment for use without a scripter.
   */
  public static DynEnv getScriptlessEnv() {
      // Each call returns a new, separate environment.
      return (new DynEnvImpl());
  }



}
