/*
 * Answers script access to the navigator object by turning each name into an id with propertyId.
 * Negative ids are methods run by callMethod, positive ids are properties read by getValue, and
 * zero passes the name to DynamicObject. Most string values come from Emulation inside
 * SecurityKit.doPrivileged, while plugins and mimeTypes are built together on first use from the
 * pilot infos of the StormBase. When the ice.scripters.hideIceProperties property is "true" in any
 * letter case, the ice-specific names map to zero and behave as unknown.
 */
package ice.scripters;

import ice.storm.DynEnv;
import ice.storm.DynamicObject;
import ice.storm.PilotInfo;
import ice.storm.StormBase;
import ice.util.Defs;
import ice.util.Emulation;
import ice.util.alg.HashArray;
import ice.util.security.BoxedCode;
import ice.util.security.SecurityKit;

import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

/**
 * NavigatorObj class.
 * This class represents the JavaScript "navigator" object.
 * It contains the mapping of its entires to their corresponding
 * integer identifiers.
 */
final class NavigatorObj extends DynamicObject {
    /** Browser */
    private StormBase base;
    
    /** Plugin list */
    private volatile PluginList plugins;
    
    /** Mime type list */
    private volatile MimeTypeList mimeTypes;
    
    /** Undocumented attribute - if true don't expose any ICE specific properties */
    private boolean hideIceProperties = false;

    /**
     * ECMAScript "navigator" object constructor.
     *
     * @param base the base.
     */
    NavigatorObj(StormBase base) {
        this.base = base;
        // The setting is read once here, so changing the property later does not affect an
        // existing instance.
        if ("true".equalsIgnoreCase(sysProperty("ice.scripters.hideIceProperties", null))) {
            hideIceProperties = true;
        }
    }

    //THREAD: race
    //This method may be called more than once leading to memory
    //but not integrity problems.
    private void loadLists() {
        // Builds both lists into locals first, one PluginObj per PilotInfo, and publishes them
        // only at the end, so a reader never sees a half-filled list.
        Vector pluginVec = new Vector();
        Enumeration pilotInfos = base.getPilotFactory().getAllPilotInfos();
        while (pilotInfos.hasMoreElements()) {
            PilotInfo pilotInfo = (PilotInfo)(pilotInfos.nextElement());
            pluginVec.addElement(new PluginObj(pilotInfo));
        }
        PluginObj[] plugins = new PluginObj[pluginVec.size()];
        pluginVec.copyInto(plugins);

        // Each plugin's types go into a HashArray keyed by their type string, and the array below
        // is sized from the hash, not from the sum of the plugins' type counts.
        HashArray mimeHash = new HashArray(Defs.NO_SYNCHRONIZATION);
        for (int i = 0; i != plugins.length; i++) {
            PluginObj plugObj = plugins[i];
            for (int j = 0; j != plugObj.types.length; j++) {
                MimeTypeObj mimeType = plugObj.types[j];
                mimeHash.put(mimeType.type, mimeType);
            }
        }
        MimeTypeObj[] mimeTypes = new MimeTypeObj[mimeHash.size()];
        mimeHash.getValues(mimeTypes, 0);
        PluginList pList = new PluginList(this, plugins);
        MimeTypeList mList = new MimeTypeList(this, mimeTypes, mimeHash);
        //Be thread safe for memory only
        synchronized (this) {
            // If another thread published first, this call's lists are dropped; plugins and
            // mimeTypes are set together, only inside this lock.
            if (this.plugins == null) {
                this.plugins = pList;
                this.mimeTypes = mList;
            }
        }
    }

    /**
     * Reads a system property through SecurityKit.doPrivileged and casts it to String; a null
     * default lets the constructor's equalsIgnoreCase handle an unset property.
     */
    private String sysProperty(final String name, final String defaultValue) {
        return (String)SecurityKit.doPrivileged(new BoxedCode() {
            public Object run() {
                return Defs.sysProperty(name, defaultValue);
            }
        });
    }
    
    /**
     * Each emulated value is fetched the same way, through a BoxedCode run by
     * SecurityKit.doPrivileged.
     */
    private String getAppCodeName() {
        return (String)SecurityKit.doPrivileged(new BoxedCode() {
            public Object run() {
                return Emulation.getEmulatedAppCodeName();
            }
        });
    }
    
