package de.garvovio.banking.proxy;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.mozilla.javascript.ClassShutter;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;

public class PacReader {
	private static final String PAC_FILE = "pac.file";
	private static final String PAC_URL = "pac.url";
	
	private final String pac;

	/**
	 * Reads the script path from the system property; if the property is unset, nothing happens
	 * and the default selector stays as it is.
	 */
	public static void READ_PAC_FILE() throws FileNotFoundException { READ_PAC_FILE(System.getProperty(PAC_FILE)); };
	
	public static void READ_PAC_FILE(String aFilename) throws FileNotFoundException {
		if (aFilename != null) {
			File file = new File(aFilename);
			Scanner sc = new Scanner(file);
			
			try {
				// The delimiter "\A" matches only at the start of input, so next() returns the
				// whole file as one token; an empty file makes next() throw.
				sc.useDelimiter("\\A");
				String result = sc.next();
				// Closing early and clearing the reference tells the finally block the scanner is
				// already closed.
				sc.close();
				sc = null;

				// The default selector is replaced only after the whole script has been read, so a
				// failed read leaves the previous selector in place.
				ProxySelector ps = buildProxySelector(result);
				ProxySelector.setDefault(ps);
			} finally {
				if (sc != null) {
					sc.close();
					sc = null;
				};
			};
		};
	};

	/**
	 * The script text is captured once; every select call runs it again in a fresh context, so DNS
	 * and time functions see current values.
	 */
	private static ProxySelector buildProxySelector(final String pac) {
		return new ProxySelector() {
			PacReader r = new PacReader(pac);

			@Override
			public List<Proxy> select(URI aUri) {
				try {
					return r.readPAC(aUri);
				} catch (IOException e) {
					// IOException from the script run becomes unchecked, because
					// ProxySelector.select cannot declare it.
					throw new IllegalArgumentException(e);
				}
			}

			@Override
			public void connectFailed(URI aUri, SocketAddress arg1, IOException arg2) {
			}
		};
	}

	/**
	 * Reads the script location from the system property; if the property is unset, nothing
	 * happens.
	 */
	public static void READ_PAC_URL() throws MalformedURLException, IOException { READ_PAC_URL(System.getProperty(PAC_URL)); };
	
	public static void READ_PAC_URL(String url) throws MalformedURLException, IOException {
		if (url != null) {
			URL u = new URL(url);
			// The script is fetched with NO_PROXY, so the fetch never goes through the default
			// selector this method is about to replace.
			InputStream is = u.openConnection(Proxy.NO_PROXY).getInputStream();
			Scanner sc = new Scanner(is);
			
			try {
				sc.useDelimiter("\\A");
				String result = sc.next();
				sc.close();
				sc = null;

				ProxySelector ps = buildProxySelector(result);
				ProxySelector.setDefault(ps);
			} finally {
				if (sc != null) {
					sc.close();
					sc = null;
				};
			};
		};
	};

	public PacReader(String aPac) {
		this.pac = aPac;
	};

