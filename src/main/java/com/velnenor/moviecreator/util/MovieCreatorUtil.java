package com.velnenor.moviecreator.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;

import java.io.IOException;

/**
 * Utility class in this application.
 *
 */
public class MovieCreatorUtil {

    /**
     * Scale type in {@link #resizeBitmap(Bitmap, int, int, ResizeBitmapScaleType)}.
     */
    public enum ResizeBitmapScaleType {
        /**
         * Scale with fixed aspect ratio. The scaled bitmap may not be specified size.
         */
        FIXED_ASPECT_RATIO,
        /**
         * Scale bitmap to be specified size.
         */
        FIT_XY
    }

    /**
     * Check MediaCodec can be created for video.
     * @param ctx
     *     Context
     * @param uri
     *     video uri.
     * @throws IOException
     *     Throw it when the uri is corrupted.
     * @throws IllegalStateException
     *     Throw it when media codec creation fails.
     */
    @SuppressWarnings("deprecation")
    public static void checkVideoCodecUsable(final Context ctx, Uri uri)
            throws IOException, IllegalStateException {
        // If setDataSource fails, the extractor is released before the IOException is rethrown.
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(ctx, uri, null);
        } catch (IOException e) {
            extractor.release();
            throw e;
        }

        int trackCount = extractor.getTrackCount();
        for (int i = 0; i < trackCount; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);

