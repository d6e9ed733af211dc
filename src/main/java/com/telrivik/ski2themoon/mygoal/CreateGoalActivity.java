/*
 * Hosts the goal-creation flow in one container and picks its first screen from the launch
 * intent's extras: the goal form directly, the form in fundraising-page mode, or by default an
 * incentive screen that later pushes the form onto the back stack. The Up button walks back
 * through that stack before leaving the activity.
 */
package com.telrivik.ski2themoon.mygoal;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.telrivik.ski2themoon.HelpAndFeedbackActivity;
import com.telrivik.ski2themoon.R;
import com.facebook.AppEventsLogger;

public class CreateGoalActivity extends FragmentActivity {
	private static final String LOG_TAG = "CreateGoalActivity";
	/**
	 * Only the presence of these extra keys is checked, never their values.
	 */
	public static final String NO_INCENTIVE_NEEDED = "com.telrivik.sk2themoon.mygoal.no_incentive_needed";
	public static final String FUNDRAISING_PAGE_CREATION = "com.telrivik.sk2themoon.mygoal.fundraising_page_creation";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_goal);
		
		// On recreation the fragment manager restores the fragment from saved state, so adding it
		// again here would put a second copy in the container.
		if (savedInstanceState == null) {
			// If both extras are present, NO_INCENTIVE_NEEDED wins because it is tested first.
			if (getIntent().hasExtra(NO_INCENTIVE_NEEDED)) {
				getSupportFragmentManager().beginTransaction()
				.add(R.id.container, new CreateGoalFragment(), CreateGoalFragment.FRAG_TAG)
				.commit();
			} else if (getIntent().hasExtra(FUNDRAISING_PAGE_CREATION)) {
				getSupportFragmentManager().beginTransaction()
				.add(R.id.container, CreateGoalFragment.newInstance(true), CreateGoalFragment.FRAG_TAG)
				.commit();
			} else {
				getSupportFragmentManager().beginTransaction()
				.add(R.id.container, new CreateGoalIncentiveFragment(), CreateGoalIncentiveFragment.FRAG_TAG)
				.commit();	
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(this, getString(R.string.app_id));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.create_goal, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// With an empty back stack the current fragment is the first screen, so Up leaves for
			// the parent activity; otherwise it pops back from the form to the incentive screen.
			if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
				NavUtils.navigateUpFromSameTask(this);
			} else {
				getSupportFragmentManager().popBackStack();
			}
			break;
		case R.id.action_help:
			startActivity(HelpAndFeedbackActivity.getLaunchIntent(this));
			break;
		default:
			retVal = super.onOptionsItemSelected(item);
			break;
		}
		
		return retVal;
	}
}
