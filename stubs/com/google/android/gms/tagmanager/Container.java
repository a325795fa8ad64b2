package com.google.android.gms.tagmanager;

import java.util.Map;

/**
 * Stand-in for Google Tag Manager's Container (play-services-tagmanager, not served on Maven
 * Central): the values of one container. Only the members the app calls.
 */
public class Container {

    private final Map<String, String> mValues;

    public Container(Map<String, String> values) {
        mValues = values;
    }

    /**
     * @return the value of the key, or "" if the container has none (as Tag Manager does).
     */
    public String getString(String key) {
        String value = mValues.get(key);
        return value == null ? "" : value;
    }
}
