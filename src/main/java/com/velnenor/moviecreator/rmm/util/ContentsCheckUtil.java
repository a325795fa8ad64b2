package com.velnenor.moviecreator.rmm.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogDump;
import com.velnenor.moviecreator.rmm.meta.image.FileImageMetaGetter;
import com.velnenor.moviecreator.rmm.meta.video.VideoMeta;
import com.velnenor.moviecreator.rmm.meta.video.VideoMetaGetterUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps URIs from MediaStore, document providers, file URIs and two picker providers to MediaStore
 * image or video content URIs, and checks MIME type and video size.
 */
public class ContentsCheckUtil {

    private static final String COLUMNS_MIME_TYPE = MediaStore.Files.FileColumns.MIME_TYPE;
    private static final String IMAGES_EXTERNAL_CONTENT_URI
            = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString();
    private static final String VIDEO_EXTERNAL_CONTENT_URI
            = MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString();
    private static final String SCHEME_FILE = "file";
    private static final String DOWNLOAD_URI = "content://downloads/public_downloads";
    private static final String SEMC_ALBUM_PICKER_PROVIDER_URI =
            "content://com.sonyericsson.album.online.share.picker.pickerprovider/photos_with_pick_id";
    private static final String GOOGLE_PHOTO_APP_PROVIDER_URI =
            "content://com.google.android.apps.photos.contentprovider";

    /**
     * Authorities of the document providers
     */
    private static final String EXTERNAL_STORAGE_DOCUMENTS_AUTHORITY
            = "com.android.externalstorage.documents";
    private static final String MEDIA_DOCUMENTS_AUTHORITY
            = "com.android.providers.media.documents";
    private static final String DOWNLOADS_DOCUMENTS_AUTHORITY
            = "com.android.providers.downloads.documents";
    private static final String TYPE_VIDEO = "video";
    private static final String TYPE_IMAGE = "image";
    private static final String EXTERNAL = "external";
    private static final String COLUMN_URI = "uri";

    private static final String BGM_KICKY_POP = "kicky pop.mp3";
    private static final String BGM_OUTSHINING = "outshining.mp3";
    private static final String BGM_VELVETY_RESONANCE = "velvety resonance.mp3";
    private static final String BGM_SWINGIN = "swingin' in a sharp suit.mp3";
    private static final String BGM_REPETITION = "repetition.mp3";

    private static final String THEME_ARATA = "Arata";
    private static final String THEME_VENT = "Vent";
    private static final String THEME_DADGAD = "Dadgad";
    private static final String THEME_LIFE_PAUSE = "Life_Pause";
    private static final String THEME_GALE = "Gale";
    private static final String THEME_KICKY_POP = "Kicky_Pop";
    private static final String THEME_OUTSHINING = "Outshining";
    private static final String THEME_VELVETY_RESONANCE = "Velvety_Resonance";
    private static final String THEME_SWINGIN = "Swingin_In_A_Sharp_Suit";
    private static final String THEME_REPETITION = "Repetition";

    private static final Map<String, String> sLegacyMusicMap = new HashMap<>();

    /**
     * Support image's MIME type
     * @param context The context.
     * @param uri The uri to check.
     * @return true: supported file, false: not supported.
     */
    public static boolean isSupportedImageFile(Context context, Uri uri) {
        // Each check runs its own query, so a URI can be queried twice. It is false when the
        // provider returns no row.
        return isImageJpegFile(context, uri) || isImagePngFile(context, uri);
    }

    /**
     * Is image's MIME type JPEG
     * @param context The context.
     * @param uri The uri to check.
     * @return true: JPEG file, false: not JPEG.
     */
    private static boolean isImageJpegFile(Context context, Uri uri) {
        return isSameMimeType(context, uri, "image/jpeg");
    }

    /**
     * Is image's MIME type PNG
     * @param context The context.
     * @param uri The uri to check.
     * @return true: PNG file, false: not PNG.
     */
    private static boolean isImagePngFile(Context context, Uri uri) {
        return isSameMimeType(context, uri, "image/png");
    }

    /**
     * Is video's MIME type MP4
     * @param context The context.
     * @param uri The uri to check.
     * @return true: MP4 file, false: not MP4.
     */
    public static boolean isVideoMp4File(Context context, Uri uri) {
        return isSameMimeType(context, uri, "video/mp4");
    }

