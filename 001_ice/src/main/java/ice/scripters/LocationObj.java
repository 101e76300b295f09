package ice.scripters;

import ice.debug.Debug;
import ice.storm.DynEnv;
import ice.storm.DynamicObject;
import ice.util.Defs;

import java.net.MalformedURLException;
import java.net.URL;

/**
  Instances of this class implement the JavaScript location object. It lets
  a ICE script have control over the browser's current location.
  ScriptML fields are resolved through name comparisons with the
  corespondent JavaScript fields.
*/

public final class LocationObj extends DynamicObject
{
  final WindowObj window;
  
  
  // Native keys
  
  /**
    Wild card for local development only. It lets location point to the
    current base URL instead of the location URL.
  */
  private static final boolean useBaseAsLocation = (Debug.extra &&
    Defs.booleanProperty("ice.debug.use_base_as_location"));

  /**
   * Negative keys are methods, positive keys are properties, and 0 means the name is not native.
   * The get, set and exec dispatch relies on this sign.
   */
  private static final int reloadKey = -2;
  private static final int replaceKey = -1;
  private static final int hashKey = 1;
  private static final int hostKey = 2;
  private static final int hrefKey = 3;
  private static final int hostnameKey = 4;
  private static final int pathnameKey = 5;
  private static final int portKey = 6;
  private static final int protocolKey = 7;
  private static final int searchKey = 8;
  
  
  /**
   * Picks a candidate by length and one or two characters, then confirms it against the full name.
   * For example, "hose" selects "host", fails equals and yields 0. The identity check is only a
   * fast path for identical strings.
   */
  private static int nameToId(String name)
  {
    int retval = 0;
    String canonicName = null;
    
    switch (name.length())
    {
      case 4:
      {
        switch (name.charAt(1))
        {
          case 'o':
            switch (name.charAt(0))
            {
              case 'h':
                canonicName = "host";
                retval = hostKey;
                break;
                
              case 'p':
                canonicName = "port";
                retval = portKey;
                break;
            }
            break;
            
          case 'a':
            canonicName = "hash";
            retval = hashKey;
            break;
          
          case 'r':
            canonicName = "href";
            retval = hrefKey;
            break;
        }
        
        break;
      }
      
      case 6:
      {
        switch (name.charAt(0))
        {
          case 'r':
            canonicName = "reload";
            retval = reloadKey;
            break;
            
          case 's':
            canonicName = "search";
            retval = searchKey;
            break;
        }
        
        break;
      }
      
      case 7:
      {
        canonicName = "replace";
        retval = replaceKey;
        
        break;
      }
      
      case 8:
      {
        switch (name.charAt(1))
        {
          case 'o':
            canonicName = "hostname";
            retval = hostnameKey;
            break;

          case 'a':
            canonicName = "pathname";
            retval = pathnameKey;
            break;
            
          case 'r':
            canonicName = "protocol";
            retval = protocolKey;
            break;
        }
        
        break;
      }
    }

    if (canonicName == null || (canonicName != name && !canonicName.equals(name)))
      retval = 0;
    
    return retval;
  }
  
  
  /**
   * Keys other than reload and replace do nothing and still return void.
   */
  private Object callById(int id, Object[] args, DynEnv env)
  {
    if (id == reloadKey)
    {
      reload();
    }
    else if (id == replaceKey)
    {
      // Needs at least one argument, which is taken as the target URL.
      replace(env.toStr(args[0]));
    }
    
    return env.wrapVoid();
  }


  private int setById(int id, Object newValue, DynEnv env)
  {
    // Only href and pathname accept writes; other properties return 2 and nothing changes. Either
    // accepted write navigates to the assigned string.
    if (id != hrefKey && id != pathnameKey)
      return 2;
    
    navigate(env.toStr(newValue));
    return 1;
  }
  
  
  private Object getById(int id, DynEnv env)
  {
    switch (id)
    {
      case hashKey:
        return env.wrapStr(getHash());
        
      case hostKey:
        return env.wrapStr(getHostWithPort());
        
      case hrefKey:
        return env.wrapStr(getHref());
          
      case hostnameKey:
        return env.wrapStr(getHostName());
        
      case pathnameKey:
        return env.wrapStr(getPathname());
        
      case portKey:
        // JavaScript specs :)
        
        int port = getPort();
        // URL.getPort gives -1 when no port is given. In that case the empty string is returned
        // instead of a number.
        return (port > 0) ? env.wrapInt(port): "";
        
      case protocolKey:
        return env.wrapStr(getProtocol());

      case searchKey:
        return env.wrapStr(getSearch());
    }
    
    return null;
  }
  
  
  public Object execDynamicMethod(String name, Object[] args, DynEnv env)
  {
    int key = nameToId(name);
    
    // Zero and positive keys fall through to the superclass.
    if (key < 0)
      return callById(key, args, env);
    
    return super.execDynamicMethod(name, args, env);
  }
  
  
  public int setDynamicValue(String name, Object newValue, DynEnv env)
  {
    int key = nameToId(name);
    
    // Assigning to reload or replace is refused with 2.
    if (key < 0)
      return 2;
    
    if (key > 0)
      return setById(key, newValue, env);
    
    return super.setDynamicValue(name, newValue, env);
  }
  
  
  public Object getDynamicValue(String name, DynEnv env)
  {
    int key = nameToId(name);
    
    // Reading a method name gives a callable wrapper bound to this object.
    if (key < 0)
      return env.wrapMethod(this, name);
    
    if (key > 0)
      return getById(key, env);
    
    return super.getDynamicValue(name, env);
  }
  
  
  public String toString()
  {
    return getHref();
  }
  

