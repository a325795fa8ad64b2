/*
 * Defines the catalogue of text styles used when drawing text into a movie frame, with one enum
 * constant per style and role. Each constant fixes a font file, a size or a flag to take the size
 * from the layout, an alignment, per-orientation padding, a colour source, an optional shadow and
 * a line limit. Callers find a style by its string key through DICTIONARY and call drawText with a
 * TextLayout that already holds the line texts and their bounds. Title styles map to their
 * matching insert and section styles. MultipleTextDrawable draws several styled layouts on one
 * canvas in a 1080-unit coordinate space.
 */
package com.velnenor.moviecreator.rmm.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.util.BitmapUtil;
import com.velnenor.moviecreator.rmm.util.ColorPickerUtil;
import com.velnenor.moviecreator.rmm.util.ImageLayout;
import com.velnenor.moviecreator.rmm.util.TextLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The text types.
 */
public enum TextType {
    /**
     * Each DT_nn group of five gives one theme's title, subtitle, credit, insert and section
     * styles. A final argument pair of booleans selects the constructor that takes a colour-filter
     * flag and uses white text. Padding Rects are read as left, top, right, bottom, and the same
     * Rect serves every orientation.
     */
    DT_01_TITLE("HAPPY_TITLE", "/system/fonts/.SSTVietnamese-Bold.ttf", 96, TextType.Type.TITLE, Paint.Align.CENTER, new Rect(72, 0, 72, 0), false, false),
    DT_01_SUBTITLE("HAPPY_SUBTITLE", "/system/fonts/.SST-Medium.ttf", 60, TextType.Type.SUB_TITLE, Paint.Align.CENTER, new Rect(72, 0, 72, 0), false, false),
    DT_01_CREDIT("HAPPY_CREDIT", "/system/fonts/.SST-Light.ttf", 54, TextType.Type.CREDIT, Paint.Align.RIGHT, new Rect(96, 0, 96, 96), false, false),
    /**
     * An int seventh argument selects the constructor that takes a fixed text colour, so the
     * colour filter is off. VARIABLE_FONT_SIZE makes drawText use the layout's variable font size
     * instead of a fixed size.
     */
    DT_01_INSERT("HAPPY_INSERT", "/system/fonts/.SSTVietnamese-Bold.ttf", TextType.Constants.VARIABLE_FONT_SIZE, TextType.Type.INSERT, Paint.Align.CENTER, new Rect(0, 0, 0, 0), 0xFFFAFAFA, false),
    /**
     * Every section style has 72 px padding on all sides, fixed opaque colour 0xFFFAFAFA and the
     * text shadow on.
     */
    DT_01_SECTION("HAPPY_SECTION", "/system/fonts/.SSTVietnamese-Bold.ttf", 120, TextType.Type.SECTION, Paint.Align.LEFT, new Rect(72, 72, 72, 72), 0xFFFAFAFA, true),

    DT_02_TITLE("HAPPY_TITLE_2", "/system/fonts/.SST-MediumItalic.ttf", 120, TextType.Type.TITLE, Paint.Align.LEFT, new Rect(30, 0, 72, 0), false, false),
    DT_02_SUBTITLE("HAPPY_SUBTITLE_2", "/system/fonts/.SST-MediumItalic.ttf", 60, TextType.Type.SUB_TITLE, Paint.Align.LEFT, new Rect(30, 0, 72, 0), false, false),
    DT_02_CREDIT("HAPPY_CREDIT_2", "/system/fonts/.SST-Light.ttf", 54, TextType.Type.CREDIT, Paint.Align.RIGHT, new Rect(96, 0, 96, 96), false, false),
    DT_02_INSERT("HAPPY_INSERT_2", "/system/fonts/.SST-MediumItalic.ttf", TextType.Constants.VARIABLE_FONT_SIZE, TextType.Type.INSERT, Paint.Align.CENTER, new Rect(0, 0, 0, 0), 0xFFFAFAFA, false),
    DT_02_SECTION("HAPPY_SECTION_2", "/system/fonts/.SSTVietnamese-Bold.ttf", 120, TextType.Type.SECTION, Paint.Align.LEFT, new Rect(72, 72, 72, 72), 0xFFFAFAFA, true),

    DT_03_TITLE("HAPPY_TITLE_3", "/system/fonts/.SST-Light.ttf", 120, TextType.Type.TITLE, Paint.Align.CENTER, new Rect(72, 0, 72, 0), false, false),
    DT_03_SUBTITLE("HAPPY_SUBTITLE_3", "/system/fonts/.SST-Light.ttf", 60, TextType.Type.SUB_TITLE, Paint.Align.CENTER, new Rect(72, 0, 72, 0), false, false),
    DT_03_CREDIT("HAPPY_CREDIT_3", "/system/fonts/.SST-Light.ttf", 54, TextType.Type.CREDIT, Paint.Align.RIGHT, new Rect(96, 0, 96, 96), false, false),
    DT_03_INSERT("HAPPY_INSERT_3", "/system/fonts/.SST-Light.ttf", TextType.Constants.VARIABLE_FONT_SIZE, TextType.Type.INSERT, Paint.Align.CENTER, new Rect(0, 0, 0, 0), 0xFFFAFAFA, false),
    DT_03_SECTION("HAPPY_SECTION_3", "/system/fonts/.SSTVietnamese-Bold.ttf", 120, TextType.Type.SECTION, Paint.Align.LEFT, new Rect(72, 72, 72, 72), 0xFFFAFAFA, true),

