package com.telrivik.ski2themoon.user;

import java.util.List;

/**
 * Listener class which is called when the ETag of the user's profile picture has been received
 * from the Facebook server. When this is the case, one of the callback methods will be called.
 */
public interface FacebookProfilePicETagListener {

    /**
     * Called with the ETag values received for the profile picture.
     */
    void profilePictureETagReceived(List<String> eTag);

    /**
     * Called when the received ETag shows the picture has changed.
     */
    void profilePictureChanged(List<String> eTag);

    void profilePictureSame();
}
