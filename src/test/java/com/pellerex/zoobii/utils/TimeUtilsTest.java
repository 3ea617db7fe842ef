/*
 * Checks the time and number helpers against fixed inputs: a server time string round-trips
 * through Calendar, millisecond and text forms, elapsed milliseconds render as day, hour and
 * minute text, and scanned or stored numbers are cleaned.
 */
package com.pellerex.zoobii.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Calendar;

public class TimeUtilsTest {

    @Test
    public void serverTimesConvertBothWays() {
        Calendar day = TimeUtils.getCalendar("2024-03-05 08:07:06");
        assertEquals("2024-03-05 08:07:06", CommonUtils.convertCalendar2TimeString(day));
        assertEquals("2024-03-05", CommonUtils.convertCalendar2DateString(day));
        assertEquals("星期二", CommonUtils.getWeekString(day));
        assertEquals("2024-03-05 08:07:06", CommonUtils.convertTime2String(CommonUtils.convert2long("2024-03-05 08:07:06")));
        // Unparsable text is expected to give 0.
        assertEquals(0, CommonUtils.convert2long("not a time"));
        assertFalse(TimeUtils.isToday(day));
        assertTrue(TimeUtils.isToday(Calendar.getInstance()));
    }

    @Test
    public void parkingDurations() {
        // The later time is the first argument: 09:12:06 less 08:07:06 is 65 minutes, or 3900000
        // ms.
        assertEquals(3900000, TimeUtils.TransformationParking("2024-03-05 09:12:06", "2024-03-05 08:07:06"));
        // Under a minute renders empty, and seconds are dropped, so 86520000 ms (24 h and 2 min)
        // reads one day, zero hours and two minutes.
        assertEquals("", TimeUtils.parkingTime(59000));
        assertEquals("1小时5分钟", TimeUtils.parkingTime(3900000));
        assertEquals("1天0小时2分钟", TimeUtils.parkingTime(86520000));
        // This helper keeps seconds: 172805000 ms is two days and five seconds.
        assertEquals("1时30分0秒", CommonUtils.convertTimemills(5400000));
        assertEquals("2天0时0分5秒", CommonUtils.convertTimemills(172805000));
    }

    @Test
    public void scannedAndStoredNumbers() {
        assertEquals("862345678901234", CommonUtils.compileNum("IMEI:86234-5678901234"));
        assertEquals("", CommonUtils.compileNum(null));
        assertEquals("13800000000,13900000000", CommonUtils.filterPhoneBookString("[\"13800000000\", \"13900000000\"]"));
        assertEquals("", CommonUtils.filterPhoneBookString("[]"));
    }
}
