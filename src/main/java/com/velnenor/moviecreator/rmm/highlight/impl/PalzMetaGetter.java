/*
 * Reads raw metadata blobs for a set of photos from the image-extra content provider and returns
 * them keyed by image id. getPalzMeta only takes the context's ContentResolver; doGetPalzMeta runs
 * a single IN query over all ids, copies each row's blob into a Metadata holder and closes the
 * cursor. Ids with no matching row are simply absent from the result.
 */
package com.velnenor.moviecreator.rmm.highlight.impl;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.LongSparseArray;

import com.velnenor.moviecreator.util.LogUtil;
import com.velnenor.photoanalyzer.provider.imageextra.ImageExtraStore;

import java.util.Set;

public class PalzMetaGetter {

    static LongSparseArray<Metadata> getPalzMeta(Context context, Set<PhotoData> photos) {
        return doGetPalzMeta(context.getContentResolver(), photos);
    }

    /**
     * Get PALZ meta data from ContentResolver
     * If any exceptions would happen at accessing contents, this method
     * throws no exceptions but return an empty map.
     *
     * @param cr - ContentResolver
     * @param photos - Set<{@link com.velnenor.moviecreator.rmm.highlight.impl.PhotoData}
     *
     * @return A map from image id to meta data
     */
    private static LongSparseArray<Metadata> doGetPalzMeta(ContentResolver cr, Set<PhotoData> photos) {
        LongSparseArray<Metadata> metaMap = new LongSparseArray<Metadata>();
        try {
            Uri baseUri = ImageExtraStore.ImagesInfo.EXTERNAL_CONTENT_URI;
            String [] projection = new String[] {
                    "image_id",
                    "meta_data"
            };
            // Joins the ids with commas, skipping the separator once i reaches size - 1; for ids
            // 5, 9 and 12 the clause becomes image_id IN (5, 9, 12 ).
            StringBuilder builder = new StringBuilder();
            int i = 0;
            int bound = photos.size() - 1;
            for (PhotoData photo : photos) {
                builder.append(photo.imageId);
                if (i != bound) {
                    builder.append(", ");
                }
                i++;
            }
            String selection = "image_id"
                    + " IN (" + builder.toString() + " )";
            Cursor cursor =
                    cr.query(baseUri, projection, selection, null, null);

            // A null cursor leaves the map empty.
            if (cursor != null) {
                try {
                    // moveToFirst returns false when there are no rows, so the do-while body runs
                    // only when at least one row exists.
                    if (cursor.moveToFirst()) {
                        // Column indices are looked up once, before the loop.
                        int idIndex = cursor.getColumnIndex("image_id");
                        int metaIndex = cursor.getColumnIndex("meta_data");
                        do {
                            Metadata meta = new Metadata();
                            long id = cursor.getLong(idIndex);
                            byte[] entity = cursor.getBlob(metaIndex);
                            meta.entity = entity;
                            // A repeated image_id replaces the entry put for it earlier.
                            metaMap.put(id, meta);
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (UnsupportedOperationException use) {
            LogUtil.logE(
                    "At getting Palz meta",
                     "Failed to get due to " + use.getMessage());
        } catch (RuntimeException re) {
            LogUtil.logE(
                    "At getting Palz meta",
                     "Failed to get due to " + re.getMessage());
        }
        return metaMap;
    }

    /**
     * Holds one image's meta_data blob as stored, with no parsing.
     */
    public static class Metadata {
        public byte[] entity;
    }
}
