/*
 * Builds MediaStore selections for the device's photos and videos and turns the matching rows into
 * PhotoData and VideoData. Date-range queries filter by taken date, by the DCIM folders on
 * internal and removable storage or by one directory, and by rows not marked private. The private
 * query methods then add mime-type, video-size and folder-exclusion clauses before running
 * ImageMetaGetter or VideoMetaGetter. Returned rows are filtered again in code by folder, and
 * photos without a usable size are dropped.
 */
package com.velnenor.moviecreator.rmm.highlight.impl;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.velnenor.moviecreator.rmm.MCConstants;
import com.velnenor.moviecreator.rmm.meta.image.ImageMeta;
import com.velnenor.moviecreator.rmm.meta.image.ImageMetaGetter;
import com.velnenor.moviecreator.rmm.meta.video.VideoMeta;
import com.velnenor.moviecreator.rmm.meta.video.VideoMetaFetcher;
import com.velnenor.moviecreator.rmm.meta.video.VideoMetaGetter;
import com.velnenor.moviecreator.rmm.saver.CapabilityUtil;
import com.velnenor.moviecreator.rmm.util.BitmapUtil;
import com.velnenor.moviecreator.rmm.util.StorageUtil;
import com.velnenor.moviecreator.rmm.util.SystemUtil;

import java.io.File;
import java.util.Set;

public abstract class LocalMetadataGetter {

    /**
     * Keeps rows whose isprivate column is not 1, including rows where it is NULL.
     */
    private static final String NOT_PRIVATE =
            "(isprivate != 1 OR isprivate IS NULL )";
    private static final String MIME_JPEG = "'image/jpeg'";
    private static final String MIME_PNG = "'image/png'";
    private static final String MIME_MP4 = "'video/mp4'";

    /**
     * Kept as text because it is only concatenated into selection strings.
     */
    private static final String ALLOWED_VIDEO_HEIGHT = String.valueOf(MCConstants.ALLOWED_VIDEO_HEIGHT);

    /**
     * Both branches put the two dates first, matching the two datetaken placeholders prepended
     * below. The directory branch adds a third argument for its _data placeholder, with % appended
     * so the LIKE matches every path starting with that directory.
     */
    protected int getPhotoMeta(Context context, long fromDate, long toDate, String directory,
            String orderBy, Set<PhotoData> result) {
        String selection;
        String[] selectionArgs;

        if (directory == null) {
            // Example: with DCIM at "/storage/emulated/0/DCIM" and one removable path
            // "/storage/sdcard1", this becomes _data like '/storage/emulated/0/DCIM%' OR _data
            // like '/storage/sdcard1/DCIM%'. It is wrapped in parentheses below so the OR stays
            // inside.
            selection = "_data like '" + getInternalDcimPath() + "" + "%" +
                    selectionRemovableStorageDcimPath(context) + "'";
            selectionArgs = new String[] {
                    Long.toString(fromDate), Long.toString(toDate)
            };
        } else {
            selection = "_data like ?";
            selectionArgs = new String[] {
                    Long.toString(fromDate), Long.toString(toDate), directory + "%"
            };
        }

        selection = "datetaken >= ? AND datetaken <= ? AND (" +
                selection + ") AND " +
                (NOT_PRIVATE);

        return getPhotoMeta(context, selection, selectionArgs, orderBy, result, directory);
    }

    /**
     * Same selection scheme as the photo variant; the size and mp4 clauses are added in the
     * private overload.
     */
    protected int getVideoMeta(Context context, long fromDate, long toDate, String directory,
            String orderBy, Set<VideoData> result) {
        String selection;
        String[] selectionArgs;

        if (directory == null) {
            selection = "_data like '" + getInternalDcimPath() + "" + "%" +
                    selectionRemovableStorageDcimPath(context) + "'";
            selectionArgs = new String[] {
                    Long.toString(fromDate), Long.toString(toDate)
            };
        } else {
            selection = "_data like ?";
            selectionArgs = new String[] {
                    Long.toString(fromDate), Long.toString(toDate), directory + "%"
            };
        }

        selection = "datetaken >= ? AND datetaken <= ? AND (" +
                selection + ") AND " +
                NOT_PRIVATE;

        return getVideoMeta(context, selection, selectionArgs, orderBy,
                result, directory);
    }

    /**
     * Counts jpeg and png rows under the DCIM paths that pass isTargetFolder. No date, privacy or
     * folder-exclusion clause is applied here.
     */
    public int countPhotoMeta(Context context) {
        String selection;

        selection = "(_data like '" + getInternalDcimPath() + "%" +
                selectionRemovableStorageDcimPath(context) + "') AND " +
                getImageMimeTypeSelection();

        Set<ImageMeta> meta = new ImageMetaGetter().getMeta(context,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection, null, null);

        int count = 0;
        for (ImageMeta tmp : meta) {
            if (isTargetFolder(tmp.path)) {
                ++count;
            }
        }
        return count;
    }

