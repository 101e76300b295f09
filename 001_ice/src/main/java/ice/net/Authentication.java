package ice.net;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.net.URL;

/**
 *  Holds the information of one authentication.
 */

public class Authentication implements Serializable {

    private boolean proxyAuth;

    private boolean confirmed;

    // The location and realm name of authenticated directory
    private URL location = null;
    private String realm = null;

    // Required information for authentication
    private String userName = null;	// caller authentication name
    private String password = null;	// caller authentication password
    // Don't serialize that
    private transient boolean digestEnabled = true;

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
	in.defaultReadObject();
	digestEnabled = true;
    }

    public String toString() {
	return(new String("Authentication "+realm+" "+location+" "+userName));
    }

    public void setPassword(String password) {
	this.password = password;
    }
    public void setUserName(String username) {
	userName = username;
    }

    // Internal for managing authentication
    private String nonce = null;		// Digest MD5 parameter
    private String method = null;	// Connection method such as "GET" or "PUT"
    private int authType;		// Authentication type: 0 = "Basic", 1 = "Digest"

    // Called from AuthenticationManager
    protected void setNonce(String nonce) {
	this.nonce = nonce;
    }
    protected void setType(int type) {
	if(type > 1) type = 0;
	if(type < 0) type = 0;
	authType = type;
    }
    public void setMethod(String method) {
	this.method = method;
    }
    public void setRealm(String realm) {
	this.realm = realm;
    }
    // Called for each request: the digest answers its URI and method
    protected void setRequest(URL location, String method) {
	this.location = location;
	this.method = method;
    }

    // If true, caller software give up
    private boolean giveUp = false;

    public void setGiveUp(boolean giveup) {
	this.giveUp = giveup;
    }
    public boolean giveUp() {
	return(giveUp);
    }

    // Accessors for the digest parameters
    protected String getMethod() {
	return(method);
    }
    protected String getNonce() {
	if(nonce == null) return("");
	return(nonce);
    }

    // Accessors - called from caller software
    public String getPassword() {
	return(password);
    }
    public String getUserName() {
	return(userName);
    }
    public String getRealm() {
	return(realm);
    }
    public String getLocation() {
	if(location == null) return(null);
	return(location.toString());
    }
    public String getType() {
	if(authType == 0) return("Basic");
	else return("Digest");
    }
    
    // Extract string between "<" and ">"
    private String extractBracketed(String str) {
	int openAngle = str.indexOf("<");
	int closeAngle = str.indexOf(">");
	return(str.substring(openAngle+1,closeAngle));
    }

    // Return authentication string
    public String getAuthString() {
	if(authType == 0) { // "Basic"
	    return("Basic ".concat(String.valueOf(Base64Encoder.encode(userName+":"+password))));
	}
	if(digestEnabled == false) return("Digest disabled");	
	// "Digest"
	
	String a1 = new String(userName+":"+realm+":"+password);
	String a2 = new String(method+":"+location.getFile());
	
	// Create MD5 message digest object
	MyDigest dig1 = null;
	MyDigest dig2 = null;
	MyDigest rig = null;
	try {
		// The digest implementation is loaded by name
		Class c = Class.forName("ice.net.MessageDigestWrapper");
		Object o1 = c.newInstance();
		Object o2 = c.newInstance();
		Object o3 = c.newInstance();
		dig1 = (MyDigest)o1;
		dig2 = (MyDigest)o2;
		rig = (MyDigest)o3;

		dig1 = dig1.getInstance("MD5");
		dig2 = dig2.getInstance("MD5");
		rig = rig.getInstance("MD5");
	} catch(Throwable t) {
		throw new RuntimeException("MD5 digest implementation unavailable", t);
	}

	dig1.update(a1.getBytes());
	dig2.update(a2.getBytes());
	
	// Compute MD5 message digest
	dig1.digest();
	dig2.digest();

	String prelim1 = dig1.toString();
	String prelim2 = dig2.toString();
	prelim1 = extractBracketed(prelim1);
	prelim2 = extractBracketed(prelim2);

	// Create MD5 response
	rig.update(new String(prelim1+":"+nonce+":"+prelim2).getBytes());
	rig.digest();

	String finale = rig.toString();
	
	// Keep only the text between the angle brackets
	String finishe;
	finishe = extractBracketed(finale);
	
	return(new String("Digest realm=\"" + realm +"\"" +
	  ",username=\"" + userName +"\"" +
	  ",uri=\"" + location.getFile() +"\"" +
	  ",nonce=\"" + nonce +"\"" +
	  ",response=\"" + finishe +"\""));
    
    }

    public boolean isProxyAuth() {
	return(proxyAuth);
    }
    public void setIsProxyAuth(boolean pa) {
	proxyAuth = pa;
    }

    public void setConfirmed(boolean c) {
	confirmed = c;
    }
    public boolean isConfirmed() {
	return(confirmed);
    }

    protected void setDigestEnabled(boolean e) {
	digestEnabled = e;
    }

    public Authentication(URL authenticated_location) {
	location = authenticated_location;
    }
}
