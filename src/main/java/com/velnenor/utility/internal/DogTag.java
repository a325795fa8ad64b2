package com.velnenor.utility.internal;

/**
 * Class for internal dog logging identification.
 */
public class DogTag {

    /** Log tag of this Utility library. */
    public static final String TAG = "[UTIL]";

}
