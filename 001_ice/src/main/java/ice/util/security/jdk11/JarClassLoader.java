/*
 * Loads classes and resources from a list of URLs. Each URL not ending in "/" is treated as a jar,
 * and its entries are preloaded into the shared JarCache when the loader is built. Directory URLs
 * are fetched on each request by resolving the name against them. Lookups try the system loader
 * first, then walk the URLs in order, and the first hit wins. Directory reads open the connection
 * inside SecurityKit.doPrivileged, and an HTTP status of 400 or above counts as not found.
 */
package ice.util.security.jdk11;

import ice.debug.Debug;
import ice.util.io.IOKit;
import ice.util.security.BoxedCode;
import ice.util.security.ProxyException;
import ice.util.security.SecurityKit;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

final class JarClassLoader extends ClassLoader {
  /**
   * Package-level entry point that lets the anonymous BoxedCode in readResource reach the private
   * openInputStream.
   */
  static InputStream getStream(URLConnection connection) {
    return openInputStream(connection);
  }
  private byte[] readResource(URL url) throws IOException {
    try {
      final URLConnection connection = url.openConnection();
      InputStream istream = null;
      try {
        istream = (InputStream) SecurityKit.doPrivileged
          (new BoxedCode() {
            // Opens the connection's input stream; the privileged action of readResource.
            public Object run() { return JarClassLoader.getStream(connection); }
          });
      } catch (ProxyException e) {
        // openInputStream wraps an IOException in ProxyException so it can leave the boxed code.
        // It is unwrapped here and rethrown as the original IOException.
        throw (IOException)e.getTarget();
      }
      // A null stream means an HTTP error status. readResource then returns null, and callers move
      // on to the next URL.
      if (istream != null) {
        try {
          return IOKit.readAll(istream);
        } finally {
          istream.close();
        }
      } else {
        return null;
      }
    } catch (IOException e) {
      throw e;
    }
  }
  /**
   * Returns null when the loader has no URLs.
   */
  URL getLastUrl() {
    return urls.length != 0 ? urls[urls.length - 1] : null;
  }
  private static InputStream openInputStream(URLConnection connection) {
    try {
      InputStream stream = connection.getInputStream();
      if (connection instanceof HttpURLConnection) {
        HttpURLConnection httpc = (HttpURLConnection)connection;
        // error responses are treated as missing resources
        if (httpc.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
          return null;
        }
      }
      return stream;
    } catch (IOException e) {
      throw new ProxyException(e);
    }
  }
  public final InputStream getResourceAsStream(String name) {
    InputStream stream = getSystemResourceAsStream(name);
    if (stream != null) return stream;

    byte[] classData = getResourceAsByteArray(name);
    if (classData != null) stream = new ByteArrayInputStream(classData);
    return stream;
  }

  /**
   * A jar hit returns a URL of the form "jar:<jar url>!/<name>", which JarURLConnection splits
   * again to read from the cache. A directory resource is downloaded in full just to confirm that
   * it exists.
   */
  public final URL getResource(String name) {
    URL url = getSystemResource(name);
    if (url != null) return url;

    JarCache cache = JarCache.instance;
    URL[] urls = this.urls;
    boolean[] jarFlags = this.jarFlags;
    for (int i = 0, length = urls.length; i != length; ++i) {
      url = urls[i];
      if (jarFlags[i]) {
        String urlString = url.toString();
        byte[] content = cache.getEntry(urlString, name);
        if (content != null) {
          try {
            return new URL("jar:" + urlString + "!/" + name);
          } catch (IOException e) {
            if (Debug.ex) Debug.ex(e);
          }
          break;
        }
      } else {
        try {
          url = new URL(url, name);
          byte[] content = readResource(url);
          if (content != null) return url;
        } catch (IOException e) {
          if (Debug.ex) Debug.ex(e);
        }
      }
    }
    return null;
  }
  public final byte[] getResourceAsByteArray(String name) {
    byte[] content = null;
    JarCache cache = JarCache.instance;
    URL[] urls = this.urls;
    boolean[] jarFlags = this.jarFlags;
    // The loop stops at the first non-null content, and an error on one directory is logged before
    // the search continues. For example, with {a.jar, dir/}, a cache miss in a.jar leads to
    // fetching dir/name.
    for (int i = 0, length = urls.length; i != length && content == null; ++i) {
      URL url = urls[i];
      if (jarFlags[i]) {
        content = cache.getEntry(url.toString(), name);
      } else {
        try {
          url = new URL(url, name);
          content = readResource(url);
        } catch (IOException e) {
          if (Debug.ex) Debug.ex(e);
        }
      }
    }
    return content;
  }
  /**
   * Looks first for a class this loader has already defined, then asks the system loader, then
   * searches this loader's URLs. Exceptions from reading or defining are logged, and the class is
   * then reported as not found.
   */
  public synchronized Class loadClass(String className, boolean resolve)
  throws ClassNotFoundException
  {
    Class clazz = findLoadedClass(className);
    if (clazz == null) {
      try {
        clazz = findSystemClass(className);
        return clazz;
      } catch (ClassNotFoundException e) {
        try {
          // For example, "a.b.C" becomes "a/b/C.class".
          String resourceName = className.replace('.', '/') + ".class";
          byte[] classData = getResourceAsByteArray(resourceName);
          if (classData != null) {
            clazz = defineClass(className, classData, 0, classData.length);
          }
        } catch (Exception ce) {
          if (Debug.ex) Debug.ex(ce);
        }
      }
    }
    if (clazz == null) {
      throw new ClassNotFoundException
        ("Class <" + className + "> not found anywhere");
    } else {
      if (resolve) resolveClass(clazz);
      return clazz;
    }
  }
  JarClassLoader(URL[] urls) {
    int url_size = urls.length;

    this.urls = urls;
    this.jarFlags = new boolean[url_size];
    // URLs not ending in "/" are treated as jar files
    for (int i = 0; i != url_size; ++i) {
      if (!urls[i].toString().endsWith("/")) {
        jarFlags[i] = true;
      }
    }
    JarCache cache = JarCache.instance;
    // Every jar is read now, so later lookups only hit the cache. A jar that fails to load simply
    // yields no entries.
    for (int i = 0; i != url_size; ++i) {
      if (jarFlags[i]) cache.load(urls[i]);
    }
  }
  ThreadGroup threadGroup;
   private boolean[] jarFlags;
   private URL[] urls;
}
