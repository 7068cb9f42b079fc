package com.belrolin.mvp.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Message times travel as UTC ISO strings ("2024-05-01T10:15:30.000Z"). getFormattedDate gives
 * local time, convertToUTC turns that into the UTC form, getTimeInMinutes reads the UTC form as
 * minutes since the epoch, so "now" and a message's sent time compare on one clock.
 */
public class DateUtils {
    private static final String LOCAL_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS";
    private static final DateUtils instance = new DateUtils();

    public static DateUtils getInstance() {
        return instance;
    }

    public static String getFormattedDate(Date date) {
        return new SimpleDateFormat(LOCAL_FORMAT, Locale.US).format(date);
    }

    public String convertToUTC(String localDate) {
        try {
            return formatUtc(new SimpleDateFormat(LOCAL_FORMAT, Locale.US).parse(localDate));
        } catch (ParseException e) {
            return formatUtc(new Date());
        }
    }

    private static SimpleDateFormat utc() {
        SimpleDateFormat format = new SimpleDateFormat(LOCAL_FORMAT + "XXX", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static String formatUtc(Date date) {
        return utc().format(date);
    }

    /** Null if unreadable. */
    public static Date parseUtc(String utcDate) {
        try {
            return utc().parse(utcDate);
        } catch (Exception e) {
            return null;
        }
    }

    /** 0 when the time cannot be read. */
    public static int getTimeInMinutes(String utcDate) {
        Date date = parseUtc(utcDate);
        return date == null ? 0 : (int) (date.getTime() / 60000L);
    }
}
