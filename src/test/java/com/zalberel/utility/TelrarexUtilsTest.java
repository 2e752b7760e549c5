/*
 * Checks four TelrarexUtils helpers under Robolectric: the twelve-minute freshness check on server
 * timestamps, parsing of a timestamp with six fractional digits, the per-API day interval kept
 * through DBHelper, and month-year ordering across a year change. The time-based inputs are built
 * relative to the current clock, so those tests do not depend on the day they run.
 */
package com.zalberel.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixrinia.sahajdatabase.DBModel.ZalbeRelDBModel.ApiSyncInfo;
import com.zalberel.comms.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class TelrarexUtilsTest {

    /**
     * Formats the moment minutesAgo minutes before now, with milliseconds and an explicit offset
     * (XXX), in the Asia/Kolkata zone; for example, 11 gives now minus 660000 ms.
     */
    private static String serverTime(long minutesAgo) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        return format.format(new Date(System.currentTimeMillis() - minutesAgo * 60 * 1000));
    }

    @Test
    public void paymentRequestStaysLiveForTwelveMinutes() {
        // Eleven and thirteen minutes fall on either side of the twelve-minute limit; unparsable
        // text must count as not within it rather than throw.
        assertTrue(TelrarexUtils.isWithin12Minutes(serverTime(11)));
        assertFalse(TelrarexUtils.isWithin12Minutes(serverTime(13)));
        assertFalse(TelrarexUtils.isWithin12Minutes("not a time"));
    }

    @Test
    public void complaintStatusTimeWithMicrosecondsKeepsItsMinute() {
        Calendar expected = Calendar.getInstance();
        expected.clear();
        expected.set(2024, Calendar.JANUARY, 5, 10, 20, 30);
        expected.set(Calendar.MILLISECOND, 500);
        // The expected time is 10:20:30.500, so the six digits must yield 500 ms; read as 500000
        // ms they would add 8 min 20 s and move the minute.
        assertEquals(expected.getTime(), TelrarexUtils.parseToDate("2024-01-05T10:20:30.500000"));
    }

    @Test
    public void apiIsCalledAgainOnlyAfterItsIntervalOfDays() {
        String path = "Consmob/GetCitizenConfiguration";
        // Expects no sync record for this path yet, so the first check allows the call.
        assertTrue(TelrarexUtils.doCallApi(path));

        // Records a sync now with a 7-day interval, so an immediate second check refuses the call.
        TelrarexUtils.UpdateApiSyncInfo(path, 7);
        assertFalse(TelrarexUtils.doCallApi(path));

        ApiSyncInfo info = DBHelper.getApiSyncInfoByApiPathName(path);
        Calendar sixDaysAgo = Calendar.getInstance();
        sixDaysAgo.add(Calendar.DAY_OF_YEAR, -6);
        // Back-dates the stored last sync to six days ago in yyyy-MM-dd form; six is still below
        // the interval of 7.
        info.setLastSyncDate(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(sixDaysAgo.getTime()));
        DBHelper.updateApiSyncInfo(info);
        assertFalse(TelrarexUtils.doCallApi(path));

        // One more day back makes seven days, which reaches the interval and allows the call
        // again.
        sixDaysAgo.add(Calendar.DAY_OF_YEAR, -1);
        info.setLastSyncDate(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(sixDaysAgo.getTime()));
        DBHelper.updateApiSyncInfo(info);
        assertTrue(TelrarexUtils.doCallApi(path));
    }

    @Test
    public void monthsCompareInDateOrderAcrossAYear() {
        // The month before 01-2024 lies in the previous year, so a negative result shows the
        // earlier month still orders first across the year boundary.
        assertTrue(TelrarexUtils.compareMonthYear(TelrarexUtils.getPreviousMonthYear("01-2024"), "01-2024") < 0);
    }
}
