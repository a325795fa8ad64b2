package com.velnenor.moviecreator.rmm.highlight;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velnenor.moviecreator.rmm.util.ContextUtils;

/**
 * Re-arms the creation triggers of HighlightCreatorServiceImpl when the system forgets or shifts
 * its alarms: after boot and when the time zone changes, the system action is handed on as the
 * triggered action; when the time is set, as the time-changed trigger.
 */
public class CreationTriggerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent trigger = Intent.ACTION_TIME_CHANGED.equals(intent.getAction())
                ? TriggerIntent.timeChangedTriggerIntent(context)
                : TriggerIntent.createIntent(context, intent.getAction());
        ContextUtils.startForegroundService(context, trigger);
    }
}
