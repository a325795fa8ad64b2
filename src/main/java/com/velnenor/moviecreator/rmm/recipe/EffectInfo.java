package com.velnenor.moviecreator.rmm.recipe;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class of effect attribute information.
 */
public class EffectInfo {

    private static final String JSON_KEY_TYPE = "type";
    private static final String JSON_KEY_BEGIN = "begin";
    private static final String JSON_KEY_DURATION = "duration";

    /**
     * Values are stored as given, without range checks; preset themes create a FADE_OUT effect
     * with a duration of 1.
     */
    private final String mType;
    private final int mBegin;
    private final int mDuration;

    public EffectInfo(String type, int begin, int duration) {
        this.mType = type;
        this.mBegin = begin;
        this.mDuration = duration;
    }

    /**
     * Return the effect type.
     *
     * @return effect type.
     */
    public String getType() {
        return mType;
    }

    /**
     * Return the effect begin.
     *
     * @return effect begin.
     */
    public int getBegin() {
        return mBegin;
    }

    /**
     * Return the effect duration.
     *
     * @return effect duration.
     */
    public int getDuration() {
        return mDuration;
    }

    /**
     * Return the EffectInfo object by specifying JSON.
     *
     * @param json JSON object.
     * @return EffectInfo object.
     * @throws JSONException JSON Exception.
     */
    public static EffectInfo fromJson(JSONObject json) throws JSONException {
        // A null object yields null rather than an exception, so callers must null-check the
        // result.
        if (json == null) {
            return null;
        } else {
            // Every key is required: a missing key or a value of the wrong type throws
            // JSONException.
            String type = json.getString(JSON_KEY_TYPE);
            int begin = json.getInt(JSON_KEY_BEGIN);
            int duration = json.getInt(JSON_KEY_DURATION);
            return new EffectInfo(type, begin, duration);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Every field, including the last, is followed by ", ".
        sb.append("type=").append(mType).append(", ");
        sb.append("begin=").append(mBegin).append(", ");
        sb.append("duration=").append(mDuration).append(", ");
        return sb.toString();
    }
}
