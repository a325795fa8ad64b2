/*
 * Lists five bundled background-music tracks, each holding an asset URI, a title string resource,
 * a subtitle string resource and a start position. isPresetBgm tells whether a stored file name is
 * one of these tracks.
 */
package com.velnenor.moviecreator.rmm.audiopicker;

import com.velnenor.moviecreator.rmm.R;

public enum PresetAudio {

    PRESET_HAPPY("file:///android_asset/4_Arata.mp3",
            R.string.movie_creator2_strings_effect4_txt,
            R.string.movie_creator2_strings_effect_subtitle1_txt, 0),

    PRESET_EXTREAM("file:///android_asset/3_Vent.mp3",
            R.string.movie_creator2_strings_effect3_txt,
            R.string.movie_creator2_strings_effect_subtitle1_txt, 0),

    PRESET_COMEDY("file:///android_asset/2_Dadgad.mp3",
            R.string.movie_creator2_strings_effect2_txt,
            R.string.movie_creator2_strings_effect_subtitle1_txt, 0),
    PRESET_CEREBRATION("file:///android_asset/1_LifePause.mp3",
            R.string.movie_creator2_strings_effect1_txt,
            R.string.movie_creator2_strings_effect_subtitle1_txt, 0),
    PRESET_SCI_FI("file:///android_asset/5_Gale.mp3",
            R.string.movie_creator2_strings_effect5_txt,
            R.string.movie_creator2_strings_effect_subtitle1_txt, 0),;

    /**
     * Asset URI string that isPresetBgm compares by exact text.
     */
    String fileName;
    int titleRes;
    int subTitleRes;
    /**
     * Every constant listed here passes 0.
     */
    int startPosition;

    PresetAudio(String fileName, int titleRes, int subTitleRes, int startPosition) {
        this.fileName = fileName;
        this.titleRes = titleRes;
        this.subTitleRes = subTitleRes;
        this.startPosition = startPosition;
    }

    /**
     * Compares the argument against the fileName of each of the five constants in turn. A null
     * argument returns false, because equals is called on the constant's own non-null string. A
     * constant added later is matched only if it is also added to this chain.
     */
    public static boolean isPresetBgm(String fileName) {
        if (PRESET_HAPPY.fileName.equals(fileName)
                || PRESET_CEREBRATION.fileName.equals(fileName)
                || PRESET_COMEDY.fileName.equals(fileName)
                || PRESET_EXTREAM.fileName.equals(fileName)
                || PRESET_SCI_FI.fileName.equals(fileName)) {
            return true;
        } else {
            return false;
        }
    }
}
