/*
 * Builds URLs under the url_service string resource and sends leaderboard and group requests
 * through one shared static AsyncHttpClient. Each request first installs a PersistentCookieStore
 * for the given context, so stored cookies go out with the call, and passes the caller's handler
 * through unchanged. Group lookups share one helper that appends an optional path segment. cancel
 * stops the requests of every caller at once.
 */
package com.telrivik.ski2themoon.leaderboards;

import android.content.Context;
import android.location.Location;

import com.telrivik.android.clientservices.UserSession;
import com.telrivik.ski2themoon.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LeaderboardsService {

    /**
     * Static and shared by every method; setCookieStore and cancel act on this one client for all
     * callers.
     */
    private static AsyncHttpClient mClient = new AsyncHttpClient();

    public static void distanceLeaderboard(Context ctxt, JsonHttpResponseHandler responseHandler) {
        overallLeaderboard(ctxt, "distance", responseHandler);
    }

    public static void fundraisingLeaderboard(Context ctxt, JsonHttpResponseHandler responseHandler) {
        overallLeaderboard(ctxt, "fundraising", responseHandler);
    }

    private static void overallLeaderboard(Context ctxt, String leaderboard, JsonHttpResponseHandler responseHandler) {
        // The url_service value must end with a separator. For example, a base B gives B +
        // "s2tm-leaderboards/distance" for the distance board.
        String url = ctxt.getString(R.string.url_service) + "s2tm-leaderboards/" + leaderboard;
        mClient.setCookieStore(new PersistentCookieStore(ctxt));
        mClient.get(ctxt, url, responseHandler);
    }

    private static void groups(Context ctxt, String filter, JsonHttpResponseHandler responseHandler) {
        String url = ctxt.getString(R.string.url_service) + "groups";
        // A null filter requests the bare groups path, which myGroups uses; otherwise one segment
        // is added, giving groups/all, groups/near or groups/{uuid}.
        if (filter != null)
            url += File.separatorChar + filter;
        mClient.setCookieStore(new PersistentCookieStore(ctxt));
        mClient.get(ctxt, url, responseHandler);
    }

    public static void allGroups(Context ctxt, JsonHttpResponseHandler responseHandler) {
        groups(ctxt, "all", responseHandler);
    }

    public static void myGroups(Context ctxt, JsonHttpResponseHandler responseHandler) {
        groups(ctxt, null, responseHandler);
    }

    public static void groupsNearUser(Context ctxt, JsonHttpResponseHandler responseHandler) {
        groups(ctxt, "near", responseHandler);
    }

    public static void searchGroups(Context ctxt, String searchString, JsonHttpResponseHandler responseHandler) {
        String query;
        try {
            // Escapes reserved characters and encodes spaces as +; for example, "ski club" becomes
            // ski+club.
            query = URLEncoder.encode(searchString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java requires UTF-8 support, so this branch is not reached in practice; it would
            // only replace spaces.
            query = searchString.replace(" ", "+");
        }
        String url = ctxt.getString(R.string.url_service) + "groups?s=" + query;
        mClient.setCookieStore(new PersistentCookieStore(ctxt));
        mClient.get(ctxt, url, responseHandler);
    }

    public static void newGroup(Context ctxt, String name, Location location, JsonHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("name", name);
        // lat and lon are added only when a location is known; otherwise the post carries the name
        // alone.
        if (location != null) {
            params.put("lat", location.getLatitude());
            params.put("lon", location.getLongitude());
        }

        mClient.setCookieStore(new PersistentCookieStore(ctxt));
        // Posts the params as a form body to base + "groups".
        mClient.post(ctxt, String.format("%s%s", ctxt.getString(R.string.url_service), "groups"), params, responseHandler);
    }

    public static void groupLeaderboardUsers(Context ctxt, String uuid, JsonHttpResponseHandler responseHandler) {
        // Reuses the groups helper with the uuid as its path segment, i.e. GET groups/{uuid}.
        groups(ctxt, uuid, responseHandler);
    }

    public static void joinGroup(Context ctxt, String groupUUID, AsyncHttpResponseHandler responseHandler) {
        mClient.setCookieStore(new PersistentCookieStore(ctxt));
        // Joining is a POST with no params to groups/{groupUUID}.
        mClient.post(ctxt, String.format("%sgroups/%s", ctxt.getString(R.string.url_service), groupUUID), null, responseHandler);
    }

    public static void leaveGroup(Context ctxt, String groupUUID, AsyncHttpResponseHandler responseHandler) {
        mClient.setCookieStore(new PersistentCookieStore(ctxt));
        // Leaving sends DELETE to groups/{groupUUID}/{userUUID}, taking the user's UUID from
        // UserSession for this context.
        mClient.delete(ctxt, String.format("%sgroups/%s/%s", ctxt.getString(R.string.url_service), groupUUID, UserSession.getUserUUID(ctxt)), null, responseHandler);
    }

    public static void cancel() {
        // true lets the library interrupt requests that are already running, not only those still
        // queued.
        mClient.cancelAllRequests(true);
    }
}
