package com.velnenor.moviecreator.rmm.idd;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.sonyericsson.idd.api.Idd;
import com.velnenor.moviecreator.rmm.idd.events.BaseEvent;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;

import org.json.JSONObject;

/**
 * Singleton. init() must run before sendEvent; until then mIddSupported stays false and every
 * event is dropped.
 */
public class IddManager {
    private static final IddManager ourInstance = new IddManager();

    private static final String IDD_CLASS_NAME = "com.sonyericsson.idd.api.Idd";
    private static final String IDD_METHOD_NAME = "addAppDataJSON";

    private boolean mIddSupported = false;
    private boolean mDebugMode = false;
    private boolean mToastDebugMode = false;
    private Context mContext = null;
    private Handler mUiThreadHandler = null;

    public static IddManager getInstance() {
        return ourInstance;
    }

    private IddManager() {
    }

    /**
     * Probes by reflection, so a device without Idd or without addAppDataJSON(String, String, int,
     * JSONObject) disables sending instead of crashing. LinkageError covers a class that is
     * present but fails to load.
     */
    private boolean checkIddSupported() {
        boolean result = false;
        try {
            Class cl = Class.forName(IDD_CLASS_NAME);
            cl.getMethod(IDD_METHOD_NAME, String.class, String.class, int.class,
                    JSONObject.class);

            result = true;
        } catch (ClassNotFoundException | NoSuchMethodException | LinkageError e) {
            Dog.d(" IDD", DogFood.msg("Idd." + IDD_METHOD_NAME + " is not supported."), e);
        }
        return result;
    }

    private void sendToastOnUiThread(final BaseEvent event) {
        // No-op until initForDebug has supplied a context and a handler.
        if (mContext == null || mUiThreadHandler == null) {
            return;
        }

        // Toasts must be shown on the main thread, and sendEvent may be called from other threads.
        mUiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, event.toJsonString(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Initialize the Idd.
     *
     * @return {@link IddManager} object.
     */
    public IddManager init() {
        mIddSupported = checkIddSupported();
        return this;
    }

    /**
     * Initialize debugging functions.
     * Debug mode, toast debug mode and are turned off, from the time of calling this.
     * And you can on it for each function.
     *
     * @param context Application {@link Context} object.
     * @return {@link IddManager} object.
     */
    public IddManager initForDebug(@NonNull Context context) {
        mDebugMode = false;
        mToastDebugMode = false;
        mContext = context;
        mUiThreadHandler = new Handler(Looper.getMainLooper());
        return this;
    }

    /**
     * Enable or disable debug mode.
     * On this mode, events are only showed as log output.
     *
     * @param enable if set true, enable debug mode.
     * @return {@link IddManager} object.
     */
    public IddManager debugMode(boolean enable) {
        mDebugMode = enable;
        return this;
    }

    /**
     * Enable or disable toast debug mode.
     * On this mode, event are only showed at a toast
     *
     * @param enable if set true, enable toast debug mode.
     * @return {@link IddManager} object.
     */
    public IddManager toastDebugMode(boolean enable) {
        // Toast mode needs the context from initForDebug; without it the request is ignored and
        // the mode stays off.
        mToastDebugMode = mContext != null ? enable : false;
        return this;
    }

    /**
     * Confirm whether toast debug mode is enabled or not.
     *
     * @return if toast debug mode is enabled, return "true"
     */
    public boolean isToastDebugModeEnabled() {
        return mToastDebugMode;
    }

    /**
     * Send the event to Idd.
     *
     * @param event   {@link BaseEvent} object. If it is null, nothing will be done.
     */
    public void sendEvent(@Nullable BaseEvent event) {
        if (event == null) {
            return;
        }

        // Checked before the debug modes, so log and toast output also require Idd support.
        if (!mIddSupported) {
            return;
        }

        // Either debug mode suppresses the real send; both may be on at once.
        if (!mDebugMode && !mToastDebugMode) {
            try {
                Idd.addAppDataJSON("com.velnenor.moviecreator.rmm", "5.8.A.0.1", 11534337, new JSONObject(event.toJsonString()));
            } catch (Throwable e) {
                Dog.e(" IDD", e);
            }
        } else {
            if (mDebugMode) {
                Dog.d(" IDD", event.toJsonString());
            }

            if (mToastDebugMode) {
                sendToastOnUiThread(event);
            }
        }
    }
}