    DT_04_TITLE("HAPPY_TITLE_4", "/system/fonts/.SST-Medium.ttf", 114, TextType.Type.TITLE, Paint.Align.LEFT, new Rect(30, 0, 72, 0), false, false),
    DT_04_SUBTITLE("HAPPY_SUBTITLE_4", "/system/fonts/.SST-Medium.ttf", 60, TextType.Type.SUB_TITLE, Paint.Align.LEFT, new Rect(30, 0, 72, 0), false, false),
    DT_04_CREDIT("HAPPY_CREDIT_4", "/system/fonts/.SST-Light.ttf", 54, TextType.Type.CREDIT, Paint.Align.RIGHT, new Rect(96, 0, 96, 96), false, false),
    DT_04_INSERT("HAPPY_INSERT_4", "/system/fonts/.SST-Medium.ttf", TextType.Constants.VARIABLE_FONT_SIZE, TextType.Type.INSERT, Paint.Align.CENTER, new Rect(0, 0, 0, 0), 0xFFFAFAFA, false),
    DT_04_SECTION("HAPPY_SECTION_4", "/system/fonts/.SSTVietnamese-Bold.ttf", 120, TextType.Type.SECTION, Paint.Align.LEFT, new Rect(72, 72, 72, 72), 0xFFFAFAFA, true),

    /**
     * These title and subtitle styles pass 0xAAFFFFFF, so they draw white text with partial alpha
     * instead of a colour picked from the frame.
     */
    DT_05_TITLE("EXTREAM_TITLE", "/system/fonts/.SST-HeavyItalic.ttf", 165, TextType.Type.TITLE, Paint.Align.CENTER, new Rect(72, 0, 72, 0), 0xAAFFFFFF, false),
    DT_05_SUBTITLE("EXTREAM_SUBTITLE", "/system/fonts/.SST-Light.ttf", 60, TextType.Type.SUB_TITLE, Paint.Align.CENTER, new Rect(72, 0, 72, 0), 0xAAFFFFFF, false),
    DT_05_CREDIT("EXTREAM_CREDIT", "/system/fonts/.SST-Light.ttf", 54, TextType.Type.CREDIT, Paint.Align.RIGHT, new Rect(96, 0, 96, 96), false, false),
    DT_05_INSERT("EXTREAM_INSERT", "/system/fonts/.SST-HeavyItalic.ttf", TextType.Constants.VARIABLE_FONT_SIZE, TextType.Type.INSERT, Paint.Align.CENTER, new Rect(0, 0, 0, 0), 0xFFFAFAFA, false),
    DT_05_SECTION("EXTREAM_SECTION", "/system/fonts/.SSTVietnamese-Bold.ttf", 120, TextType.Type.SECTION, Paint.Align.LEFT, new Rect(72, 72, 72, 72), 0xFFFAFAFA, true),

    DT_06_TITLE("EXTREAM_TITLE_2", "/system/fonts/.SST-Heavy.ttf", 150, TextType.Type.TITLE, Paint.Align.LEFT, new Rect(30, 0, 72, 0), false, false),
    DT_06_SUBTITLE("EXTREAM_SUBTITLE_2", "/system/fonts/.SSTVietnamese-Bold.ttf", 60, TextType.Type.SUB_TITLE, Paint.Align.LEFT, new Rect(30, 0, 72, 0), false, false),
    DT_06_CREDIT("EXTREAM_CREDIT_2", "/system/fonts/.SST-Light.ttf", 54, TextType.Type.CREDIT, Paint.Align.RIGHT, new Rect(96, 0, 96, 96), false, false),
    DT_06_INSERT("EXTREAM_INSERT_2", "/system/fonts/.SST-Heavy.ttf", TextType.Constants.VARIABLE_FONT_SIZE, TextType.Type.INSERT, Paint.Align.CENTER, new Rect(0, 0, 0, 0), 0xFFFAFAFA, false),
    DT_06_SECTION("EXTREAM_SECTION_2", "/system/fonts/.SSTVietnamese-Bold.ttf", 120, TextType.Type.SECTION, Paint.Align.LEFT, new Rect(72, 72, 72, 72), 0xFFFAFAFA, true),

    DT_07_TITLE("COMEDY_TITLE", "/system/fonts/.SSTVietnamese-Bold.ttf", 120, TextType.Type.TITLE, Paint.Align.CENTER, new Rect(72, 0, 72, 0), false, false),
    DT_07_SUBTITLE("COMEDY_SUBTITLE", "/system/fonts/.SST-Light.ttf", 60, TextType.Type.SUB_TITLE, Paint.Align.CENTER, new Rect(72, 0, 72, 0), false, false),
    DT_07_CREDIT("COMEDY_CREDIT", "/system/fonts/.SST-Light.ttf", 54, TextType.Type.CREDIT, Paint.Align.RIGHT, new Rect(96, 0, 96, 96), false, false),
    DT_07_INSERT("COMEDY_INSERT", "/system/fonts/.SSTVietnamese-Bold.ttf", TextType.Constants.VARIABLE_FONT_SIZE, TextType.Type.INSERT, Paint.Align.CENTER, new Rect(0, 0, 0, 0), 0xFFFAFAFA, false),
    DT_07_SECTION("COMEDY_SECTION", "/system/fonts/.SSTVietnamese-Bold.ttf", 120, TextType.Type.SECTION, Paint.Align.LEFT, new Rect(72, 72, 72, 72), 0xFFFAFAFA, true),

    DT_08_TITLE("COMEDY_TITLE_2", "/system/fonts/.SST-CondensedBd.ttf", 120, TextType.Type.TITLE, Paint.Align.CENTER, new Rect(72, 0, 72, 0), false, false),
    DT_08_SUBTITLE("COMEDY_SUBTITLE_2", "/system/fonts/.SST-Light.ttf", 60, TextType.Type.SUB_TITLE, Paint.Align.CENTER, new Rect(72, 0, 72, 0), false, false),
    DT_08_CREDIT("COMEDY_CREDIT_2", "/system/fonts/.SST-Light.ttf", 54, TextType.Type.CREDIT, Paint.Align.RIGHT, new Rect(96, 0, 96, 96), false, false),
    DT_08_INSERT("COMEDY_INSERT_2", "/system/fonts/.SST-CondensedBd.ttf", TextType.Constants.VARIABLE_FONT_SIZE, TextType.Type.INSERT, Paint.Align.CENTER, new Rect(0, 0, 0, 0), 0xFFFAFAFA, false),
    DT_08_SECTION("COMEDY_SECTION_2", "/system/fonts/.SSTVietnamese-Bold.ttf", 120, TextType.Type.SECTION, Paint.Align.LEFT, new Rect(72, 72, 72, 72), 0xFFFAFAFA, true),

