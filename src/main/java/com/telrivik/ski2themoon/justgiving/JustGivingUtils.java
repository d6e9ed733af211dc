/*
 * Keeps the user's JustGiving state in one private SharedPreferences file and defines the JSON
 * field names and the request and result enums used with the API. Each store method writes with
 * commit(), and the getters fall back to null or 0 when nothing is saved. The email and password
 * saved by storeEmailAndPassword are what the REST client reads to authenticate, and loggedIn
 * checks only for a stored email. resetGoalProperties clears the fundraising page data but keeps
 * the credentials and target amount.
 */
package com.telrivik.ski2themoon.justgiving;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;

public class JustGivingUtils {

	// Preference details
	public static final String JUST_GIVING_PREFS = "com.telrivik.ski2themoon.justgiving.preferences";
	public static final String JUST_GIVING_AUTHENTICATION = "com.telrivik.ski2themoon.justgiving.userauthentication";

	// Preference keys
	public static final String PAGE_SHORT_NAME_KEY = "pageShortName";
	public static final String SMS_CODE = "smsCode";
	public static final String FUNDRAISING_PAGE_ID = "pageId";
	public static final String FUNDRAISING_PAGE_URI = "fundraising_page_uri";
	public static final String TARGET_AMOUNT_KEY = "targetAmount";

	// Json Keys
	// Account validation & retrieval
	public static final String TITLE_KEY = "title";
	public static final String FIRST_NAME_KEY = "firstName";
	public static final String LAST_NAME_KEY = "lastName";
	public static final String CURRENCY_KEY = "currency";

	// Fundraising page
	public static final String PAGE_SUMMARY_WHY_KEY = "pageSummaryWhy";
	public static final String PAGE_SUMMARY_WHAT_KEY = "pageSummaryWhat";
	public static final String PAGE_STORY_KEY = "pageStory";
	public static final String CHARITY_FUNDED_KEY = "charityFunded";
	public static final String CHARITY_OPT_IN_KEY = "charityOptIn";
	public static final String JUST_GIVING_OPT_IN_KEY = "justGivingOptIn";
	public static final String ACCEPT_TANDC_KEY = "acceptTermsAndConditions";
	public static final String PAGE_TITLE_KEY = "pageTitle";
	public static final String EVENT_NAME_KEY = "eventName";
	public static final String EVENT_DATE_KEY = "eventDate";
	public static final String EVENT_ID_KEY = "eventId";
	public static final String TOTAL_RAISED_PERCENTAGE = "totalRaisedPercentageOfFundraisingTarget";

	// Registration requests
	public static final String EMAIL_KEY = "email";
	public static final String PASSWORD_KEY = "password";

	// reg and account
	public static final String ADDRESS_KEY = "address";
	public static final String LINE_1_KEY = "line1";
	public static final String LINE_2_KEY = "line2";
	public static final String TOWN_OR_CITY_KEY = "townOrCity";
	public static final String COUNTY_KEY = "countyOrState";
	public static final String POSTCODE_KEY = "postcodeOrZipcode";
	public static final String COUNTRY_KEY = "country";

	public static final String CAUSE_KEY = "causeId";
	public static final String CHARITY_ID_KEY = "charityId";

	private static final String LOG_TAG = "JG_UTILS";

	public static enum JustGivingRequestType {
		VALIDATION, REGISTER, FUNDRAISING_PAGE_CREATION, ACCOUNT_RETRIEVAL, PAGE_SHORT_NAMES, FUNDRAISING_PAGE_DETAILS_RETRIEVAL;
	}

	public static enum JustGivingResponseStatus {
		SUCCESSFUL, EMAIL_ALREADY_IN_USE, INVALID_LOGIN, FAILED_CLIENT_ERROR, FAILED_SERVER_ERROR, FAILED_PAGE_SHORT_NAME_CONFLICT, FAILED_NO_PAGE_CREATIONS, FAILED_UNKNOWN, ERROR_CREATING_REQUEST, ERROR_CREATING_CONNECTION, ERROR_RETRIEVING_RESPONSE, ERROR_UNAUTHORIZED;
	}

	/**
	 * Every getter and setter here goes through this one named file in private mode, so they all
	 * share the same stored values.
	 */
	public static SharedPreferences getJustGivingSharedPreferences(Context ctxt) {
		return ctxt.getSharedPreferences(JUST_GIVING_PREFS,
				Context.MODE_PRIVATE);
	}

