/*
 * Holds the goal, fundraising and moon-total state in one process-wide instance, mirroring each
 * field into a private SharedPreferences file. A caller gets the instance, calls init with a
 * Context to load the stored values, then reads the public fields or changes them through setters,
 * most of which write to preferences only when the value differs. Achievement thresholds come from
 * the goal targets, scaled to 25, 50 and 100 percent and rounded to a twentieth of their order of
 * magnitude. isNewAchievement checks a new value against those thresholds. Fundraising progress
 * can also be posted to a web service asynchronously.
 */
package com.telrivik.ski2themoon;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.telrivik.corelibrary.HttpStatus;
import com.telrivik.corelibrary.utilities.DateTimeUtils;
import com.telrivik.corelibrary.utilities.MathUtils;
import com.telrivik.ski2themoon.justgiving.JustGivingUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Seconds;

public class Ski2TheMoon {

    private static Ski2TheMoon singleton;

    /**
     * Lazily creates the single instance, and is synchronized so concurrent first calls share one
     * object. The instance has no Context until init runs, so getPreferences and every setter
     * throw a NullPointerException if called before it.
     */
    public static synchronized Ski2TheMoon getInstance() {
        if (singleton == null) {
            singleton = new Ski2TheMoon();
        }

        return singleton;
    }

    /**
     * Set by init and used for every preference read and write and for the network post.
     */
    private Context mCtxt;

    public static final int MOON_DISTANCE_MILES = 238855;

    public static final String S2TM_PREFS = "com.telrivik.ski2themoon.prefs";
    public static final String GOAL_CREATED_KEY = "com.telrivik.sk2themoon.goalcreatedkey";
    public boolean mGoalCreated;

    public static final String GOAL_DISTANCE_TARGET_KEY = "com.telrivik.ski2themoon.GOAL_DISTANCE_TARGET_KEY";
    public int mGoalDistanceTarget;

    public static final String GOAL_DISTANCE_PROGRESS_KEY = "com.telrivik.ski2themoon.GOAL_DISTANCE_PROGRESS_KEY";
    public int mGoalDistanceProgress;

    private static final String GOAL_DISTANCE_PROGRESS_ACHIEVEMENT = "my-goal-distance-achievement";

    public static final String GOAL_START_DATE_KEY = "com.telrivik.ski2themoon.START_DATE_KEY";
    public DateTime mGoalStartDate;

    public static final String GOAL_FINISH_DATE_KEY = "com.telrivik.ski2themoon.FINISH_DATE_KEY";
    public DateTime mGoalFinishDate;

    public static final String GOAL_FUNDRAISING_TARGET_KEY = "com.telrivik.ski2themoon.GOAL_FUNDRAISING_TARGET_KEY";
    public int mGoalFundraisingTarget;
    public static final String GOAL_FUNDRAISING_PROGRESS_KEY = "com.telrivik.ski2themoon.GOAL_FUNDRAISING_PROGRESS_KEY";
    public int mGoalFundraisingProgress;

    private static final String GOAL_FUNDRAISING_PROGRESS_ACHIEVEMENT = "my-goal-fundraising-achievement";
    /**
     * Stored as an int through getValue and restored through fromInt, so a missing key, read as 0,
     * goes through fromInt(0).
     */
    public Achievements.AchievementAward mGoalFundraisingProgressAchievementReached;

    public static final String FUNDRAISING_PAGE_CREATED_KEY = "com.telrivik.ski2themoon.FUNDRAISING_PAGE_CREATED_KEY";
    public boolean mFundraisingPageCreated;

    private static final String GOAL_MAX_DAY_DISTANCE_ACHIEVEMENT = "my-goal-day-distance-achievement";
    private static final String GOAL_MAX_DAY_VERTICAL_ACHIEVEMENT = "my-goal-day-vertical-achievement";

    public static final String GOAL_USERS_MAX_DAY_DISTANCE_KEY = "com.telrivik.ski2themoon.GOAL_MAX_DAY_DISTANCE_KEY";
    public int mGoalUsersMaxDayDistance;

