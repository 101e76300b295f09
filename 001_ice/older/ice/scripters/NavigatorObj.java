/*
 * Answers script reads, writes and calls on the navigator object by turning each name into an
 * integer key with nameToId: negative keys are methods, positive keys are properties, and zero
 * hands the name to DynamicObject. Property values come from fixed strings, the default locale,
 * and system properties read through SecurityKit.doPrivileged. The ice.browser.emulation property
 * picks which canned name, version and platform strings to report, unless ice.browser.appName or
 * ice.browser.appVersion override them. Writes to known names change nothing, and one PluginList,
 * built on first use, serves as both plugins and mimeTypes.
 */
package ice.scripters;

import ice.storm.DynEnv;
import ice.storm.DynamicObject;
import ice.util.Defs;
import ice.util.security.BoxedCode;
import ice.util.security.SecurityKit;

import java.util.Locale;

/**
  Instances of this class implement ScriptML representation of the
  Navigator JavaScript object.
*/

public final class NavigatorObj extends DynamicObject
{
  /**
   * Keys below zero name methods and keys above zero name properties. The three dispatch methods
   * test only the sign, so a new entry must take a sign matching its kind and a value no other key
   * uses.
   */
  private static final int iceDebugKey = -4;
  private static final int taintEnabledKey = -3;
  private static final int preferenceKey = -2;
  private static final int javaEnabledKey = -1;
  private static final int appCodeNameKey = 1;
  private static final int appNameKey = 2;
  private static final int appVersionKey = 3;
  private static final int appMinorVersionKey = 4;
  private static final int browserLanguageKey = 5;
  private static final int cookieEnabledKey = 6;
  private static final int languageKey = 7;
  private static final int mimeTypesKey = 8;
  private static final int platformKey = 9;
  private static final int pluginsKey = 10;
  private static final int userAgentKey = 11;
  private static final int iceTestKey = 12;
  private static final int iceVersionKey = 13;
    
  
  /**
   * Created on the first read of plugins or mimeTypes and then reused, so both properties return
   * the same object.
   */
  private PluginList pluginList = null;
  
  
  /**
   * Picks one candidate by length and first character, then confirms it with a full compare, so
   * only exact, case-sensitive names match. For example "appName" has length 7 and starts with
   * 'a', giving appNameKey (2), while "apples!" takes the same branch but fails the compare and
   * yields 0. A length with no case, such as 5, leaves canonicName null and also yields 0.
   */
  private static int nameToId(String name)
  {
    int retval = 0;
    String canonicName = null;
    
    switch(name.length())
    {
      case 7:
      {
        switch (name.charAt(0))
        {
          case 'a':
            canonicName = "appName";
            retval = appNameKey;
            break;
            
          case 'p':
            canonicName = "plugins";
            retval = pluginsKey;
            break;
        }
        
        break;
      }
      
      case 8:
      {
        switch (name.charAt(0))
        {
          case 'p':
            canonicName = "platform";
            retval = platformKey;
            break;
            
          case 'l':
            canonicName = "language";
            retval = languageKey;
            break;
        }
        
        break;
      }
      
      case 9:
      {
        switch (name.charAt(0))
        {
          case 'm':
            canonicName = "mimeTypes";
            retval = mimeTypesKey;
            break;
            
          case 'u':
            canonicName = "userAgent";
            retval = userAgentKey;
            break;
        }
        
        break;
      }
      
      case 10:
      {
        switch (name.charAt(0))
        {
          case 'a':
            canonicName = "appVersion";
            retval = appVersionKey;
            break;
            
          case 'p':
            canonicName = "preference";
            retval = preferenceKey;
            break;
            
          case '_':
            canonicName = "__ice_test";
            retval = iceTestKey;
            break;
        }
        
        break;
      }
      
      case 11:
      {
        switch (name.charAt(0))
        {
          case 'a':
            canonicName = "appCodeName";
            retval = appCodeNameKey;
            break;
            
          case 'j':
            canonicName = "javaEnabled";
            retval = javaEnabledKey;
            break;
            
          case '_':
            canonicName = "__ice_debug";
            retval = iceDebugKey;
            break;
        }
        
        break;
      }
      
      // Length 12 has a single candidate, so the first character is not tested here; the final
      // compare rejects any other twelve-letter name.
      case 12:
      {
        canonicName = "taintEnabled";
        retval = taintEnabledKey;
        break;
      }
      
      case 13:
      {
        switch (name.charAt(0))
        {
          case 'c':
            canonicName = "cookieEnabled";
            retval = cookieEnabledKey;
            break;

          case '_':
            canonicName = "__ice_version";
            retval = iceVersionKey;
            break;
        }
        
        break;
      }
      
      case 15:
      {
        switch (name.charAt(0))
        {
          case 'a':
            canonicName = "appMinorVersion";
            retval = appMinorVersionKey;
            break;
            
          case 'b':
            canonicName = "browserLanguage";
            retval = browserLanguageKey;
            break;
        }
        
        break;
      }
    }
      
    // The identity test is a shortcut for a name that is the same String object as the literal;
    // otherwise equals decides.
    if (canonicName == null || (canonicName != name && !canonicName.equals(name)))
      retval = 0;
    
    return retval;
  }
  
  
  private Object callById(int id, Object[] args, DynEnv env)
  {
    switch (id)
    {
      case javaEnabledKey:
        return env.wrapBoolean(true);
        
      case taintEnabledKey:
        return env.wrapBoolean(false);

      case preferenceKey:
        return env.onNotImplemented();
        
      // After the debug call this case falls out of the switch and returns void like any other
      // unmatched key.
      case iceDebugKey:
        WindowObj.iceDebug(args, env);
        break;
    }
    
    return env.wrapVoid();
  }
  
  
  /**
   * Every known property is read-only here: the result is 1 whatever the id or value.
   */
  private int setById(int id, Object value, DynEnv env)
  {
    return 1;
  }
    
    
  private Object getById(int id, DynEnv env)
  {
    switch (id)
    {
      case appCodeNameKey:
        return getAppCodeName();
        
      case appNameKey:
        return getAppName();
        
      case appVersionKey:
        return getAppVersion();
        
      case appMinorVersionKey:
        return getAppMinorVersion();
        
      case browserLanguageKey:
        return getBrowserLanguage();

      case cookieEnabledKey:
        return env.wrapBoolean(isCookieEnabled());

      case languageKey:
        return getLanguage();
        
      case mimeTypesKey:
        return getMimeTypes();
        
      case platformKey:
        return getPlatform();
        
      case pluginsKey:
        return getPluginList();
        
      case userAgentKey:
        return getUserAgent();
        
      case iceTestKey:
        return getTestValue();
        
      case iceVersionKey:
        return getIceVersion();
    }
    
    return null;
  }