	/**
	 * commit() writes synchronously and blocks the calling thread until the write finishes; its
	 * boolean result is ignored.
	 */
	public static void storePageShortName(Context ctxt, String shortName) {
		getJustGivingSharedPreferences(ctxt).edit()
				.putString(PAGE_SHORT_NAME_KEY, shortName).commit();
	}

	/**
	 * Returns null when no short name is stored, for example after resetGoalProperties.
	 */
	public static String getUserFundraisingPageShortname(Context ctxt) {
		return getJustGivingSharedPreferences(ctxt).getString(
				PAGE_SHORT_NAME_KEY, null);
	}

	public static void storeFundraisingPageSMSCode(Context ctxt,
			String smsCode) {
		getJustGivingSharedPreferences(ctxt).edit()
				.putString(SMS_CODE, smsCode).commit();
	}

	public static String getFundraisingPageSMSCode(Context ctxt) {
		return getJustGivingSharedPreferences(ctxt).getString(SMS_CODE, null);
	}

	public static void storeFundraisingPageId(Context ctxt, long pageId) {
		getJustGivingSharedPreferences(ctxt).edit()
				.putLong(FUNDRAISING_PAGE_ID, pageId).commit();
	}

	/**
	 * Returns 0 when no id is stored, so a stored id of 0 cannot be told apart from a missing one.
	 */
	public static long getFundraisingPageId(Context ctxt) {
		return getJustGivingSharedPreferences(ctxt).getLong(FUNDRAISING_PAGE_ID, 0);
	}

	/**
	 * Returns null when no URL string is stored under fundraising_page_uri.
	 */
	public static String getFundraisingPageUrlString(Context ctxt) {
		return getJustGivingSharedPreferences(ctxt).getString(FUNDRAISING_PAGE_URI, null);
	}

	/**
	 * A string that cannot be parsed is logged and turned into a null return instead of an
	 * exception, so callers must check for null.
	 */
	public static URL getFundraisingPageUrl(Context ctxt) {
		URL url = null;

		try {
			String fundraisingString = getFundraisingPageUrlString(ctxt);
			url = new URL(fundraisingString);
		} catch (MalformedURLException me) {
			me.printStackTrace();
			Log.e("JustGivingUtils", "Error getting JustGiving fundraising page url");
		}

		return url;
	}

	public static void storeTargetFundraisingAmount(Context ctxt, int amount) {
		getJustGivingSharedPreferences(ctxt).edit()
				.putInt(TARGET_AMOUNT_KEY, amount).commit();
	}

	/**
	 * Defaults to 0 when no target has been stored.
	 */
	public static int getTargetFundraisingAmount(Context ctxt) {
		return getJustGivingSharedPreferences(ctxt).getInt(
				TARGET_AMOUNT_KEY, 0);
	}

	/**
	 * Counts as logged in as soon as an email is stored; the password is not checked.
	 */
	public static boolean loggedIn(Context ctxt) {
		return getJustGivingSharedPreferences(ctxt).getString(EMAIL_KEY,
				null) != null;
	}

	/**
	 * Both values go through one editor, so a single commit writes them together.
	 */
	public static void storeEmailAndPassword(Context ctxt, String email,
			String pass) {
		SharedPreferences.Editor editor = getJustGivingSharedPreferences(ctxt).edit();
		editor.putString(EMAIL_KEY, email);
		editor.putString(PASSWORD_KEY, pass);
		editor.commit();
	}

	public static String getEmail(Context ctxt) {
		return getJustGivingSharedPreferences(ctxt)
				.getString(EMAIL_KEY, null);
	}

	public static String getPassword(Context ctxt) {
		return getJustGivingSharedPreferences(ctxt).getString(PASSWORD_KEY,
				null);
	}

	/**
	 * Joins the stored first and last names with a space; a missing part appears as "null", for
	 * example "null null" when neither is stored.
	 */
	public static String getFullName(Context ctxt) {
		return String.format(
				"%s %s",
				getJustGivingSharedPreferences(ctxt).getString(FIRST_NAME_KEY,
						null),
				getJustGivingSharedPreferences(ctxt).getString(LAST_NAME_KEY,
						null));
	}

	/**
	 * Removes the page id, URL, SMS code and short name in a single commit, leaving the
	 * credentials, names and target amount in place.
	 */
	public static void resetGoalProperties(Context ctxt) {
		SharedPreferences.Editor editor = getJustGivingSharedPreferences(ctxt).edit();
		editor.remove(FUNDRAISING_PAGE_ID);
		editor.remove(FUNDRAISING_PAGE_URI);
		editor.remove(SMS_CODE);
		editor.remove(PAGE_SHORT_NAME_KEY);
		editor.commit();
	}
}
