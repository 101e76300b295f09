/*
 * Creates Pilot and Scripter plugins from entries kept in a PluginRegistry, and builds class
 * loaders for their code bases. Content-type checks and lookups go to the registry; loadPilot then
 * tries the matching PilotInfo entries in order and returns the first one that instantiates. A
 * code-base class loader is made once per entry and stored on it for reuse. Pilots that fail are
 * dropped from the registry, while scripters that fail are only logged. loadStormProperties fills
 * the registry from the URL in the ice.storm.storm system property, or else from the bundled
 * storm.txt resource.
 */
package ice.storm;

import com.brabetix.runtimehelp.ClassLookupFallback;

import ice.debug.Debug;
import ice.util.Defs;
import ice.util.security.SecurityKit;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;

/**
 * Implementation of a Plugin Factory for Storm. The following
 * plugin components are created by this factory:
 * <ul>
 *  <li>{@link ice.storm.Pilot Pilot}</li>
 *  <li>{@link ice.storm.Scripter Scripter}</li>
 *  <li>{@link java.lang.ClassLoader ClassLoader}</li>
 * </ul>
 * <p>
 * A <code>Pilot</code> that fails to load is removed from the registry
 * so that it is not loaded again.
 * </p>
 * @see PluginRegistry
 */
public class DefaultFactory implements URLClassLoaderFactory,
                                       ScripterFactory,
                                       PilotFactory
{


 /**
  * The plugin registry used to store and search <code>PilotInfo</code>s
  * and <code>ScripterInfo</code>s.
  */
  protected PluginRegistry cache;

  /**
   * Resource looked up relative to this class when the system property gives no location or that
   * location cannot be loaded.
   */
  private static final String STORM_FILE = "storm.txt";

 /**
  * Constructs a default plugin factory for Storm, with a default
  * <code>PluginRegistry</code>.
  */
  public DefaultFactory() {
    super();
    // The factory adds entries to this registry only through addPilotInfo, addScripterInfo and
    // loadStormProperties.
    this.cache = new PluginRegistry();
  }

 /**
  * Creates a new class loader based on the given <code>URL</code>s.
  * @see java.lang.ClassLoader
 */
  public ClassLoader createURLClassLoader(URL[] codeBaseURLs) {
      return SecurityKit.newURLClassLoader(codeBaseURLs);
  }

  public boolean isContentTypeSupported(Pilot parentPilot, ContentLoader cl, String contentType){
    return cache.supports(parentPilot,cl,contentType);
  }

  /**
   * Tries the candidates in array order and stops at the first that instantiates. For [A, B] where
   * A's class is missing, A is logged and removed from the registry, and B's instance is returned.
   * Returns null if the array is empty or every entry fails.
   */
  private Pilot loadPilot(PilotInfo[] pis) {
      Pilot p = null;
      for (int i=0; i<pis.length && p == null; i++) {
        PilotInfo pi = pis[i];
        Throwable t=null;
        try {
          // A class loader is built only when the entry has none and lists at least one code-base
          // URL; it is stored on the entry, so later loads of the same PilotInfo reuse it.
          if (pi.classLoader == null
              && pi.codeBaseURLs != null
              && pi.codeBaseURLs.length > 0)
          {
            pi.classLoader = this.createURLClassLoader(pi.codeBaseURLs);
          }
          if (pi.classLoader!=null) {
            p = (Pilot)pi.classLoader.loadClass(pi.className).newInstance();
          } else {
            // Entries with no class loader and no code base are resolved through
            // ClassLookupFallback.
            p = (Pilot) ClassLookupFallback.loadClass( pi.className).newInstance();
          }
          // Set only after the instance is created and cast, so a failed entry is never marked as
          // loaded.
          pi.loaded = true;
        } catch (Throwable thr) {
          t = thr;
        }
        if (t != null) {
          if (Debug.ex) {
            Debug.ex(t);
          }
          if (Debug.trace) {
            Debug.trace("Could not load "+pi.className);
          }
          // don't try to load again.
          cache.removePilot(pi);
        }
      }
      return p;
  }


 /**
  * @see ice.storm.PilotFactory
  */
  public Pilot createPilot(ContentLoader cl) {
      PilotInfo[] plugtmp = cache.findPilots(cl);
      if (plugtmp.length==0) {
        return null;
      }
      return loadPilot(plugtmp);
  }

 /**
  * @see ice.storm.PilotFactory
  */
  public Pilot createPilot(String contentType) {
      PilotInfo[] plugtmp = cache.findPilotsForType(contentType);
      if (plugtmp.length==0) {
        return null;
      }
      return loadPilot(plugtmp);
  }

 /**
  * @see ice.storm.ScripterFactory
  */
  public ScripterInfo getScripterInfo(String language) {
      return cache.findScripter(language);
  }

  private Class loadScripterClass(ScripterInfo scripterInfo) {
    // Same per-entry caching of the code-base class loader as in loadPilot.
    if (scripterInfo.classLoader==null) {
      URL[] codeBaseURLs = scripterInfo.codeBaseURLs;
      if (codeBaseURLs==null||codeBaseURLs.length==0) {
        // do nothing.
      } else {
        scripterInfo.classLoader = createURLClassLoader(codeBaseURLs);
      }
    }
    Class clazz=null;
    try {
      if (scripterInfo.classLoader!=null) {
        clazz = scripterInfo.classLoader.loadClass(scripterInfo.className);
      } else {
        clazz = ClassLookupFallback.loadClass(scripterInfo.className);
      }
    } catch (ClassNotFoundException cnfex) {
      if (Debug.ex) {
        Debug.ex(cnfex);
      }
    }
    return clazz;
  }

  /**
  * Creates a <code>Scripter</code> for the given <code>language</code>.
  * @param language the "language" (or script-type/indicator) for which a <code>Scripter</code>
  *        is desired.
  * @return the new <code>Scripter</code>, or <code>null</code> if none could be created.
  * @see ice.storm.ScripterFactory
  */
  public Scripter createScripter(String language) {
        ScripterInfo scripterInfo = cache.findScripter(language);
        if (scripterInfo==null) {
          return null;
        }
        Scripter s = null;
        try {
          Class clazz = loadScripterClass(scripterInfo);
          if (clazz!=null) {
              try {
                  s = (Scripter)clazz.newInstance();
                  // Unlike pilots, a scripter that cannot be created stays in the registry and is
                  // tried again on the next request.
                  scripterInfo.loaded = true;
              } catch (InstantiationException iex) {
                  if (Debug.ex) {
                    Debug.ex(iex);
                  }
              } catch (IllegalAccessException iaex) {
                  if (Debug.ex) {
                    Debug.ex(iaex);
                  }
              }
          }
        } catch (SecurityException sex) {
            if (Debug.ex) {
              Debug.ex(sex);
            }
        }
        return s;
  }

  public Enumeration getAllScripterInfos() {
    return cache.getScripters();
  }

  public Enumeration getAllPilotInfos() {
    return cache.getPilots();
  }

  public void removeScripterInfo(ScripterInfo info) {
    cache.removeScripter(info);
  }

  public void addScripterInfo(ScripterInfo info) {
    cache.addScripter(info);
  }

  public void removePilotInfo(PilotInfo info) {
    cache.removePilot(info);
  }

  public void addPilotInfo(PilotInfo info) {
    cache.addPilot(info);
  }


    /**
     * The property URL is tried first; the built-in resource is read only if the property is
     * unset, the URL is malformed or unreadable, or loading from it throws. If both fail, the only
     * effect is a trace message.
     */
    void loadStormProperties() {
        String stormLoc = Defs.sysProperty("ice.storm.storm");
        boolean hasProps = false;
        if (stormLoc != null) {
            try {
                URL url = new URL(stormLoc);
                InputStream istream = url.openStream();
                try {
                    cache.load(istream);
                    // Set only after load returns normally, so a failed read still falls through
                    // to the built-in file.
                    hasProps = true;
                } finally {
                    istream.close();
                }
            } catch (IOException ioex) {
                if (Debug.ex) {
                    Debug.ex(ioex);
                }
                if (Debug.trace) {
                    Debug.trace("ERROR: failed to load properties from "+stormLoc+", trying built-in.");
                }
            }
        }
        if (!hasProps) {
            // A null stream, meaning the resource was not found, skips straight to the error
            // trace.
            InputStream istr = ClassLookupFallback.getResourceStream(this.getClass(),STORM_FILE);
            if (istr != null) {
                try {
                    try {
                        cache.load(istr);
                        hasProps = true;
                    } finally {
                        istr.close();
                    }
                } catch (IOException ioex) {
                    if (Debug.ex) {
                        Debug.ex(ioex);
                    }
                }
            }
        }
        if (!hasProps) {
            if (Debug.trace) {
                Debug.trace("ERROR: Could not load default storm properties file");
            }
        }
    }


} // end DefaultFactory
