package com.velnenor.moviecreator.rmm.timeline;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.velnenor.utility.util.LockProvider;
import com.velnenor.moviecreator.util.LogUtil;

/**
 * Common Utility methods used by (or related to) the timeline.
 */
public class TimelineUtils {

    public static final String LOCK_GROUP_IMAGE_LOADER = "thumb_decoders_lock";
    /**
     * Lock group for projects
     */
    public static final String LOCK_GROUP_PROJECTS = "projects_lock";

    public static final int LOCK_TASK_VIDEO_DECODERS = 1;
    public static final int LOCK_TASK_PHOTO_DECODERS = 2;

    /**
     * A result code used to distinguish the case of the current UI component is
     * destroyed due to unmounting external storage.
     */
    public static final int RESULT_MEDIA_UNMOUNTED = 100;

    /**
     * Provides a lock provider instance that limits concurrent decoding of
     * thumbs for the timeline.
     *
     * @return An instance of LockProvider
     */
    public static LockProvider getLockProviderForImageLoader() {
        LockProvider lock = LockProvider.get(LOCK_GROUP_IMAGE_LOADER);

        // These are the caps for the two task kinds in this group: 2 video decoders and 3 photo
        // decoders. install runs on every call, so the same caps are applied again each time.
        lock.install(LOCK_TASK_VIDEO_DECODERS, 2, true);
        lock.install(LOCK_TASK_PHOTO_DECODERS, 3, true);
        return lock;
    }

    /**
     * A broadcast receiver to listen to the MEDIA_UNMOUNTED and MEDIA_EJECT (Intent) actions,
     * finishing the registered activity when one occurs.
     */
    public static class MediaUnmountedBroadcastReceiver extends BroadcastReceiver {
        private static final String TAG = MediaUnmountedBroadcastReceiver.class.getSimpleName();

        private Activity mActivity;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.logD(TAG, "mSdcardBroadcastReceiver onReceive : " + action);
            // Both unmount and eject end the registered activity.
            if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action) ||
                    Intent.ACTION_MEDIA_EJECT.equals(action)) {
                onMediaUnmounted();
            }
        }

        public void onMediaUnmounted() {
            if (mActivity != null) {
                // This result code lets the caller tell storage removal apart from an ordinary
                // close.
                mActivity.setResult(RESULT_MEDIA_UNMOUNTED);
                mActivity.finish();
            }
        }

        /**
         * The receiver is registered on the application context and keeps the activity reference
         * until unregister() is called. Media broadcasts carry a file: URI, so without the "file"
         * scheme the filter would match none of them.
         */
        public void register(Activity activity) {
            mActivity = activity;
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
            intentFilter.addDataScheme("file");
            mActivity.getApplicationContext().registerReceiver(this, intentFilter);
        }

        /**
         * Call this only after register() and only once. A second call, or a call before
         * register(), finds mActivity null and throws.
         */
        public void unregister() {
            mActivity.getApplicationContext().unregisterReceiver(this);
            mActivity = null;
        }
    }
}
