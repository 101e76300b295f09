package de.garvovio.banking.proxy;

import ca.beq.util.win32.registry.RegistryKey;
import ca.beq.util.win32.registry.RootKey;

import de.garvovio.io.Streams;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Proxy selector that reads the current user's Internet Settings from the registry: a PAC or INS
 * file at a configured or AutoConfigURL address, else ProxyServer with ProxyOverride, else a
 * direct connection.
 */
public class WindowsProxy extends ProxySelector
{

	/**
	 * Diagnostic entry point: returns a text log of a direct fetch of the URI followed by a logged
	 * proxy lookup. Errors from both steps are appended to the log, not thrown.
	 */
	public static String checkProxy(URI uri)
	{
		// Set before any connection is made, so the JDK's default selector can take system proxy
		// settings into account.
		System.setProperty("java.net.useSystemProxies", "true");
		WindowsProxy p = new WindowsProxy();

		StringBuffer sb = new StringBuffer();
		// try to get the URL without a proxy.
		try
		{
			getURL(uri.toURL(), sb);
		}
		catch (Exception e)
		{
			sb.append("Error getting URL direct\nException:");
			sb.append(e.toString());
			sb.append("\n");
		}
		sb.append("trying our proxy autodetection.");
		try
		{
			p.select(uri, sb);
		}
		catch (Throwable e)
		{
			sb.append(e.toString());
		}
		return sb.toString();
	}

	/**
	 * Shared list returned for "connect directly"; callers must not modify it, since every such
	 * result is this same instance.
	 */
	private static final ArrayList<Proxy> NO_PROXY = new ArrayList<Proxy>();
	static
	{
		NO_PROXY.add(Proxy.NO_PROXY);
	}

	/**
	 * Built once from the first PAC content fetched and reused for every later URI; the registry
	 * and the user property are not read again after that.
	 */
	private PacReader pacReader = null;

	// set on the thread that fetches a PAC file, so select() on it returns no proxy
	private static final ThreadLocal<Boolean> SHORT_CUT_THREAD = new ThreadLocal<Boolean>();

	/**
	 * Always yields a one-element HTTP proxy list, even when the registry entry names another
	 * protocol such as socks.
	 */
	private ArrayList<Proxy> buildResult(String host)
	{
		ArrayList<Proxy> result = new ArrayList<Proxy>();

		result.add(PacReader.buildResult(Proxy.Type.HTTP, host));

		return result;

	}

	@Override
	public void connectFailed(URI uri, SocketAddress sa, IOException ioe)
	{
	}

	@Override
	public List<Proxy> select(URI uri)
	{
		// Without this, the connection that downloads the PAC file could ask this selector for a
		// proxy and start another fetch.
		if (Boolean.TRUE.equals(SHORT_CUT_THREAD.get()))
		{
			ArrayList<Proxy> result = new ArrayList<Proxy>();
			result.add(Proxy.NO_PROXY); // connect directly while fetching the PAC file
			return result;
		}
		else
		{
			return select(uri, null);
		}
	}

