package com.telmevia.inspectaed.Utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the dates the backend sends and the models store, and formats dates for display. A null
 * text or date gives null.
 */
public class DateTimeHelpers {
    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd'T'HH:mm:ssZ";
    private static final String DATE_PATTERN = "yyyy-MM-dd";

    /**
     * Parses a date and time with its zone offset, such as "2026-12-01T09:30:00+0000".
     */
    public static Date toDateTime(String text) throws ParseException {
        return parse(text, DATE_TIME_PATTERN);
    }

    /**
     * Parses the day at the start of the text, such as "2026-12-01"; a time after it is ignored.
     */
    public static Date toDate(String text) throws ParseException {
        return parse(text, DATE_PATTERN);
    }

    public static String toString(Date date, String pattern) {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    private static Date parse(String text, String pattern) throws ParseException {
        if (text == null) {
            return null;
        }
        return new SimpleDateFormat(pattern, Locale.US).parse(text);
    }
}