    DT_09_TITLE("CELEBRATION_TITLE", "/system/fonts/.SST-LightItalic.ttf", 120, TextType.Type.TITLE, Paint.Align.CENTER, new Rect(72, 0, 72, 0), false, false),
    DT_09_SUBTITLE("CELEBRATION_SUBTITLE", "/system/fonts/.SST-Light.ttf", 60, TextType.Type.SUB_TITLE, Paint.Align.CENTER, new Rect(72, 0, 72, 0), false, false),
    DT_09_CREDIT("CELEBRATION_CREDIT", "/system/fonts/.SST-Light.ttf", 54, TextType.Type.CREDIT, Paint.Align.RIGHT, new Rect(96, 0, 96, 96), false, false),
    DT_09_INSERT("CELEBRATION_INSERT", "/system/fonts/.SST-LightItalic.ttf", TextType.Constants.VARIABLE_FONT_SIZE, TextType.Type.INSERT, Paint.Align.CENTER, new Rect(0, 0, 0, 0), 0xFFFAFAFA, false),
    DT_09_SECTION("CELEBRATION_SECTION", "/system/fonts/.SSTVietnamese-Bold.ttf", 120, TextType.Type.SECTION, Paint.Align.LEFT, new Rect(72, 72, 72, 72), 0xFFFAFAFA, true),

    DT_10_TITLE("CELEBRATION_TITLE_2", "/system/fonts/.SST-LightItalic.ttf", 120, TextType.Type.TITLE, Paint.Align.CENTER, new Rect(72, 0, 72, 0), false, false),
    DT_10_SUBTITLE("CELEBRATION_SUBTITLE_2", "/system/fonts/.SST-Light.ttf", 60, TextType.Type.SUB_TITLE, Paint.Align.CENTER, new Rect(72, 0, 72, 0), false, false),
    DT_10_CREDIT("CELEBRATION_CREDIT_2", "/system/fonts/.SST-Light.ttf", 54, TextType.Type.CREDIT, Paint.Align.RIGHT, new Rect(96, 0, 96, 96), false, false),
    DT_10_INSERT("CELEBRATION_INSERT_2", "/system/fonts/.SST-LightItalic.ttf", TextType.Constants.VARIABLE_FONT_SIZE, TextType.Type.INSERT, Paint.Align.CENTER, new Rect(0, 0, 0, 0), 0xFFFAFAFA, false),
    DT_10_SECTION("CELEBRATION_SECTION_2", "/system/fonts/.SSTVietnamese-Bold.ttf", 120, TextType.Type.SECTION, Paint.Align.LEFT, new Rect(72, 72, 72, 72), 0xFFFAFAFA, true),

    DT_11_TITLE("SCI_FI_TITLE", "/system/fonts/.SST-Condensed.ttf", 114, TextType.Type.TITLE, Paint.Align.CENTER, new Rect(72, 0, 72, 0), false, false),
    DT_11_SUBTITLE("SCI_FI_SUBTITLE", "/system/fonts/.SST-Light.ttf", 60, TextType.Type.SUB_TITLE, Paint.Align.CENTER, new Rect(72, 30, 72, 0), false, false),
    DT_11_CREDIT("SCI_FI_CREDIT", "/system/fonts/.SST-Light.ttf", 54, TextType.Type.CREDIT, Paint.Align.RIGHT, new Rect(96, 0, 96, 96), false, false),
    DT_11_INSERT("SCI_FI_INSERT", "/system/fonts/.SST-Condensed.ttf", TextType.Constants.VARIABLE_FONT_SIZE, TextType.Type.INSERT, Paint.Align.CENTER, new Rect(0, 0, 0, 0), 0xFFFAFAFA, false),
    DT_11_SECTION("SCI_FI_SECTION", "/system/fonts/.SSTVietnamese-Bold.ttf", 120, TextType.Type.SECTION, Paint.Align.LEFT, new Rect(72, 72, 72, 72), 0xFFFAFAFA, true),

    DT_12_TITLE("SCI_FI_TITLE_2", "/system/fonts/.SST-Light.ttf", 126, TextType.Type.TITLE, Paint.Align.CENTER, new Rect(72, 0, 72, 0), false, false),
    DT_12_SUBTITLE("SCI_FI_SUBTITLE_2", "/system/fonts/.SST-Light.ttf", 60, TextType.Type.SUB_TITLE, Paint.Align.CENTER, new Rect(72, 0, 72, 0), false, false),
    DT_12_CREDIT("SCI_FI_CREDIT_2", "/system/fonts/.SST-Light.ttf", 54, TextType.Type.CREDIT, Paint.Align.RIGHT, new Rect(96, 0, 96, 96), false, false),
    DT_12_INSERT("SCI_FI_INSERT_2", "/system/fonts/.SST-Light.ttf", TextType.Constants.VARIABLE_FONT_SIZE, TextType.Type.INSERT, Paint.Align.CENTER, new Rect(0, 0, 0, 0), 0xFFFAFAFA, false),
    DT_12_SECTION("SCI_FI_SECTION_2", "/system/fonts/.SSTVietnamese-Bold.ttf", 120, TextType.Type.SECTION, Paint.Align.LEFT, new Rect(72, 72, 72, 72), 0xFFFAFAFA, true),