    public static final String GOAL_USERS_MAX_DAY_VERTICAL_KEY = "com.telrivik.ski2themoon.GOAL_MAX_DAY_VERTICAL_KEY";
    public int mGoalUsersMaxDayVertical;

    private static final String NEEDS_TO_POST_FUNDRAISING_UPDATE = "need-to-post-fundraising-update";
    public boolean mNeedsFundraisingUpdate;

    public static final String MOON_CONTRIBUTION_KEY = "com.telrivik.ski2themoon.MOON_CONTRIBUTION_KEY";
    public static final String TOTAL_DISTANCE_KEY = "com.telrivik.ski2themoon.USERS_TOTAL_DISTANCE";
    public static final String TOTAL_VERTICAL_KEY = "com.telrivik.ski2themoon.USERS_TOTAL_VERTICAL";
    public static final String LAST_CHECKED_MOON_TOTALS_KEY = "com.telrivik.ski2themoon.LAST_CHECKED_MOON_TOTALS_KEY";

    public static final String LAST_MOON_ALTITUDE_KEY = "com.telrivik.ski2themoon.LAST_MOON_ALTITUDE_KEY";
    public static final String LAST_MOON_VELOCITY_KEY = "com.telrivik.ski2themoon.LAST_MOON_VELOCITY_KEY";
    public static final String USER_BEGAN_RECORDING_KEY = "com.telrivik.ski2themoon.USER_BEGAN_RECORDING";
    public static final String VELOCITY_MOON_ALTITUDE_KEY = "com.telrivik.ski2themoon.VELOCITY_MOON_ALTITUDE_KEY";

    /**
     * The last altitude and per-second velocity read from preferences, paired with the time in
     * mLastCheckedMoonTotals; init extrapolates mVelocityMoonAltitude from them.
     */
    public int mLastMoonAltitude;
    public int mLastMoonVelocity;
    public float mMoonContribution;
    public float mVelocityMoonAltitude;
    public int mTotalDistance;
    public int mTotalVertical;
    public DateTime mLastCheckedMoonTotals;

    private Ski2TheMoon() {
    }

    public enum EventStatus {
        NOT_STARTED(0),
        RUNNING(1),
        FINISHED(2);

        private int value;

        EventStatus(int i) {
            value = i;
        }
    }

