/*
 * Abstract base for visual intervals backed by a media item: it keeps the item's content URI, a
 * data string, an optional focus rectangle and two source strings. The shorter constructors fill
 * in database id -1, an empty hash and size 0, and the first also leaves focus null. Its values go
 * to database rows through putContentCommonValues and to parcels in a fixed field order. Hash and
 * size are derived from the content URI.
 */
package com.velnenor.moviecreator.rmm.project;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Parcel;
import android.provider.MediaStore;

import com.velnenor.moviecreator.rmm.inputsource.VisualInputSource;

public abstract class ContentInterval extends VisualIntervalBase {
    public final String contentUri;
    public final String data;
    public VisualInputSource.Focus focus;
    public String source;
    public String sourceExtra;
    /**
     * Shared paint with bitmap filtering and dithering, available to subclasses for drawing.
     */
    protected final static Paint PAINT = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    private final static String[] PROJECTION_SIZE = {MediaStore.MediaColumns.SIZE};

    public ContentInterval(int startTimeMs, int durationMs, String contentUri, String data,
               String source, String sourceExtra) {
        this(-1L, startTimeMs, durationMs, contentUri, data, null,
                "", 0L, source, sourceExtra);
    }

    public ContentInterval(int startTimeMs, int durationMs, String contentUri, String data,
               VisualInputSource.Focus focus, String source, String sourceExtra) {
        this(-1L, startTimeMs, durationMs, contentUri, data, focus,
                "", 0L, source, sourceExtra);
    }

    public ContentInterval(long databaseId, int startTimeMs, int durationMs, String contentUri, String data,
               VisualInputSource.Focus focus, String hash, long size, String source, String sourceExtra) {
        super(startTimeMs, durationMs, databaseId, hash, size);
        this.contentUri = contentUri;
        this.data = data;
        this.focus = focus;
        this.source = source;
        this.sourceExtra = sourceExtra;
    }

    protected ContentInterval(Parcel src) {
        super(src);
        contentUri = src.readString();
        data = src.readString();
        // Fields are read in the same order writeToParcel writes them; focus comes through
        // readValue, so a null focus round-trips as null.
        focus = (VisualInputSource.Focus) src.readValue(VisualInputSource.Focus.class.getClassLoader());
        source = src.readString();
        sourceExtra = src.readString();
    }

    protected void putContentCommonValues(ContentValues values,
            ProjectIntervalColumns.ProjectIntervalType pit) {
        super.putCommonValues(values, pit);
        values.put("uri", contentUri);
        values.put("data", data);

        // With no focus, all four crop columns get -100 instead of being left out of the row.
        if (focus != null) {
            values.put("cropped_x", focus.x);
            values.put("cropped_y", focus.y);
            values.put("cropped_width", focus.width);
            values.put("cropped_height", focus.height);
        } else {
            // No focus defined
            values.put("cropped_x", -100);
            values.put("cropped_y", -100);
            values.put("cropped_width", -100);
            values.put("cropped_height", -100);
        }

        values.put("source", source);
        values.put("source_extra", sourceExtra);
    }

    @Override
    String generateHash(Context context) {
        return HashGenerator.generateMd5(context, contentUri);
    }

    @Override
    long getContentSize(Context context) {
        long contentSize =  0L;
        Cursor cursor = context.getContentResolver().query(Uri.parse(contentUri),
                PROJECTION_SIZE, null, null, null);

        if (cursor != null) {
            int sizeIndex = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);
            // The last row's size is kept; no rows or a null cursor give 0. Every URI is queried,
            // with no prefix skipped.
            while (cursor.moveToNext()) {
                contentSize = cursor.getLong(sizeIndex);
            }
            cursor.close();
        }
        return contentSize;
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        super.writeToParcel(p, flags);
        p.writeString(contentUri);
        p.writeString(data);
        p.writeValue(focus);
        p.writeString(source);
        p.writeString(sourceExtra);
    }
}
