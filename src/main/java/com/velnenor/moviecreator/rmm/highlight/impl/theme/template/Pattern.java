/*
 * Holds one pattern of a highlight movie recipe (a contents-count range, an ordered list of
 * scenario strings and a list of text slot templates) and converts it to and from JSON. fromJson
 * turns an array of JSON objects into Pattern instances and drops entries that fail its checks.
 * toJson writes back the same four keys that fromJson reads. Instances cannot be changed after
 * construction, because the constructor copies both lists into unmodifiable lists, so later edits
 * to the caller's lists never reach the pattern.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.theme.template;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used as pattern data as recipe of Highlight movie.
 */
public class Pattern {
    private static final String TAG = "Pattern";

    /**
     * JSON key names shared by toJson and fromJson; renaming one breaks reading JSON that was
     * written with the old name.
     */
    private static final String JSON_KEY_MAXCONTENTSNUM = "maxContentsNum";

    private static final String JSON_KEY_MINCONTENTSNUM = "minContentsNum";

    private static final String JSON_KEY_SCENARIO = "scenario";

    private static final String JSON_KEY_TEXTSLOTS = "textSlots";

    /**
     * Specifies the maximum number of content(photo and video) in a movie.
     */
    public final int maxContentsNum;

    /**
     * Specifies the minimum number of content(photo and video) in a movie.
     */
    public final int minContentsNum;

    /**
     * Ordered scenario entries as read from the JSON array; fromJson only builds a Pattern when
     * this has at least one entry, though the constructor itself accepts an empty or null list.
     */
    public final List<String> scenario;

    /**
     * Never null: it is empty when the constructor is given null.
     */
    public final List<TextSlotTemplate> textSlots;

    public Pattern(int maxContentsNum, int minContentsNum,
            List<String> scenario, List<TextSlotTemplate> textSlots) {
        this.maxContentsNum = maxContentsNum;
        this.minContentsNum = minContentsNum;

        // A null argument becomes an empty list, and the copy shields the pattern from later
        // changes to the argument.
        List<String> scenarioList = new ArrayList<>();
        if (scenario != null) {
            scenarioList.addAll(scenario);
        }
        this.scenario = Collections.unmodifiableList(scenarioList);

        List<TextSlotTemplate> slotList = new ArrayList<TextSlotTemplate>();
        if (textSlots != null) {
            slotList.addAll(textSlots);
        }
        this.textSlots = Collections.unmodifiableList(slotList);
    }

    /**
     * Builds an object with the two counts and the two lists as JSON arrays; each text slot is
     * serialized by its own toJson, and a JSONException from it propagates to the caller.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(JSON_KEY_MAXCONTENTSNUM, maxContentsNum);
        json.put(JSON_KEY_MINCONTENTSNUM, minContentsNum);

        JSONArray scenario = new JSONArray();
        for (int i = 0; i < this.scenario.size(); i++) {
            String entry = this.scenario.get(i);
            scenario.put(entry);
        }
        json.put(JSON_KEY_SCENARIO, scenario);

        JSONArray textSlots = new JSONArray();
        for (int i = 0; i < this.textSlots.size(); i++) {
            TextSlotTemplate text = this.textSlots.get(i);
            textSlots.put(text.toJson());
        }
        json.put(JSON_KEY_TEXTSLOTS, textSlots);

        return json;
    }

    /**
     * Reads every object in the array. A missing key or a wrong type makes getInt, getJSONArray or
     * getString throw JSONException, which aborts the whole call rather than skipping that entry.
     * Text slots for which TextSlotTemplate.fromJson returns null are left out.
     */
    public static List<Pattern> fromJson(JSONArray jsonArray) throws JSONException {
        List<Pattern> patterns = new ArrayList<Pattern>();

        int arraySize = jsonArray.length();
        for (int i = 0; i < arraySize; i++) {
            JSONObject pattern = jsonArray.getJSONObject(i);
            int maxContentsNum = pattern.getInt(JSON_KEY_MAXCONTENTSNUM);
            int minContentsNum = pattern.getInt(JSON_KEY_MINCONTENTSNUM);

            List<String> scenario = new ArrayList<String>();
            JSONArray scenarioJson = pattern.getJSONArray(JSON_KEY_SCENARIO);
            for (int j = 0, size = scenarioJson.length(); j < size; j++) {
                scenario.add(scenarioJson.getString(j));
            }

            List<TextSlotTemplate> textSlots = new ArrayList<TextSlotTemplate>();
            JSONArray textSlotsJson = pattern.getJSONArray(JSON_KEY_TEXTSLOTS);
            for (int j = 0, size = textSlotsJson.length(); j < size; j++) {
                TextSlotTemplate textSlot = TextSlotTemplate.fromJson(textSlotsJson.getJSONObject(j));
                if (textSlot != null) {
                    textSlots.add(textSlot);
                }
            }

            // An entry is dropped silently unless both counts are positive and the scenario is
            // non-empty. For example, maxContentsNum 5 with minContentsNum 0 yields no Pattern, so
            // the result can be shorter than the input array or empty.
            if (maxContentsNum > 0 && minContentsNum > 0 &&
                    scenario.size() > 0) {
                patterns.add(new Pattern(maxContentsNum, minContentsNum, scenario, textSlots));

            }
        }

        return patterns;
    }

}
