/*
 * Stores three monthly consumption rows for consumer K100, dated 2, 11 and 13 months back. It then
 * runs the cleanup and reads a three-year window back, checking that only the two rows within
 * twelve months remain, oldest first.
 */
package com.zalberel.comms;

import static org.junit.Assert.assertEquals;

import com.ixrinia.sahajdatabase.DBModel.ZalbeRelDBModel.MonthlyConsumptionPattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    private static MonthlyConsumptionPattern month(int monthsAgo) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.MONTH, -monthsAgo);
        MonthlyConsumptionPattern pattern = new MonthlyConsumptionPattern();
        pattern.setConsumerNo("K100");
        pattern.setConsumptionDate(date.getTime());
        pattern.setMonthlyConsumptionKey("K100_" + monthsAgo);
        // Unit values of 10 plus the months back tell the rows apart: 12, 21 and 23.
        pattern.setUnitValue(10 + monthsAgo);
        return pattern;
    }

    @Test
    public void cachedMonthlyConsumptionIsKeptForTwelveMonths() {
        List<MonthlyConsumptionPattern> months = new ArrayList<>();
        months.add(month(2));
        months.add(month(11));
        months.add(month(13));
        DBHelper.insertMonthlyConsumptionPattern(months);

        DBHelper.deleteOldMonthlyConsumptionFromDB();

        Calendar from = Calendar.getInstance();
        from.add(Calendar.YEAR, -3);
        // The window reaches three years back, wide enough to return the 13-month row had the
        // cleanup kept it.
        List<MonthlyConsumptionPattern> kept = DBHelper.getMonthlyConsumptionPattern("K100", from.getTime(), new Date());
        assertEquals(2, kept.size());
        // 21 comes before 12, so rows come back in date order, the 11-month row first.
        assertEquals(21.0, kept.get(0).getUnitValue(), 0);
        assertEquals(12.0, kept.get(1).getUnitValue(), 0);
    }
}
