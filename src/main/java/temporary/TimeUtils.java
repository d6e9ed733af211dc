package temporary;

import com.telrivik.corelibrary.utilities.DateTimeUtils;

import org.joda.time.DateTimeZone;

public class TimeUtils {

    /**
     * The current time as ISO-8601 text in UTC, for example "2015-01-31T14:05:09.123Z".
     */
    public static String currentISOTimestamp() {
        return DateTimeUtils.ISO8601FromTimestampAndTimeZone(System.currentTimeMillis(), DateTimeZone.UTC);
    }
}
