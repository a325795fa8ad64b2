/*
 * Handles the broadcast sent after the user picks a share target, and reports that choice with the
 * project id as a ShareEvent through the IddManager singleton.
 */
package com.velnenor.moviecreator.rmm.idd;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.velnenor.moviecreator.rmm.idd.events.ShareEvent;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;
import com.velnenor.moviecreator.rmm.logdog.DogIntent;

public class ChoseComponentReceiver extends BroadcastReceiver {

    public static final String EXTRA_PROJECT_ID = "com.velnenor.moviecreator.rmm.intent.extra.PROJECT_ID";
    public static final String EXTRA_MOVIE_TYPE = "com.velnenor.moviecreator.rmm.intent.extra.MOVIE_TYPE";

    @Override
    public void onReceive(Context context, Intent intent) {
        Dog.d("  GA", DogFood.msg(new DogIntent("intent", intent)));

        // Returns on LOLLIPOP and older, where Intent.EXTRA_CHOSEN_COMPONENT is not available.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        if (intent == null) {
            return;
        }

        ComponentName cn = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
        // -1 marks a missing extra; only positive ids are reported, so 0 is skipped as well.
        long projectId = intent.getLongExtra(EXTRA_PROJECT_ID, -1);

        if (projectId > 0) {
            // With no chosen component, both names stay "unknown", but the event is still sent.
            String packageName = "unknown";
            String className = "unknown";
            if (cn != null) {
                packageName = cn.getPackageName();
                className = cn.getShortClassName();
            }
            ShareEvent event = new ShareEvent().projectId(projectId)
                    .packageName(packageName).className(className);
            IddManager.getInstance().sendEvent(event);
        }
    }

}
