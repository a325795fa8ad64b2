/*
 * Debug screen that asks the photo analyzer app to analyse photos and shows the progress it
 * reports. onResume shows a non-cancelable dialog, sends a start request, and binds to the
 * analyzer's service. When the connection arrives, an observer stub is registered with the remote
 * analyzer. The analyzer calls that observer back, and updateProgress moves each report onto the
 * UI thread to update two text views and the dialog. onPause dismisses the dialog, unregisters the
 * observer and unbinds, so each resume/pause pair starts and ends one session.
 */
package com.velnenor.moviecreator.rmm.debug.metaassist.photometa;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnenor.moviecreator.rmm.debug.DebugActivityBase;
import com.velnenor.moviecreator.util.LogUtil;
import com.velnenor.photoanalyzer.service.IRemoteAnalysisProgressObserver;
import com.velnenor.photoanalyzer.service.IRemotePhotoAnalyzer;
import com.velnenor.photoanalyzer.service.RemoteAnalysisProgress;

public class AnalysisProgressActivity extends DebugActivityBase {

    private final static String TAG = "MovieCreator - MetaAssist";

    /** The photo analyzer app, whose service both intents address. */
    private final static String PHOTO_ANALYZER_PACKAGE = "com.velnenor.photoanalyzer";

    /**
     * Created while the activity is constructed, so it uses the main looper. Runnables posted from
     * binder threads therefore run where views may be changed.
     */
    private final Handler mHandler = new Handler();

    private ProgressDialog mProgressDialog;
    private TextView mScanningText;
    private TextView mProgressText;

    /**
     * Both are set in onServiceConnected. The observer is kept so the same stub instance can be
     * passed to unregisterObserver on pause.
     */
    private IRemotePhotoAnalyzer mIRemotePhotoAnalyzer = null;
    private IRemoteAnalysisProgressObserver mObserver = null;

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the raw binder in a proxy that implements the remote analyzer's AIDL
            // interface.
            mIRemotePhotoAnalyzer = IRemotePhotoAnalyzer.Stub.asInterface(service);
            mObserver = new IRemoteAnalysisProgressObserver.Stub() {
                @Override
                public void onChange(RemoteAnalysisProgress progress) throws RemoteException {
                    int analyzeDoneNum = progress.getAnalyzedImageCount();
                    int totalAnalyzeNum = progress.getImageCount();

                    // Reports with no images are ignored. An empty library therefore never shows a
                    // count and never dismisses the dialog.
                    if (totalAnalyzeNum > 0) {
                        // onChange runs on a binder thread, not the UI thread. updateProgress only
                        // posts the work to the handler.
                        updateProgress(totalAnalyzeNum, analyzeDoneNum);
                    }
                }
            };

            try {
                mIRemotePhotoAnalyzer.registerObserver(mObserver);
            } catch (RemoteException e) {
                LogUtil.logW(TAG, "registerObserver failed : " + e.getMessage());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the interface is cleared, so unBindService skips unregistering after a
            // disconnect. mObserver keeps its old value.
            mIRemotePhotoAnalyzer = null;
        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout tempLayout = new LinearLayout(this);
        tempLayout.setOrientation(LinearLayout.VERTICAL);
        setContentView(tempLayout);

        mProgressText = new TextView(this);
        tempLayout.addView(mProgressText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        mScanningText = new TextView(this);
        tempLayout.addView(mScanningText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onPause() {
        super.onPause();

        // onPause always follows onResume, which creates the dialog, so the field is set here.
        mProgressDialog.dismiss();
        unBindService();
    }


    @Override
    protected void onResume() {
        super.onResume();

        Intent analyzerService = new Intent();
        analyzerService.setAction("com.velnenor.photoanalyzer.intent.action.REQUEST_PHOTO_ANALYSIS");
        // Service intents must name their app (Android 5 and later refuse implicit ones).
        analyzerService.setPackage(PHOTO_ANALYZER_PACKAGE);
        // A fresh dialog is made on every resume. Because it is not cancelable, only a completed
        // count or onPause removes it.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        // The request action is delivered with startService and the observer connection is made
        // through a separate bind. Each uses its own action but names the same package.
        startService(analyzerService);
        bindService();
    }


    private void bindService() {
        Intent serviceIntent = new Intent();
        serviceIntent.setAction("com.velnenor.photoanalyzer.intent.action.BIND_PHOTO_ANALYZER");
        serviceIntent.setPackage(PHOTO_ANALYZER_PACKAGE);
        // BIND_AUTO_CREATE creates the service if it is not running. The connection callbacks
        // later arrive on the main thread.
        bindService(serviceIntent, mServiceConnection, BIND_AUTO_CREATE);
    }


    private void unBindService() {

        // The service may not be connected yet or may have been disconnected
        if (mIRemotePhotoAnalyzer != null) {
            try {
                mIRemotePhotoAnalyzer.unregisterObserver(mObserver);
            } catch (RemoteException e) {
                LogUtil.logW(TAG, "unRegisterObserver failed : " + e.getMessage());
            }
        }
        // Runs whether or not a connection was ever delivered.
        unbindService(mServiceConnection);
    }


    private void updateProgress(final int totalNum, final int doneNum) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // For example, 40 of 40 shows "All contents have meta" and dismisses the dialog.
                // 12 of 40 shows "Waiting", and both views read "Collecting meta : 12/40".
                if (doneNum == totalNum) {
                    mScanningText.setText("All contents have meta");
                    mProgressDialog.dismiss();
                } else {
                    mScanningText.setText("Waiting");
                }
                String valueText = "Collecting meta : "
                        + Integer.toString(doneNum) + "/" + Integer.toString(totalNum);
                mProgressText.setText(valueText);
                mProgressDialog.setMessage(valueText);
            }
        });
    }

}
