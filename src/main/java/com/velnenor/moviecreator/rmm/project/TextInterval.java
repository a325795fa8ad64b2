/*
 * Text interval of a project. It holds the text, a TextRendererInfo, decoration and text layouts
 * and an orientation. From these it builds a TextInputSource with effects, draws a thumbnail onto
 * a canvas, writes itself to a parcel and produces database ContentValues. Render info is stored
 * as a string id through TextTypeIdResolver, and deepCopy uses that same encoding to rebuild a
 * separate render info object. Content size, hash and thumbnail bitmap are fixed at 0, an empty
 * string and null.
 */
package com.velnenor.moviecreator.rmm.project;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.velnenor.moviecreator.rmm.effects.VisualEffectBundle;
import com.velnenor.moviecreator.rmm.inputsource.TextInputSource;
import com.velnenor.moviecreator.rmm.renderer.TextRendererInfo;
import com.velnenor.moviecreator.rmm.renderer.TextType;
import com.velnenor.moviecreator.rmm.util.DecorationLayoutHint;
import com.velnenor.moviecreator.rmm.util.TextLayout;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds information on how to show one text interval.
 * <p>
 * If you wish to create a deep copy, please call {@link #deepCopy()}.
 */
public class TextInterval extends AbstractTextInterval<TextRendererInfo> {

    public static final Parcelable.Creator<TextInterval> CREATOR = new Parcelable.Creator<TextInterval>() {
        @Override
        public TextInterval createFromParcel(Parcel in) {
            return new TextInterval(in);
        }

        @Override
        public TextInterval[] newArray(int size) {
            return new TextInterval[size];
        }
    };

    /**
     * Each interval has its own resolver, and renderInfoResolver returns it for encoding render
     * info into ContentValues.
     */
    protected TextTypeIdResolver mResolver = new TextTypeIdResolver();

    public TextInterval(
            int durationMs,
            int startTimeMs,
            String text,
            TextRendererInfo textRenderInfo,
            Orientation orientation) {
        // New intervals get id -1, an empty hash and a size of 0.
        this(
                -1L,
                durationMs,
                startTimeMs,
                text,
                textRenderInfo,
                orientation,
                "",
                0);
    }

    /**
     * Fields are read in the same order that writeToParcel writes them after the superclass data:
     * text, render info, decoration layout, text layout, orientation. Changing one order without
     * the other breaks unparcelling.
     */
    protected TextInterval(Parcel in) {
        super(in);
        mText = in.readString();
        mRenderInfo = in.readParcelable(TextRendererInfo.class.getClassLoader());

        decoLayout = in.readParcelable(DecorationLayoutHint.class.getClassLoader());
        textLayout = in.readParcelable(TextLayout.class.getClassLoader());

        orientation = in.readParcelable(Orientation.class.getClassLoader());
    }

    public TextInterval(
            long id,
            int durationMs,
            int startTimeMs,
            String text,
            TextRendererInfo textRenderInfo,
            Orientation orientation,
            String hash,
            long size) {
        super(id, durationMs, startTimeMs, text, textRenderInfo, orientation, hash, size);
    }

    @Override
    public TextInterval deepCopy() {
        TextInterval textInterval;
        // Encoding the render info to its id and resolving it again yields a new object with the
        // same decoration type, text type and picked color. Because the five-argument constructor
        // is used, the copy gets id -1, an empty hash and size 0.
        textInterval = new TextInterval(
                mDurationMs, mStartTimeMs, mText,
                mResolver.resolveTextRenderInfo(mResolver.getTextRenderInfoId(mRenderInfo)), // deep copy of mRenderInfo
                orientation
                );

        // Each copied Effect keeps the start and duration but reuses the same effectType object.
        for (Effect<ResolvableVisualEffectBundle> effect : effects()) {
            textInterval.addEffect(new Effect<ResolvableVisualEffectBundle>(
                    effect.startTimeMs, effect.durationMs, effect.effectType));
        }
        // Children are copied recursively through their own deepCopy.
        for (VisualIntervalBase child : childInterval()) {
            textInterval.addChildInterval(child.deepCopy());
        }
        return textInterval;
    }

    @Override
    @SuppressWarnings("PMD.SwitchStmtsShouldHaveDefault")
    public TextInputSource createInputSource(Context context, int layer) {
        // Set layer to 1 for sub-title and layer to 2 for title and credit
        switch (mRenderInfo.getTextType().getType()) {
            case SUB_TITLE:
                layer = 1;
                break;
            case TITLE:
            case CREDIT:
                layer = 2;
                break;

        }
        TextInputSource source = new TextInputSource(context, mText,
                1000L * mDurationMs,
                mRenderInfo,
                decoLayout,
                textLayout,
                orientation,
                layer);
        // When no effects exist, a simple effect covering 0 to the full duration is added to the
        // list from effects(). This means the source always gets at least one effector.
        List<Effect<ResolvableVisualEffectBundle>> effects = effects();
        if (effects.isEmpty()) {
            effects.add(new Effect<ResolvableVisualEffectBundle>(0, mDurationMs,
                    new ResolvableVisualEffectBundle(VisualEffectBundle.Factory.createSimpleEffect())));
        }
        for (Effect<ResolvableVisualEffectBundle> effect : effects) {
            // Effect times are converted from milliseconds to microseconds, the same unit as the
            // source duration.
            source.addEffector(effect.startTimeMs * 1000L, effect.durationMs * 1000L, effect.effectType);
        }
        return source;
    }

    @Override
    public void doDrawThumbnail(Context context, Canvas canvas, boolean fullRender) {
        // Only these four text types draw anything; for every other type the canvas is left
        // untouched.
        if (mRenderInfo.getTextType().getType() == TextType.Type.OVERLAY
                || mRenderInfo.getTextType().getType() == TextType.Type.INSERT
                || mRenderInfo.getTextType().getType() == TextType.Type.SECTION
                || mRenderInfo.getTextType().getType() == TextType.Type.POSTED_BY_MESSAGE) {
            Rect baseRect = OverlayIntervalLayouter.getBaseRect(orientation);

            // The decoration is scaled separately in x and y from the base rect to the canvas. For
            // example, a base of 1920x1080 on a 480x480 canvas gives scale 0.25 and scaleY about
            // 0.44.
            float scale = (float) canvas.getWidth() / (float) baseRect.right;
            float scaleY = (float) canvas.getHeight() / (float) baseRect.bottom;
            canvas.save();
            canvas.scale(scale, scaleY);
            // The decoration is drawn only if the layout has at least one text rect and the
            // decoration type returns a drawable.
            if (decoLayout != null && decoLayout.getTextRects().length > 0) {
                Drawable decoDrawable = mRenderInfo.getDecorationType().getDrawable(context, decoLayout,
                        mRenderInfo.getPickedColor());
                if (decoDrawable != null) {
                    decoDrawable.setBounds(decoLayout.getBaseRect());
                    decoDrawable.draw(canvas);
                }
            }
            canvas.restore();
            // The earlier restore undoes the decoration transform, so the text transform starts
            // from the canvas's original state.
            canvas.save();
            // The text uses the uniform x scale and is centred vertically. With the same 1920x1080
            // base on a 480x480 canvas, the offset is (480 - 1080 × 0.25) / 2 = 105.
            canvas.translate(0, (canvas.getHeight() - baseRect.height() * scale) / 2);
            canvas.scale(scale, scale);
            TextRendererInfo textRenderInfo = mRenderInfo;
            textRenderInfo.getTextType().drawText(canvas, textLayout, null,
                    textRenderInfo.getPickedColor());
            canvas.restore();

        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(mText);
        dest.writeParcelable(mRenderInfo, flags);

        dest.writeParcelable(decoLayout, flags);
        dest.writeParcelable(textLayout, flags);

        dest.writeParcelable(orientation, flags);

    }

    @Override
    Set<ProjectIntervalBase.QueryContentSizeResult> queryContentSize(Context context) {
        return new HashSet<ProjectIntervalBase.QueryContentSizeResult>();
    }

    @Override
    public int getIntervalType() {
        // 3 is this class's interval type code.
        return 3;
    }

    @Override
    public Bitmap createThumbnail(Context context, int width, int width2) {
        return null;
    }

    @Override
    long getContentSize(Context context) {
        return 0;
    }

    @Override
    String generateHash(Context context) {
        return "";
    }

    @Override
    ContentValues createContentValues() {
        ContentValues values = new ContentValues();
        // Overlay-like and message-like text types are saved as CONTENT_TEXT, and every other type
        // as TEXT.
        switch (mRenderInfo.getTextType().getType()) {
            case OVERLAY:
            case INSERT:
            case SECTION:
            case POSTED_BY:
            case POSTED_BY_MESSAGE:
            case REPLY_MESSAGE:
                putCommonValues(values, ProjectIntervalColumns.ProjectIntervalType.CONTENT_TEXT);
                break;
            default:
                putCommonValues(values, ProjectIntervalColumns.ProjectIntervalType.TEXT);
        }
        values.put("text", mText);
        values.put("start_time", mStartTimeMs);
        // Render info is saved as the string id from the resolver, which resolveTextRenderInfo can
        // turn back into an object.
        values.put("text_render_info", renderInfoResolver().getTextRenderInfoId(mRenderInfo));
        return values;
    }

    @Override
    public ProjectFactory.TextRenderInfoResolver<TextRendererInfo> renderInfoResolver() {
        return mResolver;
    }

}
