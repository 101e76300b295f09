// Stand-in for ca.beq.util.win32.registry.RegistryKey of the Windows-only native registry library.
// Instead of the Windows registry it reads a file in the .reg export format ("Windows Registry
// Editor Version 5.00", UTF-16 or UTF-8) named by the system property win32.registry.file:
//   [HKEY_CURRENT_USER\Software\Microsoft\Windows\CurrentVersion\Internet Settings]
//   "ProxyEnable"=dword:00000001
//   "ProxyServer"="http=proxy.example:3128;https=proxy.example:3129"
// Without the property (or the file) no key exists. Names are matched ignoring case.
package ca.beq.util.win32.registry;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The constructor parses the file once and keeps only the last section whose header matches the
 * root and path, in a map keyed by lower-cased name. Later edits to the file are not seen, and
 * each lookup only reads that map.
 */
public class RegistryKey {
	public static final String FILE_PROPERTY = "win32.registry.file";

	private Map<String, RegistryValue> values;

	public RegistryKey(RootKey root, String path) {
		String file = System.getProperty(FILE_PROPERTY);
		if (file == null) {
			return;
		}
		String wanted = "[" + root.regName + "\\" + path + "]";
		Map<String, RegistryValue> current = null;
		try {
			for (String line : read(file).split("\r?\n")) {
				line = line.trim();
				if (line.startsWith("[")) {
					current = null;
					if (line.equalsIgnoreCase(wanted)) {
						current = values = new HashMap<String, RegistryValue>();
					}
				} else if (current != null && line.startsWith("\"")) {
					int end = closingQuote(line, 1);
					if (end > 0 && line.startsWith("=", end + 1)) {
						current.put(unescape(line.substring(1, end)).toLowerCase(Locale.ROOT),
								new RegistryValue(data(line.substring(end + 2))));
					}
				}
			}
		} catch (IOException e) {
			values = null;
		}
	}

	private static String read(String file) throws IOException {
		byte[] b = Files.readAllBytes(Paths.get(file));
		if (b.length >= 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xfe) {
			return new String(b, 2, b.length - 2, StandardCharsets.UTF_16LE);
		}
		int skip = (b.length >= 3 && (b[0] & 0xff) == 0xef) ? 3 : 0;
		return new String(b, skip, b.length - skip, StandardCharsets.UTF_8);
	}

	private static int closingQuote(String s, int from) {
		for (int i = from; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\') {
				i++;
			} else if (c == '"') {
				return i;
			}
		}
		return -1;
	}

	private static String unescape(String s) {
		return s.replaceAll("\\\\(.)", "$1");
	}

	private static String data(String raw) {
		if (raw.startsWith("\"")) {
			int end = closingQuote(raw, 1);
			return unescape(raw.substring(1, end < 0 ? raw.length() : end));
		}
		if (raw.regionMatches(true, 0, "dword:", 0, 6)) {
			return Long.toString(Long.parseLong(raw.substring(6).trim(), 16));
		}
		return raw;
	}

	public boolean exists() {
		return values != null;
	}

	public boolean hasValue(String name) {
		return values != null && values.containsKey(name.toLowerCase(Locale.ROOT));
	}

	public RegistryValue getValue(String name) {
		return values == null ? null : values.get(name.toLowerCase(Locale.ROOT));
	}
}
