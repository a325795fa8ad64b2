package com.velnenor.moviecreator.rmm.updatechecker;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;
import com.velnenor.moviecreator.rmm.util.GtmUtils;
import com.velnenor.moviecreator.rmm.util.PreferenceDataUtil;

/**
 * Check update.
 */
public class UpdateChecker {

    private final Context mContext;
    private final UpdateCheckFinishListener mUpdateCheckListener;

    /**
     * Update check finish listener.
     * If there is new version, onUpdateCheckFinish will be invoked.
     * @see UpdateCheckFinishListener#onUpdateCheckFinish(int, String)
     * If there is no new version, onUpdateCheckFailed will be invoked.
     * @see UpdateCheckFinishListener#onUpdateCheckFailed()
     */
    public interface UpdateCheckFinishListener {
        /** Finish check :there is new version */
        void onUpdateCheckFinish(int verCode, String verName);
        /** Finish check :there is no new version */
        void onUpdateCheckFailed();
    }

    /**
     * Construct update checker.
     * @param context Context
     * @param listener UpdateCheckFinishListener
     * @throws IllegalArgumentException if context or listener is null.
     * @see UpdateCheckFinishListener
     */
    public UpdateChecker(Context context, UpdateCheckFinishListener listener) {
        if (context == null || listener == null) {
            throw new IllegalArgumentException("Context or Listener == null");
        }
        mContext = context;
        mUpdateCheckListener = listener;
    }

    /** Start update check */
    public void updateCheckStart() {
        // The GTM value must be a decimal integer string, or parseInt throws
        // NumberFormatException. "0" means no version code has been cached in this process yet.
        int newestVersionCode = Integer.parseInt(GtmUtils.getVersionCode());
        // Load the container first; compareVersion then runs from the callback. If GA is disabled
        // or the load fails, neither listener method is called.
        if (newestVersionCode == 0) { // Get newest version code for first time.
            GtmUtils.setupGtm(mContext, mSetupGtmCallback);
        } else {
            isNotFirstGetVersionCode(newestVersionCode);
        }
    }

    /**
     * GtmUtils keeps this callback in a static field, so this checker stays referenced until
     * another setupGtm(Context, callback) call replaces it.
     */
    private GtmUtils.SetUpGtmCallback mSetupGtmCallback = new GtmUtils.SetUpGtmCallback() {

        @Override
        public void onSetupGtmFinish() {
            compareVersion();
        }
    };

    /**
     * The argument is only logged; compareVersion reads the cached code again.
     */
    private void isNotFirstGetVersionCode(int newestVersionCode) {
        Dog.d("  UI", DogFood.arg("newestVersionCode", newestVersionCode).msg(
                "myVersionCode", getMyVersionCode()));
        compareVersion();
    }

    /**
     * True only when both codes are known (non-zero) and the installed one is lower. For example,
     * 120 vs 121 is true and 121 vs 121 is false.
     */
    private boolean canUpdate(int newestVersionCode) {
        int myVersionCode = getMyVersionCode();
        if (myVersionCode == 0 || newestVersionCode == 0) {
            if (myVersionCode == 0) {
                Dog.d("  UI", DogFood.msg("Failed by the acquisition of MyVersionCode."));
            } else {
                Dog.d("  UI", DogFood.msg("Failed by the acquisition of NewestVersionCode."));
            }
            return false;
        } else if (myVersionCode < newestVersionCode) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns 0 when the own package is not found, which canUpdate treats as a failure.
     */
    private int getMyVersionCode() {
        int myVersionCode = 0;
        PackageInfo info;
        try {
            PackageManager manager = mContext.getPackageManager();
            info = manager.getPackageInfo(mContext.getPackageName(), 1);
            myVersionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Dog.e("  UI", e);
        }
        return myVersionCode;
    }

    /**
     * A version the user already answered with "no ask" is skipped. With a checked code of 121 and
     * a newest code of 121 this fails until GTM advertises 122. onUpdateCheckFailed also covers
     * every lookup failure.
     */
    private void compareVersion() {
        // Newest Version code of the app by the GTM setting in GA.
        int newestVersionCode = Integer.parseInt(GtmUtils.getVersionCode());
        // Compare the latest previously checked version code
        // And my version code and newestVersionCode from GA.
        if (PreferenceDataUtil.getCheckedVersionCode(mContext) < newestVersionCode
                && canUpdate(newestVersionCode)) {
            // May be null when the container gave no version name.
            String verName = GtmUtils.getVersionName();
            mUpdateCheckListener.onUpdateCheckFinish(newestVersionCode, verName);
        } else {
            mUpdateCheckListener.onUpdateCheckFailed();
        }
    }
}
