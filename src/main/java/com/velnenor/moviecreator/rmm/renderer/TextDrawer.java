package com.velnenor.moviecreator.rmm.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.VisibleForTesting;

import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.util.DecorationLayoutHint;
import com.velnenor.moviecreator.rmm.util.ImageLayout;
import com.velnenor.moviecreator.rmm.util.TextLayout;

/** Draws title text on bitmap. */
public class TextDrawer {

    /**
     * Draws the decoration and text on the bitmap.
     *
     * @param context The context.
     * @param b The bitmap to draw.
     * @param info The information about how to render the title.
     * @param decorationLayoutHint The layout of the decorations.
     * @param titleLayout The layout of the title characters.
     * @param orientation The orientation of the bitmap.
     */
    public static void drawTextOnBitmap(Context context, Bitmap b, TextRendererInfo info,
            DecorationLayoutHint decorationLayoutHint, TextLayout titleLayout,
            TextRendererInfo subTitleInfo,
            TextLayout subTitleLayout, Orientation orientation) {
        // The decoration is drawn first when either the title or the subtitle will be drawn, then
        // the title, then the subtitle on top. The decoration always uses the title's info, so a
        // null info skips it even when a subtitle is drawn.
        Canvas c = new Canvas(b);

        float ratioForFinalTitleArea = getRatioForTitleArea(b, orientation);

        if (isDrawTitle(info, decorationLayoutHint, titleLayout)
                || isDrawSubTitle(subTitleInfo, subTitleLayout)) {
            drawDecorationToCanvas(context, c, info, decorationLayoutHint, ratioForFinalTitleArea);
        }

        if (isDrawTitle(info, decorationLayoutHint, titleLayout)) {
            drawTextOnCanvas(c, info, titleLayout, null /* imageLayout */, ratioForFinalTitleArea);
        }

        if (isDrawSubTitle(subTitleInfo, subTitleLayout)) {
            drawTextOnCanvas(c, subTitleInfo, subTitleLayout, null /* imageLayout */,
                    ratioForFinalTitleArea);
        }
    }

    /**
     * Draws the decoration on the bitmap.
     *
     * @param context The context.
     * @param b The bitmap to draw.
     * @param info The information about how to render the title.
     * @param decorationLayoutHint The layout of the decorations.
     * @param titleLayout The layout of the title characters.
     * @param orientation The orientation of the bitmap.
     */
    public static void drawDecorationOnBitmap(Context context, Bitmap b, TextRendererInfo info,
            DecorationLayoutHint decorationLayoutHint, TextLayout titleLayout,
            TextRendererInfo subTitleInfo,
            TextLayout subTitleLayout, Orientation orientation) {
        // Uses the same condition as drawTextOnBitmap, so drawing the decoration here and the text
        // with drawTitleOnBitmap gives the same result.
        Canvas c = new Canvas(b);

        float ratioForFinalTitleArea = getRatioForTitleArea(b, orientation);

        if (isDrawTitle(info, decorationLayoutHint, titleLayout)
                || isDrawSubTitle(subTitleInfo, subTitleLayout)) {
            drawDecorationToCanvas(context, c, info, decorationLayoutHint, ratioForFinalTitleArea);
        }
    }

    /**
     * Draws the characters of the title on the bitmap.
     *
     * @param b The bitmap to draw.
     * @param info The information about how to render the title.
     * @param decorationLayoutHint The layout of the decorations.
     * @param titleLayout The layout of the title characters.
     * @param orientation The orientation of the bitmap.
     */
    public static void drawTitleOnBitmap(Bitmap b, TextRendererInfo info,
            DecorationLayoutHint decorationLayoutHint, TextLayout titleLayout,
            TextRendererInfo subTitleInfo,
            TextLayout subTitleLayout, Orientation orientation) {
        Canvas c = new Canvas(b);

        float ratioForFinalTitleArea = getRatioForTitleArea(b, orientation);

        if (isDrawTitle(info, decorationLayoutHint, titleLayout)) {
            drawTextOnCanvas(c, info, titleLayout, null /* imageLayout */, ratioForFinalTitleArea);
        }

        if (isDrawSubTitle(subTitleInfo, subTitleLayout)) {
            drawTextOnCanvas(c, subTitleInfo, subTitleLayout, null /* imageLayout */,
                    ratioForFinalTitleArea);
        }
    }

    /**
     * A title needs a decoration hint as well as its layout; a layout without texts draws nothing.
     */
    private static boolean isDrawTitle(TextRendererInfo info,
            DecorationLayoutHint decorationLayoutHint,
            TextLayout titleLayout) {
        return info != null && decorationLayoutHint != null && titleLayout != null
                && titleLayout.isTexts();
    }

    private static boolean isDrawSubTitle(TextRendererInfo info,
            TextLayout subTitleLayout) {
        return info != null && subTitleLayout != null && subTitleLayout.isTexts();
    }

    private static void drawDecorationToCanvas(Context context, Canvas c, TextRendererInfo info,
            DecorationLayoutHint decorationLayoutHint,
            float ratioForFinalTitleArea) {
        if (info == null || decorationLayoutHint == null) {
            return;
        }

        Drawable d = info.getDecorationType().getDrawable(context, decorationLayoutHint,
                info.getPickedColor());

        if (d != null) {
            c.save();
            // Layouts are in a 1080-wide coordinate space; the scale maps them to the bitmap, and
            // save/restore keeps it from affecting later draws.
            c.scale(ratioForFinalTitleArea, ratioForFinalTitleArea);

            Rect originalArea = decorationLayoutHint.getBaseRect();
            d.setBounds(originalArea);
            d.draw(c);

            c.restore();
        }
    }

    private static void drawTextOnCanvas(Canvas c, TextRendererInfo info,
            TextLayout textLayout, ImageLayout iconLayout, float ratioForFinalTitleArea) {
        c.save();
        c.scale(ratioForFinalTitleArea, ratioForFinalTitleArea);
        info.getTextType().drawText(c, textLayout, iconLayout, info.getPickedColor());
        c.restore();
    }

    /**
     * Returns the bitmap's short side for the given aspect ratio divided by 1080. Landscape
     * 1920x1080: 1920*9/16 = 1080, ratio 1.0. 21:9 at 2520x1080: 2520*9/21 = 1080, ratio 1.0.
     * Square 720x720 gives 0.667. Any orientation other than square, landscape or portrait, null
     * included, is treated as 21:9.
     */
    @VisibleForTesting
    static float getRatioForTitleArea(Bitmap b, Orientation orientation) {
        int bmpWidth = b.getWidth();
        int bmpHeight = b.getHeight();

        final float standardRatio = 9.0f;
        final float finalWidth;

        if (orientation == Orientation.SQUARE) {
            finalWidth = Math.max(bmpWidth, bmpHeight);
        } else if (orientation != Orientation.LANDSCAPE && orientation != Orientation.PORTRAIT) {
            finalWidth = Math.max(bmpWidth, bmpHeight) * standardRatio / 21.0f; // 21:9
        } else { // LANDSCAPE or PORTRAIT
            finalWidth = Math.max(bmpWidth, bmpHeight) * standardRatio / 16.0f; // 16:9
        }
        // The recommended text size when the width is 1080.
        final float standardWidth = 1080.0f;

        return finalWidth / standardWidth;
    }

}
