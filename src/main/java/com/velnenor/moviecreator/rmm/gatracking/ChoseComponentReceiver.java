/*
 * Handles the broadcast that carries the component picked from a share chooser. It sends a Share
 * analytics event naming that destination and, when a positive project id is attached, also sends
 * a ShareEvent with the target's package and class.
 */
package com.velnenor.moviecreator.rmm.gatracking;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.velnenor.moviecreator.rmm.idd.IddManager;
import com.velnenor.moviecreator.rmm.idd.events.ShareEvent;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;
import com.velnenor.moviecreator.rmm.logdog.DogIntent;

public class ChoseComponentReceiver extends BroadcastReceiver {
    public static final String EXTRA_MOVIE_TYPE =
            "com.velnenor.moviecreator.rmm.intent.extra.MOVIE_TYPE";

    public static final String EXTRA_PROJECT_ID =
            "com.velnenor.moviecreator.rmm.intent.extra.PROJECT_ID";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The incoming intent is logged before the version check, so it is logged on every API
        // level.
        Dog.d("  GA", DogFood.msg(new DogIntent("intent", intent)));

        // Intent.EXTRA_CHOSEN_COMPONENT was added in API level 22, so on 21 and below nothing is
        // tracked.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
           return;
        }

        if (null != intent) {
            ComponentName selected = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
            // toShortString gives the form "{package/.Class}"; "unknown" is used when the extra is
            // absent.
            String dest = (selected != null) ? selected.toShortString() : "unknown";
            String movieType = intent.getStringExtra(EXTRA_MOVIE_TYPE);
            // Only an exact, case-sensitive "facebook_event" movie type switches the category to
            // "Share Facebook Event".
            TrackingUtil.sendEvent(movieType != null && "facebook_event".equals(movieType)
                            ? "Share Facebook Event" : "Share",
                    "Destination", dest, 0);

            // A missing extra defaults to -1, and 0 is also excluded, so only positive ids produce
            // a ShareEvent.
            long projectId = intent.getLongExtra(EXTRA_PROJECT_ID, -1);
            if (projectId > 0) {
                String pkg = "unknown";
                String cls = "unknown";
                if (selected != null) {
                    pkg = selected.getPackageName();
                    // getShortClassName drops the package prefix when the class lives inside that
                    // package, for example ".ShareActivity".
                    cls = selected.getShortClassName();
                }
                IddManager.getInstance().sendEvent(new ShareEvent()
                                .projectId(projectId)
                                .packageName(pkg)
                                .className(cls)
                );
            }
        }
    }
}