    /**
     * The DT_13 to DT_18 titles and subtitles use a 48 px side padding, smaller than the other
     * themes. Some also add top or bottom padding, such as 150 px above the DT_14 title.
     */
    DT_13_TITLE("YEARLY_TITLE", "/system/fonts/Roboto-Bold.ttf", 102, TextType.Type.TITLE, Paint.Align.LEFT, new Rect(48, 0, 48, 0), false, false),
    DT_13_SUBTITLE("YEARLY_SUBTITLE", "/system/fonts/Roboto-Regular.ttf", 48, TextType.Type.SUB_TITLE, Paint.Align.LEFT, new Rect(48, 0, 48, 0), false, false),
    DT_13_CREDIT("YEARLY_CREDIT", "/system/fonts/.SST-Light.ttf", 54, TextType.Type.CREDIT, Paint.Align.RIGHT, new Rect(96, 0, 96, 96), false, false),
    DT_13_INSERT("YEARLY_INSERT", "/system/fonts/Roboto-Regular.ttf", TextType.Constants.VARIABLE_FONT_SIZE, TextType.Type.INSERT, Paint.Align.CENTER, new Rect(0, 0, 0, 0), 0xFFFAFAFA, false),
    DT_13_SECTION("YEARLY_SECTION", "/system/fonts/.SSTVietnamese-Bold.ttf", 120, TextType.Type.SECTION, Paint.Align.LEFT, new Rect(72, 72, 72, 72), 0xFFFAFAFA, true),

    DT_14_TITLE("YEARLY_TITLE_2", "/system/fonts/Roboto-Bold.ttf", 102, TextType.Type.TITLE, Paint.Align.LEFT, new Rect(48, 150, 48, 0), false, false),
    DT_14_SUBTITLE("YEARLY_SUBTITLE_2", "/system/fonts/Roboto-Regular.ttf", 48, TextType.Type.SUB_TITLE, Paint.Align.LEFT, new Rect(48, 0, 48, 0), false, false),
    DT_14_CREDIT("YEARLY_CREDIT_2", "/system/fonts/.SST-Light.ttf", 54, TextType.Type.CREDIT, Paint.Align.RIGHT, new Rect(96, 0, 96, 96), false, false),
    DT_14_INSERT("YEARLY_INSERT_2", "/system/fonts/Roboto-Regular.ttf", TextType.Constants.VARIABLE_FONT_SIZE, TextType.Type.INSERT, Paint.Align.CENTER, new Rect(0, 0, 0, 0), 0xFFFAFAFA, false),
    DT_14_SECTION("YEARLY_SECTION_2", "/system/fonts/.SSTVietnamese-Bold.ttf", 120, TextType.Type.SECTION, Paint.Align.LEFT, new Rect(72, 72, 72, 72), 0xFFFAFAFA, true),

    DT_15_TITLE("YEARLY_TITLE_3", "/system/fonts/Roboto-Bold.ttf", 102, TextType.Type.TITLE, Paint.Align.CENTER, new Rect(48, 36, 48, 0), false, false),
    DT_15_SUBTITLE("YEARLY_SUBTITLE_3", "/system/fonts/Roboto-Regular.ttf", 48, TextType.Type.SUB_TITLE, Paint.Align.CENTER, new Rect(48, 0, 48, 0), false, false),
    DT_15_CREDIT("YEARLY_CREDIT_3", "/system/fonts/.SST-Light.ttf", 54, TextType.Type.CREDIT, Paint.Align.RIGHT, new Rect(96, 0, 96, 96), false, false),
    DT_15_INSERT("YEARLY_INSERT_3", "/system/fonts/Roboto-Regular.ttf", TextType.Constants.VARIABLE_FONT_SIZE, TextType.Type.INSERT, Paint.Align.CENTER, new Rect(0, 0, 0, 0), 0xFFFAFAFA, false),
    DT_15_SECTION("YEARLY_SECTION_3", "/system/fonts/.SSTVietnamese-Bold.ttf", 120, TextType.Type.SECTION, Paint.Align.LEFT, new Rect(72, 72, 72, 72), 0xFFFAFAFA, true),

    DT_16_TITLE("YEARLY_TITLE_4", "/system/fonts/Roboto-Bold.ttf", 102, TextType.Type.TITLE, Paint.Align.CENTER, new Rect(48, 0, 48, 0), false, false),
    DT_16_SUBTITLE("YEARLY_SUBTITLE_4", "/system/fonts/Roboto-Regular.ttf", 48, TextType.Type.SUB_TITLE, Paint.Align.CENTER, new Rect(48, 0, 48, 0), false, false),
    DT_16_CREDIT("YEARLY_CREDIT_4", "/system/fonts/.SST-Light.ttf", 54, TextType.Type.CREDIT, Paint.Align.RIGHT, new Rect(96, 0, 96, 96), false, false),
    DT_16_INSERT("YEARLY_INSERT_4", "/system/fonts/Roboto-Regular.ttf", TextType.Constants.VARIABLE_FONT_SIZE, TextType.Type.INSERT, Paint.Align.CENTER, new Rect(0, 0, 0, 0), 0xFFFAFAFA, false),
    DT_16_SECTION("YEARLY_SECTION_4", "/system/fonts/.SSTVietnamese-Bold.ttf", 120, TextType.Type.SECTION, Paint.Align.LEFT, new Rect(72, 72, 72, 72), 0xFFFAFAFA, true),