    /**
     * Check whether the video's resolution is less than or equal to Full HD
     * @param context Android context
     * @param uri the video's uri
     * @param maxCropDimension the maximum allowed length of the longer side
     * @return true : the video's resolution is less than or equal to Full HD
     */
    public static boolean isLessThanFullHdVideo(Context context, Uri uri, int maxCropDimension) {
        VideoMeta meta = VideoMetaGetterUtils.getVideoMeta(context, uri);
        // Without readable metadata the video counts as unsupported.
        return meta != null
                && isLessThanFullHdVideo(meta.width, meta.height, maxCropDimension);
    }

    private static boolean isLessThanFullHdVideo(int width, int height, int maxSize) {
        // The shorter side may be up to 1080 + 8 = 1088 pixels, the longer side up to maxSize.
        int min = Math.min(width, height);
        int max = Math.max(width, height);

        return (min <= 1088) && (max <= maxSize);
    }

    /**
     * Prefix match, so both the collection URI and item URIs such as the images collection
     * followed by /42 count as MediaStore URIs.
     */
    public static boolean isMediaStore(Uri uri) {
        return uri != null &&
        	(uri.toString().startsWith(IMAGES_EXTERNAL_CONTENT_URI) ||
        			uri.toString().startsWith(VIDEO_EXTERNAL_CONTENT_URI));
    }

    /**
     * Rotation of the image at uri in degrees (0, 90, 180 or 270), from its Exif orientation.
     */
    public static int getOrientationAngle(Context context, Uri uri) {
        return FileImageMetaGetter.getOrientationAngle(ExifUtil.getOrientation(context, uri));
    }

    /**
     * Checks if the provided uri has FILE as scheme type.
     *
     * @param uri the uri to check.
     * @return true if uri has FILE as scheme type else false.
     */
    public static boolean isFile(final Uri uri) {
        return uri != null && SCHEME_FILE.equalsIgnoreCase(uri.getScheme());
    }

    /**
     * Checks if the provided uri has MEDIA_DOCUMENTS_AUTHORITY as authority
     * @param uri The uri to check
     * @return True if uri has MEDIA_DOCUMENTS_AUTHORITY as authority, otherwise false
     */
    public static boolean isMediaDocument(final Uri uri) {
        return uri != null && MEDIA_DOCUMENTS_AUTHORITY.equals(uri.getAuthority());
    }

    /**
     * Check if provided uri has DOWNLOADS_DOCUMENTS_AUTHORITY
     * @param uri The uri to check
     * @return True if the provided uri has DOWNLOADS_DOCUMENTS_AUTHORITY, otherwise false
     */
    public static boolean isDownloadsDocument(final Uri uri) {
        return uri != null && DOWNLOADS_DOCUMENTS_AUTHORITY.equals(uri.getAuthority());
    }

    /**
     * Check if provided uri has EXTERNAL_STORAGE_DOCUMENTS_AUTHORITY
     * @param uri The uri to check
     * @return True if the provided uri has EXTERNAL_STORAGE_DOCUMENTS_AUTHORITY, otherwise false
     */
    public static boolean isExternalStorageDocument(final Uri uri) {
        return uri != null && EXTERNAL_STORAGE_DOCUMENTS_AUTHORITY.equals(uri.getAuthority());
    }