    public void init(Context ctxt) {
        mCtxt = ctxt;

        SharedPreferences prefs = ctxt.getSharedPreferences(S2TM_PREFS, Context.MODE_PRIVATE);

        mGoalCreated = prefs.getBoolean(GOAL_CREATED_KEY, false);
        // Goal fields are loaded only when a goal exists; otherwise they keep their in-memory
        // values, which are zero or null on a fresh instance.
        if (mGoalCreated) {
            mGoalDistanceTarget = prefs.getInt(GOAL_DISTANCE_TARGET_KEY, 0);
            mGoalDistanceProgress = prefs.getInt(GOAL_DISTANCE_PROGRESS_KEY, 0);
            // Dates are stored as DateTime.toString text and parsed back here.
            mGoalStartDate = new DateTime(prefs.getString(GOAL_START_DATE_KEY, null));
            mGoalFinishDate = new DateTime(prefs.getString(GOAL_FINISH_DATE_KEY, null));
            mGoalUsersMaxDayDistance = prefs.getInt(GOAL_USERS_MAX_DAY_DISTANCE_KEY, 0);
            mGoalUsersMaxDayVertical = prefs.getInt(GOAL_USERS_MAX_DAY_VERTICAL_KEY, 0);
        }

        mFundraisingPageCreated = prefs.getBoolean(FUNDRAISING_PAGE_CREATED_KEY, false);
        if (!mFundraisingPageCreated && JustGivingUtils.getFundraisingPageUrlString(mCtxt) != null) {
            // local says we don't have page, but JG says we do
            setFundraisingPageCreated(true);
        }

        // Checked after the reconciliation above, so a page known only to the fundraising
        // utilities still loads its stored target and progress.
        if (mFundraisingPageCreated) {
            mGoalFundraisingTarget = prefs.getInt(GOAL_FUNDRAISING_TARGET_KEY, 0);
            mGoalFundraisingProgress = prefs.getInt(GOAL_FUNDRAISING_PROGRESS_KEY, 0);
        }

        mGoalFundraisingProgressAchievementReached = Achievements.AchievementAward.fromInt(prefs.getInt(GOAL_FUNDRAISING_PROGRESS_ACHIEVEMENT, 0));
        mNeedsFundraisingUpdate = prefs.getBoolean(NEEDS_TO_POST_FUNDRAISING_UPDATE, false);
        mMoonContribution = prefs.getFloat(MOON_CONTRIBUTION_KEY, 0.0f);

        String lastCheckedMoonTotalsString = prefs.getString(LAST_CHECKED_MOON_TOTALS_KEY, null);
        if (lastCheckedMoonTotalsString != null) {
            mLastCheckedMoonTotals = new DateTime(lastCheckedMoonTotalsString);
        }

        // The altitude and velocity are only meaningful with a stored check time, so they are
        // skipped without one.
        if (mLastCheckedMoonTotals != null) {
            mLastMoonAltitude = prefs.getInt(LAST_MOON_ALTITUDE_KEY, 0);
            mLastMoonVelocity = prefs.getInt(LAST_MOON_VELOCITY_KEY, 0);

            Seconds s = Seconds.secondsBetween(mLastCheckedMoonTotals, DateTime.now());
            // Extrapolates linearly from the saved reading: altitude 1000, velocity 2 and 30
            // seconds elapsed give 1000 + 30 * 2 = 1060. The product is computed in int before it
            // is widened to float.
            mVelocityMoonAltitude = mLastMoonAltitude + (s.getSeconds() * mLastMoonVelocity);
        }
    }

    /**
     * Clears the goal properties held by the fundraising utilities first, then resets each goal
     * field through its setter so every change is persisted. The moon totals, moon contribution
     * and fundraising-update flag are left unchanged.
     */
    public void resetPersonalGoal() {
        JustGivingUtils.resetGoalProperties(mCtxt);

        setGoalCreated(false);
        setGoalDistanceTarget(0);
        setGoalDistanceProgress(0);
        setGoalFundraisingTarget(0);
        setGoalFundraisingProgress(0);
        setGoalStartDate(null);
        setGoalFinishDate(null);
        setGoalUsersMaxDayDistance(0);
        setGoalUsersMaxDayVertical(0);
        setFundraisingPageCreated(false);
        setGoalFundraisingAchievementReached(Achievements.AchievementAward.NONE);
    }

    /**
     * Returns the given percentage of value, rounded to the nearest twentieth of value's power of
     * ten. For value 1234 at 25 percent, the power is 1000 and the step 50, and 308.5 / 50 = 6.17
     * rounds to 6, giving 300. A value of 0 gives a zero step and a NaN quotient, which Math.round
     * turns into 0, so the result is 0.
     */
    public static float achievementValueBeautifierForValueWithPercentage(float value, float percentage) {

        Double input = Float.valueOf(value).doubleValue();
        double scaler = Math.floor(Math.log10(input));
        double base = Math.pow(10, scaler);
        double minorBase = base / 20;

        // round the percentage of the value to a twentieth of its order of magnitude
        double fraction = percentage * input / 100;
        double majorGrid = Math.round(fraction / minorBase) * minorBase;

        return (float) majorGrid;
    }

    /**
     * Daily distance thresholds: the average needed per day plus one per goal day, capped at 100,
     * limited to the whole goal and never below 4. For a 500 goal over 100 days, 5 + 100 = 105
     * stays under 500, so the thresholds are built from 105 and come out as 25, 55 and 105.
     */
    public List<Float> dayDistanceAchievements() {

        int totalDays = DateTimeUtils.totalDays(mGoalStartDate, mGoalFinishDate);
        int goalDistance = mGoalDistanceTarget;

        float averageDayDistance = (float) goalDistance / totalDays;
        float runLengthAdders = Math.min(totalDays, 100);
        float variableRunLengthGoal = averageDayDistance + runLengthAdders;

        float value = Math.min(Math.round(variableRunLengthGoal), goalDistance);
        value = Math.max(value, 4);

        return createAchievementsForValue(value);
    }

