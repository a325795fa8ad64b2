/*
 * Translates project content URIs into integer codes and then into table names for
 * ProjectProvider. The constructor registers every path pattern once on a UriMatcher; targetTable,
 * includeId and isProjectUrl each re-run the match on the given URI. includeId tells the provider
 * whether the last path segment is a row id to filter on, and isProjectUrl decides whether a
 * delete must also clean thumbnail files.
 */
package com.velnenor.moviecreator.rmm.project;

import android.content.UriMatcher;
import android.net.Uri;

import com.velnenor.moviecreator.rmm.logdog.Dog;

/**
 * Helper class to parse uri.
 */
public class ProjectProviderUriMatcher {

    private static final String AUTHORITY = "com.velnenor.moviecreator.rmm.highlight.provider";
    private final UriMatcher mUriMatcher;

    /**
     * Codes come in pairs where the row-id form is the collection code plus one, e.g. INTERVALS 10
     * and INTERVALS_ID 11; EXPORTED_FILES has no id form.
     */
    public interface UriType {
        int PROJECTS = 0;
        int PROJECTS_ID = 1;
        int INTERVALS = 10;
        int INTERVALS_ID = 11;
        int EFFECTS = 20;
        int EFFECTS_ID = 21;
        int STATUS = 30;
        int STATUS_ID = 31;
        int UNCOMPLETED_PRO = 40;
        int UNCOMPLETED_PRO_ID = 41;
        int UNCOMPLETED_PICKED_CONTENT = 45;
        int UNCOMPLETED_PICKED_CONTENT_ID = 46;
        int INTERVAL_RELATIONSHIP = 50;
        int INTERVAL_RELATIONSHIP_ID = 51;
        int EXPORTED_FILES = 60;
    }

    public ProjectProviderUriMatcher() {
        // With NO_MATCH as the root code, an unregistered URI makes match return -1, which
        // targetTable turns into null and includeId into false.
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mUriMatcher.addURI(AUTHORITY, "projects", UriType.PROJECTS);
        mUriMatcher.addURI(AUTHORITY, "projects" + "/#", UriType.PROJECTS_ID);

        // Intervals are reachable both nested under a project and at top level, and both forms
        // share one code so the provider treats them alike; "#" matches digits only, so
        // .../projects/abc/intervals does not match.
        mUriMatcher.addURI(AUTHORITY, "projects" + "/#/intervals",
                UriType.INTERVALS);
        mUriMatcher.addURI(AUTHORITY, "intervals", UriType.INTERVALS);
        mUriMatcher.addURI(AUTHORITY, "projects" + "/#/intervals/#",
                UriType.INTERVALS_ID);
        mUriMatcher.addURI(AUTHORITY, "intervals" + "/#", UriType.INTERVALS_ID);

        // Effects are registered only nested under a project and an interval, as built by
        // ProjectProvider.getEffectUri.
        mUriMatcher.addURI(AUTHORITY, "projects" + "/#/intervals/#/effects",
                UriType.EFFECTS);
        mUriMatcher.addURI(AUTHORITY, "projects" + "/#/intervals/#/effects/#",
                UriType.EFFECTS_ID);

        mUriMatcher.addURI(AUTHORITY, "status", UriType.STATUS);
        mUriMatcher.addURI(AUTHORITY, "status" + "/#", UriType.STATUS_ID);

        mUriMatcher.addURI(AUTHORITY, "uncompleted_project", UriType.UNCOMPLETED_PRO);
        mUriMatcher.addURI(AUTHORITY, "uncompleted_project" + "/#",
                UriType.UNCOMPLETED_PRO_ID);

        mUriMatcher.addURI(AUTHORITY, "uncompleted_project" + "/#" + "/" +
                "uncompleted_picked_content", UriType.UNCOMPLETED_PICKED_CONTENT);
        mUriMatcher.addURI(AUTHORITY, "uncompleted_project" + "/#" + "/" +
                "uncompleted_picked_content" + "/#",
                UriType.UNCOMPLETED_PICKED_CONTENT_ID);

        mUriMatcher.addURI(AUTHORITY, "interval_relationship",
                UriType.INTERVAL_RELATIONSHIP);
        mUriMatcher.addURI(AUTHORITY, "interval_relationship" + "/#",
                UriType.INTERVAL_RELATIONSHIP_ID);

        mUriMatcher.addURI(AUTHORITY, "exported_files", UriType.EXPORTED_FILES);
    }

    public int match(Uri uri) {
        return mUriMatcher.match(uri);
    }

    String targetTable(Uri uri) {
        String table;

        // A collection code and its id code map to the same table; the id only changes the
        // selection, which the provider decides through includeId.
        switch (match(uri)) {
            case UriType.PROJECTS:
            case UriType.PROJECTS_ID:
                table = "projects";
                break;
            case UriType.INTERVALS:
            case UriType.INTERVALS_ID:
                table = "intervals";
                break;
            case UriType.EFFECTS:
            case UriType.EFFECTS_ID:
                table = "effects";
                break;
            case UriType.STATUS:
            case UriType.STATUS_ID:
                table = "status";
                break;
            case UriType.UNCOMPLETED_PRO:
            case UriType.UNCOMPLETED_PRO_ID:
                table = "uncompleted_project";
                break;
            case UriType.UNCOMPLETED_PICKED_CONTENT:
            case UriType.UNCOMPLETED_PICKED_CONTENT_ID:
                table = "uncompleted_picked_content";
                break;
            case UriType.INTERVAL_RELATIONSHIP:
            case UriType.INTERVAL_RELATIONSHIP_ID:
                table = "interval_relationship";
                break;
            case UriType.EXPORTED_FILES:
                table = "exported_files";
                break;
            default:
                table = null;
                Dog.w(" PRJ").arg("uri", uri).msg("Unsupported uri.").pet();
        }

        return table;
    }

    /**
     * True only for the id forms, e.g. .../status/2 is true while .../status and exported_files
     * are false and logged at verbose level.
     */
    boolean includeId(Uri uri) {
        boolean result = true;
        switch (match(uri)) {
            case UriType.PROJECTS_ID:
            case UriType.INTERVALS_ID:
            case UriType.EFFECTS_ID:
            case UriType.UNCOMPLETED_PRO_ID:
            case UriType.UNCOMPLETED_PICKED_CONTENT_ID:
            case UriType.INTERVAL_RELATIONSHIP_ID:
            case UriType.STATUS_ID:
                result = true;
                break;
            default:
                result = false;
                Dog.v(" PRJ").arg("uri", uri).msg("Uri does not include id.")
                        .pet();
        }
        return result;
    }

    /**
     * Check Matching URI is project related URI.
     *
     * @param uri URI
     * @return Matching uri is project related uri or not.
     */
    boolean isProjectUrl(Uri uri) {
        return match(uri) == UriType.PROJECTS || match(uri) == UriType.PROJECTS_ID;
    }
}
