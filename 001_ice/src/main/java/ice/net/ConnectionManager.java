package ice.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Vector;

/**
This class decides which type of Connection objects need to be created.  If 
the HttpSession is persistent (and the request is not HTTPS), pooled
CachingConnections are reused for the same host and port.  Otherwise a
BasicConnection is created on a new Socket.
@see HttpSession
*/

public class ConnectionManager {

  private CachingConnection pool[] ;
  private Object lock = new Object() ;
 
  static HttpSession defaultSession = HttpSession.getDefaultSession() ;
  HttpSession session = null ;


	 /**
     * This special protected method allows a subclass to override the default
     * socket creation behaviour.
     */
    protected Socket createSocket(InetAddress address, int port)
          throws IOException {
 
        // change this / subclass this if you want to return a custom
        // Socket object, i.e., one which is already equipped to handle 
        // encryption.
        Socket s =  new Socket (address, port) ;
        s.setSoTimeout (session.soTimeout) ;
	
	    // setting enableNagle as true (i.e. enableNagleDelays as false) 
	    // means you want to allow data to be sent immediately.
        s.setTcpNoDelay (!session.enableNagle) ;
        return s ;
    }

    protected InetAddress resolveHost(String host) throws UnknownHostException {
       return InetAddress.getByName (host) ;
    }


  // Externally visible method
   public Connection getConnection(HttpURLConnection urlcon, URL url, InetAddress address, int port) throws IOException {

	if (!session.persistent || "https".equals (url.getProtocol())) {
		
		// check to make sure we have the correct type of HttpURLConnection
		// see if we want to handle HTTPS or regular HTTP

		Socket socket = null ;
		if (urlcon instanceof HttpURLConnection) {
			// we have a valid URLConnection object to deal with
			String prot = url.getProtocol() ;

			String className = urlcon.getClass().getName() ;

			if (prot.equals ("https") && !className.equals("ice.https.HttpsURLConnection")) {
				throw new HttpsRedirectException (url) ;	
			} else if (prot.equals ("http") && !className.equals("ice.net.HttpURLConnection")) {
				urlcon = (HttpURLConnection)url.openConnection() ;
				ProxyManager pm = urlcon.getInstanceProxyManager() ;
				if (pm != null){
					URL surl = urlcon.getURL() ;
					Proxy proxy = pm.whatProxy(surl.getHost(), surl.getProtocol()) ;
					if (proxy != null) 
						port = proxy.getPort() ;
					else
					if (port == 443)  port = 80 ;   // must be going out directly
				} else 
				if (port == 443) port = 80 ;
			}

			socket = urlcon.newSocket (address, port) ;
		} else {
				socket = urlcon.newSocket(address, port) ;
		} 
		Connection con = new BasicConnection(HttpURLConnection.getCacheManager(), socket, session) ;
		return con ;
		}
	else {
	CachingConnection con = null;
           if ((System.currentTimeMillis()-session.lastAccess) > session.connectTimeout){
               synchronized (session.sessionLock) {
               session.lastAccess = System.currentTimeMillis() ;
               Enumeration keys = session.sessionData.keys() ;
                  while (keys.hasMoreElements()){
                        String nextElement = (String)keys.nextElement() ;
                        Vector vc = (Vector) session.sessionData.get (nextElement) ;

                        for (int i=0; i<vc.size(); i++){
                           removeClosedConnections (vc) ;
                        }

                        if (vc.size() == 0) {
                           session.sessionData.remove (nextElement) ; // remove unneeded
                        }
                 } //  end of while
               }
           }
		   synchronized(lock){
			   String key = new String(address.getHostAddress()+""+port);
			   if(session.sessionData.containsKey(key)){
               Vector vec = (Vector)session.sessionData.get(key);
			   removeClosedConnections(vec);
				if(vec.size() < session.connectionLimit){
					CachingConnection cc = pickConnection(vec,false);
					if(cc != null){
					if(cc.isExpired()){
						vec.removeElement(cc);
						con = new CachingConnection(HttpURLConnection.getCacheManager(),null,session);
						vec.addElement(con);
					}else{
						cc.reset();
						return cc;
					}
				     }else{
						con = new CachingConnection(HttpURLConnection.getCacheManager(),null,session);
						vec.addElement(con);
					}
				}
				if(con == null){
					CachingConnection cc = pickConnection(vec,true);
					if(!cc.isExpired()){
						cc.reset();
						return cc;
					}else{
						vec.removeElement(cc);

						con = new CachingConnection(HttpURLConnection.getCacheManager(), null, session) ;
						vec.addElement(con);
					}
				}
		   }else{
				Vector v = new Vector();
				con = new CachingConnection(HttpURLConnection.getCacheManager(),null,session);
				v.addElement(con);
				session.sessionData.put(key,v);
		   }

		   } // end of lock

	          if (con.awaitingSocketCreation ()) {
		    con.setSocket (createSocket (address, port)) ;
		    return con ;
                  }


	          return null;
	}
  }

