/*
 * Catalogue of decorative images placed relative to text lines and a base rect. Each constant
 * bundles a lookup key, an optional layout-and-color strategy, and drawable resource ids for five
 * orientations. getDrawable is the entry point: from a DecorationLayoutHint it picks the image for
 * the hint's orientation, asks the strategy for target rects in base-rect units and for a color
 * filter, and wraps these in a DecorationDrawable. At draw time that wrapper scales base-rect
 * units to its own bounds, clips, and paints the image once per target rect. Keys map back to
 * constants through a static dictionary filled once all constants exist.
 */
package com.velnenor.moviecreator.rmm.renderer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.velnenor.moviecreator.rmm.player.R;
import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.util.ColorPickerUtil;
import com.velnenor.moviecreator.rmm.util.DecorationLayoutHint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public enum DecorationType {
    /** Nothing to display. */
    NONE("NONE", null, -1),

    //Happiness
    /** Draw decoration at the vertical center. */
    DT_01("HAPPY_1", new DecorationInterface() {
        // LightingColorFilter multiplies each RGB channel by the matching channel of the
        // multiplier over 255 and adds 0, leaving alpha alone. Here the multiplier is the picked
        // color after ColorPickerUtil.changePickedColorHSV, so a white image takes on exactly that
        // color.
        @Override
        public ColorFilter getDecorationColorFilter(int color) {
            return new LightingColorFilter(ColorPickerUtil.changePickedColorHSV(color), 0);
        }

        @Override
        public Rect[] calculationRect(Drawable drawable, Rect allWrapRect, Rect[] textRects, Orientation orientation) {
            // Stretches the image across the base rect's width at its intrinsic height, centred
            // vertically (see calculateCenterRect for how orientation shifts the centre).
            return calculateCenterRect(drawable, allWrapRect, orientation);
        }

        @Override
        public boolean isTextNeeded() {
            return false;
        }

        @Override
        public boolean isDrawFullWidth() {
            return false;
        }

        @Override
        public int getOffsetHeight() {
            return 0;
        }
    }, R.drawable.mc_dt_01),

    /** Draw decoration around texts. */
    DT_02("HAPPY_2", new DecorationInterface() {
        @Override
        public ColorFilter getDecorationColorFilter(int color) {
            return new LightingColorFilter(ColorPickerUtil.changePickedColorHSV(color), 0);
        }

        @Override
        public Rect[] calculationRect(Drawable drawable, Rect allWrapRect, Rect[] textRects, Orientation orientation) {
            // Yields one rect per text row, so the image is drawn once for each line.
            return calculateEachRowRect(textRects);
        }

        @Override
        public boolean isTextNeeded() {
            return false;
        }

        @Override
        public boolean isDrawFullWidth() {
            return false;
        }

        @Override
        public int getOffsetHeight() {
            return 0;
        }
    }, R.drawable.mc_dt_02),

    /** Draw decoration at the text center (by symmetrical). */
    DT_03("HAPPY_3", new DecorationInterface() {
        @Override
        public ColorFilter getDecorationColorFilter(int color) {
            // A black multiplier zeroes every RGB channel and keeps the image's own alpha, so this
            // decoration always draws black and ignores the passed color.
            return new LightingColorFilter(0xff000000, 0);
        }

        @Override
        public Rect[] calculationRect(Drawable drawable, Rect allWrapRect, Rect[] textRects, Orientation orientation) {
            return calculateCenterRect(drawable, allWrapRect, orientation);
        }

        @Override
        public boolean isTextNeeded() {
            return false;
        }

        @Override
        public boolean isDrawFullWidth() {
            return false;
        }

        @Override
        public int getOffsetHeight() {
            return 0;
        }
    }, R.drawable.mc_dt_03),

    /** Draw decoration at the each line left. */
    DT_04("HAPPY_4", new DecorationInterface() {
        @Override
        public ColorFilter getDecorationColorFilter(int color) {
            return new LightingColorFilter(ColorPickerUtil.changePickedColorHSV(color), 0);
        }

        @Override
        public Rect[] calculationRect(Drawable drawable, Rect allWrapRect, Rect[] textRects, Orientation orientation) {
            // Uses a single rect around all text lines, starting at x 0 and extended 30 to the
            // right and below.
            return calculateLeftAlignedRect(textRects);
        }

        @Override
        public boolean isTextNeeded() {
            return false;
        }

        @Override
        public boolean isDrawFullWidth() {
            return false;
        }

        @Override
        public int getOffsetHeight() {
            return 0;
        }
    }, R.drawable.mc_dt_02),

    //Extreme
    /** NOT IMPLEMENTED YET. */
    DT_05("EXTREAM_1", null, -1),

    /** NOT IMPLEMENTED YET. */
    DT_06("EXTREAM_2", null, -1),

    //Comedy
    /** Draw decoration at the vertical center. */
    DT_07("COMMEDY_1", new DecorationInterface() {
        @Override
        public ColorFilter getDecorationColorFilter(int color) {
            return new LightingColorFilter(ColorPickerUtil.changePickedColorHSV(color), 0);
        }

        @Override
        public Rect[] calculationRect(Drawable drawable, Rect allWrapRect, Rect[] textRects, Orientation orientation) {
            return calculateCenterRect(drawable, allWrapRect, orientation);
        }

        @Override
        public boolean isTextNeeded() {
            return false;
        }

        @Override
        public boolean isDrawFullWidth() {
            return false;
        }

        @Override
        public int getOffsetHeight() {
            return 0;
        }
    }, R.drawable.mc_dt_07),

    /** Draw decoration at the vertical center. */
    DT_08("COMMEDY_2", new DecorationInterface() {
        @Override
        public ColorFilter getDecorationColorFilter(int color) {
            return new LightingColorFilter(ColorPickerUtil.changePickedColorHSV(color), 0);
        }

        @Override
        public Rect[] calculationRect(Drawable drawable, Rect allWrapRect, Rect[] textRects, Orientation orientation) {
            return calculateCenterRect(drawable, allWrapRect, orientation);
        }

        @Override
        public boolean isTextNeeded() {
            return false;
        }

        @Override
        public boolean isDrawFullWidth() {
            return false;
        }

        @Override
        public int getOffsetHeight() {
            return 0;
        }
    }, R.drawable.mc_dt_08),

    //Celebration
    /** Draw decoration at the top text, bottom text as symmetry. */
    DT_09("CELEBRATION_1", new DecorationInterface() {
        @Override
        public ColorFilter getDecorationColorFilter(int color) {
            return new LightingColorFilter(ColorPickerUtil.changePickedColorHSV(color), 0);
        }

        @Override
        public Rect[] calculationRect(Drawable drawable, Rect allWrapRect, Rect[] textRects, Orientation orientation) {
            // Frames the whole text block: 12 plus the drawable's top padding above it, 24 plus
            // its bottom padding below it, across the base rect's width. A null rect from the
            // helper becomes a null array.
            Rect calc =  calculateHeightAlignmentRect(drawable, allWrapRect, textRects, 12, 24);
            return calc != null ? new Rect[]{ calc } : null;
        }

        @Override
        public boolean isTextNeeded() {
            return false;
        }

        @Override
        public boolean isDrawFullWidth() {
            return false;
        }

        @Override
        public int getOffsetHeight() {
            return 0;
        }
    }, R.drawable.mc_dt_09),

    /** Draw decoration at top/bottom text. */
    DT_10("CELEBRATION_2", new DecorationInterface() {
        @Override
        public ColorFilter getDecorationColorFilter(int color) {
            // A white multiplier leaves every channel as drawn, so the image keeps its own colors
            // and the color argument has no effect.
            return new LightingColorFilter(0xffffffff, 0);
        }

        @Override
        public Rect[] calculationRect(Drawable drawable, Rect allWrapRect, Rect[] textRects, Orientation orientation) {
            // Same framing as DT_09, but with no extra margin above the text, only 24 below.
            Rect calc = calculateHeightAlignmentRect(drawable, allWrapRect, textRects, 0, 24);
            return calc != null ? new Rect[]{ calc } : null;
        }

        @Override
        public boolean isTextNeeded() {
            return false;
        }

        @Override
        public boolean isDrawFullWidth() {
            return false;
        }

        @Override
        public int getOffsetHeight() {
            return 0;
        }
    }, R.drawable.mc_dt_10),

    //SciFi
    /** Draw decoration at top/bottom text. */
    DT_11("SCI_FI_1", new DecorationInterface() {
        @Override
        public ColorFilter getDecorationColorFilter(int color) {
            return new LightingColorFilter(0xffffffff, 0);
        }

        @Override
        public Rect[] calculationRect(Drawable drawable, Rect allWrapRect, Rect[] textRects, Orientation orientation) {
            // With no text lines there is nothing to frame; the null result is drawn as nothing.
            if (textRects == null || textRects.length == 0) {
                return null;
            }
            // Only the leading run of lines that match the first line's height is framed. With
            // line heights 60, 60 and 40, the loop stops at the third line, drawTextLength is 2,
            // and only the first two rects are wrapped.
            int baseLineHeight = textRects[0].bottom - textRects[0].top;
            int drawTextLength = 0;
            for (Rect rect : textRects) {
                int currentTextLineHeight = rect.bottom - rect.top;
                if (baseLineHeight != currentTextLineHeight) {
                    break;
                }
                drawTextLength++;
            }
            // Unlike calculateHeightAlignmentRect, the left and right edges here stay those of the
            // text union, not of the base rect.
            Rect res = calculateWrapTextsRect(drawable,
                    Arrays.copyOf(textRects, drawTextLength), 0, 24);
            return res != null ? new Rect[] {res} : null;
        }

        @Override
        public boolean isTextNeeded() {
            // Because this returns true, getDrawable returns null when the hint reports no text.
            return true;
        }

        @Override
        public boolean isDrawFullWidth() {
            return false;
        }

        @Override
        public int getOffsetHeight() {
            return 0;
        }
    }, R.drawable.mc_dt_11),

    /** Draw decoration at the text center (by symmetrical). */
    DT_12("SCI_FI_2", new DecorationInterface() {
        @Override
        public ColorFilter getDecorationColorFilter(int color) {
            return new LightingColorFilter(ColorPickerUtil.changePickedColorHSV(color), 0);
        }

        @Override
        public Rect[] calculationRect(Drawable drawable, Rect allWrapRect, Rect[] textRects, Orientation orientation) {
            return calculateCenterRect(drawable, allWrapRect, orientation);
        }

        @Override
        public boolean isTextNeeded() {
            return false;
        }

        @Override
        public boolean isDrawFullWidth() {
            return false;
        }

        @Override
        public int getOffsetHeight() {
            return 0;
        }
    }, R.drawable.mc_dt_12),

    //Yearly
    /** Draw decoration over video. */
    DT_13("YEARLY_1", new DecorationInterface() {
        @Override
        public ColorFilter getDecorationColorFilter(int color) {
            return new LightingColorFilter(ColorPickerUtil.changePickedColorHSV(color), 0);
        }

        @Override
        public Rect[] calculationRect(Drawable drawable, Rect allWrapRect, Rect[] textRects, Orientation orientation) {
            // Frames the text with 36 below it, then fixes the right edge in base units (see
            // calculateYearly1Rect).
            return calculateYearly1Rect(drawable, allWrapRect, textRects, orientation);
        }

        @Override
        public boolean isTextNeeded() {
            return false;
        }

        @Override
        public boolean isDrawFullWidth() {
            // DT_13 is the only constant whose strategy answers true here.
            return true;
        }

        @Override
        public int getOffsetHeight() {
            return 0;
        }
    }, R.drawable.mc_dt_13),

    /** Draw decoration at the top-left of the base rect. */
    DT_14("YEARLY_2", new DecorationInterface() {
        @Override
        public ColorFilter getDecorationColorFilter(int color) {
            return new LightingColorFilter(ColorPickerUtil.changePickedColorHSV(color), 0);
        }

        @Override
        public Rect[] calculationRect(Drawable drawable, Rect allWrapRect, Rect[] textRects, Orientation orientation) {
            // Places the image at its intrinsic size, anchored at the base rect's top-left corner.
            return calculateYearly2Rect(drawable, allWrapRect);
        }

        @Override
        public boolean isTextNeeded() {
            return false;
        }

        @Override
        public boolean isDrawFullWidth() {
            return false;
        }

        @Override
        public int getOffsetHeight() {
            // This 150 matches the 150 that DecorationDrawable.draw adds to the clip's bottom for
            // DT_14.
            return 150;
        }
    }, R.drawable.mc_dt_14),

    /** Draw decoration at the text center (by symmetrical). */
    DT_15("YEARLY_3", new DecorationInterface() {
        @Override
        public ColorFilter getDecorationColorFilter(int color) {
            return new LightingColorFilter(ColorPickerUtil.changePickedColorHSV(color), 0);
        }

        @Override
        public Rect[] calculationRect(Drawable drawable, Rect allWrapRect, Rect[] textRects, Orientation orientation) {
            return calculateCenterRect(drawable, allWrapRect, orientation);
        }

        @Override
        public boolean isTextNeeded() {
            return false;
        }

        @Override
        public boolean isDrawFullWidth() {
            return false;
        }

        @Override
        public int getOffsetHeight() {
            return 0;
        }
    }, R.drawable.mc_dt_15),

    /** Draw decoration at top/bottom of the text. bottom align as default */
    DT_16("YEARLY_4", new DecorationInterface() {
        @Override
        public ColorFilter getDecorationColorFilter(int color) {
            return new LightingColorFilter(0xffffffff, 0);
        }

        @Override
        public Rect[] calculationRect(Drawable drawable, Rect allWrapRect, Rect[] textRects, Orientation orientation) {
            // Same framing as DT_10, but with a 42 margin below the text.
            Rect calc =  calculateHeightAlignmentRect(drawable, allWrapRect, textRects, 0, 42);
            return calc != null ? new Rect[]{ calc } : null;
        }

        @Override
        public boolean isTextNeeded() {
            return false;
        }

        @Override
        public boolean isDrawFullWidth() {
            return false;
        }

        @Override
        public int getOffsetHeight() {
            return 0;
        }
    }, R.drawable.mc_dt_16),

    /** Draw decoration over video. */
    DT_17("YEARLY_5", new DecorationInterface() {
        @Override
        public ColorFilter getDecorationColorFilter(int color) {
            // The picked color is adjusted first, and its channels then become the matrix weights.
            color = ColorPickerUtil.changePickedColorHSV(color);
            // The matrix is row-major, 4x5: each output RGB channel is source red plus source
            // green times the adjusted picked color's channel over 255. Alpha passes through. For
            // an adjusted color of (255, 0, 0), R' = R + G, G' = R and B' = R, with results
            // clamped to 255.
            return new ColorMatrixColorFilter(new ColorMatrix(new float[] {1, Color.red(color) / 255.f, 0, 0, 0,
                                                                            1, Color.green(color) / 255.f, 0, 0, 0,
                                                                            1, Color.blue(color) / 255.f, 0, 0, 0,
                                                                            0,                         0, 0, 1, 0}));
        }

        @Override
        public Rect[] calculationRect(Drawable drawable, Rect allWrapRect, Rect[] textRects, Orientation orientation) {
            // Covers the whole frame in reference pixel sizes chosen by orientation; the text and
            // the base rect are not used.
            return calculateYearlyRectChangedByOrientation(orientation);
        }

        @Override
        public boolean isTextNeeded() {
            return false;
        }

        @Override
        public boolean isDrawFullWidth() {
            return false;
        }

        @Override
        public int getOffsetHeight() {
            return 0;
        }
    }, R.drawable.mc_dt_17_port, R.drawable.mc_dt_17_land, R.drawable.mc_dt_17_square, R.drawable.mc_dt_17_port_wide, R.drawable.mc_dt_17_land_wide),

    /** Draw decoration over video. */
    DT_18("YEARLY_6", new DecorationInterface() {
        @Override
        public ColorFilter getDecorationColorFilter(int color) {
            // An empty ColorMatrix is the identity, so the image is drawn unchanged whatever color
            // is passed.
            return new ColorMatrixColorFilter(new ColorMatrix());
        }

        @Override
        public Rect[] calculationRect(Drawable drawable, Rect allWrapRect, Rect[] textRects, Orientation orientation) {
            return calculateYearlyRectChangedByOrientation(orientation);
        }

        @Override
        public boolean isTextNeeded() {
            return false;
        }

        @Override
        public boolean isDrawFullWidth() {
            return false;
        }

        @Override
        public int getOffsetHeight() {
            return 0;
        }
    }, R.drawable.mc_dt_18_port, R.drawable.mc_dt_18_land, R.drawable.mc_dt_18_square, R.drawable.mc_dt_18_port_wide, R.drawable.mc_dt_18_land_wide),

    OVERLAY_NOTE("OVERLAY_NOTE", new DecorationInterface() {
        @Override
        public ColorFilter getDecorationColorFilter(int color) {
            return new LightingColorFilter(0xff000000, 0);
        }

        @Override
        public Rect[] calculationRect(Drawable drawable, Rect allWrapRect, Rect[] textRects, Orientation orientation) {
            int top = -1;
            int bottom = -1;
            for (Rect rect : textRects) {
                if (top == -1 || top > rect.top) {
                    top = rect.top;
                }
                if (bottom == -1 || bottom < rect.bottom) {
                    bottom = rect.bottom;
                }
            }
            return new Rect[] { new Rect(0, top - (allWrapRect.bottom - bottom), allWrapRect.right, allWrapRect.bottom) };
        }

        @Override
        public boolean isTextNeeded() {
            return true;
        }

        @Override
        public boolean isDrawFullWidth() {
            return false;
        }

        @Override
        public int getOffsetHeight() {
            return 0;
        }
    }, -1)
    ;

    /**
     * Lookup key used by DICTIONARY and returned by getName.
     */
    private String mKey;
    /**
     * Layout-and-color strategy; null means this type never produces a drawable.
     */
    private DecorationInterface mDecoration;

    /**
     * Resource ids per orientation; -1 makes getDrawable return null for that orientation.
     */
    private final int mImagePortResId;
    private final int mImageLandResId;
    private final int mImageSquareResId;
    private final int mImageUltraPortResId;
    private final int mImageUltraLandResId;

    /**
     * Filled in the static block below, not in the constructor, because enum constructors may not
     * touch the enum's static fields. Keys are all distinct; a repeated key would replace the
     * earlier entry.
     */
    static final Map<String, DecorationType> DICTIONARY = new HashMap<>();

    static {
        for (DecorationType type : values()) {
            DICTIONARY.put(type.mKey, type);
        }
    }

    DecorationType(String key, DecorationInterface decoration, int imageResId) {
        // A single image id is reused for all five orientations.
        this(key, decoration, imageResId, imageResId, imageResId, imageResId, imageResId);
    }

    DecorationType(String key, DecorationInterface decoration,
                   int imagePortResId, int imageLandResId, int imageSquareResId,
                   int imageUltraPortResId, int imageUltraLandResId) {
        mKey = key;
        mDecoration = decoration;
        mImagePortResId = imagePortResId;
        mImageLandResId = imageLandResId;
        mImageSquareResId = imageSquareResId;
        mImageUltraPortResId = imageUltraPortResId;
        mImageUltraLandResId = imageUltraLandResId;
    }

    public static DecorationType getDecorationType(String key) {
        // HashMap lookup, so an unknown or null key returns null rather than throwing.
        return DICTIONARY.get(key);
    }

    public String getName() {
        return mKey;
    }

    /**
     * Whether it requires full-width size draw or not.
     * @return True is full width size required.
     */
    public boolean isDrawFullWidth() {
        // A type without a strategy is treated as not full-width.
        return mDecoration != null && mDecoration.isDrawFullWidth();
    }

    public int getOffsetHeight() {
        // Defaults to 0 when there is no strategy; among the shown strategies only DT_14 returns a
        // non-zero value (150).
        return mDecoration != null ? mDecoration.getOffsetHeight() : 0;
    }

    /**
     * Get created drawable.
     * @param context Resource resolver
     * @param hint DecorationType rendering properties
     * @param color Specify drawable color
     * @return drawable
     */
    public Drawable getDrawable(Context context, DecorationLayoutHint hint, int color) {
        // Types without a strategy produce no drawable, so callers must handle null.
        if (mDecoration == null) {
            return null;
        }
        // Strategies that need text (DT_11 here) give up early when the hint has none.
        if (mDecoration.isTextNeeded() && !hint.hasText()) {
            return null;
        }

        int resId = -1;
        // Orientations are compared by identity. SQUARE and any value not listed, including null,
        // fall through to the square image.
        if (hint.getOrientation() == Orientation.PORTRAIT) {
            resId = mImagePortResId;
        } else if (hint.getOrientation() == Orientation.LANDSCAPE) {
            resId = mImageLandResId;
        } else if (hint.getOrientation() == Orientation.ULTRA_WIDE_PORT) {
            resId = mImageUltraPortResId;
        } else if (hint.getOrientation() == Orientation.ULTRA_WIDE_LAND) {
            resId = mImageUltraLandResId;
        } else {
            resId = mImageSquareResId;
        }

        // -1 marks an orientation with no image for this type.
        if (resId == -1) {
            return null;
        }
        Drawable source = ContextCompat.getDrawable(context, resId);
        if (source == null) {
            return null;
        }
        // The strategy works in the base rect's coordinates. DecorationDrawable later scales these
        // rects from the base rect's size to its own bounds.
        Rect[] rect = mDecoration.calculationRect(source, hint.getBaseRect(), hint.getTextRects(), hint.getOrientation());
        // The base rect and orientation are handed on as well, because draw needs them to compute
        // the scale and the per-type clip.
        DecorationDrawable ret = new DecorationDrawable(this, source, rect, hint.getBaseRect(), hint.getOrientation());
        // The filter must be set before the first draw, because draw applies the stored filter to
        // the source image on every pass.
        ret.setColorFilter(mDecoration.getDecorationColorFilter(color));
        return ret;
    }

    /**
     * Returns one full-width rect, at the drawable's intrinsic height, centred on half the base
     * rect's height. An odd height loses a pixel to integer division: 201 gives dh2 = 100 and a
     * 200-tall rect.
     */
    private static Rect[] calculateCenterRect(Drawable draw, Rect allWrapRect, Orientation orientation) {
        int wrapHeight = allWrapRect.bottom - allWrapRect.top;
        int h2 = wrapHeight / 2;
        int dh2 = draw.getIntrinsicHeight() / 2;
        int centerY = h2;

        // Portrait, square and ultra-wide portrait measure the centre from the base rect's top;
        // landscape and ultra-wide landscape measure it from 0. With a base rect from y 400 to
        // 1500 and a 200-tall image, portrait gives 850..1050 and landscape gives 450..650.
        if (orientation == Orientation.PORTRAIT ||
                orientation == Orientation.SQUARE ||
                orientation == Orientation.ULTRA_WIDE_PORT) {
            centerY += allWrapRect.top;
        }

        return new Rect[] { new Rect(allWrapRect.left, centerY - dh2, allWrapRect.right, centerY + dh2) };
    }

    /**
     * Frames the text union vertically (see calculateWrapTextsRect), then widens it to the base
     * rect's left and right edges. A null result for empty text passes through unchanged.
     */
    private static Rect calculateHeightAlignmentRect(Drawable draw, Rect allWrapRect, Rect[] textRects, int hMargin, int vMargin) {
        Rect rect = calculateWrapTextsRect(draw, textRects, hMargin, vMargin);
        if (rect != null) {
            rect.left = allWrapRect.left;
            rect.right = allWrapRect.right;
        }
        return rect;
    }

    /**
     * Android's Rect.union sets an empty target to the first non-empty rect and ignores empty
     * inputs, so the loop yields the bounding box of all non-empty lines.
     */
    private static Rect calculateWrapTextsRect(Drawable draw, Rect[] textRects, int hMargin, int vMargin) {
        if (textRects.length == 0) {
            return null;
        }
        Rect textWrapRect = new Rect();
        for (Rect rect : textRects) {
            textWrapRect.union(rect);
        }

        Rect drawPadding = new Rect();
        // getPadding fills in the drawable's suggested content insets. Only its top and bottom are
        // used, to push the frame further past the text.
        draw.getPadding(drawPadding);
        // hMargin is taken off the top and vMargin added to the bottom. Lines (100,200,500,260)
        // and (120,280,480,340), with padding 10/10 and margins 12/24, give (100,178,500,374).
        return new Rect(textWrapRect.left,
                        textWrapRect.top - drawPadding.top - hMargin,
                        textWrapRect.right,
                        textWrapRect.bottom + drawPadding.bottom + vMargin);
    }

    /**
     * Both offsets are fractions of the row's height: 20% moves the top down and 10% extends the
     * right edge. A row (50,100,600,200) becomes (50,120,610,200). Casts truncate, so a 33-tall
     * row gives offsets 6 and 3.
     */
    private static Rect[] calculateEachRowRect(Rect[] textRects) {
        ArrayList<Rect> rects = new ArrayList<>();
        for (Rect textRect : textRects) {
            float displacementRateX = 0.1f;
            float displacementRateY = 0.2f;
            int offsetY = (int) ((textRect.bottom - textRect.top) * displacementRateY);
            int offsetX = (int) ((textRect.bottom - textRect.top) * displacementRateX);
            rects.add(new Rect(textRect.left,
                        textRect.top + offsetY,
                        textRect.right + offsetX,
                        textRect.bottom));
        }

        return rects.toArray(new Rect[rects.size()]);
    }

    /**
     * Unions all lines and returns a rect from x 0 to 30 past the union's right edge, and 30 past
     * its bottom. A union ending at right 700 and bottom 400 gives right 730 and bottom 430.
     */
    private static Rect[] calculateLeftAlignedRect(Rect[] textRects) {
        if (textRects == null || textRects.length < 1) {
            return null;
        }
        Rect textWrapRect = new Rect();
        for (Rect rect : textRects) {
            textWrapRect.union(rect);
        }
        return new Rect[]{ new Rect(0, textWrapRect.top, textWrapRect.right + 30, textWrapRect.bottom + 30) };
    }

    /**
     * Keeps the base rect's left edge from the height alignment. The right edge is fixed at 2520
     * base units only for ULTRA_WIDE_LAND, and at 1920 otherwise.
     */
    private static Rect[] calculateYearly1Rect(Drawable draw, Rect allWrapRect, Rect[] textRects, Orientation orientation) {
        Rect res = calculateHeightAlignmentRect(draw, allWrapRect, textRects, 0, 36);
        if (res == null) {
            return null;
        }

        if (orientation == Orientation.ULTRA_WIDE_LAND) {
            res.right = 2520;
        } else {
            res.right = 1920;
        }
        return new Rect[] { res };
    }

    /**
     * The rect is exactly the image's intrinsic size, so the image is never stretched in base
     * units.
     */
    private static Rect[] calculateYearly2Rect(Drawable draw, Rect allWrapRect) {
        return new Rect[] { new Rect(allWrapRect.left, allWrapRect.top,
                allWrapRect.left + draw.getIntrinsicWidth(), allWrapRect.top + draw.getIntrinsicHeight()) };
    }

    /**
     * Returns one full-frame rect: 1080x1920 for portrait, 1080x2520 for ultra-wide portrait,
     * 1920x1080 for landscape, 2520x1080 for ultra-wide landscape, and 1080x1080 for everything
     * else, including square.
     */
    private static Rect[] calculateYearlyRectChangedByOrientation(Orientation orientation) {
        return new Rect[] { orientation == Orientation.PORTRAIT ? new Rect(0, 0, 1080, 1920) :
                            orientation == Orientation.ULTRA_WIDE_PORT ? new Rect(0, 0, 1080, 2520) :
                            orientation == Orientation.LANDSCAPE ? new Rect(0, 0, 1920, 1080) :
                            orientation == Orientation.ULTRA_WIDE_LAND ? new Rect(0, 0, 2520, 1080) :
                            new Rect(0, 0, 1080, 1080) };
    }

    /**
     * Per-constant strategy behind each DecorationType. It is private, so getDrawable and the
     * delegating getters are its only callers.
     */
    private interface DecorationInterface {
        boolean isTextNeeded();
        boolean isDrawFullWidth();
        int getOffsetHeight();
        ColorFilter getDecorationColorFilter(int color);
        Rect[] calculationRect(Drawable drawable, Rect allWrapRect, Rect[] textRects, Orientation orientation);
    }

    /**
     * Wraps the loaded image and paints it into several rects under one scale and clip. This lets
     * a single image be repeated per text line and sized in base-rect units independent of the
     * output size.
     */
    private static class DecorationDrawable extends Drawable {
        private final DecorationType mDecorationType;
        private final Drawable mOriginalDrawable;
        private final Rect[] mDrawRects;
        private final Rect mBaseRect;
        private final Orientation mOrientation;
        /**
         * Stored here and pushed onto the wrapped image at each draw, so a later setColorFilter
         * takes effect on the next draw.
         */
        private ColorFilter mColorFilter;

        private DecorationDrawable(DecorationType type, Drawable drawable, Rect[] rect, Rect baseRect, Orientation orientation) {
            mDecorationType = type;
            mOriginalDrawable = drawable;
            if (rect == null) {
                mDrawRects = null;
            } else {
                // The array is copied, but the Rect objects inside it are still shared with the
                // caller.
                mDrawRects = Arrays.copyOf(rect, rect.length);
            }
            mBaseRect = baseRect;
            mOrientation = orientation;
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            // The bounds are copied so that adjusting the clip below does not change this
            // drawable's own bounds.
            Rect canvasBounds = new Rect(getBounds());
            // This is the scale from base-rect units to output pixels: 540x960 bounds over a
            // 1080x1920 base give sx = sy = 0.5.
            float sx = (float) canvasBounds.width() / mBaseRect.width();
            float sy = (float) canvasBounds.height() / mBaseRect.height();

            // DT_13 keeps the bounds' left, top and bottom but clips the right at 1920 base units,
            // or 2520 for either ultra-wide orientation, converted to pixels. With sx = 0.5 the
            // right edge is 960 or 1260.
            if (mDecorationType.equals(DT_13)) {
                int baseDecorationWidth = 1920;
                canvasBounds.right = (int) (baseDecorationWidth * sx);
                if (mOrientation == Orientation.ULTRA_WIDE_LAND || mOrientation == Orientation.ULTRA_WIDE_PORT) {
                    baseDecorationWidth = 2520;
                    canvasBounds.right = (int) (baseDecorationWidth * sx);
                }
            } else if (mDecorationType.equals(DT_14)) {
                // The clip grows 150 output pixels below the bounds, and height takes the width's
                // scale, so the image keeps its aspect ratio.
                canvasBounds.bottom += 150;
                sy = sx;
            } else if (mDecorationType.equals(DT_17) ||
                       mDecorationType.equals(DT_18)) {
                // The clip starts at the origin and is a square of 1920 base units (2520 for
                // either ultra-wide orientation), scaled on each axis. With sx = sy = 0.5 this
                // gives (0,0,960,960) or (0,0,1260,1260).
                int baseDecorationSize = 1920;
                canvasBounds.left = 0;
                canvasBounds.top = 0;
                canvasBounds.right = (int) (baseDecorationSize * sx);
                canvasBounds.bottom = (int) (baseDecorationSize * sy);
                if (mOrientation == Orientation.ULTRA_WIDE_LAND || mOrientation == Orientation.ULTRA_WIDE_PORT) {
                    baseDecorationSize = 2520;
                    canvasBounds.right = (int) (baseDecorationSize * sx);
                    canvasBounds.bottom = (int) (baseDecorationSize * sy);
                }
            }

            // The clip is set before scaling, so it is in output pixels, while the rects drawn
            // after scaling are in base units. restore undoes both so they do not affect later
            // drawing on this canvas.
            canvas.save();
            canvas.clipRect(canvasBounds);
            canvas.scale(sx, sy);

            // A null stored filter clears any filter on the wrapped image.
            mOriginalDrawable.setColorFilter(mColorFilter);
            if (mDrawRects != null) {
                for (Rect rect : mDrawRects) {
                    // The wrapped image is reused for every rect by resetting its bounds before
                    // each draw, so after drawing it keeps the last rect's bounds.
                    mOriginalDrawable.setBounds(rect);
                    mOriginalDrawable.draw(canvas);
                }
            }
            canvas.restore();
        }

        @Override
        public void setAlpha(int alpha) {
            // NOP (Nothing to do)
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            // Only stores the filter; it reaches the wrapped image at the next draw.
            mColorFilter = colorFilter;
        }

        @Override
        public int getOpacity() {
            return 0;
        }
    }
}
