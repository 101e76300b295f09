/*
 * Keeps the most recently constructed plug-in instance in a static field so getDefault can hand it
 * out.
 */
package de.garvovio.banking.proxy;

import org.eclipse.core.runtime.Plugin;

public class Activator extends Plugin {

	public static final String PLUGIN_ID = "de.garvovio.banking.proxy";
	 
	private static Activator THE_INSTANCE = null;

	public Activator() {
		Activator.THE_INSTANCE = this;
	};
	
	public static Activator getDefault() {
		// Returns null until an Activator has been constructed.
		return Activator.THE_INSTANCE;
	};
	
}
