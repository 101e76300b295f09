package ice.util;

/**
 * The browser that the engine reports itself as to scripts and servers. ice.browser.emulation
 * picks it ("ie", "ns", "ns6"; anything else reports the combined string); ice.browser.appName
 * and ice.browser.appVersion override the name and version.
 */
public final class Emulation {

    private Emulation() {
    }

    private static String getEmulation() {
        return Defs.sysProperty("ice.browser.emulation", "");
    }

    public static String getEmulatedAppCodeName() {
        return "Mozilla";
    }

    public static String getEmulatedAppName() {
        String name = Defs.sysProperty("ice.browser.appName", null);
        if (name == null) {
            String emulation = getEmulation();
            if (emulation.equals("ns") || emulation.equals("ns6")) name = "Netscape";
            else name = "Microsoft Internet Explorer";
        }
        return name;
    }

    public static String getEmulatedAppVersion() {
        String version = Defs.sysProperty("ice.browser.appVersion", null);
        if (version == null) {
            String emulation = getEmulation();
            if (emulation.equals("ie")) version = "4.0 (compatible; MSIE 5.0; Windows 98)";
            else if (emulation.equals("ns")) version = "4.7 [en] (Win98; I)";
            else if (emulation.equals("ns6")) version = "5.0 (Windows; en-US)";
            else version = "5.0 (compatible; MSIE 4.0; MSIE 5.0; ICEBrowser; compatible; Netscape; Win98; I)";
        }
        return version;
    }

    /** "Win32" under IE emulation, else os.name, os.version and os.arch joined by spaces. */
    public static String getEmulatedPlatform() {
        if (getEmulation().equals("ie")) return "Win32";
        return Defs.sysProperty("os.name", "") + ' ' + Defs.sysProperty("os.version", "") + ' '
                + Defs.sysProperty("os.arch", "");
    }

    public static String getEmulatedUserAgent() {
        return getEmulatedAppCodeName() + '/' + getEmulatedAppVersion();
    }
}
