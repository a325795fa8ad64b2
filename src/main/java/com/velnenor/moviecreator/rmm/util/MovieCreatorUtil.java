/*
 * Builds the path of the private contents directory under the app's files directory, and sets up
 * the lock group used for image-loader decoding. The path is only built here; the directory itself
 * is not created.
 */
package com.velnenor.moviecreator.rmm.util;

import android.content.Context;

import com.velnenor.utility.util.LockProvider;

import java.io.File;

public class MovieCreatorUtil {
    public static final String LOCK_GROUP_PROJECTS = "projects_lock";
    public static final String LOCK_GROUP_IMAGE_LOADER = "thumb_decoders_lock";
    public static final int LOCK_TASK_VIDEO_DECODERS = 1;
    public static final int LOCK_TASK_PHOTO_DECODERS = 2;

    public static String getPrivateContentsDirPath(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator + "private_contents";
    }

    public static LockProvider getLockProviderForImageLoader() {
        LockProvider lockProvider = LockProvider.get(LOCK_GROUP_IMAGE_LOADER);
        // Both task ids are installed on every call, with 2 passed for video decoders and 3 for
        // photo decoders.
        lockProvider.install(LOCK_TASK_VIDEO_DECODERS,
                2, true);

        lockProvider.install(LOCK_TASK_PHOTO_DECODERS,
                3, true);
        return lockProvider;
    }
}
