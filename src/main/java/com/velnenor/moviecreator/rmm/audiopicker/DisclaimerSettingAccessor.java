package com.velnenor.moviecreator.rmm.audiopicker;

import android.content.Context;
import android.content.SharedPreferences;

public class DisclaimerSettingAccessor {
    public static final String DISCLAIMER_VALUE_ACCEPTED = "accepted";
    public static final String DISCLAIMER_VALUE_NA = "na";
    private static final String PREFS_STORE_NAME = "music_copyright";
    private static final String DISCLAIMER_KEY = "Disclamer";

    public static void storeDisclaimerValue(Context context, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_STORE_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(DISCLAIMER_KEY, value);
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // a following isDisclaimerAccepted sees the new value.
        editor.apply();
    }

    public static boolean isDisclaimerAccepted(Context context) {
        SharedPreferences sharedPrefs = context.getApplicationContext().getSharedPreferences(PREFS_STORE_NAME,
                Context.MODE_PRIVATE);
        return DISCLAIMER_VALUE_ACCEPTED.equals(sharedPrefs.getString(DISCLAIMER_KEY, DISCLAIMER_VALUE_NA));
    }
}
