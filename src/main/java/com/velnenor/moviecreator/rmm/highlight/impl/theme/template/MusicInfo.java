package com.velnenor.moviecreator.rmm.highlight.impl.theme.template;

import com.velnenor.moviecreator.rmm.logdog.Dog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents Music information
 */
public class MusicInfo {
    /** title of this music */
    public final String title;
    /** artist of this music */
    public final String artist;
    /** BPM of this music */
    public final int bpm;
    /** a value that indicates how many prolong beat */
    public final int extraTime;
    /** a value that indicates how many reduce beat */
    public final int fadeoutLength;
    /** a value that represents when music is updated */
    public final String lastUpdate;

    private static final String JSON_KEY_TITLE = "title";
    private static final String JSON_KEY_ARTIST = "artist";
    private static final String JSON_KEY_BPM = "bpm";
    private static final String JSON_KEY_EXTRATIME = "extraTime";
    private static final String JSON_KEY_FADEOUTLENGTH = "fadeoutLength";
    private static final String JSON_KEY_TAILINFO = "tailInfo";
    private static final String JSON_KEY_LASTUPDATE = "lastupdate";

    /**
     * Create MusicInfo that represents information of music used in each Theme
     *
     * @param title the title of music
     * @param artist the artist of music
     * @param bpm a value that indicates bpm of music
     * @param extraTime a value that indicates how many prolong beat
     * @param fadeoutLength a value that indicates how many reduce beat
     * @param lastUpdate a value that represents when music is updated
     */
    public MusicInfo(final String title, final String artist, int bpm, int extraTime, int fadeoutLength, final String lastUpdate) {
        // No values are checked here. Only fromJson rejects a non-positive bpm.
        this.title = title;
        this.artist = artist;
        this.bpm = bpm;
        this.extraTime = extraTime;
        this.fadeoutLength = fadeoutLength;
        this.lastUpdate = lastUpdate;
    }

    /**
     * Create MusicInfo from JSON object
     *
     * @param jsonObject the JSON object of the music
     * @return MusicInfo is created from read Object, or null if it can't be created.
     * @throws JSONException
     */
    public static MusicInfo fromJson(final JSONObject jsonObject)
            throws JSONException{
        // A null object gives null instead of an exception.
        if (jsonObject == null) {
            return null;
        }

        final MusicInfo musicInfo;
        // lastupdate, title, artist and bpm are required. A missing key throws JSONException
        // before any validation.
        String lastupdate = jsonObject.getString(JSON_KEY_LASTUPDATE);
        String title = jsonObject.getString(JSON_KEY_TITLE);
        String artist = jsonObject.getString(JSON_KEY_ARTIST);
        int bpm = jsonObject.getInt(JSON_KEY_BPM);
        int extraTime;
        int fadeoutLength;

        // tail info is read from the nested object if present, else from the top level
        if (jsonObject.has(JSON_KEY_TAILINFO)) {
            // When tailInfo exists, top-level extraTime and fadeoutLength are ignored, and both
            // keys must be inside it.
            JSONObject tailinfo = jsonObject.getJSONObject(JSON_KEY_TAILINFO);
            extraTime = tailinfo.getInt(JSON_KEY_EXTRATIME);
            fadeoutLength = tailinfo.getInt(JSON_KEY_FADEOUTLENGTH);
        } else {
            extraTime = jsonObject.getInt(JSON_KEY_EXTRATIME);
            fadeoutLength = jsonObject.getInt(JSON_KEY_FADEOUTLENGTH);
        }

        // Only bpm is checked, so extraTime and fadeoutLength may be zero or negative. A bad bpm
        // is logged and returns null rather than throwing.
        if (bpm > 0) {
            musicInfo = new MusicInfo(title, artist, bpm, extraTime, fadeoutLength, lastupdate);

        } else {
            Dog.e(" HLC").msg("Can't create the MusicInfo; BPM is zero or negative.").pet();
            musicInfo = null;
        }
        return musicInfo;
    }
}