    private String getAppName() {
        return (String)SecurityKit.doPrivileged(new BoxedCode() {
            public Object run() {
                return Emulation.getEmulatedAppName();
            }
        });
    }

    private String getAppVersion() {
        return (String)SecurityKit.doPrivileged(new BoxedCode() {
            public Object run() {
                return Emulation.getEmulatedAppVersion();
            }
        });
    }
    
    private boolean cookieEnabled() {
	// Currently cookies are always enabled
	return true;
    }
    
    /**
     * language, browserLanguage and userLanguage all report the JVM default locale, such as en_US.
     */
    private String getLanguage() {
        return Locale.getDefault().toString();
    }
    
    /**
     * Returns the platform this javascript runs on.
     */
    private String getPlatform() {
        return (String)SecurityKit.doPrivileged(new BoxedCode() {
            public Object run() {
                return Emulation.getEmulatedPlatform();
            }
        });
    }

    /**
     * Returns the user agent header which was used to
     * send the current page as HTTP header.
     */
    public String getUserAgent() {
        return (String)SecurityKit.doPrivileged(new BoxedCode() {
            public Object run() {
                return Emulation.getEmulatedUserAgent();
            }
        });
    }
    
    private String getAppMinorVersion() {
        return "0";
    }
    
    private String getBrowserLanguage() {
        return getLanguage();
    }
    
    private Object getPlugins() {
        // After loadLists the field is set, either by this call or by a thread that won the race,
        // so the result is not null.
        if (plugins == null) {
            loadLists();
        }
        return plugins;
    }

    private MimeTypeList getMimeTypes() {
        if (mimeTypes == null) {
            loadLists();
        }
        return mimeTypes;
    }

    private Object getIceTest() {
        return null;
    }

    private String getIceVersion() {
        return "v6_1_1";
    }

    //Attribute/Method interface
    /**
     * Return the value of the named property.
     *
     * @param key the name.
     * @param env the dynamic environment.
     * @return the value of the named property or undefined if unknown.
     */
    public Object getDynamicValue(String key, DynEnv env) {
	int id = propertyId(key, hideIceProperties);
	if (id < 0) {	    
	    // Method ids return a wrapper for this object and name rather than a value.
	    return env.wrapMethod(this, key);	    
	} else if (id > 0) {
	    return getValue(id, env);
	}
	return super.getDynamicValue(key, env);    
    }

    /**
     * Update the value of the named property.
     *
     * @param key the name.
     * @param value the value.
     * @param env the dynamic environment.
     * @return one of the constants defined in
     *         <code>DynamicScripter</code> on sucess or failure.
     */
    public int setDynamicValue(String key, Object value, DynEnv env) {
	// Known names, methods and properties alike, return 1 and leave the object unchanged.
	int id = propertyId(key, hideIceProperties);
	if (id < 0) {
	    return 1;
	} else if (id > 0) {
	    return setValue(id, value, env);
	}
	return super.setDynamicValue(key, value, env);    
    }
    
    /**
     * Execute the named method.
     *
     * @param key the name.
     * @param args the arguments.
     * @param env the dynamic environment.
     * @return the result of execution.
     */
    public Object execDynamicMethod(String key, Object[] args, DynEnv env) {
	int id = propertyId(key, hideIceProperties);
	// Only method ids run here; property ids and unknown names go to DynamicObject.
	if (id < 0) {
	    return callMethod(id, args, env);
	}
	return super.execDynamicMethod(key, args, env);    
    }

    private Object getValue(int id, DynEnv env) {
        switch (id) {
            case ID_appCodeName: return getAppCodeName();
            case ID_appName: return getAppName();
            case ID_appVersion: return getAppVersion();
            case ID_appMinorVersion: return getAppMinorVersion();
            case ID_browserLanguage: return getBrowserLanguage();
            // Strings are returned as Java Strings, while cookieEnabled is wrapped by env as a
            // script boolean.
            case ID_cookieEnabled: return env.wrapBoolean(cookieEnabled());
            case ID_language: return getLanguage();
            case ID_mimeTypes: return getMimeTypes();
            case ID_platform: return getPlatform();
            case ID_plugins: return getPlugins();
            case ID_userAgent: return getUserAgent();
            case ID_userLanguage: return getLanguage();
            case ID_ice__test: return getIceTest();
            case ID_ice__version: return getIceVersion();
            default: return null;
        }
    }
    
