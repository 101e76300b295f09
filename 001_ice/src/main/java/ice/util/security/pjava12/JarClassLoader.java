package ice.util.security.pjava12;

import ice.debug.Debug;
import ice.util.io.IOKit;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilePermission;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketPermission;
import java.net.URL;
import java.net.URLConnection;
import java.security.AccessController;
import java.security.CodeSource;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.PrivilegedAction;
import java.security.SecureClassLoader;
import java.security.cert.Certificate;

/**
 * Loads from the system loader first, then from cached jars (urls[1] onward), then relative to the
 * base URL urls[0].
 */
final class JarClassLoader extends SecureClassLoader {

    private URL[] urls = null;
    private URL baseUrl = null;

    public URL getResource(String name) {
	URL url = ClassLoader.getSystemResource(name);
	if (url == null) {
	    // Only urls[1] is used to build the lookup URL, though every jar from index 1 is cached.
	    if (urls.length > 1) {
                StringBuffer sb = new StringBuffer();
		sb.append("jar:");
                sb.append(urls[1].toString());
		sb.append("!/");
		sb.append(name);
                String path = sb.toString();
		try {
		    url = new URL(path);
		} catch (MalformedURLException ex) {
		}
	    }
	}
	if (url == null) {
	    if (baseUrl != null) {
		try {
		    url = new URL(baseUrl, name);
		} catch (Exception ex) {
		}
	    }
	}
	return url;
    }

    /** Returns the connection's stream, or null if it cannot be opened or
      * the HTTP response is an error. */
    private InputStream getConnectionStream(URLConnection connection) {
        InputStream result = null;
	try {
	    // open stream within privileged block
            result = connection.getInputStream();

	    if (connection instanceof HttpURLConnection) {
		HttpURLConnection huc = (HttpURLConnection)connection;
		int code = huc.getResponseCode();
		// Any status of 400 or above is treated as a missing resource.
		if (code >= 400) {
		    // it ain't there!
		    return null;
		}
	    }
	} catch (IOException e) {
	    if (Debug.ex) {
		Debug.ex(e);
	    }
            return null;
	}
        return result;
    }

    /** Opens the URL's stream in a privileged block; returns null on failure. */
    private InputStream openStream(URL url) {
	InputStream result = null;
	URLConnection connection;
	try {
	    connection = url.openConnection();
	} catch (IOException e) {
	    if (Debug.ex) {
		Debug.ex(e);
	    }
	    return null;
	}
	final URLConnection finalConnection = connection;

	// Opens with this loader's privileges, so callers with fewer permissions can still fetch the
	// bytes.
	result = (InputStream)AccessController.doPrivileged(new PrivilegedAction() {
                public Object run() {
                    return getConnectionStream(finalConnection);
                }
            });
	return result;
    }
    
    /**
     * Finds the resource with the given name. A resource is some data (images,
     * audio, text, etc) that can be accessed by class code in a way that it is
     * independent of the location of the code. 
     * @return a <code>java.io.InputStream</code> for reading the resource data
     *          or <code>null</code> if the resource could not be found.
     */
    public InputStream getResourceAsStream(String name) {
        InputStream result = null;
	// look for system resource first
	result =  ClassLoader.getSystemResourceAsStream(name);
	if (result != null) {
	    return result;
	}
	
	/** first, try to read the resource from the jar cache. */
	byte[] b = null;
	// Cached bytes are served from memory; readResourceBytes also falls back to the base URL.
	if (urls.length > 1)
	    b = readResourceBytes(name);
	if (b != null) {
	    result = new ByteArrayInputStream(b);
	}

        if (result == null && baseUrl != null) {
            URL url = null;
            url = getResource(name);
            if (url != null) {
                result = openStream(url);
            }
        }

	return result;
    }

