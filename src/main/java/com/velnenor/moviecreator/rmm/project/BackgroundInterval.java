/*
 * Models a timeline interval filled with one fixed dark color instead of media. Thumbnails and the
 * render input source both start from COLOR, and stored effects are run over it, with vignette
 * effects left out in each path. Having no backing content, it reports an empty hash, zero size
 * and no size matches. A deep copy rebuilds effects by name and copies child intervals
 * recursively.
 */
package com.velnenor.moviecreator.rmm.project;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Parcel;
import android.os.Parcelable;

import com.velnenor.moviecreator.rmm.effects.VisualEffectBundle;
import com.velnenor.moviecreator.rmm.inputsource.BackgroundInputSource;
import com.velnenor.moviecreator.rmm.inputsource.VisualInputSource;
import com.velnenor.moviecreator.rmm.util.ThumbnailUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * An interval rendered as a plain colored background.
 */
public class BackgroundInterval extends VisualIntervalBase {
    // Dark gray
    public static final int COLOR = 0xff404046;
    /**
     * Rebuilds an instance through the Parcel constructor, which reads only the base state because
     * this class adds no fields.
     */
    public static final Parcelable.Creator<BackgroundInterval> CREATOR
            = new Parcelable.Creator<BackgroundInterval>() {
        @Override
        public BackgroundInterval createFromParcel(Parcel parcelable) {
            return new BackgroundInterval(parcelable);
        }
        @Override
        public BackgroundInterval[] newArray(int size) {
            return new BackgroundInterval[size];
        }
    };

    /**
     * Constructs a BackgroundInterval.
     * @param startTimeMs The startTime in ms
     * @param durationMs The duration of the background in ms
     */
    public BackgroundInterval(int startTimeMs, int durationMs) {
        // Delegates with the default database id -1, an empty hash and size 0.
        this(-1L, startTimeMs, durationMs, "", 0L);
    }

    /**
     * Constructs an BackgroundInterval
     * @param dbId The project database id for the interval.
     * @param startTimeMs The startTime in ms.
     * @param durationMs The duration of the background in ms
     * @param hash The md5 hash
     * @param size The size in bytes
     */
    public BackgroundInterval(long dbId, int startTimeMs, int durationMs, String hash, long size) {
        super(startTimeMs, durationMs, dbId, hash, size);
    }

    protected BackgroundInterval(Parcel src) {
        super(src);
    }

    @Override
    public int getIntervalType() {
        return 2;
    }

    @Override
    String generateHash(Context context) {
        return "";
    }

    @Override
    long getContentSize(Context context) {
        return 0L;
    }

    @Override
    public void doDrawThumbnail(Context context, Canvas canvas, boolean withEffect) {
        // With effects, the color is painted into a 1x1 RGB_565 bitmap, the effects active at time
        // 0 are applied to it, and the resulting pixel becomes the fill, so the bitmap effect path
        // also works for a plain color.
        if (withEffect) {
            // Run the color through the effects by way of a single pixel bitmap
            Bitmap pixel = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
            new Canvas(pixel).drawColor(COLOR);
            canvas.drawColor(applyEffect(pixel, 0).getPixel(0, 0));
        } else {
            canvas.drawColor(COLOR);
        }
    }

    @Override
    public Bitmap createThumbnail(Context c, int width, int height) {
        return ThumbnailUtil.createThumbnail(c,
                ThumbnailUtil.BackgroundThumbnailSource.build(COLOR, width, height));
    }

    @Override
    ContentValues createContentValues() {
        ContentValues contentValues = new ContentValues();
        putCommonValues(contentValues, ProjectIntervalColumns.ProjectIntervalType.BACKGROUND);
        return contentValues;
    }

    @Override
    int deleteFromDatabase(long projectDatabaseId, Context context) {
        return doDeleteFromDatabase(projectDatabaseId, context);
    }

    @Override
    Set<QueryContentSizeResult> queryContentSize(Context context) {
        return new HashSet<QueryContentSizeResult>();
    }

    @Override
    public BackgroundInterval deepCopy() {
        // The copy goes through the two-argument constructor, so it gets database id -1, an empty
        // hash and size 0 rather than this interval's values.
        BackgroundInterval backgroundInterval = new BackgroundInterval(mStartTimeMs, mDurationMs);
        for (Effect<ResolvableVisualEffectBundle> effect : effects()) {
            // Each effect gets a new bundle made by the factory from its name and extra, keeping
            // the original start and duration.
            backgroundInterval.addEffect(new Effect<ResolvableVisualEffectBundle>(effect.startTimeMs,
                        effect.durationMs,
                        new ResolvableVisualEffectBundle(
                                VisualEffectBundle.Factory
                                        .createFromName(
                                                effect.effectType.getEffectName(),
                                                effect.effectType.getExtra()))));
        }

        // Children are copied with their own deepCopy, so the whole subtree is duplicated.
        for (VisualIntervalBase interval : childInterval()) {
            backgroundInterval.addChildInterval(interval.deepCopy());
        }
       return backgroundInterval;
    }

    @Override
    public Bitmap applyEffect(Bitmap source, int playHeadPosition) {
        // An effect applies when the play head is in the half-open range [start, start +
        // duration): with start 500 and duration 1000, positions 500 to 1499 apply it and 1500
        // does not. Matching effects are chained in list order, each taking the previous output.
        for (Effect<ResolvableVisualEffectBundle> effect : effects()) {
            // Vignette effects are not applied to the bitmap
            if ((!effect.effectType.isVignetteEffect())
                    && (playHeadPosition >= effect.startTimeMs
                    && playHeadPosition < effect.startTimeMs + effect.durationMs)) {
                source = effect.effectType.applyEffectToBitmap(source);
            }
        }
        return source;
    }

    @Override
    public VisualInputSource createInputSource(Context context, int inputIndex) {
        // The source duration is given in microseconds: mDurationMs 3000 becomes 3,000,000.
        BackgroundInputSource bis = new BackgroundInputSource(context,
                mDurationMs * 1000L, COLOR, inputIndex);

        // If no effect is set, we will apply the default simple effect
        List<Effect> projectEffects = new ArrayList<Effect>();

        List<Effect<ResolvableVisualEffectBundle>> backgroundEffects = effects();

        // The default simple effect is added only when the interval has no effects at all; if
        // every stored effect is a vignette, the filter below leaves the list empty and no default
        // is added.
        if (backgroundEffects.isEmpty()) {
            ResolvableVisualEffectBundle defaultEffectBundle = new ResolvableVisualEffectBundle(
                    VisualEffectBundle.Factory.createSimpleEffect());

            projectEffects.add(new Effect<ResolvableVisualEffectBundle>(0,
                        mDurationMs, defaultEffectBundle));
        } else {
            for (Effect<ResolvableVisualEffectBundle> backgroundEffect : backgroundEffects) {
                if (!backgroundEffect.effectType.isVignetteEffect()) {
                    projectEffects.add(backgroundEffect);
                }
            }
        }

        for (Effect effect : projectEffects) {
            // Multiplying by a long makes the product 64-bit, so large millisecond values don't
            // overflow int; a start of 1500 ms gives 1,500,000 us.
            long startTimeUs = effect.startTimeMs * (long) 1000.0;
            long durationUs = effect.durationMs * (long) 1000.0;
            bis.addEffector(startTimeUs,
                    durationUs, (VisualEffectBundle) effect.effectType);
        }

        return bis;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