    /**
     * Retrieves corresponding media uri if exists from the provided file uri.
     * @param context Application context.
     * @param uri File uri.
     * @return Media uri if match else null.
     */
    public static Uri getMediaUri(final Context context, Uri uri) {
        // The URI is normalised by convertUri first so the MediaStore prefix check also matches
        // volume names from Android 10 and later. Branch order matters: MediaStore URIs pass
        // through unchanged, and every other route ends in an image or video content URI or null.
        // Unrecognised URIs give null.
        Uri moviePath = null;
        if (uri != null) {
            uri = convertUri(context, uri);
            final ContentResolver contentResolver = context.getContentResolver();

            if (isMediaStore(uri)) {
                moviePath = uri;

            } else if (DocumentsContract.isDocumentUri(context, uri)) {
                // For MediaDocumentsProvider
                if (isMediaDocument(uri)) {
                    moviePath = getMediaUriByMediaDocumentUri(uri);

                // For DownloadsProvider
                } else if (isDownloadsDocument(uri)) {
                    // A plain numeric download id is looked up in the downloads provider. A "raw:"
                    // id carries the path itself.
                    final String filePathUriFromDocUri = getPathByDownloadDocumentUri(contentResolver, uri);
                    if (filePathUriFromDocUri != null) {
                        moviePath = getMediaUri(context, filePathUriFromDocUri);
                    }

                // For ExternalStorageProvider
                } else if (isExternalStorageDocument(uri)) {
                    String path = getPathByExternalStorageDocumentUri(context, uri);
                    if (path != null) {
                        // Unresolvable external storage paths leave the result null instead of
                        // querying with null.
                        moviePath = getMediaUri(context, path);
                    }
                }
            } else if (isFile(uri)) {
                moviePath = getMediaUri(context, getPathByFileUri(uri));
            } else if (isSemcAlbumPickerProviderUri(uri)) {
                List<Uri> fileUris = getAlbumPickerProvider(contentResolver, uri);
                if (fileUris != null && !fileUris.isEmpty()) {
                    // Only the first URI the picker returns is used.
                    moviePath = fileUris.iterator().next();
                }
            } else if (isGooglePhotosAppProviderUri(uri)) {
                moviePath = getGooglePhotosAppProvider(uri);
            }
        }

        return moviePath;
    }

    /**
     * Reads the "uri" column of every row. The list is empty, never null, when the query returns
     * no cursor.
     */
    private static List<Uri> getAlbumPickerProvider(final ContentResolver contentResolver, final Uri uri) {
        List<Uri> fileUris = new ArrayList<>();
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        if (cursor != null) {
            int columnUri = cursor.getColumnIndex(COLUMN_URI);
            while (cursor.moveToNext()) {
                Uri takenUri = Uri.parse(cursor.getString(columnUri));
                fileUris.add(takenUri);
            }
            cursor.close();
        }
        return fileUris;
    }

    /**
     * The path is expected to embed a full MediaStore images or video URI followed by a numeric
     * id. For example, the images collection URI followed by "/123/..." yields that collection URI
     * with 123 appended. Images are tested before video.
     */
    private static Uri getGooglePhotosAppProvider(final Uri uri) {
        String path = uri.getPath();
        String URI;
        if (path.contains(IMAGES_EXTERNAL_CONTENT_URI)) {
            URI = IMAGES_EXTERNAL_CONTENT_URI;
        } else if (path.contains(VIDEO_EXTERNAL_CONTENT_URI)){
            URI = VIDEO_EXTERNAL_CONTENT_URI;
        } else {
            return null;
        }
        String id = path.substring(path.indexOf(URI) + URI.length());
        Uri u = Uri.parse(id);
        // Only the first segment after the embedded URI is taken as the id.
        String last = u.getPathSegments().get(0);
        if (!isNumber(last)) {
            return null;
        }
        Uri.Builder builder = Uri.parse(URI).buildUpon();
        builder.appendPath(last);

        return builder.build();
    }

    /**
     * Accepts only values that fit in an int, with an optional sign. Larger ids are rejected.
     */
    private static boolean isNumber(String s) {
        try {
            Integer.parseInt(s);
        } catch(NumberFormatException e) {
            return false;
        }
        return true;
    }

    /**
     * Filled once on first call and then shared. The music-folder keys use the files directory of
     * whichever context came first. Keys are asset URIs or absolute paths, and values are theme
     * names. Callers get the live map, so changes to it are seen by every later caller.
     */
    public static synchronized Map<String, String> getLegacyBgmsMap(final Context context) {
        if (sLegacyMusicMap.isEmpty()) {
            //preloaded
            sLegacyMusicMap.put("file:///android_asset/4_Arata.mp3", THEME_ARATA);
            sLegacyMusicMap.put("file:///android_asset/3_Vent.mp3", THEME_VENT);
            sLegacyMusicMap.put("file:///android_asset/2_Dadgad.mp3", THEME_DADGAD);
            sLegacyMusicMap.put("file:///android_asset/1_LifePause.mp3", THEME_LIFE_PAUSE);
            sLegacyMusicMap.put("file:///android_asset/5_Gale.mp3", THEME_GALE);

            //in the app's music folder
            final String musicDir = context.getFilesDir() + "/music/";
            sLegacyMusicMap.put(musicDir + BGM_KICKY_POP, THEME_KICKY_POP);
            sLegacyMusicMap.put(musicDir + BGM_OUTSHINING, THEME_OUTSHINING);
            sLegacyMusicMap.put(musicDir + BGM_VELVETY_RESONANCE, THEME_VELVETY_RESONANCE);
            sLegacyMusicMap.put(musicDir + BGM_SWINGIN, THEME_SWINGIN);
            sLegacyMusicMap.put(musicDir + BGM_REPETITION, THEME_REPETITION);
        }
        return sLegacyMusicMap;
    }

