package com.velnenor.moviecreator.rmm.project;

/**
 * Source types of project interval.
 */
public class IntervalSource {

    /**
     * Media stored on the local device.
     */
    public static final String LOCAL = "local";

    /**
     * Photo from Facebook.
     */
    public static final String FACEBOOK_PHOTO = "facebook_photo";

}