  /** Re-Load the current browser location */

  public void reload()
  {
    // Navigates to the current href. Without a location this is the empty string.
    window.navigateTo(getHref());
  }
  
  
  public void replace(String urlString)
  {
    navigate(urlString);
  }


  private void navigate(String urlString)
  {
    window.navigateTo(urlString);
  }
  
  // native property accessors

  /**
    Obtain the query part of the current location including the '?',
    an empty string if there is none, or null without a location.
  */
  
  private String getSearch()
  {
    String result = null;
    URL url = getUrl();

    if (url != null)
    {
      String file = url.getFile();
      int searchIndex = file.indexOf('?');
      
      // For example, file "/a/b?x=1" gives "?x=1"; getPathname gives "/a/b" for the same file.
      result = (searchIndex >= 0) ? file.substring(searchIndex) : "";
    }

    return result;
  }
  
  
  /**
    Obtain the protocol of the current location followed by ':',
    or null without a location.
  */

  private String getProtocol()
  {
    String result = null;
    URL url = getUrl();
    
    if (url != null)
    {
      String protocol = url.getProtocol();
      char colon = ':';
      
      // For example, "http" becomes "http:".
      result = protocol + colon;
    }
    
    return result;
  }
  
  
  /**
    Obtain the file part of the current location without the query,
    or null without a location.
  */
  
  private String getPathname()
  {
    String result = null;
    URL url = getUrl();
    
    if (url != null)
    {
      String file = url.getFile();
      int searchIndex = file.indexOf('?');
      
      result = (searchIndex >= 0) ? file.substring(0, searchIndex) : file;
    }
    
    return result;
  }
  
  
  /** Obtain the URL of the current location */

  public String getHref()
  {
    URL url = getUrl();
    
    // Unlike the other accessors, this returns "" rather than null without a location.
    if (url == null)
      return "";
    
    return url.toString();
  }
  
  
  /**
    Obtain the host of the current location, or null without a location.
  */
  
  private String getHostName()
  {
    URL url = getUrl();
    
    if (url == null)
      return null;
    
    return url.getHost();
  }
  
  
  /**
    Obtain the host of the current location followed by ":port" when a
    port is set, or null without a location.
  */
  
  private String getHostWithPort()
  {
    URL url = getUrl();
    
    if (url == null)
      return null;
    
    String host = url.getHost();
    int port = url.getPort();
    
    // The port is appended only when the URL states one explicitly, as in "example.com:8080".
    if (port > 0)
      host += ":" + port;
      
    return host;
  }
  
  
  /**
    Obtain the port of the current location, or -1 if it is unknown.
  */
  
  private int getPort()
  {
    URL url = getUrl();
    
    if (url == null)
      return -1;
    
    return url.getPort();
  }
  
  
  /**
    Obtain the reference part of the current location, an empty string
    if there is none, or null without a location.
  */

  private String getHash()
  {
    URL url = getUrl();
    
    if (url == null)
      return null;
    
    String ref = url.getRef();
    
    // A URL without '#' yields "" rather than null.
    if (ref == null)
      ref = "";
    
    return ref;
  }


  /**
    Obtain the URL of the current location (or the base URL when
    useBaseAsLocation is set); null if there is none or it is malformed.
  */

  private URL getUrl()
  {
    String urlString = null;
    
    // When the debug flag is set, the base URL is returned directly and the location string is
    // ignored.
    if (useBaseAsLocation)
      return this.window.viewport.getBaseURL();
    
    urlString = this.window.viewport.getLocation();

    if (urlString != null)
    {
      // A malformed location string yields null, just as a missing one does.
      try
      {
        return new URL(urlString);
      }
      catch (MalformedURLException ex)
      {
      }
    }
    
    return null;
  }
  
  
  LocationObj(WindowObj window)
  {
    this.window = window;
  }
}
