/*
 * Keeps credentials per realm in two tables: realmsByLocation maps a server root (protocol, host,
 * port) to a realm name, and authenticationsByRealm maps a realm name to its Authentication;
 * lookups by URL go through both. extractAuthentication parses a WWW-Authenticate or
 * Proxy-Authenticate header into a Basic or Digest Authentication. It reuses a stored entry for
 * the same realm and server, or creates one, lets listeners supply credentials, and stores it.
 * applyAuthentication only looks entries up for later requests, while the remove, acknowledge and
 * read/write methods maintain or persist both tables.
 */
package ice.net;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class AuthenticationManager {

    /**
     * Set by the static block only when the wrapper class loads and getInstance("MD5") returns
     * without throwing; otherwise it stays false and digest challenges are given up on.
     */
    private static boolean digestAvailable = false;

    static {
	try {
	    // The digest implementation is loaded by name
	    ((MyDigest)Class.forName("ice.net.MessageDigestWrapper").newInstance()).getInstance("MD5");
	    digestAvailable = true;
	} catch(Throwable t) {}
    }

    // Listeners notified of incoming authentications

    private Vector listeners;

    public void removeAllAuthenticationListeners() {
	listeners.removeAllElements();
    }
    public void removeAuthenticationListener(AuthenticationListener al) {
	if(al != null) {
	    listeners.removeElement(al);
	}
    }
    /**
     * Null listeners are ignored; a listener added twice is notified twice, since the Vector keeps
     * duplicates.
     */
    public void addAuthenticationListener(AuthenticationListener al) {
	if(al != null) {
	    listeners.addElement(al);
	}
    }

    // Another hashtable to obtain realm name from location
    private Hashtable realmsByLocation = new Hashtable();
    // Some hashtable to obtain authentication from realm name
    private Hashtable authenticationsByRealm;

    // Return location forming authentication realm
    private static String rootLocation(URL location) {
	URL u = null;
	String file_name;
	int last_slash;
	try {
	    file_name = location.getFile();
	    if(file_name == null) file_name = "/";
	    if("".equals(file_name)) file_name = "/";
	    if(file_name.length() > 1 ) {
		last_slash = file_name.lastIndexOf("/");
		if(last_slash != (file_name.length()-1)) {
		    file_name = file_name.substring(0,last_slash+1);
		}
	    }
	    u = new URL(location.getProtocol(),
		location.getHost(),
		location.getPort(),
		"/");
	} catch(Exception e) {
	}
	return(u.toExternalForm());
    }

    // realmsByLocation is keyed by the root of an authentication's location
    private static String rootLocation(Authentication auth) {
	try {
	    // An Authentication without a location makes new URL throw, so its root is null.
	    return(rootLocation(new URL(auth.getLocation())));
	} catch(Exception e) {
	    return(null);
	}
    }

    /**
     * Must read in the order writeAuthentications wrote: locations first, then realms. Both fields
     * are replaced only after both reads succeed, so any exception leaves the current tables
     * unchanged.
     */
    public synchronized void readAuthentications(ObjectInput stream) {
	    try {
		Hashtable locations = (Hashtable)stream.readObject();
		Hashtable realms = (Hashtable)stream.readObject();
		realmsByLocation = locations;
		authenticationsByRealm = realms;
	    } catch(Exception e) {}
    }
    public synchronized void writeAuthentications(ObjectOutput stream) {
	    try {
		stream.writeObject(realmsByLocation);
		stream.writeObject(authenticationsByRealm);
	    } catch(Exception e) {}

    }

    public void removeBadAuthentication(Authentication bad_auth) {

	if(bad_auth == null) return;

	// Do we want authentication retries a second time?

	if(bad_auth.giveUp() == true) return;

	// Removing both the realm entry and the root entry sends the next challenge from that server
	// down the new-credential path again.
	if(authenticationsByRealm.containsKey(bad_auth.getRealm())) {
	    authenticationsByRealm.remove(bad_auth.getRealm());
	}
	if(realmsByLocation.containsKey(rootLocation(bad_auth))){
	    realmsByLocation.remove(rootLocation(bad_auth));
	}

	return;
    }
    
    public void acknowledgeAuthentication(Authentication auth) {
	if(auth == null) return;
	// Same effect as setAuthentication, but without its checks for a missing location or realm.
	realmsByLocation.put(rootLocation(auth), auth.getRealm());
	authenticationsByRealm.put(auth.getRealm(), auth);
    }

    public synchronized Authentication extractAuthentication(URL location,
	URLConnection connection, String header_lowercase_string) {
	Authentication result = null;
	boolean proxyAuth = false;
	int count = 0;
	// A known server root skips header parsing entirely; only an unknown root parses the
	// challenge.
	if(realmsByLocation.containsKey(rootLocation(location)) == false) {
	    String header = null;
	    if(connection != null) {
		header = connection.getHeaderField("WWW-Authenticate");
	    } else {
		// The caller-supplied header text is used only when there is no connection.
		header = header_lowercase_string;
	    }
	    if((header != null) && (connection != null)){
		String temp = header.toLowerCase();
		// A WWW-Authenticate value without "realm" in any case is replaced by the first header
		// field, of any name, whose value contains "realm".
		if(temp.indexOf("realm",0) == -1) {
		    // Uh oh, there might be other authenticates sent...
		    String scan = "";
		    int counter = 0;
		    // Counts header fields by index until getHeaderField returns null.
		    while(scan != null){
			scan = connection.getHeaderField(counter);
			if(scan != null) counter++;
		    }
		    // Prefer a header containing "realm," if any
		    for(int i=0; i<counter; i++) {
			scan = connection.getHeaderField(i);
			if(scan.toLowerCase().indexOf("realm",0) != -1) {
			    header = scan;
			    i = counter;
			}
		    }
		}
	    }
	    // Proxy-Authenticate is read only when no WWW-Authenticate was found; finding any value
	    // marks the result as proxy authentication.
	    if((header == null) && (connection != null)) {
		header = connection.getHeaderField("proxy-authenticate");
		if(header != null){
		    // A value of just NTLM is replaced by the first later Proxy-Authenticate field with
		    // another scheme; if there is none, the header stays NTLM.
		    if("NTLM".equalsIgnoreCase(header)) {
			String scan = "";
			int counter = 0;
			while(scan != null){
			    scan = connection.getHeaderField(counter);
			    if(scan != null) counter++;
			}
			for(int i=0; i<counter; i++) {
			    String key = connection.getHeaderFieldKey(i);
			    if("proxy-authenticate".equalsIgnoreCase(key)) {
				scan = connection.getHeaderField(i);
				if(!("NTLM".equalsIgnoreCase(scan))) {
				    header=scan;
				    break;
				}
			    }
			}
		    }
		    proxyAuth = true;
		}
	    }
	    // Define the authentication
	    String nonce = null;
	    int type = 0; //0=basic,1=digest
	    if(header == null) return(null);
	    String temp = header.toLowerCase();
	    // Any "basic" in the header selects Basic; everything else counts as Digest and gets a
	    // nonce, e.g. Digest realm="x", nonce="abc" gives nonce abc.
	    int basic_index = temp.indexOf("basic");
	    if(basic_index == -1) {
		// This is a Digest
		type = 1;
		int nonce_index = header.indexOf("nonce");
		if(nonce_index > 0) {
		    int begin = header.indexOf("\"",nonce_index);
		    int end = header.indexOf("\"",begin+1);
		    try {
			nonce = new String(header.substring(begin+1,end));
		    } catch(Throwable t) {}
		}
	    }
	    // The realm is the first quoted text after the first "realm", e.g. Basic realm="Intranet"
	    // gives Intranet. Without "realm", realm_index stays -1, indexOf treats that as 0, and the
	    // first quoted text in the header is used.
	    int realm_index = temp.indexOf("realm", count);
	    if(realm_index != -1) {
		realm_index += "realm".length();
	    }
	    String realm = null;
	    int begin = header.indexOf("\"",realm_index);
	    int end = header.indexOf("\"",begin+1);
	    if(begin == -1 || end == -1) return(null);
	    realm = header.substring(begin+1,end);

	    // Reuse a known authentication for this realm on the same server
	    result = (Authentication)authenticationsByRealm.get(realm);

	    if(result != null && sameRoot(result, location)) {
		return(result);
	    }

	    result = new Authentication(location);

	    result.setIsProxyAuth(proxyAuth);

	    // Listeners see the new Authentication before it is stored and can set its user name and
	    // password; a digest challenge without MD5 support skips them.
	    result.setDigestEnabled(digestAvailable);
	    result.setRealm(realm);
	    result.setType(type);

	    if(type != 1 || digestAvailable) {
		AuthenticationEvent ae = new AuthenticationEvent(
		    AuthenticationEvent.UNKNOWN_INCOMING,
		    result,
		    this);
		int protocol_counter = listeners.size();
		for(int i=0; i<protocol_counter; i++) {
		    AuthenticationListener al = (AuthenticationListener)
			listeners.elementAt(i);
		    al.onAuthenticationEvent(ae);
		}
	    }

	    // Give-up makes removeBadAuthentication keep this entry, so an unsupported digest
	    // challenge is not retried.
	    if(type == 1 && !digestAvailable) result.setGiveUp(true);

	    if(type == 1) {
		result.setNonce(nonce);
		if(connection != null) {
		    // Should be "GET" or "PUT"
		    String method = null;
    		// The cast needs an HttpURLConnection; the method and nonce feed the digest response
    		// that Authentication builds.
    		method = ((java.net.HttpURLConnection)connection).
			getRequestMethod();
		    result.setMethod(method);
		}
	    }
	    // set authentication by realm and vice versa
	    realmsByLocation.put(rootLocation(location),result.getRealm());
	    // Both tables are updated after the listeners have run, so applyAuthentication finds this
	    // entry for later requests to the same server.
	    authenticationsByRealm.put(result.getRealm(),result);
	} else {
	    String realm = null;
	    realm = (String)realmsByLocation.get(rootLocation(location));
	    result = (Authentication)authenticationsByRealm.get(realm);
	    // A root mapped to a realm that now belongs to another server, or whose Authentication was
	    // removed, yields null.
	    if(result != null && !sameRoot(result, location)) {
		result = null;
	    }
	}
	if(result != null) {
	    return(result);
	}
	return(null);
    }

    public synchronized Authentication extractAuthentication(URL location,
	URLConnection connection) {
	// With no header text, the headers come only from the connection.
	return(extractAuthentication(location, connection, null));
    }

    public synchronized Authentication applyAuthentication(URL location,
	URLConnection connection) {
	// Lookup only: no header parsing, no listeners and nothing stored; the result depends only on
	// the location's server root.
	String realm = null;
	Authentication result = null;
	realm = (String)realmsByLocation.get(rootLocation(location));
	if(realm != null) {
	    result = (Authentication)authenticationsByRealm.get(realm);
	}
	if(result != null && sameRoot(result, location)) {
	    return(result);
	}
	return(null);
    }

    // True if the authentication belongs to the server of the location
    private static boolean sameRoot(Authentication auth, URL location) {
	String authLocation = auth.getLocation();
	if(authLocation == null || location == null) return(false);
	try {
	    return(rootLocation(new URL(authLocation)).equals(rootLocation(location)));
	} catch(Exception e) {
	    return(false);
	}
    }

    public Authentication getAuthentication(String realm) {
	return((Authentication)authenticationsByRealm.get(realm));
    }

    /**
     * Removes only the realm entry; the root mapping stays, so URL lookups find the realm name but
     * no Authentication and return null.
     */
    public void removeAuthentication(String realm) {
	authenticationsByRealm.remove(realm);
    }

    public synchronized void removeAuthentication(Authentication a) {
	if(a == null) return;
	authenticationsByRealm.remove(a.getRealm());
	realmsByLocation.remove(rootLocation(a));
    }

    public void setAuthentication(Authentication a) {
	if(a == null) return;
	// Both the location and the realm are needed as keys, so entries missing either are ignored.
	if((a.getLocation() == null) || (a.getRealm() == null)) return;
	realmsByLocation.put(rootLocation(a), a.getRealm());
	authenticationsByRealm.put(a.getRealm(), a);
    }

    public Authentication[] getAllAuthentications() {
	Authentication[] result = new Authentication
	[authenticationsByRealm.size()];
	int count = 0;
	Enumeration enum_ = authenticationsByRealm.elements();
	// Entries come in the Hashtable's enumeration order, not insertion order.
	while(enum_.hasMoreElements() && count < result.length) {
	    result[count] = (Authentication)enum_.nextElement();
	    {
		count++;
	    }
	}
	return(result);
    }

    public Enumeration elements() {
	return(authenticationsByRealm.elements());
    }

    public void removeAllAuthentications() {
	realmsByLocation.clear();
	authenticationsByRealm.clear();
    }

    public AuthenticationManager() {
	// realmsByLocation is initialised at its declaration; the constructor creates only the realm
	// table and the listener list.
	authenticationsByRealm = new Hashtable();
	listeners = new Vector();
    }
}
