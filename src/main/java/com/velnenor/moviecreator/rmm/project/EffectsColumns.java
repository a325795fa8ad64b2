package com.velnenor.moviecreator.rmm.project;

import android.provider.BaseColumns;

/**
 * Column names of the effects table, where _ID is the primary key and interval_id points to the
 * owning interval.
 */
interface EffectsColumns extends BaseColumns {
    public static final String INTERVAL_ID = "interval_id";
    public static final String EFFECT_NAME = "effect_name";
    public static final String START = "start";
    public static final String DURATION = "duration";
    public static final String EXTRA = "extra";
}
