/*
 * Fixed catalogue of the effect choices offered in the effect list. Each constant ties an
 * EffectType to a lookup name, a fallback display text and a string resource id for its label. A
 * name-to-constant map, built once when the class loads, lets get turn a stored name back into its
 * constant.
 */
package com.velnenor.moviecreator.rmm.timeline;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.project.EffectType;

import java.util.HashMap;
import java.util.Map;

enum EffectListData {

    /**
     * Arguments run type, lookup name, fallback text, resource id. The lookup name can differ from
     * both the constant and its EffectType: INSTANT, for example, is named COMEDY.
     */
    ORIGINAL(EffectType.ORIGINAL, "SIMPLE", "ORIGINAL", R.string.movie_creator2_strings_effect_1_txt),

    PUNCH(EffectType.EXTREAM, "EXTREAM", "PUNCH", R.string.movie_creator2_strings_theme_effect_1_txt),

    COZY(EffectType.HAPPY, "HAPPY", "COZY", R.string.movie_creator2_strings_theme_effect_10_txt),

    DREAMY(EffectType.DREAMY, "DREAMY", "DREAMY", R.string.movie_creator2_strings_theme_effect_11_txt),

    COTTON(EffectType.COTTON, "COTTON", "COTTON", R.string.movie_creator2_strings_theme_effect_8_txt),

    INSTANT(EffectType.COMEDY, "COMEDY", "INSTANT", R.string.movie_creator2_strings_theme_effect_7_txt),

    VINTAGE(EffectType.CELEBRATION, "CELEBRATION", "VINTAGE",
            R.string.movie_creator2_strings_theme_effect_2_txt),

    BLEACH(EffectType.BLEACH, "BLEACH", "BLEACH", R.string.movie_creator2_strings_theme_effect_9_txt),

    STREET(EffectType.STREET, "STREET", "STREET", R.string.movie_creator2_strings_theme_effect_4_txt),

    SCI_FI(EffectType.SCIFI, "SCI_FI", "SCI-FI", R.string.movie_creator2_strings_theme_effect_6_txt),

    BLUISH(EffectType.BLUISH, "BLUISH", "BLUISH", R.string.movie_creator2_strings_theme_effect_12_txt),

    LATTE(EffectType.LATTE, "LATTE", "LATTE", R.string.movie_creator2_strings_theme_effect_3_txt),

    NOIR(EffectType.NOIR, "NOIR", "NOIR", R.string.movie_creator2_strings_theme_effect_5_txt);

    private EffectType mType;

    private String mName;

    private int mLabel;

    private String mDefaultLabel;

    /**
     * Filled from values() during static initialisation, which runs after every constant exists.
     * If two constants shared a name, only the later one would stay in the map.
     */
    private static Map<String, EffectListData> sMap = new HashMap<String, EffectListData>() {
        {
            for (final EffectListData data : EffectListData.values()) {
                put(data.getName(), data);
            }
        }
    };

    private EffectListData(final EffectType type, final String name,
            final String defaultLabel, final int label) {
        mType = type;
        mName = name;
        mLabel = label;
        mDefaultLabel = defaultLabel;
    }

    @NonNull
    public EffectType getType() {
        return mType;
    }

    @NonNull
    public String getName() {
        return mName;
    }

    public int getLabel() {
        return mLabel;
    }

    /**
     * Returns the fallback text rather than the constant name, so SCI_FI prints as SCI-FI.
     */
    @Override
    public String toString() {
        return mDefaultLabel;
    }

    /**
     * Returns null for any name that no constant uses.
     */
    @Nullable
    public static EffectListData get(final String name) {
        return sMap.get(name);
    }
}
