/*
 * Names the columns of the intervals table and the numeric codes kept in its interval_type column;
 * BaseColumns supplies the _id key, and ProjectIntervalBase.putCommonValues writes the shared
 * columns such as start_time, duration, data_hash and data_size.
 */
package com.velnenor.moviecreator.rmm.project;

import android.provider.BaseColumns;

import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;

/**
 * Columns for {@link ProjectProvider#URI_INTERVALS}
 */
public interface ProjectIntervalColumns extends BaseColumns {
    /**
     * Each constant carries the integer written to interval_type, so stored rows depend on these
     * values staying fixed; the order of the constants does not matter, only val.
     */
    public enum ProjectIntervalType {
        VIDEO(0), PHOTO(1), BGM(2), TEXT(3), BACKGROUND(4), CONTENT_TEXT(5), EXTENSION(6);

        public int val;

        ProjectIntervalType(int val) {
            this.val = val;
        }

        /**
         * Linear scan over values(); for example getType(4) returns BACKGROUND, while an unknown
         * code such as 9 logs a warning and falls back to VIDEO instead of throwing, so a row with
         * an unexpected type still loads as a video interval.
         */
        static ProjectIntervalType getType(int val) {
            for (ProjectIntervalType type : values()) {
                if (type.val == val) {
                    return type;
                }
            }
            Dog.w(" PRJ", DogFood.msg(
                    "Missing interval type '%d'; Return default type 'VIDEO'.", val));
            return VIDEO;
        }
    }

    static final String PROJECT_ID = "project_id";
    static final String INTERVAL_TYPE = "interval_type";
    static final String START_TIME = "start_time";
    static final String DURATION = "duration";
    static final String CUT_START = "cut_start";
    static final String DATA = "data";

    /**
     * Kept for compatibility.
     */
    @Deprecated
    public static final String INTERVAL_INDEX = "interval_index";
    public static final String URI = "uri";
    static final String TEXT = "text";
    static final String TEXT_RENDER_INFO = "text_render_info";
    public static final String SOUND_ENABLE = "sound_enable";

    public static final String CROPPED_X = "cropped_x";
    public static final String CROPPED_Y = "cropped_y";
    public static final String CROPPED_WIDTH = "cropped_width";
    public static final String CROPPED_HEIGHT = "cropped_height";

    public static final String SOURCE = "source";
    public static final String SOURCE_EXTRA = "source_extra";

    public static final String DATA_HASH = "data_hash";
    public static final String DATA_SIZE = "data_size";
}
