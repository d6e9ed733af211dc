/*
 * Shows the support address from a string resource and sets up two buttons. One opens an e-mail
 * app with that same address; the other runs the recovery tool with this activity. Other screens
 * open it through getLaunchIntent.
 */
package com.telrivik.ski2themoon;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.TextView;

/**
 * Help and feedback: e-mail to the support address, and the tools (the track recovery export).
 */
public class HelpAndFeedbackActivity extends ActionBarActivity {

	private final Tool mRecoveryTool = new RecoveryTool();

	public static Intent getLaunchIntent(Context ctxt) {
		return new Intent(ctxt, HelpAndFeedbackActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_help_and_feedback);

		((TextView) findViewById(R.id.tv_hf_support_email)).setText(getString(R.string.support_email));

		findViewById(R.id.btn_hf_feedback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_SENDTO with a mailto URI offers only apps that handle e-mail. The subject
				// is the app name followed by " feedback".
				Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getString(R.string.support_email), null));
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " feedback");
				startActivity(emailIntent);
			}
		});

		findViewById(R.id.btn_hf_recovery_tool).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tool is made once per activity instance and run again on each click.
				mRecoveryTool.run(HelpAndFeedbackActivity.this, 0);
			}
		});
	}
}
