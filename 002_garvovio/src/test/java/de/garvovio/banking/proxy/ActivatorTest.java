/*
 * Launches an OSGi framework, installs every bundle found on the class path and starts the proxy
 * plug-in, then reaches the plug-in's classes through the bundle rather than the test's class
 * loader. startPlugin sets the fw field that stop shuts down, so stop relies on the test having
 * called it. The second test drives WindowsProxy inside the framework and points it at a registry
 * file through win32.registry.file, which stop clears again.
 */
package de.garvovio.banking.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.jar.JarFile;

import org.junit.After;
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

	private Framework fw;

	@After
	public void stop() throws Exception {
		System.clearProperty("win32.registry.file");
		fw.stop();
		fw.waitForStop(10000);
	}

	/** Installs every bundle of the class path in a new framework and starts the plug-in. */
	private Bundle startPlugin() throws Exception {
		Map<String, String> config = new HashMap<String, String>();
		// Each run gets a fresh storage folder, so no installed bundle carries over from an
		// earlier test.
		config.put(Constants.FRAMEWORK_STORAGE, tmp.newFolder().getPath());
		// The first FrameworkFactory that ServiceLoader finds on the class path builds the
		// framework.
		fw = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		fw.start();
		BundleContext context = fw.getBundleContext();
		Bundle plugin = null;
		for (String path : System.getProperty("java.class.path").split(File.pathSeparator)) {
			File f = new File(path);
			if (f.isFile()) {
				try (JarFile jar = new JarFile(f)) {
					String name = jar.getManifest() == null ? null
							: jar.getManifest().getMainAttributes().getValue(Constants.BUNDLE_SYMBOLICNAME);
					// Jars without a Bundle-SymbolicName are no bundles, and the framework's own
					// jar already runs as the system bundle; the name may carry directives after a
					// semicolon, hence two checks.
					if (name == null || name.startsWith("org.eclipse.osgi;") || name.equals("org.eclipse.osgi")) {
						continue;
					}
				}
			} else if (!new File(f, "META-INF/MANIFEST.MF").isFile()) {
				// A class directory is installed only when it holds a manifest.
				continue;
			}
			// The reference: prefix installs the jar or directory where it lies instead of copying
			// it into storage.
			Bundle b = context.installBundle("reference:" + f.toURI());
			if (Activator.PLUGIN_ID.equals(b.getSymbolicName())) {
				plugin = b;
			}
		}
		plugin.start();
		return plugin;
	}

	@Test
	public void runtimeCreatesActivator() throws Exception {
		Bundle plugin = startPlugin();
		// The Activator class comes from the bundle's loader, a different class from the test's
		// own with its own static state, hence reflection instead of a direct call.
		Object activator = plugin.loadClass(Activator.class.getName()).getMethod("getDefault").invoke(null);
		assertEquals(Bundle.ACTIVE, plugin.getState());
		assertSame(plugin, activator.getClass().getMethod("getBundle").invoke(activator));
	}

	@Test
	public void windowsProxyInsideTheRuntimeReadsTheRegistryStandIn() throws Exception {
		Class<?> proxy = startPlugin().loadClass(WindowsProxy.class.getName());
		Method select = proxy.getMethod("select", URI.class);
		URI uri = new URI("http://www.example/");
		// With no registry file set, select answers a direct connection; after the property names
		// a file enabling a proxy, a new instance reports that server.
		assertEquals("[DIRECT]", select.invoke(proxy.getConstructor().newInstance(), uri).toString());
		File reg = tmp.newFile("settings.reg");
		Files.write(reg.toPath(), ("Windows Registry Editor Version 5.00\r\n\r\n"
				+ "[HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings]\r\n"
				+ "\"ProxyEnable\"=dword:00000001\r\n\"ProxyServer\"=\"proxy.example:8080\"\r\n").getBytes(StandardCharsets.UTF_8));
		System.setProperty("win32.registry.file", reg.getPath());
		assertEquals("[HTTP @ proxy.example/<unresolved>:8080]", select.invoke(proxy.getConstructor().newInstance(), uri).toString());
	}
}
