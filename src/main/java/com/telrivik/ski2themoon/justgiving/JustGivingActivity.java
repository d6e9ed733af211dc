package com.telrivik.ski2themoon.justgiving;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;

import com.telrivik.ski2themoon.R;

/**
 * Host of the JustGiving account flow: the logout screen when a user is stored, otherwise the
 * login/register options. The fragments set RESULT_OK (login, registration) or 2 (logout);
 * leaving with back keeps the default RESULT_CANCELED.
 */
public class JustGivingActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_just_giving);

        if (savedInstanceState == null) {
            Fragment rootFrag = JustGivingAccountLogoutFragment.newInstance(this);
            if (rootFrag == null) {
                rootFrag = JustGivingAccountOptionsFragment.newInstance();
            }
            // both fragments use their class name as tag
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, rootFrag, rootFrag.getClass().getName()).commit();
        }
    }
}
