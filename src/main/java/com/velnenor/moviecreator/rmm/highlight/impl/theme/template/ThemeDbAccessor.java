/*
 * Stores and reads theme template data in a local SQLite database through ThemeDbOpenHelper. The
 * data covers themes, per-theme effect, decoration and cluster candidates, a pattern path per
 * theme, music info, section music, sections and incomplete music records. Writers follow one of
 * three shapes: query then update-or-insert for keyed rows, insert only when a name pair is
 * absent, or update first and insert when no row changed. The updateCheckOf methods compare a
 * stored lastupdate string with the server's through isAfterDate, so a caller can decide whether
 * to fetch again before writing. Each query method opens its own readable handle and closes it
 * before returning, and the private insert, update and delete helpers open a separate writable
 * handle for each single statement.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.theme.template;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.util.FileUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Stateless helper: every member is static and the only field is a constant, so each call builds
 * its own ThemeDbOpenHelper and handles and nothing is shared between calls.
 */
public class ThemeDbAccessor {

    /**
     * Format used by every lastupdate comparison in isAfterDate: year-month-day and hour:minute
     * joined by an underscore. Stored and server strings are therefore compared at minute
     * precision, and a string in any other shape fails to parse.
     */
    private final static String DATE_PATTERN = "yyyy-MM-dd_HH:mm";

    /**
     * Upserts the theme row keyed by theme_name with all three columns, so an update also
     * overwrites required_video_duration. The readable handle stays open while update or insert
     * runs on its own writable handle, and the cursor and handle are closed only afterwards.
     */
    static void writeToTheme(Context context, String themeName, String themeLastupdate, int requiredVideoDuration) {

        ContentValues contentValues = themeContentValues(themeName, themeLastupdate, requiredVideoDuration);
        SQLiteDatabase sqLiteDatabase = new ThemeDbOpenHelper(context).getReadableDatabase();
        String whereClause = "theme_name = ?";
        String[] whereArgs = new String[] {themeName};
        Cursor cursor = sqLiteDatabase.query("theme", null, whereClause, whereArgs, null, null, null);
        // A null cursor or zero rows means the theme is new and is inserted. One or more matching
        // rows are all updated by the same where clause.
        if (cursor != null && cursor.getCount() > 0) {
            update(context, "theme", contentValues, whereClause, whereArgs);
        } else {
            insert(context, "theme", contentValues);
        }
        if (cursor != null) {
            cursor.close();
        }

        sqLiteDatabase.close();
    }

    /**
     * Upsert keyed by theme_name, leaving required_video_duration as it is.
     */
    static void writeToTheme(Context context, String themeName, String themeLastupdate) {
        // The two-column values leave out required_video_duration, which is why an update here
        // keeps the stored duration.
        ContentValues contentValues = themeContentValues(themeName, themeLastupdate);
        // update returns the number of rows changed, so 0 means no row has this theme_name and a
        // new row is inserted. Unlike the three-argument form, no read query runs first.
        if (update(context, "theme", contentValues, "theme_name = ?", new String[] {themeName})
                == 0) {
            insert(context, "theme", contentValues);
        }
    }

    /**
     * Check of the update from last time.
     *
     * @param themeName     name
     * @param themeLastupdate lastupdate of server
     * @return true：updated, false：not updated or error
     */
    static boolean updateCheckOfTheme(Context context, String themeName, String themeLastupdate) {

        SQLiteDatabase sqLiteDatabase = new ThemeDbOpenHelper(context).getReadableDatabase();
        String whereClause = "theme_name = ?";
        String[] whereArgs = new String[] {themeName};
        Cursor cursor = sqLiteDatabase.query("theme", null, whereClause, whereArgs, null, null, null);
        // Stays false only when the cursor is null, which is reported as not updated.
        boolean isUpdated = false;
        if (cursor != null) {
            int cnt = cursor.getCount();
            // With a stored row, only the first row's theme_lastupdate is compared, and the result
            // is true when the server value is a later minute. No stored row counts as updated, so
            // the caller fetches a theme it has never saved.
            if (cnt > 0) {
                cursor.moveToNext();
                String localLastupdate = cursor.getString(cursor.getColumnIndex("theme_lastupdate"));
                isUpdated = isAfterDate(localLastupdate, themeLastupdate);
            } else if (cnt == 0) {
                isUpdated = true;
            }
            cursor.close();
        }

        sqLiteDatabase.close();
        return isUpdated;
    }

