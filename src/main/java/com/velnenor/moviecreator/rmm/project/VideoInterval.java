/*
 * Represents a stretch of a source video placed on the project timeline: starting at mStartTimeMs
 * on the timeline, it plays mDurationMs of the clip beginning mCutStartMs into the source. The
 * same cut start drives the thumbnails, the trim range of the VideoInputSource built for
 * rendering, and the cut_start column written by createContentValues. The Parcel constructor reads
 * the two video fields after the superclass data, in the same order writeToParcel writes them.
 * deepCopy rebuilds effects from their names and copies child intervals recursively.
 */
package com.velnenor.moviecreator.rmm.project;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import com.velnenor.moviecreator.rmm.effects.VisualEffectBundle;
import com.velnenor.moviecreator.rmm.inputsource.VideoInputSource;
import com.velnenor.moviecreator.rmm.inputsource.VisualInputSource;
import com.velnenor.moviecreator.rmm.interval.IntervalBoundary;
import com.velnenor.moviecreator.rmm.interval.impl.TrimInterval;
import com.velnenor.moviecreator.rmm.util.ThumbnailUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Content interval implementation for videos.
 *
 */
public class VideoInterval extends ContentInterval {

    /**
     * Offset in milliseconds into the source video where this interval begins; it is multiplied by
     * 1000 wherever a microsecond time is needed.
     */
    protected int mCutStartMs;
    /**
     * Whether the interval's audio is used; it is stored as 1 or 0 in both the parcel and the
     * sound_enable column.
     */
    protected boolean mIsSoundEnable;

    public VideoInterval(int startTimeMs, int durationMs, String uri, String data,
                         int cutStartMs, String source, String sourceExtra, boolean isSoundEnable) {
        // A new interval gets id -1, no focus, an empty hash and size 0.
        this(-1L, startTimeMs, durationMs, uri, data, cutStartMs, null, "", 0, source, sourceExtra, isSoundEnable);
    }

    public VideoInterval(long id,
                         int startTimeMs, int durationMs, String uri, String data,
                         int cutStartMs, VisualInputSource.Focus focus, String hash,
                         long size, String source, String sourceExtra, boolean isSoundEnable) {
        super(id, startTimeMs, durationMs, uri, data, focus, hash, size, source, sourceExtra);
        mCutStartMs = cutStartMs;
        mIsSoundEnable = isSoundEnable;
    }

    protected VideoInterval(Parcel parcel) {
        // The superclass reads the common fields first, so the two video fields below must come
        // after them.
        super(parcel);

        // The read order must match writeToParcel: cut start first, then the sound flag as an int,
        // where any nonzero value means enabled.
        mCutStartMs = parcel.readInt();
        mIsSoundEnable = parcel.readInt() != 0;
    }

    /**
     * Creates thumbnail of the interval from the beginning of it.
     *
     * @param context The context instance.
     * @param widthPixel The width of the draw area.
     * @param heightPixel The height of the draw area.
     * @return Returned created thumbnail. It may be null when video thumbnail is not available.
     */
    @Override
    public Bitmap createThumbnail(Context context, int widthPixel, int heightPixel) {
        // The cut start is converted from milliseconds to microseconds, e.g. 2500 ms becomes
        // 2500000. A null source means no thumbnail could be prepared, and null is returned.
        ThumbnailUtil.VideoThumbnailSource source = ThumbnailUtil.VideoThumbnailSource.build(context, contentUri, mCutStartMs * 1000L, widthPixel, heightPixel);
        if (source == null) {
            return null;
        }
        return ThumbnailUtil.createThumbnail(context, source);
    }

