/*
 * Maps URL protocol names to stream handler classes, using two shared static tables: one of
 * handler entries and one of vetoed protocols. A handler entry starts as a class name and is
 * replaced by the loaded Class the first time it is looked up. init fills in the defaults lazily,
 * and every static mutator calls it first. The platform calls createURLStreamHandler for each
 * protocol. A vetoed protocol gets a RejectingURLStreamHandler, while an unknown or unloadable one
 * yields null, so java.net.URL falls back to its own handlers.
 */
package ice.util.net;

import com.brabetix.runtimehelp.ClassLookupFallback;
import ice.debug.Debug;

import java.lang.reflect.Method;
import java.net.URLStreamHandler;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public class
URLStreamHandlerFactory
implements java.net.URLStreamHandlerFactory {

    static {
        // Reading or changing system properties can throw SecurityException under a security
        // manager, so a failure here is only logged.
        try {
            Properties props = System.getProperties();
            props.put("hotjava.file.iconwidth", "30");
            props.put("hotjava.file.iconheight", "24");
        }
        catch (Exception e) {
            if (Debug.ex) {
                Debug.ex(e);
            }
        }
    }

    /**
     * Maps a protocol to either a String class name or a loaded Class. It is null until init runs,
     * and unload sets it back to null.
     */
    private static Hashtable streamHandlers = null;
    /**
     * Only the presence of a key matters here, because vetoProtocol stores the protocol as its own
     * value.
     */
    private static Hashtable vetoedProtocols = null;
    private static final Object falseMarker = Boolean.FALSE;

    /**
     * Calls the static closeAll() method of every handler class loaded so far.
     */
    public static void
    closeAllConnections() {
        // Before init there are no handlers to close.
        if (null == streamHandlers) {
            return;
        }
        for (Enumeration enumeration = streamHandlers.elements();
             enumeration.hasMoreElements();) {
            Object object = enumeration.nextElement();
            // String entries are skipped, so only handler classes already loaded get closeAll. Any
            // exception from finding or invoking it is logged, and the loop goes on.
            if (object instanceof Class) {
                Class clazz = (Class)object;
                try {
                    Method method =
                        ClassLookupFallback.findMethod(clazz, "closeAll", null);
                    method.invoke(null, null);
                }
                catch (Exception e) {
                    if (Debug.ex) {
                        Debug.ex(e);
                    }
                }
            }
        }
    }

    public static Class
    get(String protocol) {
        if (null == streamHandlers) {
            init();
        }
        // A veto takes precedence over any registered handler for the same protocol.
        if (null != vetoedProtocols.get(protocol)) {
            return null;
        }
        return loadHandlerClass(protocol);
    }

    public static void
    unVetoProtocol(String protocol) {
        if (null == streamHandlers) {
            init();
        }
        vetoedProtocols.remove(protocol);
    }

    public static void
    vetoProtocol(String protocol) {
        if (null == streamHandlers) {
            init();
        }
        vetoedProtocols.put(protocol, protocol);
    }

    public static void
    removeStreamHandler(String protocol) {
        if (null == streamHandlers) {
            init();
        }
        // Later lookups of this protocol return null until it is registered again.
        streamHandlers.remove(protocol);
    }

    public static void
    addStreamHandler(String protocol, Class handlerClass) {
        if (null == streamHandlers) {
            init();
        }
        // Replaces any earlier entry, whether it was a name or a class.
        streamHandlers.put(protocol, handlerClass);
    }

    public static void
    addStreamHandler(String protocol, String handlerClassName) {
        if (null == streamHandlers) {
            init();
        }
        streamHandlers.put(protocol, handlerClassName);
    }

    /**
     * Returns the handler class for the protocol, loading it by name
     * on first use and caching the loaded class.
     */
    private static Class
    loadHandlerClass(String protocol) {
        // For example, "http" first maps to "ice.net.HttpURLStreamHandler". The first call loads
        // that class and stores it, so later calls take the Class branch. If loading fails, the
        // name stays and each call tries again.
        Class handlerClass = null;
        Object value = streamHandlers.get(protocol);
        if (value instanceof Class) {
            handlerClass = (Class)value;            
        }
        else if (value != null) {
            // Only the addStreamHandler methods write this table, so any non-Class value is a
            // String.
            handlerClass = loadClassByName((String)value);
            if (handlerClass != null) {
                streamHandlers.put(protocol, handlerClass);
            }
        }
        return handlerClass;
    }


    private static Class
    loadClassByName(String name) {
        try {
            return ClassLookupFallback.loadClass(name);
        }
        catch (ClassNotFoundException ex) {
            if (Debug.ex) {
                Debug.ex(ex);
            }
        }
        return null;
    }

    /**
     * Runs init so that createURLStreamHandler can read both tables without a null check.
     */
    public URLStreamHandlerFactory() { init(); }

    public URLStreamHandler
    createURLStreamHandler(String protocol) {
        // Returning a handler instead of null means a URL with this protocol can still be built,
        // but opening it throws MalformedURLException.
        if (null != vetoedProtocols.get(protocol)) {
            return new RejectingURLStreamHandler();
        }
        URLStreamHandler handler = null;
		Class handlerClass = loadHandlerClass(protocol);

        if (handlerClass != null) {
            try {
                // Needs an accessible no-argument constructor. Access or instantiation failures
                // are logged, and null is returned.
                handler = (URLStreamHandler)handlerClass.newInstance();
            }
            catch (IllegalAccessException ex) {
                if (Debug.ex) {
                    Debug.ex(ex);
                }
            }
            catch (InstantiationException ex) {
                if (Debug.ex) {
                    Debug.ex(ex);
                }
            }
        }
        return handler;
    }

    public static void
    unload() {
        // After unload, the next static call runs init again, which restores only the defaults and
        // drops added handlers and vetoes.
        streamHandlers.clear();
        vetoedProtocols.clear();
        streamHandlers = null;
        vetoedProtocols = null;
    }

    public static void
    init() {
        // Repeated calls, including from each constructor, keep the existing registrations.
        if (null != streamHandlers) {
            return;
        }

        streamHandlers = new Hashtable();
        vetoedProtocols = new Hashtable();

        // Only names are registered here, and no class loads until its protocol is requested.
        // "mailto" and "news" share one handler class.
        addStreamHandler("http", "ice.net.HttpURLStreamHandler");
        addStreamHandler("https", "ice.https.HttpsURLStreamHandler");
        addStreamHandler("mailto", "ice.net.mailto.Handler");
        addStreamHandler("news", "ice.net.mailto.Handler");
        addStreamHandler("dom", "ice.pilots.domviewer.Handler");
        addStreamHandler("about", "ice.storm.AboutHandler");
		addStreamHandler("doc", "ice.net.doc.Handler");

    }
}
