package ice.util.security.jdk11;

import ice.debug.Debug;
import ice.util.Defs;
import ice.util.security.BoxedCode;

import java.io.FileDescriptor;
import java.lang.reflect.Member;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;

/**
 *  SecurityManager that restricts 'untrusted' code, i.e. code loaded
 *  by a JarClassLoader. Untrusted code may only connect to the host
 *  it was loaded from and cannot create ClassLoaders.
 */
public class SecurityManager_jdk11 extends SecurityManager {
	
	private final Class systemClass;
	private final Class threadClass;
	private final Class threadGroupClass;
	private final Class runtimeClass;
	private final String guardClassName;
	private final String guardHelperClassName;
	private final Object lock;
	private boolean creatingGroup; // synchronized by lock
	private ThreadGroup untrustedRoot;
	private int threadPriority;

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} 
		catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	// The JDK dropped SecurityManager's inCheck, classDepth, classLoaderDepth and
	// currentClassLoader; these give the same answers from getClassContext().
	// Depth 0 is the method that calls them.
	private boolean inCheck;

	private int
	classDepth(String name) {
		Class[] stack = getClassContext();
		for (int i = 1; i < stack.length; i++) {
			if (stack[i].getName().equals(name)) return i - 1;
		}
		return -1;
	}

	private int
	classLoaderDepth() {
		Class[] stack = getClassContext();
		for (int i = 1; i < stack.length; i++) {
			if (!isSystemLoader(stack[i].getClassLoader())) return i - 1;
		}
		return -1;
	}

	private ClassLoader
	currentClassLoader() {
		Class[] stack = getClassContext();
		for (int i = 1; i < stack.length; i++) {
			ClassLoader cl = stack[i].getClassLoader();
			if (!isSystemLoader(cl)) return cl;
		}
		return null;
	}

	private static boolean
	isSystemLoader(ClassLoader cl) {
		for (ClassLoader s = ClassLoader.getSystemClassLoader(); s != null; s = s.getParent()) {
			if (s == cl) return true;
		}
		return cl == null;
	}

	static Class threadGroupClassCache;
	static Class threadClassCache;
	static Class systemClassCache;
	static Class runtimeClassCache;
	static Class guardClassCache;
	static Class guardHelperClassCache;

	public void 
	checkSecurityAccess(String target) {
		if (!isTrusted()) {
			throw accessDenied();
    		}
	}

    //
    //  java.lang.reflect privilege and similar checks
    //
	public void 
	checkMemberAccess(Class clazz, int which) {
		boolean sealed = false;
		if (clazz.getName().startsWith("ice.util.security.")) {
			sealed = true;
		}
		if (which != Member.PUBLIC) {
			ClassLoader current = currentClassLoader();
			if (current != null && current != clazz.getClassLoader()) {
				sealed = true;
			}
		}
		if (sealed) {
			throw accessDenied();
		}
	}


	public void 
	checkAwtEventQueueAccess() {
		if (!isTrusted()) {
			throw accessDenied();
		}
	}

	public void 
	checkSystemClipboardAccess() {
		if (!isTrusted()) {
			throw accessDenied();
		}
	}

  	public void 
	checkPrintJobAccess() {
		if (!isTrusted()) {
			throw accessDenied();
		}
	}  	

	public void 
	checkSetFactory() {
		if (isTrusted()) {
			return;
		}
		throw accessDenied();
	}

	public void 
	checkPackageDefinition(String pkg) {
		if (isTrusted()) {
			return;
		}
		boolean sealed = false;
		if (pkg.startsWith("ice.util.security")) {
			sealed = true;
		}
		else if (!pkg.startsWith("java.")) {  
			/*
			 * The package is restricted if the system property
			 * "package.restrict.definition.<prefix>" is true
			 * for the package or any of its parent prefixes.
			 */
			int patternOffsetLimit = -1;
			String denypkg;
			do {
				patternOffsetLimit = pkg.indexOf('.', patternOffsetLimit+1);
				denypkg = (patternOffsetLimit < 0) ? pkg : pkg.substring(0, patternOffsetLimit);
				sealed = Defs.sysPropertyBoolean("package.restrict.definition."+denypkg);
				if (!sealed) {
					if (denypkg == pkg) {
						break;
					}
				}
			} 
			while (!sealed);			
		}
		else {
			sealed = true;
		}
		if (sealed) {
			throw accessDenied();
		}
	}
  
	public void 
	checkPackageAccess(String pkg) {
		if (isTrusted()) {
			return;
		}
		boolean sealed = false;
		if (pkg.startsWith("ice.util.security")) {
			sealed = true;
		}
		else {
			/*
			 * The package is restricted if the system property
			 * "package.restrict.access.<prefix>" is true
			 * for the package or any of its parent prefixes.
			 */
			int patternOffsetLimit = -1;
			String denypkg;
			do {
				patternOffsetLimit = pkg.indexOf('.', patternOffsetLimit+1);
				denypkg = (patternOffsetLimit < 0) ? pkg : pkg.substring(0, patternOffsetLimit);
				sealed = Defs.sysPropertyBoolean("package.restrict.access."+denypkg);
				if (!sealed) {
					if (denypkg == pkg) {
						break;
					}
				}
			} 
			while (!sealed);
		}
		if (sealed) {
			throw accessDenied();
		}
	}

	/**
	 * Only trusted code may open top level windows without a warning.
	 */
  	public boolean 
	checkTopLevelWindow(Object window) {
		return isTrusted();
	}

	/**
	 * Returns true if the names are equal, b is empty, or both
	 * resolve to the same address.
	 */
	private static boolean 
	sameHost(String a, String b) {
		if (a.equals(b)) {
			return true;
		}
		if (b.length() == 0) {
			return true;
		}
		try {
			InetAddress bhost = InetAddress.getByName(b);
			if (InetAddress.getByName(a).equals(bhost) ) {
				return true;
			}
		}
		catch (UnknownHostException ex) {
			// Host is not resolvable
		}
		return false;
	}

	private boolean
	sameHostChecked(String a, String b) {
		synchronized(lock) {
			try {
				inCheck = true;
				return sameHost(a, b);
			}
			finally {
				inCheck = false;
			}			
		}
	}

	public void
	checkConnect(String host, int port, Object context) {
		if (isTrusted()) {
			return;
		}
		synchronized(lock) {
			if (inCheck) {
				// name lookup made by sameHostChecked on this thread
				return;
			}
		}
		// Untrusted code may connect only to the host it was loaded from
		if (context instanceof URL) {
			if (sameHostChecked(((URL)context).getHost(), host)) {
				return;
			}
		}
		throw accessDenied();
	}

	public void
	checkConnect(String host, int port) {
		checkConnect(host, port, getSecurityContext());
	}

	public void 
	checkMulticast(InetAddress maddr, byte ttl) {
		if (!isTrusted()) {
			throw accessDenied();
		}
	}

	public void 
	checkMulticast(InetAddress maddr) {
		if (!isTrusted()) {
			throw accessDenied();
		}
	}

	public void 
	checkAccept(String host, int port) {
     		if (!isTrusted()) {
			throw accessDenied();
		}
	}

	public void 
	checkListen(int port) {
		if (!isTrusted()) {
			throw accessDenied();
		}
		// untrusted code cannot open listening sockets
	}

	public void 
	checkWrite(FileDescriptor fd) {
		// untrusted code may only write through socket streams
		if (fd.valid()) {
			int depth = untrustedDepth();
			if (depth < 0) {
				return;
			}
			int socket = classDepth("java.net.SocketOutputStream");
			if (socket >= 0 && socket < depth) {
				return;
			}
		}
		throw accessDenied();
	}

	public void 
	checkRead(FileDescriptor fd) {
		// untrusted code may only read through socket streams
		if (fd.valid()) {
			int depth = untrustedDepth();
			if (depth < 0) {
				return;
			}
			int socket = classDepth("java.net.SocketInputStream");
			if (socket >= 0 && socket < depth) {
				return;
			}
		}
		throw accessDenied();
	}

	public void 
	checkDelete(String file) {
		if (!isTrusted()) {
			throw accessDenied();
		}
	}

	public void 
	checkWrite(String file) {
		if (!isTrusted()) {
			throw accessDenied();
		}
	}
	

	private void 
	checkResourceAccess(String name, Object context) {
		// untrusted code may only read files through ResourceBundle
		int depth = untrustedDepth();
		if (depth < 0) {
			return;
		}
		int socket = classDepth("java.util.ResourceBundle");
		if (socket >= 0 && socket < depth) {
			return;
		}
		throw accessDenied();
	}


	public void 
	checkRead(String file, Object context) {
		checkResourceAccess(file, context);
	}
	
	public void
	checkRead(String file) {
		checkResourceAccess(file, null);
	}
  

	/**
	 * Untrusted code cannot read java.home, java.class.path
	 * or the user.* properties.
	 */
    	public void 
	checkPropertyAccess(String key) {
		if (isTrusted()) {
			return;
		}
		else if (  (key.equals("java.home"))
			   ||  (key.equals("java.class.path"))
			   ||  (key.startsWith("user.")) ) {
			throw accessDenied();
		}
	}
	

	public void
	checkPropertiesAccess() {
		if (isTrusted()) {
			return;
		}
		throw accessDenied();
	}
	/**
	 * Allows loading a library through Runtime (directly or via System)
	 * when the requesting class is a java.* class below the untrusted code.
	 */
  	public void 
	checkLink(String lib) {
		int systemlib = untrustedDepth();
		if (systemlib < 0) {
			return;
		}
		final Class[] classStack = getClassContext();
		if (classStack[1] == runtimeClass) {
			// skip System when the call went through it
			int caller = 2;
			if (classStack[caller] == systemClass) {
				caller++;
			}
			if (caller < systemlib) {
				
				if (null != classStack[caller].getClassLoader()) {
					Debug.bug();
				}
				
				if (classStack[caller].getName().startsWith("java.")) {
					return;
				}
			}
		}
		throw accessDenied();
	}
 

    	public void 
	checkExec(String cmd) {
		if (!isTrusted()) {
			throw accessDenied();
		}
	}

	
    	public void 
	checkExit(int exitCode) {
		if (!isTrusted()) {
			throw accessDenied();
		}
	}  

	/**
	 * Stack depth of the nearest untrusted frame, or -1 if the
	 * current context is trusted.
	 */
	private int
	untrustedDepth() {
		int untrusted = classDepth(guardClassName);
		int jarloader = classLoaderDepth();
		if (untrusted >= 0) {
			if (jarloader >= 0 && jarloader < untrusted) {
				untrusted = jarloader;
			}
		}
		else {
			untrusted = jarloader;
		}
		
		if (untrusted >= 0) {
			int guardGuard = classDepth(guardHelperClassName);
			if (guardGuard >= 0 && guardGuard < untrusted) {
				// code called from the guard helper is trusted
				untrusted = -1;
			}
		}
		
		return untrusted;
	}

	private boolean
	isTrusted() {
		return untrustedDepth() < 0;
	} 

	private SecurityException
	accessDenied() {
		if (Debug.trace) {
			Debug.traceStack("constructing SecurityException");
		}
		return new SecurityException();
	}


	/**
	 * ThreadGroup given to threads of untrusted code.
	 */
	private static class UnprivilegedGroup extends ThreadGroup {
		UnprivilegedGroup(ThreadGroup parent) {
			super(parent, "");
		}
	}

	private ThreadGroup
	untrustedGroupOf(JarClassLoader user) {
		ThreadGroup oldGroup = user.threadGroup;
		if (oldGroup == null) {
			if (untrustedRoot == null) {
				untrustedRoot = new ThreadGroup("Untrusted threads root");
			}
			user.threadGroup = new UnprivilegedGroup(untrustedRoot);
			if (user.threadGroup.getMaxPriority() > threadPriority) {
				user.threadGroup.setMaxPriority(threadPriority);
			}
		}
		return user.threadGroup;
	}


    /**
	 * Untrusted code gets the UnprivilegedGroup of its class loader.
     */
	public ThreadGroup
	getThreadGroup() {
		ThreadGroup sincerecreator = Thread.currentThread().getThreadGroup();
		if (isTrusted()) {
			return sincerecreator;
		}
		JarClassLoader user = currentUntrustedLoader();
		if (user != null) {
			synchronized(lock) {
				try {
					creatingGroup = true;
					return untrustedGroupOf(user);
				}
				finally {
					creatingGroup = false;
				}				
			}
		}
		throw accessDenied();
	}

	/**
	 * Untrusted code may only create threads in an UnprivilegedGroup.
	 */
	public void
	checkAccess(ThreadGroup group) {
		
		int depth = untrustedDepth();
		if (depth < 0) {
			return;
		}		
		synchronized(lock) {
			if (creatingGroup) {
				// we are creating the UnprivilegedGroup for this JarClassLoader
				return;
			}
		}
		if (group instanceof UnprivilegedGroup) {
			Class[] classStack = getClassContext();
			if (   (classStack[1] == threadGroupClass)
				&& (classStack[2] == threadClass) ) {
				return;
			}
		}
		int guard = classDepth("sun.awt.image.ImageFetcher");
		if (guard >= 0 && guard < depth) {
			return;
		}
		throw accessDenied();
	}

	public void 
	checkAccess(Thread thread)  {
		if (isTrusted()) {
			return;
		}
		if (!thread.getClass().getName().equals("java.awt.EventDispatchThread")) {
			return;
		}
		throw accessDenied();
	}


    	public void
	checkCreateClassLoader() {
		if (isTrusted()) {
			return;
		}
		throw accessDenied();
	}


	public Object
	getSecurityContext() {	
		JarClassLoader loader = currentUntrustedLoader();
		if (loader != null) {
			return loader.getLastUrl();
		}
		return null;
	}

	/**
	 * Returns the class loader of the untrusted code currently
	 * on the stack, or null if there is none.
	 */
	private JarClassLoader
	currentUntrustedLoader() {
		ClassLoader currentLoader = currentClassLoader();
		if (currentLoader instanceof JarClassLoader) {
			return (JarClassLoader)currentLoader;
		}
		return null;
	}

	Object
	runUntrusted(BoxedCode code) {
		return UntrustedProxy.runCode(code);
	}
	

	Object
	runPrivileged(BoxedCode code) {
		// Check the caller
		int depth = classDepth("ice.util.security.SecurityKit");
		if (2 != depth) {
			Debug.bug();
		}
		
		int trusted = classLoaderDepth();
		if (trusted >= 0 && trusted <= 4) {
			// Not callable from code running in JarClassLoader
			throw accessDenied();
		}
		return PrivilegedProxy.runCode(code);
	}
		
	private static class
	UntrustedProxy {

		static Object
		runCode(BoxedCode code) {
			try {
				return code.run();
			}
			catch (RuntimeException ex) {
				if (Debug.trace) Debug.trace("Exception in "+code+": "+ex);
				throw ex;
			}
		}
	}
	
	private static class
	PrivilegedProxy {
		static Object
		runCode(BoxedCode code) {
			try {
				return code.run();
			}
			catch (RuntimeException ex) {
				if (Debug.trace) Debug.trace("Exception in "+code+": "+ex);
				throw ex;
			}
		}
	}
		
	public 
	SecurityManager_jdk11() {
		
		systemClass = (systemClassCache == null) ? (systemClassCache = classForName("java.lang.System")) : systemClassCache;
		runtimeClass = (runtimeClassCache == null) ? (runtimeClassCache = classForName("java.lang.Runtime")) : runtimeClassCache;
		threadClass = (threadClassCache == null) ? (threadClassCache = classForName("java.lang.Thread")) : threadClassCache;
		threadGroupClass = (threadGroupClassCache == null) ? (threadGroupClassCache = classForName("java.lang.ThreadGroup")) : threadGroupClassCache;


		Class guardHelperClass = (guardHelperClassCache==null) ? guardHelperClassCache = classForName(PrivilegedProxy.class.getName()) : guardHelperClassCache;
		guardHelperClassName = guardHelperClass.getName();
		Class guardClass = (guardClassCache==null) ? guardClassCache = classForName(UntrustedProxy.class.getName()) : guardClassCache;
		guardClassName = guardClass.getName();


		lock = new Object();
		threadPriority = Thread.currentThread().getPriority();
	}


}
