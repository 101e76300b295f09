/*
 * Exposes a link-like element's href to scripts as separate URL parts. Scripts read and write
 * properties by name through getDynamicValue and setDynamicValue. These map the name to an id with
 * nameToId, then dispatch to getById or setById, and pass unknown names on to DElement. Each read
 * resolves the href attribute against the document and splits it with the pilot's UrlMaster,
 * giving an empty string for a missing part; only href can be written.
 */
package ice.pilots.html4;

import ice.storm.DynEnv;
import ice.storm.UrlMaster;
import ice.dombase.HTML;

public class DHrefElement extends DElement {
    /**
     * Property ids are all positive, because nameToId returns 0 for any name this class leaves to
     * DElement.
     */
    private final static int searchId = 8;
    private final static int protocolId = 7;
    private final static int portId = 6;
    private final static int pathnameId = 5;
    private final static int hrefId = 4;
    private final static int hostId = 2;
    private final static int hostnameId = 3;
    private final static int hashId = 1;

    /**
     * Picks one candidate by name length and a distinguishing character, then confirms the whole
     * name, so a look-alike of the same shape still falls through. For example "port" has length
     * 4, charAt(1) 'o' and charAt(0) 'p', so it gives portId; "hose" takes the same route to
     * "host" but fails equals and yields 0.
     */
    private static int nameToId(String n) {
	int id = 0;
	String match = null;
	switch (n.length()) {
	case 4:
	    char ch = n.charAt(1);
	    switch (ch) {
	    case 'a':
		match = "hash";
		id = hashId;
		break;
	    case 'o':
		switch (n.charAt(0)) {
		case 'h':
		    match = "host";
		    id = hostId;
		    break;
		case 'p':
		    match = "port";
		    id = portId;
		    break;
		}
		break;
	    case 'r':
		match = "href";
		id = hrefId;
		break;
	    }
	    break;
	case 6:
	    match = "search";
	    id = searchId;
	    break;
	case 8:
	    ch = n.charAt(1);
	    switch (ch) {
	    case 'a':
		match = "pathname";
		id = pathnameId;
		break;
	    case 'o':
		match = "hostname";
		id = hostnameId;
		break;
	    case 'r':
		match = "protocol";
		id = protocolId;
		break;
	    }
	}
	if (match != null && (match == n || match.equals(n)))
	    return id;
	return 0;
    }

    /**
     * Only href is writable: the value is converted with env.toStr, stored as the attribute, and 1
     * is returned. Every other id, including the derived URL parts, returns 2 and changes nothing.
     */
    private int setById(int id, Object v, DynEnv env) {
	switch (id) {
	case hrefId:
	    setHref(env.toStr(v));
	    return 1;
	}
	return 2;
    }
    private Object getById(int id, DynEnv env) {
	switch (id) {
	case hrefId:
	    return getHrefRaw();
	case hashId:
	    return getHash();
	case hostId:
	    return getHostWithPort();
	case hostnameId:
	    return getHostName();
	case pathnameId:
	    return getPathName();
	case portId:
	    return getPortString();
	case protocolId:
	    return getProtocolName();
	case searchId:
	    return getSearchPart();
	}
	return null;
    }

    /**
     * A recognised name is handled here and never reaches DElement, so these names shadow any
     * superclass property of the same name.
     */
    public int setDynamicValue(String name, Object value, DynEnv env) {
	int id = nameToId(name);
	if (id < 0) 
	    return 2;
	if (id > 0)
	    return setById(id, value, env);
	return super.setDynamicValue(name, value, env);
    }

    public Object getDynamicValue(String name, DynEnv env) {
	int id = nameToId(name);
	if (id < 0)
	    return env.wrapMethod(this, name);
	if (id > 0)
	    return getById(id, env);
	return super.getDynamicValue(name, env);
    }

