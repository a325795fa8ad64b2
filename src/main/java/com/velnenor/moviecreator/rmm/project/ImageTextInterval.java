/*
 * Extends the text interval with an image source string. The image source is written to parcels
 * after the base fields and saved in the "data" column. For rendering it builds an
 * ImageTextInputSource from the text, the layouts and the orientation, choosing a z-order by text
 * type and attaching the interval's effects. If there are none, it uses one simple effect that
 * spans the whole interval. Thumbnails are drawn only for POSTED_BY and REPLY_MESSAGE text. The
 * decoration and the text are scaled from the orientation's base rect to the canvas.
 */
package com.velnenor.moviecreator.rmm.project;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.velnenor.moviecreator.rmm.effects.VisualEffectBundle;
import com.velnenor.moviecreator.rmm.inputsource.ImageTextInputSource;
import com.velnenor.moviecreator.rmm.inputsource.TextInputSource;
import com.velnenor.moviecreator.rmm.renderer.TextRendererInfo;
import com.velnenor.moviecreator.rmm.renderer.TextType;
import com.velnenor.moviecreator.rmm.util.ImageLayout;

import java.util.List;

/**
 * The ImageTextInterval is a text interval which has an image.
 *
 */
public class ImageTextInterval extends TextInterval {

    /**
     * Generates an ImageTextInterval from Parcels.
     */
    @SuppressWarnings("hiding")
    public static final Parcelable.Creator<ImageTextInterval> CREATOR = new Parcelable.Creator<ImageTextInterval>() {

        @Override
        public ImageTextInterval createFromParcel(Parcel in) {
            return new ImageTextInterval(in);
        }

        @Override
        public ImageTextInterval[] newArray(int size) {
            return new ImageTextInterval[size];
        }
    };

    /**
     * Set once by each constructor and persisted in both the parcel and the "data" column.
     */
    private final String mImageSource;

    /**
     * Read by createInputSource and doDrawThumbnail; no constructor assigns it, so it stays null
     * until setImageLayout or a direct assignment.
     */
    public ImageLayout imageLayout;

    /**
     * Constructs ImageTextInterval.
     *
     * @param durationMs the duration of the interval [ms].
     * @param startTimeMs the start time of the interval [ms].
     * @param text the text of the interval.
     * @param textRenderInfo the text render information of the text.
     * @param orientation The orientation of the project.
     * @param imageSource image URI of the interval.
     */
    public ImageTextInterval(int durationMs, int startTimeMs, String text,
            TextRendererInfo textRenderInfo, Orientation orientation, String imageSource) {
        // Note that the argument order is duration before start time. The id -1L, empty hash and
        // zero size are forwarded along with the image source.
        this(-1L, durationMs, startTimeMs, text, textRenderInfo, orientation, "", 0, imageSource);
    }

    public ImageTextInterval(long id, int durationMs, int startTimeMs, String text,
            TextRendererInfo textRenderInfo, Orientation orientation, String hash, long size,
            String imageSource) {
        super(id, durationMs, startTimeMs, text, textRenderInfo, orientation, hash, size);
        mImageSource = imageSource;
    }

    public ImageTextInterval(Parcel in) {
        super(in);
        // Must read in the same order as writeToParcel writes: first the base fields, then the
        // image string.
        mImageSource = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // Appended after the base fields, matching the read order in the Parcel constructor.
        out.writeString(mImageSource);
    }

    @Override
    ContentValues createContentValues() {
        ContentValues values = super.createContentValues();
        // Adds the image source on top of the base text columns.
        values.put("data", mImageSource);
        return values;
    }

    @Override
    public ImageTextInterval deepCopy() {
        // Looks the render info up again through its id, so the copy holds the object returned by
        // the resolver.
        TextRendererInfo info = mResolver.resolveTextRenderInfo(mResolver.getTextRenderInfoId(mRenderInfo));
        // The short constructor gives the copy fresh id, hash and size values; imageLayout is not
        // passed, so the copy starts with it unset.
        ImageTextInterval copy = new ImageTextInterval(mDurationMs, mStartTimeMs, mText, info, orientation,
                mImageSource);
        for (Effect effect : effects()) {
            // Each new Effect keeps the same effectType object as the original.
            copy.addEffect(new Effect(
                    effect.startTimeMs,
                    effect.durationMs,
                    effect.effectType));
        }
        for (VisualIntervalBase intv : childInterval()) {
            copy.addChildInterval(intv.deepCopy());
        }
        return copy;
    }

