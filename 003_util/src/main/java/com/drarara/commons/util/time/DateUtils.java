package com.drarara.commons.util.time;

import com.drarara.commons.util.lang.Assert;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import jakarta.xml.bind.DatatypeConverter;

/**
 * Utilities method to manipulate {@link Date}/{@link Calendar}.
 */
public class DateUtils {

    private DateUtils() {}

    /**
     * @return a UTC calendar with zero time component set to the given year/month/day.
     */
    public static Calendar utcCalendar(int year, int month, int day) {
        return utcCalendar(year, month, day, 0, 0, 0);
    }

    /**
     * @return a {@link Calendar} representing the given date.
     */
    public static Calendar toCalendar(final Date date) {
        Assert.assertArgumentNotNull(date);
        // Default time zone and locale, unlike utcCalendar.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }
    /**
     * Reset the given calendar time to 0 hours, 0 minutes, 0 seconds, 0 milli.
     */
    public static Calendar resetTime(final Calendar calendar) {
        Assert.assertArgumentNotNull(calendar);
        // Mutates and returns the given calendar, in that calendar's own time zone.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * @return a UTC {@link Calendar} with given components (month is 1-based).
     */
    public static Calendar utcCalendar(final int year, final int month, final int day,
            final int hour, final int minutes, final int sec) {
        final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.set(Calendar.YEAR,  year);
        // Calendar.MONTH is 0-based, so month 1 (January) is stored as 0.
        calendar.set(Calendar.MONTH,  month - 1);
        calendar.set(Calendar.DAY_OF_MONTH,  day);
        calendar.set(Calendar.HOUR_OF_DAY,  hour);
        calendar.set(Calendar.MINUTE,  minutes);
        calendar.set(Calendar.SECOND,  sec);
        // getInstance starts from the current instant; without this its millisecond would remain.
        calendar.set(Calendar.MILLISECOND,  0);
        return calendar;
    }

    /**
     * @return A {@link DateFormat} supporting ISO-8601 format.
     */
    public static DateFormat getISO8601DateFormat() {
        return new DateFormat() {
            @Override
            public StringBuffer format(Date pDate, StringBuffer pToAppendTo, FieldPosition pFieldPosition) {
                // Uses the default time zone, and the printed value carries that zone's offset.
                final Calendar instance = Calendar.getInstance();
                instance.setTime(pDate);
                pToAppendTo.append(DatatypeConverter.printDateTime(instance));
                return pToAppendTo;
            }
            @Override
            public Date parse(String pSource, ParsePosition pPos) {
                // Parses everything from the current index and marks the whole remainder as
                // consumed; bad input throws IllegalArgumentException instead of setting an error
                // index.
                final Calendar xmlDate = DatatypeConverter.parseDateTime(pSource.substring(pPos.getIndex()));
                pPos.setIndex(pSource.length());
                return xmlDate.getTime();
            }
        };
    }


}
