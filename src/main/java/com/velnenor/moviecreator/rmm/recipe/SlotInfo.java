/*
 * Holds a recipe's slot layout: a common effect name, content slot templates, text slot templates
 * and cluster candidate strings. fromJson requires all four keys, skips slot entries whose own
 * parser returns null, and returns null when the common effect is empty. The constructor copies
 * each list so the object shares no list with its caller, but the getters return those internal
 * lists directly.
 */
package com.velnenor.moviecreator.rmm.recipe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json analysis class for Recipe contents.
 */
public class SlotInfo {

    private static final String JSON_KEY_COMMONEFFECT = "commonEffect";
    private static final String JSON_KEY_CONTENTSLOTS = "contentSlots";
    private static final String JSON_KEY_TEXTSLOTS = "textSlots";
    private static final String JSON_KEY_CLUSTER_CANDIDATES = "clusterCandidates";

    private String commonEffect;
    private List<ContentSlotTemplate> contentSlots;
    private List<TextSlotTemplate> textSlots;
    private List<String> clusterCandidates;

    /**
     * Constructor.
     */
    public SlotInfo(String commonEffect, List<ContentSlotTemplate> slotInfos,
            List<TextSlotTemplate> textInfos, List<String> clusterCandidates) {
        this.commonEffect = commonEffect;
        // ArrayList's copy constructor throws NullPointerException when any list argument is null.
        this.contentSlots = new ArrayList<ContentSlotTemplate>(slotInfos);
        this.textSlots = new ArrayList<TextSlotTemplate>(textInfos);
        this.clusterCandidates = new ArrayList<String>(clusterCandidates);
    }

    /**
     * Returns the commonEffect.
     *
     * @return the commonEffect
     *
     */
    public String getCommonEffect() {
        return commonEffect;
    }

    /**
     * Returns the cluster candidates.
     *
     * @return the cluster candidates
     *
     */
    public List<String> getClusterCandidates(){
        // Returns the internal list, so changes a caller makes show up in this object.
        return clusterCandidates;
    }

    /**
     * Returns the contentSlotTemplate list.
     *
     * @return the contentSlotTemplate list
     *
     */
    public List<ContentSlotTemplate> getContentSlots(){
        return contentSlots;
    }

    /**
     * Returns the textSlotTemplate list.
     *
     * @return the textSlotTemplate list
     *
     */
    public List<TextSlotTemplate> getTextSlots(){
        return textSlots;
    }

    /**
     * Creating a slotInfo object from a string.
     *
     * @param jsonObject
     *            JSONObject object containing information
     * @return SlotInfo
     */
    public static SlotInfo fromJson(JSONObject jsonObject) throws JSONException {
        String commonEffect = jsonObject.getString(JSON_KEY_COMMONEFFECT);
        List<ContentSlotTemplate> contentSlots = new ArrayList<ContentSlotTemplate>();
        // getJSONArray throws when the key is missing or not an array, so all three arrays are
        // required even when they are empty.
        JSONArray contentSlotArray = jsonObject.getJSONArray(JSON_KEY_CONTENTSLOTS);

        for(int i = 0; i < contentSlotArray.length(); i++) {
            ContentSlotTemplate contentSlot = ContentSlotTemplate.fromJson(contentSlotArray.getJSONObject(i));
            // Null results from the slot parser are skipped, so a bad slot shortens the list
            // instead of failing the whole object.
            if (contentSlot != null) {
                contentSlots.add(contentSlot);
            }
        }

        List<TextSlotTemplate> textSlots = new ArrayList<TextSlotTemplate>();
        JSONArray textSlotArray = jsonObject.getJSONArray(JSON_KEY_TEXTSLOTS);
        for(int i = 0; i < textSlotArray.length(); i++) {
            // TextSlotTemplate.fromJson returns null for an empty textType, and that slot is
            // dropped here.
            TextSlotTemplate textSlot = TextSlotTemplate.fromJson(textSlotArray.getJSONObject(i));
            if (textSlot != null) {
                textSlots.add(textSlot);
            }
        }

        List<String> clusterCandidates = new ArrayList<String>();
        JSONArray clusterCandidatesArray = jsonObject.getJSONArray(JSON_KEY_CLUSTER_CANDIDATES);
        for (int i = 0; i < clusterCandidatesArray.length(); i++) {
            clusterCandidates.add(clusterCandidatesArray.getString(i));
        }

        // commonEffect cannot be empty string.
        // contentSlots, textSlots, clusterCandidates cannot be null.
        if (commonEffect.isEmpty() || contentSlots == null ||
                textSlots == null || clusterCandidates == null) {
            // An empty commonEffect makes the whole result null even when the slots parsed, so
            // callers must handle null.
            return null;
        }
        return new SlotInfo(commonEffect, contentSlots, textSlots, clusterCandidates);
    }

    @Override
    public String toString() {
        // Every field is followed by ", ", including the last one, giving output such as
        // "commonEffect=x, contentSlots=[], textSlots=[], clusterCandidates=[], ".
        StringBuilder str = new StringBuilder();
        str.append("commonEffect=").append(commonEffect).append(", ");
        if (contentSlots != null) {
            str.append("contentSlots=" + contentSlots.toString()).append(", ");
        } else {
            str.append("contentSlots=" + "null").append(", ");
        }
        if (textSlots != null) {
            str.append("textSlots=" + textSlots.toString()).append(", ");
        } else {
            str.append("textSlots=" + "null").append(", ");
        }
        // Has no null branch; every constructor path assigns this field a copied list.
        str.append("clusterCandidates=").append(clusterCandidates.toString()).append(", ");

        return str.toString();
    }
}