    /**
     * Daily vertical thresholds: MathUtils.lfi maps the goal distance to an angle in degrees,
     * whose sine (after conversion to radians) scales the goal distance times 5280. The result is
     * spread over the goal's days and floored at 200 before the thresholds are built.
     */
    public List<Float> dayVerticalAchievements() {

        int goalDistance = mGoalDistanceTarget;
        double vpc = MathUtils.lfi(Double.valueOf(goalDistance).floatValue(), 2, 100, 9.6, 17);

        double vertNeeded = Math.sin(Math.PI * vpc / 180) * goalDistance * 5280;
        double vertPerDay = vertNeeded / DateTimeUtils.totalDays(mGoalStartDate, mGoalFinishDate);
        float value = Double.valueOf(vertPerDay).floatValue();

        return createAchievementsForValue(Math.max(value, 200.0f));
    }

    public List<Float> goalDistanceAchievements() {
        return createAchievementsForValue(mGoalDistanceTarget);
    }

    public List<Float> fundraisingAchievements() {
        return createAchievementsForValue(mGoalFundraisingTarget);
    }

    /**
     * Returns NONE without counting when value is not positive, is not above existingValue, or
     * reachedLevel is already GOLD. Otherwise it counts the thresholds that value meets or exceeds
     * and converts that count with fromInt; with thresholds 250, 500 and 1000, a value of 600
     * counts 2.
     */
    public static Achievements.AchievementAward isNewAchievement(float value, float existingValue, Achievements.AchievementAward reachedLevel, List<Float> achievementValues) {
        int achievementCount = 0;

        if (value <= 0 || value <= existingValue || reachedLevel == Achievements.AchievementAward.GOLD) {
            return Achievements.AchievementAward.NONE;
        }

        for (Float achievement : achievementValues) {
            if (value >= achievement) {
                ++achievementCount;
            }
        }

        return Achievements.AchievementAward.fromInt(achievementCount);
    }

    /**
     * Builds thresholds at 25, 50 and 100 percent of value, each rounded to an integer and floored
     * at 1, 2 and 3, so a zero or tiny value still gives three rising steps. A value of 1000 gives
     * 250, 500 and 1000.
     */
    private static List<Float> createAchievementsForValue(float value) {
        List<Float> tempArray = new ArrayList<Float>();

        tempArray.add(Math.max(1.0f, Integer.valueOf(Math.round(Ski2TheMoon.achievementValueBeautifierForValueWithPercentage(value, 25.0f))).floatValue()));
        tempArray.add(Math.max(2.0f, Integer.valueOf(Math.round(Ski2TheMoon.achievementValueBeautifierForValueWithPercentage(value, 50.0f))).floatValue()));
        tempArray.add(Math.max(3.0f, Integer.valueOf(Math.round(Ski2TheMoon.achievementValueBeautifierForValueWithPercentage(value, 100.0f))).floatValue()));

        return tempArray;
    }

    /**
     * Fixed UTC start of the event window checked by eventStatus.
     */
    public DateTime launchDate() {
        return new DateTime(2014, 12, 20, 0, 0, DateTimeZone.UTC);
    }

    /**
     * Fixed UTC end of the event window, set to the last millisecond of its day.
     */
    public DateTime finishDate() {
        return new DateTime(2015, 4, 30, 23, 59, 59, 999, DateTimeZone.UTC);
    }

    /**
     * An instant exactly at launch or finish counts as RUNNING, because both comparisons are
     * strict.
     */
    public EventStatus eventStatus() {
        DateTime now = DateTime.now();

        if (now.isBefore(launchDate())) {
            return EventStatus.NOT_STARTED;
        } else if (now.isAfter(finishDate())) {
            return EventStatus.FINISHED;
        } else {
            return EventStatus.RUNNING;
        }
    }

