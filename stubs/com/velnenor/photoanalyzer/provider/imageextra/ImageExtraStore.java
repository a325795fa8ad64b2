package com.velnenor.photoanalyzer.provider.imageextra;

import android.net.Uri;

/**
 * Stand-in for the contract of the photo analyzer app's image extra provider
 * (com.velnenor.photoanalyzer), which is another app and served by no registry. Only the members
 * the app calls. ImageExtraProvider answers at this address where it is registered (the tests'
 * Device registers it).
 */
public final class ImageExtraStore {

    private static final String AUTHORITY = "com.velnenor.photoanalyzer.imageextra";

    private ImageExtraStore() {
    }

    /**
     * The analysis results of the images: columns "image_id" and "meta_data".
     */
    public static final class ImagesInfo {
        public static final Uri EXTERNAL_CONTENT_URI =
                Uri.parse("content://" + AUTHORITY + "/external/images/info");

        private ImagesInfo() {
        }
    }
}
