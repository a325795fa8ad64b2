/*
 * Lists the five shapes used by the create events and ChangeShapeEvent, including ULTRA_WIDE_LAND
 * and ULTRA_WIDE_PORT; lint checks @ShapeType strings against this list only at build time.
 */
package com.velnenor.moviecreator.rmm.idd.events;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Shape type values.
 */
@StringDef({
        ShapeType.ULTRA_WIDE_LAND,
        ShapeType.ULTRA_WIDE_PORT,
        ShapeType.LANDSCAPE,
        ShapeType.PORTRAIT,
        ShapeType.SQUARE,
})
@Retention(RetentionPolicy.SOURCE)
public @interface ShapeType {
    String ULTRA_WIDE_LAND = "ULTRA_WIDE_LAND";
    String ULTRA_WIDE_PORT = "ULTRA_WIDE_PORT";
    String LANDSCAPE = "LANDSCAPE";
    String PORTRAIT = "PORTRAIT";
    String SQUARE = "SQUARE";
}
