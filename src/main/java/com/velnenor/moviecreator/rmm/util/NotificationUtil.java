/*
 * Keeps the app's notification channels in step with the Channel enum and hands out pre-styled
 * NotificationCompat builders. On Android O and later, constructing an instance first deletes
 * every registered channel whose id is not in the enum, then creates every enum channel. Each
 * public getter picks one channel and passes it to getBaseNotification. That method sets the
 * channel id, keeps the notification local, and applies the small icon and accent color.
 */
package com.velnenor.moviecreator.rmm.util;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.velnenor.moviecreator.rmm.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Utility class for creating various notifications.
 */

public class NotificationUtil extends ContextWrapper {
    @TargetApi(24)
    private enum Channel {
        /**
         * The id string is what the system stores. Renaming an id makes the next constructor run
         * delete the channel under the old id and create a new one under the new id.
         */
        CREATION("channel:100_creation", R.string.mc_notification_channel_creation,
                NotificationManager.IMPORTANCE_LOW),
        ERROR("channel:200_error", R.string.mc_notification_channel_common_error,
                NotificationManager.IMPORTANCE_LOW),
        /**
         * PREPARATION is the only channel with minimum importance; every other constant uses low
         * importance.
         */
        PREPARATION("channel:300_preparation", R.string.mc_notification_channel_preparation,
                NotificationManager.IMPORTANCE_MIN),
        PROGRESS("channel:400_progress", R.string.mc_notification_channel_progress,
                NotificationManager.IMPORTANCE_LOW),
        STARTUP("channel:500_startup", R.string.mc_notification_channel_startup,
                NotificationManager.IMPORTANCE_LOW);

        String    id;
        @StringRes
        int       name;
        int       importance;

        Channel(String id, @StringRes int name, int importance) {
            this.id = id;
            this.name = name;
            this.importance = importance;
        }
    }

    public NotificationUtil(@NonNull Context context) {
        super(context);
        // Notification channels exist only from Android O, so older versions skip registration
        // entirely. The builders still carry the channel id.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        List<NotificationChannel> nChannels = new ArrayList<>();

        for (Channel channel : Channel.values()) {
            nChannels.add(
                    new NotificationChannel(channel.id, getString(channel.name), channel.importance)
            );
        }

        NotificationManager nm =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Deletion runs before creation so that only enum ids remain registered. For example, a
        // registered "channel:600_x" is deleted here, while "channel:100_creation" is kept and
        // then re-created below.
        List<NotificationChannel> registeredChannels = nm.getNotificationChannels();
        for (NotificationChannel registeredChannel : registeredChannels) {
            boolean deleteChannel = true;
            for (NotificationChannel nChannel : nChannels) {
                // Matching is by id only, so a changed name or importance on its own never causes
                // a deletion.
                if (registeredChannel.getId().equals(nChannel.getId())) {
                    deleteChannel = false;
                    break;
                }
            }
            // Delete obsolete channels
            if (deleteChannel) {
                nm.deleteNotificationChannel(registeredChannel.getId());
            }
        }

        // All five enum channels are passed on every construction, including the ones that are
        // already registered.
        nm.createNotificationChannels(nChannels);
    }

    /**
     * Get notification builder for request of permission
     *
     * @return Notification builder
     */
    public NotificationCompat.Builder getPermissionRequestNotification() {
        return getBaseNotification(Channel.STARTUP);
    }

    public NotificationCompat.Builder getBackgroundNotification() {
        // This is the only getter that adds content here, a title from a string resource. All
        // other getters return the bare base builder.
        return getBaseNotification(Channel.PREPARATION)
                .setContentTitle(getString(R.string.movie_creator2_strings_live_waiting_txt));
    }

    public NotificationCompat.Builder getReadyToPlayNotification() {
        // Shares the CREATION channel with getFacebookEventReadyToCreateNotification, so the two
        // produce identical builders.
        return getBaseNotification(Channel.CREATION);
    }

    public NotificationCompat.Builder getExportProgressNotification() {
        return getBaseNotification(Channel.PROGRESS);
    }

    public NotificationCompat.Builder getFacebookEventReadyToCreateNotification() {
        return getBaseNotification(Channel.CREATION);
    }

    /**
     * getExportProgressNotification, getProgressNotification and getPostNotification all return
     * identical PROGRESS builders.
     */
    public NotificationCompat.Builder getProgressNotification() {
        return getBaseNotification(Channel.PROGRESS);
    }

    public NotificationCompat.Builder getPostNotification() {
        return getBaseNotification(Channel.PROGRESS);
    }

    public NotificationCompat.Builder getPostErrorNotification() {
        return getBaseNotification(Channel.ERROR);
    }

    private NotificationCompat.Builder getBaseNotification(Channel channel) {
        // The builder is bound to the application context, while the accent color is resolved
        // through this wrapper's own context.
        return new NotificationCompat.Builder(getApplicationContext(), channel.id)
                .setLocalOnly(true)   // Do not bridge to remote devices
                .setSmallIcon(R.drawable.mc_notification_icn)
                .setColor(ContextCompat.getColor(this, R.color.accent));
    }
}
