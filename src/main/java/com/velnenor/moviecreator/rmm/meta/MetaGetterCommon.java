/*
 * Helpers shared by the metadata getters: sending a single uri to image or video metadata lookup,
 * classifying MIME strings, and filtering uris by string prefix.
 */
package com.velnenor.moviecreator.rmm.meta;

import android.content.Context;
import android.net.Uri;

import com.velnenor.moviecreator.rmm.meta.image.ImageMetaGetterUtils;
import com.velnenor.moviecreator.rmm.meta.video.VideoMetaGetterUtils;
import com.velnenor.moviecreator.rmm.util.ContentsCheckUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MetaGetterCommon {

    private static final String MIME_MP4 = "video/mp4";
    private static final String MIME_JPEG = "image/jpeg";
    private static final String MIME_PNG = "image/png";

    public static Meta getContentMeta(Context context, Uri uri) {
        // The image check runs first, so a uri accepted by both checks gets image metadata; when
        // neither check passes the result is null.
        if (ContentsCheckUtil.isSupportedImageFile(context, uri)) {
            return ImageMetaGetterUtils.getImageMeta(context, uri);
        } else if (ContentsCheckUtil.isVideoMp4File(context, uri)) {
            return VideoMetaGetterUtils.getVideoMeta(context, uri);
        } else {
            return null;
        }
    }

    public static boolean isImage(String mimeType) {
        // Matching is by prefix, so a value such as "image/jpeg" followed by parameters still
        // counts; mimeType must be non-null.
        return mimeType.startsWith(MIME_JPEG)
                || mimeType.startsWith(MIME_PNG);
    }

    public static boolean isVideo(String mimeType) {
        return mimeType.startsWith(MIME_MP4);
    }

    /**
     * Return all uri starts with supported scheme from uriList
     *
     * @param uriList uri List
     * @param <T> Uri
     * @return list of supported uri
     */
    public static <T> List<T> getSupportUris(Collection<T> uriList, Collection<String> supportedScheme) {
        List<T> supportUris = new ArrayList<>();
        for(T uri:uriList) {
            for(String scheme: supportedScheme) {
                if(uri.toString().startsWith(scheme)) {
                    supportUris.add(uri);
                    break;
                }
            }
        }
        return supportUris;
    }
}
