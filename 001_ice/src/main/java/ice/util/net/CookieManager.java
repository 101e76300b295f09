package ice.util.net;

import ice.debug.Debug;

import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The CookieManager keeps a set of cookies and performs cookie
 * functions on them, such as adding, removing and finding them.
 *
 * @see CookieSet
 * @see Cookie
 */
public class CookieManager extends VetoableChangeSupport implements CookieSet
{
    // Vector (Cookie)
    private Vector cookies = new Vector();

    /**
     * The maximum size of any cookie
     */
    private int maxCookieSize = 1024;
    /**
     * The maximum number of cookies stored by the cookie jar
     */
    private int maxNumberOfCookies = 1024;
    /**
     * The sum total of all cookies stored by this jar
     */
    private int totalCookieSize = -1;
    /**
     * The maximum sum total size of all cookies that can be stored by this jar
     */
    private int maxTotalCookieSize = 100000;

    /*
     * Flag for whether or not the cookie jar will ignore cookies
     */
    boolean enabled = true;

    public void addVetoableChangeListener(VetoableChangeListener l) {
        super.addVetoableChangeListener(l);
    }
    
    /** 
     * Read the underlying cookie info 
     */
    public synchronized void readCookies(ObjectInput i) {
        if (!this.enabled) { 
            return; 
        }

        try {
            Vector readcookies = (Vector) i.readObject();
            for (int count=0; count < readcookies.size(); count++) {
                addCookie((Cookie)readcookies.elementAt(count));
            }
        }
        catch (Exception e) {}
    }
     
    /** 
     * Write the underlying cookie info.
     */
    public synchronized void writeCookies(ObjectOutput o) {
        if (!this.enabled) { 
            return; 
        }

        try {
            Vector writecookies = new Vector();
            for (int count=0; count < cookies.size(); count++) {
                Cookie c = (Cookie)cookies.elementAt(count);
                // Session cookies are written - need to be restored between 
                // reboots.
                if (c.expiration == null) {  
                    writecookies.addElement(c); 
                }
                if (c.expiration != null &&
                    c.expiration.after(new Date())) {
                    // Wants to persist.  Lets call wite against it !
                    writecookies.addElement(c);
                }
            }
            o.writeObject(writecookies);
        }
        catch(Exception e) {
        }
    }


    /**
     * Tells whether the given host lies in the given cookie domain.
     */
    private boolean domainMatches(String url, String domain) {
        boolean retVal = false;
  
        int domainLength = domain.length();
        if (domainLength == 0) {
        }
        else {
            char d0char= domain.charAt(0);
            if ('.' == d0char) {
                if (domainLength < 2) {
                } else {
                    retVal=url.endsWith(domain);
                    if (!retVal) {
                        if ((url.length() == domainLength - 1)) {
                            retVal = domain.endsWith(url);
                        }
                    }
                }
            }
            else {
                if (url.endsWith(domain)) { 
                int urlLength = url.length();
                    if ((urlLength == domainLength) || 
                            '.' == (url.charAt(urlLength-domainLength-1))
                    ){
                        retVal = true;
                    }
                }
            }
        }
  
        return retVal;
    }


