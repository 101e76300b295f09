/*
 * AppletViewer variant with no streams: both key iteration and key lookup return null.
 */
package ice.pilots.applet.jdk11;

import ice.pilots.applet.AppletViewer;

import java.io.InputStream;
import java.util.Iterator;

public class AppletViewer_jdk11 extends AppletViewer{
	public Iterator getStreamKeys() { return null; }
	public InputStream getStream(String key) { return null; }
}
