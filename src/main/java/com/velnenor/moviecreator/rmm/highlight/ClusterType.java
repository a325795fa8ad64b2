/*
 * Lists the five cluster kinds that a HighlightStatus records in its type field.
 */
package com.velnenor.moviecreator.rmm.highlight;

public enum ClusterType {
    EVENT,
    WEEKLY,
    MONTHLY,
    YEARLY,

    SPECIFIC_CONTENTS,
}
