/*
 * Formats a duration in seconds as zero-padded hours:minutes:seconds, or as a placeholder when it
 * is not positive.
 */
package com.telrivik.corelibrary.utilities;

public class DurationUtils {

    public static final String DURATION_PLACEHOLDER = "--:--:--";

    public static String convertSecondsIntoDuration(double activityDuration) {

        String durationString = null;

        if(activityDuration > 0)
        {
            // The duration is given in seconds; only whole seconds are used for the breakdown below.
            double duration = activityDuration;

            // Casting to int drops fractional seconds before each division, so 3725.9 gives 1 hour
            // here.
            double hours = ((int)duration/3600);

            double minutes = (int)duration/60;
            // Minutes are total minutes until 60 or more; 3725 gives 62, and subtracting 60 per
            // hour leaves 2. Below 60, hours is 0, so no subtraction is needed.
            if (minutes >= 60) {

                minutes = minutes-(60*hours);
            }

            // For 3725, this is 3725 - (3600 + 120) = 5, so the result is "01:02:05".
            double seconds = (int)duration-((3600*hours)+(60*minutes));

            String hourString;
            String minuteString;
            String secondString;

            // Prefixes a literal 0 to single-digit values; hours of 100 or more print in full,
            // with no cap.
            if(hours <10)
            {
                hourString = String.format("%d%.0f",0, hours);
            }
            else
            {
                hourString = String.format("%.0f", hours);
            }

            if(minutes <10)
            {
                minuteString = String.format("%d%.0f",0, minutes);
            }
            else
            {
                minuteString = String.format("%.0f", minutes);
            }

            if(seconds <10)
            {
                secondString = String.format("%d%.0f",0, seconds);
            }
            else
            {
                secondString = String.format("%.0f", seconds);
            }

            //now convert to string
            durationString = String.format("%s:%s:%s", hourString, minuteString, secondString);
        }
        else if(activityDuration <= 0)
        {
            durationString = DURATION_PLACEHOLDER;
        }

        return durationString;
    }
}
