package ice.storm;

import ice.debug.Debug;
import ice.util.alg.CharKit;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * URL helpers that try java.net.URL first and fall back to hand parsing for strings it rejects, so
 * odd schemes still yield a host, port or path.
 */
public class UrlMaster {

    /**
     * Malformed input yields null instead of an exception, and every caller here tests for null.
     */
    public URL newURL(URL context, String spec) {
        try {
            return new URL(context, spec);
        } catch (MalformedURLException e) {
            if (Debug.trace) {
                Debug.trace("Can not construct url from " + context + " and " + spec);
            }
            return null;
        }        
    }


    public URL newURL(String spec) {
        try {
            return new URL(spec);
        } catch (MalformedURLException e) {
            if (Debug.trace) {
                Debug.trace("Can not construct url from " + spec);
            }
            return null;
        }
    }


    public ContentLoader createLoader(String urlString) {
        URL url = newURL(urlString);
        // A string that java.net.URL rejects still gets a loader, built from the raw text.
        return (url != null) ? new ContentLoader(url, null) : new ContentLoader(urlString, null);
    }

    ///////////////////////////////////////////////////////////////////
    //
    // Internals
    //
    ///////////////////////////////////////////////////////////////////

    /**
     * Get path part of URL string withing libraries limitations.
     */
    private String getRawPath(String url) {
        int start = findSchemeEnd(url);
        if (start >= 0) {
            start = findPathStart(url, start);
            int end = url.indexOf('#', start);
            if (end < 0) {
                end = url.length();
            }
            return url.substring(start, end);
        }
        return null;
    }

    /**
     *
     * @param str to parse
     * @param start index inclusive: start index of port digits
     * @param end index exclusive: index of the last digit + 1
     */
    private int parsePort(String str, int start, int end) {
        // Negative results are read as a parse failure. The char cast keeps only 0..65535, so
        // "70000" gives -1.
        long l = CharKit.parseInt(str, start, end);
        if (l >= 0) {
            int port = (int)l;
            if (port == (char)port) {
                return port;
            }
        }
        return -1;
    }

    /**
     * Get port value from URL string withing libraries limitations.
     */
    private int findPort(String url) {
        int start = findSchemeEnd(url);
        if (start >= 0) {
            int end = findPathStart(url, start);
            start += 1; // skip ':'
            if (start != end) {
                // skip '/' after ':' for broken URL strings
                while (url.charAt(start) == '/') {
                    ++start;
                }
                // find ':' before path
                int portStart = url.lastIndexOf(':', end - 1);
                if (portStart >= start) {
                    return parsePort(url, portStart + 1, end);
                }
            }
        }
        return -1;
    }

    /**
     * Get host part of URL string withing libraries limitations.
     */
    private String findHost(String url) {
        int start = findSchemeEnd(url);
        if (start >= 0) {
            int end = findPathStart(url, start);
            start += 1; // skip ':'
            // No authority, as in "foo:bar", gives an empty host.
            if (start == end) { return ""; }
            // skip '/' after ':' for broken URL strings
            while (url.charAt(start) == '/') {
                ++start;
            }
            // find hostname before ':' in front of path if port number present
            int portStart = url.lastIndexOf(':', end - 1);
            if (portStart >= start && parsePort(url, portStart + 1, end) != -1) {
                end = portStart;
            }
            return url.substring(start, end);
        }
        return null;
    }

    public String getPath(String url) {
        // Callers must not pass null.
        if (url == null) Debug.bug();
        String result;        
        URL u = newURL(url);        
        if (u != null) {
            // getFile includes the query, so both branches return path plus query.
            result = u.getFile();
            if (result == null) result = "";
        } else {
            result = getRawPath(url);
        }
        return result;
    }