    /**
     * True only strictly between the goal start and finish, with both converted to the device's
     * default time zone.
     */
    public boolean withinGoalDates() {
        DateTime now = DateTime.now();
        DateTime start = new DateTime(mGoalStartDate, DateTimeZone.getDefault());
        DateTime finish = new DateTime(mGoalFinishDate, DateTimeZone.getDefault());

        return now.isAfter(start) && now.isBefore(finish);
    }

    /**
     * Opens the same private preferences file that init reads, so it needs the Context set by
     * init.
     */
    public SharedPreferences getPreferences() {
        return mCtxt.getSharedPreferences(S2TM_PREFS, Context.MODE_PRIVATE);
    }

    // save the moon contribution to prefs and set the member value
    public void setMoonContribution(float contribution) {
        mMoonContribution = contribution;
        // Written every time, unlike most setters below; commit writes synchronously, so the value
        // is stored when this returns.
        mCtxt.getSharedPreferences(S2TM_PREFS, Context.MODE_PRIVATE)
                .edit()
                .putFloat(Ski2TheMoon.MOON_CONTRIBUTION_KEY, contribution)
                .commit();
    }


    /**
     * Written every time, even when the flag is unchanged.
     */
    public void setGoalCreated(boolean created) {
        mGoalCreated = created;
        mCtxt.getSharedPreferences(S2TM_PREFS, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(Ski2TheMoon.GOAL_CREATED_KEY, created)
                .commit();
    }

    public void setFundraisingPageCreated(boolean created) {
        mFundraisingPageCreated = created;
        mCtxt.getSharedPreferences(S2TM_PREFS, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(Ski2TheMoon.FUNDRAISING_PAGE_CREATED_KEY, created)
                .commit();
    }

    /**
     * Skips the write when amount equals the in-memory field. Because init loads this field only
     * when a page exists, the check is against that loaded value or the default.
     */
    public void setGoalFundraisingTarget(int amount) {
        if (amount != mGoalFundraisingTarget) {
            mGoalFundraisingTarget = amount;
            getPreferences()
                    .edit()
                    .putInt(Ski2TheMoon.GOAL_FUNDRAISING_TARGET_KEY, amount)
                    .commit();
        }
    }

    /**
     * Same skip-if-unchanged rule as the target setter, tied to the same init condition.
     */
    public void setGoalFundraisingProgress(int amount) {
        if (amount != mGoalFundraisingProgress) {
            mGoalFundraisingProgress = amount;
            getPreferences()
                    .edit()
                    .putInt(Ski2TheMoon.GOAL_FUNDRAISING_PROGRESS_KEY, amount)
                    .commit();
        }
    }

    /**
     * Writes only on change; init loads this field only when a goal exists.
     */
    public void setGoalDistanceTarget(int amount) {
        if (amount != mGoalDistanceTarget) {
            mGoalDistanceTarget = amount;
            getPreferences()
                    .edit()
                    .putInt(Ski2TheMoon.GOAL_DISTANCE_TARGET_KEY, amount)
                    .commit();
        }
    }

    public void setGoalDistanceProgress(int amount) {
        if (amount != mGoalDistanceProgress) {
            mGoalDistanceProgress = amount;
            getPreferences()
                    .edit()
                    .putInt(Ski2TheMoon.GOAL_DISTANCE_PROGRESS_KEY, amount)
                    .commit();
        }
    }

    public void setGoalStartDate(DateTime start) {
        // A null start always clears the stored key. A non-null start is written only when its
        // instant differs from the current one; Joda treats a null argument to isEqual as the
        // current time.
        if (start == null || !start.isEqual(mGoalStartDate)) {
            mGoalStartDate = start;

            if(start != null) {
                getPreferences()
                    .edit()
                    .putString(Ski2TheMoon.GOAL_START_DATE_KEY, start.toString())
                    .commit();
            } else {
                getPreferences()
                    .edit()
                    .remove(Ski2TheMoon.GOAL_START_DATE_KEY)
                    .commit();
            }
        }
    }

    public void setGoalFinishDate(DateTime finish) {
        // Same rules as setGoalStartDate, applied to the finish date key.
        if (finish == null || !finish.isEqual(mGoalFinishDate)) {
            mGoalFinishDate = finish;

            if(finish != null) {
                getPreferences()
                    .edit()
                    .putString(Ski2TheMoon.GOAL_FINISH_DATE_KEY, finish.toString())
                    .commit();
            } else {
                getPreferences()
                    .edit()
                    .remove(Ski2TheMoon.GOAL_FINISH_DATE_KEY)
                    .commit();
            }
        }
    }

    /**
     * Writes only when the value differs from the field loaded by init.
     */
    public void setGoalUsersMaxDayVertical(int amount) {
        if (amount != mGoalUsersMaxDayVertical) {
            mGoalUsersMaxDayVertical = amount;
            getPreferences()
                    .edit()
                    .putInt(Ski2TheMoon.GOAL_USERS_MAX_DAY_VERTICAL_KEY, amount)
                    .commit();
        }
    }

    public void setGoalUsersMaxDayDistance(int amount) {
        if (amount != mGoalUsersMaxDayDistance) {
            mGoalUsersMaxDayDistance = amount;
            getPreferences()
                    .edit()
                    .putInt(Ski2TheMoon.GOAL_USERS_MAX_DAY_DISTANCE_KEY, amount)
                    .commit();
        }
    }

    /**
     * date must be non-null. equals compares chronology and zone as well as the instant, so the
     * same instant in another zone is still written.
     */
    public void setLastCheckedMoonTotals(DateTime date) {
        if (!date.equals(mLastCheckedMoonTotals)) {
            mLastCheckedMoonTotals = date;
            getPreferences()
                    .edit()
                    .putString(LAST_CHECKED_MOON_TOTALS_KEY, date.toString())
                    .commit();
        }
    }

    /**
     * Writes only on change; init reads this back together with the check time to extrapolate
     * altitude.
     */
    public void setLastMoonAltitude(int value) {
        if (value != mLastMoonAltitude) {
            mLastMoonAltitude = value;
            getPreferences()
                    .edit()
                    .putInt(LAST_MOON_ALTITUDE_KEY, value)
                    .commit();
        }
    }

    public void setLastMoonVelocity(int value) {
        if (value != mLastMoonVelocity) {
            mLastMoonVelocity = value;
            getPreferences()
                    .edit()
                    .putInt(LAST_MOON_VELOCITY_KEY, value)
                    .commit();
        }
    }

    /**
     * Persists the level as its int value so that init can restore it with fromInt.
     */
    public void setGoalFundraisingAchievementReached(Achievements.AchievementAward level) {
        if (level != mGoalFundraisingProgressAchievementReached) {
            mGoalFundraisingProgressAchievementReached = level;
            getPreferences()
                    .edit()
                    .putInt(Ski2TheMoon.GOAL_FUNDRAISING_PROGRESS_ACHIEVEMENT, level.getValue())
                    .commit();
        }
    }

    /**
     * Posts the amount as the fundraising parameter to the service URL from resources with s2tm
     * appended, reusing cookies persisted for this Context. The call returns at once, and the
     * handler runs later.
     */
    public void postFundraisingUpdate(final double amount) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mCtxt));
        RequestParams params = new RequestParams();
        params.put("fundraising", Double.valueOf(amount));

        client.post(mCtxt,
                String.format("%ss2tm", mCtxt.getString(R.string.url_service)),
                params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                        // Only a 200 reply clears the pending flag, and only in memory; the stored
                        // preference is not changed here.
                        if (statusCode == HttpStatus.HTTP_STATUS_OK.getValue()) {
                            Ski2TheMoon.this.mNeedsFundraisingUpdate = false;
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                        // Failures are only logged, leaving mNeedsFundraisingUpdate as it was.
                        Log.e("Ski2TheMoon", "Fundraising update failed: " + statusCode);
                    }
                });
    }
}
