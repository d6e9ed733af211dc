package com.telrivik.ski2themoon.leaderboards;

import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.telrivik.ski2themoon.R;

/**
 * Hosts the leaderboard screens in R.id.container, starting from the options fragment. The menu
 * items start hidden; each fragment shows the ones it uses.
 */
public class LeaderboardsActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_leaderboards);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // On recreation the fragment manager restores the existing fragments.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, LeaderboardsOptionsFragment.newInstance(), LeaderboardsOptionsFragment.FRAG_TAG)
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.leaderboards, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up leaves the activity from the options screen; deeper screens go back one step.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                NavUtils.navigateUpFromSameTask(this);
            } else {
                getSupportFragmentManager().popBackStack();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
