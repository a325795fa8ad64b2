package com.velnenor.moviecreator.rmm.highlight.impl.theme.template;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents Effect information
 */
public class EffectInfo {
    /** type of this EffectInfo */
    public final String type;
    /** begin of this EffectInfo */
    public final float begin;
    /** duration ms of this EffectInfo */
    public final float durationMs;
    /** extra information of this EffectInfo */
    public final String extra;

    private static final String JSON_KEY_TYPE = "type";
    private static final String JSON_KEY_BEGIN = "begin";
    private static final String JSON_KEY_DURATION = "duration";
    private static final String JSON_KEY_EXTRA = "extra";

    /**
     * Create EffectInfo that represents each effect's information in template
     *
     * @param type a value that represents type of this effect
     * @param begin a value that represents begin of this effect
     * @param durationMs a value that represents duration ms of this effect
     * @param extra a value that represents extra information of this effect
     */
    public EffectInfo(final String type, float begin, float durationMs, final String extra) {
        this.type = type;
        this.begin = begin;
        this.durationMs = durationMs;
        this.extra = extra;
    }

    /**
     * Convert to JSON object
     */
    public JSONObject toJson() throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put(JSON_KEY_TYPE, this.type);
        // Floats are widened to double. NaN or infinity makes put throw JSONException.
        jsonObject.put(JSON_KEY_BEGIN, this.begin);
        jsonObject.put(JSON_KEY_DURATION, this.durationMs);
        // org.json drops a key whose value is null, so a null extra is omitted and read back as
        // null.
        jsonObject.put(JSON_KEY_EXTRA, this.extra);
        return jsonObject;
    }

    /**
     * Create EffectInfo from JSON object
     *
     * @param jsonObject the JSON object of the effect
     * @return EffectInfo is created from read Object, or null if jsonObject is null.
     * @throws JSONException
     */
    public static EffectInfo fromJson(final JSONObject jsonObject)
            throws JSONException {
        // extra is optional, and a missing key leaves it null. getString turns non-string values
        // into text.
        String extra = null;
        if (jsonObject == null) {
            return null;
        }
        try {
            extra = jsonObject.getString(JSON_KEY_EXTRA);
        } catch (JSONException e) {
        }

        // type, begin and duration are required and throw JSONException when missing. The JSON key
        // is duration, not durationMs.
        return new EffectInfo(
                jsonObject.getString(JSON_KEY_TYPE),
                (float) jsonObject.getDouble(JSON_KEY_BEGIN),
                (float) jsonObject.getDouble(JSON_KEY_DURATION),
                extra);
    }

    /**
     *  Create text representation of this effect
     */
    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("type=").append(this.type).append(", ");
        builder.append("begin=").append(this.begin).append(", ");
        builder.append("duration=").append(this.durationMs).append(", ");
        builder.append("extra=").append(this.extra).append(", ");
        return builder.toString();
    }
}
