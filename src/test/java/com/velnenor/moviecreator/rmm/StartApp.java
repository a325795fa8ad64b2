package com.velnenor.moviecreator.rmm;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start command (not part of the test suite): starts the app from the launcher
 * intent that the package manager resolves, follows every activity it starts, taps the terms'
 * accept and the permission screen's continue button, grants what the list asks for, and prints
 * each screen it reaches with its visible texts. With
 * {@code -Dactivity=.debug.DebugAcitivityMain} (a leading dot means the app's package, as in the
 * manifest) it starts that activity by an explicit intent instead, as for the screens that nothing
 * in the app opens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private static final String PERMISSION_DIALOG = "android.content.pm.action.REQUEST_PERMISSIONS";

    private static final String[] USER_TAPS = {"term_agree_button", "continue_button"};

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Device.prepare();
        String name = System.getProperty("activity", "");
        String component = name.startsWith(".") ? app.getPackageName() + name : name;
        Intent intent = name.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, component);
        System.out.println((name.isEmpty() ? "launcher intent: " : "intent: ") + intent);
        for (int screen = 1; intent != null && screen <= 10; screen++) {
            if (intent.getComponent() == null) {
                System.out.println("started outside the app: " + intent);
                break;
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                    intent).setup();
            Activity activity = controller.get();
            ShadowLooper.idleMainLooper();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null) {
                System.out.println("grant " + String.join(", ", request.requestedPermissions));
                shadowOf(app).grantPermissions(request.requestedPermissions);
                // As on a phone, the storage group comes whole: writing includes reading.
                shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
                int[] granted = new int[request.requestedPermissions.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(
                        request.requestCode, request.requestedPermissions, granted);
                // The system's permission dialog pauses the activity; it resumes when granted.
                controller.pause().resume();
                ShadowLooper.idleMainLooper();
            }
            print(screen, activity);
            intent = shadowOf(activity).getNextStartedActivity();
            // The system's permission dialog is answered above.
            while (intent != null && PERMISSION_DIALOG.equals(intent.getAction())) {
                intent = shadowOf(activity).getNextStartedActivity();
            }
            if (intent == null && !activity.isFinishing()) {
                intent = tap(activity);
            }
        }
    }

    private static Intent tap(Activity activity) {
        for (String name : USER_TAPS) {
            int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
            View button = id == 0 ? null : activity.findViewById(id);
            if (button != null && button.isShown()) {
                System.out.println("tap \"" + ((TextView) button).getText() + "\"");
                button.performClick();
                ShadowLooper.idleMainLooper();
                return shadowOf(activity).getNextStartedActivity();
            }
        }
        return null;
    }

    private static void print(int screen, Activity activity) {
        System.out.println("screen " + screen + ": " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finished, no screen)" : ""));
        if (!activity.isFinishing()) {
            printTexts(activity.getWindow().getDecorView());
        }
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (!(view instanceof ViewGroup) && view.getContentDescription() != null) {
            System.out.println("  [" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
