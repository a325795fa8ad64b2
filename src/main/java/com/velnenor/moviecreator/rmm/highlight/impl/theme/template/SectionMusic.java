/*
 * Holds one section's music entry as immutable public fields and builds it from a JSON object.
 * fromJson reads six keys and requires a non-empty url. It always sets musicInfoId to -1, because
 * the JSON carries no value for it, while the constructor takes every field as given.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.theme.template;

import com.velnenor.moviecreator.rmm.logdog.Dog;

import org.json.JSONException;
import org.json.JSONObject;

public class SectionMusic {

    /**
     * These are the key names fromJson reads; a missing key makes getString or getInt throw
     * JSONException rather than supply a default.
     */
    private static final String JSON_KEY_MUSIC_ID = "id";
    private static final String JSON_KEY_URL = "url";
    private static final String JSON_KEY_LASTUPDATE = "lastupdate";
    private static final String JSON_KEY_STARTPOSITION = "startPosition";
    private static final String JSON_KEY_BEFORESYNCPERIOD = "beforeSyncPeriod";
    private static final String JSON_KEY_DURATION = "duration";

    public final String musicId;
    public final String lastUpdate;
    public final String url;
    public final int startPosition;
    public final int beforeSyncPeriod;
    public final int durationMs;
    public final long musicInfoId;


    public SectionMusic(String musicId, String lastUpdate, String url, int startPosition,
            int beforeSyncPeriod, int durationMs, long musicInfoId) {
        this.musicId = musicId;
        this.lastUpdate = lastUpdate;
        this.url = url;
        this.startPosition = startPosition;
        this.beforeSyncPeriod = beforeSyncPeriod;
        this.durationMs = durationMs;
        this.musicInfoId = musicInfoId;
    }

    /**
     * Returns null for a null object or an empty url, but throws JSONException for a missing or
     * non-numeric key. Numbers are stored as read, with no unit conversion.
     */
    public static SectionMusic fromJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return null;
        }
        String musicId = jsonObject.getString(JSON_KEY_MUSIC_ID);
        String lastupdate = jsonObject.getString(JSON_KEY_LASTUPDATE);
        String url = jsonObject.getString(JSON_KEY_URL);
        int startPosition = jsonObject.getInt(JSON_KEY_STARTPOSITION);
        int beforeSyncPeriod = jsonObject.getInt(JSON_KEY_BEFORESYNCPERIOD);
        int durationMs = jsonObject.getInt(JSON_KEY_DURATION);

        // Only url is checked for emptiness; an empty musicId or lastupdate still produces an
        // object.
        if (url != null && !url.isEmpty()) {
            return new SectionMusic(musicId, lastupdate, url, startPosition, beforeSyncPeriod,
                    durationMs, -1);
        } else {
            Dog.e(" HLC").msg("Can't create the SectionMusic; URL is null or empty.").pet();
            return null;
        }
    }

}
