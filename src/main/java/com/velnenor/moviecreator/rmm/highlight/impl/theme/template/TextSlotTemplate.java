/*
 * Describes one timed text slot and converts it to and from JSON: a text type, a start and a
 * duration counted in beats, and a list of effects. The constructor copies the given effects into
 * an unmodifiable list, so later changes to the caller's list do not show through. toJson and
 * fromJson use the same four keys.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.theme.template;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TextSlotTemplate {

    private static final String JSON_KEY_TEXTTYPE = "textType";
    private static final String JSON_KEY_DURATION = "duration";
    private static final String JSON_KEY_STARTTIME = "startTime";
    private static final String JSON_KEY_EFFECT_INFOS = "effectInfos";

    /**
     * The type of text.
     */
    public final String textType;

    /**
     * The duration in beats.
     */
    public final int durationBeatSet;

    /**
     * The starting time in beats.
     */
    public final int startTimeBeatSet;

    /**
     * Effect options for the text.
     */
    public final List<EffectInfo> effectInfos;


    public TextSlotTemplate(String textType, int durationBeatSet, int startTimeBeatSet,
            List<EffectInfo> effectInfos) {
        this.textType = textType;
        this.durationBeatSet = durationBeatSet;
        this.startTimeBeatSet = startTimeBeatSet;

        // A null argument yields an empty list, never a null field, so toJson then writes an empty
        // array.
        List<EffectInfo> tmp = new ArrayList<>();
        if (effectInfos != null) {
            tmp.addAll(effectInfos);
        }
        this.effectInfos = Collections.unmodifiableList(tmp);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject textSlotObj = new JSONObject();
        textSlotObj.put(JSON_KEY_TEXTTYPE, textType);
        textSlotObj.put(JSON_KEY_DURATION, durationBeatSet);
        textSlotObj.put(JSON_KEY_STARTTIME, startTimeBeatSet);

        JSONArray effectInfosObj = null;
        if (effectInfos != null) {
            effectInfosObj = new JSONArray();
            // Each effect is serialized by EffectInfo.toJson in list order, so the array order
            // matches effectInfos.
            for (int i = 0; i < effectInfos.size(); i++) {
                effectInfosObj.put(effectInfos.get(i).toJson());
            }
        }
        textSlotObj.put(JSON_KEY_EFFECT_INFOS, effectInfosObj);
        return textSlotObj;
    }

    /**
     * Reads textType, duration and startTime strictly: a missing key or a non-integer value throws
     * JSONException to the caller. Effects are optional and parsed leniently. An empty textType
     * makes the method return null.
     */
    public static TextSlotTemplate fromJson(JSONObject textSlotObj) throws JSONException {
        String textType = textSlotObj.getString(JSON_KEY_TEXTTYPE);
        int durationBeatSet = textSlotObj.getInt(JSON_KEY_DURATION);
        int startTimeBeatSet = textSlotObj.getInt(JSON_KEY_STARTTIME);

        List<EffectInfo> effectInfos = new ArrayList<>();
        // If effectInfos is not an array, an element is not an object, or EffectInfo.fromJson
        // throws, the exception is swallowed and effects added before it are kept. For example,
        // with elements [valid, 5, valid], only the first is kept.
        if (textSlotObj.has(JSON_KEY_EFFECT_INFOS)) {
            try {
                JSONArray jsonArray = textSlotObj.getJSONArray(JSON_KEY_EFFECT_INFOS);

                int size = jsonArray.length();
                for (int i = 0; i < size; i++) {
                    JSONObject effectInfoObj = jsonArray.getJSONObject(i);
                    EffectInfo effectInfo = EffectInfo.fromJson(effectInfoObj);
                    // Entries for which EffectInfo.fromJson returns null are skipped, so the list
                    // may be shorter than the array.
                    if (effectInfo != null) {
                        effectInfos.add(effectInfo);
                    }
                }
            } catch (JSONException e) {
                // Empty or null effectInfos. No action is necessary here.
            }
        }

        if (!textType.isEmpty()) {
            return new TextSlotTemplate(textType, durationBeatSet, startTimeBeatSet, effectInfos);
        } else {
            return null;
        }
    }

    @Override
    public String toString() {
        // Produces text such as textType=title, duration=4, startTime=0, effectInfos=[], with each
        // entry followed by a comma and space.
        StringBuilder out = new StringBuilder();
        out.append("textType=");
        out.append(textType);
        out.append(", ");

        out.append("duration=");
        out.append(durationBeatSet);
        out.append(", ");

        out.append("startTime=");
        out.append(startTimeBeatSet);
        out.append(", ");

        if (effectInfos != null) {
            out.append("effectInfos=" + effectInfos.toString());
            out.append(", ");
        } else {
            out.append("effectInfos=null");
            out.append(", ");
        }

        return out.toString();
    }

}
