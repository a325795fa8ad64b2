/*
 * Defines an immutable theme description and builds instances of it from a JSON array. fromJson
 * reads each object's candidate name lists, music info, section music, section bundle and pattern
 * bundle. It hands these to the constructor, which copies every list into an unmodifiable one and
 * turns null lists into empty ones. Objects that lack a non-empty name, music info or patterns are
 * logged and skipped. A missing required key throws, which ends the whole parse.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.theme.template;

import com.velnenor.moviecreator.rmm.logdog.Dog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances are also built from database rows by ThemeTemplateGenerator. That path leaves the
 * update stamps as null and the cluster candidates as an empty list.
 */
public final class ThemeTemplate {

    private static final String THEME_NAME = "theme_name";
    private static final String JSON_KEY_LASTUPDATE = "lastupdate";
    private static final String JSON_KEY_EFFECT_CANDIDATES = "effectCandidates";
    private static final String JSON_KEY_DECORATION_CANDIDATES = "decorationCandidates";
    private static final String JSON_KEY_CLUSTER_CANDIDATES = "clusterCandidates";
    private static final String JSON_KEY_MUSIC_INFO = "musicInfo";
    private static final String JSON_KEY_SECTION_MUSIC = "music";
    private static final String JSON_KEY_SECTIONS = "sections";
    private static final String JSON_KEY_PATTERNS = "patterns";
    private static final String JSON_KEY_PATTERN_BUNDLE = "pattern_bundle";
    private static final String JSON_KEY_SECTION_BUNDLE = "section_bundle";

    public final String themeName;
    /**
     * These three strings are stored exactly as given, so they can be null. The generator passes
     * null for all of them.
     */
    public final String lastUpdate;
    public final String sectionLastUpdate;
    public final String patternLastUpdate;

    /**
     * None of the list fields is ever null. Each one is an unmodifiable copy, so later changes to
     * the caller's list do not reach the template.
     */
    public final List<String> effectCandidates;
    public final List<String> decorationCandidates;
    public final List<String> clusterCandidates;

    /**
     * Stored without a null check. fromJson only builds a template when this is non-null.
     */
    public final MusicInfo musicInfo;
    public final List<SectionMusic> sectionMusic;
    public final List<Section> sections;
    public final List<Pattern> patterns;

    public ThemeTemplate(String themeName,
                         String lastUpdate,
                         MusicInfo musicInfo,
                         List<SectionMusic> sectionMusic,
                         List<Section> sections,
                         List<Pattern> patterns,
                         List<String> effectCandidates,
                         List<String> decorationCandidates,
                         List<String> clusterCandidates,
                         String sectionLastupdate,
                         String patternLastupdate
    ) {
        this.themeName = themeName;
        this.lastUpdate = lastUpdate;
        this.sectionLastUpdate = sectionLastupdate;
        this.patternLastUpdate = patternLastupdate;
        this.musicInfo = musicInfo;

        // Each list gets its own new ArrayList before wrapping. A null argument therefore yields
        // an empty list, and the template does not share storage with the caller.
        List<String> list = new ArrayList<>();
        if (effectCandidates != null) {
            list.addAll(effectCandidates);
        }
        this.effectCandidates = Collections.unmodifiableList(list);

        list = new ArrayList<>();
        if (decorationCandidates != null) {
            list.addAll(decorationCandidates);
        }
        this.decorationCandidates = Collections.unmodifiableList(list);

        List<SectionMusic> list2 = new ArrayList<>();
        if (sectionMusic != null) {
            list2.addAll(sectionMusic);
        }
        this.sectionMusic = Collections.unmodifiableList(list2);

        List<Section> list3 = new ArrayList<>();
        if (sections != null) {
            list3.addAll(sections);
        }
        this.sections = Collections.unmodifiableList(list3);

        List<Pattern> list4 = new ArrayList<>();
        if (patterns != null) {
            list4.addAll(patterns);
        }
        this.patterns = Collections.unmodifiableList(list4);

        // The same variable is reused for the third String list. This is safe only because the two
        // earlier lists were already wrapped and assigned to fields.
        list = new ArrayList<>();
        if (clusterCandidates != null) {
            list.addAll(clusterCandidates);
        }
        this.clusterCandidates = Collections.unmodifiableList(list);
    }