    @Override
    public TextInputSource createInputSource(Context context, int zOrder) {
        // SUB_TITLE forces z-order 1 and TITLE or CREDIT force 2; any other type keeps the zOrder
        // the caller passed.
        switch (mRenderInfo.getTextType().getType()) {
            case SUB_TITLE:
                zOrder = 1;
                break;
            case TITLE:
            case CREDIT:
                zOrder = 2;
                break;
            default:
                break;
        }
        // The duration is multiplied by 1000L, giving a long, so 3000 ms becomes 3,000,000 with no
        // int overflow.
        ImageTextInputSource source = new ImageTextInputSource(context, mText, mDurationMs * 1000L,
                mRenderInfo, decoLayout, textLayout, imageLayout, orientation, zOrder);
        List<Effect<ResolvableVisualEffectBundle>> effectBundle = effects();
        // The default effect covers 0 to mDurationMs, which is the whole interval.
        if (effectBundle.isEmpty()) {
            // Add default effect
            effectBundle.add(
                    new Effect<ResolvableVisualEffectBundle>(
                            0,
                            mDurationMs,
                            new ResolvableVisualEffectBundle(
                                    VisualEffectBundle.Factory.createSimpleEffect()
                            )
                    )
            );
        }
        for (Effect<ResolvableVisualEffectBundle> effect : effectBundle) {
            // Start times and durations are scaled by 1000L in the same way as the source
            // duration.
            source.addEffector(effect.startTimeMs * 1000L,
                    effect.durationMs * 1000L, effect.effectType);
        }
        return source;
    }

    @Override
    public void doDrawThumbnail(Context context, Canvas canvas, boolean isMain) {
        TextType.Type type = mRenderInfo.getTextType().getType();
        // Other text types leave the canvas untouched.
        if (type == TextType.Type.POSTED_BY || type == TextType.Type.REPLY_MESSAGE) {

            Rect baseRect = OverlayIntervalLayouter.getBaseRect(orientation);

            // For example, a 1000×500 base rect on a 200×100 canvas gives scaleX and scaleY both
            // 0.2.
            float scaleX = canvas.getWidth() / (float) baseRect.right;
            float scaleY = canvas.getHeight() / (float) baseRect.bottom;

            canvas.save();

            canvas.scale(scaleX, scaleY);

            // The decoration is drawn only when the layout has at least one text rect and the
            // decoration type returns a drawable.
            if (decoLayout != null && decoLayout.getTextRects().length > 0) {
                Drawable drawable = mRenderInfo.getDecorationType().getDrawable(context, decoLayout,
                        mRenderInfo.getPickedColor());
                if (drawable != null) {
                    drawable.setBounds(decoLayout.getBaseRect());
                    drawable.draw(canvas);
                }
            }
            // Restores the canvas so the non-uniform decoration scale does not carry over to the
            // text.
            canvas.restore();

            canvas.save();
            // The text uses scaleX on both axes to keep its aspect ratio and is centered
            // vertically: a 120-high canvas, a 500-high base rect and scaleX 0.2 give (120 − 100)
            // / 2 = 10.
            final float diffHeight = (canvas.getHeight() - baseRect.height() * scaleX) / 2.f;
            canvas.translate(0, diffHeight);

            canvas.scale(scaleX, scaleX);

            TextType textType = mRenderInfo.getTextType();
            // imageLayout is passed to the text type along with the text layout and the picked
            // color.
            textType.drawText(canvas, textLayout, imageLayout, mRenderInfo.getPickedColor());

            canvas.restore();
        }

    }

    public String getImageSource() {
        return mImageSource;
    }

    public void setImageLayout(ImageLayout imageLayout) {
        this.imageLayout = imageLayout;
    }

}