	public List<Proxy> readPAC(URI address) throws IOException {
		
        // The context entered here is exited in the finally block, so the next call on this
        // thread enters a fresh one.
        Context cx = new ContextFactory().enterContext();
        try {
        // Returning false for every class name stops the script from reaching any Java class
        // through the engine.
        cx.setClassShutter(new ClassShutter() {
			@Override
			public boolean visibleToScripts(String fullClassName) {
				return false;
			}
		});
        ScriptableObject scope = cx.initStandardObjects();
        String[] methodNames = { 
        		"isPlainHostName",
        		"dnsDomainIs",
        		"localHostOrDomainIs",
        		"isResolvable",
        		"isInNet",
        		"dnsResolve",
        		"myIpAddress",
        		"dnsDomainLevels",
        		"shExpMatch",
        		"weekdayRange",
        		"dateRange",
        		"timeRange"
        		};
        // Each name must match a public static method of this class; the engine binds by name and
        // passes script arguments to the Java parameters. Missing trailing arguments reach the
        // optional parameters, which are treated as absent.
        scope.defineFunctionProperties(methodNames, PacReader.class, ScriptableObject.EMPTY);
        // Evaluating the script only defines its functions; the proxy decision comes from the call
        // below.
        cx.evaluateString(scope, this.pac, "pac", 0, null);
        
        // Without a FindProxyForURL function the method returns an empty list, not a direct
        // connection.
        Object functionObject = scope.get("FindProxyForURL", scope);
        if (functionObject instanceof Function) {
			Function f = (Function) functionObject;
			// The script gets the full URI in ASCII form and its host, which may be null when the
			// URI has no host part.
			Object[] params = new Object[] { address.toASCIIString(), address.getHost() };
			Object result = f.call(cx, scope, scope, params);
			String proxyDef = Context.toString(result);
			
			List<Proxy> retVal = new ArrayList<Proxy>();
			// The result splits on ';', for example "PROXY a:8080; DIRECT" gives an HTTP proxy to
			// a:8080 followed by NO_PROXY, in that order. Empty and unknown entries are skipped.
			StringTokenizer st = new StringTokenizer(proxyDef, ";");
			while (st.hasMoreTokens()) {
			    String token = st.nextToken().trim();
				if (token.startsWith("DIRECT")) {
			    	Proxy noProxy = Proxy.NO_PROXY;
					retVal.add(noProxy);
			    } else if (token.startsWith("PROXY")) {
			    	// skip keyword and the single separating blank
			    	String hostPart = token.substring(6);
					Proxy proxy = buildResult(Proxy.Type.HTTP, hostPart);
			    	retVal.add(proxy);
			    } else if (token.startsWith("SOCKS")) {
			    	// "SOCKS" is five letters, so offset 6 also skips exactly one separator after
			    	// the keyword.
			    	String hostPart = token.substring(6);
					Proxy proxy = buildResult(Proxy.Type.SOCKS, hostPart);
			    	retVal.add(proxy);
			    };
			}

        	return retVal;
        };

    	return Collections.emptyList();
        } finally {
        	Context.exit();
        }
    };

    /** Implements the @{PAC} Method isPlainHostName(String)
     * 
     * @param aHost The host
     * @return {@code true} if host contains no dots
     */
    public static boolean isPlainHostName(String aHost) {
    	return (aHost.indexOf('.') < 0);
    };

    /** Implements the @{PAC} Method dnsDomainIs(String, String)
     * 
     * @param aHost The host
     * @param aDomain The domain
     * @return {@code true} if aHost ends with aDomain
     */
    public static boolean dnsDomainIs(String aHost, String aDomain) {
    	return aHost.endsWith(aDomain);
    };

    /** Implements the @{PAC} Method localHostOrDomainIs(String, String)
     * 
     * @param aHost The host
     * @param aDomain The domain
     * @return {@code true} if aHost equals aDomain, or aHost is plain and is the first label of aDomain
     */
    public static boolean localHostOrDomainIs(String aHost, String aDomain) {
    	return aDomain.equals(aHost) || (isPlainHostName(aHost) && aDomain.startsWith(aHost + "."));
    };

    /** Implements the @{PAC} Method isResolvable(String)
     * 
     * @param aHost The host to resolve
     * @return {@code true} if aHost can be resolved by DNS
     */
    public static boolean isResolvable(String aHost) {
    	try {
			InetAddress.getByName(aHost);
			return true;
		} catch (UnknownHostException e) {
			return false;
		}
    };

    /** Implements the @{PAC} Method isInNet(String, String, String)
     * 
     * @param aHost The host to resolve
     * @param aPattren The IP-Address to match
     * @param aMask The Mask (where a '0' means do not use this byte)
     * @return {@code true} if aHost can be resolved by DNS and matches IP-Pattern and mask 
     */
    public static boolean isInNet(String aHost, String aPattren, String aMask) {
    	try {
			byte[] ip = InetAddress.getByName(aHost).getAddress();
			byte[] pattern = InetAddress.getByName(aPattren).getAddress();
			byte[] mask = InetAddress.getByName(aMask).getAddress();
			// Only the mask's length is used, so pattern and ip must have at least as many bytes
			// as the mask. Only the bits set in each mask byte are compared, so a zero mask byte
			// skips that position.
			for (int i=0, l=mask.length; i<l; i++) {
				if (((pattern[i] ^ ip[i]) & mask[i]) != 0) {
					return false;
				};
			};
			return true;
		} catch (UnknownHostException e) {
			return false;
		}
    };

    /** Implements the @{PAC} Method dnsResolve(String)
     * 
     * @param aHost The host to resolve
     * @return the IP address of aHost, or aHost itself if it cannot be resolved
     */
    public static String dnsResolve(String aHost) {
    	try {
			InetAddress ia = InetAddress.getByName(aHost);
			return ia.getHostAddress();
		} catch (UnknownHostException e) {
			// An unresolvable host comes back unchanged, not as null.
			return aHost;
		}
    };

