package com.sonyericsson.idd.api;

import android.util.Log;

import org.json.JSONObject;

/**
 * Stand-in for the device's usage data service API (com.sonyericsson.idd.api.Idd), which is part
 * of the phone's system image and served by no registry. It does not collect data: it writes each
 * event to the log.
 */
public class Idd {

    private static final String TAG = "Idd";

    private Idd() {
    }

    public static void addAppDataJSON(String packageName, String version, int id, JSONObject data) {
        Log.i(TAG, packageName + " " + version + " " + id + ": " + data);
    }
}
