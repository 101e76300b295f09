/*
 * Implements the script-visible navigator object. Property and method names map to integer ids:
 * positive for readable properties, negative for methods, zero for anything else. The ice-specific
 * names are optionally mapped to zero. getDynamicValue, setDynamicValue and execDynamicMethod
 * dispatch on that id. Most values come from system properties, with fallbacks chosen by the
 * ice.browser.emulation setting. Plugin and MIME-type lists are built lazily from the pilot
 * factory on first access and published once under the object's lock.
 */
package ice.scripters;

import ice.storm.DynEnv;
import ice.storm.DynamicObject;
import ice.storm.PilotInfo;
import ice.storm.StormBase;
import ice.util.Defs;
import ice.util.alg.HashArray;
import ice.util.security.BoxedCode;
import ice.util.security.SecurityKit;

import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

final
class NavigatorObj extends DynamicObject {

        private
    StormBase		storm;

        /**
         * Null until loadPlugins publishes it; getters test it without locking, hence volatile.
         */
        private volatile
    PluginList		plugins;

        private volatile
    MimeTypeList	mimeTypes;

        /**
         * Set at construction when ice.scripters.hideIceProperties equals "true" ignoring case.
         */
        private
    boolean		hideIceProperties	= false;

    
    NavigatorObj( StormBase storm ) {
        this.storm  = storm;
        if ( "true".equalsIgnoreCase(
                        getProperty("ice.scripters.hideIceProperties", null)
                   )
        ) hideIceProperties = true;
    }

    private void
    loadPlugins() {

        // Each PilotInfo from the pilot factory becomes one PluginObj.
        Vector v = new Vector();
        for ( Enumeration e = storm.getPilotFactory().getAllPilotInfos();
              e.hasMoreElements();
        ) {
            v.addElement( new PluginObj((PilotInfo)e.nextElement()) );
        }
        PluginObj[] p = new PluginObj[v.size()];
        v.copyInto(p);
        // Gathers every plugin's MIME types into one table keyed by type string, then copies its
        // values into the array given to MimeTypeList.
        HashArray ha = new HashArray( Defs.NO_SYNCHRONIZATION );
        for ( int i = 0; i != p.length; i++ ) {
            PluginObj o = p[i];
            for ( int j = 0; j != o.types.length; j++ ) {
                MimeTypeObj m = o.types[j];
                ha.put( m.type, m );
            }
        }
        MimeTypeObj[] m = new MimeTypeObj[ha.size()];
        ha.getValues(m, 0);

        PluginList pl       = new PluginList( this, p );
        MimeTypeList types  = new MimeTypeList( this, m, ha );
        // Two threads may both build lists, but only the first to take the lock publishes, and
        // both fields are set together so they stay paired.
        synchronized(this) {
            if ( plugins == null ) {
                plugins = pl;
                mimeTypes = types;
            }
        }
    }

    private String
    getProperty( final String propName, final String def ) {
      // Every system property read in this class goes through here, passing def as the fallback.
      return (String) SecurityKit.doPrivileged(
        new BoxedCode() {
            public Object run() { return Defs.sysProperty(propName, def); }
        }
      );
    }
    
    private String
    getEmulation() {
        return getProperty( "ice.browser.emulation", "" );
    }

    private String
    getProductName() {
        return "Mozilla";
    }

    private String
    getAppName() {
        String name = getProperty( "ice.browser.appName", null );
        // Without an explicit ice.browser.appName, "ie" gives Microsoft Internet Explorer, "ns"
        // and "ns6" give Netscape, and any other emulation value, including an empty one, gives
        // Microsoft Internet Explorer.
        if ( name == null ) {
            String emulationType = getEmulation();
            if ( emulationType.equals("ie") ) name = "Microsoft Internet Explorer";
            else
            if ( emulationType.equals("ns") ) name = "Netscape";
            else
            if ( emulationType.equals("ns6") ) name = "Netscape";
            else
                name = "Microsoft Internet Explorer";
        }
        return name;
    }

