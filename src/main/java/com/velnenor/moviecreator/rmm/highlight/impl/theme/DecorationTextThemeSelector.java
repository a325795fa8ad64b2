/*
 * Maps decoration types to text styling themes. Each DecorationTextTheme constant pairs a
 * DecorationType with title, subtitle and credit TextTypes. At construction it precomputes a
 * square-frame title text layout and decoration layout hint from a sample title. The outer class
 * finds a theme by decoration type, falling back to DT_01, or picks one at random. The enum also
 * offers a name-to-type lookup, a reversed listing, and TextLayouter creation for any orientation
 * from per-orientation base rectangles.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.theme;

import android.graphics.Paint;
import android.graphics.Rect;

import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.renderer.DecorationType;
import com.velnenor.moviecreator.rmm.renderer.TextType;
import com.velnenor.moviecreator.rmm.util.DecorationLayoutHint;
import com.velnenor.moviecreator.rmm.util.TextLayout;
import com.velnenor.moviecreator.rmm.util.TextLayouter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class DecorationTextThemeSelector {

    /**
     * The first constant whose decoration matches wins; an unlisted or null type yields DT_01.
     */
    static DecorationTextTheme getTextTheme(DecorationType type) {
        for (DecorationTextTheme theme : DecorationTextTheme.values()) {
            if (theme.decoration == type) {
                return theme;
            }
        }
        //Decoration type is not in enum.
        return DecorationTextTheme.DT_01;
    }

    /**
     * The list must be non-empty and hold constant names; an unknown name makes valueOf throw
     * IllegalArgumentException.
     */
    static DecorationTextTheme selectFrom(List<String> list) {
        int selector = new Random().nextInt(list.size());
        return DecorationTextTheme.valueOf(list.get(selector));
    }

    @SuppressWarnings("unused")
    private static DecorationTextTheme selectFromAll() {
        return selectFrom(DecorationTextTheme.values());
    }

    /**
     * Picks uniformly at random; an empty array makes nextInt throw.
     */
    @SuppressWarnings("unused")
    private static DecorationTextTheme selectFrom(DecorationTextTheme[] list) {
        int selector = new Random().nextInt(list.length);
        return list[selector];
    }

    public static enum DecorationTextTheme {
        /*
         * DecorationType <-Mapping to--> TextType style by way of DecorationTextTheme enum.
         */
        DT_01("DT_01", DecorationType.DT_01,
                TextType.DT_01_TITLE, TextType.DT_01_SUBTITLE, TextType.DT_01_CREDIT),
        DT_02("DT_02", DecorationType.DT_02,
                TextType.DT_02_TITLE, TextType.DT_02_SUBTITLE, TextType.DT_02_CREDIT),
        DT_03("DT_03", DecorationType.DT_03,
                TextType.DT_03_TITLE, TextType.DT_03_SUBTITLE, TextType.DT_03_CREDIT),
        DT_04("DT_04", DecorationType.DT_04,
                TextType.DT_04_TITLE, TextType.DT_04_SUBTITLE, TextType.DT_04_CREDIT),
        DT_05("DT_05", DecorationType.DT_05,
                TextType.DT_05_TITLE, TextType.DT_05_SUBTITLE, TextType.DT_05_CREDIT),
        DT_06("DT_06", DecorationType.DT_06,
                TextType.DT_06_TITLE, TextType.DT_06_SUBTITLE, TextType.DT_06_CREDIT),
        DT_07("DT_07", DecorationType.DT_07,
                TextType.DT_07_TITLE, TextType.DT_07_SUBTITLE, TextType.DT_07_CREDIT),
        DT_08("DT_08", DecorationType.DT_08,
                TextType.DT_08_TITLE, TextType.DT_08_SUBTITLE, TextType.DT_08_CREDIT),
        DT_09("DT_09", DecorationType.DT_09,
                TextType.DT_09_TITLE, TextType.DT_09_SUBTITLE, TextType.DT_09_CREDIT),
        DT_10("DT_10", DecorationType.DT_10,
                TextType.DT_10_TITLE, TextType.DT_10_SUBTITLE, TextType.DT_10_CREDIT),
        DT_11("DT_11", DecorationType.DT_11,
                TextType.DT_11_TITLE, TextType.DT_11_SUBTITLE, TextType.DT_11_CREDIT),
        DT_12("DT_12", DecorationType.DT_12,
                TextType.DT_12_TITLE, TextType.DT_12_SUBTITLE, TextType.DT_12_CREDIT),
        DT_13("DT_13", DecorationType.DT_13,
                TextType.DT_13_TITLE, TextType.DT_13_SUBTITLE, TextType.DT_13_CREDIT),
        DT_14("DT_14", DecorationType.DT_14,
                TextType.DT_14_TITLE, TextType.DT_14_SUBTITLE, TextType.DT_14_CREDIT),
        DT_15("DT_15", DecorationType.DT_15,
                TextType.DT_15_TITLE, TextType.DT_15_SUBTITLE, TextType.DT_15_CREDIT),
        DT_16("DT_16", DecorationType.DT_16,
                TextType.DT_16_TITLE, TextType.DT_16_SUBTITLE, TextType.DT_16_CREDIT),
        DT_17("DT_17", DecorationType.DT_17,
                TextType.DT_17_TITLE, TextType.DT_17_SUBTITLE, TextType.DT_17_CREDIT),
        DT_18("DT_18", DecorationType.DT_18,
                TextType.DT_18_TITLE, TextType.DT_18_SUBTITLE, TextType.DT_18_CREDIT),
        ;

        /**
         * The sample text is used only to size the precomputed layouts in the constructor.
         */
        final String SAMPLE_TITLE_TEXT = "ABCDE";

        /**
         * In every entry this equals the constant's identifier, and it is the key used by sMap.
         */
        final String name;

        final DecorationType decoration;
        final TextType title;
        final TextType subTitle;
        final TextType credit;
        /**
         * textLayout and decorationLayout are computed once per constant, for a square frame.
         */
        private TextLayout textLayout;
        private DecorationLayoutHint decorationLayout;

        DecorationTextTheme(String name, DecorationType decoration,
                TextType title, TextType subtitle, TextType credit) {
            this.name = name;
            this.decoration = decoration;
            this.title = title;
            this.subTitle = subtitle;
            this.credit = credit;

            //Calculate TextLayout and DecorationLayout.
            // Text layout (for Title TextRenderer)
            Rect baseRect = getBaseRect(Orientation.SQUARE, title.getAlign());
            // getBaseRect reads the decoration field for one orientation, so the field assignments
            // above must come first. Subtitle arguments are null, so only the title is laid out.
            TextLayouter tl = createTextLayouter(
                    title, SAMPLE_TITLE_TEXT, null, null, Orientation.SQUARE);
            // Index 0 is the title, the only entry in this layouter.
            textLayout = tl.getTextLayoutFor(0, false);

            // Decoration layout for DecorationRenderer
            decorationLayout = new DecorationLayoutHint(
                    baseRect, tl.getWholeLayout(), true, Orientation.SQUARE);
        }

        public DecorationType getDecorationType() {
            return decoration;
        }

        public TextType getTitleTextType() {
            return title;
        }

        public TextType getSubTitleTextType() {
            return subTitle;
        }

        public String getDecorationName() {
            return name;
        }

        public TextLayout getTextLayout() {
            return textLayout;
        }

        public DecorationLayoutHint getDecorationLayout() {
            return decorationLayout;
        }

        /**
         * Every rectangle is 1080 by 1080, positioned by orientation. Centred titles sit at x 720
         * in ultra-wide landscape and x 420 in landscape, while other alignments sit at the left
         * edge. Portrait ignores alignment, and ultra-wide portrait puts DT_14 180 lower (y 900)
         * than the rest.
         */
        public Rect getBaseRect(Orientation orientation, Paint.Align align) {
            Rect rect;

            if (orientation == Orientation.ULTRA_WIDE_LAND) {
                if (align == Paint.Align.CENTER) {
                    rect = new Rect(720, 0, 1800, 1080);
                } else {
                    rect = new Rect(0, 0, 1080, 1080);
                }
            } else if (orientation == Orientation.LANDSCAPE) {
                // Case orientation == LANDSCAPE
                if (align == Paint.Align.CENTER) {
                    rect = new Rect(420, 0, 1500, 1080);
                } else {
                    rect = new Rect(0, 0, 1080, 1080);
                }
            } else if (orientation == Orientation.PORTRAIT) {
                // Case orientation == PORTRAIT
                rect = new Rect(0, 420, 1080, 1500);
            } else if (orientation == Orientation.ULTRA_WIDE_PORT) {
                if (decoration == DecorationType.DT_14) {
                    rect = new Rect(0, 900, 1080, 1980);
                } else {
                    rect = new Rect(0, 720, 1080, 1800);
                }
            } else {
                // Case orientation == SQUARE or other
                rect = new Rect(0, 0, 1080, 1080);
            }
            return rect;
        }

        /**
         * Create TextLayouter of title text,
         * using baseRect calculated with (align of title text and orientation).
         * @param titleText text type of title
         * @param title title text
         * @param subtitleText text type of subtitle
         * @param subtitle subtitle text
         * @param orientation orientation
         */
        public TextLayouter createTextLayouter(TextType titleText, String title,
                TextType subtitleText, String subtitle,
                Orientation orientation) {
            // A null title is skipped, and the subtitle is added only when both its type and text
            // are non-null. Entries are ordered title first and centred vertically in a box sized
            // by the title's alignment.
            Rect baseRect;

            baseRect = getBaseRect(orientation, titleText.getAlign());

            ArrayList<TextLayouter.TextInfo> list = new ArrayList<TextLayouter.TextInfo>();
            if (title != null) {
                list.add(new TextLayouter.TextInfo(titleText, title));
            }
            if (subtitleText != null && subtitle != null) {
                list.add(new TextLayouter.TextInfo(subtitleText, subtitle));
            }

            TextLayouter.TextInfo[] textInfos = list.toArray(new TextLayouter.TextInfo[list.size()]);
            return new TextLayouter(baseRect, textInfos,
                    TextLayouter.VerticalAlign.CENTER, false, orientation);
        }

        /**
         * Enum static fields initialise after the constants, so values() is complete when this map
         * is filled. Keys are the constants' names.
         */
        private static Map<String, DecorationType> sMap =
            new HashMap<String, DecorationType>() {
                {
                    for (DecorationTextTheme t : DecorationTextTheme.values()) {
                        put(t.getDecorationName(), t.getDecorationType());
                    }
                }
            };
        /**
         * Returns null for a name that no constant carries.
         */
        public static DecorationType get(String name) {
            return sMap.get(name);
        }

        /**
         * Gives a fresh list from DT_18 down to DT_01 on each call, so callers may change it
         * freely.
         */
        public static List<DecorationTextTheme> getDecorationList() {
            ArrayList<DecorationTextTheme> listA = new ArrayList<DecorationTextTheme>(
                    Arrays.asList(DecorationTextTheme.values()));
            Collections.reverse(listA);
            return listA;
        }
    }

}
