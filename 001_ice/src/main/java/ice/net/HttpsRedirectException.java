/*
 * An IOException with no message that carries a target URL, which callers read back through
 * getUrl.
 */
package ice.net;

import java.io.IOException;
import java.net.URL;

public class HttpsRedirectException
  extends IOException
{
  URL url;
  
public URL getUrl()
{
  return(url);
}
    
public HttpsRedirectException(URL url)
{
  super();
  this.url = url;
}

}
