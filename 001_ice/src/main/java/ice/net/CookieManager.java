package ice.net;

import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
   This is the HTTP CookieManager class.  Cookies are used to maintain simple
   persistent state in Web Servers and Browsers.

   The CookieManager fires a vetoable change for every new cookie.  To
   listen for incoming cookies, register a VetoableChangeListener; a veto
   rejects the cookie.
*/
public class CookieManager  extends VetoableChangeSupport {

  private int maxTotalSize;
  private int totalSize;
  private int maxNumberOfCookies;
  private int maxCookieSize;

  private Vector cookies = new Vector();

  boolean enabled = true ;

  public void addVetoableChangeListener(VetoableChangeListener listener) {
		super.addVetoableChangeListener (listener) ;
	} 
  
  /**
     Reads the incoming cookies into our cache - only if enabled.
     The ObjectInput.readObject() must return a Vector of Cookie values.
     Any exception while reading is ignored.
   */
  public synchronized void readCookies (ObjectInput instr) {
       if (!enabled) return ; 

       try {
		  Vector vec = (Vector)instr.readObject();
	   	  for (int d=0;d<vec.size();d++) {
			addCookie((Cookie)vec.elementAt(d));
      	  }
	   } catch (Exception e) {
	   }
   }

   /**
     Writes the session cookies and the cookies that have not yet expired
     to the ObjectOutput Stream passed in, as a Vector.
     Any exception while writing is ignored.
   */
   public synchronized void writeCookies(ObjectOutput outStr) {
    if (!enabled) return ;

       try {
		  Vector vec = new Vector();
	  	  for (int d=0;d<cookies.size();d++) {
			Cookie cook = (Cookie)cookies.elementAt(d);
			if (cook.expires == null)
				vec.addElement(cook);
			if (cook.expires != null)
				if (cook.expires.after(new Date()))
					vec.addElement(cook) ;
      	  }
		  outStr.writeObject(vec);
	} catch (Exception e) {
	}
   }

    private boolean domainMatches(String host, String domain) {
    boolean retval = false;
    int domainLength = domain.length();
    if (domainLength == 0)
      return retval;

    // first case is that it starts with a dot
    if (('.' == domain.charAt(0))) {
      if (domainLength >= 2) {
        retval = host.endsWith(domain);
        // look for the case that the host is the domain without
        // its leading dot, e.g. apache.org against .apache.org
        if (!retval) {
          if (host.length() == (domainLength-1)) {
            retval = domain.endsWith(host);
          }
        }
      }
    }
    else {
      // check to see if it's an embedded domain
      if (host.endsWith(domain)) {
        int hostLength = host.length();
        if (hostLength == domainLength) {
          retval = true;
        }
        else {
          if ('.' == host.charAt(hostLength-domainLength-1))
             retval = true;
        }
      }
    }

    return retval;

  }

  private boolean domainIsValid(String host, String domain) {
    String d = domain.startsWith(".") ? domain.substring(1) : domain;
    return d.indexOf('.') > 0 || d.equalsIgnoreCase(host);
  }

  synchronized String getCookieHeader(URL u) {
  	 if (!enabled) return null ;
	 String host = u.getHost();
     if (host == null) return null;
	 String proto = u.getProtocol() ;
	 if ( !(proto.equals("http") || proto.equals("https")) ) return null;
     int cookiecnt = this.cookies.size();
    // if we have no cookies, don't attempt to do anything with them
	 if (cookiecnt == 0) return null;
	 int ii;
	 StringBuffer sb = new StringBuffer() ;
	 boolean first = false;
	 Date today = new Date();
	 for (ii=0; ii!=cookiecnt; ii++){
		Cookie c = (Cookie)this.cookies.elementAt(ii);
		if ((c.expires != null) && (c.expires.before(today))) continue ;
		if (c.secure && !proto.equals("https")) continue ;
		if (c.path != null && !(u.getPath().length() == 0 ? "/" : u.getPath()).startsWith(c.path)) continue ;
        if (domainMatches(host, c.domain)) {
			c.use();
			if (first)
			   sb.append("; ");
			else
			   first = true;
		    sb.append(c.name).append('=').append(c.value) ;
		}
	}
	return sb.toString() ;
   }

    /**
     * This method gets the Cookie Header from the CookieManager
     * and sets it to the Connection passed in.
	 */
    protected void addCookiesToRequest(URL u,URLConnection con) {
		String cookieheader = getCookieHeader(u) ;
      	if (cookieheader != null) {
        		if (cookieheader.length() != 0) {
		   			if (((HttpURLConnection)con).isConnected())
             			((HttpURLConnection)con).disconnect();
		   			con.setRequestProperty("Cookie", cookieheader);
				}
		}
   }

    /** 
     * This method fires a property change when a new cookie is ready 
     * to get entered.  All listeners are notified.  Each listener has
     * the cookie to either approve or refuse through a veto.
     */
    private boolean fireCookieChange(Cookie oldcookie, Cookie newcookie){
		try {
			fireVetoableChange("Cookie",oldcookie,newcookie) ;
		} catch (PropertyVetoException PVE) {
			return false ;
		}
		return true ;
    }

