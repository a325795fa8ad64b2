package com.velnenor.moviecreator.rmm.util;

import android.content.Context;
import android.drm.DrmManagerClient;
import android.net.Uri;
import android.os.Build;

import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;

/**
 * This class implements criteria whether to check DRM license for the media.
 */

public class DrmUtil {
    /**
     * Judge whether the media is DRM file or not.
     * @param context The local context
     * @param uri The target URI
     * @return return true if the target file is DRM file, return false otherwise.
     */
    public static boolean isDrm(Context context, Uri uri) {
        DrmManagerClient client = new DrmManagerClient(context);
        try {
            // A URI the DRM client can handle counts as DRM. Otherwise the rights status is only
            // logged.
            boolean canHandle = client.canHandle(uri, null);
            if (canHandle) {
                return true;
            }
            int status = client.checkRightsStatus(uri);
            Dog.v("UTIL", DogFood.arg("uri", uri).res(Integer.valueOf(status)));
            return false;
        } finally {
            // The client is freed on every return or exception: release() below API 24, close()
            // from 24 on.
            if (Build.VERSION.SDK_INT < 24) {
                client.release();
            } else {
                client.close();
            }
        }

    }
}
