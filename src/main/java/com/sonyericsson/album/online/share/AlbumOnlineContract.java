package com.sonyericsson.album.online.share;

import android.net.Uri;
import android.provider.OpenableColumns;

/**
 * AlbumOnline provider contract details.
 */
public final class AlbumOnlineContract {

    /**
     * Must match the authority the provider is registered under, because CONTENT_URI and
     * CONTENT_URI_STRING are built from it.
     */
    private static final String AUTHORITY = "com.sonyericsson.album.online.share.provider";
    private static final String CONTENT = "content://";

    /**
     * The content:// style URL for the top-level AlbumOnline authority.
     */
    public static final Uri CONTENT_URI = Uri.parse(CONTENT + AUTHORITY);

    /**
     * The content:// style URL for the top-level AlbumOnline authority.
     */
    public static final String CONTENT_URI_STRING = CONTENT_URI.toString();

    /**
     * The current version.
     */
    private static final int CURRENT_VERSION = 0;

    /**
     * Holds only constants and static members, so it is never instantiated.
     */
    private AlbumOnlineContract() {
    }

    /**
     * Gets the current version.
     *
     * @return The version.
     */
    public static int getVersion() {
        return CURRENT_VERSION;
    }

    /**
     * Extends OpenableColumns, so DISPLAY_NAME and SIZE belong to this column set along with the
     * ones below.
     */
    public interface Columns extends OpenableColumns {

        /**
         * The entry's reference
         */
        String _ID = "_id";

        /**
         * Column for the date taken
         */
        String DATE_TAKEN = "datetaken";

        /**
         * The width of the image, in pixels.
         */
        String WIDTH = "width";

        /**
         * The height of the image, in pixels.
         */
        String HEIGHT = "height";

        /**
         * The MIME type of the file
         */
        String MIME_TYPE = "mime_type";

        /**
         * The orientation for the image expressed as degrees.
         */
        String ORIENTATION = "orientation";

        /**
         * The latitude where the media was taken
         */
        String LATITUDE = "latitude";

        /**
         * The longitude where the media was taken
         */
        String LONGITUDE = "longitude";

        /**
         * The local file URI
         */
        String URI = "uri";

    }
}
