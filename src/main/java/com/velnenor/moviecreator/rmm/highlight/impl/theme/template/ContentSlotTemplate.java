package com.velnenor.moviecreator.rmm.highlight.impl.theme.template;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents ContentSlot
 */
public class ContentSlotTemplate {
    /** beatSet of this slot */
    public final int beatSet;
    /** effects of this slot */
    public final List<EffectInfo> effectInfos;
    /** higher value means that this slot will be chosen as first candidate */
    public final int priority;

    private static final  String JSON_KEY_PRIORITY = "priority";
    private static final  String JSON_KEY_BEATSET = "beatSet";
    private static final  String JSON_KEY_EFFECT_INFOS = "effectInfos";

    /**
     * Create ContentSlotTemplate that represents each slot in template
     *
     * @param beatSet  a value that represents beatSet of this slot
     * @param effectInfos a list of effectInfo of this slot
     * @param priority  higher value means that this slot will be chosen as first candidate
     */
    public ContentSlotTemplate(int beatSet, final List<EffectInfo> effectInfos, int priority) {
        // The list is copied into an unmodifiable one. Null becomes an empty list, so effectInfos
        // is never null and later changes to the caller's list do not show here.
        this.beatSet = beatSet;
        final List<EffectInfo> list = new ArrayList<>();
        if (effectInfos != null) {
            list.addAll(effectInfos);
        }
        this.effectInfos = Collections.unmodifiableList(list);
        this.priority = priority;
    }

    /**
     * Convert to JSON object
     */
    public JSONObject toJson() throws JSONException {
        // effectInfos is always written as an array, which is empty when there are no effects.
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put(JSON_KEY_BEATSET,beatSet);
        JSONArray jsonEffectInfos = null;
        if (this.effectInfos != null) {
            jsonEffectInfos = new JSONArray();
            // Entries are written in list order, which fromJson keeps.
            for (int n = 0; n < this.effectInfos.size(); n++) {
                jsonEffectInfos.put(this.effectInfos.get(n).toJson());
            }
        }
        jsonObject.put(JSON_KEY_EFFECT_INFOS,jsonEffectInfos);
        jsonObject.put(JSON_KEY_PRIORITY,priority);
        return jsonObject;
    }

    /**
     * Create ContentSlotTemplate from JSON object
     *
     * @param jsonObject the JSON object of the slot
     * @return slot template is created from read Object, or null if beatSet is not positive.
     * @throws JSONException
     */
    public static ContentSlotTemplate fromJson(final JSONObject jsonObject)
            throws JSONException {
        JSONArray jsonEffectInfos;
        // beatSet and priority are required. A missing or non-numeric value throws JSONException.
        int beatSet = jsonObject.getInt(JSON_KEY_BEATSET);
        int priority = jsonObject.getInt(JSON_KEY_PRIORITY);
        final List<EffectInfo> effectInfos = new ArrayList<>();
        // effectInfos is optional. A bad element silently ends reading but keeps the entries
        // parsed before it, and null results are skipped.
        if (jsonObject.has(JSON_KEY_EFFECT_INFOS)) {
            try {
                jsonEffectInfos = jsonObject.getJSONArray(JSON_KEY_EFFECT_INFOS);
                int cnt = jsonEffectInfos.length();
                for (int i = 0; i < cnt; i++) {
                    final EffectInfo effectInfo = EffectInfo.fromJson(jsonEffectInfos.getJSONObject(i));
                    if (effectInfo != null) {
                        effectInfos.add(effectInfo);
                    }
                }
            } catch (JSONException e) {

            }
        }
        // A beatSet of zero or less yields null even after the effects were parsed, so callers
        // must handle null.
        if (beatSet > 0) {
            return new ContentSlotTemplate(beatSet, effectInfos, priority);
        }
        return null;
    }

    /**
     *  Create text representation of this slot
     */
    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("beatSet=").append(beatSet).append(", ");
        if (this.effectInfos != null) {
            builder.append("effectInfos=" + this.effectInfos.toString()).append(", ");
        } else {
            builder.append("effectInfos=null").append(", ");
        }
        builder.append("priority=").append(priority);
        return builder.toString();
    }
}
