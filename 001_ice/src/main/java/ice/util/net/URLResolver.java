package ice.util.net;

import ice.storm.UrlMaster;

/**
 * Resolves a URL against a base with the engine's own algorithm (UrlMaster.resolve).
 */
public final class URLResolver {

    private static final UrlMaster master = new UrlMaster();

    private URLResolver() {
    }

    public static String resolve(String base, String rel) {
        return master.resolve(base, rel);
    }
}
