/*
 * Holds the timing, credit and tail settings for one piece of recipe music and converts them to
 * and from JSON. fromJson accepts the credit and tail values either nested in credit and tailInfo
 * objects or flat at the top level. It returns null when bpm or url is unusable. toJson writes
 * only the flat layout, which matches the fallback branches of fromJson.
 */
package com.velnenor.moviecreator.rmm.recipe;

import com.velnenor.moviecreator.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response music info class for RecipeMusicProperty.
 */
public class RecipeMusicProperty {
    private static final String TAG = RecipeMusicProperty.class.getSimpleName();

    // Json key
    private static final String JSON_KEY_BPM = "bpm";
    private static final String JSON_KEY_STARTPOSITION = "startPosition";
    private static final String JSON_KEY_BEFORESYNCPERIOD = "beforeSyncPeriod";
    private static final String JSON_KEY_URL = "url";
    private static final String JSON_KEY_CREDIT = "credit";
    private static final String JSON_KEY_SHOWSTART = "showStart";
    private static final String JSON_KEY_TEXT = "text";
    private static final String JSON_KEY_TAILINFO = "tailInfo";
    private static final String JSON_KEY_EXTRATIME = "extraTime";
    private static final String JSON_KEY_FADEOUTLENGTH = "fadeoutLength";

    /**
     * Greater than zero for any instance built by fromJson.
     */
    public final int bpm;
    public final int startPosition;
    public final int beforeSyncPeriod;
    public final String url;
    public final int creditShowStart;
    /**
     * Empty string, not null, when fromJson finds no text key.
     */
    public final String creditText;
    public final int extraTime;
    public final int fadeoutLength;

    /**
     * Constructor.
     */
    public RecipeMusicProperty(int bpm, int startPosition, int beforeSyncPeriod,
            String url, int creditShowStart, String creditText, int extraTime, int fadeoutLength) {
        this.bpm = bpm;
        this.startPosition = startPosition;
        this.beforeSyncPeriod = beforeSyncPeriod;
        this.url = url;
        this.creditShowStart = creditShowStart;
        this.creditText = creditText;
        this.extraTime = extraTime;
        this.fadeoutLength = fadeoutLength;
    }

    /**
     * Returns the music properties data in json format.
     *
     * @return the music properties data in json format.
     * @throws JSONException
     *             the json exception
     */
    public JSONObject toJson() throws JSONException {
        JSONObject recipePropertyObj = new JSONObject();
        recipePropertyObj.put(JSON_KEY_BPM, bpm);
        recipePropertyObj.put(JSON_KEY_STARTPOSITION, startPosition);
        recipePropertyObj.put(JSON_KEY_BEFORESYNCPERIOD, beforeSyncPeriod);
        recipePropertyObj.put(JSON_KEY_URL, url);
        recipePropertyObj.put(JSON_KEY_SHOWSTART, creditShowStart);
        // A null or empty creditText leaves out the text key, and fromJson then restores it as an
        // empty string.
        if (creditText != null && !creditText.isEmpty()) {
            recipePropertyObj.put(JSON_KEY_TEXT, creditText);
        }
        recipePropertyObj.put(JSON_KEY_EXTRATIME, extraTime);
        recipePropertyObj.put(JSON_KEY_FADEOUTLENGTH, fadeoutLength);
        LogUtil.logD(TAG, "toJson = " + recipePropertyObj.toString());
        return recipePropertyObj;
    }

    /**
     * Constructor: from json data.
     */
    public static RecipeMusicProperty fromJson(JSONObject jsonObject) throws JSONException {
        // A null object yields null instead of throwing.
        if (jsonObject == null) {
            return null;
        }
        int bpm = jsonObject.getInt(JSON_KEY_BPM);
        int startPosition = jsonObject.getInt(JSON_KEY_STARTPOSITION);
        int beforeSyncPeriod = jsonObject.getInt(JSON_KEY_BEFORESYNCPERIOD);
        // getString throws when the key is missing, so a missing url fails the parse before the
        // empty check below.
        String url = jsonObject.getString(JSON_KEY_URL);

        int creditShowStart = 0;
        String creditText = "";
        // When credit exists, showStart and text are read only from it and any top-level copies
        // are ignored; for example {credit:{showStart:5}} gives creditShowStart 5 and creditText
        // "".
        if (jsonObject.has(JSON_KEY_CREDIT)) {
            // Credit info nested in a credit object.
            JSONObject creditObj = jsonObject.getJSONObject(JSON_KEY_CREDIT);
            creditShowStart = creditObj.getInt(JSON_KEY_SHOWSTART);
            if (creditObj.has(JSON_KEY_TEXT)) {
                creditText = creditObj.getString(JSON_KEY_TEXT);
            }
        } else {
            // Without a credit object, showStart is required at the top level and its absence
            // throws.
            creditShowStart = jsonObject.getInt(JSON_KEY_SHOWSTART);
            if (jsonObject.has(JSON_KEY_TEXT)) {
                creditText = jsonObject.getString(JSON_KEY_TEXT);
            }
        }

        int extraTime = 0;
        int fadeoutLength = 0;
        // Same nested-or-flat rule as credit, but extraTime and fadeoutLength are both required in
        // whichever place is used.
        if (jsonObject.has(JSON_KEY_TAILINFO)) {
            // Tail info nested in a tailInfo object.
            JSONObject tailInfoObj = jsonObject.getJSONObject(JSON_KEY_TAILINFO);
            extraTime = tailInfoObj.getInt(JSON_KEY_EXTRATIME);
            fadeoutLength = tailInfoObj.getInt(JSON_KEY_FADEOUTLENGTH);
        } else {
            extraTime = jsonObject.getInt(JSON_KEY_EXTRATIME);
            fadeoutLength = jsonObject.getInt(JSON_KEY_FADEOUTLENGTH);
        }

        // Checked only after every field is read, so a missing key still throws before this point;
        // for example bpm 0 with a non-empty url logs an error and returns null.
        if (bpm <= 0 || url.isEmpty()) {
            LogUtil.logE(TAG, "parse error : bpm = " + bpm + ", url = " + url);
            return null;
        } else {
            return new RecipeMusicProperty(bpm, startPosition, beforeSyncPeriod, url, creditShowStart,
                    creditText, extraTime, fadeoutLength);
        }
    }
}
