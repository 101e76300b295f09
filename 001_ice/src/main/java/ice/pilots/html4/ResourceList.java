/*
 * Resolves comma-separated font family lists to indexes into the platform's family names, turns
 * size levels and zoom factors into pixel-independent sizes, and caches FontMetrics per family,
 * style and size. sizeForLevel, getMetrics, findFamilyIndex, getResolution and scaleSize each call
 * initialize lazily. initialize reads the screen resolution, loads the family list, and builds a
 * lowercase name map plus the alias tables that findFamilyIndex falls back on. The setters only
 * store values, except that setFontFamily re-resolves currentFamily at once when already
 * initialized. Metrics stay cached until clearMetricsCache is called.
 */
package ice.pilots.html4;

import ice.debug.Debug;
import ice.util.Defs;
import ice.util.alg.CharKit;
import com.brabetix.runtimehelp.ClassLookupFallback;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.lang.reflect.Method;
import java.util.Hashtable;

class ResourceList {

    /**
     * Family names in platform order; an index into this array is what findFamilyIndex returns and
     * what getMetrics receives as style.fontFamily. Null until initialize runs.
     */
    private String[] familyNames;

    void setMinSize(int minSize) {
        this.minSize = minSize;
    }

    void setBaseSize(int size) {
        baseSize = size;
    }

    void setFontFamily(String name) {
        fontFamilyName = name;
        // Before initialization only the name is kept, and initialize resolves it into
        // currentFamily.
        if (initialized) {
            currentFamily = findFamilyIndex(fontFamilyName);
        }
    }

    void clearMetricsCache() {
        metricsCache.clear();
    }

    /**
     * Levels outside 0..7 are clamped, then baseSize is scaled by the table entry over 256:
     * baseSize 10 at level 3 gives 10*442>>8 = 17. An autoZoom of 256 means no zoom. Any other
     * value scales again, so 128 turns 17 into 8, and only on this path is the result raised to
     * minSize.
     */
    int sizeForLevel(int level, int autoZoom) {
        if (!initialized) {
            initialize();
        }
        if (level < 0) {
            level = 0;
        } else if (level > 7) {
            level = 7;
        }
        int size = baseSize * scaleTable[level] >> 8;
        if (autoZoom != 256) {
            size = size * autoZoom >> 8;
            if (size < minSize) {
                size = minSize;
            }
        }
        return size;
    }

    FontMetrics getMetrics(BoxStyle2 style) {
        if (!initialized) {
            initialize();
        }
        // Cache key packs family index, style and size into one int
        Integer key = new Integer((style.fontFamily << 18) + (style.fontStyle << 16) + style.fontSize);
        FontMetrics met = (FontMetrics) metricsCache.get(key);
        if (met != null) {
            return met;
        }
        // fontFamily selects the family and fontStyle the Font style, as packed into the key.
        String family = familyNames[style.fontFamily];
        int face = style.fontStyle;
        int size = style.fontSize;
        Font font = new Font(family, face, size);
        // Metrics come from the default Toolkit and are stored under the key, so later calls with
        // the same family, style and size reuse them.
        met = Toolkit.getDefaultToolkit().getFontMetrics(font);
        if (traceFonts) {
            logMetrics(met);
        }
        metricsCache.put(key, met);
        return met;
    }

    /**
     * Tries each comma-separated entry in order and returns the first installed family. For 'Foo,
     * Arial, serif', Foo fails, then Arial maps through the alias table to SansSerif. If no entry
     * matches, the whole lowercased list is searched for alias keys as substrings, and finally
     * defaultFamily is used.
     */
    int findFamilyIndex(String familySet) {
        if (!initialized) {
            initialize();
        }
        int index = -1;
        int offset;
        int comma;
        comma = familySet.indexOf(',');
        // A leading comma (index 0) sends the whole string down the single-name branch.
        if (comma > 0) {
            offset = 0;
            while (comma > 0) {
                index = lookupFamily(familySet.substring(offset, comma));
                if (index != -1) {
                    break;
                }
                offset = comma + 1;
                comma = familySet.indexOf(',', offset);
            }
            // The loop never reaches the part after the last comma, so it is tried here.
            if (index == -1 && offset < familySet.length()) {
                index = lookupFamily(familySet.substring(offset));
            }
        } else {
            index = lookupFamily(familySet);
        }
        if (index == -1) {
            familySet = CharKit.toLowerCase(familySet);
            // Substring matching lets a name like 'foo sans-serif' still resolve; 'sans-serif' is
            // checked before 'serif', so the more specific key wins.
            for (int i = 0; i < aliasPairs.length; i += 2) {
                if (familySet.indexOf(aliasPairs[i]) >= 0) {
                    index = aliasTargets[i >> 1];
                    break;
                }
            }
        }
        if (index == -1) {
            index = defaultFamily;
        }
        return index;
    }

