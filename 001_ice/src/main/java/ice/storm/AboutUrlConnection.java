package ice.storm;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

class AboutUrlConnection extends URLConnection
{
   private static boolean trialBuild = false;

   protected AboutUrlConnection (URL url) {
      super(url);
      this.url = url;
   }

   /**
    * Nothing needs connecting because getInputStream builds the content itself, so this can be
    * skipped or called more than once.
    */
   public void connect() throws IOException {
   }
  
   /**
    * Chooses the page from the URL's file part, so "about:blank" gets the empty document and, for
    * example, "about:" gets the version page.
    */
   public synchronized InputStream getInputStream ()
      throws IOException {        
      String params = "";
      String content = "";

      String expiryDate = "EXPIRY_DATE_TEXT";
      if ("blank".equalsIgnoreCase(url.getFile()))
         content = "<?xml version='1.0' encoding='UTF-8'?>\n" +
         "<!DOCTYPE html PUBLIC '-//W3C//DTD XHTML 1.1//EN'\n" +
         "    'http://www.w3.org/TR/xhtml11/DTD/xhtml11.dtd'>\n" +
         "<html xmlns='http://www.w3.org/1999/xhtml'>\n" +
         "<head>\n" +
         "<title>Blank document</title>\n" +
         "</head>\n" +
         "<body>\n" +
         "</body>\n" +
         "</html>\n";
      else if (expiryDate.equalsIgnoreCase("EXPIRY_DATE_TEXT")) {
         content = "<?xml version='1.0' encoding='UTF-8'?>\n" +
         "<!DOCTYPE html PUBLIC '-//W3C//DTD XHTML 1.1//EN'\n" +
         "    'http://www.w3.org/TR/xhtml11/DTD/xhtml11.dtd'>\n" +
         "<html xmlns='http://www.w3.org/1999/xhtml'>\n" +
         "<head>\n" +
         "<title>About:</title>\n" +
         "</head>\n" +
         "<body>\n" +
         "<h2 style='text-align: center'>\n" +
         "ICEbrowser "+"v5_3_1" + "<br>\n" +
         "</h2>\n" +
         "<h4 style='text-align: center'>(c) <a href='http://www.vendor.example/'>Example Software Ltd.</a>\n" +
         "</h4>\n" +
         "</body>\n" +
         "</html>\n";
      } else {
         content = "<?xml version='1.0' encoding='UTF-8'?>\n" +
         "<!DOCTYPE html PUBLIC '-//W3C//DTD XHTML 1.1//EN'\n" +
         "    'http://www.w3.org/TR/xhtml11/DTD/xhtml11.dtd'>\n" +
         "<html xmlns='http://www.w3.org/1999/xhtml'>\n" +
         "<head>\n" +
         "<title>About:</title>\n" +
         "</head>\n" +
         "<body>\n" +
         "<h2 style='text-align: center'>\n" +
         "ICEbrowser "+"v5_3_1"+"  Trial<br>\n" +
         "</h2>\n" +
         "<h4 style='text-align: center'>(c) <a href='http://www.vendor.example/'>Example Software Ltd.</a><br>\n" +
         "expires: "+expiryDate +" \n"+
         "</h4>\n" +
         "</body>\n" +
         "</html>\n";
      }
      // Converts the text with the platform default charset and wraps it in a stream that is
      // already fully loaded.
      return new ByteArrayInputStream (content.getBytes());
   }
           
   /**
    * Reports the same type whichever page was served.
    */
   public String getContentType() {
      return "text/html";
   }
}
