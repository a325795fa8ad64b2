package com.velnenor.moviecreator.rmm.project;

/**
 * The columns to retrieve information about exported files table.
 */
public interface ExportedFilesColumns {
    String EXPORTED_FILE_URI = "exported_file_uri";
    String EXPORTED_FILE_HASH = "exported_file_hash";
    /**
     * Holds ScreenSize.name(), e.g. "FHD". Together with PROJECT_ID it forms the primary key.
     */
    String EXPORTED_FILE_SCREEN_SIZE = "exported_file_screen_size";
    String PROJECT_ID = "project_id";
}
