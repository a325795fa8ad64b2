/*
 * Models an interval with no media of its own: it holds timing, effects and child intervals, draws
 * a flat colored thumbnail and is stored with the EXTENSION type. Its hash, content size and size
 * queries are all empty. For rendering it builds a BackgroundInterval with the same timing, copies
 * over the effects that a background accepts and deep copies of the children, and returns that
 * interval's input source.
 */
package com.velnenor.moviecreator.rmm.project;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Parcel;
import android.os.Parcelable;

import com.velnenor.moviecreator.rmm.effects.VisualEffectBundle;
import com.velnenor.moviecreator.rmm.inputsource.VisualInputSource;
import com.velnenor.moviecreator.rmm.util.ThumbnailUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * An interval for extended effects.
 */
public class ExtensionInterval extends VisualIntervalBase {

    /**
     * Used by both doDrawThumbnail and createThumbnail, so the two thumbnail paths show the same
     * color.
     */
    private static final int THUMBNAIL_BACKGROUND_COLOR = 0xff404046;

    /**
     * Generates an ExtensionInterval from Parcels.
     */
    @SuppressWarnings("hiding")
    public static final Parcelable.Creator<ExtensionInterval> CREATOR = new Parcelable.Creator<ExtensionInterval>() {

        @Override
        public ExtensionInterval createFromParcel(Parcel in) {
            // Restores the interval through the protected Parcel constructor, which leaves all
            // reading to the base class.
            return new ExtensionInterval(in);
        }

        @Override
        public ExtensionInterval[] newArray(int size) {
            return new ExtensionInterval[size];
        }
    };

    /**
     * Constructs ExtensionInterval.
     *
     * @param startTimeMs Start time of the interval
     * @param durationMs duration of the interval
     */
    public ExtensionInterval(int startTimeMs, int durationMs) {
        // Passes -1L as the id, an empty hash and a zero size into the base class, in its (start,
        // duration, id, hash, size) order.
        super(startTimeMs, durationMs, -1L, "", 0);
    }

    public ExtensionInterval(long id, int startTimeMs, int durationMs,
            String hash, long size) {
        super(startTimeMs, durationMs, id, hash, size);
    }

    protected ExtensionInterval(Parcel in) {
        super(in);
    }

    /**
     * Should Not Happen.
     */
    @Override
    String generateHash(Context context) {
        // Do nothing.
        return "";
    }

    /**
     * Should Not Happen.
     */
    @Override
    long getContentSize(Context context) {
        return 0;
    }

    @Override
    public int getIntervalType() {
        return 4;
    }

    @Override
    public void doDrawThumbnail(Context context, Canvas canvas, boolean isMain) {
        // Fills the whole canvas with the background color; isMain does not change the result.
        canvas.drawColor(THUMBNAIL_BACKGROUND_COLOR);
        // No extra informations to draw.
    }

    @Override
    public Bitmap createThumbnail(Context context, int width, int height) {
        // Produces the same flat color as doDrawThumbnail, at the requested width and height.
        return ThumbnailUtil.createThumbnail(context,
                ThumbnailUtil.BackgroundThumbnailSource.build(THUMBNAIL_BACKGROUND_COLOR, width, height));
    }

    @Override
    public Bitmap applyEffect(Bitmap bmp, int atTimeMs) {
        List<Effect<ResolvableVisualEffectBundle>> effectBundleList = effects();
        // Effects run in list order, and each one receives the previous effect's output, so the
        // list order decides how effects stack.
        for (Effect<ResolvableVisualEffectBundle> effect : effectBundleList) {
            if (!effect.effectType.isVignetteEffect()) { // Skip VignetteEffect
                // Apply only if the time overlaps
                if (effect.startTimeMs <= atTimeMs
                        && atTimeMs < effect.startTimeMs + effect.durationMs) {
                    bmp = effect.effectType.applyEffectToBitmap(bmp);
                }
            }
        }
        return bmp;
    }

    @Override
    ContentValues createContentValues() {
        ContentValues values = new ContentValues();
        // Only the common interval columns are written; the EXTENSION type is all that marks this
        // row.
        putCommonValues(values, ProjectIntervalColumns.ProjectIntervalType.EXTENSION);
        return values;
    }

    @Override
    int deleteFromDatabase(long projectId, Context context) {
        return doDeleteFromDatabase(projectId, context);
    }

    @Override
    Set<ProjectIntervalBase.QueryContentSizeResult> queryContentSize(Context context) {
        // Returns a new, empty set, so this interval contributes no content sizes.
        return new HashSet<>();
    }

    @Override
    public ExtensionInterval deepCopy() {
        // The two-argument constructor resets the id, hash and size instead of copying them from
        // this interval.
        ExtensionInterval copy = new ExtensionInterval(mStartTimeMs, mDurationMs);
        for (Effect<ResolvableVisualEffectBundle> effect : effects()) {
            // Rebuilds each bundle from its effect name and extra, so the copy gets new bundle
            // objects.
            copy.addEffect(new Effect<ResolvableVisualEffectBundle>(
                    effect.startTimeMs,
                    effect.durationMs,
                    new ResolvableVisualEffectBundle(
                            VisualEffectBundle.Factory.createFromName(effect.effectType.getEffectName(),
                                    effect.effectType.getExtra())
                    )
            ));
        }
        for (VisualIntervalBase interval : childInterval()) {
            copy.addChildInterval(interval.deepCopy());
        }
        return copy;
    }

    @Override
    public VisualInputSource createInputSource(Context context, int zOrder) {

        // The delegate uses the same start and duration, so its timing matches this interval.
        BackgroundInterval delegate = new BackgroundInterval(mStartTimeMs, mDurationMs);
        for (Effect<ResolvableVisualEffectBundle> effect : effects()) {
            // Applicability is checked against the background interval's type, not this
            // interval's; effects that fail the check are left out of the rendered output.
            if (VisualEffectApplicableChecker.check(delegate.getIntervalType(), effect.effectType)) {
                delegate.addEffect(new Effect<ResolvableVisualEffectBundle>(
                        effect.startTimeMs,
                        effect.durationMs,
                        new ResolvableVisualEffectBundle(
                                VisualEffectBundle.Factory.createFromName(effect.effectType.getEffectName(),
                                        effect.effectType.getExtra())
                        )
                ));
            }
        }
        for (VisualIntervalBase interval : childInterval()) {
            delegate.addChildInterval(interval.deepCopy());
        }
        // zOrder passes through unchanged to the delegate's input source.
        return delegate.createInputSource(context, zOrder);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
