/*
 * Hosts the login screen: callers build an intent with one of the static factory methods, which
 * store a LoginType extra, and onCreate reads that extra and places a UserFragment of that type in
 * the container. The action bar menu offers help, and each resume reports app activation to the
 * Facebook App Events logger.
 */
package com.telrivik.ski2themoon.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.telrivik.ski2themoon.HelpAndFeedbackActivity;
import com.telrivik.ski2themoon.R;
import com.facebook.AppEventsLogger;

public class UserActivity extends ActionBarActivity {

    // Bundle keys
    public static final String LOGIN_TYPE = "com.telrivik.ski2themoon.LoginActivity.logintype";

    // SharedPreference keys
    public static final String USER_ACCOUNT_PREFS = "com.telrivik.ski2themoon.LoginActivity.USER_ACCOUNT_PREFS";
    /**
     * Entry keys within the USER_ACCOUNT_PREFS preferences file, one for the Facebook id and one
     * for the name.
     */
    public static final String USER_ACCOUNT_FACEBOOK_ID = "com.telrivik.ski2themoon.LoginActivity.USER_ACCOUNT_PREFS.FACEBOOK_ID";
    public static final String USER_ACCOUNT_FACEBOOK_NAME = "com.telrivik.ski2themoon.LoginActivity.USER_ACCOUNT_PREFS.FACEBOOK_NAME";

    public static final int LOGGED_IN_RESULT_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        // Get the login type
        UserFragment.LoginType loginType = UserFragment.LoginType.NONE;
        // With no extras or no LOGIN_TYPE key, the type stays NONE; the cast works because the
        // factory methods store the enum as a Serializable extra.
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey(LOGIN_TYPE)) {
            loginType = (UserFragment.LoginType) extras.getSerializable(LOGIN_TYPE);
        }

        // After recreation the fragment manager restores the existing UserFragment, so adding one
        // again would put a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, UserFragment.newInstance(loginType)).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_help) {
            startActivity(HelpAndFeedbackActivity.getLaunchIntent(this));
        }
        // The help item is still passed on to the superclass, whose default result is returned.
        return super.onOptionsItemSelected(item);
    }

    public static Intent getFacebookLoginIntent(Activity activity) {
        Intent loginIntent = new Intent(activity, UserActivity.class);
        // The enum travels in the Intent as a Serializable extra and is read back in onCreate.
        loginIntent.putExtra(LOGIN_TYPE, UserFragment.LoginType.FACEBOOK);
        return loginIntent;
    }

    public static Intent getAccountLoginIntent(Activity activity) {
        Intent loginIntent = new Intent(activity, UserActivity.class);
        loginIntent.putExtra(LOGIN_TYPE, UserFragment.LoginType.ACCOUNT);
        return loginIntent;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs 'install' and 'app activate' App Events.
        AppEventsLogger.activateApp(this, getString(R.string.app_id));
    }
}
