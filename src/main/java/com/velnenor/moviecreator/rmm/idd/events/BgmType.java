/*
 * Lists the accepted background-music names as string constants. @StringDef with SOURCE retention
 * lets lint flag a String annotated @BgmType that is given another value, but nothing is checked
 * at run time and the annotation is absent from class files. Each constant's value equals its own
 * name, so that same text is what ends up in the JSON.
 */
package com.velnenor.moviecreator.rmm.idd.events;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * BGM type values.
 */
@StringDef({
        BgmType.ARATA,
        BgmType.CROON,
        BgmType.DADGAD,
        BgmType.GALE,
        BgmType.GONE_TIME,
        BgmType.LIFE_PAUSE,
        BgmType.OUTSHINING,
        BgmType.RELIEF,
        BgmType.REPETITION,
        BgmType.SWINGING_IN_A_SHARP_SUIT,
        BgmType.USER_MUSIC,
        BgmType.VELVETY_RESONANCE,
        BgmType.VENT,
})
@Retention(RetentionPolicy.SOURCE)
public @interface BgmType {
    String ARATA = "ARATA";
    String CROON = "CROON";
    String DADGAD = "DADGAD";
    String GALE = "GALE";
    String GONE_TIME = "GONE_TIME";
    String LIFE_PAUSE = "LIFE_PAUSE";
    String OUTSHINING = "OUTSHINING";
    String RELIEF = "RELIEF";
    String REPETITION = "REPETITION";
    String SWINGING_IN_A_SHARP_SUIT = "SWINGING_IN_A_SHARP_SUIT";
    String VELVETY_RESONANCE = "VELVETY_RESONANCE";
    String USER_MUSIC = "USER_MUSIC";
    String VENT = "VENT";
}
