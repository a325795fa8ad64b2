/*
 * Maps app values onto the fixed name strings used in tracking events, and returns null when
 * nothing matches. The two string converters compare loosely: they remove underscores and spaces,
 * lower-case both sides, and return the matching list entry in its listed form. The enum
 * converters map each known constant to a name, some of them renamed, and map anything else,
 * including null, to null.
 */
package com.velnenor.moviecreator.rmm.idd;

import com.velnenor.moviecreator.rmm.project.EffectType;
import com.velnenor.moviecreator.rmm.project.Orientation;

public class IddUtil {
    public static String convertToResolutionType(String resolutionType) {
        final String[] RESOLUTION_TYPE_LIST = new String[]{
                "FULL_HD", "HD", "SD",
        };

        // For example, "Full HD" becomes "fullhd", which matches "FULL_HD", so "FULL_HD" is
        // returned; a null argument throws NullPointerException.
        final String match = resolutionType.replaceAll("_| ", "").toLowerCase();
        for (String value : RESOLUTION_TYPE_LIST) {
            if (value.replaceAll("_| ", "").toLowerCase().equals(match)) {
                return value;
            }
        }
        return null;
    }

    public static String convertToBgmType(String bgmType) {
        final String[] BGM_TYPE_LIST = new String[]{
                "ARATA", "DADGAD", "GALE",
                "GONE_TIME", "LIFE_PAUSE", "RELIEF",
                "VENT", "OUTSHINING",
                "REPETITION", "SWINGING_IN_A_SHARP_SUIT",
                "VELVETY_RESONANCE", "CROON",
                "USER_MUSIC",
        };

        // Uses the same matching as convertToResolutionType; for example, "Gone Time" and
        // "gonetime" both give "GONE_TIME".
        final String match = bgmType.replaceAll("_| ", "").toLowerCase();
        for (String value : BGM_TYPE_LIST) {
            if (value.replaceAll("_| ", "").toLowerCase().equals(match)) {
                return value;
            }
        }
        return null;
    }

    public static String convertToShapeType(Orientation orientation) {
        if (orientation == Orientation.LANDSCAPE) {
            return "LANDSCAPE";
        } else if (orientation == Orientation.PORTRAIT) {
            return "PORTRAIT";
        } else if (orientation == Orientation.SQUARE) {
            return "SQUARE";
        } else if (orientation == Orientation.ULTRA_WIDE_LAND) {
            return "ULTRA_WIDE_LAND";
        } else if (orientation == Orientation.ULTRA_WIDE_PORT) {
            return "ULTRA_WIDE_PORT";
        }
        return null;
    }

    public static String convertToFilterType(String typeName) {
        try {
            // valueOf needs the exact constant name, case included, so "happy" is unknown and
            // yields null; a null name throws NullPointerException, which is not caught.
            EffectType type = EffectType.valueOf(typeName);
            return convertToFilterType(type);
        } catch (IllegalArgumentException e) {
            // unknown effect type name
        }
        return null;
    }

    public static String convertToFilterType(EffectType type) {
        // Several names differ from their constants: HAPPY gives "COZY", EXTREAM gives "PUNCH",
        // COMEDY gives "INSTANT", CELEBRATION gives "VINTAGE" and SCIFI gives "SCI_FI".
        if (type == EffectType.HAPPY) {
            return "COZY";
        } else if (type == EffectType.EXTREAM) {
            return "PUNCH";
        } else if (type == EffectType.COMEDY) {
            return "INSTANT";
        } else if (type == EffectType.CELEBRATION) {
            return "VINTAGE";
        } else if (type == EffectType.SCIFI) {
            return "SCI_FI";
        } else if (type == EffectType.ORIGINAL) {
            return "ORIGINAL";
        } else if (type == EffectType.COTTON) {
            return "COTTON";
        } else if (type == EffectType.BLEACH) {
            return "BLEACH";
        } else if (type == EffectType.LATTE) {
            return "LATTE";
        } else if (type == EffectType.NOIR) {
            return "NOIR";
        } else if (type == EffectType.STREET) {
            return "STREET";
        } else if (type == EffectType.DREAMY) {
            return "DREAMY";
        } else if (type == EffectType.BLUISH) {
            return "BLUISH";
        }

        return null;
    }
}