    /**
     * Creates thumbnail of the interval from the beginning of it.
     *
     * @param context The context instance.
     * @param canvas The canvas for the drawing area.
     * @param withEffect Set true if you want to get the thumbnail with the-first-up effect,otherwise false.
     */
    @Override
    public void doDrawThumbnail(Context context, Canvas canvas, boolean withEffect) {
        int widthPixel = canvas.getWidth();
        int heightPixel = canvas.getHeight();
        // Unlike createThumbnail, this sizes the request to the canvas and passes the focus
        // rectangle, if there is one, so the frame is cropped to it.
        ThumbnailUtil.VideoThumbnailSource source = ThumbnailUtil.VideoThumbnailSource.build(
                context, contentUri,
                mCutStartMs * 1000L, widthPixel, heightPixel, (focus == null) ? null : focus.toRect()
        );
        if (source == null) {
            return;
        }
        Bitmap bmp = ThumbnailUtil.createCroppedThumbnail(context, source);
        if (bmp == null) {
            return;
        }
        // Only effects active at time 0 of the interval are applied, so the drawn frame matches
        // the interval's first moment.
        if (true == withEffect) {
            bmp = applyEffect(bmp, 0);
        }
        // The whole bitmap is scaled into the whole canvas, so it is stretched if the aspect
        // ratios differ.
        canvas.drawBitmap(
                bmp,
                new Rect(0, 0, bmp.getWidth(), bmp.getHeight()),
                new Rect(0, 0, widthPixel, heightPixel),
                PAINT);
    }

    /**
     * Gets the candidate video files which have the same size as this.
     */
    @Override
    Set<QueryContentSizeResult> queryContentSize(Context context) {
        Set<QueryContentSizeResult> result = new HashSet<QueryContentSizeResult>();

        ContentResolver cr = context.getContentResolver();
        // Matches MediaStore video rows whose size column equals mSize.
        String condition = MediaStore.Video.Media.SIZE + "=" + mSize;
        Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, condition, null, null);
        // A null cursor yields an empty set rather than an exception.
        if (cursor == null) {
            return result;
        }
        if (0 < cursor.getCount()) {
            int indexId = cursor.getColumnIndex(MediaStore.Video.Media._ID);
            int indexData = cursor.getColumnIndex(MediaStore.Video.Media.DATA);

            while (cursor.moveToNext()) {
                int id = cursor.getInt(indexId);
                // Each candidate is identified by a content URI rebuilt from its row id, together
                // with its data path.
                Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                String data = cursor.getString(indexData);
                QueryContentSizeResult item = new QueryContentSizeResult(uri.toString(), data);
                result.add(item);
            }
        }
        cursor.close();

