package com.belrolin.mvp.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Message times travel as UTC ISO strings ("2024-05-01T10:15:30.000Z"). getFormattedDate gives
 * local time, convertToUTC turns that into the UTC form, getTimeInMinutes reads either UTC form
 * as minutes since the epoch, so "now" and a message's sent time compare on one clock.
 */
public class DateUtils {
    private static final String LOCAL_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS";
    private static final String UTC_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private static final String[] UTC_PARSE_FORMATS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss"
    };
    private static final DateUtils instance = new DateUtils();

    public static DateUtils getInstance() {
        return instance;
    }

    /** Local time in "yyyy-MM-dd'T'HH:mm:ss.SSS". */
    public static String getFormattedDate(Date date) {
        return new SimpleDateFormat(LOCAL_FORMAT, Locale.US).format(date);
    }

    /** A local time from getFormattedDate as UTC, e.g. "2024-05-01T10:15:30.000Z". */
    public String convertToUTC(String localDate) {
        try {
            Date date = new SimpleDateFormat(LOCAL_FORMAT, Locale.US).parse(localDate);
            return formatUtc(date);
        } catch (ParseException e) {
            return formatUtc(new Date());
        }
    }

    public static String formatUtc(Date date) {
        SimpleDateFormat format = new SimpleDateFormat(UTC_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /** A UTC time string as a Date; a string without zone is read as UTC. Null if unreadable. */
    public static Date parseUtc(String utcDate) {
        if (utcDate == null) {
            return null;
        }
        for (String pattern : UTC_PARSE_FORMATS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            format.setLenient(false);
            try {
                return format.parse(utcDate.trim());
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    /** Minutes since the epoch of a UTC time string; 0 when it cannot be read. */
    public static int getTimeInMinutes(String utcDate) {
        Date date = parseUtc(utcDate);
        return date == null ? 0 : (int) (date.getTime() / 60000L);
    }
}
