/*
 * Describes one text slot of a recipe, with its text type, duration, start time and the effects
 * applied to it, and builds it from JSON. fromJson requires textType, duration and startTime and
 * treats effectInfos as optional. It returns null when textType is empty, and SlotInfo.fromJson
 * relies on that null to drop the slot.
 */
package com.velnenor.moviecreator.rmm.recipe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Text slot template with its EffectInfo list.
 */
public class TextSlotTemplate {
    private static final String JSON_KEY_TEXTTYPE = "textType";
    private static final String JSON_KEY_DURATION = "duration";
    private static final String JSON_KEY_STARTTIME = "startTime";
    private static final String JSON_KEY_EFFECT_INFOS = "effectInfos";

    private String mTextType;
    private int mDuration;
    private int mStartTime;
    private List<EffectInfo> mEffectInfos;

    /**
     * Constructor.
     */
    public TextSlotTemplate(String textType, int duration, int startTime, List<EffectInfo> effectInfos){
        mTextType = textType;
        mDuration = duration;
        mStartTime = startTime;
        // Copies the list, and a null argument throws from the ArrayList copy constructor.
        mEffectInfos = new ArrayList<EffectInfo>(effectInfos);
    }

    /**
     * Returns the textType.
     *
     * @return the textType
     *
     */
    public String getTextType(){
        return mTextType;
    }

    /**
     * Returns the textSlot duration.
     *
     * @return the textSlot duration
     *
     */
    public int getTextDuration(){
        return mDuration;
    }

    /**
     * Returns the textSlot start time.
     *
     * @return the textSlot start time
     *
     */
    public int getTextStartTime(){
        return mStartTime;
    }

    /**
     * Returns the effectInfo list.
     *
     * @return the effectInfo list
     *
     */
    public List<EffectInfo> getEffectInfos() {
        // Returns the internal list, so a caller's changes affect this template.
        return mEffectInfos;
    }

    /**
     * Creating a textSlotTemplate object from a string.
     *
     * @param jsonObject
     *            JSONObject object containing information
     * @return TextSlotTemplate
     */
    public static TextSlotTemplate fromJson(JSONObject jsonObject) throws JSONException {
        String textType = jsonObject.getString(JSON_KEY_TEXTTYPE);
        int duration = jsonObject.getInt(JSON_KEY_DURATION);
        int startTime = jsonObject.getInt(JSON_KEY_STARTTIME);
        List<EffectInfo> effectInfos = new ArrayList<EffectInfo>();
        // A missing effectInfos key leaves an empty effect list rather than failing.
        if (jsonObject.has(JSON_KEY_EFFECT_INFOS)) {
            // A JSONException inside the loop, such as effectInfos not being an array or an
            // element not being an object, is caught and keeps the effects parsed before it; if
            // only the third element is bad, the first two stay.
            try {
                JSONArray effectArray = jsonObject.getJSONArray(JSON_KEY_EFFECT_INFOS);
                for(int i = 0; i < effectArray.length(); i++) {
                    EffectInfo effectInfo = EffectInfo.fromJson(effectArray.getJSONObject(i));
                    if (effectInfo != null) {
                        effectInfos.add(effectInfo);
                    }
                }
            } catch (JSONException e) {}
        }

        // Checked after the effects are parsed, so an empty textType discards them along with the
        // slot.
        if (textType.isEmpty()) {
            return null;
        }
        return new TextSlotTemplate(textType, duration, startTime, effectInfos);
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        // As in SlotInfo, each field ends with ", ", including the last.
        str.append("textType=").append(mTextType).append(", ");
        str.append("duration=").append(mDuration).append(", ");
        str.append("startTime=").append(mStartTime).append(", ");
        if (mEffectInfos != null) {
            str.append("effectInfos=" + mEffectInfos.toString()).append(", ");
        } else {
            str.append("effectInfos=" + "null").append(", ");
        }

        return str.toString();
    }
}
