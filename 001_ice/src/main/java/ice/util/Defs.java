package ice.util;

import java.lang.reflect.Method;

/**
 * Shared constants and small static helpers of the engine: system property
 * readers and reflection lookups that fail quietly.
 */
public final class Defs {

    /** Returned by dynamic lookups when a name has no value (null is a legal value). */
    public static final Object NOT_FOUND = new Object() {
        public String toString() { return "NOT_FOUND"; }
    };

    /** Lock value meaning "no locking" for HashArray: it must stay null. */
    public static final Object NO_SYNCHRONIZATION = null;

    public static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];
    public static final byte[] EMPTY_BYTE_ARRAY = new byte[0];
    public static final char[] EMPTY_CHAR_ARRAY = new char[0];
    public static final String[] EMPTY_STRING_ARRAY = new String[0];

    private Defs() {
    }

    /** System property, or null when absent or not readable. */
    public static String sysProperty(String name) {
        try {
            return System.getProperty(name);
        } catch (SecurityException ex) {
            return null;
        }
    }

    public static String sysProperty(String name, String def) {
        String value = sysProperty(name);
        return value != null ? value : def;
    }

    public static boolean sysPropertyBoolean(String name) {
        return sysPropertyBoolean(name, false);
    }

    public static boolean sysPropertyBoolean(String name, boolean def) {
        String value = sysProperty(name);
        if (value == null) return def;
        value = value.trim();
        if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes") || value.equals("1")) return true;
        if (value.equalsIgnoreCase("false") || value.equalsIgnoreCase("no") || value.equals("0")) return false;
        return def;
    }

    public static int sysPropertyInt(String name, int def) {
        String value = sysProperty(name);
        if (value == null) return def;
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException ex) {
            return def;
        }
    }

    /** Engine property; setProperty writes through to the system properties, so both read the same table. */
    public static String property(String name) {
        return sysProperty(name);
    }

    public static boolean booleanProperty(String name) {
        return sysPropertyBoolean(name, false);
    }

    public static boolean booleanProperty(String name, boolean def) {
        return sysPropertyBoolean(name, def);
    }

    public static void setProperty(String name, String value) {
        setSystemProperty(name, value);
    }

    public static void setSystemProperty(String name, String value) {
        try {
            if (value == null) System.getProperties().remove(name);
            else System.setProperty(name, value);
        } catch (SecurityException ex) {
        }
    }

    /** New instance of the named class, or null on any failure (kits throw LinkageError as a probe). */
    public static Object newClassInstance(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Throwable ex) {
            return null;
        }
    }

    /** The named class, or null when it cannot be loaded. */
    public static Class getClass(String className) {
        try {
            return Class.forName(className);
        } catch (Throwable ex) {
            return null;
        }
    }

    /** The named public method, or null when the class or method is missing. */
    public static Method getMethod(String className, String name, Class[] params) {
        try {
            Class c = Class.forName(className);
            return c.getMethod(name, params);
        } catch (Throwable ex) {
            return null;
        }
    }

    public static void badArg() {
        throw new IllegalArgumentException();
    }
}
