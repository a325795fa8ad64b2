/*
 * Lists the thirteen filter names accepted by AutoCreateEvent, ManualCreateEvent and
 * ChangeFilterEvent. With SOURCE retention the @StringDef check happens only in lint, so at run
 * time any String passes through; each value matches its constant name. A new filter needs both a
 * constant and an entry in the @StringDef list.
 */
package com.velnenor.moviecreator.rmm.idd.events;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Filter type values.
 */
@StringDef({
        FilterType.BLUISH,
        FilterType.COTTON,
        FilterType.COZY,
        FilterType.DREAMY,
        FilterType.INSTANT,
        FilterType.LATTE,
        FilterType.NOIR,
        FilterType.ORIGINAL,
        FilterType.PUNCH,
        FilterType.SCI_FI,
        FilterType.STREET,
        FilterType.VINTAGE,
        FilterType.BLEACH,
})
@Retention(RetentionPolicy.SOURCE)
public @interface FilterType {
    String BLUISH = "BLUISH";
    String COTTON = "COTTON";
    String COZY = "COZY";
    String DREAMY = "DREAMY";
    String INSTANT = "INSTANT";
    String LATTE = "LATTE";
    String NOIR = "NOIR";
    String ORIGINAL = "ORIGINAL";
    String PUNCH = "PUNCH";
    String SCI_FI = "SCI_FI";
    String STREET = "STREET";
    String VINTAGE = "VINTAGE";
    String BLEACH = "BLEACH";
}
