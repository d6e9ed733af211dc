package com.telrivik.ski2themoon;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as Android does (the manifest's S2TMApplication, then the
 * launcher MainActivity), with the replacement servers running, and prints the first screen's view tree
 * (the closed drawer's rows show as hidden).
 * Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Servers.start();
		try {
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			Servers.settle();
			System.out.println("Title: " + activity.getSupportActionBar().getTitle());
			dump(activity.getWindow().getDecorView(), "");
		} finally {
			Servers.stop();
		}
	}

	private static void dump(View v, String indent) {
		String id = v.getId() > 0 ? safeName(v) : "";
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		String hidden = v.getVisibility() != View.VISIBLE ? " (hidden)" : "";
		System.out.println(indent + v.getClass().getSimpleName() + id + text + hidden);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				dump(((ViewGroup) v).getChildAt(i), indent + "  ");
	}

	private static String safeName(View v) {
		try {
			return " #" + v.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException e) {
			return "";
		}
	}
}