    /** Implements the @{PAC} Method myIpAddress()
     * 
     * @return the local host
     */
    public static String myIpAddress() {
    	try {
			InetAddress localHost = InetAddress.getLocalHost();
			return localHost.getHostAddress();
		} catch (UnknownHostException e) {
		};
		// Used only when the local host cannot be resolved.
		return "127.0.0.1";
    };

    /** Implements the @{PAC} Method dnsDomainLevels(String)
     * 
     * @param aHost The Hostname to check
     * @return Number of dots in string
     */
    public static int dnsDomainLevels(String aHost) {
    	int retVal = 0;
    	int index = aHost.indexOf('.', 0);
    	while (index >= 0) {
    		retVal++;
    		// Searching from index+1 counts each dot once; "a.b.c" gives 2 and "" gives 0.
    		index = aHost.indexOf('.', index+1);
		}
    	return retVal;
    };

    /** Implements the @{PAC} Method shExpMatch(String, String)
     * 
     * @param aString The String to check
     * @param aPattern The Pattern to use (wildcards are '*' and '?')
     * @return {@code true} if the string follows the pattern
     */
    public static boolean shExpMatch(String aString, String aPattern) {
    	String pattern = aPattern;
    	// The whole pattern is quoted first; each '*' and '?' then closes the quote for its
    	// regex wildcard, so all other characters match literally.
    	pattern = Pattern.quote(pattern);
    	pattern = pattern.replace("*", "\\E.*\\Q");
    	pattern = pattern.replace("?", "\\E.\\Q");
    	
    	// matches() needs the whole string to fit; "*.x" matches "a.x" but not "a.xy".
    	return aString.matches(pattern);
    };
    
    /** Implements the @{PAC} Method weekdayRange(String, String[, String])
     * 
     * @param aWeekDay1 Week day one
     * @param aWeekDay2 Week day two
     * @param aGMT either null or "GMT"
     * @return {@code true} if local time is between two week days
     * 
     * If only one day is used as parameter, true only if the day matches
     */
    public static boolean weekdayRange(String aWeekDay1, String aWeekDay2, String aGMT) {
    	Calendar c = Calendar.getInstance();
    	// Any value other than exactly "GMT" leaves the local time zone in place.
    	if (((aGMT != null) && ("GMT".equals(aGMT))) || "GMT".equals(aWeekDay2)) {
    		c.setTimeZone(TimeZone.getTimeZone("GMT"));
    	};
    	int day = c.get(Calendar.DAY_OF_WEEK);
    	int day1 = weekDayStringToInt(aWeekDay1);
    	int day2 = weekDayStringToInt(aWeekDay2);
    	// If the second value is missing or not a day name, the check becomes an equality test
    	// against the first day.
    	if (day2 <= 0) {
        	return (day == day1);
    	};
    	// The range wraps over the week end: "SAT","MON" (7 to 2) matches Saturday to Monday.
    	if (day1 > day2) {
    		return ((day1 <= day) || (day <= day2));
    	};
    	return ((day1 <= day) && (day <= day2));
    };
    
    private static int weekDayStringToInt(String aStringValue) {
    	if (aStringValue == null) { return -1; };
    	// Numbers follow Calendar.DAY_OF_WEEK, which runs from 1 for Sunday to 7 for Saturday.
    	if (aStringValue.equalsIgnoreCase("SUN")) { return 1; };
    	if (aStringValue.equalsIgnoreCase("MON")) { return 2; };
    	if (aStringValue.equalsIgnoreCase("TUE")) { return 3; };
    	if (aStringValue.equalsIgnoreCase("WED")) { return 4; };
    	if (aStringValue.equalsIgnoreCase("THU")) { return 5; };
    	if (aStringValue.equalsIgnoreCase("FRI")) { return 6; };
    	if (aStringValue.equalsIgnoreCase("SAT")) { return 7; };
    	return -1;
    };
    
