/*
 * Shows the user-account and general preference screens on devices with preference fragments,
 * refreshing the JustGiving login summary and wiring the share entry each time the fragment
 * starts.
 */
package com.telrivik.ski2themoon.settings;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.telrivik.ski2themoon.R;
import com.telrivik.ski2themoon.justgiving.JustGivingUtils;
import com.telrivik.ski2themoon.sharing.SharingHelper;

@SuppressLint("NewApi")
public class AllPreferencesFragment extends PreferenceFragment {
	
	public static final String FRAG_TAG = AllPreferencesFragment.class.getName();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Load the preferences from the resources
		addPreferencesFromResource(R.xml.pref_user_accounts);
		// Loaded after the account XML, so general settings appear below the account entries.
		addPreferencesFromResource(R.xml.pref_general);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Done in onStart rather than onCreate so the summary reflects a login made while this
		// screen was hidden, once it is visible again.
		if (JustGivingUtils.loggedIn(getActivity())) {
			getPreferenceManager().findPreference("justgiving_useraccount_key").setSummary("Logged in");
		} else {
			getPreferenceManager().findPreference("justgiving_useraccount_key").setSummary("Not logged in");
		}
		
		// Set click listeners
		getPreferenceManager().findPreference("tell_your_friends").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				SharingHelper.shareApp(getActivity(), true);
				// Returning true marks the click as handled.
				return true;
			}
		});
	}

}