    /**
     * Builds the receive cookie header, this header is parsed by the
     *  server (which is how the cookie client can "send" a portion of the
     *  cookies data back
     */
    String buildCookieHeader(URL url) {
        if (!enabled) return null;
        if ("file".equals(url.getProtocol())) {
            String fpath  = url.getFile();
            if (!fpath.endsWith("/")) {
                int slash = fpath.lastIndexOf('/');
                if (slash >= 0)
                    fpath = fpath.substring(0, slash + 1);
            }
            for (int i = 0, size = cookies.size(); i < size; i++) {
                Cookie c = (Cookie) cookies.elementAt(i);
                if (fpath.equals(c.getPath())) {
                    return c.toString();
                }
            }
        }

        String host = url.getHost();
        if (host == null) return null;
        String protocol = url.getProtocol();
        if (!(protocol.equals("http") || protocol.equals("https"))) 
            return null;
     
        int csize = cookies.size();
        if (csize == 0) {
            return null;
        }
        StringBuffer cookieheader = new StringBuffer();
        boolean somethingadded = false;
        Date now = new Date();
        String reqPath = url.getPath();
        if (reqPath == null || reqPath.length() == 0) reqPath = "/";

        for(int count=0; count!=csize; count++) {
            Cookie cookie = (Cookie) cookies.elementAt(count);
            if(cookie.expiration != null && cookie.expiration.before(now)) 
                continue;
            if (!domainMatches(host, cookie.domain))
                continue;
            
            // Both the host and the path are matched
            if (cookie.path != null && !reqPath.startsWith(cookie.path))
                continue;
            cookie.use();
            if(somethingadded) {
                cookieheader.append("; ");      
            } else {
                somethingadded=true;            
            }
            cookieheader.append(cookie.name);
            cookieheader.append('=');
            cookieheader.append(cookie.value);
        }     

        return cookieheader.toString();
    }

    /**
     * Called before a connection is made, applies the cookie header to the
     *  given url
     */
    protected void applyCookies(URL url, URLConnection c){
        String c_header = buildCookieHeader(url);
        if((c_header != null) && (c_header.length() != 0)) {
            if (c instanceof HttpURLConnection) {
                ((HttpURLConnection) c).disconnect();
            }
            c.setRequestProperty("Cookie", c_header);
        }
    }

    public String getCookieStr(String urlStr){
        URL url = null;
        try {
            url = new URL(urlStr);
        } catch (MalformedURLException e){
            if (Debug.ex) { Debug.ex(e); };
        }
        String header = null;
        if(url != null) {
            header = buildCookieHeader(url);
        }
        return header;
    }

    public void addCookie(String urlStr, String cookieStr){
        URL url = null;
        try {
            url = new URL(urlStr);
        } catch (MalformedURLException e){
            if (Debug.ex) { Debug.ex(e); };
        }
        if(url != null) {
            Cookie cookie = null;
            cookie = Cookie.parseFromString(url, cookieStr);

            if(cookie != null) {
                addCookie(cookie);
            } else {
                if(Debug.trace)
                    Debug.trace("Error: bad cookie str="+cookieStr);
            }
        }
    }

    private boolean vetoableCookieChange(Cookie oldval, Cookie newval){
        try {
            fireVetoableChange("Cookie", oldval, newval);
            return true;
        }
      
        /**
         * Someone didn't like the deal, they vetoed!
         */
        catch(PropertyVetoException e) {
            return false;
        }
    }

    public synchronized void addCookie(Cookie cookie) {
        int csize = cookies.size();
        for(int count=0; count<csize; count++) {
            Cookie storedCookie = (Cookie)cookies.elementAt(count);
            boolean domainsMatch = false;
            boolean pathMatch = false;

            if(storedCookie.getDomain().equalsIgnoreCase(cookie.getDomain())) {
                domainsMatch=true;
            }
            if (cookie.path == null) { 
                pathMatch = true; 
            }
            else if(cookie.path.equals(storedCookie.path)) { 
                pathMatch = true; 
            }
          

          
            if (domainsMatch && pathMatch) {
                if (cookie.name.equals(storedCookie.name)){
                    if (vetoableCookieChange(storedCookie, cookie)) {
                        cookies.setElementAt(cookie, count);
                    }
                    return;
                }
            }
        }
        if (vetoableCookieChange(null, cookie)) {
            // Another CookieJar rule somewhere
            boolean cookieTooLong = false;
            boolean replace = false;

            if (cookies.size() > maxNumberOfCookies) {
                replace = true;
            }
            if (cookie.size() > maxCookieSize) {
                cookieTooLong = true;
            }
            if ((totalCookieSize + cookie.size()) > maxTotalCookieSize) {
                replace =true;
            }

            if (cookieTooLong) {
                return;
            }

            if (replace) {
                if (totalCookieSize < 0 || cookies.isEmpty()) {
                    return;
                }
                 // Dont' wanna make the cookies that small...
                Cookie oldestCookie = (Cookie) cookies.elementAt(0);
                totalCookieSize -= oldestCookie.size();
                totalCookieSize += cookie.size();
                cookies.setElementAt(cookie, 0);
            }
            else {
                if (totalCookieSize < 0) {
                    totalCookieSize = 0;
                }
                totalCookieSize += cookie.size();
                cookies.addElement(cookie);
            }
        }
    }