  public Object execDynamicMethod(String name, Object[] args, DynEnv env)
  {
    int key = nameToId(name);
    
    // Only method keys are run here; a property name or an unknown one goes to DynamicObject.
    if (key < 0)
      return callById(key, args, env);
    
    return super.execDynamicMethod(name, args, env);
  }


  public int setDynamicValue(String name, Object value, DynEnv env)
  {
    int key = nameToId(name);
    
    // Method names report 1 too, matching setById, so assigning to any known navigator name never
    // reaches DynamicObject.
    if (key < 0)
      return 1;
    
    if (key > 0)
      return setById(key, value, env);
    
    return super.setDynamicValue(name, value, env);
  }


  public Object getDynamicValue(String name, DynEnv env)
  {
    int key = nameToId(name);
    
    // Reading a method name returns a wrapper made by env for this object and name rather than
    // calling it.
    if (key < 0)
      return env.wrapMethod(this, name);
    
    if (key > 0)
      return getById(key, env);
    
    return super.getDynamicValue(name, env);
  }
  

  private String getIceVersion()
  {
    return "v5_3_1";
  }
  
  
  private Object getTestValue()
  {
    return null;
  }
  
  
  /**
   * Joins the code name and the version with a slash, so the version part follows the same
   * property and emulation rules as getAppVersion.
   */
  private String getUserAgent()
  {
    StringBuffer buffer = new StringBuffer();
    
    buffer.append(getAppCodeName());
    buffer.append('/');
    buffer.append(getAppVersion());
    
    return buffer.toString();
  }
  
  
  private Object getPluginList()
  {
    if (pluginList == null)
      pluginList = new PluginList();
      
    return pluginList;
  }
  
  
  /**
   * Emulation "ie" fixes the answer. Any other value reports the JVM's os.name, os.version and
   * os.arch separated by spaces, each part empty when its property is unset.
   */
  private String getPlatform()
  {
    if (getEmulation().equals("ie"))
      return "Win32";
      
    StringBuffer buffer = new StringBuffer();
      
    buffer.append(readProperty("os.name", ""));
    buffer.append(' ');
    buffer.append(readProperty("os.version", ""));
    buffer.append(' ');
    buffer.append(readProperty("os.arch", ""));
      
    return buffer.toString();
  }
  
  
  private Object getMimeTypes()
  {
    return getPluginList();
  }


