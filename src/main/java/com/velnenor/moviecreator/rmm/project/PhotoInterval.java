/*
 * A content interval backed by a stored photo. It makes thumbnails from its content URI, finds
 * media-store images with the same byte size, deep-copies itself, and turns itself into a
 * PhotoInputSource with timed effects for rendering. Times are kept in milliseconds and converted
 * to microseconds only where the input source is built. It is stored with the PHOTO interval type
 * through the shared content columns and is rebuilt from a Parcel through CREATOR.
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
import com.velnenor.moviecreator.rmm.inputsource.PhotoInputSource;
import com.velnenor.moviecreator.rmm.inputsource.VisualInputSource;
import com.velnenor.moviecreator.rmm.inputsource.VisualInputSource.Focus;
import com.velnenor.moviecreator.rmm.util.ThumbnailUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * An interval that contains a photo in the storage.
 */
public class PhotoInterval extends ContentInterval {

    /**
     * Rebuilds through the protected Parcel constructor, which leaves all reading to
     * ContentInterval.
     */
    public static final Parcelable.Creator<PhotoInterval> CREATOR = new Parcelable.Creator<PhotoInterval>() {
        @Override
        public PhotoInterval createFromParcel(final Parcel source) {
            return new PhotoInterval(source);
        }

        @Override
        public PhotoInterval[] newArray(final int size) {
            return new PhotoInterval[size];
        }
    };

    public PhotoInterval(int startTimeInMs, int durationInMs, String contentUri,
            String data, Focus focus, String source, String sourceExtra) {
        super(startTimeInMs, durationInMs, contentUri, data, focus, source, sourceExtra);
    }

    public PhotoInterval(int startTimeInMs, int durationInMs, String contentUri,
                                String data, String source, String sourceExtra) {
        super(startTimeInMs, durationInMs, contentUri, data, source, sourceExtra);
    }

    public PhotoInterval(long id, int startTimeInMs, int durationInMs, String contentUri,
            String data, Focus focus, String hash, long size, String source,
            String sourceExtra) {
        super(id, startTimeInMs, durationInMs, contentUri, data, focus, hash, size, source,
                sourceExtra);
    }

    /**
     * Same as the constructor above but passes a null focus explicitly.
     */
    public PhotoInterval(long id, int startTimeInMs, int durationInMs, String contentUri,
            String data, String hash, long size, String source, String sourceExtra) {
        super(id, startTimeInMs, durationInMs, contentUri, data, null, hash, size, source, sourceExtra);
    }

    protected PhotoInterval(Parcel src) {
        super(src);
    }

    @Override
    public Bitmap createThumbnail(
            final Context context, final int widthPx, final int heightPx) {
        // The requested size is passed through unchanged; no scaling or aspect fix is applied
        // here.
        final int width = widthPx;
        final int height = heightPx;

        ThumbnailUtil.PhotoThumbnailSource src =
                ThumbnailUtil.PhotoThumbnailSource.build(context, contentUri, width, height);
        // A null source gives a null thumbnail instead of an exception.
        if (src != null) {
            return ThumbnailUtil.createThumbnail(context, src);
        } else {
            return null;
        }
    }

    @Override
    public void doDrawThumbnail(Context context, Canvas canvas, final boolean applyEffects) {
        final int width = canvas.getWidth();
        final int height = canvas.getHeight();

        // Sized to the canvas and cropped around the focus rectangle when one is set, otherwise
        // around the whole photo.
        ThumbnailUtil.PhotoThumbnailSource src =
                ThumbnailUtil.PhotoThumbnailSource.build(context, contentUri, width, height,
                        focus == null ? null : focus.toRect());

        Bitmap bitmap = null;
        if (src != null) {
            bitmap = ThumbnailUtil.createCroppedThumbnail(context, src);
        }
        // Nothing is drawn when no bitmap could be made.
        if (bitmap == null) {
            return;
        }

        if (applyEffects) {
            // Effects are applied at time 0, the state at the start of the interval.
            bitmap = applyEffect(bitmap, 0);
        }
        // The whole bitmap is stretched into the full canvas, so a differing aspect ratio is
        // distorted rather than letterboxed.
        canvas.drawBitmap(
                bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new Rect(0, 0, width, height), PAINT);
    }

    @Override
    /* package */ int deleteFromDatabase(long targetId, Context context) {
        return doDeleteFromDatabase(targetId, context);
    }