    /**
     * True as the colour-filter flag makes drawText derive this text colour from the picked colour
     * through ColorPickerUtil, instead of using white.
     */
    DT_17_TITLE("YEARLY_TITLE_5", "/system/fonts/Roboto-Bold.ttf", 102, TextType.Type.TITLE, Paint.Align.CENTER, new Rect(48, 0, 48, 36), true, false),
    DT_17_SUBTITLE("YEARLY_SUBTITLE_5", "/system/fonts/Roboto-Regular.ttf", 42, TextType.Type.SUB_TITLE, Paint.Align.CENTER, new Rect(48, 0, 48, 0), true, false),
    DT_17_CREDIT("YEARLY_CREDIT_5", "/system/fonts/.SST-Light.ttf", 54, TextType.Type.CREDIT, Paint.Align.RIGHT, new Rect(96, 0, 96, 96), false, false),
    DT_17_INSERT("YEARLY_INSERT_5", "/system/fonts/Roboto-Regular.ttf", TextType.Constants.VARIABLE_FONT_SIZE, TextType.Type.INSERT, Paint.Align.CENTER, new Rect(0, 0, 0, 0), 0xFFFAFAFA, false),
    DT_17_SECTION("YEARLY_SECTION_5", "/system/fonts/.SSTVietnamese-Bold.ttf", 120, TextType.Type.SECTION, Paint.Align.LEFT, new Rect(72, 72, 72, 72), 0xFFFAFAFA, true),

    /**
     * Along with DT_18_SUBTITLE, this is the only constant that overrides isFillMovieView to
     * return true. drawText also places the baselines of these two styles by a different rule.
     */
    DT_18_TITLE("YEARLY_TITLE_6", "/system/fonts/Roboto-Bold.ttf", 102, TextType.Type.TITLE, Paint.Align.CENTER, new Rect(48, 0, 48, 0), true, false) {
        @Override
        public boolean isFillMovieView() {
            return true;
        }
    },
    DT_18_SUBTITLE("YEARLY_SUBTITLE_6", "/system/fonts/Roboto-Regular.ttf", 42, TextType.Type.SUB_TITLE, Paint.Align.CENTER, new Rect(48, 0, 48, 0), true, false) {
        @Override
        public boolean isFillMovieView() {
            return true;
        }
    },
    DT_18_CREDIT("YEARLY_CREDIT_6", "/system/fonts/.SST-Light.ttf", 54, TextType.Type.CREDIT, Paint.Align.RIGHT, new Rect(96, 0, 96, 96), false, false),
    DT_18_INSERT("YEARLY_INSERT_6", "/system/fonts/Roboto-Regular.ttf", TextType.Constants.VARIABLE_FONT_SIZE, TextType.Type.INSERT, Paint.Align.CENTER, new Rect(0, 0, 0, 0), 0xFFFAFAFA, false),
    DT_18_SECTION("YEARLY_SECTION_6", "/system/fonts/.SSTVietnamese-Bold.ttf", 120, TextType.Type.SECTION, Paint.Align.LEFT, new Rect(72, 72, 72, 72), 0xFFFAFAFA, true),

    /**
     * An overlay style with shadow enabled and 72 px padding on each side.
     */
    OVERLAY_LEFT_BOTTOM("OVERLAY_LEFT_BOTTOM", "/system/fonts/Roboto-Regular.ttf", 48, TextType.Type.OVERLAY, Paint.Align.LEFT, new Rect(72, 72, 72, 72), false, true),
    /*FACEBOOK_OVERLAY*/
    FACEBOOK_OVERLAY_LEFT_BOTTOM("FACEBOOK_OVERLAY_LEFT_BOTTOM", "/system/fonts/Roboto-Medium.ttf", 36, TextType.Type.POSTED_BY, Paint.Align.LEFT, new Rect(216, 0, 66, 0), new Rect(216, 0, 66, 0), new Rect(216, 0, 66, 0), false, true, 1),
    /**
     * The three-Rect constructor allows distinct landscape, portrait and square padding and sets a
     * line limit, here 2. The other constants get -1 from the shorter constructors.
     */
    FACEBOOK_POST_MESSAGE_LEFT_BOTTOM("FACEBOOK_POST_MESSAGE_LEFT_BOTTOM", "/system/fonts/Roboto-Medium.ttf", 48, TextType.Type.POSTED_BY_MESSAGE, Paint.Align.LEFT, new Rect(216, 0, 66, 0), new Rect(216, 0, 66, 0), new Rect(216, 0, 66, 0), false, true, 2),
    /**
     * Only the landscape padding differs here: its right side is 744 px instead of 66 px, which
     * narrows the text area in landscape only.
     */
    FACEBOOK_REPLY_MESSAGE_RIGHT("FACEBOOK_REPLY_MESSAGE_RIGHT", "/system/fonts/Roboto-Medium.ttf", 36, TextType.Type.REPLY_MESSAGE, Paint.Align.LEFT, new Rect(216, 0, 744, 0), new Rect(216, 0, 66, 0), new Rect(216, 0, 66, 0), false, true, 2);

    /**
     * A negative inset grows the oval by 3 px on every side, so the white bed shows as a 3 px ring
     * around the circular image.
     */
    private static final int CIRCLE_IMAGE_BED_INSET = -3;
    private static final Paint CIRCLE_IMAGE_BED_PAINT = new Paint();
    /**
     * Shadow settings applied only when mIsShadowEnabled is set: an 8 px blur, shifted 1 px down,
     * in translucent black.
     */
    private static final int TEXT_SHADOW_RADIUS = 8;
    private static final int TEXT_SHADOW_DY = 1;
    private static final int TEXT_SHADOW_COLOR = 0x99000000;
    /**
     * A scratch rectangle kept on each constant and reset on every draw that includes an image.
     */
    private final RectF mRectF = new RectF();
    private String mFontPath;
    private final Paint.Align mAlign;
    private final Rect mPaddingLandscape;
    private final Rect mPaddingPortrait;
    private final Rect mPaddingSquare;
    /**
     * Either a fixed pixel size or Constants.VARIABLE_FONT_SIZE (-1), which drawText treats as a
     * request for the layout's own size.
     */
    private float mFontSize;
    /**
     * Key into DICTIONARY, also returned by getName.
     */
    private String mKey;
    /**
     * When true, the colour passed to drawText as pickedColor decides the text colour and
     * mTextColor is ignored.
     */
    private final boolean mIsTextColorFilter;
    private final int mTextColor;
    private final boolean mIsShadowEnabled;
    private final Type mTextType;
    /**
     * A line limit that is -1 for every constant built through the 8-argument constructors.
     */
    private final int mTextMaxLine;

