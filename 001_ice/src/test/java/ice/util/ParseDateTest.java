/*
 * Checks that ParseDate.parseDate turns each common HTTP and cookie date form into the same epoch
 * millisecond, and that it answers null, without throwing, for null, empty, number-only, time-less
 * or out-of-range text.
 */
package ice.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class ParseDateTest {

    private static final long NOV_6_1994 = 784111777000L; // Sun, 06 Nov 1994 08:49:37 GMT

    @Test
    public void httpAndCookieFormatsGiveTheSameInstant() {
        String[] forms = {
            "Sun, 06 Nov 1994 08:49:37 GMT",   // RFC 1123
            "Sunday, 06-Nov-94 08:49:37 GMT",  // RFC 850
            "Sun Nov  6 08:49:37 1994",        // asctime
            "Sun, 06-Nov-1994 08:49:37 GMT",   // Netscape cookie expires
            "Sun, 06 Nov 1994 10:49:37 +0200", // numeric zone
        };
        for (String f : forms) {
            // The text is the failure message, so a failure names the form that went wrong; the
            // +0200 form matches only if the offset is subtracted, 10:49:37 less two hours giving
            // 08:49:37 GMT.
            assertEquals(f, NOV_6_1994, ParseDate.parseDate(f).getTime());
        }
    }

    @Test
    public void unparseableTextGivesNull() {
        assertNull(ParseDate.parseDate(null));
        assertNull(ParseDate.parseDate(""));
        assertNull(ParseDate.parseDate("3600"));
        assertNull(ParseDate.parseDate("Sun, 06 Nov 1994"));
        assertNull(ParseDate.parseDate("Sun, 32 Nov 1994 08:49:37 GMT"));
    }
}