    /**
     * Returns the query with its leading '?', cut from the path that UrlMaster reports: a path of
     * "/a/b?x=1" gives "?x=1", and a path without '?' gives an empty string.
     */
    private String getSearchPart() {
	String href = getResolvedHref();
	if (href != null) {
	    UrlMaster urlMaster = getUrlMaster2();
	    String res = urlMaster.getPath(href);
	    if (res != null) {
		int i = res.indexOf('?');
		if (i >= 0)
		    return res.substring(i);
	    }
	}
	return "";
    }

    private String getProtocolName() {
	String href = getResolvedHref();
	if (href != null) {
	    UrlMaster urlMaster = getUrlMaster2();
	    String res = urlMaster.getProtocol(href);
	    if (res != null) {
		return res;
	    }
	}
	return "";
    }

    /**
     * UrlMaster reports a missing port as -1, which becomes an empty string rather than "-1".
     */
    private String getPortString() {
	String href = getResolvedHref();
	if (href != null) {
	    UrlMaster urlMaster = getUrlMaster2();
	    int res = urlMaster.getPort(href);
	    if (res != -1) 
		return Integer.toString(res);
	}
	return "";
    }

    /**
     * Complement of getSearchPart: it cuts the path at the first '?', so "/a/b?x=1" gives "/a/b".
     */
    private String getPathName() {
	String href = getResolvedHref();
	if (href != null) {
	    UrlMaster urlMaster = getUrlMaster2();
	    String res = urlMaster.getPath(href);
	    if (res != null) {
		int i = res.indexOf('?');
		if (i >= 0)
		    res = res.substring(0, i);
		return res;
	    }
	}
	return "";
    }

    private String getHrefRaw() {
	String href = getResolvedHref();
	if (href != null)
	    return href;
	else
	    return "";
    }

    /**
     * Appends the port only when UrlMaster reports one: host "somehost" with port 8080 gives
     * "somehost:8080", and with -1 just "somehost". A null host gives an empty string even if a
     * port is present.
     */
    private String getHostWithPort() {
	String href = getResolvedHref();
	if (href != null) {
	    UrlMaster urlMaster = getUrlMaster2();
	    String host = urlMaster.getHost(href);
	    if (host != null) {
		int port = urlMaster.getPort(href);
		if (port != -1) {
		    host = String.valueOf
			(String.valueOf(new StringBuffer
					(String.valueOf(String.valueOf(host))).
					append(':').append(port)));
		}
		return host;
	    }
	}
	return "";
    }

    private String getHostName() {
	String href = getResolvedHref();
	if (href != null) {
	    UrlMaster urlMaster = getUrlMaster2();
	    String host = urlMaster.getHost(href);
	    if (host != null)
		return host;
	}
	return "";
    }

    /**
     * Searches the whole resolved href instead of asking UrlMaster, and keeps the '#': "/p#top"
     * gives "#top".
     */
    private String getHash() {
	String href = getResolvedHref();
	int s;
	if (href != null && 
	    (s = href.indexOf('#')) >= 0)
	    return href.substring(s);
	return "";
    }

    public String script_toString(DynEnv env) {
	String href = getResolvedHref();
	if (href != null) 
	    return href;
	else
	    return "";
    }

    public void setHref(String v) {
	setAttributeById(HTML.ATTR_HREF, v);
    }
    /**
     * Returns the resolved form rather than the raw attribute, and null when no href is set,
     * whereas the script getters give an empty string.
     */
    public String getHref() {
	return getResolvedHref();
    }

    /**
     * Shared by all getters: null when the attribute is absent, otherwise the value passed through
     * the owning document's resolveUrl.
     */
    private String getResolvedHref() {
	String href = getAttribute(HTML.ATTR_HREF);
	if (href != null) {
	    href = doc.resolveUrl(href);
	}
	return href;
    }

    private UrlMaster getUrlMaster2() {
	return doc.getPilot().getUrlMaster();
    }

    protected DHrefElement(DDocument doc, int type) {
	super(doc, type);
    }
}
