package com.google.android.gms.tagmanager;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Tag Manager's DataLayer (play-services-tagmanager, not served on Maven
 * Central). Only the members the app calls.
 */
public class DataLayer {

    private DataLayer() {
    }

    /**
     * @param keysAndValues key, value, key, value, ...; the keys are strings.
     */
    public static Map<String, Object> mapOf(Object... keysAndValues) {
        if (keysAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("odd number of arguments");
        }
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
