/*
 * Computes the best single-day distance, the best single-day vertical and the total distance from
 * the activity history between a start and a finish date, then grades each against three
 * thresholds as bronze, silver or gold. One lazily created instance is shared through getInstance.
 * Callers must set both dates and then call updateAchievementTotals. The constructor also runs it,
 * but the dates are still null at that point, so it only logs an error. The award getters return
 * null until a later recalculation succeeds.
 */
package com.telrivik.ski2themoon;

import android.content.ContentValues;
import android.util.Log;

import com.telrivik.android.activitymanager.ActivityManager;
import com.telrivik.corelibrary.utilities.DateTimeUtils;

import java.util.List;

import org.joda.time.DateTime;

public class Achievements {
    private static Achievements mSingleton;

    /**
     * fromInt maps 1, 2 and 3 back to BRONZE, SILVER and GOLD, and maps every other integer,
     * including 0 and negatives, to NONE.
     */
    public enum AchievementAward {
        NONE(0),
        BRONZE(1),
        SILVER(2),
        GOLD(3);
        private int value;
        AchievementAward(int value) {
            this.value = value;
        }
        public int getValue() { return this.value; }
        public static AchievementAward fromInt(int i) {
            switch (i) {
                case 1:
                    return BRONZE;
                case 2:
                    return SILVER;
                case 3:
                    return GOLD;
                default:
                    return NONE;
            }
        }
    }

    private DateTime mStartDate;
    private DateTime mFinishDate;
    /**
     * These hold the results of the last successful updateAchievementTotals, and they keep their
     * old values when a call stops early because a date is missing.
     */
    private double mMaxDistanceInOneDay = 0.0;
    private double mMaxVerticalInOneDay = 0.0;
    private double mTotalDistance = 0.0;
    private double mTotalFundraising = 0.0;
    private AchievementAward mDistanceInOneDayAward;
    private AchievementAward mVerticalInOneDayAward;
    private AchievementAward mTotalDistanceAward;

    public static synchronized Achievements getInstance() {
        if (mSingleton == null) {
            mSingleton = new Achievements();
        }
        return mSingleton;
    }

    private Achievements() {
        updateAchievementTotals();
    }

    /**
     * Walks the history once, keeping a running sum for the current day and the largest day sum
     * seen so far. A day is the first ten characters of the timestamp, so every timestamp must be
     * at least that long. Only consecutive records sharing that prefix are added together, so a
     * date that comes back after another date starts a new sum. Example: in-range records of 3 and
     * 4 miles on one day, then 5 on the next, give day sums 3, 7 and 5, so the best day is 7 and
     * the total is 12.
     */
    public void updateAchievementTotals() {
        if (mStartDate != null && mFinishDate != null) {
             List<Object> activities = ActivityManager.getInstance().historyWithoutActivity(null);

            double total_distance = 0.0;
            double max_day_distance = 0.0;
            double max_day_vertical = 0.0;
            double day_distance = 0.0;
            double day_vertical = 0.0;
            String day = "";

            for (Object object : activities) {
                ContentValues activityValues = (ContentValues) object;
                String timestamp = activityValues.getAsString("timestamp");

                Object distanceObject = activityValues.get("distance_mi");
                Object verticalObject = activityValues.get("vertical_ft");
                // A missing distance or vertical counts as zero, but a value that is present must
                // be a Number or the cast fails.
                if (distanceObject == null) distanceObject = 0.0;
                if (verticalObject == null) verticalObject = 0.0;
                float activity_distance = ((Number) distanceObject).floatValue();
                float activity_vertical = ((Number) verticalObject).floatValue();

                String activityDate = timestamp.substring(0, 10);
                DateTime realDate = DateTimeUtils.dateFromISO8601(timestamp);
                // Records outside the date window are skipped without changing day, so a later
                // in-range record on the same day still joins that day's sum.
                if (!DateTimeUtils.dateBetweenDates(realDate, mStartDate, mFinishDate)) {
                    Log.d("Achievements", "Invalid goal");
                    continue;
                }
                if (activityDate.equals(day)) {
                    day_distance += activity_distance;
                    day_vertical += activity_vertical;
                } else {
                    day = activityDate;
                    day_distance = activity_distance;
                    day_vertical = activity_vertical;
                }
                // The maxima are updated after every record rather than when a day ends, so the
                // last day needs no separate check after the loop.
                max_day_distance = Math.max(max_day_distance, day_distance);
                max_day_vertical = Math.max(max_day_vertical, day_vertical);

                total_distance += activity_distance;
            }

            mMaxVerticalInOneDay = max_day_vertical;
            mMaxDistanceInOneDay = max_day_distance;
            mTotalDistance = total_distance;

            checkAndSetAchievements();
        } else {
            Log.e("Achievements", "ERROR: Can't calculate activity totals as dates not set");
        }
    }

