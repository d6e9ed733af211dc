/*
 * Stand-in for the Facebook Android SDK 3.x Response, not the real SDK: the answer of a stand-in
 * Request, either a graph object or an error.
 */
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {

    private final GraphObject mGraphObject;
    private final FacebookRequestError mError;

    Response(GraphObject graphObject, FacebookRequestError error) {
        mGraphObject = graphObject;
        mError = error;
    }

    public FacebookRequestError getError() {
        return mError;
    }

    public <T extends GraphObject> T getGraphObjectAs(Class<T> graphObjectClass) {
        if (mGraphObject == null) {
            return null;
        }
        T typed = GraphObject.Factory.create(graphObjectClass);
        typed.asMap().putAll(mGraphObject.asMap());
        return typed;
    }

    public String getRawResponse() {
        return mGraphObject == null ? null : mGraphObject.toString();
    }

    @Override
    public String toString() {
        return "{Response: graphObject: " + mGraphObject + ", error: " + (mError == null ? null : mError.getErrorMessage()) + "}";
    }
}