    /**
     * Get value of port field from the URL string. When no port number
     * presents, return -1
     * @param url URL string to parse for port number.
     */
    public int getPort(String url) {
        if (url == null) Debug.bug();
        URL u = newURL(url);
        int result;
        if (u != null) {
            // Both branches return -1 when no port is given.
            result = u.getPort();
        } else {
            result = findPort(url);
        }
        return result;
    }

    /**
     * Get value of host field from the URL string. When host field is absent
     * return "".
     * @param url URL string to parse for host.
     */
    public String getHost(String url) {
        if (url == null) Debug.bug();
        String result;
        URL u = newURL(url);
        if (u != null) {
            result = u.getHost();
            if (result == null) { result = ""; }
        } else {
            result = findHost(url);
        }
        return result;
    }

    /**
     * Get value of protocol field from the URL string. When protocol field is
     * absent return null.
     * @param url URL string to parse for protocol.
     */
    public String getProtocol(String url) {
        if (url == null) Debug.bug();
        //Allow underscore and dash for uncommon protocols supported by some browsers,
        //e.g. ms-help protocol.
        int end = findSchemeEnd(url);
        if (end >= 0) {
            return url.substring(0, end);
        }
        return null;
    }

    private int findPathStart(String url, int end) {
        // end must index the scheme's ':'.
        if (url.charAt(end) != ':')  Debug.bug();
        int start = end + 1;
        int pathEnd = url.indexOf('#');
        if (pathEnd < 0) pathEnd = url.length();
        if (start + 4 <= pathEnd) {
            // System/Browser finds path after second slash
            // in front of hostname in all schemes
            if (    url.charAt(start ) == '/' &&
                    url.charAt(start + 1) == '/' &&
                    url.charAt(start + 2) != '/'
            ) {
                int slashPos = url.indexOf('/', start + 3);
                if (slashPos >= 0 && slashPos < pathEnd) {
                    start = slashPos;
                }
            }
        }
        return start;
    }

    private int findSchemeEnd(String url) {
        int len = url.length();
        // Returns the index of the first ':' when every char before it is a letter, digit, '_' or
        // '-' and there is at least one. Otherwise returns -1. A drive path "c:\x" thus yields 1.
        for (int i = 0; i != len; ++i) {
            char c = url.charAt(i);
            if (c == ':') {
                if (i != 0) {
                    // at least one scheme character found
                    return i;
                }
                break;
            }
            if (!(('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z') ||
                  ('0' <= c && c <= '9') ||
                  c == '_' || c == '-'))
            {
                break;
            }
        }
        return -1;
    }


    private String resolveAgainstUrl(String base, String src) {
        URL context = newURL(base);
        String result;
        // A base that fails to parse, or a src that cannot be resolved against it, leaves src
        // unchanged.
        if (context == null) {
            result = src;
        } else {
            // When the context URL contains a query, strip the query
            // from it before resolving.
            if (context.getFile().indexOf('?') >= 0) {
                int q = base.indexOf('?');
                if (q >= 0) {
                    URL stripped = newURL(base.substring(0, q));
                    if (stripped != null) {
                        context = stripped;
                    }
                }
            }
            URL resolved = newURL(context, src);
            if (resolved != null) {
                result = resolved.toExternalForm();
            } else {
                result = src;
            }
        }
        return result;
    }
    