    /**
     * Each threshold list must hold at least three values, read as bronze, silver and gold at
     * indexes 0, 1 and 2. The highest level is tested first, and meeting a threshold exactly
     * counts. Example: with thresholds 10, 20 and 30, a value of 25 fails gold and passes silver,
     * giving SILVER.
     */
    private void checkAndSetAchievements() {
        List<Float> dayDistances = Ski2TheMoon.getInstance().dayDistanceAchievements();
        List<Float> dayVerticals = Ski2TheMoon.getInstance().dayVerticalAchievements();
        List<Float> distanceAchievements = Ski2TheMoon.getInstance().goalDistanceAchievements();

        if (mMaxDistanceInOneDay >= dayDistances.get(2)) {
            mDistanceInOneDayAward = AchievementAward.GOLD;
        } else if (mMaxDistanceInOneDay >= dayDistances.get(1)) {
            mDistanceInOneDayAward = AchievementAward.SILVER;
        } else if (mMaxDistanceInOneDay >= dayDistances.get(0)) {
            mDistanceInOneDayAward = AchievementAward.BRONZE;
        } else {
            mDistanceInOneDayAward = AchievementAward.NONE;
        }

        if (mMaxVerticalInOneDay >= dayVerticals.get(2)) {
            mVerticalInOneDayAward = AchievementAward.GOLD;
        } else if (mMaxVerticalInOneDay >= dayVerticals.get(1)) {
            mVerticalInOneDayAward = AchievementAward.SILVER;
        } else if (mMaxVerticalInOneDay >= dayVerticals.get(0)) {
            mVerticalInOneDayAward = AchievementAward.BRONZE;
        } else {
            mVerticalInOneDayAward = AchievementAward.NONE;
        }

        if (mTotalDistance >= distanceAchievements.get(2)) {
            mTotalDistanceAward = AchievementAward.GOLD;
        } else if (mTotalDistance >= distanceAchievements.get(1)) {
            mTotalDistanceAward = AchievementAward.SILVER;
        } else if (mTotalDistance >= distanceAchievements.get(0)) {
            mTotalDistanceAward = AchievementAward.BRONZE;
        } else {
            mTotalDistanceAward = AchievementAward.NONE;
        }
    }

    public void setStartDate(DateTime startDate) {
        mStartDate = startDate;
    }

    public void setFinishDate(DateTime finishDate) {
        mFinishDate = finishDate;
    }

    public double getTotalDistance() {
        return mTotalDistance;
    }

    public double getMaxDistanceInOneDay() {
        return mMaxDistanceInOneDay;
    }

    public double getMaxVerticalInOneDay() {
        return mMaxVerticalInOneDay;
    }

    public AchievementAward distanceInOneDayAward() { return mDistanceInOneDayAward; }

    public  AchievementAward verticalInOneDayAward() { return mVerticalInOneDayAward; }

    public AchievementAward totalDistanceAward() { return  mTotalDistanceAward; }
}
