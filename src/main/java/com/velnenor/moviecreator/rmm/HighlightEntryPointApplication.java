/*
 * Runs at each process start and compares the running app version with the one saved at the
 * previous launch. When upgrading from below a table threshold, it resets the boot count or the
 * disclaimer decision, then saves the new version. On CTA-supported devices the disclaimer is
 * instead marked accepted. Registered lifecycle callbacks keep a weak set of resumed activities,
 * so hasForegroundActivity can tell whether any activity is in the foreground.
 */
package com.velnenor.moviecreator.rmm;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.sonyericsson.legal.LegalDisclaimerActivity;
import com.velnenor.moviecreator.rmm.idd.IddManager;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;
import com.velnenor.moviecreator.rmm.util.GtmUtils;
import com.velnenor.moviecreator.rmm.util.PreferenceDataUtil;
import com.velnenor.moviecreator.rmm.util.SystemUtil;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class HighlightEntryPointApplication extends Application {

    /**
     * Fallback used when versionName cannot be found or parsed.
     */
    private static final float DEFAULT_APP_VERSION = 2.2f;

    private static final String PREF_KEY_LAST_LAUNCHED_APP_VERSION = "last_version";

    /**
     * Returns true when the app should redisplay "Welcome" pages
     * if {@link android.content.SharedPreferences#getFloat} returns the value LESS-THAN this version.
     */
    private static final float[] REDISPLAY_WELCOME_PAGE_VERSION_TABLE = {2.1f};

    /**
     * Returns true when the app should redisplay "disclaimer" dialog
     * if {@link android.content.SharedPreferences#getFloat} returns the value LESS-THAN this version.
     */
    private static final float[] REDISPLAY_DISCLAIMER_DIALOG_VERSION_TABLE = {2.2f};

    /**
     * Backed by a WeakHashMap, so an activity that is never paused is still not kept alive by this
     * set.
     */
    private Set<Activity> mForegroundActivities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

    @Override
    public void onCreate() {
        super.onCreate();

        Dog.i("MISC", DogFood.msg("Launch application."));
        Dog.d("MISC", DogFood.msg("Build type is %s", "release"));

        // Init. IDD
        IddManager.getInstance().init();

        // Load the Tag Manager container (the MC API server's address and api key); it loads only
        // while usage statistics are on.
        GtmUtils.setupGtm(this);

        // e.g. versionName "2.3.1" gives 2.3, while a fresh install reads 0 for prevVersion, so
        // both tables trigger.
        float currentVersion = getAppVersion();
        float prevVersion = getLastLaunchedAppVersion(this);

        if (isRedisplayNecessary(prevVersion, currentVersion,
                REDISPLAY_WELCOME_PAGE_VERSION_TABLE)) {
            PreferenceDataUtil.resetBootCount(this);
        }

        // Elsewhere an upgrade from below 2.2 resets the decision to "na", which makes
        // LaunchActivity route to TermsOfUseActivity again.
        if (SystemUtil.isCtaSupported(this)) {
            if (!LegalDisclaimerActivity.isDisclaimerAccepted(this)) {
                LegalDisclaimerActivity.storeDisclaimerAccepted(this);
            }
        } else {
            // A declined decision is kept; otherwise the disclaimer is shown again.
            if (isRedisplayNecessary(prevVersion, currentVersion,
                    REDISPLAY_DISCLAIMER_DIALOG_VERSION_TABLE)) {
                if (!LegalDisclaimerActivity.isDisclaimerDeclined(this)) {
                    LegalDisclaimerActivity.resetDisclaimerValue(this);
                }
            }
        }

        // The previous version goes to PreferenceDataUtil before the stored last-launched version
        // is overwritten.
        if (prevVersion != currentVersion) {
            PreferenceDataUtil.setPreviousAppVersion(this, prevVersion);
            updateLastLaunchedAppVersion(this, currentVersion);
        }

        // Register activity life-cycle callbacks after #updateLastLaunchedAppVersion
        registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
    }

    public boolean hasForegroundActivity() {
        return !mForegroundActivities.isEmpty();
    }

    private ActivityLifecycleCallbacks mActivityLifecycleCallbacks = new ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        // Foreground here means resumed and not yet paused.
        @Override
        public void onActivityResumed(Activity activity) {
            mForegroundActivities.add(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            mForegroundActivities.remove(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    /**
     * True only when the version changed and prevVersion is below some table entry; e.g. 2.2 to
     * 2.3 gives false for both tables, while 2.1 to 2.3 triggers only the disclaimer table.
     */
    private boolean isRedisplayNecessary(
            float prevVersion, float currentVersion, float[] redisplayVersionTable) {
        if (prevVersion != currentVersion) {
            for (float redisplayVersion : redisplayVersionTable) {
                if (prevVersion < redisplayVersion) {
                    return true;
                }
            }
        }

        return false;
    }

    private float getLastLaunchedAppVersion(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 0 when nothing is stored, i.e. on the first launch after install or a data
        // clear.
        return prefs.getFloat(PREF_KEY_LAST_LAUNCHED_APP_VERSION, 0f);
    }

    private void updateLastLaunchedAppVersion(Context context, float version) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(PREF_KEY_LAST_LAUNCHED_APP_VERSION, version);
        editor.apply();
    }

    /**
     * Parses the first three characters of versionName as a float, so "2.3.1" becomes 2.3; a
     * missing package or an unparsable prefix is logged and DEFAULT_APP_VERSION is returned.
     */
    private float getAppVersion() {
        float version = DEFAULT_APP_VERSION;
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            String verStr = pi.versionName;
            version = Float.valueOf(verStr.substring(0, 3));
        } catch (PackageManager.NameNotFoundException | NumberFormatException e) {
            Dog.e("MISC", e);
        }
        return version;
    }
}
