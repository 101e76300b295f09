package ice.util.net;

/**
 * Basic interface for a set of cookies that can be looked up and added
 * by url.
 *
 * @see Cookie
 */
public interface CookieSet {
    
    public String getCookieStr(String urlStr);
  
    public void addCookie(String urlStr, String cookieStr);

}
