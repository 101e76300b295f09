/*
 * Writes ice.* keys into the global system properties, so they apply JVM-wide; the default HTML
 * encoding is taken from the platform file.encoding property.
 */
package com.borland.primetime.help.viewer;

import java.util.Hashtable;

public class BrowserConfig {
  //Static Methods
  public static void setBrowserProperties() {
		Hashtable p = System.getProperties ();
		p.put ("ice.browser.verbose", "false");
		p.put ("ice.pilots.html4.defaultEncoding", System.getProperty ("file.encoding"));
		p.put ("ice.pilots.html4.imageAnimation", "true");
		p.put ("ice.pilots.html4.selectButton", "left2");
		p.put ("ice.browser.scroll", "smoooth");
		p.put ("ice.browser.focus", "direction");
		p.put ("ice.pilots.html4.baseFontSize", "8");
  }

}
