package ice.net;

import ice.util.ParseDate;

import java.io.Serializable;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

/**
   This is the HTTP Cookie class.  Cookies are used to maintain simple persistent
   state in Web Servers and Browsers.
*/

public class Cookie implements Serializable {
  private long lastUsedTime;
  private int size = 0;
  String version;
  Date expires;
  boolean secure ;
  String path ;
  int maxAge;
  String domain ;
  String comment ;
  String value;
  String name ;

    /**
     * This method sets the max-age entity for the cookie.
     */
    public void setMaxAge(int seconds) {
		maxAge = seconds ;
    }

    /**
     * This method gets the max-age value for the cookie.
     */
    public int getMaxAge() {
		return maxAge ;
    }

    /**
     * This method sets the version cookie to the specified value.
     */
    public void setVersion(String v) {
		this.version = v ;
    }

    /**
     * This method gets the version of the cookie.
     */
    public String getVersion() {
		return version;
    }

    /**
     * This method sets the comment associated with the cookie to the specified
     * value.
     */
    public void setComment(String s) {
		this.comment = s ;
    }

    /**
     * This method gets the current comment associated with the cookie.  If this
     * value is NULL, it was not set by the server.
     */
    public String getComment() {
		return this.comment ;
    }

    /**
     * This method sets the boolean value indicating whether the cookie is secure
     * or not.
     */
    public void setSecure(boolean secure) {
		this.secure = secure ;
    }

    /**
     * This method returns the boolean value indicating whether the cookie is
     * secure.
     */
    public boolean getSecure() {
	return this.secure ;
    }

    /**
     * This method sets the Domain entity of the cookie.
     */
    public void setDomain(String id) {
	this.domain = id ;
    }

    /**
     * This method returns the domain of this cookie.  If this value was not set
     * by the server, its value is the hostname of the server.
     */
    public String getDomain() {
	return this.domain ;
    }

    /**
     * This method sets the path attribute of the cookie as received from the
     * server.  The default value is the directory of the requested URL.
     */
    public void setPath(String s) {
		this.path = s ;
    }

    /**
     * This method returns the path attribute of the cookie.
     */
    public String getPath() {
		return this.path ;
    }

    /**
     * This method sets the String value of the Cookie.  An example is 
     * Set-Cookie: <Name>=<Value>, where the Name is the identifier and
     * Value is the value.
     */
    public void setValue(String id) {
		this.value = id ;
    }

    /**
     * This method returns the String value of the cookie, as returned by the
     * server.
     */
    public String getValue() {
		return this.value ; 
    }

    /**
     * This method sets the name attribute of the cookie.  
     */
    public void setName(String id) {
		this.name = id ;
    }

    /**
     * This method returns the name of the cookie.
     */
    public String getName() {
		return this.name ;
    }

    /**
     * Sets the expiration date and time to the specified value (a java Date object).
     */
    public void setExpirationDate(Date id) {
		this.expires = id ;
    }

    /**
     * Returns a copy of the Expiration Date of this Cookie.
     */
    public Date expirationDate() { 
		return (this.expires == null) ? null : new Date(this.expires.getTime());
    }

    /**
     * Returns the size of the Cookie String as received from the server.
     */
    public int size() { 
		return size; 
    }

    /**
     * Returns the Last Time the Cookie was used
     */
    public long lastUsed() { 
    return this.lastUsedTime;
    }

    /**
     * Uses up the cookie by setting the lastUsedTime to the current time
     * and returns its name=value pair.
     * This function is called when a Cookie is sent to the server.
     */
    public String use() { 
    this.lastUsedTime = System.currentTimeMillis() ;
	String str = this.name + "=" + this.value ;
    return str;
    }

    /**
     * IsSessionCookie Returns if the cookie is a session cookie and expires when
     * the users session expires
     */
    public boolean isSessionCookie() { 
		return this.expires == null ;
    }

    /**
     * Am I Expired?
     */
    public boolean isExpired() {
		boolean res = false;
		if (this.expires != null) {
			res = (this.expires.before(new Date()));
		}
		return res ;
    }

    /*
     * Sets the internal size value of the cookie.
     */
    private void setSize(int n) {
		this.size = n;
    }

    /*
     * This method parses a Set-Cookie header value and returns a cookie, or
     * null if no name and value were found.  Domain and path default to the
     * host and directory of the URL.
     */
    public static Cookie parseFromString(URL u, String string) {
        Cookie  cookie = new Cookie(u);
 	    StringTokenizer tok = new StringTokenizer (string, ";", false);
	    while (tok.hasMoreTokens()) {
	        String pair = tok.nextToken() ;
	        String name, value ;
	        int index ;
            if ((index = pair.indexOf('=')) > 0) {
		   	    name = pair.substring(0, index) ;
	   	        value = pair.substring(index+1) ;
	        } else {
		        name = pair ;
		        value = "" ;
	        }

		    name = name.trim() ;
		    value = value.trim() ;

	        if (name.equalsIgnoreCase("comment"))
		 	    cookie.comment = value ;
	        else if (name.equalsIgnoreCase("domain"))
			    cookie.domain = value ;
	        else if (name.equalsIgnoreCase("path"))
			    cookie.path = value ;
	        else if (name.equalsIgnoreCase("version"))
			    cookie.version = value ;
	        else if (name.equalsIgnoreCase("expires")) 
			    cookie.expires = ParseDate.parseDate(value) ;
	        else if (name.equalsIgnoreCase("secure")) 
			    cookie.secure = true ;
	        else if (name.equalsIgnoreCase("max-age")) {
			    try {
			        cookie.maxAge = Integer.parseInt (value) ;
			    } catch (NumberFormatException e) {
			        continue ;
			    }
			    Calendar.getInstance () ;

				// max-age is given in seconds
				long when = System.currentTimeMillis() + cookie.maxAge * 1000L ;

			    cookie.expires = new Date(when) ;
	        } else if (cookie.name == null) {	
			    cookie.name = name ;
			    cookie.value = value ;
			}
	    }

	   if ((cookie.name == null) || (cookie.value == null)) {
	     cookie = null ;
	   }

       	   if (cookie != null) {
	     cookie.setSize (string.length()) ;
       	   }

	   return cookie;
	}

    public String toString() {
        StringBuffer sb = new StringBuffer("Cookie: ") ;
            sb.append(name).append("=").append(value) ;
            sb.append("; Comment=").append(comment) ;
            sb.append("; Domain=").append(domain) ;
            sb.append("; Max-Age=").append(maxAge) ;
            sb.append("; Path=").append(path) ;
            sb.append(("; Version=")).append(version) ;
            sb.append("; Secure=").append(secure) ;
        return sb.toString() ;
    }

    public Cookie(String name, String value, String comment, String domain, int maxAge, String path, boolean secure, Date expires, String version) {
        this.name = name ;
        this.value = value ;
        this.comment = comment; 
        this.domain = domain;
        this.maxAge = maxAge;
        this.path = path;
        this.secure = secure;
        this.expires = expires; 
        this.version = version;
    }

    /**
     * Package level constructor only
     */
    Cookie(URL url) {
        this.version = null;
        this.comment = null;
        this.value = null;
        this.name = null;
        this.maxAge = 0;
        this.secure = false;
        this.expires = null;
        this.domain = url.getHost() ;
        this.path = url.getPath().length() == 0 ? "/" : url.getPath() ;
        if (!path.endsWith("/")) {
            int slash ;
            slash = path.lastIndexOf ('/') ;
            if (slash >= 0) 
                path = path.substring (0, slash+1) ;
        } 
   }

    /**
     * Creates an empty cookie.
     */

    public Cookie () { }

}