    @Override
    /* package */ Set<QueryContentSizeResult> queryContentSize(Context context) {
        Set<QueryContentSizeResult> results = new HashSet<>();
        ContentResolver resolver = context.getContentResolver();
        // Matches only on file size in bytes, so several images of the same size can all be
        // returned.
        String sizeString = "_size=" + mSize;
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, sizeString, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                int idColumnIndex = cursor.getColumnIndex("_id");
                int dataIndex = cursor.getColumnIndex("_data");

                while (cursor.moveToNext()) {
                    // Each row becomes a media-store URI built from _id, paired with its _data
                    // path.
                    int id = cursor.getInt(idColumnIndex);
                    String platformUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
                            .toString();
                    String data = cursor.getString(dataIndex);
                    QueryContentSizeResult queryContentSizeResult = new QueryContentSizeResult(platformUri, data);
                    results.add(queryContentSizeResult);
                }
            }
            cursor.close();
        }

        return results;
    }

    @Override
    public int getIntervalType() {
        // 0 is the type code returned for photo intervals.
        return 0;
    }

    @Override
    public PhotoInterval deepCopy() {
        // The clone is built with constructors that take no id, hash or size. The focus is copied
        // into a new Focus, so changing one interval's focus leaves the other's unchanged.
        PhotoInterval clone = null;
        if (focus != null) {
            clone = new PhotoInterval(mStartTimeMs, mDurationMs, contentUri, data,
                    new VisualInputSource.Focus(focus.x, focus.y, focus.width, focus.height),
                    source, sourceExtra);
        } else {
            clone = new PhotoInterval(mStartTimeMs, mDurationMs, contentUri, data, source, sourceExtra);
        }
        for (Effect<ResolvableVisualEffectBundle> effect: effects()) {
            // Each effect is rebuilt from its name and extra through the factory rather than
            // sharing the same bundle object.
            Effect<ResolvableVisualEffectBundle> resolvableVisualEffectBundle =
                    new Effect<>(effect.startTimeMs, effect.durationMs,
                            new ResolvableVisualEffectBundle(VisualEffectBundle.Factory
                            .createFromName(
                                effect.effectType.getEffectName(), effect.effectType.getExtra())));
            clone.addEffect(resolvableVisualEffectBundle);
        }
        for (VisualIntervalBase visualIntervalBase: childInterval()) {
            // Children are deep-copied recursively in their current order.
            clone.addChildInterval(visualIntervalBase.deepCopy());
        }
        return clone;
    }

    @Override
    public VisualInputSource createInputSource(Context context, int layer) {
        // Multiplying by 1000L makes the math long, so long durations cannot overflow int:
        // 3,000,000 ms gives 3,000,000,000 µs, above the int maximum.
        PhotoInputSource source = new PhotoInputSource(context, Uri.parse(contentUri),
                /* duration in micros */ mDurationMs * 1000L, layer, focus);
        List<Effect<ResolvableVisualEffectBundle>> effects = effects();
        // With no effects, one simple effect covering 0 to mDurationMs is added, so the source
        // always has an effector.
        if (effects.isEmpty()) {
            // set simple effect if no other effect is set.
            VisualEffectBundle simpleEffect = VisualEffectBundle.Factory.createSimpleEffect();
            ResolvableVisualEffectBundle resolvableSimpleEffect =
                    new ResolvableVisualEffectBundle(simpleEffect);
            effects.add(new Effect<ResolvableVisualEffectBundle>(
                    0, mDurationMs, resolvableSimpleEffect));
        }
        for (Effect<ResolvableVisualEffectBundle> effect: effects) {
            // Start and duration go from ms to µs; for example, a 1500 ms start becomes 1,500,000
            // µs.
            source.addEffector(effect.startTimeMs * 1000L, effect.durationMs * 1000L,
                    effect.effectType);
        }
        return source;
    }

    @Override
    /* package */ ContentValues createContentValues() {
        ContentValues values = new ContentValues();

        // Photo rows share the common content columns; only the interval type value differs.
        putContentCommonValues(values, ProjectIntervalColumns.ProjectIntervalType.PHOTO);

        return values;
    }

    public void changeFocus(Focus focus) {
        // Replaces the focus reference; later thumbnails, copies and input sources use the new
        // one.
        this.focus = focus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