    // Set up the paint for the circle behind the image
    static {
        // Anti-aliasing smooths the edge of the white circle drawn behind a profile image.
        CIRCLE_IMAGE_BED_PAINT.setFlags(Paint.ANTI_ALIAS_FLAG);
        CIRCLE_IMAGE_BED_PAINT.setColor(Color.WHITE);
    }

    /**
     * Constructs a new TextType.
     *
     * @param key          The key to get the text type.
     * @param path         The font path.
     * @param fontSize     The font size.
     * @param textType     The text type.
     * @param align        The text align.
     * @param padding      The padding of the text. It will apply same padding for all ratio.
     * @param textColor    The text color.
     * @param isShadowEnabled The flag if enable text shadow.
     */
    TextType(String key, String path, float fontSize, Type textType, Paint.Align align, Rect padding, int textColor, boolean isShadowEnabled) {
        // Takes a fixed colour, so the colour filter is turned off. The same padding Rect is
        // shared by all three orientations, and the line limit is -1.
        this(key, path, fontSize, textType, align, padding, padding, padding, false, textColor, isShadowEnabled, -1);
    }

    /**
     * Constructs a new TextType.
     *
     * @param key          The key to get the text type.
     * @param path         The font path.
     * @param fontSize     The font size.
     * @param textType     The text type.
     * @param align        The text align.
     * @param padding      The padding of the text. It will apply same padding for all ratio.
     * @param isTextColorFilter The flag if enable text color filter.
     * @param isShadowEnabled The flag if enable text shadow.
     */
    TextType(String key, String path, float fontSize, Type textType, Paint.Align align, Rect padding, boolean isTextColorFilter, boolean isShadowEnabled) {
        // Uses white as the fixed colour, which matters only when the colour filter is off. It
        // shares one padding Rect across orientations and passes -1 as the line limit.
        this(key, path, fontSize, textType, align, padding, padding, padding, isTextColorFilter, Color.WHITE, isShadowEnabled, -1);
    }

    /**
     * Constructs a new TextType.
     *
     * @param key                The key to get the text type.
     * @param fontPath           The font path.
     * @param fontSize           The font size.
     * @param textType           The text type.
     * @param align              The text align.
     * @param paddingLandscape   The padding of the text for landscape.
     * @param paddingPortrait    The padding of the text for portrait.
     * @param paddingSquare      The padding of the text for square.
     * @param isTextColorFilter  The flag if enable text color filter.
     * @param isShadowEnabled    The flag if enable text shadow.
     * @param textMaxLine        The max line of this text type.
     */
    TextType(String key, String fontPath, float fontSize, Type textType, Paint.Align align, Rect paddingLandscape, Rect paddingPortrait, Rect paddingSquare, boolean isTextColorFilter, boolean isShadowEnabled, int textMaxLine) {
        // Keeps separate padding per orientation and a real line limit, and fills the colour with
        // white.
        this(key, fontPath, fontSize, textType, align, paddingLandscape, paddingPortrait, paddingSquare, isTextColorFilter, Color.WHITE, isShadowEnabled, textMaxLine);
    }

    /**
     * Constructs a new TextType.
     *
     * @param key                The key to get the text type.
     * @param fontPath           The font path.
     * @param fontSize           The font size.
     * @param textType           The text type.
     * @param align              The text align.
     * @param paddingLandscape   The padding of the text for landscape.
     * @param paddingPortrait    The padding of the text for portrait.
     * @param paddingSquare      The padding of the text for square.
     * @param isTextColorFilter  The flag if enable text color filter.
     * @param textColor          The text color.
     * @param isShadowEnabled    The flag if enable text shadow.
     * @param textMaxLine        The max line of this text type.
     */
    TextType(String key, String fontPath, float fontSize, Type textType, Paint.Align align, Rect paddingLandscape, Rect paddingPortrait, Rect paddingSquare, boolean isTextColorFilter,
            int textColor, boolean isShadowEnabled, int textMaxLine) {
        // All other constructors end here. The padding Rects are stored without copying, so
        // getPadding hands out copies to keep these shared instances unchanged.
        mKey = key;
        mFontPath = fontPath;
        mFontSize = fontSize;
        mTextType = textType;
        mAlign = align;
        mPaddingLandscape = paddingLandscape;
        mPaddingPortrait = paddingPortrait;
        mPaddingSquare = paddingSquare;
        mIsTextColorFilter = isTextColorFilter;
        mTextColor = textColor;
        mIsShadowEnabled = isShadowEnabled;
        mTextMaxLine = textMaxLine;
    }

    /**
     * The enum constant arguments run before the enum's own static fields are set. Holding the
     * sentinel in a nested class lets those arguments refer to it.
     */
    private static final class Constants {
        /**
         * -1 marks a size that drawText replaces with TextLayout.getVariableFontSize().
         */
        static final float VARIABLE_FONT_SIZE = -1;
    }

    /** Text type */
    public enum Type {
        /**
         * The role a style plays. drawText does not read it, but it is exposed through getType.
         */
        TITLE, SUB_TITLE, CREDIT, OVERLAY, INSERT, SECTION, POSTED_BY, POSTED_BY_MESSAGE, REPLY_MESSAGE
    }

