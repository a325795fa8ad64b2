/*
 * Holds one section of a theme: its id, the music id it uses and an unmodifiable copy of its
 * content slot templates. fromJson builds a Section from a JSON object and skips any slot for
 * which ContentSlotTemplate.fromJson returns null.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.theme.template;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Section {
    private static final String TAG = "Section";

    private static final String JSON_KEY_CONTENTSLOTS = "contentSlots";

    private static final String JSON_KEY_ID = "id";

    private static final String JSON_KEY_MUSIC_ID = "musicId";

    public final String id;

    public final String musicId;

    public final List<ContentSlotTemplate> contentSlots;

    public Section(String id, String musicId,
            List<ContentSlotTemplate> contentSlots) {
        this.id = id;
        this.musicId = musicId;
        // A null or empty argument gives an empty list, and the copy keeps later edits to the
        // caller's list out of the section.
        List<ContentSlotTemplate> contents = new ArrayList<ContentSlotTemplate>();
        if (contentSlots != null && contentSlots.size() > 0) {
            contents.addAll(contentSlots);
        }
        this.contentSlots = Collections.unmodifiableList(contents);
    }

    /**
     * Returns null for a null object, or for an empty id or music id. A missing id, musicId or
     * contentSlots key makes the getters throw JSONException instead. A section with no usable
     * slots is still returned, with an empty list.
     */
    public static Section fromJson(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }

        String id = json.getString(JSON_KEY_ID);
        String musicId = json.getString(JSON_KEY_MUSIC_ID);

        List<ContentSlotTemplate> contentSlots = new ArrayList<ContentSlotTemplate>();
        JSONArray contentSlotsJson = json.getJSONArray(JSON_KEY_CONTENTSLOTS);
        for (int i = 0, size = contentSlotsJson.length(); i < size; i++) {
            ContentSlotTemplate content = ContentSlotTemplate.fromJson(contentSlotsJson.getJSONObject(i));
            if (content != null) {
                contentSlots.add(content);
            }
        }

        Section section = null;
        if (id != null && !id.isEmpty() &&
                musicId != null && !musicId.isEmpty() &&
                contentSlots != null) {
            section = new Section(id, musicId, contentSlots);
        }
        return section;
    }

}