    float getResolution() {
        if (!initialized) {
            initialize();
        }
        return resolution;
    }

    /**
     * With size 10, level 2 gives 10*307>>8 = 11, then 11*307>>8 = 13, and level -1 gives 2560/307
     * = 8. Integer rounding means up and down steps do not cancel: 8 up one step is 9. Level 0
     * returns size untouched, without the minSize floor.
     */
    int scaleSize(int level, int size) {
        if (!initialized) {
            initialize();
        }
        if (level == 0) {
            return size;
        }
        // Each step scales the size by a factor of 307/256
        if (level < 0) {
            while (level < 0) {
                size = size * 256 / 307;
                level++;
            }
        } else if (level > 0) {
            while (level > 0) {
                size = size * 307 >> 8;
                level--;
            }
        }
        if (size < minSize) {
            size = minSize;
        }
        return size;
    }

    /**
     * Only defaults are set here, and no Toolkit call happens until initialize. The built-in alias
     * table pairs lowercase alias keys with target family names.
     */
    ResourceList() {
        baseSize = 10;
        minSize = 4;
        fontFamilyName = "SansSerif";
        currentFamily = 0;
        defaultFamily = 0;
        resolution = 120f;
        metricsCache = new Hashtable();
        aliasPairs = new String[]{"monospace", "Monospaced", "sansserif", "SansSerif", "sans-serif", "SansSerif", "helvetica", "SansSerif", "arial", "SansSerif", "serif", "Serif",};
        familyIndex = null;
        initialized = false;
    }

    /**
     * Runs once. Its steps go in this order: resolution, family list, name map, optional extra
     * aliases, alias targets.
     */
    void initialize() {
        if (initialized) {
            return;
        }
        try {
            resolution = Toolkit.getDefaultToolkit().getScreenResolution();
        } catch (Exception e) {
            // If querying the screen fails, the 120 dpi default is kept.
            resolution = 120f;
        }
        // The GraphicsEnvironment family list is preferred; the Toolkit font list plus extra names
        // is used only if that reflective call fails.
        if (!queryGraphicsFamilies()) {
            loadFamilyNames();
        }
        if (traceFonts) {
            logFamilies(familyNames);
        }
        familyIndex = new Hashtable();
        for (int i = 0; i < familyNames.length; i++) {
            // Keys are lowercased so lookups are case-insensitive.
            familyIndex.put(CharKit.toLowerCase(familyNames[i]), new Integer(i));
        }
        // The property is a comma-separated list read pairwise as alias, then target family, e.g.
        // 'courier new,Monospaced'. Each entry is trimmed, lowercased and appended after the
        // built-in pairs, so built-in aliases are matched first.
        String addonMapping = Defs.sysProperty("ice.pilots.html4.addonFontMapping");
        if (addonMapping != null) {
            // Counting commas sizes the new array: n commas mean n+1 entries.
            int count = 1;
            int offset = addonMapping.indexOf(',');
            while (offset > 0) {
                offset = addonMapping.indexOf(',', offset + 1);
                count++;
            }
            String[] pairs = new String[aliasPairs.length + count];
            System.arraycopy(aliasPairs, 0, pairs, 0, aliasPairs.length);
            offset = 0;
            int comma = addonMapping.indexOf(',');
            count = aliasPairs.length;
            while (comma > 0) {
                pairs[count++] = CharKit.toLowerCase(addonMapping.substring(offset, comma).trim());
                offset = comma + 1;
                comma = addonMapping.indexOf(',', offset);
            }
            pairs[count] = CharKit.toLowerCase(addonMapping.substring(offset).trim());
            aliasPairs = pairs;
        }
        // A target family that is not installed leaves its slot at 0, the array default.
        aliasTargets = new int[aliasPairs.length / 2];
        for (int i = 0; i < aliasPairs.length; i += 2) {
            Integer index = (Integer) familyIndex.get(CharKit.toLowerCase(aliasPairs[i + 1]));
            if (index != null) {
                aliasTargets[i >> 1] = index.intValue();
            }
        }
        // The flag must be set before these calls, because findFamilyIndex calls initialize
        // whenever the flag is false.
        initialized = true;
        currentFamily = findFamilyIndex(fontFamilyName);
        // While this runs, defaultFamily is still 0, which is what the final fallback returns if
        // no Serif match exists.
        defaultFamily = findFamilyIndex("Serif");
    }

    /**
     * Builds a multi-line dump of the metrics, including the width of a fixed sample string, and
     * hands it to Debug.trace.
     */
    private static void logMetrics(FontMetrics met) {
        StringBuffer sb = new StringBuffer();
        sb.append("\n\tfont: ");
        sb.append(met.getFont().toString());
        sb.append("\n\tascent: ");
        sb.append(met.getAscent());
        sb.append(", descent: ");
        sb.append(met.getDescent());
        sb.append(", height: ");
        sb.append(met.getHeight());
        sb.append(", max-ascent: ");
        sb.append(met.getMaxAscent());
        sb.append(", max-descent: ");
        sb.append(met.getMaxDescent());
        sb.append("\n\tmax-advance: ");
        sb.append(met.getMaxAdvance());
        sb.append(", test-width: ");
        sb.append(met.stringWidth("Hello, world!"));
        if (Debug.trace) Debug.trace(sb.toString());
    }

