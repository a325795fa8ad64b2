/*
 * Keeps one boolean flag in its own private SharedPreferences file recording acceptance of the
 * custom-music audio mixing reset. Storing sets it to true, clearing removes the key, and a
 * missing key reads as false, so cleared and never-stored look the same.
 */
package com.velnenor.moviecreator.rmm.audiopicker;

import android.content.Context;
import android.content.SharedPreferences;

public class ResetAudioMixingAccessor {
    private static final String PREFS_STORE_NAME = "disable_audiomixing";
    private static final String CUSTOM_MUSIC_RESET_AUDIO_MIXING_KEY = "Reset_AudioMixing";

    public static void storeAcceptResetAudioMixing(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_STORE_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(CUSTOM_MUSIC_RESET_AUDIO_MIXING_KEY, true);
        // apply persists in the background; later reads in this process see true immediately.
        editor.apply();
    }

    public static boolean isResetAudioMixingAccepted(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(PREFS_STORE_NAME, Context.MODE_PRIVATE);
        return sharedPrefs.getBoolean(CUSTOM_MUSIC_RESET_AUDIO_MIXING_KEY, false);
    }

    public static void clearResetAudioMixingAcceptance(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_STORE_NAME, Context.MODE_PRIVATE).edit();
        // The key is removed rather than set to false, so isResetAudioMixingAccepted falls back to
        // its false default.
        editor.remove(CUSTOM_MUSIC_RESET_AUDIO_MIXING_KEY);
        editor.apply();
    }
}
