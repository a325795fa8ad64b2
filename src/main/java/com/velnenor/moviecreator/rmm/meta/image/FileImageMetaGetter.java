package com.velnenor.moviecreator.rmm.meta.image;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;

import com.velnenor.moviecreator.rmm.meta.IMetaGetter;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class FileImageMetaGetter implements IMetaGetter<ImageMeta> {

    /**
     * The only accepted prefix is the file scheme plus "://", which ImageMetaGetter and
     * MetaGetterCommon.getSupportUris compare against uri strings.
     */
    private static final Set<String> SUPPORTED_URIS;
    static {
        Set<String> schemes = new HashSet<>();
        schemes.add(ContentResolver.SCHEME_FILE + "://");
        SUPPORTED_URIS = Collections.unmodifiableSet(schemes);
    }

    /**
     * Matches the EXIF date layout, with colons in the date part; Locale.ROOT keeps parsing
     * independent of the device locale, and since no time zone is set, the wall-clock value is
     * read in the default zone.
     */
    private static final SimpleDateFormat EXIF_DATE_FORMAT =
            new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.ROOT);

    @Override
    public Set<String> supportedUris() {
        return SUPPORTED_URIS;
    }

    @Override
    public Set<ImageMeta> getMeta(Context context, List<Uri> uris) {
        Set<ImageMeta> metaSet = new HashSet<>();
        for (Uri uri : uris) {
            metaSet.addAll(getMeta(context, uri, null, null, null));
        }
        return metaSet;
    }

    @Override
    public Set<ImageMeta> getMeta(Context context, Uri uri, String selection, String[] selectionArgs, String sortOrder) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and allocates
        // no pixel memory.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(uri.getPath(), options);
        int height = options.outHeight;
        int width = options.outWidth;

        int orientation = 0;
        long dateTaken = 0;
        // An IOException from reading EXIF is swallowed, so an unreadable file still yields one
        // ImageMeta, with orientation 0 and dateTaken 0.
        try {
            ExifInterface exifInterface = new ExifInterface(uri.getPath());

            orientation = getOrientationFromExifInfo(exifInterface);
            dateTaken = getDatetimeFromExifInfo(exifInterface);
        } catch (IOException e) {
            //do nothing
        }

        Set<ImageMeta> metaSet = new HashSet<>();
        // The returned set always holds exactly one entry, with the uri string as the uri and
        // uri.getPath() as the path.
        metaSet.add(new ImageMeta(uri.toString(), width, height, dateTaken, orientation, uri.getPath()));

        return metaSet;
    }

    /**
     * @return 0, 90, 180, 270
     */
    private int getOrientationFromExifInfo(ExifInterface exifInterface) {
        String orientationStr = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
        // A missing orientation tag is treated as no rotation.
        if (orientationStr == null) {
            return 0;
        }
        int orientation = Integer.parseInt(orientationStr);
        return getOrientationAngle(orientation);
    }

    /**
     * @return 0, 90, 180, 270 for the EXIF orientation code
     */
    public static int getOrientationAngle(int orientation) {
        // Only the three pure rotation codes map to angles; for example ORIENTATION_ROTATE_90
        // gives 90, while mirrored, transposed and undefined codes all give 0.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * @return UTC timestamp
     */
    private long getDatetimeFromExifInfo(ExifInterface exifInterface) {
        String datetimeStr = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
        // A missing tag, a ParseException and a null parse result all collapse to 0, the same
        // value as "no date".
        if (datetimeStr == null) {
            return 0;
        } else {
            try {
                Date date = EXIF_DATE_FORMAT.parse(datetimeStr);
                if (date == null) {
                    return 0;
                } else {
                    return date.getTime();
                }
            } catch (ParseException e) {
                return 0;
            }
        }
    }
}