        return result;
    }

    public int cutStartMs() {
        return mCutStartMs;
    }

    public boolean isSoundEnable() {
        return mIsSoundEnable;
    }

    /**
     * Changes the position in the video where this interval starts.
     *
     * @param newCutStartMs New cut start position in milliseconds.
     */
    public void changeCutStartMs(int newCutStartMs) {
        mCutStartMs  = newCutStartMs;
    }

    /**
     * This function sets the enable/disable for the sound.
     * @param isEnableSound True if this interval is with sound, otherwise false.
     */
    public void changeSoundEnable(boolean isEnableSound) {
        mIsSoundEnable = isEnableSound;
    }

    /**
     * Create a deep copy of current object.
     *
     * @return object copy.
     */
    @Override
    public VideoInterval deepCopy() {
        // Both branches give the copy id -1, an empty hash and size 0, as a freshly built interval
        // gets. The focus is rebuilt field by field so the two objects never share a Focus
        // instance.
        VideoInterval copy = null;
        if (focus != null) {
            copy = new VideoInterval(-1L, mStartTimeMs, mDurationMs, contentUri, data, mCutStartMs,
                    new VisualInputSource.Focus(focus.x, focus.y, focus.width, focus.height), "", 0, source, sourceExtra, mIsSoundEnable);
        } else {
            copy = new VideoInterval(
                    mStartTimeMs, mDurationMs, contentUri, data, mCutStartMs, source, sourceExtra, mIsSoundEnable);
        }
        // Each effect bundle is recreated from its name and extra through the factory, so the copy
        // does not share bundle objects with the original.
        for (Effect<ResolvableVisualEffectBundle> effect : effects()) {
            ResolvableVisualEffectBundle effectType = new ResolvableVisualEffectBundle(
                    VisualEffectBundle.Factory.createFromName(
                            effect.effectType.getEffectName(), effect.effectType.getExtra()
                    )
            );
            copy.addEffect(new Effect<ResolvableVisualEffectBundle>(
                    effect.startTimeMs,
                    effect.durationMs,
                    effectType
            ));
        }
        // Children are deep-copied recursively, so the whole subtree is duplicated.
        for (VisualIntervalBase interval : childInterval()) {
            copy.addChildInterval(interval.deepCopy());
        }
        return copy;
    }

    @Override
    public int getIntervalType() {
        // Interval type 1. With this type VisualEffectApplicableChecker rejects Ken Burns effects
        // but allows tone and vignette effects.
        return 1;
    }

    @Override
    public VisualInputSource createInputSource(Context context, int index) {
        // The trim range is in microseconds on the video's own time axis, from the cut start to
        // the cut start plus the duration. For example, cut 3000 ms and duration 5000 ms give
        // 3000000 to 8000000.
        TrimInterval trimInterval = new TrimInterval(
                mCutStartMs * 1000L, IntervalBoundary.Type.VIDEO_TIME, (mCutStartMs + mDurationMs) * 1000L, IntervalBoundary.Type.VIDEO_TIME);
        VideoInputSource source = createVideoInputSource(
                context, Uri.parse(contentUri), mStartTimeMs, trimInterval, index);

        List<Effect<ResolvableVisualEffectBundle>> effects = effects();
        // With no effects, a simple effect covering the whole interval is added to the list, so
        // the loop below always registers at least one effector.
        if (effects.isEmpty()) {
            effects.add(new Effect<ResolvableVisualEffectBundle>(
                    0, mDurationMs,
                    new ResolvableVisualEffectBundle(VisualEffectBundle.Factory.createSimpleEffect())));
        }
        for (Effect<ResolvableVisualEffectBundle> effect : effects) {
            // Effect times are relative to the interval and are converted to microseconds here.
            source.addEffector(effect.startTimeMs * 1000L, effect.durationMs * 1000L, effect.effectType);
        }
        return source;
    }

    @Override
    ContentValues createContentValues() {
        ContentValues values = new ContentValues();
        putContentCommonValues(values, ProjectIntervalColumns.ProjectIntervalType.VIDEO);

        // Video-specific columns are added on top of the common ones; the sound flag is stored as
        // 1 or 0.
        values.put("cut_start", mCutStartMs);
        boolean isSoundEnable = mIsSoundEnable;
        values.put("sound_enable", isSoundEnable ? 1 : 0);

        return values;
    }

    @Override
    int deleteFromDatabase(long intervalId, Context context) {
        return doDeleteFromDatabase(intervalId, context);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must match the Parcel constructor: superclass data, then cut start, then
        // the sound flag.
        super.writeToParcel(out, flags);

        out.writeInt(mCutStartMs);
        out.writeInt(mIsSoundEnable ? 1 : 0);
    }

    /**
     * Protected so that a subclass can supply a different VideoInputSource. This version builds
     * one from the trim range, the render index and the current focus.
     */
    protected VideoInputSource createVideoInputSource(
            Context context, Uri uri, int startTimeMs, TrimInterval trimInterval, int index) {
        return new VideoInputSource(context, uri, trimInterval, index, focus);
    }

    public void changeFocus(VisualInputSource.Focus newFocus) {
        focus = newFocus;
    }

    /**
     * Recreates intervals from a parcel through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<VideoInterval> CREATOR = new Parcelable.Creator<VideoInterval>() {
        @Override
        public VideoInterval createFromParcel(Parcel source) {
            return new VideoInterval(source);
        }

        @Override
        public VideoInterval[] newArray(int size) {
            return new VideoInterval[size];
        }
    };
}