  // Returns a connection that is not in use.  If flag is set, keeps polling
  // until one is free, and every tenth poll accepts an expired connection.
  private CachingConnection pickConnection(Vector vec,boolean flag){
          boolean allLoaded = false;
	  int len = -1;
	  int loops =0;
	  if((len = vec.size()) == 0) return null;
	  if(pool.length < len) pool = new CachingConnection[len];
	  int i=0;
	  for(i=0;i<len;i++)
		  pool[i] = (CachingConnection)vec.elementAt(i);
	  while(!allLoaded){
	  for(i=0;i<len;i++){
		  if(!pool[i].isInUse()) return pool[i];
	  }

	  if(!flag) break;
	  try{Thread.sleep(200);}catch(InterruptedException inte){}
	  loops++;
	  if(loops == 10){
                  synchronized(lock ){
			  len = vec.size();
                          for(i=0;i<len;i++)
				  if(((CachingConnection)vec.elementAt(i)).isExpired())
					  return (CachingConnection)vec.elementAt(i);
			  loops = 0;
		  }
	  }
 }
   return null;
     }

     // Removes expired connections and returns how many were removed.
     private int removeClosedConnections(Vector vec){
             int badOnes = 0;
             int i=0;
             for(i=0;i<vec.size();i++){
                  if(((CachingConnection)vec.elementAt(i)).isExpired()){
                     vec.removeElementAt(i);
                     badOnes++;
                     i--;
                  }
             }
             return badOnes;
     }


      /*
       * This method returns whether the current instance of ConnectionManager
       * supports persistent connections.
       */
    public boolean getPersistent () {
	return this.session.persistent ;
    }

    /*
     * This methods set whether the current instance of ConnectionManager
     * supports persistent connections according to the specified flag.
     */
    public void setPersistent(boolean flag) {
        this.session.persistent = flag ;
    }


    public ConnectionManager(HttpSession sess) {
    pool = new CachingConnection[20];
	session = sess ;
    }


    public ConnectionManager() {
    pool = new CachingConnection[20];
    session = HttpSession.getDefaultSession () ;
    }


  public static void setConnectionLimit(int limit) {
        defaultSession.connectionLimit = limit ;
  }

  // Set globaly whether we want the connection according
  // to the session limit.
  public static void setLimits(boolean flag) {
        defaultSession.limited = flag ;
  }

  // releases a connection slot when a request is finished
  static void releaseConnectionSlot() {
          if (defaultSession.limited) {
                defaultSession.activeCount-- ;
        }
  }

    // takes a connection slot, waiting while the limit is exceeded
    static void acquireConnectionSlot() {
          if (defaultSession.limited) {
                synchronized (defaultSession.monitor) {
                        defaultSession.activeCount++ ;
                        while (defaultSession.activeCount > defaultSession.connectionLimit) {
                        Thread.currentThread() ;
                        try {
                                Thread.sleep (100) ;
                        } catch (InterruptedException ie) {
                                // doesn't care
                        }
                        }
                }
          }
    }

    // Closes the sockets of all pooled connections of the default session. StormBase looks
    // this up by name and calls it when loading is stopped.
    public static void clearAll() {
          HttpSession session = HttpSession.getDefaultSession() ;
          synchronized (session.sessionLock) {
                Enumeration e = session.sessionData.elements() ;
                while (e.hasMoreElements()) {
                        Vector vec = (Vector) e.nextElement() ;
                        for (int i = 0; i < vec.size(); i++)
                                ((CachingConnection) vec.elementAt(i)).closeSocket() ;
                }
                session.sessionData.clear() ;
          }
    }

public CachedInputStream createInputStream(java.net.HttpURLConnection creatingSocket, CacheManager parent, Connection socket, byte[] a, int eofindex, int packetsize) {
       return (new CachedInputStream(creatingSocket, parent, socket, a, eofindex, packetsize)) ;
}

}
