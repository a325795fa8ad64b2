/*
 * Opens the single per-process highlight.db and builds or migrates its schema to version 16. Each
 * setupDatabaseForVersionN step moves the schema from version N-1 to N through the table-creator
 * objects held in fields. onUpgrade runs every step after the stored version, in ascending order.
 * A new database and a downgrade both run the whole chain from version 0, so creating and
 * upgrading share one path. Foreign keys are switched on for each connection before any of this
 * runs.
 */
package com.velnenor.moviecreator.rmm.project;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velnenor.moviecreator.rmm.project.uncompleted.UncompletedPickedContentDbTableCreator;
import com.velnenor.moviecreator.rmm.project.uncompleted.UncompletedProjectDbTableCreator;

import java.util.ArrayList;
import java.util.List;

class ProjectDbOpenHelper extends SQLiteOpenHelper {

    /**
     * Table names shared by this helper and the accessors in this package; contents is the table
     * PrivateContentsDbAccessor writes.
     */
    interface TableName {
        String PROJECTS = "projects";
        String INTERVALS = "intervals";
        String EFFECTS = "effects";
        String STATUS = "status";
        String INTERVAL_RELATIONSHIP = "interval_relationship";
        String UNCOMPLETED_PROJECT = "uncompleted_project";
        String UNCOMPLETED_PICKED_CONTENT = "uncompleted_picked_content";
        String CONTENTS = "contents";
        String EXPORTED_FILES = "exported_files";
    }

    /**
     * Raising this needs a matching setupDatabaseForVersionN step and branch in onUpgrade. Without
     * them, existing databases are marked with the new version without any change.
     */
    private static final int DATABASE_VERSION = 16;
    private static final String DATABASE_NAME = "highlight.db";
    /**
     * One instance per process, keeping the Context of whichever caller created it first.
     */
    private static ProjectDbOpenHelper sInstance;

    /**
     * One creator object per schema version that changed a table. Only the setup steps below call
     * them.
     */
    private ProjectDbTableCreator.V1 mProjectTableCreator = new ProjectDbTableCreator.V1();
    private ProjectDbTableCreator.V3 mProjectTableCreatorV3 = new ProjectDbTableCreator.V3();
    private ProjectDbTableCreator.V5 mProjectTableCreatorV5 = new ProjectDbTableCreator.V5();
    private ProjectDbTableCreator.V7 mProjectTableCreatorV7 = new ProjectDbTableCreator.V7();
    private ProjectDbTableCreator.V10 mProjectTableCreatorV10 = new ProjectDbTableCreator.V10();
    private ProjectDbTableCreator.V12 mProjectTableCreatorV12 = new ProjectDbTableCreator.V12();

    private ExportedFilesDbTableCreator.V15 mExportedFilesTableCreator =
            new ExportedFilesDbTableCreator.V15();

    private IntervalsDbTableCreator.V1 mIntervalsTableCreator
            = new IntervalsDbTableCreator.V1();
    private IntervalsDbTableCreator.V6 mIntervalsTableCreatorV6 =
            new IntervalsDbTableCreator.V6();
    private IntervalsDbTableCreator.V9 mIntervalsTableCreatorV9 =
            new IntervalsDbTableCreator.V9();
    private IntervalsDbTableCreator.V14 mIntervalsTableCreatorV14 =
            new IntervalsDbTableCreator.V14();
    private IntervalsDbTableCreator.V16
            mIntervalsTableCreatorV16 = new IntervalsDbTableCreator.V16();


    private PrivateContentsDbTableCreator.V1 mContentsDbTableCreator =
            new PrivateContentsDbTableCreator.V1();

    private EffectsDbTableCreator.V1 mEffectTableCreator = new EffectsDbTableCreator.V1();
    private EffectsDbTableCreator.V13 mEffectTableCreatorV13 = new EffectsDbTableCreator.V13();
    private StatusDbTableCreator.V2 mStatusTableCreator = new StatusDbTableCreator.V2();
    private IntervalRelationshipDbTableCreator.V1 mIntervalRelationshipTableCreator =
            new IntervalRelationshipDbTableCreator.V1();

