package com.telrivik.ski2themoon;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.facebook.Request;
import com.facebook.Session;
import com.telrivik.stubs.backend.BackendServer;
import com.telrivik.stubs.justgiving.JustGivingServer;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: runs the replacement servers in-process on the ports the string resources name, with
 * the Facebook stand-in signed out and its default user, and lets the main looper run while the
 * app's background requests complete.
 */
public class Servers {

	public static BackendServer backend;

	public static void start() throws Exception {
		backend = BackendServer.start(BackendServer.DEFAULT_PORT);
		JustGivingServer.start(JustGivingServer.DEFAULT_PORT, "s2tm-local-app-id");
		Session.setActiveSession(null);
		Request.POSTS.clear();
		Request.POST_ERROR = null;
		Request.setMeUser("100000000000001", "Sam Skier");
	}

	public static void stop() {
		if (backend != null)
			backend.stop();
		backend = null;
		JustGivingServer.stop();
	}

	/** Takes the device's network connection away. */
	public static void offline() {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Runs the main looper for a moment so background work can post its results. */
	public static void settle() throws Exception {
		until(() -> false, 1000);
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void until(Callable<Boolean> condition) throws Exception {
		if (!until(condition, 10000))
			throw new AssertionError("condition not reached in time");
	}

	private static boolean until(Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return true;
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		return false;
	}
}