    private static void logFamilies(String[] familyNames) {
        int count = familyNames.length;
        StringBuffer sb = new StringBuffer();
        sb.append("Known families: ".concat(String.valueOf(String.valueOf(count))));
        for (int i = 0; i != count; ++i) {
            sb.append("\n\t");
            sb.append(familyNames[i]);
        }
        if (Debug.trace) Debug.trace(sb.toString());
    }

    private int lookupFamily(String name) {
        // Aliases are matched on the trimmed name before quotes are removed; the name is then
        // unquoted and lowercased to match the familyIndex keys.
        name = resolveAlias(name.trim());
        if (name.length() > 1 && name.charAt(0) == '"' && name.charAt(name.length() - 1) == '"') {
            name = name.substring(1, name.length() - 1);
        }
        name = CharKit.toLowerCase(name);
        Integer index = (Integer) familyIndex.get(name);
        if (index != null) {
            return index.intValue();
        }
        return -1;
    }

    /**
     * Exact, case-insensitive match against the alias keys in the even slots; returns the paired
     * target, or the source unchanged.
     */
    private String resolveAlias(String source) {
        for (int i = 0; i < aliasPairs.length; i += 2) {
            if (aliasPairs[i].equalsIgnoreCase(source)) {
                return aliasPairs[i + 1];
            }
        }
        return source;
    }

    /**
     * Reached only when queryGraphicsFamilies fails. ice.pilots.html4.addonFonts holds
     * comma-separated extra family names, appended trimmed after the Toolkit list.
     */
    private void loadFamilyNames() {
        familyNames = Toolkit.getDefaultToolkit().getFontList();
        String addonFonts = Defs.sysProperty("ice.pilots.html4.addonFonts");
        if (addonFonts != null) {
            int count = 1;
            int offset = addonFonts.indexOf(',');
            while (offset > 0) {
                offset = addonFonts.indexOf(',', offset + 1);
                count++;
            }
            String[] names = new String[familyNames.length + count];
            System.arraycopy(familyNames, 0, names, 0, familyNames.length);
            offset = 0;
            int comma = addonFonts.indexOf(',');
            count = familyNames.length;
            while (comma > 0) {
                names[count++] = addonFonts.substring(offset, comma).trim();
                offset = comma + 1;
                comma = addonFonts.indexOf(',', offset);
            }
            names[count] = addonFonts.substring(offset).trim();
            familyNames = names;
        }
    }

    /**
     * Reaches GraphicsEnvironment through reflection, using static and instance no-argument calls.
     * Any exception, including the class being absent, returns false and leaves familyNames to the
     * fallback.
     */
    private boolean queryGraphicsFamilies() {
        try {
            Class geClass = Class.forName("java.awt.GraphicsEnvironment");
            Method getLocalEnvironment = ClassLookupFallback.findMethod(geClass, "getLocalGraphicsEnvironment", null);
            Method getFamilyNames = ClassLookupFallback.findMethod(geClass, "getAvailableFontFamilyNames", null);
            Object ge = getLocalEnvironment.invoke(null, null);
            String[] names = (String[]) getFamilyNames.invoke(ge, null);
            familyNames = names;
        } catch (Exception t) {
            return false;
        }
        return true;
    }

    /**
     * Set once at class load; tracing needs both Debug.trace and the ice.pilots.html4.traceFonts
     * property.
     */
    private static final boolean traceFonts;
    boolean initialized;
    /**
     * Maps a lowercased family name to its Integer index in familyNames.
     */
    private Hashtable familyIndex;
    /**
     * Alternating alias key and target family name; even slots are keys.
     */
    private String[] aliasPairs;
    /**
     * aliasTargets[k] is the familyNames index for aliasPairs[2k+1].
     */
    private int[] aliasTargets;
    /**
     * Maps the packed Integer key built in getMetrics to FontMetrics.
     */
    private Hashtable metricsCache;
    float resolution;
    int defaultFamily;
    int currentFamily;
    /**
     * Level multipliers in 1/256 units, from 1.0 at level 0 to about 3.3 at level 7.
     */
    private static final int[] scaleTable = new int[]{256, 307, 369, 442, 531, 637, 764, 850,};
    /**
     * Lower bound applied by scaleSize and by zoomed sizeForLevel results.
     */
    int minSize;
    private int baseSize;

    static {
        traceFonts = Debug.trace && Defs.sysPropertyBoolean("ice.pilots.html4.traceFonts");
    }

    private String fontFamilyName;
}
