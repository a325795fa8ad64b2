package com.velnenor.moviecreator.rmm.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Intents with {@code android.intent.action.VIEW}.
 */
public class ActionViewUtil {

    private ActionViewUtil() {
    }

    /**
     * @param uri the uri of an MP4 video, as a string.
     * @return an intent that shows the video, or null if there is no uri or no app can show it.
     */
    public static Intent getViewVideoIntent(Context context, String uri) {
        if (uri == null) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.parse(uri), "video/mp4")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent.resolveActivity(context.getPackageManager()) != null ? intent : null;
    }
}