    /**
     * Get thema name list.
     *
     * @return thema name list
     */
    public static List<String> getThemeNameList(Context context) {
        SQLiteDatabase sqLiteDatabase = new ThemeDbOpenHelper(context).getReadableDatabase();

        List<String> themeList = new ArrayList<>();

        // No selection, so this returns theme_name of every row in query order with duplicates
        // kept. An empty table or a null cursor gives an empty list, never null.
        Cursor cursor = sqLiteDatabase.query("theme", null, null, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String themeName = cursor.getString(cursor.getColumnIndex("theme_name"));
                themeList.add(themeName);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        sqLiteDatabase.close();

        return themeList;
    }

    /**
     * Returns required_video_duration of the first row whose theme_name matches, or 0 when none
     * does. A stored 0 and a missing theme both yield 0.
     */
    public static int getRequiredVideoDurationByThemeName(Context context, String themeName) {

        int requiredVideoDuration = 0;
        SQLiteDatabase sqLiteDatabase = new ThemeDbOpenHelper(context).getReadableDatabase();
        String whereClause = "theme_name = ?";
        String[] whereArgs = new String[] {themeName};
        Cursor cursor = sqLiteDatabase.query("theme", null, whereClause, whereArgs, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                requiredVideoDuration = cursor.getInt(cursor.getColumnIndex(
                        "required_video_duration"));
            }
            cursor.close();
        }

        sqLiteDatabase.close();
        return requiredVideoDuration;
    }

    /**
     * Delete all of theme data.
     */
    static void deleteAllTheme(Context context) {
        // A null where clause makes SQLiteDatabase.delete remove every row of the table. The same
        // holds for each deleteAll method below.
        delete(context, "theme", null, null);
    }

