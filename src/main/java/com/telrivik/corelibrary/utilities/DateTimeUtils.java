/*
 * Parses ISO 8601 text into Joda DateTime values, renders instants as ISO 8601 strings in a chosen
 * zone, and counts or range-checks dates.
 */
package com.telrivik.corelibrary.utilities;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.chrono.ISOChronology;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public class DateTimeUtils {

    public static DateTime dateFromISO8601(String iso8601) {

        DateTimeFormatter parser = ISODateTimeFormat.dateTimeParser();
        // Keeps the offset written in the string as the result's zone instead of converting to the
        // default zone; malformed text makes Joda throw IllegalArgumentException.
        parser = parser.withOffsetParsed();
        return parser.parseDateTime(iso8601);
    }

    /**
     * The result is rendered in the time zone passed, with that zone's offset.
     */
    public static String ISO8601FromTimestampAndTimeZone(long utcMilliseconds, DateTimeZone dateTimeZone) {

        DateTime dateTime = new DateTime(utcMilliseconds, ISOChronology.getInstance(dateTimeZone));
        return dateTime.toString();
    }


    public static String ISO8601FromDateandTimeZone(DateTime dateTime, DateTimeZone dateTimezone) {

        // Keeps the same instant and changes only the zone used by toString, so the wall-clock
        // time and offset shift to match.
        DateTime isoDate = new DateTime(dateTime, dateTimezone);
        return isoDate.toString();
    }

    /**
     * Counts days inclusively: Days.daysBetween counts whole elapsed days and the +1 adds the
     * start day, so the same instant gives 1 and midnight Jan 1 to midnight Jan 3 gives 3. Returns
     * -1 when either date is null.
     */
    public static int totalDays(DateTime begin, DateTime end) {

        int returnVal = -1;
        if (begin != null && end != null) {
            Days days = Days.daysBetween(begin, end);

            returnVal = days.getDays() + 1;
        }
        return returnVal;
    }

    public static boolean dateBetweenDates(DateTime date, DateTime startDate, DateTime finishDate) {
        // The start is inclusive through the isEqual check and the finish is exclusive; a null
        // date throws.
        return (date.isAfter(startDate) && date.isBefore(finishDate)) || date.isEqual(startDate);
    }
}
