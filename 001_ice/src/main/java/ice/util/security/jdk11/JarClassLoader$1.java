package ice.util.security.jdk11;

import ice.util.security.BoxedCode;

import java.net.URLConnection;

/**
 * Opens the connection's input stream; used as the privileged action in readResource.
 */
class JarClassLoader$1 implements BoxedCode {

  private final URLConnection connection;

  public Object run() { return JarClassLoader.getStream(connection); }

  JarClassLoader$1(URLConnection paramURLConnection)
  {
    this.connection = paramURLConnection;
  }
}
