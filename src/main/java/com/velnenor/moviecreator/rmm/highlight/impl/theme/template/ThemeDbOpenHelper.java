/*
 * Manages the SQLite file that holds theme data. On first creation it builds every table and then
 * replays each upgrade step from version 0, so new and upgraded installs end up with the same
 * schema and preset content. onUpgrade runs, in ascending order, each version step whose number is
 * above the stored version. Preset rows are written by PresetThemeInsertor, which is given the
 * Context kept from the constructor.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.theme.template;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velnenor.moviecreator.rmm.logdog.Dog;

class ThemeDbOpenHelper extends SQLiteOpenHelper {

    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade with the stored value as
     * oldVersion, so a new step gated on the new number has to be added there as well.
     */
    private static final int DATABASE_VERSION = 13;
    private static final String DATABASE_NAME = "theme.db";
    private ThemeDbTableCreator.V1 mThemeTableCreator = new ThemeDbTableCreator.V1();
    private EffectCandidateDbTableCreator.V1 mEffectCandidateDbTableCreator
        = new EffectCandidateDbTableCreator.V1();
    private DecorationCandidateDbTableCreator.V1 mDecorationCandidateDbTableCreator
        = new DecorationCandidateDbTableCreator.V1();
    private ClusterCandidateDbTableCreator.V1 mClusterCandidateDbTableCreator
        = new ClusterCandidateDbTableCreator.V1();
    private MusicInfoDbTableCreator.V1 mMusicInfoTableCreator = new MusicInfoDbTableCreator.V1();
    private SectionDbTableCreator.V1 mSectionTableCreator = new SectionDbTableCreator.V1();
    private IncompleteMusicDBTableCreator.V1 mIncompleteMusicTableCreator
        = new IncompleteMusicDBTableCreator.V1();
    private PatternDBTableCreator.V1 mPatternDBTableCreator = new PatternDBTableCreator.V1();
    private SectionMusicDBTableCreator.V1 mSectionMusicDBTableCreator
        = new SectionMusicDBTableCreator.V1();
    /**
     * Passed to PresetThemeInsertor by the version 1 to 6 and 13 steps, and not used anywhere else
     * in this class.
     */
    private Context mContext;

    /**
     * THEME names the table that ThemeDbTableCreator creates and alters.
     */
    interface TableName {
        String THEME = "theme";
        String EFFECT_CANDIDATES = "effect_candidates";
        String DECORATION_CANDIDATES = "decoration_candidates";
        String CLUSTER_CANDIDATES = "cluster_candidates";
        String MUSIC_INFO = "music_info";
        String SECTION = "section";
        String INCOMPLETE_MUSIC = "incomplete_music";
        String PATTERN = "pattern";
        String SECTION_MUSIC = "section_music";
    }

    public ThemeDbOpenHelper(Context context) {
        // The null argument selects the default cursor factory.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createDatabase(db);
        // Passing 0 as oldVersion makes every step run. A fresh install at version 13 gets the
        // version 6 column, then steps 1, 2, 3, 4, 5, 6 and 13 in that order, so presets are
        // written several times.
        onUpgrade(db, 0, DATABASE_VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Dog.d(" HLC")
                .arg("oldVersion", oldVersion)
                .arg("newVersion", newVersion)
                .pet();

        // The theme table needs its version 6 column before any preset themes are written
        if (oldVersion < 6) {
            new ThemeDbTableCreator.V6().updateTable(db);
        }

        // Steps 1 to 5 all run after the column is added, because the gate above is also true for
        // any version below 6.
        if (oldVersion < 1) {
            setupDatabaseForVersion1(db);
        }
        if (oldVersion < 2) {
            setupDatabaseForVersion2(db);
        }
        if (oldVersion < 3) {
            setupDatabaseForVersion3(db);
        }
        if (oldVersion < 4) {
            setupDatabaseForVersion4(db);
        }
        if (oldVersion < 5) {
            setupDatabaseForVersion5(db);
        }
        if (oldVersion < 6) {
            setupDatabaseForVersion6(db);
        }
        if (oldVersion < 13) {
            setupDatabaseForVersion13(db);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The base SQLiteOpenHelper implementation throws, so a database with a stored version
        // above 13 cannot be opened.
        super.onDowngrade(db, oldVersion, newVersion);
    }

    /**
     * The theme creator drops its table before recreating it, so running this on a populated
     * database would lose theme rows. It is only called from onCreate.
     */
    private void createDatabase(SQLiteDatabase db) {
        mThemeTableCreator.createThemeTable(db);
        mPatternDBTableCreator.createSectionTable(db);
        mEffectCandidateDbTableCreator.createClusterCandidateTable(db);
        mDecorationCandidateDbTableCreator.createDecorationCandidateTable(db);
        mClusterCandidateDbTableCreator.createClusterCandidateTable(db);
        mMusicInfoTableCreator.createMusicInfoTable(db);
        mSectionTableCreator.createSectionTable(db);
        mSectionMusicDBTableCreator.createSectionTable(db);
        mIncompleteMusicTableCreator.createSectionTable(db);
    }

    private void setupDatabaseForVersion1(SQLiteDatabase db) {
        PresetThemeInsertor.write(mContext, db);
    }

    private void setupDatabaseForVersion2(SQLiteDatabase db) {
        PresetThemeInsertor.updateMusicInfo(db);
        PresetThemeInsertor.write(mContext, db);
    }

    private void setupDatabaseForVersion3(SQLiteDatabase db) {
        PresetThemeInsertor.write(mContext, db);
    }

    private void setupDatabaseForVersion4(SQLiteDatabase db) {
        PresetThemeInsertor.updateDownloadMusicClusterCandidates(db);
        PresetThemeInsertor.updateDownloadMusicDecorationCandidates(db);
        PresetThemeInsertor.updateDownloadMusicEffectCandidates(db);
        PresetThemeInsertor.write(mContext, db);
    }

    private void setupDatabaseForVersion5(SQLiteDatabase db) {
        PresetThemeInsertor.deleteClusterCandidatesForDBVersion5(db);
        PresetThemeInsertor.write(mContext, db);
    }

    private void setupDatabaseForVersion6(SQLiteDatabase db) {
        // This is the only step that passes true to write, and the only one followed by a second
        // call that also takes the Context.
        PresetThemeInsertor.write(mContext, db, true);
        PresetThemeInsertor.deleteDownloadedFilesForDBVersion6(mContext, db);
    }

    private void setupDatabaseForVersion13(SQLiteDatabase db) {
        PresetThemeInsertor.write(mContext, db);
    }
}