	/**
	 * Order of precedence: cached PAC reader, then the de.garvovio.banking.proxy.URL system
	 * property, then the registry AutoConfigURL, then ProxyEnable/ProxyServer. A null log disables
	 * all logging.
	 */
	private List<Proxy> select(URI uri, StringBuffer log)
	{
		URL url = null;
		String content = null;
		// do not use a proxy when using localhost
		if(uri.getHost() != null)
		{
			String host = uri.getHost();
			// Only these three literal host names are matched here; other loopback forms reach
			// checkOverride's <local> rule.
			if("127.0.0.1".equals(host)
					|| "[::1]"
							.equals(host)
					|| "localhost".equals(host))
			{
				return NO_PROXY;
			}
		}

		try
		{
			if (pacReader != null)
			{
				// just use the pacReader we already created
				if (log != null)
				{
					log.append("using existing pacReader.");
				}

				final List<Proxy> result = pacReader.readPAC(uri);
				if (log != null)
				{
					for (Proxy proxy : result)
					{
						log.append("found proxy to be: " + proxy.toString()
								+ "\n");
					}
				}
				return result;
			}

			// first check, if we use a special user-setting:
			final String useUrl = System
					.getProperty("de.garvovio.banking.proxy.URL");
			if (useUrl != null)
			{
				// if we find this setting, use it
				if (log != null)
				{
					log.append("Using own configured url: " + useUrl);
				}

				// An invalid property URL is not caught locally; it ends in the RuntimeException
				// below rather than a fall-through to the registry.
				url = new URL(useUrl);
				content = getURL(url, log);
				content = checkINS(content, log);
				// The reader is cached only after a successful fetch and parse, so a failed
				// attempt is retried on the next select().
				pacReader = new PacReader(content);
				final List<Proxy> result = pacReader.readPAC(uri);
				if (log != null)
				{
					for (Proxy proxy : result)
					{
						log.append("found proxy to be: " + proxy.toString()
								+ "\n");
					}
				}
				return result;
			}
			// read from microsoft
			RegistryKey key = new RegistryKey(RootKey.HKCU, "Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings");
			if (key.exists())
			{
				if (log != null)
				{
					log.append("found registry entry\n");
				}

				// use PAC if set
				if (key.hasValue("AutoConfigURL"))
				{
					if (log != null)
					{
						log.append("AutoConfigURL is set to "
								+ key.getValue("AutoConfigURL") + "\n");
					}
					try
					{
						// Only MalformedURLException falls through to ProxyEnable; download or PAC
						// errors go to the outer catch and are rethrown.
						url = new URL(key.getValue("AutoConfigURL")
								.getStringValue());

						content = getURL(url, log);
						content = checkINS(content, log);
						pacReader = new PacReader(content);
						final List<Proxy> result = pacReader.readPAC(uri);
						if (log != null)
						{
							for (Proxy proxy : result)
							{
								log.append("found proxy to be: "
										+ proxy.toString() + "\n");
							}
						}
						return result;

					}
					catch (MalformedURLException e)
					{
						// mark an error if enabled
						if (log != null)
						{
							log.append("AutoConfigURL ["
									+ key.getValue("AutoConfigURL")
									+ "] is invalid: " + e.toString());
						}
					}
				}

				// no autoconfig or some problem with. check ProxyEnabled
				if (key.hasValue("ProxyEnable"))
				{
					if (log != null)
					{
						log.append("ProxyEnable is set to "
								+ key.getValue("ProxyEnable") + "\n");
					}
					// The value is compared as a string; any form other than "1" counts as
					// disabled.
					if ("1".equals(key.getValue("ProxyEnable")
							.getStringValue()))
					{
						if (log != null)
						{
							log.append("Proxy is enabled. Trying to read it\n");
						}

						if (key.hasValue("ProxyServer"))
						{
							if (log != null)
							{
								log.append("found ProxyServer to be "
										+ key.getValue("ProxyServer")
												.getStringValue() + "\n");
							}

							String proxy = key.getValue("ProxyServer")
									.getStringValue();
							String proxyOverride = null;
							// now check, if we find a ProxyOverride parameter
							if (key.hasValue("ProxyOverride"))
							{
								proxyOverride = key.getValue("ProxyOverride")
										.getStringValue();
								if (log != null)
								{
									log.append("found ProxyOverride to be "
											+ proxyOverride);
								}
							}
							else
							{
								if (log != null)
								{
									log.append("no ProxyOverride found!\n");
								}
							}

							// The override is checked before the ProxyServer format is parsed, so
							// bypassed hosts never use a proxy.
							if (checkOverride(uri, proxyOverride))
							{
								// do not use the proxy for this!
								if (log != null)
								{
									log.append("not using a proxy, because of the ProxyOverride entry\n");
								}
								return NO_PROXY;
							}

							if (proxy != null && proxy.length() > 0)
							{
								// check, if this string is a key=value list.
								// If yes, use the value for our uri
								if (proxy.indexOf('=') < 0)
								{
									// there is no equal sign.
									// this is a simple proxy
									if (log != null)
									{
										log.append("found the proxy to be this: "
												+ proxy);
									}
									return buildResult(proxy);
								}
								else
								{
									// there is an equal sign, so
									// this is a protocol2proxy list.
									if (log != null)
									{
										log.append("proxyServer has a = in it, checking the protocols.\n");
									}

									StringTokenizer st = new StringTokenizer(
											proxy, ";");
									String scheme = uri.getScheme();
									if (scheme == null
											|| scheme.length() == 0)
									{
										// A URI without a scheme is treated as https when picking
										// from a list like "http=h1:80;https=h2:443".
										scheme = "https";
									}

									if (log != null)
									{
										log.append("checking all tokens for scheme "
												+ scheme + ":\n");
									}

									while (st.hasMoreTokens())
									{
										String dummy = st.nextToken().trim();
										if (log != null)
										{
											log.append(dummy);
											log.append("\n");
										}

										// For scheme https, the token "https=h2:443" yields the
										// host "h2:443".
										if (dummy.startsWith(scheme + "="))
										{
											// this is the right protocol. Use
											// this
											// dummy
											String host = dummy
													.substring(scheme.length() + 1);

											if (log != null)
											{
												log.append("find "
														+ scheme
														+ "-token, using this proxy: "
														+ host + "\n");
											}

											return buildResult(host);
										}
									}
									// nothing found, so connect without proxy
									if (log != null)
									{
										log.append("could not find any scheme-matching token. Not using a proxy\n");
									}

									return NO_PROXY;
								}
							}
						}
						else
						{
							if (log != null)
							{
								log.append("could not find ProxyServer entry.\n");
							}
						}
					}
					else
					{
						if (log != null)
						{
							log.append("AutoConfigURL not ProxyServer found. Testing automatic via WPAD\n");
							log.append("WPAD currently deactivated. Check proxyanalyzer.exe first!");
						}
					}
				}
			}
			else
			{
				if (log != null)
				{
					log.append("can not find registry entriy HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings\n");
				}
			}
		}
		catch (Exception e)
		{
			// The exception message carries the URL, the PAC text and the whole log, so the cause
			// can be reconstructed from a single stack trace.
			String msg = "";
			if (url != null)
			{
				msg += "Proxy-URL:" + url.toExternalForm() + "\n";
			}
			if (content != null)
			{
				msg += "PAC-Content:" + content + "\n";
			}
			if (log != null)
			{
				msg += log.toString() + "\n";
			}
			msg += e.getMessage();
			throw new RuntimeException(msg, e);
		}

		// nothing found, use no proxy
		return NO_PROXY;
	}

