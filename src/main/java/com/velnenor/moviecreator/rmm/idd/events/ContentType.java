/*
 * Names the three kinds of content, photo, video and note, that AddContentEvent and
 * RemoveContentEvent report; lint checks them only at build time.
 */
package com.velnenor.moviecreator.rmm.idd.events;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Type of content added or removed.
 */
@StringDef({
        ContentType.PHOTO,
        ContentType.VIDEO,
        ContentType.NOTE,
})
@Retention(RetentionPolicy.SOURCE)
public @interface ContentType {
    String PHOTO = "PHOTO";
    String VIDEO = "VIDEO";
    String NOTE = "NOTE";
}
