/*
 * Holds an optional Applet and an initialized flag; the reflection target is the applet once set
 * and Defs.NOT_FOUND before that, and only markInitialized sets the flag.
 */
package ice.pilots.html4;

import ice.util.Defs;

import java.applet.Applet;

public class DAppletElement extends DElement {

	private Applet applet;
	private boolean initialized = false;

	public Object javaReflectionTarget() {
		return applet != null ? applet : Defs.NOT_FOUND;
	}

	boolean isInitialized() {
		return initialized;
	}

	void markInitialized() {
		initialized = true;
	}

	public void setApplet(Applet applet) {
		this.applet = applet;
	}

	protected DAppletElement(DDocument doc, int nameId) {
		super(doc, nameId);
		applet = null;
	}
}
