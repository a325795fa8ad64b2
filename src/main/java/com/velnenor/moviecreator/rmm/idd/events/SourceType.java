/*
 * Defines the single source value, LOCAL, that ManualCreateEvent.source() accepts under lint's
 * build-time @StringDef check.
 */
package com.velnenor.moviecreator.rmm.idd.events;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 'source(where the content comes from)'
 */
@StringDef({
        SourceType.LOCAL,
})
@Retention(RetentionPolicy.SOURCE)
public @interface SourceType {
    String LOCAL = "LOCAL";
}
