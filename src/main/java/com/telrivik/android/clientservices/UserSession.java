/*
 * Static helpers for a user's session with a web service. They read the service base URL and the
 * cookie domain from string resources looked up by name, keep the user's UUID in private shared
 * preferences, and test or clear session cookies in a PersistentCookieStore. All network calls
 * share one static AsyncHttpClient, and each call attaches a PersistentCookieStore for the given
 * context before posting. That way cookies returned by the login request are kept and go out with
 * later location and logout requests. Posts return at once and report back through the caller's
 * handler.
 */
package com.telrivik.android.clientservices;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.util.Date;

import org.apache.http.Header;
import org.apache.http.cookie.Cookie;

public class UserSession {

    private static final String LOG_TAG = UserSession.class.getName();
    private static final String USER_SESSION_PREFERENCES = "user-session-shared-preferences";
    private static final String USER_UUID_PREFERENCE = "user-uuid-preference";
    /**
     * One client serves every request, so each call that sets a cookie store replaces the store
     * for all later requests.
     */
    private static AsyncHttpClient mClient = new AsyncHttpClient();

    public static Header[] headersForClient(Context ctxt) {

        // The returned array has length two, and both slots are null because nothing is assigned
        // to them.
        return new Header[2];
    }

    public static String serviceURL(Context ctxt){
            String package_name = ctxt.getPackageName();
            // getIdentifier returns 0 when no string resource is named url_service, and
            // getString(0) then throws Resources.NotFoundException, so the app must define that
            // resource.
            int resId = ctxt.getResources().getIdentifier("url_service", "string", package_name);
            return ctxt.getString(resId);
    }

    public static String domain(Context ctxt){
        String package_name = ctxt.getPackageName();
        // Same lookup as serviceURL but for url_domain; isValidSessionCookie matches cookie
        // domains against this value.
        int resId = ctxt.getResources().getIdentifier("url_domain", "string", package_name);
        return ctxt.getString(resId);
    }

    public static void setUserUUID(Context ctxt, String uuid){
        SharedPreferences prefs = ctxt.getSharedPreferences(USER_SESSION_PREFERENCES, Context.MODE_PRIVATE);
        // commit writes the change synchronously before returning.
        prefs.edit().putString(USER_UUID_PREFERENCE, uuid).commit();
    }

    public static void clearUserUUID(Context ctxt){
        SharedPreferences prefs = ctxt.getSharedPreferences(USER_SESSION_PREFERENCES, Context.MODE_PRIVATE);
        prefs.edit().remove(USER_UUID_PREFERENCE).commit();
    }

    public static String getUserUUID(Context ctxt){
        SharedPreferences prefs = ctxt.getSharedPreferences(USER_SESSION_PREFERENCES, Context.MODE_PRIVATE);
        // Null when no UUID was stored or after clearUserUUID.
        return prefs.getString(USER_UUID_PREFERENCE, null);
    }

    public static void clearSessionCookies(Context ctxt){
        PersistentCookieStore cookieStore = new PersistentCookieStore(ctxt);
        cookieStore.clear();
    }

    public static boolean isValidSessionCookie(Context ctxt) {
        boolean rtnValue = false;
        PersistentCookieStore cookieStore = new PersistentCookieStore(ctxt);
        for(Cookie cookie : cookieStore.getCookies()){
            Log.d(LOG_TAG, "Cookie domain: " + cookie.getDomain() + " Expiry:" + cookie.getExpiryDate());
            // The test is containment, not equality, so a cookie domain with extra leading text,
            // such as a leading dot, still matches. The first matching unexpired cookie ends the
            // loop, and an empty store gives false.
            if(cookie.getDomain().contains(domain(ctxt)) && !cookie.isExpired(new Date())){
                rtnValue = true;
                break;
            }
        }
        return rtnValue;
    }

    public static void loginWithFacebook(Context ctxt, String access_token, String fbAppID, JsonHttpResponseHandler responseHandler){

        RequestParams params = new RequestParams();
        params.add("access_token",access_token);
        params.add("app_id", fbAppID);
        // Installing the persistent store before posting lets the session cookies from the login
        // response be saved for later requests.
        mClient.setCookieStore(new PersistentCookieStore(ctxt));
        // String.format only joins the two strings here, so any slash between the base URL and the
        // path must come from one of the resources.
        mClient.post(ctxt, String.format("%s%s",serviceURL(ctxt),ctxt.getString(R.string.url_us_login_facebook)), params, responseHandler);

    }

    public static void updateUserLocation(Context ctxt, Location location, JsonHttpResponseHandler responseHandler){

        mClient.setCookieStore(new PersistentCookieStore(ctxt));
        RequestParams params = new RequestParams();
        params.put("lat", String.valueOf(location.getLatitude()));
        params.put("lon", String.valueOf(location.getLongitude()));
        // Location.getAltitude gives 0.0 when the fix has no altitude, so alt is then sent as
        // "0.0".
        params.put("alt", String.valueOf(location.getAltitude()));

        mClient.post(ctxt, String.format("%s%s",serviceURL(ctxt), "user/location"), params, responseHandler);

    }

    public static void logout(Context ctxt, AsyncHttpResponseHandler responseHandler){
        mClient.setCookieStore(new PersistentCookieStore(ctxt));
        // Posts with no parameters, so only the session cookies identify the user.
        mClient.post(ctxt, String.format("%s%s", serviceURL(ctxt), ctxt.getString(R.string.url_us_logout_facebook)), null, responseHandler);
    }
}
