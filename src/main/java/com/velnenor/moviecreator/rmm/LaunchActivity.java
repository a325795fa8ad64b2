/*
 * Trampoline activity that acts each time it resumes. It forwards to the terms-of-use screen, the
 * storage-permission explanation or the highlight list, as the disclaimer and permission state
 * require, then finishes. It also reports a launch event when started from the permission-request
 * notification. createStartIntent keeps the incoming intent for non-MAIN actions and otherwise
 * brings an existing instance of the target to the front.
 */
package com.velnenor.moviecreator.rmm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.sonyericsson.legal.LegalDisclaimerActivity;
import com.velnenor.moviecreator.rmm.idd.IddManager;
import com.velnenor.moviecreator.rmm.idd.events.LaunchEvent;
import com.velnenor.moviecreator.rmm.ui.DescriptionPermissionActivity;
import com.velnenor.moviecreator.rmm.ui.HighlightListActivity;
import com.velnenor.moviecreator.rmm.ui.TermsOfUseActivity;
import com.velnenor.moviecreator.rmm.util.PermissionChecker;
import com.velnenor.moviecreator.rmm.util.SystemUtil;

public class LaunchActivity extends Activity {

    public static final String EXTRA_LAUNCHED_FROM_PERMISSION_REQUEST_NOTIFICATION
            = "com.velnenor.moviecreator.rmm.intent.extra.FROM_PR_NOTIFICATION";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        init();
    }

    private void init() {
        // SDK above 23 means API 24+, where isInMultiWindowMode exists; in that mode a bare
        // ACTION_MAIN intent replaces the incoming one, so the target is reordered to the front
        // instead of receiving the original data.
        if (Build.VERSION.SDK_INT > 23 && isInMultiWindowMode()) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            startActivity(createStartIntent(intent));
        } else {
            startActivity(createStartIntent(getIntent()));
        }
        // Reads the original intent even when a bare MAIN intent was used to start the target.
        sendLaunchedFrom();
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private Intent createStartIntent(@NonNull Intent intent) {
        Intent launchIntent;
        // Non-MAIN intents are copied with their data and extras, but setFlags replaces any flags
        // they carried; the caller's package is known only when this activity was started for
        // result, and otherwise the extra is null.
        if (!Intent.ACTION_MAIN.equals(intent.getAction())) {
            launchIntent = new Intent(intent);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            launchIntent.putExtra("com.velnenor.moviecreator.rmm.intent.extra.CALLING_PACKAGE_NAME",
                    (getCallingActivity() != null) ? getCallingActivity().getPackageName() : null);
        } else {
            launchIntent = new Intent();
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }

        // The disclaimer check comes first, so without acceptance the permission screen is never
        // reached.
        if (!isDisclaimerAccepted()) {
            launchIntent.setComponent(new ComponentName(this, TermsOfUseActivity.class));
        } else if (!isReadExternalStoragePermissionGranted()) {
            launchIntent.setComponent(new ComponentName(this, DescriptionPermissionActivity.class));
        } else {
            launchIntent.setComponent(new ComponentName(this, HighlightListActivity.class));
        }
        return launchIntent;
    }

    private boolean isReadExternalStoragePermissionGranted() {
        return PermissionChecker.isReadExternalStoragePermissionGranted(getApplicationContext());
    }

    /**
     * Preinstalled copies count as accepted even when nothing is stored.
     */
    private boolean isDisclaimerAccepted() {
        return LegalDisclaimerActivity.isDisclaimerAccepted(this)
                || SystemUtil.isThisAppPreInstalled(this);
    }

    private void sendLaunchedFrom() {
        Intent intent = getIntent();
        boolean launchedFromPermissionRequestNotification = intent
                .getBooleanExtra(EXTRA_LAUNCHED_FROM_PERMISSION_REQUEST_NOTIFICATION, false);
        if (launchedFromPermissionRequestNotification) {
            IddManager.getInstance().sendEvent(new LaunchEvent()
                    .from("PERMISSION_NOTIFICATION"));
        }
    }
}
