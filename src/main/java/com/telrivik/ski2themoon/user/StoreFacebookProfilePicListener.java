package com.telrivik.ski2themoon.user;

import android.graphics.Bitmap;

/**
 * Listener class which is called when the profile picture has been stored in the phone.
 */
public interface StoreFacebookProfilePicListener {

    /**
     * Receives the stored picture as a Bitmap once storing completes.
     */
    void completedStoringProfilePicture(Bitmap bitmap);
}