    /**
     * Two-column values used by the upsert that leaves required_video_duration untouched.
     */
    static ContentValues themeContentValues(String themeName, String themeLastupdate) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("theme_name", themeName);
        contentValues.put("theme_lastupdate", themeLastupdate);
        return contentValues;
    }

    /**
     * Three-column values for the upsert that also sets required_video_duration.
     */
    static ContentValues themeContentValues(String themeName, String themeLastupdate, int requiredVideoDuration) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("theme_name", themeName);
        contentValues.put("theme_lastupdate", themeLastupdate);
        contentValues.put("required_video_duration", requiredVideoDuration);
        return contentValues;
    }

    /**
     * Adds the effect/theme pair only when that exact pair is absent, so repeated calls with the
     * same names store one row. An existing pair is left as it is, because the row has no other
     * columns to refresh.
     */
    static void writeToEffectCandidate(Context context, String effectName, String themeName) {

        ContentValues contentValues = effectCandidateContentValues(effectName, themeName);
        SQLiteDatabase readableDatabase = new ThemeDbOpenHelper(context).getReadableDatabase();
        Cursor cursor = readableDatabase.query("effect_candidates", null, "effect_name = ? AND theme_name = ?", new String[]{effectName, themeName}, null, null, null);
        // A null cursor is treated like an empty result and leads to an insert.
        if (cursor == null || cursor.getCount() <= 0) {
            insert(context, "effect_candidates", contentValues);
        }
        if (cursor != null) {
            cursor.close();
        }
        readableDatabase.close();
    }

    /**
     * Returns effect_name of every row for the theme in query order. A theme with no candidates
     * gives an empty list.
     */
    static List<String> readFromEffectCandidateByThemeName(Context context, String themeName) {

        List<String> effectList = new ArrayList<>();

        SQLiteDatabase sqLiteDatabase = new ThemeDbOpenHelper(context).getReadableDatabase();
        Cursor cursor = sqLiteDatabase.query("effect_candidates", null, "theme_name = ?",
                new String[]{themeName}, null, null, null);

        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String effectName = cursor.getString(cursor.getColumnIndex("effect_name"));
                effectList.add(effectName);
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        sqLiteDatabase.close();

        return effectList;
    }

    /**
     * Clears the candidates of all themes. deleteEffectCandidateByThemeName limits this to one
     * theme.
     */
    static void deleteAllEffectCandidate(Context context) {
        delete(context, "effect_candidates", null, null);
    }

    static ContentValues effectCandidateContentValues(String effectName, String themeName) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("effect_name", effectName);
        contentValues.put("theme_name", themeName);
        return contentValues;
    }

    /**
     * Same insert-if-absent rule as writeToEffectCandidate, keyed by the decoration/theme pair.
     */
    static void writeToDecorationCandidate(Context context, String decorationName, String themeName) {

        ContentValues values = decorationCandidateContentValues(decorationName, themeName);
        SQLiteDatabase readableDatabase = new ThemeDbOpenHelper(context).getReadableDatabase();
        Cursor cursor = readableDatabase.query("decoration_candidates", null, "decoration_name = ? AND theme_name = ?", new String[]{decorationName, themeName}, null, null, null);
        if (cursor == null || cursor.getCount() <= 0) {
            insert(context, "decoration_candidates", values);
        }
        if (cursor != null) {
            cursor.close();
        }
        readableDatabase.close();
    }

    /**
     * Returns decoration names of the theme in query order, or an empty list when there are none.
     */
    static List<String> readFromDecorationCandidateByThemeName(Context context, String themeName) {

        List<String> decorationList = new ArrayList<>();

        SQLiteDatabase sqLiteDatabase = new ThemeDbOpenHelper(context).getReadableDatabase();
        Cursor cursor = sqLiteDatabase.query("decoration_candidates", null, "theme_name = ?",
                new String[]{themeName}, null, null, null);

        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String decorationName = cursor.getString(cursor.getColumnIndex("decoration_name"));
                decorationList.add(decorationName);
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        sqLiteDatabase.close();

        return decorationList;
    }

    static void deleteAllDecorationCandidate(Context context) {
        delete(context, "decoration_candidates", null, null);
    }

    static ContentValues decorationCandidateContentValues(String decorationName, String themeName) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("decoration_name", decorationName);
        contentValues.put("theme_name", themeName);
        return contentValues;
    }

    /**
     * Keeps one pattern row per theme: the key is theme_name alone, so a second call for the same
     * theme overwrites pattern_path and lastupdate instead of adding a row.
     */
    static void writeToPattern(Context context, String pattern, String themeName, String lastupdate) {

        ContentValues values = patternContentValues(pattern, themeName, lastupdate);
        SQLiteDatabase readableDatabase = new ThemeDbOpenHelper(context).getReadableDatabase();
        String whereClause = "theme_name = ?";
        String[] whereArgs = new String[] {themeName};
        Cursor cursor = readableDatabase.query(
                "pattern", null, whereClause, whereArgs, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            update(context, "pattern", values, whereClause, whereArgs);
        } else {
            insert(context, "pattern", values);
        }
        if (cursor != null) {
            cursor.close();
        }
        readableDatabase.close();
    }

    /**
     * Returns pattern_path of the first matching row, or an empty string when the theme has no
     * pattern row.
     */
    static String readFromPatternByThemeName(Context context, String themeName) {

        String pattern = "";

        SQLiteDatabase sqLiteDatabase = new ThemeDbOpenHelper(context).getReadableDatabase();
        Cursor cursor = sqLiteDatabase.query("pattern", null, "theme_name = ?",
                new String[]{themeName}, null, null, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToNext();
            pattern = cursor.getString(cursor.getColumnIndex("pattern_path"));
        }

        if (cursor != null) {
            cursor.close();
        }

        sqLiteDatabase.close();

        return pattern;
    }

    /**
     * Delete all of pattern data.
     */
    static void deleteAllPattern(Context context) {
        delete(context, "pattern", null, null);
    }

    /**
     * The pattern argument is stored in the pattern_path column, which readFromPatternByThemeName
     * and its cursor read back.
     */
    static ContentValues patternContentValues(String pattern, String themeName, String lastupdate) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("pattern_path", pattern);
        contentValues.put("theme_name", themeName);
        contentValues.put("lastupdate", lastupdate);
        return contentValues;
    }

    /**
     * Write to cluster_candidates.
     *
     * @param clusterId
     * @param themeId
     */
    static void writeToClusterCandidate(Context context, String clusterId, String themeId) {

        // Insert-if-absent on the cluster_name/theme_name pair. The clusterId and themeId
        // arguments fill those two name columns.
        ContentValues values = clusterCandidateContentValues(clusterId, themeId);
        SQLiteDatabase readableDatabase = new ThemeDbOpenHelper(context).getReadableDatabase();
        String whereClause = "cluster_name = ? AND theme_name = ?";
        String[] whereArgs = new String[]{clusterId, themeId};
        Cursor cursor = readableDatabase.query("cluster_candidates", null,
                whereClause, whereArgs, null, null, null);
        if (cursor == null || cursor.getCount() <= 0) {
            insert(context, "cluster_candidates", values);
        }
        if (cursor != null) {
            cursor.close();
        }
        readableDatabase.close();
    }

    /**
     * Read from cluster_candidates by theme_name.
     *
     * @param themeId
     * @return List of cluster name
     */
    public static List<String> readFromClusterCandidateById(Context context, String themeId) {

        List<String> clusterList = new ArrayList<>();

        SQLiteDatabase sqLiteDatabase = new ThemeDbOpenHelper(context).getReadableDatabase();
        // Although the parameter is called themeId, the filter is on theme_name, and the
        // cluster_name of each matching row is returned in query order.
        Cursor cursor = sqLiteDatabase.query("cluster_candidates", null, "theme_name = ?",
                new String[]{themeId}, null, null, null);

        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex("cluster_name"));
                clusterList.add(id);
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        sqLiteDatabase.close();

        return clusterList;
    }

    /**
     * Read from table cluster_candidates.
     *
     * @param clusterName cluster name to search
     * @return theme names of the cluster candidates matching clusterName
     */
    static List<String> getThemeNameByClusterName(Context context, String clusterName) {
        List<String> themeList = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = new ThemeDbOpenHelper(context).getReadableDatabase();
        String selection = "cluster_name = ?";
        String[] selectionArgs = new String[]{clusterName};
        // Reverse lookup of readFromClusterCandidateById: collects theme_name from every row that
        // lists this cluster, or returns an empty list when none do.
        Cursor cursor = sqLiteDatabase.query("cluster_candidates", null, selection, selectionArgs, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                themeList.add(cursor.getString(cursor.getColumnIndex("theme_name")));
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        sqLiteDatabase.close();
        return themeList;
    }

    /**
     * Delete all of cluster_candidates data.
     */
    static void deleteAllClusterCandidate(Context context) {
        // Removes all rows of every theme. deleteClusterCandidateByThemeName removes a single
        // theme's rows.
        delete(context, "cluster_candidates", null, null);
    }

    static ContentValues clusterCandidateContentValues(String clusterId, String themeId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("cluster_name", clusterId);
        contentValues.put("theme_name", themeId);
        return contentValues;
    }

    /**
     * Write musicinfo.
     *
     * @param musicinfo
     * @param id         id
     * @return id
     */
    static long writeToMusicInfo(Context context, MusicInfo musicinfo, long id) {

        // Keyed by the numeric row id, not by a name. When a row with this _id exists it is
        // updated and the same id is returned. Otherwise insert assigns a new row id, which
        // replaces the argument. For example, passing 7 with no row 7 stored returns whatever id
        // SQLite gives the new row, so callers must keep the returned value.
        ContentValues values = musicInfoContentValues(
                musicinfo.title,
                musicinfo.artist,
                musicinfo.bpm,
                musicinfo.extraTime,
                musicinfo.fadeoutLength,
                musicinfo.lastUpdate
        );
        SQLiteDatabase sqLiteDatabase = new ThemeDbOpenHelper(context).getReadableDatabase();
        String whereClause = "_id = ?";
        String[] whereArgs = new String[] {String.valueOf(id)};
        Cursor cursor = sqLiteDatabase.query(
                "music_info", null, whereClause, whereArgs, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            update(context, "music_info", values, whereClause, whereArgs);
        } else {
            // insert returns -1 when SQLite rejects the row, and that -1 is then returned to the
            // caller.
            id = insert(context, "music_info", values);
        }
        if (cursor != null) {
            cursor.close();
        }

        sqLiteDatabase.close();
        return id;

    }

    /**
     * Read from musicinfo by id.
     *
     * @param id
     * @return music information
     */
    public static MusicInfo readFromMusicInfoById(Context context, long id) {

        // Stays null when no row has this id.
        MusicInfo musicInfo = null;

        SQLiteDatabase sqLiteDatabase = new ThemeDbOpenHelper(context).getReadableDatabase();
        Cursor cursor = sqLiteDatabase.query("music_info", null, "_id = ?",
                new String[]{String.valueOf(id)}, null, null, null);

        if (cursor != null && cursor.getCount() > 0) {
            // Only the first matching row is read. Its six columns are read by the same names that
            // musicInfoContentValues writes.
            cursor.moveToNext();
            String title = cursor.getString(cursor.getColumnIndex("music_title"));
            String artist = cursor.getString(cursor.getColumnIndex("music_artist"));
            int bpm = cursor.getInt(cursor.getColumnIndex("bpm"));
            int extraTime = cursor.getInt(cursor.getColumnIndex("extra_time"));
            int fadeoutLength = cursor.getInt(cursor.getColumnIndex("fadeout_length"));
            String lastupdate = cursor.getString(cursor.getColumnIndex("lastupdate"));
            musicInfo = new MusicInfo(title, artist, bpm, extraTime, fadeoutLength, lastupdate);
        }

        if (cursor != null) {
            cursor.close();
        }

        sqLiteDatabase.close();

        return musicInfo;
    }

    /**
     * Check of the update from last time.
     *
     * @param id            id
     * @param lastupdate lastupdate of server
     * @return true：updated, false：not updated or error
     */
    static boolean updateCheckOfMusicInfo(Context context, long id, String lastupdate) {

        SQLiteDatabase sqLiteDatabase = new ThemeDbOpenHelper(context).getReadableDatabase();
        String whereClause = "_id = ?";
        String[] whereArgs = new String[] {String.valueOf(id)};
        Cursor cursor = sqLiteDatabase.query(
                "music_info", null, whereClause, whereArgs, null, null, null);
        // Same rule as updateCheckOfTheme, applied to the lastupdate column of the music_info row
        // with this _id: a missing row counts as updated, and a null cursor does not.
        boolean isUpdated = false;
        if (cursor != null) {
            int cnt = cursor.getCount();
            if (cnt > 0) {
                cursor.moveToNext();
                String localLastupdate = cursor.getString(cursor.getColumnIndex("lastupdate"));
                isUpdated = isAfterDate(localLastupdate, lastupdate);
            } else if (cnt == 0) {
                isUpdated = true;
            }
            cursor.close();
        }

        sqLiteDatabase.close();
        return isUpdated;
    }

    /**
     * Get the downloaded musics.
     *
     * @return the number of the musics downloaded
     */
    static int getDownloadedMusicCount(Context context) {

        int downloadedMusicCount = 0;

        // Only _id is fetched, because the count is all that is used. Every row of music_info
        // counts, whatever its contents.
        String[] columns = new String[]{"_id"};
        SQLiteDatabase sqLiteDatabase = new ThemeDbOpenHelper(context).getReadableDatabase();
        Cursor cursor = sqLiteDatabase.query("music_info", columns, null, null, null, null, null);
        // An empty table or a null cursor leaves the count at 0.
        if (cursor != null && cursor.getCount() > 0) {
            downloadedMusicCount = cursor.getCount();
        }
        if (cursor != null) {
            cursor.close();
        }
        sqLiteDatabase.close();

        return downloadedMusicCount;
    }

    /**
     * Delete all of musicinfo data.
     */
    static void deleteAllMusicInfo(Context context) {
        delete(context, "music_info", null, null);
    }

    static ContentValues musicInfoContentValues(String title,
                                                 String artist,
                                                 int bpm,
                                                 int extraTime,
                                                 int fadeoutLength,
                                                 String lastupdate) {
        // These column names must match the reads in readFromMusicInfoById. bpm, extra_time and
        // fadeout_length are stored as given, with no range check.
        ContentValues contentValues = new ContentValues();
        contentValues.put("music_title", title);
        contentValues.put("music_artist", artist);
        contentValues.put("bpm", bpm);
        contentValues.put("extra_time", extraTime);
        contentValues.put("fadeout_length", fadeoutLength);
        contentValues.put("lastupdate", lastupdate);
        return contentValues;
    }

    /**
     * Write sectionmusic.
     *
     * @param musicId
     * @param music_path
     * @param startPosition
     * @param beforeSyncPeriod
     * @param duration
     * @param lastupdate
     * @param music_info_id
     */
    static void writeToSectionMusic(Context context, String musicId, String music_path, int startPosition,
                                    int beforeSyncPeriod, int duration, String lastupdate, long music_info_id) {

        // Upsert keyed by music_id alone. music_info_id is stored as a long alongside the other
        // values.
        ContentValues values = sectionMusicContentValues(musicId, music_path, startPosition, beforeSyncPeriod,
                duration, lastupdate, music_info_id);
        SQLiteDatabase readableDatabase = new ThemeDbOpenHelper(context).getReadableDatabase();
        String whereClause = "music_id = ?";
        String[] whereArgs = new String[] {musicId};
        Cursor cursor = readableDatabase.query(
                "section_music", null, whereClause, whereArgs, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            update(context, "section_music", values, whereClause, whereArgs);
        } else {
            insert(context, "section_music", values);
        }
        if (cursor != null) {
            cursor.close();
        }
        readableDatabase.close();
    }

    /**
     * Read from sectionmusic by id.
     *
     * @param id
     * @return sectionmusic
     */
    public static SectionMusic readFromSectionMusicById(Context context, String id) {

        SectionMusic sectionmusic = null;

        SQLiteDatabase sqLiteDatabase = new ThemeDbOpenHelper(context).getReadableDatabase();
        Cursor cursor = sqLiteDatabase.query("section_music", null, "music_id = ?",
                new String[]{id}, null, null, null);

        if (cursor != null && cursor.getCount() > 0) {
            // Each matching row builds a new SectionMusic that replaces the previous one, so with
            // several rows for one music_id the last row read is returned. No row gives null.
            while (cursor.moveToNext()) {
                String music_path = cursor.getString(cursor.getColumnIndex("music_path"));
                int startPosition = cursor.getInt(cursor.getColumnIndex("startPosition"));
                int beforeSyncPeriod = cursor.getInt(cursor.getColumnIndex("beforeSyncPeriod"));
                int duration = cursor.getInt(cursor.getColumnIndex("duration"));
                String lastupdate = cursor.getString(cursor.getColumnIndex("lastupdate"));
                long music_info_id = cursor.getLong(cursor.getColumnIndex("music_info_id"));
                // The id argument is passed as the object's id instead of being read from the
                // cursor. The where clause guarantees the two match.
                sectionmusic = new SectionMusic(id, lastupdate, music_path,
                        startPosition, beforeSyncPeriod, duration, music_info_id);
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        sqLiteDatabase.close();

        return sectionmusic;
    }

    /**
     * Check of the update from last time.
     *
     * @param id            id
     * @param lastupdate lastupdate of server
     * @return true：updated, false：not updated or error
     */
    static boolean updateCheckOfSectionMusic(Context context, String id, String lastupdate) {
        SQLiteDatabase sqLiteDatabase = new ThemeDbOpenHelper(context).getReadableDatabase();
        // Same comparison and missing-row rule as updateCheckOfMusicInfo, keyed by the string
        // music_id.
        String whereClause = "music_id = ?";
        String[] whereArgs = new String[] {id};
        Cursor cursor = sqLiteDatabase.query(
                "section_music", null, whereClause, whereArgs, null, null, null);
        boolean isUpdated = false;
        if (cursor != null) {
            int cnt = cursor.getCount();
            if (cnt > 0) {
                cursor.moveToNext();
                String localLastupdate = cursor.getString(cursor.getColumnIndex("lastupdate"));
                isUpdated = isAfterDate(localLastupdate, lastupdate);
            } else if (cnt == 0) {
                isUpdated = true;
            }
            cursor.close();
        }
        sqLiteDatabase.close();
        return isUpdated;
    }

    /**
     * Delete all of sectionmusic data.
     */
    static void deleteAllSectionMusic(Context context) {
        delete(context, "section_music", null, null);
    }

    static ContentValues sectionMusicContentValues(String musicId, String music_path, int startPosition,
                                                   int beforeSyncPeriod, int duration, String lastupdate, long music_info_id) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("music_id", musicId);
        contentValues.put("music_path", music_path);
        // The camelCase column names startPosition and beforeSyncPeriod are read back by the same
        // spelling in readFromSectionMusicById.
        contentValues.put("startPosition", startPosition);
        contentValues.put("beforeSyncPeriod", beforeSyncPeriod);
        contentValues.put("duration", duration);
        contentValues.put("lastupdate", lastupdate);
        contentValues.put("music_info_id", music_info_id);
        return contentValues;
    }

    /**
     * Write section.
     *
     * @param sectionId
     * @param musicId
     * @param content_slots_path
     * @param lastupdate
     */
    static void writeToSection(Context context, String sectionId, String musicId, String content_slots_path,
                               String lastupdate, String themeName) {

        // A section is identified by theme_name and section_id together, so the same section_id
        // can exist under several themes as separate rows.
        ContentValues values = sectionContentValues(sectionId, musicId,
                content_slots_path, lastupdate, themeName);
        SQLiteDatabase readableDatabase = new ThemeDbOpenHelper(context).getReadableDatabase();
        String whereClause = "theme_name = ? AND section_id = ?";
        String[] whereArgs = new String[]{themeName, sectionId};
        Cursor cursor = readableDatabase.query("section", null,
                whereClause,
                whereArgs, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            update(context, "section", values, whereClause, whereArgs);
        } else {
            insert(context, "section", values);
        }
        if (cursor != null) {
            cursor.close();
        }
        readableDatabase.close();
    }

    /**
     * Read from section by theme name.
     *
     * @param themeId
     * @return sections of the theme
     */
    public static List<Section> readFromSectionByThemeName(Context context, String themeId) {

        List<Section> sectionList = new ArrayList<>();

        SQLiteDatabase sqLiteDatabase = new ThemeDbOpenHelper(context).getReadableDatabase();
        Cursor cursor = sqLiteDatabase.query("section", null, "theme_name = ?",
                new String[]{themeId}, null, null, null);

        // Each section row becomes one Section. Its slot templates are loaded from the file named
        // in content_slots_path, not from the database.
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String sectionId = cursor.getString(cursor.getColumnIndex("section_id"));
                String musicId = cursor.getString(cursor.getColumnIndex("music_id"));
                String contentSlotsPath = cursor.getString(cursor.getColumnIndex("content_slots_path"));
                List<ContentSlotTemplate> contentSlotTemplateList = new ArrayList<>();
                // A null or empty file content yields a Section with no slot templates instead of
                // skipping the section.
                String response = FileUtil.readStringFile(context, contentSlotsPath);
                if (response != null && !response.isEmpty()) {
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        int arrayLength = jsonArray.length();
                        for (int i = 0; i < arrayLength; i++) {
                            // Each array element is passed to ContentSlotTemplate.fromJson, and a
                            // null result drops only that element.
                            ContentSlotTemplate contentSlotTemplate = ContentSlotTemplate.fromJson(jsonArray.getJSONObject(i));
                            if (contentSlotTemplate != null) {
                                contentSlotTemplateList.add(contentSlotTemplate);
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed array is logged. Templates parsed before the failing element
                        // are kept, and the section is still added with them.
                        Dog.e(" HLC", e);
                    }
                }
                sectionList.add(new Section(sectionId, musicId, contentSlotTemplateList));
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        sqLiteDatabase.close();

        return sectionList;
    }

    /**
     * Check of the update from last time.
     *
     * @param sectionId          id
     * @param lastupdate of server
     * @return true：updated, false：not updated or error
     */
    static boolean updateCheckOfSection(Context context, String sectionId, String themeId, String lastupdate) {

        SQLiteDatabase sqLiteDatabase = new ThemeDbOpenHelper(context).getReadableDatabase();
        // Keyed by section_id and theme_name, in the same order as whereArgs. The comparison and
        // missing-row rule are those of updateCheckOfTheme.
        String whereClause = "section_id= ? AND theme_name = ?";
        String[] whereArgs = new String[]{sectionId, themeId};
        Cursor cursor = sqLiteDatabase.query(
                "section", null, whereClause, whereArgs, null, null, null);
        boolean isUpdated = false;
        if (cursor != null) {
            int cnt = cursor.getCount();
            if (cnt > 0) {
                cursor.moveToNext();
                String localLastupdate = cursor.getString(cursor.getColumnIndex("lastupdate"));
                isUpdated = isAfterDate(localLastupdate, lastupdate);
            } else if (cnt == 0) {
                isUpdated = true;
            }
            cursor.close();
        }

        sqLiteDatabase.close();
        return isUpdated;
    }

    /**
     * Delete all of section data.
     */
    static void deleteAllSection(Context context) {
        delete(context, "section", null, null);
    }

    static ContentValues sectionContentValues(String sectionId, String musicId,
                                              String contentSlotsPath, String lastUpdate, String themeName) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("section_id", sectionId);
        contentValues.put("music_id", musicId);
        contentValues.put("content_slots_path", contentSlotsPath);
        contentValues.put("lastupdate", lastUpdate);
        contentValues.put("theme_name", themeName);
        return contentValues;
    }

    static void deleteClusterCandidateByThemeName(Context context, String themeName) {
        // Removes one theme's cluster candidates and leaves other themes' rows in place.
        delete(context, "cluster_candidates", "theme_name = ?", new String[] {themeName});
    }

    static void deleteEffectCandidateByThemeName(Context context, String themeName) {
        delete(context, "effect_candidates", "theme_name = ?", new String[] {themeName});
    }

    static void deleteDecorationCandidateByThemeName(Context context, String themeName) {
        delete(context, "decoration_candidates", "theme_name = ?", new String[] {themeName});
    }

    /**
     * @return true when the server's patterns of the theme are newer than the stored ones, or
     *         none are stored.
     */
    static boolean updateCheckOfPattern(Context context, String themeName, String lastupdate) {
        SQLiteDatabase sqLiteDatabase = new ThemeDbOpenHelper(context).getReadableDatabase();
        Cursor cursor = sqLiteDatabase.query("pattern", new String[] {"lastupdate"},
                "theme_name = ?", new String[] {themeName}, null, null, null);
        // Starts true, so a theme with no stored pattern counts as updated. When rows exist, the
        // first row's lastupdate decides through isAfterDate.
        boolean isUpdated = true;
        if (cursor.moveToNext()) {
            // Column index 0 is lastupdate, because it is the only column requested.
            isUpdated = isAfterDate(cursor.getString(0), lastupdate);
        }
        cursor.close();
        sqLiteDatabase.close();
        return isUpdated;
    }

    /**
     * Records a downloaded music file that is not yet in its place (see deleteIncompleteMusic).
     */
    static void writeToIncompleteMusic(Context context, String musicId, String musicPath,
            String lastupdate) {
        // Inserts without a prior lookup. Two calls with the same musicId store two rows, and
        // deleteIncompleteMusic removes all of them at once.
        ContentValues values = new ContentValues();
        values.put(IncompleteMusicColumns.MUSIC_ID, musicId);
        values.put(IncompleteMusicColumns.MUSIC_PATH, musicPath);
        values.put(IncompleteMusicColumns.LASTUPDATE, lastupdate);
        insert(context, "incomplete_music", values);
    }

    static void deleteIncompleteMusic(Context context, String musicId) {
        // Deletes every incomplete_music row whose music id matches. A musicId with no row changes
        // nothing.
        delete(context, "incomplete_music", IncompleteMusicColumns.MUSIC_ID + " = ?",
                new String[] {musicId});
    }

    /**
     * Compare data.
     *
     * @param localDate
     * @param serverDate
     * @return boolean true：updated, false：not updated or error
     */
    static boolean isAfterDate(String localDate, String serverDate) {

        // A new SimpleDateFormat is built on each call, so no formatter state carries over between
        // calls.
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
        boolean isAfterDate = false;
        try {
            Date localDateVal = sdf.parse(localDate);
            Date serverDateVal = sdf.parse(serverDate);
            // True only when the server time is strictly later. A server time one minute after the
            // local one gives true, while the same minute or an earlier server time gives false.
            if (serverDateVal.after(localDateVal)) {
                isAfterDate = true;
            }
        } catch (ParseException e) {
            // Either string failing to parse is logged and treated as not updated, leaving the
            // result false.
            Dog.e(" HLC", e);
        }

        return isAfterDate;
    }

    private static long insert(Context context, String table, ContentValues contentValues) {
        // Each write opens its own helper and writable handle and closes it after one statement,
        // so successive writes are not grouped in a transaction.
        SQLiteDatabase writableDatabase = new ThemeDbOpenHelper(context).getWritableDatabase();
        // Returns the new row id, or -1 when the insert fails. writeToMusicInfo passes this value
        // on to its caller.
        long id = writableDatabase.insert(table, null, contentValues);
        writableDatabase.close();
        return id;
    }

    private static int update(Context context, String table, ContentValues contentValues, String whereClause, String[] whereArgs) {
        SQLiteDatabase writableDatabase = new ThemeDbOpenHelper(context).getWritableDatabase();
        // Returns the number of rows changed. The two-argument writeToTheme uses this count to
        // decide whether to insert.
        int count = writableDatabase.update(table, contentValues, whereClause, whereArgs);
        writableDatabase.close();
        return count;
    }

    private static int delete(Context context, String table, String whereClause, String[] whereArgs) {
        SQLiteDatabase writableDatabase = new ThemeDbOpenHelper(context).getWritableDatabase();
        // Returns the number of rows removed. Every caller in this class ignores the count.
        int count = writableDatabase.delete(table, whereClause, whereArgs);
        writableDatabase.close();
        return count;
    }

}
