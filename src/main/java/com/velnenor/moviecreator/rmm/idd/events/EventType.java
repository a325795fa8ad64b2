/*
 * Lists the five values AutoCreateEvent.event() accepts, EVENT, MONTHLY, RANDOM, WEEKLY and
 * YEARLY; the annotation is kept only in source for lint checks.
 */
package com.velnenor.moviecreator.rmm.idd.events;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The event.
 */
@StringDef({
        EventType.EVENT,
        EventType.MONTHLY,
        EventType.RANDOM,
        EventType.WEEKLY,
        EventType.YEARLY,
})
@Retention(RetentionPolicy.SOURCE)
public @interface EventType {
    String EVENT = "EVENT";
    String MONTHLY = "MONTHLY";
    String RANDOM = "RANDOM";
    String WEEKLY = "WEEKLY";
    String YEARLY = "YEARLY";
}
