/*
 * Stand-in for the Facebook Android SDK 3.x Request, not the real SDK. The "me" request answers
 * the user set with setMeUser. Posted Open Graph objects and actions get a new id each and are
 * kept in POSTS (a copy of what was posted, "{result=<entry>:$.<field>}" references resolved, plus
 * its "id"); a post needs publish_actions on the session, or it answers a PERMISSION error
 * (or the error a test sets in POST_ERROR).
 */
package com.facebook;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.model.OpenGraphAction;
import com.facebook.model.OpenGraphObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Request {

    public static final List<GraphObject> POSTS = Collections.synchronizedList(new ArrayList<GraphObject>());

    /** Set by tests: while set, posts answer an error of this category. */
    public static FacebookRequestError.Category POST_ERROR;

    private static final Pattern RESULT_REFERENCE = Pattern.compile("\\{result=(.+):\\$\\.(.+)\\}");

    static String sMeId = "100000000000001";
    static String sMeName = "Sam Skier";
    private static long sLastId = 500000000000000L;

    private final Session mSession;
    private final GraphObject mGraphObject;
    private final Callback mCallback;
    private GraphUserCallback mGraphUserCallback;
    private String mBatchEntryName;

    private Request(Session session, GraphObject graphObject, Callback callback) {
        mSession = session;
        mGraphObject = graphObject;
        mCallback = callback;
    }

    public static void setMeUser(String id, String name) {
        sMeId = id;
        sMeName = name;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        Request request = new Request(session, null, null);
        request.mGraphUserCallback = callback;
        return request;
    }

    public static Request newUploadStagingResourceWithImageRequest(Session session, Bitmap image, Callback callback) {
        return new Request(session, null, callback);
    }

    public static Request newPostOpenGraphObjectRequest(Session session, OpenGraphObject openGraphObject, Callback callback) {
        return new Request(session, openGraphObject, callback);
    }

    public static Request newPostOpenGraphActionRequest(Session session, OpenGraphAction openGraphAction, Callback callback) {
        return new Request(session, openGraphAction, callback);
    }

    public void setBatchEntryName(String batchEntryName) {
        mBatchEntryName = batchEntryName;
    }

    /** Only the "me" request is run this way; its callback is posted to the main thread. */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphUser user = GraphObject.Factory.create(GraphUser.class);
                user.setProperty("id", sMeId);
                user.setProperty("name", sMeName);
                mGraphUserCallback.onCompleted(user, new Response(user, null));
            }
        });
    }

    /** Runs a post (or an image staging, answered with a "uri") for RequestBatch. */
    Response execute(Map<String, GraphObject> batchResults) {
        GraphObject result = GraphObject.Factory.create();
        Response response;
        if (mGraphObject == null) {
            result.setProperty("uri", "fbstaging://" + nextId());
            response = new Response(result, null);
        } else if (POST_ERROR != null) {
            response = new Response(null, new FacebookRequestError(POST_ERROR, "Stand-in " + POST_ERROR + " error"));
        } else if (!mSession.isPermissionGranted("publish_actions")) {
            response = new Response(null, new FacebookRequestError(FacebookRequestError.Category.PERMISSION,
                    "(#200) Requires extended permission: publish_actions"));
        } else {
            GraphObject post = GraphObject.Factory.create();
            for (Map.Entry<String, Object> entry : mGraphObject.asMap().entrySet()) {
                Object value = entry.getValue();
                Matcher reference = RESULT_REFERENCE.matcher(String.valueOf(value));
                if (value instanceof String && reference.matches()) {
                    value = batchResults.get(reference.group(1)).asMap().get(reference.group(2));
                }
                post.setProperty(entry.getKey(), value);
            }
            String id = nextId();
            post.setProperty("id", id);
            POSTS.add(post);
            result.setProperty("id", id);
            response = new Response(result, null);
        }
        if (mBatchEntryName != null) {
            batchResults.put(mBatchEntryName, result);
        }
        if (mCallback != null) {
            mCallback.onCompleted(response);
        }
        return response;
    }

    private static synchronized String nextId() {
        return String.valueOf(++sLastId);
    }

    public interface Callback {
        public void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        public void onCompleted(GraphUser user, Response response);
    }
}
