/*
 * Sends requests to the JustGiving REST API through one shared static asynchronous HTTP client and
 * hands each response to the caller's JsonHttpResponseHandler. Every request URL is built by
 * formatting a string-resource template with the API base resource as its first argument. Stored
 * credentials are read through JustGivingUtils, and retrieveAccount and createFundraisingPage set
 * basic auth on the shared client before sending. alertForError turns an HTTP status code from a
 * failed call into a ready-to-show dialog builder.
 */
package com.telrivik.ski2themoon.justgiving;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

import com.telrivik.corelibrary.HttpStatus;
import com.telrivik.ski2themoon.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class JustGivingRestClient {

	/**
	 * One client serves every method, so settings such as timeout and basic auth that one call
	 * applies stay on it for the next call; each method therefore sets its own timeout just before
	 * sending.
	 */
	private static AsyncHttpClient mClient = new AsyncHttpClient();

	/**
	 * Builds a JSON body from the email and password and posts it. On a JSON or encoding error the
	 * stack trace is printed and responseHandler is never called.
	 */
	public static void validate(Context ctxt, String email, String password,
			JsonHttpResponseHandler responseHandler) {

		JSONObject params = new JSONObject();
		try {
			params.put("email", email);
			params.put("password", password);

			StringEntity entity;
			entity = new StringEntity(params.toString());
			// 10000 ms is a 10-second timeout, the value used by every call here except page
			// creation.
			mClient.setTimeout(10000);
			mClient.post(
					ctxt,
					String.format(ctxt.getString(R.string.url_jg_validation),
							ctxt.getString(R.string.url_jg_api)),
					headersForClient(ctxt), entity, "application/json",
					responseHandler);
		} catch (JSONException je) {
			je.printStackTrace();
		} catch (UnsupportedEncodingException ue) {
			ue.printStackTrace();
		}
	}

	public static void retrieveAccount(Context ctxt,
			JsonHttpResponseHandler responseHandler) {
		String email = JustGivingUtils.getEmail(ctxt);
		String password = JustGivingUtils.getPassword(ctxt);

		// If either credential is missing, nothing is sent and responseHandler gets no callback at
		// all, so the caller must not wait on it.
		if (email != null && password != null) {
			mClient.setBasicAuth(email, password);
			mClient.setTimeout(10000);
			mClient.get(
					ctxt,
					String.format(ctxt.getString(R.string.url_jg_account),
							ctxt.getString(R.string.url_jg_api)),
					headersForClient(ctxt), null, responseHandler);
		} else {
			Log.e("JustGivingRESTClient", "We don't have an authenticated user");
		}
	}

	/**
	 * Uses PUT on the same account URL that retrieveAccount reads with GET. No basic auth is set
	 * here, although credentials left by an earlier call remain on the shared client.
	 */
	public static void registerAccount(Context ctxt, JSONObject params,
			JsonHttpResponseHandler responseHandler) {

		try {
			StringEntity entity;
			entity = new StringEntity(params.toString());
			mClient.setTimeout(10000);
			mClient.put(
					ctxt,
					String.format(ctxt.getString(R.string.url_jg_account),
							ctxt.getString(R.string.url_jg_api)),
					headersForClient(ctxt), entity, "application/json",
					responseHandler);
		} catch (UnsupportedEncodingException ue) {
			ue.printStackTrace();
		}
	}

	public static void createFundraisingPage(Context ctxt, JSONObject params,
			JsonHttpResponseHandler responseHandler) {
		String email = JustGivingUtils.getEmail(ctxt);
		String password = JustGivingUtils.getPassword(ctxt);

		if (email != null && password != null) {
			mClient.setBasicAuth(email, password);

			try {
				StringEntity entity;
				entity = new StringEntity(params.toString());
				// Page creation gets 30000 ms, three times the 10-second timeout the other calls
				// use.
				mClient.setTimeout(30000);
				mClient.put(
						ctxt,
						String.format(
								ctxt.getString(R.string.url_jg_fundraising),
								ctxt.getString(R.string.url_jg_api)),
						headersForClient(ctxt), entity, "application/json",
						responseHandler);
			} catch (UnsupportedEncodingException ue) {
				ue.printStackTrace();
			}
		} else {
			Log.e("JustGivingRESTClient", "We don't have an authenticated user");
		}
	}

	/**
	 * The short name saved by JustGivingUtils.storePageShortName fills the template's second
	 * placeholder, so a page must be stored first; if none is stored, String.format inserts the
	 * text "null".
	 */
	public static void retrieveFundraisingPageDetails(Context ctxt,
			JsonHttpResponseHandler responseHandler) {
		mClient.setTimeout(10000);
		mClient.get(
				ctxt,
				String.format(
						ctxt.getString(R.string.url_jg_fundraising_page_retrieval),
						ctxt.getString(R.string.url_jg_api),
						JustGivingUtils.getJustGivingSharedPreferences(ctxt)
								.getString(
										JustGivingUtils.PAGE_SHORT_NAME_KEY,
										null)), headersForClient(ctxt), null,
				responseHandler);
	}

	/**
	 * preferredName goes into the URL exactly as given, as the template's second argument.
	 */
	public static void retrieveSuggestPageShortNames(Context ctxt,
			String preferredName, JsonHttpResponseHandler responseHandler) {
		mClient.setTimeout(10000);
		mClient.get(
				ctxt,
				String.format(
						ctxt.getString(R.string.url_jg_fundraising_shortnames),
						ctxt.getString(R.string.url_jg_api), preferredName),
				headersForClient(ctxt), null, responseHandler);
	}

	/**
	 * Every request sends these two headers: the application id from the jg_application_id
	 * resource as x-api-key, and an Accept header asking for JSON.
	 */
	public static Header[] headersForClient(Context ctxt) {
		Header[] headers = {
				new BasicHeader("x-api-key", ctxt
						.getString(R.string.jg_application_id)),
				new BasicHeader("Accept", "application/json") };

		return headers;
	}
	
	/**
	 * Returns null for any status whose HttpStatus value has no case below, so callers must
	 * null-check before showing. 403 and 401 share the login-details message.
	 */
	public static AlertDialog.Builder alertForError(Context ctxt,
			int statusCode) {
		AlertDialog.Builder builder = null;

		switch (HttpStatus.fromInt(statusCode)) {
		case HTTP_STATUS_BAD_REQUEST:
			builder = new AlertDialog.Builder(ctxt);
			builder.setTitle("Invalid request to the service").setMessage(
					"Check that you are logged in correctly and that you are "
							+ "using the latest version of the application.");
			break;
		case HTTP_STATUS_FORBIDDEN:
		case HTTP_STATUS_UNAUTHORIZED:
			builder = new AlertDialog.Builder(ctxt);
			builder.setTitle("Incorrect Login Details").setMessage(
					"Make sure you are correctly logged in. "
							+ "If the problem persists try logging out and into your JustGiving account.");
			break;
		case HTTP_STATUS_NOT_FOUND:
			builder = new AlertDialog.Builder(ctxt);
			builder.setTitle("Attempting to access something that does not exist")
					.setMessage(
							"Please try again later. If this problem persists, "
									+ "please report a bug.");
			break;
		case HTTP_STATUS_INTERNAL_SERVER_ERROR:
			builder = new AlertDialog.Builder(ctxt);
			builder.setTitle("General Service Failure").setMessage(
					"Please retry later. If this problem persists, please "
							+ "report a bug.");
			break;
		case HTTP_STATUS_SERVICE_UNAVAILABLE:
			builder = new AlertDialog.Builder(ctxt);
			builder.setTitle("Service in maintenance mode or being updated")
					.setMessage(
							"Please try again later. If this problem persists,"
									+ " please report a bug.");
			break;
		}
		// Only a builder created above gets an OK button; its null listener means a tap simply
		// dismisses the dialog.
		if (builder != null) {
			builder.setPositiveButton("OK", null);
		}

		return builder;
	}
}