	/**
	 * Returns true if the host matches a ProxyOverride entry. Entries are separated by ';'. '*'
	 * and '?' act as wildcards, and <local> stands for loopback or site-local addresses.
	 */
	private boolean checkOverride(URI uri, String proxyOverride)
	{
		// 0. no override => no proxy override
		if (proxyOverride == null)
		{
			return false;
		}

		// 1. empty string => no proxy override
		if (proxyOverride.length() == 0)
		{
			return false;
		}

		// otherwise get host.
		final String host = uri.getHost();

		// 2. splitt the resulr
		String[] tokens = proxyOverride.split(";");

		for (String token : tokens)
		{
			// trim the token
			token = token.trim();

			// second, if this is the local token, check,
			// if this is a local address.
			if (token.startsWith("<local>"))
			{
				try
				{
					// This may do a DNS lookup for each select(). A host that cannot be resolved
					// skips the whole token, including any pattern text after <local>.
					InetAddress addr = InetAddress.getByName(host);
					if (addr.isSiteLocalAddress()
							|| addr.isLoopbackAddress())
					{
						// return true on site local
						// addresses
						return true;
					}
				}
				catch (Exception e)
				{
					// the host could not be resolved,
					// so skip this token.
					continue;
				}

				// The comment below refers to the check above, where a local address already
				// returned true.
				if (token.equals("<local>"))
				{
					// nothing else in this token,
					// check the next token.
					// if we would have a real local
					// address, we would have
					// returned true some lines lower
					continue;
				}
				else
				{
					// if there is more text than
					// just <local> cut it away and
					// test the rest.
					token = token.substring("<local>".length());
				}
			}

			// replace points with escaped points
			token = token.replaceAll("\\.", "\\\\.");
			// replace * with .*
			token = token.replaceAll("\\*", ".*");
			// replace ? with .
			token = token.replaceAll("\\?", ".");

			// The whole host must match, and the comparison is case-sensitive. Other regex
			// characters in an entry are passed through unescaped.
			if (host.matches(token))
			{
				return true;
			}

		}

		return false; // no match => so no override
	}