    private UncompletedProjectDbTableCreator.V4 mUncompletedProjectTableCreatorV4 =
            new UncompletedProjectDbTableCreator.V4();
    private UncompletedPickedContentDbTableCreator.V4 mUncompletedPickedContentDbTableCreatorV4 =
            new UncompletedPickedContentDbTableCreator.V4();
    private UncompletedPickedContentDbTableCreator.V6 mUncompletedPickedContentDbTableCreatorV6 =
            new UncompletedPickedContentDbTableCreator.V6();

    /**
     * Synchronized so that two threads calling for the first time at once cannot build two helpers
     * over the same file.
     */
    static synchronized ProjectDbOpenHelper getInstance(Context context) {
        if(sInstance == null) {
            sInstance = new ProjectDbOpenHelper(context);
        }
        return sInstance;
    }

    private ProjectDbOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Passing 0 as the old version runs every step from 1 to 16, so a fresh install ends with
        // the same schema as an upgraded one.
        onUpgrade(db, 0, DATABASE_VERSION);
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);

        // SQLite leaves foreign keys off for each connection. onConfigure runs on each open before
        // onCreate or onUpgrade, so the constraints also hold during migration.
        db.setForeignKeyConstraintsEnabled(true);
    }

    /**
     * newVersion is not consulted, and steps are chosen from oldVersion alone: oldVersion 13 runs
     * steps 14, 15 and 16 in that order. Each check uses <=, so every later step runs too. Order
     * matters: step 8, for instance, reads the intervals table that step 1 creates.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == 0) {
            setupDatabaseForVersion1(db);
        }
        if (oldVersion <= 1) {
            setupDatabaseForVersion2(db);
        }
        if (oldVersion <= 2) {
            setupDatabaseForVersion3(db);
        }
        if (oldVersion <= 3) {
            setupDatabaseForVersion4(db);
        }
        if (oldVersion <= 4) {
            setupDatabaseForVersion5(db);
        }
        if (oldVersion <= 5) {
            setupDatabaseForVersion6(db);
        }
        if (oldVersion <= 6) {
            setupDatabaseForVersion7(db);
        }
        if (oldVersion <= 7) {
            setupDatabaseForVersion8(db);
        }
        if (oldVersion <= 8) {
            setupDatabaseForVersion9(db);
        }
        if (oldVersion <= 9) {
            setupDatabaseForVersion10(db);
        }
        if (oldVersion <= 10) {
            setupDatabaseForVersion11(db);
        }
        if (oldVersion <= 11) {
            setupDatabaseForVersion12(db);
        }
        if (oldVersion <= 12) {
            setupDatabaseForVersion13(db);
        }
        if (oldVersion <= 13) {
            setupDatabaseForVersion14(db);
        }
        if (oldVersion <= 14) {
            setupDatabaseForVersion15(db);
        }
        if (oldVersion <= 15) {
            setupDatabaseForVersion16(db);
        }
    }

    /**
     * Any downgrade replays every step from version 1 against the existing file rather than
     * dropping it, and the database is then recorded at the current version.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, 0, DATABASE_VERSION);
    }

    /**
     * Creates the base tables; the projects and intervals creators also add their triggers in this
     * same step.
     */
    private void setupDatabaseForVersion1(SQLiteDatabase db) {
        mProjectTableCreator.createProjectsTable(db);
        mProjectTableCreator.createProjectDeletedTrigger(db);
        mIntervalsTableCreator.createIntervalTable(db);
        mIntervalsTableCreator.createIntervalTrigger(db);
        mEffectTableCreator.createEffectsTable(db);
    }

    private void setupDatabaseForVersion2(SQLiteDatabase db) {
        mStatusTableCreator.createEffectsTable(db);
    }

    private void setupDatabaseForVersion3(SQLiteDatabase db) {
        mProjectTableCreatorV3.updateTable(db);
    }

    private void setupDatabaseForVersion4(SQLiteDatabase db) {
        mUncompletedProjectTableCreatorV4.createUncompletedProjectTable(db);
        mUncompletedProjectTableCreatorV4.createUncompletedProjectDeletedTrigger(db);
        mUncompletedPickedContentDbTableCreatorV4.createUncompletedPickedContentTable(db);
    }

    private void setupDatabaseForVersion5(SQLiteDatabase db) {
        mProjectTableCreatorV5.updateTable(db);
    }

    private void setupDatabaseForVersion6(SQLiteDatabase db) {
        mIntervalsTableCreatorV6.updateTable(db);
        mUncompletedPickedContentDbTableCreatorV6.updateTable(db);
    }

    private void setupDatabaseForVersion7(SQLiteDatabase db) {
        mProjectTableCreatorV7.updateTable(db);
    }

    /**
     * Also backfills start_time on intervals already stored, so intervals saved before this
     * version get a value.
     */
    private void setupDatabaseForVersion8(SQLiteDatabase db) {
        mIntervalRelationshipTableCreator.createIntervalRelationshipTable(db);
        addStartTimeToContentInterval(db);
    }

    private void setupDatabaseForVersion9(SQLiteDatabase db) {
        mIntervalsTableCreatorV9.updateTable(db);
    }

    private void setupDatabaseForVersion10(SQLiteDatabase db) {
        mProjectTableCreatorV10.updateTable(db);
    }

    /**
     * The contents table first appears here, and PrivateContentsDbAccessor depends on it.
     */
    private void setupDatabaseForVersion11(SQLiteDatabase db) {
        mContentsDbTableCreator.createContentsTable(db);
    }

    private void setupDatabaseForVersion12(SQLiteDatabase db) {
        mProjectTableCreatorV12.updateTable(db);
    }

    private void setupDatabaseForVersion13(SQLiteDatabase db) {
        mEffectTableCreatorV13.removeSlideEffect(db);
    }

    private void setupDatabaseForVersion14(SQLiteDatabase db) {
        mIntervalsTableCreatorV14.updateTable(db);
    }

    private void setupDatabaseForVersion15(SQLiteDatabase db) {
        mExportedFilesTableCreator.createExportedFilesTable(db);
    }

    private void setupDatabaseForVersion16(SQLiteDatabase db) {
        mIntervalsTableCreatorV16.updateTable(db);
    }

    /**
     * Collects all project ids and closes that cursor before any update. For each project it walks
     * the intervals by interval_index and stores in start_time the running sum of the durations of
     * the PHOTO and VIDEO rows before it. Example: PHOTO 3000, a row of another type, then VIDEO
     * 5000 give start_time 0, untouched, and 3000. Rows of other types keep their start_time and
     * do not advance the sum.
     */
    private void addStartTimeToContentInterval(SQLiteDatabase db) {
        Cursor projectCursor = db.query(TableName.PROJECTS, new String[]{ProjectColumns._ID},
                null, null, null, null, null);
        List<Long> projectIdList = new ArrayList<>();
        if (projectCursor != null) {
            while (projectCursor.moveToNext()) {
                long projectId = projectCursor.getLong(projectCursor.getColumnIndex(
                        ProjectColumns._ID));
                projectIdList.add(projectId);
            }
            projectCursor.close();
        }

        for (long projectId : projectIdList) {
            Cursor cursor = db.query(TableName.INTERVALS,
                    new String[]{"_id", "interval_type", "duration"},
                    "project_id = " + projectId,
                    null, null, null, "interval_index ASC");
            if (cursor != null) {
                // The running start resets to 0 for each project, so timing never carries over
                // from one project to the next.
                int startTime = 0;
                while (cursor.moveToNext()) {
                    int colIdT = cursor
                            .getColumnIndex("interval_type");
                    int colId_ID = cursor
                            .getColumnIndex("_id");
                    int type = cursor.getInt(colIdT);
                    long id = cursor.getLong(colId_ID);
                    // getType turns the stored int into the interval enum, and only PHOTO and
                    // VIDEO take part in the sum.
                    switch (ProjectIntervalColumns.ProjectIntervalType.getType(type)) {
                        case PHOTO:
                        case VIDEO:
                            ContentValues value = new ContentValues();
                            // The stored value is the start before this row's duration is added.
                            value.put("start_time", startTime);
                            int duration = cursor
                                    .getInt(cursor
                                            .getColumnIndex("duration"));
                            startTime += duration;
                            db.update(TableName.INTERVALS, value,
                                    "_id = " + id, null);
                            break;
                        default:
                            break;
                    }
                }
                cursor.close();
            }
        }
    }
}