    /**
     * Counts mp4 rows under the DCIM paths that pass the size clause and isTargetFolder, without
     * date, privacy or folder-exclusion clauses.
     */
    public int countVideoMeta(Context context) {
        String selection;

        selection = "(_data like '" + getInternalDcimPath() + "%" +
                selectionRemovableStorageDcimPath(context) + "') AND " +
                getFullHdVideoSelection(context) + " AND " +
                getMp4MimeTypeSelection();

        Set<VideoMeta> meta = new VideoMetaGetter().getMeta(context,
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, selection, null, null);

        int count = 0;
        for (VideoMeta tmp : meta) {
            if (isTargetFolder(tmp.path)) {
                ++count;
            }
        }
        return count;
    }

    /**
     * Runs a selection built by the caller with no directory, so isTargetFolder alone decides
     * which returned rows are kept.
     */
    int getPhotoMeta(Context context, String selection, String[] selectionArgs,
            String orderBy, Set<PhotoData> result) {
        return getPhotoMeta(context, selection, selectionArgs, orderBy, result, null);
    }

    private int getPhotoMeta(Context context, String selection, String[] selectionArgs,
            String orderBy, Set<PhotoData> result, String directory) {

        String baseSelection;

        // A null or empty selection leaves only the mime-type clause.
        if (selection != null && selection.length() > 0) {
            baseSelection = selection + " AND " + getImageMimeTypeSelection();
        } else {
            baseSelection = getImageMimeTypeSelection();
        }

        // remove each element if we don't want to use the element

        // remove Cinema Pro
        if (SystemUtil.isCinemaProApplicationInstalled(context)) {
            // This folder exclusion is added only when SystemUtil reports the matching app as
            // installed.
            baseSelection = baseSelection + " AND " + getExcludesCinemaProSelection();
        }

        // remove gamer assist
        baseSelection = baseSelection + " AND " + getRemoveGameEnhancerScreenShotSelection();
        // Both screenshot-folder exclusions apply to photos only; the video query has no such
        // clause.
        baseSelection = baseSelection + " AND " + getRemoveGameEnhancerScreenShotBurstSelection();

        Set<ImageMeta> meta = new ImageMetaGetter().getMeta(context,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, baseSelection, selectionArgs, orderBy);

        // create PhotoMeta and add to result
        for (ImageMeta tmp : meta) {
            int w = tmp.width;
            int h = tmp.height;

            // A zero width or height from MediaStore makes the size be read from the image itself
            // through BitmapUtil. Rows still without a size are skipped.
            if (w == 0 || h == 0) {
                Rect rect = BitmapUtil.getImageRect(context.getContentResolver(),
                        Uri.parse(tmp.uri));
                if (rect != null) {
                    w = rect.width();
                    h = rect.height();
                }
            }

            if (w == 0 || h == 0) {
                continue;
            }

            // With a directory, only files whose parent equals it are kept, because the LIKE
            // prefix also matches subfolders and sibling folders sharing the prefix. Without a
            // directory, isTargetFolder decides. Each photo is tagged with source "local" and no
            // extra value.
            if ((directory != null && directory.equals(getDirectory(tmp.path))) ||
                    (directory == null && isTargetFolder(tmp.path))) {
                result.add(new PhotoData(tmp.dateTaken, tmp.uri, tmp.path, w, h,
                        tmp.orientation, "local", null));
            }
        }

        return 0;
    }

    int getVideoMeta(Context context, String selection, String[] selectionArgs,
            String orderBy, Set<VideoData> result) {
        return getVideoMeta(context, selection, selectionArgs, orderBy, result, null);
    }

    private int getVideoMeta(Context context, String selection, String[] selectionArgs,
            String orderBy, Set<VideoData> result, String directory) {

        String baseSelection;

        // Every video query is limited to the allowed frame size and the mp4 type, whether or not
        // a selection is given.
        if (selection != null && selection.length() > 0) {
            baseSelection = selection + " AND " + getFullHdVideoSelection(context) +
                    " AND " + getMp4MimeTypeSelection();
        } else {
            baseSelection = getFullHdVideoSelection(context) + " AND " + getMp4MimeTypeSelection();
        }

        // remove each element if we don't want to use the element

        // remove Cinema Pro
        if (SystemUtil.isCinemaProApplicationInstalled(context)) {
            baseSelection = baseSelection + " AND " + getExcludesCinemaProSelection();
        }

        Set<VideoMeta> meta = new VideoMetaGetter().getMeta(context,
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, baseSelection, selectionArgs, orderBy);

        // create VideoMeta and add to result
        for (VideoMeta tmp : meta) {
            // Same folder rule as for photos; each kept video gets its own VideoMetaFetcher for
            // its path.
            if ((directory != null && directory.equals(getDirectory(tmp.path))) ||
                    (directory == null && isTargetFolder(tmp.path))) {
                result.add(new VideoData(tmp.dateTaken, tmp.durationMs, tmp.uri, tmp.path,
                        new VideoMetaFetcher(tmp.path), "local", null));
            }
        }
        return 0;
    }

