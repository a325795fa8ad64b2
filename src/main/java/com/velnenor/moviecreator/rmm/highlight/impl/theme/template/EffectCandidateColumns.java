package com.velnenor.moviecreator.rmm.highlight.impl.theme.template;

import android.provider.BaseColumns;

/**
 * Defines the columns in effect candidate db table.
 */
interface EffectCandidateColumns extends BaseColumns {
    /**
     * The name of theme.
     *
     * @category COLUMN
     */
    String THEME_NAME = "theme_name";

    /**
     * The name of effect.
     *
     * @category COLUMN
     */
    String EFFECT_NAME = "effect_name";
}
