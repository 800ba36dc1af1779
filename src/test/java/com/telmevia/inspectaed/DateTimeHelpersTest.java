/*
 * Plain JUnit checks of the static date helpers. They cover parsing date-times with a numeric zone
 * offset, formatting back with the same pattern, cutting a value to its day, null passing through
 * as null, and bad text raising ParseException.
 */
package com.telmevia.inspectaed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.telmevia.inspectaed.Utilities.DateTimeHelpers;

import org.junit.Test;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/** The date rules behind the lists, the consumables and what the models store. */
public class DateTimeHelpersTest {
    /**
     * The pattern ends in Z, a numeric offset such as +0000, so the formatted text carries its
     * offset and parses back to the same instant.
     */
    private static final String STORED = "yyyy-MM-dd'T'HH:mm:ssZ";

    @Test
    public void readsTheBackendsDateTimesAndWhatTheModelsStore() throws ParseException {
        Date date = DateTimeHelpers.toDateTime("2026-12-01T09:30:00+0000");
        assertEquals(1796117400000L, date.getTime());
        assertEquals(date, DateTimeHelpers.toDateTime(DateTimeHelpers.toString(date, STORED)));
    }

    @Test
    public void toDateTakesTheDayOfADateOrOfAStoredDateTime() throws ParseException {
        Calendar day = Calendar.getInstance();
        // clear() zeroes every field, so the expected value is midnight of that day in the default
        // zone, which is what toDate must keep from both a date and a full stored date-time.
        day.clear();
        day.set(2027, Calendar.MARCH, 5);
        assertEquals(day.getTime(), DateTimeHelpers.toDate("2027-03-05"));
        assertEquals(day.getTime(), DateTimeHelpers.toDate(DateTimeHelpers.toString(day.getTime(), STORED)));
    }

    @Test(expected = ParseException.class)
    public void badTextIsAParseError() throws ParseException {
        DateTimeHelpers.toDateTime("yesterday");
    }

    @Test
    public void nullGivesNull() throws ParseException {
        assertNull(DateTimeHelpers.toDateTime(null));
        assertNull(DateTimeHelpers.toDate(null));
        assertNull(DateTimeHelpers.toString(null, STORED));
    }
}