    private String getDirectory(String filePath) {
        if (filePath != null && !filePath.isEmpty()) {
            return new File(filePath).getParent();
        }
        return null;
    }

    private String getInternalDcimPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();
    }

    /**
     * Returns one "' OR _data like '<path>%" fragment per removable storage, or an empty string
     * when there is none. Each path is the internal DCIM path with the primary storage root
     * replaced by that storage's root. The caller's surrounding quotes close each fragment.
     */
    private String selectionRemovableStorageDcimPath(Context context) {
        StringBuilder selection = new StringBuilder();

        String path = getInternalDcimPath();
        String externalStoragePath = Environment.getExternalStorageDirectory().toString();

        for (String removableStoragePath : StorageUtil.getRemovableStoragePaths(context)) {
            String storagePath = path.replace(externalStoragePath, removableStoragePath);
            selection.append("' OR ");
            selection.append("_data like '").append(storagePath).append("%");
        }

        return selection.toString();
    }

    /**
     * Paths containing the vendor folder name are kept only when they also contain one of the two
     * effect folder names; every other path is kept.
     */
    protected boolean isTargetFolder(String path) {
        if (path.contains("XPERIA")) {
            if (path.contains("AR_EFFECT")) {
                return true; // XPERIA AR FOLDER
            } else if (path.contains("BACKGROUND_DEFOCUS")) {
                return true; // BACKGROUND DEFOCUS FOLDER
            }

            return false;
        }

        return true; // GENERAL FOLDER
    }

    // select full HD video only (equal or less than the allowed video size, either orientation)
    private static String getFullHdVideoSelection(Context context) {
        int allowedWidth = CapabilityUtil.getAllowedVideoWidth(context);

        // Example: with an allowed width of 1920 and an allowed height of 1080, a portrait
        // 1080x1920 video passes through the second, swapped clause.
        return "((width <= " + allowedWidth + " AND height <= " + ALLOWED_VIDEO_HEIGHT + ") OR" +
                " (width <= " + ALLOWED_VIDEO_HEIGHT + " AND height <= " + allowedWidth + "))";
    }

    /**
     * The prefix is the primary storage's DCIM directory, so the clause only matches files on that
     * storage.
     */
    private static String getExcludesCinemaProSelection() {

        StringBuilder result = new StringBuilder();
        result.append("( _data");
        // like "%/DCIM/XPERIA/CINEMA_PRO/%"
        result.append(" not like '" +
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                        .toString() + "/XPERIA/CINEMA_PRO/%')");

        return result.toString();
    }

    private static String getRemoveGameEnhancerScreenShotSelection() {
        StringBuilder result = new StringBuilder();
        result.append("( _data");
        // like "%/Pictures/ScreenShots/GameEnhancer/%"
        result.append(" not like '" +
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                        .toString() + "/ScreenShots/GameEnhancer/%')");

        return result.toString();
    }

    private static String getRemoveGameEnhancerScreenShotBurstSelection() {
        StringBuilder result = new StringBuilder();
        result.append("( _data");
        // like "%/DCIM/XPERIA/BURST/Screenshot_%"
        result.append(" not like '" +
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                        .toString() + "/XPERIA/BURST/Screenshot_%')");

        return result.toString();
    }

    /**
     * Gives "( mime_type = 'image/jpeg' OR mime_type = 'image/png' )"; the parentheses keep the OR
     * from binding to the clauses around it.
     */
    private static String getImageMimeTypeSelection() {
        StringBuilder result = new StringBuilder();

        result.append("(");
        result.append(" mime_type = " + MIME_JPEG);
        result.append(" OR");
        result.append(" mime_type = " + MIME_PNG);
        result.append(" )");

        return result.toString();
    }

    /**
     * Single comparison, so it needs no parentheses when joined with AND.
     */
    private static String getMp4MimeTypeSelection() {
        StringBuilder result = new StringBuilder();

        result.append("mime_type = " + MIME_MP4);

        return result.toString();
    }
}
