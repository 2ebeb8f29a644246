package eu.prideno.common.data;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import org.junit.jupiter.api.Test;

class DateTimeTest {

    @Test
    void parsesPrintsAndCompares() {
        DateTime a = new DateTime("2015-03-07T12:45:30.125Z");
        assertEquals("2015-03-07 12:45:30.012", a.toString(true));
        assertEquals(a, "2015-03-07 12:45:30");
        assertEquals(a, new DateTime(2015, 3, 7, 12, 45, 30, 999));
        assertTrue(a.after(new DateTime(2015, 3, 7, 12, 45, 30, 11)));
        assertFalse(a.after(a));
        assertTrue(a.after(DateTime.PAST) && a.after(null));
        assertEquals("2013-00-00 00:00:00", new DateTime("2013").toString());
        assertThrows(NumberFormatException.class, () -> new DateTime("2015-0x-07"));
        GregorianCalendar gc = new GregorianCalendar(2013, 0, 1, 9, 5, 3);
        gc.set(Calendar.MILLISECOND, 7);
        assertEquals("2013-01-01 09:05:03.007", DateTime.getDateTimeToString(gc, true));
        assertEquals("2013-01-01 09:05:03.007", new DateTime(gc).toString(true));
    }

    @Test
    void calendarArithmetic() {
        assertEquals("2015-01-01 23:00:00", new DateTime(2014, 12, 31, 23, 0, 0).add(DateTime.DAY, 1).toString());
        DateTime feb = new DateTime(2015, 2, 10, 10, 0, 0);
        assertEquals("2015-02-28 10:00:00", feb.nextMaximum(DateTime.MONTH, 0).toString());
        assertEquals("2016-01-01 10:00:00", feb.nextMinimum(DateTime.YEAR, 1).toString());
        assertThrows(UnsupportedOperationException.class, () -> feb.nextMinimum(DateTime.DAY, 1));
        DateTime a = new DateTime(2015, 3, 7, 12, 0, 0, 0), b = new DateTime(2015, 3, 7, 12, 0, 2, 5);
        assertEquals(2006, DateTime.millisecondsBetween(b, a));
        assertEquals(3, DateTime.secondsBetween(a, b));
        assertEquals(2, DateTime.daysBetween(a, a.add(DateTime.DAY, 1)));
        assertEquals(b.toString(true), new DateTime(b.getDate()).toString(true));
        TimeZone tz = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Prague"));
        try { // 29 March 2015 has 23 hours there
            assertEquals(2, DateTime.daysBetween(new DateTime(2015, 3, 29, 0, 0, 0), new DateTime(2015, 3, 30, 0, 0, 0)));
        } finally {
            TimeZone.setDefault(tz);
        }
    }
}
