package com.velnenor.moviecreator.rmm.util;

import android.content.Context;

import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.velnenor.gagtmhelper.GaGtmExceptionParser;
import com.velnenor.gagtmhelper.GaGtmLog;
import com.velnenor.gagtmhelper.GaGtmSystemSetting;
import com.velnenor.gagtmhelper.GaGtmUtils;
import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.gatracking.TrackingUtil;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;

/**
 * the GTM utilities
 *
 */
public class GtmUtils {
    private static final String APIKEY = "mc_api_server_apikey";
    private static final String DOMAIN = "mc_api_server_domain";
    private static final String VERSIONCODEKEY = "versioncode";
    private static final String VERSIONNAMEKEY = "versionname";
    private static final String GTM_KEY_DEBUG = "gagtm-debug";
    private static final String CONTAINER_ID = "GTM-XXXXXX";
    private static final int TIME_OUT_LOAD_CONTAINER = 2;

    /**
     * Process-wide cache filled by the container load; null means never loaded. A later load only
     * overwrites keys it finds non-empty.
     */
    private static String sApiKey = null;
    private static String sDomain = null;
    private static String sVersionCode = null; // API getting version code
    private static String sVersionName = null; // API getting version name
    private static Container sContainer = null;
    /**
     * Single slot. A later setupGtm(Context, callback) replaces it, and setupGtm(Context) leaves
     * it set, so that load calls the previous callback again.
     */
    private static SetUpGtmCallback mSetupGtmListener = null;

    /**
     * Setup GTM with listener.
     * @param context context for TagManager.
     * @param callback Post processing of the GTM setup callback
     */
    public static void setupGtm(Context context, SetUpGtmCallback callback) {
        // Stored before the load starts so the container callback can find it.
        mSetupGtmListener = callback;
        setupGtm(context);
    }

    /**
     * Runs on every setupGtm call, before the GA check.
     */
    public static void init(Context context) {

        TrackingUtil.setContext(context);
        // Disable a GTM-log output to logcat;
        GaGtmLog.enable(false);
        TagManager.getInstance(context).setVerboseLoggingEnabled(false);

        GaGtmExceptionParser.enableExceptionParsing(context);

    }


    public static void setupGtm(Context context) {
        init(context);

        // No load happens, so cached values stay as they were and no callback fires.
        if (!GaGtmSystemSetting.isSomcGaEnabled(context)) {
            // Unexpected case.
            return;
        }
        GaGtmUtils.getInstance().init(
                context, CONTAINER_ID, R.raw.gtm_default_container, true,
                TIME_OUT_LOAD_CONTAINER, new GaGtmUtils.OnContainerLoadedListener() {
                    @Override
                    public void onContainerLoaded(boolean isSuccess) {

                        // On failure the setup callback is never invoked.
                        if (!isSuccess) { // Non-Load of GTM Container.
                            Dog.d("UTIL", DogFood.msg("Failed to load GTM Container."));
                            return;
                        }
                        // Loaded of Container.
                        Dog.d("UTIL", DogFood.msg("GTM Container loaded."));

                        // Get actual Container to obtain the console settings.
                        sContainer = GaGtmUtils.getInstance().getContainerHolder().getContainer();
                        if (sContainer == null) {
                            // Unexpected case.
                            return;
                        }

                        // for VersionCode and VersionName
                        getVersionCodeFromGtm();
                        getVersionNameFromGtm();
                        // for APIKEY and DOMAIN
                        getDomainAndApiKey();

                        // for DEBUG SETTING
                        GaGtmUtils.getInstance().pushToDataLayer(DataLayer.mapOf(
                                GTM_KEY_DEBUG, isGaGtmDebug()));
                        // Invoked only after all values are cached, so getVersionCode() inside the
                        // callback sees the new code.
                        if (mSetupGtmListener != null) {
                            mSetupGtmListener.onSetupGtmFinish();
                        }
                    }
                });
    }

    /**
     * Always false, so the data layer always receives debug off.
     */
    private static boolean isGaGtmDebug() {
        // The build type is always "release" here.
        return (!"release".equals("release"));
    }

    private static void getVersionCodeFromGtm() {
        String versionCode = sContainer.getString(VERSIONCODEKEY);
        // A missing or empty value keeps the previous one.
        if (versionCode != null && !versionCode.isEmpty()) {
            sVersionCode = versionCode;
        }
    }

    private static void getVersionNameFromGtm() {
        String versionName = sContainer.getString(VERSIONNAMEKEY);
        if (versionName != null && !versionName.isEmpty()) {
            sVersionName = versionName;
        }
    }

    private static void getDomainAndApiKey() {
        String domain = sContainer.getString(DOMAIN);
        String apiKey = sContainer.getString(APIKEY);
        // Domain and API key are replaced only together. If either is missing, both keep their
        // previous values.
        if (domain != null && !domain.isEmpty() && apiKey != null && !apiKey.isEmpty()) {
            sDomain = domain;
            sApiKey = apiKey;
        }
    }

    /** @return VersionCode from GTM */
    public static String getVersionCode() {
        // "0" rather than null, so Integer.parseInt succeeds and callers treat 0 as unknown.
        if (sVersionCode == null) {
            return "0";
        } else {
            return sVersionCode;
        }
    }

    /** @return VersionName from GTM */
    public static String getVersionName() {
        // null when the container never gave a version name.
        if (sVersionName == null) {
            return null;
        } else {
            return sVersionName;
        }
    }

    /** @return the MC API server's address from GTM, or null (read by McApiServerUrl) */
    static String getDomain() {
        return sDomain;
    }

    /** @return the MC API server's api key from GTM, or null (read by McApiServerUrl) */
    static String getApiKey() {
        return sApiKey;
    }

    /** call back interface **/
    public interface SetUpGtmCallback {
        /** Do it when setup of the GTM has been completed. **/
        void onSetupGtmFinish();
    }

}
