/*
 * Implements SecurityKit's hooks with the Java 2 access-control API. Untrusted code runs inside an
 * AccessControlContext holding one protection domain. That domain's permissions are what the
 * current Policy grants to an unsigned code source with no location, and the context is built on
 * first use. Privileged code runs through a plain doPrivileged. With no SecurityManager installed,
 * both hooks just call the code directly. The constructor throws LinkageError when
 * AccessController or URLClassLoader cannot be found.
 */
package ice.util.security.jdk12;

import ice.util.Defs;
import ice.util.security.BoxedCode;
import ice.util.security.SecurityKit;

import java.net.URL;
import java.security.AccessControlContext;
import java.security.AccessController;
import java.security.CodeSource;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.security.Policy;
import java.security.PrivilegedAction;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;
import java.util.PropertyPermission;

public final class SecurityKit_jdk12 extends SecurityKit {

  /**
   * Adapts BoxedCode to PrivilegedAction so that it can be handed to AccessController.
   */
  private static final class BoxedToAction implements PrivilegedAction {

    final BoxedCode code;

    public Object run() { return code.run(); }

    BoxedToAction(BoxedCode paramBoxedCode)
    {
      this.code = paramBoxedCode;
    }
  }

  /**
   * If the policy lookup is refused, the domain gets read access to the ten listed system
   * properties instead.
   */
  private static ProtectionDomain createProtectionDomain() {
    CodeSource UNSIGNED_CODEBASE = new CodeSource((URL) null, (Certificate[]) null);

    PermissionCollection tcPermCollection;
    try {
      tcPermCollection = Policy.getPolicy().getPermissions(UNSIGNED_CODEBASE);
    } catch (SecurityException e) {
      // fall back to read access on a basic set of system properties
      String[] SYSTEM_PROPERTIES = {
        "java.version",
        "java.vendor",
        "java.vendor.url",
        "java.class.version",
        "os.name",
        "os.version",
        "os.arch",
        "file.separator",
        "path.separator",
        "line.separator"
      };
      Permissions perms = new Permissions();
      for (int i = 0, end = SYSTEM_PROPERTIES.length; i != end; ++i) {
        perms.add(new PropertyPermission(SYSTEM_PROPERTIES[i], "read"));
      }
      tcPermCollection = perms;
    }
    return new ProtectionDomain(UNSIGNED_CODEBASE, tcPermCollection);
  }
  private AccessControlContext accessContext;

  /**
   * Built on the first call, then reused for later ones.
   */
  private AccessControlContext getAccessContext() {
    if (accessContext == null) {
      ProtectionDomain domain = createProtectionDomain();
      accessContext = new AccessControlContext(new ProtectionDomain[]{domain});
    }
    return accessContext;
  }
  /**
   * Running within this context limits the code to the permissions of the single domain, that is,
   * what the policy grants unsigned code.
   */
  protected Object runUntrusted(BoxedCode code) {
    return (System.getSecurityManager() == null)
      ? code.run() // if no secmgr setup to do any protection do not bother with ACC work
      : AccessController.doPrivileged(new BoxedToAction(code)
                                     ,getAccessContext());
  }
  protected Object runPrivileged(BoxedCode code) {
    return (System.getSecurityManager() == null)
      ? code.run() // if no secmgr setup to do any protection do not bother with ACC work
      : AccessController.doPrivileged(new BoxedToAction(code));
  }
  protected ClassLoader createClassLoader(URL[] urls) {
    // The parent is the loader of this class, so requests are delegated to it first.
    return new URLClassLoader_jdk12(urls, getClass().getClassLoader());
  }
  /**
   * An already installed manager is left in place.
   */
  protected void installSecurityManager() {
    if (System.getSecurityManager() == null) {
      System.setSecurityManager(new SecurityManager());
    }
  }
  public
  SecurityKit_jdk12() {
    if (Defs.getClass("java.security.AccessController") == null
        || Defs.getClass("java.net.URLClassLoader") == null)
      {
        throw new LinkageError();
      }
  }
}