    /**
     * Returns one template per valid object, in input order. An empty array gives an empty list.
     * Any JSONException from a missing or mistyped key leaves this method at once, so templates
     * parsed from earlier objects are lost too.
     */
    static List<ThemeTemplate> fromJson(JSONArray json) throws JSONException {
        List<ThemeTemplate> templates = new ArrayList<>();
        for (int len = json.length(), i = 0; i < len; i++) {
            JSONObject object = json.getJSONObject(i);
            // getString throws if the key is absent, so the later emptiness check on name only
            // catches an empty value.
            String name = object.getString(THEME_NAME);
            String lastupdate = object.getString(JSON_KEY_LASTUPDATE);

            List<String> clearedEffectCandidates = new ArrayList<>();
            JSONArray clearedEffectCandidateNames = object.getJSONArray(JSON_KEY_EFFECT_CANDIDATES);
            for (int j = 0, num = clearedEffectCandidateNames.length(); j < num; j++) {
                String effectName = clearedEffectCandidateNames.getString(j);
                clearedEffectCandidates.add(effectName);
            }

            List<String> clearedDecorationCandidates = new ArrayList<>();
            JSONArray decorationCandidateNames =
                    object.getJSONArray(JSON_KEY_DECORATION_CANDIDATES);
            for (int j = 0, num = decorationCandidateNames.length(); j < num; j++) {
                String decorationName = decorationCandidateNames.getString(j);
                clearedDecorationCandidates.add(decorationName);
            }

            List<String> clusterCandidates = new ArrayList<>();
            JSONArray clusterCandidateNames = object.getJSONArray(JSON_KEY_CLUSTER_CANDIDATES);
            for (int j = 0, num = clusterCandidateNames.length(); j < num; j++) {
                String clusterName = clusterCandidateNames.getString(j);
                clusterCandidates.add(clusterName);
            }

            // The musicInfo value must be an object. The null check below only applies if
            // MusicInfo.fromJson itself returns null.
            MusicInfo musicInfo = MusicInfo.fromJson(object.getJSONObject(JSON_KEY_MUSIC_INFO));

            List<SectionMusic> sectionMusic = new ArrayList<>();
            JSONArray musicArray = object.getJSONArray(JSON_KEY_SECTION_MUSIC);
            for (int j = 0, num2 = musicArray.length(); j < num2; j++) {
                // Entries that SectionMusic.fromJson rejects with null are dropped silently
                // instead of invalidating the theme.
                SectionMusic music = SectionMusic.fromJson(musicArray.getJSONObject(j));
                if (music != null) {
                    sectionMusic.add(music);
                }
            }
            // Sections and patterns each sit in a bundle with their own lastupdate, for example
            // {"lastupdate":..., "sections":[...]}. Those stamps become sectionLastUpdate and
            // patternLastUpdate.
            JSONObject sectionBundle = object.getJSONObject(JSON_KEY_SECTION_BUNDLE);
            String sectionLastUpdate = sectionBundle.getString(JSON_KEY_LASTUPDATE);
            List<Section> sections = new ArrayList<>();
            JSONArray sectionArray = sectionBundle.getJSONArray(JSON_KEY_SECTIONS);
            for (int j = 0, num3 = sectionArray.length(); j < num3; j++) {
                Section section = Section.fromJson(sectionArray.getJSONObject(j));
                if (section != null) {
                    sections.add(section);
                }
            }
            JSONObject patternBundle = object.getJSONObject(JSON_KEY_PATTERN_BUNDLE);
            String patternLastUpdate = patternBundle.getString(JSON_KEY_LASTUPDATE);
            // Unlike the other lists, this result is null-checked below, so a null from
            // Pattern.fromJson causes the whole theme to be skipped.
            List<Pattern> patterns = Pattern.fromJson(patternBundle.getJSONArray(JSON_KEY_PATTERNS));

            // For example, with two objects where the first has "theme_name":"" and the second is
            // complete, the result holds only the second template and one error is logged.
            if (name != null && !name.isEmpty()
                    && musicInfo != null
                    && patterns != null) {
                ThemeTemplate theme = new ThemeTemplate(name,
                        lastupdate,
                        musicInfo,
                        sectionMusic,
                        sections,
                        patterns,
                        clearedEffectCandidates,
                        clearedDecorationCandidates,
                        clusterCandidates,
                        sectionLastUpdate,
                        patternLastUpdate);
                templates.add(theme);
            } else {
                // Logging and continuing means a bad entry does not stop the remaining objects
                // from being parsed.
                Dog.e(" HLC")
                        .msg("%s theme json is incorrect.", name).pet();
            }
        }
        return templates;
    }
}
