/*
 * Sends one request per list, each wrapped in a handler that carries that list's cache file. The
 * server's JSON array is written to that file, then parsed into users or groups and passed to the
 * caller's handler. The cache-file methods and the FromFile readers give other code the same paths
 * and parsing, so it can show a kept list without making a request. getInstance hands out the one
 * lazily made object, and init should run before the first answer so the directory for the files
 * exists.
 */
package com.telrivik.ski2themoon.leaderboards;

import android.content.Context;

import com.telrivik.corelibrary.utilities.FileUtils;
import com.telrivik.corelibrary.utilities.StreamUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single shared entry point to the leaderboard requests. The server answers each list as a JSON
 * array; every answer is kept in a file under files/leaderboards, which the fragments read directly
 * when offline. Lists are always asked of the server, forced or not: the app itself changes them
 * (sign-in and sign-out, join, leave, create), so a kept answer may be out of date.
 * Callbacks come from the loopj handlers, so they run on the thread that made the request.
 */
public class LeaderboardsManager {

    private static final String CACHE_DIRECTORY = "leaderboards";

    /**
     * Made on the first getInstance call and held in a static field from then on; the object keeps
     * no other state.
     */
    private static LeaderboardsManager mSingleton;

    /**
     * synchronized so two threads calling at once cannot each build an instance.
     */
    public static synchronized LeaderboardsManager getInstance() {
        if (mSingleton == null) {
            mSingleton = new LeaderboardsManager();
        }
        return mSingleton;
    }

    private LeaderboardsManager() {
    }

    /**
     * Creates the cache directory.
     */
    public void init(Context ctxt) {
        // mkdirs returns false without an error when the directory already exists, so calling init
        // more than once does no harm.
        cacheDirectory(ctxt).mkdirs();
    }

    public void cancelAllRequests() {
        LeaderboardsService.cancel();
    }

    // CACHES

    private File cacheDirectory(Context ctxt) {
        // Under the app's private files directory, so no storage permission is needed and the
        // files go with the app's data.
        return new File(ctxt.getFilesDir(), CACHE_DIRECTORY);
    }

    public File distanceLeaderboardsCache(Context ctxt) {
        return new File(cacheDirectory(ctxt), "distance.json");
    }

    public File fundraisingLeaderboardsCache(Context ctxt) {
        return new File(cacheDirectory(ctxt), "fundraising.json");
    }

    public File myGroupsCache(Context ctxt) {
        return new File(cacheDirectory(ctxt), "groups_my.json");
    }

    public File allGroupsCache(Context ctxt) {
        return new File(cacheDirectory(ctxt), "groups_all.json");
    }

    public File nearGroupsCache(Context ctxt) {
        return new File(cacheDirectory(ctxt), "groups_near.json");
    }

    public File leaderboardUsersCacheForGroup(Context ctxt, String groupUuid) {
        // One file per group, with the uuid used in the name as given. For example, group uuid
        // "abc" is kept as leaderboards/group_abc.json.
        return new File(cacheDirectory(ctxt), "group_" + groupUuid + ".json");
    }

    /**
     * Returns null when the file is missing or does not hold a JSON array.
     */
    public List<LeaderboardUser> leaderboardsUsersFromFile(File cache) {
        // A missing file, an unreadable one, or text that is not a JSON array all come back as
        // null here, so a caller can tell "nothing kept" apart from a kept empty array, which
        // still goes through the parser.
        JSONArray json = jsonArrayFromFile(cache);
        return (json != null) ? LeaderboardUser.usersFromJSONArray(json) : null;
    }

    public List<LeaderboardGroup> leaderboardsGroupsFromFile(File cache) {
        JSONArray json = jsonArrayFromFile(cache);
        return (json != null) ? LeaderboardGroup.groupsFromJSONArray(json) : null;
    }