    /** Implements the @{PAC} Method dateRange(String[, String], String[, String], String[, String], String[, String], String]
     * 
     * @param valueA first value
     * @param valueB second value
     * @param valueC third value
     * @param valueD fourth value
     * @param valueE fifth value
     * @param valueF sixth value
     * @param valueG seventh value
     * @return {@code true} if local time is between the values
     * 
     * Numbers up to 31 are taken as days, larger numbers as years, month names as months,
     * anything else may be "GMT". If only one value of each is used, true only if the value matches
     */
    public static boolean dateRange(String valueA, String valueB, String valueC, String valueD, String valueE, String valueF, String valueG) {
    	int day [] = { -1, -1 };
    	int month [] = { -1, -1 };
    	int year [] = { -1, -1 };
    	String gmt [] = { null };

    	// The order of arguments decides the slots: the first day, month or year seen fills index
    	// 0 and the next fills index 1.
    	convert(valueA, day, month, year, gmt);
    	convert(valueB, day, month, year, gmt);
    	convert(valueC, day, month, year, gmt);
    	convert(valueD, day, month, year, gmt);
    	convert(valueE, day, month, year, gmt);
    	convert(valueF, day, month, year, gmt);
    	convert(valueG, day, month, year, gmt);

    	// Do Check ...
    	Calendar c = Calendar.getInstance();
    	// Only an exact "GMT" switches to GMT; any other leftover word is ignored.
    	if ((gmt[0] != null) && (gmt[0].equals("GMT"))) {
    		c.setTimeZone(TimeZone.getTimeZone("GMT"));
    	};
    	int currentDay = c.get(Calendar.DATE);
    	int currentMonth = c.get(Calendar.MONTH);
    	int currentYear = c.get(Calendar.YEAR);

    	// Year First
    	if (year[0] != -1) {
        	if (year[1] != -1) {
        		if ((year[0] > currentYear) || (year[1] < currentYear)) { return false; };
        	} else {
        		if (year[0] != currentYear) { return false; };
        	};
    	};

    	// Month 2nd
    	if (month[0] != -1) {
        	if (month[1] != -1) {
        		// Months are compared with 0-based values from convertMonth, which match
        		// Calendar.MONTH. A month range is compared as one date together with any day and
        		// year bounds; without years it may wrap over the year end.
        		int y = (year[1] != -1) ? 512 : 0;
        		int lo = y * year[0] + month[0] * 32 + ((day[1] != -1) ? day[0] : 1);
        		int hi = y * year[1] + month[1] * 32 + ((day[1] != -1) ? day[1] : 31);
        		int now = y * currentYear + currentMonth * 32 + currentDay;
        		if ((lo <= hi) ? ((lo > now) || (hi < now)) : ((y != 0) || ((lo > now) && (hi < now)))) { return false; };
        	} else {
        		if (month[0] != currentMonth) { return false; };
        	};
    	};

    	// Day last
    	if (day[0] != -1) {
        	if (day[1] != -1) {
        		// With a month range the day bounds were already checked as part of that date
        		// above; otherwise the day alone must fall between them.
        		if ((month[1] == -1) && ((day[0] > currentDay) || (day[1] < currentDay))) { return false; };
        	} else {
        		if (day[0] != currentDay) { return false; };
        	};
    	};

    	return true;
    };
    
    private static void convert(String aStringValue, int aDay[], int aMonth[], int aYear[], String[] aGmt) {
    	// Try to convert ...
    	int intValue = convertToNumber(aStringValue);
    	// Zero, negative numbers and non-numbers all fall through to the month lookup.
    	if (intValue > 0) {
    		// Use as ... Day, Month or Year ?!
    		if ((intValue > 31) && (aYear[0] == -1)) {
    			aYear[0] = intValue;
    			return;
    		};
    		if ((intValue > 31) && (aYear[0] != -1)) {
    			aYear[1] = intValue;
    			return;
    		};
    		// Then it only can be day
    		if (aDay[0] == -1) {
    			aDay[0] = intValue;
    			return;
    		};
    		aDay[1] = intValue;
    		return;
    	};
    	// Then we can try to interpret this as a month ...
    	int m = convertMonth(aStringValue);
    	if (m != -1) {
    		if (aMonth[0] == -1) {
    			aMonth[0] = m;
    			return;
    		};
    		aMonth[1] = m;
    		return;
    	};
    	// Perhaps it is GMT? A missing argument arrives as "undefined" and must not overwrite it.
		if ("GMT".equals(aStringValue)) {
			aGmt [0] = aStringValue;
		};
		return;
    };

    private static int convertToNumber( String aStringValue ) {
    	try {
    		// A null string also throws NumberFormatException here, so null becomes -1.
    		return Integer.valueOf(aStringValue);
		} catch ( NumberFormatException e ) {
			return -1;
		}
    };
    
