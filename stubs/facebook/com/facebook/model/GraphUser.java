/*
 * Stand-in for the Facebook Android SDK 3.x GraphUser, not the real SDK: the user the "me"
 * request answers.
 */
package com.facebook.model;

public interface GraphUser extends GraphObject {

    public String getId();

    public String getName();
}
