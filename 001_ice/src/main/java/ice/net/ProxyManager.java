/*
 * Decides which proxy, if any, a host is reached through. whatProxy returns null while proxy use
 * is off or the host is on a no-proxy list, otherwise tries a per-domain proxy and then the global
 * proxy for the protocol. The four tables are filled from system properties by loadSystemProxies,
 * by the setters, or from a stream by readProxies.
 */
package ice.net;

import ice.debug.Debug;
import ice.util.Defs;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

public class ProxyManager {
    private static Hashtable proxyTable = new Hashtable();
    private static Proxy defaultProxy;

    /**
     * Domain suffixes exempt from proxying, lowercased and stored without the "*." prefix; each
     * value equals its key.
     */
    private Hashtable noProxyDomains;
    /**
     * Exact host names exempt from proxying; each value equals its key.
     */
    private Hashtable noProxyHosts;
    /**
     * Keys are the protocol glued to the domain with no separator, for example "httpexample.com".
     */
    private Hashtable proxiesByDomain;
    /**
     * At most one proxy per protocol name, used when no per-domain entry matches.
     */
    private Hashtable globalProxies;
    /**
     * While false, whatProxy returns null for every host.
     */
    private boolean proxyUse;
    /**
     * Read by loadSystemProxies for its debugProxy flag, so it must be non-null before that method
     * runs.
     */
    private HttpSession session = null;

    public Proxy whatProxy(String host, String protocol) {
	// Do we want to try the noproxy lists ?
	if ( !proxyUse || isNoProxy(host) )
	    return null;

	// try and get a domain specific proxy
	Proxy p = getProxyForDomain(host, protocol);
	// Reached only when no suffix of the host has a per-domain entry for this protocol.
	if ( p == null ) {
	    p = (Proxy)globalProxies.get(protocol);
	}
	return p;

    }

    public Proxy whatProxy(String host) {
	// Do we want to try the noproxy lists ?
	if ( !proxyUse || isNoProxy(host) ) {
	    return null;
	} else {
	    return whatProxy(host, "http");

	}

    }

   /**
    * Reads the tables in the order writeProxies writes them; any exception is swallowed, so tables
    * read before the failure stay replaced and the rest keep their old contents.
    */
   public synchronized void readProxies(ObjectInput in) {
        try {
            proxiesByDomain = (Hashtable)in.readObject();
            noProxyHosts    = (Hashtable)in.readObject();
            noProxyDomains  = (Hashtable)in.readObject();
            globalProxies   = (Hashtable)in.readObject();
        } catch(Exception e) {
        }
    }