    private static int convertMonth(String aStringValue) {
    	if (aStringValue == null) { return -1; };
    	if (aStringValue.equalsIgnoreCase("JAN")) { return 0; };
    	if (aStringValue.equalsIgnoreCase("FEB")) { return 1; };
    	if (aStringValue.equalsIgnoreCase("MAR")) { return 2; };
    	if (aStringValue.equalsIgnoreCase("APR")) { return 3; };
    	if (aStringValue.equalsIgnoreCase("MAY")) { return 4; };
    	if (aStringValue.equalsIgnoreCase("JUN")) { return 5; };
    	if (aStringValue.equalsIgnoreCase("JUL")) { return 6; };
    	if (aStringValue.equalsIgnoreCase("AUG")) { return 7; };
    	if (aStringValue.equalsIgnoreCase("SEP")) { return 8; };
    	if (aStringValue.equalsIgnoreCase("OCT")) { return 9; };
    	if (aStringValue.equalsIgnoreCase("NOV")) { return 10; };
    	if (aStringValue.equalsIgnoreCase("DEC")) { return 11; };
    	return -1;
    };
    
    /** Implements the @{PAC} Method timeRange(String[, String], String[, String], String[, String], String[, String], String]
     * 
     * @param aHour1 first value
     * @param aHour2 second value
     * @param aMinutes1 third value
     * @param aMinutes2 fourth value
     * @param aSecs1 fifth value
     * @param aSecs2 sixth value
     * @param aGMT either null or "GMT"
     * @return {@code true} if local time is between the values
     * 
     * The values are read by their count: one hour, an hour range, a range of
     * hour and minute, or a range of hour, minute and second. The value after the
     * last number may be "GMT". If only one value is used, true only if the hour matches
     */
    public static boolean timeRange(String aHour1, String aHour2, String aMinutes1, String aMinutes2, String aSecs1, String aSecs2, String aGMT) {
    	int hour1 = convertToNumber(aHour1);
    	int hour2 = convertToNumber(aHour2);
    	int min1 = convertToNumber(aMinutes1);
    	int min2 = convertToNumber(aMinutes2);
    	int sec1 = convertToNumber(aSecs1);
    	int sec2 = convertToNumber(aSecs2);
    	String gmt = null;
    	// The first value that is not a number marks where the numbers end, and that argument is
    	// taken as the zone marker.
    	if (hour2 == -1) {
    		gmt = aHour2;
    	} else if (min1 == -1) {
    		gmt = aMinutes1;
    	} else if (sec1 == -1) {
    		gmt = aSecs1;
    	} else {
    		gmt = aGMT;
    	};
    	
    	// Do Check ...
    	Calendar c = Calendar.getInstance();
    	if ((gmt != null) && (gmt.equals("GMT"))) {
    		c.setTimeZone(TimeZone.getTimeZone("GMT"));
    	};
    	int currentHour = c.get(Calendar.HOUR_OF_DAY);
    	int currentMinute = c.get(Calendar.MINUTE);
    	int currentSeconds = c.get(Calendar.SECOND);

    	if (hour2 == -1) {
    		return (currentHour == hour1);
    	};
    	if (min1 == -1) {
    		return (hour1 <= currentHour) && (currentHour <= hour2); 
    	};
    	if (sec1 == -1) {
    		// With four numbers the arguments are read by position: hour1, min1 are the hour
    		// bounds and hour2, min2 the minute bounds. Each bound is compared as one time of day.
    		int nowMinutes = currentHour * 60 + currentMinute;
    		return ((hour1 * 60 + hour2) <= nowMinutes) && (nowMinutes <= (min1 * 60 + min2));
    	};
    	
    	// With six numbers the bounds are hour1/min2 for hours, hour2/sec1 for minutes and
    	// min1/sec2 for seconds, in argument order.
    	int nowSecs = (currentHour * 60 + currentMinute) * 60 + currentSeconds;
    	return (((hour1 * 60 + hour2) * 60 + min1) <= nowSecs) && (nowSecs <= ((min2 * 60 + sec1) * 60 + sec2));
    };
    
    public static Proxy buildResult(Proxy.Type proxyArt, String hostPart) {
    	String[] hostPattern = hostPart.split(":");
		// Port 80 is used when the entry has no ":port"; a non-numeric port throws
		// NumberFormatException.
		int port = 80;
        if (hostPattern.length >= 2) {
        	port = Integer.valueOf(hostPattern[1]);
        };
        // The constructor tries to resolve the host name right away; on failure the address is
        // left unresolved.
        SocketAddress adr = new InetSocketAddress(hostPattern[0], port);
        return new Proxy(proxyArt, adr);
    };

};
