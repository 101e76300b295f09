/*
 * SecurityKit for the pre-Java 2 model. It hands untrusted and privileged runs to
 * SecurityManager_jdk11 when that manager is installed, and otherwise runs the code directly.
 * createClassLoader registers a jar stream handler at most once, and only if the platform cannot
 * build a jar URL, then returns a JarClassLoader.
 */
package ice.util.security.jdk11;

import ice.debug.Debug;
import ice.util.net.URLStreamHandlerFactory;
import ice.util.security.BoxedCode;
import ice.util.security.SecurityKit;

import java.net.MalformedURLException;
import java.net.URL;

public class SecurityKit_jdk11 extends SecurityKit {
    /**
     * Guards jarHandlerRegistered so the jar probe runs once across threads.
     */
    private final Object lock = new Object();
    private boolean jarHandlerRegistered;
        
    protected boolean supportsDoUntrusted() {
        SecurityManager sm = System.getSecurityManager();
        // Another installed manager cannot enforce untrusted runs. With no manager at all,
        // untrusted code simply runs directly.
        if (null != sm && !(sm instanceof SecurityManager_jdk11)) {
            return false;
        }
        return true;
    }
    
    protected boolean isJava2Security() {
        return false;
    }
    
    /**
     * Runs the code through SecurityManager_jdk11 when it is installed.
     * With another SecurityManager the code runs directly, unless this
     * class was loaded by the bootstrap class loader.
     *
     * @exception SecurityException if there is a conflicting SecurityManager
     */
    protected Object runUntrusted(BoxedCode code) {
        SecurityManager sm = System.getSecurityManager();
        if (null == sm) {
            return code.run();
        }
        else if (sm instanceof SecurityManager_jdk11) {
            return ((SecurityManager_jdk11)sm).runUntrusted(code);
        }
        else if (!loaderChecked) {
            // A bootstrap-loaded class has a null loader and throws here. Otherwise the flag
            // becomes true, and later calls skip this check and run the code directly.
            loaderChecked = (getClass().getClassLoader()!=null);
            if (!loaderChecked) {
                throw new SecurityException("Incompatible SecurityManager");
            }
        }
        return code.run();
    }
    
    protected Object runPrivileged(BoxedCode code) {
        SecurityManager sm = System.getSecurityManager();
        if (sm instanceof SecurityManager_jdk11) {
            return ((SecurityManager_jdk11)sm).runPrivileged(code);
        }
        else {
            return code.run();
        }
    }
    
    boolean loaderChecked;
    
    protected ClassLoader createClassLoader(URL[] urls) {
        
        synchronized(lock) { 
            if (!jarHandlerRegistered) { 
                // Register our own jar handler if the platform has none
                try {
                    // The probe throws MalformedURLException when no handler exists for "jar",
                    // which triggers the fallback registration. The flag is set in both cases.
                    new URL("jar://test");
                }
                catch (MalformedURLException ex) {
                    URLStreamHandlerFactory.addStreamHandler("jar", "ice.util.security.jdk11.JarHandler_jdk11");
                }
                jarHandlerRegistered = true;
            }
        }
        return new JarClassLoader(urls);
    }
    
    protected void installSecurityManager() {
        // An existing manager is kept, and a refused setSecurityManager is only logged.
        if (null == System.getSecurityManager()) {
            try {
                System.setSecurityManager(new SecurityManager_jdk11());
            }
            catch (SecurityException ex) {
                if (Debug.ex) {
                    Debug.ex(ex);
                }            
            }
        }        
    }
}