    /**
     * The document id has the form "type:id". For example, "video:57" gives the video collection
     * URI with 57 appended. A non-numeric id throws NumberFormatException, and any type other than
     * image or video gives null.
     */
    @Nullable
    static Uri getMediaUriByMediaDocumentUri(final Uri uri) {
        if (uri != null) {
            final DocumentData documentData = new DocumentData(uri);
            final String type = documentData.getType();
            final long id = Long.parseLong(documentData.getName());

            if (TYPE_IMAGE.equals(type)) {
                return ContentUris.withAppendedId(Uri.parse(IMAGES_EXTERNAL_CONTENT_URI), id);
            } else if (TYPE_VIDEO.equals(type)) {
                return ContentUris.withAppendedId(Uri.parse(VIDEO_EXTERNAL_CONTENT_URI), id);
            }
        }

        return null;
    }

    /**
     * Retrieves the file path from the given uri.
     * @param uri File uri to process.
     * @return File path.
     */
    @Nullable
    static String getPathByFileUri(final Uri uri) {
        return uri != null ? uri.getPath() : null;
    }

    /**
     * Retrieves the file path on the primary or a removable storage for the given external
     * storage document uri. Returns null if no match.
     * @param context Application context.
     * @param uri The document uri.
     * @return Exact path of the given uri else null.
     */
    @Nullable
    static String getPathByExternalStorageDocumentUri(final Context context, final Uri uri) {
        // Logs the argument and result on every return path.
        Dog.I b = Dog.d("UTIL").arg("uri", uri);

        if (uri == null) {
            b.res(null).pet();
            return null;
        }

        String path = null;
        final DocumentData data = new DocumentData(uri);

        // For a "primary:DCIM/a.mp4" id this gives the external storage directory followed by
        // "/DCIM/a.mp4".
        if ("primary".equalsIgnoreCase(data.getType())) {
            path = Environment.getExternalStorageDirectory() + File.separator + data.getName();
        } else {

            // Otherwise the id's type part is treated as a volume uuid.
            List<String> allPaths = StorageUtil.getRemovableStoragePaths(context);
            b.msg("Available storage(s).").msg(new DogDump(allPaths, false));

            if (allPaths != null && allPaths.size() > 0) {

                // With exactly one removable storage, that storage is used whatever uuid the
                // document names.
                if (allPaths.size() == 1) {
                    path = allPaths.get(0) + File.separator + data.getName();

                } else {
                    // Several removable storages: use the one matching the document's uuid.
                    String uuid = data.getType();

                    String sdPath = StorageUtil.getRemovableStoragePathByUuid(context, uuid);

                    // No storage matching the uuid leaves the path null.
                    if (sdPath != null) {
                        path = sdPath + File.separator + data.getName();
                    }
                }
            }
        }

        b.res(path).pet();

        return path;
    }

    @Nullable
    private static String getPathByDownloadDocumentUri(final ContentResolver contentResolver, final Uri uri) {
        String filePathUri = null;

        if (uri != null) {
            final String path = DocumentsContract.getDocumentId(uri);
            // Split on every colon, so only the text between the first and second colon is kept as
            // the path.
            final String[] splitPath = path.split(":");

            if (splitPath.length > 1) {
                // Only "raw" document ids carry the file path directly.
                if (TextUtils.equals(splitPath[0], "raw")) {
                    filePathUri = splitPath[1];
                }
            } else {
                // An id without a colon is treated as a row id in the public downloads table, and
                // its _data column is read.
                filePathUri = getPath(contentResolver,
                        Uri.withAppendedPath(Uri.parse(DOWNLOAD_URI), path));
            }
        }

        return filePathUri;
    }

    /**
     * Retrieves corresponding media uri if exists with the given file path.
     * @param context Application context.
     * @param filePath File path.
     * @return Corresponding media uri.
     */
    public static Uri getMediaUri(Context context, String filePath) {
        // Exact match on the stored file path in the external files table. Only the first matching
        // row is used.
        String selection = MediaStore.Files.FileColumns.DATA +" =? ";
        String[] selectionArgs = {filePath};
        String[] projection = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.MEDIA_TYPE};

