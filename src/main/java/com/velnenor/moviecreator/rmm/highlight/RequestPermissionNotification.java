/*
 * Posts and removes a single permission-request notification under one fixed ID.
 * requestPermissionNotification skips passive users and cancels any earlier copy. It then posts a
 * notification whose tap relaunches the app's own launch activity with a marker extra.
 * clearNotification cancels by the same ID.
 */
package com.velnenor.moviecreator.rmm.highlight;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.util.NotificationUtil;
import com.velnenor.moviecreator.rmm.util.UserUtil;

public class RequestPermissionNotification {
    private static final int NOTIFICATION_ID = 222;

    /**
     * Returns null without posting anything for passive users; otherwise returns the Notification
     * it has just posted.
     */
    public static Notification requestPermissionNotification(Context context) {
        if (UserUtil.isPassiveUser(context)) {
            return null;
        }

        clearNotification(context);

        NotificationManager notificationManager =
                (NotificationManager)context.getSystemService(
                        Context.NOTIFICATION_SERVICE);

        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.setAction(Intent.ACTION_MAIN);
        intent.putExtra("com.velnenor.moviecreator.rmm.intent.extra.FROM_PR_NOTIFICATION", true);
        // CLEAR_TOP brings an existing instance of the launch activity forward and finishes the
        // activities above it. The boolean extra lets that activity tell this entry apart from a
        // normal launch.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        final String title = context.getString(R.string.movie_creator2_strings_notification_permission_title_txt);
        // Existing users get the desc_1 text and everyone else gets desc_2. The same text fills
        // both the collapsed line and the expanded big-text style.
        final String text = UserUtil.isExistingUser(context)
                ? context.getString(R.string.movie_creator2_strings_notification_permission_desc_1_txt)
                : context.getString(R.string.movie_creator2_strings_notification_permission_desc_2_txt);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle()
                .bigText(text);
        Notification notification = new NotificationUtil(context).getPermissionRequestNotification()
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(PendingIntent.getActivity(
                        context,
                        0,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT))
                .setStyle(bigTextStyle)
                .setAutoCancel(true)
                .build();
        notificationManager.notify(NOTIFICATION_ID, notification);

        return notification;
    }

    public static void clearNotification(Context context) {
        NotificationManager notificationManager =
                (NotificationManager)context.getSystemService(
                        Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
    }
}
