/*
 * Stand-in for the Facebook Android SDK 3.x FacebookRequestError, not the real SDK: the stand-in
 * makes PERMISSION errors (a post without publish_actions) and those a test asks for, with no
 * user-facing text.
 */
package com.facebook;

public class FacebookRequestError {

    private final Category mCategory;
    private final String mErrorMessage;

    FacebookRequestError(Category category, String errorMessage) {
        mCategory = category;
        mErrorMessage = errorMessage;
    }

    public Category getCategory() {
        return mCategory;
    }

    public boolean shouldNotifyUser() {
        return false;
    }

    public int getUserActionMessageId() {
        return 0;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public String getErrorUserTitle() {
        return null;
    }

    public String getErrorUserMessage() {
        return null;
    }

    public enum Category {
        AUTHENTICATION_RETRY,
        AUTHENTICATION_REOPEN_SESSION,
        PERMISSION,
        SERVER,
        THROTTLING,
        BAD_REQUEST
    }
}
