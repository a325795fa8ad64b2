package com.velnenor.gagtmhelper;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the vendor helper library com.velnenor.gagtmhelper (Google Analytics through Tag
 * Manager), served by no registry. Only the members the app calls.
 * <p>
 * No Tag Manager or Analytics service is reached. {@link #init} loads the container that Tag
 * Manager fetched and saved, here the file gtm/&lt;container id&gt;.json in the app's files folder
 * when there is one, else the app's default container resource: either a JSON object whose
 * members are the container's string values. What is pushed to the data layer is written to the
 * log while {@link GaGtmLog} is on.
 */
public class GaGtmUtils {

    private static final String TAG = "GaGtm";
    private static final GaGtmUtils sInstance = new GaGtmUtils();

    private ContainerHolder mContainerHolder;

    /**
     * Told whether the container could be loaded.
     */
    public interface OnContainerLoadedListener {
        void onContainerLoaded(boolean isSuccess);
    }

    private GaGtmUtils() {
    }

    public static GaGtmUtils getInstance() {
        return sInstance;
    }

    /**
     * Loads the saved container, or else the one of the raw resource defaultContainerResId, and
     * tells the listener.
     */
    public void init(Context context, String containerId, int defaultContainerResId,
            boolean useDefaultContainer, int timeoutSec, OnContainerLoadedListener listener) {
        boolean success = false;
        File saved = new File(context.getFilesDir(), "gtm/" + containerId + ".json");
        try (InputStream in = saved.isFile() ? new FileInputStream(saved)
                : context.getResources().openRawResource(defaultContainerResId)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            JSONObject json = new JSONObject(bytes.toString("UTF-8"));
            Map<String, String> values = new HashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, json.getString(key));
            }
            mContainerHolder = new ContainerHolder(new Container(values));
            success = true;
        } catch (IOException | JSONException e) {
            Log.w(TAG, "Container " + containerId + " not loaded", e);
        }
        listener.onContainerLoaded(success);
    }

    public ContainerHolder getContainerHolder() {
        return mContainerHolder;
    }

    public void pushToDataLayer(Map<String, Object> data) {
        if (GaGtmLog.isEnabled()) {
            Log.d(TAG, "push " + data);
        }
    }

    public void pushAppView(String screenName) {
        if (GaGtmLog.isEnabled()) {
            Log.d(TAG, "app view " + screenName);
        }
    }

    public void pushEvent(String category, String action, String label, long value) {
        if (GaGtmLog.isEnabled()) {
            Log.d(TAG, "event " + category + ", " + action + ", " + label + ", " + value);
        }
    }
}
