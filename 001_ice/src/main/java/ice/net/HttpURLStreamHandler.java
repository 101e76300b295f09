/*
 * Opens URLs by wrapping each one in a new HttpURLConnection, so no connection object is shared
 * between calls.
 */
package ice.net;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class HttpURLStreamHandler
  extends URLStreamHandler
{
  public HttpURLStreamHandler()
  {
    super();
  }
  
  public URLConnection openConnection(URL u)
  {
    return(new HttpURLConnection(u));
  }

/**
 * Does nothing.
 */  
  public static void closeAll()
  {
  }

}