    /* Map for key and object */
    static final Map<String, TextType> DICTIONARY = new HashMap<>();

    /** Return TextType for the given key. */
    public static TextType getTextType(String key) {
        // Returns null when no constant has the given key, including a null key.
        return DICTIONARY.get(key);
    }

    // build DICTIONARY map
    static {
        // values() walks the constants in declaration order. If a key ever repeated, the later
        // constant would replace the earlier one.
        for (TextType it : TextType.values()) {
            DICTIONARY.put(it.mKey, it);
        }
    }

    public String getName() {
        return mKey;
    }

    public Paint.Align getAlign() {
        return mAlign;
    }

    public Typeface getFont() {
        // Resolved through Typefaces by the stored font path on each call, so the result depends
        // on that helper.
        return Typefaces.get(mFontPath);
    }

    public float getFontSize() {
        return mFontSize;
    }

    public Type getType() {
        return mTextType;
    }

    /**
     * PORTRAIT and LANDSCAPE pick their own padding. Every other orientation, such as
     * ULTRA_WIDE_PORT, falls to the square padding. A null orientation throws NullPointerException
     * at the enum switch.
     */
    public Rect getPadding(Orientation orientation) {
        Rect pad;
        switch(orientation) {
            case PORTRAIT:
                // A fresh copy is returned so callers can change it without altering the padding
                // shared by this constant.
                pad = new Rect(mPaddingPortrait);
                break;
            case LANDSCAPE:
                pad = new Rect(mPaddingLandscape);
                break;
            default:
                pad = new Rect(mPaddingSquare);
                break;
        }

        return pad;
    }

    public int getTextMaxLine() {
        return mTextMaxLine;
    }

    /**
     * The text colour comes from pickedColor only for colour-filter styles. The image, if any, is
     * drawn before the text, so text lands on top of it. bounds and texts are read in parallel by
     * index, so texts needs at least as many entries as bounds.
     */
    public void drawText(Canvas canvas, TextLayout textLayout, ImageLayout imageLayout, int pickedColor) {
        if (textLayout == null) {
            return;
        }
        Rect[] bounds = textLayout.getRects();
        final String[] texts = textLayout.getTexts();

        if (bounds == null) {
            return;
        }

        canvas.drawColor(Color.TRANSPARENT);

        // Paint text
        Paint paint = new Paint();
        // The shadow is set on the same Paint used for the text, so it follows each glyph.
        if (mIsShadowEnabled) {
            paint.setShadowLayer(TEXT_SHADOW_RADIUS, 0, TEXT_SHADOW_DY, TEXT_SHADOW_COLOR);
        }
        float sz = getFontSize();
        // Example: an insert style stores -1, so the size is textLayout.getVariableFontSize(). A
        // title storing 120 draws at 120 px.
        paint.setTextSize(sz == Constants.VARIABLE_FONT_SIZE ? textLayout.getVariableFontSize() : sz);
        paint.setTypeface(getFont());
        paint.setAntiAlias(true);
        if (mIsTextColorFilter) {
            paint.setColor(ColorPickerUtil.changePickedColorHSV(pickedColor));
        } else {
            paint.setColor(mTextColor);
        }
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // The full line height from the highest to the lowest glyph extent. For example, top -100
        // and bottom 25 give 125.
        final int FONT_HEIGHT = (int)(Math.abs(fontMetrics.top) + fontMetrics.bottom);

        // draw image
        if (imageLayout != null && imageLayout.getRect() != null) {
            // The image is drawn only if both the layout's rect and its bitmap are present.
            // Otherwise only text is drawn.
            Bitmap imageBitmap = imageLayout.getImage();
            if (imageBitmap != null) {
                Rect bound = imageLayout.getRect();
                mRectF.set(bound);
                mRectF.inset(CIRCLE_IMAGE_BED_INSET, CIRCLE_IMAGE_BED_INSET);
                // The white oval is drawn first so the circular bitmap covers its centre and only
                // the 3 px ring shows.
                canvas.drawOval(mRectF, CIRCLE_IMAGE_BED_PAINT);
                // The circle bitmap is built at the bound's width and placed at the bound's
                // top-left corner.
                canvas.drawBitmap(BitmapUtil.createCircleBitmap(imageBitmap, bound.width()), bound.left, bound.top, null);
                // The source bitmap is recycled after the draw. It belongs to this call from then
                // on, and the ImageLayout's bitmap can't be drawn again.
                imageBitmap.recycle();
            }
        }

        //draw text
        for (int i = 0; i < bounds.length; ++i) {
            // The first bound with zero height ends the whole method, so none of the lines after
            // it are drawn either.
            if (bounds[i].height() == 0) {
                return;
            }
            float x = bounds[i].left;
            // These two styles set the baseline above the bound's top by a multiple of
            // FONT_HEIGHT. Every other style sets it below the top.
            if (this == TextType.DT_18_TITLE || this == TextType.DT_18_SUBTITLE) {
                // The baseline is shifted up by a multiple of the font height depending on orientation
                double dy = 0.0;
                if (this == TextType.DT_18_TITLE) {
                    // Title multipliers: 4.5 for PORTRAIT, 6.75 for ULTRA_WIDE_PORT and 2 for any
                    // other orientation. With FONT_HEIGHT 125 in portrait, the baseline is top -
                    // 562.5.
                    dy = (textLayout.getOrientation() == Orientation.PORTRAIT)? 4.5: (textLayout.getOrientation() == Orientation.ULTRA_WIDE_PORT)? 6.75:2;
                } else {
                    // Subtitle multipliers are larger, at 12, 17.5 and 5.5, so the subtitle sits
                    // well above the title. For example, FONT_HEIGHT 125 in landscape gives a
                    // baseline at top - 687.5.
                    dy = (textLayout.getOrientation() == Orientation.PORTRAIT)? 12: (textLayout.getOrientation() == Orientation.ULTRA_WIDE_PORT)? 17.5:5.5;
                }
                canvas.drawText(texts[i], x, bounds[i].top - (float)(dy*FONT_HEIGHT), paint);
            } else {
                // For every other style the baseline is 0.9 of a line below the bound's top. With
                // FONT_HEIGHT 125 that puts it at top + 112.5.
                canvas.drawText(texts[i], x, bounds[i].top + (float) (0.9 * FONT_HEIGHT), paint);
            }
        }
    }

