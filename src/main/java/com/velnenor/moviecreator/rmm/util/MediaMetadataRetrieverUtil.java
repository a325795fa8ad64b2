package com.velnenor.moviecreator.rmm.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.IOException;

import com.velnenor.moviecreator.rmm.logdog.Dog;

public class MediaMetadataRetrieverUtil {

    /**
     * Get info from Uri data source
     * @param applicationContext Context
     * @param uri Uri
     * @param metadataKey Int
     * @return Data or null if fail.
     */
    public static String extractMetadata(Context applicationContext, Uri uri, int metadataKey) {
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        try {
            metadataRetriever.setDataSource(applicationContext, uri);
            return metadataRetriever.extractMetadata(metadataKey);//getting info from data source
        } catch (IllegalArgumentException e) {
            Dog.e("UTIL", e);
            return null;
        } finally {
            release(metadataRetriever);
        }
    }

    /**
     * Wrapper for MediaMetadataRetriever.getFrameAtTime operation.
     * Allows to catch possible exceptions.
     * @param context Context
     * @param path Uri to source file.
     * @param timeUs long
     * @param option MediaMetadataRetriever.<SEEK>
     * @return Bitmap or null if fails
     */
    public static Bitmap getFrameAtTime(Context context, Uri path, long timeUs, int option) {
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            metadataRetriever.setDataSource(context, path);//setting info to retrieve thumbnail
            bitmap = metadataRetriever.getFrameAtTime(timeUs, option);
            if (bitmap != null) {
                return bitmap;
            } else {
                return metadataRetriever.getFrameAtTime(
                        0, option);
            }
        } catch (Exception e) {
            Dog.e("UTIL", e);
            return bitmap;
        } finally {
            release(metadataRetriever);
        }
    }

    /**
     * release() declares IOException from API 29 on; a failed release is only logged.
     */
    private static void release(MediaMetadataRetriever metadataRetriever) {
        try {
            metadataRetriever.release();
        } catch (IOException e) {
            Dog.e("UTIL", e);
        }
    }
}
