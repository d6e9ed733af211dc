/*
 * Builds the ongoing notification for the activity recorder in its recording and paused states.
 * Both states share baseBuilder, which reads the current activity from the ActivityRecorder
 * singleton, formats the elapsed time and the ski results into expanded text, and attaches a tap
 * intent for MainActivity. Each state then adds its own action, which broadcasts a pause or resume
 * intent. Because baseBuilder dereferences the recorder's mActivity, building either notification
 * requires that an activity is set.
 */
package com.telrivik.ski2themoon;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.telrivik.android.activitymanager.ActivityManager;
import com.telrivik.android.activitymanager.activities.ActivityType;
import com.telrivik.android.activityrecorder.ActivityRecorder;
import com.telrivik.android.activityrecorder.ActivityRecorderNotificationBuilder;

import org.joda.time.Period;

public class S2TMNotificationBuilder implements ActivityRecorderNotificationBuilder {

	@Override
	public int getID() {
		// Constant, so the notifications for every state share one id.
		return 12839;
	}

	@Override
	public Notification buildRecording(Context ctxt) {

		//create the pause intent
		Intent pause = new Intent("com.telrivik.android.activityrecorder.pauserecordingfromnotification");
		// Request code and flags are both 0; the pause and resume intents differ only by action,
		// which is enough to keep their PendingIntents distinct.
		PendingIntent pausePIntent = PendingIntent.getBroadcast(ctxt, 0, pause, 0);
		
		NotificationCompat.Builder nBuilder = this.baseBuilder(ctxt);
		nBuilder.addAction(R.drawable.ic_action_pause, "Pause", pausePIntent);

		return nBuilder.build();
	}

	@Override
	public Notification buildPaused(Context ctxt) {
		Intent resume = new Intent("com.telrivik.android.activityrecorder.resumerecordingfromnotification");
		PendingIntent resumePIntent = PendingIntent.getBroadcast(ctxt, 0, resume, 0);
		
		NotificationCompat.Builder nBuilder = this.baseBuilder(ctxt);
		nBuilder.addAction(R.drawable.ic_action_play, "Resume", resumePIntent);
		
		return nBuilder.build();
	}
	
	private NotificationCompat.Builder baseBuilder(Context ctxt) {

        //first - create the go/to intent
        Intent notifyIntent = new Intent(ctxt, MainActivity.class);
        // Tapping the notification body opens MainActivity.
        PendingIntent notifyPIntent = PendingIntent.getActivity(ctxt, 0, notifyIntent, 0);

        //rebuild the info
        ActivityType type = ActivityRecorder.getInstance().mActivity.mType;

        NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(ctxt)
                .setSmallIcon(R.drawable.ic_stat_notify_moon)
                .setContentTitle("Ski 2 The Moon");

        String infoString = "%s Distance: %.1f mi \nVertical Distance: %.1f ft\nMax Speed: %.1f mph\nAvg Speed: %.1f mph\nDuration: %s";

        // Treats recordingDuration as seconds and converts it to milliseconds. A millisecond
        // Period fills only time fields, so 90000 s gives 25h00m00s rather than a day, and 3725.4
        // s gives 01h02m05s.
        Period p = new Period(new Double(ActivityRecorder.getInstance().recordingDuration() * 1000.0).longValue());

        String duration = String.format("%02dh%02dm%02ds", p.getHours(), p.getMinutes(), p.getSeconds());

        //Duration will always be present
        nBuilder.setContentText("Duration: " + duration);

        // The keys read below are the ski-result fields; when no results come back, every figure
        // is shown as 0.0.
        ContentValues cv = ActivityManager.getInstance().skiResultsForActivity(ActivityRecorder.getInstance().mActivity);

        if(cv != null) {
            // Any activity type other than SKIING is labelled Snowboard.
            infoString = String.format(infoString, type == ActivityType.SKIING ? "Ski" : "Snowboard", cv.getAsFloat("distance_mi"), cv.getAsFloat("vertical_ft"), cv.getAsFloat("max_velocity_mph"), cv.getAsFloat("velocity_mph"), duration);

        } else {
            infoString = String.format(infoString, type == ActivityType.SKIING ? "Ski" : "Snowboard", 0.0f, 0.0f, 0.0f, 0.0f, duration);
        }

        nBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(infoString));
        nBuilder.setContentIntent(notifyPIntent);
        // Ongoing with no auto-cancel, so the notification cannot be swiped away and stays after a
        // tap.
        nBuilder.setOngoing(true);
        nBuilder.setAutoCancel(false);

        return nBuilder;
	}
}