            // Only the first video track is checked. A source with no video track returns without
            // error.
            if (mime.startsWith("video/")) {
                extractor.selectTrack(i);
                MediaCodec codec = MediaCodec.createDecoderByType(mime);
                try {
                    // The codec is only configured, without a surface, and then released; it is
                    // never started.
                    codec.configure(format, null, null, 0);
                } catch (IllegalStateException e) {
                    codec.release();
                    extractor.release();
                    throw e;
                }
                codec.release();
                break;
            }
        }
        extractor.release();
    }

    /**
     * Resize a bitmap. This method creates new Bitmap with specified size,
     * so users should call {@link Bitmap#recycle()} if not necessary.
     *
     * Note that users should use referent the return value instead of the given argument bitmap.
     *
     * @param originalBitmap
     *     A bitmap to be resized.
     * @param width
     *     width to be scaled.
     * @param height
     *     height to be scaled.
     * @param scaleType
     *     Scale type.
     * @return
     *     A new bitmap object.
     */
    public static Bitmap resizeBitmap(Bitmap originalBitmap, int width, int height,
            ResizeBitmapScaleType scaleType) {
        if (originalBitmap == null) {
            throw new IllegalArgumentException("originalBitmap is null");
        }
        Bitmap result;

        int imageWidth = originalBitmap.getWidth();
        int imageHeight = originalBitmap.getHeight();
        // The same size still returns a new immutable copy, so callers always get a bitmap
        // separate from the input.
        if (imageWidth == width && imageHeight == height) {
            // copy image for having same behavior with the ohter side
            result = originalBitmap.copy(originalBitmap.getConfig(), false);
        } else {
            final float scaleX;
            final float scaleY;
            scaleX = (float) width / imageWidth;
            scaleY = (float) height / imageHeight;

            if (scaleType == ResizeBitmapScaleType.FIXED_ASPECT_RATIO) {
                // Takes the larger scale so the result covers both requested sides and may exceed
                // one. 400x200 to 100x100: scaleX 0.25, scaleY 0.5, so 200x100.
                final float scale = (scaleX < scaleY) ? scaleY : scaleX;
                // The int cast truncates, so a side may come out one pixel short.
                result = Bitmap.createScaledBitmap(originalBitmap, (int) (imageWidth * scale),
                        (int) (imageHeight * scale), true);
                // A scale of 1 gives back the input itself, so it is copied as above.
                if (result == originalBitmap) {
                    result = originalBitmap.copy(originalBitmap.getConfig(), false);
                }
            } else {
                Matrix matrix = new Matrix();

                // Axes are scaled independently, so the aspect ratio may change.
                matrix.postScale(scaleX, scaleY);

                result = Bitmap.createBitmap(originalBitmap, 0, 0, imageWidth, imageHeight, matrix,
                        true);
            }
        }
        return result;
    }

    /**
     * Get duration of specified movie.
     *
     * @param context
     *     Context to get ContentProvider.
     * @param uri
     *     Movie Uri.
     * @return
     *     Duration of specified movie.
     */
    public static long getDurationFromUri(Context context, Uri uri) {
        // Returns 0 when there is no cursor, no row or no duration value.
        Cursor cursor = MediaStore.Video.query(context.getContentResolver(), uri, null);
        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    String duration = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Video.Media.DURATION));
                    if (duration != null) {
                        // A non-numeric value throws NumberFormatException.
                        return Long.parseLong(duration);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Set Date taken for generated movie.
     * Date taken is shifted by specified duration compared with the original movie.
     *
     * @param ctx
     *     A Context to get from ContentProvider
     * @param orgUri
     *     Original movie uri.
     * @param dstUri
     *     Generated movie uri.
     * @param diff
     *      Duration to be shifted.
     * @return True when success. False fails.
     */
    public static boolean updateDateTakenWithOffset(final Context ctx, final Uri orgUri,
            final Uri dstUri, final long diff) {
        ContentResolver cr = ctx.getContentResolver();
        Cursor cursor = MediaStore.Video.query(cr, orgUri, null);
        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    long dateTaken = cursor.getLong(cursor
                            .getColumnIndex(MediaStore.Video.Media.DATE_TAKEN));

                    ContentValues values = new ContentValues();
                    // diff may be negative to shift the date earlier.
                    values.put(MediaStore.Video.Media.DATE_TAKEN, dateTaken + diff);
                    cr.update(dstUri, values, null, null);
                    // Returns true once the update is issued, whatever the affected row count.
                    return true;
                }
            } finally {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Set Geotag for generated movie.
     * If original movie has geotag in MediaProvider, this value is used.
     * If not, trie to load geotag in generated file.
     *
     * @param ctx
     *     A Context to get from ContentProvider
     * @param orgUri
     *     Original movie uri.
     * @param dstUri
     *     Generated movie uri.
     */
    public static void updateGeotag(final Context ctx, final Uri orgUri, final Uri dstUri) {
        // The media database is tried first, then the file. If neither has a location, nothing is
        // written.
        Pair<Double, Double> geoTag = getLocationFromMediaDB(ctx, orgUri);
        if (geoTag == null) {
            geoTag = getLocationFromFile(ctx, dstUri);
            if (geoTag == null) {
                return;
            }
        }
        ContentValues values = new ContentValues();
        // Stored as strings made by Double.toString.
        values.put(MediaStore.Video.Media.LATITUDE, Double.toString(geoTag.first));
        values.put(MediaStore.Video.Media.LONGITUDE, Double.toString(geoTag.second));
        ctx.getContentResolver().update(dstUri, values, null, null);
    }

    /**
     * Get geotag from ContentProvider.
     *
     * @param context
     *     A Context to get from ContentProvider
     * @param uri
     *     Movie uri to get from ContentProvider.
     * @return
     *     First value of pair is latitude and second value is longitude of movie.
     *     This method can return null if data doesn't contains in media database.
     */
    public static Pair<Double, Double> getLocationFromMediaDB(final Context context, final Uri uri) {
        Cursor cursor = MediaStore.Video.query(context.getContentResolver(), uri, null);
        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    String strLongitude = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Video.Media.LONGITUDE));
                    String strLatitude = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Video.Media.LATITUDE));

                    // The strings are checked first so a missing column value is not read as a
                    // number.
                    if (!TextUtils.isEmpty(strLongitude) && !TextUtils.isEmpty(strLatitude)) {
                        double longitude = cursor.getDouble(cursor
                                .getColumnIndex(MediaStore.Video.Media.LONGITUDE));
                        double latitude = cursor.getDouble(cursor
                                .getColumnIndex(MediaStore.Video.Media.LATITUDE));
                        // Latitude comes first, longitude second, though the columns are read in
                        // the opposite order.
                        return new Pair<Double, Double>(latitude, longitude);
                    } else {
                        return null;
                    }
                }
            } finally {
                cursor.close();
            }
        }
        // Also null when the query returns no row.
        return null;
    }

    /**
     * Get geotag from movie file.
     *
     * If the geotag is not embedded in file, the return value is null.
     *
     * @param ctx
     *     A Context to get ContentProvider.
     * @param uri
     *     Movie uri
     * @return
     *     After load geotag from movie file, set the result. How to use this return value is same as
     *     {@link #getLocationFromMediaDB(Context, Uri)} .
     */
    public static Pair<Double, Double> getLocationFromFile(final Context ctx, final Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(ctx, uri);
        String location = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION);
        // Released before parsing; only the string is used afterwards.
        retriever.release();

        Pair<Double, Double> result = null;
        if (!TextUtils.isEmpty(location)) {
            // Latitude and longitude are split at the sign of the longitude.
            int end = location.endsWith("/") ? location.length() - 1 : location.length();
            int index = indexOfSign(location, 1);
            // With no sign after index 0 the result stays null.
            if (index > 0) {
                int altitude = indexOfSign(location, index + 1);
                if (altitude > 0) {
                    end = altitude;
                }
                double lati = Double.parseDouble(location.substring(0, index));
                double longi = Double.parseDouble(location.substring(index, end));

                result = new Pair<Double, Double>(lati, longi);
            }
        }
        return result;
    }

    private static int indexOfSign(String s, int from) {
        for (int i = from; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '+' || c == '-') {
                return i;
            }
        }
        return -1;
    }

    /**
     * Calculate total count of input array.
     * @param list
     *     The array which has count for each index.
     * @return
     *     Total count of whole array
     */
    public static int calcTotalCount(int[] list) {
        // An empty array gives 0. The int sum wraps on overflow.
        if (list == null) {
            throw new NullPointerException("list is null");
        }
        int totalCount = 0;
        for (int i = 0; i < list.length; i++) {
            totalCount = totalCount + list[i];
        }
        return totalCount;
    }

}
