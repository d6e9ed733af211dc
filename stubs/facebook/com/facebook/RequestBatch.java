/*
 * Stand-in for the Facebook Android SDK 3.x RequestBatch, not the real SDK: runs its stand-in
 * requests in order, each able to refer to an earlier named entry's result.
 */
package com.facebook;

import com.facebook.model.GraphObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestBatch {

    private final List<Request> mRequests = new ArrayList<Request>();

    public void add(Request request) {
        mRequests.add(request);
    }

    public List<Response> executeAndWait() {
        Map<String, GraphObject> results = new HashMap<String, GraphObject>();
        List<Response> responses = new ArrayList<Response>();
        for (Request request : mRequests) {
            responses.add(request.execute(results));
        }
        return responses;
    }
}