    private String
    getAppVersion() {
        String version = getProperty( "ice.browser.appVersion", null );
        // Same fallback scheme as getAppName, keyed by the emulation value, with a combined
        // compatibility string when the emulation value is empty or unrecognised.
        if ( version == null ) {
            String emulationType = getEmulation();
            if ( emulationType.equals("ie") ) version = "4.0 (compatible; MSIE 5.0; Windows 98)";
            else
            if ( emulationType.equals("ns") ) version = "4.7 [en] (Win98; I)";
            else
            if ( emulationType.equals("ns6") ) version = "5.0 (Windows; en-US)";
            else
                version = "5.0 (compatible; MSIE 4.0; MSIE 5.0; ICEBrowser; compatible; Netscape; Win98; I)";
        }
        return version;
    }

    private String
    getAppMinorVersion() {
        return "0";
    }

    private String
    getUserLanguage() {
        return getLocaleName();
    }

    private boolean
    isCookieEnabled() {
        return true;
    }

    private String
    getLocaleName() {
        Locale loc = Locale.getDefault();
        return loc.toString();
    }

    private MimeTypeList
    getMimeTypes() {
        if ( mimeTypes == null ) loadPlugins();
        return mimeTypes;
    }

    private String
    getPlatform() {
        // Outside IE emulation the three OS properties are joined with spaces; for example,
        // os.name "Linux", os.version "5.4" and os.arch "amd64" give "Linux 5.4 amd64".
        if ( getEmulation().equals("ie") ) {
            return "Win32";
        } else {
            StringBuffer sb = new StringBuffer();
            sb.append( getProperty("os.name","") );
            sb.append(' ');
            sb.append( getProperty("os.version","") );
            sb.append(' ');
            sb.append( getProperty("os.arch","") );
            return sb.toString();
        }
    }

    private Object
    getPlugins() {
        if ( plugins == null ) loadPlugins();
        return plugins;
    }

    private String
    getUserAgent() {
        // The product name, a slash and the app version; with "ns" emulation and no override this
        // yields "Mozilla/4.7 [en] (Win98; I)".
        StringBuffer sb = new StringBuffer();
        sb.append( getProductName() );
        sb.append( '/' );
        sb.append( getAppVersion() );
        return sb.toString();
    }

    private Object
    getIceTest() {
        return null;
    }

    private String
    getIceVersion() {
        return "v5_4_3";
    }


    public
    Object getDynamicValue( String member, DynEnv env ) {
        // A negative id is a method, so a wrapper for it is returned; a positive id is read
        // through length; zero goes to the superclass.
        int kind = put( member, hideIceProperties );

        if ( kind < 0 ) { return env.wrapMethod(this, member); }
        if ( kind > 0 ) { return length(kind, env); }

        return super.getDynamicValue(member, env);
    }

    public
    int setDynamicValue( String member, Object value, DynEnv env ) {
        int kind = put( member, hideIceProperties );

        // Assignments to method names report 1 and store nothing; property names go to setValue,
        // which also stores nothing.
        if ( kind < 0 ) { return 1; }
        if ( kind > 0 ) { return setValue( kind, value, env); }

        return super.setDynamicValue( member, value, env);
    }

    public
    Object execDynamicMethod( String member, Object[] args, DynEnv env ) {
        int kind = put( member, hideIceProperties );

        // Only negative ids run here; property and unknown names go to the superclass.
        if ( kind < 0 ) { return onNotImplemented( kind, args, env); }

        return super.execDynamicMethod( member, args, env);
    }

    private
    Object length( int kind, DynEnv env ) {

        // Ids 5, 7 and 12 all return the default locale's string, such as "en_US"; an id outside 1
        // to 14 gives null.
        switch(kind) {
          case 1: { // appCodeName
            return getProductName();
          }
          case 2: { // appName
            return getAppName();
          }
          case 3: { // appVersion
            return getAppVersion();
          }
          case 4: { // appMinorVersion
            return getAppMinorVersion();
          }
          case 5: { // browserLanguage
            return getUserLanguage();
          }
          case 6: { // cookieEnabled
            // cookieEnabled is always true, wrapped as a script boolean.
            return env.wrapBoolean( isCookieEnabled() );
          }
          case 7: { // language
            return getLocaleName();
          }
          case 8: { // mimeTypes
            return getMimeTypes();
          }
          case 9: { // platform
            return getPlatform();
          }
          case 10: { // plugins
            return getPlugins();
          }
          case 11: { // userAgent
            return getUserAgent();
          }
          case 12: { // userLanguage
            return getLocaleName();
          }
          case 13: { // __ice_test
            return getIceTest();
          }
          case 14: { // __ice_version
            return getIceVersion();
          }
        }
        return null;
    }

