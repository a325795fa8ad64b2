/*
 * Lists the three resolutions ExportEvent.resolution() accepts, SD, HD and FULL_HD; their order in
 * the @StringDef list carries no meaning.
 */
package com.velnenor.moviecreator.rmm.idd.events;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 'resolution (SD or HD etc …)'
 */
@StringDef({
        ResolutionType.HD,
        ResolutionType.SD,
        ResolutionType.FULL_HD,
})
@Retention(RetentionPolicy.SOURCE)
public @interface ResolutionType {
    String HD = "HD";
    String SD = "SD";
    String FULL_HD = "FULL_HD";
}