    private int setValue(int id, Object value, DynEnv env) {
	return 1;
    }
    
    private Object callMethod(int id, Object[] args, DynEnv env) {
        switch (id) {
            case -1:  // javaEnabled
                return env.wrapBoolean(true);
            case -3:  // taintEnabled
                return env.wrapBoolean(false);
            // The debug id runs WindowObj.script_debug and then returns void.
            case -4:
                WindowObj.script_debug(args, env);
                break;
            case -2:  // preference
                return env.onNotImplemented();
            default:
                break;
        }
        
        return env.wrapVoid();
    }
    
    
    /**
     * Property ids are positive and unique. The methods preference, javaEnabled and taintEnabled
     * use the literals -2, -1 and -3 in baseId and callMethod, so a new method id must not reuse
     * those or -4.
     */
    private final static int
        ID_appCodeName          = 1,
        ID_appName              = 2,
        ID_appVersion           = 3,
        ID_appMinorVersion      = 4,
        ID_browserLanguage      = 5,
        ID_cookieEnabled        = 6,
        ID_language             = 7,
        ID_mimeTypes            = 8,
        ID_platform             = 9,
        ID_plugins              = 10,
        ID_userAgent            = 11,
        ID_userLanguage         = 12,
        ID_ice__test            = 13,
        ID_ice__version         = 14,
        ID_ice__debug           = -4;

    /**
     * Example: "__ice_version" gives 14, or 0 when hideIceProperties is set, so it then reaches
     * DynamicObject; the hidden set is __ice_test, __ice_version and __ice_debug.
     */
    private static int propertyId(String attr, boolean hideIceProperties) {
        int id = baseId(attr);
        if (id != 0 && hideIceProperties) {
            switch (id) {
                case  ID_ice__test:
                case  ID_ice__version:
                case  ID_ice__debug:
                    return 0;
                default:
                    return id;
            }
        } else {
            return id;
        }
    }

    // Perfect hash on length and first character, confirmed by a full compare
    private static int baseId(String attr) {
        int id = 0;
        String X = null;
        // Example: "userLanguage" has length 12 and starts with 'u', giving 12, while
        // "taintEnabled" shares the length but starts with 't', giving -3. A twelve-letter name
        // starting with 'u' but spelled differently fails the final compare and gives 0.
        switch (attr.length()) {
        case 7:
            switch (attr.charAt(0)) {
            case 'a':X="appName";id=ID_appName;break;
            case 'p':X="plugins";id=ID_plugins;break;
            } break;
        case 8:
            switch (attr.charAt(0)) {
            case 'l':X="language";id=ID_language;break;
            case 'p':X="platform";id=ID_platform;break;
            } break;
        case 9:
            switch (attr.charAt(0)) {
            case 'm':X="mimeTypes";id=ID_mimeTypes;break;
            case 'u':X="userAgent";id=ID_userAgent;break;
            } break;
        case 10:
            switch (attr.charAt(0)) {
            case 'a':X="appVersion";id=ID_appVersion;break;
            case 'p':X="preference";id=-2;break;
            case '_':X="__ice_test";id=ID_ice__test;break;
            } break;
        case 11:
            switch (attr.charAt(0)) {
            case 'j':X="javaEnabled";id=-1;break;
            case 'a':X="appCodeName";id=ID_appCodeName;break;
            case '_':X="__ice_debug";id=ID_ice__debug;break;
            } break;
        case 12:
            switch (attr.charAt(0)) {
            case 'u':X="userLanguage";id=ID_userLanguage;break;
            case 't':X="taintEnabled";id=-3;break;
            } break;
        case 13:
            switch (attr.charAt(0)) {
            case 'c':X="cookieEnabled";id=ID_cookieEnabled;break;
            case '_':X="__ice_version";id=ID_ice__version;break;
            } break;
        case 15:
            switch (attr.charAt(0)) {
            case 'b':X="browserLanguage";id=ID_browserLanguage;break;
            case 'a':X="appMinorVersion";id=ID_appMinorVersion;break;
            } break;
        }
        // The identity test is a shortcut when attr is the same object as the literal; otherwise
        // equals decides. A length or first letter with no case leaves X null and id 0.
        if (X != null && X != attr && !X.equals(attr)) id = 0;
        return id;
    }
}
