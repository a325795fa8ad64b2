package com.velnenor.moviecreator.rmm;

/**
 * This MovieCreatorIntent class provides internal and external intent for Movie Creator.
 */
public class MovieCreatorIntent {

    /**
     * Intent extra key for MovieCreatorProject database id.
     */
    public static final String EXTRA_PROJECT_ID = "com.velnenor.moviecreator.rmm.intent.extra.PROJECT_ID";

    /**
     * Intent extra key to identify if the launch is from Permission Request Notification or MC Notification.<br>
     * Type: boolean<br>
     * true: Permission Request<br>
     * false: MC Notification<br>
     */
    public static final String EXTRA_LAUNCHED_FROM_PERMISSION_REQUEST_NOTIFICATION
            = "com.velnenor.moviecreator.rmm.intent.extra.FROM_PR_NOTIFICATION";

    /**
     * An invalid/non-existent MovieCreatorProject database id. For convenience.
     */
    public static final long INVALID_PROJECT_ID = -999L;

    // This is a static class with only public static members.
    private MovieCreatorIntent() {
    }
}
