/*
 * Names of the SQLite tables for unfinished projects and their picked content.
 */
package com.velnenor.moviecreator.rmm.project.uncompleted;

public class TableName {
    public static final String UNCOMPLETED_PICKED_CONTENT = "uncompleted_picked_content";
    public static final String UNCOMPLETED_PROJECT = "uncompleted_project";
}
