/*
 * Builds a video interval whose frames come from a VideoThumbnailInputSource rather than the base
 * input source, and which always reports sound as off. The base class calls createVideoInputSource
 * with the interval's trim and cut start, and this subclass adds its focus and an icon flag. The
 * icon flag is read only at that call, so setIcon must come before the source is created.
 * Instances can be rebuilt from a Parcel through CREATOR or duplicated with deepCopy.
 */
package com.velnenor.moviecreator.rmm.renderer.project;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.velnenor.moviecreator.rmm.effects.VisualEffectBundle;
import com.velnenor.moviecreator.rmm.inputsource.VideoInputSource;
import com.velnenor.moviecreator.rmm.inputsource.VideoThumbnailInputSource;
import com.velnenor.moviecreator.rmm.inputsource.VisualInputSource;
import com.velnenor.moviecreator.rmm.interval.impl.TrimInterval;
import com.velnenor.moviecreator.rmm.project.Effect;
import com.velnenor.moviecreator.rmm.project.ResolvableVisualEffectBundle;
import com.velnenor.moviecreator.rmm.project.VideoInterval;
import com.velnenor.moviecreator.rmm.project.VisualIntervalBase;

/**
 * A video interval whose input source is a {@link VideoThumbnailInputSource}.
 * <p>
 * Use {@link #setIcon(boolean)} to set the icon flag passed to the input source.
 * Sound is always disabled.
 * </p>
 */
class VideoThumbnailInterval extends VideoInterval {
    /**
     * Defaults to true and is not read from a Parcel, so an interval restored from one starts with
     * true.
     */
    private boolean mIcon = true;

    public VideoThumbnailInterval(long id, int startTimeMs,
            int durationMs, String contentUri, String data, int cutStartMs, VisualInputSource.Focus focus,
            String resolverBinderClassName, long resolverId, String source, String sourceExtra,
            boolean enableSound) {
        super(id,
                startTimeMs,
                durationMs,
                contentUri,
                data,
                cutStartMs,
                focus,
                resolverBinderClassName,
                resolverId,
                source,
                sourceExtra,
                enableSound);
    }

    public VideoThumbnailInterval(Parcel parcel) {
        super(parcel);
    }

    @Override
    protected VideoInputSource createVideoInputSource(Context context, Uri uri,
            int height, TrimInterval interval, int cutStartTimeMs) {
        // Uses the interval's current focus and icon flag; a later setIcon call does not change a
        // source that already exists.
        return new VideoThumbnailInputSource(context, uri, interval, cutStartTimeMs, focus, mIcon);
    }

    @Override
    public VideoThumbnailInterval deepCopy() {
        // The copy gets id -1 and an empty resolver binding with id 0, so it shares no identity
        // with the source. Focus is cloned so that changes to one interval don't reach the other.
        VideoThumbnailInterval interval = new VideoThumbnailInterval(
                -1L,
                mStartTimeMs,
                mDurationMs,
                contentUri,
                data,
                mCutStartMs,
                focus != null ? new VisualInputSource.Focus(focus) : null,
                "",
                0,
                source,
                sourceExtra,
                mIsSoundEnable);

        // Each effect is rebuilt from its name and extra, which gives a new bundle with the same
        // timing.
        for (Effect<ResolvableVisualEffectBundle> e : effects()) {
            interval.addEffect(new Effect<>(e.startTimeMs, e.durationMs,
                    new ResolvableVisualEffectBundle(VisualEffectBundle.Factory.createFromName(
                            e.effectType.getEffectName(),
                            e.effectType.getExtra()))));
        }

        // Child intervals are copied recursively.
        for (VisualIntervalBase child : childInterval()) {
            VisualIntervalBase childCopy = child.deepCopy();
            interval.addChildInterval(childCopy);
        }
        return interval;
    }

    public static final Parcelable.Creator<VideoThumbnailInterval> CREATOR =
            new Parcelable.Creator<VideoThumbnailInterval>() {
                @Override
                public VideoThumbnailInterval createFromParcel(Parcel in) {
                    return new VideoThumbnailInterval(in);
                }

                @Override
                public VideoThumbnailInterval[] newArray(int size) {
                    return new VideoThumbnailInterval[size];
                }
            };

    @Override
    public boolean isSoundEnable() {
        // Returns false whatever enableSound was given, but mIsSoundEnable is still passed on to
        // copies.
        return false;
    }

    public void setIcon(boolean b) {
        mIcon = b;
    }
}
