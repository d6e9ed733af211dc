package com.telrivik.ski2themoon.history;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;

import com.telrivik.ski2themoon.R;

/**
 * Hosts HistoryDisplayFragment for the track ID sent by HistoryItemListFragment; Up goes to the
 * parent activity declared in the manifest.
 */
public class HistoryActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_history);

        if (savedInstanceState == null) {
            long trackID = getIntent().getLongExtra("display_track_id", -1);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, HistoryDisplayFragment.newInstance(trackID), HistoryDisplayFragment.FRAG_TAG).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // HistoryDisplayFragment hides the edit and share items of this menu
        getMenuInflater().inflate(R.menu.history, menu);
        return true;
    }
}
