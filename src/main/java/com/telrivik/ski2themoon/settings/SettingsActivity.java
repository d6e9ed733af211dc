package com.telrivik.ski2themoon.settings;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import com.telrivik.ski2themoon.R;
import com.telrivik.ski2themoon.justgiving.JustGivingUtils;

import java.util.List;

/**
 * Fragment APIs are only reached on API 11 and above, behind the SDK check in onCreate.
 */
@SuppressLint("NewApi") 
public class SettingsActivity extends PreferenceActivity {
	
	private static final String ACTION_PREFS_GENERAL = "com.telrivik.ski2themoon.settings.GENERAL";
	private static final String ACTION_PREFS_USER_ACCOUNTS = "com.telrivik.ski2themoon.settings.USER_ACCOUNTS";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getIntent().getAction();
		// Older devices load the same XML directly into the activity, and the account summary is
		// set once here from the stored login.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			// Preference fragments are not available before API 11
			addPreferencesFromResource(R.xml.pref_user_accounts);
			addPreferencesFromResource(R.xml.pref_general);
			getPreferenceManager().findPreference("justgiving_useraccount_key").setSummary(JustGivingUtils.loggedIn(this) ? "Logged in" : "Not logged in");
		} else if (savedInstanceState == null) {
			// A recreated activity gets its fragment back from the saved state.
			AllPreferencesFragment allPrefsFrag = new AllPreferencesFragment();
			// Placed into android.R.id.content so the fragment fills the whole activity.
			getFragmentManager().beginTransaction().add(android.R.id.content, allPrefsFrag, AllPreferencesFragment.FRAG_TAG).commit();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onBuildHeaders(List<Header> target) {
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Respond to the action bar's Up/Home button
			NavUtils.navigateUpFromSameTask(this);
			break;
		default:
			retVal = super.onOptionsItemSelected(item);
			break;
		}
		
		return retVal;
	}
}