    /**
     * Any stream failure is rethrown unchecked.
     */
    public synchronized void writeProxies(ObjectOutput out) {
	try {
            out.writeObject(proxiesByDomain);
            out.writeObject(noProxyHosts);
            out.writeObject(noProxyDomains);
            out.writeObject(globalProxies);
        } catch(Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The host is looked up as given, while the setNoProxy methods store lowercase keys.
     */
    public boolean isNoProxy(String host) {

        if ((String)noProxyHosts.get(host) != null) return true;
        if ((String)noProxyDomains.get(host) != null) return true;

	// For "a.b.example.com" the loop below tries "a.b.example.com", "b.example.com", "example.com"
	// and "com" against the domain table.
	StringTokenizer st = new StringTokenizer(host, ".");
	Vector chunks = new Vector();

	while (st.hasMoreTokens()) {
	    String el = st.nextToken();
	    chunks.addElement(el);
	}

	while (chunks.size() > 0) {
	    // Paste 'em back together
	    StringBuffer sb = new StringBuffer();
	    for (int i=0; i<chunks.size(); i++) {
		String el = (String)chunks.elementAt(i);
		sb.append(el);
		if (i + 1 < chunks.size()) sb.append(".");
	    }
	    // Is it found in the table ?
	    String domainName = sb.toString();
	    String ret = (String)noProxyDomains.get(domainName);

	    if (ret == null) {
		// Check next subdomain
		chunks.removeElementAt(0);
	    } else {
		chunks.removeAllElements();
		return true;
	    }
	}
	return false;
    }

    /**
     * Domains get "*." back in front, so each entry can be passed to setNoProxy(String) again.
     */
    public String[] getNoProxy() {
	String[] strings =
	    new String[noProxyHosts.size() + noProxyDomains.size()];
	Enumeration eh = noProxyHosts.elements();
	Enumeration ed = noProxyDomains.elements();
	int i=0;
	while (eh.hasMoreElements()) {
	    strings[i++] = (String)eh.nextElement();
	}
	while (ed.hasMoreElements()) {
	    strings[i++] = "*." + (String)ed.nextElement();
	}
	return strings;
    }

    /**
     * Replaces only the host list; domain exemptions stay, and every entry is taken as a host even
     * if it holds "*".
     */
    public synchronized void setNoProxy(String[] noProxy) {
        noProxyHosts.clear();
	for (int i=0; i<noProxy.length; i++) {
	    noProxyHosts.put(noProxy[i].toLowerCase(), noProxy[i].toLowerCase());
	}
    }

    public void setNoProxy(String s) {
	if (s == null) return;

	// Any "*" marks a domain pattern and the first two characters are dropped, so "*.example.com"
	// is stored as "example.com".
	if (s.indexOf("*") != -1) {
	    s = s.substring(2);
            // Hashtable.contains tests values, which equal the keys here, so this skips names
            // already listed.
            if (!noProxyDomains.contains(s.toLowerCase()))
                noProxyDomains.put(s.toLowerCase(), s.toLowerCase());
	} else {
            if (!noProxyHosts.contains(s.toLowerCase()))
                noProxyHosts.put(s.toLowerCase(), s.toLowerCase());
	}
    }

    /**
     * The keys carry the protocol prefix described for proxiesByDomain.
     */
    public Enumeration elements() {
	if (proxiesByDomain != null) {
	    return proxiesByDomain.keys();
	} else {
	    return null;
	}
    }

    public String[] getAllProxyDomainsByProtocol(String protocol) {
	int len = proxiesByDomain.size();
	// An empty table gives null, not an empty array.
	if (len == 0) return null;
        Vector returnDomains = new Vector();

	Enumeration e = proxiesByDomain.keys();
	for(int i = 0;i< len;i++){
            String thisKey = (String)e.nextElement();
                if(thisKey.startsWith(protocol))
                        returnDomains.addElement(thisKey.substring(protocol.length()));


        }

        String[] strings =
            new String[returnDomains.size()];
        returnDomains.copyInto(strings);
        return strings;

    }


    /**
     * One slot per domain key, so a proxy serving several domains appears several times.
     */
    public Proxy[] getAllProxies() {
	int len = proxiesByDomain.size();
	if (len == 0) return null;
	Proxy[] proxies = new Proxy[len];
	Enumeration e = proxiesByDomain.keys();
	for (int i=0; i<len; i++) {
	    proxies[i] = (Proxy)proxiesByDomain.get(e.nextElement());
	}
	return proxies;
    }

    /**
     * Unlike setProxyDomain, the key is not lowercased.
     */
    public void setProxyForDomain(String domain, Proxy proxy) {
	proxiesByDomain.put(proxy.getProtocol() + domain, proxy);
    }

    public Proxy getProxyForDomain(String domain) {
        return getProxyForDomain(domain, "http");
    }

    public Proxy getProxyForDomain(String domain, String protocol) {

	Proxy p = (Proxy)proxiesByDomain.get(protocol + domain);
        if (p != null) return p;

	StringTokenizer st = new StringTokenizer(domain, ".");
	Vector chunks = new Vector();

	while (st.hasMoreTokens()) {
	    String el = st.nextToken();
	    chunks.addElement(el);
	}

	while (chunks.size() > 0) {
	    // Paste 'em back together
	    StringBuffer sb = new StringBuffer(protocol);
	    for (int i=0; i<chunks.size(); i++) {
		String el = (String)chunks.elementAt(i);
		sb.append(el);
		if (i + 1 < chunks.size()) sb.append(".");
	    }
	    // Is it found in the table ?
	    String domainName = sb.toString();
	    Proxy ret = (Proxy)proxiesByDomain.get(domainName);

	    if (ret == null) {
		// Check next subdomain
		chunks.removeElementAt(0);
	    } else {
		chunks.removeAllElements();
		return ret;
	    }
	}
	return null;
    }


    /**
     * Matches by identity, not equals. Keys starting with "https" lose five characters and all
     * others lose four, each result also printed to standard output; null when the proxy serves no
     * domain.
     */
    public String[] getDomainsForProxy(Proxy p){
        Vector allDomains = new Vector();
        Enumeration e = proxiesByDomain.keys();
        while(e.hasMoreElements()){
           String dom = (String)e.nextElement();
           if (proxiesByDomain.get(dom) == p)  allDomains.addElement(dom);

        }
        if (allDomains.size() == 0) return null;

        String[] strings = new String[allDomains.size()];

        for(int i = 0;i< allDomains.size();i++){
            String st = (String)allDomains.elementAt(i);
            String dom;
            if(st.startsWith("https")){
                dom = st.substring(5);
                System.out.println(dom);
            }else{
                dom = st.substring(4);
                System.out.println(dom);
            }

            strings[i] = dom;
        }

        return strings;

    }

    public Proxy getProxy(String domName) {
	return getProxyForDomain(domName);
    }

    /**
     * Matches by identity and removes every protocol entry that holds this proxy.
     */
    public void removeGlobalProxy(Proxy p) {
	Enumeration e = globalProxies.keys();
	while (e.hasMoreElements()) {
	    String k = (String)e.nextElement();
	    Proxy labs = (Proxy)globalProxies.get(k);
	    if (labs == p) {
		globalProxies.remove(k);
	    }
	}
    }

    /**
     * Only the domain is lowercased; the protocol must already match the stored prefix.
     */
    public void removeProxy(String domain, String protocol) {
	proxiesByDomain.remove(protocol + domain.toLowerCase());
    }

    public void removeProxy(String domain) {
	removeProxy(domain, "http");
    }


    public void setProxyDomain(String domain, Proxy p) {
        proxiesByDomain.put((p.getProtocol().toLowerCase() + domain.toLowerCase()), p);
    }

    /**
     * Order follows the table's enumeration, not insertion.
     */
    public Proxy[] getAllGlobalProxies() {
	Proxy[] proxies = new Proxy[globalProxies.size()];
	Enumeration e = globalProxies.elements();
	int count = 0;
	while (e.hasMoreElements()) {
	    proxies[count++] = (Proxy)e.nextElement();
	}
	return proxies;
    }

    public Proxy getGlobalProxy(String protocol) {
	return (Proxy)globalProxies.get(protocol);
    }

    public Proxy getGlobalProxy() {
	return getGlobalProxy("http");
    }

    /**
     * A proxy replaces any global proxy of the same protocol; null is ignored.
     */
    public void setGlobalProxy(Proxy proxy) {
	if (proxy != null) {
	    globalProxies.put(proxy.getProtocol(), proxy);
	}
    }

    /**
     * Leaves the no-proxy lists and proxyUse unchanged.
     */
    public void removeAllProxies() {
	proxiesByDomain.clear();
	globalProxies.clear();
    }

    public void setProxyUse(boolean val) {
	proxyUse = val;
    }

    public boolean getProxyUse() {
	return proxyUse;
    }
    public void rereadProperties(){
       loadSystemProxies();
    }

    private void loadSystemProxies(){
        String proxy =  Defs.sysProperty("http.proxyHost");
	int port = Defs.sysPropertyInt("http.proxyPort", 80);
     	// An empty host property counts as absent; both ports default to 80.
     	if ("".equals(proxy))  proxy = null;
        if (proxy != null) {
            Proxy p = new Proxy(proxy, port, "http");
            setGlobalProxy(p);
            setProxyUse(true);
            if (session.debugProxy)
                Debug.trace("http.proxyHost is " + proxy + " http.proxyPort is " + port);
        }
        // HTTPS proxy stuff
        proxy =  Defs.sysProperty("https.proxyHost");
        port = Defs.sysPropertyInt("https.proxyPort", 80);
        if ("".equals(proxy))  proxy = null;
        if (proxy != null) {
          // The HTTPS proxy is built with the extra true flag, unlike the HTTP one.
          Proxy p = new Proxy(proxy, port, "https", true); // Ssl
           setGlobalProxy(p);
           setProxyUse(true);
          if (session.debugProxy)
              Debug.trace("https.proxyHost is " + proxy + " https.proxyPort is " + port);
        }
        // Check if nonproxyhosts is setted
        String nonproxyhosts = Defs.sysProperty("http.nonproxyhosts");
        if (nonproxyhosts != null) {
            if (session.debugProxy) Debug.trace("Nonproxyhosts is sat: " + nonproxyhosts);
            // Tokens split on "|" go through setNoProxy(String), so "*.example.com" becomes a
            // domain exemption.
            StringTokenizer st = new StringTokenizer(nonproxyhosts, "|");

            while (st.hasMoreTokens()) {
                String tok = st.nextToken();
                if (session.debugProxy) Debug.trace("Nonproxyhosts token to parse is " + tok);

                setNoProxy(tok);
            }
        }

        String setupString =  Defs.sysProperty("ice.net.proxydomains");
        if(setupString != null){
            // Proxy use is switched on whenever the property exists, even if none of its entries
            // parse.
            setProxyUse(true);
            // Groups of four tokens split on ':' or ';': "http:example.com:proxy.example.com:8080"
            // stores key "httpexample.com" for proxy.example.com port 8080. A missing token or a
            // bad port ends parsing and keeps entries already stored.
            StringTokenizer st = new StringTokenizer(setupString, ":;");
            try{
                while(st.hasMoreTokens()){
                    String protocol =st.nextToken();
                    String domain = st.nextToken();
                    proxy = st.nextToken();
                    port = Integer.parseInt(st.nextToken());
                    Proxy p = new Proxy(proxy, port, protocol);
                    proxiesByDomain.put(protocol + domain, p);
                }
            }catch(NoSuchElementException nse){
            }catch(NumberFormatException nfe){}
        }
    }

    public ProxyManager() {
	globalProxies = new Hashtable();
	proxiesByDomain = new Hashtable();
	noProxyHosts = new Hashtable();
	noProxyDomains = new Hashtable();
         // The tables and session are set before loadSystemProxies, which fills the tables and
         // reads session.debugProxy.
         session = HttpSession.getDefaultSession();
        loadSystemProxies();
    }

    /**
     * System properties are not read here; proxy use stays false until setProxyUse or
     * rereadProperties turns it on.
     */
    public ProxyManager(HttpSession createdSession) {
	globalProxies = new Hashtable();
	proxiesByDomain = new Hashtable();
	noProxyHosts = new Hashtable();
	noProxyDomains = new Hashtable();
         this.session = createdSession;

    }

}
