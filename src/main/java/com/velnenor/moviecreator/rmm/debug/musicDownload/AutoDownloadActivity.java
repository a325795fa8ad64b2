/*
 * Debug screen that, on each button press, rebuilds a progress view and a text log, binds to
 * RecipeDownloadService and runs a music update check. When the check finishes, it resets the
 * event trigger and starts highlight-movie creation. The service then reports progress, finish,
 * cancel or error through one callback object, and each report is appended to the on-screen log.
 * mStartTime marks when creation began and is used to report the elapsed time.
 */
package com.velnenor.moviecreator.rmm.debug.musicDownload;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.debug.DebugActivityBase;
import com.velnenor.moviecreator.rmm.highlight.TriggerIntent;
import com.velnenor.moviecreator.rmm.recipe.IRecipeDownloadCallback;
import com.velnenor.moviecreator.rmm.recipe.RecipeDownloadResult;
import com.velnenor.moviecreator.rmm.recipe.RecipeDownloadService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AutoDownloadActivity extends DebugActivityBase {
    /**
     * Set only in onServiceConnected and cleared on disconnect, so it stays null until binding
     * completes; every use checks for null first.
     */
    private RecipeDownloadService mRecipeDownloadService = null;
    /**
     * Created on the first start only; once it is non-null, later starts reuse the bound service
     * instead of binding again.
     */
    private ServiceConnection mServiceConnection = null;

    private MusicDownloadingView mMusicDownloadingView = null;
    /**
     * A single instance, so the object unregistered in onDestroy is the same one that was
     * registered.
     */
    private RecipeDownloadCallbackImpl mRecipeDownloadCallbackImpl = new RecipeDownloadCallbackImpl();

    private LinearLayout mLinearLayout = null;
    private TextView mLogText = null;
    /**
     * Holds every log line of the current run; insertLog shows its whole contents in mLogText.
     */
    private StringBuilder mLogStringBuilder = new StringBuilder();
    /**
     * Zero means highlight creation has not started in this run, and onCanceled and onError then
     * skip the total time.
     */
    private long mStartTime;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);

        ScrollView scrollView = new ScrollView(this);
        mLinearLayout = new LinearLayout(this);
        mLinearLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(mLinearLayout);

        TextView downloadText = new TextView(this);
        downloadText.setText("After downloading, create a Highlight Movie.");
        mLinearLayout.addView(downloadText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        Button buttonAutoDownload = new Button(this);
        android.widget.LinearLayout.LayoutParams autoDlParams = new android.widget.LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        autoDlParams.bottomMargin = 50;
        buttonAutoDownload.setText("auto download start");
        buttonAutoDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Reset so that a cancel or error arriving before the new update check finishes
                // does not report a time from the previous run.
                mStartTime = 0;
                mLogStringBuilder.delete(0, mLogStringBuilder.length());
                if (mLogText != null) {
                    mLinearLayout.removeView(mLogText);
                    mLogText = null;
                }
                // The old progress view is removed first; otherwise each press would stack another
                // one.
                if (mMusicDownloadingView != null) {
                    mLinearLayout.removeView(mMusicDownloadingView);
                }
                mMusicDownloadingView = new MusicDownloadingView(getApplicationContext(),
                        new MusicDownloadingView.Listener() {
                            @Override
                            public void onCancelButtonClicked() {
                                // The cancel reaches the service only once it is bound; otherwise
                                // only the log line is written.
                                insertLog("Manual cancel");
                                if (mRecipeDownloadService != null) {
                                    mRecipeDownloadService.cancel();
                                }
                            }
                        }
                        );
                mLinearLayout.addView(mMusicDownloadingView);

                // mLogText must exist before the first insertLog, which calls setText on it.
                mLogText = new TextView(getApplicationContext());
                insertLog("downloading Log:");
                mLinearLayout.addView(mLogText, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));

                // Called last, so the log view exists before any service callback writes to it.
                startAutoDownload();
            }
        });
        mLinearLayout.addView(buttonAutoDownload, autoDlParams);

        setContentView(scrollView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters while the service reference is still set, before the connection is dropped.
        if (mRecipeDownloadService != null) {
            mRecipeDownloadService.unRegisterCallback(mRecipeDownloadCallbackImpl);
        }
        if (mServiceConnection != null) {
            // The binding was made on the application context, so it is released through the same
            // context.
            getApplicationContext().unbindService(mServiceConnection);
        }
        mServiceConnection = null;
        mStartTime = 0;
        mLogStringBuilder = null;
        mLogText = null;
    }

    private class RecipeDownloadCallbackImpl implements IRecipeDownloadCallback {
        @Override
        public void onUpdateCheckFinished(RecipeDownloadResult result) {
            // The number of titles that need an update is only logged; creation starts whether or
            // not it is zero.
            int updateNum = result.requiredUpdateMusicTitle.size();
            insertLog("Update num = " + updateNum);

            // Resets the trigger first, then starts creation; both are sent with startService.
            startResetEventTrigger();
            startHighlightCreatorService();
        }

        @Override
        public void onDownloadFinished(RecipeDownloadResult result) {
            mLinearLayout.removeView(mMusicDownloadingView);
            insertLog("Finish");
            // Elapsed time runs from the start of highlight creation, not from the button press.
            // It is wrapped in a Date so that it can be formatted as minutes, seconds and
            // milliseconds.
            long finishTime = System.currentTimeMillis() - mStartTime;
            Date date = new Date(finishTime);
            String totalTime = new SimpleDateFormat("mm:ss SSS", Locale.US).format(date);
            insertLog("Total Time = " + totalTime);
            insertLog("Create Highlight Movies...");
            insertLog("Launch MovieCreator, and please confirm it.");
        }

        @Override
        public void onDownloadProgress(long actual, long expected) {
            // Passes the raw counts to the progress view without any conversion.
            mMusicDownloadingView.setProgress(actual, expected);
        }

        @Override
        public void onCanceled(RecipeDownloadResult result) {
            mLinearLayout.removeView(mMusicDownloadingView);
            insertLog("Canceled");
            // A cancel before the update check finished leaves mStartTime at 0, so no total time
            // is logged.
            if (mStartTime != 0) {
                long finishTime = System.currentTimeMillis() - mStartTime;
                Date date = new Date(finishTime);
                String totalTime = new SimpleDateFormat("mm:ss SSS", Locale.US).format(date);
                insertLog("Total Time = " + totalTime);
            }
        }

        @Override
        public void onError(RecipeDownloadResult result) {
            mLinearLayout.removeView(mMusicDownloadingView);
            insertLog("Error code : " + result.getStatus());
            if (mStartTime != 0) {
                long finishTime = System.currentTimeMillis() - mStartTime;
                Date date = new Date(finishTime);
                String totalTime = new SimpleDateFormat("mm:ss SSS", Locale.US).format(date);
                insertLog("Total Time = " + totalTime);
            }
            insertLog("Please confirm it in LogCat.");
        }
    }

    /**
     * First logs the download setting and the network type. On the first call it binds the
     * service, and the check then starts in onServiceConnected. On later calls it reruns the check
     * on the bound service. If the binding is still pending, nothing starts here, and the pending
     * connection starts the check.
     */
    private void startAutoDownload() {
        insertLog("Setting : " + getSettingsMusicDl(getApplicationContext()));
        NetworkInfo nwInfo = getNetworkInfo(getApplicationContext());
        if (nwInfo != null) {
            insertLog("Network : " + nwInfo.getTypeName());
        } else {
            insertLog("Network : none");
        }

        if (mServiceConnection == null) {
            mServiceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // Casts the binder to RecipeDownloadService.LocalBinder to reach the service
                    // object directly.
                    mRecipeDownloadService = ((RecipeDownloadService.LocalBinder)service).getService();
                    // The callback is registered before the check starts, so the check's result
                    // reaches this activity.
                    mRecipeDownloadService.registerCallback(mRecipeDownloadCallbackImpl);
                    mRecipeDownloadService.startUpdateCheck();
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    mRecipeDownloadService = null;
                }
            };

            Intent intent = new Intent(getApplicationContext(), RecipeDownloadService.class);
            getApplicationContext().bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
        else {
            if (mRecipeDownloadService != null) {
                mRecipeDownloadService.startUpdateCheck();
            }
        }
    }

    private void startHighlightCreatorService() {
        insertLog("Start");
        // The time is recorded here, after the update check, so the total time in the log covers
        // highlight creation only.
        mStartTime = System.currentTimeMillis();
        startService(TriggerIntent.EventTriggerIntent.createHighlightIntent(this));
    }

    private void startResetEventTrigger() {
        startService(TriggerIntent.EventTriggerIntent.resetTriggerIntent(this));
    }

    private void insertLog(String logString) {
        mLogStringBuilder.append(logString + "\n");
        mLogText.setText(mLogStringBuilder.toString());
    }

    private String getSettingsMusicDl(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String defaultValue = context.getResources().getString(R.string.movie_creator2_music_dl_wifi_txt);
        // Falls back to the Wi-Fi setting text from resources when the preference has never been
        // stored.
        String currentValue = pref.getString("pref_key_settings_music_dl", defaultValue);

        return currentValue;
    }

    /**
     * Returns null when there is no connectivity service or no active network; startAutoDownload
     * then logs "none".
     */
    private static NetworkInfo getNetworkInfo(Context context) {
        NetworkInfo networkInfo = null;
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            networkInfo = cm.getActiveNetworkInfo();
        }
        return networkInfo ;
    }
}
