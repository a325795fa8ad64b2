package com.velnenor.moviecreator.util;

import android.content.Context;
import android.drm.DrmManagerClient;
import android.net.Uri;

/**
 * DRM Util class
 * Check DRM file or not.
 */
public class DrmUtil {
    private static final String TAG = DrmUtil.class.getSimpleName();

    /**
     * check DRM file or not.
     * @param context : Context
     * @param drmUri : URI for DRM file
     * @return true if DRM, false otherwise
     */
    public static boolean isDrm(final Context context, final Uri drmUri) {
        // A new client is made on each call and released in finally, even when a call throws.
        DrmManagerClient drmClient = new DrmManagerClient(context);
        try {
            boolean canHandle = drmClient.canHandle(drmUri, null);
            if (canHandle) {
                return true;
            } else {
                // ONLY checking rights status
                int checkRightsStatus = drmClient.checkRightsStatus(drmUri);
                LogUtil.logD(TAG, "status=" + checkRightsStatus);
                return false;
            }

        } finally {
            drmClient.release();
        }
    }
}
