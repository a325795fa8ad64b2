/*
 * Computes text layouts for text intervals and writes them back through setters; some intervals
 * also get a decoration hint or an image layout. The layout area is either the caller's
 * intersection rectangle (title and subtitle) or a base rectangle that getBaseRect derives from
 * the orientation. Each setup method builds TextInfo entries, passes them to a TextLayouter and
 * then reads layouts back by array index, so each index must line up with its interval. All
 * methods are static and share only the constant sizes.
 */
package com.velnenor.moviecreator.rmm.project;

import android.content.Context;
import android.graphics.Rect;

import com.velnenor.moviecreator.rmm.renderer.TextRendererInfo;
import com.velnenor.moviecreator.rmm.renderer.TextType;
import com.velnenor.moviecreator.rmm.renderer.TextType.Type;
import com.velnenor.moviecreator.rmm.util.DecorationLayoutHint;
import com.velnenor.moviecreator.rmm.util.ImageLayouter;
import com.velnenor.moviecreator.rmm.util.LayoutUtil;
import com.velnenor.moviecreator.rmm.util.TextLayout;
import com.velnenor.moviecreator.rmm.util.TextLayouter;
import com.velnenor.moviecreator.rmm.util.TextLayouter.TextInfo;
import com.velnenor.moviecreator.rmm.util.TextLayouter.VerticalAlign;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OverlayIntervalLayouter {

    /**
     * Landscape base is 1920x1080; portrait swaps it to 1080x1920, and square uses 1080x1080.
     */
    private static final int BASE_RECT_WIDTH  = 1920;
    private static final int BASE_RECT_HEIGHT = 1080;
    /**
     * Ultra-wide base is 2520x1080, swapped to 1080x2520 for ultra-wide portrait.
     */
    private static final int BASE_RECT_WIDTH_ULTRA_WIDE = 2520;
    private static final int BASE_RECT_HEIGHT_ULTRA_WIDE = 1080;
    private static final int BASE_RECT_LEFT_TOP = 0;

    /**
     * Lays out title and subtitle together inside the intersection, centred vertically, and lays
     * out the credit separately at the bottom of the base rectangle. Title and subtitle text come
     * from the arguments, while the credit text comes from the credit interval's own mText.
     */
    public static void setupTextInterval(Context context, String title, String subtitle,
            List<TextInterval> textIntervals, Rect intersection, Orientation orientation) {

        List<TextInfo> textInfos = new ArrayList<>();

        TextLayout titleLayout = null;
        TextLayout subTitleLayout = null;

        AbstractTextInterval titleInterval = null;
        AbstractTextInterval subTitleInterval = null;
        AbstractTextInterval creditInterval = null;

        // Credits add no TextInfo here. If several intervals share a type, each adds an entry, but
        // only the last one is kept.
        for (AbstractTextInterval interval : textIntervals) {
            TextType textType = ((TextRendererInfo) interval.mRenderInfo).getTextType();

            if (textType.getType() == Type.TITLE) {
                textInfos.add(new TextInfo(((TextRendererInfo) interval.mRenderInfo).getTextType(), title));
                titleInterval = interval;
            } else if (textType.getType() == Type.SUB_TITLE) {
                textInfos.add(new TextInfo(((TextRendererInfo) interval.mRenderInfo).getTextType(), subtitle));
                subTitleInterval = interval;
            } else if (textType.getType() == Type.CREDIT) {
                creditInterval = interval;
            }
        }

        // Sorts the title first: a TITLE on the left returns -1, equal types return 0, and
        // anything else returns 1. With one title and one subtitle in either order the result is
        // [title, subtitle].
        Collections.sort(textInfos, new Comparator<TextInfo>() {
            @Override
            public int compare(TextInfo lhs, TextInfo rhs) {
                if (lhs.getTextType().getType() == Type.TITLE) {
                    return -1;
                }
                return lhs.getTextType().getType() == rhs.getTextType().getType() ? 0 : 1;
            }
        });

        // With neither title nor subtitle present nothing is laid out, including the credit, since
        // the credit step is inside this block.
        if (textInfos.size() > 0) {
            TextInfo[] array = textInfos.toArray(new TextInfo[textInfos.size()]);
            TextLayouter textLayouter = new TextLayouter(intersection, array,
                    VerticalAlign.CENTER, false, orientation);

            if (titleInterval != null) {
                Rect[] wholeLayout = textLayouter.getWholeLayout();
                // The index is looked up in the sorted array, so it matches the order the layouter
                // was given.
                titleLayout = textLayouter.getTextLayoutFor(findIndexForType(Type.TITLE, array),
                        false);

                // A null or empty title makes hasTitle false for the decoration hint.
                boolean hasTitle = title != null && !title.equals("");
                titleInterval.setDecorationLayoutHint(new DecorationLayoutHint(intersection,
                        wholeLayout,
                        hasTitle, orientation));
                titleInterval.setTextLayout(titleLayout);
            }

            if (subTitleInterval != null) {
                subTitleLayout = textLayouter.getTextLayoutFor(findIndexForType(Type.SUB_TITLE, array),
                        false);
                subTitleInterval.setTextLayout(subTitleLayout);
            }

            // Runs after both layouts are set; either argument is null when its interval is
            // absent.
            LayoutUtil.reCalculationRectForBidi(titleLayout, subTitleLayout);

            if (creditInterval != null) {
                // The credit uses the whole base rectangle, not the intersection, and is
                // bottom-aligned on its own.
                Rect rect = getBaseRect(orientation);
                TextInfo[] creditInfo = new TextInfo[1];
                creditInfo[0] = new TextInfo(((TextRendererInfo) creditInterval.mRenderInfo).getTextType(),
                        creditInterval.mText);
                TextLayouter creditLayouter = new TextLayouter(rect, creditInfo,
                        VerticalAlign.BOTTOM, false, orientation);

                creditInterval.setTextLayout(creditLayouter.getTextLayoutFor(0, false));
            }
        }
    }

    /**
     * Centres a single text in the base rectangle. A null interval is ignored, and true is passed
     * both to the layouter and to getTextLayoutFor, where the other methods pass false.
     */
    public static void setupInsertText(TextInterval textInterval, Orientation orientation) {
        if (textInterval != null) {
            Rect rect = getBaseRect(orientation);
            TextInfo[] textInfo = new TextInfo[1];
            textInfo[0] = new TextInfo(textInterval.mRenderInfo.getTextType(), textInterval.mText);
            TextLayouter textLayouter = new TextLayouter(rect, textInfo, VerticalAlign.CENTER, true, orientation);
            textInterval.setTextLayout(textLayouter.getTextLayoutFor(0, true));
        }
    }

    /**
     * Bottom-aligns a single text in the base rectangle. The decoration hint gets the laid-out
     * rectangles and whether the text is non-empty. A null interval is ignored.
     */
    public static void setupOverlayText(TextInterval textInterval, Orientation orientation) {
        if (textInterval != null) {
            Rect rect = getBaseRect(orientation);
            TextInfo[] textInfo = new TextInfo[1];
            textInfo[0] = new TextInfo(textInterval.mRenderInfo.getTextType(), textInterval.mText);
            TextLayouter textLayouter = new TextLayouter(rect, textInfo, VerticalAlign.BOTTOM, false, orientation);
            TextLayout layout = textLayouter.getTextLayoutFor(0, false);
            boolean hasText = textInterval.mText != null && !textInterval.mText.equals("");
            textInterval.setDecorationLayoutHint(
                    new DecorationLayoutHint(rect, layout.getRects(), hasText, orientation));
            textInterval.setTextLayout(layout);
        }
    }

    /**
     * Null entries in texts are skipped. intervals and textInfo grow in step, so index i in the
     * layouter always refers to intervals.get(i).
     */
    public static void setupSummaryTexts(Context context, List<TextInterval> texts, Orientation orientation, boolean isReverseOrder,
            boolean withOption) {
        Rect rect = getBaseRect(orientation);

        List<TextInterval> intervals = new ArrayList<>();
        List<TextInfo> textInfo = new ArrayList<>();
        for (TextInterval text : texts) {
            if (text != null) {
                TextType type = text.mRenderInfo.getTextType();
                textInfo.add(new TextInfo(type, text.mText));
                intervals.add(text);
            }
        }

        TextInfo[] array = textInfo.toArray(new TextInfo[textInfo.size()]);
        TextLayouter textLayouter = new TextLayouter(rect, array,
                VerticalAlign.BOTTOM, false, isReverseOrder, withOption, orientation);
        Rect[] wholeLayout = textLayouter.getWholeLayout();

        for (int i = 0; i < intervals.size(); i++) {
            TextInterval interval = intervals.get(i);
            TextType.Type type = interval.mRenderInfo.getTextType().getType();

            // Only ImageTextInterval gets an image layout, placed relative to the whole text
            // layout and the RTL setting. REPLY_MESSAGE uses its index i, POSTED_BY uses the order
            // and option flags, and other types get none.
            if (interval instanceof ImageTextInterval) {
                ImageTextInterval imageTextInterval = (ImageTextInterval) interval;
                ImageLayouter imageLayouter = new ImageLayouter(wholeLayout,
                        imageTextInterval.getImageSource(), LayoutUtil.isRtlLayout(context));
                if (type == Type.REPLY_MESSAGE) {
                    imageTextInterval.setImageLayout(imageLayouter.getImageLayout(i));
                } else if (type == Type.POSTED_BY) {
                    imageTextInterval.setImageLayout(imageLayouter.getPostedByImageLayout(
                            isReverseOrder, withOption));
                }
            }

            interval.setTextLayout(textLayouter.getTextLayoutFor(i, false));
        }
    }

    /**
     * Returns the position of the first entry of the given type, or -1 if none. Callers only ask
     * for types whose interval was found, so the type is present.
     */
    private static int findIndexForType(Type titleType, TextInfo[] array) {
        int count = 0;
        for (TextInfo info : array) {
            if (info.getTextType().getType() == titleType) {
                return count;
            }
            count++;
        }
        return -1;
    }

    /**
     * Returns a new Rect on every call, so callers may change it. A null orientation throws
     * NullPointerException from the switch, and an unlisted value throws IllegalArgumentException.
     */
    public static Rect getBaseRect(Orientation orientation) {
        Rect rect;
        switch (orientation) {
            case ULTRA_WIDE_LAND:
                rect = new Rect(BASE_RECT_LEFT_TOP, BASE_RECT_LEFT_TOP, BASE_RECT_WIDTH_ULTRA_WIDE, BASE_RECT_HEIGHT_ULTRA_WIDE);
                break;
            case ULTRA_WIDE_PORT:
                rect = new Rect(BASE_RECT_LEFT_TOP, BASE_RECT_LEFT_TOP, BASE_RECT_HEIGHT_ULTRA_WIDE, BASE_RECT_WIDTH_ULTRA_WIDE);
                break;
            case LANDSCAPE:
                rect = new Rect(BASE_RECT_LEFT_TOP, BASE_RECT_LEFT_TOP, BASE_RECT_WIDTH, BASE_RECT_HEIGHT);
                break;
            case PORTRAIT:
                rect = new Rect(BASE_RECT_LEFT_TOP, BASE_RECT_LEFT_TOP, BASE_RECT_HEIGHT, BASE_RECT_WIDTH);
                break;
            case SQUARE:
                rect = new Rect(BASE_RECT_LEFT_TOP, BASE_RECT_LEFT_TOP, BASE_RECT_HEIGHT, BASE_RECT_HEIGHT);
                break;
            default:
                throw new IllegalArgumentException("illegal orientation");
        }

        return rect;
    }
}