    private JSONArray jsonArrayFromFile(File cache) {
        JSONArray json = null;
        if (cache.exists()) {
            try {
                InputStream is = new FileInputStream(cache);
                // The inner try closes the stream whether parsing succeeds or throws. An
                // IOException from close itself is caught by the outer handler like a read
                // failure.
                try {
                    json = new JSONArray(StreamUtils.readIt(is));
                } finally {
                    is.close();
                }
            } catch (IOException io) {
                // Failures are only printed; the method then returns null, the same as for a
                // missing file.
                io.printStackTrace();
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }
        return json;
    }

    // USERS

    public void distanceLeaderboard(Context ctxt, boolean forceUpdate, LeaderboardUserResponseHandler handler) {
        // The cache file is chosen here and travels inside the handler, so the answer to this
        // request can only land in the distance file.
        LeaderboardsService.distanceLeaderboard(ctxt, new UsersResponseHandler(ctxt, distanceLeaderboardsCache(ctxt), handler));
    }

    public void fundraisingLeaderboard(Context ctxt, boolean forceUpdate, LeaderboardUserResponseHandler handler) {
        LeaderboardsService.fundraisingLeaderboard(ctxt, new UsersResponseHandler(ctxt, fundraisingLeaderboardsCache(ctxt), handler));
    }

    public void leaderboardUsersForGroup(Context ctxt, String groupUuid, boolean forceUpdate, LeaderboardUserResponseHandler handler) {
        LeaderboardsService.groupLeaderboardUsers(ctxt, groupUuid, new UsersResponseHandler(ctxt, leaderboardUsersCacheForGroup(ctxt, groupUuid), handler));
    }

    // GROUPS

    public void myGroups(Context ctxt, boolean forceUpdate, LeaderboardGroupResponseHandler handler) {
        LeaderboardsService.myGroups(ctxt, new GroupsResponseHandler(ctxt, myGroupsCache(ctxt), handler));
    }

    public void allGroups(Context ctxt, boolean forceUpdate, LeaderboardGroupResponseHandler handler) {
        LeaderboardsService.allGroups(ctxt, new GroupsResponseHandler(ctxt, allGroupsCache(ctxt), handler));
    }

    public void nearGroups(Context ctxt, boolean forceUpdate, LeaderboardGroupResponseHandler handler) {
        LeaderboardsService.groupsNearUser(ctxt, new GroupsResponseHandler(ctxt, nearGroupsCache(ctxt), handler));
    }

    /**
     * Search results are always fetched and never cached.
     */
    public void searchGroups(Context ctxt, String search, LeaderboardGroupResponseHandler handler) {
        // A null cache makes ListResponseHandler skip the file write, so a search answer is never
        // written anywhere.
        LeaderboardsService.searchGroups(ctxt, search, new GroupsResponseHandler(ctxt, null, handler));
    }

    // RESPONSES

    /**
     * Writes a JSON array answer to the cache (when there is one) and hands it on; every failure
     * reaches onFailure with the HTTP status code (0 when no response came back).
     */
    private static abstract class ListResponseHandler extends JsonHttpResponseHandler {
        /**
         * Used only for the file write in onSuccess.
         */
        private Context mCtxt;
        private File mCache;

        ListResponseHandler(Context ctxt, File cache) {
            mCtxt = ctxt;
            mCache = cache;
        }

        abstract void onList(JSONArray response);

        abstract void onListFailure(int statusCode);

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
            if (mCache != null) {
                // Written as the array's own toString text, which jsonArrayFromFile can read back
                // with new JSONArray.
                FileUtils.writeJSONToFile(mCtxt, response.toString(), mCache.getPath());
            }
            onList(response);
        }

        /**
         * The three overloads cover an error body that is a JSON object, a JSON array or
         * unparsable text. Each passes on only the status code, so callers never see the body or
         * the throwable.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            onListFailure(statusCode);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
            onListFailure(statusCode);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            onListFailure(statusCode);
        }
    }

    /**
     * Turns the array into LeaderboardUser objects. GroupsResponseHandler below does the same with
     * LeaderboardGroup; the two differ only in the parser and the caller's handler type.
     */
    private static class UsersResponseHandler extends ListResponseHandler {
        private LeaderboardUserResponseHandler mHandler;

        UsersResponseHandler(Context ctxt, File cache, LeaderboardUserResponseHandler handler) {
            super(ctxt, cache);
            mHandler = handler;
        }

        @Override
        void onList(JSONArray response) {
            mHandler.onSuccess(LeaderboardUser.usersFromJSONArray(response));
        }

        @Override
        void onListFailure(int statusCode) {
            mHandler.onFailure(statusCode);
        }
    }

    private static class GroupsResponseHandler extends ListResponseHandler {
        private LeaderboardGroupResponseHandler mHandler;

        GroupsResponseHandler(Context ctxt, File cache, LeaderboardGroupResponseHandler handler) {
            super(ctxt, cache);
            mHandler = handler;
        }

        @Override
        void onList(JSONArray response) {
            mHandler.onSuccess(LeaderboardGroup.groupsFromJSONArray(response));
        }

        @Override
        void onListFailure(int statusCode) {
            mHandler.onFailure(statusCode);
        }
    }
}