    private String mergePath(String base, int startSchemeDelim, String src) {
        // Check assumption that base contains scheme delimiting ':'
        if (base.charAt(startSchemeDelim) != ':')  Debug.bug();
        //consider implementing more low level algorithm to minimize
        //memory allocations and string coping.
        final int srcLength = src.length();

        // baseEnd excludes any query and fragment, so src never lands inside them.
        final int start = startSchemeDelim + 1;
        final int baseEnd; {
            int end = base.length();
            // stop at fragment if any
            int hi = base.indexOf('#', start);
            if (start <= hi) { end = hi; }
            // account for base part before query if any
            int lo = base.indexOf('?', start);
            if (start <= lo && lo < end) { end = lo; }
            baseEnd = end;
        }

        int slashCount = 0;
        while (slashCount != srcLength && '/' == src.charAt(slashCount)) {
            ++slashCount;
        }

        // Variables to decide location of substitution over base string
        int substitutionStart;   // inclusive
        int extraSlashCount = 0; // extra slash to add to src

        // The result is base[0, substitutionStart), then extraSlashCount slashes, then all of src.
        // Each case only picks those two values, by the count of src's leading slashes.
        switch (slashCount) {
        case 0:
            {
                // substitution is not started with '/'
                int p = base.lastIndexOf('/', baseEnd - 1);
                if (p < start) {
                    substitutionStart = start;
                } else if (base.charAt(p - 1) != '/') {
                    // the p is not third slash and
                    // the only last slash could match
                    substitutionStart = p + 1;
                } else {
                    // The p is third slash but substitution is not started
                    // with '/'. Keep the whole base.
                    substitutionStart = baseEnd;
                    if (p != baseEnd - 1) {
                        // The p is not last slash in base. Add extra slash.
                        extraSlashCount = 1;
                    }
                }
            }
            break;
        case 1:
            // substitution is started with single '/'
            // check whether base has an authority part starting with '//'
            if (base.regionMatches(start, "//", 0, 2)) {
                // find index where substring without '/' starts in base.
                int slashRun = 2;
                int scan = start + 2;
                for (;;) {
                    if (scan == baseEnd || '/' != base.charAt(scan)) {
                        if (slashRun == 1) break;
                        // There was at least two slashes at point
                        int slash = base.indexOf('/', scan);
                        if (slash < 0 || slash >= baseEnd) break;
                        scan = slash + 1;
                        slashRun = 1;
                    } else {
                        ++slashRun;
                        ++scan;
                    }
                }
                if (slashRun == 1) {
                    // The loop exited because scan points to
                    // first substitution symbol after first '/'.
                    // Replace the first slash and up in substitution
                    substitutionStart = scan - 1;
                } else if (scan == baseEnd) {
                    // The loop exited because scan reached end of base.
                    // Replace the last '/' of base
                    substitutionStart = baseEnd - 1;
                } else {
                    // No single slash found after the authority:
                    // append to the whole base.
                    substitutionStart = baseEnd;
                }
            } else {
                // base substitution does not start with at least two slashes
                substitutionStart = start;
            }
            break;
        default:
            // at least two slashes found: 
            // check for position in base over which we can coalesce
            // the substitution and the source given slashCount number
            // of leading slashes.
            if (!base.regionMatches(startSchemeDelim + 1, src, 0, slashCount)) {
                // There is no place to coalesce source and substitution
                substitutionStart = start;
            } else {
                // Iterate over base segments which start with at least
                // slashCount slashes to find the last one to coalesce with source
                int segStart = start;
                int scan = segStart + slashCount;
                while (scan != baseEnd && '/' == base.charAt(scan)) {
                    ++scan;
                }
                int segEnd;
                for (;;) {
                    if (scan == baseEnd) {
                        segEnd = scan;
                        break;
                    }
                    int slashPos = base.indexOf('/', scan + 1);
                    if (slashPos < 0 || slashPos >= baseEnd) {
                        segEnd = baseEnd;
                        break;
                    }
                    int next = slashPos + 1;
                    while (next != baseEnd && '/' == base.charAt(next)) {
                        ++next;
                    }
                    if (next - slashPos < slashCount) {
                        // segment does not fit to coalesce with source
                        segEnd = slashPos;
                        break;
                    }
                    segStart = slashPos;
                    scan = next;
                }
                if (scan - segStart == slashCount) {
                    substitutionStart = segStart;
                } else {
                    substitutionStart = segEnd;
                }
            }
    
        }
        int resultLength = substitutionStart + extraSlashCount + srcLength;
        char[] buffer = new char[resultLength];
        base.getChars(0, substitutionStart, buffer, 0);
        for (int i = 0; i != extraSlashCount; ++i) {
            buffer[substitutionStart + i] = '/';
        }
        src.getChars(0, srcLength, buffer, substitutionStart  + extraSlashCount);
        return new String(buffer);
    }

