/*
 * Pilot whose component is a DOMWindow. On each parse it records the loaded URL, rebuilds the tree
 * from the viewport named in that URL, and fires a location property change. createComponent must
 * run before parse, because parse uses the window it creates.
 */
package ice.pilots.domviewer;

import ice.pilots.html4.ThePilot;
import ice.storm.ContentLoader;
import ice.storm.Pilot;
import ice.storm.Viewport;

import java.awt.Component;
import java.io.IOException;
import java.net.URL;

import org.w3c.dom.Element;

public class JavaPilot extends Pilot {
	
	URL url;
	DOMWindow window = null;
	
    /**
     * Returns the document element only when the viewport's pilot is a ThePilot; otherwise it
     * returns null and buildTree leaves the tree empty.
     */
    Element findDocumentElement() {
   
        Pilot pilot = currentViewport().getPilot();

        if (pilot instanceof ThePilot) {
            return ((ThePilot)pilot).getDocument().getDocumentElement();
        }
        return null;
    }
     
            
    /**
     * For example, "abc:main" has ':' at index 3 and gives "main"; otherwise the first six
     * characters are dropped, so "abcde:main" also gives "main".
     */
    Viewport currentViewport(){
        String urlStr = url.toString();
        String id = null;
        // the viewport name follows the scheme prefix of the URL
        if(urlStr.charAt(3) == ':') {
            id = urlStr.substring(4);
        }        
        else {
            id = urlStr.substring(6);
        }
        return findViewportByName(id);
    }
	
	public void parse(ContentLoader loader) throws IOException {
		// url must be stored before buildTree runs, because currentViewport reads it.
		url = loader.getURL();
		window.buildTree();
		firePropertyChange("location",null, loader.getLocation());
	}

	public Component createComponent() {
		window  =  new DOMWindow(this);
		return window;
	}
	
	public JavaPilot() {
		url = null;
	}

}