    // All navigator properties are read-only
    private
    int setValue( int kind, Object value, DynEnv env ) {
        return 1;
    }


    private
    Object onNotImplemented( int kind, Object args[], DynEnv env ) {
        // -4 runs WindowObj.script_debug and then returns void like an unmatched id; -3 gives
        // false, -1 gives true, and -2 is handed to the environment's not-implemented handler.
        switch(kind) {
          case -4: { // __ice_debug
            ice.scripters.WindowObj.script_debug( args, env);
            break;
          }
          case -3: { // taintEnabled
            return env.wrapBoolean(false);
          }
          case -2: { // preference
            return env.onNotImplemented();
          }
          case -1: { // javaEnabled
            return env.wrapBoolean(true);
          }
        }
        return env.wrapVoid();
    }



    /**
     * When hide is set, the ids 13, 14 and -4 fall through to type=0, so those names are handled
     * by the superclass like unknown names.
     */
    private static int put( String prop, boolean hide ) {
        int type = script_debug(prop);
        if ( type != 0 && hide ) {
            switch(type) {
              case 13: // __ice_test
              case 14: // __ice_version
              case -4: // __ice_debug
              type=0;
            }
        }
        return type;
    }

    /**
     * Length and first character select at most one candidate, which must then match exactly. For
     * example, "plugins" (7, 'p') gives 10, while "platfor" (7, 'p') selects "plugins", fails the
     * match and gives 0. An empty string matches no length case and gives 0 without calling
     * charAt.
     */
    private static int script_debug( String prop ) {
        String name = null;
        int id = 0;
        switch( prop.length() ) {
          case 7:
            switch( prop.charAt(0) ) {
              case 'a':
                name = "appName";
                id = 2;
                break;
              case 'p':
                name = "plugins";
                id = 10;
                break;
            }
            break;
          case 8:
            switch( prop.charAt(0) ) {
              case 'l':
                name = "language";
                id = 7;
                break;
              case 'p':
                name = "platform";
                id = 9;
                break;
            }
            break;
          case 9:
            switch( prop.charAt(0) ) {
              case 'm':
                name = "mimeTypes";
                id = 8;
                break;
              case 'u':
                name = "userAgent";
                id = 11;
                break;
            }
            break;
          case 10:
            switch( prop.charAt(0) ) {
              case '_':
                name = "__ice_test";
                id = 13;
                break;
              case 'a':
                name = "appVersion";
                id = 3;
                break;
              case 'p':
                name = "preference";
                id = -2;
                break;
            }
            break;
          case 11:
            switch( prop.charAt(0) ) {
              case '_':
                name = "__ice_debug";
                id = -4;
                break;
              case 'a':
                name = "appCodeName";
                id = 1;
                break;
              case 'j':
                name = "javaEnabled";
                id = -1;
                break;
            }
            break;
          case 12:
            switch( prop.charAt(0) ) {
              case 't':
                name = "taintEnabled";
                id = -3;
                break;
              case 'u':
                name = "userLanguage";
                id = 12;
                break;
            }
            break;
          case 13:
            switch( prop.charAt(0) ) {
              case '_':
                name = "__ice_version";
                id = 14;
                break;
              case 'c':
                name = "cookieEnabled";
                id = 6;
                break;
            }
            break;
          case 15:
            switch( prop.charAt(0) ) {
              case 'a':
                name = "appMinorVersion";
                id = 4;
                break;
              case 'b':
                name = "browserLanguage";
                id = 5;
                break;
            }
            break;
        }
        // the candidate picked by length and first char must match exactly
        if ( name != null && name != prop && !name.equals(prop) ) id = 0;
        return id;
    }

 }