    // Resolve modes:
    // treat resolve result as a path
    protected static final int SLASH_URL_RESOLVE   = 0;
    // treat resolve result as an arbitrary string and just
    // append it to base up to scheme ':' character
    protected static final int REPLACE_URL_RESOLVE = 1;
    // apply java.net.URL resolve algorithm
    protected static final int JAVA_URL_RESOLVE    = 2;
    
    protected int getResolveMode(String base, int scheme) {
        switch (scheme) {
            // Keyed on scheme length first, then names are compared case-insensitively. ftp, file,
            // http, https and about merge paths. javascript and ecmascript replace. All others go
            // through java.net.URL.
            case 3 :
                if ( "ftp".regionMatches(true, 0, base, 0, 3   )) {
                    return SLASH_URL_RESOLVE;
                }
                break;
            case 4 :
                switch (base.charAt(0)) {
                    case 'f':
                    case 'F':
                        if ("file".regionMatches(true, 0, base, 0, 4)) {
                            return SLASH_URL_RESOLVE;
                        }
                        break;
                    case 'h':
                    case 'H':
                        if (  "http".regionMatches(true, 0, base, 0, 4)) {
                            return SLASH_URL_RESOLVE;
                        }
                        break;
                }
                break;
            case 5 :
                switch(base.charAt(0)) {
                    case 'h':
                    case 'H':
                            if ("https".regionMatches(true, 0, base, 0, 5)) {
                                return SLASH_URL_RESOLVE;
                            }
                        break;
                    case 'a':
                    case 'A':
                            if (  "about".regionMatches(true, 0, base, 0, 5)) {
                                return SLASH_URL_RESOLVE;
                            }
                        break;
                }
                break;
            case 10:
                switch (base.charAt(0)) {
                    case 'j':
                    case 'J':
                        if ("javascript".regionMatches(true, 0, base, 0, 10)) {
                            return REPLACE_URL_RESOLVE;
                        }
                        break;
                    case 'e':
                    case 'E':
                        if ("ecmascript".regionMatches(true, 0, base, 0, 10)) {
                            return REPLACE_URL_RESOLVE;
                        }
                        break;
                }
                break;
        }
        return JAVA_URL_RESOLVE;
    }

    /**
     * Default algorithm applied when resolving URLs
     */
    public String resolve(String base, String src) {
        if (src == null) Debug.bug();        
        String result;
        if (base == null) {
            result = src;
        } else if (findSchemeEnd(src) >= 0) {
            // src is absolute URL
            result = src;
        } else if (src.length() == 0 || src.charAt(0) == '#') {
            // if src is empty or anchor then just concat strings
            int pund = base.indexOf('#');            
            if (pund < 0) {
                result = base + src;
            } else {
                result = base.substring(0, pund) + src;
            }
        } else {
            int scheme = findSchemeEnd(base); 
            if (scheme < 0) {
                // base does not define URL
                result = src;
            } else {
                switch (getResolveMode(base, scheme)) {
                    case SLASH_URL_RESOLVE:
                        result = mergePath(base, scheme, src);
                        break;
                    case REPLACE_URL_RESOLVE:
                        int srcLength = src.length();
                        char[] buffer = new char[scheme + 1 + srcLength];
                        base.getChars(0, scheme + 1, buffer, 0);
                        src.getChars(0, srcLength, buffer, scheme + 1);
                        result = new String(buffer);
                        break;
                    case JAVA_URL_RESOLVE:
                        result = resolveAgainstUrl(base, src);
                        break;
                    default:
                        Debug.bug();
                        result = null;
                }
            }
        }
        return result;
    }

}
