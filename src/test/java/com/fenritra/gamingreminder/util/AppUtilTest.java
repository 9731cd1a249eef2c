/*
 * Tests AppUtil's date helpers, whose results depend on the JVM default time zone. setUp saves the
 * default zone and tearDown restores it, because each test replaces it with TimeZone.setDefault.
 * One test fixes the zone to UTC and checks daysBetween at noon GMT on days around today. The
 * other checks that a GMT instant keeps its GMT calendar date, ending at 23:59:59 in Tokyo and in
 * Los Angeles.
 */
package com.fenritra.gamingreminder.util;

import static org.junit.Assert.assertEquals;

import com.fenritra.gamingreminder.TestData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.threeten.bp.ZonedDateTime;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AppUtilTest {

    private TimeZone defaultZone;

    @Before
    public void setUp() throws Exception {
        TestData.reset();
        // TimeZone.setDefault changes the whole JVM. Without this saved zone, a later test could
        // run in Tokyo or Los Angeles time.
        defaultZone = TimeZone.getDefault();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(defaultZone);
    }

    /** The release day counts whole (to 23:59:59), and past days give zero or negative counts. */
    @Test
    public void daysBetweenCountsWholeReleaseDay() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));

        assertEquals(0, AppUtil.daysBetween(noonGmt(0)));
        assertEquals(1, AppUtil.daysBetween(noonGmt(1)));
        assertEquals(10, AppUtil.daysBetween(noonGmt(10)));
        // Past days shift by one because the release day counts whole: noon one day back gives 0
        // rather than -1, and three days back gives -2.
        assertEquals(0, AppUtil.daysBetween(noonGmt(-1)));
        assertEquals(-2, AppUtil.daysBetween(noonGmt(-3)));
    }

    /** The GMT calendar date is kept and ends at 23:59:59 in the local zone, on either side of GMT. */
    @Test
    public void releaseDateIsGmtCalendarDayEndingInLocalZone() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        // 20:00 GMT is already 05:00 on 11 June in Tokyo (+09:00), yet the expected result keeps
        // 10 June, so a plain zone conversion would fail here.
        long lateGmt = java.time.ZonedDateTime.of(2030, 6, 10, 20, 0, 0, 0, ZoneOffset.UTC).toInstant().toEpochMilli();
        ZonedDateTime tokyo = AppUtil.getDateBasedOnTimeZone(lateGmt);
        assertEquals("2030-06-10T23:59:59+09:00[Asia/Tokyo]", tokyo.toString());
        assertEquals(10, AppUtil.getDayOfMonth(lateGmt));

        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
        // 02:00 GMT is still 19:00 on 9 June in Los Angeles (-07:00 in June), so this checks the
        // case west of GMT; the date stays 10 June.
        long earlyGmt = java.time.ZonedDateTime.of(2030, 6, 10, 2, 0, 0, 0, ZoneOffset.UTC).toInstant().toEpochMilli();
        ZonedDateTime losAngeles = AppUtil.getDateBasedOnTimeZone(earlyGmt);
        assertEquals("2030-06-10T23:59:59-07:00[America/Los_Angeles]", losAngeles.toString());
        assertEquals(10, AppUtil.getDayOfMonth(earlyGmt));
    }

    /**
     * Builds the instant at 12:00 GMT on today's GMT date plus the offset. In the UTC zone the
     * first test sets, noon sits twelve hours from either day boundary.
     */
    private static long noonGmt(int daysFromToday) {
        return LocalDate.now(ZoneOffset.UTC).plusDays(daysFromToday).atTime(12, 0)
                .toInstant(ZoneOffset.UTC).toEpochMilli();
    }
}