  private String getLanguage()
  {
    return Locale.getDefault().toString();
  }
  
  
  private boolean isCookieEnabled()
  {
    return true;
  }
  

  private String getBrowserLanguage()
  {
    return getLanguage();
  }
  
  
  private String getAppMinorVersion()
  {
    return "0";
  }
  
  
  private String getAppVersion()
  {
    // The ice.browser.appVersion property wins when set; otherwise the emulation chooses, and an
    // empty or unrecognised emulation falls through to the last, combined string.
    String version = readProperty("ice.browser.appVersion", null);
    
    if (version == null)
    {
      String emu = getEmulation();
      
      if (emu.equals("ie"))
      {
        version = "4.0 (compatible; ICEBrowser; MSIE 5.0; Windows 98)";
      }
      else if (emu.equals("ns"))
      {
        version = "4.7 [en] (Win98; I)";
      }
      else if (emu.equals("ns6"))
      {
        version = "5.0 (Windows; en-US)";
      }
      else
      {
        version = "5.0 (compatible; MSIE 4.0; MSIE 5.0; ICEBrowser; compatible; Netscape; Win98; I)";
      }
    }
    
    return version;
  }
  
  
  private String getAppName()
  {
    // Resolved in the same order as getAppVersion: the ice.browser.appName property first, then a
    // name picked by emulation, with the last branch covering empty or unknown values.
    String name = readProperty("ice.browser.appName", null);
    
    if (name == null)
    {
      String emu = getEmulation();
      
      if (emu.equals("ie"))
      {
        name = "Microsoft Internet Explorer";
      }
      else if (emu.equals("ns"))
      {
        name = "Netscape";
      }
      else if (emu.equals("ns6"))
      {
        name = "Netscape";
      }
      else
      {
        name = "Microsoft Internet Explorer";
      }
    }
    
    return name;
  }
  
  
  private String getAppCodeName()
  {
    return "Mozilla";
  }
  
  
  /**
   * Defaults to an empty string, so callers can call equals on the result without a null check.
   */
  private String getEmulation()
  {
    return readProperty("ice.browser.emulation", "");
  }
  
  
  /**
   * Runs Defs.sysProperty inside SecurityKit.doPrivileged through a BoxedCode and casts the result
   * to String. A null defaultValue lets getAppName and getAppVersion detect an unset property.
   */
  private String readProperty(final String name, final String defaultValue)
  {
    return (String)SecurityKit.doPrivileged(new BoxedCode()
    {
      public Object run()
      {
        return Defs.sysProperty(name, defaultValue);
      }
    });
  }
}
