/*
 * AppletViewer variant whose stream keys come from the key set of the table returned by
 * getStreamTable().
 */
package ice.pilots.applet.jdk12;

import ice.pilots.applet.AppletViewer;

import java.util.Iterator;

public class AppletViewer_jdk12 extends AppletViewer{
	public Iterator getStreamKeys() { return getStreamTable().keySet().iterator(); }
}