    private byte[] readResourceBytes(String name) {
	byte[] bytes = null;

	// now try and read the resource from the cache.        
	if (urls.length > 1) { // attempt to read resources from cache
	    JarCache jarCache = JarCache.getInstance();
	    for (int i = 1; i < urls.length && bytes == null; i++) {
		StringBuffer sb = new StringBuffer();
		sb.append("jar:");
		sb.append(urls[i]);
		sb.append("!/");
		sb.append(name);
		String url = sb.toString();
		bytes = jarCache.getEntryBytes(url);
	    }
	}
	// Reached when there are no jars or the cache lacks the entry; the stream is closed after
	// reading.
	if (bytes == null) { // attempt to read resources from base url
	    if (baseUrl != null) {
		try {
		    URL url = new URL(baseUrl, name);
                    // the stream is opened in a privileged block
                    InputStream inStream = openStream(url);
                    if (inStream != null) {
                        try {
                            bytes = IOKit.readAll(inStream);
                        } finally {
                            inStream.close();
                        }
                    }
		} catch (IOException e) {
		    if (Debug.ex) {
			Debug.ex(e);
		    }
		}
	    }
	}

	return bytes;
    }

    private void addUrlPermissions(PermissionCollection permissions, URL url) {
	if (url.getProtocol().equals("file")) {
	    // If necessary, replace forward slashes (/) with the
	    // default file separator character.
	    String filename = url.getFile();
	    String replaced;
	    // FilePermission expects platform separators, so "/" is swapped only where it differs.
	    if (File.separatorChar == '/') {
		replaced = filename;
	    } else {
		replaced = filename.replace('/', File.separatorChar);
	    }
	    // add a minus to the filename if it ends with a slash
	    // which means "to the full directory tree".
	    String path;
	    // A trailing "/" marks a directory; "-" grants read to everything beneath it, e.g. /lib/
	    // becomes /lib/-.
	    if (filename.endsWith("/")) {
		path = replaced + '-';
	    } else {
		path = replaced;
	    }
	    Permission permission = new FilePermission(path, "read");
	    permissions.add(permission);
	} else {
	    // Just add an unqualified socket permission.
	    String target = url.getHost();
	    // I guess the host could be null, so defend against that case.
	    if (target == null || target.length() == 0) {
		target = "localhost";
	    }
	    String actions = new String("connect, accept");
	    Permission permission = new SocketPermission(target, actions);
	    permissions.add(permission);
	}
    }

    protected PermissionCollection getPermissions(CodeSource codesource) {
	PermissionCollection permissions = super.getPermissions(codesource);
	// The location must be non-null, because addUrlPermissions reads its protocol.
	URL url = codesource.getLocation();
	addUrlPermissions(permissions, url);
	return permissions;
    }

    private Class loadClassFromSource(final String className) {
	// For example, a.b.C becomes a/b/C.class.
	final String name = className.replace('.', '/') + ".class";
	URL codeBase;
	// Classes from jars get the first jar as code source, so its host or file decides their added
	// permission.
	if (urls.length > 1) {
	    codeBase = urls[1];
	} else {
	    codeBase = baseUrl;
	}	
	final CodeSource codeSource = new CodeSource(codeBase, (Certificate[])null);
	
	return (Class) AccessController.doPrivileged(new PrivilegedAction() {
                public Object run() {
                    byte[] bytes = readResourceBytes(name);
                    if (bytes != null) {
                        // A null result here becomes ClassNotFoundException in loadClass.
                        return defineClass(className, bytes, 0, bytes.length, codeSource);
                    } else {
                        return null;
                    }
                }
            });
    }

    /**
     * Synchronized so two threads cannot define the same class twice, which defineClass would
     * reject.
     */
    protected synchronized Class loadClass(String className, boolean resolve) throws ClassNotFoundException {
	Class result = findLoadedClass(className);

	// System classes are preferred; otherwise the class is loaded from
	// the jar cache or the base URL.
	if (result == null) {
	    try {
		// Returned at once, so resolve is not applied to system classes.
		return findSystemClass(className);
	    } catch (ClassNotFoundException e) {
		result = loadClassFromSource(className);
	    }
	}
	if (result == null) {
	    throw new ClassNotFoundException(className);
	}
	if (resolve) {
	    resolveClass(result);
	}
	return result;
    }

    JarClassLoader(URL[] urls, ClassLoader parent) {
	super(parent);
	this.urls = urls;
	// urls needs at least one entry: index 0 is the base URL, and every later one is a jar
	// preloaded into the shared cache.
	baseUrl = urls[0];
	JarCache jarCache = JarCache.getInstance();
	for (int i=1; i<urls.length; i++) {
	    jarCache.loadJar(urls[i]);
	}
    }
}
