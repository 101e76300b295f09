/*
 * Parses HTTP-style date strings by trying six SimpleDateFormat patterns in a fixed order and
 * returning the first parse that succeeds, or null. Each format uses the US locale, is created on
 * first use and is cached in a static field. The method is synchronized because those cached
 * formats are shared and SimpleDateFormat is not thread-safe.
 */
package ice.net;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Util {

        /**
         * Each field is set only inside parseDate and stays null until its pattern is first tried.
         */
        static SimpleDateFormat rfc1123Format = null;
        static SimpleDateFormat rfc850Format = null;
        static SimpleDateFormat ascTimeFormat = null;
        static SimpleDateFormat rfc1123NoDashFormat = null;
        static SimpleDateFormat rfc1123AltFormat = null;
        static SimpleDateFormat rfc850ShortFormat = null;

        /**
         * Tries a series of date formats in turn and returns the first
         * successful parse, or null if none matches.
         */
        public static synchronized Date parseDate(String dateString) {
                Date parsedDate = null;

                // A null input gives null; an empty string fails every pattern and also gives
                // null.
                if (dateString == null)
                        return null;

                // Order matters because parse(String) may stop before the end of the text, so a
                // pattern without a zone would also accept a dated string that has one; trying
                // zoned patterns first keeps the zone. "Sunday, 06-Nov-94 08:49:37 GMT" matches
                // here, while "Sun, 06 Nov 1994 08:49:37 GMT" fails at the dash and falls to the
                // next pattern.
                if (parsedDate == null) {
                        if (rfc850Format == null)
                                rfc850Format =
                                        new SimpleDateFormat(
                                                "EEEE, dd-MMM-yy HH:mm:ss zzzz",
                                                Locale.US);
                        try {
                                parsedDate = rfc850Format.parse(dateString);
                        } catch (Exception ignore) {
                        }
                }
                if (parsedDate == null) {
                        if (rfc1123Format == null)
                                rfc1123Format =
                                        new SimpleDateFormat(
                                                "EEE, dd MMM yyyy HH:mm:ss z",
                                                Locale.US);
                        try {
                                parsedDate = rfc1123Format.parse(dateString);
                        } catch (Exception ignore) {
                        }
                }

                // Patterns without a zone read the time in the format's default time zone.
                if (parsedDate == null) {
                        if (rfc850ShortFormat == null)
                                rfc850ShortFormat =
                                        new SimpleDateFormat(
                                                "EEEE, dd-MMM-yy HH:mm:ss",
                                                Locale.US);
                        try {
                                parsedDate = rfc850ShortFormat.parse(dateString);
                        } catch (Exception ignore) {
                        }
                }
                if (parsedDate == null) {
                        if (rfc1123AltFormat == null)
                                rfc1123AltFormat =
                                        new SimpleDateFormat(
                                                "EEE, dd-MMM-yyyy HH:mm:ss",
                                                Locale.US);
                        try {
                                parsedDate = rfc1123AltFormat.parse(dateString);
                        } catch (Exception ignore) {
                        }
                }
                if (parsedDate == null) {
                        if (rfc1123NoDashFormat == null)
                                rfc1123NoDashFormat =
                                        new SimpleDateFormat(
                                                "EEE, dd MMM yyyy HH:mm:ss",
                                                Locale.US);
                        try {
                                parsedDate =
                                        rfc1123NoDashFormat.parse(dateString);
                        } catch (Exception ignore) {
                        }
                }
                // The first five characters, such as "Sun, ", are cut off before parsing; a string
                // shorter than five characters throws inside the try, so null is returned.
                if (parsedDate == null) {
                        if (ascTimeFormat == null)
                                ascTimeFormat =
                                        new SimpleDateFormat(
                                                "dd MMM yyyy HH:mm:ss z",
                                                Locale.US);
                        try {
                                // See if we can trim off the day.
                                parsedDate =
                                        ascTimeFormat.parse(
                                                dateString.substring(
                                                        5,
                                                        dateString.length()));
                        } catch (Exception ignore) {
                         }
                }
                return parsedDate;
        }



}