    /**
     * Maps only the eighteen title styles to the insert style of the same theme. The map is built
     * after all constants exist, so every reference here is set.
     */
    private static final Map<TextType, TextType> sInsertTextTypeMap = new HashMap<TextType, TextType>() {
        {
            put(DT_01_TITLE, DT_01_INSERT);
            put(DT_02_TITLE, DT_02_INSERT);
            put(DT_03_TITLE, DT_03_INSERT);
            put(DT_04_TITLE, DT_04_INSERT);
            put(DT_05_TITLE, DT_05_INSERT);
            put(DT_06_TITLE, DT_06_INSERT);
            put(DT_07_TITLE, DT_07_INSERT);
            put(DT_08_TITLE, DT_08_INSERT);
            put(DT_09_TITLE, DT_09_INSERT);
            put(DT_10_TITLE, DT_10_INSERT);
            put(DT_11_TITLE, DT_11_INSERT);
            put(DT_12_TITLE, DT_12_INSERT);
            put(DT_13_TITLE, DT_13_INSERT);
            put(DT_14_TITLE, DT_14_INSERT);
            put(DT_15_TITLE, DT_15_INSERT);
            put(DT_16_TITLE, DT_16_INSERT);
            put(DT_17_TITLE, DT_17_INSERT);
            put(DT_18_TITLE, DT_18_INSERT);
        }
    };

    /**
     * The same pairing as the insert map, but to each theme's section style.
     */
    private static final Map<TextType, TextType> sSectionTextTypeMap = new HashMap<TextType, TextType>() {
        {
            put(DT_01_TITLE, DT_01_SECTION);
            put(DT_02_TITLE, DT_02_SECTION);
            put(DT_03_TITLE, DT_03_SECTION);
            put(DT_04_TITLE, DT_04_SECTION);
            put(DT_05_TITLE, DT_05_SECTION);
            put(DT_06_TITLE, DT_06_SECTION);
            put(DT_07_TITLE, DT_07_SECTION);
            put(DT_08_TITLE, DT_08_SECTION);
            put(DT_09_TITLE, DT_09_SECTION);
            put(DT_10_TITLE, DT_10_SECTION);
            put(DT_11_TITLE, DT_11_SECTION);
            put(DT_12_TITLE, DT_12_SECTION);
            put(DT_13_TITLE, DT_13_SECTION);
            put(DT_14_TITLE, DT_14_SECTION);
            put(DT_15_TITLE, DT_15_SECTION);
            put(DT_16_TITLE, DT_16_SECTION);
            put(DT_17_TITLE, DT_17_SECTION);
            put(DT_18_TITLE, DT_18_SECTION);
        }
    };

    /**
     * Looks the constant up in sInsertTextTypeMap. Any non-title style, such as DT_05_CREDIT, has
     * no entry and gets DT_01_INSERT.
     */
    public TextType getInsertTextType() {
        TextType result = DT_01_INSERT;
        TextType textType = sInsertTextTypeMap.get(this);
        if (textType != null) {
            result = textType;
        }
        return result;
    }

    public TextType getSectionTextType() {
        // Types with no section entry fall back to DT_01_SECTION.
        TextType result = DT_01_SECTION;
        TextType textType = sSectionTextTypeMap.get(this);
        if (textType != null) {
            result = textType;
        }
        return result;
    }

    /**
     * This default returns false for every constant except DT_18_TITLE and DT_18_SUBTITLE, which
     * override it.
     */
    public boolean isFillMovieView() {
        return false;
    }

    /**
     * A Drawable that renders a list of styled text layouts together, with no images.
     */
    public static class MultipleTextDrawable extends Drawable {

        private Context mContext;
        private List<TextInfo> mInfo;

        public MultipleTextDrawable(Context context, List<TextInfo> info) {
            this.mContext = context;
            // The list is copied, so adding to or removing from the caller's list later does not
            // change what is drawn.
            mInfo = new ArrayList<>(info);
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            // The layout about text(x, y) is divided into 1080.
            float baseLarge = 1080;
            // The canvas is scaled separately on each axis. On a 1920 x 1080 canvas, xRatio is
            // about 1.78 and yRatio is 1, so layout coordinates stretch horizontally.
            float xRatio = (float)canvas.getWidth() / baseLarge;
            float yRatio = (float)canvas.getHeight() / baseLarge;

            // save and restore keep the scale from leaking to whatever draws on this canvas next.
            canvas.save();
            canvas.scale(xRatio, yRatio);
            for(TextInfo info : mInfo) {
                // Entries are drawn in list order, so later entries paint over earlier ones. A
                // null image layout skips the circle-image step.
                info.type.drawText(canvas, info.layout, null, info.pickedColor);
            }
            canvas.restore();
        }

        @Override
        public void setAlpha(int alpha) {

        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {

        }

        @Override
        public int getOpacity() {
            // 0 matches PixelFormat.UNKNOWN.
            return 0;
        }

        /**
         * Holds one style, the layout it draws and the colour handed to drawText for colour-filter
         * styles.
         */
        public static class TextInfo {
            private TextType type;
            private TextLayout layout;
            private int pickedColor;
            public TextInfo(TextType type, TextLayout layout, int pickedColor) {
                this.type = type;
                this.layout = layout;
                this.pickedColor = pickedColor;
            }
        }
    }

}
