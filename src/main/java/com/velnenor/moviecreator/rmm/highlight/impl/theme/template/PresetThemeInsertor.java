/*
 * Loads preset theme definitions from the app's JSON assets into the SQLite theme tables and
 * applies separate data changes to those tables. write reads each file in the presetJson asset
 * folder and parses it into ThemeTemplate objects. For each template it writes, in this order, the
 * theme row, the pattern row and its JSON file, the cluster, effect and decoration candidate rows,
 * a music info row, the section music rows, and the section rows with their content slot JSON
 * files. Theme, pattern, section music and section rows are inserted when absent, and updated only
 * when ThemeDbAccessor.isAfterDate accepts the stored and the template last-update values;
 * candidate rows are deleted and rewritten every time. The other static methods are standalone
 * changes, two of them named for database versions 5 and 6, built on the same insert, update and
 * delete helpers.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.theme.template;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velnenor.moviecreator.rmm.highlight.impl.theme.HighlightThemeSelector;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

class PresetThemeInsertor {

    /**
     * Asset folder in which every file is read as a preset theme JSON array.
     */
    private static final String PRESET_JSON_FOLDER = "presetJson";

    /**
     * Extension appended to the pattern and content slot JSON files written under the app's files
     * directory.
     */
    private static final String JSON_EXTENSION = ".json";

    /**
     * Uses the plain theme writer, writeTheme, which stores no required video duration.
     */
    public static void write(Context context, SQLiteDatabase db) {
        write(context, db, false);
    }

    /**
     * A true calculateDuration switches to writeTheme2, which also stores the duration computed by
     * HighlightThemeSelector and updates the row when that value changes.
     */
    public static void write(Context context, SQLiteDatabase db, boolean calculateDuration) {
        AssetManager assets = context.getAssets();
        try {
            String[] fileNames = assets.list(PRESET_JSON_FOLDER);
            // A JSONException is caught per file, so a malformed file is logged and the next file
            // is still processed; an IOException that reaches the outer catch ends the loop for
            // all remaining files.
            for(String fileName : fileNames) {
                try {
                    String uriPath =
                            FileUtil.readStringFile(context,
                                    "file:///android_asset/" + PRESET_JSON_FOLDER + "/" + fileName);
                    // Null or empty content is logged and skipped instead of parsed.
                    if (uriPath != null && !uriPath.isEmpty()) {
                        JSONArray jarray = new JSONArray(uriPath);
                        List<ThemeTemplate> themeTemplates = ThemeTemplate.fromJson(jarray);

                        writeThemeTemplates(context, db, themeTemplates, calculateDuration);

                    } else {
                        Dog.e(" HLC").msg("JSON is empty.").pet();
                    }
                } catch (JSONException e) {
                    Dog.e(" HLC", e);
                }
            }
        } catch (IOException e) {
            Dog.e(" HLC", e);
        }
    }

    /**
     * For each listed theme name, finds music_info rows whose lastupdate column holds that name.
     * It copies the title, artist, bpm, extra time and fadeout length of the first such row, then
     * writes them back with a fixed lastupdate string to every row that matches the same
     * condition. Names with no matching row are skipped. Once updated, the rows no longer match
     * their name, so a second run changes nothing.
     */
    static void updateMusicInfo(SQLiteDatabase db) {
        String[] themeNameArray = {"Arata", "Dadgad", "Gale", "Life_Pause", "Vent"};
        for (String themeName : themeNameArray) {
            String selection = "lastupdate = ?";
            String[] selectionArg = {themeName};
            Cursor cursor = db.query("music_info", null, selection, selectionArg,
                    null, null, null);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    // Only the first matching row is read, and its values overwrite every row with
                    // the same lastupdate.
                    cursor.moveToNext();
                    String title = cursor.getString(cursor.getColumnIndex("music_title"));
                    String artist = cursor.getString(cursor.getColumnIndex("music_artist"));
                    int bpm = cursor.getInt(cursor.getColumnIndex("bpm"));
                    int extraTime = cursor.getInt(cursor.getColumnIndex("extra_time"));
                    int fadeoutLength = cursor.getInt(cursor.getColumnIndex("fadeout_length"));
                    String lastUpdate = "2015-04-21_00:00";
                    ContentValues values = ThemeDbAccessor.musicInfoContentValues(title, artist, bpm,
                            extraTime, fadeoutLength, lastUpdate);
                    String where = "lastupdate = ?";
                    String[] whereArgs = {themeName};
                    updateDatabase(db, "music_info", values, where, whereArgs);
                }
                // The cursor is closed for each name, whether or not a row was found.
                cursor.close();
            }
        }
    }

    /**
     * Adds the cluster candidates listed in DownloadMusicClusterCandidates, using each constant's
     * name as the theme name, but only for themes that already have rows in cluster_candidates.
     */
    static void updateDownloadMusicClusterCandidates(SQLiteDatabase db) {
        for(DownloadMusicClusterCandidates candidates
                : DownloadMusicClusterCandidates.values()) {
            updateDownloadMusicCandidates(db, "cluster_candidates",
                    candidates.name(), candidates.candidates);
        }

    }

    /**
     * Same as the cluster step, for decoration_candidates and DownloadMusicDecorationCandidates.
     */
    static void updateDownloadMusicDecorationCandidates(SQLiteDatabase db) {
        for(DownloadMusicDecorationCandidates candidates
                : DownloadMusicDecorationCandidates.values()) {
            updateDownloadMusicCandidates(db, "decoration_candidates",
                    candidates.name(), candidates.candidates);
        }
    }

    /**
     * Same as the cluster step, for effect_candidates and DownloadMusicEffectCandidates.
     */
    static void updateDownloadMusicEffectCandidates(SQLiteDatabase db) {
        for(DownloadMusicEffectCandidates candidates
                : DownloadMusicEffectCandidates.values()) {
            updateDownloadMusicCandidates(db, "effect_candidates",
                    candidates.name(), candidates.candidates);
        }
    }

    /**
     * Inserts one row per candidate, but only when the table already holds at least one row for
     * themeName; themes not yet present get nothing. Existing rows are neither deleted nor
     * checked, so a candidate already stored is inserted again as a second row.
     */
    private static void updateDownloadMusicCandidates(SQLiteDatabase db,
            String tableName, String themeName, String[] candidates) {
        String selection = "theme_name = ?";
        String[] selectionArgs = { themeName };
        Cursor cursor = db.query(tableName, null, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                for (String candidate : candidates) {
                    ContentValues values = null;
                    // The table name chooses which ThemeDbAccessor builder makes the row; any
                    // other name leaves values null, and nothing is inserted.
                    if (tableName.equals("cluster_candidates")) {
                        values =
                                ThemeDbAccessor.clusterCandidateContentValues(candidate, themeName);
                    } else if (tableName.equals("decoration_candidates")){
                        values =
                                ThemeDbAccessor.decorationCandidateContentValues(candidate,
                                        themeName);
                    } else if (tableName.equals("effect_candidates")) {
                        values =
                                ThemeDbAccessor.effectCandidateContentValues(candidate, themeName);
                    }
                    if (values != null) {
                        insertDatabase(db, tableName, values);
                    }
                }
            }
            cursor.close();
        }
    }

    static void deleteClusterCandidatesForDBVersion5(SQLiteDatabase db) {
        // The two-element array is bound in order to the two placeholders, so only rows with theme
        // Croon and cluster YEARLY are deleted and that theme's other clusters stay.
        String[] themesAndClusters = new String[]{"Croon", "YEARLY"};
        String where = "theme_name = ? AND cluster_name = ?";
        deleteClusterCandidates(db, where, themesAndClusters);
    }

    private static void deleteClusterCandidates(SQLiteDatabase db,
            String where, String[] whereArgs) {
        db.delete("cluster_candidates", where, whereArgs);
    }

    /**
     * The table is cleared before the files are removed; the two steps do not depend on each
     * other, and a failed file deletion is only logged.
     */
    static void deleteDownloadedFilesForDBVersion6(Context context, SQLiteDatabase db) {
        // Delete the data of the incomplete_music table.
        db.delete("incomplete_music", null, null);

        // Delete downloaded music files.
        deleteDownloadedMusicFiles(context);
    }

    /**
     * Deletes each entry of files/themes/music and then the directory itself. File.delete removes
     * only files and empty directories, so a non-empty subdirectory stays, is logged, and also
     * makes the final directory delete fail. When the directory does not exist, list returns null,
     * the loop is skipped and the failed directory delete is logged.
     */
    private static void deleteDownloadedMusicFiles(Context context) {
        String musicDirPath = context.getFilesDir() + "/themes/music/";
        File musicDir = new File(musicDirPath);
        String[] musicFileList = musicDir.list();
        if (musicFileList != null && musicFileList.length > 0) {
            for (String file : musicFileList) {
                File musicFile = new File(musicDirPath, file);
                if (!musicFile.delete()) {
                    Dog.e(" HLC").msg("Failed to delete the %s file.", file).pet();
                }
            }
        }
        if (!musicDir.delete()) {
            Dog.e(" HLC").msg("Failed to delete the %s directory.", musicDir).pet();
        }
    }

    /**
     * Writes each template in a fixed order. writeMusicInfo must run before writeSectionMusic,
     * because the row id it returns is stored in every section music row of that template.
     */
    private static void writeThemeTemplates(Context context, SQLiteDatabase db,
            List<ThemeTemplate> themeTemplates, boolean calculateDuration) {

        for (ThemeTemplate themeTemplate : themeTemplates) {
            // Write data to the database.
            if (!calculateDuration) {
                // calculateDuration only chooses between the two theme writers; all later steps
                // are the same.
                writeTheme(db, themeTemplate);
            } else {
                writeTheme2(db, themeTemplate);
            }
            writePattern(db, themeTemplate, context);
            writeClusterCandidates(db, themeTemplate);
            writeEffectCandidates(db, themeTemplate);
            writeDecorationCandidates(db, themeTemplate);
            // writeMusicInfo inserts a new row on every call; a failed insert yields -1, which is
            // passed on as the music info id.
            long musicInfoId = writeMusicInfo(db, themeTemplate);
            writeSectionMusic(db, themeTemplate, musicInfoId);
            writeSection(db, themeTemplate, context);
        }
    }

    /**
     * Inserts the theme row when none exists for the theme name. Otherwise it reads the first
     * matching row and updates it only when ThemeDbAccessor.isAfterDate accepts the stored
     * theme_lastupdate and the template's lastUpdate. A null cursor skips the theme entirely.
     */
    private static void writeTheme(SQLiteDatabase db, ThemeTemplate themeTemplate) {
        String selection = "theme_name = ?";
        String[] selectionArgs = { themeTemplate.themeName };

        // Check if there are already data in the theme table.
        Cursor cursor = db.query("theme", null, selection, selectionArgs, null, null,
                null);

        if (cursor != null) {
            int cursorCount = cursor.getCount();
            if (cursorCount > 0) {
                // Only the first row is consulted, even if several share the name; the update then
                // rewrites all of them.
                cursor.moveToNext();

                // For Theme, we need to check if its LastUpdate is newer than the LastUpdate in the
                // current database.
                String currentLastUpdate =
                        cursor.getString(cursor.getColumnIndex("theme_lastupdate"));

                if (ThemeDbAccessor.isAfterDate(currentLastUpdate, themeTemplate.lastUpdate)) {
                    ContentValues values =
                            ThemeDbAccessor.themeContentValues(themeTemplate.themeName,
                                    themeTemplate.lastUpdate);
                    String where = "theme_name = ?";
                    String[] whereArgs = { themeTemplate.themeName };
                    updateDatabase(db, "theme", values, where, whereArgs);
                }

            } else if (cursorCount == 0) {
                ContentValues values =
                        ThemeDbAccessor.themeContentValues(themeTemplate.themeName,
                                themeTemplate.lastUpdate);
                insertDatabase(db, "theme", values);
            }
            cursor.close();
        }

    }

    /**
     * Variant of writeTheme that also stores the required video duration computed from the
     * template by HighlightThemeSelector. The same ContentValues serve both insert and update. The
     * row is updated when the date check passes or when the stored required_video_duration
     * differs, so a changed duration is written even when the date check fails.
     */
    private static void writeTheme2(SQLiteDatabase db, ThemeTemplate themeTemplate) {
        String selection = "theme_name = ?";
        String[] selectionArgs = { themeTemplate.themeName };

        // Check if there are already data in the theme table.
        Cursor cursor = db.query("theme", null, selection, selectionArgs, null, null,
                null);

        if (cursor != null) {
            int requiredTime =
                    HighlightThemeSelector
                            .getRequiredVideoDurationByThemeTemplate(themeTemplate);
            ContentValues values =
                    ThemeDbAccessor.themeContentValues(themeTemplate.themeName,
                            themeTemplate.lastUpdate, requiredTime);
            // moveToFirst returns false on an empty cursor, which takes the insert branch.
            if (cursor.moveToFirst()) {

                // For Theme, we need to check if its LastUpdate is newer than the LastUpdate in the
                // current database.
                String currentLastUpdate =
                        cursor.getString(cursor.getColumnIndex("theme_lastupdate"));
                int currentRequiredTime =
                        cursor.getInt(cursor.getColumnIndex("required_video_duration"));

                if (ThemeDbAccessor.isAfterDate(currentLastUpdate, themeTemplate.lastUpdate)
                        || requiredTime != currentRequiredTime) {
                    String where = "theme_name = ?";
                    String[] whereArgs = { themeTemplate.themeName };
                    updateDatabase(db, "theme", values, where, whereArgs);
                }
            } else {
                insertDatabase(db, "theme", values);
            }
            cursor.close();
        }
    }

    /**
     * Decides between inserting and updating the theme's pattern row. It compares the stored
     * lastupdate with the template's patternLastUpdate, not its theme lastUpdate. When neither
     * branch applies, no pattern JSON file is written either.
     */
    private static void writePattern(SQLiteDatabase db, ThemeTemplate themeTemplate,
            Context context) {
        String selection = PatternColumns.THEME_NAME + " = ?";
        String[] selectionArgs = { themeTemplate.themeName };

        // Check if there are already the same record in the pattern table.
        Cursor cursor = db.query("pattern", null, selection, selectionArgs, null,
                null, null);

        if (cursor != null) {
            int cursorCount = cursor.getCount();
            if (cursorCount > 0) {
                cursor.moveToNext();

                // For pattern, we need to check if its LastUpdate is newer than the LastUpdate
                // in the current database.
                String currentLastUpdate =
                        cursor.getString(cursor.getColumnIndex(PatternColumns.LASTUPDATE));

                if (ThemeDbAccessor.isAfterDate(currentLastUpdate, themeTemplate.patternLastUpdate)) {
                    writePattern(db, themeTemplate, context, Type.UPDATE);
                }
            } else if (cursorCount == 0) {
                writePattern(db, themeTemplate, context, Type.INSERT);
            }
            cursor.close();
        }
    }

    /**
     * Serializes all patterns of the template into one JSON array file named after the theme under
     * files/themes/patterns. It then stores that path, the theme name and patternLastUpdate in the
     * pattern table. The file is written before the row on both insert and update. A pattern whose
     * toJson throws is logged and left out, so the file can hold fewer patterns than the template.
     */
    private static void writePattern(SQLiteDatabase db, ThemeTemplate themeTemplate,
            Context context, Type type) {
        // Get pattern path to save json file.
        String path =
                context.getFilesDir() + "/themes/patterns/" + themeTemplate.themeName +
                        JSON_EXTENSION;
        JSONArray jarray = new JSONArray();
        for(Pattern data : themeTemplate.patterns) {
            try {
                jarray.put(data.toJson());
            } catch (JSONException e) {
                Dog.e(" HLC", e);
            }
        }

        // Write pattern data into JSON file.
        saveJsonFile(jarray, path);

        // Write pattern data into the pattern table.
        ContentValues values =
                ThemeDbAccessor.patternContentValues(path,
                        themeTemplate.themeName, themeTemplate.patternLastUpdate);

        if (type == Type.INSERT) {
            insertDatabase(db, "pattern", values);
        } else {
            // An update targets every pattern row of the theme, matched by theme name alone.
            String where = PatternColumns.THEME_NAME + " = ?";
            String[] whereArgs = { themeTemplate.themeName };
            updateDatabase(db, "pattern", values, where, whereArgs);
        }
    }

    /**
     * Replaces the theme's cluster candidates: deleting all its rows first leaves the table
     * mirroring the template's list, with no stale entries and no copies left from earlier runs.
     */
    private static void writeClusterCandidates(SQLiteDatabase db, ThemeTemplate themeTemplate) {
        // Delete the whole records relative to the same theme name.
        String selection = "theme_name = ?";
        String[] selectionArgs = { themeTemplate.themeName };
        deleteClusterCandidates(db, selection, selectionArgs);

        // Write data to the cluster_candidates table.
        for (String clusterName : themeTemplate.clusterCandidates) {
            ContentValues values =
                    ThemeDbAccessor.clusterCandidateContentValues(clusterName,
                            themeTemplate.themeName);
            insertDatabase(db, "cluster_candidates", values);
        }

    }

    /**
     * Same delete-then-insert replacement as for the cluster candidates, applied to
     * effect_candidates.
     */
    private static void writeEffectCandidates(SQLiteDatabase db, ThemeTemplate themeTemplate) {
        // Delete the whole records relative to the same theme name.
        String selection = "theme_name = ?";
        String[] selectionArgs = { themeTemplate.themeName };
        db.delete("effect_candidates", selection, selectionArgs);

        // Write data to the effect_candidates table.
        for (String effectName : themeTemplate.effectCandidates) {
            ContentValues values =
                    ThemeDbAccessor.effectCandidateContentValues(effectName, themeTemplate.themeName);
            insertDatabase(db, "effect_candidates", values);
        }

    }

    /**
     * Same delete-then-insert replacement, applied to decoration_candidates.
     */
    private static void writeDecorationCandidates(SQLiteDatabase db, ThemeTemplate themeTemplate) {
        // Delete the whole records relative to the same theme name.
        String selection = "theme_name = ?";
        String[] selectionArgs = { themeTemplate.themeName };
        db.delete("decoration_candidates", selection, selectionArgs);

        // Write data to the decoration_candidates table.
        for (String decorationName : themeTemplate.decorationCandidates) {
            ContentValues values =
                    ThemeDbAccessor.decorationCandidateContentValues(decorationName, themeTemplate.themeName);
            insertDatabase(db, "decoration_candidates", values);
        }

    }

    /**
     * Inserts a new music_info row from the template's music info, stamped with the theme's
     * lastUpdate, and returns its row id, or -1 when the insert fails. No existing row is checked,
     * so each call adds a row.
     */
    private static long writeMusicInfo(SQLiteDatabase db, ThemeTemplate themeTemplate) {
        MusicInfo musicInfo = themeTemplate.musicInfo;
        ContentValues values =
                ThemeDbAccessor.musicInfoContentValues(musicInfo.title,
                        musicInfo.artist, musicInfo.bpm, musicInfo.extraTime,
                        musicInfo.fadeoutLength, themeTemplate.lastUpdate);

        return insertDatabase(db, "music_info", values);
    }

    /**
     * For each section music entry, looks up section_music rows by music_id alone, not by theme.
     * It inserts when none exist, or updates when ThemeDbAccessor.isAfterDate accepts the stored
     * lastupdate and the entry's lastUpdate. Entries that fail the date check keep their old row,
     * including its old music info id.
     */
    private static void writeSectionMusic(SQLiteDatabase db, ThemeTemplate themeTemplate,
            long musicInfoId) {

        for (SectionMusic sectionMusic : themeTemplate.sectionMusic) {
            String selection = "music_id = ?";
            String[] selectionArgs = { sectionMusic.musicId };

            // Check if there are already data in the section_music table.
            Cursor cursor = db.query("section_music", null, selection,
                    selectionArgs, null, null, null);

            if (cursor != null) {
                int cursorCount = cursor.getCount();

                if (cursorCount > 0) {
                    cursor.moveToNext();

                    // For SectionMusic, we need to check if its LastUpdate is newer than
                    // the LastUpdate in the current database.
                    String currentLastUpdate =
                            cursor.getString(
                                    cursor.getColumnIndex("lastupdate"));

                    if (ThemeDbAccessor.isAfterDate(currentLastUpdate, sectionMusic.lastUpdate)) {
                        writeSectionMusic(db, sectionMusic, musicInfoId, Type.UPDATE);
                    }
                } else if (cursorCount == 0) {
                    writeSectionMusic(db, sectionMusic, musicInfoId, Type.INSERT);
                }
                cursor.close();
            }
        }
    }

    private static void writeSectionMusic(SQLiteDatabase db, SectionMusic sectionMusic,
            long musicInfoId, Type type) {
        // The row carries the musicInfoId from the insert just made; an update rewrites every row
        // with this music_id.
        ContentValues values =
                ThemeDbAccessor.sectionMusicContentValues(sectionMusic.musicId,
                        sectionMusic.url, sectionMusic.startPosition, sectionMusic.beforeSyncPeriod,
                        sectionMusic.durationMs, sectionMusic.lastUpdate, musicInfoId);

        if (type == Type.INSERT) {
            insertDatabase(db, "section_music", values);
        } else {
            String selection = "music_id = ?";
            String[] selectionArgs = { sectionMusic.musicId };
            updateDatabase(db, "section_music", values, selection, selectionArgs);

        }

    }

    /**
     * Only the template's first section is looked up, by section id and theme name, and its stored
     * lastupdate decides for the whole template: all sections are inserted, all are updated
     * against sectionLastUpdate, or none is written. The template must have at least one section,
     * since sections.get(0) throws IndexOutOfBoundsException on an empty list.
     */
    private static void writeSection(SQLiteDatabase db, ThemeTemplate themeTemplate, Context context) {

        // Checking if there is the first data of section in the section table.
        String selection =
                SectionColumns.SECTION_ID + " = ? AND " + SectionColumns.THEME_NAME + " = ?";
        String[] selectionArgs = { themeTemplate.sections.get(0).id, themeTemplate.themeName };
        Cursor cursor = db.query("section", null, selection, selectionArgs, null,
                null, null);

        if (cursor != null) {

            // For the section table, we need to check if its LastUpdate is newer than the LastUpdate in
            // the current database.
            int cursorCount = cursor.getCount();
            if (cursorCount > 0) {
                cursor.moveToNext();

                String currentLastUpdate =
                        cursor.getString(
                                cursor.getColumnIndex(SectionColumns.LASTUPDATE));

                if (ThemeDbAccessor.isAfterDate(currentLastUpdate, themeTemplate.sectionLastUpdate)) {
                    writeSection(db, themeTemplate, context, Type.UPDATE);
                }

            } else if (cursorCount == 0) {
                writeSection(db, themeTemplate, context, Type.INSERT);
            }
            cursor.close();
        }
    }

    /**
     * For each section, writes its content slots as a JSON array file under
     * files/themes/contentSlots, named by the section id alone, so sections with the same id in
     * different themes share one path. It then inserts or updates the section row that points at
     * that file. A slot whose toJson throws is logged and left out of the file.
     */
    private static void writeSection(SQLiteDatabase db, ThemeTemplate themeTemplate,
            Context context, Type type) {
        // Write data into the section table.
        for (Section section : themeTemplate.sections) {

            // Get ContentSlots path.
            String path =
                    context.getFilesDir() + "/themes/contentSlots/" + section.id + JSON_EXTENSION;
            JSONArray jarray = new JSONArray();
            for(ContentSlotTemplate contentSlot : section.contentSlots) {
                try {
                    jarray.put(contentSlot.toJson());
                } catch (JSONException e) {
                    Dog.e(" HLC", e);
                }
            }

            // Write ContentSlots data into JSON file.
            saveJsonFile(jarray, path);

            // Write parameters of section into the section table.
            ContentValues values =
                    ThemeDbAccessor.sectionContentValues(section.id,
                            section.musicId, path, themeTemplate.sectionLastUpdate, themeTemplate.themeName);

            // On UPDATE, a section not yet in the table matches no row and is not added, since
            // db.update only changes existing rows.
            if (type == Type.INSERT) {
                insertDatabase(db, "section", values);
            } else {
                String where =
                        SectionColumns.SECTION_ID + " = ? AND " + SectionColumns.THEME_NAME
                                + " = ?";
                String[] whereArgs = { section.id, themeTemplate.themeName };
                updateDatabase(db, "section", values, where, whereArgs);

            }
        }
    }

    /**
     * Insert record to db.
      * @param db - The database.
     * @param table - The table to insert the row into.
     * @param values - Map which contains the initial column values for the row.
     *
     * @return the row ID of the newly inserted row, or -1 if an error occurred.
     */
    private static long insertDatabase(SQLiteDatabase db, String table, ContentValues values) {
        // Passes null as nullColumnHack, so values must hold at least one column for SQLite to
        // accept the row.
        return db.insert(table, null, values);
    }


    /**
     * Update record in db.
     * @param db - The database.
     * @param table - the table to update in
     * @param values - a Map from column names to new column values, which may be null.
     * @param whereClause - The optional WHERE clause to apply when updating. Passing null will
     *            update all rows.
     * @param whereArgs - You may include ?s in the where clause, which will be replaced by the
     *            values from whereArgs. The values will be bound as Strings.
     *
     * @return number of rows affected
     */
    private static int updateDatabase(SQLiteDatabase db, String table, ContentValues values, String whereClause,
            String[] whereArgs) {
        // Returns the count of changed rows; the callers in this class ignore it.
        return db.update(table, values, whereClause, whereArgs);
    }


    private static void saveJsonFile(JSONArray json, String filepath) {
        // Writes json.toString(), the array without indentation, to filepath through
        // FileUtil.writeStringFile.
        FileUtil.writeStringFile(json.toString(), filepath);
    }

    /**
     * Tells the four-argument writePattern, writeSectionMusic and writeSection whether to insert a
     * new row or update the existing one.
     */
    private enum Type {
        INSERT,
        UPDATE;
    }

    /**
     * Cluster candidates per theme for updateDownloadMusicClusterCandidates. The constant name is
     * used as the theme_name value exactly as written, so it must match the stored theme name,
     * underscores included.
     */
    private enum DownloadMusicClusterCandidates {
        Kicky_Pop(new String[] {"MONTHLY", "WEEKLY", "RANDOM"}),
        Outshining(new String[] {"MONTHLY", "WEEKLY", "RANDOM"}),
        Repetition(new String[] {"MONTHLY", "WEEKLY", "RANDOM"}),
        Swingin_In_A_Sharp_Suit(new String[] {"WEEKLY", "RANDOM"}),
        Velvety_Resonance(new String[] {"MONTHLY", "WEEKLY", "RANDOM"}),
        Croon(new String[] {"YEARLY", "MONTHLY", "WEEKLY", "RANDOM"});
        final String[] candidates;
        DownloadMusicClusterCandidates(String[] candidates) {
            this.candidates = candidates;
        }
    }

    /**
     * Decoration candidates per theme for updateDownloadMusicDecorationCandidates, keyed the same
     * way by constant name.
     */
    private enum DownloadMusicDecorationCandidates {
        Kicky_Pop(new String[] {"DT_01", "DT_02", "DT_03", "DT_04", "DT_05", "DT_06", "DT_07", "DT_08", "DT_09", "DT_11"}),
        Outshining(new String[] {"DT_01", "DT_02", "DT_03", "DT_04", "DT_05", "DT_06", "DT_07", "DT_08", "DT_09", "DT_10", "DT_11"}),
        Repetition(new String[] {"DT_01", "DT_02", "DT_03", "DT_04", "DT_05", "DT_06", "DT_07", "DT_08", "DT_09", "DT_10", "DT_11"}),
        Swingin_In_A_Sharp_Suit(new String[] {"DT_01", "DT_02", "DT_03", "DT_04", "DT_06", "DT_07", "DT_08", "DT_09", "DT_11", "DT_12"}),
        Velvety_Resonance(new String[] {"DT_01", "DT_02", "DT_03", "DT_04", "DT_06", "DT_07", "DT_08", "DT_09", "DT_10"}),
        Croon(new String[] {"DT_01", "DT_02", "DT_03", "DT_04", "DT_05", "DT_06", "DT_07", "DT_08", "DT_09", "DT_10", "DT_11"});
        final String[] candidates;
        DownloadMusicDecorationCandidates(String[] candidates) {
            this.candidates = candidates;
        }
    }

    /**
     * Effect candidates per theme for updateDownloadMusicEffectCandidates, keyed by constant name.
     */
    private enum DownloadMusicEffectCandidates {
        Kicky_Pop(new String[] {"EXTREAM", "COTTON", "STREET"}),
        Outshining(new String[] {"HAPPY", "COTTON", "COMEDY", "CELEBRATION"}),
        Repetition(new String[] {"EXTREAM", "HAPPY", "COTTON", "CELEBRATION"}),
        Swingin_In_A_Sharp_Suit(new String[] {"COMEDY", "CELEBRATION", "BLEACH"}),
        Velvety_Resonance(new String[] {"HAPPY", "COTTON", "CELEBRATION"}),
        Croon(new String[] {"EXTREAM", "HAPPY", "COTTON", "COMEDY", "CELEBRATION"});
        final String[] candidates;
        DownloadMusicEffectCandidates(String[] candidates) {
            this.candidates = candidates;
        }
    }
}
