package de.garvovio.banking.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.jar.JarFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/** Starts the plug-in in an Equinox framework, which creates the Activator from the bundle manifest. */
public class ActivatorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void runtimeCreatesActivator() throws Exception {
		Map<String, String> config = new HashMap<String, String>();
		config.put(Constants.FRAMEWORK_STORAGE, tmp.getRoot().getPath());
		Framework fw = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		fw.start();
		try {
			BundleContext context = fw.getBundleContext();
			Bundle plugin = null;
			for (String path : System.getProperty("java.class.path").split(File.pathSeparator)) {
				File f = new File(path);
				if (f.isFile()) {
					try (JarFile jar = new JarFile(f)) {
						String name = jar.getManifest() == null ? null
								: jar.getManifest().getMainAttributes().getValue(Constants.BUNDLE_SYMBOLICNAME);
						if (name == null || name.startsWith("org.eclipse.osgi;") || name.equals("org.eclipse.osgi")) {
							continue;
						}
					}
				} else if (!new File(f, "META-INF/MANIFEST.MF").isFile()) {
					continue;
				}
				Bundle b = context.installBundle("reference:" + f.toURI());
				if (Activator.PLUGIN_ID.equals(b.getSymbolicName())) {
					plugin = b;
				}
			}
			plugin.start();
			Object activator = plugin.loadClass(Activator.class.getName()).getMethod("getDefault").invoke(null);
			assertEquals(Bundle.ACTIVE, plugin.getState());
			assertSame(plugin, activator.getClass().getMethod("getBundle").invoke(activator));
		} finally {
			fw.stop();
			fw.waitForStop(10000);
		}
	}
}
