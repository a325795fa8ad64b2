package com.google.android.gms.tagmanager;

import android.content.Context;

/**
 * Stand-in for Google Tag Manager's TagManager (play-services-tagmanager, not served on Maven
 * Central). Only the members the app calls. No container is fetched from the network: the
 * containers come from the app's default container resource (see com.velnenor.gagtmhelper.GaGtmUtils).
 */
public class TagManager {

    private static TagManager sInstance;

    private TagManager() {
    }

    public static synchronized TagManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TagManager();
        }
        return sInstance;
    }

    /**
     * Nothing is logged here, so there is nothing to switch.
     */
    public void setVerboseLoggingEnabled(boolean enabled) {
    }

    /**
     * Sends the hits that wait to be sent. No hit is ever sent here, so none waits.
     */
    public void dispatch() {
    }
}
