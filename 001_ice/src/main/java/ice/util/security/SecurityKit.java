package ice.util.security;

import ice.debug.Debug;
import ice.util.Defs;

import java.net.URL;

/**
 * SecurityKit provides a common interface
 * for code to use security manager support.
 *
 * The platform-dependent parts are defined in
 * the SecurityKit_... subclasses.
 */
public abstract class SecurityKit {

	/**
	 * Will the subclass runUntrusted implementation work with the
	 * installed SecurityManager?
     */
    protected boolean supportsDoUntrusted() {
		return true;
	} 

	/**
	 * Return true for SecurityKit implementations that use the Java 2 security model
	 */
	protected boolean isJava2Security() {
		return true;
	}
    
	/** 
	 * Run the code as 'untrusted' code and return the result.
     */
	protected abstract Object runUntrusted(BoxedCode code);

	/** 
	 * Run the code as 'privileged' code and return the result.
	 */
	protected abstract Object runPrivileged(BoxedCode code);


	/**
	 * Create ClassLoader for loading untrusted code from jar-file URLs
     */
    protected abstract ClassLoader createClassLoader(URL[] urls);


    /**
	 * Install Default SecurityManager for this JVM platform
     */
	protected abstract void installSecurityManager();
	




	/**
	 * Return true if doUntrusted works with the installed SecurityManager.
     */
    public static boolean
	is_working_doUntrusted() {
		return instance.supportsDoUntrusted();
	}
    
    public static boolean
    usesJava2Security() {
        return instance.isJava2Security();
    }

    
	/**
	 * @see #runUntrusted(BoxedCode)
     */
	public static Object
	doUntrusted(BoxedCode code) {
		return instance.runUntrusted(code);
	}
    
	/**
	 * @see #runPrivileged(BoxedCode)
     */
	public static Object
	doPrivileged(BoxedCode code) {
		return instance.runPrivileged(code);
	}

	
	/**
	 * Create ClassLoader for loading untrusted code from jar-file URLs.
	 */
    public static ClassLoader
    newURLClassLoader(URL[] urls) {
		return instance.createClassLoader(urls);
	}
    
    
	/**
	 * Install Default SecurityManager for this JVM platform
     */
    public static void
    installDefaultSecurityManager() {
		instance.installSecurityManager();
        if (Debug.trace) {
            try {
                SecurityManager sm = System.getSecurityManager();
                if (Debug.trace) {
                    Debug.trace((null == sm) ? "null" : sm.getClass().getName());
                }
            }
            catch (SecurityException ex) {
    			if (Debug.ex) {
    				Debug.ex(ex);
    			}
            }          
        }
    }

	private static final SecurityKit instance = createInstance();

	
	/**
	 * Create the concrete SecurityKit, either the class named by the
	 * system property or the first of the known implementations that loads.
	 */
	private static SecurityKit 
	createInstance() {
		SecurityKit instance = null;
		String className = Defs.sysProperty("ice.util.security.SecurityKit");
		if (null != className) {
			instance = (SecurityKit)Defs.newClassInstance(className);
			if (instance == null && Debug.trace) {
				Debug.trace("FAILED TO LOAD REQUESTED SecurityKit: "+className);
			}
		}
  
		if (instance == null) {
			final String[] candidateNames = {
					"ice.util.security.jdk12.SecurityKit_jdk12",
					"ice.util.security.pjava12.SecurityKit_pjava12",
					"ice.util.security.jdk11.SecurityKit_jdk11",			
						
				};

			for (int i = 0; i != candidateNames.length; i++) {
				className = candidateNames[i];
				instance = (SecurityKit)Defs.newClassInstance(className);
				if (instance != null) {
					break;
				}
			}
		}
		if (Debug.trace) {
			Debug.trace( (instance != null) ? className : "FAILED!");
		}
		return instance;
	}
}
