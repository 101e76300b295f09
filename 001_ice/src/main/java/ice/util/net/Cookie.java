package ice.util.net;

import ice.util.ParseDate;

import java.io.Serializable;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

/** 
 * A single HTTP cookie, as stored by the CookieManager.
 *
 * @see java.io.Serializable
 */
public class Cookie implements Serializable
{

    private int sizeBytes = 0;

    /**
     * For use with version 1 Cookies
     */
    String version = null; 
    /**
     * Cookie comment
     */
    String comment = null; 
    /** 
     * Cookies should exist at a certain domain
     */
    String domain;
    /** 
     * The expiration date of this cookie
     */
    Date expiration; 
    /** 
     * The name of the cookie, which will pair with the value
     *	in the form <name>=<value>
     */
    String name = null;
    /**
     * The life time in seconds, as parsed from the 'Max-Age' header
     * field value.
     */
    int maxAge = 0;
    String path;
    boolean secure = false;
    /**
     * Time when this cookie was last used
     */
    private long lastUsedTime;
    /** 
     * The data to go along with the given cookie's name
     */
    String value = null;

    public void setSecure(boolean askSecure) {
        secure = askSecure;
    }
    public boolean getSecure() {
        return secure;
    }

    public void setVersion(String ver) {
        version = ver;
    }
    public String getVersion() {
        return version;
    }

    public void setComment(String comm) {
        comment = comm;
    }
    public String getComment() {
        return comment;
    }

    public void setMaxAge(int howLong) {
        maxAge = howLong;
    }
    public int getMaxAge() {
        return maxAge;
    }


    public void setDomain(String domain2Use) {
        domain = domain2Use;
    }
    public String getDomain(){
        return domain;
    }


    public void setPath(String pathStr) {
        path = pathStr;
    }
    public String getPath(){
        return path;
    }


   /**
    * The value in <name>=<value>
    */
    public void setValue(String value2Use) {
        value = value2Use;
    }
  
    public String getValue(){
        return value;
    }

   /**
    * Set the name assigned to this cookie as in <name>=<value>
    */
    public void setName(String name2Use) {
        name = name2Use;
    }
    public String getName(){
        return name;
    }


    /**
     * Set the expiration date for this cookie.
     */
    public void setExpirationDate(Date expDate) {
        expiration = expDate;
    }

    /**
     * Returns the expiraton date
     */
    public Date expirationDate(){
        return expiration == null ? null : new Date(expiration.getTime());
    }

    /**
     * Returns the size of this cookie in bytes
     */
    public int size(){
        return sizeBytes;
    }

    /**
     * Gets the last time this cookie was used
     * @return time cookie use() was last called
     */
    public long lastUsed() {
        return lastUsedTime;
    }

    /**
     * Uses the cookie, setting the last used field
     * @return "name=value" string
     */
    public String use() {
        lastUsedTime = System.currentTimeMillis();
        return name + "=" + value;
    }

    /**
     * Tells whether this cookie has been marked to last for the length
     *  of the user's session or a longer time
     * @return true if the cookie was marked for the length of the session
     */
    public boolean isSessionCookie() {
        return (expiration == null);
    }

    public boolean isExpired() {
        return (expiration != null && expiration.before(new Date()));
    }

    private void setSizeBytes(int size){
        sizeBytes = size;
    }

    /**
     * Tells whether a cookie set by the given host may carry the given
     * Domain attribute: the domain must be the host itself or, when it has
     * an embedded dot, a domain the host lies in.
     */
    private static boolean hostInDomain(String host, String domain) {
        if (host == null || domain == null)
            return false;
        String h = host.toLowerCase();
        String d = domain.toLowerCase();
        if (d.startsWith("."))
            d = d.substring(1);
        if (d.length() == 0)
            return false;
        if (h.equals(d))
            return true;
        int dot = d.indexOf('.');
        if (dot <= 0 || dot >= d.length() - 1)
            return false;
        return h.endsWith("." + d);
    }

    public static Cookie parseFromString(URL url, String header) {
        Cookie cookie = new Cookie(url);
        boolean domainGiven = false;
        StringTokenizer tokenizer = new StringTokenizer(header, ";", false);
        while (tokenizer.hasMoreTokens()) {
            String pairStr, nameStr, valueStr;
            pairStr = tokenizer.nextToken();
            int equal = pairStr.indexOf('=');
            if (equal > 0) {
                nameStr = pairStr.substring(0, equal) ;
                valueStr = pairStr.substring(equal + 1);
            }
            else {
                nameStr = pairStr;
                valueStr = "";
            }
            nameStr = nameStr.trim();
            valueStr = valueStr.trim();
            if (nameStr.equalsIgnoreCase("comment")) {
                cookie.comment = valueStr;
            }
            else if (nameStr.equalsIgnoreCase("domain")) {
                cookie.domain = valueStr;
                domainGiven = true;
            }
            else if (nameStr.equalsIgnoreCase("path")) {
                cookie.path = valueStr;
            }
            else if (nameStr.equalsIgnoreCase("version")) {
                cookie.version = valueStr;
            }
            else if (nameStr.equalsIgnoreCase("expires")) {
                cookie.expiration = ParseDate.parseDate(valueStr);
            }
            else if (nameStr.equalsIgnoreCase("secure")) {
                cookie.secure = true;
            }
            else if (nameStr.equalsIgnoreCase("max-age")) {
                cookie.maxAge = Integer.parseInt(valueStr);    // this is in seconds...
                // set an expiration time for this max-age
                Calendar calendar = Calendar.getInstance();
                cookie.expiration = new Date(System.currentTimeMillis()+cookie.maxAge * 1000L);
            }
            else if (cookie.name == null) {
                cookie.name = nameStr;
                cookie.value = valueStr;
            }
        }
        if((cookie.name == null) || (cookie.value == null))
            cookie = null;
        if (cookie != null && domainGiven
            && !hostInDomain(url.getHost(), cookie.domain))
            cookie = null;
        if (cookie != null)
            cookie.setSizeBytes(header.length());
        return cookie;
    }		


    public String toString() {
        StringBuffer result = new StringBuffer("Cookie: ");
        result.append(name).append("=").append(value);
        result.append("; Comment=").append(comment);
        result.append("; Domain=").append(domain);
        result.append("Max-Age=").append(maxAge);
        result.append("; Path=").append(path);
        result.append("; Version=").append(version);
        result.append("; Secure=").append(secure);
        return result.toString();
    }


    /**
     * Constructs a typical cookie with Name=value pair and a Comment, Domain that are
     *  optional
     */
    public Cookie(String name, String value, String comment, String domain,
                int maxAge, String path, boolean secure, Date expire,
                String version) {
        this.name = name;
        this.value = value;
        this.comment = comment;
        this.domain = domain;
        this.maxAge = maxAge;
        this.path = path;
        this.secure = secure;
        this.expiration = expire;
        this.version = version;
    }

    /**
     * Constructs a cookie whose domain and path default to the host and
     *  directory of the given url (used by parseFromString)
     */

    Cookie(URL url) {
        domain = url.getHost();
        path =  url.getPath().length() == 0 ? "/" : url.getPath();
        if (!path.endsWith("/")) {
            int slash = path.lastIndexOf('/');
            if (slash >= 0)
                path = path.substring(0, slash + 1);
        }
    }
    public Cookie(){}

}