	/**
		Adds a cookie to the CookieManager cache, replacing a stored cookie
		with the same name, domain and path.
	 */
    public synchronized void addCookie(Cookie c) {
        boolean domainpath = false;
        boolean pathmatch = false ;

		int len = this.cookies.size() ;
		int d = 0 ;
		while (d < len) {
        	Cookie check = (Cookie)this.cookies.elementAt (d) ;
	    	domainpath = false ;
	    	pathmatch = false ;
                if (check.getDomain().equals(c.getDomain())) domainpath = true;
		if (c.path == null || c.path.equals(check.path)) 
	        		pathmatch = true ;
			if (domainpath == true) {
				if (pathmatch == true) {
		    		if (c.name.equals(check.name)) {
						if (fireCookieChange(check,c))
							this.cookies.setElementAt(c,d) ;
		    			return ;
		    		} 
		    	}
			}
			d++ ;
		}

		if (fireCookieChange(null,c)) {
		 	this.totalSize = 0 ;
		 	for (int i = 0; i < this.cookies.size(); i++)
		 		this.totalSize += ((Cookie)this.cookies.elementAt(i)).size() ;
		 	boolean bigcookie = false ;
		 	boolean smallspace = false ;

	      	if (this.cookies.size() > this.maxNumberOfCookies) 
	        	smallspace = true ;

		    if (c.size() > this.maxCookieSize) 
	        	bigcookie = true ;

		    if ((this.totalSize+c.size()) > this.maxTotalSize) 
	        	smallspace = true ;

			if (bigcookie)
				return ;

		    if (smallspace) {
	        	if (this.totalSize < 0 || this.cookies.isEmpty()) return ;

                		Cookie check = (Cookie)this.cookies.elementAt (0) ;
				this.totalSize -= check.size() ;
		    		this.totalSize += c.size() ;
            			this.cookies.setElementAt (c, 0) ;
		    		return ;
		    	}

		    	if (this.totalSize < 0) this.totalSize = 0 ;
	    		this.totalSize += c.size() ;
            		this.cookies.addElement(c);
		}  
	}

    /**
     * This method removes all of the expired cookies from the 
     * CookieManager's database.
     */
    public synchronized void removeAllExpiredCookies () {
		int d = 0 ;

		while (d < this.cookies.size()) {
		  	if (((Cookie)this.cookies.elementAt (d)).isExpired()){
				this.cookies.removeElementAt (d) ;
				d-- ;
			}
			d++ ;
		}
    }

    /**
     * This method removes all session cookies.
     */
    public synchronized void removeAllSessionCookies () {
		int d = 0 ;

		while (d < this.cookies.size()) {
		  	if (((Cookie)this.cookies.elementAt (d)).isSessionCookie()){
				this.cookies.removeElementAt (d) ;
				d-- ;
			}
			d++ ;
		}
    }

    /**
     * This method removes all cookies from the manager database.
     */
      public synchronized void removeAllCookies() {
      		this.cookies.removeAllElements() ;
      }


	/** 
    	* This method stores the Set-Cookie headers of the connection into
     	* my cache.  Returns false as soon as a cookie exceeds the max cookie
     	* size, else whether any cookie was stored.
     	*/
        protected boolean storeCookies(URL url,URLConnection con) {

		 if (!enabled) return false ;

		 Cookie cook = null;
		 boolean retremvalue = false;
		 int s = 1;
		 String key = "" ;
		 String value = "" ;
		 while (key != null) {
		 	key = con.getHeaderFieldKey(s) ;
			value = con.getHeaderField(s) ;
		  	if ((key != null) && (value != null) && "set-cookie".equalsIgnoreCase(key)) {
		  		if (value.length() > maxCookieSize)
		    			return false ;
				cook = Cookie.parseFromString(url,value);
		  		if (cook != null && cook.getDomain() != null && url.getHost() != null
		  				&& domainMatches(url.getHost(), cook.getDomain())
		  				&& domainIsValid(url.getHost(), cook.getDomain())) {
          				this.addCookie(cook);
		  				if (cookies.size() > maxNumberOfCookies)
            		 		cookies.removeElementAt(0);
					retremvalue = true ;
		  		}
			}
		  	s++;
		 }

		 return retremvalue ;
	}



	/**
	 Return the collection of cookies in my cache as an array,
	 or null if there are none
	*/
        public Cookie[] getAllCookies() {
		int len = cookies.size() ;
		if (len == 0) return null ;
		Cookie cs[] = new Cookie[len] ;
		for (int d=0;d<len;d++) 
			cs[d] = (Cookie)cookies.elementAt(d);
        		return cs;
        }

        /**
                Return the collection of cookies in my cache as an
                Enumeration of Cookie objects
        */
        public Enumeration elements(){
              return cookies.elements() ;
        }

        /**
         Determines if cookies are parsed and cached.
        */
        public boolean isEnabled(){
              return enabled ;
        }

        /**
         Sets the parsing and caching of cookies.
        */
        public void setEnabled(boolean e){
              enabled = e ;
        }

        /**
                Determines the Max number of cookies to cache
        */
        public int getMaxNumberOfCookies(){
              return maxNumberOfCookies ;
        }

        /**
                Sets the Max number of cookies to cache
         */
        public void setMaxNumberOfCookies(int num){
              maxNumberOfCookies = num ;
        }

        /**
                Gets the max size of each cookie
        */
        public int getMaxCookieSize(){
              return maxCookieSize ;
        }

        /**
                Sets the max size of each cookie
        */
        public void setMaxCookieSize(int num){
              maxCookieSize = num ;
        }

        /**
                Sets the max size of all of the cookies to cache
        */
        public void setMaxTotalCookieSize(int num){
              maxTotalSize = num ;
			}

        /**
                Determine the Max size of all of the cookies to cache
        */
        public int getMaxTotalCookieSize(){
              return maxTotalSize ;
        }

        public CookieManager() {
		super("Dummy") ;
    		this.maxCookieSize = 1024;
    		this.maxNumberOfCookies = 1024;
    		this.totalSize = -1;
    		this.maxTotalSize = 100000;
        }
}
