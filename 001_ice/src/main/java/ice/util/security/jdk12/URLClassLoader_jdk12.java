/*
 * A URLClassLoader that, when the "browser" system property contains "plugin", defines the two
 * netscape.javascript classes itself from ".bin" resources found next to this class. All other
 * names go through normal URLClassLoader delegation. A LinkageError during loading is reported as
 * ClassNotFoundException.
 */
package ice.util.security.jdk12;

import com.brabetix.runtimehelp.ClassLookupFallback;

import ice.debug.Debug;
import ice.util.Defs;
import ice.util.io.IOKit;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;

public final class URLClassLoader_jdk12 extends URLClassLoader {
  /**
   * For example, "netscape.javascript.JSObject" maps to "/netscape/javascript/JSObject.bin". A
   * missing or unreadable resource yields null, and loadClass then falls back to normal
   * delegation.
   */
  private byte[] readBinaryResource(String name) {
    String resourceName = "/" + name.replace('.', '/') + ".bin";
    InputStream istream = ClassLookupFallback.getResourceStream(this.getClass(),
                                                                resourceName);
    if (istream == null) {
      if (Debug.trace) Debug.trace("WARNING: failed to load resource: " + resourceName);
      return null;
    }
    byte[] classData;
    try {
      try {
        classData = IOKit.readAll(istream);
      } finally {
        istream.close();
      }
    } catch (IOException e) {
      if (Debug.ex) Debug.ex(e);
      return null;
    }
    return classData;
  }
  private boolean pluginMode = false;
  private static final String[] JS_CLASSES = {
    "netscape.javascript.JSObject",
    "netscape.javascript.JSException"
  };
  /**
   * Only exact matches in JS_CLASSES are defined here, and any other name returns null. Resolution
   * happens only when a class was actually defined.
   */
  private Class defineJsClass(String name, boolean resolve) {
    Class clazz = null;
    for (int i = 0; i < JS_CLASSES.length; ++i) {
      if (name.equals(JS_CLASSES[i])) {
        byte[] classData = readBinaryResource(name);
        if (classData != null) {
          clazz = defineClass(name, classData, 0, classData.length);
        }
        if (clazz != null && resolve) resolveClass(clazz);
        break;
      }
    }
    return clazz;
  }
  protected synchronized Class loadClass(String name, boolean resolve)
  throws ClassNotFoundException
  {
    // findLoadedClass comes first so that a JavaScript class defined earlier is reused. Defining
    // the same name twice in one loader throws LinkageError.
    Class clazz = findLoadedClass(name);
    if (clazz == null && pluginMode) {
      clazz = defineJsClass(name, resolve);
    }
    if (clazz == null) {
      try {
        clazz = super.loadClass(name, resolve);
      } catch (LinkageError le) {
        if (Debug.trace) Debug.trace("Assuming ClassNotFoundException for " + le);
        throw new ClassNotFoundException(le.toString());
      }
    }
    return clazz;
  }

  public
  URLClassLoader_jdk12(URL[] urls, ClassLoader parent) {
    super(urls, parent);
    // Plugin mode is fixed when the loader is constructed.
    String browserProperty = Defs.sysProperty("browser");
    if (browserProperty != null && browserProperty.indexOf("plugin") != -1) {
      pluginMode = true;
    }
  }
}
