/*
 * Tests PacReader, which runs a proxy auto-config script and turns what FindProxyForURL returns
 * into a list of proxies. A script comes from a file or URL named in system properties, where the
 * static readers install a ProxySelector as the default, or from a string given to the constructor
 * and run through readPAC. The PAC helper functions are checked both from script and directly.
 * Because the readers replace the process-wide default selector, restore puts back the one saved
 * at construction and clears both properties.
 */
package de.garvovio.banking.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

public class PacReaderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Captured when JUnit creates the instance, which happens anew for each test, so restore puts
	 * back the selector that test found.
	 */
	private final ProxySelector saved = ProxySelector.getDefault();

	@After
	public void restore() {
		ProxySelector.setDefault(saved);
		System.clearProperty("pac.file");
		System.clearProperty("pac.url");
	}

	private static String select(String uri) throws Exception {
		return ProxySelector.getDefault().select(new URI(uri)).toString();
	}

	private static String read(String script, String uri) throws Exception {
		return new PacReader(script).readPAC(new URI(uri)).toString();
	}

	@Test
	public void readPacFileInstallsSelector() throws Exception {
		File f = tmp.newFile("proxy.pac");
		Files.write(f.toPath(), WindowsProxyTest.PAC.getBytes(StandardCharsets.UTF_8));
		System.setProperty("pac.file", f.getPath());
		PacReader.READ_PAC_FILE();
		// The script sends only hosts matching *.proxytest.example to the proxy, with a direct
		// fallback; other hosts go direct.
		assertEquals("[HTTP @ proxy.example/<unresolved>:3128, DIRECT]", select("http://www.proxytest.example/"));
		assertEquals("[DIRECT]", select("http://www.example/"));
	}

	@Test
	public void readPacUrlInstallsSelector() throws Exception {
		// Port 0 lets the system pick a free loopback port, which getAddress reports back.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/proxy.pac", x -> {
			byte[] b = WindowsProxyTest.PAC.getBytes(StandardCharsets.UTF_8);
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		server.start();
		try {
			System.setProperty("pac.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/proxy.pac");
			PacReader.READ_PAC_URL();
		} finally {
			// The server stops before the selector is used, so READ_PAC_URL must have fetched the
			// whole script by the time it returns.
			server.stop(0);
		}
		assertEquals("[HTTP @ proxy.example/<unresolved>:3128, DIRECT]", select("http://www.proxytest.example/"));
		assertEquals("[DIRECT]", select("http://www.example/"));
	}

	@Test
	public void helperFunctionsThroughScript() throws Exception {
		// Each helper is checked inside FindProxyForURL and failing ones are collected by name, so
		// a failure shows up in the assertion as a PROXY line listing them instead of DIRECT; the
		// day and hour checks use the current Date, so tomorrow's weekday and the next hour must
		// give false.
		String script = "function FindProxyForURL(url, host) {\n"
				+ " var d = new Date(), bad = [];\n"
				+ " var days = ['SUN','MON','TUE','WED','THU','FRI','SAT'];\n"
				+ " var months = ['JAN','FEB','MAR','APR','MAY','JUN','JUL','AUG','SEP','OCT','NOV','DEC'];\n"
				+ " function check(name, ok) { if (!ok) bad.push(name); }\n"
				+ " check('isPlainHostName', isPlainHostName('www') && !isPlainHostName(host));\n"
				+ " check('dnsDomainIs', dnsDomainIs(host, '.a.example') && !dnsDomainIs(host, '.b.example'));\n"
				+ " check('localHostOrDomainIs', localHostOrDomainIs('www', host) && !localHostOrDomainIs('ftp', host));\n"
				+ " check('isResolvable', isResolvable('127.0.0.1') && !isResolvable('no-such-host.invalid'));\n"
				+ " check('isInNet', isInNet('10.1.2.3', '10.1.0.0', '255.255.0.0') && !isInNet('10.2.2.3', '10.1.0.0', '255.255.0.0'));\n"
				+ " check('dnsResolve', dnsResolve('127.0.0.1') == '127.0.0.1');\n"
				+ " check('myIpAddress', dnsResolve(myIpAddress()) == myIpAddress());\n"
				+ " check('dnsDomainLevels', dnsDomainLevels(host) == 2 && dnsDomainLevels('www') == 0);\n"
				+ " check('shExpMatch', shExpMatch(url, 'http://*.a.example/*') && !shExpMatch(host, '*.a.exampl'));\n"
				+ " check('weekdayRange', weekdayRange(days[d.getDay()]) && !weekdayRange(days[(d.getDay() + 1) % 7])"
				+ "   && weekdayRange('SUN', 'SAT'));\n"
				+ " check('dateRange', dateRange(d.getDate()) && dateRange(months[d.getMonth()]) && dateRange(d.getFullYear())"
				+ "   && dateRange(1, 31) && !dateRange(d.getFullYear() + 1));\n"
				+ " check('timeRange', timeRange(d.getHours()) && timeRange(0, 23) && !timeRange((d.getHours() + 1) % 24));\n"
				+ " return bad.length ? 'PROXY ' + bad.join('.') + ':1' : 'DIRECT';\n"
				+ "}\n";
		assertEquals("[DIRECT]", read(script, "http://www.a.example/index.html"));
	}

	@Test
	public void isInNetComparesMaskBitsAndShExpMatchTakesOtherCharactersLiterally() {
		assertTrue(PacReader.isInNet("10.0.18.5", "10.0.16.0", "255.255.240.0"));
		// The '+', '(' and ')' in the pattern must match themselves, not act as regular expression
		// syntax.
		assertTrue(PacReader.shExpMatch("http://h.example/c++(1).html", "*/c++(1).html"));
	}

	@Test
	public void dateRangeGmtMayCloseAShortArgumentList() throws Exception {
		// a zone whose date is not the UTC date right now
		boolean morning = Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY) < 12;
		TimeZone zone = TimeZone.getDefault();
		// Before noon UTC the zone twelve hours behind still has yesterday's date, and after noon
		// the zone fourteen hours ahead already has tomorrow's, so the local date always differs
		// from the UTC date.
		TimeZone.setDefault(TimeZone.getTimeZone(morning ? "Etc/GMT+12" : "Pacific/Kiritimati"));
		try {
			// One dateRange call puts 'GMT' after a single day, the other after day, month and
			// year, so both pass only if a trailing GMT makes them compare against the UTC date.
			assertEquals("[DIRECT]", read("function FindProxyForURL(url, host) {\n"
					+ " var d = new Date(), months = ['JAN','FEB','MAR','APR','MAY','JUN','JUL','AUG','SEP','OCT','NOV','DEC'];\n"
					+ " return dateRange(d.getUTCDate(), 'GMT') && dateRange(d.getUTCDate(), months[d.getUTCMonth()], d.getUTCFullYear(), 'GMT')"
					+ " ? 'DIRECT' : 'PROXY local.example:1';\n}\n", "http://www.example/"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void resultParsing() throws Exception {
		// The answer is split on semicolons: the empty entry and the unknown keyword BOGUS are
		// dropped, and the SOCKS entry without a port gets 80.
		assertEquals("[HTTP @ p.example/<unresolved>:8080, SOCKS @ s.example/<unresolved>:80, DIRECT]",
				read("function FindProxyForURL(u, h) { return 'PROXY p.example:8080; SOCKS s.example;; BOGUS x; DIRECT'; }",
						"http://www.example/"));
		// A script that defines no FindProxyForURL yields an empty list, not an error.
		assertEquals("[]", read("var x = 1;", "http://www.example/"));
	}
}