        Uri contentUri = null;
        Cursor cursor = context.getContentResolver()
                .query(MediaStore.Files.getContentUri(EXTERNAL), projection, selection, selectionArgs, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    final int mediaType = cursor.getInt(
                            cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE));
                    final long id = cursor.getLong(
                            cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));

                    // Media types other than image and video, such as audio, give null.
                    if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                        contentUri = ContentUris.withAppendedId(Uri.parse(IMAGES_EXTERNAL_CONTENT_URI), id);
                    } else if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                        contentUri = ContentUris.withAppendedId(Uri.parse(VIDEO_EXTERNAL_CONTENT_URI), id);
                    }
                }
            } finally {
                cursor.close();
            }
        }

        return contentUri;
    }

    /**
     * Returns the _data column of the first row, or null when there is no cursor or no row.
     */
    private static String getPath(final ContentResolver contentResolver, final Uri uri) {
        Cursor cursor = contentResolver.query(uri, new String[] {MediaStore.Files.FileColumns.DATA}, null, null, null);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                }
            } finally {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Check if the provided uri's mime type is the same as the provided mime type.
     * @param context Application context.
     * @param uri Uri to process.
     * @param mimeType Mime type compared with.
     * @return Whether the provided uri has the same mime type with the provided one.
     */
    private static boolean isSameMimeType(Context context, Uri uri, String mimeType) {
        ContentResolver cr = context.getContentResolver();
        Cursor cur = null;

        try {
            cur = cr.query(uri, new String[] {COLUMNS_MIME_TYPE}, null, null, null);
            // Column 0 is the only column in the projection. The comparison is exact and
            // case-sensitive, and a missing row gives false.
            return cur != null && cur.moveToFirst() && mimeType.equals(cur.getString(0));
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    private static boolean isSemcAlbumPickerProviderUri(final Uri uri) {
        return uri != null && uri.toString().startsWith(SEMC_ALBUM_PICKER_PROVIDER_URI);
    }

    private static boolean isGooglePhotosAppProviderUri(final Uri uri) {
        return uri != null && uri.toString().startsWith(GOOGLE_PHOTO_APP_PROVIDER_URI);
    }

   /*
    * On Android 10 and later the volume name in a media uri may be
    * "external_primary" or the uuid of a removable volume, e.g.
    * content://media/external_primary/file/237
    * It is replaced with "external":
    * content://media/external/file/237
    * */
    @NonNull
    private static Uri convertUri(@NonNull Context context, Uri uri) {
        String fixedUri = uri.toString();
        // If Android version is under 10 no need to convert.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (uri.toString().contains("external_primary")) {
                // Only the first occurrence is replaced.
                fixedUri = uri.toString().replaceFirst("external_primary", "external");
            } else {
                String uuid = getUuid(context);
                // The URI is matched against the lower-cased uuid.
                if ((uuid != null)
                        && (uri.toString().contains(uuid.toLowerCase()))){
                    fixedUri = uri.toString().replaceFirst(uuid.toLowerCase(), "external");
                }
            }
        }
        return Uri.parse(fixedUri);
    }

    /**
     * Returns the uuid of the last non-primary volume in the list, so with several removable
     * volumes only that one is checked. Returns null when there is none.
     */
    private static String getUuid(@NonNull Context context) {
        String uuid = null;
        // If Android version is under 10 no need to check uuid.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            StorageManager sm = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
            List<StorageVolume> volumes = sm.getStorageVolumes();
            for (StorageVolume volume : volumes) {
                if (!volume.isPrimary()) {
                    uuid = volume.getUuid();
                }
            }
        }
        return uuid;
    }

     /**
      * Splits a document id into its type and name.
      */
    private static class DocumentData {

        private final String mType;
        private final String mName;

        /**
         * An id without a colon makes values[1] throw ArrayIndexOutOfBoundsException. Text after a
         * second colon is dropped.
         */
        DocumentData(final Uri uri) {
            final String[] values = DocumentsContract.getDocumentId(uri).split(":");
            mType = values[0];
            mName = values[1];
        }

        public String getName() {
            return mName;
        }

        public String getType() {
            return mType;
        }
    }
}