    /**
     * Removes every cookie whose expiration date has passed.
     */
    public void removeAllExpiredCookies() {
        Cookie c = null;
        for(int count=0; count!=cookies.size(); count++) {
            if(((Cookie)cookies.elementAt(count)).isExpired()) {
                totalCookieSize -= ((Cookie)cookies.elementAt(count)).size();
                cookies.removeElementAt(count);
                count--;
            }
        }
    }

    public void removeAllSessionCookies() {
        Cookie c = null;
        for(int count=0; count!=cookies.size(); count++) {
            if(((Cookie)cookies.elementAt(count)).isSessionCookie()) {
                totalCookieSize -= ((Cookie)cookies.elementAt(count)).size();
                cookies.removeElementAt(count);
                count--;
            }
        }

    }

    public void removeAllCookies() {
        cookies.removeAllElements();
        totalCookieSize = 0;
    }
    
    /**
     * Stores the cookies for the given URLConnection into this manager
     */
    protected boolean storeCookies(URL geturl, URLConnection con){
        if (!enabled) {
            return false;
        }
    
        boolean added = false;
        String key = "";
        int count = 1;
        while (key != null) {
            key = con.getHeaderFieldKey(count);
            String value = con.getHeaderField(count);
            if( (key != null ) && (value != null) ) {
                if( "set-cookie".equalsIgnoreCase(key)) {
                    if(value.length() > maxCookieSize) {
                        count++;
                        continue;
                    }
                    Cookie cookie = Cookie.parseFromString(geturl, value);
                    if (cookie != null) {
                        addCookie(cookie);
                        if(cookies.size() > maxNumberOfCookies) {
                            // Remove the oldest cookie, since we can't keep them all
                            totalCookieSize -= ((Cookie)cookies.elementAt(0)).size();
                            cookies.removeElementAt(0);
                        }
                        added = true;
                    }
                }
            }
            count++;
        }
        return added;
    }

    /**
     * Access the internal cookies found for this jar
     */
    public Cookie[] getAllCookies(){
        Cookie[] allCookies;
        int csize = cookies.size();
        if (csize == 0) return null;
        int count = 0;
        allCookies = new Cookie[csize];
        for(; count<csize; count++) {
            allCookies[count] = (Cookie) cookies.elementAt(count);
        }
        return allCookies;
    }

    /**
     * Access the internal cookies as an Enum
     */
    public Enumeration elements() { 
        return cookies.elements(); 
    }

    public boolean isEnabled() {
        return enabled;
    }
  
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Return the maximum number of cookies that can be contained in the 
     * jar.
     *
     * @return maximum number of cookies the jar will hold at any time
     */
    public int getMaxNumberOfCookies() {
        return maxNumberOfCookies;
    }

    /**
     * Sets the maximum number of cookies(see getMaxNumberOfCookies).
     */
    public void setMaxNumberOfCookies(int maxCookies){
        maxNumberOfCookies = maxCookies;
    }

    /**
     * Returns the maximum allowable size of any cookie in this jar.
     *
     * @return maximum allowable size of any cookie in the cookie jar
     */
    public int getMaxCookieSize(){
        return maxCookieSize;
    }

    /**
     * Sets the maximum allowable size of any cookie (see getMaxCookieSize).
     */
    public void setMaxCookieSize(int maxSize){
        maxCookieSize = maxSize;
    }


    /**
     * Sets the maximum allowable size of the sum total of all cookies. 
     */
    public void setMaxTotalCookieSize(int mtcs){
        maxTotalCookieSize = mtcs;
    }

    public int getMaxTotalCookieSize(){
        return maxTotalCookieSize;
    }
    

    public CookieManager() { 
        super("Dummy");
    }


}
