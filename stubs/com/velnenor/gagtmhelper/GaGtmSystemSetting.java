package com.velnenor.gagtmhelper;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;

/**
 * Stand-in for the vendor helper library com.velnenor.gagtmhelper, served by no registry: the
 * device-wide setting by which the user allows usage statistics to be sent. It is the system
 * setting {@link #SETTING_NAME} (1 allows, anything else forbids). Only the members the app calls.
 */
public class GaGtmSystemSetting {

    static final String SETTING_NAME = "somc_ga_enabled";

    private static boolean sSomcGaEnabled;
    private static boolean sRead;

    private GaGtmSystemSetting() {
    }

    static Uri getSettingUri() {
        return Settings.System.getUriFor(SETTING_NAME);
    }

    /**
     * @return the setting as last read by {@link #readAndSetSomcGa}, or read now if it never was.
     */
    public static synchronized boolean isSomcGaEnabled(Context context) {
        if (context == null) {
            return false;
        }
        if (!sRead) {
            readAndSetSomcGa(context);
        }
        return sSomcGaEnabled;
    }

    /**
     * Reads the setting again.
     */
    public static synchronized void readAndSetSomcGa(Context context) {
        sSomcGaEnabled = Settings.System.getInt(context.getContentResolver(), SETTING_NAME, 0) == 1;
        sRead = true;
    }
}
