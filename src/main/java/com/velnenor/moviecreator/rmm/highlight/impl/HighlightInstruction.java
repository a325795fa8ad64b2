/*
 * Kinds of highlight the service can be told to create.
 */
package com.velnenor.moviecreator.rmm.highlight.impl;

enum HighlightInstruction {
    EVENT_CLUSTER_HIGHLIGHT,
    WEEKLY_HIGHLIGHT,
    MONTHLY_HIGHLIGHT,
    YEARLY_HIGHLIGHT,
    RANDOM_HIGHLIGHT,
}