	/**
	 * If the downloaded file is an INS file with a [URL] block, fetches the PAC file named by
	 * AutoConfigJSURL (preferred) or AutoConfigURL. Otherwise the content is returned unchanged.
	 */
	private static String checkINS(String content, StringBuffer log)
			throws Exception
	{
		// checks, if this is an INS file.
		int blockStart = content.indexOf("[URL]");
		if (blockStart >= 0)
		{
			if (log != null)
			{
				log.append("found a [URL] block in PAC file.\n");
			}

			// find autoconfig-URL tags (dont check URL this time)
			int start = content.indexOf("AutoConfigJSURL=", blockStart);
			if (start >= 0)
			{
				if (log != null)
				{
					log
							.append("found AutoConfigJSURL= in [URL] block at position "
									+ start + "\n");
				}
				start += "AutoConfigJSURL=".length();
				// the line ends with a new-line char, or the file ends
				int end = content.indexOf('\n', start);
				if (end < 0)
				{
					end = content.length();
				}
				if (log != null)
				{
					log.append("end of line at " + end + "\n");
				}
				URL url = new URL(content.substring(start, end).trim());
				return getURL(url, log);
			}
			else
			{
				start = content.indexOf("AutoConfigURL=", blockStart);
				if (start >= 0)
				{
					if (log != null)
					{
						log
								.append("found AutoConfigURL= in [URL] block at position "
										+ start + "\n");
					}
					start += "AutoConfigURL=".length();
					// the line ends with a new-line char, or the file ends
					int end = content.indexOf('\n', start);
					if (end < 0)
					{
						end = content.length();
					}
					if (log != null)
					{
						log.append("end of line at " + end + "\n");
					}
					URL url = new URL(content.substring(start, end).trim());
					return getURL(url, log);
				}
				else
				{
					// no AutoConfigJSURL. Use content as
					// is.
					// this might either be a PAC file or
					// it will be recognized as invalid
					if (log != null)
					{
						log
								.append("but there is no AutoConfigURL nor AutoConfigJSURL in [URL] block\n");
					}
				}
			}
		}
		else
		{
			if (log != null)
			{
				log.append("there is no [URL] block in PAC file.\n");
			}
		}
		return content;
	}

	/**
	 * Downloads the URL as text using the platform default charset. Timeouts are 30 s each for
	 * connect and read.
	 */
	private static String getURL(URL url, StringBuffer log) throws Exception
	{
		if (log != null)
		{
			log.append("open connection to " + url.toExternalForm() + "\n");
		}

		// Set for the whole download and reset in finally, so a failed fetch does not leave
		// select() stuck returning a direct connection.
		SHORT_CUT_THREAD.set(Boolean.TRUE);

		try
		{
			// Passing NO_PROXY explicitly keeps this download off any proxy, independent of
			// SHORT_CUT_THREAD.
			URLConnection c = url.openConnection(Proxy.NO_PROXY);
			c.setConnectTimeout(30000);
			c.setReadTimeout(30000);
			if (log != null)
			{
				log.append("open input stream from " + url.toExternalForm()
						+ "\n");
			}

			InputStream in = null;
			Throwable err = null;
			String data;
			try
			{
				in = c.getInputStream();
				data = new String(Streams.readAll(in));
			}
			finally
			{
				if (in != null)
				{
					in.close();
				}
			}
			if (log != null)
			{
				log.append("read " + data.length()
						+ " characters from url\n");
				log.append(data);
				log.append("\n");
			}

			return data;
		}
		finally
		{
			SHORT_CUT_THREAD.remove();
		}

	}

	public static void main(String[] args) throws Exception
	{

		WindowsProxy selector = new WindowsProxy();
		StringBuffer sb = new StringBuffer();
		List<Proxy> result = selector.select(new URI(
				"http://www.proxytest.example"), sb);

		System.out.println("Logs:\n");
		System.out.println(sb.toString());
		System.out.println("Result:\n");
		System.out.println(result);
	}

}
