package com.velnenor.moviecreator.rmm.recipe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hold ContentSlotTemplate. <BR/>
 * Parsed from a JSON object holding "beatSet" and an optional "effectInfos" array.
 */
public class ContentSlotTemplate {

    private static final String JSON_KEY_BEATSET = "beatSet";
    private static final String JSON_KEY_EFFECT_INFOS = "effectInfos";

    private int mBeatSet;
    private List<EffectInfo> mEffectInfos;

    /**
     * Constructor.
     * @param beatSet int
     * @param effectInfos list of EffectInfo
     */
    public ContentSlotTemplate(int beatSet, List<EffectInfo> effectInfos) {
        mBeatSet = beatSet;
        // Copies the list so later changes by the caller don't reach this template. A null list
        // leaves mEffectInfos null, which toString prints as "null".
        if (effectInfos != null) mEffectInfos = new ArrayList<EffectInfo>(effectInfos);
    }

    /**
     * @return int
     */
    public int getBeatSet() {
        return mBeatSet;
    }

    /**
     * @return list of EffectInfo
     */
    public List<EffectInfo> getEffectInfos() {
        // Returns the internal list, not a copy.
        return mEffectInfos;
    }

    /**
     * @param jsonObject for parse.
     * @return ContentSlotTemplate.<p>
     *         null if beatSet is not positive.
     * @throws JSONException when jsonObject has no valid beatSet.
     */
    public static ContentSlotTemplate fromJson(JSONObject jsonObject) throws JSONException {
        ContentSlotTemplate ret = null;

        // Throws JSONException when beatSet is missing or not a number. effectInfos, by contrast,
        // is optional.
        int beatSet = jsonObject.getInt(JSON_KEY_BEATSET);

        List<EffectInfo> effectInfos = new ArrayList<EffectInfo>();
        if (jsonObject.has(JSON_KEY_EFFECT_INFOS)) {
            // A malformed effectInfos array is swallowed. Entries parsed before the failure are
            // kept and the rest are dropped.
            try {
                JSONArray effectInfosArray = jsonObject.getJSONArray(JSON_KEY_EFFECT_INFOS);
                for (int index = 0; index < effectInfosArray.length(); index++) {
                    EffectInfo element = EffectInfo.fromJson(effectInfosArray.getJSONObject(index));
                    // Entries that EffectInfo.fromJson returns as null are skipped rather than
                    // stored.
                    if (element != null) effectInfos.add(element);
                }
            } catch (JSONException e) {
                // nop
            }
        }

        // A zero or negative beatSet yields null instead of a template, even when the effect list
        // parsed.
        if (beatSet > 0) {
            ret = new ContentSlotTemplate(beatSet, effectInfos);
        }

        return ret;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("beatSet=").append(mBeatSet).append(", ");
        if (mEffectInfos != null) {
            builder.append("effectInfos=" + mEffectInfos.toString()).append(", ");
        } else {
            builder.append("effectInfos=null").append(", ");
        }
        return builder.toString();
    }

}
