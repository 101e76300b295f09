/*
 * Tests WindowsProxy, which picks proxies from a PAC script named by the
 * de.garvovio.banking.proxy.URL property, from an .ins file naming such a script, or from Internet
 * Settings values in a .reg export named by win32.registry.file. registry writes that export into
 * the temporary folder, main captures what WindowsProxy.main prints, and clear removes both
 * properties after each test so no configuration reaches the next. PAC is also used by
 * PacReaderTest.
 */
package de.garvovio.banking.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WindowsProxyTest {
	/**
	 * Only hosts under proxytest.example go to proxy.example:3128, with a direct fallback, so port
	 * 3128 shows that a result came from this script rather than from a registry ProxyServer.
	 */
	static final String PAC = "function FindProxyForURL(url, host) {\n"
			+ " if (shExpMatch(host, '*.proxytest.example')) return 'PROXY proxy.example:3128; DIRECT';\n"
			+ " return 'DIRECT';\n}\n";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void clear() {
		System.clearProperty("de.garvovio.banking.proxy.URL");
		System.clearProperty("win32.registry.file");
	}

	private String file(String name, String text) throws Exception {
		File f = tmp.newFile(name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f.getPath();
	}

	/** Points the registry stand-in at a .reg export holding these Internet Settings values. */
	private void registry(String values) throws Exception {
		// The export keeps the editor's header line and CRLF line ends, and the values follow
		// directly under the Internet Settings key.
		System.setProperty("win32.registry.file", file("settings.reg", "Windows Registry Editor Version 5.00\r\n\r\n"
				+ "[HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings]\r\n" + values));
	}

	private static String main() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Output is captured as UTF-8 with autoflush and decoded with the same charset; the
		// finally restores System.out even when main throws.
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			WindowsProxy.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		return buf.toString("UTF-8");
	}

	private static String select(String uri) throws Exception {
		return new WindowsProxy().select(new URI(uri)).toString();
	}

	@Test
	public void mainRunsThePacFileOfTheProperty() throws Exception {
		System.setProperty("de.garvovio.banking.proxy.URL", new File(file("proxy.pac", PAC)).toURI().toString());
		String out = main();
		assertTrue(out, out.contains("Using own configured url"));
		// The selected proxies come last, after a 'Result:' line and a blank line.
		assertTrue(out, out.endsWith("Result:\n\n[HTTP @ proxy.example/<unresolved>:3128, DIRECT]\n"));
	}

	@Test
	public void mainReadsProxyServerFromRegistry() throws Exception {
		registry("\"ProxyEnable\"=dword:00000001\r\n\"ProxyServer\"=\"proxy.example:8080\"\r\n");
		String out = main();
		assertTrue(out, out.contains("ProxyEnable is set to 1"));
		assertTrue(out, out.endsWith("[HTTP @ proxy.example/<unresolved>:8080]\n"));
	}

	@Test
	public void registryAutoConfigUrlRunsThatPac() throws Exception {
		String pac = new File(file("proxy.pac", PAC)).toURI().toString();
		// AutoConfigURL and a ProxyServer of other:1 are both set, and the answer comes from the
		// PAC, so the auto-config URL wins over the fixed server.
		registry("\"AutoConfigURL\"=\"" + pac + "\"\r\n\"ProxyEnable\"=dword:00000001\r\n\"ProxyServer\"=\"other:1\"\r\n");
		assertEquals("[HTTP @ proxy.example/<unresolved>:3128, DIRECT]", select("http://www.proxytest.example/"));
	}

	@Test
	public void insFileWhoseUrlLineEndsTheFile() throws Exception {
		String pac = new File(file("proxy.pac", PAC)).toURI().toString();
		// The first file uses CRLF and AutoConfigJSURL, the second LF and AutoConfigURL; in both
		// the key line is the last one, with no line break after the URL.
		System.setProperty("de.garvovio.banking.proxy.URL", new File(file("js.ins", "[URL]\r\nAutoConfigJSURL=" + pac)).toURI().toString());
		assertEquals("[HTTP @ proxy.example/<unresolved>:3128, DIRECT]", select("http://www.proxytest.example/"));
		System.setProperty("de.garvovio.banking.proxy.URL", new File(file("url.ins", "[URL]\nAutoConfigURL=" + pac)).toURI().toString());
		assertEquals("[HTTP @ proxy.example/<unresolved>:3128, DIRECT]", select("http://www.proxytest.example/"));
	}

	@Test
	public void twoLookupsInARowUseTheCachedPac() throws Exception {
		System.setProperty("de.garvovio.banking.proxy.URL", new File(file("proxy.pac", PAC)).toURI().toString());
		WindowsProxy p = new WindowsProxy();
		// One instance answers both lookups from the same PAC: the first host matches the script's
		// pattern, the second falls through to DIRECT.
		assertEquals("[HTTP @ proxy.example/<unresolved>:3128, DIRECT]", p.select(new URI("http://a.proxytest.example/")).toString());
		assertEquals("[DIRECT]", p.select(new URI("http://elsewhere.example/")).toString());
	}

	@Test
	public void perProtocolProxyServerPicksTheScheme() throws Exception {
		// Here ProxyServer holds scheme=host:port pairs split by semicolons; the URI's scheme
		// picks the pair, and a scheme with none, gopher here, goes direct.
		registry("\"ProxyEnable\"=dword:00000001\r\n\"ProxyServer\"=\"ftp=f.example:21;http=h.example:3128;https=s.example:3129\"\r\n");
		assertEquals("[HTTP @ h.example/<unresolved>:3128]", select("http://www.example/"));
		assertEquals("[HTTP @ s.example/<unresolved>:3129]", select("https://www.example/"));
		assertEquals("[DIRECT]", select("gopher://www.example/"));
	}

	@Test
	public void proxyOverrideMatching() throws Exception {
		registry("\"ProxyEnable\"=dword:00000001\r\n\"ProxyServer\"=\"proxy.example:8080\"\r\n"
				+ "\"ProxyOverride\"=\"*.intra.example;host?.lan;<local>\"\r\n");
		assertEquals("[DIRECT]", select("http://www.intra.example/"));
		assertEquals("[DIRECT]", select("http://host7.lan/"));
		assertEquals("[DIRECT]", select("http://10.1.2.3/"));
		assertEquals("[DIRECT]", select("http://127.0.0.2/"));
		// the pattern must match the whole host, and '.' is no wildcard
		assertEquals("[HTTP @ proxy.example/<unresolved>:8080]", select("http://www.intra.example.org/"));
		// host?.lan matches host7.lan but not host77.lan, so '?' stands for exactly one character.
		assertEquals("[HTTP @ proxy.example/<unresolved>:8080]", select("http://host77.lan/"));
		assertEquals("[HTTP @ proxy.example/<unresolved>:8080]", select("http://hostxlan/"));
	}

	@Test
	public void proxyDisabledOrNoRegistryGoesDirect() throws Exception {
		// With no win32.registry.file set there are no settings and select goes direct; with
		// ProxyEnable 0 the ProxyServer value is ignored.
		assertEquals("[DIRECT]", select("http://www.example/"));
		registry("\"ProxyEnable\"=dword:00000000\r\n\"ProxyServer\"=\"proxy.example:8080\"\r\n");
		assertEquals("[DIRECT]", select("http://www.example/"));
	}

	@Test
	public void failureCarriesUrlAndLog() throws Exception {
		// The PAC file is never created, so loading it fails and select must throw a
		// RuntimeException whose message starts with Proxy-URL: and the URL it tried.
		String url = new File(tmp.getRoot(), "missing.pac").toURI().toString();
		System.setProperty("de.garvovio.banking.proxy.URL", url);
		try {
			new WindowsProxy().select(new URI("http://www.example/"));
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Proxy-URL:" + url));
		}
	}
}
