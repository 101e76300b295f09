/*
 * Runs boxed code with or without privileges and builds class loaders for the Java 2 security
 * model. runUntrusted executes code under an AccessControlContext built lazily from one
 * ProtectionDomain holding the policy's permissions for an unknown code source, while
 * runPrivileged runs it with this class's own privileges. Both call the code directly when no
 * security manager is installed. createClassLoader registers a jar stream handler once, and only
 * if the platform rejects jar URLs. It then returns a JarClassLoader that fills the shared
 * JarCache.
 */
package ice.util.security.pjava12;

import ice.util.Defs;
import ice.util.net.URLStreamHandlerFactory;
import ice.util.security.BoxedCode;
import ice.util.security.SecurityKit;

import java.net.MalformedURLException;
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

/***
 * Implements SecurityKit for Java1.2
 */
public final class SecurityKit_pjava12 extends SecurityKit {
    
    /**
     * Adapts a BoxedCode to PrivilegedAction so that it can be passed to
     * AccessController.doPrivileged.
     */
    private static final class BoxedToAction implements PrivilegedAction {
	final BoxedCode code;
	public Object run() {
	    return code.run();
	}

	BoxedToAction(BoxedCode code) {
	    this.code = code;
	}
    }
    
    private boolean registered;
    private final Object lock = new Object();
    private AccessControlContext accessControl;

    /***
     * Creates a ProtectionDomain with the policy's permissions for an unknown
     * code source. If the policy cannot be read, only read access to some
     * basic system properties is granted.
     */
    private static ProtectionDomain createProtectionDomain() {
	// A null location with no certificates asks the policy only for what it grants to code of
	// unknown origin.
	CodeSource codeSource = new CodeSource(null, (Certificate[])null);
	PermissionCollection permissions;
	try {
	    permissions = Policy.getPolicy().getPermissions(codeSource);
	} catch (SecurityException se) {
	    String [] properties = {
	      "java.version",
	      "java.vendor",
	      "java.vendor.url",
	      "java.class.version",
	      "os.name",
	      "os.version",
	      "os.arch",
	      "file.separator",
	      "path.separator",
	      "line.separator" };
	    Permissions p = new Permissions();
	    for (int i=0, len = properties.length; i != len; ++i) {
		p.add(new PropertyPermission(properties[i], "read"));
	    }
	    permissions = p;
	}
	return new ProtectionDomain(codeSource, permissions);
    }

    private AccessControlContext getAccessControlContext() {
	AccessControlContext acc = accessControl;
	// Built on first use and kept in accessControl, so later untrusted runs reuse the same
	// context.
	if (acc == null) {
	    ProtectionDomain[] domains = new ProtectionDomain[] {
		createProtectionDomain()
	    };
	    acc = new AccessControlContext(domains);
	    accessControl = acc;
	}
	return acc;
    }

    protected Object runUntrusted(BoxedCode code) {
	if (System.getSecurityManager() == null) {
	    return code.run();
	} else {
	    return AccessController.doPrivileged(new BoxedToAction(code), 
						 getAccessControlContext());
	}
    }

    protected Object runPrivileged(BoxedCode code) {
	if (System.getSecurityManager() == null) {
	    return code.run();
	} else {
	    return AccessController.doPrivileged(new BoxedToAction(code));
	}
    }

    protected ClassLoader createClassLoader(URL[] urls) {
	synchronized (lock) {
	    if (!registered) {
		/** See if the "jar" protocol is supported. */
		try {
		    // A MalformedURLException here means no handler exists for the jar protocol, so the
		    // cache-backed JarHandler_pjava12 is registered instead.
		    new URL("jar://test");
		} catch (MalformedURLException ex) {
		    URLStreamHandlerFactory.addStreamHandler("jar", 
                      "ice.util.security.pjava12.JarHandler_pjava12");
		}
		// Set even when a built-in jar handler exists, so the probe runs only once per instance.
		registered = true;
	    }
	}
	// Constructing the loader puts every URL after the first into JarCache, and it delegates to
	// this class's loader as parent.
	return new JarClassLoader(urls, getClass().getClassLoader());
    }
    
    protected void installSecurityManager() {
	if (System.getSecurityManager() == null) {
	    System.setSecurityManager(new SecurityManager());
	}
    }

    public SecurityKit_pjava12() {
	// Construction fails with LinkageError when Defs.getClass cannot find AccessController.
	if (Defs.getClass("java.security.AccessController")==null)
	    throw new java.lang.LinkageError();
    }
}
