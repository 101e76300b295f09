package ice.util;

import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * Parses the dates found in HTTP headers and cookies: RFC 1123
 * ("Sun, 06 Nov 1994 08:49:37 GMT"), RFC 850 ("Sunday, 06-Nov-94 08:49:37 GMT"),
 * asctime ("Sun Nov  6 08:49:37 1994") and the Netscape cookie form
 * ("Sun, 06-Nov-1994 08:49:37 GMT"). Returns null when the text is not a date.
 */
public class ParseDate {

    private static final String MONTHS = "janfebmaraprmayjunjulaugsepoctnovdec";

    public static Date parseDate(String text) {
        if (text == null) return null;
        int[] f = {-1, -1, -1};          // day, month, year
        int hour = -1, min = 0, sec = 0, zoneMinutes = 0;
        StringTokenizer st = new StringTokenizer(text.trim(), " ,\t");
        try {
            while (st.hasMoreTokens()) {
                String tok = st.nextToken();
                char c = tok.charAt(0);
                if (tok.indexOf(':') > 0) {
                    if (hour >= 0) return null;
                    StringTokenizer tt = new StringTokenizer(tok, ":");
                    hour = Integer.parseInt(tt.nextToken());
                    min = Integer.parseInt(tt.nextToken());
                    sec = tt.hasMoreTokens() ? Integer.parseInt(tt.nextToken()) : 0;
                } else if ((c == '+' || c == '-') && tok.length() == 5 && hour >= 0) {
                    int z = Integer.parseInt(tok.substring(1));
                    zoneMinutes = ((z / 100) * 60 + z % 100) * (c == '-' ? -1 : 1);
                } else {
                    StringTokenizer dt = new StringTokenizer(tok, "-");
                    while (dt.hasMoreTokens()) {
                        if (!datePart(dt.nextToken(), f)) return null;
                    }
                }
            }
        } catch (RuntimeException ex) {
            return null;
        }
        int day = f[0], month = f[1], year = f[2];
        if (day < 1 || day > 31 || month < 0 || year < 0 || hour < 0 || hour > 23 || min > 59 || sec > 60) {
            return null;
        }
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        cal.clear();
        cal.set(year, month, day, hour, min, sec);
        return new Date(cal.getTimeInMillis() - zoneMinutes * 60000L);
    }

    /** Takes a day, month or year out of one word; false when the word cannot be part of a date. */
    private static boolean datePart(String tok, int[] f) {
        if (Character.isDigit(tok.charAt(0))) {
            int n = Integer.parseInt(tok);
            if (f[0] < 0 && tok.length() <= 2) {
                f[0] = n;
            } else if (f[2] < 0) {
                f[2] = tok.length() <= 2 ? (n < 70 ? 2000 + n : 1900 + n) : n;
            } else {
                return false;
            }
        } else {
            String low = tok.toLowerCase();
            int m = low.length() >= 3 ? MONTHS.indexOf(low.substring(0, 3)) : -1;
            if (m >= 0 && m % 3 == 0 && f[1] < 0 && (low.length() == 3 || isMonthName(low))) {
                f[1] = m / 3;
            }
            // day names and zone names (GMT, UTC) are skipped
        }
        return true;
    }

    private static boolean isMonthName(String low) {
        String[] names = {"january", "february", "march", "april", "may", "june", "july",
                          "august", "september", "october", "november", "december"};
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(low)) return true;
        }
        return false;
    }
}
