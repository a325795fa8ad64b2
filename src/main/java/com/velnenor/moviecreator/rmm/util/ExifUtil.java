/*
 * Finds the EXIF orientation of an image URI and turns it into a rotation matrix. getOrientation
 * first asks the media provider for the stored rotation angle, mapped to an ExifInterface
 * constant. Only when that yields 0 does it scan the first bytes of the file itself. The result, 0
 * when nothing was found, is meant to be passed to getTransformationMatrix. All helpers are static
 * and keep no state, and I/O and permission failures are logged or swallowed and yield 0.
 */
package com.velnenor.moviecreator.rmm.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import com.velnenor.moviecreator.util.LogUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ExifUtil {

    private static final String TAG = ExifUtil.class.getSimpleName();

    private ExifUtil() {
    }

    /**
     * A null uri returns 0 without touching context. The database path gives a nonzero
     * ExifInterface constant whenever the provider returns a row, even for an angle of 0, because
     * ORIENTATION_NORMAL is 1. So the stream is read only for non-media URIs or when the query
     * gives nothing.
     */
    public static int getOrientation(Context context, Uri uri) {
        int exifOrientation = 0;
        if (uri != null) {
            exifOrientation = getExifOrientationFromDatabase(context, uri);
            if (exifOrientation == 0) {
                exifOrientation = getExifOrientationFromStream(context, uri);
            }
        }
        return exifOrientation;
    }

    /**
     * Reads at most 100 bytes with a single read call and walks them in stages: find the Exif
     * marker from index 6, skip 6 bytes, find the byte order, skip 4 bytes and check the 0th IFD
     * offset, then search for the orientation entry. Each stage runs only if the one before
     * matched, so any miss leaves the result 0.
     */
    private static int getExifOrientationFromStream(Context context, Uri uri) {
        int exifOrientation = 0;

        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver != null) {
            InputStream inputStream = null;
            try {
                inputStream = contentResolver.openInputStream(uri);
                if (inputStream != null) {
                    boolean ii = false;
                    boolean mm = false;
                    boolean exif = false;
                    boolean orientationTiff = false;

                    byte[] data = new byte[100];

                    // length is the count actually read and may be below 100. Each scan loop stops
                    // a few bytes before it so that its multi-byte comparisons stay within the
                    // data read.
                    int length = inputStream.read(data, 0, 100);

                    int position = 6;
                    while (position < length - 4) { // Exif
                        if (data[position] == 0x45 && data[position + 1] == 0x78
                                && data[position + 2] == 0x69 && data[position + 3] == 0x66) {
                            exif = true;
                            break;
                        }
                        ++position;
                    }
                    if (exif) {
                        // Example: a marker found at index 6 leaves position at 12, the first
                        // index checked for the byte order; a match there moves position to 16 at
                        // the next step.
                        position += 6; // Exif Id and padding
                        while (position < length - 2) { // Byte Order
                            if (data[position] == 0x49 && data[position + 1] == 0x49) {
                                ii = true;
                                mm = false;
                                break;
                            } else if (data[position] == 0x4d && data[position + 1] == 0x4d) {
                                ii = false;
                                mm = true;
                                break;
                            }
                            ++position;
                        }
                    }
                    if (ii || mm) { // tiff
                        position += 4; // Byte order and Tiff Id
                        // With ii the byte at position must be 0x08, with mm the byte three
                        // further on; in the trace above that is index 16 or 19.
                        if (ii && data[position] == 0x08
                                || mm && data[position + 3] == 0x08) {
                            orientationTiff = true;
                        }
                    }
                    if (orientationTiff) { // offset to 0th ifd
                        // Scanning starts at the offset field itself rather than after it, and the
                        // first 8-byte match for the chosen byte order wins. Its value byte is
                        // read at +8 for ii and +9 for mm.
                        while (position < length - 10) { // check IFD entry 0
                            if (ii
                                    && data[position] == 0x12
                                    && data[position + 1] == 0x01
                                    && data[position + 2] == 0x03
                                    && data[position + 3] == 0x00
                                    && data[position + 4] == 0x01
                                    && data[position + 5] == 0x00
                                    && data[position + 6] == 0x00
                                    && data[position + 7] == 0x00
                                    || mm
                                    && data[position] == 0x01
                                    && data[position + 1] == 0x12
                                    && data[position + 2] == 0x00
                                    && data[position + 3] == 0x03
                                    && data[position + 4] == 0x00
                                    && data[position + 5] == 0x00
                                    && data[position + 6] == 0x00
                                    && data[position + 7] == 0x01) {
                                if (ii) {
                                    exifOrientation = data[position + 8];
                                } else {
                                    exifOrientation = data[position + 9];
                                }
                                break;
                            }
                            ++position;
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                LogUtil.logE(TAG, "File not found: " + uri.toString(), e);
            } catch (IOException e) {
                LogUtil.logE(TAG, "Failed to read file: " + uri.toString(), e);
            } catch (SecurityException e) {
                LogUtil.logE(TAG, "Failed to read file: " + uri.toString(), e);
            } finally {
                // Closing in finally covers the success path and every caught failure. A failed
                // close is only logged, so an already parsed value is still returned.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        LogUtil.logE(TAG, "Failed to close stream: " + inputStream);
                    }
                }
            }
        }

        return exifOrientation;
    }

    /**
     * Only URIs whose authority is media are queried, and only for the single orientation column.
     * The first row's value is mapped through angleToExifOrientation. Any exception from the query
     * is swallowed and the cursor is closed in finally, leaving 0.
     */
    private static int getExifOrientationFromDatabase(Context context, Uri uri) {
        int exifOrientation = 0;
        if (isMediaUri(uri)) {
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver != null) {
                final String ORIENTATION = MediaStore.Images.ImageColumns.ORIENTATION;
                Cursor cursor = null;
                try {
                    String[] columns = new String[] {
                            ORIENTATION
                    };
                    cursor = context.getContentResolver().query(uri, columns, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            int angle = cursor.getInt(0);
                            exifOrientation = angleToExifOrientation(angle);
                        }
                    }
                } catch (Exception exception) {
                    // do nothing
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        return exifOrientation;
    }

    /**
     * Maps 90, 180 and 270 to the rotate constants. Any other angle, including negatives or 360,
     * becomes ORIENTATION_NORMAL rather than 0.
     */
    private static int angleToExifOrientation(int angle) {
        int exifOrientation;
        switch (angle) {
            case 90:
                exifOrientation = ExifInterface.ORIENTATION_ROTATE_90;
                break;
            case 180:
                exifOrientation = ExifInterface.ORIENTATION_ROTATE_180;
                break;
            case 270:
                exifOrientation = ExifInterface.ORIENTATION_ROTATE_270;
                break;
            default:
                // 0
                exifOrientation = ExifInterface.ORIENTATION_NORMAL;
                break;
        }
        return exifOrientation;
    }

    private static boolean isMediaUri(Uri uri) {
        // Calling equals on the literal makes a null authority give false instead of throwing.
        return "media".equals(uri.getAuthority());
    }

    /**
     * Only the three rotate constants produce a rotation, and it is about the origin (0,0). Every
     * other value, including 0 and ORIENTATION_NORMAL, returns an identity matrix. Example:
     * ROTATE_270 sends the corner (400,0) of a 400x300 bitmap to (0,-400), so the matrix alone
     * does not translate the result back into positive coordinates.
     */
    public static Matrix getTransformationMatrix(int exifOrientation) {
        Matrix matrix = new Matrix();
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(270);
                break;
            default:
                // nothing to do
                break;
        }
        return matrix;
    }

}
